/*
 * Shows a promotional card-drawing activity screen. It fetches the activity detail from `MineApi`
 * and turns the response into texts, visibility and button states. `loadAdvertise` stores
 * `enable`, `starttimeac`, `period` and `title`, and the "my cards" and draw handlers read those
 * fields later, so those taps do nothing or only toast until a detail response has been bound.
 * Drawing a card calls `getRandomCard`, shows a popup with the card image when a card was drawn,
 * and then reloads the detail so counts and button states match the server. Actions that need a
 * user check the login state first and redirect to login instead.
 */
package io.orange.exchange.mvp.ui.mine

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity

import com.blankj.utilcode.util.ToastUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.jaeger.library.StatusBarUtil
import com.jess.arms.di.component.AppComponent
import com.jess.arms.mvp.IPresenter
import com.jess.arms.mvp.IView

import io.orange.exchange.R
import io.orange.exchange.app.BoxExActivity
import io.orange.exchange.app.ResponseDataFunction
import io.orange.exchange.mvp.entity.request.GetRandomCardVo
import io.orange.exchange.mvp.entity.request.GoConract
import io.orange.exchange.mvp.entity.response.ActivityDetailResAll
import io.orange.exchange.mvp.entity.response.RandomCardRes
import io.orange.exchange.mvp.model.api.MineApi
import io.orange.exchange.utils.DateUtils
import io.orange.exchange.utils.MoneyFormatter
import io.orange.exchange.utils.RxUtils
import io.orange.exchange.utils.UserManager

import java.util.Random

import me.jessyan.rxerrorhandler.handler.ErrorHandleSubscriber

import org.simple.eventbus.EventBus

import razerdp.basepopup.QuickPopupBuilder
import razerdp.basepopup.QuickPopupConfig

/**
 * Has no presenter logic of its own; every request goes straight through the Retrofit service set
 * up in `setupActivityComponent`.
 */
class AdvertiseActivity : BoxExActivity<IPresenter>(), IView {

    companion object {
        /**
         * Starts the screen with no extras, because all of its content comes from the server once
         * `initData` runs.
         */
        fun start(activity: FragmentActivity?) {
            val intent = Intent(activity, AdvertiseActivity::class.java)
            activity?.startActivity(intent)
        }
    }

    /**
     * Its `rxErrorHandler` is passed to each subscriber below, so it must be assigned before any
     * request is made.
     */
    private lateinit var appComponent: AppComponent
    /**
     * Every request on this screen uses this service, so `setupActivityComponent` must have run
     * before `initData` starts loading.
     */
    private lateinit var requestApi: MineApi

    /**
     * Stays false until a detail response arrives; while false, the "my cards" tap only shows the
     * not-open toast.
     */
    private var enable: Boolean = false
    /**
     * Stays empty until the first successful bind. It is the key sent with `getRandomCard` and is
     * passed to `MycardActitivy`, and both of those handlers return early while it is empty.
     */
    private var period: String = ""

    private var title: String = ""
    /**
     * Holds the activity start time as digits that are compared with `System.currentTimeMillis()`
     * after `toLong()`. The empty default makes the "my cards" guard return before any conversion.
     */
    private var starttimeac = ""

    /**
     * Keeps the component for its error handler and obtains the Retrofit service that all requests
     * on this screen use.
     */
    override fun setupActivityComponent(appComponent: AppComponent) {
        this.appComponent = appComponent
        requestApi = appComponent.repositoryManager().obtainRetrofitService(MineApi::class.java)
    }

    /**
     * Returns the layout resource for the base activity to use as content; all `findViewById`
     * calls below depend on ids in that layout.
     */
    override fun initView(savedInstanceState: Bundle?): Int {
        return R.layout.activity_advertise
    }

    /**
     * Returning true keeps the base class from styling the system bars, since `initData` sets the
     * status bar color itself.
     */
    override fun isForbidSystemBarSet(): Boolean {
        return true
    }


    override fun initData(savedInstanceState: Bundle?) {
        // A status bar alpha of 0 applies the color with no darkening overlay.
        StatusBarUtil.setColor(this, ContextCompat.getColor(this,R.color.black1f111), 0)
        // Wires the clicks first and then starts the first load.
        initLanguage();
    }

