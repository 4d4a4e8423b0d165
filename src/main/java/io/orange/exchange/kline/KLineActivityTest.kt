/*
 * Shows a live candlestick chart for one token and keeps it in step with kline pushes that arrive
 * over the event bus. The screen subscribes to an interval through the host MainActivity and first
 * draws any cached list for that interval and token. Three subscriber methods then handle the full
 * initial list, older pages requested by the chart's load-more callback, and single-candle updates
 * that replace or append the newest bar. All three write into mKLineDatas, kept oldest first, and
 * redraw through refreshKlineUI or initKline300, which recompute indicators and hand the list to
 * the chart adapter. The screen also holds popups for leverage, stop-profit and stop-loss input
 * and a limit-order reminder, and refreshes the contract account balance on resume for a logged-in
 * user.
 */
package io.orange.exchange.kline

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.animation.Animation
import android.view.animation.ScaleAnimation
import android.widget.Button
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.blankj.utilcode.util.ConvertUtils
import com.blankj.utilcode.util.LogUtils
import com.github.jalvitra.klinechart.DataHelper
import com.github.jalvitra.klinechart.KLineChartAdapter
import com.github.jalvitra.klinechart.KLineChartView
import com.github.jalvitra.klinechart.KLineEntity
import com.github.jalvitra.klinechart.formatter.DateFormatter
import com.jaeger.library.StatusBarUtil
import com.jess.arms.di.component.AppComponent
import com.jess.arms.mvp.IPresenter
import com.kyleduo.switchbutton.SwitchButton

import io.orange.exchange.MainActivity
import io.orange.exchange.R
import io.orange.exchange.app.BoxExActivity
import io.orange.exchange.app.ResponseDataFunction
import io.orange.exchange.customview.AllContractPopupForKline
import io.orange.exchange.customview.ContractOrderPopup
import io.orange.exchange.customview.FixedLinearLayoutManager
import io.orange.exchange.customview.FocusEditText
import io.orange.exchange.mvp.adapter.AllContractAdapterForKline
import io.orange.exchange.mvp.adapter.SelectedTextAdapter
import io.orange.exchange.mvp.entity.request.BaseSymbolVO
import io.orange.exchange.mvp.entity.response.MainCoin
import io.orange.exchange.mvp.entity.response.RiskForCalculator
import io.orange.exchange.mvp.entity.response.UserInfo
import io.orange.exchange.mvp.model.api.ContractApi
import io.orange.exchange.mvp.model.api.SystemApi
import io.orange.exchange.mvp.model.api.MineApi
import io.orange.exchange.utils.DateUtils
import io.orange.exchange.utils.DialogUtils
import io.orange.exchange.utils.DividerItemDecoration
import io.orange.exchange.utils.GsonUtils
import io.orange.exchange.utils.MoneyFormatter
import io.orange.exchange.utils.RxUtils
import io.orange.exchange.utils.SharedPreferenceInstance as SharedPref
import io.orange.exchange.utils.SharedPrefUtils
import io.orange.exchange.utils.UserManager
import io.orange.exchange.websocket.response.SocketCoinInfo
import io.orange.exchange.websocket.response.SocketContractAccount
import io.orange.exchange.websocket.response.SocketKLine
import io.orange.exchange.websocket.response.SocketKLineForLoadMore
import io.orange.exchange.websocket.response.SocketSingleKLine

import java.math.BigDecimal

import kotlinx.android.synthetic.main.act_k_line_test.*

import me.jessyan.rxerrorhandler.handler.ErrorHandleSubscriber

import org.jetbrains.anko.textColor
import org.simple.eventbus.Subscriber

import razerdp.basepopup.QuickPopupBuilder
import razerdp.basepopup.QuickPopupConfig
import razerdp.widget.QuickPopup

/**
 * Expects to be started through start or launch. initIntent reads EXTRA_TOKEN_NAME with !!, so an
 * intent without it throws when initData runs.
 */
class KLineActivityTest : BoxExActivity<IPresenter?>() {

    companion object {
        /**
         * Host activity that owns the socket, and every subscribe and unsubscribe goes through it.
         * It is held statically, set by start, refilled from MainActivity.getInstance() by
         * checkNullMainActivity when null, and cleared in onDestroy.
         */
        @SuppressLint("StaticFieldLeak")
        private var mMainActivity: MainActivity? = null
        const val EXTRA_TOKEN_NAME = "extra_token_name"
        const val EXTRA_BUY_TYPE = "buy_type"
        const val EXTRA_BUY_RISE = "buy_rise"
        const val EXTRA_BUY_FALL = "buy_fall"

        /**
         * Stores the caller as the socket host and opens this screen for result with request code
         * 1001. It passes the token name, e.g. "BTC_USDT", which initIntent trims to "BTC".
         */
        fun start(activity: MainActivity?, tokenName: String) {
            mMainActivity = activity
            val intent = Intent(activity, KLineActivityTest::class.java)
            intent.putExtra(EXTRA_TOKEN_NAME, tokenName)
            activity?.startActivityForResult(intent, 1001)
        }

        /**
         * navigator returns the companion itself, and launch only forwards to start.
         */
        val navigator get() = this
        fun launch(activity: MainActivity?, tokenName: String) = start(activity, tokenName)
    }

