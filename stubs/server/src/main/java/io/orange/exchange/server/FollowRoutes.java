// The stand-in exchange server (the real backend can't be had): the copy-trading paths of the app's
// FollowApi — the follow account, traders and their statistics and positions, following with an amount
// within the trader's limits and the follow account's balance, followers, copies, logs, teacher
// applications and the invite reward. Every reply is computed from FollowState and the accounts.
package io.orange.exchange.server;

import static io.orange.exchange.server.Routes.time;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import io.orange.exchange.server.ExchangeServer.Handler;
import io.orange.exchange.server.ExchangeServer.Reply;
import io.orange.exchange.server.ExchangeServer.Req;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class FollowRoutes {
    /** The part of an invitee's follow profit paid to the inviter, in percent. */
    static final int INVITE_SHARE_RATE = 10;
    private static final long DAY = 86400000L;

    private final ServerState state;
    private final FollowState follow;
    private final String httpBase;

    FollowRoutes(ExchangeServer server, ServerState state) {
        this.state = state;
        this.httpBase = server.httpUrl();
        this.follow = state.follow = new FollowState(state, httpBase);
    }

    void register(Map<String, Handler> exact) {
        String f = "fixedCont/follow/";
        exact.put(f + "createFollowAccount", authed(r -> {
            r.account.followAccount = true;
            return Reply.okMessage("follow account opened");
        }));
        exact.put("followOrder/buc/user/info/register", this::registerFollow);
        exact.put(f + "teacherApplyFor", authed(this::applyForTeacher));
        exact.put(f + "queryMyContractAccount", authed(this::myAccount));
        exact.put(f + "queryAllSendRealAccount", r -> Reply.ok(teachers(r, "", "1", "desc")));
        exact.put(f + "queryTeachers", r -> Reply.ok(teachers(r, r.b("keyword"), r.b("transType"), r.b("sortType"))));
        exact.put(f + "queryContractAccount", this::teacherInfo);
        exact.put(f + "shareFollow", this::share);
        exact.put(f + "queryContractFollowInfo", authed(this::limits));
        exact.put("followOrder/buc/user/account/queryLimitAmout", authed(this::limits));
        exact.put(f + "followOpt", authed(this::followOpt));
        exact.put(f + "edit/amount", authed(this::editAmount));
        exact.put(f + "queryTeacherPositions", r -> teacherPositions(r, false));
        exact.put(f + "queryTeacherHistoryPositions", r -> teacherPositions(r, true));
        exact.put("followOrder/bac/real/contract/qryCurrentFollower", this::followers);
        exact.put(f + "queryContractCurrentFollowList", authed(this::myFollows));
        exact.put(f + "queryPositionDetail", authed(this::myPositions));
        exact.put(f + "queryRecentTenProfits", this::recentProfits);
        exact.put(f + "qryFollowLogs", authed(this::logs));
        exact.put(f + "inviteFollowDetail", authed(this::inviteDetail));
    }

    private static Handler authed(Handler h) {
        return r -> r.account == null ? Reply.fail(Routes.TOKEN_EXPIRED, "login expired, please log in again") : h.handle(r);
    }

    // ---- the follow account ----

    /** The older registration of a follow account: the account and password as the app's login sends them. */
    private Reply registerFollow(Req r) {
        Account a = state.findAccount(r.b("account").trim());
        if (a == null || !a.password.equals(r.b("password"))) return Reply.fail(Routes.BAD_REQUEST, "account or password is wrong");
        a.followAccount = true;
        return Reply.ok(obj("userId", a.userId));
    }

    private Reply applyForTeacher(Req r) {
        Account a = r.account;
        if (follow.trader(a.userId) != null) return Reply.fail(Routes.BAD_REQUEST, "you are already a trader");
        if (!"KYC_LEVEL_2".equals(a.kycLevel) && !"KYC_LEVEL_3".equals(a.kycLevel)) return Reply.fail(Routes.BAD_REQUEST, "complete identity verification first");
        if (!follow.applications.add(a.userId)) return Reply.fail(Routes.BAD_REQUEST, "your application is under review");
        return Reply.okMessage("application submitted, please wait for review");
    }

    private Reply myAccount(Req r) {
        double pnl = 0;
        for (FollowState.Follow f : follow.followsOf(r.account)) pnl += follow.pnl(f);
        return Reply.ok(obj("principal", r.account.balance(Account.FIXED_CONTRACT, "USDT"), "pnl", round(pnl)));
    }

    // ---- traders ----

    /** A trader's figures: closed positions count for the win ratio, all of them for pnl and drawdown. */
    private JsonObject stats(FollowState.Trader t, Account viewer) {
        double pnl = 0, margin = 0, retreat = 0;
        int closed = 0, wins = 0;
        long first = System.currentTimeMillis();
        for (FollowState.Position p : t.positions) {
            double v = follow.pnl(p);
            pnl += v;
            margin += p.margin;
            retreat = Math.max(retreat, -v / p.margin);
            first = Math.min(first, p.openTime);
            if (p.closeTime != 0) {
                closed++;
                if (v > 0) wins++;
            }
        }
        Account a = t.account;
        return obj("teacherId", a.userId, "nickName", a.nickName, "icon", a.icon, "resume", a.resume,
                "followCount", follow.activeOf(t).size(), "followStatus", viewer != null && follow.active(viewer, t) != null,
                "pnl", round(pnl), "pnlRatio", round(margin == 0 ? 0 : pnl / margin), "winRatio", round(closed == 0 ? 0 : (double) wins / closed),
                "maxRetreatRate", round(retreat), "tradeCount", t.positions.size(),
                "tradeDuration", (System.currentTimeMillis() - first + DAY - 1) / DAY);
    }

    /** Traders whose nickname holds the keyword, sorted by earning rate (1), win rate (2), trades (3) or followers (4). */
    private JsonArray teachers(Req r, String keyword, String transType, String sortType) {
        String key = "2".equals(transType) ? "winRatio" : "3".equals(transType) ? "tradeCount" : "4".equals(transType) ? "followCount" : "pnlRatio";
        List<JsonObject> all = new ArrayList<>();
        for (FollowState.Trader t : follow.traders) all.add(stats(t, r.account));
        all.sort(Comparator.comparingDouble((JsonObject o) -> -o.get("pnlRatio").getAsDouble()));
        for (int i = 0; i < all.size(); i++) all.get(i).addProperty("rank", i + 1);
        Comparator<JsonObject> by = Comparator.comparingDouble(o -> o.get(key).getAsDouble());
        all.sort("asc".equalsIgnoreCase(sortType) ? by : by.reversed());
        JsonArray a = new JsonArray();
        String kw = keyword.trim().toLowerCase(Locale.ROOT);
        for (JsonObject o : all) if (o.get("nickName").getAsString().toLowerCase(Locale.ROOT).contains(kw)) a.add(o);
        return a;
    }

    private FollowState.Trader trader(Req r, String... names) {
        for (String n : names) if (!r.p(n).isEmpty()) return follow.trader(r.p(n));
        return null;
    }

    private Reply teacherInfo(Req r) {
        FollowState.Trader t = trader(r, "customerId");
        if (t == null) return noTrader(r);
        JsonObject s = stats(t, r.account);
        return Reply.ok(obj("winRatio", s.get("winRatio"), "pnlRatio", s.get("pnlRatio"), "followCount", s.get("followCount"),
                "tradeCount", s.get("tradeCount"), "rebateRate", t.rebateRate, "inviteRate", t.inviteRate));
    }

    private Reply share(Req r) {
        FollowState.Trader t = trader(r, "teacherId");
        if (t == null) return noTrader(r);
        JsonObject s = stats(t, r.account);
        String code = r.account == null ? "" : r.account.userCode;
        return Reply.ok(obj("followCount", s.get("followCount").getAsString(), "tradeCount", s.get("tradeCount").getAsString(),
                "pnlRate", s.get("pnlRatio").getAsString(), "winRate", s.get("winRatio").getAsString(),
                "bgPic", httpBase + "mobile/static/img/share-follow.png",
                "link", httpBase + "mobile/static/page/register.html?inviteCode=" + code + "&teacherId=" + t.account.userId));
    }

    /** Open (history false) or closed positions of a trader, newest first. */
    private Reply teacherPositions(Req r, boolean history) {
        FollowState.Trader t = trader(r, "customerId");
        if (t == null) return noTrader(r);
        List<JsonObject> l = new ArrayList<>();
        for (FollowState.Position p : t.positions) {
            if ((p.closeTime != 0) != history) continue;
            double pnl = follow.pnl(p), open = follow.openPrice(p);
            l.add(obj("orderNo", p.orderNo, "contractName", p.coin.symbol, "positionType", p.rise ? 1 : 0, "leverage", String.valueOf(p.leverage),
                    "costPrice", open, "positionNumber", round(p.margin * p.leverage / open), "margin", p.margin,
                    "closePriceStr", history ? String.valueOf(follow.lastPrice(p)) : null, "pnl", round(pnl), "pnlRatio", round(pnl / p.margin),
                    "createTime", time(p.openTime), "updateTime", history ? time(p.closeTime) : null));
        }
        l.sort(Comparator.comparing((JsonObject o) -> o.get("createTime").getAsString()).reversed());
        return Reply.ok(array(page(r, l, "pageNumber")));
    }

    /** The trader's current followers (accountId names the trader). */
    private Reply followers(Req r) {
        FollowState.Trader t = trader(r, "accountId", "customerId");
        if (t == null) return noTrader(r);
        List<JsonObject> l = new ArrayList<>();
        for (FollowState.Follow f : follow.activeOf(t)) {
            l.add(0, obj("accountNickName", f.follower.nickName, "accountAvatar", f.follower.icon,
                    "followProfit", String.valueOf(round(follow.pnl(f))), "followCostMoney", f.amount.toPlainString()));
        }
        return Reply.ok(array(page(r, l, "pageNum")));
    }

    /** The ten latest profitable closes of the traders. */
    private Reply recentProfits(Req r) {
        List<Object[]> l = new ArrayList<>();
        for (FollowState.Trader t : follow.traders) {
            for (FollowState.Position p : t.positions) if (p.closeTime != 0 && follow.pnl(p) > 0) l.add(new Object[]{t, p});
        }
        l.sort((x, y) -> Long.compare(((FollowState.Position) y[1]).closeTime, ((FollowState.Position) x[1]).closeTime));
        JsonArray a = new JsonArray();
        for (Object[] e : l.subList(0, Math.min(10, l.size()))) {
            FollowState.Position p = (FollowState.Position) e[1];
            String pct = String.format(Locale.ROOT, "%.2f", follow.pnl(p) / p.margin * 100);
            a.add(obj("message", ((FollowState.Trader) e[0]).account.nickName + " closed " + p.coin.symbol + "/USDT " + (p.rise ? "long" : "short") + " earning " + pct + "%", "pnlStr", pct));
        }
        return Reply.ok(a);
    }

    private Reply noTrader(Req r) {
        return Reply.fail(Routes.BAD_REQUEST, "no such trader");
    }

    // ---- following ----

    /** The amounts one may follow the trader with, and the amount of the running follow (0 if none). */
    private Reply limits(Req r) {
        FollowState.Trader t = trader(r, "teacherId", "customerId");
        FollowState.Follow f = t == null ? null : follow.active(r.account, t);
        return Reply.ok(obj("minAmountLimit", FollowState.MIN_AMOUNT, "maxAmountLimit", t == null ? 1000 : t.maxAmount,
                "followAmount", f == null ? 0 : f.amount.doubleValue()));
    }

    /** null when the amount may be followed with, else the reason it may not. */
    private String refusal(Account a, FollowState.Trader t, String amount) {
        BigDecimal v;
        try {
            v = new BigDecimal(amount.trim());
        } catch (NumberFormatException e) {
            return "please enter the follow amount";
        }
        if (v.compareTo(BigDecimal.valueOf(FollowState.MIN_AMOUNT)) < 0) return "the follow amount must be at least " + FollowState.MIN_AMOUNT + " USDT";
        if (v.compareTo(BigDecimal.valueOf(t.maxAmount)) > 0) return "the follow amount must be at most " + t.maxAmount + " USDT";
        BigDecimal balance = a.balance(Account.FIXED_CONTRACT, "USDT");
        if (v.compareTo(balance) > 0) {
            return "the follow amount " + v.stripTrailingZeros().toPlainString() + " USDT exceeds the follow account balance " + balance.stripTrailingZeros().toPlainString() + " USDT";
        }
        return null;
    }

    /** followStatus 1 follows the trader with fixedAmount, 0 stops following (GET query or POST body). */
    private Reply followOpt(Req r) {
        Account a = r.account;
        FollowState.Trader t = trader(r, "teaCustomerId", "teacherId");
        if (t == null) return noTrader(r);
        FollowState.Follow f = follow.active(a, t);
        if ("0".equals(r.p("followStatus"))) {
            if (f == null) return Reply.fail(Routes.BAD_REQUEST, "you are not following " + t.account.nickName);
            follow.stop(f);
            return Reply.okMessage("stopped following " + t.account.nickName);
        }
        if (!a.followAccount) return Reply.fail(Routes.BAD_REQUEST, "open the follow account first");
        if (t.account == a) return Reply.fail(Routes.BAD_REQUEST, "you cannot follow yourself");
        if (f != null) return Reply.fail(Routes.BAD_REQUEST, "you already follow " + t.account.nickName);
        String why = refusal(a, t, r.p("fixedAmount"));
        if (why != null) return Reply.fail(Routes.BAD_REQUEST, why);
        follow.follows.add(new FollowState.Follow(follow.follows.size() + 1, a, t, new BigDecimal(r.p("fixedAmount").trim()), System.currentTimeMillis()));
        return Reply.okMessage("now following " + t.account.nickName);
    }

    private Reply editAmount(Req r) {
        FollowState.Trader t = trader(r, "teacherId");
        if (t == null) return noTrader(r);
        FollowState.Follow f = follow.active(r.account, t);
        if (f == null) return Reply.fail(Routes.BAD_REQUEST, "you are not following " + t.account.nickName);
        String why = refusal(r.account, t, r.b("amount"));
        if (why != null) return Reply.fail(Routes.BAD_REQUEST, why);
        f.amount = new BigDecimal(r.b("amount").trim());
        return Reply.okMessage("follow amount changed");
    }

    /** The user's running follows. */
    private Reply myFollows(Req r) {
        List<JsonObject> l = new ArrayList<>();
        for (FollowState.Follow f : follow.followsOf(r.account)) {
            if (f.until != 0) continue;
            Account ta = f.trader.account;
            l.add(obj("teacherId", Integer.parseInt(ta.userId), "nickName", ta.nickName, "icon", ta.icon, "resume", ta.resume,
                    "followAmount", f.amount.doubleValue(), "followPnl", round(follow.pnl(f)), "pnl", stats(f.trader, null).get("pnl"),
                    "followDays", (System.currentTimeMillis() - f.since) / DAY));
        }
        return Reply.ok(array(page(r, l, "pageNumber")));
    }

    /** The user's copies: open ones (isClosePosition 0) or closed ones (1), newest first. */
    private Reply myPositions(Req r) {
        boolean closed = "1".equals(r.p("isClosePosition"));
        List<JsonObject> l = new ArrayList<>();
        for (FollowState.Copy c : follow.copiesOf(r.account, closed)) {
            FollowState.Position p = c.position;
            double margin = c.margin();
            String no = c.orderNo();
            l.add(obj("contractName", p.coin.symbol, "positionNumber", round(c.number()), "margin", margin,
                    "closePrice", c.exit, "costPrice", c.entry, "closePriceStr", closed ? String.valueOf(c.exit) : "", "costPriceStr", String.valueOf(c.entry),
                    "pnl", round(c.pnl), "pnlRatio", round(c.pnl / margin), "positionType", p.rise ? 1 : 0, "leverage", p.leverage,
                    "createTime", String.valueOf(c.from), "updateTime", String.valueOf(c.to), "fee", "0", "interest", "0",
                    "positionId", no, "orderNo", no, "isClosePosition", closed ? 1 : 0, "closeFee", 0, "teacherRebate", "0",
                    "teacherName", c.follow.trader.account.nickName, "currencyPrice", String.valueOf(state.market.price(p.coin)),
                    "prePrice", String.valueOf(c.entry)));
        }
        return Reply.ok(array(page(r, l, "pageNumber")));
    }

    /** The follow account's log: transfers in and out, and follows settled; filtered by accountLogType. */
    private Reply logs(Req r) {
        Account a = r.account;
        List<Object[]> l = new ArrayList<>();
        synchronized (a) {
            for (Account.Transfer t : a.transfers) {
                if (!Account.FIXED_CONTRACT.equals(t.accountType)) continue;
                boolean in = "IN".equals(t.type);
                l.add(new Object[]{t.time, in ? "CFD_TRANSFER_COIN_TO_CFD_FIXED" : "CFD_TRANSFER_CFD_FIXED_TO_COIN", (in ? "" : "-") + t.amount});
            }
        }
        synchronized (follow.logs) {
            for (FollowState.Log g : follow.logs) if (g.account == a) l.add(new Object[]{g.time, g.logType, g.amount.toPlainString()});
        }
        l.sort((x, y) -> Long.compare((Long) y[0], (Long) x[0]));
        String type = r.p("accountLogType");
        List<JsonObject> out = new ArrayList<>();
        for (Object[] e : l) if (type.isEmpty() || type.equals(e[1])) out.add(obj("createTime", time((Long) e[0]), "logType", e[1], "operateAmount", e[2]));
        return Reply.ok(array(page(r, out, "pageNumber")));
    }

    /** The inviter's share of the profits of the follows his invitees settled. */
    private Reply inviteDetail(Req r) {
        BigDecimal rate = BigDecimal.valueOf(INVITE_SHARE_RATE).movePointLeft(2), total = BigDecimal.ZERO, yesterday = BigDecimal.ZERO;
        long today = System.currentTimeMillis() / DAY * DAY;
        JsonArray list = new JsonArray();
        synchronized (follow.follows) {
            for (FollowState.Follow f : follow.follows) {
                if (f.until == 0 || !r.account.userCode.equals(f.follower.inviterCode)) continue;
                BigDecimal reward = BigDecimal.valueOf(follow.pnl(f)).multiply(rate).setScale(4, java.math.RoundingMode.DOWN);
                if (reward.signum() <= 0) continue;
                total = total.add(reward);
                if (f.until >= today - DAY && f.until < today) yesterday = yesterday.add(reward);
                list.add(obj("customerId", f.follower.userId, "rewardAmount", reward.toPlainString(), "createTime", String.valueOf(f.until)));
            }
        }
        return Reply.ok(obj("shareRate", String.valueOf(INVITE_SHARE_RATE), "yesterdayPnl", yesterday.toPlainString(), "totalPnl", total.toPlainString(), "list", list));
    }

    // ---- helpers ----

    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            if (v instanceof Number) o.addProperty((String) kv[i], (Number) v);
            else if (v instanceof Boolean) o.addProperty((String) kv[i], (Boolean) v);
            else if (v instanceof com.google.gson.JsonElement) o.add((String) kv[i], (com.google.gson.JsonElement) v);
            else o.addProperty((String) kv[i], v == null ? null : v.toString());
        }
        return o;
    }

    private static JsonArray array(List<JsonObject> l) {
        JsonArray a = new JsonArray();
        l.forEach(a::add);
        return a;
    }

    /** A page (from 1) of a list by the page-number parameter the path uses and pageSize. */
    private static <T> List<T> page(Req r, List<T> all, String numName) {
        int num = 1, size = 20;
        try {
            if (!r.p(numName).isEmpty()) num = Integer.parseInt(r.p(numName));
            if (!r.p("pageSize").isEmpty()) size = Integer.parseInt(r.p("pageSize"));
        } catch (NumberFormatException ignored) {
            // the first page of 20
        }
        int from = Math.max(0, (num - 1) * size);
        return from >= all.size() ? new ArrayList<>() : all.subList(from, Math.min(all.size(), from + size));
    }

    private static double round(double v) {
        return Market.round(v, 6);
    }
}
