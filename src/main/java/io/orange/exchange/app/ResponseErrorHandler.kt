/*
 * Turns a failed request's Throwable into a user-facing message and shows it as a centered short
 * toast. handleResponseError picks a message by the exception's type. HTTP failures go to
 * getHttpErrorMessage, which maps a few status codes to string resources. The message is then
 * filtered before anything is shown, so some errors are only logged.
 */
package io.orange.exchange.app

import android.content.Context
import android.net.ParseException
import android.view.Gravity
import com.blankj.utilcode.util.ToastUtils
import com.google.gson.JsonIOException
import com.google.gson.JsonParseException
import io.orange.exchange.R
import io.orange.exchange.utils.SharedPrefUtils
import me.jessyan.rxerrorhandler.handler.listener.ResponseErrorListener
import org.json.JSONException
import retrofit2.HttpException
import timber.log.Timber
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException

class ResponseErrorHandler : ResponseErrorListener {
    override fun handleResponseError(context: Context?, t: Throwable?) {
        // Every error is logged under the "Catch-Error" tag, including those that are never shown
        // as a toast.
        Timber.tag("Catch-Error").w(t?.message)

        var message: String? = null

        // Without a context, every branch except HttpException, ApiException and
        // ApiFollowException leaves message null, so nothing is shown.
        if (t is UnknownHostException || t is ConnectException) {
            message = context?.getString(R.string.network_no_use)
        } else if (t is SocketTimeoutException) {
            message = context?.getString(R.string.error_socket_timeout)
        } else if (t is HttpException) {
            if (context != null) {
                message = getHttpErrorMessage(context, t)
            } else {
                // With no context to read resources, the HTTP status message from Retrofit is used
                // as it stands.
                message = t.message()
            }
        }
        else if (t is JsonParseException || t is ParseException || t is JSONException || t is JsonIOException) {
            message = context?.getString(R.string.data_parse_error)
        } else if (t is ApiException) {
            message = t.message
        } else if (t is ApiFollowException) {
            message = t.message
        }
        else {
            message = context?.getString(R.string.unknow_error)
        }

        // Sets centered gravity on the default toast maker before any showShort call.
        ToastUtils.getDefaultMaker().setGravity(Gravity.CENTER,0,0)

        // Messages that contain "Bad" are never shown. This check is case-sensitive, so "bad
        // request" would still pass. Any exception thrown while showing the toast is caught and
        // ignored.
        if (!message.isNullOrEmpty() && !message.contains("Bad")) try {

            if (!message.isNullOrEmpty()) {
                SharedPrefUtils.getString("locale_language")
                SharedPrefUtils.getString("locale_country")
                // Skips messages that contain "unauth" in any letter case, such as "Unauthorized".
                if(!message.contains("unauth",true)) {
                    ToastUtils.showShort(message)
                }
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Maps status 404, 403 and 307 to localized strings. Any other code, for example 500, falls
     * back to HttpException.message(), which is the status message of the response.
     */
    private fun getHttpErrorMessage(context: Context, httpException: HttpException): String {
        var message = ""
        when {
            httpException.code() == 404 -> {//地址未找到
                message = context.getString(R.string.address_not_found);
            }
            httpException.code() == 403 -> {//权限错误
                message = context.getString(R.string.request_forbidden);
            }
            httpException.code() == 307 -> {//地址需要重定向
                message = context.getString(R.string.request_redirected);
            }
            else -> {
                message = httpException.message();
            }
        }

        return message
    }
}
