// The stand-in exchange server (the real backend can't be had): the paths of the settings and upgrade
// screens — the list of service lines the service-line screen measures and switches between, and the
// update package that the version check offers (static/app/).
package io.orange.exchange.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import io.orange.exchange.server.ExchangeServer.Handler;
import io.orange.exchange.server.ExchangeServer.Reply;
import io.orange.exchange.server.ExchangeServer.Req;
import java.nio.charset.StandardCharsets;
import java.util.Map;

final class SettingsRoutes {
    private final ExchangeServer server;
    private final ServerState state;

    SettingsRoutes(ExchangeServer server, ServerState state, Map<String, Handler> exact) {
        this.server = server;
        this.state = state;
        exact.put("static/autolines", this::serviceLines);
        exact.put("static/app", this::file);
    }

    /**
     * The service lines (raw list, no envelope): this server's own HTTP side "127.0.0.1:PORT" first, then the
     * further hosts of state.serviceLines. (The app derives "https://host/" and "wss://host/api" from an
     * entry; this server speaks plain http and keeps its feed on another port, so the runner stores
     * httpUrl()/wsUrl() itself.)
     */
    private Reply serviceLines(Req r) {
        JsonArray a = new JsonArray();
        a.add(line("127.0.0.1:" + server.httpPort()));
        synchronized (state.serviceLines) {
            for (String host : state.serviceLines) a.add(line(host));
        }
        // plain text, as a static file would come: the app's global handler reads only JSON bodies as envelopes
        return new Reply(200, "text/plain; charset=utf-8", a.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static JsonObject line(String host) {
        JsonObject o = new JsonObject();
        o.addProperty("serviceHost", host);
        o.addProperty("serviceHostVersionCode", 1);
        return o;
    }

    /** static/app/exchange-NAME.apk: the update package of the latest version (the url appVersion gives). */
    private Reply file(Req r) {
        String name = r.path.substring(r.path.lastIndexOf('/') + 1);
        if (!name.equals("exchange-" + state.latestVersionName + ".apk")) {
            return new Reply(404, "text/plain", ("no such file: " + name).getBytes(StandardCharsets.UTF_8));
        }
        // the package of the offered version: its name and note, padded to a download of some size
        byte[] head = ("Orange Exchange " + state.latestVersionName + " (" + state.latestVersionCode + ")\n"
                + state.latestVersionNote + "\n").getBytes(StandardCharsets.UTF_8);
        byte[] bytes = new byte[256 * 1024];
        System.arraycopy(head, 0, bytes, 0, Math.min(head.length, bytes.length));
        return new Reply(200, "application/vnd.android.package-archive", bytes);
    }
}
