/*
 * Writes field values in protobuf wire format to output, each as a key varint (field number
 * shifted left by three, ORed with the wire type) followed by a varint, fixed little-endian bytes,
 * or a length and payload. encode chooses by the value's runtime type: scalars, strings and byte
 * arrays are written directly, collections and maps repeat the field for each element, and other
 * types go to a registered object encoder, a value encoder through the shared valueContext, enum
 * handling, or the fallback. Nested messages run their encoder twice through encodeObject, once
 * into a CountingOutputStream to learn the length and once for real. Field numbers come from the
 * Protobuf entry in each descriptor.
 */
package protobuf.encoder;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Encoder context that encodes data in protobuf format.
 */
public final class ProtobufDataEncoder implements w6.e_2 {

    public static final Charset UTF8 = Charset.forName("UTF-8");

    /**
     * Map entries are nested messages with the key as field 1 and the value as field 2;
     * MapEntryEncoder writes through these two descriptors.
     */
    public static final w6.c_2 KEY_DESCRIPTOR;
    public static final w6.c_2 VALUE_DESCRIPTOR;
    public static final MapEntryEncoder MAP_ENTRY_ENCODER;

    /**
     * Not final because encodeObject swaps in a counting stream for the measuring pass and
     * restores it afterwards, and every write method goes through this field.
     */
    public OutputStream output;
    /**
     * Looked up with value.getClass() as the key, so only the exact runtime class matches and a
     * subclass does not reach its parent's encoder.
     */
    public final Map<Class<?>, w6.d_2<?>> objectEncoders;
    public final Map<Class<?>, w6.f<?>> valueEncoders;
    public final w6.d_2<Object> fallbackEncoder;

    /**
     * One instance is reused for every value-encoder call; encode resets its flag, field and
     * skipDefault before each call.
     */
    public final ValueContext valueContext = new ValueContext(this);

    static {
        // Each descriptor carries only a Protobuf entry whose tag is the field number, which
        // getFieldNumber reads back.
        HashMap keyProperties = new HashMap();
        keyProperties.put(Protobuf.class, new ProtobufImpl(1));
        KEY_DESCRIPTOR = new w6.c_2("key", Collections.unmodifiableMap(new HashMap(keyProperties)));
        HashMap valueProperties = new HashMap();
        valueProperties.put(Protobuf.class, new ProtobufImpl(2));
        VALUE_DESCRIPTOR = new w6.c_2("value", Collections.unmodifiableMap(new HashMap(valueProperties)));
        MAP_ENTRY_ENCODER = new MapEntryEncoder();
    }

    public ProtobufDataEncoder(
            ByteArrayOutputStream outStream,
            Map objectEncoders,
            Map valueEncoders,
            w6.d_2 fallbackEncoder
    ) {
        this.output = outStream;
        this.objectEncoders = objectEncoders;
        this.valueEncoders = valueEncoders;
        this.fallbackEncoder = fallbackEncoder;
    }

    /**
     * Passes skipDefault as true, so null, empty and zero values write nothing at this level.
     */
    @Override
    public w6.e_2 a(w6.c_2 fieldDescriptor, Object value) throws IOException {
        encode(fieldDescriptor, value, true);
        return this;
    }

    @Override
    public w6.e_2 b(w6.c_2 fieldDescriptor, long value) throws IOException {
        // Zero counts as the default and writes nothing. Example: field 3 with value 150 writes
        // key 0x18, then 0x96 0x01.
        if (value != 0) {
            int fieldNumber = getFieldNumber(fieldDescriptor);
            int wireType = 0; // varint
            writeVarint32((fieldNumber << 3) | wireType);
            writeVarint64(value);
        }
        return this;
    }

