/*
 * A fragment that shows the followers of one teacher in a pull-to-refresh list.
 * setupFragmentComponent must run first, because it fills the lateinit component and API service.
 * initData then decodes the teacher from the arguments, wires up refresh, builds the adapter and
 * requests the followers. Each response is appended to mFollowerList, which is the same list
 * instance the adapter displays. A refresh clears that list and asks for the data again.
 */
package io.orange.exchange.mvp.ui.followorder

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import com.blankj.utilcode.util.LogUtils
import com.jess.arms.di.component.AppComponent
import com.jess.arms.mvp.IPresenter
import io.orange.exchange.R
import io.orange.exchange.app.ExchangeBaseFragment as BoxExFragment
import io.orange.exchange.app.ResponseUnwrapFunction
import io.orange.exchange.customview.FixedLinearLayoutManager
import io.orange.exchange.mvp.adapter.TeacherFollowerAdapter2 as TeacherFollowerAdapter
import io.orange.exchange.mvp.entity.request.FollowRecordDto
import io.orange.exchange.mvp.entity.response.Teacher
import io.orange.exchange.mvp.entity.response.TeacherFollower
import io.orange.exchange.mvp.model.api.FollowApi
import io.orange.exchange.utils.GsonUtils
import io.orange.exchange.utils.RxUtils
import kotlinx.android.synthetic.main.fragment_follower.*
import me.jessyan.rxerrorhandler.handler.ErrorHandleSubscriber

class FollowerFragment : BoxExFragment<IPresenter>() {

    /**
     * Kept so each request can pass its rxErrorHandler to the subscriber.
     */
    private lateinit var mAppComponent: AppComponent

    //请求接口类
    private lateinit var requestApi: FollowApi

    //  跟单老师信息
    private var teacherInfo : Teacher?=null

    override fun setupFragmentComponent(appComponent: AppComponent) {
        mAppComponent = appComponent
        requestApi = appComponent.repositoryManager().obtainRetrofitService(FollowApi::class.java)
    }

    override fun initView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // The view is inflated without attaching it. The host must be a TeacherInfoActivity, or
        // the cast throws; it receives this view as its child at position 1.
        val inflate = inflater.inflate(R.layout.fragment_follower, container, false)
        (activity as TeacherInfoActivity).setChildObjectForPosition(inflate, 1)
        return inflate

    }

    /**
     * The order matters: teacherInfo must be set before the request reads its accountId, and the
     * adapter must exist before a refresh or a response touches it.
     */
    override fun initData(savedInstanceState: Bundle?) {
        getIntentData()
        initWidget()
        initRecyclerView(mFollowerList)
        requestFollowManageData()
    }

    /**
     *  获取 fragment 启动时 携带的数据
     */
    private fun getIntentData() {
        // The "orderData" argument is required, because the !! below throws if it is missing.
        val orderData = arguments?.getString("orderData")
        LogUtils.i("orderData$orderData")
        teacherInfo = GsonUtils.fromJsonToClass(orderData!!, Teacher::class.java) as Teacher
    }


    private fun initWidget() {
        refreshLayout.setOnRefreshListener {
            // curPageNum is reset here, but the request below never reads it.
            curPageNum = 0
            // The list is cleared first, so the reload does not append onto the old rows.
            mFollowerList.clear()
            mTeacherFollowerAdapter.setNewData(mFollowerList)
            requestFollowManageData()
        }
    }

    //跟单记录
    private lateinit var mTeacherFollowerAdapter: TeacherFollowerAdapter
    /**
     * The adapter is handed this exact instance, so clearing or appending to it changes what the
     * adapter holds.
     */
    private var mFollowerList = arrayListOf<TeacherFollower>()

    //当前页页码
    private var curPageNum = 0

    //每页条数
    private var curPageSize = 10

    /**
     * 初始化 RecyclerView
     */
    private fun initRecyclerView(list: ArrayList<TeacherFollower>) {
        //创建并设置Adapter
        mRecyclerView.layoutManager = FixedLinearLayoutManager(activity,  LinearLayoutManager.VERTICAL, false)
        // All rows share the singleton ChildClickListener.
        mTeacherFollowerAdapter =  TeacherFollowerAdapter().apply {
            setOnItemChildClickListener(ChildClickListener)
        }

        mRecyclerView?.adapter = mTeacherFollowerAdapter

        mTeacherFollowerAdapter.setNewData(list)
    }




    /**
     * This does nothing; data reaches the fragment only through its arguments.
     */
    override fun setData(data: Any?) {

    }


    private fun requestFollowManageData() {
        // The request always sends the literal values "1", "100" and 0, whatever curPageNum and
        // curPageSize hold. accountId must be non-null.
        val recordDto = FollowRecordDto(teacherInfo?.accountId!!, "1", "100",0)
        requestApi.queryCurrentTeacherFollowers(recordDto)
            .compose(RxUtils.rxSchedulerHelper(this))
            .map(ResponseUnwrapFunction())
            .subscribe(object :ErrorHandleSubscriber<ArrayList<TeacherFollower>>(mAppComponent.rxErrorHandler()){
                override fun onNext(t: ArrayList<TeacherFollower>) {
                    // An empty reply ends load-more. A non-empty one appends, so 3 shown rows plus
                    // 5 returned gives 8.
                    if(t.isEmpty()){
                        mTeacherFollowerAdapter.loadMoreEnd()
                    }else{
                        mFollowerList.addAll(t)
                        mTeacherFollowerAdapter.setNewData(mFollowerList)
                        mTeacherFollowerAdapter.loadMoreComplete()
                    }
                    // The empty view is attached only once, on the first reply.
                    if(mTeacherFollowerAdapter.emptyView==null){
                        mTeacherFollowerAdapter.setEmptyView(getEmptyView())
                    }
                    // The refresh spinner stops here on success; onError marks load-more failed
                    // and also stops a pull-to-refresh.
                    refreshLayout.finishRefresh()
                }
                override fun onError(t: Throwable) {
                    // The base class passes the error to the shared rxErrorHandler.
                    super.onError(t)
                    mTeacherFollowerAdapter.loadMoreFail()
                    refreshLayout.finishRefresh()
                }

            })
    }
    private fun getEmptyView(): View {
        // The view is inflated with a null root, so it is left for the adapter to attach.
        val emptyView = View.inflate(activity, R.layout.empty_view, null)
        emptyView.findViewById<TextView>(R.id.tv_empty_tips).text = getString(R.string.no_record)
        return emptyView
    }

}
