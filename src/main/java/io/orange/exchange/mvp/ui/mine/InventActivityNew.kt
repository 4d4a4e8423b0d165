/*
 * Shows the user's invitation and rebate screen: on start it loads invite statistics and a poster
 * list from MineApi, fills the summary text views, and wires click handlers for copying, sharing
 * and navigation. requestInventInfo stores its response in mInventInfo, and every invite action
 * (copy code, copy link, face-to-face QR, poster sheet) reads its inviteCode or inviteLink, so
 * those actions do nothing until that request has succeeded. requestProfitPoster fills
 * mPosterList, which the poster sheet hands to its banner adapter. From that sheet the link is
 * shared to WeChat chat or Moments, or the poster view last recorded in curView is saved to the
 * gallery after a storage permission request.
 */
package io.orange.exchange.mvp.ui.mine

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.animation.Animation
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.ConvertUtils
import com.blankj.utilcode.util.ToastUtils
import com.jaeger.library.StatusBarUtil
import com.jakewharton.rxbinding3.view.clicks
import com.jess.arms.di.component.AppComponent
import com.jess.arms.mvp.IPresenter
import com.jess.arms.mvp.IView
import com.jess.arms.utils.ArmsUtils
import com.jess.arms.utils.LogUtils
import com.jess.arms.utils.PermissionUtil
import com.tbruyelle.rxpermissions2.RxPermissions
import com.umeng.socialize.ShareAction
import com.umeng.socialize.UMShareListener
import com.umeng.socialize.bean.SHARE_MEDIA
import com.umeng.socialize.media.UMImage
import com.umeng.socialize.media.UMWeb

import github.hellocsl.layoutmanager.gallery.GalleryLayoutManager

import io.orange.exchange.R
import io.orange.exchange.app.BoxExActivity
import io.orange.exchange.app.ResponseDataFunction
import io.orange.exchange.customview.GalleryTransformer
import io.orange.exchange.customview.InventCodePopup
import io.orange.exchange.mvp.adapter.InventBannerAdapter
import io.orange.exchange.mvp.entity.request.CheckAccountVo
import io.orange.exchange.mvp.entity.response.InventInfonew
import io.orange.exchange.mvp.entity.response.InventPoster
import io.orange.exchange.mvp.entity.response.InviteReturnres
import io.orange.exchange.mvp.entity.response.Poster
import io.orange.exchange.mvp.model.api.MineApi
import io.orange.exchange.utils.ClipboardUtils
import io.orange.exchange.utils.GalleryUtils
import io.orange.exchange.utils.FontUtils
import io.orange.exchange.utils.ImageViewUtil
import io.orange.exchange.utils.MoneyFormatter
import io.orange.exchange.utils.QrCodeUtils
import io.orange.exchange.utils.RxUtils
import io.orange.exchange.utils.SharedPrefUtils

import java.util.concurrent.TimeUnit

import kotlinx.android.synthetic.main.activity_layout_invitenew.*

import me.jessyan.rxerrorhandler.handler.ErrorHandleSubscriber

import org.jetbrains.anko.doAsync

import razerdp.basepopup.QuickPopupBuilder
import razerdp.basepopup.j
import razerdp.widget.QuickPopup

/**
 * Uses a generic IPresenter and makes its network calls directly from the activity through
 * requestApi, handling each response inside its own subscriber.
 */
class InventActivityNew : BoxExActivity<IPresenter>(), IView {


    /**
     * Both are lateinit and assigned in setupActivityComponent; every request method reads them,
     * so they must be set before initData runs or Kotlin throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var requestApi: MineApi
    private lateinit var appComponent: AppComponent

    /**
     * Null until requestInventInfo succeeds; the copy buttons and both popups check it or its
     * fields and silently do nothing while it is null or the needed field is empty.
     */
    private var mInventInfo: InventInfonew? = null

    private var mInventCodePopup: InventCodePopup? = null
    private var mInventBannerAdapter: InventBannerAdapter? = null

    private var mFace2facePopup: QuickPopup? = null

    /**
     * Replaced wholesale by requestProfitPoster; while that response is pending or has failed the
     * list stays empty and the poster sheet shows no banners.
     */
    private var mPosterList: ArrayList<Poster> = arrayListOf()
    private var mPosterBitmapList: ArrayList<Bitmap> = arrayListOf()
    /**
     * Resolves the Retrofit MineApi service from the component's repository manager and keeps the
     * component itself for its rxErrorHandler.
     */
    override fun setupActivityComponent(appComponent: AppComponent) {
        this.appComponent = appComponent
        requestApi = appComponent.repositoryManager().obtainRetrofitService(MineApi::class.java)
    }

