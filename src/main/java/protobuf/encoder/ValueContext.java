/*
 * Lets a value encoder write exactly one primitive for the field that ProtobufDataEncoder set just
 * before the call; a second write in the same call throws. Strings go through encode and booleans
 * through encodeInt, both using the stored skipDefault.
 */
package protobuf.encoder;

import java.io.IOException;

/**
 * Encodes a single value for the field set by the data encoder.
 */
public final class ValueContext implements w6.g_2 {

    public final ProtobufDataEncoder protobufWriter;
    /**
     * Set by the first write and cleared by the data encoder before each value-encoder call.
     */
    public boolean written = false;
    public w6.c_2 fieldDescriptor;
    public boolean skipDefault = false;

    public ValueContext(ProtobufDataEncoder protobufDataEncoder) {
        this.protobufWriter = protobufDataEncoder;
    }

    @Override
    public w6.g_2 c(String value) throws IOException {
        if (written) {
            throw new w6.b_2(
                    "Cannot encode a second value in the ValueEncoderContext");
        }
        written = true;
        protobufWriter.encode(fieldDescriptor, value, skipDefault);
        return this;
    }

    @Override
    public w6.g_2 d(boolean value) throws IOException {
        if (written) {
            throw new w6.b_2(
                    "Cannot encode a second value in the ValueEncoderContext");
        }
        written = true;
        protobufWriter.encodeInt(fieldDescriptor, value ? 1 : 0, skipDefault);
        return this;
    }

}
