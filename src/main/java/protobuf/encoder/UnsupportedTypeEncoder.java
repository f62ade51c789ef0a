package protobuf.encoder;

/**
 * Fallback encoder, called when no encoder could be found for a given object.
 * It always fails.
 */
public final class UnsupportedTypeEncoder implements w6.d_2 {
    @Override
    public void a(Object o, Object ctx) {
        throw new w6.b_2("Couldn't find encoder for type "
                + o.getClass().getCanonicalName());
    }
}
