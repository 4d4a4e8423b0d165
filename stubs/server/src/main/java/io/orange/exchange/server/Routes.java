// The stand-in exchange server (the real backend can't be had): every path it serves and what each does
// to its state. Paths are matched after dropping a leading "mobile/" (the app's base path), each exactly as
// the app's API files declare it. Anything else answers a non-zero code saying so.
package io.orange.exchange.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import io.orange.exchange.server.ExchangeServer.Handler;
import io.orange.exchange.server.ExchangeServer.Reply;
import io.orange.exchange.server.ExchangeServer.Req;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

final class Routes {
    /** Error codes: 401 ends the app's session (GlobalHttpHandlerImpl), the others show their message. */
    static final int TOKEN_EXPIRED = 401;
    static final int BAD_REQUEST = 1001;
    static final int NOT_SUPPORTED = 404;

    private final ExchangeServer server;
    private final ServerState state;
    private final Map<String, Handler> exact = new LinkedHashMap<>();

    Routes(ExchangeServer server, ServerState state) {
        this.server = server;
        this.state = state;

        // ---- start: system, home, market ----
        exact.put("support/versionUpdate/androidUpdate", this::appVersion);
        exact.put("buc/user/info/active", this::deviceInfo);
        exact.put("buc/getTest", r -> Reply.ok(null));
        exact.put("support/banner/all/app/banner", this::banners);
        exact.put("activity/activity/available/popup", this::popups);
        exact.put("activity/activity/activityReadCount", this::popupRead);
        exact.put("fixedCont/exchange/currency", this::coins);
        exact.put("contract/cfd/contractCurrency", this::coins);
        exact.put("mncontract/cfd/contractCurrency", this::coins);
        exact.put("static/stopService", this::stopService);
        // a guest (no session) has no follow account; the copy-trading tab asks at start, logged in or not
        exact.put("fixedCont/follow/hasFollowAccount", r -> Reply.ok(r.account != null && r.account.followAccount));
        new FollowRoutes(server, state).register(exact);

        // ---- MineApi: the paths of the app's MineApi.java (one handler a path, whichever methods declare it) ----
        exact.put("buc/user/login/imageCode", this::imageCode);
        exact.put("buc/user/login/sendVerifyCode", this::sendVerifyCode);
        exact.put("buc/user/info/sendMessage", this::sendVerifyCode);
        exact.put("buc/user/login/register", this::register);
        exact.put("buc/user/login/login", this::login);
        exact.put("buc/user/login/logout", authed(this::logout));
        exact.put("buc/user/info/userInfo", authed(this::userInfo));
        exact.put("buc/user/info/updatePersonInfo", authed(this::updatePersonInfo));
        exact.put("buc/user/info/gesture", authed(this::gesture));
        exact.put("buc/user/login/checkCode", this::checkCode);
        exact.put("buc/user/login/resetPwd", this::resetPwd);
        exact.put("buc/user/info/modifyPwd", authed(this::modifyPwd));
        exact.put("buc/user/info/checkAccount", authed(this::checkAccount));
        exact.put("buc/user/info/bindingAccount", authed(this::bindAccount));
        exact.put("buc/user/info/bindNewPhone", authed(this::bindNewPhone));
        exact.put("buc/user/google/info", authed(this::googleInfo));
        exact.put("buc/user/google/bind", authed(this::bindGoogle));
        exact.put("buc/user/google/close", authed(this::closeGoogle));
        exact.put("buc/user/google/open", authed(this::withdrawOpenGoogle));
        exact.put("buc/user/info/setTransPwd", authed(this::setTransPwd));
        exact.put("buc/user/kyc/countryList", this::nationals);
        exact.put("buc/user/kyc/realNameAuth", authed(this::realNameAuth));
        exact.put("buc/user/kyc/idCardInfo", authed(this::idCardInfo));
        exact.put("buc/user/kyc/kycInfo", authed(r -> Reply.ok(kycSettings())));
        exact.put("buc/user/kyc/uploadIdCard", authed(this::uploadIdCard));
        exact.put("buc/user/kyc/uploadVideo", authed(this::uploadVideo));
        exact.put("buc/user/kyc/certifySign", authed(this::certifySign));
        exact.put("support/currency/bench", this::benchCurrencies);

        new AssetRoutes(state).register(exact); // assets: overview, deposit, withdraw, transfer, records, bills

        new RewardRoutes(server, state).register(exact);

        // ---- files it serves itself ----
        exact.put("static/img", this::image);
        new SettingsRoutes(server, state, exact);
        new ContractRoutes(server, state, exact);
        new OtcRoutes(server, state, exact); // OTC trading; adverts and payment methods in OtcState, orders in OtcOrders
        new AdvertRoutes(server, state, exact); // OTC adverts and payment methods
        new C2CRoutes(state, exact); // C2C orders, bank list and cards; state in C2CState
    }

