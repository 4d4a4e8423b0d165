/*
 * Shows one OTC order for the current user and lets them act on it. The order arrives as JSON in
 * the "ORDER_DETAIL" extra, which loadOrderDetailFromIntent parses only to get orderNo and start
 * requestOrderDetail. Each successful response replaces orderDetail, runs bindOrderDetail to set
 * texts and visibility by orderType, status and auditStatus, and then restarts the pay countdown.
 * Click handlers act on the text a button currently shows, so the labels bindOrderDetail writes
 * decide whether a tap cancels, opens payment details, opens the dialer, uploads proof, releases
 * coin or withdraws an appeal. Picked proof files stay in fileMap under keys 0 to 4 until
 * uploadFollowFiles posts them, and every order-changing call, pull-to-refresh, countdown end and
 * RefreshOrderDetail event finishes by calling requestOrderDetail again.
 */
package io.orange.exchange.mvp.ui.otc

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.os.CountDownTimer
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import com.blankj.utilcode.util.ImageUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.TimeUtils
import com.blankj.utilcode.util.ToastUtils
import com.bumptech.glide.Glide
import com.jaeger.library.StatusBarUtil
import com.jakewharton.rxbinding3.view.clicks
import com.jess.arms.di.component.AppComponent
import com.jess.arms.mvp.IPresenter
import com.jess.arms.mvp.IView
import com.jess.arms.utils.PermissionUtil
import com.luck.picture.lib.PictureSelector
import io.orange.exchange.utils.PictureGlideEngine
import com.luck.picture.lib.config.PictureMimeType
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.tbruyelle.rxpermissions2.RxPermissions
import com.yalantis.ucrop.util.FileUtils
import io.orange.exchange.R
import io.orange.exchange.app.BoxExActivity
import io.orange.exchange.app.EmptyDataMessageFunction
import io.orange.exchange.app.ResponseDataFunction
import io.orange.exchange.customview.RoundImageView
import io.orange.exchange.mvp.entity.EmptyData
import io.orange.exchange.mvp.entity.RefreshOrderDetail
import io.orange.exchange.mvp.entity.response.CancelOtcOrderVo
import io.orange.exchange.mvp.entity.response.OtcNoVo
import io.orange.exchange.mvp.entity.response.OtcOrderDetail
import io.orange.exchange.mvp.entity.response.OtcPayInfo
import io.orange.exchange.mvp.entity.response.UserInfo
import io.orange.exchange.mvp.model.api.OtcApi
import io.orange.exchange.utils.ClipboardUtils
import io.orange.exchange.utils.CustomerServiceHelper
import io.orange.exchange.utils.DateUtils
import io.orange.exchange.utils.FileSizeUtils
import io.orange.exchange.utils.FontUtils
import io.orange.exchange.utils.GsonUtils
import io.orange.exchange.utils.ImageViewUtil
import io.orange.exchange.utils.MoneyFormatter
import io.orange.exchange.utils.RxUtils
import io.orange.exchange.utils.TextViewUtils
import io.orange.exchange.utils.UserManager
import io.orange.exchange.utils.SharedPreferenceInstance as UserSharedPreferences
import java.io.File
import java.math.BigDecimal
import java.util.concurrent.TimeUnit
import me.jessyan.rxerrorhandler.handler.ErrorHandleSubscriber
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import org.simple.eventbus.Subscriber
import razerdp.basepopup.QuickPopupBuilder
import razerdp.basepopup.j
import razerdp.widget.QuickPopup

/**
 * Extends BoxExActivity with a plain IPresenter and implements IView itself. Every request in this
 * class goes straight through otcApi and is handled by its own ErrorHandleSubscriber, so no
 * presenter takes part in loading or changing the order.
 */
class OtcOrderDetailUserActivity :BoxExActivity<IPresenter>() , IView {
    /**
     * The Retrofit service is built in setupActivityComponent. The first request starts from
     * initData, so that hook has to have run before then, or this lateinit read throws.
     */
    private lateinit var otcApi: OtcApi
    /**
     * Kept for rxErrorHandler(), which every subscriber and the storage-permission request
     * receive, so failures from all calls on this screen go to one shared handler.
     */
    private lateinit var appComponent: AppComponent
    /**
     * The single pay countdown. startPayCountDown cancels the old timer before it builds a new one
     * after each successful fetch, and onDestroy cancels it so no tick writes to views or starts a
     * request after teardown.
     */
    private var countDownTimer: CountDownTimer ?= null
    /**
     * The latest payment-details popup, replaced after each successful showPayInfoPopup. The pay
     * countdown's onTick finds tvCountDown through it every second, so an open popup shows a live
     * timer. Until the first popup is built this is null, and onTick skips its popup part.
     */
    private var payInfoPopup: QuickPopup ?= null
    /**
     * Set by showCancelOrderPopup. requestOrderDetail calls b() on it before every fetch, so each
     * refresh reaches the most recent cancel popup.
     */
    private var cancelPopup: QuickPopup ?= null
    /**
     * Copied from the fetched order in bindOrderDetail. It follows the total price in the payment
     * popup and in the text the amount copy button puts on the clipboard, and it stays at its
     * initial value until the first bind.
     */
    private var legalCurrency:String = ""
    /**
     * Holds the whole symbol string rather than one side of it, and is appended to the buy or sell
     * title. For example, a symbol "USDT/CNY" gives the str_buy text followed by "USDT/CNY".
     */
    private var tokenName:String = ""
    /**
     * First filled from the intent JSON, so the handlers have orderNo and payType before the fetch
     * returns, then replaced by each server response. Many readers apply !! to it or to its fields
     * and throw when a value is missing.
     */
    private var orderDetail: OtcOrderDetail ?= null
    private var userInfo: UserInfo? = null
    private var payInfoList: java.util.ArrayList<OtcPayInfo> = ArrayList()
    /**
     * The key for every request on this screen. It is set only from the intent JSON; when the
     * extra is missing, it keeps its initial value and pull-to-refresh sends that value.
     */
    private var orderNo:String? = ""
    private var selectedPayType: String = ""
    /**
     * The 1-based slot of the last tapped image view, set just before the picker opens.
     * onActivityResult stores the picked file under curClickPosition-1, so tapping iv3 puts the
     * file at fileMap key 2.
     */
    private var curClickPosition:Int=1
    /**
     * Picked proof files, keyed 0 to 4 by slot. uploadFollowFiles sends every entry,
     * updateImageSlots renumbers keys after a close button is tapped, and bindOrderDetail empties
     * the map when a review is rejected. A successful upload does not empty it, so picks survive
     * refreshes in the other states.
     */
    private var fileMap :HashMap<Int, File> = HashMap()
    private var isFirst=true
    /**
     * Returns true, and initData then sets the status bar colour itself with StatusBarUtil, for
     * day or night mode.
     */
    override fun isForbidSystemBarSet(): Boolean {
       return true
    }
    /**
     * Stores the component and builds otcApi from its repository manager. This is where both
     * lateinit fields get their values.
     */
    override fun setupActivityComponent(appComponent: AppComponent) {
        this.appComponent=appComponent
        otcApi=appComponent.repositoryManager().obtainRetrofitService(OtcApi::class.java)
    }
    override fun initView(savedInstanceState: Bundle?): Int {

        return R.layout.activity_otc_order_detail_user_new
    }
    /**
     * The order of steps matters. Fonts are applied first, then loadOrderDetailFromIntent starts
     * the fetch, then initListeners runs, then the background and status-bar colours are set.
     * initListeners gives refreshLayout the black23 colour and the block below then sets
     * home_black5, so home_black5 or its night variant is the colour that stays.
     */
    @SuppressLint("CheckResult")
    override fun initData(savedInstanceState: Bundle?) {
        userInfo = (UserManager.getInstance()).userInfo
        // The DIN fonts go on the numeric fields before any data arrives, so the values bound
        // later are drawn in those fonts.
        FontUtils.setDinProBold(findViewById<TextView>(R.id.tvTotalPrice),this)
        FontUtils.setDinMedium(findViewById<TextView>(R.id.tvOrderAmount),this)
        FontUtils.setDinMedium(findViewById<TextView>(R.id.tvPriceNum),this)
        FontUtils.setDinMedium(findViewById<TextView>(R.id.tvOrderDate),this)
        FontUtils.setDinMedium(findViewById<TextView>(R.id.tvOrderId),this)
        FontUtils.setDinMedium(findViewById<TextView>(R.id.tvpaytoinfo),this)
        FontUtils.setDinMedium(findViewById<TextView>(R.id.orderdesc),this)
        // This only starts the fetch. Binding happens in requestOrderDetail's onNext, not here.
        loadOrderDetailFromIntent()
        initListeners()
        if (UserSharedPreferences.getInstance().isNightVersion()){
            findViewById<SmartRefreshLayout>(R.id.refreshLayout).setBackgroundColor(resources.getColor(R.color.home_black5_night))
            findViewById<RoundImageView>(R.id.iv1).setImageResource(R.mipmap.iv_bigup_night)
        }else{
            findViewById<SmartRefreshLayout>(R.id.refreshLayout).setBackgroundColor(resources.getColor(R.color.home_black5))
            findViewById<RoundImageView>(R.id.iv1).setImageResource(R.mipmap.iv_bigup)

        }
        if (UserSharedPreferences.getInstance().isNightVersion()){
            StatusBarUtil.setColor(this, ContextCompat.getColor(this, R.color.home_black5_night), 0)
        }else{
            StatusBarUtil.setColor(this, ContextCompat.getColor(this, R.color.home_black5), 0)
        }
        // throttleFirst(500 ms) lets the first tap through and drops any further taps within half
        // a second, here and on every button below. This handler acts only when orderdesc shows
        // exactly the ordercancel string, which bindOrderDetail writes for cancelled orders. The
        // highlighting applied afterwards keeps the same characters, so toString() still matches.
        findViewById<TextView>(R.id.orderdesc).clicks()
            .throttleFirst(500, TimeUnit.MILLISECONDS)
            .subscribe {
                if (findViewById<TextView>(R.id.orderdesc).text.toString().equals(getString(R.string.ordercancel))){
                    callCustomerService()
                }
            }
        // tvRightss always opens customer service. bindOrderDetail makes it visible only in status
        // 2, paid and waiting for release, for both buy and sell orders.
        findViewById<TextView>(R.id.tvRightss).clicks()
            .throttleFirst(500, TimeUnit.MILLISECONDS)
            .subscribe {
                callCustomerService()
            }
        // btnleft acts on the label bindOrderDetail gave it: cancel_order opens the cancel popup,
        // prepayinfos reopens the payment details and contactbuss opens the dialer for the
        // counterparty. Any other label does nothing.
        findViewById<TextView>(R.id.btnleft).clicks()
            .throttleFirst(500, TimeUnit.MILLISECONDS)
            .subscribe {
                if (findViewById<TextView>(R.id.btnleft).text.toString().equals(getString(R.string.cancel_order))){
                    showCancelOrderPopup()
                }else if (findViewById<TextView>(R.id.btnleft).text.toString().equals(getString(R.string.prepayinfos))){
                    // payType must be non-null here, or the !! throws. The payType value, not the
                    // button label, picks the bank, alipay or wechat layout inside the popup.
                    showPayInfoPopup(orderDetail?.payType!!)
                }else if (findViewById<TextView>(R.id.btnleft).text.toString().equals(getString(R.string.contactbuss))){
                    callCounterparty()
                }
            }
        // btnright labels also come from bindOrderDetail. gotopayit (unpaid buy order with no
        // review under way) opens payment details, contact_bossman (buy order under review) opens
        // the dialer, upload_folow (proof rejected or not yet uploaded) uploads fileMap, and
        // str_releasecoins (paid sell order) asks the user to confirm the release.
        findViewById<TextView>(R.id.btnright).clicks()
            .throttleFirst(500, TimeUnit.MILLISECONDS)
            .subscribe {
                if (findViewById<TextView>(R.id.btnright).text.toString().equals(getString(R.string.gotopayit))){
                    showPayInfoPopup(orderDetail?.payType!!)
                }else if (findViewById<TextView>(R.id.btnright).text.toString().equals(getString(R.string.contactbuss))){
                    callCounterparty()
                }else if (findViewById<TextView>(R.id.btnright).text.toString().equals(getString(R.string.contact_bossman))){
                    callCounterparty()
                }else if (findViewById<TextView>(R.id.btnright).text.toString().equals(getString(R.string.upload_folow))){
                    uploadFollowFiles()
                }else if (findViewById<TextView>(R.id.btnright).text.toString().equals(getString(R.string.str_releasecoins))){
                    showReleaseCoinPopup()
                }
            }
        // A second subscription on orderdesc. Both stay active, so every tap is tested against the
        // exact ordercancel match above and against this substring check. The pay countdown can
        // rewrite orderdesc every second, so the test uses whatever text is shown at tap time.
        findViewById<TextView>(R.id.orderdesc).clicks()
            .throttleFirst(500, TimeUnit.MILLISECONDS)
            .subscribe {
                if (findViewById<TextView>(R.id.orderdesc).text.toString().contains("请联系在线客服")){
                    callCustomerService()
                }
            }
    }


    /**
     * Returning true registers this screen with the event bus, which is what lets
     * onRefreshOrderDetail receive RefreshOrderDetail posts.
     */
    override fun useEventBus(): Boolean {
        return true
    }
    /**
     * Cancels the pay countdown before the base teardown, so no later tick touches views or starts
     * a request for a destroyed screen.
     */
    override fun onDestroy() {
        countDownTimer?.cancel()
        super.onDestroy()
    }
    /**
     * Any RefreshOrderDetail post refetches the current orderNo. The event's contents are never
     * read, so it acts as a plain signal to every subscribed instance.
     */
    @Subscriber
    private fun onRefreshOrderDetail(refreshOrderDetail: RefreshOrderDetail) {
        requestOrderDetail(orderNo)
    }
    /**
     * Parses the extra into OtcOrderDetail only to seed orderDetail and orderNo; the views are
     * filled from the server response, not from this copy. With no extra it returns at once,
     * leaving orderNo unchanged and sending no request.
     */
    private fun loadOrderDetailFromIntent() {
        val orderDetailJson = intent.getStringExtra("ORDER_DETAIL")
        if (orderDetailJson.isNullOrEmpty()) return
        orderDetail= GsonUtils.fromJsonToClass(orderDetailJson, OtcOrderDetail::class.java) as OtcOrderDetail

        orderNo=orderDetail?.orderNo
        requestOrderDetail(orderNo)

        afterOrderLoad()
    }

private fun afterOrderLoad() {
}



