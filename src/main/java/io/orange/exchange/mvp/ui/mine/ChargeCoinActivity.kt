/*
 * Shows a deposit screen for a coin offered on several chains. It fetches the coin list, shows one
 * tab per chain found and picks a default tab. It then fetches the deposit address for that chain
 * and shows it as text and as a QR image. initHttpData loads the list into mCoinsInfo and triggers
 * a tab click. Each tab handler copies the chosen entry's chainName, series and symbol into
 * coinId, series and symbol, which getChargeInfo sends to the address request. mChargeCoinInfo and
 * qrCodeBitmap hold the latest address and its image for copying, saving and the popup.
 */
package io.orange.exchange.mvp.ui.mine

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.FragmentActivity

import com.blankj.utilcode.util.ConvertUtils
import com.blankj.utilcode.util.ToastUtils
import com.jakewharton.rxbinding3.view.clicks
import com.jess.arms.di.component.AppComponent
import com.jess.arms.mvp.IPresenter
import com.jess.arms.mvp.IView
import com.jess.arms.utils.ArmsUtils
import com.jess.arms.utils.PermissionUtil
import com.tbruyelle.rxpermissions2.RxPermissions

import io.orange.exchange.R
import io.orange.exchange.app.BoxExActivity
import io.orange.exchange.app.ResponseDataFunction
import io.orange.exchange.mvp.entity.response.CoinInfo
import io.orange.exchange.mvp.model.api.MineApi
import io.orange.exchange.utils.ClipboardUtils
import io.orange.exchange.utils.FontUtils
import io.orange.exchange.utils.GalleryUtils
import io.orange.exchange.utils.MoneyFormatter
import io.orange.exchange.utils.QrCodeUtils
import io.orange.exchange.utils.RxUtils
import io.orange.exchange.utils.TextViewUtils
import io.orange.exchange.utils.SharedPreferenceInstance as UserSharedPreferences

import java.util.concurrent.TimeUnit

import kotlinx.android.synthetic.main.activity_charge_coin.*

import me.jessyan.rxerrorhandler.handler.ErrorHandleSubscriber

import razerdp.basepopup.QuickPopupBuilder
import razerdp.basepopup.j

/**
 * Has no presenter logic of its own: the requests are made from this activity through requestApi,
 * and the views are updated in the subscribers.
 */
class ChargeCoinActivity : BoxExActivity<IPresenter>(), IView {
    companion object {
        fun start(activity: FragmentActivity?) {
            // Returns before building the intent when activity is null, so nothing is started.
            val intent = Intent(activity ?: return, ChargeCoinActivity::class.java)
            activity?.startActivity(intent)
        }
    }
    /**
     * Set in setupActivityComponent; being lateinit, reading it earlier throws
     * UninitializedPropertyAccessException. Every request subscriber takes its error handler from
     * here.
     */
    private lateinit var appComponent: AppComponent
    private lateinit var requestApi:MineApi
    /**
     * Selected chain tab: -1 before any selection, 0 for ERC20, 1 for TRC20, 2 for OMNI. Each tab
     * handler returns early when its own index is already set, so tapping the current tab does not
     * re-request.
     */
    private var checkedPosition=-1
    /**
     * Address string from the last successful getChargeInfo. Tab handlers reset it to an empty
     * string before requesting, so the popup is not built from the previous chain's address.
     */
    private var mChargeCoinInfo:String?=null
    /**
     * Coin entries from the last successful list request. Every tab handler ignores taps while
     * this is empty, and pull-to-refresh reloads only in that case.
     */
    private var mCoinsInfo=ArrayList<CoinInfo>()
    /**
     * QR image of the current address, which savetoloacl writes to the gallery. The ERC20, TRC20
     * and second OMNI handlers set it to null when switching tabs.
     */
    private var qrCodeBitmap: Bitmap? = null
    /**
     * Request parameters for getChargeAddress and CoinRecordActivity, copied from the selected
     * CoinInfo. They stay empty strings until a tab has been chosen.
     */
    private var coinId:String=""
    private var symbol:String=""
    private var series:String=""
    @SuppressLint("CheckResult")
    override fun setupActivityComponent(appComponent: AppComponent) {
        this.appComponent=appComponent
        // Builds the MineApi service that both initHttpData and getChargeInfo call.
        this.requestApi= appComponent.repositoryManager().obtainRetrofitService(MineApi::class.java)
    }

