/*
 * Shows an invite-reward summary screen: setupActivityComponent takes the component and a
 * FollowApi service from it, then initData builds the list and requests the invite-follow detail
 * once with a loading indicator. The reply fills the yesterday, total and rate labels and the
 * list. Both appComponent and requestApi are lateinit, so setupActivityComponent has to run before
 * initData. The bottom button posts a ShowGifPop event on the default EventBus and closes the
 * screen.
 */
package io.orange.exchange.mvp.ui.mine

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView

import com.jess.arms.di.component.AppComponent
import com.jess.arms.mvp.IPresenter
import com.jess.arms.mvp.IView

import io.orange.exchange.R
import io.orange.exchange.app.BoxExActivity
import io.orange.exchange.app.ResponseDataFunction
import io.orange.exchange.customview.CustomLoadMoreView
import io.orange.exchange.customview.FixedLinearLayoutManager
import io.orange.exchange.mvp.adapter.RewardDetailAdapter as RecomondAdapter
import io.orange.exchange.mvp.entity.ShowGifPop
import io.orange.exchange.mvp.entity.response.InventFollowDetail
import io.orange.exchange.mvp.model.api.FollowApi
import io.orange.exchange.utils.RxUtils

import me.jessyan.rxerrorhandler.handler.ErrorHandleSubscriber

import org.simple.eventbus.EventBus

class RecommondGiftActivity  : BoxExActivity<IPresenter>(), IView {
    private lateinit var appComponent: AppComponent
    private lateinit var mRecommondAdapter: RecomondAdapter private set
    private lateinit var requestApi : FollowApi

    override fun setupActivityComponent(appComponent: AppComponent) {
        this.appComponent = appComponent
        requestApi = appComponent.repositoryManager().obtainRetrofitService(FollowApi::class.java)
    }



    override fun initData(savedInstanceState: Bundle?) {
        findViewById<TextView>(R.id.toolbar_title).text = getString(R.string.rec_earn)
        initRecyclerView()
        // The map step turns the raw reply into the InventFollowDetail the subscriber expects, and
        // failures go to the component's rxErrorHandler.
        requestApi.getInviteFollowDetail()
                .compose(RxUtils.RxTransformers.withLoading(this, true))
                .map(ResponseDataFunction())
                .subscribe(object : ErrorHandleSubscriber<InventFollowDetail>(appComponent.rxErrorHandler()) {
                    override fun onNext(inventFollowDetail: InventFollowDetail) {
                        findViewById<TextView>(R.id.tvyesearn).text = inventFollowDetail.yesterdayPnl
                        findViewById<TextView>(R.id.totalearn).text = inventFollowDetail.totalPnl
                        // A percent sign is added before formatting, so a shareRate of 10 is
                        // passed to get_eranper as "10%".
                        findViewById<TextView>(R.id.tvearnrate).text = getString(R.string.get_eranper,"${inventFollowDetail.shareRate}%")
                        // The whole list is replaced, so an empty reply leaves the adapter with
                        // the empty view set in initRecyclerView.
                        mRecommondAdapter.setNewData(inventFollowDetail.list)
                    }

                    override fun onError(t: Throwable) {
                        super.onError(t)

                    }
                })

        findViewById<Button>(R.id.btnNexta).setOnClickListener {
            EventBus.getDefault().post(ShowGifPop(""))
            finish()
        }
    }


    /**
     * Runs before the request in initData, so mRecommondAdapter is assigned before onNext uses it.
     */
    private fun initRecyclerView() {
        findViewById<RecyclerView>(R.id.rcrecommond).layoutManager = FixedLinearLayoutManager(this, FixedLinearLayoutManager.VERTICAL, false)
        mRecommondAdapter = RecomondAdapter()
        if (mRecommondAdapter.emptyView == null)
            mRecommondAdapter.emptyView = getEmptyView()
        mRecommondAdapter.setLoadMoreView(CustomLoadMoreView())
        findViewById<RecyclerView>(R.id.rcrecommond).adapter = mRecommondAdapter
    }

    /**
     * Inflates the empty layout with no parent, gives its bottom area a white background and sets
     * the no-record tip.
     */
    private fun getEmptyView(): View? {
        var emptyView = View.inflate(this, R.layout.empty_view, null)
        emptyView.findViewById<RelativeLayout>(R.id.rl_bottom).setBackgroundResource(R.color.white)
        val tvEmptyTipe = emptyView.findViewById<TextView>(R.id.tv_empty_tips)
        tvEmptyTipe.text = getString(R.string.no_record)
        return emptyView
    }


    companion object {

        /**
         * A null activity starts nothing, because startActivity is reached only through a safe
         * call.
         */
        fun start(activity: FragmentActivity?) {
            val intent = Intent(activity, RecommondGiftActivity::class.java)
            activity?.startActivity(intent)
        }
    }

    /**
     * Returns the layout resource id rather than a view.
     */
    override fun initView(savedInstanceState: Bundle?) = R.layout.activity_recmond_gift
}
