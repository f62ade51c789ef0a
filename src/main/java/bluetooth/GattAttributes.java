package bluetooth;

import java.util.UUID;

/**
 * The standard GATT attributes of a heart-rate sensor, as 16-bit ids in the Bluetooth base UUID.
 */
public final class GattAttributes {

    public static final UUID HEART_RATE_SERVICE = UUID.fromString("0000180d-0000-1000-8000-00805f9b34fb");

    public static final UUID HEART_RATE_MEASUREMENT = UUID.fromString("00002a37-0000-1000-8000-00805f9b34fb");

    /**
     * Its descriptor on the measurement turns notifications on and off.
     */
    public static final UUID CLIENT_CHARACTERISTIC_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
}