    override fun isForbidSystemBarSet(): Boolean {
        return true
    }

    override fun initView(savedInstanceState: Bundle?): Int {
        return R.layout.activity_charge_coin
    }

    @SuppressLint("CheckResult")
    override fun initData(savedInstanceState: Bundle?) {
        setStatusBar()
        FontUtils.setDinNextMedium(tvuset,this)
        toolbar_title1111.text=getString(R.string.charge_coin1)
        tvRight1111.text=""
        // Picks the night or day variant of the record icon from the stored theme flag.
        if (UserSharedPreferences.getInstance().isNightVersion()){
            TextViewUtils.setRightIcon(tvRight1111, R.mipmap.withdraw_record_night)
        }
        else{
            TextViewUtils.setRightIcon(tvRight1111, R.mipmap.withdraw_record)
        }
        // throttleFirst passes the first click and drops the others for the next 500 ms, so a
        // double tap opens a single record screen with the current tab's coinId, series and
        // symbol.
        tvRight1111.clicks().throttleFirst(500,TimeUnit.MILLISECONDS).subscribe{
            CoinRecordActivity.start(this,coinId,series,symbol,"1")
        }
        tvCopy.clicks().throttleFirst(500,TimeUnit.MILLISECONDS).subscribe {  //去复制
            // Copies whatever the address view holds, which is empty while an address request is
            // still pending.
            ClipboardUtils.copyToClipboard(tvChargeAddress.text)
            ToastUtils.showShort(getString(R.string.had_copy_to_clipboard))
        }

        // Selects the OMNI tab. A coin matches when its series contains the keyword, ignoring
        // case. If several coins match, the last one's values remain in the fields.
        tvOMNI.clicks().throttleFirst(500,TimeUnit.MILLISECONDS).subscribe {
            if (checkedPosition==2){
                return@subscribe
            }
            if (mCoinsInfo.isEmpty()){
                return@subscribe
            }
            for (coin in mCoinsInfo) {
                if (coin.series.contains("OMINI",true)){
                    // A matching coin that disallows deposits shows a toast and returns before any
                    // field or view changes, so the previous tab stays selected.
                    if (!coin.allowRecharge){
                        ToastUtils.showShort(getString(R.string.not_open))
                        return@subscribe
                    }
                    coinId=coin.chainName.toString()
                    series=coin.series.toString()
                    symbol=coin.symbol.toString()
                    // Example: a series of TRC20 passes TRC20_USDT as the format argument.
                    tvRemind1.text = getString(R.string.remind1,coin.series + "_USDT")
                    tvRemind4.text = getString(R.string.remind4,MoneyFormatter.formatAmountByCoin(coin.rechargeLimit, coin.series) + " ${symbol}")//单笔最低充币数量
                    // The confirmation count fills both format arguments of remind3.
                    tvremind3.text = getString(R.string.remind3, coin.confirm.toString(), coin.confirm.toString())//入账确认位
                }
            }
            tvOMNI.setTextColor(resources.getColor(R.color.orange_8500))
            tvERC20.setTextColor(resources.getColor(R.color.gray10charge))
            tvTRC20.setTextColor(resources.getColor(R.color.gray10charge))
            tvOMNI.setBackgroundResource(R.mipmap.bglink_selct)
            tvERC20.setBackgroundResource(R.drawable.shape_f8_3dp)
            tvTRC20.setBackgroundResource(R.drawable.shape_f8_3dp)
            // Clears the old address before requesting the new one, so a copy made in between
            // yields no stale address.
            tvChargeAddress.text=""
            mChargeCoinInfo=""
            getChargeInfo("OMNI")
            checkedPosition=2
        }

        // Selects the TRC20 tab with the same matching, permission check and field copying as the
        // OMNI handler.
        tvTRC20.clicks().throttleFirst(500,TimeUnit.MILLISECONDS).subscribe {
            if (checkedPosition==1){
                return@subscribe
            }
            if (mCoinsInfo.isEmpty()){
                return@subscribe
            }
            for (coin in mCoinsInfo) {
                if (coin.series.contains("TRC20",true)){
                    if (!coin.allowRecharge){
                        ToastUtils.showShort(getString(R.string.not_open))
                        return@subscribe
                    }
                    coinId=coin.chainName.toString()
                    series=coin.series.toString()
                    symbol=coin.symbol.toString()

                    tvRemind1.text = getString(R.string.remind1,coin.series + "_USDT")
                    tvRemind4.text = getString(R.string.remind4,MoneyFormatter.formatAmountByCoin(coin.rechargeLimit, coin.series) + " ${symbol}")//单笔最低充币数量
                    tvremind3.text = getString(R.string.remind3, coin.confirm.toString(), coin.confirm.toString())//入账确认位

                }
            }
            tvTRC20.setTextColor(resources.getColor(R.color.orange_8500))
            tvERC20.setTextColor(resources.getColor(R.color.gray10charge))
            tvOMNI.setTextColor(resources.getColor(R.color.gray10charge))
            tvTRC20.setBackgroundResource(R.mipmap.bglink_selct)
            tvERC20.setBackgroundResource(R.drawable.shape_f8_3dp)
            tvOMNI.setBackgroundResource(R.drawable.shape_f8_3dp)
            checkedPosition=1
            tvChargeAddress.text=""
            mChargeCoinInfo=""
            qrCodeBitmap = null
            // Passing the null bitmap empties the QR view until the new address arrives.
            ivchargeqrcode.setImageBitmap(qrCodeBitmap)
            getChargeInfo("OMNI")
        }

        // Opens the QR popup built from the current mChargeCoinInfo.
        ivQr.clicks().throttleFirst(500,TimeUnit.MILLISECONDS).subscribe {
            showFace2faceInvent()
        }

        savetoloacl.setOnClickListener {
            // The save runs only after the storage permission is granted. With no QR yet
            // (qrCodeBitmap null), success does nothing, not even the toast.
            PermissionUtil.externalStorage(object : PermissionUtil.RequestPermission {
                override fun onRequestPermissionSuccess() {//请求权限成功
                    qrCodeBitmap?.let {
                        GalleryUtils.saveBitmap(this@ChargeCoinActivity, it)
                        ToastUtils.showShort(getString(R.string.saved_grallery))
                    }
                }

                override fun onRequestPermissionFailure(permissions: List<String>?) {
                    ToastUtils.showShort(getString(R.string.saved_gallery_fail))
                }

                // A permanent denial is ignored without feedback.
                override fun onRequestPermissionFailureWithAskNeverAgain(permissions: List<String>?) {
                }
            }, RxPermissions(this@ChargeCoinActivity), ArmsUtils.obtainAppComponentFromContext(this@ChargeCoinActivity).rxErrorHandler())
        }

        // This stream has no throttle, so every tap reaches the handler; the checkedPosition guard
        // still stops repeats on the selected tab.
        tvERC20.clicks().subscribe {
            if (checkedPosition==0){
                return@subscribe
            }
            if (mCoinsInfo.isEmpty()){
                return@subscribe
            }
            for (coin in mCoinsInfo) {
                if (coin.series.contains("ERC20",true)){
                    if (!coin.allowRecharge){
                        ToastUtils.showShort(getString(R.string.not_open))
                        return@subscribe
                    }
                    coinId=coin.chainName.toString()
                    series=coin.series.toString()
                    symbol=coin.symbol.toString()
                    tvRemind1.text = getString(R.string.remind1,coin.series + "_USDT")
                    tvRemind4.text = getString(R.string.remind4,MoneyFormatter.formatAmountByCoin(coin.rechargeLimit, coin.series) + " ${symbol}")//单笔最低充币数量
                    tvremind3.text = getString(R.string.remind3, coin.confirm.toString(), coin.confirm.toString())//入账确认位
                }
            }
            tvERC20.setTextColor(resources.getColor(R.color.orange_8500))
            tvTRC20.setTextColor(resources.getColor(R.color.gray10charge))
            tvOMNI.setTextColor(resources.getColor(R.color.gray10charge))
            tvERC20?.setBackgroundResource(R.mipmap.bglink_selct)
            tvTRC20.setBackgroundResource(R.drawable.shape_f8_3dp)
            tvOMNI.setBackgroundResource(R.drawable.shape_f8_3dp)
            tvChargeAddress.text=""
            mChargeCoinInfo=""
            checkedPosition=0
            qrCodeBitmap = null
            ivchargeqrcode.setImageBitmap(qrCodeBitmap)
            getChargeInfo("USDT")
        }
        // Does the same selection steps as the earlier OMNI subscription, and also clears the QR
        // image.
        tvOMNI.clicks().subscribe {
            if (checkedPosition==2){
                return@subscribe
            }
            if (mCoinsInfo.isEmpty()){
                return@subscribe
            }
            for (coin in mCoinsInfo) {
                if (coin.series.contains("OMINI",true)){
                    if (!coin.allowRecharge){
                        ToastUtils.showShort(getString(R.string.not_open))
                        return@subscribe
                    }
                    coinId=coin.chainName.toString()
                    series=coin.series.toString()
                    symbol=coin.symbol.toString()
                    tvRemind1.text = getString(R.string.remind1,coin.series + "_USDT")
                    tvRemind4.text = getString(R.string.remind4,MoneyFormatter.formatAmountByCoin(coin.rechargeLimit, coin.series) + " ${symbol}")//单笔最低充币数量
                    tvremind3.text = getString(R.string.remind3, coin.confirm.toString(), coin.confirm.toString())//入账确认位
                }
            }
            tvOMNI.setTextColor(resources.getColor(R.color.orange_8500))
            tvTRC20.setTextColor(resources.getColor(R.color.gray10charge))
            tvERC20.setTextColor(resources.getColor(R.color.gray10charge))
            tvOMNI?.setBackgroundResource(R.mipmap.bglink_selct)
            tvTRC20.setBackgroundResource(R.drawable.shape_f8_3dp)
            tvERC20.setBackgroundResource(R.drawable.shape_f8_3dp)
            tvChargeAddress.text=""
            mChargeCoinInfo=""
            checkedPosition=2
            qrCodeBitmap = null
            ivchargeqrcode.setImageBitmap(qrCodeBitmap)
            getChargeInfo("USDT")
        }
        // Refetches only when no list is loaded; once coins exist it just ends the refresh
        // indicator.
        refreshLayout.setOnRefreshListener{

            if (mCoinsInfo.isNullOrEmpty())
                initHttpData()
            else
                refreshLayout.finishRefresh()

        }
        // First load; the default tab and its address request follow from this response.
        initHttpData()
    }


