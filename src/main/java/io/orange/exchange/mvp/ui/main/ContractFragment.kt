/*
 * Builds the contract trading screen. It has an order form (coin, market or limit price, leverage
 * spinner, amount, stop profit and loss) and one list that shows either positions or pending limit
 * orders. Every request goes through pick, which uses family() to choose the real, fixed or
 * simulated variant of the same ContractApi or SystemApi call, so the "ismnpan" flag and the
 * user's isTeacher flag decide every endpoint. All order actions pass through send, which shows
 * the server message and then calls refreshData. Ticker events from the event bus fill tickerList,
 * which the price label, the coin popup and the close popup read.
 */
package io.orange.exchange.mvp.ui.main

import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.jess.arms.di.component.AppComponent
import com.jess.arms.mvp.IPresenter
import io.orange.exchange.R
import io.orange.exchange.app.EmptyDataMessageFunction
import io.orange.exchange.app.ExchangeBaseFragment
import io.orange.exchange.app.ResponseDataFunction
import io.orange.exchange.customview.AllContractPopup
import io.orange.exchange.customview.ContractSureForAllPopup
import io.orange.exchange.customview.ContractSureForFixedPopup
import io.orange.exchange.customview.FocusEditText
import io.orange.exchange.mvp.adapter.AllContractAdapter
import io.orange.exchange.mvp.adapter.ContractRecordAdapter2
import io.orange.exchange.mvp.adapter.HoldOrderAdapter
import io.orange.exchange.mvp.entity.EmptyData
import io.orange.exchange.mvp.entity.EmptyData1
import io.orange.exchange.mvp.entity.request.BaseSymbolVO
import io.orange.exchange.mvp.entity.request.CancelOrderVo
import io.orange.exchange.mvp.entity.request.ContractDoorder
import io.orange.exchange.mvp.entity.request.FixAccountDoorderVo
import io.orange.exchange.mvp.entity.request.LosAndProfitVo
import io.orange.exchange.mvp.entity.request.UnwindVo
import io.orange.exchange.mvp.entity.response.FixUnwindRes
import io.orange.exchange.mvp.entity.response.MainCoin
import io.orange.exchange.mvp.entity.response.RiskForCalculator
import io.orange.exchange.mvp.entity.response.UserStorage
import io.orange.exchange.mvp.model.api.ContractApi
import io.orange.exchange.mvp.model.api.SystemApi
import io.orange.exchange.mvp.ui.contract.HangAndHistoryActivity
import io.orange.exchange.utils.DialogUtils
import io.orange.exchange.utils.MoneyFormatter
import io.orange.exchange.utils.SharedPrefUtils
import io.orange.exchange.utils.UserManager
import io.orange.exchange.websocket.response.SocketCoinInfo
import io.orange.exchange.websocket.response.SocketContractAccount
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.fragment_contract.*
import me.jessyan.rxerrorhandler.handler.ErrorHandleSubscriber
import io.orange.exchange.mvp.entity.SelectAccountType
import org.simple.eventbus.Subscriber

/**
 * 合约: opens positions (long or short, by market or limit price, leverage, optional stop profit and
 * loss) on the chosen coin, and lists the user's positions and pending limit orders. "close" on a
 * position opens the close-position popup (RiskCalculatorSubscriber and its listeners) and confirming
 * it sends the unwind; "stop profit/loss" opens the modify popup. The family of calls follows the
 * account as HangAndHistoryActivity does: simulated when "ismnpan" is set, else fixed for a teacher.
 */
class ContractFragment : ExchangeBaseFragment<IPresenter>() {

    private lateinit var appComponent: AppComponent
    private lateinit var requestApi: ContractApi
    /**
     * Set from outside through the companion's setPopupWindow, and acted on by send after a
     * successful action.
     */
    private var popupWindow: ContractSureForAllPopup? = null
    /**
     * Holds one entry per symbol, replaced whenever a newer ticker for that symbol arrives.
     */
    private val tickerList = ArrayList<SocketCoinInfo.TickerBean>()
    /**
     * Serves the pending tab, while mPositionAdapter serves the positions tab; showTab swaps which
     * one rvHoldOrders holds.
     */
    private val mHoldOrderAdapter = HoldOrderAdapter(0)
    private val mPositionAdapter = ContractRecordAdapter2()
    private val baseSymbol = "USDT"
    private var buyType = ""
    /**
     * The symbol without the _USDT suffix, e.g. BTC; tickers are matched to it by uppercasing
     * their symbol and stripping _USDT.
     */
    private var curCoin = "BTC"
    /**
     * True while the pending-orders tab is shown; it decides which list refreshData loads and what
     * tvCloseAll does.
     */
    private var showPending = false
    /**
     * Replaced on each requestCoins reply; until then selectCoin finds no leverage and leaves the
     * spinner unchanged.
     */
    private var mCoinList = ArrayList<MainCoin>()

