/*
 * Builds a teacher profile screen from a teacher JSON string delivered through start(), then fills
 * in live statistics from a queryContractAccount request. initData parses that string first,
 * because initWidget, the pager and the stats request all read selectedTeacher or orderData. The
 * transaction fragment created in initViewPager is kept so that pull-to-refresh and scrolling to
 * the bottom can reload it and load its next pages. The share button fetches share data and builds
 * a bottom popup with a QR code and a downloaded background, which can be saved to the gallery.
 * The rebate row opens a centered popup built from the last stats response.
 */
package io.orange.exchange.mvp.ui.followorder

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

import com.blankj.utilcode.util.ConvertUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ToastUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.google.android.material.tabs.TabLayout
import com.jaeger.library.StatusBarUtil
import com.jakewharton.rxbinding3.view.clicks
import com.jess.arms.base.AdapterViewPager
import com.jess.arms.di.component.AppComponent
import com.jess.arms.mvp.IPresenter
import com.jess.arms.mvp.IView
import com.jess.arms.utils.ArmsUtils
import com.jess.arms.utils.PermissionUtil
import com.tbruyelle.rxpermissions2.RxPermissions

import io.orange.exchange.R
import io.orange.exchange.app.BoxExActivity
import io.orange.exchange.app.ResponseDataFunction
import io.orange.exchange.mvp.entity.FollowSuccess
import io.orange.exchange.mvp.entity.response.FollowShareVo
import io.orange.exchange.mvp.entity.response.TeacherInfoNew
import io.orange.exchange.mvp.entity.response.TeacherNew
import io.orange.exchange.mvp.model.api.FollowApi
import io.orange.exchange.utils.FontUtils
import io.orange.exchange.utils.GalleryUtils
import io.orange.exchange.utils.GsonUtils
import io.orange.exchange.utils.ImageViewUtil
import io.orange.exchange.utils.MoneyFormatter
import io.orange.exchange.utils.QrCodeUtils
import io.orange.exchange.utils.RxUtils
import io.orange.exchange.utils.TextViewUtils
import io.orange.exchange.utils.SharedPreferenceInstance as UserSharedPreferences

import java.util.ArrayList
import java.util.concurrent.TimeUnit

import kotlinx.android.synthetic.main.activity_teacher_detail.*

import me.jessyan.rxerrorhandler.handler.ErrorHandleSubscriber

import org.simple.eventbus.Subscriber

import razerdp.basepopup.QuickPopupBuilder
import razerdp.basepopup.j
import razerdp.widget.QuickPopup

/**
 * Shows one teacher's profile from a JSON TeacherNew passed in the intent, refreshes stats from
 * FollowApi and hosts the teacher's transaction list and followers in a two-tab pager.
 */
class TeacherInfoActivity : BoxExActivity<IPresenter>(), IView {

    /**
     * Kept so that the refresh listener and the bottom-of-scroll check can call into the
     * transaction page; it stays null until initViewPager runs.
     */
    private var transInfoFragment: TeacherTransactionFragment? = null

    /**
     * Stays null until the first successful stats response; only showRebateSpecPopup reads it.
     */
    private var teacherDetail: TeacherInfoNew? = null

    /**
     * Parsed from orderData in initLanguage; it supplies the teacherId for both requests and the
     * name, avatar and resume shown at start.
     */
    private var selectedTeacher: TeacherNew? = null

    /**
     * The raw teacher JSON; it is passed on to FollowActivity and to both pager fragments, and it
     * is replaced when a FollowSuccess event arrives.
     */
    private var orderData: String? = null

    private var userId: String? = null

    private var followAccountId: String = ""

    /**
     * Assigned in setupActivityComponent; every request subscriber takes its rxErrorHandler, so
     * reading it before assignment throws as an uninitialized lateinit.
     */
    private lateinit var appComponent: AppComponent

    /**
     * The FollowApi Retrofit service, obtained from the repository manager together with
     * appComponent.
     */
    private lateinit var requestApi: FollowApi

