/*
 * Keeps named values as a map from name to a one-entry map of class name to encoded bytes, and
 * turns the whole map into one byte array and back. j writes and i reads, and both are given b_3
 * before any data, so strings use the same encoding both ways. Each value is encoded on its own at
 * tag 0 before it enters the map.
 */
package com.tencent.bugly.webank.proguard;

import java.util.HashMap;

/**
 * A set of named values that encodes to and decodes from one byte array in the tagged format of
 * j and i. Each value is stored encoded, under its name and the name of its class, in a_3; b_3 is
 * the encoding of its strings.
 */
public class a {
    protected HashMap<String, HashMap<String, byte[]>> a_3 = new HashMap<>();
    protected String b_3 = "UTF-8";

    /** Stores obj under key, replacing what was there. */
    public <T> void a(String key, T obj) {
        if (key == null) {
            throw new IllegalArgumentException("put key can not be null");
        }
        if (obj == null) {
            throw new IllegalArgumentException("put value can not be null");
        }
        j os = new j();
        os.a(b_3);
        os.a((Object) obj, 0);
        HashMap<String, byte[]> typed = new HashMap<>(1);
        // getClass().getName() records the runtime class, e.g. java.lang.Integer for an int
        // argument.
        typed.put(obj.getClass().getName(), l.a(os.a()));
        a_3.put(key, typed);
    }

    /** Replaces the stored values with those encoded in buf, as a() writes them. */
    public void a(byte[] buf) {
        i is = new i();
        is.a(buf);
        is.a(b_3);
        HashMap<String, byte[]> typedTemplate = new HashMap<>(1);
        // The template's single entry only tells i to read string keys holding
        // string-to-byte-array maps; its contents are never stored.
        typedTemplate.put("", new byte[0]);
        HashMap<String, HashMap<String, byte[]>> template = new HashMap<>(1);
        template.put("", typedTemplate);
        // Tag 0 is required, so data without it throws and a_3 keeps its old contents.
        a_3 = is.a(template, 0, true);
    }

    /** All stored values as one byte array: the map of a_3 at tag 0. */
    public byte[] a() {
        j os = new j(0);
        os.a(b_3);
        os.a(a_3, 0);
        return l.a(os.a());
    }
}
