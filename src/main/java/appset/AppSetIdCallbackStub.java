/*
 * Receives the app set ID reply over Binder and settles the waiting request. The service calls
 * transaction 1 with an optional Status and an optional AppSetIdParcel. When status.d() holds, the
 * ID and scope, or null, go to the holder's callback; otherwise its task fails.
 */
package appset;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import androidx.activity.y_2;

import appsetid.AppSetIdParcel;
import appsetid.AppSetIdResult;

import com.google.android.gms.common.api.Status;

/**
 * Binder stub that receives the app set ID result over IPC and hands it to the waiting callback.
 */
public class AppSetIdCallbackStub extends Binder implements IInterface {
    public AppSetIdCallbackStub() {
        // Registering the descriptor lets queryLocalInterface return this object and makes
        // enforceInterface below check callers against the same string.
        attachInterface(this, "com.google.android.gms.appset.internal.IAppSetIdCallback");
    }

    @Override
    public final IBinder asBinder() {
        return this;
    }

    @Override
    public final boolean onTransact(int i, Parcel parcel, Parcel parcel2, int i2) throws RemoteException {
        // Codes above the last user transaction are system transactions handled by Binder
        if (i > 16777215) {
            if (super.onTransact(i, parcel, parcel2, i2)) {
                return true;
            }
        } else {
            // Rejects a user transaction whose parcel was not written for this interface's
            // descriptor.
            parcel.enforceInterface(getInterfaceDescriptor());
        }
        AppSetIdCallback callback = (AppSetIdCallback) this;
        boolean success = true;
        if (i == 1) {
            // Each parcelable is preceded by an int flag, and 0 means null was sent, so the Status
            // and then the ID parcel must be read in this order.
            final Status status = parcel.readInt() == 0 ? null : Status.CREATOR.createFromParcel(parcel);
            final AppSetIdParcel idParcel =
                    parcel.readInt() == 0 ? null : AppSetIdParcel.CREATOR.createFromParcel(parcel);
            // Only AppSetCallbackHolder subclasses this stub, which is what makes this cast hold.
            AppSetCallbackHolder holder = (AppSetCallbackHolder) callback;
            AppSetIdResult result = null;
            if (idParcel != null) result = new AppSetIdResult(idParcel.id, idParcel.scope);
            if (status.d()) {
                holder.callback.onResult(result);
            } else {
                holder.callback.task.setException(y_2.d(status));
            }
        } else {
            // Any other code, including an unhandled system code, reports false to Binder.
            success = false;
        }
        return success;
    }
}
