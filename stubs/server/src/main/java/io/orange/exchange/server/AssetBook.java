// The stand-in exchange server (the real backend can't be had): each account's asset book — the bills
// (account logs, per account type: every amount that went in or out and why) and the deposit and
// withdrawal records of coins. Balances stay in Account, transfers in Account.transfers.
package io.orange.exchange.server;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class AssetBook {
    /** One account-log line: a signed amount that went in or out of one account type. */
    public static final class Bill {
        public final String accountType, logType, coin, amount;
        public final long time = System.currentTimeMillis();

        Bill(String accountType, String logType, String coin, String amount) {
            this.accountType = accountType;
            this.logType = logType;
            this.coin = coin;
            this.amount = amount;
        }
    }

    /** A deposit (type 1) or a withdrawal (type 2) of a coin on a chain; state as the app reads it (SUCCESS, WAITING_AUDIT ...). */
    public static final class CoinRecord {
        public final int type;
        public final String coin, chain, address, amount;
        public volatile String state;
        public final long time = System.currentTimeMillis();

        CoinRecord(int type, String coin, String chain, String address, String amount, String state) {
            this.type = type;
            this.coin = coin;
            this.chain = chain;
            this.address = address;
            this.amount = amount;
            this.state = state;
        }
    }

    private final Map<String, List<Bill>> bills = new ConcurrentHashMap<>();
    private final Map<String, List<CoinRecord>> records = new ConcurrentHashMap<>();

    /** Writes a bill line (a negative amount went out); other parts of the server call it for their own moves. */
    public void bill(Account a, String accountType, String logType, String coin, BigDecimal amount) {
        List<Bill> l = bills.computeIfAbsent(a.userId, k -> new ArrayList<>());
        synchronized (l) {
            l.add(new Bill(accountType, logType, coin.toUpperCase(), amount.toPlainString()));
        }
    }

    /** The bills of one account type, newest first, of one log type when logType is not empty. */
    public List<Bill> bills(Account a, String accountType, String logType) {
        List<Bill> out = new ArrayList<>(), l = bills.getOrDefault(a.userId, new ArrayList<>());
        synchronized (l) {
            for (int i = l.size() - 1; i >= 0; i--) {
                Bill b = l.get(i);
                if (b.accountType.equals(accountType) && (logType.isEmpty() || b.logType.equals(logType))) out.add(b);
            }
        }
        return out;
    }

    /** The deposit and withdrawal records, newest first. */
    public List<CoinRecord> records(Account a) {
        List<CoinRecord> out = new ArrayList<>(), l = records.getOrDefault(a.userId, new ArrayList<>());
        synchronized (l) {
            for (int i = l.size() - 1; i >= 0; i--) out.add(l.get(i));
        }
        return out;
    }

    CoinRecord record(Account a, CoinRecord c) {
        List<CoinRecord> l = records.computeIfAbsent(a.userId, k -> new ArrayList<>());
        synchronized (l) {
            l.add(c);
        }
        return c;
    }

    /** A deposit the chain (a CoinInfo chainName such as USDT-TRC20) has confirmed to the account's address: credits the main wallet, with its record and bill. */
    public void deposit(Account a, String coin, String chain, BigDecimal amount) {
        a.credit(Account.WALLET, coin, amount);
        record(a, new CoinRecord(1, coin.toUpperCase(), chain, a.depositAddresses.getOrDefault(chain, ""), amount.toPlainString(), "SUCCESS"));
        bill(a, Account.WALLET, "RECHARGE", coin, amount);
    }
}
