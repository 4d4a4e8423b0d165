// The stand-in exchange server (the real backend can't be had): an in-memory exchange backend on
// 127.0.0.1 — HTTP (JDK HttpServer) for the app's Retrofit calls, WebSocket (Java-WebSocket) for the
// market feed — each on an ephemeral port. The start runner and the tests start it in the same JVM:
//   ExchangeServer server = ExchangeServer.start();  server.httpUrl(); server.wsUrl(); server.state(); server.stop();
package io.orange.exchange.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class ExchangeServer {

    static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    /** One HTTP request as the routes see it. */
    static final class Req {
        String method;
        String path;                 // normalized: no leading "/", no "mobile/" prefix, no trailing "/"
        final Map<String, String> query = new LinkedHashMap<>();
        /** JSON body fields, or the text parts of a multipart / form body. */
        JsonObject body = new JsonObject();
        /** Each file part of a multipart body, in order: "file:<filename>:<size>". */
        final List<String> files = new ArrayList<>();
        String token;                // from "Authorization: bearer <token>"
        Account account;             // the account of the token, if valid

        String q(String name) {
            String v = query.get(name);
            return v == null ? "" : v;
        }

        String b(String name) {
            JsonElement e = body.get(name);
            return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
        }

        /** A parameter from the body or, failing that, the query. */
        String p(String name) {
            String v = b(name);
            return v.isEmpty() ? q(name) : v;
        }
    }

    /** What to send back. */
    static final class Reply {
        final int status;
        final String contentType;
        final byte[] bytes;

        Reply(int status, String contentType, byte[] bytes) {
            this.status = status;
            this.contentType = contentType;
            this.bytes = bytes;
        }

        static Reply json(Object o) {
            return new Reply(200, "application/json; charset=utf-8", GSON.toJson(o).getBytes(StandardCharsets.UTF_8));
        }

        /** The envelope every API answer uses: code "0" success, message, data. */
        static Reply envelope(String code, String message, Object data) {
            JsonObject o = new JsonObject();
            o.addProperty("code", code);
            o.addProperty("message", message);
            o.add("data", data == null ? JsonNull.INSTANCE : GSON.toJsonTree(data));
            return json(o);
        }

        static Reply ok(Object data) {
            return envelope("0", "success", data);
        }

        static Reply okMessage(String message) {
            return envelope("0", message, null);
        }

        static Reply fail(int code, String message) {
            return envelope(String.valueOf(code), message, null);
        }
    }

    interface Handler {
        Reply handle(Req r) throws Exception;
    }

    private final ServerState state = new ServerState();
    private final HttpServer http;
    private final MarketFeed feed;
    private final Routes routes;
    private final ExecutorService executor = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "exchange-server-http");
        t.setDaemon(true);
        return t;
    });

    private ExchangeServer() throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.setExecutor(executor);
        http.createContext("/", this::serve);
        feed = new MarketFeed(state);
        routes = new Routes(this, state);
    }

    /** Starts a fresh server (empty accounts, seeded market) on 127.0.0.1 with ephemeral ports. */
    public static ExchangeServer start() {
        try {
            ExchangeServer s = new ExchangeServer();
            s.http.start();
            s.feed.startAndWait();
            s.state.seed(s.httpUrl());
            return s;
        } catch (Exception e) {
            throw new IllegalStateException("stand-in exchange server failed to start", e);
        }
    }

    /** "http://127.0.0.1:PORT/" — the scheme/host/port the app's base URL is rewritten to (its /mobile/ path stays). */
    public String httpUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    /** "ws://127.0.0.1:PORT/api" — the market feed (the app's socket service line). */
    public String wsUrl() {
        return "ws://127.0.0.1:" + feed.getPort() + "/api";
    }

    public int httpPort() {
        return http.getAddress().getPort();
    }

    public int wsPort() {
        return feed.getPort();
    }

    /** Everything the server keeps (accounts, codes sent, devices, market...), for tests to read and arrange. */
    public ServerState state() {
        return state;
    }

    public void stop() {
        http.stop(0);
        try {
            feed.stop(1000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        feed.shutdownTicker();
        executor.shutdownNow();
    }

    // ---- HTTP plumbing ----

    private void serve(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            Req r = read(ex);
            reply = routes.dispatch(r);
        } catch (Exception e) {
            reply = Reply.fail(500, "stand-in server error: " + e);
        }
        ex.getResponseHeaders().set("Content-Type", reply.contentType);
        ex.sendResponseHeaders(reply.status, reply.bytes.length == 0 ? -1 : reply.bytes.length);
        if (reply.bytes.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(reply.bytes);
            }
        }
        ex.close();
    }

    private static Req read(HttpExchange ex) throws IOException {
        Req r = new Req();
        r.method = ex.getRequestMethod().toUpperCase();
        String path = ex.getRequestURI().getPath();
        while (path.startsWith("/")) path = path.substring(1);
        if (path.startsWith("mobile/")) path = path.substring("mobile/".length());
        while (path.endsWith("/")) path = path.substring(0, path.length() - 1);
        r.path = path;
        parseForm(ex.getRequestURI().getRawQuery(), r.query);
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        if (auth != null) {
            String a = auth.trim();
            r.token = a.toLowerCase().startsWith("bearer ") ? a.substring(7).trim() : a;
        }
        byte[] body = readAll(ex.getRequestBody());
        String ct = ex.getRequestHeaders().getFirst("Content-Type");
        if (body.length > 0) {
            if (ct != null && ct.toLowerCase().startsWith("multipart/")) {
                parseMultipart(body, ct, r);
            } else if (ct != null && ct.toLowerCase().startsWith("application/x-www-form-urlencoded")) {
                Map<String, String> m = new LinkedHashMap<>();
                parseForm(new String(body, StandardCharsets.UTF_8), m);
                m.forEach(r.body::addProperty);
            } else {
                String text = new String(body, StandardCharsets.UTF_8).trim();
                try {
                    JsonElement e = JsonParser.parseString(text);
                    if (e.isJsonObject()) r.body = e.getAsJsonObject();
                } catch (RuntimeException ignored) {
                    // not JSON: no body fields
                }
            }
        }
        return r;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void parseForm(String raw, Map<String, String> into) {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i);
            String v = i < 0 ? "" : pair.substring(i + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    /** Keeps the text parts of a multipart body as fields; file parts are recorded as "<name>" = "file:<filename>:<size>"
     *  and, each of them, in the request's files. */
    private static void parseMultipart(byte[] body, String contentType, Req r) {
        JsonObject into = r.body;
        int bi = contentType.indexOf("boundary=");
        if (bi < 0) return;
        String boundary = contentType.substring(bi + 9).replace("\"", "").split(";")[0].trim();
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split("--" + java.util.regex.Pattern.quote(boundary))) {
            int sep = part.indexOf("\r\n\r\n");
            if (sep < 0) continue;
            String head = part.substring(0, sep);
            String value = part.substring(sep + 4);
            if (value.endsWith("\r\n")) value = value.substring(0, value.length() - 2);
            String name = attr(head, "name");
            if (name == null) continue;
            String filename = attr(head, "filename");
            if (filename != null) {
                String file = "file:" + filename + ":" + value.length();
                into.addProperty(name, file);
                r.files.add(file);
            } else {
                into.addProperty(name, new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
    }

    private static String attr(String head, String key) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }
}