    private fun initHttpData(){
        // applyLoading ties the request to this activity's loading handling, and
        // ResponseDataFunction maps the response to the ArrayList<CoinInfo> that onNext receives.
        requestApi.getCoinsInfo() .compose(
                RxUtils.applyLoading(this)
        )
                .map(ResponseDataFunction<ArrayList<CoinInfo>>()).subscribe(object : ErrorHandleSubscriber<ArrayList<CoinInfo>>(appComponent.rxErrorHandler()) {
                    override fun onNext( coinlist: ArrayList<CoinInfo>) {
                        refreshLayout.finishRefresh()
                        mCoinsInfo=coinlist
                        val clicklist=ArrayList<Int>()
                        // Each entry reveals the tab whose keyword its series contains. The ERC20
                        // test runs first, so a series holding several keywords counts only for
                        // the first one matched.
                        coinlist.forEach {
                            if (it.series.contains("ERC20",true)){
                                tvERC20.visibility=View.VISIBLE
                                clicklist.add(0)
                            }
                            else if (it.series.contains("TRC20",true)){
                                tvTRC20.visibility=View.VISIBLE
                                clicklist.add(1)
                            }
                            else if (it.series.contains("OMINI",true)){
                                tvOMNI.visibility=View.VISIBLE
                                clicklist.add(2)
                            }
                        }

                        when {
                            // Picks the default tab in the order TRC20, ERC20, OMNI. Example:
                            // series ERC20 and TRC20 give clicklist [0, 1], so TRC20 is clicked.
                            // performClick runs that tab's handler, which selects it and requests
                            // its address; with no match, nothing is selected.
                            clicklist.contains(1) -> tvTRC20.performClick()
                            clicklist.contains(0) -> tvERC20.performClick()
                            clicklist.contains(2) -> tvOMNI.performClick()
                        }

                    }
                    override fun onError(t: Throwable) {
                        super.onError(t)
                        // Ends the refresh indicator on failure too, so the pull gesture does not
                        // stay spinning.
                        refreshLayout.finishRefresh()
                    }
                })
    }