    @SuppressLint("CheckResult")
    override fun initData(savedInstanceState: Bundle?) {
        // The third argument 0 is the status bar alpha passed to StatusBarUtil.
        StatusBarUtil.setColor(this, ContextCompat.getColor(this, R.color.black1f1), 0)

        //数字字体
        FontUtils.setDinMedium(tvTotalRewards, this)
        FontUtils.setDinMedium(invite_people, this)
        FontUtils.setDinMedium(invite_percent, this)
        FontUtils.setDinMedium(tv_tradeamout, this)

        // Picks the rule banner by the language of the title text already set from resources: the
        // simplified-Chinese title picks the CN image, the traditional-Chinese spelling picks the
        // TW image, and any other text, such as English, falls through to the English image.
        // Editing the title string resource changes which branch matches.
        if (tv_title121.text.toString() == "我的返佣") {
            ivinvitesbg.setImageResource(R.mipmap.rlinviterule_cn)
        } else {
            if (tv_title121.text.toString() == "我的返傭") {
                ivinvitesbg.setImageResource(R.mipmap.invite_return_tw)
            } else {
                ivinvitesbg.setImageResource(R.mipmap.invite_return_ens)
            }
        }

        // The two requests start independently with no ordering between them; the click handlers
        // below check their results at tap time.
        requestInventInfo()
        requestProfitPoster()

        // throttleFirst passes only the first click in each 500 ms window, so a quick double tap
        // builds one poster sheet, not two.
        tv_postinvite.clicks().throttleFirst(500, TimeUnit.MILLISECONDS).subscribe {
            showShareQr()
        }
        orangeinvite.clicks().subscribe {
            showFace2faceInvent()
        }
        copyN.clicks().throttleFirst(500, TimeUnit.MILLISECONDS).subscribe {
            // Copies the invite code only when the info has loaded and the code is non-empty;
            // otherwise the tap gives no feedback.
            if (mInventInfo != null) {
                val inviteCode = mInventInfo?.inviteCode
                if (!inviteCode.isNullOrEmpty()) {
                    ClipboardUtils.copyToClipboard(inviteCode)
                    ToastUtils.showShort(getString(R.string.copy_success))
                }
            }
        }

        copyN1.clicks().throttleFirst(500, TimeUnit.MILLISECONDS).subscribe {
            // Same rule as the code button, applied to the invite link.
            if (mInventInfo != null) {
                val inviteLink = mInventInfo?.inviteLink
                if (!inviteLink.isNullOrEmpty()) {
                    ClipboardUtils.copyToClipboard(inviteLink)
                    ToastUtils.showShort(getString(R.string.copy_success))
                }
            }
        }

        // 跳转邀请返佣规则
        ivinviterule.clicks().throttleFirst(500, TimeUnit.MILLISECONDS).subscribe {
            InventRuleActivity.start(this)
        }

        // 跳转邀请返佣明细
        tv_detials.clicks().throttleFirst(500, TimeUnit.MILLISECONDS).subscribe {
            InventDetailActivity.start(this)
        }

    }

    @SuppressLint("CheckResult")
    private fun requestProfitPoster() {

        // On success the response's posters replace mPosterList, and the response's single
        // top-level inviteLink is copied onto each Poster so every banner item carries the same
        // link. Errors go to the shared rxErrorHandler and leave the previous list as it was.
        requestApi.getProfitPoster("0")
            .compose(RxUtils.bindLoading(this))
            .map(ResponseDataFunction())
            .subscribe(object :
                ErrorHandleSubscriber<InventPoster>(appComponent.rxErrorHandler()) {
                override fun onNext(inventPosters: InventPoster) {
                    mPosterBitmapList!!.clear()
                    mPosterList = inventPosters.posters

                    for (inventPoster in mPosterList) {
                        inventPoster.inviteLink = inventPosters.inviteLink
                    }
                }
            })
    }

    @SuppressLint("CheckResult")
    private fun requestInventPoster() {
        requestApi.getInviteReturn(CheckAccountVo("", "", ""))
            .compose(RxUtils.bindLoading(this, true))
            .map(ResponseDataFunction())
            .subscribe(object :
                ErrorHandleSubscriber<InviteReturnres>(appComponent.rxErrorHandler()) {
                override fun onNext(poster: InviteReturnres) {
                    mPosterBitmapList!!.clear()

                    doAsync {
                        ImageViewUtil.getBitmapByUrl(poster.inviteLink!!)
                    }
                }
            })
    }

    /**
     * Returns true; the status bar colour is set in initData through StatusBarUtil.
     */
    override fun isForbidSystemBarSet(): Boolean {
        return true
    }

