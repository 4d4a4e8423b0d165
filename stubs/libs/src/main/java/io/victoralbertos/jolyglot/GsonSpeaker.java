// Stand-in for Jolyglot (com.github.VictorAlbertos.Jolyglot:gson, not served by any registry): only the members this app calls.
package io.victoralbertos.jolyglot;

import com.google.gson.Gson;

/**
 * Reads JSON with Gson.
 */
public class GsonSpeaker {

    private final Gson mGson = new Gson();

    public <T> T fromJson(String json, Class<T> type) {
        return mGson.fromJson(json, type);
    }
}
