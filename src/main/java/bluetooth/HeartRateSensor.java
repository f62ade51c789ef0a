/*
 * Connects over GATT to one heart rate monitor by address, subscribes to its measurement
 * characteristic and passes each bpm reading to a listener. connect opens the link; the callback
 * then discovers services, enables notifications and decodes readings, and every listener call is
 * posted to a main-looper handler. A 30 second timeout is rearmed on discovery and on each valid
 * reading, so a silent sensor or a dropped link ends in a could-not-connect report. disconnect
 * stops all of it.
 */
package bluetooth;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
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

@SuppressLint("NewApi")
public final class HeartRateSensor {


    public interface HeartRateListener {
        void onConnectedToHeartRateMonitor();

        void onHeartRateDataUpdated(int bpm);

        void onCouldNotConnectToHeartRateMonitor();
    }

    public final Context context;

    public final String deviceAddress;

    public HeartRateListener listener;

    public BluetoothGatt gatt;
    /**
     * Set only from onCharacteristicChanged, so disconnect writes the disable descriptor only
     * after at least one notification arrived while connected.
     */
    public BluetoothGattCharacteristic characteristic;

    /**
     * Fires when no valid reading arrives within 30000 ms of the last rearm; the failure report is
     * posted to the handler rather than run inline.
     */
    public final Runnable timeoutRunnable = () -> {
        HeartRateSensor.this.handler.removeCallbacks(HeartRateSensor.this.timeoutRunnable);
        HeartRateSensor.this.handler.post(this::reportCouldNotConnect);
    };

    public final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            // Readings that arrive after disconnect sets connected to false are dropped.
            if (!connected) return;

            HeartRateSensor.this.characteristic = characteristic;

            // Bit 0 of the flags byte selects a 16-bit heart rate value.
            int format = (characteristic.getValue()[0] & 1) != 0 ? BluetoothGattCharacteristic.FORMAT_UINT16 : BluetoothGattCharacteristic.FORMAT_UINT8;
            int hr = 0;
            try {
                // The value starts at offset 1, right after the flags byte. For flags 0x00 and a
                // next byte of 72, the UINT8 read gives 72; for flags 0x01 with bytes 0x48 0x00,
                // the little-endian UINT16 read also gives 72.
                int value = characteristic.getIntValue(format, 1);
                String.format("Received heart rate: %d", value);
                hr = value;
            } catch (Exception e) {
            }
            // hr stays 0 when the read throws or the sensor sends 0, and such readings neither
            // rearm the timeout nor reach the listener.
            if (hr > 0) {
                // Restart the timeout on every valid reading.
                handler.removeCallbacks(timeoutRunnable);
                handler.postDelayed(timeoutRunnable, 30000);
                final int bpm = hr;
                handler.post(() -> {
                    if (listener != null) listener.onHeartRateDataUpdated(bpm);
                });
            }
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                gatt.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                // The pending timeout is cancelled first, so this path reports the failure once
                // instead of the timeout reporting it again 30 s later.
                handler.removeCallbacks(timeoutRunnable);
                handler.post(HeartRateSensor.this::reportCouldNotConnect);
            }

        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                BluetoothGattCharacteristic hearRateChar = null;
                for (BluetoothGattService service : gatt.getServices()) {
                    if (GattAttributes.HEART_RATE_SERVICE.equals(service.getUuid())) {
                        for (BluetoothGattCharacteristic characteristic : service.getCharacteristics()) {
                            if (GattAttributes.HEART_RATE_MEASUREMENT.equals(characteristic.getUuid())) {
                                hearRateChar = characteristic;
                                // break leaves only the inner loop, so a later matching service
                                // would replace the characteristic found earlier.
                                break;
                            }
                        }
                    }
                }
                // With no measurement characteristic found, nothing is reported and no timeout is
                // armed.
                if (hearRateChar != null) {
                    handler.removeCallbacks(timeoutRunnable);
                    handler.postDelayed(timeoutRunnable, 30000);
                    handler.post(() -> {
                        if (listener != null) listener.onConnectedToHeartRateMonitor();
                    });
                    gatt.setCharacteristicNotification(hearRateChar, true);
                    BluetoothGattDescriptor descriptor = hearRateChar.getDescriptor(GattAttributes.CLIENT_CHARACTERISTIC_CONFIG);
                    descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                    gatt.writeDescriptor(descriptor);
                }
            }
        }

    };



    public final Handler handler;
    public boolean connected;

    public HeartRateSensor(Context context, String deviceAddress) {
        this.context = context;
        this.deviceAddress = deviceAddress;
        this.handler = new Handler(context.getMainLooper());
    }

    /**
     * Connects by GATT to the stored address. With no Bluetooth adapter or no address the failure
     * is reported at once.
     */
    public void connect() {
        connected = true;
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter adapter = manager == null ? null : manager.getAdapter();
        if (adapter == null || TextUtils.isEmpty(deviceAddress)) {
            handler.post(this::reportCouldNotConnect);
            return;
        }
        // autoConnect is false, so the platform makes a direct connection attempt instead of
        // waiting for the device to appear.
        gatt = adapter.getRemoteDevice(deviceAddress).connectGatt(context, false, gattCallback);
    }

    public void reportCouldNotConnect() {
        if (listener != null) listener.onCouldNotConnectToHeartRateMonitor();
    }

    public void disconnect() {
        connected = false;
        // Null removes every pending runnable and message, including the timeout and queued
        // listener calls, so none of them run after this point.
        handler.removeCallbacksAndMessages(null);
        if (gatt != null && characteristic != null) {
            gatt.setCharacteristicNotification(characteristic, false);
            BluetoothGattDescriptor descriptor = characteristic.getDescriptor(GattAttributes.CLIENT_CHARACTERISTIC_CONFIG);
            descriptor.setValue(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
            gatt.writeDescriptor(descriptor);
        }
        if (gatt != null) gatt.close();
        gatt = null;
        characteristic = null;
    }
}
