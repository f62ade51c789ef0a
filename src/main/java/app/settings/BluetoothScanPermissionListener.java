/*
 * Dialog button handler that requests the Bluetooth scan permission through the heart-rate
 * fragment's launcher, whichever button index is passed in.
 */
package app.settings;

import android.content.DialogInterface;

public final class BluetoothScanPermissionListener implements DialogInterface.OnClickListener {

    public final HeartRateSelectionFragment fragment;

    public BluetoothScanPermissionListener(HeartRateSelectionFragment heartRateSelectionFragment) {
        this.fragment = heartRateSelectionFragment;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        this.fragment.permissionLauncher.launch("android.permission.BLUETOOTH_SCAN");
    }
}
