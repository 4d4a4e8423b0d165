/*
 * Shows a paged list of contract orders in one of two modes, chosen by the intent's integer extra:
 * mode 0 lists limit orders filtered by status tabs, and any other value lists closed positions.
 * Each request method picks a mock, regular or fixed API variant and writes its results into the
 * shared list mListData, guided by the shared page counter mCurPageNum. Pull-to-refresh, tab
 * clicks, load-more and cancellations reset or advance that counter before they call a request.
 * The requests use the services and appComponent assigned in setupActivityComponent, so that
 * method must run before initData. Poster URLs and the invite link load at start and feed the
 * share popup, which draws a random poster with the order's profit and a QR code.
 */
package io.orange.exchange.mvp.ui.contract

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
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager

import com.blankj.utilcode.util.ConvertUtils
import com.blankj.utilcode.util.ToastUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.chad.library.adapter.base.BaseQuickAdapter
import com.jakewharton.rxbinding3.view.clicks
import com.jess.arms.di.component.AppComponent
import com.jess.arms.mvp.IPresenter
import com.jess.arms.mvp.IView
import com.jess.arms.utils.ArmsUtils
import com.jess.arms.utils.PermissionUtil
import com.tbruyelle.rxpermissions2.RxPermissions

import io.orange.exchange.R
import io.orange.exchange.app.BoxExActivity
import io.orange.exchange.app.EmptyDataMessageFunction
import io.orange.exchange.app.ResponseDataFunction
import io.orange.exchange.customview.FixedLinearLayoutManager
import io.orange.exchange.mvp.adapter.ContractRecordAdapter3 as ContractRecordAdapterNew
import io.orange.exchange.mvp.entity.request.BaseSymbolVO
import io.orange.exchange.mvp.entity.request.CancelOrderVo
import io.orange.exchange.mvp.entity.response.InventPoster
import io.orange.exchange.mvp.entity.response.UserInfo
import io.orange.exchange.mvp.entity.response.UserStorage
import io.orange.exchange.mvp.enums.ContractOrderType
import io.orange.exchange.mvp.model.api.ContractApi
import io.orange.exchange.mvp.model.api.MineApi
import io.orange.exchange.utils.ClipboardUtils
import io.orange.exchange.utils.DividerItemDecoration
import io.orange.exchange.utils.FontUtils
import io.orange.exchange.utils.GalleryUtils
import io.orange.exchange.utils.ImageViewUtil
import io.orange.exchange.utils.MoneyFormatter
import io.orange.exchange.utils.QrCodeUtils
import io.orange.exchange.utils.RxUtils
import io.orange.exchange.utils.SharedPrefUtils
import io.orange.exchange.utils.TextViewUtils
import io.orange.exchange.utils.UserManager
import io.orange.exchange.utils.SharedPreferenceInstance as UserSharedPreferences
import io.orange.exchange.websocket.response.SocketCoinInfo

import kotlinx.android.synthetic.main.activity_hang_and_history.*
import kotlinx.android.synthetic.main.empty_view.view.*

import me.jessyan.rxerrorhandler.handler.ErrorHandleSubscriber

import org.jetbrains.anko.doAsync
import org.simple.eventbus.Subscriber

import razerdp.basepopup.QuickPopupConfig
import razerdp.basepopup.QuickPopupBuilder

/**
 * Registers itself as the adapter's load-more listener, so scrolling to the end of the list calls
 * onLoadMoreRequested.
 */
