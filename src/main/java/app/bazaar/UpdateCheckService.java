/*
 * Declares a Binder IPC interface whose single call asks another component for the latest version
 * number of a package. Callers pass a binder to Stub.asInterface, which hands back the local
 * implementation when one is registered in this process and otherwise wraps the binder in Proxy.
 * Proxy turns getLatestVersion into a parcel holding the interface token and the package name,
 * sends it as transaction 1, and reads the reply's exception status before its long result.
 */
package app.bazaar;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface UpdateCheckService extends IInterface {
    abstract class Stub extends Binder implements UpdateCheckService {
        public static UpdateCheckService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            // A non-null result means the binder lives in this process under the same descriptor,
            // so calls can skip parcel marshalling.
            IInterface iin = binder.queryLocalInterface("com.farsitel.bazaar.IUpdateCheckService");
            if (iin == null || !(iin instanceof UpdateCheckService)) {
                return new Proxy(binder);
            }
            return (UpdateCheckService) iin;
        }

        private static class Proxy implements UpdateCheckService {
            private IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return this.remote;
            }

            @Override
            public long getLatestVersion(String packageName) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    // The token must match the descriptor the receiving side checks before it
                    // reads the package name.
                    _data.writeInterfaceToken("com.farsitel.bazaar.IUpdateCheckService");
                    _data.writeString(packageName);
                    // Flag 0 makes the transaction synchronous, so the reply parcel is filled when
                    // transact returns.
                    this.remote.transact(1, _data, _reply, 0);
                    // Rethrows any exception the remote side wrote into the reply; it must come
                    // before readLong because the status precedes the result.
                    _reply.readException();
                    return _reply.readLong();
                } finally {
                    // Runs even when transact or readException throws, so both pooled parcels are
                    // always returned.
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }

    long getLatestVersion(String packageName) throws RemoteException;
}
