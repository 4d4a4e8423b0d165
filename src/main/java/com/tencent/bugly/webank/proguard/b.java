/*
 * Keeps the decoding failure as its cause, and the cause's text becomes the message.
 */
package com.tencent.bugly.webank.proguard;

/**
 * Thrown by c_2.b(String, T) when a stored value cannot be decoded into the asked type.
 */
public class b extends Exception {

    public b(Exception cause) {
        super(cause);
    }
}
