// The stand-in exchange server (the real backend can't be had): the paths of OTC trading (OtcApi) —
// the coins traded OTC, the adverts on offer, orders taken on them (pay, release, cancel, appeal) and
// quick trades at the server's price. Adverts live in OtcState, orders in OtcOrders.
package io.orange.exchange.server;

import static io.orange.exchange.server.Routes.BAD_REQUEST;
import static io.orange.exchange.server.Routes.authed;
import static io.orange.exchange.server.Routes.page;
import static io.orange.exchange.server.Routes.time;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import io.orange.exchange.server.ExchangeServer.Handler;
import io.orange.exchange.server.ExchangeServer.Reply;
import io.orange.exchange.server.ExchangeServer.Req;
import io.orange.exchange.server.OtcOrders.Order;
import io.orange.exchange.server.OtcOrders.Quick;
import io.orange.exchange.server.OtcState.Advert;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

final class OtcRoutes {
    /** Minutes a buyer has to pay. */
    static final int PAY_MINUTES = 15;
    /** Orders a buyer may cancel in a day; past it he takes no sell advert until the next day. */
    static final int CANCEL_LIMIT = 3;
    private final ExchangeServer server;
    private final ServerState state;
    private final OtcOrders book;

    OtcRoutes(ExchangeServer server, ServerState state, Map<String, Handler> exact) {
        this.server = server;
        this.state = state;
        this.book = state.otc.orders;
        exact.put("ownotc/otc/currency/getOtcCurrencyList", this::currencies);
        exact.put("ownotc/otc/goods/qryGoods", own(this::goods));
        exact.put("ownotc/otc/priceByGoodsNo", own(this::goodsPrice));
        exact.put("ownotc/otc/createOrder", own(this::createOrder));
        exact.put("ownotc/otc/orderInfo", own(r -> Reply.ok(view(mine(r, r.q("orderNum")), r.account))));
        exact.put("ownotc/otc/orderList", own(this::orderList));
        exact.put("ownotc/otc/paymentByOrder", own(r -> "POST".equals(r.method) ? markQuickPaid(r) : payment(r)));
        exact.put("ownotc/otc/payOrder", own(this::payOrder));
        exact.put("ownotc/otc/payCoin", own(this::payCoin));
        exact.put("ownotc/otc/cancelOrder", own(this::cancelOrder));
        exact.put("ownotc/otc/getContract", own(this::contract));
        exact.put("ownotc/otc/uploadBankFile", own(this::uploadStatement));
        exact.put("currency/otc/appeal/appealSend", own(this::appeal));
        exact.put("currency/otc/appeal/appealCancel", own(this::cancelAppeal));
        exact.put("currency/otc/apay/createPrePaymentBill", own(this::quickBill));
        exact.put("currency/otc/apay/orderList", own(this::quickList));
        exact.put("currency/otc/apay/orderDetail", own(r -> Reply.ok(quickView(myQuick(r)))));
        exact.put("currency/otc/apay/cancelTakeOrder", own(this::quickCancel));
    }

    /** The pairs traded OTC (symbol the coin, nameEn the legal currency): USDT first, then the market's coins, in CNY. */
    private Reply currencies(Req r) {
        JsonArray a = new JsonArray();
        a.add(currency(1, "USDT"));
        int id = 2;
        for (Market.Coin c : state.market.coins()) a.add(currency(id++, c.symbol));
        return Reply.ok(a);
    }

    private static JsonObject currency(int id, String symbol) {
        JsonObject o = new JsonObject();
        o.addProperty("currencyId", id);
        o.addProperty("symbol", symbol);
        o.addProperty("nameEn", "CNY");
        return o;
    }

    // ================= adverts on offer =================

