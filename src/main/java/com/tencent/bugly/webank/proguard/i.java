/*
 * Decodes j's output from a ByteBuffer that every read advances, so fields must be read in rising
 * tag order: seek passes over smaller tags and stops before a larger one, leaving it for a later
 * call. Nested maps and lists recurse through the public a(Object, int, boolean), with map keys at
 * tag 0 and values at tag 1. The encoding set by a(String) applies to every string read after it.
 */
package com.tencent.bugly.webank.proguard;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Reader of the tagged binary format that j writes. A value is read by tag into the kind of a
 * template object: a Byte, Short, Integer, Long, Boolean, Float, Double, String or byte[] gives a
 * value of its class; a Map gives a HashMap whose keys and values are read like the template's
 * first entry; a List gives an ArrayList whose elements are read like its first element. Fields
 * with a lower tag are skipped on the way. Data of another kind than the template's, or cut short,
 * throws an unchecked exception.
 */
public class i {
    /**
     * Starts empty, so reading before a(byte[]) finds no field: optional reads give null and
     * required ones throw.
     */
    private ByteBuffer buffer = ByteBuffer.wrap(new byte[0]);
    private String encoding = "UTF-8";

    public i() {
    }

    /** Reads from data, from its start. */
    public void a(byte[] data) {
        // wrap shares data without copying it, so later changes to the array show up in reads.
        buffer = ByteBuffer.wrap(data);
    }

    /** Sets the encoding of the strings read after. */
    public void a(String encoding) {
        this.encoding = encoding;
    }

    /**
     * Reads the field at tag into the kind of template. Returns null when there is no such field
     * and it is not required.
     */
    public Object a(Object template, int tag, boolean required) {
        // On -1 the buffer has not moved past the stopping field, so a later read of a higher tag
        // starts from the same place.
        int type = seek(tag, required);
        if (type < 0) {
            return null;
        }
        return readValue(type, template);
    }

    @SuppressWarnings("unchecked")
    public <K, V> HashMap<K, V> a(Map<K, V> template, int tag, boolean required) {
        // A Map template always reaches readMap, so the cast holds; an absent optional field gives
        // null.
        return (HashMap<K, V>) a((Object) template, tag, required);
    }

    /**
     * Moves to the field at tag, skipping fields with lower tags, and returns its type; -1 when it
     * is absent and not required.
     */
    private int seek(int tag, boolean required) {
        // A field head takes two bytes, so a single stray trailing byte ends the search as if no
        // fields were left.
        while (buffer.remaining() >= 2) {
            int type = buffer.get(buffer.position()) & 0xff;
            int fieldTag = buffer.get(buffer.position() + 1) & 0xff;
            // Example: seeking tag 2 over fields tagged 0, 1 and 3 skips 0 and 1, then stops at 3
            // without consuming its head.
            if (fieldTag > tag) {
                break;
            }
            buffer.position(buffer.position() + 2);
            if (fieldTag == tag) {
                return type;
            }
            skip(type);
        }
        if (required) {
            throw new IllegalStateException("required field missing, tag " + tag);
        }
        return -1;
    }

    private Object readValue(int type, Object template) {
        if (template instanceof Byte || template instanceof Short || template instanceof Integer
                || template instanceof Long) {
            expect(type, j.TYPE_INTEGER);
            // Every integer kind is stored as an 8-byte long and narrowed by a cast, so a stored
            // 300 read with a Byte template gives 44.
            long value = buffer.getLong();
            if (template instanceof Byte) {
                return (byte) value;
            } else if (template instanceof Short) {
                return (short) value;
            } else if (template instanceof Integer) {
                return (int) value;
            }
            return value;
        } else if (template instanceof Boolean) {
            expect(type, j.TYPE_BOOLEAN);
            // Any nonzero byte reads as true.
            return buffer.get() != 0;
        } else if (template instanceof Float) {
            expect(type, j.TYPE_FLOAT);
            return buffer.getFloat();
        } else if (template instanceof Double) {
            expect(type, j.TYPE_DOUBLE);
            return buffer.getDouble();
        } else if (template instanceof String) {
            expect(type, j.TYPE_STRING);
            // Charset.forName throws for an unknown encoding name, at the first string read and
            // not when the name is set.
            return new String(getBytes(), Charset.forName(encoding));
        } else if (template instanceof byte[]) {
            expect(type, j.TYPE_BYTES);
            return getBytes();
        } else if (template instanceof Map) {
            expect(type, j.TYPE_MAP);
            return readMap((Map<?, ?>) template);
        } else if (template instanceof List) {
            expect(type, j.TYPE_LIST);
            return readList((List<?>) template);
        }
        throw new IllegalArgumentException("can not read into "
                + (template == null ? "null" : template.getClass().getName()));
    }

