// The stand-in exchange server (the real backend can't be had): its market, seeded at start — a few
// coins quoted in USDT whose prices follow a fixed smooth curve over time, so prices, 24 h changes and
// K-lines are computed deterministically from the clock and never drawn from canned answers.
package io.orange.exchange.server;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class Market {

    /** One listed coin (quoted against USDT). */
    public static final class Coin {
        public final String symbol;          // "BTC"
        public final double basePrice;
        public final int pricePrecise;
        public final int amountPrecise;
        public final int leverage;
        final double phase;

        Coin(String symbol, double basePrice, int pricePrecise, int amountPrecise, int leverage, double phase) {
            this.symbol = symbol;
            this.basePrice = basePrice;
            this.pricePrecise = pricePrecise;
            this.amountPrecise = amountPrecise;
            this.leverage = leverage;
            this.phase = phase;
        }
    }

    /** One K-line candle; time is its start in epoch milliseconds. */
    public static final class Candle {
        public final long time;
        public final double open, close, high, low, volume;

        Candle(long time, double open, double close, double high, double low, double volume) {
            this.time = time;
            this.open = open;
            this.close = close;
            this.high = high;
            this.low = low;
            this.volume = volume;
        }
    }

    /** K-line periods the app subscribes to (channel suffix -> minutes). */
    public static final Map<String, Long> PERIODS = new LinkedHashMap<>();

    static {
        PERIODS.put("1min", 1L);
        PERIODS.put("5min", 5L);
        PERIODS.put("15min", 15L);
        PERIODS.put("30min", 30L);
        PERIODS.put("60min", 60L);
        PERIODS.put("1day", 1440L);
        PERIODS.put("1week", 10080L);
        PERIODS.put("1mon", 43200L);
    }

    public final double usdtCnyPrice = 7.10;
    private final Map<String, Coin> coins = new LinkedHashMap<>();

    Market() {
        add(new Coin("BTC", 43000, 2, 4, 100, 0.0));
        add(new Coin("ETH", 2300, 2, 4, 100, 1.1));
        add(new Coin("EOS", 0.80, 4, 2, 50, 2.3));
        add(new Coin("LTC", 72, 2, 3, 50, 3.7));
        add(new Coin("BCH", 240, 2, 3, 50, 4.2));
        add(new Coin("ETC", 20, 3, 2, 50, 5.9));
    }

    private void add(Coin c) {
        coins.put(c.symbol, c);
    }

    public synchronized List<Coin> coins() {
        return new ArrayList<>(coins.values());
    }

    /** The coin for "BTC", "btc", "btc_usdt" or "BTC/USDT", or null. */
    public synchronized Coin coin(String name) {
        if (name == null) return null;
        String s = name.toUpperCase().replace("_USDT", "").replace("/USDT", "");
        return coins.get(s);
    }

    /** The price of a coin at a moment: a sum of two slow waves around its base price. */
    public double priceAt(Coin c, long timeMillis) {
        double m = timeMillis / 60000.0;
        double f = 1 + 0.03 * Math.sin(m / 97.0 + c.phase) + 0.01 * Math.sin(m / 13.3 + 2 * c.phase) + 0.002 * Math.sin(m / 1.7 + c.phase);
        return round(c.basePrice * f, c.pricePrecise);
    }

    public double price(Coin c) {
        return priceAt(c, System.currentTimeMillis());
    }

    /** Change against 24 h ago as a fraction (0.0123 for +1.23 %), six decimals: the app shows it times 100. */
    public double change24h(Coin c) {
        long now = System.currentTimeMillis();
        double then = priceAt(c, now - 86400000L);
        return round((priceAt(c, now) - then) / then, 6);
    }

    public String format(Coin c, double price) {
        return BigDecimal.valueOf(price).setScale(c.pricePrecise, RoundingMode.HALF_UP).toPlainString();
    }

    /** The candle of the given period that contains the given moment. */
    public Candle candle(Coin c, long periodMinutes, long timeMillis) {
        long len = periodMinutes * 60000L;
        long start = timeMillis - Math.floorMod(timeMillis, len);
        long end = Math.min(start + len, Math.max(timeMillis, start));
        if (end <= start) end = start + 1;
        double open = priceAt(c, start), close = priceAt(c, end), high = Math.max(open, close), low = Math.min(open, close);
        int samples = 12;
        for (int i = 1; i < samples; i++) {
            double p = priceAt(c, start + (end - start) * i / samples);
            high = Math.max(high, p);
            low = Math.min(low, p);
        }
        double volume = round(periodMinutes * (50 + 40 * Math.abs(Math.sin(start / 600000.0 + c.phase))) * 1000 / c.basePrice, 4);
        return new Candle(start, open, close, high, low, volume);
    }

    /** The last {@code count} candles up to now, newest first (the first one is still open). */
    public List<Candle> candles(Coin c, long periodMinutes, int count) {
        long now = System.currentTimeMillis();
        return candlesBetween(c, periodMinutes, now - (count - 1) * periodMinutes * 60000L, now);
    }

    /** The candles starting from {@code fromMillis} up to the one holding {@code toMillis} (not after now), newest first. */
    public List<Candle> candlesBetween(Coin c, long periodMinutes, long fromMillis, long toMillis) {
        long len = periodMinutes * 60000L, now = System.currentTimeMillis();
        List<Candle> out = new ArrayList<>();
        for (long start = Math.min(toMillis, now) - Math.floorMod(Math.min(toMillis, now), len); start >= fromMillis - Math.floorMod(fromMillis, len) && out.size() < 1000; start -= len) {
            out.add(candle(c, periodMinutes, Math.min(start + len - 1, now)));
        }
        return out;
    }

    static double round(double v, int scale) {
        return BigDecimal.valueOf(v).setScale(scale, RoundingMode.HALF_UP).doubleValue();
    }
}
