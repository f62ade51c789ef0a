/*
 * Runs a low-power Bluetooth LE scan with no filters, keeps the devices that advertise a name in a
 * set, and after each result posts a snapshot of every device collected so far to a listener on
 * the main thread. startScan and stopScan hand the scanner calls to AsyncTask's serial executor,
 * so a stop and the next start run in order. The legacy onLeScan callback adds devices to the same
 * set without the name check.
 */
package com.briterix.tsp.hrm;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@SuppressLint("NewApi")
public class HeartRateMonitorScanner implements BluetoothAdapter.LeScanCallback {

	private static final boolean DEBUG = false;
	private static final String TAG = "HRM";
	/**
	 * A set, so a device seen in many advertisements is reported once; nothing in this class
	 * clears it, so devices from earlier scans stay in later reports.
	 */
	private Set<BluetoothDevice> scannedDevices = new HashSet<BluetoothDevice>();
	private Context context;
	private Handler handler;

	private BluetoothAdapter bluetoothAdapter;

	private boolean isScanning;

	private ScanListener scanListener;

	private BluetoothLeScanner btScanner;
	private ScanCallback leScanCallback = new ScanCallback() {

		@Override
		public void onScanResult(int callbackType, ScanResult result) {
			// Devices without an advertised name are skipped.
			if (result.getDevice().getName() != null) {
				scannedDevices.add(result.getDevice());
				reportResults();
			}
		}

	};

	private List<ScanFilter> filters;

	private ScanSettings settings;

	// Callbacks
	public interface ScanListener {
		public void onHeartRateMonitorsFound(ArrayList<BluetoothDevice> heartRateMonitors);
	}

	public HeartRateMonitorScanner(Context context) {
		this.context = context;
		this.handler = new Handler(context.getMainLooper());
	}

	public void setScanListener(ScanListener scanListener) {
		this.scanListener = scanListener;
	}

	public boolean startScan() {
		// A repeated call while scanning returns true without starting a second scan.
		if (isScanning) {
			return true;
		}

		BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
		if (bluetoothManager == null || bluetoothManager.getAdapter() == null) {
			return false;
		}
		bluetoothAdapter = bluetoothManager.getAdapter();

		if (!bluetoothAdapter.isEnabled()) {
			log("Bluetooth is off");
			return false;
		}
		isScanning = true;

		btScanner = bluetoothAdapter.getBluetoothLeScanner();

		settings = new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_POWER).build();

		// An empty filter list means every advertiser is reported; the only filtering is the name
		// check in the callback.
		filters = new ArrayList<ScanFilter>();

		log("Starting scan");

		// Runs on the same serial executor as the stop, so a pending stop completes first.
		final BluetoothLeScanner scanner = btScanner;
		final List<ScanFilter> scanFilters = filters;
		final ScanSettings scanSettings = settings;
		AsyncTask.execute(new Runnable() {
			@Override
			public void run() {
				scanner.startScan(scanFilters, scanSettings, leScanCallback);
			}
		});
		return true;
	}

	public void stopScan() {
		log("Stop scan");
		// Cleared at once so startScan can be called again; that new start is queued behind this
		// stop on the same executor.
		this.isScanning = false;

		if (btScanner != null) {
			AsyncTask.execute(new Runnable() {
				@Override
				public void run() {
					btScanner.stopScan(leScanCallback);
				}
			});
		}
	}

	private void reportResults() {
		if (scanListener == null) {
			return;
		}

		// Copied on the calling thread so the listener gets a fixed snapshot that later scan
		// results cannot change.
		final ArrayList<BluetoothDevice> results = new ArrayList<BluetoothDevice>(scannedDevices);

		handler.post(new Runnable() {

			@Override
			public void run() {
				scanListener.onHeartRateMonitorsFound(results);
			}
		});
	}

	public void log(String string) {
		if (DEBUG) {
			Log.v(TAG, string);
		}
	}

	@Override
	public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
		log("Found scanned device with name: " + device.getName() + " , mac adress " + device.getAddress());

		scannedDevices.add(device);
		reportResults();
	}

}
