/*
 * Serializes cache values to JSON with one shared Gson instance and parses them back into the
 * requested Type.
 */
package com.talriren.rxcache.diskconverter;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;

/**
 * Keeps cached values as UTF-8 JSON written and read by Gson.
 */
public class GsonDiskConverter implements IDiskConverter {
    private final Gson gson = new Gson();

    @Override
    public <T> T read(InputStream source, Type type) throws IOException {
        Reader reader = new InputStreamReader(source, StandardCharsets.UTF_8);
        // The reader is never closed; the caller owns the source stream and closes it, as
        // RxCache's try block does.
        return gson.fromJson(reader, type);
    }

    @Override
    public void write(OutputStream sink, Object data) throws IOException {
        Writer writer = new OutputStreamWriter(sink, StandardCharsets.UTF_8);
        gson.toJson(data, writer);
        // OutputStreamWriter buffers encoded characters, so without the flush sink could miss the
        // end of the JSON; the writer is not closed, so sink stays open.
        writer.flush();
    }
}
