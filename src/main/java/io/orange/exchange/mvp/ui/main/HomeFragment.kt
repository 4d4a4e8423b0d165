/*
 * Builds the home tab: two image banners, a scrolling notice strip, three headline market tiles, a
 * full coin price list, and a grid of shortcut buttons that open other screens. initData sets up
 * the views and starts the REST calls (banners, notices, user info, coin list, currency
 * precision); their results fill coinDetailList and coinNameList and redraw the views, and
 * pull-to-refresh reruns most of them. Ticker pushes arrive through the event bus and replace one
 * entry of coinDetailList, found by its position in coinNameList, so the two lists must stay
 * parallel. Banner taps open a web page or go through handleBannerLink, which often reuses a
 * shortcut button's click so both paths share its checks.
 */
package io.orange.exchange.mvp.ui.main

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.ViewFlipper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.viewpager.widget.PagerAdapter
import com.bigkoo.convenientbanner.ConvenientBanner
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator
import com.bigkoo.convenientbanner.holder.Holder
import com.blankj.utilcode.util.ToastUtils
import com.jakewharton.rxbinding3.view.clicks
import com.jess.arms.di.component.AppComponent
import com.jess.arms.mvp.IPresenter
import com.sunfusheng.marqueeview.MarqueeView
import io.orange.exchange.MainActivity
import io.orange.exchange.R
import io.orange.exchange.app.ExchangeBaseFragment as BoxExFragment
import io.orange.exchange.app.ResponseDataFunction
import io.orange.exchange.customview.FixedLinearLayoutManager
import io.orange.exchange.kline.KLineActivity
import io.orange.exchange.mvp.adapter.HomeCoinAdapter
import io.orange.exchange.mvp.entity.IsNightVersion
import io.orange.exchange.mvp.entity.IsTokenLoss
import io.orange.exchange.mvp.entity.LoginOut
import io.orange.exchange.mvp.entity.response.Articles
import io.orange.exchange.mvp.entity.response.BannerImg
import io.orange.exchange.mvp.entity.response.BenchCurrencyInfoRes
import io.orange.exchange.mvp.entity.response.HomeData
import io.orange.exchange.mvp.entity.response.MainCoin
import io.orange.exchange.mvp.entity.response.UserInfo
import io.orange.exchange.mvp.entity.response.ZentaDataVo
import io.orange.exchange.mvp.model.api.SystemApi
import io.orange.exchange.mvp.model.api.MineApi
import io.orange.exchange.mvp.ui.contract.CalculatorActivity
import io.orange.exchange.mvp.ui.contract.HangAndHistoryActivity
import io.orange.exchange.mvp.ui.mine.AccountInfoActivity
import io.orange.exchange.mvp.ui.mine.AdvertiseActivity
import io.orange.exchange.mvp.ui.mine.BindEmailActivity
import io.orange.exchange.mvp.ui.mine.BindPhoneActivity
import io.orange.exchange.mvp.ui.mine.BurstInfoActivity
import io.orange.exchange.mvp.ui.mine.ChargeCoinActivity
import io.orange.exchange.mvp.ui.mine.CoinRecordActivity
import io.orange.exchange.mvp.ui.mine.FollowBillActivity
import io.orange.exchange.mvp.ui.mine.GoogleVertifyActivity
import io.orange.exchange.mvp.ui.mine.IdentityActivity
import io.orange.exchange.mvp.ui.mine.InventActivityNew
import io.orange.exchange.mvp.ui.mine.LanguageActivity
import io.orange.exchange.mvp.ui.mine.LoginActivity
import io.orange.exchange.mvp.ui.mine.LuckyMoneyActivity
import io.orange.exchange.mvp.ui.mine.ModifyPwdActivity
import io.orange.exchange.mvp.ui.mine.SelectedServiceLineActivity
import io.orange.exchange.mvp.ui.mine.SettingActivity
import io.orange.exchange.mvp.ui.mine.ThemeModeActivity
import io.orange.exchange.mvp.ui.mine.TransAssetActivity
import io.orange.exchange.mvp.ui.mine.TransPwdActivity
import io.orange.exchange.mvp.ui.mine.WithdrawActivity
import io.orange.exchange.mvp.ui.otc.OTCNewAcytivity
import io.orange.exchange.mvp.ui.web.H5Act
import io.orange.exchange.utils.CustomerServiceHelper
import io.orange.exchange.utils.FontUtils
import io.orange.exchange.utils.GsonUtils
import io.orange.exchange.utils.ImageViewUtil
import io.orange.exchange.utils.MoneyFormatter
import io.orange.exchange.utils.RxUtils
import io.orange.exchange.utils.SharedPrefUtils
import io.orange.exchange.utils.TextViewUtils
import io.orange.exchange.utils.UserManager
import io.orange.exchange.utils.SharedPreferenceInstance as UserSharedPreferences
import io.orange.exchange.websocket.response.SocketCoinInfo
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import kotlinx.android.synthetic.main.frament_home_bnew.*
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.runOnUiThread
import org.simple.eventbus.Subscriber
import razerdp.basepopup.QuickPopupBuilder
import razerdp.basepopup.QuickPopupConfig
import java.net.URL
import java.util.concurrent.TimeUnit
import me.jessyan.rxerrorhandler.handler.ErrorHandleSubscriber

/**
 * The presenter type is the bare IPresenter. Every request in this class goes straight through the
 * two Retrofit services obtained in setupFragmentComponent, with appComponent's rxErrorHandler
 * handling failures.
 */
class HomeFragment : BoxExFragment<IPresenter>() {
    /**
     * lateinit: any request started before setupFragmentComponent has run throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var homeApi: SystemApi
    private lateinit var mMineApi: MineApi

    /**
     * Stays null until the help-center request returns a parsable response. onResume and
     * pull-to-refresh retry only while it is null, so once it is set, even to an empty list, no
     * further fetch is made.
     */
    private var notices: List<Articles>? = null
    private lateinit var mHomeCoinAdapter: HomeCoinAdapter

    /**
     * Set in initData by casting the host activity, so the fragment can only be hosted by
     * MainActivity. The refresh listener, the OTC button and handleBannerLink all call tab-switch
     * and subscription methods on it.
     */
    private lateinit var mMainActivity:MainActivity

