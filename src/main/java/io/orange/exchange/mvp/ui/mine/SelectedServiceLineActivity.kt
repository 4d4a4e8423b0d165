/*
 * Shows a selectable list of service hosts and keeps each row's ping time current. Rows are first
 * built from the host list cached in preferences, then rebuilt when the server's host list
 * arrives. A once-per-second timer re-pings every host on background tasks, and each result
 * replaces its row on the main thread. Picking a row saves HTTP and socket addresses to
 * preferences, repoints the Retrofit domain "orangex_host", and returns the socket address as the
 * activity result. The rows list `mServiceLineLine` and the host list `mAllServiceHost` must stay
 * index-aligned, because ping results are written back to a row by the host's index.
 */
package io.orange.exchange.mvp.ui.mine

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.SystemClock
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import com.jess.arms.di.component.AppComponent
import com.jess.arms.mvp.IPresenter
import com.jess.arms.mvp.IView
import io.orange.exchange.R
import io.orange.exchange.app.BoxExActivity
import io.orange.exchange.app.LogoutHelper
import io.orange.exchange.mvp.adapter.ServiceLineAdapter
import io.orange.exchange.mvp.entity.response.ServiceHost
import io.orange.exchange.mvp.entity.response.ServiceLine
import io.orange.exchange.mvp.model.api.SystemApi
import io.orange.exchange.utils.GsonUtils
import io.orange.exchange.utils.PingNet
import io.orange.exchange.utils.PingTask
import io.orange.exchange.utils.RxUtils
import io.orange.exchange.utils.SharedPreferenceInstance as UserSharedPreferences
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.observers.DisposableObserver
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_service_line.*
import me.jessyan.retrofiturlmanager.RetrofitUrlManager
import me.jessyan.rxerrorhandler.handler.ErrorHandleSubscriber
import org.jetbrains.anko.doAsync
import java.util.concurrent.TimeUnit

/**选择服务线路
 */
class SelectedServiceLineActivity : BoxExActivity<IPresenter>(), IView {

    /**
     * Created in initRecyclerView; the network callback and ping results both rely on it already
     * existing.
     */
    private lateinit var mServiceLineAdapter: ServiceLineAdapter
    /**
     * Rows shown by the adapter, passed to it by reference, so in-place edits show after a notify
     * call.
     */
    private val mServiceLineLine: ArrayList<ServiceLine> = ArrayList()
    /**
     * Host list the rows were built from; ping refresh runs only while its size equals the row
     * count.
     */
    private var mAllServiceHost: ArrayList<ServiceHost>? = null
    /**
     * Drives the once-per-second ping refresh; kept so onDestroy can dispose it.
     */
    private var mDisposableObserver: DisposableObserver<Long>? = null
    /**
     * Stays -1 without a cached list, otherwise holds the last cached host's version code, with
     * null counted as 0.
     */
    private var cacheServiceHostVersionCode = -1
    /**
     * Stored HTTP address; a row is marked selected when its first dot-separated label matches
     * this one's.
     */
    private var selectedHttpServiceHost: String? = null
    private lateinit var requestApi: SystemApi
    private lateinit var appComponent: AppComponent

    /**
     * 下面是连续点击7次出试服界面的数据
     * 统计点击次数
     */
    val COUNTS: Int = 7
    /**
     * 每次点击的间隔时间
     */
    val DURATION: Long = (4 * 1000).toLong()
    /**
     * 时间数组，长度等于点击次数
     */
    var mHits = LongArray(COUNTS)


    override fun setupActivityComponent(appComponent: AppComponent) {
        this.appComponent = appComponent
        // Runs before initData, so requestApi and appComponent are ready when the request is sent.
        requestApi = appComponent.repositoryManager().obtainRetrofitService(SystemApi::class.java)
    }

    override fun isForbidSystemBarSet() = true

    override fun initView(savedInstanceState: Bundle?) = R.layout.activity_service_line

    @SuppressLint("CheckResult")
    override fun initData(savedInstanceState: Bundle?) {
        // The request is only subscribed here; its result is delivered later on the main thread,
        // after initRecyclerView has created the adapter.
        setStatusBarOneF()
        selectedHttpServiceHost = UserSharedPreferences.getInstance().getHttpServiceLine()
        findViewById<TextView>(R.id.toolbar_title).text = getString(R.string.server_switching)
        requestServiceLineData()
        initRecyclerView()
        cyclePingDelayTimes()
        findViewById<TextView>(R.id.toolbar_title).setOnClickListener {
        }
    }

