/*
 * Binder interface for a callback object, plus a Stub that converts an IBinder into an instance of
 * it.
 */
package app.obtator;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public interface UnusedAppRestrictionsCallback extends IInterface {

    /**
     * The '$' characters become dots at class load, forming the descriptor that both sides of the
     * binder must match.
     */
    String DESCRIPTOR = "androidx$core$app$unusedapprestrictions$IUnusedAppRestrictionsBackportCallback".replace('$', '.');

    abstract class Stub extends Binder implements UnusedAppRestrictionsCallback {

        /**
         * Returns null for a null binder, the local object when the binder lives in this process
         * and implements the interface, or otherwise a Proxy around the remote binder.
         */
        public static UnusedAppRestrictionsCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof UnusedAppRestrictionsCallback) {
                return (UnusedAppRestrictionsCallback) iin;
            }
            return new Proxy(obj);
        }

        /**
         * Only keeps the binder and returns it from asBinder; it declares no calls of its own.
         */
        private static class Proxy implements UnusedAppRestrictionsCallback {
            private IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }
        }
    }
}
