/*
 * Shows one period's card collection. It reads the period, title and activity text from the
 * launching Intent, fills the header, then loads the user's cards from MineApi. It switches
 * between the card grid, the open-reward panel and the received panel based on the response type
 * and card counts. loadCardInfo feeds initCardRecyclerView, which builds both card lists on the
 * first load and afterwards only swaps their data; synthesizing cards and receiving the reward
 * each call their endpoint, reload the cards and show a short image popup. A SendCardToFriend
 * event requests share posters and opens a popup whose poster and invite QR code can be saved to
 * the gallery once storage permission is granted.
 */
package io.orange.exchange.mvp.ui.mine

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ConvertUtils
import com.blankj.utilcode.util.ToastUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.jaeger.library.StatusBarUtil
import com.jakewharton.rxbinding3.view.clicks
import com.jess.arms.di.component.AppComponent
import com.jess.arms.mvp.IPresenter
import com.jess.arms.mvp.IView
import com.jess.arms.utils.ArmsUtils
import com.jess.arms.utils.PermissionUtil
import com.tbruyelle.rxpermissions2.RxPermissions
import github.hellocsl.layoutmanager.gallery.GalleryLayoutManager
import io.orange.exchange.R
import io.orange.exchange.app.BoxExActivity
import io.orange.exchange.app.EmptyDataMessageFunction
import io.orange.exchange.app.ResponseDataFunction
import io.orange.exchange.customview.FixedLinearLayoutManager
import io.orange.exchange.customview.GalleryTransformer
import io.orange.exchange.mvp.adapter.MycardsAdapter as CardsAdapter
import io.orange.exchange.mvp.adapter.MycardBannerAdapter
import io.orange.exchange.mvp.entity.request.SendCardToFriend
import io.orange.exchange.mvp.entity.response.InventPoster
import io.orange.exchange.mvp.entity.response.MyCardsInfo
import io.orange.exchange.mvp.entity.response.Mycards
import io.orange.exchange.mvp.entity.response.MycardsVo
import io.orange.exchange.mvp.entity.response.Poster
import io.orange.exchange.mvp.model.api.MineApi
import io.orange.exchange.utils.DateUtils
import io.orange.exchange.utils.GalleryUtils
import io.orange.exchange.utils.ImageViewUtil
import io.orange.exchange.utils.MoneyFormatter
import io.orange.exchange.utils.QrCodeUtils
import io.orange.exchange.utils.RxUtils
import io.orange.exchange.utils.SharedPrefUtils
import io.orange.exchange.utils.UserManager
import io.reactivex.Observable
import me.jessyan.rxerrorhandler.handler.ErrorHandleSubscriber
import org.simple.eventbus.Subscriber
import razerdp.basepopup.QuickPopupBuilder
import razerdp.basepopup.j
import razerdp.widget.QuickPopup
import java.util.Random
import java.util.concurrent.TimeUnit

/**
 * 卡集合页面
 */
class MycardActitivy : BoxExActivity<IPresenter>(), IView {
    companion object {
        /**
         * Puts period, title and activityinfo under the same extra keys that initData reads back,
         * so a key renamed here must be renamed there too.
         */
        fun start(
            activity: FragmentActivity?,
            period: String,
            title: String,
            activityinfo: String
        ) {
            val intent = Intent(activity, MycardActitivy::class.java)
            intent.putExtra("period", period)
            intent.putExtra("title", title)
            intent.putExtra("activityinfo", activityinfo)
            activity?.startActivity(intent)
        }
    }

    /**
     * Stays null until the first card response arrives; initCardRecyclerView uses this null check
     * to decide between building the lists and only refreshing their data.
     */
    private var mycardBannerAdapter: MycardBannerAdapter? = null
    private lateinit var mcardsAdapter: CardsAdapter
    /**
     * Holds the most recently built share popup; the cancel and save click handlers read this
     * field when clicked, not when they were bound.
     */
    private var shareQuickPopup: QuickPopup? = null
    private lateinit var appComponent: AppComponent
    private lateinit var requestApi: MineApi
    /**
     * Keeps the component for its rxErrorHandler and obtains MineApi from it; both are used by
     * every request below, so this has to run before initData starts loadCardInfo.
     */
    override fun setupActivityComponent(appComponent: AppComponent) {
        this.appComponent = appComponent
        requestApi = appComponent.repositoryManager().obtainRetrofitService(MineApi::class.java)
    }

