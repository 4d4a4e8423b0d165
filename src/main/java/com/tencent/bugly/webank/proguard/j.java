/*
 * Encodes values into a growable big-endian ByteBuffer, choosing the type byte from the value's
 * runtime class and recursing into map entries and list elements. The buffer is returned in write
 * mode, so whoever reads it must treat its position as the end. The string encoding set by
 * a(String) applies only to later writes.
 */
package com.tencent.bugly.webank.proguard;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.List;
import java.util.Map;

/**
 * Writer of the tagged binary format that i reads. Each field is one byte of type, one byte of tag
 * (0-255) and the value, big-endian:
 * integers (Byte, Short, Integer, Long) as 8 bytes; Boolean as 1 byte; Float as 4; Double as 8;
 * String and byte[] as a 4-byte length and the bytes (strings in the set encoding); a Map as a
 * 4-byte count and, per entry, the key at tag 0 and the value at tag 1; a List as a 4-byte count
 * and each element at tag 0. Null values and other types cannot be written.
 */
public class j {
    /**
     * Type codes written as the first head byte and matched by i's readValue and skip; changing
     * one makes data written earlier unreadable.
     */
    static final int TYPE_INTEGER = 0;
    static final int TYPE_BOOLEAN = 1;
    static final int TYPE_FLOAT = 2;
    static final int TYPE_DOUBLE = 3;
    static final int TYPE_STRING = 4;
    static final int TYPE_BYTES = 5;
    static final int TYPE_MAP = 6;
    static final int TYPE_LIST = 7;

    private ByteBuffer buffer;
    private String encoding = "UTF-8";

    public j() {
        this(128);
    }

    public j(int capacity) {
        // At least 16 bytes, so new j(0) starts with room for 16.
        buffer = ByteBuffer.allocate(Math.max(capacity, 16));
    }

    /** Sets the encoding of the strings written after. */
    public void a(String encoding) {
        this.encoding = encoding;
    }

    /** The buffer written so far; its position is the end of the data. */
    public ByteBuffer a() {
        // Not flipped, and any write that grew the buffer replaced it, so fetch it after the last
        // write.
        return buffer;
    }

    public void a(Object value, int tag) {
        if (value instanceof Map) {
            a((Map<?, ?>) value, tag);
        } else if (value instanceof Byte || value instanceof Short || value instanceof Integer
                || value instanceof Long) {
            head(TYPE_INTEGER, tag);
            ensure(8);
            // Every integer kind widens to 8 bytes, so a Byte of 5 takes 10 bytes with its head.
            buffer.putLong(((Number) value).longValue());
        } else if (value instanceof Boolean) {
            head(TYPE_BOOLEAN, tag);
            ensure(1);
            buffer.put((byte) ((Boolean) value ? 1 : 0));
        } else if (value instanceof Float) {
            head(TYPE_FLOAT, tag);
            ensure(4);
            buffer.putFloat((Float) value);
        } else if (value instanceof Double) {
            head(TYPE_DOUBLE, tag);
            ensure(8);
            buffer.putDouble((Double) value);
        } else if (value instanceof String) {
            head(TYPE_STRING, tag);
            // Charset.forName throws for an unknown encoding name, at the first string written.
            putBytes(((String) value).getBytes(Charset.forName(encoding)));
        } else if (value instanceof byte[]) {
            head(TYPE_BYTES, tag);
            putBytes((byte[]) value);
        } else if (value instanceof List) {
            List<?> list = (List<?>) value;
            head(TYPE_LIST, tag);
            ensure(4);
            buffer.putInt(list.size());
            for (Object element : list) {
                // Each element goes at tag 0, the layout i's readList expects; a null element
                // throws.
                a(element, 0);
            }
        } else if (value == null) {
            throw new IllegalArgumentException("a null value can not be written, tag " + tag);
        } else {
            throw new IllegalArgumentException("can not write " + value.getClass().getName() + ", tag " + tag);
        }
    }

    public void a(Map<?, ?> map, int tag) {
        head(TYPE_MAP, tag);
        ensure(4);
        buffer.putInt(map.size());
        for (Map.Entry<?, ?> entry : map.entrySet()) {
            // Entries follow the map's own iteration order, key at tag 0 and value at tag 1.
            a(entry.getKey(), 0);
            a(entry.getValue(), 1);
        }
    }

    private void head(int type, int tag) {
        // The tag is one unsigned byte in the data, so 256 throws rather than wrapping to 0.
        if (tag < 0 || tag > 255) {
            throw new IllegalArgumentException("tag out of range: " + tag);
        }
        ensure(2);
        buffer.put((byte) type);
        buffer.put((byte) tag);
    }

    private void putBytes(byte[] bytes) {
        ensure(4 + bytes.length);
        buffer.putInt(bytes.length);
        buffer.put(bytes);
    }

    private void ensure(int length) {
        if (buffer.remaining() >= length) {
            return;
        }
        // Grows to at least double the capacity, or to exactly enough for one larger write, e.g.
        // capacity 16 at position 10 writing 40 bytes gives 50.
        ByteBuffer larger = ByteBuffer.allocate(Math.max(buffer.capacity() * 2, buffer.position() + length));
        // flip sets the limit to the position and the position to 0, so put copies exactly the
        // bytes written so far.
        buffer.flip();
        larger.put(buffer);
        buffer = larger;
    }
}
