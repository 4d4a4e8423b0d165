/*
 * Shows blast statistics for all coins or one coin: headline 1h and 24h totals, coin and exchange
 * lists, and a 30-day stacked bar chart of sell and buy amounts, all loaded through MineApi
 * requests. initData wires the click handlers and lists, asks for the coin list, sets up the chart
 * and loads the 30-day data for "all". The coin-list response builds the tabs and then fetches
 * totals for the current timetype. Picking tab 0 reloads the overall view, while any other tab
 * swaps to the single-coin panels and loads that coin's figures and chart. Every amount goes
 * through format, which scales by 万 or 亿 and returns "number,unit" so callers can split or join
 * the two parts.
 */
package io.orange.exchange.mvp.ui.mine

import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager

import com.github.mikephil.charting.components.AxisBase
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.data.BarData
import com.github.mikephil.charting.data.BarDataSet
import com.github.mikephil.charting.data.BarEntry
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.formatter.StackedValueFormatter
import com.github.mikephil.charting.formatter.ValueFormatter
import com.github.mikephil.charting.highlight.Highlight
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet
import com.github.mikephil.charting.listener.OnChartValueSelectedListener
import com.github.mikephil.charting.utils.ColorTemplate
import com.google.android.material.tabs.TabLayout
import com.jaeger.library.StatusBarUtil
import com.jess.arms.di.component.AppComponent
import com.jess.arms.mvp.IPresenter
import com.jess.arms.mvp.IView

import io.orange.exchange.R
import io.orange.exchange.app.BoxExActivity
import io.orange.exchange.app.ResponseDataFunction
import io.orange.exchange.customview.FixedLinearLayoutManager
import io.orange.exchange.mvp.adapter.BlastCoinAdapter as CoinBmpAdapter
import io.orange.exchange.mvp.adapter.BlastDetailAdapter as ExBumpAdapter
import io.orange.exchange.mvp.adapter.BupContractAdapter as SingleContractAdapter
import io.orange.exchange.mvp.entity.response.BlastHistoryVOS
import io.orange.exchange.mvp.entity.response.BumpAllInfo
import io.orange.exchange.mvp.entity.response.BumpAllInfoThirty
import io.orange.exchange.mvp.entity.response.SingleCoinBpInfo
import io.orange.exchange.mvp.model.api.MineApi
import io.orange.exchange.utils.MoneyFormatter
import io.orange.exchange.utils.RxUtils
import io.orange.exchange.utils.SharedPreferenceInstance as UserSharedPreferences
import io.reactivex.disposables.Disposable

import java.math.BigDecimal
import java.util.Locale

import kotlinx.android.synthetic.main.activity_burstinfo.*

import me.jessyan.rxerrorhandler.handler.ErrorHandleSubscriber

/**
 * Every request here reuses requestApi and appComponent's error handler, and every amount label is
 * built from format's "number,unit" output.
 */
class BurstInfoActivity : BoxExActivity<IPresenter>(), IView {
    /**
     * Returns true. initData colours the status bar itself through StatusBarUtil.
     */
    override fun isForbidSystemBarSet(): Boolean {
       return true
    }
    private lateinit var appComponent: AppComponent
    /**
     * Retrofit service for every request. Both this and appComponent are assigned in
     * setupActivityComponent, so that must run before initData issues any call, or the lateinit
     * access throws.
     */
    private lateinit var requestApi: MineApi
    private lateinit var coinBmpAdapter: CoinBmpAdapter
    private lateinit var singleContractAdapter: SingleContractAdapter
    private lateinit var exBumpAdapter: ExBumpAdapter
    private var disposableCountDown: Disposable? = null
    /**
     * Chart axes are captured in initChart, and initDataChartData later sets their formatters and
     * colours, so initChart must run before any chart response arrives.
     */
    private lateinit var xLabels: XAxis
    private lateinit var leftAxis: YAxis
    /**
     * Window sent to getBumpAllInfo. The time buttons set it to "1h", "4h" or "24h" before
     * reloading.
     */
    private var timetype = "1h"
    /**
     * Set to false after the first getBumpAllInfo response arrives.
     */
    private var isFirst = true
    override fun setupActivityComponent(appComponent: AppComponent) {
        this.appComponent = appComponent
        requestApi = appComponent.repositoryManager().obtainRetrofitService(MineApi::class.java)
    }