    /** Adverts on offer: type "1" buy adverts, "2" sell adverts (as the app numbers them), of a coin and currency. */
    private Reply goods(Req r) {
        String type = "1".equals(r.b("type")) ? "BUY" : "2".equals(r.b("type")) ? "SELL" : "";
        JsonArray a = new JsonArray();
        List<Advert> all = new ArrayList<>();
        synchronized (state.otc.adverts) {
            for (Advert ad : state.otc.adverts) {
                if (!"ON".equals(ad.status) || ad.remaining().signum() <= 0 || (!type.isEmpty() && !type.equals(ad.type))) continue;
                if (!r.b("symbol").isEmpty() && !r.b("symbol").equalsIgnoreCase(ad.symbol)) continue;
                if (!r.b("legalCurrency").isEmpty() && !r.b("legalCurrency").equalsIgnoreCase(ad.legalCurrency)) continue;
                if (!r.b("paymentType").isEmpty() && !ad.paymentType.contains(r.b("paymentType"))) continue;
                all.add(ad);
            }
        }
        for (Advert ad : page(r, all)) a.add(goodsView(ad));
        return Reply.ok(a);
    }

    private JsonObject goodsView(Advert ad) {
        JsonObject o = new JsonObject();
        o.addProperty("id", String.valueOf(ad.id));
        o.addProperty("goodsNo", String.valueOf(ad.id));
        o.addProperty("customerId", ad.owner.userId);
        o.addProperty("nickName", ad.owner.nickName);
        o.addProperty("type", typeNo(ad));
        o.addProperty("status", ad.status);
        o.addProperty("symbol", ad.symbol);
        o.addProperty("legalCurrency", ad.legalCurrency);
        o.addProperty("price", ad.price);
        o.addProperty("priceType", ad.priceType);
        o.addProperty("quantity", ad.quantity.toPlainString());
        o.addProperty("completeQuantity", ad.completeQuantity.toPlainString());
        o.addProperty("frozenQuantity", ad.frozenQuantity.toPlainString());
        o.addProperty("syAmount", ad.remaining().toPlainString());
        o.addProperty("minAmount", ad.minAmount == null ? "0" : ad.minAmount.toPlainString());
        o.addProperty("maxAmount", ad.maxAmount == null ? "" : ad.maxAmount.toPlainString());
        o.addProperty("paymentType", ad.paymentType);
        o.addProperty("comment", ad.comment == null ? "" : ad.comment);
        o.addProperty("needAccountStatement", ad.needAccountStatement);
        o.addProperty("createTime", time(ad.createTime));
        int done = 0;
        synchronized (book.orders) {
            for (Order x : book.orders) if (x.advert.owner == ad.owner && "3".equals(x.status)) done++;
        }
        o.addProperty("orderCount30", done);
        return o;
    }

    private static String typeNo(Advert ad) {
        return "SELL".equals(ad.type) ? "2" : "1";
    }

    private Reply goodsPrice(Req r) {
        Advert ad = state.otc.advert(r.q("goodsNo"));
        return ad == null || !"ON".equals(ad.status) ? Reply.fail(BAD_REQUEST, "this advert is no longer on offer") : Reply.ok(ad.price);
    }

    // ================= orders on adverts =================

