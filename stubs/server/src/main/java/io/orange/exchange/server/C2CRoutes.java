// The stand-in exchange server (the real backend can't be had): the C2C paths of the app's C2CApi — the coins,
// the merchant's prices and limits, buy and sell orders (a sale to one of the user's cards, with the trade
// password), the merchant's pay info, confirming a payment, cancelling, the order history, the bank list and
// the user's bank cards. State in C2CState.
package io.orange.exchange.server;

import static io.orange.exchange.server.Routes.BAD_REQUEST;
import static io.orange.exchange.server.Routes.authed;

import com.google.gson.JsonArray;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import io.orange.exchange.server.C2CState.Card;
import io.orange.exchange.server.C2CState.Order;
import io.orange.exchange.server.ExchangeServer.Handler;
import io.orange.exchange.server.ExchangeServer.Reply;
import io.orange.exchange.server.ExchangeServer.Req;
import java.math.BigDecimal;
import java.util.Map;

final class C2CRoutes {
    /** createOrder's state when the user's identity is not verified (the app then asks for it). */
    static final int NOT_VERIFIED = 41;

    private final ServerState state;
    private final C2CState c2c;

    C2CRoutes(ServerState state, Map<String, Handler> exact) {
        this.state = state;
        this.c2c = state.c2c;
        exact.put("mobile/c2c/tradeOrder/currencys", r -> {
            JsonArray a = new JsonArray();
            for (int i = 0; i < c2c.coins.size(); i++) {
                JsonObject o = new JsonObject();
                o.addProperty("currencyId", String.valueOf(i + 1));
                o.addProperty("symbol", c2c.coins.get(i));
                a.add(o);
            }
            return Reply.ok(a);
        });
        exact.put("mobile/c2c/tradeOrder/conf", authed(this::merchant));
        exact.put("mobile/c2c/tradeOrder/add", authed(this::add));
        exact.put("mobile/c2c/tradeOrder/getPayInfo", authed(this::payInfo));
        exact.put("mobile/c2c/tradeOrder/tradeTrue", authed(this::confirm));
        exact.put("mobile/c2c/order/state", authed(this::orderState));
        exact.put("mobile/c2c/tradeOrder/list", authed(this::history));
        exact.put("pubotc/own/otc/banks", r -> {
            JsonArray a = new JsonArray();
            for (Card c : c2c.banks) a.add(card(c));
            return Reply.ok(a);
        });
        exact.put("currency/otc/banks", authed(r -> {
            JsonArray a = new JsonArray();
            for (Card c : Routes.page(r, c2c.cards(r.account))) a.add(card(c));
            return Reply.ok(a);
        }));
        exact.put("mobile/c2c/bank/addBank", authed(this::addBank));
        exact.put("mobile/c2c/bank/del", authed(r -> {
            Card c = c2c.card(r.account, tail(r));
            if (c == null) return Reply.fail(BAD_REQUEST, "no such bank card: " + tail(r));
            c2c.cards.remove(c);
            return Reply.okMessage("bank card deleted");
        }));
    }

    /** The value a path ends in (tradeNo, bankId): the routes match the path without it. */
    private static String tail(Req r) {
        return r.path.substring(r.path.lastIndexOf('/') + 1);
    }

    private String symbol(Req r) {
        String s = r.b("symbol").toUpperCase();
        if (s.isEmpty() && !r.b("coinId").isEmpty()) {
            int i = Integer.parseInt(r.b("coinId")) - 1;
            s = i >= 0 && i < c2c.coins.size() ? c2c.coins.get(i) : "";
        }
        return c2c.coins.contains(s) ? s : null;
    }

    private Reply merchant(Req r) {
        String s = symbol(r);
        if (s == null) return Reply.fail(BAD_REQUEST, "coin is not traded C2C: " + r.b("symbol"));
        JsonObject o = new JsonObject();
        o.addProperty("buyPrice", c2c.buyPrice);
        o.addProperty("sellPrice", c2c.sellPrice);
        o.addProperty("min", c2c.min);
        o.addProperty("max", c2c.max);
        o.addProperty("amount", r.account.balance(Account.OTC, s).toPlainString());
        o.addProperty("buyCanTrade", c2c.buyOpen);
        o.addProperty("sellCanTrade", c2c.sellOpen);
        return Reply.ok(o);
    }

    /** Places an order; the answer is not enveloped data but {state, data: tradeNo} beside the code (C2COrderId). */
    private Reply add(Req r) {
        Account a = r.account;
        String s = symbol(r);
        int type = "2".equals(r.b("tradeType")) ? 2 : "1".equals(r.b("tradeType")) ? 1 : 0;
        if (s == null || type == 0) return Reply.fail(BAD_REQUEST, "coin or trade type is wrong");
        if (a.realNameState != 2) return created(NOT_VERIFIED, "please verify your identity first", null);
        BigDecimal amount;
        try {
            amount = new BigDecimal(r.b("amounts").trim());
        } catch (NumberFormatException e) {
            return Reply.fail(BAD_REQUEST, "amount is not a number");
        }
        if (!(type == 1 ? c2c.buyOpen : c2c.sellOpen)) return Reply.fail(BAD_REQUEST, "the merchant does not trade this way now");
        if (amount.compareTo(c2c.min) < 0 || amount.compareTo(c2c.max) > 0)
            return Reply.fail(BAD_REQUEST, "amount must be between " + c2c.min + " and " + c2c.max);
        Card card = null;
        if (type == 2) {
            card = c2c.card(a, r.b("bankId"));
            if (card == null) return Reply.fail(BAD_REQUEST, "please choose a bank card of your own");
            if (a.transPassword == null) return Reply.fail(BAD_REQUEST, "please set a trade password first");
            if (!a.transPassword.equals(r.b("payPassword"))) return Reply.fail(BAD_REQUEST, "trade password is wrong");
        }
        Order o = c2c.place(a, type, s, amount, card, state.assets);
        if (o == null) return Reply.fail(BAD_REQUEST, "insufficient balance: " + a.balance(Account.OTC, s).toPlainString() + " " + s + " available");
        return created(0, type == 1 ? "order placed, please pay the merchant" : "sell order placed", o.tradeNo);
    }

