/*
 * Implements a contract calculator screen with three tab-selected modes: profit and loss from open
 * and close prices, the close price that yields a target profit, and a liquidation price. Three
 * integer fields hold the mode, direction and margin type, and the tab and radio listeners set
 * them before recalculating. Every input path ends in calculResult, which reads the five text
 * fields and stops with dashes from resetResult when input is missing. Otherwise it writes into
 * tvDepositNum, tvPnl and tvEarningRate. Text fields reach calculResult through debounced
 * RxBinding streams. Only the liquidation mode needs the risk percentages that requestData loads
 * once from ContractApi at startup.
 */
package io.orange.exchange.mvp.ui.contract

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.text.InputType
import android.view.View
import android.widget.LinearLayout
import android.widget.RadioButton

import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity

import com.gyf.immersionbar.ImmersionBar
import com.jakewharton.rxbinding3.widget.textChanges
import com.jess.arms.di.component.AppComponent
import com.jess.arms.mvp.IPresenter
import com.jess.arms.mvp.IView

import io.orange.exchange.R
import io.orange.exchange.app.BoxExActivity
import io.orange.exchange.app.ResponseDataFunction
import io.orange.exchange.customview.DecimalInputFilter
import io.orange.exchange.customview.NegativeDecimalInputFilter
import io.orange.exchange.mvp.entity.response.RiskForCalculator
import io.orange.exchange.mvp.model.api.ContractApi
import io.orange.exchange.utils.MoneyFormatter
import io.orange.exchange.utils.RxUtils
import io.orange.exchange.utils.SharedPrefUtils
import io.orange.exchange.utils.SharedPreferenceInstance as UserSharedPreferences
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer

import java.util.concurrent.TimeUnit

import kotlinx.android.synthetic.main.activity_calculator.*

import me.jessyan.rxerrorhandler.handler.ErrorHandleSubscriber

/**
 * Serves as its own IView with a plain IPresenter type. All logic lives in the activity, and the
 * only network call is the risk request in requestData.
 */
class CalculatorActivity : BoxExActivity<IPresenter>(), IView {

    //计算器类型 0.平仓盈亏（默认） 1.解除强平工具 2.强平
    private var mCalculatorType = 0
    //类型 0.看多/平空（默认） 1.看空/平多
    private var mBuyAndSellType = 0
    //0.全仓（默认）1.逐仓
    private var mAccountType = 0

    /**
     * Coin symbol from the launch intent. initData sets it before requestData sends it, along with
     * "USDT", to the risk endpoints.
     */
    var coinname: String = ""

    /**
     * Stores the component and builds the ContractApi service. requestData and its error
     * subscribers use both lateinit fields, so they must be set before initData runs.
     */
    override fun setupActivityComponent(appComponent: AppComponent) {
        this.appComponent = appComponent
        mContractApi = appComponent.repositoryManager().obtainRetrofitService(ContractApi::class.java)
    }

    /**
     * Only supplies the layout resource. Views are reached through synthetic properties and
     * findViewById once it is inflated.
     */
    override fun initView(savedInstanceState: Bundle?): Int {

        return R.layout.activity_calculator

    }

    @SuppressLint("CheckResult")
    override fun initData(savedInstanceState: Bundle?) {
        ImmersionBar.with(this)
            .barColor(R.color.black5)
            .init()

        // Read before requestData, which passes this value to the risk endpoint.
        coinname = intent.getStringExtra("coinname")

        toolbar_title.text = getString(R.string.calculator)
        toolbar.setBackgroundResource(R.color.black5)
        // initWidget selects the PnL tab and the cross-margin button, so the screen opens in mode
        // 0, long, cross.
        initWidget()

        requestData()

        // Four decimal places for the balance, count, open price and close-price fields.
        // etMultiple gets no filter at all.
        limitDecimal(4)

    }

    /**
     * Returns true. The status bar colour is set instead by the ImmersionBar call at the top of
     * initData.
     */
    override fun isForbidSystemBarSet(): Boolean {

        return true
    }