    /** The paths answered exactly (for the report and for tests). */
    List<String> paths() {
        return new ArrayList<>(exact.keySet());
    }

    Reply dispatch(Req r) throws Exception {
        Handler h = exact.get(r.path);
        if (h == null && r.path.startsWith("static/img/")) h = exact.get("static/img");
        if (h == null && r.path.startsWith("static/page/")) h = this::page;
        if (h == null && r.path.startsWith("static/app/")) h = exact.get("static/app");
        if (h == null && r.path.startsWith("mobile/c2c/")) h = exact.get(r.path.substring(0, r.path.lastIndexOf('/'))); // .../{tradeNo}, .../{bankId}
        if (h == null && r.path.startsWith("api/v2/help_center/") && r.path.endsWith("/articles.json")) h = this::notices;
        if (h == null) return Reply.fail(NOT_SUPPORTED, "not supported by the stand-in server: " + r.path);
        if (r.token != null) r.account = state.accountForToken(r.token);
        return h.handle(r);
    }

    static Handler authed(Handler h) {
        return r -> r.account == null ? Reply.fail(TOKEN_EXPIRED, "login expired, please log in again") : h.handle(r);
    }

    // ================= app start =================

    private Reply appVersion(Req r) {
        JsonObject o = new JsonObject();
        o.addProperty("newVersion", state.latestVersionCode);
        o.addProperty("versionString", state.latestVersionName);
        o.addProperty("note", state.latestVersionNote);
        o.addProperty("url", server.httpUrl() + "mobile/static/app/exchange-" + state.latestVersionName + ".apk");
        o.addProperty("force", state.forceUpdate ? 1 : 0);
        return Reply.ok(o);
    }

    private Reply deviceInfo(Req r) {
        Map<String, Object> d = new LinkedHashMap<>();
        r.body.entrySet().forEach(e -> d.put(e.getKey(), e.getValue().isJsonPrimitive() ? e.getValue().getAsString() : e.getValue().toString()));
        d.put("receivedAt", System.currentTimeMillis());
        state.devices.add(d);
        return Reply.okMessage("device recorded");
    }

    private Reply banners(Req r) {
        JsonObject o = new JsonObject();
        o.add("APP", bannerList(state.banners));
        o.add("APP_ACTIVITY", bannerList(state.activityBanners));
        return Reply.ok(o);
    }

    private static JsonArray bannerList(List<ServerState.Banner> list) {
        JsonArray a = new JsonArray();
        synchronized (list) {
            for (ServerState.Banner b : list) {
                JsonObject o = new JsonObject();
                o.addProperty("imageUri", b.imageUri);
                o.addProperty("htmlUrl", b.htmlUrl);
                a.add(o);
            }
        }
        return a;
    }

    private Reply popups(Req r) {
        JsonArray a = new JsonArray();
        synchronized (state.popups) {
            for (ServerState.Popup p : state.popups) {
                JsonObject o = new JsonObject();
                o.addProperty("id", p.id);
                o.addProperty("htmlUrl", p.htmlUrl);
                o.addProperty("imageUrl", p.imageUrl);
                o.addProperty("disableHours", p.disableHours);
                o.addProperty("disableTime", p.disableHours * 3600L); // seconds: the app multiplies by 1000
                a.add(o);
            }
        }
        return Reply.ok(a);
    }