    /**
     * Only its size is read, to pick the gallery's initially selected position when the lists are
     * first built.
     */
    var mAssetList = ArrayList<Mycards>()

    private var title = ""
    private var period: String? = ""
    /**
     * Updated on every card load so that the item click listener, which is created once, compares
     * against the latest type from the server.
     */
    private var cardType = ""
    /**
     * Cleared each time a poster response arrives in requestLossPoster.
     */
    private var mLossPosterListBitmap = ArrayList<Bitmap>()
    /**
     * Each poster URL from a poster response is appended here in requestLossPoster.
     */
    private var mProfitPosterListUrl = ArrayList<String>()

    /**
     * Returns true; initData sets the status bar colour itself through StatusBarUtil.
     */
    override fun isForbidSystemBarSet(): Boolean {
        return true
    }

    @SuppressLint("SetTextI18n", "CheckResult")
    override fun initData(savedInstanceState: Bundle?) {
        StatusBarUtil.setColor(this, ContextCompat.getColor(this, R.color.black1f1), 0)
        // Four greeting strings; Random().nextInt(4) yields an index from 0 to 3, so the list must
        // keep exactly four entries or the random index has to change with it.
        val strArr = ArrayList<String>()
        strArr.add(getString(R.string.happy_spring))
        strArr.add(getString(R.string.happy_tosuccess))
        strArr.add(getString(R.string.happy_trip))
        strArr.add(getString(R.string.happy_life))
        findViewById<TextView>(R.id.tv_wishstr).setText(getString(R.string.orangex_thanku) + strArr[Random().nextInt(4)])
        // throttleFirst passes the first click and drops any further clicks within 500 ms, so a
        // quick double tap opens the record screen only once.
        findViewById<TextView>(R.id.reward_record)?.let {
            it.clicks()
                .throttleFirst(500L, TimeUnit.MILLISECONDS)
                .subscribe {
                    AdvertiseRecordActivity.start(this)
                }
        }

        // start always supplies all three extras; title and activityinfo are used below as
        // non-null strings.
        period = intent.getStringExtra("period")
        title = intent.getStringExtra("title")
        var activityinfo = intent.getStringExtra("activityinfo")
        //需要判断引导内容
        val tv_introduction = findViewById<TextView>(R.id.adintroduction)
        // When the text contains one of the participate keywords, it is treated as comma-separated
        // and only the part after the first comma is shown; for "x,Collect all cards" the label
        // reads "Collect all cards".
        if (activityinfo.contains("参与") || activityinfo.contains("參與") || activityinfo.contains(
                "participate"
            )
        ) {
            val loadarr = activityinfo.split(",")
            tv_introduction.text = loadarr[1]
        } else {
            tv_introduction.text = activityinfo
        }
        // A title of the form "A,B" puts A in the title view and B in the comment view; a B longer
        // than 15 characters, such as a 20-character slogan, drops the comment text size to 25.
        if (title.contains(",")) {
            val loadarr = title.split(",")
            findViewById<TextView>(R.id.tv_adtitle).text = loadarr[0]
            if (loadarr[1].length > 15) {
                findViewById<TextView>(R.id.tv_adcommnet).setTextSize(25f)
            }
            findViewById<TextView>(R.id.tv_adcommnet).text = loadarr[1]
        } else {
            findViewById<TextView>(R.id.tv_adtitle).text = title
            findViewById<TextView>(R.id.tv_adcommnet).text = ""
        }

        // The background follows the stored locale: an empty or "zh" language picks the tw image
        // when the country contains "tw" (ignoring case), otherwise the default Chinese image; any
        // other language gets the en image.
        val country = SharedPrefUtils.getString("locale_country")
        val language = SharedPrefUtils.getString("locale_language")
        if (language.isNullOrEmpty() || language == "zh") {
            if (country.contains("tw", true)) {
                findViewById<ImageView>(R.id.ivbg).setImageResource(R.mipmap.bg_open_usdttw)
            } else {
                findViewById<ImageView>(R.id.ivbg).setImageResource(R.mipmap.bg_open_usdt)
            }

        } else {
            findViewById<ImageView>(R.id.ivbg).setImageResource(R.mipmap.bg_open_usdten)
        }

        setStatusBar()
        initNavigation()
        //加载卡片信息
        loadCardInfo()
        // Tapping the open panel asks the server for the card reward of this period.
        findViewById<RelativeLayout>(R.id.rl_openusdt).setOnClickListener {
            getCardReward()
        }
    }