    /** Takes an advert: transType "2" buys from a sell advert, "1" sells to a buy advert (trade password, coin frozen). */
    private Reply createOrder(Req r) {
        Account me = r.account;
        Advert ad = state.otc.advert(r.b("goodsNo"));
        if (ad == null || !"ON".equals(ad.status)) return Reply.fail(BAD_REQUEST, "this advert is no longer on offer");
        if (ad.owner == me) return Reply.fail(BAD_REQUEST, "you cannot trade with your own advert");
        if (me.realNameState != 2) return Reply.fail(BAD_REQUEST, "complete identity verification before trading OTC");
        boolean sell = "1".equals(r.b("transType"));
        if (!r.b("transType").equals(sell ? "1" : "2") || sell == "SELL".equals(ad.type))
            return Reply.fail(BAD_REQUEST, "this advert does not " + (sell ? "buy" : "sell"));
        if (!sell && cancelledToday(me) >= CANCEL_LIMIT) return Reply.fail(BAD_REQUEST, "you have cancelled " + CANCEL_LIMIT + " orders today: buy again tomorrow");
        BigDecimal amount = decimal(r.b("amount"));
        if (amount == null || amount.signum() <= 0) return Reply.fail(BAD_REQUEST, "enter the amount to trade");
        if (!Arrays.asList(ad.paymentType.split(",")).contains(r.b("tradeWay")))
            return Reply.fail(BAD_REQUEST, "the advert does not accept this payment method");
        BigDecimal money = amount.multiply(new BigDecimal(ad.price)).setScale(2, RoundingMode.HALF_UP);
        if (ad.minAmount != null && money.compareTo(ad.minAmount) < 0)
            return Reply.fail(BAD_REQUEST, "the total is below the advert's minimum of " + ad.minAmount.toPlainString() + " " + ad.legalCurrency);
        if (ad.maxAmount != null && ad.maxAmount.signum() > 0 && money.compareTo(ad.maxAmount) > 0)
            return Reply.fail(BAD_REQUEST, "the total is above the advert's maximum of " + ad.maxAmount.toPlainString() + " " + ad.legalCurrency);
        synchronized (ad) {
            if (amount.compareTo(ad.remaining()) > 0)
                return Reply.fail(BAD_REQUEST, "the advert has only " + ad.remaining().toPlainString() + " " + ad.symbol + " left");
            if (sell) {
                if (me.transPassword == null) return Reply.fail(BAD_REQUEST, "set a trade password first");
                if (!me.transPassword.equals(r.b("transPwd"))) return Reply.fail(BAD_REQUEST, "trade password is wrong");
                if (!state.otc.freeze(me, ad.symbol, amount)) return Reply.fail(BAD_REQUEST, "not enough " + ad.symbol + " in your OTC account");
            }
            ad.frozenQuantity = ad.frozenQuantity.add(amount);
        }
        Order o = book.add(ad, me, ad.legalCurrency + "/" + ad.symbol, r.b("tradeWay"), amount, money);
        return Reply.ok(view(o, me));
    }

    /** An order as its party [me] sees it: orderType the advert's type number, isSelf when me took it. */
    private JsonObject view(Order o, Account me) {
        JsonObject v = new JsonObject();
        v.addProperty("orderNo", o.orderNo);
        v.addProperty("orderType", typeNo(o.advert));
        v.addProperty("status", o.status);
        v.addProperty("symbol", o.symbol);
        v.addProperty("legalCurrency", o.advert.legalCurrency);
        v.addProperty("price", Double.parseDouble(o.advert.price));
        v.addProperty("quantity", o.amount.doubleValue());
        v.addProperty("amount", o.money.doubleValue());
        v.addProperty("createTime", time(o.createTime));
        v.addProperty("createdAt", time(o.createTime));
        long left = "1".equals(o.status) ? Math.max(0, (o.createTime + PAY_MINUTES * 60000L - System.currentTimeMillis()) / 1000) : 0;
        v.addProperty("timeOut", String.valueOf(left));
        v.addProperty("expiresAt", time(o.createTime + PAY_MINUTES * 60000L));
        v.addProperty("payType", o.payType);
        v.addProperty("providerName", o.advert.owner.nickName);
        v.addProperty("providerWallet", o.advert.paymentType);
        v.addProperty("underwriterName", (me == o.taker ? o.advert.owner : o.taker).nickName);
        v.addProperty("auditStatus", o.auditStatus);
        if (!o.statement.isEmpty()) {   // one URL a picture, served by Routes.image; none before an upload (the app stops at an empty list)
            JsonArray urls = new JsonArray();
            for (int i = 1; i <= o.statement.size(); i++) urls.add(server.httpUrl() + "mobile/static/img/statement-" + o.orderNo + "-" + i + ".png");
            v.add("fileUrls", urls);
        }
        v.addProperty("appealSource", "5".equals(o.status) ? "ORANGEX" : "");
        v.addProperty("reason", o.appealReason);
        v.addProperty("cashDeposit", 0);
        v.addProperty("cancelCount", CANCEL_LIMIT);
        v.addProperty("payCancelCount", String.valueOf(cancelledToday(o.buyer())));
        v.addProperty("isSelf", me == o.taker);
        return v;
    }

