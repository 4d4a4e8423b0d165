/*
 * Shows a WebView page inside this fragment and turns its custom-scheme links into native actions
 * such as login, switching tabs, opening another web page or a poster-sharing popup. On startup,
 * initData loads the page with the user's token and starts three poster requests in parallel. Each
 * response replaces one of the three poster lists and fills in each poster's bitmap on a
 * background thread. The popup later reads whichever list its activity id picks, so it shows an
 * empty list if that response has not come back yet. Login and logout events from the event bus
 * reload the page so it gets the current token.
 */
package io.orange.exchange.mvp.ui.main

import android.annotation.SuppressLint
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.blankj.utilcode.util.ToastUtils
import com.jakewharton.rxbinding3.view.clicks
import com.jess.arms.di.component.AppComponent
import com.jess.arms.mvp.IPresenter
import com.jess.arms.utils.ArmsUtils
import com.jess.arms.utils.PermissionUtil
import com.just.agentweb.AgentWeb
import com.just.agentweb.WebViewClient
import com.tbruyelle.rxpermissions2.RxPermissions
import github.hellocsl.layoutmanager.gallery.GalleryLayoutManager
import io.orange.exchange.MainActivity
import io.orange.exchange.R
import io.orange.exchange.app.ExchangeBaseFragment
import io.orange.exchange.app.LogoutHelper
import io.orange.exchange.app.ResponseDataFunction
import io.orange.exchange.customview.GalleryTransformer
import io.orange.exchange.mvp.adapter.PosterAdapter
import io.orange.exchange.mvp.entity.LoginOut
import io.orange.exchange.mvp.entity.response.InventPoster
import io.orange.exchange.mvp.entity.response.Poster
import io.orange.exchange.mvp.entity.response.UserInfo
import io.orange.exchange.mvp.model.api.MineApi
import io.orange.exchange.mvp.ui.mine.LoginActivity
import io.orange.exchange.mvp.ui.web.H5Act
import io.orange.exchange.utils.GalleryUtils
import io.orange.exchange.utils.ImageViewUtil
import io.orange.exchange.utils.RxUtils
import io.orange.exchange.utils.UserManager
import kotlinx.android.synthetic.main.fragment_active.*
import me.jessyan.rxerrorhandler.handler.ErrorHandleSubscriber
import org.jetbrains.anko.doAsync
import org.simple.eventbus.Subscriber
import razerdp.basepopup.QuickPopupBuilder
import razerdp.basepopup.j

/**
 * The base fragment is given a plain IPresenter, so all network work is done here directly through
 * requestApi instead of through a presenter.
 */
class ActiveFragment : ExchangeBaseFragment<IPresenter>() {
    /**
     * Set in initData and used by handleUri to switch tabs, so links must not be handled before
     * initData runs.
     */
    private lateinit var mMainActivity: MainActivity

    /**
     * Stays null until initWebView runs, which is why every use goes through safe calls.
     */
    private var mAgentWeb: AgentWeb? = null

    /**
     * Both lateinit fields are set in setupFragmentComponent, which has to run before initData
     * because the poster requests use them.
     */
    private lateinit var requestApi : MineApi

    private lateinit var appComponent : AppComponent

    /**
     * Each list starts empty and is replaced as a whole by its request's onNext rather than added
     * to, so a second response overwrites the first.
     */
    private var mPosterListUnReward = arrayListOf<Poster>()
    private var mPosterListReward = arrayListOf<Poster>()
    private var mPosterListShare = arrayListOf<Poster>()

    companion object {
        fun newInstance(): ActiveFragment {
            val eFragment = ActiveFragment()
            return eFragment
        }
    }



    override fun setupFragmentComponent(appComponent: AppComponent) {
        //获取Retrofit+接口实例对象
        requestApi = appComponent.repositoryManager().obtainRetrofitService(MineApi::class.java)
        this.appComponent = appComponent
    }


    override fun initView(inflater: LayoutInflater, container: ViewGroup?, savedInstanate: Bundle?): View =
            inflater.inflate(R.layout.fragment_active, container, false)