    companion object Launcher {

        /**
         * The one key used by both start() and initLanguage() for the teacher JSON extra.
         */
        private const val ORDER_DATA_EXTRA_KEY = "EXTRA_INTENT_ORDER_DATA"

        /**
         * Nothing is launched when activity is null; orderData must be a TeacherNew JSON, since
         * initLanguage reads it with !!.
         */
        fun start(activity: FragmentActivity?, orderData: String?) {
            val intent = Intent(activity, TeacherInfoActivity::class.java)
            intent.putExtra(ORDER_DATA_EXTRA_KEY, orderData)
            activity?.startActivity(intent)
        }
    }

    // 分享带单的pop
    private var shareQuickPopup: QuickPopup? = null

    override fun setupActivityComponent(appComponent: AppComponent) {
        this.appComponent = appComponent
        requestApi = appComponent.repositoryManager().obtainRetrofitService(FollowApi::class.java)
    }

    override fun isForbidSystemBarSet(): Boolean {
        return true
    }

    override fun initView(savedInstanceState: Bundle?): Int {
        return R.layout.activity_teacher_detail
    }

    @SuppressLint("CheckResult")
    override fun initData(savedInstanceState: Bundle?) {
        // The last argument is StatusBarUtil's alpha; 0 leaves the orange color fully opaque.
        StatusBarUtil.setColor(this, ContextCompat.getColor(this, R.color.orange_8500), 0)
        FontUtils.setDinMedium(findViewById(R.id.tvEarningRate), this)
        FontUtils.setDinMedium(findViewById(R.id.tvEarningMoney), this)
        FontUtils.setDinProBold(findViewById(R.id.tvTeacherName), this)
        // initLanguage must come first: it fills orderData and selectedTeacher, which initWidget
        // and requestTeacherInfo read.
        initLanguage()
        initWidget()
        // 加载老师详情
        requestTeacherInfo(true)

        // Pull-to-refresh reloads the stats without the loading view and reloads the transaction
        // page's current tab; the stats request ends the refresh in both onNext and onError.
        refreshLayout.setOnRefreshListener {
            requestTeacherInfo(false)
            transInfoFragment?.reloadCurrentTab()
        }
    }

    private fun requestTeacherInfo(isShowLoading: Boolean) {
        // ResponseDataFunction maps the API response to the TeacherInfoNew the subscriber takes;
        // isShowLoading is true on the first load and false on refresh.
        requestApi.queryContractAccount(selectedTeacher?.teacherId.toString())
            .compose(RxUtils.RxTransformers.bindLoading(this, isShowLoading)).map(ResponseDataFunction())
            .subscribe(object : ErrorHandleSubscriber<TeacherInfoNew>(appComponent.rxErrorHandler()) {
                override fun onNext(t: TeacherInfoNew) {
                    teacherDetail = t
                    refreshLayout.finishRefresh()

                    // winRatio is a fraction scaled to percent, e.g. 0.5 becomes 50 before
                    // formatting and gets a % sign; tvEarningRate is filled only through
                    // setPnlColor with pnlRatio.
                    tvEarningMoney.text = MoneyFormatter.formatFourDecimalsTruncated(t.winRatio * 100) + "%"
                    TextViewUtils.setPnlColor(this@TeacherInfoActivity, tvEarningRate, t.pnlRatio)
                    tvFollowCount.text = t.followCount.toString()
                    tvTransTimes.text = "${t.tradeCount}".plus("")
                    // rebateRate is also scaled by 100, but it goes through the plain four-decimal
                    // formatter.
                    tvRebatePercent.text = "${MoneyFormatter.formatFourDecimalsPlain(t.rebateRate * 100)}%"
                    //invite_rate
                    btnshareTeacher.text = getString(R.string.share_getu, MoneyFormatter.formatFourDecimalsPlain(t.inviteRate.toDouble()) + "%")
                }

                // super.onError passes the failure to the global rxErrorHandler; finishRefresh is
                // still needed here so that a failed refresh also ends.
                override fun onError(t: Throwable) {
                    super.onError(t)
                    refreshLayout.finishRefresh()
                }
            })
    }