    /** The orders [buyer] has cancelled since midnight. */
    private int cancelledToday(Account buyer) {
        long midnight = LocalDate.now().atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
        int n = 0;
        synchronized (book.orders) {
            for (Order o : book.orders) if (o.buyer() == buyer && "4".equals(o.status) && o.cancelTime >= midnight) n++;
        }
        return n;
    }

    /** The order named, if [r]'s account is a party to it (else Refused). */
    private Order mine(Req r, String orderNo) {
        Order o = book.order(orderNo);
        if (o == null || (o.taker != r.account && o.advert.owner != r.account)) throw new Refused("no such order: " + orderNo);
        return o;
    }

    private Reply orderList(Req r) {
        String status = r.b("tradeType");
        List<Order> all = new ArrayList<>();
        synchronized (book.orders) {
            for (Order o : book.orders)
                if ((o.taker == r.account || o.advert.owner == r.account) && (status.isEmpty() || status.equals(o.status))) all.add(o);
        }
        JsonArray a = new JsonArray();
        for (Order o : page(r, all)) a.add(view(o, r.account));
        return Reply.ok(a);
    }

    /** Where the buyer pays: the seller's payment method of the order's pay type. */
    private Reply payment(Req r) {
        Order o = mine(r, r.q("orderNum"));
        for (OtcState.PayMethod p : state.otc.payMethods(o.seller(), true)) {
            if (!p.paymentType.equals(o.payType)) continue;
            JsonObject v = new JsonObject();
            v.addProperty("name", p.realName);
            v.addProperty("realName", p.realName);
            v.addProperty("account", p.account);
            v.addProperty("bankName", p.bankName);
            v.addProperty("bankAddress", p.bankAddress);
            v.addProperty("qrcode", p.qrcode == null ? "" : p.qrcode);
            v.addProperty("fileName", p.qrcode == null ? "" : p.qrcode);
            return Reply.ok(v);
        }
        return Reply.fail(BAD_REQUEST, "the seller has no payment method of this kind");
    }

    /** The buyer says he has paid. */
    private Reply payOrder(Req r) {
        Order o = mine(r, r.b("orderNo"));
        if (o.buyer() != r.account) return Reply.fail(BAD_REQUEST, "only the buyer marks an order paid");
        if (!"1".equals(o.status)) return Reply.fail(BAD_REQUEST, "this order is not waiting for payment");
        o.status = "2";
        return Reply.okMessage("marked as paid");
    }

    /** The seller releases the coin: his frozen coin goes to the buyer's OTC account. */
    private Reply payCoin(Req r) {
        Order o = mine(r, r.b("orderNo"));
        if (o.seller() != r.account) return Reply.fail(BAD_REQUEST, "only the seller releases the coin");
        if (!"2".equals(o.status) && !"5".equals(o.status)) return Reply.fail(BAD_REQUEST, "the buyer has not paid this order");
        Advert ad = o.advert;
        synchronized (ad) {
            state.otc.unfreeze(o.seller(), ad.symbol, o.amount, false);
            o.buyer().credit(Account.OTC, ad.symbol, o.amount);
            ad.frozenQuantity = ad.frozenQuantity.subtract(o.amount);
            ad.completeQuantity = ad.completeQuantity.add(o.amount);
        }
        o.status = "3";
        return Reply.okMessage("coin released");
    }

    /** The buyer cancels an unpaid order: the advert gets its amount back, a selling taker his coin. */
    private Reply cancelOrder(Req r) {
        Order o = mine(r, r.b("orderNo"));
        if (o.buyer() != r.account) return Reply.fail(BAD_REQUEST, "only the buyer cancels an order");
        if (!"1".equals(o.status)) return Reply.fail(BAD_REQUEST, "only an unpaid order can be cancelled");
        synchronized (o.advert) {
            o.advert.frozenQuantity = o.advert.frozenQuantity.subtract(o.amount);
            if (o.seller() == o.taker) state.otc.unfreeze(o.taker, o.advert.symbol, o.amount, true);
        }
        o.status = "4";
        o.cancelTime = System.currentTimeMillis();
        return Reply.okMessage("order cancelled");
    }