    /**
     * initView has inflated the layout by now, so the synthetic container view that initWebView
     * needs already exists.
     */
    override fun initData(savedInstanceState: Bundle?) {
        // This cast throws if the fragment is hosted by any other activity.
        mMainActivity = requireActivity() as MainActivity
        initWebView()

        //请求所有海报
        requestInventPosterOfReward()
        // The three requests run at the same time and can finish in any order, because each one
        // writes only its own list.
        requestInventPosterOfShare()
        requestInventPosterOfUnReward()
    }

    override fun setData(data: Any?) {}

    override fun useEventBus(): Boolean = true

    @Subscriber
    private fun loginSuccess(userInfo: UserInfo) {
        reloadWebView()
    }

    @Subscriber
    private fun loginOut(loginOut: LoginOut) {
        reloadWebView()
    }

    /**
     * Builds the same URL as initWebView, so the page reloads with whatever token UserManager
     * holds after login or logout.
     */
    private fun reloadWebView() {
        // Any "mobile/" segment is removed from the base before "draw/index" is appended.
        val url = "https://api.service.example/api".replace("mobile/", "") + "draw/index"

        // The token is appended without URL encoding, and when the user is logged out the appended
        // value is whatever UserManager returns.
        val url2 = url + "?token=" + UserManager.getInstance().token

        mAgentWeb?.webCreator?.webView?.loadUrl(url2)
    }

    /**
     * These overrides pass the fragment lifecycle on to AgentWeb's webLifeCycle, so the page
     * pauses, resumes and is torn down along with this fragment.
     */
    override fun onPause() {
        mAgentWeb?.webLifeCycle?.onPause()
        super.onPause()
    }

    override fun onResume() {
        mAgentWeb?.webLifeCycle?.onResume()
        super.onResume()
    }

    /**
     * The WebView belongs to the view hierarchy, so it is destroyed along with the view rather
     * than in onDestroy.
     */
    override fun onDestroyView() {
        mAgentWeb?.webLifeCycle?.onDestroy();
        super.onDestroyView()
    }

