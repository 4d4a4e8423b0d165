// The stand-in exchange server (the real backend can't be had): the paths of OTC adverts and payment
// methods (OtcApi) — a merchant publishes, stops, restarts and takes down his adverts (a sell advert
// freezes its amount in his OTC balance until taken down) and keeps his payment methods; both in OtcState.
package io.orange.exchange.server;

import static io.orange.exchange.server.Routes.BAD_REQUEST;
import static io.orange.exchange.server.Routes.authed;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import io.orange.exchange.server.ExchangeServer.Handler;
import io.orange.exchange.server.ExchangeServer.Reply;
import io.orange.exchange.server.ExchangeServer.Req;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

final class AdvertRoutes {
    /** Publishing limits (legal currency per order and per day) and the float band (percent of the market price). */
    static final BigDecimal SINGLE_MIN = new BigDecimal("100"), SINGLE_MAX = new BigDecimal("50000");
    static final double DAY_MAX = 200000;
    static final String UP_FLOAT = "110", DOWN_FLOAT = "90";

    private final ExchangeServer server;
    private final OtcState otc;

    AdvertRoutes(ExchangeServer server, ServerState state, Map<String, Handler> exact) {
        this.server = server;
        this.otc = state.otc;
        exact.put("ownotc/otc/goods/qrySet", authed(this::config));
        exact.put("ownotc/otc/goods/addGoods", authed(this::publish));
        exact.put("ownotc/otc/goods/qryUserGoods", authed(this::ownAdverts));
        exact.put("ownotc/otc/goods/qryOneGoods", authed(r -> withOwn(r, (q, a) -> Reply.ok(advert(a)))));
        exact.put("ownotc/otc/goods/startStopGoods", authed(r -> withOwn(r, this::startStop)));
        exact.put("ownotc/otc/goods/offOneGoods", authed(r -> withOwn(r, this::takeDown)));
        exact.put("ownotc/otc/pay/list", authed(this::payList));
        exact.put("ownotc/otc/pay/addPay", authed(this::addPay));
        exact.put("ownotc/otc/pay/udpPay", authed(this::updatePay));
    }

    /** The limits, the OTC balance of the coin and the enabled payment methods the publish screen offers. */
    private Reply config(Req r) {
        JsonObject o = new JsonObject();
        o.addProperty("singleGoodsMax", SINGLE_MAX.toPlainString());
        o.addProperty("singleGoodsMin", SINGLE_MIN.toPlainString());
        o.addProperty("daySingleMax", DAY_MAX);
        o.addProperty("upFloat", UP_FLOAT);
        o.addProperty("downFloat", DOWN_FLOAT);
        o.addProperty("syAccount", r.account.balance(Account.OTC, r.q("symbol").isEmpty() ? "USDT" : r.q("symbol")).doubleValue());
        JsonArray pays = new JsonArray();
        for (OtcState.PayMethod p : otc.payMethods(r.account, true)) {
            JsonObject m = new JsonObject();
            m.addProperty("paymentType", p.paymentType);
            pays.add(m);
        }
        o.add("paymentList", pays);
        return Reply.ok(o);
    }

