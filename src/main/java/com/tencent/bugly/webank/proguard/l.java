/*
 * Static byte-buffer helper; the private constructor keeps the class from being instantiated.
 */
package com.tencent.bugly.webank.proguard;

import java.nio.ByteBuffer;

/**
 * Byte helpers of the tagged binary format.
 */
public final class l {

    private l() {
    }

    /**
     * The bytes written so far into buffer (from 0 to its position), as a new array.
     */
    public static byte[] a(ByteBuffer buffer) {
        byte[] bytes = new byte[buffer.position()];
        // Needs an array-backed, writable buffer, because array() throws otherwise.
        System.arraycopy(buffer.array(), buffer.arrayOffset(), bytes, 0, bytes.length);
        return bytes;
    }
}