    /**
     * skipDefault is false for collection elements and map entries, so an empty or zero element
     * inside a repeated field still produces its own entry.
     */
    public ProtobufDataEncoder encode(
            w6.c_2 fieldDescriptor,
            Object value,
            boolean skipDefault
    ) throws IOException {
        if (value == null) {
            return this;
        } else if (value instanceof CharSequence) {
            final CharSequence charSequence = (CharSequence) value;
            if (skipDefault && charSequence.length() == 0) {
                return this;
            }
            int fieldNumber = getFieldNumber(fieldDescriptor);
            int wireType = 2; // length-delimited
            writeVarint32((fieldNumber << 3) | wireType);
            // The length prefix is the UTF-8 byte count, not the character count; "é" has length 1
            // but gets a prefix of 2.
            byte[] bytes = charSequence.toString().getBytes(UTF8);
            writeVarint32(bytes.length);
            output.write(bytes);
            return this;
        } else if (value instanceof Collection<?>) {
            final Collection<?> collection = (Collection<?>) value;
            // Every element is written under the same field number, one key per element; a nested
            // collection recurses the same way.
            for (Object element : collection) {
                encode(fieldDescriptor, element, false);
            }
            return this;
        } else if (value instanceof Map<?, ?>) {
            Map<?, ?> map = (Map<?, ?>) value;
            for (Map.Entry<?, ?> entry : map.entrySet()) {
                encodeObject(
                        MAP_ENTRY_ENCODER, fieldDescriptor, entry, false);
            }
            return this;
        } else if (value instanceof Double) {
            final double doubleValue = (Double) value;
            // The == 0 test is also true for -0.0, so negative zero is skipped as well when
            // skipDefault is set.
            if (skipDefault && doubleValue == 0) {
                return this;
            }
            int fieldNumber = getFieldNumber(fieldDescriptor);
            int wireType = 1; // 64-bit
            writeVarint32((fieldNumber << 3) | wireType);
            output.write(ByteBuffer.allocate(8)
                    .order(ByteOrder.LITTLE_ENDIAN)
                    .putDouble(doubleValue)
                    .array());
            return this;
        } else if (value instanceof Float) {
            final float floatValue = (Float) value;
            if (skipDefault && floatValue == 0) {
                return this;
            }
            int fieldNumber = getFieldNumber(fieldDescriptor);
            int wireType = 5; // 32-bit
            writeVarint32((fieldNumber << 3) | wireType);
            output.write(ByteBuffer.allocate(4)
                    .order(ByteOrder.LITTLE_ENDIAN)
                    .putFloat(floatValue)
                    .array());
            return this;
        } else if (value instanceof Number) {
            final long longValue = ((Number) value).longValue();
            if (skipDefault && longValue == 0) {
                return this;
            }
            int fieldNumber = getFieldNumber(fieldDescriptor);
            int wireType = 0; // varint
            writeVarint32((fieldNumber << 3) | wireType);
            writeVarint64(longValue);
            return this;
        } else if (value instanceof Boolean) {
            // Goes through encodeInt as 1 or 0, so false is skipped whenever skipDefault is set.
            final boolean b = (Boolean) value;
            encodeInt(fieldDescriptor, b ? 1 : 0, skipDefault);
            return this;
        } else if (value instanceof byte[]) {
            byte[] bytes = (byte[]) value;
            if (skipDefault && bytes.length == 0) {
                return this;
            }
            int fieldNumber = getFieldNumber(fieldDescriptor);
            int wireType = 2; // length-delimited
            writeVarint32((fieldNumber << 3) | wireType);
            writeVarint32(bytes.length);
            output.write(bytes);
            return this;
        }

        // Lookup order matters: an object encoder wins over a value encoder, and both win over the
        // enum handling and the fallback below.
        w6.d_2 objectEncoder = objectEncoders.get(value.getClass());
        if (objectEncoder != null) {
            encodeObject(objectEncoder, fieldDescriptor, value, skipDefault);
            return this;
        }
        w6.f valueEncoder = valueEncoders.get(value.getClass());
        if (valueEncoder != null) {
            // The shared context rejects a second write, so the flag must be cleared here or every
            // value encoder after the first would fail.
            valueContext.written = false;
            valueContext.fieldDescriptor = fieldDescriptor;
            valueContext.skipDefault = skipDefault;
            valueEncoder.a(value, valueContext);
            return this;
        }

        // Enums always pass skipDefault true, so number or ordinal 0 writes nothing, even inside a
        // collection.
        if (value instanceof ProtoEnum) {
            encodeInt(fieldDescriptor, ((ProtoEnum) value).getNumber(), true);
        } else if (value instanceof Enum<?>) {
            encodeInt(fieldDescriptor, ((Enum<?>) value).ordinal(), true);
        } else {
            // Uses the fallbackEncoder given at construction; when that is UnsupportedTypeEncoder,
            // this throws for the unknown type.
            encodeObject(fallbackEncoder, fieldDescriptor, value, skipDefault);
        }
        return this;
    }