    /** The buyer's bank statement, where the advert asks for one: it waits for the seller's review (auditStatus 1). */
    private Reply uploadStatement(Req r) {
        Order o = mine(r, r.b("orderNum"));
        if (o.buyer() != r.account || !"1".equals(o.status)) return Reply.fail(BAD_REQUEST, "only the buyer of an unpaid order uploads a statement");
        if (!"4".equals(o.auditStatus) && !"3".equals(o.auditStatus)) return Reply.fail(BAD_REQUEST, "no statement is asked for this order now");
        o.auditStatus = "1";
        o.statement.clear();
        o.statement.addAll(r.files);
        return Reply.okMessage("statement uploaded, waiting for review");
    }

    /** The other party's phone number. */
    private Reply contract(Req r) {
        Order o = mine(r, r.q("orderNum"));
        return Reply.ok((o.taker == r.account ? o.advert.owner : o.taker).mobile);
    }

    private Reply appeal(Req r) {
        Order o = mine(r, r.b("uuexNum"));
        if (r.b("reason").trim().isEmpty()) return Reply.fail(BAD_REQUEST, "give the reason of the appeal");
        if (!"1".equals(o.status) && !"2".equals(o.status)) return Reply.fail(BAD_REQUEST, "this order cannot be appealed now");
        o.statusBeforeAppeal = o.status;
        o.appealReason = r.b("reason");
        o.appealType = r.b("appealType");
        o.appealFile = r.b("files");
        o.status = "5";
        return Reply.okMessage("appeal submitted");
    }

    private Reply cancelAppeal(Req r) {
        Order o = mine(r, r.b("uuexNum"));
        if (!"5".equals(o.status)) return Reply.fail(BAD_REQUEST, "this order has no appeal");
        o.status = o.statusBeforeAppeal;
        return Reply.okMessage("appeal withdrawn");
    }

    // ================= quick trade =================

    /** The server's price of a coin in CNY. */
    private BigDecimal quickPrice(String coin) {
        BigDecimal cny = BigDecimal.valueOf(state.market.usdtCnyPrice);
        if ("USDT".equalsIgnoreCase(coin)) return cny;
        Market.Coin c = state.market.coin(coin);
        return c == null ? null : BigDecimal.valueOf(state.market.price(c)).multiply(cny).setScale(2, RoundingMode.HALF_UP);
    }

    /** A quick bill: tradeType "1" buys, "2" sells (coin frozen); quantity, or failing that the money, at the server's price. */
    private Reply quickBill(Req r) {
        String coin = r.b("coinName").toUpperCase(), cur = r.b("currencyName").toUpperCase();
        BigDecimal price = quickPrice(coin);
        if (price == null || !"CNY".equals(cur)) return Reply.fail(BAD_REQUEST, "no quick trade of " + coin + " in " + cur);
        BigDecimal qty = decimal(r.b("quantity")), money = decimal(r.b("orderPrice"));
        if (qty == null && money != null) qty = money.divide(price, 6, RoundingMode.DOWN);
        if (qty == null || qty.signum() <= 0) return Reply.fail(BAD_REQUEST, "enter the amount to trade");
        String type = r.b("tradeType");
        if (!"1".equals(type) && !"2".equals(type)) return Reply.fail(BAD_REQUEST, "unknown trade type: " + type);
        if ("2".equals(type) && !state.otc.freeze(r.account, coin, qty)) return Reply.fail(BAD_REQUEST, "not enough " + coin + " in your OTC account");
        Quick q = book.addQuick(r.account, type, coin, cur, qty, price, qty.multiply(price).setScale(2, RoundingMode.HALF_UP));
        JsonObject v = quickView(q);
        JsonObject init = new JsonObject();
        init.addProperty("billCode", q.orderNum);
        init.addProperty("merchantId", "stand-in");
        init.addProperty("merchantSign", "");
        init.addProperty("requestTimestamp", q.createTime);
        v.add("initToPayment", init);
        return Reply.ok(v);
    }

