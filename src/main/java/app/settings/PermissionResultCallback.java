/*
 * Receives a permission request result in one of two modes. Mode 0 opens an ArrangeSongsFragment's
 * music picker, but only when permission was granted. Any other mode updates a
 * HeartRateSelectionFragment's header: it starts the Bluetooth scan on a grant and shows the
 * no-permission header on a denial.
 */
package app.settings;

import androidx.activity.result.ActivityResultCallback;
import androidx.fragment.app.Fragment;

import com.briterix.tsp.R;

public final class PermissionResultCallback implements ActivityResultCallback {

    public final Fragment fragment;
    public final int mode;

    public PermissionResultCallback(int mode, Fragment fragment) {
        this.mode = mode;
        this.fragment = fragment;
    }

    @Override
    public final void onActivityResult(Object result) {
        switch (mode) {
            case 0: {
                ArrangeSongsFragment target = (ArrangeSongsFragment) fragment;
                // The result is cast to Boolean and unboxed, so a non-Boolean result throws
                // ClassCastException and null throws NullPointerException.
                boolean granted = (Boolean) result;
                if (granted) {
                    target.openMusicPicker();
                }
                break;
            }
            default: {
                boolean granted = (Boolean) result;
                HeartRateSelectionFragment target = (HeartRateSelectionFragment) fragment;
                if (granted) {
                    // Permission granted
                    target.headerText.setText(R.string.ac_hrm_pairing_header_desc);
                    target.startBluetoothScan();
                } else {
                    // Permission denied
                    target.headerText.setText(R.string.ac_hrm_pairing_header_no_permission);
                }
                break;
            }
        }
    }
}