    override fun setupFragmentComponent(appComponent: AppComponent) {
        this.appComponent = appComponent
        requestApi = appComponent.repositoryManager().obtainRetrofitService(ContractApi::class.java)
    }

    override fun initView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_contract, container, false)

    override fun initData(savedInstanceState: Bundle?) {
        rvHoldOrders.layoutManager = LinearLayoutManager(requireContext())
        rvHoldOrders.adapter = mPositionAdapter
        // Only tvRecall reacts; the row's order number is cancelled through the cancel call of the
        // current family.
        mHoldOrderAdapter.setOnItemChildClickListener { adapter, view, position ->
            if (view.id == R.id.tvRecall) {
                val body = CancelOrderVo((adapter.data[position] as UserStorage).orderNo)
                send(msg(pick(requestApi.cancelOrder(body), requestApi.cancelFixedOrder(body), requestApi.cancelMockOrder(body))))
            }
        }
        // Both actions take the row's UserStorage; closing first loads risk data, while modifying
        // opens its popup at once.
        mPositionAdapter.setOnItemChildClickListener { adapter, view, position ->
            when (view.id) {
                R.id.tvCloseContract -> showClosePopup(adapter.data[position] as UserStorage)
                R.id.tvCloseModify -> showModifyPopup(adapter.data[position] as UserStorage)
            }
        }
        refreshLayout.setOnRefreshListener { refreshData() }
        // The price field is editable only for limit orders, and apply reads it only when rbLimit
        // is checked.
        rgPriceType.setOnCheckedChangeListener { _, checkedId -> etPrice.isEnabled = checkedId == R.id.rbLimit }
        // Starts disabled, so the field stays locked until the user picks the limit option.
        etPrice.isEnabled = false
        tvCoin.setOnClickListener { showCoinPopup() }
        btnRise.setOnClickListener { apply("RISE") }
        btnFall.setOnClickListener { apply("FALL") }
        tvTabHold.setOnClickListener { showTab(false) }
        tvTabPending.setOnClickListener { showTab(true) }
        tvHang.setOnClickListener { HangAndHistoryActivity.start(activity, 0) }
        tvHistory.setOnClickListener { HangAndHistoryActivity.start(activity, 1) }
        // Acts on the tab being shown: it cancels all pending orders or closes all positions for
        // the USDT base.
        tvCloseAll.setOnClickListener {
            val body = BaseSymbolVO(baseSymbol)
            send(msg(if (showPending) pick(requestApi.cancelAllOrders(body), requestApi.cancelAllFixedOrders(body), requestApi.cancelAllMockOrders(body))
            else pick(requestApi.unwindAll(body), requestApi.unwindAllFixedOrders(body), requestApi.unwindAllMock(body))))
        }
        // selectCoin runs before the coin list arrives, so the label and price show at once;
        // requestCoins calls it again to fill the leverage spinner.
        selectCoin(curCoin)
        requestCoins()
        refreshData()
    }

    override fun setData(data: Any?) {}

    /** Positions or pending orders; the button beside them closes all positions or cancels all orders. */
    private fun showTab(pending: Boolean) {
        showPending = pending
        rvHoldOrders.adapter = if (pending) mHoldOrderAdapter else mPositionAdapter
        tvCloseAll.text = getString(if (pending) R.string.contract_cancel_all else R.string.contract_close_all)
        refreshData()
    }

    override fun useEventBus(): Boolean = true

    /** 0 the real account, 1 the fixed contract (a teacher's account), 2 the simulated account. */
    private fun family(): Int = if (SharedPrefUtils.getBoolean("ismnpan")) 2 else if (UserManager.getInstance().userInfo?.isTeacher == true) 1 else 0

    /**
     * For example, with ismnpan false and a teacher logged in, family() is 1 and pick returns its
     * second argument. All three arguments are evaluated before the choice is made.
     */
    private fun <T> pick(real: T, fixed: T, mock: T): T = when (family()) { 1 -> fixed; 2 -> mock; else -> real }

    /** The account mode chosen on AccountInfoActivity: 2 the simulated account, else the real one. */
    @Subscriber
    private fun onAccountType(type: SelectAccountType) {
        // The flag is stored before the reloads, because family() reads it on every later call.
        SharedPrefUtils.putBoolean("ismnpan", type.type == 2)
        // The coin list is reloaded only while the view exists; refreshData checks for the view
        // itself.
        if (view != null) requestCoins()
        refreshData()
    }

    /**
     * Keeps the latest ticker of each symbol; the close popup and the coin list show its price.
     */
    @Subscriber
    private fun webSocketMessage(ticker: SocketCoinInfo.TickerBean?) {
        ticker ?: return
        // Removing the old entry first keeps one ticker per symbol, and the new one goes to the
        // end.
        tickerList.removeAll { it.symbol == ticker.symbol }
        tickerList.add(ticker)
        // For example, the symbol btc_usdt becomes BTC and updates the price label only when BTC
        // is the selected coin.
        if (view != null && ticker.symbol.uppercase().replace("_USDT", "") == curCoin) tvPrice.text = ticker.priceString
    }

    /**
     * 刷新持仓 / 委托, and the usable balance of the contract account
     */
    fun refreshData() {
        // Nothing is requested before the view exists or while the user is logged out, so neither
        // list is touched then.
        if (view == null || !UserManager.getInstance().isLogin) return
        val pending = showPending   // the tab this request is for: a late reply must not fill the other tab
        // Both lists fetch page 1 with up to 100 rows; no further pages are loaded.
        val list = if (pending) pick(requestApi.getLimitList(baseSymbol, "1", "100"), requestApi.getFixedLimitList(baseSymbol, "1", "100"), requestApi.getMockLimitList(baseSymbol, "1", "100"))
        else pick(requestApi.getPositions(baseSymbol, "1", "100"), requestApi.getFixedPositions(baseSymbol, "1", "100"), requestApi.getMockPositions(baseSymbol, "1", "100"))
        list.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .map(ResponseDataFunction<ArrayList<UserStorage>>())
            .subscribe(object : ErrorHandleSubscriber<ArrayList<UserStorage>>(appComponent.rxErrorHandler()) {
                override fun onNext(t: ArrayList<UserStorage>) {
                    // The spinner is looked up through view, so a reply that arrives after the
                    // view is destroyed does not touch a missing widget.
                    view?.findViewById<com.scwang.smart.refresh.layout.SmartRefreshLayout>(R.id.refreshLayout)?.finishRefresh()
                    // Every pending row is given the COMMISSIONED status locally, whatever the
                    // reply held.
                    if (pending) t.forEach { it.cfdLimitPriceOrderStatus = "COMMISSIONED" }
                    if (pending) mHoldOrderAdapter.setNewData(t) else mPositionAdapter.setNewData(t)
                }

                override fun onError(t: Throwable) {
                    // The spinner is stopped on failure too, before the shared error handler
                    // reports the error.
                    view?.findViewById<com.scwang.smart.refresh.layout.SmartRefreshLayout>(R.id.refreshLayout)?.finishRefresh()
                    super.onError(t)
                }
            })
        // The fixed account call also takes curCoin, while the real and simulated ones take only
        // the base symbol in a body.
        pick(requestApi.getAccount(BaseSymbolVO(baseSymbol)), requestApi.getFixedAccount(baseSymbol, curCoin), requestApi.getMockAccount(BaseSymbolVO(baseSymbol)))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .map(ResponseDataFunction<SocketContractAccount.TickerBean>())
            .subscribe(object : ErrorHandleSubscriber<SocketContractAccount.TickerBean>(appComponent.rxErrorHandler()) {
                override fun onNext(t: SocketContractAccount.TickerBean) {
                    // usableAmount is parsed as a Double and shown truncated to six decimals; a
                    // null amount passes null to the formatter.
                    tvUsable?.text = getString(R.string.contract_usable, MoneyFormatter.formatSixDecimalsTruncated(t.usableAmount?.toDouble()))
                }
            })
    }

    /**
     * The K-line screen returns the side the user chose ("buy_rise" / "buy_fall").
     */
    fun setBuyType(buyType: String) {
        this.buyType = buyType
        refreshData()
    }

    fun onServiceLineChanged() {
        refreshData()
    }

    /** The contract coins of the account, with the leverage each offers ("10,20,50" or one value). */
    private fun requestCoins() {
        val api = appComponent.repositoryManager().obtainRetrofitService(SystemApi::class.java)
        // The fixed family reads exchange currencies rather than contract currencies.
        pick(api.getContractCurrencies(baseSymbol), api.getExchangeCurrencies(baseSymbol), api.getSimulatedContractCurrencies(baseSymbol))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .map(ResponseDataFunction<ArrayList<MainCoin>>())
            .subscribe(object : ErrorHandleSubscriber<ArrayList<MainCoin>>(appComponent.rxErrorHandler()) {
                override fun onNext(t: ArrayList<MainCoin>) {
                    mCoinList = t
                    // Called again so the leverage spinner matches the new list for the current
                    // coin.
                    selectCoin(curCoin)
                }
            })
    }

    private fun selectCoin(coin: String) {
        curCoin = coin
        tvCoin.text = "$coin/$baseSymbol"
        // Shows -- when no ticker for the coin has arrived yet.
        tvPrice.text = tickerList.firstOrNull { it.symbol.uppercase().replace("_USDT", "") == coin }?.priceString ?: "--"
        // Without a matching coin, the method returns here and the spinner keeps its previous
        // entries.
        val leverage = mCoinList.firstOrNull { it.symbol.equals(coin, true) }?.leverage ?: return
        // one value offers every multiple up to it
        val list = if (leverage.contains(",")) leverage.split(",") else listOf(1, 2, 5, 10, 20, 50, 100).filter { it <= leverage.toInt() }.map { it.toString() }.ifEmpty { listOf(leverage) }
        // For example, a leverage of 20 gives 1, 2, 5, 10, 20; "10,20,50" splits as given; 0
        // filters to nothing and falls back to the raw 0. Each entry is shown with an X suffix.
        spLeverage.adapter = ArrayAdapter(requireContext(), android.R.layout.simple_spinner_dropdown_item, list.map { "${it}X" })
        // 10X is preselected when it is offered; otherwise the first entry is selected, because
        // indexOf returns -1 and is raised to 0.
        spLeverage.setSelection(list.indexOf("10").coerceAtLeast(0))
    }

    private fun showCoinPopup() {
        // The popup lists every ticker received so far, sorted by symbol, and choosing one selects
        // that coin with _USDT stripped.
        val popup = AllContractPopup(requireContext())
        val rv = popup.d().findViewById<RecyclerView>(R.id.rvAllContract)
        val adapter = AllContractAdapter()
        rv.layoutManager = LinearLayoutManager(requireContext())
        rv.adapter = adapter
        adapter.setNewData(tickerList.sortedBy { it.symbol })
        adapter.setOnItemClickListener { a, _, position ->
            selectCoin((a.data[position] as SocketCoinInfo.TickerBean).symbol.uppercase().replace("_USDT", ""))
            popup.b()
        }
        popup.o(Gravity.BOTTOM)
        popup.L()
    }

    /** 开仓: a market order opens at once, a limit order waits for its price. */
    private fun apply(side: String) {
        // Only emptiness is checked; the amount and price go out as typed.
        val amount = etAmount.text.toString()
        if (amount.isEmpty()) {
            showMessage(getString(R.string.contract_input_amount))
            return
        }
        // For a market order the price stays null, so the empty-price check applies only to limit
        // orders.
        val priceType = if (rbLimit.isChecked) "LIMIT" else "MARKET"
        val price = if (rbLimit.isChecked) etPrice.text.toString() else null
        if (price != null && price.isEmpty()) {
            showMessage(getString(R.string.contract_input_price))
            return
        }
        // Spinner text such as 20X loses its X; with no selection the leverage is 1.
        val leverage = spLeverage.selectedItem?.toString()?.replace("X", "") ?: "1"
        // Empty stop fields are sent as null rather than as empty strings.
        val profit = etStopProfit.text.toString().ifEmpty { null }
        val loss = etStopLoss.text.toString().ifEmpty { null }
        send(when (family()) {
            // The fixed family uses its own body type and takes the message of the unwrapped
            // reply, while the other two go through msg.
            1 -> requestApi.applyFixedContract(FixAccountDoorderVo(curCoin, side, priceType, amount, leverage, price, profit, loss))
                .map(ResponseDataFunction<EmptyData>()).map { it.message }
            2 -> msg(requestApi.applyMockContract(ContractDoorder(curCoin, side, priceType, amount, leverage, price, profit, loss)))
            else -> msg(requestApi.applyContract(ContractDoorder(curCoin, side, priceType, amount, leverage, price, profit, loss)))
        })
    }

    /**
     * Turns an EmptyData1 reply into its message string with EmptyDataMessageFunction, so every
     * action reaches send as an Observable<String>.
     */
    private fun <T> msg(o: Observable<EmptyData1<T>>): Observable<String> = o.map(EmptyDataMessageFunction<T>())

    /** Sends an order action; its message is shown and the lists refresh. */
    private fun send(request: Observable<String>) {
        request.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : ErrorHandleSubscriber<String>(appComponent.rxErrorHandler()) {
                override fun onNext(t: String) {
                    // popupWindow is acted on only after a successful reply; on failure the error
                    // handler runs and the lists are not refreshed.
                    popupWindow?.b()
                    if (t.isNotEmpty()) showMessage(t)
                    refreshData()
                }
            })
    }

    private fun showClosePopup(userStorage: UserStorage) {
        // The risk data for the row's currency is fetched first; RiskCalculatorSubscriber then
        // receives it together with the row and this fragment.
        pick(requestApi.getRisk(baseSymbol, userStorage.cfdCurrency), requestApi.getFixedUserCurrency(baseSymbol, userStorage.cfdCurrency), requestApi.getMockRisk(baseSymbol, userStorage.cfdCurrency))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .map(ResponseDataFunction<RiskForCalculator>())
            .subscribe(RiskCalculatorSubscriber(this, userStorage, appComponent.rxErrorHandler()))
    }

    /**
     * 止盈止损: a figure typed in the profit or loss field gives the trigger price beside it
     * (StopProfitTextWatcher / StopLossTextWatcher); the prices are sent.
     */
    private fun showModifyPopup(userStorage: UserStorage) {
        val popup = ContractSureForFixedPopup(requireContext())
        val content = popup.d()
        val etStopProfit = content.findViewById<FocusEditText>(R.id.etStopProfit)
        val etStopLoss = content.findViewById<FocusEditText>(R.id.etStopLoss)
        val etStopProfit1 = content.findViewById<FocusEditText>(R.id.etStopProfit1)
        val etStopLoss1 = content.findViewById<FocusEditText>(R.id.etStopLoss1)
        // Existing stop prices are filled in; a missing one shows as empty.
        content.findViewById<TextView>(R.id.tvOpenPrice).text = userStorage.positionPrice
        etStopProfit.setText(userStorage.stopProfit ?: "")
        etStopLoss.setText(userStorage.stopLose ?: "")
        DialogUtils.addTextChangedListener(etStopProfit1, userStorage.cfdCurrency, StopProfitTextWatcher(etStopProfit1, etStopProfit, userStorage))
        DialogUtils.addTextChangedListener(etStopLoss1, userStorage.cfdCurrency, StopLossTextWatcher(etStopLoss1, etStopLoss, userStorage))
        content.findViewById<TextView>(R.id.tvCancel).setOnClickListener { popup.b() }
        content.findViewById<TextView>(R.id.tvSure).setOnClickListener {
            // The fields are sent as they stand, so an emptied field goes out as an empty string.
            val body = LosAndProfitVo(userStorage.orderNo, etStopProfit.text.toString(), etStopLoss.text.toString())
            send(msg(pick(requestApi.modifyStopProfit(body), requestApi.modifyFixedStopProfit(body), requestApi.modifyMockStopProfit(body))))
            // Runs right after the request starts, before any reply arrives.
            popup.b()
        }
        popup.o(Gravity.BOTTOM)
        popup.L()
    }

    /**
     * 平仓: the unwind body carries the order number and the amount chosen in the popup; the popup
     * closes and the list refreshes.
     */
    private fun submitUnwind(orderNo: String, amount: Double) {
        // The amount is written with toPlainString, so 0.00001 goes out as 0.000010 rather than
        // 1.0E-5; the first field is sent empty.
        val body = UnwindVo("", orderNo, amount.toBigDecimal().toPlainString())
        send(when (family()) {
            // The fixed reply is only unwrapped, and the message shown is the app's own unwind
            // text.
            1 -> requestApi.unwindFixedPosition(body).map(ResponseDataFunction<FixUnwindRes>()).map { getString(R.string.unwind_suc) }
            2 -> msg(requestApi.unwindMockPosition(body))
            else -> msg(requestApi.unwindPosition(body))
        })
    }

    /**
     * Exposes private state and submitUnwind to code that holds a ContractFragment, as
     * RiskCalculatorSubscriber does.
     */
    companion object {
        fun newInstance(): ContractFragment = ContractFragment()

        /**
         * requireContext throws if the fragment is not attached.
         */
        fun getFragmentContext(fragment: ContractFragment): Context = fragment.requireContext()

        fun getPopupWindow(fragment: ContractFragment): ContractSureForAllPopup? = fragment.popupWindow

        fun setPopupWindow(fragment: ContractFragment, popup: ContractSureForAllPopup?) {
            fragment.popupWindow = popup
        }

        fun getTickerList(fragment: ContractFragment): ArrayList<SocketCoinInfo.TickerBean> = fragment.tickerList

        fun submitUnwind(fragment: ContractFragment, orderNo: String, amount: Double) {
            fragment.submitUnwind(orderNo, amount)
        }
    }
}
