/*
 * Holds values as byte arrays under string keys and decodes a value on request, caching each
 * decoded object in e so later reads of that key skip decoding. It works in one of two modes: once
 * d is non-null, set by b() or by the fallback in a(byte[]), puts, serialization and reads use d.
 * While d is null, puts and serialization go to the superclass and reads unpack the inherited
 * nested map a_3.
 */
package com.tencent.bugly.webank.proguard;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class c_2 extends a {
    protected HashMap<String, byte[]> d = null;
    private HashMap<String, Object> e = new HashMap<>();
    private i f = new i();

    /**
     * In d mode, null keys, null values and Set values are rejected with IllegalArgumentException;
     * other values are written through j and stored as the bytes l.a returns.
     */
    @Override
    public <T> void a(String key, T obj) {
        if (this.d != null) {
            if (key == null) {
                throw new IllegalArgumentException("put key can not is null");
            } else if (obj == null) {
                throw new IllegalArgumentException("put value can not is null");
            } else if (!(obj instanceof Set)) {
                j os = new j();
                os.a(this.b_3);
                os.a((Object) obj, 0);
                this.d.put(key, l.a(os.a()));
            } else {
                throw new IllegalArgumentException("can not support Set");
            }
        } else {
            super.a(key, obj);
        }
    }

    @Override
    public void a(byte[] buf) {
        try {
            super.a(buf);
        } catch (Exception e) {
            // If the superclass cannot parse buf, it is read again through f as a map of byte
            // arrays, with a one-entry map passed as the template argument, which switches this
            // object into d mode.
            this.f.a(buf);
            this.f.a(this.b_3);
            HashMap<String, byte[]> tmp = new HashMap<>(1);
            tmp.put("", new byte[0]);
            this.d = (HashMap) this.f.a((Map) tmp, 0, false);
        }
    }

    @Override
    public byte[] a() {
        if (this.d == null) {
            return super.a();
        }
        j os = new j(0);
        os.a(this.b_3);
        os.a((Map) this.d, 0);
        return l.a(os.a());
    }

    public final <T> T b(String key, T tClass) throws b {
        if (this.d != null) {
            if (!this.d.containsKey(key)) {
                return null;
            }
            if (!this.e.containsKey(key)) {
                try {
                    byte[] data = this.d.get(key);
                    this.f.a(data);
                    this.f.a(this.b_3);
                    T o = (T) this.f.a((Object) tClass, 0, true);
                    // Null results are not cached here, unlike in the a_3 branch, where a null
                    // result is cached and returned for later reads too.
                    if (o != null) {
                        this.e.put(key, o);
                    }
                    return o;
                } catch (Exception e) {
                    throw new b(e);
                }
            }
        } else if (!this.a_3.containsKey(key)) {
            return null;
        } else {
            if (!this.e.containsKey(key)) {
                HashMap<String, byte[]> dataMap = this.a_3.get(key);
                byte[] data2 = new byte[0];
                // only the first entry's value is decoded
                Iterator<Map.Entry<String, byte[]>> it = dataMap.entrySet().iterator();
                if (it.hasNext()) {
                    Map.Entry<String, byte[]> em = it.next();
                    em.getKey();
                    data2 = em.getValue();
                }
                try {
                    this.f.a(data2);
                    this.f.a(this.b_3);
                    T o2 = (T) this.f.a((Object) tClass, 0, true);
                    this.e.put(key, o2);
                    return o2;
                } catch (Exception e2) {
                    throw new b(e2);
                }
            }
        }
        return (T) this.e.get(key);
    }

    public void b() {
        this.d = new HashMap<>();
    }
}
