/*
 * Runs the copy-trading screen: a searchable, sortable list of traders (TeacherNew), the signed-in
 * user's own copied positions, closed-position records and followed traders, plus scrolling lines
 * of recent profits. initData builds the adapters, wires the widgets and starts the first
 * requests. After that, taps on tvTotalEarning, tvFollowPrice and tvUserFollow switch between
 * three modes stored in mSelectedType. Inside the third mode, checkedPosition and
 * mUserSelectedType pick which sub-list fills userRecyclerView. Each Retrofit call goes through
 * RxUtils.applySchedulers and ResponseDataFunction and writes into the shared lists and adapters,
 * while EventBus subscribers and socket pushes trigger reloads. A persisted "open_follow" flag
 * decides when the account-binding popup appears and whether the account summary is requested.
 */
package io.orange.exchange.mvp.ui.main

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.binioter.guideview.GuideBuilder
import com.blankj.utilcode.util.ConvertUtils
import com.blankj.utilcode.util.SPUtils
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.ToastUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.chad.library.adapter.base.BaseQuickAdapter
import com.jakewharton.rxbinding3.view.clicks
import com.jakewharton.rxbinding3.widget.textChanges
import com.jess.arms.di.component.AppComponent
import com.jess.arms.mvp.IPresenter
import com.jess.arms.mvp.IView
import com.jess.arms.utils.ArmsUtils
import com.jess.arms.utils.PermissionUtil
import com.tbruyelle.rxpermissions2.RxPermissions
import io.orange.exchange.MainActivity
import io.orange.exchange.R
import io.orange.exchange.app.ExchangeBaseFragment as BoxExFragment
import io.orange.exchange.app.EmptyDataMessageFunction
import io.orange.exchange.app.ResponseDataFunction
import io.orange.exchange.customview.MutiComponent as AttachmentGuideComponent
import io.orange.exchange.customview.BindPhonePopup
import io.orange.exchange.customview.FixedLinearLayoutManager
import io.orange.exchange.mvp.adapter.TeacherFollowAdapter as FollowOrderAdapter
import io.orange.exchange.mvp.adapter.FollowRecordAdapter
import io.orange.exchange.mvp.adapter.FollowGeniusAdapter as UserFollowOrderAdapter
import io.orange.exchange.mvp.entity.BindPhoneSuccess
import io.orange.exchange.mvp.entity.FollowSuccess
import io.orange.exchange.mvp.entity.IsNightVersion
import io.orange.exchange.mvp.entity.ShowGifPop
import io.orange.exchange.mvp.entity.request.BaseSymbolVO
import io.orange.exchange.mvp.entity.request.CheckAccountVo
import io.orange.exchange.mvp.entity.request.FollowRecordDtoNew
import io.orange.exchange.mvp.entity.request.SeachTeacherVo
import io.orange.exchange.mvp.entity.request.TeacherSearchNew
import io.orange.exchange.mvp.entity.request.UnwindVo
import io.orange.exchange.mvp.entity.response.FixUnwindRes
import io.orange.exchange.mvp.entity.response.FollowNoticesNew
import io.orange.exchange.mvp.entity.response.FollowRecordNew
import io.orange.exchange.mvp.entity.response.FollowShareVo
import io.orange.exchange.mvp.entity.response.InventFollowDetail
import io.orange.exchange.mvp.entity.response.InventInfonew
import io.orange.exchange.mvp.entity.response.InventPoster
import io.orange.exchange.mvp.entity.response.MainCoin
import io.orange.exchange.mvp.entity.response.MyContractAccountRespVO
import io.orange.exchange.mvp.entity.response.PositionDetailRespVO
import io.orange.exchange.mvp.entity.response.Poster
import io.orange.exchange.mvp.entity.response.RiskForCalculator
import io.orange.exchange.mvp.entity.response.TeacherNew
import io.orange.exchange.mvp.entity.response.UserInfo
import io.orange.exchange.mvp.model.api.ContractApi
import io.orange.exchange.mvp.model.api.FollowApi
import io.orange.exchange.mvp.model.api.SystemApi
import io.orange.exchange.mvp.model.api.MineApi
import io.orange.exchange.mvp.ui.c2c.EmptyFragment
import io.orange.exchange.mvp.ui.followorder.FollowActivity
import io.orange.exchange.mvp.ui.followorder.TeacherInfoActivity
import io.orange.exchange.mvp.ui.mine.IdentityActivity
import io.orange.exchange.mvp.ui.mine.RecommondGiftActivity
import io.orange.exchange.mvp.ui.web.H5Act
import io.orange.exchange.utils.ClipboardUtils
import io.orange.exchange.utils.FontUtils
import io.orange.exchange.utils.GalleryUtils
import io.orange.exchange.utils.GsonUtils
import io.orange.exchange.utils.ImageViewUtil
import io.orange.exchange.utils.MoneyFormatter
import io.orange.exchange.utils.QrCodeUtils
import io.orange.exchange.utils.RxUtils
import io.orange.exchange.utils.SharedPrefUtils
import io.orange.exchange.utils.TextViewUtils
import io.orange.exchange.utils.UserManager
import io.orange.exchange.utils.SharedPreferenceInstance as UserSharedPreferences
import io.orange.exchange.websocket.response.SocketUserStorage
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import kotlinx.android.synthetic.main.emptyview_black3.view.*
import kotlinx.android.synthetic.main.fragment_follow_order.*
import me.jessyan.rxerrorhandler.handler.ErrorHandleSubscriber
import org.jetbrains.anko.doAsync
import org.simple.eventbus.Subscriber
import razerdp.basepopup.QuickPopupBuilder
import razerdp.basepopup.j
import razerdp.widget.QuickPopup
import java.util.ArrayList
import java.util.concurrent.TimeUnit

/**
 * The host activity must be MainActivity: initData casts requireActivity() to it and throws
 * ClassCastException under any other host. Tab index checks and registerFollowStorageInfo also go
 * through that instance.
 */
class FollowOrderFragment : BoxExFragment<IPresenter>() {
    // 合约requestApi
    private lateinit var requestApiContract: ContractApi

    /**
     * Kept from setupFragmentComponent so every subscriber in this class can pass the shared
     * rxErrorHandler to its ErrorHandleSubscriber.
     */
    private lateinit var mAppComponent: AppComponent
    private lateinit var mHomeApi: SystemApi
    /**
     * Notice list from the last requestMarquee response. isNightVersion rebuilds the marquee text
     * from this cache without a new request, and skips the rebuild while it is empty.
     */
    private var mnotices: ArrayList<FollowNoticesNew> = ArrayList()
    private var mDataList: List<String>? = null
    /**
     * Set in initData and fetched again through MainActivity.getInstance() whenever it is null on
     * resume, stop or visibility change. It is used to read the current tab index and to call
     * registerFollowStorageInfo and selectTab.
     */
    private var mMainActivity: MainActivity? = null

    /**
     * Shared by both share flows: showShareLuckmoneyPop and showShareOrderPopup each overwrite it
     * with a new popup. requestAllCoin and webSocketStorage write a price into its tvClosePrice
     * only while its B() returns true.
     */
    private var shareQuickPopup: QuickPopup? = null
    /**
     * Built once by showBindPhonePopup and reused afterwards. Most list, avatar and header click
     * handlers return early while its B() returns true.
     */
    private var mBindPhonePopup: BindPhonePopup? = null
    private var mUserInfo: UserInfo? = null
    /**
     * Filled by requestLossPoster on background threads, so entries arrive in download-completion
     * order rather than in poster order.
     */
    private var mLossPosterListBitmap = ArrayList<Bitmap>()
    private var mProfitPosterListBitmap = ArrayList<Bitmap>()
    /**
     * Filled in the same loop as mPosterBeans, so both lists hold the same number of entries after
     * a full response. showShareOrderPopup picks one URL at random for a position with pnl > 0.
     */
    private var mProfitPosterListUrl = ArrayList<String>()
    private var mLossPosterListUrl = ArrayList<String>()
    /**
     * Source of the posterRemark text shown on the profit share card; filled alongside
     * mProfitPosterListUrl.
     */
    private var mPosterBeans = ArrayList<Poster>() //可以查看的海报
    private var mPosterBeansLoss = ArrayList<Poster>() //可以查看的海报
    /**
     * Both ids are reloaded from preferences for the current account by getAccountId, which runs
     * on resume and before every teacher search.
     */
    private var followAccountId = ""
    private var followUserId = ""

    companion object {

        /**
         * Kept in the companion, so the search text survives re-creation of the fragment and is
         * shared by every instance. The debounced search box writes it, and every
         * requestSearchTeacher call in this class reads it.
         */
        var curKeyword=""

        fun newInstance(): FollowOrderFragment {
            return FollowOrderFragment()
        }

        const val ORDER_CODE_KEY = "ORDER_CODE"
        /**
         * Set to true whenever a sort column switches to descending and to false when it switches
         * to ascending; isRankEnabled exposes it to other classes.
         */
        var isFirstEntry = true
        /**
         * Values for checkedPosition: 0 selects current positions and 1 selects the record list.
         * The follow-manager sub-tab sets it to -1, which is neither constant.
         */
        const val TAB_CUR_STORAGE = 0
        const val TAB_RECORD = 1
        /**
         * Compared with mUserSelectedType, where 0 means one of the position sub-tabs and 1 means
         * the follow manager.
         */
        const val TAB_DEFAULT = 0
        const val TAB_ALT = 1

        // 跟单排序字段
        const val SORT_EARNING_RATE = "1" // 收益率
        const val SORT_WIN_RATE = "2" // 胜率
        const val SORT_ORDER_COUNT = "3" // 跟单数
        const val SORT_FOLLOW_COUNT = "4" // 跟随数
        const val SORT_ASC = "asc" // 升序
        const val SORT_DESC = "desc" // 降序

        /** The top-three badges show while the list is in its default (descending) order. */
        fun isRankEnabled(): Boolean = isFirstEntry

        /** The search keyword the list is filtered by; "" when unfiltered. */
        fun getRankFilter(): String = curKeyword
    }

    private var curPosition = -1
    /**
     * The value is also sent unchanged as the list-type argument of queryPositionDetailList. The
     * follow-manager sub-tab sets it to -1, and record responses or share taps that arrive while
     * it is -1 return early.
     */
    private var checkedPosition = 0  // 0-当前仓位  1-跟单记录
    /**
     * Row index of the last child click in the positions list. webSocketStorage reads the row at
     * this index to refresh the price on an open share card, and checks the index against the list
     * size first.
     */
    private var curStorageSelectedPosition = 0
    /**
     * Stays -1 until initData sets it to 0. After that, tapping tvTotalEarning, tvFollowPrice or
     * tvUserFollow sets it to 0, 1 or 2. Socket pushes rebuild the positions list only in mode 2.
     */
    private var mSelectedType = -1
    /**
     * 0 on the current-position and record sub-tabs, 1 on the follow manager, and -1 before any
     * sub-tab has been chosen. followSuccess reloads the manager list only when this is 1.
     */
    private var mUserSelectedType = -1
    /**
     * Sort column and direction are sent with every search. The four column handlers change them
     * and keep them until the next column tap.
     */
    var mCurTransType: String = SORT_EARNING_RATE // 默认按收益率排序
    var mCurSortType: String = SORT_DESC // 默认降序
    /**
     * Replaced by each search or full teacher-list response. updateRankInfo reads its first three
     * entries for the top slots.
     */
    private var mTeacherList = ArrayList<TeacherNew>()
    /**
     * Backing list of mUserFollowOrderAdapter. It is replaced by first-page responses, extended by
     * later record pages and rebuilt from scratch by socket pushes.
     */
    private var mUserOrderList = ArrayList<PositionDetailRespVO>()
    /**
     * Coloured lines shown by both marquees. They are rebuilt from scratch on each notice response
     * and on each theme-change event.
     */
    val marqueeMessages = ArrayList<SpannableStringBuilder>()
    /**
     * Page number of the record list, starting at 1. Only the load-more listener increases it; any
     * non-load-more response resets it to the requested page.
     */
    private var curUserOrderPageIndex=1
    /**
     * Page size sent with every record request; a later page that comes back empty ends load-more.
     */
    private var curUserOrderPageSize = 20
    private lateinit var requestApi: FollowApi
    /**
     * Set in onDestroyView so a socket push that arrives later does not touch views that no longer
     * exist.
     */
    private var isDestroyView=false
    private lateinit var mMineApi: MineApi
    /**
     * Risk parameters from sendRiskHttp. Its cfdWarnRisk is copied into every row built from a
     * socket push, and that value stays null until the first response arrives.
     */
    private var mriskForCalculator: RiskForCalculator? = null
    /**
     * Created in initRecyclerView, which initData calls before any search is sent, so search
     * responses can use it without a null check.
     */
    private lateinit var mFollowOrderAdapter: FollowOrderAdapter

    /**
     * Caches the AppComponent and four Retrofit services from one repository manager. Every
     * request method in this class reads these lateinit fields, so a request sent before this
     * method runs throws UninitializedPropertyAccessException.
     */
    override fun setupFragmentComponent(appComponent: AppComponent) {
        mAppComponent = appComponent
        requestApi = appComponent.repositoryManager().obtainRetrofitService(FollowApi::class.java)
        requestApiContract =
            appComponent.repositoryManager().obtainRetrofitService(ContractApi::class.java)
        mHomeApi =
            appComponent.repositoryManager().obtainRetrofitService(SystemApi::class.java)
        mMineApi = appComponent.repositoryManager().obtainRetrofitService(MineApi::class.java)
    }