    /**
     * Gives three fields a DecimalInputFilter and gives etUnwindPrice the negative variant. That
     * matches the signed input type the mode 1 tab allows there, so a negative target can be
     * entered.
     */
    private fun limitDecimal(precision: Int) {

        val filters = DecimalInputFilter()
        filters.setPrecision(precision)
        val lstFilter: MutableList<DecimalInputFilter> = ArrayList<DecimalInputFilter>()
        lstFilter.add(filters)

        val filtersForMinus = NegativeDecimalInputFilter()
        filtersForMinus.setPrecision(precision)
        val lstFiltersForMinus: MutableList<NegativeDecimalInputFilter> = ArrayList()
        lstFiltersForMinus.add(filtersForMinus)


        // toTypedArray builds a new array for each field, but all three arrays hold the same
        // single filter instance.
        etAccountBalance.filters = lstFilter.toTypedArray()
        etOpenCount.filters = lstFilter.toTypedArray()
        etOpenPrice.filters = lstFilter.toTypedArray()
        etUnwindPrice.filters = lstFiltersForMinus.toTypedArray()

    }

    /**
     * Fetches the risk percentages once, and the preference flag picks the mock endpoint over the
     * live one. The result is only stored, and only mode 2 of calculResult reads it. On error the
     * field stays null and that mode shows dashes.
     */
    private fun requestData() {

        if (SharedPrefUtils.getBoolean("ismnpan")) {

            mContractApi.getMockRisk("USDT",coinname)
                .compose(RxUtils.RxTransformers.bindLifecycle(this,lifecycle = false))
                .map(ResponseDataFunction())
                .subscribe(object : ErrorHandleSubscriber<RiskForCalculator>(appComponent.rxErrorHandler()){
                    override fun onNext(riskForCalculator: RiskForCalculator) {
                        // No recalculation is triggered here. A liquidation result therefore
                        // appears only on the next input change after the response arrives.
                        mRiskForCalculator = riskForCalculator
                     }

                })

        }
        else {
            mContractApi.getRisk("USDT",coinname)
                .compose(RxUtils.RxTransformers.bindLifecycle(this,lifecycle = false))
                .map(ResponseDataFunction())
                .subscribe(object : ErrorHandleSubscriber<RiskForCalculator>(appComponent.rxErrorHandler()){
                    override fun onNext(riskForCalculator: RiskForCalculator) {
                        mRiskForCalculator = riskForCalculator
                    }

                })

        }

    }

