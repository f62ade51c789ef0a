/*
 * Connects to a Bluetooth LE heart rate monitor by MAC address, finds its heart rate
 * characteristic, turns on notifications and passes each parsed reading to a listener. Work
 * crosses threads: GATT events arrive through gattCallback, and every listener call is posted to a
 * Handler on the main looper. A 30 second timeout is armed when connecting starts, rearmed when
 * the characteristic is found and on each reported reading, and ends in the error path if nothing
 * arrives in time. The error path notifies the listener and then calls disconnect(), which cancels
 * all pending posts and closes the GATT connection.
 */
package com.briterix.tsp.hrm;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import java.util.UUID;

@SuppressLint("NewApi")
public class HeartRateMonitorController {

	private static final boolean STUB_MODE_ENABLED = false;
	private static final String TAG = "HRM";
	/**
	 * The timeout is rearmed on every reading, so it measures silence since the last event rather
	 * than total connection time.
	 */
	private static final int CONNECTION_THRESHOLD_MS = 30000;

	private static final boolean DEBUG_ENABLED = false;

	// Callbacks
	public interface HeartRateMonitorListener {
		public void onCouldNotConnectToHeartRateMonitor();

		public void onConnectedToHeartRateMonitor();

		public void onHeartRateDataUpdated(int heartRate);
	}

	private Context context;
	private Handler handler;

	// Parameters
	private String macAddress;

	// Bluetooth low energy objects
	private BluetoothDevice heartRateMonitor;
	private BluetoothGatt heartRateMonitorGatt;
	private BluetoothGattCharacteristic heartRateMonitorCharacteristic;

	// State
	private boolean isReceivingData;

	private int stubModeCyclesCount;

	// Callback
	private HeartRateMonitorListener heartRateMonitorListener;

	/**
	 * One shared instance, so removeCallbacks in dismissTimeOutTimer can find and cancel the exact
	 * runnable that was posted.
	 */
	private Runnable timeoutRunnable = new Runnable() {

		@Override
		public void run() {
			processErrorConnecting();

		}
	};

	public HeartRateMonitorController(Context context, String macAddress) {
		this.context = context;
		this.macAddress = macAddress;
		// Bound to the main looper so listener callbacks run on the UI thread whichever thread the
		// GATT callbacks use.
		this.handler = new Handler(context.getMainLooper());
	}

	public void setHeartRateMonitorListener(HeartRateMonitorListener heartRateMonitorListener) {
		this.heartRateMonitorListener = heartRateMonitorListener;
	}

	public void disconnect() {
		isReceivingData = false;

		// Drops the pending timeout and any queued listener posts, so no reading or error is
		// delivered after disconnecting.
		handler.removeCallbacksAndMessages(null);
		// Must run before close() and before the fields are nulled, because it needs both the GATT
		// object and the characteristic; it returns early if no notification was ever parsed,
		// since only then is the characteristic field set.
		unsubscribeFromHrmUpdates(heartRateMonitorCharacteristic);
		if (heartRateMonitorGatt != null) {
			heartRateMonitorGatt.close();
		}

		heartRateMonitorGatt = null;
		heartRateMonitorCharacteristic = null;
		heartRateMonitor = null;
	}

	public void connectAndStartReceivingUpdates() {
		isReceivingData = true;
		// Armed before connecting so a connection request that never calls back still ends in an
		// error after 30 seconds.
		scheduleTimeOutTimer();
		boolean connectedOrNotNeeded = true;
		if (!STUB_MODE_ENABLED) {
			connectedOrNotNeeded = connectToDevice();
		}

		// A synchronous failure goes straight to the error path, which also cancels the timer
		// armed just above.
		if (connectedOrNotNeeded == false) {
			processErrorConnecting();
		}
	}

	private boolean connectToDevice() {
		log("Connect to device");

		// For API level 18 and above, get a reference to BluetoothAdapter
		// through
		// BluetoothManager.
		BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
		if (bluetoothManager == null) {
			log("Unable to initialize BluetoothManager.");
			return false;
		}

		BluetoothAdapter bluetoothAdapter = bluetoothManager.getAdapter();
		if (bluetoothAdapter == null) {
			log("Unable to obtain a BluetoothAdapter.");
			return false;
		}

		if (TextUtils.isEmpty(macAddress)) {
			Log.e(TAG, "MacAddress is empty in HeartRateMonitorController");
			return false;
		}

		heartRateMonitor = bluetoothAdapter.getRemoteDevice(macAddress);
		if (heartRateMonitor == null) {
			log("Device not found.  Unable to connect.");
			return false;
		}
		// We want to directly connect to the device, so we are setting the
		// autoConnect
		// parameter to false.
		heartRateMonitorGatt = heartRateMonitor.connectGatt(context, false, gattCallback);
		// True only means the connection request was issued; real progress is reported later
		// through gattCallback.
		return true;
	}

	public void log(String string) {
	}

	private void scheduleTimeOutTimer() {
		if (STUB_MODE_ENABLED) {
			return;
		}
		handler.postDelayed(timeoutRunnable, CONNECTION_THRESHOLD_MS);
	}

	private void dismissTimeOutTimer() {
		if (STUB_MODE_ENABLED) {
			return;
		}
		handler.removeCallbacks(timeoutRunnable);
	}

	/**
	 * Removing first keeps at most one pending timeout, so an old one cannot fire early.
	 */
	private void rescheduleTimeOutTimer() {
		if (STUB_MODE_ENABLED) {
			return;
		}
		dismissTimeOutTimer();
		scheduleTimeOutTimer();
	}

