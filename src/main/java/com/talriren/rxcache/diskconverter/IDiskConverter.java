/*
 * Defines the two-way conversion RxCache uses both for file contents and for the byte sizes of
 * memory entries.
 */
package com.talriren.rxcache.diskconverter;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;

/**
 * Turns a cached value into the bytes of its cache file and back.
 */
public interface IDiskConverter {

    <T> T read(InputStream source, Type type) throws IOException;

    void write(OutputStream sink, Object data) throws IOException;
}
