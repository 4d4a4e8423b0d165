/*
 * Keeps app settings and per-user values in the SPUtils default store, mostly through one shared
 * instance reached from the companion. Each getter or setter builds a key and reads or writes one
 * entry, with no caching, so a read sees the latest write. Per-user keys add uniqueId, or the
 * current UserManager user id when uniqueId is null or empty, so the shared instance follows
 * account changes. Login account, login password and lock password go through CryptoHelper with a
 * fixed key string on save and on load. The one-line wrappers near the top forward to the main
 * methods under other names.
 */
package io.orange.exchange.utils

import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.SPUtils

/**
 * The default argument reads the user id once, when the object is built, so an instance made with
 * no argument keeps that id after logout or account change. Passing null, as the shared instance
 * does, moves the lookup into each call. Example: with uniqueId null and current user id 42, the
 * user name key is User_Name42.
 */
class SharedPreferenceInstance constructor(private val uniqueId: String? = UserManager.instance.getUserId()) {

    /**
     * The nested object is initialised on first access, so the shared instance is built once and
     * only when first used.
     */
    private object SingletonHolder {
        val instance = SharedPreferenceInstance(null)
    }
    companion object {

        private const val NEED_SHOW_LOCK_KEY = "SP_KEY_IS_NEED_SHOW_LOCK"
        private const val TOKEN_KEY = "SP_Login_info" // the key loginInfo reads: the token every request sends
        private const val GESTURE_KEY = "is_set_gesture"
        private const val LOCK_PWD_KEY = "SP_KEY_LOCK_PWD"
        private const val LOGIN_ACCOUNT_KEY = "LOGIN_ACCOUNT"
        private const val LOGIN_PWD_KEY = "LOGIN_PWD"
        private const val HAS_NEW_MESSAGE_KEY = "HAS_NEW_MESSAGE"
        private const val USER_AVATAR_KEY = "User_Avatar"
        private const val USER_NAME_KEY = "User_Name"
        const val USER_INFO_KEY = "SP_USER_INFO"
        const val SOCKET_SERVICE_LINE_KEY = "sp_service_line_socket"
        const val HTTP_SERVICE_LINE_KEY = "sp_service_line_http"
        const val HELP_CENTER_HOST_KEY = "sp_help_center_host"
        const val STATIC_HOST_KEY = "sp_static_host"
        /**
         * Holds the whole service-line list as one JSON string, apart from the separate http and
         * socket line entries.
         */
        private const val SERVICE_LINE_KEY = "service_line"
        const val LIMIT_ORDER_KEY = "SP_LIMIT_ORDER"
        /**
         * Holds the same string as TOKEN_KEY. So saveToken and saveLoginInfo write one entry, and
         * getToken and getLoginInfo read it back. Changing either constant splits them.
         */
        const val SP_LOGIN_INFO = "SP_Login_info"
        const val NIGHT_MODE_KEY = "SYSTEM_KEY_ISNIGHTMODE"
        const val FOLLOW_SYSTEM_SKIN_KEY = "SKIN_IS_FOLLOWSYS"
        const val FOLLOW_OPEN_KEY = "open_follow"
        const val MONEY_SHOW_TYPE_KEY = "SP_KEY_MONEY_SHOW_TYPE"
        const val FIRST_USE_KEY = "SYSTEM_KEY_ISFIRSTUSE"
        const val SERVICE_POSITION_KEY = "service_position"
        const val LANGUAGE_KEY = "SP_LANGUAGE"
        var localeLanguage = "locale_language"
        var localeCountry = "locale_country"

        /**
         * The shared instance is built once with no uniqueId, so per-user keys use the current
         * user id at call time and follow logout or account change.
         */
        val instance: SharedPreferenceInstance = SingletonHolder.instance

        // The access paths the callers use (callers import this class as UserSharedPreferences and SharedPref).
        @JvmName("instanceOf") fun getInstance() = instance
        fun get() = instance
        fun newInstance() = instance
        val newInstance get() = instance
        /**
         * Has the same name as the member getAllServiceLineData but returns the instance, not the
         * stored JSON. The JSON is read through instance.getAllServiceLineData().
         */
        fun getAllServiceLineData() = instance
        /**
         * Returns the companion object itself.
         */
        val COMPANION get() = this
    }