	/**
	 * Notifications need both the local setCharacteristicNotification flag and the ENABLE value
	 * written to the device's client configuration descriptor.
	 */
	private void subscribeToHrmUpdates(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
		gatt.setCharacteristicNotification(characteristic, true);

		UUID uuid = HrmConstants.UUID_CLIENT_CHARACTERISTIC_CONFIG;
		BluetoothGattDescriptor descriptor = characteristic.getDescriptor(uuid);
		descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
		gatt.writeDescriptor(descriptor);
	}

	private void unsubscribeFromHrmUpdates(BluetoothGattCharacteristic characteristic) {
		if (heartRateMonitorGatt == null || heartRateMonitorCharacteristic == null) {
			return;
		}
		heartRateMonitorGatt.setCharacteristicNotification(characteristic, false);
		BluetoothGattDescriptor descriptor = characteristic.getDescriptor(HrmConstants.UUID_CLIENT_CHARACTERISTIC_CONFIG);
		descriptor.setValue(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
		heartRateMonitorGatt.writeDescriptor(descriptor);
	}

	/**
	 * Rearming gives the device a fresh 30 seconds to send its first reading once the
	 * characteristic is found.
	 */
	private void processSuccessConnecting() {
		rescheduleTimeOutTimer();
		handler.post(new Runnable() {

			@Override
			public void run() {
				if (heartRateMonitorListener != null) {
					heartRateMonitorListener.onConnectedToHeartRateMonitor();
				}
			}
		});
	}

	/**
	 * Reached from the timeout, from a failed connection request, and from any disconnected state
	 * change, including one after data has flowed; disconnect() runs on the handler after the
	 * listener is told.
	 */
	private void processErrorConnecting() {
		log("ERROR CONNECTING");
		dismissTimeOutTimer();
		handler.post(new Runnable() {

			@Override
			public void run() {
				if (heartRateMonitorListener != null) {
					heartRateMonitorListener.onCouldNotConnectToHeartRateMonitor();
				}
				disconnect();
			}
		});
	}

	private void reportHrmUpdate(final int heartRate) {
		rescheduleTimeOutTimer();
		handler.post(new Runnable() {

			@Override
			public void run() {
				if (heartRateMonitorListener != null) {
					heartRateMonitorListener.onHeartRateDataUpdated(heartRate);
				}
			}
		});
	}

	// Various callback methods defined by the BLE API.
	private BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
			parseHrmCharacteristicAndReportUpdate(characteristic);
		}

		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
			log("Connected to GATT server");
			// Attempts to discover services after successful connection.
			if (newState == BluetoothProfile.STATE_CONNECTED) {
				log("Start discovering services");
				gatt.discoverServices();

			} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
				processErrorConnecting();
			}
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			log("Services discovered");
			if (status != BluetoothGatt.GATT_SUCCESS) {
				// A failed discovery reports nothing here; the pending timeout later drives the
				// error path.
				return;
			}
			log("Start parsing services");
			parseServices(gatt);
		}
	};

	/**
	 * break leaves only the inner loop, so the search goes on through the remaining services and
	 * the last match wins; if none matches, nothing happens and the timeout ends the attempt.
	 */
	private void parseServices(BluetoothGatt gatt) {
		BluetoothGattCharacteristic heartRateCh = null;
		for (BluetoothGattService service : gatt.getServices()) {
			if (HrmConstants.HRM_SERVICE_UUID.equals(service.getUuid())) {
				for (BluetoothGattCharacteristic ch : service.getCharacteristics()) {
					if (HrmConstants.CHARACTERISTIC_HRM_UUID.equals(ch.getUuid())) {
						heartRateCh = ch;
						break;
					}
				}
			}
		}

		if (heartRateCh != null) {
			// Success is reported before the subscription write is sent, as soon as the
			// characteristic exists.
			processSuccessConnecting();
			log("Subscribe to HRM updates");
			subscribeToHrmUpdates(gatt, heartRateCh);
		}
	}

	private void parseHrmCharacteristicAndReportUpdate(BluetoothGattCharacteristic characteristic) {

		if (isReceivingData == false) {
			return;
		}

		// Saved here so disconnect() can later unsubscribe from the same characteristic.
		heartRateMonitorCharacteristic = characteristic;
		int currentHeartRate = readCharacteristic(heartRateMonitorCharacteristic);

		// A reading of 0, which is also the parse-error result, is not reported and does not rearm
		// the timeout.
		if (currentHeartRate > 0) {
			reportHrmUpdate(currentHeartRate);
		}
	}

	/**
	 * Follows the Heart Rate Measurement layout: bit 0 of the flags byte at offset 0 picks an
	 * 8-bit or 16-bit value at offset 1. Bytes 00 48 give flag 0 and the uint8 value 72; bytes 01
	 * 48 00 give the little-endian uint16 value 72. A missing flags byte gives 0, so the 8-bit
	 * form is used.
	 */
	private int readCharacteristic(BluetoothGattCharacteristic characteristic) {
		Integer flagValue = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0);
		int flag = flagValue != null ? flagValue : 0;
		int format = -1;
		if ((flag & 0x01) != 0) {
			format = BluetoothGattCharacteristic.FORMAT_UINT16;
		} else {
			format = BluetoothGattCharacteristic.FORMAT_UINT8;
		}
		int heartRate;
		try {
			// getIntValue returns null when the value is too short; unboxing that null throws, and
			// the catch turns it into 0.
			heartRate = characteristic.getIntValue(format, 1);
			log(String.format("Received heart rate: %d", heartRate));
			return heartRate;
		}

		catch (Exception e) {
			e.printStackTrace();
			log("Error parsing heart rate");
			return 0;
		}

	}
}