    private Reply popupRead(Req r) {
        String id = r.p("activityId");
        synchronized (state.popups) {
            for (ServerState.Popup p : state.popups) {
                if (String.valueOf(p.id).equals(id)) {
                    p.readCount++;
                    return Reply.okMessage("read");
                }
            }
        }
        return Reply.fail(BAD_REQUEST, "no such activity: " + id);
    }

    private Reply coins(Req r) {
        String base = r.q("baseSymbol");
        if (!base.isEmpty() && !"USDT".equalsIgnoreCase(base)) return Reply.ok(new JsonArray());
        JsonArray a = new JsonArray();
        for (Market.Coin c : state.market.coins()) {
            double price = state.market.price(c);
            JsonObject o = new JsonObject();
            o.addProperty("symbol", c.symbol);
            o.addProperty("price", state.market.format(c, price));
            o.addProperty("change", String.valueOf(state.market.change24h(c)));
            o.addProperty("usdtCnyPrice", String.valueOf(state.market.usdtCnyPrice));
            o.addProperty("pricePrecise", String.valueOf(c.pricePrecise));
            o.addProperty("amountPrecise", String.valueOf(c.amountPrecise));
            o.addProperty("leverage", String.valueOf(c.leverage));
            a.add(o);
        }
        return Reply.ok(a);
    }

    private Reply benchCurrencies(Req r) {
        JsonArray a = new JsonArray();
        JsonObject usdt = new JsonObject();
        usdt.addProperty("symbol", "USDT");
        usdt.addProperty("precise", 4);
        a.add(usdt);
        for (Market.Coin c : state.market.coins()) {
            JsonObject o = new JsonObject();
            o.addProperty("symbol", c.symbol);
            o.addProperty("precise", c.amountPrecise);
            a.add(o);
        }
        return Reply.ok(a);
    }

    /** The stop-service state (raw, no envelope): {"results":[{title,startTime:{iso},endTime:{iso}}]}. */
    private Reply stopService(Req r) {
        JsonArray a = new JsonArray();
        synchronized (state.stopWindows) {
            for (ServerState.StopWindow w : state.stopWindows) {
                JsonObject o = new JsonObject();
                o.addProperty("title", w.title);
                JsonObject s = new JsonObject();
                s.addProperty("iso", w.startIso);
                JsonObject e = new JsonObject();
                e.addProperty("iso", w.endIso);
                o.add("startTime", s);
                o.add("endTime", e);
                a.add(o);
            }
        }
        JsonObject o = new JsonObject();
        o.add("results", a);
        return Reply.json(o);
    }

    /** Notices (raw help-centre shape): {"articles":[{title, html_url}]}. */
    private Reply notices(Req r) {
        JsonArray a = new JsonArray();
        synchronized (state.notices) {
            for (ServerState.Notice n : state.notices) {
                JsonObject o = new JsonObject();
                o.addProperty("title", n.title);
                o.addProperty("html_url", n.htmlUrl);
                a.add(o);
            }
        }
        JsonObject o = new JsonObject();
        o.add("articles", a);
        return Reply.json(o);
    }

    /** PNGs: image codes (static/img/code-<imageId>.png) and solid-colour banners/popups. */
    private Reply image(Req r) {
        String name = r.path.substring(r.path.lastIndexOf('/') + 1).replace(".png", "");
        if (name.startsWith("code-")) {
            String digits = state.imageCodes.get(name.substring(5));
            if (digits == null) return new Reply(404, "text/plain", "no such image code".getBytes(StandardCharsets.UTF_8));
            return new Reply(200, "image/png", Png.digits(digits));
        }
        int rgb = 0x2E6BE6 ^ (name.hashCode() & 0x3F3F3F);
        return new Reply(200, "image/png", Png.solid(750, 300, rgb));
    }

