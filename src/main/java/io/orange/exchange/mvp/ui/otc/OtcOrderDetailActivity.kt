/*
 * Shows one OTC order, either a buy or a sell, and lets the user act on it: pay, upload payment
 * proof, cancel, appeal, withdraw an appeal or release coins. start() passes the order as JSON,
 * and getIntentData parses it and asks the server for the full detail. Every successful action
 * ends by calling requestOrderDetail. That call replaces mOtcOrderDetail, then re-renders through
 * updatePageStatus and restarts the countdown in initCountDownTimer. The three action buttons
 * choose what to do by the label that updatePageStatus gave them. Picked proof files sit in
 * mFileMap under keys 0 to 4, one per tile iv1 to iv5.
 */
package io.orange.exchange.mvp.ui.otc

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.CountDownTimer
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import com.blankj.utilcode.util.ImageUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.TimeUtils
import com.blankj.utilcode.util.ToastUtils
import com.bumptech.glide.Glide
import com.jakewharton.rxbinding3.view.clicks
import com.jess.arms.di.component.AppComponent
import com.jess.arms.mvp.IPresenter
import com.jess.arms.mvp.IView
import com.jess.arms.utils.PermissionUtil
import com.luck.picture.lib.PictureSelector
import io.orange.exchange.utils.PictureGlideEngine
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.tbruyelle.rxpermissions2.RxPermissions
import com.yalantis.ucrop.util.FileUtils
import io.orange.exchange.R
import io.orange.exchange.app.BoxExActivity
import io.orange.exchange.app.EmptyDataMessageFunction
import io.orange.exchange.app.ResponseDataFunction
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
import io.orange.exchange.utils.GsonUtils
import io.orange.exchange.utils.ImageViewUtil
import io.orange.exchange.utils.MoneyFormatter
import io.orange.exchange.utils.RxUtils
import io.orange.exchange.utils.TextViewUtils
import io.orange.exchange.utils.UserManager
import io.orange.exchange.utils.SharedPreferenceInstance as UserSharedPreferences
import kotlinx.android.synthetic.main.activity_otc_order_detail.*
import me.jessyan.rxerrorhandler.handler.ErrorHandleSubscriber
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import org.simple.eventbus.Subscriber
import razerdp.basepopup.QuickPopupBuilder
import razerdp.basepopup.QuickPopupConfig
import razerdp.widget.QuickPopup
import java.io.File
import java.util.ArrayList
import java.util.HashMap
import java.util.concurrent.TimeUnit

/**
 * Works without a presenter: it calls OtcApi directly through the Retrofit service it gets from
 * the AppComponent, and handles each response in its own ErrorHandleSubscriber.
 */
class OtcOrderDetailActivity : BoxExActivity<IPresenter>(), IView {
    /**
     * Only one order countdown runs at a time. initCountDownTimer cancels this timer before it
     * replaces it.
     */
    private var timer: CountDownTimer? = null
    private var mUserInfo: UserInfo? = null
    /**
     * The latest payment-info popup. The order countdown looks up a TextView inside it on every
     * tick, so the popup's timer text keeps moving while it stays open.
     */
    private var mPayInfoPopup: QuickPopup? = null
    /**
     * The current order. It is first parsed from the intent JSON and then replaced by each server
     * response, and every button handler and renderer reads it.
     */
    private var mOtcOrderDetail: OtcOrderDetail? = null
    private lateinit var requestApi: OtcApi
    private lateinit var appComponent: AppComponent
    private var mTokenUnit: String = ""
    private var mTokenName: String = ""
    private var mOtcPayInfoList: ArrayList<OtcPayInfo> = arrayListOf()
    private var mOrderNum: String? = ""
    private var mSelectedPayType: String = ""
    /**
     * The 1-based tile (iv1 to iv5) the user last tapped. onActivityResult stores the picked file
     * under this value minus one.
     */
    private var curClickPosition: Int = 1
    private var isFirst: Boolean = true
    companion object {
        /**
         * The extra key "ORDER_DETAIL" must match the key getIntentData reads. A null activity
         * means nothing is started.
         */
        fun start(activity: FragmentActivity?, orderDetailJson: String) {
            val intent = Intent(activity, OtcOrderDetailActivity::class.java)
            intent.putExtra("ORDER_DETAIL", orderDetailJson)
            activity?.startActivity(intent)
        }
    }

    /**
     * Sets requestApi and appComponent. Both are lateinit, so any request or error handler that
     * runs before this throws.
     */
    override fun setupActivityComponent(appComponent: AppComponent) {
        this.appComponent = appComponent
        requestApi = appComponent.repositoryManager().obtainRetrofitService(OtcApi::class.java)
    }

    override fun initView(savedInstanceState: Bundle?): Int {
        return R.layout.activity_otc_order_detail
    }

    @SuppressLint("CheckResult")
    override fun initData(savedInstanceState: Bundle?) {

        // The order of these two calls matters: getIntentData fires the first detail request, and
        // initWidget then wires the buttons that later read mOtcOrderDetail.
        mUserInfo = UserManager.getInstance().getUserInfo()
        getIntentData()
        initWidget()
    }
    /**
     * 支持 Eventbus
     *
     * @return
     */
    override fun useEventBus(): Boolean {
        return true
    }

    /**
     * Any RefreshOrderDetail event posted on the EventBus reloads this order, so other screens can
     * make it re-render after they change the order.
     */
    @Subscriber
    private fun onRefreshOrderDetail(refreshOrderDetail: RefreshOrderDetail){
        requestOrderDetail(mOrderNum)
    }

    /**
     * With no extra, or an empty one, nothing is requested, and the page stays in its layout state
     * until the user pulls to refresh.
     */
    private fun getIntentData() {
        val orderDetailJson = intent.getStringExtra("ORDER_DETAIL")
        if (orderDetailJson.isNullOrEmpty()) return
        // The parsed object lets the button handlers work before the server reply arrives. Only
        // its orderNo is used to fetch the full detail.
        mOtcOrderDetail = GsonUtils.fromJsonToClass(orderDetailJson, OtcOrderDetail::class.java) as OtcOrderDetail
        mOrderNum = mOtcOrderDetail?.orderNo
        requestOrderDetail(mOrderNum)
        requestPaymentInfo()
    }

    private fun requestPaymentInfo() {
    }

