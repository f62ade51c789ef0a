/*
 * Streams Java values as JSON through android.util.JsonWriter. It is both the context that object
 * encoders write fields into and the sink that value encoders write bare values into. encodeValue
 * picks a form by type, in this order: null, numbers, arrays, collections and maps are written
 * directly, then come exact-class lookups in the object and value encoder maps, then enum names,
 * and last the fallback encoder. encodeField writes a name and then calls encodeValue while
 * honouring ignoreNullValues, and map entries go back through it, so nested values recurse.
 */
package app.json;

import android.util.Base64;
import android.util.JsonWriter;

import java.io.BufferedWriter;
import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import encoding.EncodingException;
import encoding.FieldName;
import encoding.JsonEncoderContext;
import encoding.JsonValueSink;
import encoding.ObjectEncoder;
import encoding.ValueEncoder;

public final class JsonValueWriter implements JsonEncoderContext, JsonValueSink {
    public final Map<Class<?>, ObjectEncoder<?>> objectEncoders;
    public boolean open = true;
    public final JsonWriter jsonWriter;
    public final Map<Class<?>, ValueEncoder<?>> valueEncoders;
    public final boolean ignoreNullValues;
    public final ObjectEncoder<Object> fallbackEncoder;

    public JsonValueWriter(BufferedWriter bufferedWriter, HashMap hashMap, HashMap hashMap2, DefaultObjectEncoder defaultObjectEncoder, boolean ignoreNullValues) {
        jsonWriter = new JsonWriter(bufferedWriter);
        this.objectEncoders = hashMap;
        this.valueEncoders = hashMap2;
        this.fallbackEncoder = defaultObjectEncoder;
        this.ignoreNullValues = ignoreNullValues;
    }

    @Override
    public final JsonEncoderContext add(FieldName fieldName, Object obj) throws IOException {
        // Goes through encodeField, so a null obj is skipped or written as null depending on
        // ignoreNullValues.
        return encodeField(obj, fieldName.name);
    }

    @Override
    public final JsonEncoderContext add(FieldName name, long value) throws IOException {
        // A primitive long cannot be null, so the name and the number are always written, whatever
        // ignoreNullValues says.
        String fieldName = name.name;
        checkOpen();
        jsonWriter.name(fieldName);
        checkOpen();
        jsonWriter.value(value);
        return this;
    }

    @Override
    public final JsonValueSink value(String str) throws IOException {
        checkOpen();
        jsonWriter.value(str);
        return this;
    }

    @Override
    public final JsonValueSink value(boolean content) throws IOException {
        checkOpen();
        jsonWriter.value(content);
        return this;
    }