    /**
     * Order matters here. initChart runs before init30BumpInfo, so leftAxis and xLabels are
     * assigned before that response reaches initDataChartData. initCoinInfo's response later
     * builds the tabs and loads totals for timetype.
     */
    override fun initData(savedInstanceState: Bundle?) {
        // The status bar colour follows the night-mode flag read from shared preferences.
        if (UserSharedPreferences.getInstance().isNightVersion){
            StatusBarUtil.setColor(this, ContextCompat.getColor(this, R.color.black21_night),0);

        }else{
            StatusBarUtil.setColor(this, ContextCompat.getColor(this, R.color.black21),0);

        }
        initEvents()
        initRecyclerview()
        initCoinInfo()
        initChart()
        init30BumpInfo("all")
    }

    /**
     * Configures a chart that cannot be zoomed. Pinch zoom is off and both maximum scales are 1,
     * so the bars stay fitted to the full width. Only the left axis is shown, and it starts at 0.
     */
    private fun initChart() {
        chart.getDescription().setEnabled(false);
        // MPAndroidChart draws value labels only while fewer than this many entries are visible.
        chart.setMaxVisibleValueCount(60);

        chart.setPinchZoom(false);
        chart.setDrawBarShadow(false);
        chart.setDrawGridBackground(false);
        xLabels = chart.getXAxis();
        xLabels.setPosition(XAxis.XAxisPosition.BOTTOM);
         xLabels.setDrawGridLines(false);

        leftAxis = chart.getAxisLeft();
         leftAxis.setDrawGridLines(false);
        leftAxis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
        leftAxis.setAxisMinimum(0f);
        val rightAxis = chart.getAxisRight();

        rightAxis.setEnabled(false);
        chart.getAxisLeft().setDrawGridLines(false)
        chart.getViewPortHandler().setMaximumScaleX(1f);
        chart.getViewPortHandler().setMaximumScaleY(1f);

    }

    /**
     * Loads 30-day totals for symbol, which is "all" or a coin title, and feeds the history to the
     * chart. The list is reversed before charting, so bars run in the opposite order to the
     * server's list.
     */
    private fun init30BumpInfo(symbol: String) {
        requestApi
            .getBumpAllInfoThirty(symbol)
            .compose(RxUtils.RxTransformers.applySchedulers(this@BurstInfoActivity, true))
            .map<BumpAllInfoThirty>(ResponseDataFunction())
            .subscribe(object : ErrorHandleSubscriber<BumpAllInfoThirty>(appComponent.rxErrorHandler()) {

                override fun onNext(bmpallInfoThirty: BumpAllInfoThirty) {
                    // Example: a totalAmountUsd of 123456 gives the format result "12.35,万", which
                    // is shown as "$12.35万".
                    tvthirtydayTotal.text =
                        "$" + format(bmpallInfoThirty.totalAmountUsd.toFloat())!!.replace(",", "");
                    // These two labels receive only the unit part of the same formatted total,
                    // such as "万", or no unit when the total is under 10,000.
                    fallbump.text = getString(R.string.susdt_short,format(bmpallInfoThirty.totalAmountUsd.toFloat())!!.split(",")[1] )
                    fallbump1.text = getString(R.string.susdt_longbmp,format(bmpallInfoThirty.totalAmountUsd.toFloat())!!.split(",")[1])
                    // The long/short rate is truncated, not rounded, to four decimals.
                    tvlongshortrate.text =
                        MoneyFormatter.formatFourDecimalsTruncated(bmpallInfoThirty.totalRate.toDouble())
                    initDataChartData(
                        bmpallInfoThirty.blastHistoryVOS.reversed()
                    )
                }
            })
    }