class HangAndHistoryActivity : BoxExActivity<IPresenter>(), IView,
    BaseQuickAdapter.RequestLoadMoreListener {

    companion object {
        /**
         * Key for the mode extra; processIntent reads it with a default of -1 when the extra is
         * absent.
         */
        const val TYPE_ORDER_EXTRA = "Type_Order"

        /**
         * Passing 0 opens limit-order mode; any other type opens closed-position history.
         */
        fun start(activity: FragmentActivity?, type: Int) {
            val intent = Intent(activity, HangAndHistoryActivity::class.java)
            intent.putExtra(TYPE_ORDER_EXTRA, type)
            activity?.startActivity(intent)
        }
    }

    //账户类型：带单用户(isTeacher)为1，否则为0
    private var mAccountType: Int = 0
    /**
     * 1-based page sent to the paged endpoints; refresh, tab switches and successful cancels set
     * it back to 1.
     */
    private var mCurPageNum: Int = 1
    /**
     * Page size for the paged endpoints only; requestHangOrder always asks for page "1" with size
     * "100".
     */
    private var mPageSize: Int = 10
    /**
     * Backing list for every request; it is cleared whenever a response arrives for page 1, and
     * later pages are appended.
     */
    private var mListData = ArrayList<UserStorage>()
    /**
     * Status filter sent to the history endpoints: "COMMISSIONED", "COMPLETED", "CANCELLED", or ""
     * for all. It also decides which request refresh and cancel run in mode 0.
     */
    private var hangOrderSelectedType = ""
    /**
     * Stays null until requestLossPoster succeeds, and is then encoded into the share popup's QR
     * code.
     */
    private var mInviteLink: String? = null
    private lateinit var mContractApi: ContractApi
    private var mUserInfo: UserInfo? = null
    private lateinit var mMineApi: MineApi
    /**
     * 0 selects limit-order mode; every other value, including the -1 default, selects
     * closed-position history.
     */
    private var mOrderType = 0
    private var mContractRecordLinearLayoutManager: LinearLayoutManager? = null
    private lateinit var mContractRecordAdapter: ContractRecordAdapterNew
    private lateinit var appComponent: AppComponent
    private var mLossPosterListBitmap = ArrayList<Bitmap>()
    private var mProfitPosterListBitmap = ArrayList<Bitmap>()
    /**
     * Only the URL lists are read by the share popup, which picks from the loss list or the profit
     * list by the sign of the order's profit.
     */
    private var mProfitPosterListUrl = ArrayList<String>()
    private var mLossPosterListUrl = ArrayList<String>()
    /**
     * Tickers kept by symbol: coinNameList holds the symbols already seen, so only the first
     * ticker per symbol is added.
     */
    private val mContractCoinList = ArrayList<SocketCoinInfo.TickerBean>()
    private val coinNameList = ArrayList<String>()

    /**
     * The page number is increased before the request is sent. In mode 0 the next page comes
     * from requestHangOrderCur; the COMMISSIONED tab has no further pages, because
     * requestHangOrder reads no page number.
     */
    override fun onLoadMoreRequested() {
        if (mOrderType == 0 && hangOrderSelectedType == "COMMISSIONED") {
            mContractRecordAdapter.loadMoreEnd()
            return
        }
        // Advanced before the request is sent; the two paged history requests step it back in
        // onError, so a failed page can be asked for again.
        mCurPageNum++
        if (mOrderType == 0) {
            requestHangOrderCur(false)
        } else {
            requestTransRecord(false)
        }
    }


    override fun setupActivityComponent(appComponent: AppComponent) {
        this.appComponent = appComponent
        // Every request method depends on these two services and on appComponent's error handler.
        mMineApi = appComponent.repositoryManager().obtainRetrofitService(MineApi::class.java)
        mContractApi =
            appComponent.repositoryManager().obtainRetrofitService(ContractApi::class.java)
    }

    override fun initView(savedInstanceState: Bundle?): Int {
        return R.layout.activity_hang_and_history
    }

    @SuppressLint("CheckResult")
    override fun initData(savedInstanceState: Bundle?) {
        // The mode must be known before the branch below, and mUserInfo before initAccountType,
        // because the account type picks the endpoints.
        processIntent()
        mUserInfo = UserManager.getInstance().userInfo
        initAccountType()
        // Click subscriptions must exist before performClick below, or the first tab's request
        // would never run.
        initWidget()
        if (mOrderType == 0) {
            toolbar_title.text = getString(R.string.hang_order1)
            tvRight.text = ""
            llOrderType.visibility = View.VISIBLE
            // Fires the COMMISSIONED tab handler, which loads open orders through requestHangOrder
            // with a loading indicator.
            tvTypeApplying.performClick()
        } else {
            toolbar_title.text = getString(R.string.history_storage)
            tvRight.text = ""
            llOrderType.visibility = View.GONE
            // History mode has no tabs and loads page 1 directly, with the loading indicator
            // shown.
            requestTransRecord(true)
        }
        // Posters are fetched in both modes because the share icon exists on items in either list.
        requestProfitPoster()
        requestLossPoster()
    }

    @SuppressLint("CheckResult")
    private fun initWidget() {
        initRecyclerView()
        // Reloads page 1 of the current view; in mode 0 the COMMISSIONED tab uses the fixed
        // single-page request and the other tabs use the paged history.
        refreshLayout.setOnRefreshListener {
            mCurPageNum = 1
            if (mOrderType == 0) {
                // COMMISSIONED 委托中, COMPLETED 已完成, CANCELLED 已撤销  全部传空字符串
                if (hangOrderSelectedType == "COMMISSIONED") {
                    requestHangOrder(false)
                } else {
                    requestHangOrderCur(false)
                }
            } else {
                requestTransRecord(false)
            }
        }
        // Each tab handler resets all tab styles, highlights its own tab, stores its filter,
        // restarts at page 1, empties the list and requests with a loading indicator.
        tvTypeApplying.clicks()
            .subscribe {
                resetBtnStatus()
                tvTypeApplying.setTextColor(ContextCompat.getColor(this, R.color.bgGray))
                tvTypeApplyingLine.visibility = View.VISIBLE
                hangOrderSelectedType = "COMMISSIONED"
                mCurPageNum = 1
                mListData.clear()
                requestHangOrder(true)
            }
        tvTypeCompleted.clicks()
            .subscribe {
                resetBtnStatus()
                tvTypeCompleted.setTextColor(ContextCompat.getColor(this, R.color.bgGray))
                tvTypeCompletedLine.visibility = View.VISIBLE
                hangOrderSelectedType = "COMPLETED"
                mCurPageNum = 1
                mListData.clear()
                requestHangOrderCur(true)
            }
        tvTypeCanceled.clicks()
            .subscribe {
                resetBtnStatus()
                tvTypeCanceled.setTextColor(ContextCompat.getColor(this, R.color.bgGray))
                tvTypeCanceledLine.visibility = View.VISIBLE
                hangOrderSelectedType = "CANCELLED"
                mCurPageNum = 1
                mListData.clear()
                requestHangOrderCur(true)
            }
        tvTypeAll.clicks()
            .subscribe {
                resetBtnStatus()
                tvTypeAll.setTextColor(ContextCompat.getColor(this, R.color.bgGray))
                tvTypeAllLine.visibility = View.VISIBLE
                hangOrderSelectedType = ""
                mCurPageNum = 1
                mListData.clear()
                requestHangOrderCur(true)
            }
        // tvRight's text is set to "" in both modes; a click asks for confirmation before
        // cancelling all orders.
        tvRight.clicks()
            .subscribe {
                showOneKeyPopup(
                    getString(R.string.sure_recall_order),
                    getString(R.string.recall_cannot_reset)
                )
            }
    }

    private fun resetBtnStatus() {
        // Drops the recycled item views and redraws the list; this runs before each tab handler
        // clears mListData and requests new data.
        mRecyclerView.recycledViewPool.clear()
        mContractRecordAdapter.notifyDataSetChanged()
        tvTypeApplying.setTextColor(ContextCompat.getColor(this, R.color.tvGray4))
        tvTypeCompleted.setTextColor(ContextCompat.getColor(this, R.color.tvGray4))
        tvTypeCanceled.setTextColor(ContextCompat.getColor(this, R.color.tvGray4))
        tvTypeAll.setTextColor(ContextCompat.getColor(this, R.color.tvGray4))
        tvTypeApplyingLine.visibility = View.GONE
        tvTypeCompletedLine.visibility = View.GONE
        tvTypeCanceledLine.visibility = View.GONE
        tvTypeAllLine.visibility = View.GONE
    }

    private fun processIntent() {
        // A missing extra yields -1, which falls into history mode.
        mOrderType = intent.getIntExtra(TYPE_ORDER_EXTRA, -1)
    }

    private fun initRecyclerView() {
        // The layout manager and divider are created only once, so calling this again would not
        // stack duplicate item decorations; the adapter below is rebuilt on every call.
        if (mContractRecordLinearLayoutManager == null) {
            mContractRecordLinearLayoutManager = FixedLinearLayoutManager(
                this,
                LinearLayoutManager.VERTICAL, false
            )
            mRecyclerView.layoutManager = mContractRecordLinearLayoutManager
            val itemDecoration1 =
                DividerItemDecoration(this, LinearLayoutManager.VERTICAL, false)
            // The night preference selects the divider drawable; a missing drawable makes the !!
            // throw.
            if (UserSharedPreferences.getInstance().getNightVersion()) {
                val drawbale1 =
                    ContextCompat.getDrawable(this, R.drawable.divider_hangorder_night)
                itemDecoration1.setDrawable(drawbale1!!)
            } else {
                val drawbale1 = ContextCompat.getDrawable(this, R.drawable.divider_contractdiv)
                itemDecoration1.setDrawable(drawbale1!!)
            }
            mRecyclerView?.addItemDecoration(itemDecoration1)
        }
        var locale = SharedPrefUtils.getString("locale_language")
        // Example: an empty or null value, or "zh", gives "0"; "en" gives "1". The adapter
        // receives this as an Int.
        if (locale.isNullOrEmpty() || locale == "zh") {
            locale = "0"
        } else {
            locale = "1"
        }

        mContractRecordAdapter = ContractRecordAdapterNew(locale.toInt())
        mContractRecordAdapter.setOnLoadMoreListener(this, mRecyclerView)
        // Child clicks are dispatched by view id; the item is read from the adapter at the clicked
        // position.
        mContractRecordAdapter.onItemChildClickListener =
            BaseQuickAdapter.OnItemChildClickListener { _, view, position ->
                val itemBean = mContractRecordAdapter.getItem(position) as UserStorage
                when (view!!.id) {
                    R.id.ivShare -> {
                        showShareOrderPopup(itemBean)
                    }
                    R.id.rlOrderId -> {
                        // Both order-id rows copy the same orderNo and show the same toast.
                        ClipboardUtils.copyText(itemBean.orderNo)
                        ToastUtils.showShort(getString(R.string.copy_success))
                    }
                    R.id.rlOrderId1 -> {
                        ClipboardUtils.copyText(itemBean.orderNo)
                        ToastUtils.showShort(getString(R.string.copy_success))
                    }
                    R.id.tvRecall -> {
                        // Cancels this single order; on success the current view is reloaded from
                        // page 1.
                        requestCancelOrder(itemBean.orderNo)
                    }
                }
            }
        mRecyclerView?.adapter = mContractRecordAdapter
    }

    @SuppressLint("CheckResult")
    private fun showShareOrderPopup(itemBean: UserStorage) {
        val profitVal = itemBean.profitAndLoss
        // Without a profit value no popup is built and no loading indicator is shown.
        if (profitVal == null) {
            return
        }
        showLoading()
        val mSharePopup = QuickPopupBuilder.a(this)
            .a(R.layout.popup_share_order)
            .a(QuickPopupConfig().d(Gravity.CENTER))
        // The sign test works on the string: for example "-12.5" contains "-" and selects the loss
        // posters, while "8.3" selects the profit posters.
        val posterListUrl = if (profitVal.contains("-")) {
            mLossPosterListUrl
        } else {
            mProfitPosterListUrl
        }
        if (posterListUrl.isNotEmpty()) {
            // A random index in the list's range picks one poster URL for this share.
            val item = posterListUrl[(posterListUrl.indices).random()]
            Glide.with(this).asBitmap().load(item).into(object : SimpleTarget<Bitmap>() {
                // If the poster cannot be loaded, only the loading indicator is hidden and no
                // popup is shown.
                override fun onLoadFailed(errorDrawable: Drawable?) {
                    super.onLoadFailed(errorDrawable)
                    hideLoading()
                }

                @SuppressLint("CheckResult")
                override fun onResourceReady(
                    resource: Bitmap,
                    transition: Transition<in Bitmap>?
                ) {
                    hideLoading()
                    val drawable =
                        BitmapDrawable(resource)
                    // All popup views are looked up through the object returned by c() and its
                    // d(); the ?. calls leave a field unset if a lookup yields null.
                    val btnSharePopup = mSharePopup.c()
                    val rlImage =
                        btnSharePopup?.d()?.findViewById<RelativeLayout>(R.id.rlImage)
                    val rlRootView =
                        btnSharePopup?.d()?.findViewById<RelativeLayout>(R.id.rlRootView)
                    val tvBuyType = btnSharePopup?.d()?.findViewById<TextView>(R.id.tvBuyType)
                    val tvEarning =
                        btnSharePopup?.d()?.findViewById<TextView>(R.id.tvEarning)
                    val tvBuyCoin = btnSharePopup?.d()?.findViewById<TextView>(R.id.tvBuyCoin)
                    val tvOpenPrice = btnSharePopup?.d()?.findViewById<TextView>(R.id.tvOpenPrice)
                    val ivDownloadRr =
                        btnSharePopup?.d()?.findViewById<ImageView>(R.id.ivDownloadRr)
                    UserManager.getInstance().userInfo
                    // The QR code is 50dp square and is built from mInviteLink even when the
                    // loss-poster request has not yet filled it in.
                    val bitmap = QrCodeUtils.createQrCode(
                        mInviteLink,
                        ConvertUtils.dp2px(50F)
                    )
                    ivDownloadRr?.setImageBitmap(bitmap)
                    val tvClosePrice =
                        btnSharePopup?.d()?.findViewById<TextView>(R.id.tvClosePrice)
                    val tvClose = btnSharePopup?.d()?.findViewById<TextView>(R.id.tvClose)
                    // Any cfdApplyType other than "RISE" is shown as a fall, with the fall colour
                    // and arrow.
                    if (itemBean.cfdApplyType.contentEquals("RISE")) {
                        tvBuyType?.text = getString(R.string.open_rise)
                    } else {
                        tvBuyType?.text = getString(R.string.open_fall)
                    }
                    if (itemBean.cfdApplyType.contentEquals("RISE")) {
                        tvBuyType?.setTextColor(ContextCompat.getColor(this@HangAndHistoryActivity, R.color.rise))
                        TextViewUtils.setDrawable(tvBuyType!!, R.mipmap.icon_rise_arrow)
                    } else {
                        tvBuyType?.setTextColor(ContextCompat.getColor(this@HangAndHistoryActivity, R.color.fall))
                        TextViewUtils.setDrawable(tvBuyType!!, R.mipmap.icon_loss_arrow)
                    }
                    tvClose?.text = getString(R.string.unwind_price)
                    // A null unwindPrice passes null to the formatter.
                    tvClosePrice?.text = MoneyFormatter.formatPriceByCoin(
                        itemBean.unwindPrice?.toDouble(), itemBean.symbol
                    )
                    // Example: symbol "btc" is shown as "BTC/USDT".
                    tvBuyCoin?.text = "${itemBean.symbol.toUpperCase()}/USDT"
                    rlRootView?.setOnClickListener(SharePopupClickListener(btnSharePopup))
                    FontUtils.setDinMedium(tvBuyCoin, this@HangAndHistoryActivity)
                    FontUtils.setDinMedium(tvOpenPrice, this@HangAndHistoryActivity)
                    FontUtils.setDinMedium(tvClosePrice, this@HangAndHistoryActivity)
                    // The loaded poster bitmap becomes the background of rlImage, the same view
                    // that is saved to the gallery below.
                    rlImage?.background = drawable
                    if (profitVal.contains("-")) {
                        tvEarning?.setTextColor(ContextCompat.getColor(this@HangAndHistoryActivity, R.color.fall))
                    } else {
                        tvEarning?.setTextColor(ContextCompat.getColor(this@HangAndHistoryActivity, R.color.rise))
                    }
                    val posi =
                        if (profitVal.contains("-")) "" else "+"
                    tvEarning?.text = "$posi${
                        MoneyFormatter.formatFourDecimalsTruncated(
                            profitVal.toDouble() / (itemBean.positionPrice.toDouble() / itemBean.leveraged * itemBean.amount) * 100
                        )
                    }%"
                    tvOpenPrice?.text = MoneyFormatter.formatPriceByCoin(
                        itemBean.positionPrice.toDouble(), itemBean.symbol
                    )
                    val cvSaveToGall =
                        btnSharePopup?.d()?.findViewById<TextView>(R.id.tvSaveQr)
                    cvSaveToGall?.let {
                        it.clicks().subscribe {
                            // Saving needs external storage permission; on success rlImage is
                            // turned into a bitmap, written to the gallery, b() is called on the
                            // popup and a toast confirms.
                            PermissionUtil.externalStorage(object :
                                    PermissionUtil.RequestPermission {
                                    override fun onRequestPermissionSuccess() {
                                        val lBitmap = ImageViewUtil.getBitmap(rlImage!!)
                                        GalleryUtils.saveBitmap(
                                            this@HangAndHistoryActivity,
                                            lBitmap!!
                                        )
                                        btnSharePopup?.b()
                                        ToastUtils.showShort(getString(R.string.saved_grallery))
                                    }

                                    override fun onRequestPermissionFailure(permissions: MutableList<String>?) {
                                        ToastUtils.showShort(getString(R.string.saved_gallery_fail))
                                    }

                                    // A permanent denial shows nothing, unlike a plain denial,
                                    // which shows a failure toast.
                                    override fun onRequestPermissionFailureWithAskNeverAgain(
                                        permissions: MutableList<String>?
                                    ) = Unit

                                },
                                RxPermissions(this@HangAndHistoryActivity),
                                ArmsUtils.obtainAppComponentFromContext(this@HangAndHistoryActivity)
                                    .rxErrorHandler()
                            )
                        }
                    }
                }
            })
        } else {
            // Posters for this sign have not arrived, or the list is empty, so no popup is shown.
            hideLoading()
        }
    }

    private fun requestProfitPoster() {
        // Type "1" fills the profit poster lists; unlike requestLossPoster, it leaves mInviteLink
        // untouched.
        mMineApi.getInvitePoster("1")
            .compose(RxUtils.applySchedulers(this))
            .map(ResponseDataFunction<InventPoster>())
            .subscribe(object :
                ErrorHandleSubscriber<InventPoster>(appComponent.rxErrorHandler()) {
                override fun onNext(inventPoster: InventPoster) {
                    mProfitPosterListBitmap.clear()
                    mProfitPosterListUrl.clear()
                    // URLs are stored at once, in response order; each bitmap is fetched on a
                    // background thread, so the bitmap lists fill later and in no fixed order.
                    for (item in inventPoster.posters) {
                        mProfitPosterListUrl.add(item.posterUrl!!)
                        doAsync {
                            val bitmapByUrl =
                                ImageViewUtil.getBitmapByUrl(item.posterUrl!!)
                            mProfitPosterListBitmap.add(bitmapByUrl!!)
                        }
                    }
                }
            })
    }

    /**
     * Event-bus handler for ticker messages; a null message is ignored.
     */
    @Subscriber
    private fun webSocketMessage(socketCoinInfo: SocketCoinInfo.TickerBean?) {
        if (socketCoinInfo == null) {
            return
        }
        if (!coinNameList.contains(socketCoinInfo.symbol)) {
            mContractCoinList.add(socketCoinInfo)
            coinNameList.add(socketCoinInfo.symbol)
        }
    }

    private fun requestLossPoster() {
        // Type "2" fills the loss poster lists and also supplies the invite link used for the QR
        // code.
        mMineApi.getInvitePoster("2")
            .compose(RxUtils.applySchedulers(this))
            .map(ResponseDataFunction<InventPoster>())
            .subscribe(object :
                ErrorHandleSubscriber<InventPoster>(appComponent.rxErrorHandler()) {
                override fun onNext(inventPoster: InventPoster) {
                    mInviteLink = inventPoster.inviteLink
                    mLossPosterListBitmap.clear()
                    mLossPosterListUrl.clear()
                    for (item in inventPoster.posters) {
                        mLossPosterListUrl.add(item.posterUrl!!)
                        doAsync {
                            val bitmapByUrl =
                                ImageViewUtil.getBitmapByUrl(item.posterUrl!!)
                            mLossPosterListBitmap.add(bitmapByUrl!!)
                        }
                    }
                }
            })
    }


    private fun requestCancelOrder(orderId: String) {
        // The same three-way choice recurs in every request: the "ismnpan" preference selects the
        // mock endpoints, otherwise account type 0 selects the regular ones and 1 the fixed ones.
        val observable = if (SharedPrefUtils.getBoolean("ismnpan")) {
            mContractApi.cancelMockOrder(CancelOrderVo(orderId))
        } else if (mAccountType == 0) {
            mContractApi.cancelOrder(CancelOrderVo(orderId))
        } else {
            mContractApi.cancelFixedOrder(CancelOrderVo(orderId))
        }
        observable.compose(
            RxUtils.applySchedulers(
                this
            )
        ).map(EmptyDataMessageFunction())
            .subscribe(object :
                ErrorHandleSubscriber<String>(appComponent.rxErrorHandler()) {
                override fun onNext(t: String) {
                    // After a successful cancel, page 1 of whatever the user is viewing is
                    // reloaded, following the same routing as pull-to-refresh.
                    mCurPageNum = 1
                    if (mOrderType == 0) {
                        // COMMISSIONED 委托中, COMPLETED 已完成, CANCELLED 已撤销  全部传空字符串
                        if (hangOrderSelectedType == "COMMISSIONED") {
                            requestHangOrder(false)
                        } else {
                            requestHangOrderCur(false)
                        }
                    } else {
                        requestTransRecord(false)
                    }
                }
            })
    }

    /**
     * Inflated fresh on each call; the request methods install it only while the adapter has no
     * empty view.
     */
    private fun getEmptyView(): View {
        val contentView = View.inflate(this, R.layout.empty_view, null)
        contentView.tv_empty_tips.text = getString(R.string.no_record)
        return contentView
    }

    private fun initAccountType() {
        // A null user or a null isTeacher leaves mAccountType at its default of 0.
        mUserInfo?.isTeacher?.let {
            mAccountType = if (it) {
                1
            } else {
                0
            }
        }
    }

    /**
     * 委托中
     */
    private fun requestHangOrder(isShowLoading: Boolean) {
        // Always page "1" with size "100", so open orders load as a single page and load-more is
        // ended for this tab.
        val observable = if (SharedPrefUtils.getBoolean("ismnpan")) {
            mContractApi.getMockLimitList("USDT", "1", "100")
        } else if (mAccountType == 0) {
            mContractApi.getLimitList("USDT", "1", "100")
        } else {
            mContractApi.getFixedLimitList("USDT", "1", "100")
        }
        observable.compose(
            RxUtils.applySchedulers(
                this,
                isShowLoading
            )
        )
            .map(ResponseDataFunction<ArrayList<UserStorage>>())
            .subscribe(object :
                ErrorHandleSubscriber<ArrayList<UserStorage>>(appComponent.rxErrorHandler()) {
                override fun onNext(t: ArrayList<UserStorage>) {
                    refreshLayout.finishRefresh()
                    for (i in t) {
                        // Items are marked "COMMISSIONED" locally after they arrive.
                        i.cfdLimitPriceOrderStatus = "COMMISSIONED"
                    }
                    if (mContractRecordAdapter.emptyView == null) {
                        mContractRecordAdapter.emptyView = getEmptyView()
                    }
                    for (data in t) {
                        // Items in both mode-0 lists are tagged with the hang-order type and the
                        // current account type, for the adapter to use.
                        data.type = ContractOrderType.STATUS_HANG_ORDER.type
                        data.accountType = mAccountType
                    }
                    // An empty result for any page after the first ends load-more; an empty first
                    // page still replaces the list, so the empty view shows.
                    if (t.isEmpty() && mCurPageNum != 1) {
                        mContractRecordAdapter.loadMoreEnd()
                    } else {
                        if (mCurPageNum == 1) {
                            mListData.clear()
                        }
                        mListData.addAll(t)
                        mContractRecordAdapter.setNewData(mListData)
                        // If the loaded rows do not fill the screen, load-more is turned off, so
                        // short lists never ask for page 2.
                        mContractRecordAdapter.disableLoadMoreIfNotFullPage()
                        mContractRecordAdapter.loadMoreComplete()
                    }
                }

                // No page rollback is needed here because this request never uses mCurPageNum.
                override fun onError(t: Throwable) {
                    super.onError(t)
                    refreshLayout.finishRefresh()
                }
            })
    }

    /**
     * 已完成、已撤销及全部委托
     */
    private fun requestHangOrderCur(isShowLoading: Boolean) {
        // Sends the tab's status filter together with the current page and mPageSize.
        val observable = if (SharedPrefUtils.getBoolean("ismnpan")) {
            mContractApi.getMockLimitHistory(
                "USDT",
                hangOrderSelectedType,
                mCurPageNum.toString(),
                mPageSize.toString()
            )
        } else if (mAccountType == 0) {
            mContractApi.getLimitHistory(
                "USDT",
                hangOrderSelectedType,
                mCurPageNum.toString(),
                mPageSize.toString()
            )
        } else {
            mContractApi.getFixedLimitHistory(
                "USDT", hangOrderSelectedType,
                mCurPageNum.toString(),
                mPageSize.toString()
            )
        }
        observable.compose(
            RxUtils.applySchedulers(
                this,
                isShowLoading
            )
        )
            .map(ResponseDataFunction<ArrayList<UserStorage>>())
            .subscribe(object :
                ErrorHandleSubscriber<ArrayList<UserStorage>>(appComponent.rxErrorHandler()) {
                override fun onNext(t: ArrayList<UserStorage>) {
                    refreshLayout.finishRefresh()
                    if (mContractRecordAdapter.emptyView == null) {
                        mContractRecordAdapter.emptyView = getEmptyView()
                    }
                    for (data in t) {
                        data.type = ContractOrderType.STATUS_HANG_ORDER.type
                        data.accountType = mAccountType
                    }
                    // Example: if page 3 comes back empty, load-more ends and mCurPageNum stays at
                    // 3 until the next refresh or tab switch.
                    if (t.isEmpty() && mCurPageNum != 1) {
                        mContractRecordAdapter.loadMoreEnd()
                    } else {
                        if (mCurPageNum == 1) {
                            mListData.clear()
                        }
                        mListData.addAll(t)
                        mContractRecordAdapter.setNewData(mListData)
                        mContractRecordAdapter.disableLoadMoreIfNotFullPage()
                        mContractRecordAdapter.loadMoreComplete()
                    }
                }

                override fun onError(t: Throwable) {
                    super.onError(t)
                    refreshLayout.finishRefresh()
                    // Example: a failure on page 2 steps the counter back to 1 and marks load-more
                    // as failed, so the next scroll asks for page 2 again; a failure on page 1
                    // only stops the refresh.
                    if (mCurPageNum > 1) {
                        mCurPageNum--
                        mContractRecordAdapter.loadMoreFail()
                    }
                }
            })
    }


    /**
     * 获取平仓订单
     */
    private fun requestTransRecord(isRefresh: Boolean) {
        // isRefresh is only passed to applySchedulers as its second argument, which the other
        // requests name isShowLoading.
        val observable = if (SharedPrefUtils.getBoolean("ismnpan")) {
            mContractApi.getMockUnwindList(
                "USDT",
                mCurPageNum.toString(),
                mPageSize.toString()
            )
        } else if (mAccountType == 0) {
            mContractApi.getUnwindList(
                "USDT",
                mCurPageNum.toString(),
                mPageSize.toString()
            )
        } else {
            mContractApi.getFixedOrderHistory(
                "USDT",
                mCurPageNum.toString(),
                mPageSize.toString()
            )
        }
        observable.compose(
            RxUtils.applySchedulers(
                this,
                isRefresh
            )
        )
            .map(ResponseDataFunction<ArrayList<UserStorage>>())
            .subscribe(object :
                ErrorHandleSubscriber<ArrayList<UserStorage>>(appComponent.rxErrorHandler()) {
                override fun onNext(t: ArrayList<UserStorage>) {
                    refreshLayout.finishRefresh()
                    if (mContractRecordAdapter.emptyView == null) {
                        mContractRecordAdapter.emptyView = getEmptyView()
                    }
                    for (data in t) {
                        // Closed positions are tagged with the record type instead of the
                        // hang-order type.
                        data.type = ContractOrderType.STATUS_RECORD.type
                        data.accountType = mAccountType
                    }
                    if (t.isEmpty() && mCurPageNum != 1) {
                        mContractRecordAdapter.loadMoreEnd()
                    } else {
                        if (mCurPageNum == 1) {
                            mListData.clear()
                        }
                        mListData.addAll(t)
                        // The list goes through setNewData and the full-page check only while the
                        // adapter holds no data; after that, new pages just trigger
                        // notifyDataSetChanged.
                        if (mContractRecordAdapter.data.isEmpty()) {
                            mContractRecordAdapter.setNewData(mListData)
                            mContractRecordAdapter.disableLoadMoreIfNotFullPage()
                        } else {
                            mContractRecordAdapter.notifyDataSetChanged()
                        }
                        mContractRecordAdapter.loadMoreComplete()
                    }
                }

                override fun onError(t: Throwable) {
                    super.onError(t)
                    refreshLayout.finishRefresh()
                    if (mCurPageNum > 1) {
                        mCurPageNum--
                        mContractRecordAdapter.loadMoreFail()
                    }
                }
            })
    }

    /**
     * Confirmation popup for cancelling all orders; an empty remind1 leaves both reminder views
     * with their layout text.
     */
    private fun showOneKeyPopup(remind1: String, remind2: String) {
        val unwindPopup = QuickPopupBuilder.a(this)
            .a(R.layout.popup_one_key_unwind_new)
            .a(QuickPopupConfig().d(Gravity.CENTER))
        val mPopup = unwindPopup.c()
        val btnCancel = mPopup?.d()?.findViewById<TextView>(R.id.btnCancel)
        val btnSure = mPopup?.d()?.findViewById<TextView>(R.id.btnSure)
        if (remind1.isNotEmpty()) {
            val tvRemind1 = mPopup?.d()?.findViewById<TextView>(R.id.tvRemind1)
            val tvRemind2 = mPopup?.d()?.findViewById<TextView>(R.id.tvRemind2)
            tvRemind1?.text = remind1
            tvRemind2?.text = remind2
        }
        btnCancel?.setOnClickListener(PopupCancelClickListener(mPopup))
        // Confirming sends the cancel-all request and then calls b() on the popup without waiting
        // for the result.
        btnSure?.setOnClickListener {
            requestOneKeyWithdraw()
            mPopup.b()
        }
    }

    /**
     * On success page 1 is reloaded through requestHangOrderCur whatever tab is selected, and the
     * server's message is shown.
     */
    private fun requestOneKeyWithdraw() {
        val observable = if (SharedPrefUtils.getBoolean("ismnpan")) {
            mContractApi.cancelAllMockOrders(BaseSymbolVO("USDT"))
        } else if (mAccountType == 0) {
            mContractApi.cancelAllOrders(BaseSymbolVO("USDT"))
        } else {
            mContractApi.cancelAllFixedOrders(BaseSymbolVO("USDT"))
        }
        observable.compose(RxUtils.applySchedulers(this, false))
            .map(EmptyDataMessageFunction())
            .subscribe(object : ErrorHandleSubscriber<String>(appComponent.rxErrorHandler()) {
                override fun onNext(t: String) {
                    mCurPageNum = 1
                    requestHangOrderCur(false)
                    showMessage(t)
                }
            })
    }

}
