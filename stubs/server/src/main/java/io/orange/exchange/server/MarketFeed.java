// The stand-in exchange server (the real backend can't be had): the market feed over WebSocket. The app
// sends {"event":"addChannel"|"removeChannel","channel":...} and {"ping":...}; for its subscribed
// channels the feed pushes, from the server's market state, tickers
// ({"channel":"market.btc_usdt.cfd_detail","ticker":{symbol "BTC_USDT",price,priceString,change (a fraction),usdtCnyPrice}})
// and K-lines (on subscribe {"channel":"market.btc_usdt.cfd_kline.1min","data":[300 candles, newest first]},
// then {"channel":...,"ticker":{time,open,close,hight,low,volume}} for the open candle; times in epoch ms).
// An addChannel with "from" and "to" (ms) asks for older candles: the reply lists those, newest first.
// The copy-trading channel market.usdt.cfd_fixed_position, subscribed with the user's "token", sends
// {"channel":...,"data":[the user's open copies, as FollowRoutes lists them over HTTP]} at once and with each
// push; nothing while the token names no session.
package io.orange.exchange.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

final class MarketFeed extends WebSocketServer {
    /** Full K-line lists hold 300 candles: the app takes a 300- or 301-long list as a refresh. */
    static final int KLINE_COUNT = 300;
    /** Interval of the ticker pushes. */
    static final long PUSH_MILLIS = 1000;
    static final String COPIES = "market.usdt.cfd_fixed_position";