    /**
     * Sends coinId, series and symbol as they stand, so callers must set them first, as the tab
     * handlers do. On success the address fills mChargeCoinInfo and the address view, and a QR
     * bitmap 114 dp wide (converted to pixels) replaces qrCodeBitmap. On error the cleared fields
     * stay empty.
     */
    private fun getChargeInfo(coinName:String){
        requestApi.getChargeAddress(coinId,series,symbol) .compose(
                RxUtils.applyLoading(this)
        )
                .map(ResponseDataFunction<String>()).subscribe(object : ErrorHandleSubscriber<String>(appComponent.rxErrorHandler()) {
                    override fun onNext( chargeCoinInfo: String) {
                        mChargeCoinInfo=chargeCoinInfo
                        tvChargeAddress.text=chargeCoinInfo
                        qrCodeBitmap = QrCodeUtils.createQrCode(chargeCoinInfo, ConvertUtils.dp2px(114f))
                        ivchargeqrcode.setImageBitmap(qrCodeBitmap)
                    }
                })

    }

    /**
     * Passes the invent_qrcode_charge layout to QuickPopupBuilder and wires the views found in it.
     * The tvCopyAddress button copies the same address text as tvCopy.
     */
    private fun showFace2faceInvent() {

        val mFace2facePopup = QuickPopupBuilder.a(this).a(R.layout.invent_qrcode_charge).a(j().d(Gravity.CENTER)).c()
        mFace2facePopup?.d()?.findViewById<TextView>(R.id.tvCancel)?.setOnClickListener {
            mFace2facePopup.b()
        }

        mFace2facePopup?.d()?.findViewById<TextView>(R.id.tvCopyAddress)?.setOnClickListener {
            ClipboardUtils.copyToClipboard(tvChargeAddress.text)
            ToastUtils.showShort(getString(R.string.had_copy_to_clipboard))
            mFace2facePopup.b()
           }


        // This local value shadows the field, so building the popup leaves qrCodeBitmap and the
        // saved image unchanged.
        val qrCodeBitmap = QrCodeUtils.createQrCode(mChargeCoinInfo, ConvertUtils.dp2px(114f))

        mFace2facePopup?.d()?.findViewById<TextView>(R.id.tvSaveImage)?.setOnClickListener {
        }


        mFace2facePopup?.d()?.findViewById<ImageView>(R.id.ivQrCode)?.setImageBitmap(qrCodeBitmap)
    }
}