    private static Reply created(int st, String message, String tradeNo) {
        JsonObject o = new JsonObject();
        o.addProperty("code", String.valueOf(st));
        o.addProperty("message", message);
        o.addProperty("state", st);
        o.add("data", tradeNo == null ? JsonNull.INSTANCE : new JsonPrimitive(tradeNo));
        return Reply.json(o);
    }

    private Reply payInfo(Req r) {
        Order o = c2c.order(r.account, tail(r));
        if (o == null || o.tradeType != 1) return Reply.fail(BAD_REQUEST, "no such buy order: " + tail(r));
        JsonObject j = new JsonObject();
        j.addProperty("bankUserName", c2c.merchantCard.accountName);
        j.addProperty("bankName", c2c.merchantCard.bankName);
        j.addProperty("bankCardNo", c2c.merchantCard.cardNo);
        j.addProperty("total", o.total());
        j.addProperty("payState", o.payState);
        return Reply.ok(j);
    }

    /** The buyer says he has paid the merchant. */
    private Reply confirm(Req r) {
        Order o = c2c.order(r.account, tail(r));
        if (o == null || o.tradeType != 1) return Reply.fail(BAD_REQUEST, "no such buy order: " + tail(r));
        synchronized (c2c) {
            if (o.payState != C2CState.UNPAID) return Reply.fail(BAD_REQUEST, "the order is no longer waiting for payment");
            o.payState = C2CState.PAID;
        }
        return Reply.okMessage("payment confirmed, the merchant will credit you after checking it");
    }

    /** orderStateDto: JSON {tradeNo, payState}; the user may only cancel (2) an order not yet paid. */
    private Reply orderState(Req r) {
        JsonObject dto;
        try {
            dto = JsonParser.parseString(r.b("orderStateDto")).getAsJsonObject();
        } catch (RuntimeException e) {
            return Reply.fail(BAD_REQUEST, "orderStateDto must be {tradeNo, payState}");
        }
        String no = dto.has("tradeNo") ? dto.get("tradeNo").getAsString() : "";
        Order o = c2c.order(r.account, no);
        if (o == null) return Reply.fail(BAD_REQUEST, "no such order: " + no);
        if (!dto.has("payState") || dto.get("payState").getAsInt() != C2CState.CANCELLED)
            return Reply.fail(BAD_REQUEST, "an order can only be cancelled here");
        if (!c2c.cancel(o, state.assets)) return Reply.fail(BAD_REQUEST, "the order can no longer be cancelled");
        return Reply.okMessage("order cancelled");
    }

    private Reply history(Req r) {
        JsonArray a = new JsonArray();
        for (Order o : Routes.page(r, c2c.orders(r.account))) {
            JsonObject j = new JsonObject();
            j.addProperty("tradeNo", o.tradeNo);
            j.addProperty("tradeType", String.valueOf(o.tradeType));
            j.addProperty("symbol", o.symbol);
            j.addProperty("price", o.price.toPlainString());
            j.addProperty("amounts", o.amount.toPlainString());
            j.addProperty("total", o.total().toPlainString());
            j.addProperty("payState", String.valueOf(o.payState));
            j.addProperty("addTime", String.valueOf(o.time));
            a.add(j);
        }
        return Reply.ok(a);
    }

    private Reply addBank(Req r) {
        Account a = r.account;
        if (a.realNameState != 2) return Reply.fail(BAD_REQUEST, "please verify your identity first");
        String[] f = {r.b("bankAccountName"), r.b("bankName"), r.b("bankCardNo"), r.b("bankProName"), r.b("bankCityName"), r.b("bankBranchName")};
        for (String v : f) if (v.trim().isEmpty()) return Reply.fail(BAD_REQUEST, "every field of the card is required");
        Card bank = null;
        for (Card b : c2c.banks) if (b.bankName.equals(f[1]) || b.bankCode.equals(r.b("bankCode"))) bank = b;
        if (bank == null) return Reply.fail(BAD_REQUEST, "bank is not on the list: " + f[1]);
        for (Card c : c2c.cards(a)) if (c.cardNo.equals(f[2])) return Reply.fail(BAD_REQUEST, "this card is already bound");
        c2c.addCard(a, bank.bankName, bank.bankCode, f[0], f[2], f[3], f[4], f[5]);
        return Reply.okMessage("bank card added");
    }

    private static JsonObject card(Card c) {
        JsonObject o = new JsonObject();
        o.addProperty("id", c.id);
        o.addProperty("bankName", c.bankName);
        o.addProperty("bankCode", c.bankCode);
        o.addProperty("bankCardNo", c.cardNo);
        o.addProperty("bankBranchName", c.branch);
        o.addProperty("picture", "");
        return o;
    }
}