    @SuppressLint("CheckResult")
    private fun initWidget() {
        toolbar_title.text = getString(R.string.order_detail)
        if (UserSharedPreferences.getInstance().isNightVersion) {
            refreshLayout.setBackgroundColor(resources.getColor(R.color.black23_night))
        } else {
            refreshLayout.setBackgroundColor(resources.getColor(R.color.black23))
        }
        // Copies mOrderNum, the number from the intent or the last response, and not the text
        // shown on screen.
        tvCopy.setOnClickListener {
            ClipboardUtils.copy(mOrderNum)
            showMessage(getString(R.string.had_copy_to_clipboard))
        }
        // A pull-to-refresh reloads the detail. requestOrderDetail stops the refresh spinner on
        // both success and error.
        refreshLayout.setOnRefreshListener {
            requestOrderDetail(mOrderNum)
            requestPaymentInfo()
        }

        // Each button acts on its current label text, which updatePageStatus sets. Changing a
        // label string or leaving it unset changes what the button does. throttleFirst keeps only
        // the first tap in any 500 ms window, so a double tap cannot send the same request twice.
        tvBlueButton.clicks().throttleFirst(500, TimeUnit.MILLISECONDS).subscribe {
            val buttonStr = tvBlueButton.text.toString()
            if(buttonStr == getString(R.string.release_coin_now)){
                showSurePopup()
            }else if(buttonStr == getString(R.string.upload_folow)){
                uploadFollowtoSer()
            }else if(buttonStr == getString(R.string.get_payways)){
                // Both pay labels open the same payment popup. Inside the popup, the get_payways
                // label makes the confirm button only acknowledge the information, while gotopayit
                // lets it mark the order as paid.
                showPayInfoPopup(mOtcOrderDetail?.payType!!)
            }else if(buttonStr == getString(R.string.gotopayit)){
                showPayInfoPopup(mOtcOrderDetail?.payType!!)
            }else if(buttonStr == getString(R.string.contact_serverman)){
                contactService()
            }
        }
        // The red button acts only when its label is appeal. The appeal type sent to
        // OtcAppealActivity depends on the order type and status.
        tvRedButton.clicks().throttleFirst(500, TimeUnit.MILLISECONDS).subscribe {
            val buttonStr = tvRedButton.text.toString()
            if(buttonStr == getString(R.string.appeal)){
                // The appeal type defaults to "2". Order type "2" with status "1" gives "1", and a
                // buy order ("1") with status "2" gives "4".
                var appealType = "2"
                if(mOtcOrderDetail?.orderType == "2" && mOtcOrderDetail?.status == "1"){
                    appealType = "1"
                }else if (mOtcOrderDetail?.orderType == "1" && mOtcOrderDetail?.status == "2"){
                    appealType = "4"
                }
                OtcAppealActivity.start(this@OtcOrderDetailActivity,mOtcOrderDetail?.orderNo,appealType)
            }

        }
        // Withdrawing an appeal, contacting service and cancelling the order all share this yellow
        // button, and its label decides which one runs.
        tvYellowButton.clicks().throttleFirst(500, TimeUnit.MILLISECONDS).subscribe {
            val buttonStr = tvYellowButton.text.toString()
            if(buttonStr == getString(R.string.withdraw_appeal)){
                requestCancelAppeal()
            }else if(buttonStr == getString(R.string.contact_serverman)){
                contactService()
            }else if(buttonStr == getString(R.string.cancel_order)){
                showCancelOrderPopup()
            }
        }
        // Tapping a tile records its position before the permission check and gallery open, so the
        // result callback knows which slot to fill.
        iv1.clicks().throttleFirst(500, TimeUnit.MILLISECONDS).subscribe {
            curClickPosition = 1
            onSelectFromAlbumClick()
        }
        iv2.clicks().throttleFirst(500, TimeUnit.MILLISECONDS).subscribe {
            curClickPosition = 2
            onSelectFromAlbumClick()
        }
        iv3.clicks().throttleFirst(500, TimeUnit.MILLISECONDS).subscribe {

            curClickPosition = 3
            onSelectFromAlbumClick()
        }
        iv4.clicks().throttleFirst(500, TimeUnit.MILLISECONDS).subscribe {
            curClickPosition = 4
            onSelectFromAlbumClick()
        }
        iv5.clicks().throttleFirst(500, TimeUnit.MILLISECONDS).subscribe {
            curClickPosition = 5
            onSelectFromAlbumClick()
        }
        // Each cl view removes the file in its slot and compacts the rest. Slots 2 to 5 drop their
        // key here before setImage shifts the higher keys down. Slot 1 leaves that step to
        // setImage.
        cl1.clicks().throttleFirst(500,TimeUnit.MILLISECONDS).subscribe {
            setImage(0)
        }
        cl2.clicks().throttleFirst(500,TimeUnit.MILLISECONDS).subscribe {
            mFileMap.remove(1)
            setImage(1)
        }
        cl3.clicks().throttleFirst(500,TimeUnit.MILLISECONDS).subscribe {
            mFileMap.remove(2)
            setImage(2)
        }
        cl4.clicks().throttleFirst(500,TimeUnit.MILLISECONDS).subscribe {
            mFileMap.remove(3)
            setImage(3)
        }
        cl5.clicks().throttleFirst(500,TimeUnit.MILLISECONDS).subscribe {
            mFileMap.remove(4)
            setImage(4)
        }
    }

    /**
     * Picked proof files, keyed 0 to 4 by tile. uploadFollowtoSer sends every entry, and setImage
     * rebuilds the map after a removal.
     */
    private var mFileMap : HashMap<Int,File> = hashMapOf()
    /**
     * Rebuilds mFileMap with the keys above positonS moved down by one, so the files stay packed
     * from key 0. It then shows the next empty upload tile and reloads the thumbnails. Example:
     * keys {0,1,2} and a tap on cl2 (key 1 already removed): key 0 stays and key 2 becomes 1,
     * giving {0,1}. Size 2 then shows tile 3 as the empty upload placeholder.
     */
    private fun setImage(positonS:Int) {
        var mFileMapNew:HashMap<Int,File> = hashMapOf()

        // Deleting the only file, in slot 1, just empties the map. The copy loop below would then
        // find nothing to keep.
        if(positonS == 0 &&mFileMap.size == 1){
            mFileMap.clear()
        }else{
            // Entries at or below the removed position keep their key, and higher ones move down
            // by one.
            for (key in mFileMap.entries.iterator()) {
                if(positonS < key.key){
                    val key11 = key.key-1
                    mFileMapNew.put(key11,key.component2())
                }else{
                    mFileMapNew.put(key.key,key.component2())
                }
            }
        }
        mFileMap.clear()
        mFileMap = mFileMapNew

        // The map size is the index of the first free tile. That tile gets the upload placeholder,
        // and the tile after it is hidden along with its delete overlay.
        when(mFileMap.size){
            0->{
                rl1.visibility = View.VISIBLE
                cl1.visibility = View.GONE
                iv1.setImageResource(R.mipmap.iv_bigup)
                rl2.visibility = View.GONE
                iv2.visibility = View.GONE
                cl2.visibility = View.GONE
            }
            1->{
                rl2.visibility = View.VISIBLE
                iv2.visibility = View.VISIBLE
                iv2.setImageResource(R.mipmap.iv_bigup)
                cl2.visibility = View.GONE
                rl3.visibility = View.GONE
                iv3.visibility = View.GONE
                cl3.visibility = View.GONE
            }
            2->{
                rl3.visibility = View.VISIBLE
                iv3.visibility = View.VISIBLE
                iv3.setImageResource(R.mipmap.iv_bigup)
                cl3.visibility = View.GONE
                rl4.visibility = View.GONE
                iv4.visibility = View.GONE
                cl4.visibility = View.GONE
            }
            3->{
                rl4.visibility = View.VISIBLE
                iv4.visibility = View.VISIBLE
                iv4.setImageResource(R.mipmap.iv_bigup)
                cl4.visibility = View.GONE
                rl5.visibility = View.GONE
                iv5.visibility = View.GONE
                cl5.visibility = View.GONE
            }
            4->{
                rl5.visibility = View.VISIBLE
                iv5.visibility = View.VISIBLE
                cl5.visibility = View.GONE
                iv5.setImageResource(R.mipmap.iv_bigup)
            }
        }
        // ll2 holds the later tiles. It shows only once three or more files are kept.
        if (mFileMap.size < 3)ll2.visibility = View.GONE else ll2.visibility = View.VISIBLE
        // Thumbnails are reloaded from keys 0 to size minus 1. This relies on setImage keeping the
        // keys packed after a removal.
        for (i in 0 until mFileMap.size){
            if(i == 0){
                Glide.with(this).asBitmap().load(Uri.fromFile(mFileMap.get(0))).into(iv1)
            }else if(i == 1){
                Glide.with(this).asBitmap().load(Uri.fromFile(mFileMap.get(1))).into(iv2)
            }else if(i == 2){
                Glide.with(this).asBitmap().load(Uri.fromFile(mFileMap.get(2))).into(iv3)
            }else if(i == 3){
                Glide.with(this).asBitmap().load(Uri.fromFile(mFileMap.get(3))).into(iv4)
            }else if(i == 4){
                Glide.with(this).asBitmap().load(Uri.fromFile(mFileMap.get(4))).into(iv5)
            }
        }
    }