    /**
     * 面对面邀请
     */
    private fun showFace2faceInvent() {
        // A fresh popup is built from the invent_face2face layout on every tap, replacing the
        // previous reference in mFace2facePopup.
        mFace2facePopup = QuickPopupBuilder.a(this)
            .a(R.layout.invent_face2face)
            .a(j().d(Gravity.BOTTOM))
            .c()

        //取消
        val tvCancel = mFace2facePopup?.d()?.findViewById<TextView>(R.id.tvCancel)
        tvCancel?.setOnClickListener {
            mFace2facePopup?.b()
        }
        val inviteLink = mInventInfo?.inviteLink
        if (!inviteLink.isNullOrEmpty()) {
            // The QR code encodes the invite link at 108 dp converted to pixels for the current
            // density, e.g. 324 px on a 3x screen; when the link is missing the QR image view is
            // left unset.
            val qrCodeBitmap = QrCodeUtils.generateQrCode(inviteLink, ConvertUtils.dp2px(108f))
            val ivQrCode = mFace2facePopup?.d()?.findViewById<ImageView>(R.id.ivQrCode)
            ivQrCode?.setImageBitmap(qrCodeBitmap)
        }
    }

    /**
     * Layout id returned to the base class; the synthetic view references used throughout this
     * class come from this layout.
     */
    override fun initView(savedInstanceState: Bundle?): Int {
        return R.layout.activity_layout_invitenew
    }

    @SuppressLint("CheckResult")
    private fun requestInventInfo() {
        // Called with a CheckAccountVo of three empty strings; the response fills every summary
        // view in onNext below.
        requestApi.getInventInfo(CheckAccountVo("", "", ""))
            .compose(RxUtils.bindLoading(this, true))
            .map(ResponseDataFunction())
            .subscribe(object :
                ErrorHandleSubscriber<InventInfonew>(appComponent.rxErrorHandler()) {
                @SuppressLint("SetTextI18n")
                override fun onNext(inventInfo: InventInfonew) {
                    mInventInfo = inventInfo
                    // The rate is shown with a literal percent sign appended, e.g. rebateRate 20
                    // gives "20%", and inviteNumber is shown through toString.
                    invite_percent.text = "${mInventInfo?.rebateRate}%"
                    invite_people.text = mInventInfo?.inviteNumber.toString()

                    val totalRebate = mInventInfo?.totalRebate

                    tvTotalRewards.text = if (totalRebate.isNullOrEmpty()) {
                        "0.0"
                    } else {
                        MoneyFormatter
                            .formatSixDecimalsTruncated(totalRebate.toDouble())
                    }
                    invitecode.text = mInventInfo?.inviteCode
                    invitelink.text = mInventInfo?.inviteLink

                    val amount = inventInfo.amount
                    if (null != amount) {
                        // Decimal places come from the shared preference "usdtprecise", defaulting
                        // to 6 when it was never stored; a null amount shows "0.00" instead.
                        tv_tradeamout.text = MoneyFormatter.formatWithPrecision(
                            amount.toDouble(), SharedPrefUtils
                                .getInt(this@InventActivityNew, "usdtprecise", 6)
                        )

                    } else {

                        tv_tradeamout.text = "0.00"
                    }


                }


            })
    }

