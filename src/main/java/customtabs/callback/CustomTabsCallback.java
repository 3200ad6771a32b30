/*
 * Declares a binder callback interface under the descriptor
 * "android.support.customtabs.ICustomTabsCallback", with a Stub that turns incoming transactions
 * into calls on its six abstract methods. onTransact checks the interface token, reads the
 * arguments in the order they were written, calls the method and writes a no-exception header to
 * the reply. Each Bundle or Uri argument comes after an int flag: nonzero means an object follows,
 * and zero means null. requestExtra is the only method whose result is written back.
 */
package customtabs.callback;

import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

public interface CustomTabsCallback extends IInterface {
    void notifyExtra(String name, Bundle extras) throws RemoteException;

    void notifyEvent(int code, Bundle extras) throws RemoteException;

    void notifyMessage(String message, Bundle extras) throws RemoteException;

    void notifyReady(Bundle extras) throws RemoteException;

    void notifyRelation(int relation, Uri origin, boolean validated, Bundle extras) throws RemoteException;

    Bundle requestExtra(String requestName, Bundle extras) throws RemoteException;

    /**
     * Subclasses implement the callback methods. asBinder returns this object itself, so
     * in-process callers talk to it directly.
     */
    public abstract class Stub extends Binder implements CustomTabsCallback {

        @Override
        public IBinder asBinder() {
            return this;
        }

        public Stub() {
            // Registers the descriptor so that queryLocalInterface with the same string returns
            // this object inside the same process.
            attachInterface(this, "android.support.customtabs.ICustomTabsCallback");
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            Bundle bundle = null;
            // The reply to IBinder.INTERFACE_TRANSACTION is just the descriptor string.
            if (code != INTERFACE_TRANSACTION) {
                Bundle result;
                // Codes 2 to 7 map to notifyEvent, notifyExtra, notifyReady, notifyMessage,
                // notifyRelation and requestExtra; any other code goes to Binder's default
                // handling after the switch.
                switch (code) {
                    case 2:
                        // Binder's enforceInterface throws SecurityException when the caller's
                        // interface token does not match the descriptor.
                        data.enforceInterface("android.support.customtabs.ICustomTabsCallback");
                        int eventCode = data.readInt();
                        // For example, a flag of 0 delivers a null Bundle and reads nothing more,
                        // while 1 reads a Bundle from the parcel.
                        result = data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null;
                        notifyEvent(eventCode,
                                result);
                        reply.writeNoException();
                        return true;
                    case 3:
                        data.enforceInterface("android.support.customtabs.ICustomTabsCallback");
                        String extraName = data.readString();

                        result = data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null;
                        notifyExtra(extraName,
                                result);
                        reply.writeNoException();
                        return true;
                    case 4:
                        data.enforceInterface("android.support.customtabs.ICustomTabsCallback");
                        result = data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null;
                        notifyReady(result);
                        reply.writeNoException();
                        return true;
                    case 5:
                        data.enforceInterface("android.support.customtabs.ICustomTabsCallback");

                        String message = data.readString();

                        result = data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null;
                        notifyMessage(message,
                                result);
                        reply.writeNoException();
                        return true;
                    case 6:
                        data.enforceInterface("android.support.customtabs.ICustomTabsCallback");
                        int relation = data.readInt();
                        Uri origin = data.readInt() != 0 ? Uri.CREATOR.createFromParcel(data) : null;
                        // The boolean travels as an int; any nonzero value counts as true.
                        boolean validated = data.readInt() != 0;
                        result = data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null;
                        notifyRelation(relation,
                                origin, validated,
                                result);
                        reply.writeNoException();
                        return true;
                    case 7:
                        data.enforceInterface("android.support.customtabs.ICustomTabsCallback");
                        String requestName = data.readString();

                        result = data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null;
                        bundle = requestExtra(requestName, result);
                        reply.writeNoException();
                        // The reply is written after the no-exception header, so a caller reads
                        // the header first, then the flag, then the Bundle.
                        if (bundle != null) {
                            reply.writeInt(1);
                            // The reply uses the same flag-then-Bundle layout as the arguments.
                            bundle.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                        } else {
                            reply.writeInt(0);
                        }
                        return true;
                }
                return super.onTransact(code, data, reply, flags);
            }
            reply.writeString("android.support.customtabs.ICustomTabsCallback");
            return true;
        }
    }
}
