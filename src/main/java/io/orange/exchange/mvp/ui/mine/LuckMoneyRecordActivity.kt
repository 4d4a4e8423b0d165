/*
 * Shows the current user's lucky money records in a pull-to-refresh list and turns any record into
 * a share card that can be saved to the gallery. setupActivityComponent must run first, because it
 * sets the component and the MineApi service that initData and requestRecord use. initData themes
 * the list, builds the adapter and loads the data once, and every pull on refreshLayout runs the
 * same request again. Each response replaces the whole contents of mTransRecordList. Tapping a
 * row's seered child opens a popup built from that record and the user's profile, and its save
 * button captures the popup's root layout once storage permission is granted.
 */
package io.orange.exchange.mvp.ui.mine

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

import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager

import com.blankj.utilcode.util.ConvertUtils
import com.blankj.utilcode.util.ToastUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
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
import io.orange.exchange.customview.FixedLinearLayoutManager
import io.orange.exchange.mvp.model.api.MineApi
import io.orange.exchange.mvp.adapter.LuckMoneyRecordAdapter as LuckMoneyAdapter
import io.orange.exchange.mvp.entity.response.LkRecord
import io.orange.exchange.mvp.entity.response.LkRecordItem
import io.orange.exchange.utils.GalleryUtils
import io.orange.exchange.utils.ImageViewUtil
import io.orange.exchange.utils.QrCodeUtils
import io.orange.exchange.utils.RxUtils
import io.orange.exchange.utils.UserManager
import io.orange.exchange.utils.SharedPreferenceInstance as UserSharedPreferences
import io.reactivex.functions.Consumer

import kotlinx.android.synthetic.main.activity_advertise_record.*

import me.jessyan.rxerrorhandler.handler.ErrorHandleSubscriber

import razerdp.basepopup.QuickPopupBuilder
import razerdp.basepopup.j
import razerdp.widget.QuickPopup

/**
 * Uses the generic IView contract with no presenter of its own, so requests run straight from the
 * activity.
 */
class LuckMoneyRecordActivity : BoxExActivity<IPresenter>(), IView {
    /**
     * Created in initRecyclerView. The safe calls elsewhere do nothing while it is still null.
     */
    private var mFollowBillAdapter: LuckMoneyAdapter? = null

    /**
     * One list instance is kept and refilled, and the same object is passed to the adapter after
     * each response.
     */
    private var mTransRecordList: ArrayList<LkRecordItem> = ArrayList()
    /**
     * Both lateinit fields are assigned here. Reaching requestRecord before this would throw
     * UninitializedPropertyAccessException.
     */
    override fun setupActivityComponent(appComponent: AppComponent) {
        this.appComponent = appComponent
        this.requestApi = appComponent.repositoryManager().obtainRetrofitService(
                MineApi::class.java)
    }

    override fun initData(savedInstanceState: Bundle?) {
        setStatusBar()
        // The night flag is read once, so switching themes takes effect only when the activity is
        // recreated.
        if (UserSharedPreferences.COMPANION.getInstance().isNightVersion()) {
            mRecyclerView.setBackgroundColor(resources.getColor(R.color.bgray_night))
            refreshLayout.setBackgroundColor(resources.getColor(R.color.bgray_night))
        } else {
            mRecyclerView.setBackgroundColor(resources.getColor(R.color.bgray))
            refreshLayout.setBackgroundColor(resources.getColor(R.color.bgray))
        }
        toolbar_title1.text = getString(R.string.lkrecord)
        initRecyclerView()
        requestRecord()
        // A pull-to-refresh repeats the full request rather than loading any further page.
        refreshLayout.setOnRefreshListener {
            requestRecord()
        }
    }

    private fun requestRecord() {
        // Always asks for page "1" with size "100", and the result goes through
        // ResponseDataFunction before it reaches the subscriber.
        requestApi.getLuckMoneyRecord("1", "100")
                .compose(RxUtils.RxTransformers.applySchedulers(this, true))
                .map(ResponseDataFunction())
                .subscribe(object : ErrorHandleSubscriber<LkRecord>(appComponent.rxErrorHandler()) {
                    override fun onNext(data: LkRecord) {
                        // Clearing before adding stops a refresh from appending duplicates. For
                        // example, two loads of 5 records still show 5 rows, not 10.
                        mTransRecordList.clear()
                        mTransRecordList.addAll(data.getList())
                        mFollowBillAdapter?.setNewData(mTransRecordList)
                        // The first load comes from initData and not from a pull, so the spinner
                        // is stopped only when one is actually running.
                        if (refreshLayout.isRefreshing) {
                            refreshLayout.finishRefresh()
                        }
                    }

                    override fun onError(t: Throwable) {
                        // Leaves error reporting to the app's rx error handler, then resets the
                        // list's state and the spinner so they do not stay stuck.
                        super.onError(t)
                        mFollowBillAdapter?.loadMoreFail()
                        if (refreshLayout.isRefreshing) {
                            refreshLayout.finishRefresh()
                        }
                    }
                })
    }

    private fun initRecyclerView() {
        mRecyclerView.layoutManager = FixedLinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        mFollowBillAdapter = LuckMoneyAdapter()
        // Only the seered child is handled. Clicks on any other child id fall through the when and
        // do nothing.
        mFollowBillAdapter?.setOnItemChildClickListener { adapter, view, position ->
            val itemBean = adapter.getItem(position) as LkRecordItem
            when (view.id) {
                R.id.seered -> {
                    showShareLuckmoneyPop(itemBean)
                }
            }
        }
        // The empty view is attached once, and the adapter shows it whenever the list has no
        // items.
        if (mFollowBillAdapter?.emptyView == null) {
            mFollowBillAdapter?.emptyView = getEmptyView()
        }
        // Load-more is switched off because the whole result arrives in a single request.
        mFollowBillAdapter?.setEnableLoadMore(false)
        mRecyclerView.adapter = mFollowBillAdapter
    }

