// The stand-in exchange server (the real backend can't be had): C2C as the server keeps it — the banks a
// card can be opened at, each account's bank cards, the seeded merchant (prices, limits, the card buyers pay
// to) and the orders with their pay states. A sale freezes its amount in the seller's OTC balance until the
// merchant pays (sold) or the order is cancelled (given back); a buy is credited once the merchant has the money.
package io.orange.exchange.server;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public final class C2CState {
    /** Pay states as the app reads them: 0 unpaid (a sale: the merchant has not paid), 1 paid, awaiting credit, 2 cancelled, 3 done. */
    public static final int UNPAID = 0, PAID = 1, CANCELLED = 2, DONE = 3;

    /** A bank of the list, or an account's card at one (owner set). */
    public static final class Card {
        public final int id;
        public final Account owner;
        public final String bankName, bankCode, accountName, cardNo, province, city, branch;

        Card(int id, Account owner, String bankName, String bankCode, String accountName, String cardNo, String province, String city, String branch) {
            this.id = id;
            this.owner = owner;
            this.bankName = bankName;
            this.bankCode = bankCode;
            this.accountName = accountName;
            this.cardNo = cardNo;
            this.province = province;
            this.city = city;
            this.branch = branch;
        }
    }

    /** A C2C order: tradeType 1 the user buys, 2 the user sells (to his card). */
    public static final class Order {
        public final String tradeNo, symbol;
        public final Account owner;
        public final int tradeType;
        public final BigDecimal price, amount;
        public final Card card;
        public final long time = System.currentTimeMillis();
        public volatile int payState = UNPAID;

        Order(String tradeNo, Account owner, int tradeType, String symbol, BigDecimal price, BigDecimal amount, Card card) {
            this.tradeNo = tradeNo;
            this.owner = owner;
            this.tradeType = tradeType;
            this.symbol = symbol;
            this.price = price;
            this.amount = amount;
            this.card = card;
        }

        public BigDecimal total() {
            return price.multiply(amount);
        }
    }

    private final AtomicInteger nextId = new AtomicInteger(1);
    /** The coins traded C2C (currencyId = index + 1). */
    public final List<String> coins = List.of("USDT");
    /** The merchant's prices (CNY per coin), order limits (coin) and the card buyers pay to. */
    public volatile BigDecimal buyPrice = new BigDecimal("7.05"), sellPrice = new BigDecimal("6.95"), min = new BigDecimal("10"), max = new BigDecimal("50000");
    public volatile boolean buyOpen = true, sellOpen = true;
    public final Card merchantCard = new Card(0, null, "China Merchants Bank", "CMB", "Orange C2C Merchant Ltd", "6214830100012345", "Guangdong", "Shenzhen", "Futian branch");
    public final List<Card> banks = new ArrayList<>();
    public final List<Card> cards = Collections.synchronizedList(new ArrayList<>());
    public final List<Order> orders = Collections.synchronizedList(new ArrayList<>());

    C2CState() {
        String[][] seed = {{"Industrial and Commercial Bank of China", "ICBC"}, {"China Construction Bank", "CCB"},
                {"Agricultural Bank of China", "ABC"}, {"Bank of China", "BOC"}, {"China Merchants Bank", "CMB"}};
        for (String[] b : seed) banks.add(new Card(nextId.getAndIncrement(), null, b[0], b[1], "", "", "", "", ""));
    }

    public Card addCard(Account owner, String bankName, String bankCode, String accountName, String cardNo, String province, String city, String branch) {
        Card c = new Card(nextId.getAndIncrement(), owner, bankName, bankCode, accountName, cardNo, province, city, branch);
        cards.add(c);
        return c;
    }

    /** The account's cards, newest first. */
    public List<Card> cards(Account owner) {
        List<Card> out = new ArrayList<>();
        synchronized (cards) {
            for (Card c : cards) if (c.owner == owner) out.add(0, c);
        }
        return out;
    }

    public Card card(Account owner, String id) {
        for (Card c : cards(owner)) if (String.valueOf(c.id).equals(id)) return c;
        return null;
    }

    /** The account's orders, newest first. */
    public List<Order> orders(Account owner) {
        List<Order> out = new ArrayList<>();
        synchronized (orders) {
            for (Order o : orders) if (o.owner == owner) out.add(0, o);
        }
        return out;
    }

    public Order order(Account owner, String tradeNo) {
        for (Order o : orders(owner)) if (o.tradeNo.equals(tradeNo)) return o;
        return null;
    }

    /** Places an order at the merchant's price; a sale freezes its amount in the OTC balance (null when short). */
    public Order place(Account owner, int tradeType, String symbol, BigDecimal amount, Card card, AssetBook book) {
        if (tradeType == 2) {
            synchronized (owner) {
                if (owner.balance(Account.OTC, symbol).compareTo(amount) < 0) return null;
                owner.credit(Account.OTC, symbol, amount.negate());
                owner.frozen.get(Account.OTC).merge(symbol, amount, BigDecimal::add);
            }
            book.bill(owner, Account.OTC, "C2C_SELL_FROZEN", symbol, amount.negate());
        }
        Order o = new Order("C2C" + System.currentTimeMillis() + nextId.getAndIncrement(), owner, tradeType, symbol,
                tradeType == 1 ? buyPrice : sellPrice, amount, card);
        orders.add(o);
        return o;
    }

    /** The merchant ends an order: a buy he was paid for is credited, a sale is paid to the seller's card. */
    public synchronized boolean complete(Order o, AssetBook book) {
        if (o.payState != (o.tradeType == 1 ? PAID : UNPAID)) return false;
        if (o.tradeType == 1) {
            o.owner.credit(Account.OTC, o.symbol, o.amount);
            book.bill(o.owner, Account.OTC, "OTC_BUY", o.symbol, o.amount);
        } else {
            synchronized (o.owner) {
                o.owner.frozen.get(Account.OTC).merge(o.symbol, o.amount.negate(), BigDecimal::add);
            }
            book.bill(o.owner, Account.OTC, "C2CSELL", o.symbol, o.amount.negate());
        }
        o.payState = DONE;
        return true;
    }

    /** Cancels an order not yet paid; a sale's frozen amount goes back to the seller. */
    public synchronized boolean cancel(Order o, AssetBook book) {
        if (o.payState != UNPAID) return false;
        if (o.tradeType == 2) {
            synchronized (o.owner) {
                o.owner.frozen.get(Account.OTC).merge(o.symbol, o.amount.negate(), BigDecimal::add);
                o.owner.credit(Account.OTC, o.symbol, o.amount);
            }
            book.bill(o.owner, Account.OTC, "C2C_CANCEL_FROZEN", o.symbol, o.amount);
        }
        o.payState = CANCELLED;
        return true;
    }
}