    /**
     * Besides wiring taps, sets the toolbar title and a refresh background. bindOrderDetail later
     * replaces the title with buy or sell plus tokenName, and initData overrides the background
     * after this returns.
     */
    @SuppressLint("CheckResult")
    private fun initListeners() {
        findViewById<TextView>(R.id.toolbar_title).text=getString(R.string.order_detail)
        if (UserSharedPreferences.getInstance().isNightVersion()){
            findViewById<SmartRefreshLayout>(R.id.refreshLayout).setBackgroundColor(resources.getColor(R.color.black23_night))
        }else{
            findViewById<SmartRefreshLayout>(R.id.refreshLayout).setBackgroundColor(resources.getColor(R.color.black23))
        }
        // Copies orderNo, which came from the intent JSON, rather than reading the tvOrderId text
        // filled from the fetched order.
        findViewById<TextView>(R.id.tvCopy).setOnClickListener {
            ClipboardUtils.copyText(orderNo)
            showMessage(getString(R.string.had_copy_to_clipboard))
        }
        // Pull-to-refresh refetches the order. requestOrderDetail calls finishRefresh in both
        // onNext and onError, so the spinner stops whether the fetch succeeds or fails.
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshListener {
            requestOrderDetail(orderNo)
            afterOrderLoad()
        }
        // bindOrderDetail leaves tvBlueButton visible only in the appealed state (status 5):
        // labelled get_payways for buy orders and release_coin_now for sell orders. In every other
        // state it gets a label but stays hidden.
        findViewById<TextView>(R.id.tvBlueButton).clicks()
            .throttleFirst(500, TimeUnit.MILLISECONDS)
            .subscribe {
                when (findViewById<TextView>(R.id.tvBlueButton).text.toString()) {
                    getString(R.string.release_coin_now) -> {
                        showReleaseCoinPopup()
                    }
                    getString(R.string.upload_folow) -> {
                        uploadFollowFiles()
                    }
                    getString(R.string.get_payways) -> {
                        // get_payways and gotopayit both open the same payment popup. What differs
                        // inside it is decided by btnleft's label, not by which label was tapped
                        // here.
                        showPayInfoPopup(orderDetail?.payType!!)
                    }
                    getString(R.string.gotopayit) -> {
                        showPayInfoPopup(orderDetail?.payType!!)
                    }
                    getString(R.string.contact_serverman) -> {
                        callCustomerService()
                    }
                    getString(R.string.contactbuss) -> {
                        callCounterparty()
                    }
                }
            }
        findViewById<TextView>(R.id.tvRedButton).clicks()
            .throttleFirst(500, TimeUnit.MILLISECONDS)
            .subscribe {
                when (findViewById<TextView>(R.id.tvRedButton).text.toString()) {
                    getString(R.string.appeal) -> {
                        // Worked cases: a buy order (orderType 2) that is still unpaid (status 1)
                        // gives "1"; a sell order (orderType 1) in status 2 gives "4"; everything
                        // else, such as a buy order in status 2 or a null orderDetail, falls
                        // through to "2". The result goes to OtcAppealActivity together with the
                        // order's orderNo.
                        val appealType = when {
                            orderDetail?.orderType == "2" && orderDetail?.status == "1" -> "1"
                            orderDetail?.orderType == "1"&& orderDetail?.status == "2" -> "4"

                            else -> "2"
                        }
                        OtcAppealActivity.start(this, orderDetail?.orderNo, appealType)
                    }
                    getString(R.string.prepayinfos) -> {
                        showPayInfoPopup(orderDetail?.payType!!)
                    }
                    getString(R.string.contact_serverman) ->  {
                        callCustomerService()
                    }
                }
            }
        // withdraw_appeal calls requestCancelAppeal immediately, with no confirmation popup.
        // Cancelling an order goes through showCancelOrderPopup, and releasing coin goes through
        // its own popup.
        findViewById<TextView>(R.id.tvYellowButton).clicks()
            .throttleFirst(500, TimeUnit.MILLISECONDS)
            .subscribe {
                when (findViewById<TextView>(R.id.tvYellowButton).text.toString()) {
                    getString(R.string.withdraw_appeal) -> {
                        requestCancelAppeal()
                    }
                    getString(R.string.contact_serverman) -> {
                        callCustomerService()
                    }
                    getString(R.string.cancel_order) -> {
                        showCancelOrderPopup()
                    }
                    getString(R.string.contactbuss) -> {
                        callCounterparty()
                    }
                }
            }
        // Each of iv1 to iv5 records its 1-based slot before the picker opens, and
        // onActivityResult relies on that value to choose the view and the fileMap key. In the
        // under-review state, bindOrderDetail disables these views so taps never reach the picker,
        // and requestOrderDetail re-enables them before each fetch.
        findViewById<RoundImageView>(R.id.iv1).clicks()
            .throttleFirst(500, TimeUnit.MILLISECONDS)
            .subscribe {
                curClickPosition=1
                openAlbumPicker()
            }
        findViewById<RoundImageView>(R.id.iv2).clicks()
               .throttleFirst(500, TimeUnit.MILLISECONDS)
               .subscribe {
                   curClickPosition=2
                   openAlbumPicker()
               }
        findViewById<RoundImageView>(R.id.iv3).clicks()
               .throttleFirst(500, TimeUnit.MILLISECONDS)
               .subscribe {
                   curClickPosition=3
                   openAlbumPicker()
               }
        findViewById<RoundImageView>(R.id.iv4).clicks()
               .throttleFirst(500, TimeUnit.MILLISECONDS)
               .subscribe {
                   curClickPosition=4
                   openAlbumPicker()
               }
        findViewById<RoundImageView>(R.id.iv5).clicks()
               .throttleFirst(500, TimeUnit.MILLISECONDS)
               .subscribe {
                   curClickPosition=5
                   openAlbumPicker()
               }
        findViewById<ImageView>(R.id.cl1).clicks()
            .throttleFirst(500, TimeUnit.MILLISECONDS)
            .subscribe {
                updateImageSlots(0)
            }
        findViewById<ImageView>(R.id.cl2).clicks()
            .throttleFirst(500, TimeUnit.MILLISECONDS)
            .subscribe {
                fileMap.remove(1)
                updateImageSlots(1)
            }
        findViewById<ImageView>(R.id.cl3).clicks()
            .throttleFirst(500, TimeUnit.MILLISECONDS)
            .subscribe {
                fileMap.remove(2)
                updateImageSlots(2)
            }
        findViewById<ImageView>(R.id.cl4).clicks()
            .throttleFirst(500, TimeUnit.MILLISECONDS)
            .subscribe {
                fileMap.remove(3)
                updateImageSlots(3)

            }
        findViewById<ImageView>(R.id.cl5).clicks()
            .throttleFirst(500, TimeUnit.MILLISECONDS)
            .subscribe {
                fileMap.remove(4)
                updateImageSlots(4)
            }
    }
    /**
     * Removes slot positonS from fileMap and shifts every higher key down by one, so the keys stay
     * contiguous from 0. Example: keys {0,1,2} with positonS=1 gives {0,1}, with the old key 2 now
     * at 1. The callers for cl2..cl5 have already removed the key themselves. For cl1 (positonS 0)
     * the loop below skips key 0 itself, so a map holding keys {0,1} becomes {0}.
     */
    private fun updateImageSlots(positonS: Int){
        val mFileMapNew=HashMap<Int,File>()
        // When the map holds a single entry and slot 0 is being closed, that entry is dropped
        // whatever its key; for example, {0:a} becomes empty.
        if (positonS == 0 && fileMap.size ==1 ){
            fileMap.clear()
        }else{
            for ((key,value) in  fileMap){
                if (key == positonS) continue
                if (positonS < key){
                    mFileMapNew[key-1]=value
                }else{
                    mFileMapNew[key]=value
                }
            }
        }
        // The old map object is emptied and fileMap now points at the rebuilt one, so the layout
        // code below and later uploads see the renumbered keys.
        fileMap.clear()
        fileMap=mFileMapNew
        // Shows the placeholder for the first empty slot and hides the slot after it. With n files
        // left, slot n+1 shows the upload placeholder without its close button and slot n+2 is
        // hidden. For example, two files left puts the placeholder in iv3 and hides rl4, iv4 and
        // cl4; slots above that keep whatever visibility they had.
        when(fileMap.size){
            0 -> {
                    findViewById<RelativeLayout>(R.id.rl1).visibility= View.VISIBLE
                    findViewById<ImageView>(R.id.cl1).visibility=View.GONE
                    if (UserSharedPreferences.getInstance().isNightVersion()){
                        findViewById<RoundImageView>(R.id.iv1).setImageResource(R.mipmap.iv_bigup_night)
                    }else{
                        findViewById<RoundImageView>(R.id.iv1).setImageResource(R.mipmap.iv_bigup)
                    }
                    findViewById<RelativeLayout>(R.id.rl2).visibility=View.GONE
                    findViewById<RoundImageView>(R.id.iv2).visibility=View.GONE
                    findViewById<ImageView>(R.id.cl2).visibility=View.GONE
                }
                1 -> {
                    findViewById<RelativeLayout>(R.id.rl2).visibility= View.VISIBLE
                    findViewById<RoundImageView>(R.id.iv2).visibility= View.VISIBLE
                    if (UserSharedPreferences.getInstance().isNightVersion()){
                        findViewById<RoundImageView>(R.id.iv2).setImageResource(R.mipmap.iv_bigup_night)
                    }else{
                        findViewById<RoundImageView>(R.id.iv2).setImageResource(R.mipmap.iv_bigup)
                    }
                    findViewById<ImageView>(R.id.cl2).visibility=View.GONE
                    findViewById<RelativeLayout>(R.id.rl3).visibility=View.GONE
                    findViewById<RoundImageView>(R.id.iv3).visibility=View.GONE
                    findViewById<ImageView>(R.id.cl3).visibility=View.GONE
                }
                2 -> {
                    findViewById<RelativeLayout>(R.id.rl3).visibility= View.VISIBLE
                    findViewById<RoundImageView>(R.id.iv3).visibility= View.VISIBLE
                    if (UserSharedPreferences.getInstance().isNightVersion()){
                        findViewById<RoundImageView>(R.id.iv3).setImageResource(R.mipmap.iv_bigup_night)
                    }else{
                        findViewById<RoundImageView>(R.id.iv3).setImageResource(R.mipmap.iv_bigup)
                    }
                    findViewById<ImageView>(R.id.cl3).visibility=View.GONE
                    findViewById<RelativeLayout>(R.id.rl4).visibility=View.GONE
                    findViewById<RoundImageView>(R.id.iv4).visibility=View.GONE
                    findViewById<ImageView>(R.id.cl4).visibility=View.GONE
                }
                3 -> {
                    findViewById<RelativeLayout>(R.id.rl4).visibility= View.VISIBLE
                    findViewById<RoundImageView>(R.id.iv4).visibility= View.VISIBLE
                    if (UserSharedPreferences.getInstance().isNightVersion()){
                        findViewById<RoundImageView>(R.id.iv4).setImageResource(R.mipmap.iv_bigup_night)
                    }else{
                        findViewById<RoundImageView>(R.id.iv4).setImageResource(R.mipmap.iv_bigup)
                    }
                    findViewById<ImageView>(R.id.cl4).visibility=View.GONE
                    findViewById<RelativeLayout>(R.id.rl5).visibility=View.GONE
                    findViewById<RoundImageView>(R.id.iv5).visibility=View.GONE
                    findViewById<ImageView>(R.id.cl5).visibility=View.GONE
                }
                4 -> {
                    findViewById<RelativeLayout>(R.id.rl5).visibility= View.VISIBLE
                    findViewById<RoundImageView>(R.id.iv5).visibility= View.VISIBLE
                    findViewById<ImageView>(R.id.cl5).visibility=View.GONE
                    if (UserSharedPreferences.getInstance().isNightVersion()){
                        findViewById<RoundImageView>(R.id.iv5).setImageResource(R.mipmap.iv_bigup_night)
                    }else{
                        findViewById<RoundImageView>(R.id.iv5).setImageResource(R.mipmap.iv_bigup)
                    }
                }
            }
            // The second row ll2 appears once three or more files remain, so two files hide it.
            // onActivityResult shows ll2 at the same counts, while the server-file view in
            // bindOrderDetail needs more than three.
            if (fileMap.size <3){
                findViewById<LinearLayout>(R.id.ll2).visibility=View.GONE
            }else{
                findViewById<LinearLayout>(R.id.ll2).visibility=View.VISIBLE

            }

            // Reloads every remaining thumbnail because keys may have shifted. After closing slot
            // 2 in {0:a,1:b,2:c}, the map becomes {0:a,1:c}, so iv2 now shows c and iv3 holds the
            // placeholder set above.
            for (index in 0 until fileMap.size){
                when(index){
                    0 -> {
                        Glide.with(this)
                            .asBitmap()
                            .load(Uri.fromFile(fileMap[0]))
                            .into(findViewById<RoundImageView>(R.id.iv1))
                    }
                    1 -> {
                        Glide.with(this)
                            .asBitmap()
                            .load(Uri.fromFile(fileMap[1]))
                            .into(findViewById<RoundImageView>(R.id.iv2))
                    }
                    2 -> {
                        Glide.with(this)
                            .asBitmap()
                            .load(Uri.fromFile(fileMap[2]))
                            .into(findViewById<RoundImageView>(R.id.iv3))
                    }
                    3 -> {
                        Glide.with(this)
                            .asBitmap()
                            .load(Uri.fromFile(fileMap[3]))
                            .into(findViewById<RoundImageView>(R.id.iv4))
                    }
                    4 -> {
                        Glide.with(this)
                            .asBitmap()
                            .load(Uri.fromFile(fileMap[4]))
                            .into(findViewById<RoundImageView>(R.id.iv5))
                    }
                }
            }
    }
    /**
     * Sends every file in fileMap as one multipart upload. It does nothing without an orderDetail
     * and shows the upfol_first toast when no file has been picked.
     */
    private fun uploadFollowFiles() {
        if (orderDetail==null){
            return
        }
        val fileList: MutableList<MultipartBody.Part> = arrayListOf()
        //判断是否上传了凭证
        if (fileMap.size == 0) {
            ToastUtils.showShort(getString(R.string.upfol_first))
            return
        }
        // Each part's media type is built from the file name and its key: a name containing "png"
        // gives "image<key>/png", anything else gives "video<key>/mp4". For example, key 0 "a.png"
        // becomes "image0/png" and key 2 "b.jpg" becomes "video2/mp4". All parts share the form
        // field name "file" and keep the file's own name.
        for (kye in fileMap.keys) {
            fileMap[kye]?.apply {
                val suffix = if (name.contains("png")) "image" else "video"

                val mimeType = if (name.contains("png")) "/png" else "/mp4"
                val media = "$suffix$kye$mimeType".toMediaTypeOrNull()
                val fileBody: RequestBody = fileMap[kye]!!.asRequestBody(media)
                val filePart: MultipartBody.Part = MultipartBody.Part.createFormData(
                    "file",
                    fileMap[kye]!!.name,
                    fileBody
                )
                fileList.add(filePart)
            }

        }
        //判断是否添加

        if (!(fileList.isNotEmpty())) {
            ToastUtils.showShort(getString(R.string.upfollfi))
        }
        // The request carries the fixed text part "6", the orderNo from orderDetail and then the
        // file parts, in that order. On success the order is refetched so the new review state
        // gets bound, but fileMap keeps its files.
        otcApi.uploadBankFile(
            "6".toRequestBody(), orderDetail!!.orderNo.toRequestBody(), fileList)
            .compose(RxUtils.applySchedulers(this))
            .map(EmptyDataMessageFunction())
            .subscribe(object : ErrorHandleSubscriber<String>(appComponent.rxErrorHandler()) {
                override fun onNext(path: String) {
                    requestOrderDetail(orderNo)
                }
            })
    }

