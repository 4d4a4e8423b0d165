/*
 * Holds the signed-in state in three places. The login token lives in shared preferences through
 * SharedPreferenceInstance, and the user profile is cached by RxCache under the key "UserInfo" in
 * memory and on disk. The user id sits in SPUtils, with the profile as fallback. init must run
 * before any profile read, write or removal, because rxCache is lateinit and an earlier access
 * throws UninitializedPropertyAccessException. The single instance comes from SingletonHolder, and
 * the many short members forward to the core methods without changing behavior.
 */
package io.orange.exchange.utils

import android.annotation.SuppressLint
import android.content.Context

import com.blankj.utilcode.util.CacheDiskUtils
import com.blankj.utilcode.util.SPUtils
import com.jess.arms.utils.DataHelper
import com.talriren.rxcache.CacheTarget
import com.talriren.rxcache.RxCache
import com.talriren.rxcache.data.CacheResult
import com.talriren.rxcache.diskconverter.GsonDiskConverter

import io.orange.exchange.mvp.entity.response.UserInfo
import io.orange.exchange.utils.SharedPreferenceInstance as SpHelper
import io.reactivex.Observable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import java.io.File

class UserManager private constructor() {
    /**
     * Assigned only in init and shared by every profile method.
     */
    lateinit var rxCache: RxCache

    companion object {
        val instance: UserManager
            get() = SingletonHolder.instance

        // The access paths the callers use.
        @JvmName("instanceOf") fun getInstance() = instance
        fun get() = instance
        fun instance() = instance
        val newInstance get() = instance
        val holder get() = this
    }

    object Holder2 {
        fun getInstance() = instance
    }

    // Names the callers use for the members below.
    fun isLogin() = isLogined()
    val isLogin @JvmName("isLoginOf") get() = isLogined()
    var userInfo
        @JvmName("userInfoOf") get() = getUserInfo()
        /**
         * Assigning null is ignored, so the cached profile cannot be cleared through this
         * property.
         */
        @JvmName("userInfoSet") set(value) { value?.let { saveUserInfo(it) } }
    val currentUser get() = getUserInfo()
    fun getUser() = getUserInfo()
    fun loadUserInfo() = getUserInfo()
    fun refresh() = getUserInfo()
    fun setUserInfo(userInfo: UserInfo) = saveUserInfo(userInfo)
    fun updateUserInfo(userInfo: UserInfo) = saveUserInfo(userInfo)
    val account @JvmName("accountOf") get() = getAccount()
    fun getCurrentAccount() = getAccount()
    /**
     * SPUtils returns an empty string for a missing key, so an unset or blanked id falls back to
     * the cached profile's userId, which can itself be null.
     */
    fun getUserId(): String? = SPUtils.getInstance().getString("SP_USER_ID").ifEmpty { getUserInfo()?.userId }
    fun setUserId(userId: String?) = SPUtils.getInstance().put("SP_USER_ID", userId ?: "")
    fun saveUserId(userId: String?) = setUserId(userId)
    val userId @JvmName("userIdOf") get() = getUserId()
    val token get() = getLoginInfo()
    val loginInfo get() = getUserInfo()
    fun saveToken(token: String) = saveLoginInfo(token)
    /**
     * Clears only the token, so the cached profile stays until cleaUserInfo is called.
     */
    fun loginOut() = clearLoginInfo()
    fun clearLogin() = clearLoginInfo()
    fun clearUser() = cleaUserInfo()
    fun clearUserInfo() = cleaUserInfo()

    fun init(context: Context) {
        // Sets limits of 2 * 1024 * 1024 for memory and 20 * 1024 * 1024 for disk. Entries are
        // stored in an "app" folder under the directory DataHelper.getCacheFile returns and are
        // serialized through Gson.
        rxCache = RxCache.Builder()
            .appVersion(1)
            .diskDir(File(DataHelper.getCacheFile(context), "app"))
            .diskConverter(GsonDiskConverter())
            .memoryMax(2 * 1024 * 1024)
            .diskMax(20 * 1024 * 1024)
            .build()
    }

    @SuppressLint("CheckResult")
    fun isLogined(): Boolean {
        return SpHelper.getInstance().getLoginInfo().isNotEmpty()
    }

    @SuppressLint("CheckResult")
    fun getUserInfo(): UserInfo? {
        var info: UserInfo? = null
        // No scheduler is set, so info is filled only if the cache emits before subscribe returns.
        // If the load emits later or fails, null is returned and the error is printed.
        getUserInfoData().subscribe({
            info = it
        }, LoadErrorPrinter)
        return info
    }

    fun getAccount(): String? {
        val userInfo = getUserInfo()
        return when {
            userInfo != null -> {
                // Prefers the mobile number and falls back to email. With no cached profile the
                // result is an empty string rather than null.
                if (userInfo.mobile.isNullOrEmpty()) userInfo.email else userInfo.mobile
            }
            else -> ""
        }
    }

    fun getUniqueId(): String? = CacheDiskUtils.getInstance().getString("uniqueId")

    fun setUniqueId(uniqueId: String) {
        CacheDiskUtils.getInstance().put("uniqueId", uniqueId)
    }

    fun saveUserInfo(userInfo: UserInfo) {
        // The save runs on the io scheduler, so this returns before the write completes, and a
        // failure is only printed.
        rxCache.save("UserInfo", userInfo, CacheTarget.MemoryAndDisk)
            .subscribeOn(Schedulers.io()).subscribe(BooleanIgnorer, SaveErrorPrinter)
    }

    private fun getUserInfoData(): Observable<UserInfo> {
        return rxCache.load("UserInfo", UserInfo::class.java)
            .map(CacheResult.MapFunc<UserInfo>())
    }

    fun cleaUserInfo(): Boolean {
        return rxCache.remove("UserInfo")
    }

    fun saveLoginInfo(token: String) {
        SpHelper.getInstance().saveLoginInfo(token)
    }

    fun clearLoginInfo() {
        SPUtils.getInstance().remove("SP_Login_info")
    }

    fun getLoginInfo() = SpHelper.getInstance().getLoginInfo()

    private object BooleanIgnorer : Consumer<Boolean> {
        override fun accept(aBoolean: Boolean) {
            //ignore
        }
    }

    private object LoadErrorPrinter : Consumer<Throwable> {
        override fun accept(throwable: Throwable) {
            throwable.printStackTrace()
        }
    }

    private object SaveErrorPrinter : Consumer<Throwable> {
        override fun accept(throwable: Throwable) {
            throwable.printStackTrace()
        }
    }

    private object SingletonHolder {
        val instance = UserManager()
    }

}
