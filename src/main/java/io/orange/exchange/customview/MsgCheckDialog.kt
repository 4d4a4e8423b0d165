package io.orange.exchange.customview

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.widget.LinearLayout
import com.jess.arms.utils.LogUtils
import com.just.agentweb.AgentWeb
import com.just.agentweb.WebViewClient
import io.orange.exchange.R
import io.orange.exchange.mvp.entity.MsgSecurityData
import io.orange.exchange.utils.GalleryUtils
import io.orange.exchange.utils.SharedPreferenceInstance as UserSharedPreferences
import io.victoralbertos.jolyglot.GsonSpeaker
import org.simple.eventbus.EventBus

/**
 * 滑动验证码
 */
class MsgCheckDialog(private val msgType:Int, context: Context, val activity: Activity) : Dialog(context, R.style.AppTheme_DialogDefault) {

    /**
     * Inflated in onCreate, so it must not be read before the dialog is created.
     */
    private lateinit var dialogView:View

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_msg_check, null, false)
        setContentView(dialogView)
        // With no saved service line the default host is used; it has a trailing slash, like
        // the others.
        var host = "https://line.exchange.example/api/"
        // A nonempty line is matched by substring with the first matching branch winning, so a
        // value containing both markers gets the first branch's host.
        UserSharedPreferences.getInstance().httpServiceLine.let {
            if(it.isNullOrEmpty()){
                host = "https://line.exchange.example/api/"
            }else{
                host = when {
                    it.contains("mnpan") -> {
                        "https://mock.exchange.example/"
                    }
                    it.contains("sydev") -> {
                        "https://dev.exchange.example/"
                    }
                    else -> {
                        "https://www.exchange.example/"
                    }
                }
            }
        }
        // The web view fills the container layout and opens slidecode/index appended directly to
        // the chosen host.
        AgentWeb.with(activity)
            .setAgentWebParent(dialogView.findViewById<LinearLayout>(R.id.container),
                ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT))
            .useDefaultIndicator()
            .setWebViewClient(object :WebViewClient(){
                // String-based callback: a URL that onOverrideUrlLoading consumes stops here, and
                // anything else goes to the library's default handling.
                override fun shouldOverrideUrlLoading(
                    view: WebView?,
                    url: String?
                ): Boolean {
                    val parsedUrl = Uri.parse(url)
                    if (onOverrideUrlLoading(parsedUrl)) {
                        return true
                    }
                    return super.shouldOverrideUrlLoading(view, url)
                }

                override fun shouldOverrideUrlLoading(
                    view: WebView?,
                    request: WebResourceRequest?
                ): Boolean {
                    if (request != null) {
                        // request.url is only read on API 21 and above; below that this callback
                        // reports the link as not handled.
                        return if (Build.VERSION.SDK_INT >= 21) onOverrideUrlLoading(request.url) else false
                    }
                    return super.shouldOverrideUrlLoading(view, request as WebResourceRequest?)
                }
            })
            .createAgentWeb()
            .ready().go("${host}slidecode/index")
    }

    /**
     * Returns true only when the link was consumed, which also dismisses the dialog; a null URI or
     * any other link returns false so the web view keeps loading it.
     */
    private fun onOverrideUrlLoading(uri: Uri?): Boolean {
        uri?.let {
            LogUtils.debugInfo("overload uri : $it")
            if (uri.toString().contains("boxex://slidecode")) {
                val data = uri.getQueryParameter("ivt")
                val jsonData = GalleryUtils.decode(data)
                LogUtils.debugInfo("jsonData:$jsonData")
                // A missing or empty ivt leaves the link unconsumed, so the web view handles it
                // like any other.
                if (data.isNullOrEmpty()) {
                    return false
                }
                val msgSecurityData = GsonSpeaker().fromJson(jsonData, MsgSecurityData::class.java)
                // The constructor's msgType replaces whatever the parsed JSON held before the
                // object is posted.
                msgSecurityData.msgType = msgType
                EventBus.getDefault().post(msgSecurityData)
                dismiss()
                return true
            }
        }
        return false
    }
}
