// The stand-in exchange server (the real backend can't be had): OTC as the server keeps it — the
// adverts merchants publish (a sell advert freezes its unsold amount in the merchant's OTC balance) and
// each account's payment methods. Orders on adverts are kept by the OTC trading routes.
package io.orange.exchange.server;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public final class OtcState {
    /** An advert: type BUY or SELL as PublishAdVo sends it; status as the app reads it. */
    public static final class Advert {
        public final int id;
        public final Account owner;
        public final String type, symbol, legalCurrency, priceType, paymentType;
        public String price, floatRate, comment, status = "ON";
        public BigDecimal quantity, completeQuantity = BigDecimal.ZERO, frozenQuantity = BigDecimal.ZERO, minAmount, maxAmount;
        public boolean needAccountStatement;
        public final long createTime = System.currentTimeMillis();

        Advert(int id, Account owner, String type, String symbol, String legalCurrency, String priceType, String paymentType) {
            this.id = id;
            this.owner = owner;
            this.type = type;
            this.symbol = symbol;
            this.legalCurrency = legalCurrency;
            this.priceType = priceType;
            this.paymentType = paymentType;
        }

        /** What is still on offer: the quantity less what orders completed or hold. */
        public BigDecimal remaining() {
            return quantity.subtract(completeQuantity).subtract(frozenQuantity);
        }
    }

    /** A payment method of an account (paymentType as the app sends it: BANK, ALIPAY, WECHAT ...). */
    public static final class PayMethod {
        public final int id;
        public final Account owner;
        public final String paymentType, account, realName, bankName, bankAddress, currency, qrcode;
        public boolean enable = true;

        PayMethod(int id, Account owner, String paymentType, String account, String realName, String bankName, String bankAddress, String currency, String qrcode) {
            this.id = id;
            this.owner = owner;
            this.paymentType = paymentType;
            this.account = account;
            this.realName = realName;
            this.bankName = bankName;
            this.bankAddress = bankAddress;
            this.currency = currency;
            this.qrcode = qrcode;
        }
    }

    private final AtomicInteger nextId = new AtomicInteger(1);
    public final List<Advert> adverts = Collections.synchronizedList(new ArrayList<>());
    public final List<PayMethod> payMethods = Collections.synchronizedList(new ArrayList<>());

    /** Publishes an advert; a SELL advert freezes its quantity in the owner's OTC balance, refused (null) beyond it. */
    public Advert publish(Account owner, String type, String symbol, String legalCurrency, String priceType, String price,
                          BigDecimal quantity, BigDecimal minAmount, BigDecimal maxAmount, String paymentType) {
        if ("SELL".equalsIgnoreCase(type) && !freeze(owner, symbol, quantity)) return null;
        Advert a = new Advert(nextId.getAndIncrement(), owner, type.toUpperCase(), symbol.toUpperCase(), legalCurrency, priceType, paymentType);
        a.price = price;
        a.quantity = quantity;
        a.minAmount = minAmount;
        a.maxAmount = maxAmount;
        adverts.add(a);
        return a;
    }

    /** Moves an amount of the owner's OTC balance into frozen; false when the balance is short. */
    public boolean freeze(Account owner, String coin, BigDecimal amount) {
        synchronized (owner) {
            if (owner.balance(Account.OTC, coin).compareTo(amount) < 0) return false;
            owner.credit(Account.OTC, coin, amount.negate());
            owner.frozen.get(Account.OTC).merge(coin.toUpperCase(), amount, BigDecimal::add);
            return true;
        }
    }

    /** Gives frozen OTC balance back (a negative amount releases it out of the account: sold). */
    public void unfreeze(Account owner, String coin, BigDecimal amount, boolean back) {
        synchronized (owner) {
            owner.frozen.get(Account.OTC).merge(coin.toUpperCase(), amount.negate(), BigDecimal::add);
            if (back) owner.credit(Account.OTC, coin, amount);
        }
    }

    public PayMethod addPay(Account owner, String paymentType, String account, String realName, String bankName,
                            String bankAddress, String currency, String qrcode) {
        PayMethod p = new PayMethod(nextId.getAndIncrement(), owner, paymentType, account, realName, bankName, bankAddress, currency, qrcode);
        payMethods.add(p);
        return p;
    }

    /** The account's payment methods, enabled ones only when onlyEnabled. */
    public List<PayMethod> payMethods(Account owner, boolean onlyEnabled) {
        List<PayMethod> out = new ArrayList<>();
        synchronized (payMethods) {
            for (PayMethod p : payMethods) if (p.owner == owner && (p.enable || !onlyEnabled)) out.add(p);
        }
        return out;
    }

    public Advert advert(String id) {
        synchronized (adverts) {
            for (Advert a : adverts) if (String.valueOf(a.id).equals(id)) return a;
        }
        return null;
    }

    /** Orders taken on the adverts and quick-trade bills (kept by the OTC trading routes). */
    public final OtcOrders orders = new OtcOrders();
}