    /**
     * 连续点击7次显示配置的试服的信息
     */
    private fun continuousClick() {
        //每当有点击事件产生时，就把数组往前移一位，最后一位写入当前时间，直到点击数足够，最前边的元素就是倒数第mCounts次的点击事件
        System.arraycopy(mHits, 1, mHits, 0, mHits.size - 1)
        // The array holds the last seven click times, oldest first; each click shifts left and
        // appends the newest.
        mHits[mHits.size - 1] = SystemClock.uptimeMillis()

        // Fires when the oldest of seven clicks is within 4000 ms, e.g. clicks at 0, 500, ...,
        // 3000 ms give 0 >= 3000 - 4000.
        if (mHits[0] >= SystemClock.uptimeMillis() - DURATION) {
            //初始化数组
            mHits = LongArray(COUNTS)
            // The array was just reset, so another seven quick clicks are needed before this runs
            // again.
            val selectedTest = if (!selectedHttpServiceHost.isNullOrEmpty()) {
                val selectedHostSplit = selectedHttpServiceHost?.trim()?.replace("https://", "")?.split(".")
                selectedHostSplit!![0] == "testline.lines.example"
            } else {
                val selectedHostSplit = "https://adline.lines.example/mobile/".trim().replace("https://", "").split(".")
                selectedHostSplit[0] == "testline.lines.example"
            }
            // Appends a row whose host contains "sydev", which the click handler treats specially.
            mServiceLineLine.add(ServiceLine(getString(R.string.server) + "测试", "sydev", "0ms", selectedTest))
            mServiceLineAdapter.notifyDataSetChanged()
        }
    }

    /**
     * 初始化线路RecyclerView
     */
    private fun initRecyclerView() {
        //线路列表数据
        val jsonStringData = UserSharedPreferences.getInstance().getAllServiceLineData()
        if (!jsonStringData.isNullOrEmpty()) {
            // Only a non-empty cached string is parsed; otherwise the list starts empty until the
            // network reply.
            val allServiceHost = GsonUtils.parseServiceHostList(jsonStringData, ServiceHost::class.java)
            mAllServiceHost = allServiceHost
            allServiceHost.forEachIndexed { index, serviceHost ->
                cacheServiceHostVersionCode = serviceHost.serviceHostVersionCode ?: 0
                val isSelected = if (!selectedHttpServiceHost.isNullOrEmpty()) {
                    val hostSplit = serviceHost.serviceHost.split(".")
                    val selectedHostSplit = selectedHttpServiceHost?.trim()?.replace("https://", "")?.split(".")
                    selectedHostSplit!![0] == hostSplit[0]
                } else {
                    val hostSplit = serviceHost.serviceHost.split(".")
                    val selectedHostSplit = "https://adline.lines.example/mobile/".trim().replace("https://", "").split(".")
                    selectedHostSplit[0] == hostSplit[0]
                }
                // Row names are 1-based, so index 0 becomes "S01".
                mServiceLineLine.add(ServiceLine(getString(R.string.server) + " S0" + (index + 1), serviceHost.serviceHost, "0ms", isSelected))
            }
        }

        //创建RecyclerView容器
        mRecyclerView.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        mServiceLineAdapter = ServiceLineAdapter()
        // Rows are read from the adapter's data, so the clicked position is the row index.
        mServiceLineAdapter.setOnItemClickListener { adapter, _, position ->
            val itemData = adapter.data[position] as ServiceLine
            val requestHost: String
            val sectionHost: String
            // Hosts containing "sydev" or "mnpan" map to fixed addresses and also start the login
            // screen and log the user out.
            if (itemData.serviceHost.contains("sydev")) {
                requestHost = "https://testline.lines.example/"
                sectionHost = "wss://testline.lines.example/api"
                LoginActivity.start(this@SelectedServiceLineActivity, false)
                LogoutHelper.logout(this@SelectedServiceLineActivity)
            } else if (itemData.serviceHost.contains("mnpan")) {
                requestHost = "https://mnpan.lines.example/"
                sectionHost = "wss://mnws.lines.example/api"
                LoginActivity.start(this@SelectedServiceLineActivity, false)
                LogoutHelper.logout(this@SelectedServiceLineActivity)
            } else {
                requestHost = "https://" + itemData.serviceHost + "/"
                sectionHost = "wss://" + itemData.serviceHost + "/api"
            }
            // Both addresses are persisted so later launches use the chosen line.
            UserSharedPreferences.getInstance().saveSocketServiceLine(sectionHost)
            UserSharedPreferences.getInstance().saveHttpServiceLine(requestHost)
            // Repoints requests using the "orangex_host" domain right away, without rebuilding
            // Retrofit.
            RetrofitUrlManager.getInstance().putDomain("orangex_host", requestHost)
            if (sectionHost.contains("https://testline.lines.example")) {
                UserSharedPreferences.getInstance().saveServicePosition(-1)
            } else {
                // Otherwise stores the 1-based row position, e.g. the third row (position 2) saves
                // 3.
                UserSharedPreferences.getInstance().saveServicePosition(position + 1)
            }
            val intentService = Intent()
            // The caller reads the socket address from the result under serviceLineExtraKey.
            intentService.putExtra(serviceLineExtraKey, sectionHost)
            setResult(Activity.RESULT_OK, intentService)
            finish()
        }
        mRecyclerView?.adapter = mServiceLineAdapter
        mServiceLineAdapter.setNewData(mServiceLineLine)
    }

