/*
 * Hooks into every HTTP exchange: before a request goes out it adds platform, language,
 * authorization, user-agent and host-specific headers, and after a JSON reply arrives it reacts to
 * the reply's code. Some codes end the session by opening a login screen and then logging out.
 * Others are broadcast on EventBus as OtcDetailVo or OtcDismiss events, and unlisted codes throw
 * ApiException. The Context passed to the constructor is shared by the Gson lookup, the navigation
 * and the logout.
 */
package io.orange.exchange.app

import android.app.Application
import android.content.Context
import android.content.res.Resources
import com.jess.arms.http.GlobalHttpHandler
import com.jess.arms.http.log.RequestInterceptor
import com.jess.arms.utils.ArmsUtils
import com.jess.arms.utils.LogUtils
import io.orange.exchange.mvp.entity.BaseResponse
import io.orange.exchange.mvp.entity.response.OtcDetailVo
import io.orange.exchange.mvp.entity.response.OtcDismiss
import io.orange.exchange.mvp.ui.mine.LockLoginActivity
import io.orange.exchange.mvp.ui.mine.LoginActivity
import io.orange.exchange.utils.SharedPrefUtils
import io.orange.exchange.utils.StringUtils
import io.orange.exchange.utils.SharedPreferenceInstance as UserSharedPreferences
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response
import org.simple.eventbus.EventBus

/**
 * ================================================
 * 展示 [GlobalHttpHandler] 的用法
 * ================================================
 */
class GlobalHttpHandlerImpl : GlobalHttpHandler {
    /**
     * Set only by the constructor; the reply parsing reaches Gson through the app component
     * obtained from this context.
     */
    val context: Context

    /**
     * 这里可以先客户端一步拿到每一次 Http 请求的结果，解析成 Json，按返回码再做下一步动作
     */
    override fun onHttpResultResponse(httpResult: String?, chain: Interceptor.Chain, response: Response): Response {
        // Empty bodies and non-JSON media types are skipped and the response is returned
        // untouched; only JSON bodies are parsed into BaseResponse.
        if (!StringUtils.isEmpty(httpResult)) {
            val mediaType = response.body?.contentType()
            if (RequestInterceptor.isJson(mediaType)) {
                val resultEntity = ArmsUtils.obtainAppComponentFromContext(context).gson().fromJson(httpResult, BaseResponse::class.java)
                // A null code is ignored, 401, 211 and 208 end the session, and the other listed
                // codes post events. E.g. code 4092 posts OtcDismiss("4092"), while 795 and 4000
                // post OtcDetailVo with an empty string instead of their own code.
                when(resultEntity.code?.toInt()){
                    null->{
                        // 没有返回码时不做处理
                    }
                    401->{
                        onTokenExpired()
                    }
                    796->{
                        EventBus.getDefault().post(OtcDetailVo("796"))
                    }
                    797->{
                        EventBus.getDefault().post(OtcDetailVo("797"))
                    }
                    795->{
                        EventBus.getDefault().post(OtcDetailVo(""))
                    }
                    4079->{
                        EventBus.getDefault().post(OtcDetailVo("4079"))
                    }
                    4080->{
                        EventBus.getDefault().post(OtcDetailVo("4080"))
                    }
                    4092->{
                        EventBus.getDefault().post(OtcDismiss("4092"))
                    }
                    4083->{
                        EventBus.getDefault().post(OtcDetailVo("4083"))
                    }
                    4084->{
                        EventBus.getDefault().post(OtcDetailVo("4084"))
                    }

                    // 0, 41 and 83 pass through; a code matching no branch reaches else and throws
                    // ApiException with the reply's message, so this call fails instead of
                    // returning the response.
                    0, 41, 83-> {   //返回0 则为正确数据

                    }
                    211->{
                        onTokenExpired()
                    }

                    208->{
                        onTokenExpired()
                    }

                    4000->{
                        EventBus.getDefault().post(OtcDetailVo(""))
                    }
                    else -> throw ApiException(resultEntity.message)
                }
            }
        }
        return response
    }