    /**
     * Sends every picked proof file in one multipart request, together with a fixed type value and
     * the order number. On success it reloads the detail, so the audit state shown comes from the
     * server.
     */
    private fun uploadFollowtoSer() {
        if (mOtcOrderDetail == null) return
        val list: MutableList<MultipartBody.Part> = mutableListOf()
        // An empty map stops here with a prompt to pick proof first, so no request is made.
        if (mFileMap.size == 0) {
            ToastUtils.showShort(getString(R.string.upfol_first))
            return
        }
        // A file name containing "png" is sent with an image media type, and any other name with a
        // video type. Each type string includes the slot key. Every part uses the form field name
        // "file".
        for (kye in mFileMap.keys) {
            if (mFileMap.get(kye) != null){
                val name = mFileMap.get(kye)!!.getName()
                if(name.contains("png")){
                    val type = "image$kye/png".toMediaTypeOrNull()
                    val requestFile = RequestBody.create(type, mFileMap.get(kye)!!)
                    val body =
                        MultipartBody.Part.createFormData("file", mFileMap.get(kye)!!.name, requestFile)
                    list.add(body)
                }else{
                    val type = "video$kye/mp4".toMediaTypeOrNull()
                    val requestFile = RequestBody.create(type, mFileMap.get(kye)!!)
                    val body =
                        MultipartBody.Part.createFormData("file", mFileMap.get(kye)!!.name, requestFile)
                    list.add(body)
                }
            }
        }
        if (list.isEmpty()){
            ToastUtils.showShort(getString(R.string.upfollfi))
        }
        // The type and order number go as plain-text request bodies next to the file parts.
        val typeBody = "6".toRequestBody()
        val orderNoBody = mOtcOrderDetail!!.orderNo.toRequestBody()
        requestApi.uploadBankFile(typeBody,orderNoBody, list)
            .compose(RxUtils.applySchedulers(this))
            .map(EmptyDataMessageFunction())
            .subscribe(object : ErrorHandleSubscriber<String>(appComponent.rxErrorHandler()) {
                override fun onNext(t: String) {
                    requestOrderDetail(mOrderNum)
                }

            })
    }

    /**
     * The gallery opens only after external-storage permission is granted. A denial, or a denial
     * with "never ask again", does nothing.
     */
    private fun onSelectFromAlbumClick() {
        val requestPermission: PermissionUtil.RequestPermission =
            object : PermissionUtil.RequestPermission {
                // Allows one image or video. Request code 1 must match the branch in
                // onActivityResult. Compression is on, so images come back with a compressPath.
                override fun onRequestPermissionSuccess() {
                    // 进入相册
                    PictureSelector.create(this@OtcOrderDetailActivity)
                        .openGallery(PictureMimeType.ofAll()) //图片或者视频选择 全部
                        .imageEngine(PictureGlideEngine)
                        .compress(true) //是否压缩
                        .maxSelectNum(1)
                        .selectionMode(1)
                        .forResult(1)
                }

                override fun onRequestPermissionFailure(permissions: List<String>?) {}
                override fun onRequestPermissionFailureWithAskNeverAgain(permissions: List<String>?) {}
            }
        val permissions = RxPermissions(this)
        PermissionUtil.externalStorage(requestPermission, permissions, appComponent.rxErrorHandler())
    }

