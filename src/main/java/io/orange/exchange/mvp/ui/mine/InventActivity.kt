/*
 * Runs the invite-and-rebate screen: two tab handlers swap which list panel and header are
 * visible, and the copy, share-link, share-poster and face-to-face QR actions read the invite code
 * and link from mInventInfo. The copy, share-link and poster actions do nothing while mInventInfo
 * or the field they need is null or empty, and the face-to-face popup opens but leaves its QR
 * image unset. setupActivityComponent must run before initData, because initData's helpers and the
 * lateinit API field depend on it. initData wires the click handlers first (ending on the rebate
 * tab), then gives each RecyclerView its adapter. The poster popup keeps the centred poster view
 * in a local so its save button can capture that view as an image for the gallery.
 */
package io.orange.exchange.mvp.ui.mine

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ConvertUtils
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.ToastUtils
import com.chad.library.adapter.base.BaseQuickAdapter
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
import io.orange.exchange.customview.FixedLinearLayoutManager
import io.orange.exchange.customview.GalleryTransformer
import io.orange.exchange.customview.InventCodePopup
import io.orange.exchange.mvp.adapter.InventRecordAdapter as InventAdapter
import io.orange.exchange.mvp.adapter.InventBannerAdapter
import io.orange.exchange.mvp.adapter.RebateRecordAdapter as RebateAdapter
import io.orange.exchange.mvp.entity.response.InventInfonew
import io.orange.exchange.mvp.entity.response.InventRecord
import io.orange.exchange.mvp.entity.response.Poster
import io.orange.exchange.mvp.entity.response.RebateRecord
import io.orange.exchange.mvp.model.api.MineApi
import io.orange.exchange.utils.ClipboardUtils
import io.orange.exchange.utils.GalleryUtils
import io.orange.exchange.utils.ImageViewUtil
import io.orange.exchange.utils.QrCodeUtils
import razerdp.basepopup.QuickPopupBuilder
import razerdp.basepopup.QuickPopupConfig
import razerdp.widget.QuickPopup
import java.util.concurrent.TimeUnit

/*  @Description: 邀请有奖页面
*/
class InventActivity : BoxExActivity<IPresenter>(), IView, BaseQuickAdapter.RequestLoadMoreListener {

    /**
     * Paging state for the rebate list, starting at page 1 with 20 rows per page.
     */
    private var curPageNumForRebate = 1
    private var curPageSizeForRebate = 20
    private var mRebateList = ArrayList<RebateRecord>()

    private var mInventList = ArrayList<InventRecord>()

    /**
     * Tab marker set by the tab click handlers: 1 for the rebate tab, 2 for the invite tab. The
     * default of 1 matches the tab that initWidget selects last.
     */
    private var curClickPosition = 1

    private lateinit var mRebateAdapter: RebateAdapter
    private lateinit var mInventAdapter: InventAdapter
    /**
     * Nullable because each is created only when its popup opens. Opening a popup again builds a
     * new instance and overwrites the reference.
     */
    private var mInventBannerAdapter: InventBannerAdapter? = null
    private var mInventCodePopup: InventCodePopup? = null
    private var mFace2facePopup: QuickPopup? = null
    /**
     * Holds the invite code and link. While it is null, the copy, share and QR handlers skip their
     * work without any message.
     */
    private var mInventInfo: InventInfonew? = null
    /**
     * Both lateinit fields are assigned in setupActivityComponent. Reading either one before that
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var appComponent: AppComponent
    private lateinit var requestApi: MineApi
    private var curPageNumForInvent = 1
    private var curPageSizeForInvent = 20
    private var mPosterList = ArrayList<Poster>()
    /**
     * Poster bitmaps, compared by count with mPosterList at the end of showShareQr.
     */
    private var mPosterBitmapList = arrayListOf<Bitmap>()

    /**
     * Keeps the component and takes the MineApi Retrofit service from its repository manager.
     */
    override fun setupActivityComponent(appComponent: AppComponent) {
        this.appComponent = appComponent
        requestApi = appComponent.repositoryManager().obtainRetrofitService(MineApi::class.java)
    }

    override fun isForbidSystemBarSet(): Boolean = false

    /**
     * Returns the layout resource for the base activity to set as content.
     */
    override fun initView(savedInstanceState: Bundle?): Int {
        return R.layout.activity_invent_new
    }

    /**
     * Order matters: initWidget ends by clicking the rebate tab, so the visibility state is
     * settled before the lists get adapters.
     */
    override fun initData(savedInstanceState: Bundle?) {
        initWidget()
        initRebateRecyclerView()
        initInventRecyclerView()
        requestInventPoster()
    }