    private lateinit var appComponent: AppComponent
    /**
     * 1 when the user's isTeacher is true, otherwise 0. It picks the endpoint in requestAllCoin
     * and the state string handleBannerLink passes to AccountInfoActivity.
     */
    private var mAccountType:Int = 0
    companion object {
        fun newInstance(): HomeFragment = HomeFragment()
    }
    private var mUserInfo:UserInfo? = null
    private var mViewList:ArrayList<View>? = null

    /**
     * Backs both the price list and the three headline tiles, which show entries 0 to 2. The same
     * instance is handed to the adapter with setNewData, so it is refilled in place rather than
     * replaced.
     */
    private val coinDetailList = ArrayList<SocketCoinInfo.TickerBean>()
    /**
     * Index i holds the lookup key for coinDetailList[i], built in requestAllCoin as the
     * lowercased symbol plus "_usdt". For example, symbol "eth" gives "eth_usdt".
     */
    private val coinNameList = ArrayList<String>()      //主行情列表中的币种名称
    private var mOffset = 0
    private var mScrollY = 0
    private var isLeft = true
    /**
     * Set only in onDestroyView and never cleared here. The delayed ticker update checks it so it
     * does not touch synthetic views after they are gone.
     */
    private var isDestroyView = false  //页面是否销毁

    /**
     * Keeps appComponent because each request's ErrorHandleSubscriber needs its rxErrorHandler.
     */
    override fun setupFragmentComponent(appComponent: AppComponent) {
        this.appComponent = appComponent
        homeApi = appComponent.repositoryManager().obtainRetrofitService(SystemApi::class.java)
        mMineApi = appComponent.repositoryManager().obtainRetrofitService(MineApi::class.java)
    }

    override fun setData(data: Any?) {

    }

    /**
     * Only inflates the layout. The synthetic view properties are used from initData onward, after
     * the view has been returned.
     */
    @SuppressLint("CheckResult")
    override fun initView(inflater: LayoutInflater, container: ViewGroup?, savedInstanate: Bundle?): View {
        val view = inflater.inflate(R.layout.frament_home_bnew, container, false)


        return view
    }

    /**
     * Order matters here. mMainActivity must be assigned before initRefreshView installs a
     * listener that uses it. initRecyclerView must run before requestAllCoin, whose response calls
     * setNewData on the lateinit adapter.
     */
    override fun initData(savedInstanceState: Bundle?) {
        if (UserSharedPreferences.getInstance().isNightVersion()) {
                refreshLayout.setBackgroundColor(resources.getColor(R.color.home_blacktop_night))
                scrollView.setBackgroundColor(resources.getColor(R.color.home_blacktop_night))
            }else{
                refreshLayout.setBackgroundColor(resources.getColor(R.color.home_blacktop))
                scrollView.setBackgroundColor(resources.getColor(R.color.home_blacktop))
            }

        mMainActivity = requireActivity() as MainActivity
        initRefreshView()
        initClickEvent()
        requestHomeData(true)
        requestNoticesData()
        initRecyclerView()

        // The cached user info sets mAccountType at once, so the requestAllCoin call below already
        // uses the right endpoint. requestUserInfo then reloads the coin list again once fresh
        // user info arrives.
        if (UserManager.getInstance().isLogin()) {
            requestUserInfo()
            val mUserInfo = UserManager.getInstance().getUserInfo()
            updateAccountType(mUserInfo)
        }
        requestAllCoin(false)
        getCoinPrecise()
    }