    /** addGoods (PublishAdVo): type "1" buy, "2" sell; a sell advert beyond the OTC balance is refused. */
    private Reply publish(Req r) {
        Account a = r.account;
        if (!a.acceptance) return Reply.fail(BAD_REQUEST, "only OTC merchants can publish adverts");
        if (a.transPassword == null) return Reply.fail(BAD_REQUEST, "please set a trade password first");
        if (!a.transPassword.equals(r.b("payPassword"))) return Reply.fail(BAD_REQUEST, "trade password is wrong");
        String type = "1".equals(r.b("type")) ? "BUY" : "2".equals(r.b("type")) ? "SELL" : null;
        BigDecimal price = number(r.b("price")), quantity = number(r.b("quantity")), min = number(r.b("minAmount"));
        if (type == null || price == null || quantity == null || min == null) return Reply.fail(BAD_REQUEST, "type, price, quantity and minimum amount are required");
        if (min.compareTo(SINGLE_MIN) < 0 || min.compareTo(SINGLE_MAX) > 0)
            return Reply.fail(BAD_REQUEST, "the minimum amount must be between " + SINGLE_MIN + " and " + SINGLE_MAX);
        if (min.compareTo(price.multiply(quantity)) > 0) return Reply.fail(BAD_REQUEST, "the minimum amount is above the advert's total");
        if ("1".equals(r.b("priceType"))) {
            BigDecimal rate = number(r.b("floatRate"));
            if (rate == null || rate.compareTo(new BigDecimal(DOWN_FLOAT)) < 0 || rate.compareTo(new BigDecimal(UP_FLOAT)) > 0)
                return Reply.fail(BAD_REQUEST, "the float rate must be between " + DOWN_FLOAT + " and " + UP_FLOAT);
        }
        List<String> own = new ArrayList<>();
        for (OtcState.PayMethod p : otc.payMethods(a, true)) own.add(p.paymentType);
        List<String> pays = r.b("paymentType").isEmpty() ? Collections.emptyList() : Arrays.asList(r.b("paymentType").split(","));
        if (pays.isEmpty() || !own.containsAll(pays)) return Reply.fail(BAD_REQUEST, "choose payment methods you have set up and enabled");
        String symbol = r.b("symbol").isEmpty() ? "USDT" : r.b("symbol");
        BigDecimal max = number(r.b("maxAmount")); // none sent: an order may take up to the advert's total
        OtcState.Advert ad = otc.publish(a, type, symbol, r.b("legalCurrency"), r.b("priceType"), price.toPlainString(),
                quantity, min, max == null ? price.multiply(quantity) : max, r.b("paymentType"));
        if (ad == null) return Reply.fail(BAD_REQUEST, "insufficient OTC balance: " + Routes.money(a.balance(Account.OTC, symbol)) + " " + symbol.toUpperCase() + " available");
        ad.floatRate = r.b("floatRate");
        ad.comment = r.b("comment");
        ad.needAccountStatement = "true".equals(r.b("needAccountStatement"));
        return Reply.okMessage("advert published");
    }

    /** qryUserGoods: the user's own adverts of tradeType "1" (buy) or "2" (sell), newest first. */
    private Reply ownAdverts(Req r) {
        String type = "1".equals(r.b("tradeType")) ? "BUY" : "SELL";
        List<OtcState.Advert> mine = new ArrayList<>();
        synchronized (otc.adverts) {
            for (OtcState.Advert a : otc.adverts) if (a.owner == r.account && a.type.equals(type)) mine.add(0, a);
        }
        JsonArray out = new JsonArray();
        for (OtcState.Advert a : Routes.page(r, mine)) out.add(advert(a));
        return Reply.ok(out);
    }

    /** startStopGoods: "STOP" pauses a listed advert, "ON" lists a stopped one again; a taken-down one stays down. */
    private Reply startStop(Req r, OtcState.Advert a) {
        String to = r.b("status");
        if (!"ON".equals(to) && !"STOP".equals(to)) return Reply.fail(BAD_REQUEST, "status must be ON or STOP");
        if ("OFF".equals(a.status)) return Reply.fail(BAD_REQUEST, "this advert has been taken down");
        a.status = to;
        return Reply.okMessage("ON".equals(to) ? "advert listed" : "advert stopped");
    }

    /** offOneGoods: takes the advert down; a sell advert gives its unsold, unheld amount back to the OTC balance. */
    private Reply takeDown(Req r, OtcState.Advert a) {
        synchronized (a) {
            if ("OFF".equals(a.status)) return Reply.fail(BAD_REQUEST, "this advert has already been taken down");
            a.status = "OFF";
            if ("SELL".equals(a.type)) otc.unfreeze(a.owner, a.symbol, a.remaining(), true);
        }
        return Reply.okMessage("advert taken down");
    }

    private interface OnAdvert {
        Reply handle(Req r, OtcState.Advert a);
    }

