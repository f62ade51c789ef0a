/*
 * Holds the encoder setup for JSON output: a map of value encoders that write a bare JSON value, a
 * map of object encoders whose output is wrapped in an object, a fallback encoder for unregistered
 * types and a null-handling flag. String, Boolean and Date come preregistered as value encoders,
 * and registerEncoder adds object encoders. Each registration removes the class from the other
 * map, so the newest registration for a class wins.
 */
package app.json;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

import encoding.JsonValueSink;
import encoding.ObjectEncoder;
import encoding.ValueEncoder;

import encodingconfig.EncoderConfig;

public final class JsonConfig implements EncoderConfig<JsonConfig> {
    public static final DefaultObjectEncoder defaultEncoder = new DefaultObjectEncoder();
    public static final StringEncoder stringEncoder = new StringEncoder();
    public static final BooleanEncoder booleanEncoder = new BooleanEncoder();
    public static final DateEncoder dateEncoder = new DateEncoder();
    public final HashMap objectEncoders;
    public final HashMap valueEncoders;
    public final DefaultObjectEncoder fallbackEncoder = defaultEncoder;
    public boolean ignoreNullValues = false;

    public static final class DateEncoder implements ValueEncoder {
        public static final SimpleDateFormat dateFormat;

        static {
            // Formats in UTC with milliseconds and a literal Z, so the epoch instant becomes
            // 1970-01-01T00:00:00.000Z. Locale.US keeps the digits ASCII whatever the device
            // locale is.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
            dateFormat = simpleDateFormat;
            simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        }

        @Override
        public final void encode(Object obj, Object obj2) throws IOException {
            ((JsonValueSink) obj2).value(dateFormat.format((Date) obj));
        }
    }

    public JsonConfig() {
        HashMap hashMap = new HashMap();
        this.valueEncoders = hashMap;
        HashMap hashMap2 = new HashMap();
        this.objectEncoders = hashMap2;
        hashMap.put(String.class, stringEncoder);
        hashMap2.remove(String.class);
        hashMap.put(Boolean.class, booleanEncoder);
        hashMap2.remove(Boolean.class);
        hashMap.put(Date.class, dateEncoder);
        hashMap2.remove(Date.class);
    }

    /**
     * Returns this so that registrations can be chained.
     */
    public final EncoderConfig registerEncoder(Class clazz, ObjectEncoder objectEncoder) {
        this.objectEncoders.put(clazz, objectEncoder);
        this.valueEncoders.remove(clazz);
        return this;
    }
}