    /**
     * Event-bus receiver for ticker pushes; null pushes are ignored. The update runs on an empty
     * Observable whose completion is delayed 100 ms and observed on the main thread, so the list
     * change and redraw happen on the UI thread.
     */
    @Subscriber
    private fun webSocketMessage(socketCoinInfo: SocketCoinInfo.TickerBean?) {
        socketCoinInfo?.let {
            // Checked both before scheduling and again after the delay, because the view can be
            // destroyed during the 100 ms wait.
            if (isDestroyView)
                return
            Observable.empty<Any>()
                    .delay(100, TimeUnit.MILLISECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnComplete {
                        if (isDestroyView)
                            return@doOnComplete
                        // The pushed symbol is lowercased to match coinNameList. With keys
                        // ["btc_usdt","eth_usdt"], a push for "ETH_USDT" finds index 1 and
                        // replaces coinDetailList[1]. A symbol not in the list gives -1, and
                        // nothing changes.
                        val index = coinNameList.indexOf(socketCoinInfo.symbol.toLowerCase())
                        if (coinDetailList.size > index) {
                            if (index != -1) { //列表中有这个币
                                coinDetailList[index] = socketCoinInfo
                                // The whole list is resubmitted and the headline tiles are
                                // redrawn, since index 0 to 2 may be one of them.
                                mHomeCoinAdapter.setNewData(coinDetailList)
                                initMainCoin()
                            }
                        }
                    }.subscribe()

        }
    }
    /**
     * The event payload is not read. Reloading user info also refreshes mAccountType and the coin
     * list, and the precision request stores the USDT precision again.
     */
    @Subscriber
    private fun loginSuccess(userInfo: UserInfo?) {
        requestUserInfo()
        getCoinPrecise()
    }
    /**
     * Called from outside this class to show the chosen language name. It needs the fragment's
     * view to exist, because tvLanguage is a synthetic view lookup.
     */
    fun setSelectedLanguage(selectedLanguage:String){
        tvLanguage.text = selectedLanguage
    }

    override fun useEventBus(): Boolean {
        return true
    }

    /**
     * On pull, MainActivity refreshes user info when logged in, or all coins when not, and then
     * this page reloads its own data. Every response handler calls finishRefresh, so the spinner
     * stops when the first request ends.
     */
    private fun initRefreshView(){
        refreshLayout.setOnRefreshListener {
            if (UserManager.getInstance().isLogin()) {
                mMainActivity.requestUserInfo()
            } else {
                mMainActivity.requestAllCoin()
            }
            refreshPageData()
            // Notices are fetched again only if no earlier fetch set them.
            if (notices == null)
                requestNoticesData()

        }
    }
    /**
     * Public entry that reloads banners and USDT precision, plus user info when logged in; the
     * user-info response in turn reloads the coin list.
     */
    fun refreshPageData() {
        requestHomeData(false)
        getCoinPrecise()
        if (UserManager.getInstance().isLogin()) {
            requestUserInfo()
        }
    }
    /**
     * Runs from onResume, so a login or logout made on another screen shows up when the user
     * returns here.
     */
    private fun updateLoginInfo() {
        if (UserManager.getInstance().isLogin()) {
            tv_nologin.visibility = View.GONE
            iv_logo.visibility = View.VISIBLE
        } else {
            tv_nologin.visibility = View.VISIBLE
            iv_logo.visibility = View.GONE
        }
    }

    @Subscriber
    private fun loginOut(loginOut: LoginOut?) {
    }

    /**
     * Sets the tile fonts, picks the advert image from the stored locale, then binds the shortcut
     * buttons. Each button's click stream uses throttleFirst(500 ms), so taps within half a second
     * of the first open one screen only.
     */
    @SuppressLint("CheckResult")
    private fun initClickEvent(){
        FontUtils.setDinMedium(tvFirstCoinName, requireContext())
        FontUtils.setDinMedium(tvSecondCoinName, requireContext())
        FontUtils.setDinMedium(tvThirdCoinName, requireContext())

        FontUtils.setDinMedium(tvFirstUpOrFall, requireContext())
        FontUtils.setDinMedium(tvSecondUpOrFall, requireContext())
        FontUtils.setDinMedium(tvThirdUpOrFall, requireContext())

        FontUtils.setDinMedium(tvFirstPriceWithUSDT, requireContext())
        FontUtils.setDinMedium(tvSecondPriceWithUSDT, requireContext())
        FontUtils.setDinMedium(tvThirdPriceWithUSDT, requireContext())

        FontUtils.setDinMedium(tvrmbp1, requireContext())
        FontUtils.setDinMedium(tvrmbp2, requireContext())
        FontUtils.setDinMedium(tvrmbp3, requireContext())

        // Rule: language "zh" uses the tw image when the country contains "tw" (any case),
        // otherwise cn. Any other non-empty language uses en. With no stored language, the country
        // alone decides. Example: "zh" with country "TW" gives sbanner_tw; "en" gives sbanner_en.
        val curCountry = SharedPrefUtils.getString("locale_country")
        val curSpLanguage = SharedPrefUtils.getString("locale_language")
        if (!curSpLanguage.isNullOrEmpty()) {
            if (curSpLanguage == "zh") {
                if (curCountry.contains("tw", true)) {
                    orangeadvertise.setImageResource(R.mipmap.sbanner_tw)
                } else {
                    orangeadvertise.setImageResource(R.mipmap.sbanner_cn)
                }
            } else {
                orangeadvertise.setImageResource(R.mipmap.sbanner_en)
            }
        } else {
            if (curCountry.contains("tw", true)) {
                orangeadvertise.setImageResource(R.mipmap.sbanner_tw)
            } else {
                orangeadvertise.setImageResource(R.mipmap.sbanner_cn)
            }
        }

        this.tv_nologin.let {
            it.clicks()
                    .throttleFirst(500, TimeUnit.MILLISECONDS)
                    .subscribe {
                        LoginActivity.start(requireActivity(), false)
                    }
        }
        tvmore.let {
            it.clicks()
                    .throttleFirst(500, TimeUnit.MILLISECONDS)
                    .subscribe {

                        H5Act.start(requireContext()) {
                            // Opens a fixed help-center page in H5Act with its title bar hidden.
                            // The host part is read from preferences at tap time.
                            it.url = UserSharedPreferences.getInstance().getHelpCenterHost() + "hc/zh-tw/categories/900000165366"
                            it.showTitle = false
                        }
                    }
        }
        iv_headimg.let {
            it.clicks()
                    .throttleFirst(500, TimeUnit.MILLISECONDS)
                    .subscribe {
                        MineActivity.start(requireActivity())
                    }
        }
        ivNewerGuide.let {
            it.clicks()
                    .throttleFirst(500, TimeUnit.MILLISECONDS)
                    .subscribe {
                        H5Act.start(requireContext()) {
                            it.url = UserSharedPreferences.getInstance().getHelpCenterHost() + "hc/zh-tw/categories/900000245026"
                            it.showTitle = false
                        }
                    }
        }

        // Requires login, then a KYC level of KYC_LEVEL_2 or KYC_LEVEL_3. A null user info or any
        // other level shows the real-name popup instead of opening LuckyMoneyActivity.
        ivRookie1.let {
            it.clicks()
                    .throttleFirst(500, TimeUnit.MILLISECONDS)
                    .subscribe {
                        if (!UserManager.getInstance().isLogin()) {
                            routeToLogin()
                            return@subscribe
                        }
                        val info = UserManager.getInstance().getUserInfo()
                        val needshowPop = when (info?.kycLevel) {
                            "KYC_LEVEL_2",
                            "KYC_LEVEL_3" -> {
                                false
                            }
                            else -> {
                                true
                            }

                        }
                        if (needshowPop) {
                            showRealNamePopup()
                            return@subscribe
                        }
                        LuckyMoneyActivity.launch(requireActivity())
                    }
        }

        ivAssetTrans1.let {
            it.clicks()
                    .throttleFirst(500, TimeUnit.MILLISECONDS)
                    .subscribe {
                        BurstInfoActivity.start(requireActivity())
                    }
        }

        orangeadvertise.let {
            it.clicks()
                    .throttleFirst(500, TimeUnit.MILLISECONDS)
                    .subscribe {
                        AdvertiseActivity.start(requireActivity())
                    }
        }

        ivRMB1.let {
            it.clicks()
                    .throttleFirst(500, TimeUnit.MILLISECONDS)
                    .subscribe {
                        CustomerServiceHelper.openCustomerService(requireActivity())
                    }
        }

        ivRobotService.setOnClickListener {  }

        tvLanguage.let {
            it.clicks()
                    .throttleFirst(500, TimeUnit.MILLISECONDS)
                    .subscribe {
                        LanguageActivity.launch(requireActivity())
                    }
        }
        // Requires login. The three OTC subscriptions on MainActivity are registered before
        // OTCNewAcytivity is launched.
        ivRMB.let {
            it.clicks()
                    .throttleFirst(500, TimeUnit.MILLISECONDS)
                    .subscribe {
                        if (!UserManager.getInstance().isLogin()) {
                            routeToLogin()
                            return@subscribe
                        }
                        mMainActivity.registOtcSub()
                        mMainActivity.registOtcSub1()
                        mMainActivity.registOtcSubNewPrice()
                        OTCNewAcytivity.launch(requireActivity())
                    }
        }

        ivServiceLine.let {
            it.clicks()
                    .throttleFirst(500, TimeUnit.MILLISECONDS)
                    .subscribe {
                        SelectedServiceLineActivity.start(requireActivity())
                    }
        }
        ivRookie.let {
            it.clicks()
                    .throttleFirst(500, TimeUnit.MILLISECONDS)
                    .subscribe {
                        if (!UserManager.getInstance().isLogin()) {
                            routeToLogin()
                            return@subscribe
                        }
                        InventActivityNew.start(requireActivity())
                    }
        }
        ivHelp.let {
            it.clicks()
                    .throttleFirst(500, TimeUnit.MILLISECONDS)
                    .subscribe {
                        if (!UserManager.getInstance().isLogin()) {
                            routeToLogin()
                            return@subscribe
                        }
                        ChargeCoinActivity.start(requireActivity())
                    }
        }
        // Passes 1 for a teacher and 0 otherwise, the same rule as updateAccountType, but read
        // from the cached user info at tap time.
        ivAssetTrans.let {
            it.clicks()
                    .throttleFirst(500, TimeUnit.MILLISECONDS)
                    .subscribe {
                        if (!UserManager.getInstance().isLogin()) {
                            routeToLogin()
                            return@subscribe
                        }
                        val mUserInfo = UserManager.getInstance().getUserInfo()
                        TransAssetActivity.launch(requireActivity(),if(mUserInfo?.isTeacher == true) 1 else 0)
                    }
        }
        }

    /**
     * Takes the titles of at most the first three notices, in order. A tap's position can
     * therefore index notices directly to get the matching html_url. If the fragment has no view
     * it returns early, and any exception is swallowed so a bad notice cannot crash the page.
     */
    private fun notifyMarquee(notices:List<Articles>, marqueeId:Int){
        try {
            val messages = ArrayList<String>()
            notices.forEach{
                if (messages.size < 3) {
                    messages.add(it.title)
                }
            }
            val marqueeView = this.view?.findViewById<MarqueeView>(marqueeId) ?:return
            marqueeView.startWithList(messages)
            marqueeView.setOnItemClickListener { position, textView ->
                H5Act.start(requireContext()) {
                    it.url = notices[position].html_url
                    it.showTitle = false
                }
            }
        }catch (e : Exception){

        }
    }

    /**
     * Both marquee views get the same notices, because isNightVersion shows one and hides the
     * other depending on the theme.
     */
    private fun initMarqueeView(notices:List<Articles>){
        notifyMarquee(notices,R.id.marqueeView)
    }
    private fun initMarqueeView1(notices:List<Articles>){
        notifyMarquee(notices,R.id.marqueeView1)
    }

    /**
     * Reuses a shared popup layout and overwrites its title, description and confirm label for the
     * real-name prompt. The lookups are null-safe, so a missing view only leaves that label unset.
     * Confirm starts IdentityActivity; both buttons then call mPopup.b().
     */
    private fun showRealNamePopup(){
        val mPopup = QuickPopupBuilder.with(this)
            .contentView(R.layout.popup_follow_unwind_new)
            .config(QuickPopupConfig()
                .gravity(Gravity.CENTER))
            .show()
        val tvSure: TextView? = mPopup?.d()?.findViewById(R.id.tvSure)
        val tvCancel: TextView? = mPopup?.d()?.findViewById(R.id.tvCancel)
        val tvTitle: TextView? = mPopup?.d()?.findViewById(R.id.tvTitle)
        val tvDesc: TextView? = mPopup?.d()?.findViewById(R.id.tvDesc)
        tvSure?.text = getString(R.string.go_certifycation)
        tvTitle?.text = getString(R.string.remind)
        tvDesc?.text = getString(R.string.not_realname)

        tvSure?.setOnClickListener {
            IdentityActivity.start(requireActivity())
            mPopup.b()
        }
        tvCancel?.setOnClickListener { mPopup.b() }
    }
    /**
     * Each banner page is an ImageHolderView built from item_home_banner.
     */
    private fun initBanner(imgUrls:ArrayList<BannerImg>){
        val intArr = intArrayOf(R.mipmap.indicator_unselected, R.mipmap.indicator_selected)
        (homeBanner as ConvenientBanner<BannerImg>).setPages(object : CBViewHolderCreator {
            override fun createHolder(itemView: View): ImageHolderView {
                return ImageHolderView(itemView)
            }

            override fun getLayoutId(): Int {
                return R.layout.item_home_banner
            }
        }, imgUrls)
                .setOnItemClickListener {
                    if (imgUrls.isNotEmpty()) {
                        // A link containing "http" or "www" opens in the in-app browser. Any other
                        // value, such as "kline", is treated as a keyword by handleBannerLink.
                        if (imgUrls[it].htmlUrl.contains("http") || imgUrls[it].htmlUrl.contains("https") || imgUrls[it].htmlUrl.contains("www")) {
                            turnToH5Activity(imgUrls[it].htmlUrl)
                        } else {
                            handleBannerLink(imgUrls[it].htmlUrl)
                        }
                    }
                }
                .setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.CENTER_HORIZONTAL)
        // A single image gets no indicator and no auto-turning. An empty list also takes this
        // branch, but requestHomeData has hidden rlBanner in that case.
        if (imgUrls.size != 1) {
            homeBanner.setPageIndicator(intArr)
            homeBanner.startTurning(5000)
        }

    }