    public final JsonValueWriter encodeValue(Object obj) throws IOException {
        // Null becomes JSON null here. Skipping nulls happens only in encodeField, so a null array
        // or collection element still appears as null.
        if (obj == null) {
            jsonWriter.nullValue();
        } else if (obj instanceof Number) {
            jsonWriter.value((Number) obj);
        } else {
            if (obj.getClass().isArray()) {
                // A byte array becomes a single Base64 string rather than a JSON array. Flag 2 is
                // Base64.NO_WRAP, so no line breaks are added; for example, bytes {1, 2, 3} give
                // "AQID".
                if (obj instanceof byte[]) {
                    checkOpen();
                    jsonWriter.value(Base64.encodeToString((byte[]) obj, 2));
                } else {
                    // Every other array becomes a JSON array. Primitive int, long, double and
                    // boolean elements are written directly, so new int[]{1, 2} gives [1,2], while
                    // object arrays send each element back through encodeValue by its own runtime
                    // type.
                    jsonWriter.beginArray();
                    if (obj instanceof int[]) {
                        int[] array = (int[]) obj;
                        int length = array.length;
                        int i = 0;
                        while (i < length) {
                            int i2 = array[i];
                            jsonWriter.value(i2);
                            i++;
                        }
                    } else if (obj instanceof long[]) {
                        long[] array2 = (long[]) obj;
                        int length = array2.length;
                        int i = 0;
                        while (i < length) {
                            long j = array2[i];
                            checkOpen();
                            jsonWriter.value(j);
                            i++;
                        }
                    } else if (obj instanceof double[]) {
                        double[] array3 = (double[]) obj;
                        int length = array3.length;
                        int i = 0;
                        while (i < length) {
                            double d = array3[i];
                            jsonWriter.value(d);
                            i++;
                        }
                    } else if (obj instanceof boolean[]) {
                        boolean[] array4 = (boolean[]) obj;
                        int length = array4.length;
                        int i = 0;
                        while (i < length) {
                            boolean z = array4[i];
                            jsonWriter.value(z);
                            i++;
                        }
                    } else if (obj instanceof Number[]) {
                        Number[] array5 = (Number[]) obj;
                        int length = array5.length;
                        int i = 0;
                        while (i < length) {
                            Number internalName = array5[i];
                            encodeValue(internalName);
                            i++;
                        }
                    } else {
                        Object[] array6 = (Object[]) obj;
                        int length = array6.length;
                        int i = 0;
                        while (i < length) {
                            Object value = array6[i];
                            encodeValue(value);
                            i++;
                        }
                    }
                    jsonWriter.endArray();
                }
            } else if (obj instanceof Collection) {
                // Elements are written in iteration order, each through encodeValue, so nulls and
                // nested values follow the same rules as top-level ones.
                Collection input = (Collection) obj;
                jsonWriter.beginArray();
                Iterator descriptor = input.iterator();
                while (descriptor.hasNext()) {
                    Object firstBaseType = descriptor.next();
                    encodeValue(firstBaseType);
                }
                jsonWriter.endArray();
            } else if (obj instanceof Map) {
                Map fileStreamList = (Map) obj;
                jsonWriter.beginObject();
                // Each entry becomes a field through encodeField, so ignoreNullValues also drops
                // null map values. Keys must be Strings; a key such as the Integer 5 gives an
                // EncodingException that names the key and its class.
                for (Map.Entry data : (Set<Map.Entry>) fileStreamList.entrySet()) {
                    Object offset = data.getKey();
                    try {
                        encodeField(data.getValue(), (String) offset);
                    } catch (ClassCastException streamUtils) {
                        throw new EncodingException(String.format("Only String keys are currently supported in maps, got %s of type %s instead.", offset, offset.getClass()), streamUtils);
                    }
                }
                jsonWriter.endObject();
            } else {
                // Lookup is by exact runtime class, so a subclass of a registered type does not
                // match. An object encoder's fields are wrapped in braces here.
                ObjectEncoder addedFile = (ObjectEncoder) objectEncoders.get(obj.getClass());
                if (addedFile != null) {
                    jsonWriter.beginObject();
                    addedFile.encode(obj, this);
                    jsonWriter.endObject();
                } else {
                    // Value encoders write their own bare value without braces; a registered
                    // StringEncoder, for example, writes a String as one JSON string.
                    ValueEncoder charLength = (ValueEncoder) valueEncoders.get(obj.getClass());
                    if (charLength != null) {
                        charLength.encode(obj, this);
                    } else if (obj instanceof Enum) {
                        String key = ((Enum) obj).name();
                        checkOpen();
                        jsonWriter.value(key);
                    } else {
                        jsonWriter.beginObject();
                        fallbackEncoder.encode(obj, this);
                        jsonWriter.endObject();
                    }
                }
            }
        }
        return this;
    }

    public final JsonValueWriter encodeField(Object obj, String str) throws IOException {
        // With nulls kept, the name is written first and a null value becomes JSON null. With
        // nulls ignored, a null value writes nothing, not even the name, so a field a = null gives
        // {"a":null} in the first case and {} in the second.
        if (!ignoreNullValues) {
            checkOpen();
            jsonWriter.name(str);
            if (obj == null) {
                jsonWriter.nullValue();
                return this;
            }
            else {
                return encodeValue(obj);
            }
        } else {
            if (obj == null) {
                return this;
            }
            else {
                checkOpen();
                jsonWriter.name(str);
                return encodeValue(obj);
            }
        }
    }

    public final void checkOpen() {
        if (!open) {
            throw new IllegalStateException("Parent context used since this context was created. Cannot use this context anymore.");
        }
    }
}