    /**
     * The isNightVersion property's getter already compiles to isNightVersion(). The JvmName gives
     * this method another JVM name so the two signatures don't clash.
     */
    @JvmName("isNightVersionOf") fun isNightVersion() = isNightVersion
    fun getNightVersion() = isNightVersion
    fun isNightMode() = isNightVersion
    fun setNightVersion(isNightMode: Boolean) = setIsNightVersion(isNightMode)
    fun getToken(): String = SPUtils.getInstance().getString(TOKEN_KEY)
    fun getHttpServiceHost() = getHttpServiceLine()
    fun getWebSocketHost() = getSocketServiceLine()
    fun saveKlineData(prefixTime: String, suffixSymbol: String, klineData: String) = saveKLineData(prefixTime, suffixSymbol, klineData)
    fun saveRemindFlag(key: String?, isRemind: Boolean) = saveLimitOrderRemind(key, isRemind)
    /**
     * Calls the Int overload of saveHttpServiceLine, which stores a position under
     * service_position, not a host.
     */
    fun saveServicePosition(servicePosition: Int) = saveHttpServiceLine(servicePosition)
    val servicePosition get() = getHttpServicePostion()
    /**
     * The key is a literal with no constant, so a reader must spell language_changed exactly the
     * same way.
     */
    fun setLanguageChanged(isChanged: Boolean) = SPUtils.getInstance().put("language_changed", isChanged)
    /**
     * Each getter here would compile to the same JVM name as a method below, such as getLockPwd().
     * The JvmName renames keep them apart.
     */
    val lockPwd @JvmName("lockPwdOf") get() = getLockPwd()
    val loginAccount @JvmName("loginAccountOf") get() = getLoginAccount()
    val loginPwd @JvmName("loginPwdOf") get() = getLoginPwd()
    val loginInfo @JvmName("loginInfoOf") get() = getLoginInfo()
    val httpServiceLine @JvmName("httpServiceLineOf") get() = getHttpServiceLine()
    val userAvatar @JvmName("userAvatarOf") get() = getUserAvatar()
    val userName @JvmName("userNameOf") get() = getUserName()
    val isHideWelcome get() = getIsHideWelcome()
    /**
     * The property and this method both read the same flag. The JvmName avoids a clash with the
     * property getter isHideWelcome().
     */
    @JvmName("isHideWelcomeOf") fun isHideWelcome() = getIsHideWelcome()

    /**
     * Defaults to true, so a fresh install counts as first use until saveIsFirstUse(false) is
     * stored.
     */
    val isFirstUse: Boolean
        get() = SPUtils.getInstance().getBoolean(FIRST_USE_KEY, true)

    /**
     * Defaults to true, so night mode is on while nothing is stored.
     */
    val isNightVersion: Boolean
        get() = SPUtils.getInstance().getBoolean(NIGHT_MODE_KEY, true)

    fun setIsNightVersion(isNightMode: Boolean): Unit = with(SPUtils.getInstance()) {
        this.put(NIGHT_MODE_KEY, isNightMode)
    }

    fun saveAllServiceLineData(dataJson: String): Unit = with(SPUtils.getInstance()) {
        this.put(SERVICE_LINE_KEY, dataJson)
    }

    fun getAllServiceLineData(): String? {
        return SPUtils.getInstance().getString(SERVICE_LINE_KEY)
    }
    /** The help centre's address (notices, help links); the code's own address unless another is stored. */
    fun getHelpCenterHost(): String = SPUtils.getInstance().getString(HELP_CENTER_HOST_KEY, "https://support.example/")
    fun saveHelpCenterHost(host: String) = SPUtils.getInstance().put(HELP_CENTER_HOST_KEY, host)