    /**
     * 轮询服务线路的ping值（time）
     */
    private fun cyclePingDelayTimes() {
        // onError and onComplete do nothing, so the timer is only stopped by dispose.
        mDisposableObserver = object : DisposableObserver<Long>() {
            override fun onNext(it: Long) {
                //原数据不为空 并且 集合长度一致
                mAllServiceHost?.apply {
                    // Skips ticks while the two lists differ in length, since ping results are
                    // written by host index.
                    if (size == mServiceLineLine.size) {
                       refreshDelayTime(this)
                    }
                }
            }

            override fun onError(e: Throwable) {

            }

            override fun onComplete() {

            }
        }
        // The first tick fires at once, then every second; onNext runs on the main thread and
        // pings start background tasks.
        Observable.interval(0, 1, TimeUnit.SECONDS)
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(mDisposableObserver!!)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the timer, so no more ping tasks start after the screen is gone.
        mDisposableObserver?.dispose()
        mDisposableObserver = null
    }

    /**
     * 服务线路数据
     */
    private fun requestServiceLineData() {
        val getServiceHostsUrl: String
        // The list URL is the stored static host with "static/autolines" appended.
        val request = UserSharedPreferences.getInstance().getStaticHost() + "static/autolines"
        getServiceHostsUrl = request
        requestApi.getServiceHosts(getServiceHostsUrl)
                .compose(RxUtils.bindToLifecycle(this, true))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(object : ErrorHandleSubscriber<ArrayList<ServiceHost>>(appComponent.rxErrorHandler()) {
                    override fun onNext(serviceHost: ArrayList<ServiceHost>) {
                        // An empty reply leaves the cached list, the rows and the selection
                        // untouched.
                        if (serviceHost.isEmpty()) return
                        if (serviceHost[0].serviceHostVersionCode != null) {
                            // A newer version on the first entry switches to that host and sets
                            // the result, but the screen stays open.
                            if (this@SelectedServiceLineActivity.cacheServiceHostVersionCode < serviceHost[0].serviceHostVersionCode!!) {
                                val requestHost = "https://" + serviceHost[0].serviceHost + "/"
                                val sectionHost = "wss://" + serviceHost[0].serviceHost + "/api"
                                UserSharedPreferences.getInstance().saveSocketServiceLine(sectionHost)
                                UserSharedPreferences.getInstance().saveHttpServiceLine(requestHost)
                                RetrofitUrlManager.getInstance().putDomain("orangex_host", requestHost)
                                val intentService = Intent()
                                intentService.putExtra(serviceLineExtraKey, sectionHost)
                                setResult(Activity.RESULT_OK, intentService)
                            }
                        }
                        // Caches the reply as JSON so initRecyclerView shows it on the next open.
                        UserSharedPreferences.getInstance().saveAllServiceLineData(GsonUtils.toJson2(serviceHost))
                        mAllServiceHost = serviceHost
                        // Rows are rebuilt from scratch in the same order as the reply, keeping
                        // them index-aligned for pings.
                        mServiceLineLine.clear()
                        serviceHost.forEachIndexed { index, serviceLine ->
                            val isSelected = if (!selectedHttpServiceHost.isNullOrEmpty()) {
                                val hostSplit = serviceLine.serviceHost.split(".")
                                val selectedHostSplit = selectedHttpServiceHost?.trim()?.replace("https://", "")?.split(".")
                                selectedHostSplit!![0] == hostSplit[0]
                            } else {
                                val hostSplit = serviceLine.serviceHost.split(".")
                                val selectedHostSplit = "https://adline.lines.example/mobile/".trim().replace("https://", "").split(".")
                                selectedHostSplit[0] == hostSplit[0]
                            }
                            mServiceLineLine.add(ServiceLine(getString(R.string.server) + " S0" + (index + 1), serviceLine.serviceHost, "0ms", isSelected))
                        }
                        if ("https://adline.lines.example/mobile/".contains("sydev")) {
                            val selectedTest = if (selectedHttpServiceHost.isNullOrEmpty()) false
                            else selectedHttpServiceHost?.contains("sydev")
                            mAllServiceHost?.add(ServiceHost("sydev.lines.example", 1))
                            mServiceLineLine.add(ServiceLine("服务器 S0" + (mAllServiceHost?.size!! + 1) + "(测试环境)", "wssydev.lines.example", "0ms", selectedTest))
                            val selectedMn = if (selectedHttpServiceHost.isNullOrEmpty()) false
                            else selectedHttpServiceHost?.contains("mnpan")
                            mAllServiceHost?.add(ServiceHost("mnpan.lines.example", 1))
                            mServiceLineLine.add(ServiceLine("服务器 S0" + (mAllServiceHost?.size!! + 1) + "(模拟环境)", "mnpan.lines.example", "0ms", selectedMn))
                        }
                        // Hands the rebuilt rows to the adapter before pinging, so they first show
                        // "0ms".
                        mServiceLineAdapter.setNewData(mServiceLineLine)
                        // Pings the new hosts at once instead of waiting for the next timer tick.
                        doAsync {
                            refreshDelayTime(serviceHost)
                        }
                    }

                    override fun onError(t: Throwable) {
                        super.onError(t)
                    }
                })

    }