    private final ServerState state;
    private final Map<WebSocket, Set<String>> subscriptions = new ConcurrentHashMap<>();
    /** The token each connection subscribed to its copies with. */
    private final Map<WebSocket, String> tokens = new ConcurrentHashMap<>();
    private final CountDownLatch started = new CountDownLatch(1);
    private final ScheduledExecutorService ticker = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "exchange-server-feed");
        t.setDaemon(true);
        return t;
    });

    MarketFeed(ServerState state) {
        super(new InetSocketAddress("127.0.0.1", 0));
        this.state = state;
        setReuseAddr(true);
    }

    void startAndWait() throws InterruptedException {
        start();
        if (!started.await(10, TimeUnit.SECONDS)) throw new IllegalStateException("market feed did not start");
        ticker.scheduleAtFixedRate(this::pushAll, PUSH_MILLIS, PUSH_MILLIS, TimeUnit.MILLISECONDS);
    }

    void shutdownTicker() {
        ticker.shutdownNow();
    }

    @Override
    public void onStart() {
        started.countDown();
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
        subscriptions.put(conn, ConcurrentHashMap.newKeySet());
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
        subscriptions.remove(conn);
        tokens.remove(conn);
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
        if (conn != null) {
            subscriptions.remove(conn);
            tokens.remove(conn);
        }
    }

    @Override
    public void onMessage(WebSocket conn, String message) {
        JsonObject req;
        try {
            JsonElement e = JsonParser.parseString(message);
            if (!e.isJsonObject()) return;
            req = e.getAsJsonObject();
        } catch (RuntimeException e) {
            return;
        }
        if (req.has("ping")) {
            JsonObject pong = new JsonObject();
            pong.add("pong", req.get("ping"));
            conn.send(pong.toString());
            return;
        }
        String event = str(req, "event");
        String channel = str(req, "channel");
        if (channel.isEmpty()) return;
        Set<String> subs = subscriptions.computeIfAbsent(conn, k -> ConcurrentHashMap.newKeySet());
        if ("removeChannel".equals(event)) {
            subs.remove(channel);
        } else if ("addChannel".equals(event) && req.has("from")) {
            sendHistory(conn, channel, str(req, "from"), str(req, "to"));
        } else if ("addChannel".equals(event)) {
            if (COPIES.equals(channel)) tokens.put(conn, str(req, "token"));
            sendSnapshot(conn, channel); // before the pushes start, so the app has the list they update
            subs.add(channel);
        }
    }

    /** The channels a connection is subscribed to (for tests). */
    Set<String> channels(WebSocket conn) {
        return subscriptions.get(conn);
    }

    private void sendSnapshot(WebSocket conn, String channel) {
        if (COPIES.equals(channel)) {
            sendCopies(conn);
            return;
        }
        Market.Coin coin = coinOf(channel);
        if (coin == null) return;
        if (channel.endsWith(".cfd_detail")) {
            conn.send(tickerMessage(channel, coin));
        } else if (channel.contains(".cfd_kline.")) {
            Long minutes = Market.PERIODS.get(channel.substring(channel.lastIndexOf('.') + 1));
            if (minutes == null) return;
            JsonObject o = new JsonObject();
            o.addProperty("channel", channel);
            JsonArray data = new JsonArray();
            for (Market.Candle c : state.market.candles(coin, minutes, KLINE_COUNT)) data.add(candle(c));
            o.add("data", data);
            conn.send(o.toString());
        }
    }

    private void sendHistory(WebSocket conn, String channel, String from, String to) {
        Market.Coin coin = coinOf(channel);
        Long minutes = Market.PERIODS.get(channel.substring(channel.lastIndexOf('.') + 1));
        if (coin == null || minutes == null || !channel.contains(".cfd_kline.")) return;
        JsonObject o = new JsonObject();
        o.addProperty("channel", channel);
        JsonArray data = new JsonArray();
        try {
            for (Market.Candle c : state.market.candlesBetween(coin, minutes, Long.parseLong(from), Long.parseLong(to))) data.add(candle(c));
        } catch (NumberFormatException e) {
            return;
        }
        o.add("data", data);
        conn.send(o.toString());
    }

    private void pushAll() {
        for (Map.Entry<WebSocket, Set<String>> e : subscriptions.entrySet()) {
            WebSocket conn = e.getKey();
            if (!conn.isOpen()) continue;
            for (String channel : e.getValue()) {
                try {
                    if (COPIES.equals(channel)) {
                        sendCopies(conn);
                        continue;
                    }
                    Market.Coin coin = coinOf(channel);
                    if (coin == null) continue;
                    if (channel.endsWith(".cfd_detail")) {
                        conn.send(tickerMessage(channel, coin));
                    } else if (channel.contains(".cfd_kline.")) {
                        Long minutes = Market.PERIODS.get(channel.substring(channel.lastIndexOf('.') + 1));
                        if (minutes == null) continue;
                        JsonObject o = new JsonObject();
                        o.addProperty("channel", channel);
                        o.add("ticker", candle(state.market.candle(coin, minutes, System.currentTimeMillis())));
                        conn.send(o.toString());
                    }
                } catch (RuntimeException ignored) {
                    // connection closed between the check and the send
                }
            }
        }
    }

    /** The open copies of the user whose token the connection subscribed with, in the fields the app reads. */
    private void sendCopies(WebSocket conn) {
        Account a = state.accountForToken(tokens.get(conn));
        if (a == null) return;
        JsonArray data = new JsonArray();
        for (FollowState.Copy c : state.follow.copiesOf(a, false)) {
            FollowState.Position p = c.position;
            data.add(FollowRoutes.obj("cfdCurrency", p.coin.symbol, "amount", Market.round(c.number(), 6), "depositAmount", String.valueOf(c.margin()),
                    "positionPrice", String.valueOf(c.entry), "profitAndLoss", String.valueOf(Market.round(c.pnl, 6)), "cfdApplyType", p.rise ? "RISE" : "FALL",
                    "leveraged", p.leverage, "createTime", String.valueOf(c.from), "fee", "0", "interest", "0", "orderNo", c.orderNo(),
                    "teacherName", c.follow.trader.account.nickName, "currentPrice", String.valueOf(state.market.price(p.coin)), "prePrice", String.valueOf(c.entry)));
        }
        JsonObject o = new JsonObject();
        o.addProperty("channel", COPIES);
        o.add("data", data);
        conn.send(o.toString());
    }

    private String tickerMessage(String channel, Market.Coin coin) {
        double price = state.market.price(coin);
        JsonObject t = new JsonObject();
        t.addProperty("symbol", coin.symbol + "_USDT"); // the K-line screen drops "_USDT" from a tapped row's symbol
        t.addProperty("price", price);
        t.addProperty("priceString", state.market.format(coin, price));
        t.addProperty("change", state.market.change24h(coin));
        t.addProperty("usdtCnyPrice", state.market.usdtCnyPrice);
        JsonObject o = new JsonObject();
        o.addProperty("channel", channel);
        o.add("ticker", t);
        return o.toString();
    }

    private static JsonObject candle(Market.Candle c) {
        JsonObject o = new JsonObject();
        o.addProperty("time", c.time);
        o.addProperty("open", c.open);
        o.addProperty("close", c.close);
        o.addProperty("hight", c.high);
        o.addProperty("low", c.low);
        o.addProperty("volume", c.volume);
        return o;
    }

    /** "market.btc_usdt.cfd_detail" -> BTC. */
    private Market.Coin coinOf(String channel) {
        String[] parts = channel.split("\\.");
        return parts.length >= 2 ? state.market.coin(parts[1]) : null;
    }

    private static String str(JsonObject o, String k) {
        JsonElement e = o.get(k);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }
}