    /** The address the list of service lines (static/autolines) is read from; the code's own unless another is stored. */
    fun getStaticHost(): String = SPUtils.getInstance().getString(STATIC_HOST_KEY, "https://static.lines.example/")
    fun saveStaticHost(host: String) = SPUtils.getInstance().put(STATIC_HOST_KEY, host)

    fun getHttpServiceLine(): String? {
        return SPUtils.getInstance().getString(HTTP_SERVICE_LINE_KEY)
    }
    /**
     * There are two overloads with this name. This String one stores a host under
     * sp_service_line_http, and the Int one below stores a position under service_position.
     */
    fun saveHttpServiceLine(httpServiceLineHost: String): Unit = with(SPUtils.getInstance()) {
        this.put(HTTP_SERVICE_LINE_KEY, httpServiceLineHost)
    }

    fun saveHttpServiceLine(servicePostion: Int): Unit = with(SPUtils.getInstance()) {
        this.put(SERVICE_POSITION_KEY, servicePostion)
    }

    /**
     * Returns 1, not 0, when no position has been stored.
     */
    fun getHttpServicePostion(): Int {
        return SPUtils.getInstance().getInt(SERVICE_POSITION_KEY, 1)
    }

    /**
     * The key is the User_Name prefix plus the user id, so each account keeps its own name.
     * getUserName must build the key the same way.
     */
    fun saveUserName(userName: String): Unit = with(SPUtils.getInstance()) {
        this.put("$USER_NAME_KEY${if (uniqueId.isNullOrEmpty()) UserManager.instance.getUserId() else uniqueId}", userName)
    }

    fun getUserName(): String? {
        val key = "$USER_NAME_KEY${if (uniqueId.isNullOrEmpty()) UserManager.instance.getUserId() else uniqueId}"
        return SPUtils.getInstance().getString(key)
    }

    fun saveUserAvatar(avatar: String): Unit = with(SPUtils.getInstance()) {
        this.put("$USER_AVATAR_KEY${if (uniqueId.isNullOrEmpty()) UserManager.instance.getUserId() else uniqueId}", avatar)
    }

    fun getUserAvatar(): String? {
        val key = "$USER_AVATAR_KEY${if (uniqueId.isNullOrEmpty()) UserManager.instance.getUserId() else uniqueId}"
        return SPUtils.getInstance().getString(key)
    }

    fun getLoginInfo(): String {
        return SPUtils.getInstance().getString(SP_LOGIN_INFO)
    }

    fun saveLoginInfo(loginInfo: String): Unit = with(SPUtils.getInstance()) {
        this.put(SP_LOGIN_INFO, loginInfo)
    }

    /**
     * The key is used as given, with no suffix. A null key throws NullPointerException through !!,
     * because unlike the contract pair there is no guard.
     */
    fun saveLimitOrderRemind(key: String?, isRemind: Boolean): Unit = with(SPUtils.getInstance()) {
        this.put(key!!, isRemind)
    }
    /**
     * Returns false when the key is unset. A null key throws just as it does in the save.
     */
    fun getLimitOrderRemind(key: String?): Boolean {
        return SPUtils.getInstance().getBoolean(key!!, false)
    }

    /**
     * A null or empty key returns true without reading anything. Otherwise it reads key plus
     * _contract_risk, so BTC becomes BTC_contract_risk, with a default of false.
     */
    fun getContractOrderRemind(key: String?): Boolean {
        if(key ==null || key.isEmpty()){
            return true
        }
        return SPUtils.getInstance().getBoolean("${key}_contract_risk", false)
    }
    /**
     * A null or empty key returns early and stores nothing, so the getter keeps answering true for
     * it.
     */
    fun saveContractOrderRemind(key: String?, isRemind: Boolean): Unit = with(SPUtils.getInstance()) {
        if(key ==null || key.isEmpty()){
            return
        }
        this.put("${key}_contract_risk", isRemind)
    }