    /**
     * Requests external-storage access through PermissionUtil. Once access is granted, it opens
     * the gallery for images and videos with compression on, a one-item limit and single
     * selection, under request code 1, which is the code onActivityResult handles. Both denial
     * callbacks are empty, so a refused permission just leaves the picker closed.
     */
    private fun openAlbumPicker() {
        val requestPermission =
            //授权回调
            object : PermissionUtil.RequestPermission {
                override fun onRequestPermissionSuccess() {
                    PictureSelector.create(this@OtcOrderDetailUserActivity)
                        .openGallery(PictureMimeType.ofAll())
                        .imageEngine(PictureGlideEngine)
                        .compress(true) // 是否压缩  true Or false
                        .maxSelectNum(1) //最大选择数量
                        .selectionMode(1) // 是否单选
                        .forResult(1) //图片选择回调
                }

                //单个权限失败回调
                override fun onRequestPermissionFailure(permissions: List<String>?) {
                }

                //权限失败回调并且点击了不再询问
                override fun onRequestPermissionFailureWithAskNeverAgain(permissions: List<String>?) {
                }

            }
        PermissionUtil.externalStorage(requestPermission, RxPermissions(this), appComponent.rxErrorHandler())
    }
    /**
     * Handles only a successful result for request code 1 and reads the first selected item, so an
     * empty selection list would throw. A video goes through a size check and is shown through a
     * Glide bitmap load; an image uses its compressed path and is decoded straight into the slot.
     * Both then go into fileMap.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                1 -> {
                    val selectData = PictureSelector.obtainMultipleResult(data)
                    var imageFile = File("")
                    if (selectData[0].mimeType?.startsWith("video") == true){
                        imageFile=   try {
                            // The picker path is parsed as a Uri and resolved to a file path
                            // through FileUtils.getPath. If that throws, the raw path is used as a
                            // plain file path instead.
                            val uri = Uri.parse(selectData[0].path)
                            val path = FileUtils.getPath(this, uri)
                            File(path)
                        }catch (e:Exception){
                            File(selectData[0].path)
                        }
                        // A converted size above 50 is refused with the singlemaxfif toast. The
                        // return comes before the slot view or fileMap changes, so the tapped slot
                        // keeps its previous content.
                        val length = FileSizeUtils.getFileLength(imageFile)
                        val format =FileSizeUtils.convertFileSize(length, 3)
                        if (format >50){
                            ToastUtils.showShort(getString(R.string.singlemaxfif))
                            return
                        }
                        // Shows the video in the tapped slot and reveals that slot's close button.
                        // A curClickPosition outside 1 to 5 matches no branch, but the file is
                        // still stored below.
                        when (curClickPosition) {
                            1 -> {
                                Glide.with(this)
                                    .asBitmap()
                                    .load(Uri.fromFile(imageFile))
                                    .into(findViewById<RoundImageView>(R.id.iv1))
                                findViewById<ImageView>(R.id.cl1).visibility=View.VISIBLE
                            }
                            2 -> {
                                Glide.with(this)
                                    .asBitmap()
                                    .load(Uri.fromFile(imageFile))
                                    .into(findViewById<RoundImageView>(R.id.iv2))
                                findViewById<ImageView>(R.id.cl2).visibility=View.VISIBLE
                            }
                            3 -> {
                                Glide.with(this)
                                    .asBitmap()
                                    .load(Uri.fromFile(imageFile))
                                    .into(findViewById<RoundImageView>(R.id.iv3))
                                findViewById<ImageView>(R.id.cl3).visibility=View.VISIBLE
                            }
                            4 -> {
                                Glide.with(this)
                                    .asBitmap()
                                    .load(Uri.fromFile(imageFile))
                                    .into(findViewById<RoundImageView>(R.id.iv4))
                                findViewById<ImageView>(R.id.cl4).visibility=View.VISIBLE
                            }
                            5 -> {
                                Glide.with(this)
                                    .asBitmap()
                                    .load(Uri.fromFile(imageFile))
                                    .into(findViewById<RoundImageView>(R.id.iv5))
                                findViewById<ImageView>(R.id.cl5).visibility=View.VISIBLE
                            }
                        }
                    }else{
                        // Images use compressPath, the copy PictureSelector provides because
                        // compress(true) was requested, so that copy is what gets uploaded later.
                        imageFile = File(selectData[0].compressPath)

                        when (curClickPosition) {
                            1 -> {
                                findViewById<RoundImageView>(R.id.iv1).setImageBitmap(ImageUtils.getBitmap(imageFile))
                                findViewById<ImageView>(R.id.cl1).visibility=View.VISIBLE

                            }
                            2 -> {
                                findViewById<RoundImageView>(R.id.iv2).setImageBitmap(ImageUtils.getBitmap(imageFile))
                                findViewById<ImageView>(R.id.cl2).visibility=View.VISIBLE

                            }
                            3 -> {
                                findViewById<RoundImageView>(R.id.iv3).setImageBitmap(ImageUtils.getBitmap(imageFile))
                                findViewById<ImageView>(R.id.cl3).visibility=View.VISIBLE

                            }
                            4 -> {
                                findViewById<RoundImageView>(R.id.iv4).setImageBitmap(ImageUtils.getBitmap(imageFile))
                                findViewById<ImageView>(R.id.cl4).visibility=View.VISIBLE

                            }
                            5 -> {
                                findViewById<RoundImageView>(R.id.iv5).setImageBitmap(ImageUtils.getBitmap(imageFile))
                                findViewById<ImageView>(R.id.cl5).visibility=View.VISIBLE

                            }
                        }
                    }
                        // Stores the file under the 0-based key. Picking again for a filled slot
                        // overwrites that key and the size stays the same; for example, re-picking
                        // slot 1 in {0:a} gives {0:new} with size 1.
                        fileMap[curClickPosition-1]=imageFile
                    // Reveals the placeholder for the next slot: with n files, slot n+1 becomes
                    // visible, and three or four files also show the second row ll2. Five files
                    // match no branch, so no sixth slot is revealed.
                    when(fileMap.size){
                            1 -> {
                                findViewById<RelativeLayout>(R.id.rl2).visibility= View.VISIBLE
                                findViewById<RoundImageView>(R.id.iv2).visibility= View.VISIBLE
                                if (UserSharedPreferences.getInstance().isNightVersion()){
                                    findViewById<RoundImageView>(R.id.iv2).setImageResource(R.mipmap.iv_bigup_night)
                                }else{
                                    findViewById<RoundImageView>(R.id.iv2).setImageResource(R.mipmap.iv_bigup)
                                }
                            }
                            2 -> {
                                findViewById<RelativeLayout>(R.id.rl3).visibility= View.VISIBLE
                                findViewById<RoundImageView>(R.id.iv3).visibility= View.VISIBLE
                                if (UserSharedPreferences.getInstance().isNightVersion()){
                                    findViewById<RoundImageView>(R.id.iv3).setImageResource(R.mipmap.iv_bigup_night)
                                }else{
                                    findViewById<RoundImageView>(R.id.iv3).setImageResource(R.mipmap.iv_bigup)
                                }
                            }
                            3 -> {
                                findViewById<LinearLayout>(R.id.ll2).visibility=View.VISIBLE
                                findViewById<RelativeLayout>(R.id.rl4).visibility= View.VISIBLE
                                findViewById<RoundImageView>(R.id.iv4).visibility= View.VISIBLE
                                if (UserSharedPreferences.getInstance().isNightVersion()){
                                    findViewById<RoundImageView>(R.id.iv4).setImageResource(R.mipmap.iv_bigup_night)
                                }else{
                                    findViewById<RoundImageView>(R.id.iv4).setImageResource(R.mipmap.iv_bigup)
                                }

                            }
                            4 -> {
                                findViewById<LinearLayout>(R.id.ll2).visibility=View.VISIBLE
                                findViewById<RelativeLayout>(R.id.rl5).visibility= View.VISIBLE
                                findViewById<RoundImageView>(R.id.iv5).visibility= View.VISIBLE
                                if (UserSharedPreferences.getInstance().isNightVersion()){
                                    findViewById<RoundImageView>(R.id.iv5).setImageResource(R.mipmap.iv_bigup_night)
                                }else{
                                    findViewById<RoundImageView>(R.id.iv5).setImageResource(R.mipmap.iv_bigup)
                                }
                            }
                        }
                    }
                }

            }
    }
private fun onImageSelected(imageFile: File) {
}

    private fun resetPayTypeIcons() {
        TextViewUtils.setIcon(findViewById<TextView>(R.id.ivWechat), R.mipmap.otc_unselected_wechat)
        TextViewUtils.setIcon(findViewById<TextView>(R.id.ivAlipay), R.mipmap.otc_unselected_alipay)
        TextViewUtils.setIcon(findViewById<TextView>(R.id.ivBank), R.mipmap.otc_unselected_bank)
    }

    /**
     * Writes the fetched order into the views: shared fields first, then one block per orderType
     * and status that sets labels, colours and visibility, then the pay-method row for cancelled
     * orders. Many views are written more than once along the way and the last write wins. The
     * button labels set here are exactly what the click handlers compare against.
     */
    private fun bindOrderDetail() {
        findViewById<TextView>(R.id.upfollowtext).text=getString(R.string.otc_detailtips)
        // A zero deposit hides the line. Otherwise the double goes through its string form into
        // BigDecimal, which avoids the long binary expansion of the double itself, and then
        // stripTrailingZeros: 12.50 prints as "12.5" and 100.0 prints as "100" via toPlainString.
        // Later status blocks rewrite this text but never make a hidden line visible again.
        if (orderDetail?.cashDeposit ==0.0){
            findViewById<TextView>(R.id.tvusdtmoney).visibility=View.GONE
        }else{
            findViewById<TextView>(R.id.tvusdtmoney).visibility=View.VISIBLE
            findViewById<TextView>(R.id.tvusdtmoney).text=getString(R.string.haspay_money, orderDetail?.let { BigDecimal(it.cashDeposit.toString()).stripTrailingZeros() }!!.toPlainString())
        }

        // For any status other than 1, ivPayAway shows the selected icon for a single payType
        // code: 01 the bank drawable, 02 the alipay drawable, 03 the wechat drawable. A
        // comma-separated list or any other value leaves the image as it was.
        if (orderDetail?.status != "1"){
            when(orderDetail?.payType ?: ""){
                "01" -> {
                    findViewById<ImageView>(R.id.ivPayAway).setImageResource(R.mipmap.otc_bank_selected)
                }
                "02" ->{
                    findViewById<ImageView>(R.id.ivPayAway).setImageResource(R.mipmap.otc_alipay_selected)
                }
                "03" -> {
                    findViewById<ImageView>(R.id.ivPayAway).setImageResource(R.mipmap.otc_wechat_selected)
                }
            }
        }

    // Every hyphen in createTime becomes a slash, so a hyphenated date shows with slashes.
    findViewById<TextView>(R.id.tvOrderDate).text = orderDetail?.createTime?.replace("-","/")
    findViewById<TextView>(R.id.tvOrderAmount).text = MoneyFormatter.formatQuantity(orderDetail?.quantity)
    // tvTotalPrice holds the amount with a "¥ " prefix. The payment popup and the amount copy
    // button reuse this text, so they show the same prefix followed by a space and legalCurrency.
    findViewById<TextView>(R.id.tvPriceNum).text = "¥ " + MoneyFormatter.formatPrice(orderDetail?.price)
        findViewById<TextView>(R.id.tvOrderId).text = orderDetail?.orderNo
    findViewById<TextView>(R.id.tvTotalPrice).text = "¥ " + MoneyFormatter.formatPrice(orderDetail?.amount)
        findViewById<TextView>(R.id.tvbossName).text = orderDetail?.providerName
        orderDetail?.symbol?.split("/")
        // symbol and legalCurrency must be present in every response. The !! throws otherwise, and
        // the rest of bindOrderDetail does not run.
        tokenName=orderDetail?.symbol!!
            legalCurrency=orderDetail?.legalCurrency!!

        val providerWallet = orderDetail?.payType
        // payType may hold one code or a comma-separated list, and each code it contains makes its
        // icon visible: "01,03" shows ivBank and ivWechat, while "02" shows only ivAlipay. No icon
        // is ever hidden here, so icons keep any visibility they had before.
        if (!providerWallet.isNullOrEmpty()) {

        if (providerWallet.contains(",")) {
            val providerWalletSplit = providerWallet.split(",")
            if (providerWalletSplit.isEmpty()) return
            for (split in providerWalletSplit) {
                when (split) {
                    "01" -> {
                        findViewById<TextView>(R.id.ivBank).visibility = View.VISIBLE
                    }
                    "02" -> {
                        findViewById<TextView>(R.id.ivAlipay).visibility = View.VISIBLE
                    }
                    "03" -> {
                        findViewById<TextView>(R.id.ivWechat).visibility = View.VISIBLE
                    }
                }
            }
        } else {
            when (providerWallet) {
                "01" -> {
                    findViewById<TextView>(R.id.ivBank).visibility = View.VISIBLE
                }
                "02" -> {
                    findViewById<TextView>(R.id.ivAlipay).visibility = View.VISIBLE
                }
                "03" -> {
                    findViewById<TextView>(R.id.ivWechat).visibility = View.VISIBLE
                }
            }
        }
        }

        // Every orderType other than "2", null included, is bound by the sell branch below.
        if (orderDetail?.orderType == "2") {
        //买币订单
            findViewById<TextView>(R.id.toolbar_title).text=getString(R.string.str_buy)+tokenName

            findViewById<TextView>(R.id.tvRole).text = getString(R.string.bossman)
            when (orderDetail?.status) {
                "1"->{
                    // Unpaid buy order. The three top buttons are hidden, so actions here go
                    // through btnleft and btnright, whose labels depend on the auditStatus checks
                    // below.
                    findViewById<LinearLayout>(R.id.llbossinfo).visibility=View.GONE
                    findViewById<RelativeLayout>(R.id.rlOrderunpay).visibility=View.GONE
                    // 未支付
                    findViewById<TextView>(R.id.tvBlueButton).text=getString(R.string.upload_folow)
                    findViewById<TextView>(R.id.tvBlueButton).visibility = View.GONE
                    findViewById<TextView>(R.id.tvRedButton).visibility = View.GONE
                    findViewById<TextView>(R.id.tvYellowButton).text = getString(R.string.cancel_order)
                    if (UserSharedPreferences.getInstance().isNightVersion()){
                        findViewById<TextView>(R.id.tvYellowButton).setBackgroundResource(R.drawable.shape_contract_oryellow)
                    }else{
                        findViewById<TextView>(R.id.tvYellowButton).setBackgroundResource(R.drawable.otc_cancel)
                    }
                    findViewById<TextView>(R.id.tvYellowButton).visibility = View.GONE
                    findViewById<TextView>(R.id.tvOrderUnPay).text = getString(R.string.unpayed)
                    findViewById<TextView>(R.id.tvOrderUnPay).setTextColor(

                    ContextCompat.getColor(this, R.color.fall))
                    //审核状态  1待审核、2审核通过、3拒绝 4未上传
                    if (orderDetail?.auditStatus == "2"){
                        // An approved review hides both the upload area and the review status row.
                        findViewById<LinearLayout>(R.id.llupshowfollow).visibility=View.GONE
                        findViewById<LinearLayout>(R.id.rlupstatus).visibility=View.GONE

                    }else{
                        findViewById<LinearLayout>(R.id.llupshowfollow).visibility=View.VISIBLE

                    }

                    // Under review, the uploaded files from fileUrls are shown read-only, with
                    // their slots disabled and close buttons hidden. The bottom buttons become
                    // cancel_order and contact_bossman.
                    if (orderDetail?.auditStatus == "1"){
                        findViewById<TextView>(R.id.tvupstatus).text=getString(R.string.un_review)
                        findViewById<TextView>(R.id.tvuprefusere).visibility = View.GONE
                        /**待审核*/
                        findViewById<TextView>(R.id.tvBlueButton).visibility = View.GONE
                        // A null fileUrls skips only this file block. A non-null but empty list
                        // returns from bindOrderDetail at once, so the review texts and bottom
                        // buttons below and the cancelled-order block at the end are not applied
                        // in this bind; the pay countdown started after bindOrderDetail still
                        // runs.
                        if (orderDetail!!.fileUrls != null){
                            if (orderDetail?.fileUrls.isNullOrEmpty()) return
                            if (orderDetail?.fileUrls!!.isEmpty()){
                                findViewById<RelativeLayout>(R.id.rl1).visibility= View.GONE
                                findViewById<RelativeLayout>(R.id.rl2).visibility= View.GONE
                                findViewById<RelativeLayout>(R.id.rl3).visibility= View.GONE
                                findViewById<RelativeLayout>(R.id.rl4).visibility= View.GONE
                                findViewById<RelativeLayout>(R.id.rl5).visibility= View.GONE

                            }
                            else if ( orderDetail?.fileUrls?.size == 1){
                                // Each list size shows exactly that many slots, disables their
                                // image views so taps cannot open the picker, and hides their
                                // close buttons. A list longer than five matches no branch and
                                // leaves the slots as they were.
                                findViewById<RelativeLayout>(R.id.rl1).visibility= View.VISIBLE
                                findViewById<RoundImageView>(R.id.iv1).setEnabled(false)
                                findViewById<ImageView>(R.id.cl1).visibility= View.GONE
                                findViewById<RelativeLayout>(R.id.rl2).visibility= View.GONE
                                findViewById<RelativeLayout>(R.id.rl3).visibility= View.GONE
                                findViewById<RelativeLayout>(R.id.rl4).visibility= View.GONE
                                findViewById<RelativeLayout>(R.id.rl5).visibility= View.GONE
                            }else if ( orderDetail?.fileUrls?.size ==2){
                                findViewById<RelativeLayout>(R.id.rl1).visibility= View.VISIBLE
                                findViewById<RelativeLayout>(R.id.rl2).visibility= View.VISIBLE
                                findViewById<RoundImageView>(R.id.iv1).setEnabled(false)
                                findViewById<RoundImageView>(R.id.iv2).setEnabled(false)
                                findViewById<ImageView>(R.id.cl1).visibility= View.GONE
                                findViewById<ImageView>(R.id.cl2).visibility= View.GONE
                                findViewById<RelativeLayout>(R.id.rl3).visibility= View.GONE
                                findViewById<RelativeLayout>(R.id.rl4).visibility= View.GONE
                                findViewById<RelativeLayout>(R.id.rl5).visibility= View.GONE
                            }else if (  orderDetail?.fileUrls?.size ==3){
                                findViewById<RoundImageView>(R.id.iv1).setEnabled(false)
                                findViewById<RoundImageView>(R.id.iv2).setEnabled(false)
                                findViewById<RoundImageView>(R.id.iv3).setEnabled(false)
                                findViewById<ImageView>(R.id.cl1).visibility= View.GONE
                                findViewById<ImageView>(R.id.cl2).visibility= View.GONE
                                findViewById<ImageView>(R.id.cl3).visibility= View.GONE
                                findViewById<RelativeLayout>(R.id.rl1).visibility= View.VISIBLE
                                findViewById<RelativeLayout>(R.id.rl2).visibility= View.VISIBLE
                                findViewById<RelativeLayout>(R.id.rl3).visibility= View.VISIBLE
                                findViewById<RelativeLayout>(R.id.rl4).visibility= View.GONE
                                findViewById<RelativeLayout>(R.id.rl5).visibility= View.GONE
                            }else if (  orderDetail?.fileUrls?.size ==4){
                                findViewById<RoundImageView>(R.id.iv1).setEnabled(false)
                                findViewById<RoundImageView>(R.id.iv2).setEnabled(false)
                                findViewById<RoundImageView>(R.id.iv3).setEnabled(false)
                                findViewById<RoundImageView>(R.id.iv4).setEnabled(false)
                                findViewById<ImageView>(R.id.cl1).visibility= View.GONE
                                findViewById<ImageView>(R.id.cl2).visibility= View.GONE
                                findViewById<ImageView>(R.id.cl3).visibility= View.GONE
                                findViewById<ImageView>(R.id.cl4).visibility= View.GONE

                                findViewById<RelativeLayout>(R.id.rl1).visibility= View.VISIBLE
                                findViewById<RelativeLayout>(R.id.rl2).visibility= View.VISIBLE
                                findViewById<RelativeLayout>(R.id.rl3).visibility= View.VISIBLE
                                findViewById<RelativeLayout>(R.id.rl4).visibility= View.VISIBLE
                                findViewById<RelativeLayout>(R.id.rl5).visibility= View.GONE
                            }else if (  orderDetail?.fileUrls?.size ==5){
                                findViewById<RoundImageView>(R.id.iv1).setEnabled(false)
                                findViewById<RoundImageView>(R.id.iv2).setEnabled(false)
                                findViewById<RoundImageView>(R.id.iv3).setEnabled(false)
                                findViewById<RoundImageView>(R.id.iv4).setEnabled(false)
                                findViewById<RoundImageView>(R.id.iv5).setEnabled(false)
                                findViewById<ImageView>(R.id.cl1).visibility= View.GONE
                                findViewById<ImageView>(R.id.cl2).visibility= View.GONE
                                findViewById<ImageView>(R.id.cl3).visibility= View.GONE
                                findViewById<ImageView>(R.id.cl4).visibility= View.GONE
                                findViewById<ImageView>(R.id.cl5).visibility= View.GONE
                                findViewById<RelativeLayout>(R.id.rl1).visibility= View.VISIBLE
                                findViewById<RelativeLayout>(R.id.rl2).visibility= View.VISIBLE
                                findViewById<RelativeLayout>(R.id.rl3).visibility= View.VISIBLE
                                findViewById<RelativeLayout>(R.id.rl4).visibility= View.VISIBLE
                                findViewById<RelativeLayout>(R.id.rl5).visibility= View.VISIBLE

                            }
                                // Unlike local picks, server files need more than three entries
                                // before ll2 shows, so exactly three files keep the second row
                                // hidden.
                                if (orderDetail?.fileUrls!!.size >3){
                                    findViewById<LinearLayout>(R.id.ll2).visibility=View.VISIBLE
                                }else{
                                    findViewById<LinearLayout>(R.id.ll2).visibility=View.GONE
                                }
                                // Index i loads into iv(i+1) through ImageViewUtil. Indexes above
                                // 4 match no branch, so at most five images are shown.
                                for ((index,_) in  orderDetail!!.fileUrls!!.withIndex()){
                                    when(index){
                                        0 -> {
                                            ImageViewUtil.loadImage(this,findViewById<RoundImageView>(R.id.iv1),orderDetail!!.fileUrls!![index])

                                        }
                                        1 -> {
                                            ImageViewUtil.loadImage(this,findViewById<RoundImageView>(R.id.iv2),orderDetail!!.fileUrls!![index])
                                        }
                                        2 -> {
                                            ImageViewUtil.loadImage(this,findViewById<RoundImageView>(R.id.iv3),orderDetail!!.fileUrls!![index])
                                        }
                                        3 -> {
                                            ImageViewUtil.loadImage(this,findViewById<RoundImageView>(R.id.iv4),orderDetail!!.fileUrls!![index])
                                        }
                                        4 -> {
                                            ImageViewUtil.loadImage(this,findViewById<RoundImageView>(R.id.iv5),orderDetail!!.fileUrls!![index])
                                        }
                                    }
                                }
                            }
                        findViewById<TextView>(R.id.tvRightss).visibility = View.GONE
                        findViewById<TextView>(R.id.tvOrderUnPay).text = getString(R.string.un_review)
                        findViewById<TextView>(R.id.orderdesc).text=""
                        findViewById<TextView>(R.id.orderdesc).visibility = View.VISIBLE
                        findViewById<TextView>(R.id.tvreason).visibility = View.GONE
                        findViewById<View>(R.id.view1).visibility = View.VISIBLE
                        findViewById<View>(R.id.view2).visibility = View.GONE
                        findViewById<TextView>(R.id.tvpaytoinfo).visibility = View.VISIBLE
                        findViewById<TextView>(R.id.tvpaytoinfo).text = getString(R.string.boss_waitstip)

                        if (UserSharedPreferences.getInstance().isNightVersion()){
                            findViewById<TextView>(R.id.tvOrderUnPay).setTextColor(Color.parseColor("#3B3C45"))
                        }else{
                            findViewById<TextView>(R.id.tvOrderUnPay).setTextColor(Color.parseColor("#FFFFFF"))
                        }
                        findViewById<LinearLayout>(R.id.llbossinfo).visibility = View.GONE
                        findViewById<LinearLayout>(R.id.bottomviews).visibility = View.VISIBLE
                        // With these labels, btnleft opens the cancel popup and btnright opens the
                        // dialer for the counterparty through callCounterparty.
                        findViewById<TextView>(R.id.btnleft).text = getString(R.string.cancel_order)
                        findViewById<TextView>(R.id.btnright).text = getString(R.string.contact_bossman)
                        findViewById<LinearLayout>(R.id.llupshowfollow).visibility = View.VISIBLE
                        }else if (orderDetail?.auditStatus == "3"){
                        findViewById<TextView>(R.id.tvupstatus).text = getString(R.string.up_refused)
                        findViewById<TextView>(R.id.tvuprefusere).visibility = View.GONE
                        findViewById<TextView>(R.id.tvBlueButton).visibility = View.GONE
                        findViewById<TextView>(R.id.tvBlueButton).text = getString(R.string.upload_folow)
                        if (orderDetail!!.reason.isNullOrEmpty()){
                            findViewById<TextView>(R.id.tvuprefusere).text=getString(R.string.reasy_way)
                        }else{
                            findViewById<TextView>(R.id.tvuprefusere).text=getString(R.string.reasy_way)+orderDetail!!.reason
                        }
                        findViewById<LinearLayout>(R.id.rlupstatus).visibility = View.GONE

                        if (UserSharedPreferences.getInstance().isNightVersion()){
                            findViewById<RoundImageView>(R.id.iv1).setImageResource(R.mipmap.iv_bigup_night)
                            findViewById<RoundImageView>(R.id.iv2).setImageResource(R.mipmap.iv_bigup_night)
                            findViewById<RoundImageView>(R.id.iv3).setImageResource(R.mipmap.iv_bigup_night)
                            findViewById<RoundImageView>(R.id.iv4).setImageResource(R.mipmap.iv_bigup_night)
                            findViewById<RoundImageView>(R.id.iv5).setImageResource(R.mipmap.iv_bigup_night)
                        }else{
                            findViewById<RoundImageView>(R.id.iv1).setImageResource(R.mipmap.iv_bigup)
                            findViewById<RoundImageView>(R.id.iv2).setImageResource(R.mipmap.iv_bigup)
                            findViewById<RoundImageView>(R.id.iv3).setImageResource(R.mipmap.iv_bigup)
                            findViewById<RoundImageView>(R.id.iv4).setImageResource(R.mipmap.iv_bigup)
                            findViewById<RoundImageView>(R.id.iv5).setImageResource(R.mipmap.iv_bigup)

                        }
                        findViewById<RelativeLayout>(R.id.rl1).visibility = View.VISIBLE
                        findViewById<RelativeLayout>(R.id.rl2).visibility = View.GONE
                        findViewById<RelativeLayout>(R.id.rl3).visibility = View.GONE
                        findViewById<RelativeLayout>(R.id.rl4).visibility = View.GONE
                        findViewById<RelativeLayout>(R.id.rl5).visibility = View.GONE
                        findViewById<LinearLayout>(R.id.ll2).visibility = View.GONE
                        findViewById<ImageView>(R.id.cl1).visibility = View.GONE
                        findViewById<ImageView>(R.id.cl2).visibility = View.GONE
                        findViewById<ImageView>(R.id.cl3).visibility = View.GONE
                        findViewById<ImageView>(R.id.cl4).visibility = View.GONE
                        findViewById<ImageView>(R.id.cl5).visibility = View.GONE
                        fileMap.clear()
                        findViewById<TextView>(R.id.tvRightss).visibility = View.GONE
                        findViewById<TextView>(R.id.tvOrderUnPay).text = getString(R.string.up_refused)
                        findViewById<TextView>(R.id.orderdesc).text=""
                        findViewById<TextView>(R.id.tvreason).visibility = View.VISIBLE
                        // tvreason shows reasy_way alone when the reason is null or empty, and
                        // reasy_way followed by the reason otherwise.
                        if (orderDetail!!.reason.isNullOrEmpty()){
                            findViewById<TextView>(R.id.tvreason).text=getString(R.string.reasy_way)
                        }else{
                            findViewById<TextView>(R.id.tvreason).text=getString(R.string.reasy_way)+orderDetail!!.reason
                        }
                        findViewById<View>(R.id.view1).visibility = View.GONE
                        findViewById<View>(R.id.view2).visibility = View.VISIBLE
                        findViewById<TextView>(R.id.tvpaytoinfo).visibility = View.VISIBLE
                        findViewById<TextView>(R.id.tvpaytoinfo).text = getString(R.string.boss_waitstip)
                            if (UserSharedPreferences.getInstance().isNightVersion()){
                                findViewById<TextView>(R.id.tvOrderUnPay).setTextColor(Color.parseColor("#E25A5E"))
                            }else{
                                findViewById<TextView>(R.id.tvOrderUnPay).setTextColor(Color.parseColor("#E25A5E"))
                            }
                        findViewById<LinearLayout>(R.id.llbossinfo).visibility = View.GONE

                        findViewById<LinearLayout>(R.id.bottomviews).visibility = View.VISIBLE
                        findViewById<TextView>(R.id.btnleft).text = getString(R.string.cancel_order)
                        findViewById<TextView>(R.id.btnright).text = getString(R.string.upload_folow)
                        findViewById<LinearLayout>(R.id.llupshowfollow).visibility = View.VISIBLE
                    }else if (orderDetail?.auditStatus == "4"){
                        findViewById<TextView>(R.id.tvuprefusere).visibility = View.GONE
                        findViewById<TextView>(R.id.tvBlueButton).visibility = View.GONE
                        findViewById<LinearLayout>(R.id.llbossinfo).visibility = View.GONE
                        findViewById<LinearLayout>(R.id.rlupstatus).visibility = View.GONE
                        findViewById<TextView>(R.id.tvautocancelnopay).visibility = View.GONE
                        findViewById<LinearLayout>(R.id.llbossinfo).visibility = View.GONE
                        findViewById<TextView>(R.id.tvRightss).visibility = View.GONE
                        findViewById<TextView>(R.id.tvOrderUnPay).text = getString(R.string.wait_upload)
                        findViewById<TextView>(R.id.orderdesc).text=""
                        findViewById<TextView>(R.id.tvreason).visibility = View.GONE
                        findViewById<View>(R.id.view1).visibility = View.GONE
                        findViewById<View>(R.id.view2).visibility = View.VISIBLE
                        findViewById<TextView>(R.id.tvpaytoinfo).visibility = View.VISIBLE
                        findViewById<TextView>(R.id.tvpaytoinfo).text = getString(R.string.boss_waitstip)
                        if (UserSharedPreferences.getInstance().isNightVersion()){
                            findViewById<TextView>(R.id.tvOrderUnPay).setTextColor(Color.parseColor("#3B3C45"))
                        }else{
                            findViewById<TextView>(R.id.tvOrderUnPay).setTextColor(Color.parseColor("#FFFFFF"))
                        }

                        findViewById<LinearLayout>(R.id.llbossinfo).visibility = View.GONE
                        findViewById<LinearLayout>(R.id.bottomviews).visibility = View.VISIBLE
                        findViewById<TextView>(R.id.btnleft).text = getString(R.string.cancel_order)
                        findViewById<TextView>(R.id.btnright).text = getString(R.string.upload_folow)
                        findViewById<LinearLayout>(R.id.llupshowfollow).visibility = View.VISIBLE
                    }else{
                        findViewById<TextView>(R.id.tvuprefusere).visibility = View.GONE
                        findViewById<TextView>(R.id.tvBlueButton).visibility = View.GONE
                        findViewById<TextView>(R.id.tvBlueButton).text = getString(R.string.gotopayit)
                        findViewById<LinearLayout>(R.id.rlupstatus).visibility = View.GONE
                        findViewById<TextView>(R.id.tvupstatus).text = getString(R.string.un_payed)
                        findViewById<TextView>(R.id.tvuprefusere).visibility = View.GONE
                        findViewById<TextView>(R.id.upfollowtext).visibility = View.GONE
                        findViewById<TextView>(R.id.tvautocancelnopay).visibility = View.GONE
                        findViewById<LinearLayout>(R.id.llbossinfo).visibility = View.GONE

                        findViewById<TextView>(R.id.orderdesc).visibility = View.VISIBLE
                        findViewById<TextView>(R.id.tvRightss).visibility = View.GONE
                        findViewById<TextView>(R.id.tvOrderUnPay).text = getString(R.string.un_payed)
                        findViewById<TextView>(R.id.orderdesc).text=""
                        findViewById<TextView>(R.id.tvreason).visibility = View.GONE
                        findViewById<View>(R.id.view1).visibility = View.VISIBLE
                        findViewById<View>(R.id.view2).visibility = View.GONE
                        findViewById<TextView>(R.id.tvpaytoinfo).visibility = View.VISIBLE
                        // Built from to_ddd, the provider name, buy_usdts, pay_to and the
                        // formatted amount after " ￥". This prefix differs from the "¥ " stored in
                        // tvTotalPrice.
                        findViewById<TextView>(R.id.tvpaytoinfo).text = (getString(R.string.to_ddd)+orderDetail?.providerName)+getString(R.string.buy_usdts)+getString(R.string.pay_to)+" ￥"+MoneyFormatter.formatPrice(orderDetail?.amount)

                        if (UserSharedPreferences.getInstance().isNightVersion()){
                            findViewById<TextView>(R.id.tvOrderUnPay).setTextColor(Color.parseColor("#3B3C45"))
                        }else{
                            findViewById<TextView>(R.id.tvOrderUnPay).setTextColor(Color.parseColor("#FFFFFF"))
                        }
                        findViewById<LinearLayout>(R.id.llbossinfo).visibility = View.VISIBLE
                        findViewById<TextView>(R.id.tvusdtmoney).text =getString(R.string.haspay_money, orderDetail?.let { BigDecimal(it.cashDeposit.toString()).stripTrailingZeros() }!!.toPlainString())
                        // Rewrites the deposit line as highlighted text. highlightText receives 5
                        // and the text length minus 3 as its bounds, so a 20-character line passes
                        // 5 and 17. The same pair of calls recurs in the later status blocks.
                        findViewById<TextView>(R.id.tvusdtmoney).text = TextViewUtils.highlightText(this, findViewById<TextView>(R.id.tvusdtmoney).text.toString(),R.color.orange_8500,5,findViewById<TextView>(R.id.tvusdtmoney).text.length - 3)

                        findViewById<LinearLayout>(R.id.bottomviews).visibility = View.VISIBLE
                        findViewById<TextView>(R.id.btnleft).text = getString(R.string.cancel_order)
                        findViewById<TextView>(R.id.btnright).text = getString(R.string.gotopayit)
                        findViewById<LinearLayout>(R.id.llupshowfollow).visibility = View.GONE
                    }


                }
                "2"->{
                        // 已支付等待商家放币
                    findViewById<TextView>(R.id.tvBlueButton).text=getString(R.string.contactbuss)
                    // Paid buy order waiting for release. The top buttons are hidden again,
                    // btnleft reopens the payment details in read-only mode and btnright opens the
                    // dialer for the counterparty.
                    findViewById<TextView>(R.id.tvBlueButton).visibility = View.GONE
                    findViewById<TextView>(R.id.tvRedButton).visibility = View.GONE
                    // The popup's confirm handler checks this label even though the button is
                    // hidden. While it reads prepayinfos, confirming only calls b() on the popup
                    // and never sends payOrder.
                    findViewById<TextView>(R.id.tvRedButton).text = getString(R.string.prepayinfos)

                    findViewById<TextView>(R.id.tvYellowButton).visibility = View.GONE
                    findViewById<TextView>(R.id.tvYellowButton).text = getString(R.string.contact_serverman)
                        if (UserSharedPreferences.getInstance().isNightVersion()){
                            findViewById<TextView>(R.id.tvRedButton).background = getResources().getDrawable(R.drawable.contact_server_nightn)
                            findViewById<TextView>(R.id.tvRedButton).setTextColor(Color.parseColor("#606266"))
                            findViewById<TextView>(R.id.tvYellowButton).background = getResources().getDrawable(R.drawable.contact_buyer_night)
                            findViewById<TextView>(R.id.tvYellowButton).setTextColor(Color.parseColor("#FF8500"))
                        }else{
                            findViewById<TextView>(R.id.tvRedButton).background = getResources().getDrawable(R.drawable.pre_payinfo_black)
                            findViewById<TextView>(R.id.tvRedButton).setTextColor(Color.parseColor("#FF8500"))
                            findViewById<TextView>(R.id.tvYellowButton).background = getResources().getDrawable(R.drawable.contact_server_black)
                            findViewById<TextView>(R.id.tvYellowButton).setTextColor(Color.parseColor("#FF8500"))
                        }
                        findViewById<LinearLayout>(R.id.rlupstatus).visibility = View.GONE
                        findViewById<LinearLayout>(R.id.llupshowfollow).visibility = View.GONE
                        findViewById<TextView>(R.id.tvautocancel).visibility = View.GONE
                    findViewById<LinearLayout>(R.id.llbossinfo).visibility = View.GONE
                    findViewById<RelativeLayout>(R.id.rlOrderunpay).visibility=View.GONE
                    findViewById<TextView>(R.id.tvautocancel).visibility = View.GONE
                        findViewById<TextView>(R.id.tvOrderUnPay).text = getString(R.string.payed_wairtrelease)
                        findViewById<TextView>(R.id.tvRightss).visibility = View.VISIBLE
                        findViewById<TextView>(R.id.orderdesc).visibility = View.GONE
                        findViewById<TextView>(R.id.orderdesc).text=""
                        findViewById<TextView>(R.id.tvreason).visibility = View.GONE
                        findViewById<View>(R.id.view1).visibility = View.VISIBLE
                        findViewById<View>(R.id.view2).visibility = View.GONE
                        findViewById<TextView>(R.id.tvpaytoinfo).visibility = View.GONE

                        if (UserSharedPreferences.getInstance().isNightVersion()){
                            findViewById<TextView>(R.id.tvOrderUnPay).setTextColor(Color.parseColor("#3B3C45"))
                        }else{
                            findViewById<TextView>(R.id.tvOrderUnPay).setTextColor(Color.parseColor("#FFFFFF"))
                        }
                        findViewById<LinearLayout>(R.id.llbossinfo).visibility = View.VISIBLE
                        findViewById<TextView>(R.id.tvusdtmoney).text =getString(R.string.haspay_money, orderDetail?.let { BigDecimal(it.cashDeposit.toString()).stripTrailingZeros() }!!.toPlainString())
                        findViewById<TextView>(R.id.tvusdtmoney).text = TextViewUtils.highlightText(this, findViewById<TextView>(R.id.tvusdtmoney).text.toString(),R.color.orange_8500,5,findViewById<TextView>(R.id.tvusdtmoney).text.length - 3)

                        findViewById<LinearLayout>(R.id.bottomviews).visibility = View.VISIBLE
                    // This label makes showPayInfoPopup switch to its read-only layout with the
                    // single acknowledge button.
                    findViewById<TextView>(R.id.btnleft).text = getString(R.string.prepayinfos)
                    findViewById<TextView>(R.id.btnright).text =  getString(R.string.contactbuss)
                    findViewById<LinearLayout>(R.id.llupshowfollow).visibility = View.GONE

                }
                "3"->{
                        //已完成
                        findViewById<TextView>(R.id.tvBlueButton).visibility = View.GONE
                        findViewById<TextView>(R.id.tvRedButton).visibility = View.GONE
                        findViewById<TextView>(R.id.tvYellowButton).visibility = View.GONE
                        // tvOrderUnPay gets the completed string here and the complete string a
                        // few lines later; the second one is what stays.
                        findViewById<TextView>(R.id.tvOrderUnPay).text = getString(R.string.completed)
                        findViewById<LinearLayout>(R.id.rlupstatus).visibility = View.GONE
                        findViewById<LinearLayout>(R.id.llupshowfollow).visibility = View.GONE
                        findViewById<LinearLayout>(R.id.llbossinfo).visibility = View.GONE
                        findViewById<RelativeLayout>(R.id.rlOrderunpay).visibility=View.GONE
                    findViewById<TextView>(R.id.tvautocancel).visibility = View.GONE
                        findViewById<LinearLayout>(R.id.llbossinfo).visibility = View.GONE
                        findViewById<RelativeLayout>(R.id.rlOrderunpay).visibility=View.GONE
                    findViewById<TextView>(R.id.tvautocancel).visibility = View.GONE
                        findViewById<TextView>(R.id.tvRightss).visibility = View.GONE
                        findViewById<TextView>(R.id.tvOrderUnPay).text = getString(R.string.complete)
                    findViewById<TextView>(R.id.orderdesc).visibility=View.VISIBLE
                    // orderfinish is highlighted between bounds 14 and 18. The bottom buttons are
                    // hidden, so a finished order offers only orderdesc's own tap handlers.
                    findViewById<TextView>(R.id.orderdesc).text=getString(R.string.orderfinish)
                        findViewById<TextView>(R.id.tvreason).visibility = View.GONE
                        findViewById<View>(R.id.view1).visibility = View.VISIBLE
                        findViewById<View>(R.id.view2).visibility = View.GONE
                        findViewById<TextView>(R.id.tvpaytoinfo).visibility = View.GONE

                        if (UserSharedPreferences.getInstance().isNightVersion()){
                            findViewById<TextView>(R.id.tvOrderUnPay).setTextColor(Color.parseColor("#3B3C45"))
                        }else{
                            findViewById<TextView>(R.id.tvOrderUnPay).setTextColor(Color.parseColor("#FFFFFF"))
                        }
                        findViewById<LinearLayout>(R.id.llbossinfo).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.orderdesc).text=TextViewUtils.highlightText(this, findViewById<TextView>(R.id.orderdesc).text.toString(),R.color.orange_8500,14,18)
                        findViewById<TextView>(R.id.tvusdtmoney).text =getString(R.string.haspay_money, orderDetail?.let { BigDecimal(it.cashDeposit.toString()).stripTrailingZeros() }!!.toPlainString())
                        findViewById<TextView>(R.id.tvusdtmoney).text = TextViewUtils.highlightText(this, findViewById<TextView>(R.id.tvusdtmoney).text.toString(),R.color.orange_8500,5,findViewById<TextView>(R.id.tvusdtmoney).text.length - 3)

                        findViewById<LinearLayout>(R.id.bottomviews).visibility = View.GONE
                        findViewById<LinearLayout>(R.id.llupshowfollow).visibility = View.GONE

                }
                "4"->{
                    //已取消
                    findViewById<TextView>(R.id.tvBlueButton).visibility = View.GONE
                    findViewById<TextView>(R.id.tvRedButton).visibility = View.GONE
                    findViewById<TextView>(R.id.tvYellowButton).visibility = View.GONE
                    findViewById<LinearLayout>(R.id.rlupstatus).visibility = View.GONE
                    findViewById<LinearLayout>(R.id.llupshowfollow).visibility = View.GONE
                    findViewById<LinearLayout>(R.id.llbossinfo).visibility = View.GONE
                    findViewById<RelativeLayout>(R.id.rlOrderunpay).visibility=View.GONE
                    findViewById<LinearLayout>(R.id.llbossinfo).visibility = View.GONE
                    findViewById<RelativeLayout>(R.id.rlOrderunpay).visibility=View.GONE
                    findViewById<TextView>(R.id.tvautocancel).visibility = View.GONE
                        findViewById<TextView>(R.id.tvRightss).visibility = View.GONE
                        findViewById<TextView>(R.id.tvOrderUnPay).text = getString(R.string.canceled)
                    findViewById<TextView>(R.id.orderdesc).visibility=View.VISIBLE
                    // The initData handler that compares orderdesc with ordercancel opens customer
                    // service when this text is tapped. Highlighting does not change the
                    // characters it compares.
                    findViewById<TextView>(R.id.orderdesc).text=getString(R.string.ordercancel)
                        findViewById<TextView>(R.id.tvreason).visibility = View.GONE
                        findViewById<View>(R.id.view1).visibility = View.VISIBLE
                        findViewById<View>(R.id.view2).visibility = View.GONE
                        findViewById<TextView>(R.id.tvpaytoinfo).visibility = View.GONE
                        if (UserSharedPreferences.getInstance().isNightVersion()){
                            findViewById<TextView>(R.id.tvOrderUnPay).setTextColor(Color.parseColor("#BBBBBB"))
                        }else{
                            findViewById<TextView>(R.id.tvOrderUnPay).setTextColor(Color.parseColor("#FFFFFF"))
                        }
                        findViewById<LinearLayout>(R.id.llbossinfo).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.orderdesc).text=TextViewUtils.highlightText(this, findViewById<TextView>(R.id.orderdesc).text.toString(),R.color.orange_8500,14,18)
                    findViewById<TextView>(R.id.orderdesc).text=TextViewUtils.highlightText(this, findViewById<TextView>(R.id.orderdesc).text.toString(),R.color.orange_8500,14,18)
                        findViewById<TextView>(R.id.tvusdtmoney).text =getString(R.string.haspay_money, orderDetail?.let { BigDecimal(it.cashDeposit.toString()).stripTrailingZeros() }!!.toPlainString())
                        findViewById<TextView>(R.id.tvusdtmoney).text = TextViewUtils.highlightText(this, findViewById<TextView>(R.id.tvusdtmoney).text.toString(),R.color.orange_8500,5,findViewById<TextView>(R.id.tvusdtmoney).text.length - 3)

                        findViewById<LinearLayout>(R.id.bottomviews).visibility = View.GONE
                        findViewById<LinearLayout>(R.id.llupshowfollow).visibility = View.GONE

                }
                "5"->{
                    // 已申诉
                    findViewById<TextView>(R.id.tvBlueButton).text=getString(R.string.get_payways)
                    // Appealed buy order. tvBlueButton get_payways reopens the payment details and
                    // tvYellowButton offers withdraw_appeal. bottomviews, btnleft and btnright are
                    // not touched here, so they keep the state from the previous bind or from the
                    // layout.
                    findViewById<TextView>(R.id.tvBlueButton).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.tvRedButton).visibility = View.GONE
                    findViewById<TextView>(R.id.tvYellowButton).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.tvYellowButton).text = getString(R.string.withdraw_appeal)
                    findViewById<TextView>(R.id.tvYellowButton).setBackgroundResource(R.drawable.shape_contract_rise)
                    findViewById<TextView>(R.id.tvOrderUnPay).text = getString(R.string.has_appealed)
                    findViewById<TextView>(R.id.tvOrderUnPay).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.tvOrderUnPay).setTextColor(

                    ContextCompat.getColor(this, R.color.fall))

                    findViewById<LinearLayout>(R.id.rlupstatus).visibility = View.GONE
                    findViewById<LinearLayout>(R.id.llupshowfollow).visibility = View.GONE
                    // For these two appealSource values the withdraw button is hidden.
                    // startPayCountDown also runs its timer in status 5 only for these same two
                    // values.
                    if (orderDetail?.appealSource == "ORANGEX_UUEX" || orderDetail?.appealSource == "UUEX"){

                        findViewById<TextView>(R.id.tvYellowButton).visibility = View.GONE
                    }

                }
            }
        } else {
            // 卖币订单
            findViewById<TextView>(R.id.toolbar_title).text=getString(R.string.ccc_sell)+tokenName

            findViewById<TextView>(R.id.tvRole).text = getString(R.string.bossman)
            when (orderDetail?.status) {
                "1"-> {
                    //待支付
                    findViewById<TextView>(R.id.tvBlueButton).text=getString(R.string.contactbuss)
                    // Unpaid sell order. Only btnleft remains, labelled contactbuss to open the
                    // dialer. btnright is hidden here and shown again only in the paid sell state.
                    findViewById<TextView>(R.id.tvBlueButton).visibility = View.GONE
                    findViewById<TextView>(R.id.tvRedButton).visibility = View.GONE
                    findViewById<TextView>(R.id.tvYellowButton).visibility = View.GONE
                    findViewById<RelativeLayout>(R.id.rlOrderunpay).visibility=View.GONE
                    findViewById<LinearLayout>(R.id.llbossinfo).visibility = View.GONE
                    findViewById<TextView>(R.id.tvOrderUnPay).text = getString(R.string.unpayed)
                    findViewById<TextView>(R.id.tvOrderUnPay).setTextColor(

                    ContextCompat.getColor(this, R.color.fall))
                    findViewById<LinearLayout>(R.id.rlupstatus).visibility = View.GONE
                    findViewById<LinearLayout>(R.id.llupshowfollow).visibility = View.GONE
                    findViewById<LinearLayout>(R.id.rlupstatus).visibility = View.GONE
                    findViewById<TextView>(R.id.tvautocancelnopay).visibility = View.GONE
                    findViewById<TextView>(R.id.tvuprefusere).visibility = View.GONE

                        findViewById<TextView>(R.id.tvRightss).visibility = View.GONE
                        findViewById<TextView>(R.id.tvOrderUnPay).text = getString(R.string.unpayed)
                        findViewById<TextView>(R.id.orderdesc).visibility=View.VISIBLE
                        findViewById<TextView>(R.id.tvreason).visibility = View.GONE
                        findViewById<View>(R.id.view1).visibility = View.VISIBLE
                        findViewById<View>(R.id.view2).visibility = View.GONE
                        findViewById<TextView>(R.id.tvpaytoinfo).visibility = View.VISIBLE
                        // Same prompt pattern as the buy side, but with sell_usdt and without the
                        // pay_to segment.
                        findViewById<TextView>(R.id.tvpaytoinfo).text = (getString(R.string.to_ddd)+orderDetail?.providerName)+getString(R.string.sell_usdt)+" ￥"+MoneyFormatter.formatPrice(orderDetail?.amount)

                        if (UserSharedPreferences.getInstance().isNightVersion()){
                            findViewById<TextView>(R.id.tvOrderUnPay).setTextColor(Color.parseColor("#3B3C45"))
                        }else{
                            findViewById<TextView>(R.id.tvOrderUnPay).setTextColor(Color.parseColor("#FFFFFF"))
                        }
                        findViewById<LinearLayout>(R.id.llbossinfo).visibility = View.VISIBLE
                        findViewById<TextView>(R.id.tvusdtmoney).text =getString(R.string.haspay_money, orderDetail?.let { BigDecimal(it.cashDeposit.toString()).stripTrailingZeros() }!!.toPlainString())
                        findViewById<TextView>(R.id.tvusdtmoney).text = TextViewUtils.highlightText(this, findViewById<TextView>(R.id.tvusdtmoney).text.toString(),R.color.orange_8500,5,findViewById<TextView>(R.id.tvusdtmoney).text.length - 3)

                        findViewById<LinearLayout>(R.id.bottomviews).visibility = View.VISIBLE
                        findViewById<TextView>(R.id.btnleft).text = getString(R.string.contactbuss)
                        findViewById<TextView>(R.id.btnright).visibility = View.GONE
                        findViewById<LinearLayout>(R.id.llupshowfollow).visibility = View.GONE


                }
                "2"->{
                    // 已支付等待商家放币
                    findViewById<TextView>(R.id.tvBlueButton).text=getString(R.string.release_coin_now)
                    // Paid sell order. btnright becomes str_releasecoins, whose confirmation sends
                    // payCoin, and btnleft opens the dialer. The top buttons get labels but stay
                    // hidden.
                    findViewById<TextView>(R.id.tvBlueButton).visibility = View.GONE
                    findViewById<TextView>(R.id.tvBlueButton).background=getResources().getDrawable(R.drawable.shape_contract_rise)
                    findViewById<TextView>(R.id.tvRedButton).visibility = View.GONE
                    findViewById<TextView>(R.id.tvRedButton).text = getString(R.string.contact_serverman)
                    findViewById<TextView>(R.id.tvYellowButton).text=getString(R.string.contactbuss)
                    findViewById<TextView>(R.id.tvYellowButton).visibility = View.GONE
                    if (UserSharedPreferences.getInstance().isNightVersion()){
                        findViewById<TextView>(R.id.tvYellowButton).setBackgroundResource(R.drawable.shape_contactbuyer_night)
                    }else{
                        findViewById<TextView>(R.id.tvYellowButton).setBackgroundResource(R.drawable.shape_contactbuyer)
                    }

                    // Night mode only. In day mode tvRedButton keeps the background and text
                    // colour it already had.
                    if (UserSharedPreferences.getInstance().isNightVersion()){
                        findViewById<TextView>(R.id.tvRedButton).background = getResources().getDrawable(R.drawable.contact_server_nightn)
                        findViewById<TextView>(R.id.tvRedButton).setTextColor(Color.parseColor("#606266"))
                    }
                    findViewById<LinearLayout>(R.id.rlupstatus).visibility = View.GONE
                    findViewById<LinearLayout>(R.id.llupshowfollow).visibility = View.GONE
                    findViewById<LinearLayout>(R.id.llbossinfo).visibility = View.GONE
                        findViewById<TextView>(R.id.tvRightss).visibility = View.VISIBLE
                        findViewById<TextView>(R.id.tvOrderUnPay).text = getString(R.string.payed_waitrelease)
                        findViewById<TextView>(R.id.orderdesc).visibility = View.GONE
                        findViewById<TextView>(R.id.orderdesc).text=""
                        findViewById<TextView>(R.id.tvreason).visibility = View.GONE
                        findViewById<View>(R.id.view1).visibility = View.VISIBLE
                        findViewById<View>(R.id.view2).visibility = View.GONE
                        findViewById<TextView>(R.id.tvpaytoinfo).visibility = View.GONE

                        if (UserSharedPreferences.getInstance().isNightVersion()){
                            findViewById<TextView>(R.id.tvOrderUnPay).setTextColor(Color.parseColor("#3B3C45"))
                        }else{
                            findViewById<TextView>(R.id.tvOrderUnPay).setTextColor(Color.parseColor("#FFFFFF"))
                        }
                        findViewById<LinearLayout>(R.id.llbossinfo).visibility = View.VISIBLE
                        findViewById<TextView>(R.id.tvusdtmoney).text =getString(R.string.haspay_money, orderDetail?.let { BigDecimal(it.cashDeposit.toString()).stripTrailingZeros() }!!.toPlainString())
                        findViewById<TextView>(R.id.tvusdtmoney).text = TextViewUtils.highlightText(this, findViewById<TextView>(R.id.tvusdtmoney).text.toString(),R.color.orange_8500,5,findViewById<TextView>(R.id.tvusdtmoney).text.length - 3)

                        findViewById<LinearLayout>(R.id.bottomviews).visibility = View.VISIBLE
                        findViewById<TextView>(R.id.btnleft).text = getString(R.string.contactbuss)
                        findViewById<TextView>(R.id.btnright).visibility = View.VISIBLE
                        findViewById<TextView>(R.id.btnright).text =  getString(R.string.str_releasecoins)
                        findViewById<LinearLayout>(R.id.llupshowfollow).visibility = View.GONE
                }
                "3"->{
                    // Completed sell order. The green2 status colour set here is overwritten by
                    // the day/night colour block further down.
                    findViewById<TextView>(R.id.tvBlueButton).visibility = View.GONE
                    findViewById<TextView>(R.id.tvRedButton).visibility = View.GONE
                    findViewById<TextView>(R.id.tvYellowButton).visibility = View.GONE
                    findViewById<TextView>(R.id.tvOrderUnPay).text = getString(R.string.completed)
                    findViewById<TextView>(R.id.tvOrderUnPay).setTextColor(

                    ContextCompat.getColor(this, R.color.green2))

                    findViewById<LinearLayout>(R.id.rlupstatus).visibility = View.GONE
                    findViewById<LinearLayout>(R.id.llupshowfollow).visibility = View.GONE
                    findViewById<LinearLayout>(R.id.llbossinfo).visibility = View.GONE
                    findViewById<RelativeLayout>(R.id.rlOrderunpay).visibility=View.GONE
                    findViewById<TextView>(R.id.tvautocancel).visibility = View.GONE
                        findViewById<TextView>(R.id.tvRightss).visibility = View.GONE
                        findViewById<TextView>(R.id.tvOrderUnPay).text = getString(R.string.complete)
                    findViewById<TextView>(R.id.orderdesc).visibility=View.VISIBLE
                    findViewById<TextView>(R.id.orderdesc).text=getString(R.string.orderfinish)
                    findViewById<TextView>(R.id.orderdesc).text= TextViewUtils.highlightText(this, findViewById<TextView>(R.id.orderdesc).text.toString(),R.color.orange_8500,14,18)
                        findViewById<TextView>(R.id.tvreason).visibility = View.GONE
                        findViewById<View>(R.id.view1).visibility = View.VISIBLE
                        findViewById<View>(R.id.view2).visibility = View.GONE
                        findViewById<TextView>(R.id.tvpaytoinfo).visibility = View.GONE
                        if (UserSharedPreferences.getInstance().isNightVersion()){
                            findViewById<TextView>(R.id.tvOrderUnPay).setTextColor(Color.parseColor("#3B3C45"))
                        }else{
                            findViewById<TextView>(R.id.tvOrderUnPay).setTextColor(Color.parseColor("#FFFFFF"))
                        }
                        findViewById<LinearLayout>(R.id.llbossinfo).visibility = View.VISIBLE
                        findViewById<TextView>(R.id.tvusdtmoney).text =getString(R.string.haspay_money, orderDetail?.let { BigDecimal(it.cashDeposit.toString()).stripTrailingZeros() }!!.toPlainString())
                        findViewById<TextView>(R.id.tvusdtmoney).text = TextViewUtils.highlightText(this, findViewById<TextView>(R.id.tvusdtmoney).text.toString(),R.color.orange_8500,5,findViewById<TextView>(R.id.tvusdtmoney).text.length - 3)

                        findViewById<LinearLayout>(R.id.bottomviews).visibility = View.GONE
                        findViewById<LinearLayout>(R.id.llupshowfollow).visibility = View.GONE

                }
                "4"->{
                    // Cancelled sell order, laid out like the buy side's cancelled state. The
                    // ordercancel text in orderdesc again sends a tap to customer service.
                    findViewById<TextView>(R.id.tvBlueButton).visibility = View.GONE
                    findViewById<TextView>(R.id.tvRedButton).visibility = View.GONE
                    findViewById<TextView>(R.id.tvYellowButton).visibility = View.GONE
                    findViewById<TextView>(R.id.tvOrderUnPay).text = getString(R.string.canceled)
                    findViewById<TextView>(R.id.tvOrderUnPay).setTextColor(
                    ContextCompat.getColor(this, R.color.fall))

                    findViewById<LinearLayout>(R.id.rlupstatus).visibility = View.GONE
                    findViewById<LinearLayout>(R.id.llupshowfollow).visibility = View.GONE
                    findViewById<LinearLayout>(R.id.llbossinfo).visibility = View.GONE
                    findViewById<RelativeLayout>(R.id.rlOrderunpay).visibility=View.GONE
                    findViewById<TextView>(R.id.tvautocancel).visibility = View.GONE
                        findViewById<TextView>(R.id.tvOrderUnPay).text = getString(R.string.canceled)
                        findViewById<TextView>(R.id.tvRightss).visibility = View.GONE
                        findViewById<TextView>(R.id.tvOrderUnPay).text = getString(R.string.canceled)
                    findViewById<TextView>(R.id.orderdesc).visibility=View.VISIBLE
                    findViewById<TextView>(R.id.orderdesc).text=getString(R.string.ordercancel)
                    findViewById<TextView>(R.id.orderdesc).text=TextViewUtils.highlightText(this, findViewById<TextView>(R.id.orderdesc).text.toString(),R.color.orange_8500,14,18)
                        findViewById<TextView>(R.id.tvreason).visibility = View.GONE
                        findViewById<View>(R.id.view1).visibility = View.VISIBLE
                        findViewById<View>(R.id.view2).visibility = View.GONE
                        findViewById<TextView>(R.id.tvpaytoinfo).visibility = View.GONE
                        if (UserSharedPreferences.getInstance().isNightVersion()){
                            findViewById<TextView>(R.id.tvOrderUnPay).setTextColor(Color.parseColor("#BBBBBB"))
                        }else{
                            findViewById<TextView>(R.id.tvOrderUnPay).setTextColor(Color.parseColor("#FFFFFF"))
                        }
                        findViewById<LinearLayout>(R.id.llbossinfo).visibility = View.VISIBLE

                        findViewById<TextView>(R.id.tvusdtmoney).text =getString(R.string.haspay_money, orderDetail?.let { BigDecimal(it.cashDeposit.toString()).stripTrailingZeros() }!!.toPlainString())
                        findViewById<TextView>(R.id.tvusdtmoney).text = TextViewUtils.highlightText(this, findViewById<TextView>(R.id.tvusdtmoney).text.toString(),R.color.orange_8500,5,findViewById<TextView>(R.id.tvusdtmoney).text.length - 3)

                        findViewById<LinearLayout>(R.id.bottomviews).visibility = View.GONE
                        findViewById<LinearLayout>(R.id.llupshowfollow).visibility = View.GONE

                }
                "5"->{
                    // Appealed sell order. tvBlueButton release_coin_now opens the release
                    // confirmation, which sends payCoin on confirm.
                    findViewById<TextView>(R.id.tvBlueButton).text=getString(R.string.release_coin_now)
                    findViewById<TextView>(R.id.tvBlueButton).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.tvRedButton).visibility = View.GONE
                    findViewById<TextView>(R.id.tvYellowButton).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.tvYellowButton).text = getString(R.string.withdraw_appeal)
                    findViewById<TextView>(R.id.tvYellowButton).setBackgroundResource(R.drawable.shape_contract_rise)
                    findViewById<TextView>(R.id.tvOrderUnPay).text = getString(R.string.has_appealed)
                    findViewById<TextView>(R.id.tvOrderUnPay).setTextColor(
                    ContextCompat.getColor(this, R.color.fall))

                    findViewById<LinearLayout>(R.id.rlupstatus).visibility = View.GONE
                    findViewById<LinearLayout>(R.id.llupshowfollow).visibility = View.GONE

                    if (orderDetail?.appealSource == "ORANGEX_UUEX" || orderDetail?.appealSource == "UUEX"){
                        findViewById<TextView>(R.id.tvYellowButton).visibility = View.GONE
                        findViewById<TextView>(R.id.tvYellowButton).text = getString(R.string.withdraw_appeal)
                        findViewById<TextView>(R.id.tvBlueButton).background=getResources().getDrawable(R.drawable.shape_contract_rise)
                        findViewById<TextView>(R.id.tvYellowButton).visibility = View.GONE
                    }


                }

            }

        }
        // Applies only to cancelled orders: sell orders hide the pay method and show tvQuestion,
        // while buy orders show the pay method and hide tvQuestion. Other statuses leave these
        // three views untouched.
        if (orderDetail?.status == "4") {

            if ( orderDetail?.orderType == "1") {
                findViewById<TextView>(R.id.tvPayAway).visibility = View.GONE
                findViewById<ImageView>(R.id.ivPayAway).visibility = View.GONE
                findViewById<TextView>(R.id.tvQuestion).visibility = View.VISIBLE


            } else {
                findViewById<TextView>(R.id.tvPayAway).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.ivPayAway).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tvQuestion).visibility = View.GONE
            }
        }
    }

    /**
     * Rebuilds the pay countdown from the timeOut in the latest response, read as seconds: 900
     * becomes 900000 ms, with one tick per second. A null timeOut returns after the old timer has
     * been cancelled, so no countdown runs.
     */
    private fun startPayCountDown() {
        countDownTimer?.cancel()
        if ( orderDetail?.timeOut == null) return
        val subTime = orderDetail?.timeOut!!.toLong() * 1000
        LogUtils.i("subTime:" + subTime)
        countDownTimer = object : CountDownTimer(subTime, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                val totalSeconds = millisUntilFinished / 1000
                val h = totalSeconds / 3600
                val m = totalSeconds / 60
                val s = totalSeconds % 60
                val minAndSecond = DateUtils.formatMinuteSecond(millisUntilFinished)

                // && binds tighter than ||, so this is true for any orderType "1", and for
                // orderType "2" when auditStatus is 1, 2 or 4, or 3 together with status 1. A buy
                // order with a null auditStatus therefore takes the else branch and hides the
                // popup timer.
                if (orderDetail?.orderType == "1" || orderDetail?.orderType == "2" && orderDetail?.auditStatus == "4" || orderDetail?.orderType == "2" && orderDetail?.auditStatus == "2" ||  orderDetail?.orderType == "2" && orderDetail?.auditStatus == "1" ||  orderDetail?.orderType == "2" && orderDetail?.status == "1" && orderDetail?.auditStatus == "1" ||  orderDetail?.orderType == "2" && orderDetail?.status == "1" && orderDetail?.auditStatus  == "3"){

                    // Keeps the first two colon-separated fields of formatMinuteSecond's output.
                    // When they read "00:00" the timer is cancelled and the order refetched from
                    // inside the tick.
                    val split = minAndSecond.split(":")
                    val countDownTime = "${split[0]}:${split[1]}"
                    if (countDownTime == "00:00") {
                        cancel()
                        requestOrderDetail(orderNo)
                    }

                    getString(R.string.please_on)+countDownTime+getString(R.string.inside_notoutside)+orderDetail?.underwriterName +getString(R.string.pay)+findViewById<TextView>(R.id.tvTotalPrice).text.toString()+" CNY。"
                    // Writes the countdown into tvautocancelnopay and orderdesc only when one of
                    // them is visible, then highlights orderdesc from 0 to the countdown's length.
                    // For "12:05", the first five characters are highlighted, followed by the
                    // afcancel text. This replaces whatever bindOrderDetail put in orderdesc, on
                    // every tick.
                    if (findViewById<TextView>(R.id.tvautocancelnopay).visibility == View.VISIBLE || findViewById<TextView>(R.id.orderdesc).visibility == View.VISIBLE){
                        findViewById<TextView>(R.id.tvautocancelnopay).text=countDownTime+getString(R.string.afcancel)
                        findViewById<TextView>(R.id.orderdesc).text=countDownTime+getString(R.string.afcancel)
                        findViewById<TextView>(R.id.orderdesc).text=TextViewUtils.highlightText(this@OtcOrderDetailUserActivity, findViewById<TextView>(R.id.orderdesc).text.toString(),R.color.orange_8500,0,countDownTime.length)
                    }
                    // The popup timer is shown while the condition above holds and hidden in the
                    // else branch.
                    if (payInfoPopup != null) {
                        payInfoPopup?.d()?.findViewById<TextView>(R.id.tvCountDown)?.visibility =  View.VISIBLE
                    }
                }else{
                    if (payInfoPopup != null) {
                        payInfoPopup?.d()?.findViewById<TextView>(R.id.tvCountDown)?.visibility =  View.GONE
                    }
                    }
                    // Without a popup the tick ends here. With a popup, its tvCountDown gets the
                    // full formatMinuteSecond text every second, even in states where it was just
                    // hidden.
                    if (payInfoPopup == null) {
                        return
                    }
                    if (payInfoPopup != null){
                        payInfoPopup?.d()?.findViewById<TextView>(R.id.tvCountDown)?.text = minAndSecond
                    }
                }

            // At zero the order is refetched, which binds the new status and then restarts or
            // stops this timer through startPayCountDown.
            override fun onFinish() {
                requestOrderDetail(orderNo)
            }
        }
        // The timer runs only for unpaid orders (status 1), or for appealed orders (status 5)
        // whose appealSource is one of the two values bindOrderDetail also checks, and in both
        // cases only when subTime is positive. A timeOut of 0 therefore never starts it, and every
        // other state leaves it cancelled.
        if (orderDetail?.status=="1" && subTime > 0){
            countDownTimer?.start()
        }
        else if(orderDetail?.status=="5" && subTime > 0){
            if ( orderDetail?.appealSource == "ORANGEX_UUEX" || orderDetail?.appealSource == "UUEX"){
                countDownTimer?.start()
            }else{
                countDownTimer?.cancel()
            }


        } else{
            countDownTimer?.cancel()
        }
    }
    /**
     * Counts down from the device clock to expiresAt, which TimeUtils.string2Millis parses, so an
     * expiry already in the past gives a negative duration. The timer is held only in a local, so
     * nothing outside this method can cancel it.
     */
    @SuppressLint("SetTextI18n")
    private fun startAutoCancelCountDown() {
        val expirationTimeStamp = TimeUtils.string2Millis(orderDetail?.expiresAt)
        val subTime = expirationTimeStamp-System.currentTimeMillis()
        LogUtils.i("subTime:" + subTime)
       val cancelCountDown= object : CountDownTimer(subTime, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                val totalSeconds = millisUntilFinished / 1000
                val h = totalSeconds / 3600
                val m = totalSeconds / 60
                val s = totalSeconds % 60
                val minAndSecond = DateUtils.formatMinuteSecond(millisUntilFinished)
                // Sell orders show the two fields joined with the minute and second characters,
                // for example "05分09秒", and refetch when that reaches zero. Other order types
                // force tvautocancel visible and show the raw formatted text plus "s".
                if (orderDetail?.orderType == "1") {
                    val split = minAndSecond.split(":")
                    val countDownTime = "${split[0]}分${split[1]}秒"
                    if (countDownTime == "00分00秒") {
                        cancel()
                        requestOrderDetail(orderNo)
                    }
                    findViewById<TextView>(R.id.tvautocancel).text = countDownTime+getString(R.string.afcancel)
                }else{
                    findViewById<TextView>(R.id.tvautocancel).visibility=View.VISIBLE
                    findViewById<TextView>(R.id.tvautocancel).text = minAndSecond + "s"

                }
            }

            override fun onFinish() {
                requestOrderDetail(orderNo)
            }
        }
        // Runs only for unpaid orders whose review is not approved. Otherwise the new timer is
        // cancelled before it ever starts.
        if (orderDetail?.status=="1" && orderDetail?.auditStatus!="2"){
            cancelCountDown.start()
        }else{
            cancelCountDown.cancel()
        }

    }
    /**
     * Every customer-service entry point on this screen, including tvRightss, orderdesc and the
     * contact_serverman labels, goes through this single call.
     */
    private fun callCustomerService() {
        CustomerServiceHelper.openCustomerService(this)
    }
    /**
     * Refetches the order and rebinds the screen. It first calls b() on the cancel popup and
     * re-enables all five image slots, because bindOrderDetail disables slots in the under-review
     * state and never re-enables them itself.
     */
    private fun requestOrderDetail(orderNum: String?) {
        cancelPopup?.b()

        findViewById<ImageView>(R.id.iv1).isEnabled = true
        findViewById<ImageView>(R.id.iv2).isEnabled = true
        findViewById<ImageView>(R.id.iv3).isEnabled = true
        findViewById<ImageView>(R.id.iv4).isEnabled = true
        findViewById<ImageView>(R.id.iv5).isEnabled = true
        otcApi.getOrderInfo(orderNum, "true")
            .compose(RxUtils.applySchedulers(this))
            .map(ResponseDataFunction())
            .subscribe(object : ErrorHandleSubscriber<OtcOrderDetail>(appComponent.rxErrorHandler()) {
                // The refresh spinner is stopped before binding, so a throw inside bindOrderDetail
                // does not leave it spinning.
                override fun onNext(t: OtcOrderDetail) {
                    findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
                    // orderDetail is replaced before bindOrderDetail and startPayCountDown,
                    // because both read the field. The countdown starts after the bind because its
                    // ticks check the view visibility the bind sets.
                    orderDetail = t
                    bindOrderDetail()

                    startPayCountDown()
                    // The refresh layout is made visible only on success.
                    findViewById<SmartRefreshLayout>(R.id.refreshLayout).visibility=View.VISIBLE
                }

                // A failed fetch keeps the previous orderDetail and views; only the spinner is
                // stopped, after the shared error handler has run.
                override fun onError(t: Throwable) {
                    super.onError(t)
                    findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
                }

            })

    }
    /**
     * Fetches the order's payment account and builds a new popup each time, replacing
     * payInfoPopup. The payType argument chooses the layout, and a value other than 01, 02 or 03,
     * such as a comma list, leaves the popup's layout defaults.
     */
    private fun showPayInfoPopup(payType:String) {
        otcApi.getPaymentByOrder(orderDetail!!.orderNo.toString())
            .compose(RxUtils.applySchedulers(this))
            .map(ResponseDataFunction())
            .subscribe(object : ErrorHandleSubscriber<OtcPayInfo>(appComponent.rxErrorHandler()) {
                override fun onNext(mOtcPayInfo: OtcPayInfo) {
// The popup is built with QuickPopupBuilder from popup_otc_pay_info, and every view below is
// looked up inside it, so the countdown can reach its tvCountDown through payInfoPopup.
payInfoPopup =  QuickPopupBuilder.a(this@OtcOrderDetailUserActivity)
    .a(R.layout.popup_otc_pay_info)
    .a(j().d(Gravity.CENTER).g(true))
    .c()
                    val tvName =payInfoPopup?.d()?.findViewById<TextView>(R.id.tvName)
                    val tvPayAccount =payInfoPopup?.d()?.findViewById<TextView>(R.id.tvPayAccount)
                    val tvBankInfo =payInfoPopup?.d()?.findViewById<TextView>(R.id.tvBankInfo)
                    val tvRealName =payInfoPopup?.d()?.findViewById<TextView>(R.id.tvRealName)
                    val tvRealName1 =payInfoPopup?.d()?.findViewById<TextView>(R.id.tvRealName1)
                    val ivPayQrCode =payInfoPopup?.d()?.findViewById<ImageView>(R.id.ivPayQrCode)
                    val rlpayinfos =payInfoPopup?.d()?.findViewById<RelativeLayout>(R.id.rlpayinfos)
                    val lliknow =payInfoPopup?.d()?.findViewById<LinearLayout>(R.id.lliknow)
                    val llensure =payInfoPopup?.d()?.findViewById<LinearLayout>(R.id.llensure)
                    val tvSure =payInfoPopup?.d()?.findViewById<TextView>(R.id.tvSure)
                    val tvIknow =payInfoPopup?.d()?.findViewById<TextView>(R.id.tvIknow)
                    val tvCancel =payInfoPopup?.d()?.findViewById<TextView>(R.id.tvCancel)
                    val tvPayMoney =payInfoPopup?.d()?.findViewById<TextView>(R.id.tvPayMoney)
                    val tvCopyName =payInfoPopup?.d()?.findViewById<TextView>(R.id.tvCopyName)
                    val tvCopyName1 =payInfoPopup?.d()?.findViewById<TextView>(R.id.tvCopyName1)
                    val tvcopymoney =payInfoPopup?.d()?.findViewById<TextView>(R.id.tvcopymoney)
                    val tvCopyAccount =payInfoPopup?.d()?.findViewById<TextView>(R.id.tvCopyAccount)
                    val tvCopyBankInfo =payInfoPopup?.d()?.findViewById<TextView>(R.id.tvCopyBankInfo)
                    val llBankInfo =payInfoPopup?.d()?.findViewById<RelativeLayout>(R.id.llBankInfo)
                    val tvPayRemind =payInfoPopup?.d()?.findViewById<TextView>(R.id.tvPayRemind)
                    val tvCountDown =payInfoPopup?.d()?.findViewById<TextView>(R.id.tvCountDown)
                    val llnames =payInfoPopup?.d()?.findViewById<LinearLayout>(R.id.llnames)
                    val llnames1 =payInfoPopup?.d()?.findViewById<LinearLayout>(R.id.llnames1)

                    FontUtils.setDinProBold(tvCountDown,this@OtcOrderDetailUserActivity)
                    FontUtils.setDinProBold(tvPayMoney,this@OtcOrderDetailUserActivity)
                    FontUtils.setDinProBold(tvPayAccount,this@OtcOrderDetailUserActivity)
                    FontUtils.setDinProBold(tvBankInfo,this@OtcOrderDetailUserActivity)
                    FontUtils.setDinProBold(tvRealName,this@OtcOrderDetailUserActivity)
                    FontUtils.setDinProBold(tvRealName1,this@OtcOrderDetailUserActivity)
                    // The QR image is always loaded. The bank layout then hides it, while the two
                    // other layouts show it.
                    ImageViewUtil.loadImage(this@OtcOrderDetailUserActivity,ivPayQrCode!!, mOtcPayInfo.qrcode)
                    // Reuses tvTotalPrice's text, so this reads "¥ " plus the formatted amount, a
                    // space and legalCurrency.
                    tvPayMoney?.text = findViewById<TextView>(R.id.tvTotalPrice).text.toString()+" "+ legalCurrency
                    tvRealName?.text = mOtcPayInfo.realName
                    tvRealName1?.text = mOtcPayInfo.realName
                    when(payType){
                        "01" ->{
                            llnames?.visibility=View.GONE
                            llnames1?.visibility=View.VISIBLE
                            rlpayinfos?.visibility=View.GONE
                            tvName?.text = getString(R.string.face_bankcard)
                            val bankName = mOtcPayInfo.bankName?:""
                            val banckAddr = mOtcPayInfo.bankAddress?:""
                            tvPayAccount?.text=mOtcPayInfo.account

                            llBankInfo?.visibility=View.VISIBLE
                            // With both parts present this reads " A B" for bank A and address B;
                            // a missing part adds only its space. The bank copy button copies this
                            // text, leading space included.
                            tvBankInfo?.text = " $bankName $banckAddr"
                            ivPayQrCode.visibility=View.GONE

                            tvPayRemind?.text=getString(R.string.bankpaytip)
                        }
                        "02" ->{
                            llnames?.visibility=View.VISIBLE
                            llnames1?.visibility=View.GONE
                            rlpayinfos?.visibility=View.VISIBLE

                            tvName?.text = getString(R.string.alipay_account)
                            llBankInfo?.visibility=View.GONE
                            tvPayAccount?.text=mOtcPayInfo.account
                            ivPayQrCode.visibility=View.VISIBLE
                            tvPayRemind?.text=getString(R.string.alipaytipss)
                        }
                        "03" -> {
                            llnames?.visibility=View.VISIBLE
                            llnames1?.visibility=View.GONE
                            rlpayinfos?.visibility=View.VISIBLE
                            tvName?.text = getString(R.string.face_wechat)
                            llBankInfo?.visibility=View.GONE
                            tvPayAccount?.text=mOtcPayInfo.account
                            ivPayQrCode.visibility=View.VISIBLE
                            tvPayRemind?.text=getString(R.string.wechattips)
                        }
                    }
                    tvCancel?.text=getString(R.string.not_payed_yet)
                    tvSure?.text=getString(R.string.has_payed)


                    // When btnleft shows prepayinfos (a paid buy order), the popup is read-only:
                    // the confirm row is hidden and only the acknowledge row shows. Otherwise the
                    // confirm row with the not_payed_yet and has_payed texts appears.
                    if (findViewById<TextView>(R.id.btnleft).text.toString() == getString(R.string.prepayinfos) || findViewById<TextView>(R.id.btnleft).text.toString() == getString(R.string.prepayinfos)) {
                        tvSure?.text=getString(R.string.iknowit)
                        tvCancel?.visibility=View.GONE
                        llensure?.visibility=View.GONE
                        lliknow?.visibility=View.VISIBLE

                    }else{
                        llensure?.visibility=View.VISIBLE
                        lliknow?.visibility=View.GONE
                    }

                    /**复制账号*/
                    tvCopyAccount?.setOnClickListener {
                        // Copies the account from the payment response rather than the text shown
                        // in tvPayAccount.
                        ClipboardUtils.copyText(mOtcPayInfo.account)
                        showMessage(getString(R.string.had_copy_to_clipboard))

                    }
                    tvCopyBankInfo?.setOnClickListener {
                        ClipboardUtils.copyText(tvBankInfo?.text)
                        showMessage(getString(R.string.had_copy_to_clipboard))
                    }
                    tvCopyName?.setOnClickListener {
                        ClipboardUtils.copyText(tvRealName?.text)
                        showMessage(getString(R.string.had_copy_to_clipboard))

                    }
                    tvCopyName1?.setOnClickListener {
                        ClipboardUtils.copyText(tvRealName1?.text)
                        showMessage(getString(R.string.had_copy_to_clipboard))

                    }
                    // Copies the same composed amount that tvPayMoney shows, currency included.
                    tvcopymoney?.setOnClickListener {
                        ClipboardUtils.copyText(findViewById<TextView>(R.id.tvTotalPrice).text.toString()+" "+ legalCurrency)
                        showMessage(getString(R.string.had_copy_to_clipboard))

                    }
                    /**确定已付款*/
                    tvSure?.setOnClickListener {
                        getString(R.string.prepayinfos)
                        // Confirming sends payOrder only when neither tvBlueButton nor tvRedButton
                        // carries the prepayinfos label. Those labels persist from the last bind
                        // that set them, whether or not the buttons are visible.
                        if (findViewById<TextView>(R.id.tvBlueButton).text.toString() == getString(R.string.prepayinfos) || findViewById<TextView>(R.id.tvRedButton).text.toString() == getString(R.string.prepayinfos)) {
                            payInfoPopup?.b()
                        }else{
                            // requestMarkPayCoin is the call that sends payOrder. b() is called on
                            // the popup right away, without waiting for the response.
                            requestMarkPayCoin(mOtcPayInfo)
                            payInfoPopup?.b()
                        }

                    }

                    // Leaves the order untouched and just calls b() on the popup.
                    tvCancel?.setOnClickListener {
                         payInfoPopup?.b()
                    }
                    /**我知道了*/
                    tvIknow?.setOnClickListener {
                        payInfoPopup?.b()
                    }

                }

                override fun onError(t: Throwable) {
                    super.onError(t)
                }

            })

    }
   /**
    * Builds a fresh confirmation popup and keeps it in cancelPopup, so requestOrderDetail can call
    * b() on it. The description fills limitcanceltimes with cancelCount as text and with
    * payCancelCount passed through toInt(); a missing cancelCount yields the text "null", and a
    * missing payCancelCount passes null.
    */
   private  fun showCancelOrderPopup() {
        cancelPopup = QuickPopupBuilder.a(this)
            .a(R.layout.popup_follow_unwind_new)
            .a(j().d(Gravity.CENTER).g(true))
            .c()
        val tvSure = cancelPopup?.d()?.findViewById<TextView>(R.id.tvSure)
        val tvTitle = cancelPopup?.d()?.findViewById<TextView>(R.id.tvTitle)
        val tvCancel = cancelPopup?.d()?.findViewById<TextView>(R.id.tvCancel)
        val tvDesc = cancelPopup?.d()?.findViewById<TextView>(R.id.tvDesc)
        tvDesc?.text = getString(R.string.limitcanceltimes , orderDetail?.cancelCount.toString(),
            orderDetail?.payCancelCount?.toInt()?.toString())
        tvTitle?.text = getString(R.string.cancel_order)
        tvCancel?.text = getString(R.string.thinktwice)
        tvSure?.text = getString(R.string.cancel_order)

        // Confirming sends the cancel request and calls b() on the popup without waiting. On
        // success, the cancel call shows a toast and refetches.
        tvSure?.setOnClickListener {
            requestCancelOrder()
            cancelPopup?.b()
        }
        tvCancel?.setOnClickListener {
            cancelPopup?.b()
        }

    }
    /**
     * Cancels through cancelOrder, sending orderNo converted to text together with a fixed source
     * tag; a null orderNo would be sent as "null".
     */
    private fun requestCancelOrder() {
        otcApi.cancelOrder(CancelOtcOrderVo(orderNo.toString(),"ORANGEX"))
            .compose(RxUtils.applySchedulers(this,true))
            .map(EmptyDataMessageFunction())
            .subscribe(object : ErrorHandleSubscriber<String>(appComponent.rxErrorHandler()) {
                // Success shows Abolish_success and refetches, so the cancelled state gets bound.
                override fun onNext(t: String) {
                    ToastUtils.showShort(getString(R.string.Abolish_success))
                    requestOrderDetail(orderNo)
                }

            })
    }
    /**
     * Sends orderNo as a plain request body with no media type.
     */
    private fun requestCancelAppeal() {
        otcApi.cancelAppeal("${orderNo}".toRequestBody(null))
            .compose(RxUtils.applySchedulers(this))
            .map(ResponseDataFunction())
            .subscribe(object : ErrorHandleSubscriber<EmptyData>(appComponent.rxErrorHandler()) {
                override fun onNext(t: EmptyData) {
                    // The response's msg is shown through !!, so a reply without msg throws before
                    // the refetch.
                    showMessage(t.msg!!)
                    requestOrderDetail(orderNo)
                }

            })
    }
    /**
     * Sends payOrder for orderNo and refetches on success. It is reached only from the payment
     * popup's confirm button.
     */
    private fun requestMarkPayCoin(mOtcPayInfo: OtcPayInfo) {
        otcApi.payOrder(OtcNoVo(orderNo))
            .compose(RxUtils.applySchedulers(this))
            .map(EmptyDataMessageFunction())
            .subscribe(object : ErrorHandleSubscriber<String>(appComponent.rxErrorHandler()) {
                override fun onNext(t: String) {
                    requestOrderDetail(orderNo)
                }

            })

    }
    /**
     * Sends payCoin for orderNo and refetches on success. It is reached only from the release
     * confirmation.
     */
    private fun requestMarkPayed() {
        otcApi.payCoin(OtcNoVo(orderNo))
            .compose(RxUtils.applySchedulers(this))
            .map(EmptyDataMessageFunction())
            .subscribe(object : ErrorHandleSubscriber<String>(appComponent.rxErrorHandler()) {
                override fun onNext(t: String) {
                    requestOrderDetail(orderNo)
                }
            })
    }
    /**
     * Builds a confirmation from the same layout as the cancel popup but keeps it in a local, so
     * requestOrderDetail's b() call on cancelPopup does not reach it. Confirming sends payCoin
     * through requestMarkPayed.
     */
    private fun showReleaseCoinPopup() {
        val mSurePopup =
            QuickPopupBuilder.a(this)
                .a(R.layout.popup_follow_unwind_new)
                .a(j().d(Gravity.CENTER).g(true))
                .c()

        val tvSure = mSurePopup?.d()?.findViewById<TextView>(R.id.tvSure)
        val tvCancel = mSurePopup?.d()?.findViewById<TextView>(R.id.tvCancel)
        val tvTitle = mSurePopup?.d()?.findViewById<TextView>(R.id.tvTitle)
        val tvDesc = mSurePopup?.d()?.findViewById<TextView>(R.id.tvDesc)

        tvSure?.text = getString(R.string.ensurerelease)
        tvCancel?.text = getString(R.string.notgetmoney)
        tvTitle?.text = getString(R.string.remind)
        tvDesc?.text =getString(R.string.releasecointips)

        tvSure?.setOnClickListener {
            requestMarkPayed()
            mSurePopup?.b()
        }
        tvCancel?.setOnClickListener {
            mSurePopup?.b()
        }
    }
    /**
     * Asks the server for the counterparty's contact and opens the dialer with it filled in.
     * ACTION_DIAL only fills in the number, so no call permission is needed and the user places
     * the call.
     */
    private fun callCounterparty() {
        otcApi.getContract(orderDetail?.orderNo)
            .compose(RxUtils.applySchedulers(this))
            .map(ResponseDataFunction())
            .subscribe(object : ErrorHandleSubscriber<String>(appComponent.rxErrorHandler()) {
                override fun onNext(telNum: String) {
                    // The returned string goes into a tel: Uri unchanged.
                    val intent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:$telNum"))
                    startActivity(intent)
                }

            })
    }

    companion object {
        /**
         * Entry point. Puts the order JSON under "ORDER_DETAIL", the key loadOrderDetailFromIntent
         * reads; the JSON must parse into OtcOrderDetail and carry an orderNo for any request on
         * the screen to work.
         */
        fun start(activity: FragmentActivity?, orderDetailJson: String) {
            val intent = Intent(activity, OtcOrderDetailUserActivity::class.java)
            intent.putExtra("ORDER_DETAIL", orderDetailJson)
            activity?.startActivity(intent)
        }
    }

}
