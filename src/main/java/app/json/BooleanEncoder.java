/*
 * Value encoder that writes a Boolean straight into the JsonValueSink as JSON true or false, with
 * no object around it.
 */
package app.json;

import java.io.IOException;

import encoding.JsonValueSink;
import encoding.ValueEncoder;

public final class BooleanEncoder implements ValueEncoder {
    @Override
    public final void encode(Object obj, Object obj2) throws IOException {
        Boolean bool = (Boolean) obj;
        JsonValueSink provider = (JsonValueSink) obj2;
        provider.value(bool);
    }
}