    private Reply withOwn(Req r, OnAdvert h) {
        OtcState.Advert a = otc.advert(r.p("goodsId"));
        return a == null || a.owner != r.account ? Reply.fail(BAD_REQUEST, "no such advert of yours") : h.handle(r, a);
    }

    private static JsonObject advert(OtcState.Advert a) {
        JsonObject o = new JsonObject();
        o.addProperty("id", String.valueOf(a.id));
        o.addProperty("status", a.status);
        o.addProperty("symbol", a.symbol);
        o.addProperty("type", "BUY".equals(a.type) ? "1" : "2");
        o.addProperty("price", a.price);
        o.addProperty("priceType", a.priceType);
        o.addProperty("quantity", a.quantity.toPlainString());
        o.addProperty("completeQuantity", a.completeQuantity.toPlainString());
        o.addProperty("minAmount", a.minAmount.toPlainString());
        o.addProperty("comment", a.comment);
        o.addProperty("paymentType", a.paymentType);
        o.addProperty("needAccountStatement", a.needAccountStatement);
        o.addProperty("createTime", Routes.time(a.createTime));
        return o;
    }

    // ---- payment methods: "01" bank card, "02" Alipay, "03" WeChat ----

    private Reply payList(Req r) {
        JsonArray out = new JsonArray();
        for (OtcState.PayMethod p : otc.payMethods(r.account, false)) {
            JsonObject o = new JsonObject();
            o.addProperty("id", String.valueOf(p.id));
            o.addProperty("paymentType", p.paymentType);
            o.addProperty("account", p.account);
            o.addProperty("bankName", p.bankName);
            o.addProperty("enable", p.enable);
            out.add(o);
        }
        return Reply.ok(out);
    }

    /** addPay (multipart): Alipay and WeChat need their QR picture ("files"), a bank card its bank. */
    private Reply addPay(Req r) {
        Account a = r.account;
        if (a.transPassword == null) return Reply.fail(BAD_REQUEST, "please set a trade password first");
        if (!a.transPassword.equals(r.b("payPassword"))) return Reply.fail(BAD_REQUEST, "trade password is wrong");
        String type = r.b("paymentType");
        if (!Arrays.asList("01", "02", "03").contains(type)) return Reply.fail(BAD_REQUEST, "unknown payment type: " + type);
        if (r.b("account").isEmpty() || r.b("realName").isEmpty()) return Reply.fail(BAD_REQUEST, "name and account are required");
        if ("01".equals(type) && r.b("bankName").isEmpty()) return Reply.fail(BAD_REQUEST, "choose the bank");
        boolean picture = r.b("files").startsWith("file:");
        if (!"01".equals(type) && !picture) return Reply.fail(BAD_REQUEST, "the payment QR code picture is required");
        for (OtcState.PayMethod p : otc.payMethods(a, false))
            if (p.paymentType.equals(type) && p.account.equals(r.b("account"))) return Reply.fail(BAD_REQUEST, "this account has been added already");
        String qr = picture ? server.httpUrl() + "mobile/static/img/payqr-" + a.userId + "-" + type + ".png" : "";
        otc.addPay(a, type, r.b("account"), r.b("realName"), r.b("bankName"), r.b("bankAddress"), r.b("currency"), qr);
        return Reply.okMessage("payment method added");
    }

    /** udpPay (OwnOtcPaymentModReqVO): switches one of the user's payment methods on or off. */
    private Reply updatePay(Req r) {
        for (OtcState.PayMethod p : otc.payMethods(r.account, false)) {
            if (String.valueOf(p.id).equals(r.b("id"))) {
                p.enable = Boolean.parseBoolean(r.b("enable"));
                return Reply.okMessage(p.enable ? "payment method enabled" : "payment method disabled");
            }
        }
        return Reply.fail(BAD_REQUEST, "no such payment method of yours");
    }

    private static BigDecimal number(String s) {
        try {
            BigDecimal v = new BigDecimal(s.trim());
            return v.signum() > 0 ? v : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