    @SuppressLint("CheckResult")
    private fun initWidget() {
        FontUtils.setDinMedium(tvTransTimes, this)
        FontUtils.setDinMedium(tvRebatePercent, this)
        FontUtils.setDinMedium(tvFollowCount, this)

        // 加载老师头像
        if (selectedTeacher?.icon != null) {
            // The !! after the null check is needed because selectedTeacher is a mutable property,
            // so Kotlin cannot smart-cast it.
            ImageViewUtil.loadAvatar(this, ivTeacherAvatar, selectedTeacher?.icon!!)
        }

        // A missing or empty name or resume leaves the layout's own text in place.
        if (!selectedTeacher?.nickName.isNullOrEmpty()) {
            tvTeacherName.text = selectedTeacher?.nickName
        }

        if (!selectedTeacher?.resume.isNullOrEmpty()) {
            tvTeacherDesc.text = selectedTeacher?.resume
        }

        // 跟单
        btnFollowOrder.clicks()
            .throttleFirst(500, TimeUnit.MILLISECONDS)
            .subscribe {
                // throttleFirst drops repeat taps within 500 ms; FollowActivity gets the current
                // orderData, which followSuccess may have replaced.
                FollowActivity.start(this, orderData!!)
            }

        llRebate.clicks()
            .throttleFirst(500, TimeUnit.MILLISECONDS)
            .subscribe {
                // The same 500 ms throttle; the popup shows a real rebate rate only after a stats
                // response has set teacherDetail.
                showRebateSpecPopup()
            }

        // 交易列表滚动到底加载更多
        mNestedScrollView.setOnScrollChangeListener(NestedScrollView.OnScrollChangeListener { v: NestedScrollView, _, scrollY: Int, _, _ ->
            // 每当滚动变化都会触发
            // 获取底部VIew的view
            val contentView = v.getChildAt(0)
            // The bottom is an exact match: with content 3000 px tall in an 1800 px view, this
            // fires at scrollY 1200, and scrolling away and back fires it again.
            if (scrollY == (contentView.measuredHeight - v.measuredHeight)) { //当底部Y轴
                LogUtils.i("加载更多")
                transInfoFragment?.loadNextPage()
            }
        })

        //邀请好友分享返利
        btnshareTeacher.setOnClickListener {
            if (selectedTeacher != null) {
                // Each tap requests share data again and builds a new popup from the response.
                initShareInfo(selectedTeacher!!)
            }
        }
        // initViewPager assigns transInfoFragment and links page swipes to mTabLayout;
        // initTabLayout then adds the two tabs and the tab-to-page link.
        initViewPager()
        initTabLayout()
    }

    private fun initShareInfo(itemData: TeacherNew) {
        // The loading view is shown for this request; hideLoading is also called once the popup's
        // background bitmap is ready.
        requestApi.getShareFollow(itemData.teacherId).compose(RxUtils.RxTransformers.bindLoading(this, true))
            .map(ResponseDataFunction()).subscribe(object : ErrorHandleSubscriber<FollowShareVo>(appComponent.rxErrorHandler()) {

                override fun onNext(t: FollowShareVo) {
                    showShareLuckmoneyPop(itemData, t)
                }

                override fun onError(t: Throwable) {
                    super.onError(t)
                }
            })
    }

