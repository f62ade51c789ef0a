package protobuf.encoder;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * A protobuf encoder.
 */
public final class ProtobufEncoder {

    public final Map<Class<?>, w6.d_2<?>> objectEncoders;
    public final Map<Class<?>, w6.f<?>> valueEncoders;
    public final w6.d_2<Object> fallbackEncoder;

    public ProtobufEncoder(
            HashMap objectEncoders,
            HashMap valueEncoders,
            UnsupportedTypeEncoder fallbackEncoder
    ) {
        this.objectEncoders = objectEncoders;
        this.valueEncoders = valueEncoders;
        this.fallbackEncoder = fallbackEncoder;
    }

    /**
     * Converts a proto message to protobuf.
     *
     * @param message - The proto message to convert
     * @param outStream - The stream to write protobuf data to
     * @throws IOException On failure
     */
    public void encode(
            x2.a_2 message,
            ByteArrayOutputStream outStream
    ) throws IOException {
        // A fresh data encoder per call writes straight into outStream.
        ProtobufDataEncoder dataEncoder = new ProtobufDataEncoder(
                outStream, objectEncoders, valueEncoders, fallbackEncoder);
        // The encoder is found by the exact class x2.a_2 and must be registered, or this throws.
        w6.d_2 objectEncoder = objectEncoders.get(x2.a_2.class);
        if (objectEncoder == null) {
            throw new w6.b_2("No encoder for " + x2.a_2.class);
        }
        // The top-level message is written without a tag or length prefix.
        objectEncoder.a(message, dataEncoder);
    }

    /**
     * Encoder configuration; holds the default fallback encoder.
     */
    public static final class Configurator implements x6.a_2<Configurator> {
        /**
         * Stateless, so one shared instance serves every encoder.
         */
        public static final UnsupportedTypeEncoder DEFAULT_ENCODER =
                new UnsupportedTypeEncoder();

    }

}
