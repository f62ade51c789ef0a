package app.settings;

import android.content.DialogInterface;

/**
 * OK button of the fine-location permission dialog shown below API 31.
 */
public final class LocationPermissionListener implements DialogInterface.OnClickListener {
    public final HeartRateSelectionFragment fragment;

    public LocationPermissionListener(HeartRateSelectionFragment heartRateSelectionFragment) {
        this.fragment = heartRateSelectionFragment;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // The launcher is set up in onCreate, so this runs only after onCreate.
        this.fragment.permissionLauncher.launch("android.permission.ACCESS_FINE_LOCATION");
    }
}
