/*
 * Runs on the main thread with a device snapshot. It copies the snapshot into the listening
 * fragment's discoveredDevices list, then refreshes the view.
 */
package bluetooth;

import app.settings.HeartRateSelectionFragment;

import java.util.ArrayList;

public final class ScanListUpdater implements Runnable {

    public final BleScanner scanner;

    public final ArrayList devices;

    public ScanListUpdater(BleScanner scanner, ArrayList devices) {
        this.scanner = scanner;
        this.devices = devices;
    }

    @Override
    public void run() {
        HeartRateSelectionFragment fragment = (HeartRateSelectionFragment) scanner.listener;
        ArrayList discoveredDevices = fragment.discoveredDevices;
        // List equality depends on order, so the same devices in another order also trigger a
        // refresh.
        if (!devices.equals(discoveredDevices)) {
            discoveredDevices.clear();
            discoveredDevices.addAll(devices);
            fragment.refreshDeviceList();
        }
    }
}