    /**
     * CheckResult is suppressed because the Disposables returned by the subscribe calls below are
     * not stored.
     */
    @SuppressLint("CheckResult")
    private fun initWidget() {
        findViewById<TextView>(R.id.tvRight).setOnClickListener {
            InventRuleActivity.start(this)
        }
        findViewById<TextView>(R.id.tvRight).text = getString(R.string.invent_rebate_rule)
        findViewById<TextView>(R.id.toolbar_title).text = getString(R.string.invent_rebate)

        // throttleFirst lets only the first click in each 500 ms window through, so a double tap
        // copies and toasts once.
        findViewById<TextView>(R.id.tvCopy).clicks().throttleFirst(500L, TimeUnit.MILLISECONDS)
            .subscribe {
                // The code is copied only when the info exists and its code is non-empty.
                // Otherwise the click does nothing.
                if (null != mInventInfo && (null != mInventInfo?.inviteCode
                            && mInventInfo?.inviteCode!!.isNotEmpty())){
                    ClipboardUtils.copy("${mInventInfo?.inviteCode}")
                    ToastUtils.showShort(getString(R.string.copy_success))
                }
            }
        findViewById<TextView>(R.id.tvShareLink).clicks().throttleFirst(500L, TimeUnit.MILLISECONDS)
            .subscribe {
                if (null != mInventInfo && (null != mInventInfo?.inviteLink
                            && mInventInfo?.inviteLink!!.isNotEmpty())){
                    // The clipboard text is the invite description string with the link appended
                    // directly, with no separator added.
                    ClipboardUtils.copy(getString(R.string.invent_spec) + "${mInventInfo?.inviteLink}")
                    ToastUtils.showShort(getString(R.string.copy_link_to_clipboard))
                }
            }
        findViewById<TextView>(R.id.tvShareQr).clicks().throttleFirst(500L, TimeUnit.MILLISECONDS)
            .subscribe {
                showShareQr()
            }
        // Invite tab: shows its underline, theme-coloured title, invite list and summary. It hides
        // the rebate panel and the rebate title row, and relabels the list header.
        findViewById<LinearLayout>(R.id.llInvent).clicks().subscribe{
            curClickPosition = 2
            findViewById<View>(R.id.inventUnderline).visibility = View.VISIBLE
            findViewById<View>(R.id.rebateUnderline).visibility = View.INVISIBLE
            findViewById<TextView>(R.id.tvInvent).setTextColor(ContextCompat.getColor(this,R.color.themeColor))
            findViewById<TextView>(R.id.tvRebate).setTextColor(ContextCompat.getColor(this,R.color.common_gray_line))

            findViewById<LinearLayout>(R.id.llRootViewInvent).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.llRootViewRebate).visibility = View.GONE
            findViewById<LinearLayout>(R.id.llRebateTitle).visibility = View.GONE
            findViewById<LinearLayout>(R.id.llMyRebate).visibility = View.GONE
            findViewById<LinearLayout>(R.id.llMyInvent).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tvLabel).text = getString(R.string.invent_record)
        }
        // Rebate tab: mirrors the invite handler. The rebate title row stays hidden in both tabs.
        findViewById<LinearLayout>(R.id.llRebate).clicks().subscribe{
            curClickPosition = 1
            findViewById<View>(R.id.inventUnderline).visibility = View.INVISIBLE
            findViewById<View>(R.id.rebateUnderline).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tvInvent).setTextColor(ContextCompat.getColor(this,R.color.common_gray_line))
            findViewById<TextView>(R.id.tvRebate).setTextColor(ContextCompat.getColor(this,R.color.themeColor))

            findViewById<LinearLayout>(R.id.llRootViewInvent).visibility = View.GONE
            findViewById<LinearLayout>(R.id.llRootViewRebate).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.llRebateTitle).visibility = View.GONE
            findViewById<LinearLayout>(R.id.llMyRebate).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.llMyInvent).visibility = View.GONE
            findViewById<TextView>(R.id.tvLabel).text = getString(R.string.boxex_rebate_record)
        }
        findViewById<TextView>(R.id.tvFace2Face).clicks().subscribe{
            showFace2faceInvent()
        }
        // Fires the rebate handler through the view's click listener, so the screen opens on the
        // rebate tab with matching colours and panels.
        findViewById<LinearLayout>(R.id.llRebate).performClick()
    }

    /**
     * Opens a new poster-share popup on each call, only when an invite link exists. Its banner,
     * share buttons and save button all close over local views of this popup.
     */
    private fun showShareQr() {
        //分享之前先判断URL是否为空
        if (null != mInventInfo && (null != mInventInfo?.inviteLink
                    && mInventInfo?.inviteLink!!.isNotEmpty())){
            mInventCodePopup = InventCodePopup(this)
            val rvInventBanner = mInventCodePopup?.contentView?.findViewById<RecyclerView>(R.id.rvInventBanner)
            val layoutManager = GalleryLayoutManager(LinearLayoutManager.HORIZONTAL)
            // Picks the middle poster as the starting item. For 5 posters, 5/2 + 5%2 = 3,
            // decremented to index 2. For 4 posters, 2 + 0 = 2, giving index 1. For 0 posters, it
            // stays 0.
            var defPosition = mPosterList.size / 2 + mPosterList.size % 2
            if (defPosition >= 1) {
                defPosition--
            }
            layoutManager.attach(rvInventBanner, defPosition)
            layoutManager.setItemTransformer(GalleryTransformer())
            // Shared by the selection listener and the save handler below, so a save always
            // captures the poster that was centred last.
            var curView : View? = null
            layoutManager.setOnItemSelectedListener( object : GalleryLayoutManager.OnItemSelectedListener {
                // Remembers the centred poster view so the save button captures that view. It
                // stays null until the layout manager reports a selection; until then the save
                // handler does nothing.
                override fun onItemSelected(recyclerView: RecyclerView?, item: View?, position: Int) {
                    curView = item
                }
            })
            // The banner adapter is rebuilt on each call and fed the current poster list.
            mInventBannerAdapter = InventBannerAdapter()
            rvInventBanner?.adapter = mInventBannerAdapter
            LogUtils.debugInfo("mPosterList个数：${mPosterList.size}")
            mInventBannerAdapter?.setNewData(mPosterList)

            val tvCancel = mInventCodePopup?.contentView?.findViewById<TextView>(R.id.tvCancel)
            val btnSaveQr = mInventCodePopup?.contentView?.findViewById<TextView>(R.id.btnSaveQr)
            val btnWechat = mInventCodePopup?.contentView?.findViewById<TextView>(R.id.btnWechat)
            val btnMoment = mInventCodePopup?.contentView?.findViewById<TextView>(R.id.btnMoment)
            tvCancel?.setOnClickListener {
                mInventCodePopup?.dismiss()
            }
            // The WeChat and Moments handlers build the same web card: the link, a fixed title,
            // the description string and the app logo as thumbnail. They differ only in the target
            // platform.
            btnWechat?.setOnClickListener {
                val web = UMWeb("${mInventInfo?.inviteLink}")
                web.title = "Boxex"
                web.description = getString(R.string.invent_spec)
                val thumb = UMImage(this, R.mipmap.app_logo)
                web.setThumb(thumb)

                ShareAction(this).setPlatform(SHARE_MEDIA.WEIXIN).withText(getString(R.string.invent_spec)).withMedia(web).setCallback(object : UMShareListener{
                    override fun onResult(p0: SHARE_MEDIA?) {
                        LogUtils.debugInfo(p0?.name)
                    }
                    override fun onCancel(p0: SHARE_MEDIA?) {}
                    override fun onError(p0: SHARE_MEDIA?, p1: Throwable?) {}
                    override fun onStart(p0: SHARE_MEDIA?) {}
                }).share()
            }
            btnMoment?.setOnClickListener {
                val web = UMWeb("${mInventInfo?.inviteLink}")
                web.title = "Boxex"
                web.description = getString(R.string.invent_spec)
                val thumb = UMImage(this, R.mipmap.app_logo)
                web.setThumb(thumb)

                ShareAction(this).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE).withText(getString(R.string.invent_spec)).withMedia(web).setCallback(object : UMShareListener{
                    override fun onResult(p0: SHARE_MEDIA?) {
                        LogUtils.debugInfo(p0?.name)
                    }
                    override fun onCancel(p0: SHARE_MEDIA?) {}
                    override fun onError(p0: SHARE_MEDIA?, p1: Throwable?) {}
                    override fun onStart(p0: SHARE_MEDIA?) {}
                }).share()
            }
            // Saving first requests external-storage permission. On grant, it draws the poster's
            // rlInvent layout into a bitmap, saves it to the gallery and closes the popup. It
            // returns early while no poster has been selected.
            btnSaveQr?.setOnClickListener {
                PermissionUtil.externalStorage(object : PermissionUtil.RequestPermission {
                    override fun onRequestPermissionSuccess() {
                        var rlInvent = curView?.findViewById<RelativeLayout>(R.id.rlInvent) ?: return
                        val bitmap = ImageViewUtil.getBitmap(rlInvent)
                        // The success toast is shown before saveBitmapToGallery is called, so it
                        // does not depend on that call's outcome.
                        ToastUtils.showShort(getString(R.string.saved_grallery))
                        GalleryUtils.saveBitmapToGallery(this@InventActivity,bitmap!!)
                        mInventCodePopup?.dismiss()
                    }
                    override fun onRequestPermissionFailure(permissions: List<String>) {
                        ToastUtils.showShort(getString(R.string.saved_gallery_fail))
                    }
                    override fun onRequestPermissionFailureWithAskNeverAgain(permissions: List<String>) {}
                }, RxPermissions(this), ArmsUtils.obtainAppComponentFromContext(this).rxErrorHandler())
            }
            // The popup is centred and set with null show and dismiss animations before it is
            // shown.
            mInventCodePopup?.setPopupGravity(Gravity.CENTER)
            mInventCodePopup?.setShowAnimation(null)
            mInventCodePopup?.setDismissAnimation(null)
            mInventCodePopup?.showPopupWindow()
            if (mPosterList.isNotEmpty() && mPosterBitmapList.size != mPosterList.size){
            }
        }
    }
    /**
     * Inflates a new empty-state view on each call, because a view can have only one parent. Each
     * list gets its own instance showing the no-record text.
     */
    private fun getEmptyView(): View {
        val view = View.inflate(this, R.layout.empty_view_top, null)
        view.findViewById<TextView>(R.id.tv_empty_tips).text = getString(R.string.no_record)
        return view
    }
    private fun updateView() {
    }

    private fun requestInventPoster(){

    }

    /**
     * Invite list: vertical FixedLinearLayoutManager, this activity as load-more listener, width
     * forced to the screen width, and the empty view set before the adapter is attached.
     */
    private fun initInventRecyclerView() {
        findViewById<RecyclerView>(R.id.mInventRecyclerView).layoutManager =
            FixedLinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        mInventAdapter = InventAdapter()
        mInventAdapter.setOnLoadMoreListener(this, findViewById<RecyclerView>(R.id.mInventRecyclerView))
        findViewById<RecyclerView>(R.id.mInventRecyclerView).layoutParams.width = ScreenUtils.getScreenWidth()

        mInventAdapter.setEmptyView(getEmptyView())
        findViewById<RecyclerView>(R.id.mInventRecyclerView).adapter = mInventAdapter
    }
    /**
     * Same setup as the invite list, applied to the rebate list and its adapter.
     */
    private fun initRebateRecyclerView() {
        findViewById<RecyclerView>(R.id.mRebateRecyclerView).layoutManager =
            FixedLinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        mRebateAdapter = RebateAdapter()
        mRebateAdapter.setOnLoadMoreListener(this, findViewById<RecyclerView>(R.id.mRebateRecyclerView))
        findViewById<RecyclerView>(R.id.mRebateRecyclerView).layoutParams.width = ScreenUtils.getScreenWidth()

        mRebateAdapter.setEmptyView(getEmptyView())
        findViewById<RecyclerView>(R.id.mRebateRecyclerView).adapter = mRebateAdapter
    }

    /*  面对面
    */
    private fun showFace2faceInvent() {
        // c() builds and shows the QuickPopup; its views are filled in after it shows.
        mFace2facePopup = QuickPopupBuilder.with(this)
            .contentView(R.layout.invent_face2face)
            .config(
                QuickPopupConfig().gravity(Gravity.BOTTOM)
            )
            .c()

        // Cancel dismisses the popup. This listener is attached after the popup is built and
        // shown.
        mFace2facePopup?.contentView?.findViewById<TextView>(R.id.tvCancel)?.setOnClickListener {
            mFace2facePopup?.dismiss()
        }
        // The QR code encodes the invite link at 108 dp, converted to pixels. Without a link, the
        // popup stays open with the layout's own image.
        if (null != mInventInfo && (null != mInventInfo?.inviteLink && mInventInfo?.inviteLink!!.isNotEmpty())){
            val qrBitmap = QrCodeUtils.createQrCode("${mInventInfo?.inviteLink}",ConvertUtils.dp2px(108f))
            mFace2facePopup?.contentView?.findViewById<ImageView>(R.id.ivQrCode)?.setImageBitmap(qrBitmap)
        }

    }

    override fun onLoadMoreRequested() {
        TODO("Not yet implemented")
    }
    companion object {
        /**
         * Launches this screen with a plain Intent carrying no extras. The safe call skips
         * startActivity when the activity is null.
         */
        fun start(activity: FragmentActivity?) {
            val intent = Intent(activity, InventActivity::class.java)
            activity?.startActivity(intent)
        }
    }
}