    /**
     * 这里可以在请求服务器之前拿到 [Request],给 [Request] 统一添加 token 和 header
     */
    override fun onHttpRequestBefore(chain: Interceptor.Chain, request: Request): Request {
        val loginInfo = UserSharedPreferences.instance.loginInfo

        // Headers are gathered on a copy of the request's headers and attached only at the end, so
        // anything added before an exception is still sent.
        val builder = request.newBuilder()
        val headerBuilder = request.headers.newBuilder()
        try {
            headerBuilder.add("sys","android")
            headerBuilder.add("sys","android")
            SharedPrefUtils.getString(MyApplication.application, "locale_country")
            val spLanguage = SharedPrefUtils.getString("locale_language")
            var spCountry = SharedPrefUtils.getString("locale_country")
            // Only whether a stored language exists is checked; the header value then follows the
            // country alone: CN gives zhHans, TW or HK gives zhHant, anything else gives en. E.g.
            // stored language fr with country FR sends en.
            if (spLanguage.isNotEmpty()){
                if (spCountry == "CN"){
                    headerBuilder.add("language","zhHans")
                }else if (spCountry == "TW"||spCountry=="HK"){
                    headerBuilder.add("language","zhHant")
                } else{
                    headerBuilder.add("language","en")
                }
            }else{

                // With no stored language, the system locale's country goes through the same
                // mapping, e.g. zh_TW sends zhHant.
                val newLoal = Resources.getSystem().configuration.locale
                spCountry = newLoal.country
                val spSysLanguage = newLoal.language


                if (spCountry == "CN"){
                    headerBuilder.add("language","zhHans")
                }else if (spCountry == "TW"||spCountry=="HK"){
                    headerBuilder.add("language","zhHant")
                } else{
                    headerBuilder.add("language","en")
                }
            }

            // The bearer token is sent only when a login token is stored and the URL does not
            // contain udesk.
            if (loginInfo.isNotEmpty() && !request.url.toString().contains("udesk")){
                headerBuilder.add("Authorization","bearer $loginInfo")
            }
            headerBuilder.set("User-Agent", "Android")
            LogUtils.debugInfo("发送的请求：" + request.url)
            // URLs containing bmob.cn get two extra fixed X-Bmob headers.
            if (request.url.toString().contains("bmob.cn")){
                headerBuilder.add("X-Bmob-Application-Id","YOUR_BMOB_APPLICATION_ID")
                headerBuilder.add("X-Bmob-REST-API-Key","YOUR_BMOB_REST_API_KEY")
            }
            if (request.url.toString().contains("contract")){

            }
            if (request.url.toString().contains("fixedCont")){

            }

        }catch (e:Exception){
            // Any exception is only printed; the request still proceeds with the headers gathered
            // so far.
            e.printStackTrace()
        }
        return builder.headers(headerBuilder.build()).build()
    }


    /**
     * The login screen is chosen before LogoutHelper.logout runs, so the choice sees the saved
     * credentials as they were before logout.
     */
    private fun onTokenExpired() {
        turnToLoginActivity()
        LogoutHelper.logout(context)
    }

    private fun turnToLoginActivity(){

        // loginAccount and loginPwd must be non-null here, because !! throws otherwise. With all
        // three values non-empty LockLoginActivity opens; an empty value, or a null lock password,
        // opens LoginActivity with true.
        val loginAccount = UserSharedPreferences.instance.loginAccount
        val loginPwd = UserSharedPreferences.instance.loginPwd
        val lockPwd = UserSharedPreferences.instance.lockPwd
        if (loginAccount!!.isNotEmpty() &&loginPwd!!.isNotEmpty() && !lockPwd.isNullOrEmpty()){
            if (context is Application) {
                LockLoginActivity.start(context as Application)
            } else{
                LockLoginActivity.start(context)
            }
        }else{

            LoginActivity.start(context,true)
        }
    }



    constructor(context: Context) : super() {
        this.context = context
    }
}
