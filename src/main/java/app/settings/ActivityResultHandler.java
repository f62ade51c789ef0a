/*
 * Handles two callbacks for settings screens, chosen by what target is. After an activity result,
 * it checks the Bluetooth adapter. If the adapter is on, it asks the bound SessionService to
 * connect the heart-rate monitor. Otherwise it reports a failed connection and shows an alert
 * naming the monitor. When a list item is checked, it opens the Play Store subscriptions page for
 * this app.
 */
package app.settings;

import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Bundle;

import androidx.activity.result.ActivityResultCallback;

import app.core.Settings2;
import app.core.Utils;
import com.briterix.tsp.R;
import com.briterix.tsp.app.SessionService;
import dialogs.AlertDialogFragment;
import workout.ListItem;

/**
 * target decides which callback may run: onActivityResult casts it to HomeFragment and
 * onCheckedChanged to ManagePurchasesFragment, so each instance serves only one of the two roles.
 */
public final class ActivityResultHandler implements ActivityResultCallback, ListItem.CheckChangeListener {

    public final Object target;

    public ActivityResultHandler(Object target) {
        this.target = target;
    }

    @Override
    public void onActivityResult(Object o) {
        HomeFragment activity = (HomeFragment) target;
        SessionService sessionService = activity.sessionService;
        // With no bound service there is nothing to connect or report to, so the result is dropped
        // and no dialog is shown.
        if (sessionService == null) {
            return;
        }
        boolean bluetoothOn = false;
        BluetoothManager bluetoothManager = (BluetoothManager) sessionService.getSystemService(Context.BLUETOOTH_SERVICE);
        // A missing manager or adapter, as on a device without Bluetooth, is treated like a
        // disabled adapter: the failure is reported and the dialog below appears.
        if (bluetoothManager != null && bluetoothManager.getAdapter() != null) {
            if (bluetoothManager.getAdapter().isEnabled() ) {
                bluetoothOn = true;
                sessionService.connectHeartRate();
            }
            else {
                sessionService.onHeartRateConnectionFailed(false);
            }
        }
        else {
            sessionService.onHeartRateConnectionFailed(false);
        }
        // bluetoothOn stays false on both failure branches, so the dialog appears exactly when
        // connectHeartRate was not called.
        if (!bluetoothOn) {
            String message = String.format(activity.getString(R.string.dialog_error_connection_bluetooth_off_message_format),
                    Settings2.getInstance().getHeartRateMonitorName());
            Bundle args = new Bundle();
            args.putString("ARG_MESSAGE", message);
            args.putInt("ARG_NEUTRAL_BUTTON_RES", R.string.OK);
            AlertDialogFragment dialog = new AlertDialogFragment();
            dialog.setArguments(args);
            dialog.show(activity.getParentFragmentManager(), BaseProStatusFragment.newUniqueId());
        }
    }

    @Override
    public void onCheckedChanged(ListItem item, Boolean isChecked) {
        ManagePurchasesFragment fragment = (ManagePurchasesFragment) target;
        Context context = fragment.getContext();
        if (context == null) {
            return;
        }
        // The app's package name goes in the package query parameter; the item and its checked
        // state are ignored.
        Utils.openUrl(context, "https://play.google.com/store/account/subscriptions?package=" + context.getPackageName());
    }

}