    /**
     * Builds one stacked bar per history item, with x equal to the list index. The sell amount is
     * the first stack segment and buy is the second. It then either swaps the values into the
     * existing data set or, on first use, creates the data set, formatters and colours.
     */
    private fun initDataChartData(blastHistoryVOS: List<BlastHistoryVOS>) {
        val values = ArrayList<BarEntry>()
        val xLabelValue = ArrayList<String>()
        for (i in blastHistoryVOS) {
            // Each label drops the first five characters of dateStr. A dateStr shorter than five
            // characters would throw here.
            xLabelValue.add(i.dateStr.substring(5, i.dateStr.length))
        }
        for (i in blastHistoryVOS.indices) {
            // x is the list index, which the selection listener turns back into an index with
            // e.x.toInt().
            values.add(
                BarEntry(
                    i.toFloat(),
                    floatArrayOf(
                        blastHistoryVOS[i].blastSellAmount.toFloat(),
                        blastHistoryVOS[i].blastBuyAmount.toFloat()
                    )
                )
            )
        }
        // Later calls reuse data set 0 and only replace its entries. The formatters and colours
        // set in the else branch are kept from the first call.
        if (chart.getData() != null &&
            chart.getData().getDataSetCount() > 0
        ) {
            val set1 =
                chart.getData().getDataSetByIndex(0) as BarDataSet
            set1.setValues(values);
            // Both notifications are needed: the data recalculates its min and max, and the chart
            // recalculates its axes.
            chart.getData().notifyDataChanged();
            chart.notifyDataSetChanged();
        } else {
            val set1 = BarDataSet(values, null);
            set1.setStackLabels(arrayOf(""))
            set1.setBarShadowColor(resources.getColor(R.color.transparent))
            // There are two colours, one per stack segment: the first palette entry is used for
            // sell and the second for buy.
            set1.colors = getColors().toList()
            set1.setDrawValues(false);
            val dataSets = ArrayList<IBarDataSet>()
            dataSets.add(set1);
            // For the Y labels, the value is rendered as a plain eight-decimal string, reparsed
            // and scaled by format, with the comma removed. For example, 25000 shows as "2.50万".
            // If the reparse throws, the plain string is shown instead.
            leftAxis.setValueFormatter(object : ValueFormatter() {
                override fun getFormattedValue(value: Float): String {
                    return try {
                        format(
                            MoneyFormatter.formatEightDecimalsPlain(value).toFloat()
                        )!!.replace(",", "")
                    } catch (e: Exception) {
                        MoneyFormatter.formatEightDecimalsPlain(value)
                    }
                }
            })
            if (UserSharedPreferences.getInstance().isNightVersion) {
                leftAxis.setTextColor(resources.getColor(R.color.chart_text_night))
                xLabels.textColor = resources.getColor(R.color.chart_text_night)
            } else {
                leftAxis.setTextColor(resources.getColor(R.color.chart_text))
                xLabels.textColor = resources.getColor(R.color.chart_text)

            }
            xLabels.setValueFormatter(object : ValueFormatter() {
                override fun getFormattedValue(value: Float): String {
                    // Maps an axis value to its date label by truncating it to an index. A value
                    // outside the label list would throw.
                    return xLabelValue.get(value.toInt())
                }
            });
            val data = BarData(dataSets);
            data.setValueFormatter(object : StackedValueFormatter(true, "", 0) {});

            chart.setData(data);
            chart.setFitBars(true);
        }
        //圖表高亮
        chart.getData().setHighlightEnabled(true);

        chart.setFitBars(true);
        chart.invalidate();
        //圖例
        val legend = chart.getLegend()
        // The legend is hidden, so the empty stack label and null set label never show.
        legend.isEnabled = false



        // Registered on every call and replacing the previous listener, so taps always read the
        // list passed to this call.
        chart.setOnChartValueSelectedListener(object : OnChartValueSelectedListener {
            override fun onValueSelected(
                e: Entry?,
                h: Highlight?
            ) {
                // Both branches show the detail panel and fill it the same way. Selecting a tab
                // hides the panel again.
                if (rlchartinfo.visibility == View.GONE) {
                    rlchartinfo.visibility = View.VISIBLE
                    if (e != null) {
                        // e.x.toInt() is the history index assigned when the entries were built.
                        charttime.text = blastHistoryVOS[e.x.toInt()].dateStr
                        // The buy amount follows the more_bmpinfo text and the sell amount follows
                        // the shortbmp text, with the comma removed. For example, 1500 shows as
                        // "1500.00".
                        tvlongbmp.text =
                            getString(R.string.more_bmpinfo) + format(blastHistoryVOS[e.x.toInt()].blastBuyAmount.toFloat())!!.replace(
                                ",",
                                ""
                            )
                        tvlongbmp1.text = getString(R.string.shortbmp) + format(
                            blastHistoryVOS[e.x.toInt()].blastSellAmount.toFloat()
                        )!!.replace(",", "")
                    }
                } else {
                    rlchartinfo.visibility = View.VISIBLE
                    if (e != null) {
                        charttime.text = blastHistoryVOS[e.x.toInt()].dateStr
                        tvlongbmp.text =
                            getString(R.string.more_bmpinfo) + format(blastHistoryVOS[e.x.toInt()].blastBuyAmount.toFloat())!!.replace(
                                ",",
                                ""
                            )
                        tvlongbmp1.text = getString(R.string.shortbmp) + format(
                            blastHistoryVOS[e.x.toInt()].blastSellAmount.toFloat()
                        )!!.replace(",", "")
                    }
                }
            }

            // Nothing is cleared on deselection, so the last bar's values stay in the panel.
            override fun onNothingSelected() {

            }
        })
    }