    /**
     * Both this method and its save use the literal key isShowWelcome, and they treat its value as
     * the hide flag. The default is false.
     */
    fun getIsHideWelcome(): Boolean {
        return SPUtils.getInstance().getBoolean("isShowWelcome",false)
    }
    fun saveIsHideWelcome(isShow: Boolean): Unit = with(SPUtils.getInstance()) {
        this.put("isShowWelcome", isShow)
    }

    fun getUserInfo(): String? {
        return SPUtils.getInstance().getString(USER_INFO_KEY)
    }

    fun saveUserInfo(userInfo: String): Unit = with(SPUtils.getInstance()) {
        this.put(USER_INFO_KEY, userInfo)
    }

    fun getSocketServiceLine(): String? {
        return SPUtils.getInstance().getString(SOCKET_SERVICE_LINE_KEY)
    }

    fun saveSocketServiceLine(socketServiceLine: String): Unit = with(SPUtils.getInstance()) {
        this.put(SOCKET_SERVICE_LINE_KEY, socketServiceLine)
    }

    /**
     * The key is the lock-password prefix plus the user id. The stored value is CryptoHelper's
     * encrypt output, and getLockPwd decrypts it with the same fixed key string.
     */
    fun saveLockPwd(loginPwd: String): Unit = with(SPUtils.getInstance()) {
        val key = "$LOCK_PWD_KEY${if (uniqueId.isNullOrEmpty()) UserManager.instance.getUserId() else uniqueId}"
        val value = CryptoHelper.getInstance().encrypt(loginPwd, "<lock-pwd-key>")
        this.put(key, value)
    }

    /**
     * Logs the built key, then decrypts whatever is stored under it.
     */
    fun getLockPwd(): String? {
        val key = "$LOCK_PWD_KEY${if (uniqueId.isNullOrEmpty()) UserManager.instance.getUserId() else uniqueId}"
        LogUtils.i("getLockPwd:$key")
        val value = SPUtils.getInstance().getString(key)
        return CryptoHelper.getInstance().decrypt(value, "<lock-pwd-key>")
    }

    /**
     * Uses the same per-user key and encrypt scheme as saveLockPwd, with its own fixed key string.
     * getLoginAccount must use that same string.
     */
    fun saveLoginAccount(loginAccount: String): Unit = with(SPUtils.getInstance()) {
        val key = "$LOGIN_ACCOUNT_KEY${if (uniqueId.isNullOrEmpty()) UserManager.instance.getUserId() else uniqueId}"
        val value = CryptoHelper.getInstance().encrypt(loginAccount, "<login-account-key>")
        LogUtils.i("getLockPwd:$key")
        this.put(key, value)
    }

    fun getLoginAccount(): String? {
        val key = "$LOGIN_ACCOUNT_KEY${if (uniqueId.isNullOrEmpty()) UserManager.instance.getUserId() else uniqueId}"
        val value = SPUtils.getInstance().getString(key)
        return CryptoHelper.getInstance().decrypt(value, "<login-account-key>")
    }

    /**
     * Skips a null or empty account. Otherwise it writes followAccountId_ plus the account, so abc
     * gives followAccountId_abc.
     */
    fun saveFollowAccountId(account: String?, followAccountId: String): Unit = with(SPUtils.getInstance()) {
        if(account==null || account.isEmpty()){
            return
        }
        this.put("followAccountId_$account", followAccountId)
    }

    /**
     * There is no guard here: through string templating, a null account reads the literal key
     * followAccountId_null.
     */
    fun getFollowAccountId(account: String?): String {
        return SPUtils.getInstance().getString("followAccountId_$account")
    }

    /**
     * Same guard and key shape as saveFollowAccountId, with the prefix followUserId_.
     */
    fun saveFollowUserId(account: String?, followUserId: String): Unit = with(SPUtils.getInstance()) {
        if(account==null || account.isEmpty()){
            return
        }
        this.put("followUserId_$account", followUserId)
    }

    fun getFollowUserId(account: String?): String {
        return SPUtils.getInstance().getString("followUserId_$account")
    }


