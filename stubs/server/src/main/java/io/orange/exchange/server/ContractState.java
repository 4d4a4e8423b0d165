// The stand-in exchange server (the real backend can't be had): contract trading state — orders and
// positions per account and contract family (the real account "contract", the simulated account
// "mncontract", the fixed contract "fixedCont"), the margin each holds, and the balances they use: the
// account's CONTRACT and FIXED_CONTRACT balances, and for the simulated account demo money kept here.
// Limit orders fill, stops trigger and positions are force-closed when the server's own market price
// reaches them (checked on each request of the account).
package io.orange.exchange.server;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public final class ContractState {
    public static final String REAL = "contract", MOCK = "mncontract", FIXED = "fixedCont";
    /** Demo money a simulated account starts with. */
    public static final BigDecimal MOCK_FUNDS = new BigDecimal("10000");
    /** Risk rates in percent (equity / margin): warned below WARN, force-closed at or below UNWIND. */
    public static final double WARN_RISK = 50, UNWIND_RISK = 20;

    /** An order; a market order, or a limit order once filled, is a position until closed. */
    public static final class Order {
        public final String orderNo, userId, family, symbol, side;   // side RISE or FALL
        public final int leverage;
        public BigDecimal amount, margin;
        public final BigDecimal limitPrice;        // null for a market order
        public BigDecimal openPrice, closePrice, profit, stopProfit, stopLose;
        /** COMMISSIONED (pending), COMPLETED (filled), CANCELLED; null for a market order. */
        public String limitStatus;
        public boolean open;
        public String remark = "";
        public final long created = System.currentTimeMillis();
        public long filled, closed;

        Order(String orderNo, String userId, String family, String symbol, String side, int leverage, BigDecimal amount, BigDecimal limitPrice) {
            this.orderNo = orderNo;
            this.userId = userId;
            this.family = family;
            this.symbol = symbol;
            this.side = side;
            this.leverage = leverage;
            this.amount = amount;
            this.limitPrice = limitPrice;
        }

        public boolean rise() {
            return "RISE".equals(side);
        }

        /** Profit of the position at a price. */
        public BigDecimal profitAt(BigDecimal price) {
            BigDecimal d = price.subtract(openPrice).multiply(amount);
            return rise() ? d : d.negate();
        }
    }

    private final AtomicLong nextNo = new AtomicLong(1);
    public final List<Order> orders = Collections.synchronizedList(new ArrayList<>());
    private final Map<String, BigDecimal> mockAvail = new ConcurrentHashMap<>(), mockFrozen = new ConcurrentHashMap<>();

    String newOrderNo() {
        return "C" + System.currentTimeMillis() + String.format("%04d", nextNo.getAndIncrement() % 10000);
    }

    static String accountType(String family) {
        return FIXED.equals(family) ? Account.FIXED_CONTRACT : Account.CONTRACT;
    }

    public BigDecimal available(Account a, String family) {
        if (MOCK.equals(family)) return mockAvail.computeIfAbsent(a.userId, k -> MOCK_FUNDS);
        return a.balance(accountType(family), "USDT");
    }

    public BigDecimal frozen(Account a, String family) {
        if (MOCK.equals(family)) return mockFrozen.getOrDefault(a.userId, BigDecimal.ZERO);
        return a.frozen(accountType(family), "USDT");
    }

    /** Moves money: {@code avail} onto the available balance, {@code frozen} onto the margin held. */
    void move(Account a, String family, BigDecimal avail, BigDecimal frozen) {
        synchronized (a) {
            if (MOCK.equals(family)) {
                mockAvail.put(a.userId, available(a, family).add(avail));
                mockFrozen.merge(a.userId, frozen, BigDecimal::add);
            } else {
                a.credit(accountType(family), "USDT", avail);
                a.frozen.get(accountType(family)).merge("USDT", frozen, BigDecimal::add);
            }
        }
    }

    public List<Order> of(Account a, String family) {
        List<Order> l = new ArrayList<>();
        synchronized (orders) {
            for (int i = orders.size() - 1; i >= 0; i--) {
                Order o = orders.get(i);
                if (o.userId.equals(a.userId) && o.family.equals(family)) l.add(o);
            }
        }
        return l;
    }

    public Order find(Account a, String family, String orderNo) {
        for (Order o : of(a, family)) if (o.orderNo.equals(orderNo)) return o;
        return null;
    }

    static BigDecimal margin(BigDecimal price, BigDecimal amount, int leverage) {
        return price.multiply(amount).divide(BigDecimal.valueOf(leverage), 8, RoundingMode.HALF_UP);
    }

    /** Equity over margin, in percent. */
    static double risk(Order o, BigDecimal price) {
        return o.margin.signum() == 0 ? 100 : o.margin.add(o.profitAt(price)).divide(o.margin, MathContext.DECIMAL64).doubleValue() * 100;
    }

    /** Opens the position of an order at a price; its margin is already held. */
    void fill(Order o, BigDecimal price) {
        o.openPrice = price;
        o.open = true;
        o.filled = System.currentTimeMillis();
        if (o.limitPrice != null) o.limitStatus = "COMPLETED";
    }

    /** Closes {@code amount} of a position at a price (all of it when null); returns the closed part. */
    Order close(Account a, Order o, BigDecimal price, BigDecimal amount, String remark) {
        synchronized (a) {
            Order part = o;
            if (amount != null && amount.signum() > 0 && amount.compareTo(o.amount) < 0) {
                part = new Order(newOrderNo(), o.userId, o.family, o.symbol, o.side, o.leverage, amount, o.limitPrice);
                part.openPrice = o.openPrice;
                part.filled = o.filled;
                part.margin = o.margin.multiply(amount).divide(o.amount, 8, RoundingMode.HALF_UP);
                o.margin = o.margin.subtract(part.margin);
                o.amount = o.amount.subtract(amount);
                orders.add(part);
            }
            // a loss never takes more than the position's margin
            BigDecimal profit = part.profitAt(price).max(part.margin.negate());
            part.open = false;
            part.closePrice = price;
            part.profit = profit;
            part.closed = System.currentTimeMillis();
            part.remark = remark;
            move(a, part.family, part.margin.add(profit), part.margin.negate());
            return part;
        }
    }

    /** Fills the limit orders, triggers the stops and force-closes the positions the market price has reached. */
    void settle(Account a, String family, Market market) {
        for (Order o : of(a, family)) {
            Market.Coin c = market.coin(o.symbol);
            BigDecimal p = BigDecimal.valueOf(market.price(c));
            if ("COMMISSIONED".equals(o.limitStatus) && (o.rise() ? p.compareTo(o.limitPrice) <= 0 : p.compareTo(o.limitPrice) >= 0)) {
                fill(o, o.limitPrice);
            }
            if (!o.open) continue;
            int up = o.rise() ? 1 : -1;
            if (o.stopProfit != null && p.compareTo(o.stopProfit) * up >= 0) close(a, o, p, null, "stop profit");
            else if (o.stopLose != null && p.compareTo(o.stopLose) * up <= 0) close(a, o, p, null, "stop loss");
            else if (risk(o, p) <= UNWIND_RISK) close(a, o, p, null, "forced close");
        }
    }
}