    private fun initLanguage() {
        findViewById<RelativeLayout>(R.id.ivNavigation1).setOnClickListener { finish() }
        // Checks run in this order: login, then whether data has loaded, then the time and enable
        // gate, and only then navigation.
        findViewById<TextView>(R.id.mycards).setOnClickListener {
            if (!UserManager.instance.isLogin) {
                turnToLoginActivity()
                return@setOnClickListener
            }

            // Before `loadAdvertise` has bound a response, these fields are still empty, so a tap
            // is ignored silently.
            if (period.isNullOrEmpty() || title.isNullOrEmpty() || starttimeac.isNullOrEmpty() || starttimeac == "") {
                return@setOnClickListener
            }
        // Also toasts when the current time exactly equals the start time, because the comparison
        // is `<=`.
        if (System.currentTimeMillis()<=starttimeac.toLong() || !enable){
            ToastUtils.showShort(getString(R.string.activity_notopen))
            return@setOnClickListener
        }

        // The third argument is the status sentence currently shown in `tvcomlepted`, as built by
        // `loadAdvertise`.
        MycardActitivy.start( this ,
        period,
        title,
        findViewById<TextView>(R.id.tvcomlepted).text.toString())
        }

        // Loading starts after the listeners are attached, so an early tap falls into the
        // empty-field guard above.
        this.loadAdvertise();
    }

