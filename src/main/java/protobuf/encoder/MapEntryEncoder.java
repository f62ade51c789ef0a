package protobuf.encoder;

import java.io.IOException;
import java.util.Map;

// Writes an individual entry of a map as a key/value pair.
public final class MapEntryEncoder implements w6.d_2 {

    /**
     * Writes the key under field 1 and the value under field 2, in that order.
     */
    @Override
    public void a(Object entryObject, Object contextObject) throws IOException {
        Map.Entry entry = (Map.Entry) entryObject;
        w6.e_2 ctx = (w6.e_2) contextObject;
        Object key = entry.getKey();
        ctx.a(ProtobufDataEncoder.KEY_DESCRIPTOR, key);
        ctx.a(ProtobufDataEncoder.VALUE_DESCRIPTOR, entry.getValue());
    }

}
