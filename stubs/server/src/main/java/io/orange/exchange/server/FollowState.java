// The stand-in exchange server (the real backend can't be had): copy trading as the server keeps it —
// seeded traders (accounts with contract positions opened and closed at moments of its market), follow
// relations with their amounts, teacher applications and the follow account's log. A follower's copies
// are computed, never stored: each trader position held during a follow is copied with the follow amount
// as margin, entered when both were open and left when either ended or the user closed the copy alone;
// closing a copy settles it, stopping a follow settles the rest.
package io.orange.exchange.server;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class FollowState {
    public static final int MIN_AMOUNT = 10;

    /** A trader: a seeded account, the most one may follow him with, his rebate and invite rates. */
    public static final class Trader {
        public final Account account;
        public final int maxAmount;
        public final double rebateRate;
        public final String inviteRate;
        public final List<Position> positions = new ArrayList<>();

        Trader(Account account, int maxAmount, double rebateRate, String inviteRate) {
            this.account = account;
            this.maxAmount = maxAmount;
            this.rebateRate = rebateRate;
            this.inviteRate = inviteRate;
        }
    }

    /** A trader's contract position (closeTime 0 while open). */
    public static final class Position {
        public final String orderNo;
        public final Market.Coin coin;
        public final boolean rise;
        public final int leverage;
        public final double margin;
        public final long openTime, closeTime;

        Position(String orderNo, Market.Coin coin, boolean rise, int leverage, double margin, long openTime, long closeTime) {
            this.orderNo = orderNo;
            this.coin = coin;
            this.rise = rise;
            this.leverage = leverage;
            this.margin = margin;
            this.openTime = openTime;
            this.closeTime = closeTime;
        }
    }

    /** One follow of a trader by a user, from since until stopped (0 while following). */
    public static final class Follow {
        public final int id;
        public final Account follower;
        public final Trader trader;
        public BigDecimal amount;
        public final long since;
        public long until;
        /** The trader positions whose copy the user closed alone, with the moment he closed it. */
        final Map<String, Long> closed = new ConcurrentHashMap<>();

        Follow(int id, Account follower, Trader trader, BigDecimal amount, long since) {
            this.id = id;
            this.follower = follower;
            this.trader = trader;
            this.amount = amount;
            this.since = since;
        }
    }

    /** A follower's copy of a trader position within a follow. */
    public static final class Copy {
        public final Follow follow;
        public final Position position;
        public final long from, to;
        public final boolean open;
        public final double entry, exit, pnl;

        Copy(Follow follow, Position position, long from, long to, boolean open, double entry, double exit, double pnl) {
            this.follow = follow;
            this.position = position;
            this.from = from;
            this.to = to;
            this.open = open;
            this.entry = entry;
            this.exit = exit;
            this.pnl = pnl;
        }

        /** The copy's margin: the follow amount. */
        public double margin() {
            return follow.amount.doubleValue();
        }

        /** The copy's size in coins: margin times leverage at the entry price. */
        public double number() {
            return margin() * position.leverage / entry;
        }

        public String orderNo() {
            return position.orderNo + "-" + follow.id;
        }
    }

    /** A movement of a follow account that is not a transfer (transfers are in Account.transfers). */
    public static final class Log {
        public final Account account;
        public final String logType;
        public final BigDecimal amount;
        public final long time;

        Log(Account account, String logType, BigDecimal amount, long time) {
            this.account = account;
            this.logType = logType;
            this.amount = amount;
            this.time = time;
        }
    }

    final Market market;
    public final List<Trader> traders = new ArrayList<>();
    public final List<Follow> follows = Collections.synchronizedList(new ArrayList<>());
    public final List<Log> logs = Collections.synchronizedList(new ArrayList<>());
    /** userIds that applied to become traders. */
    public final Set<String> applications = Collections.synchronizedSet(new LinkedHashSet<>());

    /** trader, coin, RISE/FALL, leverage, margin, opened minutes ago, closed minutes ago (-1 still open). */
    private static final String[][] SEED = {
            {"0", "BTC", "RISE", "10", "500", "180", "-1"}, {"0", "ETH", "FALL", "20", "300", "90", "-1"},
            {"0", "BTC", "RISE", "10", "400", "4320", "2880"}, {"0", "LTC", "FALL", "5", "200", "2880", "1800"},
            {"0", "EOS", "RISE", "10", "300", "1200", "600"},
            {"1", "ETC", "RISE", "5", "1000", "360", "-1"}, {"1", "BCH", "FALL", "10", "600", "5760", "4320"},
            {"1", "BTC", "FALL", "20", "800", "1440", "720"},
            {"2", "LTC", "RISE", "10", "200", "45", "-1"}, {"2", "ETH", "RISE", "10", "500", "7200", "5760"}};

    FollowState(ServerState state, String httpBase) {
        market = state.market;
        String[][] people = {{"AceTrader", "Trend follower, BTC and ETH swings", "2000", "0.1", "20"},
                {"BlueWhale", "Large positions, patient exits", "5000", "0.08", "15"},
                {"CoolQuant", "Short-term quantitative trades", "1000", "0.12", "25"}};
        for (String[] p : people) {
            Account a = state.newAccount();
            a.nickName = p[0];
            a.resume = p[1];
            a.icon = httpBase + "mobile/static/img/trader-" + a.userId + ".png";
            a.followAccount = true;
            a.kycLevel = "KYC_LEVEL_2";
            traders.add(new Trader(a, Integer.parseInt(p[2]), Double.parseDouble(p[3]), p[4]));
        }
        long now = System.currentTimeMillis();
        int n = 1;
        for (String[] s : SEED) {
            long close = Long.parseLong(s[6]);
            traders.get(Integer.parseInt(s[0])).positions.add(new Position("T" + (100000 + n++), market.coin(s[1]), "RISE".equals(s[2]),
                    Integer.parseInt(s[3]), Double.parseDouble(s[4]), now - Long.parseLong(s[5]) * 60000L, close < 0 ? 0 : now - close * 60000L));
        }
    }

    public Trader trader(String userId) {
        for (Trader t : traders) if (t.account.userId.equals(userId)) return t;
        return null;
    }

    /** The user's running follow of a trader, or null. */
    public Follow active(Account follower, Trader t) {
        synchronized (follows) {
            for (Follow f : follows) if (f.follower == follower && f.trader == t && f.until == 0) return f;
        }
        return null;
    }

    public List<Follow> activeOf(Trader t) {
        List<Follow> l = new ArrayList<>();
        synchronized (follows) {
            for (Follow f : follows) if (f.trader == t && f.until == 0) l.add(f);
        }
        return l;
    }

    /** All follows of a user (running and stopped), newest first. */
    public List<Follow> followsOf(Account follower) {
        List<Follow> l = new ArrayList<>();
        synchronized (follows) {
            for (Follow f : follows) if (f.follower == follower) l.add(0, f);
        }
        return l;
    }

    double openPrice(Position p) {
        return market.priceAt(p.coin, p.openTime);
    }

    /** The close price of a closed position, the market price of an open one. */
    double lastPrice(Position p) {
        return p.closeTime == 0 ? market.price(p.coin) : market.priceAt(p.coin, p.closeTime);
    }

    static double pnl(boolean rise, int leverage, double margin, double entry, double exit) {
        return margin * leverage * (exit / entry - 1) * (rise ? 1 : -1);
    }

    public double pnl(Position p) {
        return pnl(p.rise, p.leverage, p.margin, openPrice(p), lastPrice(p));
    }

    /** The copies a follow made: every trader position open at some moment of the follow. */
    public List<Copy> copies(Follow f) {
        long now = System.currentTimeMillis(), end = f.until == 0 ? now : f.until;
        List<Copy> l = new ArrayList<>();
        for (Position p : f.trader.positions) {
            if (p.openTime >= end || (p.closeTime != 0 && p.closeTime <= f.since)) continue;
            Long alone = f.closed.get(p.orderNo);
            long last = alone == null ? end : alone, from = Math.max(p.openTime, f.since), to = p.closeTime == 0 ? last : Math.min(p.closeTime, last);
            boolean open = p.closeTime == 0 && f.until == 0 && alone == null;
            double entry = market.priceAt(p.coin, from), exit = open ? market.price(p.coin) : market.priceAt(p.coin, to);
            l.add(new Copy(f, p, from, to, open, entry, exit, pnl(p.rise, p.leverage, f.amount.doubleValue(), entry, exit)));
        }
        return l;
    }

    /** A user's open (closed false) or closed copies, newest first: what My follows lists. */
    public List<Copy> copiesOf(Account follower, boolean closed) {
        List<Copy> l = new ArrayList<>();
        for (Follow f : followsOf(follower)) {
            for (Copy c : copies(f)) if (c.open != closed) l.add(c);
        }
        l.sort(Comparator.comparingLong((Copy c) -> c.from).reversed());
        return l;
    }

    public double pnl(Follow f) {
        double s = 0;
        for (Copy c : copies(f)) s += c.pnl;
        return s;
    }

    /** Closes one open copy of the user alone at the current price and books its result; null if none has that number. */
    Copy close(Account follower, String orderNo) {
        for (Copy c : copiesOf(follower, false)) {
            if (!c.orderNo().equals(orderNo)) continue;
            long now = System.currentTimeMillis();
            c.follow.closed.put(c.position.orderNo, now);
            for (Copy done : copies(c.follow)) if (done.position == c.position) {
                book(follower, done.pnl, now);
                return done;
            }
        }
        return null;
    }

    /** Ends a follow: its copies close now and the result of those not closed alone is booked. */
    void stop(Follow f) {
        f.until = System.currentTimeMillis();
        double result = 0;
        for (Copy c : copies(f)) if (!f.closed.containsKey(c.position.orderNo)) result += c.pnl;
        book(f.follower, result, f.until);
    }

    /** Books a settled result to the follow account (a loss at most its balance). */
    private void book(Account a, double pnl, long time) {
        synchronized (a) {
            BigDecimal result = BigDecimal.valueOf(pnl).setScale(4, RoundingMode.DOWN);
            result = result.max(a.balance(Account.FIXED_CONTRACT, "USDT").negate());
            a.credit(Account.FIXED_CONTRACT, "USDT", result);
            logs.add(new Log(a, "CFD_UNWIND_REPAY", result, time));
        }
    }
}