    private fun refreshDelayTime(serviceHost: ArrayList<ServiceHost>?) {
            // Starts one background ping task per host, passing its index as the row position.
            serviceHost!!.forEachIndexed { index, serviceLine ->
                doAsync {
                    pingHost(serviceLine.serviceHost, index)
                }
            }
    }

    private fun pingHost(host: String, position: Int) {
            val stringBuffer = StringBuffer()
            // Pings block, so this runs off the main thread; the result is read from pingReturn.
            val pingTask = PingTask(host, 1, 3, stringBuffer)
            val pingReturn = PingNet.ping(pingTask)
            // Same first-label match as when the rows were built, so the selection mark is kept on
            // refresh.
            val selectedHost = if (!selectedHttpServiceHost.isNullOrEmpty()) {
                val hostSplit = host.split(".")
                val selectedHostSplit = selectedHttpServiceHost?.trim()?.replace("https://", "")?.split(".")
                selectedHostSplit!![0] == hostSplit[0]
            } else {
                val hostSplit = host.split(".")
                val selectedHostSplit = "https://adline.lines.example/mobile/".trim().replace("https://", "").split(".")
                selectedHostSplit[0] == hostSplit[0]
            }
            // The name is rebuilt from the host text, so the "sydev" and "mnpan" labels and
            // 1-based numbering survive the refresh.
            val name = when {
                //是否是测试环境
                host.contains("sydev") -> {
                    "服务器 S0" + (position + 1) + "(测试环境)"
                }

                host.contains("mnpan") -> {
                    "服务器 S0" + (position + 1) + "(模拟环境)"
                }
                else -> {
                    getString(R.string.server) + " S0" + (position + 1)
                }
            }
            //是否是超时时间
            val pingTime = if (pingReturn.isReachable) pingReturn.pingTime else getString(R.string.time_out)
            // Replaces the row at the same index as the host on the main thread; a position
            // outside the row list is skipped.
            runOnUiThread {
                if (position < mServiceLineLine.size) {
                    mServiceLineLine.set(position, ServiceLine(name, host, pingTime, selectedHost))
                }
                // When rows and hosts match in count the adapter is just notified; otherwise the
                // list is handed over again.
                if (mServiceLineLine.size == mAllServiceHost?.size) {
                    mServiceLineAdapter.loadMoreEnd()
                    mServiceLineAdapter.notifyDataSetChanged()
                } else {
                    mServiceLineAdapter.setNewData(mServiceLineLine)
                }
            }
    }

    companion object {
        /**
         * Request code passed with startActivityForResult, for matching the result in the caller.
         */
        var requestCode: Int = 1201
        var serviceLineExtraKey: String = "intent_service_line"

        /**
         * 启动方法
         */
        fun start(activity: FragmentActivity?) {
            // A null activity does nothing; otherwise this screen is opened for a result.
            activity?.let {
                it.startActivityForResult(Intent(it, SelectedServiceLineActivity::class.java), requestCode)
            }
        }
    }

}
