// The stand-in exchange server (the real backend can't be had): everything it knows, in memory —
// accounts and sessions, the image and SMS/email codes it issued, devices, the market and the
// start-up content (banners, notices, activity popups, app version, service lines, stop-service windows).
// Tests read it through ExchangeServer.state() (e.g. the verification code "sent" to a phone).
package io.orange.exchange.server;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public final class ServerState {

    /** A verification code the server "sent" by SMS or email. */
    public static final class SentCode {
        public final String account, areaCode, bizType, code;
        public final long time;
        public boolean used;

        SentCode(String account, String areaCode, String bizType, String code, long time) {
            this.account = account;
            this.areaCode = areaCode;
            this.bizType = bizType;
            this.code = code;
            this.time = time;
        }
    }

    public static final class Banner {
        public final String imageUri, htmlUrl;

        Banner(String imageUri, String htmlUrl) {
            this.imageUri = imageUri;
            this.htmlUrl = htmlUrl;
        }
    }

    public static final class Popup {
        public final int id;
        public final String htmlUrl, imageUrl;
        public final int disableHours;
        public int readCount;

        Popup(int id, String htmlUrl, String imageUrl, int disableHours) {
            this.id = id;
            this.htmlUrl = htmlUrl;
            this.imageUrl = imageUrl;
            this.disableHours = disableHours;
        }
    }

    public static final class Notice {
        public final String title, htmlUrl;

        Notice(String title, String htmlUrl) {
            this.title = title;
            this.htmlUrl = htmlUrl;
        }
    }

    /** A maintenance window; the app shows a stop-service popup while one is listed. */
    public static final class StopWindow {
        public final String title, startIso, endIso;

        public StopWindow(String title, String startIso, String endIso) {
            this.title = title;
            this.startIso = startIso;
            this.endIso = endIso;
        }
    }

    /** id, English name, internal name, traditional-script name, ISO short name, calling code. */
    static final String[][] COUNTRIES = {
            {"1", "China", "中国", "中國", "CN", "86"},
            {"2", "Hong Kong", "香港", "香港", "HK", "852"},
            {"3", "Taiwan", "台湾", "台灣", "TW", "886"},
            {"4", "Singapore", "新加坡", "新加坡", "SG", "65"},
            {"5", "Japan", "日本", "日本", "JP", "81"},
            {"6", "South Korea", "韩国", "韓國", "KR", "82"},
            {"7", "United States", "美国", "美國", "US", "1"},
            {"8", "United Kingdom", "英国", "英國", "GB", "44"},
            {"9", "Germany", "德国", "德國", "DE", "49"},
            {"10", "Australia", "澳大利亚", "澳大利亞", "AU", "61"}};

    final SecureRandom random = new SecureRandom();
    private final AtomicInteger nextUserId = new AtomicInteger(10001);

    public final Market market = new Market();
    /** Contract orders, positions and the simulated account's money (ContractRoutes). */
    public final ContractState contracts = new ContractState();
    /** Accounts by userId, in registration order. */
    public final Map<String, Account> accounts = Collections.synchronizedMap(new LinkedHashMap<>());
    /** Session token -> userId. */
    public final Map<String, String> tokens = Collections.synchronizedMap(new LinkedHashMap<>());
    /** Image-code id -> the digits drawn on it. */
    public final Map<String, String> imageCodes = Collections.synchronizedMap(new LinkedHashMap<>());
    public final List<SentCode> sentCodes = Collections.synchronizedList(new ArrayList<>());
    /** Password-reset tickets (from checkCode) -> account. */
    public final Map<String, String> resetTickets = Collections.synchronizedMap(new LinkedHashMap<>());
    /** Old-phone check signs (from checkAccount) -> userId. */
    public final Map<String, String> phoneSigns = Collections.synchronizedMap(new LinkedHashMap<>());
    /** Device records uploaded by the app (request bodies as received). */
    public final List<Map<String, Object>> devices = Collections.synchronizedList(new ArrayList<>());

    public final List<Banner> banners = Collections.synchronizedList(new ArrayList<>());
    public final List<Banner> activityBanners = Collections.synchronizedList(new ArrayList<>());
    public final List<Popup> popups = Collections.synchronizedList(new ArrayList<>());
    public final List<Notice> notices = Collections.synchronizedList(new ArrayList<>());
    public final List<StopWindow> stopWindows = Collections.synchronizedList(new ArrayList<>());
    /** Bills and deposit/withdrawal records of every account. */
    public final AssetBook assets = new AssetBook();
    public final OtcState otc = new OtcState();
    /** C2C: the bank list, users' cards, the merchant and the orders (C2CRoutes). */
    public final C2CState c2c = new C2CState();
    /** Copy trading: the traders, follows and logs (set by FollowRoutes). */
    public FollowState follow;

    /** The newest app version the server offers (the app compares newVersion with its own 32, the manifest's versionCode). */
    public volatile int latestVersionCode = 32;
    public volatile String latestVersionName = "1.0.32";
    public volatile String latestVersionNote = "";
    public volatile boolean forceUpdate = false;
    /** Further service lines ("host:port") the server lists after its own. */
    public final List<String> serviceLines = Collections.synchronizedList(new ArrayList<>());

    ServerState() {
    }

    /** Seeds the start-up content; image URLs point at this server. */
    void seed(String httpBase) {
        banners.add(new Banner(httpBase + "mobile/static/img/banner-1.png", httpBase + "mobile/static/page/banner-1.html"));
        banners.add(new Banner(httpBase + "mobile/static/img/banner-2.png", httpBase + "mobile/static/page/banner-2.html"));
        // links to the app's own screens (HomeFragment.handleBannerLink): the risk calculator, the account mode
        banners.add(new Banner(httpBase + "mobile/static/img/banner-3.png", "contractcalculator"));
        banners.add(new Banner(httpBase + "mobile/static/img/banner-4.png", "accountmode"));
        activityBanners.add(new Banner(httpBase + "mobile/static/img/activity-1.png", httpBase + "mobile/static/page/activity-1.html"));
        popups.add(new Popup(1, httpBase + "mobile/static/page/popup-1.html", httpBase + "mobile/static/img/popup-1.png", 24));
        notices.add(new Notice("Contract trading for BTC, ETH, EOS, LTC, BCH and ETC is open", httpBase + "mobile/static/page/notice-1.html"));
        notices.add(new Notice("Scheduled maintenance announcements appear here", httpBase + "mobile/static/page/notice-2.html"));
    }

    // ---- accounts ----

    Account newAccount() {
        String id = String.valueOf(nextUserId.getAndIncrement());
        String code;
        do {
            code = randomDigits(6);
        } while (findByInviteCode(code) != null);
        Account a = new Account(id, code);
        accounts.put(id, a);
        return a;
    }

    /** A registered account with a phone number and the password string as the app sends it (what register leaves). */
    public Account addAccount(String mobile, String areaCode, String appPassword) {
        Account a = newAccount();
        a.mobile = mobile;
        a.areaCode = areaCode;
        a.password = appPassword;
        a.nickName = "user" + a.userId;
        return a;
    }

    /** The account whose mobile number or email is {@code account} (as the app sends it), or null. */
    public Account findAccount(String account) {
        if (account == null || account.isEmpty()) return null;
        synchronized (accounts) {
            for (Account a : accounts.values()) {
                if (account.equals(a.mobile) || account.equalsIgnoreCase(a.email)) return a;
            }
        }
        return null;
    }

    public Account findByInviteCode(String code) {
        if (code == null || code.isEmpty()) return null;
        synchronized (accounts) {
            for (Account a : accounts.values()) if (code.equals(a.userCode)) return a;
        }
        return null;
    }

    /** The account a session token belongs to, or null. */
    public Account accountForToken(String token) {
        String id = token == null ? null : tokens.get(token);
        return id == null ? null : accounts.get(id);
    }

    String newToken(Account a) {
        String t = randomHex(32);
        tokens.put(t, a.userId);
        return t;
    }

    /** Ends the review of an identity submission at its level: passed (state 2; a passed basic check is KYC_LEVEL_2,
     *  KYC.1 as the app reads it) or refused for a reason (state 3, as the app reads it). */
    public void review(Account a, boolean pass, String reason) {
        if (pass && "KYC_LEVEL_1".equals(a.kycLevel)) a.kycLevel = "KYC_LEVEL_2";
        a.realNameState = pass ? 2 : 3;
        a.reason = pass ? "" : reason;
    }

    // ---- codes ----

    String newImageCode() {
        String id = randomHex(16);
        imageCodes.put(id, randomDigits(4));
        return id;
    }

    SentCode sendCode(String account, String areaCode, String bizType) {
        SentCode c = new SentCode(account, areaCode == null ? "" : areaCode, bizType == null ? "" : bizType, randomDigits(6), System.currentTimeMillis());
        sentCodes.add(c);
        System.out.println("stand-in server: code " + c.code + " sent to " + account + " (" + c.bizType + ")"); // the user's SMS/mail
        return c;
    }

    /** The newest code sent to this phone number or email, or null (what the user would read on the phone). */
    public String lastCode(String account) {
        SentCode c = lastSent(account);
        return c == null ? null : c.code;
    }

    SentCode lastSent(String account) {
        synchronized (sentCodes) {
            for (int i = sentCodes.size() - 1; i >= 0; i--) {
                SentCode c = sentCodes.get(i);
                if (c.account.equalsIgnoreCase(account)) return c;
            }
        }
        return null;
    }

    /** Checks a code against the newest unused code sent to the account (valid 10 minutes); uses it up on success. */
    boolean useCode(String account, String code) {
        if (account == null || code == null || code.isEmpty()) return false;
        SentCode c = lastSent(account);
        if (c == null || c.used || !c.code.equals(code.trim()) || System.currentTimeMillis() - c.time > 600000L) return false;
        c.used = true;
        return true;
    }

    /** Like useCode but leaves the code usable (for checks that are repeated by a later step). */
    boolean checkCode(String account, String code) {
        if (account == null || code == null || code.isEmpty()) return false;
        SentCode c = lastSent(account);
        return c != null && !c.used && c.code.equals(code.trim()) && System.currentTimeMillis() - c.time <= 600000L;
    }

    String randomDigits(int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) sb.append(random.nextInt(10));
        return sb.toString();
    }

    String randomHex(int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) sb.append(Integer.toHexString(random.nextInt(16)));
        return sb.toString();
    }

    /** Activity cards held per user id (RewardRoutes): [0] the synthesized Orange card, [1..6] the six to collect. */
    public final Map<String, int[]> cards = Collections.synchronizedMap(new LinkedHashMap<>());
}