    private fun initRecyclerview() {
        // The coin list and the single-contract list are three-column grids. The exchange list is
        // a vertical FixedLinearLayoutManager list.
        rvcoinbmp.layoutManager = GridLayoutManager(this, 3, GridLayoutManager.VERTICAL, false)
        coinBmpAdapter = CoinBmpAdapter()
        rvcoinbmp?.adapter = coinBmpAdapter

        rvexbump.layoutManager =
            FixedLinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        exBumpAdapter = ExBumpAdapter()
        rvexbump?.adapter = exBumpAdapter


        rvsinglecontract.layoutManager = GridLayoutManager(this, 3, GridLayoutManager.VERTICAL, false)
        singleContractAdapter = SingleContractAdapter()
        rvsinglecontract?.adapter = singleContractAdapter

    }

    /**
     * There are six time buttons in two rows. rl26/rl261 choose "1h" (type 0), rl25/rl251 choose
     * "4h" (type 1) and rl24/rl241 choose "24h" (type 2). Each one updates timetype, highlights
     * the matching button in both rows through setselectTime, and reloads getBumpAllInfo.
     */
    private fun initEvents() {
        toolbar_title.text = getString(R.string.burset_tongji)
        if (UserSharedPreferences.getInstance().isNightVersion){
            scorllview.setBackgroundResource(R.color.black21_night)
        }else{
            scorllview.setBackgroundResource(R.color.black21)
        }

        rl24.setOnClickListener {
            // setselectTime does not read timetype, so setting timetype after this call is
            // equivalent.
            setselectTime(2,true)
            timetype="24h"
            initBumpInfo()
        }

        rl241.setOnClickListener {
            timetype="24h"
            setselectTime(2,false)
            initBumpInfo()

        }

        rl25.setOnClickListener {
            timetype="4h"
            setselectTime(1,true)
            initBumpInfo()

        }

        rl251.setOnClickListener {
            timetype="4h"

            setselectTime(1,false)
            initBumpInfo()

        }

        rl26.setOnClickListener {
            timetype="1h"

            setselectTime(0,true)
            initBumpInfo()

        }
        rl261.setOnClickListener {
            timetype="1h"
            setselectTime(0,false)
            initBumpInfo()

        }
    }

    /**
     * The coin-list response makes the scroll view visible, builds the tabs and only then loads
     * the totals, so the tab views exist before any tab listener can fire.
     */
    private fun initCoinInfo() {
        requestApi
            .getBlastCoinList()
            .compose(RxUtils.RxTransformers.applySchedulers(this@BurstInfoActivity, true))
            .map<List<String>>(ResponseDataFunction())
            .subscribe(object : ErrorHandleSubscriber<List<String>>(appComponent.rxErrorHandler()) {
                override fun onNext(resultList: List<String>) {
                    scorllview.visibility = View.VISIBLE
                    initTabLayout(resultList)
                    initBumpInfo()
                }
            })
    }

