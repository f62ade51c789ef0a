/*
 * Serves as two different callbacks, depending on which fragment it was built with. As a
 * permission result callback it casts the host to HeartRateSelectionFragment. As a list item
 * listener it casts the host to SettingsFragment. Each path casts, so an instance must only be
 * used for the callback matching its fragment.
 */
package app.settings;

import android.content.Context;
import android.content.Intent;

import androidx.activity.result.ActivityResultCallback;
import androidx.fragment.app.Fragment;

import com.briterix.tsp.R;
import com.briterix.tsp.activity.QuotesDisplaySettingsActivity;
import workout.ListItem;

public final class ShareSettingsListener implements ActivityResultCallback<Boolean>, ListItem.CheckChangeListener {
    public final Fragment host;

    public ShareSettingsListener(Fragment fragment) {
        this.host = fragment;
    }

    @Override // androidx.activity.result.ActivityResultCallback
    public final void onActivityResult(Boolean bool) {
        HeartRateSelectionFragment heartRateSelectionFragment = (HeartRateSelectionFragment) this.host;
        boolean booleanValue = bool.booleanValue();
        // On the first grant it requests the Bluetooth connect permission and sets
        // permissionChecked, so a later grant does not request again. A denial at either step
        // shows the no-permission header, and a grant after the check does nothing here.
        if (!booleanValue || heartRateSelectionFragment.permissionChecked) {
            if (!booleanValue) {
                heartRateSelectionFragment.headerText.setText(R.string.ac_hrm_pairing_header_no_permission);
            } else {
                int i = HeartRateSelectionFragment.DEFAULT_FLAG;
                heartRateSelectionFragment.getClass();
            }
        } else {
            heartRateSelectionFragment.connectPermissionLauncher.launch("android.permission.BLUETOOTH_CONNECT");
            heartRateSelectionFragment.permissionChecked = true;
        }
    }

    @Override // workout.ListItem.CheckChangeListener
    public final void onCheckedChanged(ListItem listItem, Boolean bool) {
        SettingsFragment settingsFragment = (SettingsFragment) this.host;
        int i = SettingsFragment.DEFAULT_VALUE;
        Context context = settingsFragment.requireContext();
        // Opens the quotes display settings screen whatever the toggle value is.
        context.startActivity(new Intent(context, QuotesDisplaySettingsActivity.class));
    }
}