    /**
     * Time of the newest candle. It is set from the first entry of the initial newest-first list
     * and moved forward each time a push appends a new bar.
     */
    private var lastLineEndTime: Long = 0
    /**
     * Length of one candle of the current interval, taken from getTimeByCurSelectedTime, e.g.
     * 60000 for 1min.
     */
    private var needAddLineThresholdTime: Long = 0
    private var mMultiplePopup: QuickPopup? = null
    private var mProfitAndLossPopup: QuickPopup? = null
    private var mContractCoinPopup: AllContractPopupForKline? = null
    private var mContractCoinAdapter: AllContractAdapterForKline? = null
    private val mContractCoinList: ArrayList<SocketCoinInfo.TickerBean> = arrayListOf()
    private val coinNameList = ArrayList<String>()
    private var mAccountType: Int = 0
    /**
     * Stop-profit and stop-loss text kept between openings of the profit and loss popup. An empty
     * string means the matching switch was off when the popup was confirmed.
     */
    var stopProfit = ""
    var stopLose = ""
    /**
     * Intervals currently registered. refreshKLineChannel adds the new one and removes the one it
     * unsubscribes.
     */
    private var mKlineTimes = ArrayList<String>()
    private var btnMarketPrice: Button? = null
    private val adapter: KLineChartAdapter by lazy { KLineChartAdapter() }
    private var btnMultiple: Button? = null
    private var llEditPrice: RelativeLayout? = null
    private var mCalculatorType = 0
    private var mainIndex = -2
    private var curCfdApplyType = ""
    private lateinit var appComponent: AppComponent
    private var subIndex = 0
    var isSavedData = false
    private var etContractCount: FocusEditText? = null
    private var etContractPrice: FocusEditText? = null
    private var etContractpreLoss: FocusEditText? = null
    private var etContractpreProfit: FocusEditText? = null
    private var isScrollViewScrolling = false
    private var isSoftKeyboardShowing = false
    private var mriskForCalculator: RiskForCalculator? = null
    private var mContractAccount: SocketContractAccount.TickerBean? = null
    private var mContractOrderPopup: ContractOrderPopup? = null
    private var mIndexPopup: QuickPopup? = null
    private lateinit var requestApi: SystemApi
    private lateinit var mContractApi: ContractApi
    private lateinit var mMineApi: MineApi
    private var isDestroyView = false
    private var mTimePopup: QuickPopup? = null
    private var curUserInputDeposit: Double? = 0.00
    /**
     * Interval currently subscribed, such as "1min", and empty until the first
     * refreshKLineChannel. It forms the tail of the expected channel name and picks the date
     * format in transData.
     */
    private var curRegisterTime = ""
    /**
     * Symbol without the "_USDT" suffix. It is lower-cased when building channel names and cache
     * keys.
     */
    private var mTokenName: String = "BTC"
    /**
     * Candles on screen in ascending time order: index 0 is the oldest and the last entry is the
     * newest.
     */
    private var mKLineDatas = ArrayList<KLineEntity>()
    /**
     * Leverage choices for the current token, filled by updateMultipleList.
     */
    private var mMultipleList: MutableList<String> = ArrayList()
    private var mCoinList: ArrayList<MainCoin> = arrayListOf()

    /**
     * Keeps the component for the rxErrorHandler used in refreshAccountAssetInfo and builds the
     * three Retrofit services that the lateinit fields hold.
     */
    override fun setupActivityComponent(appComponent: AppComponent) {
        this.appComponent = appComponent

        requestApi = appComponent.repositoryManager().obtainRetrofitService(SystemApi::class.java)
        mContractApi =
            appComponent.repositoryManager().obtainRetrofitService(ContractApi::class.java)
        mMineApi = appComponent.repositoryManager().obtainRetrofitService(MineApi::class.java)
    }

    override fun isForbidSystemBarSet(): Boolean = true

    override fun initView(savedInstanceState: Bundle?): Int {
        return R.layout.act_k_line_test
    }

