// The stand-in exchange server (the real backend can't be had): the contract-trading paths of the app's
// ContractApi, for the real account (contract/...), the simulated account (mncontract/...) and the fixed
// contract (fixedCont/exchange/...): open by market or limit price, stop profit/loss, positions with their
// profit and loss at the server's market price, pending limit orders, history, cancel, close (unwind; under
// fixedCont/ also a copy-trading copy, by its order number), the contract account, the risk rates and the
// share posters. State in ContractState.
package io.orange.exchange.server;

import static io.orange.exchange.server.Routes.time;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import io.orange.exchange.server.ContractState.Order;
import io.orange.exchange.server.ExchangeServer.Handler;
import io.orange.exchange.server.ExchangeServer.Reply;
import io.orange.exchange.server.ExchangeServer.Req;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class ContractRoutes {
    private final ServerState state;
    private final ContractState cs;

    /** Path of each action: {action, under contract/ and mncontract/, under fixedCont/exchange/}. */
    private static final String[][] PATHS = {
            {"risk", "userFk", "userCurrency"}, {"positions", "myPositions", "myPositions"},
            {"limitHistory", "limitHistoryList", "limitOrderHistory"}, {"unwindList", "unwind/list", "orderHistory"},
            {"limitList", "limitList", "myLimitList"}, {"account", "account", "account"}, {"unwind", "unwind", "unwind"},
            {"unwindAll", "oneKeyUnwind", "unwindAllOrder"}, {"cancelAll", "cancle/oneKeyCancelOrder", "cancelAllOrder"},
            {"modify", "modifyLoseAndProfit", "modify"}, {"cancel", "cancle/order", "cancel"}, {"apply", "apply", "apply"}};

    ContractRoutes(ExchangeServer server, ServerState state, Map<String, Handler> exact) {
        this.state = state;
        this.cs = state.contracts;
        // the posters a closed position is shared on (support/poster/list) are served by RewardRoutes
        for (String family : new String[]{ContractState.REAL, ContractState.MOCK, ContractState.FIXED}) {
            String prefix = ContractState.FIXED.equals(family) ? "fixedCont/exchange/" : family + "/";
            for (String[] p : PATHS) {
                String action = p[0];
                exact.put(prefix + p[ContractState.FIXED.equals(family) ? 2 : 1], r -> {
                    if (r.account == null) return Reply.fail(Routes.TOKEN_EXPIRED, "login expired, please log in again");
                    cs.settle(r.account, family, state.market);
                    return handle(action, family, r);
                });
            }
        }
    }

    private Reply handle(String action, String family, Req r) {
        Account a = r.account;
        switch (action) {
            case "risk": return risk(r);
            case "positions": return list(r, a, family, o -> o.open);
            case "limitList": return list(r, a, family, o -> "COMMISSIONED".equals(o.limitStatus));
            case "limitHistory": {
                String status = r.q("cfdLimitPriceOrderStatus");
                return list(r, a, family, o -> o.limitStatus != null && (status.isEmpty() || status.equals(o.limitStatus)));
            }
            case "unwindList": return list(r, a, family, o -> o.closed > 0);
            case "account": {
                JsonObject o = new JsonObject();
                o.addProperty("usableAmount", money(cs.available(a, family)));
                o.addProperty("frozenAmount", money(cs.frozen(a, family)));
                return Reply.ok(o);
            }
            case "apply": return apply(r, a, family);
            case "modify": return modify(r, a, family);
            case "cancel": {
                Order o = cs.find(a, family, r.b("orderId"));
                if (o == null || !"COMMISSIONED".equals(o.limitStatus)) return Reply.fail(Routes.BAD_REQUEST, "no pending order " + r.b("orderId"));
                cancel(a, o);
                return Reply.okMessage("order cancelled");
            }
            case "cancelAll": {
                int n = 0;
                for (Order o : cs.of(a, family)) if ("COMMISSIONED".equals(o.limitStatus)) {
                    cancel(a, o);
                    n++;
                }
                return n == 0 ? Reply.fail(Routes.BAD_REQUEST, "no pending orders to cancel") : Reply.okMessage(n + " orders cancelled");
            }
            case "unwind": {
                Order o = cs.find(a, family, r.b("orderNo"));
                FollowState.Copy copy = o == null && ContractState.FIXED.equals(family) ? state.follow.close(a, r.b("orderNo")) : null;
                if (copy != null) return Reply.ok(FollowRoutes.obj("orderNo", copy.orderNo(), "unwindPrice", String.valueOf(copy.exit), "profitAndLoss", money(BigDecimal.valueOf(copy.pnl))));
                if (o == null || !o.open) return Reply.fail(Routes.BAD_REQUEST, "no open position " + r.b("orderNo"));
                BigDecimal amount = null;
                if (!r.b("amount").isEmpty()) {
                    amount = number(r.b("amount"));
                    if (amount == null || amount.signum() <= 0 || amount.compareTo(o.amount) > 0) return Reply.fail(Routes.BAD_REQUEST, "amount to close must be above 0 and at most " + o.amount.toPlainString());
                }
                Order closed = cs.close(a, o, price(o.symbol), amount, "closed by the user");
                if (!ContractState.FIXED.equals(family)) return Reply.okMessage("position closed, profit " + money(closed.profit) + " USDT");
                JsonObject res = new JsonObject();
                res.addProperty("orderNo", closed.orderNo);
                res.addProperty("unwindPrice", closed.closePrice.toPlainString());
                res.addProperty("profitAndLoss", money(closed.profit));
                return Reply.ok(res);
            }
            default: { // unwindAll
                int n = 0;
                for (Order o : cs.of(a, family)) if (o.open) {
                    cs.close(a, o, price(o.symbol), null, "closed by the user");
                    n++;
                }
                return n == 0 ? Reply.fail(Routes.BAD_REQUEST, "no open positions to close") : Reply.okMessage(n + " positions closed");
            }
        }
    }

    private Reply risk(Req r) {
        JsonObject o = new JsonObject();
        Market.Coin c = state.market.coin(r.q("symbol"));
        o.addProperty("cfdUnwindRisk", ContractState.UNWIND_RISK);
        o.addProperty("cfdFixedUnwindRisk", ContractState.UNWIND_RISK);
        o.addProperty("cfdWarnRisk", ContractState.WARN_RISK);
        o.addProperty("tradeMinLimit", c == null ? 0 : minAmount(c).doubleValue());
        return Reply.ok(o);
    }

    private static BigDecimal minAmount(Market.Coin c) {
        return BigDecimal.ONE.movePointLeft(c.amountPrecise);
    }

    private Reply apply(Req r, Account a, String family) {
        Market.Coin c = state.market.coin(r.b("symbol"));
        if (c == null) return Reply.fail(Routes.BAD_REQUEST, "unknown contract: " + r.b("symbol"));
        String side = r.b("cfdApplyType");
        if (!"RISE".equals(side) && !"FALL".equals(side)) return Reply.fail(Routes.BAD_REQUEST, "cfdApplyType must be RISE or FALL");
        BigDecimal amount = number(r.b("amount"));
        if (amount == null || amount.signum() <= 0) return Reply.fail(Routes.BAD_REQUEST, "amount must be a positive number");
        if (amount.compareTo(minAmount(c)) < 0) return Reply.fail(Routes.BAD_REQUEST, "the smallest order of " + c.symbol + " is " + minAmount(c).toPlainString());
        int leverage;
        try {
            leverage = Integer.parseInt(r.b("leveraged").trim());
        } catch (NumberFormatException e) {
            leverage = 0;
        }
        if (leverage < 1 || leverage > c.leverage) return Reply.fail(Routes.BAD_REQUEST, "leverage must be from 1 to " + c.leverage);
        boolean limit = "LIMIT".equals(r.b("cfdPriceType"));
        BigDecimal limitPrice = limit ? number(r.b("limitPrice")) : null;
        if (limit && (limitPrice == null || limitPrice.signum() <= 0)) return Reply.fail(Routes.BAD_REQUEST, "limit price must be a positive number");
        BigDecimal price = limit ? limitPrice : price(c.symbol);
        BigDecimal sp = number(r.b("stopProfit")), sl = number(r.b("stopLose"));
        String bad = stopsWrong(side, price, sp, sl);
        if (bad != null) return Reply.fail(Routes.BAD_REQUEST, bad);
        BigDecimal margin = ContractState.margin(price, amount, leverage);
        synchronized (a) {
            BigDecimal avail = cs.available(a, family);
            if (margin.compareTo(avail) > 0)
                return Reply.fail(Routes.BAD_REQUEST, "insufficient balance: the margin of " + money(margin) + " USDT exceeds the available " + money(avail) + " USDT");
            Order o = new Order(cs.newOrderNo(), a.userId, family, c.symbol, side, leverage, amount, limitPrice);
            o.margin = margin;
            o.stopProfit = positive(sp);
            o.stopLose = positive(sl);
            cs.move(a, family, margin.negate(), margin);
            if (limit) o.limitStatus = "COMMISSIONED";
            else cs.fill(o, price);
            cs.orders.add(o);
        }
        cs.settle(a, family, state.market);
        return Reply.okMessage(limit ? "limit order placed" : "position opened");
    }

    private Reply modify(Req r, Account a, String family) {
        Order o = cs.find(a, family, r.b("orderNo"));
        if (o == null || !(o.open || "COMMISSIONED".equals(o.limitStatus))) return Reply.fail(Routes.BAD_REQUEST, "no open position " + r.b("orderNo"));
        BigDecimal sp = number(r.b("stopProfit")), sl = number(r.b("stopLose"));
        String bad = stopsWrong(o.side, o.open ? o.openPrice : o.limitPrice, sp, sl);
        if (bad != null) return Reply.fail(Routes.BAD_REQUEST, bad);
        o.stopProfit = positive(sp);
        o.stopLose = positive(sl);
        return Reply.okMessage("stop profit and loss set");
    }

    /** Why stops are wrong for a side and price (a stop of 0 or none is no stop), or null. */
    private static String stopsWrong(String side, BigDecimal price, BigDecimal sp, BigDecimal sl) {
        int up = "RISE".equals(side) ? 1 : -1;
        if (positive(sp) != null && sp.compareTo(price) * up <= 0) return "stop profit must be " + (up > 0 ? "above" : "below") + " the opening price " + price.toPlainString();
        if (positive(sl) != null && sl.compareTo(price) * up >= 0) return "stop loss must be " + (up > 0 ? "below" : "above") + " the opening price " + price.toPlainString();
        return null;
    }

    private void cancel(Account a, Order o) {
        o.limitStatus = "CANCELLED";
        cs.move(a, o.family, o.margin, o.margin.negate());
    }

    private Reply list(Req r, Account a, String family, java.util.function.Predicate<Order> which) {
        List<Order> l = new ArrayList<>();
        for (Order o : cs.of(a, family)) if (which.test(o)) l.add(o);
        int num = intOr(r.q("pageNum"), 1), size = intOr(r.q("pageSize"), 20), from = Math.max(0, (num - 1) * size);
        JsonArray out = new JsonArray();
        for (int i = from; i < Math.min(l.size(), from + size); i++) out.add(json(l.get(i)));
        return Reply.ok(out);
    }

    /** An order as the app's UserStorage reads it. */
    private JsonObject json(Order o) {
        JsonObject j = new JsonObject();
        Market.Coin c = state.market.coin(o.symbol);
        BigDecimal now = price(o.symbol);
        j.addProperty("orderNo", o.orderNo);
        j.addProperty("symbol", o.symbol);
        j.addProperty("cfdCurrency", o.symbol);
        j.addProperty("cfdApplyType", o.side);
        j.addProperty("leveraged", o.leverage);
        j.addProperty("amount", o.amount.doubleValue());
        j.addProperty("positionPrice", (o.openPrice != null ? o.openPrice : o.limitPrice).toPlainString());
        j.addProperty("limitPrice", o.limitPrice == null ? o.openPrice.doubleValue() : o.limitPrice.doubleValue());
        j.addProperty("hangqingprice", now.toPlainString());
        j.addProperty("depositAmount", money(o.margin));
        if (o.stopProfit != null) j.addProperty("stopProfit", o.stopProfit.toPlainString());
        if (o.stopLose != null) j.addProperty("stopLose", o.stopLose.toPlainString());
        if (o.limitStatus != null) j.addProperty("cfdLimitPriceOrderStatus", o.limitStatus);
        j.addProperty("fee", "0");
        j.addProperty("interest", "0");
        j.addProperty("bumpriskrates", ContractState.WARN_RISK / 100);
        if (o.open) {
            j.addProperty("profitAndLoss", money(o.profitAt(now)));
            double risk = ContractState.risk(o, now);
            j.addProperty("risk", String.valueOf(risk / 100));
            j.addProperty("bzjfee", BigDecimal.valueOf(risk).setScale(2, RoundingMode.DOWN).toPlainString() + "%");
            // the price at which the risk rate falls to the forced-close level
            BigDecimal off = o.margin.multiply(BigDecimal.valueOf(1 - ContractState.UNWIND_RISK / 100)).divide(o.amount, c.pricePrecise, RoundingMode.HALF_UP);
            j.addProperty("prePrice", (o.rise() ? o.openPrice.subtract(off) : o.openPrice.add(off)).toPlainString());
        } else if (o.closed > 0) {
            j.addProperty("profitAndLoss", money(o.profit));
            j.addProperty("unwindPrice", o.closePrice.toPlainString());
            j.addProperty("remark", o.remark);
        }
        j.addProperty("createTime", String.valueOf(o.closed > 0 ? o.closed : o.created));
        j.addProperty("orderTime", time(o.created));
        return j;
    }

    private BigDecimal price(String symbol) {
        Market.Coin c = state.market.coin(symbol);
        return BigDecimal.valueOf(state.market.price(c)).setScale(c.pricePrecise, RoundingMode.HALF_UP);
    }

    private static BigDecimal number(String s) {
        try {
            return s == null || s.trim().isEmpty() ? null : new BigDecimal(s.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static BigDecimal positive(BigDecimal v) {
        return v == null || v.signum() <= 0 ? null : v;
    }

    private static int intOr(String s, int dflt) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return dflt;
        }
    }

    private static String money(BigDecimal v) {
        return v.setScale(4, RoundingMode.HALF_UP).toPlainString();
    }
}
