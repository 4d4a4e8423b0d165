package io.orange.exchange.mvp.ui.main

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.jess.arms.di.component.AppComponent
import com.jess.arms.mvp.IPresenter
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import io.orange.exchange.R
import io.orange.exchange.app.EmptyDataMessageFunction
import io.orange.exchange.app.ExchangeBaseFragment
import io.orange.exchange.app.ResponseDataFunction
import io.orange.exchange.customview.ContractSureForAllPopup
import io.orange.exchange.mvp.adapter.HoldOrderAdapter
import io.orange.exchange.mvp.entity.request.UnwindVo
import io.orange.exchange.mvp.entity.response.RiskForCalculator
import io.orange.exchange.mvp.entity.response.UserStorage
import io.orange.exchange.mvp.model.api.ContractApi
import io.orange.exchange.websocket.response.SocketCoinInfo
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import me.jessyan.rxerrorhandler.handler.ErrorHandleSubscriber
import org.simple.eventbus.Subscriber

/**
 * 合约: the user's open contract positions; "close" on a position opens the close-position popup
 * (RiskCalculatorSubscriber and its listeners) and confirming it sends the unwind.
 */
class ContractFragment : ExchangeBaseFragment<IPresenter>() {

    private lateinit var appComponent: AppComponent
    private lateinit var requestApi: ContractApi
    private var popupWindow: ContractSureForAllPopup? = null
    private val tickerList = ArrayList<SocketCoinInfo.TickerBean>()
    private val mHoldOrderAdapter = HoldOrderAdapter(0)
    private val baseSymbol = "USDT"
    private var buyType = ""

    override fun setupFragmentComponent(appComponent: AppComponent) {
        this.appComponent = appComponent
        requestApi = appComponent.repositoryManager().obtainRetrofitService(ContractApi::class.java)
    }

    override fun initView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_contract, container, false)

    override fun initData(savedInstanceState: Bundle?) {
        val rvHoldOrders = requireView().findViewById<RecyclerView>(R.id.rvHoldOrders)
        rvHoldOrders.layoutManager = LinearLayoutManager(requireContext())
        rvHoldOrders.adapter = mHoldOrderAdapter
        mHoldOrderAdapter.setOnItemChildClickListener { adapter, view, position ->
            if (view.id == R.id.tvRecall) {
                showClosePopup(adapter.data[position] as UserStorage)
            }
        }
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshListener { refreshData() }
        refreshData()
    }

    override fun setData(data: Any?) {}

    override fun useEventBus(): Boolean = true

    /**
     * Keeps the latest ticker of each symbol; the close popup shows its price.
     */
    @Subscriber
    private fun webSocketMessage(ticker: SocketCoinInfo.TickerBean?) {
        ticker ?: return
        tickerList.removeAll { it.symbol == ticker.symbol }
        tickerList.add(ticker)
    }

    /**
     * 刷新持仓
     */
    fun refreshData() {
        if (view == null) return
        requestApi.getPositions(baseSymbol, "1", "100")
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .map(ResponseDataFunction<ArrayList<UserStorage>>())
            .subscribe(object : ErrorHandleSubscriber<ArrayList<UserStorage>>(appComponent.rxErrorHandler()) {
                override fun onNext(t: ArrayList<UserStorage>) {
                    view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishRefresh()
                    mHoldOrderAdapter.setNewData(t)
                }

                override fun onError(t: Throwable) {
                    view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishRefresh()
                    super.onError(t)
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

    private fun showClosePopup(userStorage: UserStorage) {
        requestApi.getRisk(baseSymbol, userStorage.cfdCurrency)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .map(ResponseDataFunction<RiskForCalculator>())
            .subscribe(RiskCalculatorSubscriber(this, userStorage, appComponent.rxErrorHandler()))
    }

    /**
     * 平仓: the unwind body carries the order number; the popup closes and the list refreshes.
     */
    private fun submitUnwind(orderNo: String, amount: Double) {
        requestApi.unwindPosition(UnwindVo("", orderNo))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .map(EmptyDataMessageFunction())
            .subscribe(object : ErrorHandleSubscriber<String>(appComponent.rxErrorHandler()) {
                override fun onNext(t: String) {
                    popupWindow?.b()
                    showMessage(t)
                    refreshData()
                }
            })
    }

    companion object {
        fun newInstance(): ContractFragment = ContractFragment()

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