    /**
     * Wires the three tabs, the direction and margin radio buttons, and the five text fields.
     * Order matters: the PnL tab is clicked before the radio listeners exist, and tvAllAccount is
     * clicked after its own listener is attached.
     */
    private fun initWidget() {

        findViewById<LinearLayout>(R.id.llTabPnl).setOnClickListener(object : View.OnClickListener{
            override fun onClick(it: View) {
                clearInput()

                mCalculatorType = 0

                tvPNL.setTextColor(ContextCompat.getColor(this@CalculatorActivity, R.color.themeColor))
                tvUnwindPrice.setTextColor(ContextCompat.getColor(this@CalculatorActivity, R.color.gray22))
                tvForceUnwindPrice.setTextColor(ContextCompat.getColor(this@CalculatorActivity, R.color.gray22))

                tvTypeApplyingLine.visibility = View.VISIBLE
                tvTypeCompletedLine.visibility = View.INVISIBLE
                tvTypeCanceledLine.visibility = View.INVISIBLE

                // Mode 0 hides the balance row and shows the close-price input, the deposit and
                // the return rate.
                llAccountBalance.visibility = View.GONE
                includeLine.visibility = View.GONE
                llUnwindPrice.visibility = View.VISIBLE
                viewLineForEarning.visibility = View.VISIBLE

                tvUnwind.text = getString(R.string.unwind_price1)
                etUnwindPrice.hint = getString(R.string.input_unwind_price)
                tvEarning.text = getString(R.string.earning_usdt)

                llDeposit.visibility = View.VISIBLE
                llTabForceUnwind.visibility = View.VISIBLE
                llEarningRate.visibility = View.VISIBLE


                // Unsigned decimal here. Only mode 1 allows a minus sign in this field.
                etUnwindPrice.inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL


            }

        })
        // Fires the handler above at startup. clearInput then clicks tvRise and tvAllAccount
        // before their listeners are attached, so those clicks only check the buttons and
        // mBuyAndSellType keeps its default 0.
        findViewById<LinearLayout>(R.id.llTabPnl).performClick()

        findViewById<LinearLayout>(R.id.llTabUnwindPrice).setOnClickListener(object : View.OnClickListener{
            override fun onClick(it: View) {
                clearInput()

                mCalculatorType = 1

                tvPNL.setTextColor(ContextCompat.getColor(this@CalculatorActivity, R.color.gray22))
                tvUnwindPrice.setTextColor(ContextCompat.getColor(this@CalculatorActivity, R.color.themeColor))
                tvForceUnwindPrice.setTextColor(ContextCompat.getColor(this@CalculatorActivity, R.color.gray22))

                tvTypeApplyingLine.visibility = View.INVISIBLE
                tvTypeCompletedLine.visibility = View.VISIBLE
                tvTypeCanceledLine.visibility = View.INVISIBLE

                llAccountBalance.visibility = View.GONE
                includeLine.visibility = View.GONE
                llUnwindPrice.visibility = View.VISIBLE
                viewLineForEarning.visibility = View.VISIBLE

                // Mode 1 swaps the labels. etUnwindPrice now takes the target profit, and tvPnl
                // shows the close price that would yield it, computed in branch 1 of calculResult.
                tvUnwind.text = getString(R.string.earning_usdt)
                etUnwindPrice.hint = getString(R.string.input_earning_price)
                tvEarning.text = getString(R.string.unwind_price_usdt)

                llDeposit.visibility = View.VISIBLE
                llTabForceUnwind.visibility = View.VISIBLE
                llEarningRate.visibility = View.GONE


                // Signed input, so a negative target profit can be typed. calculResult waits on a
                // lone "-" until a digit follows.
                etUnwindPrice.inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_SIGNED or InputType.TYPE_NUMBER_FLAG_DECIMAL

            }

        })

        findViewById<LinearLayout>(R.id.llTabForceUnwindPrice).setOnClickListener(object : View.OnClickListener{
            override fun onClick(it: View) {
                // clearInput clicks tvAllAccount while mCalculatorType still holds the previous
                // mode, so that listener's balance-row toggle does not fire. The rows are made
                // visible explicitly below instead.
                clearInput()

                mCalculatorType = 2

                tvPNL.setTextColor(ContextCompat.getColor(this@CalculatorActivity, R.color.gray22))
                tvUnwindPrice.setTextColor(ContextCompat.getColor(this@CalculatorActivity, R.color.gray22))
                tvForceUnwindPrice.setTextColor(ContextCompat.getColor(this@CalculatorActivity, R.color.themeColor))

                tvTypeApplyingLine.visibility = View.INVISIBLE
                tvTypeCompletedLine.visibility = View.INVISIBLE
                tvTypeCanceledLine.visibility = View.VISIBLE

                // Mode 2 needs the account balance for cross margin and no close price. The
                // deposit and rate rows are hidden, so calculResult leaves tvDepositNum untouched
                // in that branch.
                llAccountBalance.visibility = View.VISIBLE
                includeLine.visibility = View.VISIBLE

                tvEarning.text = getString(R.string.force_unwind_price_usdt)

                llUnwindPrice.visibility = View.GONE
                viewLineForEarning.visibility = View.GONE
                llTabForceUnwind.visibility = View.VISIBLE

                llDeposit.visibility = View.GONE
                llEarningRate.visibility = View.GONE


                etUnwindPrice.inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL

            }

        })

        findViewById<RadioButton>(R.id.tvRise).setOnClickListener(object : View.OnClickListener{
            override fun onClick(it: View) {
                mBuyAndSellType = 0

                // Text colours depend on the night-version flag from the service line data.
                if(UserSharedPreferences.getAllServiceLineData().isNightVersion) {
                    tvRise.setTextColor(ContextCompat.getColor(this@CalculatorActivity, R.color.white))
                    tvFall.setTextColor(ContextCompat.getColor(this@CalculatorActivity, R.color.bgGray2))
                }
                else {
                    tvRise.setTextColor(ContextCompat.getColor(this@CalculatorActivity, R.color.rise))
                    tvFall.setTextColor(ContextCompat.getColor(this@CalculatorActivity, R.color.gray10))
                }

                // Recalculates at once, without the debounce the text fields use.
                calculResult()

            }

        })

        findViewById<RadioButton>(R.id.tvFall).setOnClickListener(object : View.OnClickListener{
            override fun onClick(it: View) {
                mBuyAndSellType = 1

                if(UserSharedPreferences.getAllServiceLineData().isNightVersion) {
                    tvRise.setTextColor(ContextCompat.getColor(this@CalculatorActivity, R.color.bgGray2))
                    tvFall.setTextColor(ContextCompat.getColor(this@CalculatorActivity, R.color.white))
                }
                else {
                    tvRise.setTextColor(ContextCompat.getColor(this@CalculatorActivity, R.color.gray10))
                    tvFall.setTextColor(ContextCompat.getColor(this@CalculatorActivity, R.color.fall))
                }

                calculResult()

            }

        })

        findViewById<RadioButton>(R.id.tvAllAccount).setOnClickListener(object : View.OnClickListener{
            override fun onClick(it: View) {
                mAccountType = 0

                // Only in liquidation mode is the balance row tied to the margin type, because
                // only the cross formula uses the balance.
                if (mCalculatorType==2) {
                    llAccountBalance.visibility = View.VISIBLE
                    includeLine.visibility = View.VISIBLE
                }


                if(UserSharedPreferences.getAllServiceLineData().isNightVersion) {
                    tvAllAccount.setTextColor(ContextCompat.getColor(this@CalculatorActivity, R.color.white))
                    tvFollowAccount.setTextColor(ContextCompat.getColor(this@CalculatorActivity, R.color.bgGray2))
                }
                else{
                    tvAllAccount.setTextColor(ContextCompat.getColor(this@CalculatorActivity, R.color.bgGray))
                    tvFollowAccount.setTextColor(ContextCompat.getColor(this@CalculatorActivity, R.color.gray10))
                }

                calculResult()


            }

        })
        // Unlike the startup click on the PnL tab, this click runs the listener just attached and
        // sets the cross-margin colours. calculResult then resets to dashes because etMultiple is
        // empty.
        findViewById<RadioButton>(R.id.tvAllAccount).performClick()

        findViewById<RadioButton>(R.id.tvFollowAccount).setOnClickListener(object : View.OnClickListener{
            override fun onClick(it: View) {
                mAccountType = 1

                // Isolated margin ignores the balance, so its row is hidden. calculResult also
                // lets an empty balance through in this case.
                if (mCalculatorType==2) {
                    llAccountBalance.visibility = View.GONE
                    includeLine.visibility = View.GONE
                }

                if(UserSharedPreferences.getAllServiceLineData().isNightVersion) {
                    tvAllAccount.setTextColor(ContextCompat.getColor(this@CalculatorActivity, R.color.bgGray2))
                    tvFollowAccount.setTextColor(ContextCompat.getColor(this@CalculatorActivity, R.color.white))
                }
                else{
                    tvAllAccount.setTextColor(ContextCompat.getColor(this@CalculatorActivity, R.color.gray10))
                    tvFollowAccount.setTextColor(ContextCompat.getColor(this@CalculatorActivity, R.color.bgGray))
                }

                calculResult()

            }

        })

        // RxBinding emits the current text on subscribe. After the 500 ms debounce, skip(1) drops
        // the first value that gets through, normally that initial text. debounce emits on a
        // background scheduler, so observeOn moves calculResult back to the main thread for the
        // view updates.
        etMultiple.textChanges()
            .debounce(500, TimeUnit.MILLISECONDS)
            .skip(1)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Consumer<CharSequence> {
                override fun accept(t: CharSequence?) {
                    calculResult()
                }

            })

