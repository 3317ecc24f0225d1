/*
 * Streams objects as JSON through an Android JsonWriter and serves as the context that per-type
 * encoders call back into. encodeValue chooses a representation from the runtime type and recurses
 * into arrays, collections and maps. Registered encoders receive this same instance and write
 * named fields through e, a, b, c and d, or bare values through f and g. All output goes to one
 * JsonWriter, so a named write is only valid inside an object that encodeValue has already opened.
 */
package encoding.json;

import android.util.Base64;
import android.util.JsonWriter;

import com.google.firebase.encoders.EncodingException;

import app.log.CoroutineLog;

import java.io.IOException;
import java.io.Writer;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public final class JsonObjectWriter implements h5.d_2, h5.f_2 {
    public final JsonWriter writer;
    public final Map objectEncoders;
    public final Map valueEncoders;
    public final h5.c_2 fallbackEncoder;
    /**
     * When true, a null value is dropped together with its key; when false, the key is written and
     * followed by JSON null.
     */
    public final boolean ignoreNullValues;
    public final boolean active;

    /**
     * The encoder maps are stored by reference, so later changes to them affect lookups made by
     * this writer.
     */
    public JsonObjectWriter(Writer writer, HashMap objectEncoders, HashMap valueEncoders, FallbackEncoder fallbackEncoder, boolean ignoreNullValues) {
        this.active = true;
        this.writer = new JsonWriter(writer);
        this.objectEncoders = objectEncoders;
        this.valueEncoders = valueEncoders;
        this.fallbackEncoder = fallbackEncoder;
        this.ignoreNullValues = ignoreNullValues;
    }

    @Override
    public final h5.d_2 e(h5.b_2 field, Object value) throws IOException {
        encodeNamed(value, field.a);
        return this;
    }

    @Override
    public final h5.d_2 b(h5.b_2 field, double value) throws IOException {
        checkActive();
        this.writer.name(field.a);
        checkActive();
        this.writer.value(value);
        return this;
    }

    @Override
    public final h5.d_2 c(h5.b_2 field, long value) throws IOException {
        checkActive();
        this.writer.name(field.a);
        checkActive();
        this.writer.value(value);
        return this;
    }

    @Override
    public final h5.d_2 d(h5.b_2 field, int value) throws IOException {
        checkActive();
        this.writer.name(field.a);
        checkActive();
        this.writer.value(value);
        return this;
    }

    @Override
    public final h5.d_2 a(h5.b_2 field, boolean value) throws IOException {
        checkActive();
        this.writer.name(field.a);
        checkActive();
        this.writer.value(value);
        return this;
    }

    /**
     * With ignoreNullValues set, a null writes nothing, not even the key; otherwise the key is
     * always written. Example: the map {"a": null} becomes {} when nulls are ignored and
     * {"a":null} when they are not.
     */
    public final JsonObjectWriter encodeNamed(Object obj, String name) throws IOException {
        if (this.ignoreNullValues) {
            if (obj == null) {
                return this;
            } else {
                checkActive();
                this.writer.name(name);
                this.encodeValue(obj);
                return this;
            }
        } else {
            checkActive();
            this.writer.name(name);
            if (obj == null) {
                this.writer.nullValue();
                return this;
            } else {
                this.encodeValue(obj);
                return this;
            }
        }
    }

    /**
     * The order of the checks decides the output: Number comes before arrays, arrays before
     * Collection and Map, and those before the registered encoders. A class registered in
     * objectEncoders that is also a Collection or a Map is therefore never passed to its encoder.
     */
    public final JsonObjectWriter encodeValue(Object obj) throws IOException {
        if (obj == null) {
            this.writer.nullValue();
        } else {
            if (obj instanceof Number) {
                Number num = (Number)obj;
                this.writer.value(num);
            } else {
                if (obj.getClass().isArray()) {
                    // A byte array becomes a single Base64 string without line breaks, not a JSON
                    // array; the bytes {1, 2, 3} are written as "AQID".
                    if (obj instanceof byte[]) {
                        byte[] bytes = (byte[])obj;
                        checkActive();
                        String encoded = Base64.encodeToString(bytes, Base64.NO_WRAP);
                        this.writer.value(encoded);
                    } else {
                        // Every other array becomes a JSON array. Primitive elements are written
                        // directly, and reference elements are passed back through encodeValue.
                        this.writer.beginArray();
                        int j;
                        int length;
                        if (obj instanceof int[]) {
                            int[] ints = (int[])obj;
                            length = ints.length;
                            j = 0;
                            while (j < length) {
                                this.writer.value(ints[j]);
                                j++;
                            }
                        } else if (obj instanceof long[]) {
                            long[] longs = (long[])obj;
                            length = longs.length;
                            j = 0;
                            while (j < length) {
                                long item = longs[j];
                                checkActive();
                                this.writer.value(item);
                                j++;
                            }
                        } else {
                            if (obj instanceof double[]) {
                                double[] doubles = (double[])obj;
                                length = doubles.length;
                                j = 0;
                                while (j < length) {
                                    this.writer.value(doubles[j]);
                                    j++;
                                }
                            } else if (obj instanceof boolean[]) {
                                boolean[] booleans = (boolean[])obj;
                                length = booleans.length;
                                j = 0;
                                while (j < length) {
                                    this.writer.value(booleans[j]);
                                    j++;
                                }
                            } else if (obj instanceof Number[]) {
                                Number[] numbers = (Number[]) obj;
                                length = numbers.length;
                                j = 0;
                                while (j < length) {
                                    this.encodeValue(numbers[j]);
                                    j++;
                                }
                            } else {
                                // Any remaining reference array passes this cast because such
                                // arrays are subtypes of Object[]. A char[] or float[] reaches it
                                // after beginArray has been written and throws ClassCastException.
                                Object[] objects = (Object[])obj;
                                length = objects.length;
                                j = 0;
                                while (j < length) {
                                    this.encodeValue(objects[j]);
                                    j++;
                                }
                            }
                        }
                        this.writer.endArray();
                    }
                } else if (obj instanceof Collection) {
                    Collection list = (Collection)obj;
                    this.writer.beginArray();
                    for (Object item : list) {
                        this.encodeValue(item);
                    }
                    this.writer.endArray();
                } else if (obj instanceof Map) {
                    Map map = (Map)obj;
                    this.writer.beginObject();
                    // Each entry goes through encodeNamed, so ignoreNullValues also applies to map
                    // values.
                    for (Map.Entry entry : (Set<Map.Entry>) map.entrySet()) {
                        Object key = entry.getKey();
                        try {
                            // A key that is not a String fails this cast and is rethrown as an
                            // EncodingException that names the key and its class.
                            String name = (String) key;
                            this.encodeNamed(entry.getValue(), name);
                        } catch (ClassCastException e) {
                            String message = String.format("Only String keys are currently supported in maps, got %s of type %s instead.",
                                    key, key.getClass());
                            throw new EncodingException(message, e);
                        }
                    }
                    this.writer.endObject();
                } else {
                    // The lookup uses the exact runtime class. A subclass without its own
                    // registration falls through to valueEncoders, then the enum check, then the
                    // fallback.
                    h5.a_2 objectEncoder = (h5.c_2) this.objectEncoders.get(obj.getClass());
                    if (objectEncoder != null) {
                        // The object encoder writes named fields, so its output is wrapped in
                        // beginObject and endObject here; value encoders below get no wrapper and
                        // write at the current position.
                        this.writer.beginObject();
                        objectEncoder.a(obj, this);
                        this.writer.endObject();
                    } else {
                        h5.a_2 valueEncoder = (h5.e_2) this.valueEncoders.get(obj.getClass());
                        if (valueEncoder != null) {
                            valueEncoder.a(obj, this);
                        } else if (obj instanceof Enum) {
                            String name;
                            // ProtoEnum constants are written as their numeric value(), and other
                            // enums as name(); a constant RED becomes "RED".
                            if (obj instanceof ProtoEnum) {
                                int number = ((ProtoEnum)obj).value();
                                checkActive();
                                this.writer.value(number);
                            } else {
                                Enum enumValue = (Enum)obj;
                                name = enumValue.name();
                                checkActive();
                                this.writer.value(name);
                            }
                        } else {
                            // Any type matched by none of the checks above is handed to the
                            // fallback encoder inside a new JSON object.
                            this.writer.beginObject();
                            this.fallbackEncoder.a(obj, this);
                            this.writer.endObject();
                        }
                    }
                }
            }
        }
        return this;
    }

    /**
     * Sends an illegal-state report through CoroutineLog whenever active is false before a write.
     */
    public final void checkActive() {
        if(!this.active) {
            CoroutineLog.illegalState("Parent context used since this context was created. Cannot use this context anymore.");
        }
    }

    @Override
    public final h5.f_2 f(String value) throws IOException {
        checkActive();
        this.writer.value(value);
        return this;
    }

    @Override
    public final h5.f_2 g(boolean value) throws IOException {
        checkActive();
        this.writer.value(value);
        return this;
    }
}