    /**
     * 视频或图片选择回调
     */
    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        // Only RESULT_OK with request code 1 is handled. A cancelled pick leaves the tiles and
        // mFileMap as they were.
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                1 ->                     // 图片、视频、音频选择结果回调
                {
                    // maxSelectNum(1) means only the first selected item is read.
                    val selectData: List<LocalMedia> =
                        PictureSelector.obtainMultipleResult(data)
                    var selectFile: File = File("")
                    // An mp4 or avi video is resolved from its content path to a file, and Glide
                    // draws a frame as its thumbnail. Any other pick is treated as an image and
                    // uses the compressed file.
                    if ((selectData.get(0).mimeType == "video/mp4") ||
                        (selectData.get(0).mimeType == "video/avi")
                    ) {
                        selectFile = File(FileUtils.getPath(this, Uri.parse(selectData.get(0).path)))
                        when(curClickPosition ){
                            1->{
                                Glide.with(this).asBitmap().load(Uri.fromFile(selectFile)).into(iv1)
                                cl1.visibility = View.VISIBLE
                            }
                            2->{
                                Glide.with(this).asBitmap().load(Uri.fromFile(selectFile)).into(iv2)
                                cl2.visibility = View.VISIBLE
                            }
                            3->{
                                Glide.with(this).asBitmap().load(Uri.fromFile(selectFile)).into(iv3)
                                cl3.visibility = View.VISIBLE
                            }
                            4->{
                                Glide.with(this).asBitmap().load(Uri.fromFile(selectFile)).into(iv4)
                                cl4.visibility = View.VISIBLE
                            }
                            5->{
                                Glide.with(this).asBitmap().load(Uri.fromFile(selectFile)).into(iv5)
                                cl5.visibility = View.VISIBLE
                            }
                        }
                    } else {
                        selectFile = File(selectData.get(0).compressPath)
                        when(curClickPosition){
                            1->{iv1.setImageBitmap(ImageUtils.getBitmap(selectFile))
                                cl1.visibility = View.VISIBLE}
                            2->{
                                iv2.setImageBitmap(ImageUtils.getBitmap(selectFile))
                                cl2.visibility = View.VISIBLE
                            }
                            3->{
                                iv3.setImageBitmap(ImageUtils.getBitmap(selectFile))
                                cl3.visibility = View.VISIBLE
                            }
                            4->{
                                iv4.setImageBitmap(ImageUtils.getBitmap(selectFile))
                                cl4.visibility = View.VISIBLE
                            }
                            5->{
                                iv5.setImageBitmap(ImageUtils.getBitmap(selectFile))
                                cl5.visibility = View.VISIBLE
                            }
                        }
                    }
                    // Slot N is stored under key N minus 1. Picking again for a filled slot
                    // replaces its file, and the size does not change.
                    mFileMap.put(curClickPosition -1,selectFile)
                    // Reveals the next upload tile based on the new count. Example: the first pick
                    // gives size 1, which shows tile 2 with the placeholder. A third file also
                    // shows ll2 and tile 4.
                    when(mFileMap.size){
                        1->{
                            rl2.visibility = View.VISIBLE
                            iv2.visibility = View.VISIBLE
                            iv2.setImageResource(R.mipmap.iv_bigup)
                        }
                        2->{
                            rl3.visibility = View.VISIBLE
                            iv3.visibility = View.VISIBLE
                            iv3.setImageResource(R.mipmap.iv_bigup)
                        }
                        3->{
                            ll2.visibility = View.VISIBLE
                            rl4.visibility = View.VISIBLE
                            iv4.visibility = View.VISIBLE
                            iv4.setImageResource(R.mipmap.iv_bigup)
                        }
                        4->{
                            ll2.visibility = View.VISIBLE
                            rl5.visibility = View.VISIBLE
                            iv5.visibility = View.VISIBLE
                            iv5.setImageResource(R.mipmap.iv_bigup)
                        }
                    }
                }
            }
        }
    }

    private fun resetPayStatus() {
        ivWechat.setImageResource(R.mipmap.otc_unselected_wechat)
        ivAlipay.setImageResource(R.mipmap.otc_unselected_alipay)
        ivBank.setImageResource(R.mipmap.otc_unselected_bank)
    }

    /**
     * Renders the whole page from mOtcOrderDetail: the amounts, the payment-method icons, and for
     * each order type and status the labels, colours and visibility of the three buttons and the
     * upload and countdown sections. The button click handlers depend on the labels set here.
     */
    private fun updatePageStatus() {

        // The payment method row shows only for a buy order ("1") still waiting for payment ("1").
        if (mOtcOrderDetail?.orderType == "1") {
            if (mOtcOrderDetail?.status == "1") {
                llPayAway.visibility = View.VISIBLE
            } else {
                llPayAway.visibility = View.GONE
            }
        } else {
            llPayAway.visibility = View.GONE
        }
        // Once the order has left status "1", the chosen pay type icon is shown: "01" bank, "02"
        // Alipay, "03" WeChat.
        if (mOtcOrderDetail?.status == "1") {
            llHadPayAway.visibility = View.GONE
        } else {
            when (mOtcOrderDetail?.payType) {
                "01" -> {
                    ivPayAway.setImageResource(R.mipmap.otc_bank_selected)
                }
                "02" -> {
                    ivPayAway.setImageResource(R.mipmap.otc_alipay_selected)
                }
                "03" -> {
                    ivPayAway.setImageResource(R.mipmap.otc_wechat_selected)
                }
            }
            llHadPayAway.visibility = View.VISIBLE
        }
        tvOrderDate.text = mOtcOrderDetail?.createdAt
        tvOrderAmount.text = MoneyFormatter.formatSixDecimalsPlain(mOtcOrderDetail?.quantity)
        tvPriceNum.text = MoneyFormatter.formatFourDecimalsTruncated(mOtcOrderDetail?.price)
        tvOrderId.text = mOtcOrderDetail?.orderNo

        tvTotalPrice.text = MoneyFormatter.formatFourDecimalsTruncated(mOtcOrderDetail?.amount)

        tvName.text = mOtcOrderDetail?.underwriterName
        tvTotal.text = getString(R.string.total_pricecny)

        // Symbol has the form "X/Y". Y becomes the token name in the operation title, and X
        // becomes the unit in the price label. For "AAA/BBB" the title ends with BBB and the price
        // label ends with "(AAA)". With no slash, the previous values stay.
        val splitSymbol = mOtcOrderDetail?.symbol?.split("/")
        if (splitSymbol?.size!! > 1) {
            mTokenName = splitSymbol.get(1)
            mTokenUnit = splitSymbol.get(0)
        }
        tvUnit.text = getString(R.string.newsingle_price) + "($mTokenUnit)"

        //渲染厂商钱包
        val providerWallet = mOtcOrderDetail?.providerWallet
        // providerWallet is a comma-separated list of pay-type codes. For example, "01,03" shows
        // the bank and WeChat icons. This code only turns icons on and never hides them.
        if (!providerWallet.isNullOrEmpty()) {
            if (providerWallet.contains(",")) { //支持多种方式
                val providerWalletSplit = providerWallet.split(",")
                if (providerWalletSplit.isEmpty()) return
                for (split in providerWalletSplit) {
                    when (split) {
                        "01" -> ivBank.visibility = View.VISIBLE
                        "02" -> ivAlipay.visibility = View.VISIBLE
                        "03" -> ivWechat.visibility = View.VISIBLE
                    }
                }
            } else { //只支持一种方式的付款方式
                when (providerWallet) {
                    "01" -> ivBank.visibility = View.VISIBLE
                    "02" -> ivAlipay.visibility = View.VISIBLE
                    "03" -> ivWechat.visibility = View.VISIBLE
                }
            }
        }

        // In the buy branch, status "1" depends further on auditStatus, the state of the uploaded
        // proof, and several of its cases return early.
        if (mOtcOrderDetail?.orderType == "1") { //买入
            tvOperation.text = getString(R.string.otc_buyin) + mTokenName
            tvRole.text = getString(R.string.bossman)
            when (mOtcOrderDetail?.status) {
                "1" -> { //待买家付款
                    tvBlueButton.text = getString(R.string.upload_folow)
                    tvBlueButton.visibility = View.VISIBLE
                    tvRedButton.visibility = View.GONE
                    tvYellowButton.text = getString(R.string.cancel_order)
                    if (UserSharedPreferences.getInstance().isNightVersion) { //黑夜模式
                        tvYellowButton.setBackgroundResource(R.drawable.shape_contract_oryellow)
                    } else { //日间模式
                        tvYellowButton.setBackgroundResource(R.drawable.otc_cancel)
                    }
                    tvYellowButton.visibility = View.VISIBLE
                    tvOrderUnPay.text = getString(R.string.unpayed)
                    tvOrderUnPay.setTextColor(ContextCompat.getColor(this, R.color.fall))
                    // A reviewed proof ("2") hides the upload section and shows the payment
                    // countdown. Every other audit state shows the upload section instead.
                    if(mOtcOrderDetail?.auditStatus == "2"){//已审核
                        llupshowfollow.visibility = View.GONE
                        llCountDown.visibility = View.VISIBLE
                        rlupstatus.visibility = View.GONE
                    }else{
                        llupshowfollow.visibility = View.VISIBLE
                        llCountDown.visibility = View.GONE
                        rlupstatus.visibility = View.VISIBLE
                    }

                    // While review is pending, uploading is blocked. The server's fileUrls are
                    // shown read-only: one visible tile for each URL up to five, each tile
                    // disabled, and no delete overlays. requestOrderDetail re-enables the tiles on
                    // the next load.
                    if(mOtcOrderDetail?.auditStatus == "1"){//1-待审核
                        tvupstatus.text = getString(R.string.un_review)
                        tvuprefusere.visibility = View.GONE
                        tvBlueButton.visibility = View.GONE//待审核，禁止上传跟单
                        if(mOtcOrderDetail!!.fileUrls != null){//渲染跟单
                            val fileUrls = mOtcOrderDetail?.fileUrls
                            if (fileUrls.isNullOrEmpty()) return
                            if(mOtcOrderDetail?.fileUrls!!.isEmpty()){
                                rl1.visibility = View.GONE
                                rl2.visibility = View.GONE
                                rl3.visibility = View.GONE
                                rl4.visibility = View.GONE
                                rl5.visibility = View.GONE
                            }else if(fileUrls.size == 1){
                                rl1.visibility = View.VISIBLE
                                rl2.visibility = View.GONE
                                rl3.visibility = View.GONE
                                rl4.visibility = View.GONE
                                rl5.visibility = View.GONE
                                iv1.setEnabled(false)
                                cl1.visibility = View.GONE
                            }else if(fileUrls.size == 2){
                                rl1.visibility = View.VISIBLE
                                rl2.visibility = View.VISIBLE
                                rl3.visibility = View.GONE
                                rl4.visibility = View.GONE
                                rl5.visibility = View.GONE
                                iv1.setEnabled(false)
                                iv2.setEnabled(false)
                                cl1.visibility = View.GONE
                                cl2.visibility = View.GONE
                            }else if(fileUrls.size == 3){
                                rl1.visibility = View.VISIBLE
                                rl2.visibility = View.VISIBLE
                                rl3.visibility = View.VISIBLE
                                rl4.visibility = View.GONE
                                rl5.visibility = View.GONE
                                iv1.setEnabled(false)
                                iv2.setEnabled(false)
                                iv3.setEnabled(false)
                                cl1.visibility = View.GONE
                                cl2.visibility = View.GONE
                                cl3.visibility = View.GONE
                            }else if(fileUrls.size == 4){
                                rl1.visibility = View.VISIBLE
                                rl2.visibility = View.VISIBLE
                                rl3.visibility = View.VISIBLE
                                rl4.visibility = View.VISIBLE
                                rl5.visibility = View.GONE
                                iv1.setEnabled(false)
                                iv2.setEnabled(false)
                                iv3.setEnabled(false)
                                iv4.setEnabled(false)
                                cl1.visibility = View.GONE
                                cl2.visibility = View.GONE
                                cl3.visibility = View.GONE
                                cl4.visibility = View.GONE
                            }else if(fileUrls.size == 5){
                                rl1.visibility = View.VISIBLE
                                rl2.visibility = View.VISIBLE
                                rl3.visibility = View.VISIBLE
                                rl4.visibility = View.VISIBLE
                                rl5.visibility = View.VISIBLE
                                iv1.setEnabled(false)
                                iv2.setEnabled(false)
                                iv3.setEnabled(false)
                                iv4.setEnabled(false)
                                iv5.setEnabled(false)
                                cl1.visibility = View.GONE
                                cl2.visibility = View.GONE
                                cl3.visibility = View.GONE
                                cl4.visibility = View.GONE
                                cl5.visibility = View.GONE
                            }
                            // The second row is shown when more than three server files exist.
                            if(fileUrls.size > 3){
                                ll2.visibility = View.VISIBLE
                            }else{
                                ll2.visibility = View.GONE
                            }
                            for (i in 0 until fileUrls.size){
                                when(i){
                                    0->{ ImageViewUtil.loadImage(this,iv1, fileUrls[i])}
                                    1->{ImageViewUtil.loadImage(this,iv2, fileUrls[i])}
                                    2->{ImageViewUtil.loadImage(this,iv3, fileUrls[i])}
                                    3->{ImageViewUtil.loadImage(this,iv4, fileUrls[i])}
                                    4->{ImageViewUtil.loadImage(this,iv5, fileUrls[i])}
                                }
                            }
                        }
                        // These returns end rendering for the pending, rejected and waiting-upload
                        // cases. The status "4" block after the when statement cannot apply to
                        // status "1", so skipping it changes nothing.
                        return
                    }

                    // A rejected proof lets the user upload again and shows the reason after the
                    // reason label, or the label alone if the reason is empty.
                    if(mOtcOrderDetail?.auditStatus == "3"){//3-审核驳回
                        tvupstatus.text = getString(R.string.up_refused)
                        tvuprefusere.visibility = View.VISIBLE
                        tvBlueButton.visibility = View.VISIBLE//审核驳回，允许再次上传跟单
                        tvBlueButton.text = getString(R.string.upload_folow)
                        if(mOtcOrderDetail!!.reason.isNullOrEmpty()){
                            tvuprefusere.text = getString(R.string.reasy_way)
                        }else{
                            tvuprefusere.text = getString(R.string.reasy_way )+ mOtcOrderDetail!!.reason
                        }
                        return
                    }
                    if(mOtcOrderDetail?.auditStatus == "4"){//4-待上传跟单
                        tvupstatus.text = getString(R.string.wait_upload)
                        tvuprefusere.visibility = View.GONE
                        tvBlueButton.visibility = View.VISIBLE
                        return
                    }
                    // Reached only when auditStatus is "2" or unknown. The blue button then reads
                    // gotopayit, which opens the payment popup.
                    tvuprefusere.visibility = View.GONE
                    tvBlueButton.visibility = View.VISIBLE
                    tvBlueButton.text = getString(R.string.gotopayit)
                }
                "2" -> { //已付款，待放币
                    // Paid and awaiting release, from the buyer's side: the blue button shows
                    // payment details only, and the red button opens an appeal.
                    tvBlueButton.text = getString(R.string.get_payways)
                    tvBlueButton.visibility = View.VISIBLE
                    tvRedButton.visibility = View.VISIBLE
                    tvRedButton.text = getString(R.string.appeal)
                    tvYellowButton.visibility = View.GONE
                    tvOrderUnPay.text = getString(R.string.payed_watingrelease)
                    tvOrderUnPay.setTextColor(ContextCompat.getColor(this, R.color.green2))
                    llCountDown.visibility = View.GONE
                    rlupstatus.visibility = View.GONE
                    llupshowfollow.visibility = View.GONE
                }
                "3" -> { //已完成
                    tvBlueButton.visibility = View.GONE
                    tvRedButton.visibility = View.GONE
                    tvYellowButton.visibility = View.GONE
                    tvOrderUnPay.text = getString(R.string.completed)
                    tvOrderUnPay.setTextColor(ContextCompat.getColor(this, R.color.green2))
                    llCountDown.visibility = View.GONE
                    rlupstatus.visibility = View.GONE
                    llupshowfollow.visibility = View.GONE
                }
                "4" -> { //已取消
                    tvBlueButton.visibility = View.GONE
                    tvRedButton.visibility = View.GONE
                    tvYellowButton.visibility = View.GONE
                    tvOrderUnPay.text = getString(R.string.canceled)
                    tvOrderUnPay.setTextColor(ContextCompat.getColor(this, R.color.fall))
                    llCountDown.visibility = View.GONE
                    rlupstatus.visibility = View.GONE
                    llupshowfollow.visibility = View.GONE
                }

                "5" -> { //已申述
                    // In an appealed buy order, the yellow withdraw button is hidden when
                    // appealSource is either of the two checked values, so withdrawal is offered
                    // only for other sources.
                    tvBlueButton.text = getString(R.string.get_payways)
                    tvBlueButton.visibility = View.VISIBLE
                    tvRedButton.visibility = View.GONE
                    tvYellowButton.visibility = View.VISIBLE

                    tvYellowButton.text = getString(R.string.withdraw_appeal)
                    tvYellowButton.setBackgroundResource(R.drawable.shape_contract_rise)


                    tvOrderUnPay.text = getString(R.string.has_appealed)

                    tvOrderUnPay.visibility = View.VISIBLE
                    tvOrderUnPay.setTextColor(ContextCompat.getColor(this, R.color.fall))
                    llCountDown.visibility = View.GONE
                    rlupstatus.visibility = View.GONE
                    llupshowfollow.visibility = View.GONE
                    if (mOtcOrderDetail?.appealSource == "ORANGEX_UUEX") {
                        tvYellowButton.visibility = View.GONE
                    }
                    if (mOtcOrderDetail?.appealSource == "UUEX") {
                        tvYellowButton.visibility = View.GONE
                    }
                }
            }
        } else { //卖出
            // The sell branch labels the operation as selling the token name from the symbol
            // split.
            tvOperation.text = getString(R.string.ccc_sell) + mTokenName
            tvRole.text = getString(R.string.bossman)

            when (mOtcOrderDetail?.status) {
                "1" -> { //待买家付款
                    // While the buyer has not yet paid, the seller can only contact customer
                    // service, and the countdown stays visible.
                    tvBlueButton.text = getString(R.string.contact_serverman)
                    tvBlueButton.visibility = View.VISIBLE
                    tvRedButton.visibility = View.GONE
                    tvYellowButton.visibility = View.GONE
                    tvOrderUnPay.text = getString(R.string.unpayed)
                    tvOrderUnPay.setTextColor(ContextCompat.getColor(this, R.color.fall))
                    llCountDown.visibility = View.VISIBLE
                    rlupstatus.visibility = View.GONE
                    llupshowfollow.visibility = View.GONE
                }
                "2" -> { //已付款，待放币
                    // Once paid, the seller can release coins (after a confirm popup), appeal, or
                    // contact service.
                    tvBlueButton.text = getString(R.string.release_coin_now)
                    tvBlueButton.visibility = View.VISIBLE
                    tvBlueButton.background = resources.getDrawable(R.drawable.shape_contract_rise)

                    tvRedButton.visibility = View.VISIBLE
                    tvRedButton.text = getString(R.string.appeal)

                    tvYellowButton.text = getString(R.string.contact_serverman)
                    tvYellowButton.visibility = View.VISIBLE

                    if (UserSharedPreferences.getInstance().isNightVersion) { //黑夜模式
                        tvYellowButton.setBackgroundResource(R.drawable.shape_contactbuyer_night)
                    } else { //日间模式
                        tvYellowButton.setBackgroundResource(R.drawable.shape_contactbuyer)
                    }

                    tvOrderUnPay.text = getString(R.string.payed_wait_release)
                    tvOrderUnPay.setTextColor(ContextCompat.getColor(this, R.color.fall))
                    llCountDown.visibility = View.GONE
                    rlupstatus.visibility = View.GONE
                    llupshowfollow.visibility = View.GONE
                }
                "3" -> { //已完成
                    tvBlueButton.visibility = View.GONE
                    tvRedButton.visibility = View.GONE
                    tvYellowButton.visibility = View.GONE
                    tvOrderUnPay.text = getString(R.string.completed)
                    tvOrderUnPay.setTextColor(ContextCompat.getColor(this, R.color.green2))
                    llCountDown.visibility = View.GONE
                    rlupstatus.visibility = View.GONE
                    llupshowfollow.visibility = View.GONE
                }
                "4" -> { //已取消
                    tvBlueButton.visibility = View.GONE
                    tvRedButton.visibility = View.GONE
                    tvYellowButton.visibility = View.GONE
                    tvOrderUnPay.text = getString(R.string.canceled)
                    tvOrderUnPay.setTextColor(ContextCompat.getColor(this, R.color.fall))
                    llCountDown.visibility = View.GONE
                    rlupstatus.visibility = View.GONE
                    llupshowfollow.visibility = View.GONE
                }

                "5" -> { //已申述
                    // In an appealed sell order the blue button still offers coin release. The
                    // yellow withdraw button is hidden for the same two appeal sources as in the
                    // buy branch.
                    tvBlueButton.text = getString(R.string.release_coin_now)
                    tvBlueButton.visibility = View.VISIBLE
                    tvRedButton.visibility = View.GONE
                    tvYellowButton.visibility = View.VISIBLE

                    tvYellowButton.text = getString(R.string.withdraw_appeal)
                    tvYellowButton.setBackgroundResource(R.drawable.shape_contract_rise)


                    tvOrderUnPay.text = getString(R.string.has_appealed)

                    tvOrderUnPay.setTextColor(ContextCompat.getColor(this, R.color.fall))
                    llCountDown.visibility = View.GONE
                    rlupstatus.visibility = View.GONE
                    llupshowfollow.visibility = View.GONE


                    if (mOtcOrderDetail?.appealSource == "ORANGEX_UUEX") {
                        tvYellowButton.visibility = View.GONE
                        tvYellowButton.text = getString(R.string.withdraw_appeal)
                        tvBlueButton.background = resources.getDrawable(R.drawable.shape_contract_rise)
                        tvYellowButton.visibility = View.GONE
                    }
                    if (mOtcOrderDetail?.appealSource == "UUEX") {
                        tvYellowButton.visibility = View.GONE
                        tvYellowButton.text = getString(R.string.withdraw_appeal)
                        tvBlueButton.background = resources.getDrawable(R.drawable.shape_contract_rise)
                        tvYellowButton.visibility = View.GONE
                    }
                }
            }
        }

        // For cancelled orders, a buy order hides the pay method and shows tvQuestion, and a sell
        // order does the opposite.
        if (mOtcOrderDetail?.status == "4") {
            llCountDown.visibility = View.GONE
            if (mOtcOrderDetail?.orderType == "1") {
                tvPayAway.visibility = View.GONE
                ivPayAway.visibility = View.GONE
                tvQuestion.visibility = View.VISIBLE
            } else {
                tvPayAway.visibility = View.VISIBLE
                ivPayAway.visibility = View.VISIBLE
                tvQuestion.visibility = View.GONE
            }
        }
    }

    /**
     * Starts the payment countdown from the order's timeOut, in seconds. Each tick updates the
     * page text and any open payment popup, and reaching zero reloads the order.
     */
    private fun initCountDownTimer() {
        //倒计时
        if (timer != null) {
            // Cancelling the previous timer first keeps two timers from ticking and both calling
            // requestOrderDetail.
            timer?.cancel()
        }
        val timeOut = mOtcOrderDetail?.timeOut
        if (timeOut == null) return
        // A timeOut of 900 becomes 900000 ms: 900 ticks, one per second.
        val subTime = timeOut.toLong() * 1000
        LogUtils.i("subTime:$subTime")
        timer = object : CountDownTimer(subTime, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                // hour is whole hours left, used only in the popup text. For 3,725,000 ms: second
                // = 3725 and hour = 1.
                val second = millisUntilFinished / 1000
                val hour = second / 3600
                val minute = second / 60
                val second1 = second % 60
                val minAndSecond = DateUtils.formatMinuteSecond(millisUntilFinished)
                // 01:13
                if (mOtcOrderDetail?.orderType == "1") {
                    // formatMinuteSecond returns "mm:ss", as the example comment shows. The two
                    // parts are joined with minute and second suffixes for buy orders.
                    val split = minAndSecond.split(":")
                    val countDownTime = split[0] + "分" + split[1] + "秒"
                    // The formatted text can read zero on a tick before onFinish. The timer is
                    // cancelled and reloaded here, so the order refreshes once.
                    if (countDownTime == "00分00秒") {
                        cancel()
                        //请求接口刷新
                        requestOrderDetail(mOrderNum)
                    }
                    val countDownDesc =
                        getString(R.string.please_on) + countDownTime + getString(R.string.inside_notoutside) + mOtcOrderDetail?.underwriterName + getString(R.string.pay) + tvTotalPrice.text + " " + "CNY。"
                    // Highlights, in the fall colour, the characters from index 2 up to the
                    // countdown length plus 2. The highlighted range therefore covers the
                    // countdown string when it starts after the first two characters of the text.
                    tvCountDownDesc.text = TextViewUtils.partSpecialColor(
                        this@OtcOrderDetailActivity,
                        countDownDesc,
                        R.color.fall,
                        2,
                        countDownTime.length + 2
                    )
                    if (tvautocancel.visibility == View.VISIBLE) {
                        tvautocancel.text = countDownTime + getString(R.string.afcancel)
                    }
                } else {
                    // Sell orders show the remaining time as "mm:ss" followed by "s", next to the
                    // auto-close notice.
                    tvCountDown.visibility = View.VISIBLE
                    tvCountDown.text = "${minAndSecond}s"
                    tvCountDownDesc.text = getString(R.string.after_autoclose)
                }
                // The popup text is whole hours, a colon, then the same "mm:ss" string.
                if (mPayInfoPopup != null ) {
                    val tvCountDown =
                        mPayInfoPopup?.d()
                            ?.findViewById<TextView>(R.id.tvCountDown)
                    tvCountDown?.text = hour.toString() + ":" + minAndSecond
                }
            }

            // The server decides the new status when time runs out. Re-rendering then picks the
            // right buttons, and initCountDownTimer runs again.
            override fun onFinish() {
                //重新请求接口
                requestOrderDetail(mOrderNum)
            }
        }
        // The timer runs only with time left, and only for an unpaid order, or an appealed order
        // whose appealSource is one of the two checked values. In every other case the timer is
        // cancelled, so the text stops changing.
        if (mOtcOrderDetail?.status == "1" && subTime > 0) {
            timer?.start()
        } else if (mOtcOrderDetail?.status == "5" && subTime > 0) {
            if (mOtcOrderDetail?.appealSource == "ORANGEX_UUEX") {
                timer?.start()
            } else if (mOtcOrderDetail?.appealSource == "UUEX") {
                timer?.start()
            } else {
                timer?.cancel()
            }
        } else {
            timer?.cancel()
        }

    }

    /**
     * Counts down to the expiresAt time string, measured against the device clock. It writes the
     * auto-cancel text and reloads the order when time reaches zero.
     */
    private fun initUploadCountDownTimer() {
        val timeOutStr = mOtcOrderDetail?.expiresAt
        val timeOutMills = TimeUtils.string2Millis(timeOutStr)
        val currentMills = System.currentTimeMillis()
        // A negative difference, meaning the time has already passed, gives a timer with nothing
        // left to count.
        val subTime = timeOutMills - currentMills

        LogUtils.i("subTime:$subTime")
        val uploadCountDownTimer = object : CountDownTimer(subTime, 1000) {
            @SuppressLint("SetTextI18n")
            override fun onTick(millisUntilFinished: Long) {
                val second = millisUntilFinished / 1000
                val hour = second / 3600
                val minute = second / 60
                val second1 = second % 60
                val minAndSecond = DateUtils.formatMinuteSecond(millisUntilFinished)
                // Buy orders show minutes and seconds with suffixes before the auto-cancel text.
                // Other orders show "mm:ss" followed by "s".
                if (mOtcOrderDetail?.orderType == "1") {
                    val split = minAndSecond.split(":")
                    val countDownTime = split[0] + "分" + split[1] + "秒"
                    if (countDownTime == "00分00秒") {
                        cancel()
                        //请求接口刷新
                        requestOrderDetail(mOrderNum)
                    }
                    tvautocancel.text = countDownTime + getString(R.string.afcancel)
                } else {
                    tvautocancel.visibility = View.VISIBLE
                    tvautocancel.text = "${minAndSecond}s"
                }
            }

            override fun onFinish() {
                //重新请求接口
                requestOrderDetail(mOrderNum)
            }
        }

        when (mOtcOrderDetail?.status) {
            "1" -> {
                // The upload timer runs only for unpaid orders whose proof is not in the reviewed
                // state "2".
                if (mOtcOrderDetail?.auditStatus != "2") //非上传图片状态才开启倒计时
                    uploadCountDownTimer?.start() else  uploadCountDownTimer?.cancel()
            }
            else -> {
                uploadCountDownTimer.cancel()
            }
        }
    }


    private fun contactService() {
        CustomerServiceHelper.start(this)
    }

    /**
     * Fetches the full order, stores it, re-renders it and restarts the countdown. Every
     * successful action in this activity, and every EventBus refresh, ends here.
     */
    private fun requestOrderDetail(orderNum: String?) {
        // The pending-review rendering disables tiles iv1 to iv5. Enabling them before each load
        // lets later states accept new picks again.
        iv1.setEnabled(true)
        iv2.setEnabled(true)
        iv3.setEnabled(true)
        iv4.setEnabled(true)
        iv5.setEnabled(true)
        requestApi.getOrderInfo(orderNum, "true")
            .compose(RxUtils.applySchedulers(this))
            .map(ResponseDataFunction())
            .subscribe(object : ErrorHandleSubscriber<OtcOrderDetail>(appComponent.rxErrorHandler()) {
                // On failure the stored order and the page stay unchanged, and only the refresh
                // spinner stops.
                override fun onError(t: Throwable) {
                    super.onError(t)
                    refreshLayout.finishRefresh()
                }

                // The order of these calls matters: initCountDownTimer reads the fields just
                // stored. The countdown text also uses the total price that updatePageStatus has
                // just written.
                override fun onNext(t: OtcOrderDetail) {
                    refreshLayout.finishRefresh()
                    mOtcOrderDetail = t
                    updatePageStatus()
                    initCountDownTimer()
                    refreshLayout.visibility = View.VISIBLE

                }
            })
    }

    //====================支付信息弹窗======================================//
    private fun showPayInfoPopup(payType: String) {
        // Fetches the payment account for this order before it builds the popup, so each tap makes
        // a new request and a new popup.
        requestApi.getPaymentByOrder(mOtcOrderDetail!!.orderNo.toString())
            .compose(RxUtils.applySchedulers(this))
            .map(ResponseDataFunction())
            .subscribe(object : ErrorHandleSubscriber<OtcPayInfo>(appComponent.rxErrorHandler()) {
                override fun onError(t: Throwable) {
                    super.onError(t)
                }

                override fun onNext(t: OtcPayInfo) {
                    val mOtcPayInfo = t
                    // The popup is stored in the field so the running countdown can find its
                    // tvCountDown view.
                    mPayInfoPopup =
                        QuickPopupBuilder.a(this@OtcOrderDetailActivity) //获得建造器
                            .a(R.layout.popup_otc_pay_info) //设置contentView
                            .a(QuickPopupConfig().d(Gravity.CENTER).g(true)) //对该页面进行一些全局Popup的属性设置
                            .c()
                    val contentView: View? = mPayInfoPopup?.d()
                    val tvName: TextView? = contentView?.findViewById(R.id.tvName)
                    val tvPayAccount: TextView? = contentView?.findViewById(R.id.tvPayAccount)
                    val tvBankInfo: TextView? = contentView?.findViewById(R.id.tvBankInfo)
                    val tvRealName: TextView? = contentView?.findViewById(R.id.tvRealName)
                    val ivPayQrCode: ImageView? = contentView?.findViewById(R.id.ivPayQrCode)
                    val tvSure: TextView? = contentView?.findViewById(R.id.tvSure)
                    val tvCancel: TextView? = contentView?.findViewById(R.id.tvCancel)
                    val tvPayMoney: TextView? = contentView?.findViewById(R.id.tvPayMoney)
                    val tvCopyName: TextView? = contentView?.findViewById(R.id.tvCopyName)
                    val tvCopyAccount: TextView? = contentView?.findViewById(R.id.tvCopyAccount)
                    val tvCopyBankInfo: TextView? = contentView?.findViewById(R.id.tvCopyBankInfo)
                    val llBankInfo: RelativeLayout? = contentView?.findViewById(R.id.llBankInfo)
                    val tvPayRemind: TextView? = contentView?.findViewById(R.id.tvPayRemind)

                    val imageUrl = "https://mobile.exchange.example/c2cbackend/file/"
                    // The QR image URL is a fixed file base joined with the fileName from the
                    // response.
                    ImageViewUtil.loadImage(this@OtcOrderDetailActivity,ivPayQrCode!!,imageUrl + mOtcPayInfo.fileName)
                    // The amount shown is the total price text on the page plus the unit from the
                    // symbol split.
                    tvPayMoney?.text =
                        tvTotalPrice.text.toString() + " " + mTokenUnit
                    tvRealName?.text = mOtcPayInfo.name
                    // payType comes from the order, not from the pay info. An unknown code fills
                    // no account fields.
                    when (payType) {
                        "01" -> { //银行卡
                            tvName?.text = getString(R.string.face_bankcard)
                            // A null or empty bank name or address becomes an empty string, so the
                            // text never shows "null". For name A, a missing bank name and address
                            // B, the text is "A", two spaces, then "B".
                            var bankName = mOtcPayInfo.bankName
                            if (bankName.isNullOrEmpty()) {
                                bankName = ""
                            }
                            var banckAddr = mOtcPayInfo.bankAddress
                            if (banckAddr.isNullOrEmpty()) {
                                banckAddr = ""
                            }
                            tvPayAccount?.text = mOtcPayInfo.account
                            llBankInfo?.visibility = View.VISIBLE
                            tvBankInfo?.text = mOtcPayInfo.name + " " + bankName + " " + banckAddr
                            ivPayQrCode.visibility = View.GONE
                            tvPayRemind?.text = getString(R.string.bankpaytip)
                        }
                        "02" -> { //支付宝
                            tvName?.text = getString(R.string.face_alipay)
                            llBankInfo?.visibility = View.GONE
                            tvPayAccount?.text = mOtcPayInfo.account
                            ivPayQrCode.visibility = View.VISIBLE
                            tvPayRemind?.text = getString(R.string.alipaytipss)
                        }
                        "03" -> { //微信
                            tvName?.text = getString(R.string.face_wechat)
                            llBankInfo?.visibility = View.GONE
                            tvPayAccount?.text = mOtcPayInfo.account
                            ivPayQrCode.visibility = View.VISIBLE
                            tvPayRemind?.text = getString(R.string.wechattips)
                        }
                    }
                    // Defaults are for paying: confirm marks the order as paid. In the view-only
                    // get_payways case, confirm only acknowledges the information and the cancel
                    // button is hidden.
                    tvCancel?.text = getString(R.string.not_payed_yet)
                    tvSure?.text = getString(R.string.has_payed)
                    if (tvBlueButton.text.toString() == getString(R.string.get_payways)) {
                        tvSure?.text = getString(R.string.iknowit)
                        tvCancel?.visibility = View.GONE
                    }
                    // Each copy button reads the live text or response field when tapped, so it
                    // copies what the popup shows.
                    tvCopyAccount?.setOnClickListener {
                        ClipboardUtils.copy(mOtcPayInfo?.account)
                        showMessage(getString(R.string.had_copy_to_clipboard))
                    }
                    tvCopyBankInfo?.setOnClickListener {
                        ClipboardUtils.copy(tvBankInfo?.text)
                        showMessage(getString(R.string.had_copy_to_clipboard))
                    }
                    tvCopyName?.setOnClickListener {
                        ClipboardUtils.copy(tvRealName?.text)
                        showMessage(getString(R.string.had_copy_to_clipboard))
                    }
                    // In view-only mode, confirm calls b() and returns without marking the order
                    // as paid. In pay mode it sends the paid flag and then calls b().
                    tvSure?.setOnClickListener {
                        //已支付
                        if (tvBlueButton.text.toString() == getString(R.string.get_payways)) {
                            this@OtcOrderDetailActivity.mPayInfoPopup?.b()
                            return@setOnClickListener
                        }
                        requestOtcFlagPayed(mOtcPayInfo)
                        this@OtcOrderDetailActivity.mPayInfoPopup?.b()
                    }
                    tvCancel?.setOnClickListener {
                        this@OtcOrderDetailActivity.mPayInfoPopup?.b()
                    }
                }
            })
    }

    //===========取消订单弹窗
    private fun showCancelOrderPopup() {
        // Confirmation step before cancelling. Only tvSure sends the cancel request.
        val mSurePopup =
            QuickPopupBuilder.a(this@OtcOrderDetailActivity) //获得建造器
                .a(R.layout.popup_otc_cancelorder) //设置contentView
                .a(QuickPopupConfig().d(Gravity.CENTER).g(true)) //对该页面进行一些全局Popup的属性设置
                .c()
        val tvSure: TextView? = mSurePopup?.d()?.findViewById(R.id.tvSure)
        val tvCancel: TextView? = mSurePopup?.d()?.findViewById(R.id.tvCancel)
        tvSure?.setOnClickListener {
            requestCancelOrder()
            mSurePopup?.b()
        }
        tvCancel?.setOnClickListener { mSurePopup?.b() }
    }

    /**
     * Cancels the order with its number and a fixed source tag. On success it shows a toast and
     * reloads the page.
     */
    private fun requestCancelOrder() {
        requestApi.cancelOrder(CancelOtcOrderVo(mOrderNum.toString(), "ORANGEX"))

            .compose(RxUtils.applySchedulers(this, true))
            .map(EmptyDataMessageFunction())
            .subscribe(object : ErrorHandleSubscriber<String>(appComponent.rxErrorHandler()) {
                override fun onNext(t: String) {
                    ToastUtils.showShort(getString(R.string.Abolish_success))
                    requestOrderDetail(mOrderNum)
                }
            })
    }

    /**
     * Withdraws the appeal, then shows the server's message and reloads the order.
     */
    private fun requestCancelAppeal() {
        val loginSubscriber =
            object : ErrorHandleSubscriber<EmptyData>(appComponent.rxErrorHandler()) {
                override fun onNext(t: EmptyData) {
                    showMessage(t.msg!!)
                    requestOrderDetail(mOrderNum)
                }
            }
        // The order number is sent as a plain-text request body.
        requestApi.cancelAppeal(mOrderNum.toString().toRequestBody())
            .compose(RxUtils.applySchedulers(this))
            .map(ResponseDataFunction())
            .subscribe(loginSubscriber)
    }

    /**
     * 客户已付款标识
     */
    private fun requestOtcFlagPayed(mOtcPayInfo: OtcPayInfo) {
        // Marks the order as paid by the buyer. The reload then moves the page to the
        // paid-and-awaiting-release state that the server returns.
        requestApi.payOrder(OtcNoVo(mOrderNum))
            .compose(RxUtils.applySchedulers(this))
            .map(EmptyDataMessageFunction())
            .subscribe(object : ErrorHandleSubscriber<String>(appComponent.rxErrorHandler()) {
                override fun onNext(t: String) {
                    requestOrderDetail(mOrderNum)
                }
            })
    }


    /**
     * 放币请求接口
     */
    private fun requestOtcFlagPayCoin() {
        // Releases coins for the order. mOrderNum must be non-null here, or the !! throws before
        // any request is made.
        requestApi.payCoin(OtcNoVo(mOrderNum!!))
            .compose(RxUtils.applySchedulers(this))
            .map(EmptyDataMessageFunction())
            .subscribe(object : ErrorHandleSubscriber<String>(appComponent.rxErrorHandler()) {

                override fun onNext(t: String) {
                    requestOrderDetail(mOrderNum)
                }
            })
    }

    //===========放币弹窗
    private fun showSurePopup() {
        // Confirmation popup for releasing coins. Only tvSure calls requestOtcFlagPayCoin.
        val mSurePopup =
            QuickPopupBuilder.a(this@OtcOrderDetailActivity) //获得建造器
                .a(R.layout.popup_follow_unwind_new) //设置contentView
                .a(QuickPopupConfig().d(Gravity.CENTER).g(true)) //对该页面进行一些全局Popup的属性设置
                .c()
        val tvSure: TextView? = mSurePopup?.d()?.findViewById(R.id.tvSure)
        val tvCancel: TextView? = mSurePopup?.d()?.findViewById(R.id.tvCancel)
        val tvTitle: TextView? = mSurePopup?.d()?.findViewById(R.id.tvTitle)
        val tvDesc: TextView? = mSurePopup?.d()?.findViewById(R.id.tvDesc)

        // The title, description and confirm label are set here in code, so the popup layout can
        // be shared with other dialogs.
        tvSure?.text = getString(R.string.sure)
        tvTitle?.text = getString(R.string.pop_tips)
        tvDesc?.text = getString(R.string.ensure_releasecoin)

        tvSure?.setOnClickListener {
            requestOtcFlagPayCoin()
            mSurePopup?.b()
        }
        tvCancel?.setOnClickListener { mSurePopup?.b() }
    }

    private fun uploadBankInfo(imageFile: File) {

    }
}

/** The order list opens the merchant side of an order as OtcOrderDetailBusinessActivity. */
typealias OtcOrderDetailBusinessActivity = OtcOrderDetailActivity