    private JsonObject quickView(Quick q) {
        JsonObject v = new JsonObject();
        v.addProperty("acceptPageUrl", payLink(q));
        v.addProperty("acceptanceName", "stand-in acceptor");
        v.addProperty("afterDiscountFreeAmount", 0);
        v.addProperty("createTime", q.createTime);
        v.addProperty("customerId", Integer.parseInt(q.owner.userId.replaceAll("\\D", "0")));
        v.addProperty("id", q.id);
        v.addProperty("legalCurrency", q.legalCurrency);
        v.addProperty("orderNo", q.orderNum);
        v.addProperty("orderNum", q.orderNum);
        v.addProperty("paymentMethodCode", "");
        v.addProperty("quantity", q.quantity.doubleValue());
        v.addProperty("showFreeAmount", 0);
        v.addProperty("status", q.status);
        v.addProperty("symbol", q.symbol);
        v.addProperty("totalPrice", q.totalPrice.doubleValue());
        v.addProperty("type", q.type);
        v.addProperty("unitPrice", q.unitPrice.doubleValue());
        v.addProperty("updateTime", q.updateTime);
        long left = "1".equals(q.status) ? Math.max(0, (q.createTime + PAY_MINUTES * 60000L - System.currentTimeMillis()) / 1000) : 0;
        v.addProperty("orderTimeOut", left);
        v.addProperty("orderPayLink", payLink(q));
        v.addProperty("isSelf", "true");
        return v;
    }

    private String payLink(Quick q) {
        return server.httpUrl() + "mobile/static/page/apay-" + q.orderNum + ".html";
    }

    private Quick myQuick(Req r) {
        Quick q = book.quick(r.b("merchantOrderCode").isEmpty() ? r.b("orderNum") : r.b("merchantOrderCode"));
        if (q == null || q.owner != r.account) throw new Refused("no such quick order");
        return q;
    }

    private Reply quickList(Req r) {
        String status = r.b("orderStatus");
        List<Quick> all = new ArrayList<>();
        synchronized (book.quick) {
            for (Quick q : book.quick) if (q.owner == r.account && (status.isEmpty() || status.equals(q.status))) all.add(q);
        }
        JsonArray a = new JsonArray();
        for (Quick q : page(r, all)) a.add(quickView(q));
        return Reply.ok(a);
    }

    private Reply quickCancel(Req r) {
        Quick q = myQuick(r);
        if (!"1".equals(q.status)) return Reply.fail(BAD_REQUEST, "only an unpaid order can be cancelled");
        if ("2".equals(q.type)) state.otc.unfreeze(q.owner, q.symbol, q.quantity, true);
        q.status = "4";
        q.updateTime = System.currentTimeMillis();
        return Reply.okMessage("order cancelled");
    }

    /** The user says he has paid a quick buy. */
    private Reply markQuickPaid(Req r) {
        Quick q = myQuick(r);
        if (!"1".equals(q.type) || !"1".equals(q.status)) return Reply.fail(BAD_REQUEST, "this order is not waiting for payment");
        q.status = "2";
        q.updateTime = System.currentTimeMillis();
        return Reply.okMessage("marked as paid");
    }

    /** Logged in, and an order that isn't the caller's answered as the error envelope. */
    private static Handler own(Handler h) {
        return authed(r -> {
            try {
                return h.handle(r);
            } catch (Refused e) {
                return Reply.fail(BAD_REQUEST, e.getMessage());
            }
        });
    }

    private static BigDecimal decimal(String s) {
        try {
            return s == null || s.trim().isEmpty() ? null : new BigDecimal(s.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    static final class Refused extends RuntimeException {
        Refused(String message) {
            super(message);
        }
    }
}