    @SuppressLint("SetTextI18n")
    private fun loadAdvertise() {
        this.requestApi.getActivityDetail().compose(RxUtils.applySchedulers(this, true))
                .subscribe(object : ErrorHandleSubscriber<ActivityDetailResAll>(appComponent.rxErrorHandler()) {

                    override fun onNext(advertiseall: ActivityDetailResAll) {
                        // When `data` is null, nothing is shown or stored. A non-zero `code` with
                        // data present only toasts the server message and leaves the fields
                        // unchanged.
                        if (advertiseall.data != null) {
                            if (advertiseall.code.toInt() != 0) {
                                ToastUtils.showShort(advertiseall.message)
                            } else {
                                // These are stored before any view work, so the "my cards" gate
                                // reflects the latest response.
                                enable  = advertiseall.data!!.enable
                                val advertise = advertiseall.data!!
                                starttimeac = advertise.startTime
                                findViewById<LinearLayout>(R.id.llcard).visibility = View.VISIBLE

                                findViewById<FrameLayout>(R.id.rl_rules).visibility = View.VISIBLE
                                // Both dates are formatted up front because the branches below
                                // reuse them in different strings.
                                val starttime = DateUtils.formatDateTimeDash(advertise.startTime.toLong())
                                val endtime = DateUtils.formatDateTimeDash(advertise.endTime.toLong())
                                    // These rows are made visible again on every load, because a
                                    // previous load may have hidden them in a "neither count
                                    // shown" branch.
                                    findViewById<RelativeLayout>(R.id.rl_adjoininfo).visibility = View.VISIBLE
                                    findViewById<ImageView>(R.id.iv_connetmidl1).visibility = View.VISIBLE
                                    findViewById<ImageView>(R.id.ad_lineview).visibility = View.VISIBLE
                                // Chooses among three windows. Strictly between start and end
                                // counts as running. Strictly before start shows the opening tip.
                                // Everything else, including the instant equal to start or end,
                                // uses the final branch.
                                if (System.currentTimeMillis().toLong() > advertise.startTime.toLong() && System.currentTimeMillis().toLong() < advertise.endTime.toLong()) {
                                    // The two flags select the sentence. Join only uses
                                    // `joinNumber`, complete only uses `completeNumber`, both uses
                                    // both numbers, and neither hides the info row and its
                                    // connector images.
                                    if (advertise.showJoin && !advertise.showComplete) {
                                        findViewById<TextView>(R.id.tvcomlepted).text = getString(R.string.opencard_introduct1, advertise.joinNumber.toString(), endtime)
                                    } else if (!advertise.showJoin && advertise.showComplete) {
                                        findViewById<TextView>(R.id.tvcomlepted).text = getString(R.string.opencard_introduct, advertise.completeNumber.toString(), endtime)
                                    } else if (advertise.showJoin && advertise.showComplete) {
                                        findViewById<TextView>(R.id.tvcomlepted).text = getString(R.string.opencard_introduct2, advertise.joinNumber.toString(), advertise.completeNumber.toString(), endtime)
                                    } else {
                                        findViewById<RelativeLayout>(R.id.rl_adjoininfo).visibility = View.GONE
                                        findViewById<ImageView>(R.id.iv_connetmidl1).visibility = View.GONE
                                        findViewById<ImageView>(R.id.ad_lineview).visibility = View.GONE
                                    }
                                } else if (System.currentTimeMillis().toLong() < advertise.startTime.toLong()) {
                                    // Before the start, no counts are shown, only the start and
                                    // end dates.
                                    findViewById<TextView>(R.id.tvcomlepted).text = getString(R.string.advertise_opentip, starttime, endtime)
                                } else {
                                    // After the end, the same four cases apply, but the
                                    // `ad_opened` text takes the place of the end date.
                                    if (advertise.showJoin && !advertise.showComplete) {
                                        findViewById<TextView>(R.id.tvcomlepted).text = getString(R.string.opencard_introduct1, advertise.joinNumber.toString(), getString(R.string.ad_opened))
                                    } else if (!advertise.showJoin && advertise.showComplete) {
                                        findViewById<TextView>(R.id.tvcomlepted).text = getString(R.string.opencard_introduct, advertise.completeNumber.toString(), getString(R.string.ad_opened))
                                    } else if (advertise.showJoin && advertise.showComplete) {
                                        findViewById<TextView>(R.id.tvcomlepted).text = getString(R.string.opencard_introduct2, advertise.joinNumber.toString(), advertise.completeNumber.toString(), getString(R.string.ad_opened))
                                    } else {
                                        findViewById<RelativeLayout>(R.id.rl_adjoininfo).visibility = View.GONE
                                        findViewById<ImageView>(R.id.iv_connetmidl1).visibility = View.GONE
                                        findViewById<ImageView>(R.id.ad_lineview).visibility = View.GONE
                                    }
                                }

                                // With both task limits at zero, the whole task card and its
                                // connectors are hidden. Otherwise each task row is hidden on its
                                // own when its own limit is zero.
                                if (advertise.applydrawMaxCount == 0 && advertise.invitedrawMaxCount == 0) {
                                    findViewById<CardView>(R.id.cardview2).visibility = View.GONE
                                    findViewById<ImageView>(R.id.iv_advitisecard_connet).visibility = View.GONE
                                    findViewById<ImageView>(R.id.iv_cardconnet).visibility = View.GONE

                                } else {

                                    if (advertise.invitedrawMaxCount == 0) {
                                        findViewById<TextView>(R.id.intvitefre).visibility = View.GONE
                                        findViewById<RelativeLayout>(R.id.rlintvitefre).visibility = View.GONE
                                    }

                                    if (advertise.applydrawMaxCount == 0) {
                                        findViewById<TextView>(R.id.tvcontractt).visibility = View.GONE
                                        findViewById<RelativeLayout>(R.id.rlcontractt).visibility = View.GONE
                                    }

                                    // Example: `applydrawCount` 3 with a max of 3 disables the
                                    // button and grays it. With a max of 0 it is always disabled,
                                    // and the row is already hidden above. Unlike the invite
                                    // button, the disabled state here keeps its current text.
                                    if (advertise.applydrawCount >= advertise.applydrawMaxCount) {
                                        findViewById<TextView>(R.id.tv_gocongract).isEnabled = false
                                        findViewById<TextView>(R.id.tv_gocongract).setBackgroundResource(R.drawable.drawable_done_gray)
                                    } else {
                                        findViewById<TextView>(R.id.tv_gocongract).isEnabled = true
                                        findViewById<TextView>(R.id.tv_gocongract).text = getString(R.string.goto_trade)
                                        findViewById<TextView>(R.id.tv_gocongract).setBackgroundResource(R.drawable.btn_advertise_goinvite)
                                        // The listener is reassigned on every load, replacing the
                                        // previous one.
                                        findViewById<TextView>(R.id.tv_gocongract).setOnClickListener {
                                            if (!UserManager.instance.isLogin) {
                                                turnToLoginActivity()
                                                return@setOnClickListener
                                            }
                                            //->合约交易
                                            EventBus.getDefault().post(GoConract(""))
                                            // Closes this screen right after posting the event.
                                            finish()

                                        }
                                    }

                                    // Example: `invitedrawCount` 2 against a max of 5 keeps the
                                    // invite button enabled; 5 of 5 disables it and labels it
                                    // completed.
                                    if (advertise.invitedrawCount >= advertise.invitedrawMaxCount) {
                                        findViewById<TextView>(R.id.tvinvite).isEnabled = false
                                        findViewById<TextView>(R.id.tvinvite).text = getString(R.string.completed)
                                        findViewById<TextView>(R.id.tvinvite).setBackgroundResource(R.drawable.drawable_done_gray)
                                    } else {
                                        findViewById<TextView>(R.id.tvinvite).isEnabled = true
                                        findViewById<TextView>(R.id.tvinvite).text = getString(R.string.go_invite)
                                        findViewById<TextView>(R.id.tvinvite).setBackgroundResource(R.drawable.btn_advertise_goinvite)
                                        findViewById<TextView>(R.id.tvinvite).setOnClickListener {
                                            if (!UserManager.instance.isLogin) {
                                                turnToLoginActivity()
                                                return@setOnClickListener
                                            }
                                            InventActivityNew.start(this@AdvertiseActivity)
                                        }
                                    }

                                    // Shown explicitly because a previous load may have hidden the
                                    // card when both limits were zero.
                                    findViewById<CardView>(R.id.cardview2).visibility = View.VISIBLE
                                    findViewById<ImageView>(R.id.iv_advitisecard_connet).visibility = View.VISIBLE
                                    findViewById<ImageView>(R.id.iv_cardconnet).visibility = View.VISIBLE
                                }

                                val adTitle = advertise.title
                                // Splits the title on commas. For example, "A,B" puts "A" in
                                // `tv_adtitle` and "B" in `tv_adcommnet`, and any parts after the
                                // second are dropped. A second part longer than 15 characters sets
                                // the comment size to 25sp.
                                if (adTitle != null && adTitle.contains(",")) {
                                    val parts = adTitle.split(",")
                                    findViewById<TextView>(R.id.tv_adtitle).text = parts[0]
                                    if (parts[1]!!.length > 15) {
                                        findViewById<TextView>(R.id.tv_adcommnet).textSize = 25F
                                    }
                                    findViewById<TextView>(R.id.tv_adcommnet).text = parts[1]
                                } else {
                                    findViewById<TextView>(R.id.tv_adtitle).text = advertise.title
                                    findViewById<TextView>(R.id.tv_adcommnet).text = ""
                                }

                                // The status label shows the server's `activityStatus` text as-is.
                                findViewById<TextView>(R.id.adstatus).text = advertise.activityStatus

                                // The reward total is passed through `MoneyFormatter` before
                                // display.
                                findViewById<TextView>(R.id.tv_total).text = MoneyFormatter.formatWithThousands(advertise.rewardAmount!!)
                                // With no draws left the button is disabled, so a listener set by
                                // an earlier load receives no clicks.
                                if (advertise.drawCount == 0) {
                                    findViewById<TextView>(R.id.tvgetcards).isEnabled = false
                                    findViewById<TextView>(R.id.tvgetcards).setBackgroundResource(R.drawable.drawable_done_gray)
                                } else {
                                    findViewById<TextView>(R.id.tvgetcards).isEnabled = true
                                    findViewById<TextView>(R.id.tvgetcards).setBackgroundResource(R.drawable.btn_advertise_goinvite)

                                    findViewById<TextView>(R.id.tvgetcards).setOnClickListener {
                                        if (period.isNullOrEmpty()) return@setOnClickListener
                                        // The request is keyed by the `period` stored from the
                                        // last bind, and the response passes through
                                        // `ResponseDataFunction` before reaching `onNext`.
                                        requestApi.getRandomCard(GetRandomCardVo(period))
                                                .compose(RxUtils.applySchedulers(this@AdvertiseActivity, true))
                                                .map(ResponseDataFunction<RandomCardRes>())
                                                .subscribe(object : ErrorHandleSubscriber<RandomCardRes>(appComponent.rxErrorHandler()) {
                                                    @SuppressLint("SetTextI18n")
                                                    override fun onNext(advertise: RandomCardRes) {
                                                        // Only an actual draw opens the popup. In both cases
                                                        // the detail is reloaded so the draw count and
                                                        // buttons update.
                                                        if (advertise.isDrawed) {
                                                            showDrawedPop(advertise)
                                                        } else {
                                                            ToastUtils.showShort(getString(R.string.not_has_card))
                                                        }
                                                        //刷新页面数据
                                                        loadAdvertise()
                                                    }

                                                    override fun onError(t: Throwable) {
                                                        super.onError(t)

                                                    }
                                                })
                                    }

                                }
                                // The label is followed directly by the remaining count, for
                                // example the `randget_card` text plus "2".
                                findViewById<TextView>(R.id.tvgetcards).text = getString(R.string.randget_card) + advertise.drawCount
                                // `applydrawMaxCount` fills two placeholders of the format, with
                                // `applydrawCount` between them.
                                findViewById<TextView>(R.id.tvcontract).text = getString(R.string.contract_trade_times, advertise.applyMinAmount.toString(), advertise.applydrawMaxCount.toString(), advertise.applydrawCount.toString(), advertise.applydrawMaxCount.toString())
                                findViewById<TextView>(R.id.tvinviteinfo).text = getString(R.string.invite_sendcard, advertise.invitedrawCount.toString(), advertise.invitedrawMaxCount.toString())
                                findViewById<TextView>(R.id.tvtips1).text = advertise.rule
                                // The second tip is cleared and the notes view hidden on every
                                // load; only `rule` is shown as the rules text.
                                findViewById<TextView>(R.id.tvtips2).text = ""
                                findViewById<TextView>(R.id.tv_notes).visibility = View.GONE
                                // `period` and `title` are assigned last, so the draw and "my
                                // cards" guards pass only after the whole bind above has run.
                                period = advertise.period
                                title = advertise.title
                            }
                        }
                    }

                    override fun onError(t: Throwable) {
                        super.onError(t)

                    }
                })
    }