    /**
     * Reloads overall totals for timetype alone. The request carries no coin, whichever tab is
     * selected.
     */
    private fun initBumpInfo() {
        requestApi
            .getBumpAllInfo(timetype)
            .compose(RxUtils.RxTransformers.applySchedulers(this@BurstInfoActivity, true))
            .map<BumpAllInfo>(ResponseDataFunction())
            .subscribe(object : ErrorHandleSubscriber<BumpAllInfo>(appComponent.rxErrorHandler()) {

                override fun onNext(bumpAllInfo: BumpAllInfo) {
                    // The USD totals are split: the number part, such as "12.35", goes to
                    // tvbuptotal1 and tvbuptotal, and the unit goes to the views ending in d. The
                    // CNY lines keep number and unit joined.
                    tvbuptotal1.text = "$" + format(bumpAllInfo.usd1hBlastTotal.toFloat())!!.split(",")[0];
                    tvbuptotal.text = "$" + format(bumpAllInfo.usd24hBlastTotal.toFloat())!!.split(",")[0];
                tvbuptotal1d.text = format(bumpAllInfo.usd1hBlastTotal.toFloat())!!.split(",")[1];
                tvbuptotald.text = format(bumpAllInfo.usd24hBlastTotal.toFloat())!!.split(",")[1];
                tvbuptotal1cny.text = "≈￥" + format(bumpAllInfo.cny1hBlastTotal.toFloat())!!.replace(",","");
                tvbuptotalcny.text = "≈￥" + format(bumpAllInfo.cny24hBlastTotal.toFloat())!!.replace(",","");
                rlinfo0.visibility = View.VISIBLE
                rlinfo1.visibility = View.VISIBLE
                // The span assumes the person count starts at character 9 of the formatted
                // _24_sdeadman text and colours count length + 1 characters from there. For
                // example, a count of 1234 colours indices 9 to 13. An end beyond the text length
                // makes setSpan throw.
                tvdeath.text = getString(R.string._24_sdeadman,bumpAllInfo.blast24hTotalPersonNum.toString())
                    val spanTxt =
                        SpannableStringBuilder(tvdeath.text.toString())
                    spanTxt.setSpan(
                        ForegroundColorSpan(
                            resources.getColor(R.color.orange_8500)
                        ),
                        9,
                        bumpAllInfo.blast24hTotalPersonNum.toString().length + 10,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                    tvdeath.text = spanTxt

                // Colouring starts blastMaxExchange.length + 12 characters in and runs to the end,
                // so it relies on the s_sdeathplace text's layout. For example, a 6-character
                // exchange name starts the colour at index 18.
                tvdeathplace.text = getString(R.string.s_sdeathplace,bumpAllInfo.blastMaxExchange, format(bumpAllInfo.blastMaxCount.toFloat())!!.replace(",",""))
                    val spanTxt1 =
                        SpannableStringBuilder(tvdeathplace.text.toString())
                    spanTxt1.setSpan(
                        ForegroundColorSpan(
                            resources.getColor(R.color.orange_8500)
                        ),
                        bumpAllInfo.blastMaxExchange.length + 12,
                        tvdeathplace.text.toString().length,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                    tvdeathplace.text = spanTxt1
                // Both branches replace the coin and exchange list contents with this response.
                if (isFirst) {
                        coinBmpAdapter.setNewData(bumpAllInfo.blastCoinVos)
                        exBumpAdapter.setNewData(bumpAllInfo.blastExchangeVOS)
                    } else {
                        coinBmpAdapter.setNewData(bumpAllInfo.blastCoinVos)
                        exBumpAdapter.setNewData(bumpAllInfo.blastExchangeVOS)
                    }
                    isFirst = false

                }
            })
    }


    /**
     * Layout whose views the synthetic imports expose as properties.
     */
    override fun initView(savedInstanceState: Bundle?): Int = R.layout.activity_burstinfo

    /**
     * Adds one tab per coin title, each with a TextView as its custom view. Tab 0 is labelled with
     * R.string.all rather than titles[0], and selecting it loads the overall data instead of a
     * coin.
     */
    private fun initTabLayout(titles: List<String>) {
        tv_bmpinfo.text = getString(R.string.all_internet)+getString(R.string.burmpinfo)
        tvtitlecoin.text = getString(R.string.coin_bumpinfo)
        titles.forEachIndexed { index, _ ->
            tab_layout.addTab(tab_layout.newTab())
            // getTabAt(index) finds the tab just added because tabs are appended in title order.
            val tab = tab_layout.getTabAt(index)
            tab?.apply {
                //可以自定义 自己的Tab布局

                val tabiew = TextView(this@BurstInfoActivity)
                tabiew.layoutParams = LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
                if (index==0){
                    tabiew.text = getString(R.string.all)
                }else{
                    tabiew.text = titles[index]
                }
                tabiew.textSize = 13F
                if (UserSharedPreferences.getInstance().isNightVersion) {
                    tabiew.setTextColor(Color.parseColor("#3B3B3E"))
                }else{
                    tabiew.setTextColor(Color.parseColor("#E6E6E6"))

                }
                tabiew.typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
                customView = tabiew
                tag = index
            }
        }
        // Tab 0 is selected before the listener is attached, so no callback fires for it. Its data
        // comes from the initBumpInfo call after this method and from init30BumpInfo("all") in
        // initData.
        tab_layout.getTabAt(0)?.select()
        tab_layout.setSelectedTabIndicatorColor(Color.parseColor("#FF8500"))
        tab_layout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) {
                tab?.apply {
                    // The headline totals show "--" until the new request answers. The unit views
                    // tvbuptotal1d and tvbuptotald keep their old text meanwhile.
                    tvbuptotal1.text="--"
                    tvbuptotal1cny.text="--"
                    tvbuptotal.text="--"
                    tvbuptotalcny.text="--"
                    // Any tab other than 0 hides the overall panels and lists, shows the
                    // single-coin ones, and loads that coin's 1h/24h totals and 30-day chart.
                    if (position!=0){
                        rlcoinbumpall.visibility=View.GONE
                        rlcoinbumpsingle.visibility=View.VISIBLE
                        rlinfo0.visibility=View.GONE
                        rlinfo1.visibility=View.GONE
                        tvbumpintime1.text=titles[position]+getString(R.string._1h_bpinfo)
                        tvbumpintime.text=titles[position]+getString(R.string._24bp_info)
                        rvcoinbmp.visibility=View.GONE
                        rvsinglecontract.visibility=View.VISIBLE
                        initSingleCoinBpInfo(titles[position])
                        rlinfofrom.visibility=View.VISIBLE
                        allcoinbpminfo.visibility=View.GONE
                        rvexbump.visibility=View.GONE
                        tv_bmpinfo.text = titles[position]+getString(R.string.burmpinfo)
                        tvtitlecoin.text = titles[position]+getString(R.string.burmpinfo)
                        init30BumpInfo(titles[position])
                    }else{
                        // Tab 0 restores the overall panels and lists, then reloads the overall
                        // totals for the current timetype and the 30-day chart for "all".
                        tv_bmpinfo.text = getString(R.string.all_internet)+getString(R.string.burmpinfo)
                        tvtitlecoin.text = getString(R.string.coin_bumpinfo)
                        rlcoinbumpsingle.visibility=View.GONE
                        rlcoinbumpall.visibility=View.VISIBLE
                        rlinfo0.visibility=View.VISIBLE
                        rlinfo1.visibility=View.VISIBLE
                        tvbumpintime1.text=getString(R.string._1h_bpinfo)
                        tvbumpintime.text=getString(R.string._24bp_info)
                        rvcoinbmp.visibility=View.VISIBLE
                        rvsinglecontract.visibility=View.GONE
                        rlinfofrom.visibility=View.GONE
                        allcoinbpminfo.visibility=View.VISIBLE
                        rvexbump.visibility=View.VISIBLE
                        initBumpInfo()
                        init30BumpInfo("all")
                    }
                }
                // Runs on every selection, so the detail panel of a bar from the previous chart is
                // hidden.
                rlchartinfo.visibility=View.GONE

            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {

            }

            override fun onTabReselected(tab: TabLayout.Tab?) {

            }
        })
    }