    /**
     * 加载卡片信息
     */
    private fun loadCardInfo() {
        // Fetches the cards for the current period; ResponseDataFunction maps the response to
        // MyCardsInfo, and failures go to the app's rxErrorHandler through ErrorHandleSubscriber.
        // Called on start and again after a synthesis or a reward, so the panels always end up
        // matching the server state.
        requestApi.getMyCards(period!!)
            .compose(
                RxUtils.applySchedulers(
                    this, true
                )
            )
            .map(ResponseDataFunction())
            .subscribe(object : ErrorHandleSubscriber<MyCardsInfo>(appComponent.rxErrorHandler()) {

                override fun onNext(activityDetailRes: MyCardsInfo) {
                    val endtime = findViewById<TextView>(R.id.tvopentime)
                    // endTime arrives as a string of epoch milliseconds and is parsed to Long
                    // before DateUtils formats it into the waiting message.
                    endtime.text =
                        getString(
                            R.string.wait_openusdt,
                            DateUtils.formatMonthDayTime(activityDetailRes.endTime.toLong())
                        )
                    val tvamout = findViewById<TextView>(R.id.tvamout)
                    // Decimal places come from the stored "usdtprecise" setting, defaulting to 6
                    // when it is unset.
                    val money =
                        MoneyFormatter.formatWithPrecision(
                            activityDetailRes.amount?.toDouble(),
                            SharedPrefUtils.getInt(this@MycardActitivy, "usdtprecise", 6)
                        )
                    tvamout.text = money
                    // The card list and the type string decide which panel is visible and what the
                    // two lists show.
                    initCardRecyclerView(activityDetailRes.cardDetailVOList, activityDetailRes.type)
                }

                override fun onError(t: Throwable) {
                    super.onError(t)
                }
            })
    }