    private fun initWebView() {
        val url = "https://api.service.example/api".replace("mobile/", "") + "draw/index"

        val url2 = url + "?token=" + UserManager.getInstance().token

        // The -1, -1 layout params are MATCH_PARENT in both directions, so the page fills the
        // container.
        mAgentWeb = AgentWeb.with(this)
                .setAgentWebParent(container as LinearLayout, ViewGroup.LayoutParams(-1, -1))
                .useDefaultIndicator()
                .setWebViewClient(object : WebViewClient() {
                    // Older API path: a link handled by handleUri returns true so the WebView does
                    // not load it, and any other link falls through to the default handling.
                    override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                        if (handleUri(Uri.parse(url))) {
                            return true
                        }

                        return super.shouldOverrideUrlLoading(view, url)
                    }

                    // On Lollipop and newer, the result of handleUri is returned directly, so
                    // false lets the WebView load the link itself.
                    override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                        if (request != null) {
                            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                handleUri(request.url)
                            } else {
                                false
                            }
                        }

                        return super.shouldOverrideUrlLoading(view, request as WebResourceRequest?)
                    }
                })
                .createAgentWeb()
                .ready()
                .go(url2)

        // The marker is added after the page load has started, and the contains check stops it
        // from being appended twice.
        val userAgent = mAgentWeb?.agentWebSettings?.webSettings?.userAgentString

        if (!userAgent?.contains("Boxex-Android")!!) {
            mAgentWeb?.agentWebSettings?.webSettings?.userAgentString = userAgent + ";Boxex-Android"
        }

    }

    /**
     * Returns true only when the link is consumed here. Links with an unknown host on the custom
     * scheme and links with any other scheme return false.
     */
    private fun handleUri(uri: Uri?): Boolean {
        if (uri == null) {
            return false
        }

        // The scheme comparison ignores case, while the host checks below are exact.
        if (!"boxex".equals(uri.scheme, ignoreCase = true)) {
            return false
        }

        val host = uri.host
        // The login screen is started first, and then the local session is cleared.
        if (host == "login") {
            LoginActivity.start(context, true)
            LogoutHelper.logout(requireContext())
            return true
        } else if (host == "transaction") {
            // Switches the host activity to the tab at index 1.
            mMainActivity.setTabClick(1)
            return true
        } else if (host == "invite") {
            // An invite link with a missing or empty ivt is still consumed, so nothing is loaded
            // and no popup is shown.
            val ivt = uri.getQueryParameter("ivt")
            if (ivt == null || ivt.isEmpty()) {
                return true
            }

            // ivt is expected to be a JSON object with maxAmount, id and amount. Any other JSON
            // value makes this cast fail.
            val jsonObject = JSON.parse(ivt) as JSONObject

            val maxAmount = jsonObject.getString("maxAmount")
            val type = jsonObject.getInteger("id")
            val amount = jsonObject.getString("amount")

            showShareOrderPopup(maxAmount, type, amount)
            return true
        } else if (host == "hash") {
            // A hash link opens its url parameter in a separate H5Act screen, and an empty url is
            // consumed without doing anything.
            val url = uri.getQueryParameter("url")
            if (url == null || url.isEmpty()) {
                return true
            }

            H5Act.start(requireContext()) {
                it.url = url
                it.isFromSplash = false
            }

            return true
        }

        return false
    }

    /**
     * Fills the chosen poster list with the activity's title, amount and type, then shows those
     * posters in a horizontal gallery inside a popup.
     */
    @SuppressLint("CheckResult")
    private fun showShareOrderPopup(maxAmount: String?, type: Int?, amount: String?) {
        var curView: View? = null
        //根据活动类型选择海报列表
        val mPosterList = when (type) {
            // For example, id 1 picks the reward list, id 2 picks the un-reward list, and any
            // other id, including null, picks the share list.
            1 -> mPosterListReward
            2 -> mPosterListUnReward
            else -> mPosterListShare
        }

        for (baseMPoster in mPosterList) {
            baseMPoster.title = getString(R.string.active_title, maxAmount)
            baseMPoster.amount = amount?.toDouble()
            baseMPoster.activeStatus = type
        }

        val quickPopup = QuickPopupBuilder.a(requireContext())
                .a(R.layout.popup_activity_share)
                .a(j().d(Gravity.CENTER).g(true))
                .c()

        val rvInventBanner = quickPopup?.contentView?.findViewById<RecyclerView>(R.id.rvInventBanner)
        val rlRootView = quickPopup?.contentView?.findViewById<RelativeLayout>(R.id.rlRootView)

        val layoutManager = GalleryLayoutManager(GalleryLayoutManager.HORIZONTAL)

        //设置默认居中显示的位置
        var position = mPosterList.size / 2 + mPosterList.size % 2
        // These steps pick the middle item, counting from zero. With 5 posters, 5/2 + 5%2 = 3,
        // minus 1 gives index 2. With 4 posters it gives 2 - 1 = 1. With 0 posters it stays 0.
        if (position >= 1) {
            position--
        }
        layoutManager.attach(rvInventBanner, position)
        layoutManager.setItemTransformer(GalleryTransformer())
        // curView tracks the item currently selected in the gallery, and the save action reads it
        // later.
        layoutManager.setOnItemSelectedListener { _, view, _ -> curView = view }

        val lAdapter = PosterAdapter()
        rvInventBanner?.adapter = lAdapter
        lAdapter.setNewData(mPosterList)

        val tvCancel = quickPopup.contentView.findViewById<View>(R.id.tvCancel)
        tvCancel.clicks().subscribe { quickPopup.b() }

        val tvSaveQr = quickPopup.contentView.findViewById<View>(R.id.tvSaveQr)
        // Saving needs external storage permission, and the poster is saved only once the
        // permission is granted.
        tvSaveQr.clicks().subscribe {
            val requestPermission = object : PermissionUtil.RequestPermission {
                override fun onRequestPermissionSuccess() {
                    // Draws the selected poster's rlImage view into a bitmap, so the gallery gets
                    // exactly what is shown on screen.
                    val posterCanShare = curView?.findViewById<RelativeLayout>(R.id.rlImage)
                    val bitmap = ImageViewUtil.getBitmap(posterCanShare!!)

                    // The success toast is shown before saveImage runs.
                    ToastUtils.showShort(getString(R.string.saved_grallery))

                    GalleryUtils.saveImage(requireContext(), bitmap!!)

                    quickPopup?.b()
                }

                override fun onRequestPermissionFailure(permissions: List<String>?) {
                    ToastUtils.showShort(getString(R.string.saved_gallery_fail))
                }

                override fun onRequestPermissionFailureWithAskNeverAgain(permissions: List<String>?) {

                }
            }
            PermissionUtil.externalStorage(requestPermission, RxPermissions(context as FragmentActivity), ArmsUtils.obtainAppComponentFromContext(context).rxErrorHandler())
        }
    }

    //不领取弹框的posters
    private fun requestInventPosterOfUnReward() {
        // The un-reward posters are requested with code "4", the share posters with "5" and the
        // reward posters with "3".
        requestApi.requestPosters("4")
                .compose(RxUtils.applySchedulers(this))
                .map(ResponseDataFunction<InventPoster>())
                .subscribe(object : ErrorHandleSubscriber<InventPoster>(appComponent.rxErrorHandler()) {
                    override fun onNext(poster: InventPoster) {
                        // Each poster copies the response's shared inviteLink, and its bitmap is
                        // downloaded later.
                        mPosterListUnReward = poster.posters
                        for (inventPoster in mPosterListUnReward) {
                            inventPoster.inviteLink = poster.inviteLink
                            // The download runs on a background thread so it does not block the
                            // main thread. inviteBannerImg stays unset until it finishes, and a
                            // popup opened before then shows the poster without it.
                            doAsync {
                                val logoUrl = inventPoster.posterUrl!!
                                val posterBitmap = ImageViewUtil.getBitmapByUrl(logoUrl!!)
                                inventPoster.inviteBannerImg = posterBitmap
                            }
                        }
                    }
                })

    }

    //分享弹框的posters
    private fun requestInventPosterOfShare() {
        // Works the same way as the un-reward request, but fills mPosterListShare, which the popup
        // uses for any id other than 1 or 2.
        requestApi.requestPosters("5")
                .compose(RxUtils.applySchedulers(this))
                .map(ResponseDataFunction<InventPoster>())
                .subscribe(object : ErrorHandleSubscriber<InventPoster>(appComponent.rxErrorHandler()) {
                    override fun onNext(poster: InventPoster) {
                        mPosterListShare = poster.posters
                        for (inventPoster in mPosterListShare) {
                            inventPoster.inviteLink = poster.inviteLink
                            doAsync {
                                val logoUrl = inventPoster.posterUrl!!
                                val posterBitmap = ImageViewUtil.getBitmapByUrl(logoUrl!!)
                                inventPoster.inviteBannerImg = posterBitmap
                            }
                        }
                    }
                })
    }

    //邀请奖励弹框的posters
    private fun requestInventPosterOfReward() {
        // Works the same way as the un-reward request, but fills mPosterListReward, which the
        // popup uses for id 1.
        requestApi.requestPosters("3")
                .compose(RxUtils.applySchedulers(this))
                .map(ResponseDataFunction<InventPoster>())
                .subscribe(object : ErrorHandleSubscriber<InventPoster>(appComponent.rxErrorHandler()) {
                    override fun onNext(poster: InventPoster) {
                        mPosterListReward = poster.posters
                        for (inventPoster in mPosterListReward) {
                            inventPoster.inviteLink = poster.inviteLink
                            doAsync {
                                val logoUrl = inventPoster.posterUrl!!
                                val posterBitmap = ImageViewUtil.getBitmapByUrl(logoUrl!!)
                                inventPoster.inviteBannerImg = posterBitmap
                            }
                        }
                    }
                })
    }


}