    /**
     * Loads one coin's totals using the same number/unit split as initBumpInfo. The two secondary
     * lines show the value followed by the coin name instead of a ￥ amount.
     */
    private fun initSingleCoinBpInfo(coin: String) {
        requestApi
            .getSingleCoinBpInfo(coin)
            .compose(RxUtils.RxTransformers.applySchedulers(this@BurstInfoActivity, true))
            .map<SingleCoinBpInfo>(ResponseDataFunction())
            .subscribe(object : ErrorHandleSubscriber<SingleCoinBpInfo>(appComponent.rxErrorHandler()) {
                override fun onNext(singleCoinBpInfo: SingleCoinBpInfo) {
                    tvbuptotal1.text = "$" + format(singleCoinBpInfo.blastUsd1hTotal.toFloat())!!.split(",")[0];
                    tvbuptotal.text = "$" + format(singleCoinBpInfo.blastUsd24hTotal.toFloat())!!.split(",")[0];
                    tvbuptotal1d.text = format(singleCoinBpInfo.blastUsd1hTotal.toFloat())!!.split(",")[1];
                    tvbuptotald.text =  format(singleCoinBpInfo.blastUsd24hTotal.toFloat())!!.split(",")[1];
                    tvbuptotal1cny.text = "≈" + format(singleCoinBpInfo.blastCny1hTotal)!!.replace(",","") + coin;
                    tvbuptotalcny.text = "≈" + format(singleCoinBpInfo.blastCny24hTotal)!!.replace(",","") + coin
                    // The contract grid is replaced with this coin's detail list.
                    singleContractAdapter.setNewData(singleCoinBpInfo.blastOneDetailVOS)
                }
            })
    }