    /**
     * 卡片合成
     */
    private fun cardSynthetic() {
        // Bound to the centre image only when every one of the six cards is owned; the server
        // merges the cards for this period and EmptyDataMessageFunction turns the reply into its
        // message string.
        requestApi.synthesizeCards(period!!)
            .compose(
                RxUtils.applySchedulers(
                    this, true
                )
            )
            .map(EmptyDataMessageFunction())
            .subscribe(object : ErrorHandleSubscriber<String>(appComponent.rxErrorHandler()) {

                override fun onNext(emptyData: String) {
                    //开盖USDT
                    if (!emptyData.contains("成功") and !emptyData.contains("suc")) {
                        ToastUtils.showShort(emptyData)
                    }
                    // Switches straight to the open panel without waiting for the reload;
                    // loadCardInfo then sets the final visibility from fresh data.
                    findViewById<RelativeLayout>(R.id.rl_openusdt).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.tvopentime).visibility = View.VISIBLE
                    findViewById<RelativeLayout>(R.id.rlsixsix).visibility = View.GONE
                    findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.rvmycards)
                        .visibility = View.GONE
                    loadCardInfo()
                    // Builds a centred popup from popup_synpop and shows the syn_orange image in
                    // it while the reload runs.
                    var synPop =
                        QuickPopupBuilder.a(this@MycardActitivy)
                            .a(R.layout.popup_synpop)
                            .a(j().d(Gravity.CENTER))
                            .c()
                    val ivsynflash = synPop.b(R.id.ivsynflash) as ImageView
                    ImageViewUtil.loadDrawable(this@MycardActitivy, ivsynflash, R.mipmap.syn_orange)
                    // An empty Observable delayed by 2000 ms completes after the delay on an Rx
                    // background scheduler, so the popup call in doOnComplete is posted with
                    // runOnUiThread; the reference is then cleared.
                    Observable.empty<Any>()
                        .delay(2000, TimeUnit.MILLISECONDS)
                        .doOnComplete {
                            runOnUiThread {
                                //虚拟合成动画
                                synPop?.b()
                                synPop = null
                            }
                        }.subscribe()

                }

                override fun onError(t: Throwable) {
                    super.onError(t)

                }
            })
    }
    /**
     * 领取卡片奖励
     */
    private fun getCardReward() {
        // Requests the card reward for this period; on success the received panel replaces the
        // open panel and its time text before the cards reload.
        requestApi.receiveCardReward(period!!)
            .compose(
                RxUtils.applySchedulers(
                    this, true
                )
            )
            .map(EmptyDataMessageFunction())
            .subscribe(object : ErrorHandleSubscriber<String>(appComponent.rxErrorHandler()) {

                override fun onNext(emptyData: String) {
                    findViewById<RelativeLayout>(R.id.rl_openusdtd).visibility = View.VISIBLE
                    findViewById<RelativeLayout>(R.id.rl_openusdt).visibility = View.GONE
                    findViewById<TextView>(R.id.tvopentime).visibility = View.GONE
                    loadCardInfo()
                    // Same timed popup as after synthesis, but with the getusdt image and a 1500
                    // ms delay.
                    var synPop =
                        QuickPopupBuilder.a(this@MycardActitivy)
                            .a(R.layout.popup_synpop)
                            .a(j().d(Gravity.CENTER))
                            .c()
                    val ivsynflash = synPop.b(R.id.ivsynflash) as ImageView
                    ImageViewUtil.loadDrawable(this@MycardActitivy, ivsynflash, R.mipmap.getusdt)
                    Observable.empty<Any>()
                        .delay(1500, TimeUnit.MILLISECONDS)
                        .doOnComplete {
                            runOnUiThread {
                                //虚拟合成动画
                                synPop?.b()
                                synPop = null
                            }
                        }.subscribe()
                }
                override fun onError(t: Throwable) {
                    super.onError(t)
                }



            })
    }

    /**
     * 请求分享卡片海报
     * [isSendtoFri]：true 发给好友  false：向好友索要
     */
    private fun requestLossPoster(
        isSendtoFri: Boolean,
        cardId: String,
        cardName: String,
        cardUrl: String,
        content: String
    ) {
        // The flag picks the poster type sent with the card id: "8" when sending a card to a
        // friend, "9" when asking a friend for one.
        var type = "8"
        if (!isSendtoFri) {
            type = "9"
        }
        requestApi.getCardPoster(type, cardId)
            .compose(RxUtils.applySchedulers(this))
            .map(ResponseDataFunction())
            .subscribe(object : ErrorHandleSubscriber<InventPoster>(appComponent.rxErrorHandler()) {
                override fun onNext(it: InventPoster) {
                    mLossPosterListBitmap.clear()
                    // Each poster in the response adds its URL to the list and opens its own share
                    // popup; posterUrl has to be non-null for every poster.
                    for (posterbean: Poster in it.posters) {
                        mProfitPosterListUrl.add(posterbean.posterUrl!!)
                        showShareOrderPopup(
                            it.inviteLink,
                            posterbean.posterUrl!!,
                            cardName,
                            cardUrl,
                            content,
                            isSendtoFri
                        )
                    }

                }
            })
    }

    /**
     * Index 0 of the list drives the open and synthesis state, while indexes 1 to 6 are the six
     * collectable cards; an empty list leaves every panel's visibility as it was.
     */
    private fun initCardRecyclerView(activityDetailRes: List<MycardsVo>, type: String) {
        cardType = type
        if (activityDetailRes.isNotEmpty()) {
            //判断是否可以合成
            if (type == "REAWRD_END") {
                findViewById<RelativeLayout>(R.id.rlsixsix).visibility = View.GONE
                findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.rvmycards).visibility =
                    View.GONE
                findViewById<RelativeLayout>(R.id.rl_openusdt).visibility = View.GONE
                findViewById<TextView>(R.id.tvopentime).visibility = View.GONE
                findViewById<RelativeLayout>(R.id.rl_openusdtd).visibility = View.VISIBLE
            } else {
                // When the entry at index 0 has a count above zero, the open panel and its time
                // are shown; otherwise the six-card grid is shown.
                if (activityDetailRes[0].cardNum > 0) {
                    findViewById<RelativeLayout>(R.id.rl_openusdt).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.tvopentime).visibility = View.VISIBLE
                    findViewById<RelativeLayout>(R.id.rlsixsix).visibility = View.GONE
                    findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.rvmycards).visibility =
                        View.GONE
                } else {
                    findViewById<RelativeLayout>(R.id.rlsixsix).visibility = View.VISIBLE
                    findViewById<RelativeLayout>(R.id.rl_openusdt).visibility = View.GONE
                    findViewById<TextView>(R.id.tvopentime).visibility = View.GONE
                    findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.rvmycards).visibility =
                        View.GONE
                }
            }

        }
        // The grid needs at least seven entries, because it reads indexes 1 through 6 and places
        // them clockwise: top, top right, bottom right, bottom, bottom left, top left.
        if (activityDetailRes.isNotEmpty() && activityDetailRes.size > 6) {

            ImageViewUtil.loadImage(this, findViewById(R.id.ivtop), activityDetailRes[1].cardPath)
            ImageViewUtil.loadImage(
                this,
                findViewById(R.id.ivtopright),
                activityDetailRes[2].cardPath
            )
            ImageViewUtil.loadImage(
                this,
                findViewById(R.id.ivbottomright),
                activityDetailRes[3].cardPath
            )
            ImageViewUtil.loadImage(
                this, findViewById(R.id.ivbottom),
                activityDetailRes[4].cardPath
            )
            ImageViewUtil.loadImage(
                this,
                findViewById(R.id.ivbottomleft),
                activityDetailRes[5].cardPath
            )
            ImageViewUtil.loadImage(
                this,
                findViewById(R.id.ivtopleft),
                activityDetailRes[6].cardPath
            )
            // Synthesis is possible only when each of entries 1 to 6 has at least one card; with
            // counts 1, 2, 1, 0, 3, 1 the fourth card is missing, so cansyn ends false.
            var cansyn = true
            var i = 1
            while (i < 7) {
                if (activityDetailRes[i].cardNum < 1) {
                    cansyn = false
                }
                i++
            }
            // Chinese or unset language uses one pair of enabled and disabled images, any other
            // language uses the en pair; only the enabled image gets cardSynthetic as its click
            // action.
            val language = SharedPrefUtils.getString("locale_language")
            if (language.isNullOrEmpty() || language == "zh") {
                if (cansyn) {
                    findViewById<ImageView>(R.id.sixsix).setImageResource(R.mipmap.ivl_level_usdt)
                    findViewById<ImageView>(R.id.sixsix).setOnClickListener {
                        cardSynthetic()
                    }
                } else {
                    findViewById<ImageView>(R.id.sixsix).setImageResource(R.mipmap.ivl_cglevel_usdt)
                    // The empty listener replaces any cardSynthetic binding left over from an
                    // earlier load.
                    findViewById<ImageView>(R.id.sixsix).setOnClickListener {

                    }
                }
            } else {
                // In the non-Chinese branch the disabled image also gets an empty click listener,
                // so a refresh that turns cansyn false no longer leaves cardSynthetic() bound.
                if (cansyn) {
                    findViewById<ImageView>(R.id.sixsix).setImageResource(R.mipmap.ivle_level_usdt)
                    findViewById<ImageView>(R.id.sixsix).setOnClickListener {
                        cardSynthetic()
                    }
                } else {
                    findViewById<ImageView>(R.id.sixsix).setImageResource(R.mipmap.ivge_level_usdt)
                    findViewById<ImageView>(R.id.sixsix).setOnClickListener {

                    }
                }
            }

        }
        // The layout manager, both adapters and the click listener are built once, on the first
        // load; later loads only replace the data, and the listener reads the latest type from
        // cardType.
        if (mycardBannerAdapter == null) {
            // The gallery starts on the middle item: size / 2 + size % 2, minus one when at least
            // 1; a size of 7 gives 4 then 3, a size of 6 gives 3 then 2, and 0 stays 0.
            val galleryLayoutManager = GalleryLayoutManager(RecyclerView.HORIZONTAL)
            var currentItemView: View? = null
            val posterCount = mAssetList.size
            var defSelectPosition = posterCount / 2 + posterCount % 2
            if (defSelectPosition >= 1) {
                defSelectPosition--
            }
            galleryLayoutManager.attach(
                findViewById<RecyclerView>(R.id.rvmycards),
                defSelectPosition
            )
            galleryLayoutManager.setItemTransformer(GalleryTransformer())
            // The selected item's view is kept only in this local variable.
            galleryLayoutManager.setOnItemSelectedListener { recyclerView, item, position ->
                currentItemView = item
            }
            // rvmycards shows the cards through the banner adapter, with the gallery transformer
            // applied as items scroll.
            mycardBannerAdapter = MycardBannerAdapter()
            findViewById<RecyclerView>(R.id.rvmycards)?.adapter = mycardBannerAdapter
            mycardBannerAdapter?.setNewData(activityDetailRes)
            // rlmycards is a plain horizontal strip over the same list, so a position clicked
            // there is the same card's position in the gallery.
            val layoutManager = FixedLinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
            findViewById<RecyclerView>(R.id.rlmycards).layoutManager = layoutManager
            mcardsAdapter = CardsAdapter()
            // Position 0 repeats the panel choice from the load step, reading the count from the
            // clicked adapter item; any other position shows the gallery and scrolls it to that
            // card.
            mcardsAdapter.setOnItemClickListener { adapter, view, position ->
                if (position == 0) {
                    if (cardType == "REAWRD_END") {
                        findViewById<RelativeLayout>(R.id.rlsixsix).visibility = View.GONE
                        findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.rvmycards).visibility =
                            View.GONE
                        findViewById<RelativeLayout>(R.id.rl_openusdt).visibility = View.GONE
                        findViewById<TextView>(R.id.tvopentime).visibility = View.GONE
                        findViewById<RelativeLayout>(R.id.rl_openusdtd).visibility = View.VISIBLE
                    } else {
                        //判断是否合成
                        if (mcardsAdapter.getItem(position)?.cardNum!! > 0) {
                            findViewById<RelativeLayout>(R.id.rlsixsix).visibility = View.GONE
                            findViewById<RecyclerView>(R.id.rvmycards).visibility = View.GONE
                            findViewById<RelativeLayout>(R.id.rl_openusdt).visibility = View.VISIBLE
                            findViewById<RelativeLayout>(R.id.rl_openusdtd).visibility = View.GONE
                            findViewById<TextView>(R.id.tvopentime).visibility = View.VISIBLE
                        } else {
                            findViewById<RelativeLayout>(R.id.rlsixsix).visibility = View.VISIBLE
                            findViewById<RecyclerView>(R.id.rvmycards).visibility = View.GONE
                            findViewById<RelativeLayout>(R.id.rl_openusdt).visibility = View.GONE
                            findViewById<TextView>(R.id.tvopentime).visibility = View.GONE
                            findViewById<RelativeLayout>(R.id.rl_openusdtd).visibility = View.GONE
                        }
                    }

                } else {
                    findViewById<RelativeLayout>(R.id.rlsixsix).visibility = View.GONE
                    findViewById<RecyclerView>(R.id.rvmycards).visibility = View.VISIBLE
                    findViewById<RelativeLayout>(R.id.rl_openusdt).visibility = View.GONE
                    findViewById<TextView>(R.id.tvopentime).visibility = View.GONE
                    findViewById<RelativeLayout>(R.id.rl_openusdtd).visibility = View.GONE
                    // Relies on both adapters holding the same list, so the strip position and the
                    // gallery position point at the same card.
                    findViewById<RecyclerView>(R.id.rvmycards).smoothScrollToPosition(position)
                }
            }

            findViewById<RecyclerView>(R.id.rlmycards).adapter = mcardsAdapter
            mcardsAdapter.setNewData(activityDetailRes)
        } else {

            // Later loads only replace the data in both adapters; the layout managers and the
            // listener stay as they are.
            mycardBannerAdapter?.setNewData(activityDetailRes)

            mcardsAdapter.setNewData(activityDetailRes)
        }
    }

    /**
     * [inviteLink] 链接
     */
    @SuppressLint("CheckResult")
    private fun showShareOrderPopup(
        inviteLink: String?,
        posterUrl: String,
        cardNames: String,
        cardUrl: String,
        content: String,
        issendTofriend: Boolean
    ) {
        // Builds a centred popup from popup_share_getcard and looks up its poster area, avatar,
        // card image, QR view and text views through the popup.
        shareQuickPopup =
            QuickPopupBuilder.a(this@MycardActitivy)
                .a(R.layout.popup_share_getcard)
                .a(j().d(Gravity.CENTER))
                .c()
        val rlImage = shareQuickPopup?.d()?.findViewById<RelativeLayout>(R.id.rlImage)
        val roundimgview = shareQuickPopup?.d()?.findViewById<ImageView>(R.id.roundimgview)
        val ivcard = shareQuickPopup?.d()?.findViewById<ImageView>(R.id.ivcard)
        val ivDownloadRr = shareQuickPopup?.d()?.findViewById<ImageView>(R.id.ivDownloadRr)
        val tvDetials =
            shareQuickPopup?.d()?.findViewById<TextView>(R.id.tvDetials)
        val tvContent = shareQuickPopup?.d()?.findViewById<TextView>(R.id.tv_content)
        val tvQrcodinfo = shareQuickPopup?.d()?.findViewById<TextView>(R.id.tv_qrcodinfo)
        // A content string holding "&" lists alternatives, one chosen at random; "#" becomes a
        // line break. For "A#B&C" the text is either "A", a new line and "B", or just "C".
        if (content.contains("&")) {
            var lists = content.split("&")
            val line = lists[Random().nextInt(lists.size)]
            tvContent?.setText(line.replace("#", "\n"))
        } else {
            tvContent?.setText(content.replace("#", "\n"))
        }
        // The invite line is formatted with the whole title extra as received, including any part
        // after a comma.
        tvDetials?.setText(getString(R.string.cardinviteinfo, title))
        val userisn = UserManager.getInstance().getUser()
        // The avatar is loaded only when the current user has an icon.
        if (userisn?.icon != null) {
            ImageViewUtil.loadAvatar(
                this,
                roundimgview!!,
                UserManager.getInstance().getUser()!!.icon!!
            )
        }
        ImageViewUtil.loadImage(this, ivcard!!, cardUrl)
        val tvDesc =
            shareQuickPopup?.d()?.findViewById<TextView>(R.id.tvDesc)
        // Sending and asking use different description and QR caption strings, each formatted with
        // the card name.
        if (issendTofriend) {
            tvDesc?.setText(getString(R.string.sendu_acard, cardNames))
            tvQrcodinfo?.setText(getString(R.string.s_hasrangex, cardNames))
        } else {
            tvDesc?.setText(getString(R.string.giveme_acard, cardNames))
            tvQrcodinfo?.setText(getString(R.string.s_norangex, cardNames))
        }

        // The QR code encodes the invite link at 49 dp converted to pixels; without a link the QR
        // view keeps its layout content.
        if (inviteLink != null) {
            val bitmap =
                QrCodeUtils.createQrCode(inviteLink, ConvertUtils.dp2px(49F))
            ivDownloadRr?.setImageBitmap(bitmap)
        }
        // The loading indicator stays until the poster bitmap arrives in onResourceReady, which
        // hides it.
        showLoading()
        // The cancel click acts on whatever popup shareQuickPopup holds when it is clicked.
        shareQuickPopup?.d()?.findViewById<TextView>(R.id.tvCancel)?.let {

            it.clicks()
                .subscribe {
                    shareQuickPopup?.b()
                }

        }
        // Glide loads the poster as a bitmap and sets it as the background of rlImage, the area
        // that is later captured for saving.
        Glide.with(this)
            .asBitmap()
            .load(posterUrl)
            . into(object : SimpleTarget<Bitmap>() {
                override fun onResourceReady(
                    resource: Bitmap,
                    transition: Transition<in Bitmap>?
                ) {
                    hideLoading()
                    val bd = BitmapDrawable(resource)
                    rlImage?.setBackground(bd)
                    // The save handler is bound only after the poster bitmap arrives, so saving
                    // always captures rlImage with its background already set.
                    shareQuickPopup?.d()?.findViewById<TextView>(R.id.tvSaveQr)?.let {

                        it.clicks()
                            .subscribe {
                                // Saving needs external storage permission, requested through
                                // RxPermissions; on success rlImage is captured into a bitmap,
                                // written to the gallery and confirmed with a toast.
                                PermissionUtil.externalStorage(
                                    //保存图片需要 存储权限
                                    object : PermissionUtil.RequestPermission {
                                        override fun onRequestPermissionSuccess() {
                                            //1.获取截取的图片
                                            val lBitmap: Bitmap? = ImageViewUtil.getBitmap(rlImage!!)
                                            //2.将图片保存到本地
                                            GalleryUtils.saveToGallery(
                                                this@MycardActitivy,
                                                lBitmap!!
                                            )
                                            //保存成功,就把popup弹框关闭
                                            shareQuickPopup?.b()
                                            ToastUtils.showShort(getString(R.string.saved_grallery))
                                        }

                                        // A denied permission only shows the save-failed toast; a
                                        // denial with never-ask-again shows nothing.
                                        override fun onRequestPermissionFailure(permissions: List<String>?) {
                                            ToastUtils.showShort(getString(R.string.saved_gallery_fail))
                                        }

                                        override fun onRequestPermissionFailureWithAskNeverAgain(
                                            permissions: List<String>?
                                        ) {

                                        }
                                    }, RxPermissions(this@MycardActitivy),
                                    ArmsUtils.obtainAppComponentFromContext(
                                        this@MycardActitivy
                                    ).rxErrorHandler()
                                )

                            }

                    }

                }
            })
    }

    /**
     * The navigation button closes this screen.
     */
    private fun initNavigation() {
        findViewById<RelativeLayout>(R.id.ivNavigation1).setOnClickListener {
            this.finish()
        }
    }

    /**
     * Supplies the layout this activity inflates.
     */
    override fun initView(savedInstanceState: Bundle?): Int {
        return R.layout.activity_mycard
    }

    /**
     * 收到发送或索要卡片的事件
     */
    @Subscriber
    private fun isSendTofriend(issendtoFri: SendCardToFriend) {
        // Both branches pass the same fields and differ only in the flag, so the event's
        // isSendTofriend value alone decides whether a send or an ask poster is requested.
        if (issendtoFri.isSendTofriend) {
            requestLossPoster(
                true,
                issendtoFri.cardId,
                issendtoFri.cardname,
                issendtoFri.cardUrl,
                issendtoFri.content
            )
        } else {
            requestLossPoster(
                false,
                issendtoFri.cardId,
                issendtoFri.cardname,
                issendtoFri.cardUrl,
                issendtoFri.content
            )
        }
    }
}