    public void encodeInt(w6.c_2 fieldDescriptor, int value, boolean skipDefault) throws IOException {
        if (skipDefault && value == 0) {
            return;
        }
        int fieldNumber = getFieldNumber(fieldDescriptor);
        int wireType = 0; // varint
        writeVarint32((fieldNumber << 3) | wireType);
        writeVarint32(value);
    }

    // Measures the nested message first, then writes its length prefix and the message itself.
    public void encodeObject(
            w6.d_2 objectEncoder,
            w6.c_2 fieldDescriptor,
            Object value,
            boolean skipDefault
    ) throws IOException {
        // Because the encoder runs twice, it has to produce the same bytes on both passes, and any
        // side effects it has happen twice.
        long oldLength;
        try (final CountingOutputStream countingOutputStream = new CountingOutputStream()) {
            OutputStream oldOutput = output;
            this.output = countingOutputStream;
            try {
                // Nested encodeObject calls made by this encoder swap output again and restore it,
                // so deeper levels are measured inside this count.
                objectEncoder.a(value, this);
            } finally {
                // The finally block restores the real stream even if the encoder throws; without
                // it, later writes would go to the discarded counter.
                this.output = oldOutput;
            }
            oldLength = countingOutputStream.bytesWritten;
        }
        // Map entries pass skipDefault false, so an entry whose key and value both encode to
        // nothing is still written with length 0.
        if (skipDefault && oldLength == 0) {
            return;
        }
        int fieldNumber = getFieldNumber(fieldDescriptor);
        int wireType = 2; // length-delimited
        writeVarint32((fieldNumber << 3) | wireType);
        // Written as a 64-bit varint because bytesWritten is a long.
        writeVarint64(oldLength);
        objectEncoder.a(value, this);
    }

    /**
     * Emits 7 bits per byte, low group first, setting the high bit on all but the last byte; >>>
     * makes a negative int end after 5 bytes. Example: 300 becomes 0xAC 0x02.
     */
    public void writeVarint32(int varInt) throws IOException {
        while ((varInt & ~0x7F) != 0) {
            output.write((varInt & 0x7F) | 0x80);
            varInt >>>= 7;
        }
        output.write(varInt & 0x7F);
    }

    /**
     * Same scheme for longs; a negative value takes 10 bytes because the unsigned shift eventually
     * clears the sign bits.
     */
    public void writeVarint64(long varLong) throws IOException {
        while ((varLong & ~0x7FL) != 0) {
            output.write(((int) varLong & 0x7F) | 0x80);
            varLong >>>= 7;
        }
        output.write((int) varLong & 0x7F);
    }

    /**
     * Throws w6.b_2 when the descriptor has no Protobuf entry; the cast assumes that entry is a
     * ProtobufImpl.
     */
    public static int getFieldNumber(w6.c_2 descriptor) {
        Protobuf protobuf =
                (Protobuf) descriptor.b.get(Protobuf.class);
        if (protobuf == null) {
            throw new w6.b_2("Field has no @Protobuf config");
        }
        return ((ProtobufImpl) protobuf).tag;
    }

}