    /**
     * Same guard as the other follow setters, but it stores an Int under followAccountType_ plus
     * the account.
     */
    fun saveFollowAccountType(account: String?, followAccountType: Int): Unit = with(SPUtils.getInstance()) {
        if(account==null || account.isEmpty()){
            return
        }
        this.put("followAccountType_$account", followAccountType)
    }

    /**
     * Returns -1 when no type is stored for the account.
     */
    fun getFollowAccountType(account: String?): Int {
        return SPUtils.getInstance().getInt("followAccountType_$account", -1)
    }

    /**
     * Per-user key and encrypted value, as in saveLockPwd, with the login-password key string.
     * getLoginPwd must use that same string.
     */
    fun saveLoginPwd(loginPwd: String): Unit = with(SPUtils.getInstance()) {
        val key = "$LOGIN_PWD_KEY${if (uniqueId.isNullOrEmpty()) UserManager.instance.getUserId() else uniqueId}"
        val value = CryptoHelper.getInstance().encrypt(loginPwd, "<login-pwd-key>")
        this.put(key, value)
    }

    /**
     * Logs the built key, then decrypts whatever is stored under it.
     */
    fun getLoginPwd(): String? {
        val key = "$LOGIN_PWD_KEY${if (uniqueId.isNullOrEmpty()) UserManager.instance.getUserId() else uniqueId}"
        LogUtils.i("getLoginPwd:$key")
        val value = SPUtils.getInstance().getString(key)
        return CryptoHelper.getInstance().decrypt(value, "<login-pwd-key>")
    }

    /**
     * The key is prefixTime, then _klineData_, then the symbol: 1min and btcusdt give
     * 1min_klineData_btcusdt. getKLineData must be given the same pair.
     */
    fun saveKLineData(prefixTime: String, suffixSymbol: String, klineData: String): Unit = with(SPUtils.getInstance()) {
        this.put("${prefixTime}_klineData_$suffixSymbol", klineData)
    }

    fun getKLineData(prefixTime: String, suffixSymbol: String): String? {
        return SPUtils.getInstance().getString("${prefixTime}_klineData_$suffixSymbol")
    }

    /**
     * Per-user flag stored under is_set_gesture plus the user id.
     */
    fun saveGesture(gesture: Boolean): Unit = with(SPUtils.getInstance()) {
        this.put("$GESTURE_KEY${if (uniqueId.isNullOrEmpty()) UserManager.instance.getUserId() else uniqueId}", gesture)
    }

    /**
     * Defaults to 1 when no type has been saved.
     */
    val moneyShowType: Int
        get() = SPUtils.getInstance().getInt(MONEY_SHOW_TYPE_KEY, 1)

    /**
     * Per-user flag that defaults to false. The ?. and ?: also yield false if
     * SPUtils.getInstance() returns null.
     */
    val isNeedShowLock: Boolean
        get() = SPUtils.getInstance()?.getBoolean(
            "$NEED_SHOW_LOCK_KEY${if (uniqueId.isNullOrEmpty()) UserManager.instance.getUserId() else uniqueId}",
            false
        ) ?: false

    fun saveIsFirstUse(isFirstUse: Boolean): Unit = with(SPUtils.getInstance()) {
        this.put(FIRST_USE_KEY, isFirstUse)
    }

    fun saveMoneyShowtype(type: Int): Unit = with(SPUtils.getInstance()) {
        this.put(MONEY_SHOW_TYPE_KEY, type)
    }

    /**
     * Writes the same per-user key that isNeedShowLock reads, so the flag changes with the current
     * user.
     */
    fun saveIsNeedShowLock(isNeedShowLock: Boolean): Unit = with(SPUtils.getInstance()) {
        this.put("$NEED_SHOW_LOCK_KEY${if (uniqueId.isNullOrEmpty()) UserManager.instance.getUserId() else uniqueId}", isNeedShowLock)
    }

    /**
     * Writes the same entry as saveLoginInfo, so whichever of the two is called last wins.
     */
    fun saveToken(tokenKey: String): Unit = with(SPUtils.getInstance()) {
        this.put(TOKEN_KEY, tokenKey)
    }

}
