// The stand-in exchange server (the real backend can't be had): the reward paths of MineApi — red packets,
// invitations and rebates, posters, computing power, liquidation info, activity cards — and their state.
package io.orange.exchange.server;

import static io.orange.exchange.server.Routes.time;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import io.orange.exchange.server.ExchangeServer.Handler;
import io.orange.exchange.server.ExchangeServer.Reply;
import io.orange.exchange.server.ExchangeServer.Req;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class RewardRoutes {
    /** A red packet as sent: the total is taken from the sender's main wallet. */
    static final class RedPacket {
        final int id;
        final String userId, coin, luckType, note, coverId;
        final BigDecimal total;
        final int count;
        final long time = System.currentTimeMillis();

        RedPacket(int id, String userId, String coin, String luckType, String note, String coverId, BigDecimal total, int count) {
            this.id = id;
            this.userId = userId;
            this.coin = coin;
            this.luckType = luckType;
            this.note = note;
            this.coverId = coverId;
            this.total = total;
            this.count = count;
        }
    }

    /** A rebate paid to an inviter from an invitee's trading. */
    static final class Rebate {
        final String inviterId, inviteeId;
        final BigDecimal amount;
        final long time = System.currentTimeMillis();

        Rebate(String inviterId, String inviteeId, BigDecimal amount) {
            this.inviterId = inviterId;
            this.inviteeId = inviteeId;
            this.amount = amount;
        }
    }

    /** A forced close of a position: the amount is its coins at the market price of that moment; buy closes a short. */
    static final class Liquidation {
        final long time;
        final String coin, exchange, contractType;
        final boolean buy;
        final double usd;

        Liquidation(long time, String coin, String exchange, String contractType, boolean buy, double usd) {
            this.time = time;
            this.coin = coin;
            this.exchange = exchange;
            this.contractType = contractType;
            this.buy = buy;
            this.usd = usd;
        }
    }

    /** A user's part in the card activity: cards held by kind (0 the synthesized card, 1-6 the six to collect). */
    static final class CardPlayer {
        final int[] cards;
        int draws;
        boolean rewarded;
        final List<String[]> records = new ArrayList<>();   // content, status, time

        CardPlayer(int[] cards) {
            this.cards = cards;
        }
    }

    static final String PERIOD = "1";
    static final String[] CARDS = {"Orange", "Spring", "Success", "Trip", "Life", "Luck", "Wealth"};
    static final int INVITE_DRAWS = 5, APPLY_DRAWS = 3;
    static final BigDecimal APPLY_MIN = new BigDecimal("100"), CARD_POOL = new BigDecimal("10000");
    static final String[] EXCHANGES = {"Orange", "Exchange A", "Exchange B"}, CONTRACT_TYPES = {"SWAP", "QUARTER"};
    static final long HOUR = 3600000L, DAY = 24 * HOUR;
    static final BigDecimal PACKET_MIN = new BigDecimal("0.01"), REBATE_PERCENT = new BigDecimal("20"), USDT_PER_POWER = BigDecimal.TEN;
    static final int PACKET_MAX_COUNT = 100;
    static final String[] COVERS = {"Spring", "Lucky", "Gold"};

    private final ExchangeServer server;
    private final ServerState state;
    final List<RedPacket> packets = Collections.synchronizedList(new ArrayList<>());
    final List<Rebate> rebates = Collections.synchronizedList(new ArrayList<>());
    final List<Liquidation> liquidations = new ArrayList<>();
    final Map<String, CardPlayer> players = new java.util.concurrent.ConcurrentHashMap<>();
    final java.util.Random cardRandom = new java.util.Random(6);
    final long activityStart = System.currentTimeMillis() - DAY, activityEnd = activityStart + 31 * DAY;

    RewardRoutes(ExchangeServer server, ServerState state) {
        this.server = server;
        this.state = state;
        // Seeded liquidations, one chance an hour per coin over the last thirty days, valued at the market's price then.
        java.util.Random rnd = new java.util.Random(20);
        long now = System.currentTimeMillis();
        for (long t = now - 30 * DAY; t < now; t += HOUR) {
            for (Market.Coin c : state.market.coins()) {
                if (rnd.nextInt(3) == 0) continue;
                long at = t + (long) (rnd.nextDouble() * HOUR);
                double qty = (500 + rnd.nextInt(50000)) / c.basePrice;
                liquidations.add(new Liquidation(Math.min(at, now - 1), c.symbol, EXCHANGES[rnd.nextInt(EXCHANGES.length)],
                        CONTRACT_TYPES[rnd.nextInt(CONTRACT_TYPES.length)], rnd.nextBoolean(), qty * state.market.priceAt(c, at)));
            }
        }
    }

    void register(Map<String, Handler> exact) {
        exact.put("activity/redEnvelope/info", authed(this::packetInfo));
        exact.put("activity/redEnvelope/send", authed(this::sendPacket));
        exact.put("activity/redEnvelope/records", authed(this::packetRecords));
        exact.put("buc/user/invite/info", authed(this::inviteInfo));
        exact.put("buc/user/invite/return", authed(this::inviteInfo));
        exact.put("buc/user/invite/records", authed(this::inviteRecords));
        exact.put("buc/user/invite/rebateRecords", authed(this::rebateRecords));
        exact.put("support/poster/list", authed(this::posters));
        exact.put("activity/power/info", authed(this::powerInfo));
        exact.put("activity/power/records", authed(this::powerRecords));
        exact.put("activity/card/detail", this::cardDetail);
        exact.put("activity/card/random", authed(this::drawCard));
        exact.put("activity/card/myCards", authed(this::myCards));
        exact.put("activity/card/synthesize", authed(this::synthesize));
        exact.put("activity/card/receiveReward", authed(this::receiveReward));
        exact.put("activity/card/rewardRecords", authed(this::rewardRecords));
        exact.put("activity/card/poster", authed(this::posters));
        exact.put("support/blast/coinList", this::blastCoins);
        exact.put("support/blast/allInfo", this::blastInfo);
        exact.put("support/blast/allInfoThirty", this::blastThirty);
        exact.put("support/blast/singleCoin", this::blastCoin);
    }

    private static Handler authed(Handler h) {
        return r -> r.account == null ? Reply.fail(Routes.TOKEN_EXPIRED, "login expired, please log in again") : h.handle(r);
    }

    private String img(String name) {
        return server.httpUrl() + "mobile/static/img/" + name + ".png";
    }

    // ================= red packets =================

    private Reply packetInfo(Req r) {
        String coin = r.q("symbol").isEmpty() ? "USDT" : r.q("symbol").toUpperCase();
        JsonObject o = new JsonObject();
        o.addProperty("availableAmount", r.account.balance(Account.WALLET, coin).toPlainString());
        JsonObject c = new JsonObject();
        c.addProperty("singleMinAmount", PACKET_MIN.toPlainString());
        c.addProperty("singleMaxNum", String.valueOf(PACKET_MAX_COUNT));
        JsonArray cs = new JsonArray();
        cs.add(c);
        o.add("currencyList", cs);
        JsonArray covers = new JsonArray();
        for (int i = 0; i < COVERS.length; i++) {
            JsonObject v = new JsonObject();
            v.addProperty("id", String.valueOf(i + 1));
            v.addProperty("coverName", COVERS[i]);
            v.addProperty("coverPicture", img("cover-" + (i + 1)));
            covers.add(v);
        }
        o.add("coverList", covers);
        return Reply.ok(o);
    }

    /** SPELL_LUCK: amount is the total shared at random; SHARING: amount is each packet's. Checks the trade password as the app sends it. */
    private Reply sendPacket(Req r) {
        Account a = r.account;
        if (a.transPassword == null) return Reply.fail(Routes.BAD_REQUEST, "trade password not set");
        if (!a.transPassword.equals(r.b("googleCode"))) return Reply.fail(Routes.BAD_REQUEST, "trade password is wrong");
        int count;
        BigDecimal amount;
        try {
            count = Integer.parseInt(r.b("count").trim());
            amount = new BigDecimal(r.b("amount").trim());
        } catch (NumberFormatException e) {
            return Reply.fail(Routes.BAD_REQUEST, "amount and count must be numbers");
        }
        if (count <= 0 || count > PACKET_MAX_COUNT) return Reply.fail(Routes.BAD_REQUEST, "count must be 1 to " + PACKET_MAX_COUNT);
        String type = r.b("luckType");
        if (!"SPELL_LUCK".equals(type) && !"SHARING".equals(type)) return Reply.fail(Routes.BAD_REQUEST, "unknown packet type: " + type);
        BigDecimal total = "SHARING".equals(type) ? amount.multiply(BigDecimal.valueOf(count)) : amount;
        if (total.divide(BigDecimal.valueOf(count), 8, RoundingMode.DOWN).compareTo(PACKET_MIN) < 0)
            return Reply.fail(Routes.BAD_REQUEST, "each packet must hold at least " + PACKET_MIN.toPlainString());
        int cover = intOr(r.b("coverId"), 0);
        if (cover < 1 || cover > COVERS.length) return Reply.fail(Routes.BAD_REQUEST, "no such cover: " + r.b("coverId"));
        String coin = r.b("coinName").isEmpty() ? "USDT" : r.b("coinName").toUpperCase();
        RedPacket p;
        synchronized (a) {
            if (a.balance(Account.WALLET, coin).compareTo(total) < 0) return Reply.fail(Routes.BAD_REQUEST, "insufficient balance");
            a.credit(Account.WALLET, coin, total.negate());
            p = new RedPacket(packets.size() + 1, a.userId, coin, type, r.b("notes"), String.valueOf(cover), total, count);
            packets.add(p);
        }
        JsonObject o = packetJson(p);
        o.addProperty("nickName", a.nickName);
        o.addProperty("icon", a.icon);
        return Reply.ok(o);
    }

    private JsonObject packetJson(RedPacket p) {
        JsonObject o = new JsonObject();
        o.addProperty("note", p.note);
        o.addProperty("cover", img("cover-" + p.coverId));
        o.addProperty("link", server.httpUrl() + "mobile/static/page/redEnvelope-" + p.id + ".html");
        return o;
    }

    private Reply packetRecords(Req r) {
        List<RedPacket> mine = new ArrayList<>();
        synchronized (packets) {
            for (RedPacket p : packets) if (p.userId.equals(r.account.userId)) mine.add(0, p);
        }
        JsonArray list = new JsonArray();
        for (RedPacket p : page(mine, r)) {
            JsonObject o = packetJson(p);
            o.addProperty("status", "ONGOING");
            o.addProperty("createTime", String.valueOf(p.time));
            o.addProperty("sendTotalAmount", p.total.toPlainString());
            o.addProperty("receiveTotalAmount", "0");
            o.addProperty("sendCount", p.count);
            o.addProperty("receiveCount", 0);
            list.add(o);
        }
        JsonObject o = new JsonObject();
        o.add("list", list);
        return Reply.ok(o);
    }

    // ================= invitations =================

    private List<Account> invitees(Account a) {
        List<Account> l = new ArrayList<>();
        synchronized (state.accounts) {
            for (Account x : state.accounts.values()) if (a.userCode.equals(x.inviterCode)) l.add(0, x);
        }
        return l;
    }

    private List<Rebate> rebatesOf(Account a) {
        List<Rebate> l = new ArrayList<>();
        synchronized (rebates) {
            for (Rebate x : rebates) if (x.inviterId.equals(a.userId)) l.add(0, x);
        }
        return l;
    }

    private String inviteLink(Account a) {
        return server.httpUrl() + "mobile/static/page/register.html?inviteCode=" + a.userCode;
    }

    private Reply inviteInfo(Req r) {
        Account a = r.account;
        BigDecimal total = BigDecimal.ZERO;
        for (Rebate x : rebatesOf(a)) total = total.add(x.amount);
        JsonObject o = new JsonObject();
        o.addProperty("inviteCode", a.userCode);
        o.addProperty("inviteLink", inviteLink(a));
        o.addProperty("inviteNumber", invitees(a).size());
        o.addProperty("rebateRate", REBATE_PERCENT.toPlainString());
        o.addProperty("totalRebate", total.toPlainString());
        o.addProperty("amount", total.toPlainString());
        return Reply.ok(o);
    }

    private Reply inviteRecords(Req r) {
        JsonArray l = new JsonArray();
        for (Account x : page(invitees(r.account), r)) {
            JsonObject o = new JsonObject();
            o.addProperty("inviteeAccount", mask(x));
            o.addProperty("regTime", time(x.createdAt));
            l.add(o);
        }
        return Reply.ok(l);
    }

    private Reply rebateRecords(Req r) {
        JsonArray l = new JsonArray();
        for (Rebate x : rebatesOf(r.account)) {
            JsonObject o = new JsonObject();
            o.addProperty("inviteeAccount", mask(state.accounts.get(x.inviteeId)));
            o.addProperty("amount", x.amount.toPlainString());
            o.addProperty("time", time(x.time));
            l.add(o);
        }
        return Reply.ok(l);
    }

    private static String mask(Account x) {
        String s = x == null ? "" : x.hasMobile() ? x.mobile : x.email;
        return s.length() < 7 ? s : s.substring(0, 3) + "****" + s.substring(s.length() - 4);
    }

    /** Posters of a type (invite, contract or follow profit, activity), each carrying the user's invite link. */
    private Reply posters(Req r) {
        String type = r.q("type").isEmpty() ? "INVITE" : r.q("type");
        JsonArray l = new JsonArray();
        for (int i = 1; i <= 2; i++) {
            JsonObject o = new JsonObject();
            o.addProperty("title", type + " " + i);
            o.addProperty("posterUrl", img("poster-" + type.toLowerCase(Locale.ROOT) + "-" + i));
            o.addProperty("posterRemark", "");
            o.addProperty("inviteLink", inviteLink(r.account));
            l.add(o);
        }
        JsonObject o = new JsonObject();
        o.addProperty("inviteLink", inviteLink(r.account));
        o.add("posters", l);
        return Reply.ok(o);
    }

    // ================= computing power =================

    /** The one rule: a user has one unit of power per USDT_PER_POWER USDT held, counted per account type. */
    private List<String[]> power(Account a) {
        List<String[]> l = new ArrayList<>();
        for (String t : a.balances.keySet()) {
            BigDecimal held = a.balance(t, "USDT").add(a.frozen(t, "USDT"));
            if (held.signum() > 0) l.add(new String[]{t, held.divide(USDT_PER_POWER, 4, RoundingMode.DOWN).toPlainString()});
        }
        return l;
    }

    private Reply powerInfo(Req r) {
        BigDecimal total = BigDecimal.ZERO;
        for (String[] p : power(r.account)) total = total.add(new BigDecimal(p[1]));
        JsonObject o = new JsonObject();
        o.addProperty("amount", total.toPlainString());
        return Reply.ok(o);
    }

    private Reply powerRecords(Req r) {
        JsonArray l = new JsonArray();
        for (String[] p : page(power(r.account), r)) {
            JsonObject o = new JsonObject();
            o.addProperty("type", p[0]);
            o.addProperty("amount", p[1]);
            o.addProperty("startTime", time(System.currentTimeMillis()));
            l.add(o);
        }
        return Reply.ok(l);
    }

    // ================= activity cards =================

    private CardPlayer player(Account a) {
        return players.computeIfAbsent(a.userId, k -> new CardPlayer(state.cards.computeIfAbsent(k, x -> new int[CARDS.length])));
    }

    /** Draws earned: one per invited user (up to 5), one per transfer of at least 100 USDT into the contract account (up to 3;
     *  the app sends a transfer from the wallet into an account as "OUT"). */
    private int[] earnedDraws(Account a) {
        int apply = 0;
        synchronized (a) {
            for (Account.Transfer t : a.transfers)
                if ("OUT".equals(t.type) && Account.CONTRACT.equals(t.accountType) && "USDT".equals(t.coinName) && new BigDecimal(t.amount).compareTo(APPLY_MIN) >= 0) apply++;
        }
        return new int[]{Math.min(apply, APPLY_DRAWS), Math.min(invitees(a).size(), INVITE_DRAWS)};
    }

    /** The reward of one synthesized card: the pool shared by all who synthesized. */
    private BigDecimal cardReward() {
        int n = 0;
        for (CardPlayer p : players.values()) if (p.cards[0] > 0 || p.rewarded) n++;
        return n == 0 ? BigDecimal.ZERO : CARD_POOL.divide(BigDecimal.valueOf(n), 4, RoundingMode.DOWN);
    }

    private Reply cardDetail(Req r) {
        Account a = r.account;
        int[] e = a == null ? new int[2] : earnedDraws(a);
        int joined = 0, done = 0;
        for (CardPlayer p : players.values()) {
            if (p.draws > 0) joined++;
            if (p.cards[0] > 0 || p.rewarded) done++;
        }
        long now = System.currentTimeMillis();
        JsonObject o = new JsonObject();
        o.addProperty("enable", true);
        o.addProperty("title", "Collect cards,Collect six cards and share " + CARD_POOL.toPlainString() + " USDT");
        o.addProperty("activityStatus", now < activityStart ? "Not started" : now < activityEnd ? "Ongoing" : "Ended");
        o.addProperty("startTime", String.valueOf(activityStart));
        o.addProperty("endTime", String.valueOf(activityEnd));
        o.addProperty("showJoin", true);
        o.addProperty("showComplete", true);
        o.addProperty("joinNumber", joined);
        o.addProperty("completeNumber", done);
        o.addProperty("drawCount", a == null ? 0 : Math.max(0, e[0] + e[1] - player(a).draws));
        o.addProperty("applyMinAmount", APPLY_MIN.toPlainString());
        o.addProperty("applydrawCount", e[0]);
        o.addProperty("applydrawMaxCount", APPLY_DRAWS);
        o.addProperty("invitedrawCount", e[1]);
        o.addProperty("invitedrawMaxCount", INVITE_DRAWS);
        o.addProperty("rewardAmount", CARD_POOL.toPlainString());
        o.addProperty("rule", "One draw per invited friend (up to " + INVITE_DRAWS + ") and per transfer of at least " + APPLY_MIN.toPlainString()
                + " USDT into contracts (up to " + APPLY_DRAWS + "). Six different cards make one Orange card; its holders share the pool.");
        o.addProperty("period", PERIOD);
        JsonObject env = new JsonObject();
        env.addProperty("code", "0");
        env.addProperty("message", "success");
        env.add("data", o);
        return Reply.json(env);
    }

    /** Uses one earned draw; the seeded random gives one of the six cards, or (one time in seven) none. */
    private Reply drawCard(Req r) {
        if (!PERIOD.equals(r.p("period"))) return Reply.fail(Routes.BAD_REQUEST, "no such activity period: " + r.p("period"));
        CardPlayer p = player(r.account);
        int[] e = earnedDraws(r.account);
        synchronized (p) {
            if (p.draws >= e[0] + e[1]) return Reply.fail(Routes.BAD_REQUEST, "no draws left: invite friends or trade contracts to earn one");
            p.draws++;
            int k = cardRandom.nextInt(7);
            JsonObject o = new JsonObject();
            o.addProperty("isDrawed", k > 0);
            o.addProperty("cardImg", k > 0 ? img("card-" + k) : "");
            o.addProperty("content", k > 0 ? "You drew the " + CARDS[k] + " card" : "");
            if (k > 0) p.cards[k]++;
            return Reply.ok(o);
        }
    }

    private Reply myCards(Req r) {
        if (!PERIOD.equals(r.q("period"))) return Reply.fail(Routes.BAD_REQUEST, "no such activity period: " + r.q("period"));
        CardPlayer p = player(r.account);
        JsonArray l = new JsonArray();
        for (int k = 0; k < CARDS.length; k++) {
            JsonObject v = new JsonObject();
            v.addProperty("cardId", String.valueOf(k));
            v.addProperty("cardName", CARDS[k]);
            v.addProperty("cardPath", img("card-" + k));
            v.addProperty("content", CARDS[k]);
            v.addProperty("cardNum", p.cards[k]);
            l.add(v);
        }
        JsonObject o = new JsonObject();
        o.addProperty("type", p.rewarded ? "REAWRD_END" : p.cards[0] > 0 ? "SYNTHESIZED" : "COLLECTING");
        o.addProperty("amount", p.cards[0] > 0 || p.rewarded ? cardReward().toPlainString() : "0");
        o.addProperty("endTime", String.valueOf(activityEnd));
        o.add("cardDetailVOList", l);
        return Reply.ok(o);
    }

    /** Six different cards make one Orange card, once per user. */
    private Reply synthesize(Req r) {
        CardPlayer p = player(r.account);
        synchronized (p) {
            if (p.cards[0] > 0 || p.rewarded) return Reply.fail(Routes.BAD_REQUEST, "you have already synthesized");
            StringBuilder missing = new StringBuilder();
            for (int k = 1; k < CARDS.length; k++) if (p.cards[k] < 1) missing.append(missing.length() == 0 ? "" : ", ").append(CARDS[k]);
            if (missing.length() > 0) return Reply.fail(Routes.BAD_REQUEST, "cards missing: " + missing);
            for (int k = 1; k < CARDS.length; k++) p.cards[k]--;
            p.cards[0] = 1;
            p.records.add(0, new String[]{"Synthesized the " + CARDS[0] + " card", "AUDIT_PASS", String.valueOf(System.currentTimeMillis())});
        }
        return Reply.okMessage("synthesized successfully");
    }

    /** Pays the synthesized card's share of the pool into the main wallet. */
    private Reply receiveReward(Req r) {
        CardPlayer p = player(r.account);
        synchronized (p) {
            if (p.rewarded) return Reply.fail(Routes.BAD_REQUEST, "reward already received");
            if (p.cards[0] < 1) return Reply.fail(Routes.BAD_REQUEST, "synthesize the " + CARDS[0] + " card first");
            BigDecimal amount = cardReward();
            r.account.credit(Account.WALLET, "USDT", amount);
            p.cards[0] = 0;
            p.rewarded = true;
            p.records.add(0, new String[]{"Received " + amount.toPlainString() + " USDT", "AUDIT_PASS", String.valueOf(System.currentTimeMillis())});
        }
        return Reply.okMessage("reward received successfully");
    }

    private Reply rewardRecords(Req r) {
        JsonArray l = new JsonArray();
        for (String[] x : page(player(r.account).records, r)) {
            JsonObject o = new JsonObject();
            o.addProperty("content", x[0]);
            o.addProperty("status", x[1]);
            o.addProperty("time", x[2]);
            l.add(o);
        }
        return Reply.ok(l);
    }

    // ================= liquidation info =================

    /** The liquidations of a coin ("all" or empty: every coin) within the last {@code span} ms. */
    private List<Liquidation> blasts(String coin, long span) {
        long from = System.currentTimeMillis() - span;
        List<Liquidation> l = new ArrayList<>();
        for (Liquidation x : liquidations) if (x.time >= from && (coin.isEmpty() || "all".equalsIgnoreCase(coin) || x.coin.equalsIgnoreCase(coin))) l.add(x);
        return l;
    }

    private static double sum(List<Liquidation> l, String coin, String exchange, String contractType) {
        double s = 0;
        for (Liquidation x : l) if ((coin == null || x.coin.equals(coin)) && (exchange == null || x.exchange.equals(exchange)) && (contractType == null || x.contractType.equals(contractType))) s += x.usd;
        return s;
    }

    private static String usd(double v) {
        return BigDecimal.valueOf(v).setScale(2, RoundingMode.DOWN).toPlainString();
    }

    /** "all" first (the app's first tab), then the coins that have liquidations. */
    private Reply blastCoins(Req r) {
        JsonArray a = new JsonArray();
        a.add("all");
        for (Market.Coin c : state.market.coins()) if (sum(blasts(c.symbol, 30 * DAY), null, null, null) > 0) a.add(c.symbol);
        return Reply.ok(a);
    }

    /** Totals of the last hour and day, and per coin and exchange within the time range (1h, 4h or 24h). */
    private Reply blastInfo(Req r) {
        String tt = r.q("timeType");
        long span = "24h".equals(tt) ? DAY : "4h".equals(tt) ? 4 * HOUR : "1h".equals(tt) || tt.isEmpty() ? HOUR : -1;
        if (span < 0) return Reply.fail(Routes.BAD_REQUEST, "timeType must be 1h, 4h or 24h");
        double h1 = sum(blasts("all", HOUR), null, null, null), h24 = sum(blasts("all", DAY), null, null, null);
        List<Liquidation> range = blasts("all", span);
        double total = sum(range, null, null, null), max = 0;
        String maxEx = "";
        JsonObject o = new JsonObject();
        o.addProperty("usd1hBlastTotal", usd(h1));
        o.addProperty("usd24hBlastTotal", usd(h24));
        o.addProperty("cny1hBlastTotal", usd(h1 * state.market.usdtCnyPrice));
        o.addProperty("cny24hBlastTotal", usd(h24 * state.market.usdtCnyPrice));
        o.addProperty("blast24hTotalPersonNum", blasts("all", DAY).size());
        JsonArray coins = new JsonArray(), exchanges = new JsonArray();
        for (Market.Coin c : state.market.coins()) {
            int n = 0;
            for (Liquidation x : range) if (x.coin.equals(c.symbol)) n++;
            JsonObject v = new JsonObject();
            v.addProperty("coinName", c.symbol);
            v.addProperty("iconUrl", img("coin-" + c.symbol.toLowerCase(Locale.ROOT)));
            v.addProperty("coinBlastTotalUsd", usd(sum(range, c.symbol, null, null)));
            v.addProperty("coinAboutBlastTotalCount", String.valueOf(n));
            coins.add(v);
        }
        for (String e : EXCHANGES) {
            double s = sum(range, null, e, null);
            if (s > max) {
                max = s;
                maxEx = e;
            }
            JsonObject v = new JsonObject();
            v.addProperty("exchangeName", e);
            v.addProperty("iconUrl", img("exchange-" + e.replace(' ', '-').toLowerCase(Locale.ROOT)));
            v.addProperty("blastTotalUsd", usd(s));
            v.addProperty("blastTotalRate", total == 0 ? 0 : Math.floor(s / total * 10000) / 10000);   // a fraction: the app shows it times 100
            exchanges.add(v);
        }
        o.addProperty("blastMaxExchange", maxEx);
        o.addProperty("blastMaxCount", usd(max));
        o.add("blastCoinVos", coins);
        o.add("blastExchangeVOS", exchanges);
        return Reply.ok(o);
    }

    /** Thirty daily periods, newest first: forced buys and sells; the rate is sells over buys. */
    private Reply blastThirty(Req r) {
        List<Liquidation> l = blasts(r.q("symbol"), 30 * DAY);
        long now = System.currentTimeMillis();
        double buy = 0, sell = 0;
        JsonArray days = new JsonArray();
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT);
        f.setTimeZone(Routes.ZONE);
        for (int d = 0; d < 30; d++) {
            double b = 0, s = 0;
            for (Liquidation x : l) {
                if (x.time > now - d * DAY || x.time <= now - (d + 1) * DAY) continue;
                if (x.buy) b += x.usd;
                else s += x.usd;
            }
            buy += b;
            sell += s;
            JsonObject v = new JsonObject();
            v.addProperty("dateStr", f.format(new Date(now - d * DAY)));
            v.addProperty("blastBuyAmount", usd(b));
            v.addProperty("blastSellAmount", usd(s));
            days.add(v);
        }
        JsonObject o = new JsonObject();
        o.addProperty("totalAmountUsd", usd(buy + sell));
        o.addProperty("totalRate", buy == 0 ? "0" : BigDecimal.valueOf(sell / buy).setScale(4, RoundingMode.DOWN).toPlainString());
        o.add("blastHistoryVOS", days);
        return Reply.ok(o);
    }

    /** One coin's last hour and day (in USD and in the coin), and each contract type's share of its day. */
    private Reply blastCoin(Req r) {
        Market.Coin c = state.market.coin(r.q("symbol"));
        if (c == null) return Reply.fail(Routes.BAD_REQUEST, "no such coin: " + r.q("symbol"));
        double h1 = sum(blasts(c.symbol, HOUR), null, null, null), h24 = sum(blasts(c.symbol, DAY), null, null, null), price = state.market.price(c);
        JsonObject o = new JsonObject();
        o.addProperty("blastUsd1hTotal", usd(h1));
        o.addProperty("blastUsd24hTotal", usd(h24));
        o.addProperty("blastCny1hTotal", (float) (h1 / price));
        o.addProperty("blastCny24hTotal", (float) (h24 / price));
        JsonArray types = new JsonArray();
        for (String t : CONTRACT_TYPES) {
            JsonObject v = new JsonObject();
            v.addProperty("contractType", t);
            v.addProperty("contractRate", h24 == 0 ? "0%" : usd(sum(blasts(c.symbol, DAY), null, null, t) / h24 * 100) + "%");
            types.add(v);
        }
        o.add("blastOneDetailVOS", types);
        return Reply.ok(o);
    }

    // ================= shared =================

    private static <T> List<T> page(List<T> all, Req r) {
        int size = Math.max(1, intOr(r.p("pageSize"), 20)), from = (Math.max(1, intOr(r.p("pageNum"), 1)) - 1) * size;
        return from >= all.size() ? new ArrayList<>() : all.subList(from, Math.min(all.size(), from + size));
    }

    private static int intOr(String s, int dflt) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return dflt;
        }
    }
}