    private HashMap<Object, Object> readMap(Map<?, ?> template) {
        // The first entry is the only source of the key and value kinds, so an empty template
        // cannot describe them.
        if (template.isEmpty()) {
            throw new IllegalArgumentException("a map template needs one entry");
        }
        Map.Entry<?, ?> entry = template.entrySet().iterator().next();
        // The count is read as is; a negative count reads no entries and gives an empty map.
        int count = buffer.getInt();
        HashMap<Object, Object> map = new HashMap<>();
        for (int n = 0; n < count; n++) {
            // Key at tag 0 and value at tag 1, as j writes each entry; a later equal key replaces
            // the earlier value.
            Object key = a(entry.getKey(), 0, true);
            Object value = a(entry.getValue(), 1, true);
            map.put(key, value);
        }
        return map;
    }

    private ArrayList<Object> readList(List<?> template) {
        if (template.isEmpty()) {
            throw new IllegalArgumentException("a list template needs one element");
        }
        Object elementTemplate = template.get(0);
        // A negative count makes the ArrayList constructor throw IllegalArgumentException.
        int count = buffer.getInt();
        ArrayList<Object> list = new ArrayList<>(count);
        for (int n = 0; n < count; n++) {
            // Each element sits at tag 0, so seek finds the next one right away.
            list.add(a(elementTemplate, 0, true));
        }
        return list;
    }

    private byte[] getBytes() {
        int length = buffer.getInt();
        // Checked against the remaining bytes before allocating, so a corrupt length throws
        // instead of allocating a huge array.
        if (length < 0 || length > buffer.remaining()) {
            throw new IllegalStateException("bad length " + length);
        }
        byte[] bytes = new byte[length];
        buffer.get(bytes);
        return bytes;
    }

    /**
     * Kinds are never converted: a Float field read with a Double template throws.
     */
    private static void expect(int type, int expected) {
        if (type != expected) {
            throw new IllegalStateException("type mismatch: expected " + expected + ", found " + type);
        }
    }

    /** Skips the value of a field whose head was read. */
    private void skip(int type) {
        // Sizes follow j's layout: 8 bytes for integers and doubles, 1 for booleans, 4 for floats,
        // and a length-prefixed body for strings and byte arrays.
        switch (type) {
            case j.TYPE_INTEGER:
            case j.TYPE_DOUBLE:
                buffer.position(buffer.position() + 8);
                break;
            case j.TYPE_BOOLEAN:
                buffer.position(buffer.position() + 1);
                break;
            case j.TYPE_FLOAT:
                buffer.position(buffer.position() + 4);
                break;
            case j.TYPE_STRING:
            case j.TYPE_BYTES:
                getBytes();
                break;
            case j.TYPE_MAP:
                // Each map entry is two fields, key and value, so a count of 3 means 6 field heads
                // to pass.
                skipFields(buffer.getInt() * 2);
                break;
            case j.TYPE_LIST:
                skipFields(buffer.getInt());
                break;
            default:
                // An unknown type stops the read, since the length of its value cannot be known.
                throw new IllegalStateException("unknown type " + type);
        }
    }

    private void skipFields(int count) {
        for (int n = 0; n < count; n++) {
            // The tag byte is discarded; only the type decides how far to skip.
            buffer.get();
            int type = buffer.get() & 0xff;
            skip(type);
        }
    }
}