    private fun showShareLuckmoneyPop(luckmoney: TeacherNew, followShareVo: FollowShareVo) {
        // A new popup is built on every call, aligned with Gravity.BOTTOM and stored in
        // shareQuickPopup, replacing the reference to any earlier one.
        shareQuickPopup = QuickPopupBuilder.a(this)
            .a(R.layout.pop_shareteacher)
            .a(j().d(Gravity.BOTTOM))
            .c()
        shareQuickPopup?.d()?.findViewById<TextView>(R.id.tvcontens)?.let {
            // pnlRate and winRate are fractions turned into percent, e.g. 0.25 becomes 25 before
            // formatting; !! throws if the response lacks them.
            it.text = MoneyFormatter.formatFourDecimalsTruncated(followShareVo.pnlRate!!.toDouble() * 100) + '%'
        }

        shareQuickPopup?.d()?.findViewById<ImageView>(R.id.ivhead)!!.let {
            ImageViewUtil.loadAvatar(this, it, luckmoney.icon!!)
        }

        shareQuickPopup?.d()?.findViewById<TextView>(R.id.winrates)?.let {
            it.text = MoneyFormatter.formatFourDecimalsTruncated(followShareVo.winRate!!.toDouble() * 100) + "%"
        }

        shareQuickPopup?.d()?.findViewById<TextView>(R.id.tvtimes)?.let {
            // The trade and follower counts arrive as strings and are shown as given.
            it.text = followShareVo.tradeCount
        }

        shareQuickPopup?.d()?.findViewById<TextView>(R.id.followmans)?.let {
            it.text = followShareVo.followCount
        }

        shareQuickPopup?.d()?.findViewById<TextView>(R.id.tvTeacherName)?.let {
            it.text = getString(R.string.siamteacher, luckmoney.nickName)
        }
        // Both views are looked up now so that the Glide callback can set the background and the
        // save action can snapshot rlRootView.
        val rloutShare = shareQuickPopup?.d()?.findViewById<RelativeLayout>(R.id.rlRootView)
        val ivQrcode = shareQuickPopup?.d()?.findViewById<ImageView>(R.id.ivQrcode)
        if (followShareVo.link != null) {
            // The QR side is 600 dp converted to pixels; without a link, ivQrcode keeps its layout
            // image.
            val bm = QrCodeUtils.generateQrCode(followShareVo.link!!, ConvertUtils.dp2px(600f))
            ivQrcode?.setImageBitmap(bm)
        }
        // The close action works at once; save is wired only after the background bitmap
        // arrives, so that the saved picture holds it.
        shareQuickPopup?.d()?.findViewById<ImageView>(R.id.ivclose)?.let {
            it.clicks().subscribe {
                shareQuickPopup?.b()
            }
        }
        // SimpleTarget delivers the bitmap to onResourceReady; if bgPic fails to load, this
        // callback is not called and the save button is never wired.
        Glide.with(this).asBitmap().load(followShareVo.bgPic).into(object : SimpleTarget<Bitmap>() {
            @SuppressLint("CheckResult")
            override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                hideLoading()
                //加载成功之后需要执行的方法
                val drawableBackground: Drawable = BitmapDrawable(resource)
                rloutShare?.background = drawableBackground
                //保存新版
                shareQuickPopup?.d()?.findViewById<TextView>(R.id.svaenew)?.let {
                    it.clicks().subscribe {
                        // Storage permission is requested on each save tap; on grant, rlRootView
                        // with its background and QR is drawn to a bitmap, saved to the gallery,
                        // and then the popup's b() is called.
                        PermissionUtil.externalStorage(object : PermissionUtil.RequestPermission {
                            override fun onRequestPermissionSuccess() {
                                val lBitmap = ImageViewUtil.getBitmap(rloutShare!!)
                                GalleryUtils.saveToGallery(this@TeacherInfoActivity, lBitmap!!)
                                shareQuickPopup?.b()
                                ToastUtils.showShort(getString(R.string.saved_grallery))
                            }

                            override fun onRequestPermissionFailure(permissions: List<String>?) {
                                ToastUtils.showShort(getString(R.string.saved_gallery_fail))
                            }

                            // A permanent denial shows no message.
                            override fun onRequestPermissionFailureWithAskNeverAgain(permissions: List<String>?) {}
                        }, RxPermissions(this@TeacherInfoActivity), ArmsUtils.obtainAppComponentFromContext(this@TeacherInfoActivity).rxErrorHandler())
                    }
                }
            }
        })
    }

    private fun initLanguage() {
        orderData = intent.getStringExtra(ORDER_DATA_EXTRA_KEY)
        // The extra must hold valid JSON: !! throws when the extra is missing, and the cast throws
        // if parsing returns null.
        selectedTeacher = GsonUtils.fromJsonToClass(orderData!!, TeacherNew::class.java) as TeacherNew
    }

    private fun initTabLayout() {
        // Two fixed tabs follow the pager order: storage_status at index 0 for the transactions
        // and teacher_followers at index 1 for FollowerFragment.
        mTabLayout.tabMode = TabLayout.MODE_FIXED
        mTabLayout.addTab(mTabLayout.newTab().setText(getString(R.string.storage_status)))
        mTabLayout.addTab(mTabLayout.newTab().setText(getString(R.string.teacher_followers)))
        mTabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) {
                // The same index is passed to updateHeightForPosition, matching the positions that
                // setChildObjectForPosition hands to addChildView.
                mViewPager.currentItem = tab!!.position
                mViewPager.updateHeightForPosition(tab.position)
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
            }

            override fun onTabReselected(tab: TabLayout.Tab?) {
            }
        })
        // The tab background switches on the night-mode flag stored in shared preferences.
        val isNight = UserSharedPreferences.getInstance().isNightVersion()
        if (isNight) {
            mTabLayout.setBackgroundColor(resources.getColor(R.color.tab_blacks_night))
        } else {
            mTabLayout.setBackgroundColor(resources.getColor(R.color.tab_blacks))
        }
    }

    private fun initViewPager() {
        // Page swipes update the selected tab; the tab listener in initTabLayout links the other
        // way.
        mViewPager.addOnPageChangeListener(TabLayout.TabLayoutOnPageChangeListener(mTabLayout))

        val mFraList = ArrayList<Fragment>()
        transInfoFragment = TeacherTransactionFragment()
        transInfoFragment?.apply {
            val args = Bundle()
            // When orderData is null, the fragment gets an empty Bundle and no "orderData" key.
            orderData?.let {
                args.putString("orderData", it)
            }
            this.arguments = args
        }

        if (transInfoFragment!!.isAdded != true) {
            mFraList.add(transInfoFragment!!)
        }
        // The followers page reads the same teacher JSON and registers its view for slot 1.
        mFraList.add(FollowerFragment().apply { arguments = Bundle().apply { putString("orderData", orderData) } })

        // The adapter takes the fragments in list order, so transactions sit at 0 and followers at
        // 1.
        val viewpagerAdapter = AdapterViewPager(supportFragmentManager, mFraList)
        mViewPager.adapter = viewpagerAdapter
        mViewPager.currentItem = 0
        // An offscreen limit of 2 keeps both pages alive, so switching tabs does not recreate
        // either fragment.
        mViewPager.offscreenPageLimit = 2
    }

    /**
     * Child pages call this with their view and index, and it forwards both to the pager's
     * addChildView.
     */
    fun setChildObjectForPosition(view: View, poistion: Int) {
        mViewPager.addChildView(view, poistion)
    }

    override fun useEventBus(): Boolean {
        return true
    }

    @Subscriber
    private fun followSuccess(followSuccess: FollowSuccess) {
        // Only orderData is replaced, so the next follow tap sends the new message;
        // selectedTeacher, the shown profile and the fragments' arguments keep the old data.
        orderData = followSuccess.message
    }

    private fun showRebateSpecPopup() {

        // A new centered popup is built on each tap of the rebate row.
        val mPopup = QuickPopupBuilder.a(this)
            .a(R.layout.item_rate_detail_new)
            .a(j().d(Gravity.CENTER))
            .c()

        var tvSure = mPopup.d()?.findViewById<TextView>(R.id.tvSure)
        var tvRateTitle = mPopup.d()?.findViewById<TextView>(R.id.tvRateTitle)
        var tvRateDesc = mPopup.d()?.findViewById<TextView>(R.id.tvRateDesc)

        tvRateTitle?.text = getString(R.string.follow_earning_rate)
        // rebateRate is scaled by times(100) and shown with Kotlin's default Double text, e.g. 0.5
        // becomes "50.0%"; before any stats arrive, the chain yields null and the text reads
        // "null%".
        tvRateDesc?.text = getString(R.string.follow_teacher_spec, teacherDetail?.rebateRate?.times(100).toString() + "%")

        // The tvSure view gets a DismissPopupListener, which calls this popup's b() on click.
        tvSure?.setOnClickListener(DismissPopupListener(mPopup))
    }
}
