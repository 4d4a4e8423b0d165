/*
 * Shows a web page inside this activity, reading the address and a splash flag from the launching
 * Intent and loading it into an AgentWeb view placed in the layout's container. Link clicks pass
 * through onOverrideUrlLoading, which turns two custom-scheme links into app actions: posting
 * parsed data on the EventBus and closing, or launching another app. IntentOptions defines the
 * Intent extras that callers fill and that getIntentData reads back, so initData runs
 * getIntentData before loading. When the page was opened from the splash flow, going back also
 * opens MainActivity.
 */
package io.orange.exchange.mvp.ui.web

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.ViewGroup
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.widget.LinearLayout
import com.jess.arms.di.component.AppComponent
import com.jess.arms.mvp.IPresenter
import com.just.agentweb.AgentWeb
import com.just.agentweb.WebViewClient
import io.orange.exchange.MainActivity
import io.orange.exchange.R
import io.orange.exchange.app.BoxExActivity
import io.orange.exchange.mvp.entity.MsgSecurityData
import io.victoralbertos.jolyglot.GsonSpeaker
import kotlinx.android.synthetic.main.activity_h5.container
import org.simple.eventbus.EventBus

class H5Act : BoxExActivity<IPresenter>() {
    /**
     * Empty until getIntentData runs, and initData may rewrite its host before loading.
     */
    private var url: String = ""

    private var isFromSplash = false

    override fun setupActivityComponent(appComponent: AppComponent) {
    }

    override fun initView(savedInstanceState: Bundle?): Int {
        return R.layout.activity_h5
    }

    private fun getIntentData() {
        // Missing extras fall back to "" and false, since both IntentOptions getters can yield
        // null.
        url = with(c()) { intent.url } ?: ""
        isFromSplash = with(c()) { intent.isFromSplash } ?: false
    }

    override fun initData(savedInstanceState: Bundle?) {
        getIntentData()
        if (url.contains("helpdesk.site.example") || url.contains("support.site.example")) {
            url = url.replace("helpdesk.site.example", "www.site.example")
            url = url.replace("support.site.example", "www.site.example")
        }
        val mAgentWeb = AgentWeb.with(this)
                .setAgentWebParent(container as LinearLayout, ViewGroup.LayoutParams(-1, -1))
                .useDefaultIndicator()
                .setWebViewClient(object : WebViewClient() {
                    // Older WebView callback: a true from our handler stops loading, and otherwise
                    // the default decision applies.
                    override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                        return onOverrideUrlLoading(Uri.parse(url)) || super.shouldOverrideUrlLoading(view, url)
                    }

                    override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                        return if(request != null) {
                            // For a non-null request only our handler decides. Below Lollipop this
                            // yields false, so the WebView loads the URL itself.
                            Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && onOverrideUrlLoading(request.url)
                        } else {
                            super.shouldOverrideUrlLoading(view, request as WebResourceRequest?)
                        }
                    }
                })
                .createAgentWeb()
                .ready()
                .go(url)

        val userAgent = mAgentWeb.agentWebSettings.webSettings.userAgentString

        // The contains check keeps repeated runs from stacking the ";SampleApp-Android" suffix.
        if (!userAgent.contains("SampleApp-Android")) {
            mAgentWeb.agentWebSettings.webSettings.userAgentString =
                "$userAgent;SampleApp-Android"
        }


    }

    /**
     * Returns true when the link was consumed as an app action, so the WebView does not navigate
     * to it. Any other URL, or null, returns false.
     */
    private fun onOverrideUrlLoading(uri: Uri?): Boolean {
        if(uri == null) {
            return false
        }
        if (isAppLink(uri, "ted", "getSlideData")) {
            // The "data" query parameter holds JSON for MsgSecurityData. The result is posted to
            // EventBus subscribers and the page then closes.
            EventBus.getDefault().post(GsonSpeaker().fromJson(uri.getQueryParameter("data"), MsgSecurityData::class.java))
            finish()
            return true
        }
        if (isAppLink(uri, "sampleapp", "openWX")) {
            // The link counts as consumed even when that package has no launch intent, so nothing
            // opens and the page stays.
            val intent = packageManager.getLaunchIntentForPackage("com.tencent.mm")
            if (intent != null) {
                startActivity(intent)
            }
            return true
        }
        return false
    }

    private fun isAppLink(uri: Uri, scheme: String, host: String): Boolean {
        return uri.scheme == scheme && uri.host == host
    }

    override fun onBackPressed() {
        // Default back handling runs first, and MainActivity is then opened only for splash
        // launches.
        super.onBackPressed()
        if (isFromSplash) {
            toMain()
        }
    }

    private fun toMain() {
        startActivity(MainActivity.newIntent(this))
    }

    companion object : me.eugeniomarletti.extras.a<IntentOptions>(IntentOptions, H5Act::class)

    object IntentOptions {
        var Intent.url: String?
            get() = getStringExtra(extraName("url"))
            set(value) {
                // A null value is skipped, leaving any earlier url extra in place.
                if (value != null) {
                    putExtra(extraName("url"), value)
                }
            }

        var Intent.isFromSplash: Boolean?
            get() {
                val name = extraName("isFromSplash")
                // Returns null when the extra was never put, letting callers tell an absent extra
                // from false.
                return if (hasExtra(name)) getBooleanExtra(name, false) else null
            }
            set(value) {
                if (value != null) {
                    putExtra(extraName("isFromSplash"), value)
                }
            }

        var Intent.showTitle: Boolean?
            get() {
                val name = extraName("showTitle")
                return if (hasExtra(name)) getBooleanExtra(name, true) else null
            }
            set(value) {
                if (value != null) {
                    putExtra(extraName("showTitle"), value)
                }
            }

        // The accessor forms MainActivity calls.
        @JvmName("putUrl")
        fun setUrl(intent: Intent, url: String?) {
            // Passing null leaves the Intent unchanged, because the url setter skips null.
            intent.url = url
        }

        @JvmName("putFromSplash")
        fun setFromSplash(intent: Intent, fromSplash: Boolean?) {
            intent.isFromSplash = fromSplash
        }

        // Extra keys take the form "<canonical name of IntentOptions>::<property name>"
        private fun extraName(property: String): String {
            val prefix = IntentOptions::class.java.canonicalName
            // For example, "url" becomes "io.orange.exchange.mvp.ui.web.H5Act.IntentOptions::url".
            // The bare name is used only when the class has no canonical name.
            return if (prefix != null) "$prefix::$property" else property
        }
    }
}