    /**
     * 邀请海报
     */
    private fun showShareQr() {
        // The whole sheet is built only when the invite link is present; otherwise the tap does
        // nothing.
        val inviteLink = mInventInfo?.inviteLink
        if (!inviteLink.isNullOrEmpty()) {

            var curView: View? = null
            // A new popup and a new adapter are created on each call, so mInventCodePopup and
            // mInventBannerAdapter refer to the latest sheet.
            mInventCodePopup = InventCodePopup(this)
            val rvInventBanner =
                mInventCodePopup?.d()?.findViewById<RecyclerView>(R.id.rvInventBanner)

            val layoutManager = GalleryLayoutManager(
                GalleryLayoutManager.HORIZONTAL
            )
            // Picks the middle poster as the starting index: size 5 gives 5/2 + 5%2 = 3, minus 1 =
            // 2; size 4 gives 2 + 0 = 2, minus 1 = 1; size 0 gives 0, which stays 0 because the
            // decrement needs pos >= 1.
            var pos = mPosterList!!.size / 2 + mPosterList!!.size % 2
            if (pos >= 1) {
                pos -= 1
            }
            layoutManager.a(
                rvInventBanner, pos
            )
            layoutManager.a(GalleryTransformer())
            // The lambda stores each item view it receives in curView, which the save button later
            // reads to find the poster layout to capture.
            layoutManager.a { recyclerView: RecyclerView?, item: View?, position: Int ->
                curView = item
            }


            mInventBannerAdapter = InventBannerAdapter()
            rvInventBanner?.setAdapter(mInventBannerAdapter)

            LogUtils.debugInfo("mPosterList个数：" + mPosterList!!.size)
            mInventBannerAdapter?.setNewData(mPosterList)


            //取消
            val tvCancel = mInventCodePopup?.d()?.findViewById<TextView>(R.id.tvCancel)
            //保存
            val btnSaveQr = mInventCodePopup?.d()?.findViewById<TextView>(R.id.btnSaveQr)

            //微信
            val btnWechat = mInventCodePopup?.d()?.findViewById<TextView>(R.id.btnWechat)
            //朋友圈
            val btnMoment = mInventCodePopup?.d()?.findViewById<TextView>(R.id.btnMoment)
            //取消
            tvCancel?.setOnClickListener {
                mInventCodePopup?.b()
            }
            //微信
            btnWechat?.setOnClickListener {
                // Shares a web card for the invite link with the fixed title and description
                // "Tradehub", the app logo as thumbnail and invent_spec as text to WeChat chat;
                // the Moments button below differs only in using SHARE_MEDIA.WEIXIN_CIRCLE.
                val web = UMWeb(inviteLink)
                web.title = "Tradehub"//标题
                web.setDescription("Tradehub")//描述
                web.setThumb(
                    UMImage(this, R.mipmap.app_logo)
                )
                ShareAction(this).setPlatform(
                    SHARE_MEDIA.WEIXIN
                )
                    .withText(getString(R.string.invent_spec))
                    .withMedia(web)
                    .setCallback(object : UMShareListener {
                        // Only a successful result is logged; cancel, error and start are ignored,
                        // so the user sees no message when sharing fails.
                        override fun onResult(platform: SHARE_MEDIA?) {
                            LogUtils.debugInfo(platform?.name)
                        }

                        override fun onCancel(platform: SHARE_MEDIA?) {
                        }

                        override fun onError(platform: SHARE_MEDIA?, t: Throwable?) {
                        }

                        override fun onStart(platform: SHARE_MEDIA?) {
                        }

                    })
                    .share()

            }
            //朋友圈
            btnMoment?.setOnClickListener {
                val web = UMWeb(inviteLink)
                web.title = "Tradehub"//标题
                web.setDescription("Tradehub")//描述
                web.setThumb(
                    UMImage(this, R.mipmap.app_logo)
                )
                ShareAction(this).setPlatform(
                    SHARE_MEDIA.WEIXIN_CIRCLE
                )
                    .withText(getString(R.string.invent_spec))
                    .withMedia(web)
                    .setCallback(object : UMShareListener {
                        override fun onResult(platform: SHARE_MEDIA?) {
                            LogUtils.debugInfo(platform?.name)
                        }

                        override fun onCancel(platform: SHARE_MEDIA?) {
                        }

                        override fun onError(platform: SHARE_MEDIA?, t: Throwable?) {
                        }

                        override fun onStart(platform: SHARE_MEDIA?) {
                        }

                    })
                    .share()
            }
            //保存图片
            btnSaveQr?.setOnClickListener {
                //保存到相册,申请权限
                PermissionUtil.externalStorage(
                    object : PermissionUtil.RequestPermission {
                        // Runs once storage permission is granted: captures the rlInvent layout
                        // inside curView as a bitmap and writes it to the gallery through
                        // GalleryUtils. If no item view has been recorded yet, curView and
                        // rlInvent are null and nothing is saved or shown. The success toast is
                        // shown before saveImage runs.
                        override fun onRequestPermissionSuccess() {
                            val rlInvent = curView?.findViewById<RelativeLayout>(R.id.rlInvent)
                            if (rlInvent != null) {
                                var bitmap = ImageViewUtil.getBitmap(rlInvent)

                                ToastUtils.showShort(getString(R.string.saved_grallery))
                                // 保存图片
                                GalleryUtils.saveImage(this@InventActivityNew, bitmap!!)
                                mInventCodePopup?.b()

                            }
                        }

                        // A denial shows a failure toast; a permanent denial, handled by the
                        // callback below, gives no feedback.
                        override fun onRequestPermissionFailure(permissions: MutableList<String>?) {
                            ToastUtils.showShort(getString(R.string.saved_gallery_fail))
                        }

                        override fun onRequestPermissionFailureWithAskNeverAgain(permissions: MutableList<String>?) {
                        }
                    },
                    RxPermissions(this),
                    ArmsUtils.obtainAppComponentFromContext(this).rxErrorHandler()
                )
            }

            mInventCodePopup?.o(Gravity.CENTER)
            mInventCodePopup?.a(null as Animation?)
            mInventCodePopup?.b(null as Animation?)
            mInventCodePopup?.L()

            if (!mPosterList.isEmpty()) {

                if (mPosterBitmapList!!.size != mPosterList!!.size) {
                    return
                }

            }
        }
    }


    companion object {
        /**
         * Opens this screen with an explicit intent carrying no extras; all data is fetched by
         * initData.
         */
        fun start(activity: FragmentActivity?) {
            val intent = Intent(activity, InventActivityNew::class.java)
            activity?.startActivity(intent)
        }
    }
}
