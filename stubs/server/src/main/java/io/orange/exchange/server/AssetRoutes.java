// The stand-in exchange server (the real backend can't be had): the assets paths, as the app's MineApi and
// FollowApi declare them — overview, deposit coins and addresses, withdrawal, transfers between the main
// wallet and the contract, follow (FIXED_CONTRACT) and OTC accounts, their records, and each account's bills.
package io.orange.exchange.server;

import static io.orange.exchange.server.Routes.BAD_REQUEST;
import static io.orange.exchange.server.Routes.authed;
import static io.orange.exchange.server.Routes.first;
import static io.orange.exchange.server.Routes.money;
import static io.orange.exchange.server.Routes.page;
import static io.orange.exchange.server.Routes.time;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import io.orange.exchange.server.ExchangeServer.Handler;
import io.orange.exchange.server.ExchangeServer.Reply;
import io.orange.exchange.server.ExchangeServer.Req;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class AssetRoutes {
    private final ServerState state;

    AssetRoutes(ServerState state) {
        this.state = state;
    }

    void register(Map<String, Handler> exact) {
        exact.put("buc/user/asset/info", authed(this::assetsInfo));
        exact.put("buc/user/asset/coins", this::depositCoins);
        exact.put("buc/user/asset/chargeAddress", authed(this::chargeAddress));
        exact.put("buc/user/asset/withdraw", authed(this::withdraw));
        exact.put("buc/user/asset/coinRecords", authed(this::coinRecords));
        exact.put("buc/user/asset/transfer", authed(this::transfer));
        exact.put("contract/cfd/transfer", authed(this::transfer));
        exact.put("buc/user/asset/transRecords", authed(r -> transRecords(r, null)));
        exact.put("fixedCont/exchange/transRecords", authed(r -> transRecords(r, Account.FIXED_CONTRACT)));
        exact.put("ownotc/otc/transRecords", authed(this::otcTransRecords));
        exact.put("buc/user/accountLog", authed(r -> bills(r, Account.WALLET)));
        exact.put("contract/cfd/accountLog", authed(r -> bills(r, Account.CONTRACT)));
        exact.put("pubotc/otc/getAccountLogs", authed(r -> bills(r, Account.OTC)));
    }

    private Reply assetsInfo(Req r) {
        Account a = r.account;
        String coin = first(r, "baseSymbol", "coinName", "symbol");
        if (coin.isEmpty()) coin = "USDT";
        BigDecimal total = BigDecimal.ZERO;
        JsonObject o = new JsonObject();
        String[][] parts = {{Account.WALLET, "subAccountInfoVO"}, {Account.CONTRACT, "cfdSubAccountInfoVO"},
                {Account.FIXED_CONTRACT, "cfdFixedSubAccountInfoVO"}, {Account.OTC, "otcSubAccountInfoVO"}};
        for (String[] p : parts) {
            BigDecimal avail = a.balance(p[0], coin), frozen = a.frozen(p[0], coin), sum = avail.add(frozen);
            total = total.add(sum);
            JsonObject s = new JsonObject();
            s.addProperty("totalAmount", money(sum));
            s.addProperty("availableAmount", money(avail));
            s.addProperty("frozenAmount", money(frozen));
            o.add(p[1], s);
        }
        o.addProperty("totalAsserts", money(total));
        o.addProperty("cnyPrice", String.valueOf(state.market.usdtCnyPrice)); // CNY per USDT: the app multiplies
        return Reply.ok(o);
    }

    /**
     * As the app sends it (TransAssetActivity): "OUT" moves out of the main wallet (the trading account) into
     * accountType, "IN" moves from accountType back into the wallet; fails on a short balance.
     */
    private Reply transfer(Req r) {
        Account a = r.account;
        BigDecimal amount = amount(r.b("amount"));
        if (amount == null) return Reply.fail(BAD_REQUEST, "amount must be a positive number");
        String coin = r.b("coinName").isEmpty() ? "USDT" : r.b("coinName").toUpperCase();
        String type = r.b("type"), target = r.b("accountType");
        if (!a.balances.containsKey(target) || Account.WALLET.equals(target)) return Reply.fail(BAD_REQUEST, "unknown account type: " + target);
        if (!"IN".equals(type) && !"OUT".equals(type)) return Reply.fail(BAD_REQUEST, "type must be IN or OUT");
        boolean out = "OUT".equals(type);
        String from = out ? Account.WALLET : target, to = out ? target : Account.WALLET;
        synchronized (a) {
            if (a.balance(from, coin).compareTo(amount) < 0) return Reply.fail(BAD_REQUEST, "insufficient balance");
            a.credit(from, coin, amount.negate());
            a.credit(to, coin, amount);
            a.transfers.add(new Account.Transfer(amount.toPlainString(), coin, type, target, System.currentTimeMillis()));
        }
        String log = logType(target, out);
        state.assets.bill(a, from, log, coin, amount.negate());
        state.assets.bill(a, to, log, coin, amount);
        return Reply.okMessage("transferred");
    }

    /** The log type the app's records and bills name a transfer by (TransRecordAdapter, FollowBillAdapter). */
    private static String logType(String accountType, boolean outOfWallet) {
        if (Account.CONTRACT.equals(accountType)) return outOfWallet ? "CFD_TRANSFER_COIN_TO_CFD" : "CFD_TRANSFER_CFD_TO_COIN";
        if (Account.FIXED_CONTRACT.equals(accountType)) return outOfWallet ? "CFD_TRANSFER_COIN_TO_CFD_FIXED" : "CFD_TRANSFER_CFD_FIXED_TO_COIN";
        return outOfWallet ? "TRANSFER_COIN_TO_OTC" : "TRANSFER_OTC_TO_COIN";
    }

    private static BigDecimal amount(String s) {
        try {
            BigDecimal v = new BigDecimal(s.trim());
            return v.signum() > 0 ? v : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** The coins that can be deposited and withdrawn, one row per chain: symbol, series, chainName, confirmations, least deposit. */
    private static final String[][] COINS = {{"USDT", "ERC20", "USDT-ERC20", "12", "1"}, {"USDT", "TRC20", "USDT-TRC20", "20", "1"},
            {"USDT", "OMINI", "USDT-OMINI", "12", "1"}, {"BTC", "BTC", "BTC", "3", "0.001"}};

    private Reply depositCoins(Req r) {
        JsonArray a = new JsonArray();
        for (String[] c : COINS) {
            JsonObject o = new JsonObject();
            o.addProperty("symbol", c[0]);
            o.addProperty("series", c[1]);
            o.addProperty("chainName", c[2]);
            o.addProperty("confirm", Integer.parseInt(c[3]));
            o.addProperty("allowRecharge", true);
            o.addProperty("rechargeLimit", Double.parseDouble(c[4]));
            a.add(o);
        }
        return Reply.ok(a);
    }

    /** The account's deposit address on a chain (coinId, the chainName of getCoinsInfo), made once, then kept. */
    private Reply chargeAddress(Req r) {
        String chain = r.q("coinId").toUpperCase();
        boolean known = false;
        for (String[] c : COINS) known |= c[2].equals(chain);
        if (!known) return Reply.fail(BAD_REQUEST, "no deposits on chain: " + chain);
        String addr = r.account.depositAddresses.computeIfAbsent(chain, k -> {
            String hex = state.randomHex(40);
            return k.endsWith("TRC20") ? "T" + hex.substring(0, 33) : k.endsWith("ERC20") ? "0x" + hex : "1" + hex.substring(0, 33);
        });
        return Reply.ok(addr);
    }

    /**
     * A withdrawal (WithdrawVo) from the main wallet: the trade password, the Google code when the user turned
     * Google verification of withdrawals on, the order of the face check, and the balance; the amount is then
     * frozen until review.
     */
    private Reply withdraw(Req r) {
        Account a = r.account;
        if (a.transPassword == null) return Reply.fail(BAD_REQUEST, "please set a trade password first");
        if (!a.transPassword.equals(r.b("tradePwd"))) return Reply.fail(BAD_REQUEST, "trade password is wrong");
        if (a.withdrawGoogle && !Totp.verify(a.googleSecret, r.b("googleCode"), System.currentTimeMillis())) return Reply.fail(BAD_REQUEST, "Google code is wrong");
        if (r.b("orderNo").isEmpty()) return Reply.fail(BAD_REQUEST, "face verification is required");
        if (r.b("address").trim().isEmpty()) return Reply.fail(BAD_REQUEST, "address is required");
        BigDecimal amount = amount(r.b("amount"));
        if (amount == null) return Reply.fail(BAD_REQUEST, "amount must be a positive number");
        String coin = r.b("symbol").toUpperCase();
        synchronized (a) {
            if (a.balance(Account.WALLET, coin).compareTo(amount) < 0) return Reply.fail(BAD_REQUEST, "insufficient balance");
            a.credit(Account.WALLET, coin, amount.negate());
            a.frozen.get(Account.WALLET).merge(coin, amount, BigDecimal::add);
        }
        state.assets.record(a, new AssetBook.CoinRecord(2, coin, r.b("chainName"), r.b("address").trim(), amount.toPlainString(), "WAITING_AUDIT"));
        state.assets.bill(a, Account.WALLET, "WITHDRAW", coin, amount.negate());
        return Reply.okMessage("withdrawal submitted for review");
    }

    /** Deposit (type "1") or withdrawal ("2") records, both when type is empty; of one chain or coin when given. */
    private Reply coinRecords(Req r) {
        String type = r.q("type"), chain = r.q("coinId"), coin = r.q("symbol");
        List<AssetBook.CoinRecord> hits = new ArrayList<>();
        for (AssetBook.CoinRecord c : state.assets.records(r.account)) {
            if ((type.isEmpty() || type.equals(String.valueOf(c.type))) && (chain.isEmpty() || chain.equalsIgnoreCase(c.chain))
                    && (coin.isEmpty() || coin.equalsIgnoreCase(c.coin))) hits.add(c);
        }
        JsonArray out = new JsonArray();
        for (AssetBook.CoinRecord c : page(r, hits)) {
            JsonObject o = new JsonObject();
            o.addProperty("type", c.type);
            o.addProperty("symbol", c.coin);
            o.addProperty("chainName", c.chain);
            o.addProperty("address", c.address);
            o.addProperty("amount", c.amount);
            o.addProperty("state", c.state);
            o.addProperty("createTime", time(c.time));
            out.add(o);
        }
        return Reply.ok(out);
    }

    /** Transfers of one account type (all when null), newest first, as TransRecord rows. */
    private Reply transRecords(Req r, String accountType) {
        JsonArray out = new JsonArray();
        for (Account.Transfer t : page(r, transfersOf(r.account, accountType))) {
            JsonObject o = new JsonObject();
            o.addProperty("isHeader", false);
            o.addProperty("operateAmount", t.amount);
            o.addProperty("symbol", t.coinName);
            o.addProperty("logType", logType(t.accountType, "OUT".equals(t.type)));
            o.addProperty("createTime", time(t.time));
            o.addProperty("type", t.type);
            o.addProperty("status", "2");
            out.add(o);
        }
        return Reply.ok(out);
    }

    private Reply otcTransRecords(Req r) {
        JsonArray out = new JsonArray();
        for (Account.Transfer t : page(r, transfersOf(r.account, Account.OTC))) {
            JsonObject o = new JsonObject();
            o.addProperty("time", time(t.time));
            o.addProperty("symbol", t.coinName);
            o.addProperty("amount", t.amount);
            o.addProperty("type", logType(Account.OTC, "OUT".equals(t.type)));
            o.addProperty("status", "2");
            out.add(o);
        }
        return Reply.ok(out);
    }

    private static List<Account.Transfer> transfersOf(Account a, String accountType) {
        List<Account.Transfer> l = new ArrayList<>();
        synchronized (a) {
            for (int i = a.transfers.size() - 1; i >= 0; i--) {
                if (accountType == null || a.transfers.get(i).accountType.equals(accountType)) l.add(a.transfers.get(i));
            }
        }
        return l;
    }

    /** One account type's bills (FollowBill rows), of the log type asked (accountLogType, or the OTC body's type). */
    private Reply bills(Req r, String accountType) {
        JsonArray out = new JsonArray();
        for (AssetBook.Bill b : page(r, state.assets.bills(r.account, accountType, first(r, "accountLogType", "type")))) {
            JsonObject o = new JsonObject();
            o.addProperty("createTime", time(b.time));
            o.addProperty("logType", b.logType);
            o.addProperty("operateAmount", b.amount);
            o.addProperty("symbol", b.coin);
            out.add(o);
        }
        return Reply.ok(out);
    }
}