    /**
     * Thresholds for format, in ascending order and paired by index with units: 10,000 maps to 万
     * and 100,000,000 maps to 亿.
     */
    private val values = intArrayOf(10_000, 100_000_000)
    private val units = arrayOf("万", "亿")
    /**
     * Scans the thresholds from largest down and divides by the first one the value reaches. So
     * 250,000,000 gives "2.50,亿", 25,000 gives "2.50,万", and 500 or any negative value gives
     * "500.00," with no unit. Callers either split on the comma or remove it. The result is never
     * null despite the nullable type.
     */
    fun format(value: Float): String? {
        var unit = ""
        var value = value
        for (i in values.indices.reversed()) {
            if (value >= values[i]) {
                value /= values[i].toFloat()
                unit = units[i]
                break
            }
        }
        // The output uses a fixed locale, so the decimal point is always a dot and the only
        // comma is the one before the unit.
        return String.format(Locale.US, "%.2f", value) + "," + unit
    }

    companion object {
        /**
         * Starts this screen from activity. With a null activity, the safe call skips
         * startActivity.
         */
        fun start(activity: FragmentActivity?) {
            val intent = Intent(activity, BurstInfoActivity::class.java)
            activity?.startActivity(intent)
        }
    }
    /**
     * Two-colour palette for the stacked bars. getColorPalette returns the companion array itself,
     * which getColors copies before use.
     */
    class NewColorTemplate: ColorTemplate() {
        companion object {
            private val colors: IntArray = intArrayOf(ColorTemplate.rgb("#F0637A"), ColorTemplate.rgb("#10AB8D"))

            fun getColorPalette():IntArray {
                return colors
            }
        }
    }
    /**
     * Same scaling as the outer format but uses the device default locale, so the decimal
     * separator follows the device settings. getFormattedValue first passes the value through
     * BigDecimal.toPlainString to avoid exponent notation before reparsing it as a Float.
     */
    class CustomYValueFormatter: ValueFormatter() {
        private val thresholds = intArrayOf(10_000, 100_000_000)
        private val units = arrayOf("万", "亿")
        override fun getFormattedValue(value: Float, axis: AxisBase?): String {
            return format(
                BigDecimal(value.toString()).toPlainString().toFloat()
            )!!
        }
        fun format(value: Float): String? {
            var unit = ""
            var value = value
            for (i in thresholds.indices.reversed()) {
                if (value >= thresholds[i]) {
                    value /= thresholds[i].toFloat()
                    unit = units[i]
                    break
                }
            }
            return String.format(Locale.getDefault(), "%.2f", value) + "," + unit
        }
    }
    /**
     * Highlights the button for type (0 is 1h, 1 is 4h, 2 is 24h) with shape_rectanger in the
     * first row and greys the other two, using the night grey drawable when night mode is on.
     */
    fun setselectTime(type:Int,isSelectTop1:Boolean){
        if (!UserSharedPreferences.getInstance().isNightVersion) {
            if (type==2){
                rl24.setBackgroundResource(R.drawable.shape_rectanger)
                rl25.setBackgroundResource(R.drawable.shape_rect_gray)
                rl26.setBackgroundResource(R.drawable.shape_rect_gray)
            }else if (type==1){
                rl24.setBackgroundResource(R.drawable.shape_rect_gray)
                rl25.setBackgroundResource(R.drawable.shape_rectanger)
                rl26.setBackgroundResource(R.drawable.shape_rect_gray)
            }else{
                rl24.setBackgroundResource(R.drawable.shape_rect_gray)
                rl25.setBackgroundResource(R.drawable.shape_rect_gray)
                rl26.setBackgroundResource(R.drawable.shape_rectanger)
            }
        }else{
            if (type==2){
                rl24.setBackgroundResource(R.drawable.shape_rectanger)
                rl25.setBackgroundResource(R.drawable.shape_rect_gray_night)
                rl26.setBackgroundResource(R.drawable.shape_rect_gray_night)
            }else if (type==1){
                rl24.setBackgroundResource(R.drawable.shape_rect_gray_night)
                rl25.setBackgroundResource(R.drawable.shape_rectanger)
                rl26.setBackgroundResource(R.drawable.shape_rect_gray_night)
            }else{
                rl24.setBackgroundResource(R.drawable.shape_rect_gray_night)
                rl25.setBackgroundResource(R.drawable.shape_rect_gray_night)
                rl26.setBackgroundResource(R.drawable.shape_rectanger)
            }
        }

        // The second row mirrors the first, so both rows always show the same selected window.
        if (!UserSharedPreferences.getInstance().isNightVersion) {
            if (type==2){
                rl241.setBackgroundResource(R.drawable.shape_rectanger)
                rl251.setBackgroundResource(R.drawable.shape_rect_gray)
                rl261.setBackgroundResource(R.drawable.shape_rect_gray)
            }else if (type==1){
                rl241.setBackgroundResource(R.drawable.shape_rect_gray)
                rl251.setBackgroundResource(R.drawable.shape_rectanger)
                rl261.setBackgroundResource(R.drawable.shape_rect_gray)
            }else{
                rl241.setBackgroundResource(R.drawable.shape_rect_gray)
                rl251.setBackgroundResource(R.drawable.shape_rect_gray)
                rl261.setBackgroundResource(R.drawable.shape_rectanger)
            }
        }else{
            if (type==2){
                rl241.setBackgroundResource(R.drawable.shape_rectanger)
                rl251.setBackgroundResource(R.drawable.shape_rect_gray_night)
                rl261.setBackgroundResource(R.drawable.shape_rect_gray_night)
            }else if (type==1){
                rl241.setBackgroundResource(R.drawable.shape_rect_gray_night)
                rl251.setBackgroundResource(R.drawable.shape_rectanger)
                rl261.setBackgroundResource(R.drawable.shape_rect_gray_night)
            }else{
                rl241.setBackgroundResource(R.drawable.shape_rect_gray_night)
                rl251.setBackgroundResource(R.drawable.shape_rect_gray_night)
                rl261.setBackgroundResource(R.drawable.shape_rectanger)
            }
        }

    }
    /**
     * Copies the two palette colours into a new array, so the chart data set does not share the
     * companion array.
     */
    private fun getColors(): IntArray {
        val data=IntArray(2)
        System.arraycopy(NewColorTemplate.getColorPalette(), 0, data, 0, 2)
        return data
    }
}
