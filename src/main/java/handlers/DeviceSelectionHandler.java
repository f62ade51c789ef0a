package handlers;

import android.bluetooth.BluetoothDevice;

import app.core.Settings2;
import app.settings.HeartRateSelectionFragment;
import workout.ListItem;

/**
 * A found monitor's row: the tapped device becomes the paired one, and the rebuilt list moves it
 * from "Available" to "Paired".
 */
public final class DeviceSelectionHandler implements ListItem.CheckChangeListener {

    public final HeartRateSelectionFragment fragment;

    public DeviceSelectionHandler(HeartRateSelectionFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCheckedChanged(ListItem item, Boolean newState) {
        BluetoothDevice device = (BluetoothDevice) item.tag;
        Settings2.getInstance().prefs.edit()
                .putString("heart_rate_monitor_mac_address", device.getAddress())
                .putString("heart_rate_monitor_name", device.getName())
                .commit();
        fragment.refreshDeviceList();
    }
}
