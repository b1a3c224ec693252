/*
 * Binder service interface with one call, registerCallback, which the Stub dispatches. onTransact
 * checks the interface token, reads a callback binder from the parcel, converts it through the
 * callback Stub and passes it to the implementation's registerCallback.
 */
package app.obtator;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface UnusedAppRestrictionsService extends IInterface {

    String DESCRIPTOR = "androidx$core$app$unusedapprestrictions$IUnusedAppRestrictionsBackportService".replace('$', '.');

    void registerCallback(UnusedAppRestrictionsCallback callback);

    abstract class Stub extends Binder implements UnusedAppRestrictionsService {
        public Stub() {
            // Registering this object under DESCRIPTOR lets queryLocalInterface find it for
            // callers in the same process.
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            String descriptor = DESCRIPTOR;
            // Only codes in the user call range carry the interface token, so only they are
            // checked; enforceInterface throws a SecurityException on a mismatch.
            if (code >= IBinder.FIRST_CALL_TRANSACTION && code <= IBinder.LAST_CALL_TRANSACTION) {
                data.enforceInterface(descriptor);
            }
            // Answers the framework's descriptor query with the interface name.
            if (code == IBinder.INTERFACE_TRANSACTION) {
                reply.writeString(descriptor);
                return true;
            }
            switch (code) {
                case IBinder.FIRST_CALL_TRANSACTION: {
                    // A null binder yields a null callback; nothing is written to reply.
                    UnusedAppRestrictionsCallback callback = UnusedAppRestrictionsCallback.Stub.asInterface(data.readStrongBinder());
                    registerCallback(callback);
                    return true;
                }
            }
            // Other codes fall through to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }
    }
}