    /**
     * Keywords are matched ignoring case, and a keyword with no branch does nothing. Several
     * branches call performClick on a shortcut button, so they go through that button's throttle
     * and its login or KYC checks.
     */
    private fun handleBannerLink(link:String){
        when {
            link.equals("home",true) -> {
                mMainActivity.selectTab()
            }
            link.equals("contract",true) -> {
                nlogin()
                mMainActivity.selectFol()
            }

            link.equals("banner",true) -> {
                nlogin()
                mMainActivity.selectFol()
            }
            link.equals("community",true) -> {
                H5Act.start(requireContext()) {
                    it.url = UserSharedPreferences.getInstance().getHelpCenterHost() + "hc/zh-tw/articles/900004187806"
                    it.showTitle = false
                }
            }
            link.equals("assets",true) -> {
                mMainActivity.selectAss()
            }
            link.equals("me",true) -> {
                mMainActivity.selectMine()
            }
            link.equals("kline",true) -> {
                // Always opens the K-line screen for "BTC".
                KLineActivity.navigator.launch(requireActivity() as MainActivity,"BTC")
            }
            link.equals("orangexcard",true) -> {
                orangeadvertise.performClick()
            }
            link.equals("recharge",true) -> {
                ivHelp.performClick()
            }
            link.equals("withdraw",true) -> {
                if (!UserManager.getInstance().isLogin()) { nlogin(); return }
                WithdrawActivity.launch(requireActivity())
            }
            link.equals("rechargeorwithdrawrecord",true) -> {
                if (!UserManager.getInstance().isLogin()) {
                    routeToLogin()
                    return
                }
                CoinRecordActivity.launch(requireActivity(), "", "", "", "1")
            }
            link.equals("transfer",true) -> {
                ivAssetTrans.performClick()
            }
            link.equals("limitorder",true) -> {
                if (!UserManager.getInstance().isLogin()) { nlogin(); return }
                HangAndHistoryActivity.start(requireActivity(), 0)
            }
            link.equals("c2c",true) -> {
                ivRMB.performClick()
            }
            link.equals("fundingrecord",true) -> {
                if (!UserManager.getInstance().isLogin()) { nlogin(); return }
                FollowBillActivity.start(requireActivity(), 0)
            }
            link.equals("contractrecord",true) -> {
                if (!UserManager.getInstance().isLogin()) { nlogin(); return }
                FollowBillActivity.start(requireActivity(), 1)
            }
            link.equals("followrecord",true) -> {
                if (!UserManager.getInstance().isLogin()) { nlogin(); return }
                FollowBillActivity.start(requireActivity(), 2)
            }
            link.equals("c2crecord",true) -> {
                if (!UserManager.getInstance().isLogin()) { nlogin(); return }
                FollowBillActivity.start(requireActivity(), 3)
            }
            link.equals("invite",true) -> {
                ivRookie.performClick()
            }
            link.equals("identityverify",true) -> {
                if (!UserManager.getInstance().isLogin()) { nlogin(); return }
                IdentityActivity.start(requireActivity())
            }
            link.equals("changepwd",true) -> {
                if (!UserManager.getInstance().isLogin()) {
                    routeToLogin()
                    return
                }
                ModifyPwdActivity.start(requireActivity())
            }
            link.equals("transactionpwd",true) -> {
                if (!UserManager.getInstance().isLogin()) {
                    routeToLogin()
                    return
                }
                TransPwdActivity.start(requireActivity())
            }
            link.equals("bindphone",true) -> {
                if (!UserManager.getInstance().isLogin()) {
                    routeToLogin()
                    return
                }
                BindPhoneActivity.start(requireActivity())
            }
            link.equals("bindemail",true) -> {
                if (!UserManager.getInstance().isLogin()) { nlogin(); return }
                if (mUserInfo?.email?.isNotEmpty() == true){
                    ToastUtils.showShort(getString(R.string.email_cannot_modify))
                    return
                }
                BindEmailActivity.start(requireActivity())
            }
            link.equals("bindgoogle",true) -> {
                if (!UserManager.getInstance().isLogin()) {
                    routeToLogin()
                    return
                }
                GoogleVertifyActivity.start(requireActivity())
            }
            link.equals("onlineservice",true) -> {
                ivRMB1.performClick()
            }
            link.equals("setting",true) -> {
                SettingActivity.start(requireActivity())
            }
            link.equals("changelanguage",true) -> {
                LanguageActivity.launch(requireActivity())
            }
            link.equals("changeserver",true) -> {
                ivServiceLine.performClick()
            }
            link.equals("cahngetheme",true) -> {
                ThemeModeActivity.start(requireActivity())
            }
            // The state string is chosen as follows. If analogAuth or isNode is true: "2" when the
            // stored flag "ismnpan" is true and analogAuth is true, otherwise "1" for a teacher
            // and "0" for anyone else. If neither is true: "4" for a teacher, "3" otherwise.
            // Example: isNode true, analogAuth false, teacher gives "1".
            link.equals("accountmode",true) -> {
                if (!UserManager.getInstance().isLogin()) { nlogin(); return }
                val mUserInfo = UserManager.getInstance().getUserInfo()
                val analogAuth = mUserInfo?.analogAuth
                val isNode = mUserInfo?.isNode
                val isTeacher = mUserInfo?.isTeacher
                if (analogAuth == true || isNode == true || (isTeacher == true && analogAuth == true)) {
                    val curState = if (SharedPrefUtils.getBoolean("ismnpan") && analogAuth == true){
                        "2"
                    }else{
                        if (mAccountType == 1) "1" else "0"
                    }
                    AccountInfoActivity.launch(requireActivity(),curState)
                    return
                }
                val apply_status = if (mAccountType == 1) "4" else "3"
                AccountInfoActivity.launch(requireActivity(),apply_status)
            }
            link.equals("contractcalculator",true) -> {
                if (!UserManager.getInstance().isLogin()) { nlogin(); return }
                CalculatorActivity.launch(requireActivity(), "BTC")
            }
            link.equals("burststatistics",true) -> {
                ivAssetTrans1.performClick()
            }
        }
    }