    private fun showDrawedPop(advertise: RandomCardRes) {
        // The popup is built only after Glide delivers the card bitmap, so nothing is shown unless
        // the image loads.
        Glide.with(this).asBitmap().load(advertise.cardImg).into(object : SimpleTarget<Bitmap>() {
            override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                val synPop = QuickPopupBuilder.with(this@AdvertiseActivity)
                        .a(R.layout.popup_acy_drawed)
                        .config(QuickPopupConfig().d(Gravity.CENTER))
                        .c()
                // Several tips are separated by "&", and one is picked at random; "#" becomes a
                // line break. For example, "a#b&c" shows either "a", a new line and "b", or just
                // "c".
                if (advertise.content.contains("&")) {
                    val lists = advertise.content.split("&")
                    synPop.findViewById<TextView>(R.id.tv_cardtip)?.text = lists.get(Random().nextInt(lists!!.size)).replace("#", "\n")
                } else {
                    synPop.findViewById<TextView>(R.id.tv_cardtip)?.text = advertise.content.replace("#", "\n")
                }
                val ivCards = synPop?.findViewById<ImageView>(R.id.iv_card)
                // The loading indicator is dismissed only once the card bitmap is ready.
                hideLoading()
                // The loaded bitmap becomes the background of the popup's card image view.
                val drawable = BitmapDrawable(resource)
                ivCards?.background = drawable

                // This is the only click listener attached inside the popup.
                val view1 = synPop.findViewById<TextView>(R.id.tvgivetofri)
                view1?.setOnClickListener {
                    synPop.b()
                }
            }
        })
    }
}
