// The stand-in exchange server (the real backend can't be had): the orders taken on OTC adverts and the
// quick-trade (apay) bills, with their states; the balances they hold and move live in the accounts.
package io.orange.exchange.server;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

public final class OtcOrders {
    /** An order on an advert. status as the app reads it: 1 unpaid, 2 paid, 3 done, 4 cancelled, 5 appealed;
     *  appealFile the picture sent with the appeal ("file:<name>:<size>");
     *  auditStatus of the buyer's bank statement: 4 asked for, 1 under review, 2 passed (or none asked), 3 refused;
     *  statement its pictures as uploaded ("file:<name>:<size>" each). */
    public static final class Order {
        public final String orderNo;
        public final OtcState.Advert advert;
        public final Account taker;
        public final String symbol, payType;
        public final BigDecimal amount, money;
        public String status = "1", auditStatus, statusBeforeAppeal = "", appealReason = "", appealType = "", appealFile = "";
        public final long createTime = System.currentTimeMillis();
        public long cancelTime;
        public final List<String> statement = new ArrayList<>();

        Order(String orderNo, OtcState.Advert advert, Account taker, String symbol, String payType, BigDecimal amount, BigDecimal money) {
            this.orderNo = orderNo;
            this.advert = advert;
            this.taker = taker;
            this.symbol = symbol;
            this.payType = payType;
            this.amount = amount;
            this.money = money;
            this.auditStatus = advert.needAccountStatement ? "4" : "2";
        }

        /** Whoever gives the coin: the advert owner of a SELL advert, else the taker. */
        public Account seller() {
            return "SELL".equals(advert.type) ? advert.owner : taker;
        }

        public Account buyer() {
            return "SELL".equals(advert.type) ? taker : advert.owner;
        }
    }

    /** A quick-trade bill at the server's price. status: 1 unpaid, 2 paid, 3 done, 4 cancelled. */
    public static final class Quick {
        public final int id;
        public final String orderNum;
        public final Account owner;
        public final String type, symbol, legalCurrency;
        public final BigDecimal quantity, unitPrice, totalPrice;
        public String status = "1";
        public final long createTime = System.currentTimeMillis();
        public long updateTime = createTime;

        Quick(int id, String orderNum, Account owner, String type, String symbol, String legalCurrency, BigDecimal quantity, BigDecimal unitPrice, BigDecimal totalPrice) {
            this.id = id;
            this.orderNum = orderNum;
            this.owner = owner;
            this.type = type;
            this.symbol = symbol;
            this.legalCurrency = legalCurrency;
            this.quantity = quantity;
            this.unitPrice = unitPrice;
            this.totalPrice = totalPrice;
        }
    }

    private final AtomicLong next = new AtomicLong(System.currentTimeMillis() % 100000000L * 100);
    public final List<Order> orders = Collections.synchronizedList(new ArrayList<>());
    public final List<Quick> quick = Collections.synchronizedList(new ArrayList<>());

    public Order add(OtcState.Advert advert, Account taker, String symbol, String payType, BigDecimal amount, BigDecimal money) {
        Order o = new Order("OTC" + next.incrementAndGet(), advert, taker, symbol, payType, amount, money);
        orders.add(0, o);
        return o;
    }

    public Quick addQuick(Account owner, String type, String symbol, String legalCurrency, BigDecimal quantity, BigDecimal unitPrice, BigDecimal totalPrice) {
        Quick q = new Quick(quick.size() + 1, "Q" + next.incrementAndGet(), owner, type, symbol, legalCurrency, quantity, unitPrice, totalPrice);
        quick.add(0, q);
        return q;
    }

    public Order order(String orderNo) {
        synchronized (orders) {
            for (Order o : orders) if (o.orderNo.equals(orderNo)) return o;
        }
        return null;
    }

    public Quick quick(String orderNum) {
        synchronized (quick) {
            for (Quick q : quick) if (q.orderNum.equals(orderNum)) return q;
        }
        return null;
    }
}