        etAccountBalance.textChanges()
            .debounce(500, TimeUnit.MILLISECONDS)
            .skip(1)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Consumer<CharSequence> {
                override fun accept(t: CharSequence?) {
                    // The balance only feeds the mode 2 formula, so edits in other modes skip
                    // recalculation.
                    if (mCalculatorType==2) {
                        calculResult()
                    }
                }
            })

        etOpenCount.textChanges()
            .debounce(500, TimeUnit.MILLISECONDS)
            .skip(1)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Consumer<CharSequence> {
                override fun accept(t: CharSequence?) {
                    calculResult()
                }
            })

        etOpenPrice.textChanges()
            .debounce(500, TimeUnit.MILLISECONDS)
            .skip(1)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Consumer<CharSequence> {
                override fun accept(t: CharSequence?) {
                    calculResult()
                }
            })

        etUnwindPrice.textChanges()
            .debounce(500, TimeUnit.MILLISECONDS)
            .skip(1)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Consumer<CharSequence> {
                override fun accept(t: CharSequence?) {
                    calculResult()
                }
            })


    }

    /**
     * Reads all five fields, stops with dashes on missing input, then computes by mode. Deposit is
     * open price times count divided by multiple: price 100, count 2 and multiple 10 give 20. NaN
     * results from zero divisions are shown as 0.
     */
    private fun calculResult() {

        val strMultiple = etMultiple.text.toString()//倍数
        val accountBalance = etAccountBalance.text.toString()//账户余额
        val strOpenCount = etOpenCount.text.toString()//开仓数量
        val strOpenPrice = etOpenPrice.text.toString()//开仓价格
        val strUnwindPrice = etUnwindPrice.text.toString()//平仓价格

//        公式

//        保证金=开仓数量*开仓价格/倍数

//        计算器--盈亏（未考虑强平风险），看多的公式为：（平仓价格-开仓价格）*开仓数量 看空的公式为：（开仓价格-平仓价格）*开仓数量

//        计算器--强平价格，全仓看多(开仓数量*开仓价格-（账户余额-可用于维持仓位保证金的余额*保证金）)/开仓数量 ;全仓看空(开仓数量*开仓价格+（账户余额-可用于维持仓位保证金的余额*保证金）)/开仓数量；逐仓看多(开仓数量*开仓价格-可用于维持仓位保证金的余额*保证金)/开仓数量;逐仓看空(开仓数量*开仓价格+可用于维持仓位保证金的余额*保证金)/开仓数量

        if (strMultiple.isEmpty()) {
            resetResult()
            return
        }
        // Blocks the plain zero multiple before the deposit division.
        if (strMultiple=="0") {
            resetResult()
            return
        }

        // In mode 2 an empty balance blanks the result. For cross margin that ends the
        // calculation. Isolated margin continues, because its formula does not use the balance,
        // which then reads as 0.
        if (accountBalance.isEmpty() && mCalculatorType==2) {
            resetResult()
            if (mAccountType!=1) {
                return
            }
        }

        if (strOpenCount.isEmpty()) {
            resetResult()
            return
        }
        if (strOpenPrice.isEmpty()) {
            resetResult()
            return
        }

        // Mode 2 has no close-price input, so only modes 0 and 1 require it.
        if (strUnwindPrice.isEmpty() && mCalculatorType != 2) {
            resetResult()
            return
        }

        if (strUnwindPrice=="-") {
            return
        }

        // These defaults of 0 cover the optional fields: the balance in isolated mode and the
        // close price in mode 2.
        var douUnwindPrice = 0.00
        var douAccountBalance = 0.00
        if (accountBalance.isNotEmpty()) {
            douAccountBalance = accountBalance.toDouble()
        }

        val douMultiple = strMultiple.toDouble()
        val douOpenCount = strOpenCount.toDouble()
        val douOpenPrice = strOpenPrice.toDouble()


        if (strUnwindPrice.isNotEmpty()) {
            douUnwindPrice = strUnwindPrice.toDouble()
        }



        var deposit = douOpenPrice*douOpenCount/douMultiple//保证金

        var earningNum = 0.00
        var earningRate = 0.00

        when (mCalculatorType) {

            //全仓/逐仓盈亏
            0 -> {

                // Long profit is close minus open, times count: open 100, close 110 and count 2
                // give 20. With a deposit of 20 the rate is 20/20*100 = 100%. Short reverses the
                // sign, giving -20 and -100%.
                if (mBuyAndSellType == 0) {
                    earningNum = (douUnwindPrice-douOpenPrice)*douOpenCount
                } else {
                    earningNum = (douOpenPrice - douUnwindPrice)*douOpenCount
                }

                earningRate = earningNum/deposit*100


                if (deposit.isNaN()) {
                    deposit = 0.00
                }
                if (earningNum.isNaN()) {
                    earningNum = 0.00
                }
                if (earningRate.isNaN()) {
                    earningRate = 0.00
                }

                tvDepositNum.text = MoneyFormatter.formatSixDecimalsPlain(deposit)

                // Zero counts as a gain for colouring. Only a negative result uses the fall
                // colour.
                if (earningNum < 0) {
                    tvPnl.setTextColor(ContextCompat.getColor(this@CalculatorActivity, R.color.fall))
                    tvEarningRate.setTextColor(ContextCompat.getColor(this@CalculatorActivity, R.color.fall))
                }
                else {
                    tvPnl.setTextColor(ContextCompat.getColor(this@CalculatorActivity, R.color.rise))
                    tvEarningRate.setTextColor(ContextCompat.getColor(this@CalculatorActivity, R.color.rise))
                }

                tvPnl.text = MoneyFormatter.formatSixDecimalsPlain(earningNum)
                // The rate uses four truncated decimals, while the amount and deposit use six
                // plain decimals.
                tvEarningRate.text = MoneyFormatter.formatFourDecimalsTruncated(earningRate)+"%"
            }
            //解除强平价格
            1 -> {

                // douUnwindPrice holds the target profit in this mode. For long, the close price
                // is open plus profit per unit: open 100, count 2 and target 10 give (200+10)/2 =
                // 105. For short it is (200-10)/2 = 95. The result is kept in earningRate and
                // shown in tvPnl.
                if (mBuyAndSellType == 0) {
                    earningNum = (douUnwindPrice-douOpenPrice)*douOpenCount
                    val temp1 = douOpenPrice*douOpenCount+douUnwindPrice
                    earningRate =   temp1/douOpenCount
                }
                else {
                    earningNum = (douOpenPrice - douUnwindPrice)*douOpenCount
                    val temp1 = douOpenPrice*douOpenCount-douUnwindPrice
                    earningRate =   temp1/douOpenCount
                }



                if (deposit.isNaN()) {
                    deposit = 0.00
                }
                if (earningRate.isNaN()) {
                    earningRate = 0.00
                }

                // The deposit row stays visible in this mode, so it is updated alongside the close
                // price.
                tvDepositNum.text = MoneyFormatter.formatSixDecimalsPlain(deposit)

                // The colour follows the night flag only, not the sign of the value.
                if(UserSharedPreferences.getAllServiceLineData().isNightVersion) {
                    tvPnl.setTextColor(ContextCompat.getColor(this@CalculatorActivity, R.color.rise))
                    tvEarningRate.setTextColor(ContextCompat.getColor(this@CalculatorActivity, R.color.rise))
                }
                else {
                    tvPnl.setTextColor(ContextCompat.getColor(this@CalculatorActivity, R.color.white))
                    tvEarningRate.setTextColor(ContextCompat.getColor(this@CalculatorActivity, R.color.tvGray3))
                }

                tvPnl.text = MoneyFormatter.formatSixDecimalsPlain(earningRate)

            }

            //强平价格
            2 -> {
                // The risk values arrive from requestData; until then no liquidation price is shown.
                val unwindRisk = if (mAccountType == 0) mRiskForCalculator?.cfdUnwindRisk else mRiskForCalculator?.cfdFixedUnwindRisk
                if (unwindRisk == null) {
                    resetResult()
                    return
                }



                // Cross margin takes the position value, subtracts or adds (balance minus risk/100
                // times deposit), then divides by count. Take open 100, count 2, multiple 10
                // (deposit 20), risk 50 and balance 50: 50 - 0.5*20 = 40. Long gives (200-40)/2 =
                // 80 and short gives (200+40)/2 = 120. The null check above guarantees the !!
                // finds the risk for this margin type.
                if (mAccountType == 0) {
                    if (mBuyAndSellType == 0) {
                        earningNum = (douOpenPrice * douOpenCount - (douAccountBalance-(mRiskForCalculator?.cfdUnwindRisk?.div(100.00))!!*deposit))/douOpenCount
                    } else {
                        earningNum = (douOpenPrice * douOpenCount + (douAccountBalance-(mRiskForCalculator?.cfdUnwindRisk?.div(100.00))!!*deposit))/douOpenCount
                    }
                }
                else {
                    // Isolated margin uses only risk/100 times deposit. With the same numbers,
                    // 0.5*20 = 10, so long gives (200-10)/2 = 95 and short gives 105.
                    if (mBuyAndSellType == 0) {
                        earningNum = (douOpenPrice * douOpenCount - (mRiskForCalculator?.cfdFixedUnwindRisk?.div(100.00))!!*deposit)/douOpenCount
                    } else {
                        earningNum = (douOpenPrice * douOpenCount + (mRiskForCalculator?.cfdFixedUnwindRisk?.div(100.00))!!*deposit)/douOpenCount
                    }
                }


                // A 0/0 division gives NaN, which is shown as 0.
                if (earningNum.isNaN()) {
                    earningNum = 0.00
                }


                if(UserSharedPreferences.getAllServiceLineData().isNightVersion) {
                    tvPnl.setTextColor(ContextCompat.getColor(this@CalculatorActivity, R.color.rise))
                }
                else {
                    tvPnl.setTextColor(ContextCompat.getColor(this@CalculatorActivity, R.color.white))
                }

                tvPnl.text = MoneyFormatter.formatSixDecimalsPlain(earningNum)

            }
        }

    }


    /**
     * Puts a tab back to long and cross margin and empties every field. The clicks recalculate on
     * the spot. The setText calls feed the debounced streams, whose later calculResult calls reset
     * to dashes because etMultiple is empty. resetResult shows the dashes right away.
     */
    private fun clearInput() {
        etMultiple.requestFocus()
        findViewById<RadioButton>(R.id.tvRise).performClick()
        findViewById<RadioButton>(R.id.tvAllAccount).performClick()
        etMultiple.setText("")
        etAccountBalance.setText("")
        etOpenCount.setText("")
        etOpenPrice.setText("")
        etUnwindPrice.setText("")

        resetResult()

    }

    /**
     * Dash placeholders mark that no valid result exists, and tvEarningRate keeps its percent
     * sign.
     */
    private fun resetResult() {

        tvDepositNum.text = "--"
        tvPnl.text = "--"
        tvEarningRate.text = "--%"

    }

    companion object {
        /**
         * Entry point for other screens. The coin name travels as the "coinname" extra that
         * initData reads. A null activity skips startActivity through the ?. operator.
         */
        fun launch(activity: FragmentActivity?,coinname:String) {
            val intent = Intent(activity, CalculatorActivity::class.java)
            intent.putExtra("coinname", coinname)

            activity?.startActivity(intent)
        }

    }

    /**
     * Set in setupActivityComponent. requestData reads it for the error handler.
     */
    private lateinit var appComponent: AppComponent
    private lateinit var mContractApi: ContractApi
    /**
     * Null until the risk request succeeds. Mode 2 of calculResult picks cfdUnwindRisk for cross
     * and cfdFixedUnwindRisk for isolated margin, and shows dashes while the selected value is
     * missing.
     */
    private var mRiskForCalculator: RiskForCalculator? = null


}
