/*
 * Value encoder that writes a String as a single JSON string through the JsonValueSink, without an
 * object around it.
 */
package app.json;

import java.io.IOException;

import encoding.JsonValueSink;
import encoding.ValueEncoder;

public final class StringEncoder implements ValueEncoder {
    @Override
    public final void encode(Object obj, Object obj2) throws IOException {
        String str = (String) obj;
        JsonValueSink dataEngine = (JsonValueSink) obj2;
        dataEngine.value(str);
    }
}