    /**
     * Same setup as initBanner but for homeBanner1, and it also sets looping.
     */
    private fun initBannerAc(imgUrls:ArrayList<BannerImg>){
        val intArr = intArrayOf(R.mipmap.indicator_unselected, R.mipmap.indicator_selected)
        (homeBanner1 as ConvenientBanner<BannerImg>).setPages(object : CBViewHolderCreator {
            override fun createHolder(itemView: View): ImageHolderView {
                return ImageHolderView(itemView)
            }

            override fun getLayoutId(): Int {
                return R.layout.item_home_banner
            }
        }, imgUrls)
                .setOnItemClickListener {
                    if (imgUrls.isNotEmpty()) {
                        if (imgUrls[it].htmlUrl.contains("http") || imgUrls[it].htmlUrl.contains("https") || imgUrls[it].htmlUrl.contains("www")) {
                            turnToH5Activity(imgUrls[it].htmlUrl)
                        } else {
                            handleBannerLink(imgUrls[it].htmlUrl)
                        }
                    }
                }
                .setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.CENTER_HORIZONTAL)
        // Looping and auto-turning are on only when the count is not 1; a single image stays
        // still.
        if (imgUrls.size != 1) {
            homeBanner1.setPageIndicator(intArr)
            homeBanner1.startTurning(5000)
            homeBanner1.setCanLoop(true)
        }else{
            homeBanner1.setCanLoop(false)
        }

    }
    /**
     * This only starts the login screen. Its return leaves nlogin itself, so callers that must
     * not go on check the login state themselves.
     */
    private fun nlogin() {
        if (!UserManager.getInstance().isLogin()) {
            routeToLogin()
            return
        }
    }

    /**
     * Shared by both banners for link-style targets; the page opens with its title bar hidden.
     */
    private fun turnToH5Activity(url:String){
        H5Act.start(requireContext()) {
            it.url = url
            it.showTitle = false
        }
    }

    /**
     * Banner page holder. initView binds iv_banner from the page layout, and updateUI loads the
     * item's imageUri into it.
     */
    private inner class ImageHolderView(itemView: View?) : Holder<BannerImg>(itemView) {
        private lateinit var imageView: ImageView
        override fun initView(itemView: View?) {
            // The cast fails if itemView is null or the layout has no iv_banner.
            imageView = itemView?.findViewById<View>(R.id.iv_banner) as ImageView
        }

        override fun updateUI(data: BannerImg) {
            ImageViewUtil.loadImage(requireActivity(), imageView, data.imageUri)
        }
    }

    /**
     * Each page is a prebuilt View from the given list. instantiateItem adds it and returns the
     * view itself as the page key, so isViewFromObject only has to compare the two with ==, and
     * destroyItem removes the same view.
     */
    private inner class ViewPagerAdatper(private val mViewList: ArrayList<View>) : PagerAdapter(){

        override fun getCount(): Int {
            return mViewList.size
        }

        override fun isViewFromObject(view: View, any: Any): Boolean {
            return view == any
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            container.addView(mViewList[position])
            return mViewList[position]
        }

        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            container.removeView(mViewList[position])
        }

    }

    /**
     * For each bench currency whose symbol contains "USDT" (any case), it writes its precise under
     * "usdtprecise". If several match, the last one wins; an empty list writes nothing. The
     * refresh spinner is stopped on success and on error.
     */
    private fun getCoinPrecise(){
        mMineApi.getBenchCurrencies()
                .compose(RxUtils.applyLoading(this, false))
                .map(ResponseDataFunction())
                .subscribe(object : ErrorHandleSubscriber<List<BenchCurrencyInfoRes>>(appComponent.rxErrorHandler()) {
                    override fun onNext(coinlist: List<BenchCurrencyInfoRes>) {
                        refreshLayout.finishRefresh()
                        if (coinlist.isNotEmpty()){
                            coinlist.forEach {
                                if (it.symbol.contains("USDT",true)){
                                    SharedPrefUtils.putInt("usdtprecise", it.precise)
                                }
                            }
                        }
                    }
                    override fun onError(t: Throwable) {
                        super.onError(t)
                        refreshLayout.finishRefresh()
                    }
                })
    }

    /**
     * The APP list feeds the top banner and APP_ACTIVITY the second one. Each container is hidden
     * when its list is empty, but both banners are still initialised.
     */
    private fun requestHomeData(isShowLoading: Boolean) {
        val spCountry = SharedPrefUtils.getString(context, "locale_country")
        if (spCountry.contains("TW", true)) {
        }
        homeApi.getHomeBanners()
                .compose(RxUtils.applyLoading(this, false))
                .map(ResponseDataFunction())
                .subscribe(object : ErrorHandleSubscriber<HomeData>(appComponent.rxErrorHandler()) {
                    override fun onNext(homeData: HomeData) {
                        refreshLayout.finishRefresh()
                        if (homeData.APP.isEmpty()) {
                            rlBanner.visibility = View.GONE
                        } else {
                            rlBanner.visibility = View.VISIBLE
                        }
                        if (homeData.APP_ACTIVITY.isEmpty()) {
                            rlBanner1.visibility = View.GONE
                        } else {
                            rlBanner1.visibility = View.VISIBLE
                        }
                        initBanner(homeData.APP)
                        initBannerAc(homeData.APP_ACTIVITY)
                    }
                    override fun onError(t: Throwable) {
                        super.onError(t)
                        refreshLayout.finishRefresh()
                    }
                })
    }
    /**
     * 主行情列表前三个控件的初始化
     */
    private fun initMainCoin() {
        //防止闪退
        if (tvFirstCoinName == null) {
            return
        }

        // Each tile i shows coinDetailList[i] when the list is long enough. Otherwise its four
        // texts are set to "--", so a list of 2 fills tiles one and two and blanks the third.
        if (coinDetailList.size >= 1) {
            val mainCoini = coinDetailList[0].change
            val mainCoinChange = coinDetailList[0].newchange
            // Example: symbol "btc_usdt" becomes "BTC_USDT", then "BTC", then "BTC/USDT". A bare
            // "eth" becomes "ETH/USDT".
            tvFirstCoinName.text = coinDetailList[0].symbol.toUpperCase().replace("_USDT", "") + "/USDT"
            if (coinDetailList[0].priceString != null) {
                tvFirstPriceWithUSDT.text = MoneyFormatter.formatPriceByCoin(coinDetailList[0].priceString.toDouble(), coinDetailList[0].symbol.toUpperCase().replace("_USDT", ""))
            } else {
                tvFirstPriceWithUSDT.text = "--"
            }
            // The colour comes from newchange, while the percentage text comes from change.
            TextViewUtils.setChangeColor(requireContext(), tvFirstPriceWithUSDT, mainCoinChange)
            TextViewUtils.setChangeText(requireContext(), tvFirstUpOrFall, mainCoini)

            if (coinDetailList[0].priceString != null){
                // The CNY price is the USDT price times usdtCnyPrice, formatted with the coin's
                // precision. For example, "2.5" at a rate of 7 gives 17.5 before formatting. When
                // priceString is null, this text keeps its previous value.
                tvrmbp1.text = "￥" + MoneyFormatter.formatPriceByCoin(coinDetailList[0].priceString.toDouble()* coinDetailList[0].usdtCnyPrice, coinDetailList[0].symbol.toUpperCase().replace("_USDT", ""))
            }

            // The listener is set again on each redraw and reads the list at tap time, so it
            // follows later updates to entry 0.
            mainCoin1.setOnClickListener {
                if (coinDetailList.size >= 1) {
                    KLineActivity.navigator.launch(requireActivity() as MainActivity,coinDetailList[0].symbol)
                }
            }

        } else {
            tvFirstCoinName.text = "--"
            tvFirstPriceWithUSDT.text = "--"
            tvFirstUpOrFall.text = "--"
            tvrmbp1.text = "--"
        }
        // Same steps as the first tile, for entry 1.
        if (coinDetailList.size >= 2) {
            val mainCoini = coinDetailList[1].change
            val mainCoinChange = coinDetailList[1].newchange
            tvSecondCoinName.text = coinDetailList[1].symbol.toUpperCase().replace("_USDT", "") + "/USDT"
            if (coinDetailList[1].priceString != null) {
                tvSecondPriceWithUSDT.text = MoneyFormatter.formatPriceByCoin(coinDetailList[1].priceString.toDouble(), coinDetailList[1].symbol.toUpperCase().replace("_USDT", ""))
            } else {
                tvSecondPriceWithUSDT.text = "--"
            }
            TextViewUtils.setChangeColor(requireContext(), tvSecondPriceWithUSDT, mainCoinChange)
            TextViewUtils.setChangeText(requireContext(), tvSecondUpOrFall, mainCoini)
            mainCoin2.setOnClickListener {
                if (coinDetailList.size >= 2) {
                    KLineActivity.navigator.launch(requireActivity() as MainActivity,coinDetailList[1].symbol)
                }
            }

            if (coinDetailList[1].priceString != null){
                tvrmbp2.text = "￥" + MoneyFormatter.formatPriceByCoin(coinDetailList[1].priceString.toDouble()* coinDetailList[1].usdtCnyPrice, coinDetailList[1].symbol.toUpperCase().replace("_USDT", ""))
            }
        } else {
            tvSecondCoinName.text = "--"
            tvSecondPriceWithUSDT.text = "--"
            tvSecondUpOrFall.text = "--"
            tvrmbp2.text = "--"
        }
        // Same steps as the first tile, for entry 2.
        if (coinDetailList.size >= 3) {
            val mainCoini = coinDetailList[2].change
            val mainCoinChange = coinDetailList[2].newchange
            tvThirdCoinName.text = coinDetailList[2].symbol.toUpperCase().replace("_USDT", "") + "/USDT"
            if (coinDetailList[2].priceString != null) {
                tvThirdPriceWithUSDT.text = MoneyFormatter.formatPriceByCoin(coinDetailList[2].priceString.toDouble(), coinDetailList[2].symbol.toUpperCase().replace("_USDT", ""))
            } else {
                tvThirdPriceWithUSDT.text = "--"
            }
            TextViewUtils.setChangeColor(requireContext(), tvThirdPriceWithUSDT, mainCoinChange)
            TextViewUtils.setChangeText(requireContext(), tvThirdUpOrFall, mainCoini)
            mainCoin3.setOnClickListener {
                if (coinDetailList.size >= 3) {
                    KLineActivity.navigator.launch(requireActivity() as MainActivity,coinDetailList[2].symbol)
                }
            }

            if (coinDetailList[2].priceString != null){
                tvrmbp3.text = "￥" + MoneyFormatter.formatPriceByCoin(coinDetailList[2].priceString.toDouble()* coinDetailList[2].usdtCnyPrice, coinDetailList[2].symbol.toUpperCase().replace("_USDT", ""))
            }
        } else {
            tvThirdCoinName.text = "--"
            tvThirdPriceWithUSDT.text = "--"
            tvThirdUpOrFall.text = "--"
            tvrmbp3.text = "--"
        }
    }

    /**
     *初始化recyclerView
     */
    private fun initRecyclerView() {
        // A vertical FixedLinearLayoutManager with stable ids. Each row tap opens the K-line
        // screen for that row's symbol.
        rvCoinPrice.layoutManager = FixedLinearLayoutManager(requireContext(),LinearLayoutManager.VERTICAL, false)
        mHomeCoinAdapter = HomeCoinAdapter()
        mHomeCoinAdapter.setHasStableIds(true)
        mHomeCoinAdapter.setOnItemClickListener { adapter, view, position ->
            val itemBean = adapter.getItem(position) as SocketCoinInfo.TickerBean
            KLineActivity.navigator.launch(requireActivity() as MainActivity,itemBean.symbol)
        }
        rvCoinPrice?.adapter = mHomeCoinAdapter
        // Hands over coinDetailList itself, so later in-place changes to it are what setNewData
        // shows.
        mHomeCoinAdapter.setNewData(coinDetailList)
    }

    /**
     * Builds the footer. Any stored language other than "zh" gets the English image; an empty or
     * missing language gets the default one.
     */
    private fun getFooterView(): View {
        val footerView = View.inflate(requireContext(), R.layout.footer_home, null)
        val ivFooter = footerView.findViewById<ImageView>(R.id.ivFooter)
        val spLanguage = SharedPrefUtils.getString("locale_language")
        if (!spLanguage.isNullOrEmpty() && (spLanguage != "zh")) {
            ivFooter.setImageResource(R.mipmap.home_footer_english)
        } else {
            ivFooter.setImageResource(R.mipmap.home_footer)
        }
        return footerView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    }

    /**
     * Raises the flag the delayed ticker updates check before they touch any view.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        isDestroyView = true
    }

    /**
     * Both marquees flip only between onStart and onStop. The `!!` relies on the view existing,
     * which holds in these lifecycle calls.
     */
    override fun onStart() {
        super.onStart()
        val marqueeView = this.view!!.findViewById<MarqueeView>(R.id.marqueeView)
        marqueeView.startFlipping()
        this.view!!.findViewById<MarqueeView>(R.id.marqueeView1).startFlipping()
    }

    override fun onStop() {
        super.onStop()
        val marqueeView = this.view!!.findViewById<MarqueeView>(R.id.marqueeView)
        marqueeView.stopFlipping()
        this.view!!.findViewById<MarqueeView>(R.id.marqueeView1).stopFlipping()
    }
    /**
     * Refreshes the login prompt, and retries notices if none have been loaded yet.
     */
    override fun onResume() {
        super.onResume()
        updateLoginInfo()
        if (notices == null)
            requestNoticesData()
    }
    /**
     * Hiding or showing this fragment as a tab stops or restarts both marquees, in the same way as
     * onStop and onStart.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (hidden){
            this.view!!.findViewById<MarqueeView>(R.id.marqueeView).stopFlipping()
            this.view!!.findViewById<MarqueeView>(R.id.marqueeView1).stopFlipping()

        }else{
            this.view!!.findViewById<MarqueeView>(R.id.marqueeView).startFlipping()
            this.view!!.findViewById<MarqueeView>(R.id.marqueeView1).startFlipping()
        }
    }

    /**
     * On success it stops the spinner if it is running and updates mAccountType before calling
     * requestAllCoin, so the coin list uses the new account type. It then stores the user info in
     * UserManager.
     */
    private fun requestUserInfo(){
        mMineApi.userInfo
                .compose(RxUtils.applyLoading(this, false))
                .map(ResponseDataFunction())
                .subscribe(object : ErrorHandleSubscriber<UserInfo>(appComponent.rxErrorHandler()) {
                    override fun onNext(userInfo: UserInfo) {
                        if (refreshLayout.isRefreshing) {
                            refreshLayout.finishRefresh()
                        }
                        updateAccountType(userInfo)
                        //主行情MainCoin列表请求
                        requestAllCoin(false)
                        UserManager.getInstance().updateUserInfo(userInfo)
                    }

                    override fun onError(t: Throwable) {
                        super.onError(t)
                        if (refreshLayout.isRefreshing) {
                            refreshLayout.finishRefresh()
                        }
                    }
                })
    }

    /**
     * A null user info or a false isTeacher gives 0.
     */
    private fun updateAccountType(userInfo:UserInfo?){
        mAccountType = if (userInfo?.isTeacher == true) 1 else 0
    }
    /**
     * 主要行情
     */
    private fun requestAllCoin(isShowLoading: Boolean) {
        val observable = if (SharedPrefUtils.getBoolean("ismnpan")) {
            homeApi.getSimulatedContractCurrencies("USDT")
        } else {
            if (mAccountType == 0) {
                homeApi.getContractCurrencies("USDT")
            } else {
                homeApi.getExchangeCurrencies("USDT")
            }
        }
        observable.compose(RxUtils.applyLoading(this, isShowLoading))
                .map(ResponseDataFunction())
                .subscribe(object : ErrorHandleSubscriber<ArrayList<MainCoin>>(appComponent.rxErrorHandler()) {
                    override fun onNext(coinList: ArrayList<MainCoin>) {
                        if (refreshLayout.isRefreshing) {
                            refreshLayout.finishRefresh()
                        }
                        // Both lists are cleared and rebuilt together, so index i matches in each.
                        coinDetailList.clear()
                        coinNameList.clear()
                        coinList.forEach {
                            if (!it.pricePrecise.isNullOrEmpty() && !it.amountPrecise.isNullOrEmpty()) {
                                // The key is the lowercased symbol without "_usdt" plus a suffix.
                                // For example, "BTC_USDT" gives "btcpricePrecise" and
                                // "btcamountPrecise". Nothing is written unless both values are
                                // non-empty.
                                SharedPrefUtils.putString("${it.symbol.toLowerCase().replace("_usdt", "")}pricePrecise", it.pricePrecise)
                                SharedPrefUtils.putString("${it.symbol.toLowerCase().replace("_usdt", "")}amountPrecise", it.amountPrecise)
                            }
                            val ticker = SocketCoinInfo.TickerBean()
                            ticker.change = it.change.toDouble()
                            ticker.symbol = it.symbol
                            ticker.priceString = it.price
                            ticker.usdtCnyPrice = it.usdtCnyPrice.toDouble()
                            coinDetailList.add(ticker)
                            coinNameList.add("${it.symbol.toUpperCase().toLowerCase()}_usdt")
                        }
                        // Redraws both the list and the three headline tiles from the rebuilt
                        // data.
                        mHomeCoinAdapter.setNewData(coinDetailList)
                        initMainCoin()
                    }
                    override fun onError(t: Throwable) {
                        super.onError(t)
                        if (refreshLayout.isRefreshing) {
                            refreshLayout.finishRefresh()
                        }
                    }
                })
    }

    /**
     * The event payload is not read; the stored theme decides. Night mode shows marqueeView1 and
     * hides marqueeView, day mode does the reverse, and the background colours match those set in
     * initData.
     */
    @Subscriber
    private fun isNightVersion(isNight:IsNightVersion?) {
        if (UserSharedPreferences.getInstance().isNightVersion()){
            this.view!!.findViewById<ViewFlipper>(R.id.marqueeView1).visibility = View.VISIBLE
            this.view!!.findViewById<ViewFlipper>(R.id.marqueeView).visibility = View.GONE
        }else{
            this.view!!.findViewById<ViewFlipper>(R.id.marqueeView1).visibility = View.GONE
            this.view!!.findViewById<ViewFlipper>(R.id.marqueeView).visibility = View.VISIBLE
        }
        if (UserSharedPreferences.getInstance().isNightVersion()){
            refreshLayout.setBackgroundColor(resources.getColor(R.color.home_blacktop_night))
            scrollView.setBackgroundColor(resources.getColor(R.color.home_blacktop_night))
        }else{
            refreshLayout.setBackgroundColor(resources.getColor(R.color.home_blacktop))
            scrollView.setBackgroundColor(resources.getColor(R.color.home_blacktop))
        }
    }
    /**
     * Installs a new pull-to-refresh listener built the same way; it reads the login state afresh
     * on each pull.
     */
    @Subscriber
    private fun tokenLoss(tokenloss:IsTokenLoss?) {
        initRefreshView()
    }
    /**
     * Reads the help-center articles JSON for a fixed category in "zh-cn" on a background thread,
     * then parses it on the UI thread. It parses only responses containing "articles", stores them
     * in notices, and fills both marquees when the list is non-empty. Parse errors are swallowed.
     */
    private fun requestNoticesData(){
        doAsync {
            val type : String = "zh-cn"
            val url : URL =URL(UserSharedPreferences.getInstance().getHelpCenterHost() + "api/v2/help_center/"+ type +"/categories/900000165366%20/articles.json")
            val response = String(url.readBytes())
            val context = requireContext()
            context.runOnUiThread {
                try {
                    if (response != null && !response.isNullOrEmpty() && response.contains("articles")) {
                        val zendeskHome = GsonUtils.instance.fromJsonToClass(response, ZentaDataVo::class.java) as ZentaDataVo?
                        if (zendeskHome == null) {
                            return@runOnUiThread
                        }
                        notices = zendeskHome.articles
                        notices?.let {notices ->
                            if (notices.isNotEmpty()) {
                                initMarqueeView(notices)
                                initMarqueeView1(notices)
                            }
                        }
                    }
                }catch (e : Exception){
                }
            }
        }
    }
}
