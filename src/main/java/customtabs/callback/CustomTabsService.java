/*
 * Declares a binder interface for a service with warmup, newSession and mayLaunchUrl, plus a Stub
 * whose asInterface adapts an IBinder. A binder that is local and implements this interface is
 * returned as is; any other binder is wrapped in a Proxy that packs each call into a Parcel. Each
 * Proxy method writes the interface token and its arguments and sends a fixed transaction code. It
 * then reads an exception header and an int result, where nonzero means true. Both parcels are
 * recycled in a finally block.
 */
package customtabs.callback;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface CustomTabsService extends IInterface {
    boolean mayLaunchUrl(CustomTabsCallback cb, Bundle extras) throws RemoteException;

    boolean newSession(CustomTabsCallback cb) throws  RemoteException;

    boolean warmup(long flags)  throws RemoteException;

    public abstract class Stub extends Binder implements CustomTabsService {
        /**
         * Returns the static fallback that proxies use when a transaction is not handled; it is
         * null until something assigns it.
         */
        public static CustomTabsService getDefaultImpl() {
            return Proxy.defaultImpl;
        }

        public static CustomTabsService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }

            // Returns non-null only for a binder in the same process registered under this
            // descriptor, which saves a Parcel round trip.
            IInterface iin = obj.queryLocalInterface("android.support.customtabs.ICustomTabsService");
            if (iin != null && iin instanceof CustomTabsService) {
                return (CustomTabsService) iin;
            }
            return new Proxy(obj);
        }

        private static class Proxy implements CustomTabsService {
            private IBinder remote;
            public static CustomTabsService defaultImpl;

            @Override
            public IBinder asBinder() {
                return this.remote;
            }

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public boolean warmup(long flags) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean _result = false;
                try {
                    _data.writeInterfaceToken("android.support.customtabs.ICustomTabsService");
                    _data.writeLong(flags);

                    // When transact returns false and a default implementation is set, the call
                    // goes to it. With no default, execution goes on to read the reply.
                    if (!this.remote.transact(2, _data, _reply, 0)) {
                        if (Stub.getDefaultImpl() != null) {
                            return Stub.getDefaultImpl().warmup(flags);
                        }
                    }

                    _reply.readException();
                    _result = _reply.readInt() != 0;
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean newSession(CustomTabsCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean _result = false;
                try {
                    _data.writeInterfaceToken("android.support.customtabs.ICustomTabsService");
                    // Only the callback's binder is sent, so the service can call back through it;
                    // a null callback is written as a null binder.
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);

                    if (!this.remote.transact(3, _data, _reply, 0)) {
                        if (Stub.getDefaultImpl() != null) {
                            return Stub.getDefaultImpl().newSession(callback);
                        }
                    }

                    _reply.readException();
                    _result = _reply.readInt() != 0;
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean mayLaunchUrl(CustomTabsCallback callback, Bundle extras) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean _result = false;
                try {
                    _data.writeInterfaceToken("android.support.customtabs.ICustomTabsService");
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);

                    // Uses the flag-then-Bundle layout that the callback Stub reads: 1 followed by
                    // the Bundle, or 0 alone for null.
                    if (extras != null) {
                        _data.writeInt(1);
                        extras.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }

                    // The transaction codes, 2 for warmup, 3 for newSession and 10 for
                    // mayLaunchUrl, must match what the remote service expects.
                    if (!this.remote.transact(10, _data, _reply, 0)) {
                        if (Stub.getDefaultImpl() != null) {
                            return Stub.getDefaultImpl().mayLaunchUrl(callback, extras);
                        }
                    }

                    _reply.readException();
                    _result = _reply.readInt() != 0;
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
