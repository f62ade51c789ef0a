/*
 * Collects nearby Bluetooth LE devices into one set from two callback paths: the ScanCallback
 * field and the legacy onLeScan method. Each accepted result copies the set into a fresh list and
 * posts a ScanListUpdater to the main-looper handler. The receiving side therefore gets a snapshot
 * on the main thread, and later additions never change a list that was already posted.
 */
package bluetooth;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.os.Handler;

import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

@SuppressLint("NewApi")
public final class BleScanner implements BluetoothAdapter.LeScanCallback {


    public interface ScanListener {

    }

    public final Context context;
    public BluetoothAdapter adapter;
    public BluetoothLeScanner leScanner;
    public ScanSettings scanSettings;
    public ScanListener listener;

    public boolean scanning;

    public final Handler handler;
    /**
     * A HashSet, so a device reported many times during a scan is kept once.
     */
    public final HashSet devices = new HashSet();
    public final ExecutorService executor = Executors.newSingleThreadExecutor();

    public BleScanner(FragmentActivity activity) {
        this.context = activity;
        this.handler = new Handler(activity.getMainLooper());
    }

    public final ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            // Devices with no name are skipped on this path only; onLeScan adds every device.
            if (result.getDevice().getName() != null) {
                devices.add(result.getDevice());
                if (listener != null) {
                    // Nothing is posted while listener is null.
                    ArrayList arrayList = new ArrayList(devices);
                    handler.post(new ScanListUpdater(BleScanner.this, arrayList));
                }
            }
        }
    };

    @Override
    public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
        device.getName();
        device.getAddress();
        devices.add(device);
        if (listener != null) {
            ArrayList arrayList = new ArrayList(devices);
            handler.post(new ScanListUpdater(this, arrayList));
        }
    }

}