    /**
     * Starts both marquees, although initData keeps one of them GONE depending on the theme.
     */
    override fun onStart() {
        super.onStart()
        marqueeView.startFlipping()
        marqueeView1.startFlipping()
    }


    /**
     * Inflates fragment_follow_order. The synthetic view properties used throughout the class
     * resolve against this layout.
     */
    override fun initView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanate: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_follow_order, container, false)
    }


    /**
     * Shows the marquee that matches the current theme and reads the login state, then shows or
     * hides the binding popup. It then builds the trader list, wires the widgets and fires the
     * first requests, puts the header into mode 0 and searches with the saved keyword and sort.
     */
    override fun initData(savedInstanceState: Bundle?) {
        if (UserSharedPreferences.instance.isNightVersion()) {
            marqueeView.visibility = View.GONE
            marqueeView1.visibility = View.VISIBLE
        } else {
            marqueeView.visibility = View.VISIBLE
            marqueeView1.visibility = View.GONE
        }
        FontUtils.setFont(tvAccMoney, requireActivity())
        FontUtils.setFont(tvTotalFollowEarning, requireActivity())
        this.mMainActivity = requireActivity() as MainActivity

        val isLogin = UserManager.instance.isLogin()
        mUserInfo = UserManager.instance.getUserInfo()
        // The binding popup appears only when MainActivity reports tab index 1, a user is signed
        // in and the stored "open_follow" flag is not true. In every other case the popup is
        // hidden.
        if (mMainActivity?.getCurTabIndex() == 1 && isLogin && SPUtils.getInstance().getBoolean(
                "open_follow"
            ) != true
        ) {
            showBindPhonePopup()
        } else {
            hideBindPhonePopup()
        }
        // Must run before initWidget and before any search, because search responses write into
        // mFollowOrderAdapter.
        initRecyclerView(mTeacherList)
        initWidget()
        // These requests are independent; each writes its own preference, list, view or field when
        // its response arrives.
        requestNeedShowBindpop()
        requestProfitPoster()
        requestLossPoster()
        requestMarquee()
        requestTeacherInfoNew()
        sendRiskHttp()
        rlMarqueeView.visibility = View.VISIBLE
        llUserOrderInfo.visibility = View.GONE
        ll_teachersort.visibility = View.VISIBLE
        // Applies the same styling and state as the tvTotalEarning click handler directly, so the
        // screen opens in mode 0: the first label is enlarged to 23sp and the other two are set to
        // 20sp.
        if (UserSharedPreferences.instance.isNightVersion()) {
            tvTotalEarning.setTextColor(
                ContextCompat.getColor(
                    requireContext(), R.color.white_3b_night
                )
            )
        } else {
            tvTotalEarning.setTextColor(ContextCompat.getColor(requireContext(), R.color.white_3b))
        }
        tvTotalEarning.textSize = 23f
        tvFollowPrice.setTextColor(
            ContextCompat.getColor(
                requireContext(), R.color.f8f_90_night
            )
        )
        tvFollowPrice.textSize = 20f
        tvUserFollow.setTextColor(
            ContextCompat.getColor(
                requireContext(), R.color.f8f_90_night
            )
        )
        tvUserFollow.textSize = 20f
        mSelectedType = 0
        llUserOrderInfo.visibility = View.GONE
        // Sends the search without a loading indicator, using curKeyword from the companion, which
        // may still hold text from an earlier instance.
        requestSearchTeacher(curKeyword, mCurTransType, mCurSortType, false)
        mRecyclerView.visibility = View.VISIBLE
        userRecyclerView.visibility = View.GONE
        llTab.visibility = View.GONE
    }

    /**
     * 获取风险计算参数
     */
    private fun sendRiskHttp() {
        // Always asks for the BTC parameters quoted against USDT, whatever contract the user
        // holds.
        val token = "BTC"
        // Chooses one of three endpoints. The mock endpoint is used when the "ismnpan" preference
        // is set. Otherwise getRisk is used for users whose isTeacher() is not true (null
        // included), and getFixedUserCurrency for users whose isTeacher() is true.
        val observable = if (SharedPrefUtils.getBoolean("ismnpan")) {
            requestApiContract.getMockRisk("USDT", token)
        } else {
            if (UserManager.instance.getUserInfo()?.isTeacher() != true) {
                requestApiContract.getRisk("USDT", token)
            } else {
                requestApiContract.getFixedUserCurrency("USDT", token)
            }

        }
        // On error only the shared handler runs, so mriskForCalculator keeps its previous value,
        // which may be null.
        observable.compose(RxUtils.applySchedulers(this, false)).map(ResponseDataFunction())
            .subscribe(object : ErrorHandleSubscriber<RiskForCalculator>(mAppComponent.rxErrorHandler()) {
                override fun onNext(riskForCalculator: RiskForCalculator) {
                    mriskForCalculator = riskForCalculator
                }
            })
    }

    /**
     * Runs at most once while the "hasguided" preference persists. The flag is written as soon as
     * the popup is built, so the guide does not come back even if ivGuideSure is never tapped.
     */
    private fun showGuideViewPop() {
        if (!SharedPrefUtils.getBoolean("hasguided", false)) {
            // Scrolls row 0 into view and switches to mode 0 before looking up the row's
            // IDCardScrollViewE. getViewByPosition can return null when that row has no bound
            // view, which the null check allows for.
            mRecyclerView.scrollToPosition(0)
            tvTotalEarning.performClick()
            val viewByPosition =
                mFollowOrderAdapter.getViewByPosition(mRecyclerView, 0, R.id.IDCardScrollViewE)
            if (viewByPosition != null) {
                viewByPosition.visibility = View.GONE
            }

            // Inflated from popup_newerguide, with Gravity.BOTTOM or CENTER_HORIZONTAL and the
            // screen width handed to the config and llTitle passed last. ivGuideSure is the only
            // control wired, and it calls b() on the popup.
            val mAllOtcCoinsPopup: QuickPopup? = QuickPopupBuilder.a(this).a(R.layout.popup_newerguide).a(
                j().d(Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL).h(
                    ScreenUtils.getScreenWidth()
                )
            ).a(llTitle)
            val ivGuideSure = mAllOtcCoinsPopup?.d()?.findViewById<ImageView>(R.id.ivGuideSure)
            ivGuideSure?.setOnClickListener { mAllOtcCoinsPopup?.b() }
            SharedPrefUtils.putBoolean("hasguided", true)
        }
    }

    /**
     * Stores the server's hasFollowAccount answer in the "open_follow" preference, which the
     * binding-popup checks and requestTeacherInfo read. On error the stored value is left as it
     * was.
     */
    private fun requestNeedShowBindpop() {
        requestApi.hasFollowAccount()
            .compose(RxUtils.applySchedulers(requireActivity() as IView, false))
            .map(ResponseDataFunction())
            .subscribe(object : ErrorHandleSubscriber<Boolean>(mAppComponent.rxErrorHandler()) {
                override fun onNext(t: Boolean) {
                    setBool(t)
                }

                fun setBool(flag: Boolean) {
                    SPUtils.getInstance().put("open_follow", flag)
                }

                override fun onError(t: Throwable) {
                    super.onError(t)
                }
            })
    }


    /**
     * Highlights targetView with a GuideBuilder overlay: alpha 150, corner radius 20 and padding
     * 10 around the target. Touches outside are allowed, and an AttachmentGuideComponent is added
     * before the guide is created.
     */
    private fun showGuideView(targetView: View) {
        val guiderBUilder = GuideBuilder()
        guiderBUilder.setTargetView(targetView).setAlpha(150).setHighTargetCorner(20)
            .setHighTargetPadding(10).setOverlayTarget(false).setOutsideTouchable(true)

        guiderBUilder.setOnVisibilityChangedListener(object : GuideBuilder.OnVisibilityChangedListener {
            override fun onShown() {
            }

            override fun onDismiss() {
            }
        })

        guiderBUilder.addComponent(AttachmentGuideComponent())
        val guide = guiderBUilder.createGuide()
        // 检测目标在当前屏幕内是否可见
        guide.setShouldCheckLocInWindow(true)
        // mContext is cast to Activity, so the guide can only be shown while the fragment is
        // attached to an activity context.
        guide.show(mContext as Activity)
    }

    /**
     * On every resume, re-registers for position pushes through MainActivity and reloads the
     * follow account ids for the current account.
     */
    override fun onResume() {
        super.onResume()
        if (mMainActivity == null) {
            mMainActivity = MainActivity.getInstance()
        }
        mMainActivity?.registerFollowStorageInfo()
        getAccountId()
        UserManager.instance.getUserInfo()
        val isLogin = UserManager.instance.isLogin()
        // This check compares the tab index with 3, while initData and onHiddenChanged compare it
        // with 1. Here the popup is only ever shown, never hidden.
        if (mMainActivity?.getCurTabIndex() == 3 && isLogin && SPUtils.getInstance().getBoolean(
                "open_follow"
            ) != true
        ) {
            showBindPhonePopup()
        }
    }

    /**
     * Stops both marquees, mirroring onStart.
     */
    override fun onStop() {
        super.onStop()
        marqueeView.stopFlipping()
        marqueeView1.stopFlipping()
        if (mMainActivity == null) {
            mMainActivity =
                MainActivity.getInstance()
        }
    }

    /**
     * Reads both follow ids from preferences under the current account name, so switching accounts
     * picks up the new ids on the next call.
     */
    private fun getAccountId() {
        val account = UserManager.instance.getAccount()
        followAccountId =
            UserSharedPreferences.instance.getFollowAccountId(account)
        followUserId =
            UserSharedPreferences.instance.getFollowUserId(account)
    }

    /**
     * Called when MainActivity shows or hides this fragment. Becoming visible re-applies the
     * binding-popup rule from initData, reloads the notices and re-registers for position pushes.
     * Becoming hidden hides the popup and stops both marquees.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (mMainActivity == null) {
            mMainActivity =
                MainActivity.getInstance()
        }
        UserManager.instance.getUserInfo()
        val isLogin = UserManager.instance.isLogin()
        if (mMainActivity?.getCurTabIndex() == 1 && isLogin && !hidden && SPUtils.getInstance().getBoolean(
                "open_follow"
            ) != true
        ) {
            showBindPhonePopup()
        } else {
            hideBindPhonePopup()
        }

        if (!hidden) {
            requestMarquee()
            mMainActivity?.registerFollowStorageInfo()
        } else {
            marqueeView.stopFlipping()
            marqueeView1.stopFlipping()
        }
    }

    /**
     * Fetches every USDT-quoted coin, stores each coin's precisions in preferences and, for the
     * coin matching tokenName, writes its price into the share card's tvClosePrice.
     */
    private fun requestAllCoin(tokenName: String) {
        mHomeApi.getExchangeCurrencies("USDT")
            .compose(RxUtils.applySchedulers(this, false)).map(ResponseDataFunction())
            .subscribe(object :
                ErrorHandleSubscriber<ArrayList<MainCoin>>(mAppComponent.rxErrorHandler()) {
                override fun onNext(coinList: ArrayList<MainCoin>) {
                    coinList.forEach {
                        // The key is the lower-cased symbol with "_usdt" removed, followed by the
                        // field name. For example, symbol "BTC_USDT" stores "btcpricePrecise" and
                        // "btcamountPrecise". Coins missing either value store neither key.
                        if (!it.pricePrecise.isNullOrEmpty() && !it.amountPrecise.isNullOrEmpty()) {
                            SharedPrefUtils.putString(
                                it.symbol!!.toLowerCase()
                                    .replace("_usdt", "") + "pricePrecise",
                                it.pricePrecise
                            )
                            SharedPrefUtils.putString(
                                it.symbol!!.toLowerCase()
                                    .replace("_usdt", "") + "amountPrecise",
                                it.amountPrecise
                            )
                        }
                        // The whole symbol is compared with tokenName, ignoring case. The return
                        // ends onNext, so coins listed after the match do not get their precision
                        // stored by this call.
                        if (it.symbol!!.toUpperCase() == tokenName.toUpperCase()) {
                            // The price is written only while shareQuickPopup exists and its B()
                            // returns true; otherwise the matched price is discarded.
                            if (shareQuickPopup != null && shareQuickPopup?.B()!!) {
                                shareQuickPopup?.d()?.findViewById<TextView>(R.id.tvClosePrice)
                                    ?.text = MoneyFormatter.formatSixDecimalsTruncated(it.price?.toDouble())
                            }
                            return
                        }
                    }
                }
            })
    }

    private fun getFragments(): List<Fragment> {
        val fragments = ArrayList<Fragment>()
        fragments.add(EmptyFragment())
        fragments.add(EmptyFragment())
        return fragments
    }


    @SuppressLint("CheckResult")
    private fun initWidget() {

        // Pull-to-refresh reloads the search, notices, share rate, risk data and account summary.
        // Only the search response or its error ends the refresh animation, through
        // dismissRefreshLayout.
        refreshLayout.setOnRefreshListener {
            refreshData()
            requestTeacherInfo()
        }
        // Signed-out users are sent to login; signed-in users open RecommondGiftActivity.
        rlrectfri.setOnClickListener {
            if (!UserManager.instance.isLogin()) {
                routeToLogin()
            } else {
                RecommondGiftActivity.start(requireActivity())
            }
        }
        val edText = tvSearchTeacher
        edText.let {
            // textChanges emits the current text on subscribe, and skip(1) drops the first value
            // that survives the 500 ms debounce. For example, the initial "" is dropped; typing
            // "ab" and pausing 500 ms then searches for "ab".
            it.textChanges().debounce(500, TimeUnit.MILLISECONDS).skip(1)
                .subscribe(Consumer<CharSequence> {
                    // Text typed while mBindPhonePopup?.B() returns true is neither saved to
                    // curKeyword nor searched.
                    if (mBindPhonePopup?.B() == true) return@Consumer
                    curKeyword = it.toString()
                    requestSearchTeacher(curKeyword, mCurTransType, mCurSortType, false)
                })
        }

        // The label text chooses the underline image: text containing "Followed" shows ivlines4,
        // and any other text shows ivlines3.
        val p = tvEarning.text.toString()
        if (p.contains("Followed")) {
            ivlines3.visibility = View.GONE
            ivlines4.visibility = View.VISIBLE
        } else {
            ivlines3.visibility = View.VISIBLE
            ivlines4.visibility = View.GONE
        }
        // Each tap fetches fresh user info before building the rate explanation popup.
        tvEarning.clicks().subscribe { showRatePopup() }
        // 点击切换至跟单者Tab
        tvTotalEarning.clicks().subscribe {
            // Ignored while mBindPhonePopup?.B() returns true. In mode 0 the search bar, the sort
            // row, the become-trader entry and the marquee are visible, and the own-order summary
            // is hidden.
            if (mBindPhonePopup?.B() == true) return@subscribe
            followline.visibility = View.VISIBLE
            viewlineup1.visibility = View.VISIBLE
            viewlinedown1.visibility = View.GONE
            rlMarqueeView.visibility = View.VISIBLE
            llUserOrderInfo.visibility = View.GONE
            rlserachteacher.visibility=View.VISIBLE
            ll_teachersort.visibility = View.VISIBLE
            llbeteacher.visibility=View.VISIBLE
            if (UserSharedPreferences.instance.isNightVersion()) {
                tvTotalEarning.setTextColor(
                    ContextCompat.getColor(
                        requireContext(), R.color.white_3b_night
                    )
                )
            } else {
                tvTotalEarning.setTextColor(
                    ContextCompat.getColor(
                        requireContext(), R.color.white_3b
                    )
                )
            }
            tvTotalEarning.textSize = 23f
            tvFollowPrice.setTextColor(
                ContextCompat.getColor(
                    requireContext(), R.color.f8f_90_night
                )
            )
            tvFollowPrice.textSize = 20f
            tvUserFollow.setTextColor(
                ContextCompat.getColor(
                    requireContext(), R.color.f8f_90_night
                )
            )
            tvUserFollow.textSize = 20f
            // Mode 0 keeps the current keyword and sort; only the mode and the visible list
            // change.
            mSelectedType = 0
            llUserOrderInfo.visibility = View.GONE
            requestSearchTeacher(curKeyword, mCurTransType, mCurSortType, false)
            mRecyclerView.visibility = View.VISIBLE
            userRecyclerView.visibility = View.GONE
            llTab.visibility = View.GONE
        }
        // 点击切换至交易者Tab
        tvFollowPrice.clicks().subscribe {
            // Mode 1 has no binding-popup guard and hides llbeteacher, but otherwise shows the
            // same trader list and search as mode 0.
            llUserOrderInfo.visibility = View.GONE
            tvTotalEarning.setTextColor(
                ContextCompat.getColor(
                    requireContext(), R.color.primaryTextGray
                )
            )
            tvTotalEarning.textSize = 20f
            tvFollowPrice.setTextColor(
                ContextCompat.getColor(
                    requireContext(), R.color.orange_8500
                )
            )
            tvFollowPrice.textSize = 23f
            tvUserFollow.setTextColor(
                ContextCompat.getColor(
                    requireContext(), R.color.orange_8500
                )
            )
            tvUserFollow.textSize = 20f
            ll_teachersort.visibility = View.VISIBLE
            llUserOrderInfo.visibility = View.GONE
            llbeteacher.visibility=View.GONE
            mSelectedType = 1
            requestSearchTeacher(curKeyword, mCurTransType, mCurSortType, false)
            mRecyclerView.visibility = View.VISIBLE
            userRecyclerView.visibility = View.GONE
            llTab.visibility = View.GONE
        }
        // Same as tapping tvRecordStorage, except that mUserOrderList is not cleared first; the
        // first record page replaces it when it arrives.
        llFollowRecord.clicks().subscribe {
            if (checkedPosition == TAB_RECORD) return@subscribe
            mUserSelectedType = 0
            checkedPosition = 1
            TextViewUtils.setTextColorRes(context, tvCurStorage, R.color.bgGray2_3b)
            TextViewUtils.setTextColorRes(context, tvFollowManager, R.color.bgGray2_3b)
            TextViewUtils.setTextColorRes(context, tvRecordStorage, R.color.orange_8500)
            llUnderlineCurStorage.visibility = View.GONE
            followRecordStorageUnderline.visibility = View.VISIBLE
            followManagerUnderline.visibility = View.GONE
            requestFollowRecordData(1, true, false)
        }
        // Mode 2 shows the user's own positions in userRecyclerView and the account summary in
        // llUserOrderInfo, and hides search, sorting, the marquee and the become-trader entry.
        tvUserFollow.clicks().subscribe {
            if (mBindPhonePopup?.B() == true) return@subscribe
            followline.visibility = View.GONE
            viewlineup1.visibility=View.GONE
            viewlinedown1.visibility=View.GONE
            // Selects the current-position sub-tab. Its handler returns at once when
            // checkedPosition is already 0, so the current list and any pending request stay as
            // they are.
            tvCurStorage.performClick()
            rlMarqueeView.visibility = View.GONE
            llUserOrderInfo.visibility = View.VISIBLE
            ll_teachersort.visibility = View.GONE
            rlserachteacher.visibility=View.GONE
            llbeteacher.visibility=View.GONE
            tvTotalEarning.setTextColor(
                ContextCompat.getColor(
                    requireContext(), R.color.gray9
                )
            )
            tvTotalEarning.textSize = 20f
            tvFollowPrice.setTextColor(
                ContextCompat.getColor(
                    requireContext(), R.color.gray9
                )
            )
            tvFollowPrice.textSize = 20f
            if (UserSharedPreferences.instance.isNightVersion()) {
                tvUserFollow.setTextColor(
                    ContextCompat.getColor(
                        requireContext(), R.color.white_3b_night
                    )
                )
            } else {
                tvUserFollow.setTextColor(
                    ContextCompat.getColor(
                        requireContext(), R.color.white_3b
                    )
                )

            }
            tvUserFollow.textSize = 23f
            llUserOrderInfo.visibility = View.VISIBLE
            mSelectedType = 2
            // Loads the principal and total profit for llUserOrderInfo; requestTeacherInfo returns
            // without a request unless "open_follow" is true.
            requestTeacherInfo()
            mRecyclerView.visibility = View.GONE
            userRecyclerView.visibility = View.VISIBLE
        }
        // Follow-manager sub-tab. checkedPosition becomes -1, so late record responses and share
        // taps return early. The positions list is emptied, and queryContractCurrentFollows fills
        // a separate adapter.
        llFollowManager.clicks().subscribe {
            if (mUserSelectedType == 1) return@subscribe
            followManagerUnderline.visibility = View.VISIBLE
            llUnderlineCurStorage.visibility = View.GONE
            followRecordStorageUnderline.visibility = View.GONE
            tvFollowManager.setTextColor(
                ContextCompat.getColor(
                    requireContext(), R.color.themeColor
                )
            )
            mUserSelectedType = 1
            checkedPosition = -1
            TextViewUtils.setTextColorRes(context, tvCurStorage, R.color.bgGray2_3b)
            TextViewUtils.setTextColorRes(context, tvRecordStorage, R.color.bgGray2_3b)
            TextViewUtils.setTextColorRes(context, tvFollowManager, R.color.orange_8500)
            mUserOrderList.clear()
            mUserFollowOrderAdapter?.notifyDataSetChanged()
            requestFollowManageData(true)
        }

        // Current-position sub-tab. Clearing mUserOrderList first removes rows from the previous
        // sub-tab while page 1 is loading. Later, socket pushes keep rebuilding this list while
        // mode 2 stays selected.
        tvCurStorage.setOnClickListener {
            if (checkedPosition == TAB_CUR_STORAGE) return@setOnClickListener
            mUserSelectedType = 0
            checkedPosition = 0
            llUnderlineCurStorage.visibility = View.VISIBLE
            followRecordStorageUnderline.visibility = View.GONE
            followManagerUnderline.visibility = View.GONE
            TextViewUtils.setTextColorRes(context, tvCurStorage, R.color.orange_8500)
            TextViewUtils.setTextColorRes(context, tvRecordStorage, R.color.bgGray2_3b)
            TextViewUtils.setTextColorRes(context, tvFollowManager, R.color.bgGray2_3b)
            mUserOrderList.clear()
            mUserFollowOrderAdapter?.notifyDataSetChanged()
            requestFollowRecordData(1, true, false)
        }
        // Record sub-tab: page 1 is requested with a loading indicator, and the response enables
        // load-more for the following pages.
        tvRecordStorage.setOnClickListener {
            if (checkedPosition == TAB_RECORD) return@setOnClickListener
            mUserSelectedType = 0
            checkedPosition = 1
            TextViewUtils.setTextColorRes(context, tvCurStorage, R.color.bgGray2_3b)
            TextViewUtils.setTextColorRes(context, tvFollowManager, R.color.bgGray2_3b)
            TextViewUtils.setTextColorRes(context, tvRecordStorage, R.color.orange_8500)
            llUnderlineCurStorage.visibility = View.GONE
            followRecordStorageUnderline.visibility = View.VISIBLE
            followManagerUnderline.visibility = View.GONE
            mUserOrderList.clear()
            mUserFollowOrderAdapter?.notifyDataSetChanged()
            requestFollowRecordData(1, true, false)
        }

        // 跟单收益率 排序
        tvEarningRate.setOnClickListener {
            // Every column handler first greys all labels and arrows, then highlights its own
            // label with #3B3C45 at night and #FFFFFF by day.
            resetArrowState()
            if (UserSharedPreferences.instance.isNightVersion()) {
                tvEarningRate.setTextColor(Color.parseColor("#3B3C45"))
            } else {
                tvEarningRate.setTextColor(Color.parseColor("#FFFFFF"))
            }
            // Tapping the active column flips the direction; tapping another column starts
            // descending. Example: win rate is active in descending order; tapping earning rate
            // selects earning rate descending and sets isFirstEntry true, and tapping it again
            // switches to ascending and sets isFirstEntry false.
            if (SORT_EARNING_RATE == mCurTransType) {
                if (mCurSortType == SORT_ASC) {
                    mCurSortType = SORT_DESC
                    if (UserSharedPreferences.instance.isNightVersion()) {
                        ivEarningRateDown.setImageResource(R.mipmap.bottom_selected_night)
                    } else {
                        ivEarningRateDown.setImageResource(R.mipmap.bottom_selected)
                    }
                    isFirstEntry = true
                } else {
                    mCurSortType = SORT_ASC
                    if (UserSharedPreferences.instance.isNightVersion()) {
                        ivEarningRateUp.setImageResource(R.mipmap.top_selected_night)
                    } else {
                        ivEarningRateUp.setImageResource(R.mipmap.top_selected)
                    }
                    isFirstEntry = false
                }
            } else {
                mCurSortType = SORT_DESC
                if (UserSharedPreferences.instance.isNightVersion()) {
                    ivEarningRateDown.setImageResource(R.mipmap.bottom_selected_night)
                } else {
                    ivEarningRateDown.setImageResource(R.mipmap.bottom_selected)
                }
                isFirstEntry = true
            }
            // The column is stored before the search, so later searches from typing or refresh
            // keep this column.
            mCurTransType = SORT_EARNING_RATE
            requestSearchTeacher(
                curKeyword, mCurTransType, mCurSortType, false
            )
        }
        // 胜率 排序
        tvWinRate.setOnClickListener {
            // Same flip-or-start-descending rule as the earning-rate column, applied to win rate.
            resetArrowState()
            if (UserSharedPreferences.instance.isNightVersion()) {
                tvWinRate.setTextColor(Color.parseColor("#3B3C45"))
            } else {
                tvWinRate.setTextColor(Color.parseColor("#FFFFFF"))
            }
            if (SORT_WIN_RATE == mCurTransType) {
                if (mCurSortType == SORT_ASC) {
                    mCurSortType = SORT_DESC
                    if (UserSharedPreferences.instance.isNightVersion()) {
                        ivWinRateDown.setImageResource(R.mipmap.bottom_selected_night)
                    } else {
                        ivWinRateDown.setImageResource(R.mipmap.bottom_selected)
                    }
                    isFirstEntry = true
                } else {
                    mCurSortType = SORT_ASC
                    if (UserSharedPreferences.instance.isNightVersion()) {
                        ivWinRateUp.setImageResource(R.mipmap.top_selected_night)
                    } else {
                        ivWinRateUp.setImageResource(R.mipmap.top_selected)
                    }
                    isFirstEntry = false
                }
            } else {
                mCurSortType = SORT_DESC
                if (UserSharedPreferences.instance.isNightVersion()) {
                    ivWinRateDown.setImageResource(R.mipmap.bottom_selected_night)
                } else {
                    ivWinRateDown.setImageResource(R.mipmap.bottom_selected)
                }
                isFirstEntry = true
            }
            mCurTransType = SORT_WIN_RATE
            requestSearchTeacher(
                curKeyword, mCurTransType, mCurSortType, false
            )
        }
        // 跟单数 排序
        tvOrderCount.setOnClickListener {
            // Same rule applied to order count.
            resetArrowState()
            if (UserSharedPreferences.instance.isNightVersion()) {
                tvOrderCount.setTextColor(Color.parseColor("#3B3C45"))
            } else {
                tvOrderCount.setTextColor(Color.parseColor("#FFFFFF"))
            }
            if (SORT_ORDER_COUNT == mCurTransType) {
                if (mCurSortType == SORT_ASC) {
                    mCurSortType = SORT_DESC
                    if (UserSharedPreferences.instance.isNightVersion()) {
                        ivOrderCountDown.setImageResource(R.mipmap.bottom_selected_night)
                    } else {
                        ivOrderCountDown.setImageResource(R.mipmap.bottom_selected)
                    }
                    isFirstEntry = true
                } else {
                    mCurSortType = SORT_ASC
                    ivOrderCountUp.setImageResource(R.mipmap.top_selected)
                    isFirstEntry = false
                }
            } else {
                mCurSortType = SORT_DESC
                if (UserSharedPreferences.instance.isNightVersion()) {
                    ivOrderCountDown.setImageResource(R.mipmap.bottom_selected_night)
                } else {
                    ivOrderCountDown.setImageResource(R.mipmap.bottom_selected)
                }
                isFirstEntry = true
            }
            mCurTransType = SORT_ORDER_COUNT
            // Passes SORT_ORDER_COUNT directly; mCurTransType already holds the same value at this
            // point.
            requestSearchTeacher(
                curKeyword, SORT_ORDER_COUNT, mCurSortType, false
            )
        }
        // 跟随数 排序
        tvFollowCount.setOnClickListener {
            // Same rule applied to follow count.
            resetArrowState()
            if (UserSharedPreferences.instance.isNightVersion()) {
                tvFollowCount.setTextColor(Color.parseColor("#3B3C45"))
            } else {
                tvFollowCount.setTextColor(Color.parseColor("#FFFFFF"))
            }
            if (SORT_FOLLOW_COUNT == mCurTransType) {
                if (mCurSortType == SORT_ASC) {
                    mCurSortType = SORT_DESC
                    if (UserSharedPreferences.instance.isNightVersion()) {
                        ivFollowCountDown.setImageResource(R.mipmap.bottom_selected_night)
                    } else {
                        ivFollowCountDown.setImageResource(R.mipmap.bottom_selected)
                    }
                    isFirstEntry = true
                } else {
                    mCurSortType = SORT_ASC
                    if (UserSharedPreferences.instance.isNightVersion()) {
                        ivFollowCountUp.setImageResource(R.mipmap.top_selected_night)
                    } else {
                        ivFollowCountUp.setImageResource(R.mipmap.top_selected)
                    }
                    isFirstEntry = false
                }
            } else {
                mCurSortType = SORT_DESC
                if (UserSharedPreferences.instance.isNightVersion()) {
                    ivFollowCountDown.setImageResource(R.mipmap.bottom_selected_night)
                } else {
                    ivFollowCountDown.setImageResource(R.mipmap.bottom_selected)
                }
                isFirstEntry = true
            }
            mCurTransType = SORT_FOLLOW_COUNT
            requestSearchTeacher(
                curKeyword, SORT_FOLLOW_COUNT, mCurSortType, false
            )
        }
      // Opens the become-trader flow, which first checks the KYC level held by UserManager.
      rlbeteacher.setOnClickListener {
            beTeacher()
        }
        // checkedPosition starts at 0, so on first setup this click returns at the TAB_CUR_STORAGE
        // check and sends no request.
        tvCurStorage.performClick()
        tvRecordStorage.setBackgroundResource(0)
        // Builds the positions adapter over the still-empty mUserOrderList, with the no-record
        // empty view.
        initUserOrderRecyclerView(true)
    }

    /**
     * 获取分成比例
     */
    private fun requestTeacherInfoNew() {
        // Shows a loading indicator, then puts shareRate followed by "%" into
        // R.string.get_eranpercent; for example, shareRate "10" becomes the format argument "10%".
        requestApi.getInviteFollowDetail()
            .compose(RxUtils.applySchedulers(this, true))
            .map(ResponseDataFunction())
            .subscribe(object : ErrorHandleSubscriber<InventFollowDetail>(mAppComponent.rxErrorHandler()) {
                override fun onNext(inventFollowDetail: InventFollowDetail) {
                    tvshareper.text = getString(R.string.get_eranpercent, inventFollowDetail.shareRate + "%")
                }

                override fun onError(t: Throwable) {
                    super.onError(t)
                }
            })
    }

    /**
     * Resets all eight arrows to the unselected image for the current theme and greys all four
     * labels with #909399. Each sort handler calls this before highlighting its own column.
     */
    private fun resetArrowState() {
        if (UserSharedPreferences.instance.isNightVersion()) {
            ivEarningRateUp.setImageResource(R.mipmap.top_unselected_night)
            ivEarningRateDown.setImageResource(R.mipmap.bottom_unselected_night)
            ivWinRateUp.setImageResource(R.mipmap.top_unselected_night)
            ivWinRateDown.setImageResource(R.mipmap.bottom_unselected_night)
            ivOrderCountUp.setImageResource(R.mipmap.top_unselected_night)
            ivOrderCountDown.setImageResource(R.mipmap.bottom_unselected_night)
            ivFollowCountUp.setImageResource(R.mipmap.top_unselected_night)
            ivFollowCountDown.setImageResource(R.mipmap.bottom_unselected_night)
        } else {
            ivEarningRateUp.setImageResource(R.mipmap.top_unselected)
            ivEarningRateDown.setImageResource(R.mipmap.bottom_unselected)
            ivWinRateUp.setImageResource(R.mipmap.top_unselected)
            ivWinRateDown.setImageResource(R.mipmap.bottom_unselected)
            ivOrderCountUp.setImageResource(R.mipmap.top_unselected)
            ivOrderCountDown.setImageResource(R.mipmap.bottom_unselected)
            ivFollowCountUp.setImageResource(R.mipmap.top_unselected)
            ivFollowCountDown.setImageResource(R.mipmap.bottom_unselected)
        }
        tvEarningRate.setTextColor(Color.parseColor("#909399"))
        tvWinRate.setTextColor(Color.parseColor("#909399"))
        tvOrderCount.setTextColor(Color.parseColor("#909399"))
        tvFollowCount.setTextColor(Color.parseColor("#909399"))
    }

    /** 更新前三名带单者信息 */
    @SuppressLint("SetTextI18n")
    private fun updateRankInfo(orderCode: Int) {
        // Fills up to three ranking slots from the front of mTeacherList. Tapping the avatar opens
        // TeacherInfoActivity and tapping the button opens FollowActivity, each with the trader
        // serialized to JSON.
        if (mTeacherList.size >= 1) {
            val teacherInfo = mTeacherList[0]
            if (teacherInfo.icon != null) {
                ImageViewUtil.loadImage(
                    requireContext(), ivFirst, teacherInfo.icon!!
                )
            }
            // The avatar checks mBindPhonePopup?.B() before opening the detail page; the follow
            // button below does not.
            ivFirst.setOnClickListener {
                if (mBindPhonePopup?.B() == true) return@setOnClickListener
                TeacherInfoActivity.start(
                    requireActivity(), GsonUtils.toJson(teacherInfo)
                )
            }
            tvNickNameFirst.text = teacherInfo.nickName
            // pnlRatio is a fraction: 0.1234 becomes 12.34 before formatFourDecimalsTruncated,
            // with "+" added for values of zero or more and "%" appended. Both orderCode branches
            // build the text the same way.
            if (orderCode == 0) {
                tvEarningRateFirst.text =
                    (if (teacherInfo.pnlRatio >= 0) "+" else "") + MoneyFormatter.formatFourDecimalsTruncated(
                        teacherInfo.pnlRatio * 100
                    ) + "%"
            } else {
                tvEarningRateFirst.text =
                    (if (teacherInfo.pnlRatio >= 0) "+" else "") + MoneyFormatter.formatFourDecimalsTruncated(
                        teacherInfo.pnlRatio * 100
                    ) + "%"
            }
            // A trader that is not followed gets R.string.follow1 and the follow_order_btn
            // background; a followed one gets R.string.following and background resource 0.
            btnFollowFirst.text =
                if (!teacherInfo.followStatus) getString(R.string.follow1) else getString(R.string.following)
            TextViewUtils.setBackgroundRes(
                btnFollowFirst, if (!teacherInfo.followStatus) R.mipmap.follow_order_btn else 0
            )
            btnFollowFirst.setOnClickListener {
                FollowActivity.start(
                    requireActivity(), GsonUtils.toJson(teacherInfo)
                )
            }
        } else {
            // With no trader for this slot, texts are cleared and both listeners are replaced with
            // no-ops, so taps cannot open a trader from an earlier list.
            tvNickNameFirst.text = ""
            tvEarningRateFirst.text = ""
            btnFollowFirst.text = ""
            ivFirst.setOnClickListener { }
            btnFollowFirst.setOnClickListener { }
        }
        // Second slot, filled the same way from index 1 when the list has at least two entries.
        if (mTeacherList.size >= 2) {
            val teacherInfo = mTeacherList[1]
            if (teacherInfo.icon != null) {
                ImageViewUtil.loadImage(
                    requireContext(), ivSecond, teacherInfo.icon!!
                )
            }
            ivSecond.setOnClickListener {
                if (mBindPhonePopup?.B() == true) return@setOnClickListener
                TeacherInfoActivity.start(
                    requireActivity(), GsonUtils.toJson(teacherInfo)
                )
            }
            tvNickNameSecond.text = teacherInfo.nickName
            if (orderCode == 0) {
                tvEarningRateSecond.text =
                    (if (teacherInfo.pnlRatio >= 0) "+" else "") + MoneyFormatter.formatFourDecimalsTruncated(
                        teacherInfo.pnlRatio * 100
                    ) + "%"
            } else {
                tvEarningRateSecond.text =
                    (if (teacherInfo.pnlRatio >= 0) "+" else "") + MoneyFormatter.formatFourDecimalsTruncated(
                        teacherInfo.pnlRatio * 100
                    ) + "%"
            }
            btnFollowSecond.text =
                getString(if (!teacherInfo.followStatus) R.string.follow1 else R.string.following)
            TextViewUtils.setBackgroundRes(
                btnFollowSecond, if (!teacherInfo.followStatus) R.mipmap.follow_order_btn else 0
            )
            btnFollowSecond.setOnClickListener {
                FollowActivity.start(
                    requireActivity(), GsonUtils.toJson(teacherInfo)
                )
            }
        } else {
            tvNickNameSecond.text = ""
            tvEarningRateSecond.text = ""
            btnFollowSecond.text = ""
            ivSecond.setOnClickListener { }
            btnFollowSecond.setOnClickListener { }
        }
        // Third slot, filled the same way from index 2 when the list has at least three entries.
        if (mTeacherList.size >= 3) {
            val teacherInfo = mTeacherList[2]
            if (teacherInfo.icon != null) {
                ImageViewUtil.loadImage(
                    requireContext(), ivThird, teacherInfo.icon!!
                )
            }
            ivThird.setOnClickListener {
                if (mBindPhonePopup?.B() == true) return@setOnClickListener
                TeacherInfoActivity.start(
                    requireActivity(), GsonUtils.toJson(teacherInfo)
                )
            }
            tvNickNameThird.text = teacherInfo.nickName
            if (orderCode == 0) {
                tvEarningRateThird.text =
                    (if (teacherInfo.pnlRatio >= 0) "+" else "") + MoneyFormatter.formatFourDecimalsTruncated(
                        (teacherInfo.pnlRatio) * 100
                    ) + "%"
            } else {
                tvEarningRateThird.text =
                    (if (teacherInfo.pnlRatio >= 0) "+" else "") + MoneyFormatter.formatFourDecimalsTruncated(
                        (teacherInfo.pnlRatio) * 100
                    ) + "%"
            }
            btnFollowThird.text =
                getString(if (!teacherInfo.followStatus) R.string.follow1 else R.string.following)
            TextViewUtils.setBackgroundRes(
                btnFollowThird, if (!teacherInfo.followStatus) R.mipmap.follow_order_btn else 0
            )
            btnFollowThird.setOnClickListener {
                FollowActivity.start(
                    requireActivity(), GsonUtils.toJson(teacherInfo)
                )
            }
        } else {
            tvNickNameThird.text = ""
            tvEarningRateThird.text = ""
            btnFollowThird.text = ""
            ivThird.setOnClickListener { }
            btnFollowThird.setOnClickListener { }
        }
    }

    /**
     * Reloads everything except the account summary. Callers that also need the summary call
     * requestTeacherInfo right after this.
     */
    private fun refreshData() {
        getAccountId()
        requestMarquee()
        requestTeacherInfoNew()
        sendRiskHttp()
        requestSearchTeacher(curKeyword, mCurTransType, mCurSortType, false)
    }

    /**
     * Sets up the trader list once with its click routing; search responses later swap its data
     * through setNewData.
     */
    private fun initRecyclerView(list: ArrayList<TeacherNew>) {
        mRecyclerView.layoutManager = FixedLinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false)
        mFollowOrderAdapter = FollowOrderAdapter()
        // Child clicks are ignored while mBindPhonePopup?.B() returns true. btnFollow opens
        // FollowActivity, btnShare starts the share card, and ivTeacher opens the trader detail
        // page.
        mFollowOrderAdapter.setOnItemChildClickListener { adapter, view, position ->
            if (mBindPhonePopup?.B() == true) return@setOnItemChildClickListener
            // Casting adapter.data to TeacherNew holds because this adapter only ever receives
            // TeacherNew lists.
            val itemData = adapter.data[position] as TeacherNew
            when (view.id) {
                R.id.btnFollow -> {
                    FollowActivity.start(requireActivity(), GsonUtils.toJson(itemData))
                }
                R.id.btnShare -> {
                    initShareInfo(itemData)
                }
                R.id.ivTeacher -> {
                    TeacherInfoActivity.start(
                        requireActivity(), GsonUtils.toJson(itemData)
                    )
                }
            }
        }
        mFollowOrderAdapter.setOnItemClickListener(object :
            BaseQuickAdapter.OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                if (mBindPhonePopup?.B() == true) return
                val itemData = adapter.data[position] as TeacherNew
                TeacherInfoActivity.start(
                    requireActivity(), GsonUtils.toJson(itemData)
                )
            }

        })
        mRecyclerView?.adapter = mFollowOrderAdapter
        // indexOf returns the first equal element, so entries that compare equal all get the
        // earlier index; for a list of distinct entries, position equals the element's index.
        for (it in list) {
            it.position = list.indexOf(it)
        }
        mFollowOrderAdapter.setNewData(list)
    }

    private fun initShareInfo(itemData: TeacherNew) {
        // Fetches share statistics for the row's teacherId, then builds the card. requireContext()
        // is cast to IView, so the host activity must implement it.
        requestApi.getShareFollow(itemData.teacherId)
            .compose(RxUtils.applySchedulers(requireContext() as IView, true))
            .map(ResponseDataFunction())
            .subscribe(object : ErrorHandleSubscriber<FollowShareVo>(mAppComponent.rxErrorHandler()) {
                override fun onNext(followShareVo: FollowShareVo) {
                    showShareLuckmoneyPop(itemData, followShareVo)
                }

                override fun onError(t: Throwable) {
                    super.onError(t)
                }
            })
    }

    @SuppressLint("CheckResult")
    private fun showShareLuckmoneyPop(
        luckmoney: TeacherNew, followShareVo: FollowShareVo
    ) {
        // The loading indicator stays up until Glide delivers the background bitmap; the popup is
        // built only inside onResourceReady.
        showLoading()
        val mshareQuickPopupBuilder = QuickPopupBuilder.a(this)
            .a(R.layout.pop_shareteacher).a(j().d(Gravity.BOTTOM))
        Glide.with(this)
            .asBitmap()
            .load(followShareVo.bgPic)
            .into(object : SimpleTarget<Bitmap>() {
                @SuppressLint("CheckResult")
                override fun onResourceReady(
                    resource: Bitmap, transition: Transition<in Bitmap>?
                ) {
                    hideLoading()
                    shareQuickPopup = mshareQuickPopupBuilder.c()
                    val drawable: Drawable = BitmapDrawable(resource)

                    // pnlRate and winRate are fractions turned into percentages: 0.256 becomes
                    // 25.6 before formatting, and then "%" is appended.
                    shareQuickPopup?.d()?.findViewById<TextView>(R.id.tvcontens)?.text =
                        StringBuilder().append(
                            MoneyFormatter.formatFourDecimalsTruncated(
                                followShareVo.pnlRate!!
                                    .toDouble() * 100
                            )
                        )
                            .append('%')
                            .toString()
                    // Both the inflated ivhead and the trader's icon are asserted non-null here.
                    ImageViewUtil.loadImage(
                        requireContext(),
                        shareQuickPopup?.d()?.findViewById<ImageView>(R.id.ivhead)!!,
                        luckmoney.icon!!
                    )
                    shareQuickPopup?.d()?.findViewById<TextView>(R.id.winrates)?.text =
                        StringBuilder().append(
                            MoneyFormatter.formatFourDecimalsTruncated(
                                followShareVo.winRate!!
                                    .toDouble() * 100
                            )
                        )
                            .append("%")
                            .toString()
                    // Trade count and follower count are shown exactly as the server sent them.
                    shareQuickPopup?.d()
                        ?.findViewById<TextView>(R.id.tvtimes)?.text = followShareVo.tradeCount
                    shareQuickPopup?.d()
                        ?.findViewById<TextView>(R.id.followmans)?.text = followShareVo.followCount
                    shareQuickPopup?.d()?.findViewById<TextView>(R.id.tvTeacherName)?.text =
                        getString(R.string.siamteacher, luckmoney.nickName)
                    val rlImage: RelativeLayout? = shareQuickPopup?.d()?.findViewById(R.id.rlRootView)
                    // The downloaded bitmap becomes the card background, so the saved image
                    // includes it.
                    rlImage?.background = drawable
                    val ivQrcode = shareQuickPopup?.d()?.findViewById<ImageView>(R.id.ivQrcode)
                    if (followShareVo.link != null) {
                        // Encodes followShareVo.link as a QR code 600 dp wide converted to pixels.
                        // With a null link, ivQrcode keeps its inflated image.
                        val bitmap = QrCodeUtils.createQrCode(
                            followShareVo.link, ConvertUtils.dp2px(600F)
                        )
                        ivQrcode?.setImageBitmap(bitmap)
                    }
                    val svaenew: TextView? = shareQuickPopup?.d()?.findViewById(R.id.svaenew)
                    // Requests storage permission, draws rlRootView with its background and QR
                    // into a bitmap, saves it to the gallery, calls b() on the popup and shows a
                    // toast. A denial shows the failure toast, and a never-ask-again denial does
                    // nothing.
                    svaenew?.clicks()?.subscribe {
                        PermissionUtil.externalStorage(object : PermissionUtil.RequestPermission {
                            override fun onRequestPermissionSuccess() { //拿到权限啦

                                    val lBitmap = ImageViewUtil.createBitmapFromView(rlImage!!)
                                    GalleryUtils.saveToGallery(requireContext(), lBitmap!!)
                                    shareQuickPopup?.b()
                                    ToastUtils.showShort(getString(R.string.saved_grallery))


                            }

                            override fun onRequestPermissionFailure(permissions: List<String>?) {
                                ToastUtils.showShort(getString(R.string.saved_gallery_fail))
                            }

                            override fun onRequestPermissionFailureWithAskNeverAgain(permissions: List<String>?) {

                            }
                        },
                            RxPermissions(requireActivity()),
                            ArmsUtils.obtainAppComponentFromContext(requireContext()).rxErrorHandler()
                        )

                    }
                    // The close icon only calls b() on the current shareQuickPopup.
                    val ivclose: ImageView? = shareQuickPopup?.d()?.findViewById(R.id.ivclose)
                    ivclose?.clicks()?.subscribe {
                        shareQuickPopup?.b()
                    }
                }
            })
    }


    /**
     * Replaced on every initUserOrderRecyclerView call; initManageRecyclerView can attach a
     * different adapter while this reference stays set.
     */
    private var mUserFollowOrderAdapter: UserFollowOrderAdapter? = null
    /**
     * Builds a new positions adapter over mUserOrderList and attaches it. Record responses that
     * are not load-more call this again, which also drops any earlier load-more listener.
     */
    private fun initUserOrderRecyclerView(isFirst: Boolean) {
        userRecyclerView.layoutManager = FixedLinearLayoutManager(
            requireContext(), RecyclerView.VERTICAL, false
        )
        mUserFollowOrderAdapter = UserFollowOrderAdapter()
        mUserFollowOrderAdapter?.setOnItemChildClickListener { adapter, view, position ->
            val itemData = adapter.data[position] as PositionDetailRespVO
            // Remembered so webSocketStorage can refresh the price shown on this row's share card.
            curStorageSelectedPosition=position
            when (view.id) {
                // On the current-position sub-tab, the coin list is also fetched so requestAllCoin
                // can write the live price into the share card. The invite request that builds the
                // card runs independently of it.
                R.id.ivShare -> {
                    if (checkedPosition == 0) {
                        requestAllCoin(itemData.contractName!!)
                    }
                    requestInventInfo(itemData)
                }

                // Copies the order number and confirms with a toast.
                R.id.rlOrderId1 -> {
                    ClipboardUtils.copy(itemData.orderNo)
                    ToastUtils.showShort(getString(R.string.copy_success))
                }

                // Both the text button and the row area open the same close-position confirmation.
                R.id.tvUnwind, R.id.llClosePosition -> {
                    showUnwindPopup(itemData)
                }
            }
        }
        userRecyclerView?.adapter = mUserFollowOrderAdapter
        mUserFollowOrderAdapter?.setEmptyView(getEmptyView())
        mUserFollowOrderAdapter?.setNewData(mUserOrderList)
    }

    @SuppressLint("CheckResult")
    private fun showUnwindPopup(userOrder: PositionDetailRespVO) {
        // On confirmation the close request is sent, then b() is called; cancel only calls b().
        val quickPopup = QuickPopupBuilder.a(requireContext())
            .a(R.layout.popup_follow_unwind_new)
            .a(j().d(Gravity.CENTER)).c()
        quickPopup.d().findViewById<TextView>(R.id.tvSure).clicks().subscribe {
            requestUnwindOrder(userOrder)
            quickPopup.b()
        }
        quickPopup.d().findViewById<TextView>(R.id.tvCancel).clicks()
            .subscribe { quickPopup.b() }
    }


    /**
     * Inflates a new view on each call. An adapter attaches its empty view to its own layout, and
     * an Android View can have only one parent.
     */
    private fun getEmptyView(): View {
        val notDataView: View = View.inflate(context, R.layout.emptyview_black3, null)
        notDataView.tv_empty_tips.text = getString(R.string.no_record)
        return notDataView
    }

    @SuppressLint("CheckResult")
    private fun showBindPhonePopup() {
        // After the first build, later calls only call L() when B() returns false, so the
        // listeners below are attached only once.
        if (mBindPhonePopup != null) {
            if (!mBindPhonePopup?.B()!!) {
                mBindPhonePopup?.L()
            }
            return
        }
        mBindPhonePopup = BindPhonePopup(requireContext())
        val rl_noenglish: RelativeLayout? = mBindPhonePopup?.d()?.findViewById(R.id.rl_noenglish)
        val tvEnglish: TextView? = mBindPhonePopup?.d()?.findViewById(R.id.rl_english)
        val serviceStr = "Documentary Service Agreement"
        val policyStr = "Contract Service Agreement"
        // indexOf finds each English agreement title inside rl_english's text, and each span
        // covers exactly that title. For example, a title found at index 40 spans 40 until 69,
        // since "Documentary Service Agreement" has 29 characters.
        val indexService = tvEnglish?.text.toString().indexOf(serviceStr)
        val indexPolicy = tvEnglish?.text.toString().indexOf(policyStr)
        val msp = SpannableString(tvEnglish?.text.toString())
        // Opens the first agreement page in H5Act with its title bar hidden.
        msp.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                val context = requireContext()
                context.startActivity(Intent(context, H5Act::class.java).apply {
                    with(H5Act.IntentOptions) {
                        url = "https://support.example/hc/zh-tw/articles/900004683423"
                        showTitle = false
                    }
                })
            }

            // Only the colour is set and super is not called, so the default link underline is not
            // applied.
            override fun updateDrawState(ds: TextPaint) {
                ds.color = resources.getColor(R.color.themeColor)
            }
        }, indexService, indexService + serviceStr.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        // Opens the second agreement page in H5Act, also without a title bar.
        msp.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                val context = requireContext()
                context.startActivity(Intent(context, H5Act::class.java).apply {
                    with(H5Act.IntentOptions) {
                        url = "https://support.example/hc/zh-tw/articles/900003773206"
                        showTitle = false
                    }
                })
            }

            override fun updateDrawState(ds: TextPaint) {
                ds.color = resources.getColor(R.color.themeColor)
            }
        }, indexPolicy, indexPolicy + policyStr.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        tvEnglish?.text = msp
        // LinkMovementMethod is what routes taps on the TextView to the ClickableSpans.
        tvEnglish?.movementMethod = LinkMovementMethod.getInstance()
        val languagesString = mBindPhonePopup?.d()?.findViewById<TextView>(R.id.tv_grant)?.text
        // The language is read from the tv_grant label: the text "Authorization" shows the English
        // layout with clickable titles; anything else shows rl_noenglish.
        if (languagesString.toString() == "Authorization") {
            mBindPhonePopup?.d()?.findViewById<RelativeLayout>(R.id.rl_noenglish)?.visibility =
                View.GONE
            mBindPhonePopup?.d()?.findViewById<TextView>(R.id.rl_english)?.visibility =
                View.VISIBLE
        } else {
            mBindPhonePopup?.d()?.findViewById<RelativeLayout>(R.id.rl_noenglish)?.visibility =
                View.VISIBLE
            mBindPhonePopup?.d()?.findViewById<TextView>(R.id.rl_english)?.visibility = View.GONE
        }
        mBindPhonePopup?.d()?.findViewById<TextView>(R.id.tvSure)?.let {
            // throttleFirst lets one tap through and ignores further taps for 500 ms. For example,
            // taps at 0, 300 and 600 ms send requests at 0 and 600 ms.
            it.clicks().throttleFirst(500, TimeUnit.MILLISECONDS)
                .subscribe(object : Consumer<Unit> {
                    override fun accept(it: Unit) {
                        // Creates the follow account. On success the returned message is toasted,
                        // "open_follow" becomes true, the popup is hidden, and the lists and
                        // account summary reload.
                        requestApi.createFollowAccount(BaseSymbolVO(""))
                            .compose(RxUtils.applySchedulers(requireActivity() as IView, true))
                            .map(EmptyDataMessageFunction())
                            .subscribe(object :
                                ErrorHandleSubscriber<String>(mAppComponent.rxErrorHandler()) {
                                override fun onNext(t: String) {
                                    ToastUtils.showShort(t)
                                    SPUtils.getInstance()
                                        .put("open_follow", true)
                                    hideBindPhonePopup()
                                    refreshData()
                                    requestTeacherInfo()
                                }

                                override fun onError(t: Throwable) {
                                    super.onError(t)
                                }
                            })
                    }
                })
        }
        mBindPhonePopup?.d()?.findViewById<TextView>(R.id.btnCancel)?.let {
            // Cancel asks MainActivity to select another tab; the popup itself is left as it is.
            it.clicks().subscribe { mMainActivity?.selectTab() }
        }
        // follow_url and followserver_url open the same two agreement pages as the English spans.
        mBindPhonePopup?.d()?.findViewById<TextView>(R.id.follow_url)?.let {
            it.clicks().subscribe {
                val context = requireContext()
                context.startActivity(Intent(context, H5Act::class.java).apply {
                    with(H5Act.IntentOptions) {
                        url = "https://support.example/hc/zh-tw/articles/900004683423"
                        showTitle = false
                    }
                })
            }
        }

        mBindPhonePopup?.d()?.findViewById<TextView>(R.id.followserver_url)?.let {
            it.clicks().subscribe {
                val context = requireContext()
                context.startActivity(Intent(context, H5Act::class.java).apply {
                    with(H5Act.IntentOptions) {
                        url = "https://support.example/hc/zh-tw/articles/900003773206"
                        showTitle = false
                    }
                })
            }
        }
        mBindPhonePopup?.n(false)
        mBindPhonePopup?.j(false)
        mBindPhonePopup?.o(true)
        mBindPhonePopup?.n(false)
        mBindPhonePopup?.o(Gravity.CENTER)
        mBindPhonePopup?.L()
    }

    override fun setData(data: Any?) {

    }

    /**
     * Calls b() only when the popup exists and B() returns true. Any exception is swallowed, so a
     * call during teardown leaves the state unchanged.
     */
    private fun hideBindPhonePopup() {
        try {
            if (mBindPhonePopup != null && mBindPhonePopup!!.B()) {
                mBindPhonePopup?.b()
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Public refresh entry: reloads the lists and the account summary only while a user is signed
     * in.
     */
    fun onServiceLineRefresh() {
        if (UserManager.instance.isLogin()) {
            refreshData()
            requestTeacherInfo()
        }
    }

    /**
     * Rebuilds both marquees from notices. A one-item placeholder list is fed first, then views
     * are removed, animations cleared and flipping stopped, before the new lines are added.
     */
    private fun initMarqueeView(notices: ArrayList<FollowNoticesNew>) {
        val list1 = ArrayList<String>()
        list1.add("")
        marqueeView.startWithList(list1)
        marqueeView.removeAllViews()
        marqueeView.clearAnimation()
        marqueeView.stopFlipping()
        marqueeView1.startWithList(list1)
        marqueeView1.removeAllViews()
        marqueeView1.clearAnimation()
        marqueeView1.stopFlipping()
        marqueeMessages.clear()
        for (note in notices) {
            if (UserSharedPreferences.instance.isNightVersion()) {
                // When the message contains "%", the last pnlStr.length + 1 characters are
                // coloured. For example, a 30-character message with pnlStr "12.5" colours
                // characters 25 to 30, covering "12.5%".
                if (note.message.contains("%")) {
                    marqueeMessages.add(TextViewUtils.changeTextColor(
                        requireContext(),
                        note.message,
                        R.color.rise,
                        note.message.length - note.pnlStr.length - 1,
                        note.message.length
                    )!!)
                } else {
                    // Otherwise the coloured range is pnlStr.length characters ending four before
                    // the end. For example, a 30-character message with pnlStr "100" colours
                    // characters 23 to 26.
                    val msg = TextViewUtils.changeTextColor(
                        requireContext(),
                        note.message,
                        R.color.rise,
                        note.message.length - note.pnlStr.length - 4,
                        note.message.length - 4
                    )
                    marqueeMessages.add(msg!!)
                }
            } else {
                if (note.message.contains("%")) {
                    marqueeMessages.add(TextViewUtils.changeTextColor(
                        requireContext(),
                        note.message,
                        R.color.rise,
                        note.message.length - note.pnlStr.length - 1,
                        note.message.length
                    )!!)
                } else {
                    val msg1 = TextViewUtils.changeTextColor(
                        requireContext(),
                        note.message,
                        R.color.rise,
                        note.message.length - note.pnlStr.length - 4,
                        note.message.length - 4
                    )
                    marqueeMessages.add(msg1!!)
                }
            }
        }
        // Both marquees receive the same lines; only the one that matches the theme is visible.
        marqueeView.startFlipping()
        marqueeView.startWithList(marqueeMessages)
        marqueeView1.startFlipping()
        marqueeView1.startWithList(marqueeMessages)
    }

    @Subscriber
    private fun isNightVersion(isNight: IsNightVersion) {
        tvTotalEarning.performClick()
        if (UserSharedPreferences.instance.isNightVersion()) {
            marqueeView.visibility = View.GONE
            marqueeView1.visibility = View.VISIBLE
        } else {
            marqueeView.visibility = View.VISIBLE
            marqueeView1.visibility = View.GONE
        }
        if (mnotices.isNotEmpty()) {
            marqueeView.removeAllViews()
            marqueeView1.removeAllViews()
            marqueeMessages.clear()
            for (note in mnotices) {
                // In night mode the whole line uses R.color.white. In day mode only the profit
                // figure uses R.color.rise, with the same ranges as initMarqueeView.
                if (UserSharedPreferences.instance.isNightVersion()) {

                    marqueeMessages.add(TextViewUtils.changeTextColor(
                        requireContext(),
                        note.message,
                        R.color.white,
                        0,
                        note.message.length
                    )!!)
                } else {


                    if (note.message.contains("%")) {
                        marqueeMessages.add(TextViewUtils.changeTextColor(
                            requireContext(),
                            note.message,
                            R.color.rise,
                            note.message.length - note.pnlStr.length - 1,
                            note.message.length
                        )!!)

                    } else {
                        val msg = TextViewUtils.changeTextColor(
                            requireContext(),
                            note.message,
                            R.color.rise,
                            note.message.length - note.pnlStr.length - 4,
                            note.message.length - 4
                        )
                        marqueeMessages.add(msg!!)
                    }
                }
            }
            marqueeView.startFlipping()
            marqueeView.startWithList(marqueeMessages)
            marqueeView1.startFlipping()
            marqueeView1.startWithList(marqueeMessages)
        }
    }

    /**
     * Loads every trader without search filters, replaces mTeacherList and, unlike
     * requestSearchTeacher, refreshes the three ranking slots.
     */
    private fun requestTeacherData(orderCode: Int, isShowLoading: Boolean) {
        getAccountId()
        requestApi.getAllTeachers()
            .compose(RxUtils.applySchedulers(this, isShowLoading))
            .map(ResponseDataFunction())
            .subscribe(object : ErrorHandleSubscriber<ArrayList<TeacherNew>>(mAppComponent.rxErrorHandler()) {
                override fun onNext(t: ArrayList<TeacherNew>) {
                    dismissRefreshLayout()
                    mTeacherList = t
                    t.forEach {
                        it.position = mTeacherList.indexOf(it)
                    }
                    updateRankInfo(orderCode)
                    mFollowOrderAdapter.setEmptyView(getEmptyView())
                    mFollowOrderAdapter.setNewData(t)
                }

                override fun onError(t: Throwable) {
                    super.onError(t)
                    dismissRefreshLayout()
                }
            })
    }

    /**
     * Asks for page "1" with up to 500 rows, using the keyword, the sort-column argument and the
     * field mCurSortType as direction. The result replaces mTeacherList and the adapter data, and
     * either outcome ends a pending pull-to-refresh.
     */
    private fun requestSearchTeacher(
        mCurKeyword: String, mCurTransType: String, sortType: String, isShowLoading: Boolean
    ) {
        getAccountId()
        TeacherSearchNew(
            null,
            mCurKeyword,
            mCurTransType,
            mCurSortType,
            1,
            500
        )
        requestApi.searchTeachers(
            SeachTeacherVo(
                mCurKeyword, mCurTransType, mCurSortType, "1", "500"
            )
        )
            .compose(RxUtils.applySchedulers(this, isShowLoading))
            .map(ResponseDataFunction())
            .subscribe(object : ErrorHandleSubscriber<ArrayList<TeacherNew>>(mAppComponent.rxErrorHandler()) {
                override fun onNext(t: ArrayList<TeacherNew>) {
                    dismissRefreshLayout()
                    mTeacherList = t
                    mFollowOrderAdapter.setEmptyView(getEmptyView())
                    // Positions are assigned after mTeacherList already points at t, so indexOf
                    // searches the new list.
                    t.forEach {
                        it.position = mTeacherList.indexOf(it)
                    }
                    mFollowOrderAdapter.setNewData(t)
                }

                override fun onError(t: Throwable) {
                    super.onError(t)
                    dismissRefreshLayout()
                }
            })
    }

    /**
     * Loads one page of positions, using checkedPosition as the list type. Calls that are not
     * load-more reset the page counter and rebuild the adapter. On the record sub-tab, the
     * load-more listener then asks for the following pages.
     */
    private fun requestFollowRecordData(pageIndex: Int, isShowLoading: Boolean, isLoadmore: Boolean) {
        requestApi.queryPositionDetailList(
            pageIndex.toString(), curUserOrderPageSize.toString(), checkedPosition.toString(), "USDT"
        )
            .compose(RxUtils.applySchedulers(this, isShowLoading))
            .map(ResponseDataFunction())
            .subscribe(object : ErrorHandleSubscriber<ArrayList<PositionDetailRespVO>>(mAppComponent.rxErrorHandler()) {
                override fun onNext(t: ArrayList<PositionDetailRespVO>) {
                    if (!isLoadmore) {
                        curUserOrderPageIndex = pageIndex
                        initUserOrderRecyclerView(false)
                    }
                    dismissRefreshLayout()
                    // A response that arrives after the user moved to the follow manager is
                    // dropped here.
                    if (checkedPosition == -1) {
                        return
                    } else if (checkedPosition == 1) {
                        // Registered again on every record response. A load-more trigger after the
                        // user has left the record sub-tab only ends and disables load-more.
                        mUserFollowOrderAdapter?.setEnableLoadMore(true)
                        mUserFollowOrderAdapter?.setOnLoadMoreListener({
                            if (checkedPosition == 1) {
                                curUserOrderPageIndex += 1
                                requestFollowRecordData(curUserOrderPageIndex, false, true)
                            } else {
                                mUserFollowOrderAdapter?.loadMoreEnd()
                                mUserFollowOrderAdapter?.setEnableLoadMore(false)
                            }
                        }, userRecyclerView)
                    } else {
                        mUserFollowOrderAdapter?.loadMoreEnd()
                        mUserFollowOrderAdapter?.setEnableLoadMore(false)
                        mUserFollowOrderAdapter?.disableLoadMoreIfNotFullPage(userRecyclerView)
                    }

                    // Example: page 1 of records replaces the list and enables load-more.
                    // Scrolling sets the page to 2 and requests it as load-more, which lands here
                    // and appends up to 20 rows; an empty page ends load-more.
                    if (curUserOrderPageIndex > 1 && checkedPosition == 1) {
                        // 上拉加载跟单记录列表
                        mUserFollowOrderAdapter?.setEnableLoadMore(true)
                        if (t.isEmpty()) {
                            mUserFollowOrderAdapter?.loadMoreEnd()
                        } else {
                            mUserOrderList.addAll(t)
                            mUserFollowOrderAdapter?.notifyDataSetChanged()
                            mUserFollowOrderAdapter?.disableLoadMoreIfNotFullPage(userRecyclerView)
                        }
                    } else {
                        // Current positions come as a single page: page 1 replaces the list and
                        // load-more is switched off.
                        if (checkedPosition == 0) {
                            if (pageIndex == 1) {
                                mUserOrderList = t
                                mUserFollowOrderAdapter?.setNewData(mUserOrderList)
                            }
                            mUserFollowOrderAdapter?.setEnableLoadMore(false)
                            mUserFollowOrderAdapter?.disableLoadMoreIfNotFullPage(userRecyclerView)
                            mUserFollowOrderAdapter?.loadMoreEnd()
                        } else {
                            // First page of records: it replaces the list, and load-more stays on
                            // unless the page does not fill the screen.
                            mUserOrderList = t
                            mUserFollowOrderAdapter?.setEnableLoadMore(true)
                            mUserFollowOrderAdapter?.setNewData(mUserOrderList)
                            mUserFollowOrderAdapter?.disableLoadMoreIfNotFullPage(userRecyclerView)
                        }
                    }
                }

                override fun onError(t: Throwable) {
                    super.onError(t)
                    dismissRefreshLayout()
                }
            })
    }

    /**
     * Loads up to 500 followed traders from page "1" and shows them in a new FollowRecordAdapter.
     */
    private fun requestFollowManageData(isShowLoading: Boolean) {
        FollowRecordDtoNew(1, 500)
        requestApi.queryContractCurrentFollows("1", "500")
            .compose(RxUtils.applySchedulers(this, isShowLoading))
            .map(ResponseDataFunction())
            .subscribe(object : ErrorHandleSubscriber<ArrayList<FollowRecordNew>>(mAppComponent.rxErrorHandler()) {
                override fun onNext(t: ArrayList<FollowRecordNew>) {
                    initManageRecyclerView(t)
                    dismissRefreshLayout()
                }

                override fun onError(t: Throwable) {
                    super.onError(t)
                    dismissRefreshLayout()
                }
            })
    }

    /**
     * Ends the pull-to-refresh animation only if one is running, so responses that did not come
     * from a refresh leave it alone.
     */
    private fun dismissRefreshLayout() {
        if (refreshLayout.isRefreshing) {
            refreshLayout.finishRefresh()
        }
    }

    /**
     * Replaces the adapter of userRecyclerView. mUserFollowOrderAdapter keeps its reference but is
     * detached until initUserOrderRecyclerView runs again.
     */
    private fun initManageRecyclerView(list: ArrayList<FollowRecordNew>) {
        userRecyclerView.layoutManager = FixedLinearLayoutManager(
            context, RecyclerView.VERTICAL, false
        )
        val mFollowerManageAdapter = FollowRecordAdapter()
        mFollowerManageAdapter.setOnItemChildClickListener { adapter, view, position ->
            val itemData = adapter.data[position] as FollowRecordNew
            when (view.id) {
                R.id.btnFollow -> {
                    // Builds a TeacherNew from the record's icon, nickName, pnl, resume and
                    // teacherId, with true and zeros for the remaining fields, so FollowActivity
                    // can be opened from a followed-trader row.
                    val teacherInfo = TeacherNew(
                        0,
                        true,
                        itemData.icon.toString(),
                        0.0,
                        itemData.nickName.toString(),
                        0.0,
                        itemData.pnl,
                        itemData.resume.toString(),
                        itemData.teacherId.toString(),
                        0,
                        0,
                        0.0,
                        0
                    )
                    FollowActivity.start(
                        requireActivity(), GsonUtils.toJson(teacherInfo)
                    )
                }
            }
        }
        mFollowerManageAdapter.setOnItemClickListener(object:BaseQuickAdapter.OnItemClickListener{
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                val itemData = adapter.data[position] as FollowRecordNew
                // The same conversion, but opening the trader detail page when the row itself is
                // tapped.
                val teacherInfo = TeacherNew(
                    0,
                    true,
                    itemData.icon.toString(),
                    0.0,
                    itemData.nickName.toString(),
                    0.0,
                    itemData.pnl,
                    itemData.resume.toString(),
                    itemData.teacherId.toString(),
                    0,
                    0,
                    0.0,
                    0
                )
                TeacherInfoActivity.start(
                    requireActivity(), GsonUtils.toJson(teacherInfo)
                )
            }

        })
        userRecyclerView?.adapter = mFollowerManageAdapter
        mFollowerManageAdapter.setEmptyView(getEmptyView())
        mFollowerManageAdapter.setNewData(list)
    }

    private fun requestUnwindOrder(userOrder: PositionDetailRespVO) {
        // Closes the position by its order number, with an empty first field in UnwindVo. It then
        // reloads page 1 of the current sub-tab without a loading indicator.
        requestApiContract.unwindFixedPosition(UnwindVo("", userOrder.orderNo.toString()))
            .compose(RxUtils.applySchedulers(this, true))
            .map(ResponseDataFunction())
            .subscribe(object : ErrorHandleSubscriber<FixUnwindRes>(mAppComponent.rxErrorHandler()) {
                override fun onNext(emptyData: FixUnwindRes) {
                    showMessage(getString(R.string.unwind_suc))
                    requestFollowRecordData(1, false, false)
                }

                override fun onError(t: Throwable) {
                    super.onError(t)

                }
            })
    }

    override fun useEventBus() = true

    @Subscriber
    private fun loginSuccess(userInfo: UserInfo) {
        refreshData()
        requestTeacherInfo()
        tvTotalEarning.performClick()
    }

    @Subscriber
    private fun showGifPop(gifPop: ShowGifPop) {
        showGuideViewPop()
    }

    @Subscriber
    private fun followSuccess(followSuccess: FollowSuccess) {
        refreshData()
        requestTeacherInfo()
        if (mUserSelectedType == 1) {
            requestFollowManageData(false)
        }
    }

    @Subscriber
    private fun bindPhoneSuccess(bindPhoneSuccess: BindPhoneSuccess) {
        refreshData()
        requestTeacherInfo()
    }

    /**
     * Returns without a request unless "open_follow" is true. The principal is formatted with the
     * "usdtprecise" preference (default 6 decimals), and pnl values of zero or more use
     * R.color.rise, below zero R.color.fall.
     */
    private fun requestTeacherInfo() {
        if (!SPUtils.getInstance().getBoolean("open_follow")) return
        requestApi.getMyContractAccount()
            .compose(RxUtils.applySchedulers(this, false))
            .map(ResponseDataFunction())
            .subscribe(object :
                ErrorHandleSubscriber<MyContractAccountRespVO>(mAppComponent.rxErrorHandler()) {
                override fun onNext(t1: MyContractAccountRespVO) {
                    tvAccMoney.text = MoneyFormatter.formatWithPrecision(
                        t1.principal, SharedPrefUtils.getInt(
                            mContext, "usdtprecise", 6
                        )
                    )
                    TextViewUtils.setPnlText(
                        requireContext(), tvTotalFollowEarning, t1.pnl
                    )
                    if (t1.pnl >= 0) {
                        tvTotalFollowEarning.setTextColor(resources.getColor(R.color.rise))
                    } else {
                        tvTotalFollowEarning.setTextColor(resources.getColor(R.color.fall))
                    }
                }
            })
    }

    @Subscriber
    private fun webSocketStorage(socketUserStorage: SocketUserStorage?) {
        if (socketUserStorage != null && (socketUserStorage.ticker != null || socketUserStorage.data != null)) {
            Observable.empty<Any>().throttleFirst(500, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread()).doOnComplete {
                    if (isDestroyView) return@doOnComplete
                    // Only pushes whose channel contains "cfd_fixed_position" are handled.
                    if (!socketUserStorage.channel.contains("cfd_fixed_position")) return@doOnComplete
                    // Applies only in mode 2 on the current-position sub-tab; records and the
                    // follow manager ignore pushes.
                    if (mSelectedType == 2 && mUserSelectedType != 1 && checkedPosition != 1) {
                        // data is used when present, otherwise ticker, and the chosen list is
                        // treated as the complete set of open positions.
                        val userStorageList = if (socketUserStorage.data != null) {
                            socketUserStorage.data
                        } else {
                            socketUserStorage.ticker
                        }
                        mUserOrderList.clear()
                        for (userStorage in userStorageList) {
                            // pnlRate is profit over deposit when the deposit is above 0. For
                            // example, profitAndLoss "5" and depositAmount "50" give 0.1;
                            // otherwise it stays 0.0.
                            var pnlRate = 0.0
                            if (userStorage.profitAndLoss != null && userStorage.depositAmount != null) {
                                if (userStorage.depositAmount!!.toDouble() > 0) pnlRate =
                                    userStorage.profitAndLoss!!.toDouble() / userStorage.depositAmount!!.toDouble()
                            }
                            // depositAmount and profitAndLoss fall back to 0.0 when an entry
                            // is missing either one, matching the pnlRate guard above.
                            mUserOrderList.add(
                                PositionDetailRespVO(
                                    userStorage.cfdCurrency,
                                    userStorage.amount,
                                    userStorage.depositAmount?.toDouble() ?: 0.0,
                                    0.0,
                                    userStorage.positionPrice?.toDouble(),
                                    "",
                                    userStorage.profitAndLoss?.toDouble() ?: 0.0,
                                    pnlRate,
                                    if (userStorage.cfdApplyType == "RISE") 1 else 0,
                                    userStorage.leveraged,
                                    userStorage.createTime,
                                    userStorage.fee.toString(),
                                    userStorage.interest.toString(),
                                    "",
                                    userStorage.orderNo.toString(),
                                    0,
                                    userStorage.orderNo,
                                    0.0,
                                    "",
                                    "0.0",
                                    userStorage.teacherName,
                                    userStorage.currentPrice.toString(),
                                    userStorage.prePrice,
                                    mriskForCalculator?.cfdWarnRisk
                                )
                            )
                        }
                        // Pushes fill one complete list, so load-more is ended and disabled around
                        // setNewData.
                        mUserFollowOrderAdapter?.disableLoadMoreIfNotFullPage(userRecyclerView)
                        mUserFollowOrderAdapter?.loadMoreComplete()
                        mUserFollowOrderAdapter?.loadMoreEnd()
                        mUserFollowOrderAdapter?.setEnableLoadMore(false)
                        mUserFollowOrderAdapter?.setNewData(mUserOrderList)
                        mUserFollowOrderAdapter?.loadMoreEnd()
                        mUserFollowOrderAdapter?.setEnableLoadMore(false)
                        // While the share card's B() returns true and the positions tab is active,
                        // its tvClosePrice follows the selected row's closePriceStr, formatted by
                        // that row's contractName.
                        if (shareQuickPopup != null) {
                            if (shareQuickPopup?.B()!! && mSelectedType == 2 && mUserSelectedType == TAB_DEFAULT && checkedPosition == TAB_CUR_STORAGE) {
                                val tvClosePrice =
                                    shareQuickPopup?.d()?.findViewById<TextView>(R.id.tvClosePrice)
                                if (mUserOrderList.size > curStorageSelectedPosition && mUserOrderList[curStorageSelectedPosition].closePriceStr?.isEmpty() == false) {
                                    if (tvClosePrice != null) {
                                        tvClosePrice.text = MoneyFormatter.formatPriceByCoin(
                                            mUserOrderList[curStorageSelectedPosition].closePriceStr?.toDouble(),
                                            mUserOrderList[curStorageSelectedPosition].contractName!!
                                        )
                                    }
                                }
                            }
                        }
                        mUserFollowOrderAdapter?.notifyDataSetChanged()
                    }
                }.subscribe()
        }
    }

    /**
     * Fetches the user's invite link with an empty CheckAccountVo, then builds the position share
     * card with it.
     */
    private fun requestInventInfo(itemBean: PositionDetailRespVO) {
        mMineApi.getInviteInfo(CheckAccountVo("", "", ""))
            .compose(RxUtils.applySchedulers(this, true))
            .map(ResponseDataFunction())
            .subscribe(object : ErrorHandleSubscriber<InventInfonew>(mAppComponent.rxErrorHandler()) {
                override fun onNext(inventInfo: InventInfonew) {
                    showShareOrderPopup(itemBean, inventInfo.inviteLink)
                }
            })
    }

    @SuppressLint("CheckResult")
    private fun showShareOrderPopup(itemBean: PositionDetailRespVO, inviteLink: String?) {
        // No card is built while the follow-manager sub-tab is selected.
        if (checkedPosition == -1) {
            return
        }
        val shareQuickPopupBuilder = QuickPopupBuilder.a(requireContext())
            .a(R.layout.popup_share_order_follow)
            .a(j().d(17))
        // Positions with pnl of zero or below use the second set of posters; positive pnl uses the
        // first set.
        val mPosterListBitmap = if (itemBean.pnl <= 0) mLossPosterListBitmap else mProfitPosterListBitmap
        val mPosterListUrl = if (itemBean.pnl <= 0) mLossPosterListUrl else mProfitPosterListUrl
        val posterBean = if (itemBean.pnl <= 0) mPosterBeansLoss else mPosterBeans
        // Without any poster URL or poster entry, only the loading indicator is hidden and no card
        // appears.
        if (mPosterListUrl.size > 0 && posterBean.size > 0) {
            // The background is a random URL from the chosen set, loaded as a bitmap before the
            // popup is built.
            Glide.with(this).asBitmap()
                .load(mPosterListUrl[(0 until mPosterListUrl.size).random()])
                .into(object : SimpleTarget<Bitmap>() {
                    override fun onLoadFailed(errorDrawable: Drawable?) {
                        super.onLoadFailed(errorDrawable)
                        hideLoading()
                    }

                    @SuppressLint("CheckResult")
                    override fun onResourceReady(
                        resource: Bitmap, transition: Transition<in Bitmap>?
                    ) {
                        hideLoading()
                        val drawable: Drawable = BitmapDrawable(resource)
                        shareQuickPopup = shareQuickPopupBuilder.c()
                        val rlImage: RelativeLayout? =
                            shareQuickPopup?.d()?.findViewById(R.id.rlImage)
                        val rlRootView: RelativeLayout? =
                            shareQuickPopup?.d()?.findViewById(R.id.rlRootView)
                        shareQuickPopup?.d()?.findViewById<ImageView>(R.id.ivShare)
                        shareQuickPopup?.d()?.findViewById<TextView>(R.id.tvDesc)
                        val tvBuyType: TextView? =
                            shareQuickPopup?.d()?.findViewById(R.id.tvBuyType)
                        val tvEarning: TextView? =
                            shareQuickPopup?.d()?.findViewById(R.id.tvEarning)
                        val tvBuyCoin: TextView? =
                            shareQuickPopup?.d()?.findViewById(R.id.tvBuyCoin)
                        val tvOpenPrice: TextView? =
                            shareQuickPopup?.d()?.findViewById(R.id.tvOpenPrice)
                        val ivDownloadRr: ImageView? =
                            shareQuickPopup?.d()?.findViewById(R.id.ivDownloadRr)
                        val tvTeacherName: TextView? =
                            shareQuickPopup?.d()?.findViewById(R.id.tvTeacherName)
                        val tvshareguidetip: TextView? =
                            shareQuickPopup?.d()?.findViewById(R.id.tvshareguidetip)
                        FontUtils.setFont(
                            tvEarning, requireActivity()
                        )
                        val userInfo = UserManager.instance.getUserInfo()
                        // Users whose isTeacher() is true see their own nickname; everyone else
                        // sees the position's teacherName.
                        if (userInfo?.isTeacher()!!) {
                            tvTeacherName?.text = userInfo?.nickName
                        } else {
                            tvTeacherName?.text = itemBean.teacherName
                        }

                        // The invite link becomes a QR code 50 dp wide in pixels; a null link
                        // leaves ivDownloadRr as inflated.
                        if (inviteLink != null) {
                            val bitmap = QrCodeUtils.createQrCode(
                                inviteLink, ConvertUtils.dp2px(50F)
                            )
                            ivDownloadRr?.setImageBitmap(bitmap)
                        }
                        val tvClosePrice: TextView? =
                            shareQuickPopup?.d()?.findViewById(R.id.tvClosePrice)
                        val tvClose: TextView? = shareQuickPopup?.d()?.findViewById(R.id.tvClose)

                        // positionType 1 is shown as a rise with the rise colour and arrow; any
                        // other value as a fall.
                        tvBuyType?.text =
                            if (itemBean.positionType == 1) getString(R.string.open_rise) else getString(
                                R.string.open_fall
                            )
                        if (itemBean.positionType == 1) {
                            tvBuyType?.setTextColor(
                                ContextCompat.getColor(
                                    requireContext(), R.color.rise
                                )
                            )
                            TextViewUtils.setDrawableIcon(
                                tvBuyType!!, R.mipmap.icon_rise_arrow
                            )
                        } else {
                            tvBuyType?.setTextColor(
                                ContextCompat.getColor(
                                    requireContext(), R.color.fall
                                )
                            )
                            TextViewUtils.setDrawableIcon(
                                tvBuyType!!, R.mipmap.icon_loss_arrow
                            )
                        }
                        rlImage?.background = drawable
                        // The remark is picked with a second random index, so it can belong to a
                        // different poster than the background.
                        tvshareguidetip?.text =
                            posterBean[(0 until mPosterListUrl.size).random()].posterRemark

                        // For current positions the rate is 100 × pnl / margin. For example, pnl 2
                        // and margin 40 give 5 before formatting, shown as a positive value with
                        // "+". tvClosePrice is left for requestAllCoin or socket pushes to fill.
                        if (checkedPosition == 0) {
                            tvClose?.text = getString(R.string.cur_price)
                            tvBuyCoin?.text = "${itemBean.contractName?.toUpperCase()}/USDT"
                            var symbol = ""
                            if (itemBean.pnl > 0) {
                                symbol = "+"
                            }
                            tvEarning?.text =
                                symbol + MoneyFormatter.formatFourDecimalsTruncated(
                                    (100 * (itemBean.pnl /itemBean.margin))
                                ) + "%"

                        } else {
                            // For records, the close price and the stored pnlRatio are used
                            // instead; for example, pnlRatio 0.05 gives 5 before formatting.
                            tvClose?.text = getString(R.string.unwind_price)
                            tvClosePrice?.text =
                                MoneyFormatter.formatSixDecimalsTruncated(itemBean.closePrice)
                            tvBuyCoin?.text = "${itemBean.contractName?.toUpperCase()}/USDT"
                            var symbol = ""
                            if (itemBean.pnl > 0) {
                                symbol = "+"
                            }
                            tvEarning?.text = symbol + MoneyFormatter.formatFourDecimalsTruncated(
                                itemBean.pnlRatio * 100
                            ) + "%"
                        }
                        // Tapping anywhere on the root view calls b() on the card.
                        rlRootView?.setOnClickListener { shareQuickPopup?.b() }
                        // Only negative pnl uses the fall colour; zero uses the rise colour but
                        // gets no "+".
                        if (itemBean.pnl < 0) {
                            tvEarning?.setTextColor(
                                ContextCompat.getColor(
                                    requireContext(), R.color.fall
                                )
                            )
                        } else {
                            tvEarning?.setTextColor(
                                ContextCompat.getColor(
                                    requireContext(), R.color.rise
                                )
                            )
                        }
                        tvOpenPrice?.text =
                            MoneyFormatter.formatSixDecimalsTruncated(itemBean.costPrice)

                        // Same save flow as the trader share card: it draws rlImage to a bitmap,
                        // saves it to the gallery, calls b() and shows a toast; a denied
                        // permission only shows a toast.
                        shareQuickPopup?.d()?.findViewById<TextView>(R.id.tvSaveQr)?.clicks()
                            ?.subscribe {
                                PermissionUtil.externalStorage(
                                    object : PermissionUtil.RequestPermission {
                                        override fun onRequestPermissionSuccess() { //拿到权限啦

                                                val lBitmap =
                                                    ImageViewUtil.createBitmapFromView(rlImage!!)
                                                GalleryUtils.saveToGallery(
                                                    requireContext(), lBitmap!!
                                                )
                                                shareQuickPopup?.b()
                                                ToastUtils.showShort(getString(R.string.saved_grallery))
                                        }

                                        override fun onRequestPermissionFailure(permissions: List<String>?) {
                                            ToastUtils.showShort(getString(R.string.saved_gallery_fail))
                                        }

                                        override fun onRequestPermissionFailureWithAskNeverAgain(permissions: List<String>?) {

                                        }
                                    },
                                    RxPermissions(requireContext() as FragmentActivity),
                                    ArmsUtils.obtainAppComponentFromContext(requireContext()).rxErrorHandler()
                                )

                            }
                    }
                })
        } else hideLoading()
    }

    /**
     * Explains the total-earnings figure. Users whose isTeacher() is true get a different
     * description text, and tvSure calls b().
     */
    private fun showRatePopup() {
        mMineApi.getUserInfo()
            .compose(RxUtils.applySchedulers(this, false))
            .map(ResponseDataFunction())
            .subscribe(object : ErrorHandleSubscriber<UserInfo>(mAppComponent.rxErrorHandler()) {
                override fun onNext(userInfo: UserInfo) {
                    val mPopup =
                        QuickPopupBuilder.a(requireContext())
                            .a(R.layout.item_rate_detail_new)
                            .a(j().d(Gravity.CENTER))
                            .c()
                    val tvSure = mPopup?.d()?.findViewById<TextView>(R.id.tvSure)
                    val tvRateTitle = mPopup?.d()?.findViewById<TextView>(R.id.tvRateTitle)
                    val tvRateDesc = mPopup?.d()?.findViewById<TextView>(R.id.tvRateDesc)
                    tvRateTitle?.text = getString(R.string.reality_follow_total_earning)
                    tvRateDesc?.text = getString(R.string.follow_earning_spec)
                    if (userInfo.isTeacher() != null) {
                        if (userInfo.isTeacher()!! && tvRateDesc != null) {
                            tvRateDesc.text = getString(R.string.follow_earning_spectea)
                        }
                    }

                    tvSure?.setOnClickListener { mPopup?.b() }
                }

                override fun onError(t: Throwable) {
                    super.onError(t)

                }
            })
    }

    //固定加载海报图片
    private fun requestProfitPoster() {
        // Posters of type "6" back share cards for positions with pnl > 0. All three profit lists
        // are cleared before the new set is added.
        mMineApi.getPosters("6").compose(RxUtils.applySchedulers(this))
            .map(ResponseDataFunction())
            .subscribe(object : ErrorHandleSubscriber<InventPoster>(mAppComponent.rxErrorHandler()) {
                override fun onNext(poster: InventPoster) {
                    mProfitPosterListBitmap.clear()
                    mProfitPosterListUrl.clear()
                    mPosterBeans.clear()
                    poster.posters.forEach {
                        mProfitPosterListUrl.add(it.posterUrl!!)
                        mPosterBeans.add(it)
                        // Each bitmap downloads on a background thread and is appended when
                        // finished. The share card loads its background from the URL list, not
                        // from these bitmaps.
                        doAsync {
                            val bitmap =
                                ImageViewUtil.getBitmapFromUrl(it.posterUrl!!)
                            mProfitPosterListBitmap.add(bitmap!!)
                        }
                    }
                }
            })
    }

    //固定加载海报图片
    private fun requestLossPoster() {
        // Posters of type "7" back share cards for positions with pnl of zero or below, filled the
        // same way as the profit set.
        mMineApi.getPosters("7").compose(RxUtils.applySchedulers(this))
            .map(ResponseDataFunction())
            .subscribe(object : ErrorHandleSubscriber<InventPoster>(mAppComponent.rxErrorHandler()) {
                override fun onNext(poster: InventPoster) {
                    mLossPosterListBitmap.clear()
                    mLossPosterListUrl.clear()
                    mPosterBeansLoss.clear()
                    poster.posters.forEach {
                        mPosterBeansLoss.add(it)
                        mLossPosterListUrl.add(it.posterUrl!!)
                        doAsync {
                            val bitmap =
                                ImageViewUtil.getBitmapFromUrl(it.posterUrl!!)
                            mLossPosterListBitmap.add(bitmap!!)
                        }
                    }

                }
            })
    }

    /**
     * A null KYC level, "KYC_LEVEL_1" or any level not listed leaves needshowPop true and opens
     * the verification prompt. "KYC_LEVEL_2" and "KYC_LEVEL_3" send applyForTeacher and toast the
     * server's message.
     */
    private fun beTeacher() {
        var needshowPop = true
        if (UserManager.instance.getUserInfo()?.kycLevel == null) {
            needshowPop = true
        } else {
            when (UserManager.instance.getUserInfo()?.kycLevel) {
                "KYC_LEVEL_1" -> needshowPop = true
                "KYC_LEVEL_2" -> needshowPop = false
                "KYC_LEVEL_3" -> needshowPop = false
            }
        }
        if (needshowPop) {
            showRealNamePopup()
            return
        }
        requestApi.applyForTeacher()
            .compose(RxUtils.applySchedulers(this, false))
            .map(EmptyDataMessageFunction())
            .subscribe(object : ErrorHandleSubscriber<String>(mAppComponent.rxErrorHandler()) {
                override fun onNext(str: String) {
                    ToastUtils.showShort(str)
                }
            })
    }

    @SuppressLint("CheckResult")
    private fun showHasFollowAccountPop() {
        val mPopup = QuickPopupBuilder.a(this).a(R.layout.popup_kycthree_ensure)
            .a(
                j().d(Gravity.CENTER)
            ).c()

        mPopup.d()?.findViewById<TextView>(R.id.btnCancel)?.clicks()
            ?.subscribe { mPopup.b() }
        mPopup.d()?.findViewById<TextView>(R.id.tvSure)?.clicks()?.subscribe { }
    }

    /**
     * Reuses the close-position layout with new texts: tvSure opens IdentityActivity and calls
     * b(), and tvCancel only calls b().
     */
    private fun showRealNamePopup() {
        val mPopup = QuickPopupBuilder.a(this).a(R.layout.popup_follow_unwind_new)
            .a(j().d(Gravity.CENTER)).c()
        val tvSure = mPopup?.d()?.findViewById<TextView>(R.id.tvSure)
        val tvCancel = mPopup?.d()?.findViewById<TextView>(R.id.tvCancel)
        val tvTitle = mPopup?.d()?.findViewById<TextView>(R.id.tvTitle)
        val tvDesc = mPopup?.d()?.findViewById<TextView>(R.id.tvDesc)
        tvSure?.text = getString(R.string.go_certifycation)
        tvTitle?.text = getString(R.string.remind)
        tvDesc?.text = getString(R.string.not_veryyet)

        tvSure?.setOnClickListener {
            IdentityActivity.start(requireActivity())
            mPopup.b()
        }
        tvCancel?.setOnClickListener { mPopup?.b() }
    }

    /**
     * 请求跟单公告
     */
    private fun requestMarquee() {
        // Resets both marquees to a one-line blank placeholder and clears the messages before
        // asking for recent profits. The response caches the notices for theme changes and
        // rebuilds the lines.
        val list1 = ArrayList<String>()
        list1.add("")
        marqueeView.startWithList(list1)
        marqueeView1.startWithList(list1)
        marqueeMessages.clear()
        requestApi.queryRecentTenProfits()
            .compose(RxUtils.applySchedulers(this, false))
            .map(ResponseDataFunction())
            .subscribe(object : ErrorHandleSubscriber<ArrayList<FollowNoticesNew>>(mAppComponent.rxErrorHandler()) {
                override fun onNext(notices: ArrayList<FollowNoticesNew>) {
                    mnotices = notices
                    initMarqueeView(notices)
                }
            })
    }


    /**
     * Raises the flag checked by webSocketStorage, so pushes that arrive after the view is gone
     * skip all view work.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        isDestroyView=true
    }
}