    /**
     * 获取空白页
     *
     * @return 空白view
     */
    private fun getEmptyView(): View {
        // Inflated with a null parent, so the adapter's container supplies its layout parameters.
        val inflater = View.inflate(this, R.layout.empty_view, null)
        val tvEmptyTips = inflater.findViewById<TextView>(R.id.tv_empty_tips)
        tvEmptyTips.text = getString(R.string.no_record)
        return inflater
    }

    override fun initView(savedInstanceState: Bundle?): Int {
        return R.layout.activity_advertise_record
    }

    private lateinit var appComponent: AppComponent
    private lateinit var requestApi: MineApi
    private var mCurPageIndex = 1
    private var curPageSize = 100


    private var shareQuickPopup: QuickPopup? = null
    /**
     * Every tap builds a new popup and overwrites shareQuickPopup, so the click handlers below
     * always work on the newest instance.
     */
    private fun showShareLuckmoneyPop(luckmoney: LkRecordItem) {
        shareQuickPopup = QuickPopupBuilder.a(this)
                .a(R.layout.popup_savelcmoney)
                .a(j().d(Gravity.CENTER))
                .c()
        val rlImage: RelativeLayout? = shareQuickPopup?.d()?.findViewById(R.id.rlRootView)
        val ivhead: ImageView? = shareQuickPopup?.d()?.findViewById(R.id.ivhead)
        val ivQrcode: ImageView? = shareQuickPopup?.d()?.findViewById(R.id.ivQrcode)
        val tvcontens: TextView? = shareQuickPopup?.d()?.findViewById(R.id.tvcontens)
        val tvname: TextView? = shareQuickPopup?.d()?.findViewById(R.id.tvname)
        ImageViewUtil.loadImage(this, ivhead!!, UserManager.Holder2.getInstance().getUserInfo()?.getIcon())
        // The QR code is drawn only when the record has a link. Its width is 49 dp in pixels, for
        // example 147 px at a density of 3.0.
        if (luckmoney.getLink() != null) {
            val url = luckmoney.getLink()
            val qrCodeWidth = ConvertUtils.dp2px(49f)
            val mBitmap = QrCodeUtils.createQrCode(url, qrCodeWidth)
            ivQrcode?.setImageBitmap(mBitmap)
        }
        tvcontens?.setText(luckmoney.getNote())
        // If getUserInfo() is null, Kotlin's String?.plus prints "null" in front of the suffix
        // text.
        tvname?.setText(UserManager.Holder2.getInstance().getUserInfo()?.getNickName() + getString(R.string.sluckmoney))
        // The close button works at once; save is wired only after the cover image loads, so
        // that the saved card holds it.
        shareQuickPopup?.d()?.findViewById<ImageView>(R.id.ivclose)?.clicks()?.subscribe(Consumer {
            shareQuickPopup?.b()
        })
        // The cover is loaded as a Bitmap so it can be wrapped in a drawable and used as the
        // card's background.
        Glide.with(this).asBitmap().load(luckmoney.getCover()).into(object : SimpleTarget<Bitmap>() {
            override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                hideLoading()
                val drawable: Drawable = BitmapDrawable(resource)
                // Setting the cover on rlImage means the bitmap taken from that same view later
                // includes it.
                rlImage?.background = drawable
                shareQuickPopup?.d()?.findViewById<TextView>(R.id.svaenew)?.clicks()?.subscribe(Consumer {
                    var permissionCallback: PermissionUtil.RequestPermission = object : PermissionUtil.RequestPermission {
                        override fun onRequestPermissionSuccess() {
                            // Renders rlImage, which holds the cover, QR code, avatar and texts,
                            // into one bitmap and saves it. It then calls b() on the popup and
                            // confirms with a toast.
                            var lBitmap = ImageViewUtil.getBitmap(rlImage!!)
                            GalleryUtils.saveBitmap(this@LuckMoneyRecordActivity, lBitmap!!)
                            shareQuickPopup?.b()
                            ToastUtils.showShort(getString(R.string.saved_grallery))
                        }

                        // An ordinary denial shows the failure toast.
                        override fun onRequestPermissionFailure(permissions: List<String>?) {
                            ToastUtils.showShort(getString(R.string.saved_gallery_fail))
                        }

                        // A denial with "never ask again" shows no message at all.
                        override fun onRequestPermissionFailureWithAskNeverAgain(permissions: List<String>?) {}
                    };
                    var rxPermissions = RxPermissions(this@LuckMoneyRecordActivity)
                    // The storage permission is requested through RxPermissions, and the app-wide
                    // error handler is taken from the context.
                    PermissionUtil.externalStorage(permissionCallback, rxPermissions, ArmsUtils.obtainAppComponentFromContext(this@LuckMoneyRecordActivity).rxErrorHandler())
                })
            }
        })

    }

    companion object {
        /**
         * With a null activity the intent is still built, but the safe call skips startActivity,
         * so nothing opens.
         */
        fun start(activity: FragmentActivity?) {
            val intent = Intent(activity, LuckMoneyRecordActivity::class.java)
            activity?.startActivity(intent)
        }

    }

}
