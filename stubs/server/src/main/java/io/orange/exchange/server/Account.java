// The stand-in exchange server (the real backend can't be had): one registered user as the server keeps
// it — credentials exactly as the app sent them, security settings, identity record and balances.
package io.orange.exchange.server;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class Account {
    /** Account types balances are kept under (TransferVo.accountType names, plus the main wallet). */
    public static final String WALLET = "WALLET";
    public static final String CONTRACT = "CONTRACT";
    public static final String FIXED_CONTRACT = "FIXED_CONTRACT";
    public static final String OTC = "OTC";

    /** One transfer between the main wallet and another account type. */
    public static final class Transfer {
        public final String amount, coinName, type, accountType;
        public final long time;

        Transfer(String amount, String coinName, String type, String accountType, long time) {
            this.amount = amount;
            this.coinName = coinName;
            this.type = type;
            this.accountType = accountType;
            this.time = time;
        }
    }

    public final String userId;
    public final String userCode;        // this user's own invite code
    public String mobile = "";
    public String email = "";
    public String areaCode = "";
    /** The password string exactly as the app sent it at registration (the app encrypts it first). */
    public String password;
    public String inviterCode = "";
    public String source = "";
    public String nickName = "";
    public String resume = "";
    public String icon = "";
    public String transPassword;          // as sent, null until set
    public String googleSecret;           // bound secret, null when unbound
    public String pendingGoogleSecret;    // issued by getGoogleInfo, bound by bindGoogle
    public boolean withdrawGoogle;
    public boolean gestureEnable;
    public String kycLevel = "KYC_LEVEL_0";
    public int realNameState = 0;         // 2 verified, 1 under review, 3 refused, 0 none
    public String reason = "";            // why the last review refused
    public String realName = "", surName = "", idCardNo = "", idCardType = "", national = "";
    public boolean followAccount;
    public boolean acceptance;            // an accepting OTC merchant: may publish adverts
    public final long createdAt = System.currentTimeMillis();
    /** balances.get(accountType).get(coin) */
    public final Map<String, Map<String, BigDecimal>> balances = new LinkedHashMap<>();
    public final Map<String, Map<String, BigDecimal>> frozen = new LinkedHashMap<>();
    public final List<Transfer> transfers = new ArrayList<>();
    /** Deposit addresses by "COIN/CHAIN". */
    public final Map<String, String> depositAddresses = new java.util.concurrent.ConcurrentHashMap<>();

    Account(String userId, String userCode) {
        this.userId = userId;
        this.userCode = userCode;
        for (String t : new String[]{WALLET, CONTRACT, FIXED_CONTRACT, OTC}) {
            balances.put(t, new LinkedHashMap<>());
            frozen.put(t, new LinkedHashMap<>());
        }
    }

    public synchronized BigDecimal balance(String accountType, String coin) {
        Map<String, BigDecimal> m = balances.get(accountType);
        return m == null ? BigDecimal.ZERO : m.getOrDefault(coin.toUpperCase(), BigDecimal.ZERO);
    }

    public synchronized BigDecimal frozen(String accountType, String coin) {
        Map<String, BigDecimal> m = frozen.get(accountType);
        return m == null ? BigDecimal.ZERO : m.getOrDefault(coin.toUpperCase(), BigDecimal.ZERO);
    }

    /** Adds (or with a negative amount takes) a balance; used by transfers and by tests to fund an account. */
    public synchronized void credit(String accountType, String coin, BigDecimal amount) {
        balances.computeIfAbsent(accountType, k -> new LinkedHashMap<>()).merge(coin.toUpperCase(), amount, BigDecimal::add);
    }

    public boolean hasMobile() {
        return mobile != null && !mobile.isEmpty();
    }

    public boolean hasEmail() {
        return email != null && !email.isEmpty();
    }
}