    /**
     * Order matters here. initIntent must set mTokenName before the chart is told its coin and
     * before initSocketData builds the 1min subscription. registerKline is then called once more
     * with the interval that initSocketData left in curRegisterTime.
     */
    @SuppressLint("CheckResult")
    override fun initData(savedInstanceState: Bundle?) {
        StatusBarUtil.setColor(this, ContextCompat.getColor(this, R.color.black))
        initIntent()

        kLineChartView.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View, event: MotionEvent): Boolean {
                // Lets the enclosing scroll view intercept the gesture again.
                bsvScrollView.requestDisallowInterceptTouchEvent(false)
                return true
            }
        })

        initKlineView()
        initSocketData()

        checkNullMainActivity()
        mMainActivity?.registerKline(mTokenName, curRegisterTime)
    }


    private fun initSocketData() {
        refreshKLineChannel("1min")
    }

    private fun initIntent() {
        val name = intent.getStringExtra(EXTRA_TOKEN_NAME)!!
        // A name without "_USDT" passes through unchanged.
        mTokenName = name.replace("_USDT", "")
    }

    private fun initKlineView() {
        initWidget()
    }

    private fun initWidget() {
        kLineChartView.setCurCoin(mTokenName)
        kLineChartView.adapter = adapter
        kLineChartView.dateTimeFormatter = DateFormatter()
        kLineChartView.gridRows = 4
        kLineChartView.gridColumns = 4
        // Shows the loading state until the first list arrives and initKline300 calls
        // refreshComplete.
        kLineChartView.justShowLoading()
        // Candle and selection-line widths are given in dp and converted to pixels for the chart.
        kLineChartView.candleWidth = ConvertUtils.dp2px(5F).toFloat()
        kLineChartView.selectedYLineWidth = ConvertUtils.dp2px(5F).toFloat()
        kLineChartView.selectedXLineWidth = ConvertUtils.dp2px(0.5F).toFloat()
        kLineChartView.setVolumeWidth(
            ConvertUtils.dp2px(0.5F).toFloat(),
            ConvertUtils.dp2px(0.5F).toFloat()
        )

        //ma横线颜色
        if (SharedPref.COMPANION.getInstance().isNightVersion) {
            kLineChartView.ma10Color = Color.parseColor("#ff8500")
        } else {
            kLineChartView.ma10Color = Color.parseColor("#ff8500")
        }

        // Clears any earlier end-of-data mark set by refreshEnd in the load-more handler, so
        // onLoadMoreBegin can fire again.
        kLineChartView.resetLoadMoreEnd()
        kLineChartView.setRefreshListener(object : KLineChartView.KChartRefreshListener {
            // Requests a window of 100 intervals ending at the oldest candle on screen. With
            // "1min" (60000) and a first time T, from is T - 6000000 and to is T. The reply
            // arrives as SocketKLineForLoadMore. An empty list has no anchor, so nothing is
            // requested.
            override fun onLoadMoreBegin(it: KLineChartView) {
                if (mKLineDatas.isEmpty()) return
                var firstTime = mKLineDatas[0].time
                var perTime = getTimeByCurSelectedTime(curRegisterTime)
                var from = firstTime!! - 100 * perTime
                var to = firstTime

                LogUtils.i("firstData时间：$firstTime")
                LogUtils.i("firstData时间格式化：" + DateUtils.formatMonthDayTime(firstTime!!))
                LogUtils.i("from时间：$from")
                LogUtils.i("to时间：$to")

                checkNullMainActivity()

                mMainActivity?.registerHistoryKline(
                    mTokenName,
                    curRegisterTime,
                    from.toString(),
                    to.toString()
                )
            }
        })
        // initWidget runs after the listener set in initData, so this listener replaces it.
        // Returning false leaves touch handling to the chart itself.
        kLineChartView.setOnTouchListener { view, motionEvent -> false }
    }

    /**
     * The kline handlers and loginSuccess below receive pushes only while this returns true.
     */
    override fun useEventBus(): Boolean {
        return true
    }


    /**
     * Merges one pushed candle into the tail of the list. A push for another channel is
     * unsubscribed and dropped. A push that arrives before any list is loaded, or is older than
     * the newest local candle, is ignored. An equal time replaces the last bar and a later time
     * appends one. With a last bar at T on 1min, a push at T overwrites it, while a push at
     * T+60000 adds a bar and moves lastLineEndTime.
     */
    @Subscriber
    private fun webSocketSingleKline(socketSingleKLine: SocketSingleKLine) {
        if ((socketSingleKLine.ticker == null && socketSingleKLine.data == null) || isDestroyView) {
            return
        }
        //判断是否是当前时长的kline,和是否是当前的币推送过来的
        val kLineDataCurPush =
            if (socketSingleKLine.data != null) socketSingleKLine.data else socketSingleKLine.ticker
        // For mTokenName "BTC" and interval "5min", the expected channel is
        // "market.btc_usdt.cfd_kline.5min". Any other channel is a leftover subscription, which is
        // cancelled by channel name with an empty token and interval.
        if (socketSingleKLine.channel != "market.${mTokenName.toLowerCase()}_usdt.cfd_kline.$curRegisterTime") {
            LogUtils.i("在socket中取消订阅2：${socketSingleKLine.channel}")
            checkNullMainActivity()
            mMainActivity?.unRegisterKline(
                "",
                "", socketSingleKLine.channel
            )
            return
        }

        kLineDataCurPush!!.time = kLineDataCurPush.time

        // With no loaded list there is nothing to merge into, and an older time would break the
        // ascending order.
        if (mKLineDatas.isEmpty() || kLineDataCurPush.time < mKLineDatas[mKLineDatas.size - 1].time!!) {
            return
        }

        //和本地最后一条的时间比较，不同则追加新的一条，相同则替换最后一条
        if (kLineDataCurPush.time != mKLineDatas[mKLineDatas.size - 1].time) {
            var kLineEntity = KLineEntity()
            kLineEntity = transData(kLineEntity, kLineDataCurPush)
            mKLineDatas.add(kLineEntity)
            refreshKlineUI()
            lastLineEndTime = kLineDataCurPush.time
        } else {
            var kLineEntity = KLineEntity()
            kLineEntity = transData(kLineEntity, kLineDataCurPush)
            mKLineDatas[mKLineDatas.size - 1] = kLineEntity
            refreshKlineUI()
        }
    }

    /**
     * Recomputes indicator values over the whole list with DataHelper.calculate and hands the list
     * to the adapter. It is called after each append, replace or prepend.
     */
    private fun refreshKlineUI() {
        DataHelper.calculate(mKLineDatas)
        adapter.addFooterData(mKLineDatas)
        adapter.notifyDataSetChanged()
    }

    /**
     * Takes the full list pushed after a subscription. Every push finishes the chart's refresh
     * state and enables scrolling. The list is loaded only while mKLineDatas is empty and the
     * screen is alive, so a later full push is ignored while candles are on screen. A wrong
     * channel is unsubscribed instead.
     */
    @Subscriber
    private fun webSocketKlineList(socketKLine: SocketKLine) {
        LogUtils.i("获取300条")
        kLineChartView.refreshComplete()
        kLineChartView.setScrollEnable(true)

        var klineList =
            if (socketKLine.data != null) socketKLine.data else socketKLine.ticker

        if (mKLineDatas.size == 0 && !isDestroyView) {
            if (socketKLine.channel != "market.${mTokenName.toLowerCase()}_usdt.cfd_kline.$curRegisterTime") {
                LogUtils.i("在socket中取消订阅1：${socketKLine.channel}")
                checkNullMainActivity()
                mMainActivity?.unRegisterKline(
                    "",
                    "", socketKLine.channel
                )
                return
            }
            initKline300(klineList)
        }
    }

    /**
     * Prepends an older page requested by onLoadMoreBegin. The page comes newest first and is
     * reversed by transDataListForLoadMore. Zero or one entries means no older data, so refreshEnd
     * marks the end. A page whose oldest entry matches the local first candle is dropped. The
     * page's newest entry is removed when it is not older than that candle, since the request
     * window ends at that candle's time.
     */
    @Subscriber
    private fun webSocketKlineLoadMore(socketKLineForLoadMore: SocketKLineForLoadMore) {
        LogUtils.i("加载更多")
        kLineChartView.refreshComplete()
        var klineList =
            if (socketKLineForLoadMore.data != null) socketKLineForLoadMore.data else socketKLineForLoadMore.ticker

        if (klineList.size == 1 || klineList.size == 0) {
            LogUtils.i("没有加载更多了")
            kLineChartView.refreshEnd()
            return
        }

        if (mKLineDatas.size > 0) {
            // klineList is newest first, so its last element is the oldest entry of the page.
            if (mKLineDatas[0].time == klineList[klineList.size - 1].time) {
                return
            }
        }

        if (!isDestroyView) {
            if (socketKLineForLoadMore.channel != "market.${mTokenName.toLowerCase()}_usdt.cfd_kline.$curRegisterTime") {
                return
            }
            var loadMoreDatas = transDataListForLoadMore(klineList)
            var lastKline = loadMoreDatas.get(loadMoreDatas.size - 1)


            //如果socket推送的加载更多数据 大于 本地的全部数据，那么切掉
            if (mKLineDatas.size > 0) {
                // With local first time T and a page reversed to [T-120000, T-60000, T], the T
                // entry is removed so T appears only once.
                if ((lastKline.time >= mKLineDatas[0].time!!)) {
                    //移除最后一条
                    loadMoreDatas.removeAt(loadMoreDatas.size - 1)
                }
            }


            //把当前的list拼接在之前加载更多的数据前面
            mKLineDatas.addAll(0, loadMoreDatas)

            refreshKlineUI()
        }
    }

    /**
     * Rebuilds mKLineDatas in place from a newest-first list, reversing it so the result is oldest
     * first. The returned value is mKLineDatas itself. A null or empty input leaves the list
     * empty.
     */
    private fun transDataList(klineList: ArrayList<SocketKLine.DataBean>?): ArrayList<KLineEntity> {
        mKLineDatas.clear()
        if (klineList == null || klineList.isEmpty()) return mKLineDatas
        for (kLineDataBean: SocketKLine.DataBean in klineList.reversed()) {
            var kLineEntity = KLineEntity()
            kLineEntity = transData(kLineEntity, kLineDataBean)
            mKLineDatas.add(kLineEntity)
        }
        return mKLineDatas
    }


    /**
     * Does the same conversion into a new list and leaves mKLineDatas untouched, so the caller can
     * trim the page before prepending it.
     */
    private fun transDataListForLoadMore(klineList: ArrayList<SocketKLine.DataBean>?): ArrayList<KLineEntity> {
        var list = ArrayList<KLineEntity>()
        if (klineList == null || klineList.isEmpty()) return list
        for (kLineDataBean: SocketKLine.DataBean in klineList.reversed()) {
            var kLineEntity = KLineEntity()
            kLineEntity = transData(kLineEntity, kLineDataBean)
            list.add(kLineEntity)
        }
        return list
    }


    /**
     * Fills the given entity from one socket candle. Each price is formatted for the coin by
     * MoneyFormatter, parsed with BigDecimal and narrowed to Float, so the chart gets values at
     * the precision formatPriceByCoin produces. BigDecimal throws NumberFormatException if the
     * formatted text is not a number. Volume goes through toString and BigDecimal the same way.
     */
    private fun transData(
        kLineEntity: KLineEntity,
        klineData: SocketKLine.DataBean
    ): KLineEntity {
        kLineEntity.High = BigDecimal(
            MoneyFormatter.instance.formatPriceByCoin(
                klineData.hight,
                mTokenName
            )
        ).toFloat()
        kLineEntity.Low = BigDecimal(
            MoneyFormatter.instance.formatPriceByCoin(
                klineData.low,
                mTokenName
            )
        ).toFloat()
        kLineEntity.Open = BigDecimal(
            MoneyFormatter.instance.formatPriceByCoin(
                klineData.open,
                mTokenName
            )
        ).toFloat()
        kLineEntity.Close = BigDecimal(
            MoneyFormatter.instance.formatPriceByCoin(
                klineData.close,
                mTokenName
            )
        ).toFloat()
        kLineEntity.time = klineData.time


        // The date label follows curRegisterTime, so that field must be set before any conversion.
        // The first matching substring wins: "5min" gets formatMonthDayTime, "1day" gets
        // formatShortDate and "4hour" reaches the last branch. An interval that matches none
        // leaves Date unset.
        if (curRegisterTime.contains("min")) {
            kLineEntity.Date = DateUtils.formatMonthDayTime(klineData.time)
        } else if (curRegisterTime.contains("day")) {
            kLineEntity.Date = DateUtils.formatShortDate(klineData.time)
        } else if (curRegisterTime.contains("mon")) {
            kLineEntity.Date = DateUtils.formatMonthDayTime(klineData.time)
        } else if (curRegisterTime.contains("week")) {
            kLineEntity.Date = DateUtils.formatMonthDayTime(klineData.time)
        } else if (curRegisterTime.contains("year")) {
            kLineEntity.Date = DateUtils.formatMonthDay(klineData.time)
        } else if (curRegisterTime.contains("60min")) {
            kLineEntity.Date = DateUtils.formatMonthDay(klineData.time)
        } else if (curRegisterTime.contains("4hour")) {
            kLineEntity.Date = DateUtils.formatMonthDay(klineData.time)
        }

        kLineEntity.Volume = BigDecimal(klineData.volume.toString()).toFloat()
        return kLineEntity
    }

    private fun hideMainDrawLine() {
        kLineChartView.setMainDrawLine(false)
    }

    /**
     * Switches the chart to another interval. It clears the candles, unsubscribes the old interval
     * when one was set, subscribes the new one and records it in curRegisterTime. It then draws
     * the cached list for this interval and token, if the stored preferences hold one.
     */
    private fun refreshKLineChannel(registerTime: String) {
        isSavedData = true
        if (!mKlineTimes.contains(registerTime)) {
            mKlineTimes.add(registerTime)
        }
        needAddLineThresholdTime = getTimeByCurSelectedTime(registerTime)
        mKLineDatas.clear()
        kLineChartView.setMainDrawLine(false)

        // curRegisterTime is empty only before the first subscription, so the first call has
        // nothing to cancel.
        if (curRegisterTime.isNotEmpty()) {
            checkNullMainActivity()
            LogUtils.i("刚进页面时取消订阅k线")
            mMainActivity?.unRegisterKline(
                mTokenName,
                curRegisterTime, ""
            )
            mKlineTimes.remove(curRegisterTime)
        }

        //订阅kline
        checkNullMainActivity()
        mMainActivity?.registerKline(mTokenName, registerTime)

        // Set before the cached list is converted, because transData picks the date format from
        // curRegisterTime and the push handlers compare channels against it.
        curRegisterTime = registerTime

        //先从本地获取上次的数据
        var klineData =
            SharedPref.COMPANION.getInstance().getKLineData(
                registerTime,
                mTokenName.toLowerCase()
            )
        // With no cache, the chart stays empty until the server's full list arrives.
        if (klineData == null || klineData.isEmpty()) return

        //本地如果有
        var socketKLine =
            GsonUtils.instance.fromJsonToClass(klineData, SocketKLine::class.java) as SocketKLine?

        var klineList: ArrayList<SocketKLine.DataBean>? =
            if (socketKLine?.data != null) socketKLine.data else socketKLine?.ticker

        if (klineList != null) {
            initKline300(klineList)
        }
        // Emptying the list again lets the next SocketKLine push pass the empty check in
        // webSocketKlineList and replace the cached candles.
        mKLineDatas.clear()
    }

    /**
     * Returns the length of one candle in milliseconds for each listed interval. For example,
     * "15min" gives 1000*60*15 = 900000, and "1mon" is counted as 30 days. Any other string
     * returns 0, which makes the load-more window collapse to from equal to to.
     */
    private fun getTimeByCurSelectedTime(registerTime: String): Long {
        var time = 0L
        when (registerTime) {
            "1day" -> {
                time = 86400000
            }

            "1min" -> {
                time = 60000
            }

            "1mon" -> {
                time = 2592000000
            }

            "5min" -> {
                time = 300000
            }

            "15min" -> {
                time = 1000 * 60 * 15
            }

            "30min" -> {
                time = 1000 * 60 * 30
            }

            "1week" -> {
                time = 604800000
            }

            "4hour" -> {
                time = 14400000
            }
            "60min" -> {
                time = 3600000
            }
        }
        return time
    }


    /**
     * Loads a full newest-first list. Its first entry is the newest candle and seeds
     * lastLineEndTime. The list is then rebuilt oldest first, indicators are recomputed, and the
     * chart's loading and load-more-end states are reset.
     */
    private fun initKline300(klineList: ArrayList<SocketKLine.DataBean>) {
        LogUtils.i("第一次获取300条")
        if (klineList.size > 0) {
            lastLineEndTime = klineList[0].time
        }

        transDataList(klineList)

        DataHelper.calculate(mKLineDatas)
        adapter.addFooterData(mKLineDatas)
        adapter.notifyDataSetChanged()
        kLineChartView.refreshComplete()
        kLineChartView.resetLoadMoreEnd()

    }

    /**
     * Paints the five interval labels of the time popup in the theme's gray. It returns without
     * doing anything while mIndexPopup is null.
     */
    private fun resetPopupTextColor() {
        if (mIndexPopup == null) return
        val tv1hour = mTimePopup?.contentView?.findViewById<TextView>(R.id.tv1hour)
        val tv4Hour = mTimePopup?.contentView?.findViewById<TextView>(R.id.tv4Hour)
        val tv1day = mTimePopup?.contentView?.findViewById<TextView>(R.id.tv1day)
        val tv1Week = mTimePopup?.contentView?.findViewById<TextView>(R.id.tv1Week)
        val tv1Month = mTimePopup?.contentView?.findViewById<TextView>(R.id.tv1Month)

        val color = if (SharedPref.COMPANION.getInstance().isNightVersion) {
            R.color.k_line_tv_gray_night
        } else {
            R.color.k_line_tv_gray
        }

        tv1hour?.textColor = ContextCompat.getColor(this, color)
        tv4Hour?.textColor = ContextCompat.getColor(this, color)
        tv1day?.textColor = ContextCompat.getColor(this, color)
        tv1Week?.textColor = ContextCompat.getColor(this, color)
        tv1Month?.textColor = ContextCompat.getColor(this, color)
    }

    /**
     * Stores a raw kline JSON message in the cache that refreshKLineChannel reads, keyed by
     * interval and coin parsed from its channel field. Both keys use the first substring that
     * matches. A channel for an interval or coin not listed, such as 4hour, stores under an empty
     * key part. For example, "market.eth_usdt.cfd_kline.15min" is saved under 15min and eth.
     */
    private fun saveKlineData(klineData: String) {
        isSavedData = true
        var jsonObject = JSON.parse(klineData) as JSONObject
        val channel = jsonObject.getObject("channel", String::class.java)
        LogUtils.i("channel:$channel")
        var curKlineType = ""
        var curKlineCoin = ""
        if (channel.contains("cfd_kline.1min")) {
            curKlineType = "1min"
        } else if (channel.contains("cfd_kline.5min")) {
            curKlineType = "5min"
        } else if (channel.contains("cfd_kline.15min")) {
            curKlineType = "15min"
        } else if (channel.contains("cfd_kline.30min")) {
            curKlineType = "30min"
        } else if (channel.contains("cfd_kline.60min")) {
            curKlineType = "60min"
        } else if (channel.contains("cfd_kline.1day")) {
            curKlineType = "1day"
        } else if (channel.contains("cfd_kline.1week")) {
            curKlineType = "1week"
        } else if (channel.contains("cfd_kline.1mon")) {
            curKlineType = "1mon"
        }

        if (channel.contains("btc")) {
            curKlineCoin = "btc"
        } else if (channel.contains("eth")) {
            curKlineCoin = "eth"
        } else if (channel.contains("eos")) {
            curKlineCoin = "eos"
        } else if (channel.contains("ltc")) {
            curKlineCoin = "ltc"
        } else if (channel.contains("bch")) {
            curKlineCoin = "bch"
        } else if (channel.contains("etc")) {
            curKlineCoin = "etc"
        }

        SharedPref.COMPANION.getInstance()
            .saveKLineData(curKlineType, curKlineCoin, klineData)
    }


    override fun onStop() {
        super.onStop()
    }

    /**
     * Fetches the USDT contract account. It uses the mock account when the "ismnpan" flag is set,
     * otherwise the normal account for mAccountType 0 and the fixed account for any other value.
     * The call is bound to the activity lifecycle, and errors go to the app's rxErrorHandler.
     */
    private fun refreshAccountAssetInfo() {
        val result = if (SharedPrefUtils.getBoolean("ismnpan")) {
            mContractApi.getMockAccount(BaseSymbolVO("USDT"))
        } else {
            if (mAccountType == 0) {
                mContractApi.getAccount(BaseSymbolVO("USDT"))
            } else {
                mContractApi.getFixedAccount("USDT", "")
            }
        }
        result.compose(
            RxUtils.RxTransformers.bindToLifecycle(
                this,
                false
            )
        )
            .map(ResponseDataFunction())
            .subscribe(object :
                ErrorHandleSubscriber<SocketContractAccount.TickerBean>(appComponent.rxErrorHandler()) {
                override fun onNext(contractAccount: SocketContractAccount.TickerBean) {
                    mContractAccount = contractAccount
                    //更新弹窗中的数据
                    if (mContractOrderPopup != null && mContractOrderPopup?.isShowing == true) {
                        val tvContractAbleChange =
                            mContractOrderPopup?.contentView?.findViewById<TextView>(R.id.tvContractAbleChange)
                        tvContractAbleChange?.text =
                            MoneyFormatter.instance.formatSixDecimalsTruncated(mContractAccount?.usableAmount?.toDouble())
                    }
                }
            })
    }


    /**
     * Subscribes to market info for the token, cancels the current interval, then resubscribes
     * through refreshKLineChannel, falling back to 1min when no interval was chosen. The balance
     * is refreshed only for a logged-in user.
     */
    override fun onResume() {
        super.onResume()

        if (UserManager.instance().isLogin) {
            refreshAccountAssetInfo()
        }

        checkNullMainActivity()
        mMainActivity?.apply {
            //注册行情
            registerHandicapInfo(mTokenName)

            unRegisterKline(
                mTokenName, curRegisterTime, ""
            )
        }

        if (curRegisterTime == "") {
            refreshKLineChannel("1min")
        } else {
            refreshKLineChannel(curRegisterTime)
        }
    }


    /**
     * Restores the host from MainActivity.getInstance() when the static reference is null, e.g.
     * after an earlier instance's onDestroy cleared it.
     */
    private fun checkNullMainActivity() {
        if (mMainActivity == null) {
            LogUtils.i("mMainActivity为空了")
            mMainActivity = MainActivity.getInstance()
        }
    }


    @Subscriber
    private fun loginSuccess(userInfo: UserInfo) {
    }

    /**
     * Builds the bottom leverage picker from mMultipleList. The adapter gets the button's current
     * text as its selected value. A tap writes the chosen value plus "X" to the button, so "20"
     * becomes "20X", then dismisses the picker.
     */
    private fun showMultiplePopup(btnMultiple: Button?) {
        val showAnimation =
            ScaleAnimation(1f, 1f, -1f, 0f)
        val dismissAnimation =
            ScaleAnimation(1f, 1f, 0f, -1f)
        showAnimation.setDuration(200)
        dismissAnimation.setDuration(200)
        mMultiplePopup = QuickPopupBuilder.with(this)
            .contentView(R.layout.popup_mutiple_new)
            .config(
                QuickPopupConfig()
                    .gravity(Gravity.BOTTOM)
            )
            .build()
        mMultiplePopup?.contentView?.findViewById<TextView>(R.id.tvCancel)
            ?.setOnClickListener { v: View? ->
                mMultiplePopup?.dismiss()
            }
        val rvMultiple =
            mMultiplePopup?.contentView?.findViewById<RecyclerView>(R.id.rvMultiple)
        rvMultiple?.layoutManager = FixedLinearLayoutManager(this, RecyclerView.VERTICAL, false)

        val dividerItemDecoration =
            DividerItemDecoration(this, 1, false)
        if (SharedPref.COMPANION.getInstance().isNightVersion) {
            val drawable: Drawable = ContextCompat.getDrawable(
                this,
                R.drawable.divider_common05gray_line_night
            )!!
            dividerItemDecoration.setDrawable(drawable)
        } else {
            val drawable: Drawable =
                ContextCompat.getDrawable(this, R.drawable.divider_common05gray_line)!!
            dividerItemDecoration.setDrawable(drawable)
        }
        rvMultiple?.addItemDecoration(dividerItemDecoration)
        val mTypeAdapter = SelectedTextAdapter(btnMultiple?.text.toString())
        mTypeAdapter.setOnItemClickListener { adapter, view, position ->
            btnMultiple?.text = "${mMultipleList[position]}X"
            mMultiplePopup?.dismiss()
        }
        mMultiplePopup?.setShowAnimation(null as Animation?)
        mMultiplePopup?.setDismissAnimation(null as Animation?)
        rvMultiple?.adapter = mTypeAdapter
        mTypeAdapter.setNewData(mMultipleList)
    }


    /**
     * Finds the coin whose symbol equals mTokenName, ignoring case, and turns its comma-separated
     * leverage string into the choice list. "10,20,50" gives three entries and "100" gives one.
     * Without a match the list stays empty.
     */
    private fun updateMultipleList() {
        mMultipleList.clear()
        for (mainCoin in mCoinList) {
            if (mainCoin.symbol.toUpperCase()
                    .contentEquals(mTokenName.toUpperCase())
            ) {
                if ((mainCoin.leverage.contains(","))) {
                    mMultipleList = mainCoin.leverage.split(",").toMutableList()
                } else {
                    mMultipleList.add(mainCoin.leverage)
                }
                break
            }
        }
    }

    /**
     * Builds the centered stop-profit and stop-loss dialog. Saved stopProfit and stopLose values
     * are restored, and their switches are set without firing listeners, so each input row is
     * visible only when a value was saved. Confirming stores an input only when its switch is on,
     * and an empty string otherwise.
     */
    @SuppressLint("CheckResult")
    private fun showProfitAndLossPopup(cfdApplyType: String, btnMultiple: Button?) {
        mProfitAndLossPopup = QuickPopupBuilder.with(this)
            .contentView(R.layout.popup_profit_and_loss)
            .config(
                QuickPopupConfig()
                    .gravity(Gravity.CENTER)
            )
            .build()

        val tvMultiple = mProfitAndLossPopup?.contentView?.findViewById<TextView>(R.id.tvMultiple)
        val tvOpenPrice =
            mProfitAndLossPopup?.contentView?.findViewById<TextView>(R.id.tvOpenPrice)
        val tvCurPrice = mProfitAndLossPopup?.contentView?.findViewById<TextView>(R.id.tvCurPrice)
        val sbProfit = mProfitAndLossPopup?.contentView?.findViewById<SwitchButton>(R.id.sbProfit)
        val sbLoss = mProfitAndLossPopup?.contentView?.findViewById<SwitchButton>(R.id.sbLoss)
        val etStopProfit =
            mProfitAndLossPopup?.contentView?.findViewById<FocusEditText>(R.id.etStopProfit)
        val etStopLoss =
            mProfitAndLossPopup?.contentView?.findViewById<FocusEditText>(R.id.etStopLoss)

        if (SharedPref.COMPANION.getInstance().isNightVersion) {
            etStopProfit?.setTextColor(this.resources.getColor(R.color.text_gray_night))
            etStopLoss?.setTextColor(this.resources.getColor(R.color.text_gray_night))
        } else {
            etStopProfit?.setTextColor(this.resources.getColor(R.color.text_gray))
            etStopLoss?.setTextColor(this.resources.getColor(R.color.text_gray))
        }

        val tvCancel = mProfitAndLossPopup?.contentView?.findViewById<TextView>(R.id.tvCancel)
        val tvSure = mProfitAndLossPopup?.contentView?.findViewById<TextView>(R.id.tvSure)
        val llProfit = mProfitAndLossPopup?.contentView?.findViewById<LinearLayout>(R.id.llProfit)
        val llLoss = mProfitAndLossPopup?.contentView?.findViewById<LinearLayout>(R.id.llLoss)
        val tvRiseAndFall =
            mProfitAndLossPopup?.contentView?.findViewById<TextView>(R.id.tvRiseAndFall)

        DialogUtils.setTextChangedListener(etStopProfit, mTokenName
        ) { }

        DialogUtils.setTextChangedListener(etStopLoss, mTokenName
        ) { }

        // The leverage is shown exactly as the button text, e.g. "20X", and the open price starts
        // as "--".
        tvMultiple?.text = btnMultiple?.text
        tvOpenPrice?.text = "--"

        if (!stopLose.isNullOrEmpty()) {
            etStopLoss?.setText(stopLose)
            etStopLoss?.setSelection(stopLose.length)
            llLoss?.visibility = View.VISIBLE
            sbLoss?.setCheckedNoEvent(true)
        } else {
            llLoss?.visibility = View.GONE
            sbLoss?.setCheckedNoEvent(false)
        }
        if (!stopProfit.isNullOrEmpty()) {
            etStopProfit?.setText(stopProfit)
            etStopProfit?.setSelection(stopProfit.length)
            llProfit?.visibility = View.VISIBLE
            sbProfit?.setCheckedNoEvent(true)
        } else {
            llProfit?.visibility = View.GONE
            sbProfit?.setCheckedNoEvent(false)
        }

        /*显示看涨看跌*/
        tvRiseAndFall?.text = getString(
            if (curCfdApplyType.contentEquals(
                    "RISE"
                )
            ) R.string.see_rise else R.string.see_fall
        )
        // The label above and this color both use the rise resources only when curCfdApplyType is
        // exactly "RISE". Any other value, including the empty default, shows fall.
        tvRiseAndFall?.setTextColor(
            ContextCompat.getColor(
                this, if (curCfdApplyType.contentEquals(
                        "RISE"
                    )
                ) R.color.rise else R.color.fall
            )
        )

        if (SharedPref.COMPANION.getInstance().isNightVersion) {
            sbProfit?.setBackDrawable(this.resources.getDrawable(R.drawable.selector_btn_use_balance_night))
            sbProfit?.setThumbDrawable(this.resources.getDrawable(R.drawable.selector_thumb_use_balance_night))

            sbLoss?.setBackDrawable(this.resources.getDrawable(R.drawable.selector_btn_use_balance_night))
            sbLoss?.setThumbDrawable(this.resources.getDrawable(R.drawable.selector_thumb_use_balance_night))
        } else {
            sbProfit?.setBackDrawable(this.resources.getDrawable(R.drawable.selector_btn_use_balance))
            sbProfit?.setThumbDrawable(this.resources.getDrawable(R.drawable.selector_thumb_use_balance))

            sbLoss?.setBackDrawable(this.resources.getDrawable(R.drawable.selector_btn_use_balance))
            sbLoss?.setThumbDrawable(this.resources.getDrawable(R.drawable.selector_thumb_use_balance))
        }


        // These listeners are attached after the initial switch state is set, so only user toggles
        // change row visibility.
        sbProfit?.setOnCheckedChangeListener { buttonView, isChecked ->
            llProfit?.visibility = if (isChecked) View.VISIBLE else View.GONE
        }
        sbLoss?.setOnCheckedChangeListener { buttonView, isChecked ->
            llLoss?.visibility = if (isChecked) View.VISIBLE else View.GONE
        }
        tvCancel?.setOnClickListener {
            mProfitAndLossPopup?.dismiss()
        }
        tvSure?.setOnClickListener {
            val curPriceStr = tvCurPrice?.text?.toString()?.replace("--", "")
            val profitStr = etStopProfit?.text?.toString()?.replace("--", "")
            val lossStr = etStopLoss?.text?.toString()?.replace("--", "")
            // The !! throws if the layout lacks either switch.
            val profitChecked = sbProfit?.isChecked!!
            val lossChecked = sbLoss?.isChecked!!
            stopProfit = if (profitChecked) etStopProfit?.text.toString() else ""
            stopLose = if (lossChecked) etStopLoss?.text.toString() else ""

            mProfitAndLossPopup?.dismiss()
        }
    }

    /**
     * Builds the limit-order reminder dialog. Each toggle of the checkbox immediately saves the
     * remind flag for the logged-in account, and Sure only dismisses the dialog.
     */
    @SuppressLint("CheckResult")
    private fun showLimitOrderRemindPopup() {
        var mPopup = QuickPopupBuilder.with(this)
            .contentView(R.layout.popup_limit_order)
            .config(
                QuickPopupConfig()
                    .gravity(Gravity.CENTER)
            )
            .build()

        val tvSure = mPopup?.contentView?.findViewById<TextView>(R.id.tvSure)
        val cbRemind = mPopup?.contentView?.findViewById<CheckBox>(R.id.cbRemind)

        cbRemind?.setOnCheckedChangeListener { buttonView, isChecked ->
            SharedPref.COMPANION.getInstance()
                .saveRemindFlag(UserManager.instance().account, isChecked)
        }

        tvSure?.setOnClickListener {
            mPopup?.dismiss()
        }
    }


    /**
     * isDestroyView makes the kline handlers drop later pushes. Clearing the static host stops
     * this instance from holding MainActivity, and a new screen gets it back through start or
     * checkNullMainActivity.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (curRegisterTime.isNotEmpty()) {
            LogUtils.i("取消的币种：$mTokenName")
        }
        isDestroyView = true
        mMainActivity = null
    }


}

/** Its callers name this screen KLineActivity. */
typealias KLineActivity = KLineActivityTest