    private Reply page(Req r) {
        String name = r.path.substring(r.path.lastIndexOf('/') + 1).replace(".html", "");
        String html = "<html><body><h3>" + name + "</h3><p>Page served by the stand-in exchange server.</p></body></html>";
        return new Reply(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    // ================= accounts =================

    private Reply imageCode(Req r) {
        String id = state.newImageCode();
        JsonObject o = new JsonObject();
        o.addProperty("imageId", id);
        o.addProperty("url", server.httpUrl() + "mobile/static/img/code-" + id + ".png");
        return Reply.ok(o);
    }

    /** Issues a 6-digit code to a phone number or email (kept in state.sentCodes; nothing is really sent). */
    private Reply sendVerifyCode(Req r) {
        String account = r.b("account");
        if (account.isEmpty()) account = !r.b("mobile").isEmpty() ? r.b("mobile") : r.b("email");
        String areaCode = r.b("areaCode");
        String bizType = r.b("sendType");
        Account me = r.token == null ? null : state.accountForToken(r.token);
        if (account.isEmpty() && me != null) {
            // a logged-in user's own phone (or email when no phone is bound)
            account = me.hasMobile() ? me.mobile : me.email;
            areaCode = me.areaCode;
        }
        if (account.isEmpty()) return Reply.fail(BAD_REQUEST, "phone number or email is required");
        String imageId = r.b("imageId");
        if (!imageId.isEmpty()) {
            String expected = state.imageCodes.get(imageId);
            if (expected == null || !expected.equalsIgnoreCase(r.b("imageCode").trim())) {
                return Reply.fail(BAD_REQUEST, "image code is wrong");
            }
        }
        Account existing = state.findAccount(account);
        if ("SEND_TYPE_REGISTERED".equals(bizType) && existing != null) return Reply.fail(BAD_REQUEST, "this account is already registered");
        if (("SEND_TYPE_LOGIN".equals(bizType) || "SEND_TYPE_FORGET_PASSWORD".equals(bizType)) && existing == null) {
            return Reply.fail(BAD_REQUEST, "this account is not registered");
        }
        state.sendCode(account, areaCode, bizType);
        return Reply.okMessage("verification code sent");
    }

    private Reply register(Req r) {
        String account = r.b("account").trim();
        String password = r.b("password");
        if (account.isEmpty() || password.isEmpty()) return Reply.fail(BAD_REQUEST, "account and password are required");
        if (!password.equals(r.b("checkPassword"))) return Reply.fail(BAD_REQUEST, "the two passwords differ");
        if (state.findAccount(account) != null) return Reply.fail(BAD_REQUEST, "this account is already registered");
        String invite = r.b("inventCode").trim();
        if (!invite.isEmpty() && state.findByInviteCode(invite) == null) return Reply.fail(BAD_REQUEST, "invite code does not exist");
        if (!state.useCode(account, r.b("verifyCode"))) return Reply.fail(BAD_REQUEST, "verification code is wrong or expired");
        Account a = state.newAccount();
        if (account.contains("@")) {
            a.email = account;
        } else {
            a.mobile = account;
            a.areaCode = r.b("areaCode");
        }
        a.password = password;
        a.inviterCode = invite;
        a.source = r.b("source");
        a.nickName = account.contains("@") ? account.substring(0, account.indexOf('@')) : "user" + a.userId;
        return Reply.okMessage("registered");
    }

    /** Log in with the password string (as registered) or with a code sent for SEND_TYPE_LOGIN. */
    private Reply login(Req r) {
        String account = r.b("account").trim();
        Account a = state.findAccount(account);
        if (a == null) return Reply.fail(BAD_REQUEST, "account or password is wrong");
        if ("verifyCode".equals(r.b("model"))) {
            if (!state.useCode(account, r.b("verifyCode"))) return Reply.fail(BAD_REQUEST, "verification code is wrong or expired");
        } else if (!a.password.equals(r.b("password"))) {
            return Reply.fail(BAD_REQUEST, "account or password is wrong");
        }
        JsonObject o = new JsonObject();
        o.addProperty("userId", a.userId);
        o.addProperty("token", state.newToken(a));
        return Reply.ok(o);
    }

    private Reply logout(Req r) {
        state.tokens.remove(r.token);
        return Reply.okMessage("logged out");
    }

    private Reply userInfo(Req r) {
        return Reply.ok(userJson(r.account));
    }

    JsonObject userJson(Account a) {
        JsonObject o = new JsonObject();
        o.addProperty("userId", a.userId);
        o.addProperty("userCode", a.userCode);
        o.addProperty("mobile", a.mobile);
        o.addProperty("email", a.email);
        o.addProperty("areaCode", a.areaCode);
        o.addProperty("nickName", a.nickName);
        o.addProperty("icon", a.icon);
        o.addProperty("resume", a.resume);
        o.addProperty("kycLevel", a.kycLevel);
        o.addProperty("realNameState", a.realNameState);
        o.addProperty("reason", a.reason);
        o.addProperty("mobileAuth", a.hasMobile());
        o.addProperty("emailAuth", a.hasEmail());
        o.addProperty("googleSecretAuth", a.googleSecret != null);
        o.addProperty("transPassState", a.transPassword != null);
        o.addProperty("withdrawGoogleAuthIsOpen", a.withdrawGoogle);
        o.addProperty("gestureEnable", a.gestureEnable);
        o.addProperty("analogAuth", true);
        JsonObject id = new JsonObject();
        id.addProperty("realName", a.realName);
        id.addProperty("surName", a.surName);
        id.addProperty("idCardNo", a.idCardNo);
        id.addProperty("idCardType", a.idCardType);
        id.addProperty("national", a.national);
        o.add("customerIdInfoVO", id);
        o.addProperty("teacher", state.follow.trader(a.userId) != null);
        o.addProperty("node", false);
        o.addProperty("acceptance", a.acceptance);
        return o;
    }

    private Reply updatePersonInfo(Req r) {
        Account a = r.account;
        if (r.body.has("nickName")) a.nickName = r.b("nickName");
        if (r.body.has("resume")) a.resume = r.b("resume");
        if (r.b("files").startsWith("file:")) a.icon = server.httpUrl() + "mobile/static/img/avatar-" + a.userId + ".png";
        return Reply.okMessage("saved");
    }

    /** Forgot password, step 1: a code sent for SEND_TYPE_FORGET_PASSWORD buys a reset ticket. */
    private Reply checkCode(Req r) {
        String account = r.b("account").trim();
        if (state.findAccount(account) == null) return Reply.fail(BAD_REQUEST, "this account is not registered");
        if (!state.useCode(account, r.b("verifyCode"))) return Reply.fail(BAD_REQUEST, "verification code is wrong or expired");
        String ticker = state.randomHex(24);
        state.resetTickets.put(ticker, account);
        JsonObject o = new JsonObject();
        o.addProperty("ticker", ticker);
        return Reply.ok(o);
    }

    /** Forgot password, step 2: the ticket sets a new password and ends the account's sessions. */
    private Reply resetPwd(Req r) {
        String account = r.b("account").trim();
        String ticker = r.b("ticker");
        if (!account.equals(state.resetTickets.get(ticker))) return Reply.fail(BAD_REQUEST, "reset ticket is invalid");
        String pwd = r.b("password");
        if (pwd.isEmpty() || !pwd.equals(r.b("surePassword"))) return Reply.fail(BAD_REQUEST, "the two passwords differ");
        Account a = state.findAccount(account);
        a.password = pwd;
        state.resetTickets.remove(ticker);
        state.tokens.values().removeIf(a.userId::equals);
        return Reply.okMessage("password reset");
    }

    private Reply modifyPwd(Req r) {
        Account a = r.account;
        if (!a.password.equals(r.b("oldPassword"))) return Reply.fail(BAD_REQUEST, "old password is wrong");
        String pwd = r.b("newPassword");
        if (pwd.isEmpty() || !pwd.equals(r.b("newPasswordAgain"))) return Reply.fail(BAD_REQUEST, "the two passwords differ");
        a.password = pwd;
        return Reply.okMessage("password changed");
    }

    // ================= security centre =================

    /**
     * With accountType MOBILE/EMAIL and a code: checks the code sent to the user's current phone/email
     * and answers {sign} for bindNewPhone. With empty fields: the KYC permission table (KycInfo list).
     */
    private Reply checkAccount(Req r) {
        Account a = r.account;
        String type = r.b("accountType");
        if (type.isEmpty() && r.b("code").isEmpty()) return Reply.ok(kycSettings());
        String target = "EMAIL".equals(type) ? a.email : a.mobile;
        String given = r.b("account");
        if (!given.isEmpty() && !given.equalsIgnoreCase(target)) return Reply.fail(BAD_REQUEST, "this is not your bound account");
        if (!state.useCode(target, r.b("code"))) return Reply.fail(BAD_REQUEST, "verification code is wrong or expired");
        String sign = state.randomHex(24);
        state.phoneSigns.put(sign, a.userId);
        JsonObject o = new JsonObject();
        o.addProperty("sign", sign);
        return Reply.ok(o);
    }

    private static JsonArray kycSettings() {
        JsonArray a = new JsonArray();
        String[][] rows = {{"KYC_LEVEL_0", "0", "0", "0"}, {"KYC_LEVEL_1", "1", "1", "0"}, {"KYC_LEVEL_2", "1", "1", "1"}, {"KYC_LEVEL_3", "1", "1", "1"}};
        for (String[] row : rows) {
            JsonObject o = new JsonObject();
            o.addProperty("kycSettingType", row[0]);
            o.addProperty("withdraw", Integer.parseInt(row[1]));
            o.addProperty("contract", Integer.parseInt(row[2]));
            o.addProperty("otc", Integer.parseInt(row[3]));
            o.addProperty("withdrawSingleLimit", "50000");
            o.addProperty("withdrawDayLimit", "200000");
            o.addProperty("otcSingleLimit", "50000");
            o.addProperty("otcDayLimit", "200000");
            a.add(o);
        }
        return a;
    }

    /**
     * Binds an email (accountType EMAIL: emailCode sent to the new email, phoneCode to the bound phone if any)
     * or a phone (MOBILE: phoneCode sent to the new phone, emailCode to the bound email if any).
     */
    private Reply bindAccount(Req r) {
        Account a = r.account;
        String type = r.b("accountType");
        String target = r.b("account").trim();
        if (target.isEmpty()) return Reply.fail(BAD_REQUEST, "account is required");
        Account other = state.findAccount(target);
        if (other != null && other != a) return Reply.fail(BAD_REQUEST, "this account is already used");
        if ("EMAIL".equals(type)) {
            if (!state.checkCode(target, r.b("emailCode"))) return Reply.fail(BAD_REQUEST, "email code is wrong or expired");
            if (a.hasMobile() && !state.checkCode(a.mobile, r.b("phoneCode"))) return Reply.fail(BAD_REQUEST, "SMS code is wrong or expired");
            state.useCode(target, r.b("emailCode"));
            if (a.hasMobile()) state.useCode(a.mobile, r.b("phoneCode"));
            a.email = target;
        } else {
            if (!state.checkCode(target, r.b("phoneCode"))) return Reply.fail(BAD_REQUEST, "SMS code is wrong or expired");
            if (a.hasEmail() && !state.checkCode(a.email, r.b("emailCode"))) return Reply.fail(BAD_REQUEST, "email code is wrong or expired");
            state.useCode(target, r.b("phoneCode"));
            if (a.hasEmail()) state.useCode(a.email, r.b("emailCode"));
            a.mobile = target;
            a.areaCode = r.b("areaCode");
        }
        return Reply.okMessage("bound");
    }

    /** Changes the bound phone: needs the sign from checkAccount and the code sent to the new phone. */
    private Reply bindNewPhone(Req r) {
        Account a = r.account;
        String sign = r.b("checkPhoneSign");
        if (!a.userId.equals(state.phoneSigns.get(sign))) return Reply.fail(BAD_REQUEST, "please verify the old phone first");
        String phone = r.b("newPhone").trim();
        Account other = state.findAccount(phone);
        if (other != null && other != a) return Reply.fail(BAD_REQUEST, "this phone is already used");
        if (!state.useCode(phone, r.b("newPhoneCode"))) return Reply.fail(BAD_REQUEST, "SMS code is wrong or expired");
        state.phoneSigns.remove(sign);
        a.mobile = phone;
        a.areaCode = r.b("areaCode");
        return Reply.okMessage("phone changed");
    }

    /** Issues a new authenticator secret (bound by bindGoogle). */
    private Reply googleInfo(Req r) {
        Account a = r.account;
        a.pendingGoogleSecret = Totp.newSecret(state.random);
        String label = a.hasEmail() ? a.email : a.mobile;
        JsonObject o = new JsonObject();
        o.addProperty("secret", a.pendingGoogleSecret);
        o.addProperty("qrCode", "otpauth://totp/Exchange:" + label + "?secret=" + a.pendingGoogleSecret + "&issuer=Exchange");
        return Reply.ok(o);
    }

    private Reply bindGoogle(Req r) {
        Account a = r.account;
        if (a.pendingGoogleSecret == null) return Reply.fail(BAD_REQUEST, "fetch the authenticator key first");
        if (!Totp.verify(a.pendingGoogleSecret, r.b("googleCode"), System.currentTimeMillis())) return Reply.fail(BAD_REQUEST, "Google code is wrong");
        if (!state.useCode(codeTarget(a, r.b("accountType")), r.b("code"))) return Reply.fail(BAD_REQUEST, "verification code is wrong or expired");
        a.googleSecret = a.pendingGoogleSecret;
        a.pendingGoogleSecret = null;
        return Reply.okMessage("Google authenticator bound");
    }

    private Reply closeGoogle(Req r) {
        Account a = r.account;
        if (a.googleSecret == null) return Reply.fail(BAD_REQUEST, "Google authenticator is not bound");
        if (!Totp.verify(a.googleSecret, r.b("googleCode"), System.currentTimeMillis())) return Reply.fail(BAD_REQUEST, "Google code is wrong");
        if (!state.useCode(codeTarget(a, r.b("accountType")), r.b("code"))) return Reply.fail(BAD_REQUEST, "verification code is wrong or expired");
        a.googleSecret = null;
        a.withdrawGoogle = false;
        return Reply.okMessage("Google authenticator unbound");
    }

    private static String codeTarget(Account a, String accountType) {
        if ("EMAIL".equals(accountType)) return a.email;
        if ("MOBILE".equals(accountType)) return a.mobile;
        return a.hasMobile() ? a.mobile : a.email;
    }

    /** Sets or changes the trade password: both strings equal and the code sent to the user's phone/email. */
    private Reply setTransPwd(Req r) {
        Account a = r.account;
        String pwd = r.b("transPwd");
        if (pwd.isEmpty() || !pwd.equals(r.b("confirmTransPwd"))) return Reply.fail(BAD_REQUEST, "the two trade passwords differ");
        String target = a.hasMobile() ? a.mobile : a.email;
        if (!state.useCode(target, r.b("phoneCode"))) return Reply.fail(BAD_REQUEST, "verification code is wrong or expired");
        a.transPassword = pwd;
        return Reply.okMessage("trade password set");
    }

    private Reply gesture(Req r) {
        r.account.gestureEnable = "1".equals(r.b("type"));
        return Reply.okMessage(r.account.gestureEnable ? "gesture lock on" : "gesture lock off");
    }

    // ================= identity verification =================

    /**
     * Records a real-name submission (countryId, realName, surname, idNum, idType, photos). Without photos it is
     * the basic check and passes at once (KYC_LEVEL_2, state 2: the app reads KYC_LEVEL_1 as not verified and
     * KYC_LEVEL_2 as KYC.1); with photos (the basic check outside mainland China) it waits for review
     * (KYC_LEVEL_1, state 1) until a test calls ServerState.review(account, pass, reason).
     */
    private Reply realNameAuth(Req r) {
        Account a = r.account;
        String name = r.b("realName").trim(), idNum = r.b("idNum").trim();
        if (name.isEmpty() || idNum.isEmpty()) return Reply.fail(BAD_REQUEST, "name and ID number are required");
        if (a.realNameState == 1) return Reply.fail(BAD_REQUEST, "a submission is already under review");
        a.realName = name;
        a.surName = r.b("surname");
        a.idCardNo = idNum;
        a.idCardType = r.b("idType");
        a.national = r.b("countryId");
        a.reason = "";
        int photos = 0;
        for (String k : r.body.keySet()) if (r.b(k).startsWith("file:")) photos++;
        if (photos == 0) {
            a.kycLevel = "KYC_LEVEL_2";
            a.realNameState = 2;
            return Reply.okMessage("identity verified");
        }
        a.kycLevel = "KYC_LEVEL_1";
        a.realNameState = 1;
        return Reply.okMessage("submitted for review");
    }

    private Reply idCardInfo(Req r) {
        JsonObject o = new JsonObject();
        o.addProperty("name", r.account.realName);
        o.addProperty("idNo", r.account.idCardNo);
        return Reply.ok(o);
    }

    /** The ID card read by the OCR step (name, cardNum, front and back pictures); the app takes message "suc" as accepted. */
    private Reply uploadIdCard(Req r) {
        Account a = r.account;
        if (r.b("name").trim().isEmpty() || r.b("cardNum").trim().isEmpty()) return Reply.fail(BAD_REQUEST, "name and card number are required");
        a.realName = r.b("name").trim();
        a.idCardNo = r.b("cardNum").trim();
        a.idCardType = "0";
        return Reply.okMessage("suc");
    }

    /** The video of the higher level: the account waits for review at KYC_LEVEL_3 (state 1). */
    private Reply uploadVideo(Req r) {
        boolean hasFile = false;
        for (String k : r.body.keySet()) hasFile |= r.b(k).startsWith("file:");
        if (!hasFile) return Reply.fail(BAD_REQUEST, "video is required");
        r.account.kycLevel = "KYC_LEVEL_3";
        r.account.realNameState = 1;
        return Reply.okMessage("submitted for review");
    }

    /** A face-verification order for the face SDK stand-in. */
    private Reply certifySign(Req r) {
        JsonObject o = new JsonObject();
        o.addProperty("orderNo", "FACE" + state.randomDigits(12));
        o.addProperty("userId", r.account.userId);
        o.addProperty("openApiNonce", state.randomHex(32));
        o.addProperty("openApiSign", state.randomHex(40));
        o.addProperty("faceId", state.randomHex(24));
        return Reply.ok(o);
    }

    /** Turns Google verification of withdrawals on ("1") or off ("0"); needs a bound authenticator to turn on. */
    private Reply withdrawOpenGoogle(Req r) {
        Account a = r.account;
        boolean open = "1".equals(r.b("type"));
        if (open && a.googleSecret == null) return Reply.fail(BAD_REQUEST, "bind Google authenticator first");
        a.withdrawGoogle = open;
        return Reply.okMessage(open ? "withdraw Google verification on" : "withdraw Google verification off");
    }

    /** Countries with their calling codes (NationalNew), filtered by a keyword in any name or the code. */
    private Reply nationals(Req r) {
        String kw = first(r, "keyword", "keyWord", "name").trim().toLowerCase(Locale.ROOT);
        JsonArray a = new JsonArray();
        for (String[] c : ServerState.COUNTRIES) {
            boolean hit = kw.isEmpty();
            for (String f : c) hit |= f.toLowerCase(Locale.ROOT).contains(kw);
            if (!hit) continue;
            JsonObject o = new JsonObject();
            o.addProperty("id", c[0]);
            o.addProperty("nationality", c[2]); // the app shows nationality in simplified Chinese, internalName in English
            o.addProperty("internalName", c[1]);
            o.addProperty("complexFont", c[3]);
            o.addProperty("shortName", c[4]);
            o.addProperty("areaCode", c[5]);
            a.add(o);
        }
        return Reply.ok(a);
    }

    /** Pages a newest-first list by pageNum/pageNumber/pageIndex (from 1) and pageSize. */
    static <T> List<T> page(Req r, List<T> all) {
        int num = intOr(first(r, "pageNum", "pageNumber", "pageIndex"), 1);
        int size = intOr(first(r, "pageSize", "limit"), 20);
        int from = Math.max(0, (num - 1) * size);
        return from >= all.size() ? new ArrayList<>() : all.subList(from, Math.min(all.size(), from + size));
    }

    static String first(Req r, String... names) {
        for (String n : names) if (!r.p(n).isEmpty()) return r.p(n);
        return "";
    }

    private static int intOr(String s, int dflt) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return dflt;
        }
    }

    static String money(BigDecimal v) {
        return v.setScale(4, RoundingMode.DOWN).toPlainString();
    }

    /** The zone of the server's time strings: the one the app reads them in (DateUtils). */
    static final TimeZone ZONE = TimeZone.getTimeZone("GMT+8");

    static String time(long millis) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT);
        f.setTimeZone(ZONE);
        return f.format(new Date(millis));
    }
}
