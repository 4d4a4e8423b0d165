/*
 * Hosts the tabbed main screen and its one market websocket. Radio buttons switch between six
 * fragments held in fragmentList. initSocketClient opens a client, starts a 2-second reconnect
 * check on mHandler and starts a 5-second ping timer. Subscription methods send addChannel or
 * removeChannel requests through sendMsg and record each live channel in the static
 * mWebSocketReqList, which onOpen replays after every connect. Incoming frames reach
 * dispatchWebsocketMessage, which picks a type by substring of the channel name and posts the
 * parsed object on the EventBus. onCreate applies the saved theme and locale; the Retrofit calls
 * load the user and coin list, and the keywords of home activity popups become navigation.
 */
package io.orange.exchange

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.content.res.Resources
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.animation.Animation
import android.view.animation.CycleInterpolator
import android.view.animation.RotateAnimation
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.SPUtils
import com.blankj.utilcode.util.ToastUtils
import com.bumptech.glide.Glide
import com.jaeger.library.StatusBarUtil
import com.jakewharton.rxbinding3.view.clicks
import com.jess.arms.di.component.AppComponent
import com.jess.arms.integration.EventBusManager
import com.jess.arms.mvp.IPresenter
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import org.java_websocket.handshake.ServerHandshake
import io.orange.exchange.app.BoxExActivity
import io.orange.exchange.app.MyApplication
import io.orange.exchange.app.ResponseDataFunction as ResultDataFunc
import io.orange.exchange.app.EmptyDataMessageFunction as ResultMessageFunc
import io.orange.exchange.customview.Rotate3dAnimation
import io.orange.exchange.customview.StopServicePopup
import io.orange.exchange.kline.KLineActivity
import io.orange.exchange.mvp.entity.AddOtcssub
import io.orange.exchange.mvp.entity.IsNightVersion
import io.orange.exchange.mvp.entity.request.GoConract
import io.orange.exchange.mvp.entity.request.GoToMine
import io.orange.exchange.mvp.entity.request.PublishAdVo1
import io.orange.exchange.mvp.entity.response.DeviceInfo
import io.orange.exchange.mvp.entity.response.HomeActivityVo
import io.orange.exchange.mvp.entity.response.MainCoin
import io.orange.exchange.mvp.entity.response.NewstPrice
import io.orange.exchange.mvp.entity.response.OtcOrderlistSub
import io.orange.exchange.mvp.entity.response.StopService
import io.orange.exchange.mvp.entity.response.UpdateChecked
import io.orange.exchange.mvp.entity.response.UserInfo
import io.orange.exchange.mvp.model.api.FollowApi
import io.orange.exchange.mvp.model.api.MineApi
import io.orange.exchange.mvp.model.api.SystemApi
import io.orange.exchange.mvp.ui.contract.CalculatorActivity
import io.orange.exchange.mvp.ui.contract.HangAndHistoryActivity
import io.orange.exchange.mvp.ui.main.ActiveFragment
import io.orange.exchange.mvp.ui.main.ContractFragment
import io.orange.exchange.mvp.ui.main.FollowOrderFragment
import io.orange.exchange.mvp.ui.main.HomeFragment
import io.orange.exchange.mvp.ui.main.MineFragment
import io.orange.exchange.mvp.ui.main.MineFragmentNew
import io.orange.exchange.mvp.ui.mine.AccountInfoActivity
import io.orange.exchange.mvp.ui.mine.AdvertiseActivity
import io.orange.exchange.mvp.ui.mine.BindEmailActivity
import io.orange.exchange.mvp.ui.mine.BindPhoneActivity
import io.orange.exchange.mvp.ui.mine.BurstInfoActivity
import io.orange.exchange.mvp.ui.mine.CoinRecordActivity
import io.orange.exchange.mvp.ui.mine.FollowBillActivity
import io.orange.exchange.mvp.ui.mine.GoogleVertifyActivity
import io.orange.exchange.mvp.ui.mine.IdentityActivity
import io.orange.exchange.mvp.ui.mine.LanguageActivity
import io.orange.exchange.mvp.ui.mine.LoginActivity
import io.orange.exchange.mvp.ui.mine.LuckyMoneyActivity
import io.orange.exchange.mvp.ui.mine.ModifyPwdActivity
import io.orange.exchange.mvp.ui.mine.RecommondGiftActivity
import io.orange.exchange.mvp.ui.mine.SelectedServiceLineActivity
import io.orange.exchange.mvp.ui.mine.SettingActivity
import io.orange.exchange.mvp.ui.mine.ThemeModeActivity
import io.orange.exchange.mvp.ui.mine.TransPwdActivity
import io.orange.exchange.mvp.ui.mine.WithdrawActivity
import io.orange.exchange.mvp.ui.otc.OtcNotOpenFragment
import io.orange.exchange.mvp.ui.web.H5Act
import io.orange.exchange.utils.ByteUtils
import io.orange.exchange.utils.CustomerServiceHelper
import io.orange.exchange.utils.DateUtils
import io.orange.exchange.utils.DeviceUtils
import io.orange.exchange.utils.GsonUtils
import io.orange.exchange.utils.LocaleUtils
import io.orange.exchange.utils.RxUtils
import io.orange.exchange.utils.SharedPrefUtils as SpUtil
import io.orange.exchange.utils.UserManager
import io.orange.exchange.utils.SharedPreferenceInstance as UserSharedPreferences
import io.orange.exchange.utils.VersionCheckUtil
import io.orange.exchange.websocket.JWebSocketClient
import io.orange.exchange.websocket.JWebSocketClientService
import io.orange.exchange.websocket.request.PingReq
import io.orange.exchange.websocket.request.WebSocketKlineHistoryReq
import io.orange.exchange.websocket.request.WebSocketReq
import io.orange.exchange.websocket.response.SocketCoinInfo
import io.orange.exchange.websocket.response.SocketContractAccount
import io.orange.exchange.websocket.response.SocketHandicap
import io.orange.exchange.websocket.response.SocketKLine
import io.orange.exchange.websocket.response.SocketKLineForLoadMore
import io.orange.exchange.websocket.response.SocketSingleKLine
import io.orange.exchange.websocket.response.SocketUserStorage
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.observers.DisposableObserver
import kotlinx.android.synthetic.main.activity_main.*
import me.jessyan.retrofiturlmanager.RetrofitUrlManager
import me.jessyan.rxerrorhandler.handler.ErrorHandleSubscriber
import org.simple.eventbus.EventBus
import org.simple.eventbus.Subscriber
import razerdp.basepopup.QuickPopupBuilder
import razerdp.basepopup.j
import java.net.URI
import java.nio.ByteBuffer
import java.util.Locale
import java.util.concurrent.TimeUnit

class MainActivity : BoxExActivity<IPresenter>() {
    var requestTimes: Int = 0
    /**
     * 1 when the loaded user reports isTeacher(), otherwise 0. requestAllCoin uses it to choose
     * the coin endpoint, and accountModeType uses it to choose between paired mode codes, so it
     * must be updated before either of them runs.
     */
    private var mAccountType = 0
    private var closeAnimation: Rotate3dAnimation? = null
    private var openAnimation: Rotate3dAnimation? = null
    private var isCheckedUpdate = false
    /**
     * The one live connection. initWebSocket replaces it and releaseWebSocket sets it back to
     * null; sendMsg, the heartbeat, checkConnectState and isConnected all read it.
     */
    private var client: JWebSocketClient? = null
    /**
     * Set to true once a blocking connect or reconnect succeeds. releaseWebSocket does not clear
     * it, so the heartbeat can detect a client that was connected and then dropped (null client,
     * flag true) and build a new one.
     */
    private var connFlag: Boolean = false
    var rvmessageTime: Long = 0
    /**
     * Captured in setupActivityComponent. Every Retrofit subscriber in this class takes its
     * rxErrorHandler, so no request may start before that hook has run.
     */
    private lateinit var appComponent: AppComponent
    /**
     * The last tab the radio listener accepted: 0 home, 1 follow order (rbC2c), 3 contract, 4
     * mine, 5 new mine; the listener never assigns 2. When a guest taps a login-only tab, the
     * listener clicks the button for this value to send them back. Home activity popups are shown
     * only while it is 0.
     */
    private var tabIndex: Int = 0
    /**
     * Position in fragmentList of the fragment now visible. setTabIndex hides fragmentList[mIndex]
     * before overwriting it and returns early when asked for the same position. It starts at 0,
     * which matches the home fragment that initWidget adds.
     */
    private var mIndex: Int = 0
    /**
     * Time of the last back press that only showed the exit toast; 0 means there has been no such
     * press yet.
     */
    private var lastClickTimeStamp: Long = 0
    private lateinit var mMineApi: MineApi
    /**
     * Becomes true after an UpdateChecked event and stays true for this instance. Until then,
     * neither onResume nor the home tab requests activity popups.
     */
    private var isshowedupdatepop: Boolean = false
    private var mStopServicePopup: StopServicePopup? = null
    /**
     * System endpoints used here for coin lists, device activation, activity popups and marking
     * popups as read; set in setupActivityComponent.
     */
    private lateinit var requestApi: SystemApi
    private lateinit var followApi: FollowApi
    private lateinit var mServiceIntent: Intent

    /**
     * Symbols that registerCoinMsg("") subscribes to. initData seeds nine defaults, and a
     * non-empty coin response replaces them in place.
     */
    private var mCoinList = ArrayList<String>()
    private var mDisposableObserverAnimation: DisposableObserver<Long>? = null
    private var centerX = 400.0F
    private var centerY = 400.0F

    private var depthZ = 40.0F

    private var duration: Long = 4000

    /**
     * Delay in milliseconds between heartbeat runs; sendMsg uses the same delay when it
     * reschedules the heartbeat.
     */
    private val HEART_BEAT_RATE = 2000L
    /**
     * Built with the no-argument Handler constructor, which binds it to the looper of the thread
     * that creates the activity. Heartbeat runs execute on that thread, and the blocking connect
     * calls they trigger are moved to worker threads.
     */
    private val mHandler = Handler()

    // 心跳检测：连接丢失时重建连接，连接关闭时重连
    private val heartBeatRunnable: Runnable = object : Runnable {
        // Reposts itself at the end of every run, so once started the loop lasts until
        // releaseWebSocket removes the callback. A client that was nulled after a successful
        // connection is rebuilt through initWebSocket, with connFlag cleared until the new connect
        // completes. A client that still exists but is closed is reconnected in place by
        // checkConnectState.
        override fun run() {
            if (client == null && connFlag) {
                connFlag = false
                client = null
                initWebSocket()
            } else if (client!!.isClosed) {
                checkConnectState()
            }
            mHandler.postDelayed(this, HEART_BEAT_RATE)
        }
    }

    /**
     * Left empty; onCreate calls the no-argument initData below instead.
     */
    override fun initData(savedInstanceState: Bundle?) {
    }

    private var mWebSocketHost: String = ""
    /**
     * Runs the blocking reconnect on a new thread so that mHandler's thread is not held during the
     * handshake. Only a successful reconnect sets connFlag. Failures are printed and left to the
     * next heartbeat run, which finds the client still closed and tries again. A reopened
     * connection goes through onOpen, which replays mWebSocketReqList.
     */
    private fun checkConnectState() {
        Thread {
            try {
                if (client!!.reconnectBlocking()) {
                    connFlag = true
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }.start()
    }

    /**
     * Heartbeat callbacks are removed only when a client existed. The finally block nulls client
     * even if close throws, and connFlag is left untouched. Called before initSocketClient when
     * the service line changes, and from closeConnect when the activity is destroyed.
     */
    private fun releaseWebSocket() {
        try {
            if (null != client) {
                client!!.close()
                mHandler.removeCallbacks(heartBeatRunnable)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            client = null
        }
    }

    /**
     * Sends at once only when the client is open. Otherwise the message itself is dropped: with no
     * client, a new one is created and starts connecting; with a client that is not open, nothing
     * is sent until it reconnects. Subscriptions dropped this way still arrive later, because
     * their callers store them in mWebSocketReqList and onOpen replays that map. Pings and history
     * requests are not stored, so they are simply lost.
     */
    fun sendMsg(msg: String) {
        if (null != client) {
            if (client!!.isOpen) {
                Log.i("JWebSocketClientService", "发送的消息")
                try {
                    client!!.send(msg)
                } catch (e: Exception) {
                    LogUtils.i("发送消息发生 WebsocketNotConnectedException")
                    e.printStackTrace()
                }
                return
            }
        }
        if (null == client) {
            initWebSocket()
        }
        // Every call made while the socket is not open reschedules the heartbeat run, so mHandler
        // keeps a single repeating loop.
        mHandler.removeCallbacks(heartBeatRunnable)
        mHandler.postDelayed(heartBeatRunnable, HEART_BEAT_RATE)

    }

    // 等待连接websocket服务器
    private fun waitForConnect() {
        // Waits at most 1000 ms for the first handshake, on a worker thread. On success it sets
        // connFlag and subscribes every coin in mCoinList. On timeout nothing more happens here,
        // and the heartbeat takes over. Only InterruptedException is caught.
        Thread {
            try {
                // 等待连接
                val connectBlocking = client!!.connectBlocking(1000, TimeUnit.MILLISECONDS)
                if (connectBlocking) {
                    connFlag = true
                    registerCoinMsg("")
                }
            } catch (e: InterruptedException) {
                e.printStackTrace()
            }
        }.start()
    }


    /*
     * 刷新数据的时候保存k线数据到本地
     * */
    private fun saveKlineData(klineData: String) {
        // Classifies the message by its channel and stores the raw JSON in UserSharedPreferences
        // under that interval and coin. Both tests take the first substring that matches. For
        // example, "market.eth_usdt.cfd_kline.15min" gives klineTime "15min" and coin "eth". A
        // coin outside the six listed, such as trx, leaves coin empty, and an unlisted interval
        // leaves klineTime empty.
        val `object` = JSON.parse(klineData) as JSONObject
        val channel = `object`.getObject<String>("channel", String::class.java)
        LogUtils.i("channel:$channel")
        var klineTime = ""
        var coin = ""
        if (channel.contains("cfd_kline.1min")) {
            klineTime = "1min"
        } else if (channel.contains("cfd_kline.5min")) {
            klineTime = "5min"
        } else if (channel.contains("cfd_kline.15min")) {
            klineTime = "15min"
        } else if (channel.contains("cfd_kline.30min")) {
            klineTime = "30min"
        } else if (channel.contains("cfd_kline.60min")) {
            klineTime = "60min"
        } else if (channel.contains("cfd_kline.1day")) {
            klineTime = "1day"
        } else if (channel.contains("cfd_kline.1week")) {
            klineTime = "1week"
        } else if (channel.contains("cfd_kline.1mon")) {
            klineTime = "1mon"
        }
        if (channel.contains("btc")) {
            coin = "btc"
        } else if (channel.contains("eth")) {
            coin = "eth"
        } else if (channel.contains("eos")) {
            coin = "eos"
        } else if (channel.contains("ltc")) {
            coin = "ltc"
        } else if (channel.contains("bch")) {
            coin = "bch"
        } else if (channel.contains("etc")) {
            coin = "etc"
        }
        UserSharedPreferences.getInstance().saveKlineData(klineTime, coin, klineData)
    }

    /**
     * Routes a frame by substring tests in a fixed order, so a message that matches an earlier
     * test never reaches a later one, and a frame that matches none is ignored. Each branch parses
     * the frame into its own type and posts it on EventBusManager; a parse that yields null posts
     * nothing.
     */
    private fun dispatchWebsocketMessage(message: String) {
        if (message.contains("cfd_detail")) {
            val socketCoinInfo = GsonUtils.fromJson(message, SocketCoinInfo::class.java)
            if (socketCoinInfo != null) {
                val socketData = if (socketCoinInfo.getData() != null) socketCoinInfo.getData() else socketCoinInfo.getTicker()
                // newchange is the move since the previous tick for this symbol. The last price is
                // kept in SpUtil under a key made from the symbol uppercased, with "_USDT"
                // removed, plus "lastprice". Example: symbol btc_usdt uses key BTClastprice; with
                // 100.5 stored and a new price of 101, newchange is 0.5 and 101 is stored. The
                // first tick for a symbol gives 0.0. If the stored text cannot be parsed, or
                // anything else throws, newchange falls back to the server's change value. The
                // coin data is posted in every case, and when data is present it is used rather
                // than ticker.
                try {
                    //直接显示涨跌
                    if (SpUtil.getString(socketData.getSymbol().toUpperCase().replace("_USDT", "") + "lastprice") == null || SpUtil.getString(socketData.getSymbol().toUpperCase().replace("_USDT", "") + "lastprice").isEmpty()) {
                        socketData.setNewchange(0.0)
                        SpUtil.putString(socketData.getSymbol().toUpperCase().replace("_USDT", "") + "lastprice", socketData.getPrice().toString())
                    } else {
                        socketData.setNewchange(socketData.getPrice() - SpUtil.getString(socketData.getSymbol().toUpperCase().replace("_USDT", "") + "lastprice").toDouble())
                        SpUtil.putString(socketData.getSymbol().toUpperCase().replace("_USDT", "") + "lastprice", socketData.getPrice().toString())
                    }
                } catch (e: Exception) {
                    socketData.setNewchange(socketData.getChange())
                }
                EventBusManager.getInstance().post(socketData)
            }
        } else if (message.contains("cfd_position") || message.contains("cfd_fixed_position") || message.contains("usdt.mn_cfd_position")) {
            // All three position channels (cross, fixed and simulated) post the same
            // SocketUserStorage type.
            val socketUserStorage = GsonUtils.fromJson(message, SocketUserStorage::class.java)
            if (socketUserStorage != null) {
                EventBusManager.getInstance().post(socketUserStorage)
            }
        } else if (message.contains("cfd_entrust_list")) {
            val socketHandicap = GsonUtils.fromJson(message, SocketHandicap::class.java)
            if (socketHandicap != null) {
                EventBusManager.getInstance().post(socketHandicap)
            }
        } else if (message.contains("cfd_kline")) {
            // A kline frame whose ticker field yields an object is a single-candle update, posted
            // as SocketSingleKLine. Otherwise the frame is a list. Lists of exactly 300 or 301
            // candles are posted as a SocketKLine refresh. Any other size, for example 150, is
            // copied into a SocketKLineForLoadMore, so subscribers receive it under a different
            // type. Every list frame is also cached by saveKlineData, even when its data was null.
            val `object` = JSON.parse(message) as JSONObject
            val singleSocketKline = `object`.getObject("ticker", SocketKLine.DataBean::class.java)
            if (null == singleSocketKline) {
                val socketKLine = GsonUtils.fromJson(message, SocketKLine::class.java)
                if (socketKLine != null && socketKLine.getData() != null) {
                    val data = socketKLine.getData()
                    LogUtils.i("刷新数据条数：" + data.size)
                    if (data.size == 301 || data.size == 300) {
                        EventBusManager.getInstance().post(socketKLine)
                    } else {
                        LogUtils.i("获取到加载更多")
                        val socketKLineForLoadMore = SocketKLineForLoadMore()
                        socketKLineForLoadMore.setChannel(socketKLine.getChannel())
                        socketKLineForLoadMore.setData(socketKLine.getData())
                        socketKLineForLoadMore.setTicker(socketKLine.getTicker())
                        EventBusManager.getInstance().post(socketKLineForLoadMore)
                    }
                }
                saveKlineData(message)
            } else {
                val singleKLine = GsonUtils.fromJson(message, SocketSingleKLine::class.java)
                if (null != singleKLine && singleKLine.getTicker() != null) {
                    EventBusManager.getInstance().post(singleKLine)
                    LogUtils.e("qwertyu：$singleKLine")
                }
            }
        } else if (message.contains("usdt.cfd_balance") || message.contains("cfd_fixed_balance") || message.contains("usdt.mn_cfd_balance")) {
            // The cross, fixed and simulated balance channels all post SocketContractAccount.
            val socketContractAccount = GsonUtils.fromJson(message, SocketContractAccount::class.java)
            if (socketContractAccount != null) {
                EventBusManager.getInstance().post(socketContractAccount)
            }
        } else if (message.contains("usdt_cny.own_otc_list")) {
            // The OTC order list arrives as OtcOrderlistSub. The OTC price, tested next, arrives
            // as NewstPrice.
            val socketContractAccount = GsonUtils.fromJson(message, OtcOrderlistSub::class.java)
            if (socketContractAccount != null) {
                EventBusManager.getInstance().post(socketContractAccount)
            }
        } else if (message.contains("market.usdt_cny.own_otc_price")) {
            val newstPrice = GsonUtils.fromJson(message, NewstPrice::class.java)
            if (newstPrice != null) {
                EventBusManager.getInstance().post(newstPrice)
            }
        }
    }

    /**
     * Builds a new client from the saved websocket host, or from a built-in address when none is
     * saved, and then starts connecting through waitForConnect. Text and binary frames both end in
     * dispatchWebsocketMessage; binary frames are first turned into a string by ByteUtils.
     */
    private fun initWebSocket() {
        val websocketUrl = UserSharedPreferences.getInstance().getWebSocketHost()
        val uri = if (websocketUrl == null || websocketUrl.isEmpty()) {
            URI.create("wss://ws.example/api")
        } else {
            URI.create(websocketUrl)
        }
        client =
                object : JWebSocketClient(uri) {
                    override fun onMessage(bytes: ByteBuffer) {
                        super.onMessage(bytes)
                        val message = ByteUtils.bytesToString(bytes.array())
                        dispatchWebsocketMessage(message)
                    }

                    override fun onMessage(message: String) {
                        dispatchWebsocketMessage(message)
                    }

                    // Replays every channel recorded in mWebSocketReqList by calling the matching
                    // register method, which sends the request again. Each coin-detail key calls
                    // registerCoinMsg with an empty name, which re-sends all of mCoinList. Each
                    // OTC list key calls both OTC list methods. The balance and position methods
                    // keep their login check, so after a logout their channels are not sent.
                    override fun onOpen(handshakedata: ServerHandshake) {
                        super.onOpen(handshakedata)
                        //重启
                        val list = mWebSocketReqList
                        currentActivity = getInstance()
                        for (keyMsg in list.keys) {
                            // Only the handicap and kline branches read this entry, for its
                            // coinName and kLineTime; every other branch rebuilds its request from
                            // constants.
                            val socketReq = list[keyMsg]
                            if (keyMsg.contains("usdt.cfd_detail")) {
                                currentActivity!!.registerCoinMsg("")
                                LogUtils.i("重启币信息")
                            } else if (keyMsg.contains("market.usdt.cfd_position")) {
                                currentActivity!!.registerStorageInfo()
                                LogUtils.i("重启持仓信息")
                            } else if (keyMsg.contains("market.usdt.mn_cfd_position")) {
                                currentActivity!!.registerStorageInfoM()
                                LogUtils.i("重启持仓信息")
                            } else if (keyMsg.contains("market.usdt.cfd_fixed_position")) {
                                LogUtils.i("重启逐仓持仓")
                                currentActivity!!.registerFollowStorageInfo()
                            } else if (keyMsg.contains("usdt.cfd_entrust_list")) {
                                // A null entry skips only this key; the keys after it are still
                                // re-subscribed.
                                if (null == socketReq) {
                                    LogUtils.i("重启value空")
                                    continue
                                }
                                LogUtils.i("重启盘口")
                                currentActivity!!.registerHandicapInfo(socketReq.coinName)
                            } else if (keyMsg.contains("cfd_kline")) {
                                if (null == socketReq) {
                                    LogUtils.i("重启value空")
                                    continue
                                }
                                LogUtils.i("重启k线")
                                currentActivity!!.registerKline(socketReq.coinName, socketReq.kLineTime)
                            } else if (keyMsg.contains("market.usdt.cfd_balance")) {
                                currentActivity!!.registerBalance()
                            } else if (keyMsg.contains("usdt.cfd_fixed_balance")) {
                                currentActivity!!.registerFixedBalance()
                            } else if (keyMsg.contains("usdt.mn_cfd_balance")) {
                                currentActivity!!.registerBalanceM()
                            } else if (keyMsg.contains("market.usdt_cny.own_otc_list")) {
                                currentActivity!!.registOtcSub()
                                currentActivity!!.registOtcSub1()
                            } else if (keyMsg.contains("market.usdt_cny.own_otc_price")) {
                                currentActivity!!.registOtcSubNewPrice()
                            }
                        }
                        Log.e("JWebSocketClientService", "websocket连接成功")
                    }
                }

        waitForConnect()
    }

    /**
     * False while no client exists; otherwise the client's own open state.
     */
    fun isConnected(): Boolean {
        return client?.isOpen ?: false
    }


    /**
     * Called from onDestroy. It closes the socket and stops the heartbeat, then disposes the ping
     * timer.
     */
    private fun closeConnect() {
        releaseWebSocket()
        mDisposableObserver?.dispose()
    }

    override fun isForbidSystemBarSet(): Boolean {
        return true
    }

    /**
     * The client is created before the heartbeat is posted and before the ping timer starts, and
     * the timer fires its first ping at once. If that ping finds the socket not yet open, the ping
     * is dropped and sendMsg reschedules the heartbeat.
     */
    private fun initSocketClient() {
        initWebSocket()
        mHandler.postDelayed(heartBeatRunnable, HEART_BEAT_RATE)
        webSocketHeartBeat()
    }

    /**
     * Each resume reports this device's id, OS release and model to activateDevice and ignores the
     * reply. Request errors go to the shared rx error handler, and anything thrown while building
     * the call is caught and only logged. Activity popups are requested again only after the
     * update step is done and only while the home tab is selected.
     */
    override fun onResume() {
        super.onResume()
        if (isshowedupdatepop && tabIndex == 0) {
            requestHomeActivities()
        }
        try {
            this.requestApi.activateDevice(
                DeviceInfo(
                    DeviceUtils.getDeviceId(this),
                    Build.VERSION.RELEASE,
                    Build.MODEL,
                    "android",
                    "1.3.4"
                )
            ).compose(
                RxUtils.applySchedulers(
                    this,
                    false
                )
            ).map(ResultMessageFunc()).subscribe(object :
                ErrorHandleSubscriber<String>(appComponent.rxErrorHandler()) {
                override fun onNext(str: String) {}
            })
        } catch (e: Exception) {
            LogUtils.i("")
        }
    }

    override fun useEventBus(): Boolean {
        return true
    }

    /**
     * A UserInfo event reloads the profile; requestUserInfo then reloads the coin list for the
     * account type it sets.
     */
    @Subscriber
    private fun loginSuccess(userInfo: UserInfo) {
        requestUserInfo();
    }


    /**
     * Marks the update step as done and requests activity popups straight away.
     */
    @Subscriber
    private fun isnoupdateOrPopdismiss(userInfo: UpdateChecked) {
        isshowedupdatepop = true
        requestHomeActivities()
    }

    /**
     * setTabIndex(3) switches the fragment directly. The click that follows updates the radio
     * button, and the listener's own setTabIndex(3) call then returns early because mIndex is
     * already 3. Finally the contract fragment is asked to refresh.
     */
    @Subscriber
    private fun goConract(event: GoConract) {
        setTabIndex(3)
        rbContract.performClick()
        mContractFragment.refreshData()
    }

    /**
     * Same pattern for the new mine tab, whose radio branch has no login check.
     */
    @Subscriber
    private fun goMineFragment(event: GoToMine) {
        setTabIndex(5)
        rbMinenew.performClick()
    }

    /**
     * Push extras are a JSON object with an action key and a data key. Only action "kline" does
     * anything: it opens KLineActivity with data as its argument. Both keys must exist and data
     * must be a string; otherwise org.json's get or the cast throws out of initData.
     */
    private fun processPushMsg(extras: String) {
        val json = org.json.JSONObject(extras)
        val action = json.get("action")
        val data = (json.get("data")) as String
        if (action == "kline") {
            KLineActivity.start(this, data)
        }
    }

    private fun startJWebSClientService() {
        mServiceIntent = Intent(this, JWebSocketClientService::class.java)
        startService(mServiceIntent)
    }

    /**
     * Three results are handled. Code 1001 carries buy_type and opens the contract tab with it. A
     * new service line tears down the socket and builds it again, then asks each fragment that is
     * already added to reload. A new language label is passed to the home fragment and mapped by
     * substring: a label containing 中文 restarts the app in simplified Chinese, a label containing
     * English restarts it in English, and any other label only sets the language-changed flag.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 1001 && resultCode == Activity.RESULT_OK) {
            val targetTab = data?.getStringExtra("buy_type")
            if (targetTab == null || targetTab.isEmpty()) {
                ToastUtils.showShort(getString(R.string.data_error))
            } else {
                rbContract.performClick()
                mContractFragment.setBuyType(targetTab)
            }
        } else if (requestCode == SelectedServiceLineActivity.requestCode && resultCode == Activity.RESULT_OK) {
            // releaseWebSocket runs first, so the old heartbeat and client are gone before
            // initSocketClient creates their replacements; the ping timer is replaced inside
            // webSocketHeartBeat.
            releaseWebSocket()
            initSocketClient()
            if (mContractFragment.isAdded) {
                mContractFragment.onServiceLineChanged()
            }
            if (mFollowOrderFragment.isAdded) {
                mFollowOrderFragment.onServiceLineRefresh()
            }
            if (mHomeFragment.isAdded) {
                mHomeFragment.refreshPageData()
            }
        } else if (requestCode == LanguageActivity.REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            val selectedLanguage = data?.getStringExtra(LanguageActivity.SELECTED_LANGUAGE)
            if (selectedLanguage == null || selectedLanguage.isEmpty()) {
                ToastUtils.showShort(getString(R.string.data_error))
            } else {
                mHomeFragment.setSelectedLanguage(selectedLanguage)
                when {
                    selectedLanguage.contains("中文") -> {
                        changeLanguage("zh", "CN")

                    }
                    selectedLanguage.contains("English") -> {
                        changeLanguage("en", "US")

                    }
                }
                UserSharedPreferences.getInstance().setLanguageChanged(true)

            }
        }
    }

    /**
     * 变更语言
     *
     * @param language 语言
     * @param country  国家
     */
    private fun changeLanguage(language: String, country: String) {
        // When both arguments are empty, the stored locale is cleared and no locale is applied.
        // Otherwise CN, or an empty language, selects simplified Chinese, TW selects traditional
        // Chinese, and anything else selects English; the choice is applied to both this activity
        // and the application. In every case a new MainActivity is started with NEW_TASK and
        // CLEAR_TASK, so the task is rebuilt and onCreate runs again under the new resources.
        if (TextUtils.isEmpty(language) && TextUtils.isEmpty(country)) {
            SpUtil.putString("locale_language", "")
            SpUtil.putString("locale_country", "")
        } else {
            Locale(language, country)

            if (country == "CN" || language.isEmpty()) {
                LocaleUtils.updateLocale(this, Locale.SIMPLIFIED_CHINESE, false)
                LocaleUtils.updateLocale(MyApplication.getInstance(), Locale.SIMPLIFIED_CHINESE, false)
            } else if (country == "TW") {
                LocaleUtils.updateLocale(this, Locale.TRADITIONAL_CHINESE, false)
                LocaleUtils.updateLocale(MyApplication.getInstance(), Locale.TRADITIONAL_CHINESE, false)
            } else {

                LocaleUtils.updateLocale(this, Locale.ENGLISH, false)
                LocaleUtils.updateLocale(MyApplication.getInstance(), Locale.ENGLISH, false)
            }

        }
        val intent = Intent(MyApplication.getInstance(), MainActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        startActivity(intent)
    }

    //订阅合约账户
    fun registerBalance() {
        // Account channels carry the login token, so a guest returns before anything is sent or
        // stored. The request is stored in mWebSocketReqList even when sendMsg dropped it, which
        // lets onOpen subscribe it once the socket opens. The other account register methods below
        // follow the same pattern with different channel names.
        if (!UserManager.getInstance().isLogin()) return
        val webSocketReq = WebSocketReq()
        webSocketReq.event = "addChannel"
        webSocketReq.token = UserSharedPreferences.getInstance().getToken()
        webSocketReq.channel = "market.usdt.cfd_balance"
        sendMsg(GsonUtils.toJson(webSocketReq))
        val list = mWebSocketReqList
        list[webSocketReq.channel] = webSocketReq
    }

    /**
     * Subscribes OTC order list .2. onOpen replays it together with registOtcSub1, because both
     * keys contain market.usdt_cny.own_otc_list.
     */
    fun registOtcSub() {
        if (!UserManager.getInstance().isLogin()) return
        val webSocketReq = WebSocketReq()
        webSocketReq.event = "addChannel"
        webSocketReq.token = UserSharedPreferences.getInstance().getToken()
        webSocketReq.channel = "market.usdt_cny.own_otc_list.2"
        sendMsg(GsonUtils.toJson(webSocketReq))
        val list = mWebSocketReqList
        list[webSocketReq.channel] = webSocketReq
    }

    /**
     * The .1 variant of the OTC order list subscription; it is called in pairs with registOtcSub.
     */
    fun registOtcSub1() {
        if (!UserManager.getInstance().isLogin()) return
        val webSocketReq = WebSocketReq()
        webSocketReq.event = "addChannel"
        webSocketReq.token = UserSharedPreferences.getInstance().getToken()
        webSocketReq.channel = "market.usdt_cny.own_otc_list.1"
        sendMsg(GsonUtils.toJson(webSocketReq))
        val list = mWebSocketReqList
        list[webSocketReq.channel] = webSocketReq
    }

    /**
     * OTC price channel; subscribed on a PublishAdVo1 event and replayed from onOpen.
     */
    fun registOtcSubNewPrice() {
        if (!UserManager.getInstance().isLogin()) return
        val webSocketReq = WebSocketReq()
        webSocketReq.event = "addChannel"
        webSocketReq.token = UserSharedPreferences.getInstance().getToken()
        webSocketReq.channel = "market.usdt_cny.own_otc_price"
        sendMsg(GsonUtils.toJson(webSocketReq))
        val list = mWebSocketReqList
        list[webSocketReq.channel] = webSocketReq
    }

    //订阅合约账户
    fun registerBalanceM() {
        // Simulated-account balance channel, the mn_ counterpart of registerBalance.
        if (!UserManager.getInstance().isLogin()) return
        val webSocketReq = WebSocketReq()
        webSocketReq.event = "addChannel"
        webSocketReq.token = UserSharedPreferences.getInstance().getToken()
        webSocketReq.channel = "market.usdt.mn_cfd_balance"
        sendMsg(GsonUtils.toJson(webSocketReq))
        val list = mWebSocketReqList
        list[webSocketReq.channel] = webSocketReq
    }

    //取消订阅合约账户
    fun unRegisterBalance() {
        // Sends removeChannel and drops the key so that onOpen will not replay it. A guest returns
        // before sending or removing anything. The other unregister methods below work the same
        // way for their channels.
        if (!UserManager.getInstance().isLogin()) return
        val webSocketReq = WebSocketReq()
        webSocketReq.event = "removeChannel"
        webSocketReq.token = UserSharedPreferences.getInstance().getToken()
        webSocketReq.channel = "market.usdt.cfd_balance"
        sendMsg(GsonUtils.toJson(webSocketReq))
        mWebSocketReqList.remove(webSocketReq.channel)
    }

    //取消订阅合约账户
    fun unRegisterBalanceM() {
        if (!UserManager.getInstance().isLogin()) return
        val webSocketReq = WebSocketReq()
        webSocketReq.event = "removeChannel"
        webSocketReq.token = UserSharedPreferences.getInstance().getToken()
        webSocketReq.channel = "market.usdt.mn_cfd_balance"
        sendMsg(GsonUtils.toJson(webSocketReq))
        mWebSocketReqList.remove(webSocketReq.channel)
    }

    //订阅逐仓账户
    fun registerFixedBalance() {
        // Fixed-margin balance channel; onOpen replays it through the usdt.cfd_fixed_balance key.
        if (!UserManager.getInstance().isLogin()) return
        val webSocketReq = WebSocketReq()
        webSocketReq.event = "addChannel"
        webSocketReq.token = UserSharedPreferences.getInstance().getToken()
        webSocketReq.channel = "market.usdt.cfd_fixed_balance"
        sendMsg(GsonUtils.toJson(webSocketReq))
        val list = mWebSocketReqList
        list[webSocketReq.channel] = webSocketReq
    }

    //取消订阅逐仓账户
    fun unRegisterFixedBalance() {
        if (!UserManager.getInstance().isLogin()) return
        val webSocketReq = WebSocketReq()
        webSocketReq.event = "removeChannel"
        webSocketReq.token = UserSharedPreferences.getInstance().getToken()
        webSocketReq.channel = "market.usdt.cfd_fixed_balance"
        sendMsg(GsonUtils.toJson(webSocketReq))
        mWebSocketReqList.remove(webSocketReq.channel)
    }

    // 订阅币信息
    fun registerCoinMsg(coinName: String) {
        // Coin detail carries no token and has no login check. A non-empty name subscribes that
        // coin alone; for example, "BTC" becomes market.btc_usdt.cfd_detail. An empty name
        // subscribes every entry of mCoinList and does nothing if that list is empty.
        // waitForConnect calls this on its worker thread.
        if (coinName.isNotEmpty()) {
            val webSocketReq = WebSocketReq()
            webSocketReq.event = "addChannel"
            webSocketReq.channel = "market." + coinName.toLowerCase() + "_usdt.cfd_detail"
            sendMsg(GsonUtils.toJson(webSocketReq))
            mWebSocketReqList[webSocketReq.channel] = webSocketReq
        } else if (!mCoinList.isEmpty()) {
            for (mainCoin in mCoinList) {
                val webSocketReq = WebSocketReq()
                webSocketReq.event = "addChannel"
                webSocketReq.channel = "market." + mainCoin.toLowerCase() + "_usdt.cfd_detail"
                sendMsg(GsonUtils.toJson(webSocketReq))
                mWebSocketReqList[webSocketReq.channel] = webSocketReq
            }
        }
    }

    // 取消订阅币信息
    private fun unRegisterCoinMsg() {
        if (mCoinList.isEmpty()) return
        for (mainCoin in mCoinList) {
            val webSocketReq = WebSocketReq()
            webSocketReq.event = "removeChannel"
            webSocketReq.channel = "market." + mainCoin.toLowerCase() + "_usdt.cfd_detail"
            sendMsg(GsonUtils.toJson(webSocketReq))
            mWebSocketReqList.remove(webSocketReq.channel)
        }
    }


    /**
     * Cross position channel; its frames are parsed as SocketUserStorage in
     * dispatchWebsocketMessage.
     */
    fun registerStorageInfo() {
        if (!UserManager.getInstance().isLogin()) return
        val webSocketReq = WebSocketReq()
        webSocketReq.token = UserSharedPreferences.getInstance().getToken()
        webSocketReq.channel = "market.usdt.cfd_position"
        webSocketReq.event = "addChannel"
        sendMsg(GsonUtils.toJson(webSocketReq))
        val list = mWebSocketReqList
        list[webSocketReq.channel] = webSocketReq
    }

    /**
     * Simulated position channel; onOpen replays it through the market.usdt.mn_cfd_position key.
     */
    fun registerStorageInfoM() {
        if (!UserManager.getInstance().isLogin()) return
        val webSocketReq = WebSocketReq()
        webSocketReq.token = UserSharedPreferences.getInstance().getToken()
        webSocketReq.channel = "market.usdt.mn_cfd_position"
        webSocketReq.event = "addChannel"
        sendMsg(GsonUtils.toJson(webSocketReq))
        val list = mWebSocketReqList
        list[webSocketReq.channel] = webSocketReq
    }


    //取消订阅持仓
    fun unRegisterStorageInfo() {
        // Uses the same token and login check as registerStorageInfo, so removal is sent only for
        // a logged-in user.
        if (!UserManager.getInstance().isLogin()) return
        val webSocketReq = WebSocketReq()
        webSocketReq.token = UserSharedPreferences.getInstance().getToken()
        webSocketReq.channel = "market.usdt.cfd_position"
        webSocketReq.event = "removeChannel"
        sendMsg(GsonUtils.toJson(webSocketReq))
        mWebSocketReqList.remove(webSocketReq.channel)
    }

    //取消订阅持仓
    fun unRegisterStorageInfoM() {
        if (!UserManager.getInstance().isLogin()) return
        val webSocketReq = WebSocketReq()
        webSocketReq.token = UserSharedPreferences.getInstance().getToken()
        webSocketReq.channel = "market.usdt.mn_cfd_position"
        webSocketReq.event = "removeChannel"
        sendMsg(GsonUtils.toJson(webSocketReq))
        mWebSocketReqList.remove(webSocketReq.channel)
    }

    /**
     * Fixed-margin position channel; onOpen replays it through the market.usdt.cfd_fixed_position
     * key.
     */
    fun registerFollowStorageInfo() {
        if (!UserManager.getInstance().isLogin()) return
        val webSocketReq = WebSocketReq()
        webSocketReq.token = UserSharedPreferences.getInstance().getToken()
        webSocketReq.channel = "market.usdt.cfd_fixed_position"
        webSocketReq.event = "addChannel"
        sendMsg(GsonUtils.toJson(webSocketReq))
        val list = mWebSocketReqList
        list[webSocketReq.channel] = webSocketReq
    }

    fun unRegisterFollowStorageInfo() {
        if (!UserManager.getInstance().isLogin()) return
        val webSocketReq = WebSocketReq()
        webSocketReq.token = UserSharedPreferences.getInstance().getToken()
        webSocketReq.channel = "market.usdt.cfd_fixed_position"
        webSocketReq.event = "removeChannel"
        sendMsg(GsonUtils.toJson(webSocketReq))
        mWebSocketReqList.remove(webSocketReq.channel)
    }

    //订阅盘口
    fun registerHandicapInfo(coinName: String) {
        // Needs no login. coinName is kept on the request so that onOpen can call this method
        // again after a reconnect; "ETH" gives market.eth_usdt.cfd_entrust_list.
        LogUtils.i("订阅盘口")
        val webSocketReq = WebSocketReq()
        webSocketReq.channel = "market." + coinName.toLowerCase() + "_usdt.cfd_entrust_list"
        webSocketReq.event = "addChannel"
        webSocketReq.coinName = coinName
        sendMsg(GsonUtils.toJson(webSocketReq))
        val list = mWebSocketReqList
        list[webSocketReq.channel] = webSocketReq
    }

    //取消订阅盘口
    fun unregisterHandicapInfo(coinName: String, channel: String) {
        // An explicit channel takes precedence over one rebuilt from coinName, and the same string
        // is removed from mWebSocketReqList. A caller passing a channel must therefore pass the
        // exact key that was registered.
        LogUtils.i("取消订阅盘口")
        val lchannel =
                if (channel.isNotEmpty()) channel else "market." + coinName.toLowerCase() + "_usdt.cfd_entrust_list"
        val webSocketReq = WebSocketReq()
        webSocketReq.channel = lchannel
        webSocketReq.event = "removeChannel"
        sendMsg(GsonUtils.toJson(webSocketReq))
        mWebSocketReqList.remove(lchannel)
    }

    //订阅k线
    fun registerKline(coinName: String, time: String) {
        // "_usdt" is stripped from the lowercased name before the suffix is added, so "BTC" and
        // "BTC_USDT" both lead to market.btc_usdt.cfd_kline.<time>. For example, ("BTC_USDT",
        // "5min") yields market.btc_usdt.cfd_kline.5min. coinName and kLineTime are stored for
        // onOpen's replay.
        val webSocketReq = WebSocketReq()
        webSocketReq.channel =
                "market." + coinName.toLowerCase().replace("_usdt", "") + "_usdt.cfd_kline." + time
        webSocketReq.event = "addChannel"
        webSocketReq.coinName = coinName
        webSocketReq.kLineTime = time
        val json = GsonUtils.toJson(webSocketReq)
        LogUtils.i("订阅：$json")
        sendMsg(GsonUtils.toJson(webSocketReq))
        sendMsg(GsonUtils.toJson(webSocketReq))
        sendMsg(GsonUtils.toJson(webSocketReq))
        val list = mWebSocketReqList
        list[webSocketReq.channel] = webSocketReq
    }


    //获取k线
    fun registerHistoryKline(coinName: String, time: String, from: String, to: String) {
        // Requests the candles between from and to on the kline channel without storing anything.
        // It is therefore not replayed after a reconnect and is lost if the socket is down. The
        // reply comes back through the cfd_kline branch of dispatchWebsocketMessage.
        val webSocketReq = WebSocketKlineHistoryReq()
        webSocketReq.channel = "market." + coinName.toLowerCase() + "_usdt.cfd_kline." + time
        webSocketReq.event = "addChannel"
        webSocketReq.from = from
        webSocketReq.to = to
        sendMsg(GsonUtils.toJson(webSocketReq))
    }


    /**
     * A non-empty channel is used as given. Otherwise the channel is rebuilt from coinName and
     * time, with coinName taken as passed, and that exact string is the key removed from
     * mWebSocketReqList.
     */
    fun unRegisterKline(coinName: String, time: String, channel: String) {
        val lchannel =
                if (channel.isNotEmpty()) channel else "market." + coinName.toLowerCase() + "_usdt.cfd_kline." + time
        val webSocketReq = WebSocketReq()
        webSocketReq.event = "removeChannel"
        webSocketReq.channel = lchannel
        sendMsg(GsonUtils.toJson(webSocketReq))
        sendMsg(GsonUtils.toJson(webSocketReq))
        sendMsg(GsonUtils.toJson(webSocketReq))
        mWebSocketReqList.remove(lchannel)
        LogUtils.i("取消订阅k线:" + webSocketReq.channel)
    }


    /**
     * Theme and locale are applied before setContentView so the layout inflates with them. A saved
     * HTTP host is registered with RetrofitUrlManager before checkUpdate or initData start any
     * request. initData needs the inflated views, so it follows setContentView, and the
     * language-changed flag is cleared last.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val isNightMode = UserSharedPreferences.getInstance().isNightMode()
        // The night-mode preference chooses which of the two calls runs, and IsNightVersion is
        // posted with the same value for other subscribers.
        if (isNightMode) {
            skin.support.c.o().a("night", 1)
            EventBus.getDefault().post(IsNightVersion(true))
        } else {
            skin.support.c.o().n()
            EventBus.getDefault().post(IsNightVersion(false))
        }
        initLanguage2()

        val selectedHttpServiceHost = UserSharedPreferences.getInstance().getHttpServiceHost()
        if (null != selectedHttpServiceHost && !selectedHttpServiceHost.isEmpty()) {
            RetrofitUrlManager.getInstance().putDomain("orangex_host", selectedHttpServiceHost)
        }
        setContentView(R.layout.activity_main)
        checkUpdate()
        initData()
        if (UserSharedPreferences.getInstance().isNightMode()) {
            StatusBarUtil.setColor(
                this,
                ContextCompat.getColor(this, R.color.home_blacktop_night),
                0
            )
        } else {
            StatusBarUtil.setColor(
                this,
                ContextCompat.getColor(this, R.color.home_blacktop),
                0
            )
        }
        applyStatusBarStyle()

        UserSharedPreferences.getInstance().setLanguageChanged(false)
    }

    /**
     * The subscription registry lives in the companion object, so a new instance starts with an
     * empty map and earlier subscriptions are not replayed. initWidget runs before the socket
     * starts. When logged in, user info is fetched first, because requestUserInfo calls
     * requestAllCoin only after setting mAccountType; guests go straight to the coin list.
     */
    @SuppressLint("CheckResult")
    fun initData() {
        SPUtils.getInstance().put("is_first_install", false)
        mWebSocketReqList = HashMap()
        mWebSocketReqList.clear()
        currentActivity = this
        // Default coins; waitForConnect subscribes these until requestAllCoin replaces them.
        mCoinList.add("BTC")
        mCoinList.add("ETH")
        mCoinList.add("EOS")
        mCoinList.add("BCH")
        mCoinList.add("LTC")
        mCoinList.add("ETC")
        mCoinList.add("TRX")
        mCoinList.add("LINK")
        mCoinList.add("DOT")
        initWidget()
        initSocketClient()
        if (UserManager.getInstance().isLogin()) {
            requestUserInfo()
        }else{
            requestAllCoin()
        }
        val isHideWelcome = UserSharedPreferences.getInstance().isHideWelcome()
        if (isHideWelcome) {
            setTabClick(4)
        }
        val extras = intent.getStringExtra("extrasByPush")
        if (null != extras && !extras.isEmpty()) {
            processPushMsg(extras)
        }

        // Throttled to one click per 500 ms. Guests get the login popup. A logged-in user opens
        // LuckyMoneyActivity only at KYC_LEVEL_2 or KYC_LEVEL_3; a null level, KYC_LEVEL_1 or any
        // other value shows the real-name popup instead.
        ivredpack.clicks()
                .throttleFirst(500, TimeUnit.MILLISECONDS)
                .subscribe {
                    if (!UserManager.getInstance().isLogin()) {
                        requireLoginPopup()
                    } else {

                        var needshowPop = true

                        if (UserManager.getInstance().getUserInfo()?.getKycLevel() == null) {
                            needshowPop = true
                        } else {
                            when (UserManager.getInstance().getUserInfo()?.getKycLevel()) {
                                "KYC_LEVEL_1" -> {
                                    needshowPop = true
                                }
                                "KYC_LEVEL_2" -> {
                                    needshowPop = false
                                }
                                "KYC_LEVEL_3" -> {
                                    needshowPop = false
                                }
                            }
                        }


                        if (needshowPop) {
                            showRealNamePopup()
                        } else {
                        LuckyMoneyActivity.launch(this)

                        }
                    }

                }

        rlredpack1.clicks()
                .throttleFirst(500, TimeUnit.MILLISECONDS)
                .subscribe {
                    if (!UserManager.getInstance().isLogin()) {
                        requireLoginPopup()
                    } else {
                        RecommondGiftActivity.start(this)
                    }

                }
        // Every 12 seconds, starting at once, the second red-pack view wobbles if it is visible.
        // The wobble is a 0 to 20 degree rotation around the view's centre; CycleInterpolator(6)
        // gives six swings in 2500 ms, and repeatCount 1 plays it twice, 5 seconds in all. A
        // hidden view is skipped, and each tab change through setTabIndex hides this view.
        val observableAnimation: Observable<Long> = Observable.interval(0, 12, TimeUnit.SECONDS)
        mDisposableObserverAnimation = object : DisposableObserver<Long>() {
            override fun onNext(t: Long) {
                runOnUiThread {
                    if (rlredpack1.visibility == View.VISIBLE) {
                        val rotateAnimation: Animation = RotateAnimation(
                            0f,
                            20f,
                            Animation.RELATIVE_TO_SELF,
                            0.5f,
                            Animation.RELATIVE_TO_SELF,
                            0.5f
                        )
                        rotateAnimation.interpolator = CycleInterpolator(6f)
                        rotateAnimation.repeatCount = 1
                        rotateAnimation.duration = 2500
                        rlredpack1.startAnimation(rotateAnimation)
                    }
                }
            }

            override fun onError(e: Throwable) {}
            override fun onComplete() {}
        }
        val observable =
                observableAnimation.subscribeOn(AndroidSchedulers.mainThread())
                        .observeOn(AndroidSchedulers.mainThread())
        observable.subscribe(mDisposableObserverAnimation!!)
    }

    //设置交易密码弹框
    private fun showSetTransPassWordPopup() {
        val mPopup =
                QuickPopupBuilder.a(this)
                        .a(R.layout.popup_follow_unwind_new)
                        .a(
                                j()
                                        .d(Gravity.CENTER)
                        )
                        .c()
        val tvSure = mPopup?.d()
                ?.findViewById<TextView>(R.id.tvYes)
        val tvCancel = mPopup?.d()
                ?.findViewById<TextView>(R.id.tvCancel)
        val tvTitle = mPopup?.d()
                ?.findViewById<TextView>(R.id.tvTitle)
        val tvDesc = mPopup?.d()
                ?.findViewById<TextView>(R.id.tvDesc)
        tvTitle?.text = getString(R.string.remind)
        tvDesc?.text = getString(R.string.had_not_trans_password)
        tvSure?.text = getString(R.string.setting)
        tvSure?.setOnClickListener {
            TransPwdActivity.start(this@MainActivity)
            mPopup.b()
        }
        tvCancel?.setOnClickListener { mPopup.b() }
    }


    //实名认证弹框
    private fun showRealNamePopup() {
        // Builds a centred popup from the shared confirm layout and fills in its title,
        // description and confirm label; the confirm button opens IdentityActivity. The red-pack
        // click uses it for users whose KYC level is not 2 or 3.
        val mPopup =
                QuickPopupBuilder.a(this)
                        .a(R.layout.popup_follow_unwind_new)
                        .a(
                                j()
                                        .d(Gravity.CENTER)
                        )
                        .c()
        val tvSure = mPopup?.d()
                ?.findViewById<TextView>(R.id.tvYes)
        val tvCancel = mPopup?.d()
                ?.findViewById<TextView>(R.id.tvCancel)
        val tvTitle = mPopup?.d()
                ?.findViewById<TextView>(R.id.tvTitle)
        val tvDesc = mPopup?.d()
                ?.findViewById<TextView>(R.id.tvDesc)
        tvSure?.text = getString(R.string.go_certifycation)
        tvTitle?.text = getString(R.string.remind)
        tvDesc?.text = getString(R.string.not_realname)
        tvSure?.setOnClickListener {
            IdentityActivity.start(this@MainActivity)
            mPopup.b()
        }
        tvCancel?.setOnClickListener { mPopup.b() }
    }

    /**
     * A saved language takes precedence: country CN gives simplified Chinese, TW or HK gives
     * traditional Chinese, and anything else gives English. With nothing saved, the system locale
     * decides: only language zh with country CN gives simplified Chinese, TW or HK gives
     * traditional Chinese, and every other locale gives English. For example, a zh_SG system falls
     * to English because neither CN nor TW/HK matches. The activity and the application are both
     * updated each time.
     */
    private fun initLanguage2() {
        val spLanguage = SpUtil.getString("locale_language")
        val spCountry = SpUtil.getString("locale_country")
        if (spLanguage.isNotEmpty()) {
            Locale(spLanguage, spCountry)
            if (spCountry == "CN") {
                LocaleUtils.updateLocale(this, Locale.SIMPLIFIED_CHINESE, false)
                LocaleUtils.updateLocale(MyApplication.getInstance(), Locale.SIMPLIFIED_CHINESE, false)
            } else {
                if (spCountry == "TW" || spCountry == "HK") {
                    LocaleUtils.updateLocale(this, Locale.TRADITIONAL_CHINESE, false)
                    LocaleUtils.updateLocale(MyApplication.getInstance(), Locale.TRADITIONAL_CHINESE, false)
                } else {

                    LocaleUtils.updateLocale(this, Locale.ENGLISH, false)
                    LocaleUtils.updateLocale(MyApplication.getInstance(), Locale.ENGLISH, false)
                }
            }
        } else {
            val newLoal = Resources.getSystem().configuration.locale
            val spCountryNew = newLoal.country
            val spSysLanguage = newLoal.language
            if (spCountryNew == "CN" && spSysLanguage=="zh") {
                LocaleUtils.updateLocale(this, Locale.SIMPLIFIED_CHINESE, false)
                LocaleUtils.updateLocale(MyApplication.getInstance(), Locale.SIMPLIFIED_CHINESE, false)
            } else {
                if (spCountryNew == "TW" ||spCountryNew == "HK") {
                    LocaleUtils.updateLocale(this, Locale.TRADITIONAL_CHINESE, false)
                    LocaleUtils.updateLocale(MyApplication.getInstance(), Locale.TRADITIONAL_CHINESE, false)
                } else {
                    if (spSysLanguage.equals("en",true)) {
                        LocaleUtils.updateLocale(this, Locale.ENGLISH, false)
                        LocaleUtils.updateLocale(MyApplication.getInstance(), Locale.ENGLISH, false)
                    }else{
                        LocaleUtils.updateLocale(this, Locale.ENGLISH, false)
                        LocaleUtils.updateLocale(MyApplication.getInstance(), Locale.ENGLISH, false)
                    }

                }
            }
        }
    }

    /**
     * On success, the refresh layout found by R.id.refreshLayout is stopped, mAccountType is
     * updated before requestAllCoin reads it, and the profile is saved through UserManager. On
     * error only the refresh is stopped, and the base handler deals with the rest. The layout is
     * looked up across the whole window, so it must be present when the reply arrives.
     */
    fun requestUserInfo() {
        mMineApi.getUserInfo().compose(RxUtils.applySchedulers(this, false)).map(ResultDataFunc()).subscribe(
                object :
                        ErrorHandleSubscriber<UserInfo>(appComponent.rxErrorHandler()) {
                    override fun onNext(userInfo: UserInfo) {
                        val refresh = findViewById<SmartRefreshLayout>(R.id.refreshLayout)
                        if (refresh.isRefreshing) {
                            refresh.finishRefresh()
                        }
                        updateAccountType(userInfo)
                        requestAllCoin()
                        UserManager.getInstance().saveUserInfo(userInfo)
                    }

                    override fun onError(t: Throwable) {
                        super.onError(t)
                        val refresh = findViewById<SmartRefreshLayout>(R.id.refreshLayout)
                        if (refresh.isRefreshing) {
                            refresh.finishRefresh()
                        }
                    }
                }
        )
    }

    private fun updateAccountType(userInfo: UserInfo?) {
        mAccountType = if (userInfo?.isTeacher() == true) 1 else 0
    }

    /**
     * Home is checked before the listener is attached, so startup does not run setTabIndex. When a
     * guest picks the follow-order, contract or mine tab, the listener clicks the tab stored in
     * tabIndex and opens LoginActivity. Example: a guest on home taps contract.
     * rbHome.performClick runs the home branch again, setTabIndex(0) returns early, activity
     * popups may be requested again, and then the login screen opens.
     */
    private fun initWidget() {
        val ft = supportFragmentManager.beginTransaction()
        if (!mHomeFragment.isAdded) {
            ft.add(R.id.flContent, mHomeFragment).commit()
        } else {
            ft.show(mHomeFragment)
        }
        rbHome.isChecked = true
        rgTab.setOnCheckedChangeListener { _, checkedId ->
            when (checkedId) {
                R.id.rbHome -> {
                    tabIndex = 0
                    setTabIndex(tabIndex)

                    if (isshowedupdatepop) {
                        requestHomeActivities()
                    }
                }
                R.id.rbC2c -> {
                    if (UserManager.getInstance().isLogin()) {
                        tabIndex = 1
                        setTabIndex(tabIndex)
                    } else {
                        when (tabIndex) {
                            0 -> rbHome.performClick()
                            3 -> rbContract.performClick()
                            4 -> rbMine.performClick()
                            5 -> rbMinenew.performClick()
                        }
                        LoginActivity.start(this, false)
                    }

                }
                R.id.rbContract -> {

                    if (UserManager.getInstance().isLogin()) {
                        tabIndex = 3
                        setTabIndex(tabIndex)
                    } else {
                        when (tabIndex) {
                            0 -> rbHome.performClick()
                            1 -> rbC2c.performClick()
                            4 -> rbMine.performClick()
                            5 -> rbMinenew.performClick()
                        }
                        LoginActivity.start(this, false)
                    }
                }
                R.id.rbMine -> {
                    if (UserManager.getInstance().isLogin()) {
                        tabIndex = 4
                        setTabIndex(tabIndex)
                    } else {
                        when (tabIndex) {
                            0 -> rbHome.performClick()
                            1 -> rbC2c.performClick()
                            3 -> rbContract.performClick()
                            4 -> rbMine.performClick()
                            5 -> rbMinenew.performClick()
                        }
                        LoginActivity.start(this, false)
                    }
                }
                // The new mine tab needs no login.
                R.id.rbMinenew -> {
                    tabIndex = 5
                    setTabIndex(tabIndex)
                }
            }
        }
    }

    /**
     * Tab positions index fragmentList: 0 home, 1 follow order, 2 active, 3 contract, 4 mine, 5
     * new mine. Each case picks a night or day status bar colour, applies the matching style only
     * in night mode, and hides the red-pack views. The transaction adds the target fragment on
     * first use, shows it, hides the previous one and commits. mIndex is updated only afterwards,
     * so the hide still uses the old position.
     */
    private fun setTabIndex(index: Int) {
        if (mIndex == index) {
            return
        }
        val isNightthem = UserSharedPreferences.getInstance().isNightMode()
        when (index) {
            0 -> {
                if (isNightthem) {
                    StatusBarUtil.setColor(
                        this,
                        ContextCompat.getColor(this, R.color.home_blacktop_night),
                        0
                    )
                    applyStatusBarStyle()
                } else {
                    StatusBarUtil.setColor(
                        this,
                        ContextCompat.getColor(this, R.color.home_blacktop),
                        0
                    )
                }
                resetRedPack()
            }
            1 -> {
                if (isNightthem) {
                    StatusBarUtil.setColor(
                        this,
                        ContextCompat.getColor(this, R.color.home_black4_night),
                        0
                    )
                    applyStatusBarStyle()
                } else {
                    StatusBarUtil.setColor(
                        this,
                        ContextCompat.getColor(this, R.color.home_black4),
                        0
                    )
                }
                ivredpack.visibility = View.GONE
                rlredpack1.visibility = View.GONE
            }
            2 -> {
                if (isNightthem) {
                    StatusBarUtil.setColor(
                        this,
                        ContextCompat.getColor(this, R.color.home_black4_night),
                        0
                    )
                    applyStatusBarStyle()
                } else {
                    StatusBarUtil.setColor(
                        this,
                        ContextCompat.getColor(this, R.color.black4),
                        0
                    )
                }
                resetRedPack()
            }
            3 -> {
                if (isNightthem) {
                    StatusBarUtil.setColor(
                        this,
                        ContextCompat.getColor(this, R.color.contract_blacktop_night),
                        0
                    )
                    applyStatusBarStyle()
                } else {
                    StatusBarUtil.setColor(
                        this,
                        ContextCompat.getColor(this, R.color.contract_blacktop),
                        0
                    )
                }
                resetRedPack()
            }
            4 -> {

                if (isNightthem) {
                    StatusBarUtil.setColor(
                        this,
                        ContextCompat.getColor(this, R.color.home_blacktop_night),
                        0
                    )
                    applyStatusBarStyle()
                } else {
                    StatusBarUtil.setColor(
                        this,
                        ContextCompat.getColor(this, R.color.home_blacktop),
                        0
                    )
                }
                resetRedPack()
            }
            5 -> {
                if (isNightthem) {
                    StatusBarUtil.setColor(
                        this,
                        ContextCompat.getColor(this, R.color.mineblacktop_night),
                        0
                    )
                    applyMineStatusBarStyle()
                } else {
                    StatusBarUtil.setColor(
                        this,
                        ContextCompat.getColor(this, R.color.mineblacktop),
                        0
                    )
                }

                ivredpack.visibility = View.GONE
                rlredpack1.clearAnimation()
                rlredpack1.invalidate()
                rlredpack1.visibility = View.GONE
            }
        }
        val ft = supportFragmentManager.beginTransaction()
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
        if (!fragmentList[index].isAdded) {
            ft.add(R.id.flContent, fragmentList[index]).show(fragmentList[index])
        } else {
            ft.show(fragmentList[index])
        }
        ft.hide(fragmentList[mIndex])
        ft.commit()
        mIndex = index
    }

    /**
     * The wobble animation is cleared before the view is hidden, so the view does not keep its
     * rotation; the 12-second timer animates it again only when it becomes visible.
     */
    private fun resetRedPack() {
        ivredpack.visibility = View.GONE
        rlredpack1.clearAnimation()
        rlredpack1.invalidate()
        rlredpack1.visibility = View.GONE
    }

    /**
     * Returns mIndex, the fragment position now shown.
     */
    fun getCurTabIndex(): Int {
        return mIndex
    }

    fun setTabClick(index: Int) {
    }

    override fun initView(savedInstanceState: Bundle?): Int {
        return R.layout.activity_main;
    }

    /**
     * Stores the component and builds the Retrofit services. Everything that uses appComponent,
     * requestApi or mMineApi depends on this method having run first.
     */
    override fun setupActivityComponent(appComponent: AppComponent) {
        this.appComponent = appComponent
        requestApi = appComponent.repositoryManager().obtainRetrofitService(SystemApi::class.java)
        mMineApi = appComponent.repositoryManager().obtainRetrofitService(MineApi::class.java)
        followApi = appComponent.repositoryManager().obtainRetrofitService(FollowApi::class.java)
    }

    /**
     * A second press within 500 ms of the previous toast exits; a later press shows the toast
     * again and starts a new window. Example: presses at 0 and 300 ms exit. Presses at 0 and 800
     * ms show the toast twice, and a third press at 1100 ms exits.
     */
    override fun onBackPressed() {
        if (lastClickTimeStamp == 0L) {
            lastClickTimeStamp = System.currentTimeMillis()
            ToastUtils.showShort(getString(R.string.click_twice_to_exit))
            return
        }
        if (System.currentTimeMillis() - lastClickTimeStamp < 500) {
            super.onBackPressed()
            return
        }
        lastClickTimeStamp = System.currentTimeMillis()
        ToastUtils.showShort(getString(R.string.click_twice_to_exit))
    }

    /**
     * The ismnpan preference selects the simulated coin list. Otherwise account type 1 selects the
     * exchange list, and any other type selects the contract list. A non-empty reply replaces
     * mCoinList with the returned symbols; an empty reply keeps the old list. In both cases coin
     * detail is then subscribed for the whole list.
     */
    fun requestAllCoin() {
        val observable = if (SpUtil.getBoolean("ismnpan")) {
            requestApi.getSimulatedContractCurrencies("USDT")
        } else if (mAccountType != 1) {
            requestApi.getContractCurrencies("USDT")
        } else {
            requestApi.getExchangeCurrencies("USDT")
        }
        observable.compose(RxUtils.applySchedulers(this, false)).map(ResultDataFunc())
                .subscribe(object :
                        ErrorHandleSubscriber<ArrayList<MainCoin>>(appComponent.rxErrorHandler()) {
                    override fun onNext(coinList: ArrayList<MainCoin>) {
                        if (!coinList.isEmpty()) {
                            mCoinList.clear()
                            coinList.forEach {
                                // Precisions are stored under the lowercased symbol minus _usdt,
                                // so BTC_USDT gives btcpricePrecise and btcamountPrecise. They are
                                // written only when both values are non-empty, so a coin missing
                                // either keeps any values stored earlier.
                                if (null!=it.getPricePrecise() && !it.getPricePrecise().isEmpty() && null!=it.getAmountPrecise() && !it.getAmountPrecise().isEmpty()){
                                    SpUtil.putString(it.getSymbol().toLowerCase().replace("_usdt","")+"pricePrecise",it.getPricePrecise())
                                    SpUtil.putString(it.getSymbol().toLowerCase().replace("_usdt","")+"amountPrecise",it.getAmountPrecise())
                                }

                                mCoinList.add(it.getSymbol())
                            }
                        }
                        registerCoinMsg("")
                    }
                })
    }

    //开启websocket心跳
    private fun webSocketHeartBeat() {
        // Sends a ping every 5 seconds starting at time 0. Pings go through sendMsg, so a ping
        // while the socket is down also reschedules the heartbeat run.
        val observable = Observable.interval(0, 5, TimeUnit.SECONDS)
        // Disposing the previous timer first keeps a single ping loop when initSocketClient runs
        // again after a service line change.
        mDisposableObserver?.dispose()
        mDisposableObserver = object : DisposableObserver<Long>() {
            override fun onNext(aLong: Long) {
                sendMsg(GsonUtils.toJson(PingReq(DateUtils.formatTimestamp(System.currentTimeMillis()))))
            }

            override fun onError(e: Throwable) {}
            override fun onComplete() {}
        }
        val subscribeOn =
                observable.subscribeOn(AndroidSchedulers.mainThread())
        subscribeOn.subscribe(mDisposableObserver!!)
    }

    /**
     * Created together with the activity. fragmentList is declared after these fields because
     * property initialisers run in source order.
     */
    private val mHomeFragment: HomeFragment = HomeFragment.newInstance()
    private val mContractFragment: ContractFragment = ContractFragment.newInstance()
    private val mActiveFragment: ActiveFragment = ActiveFragment.newInstance()
    private val mFollowOrderFragment: FollowOrderFragment =
            FollowOrderFragment.newInstance()
    private val mOtcTransFragment: OtcNotOpenFragment = OtcNotOpenFragment.newInstance()
    private val mMineFragment: MineFragment = MineFragment.newInstance()
    private val mMineFragmentNew: MineFragmentNew = MineFragmentNew.newInstance()
    /**
     * The list order is the tab position used by setTabIndex and mIndex; reordering it changes
     * which fragment each radio button shows.
     */
    private val fragmentList = arrayListOf<Fragment>(
            mHomeFragment,
            mFollowOrderFragment,
            mActiveFragment,
            mContractFragment,
            mMineFragment,
            mMineFragmentNew
    )

    /**
     * The 5-second ping timer; webSocketHeartBeat replaces it and closeConnect disposes it.
     */
    private var mDisposableObserver: DisposableObserver<Long>? = null


    //检查更新
    private fun checkUpdate() {
        VersionCheckUtil.getInstance().checkVersion(this, this)
    }

    //首页活动弹框
    private fun showActivityStartPop(url: String?, imgurl: String?, id: String) {
        // Shows the popup chosen by requestHomeActivities. Glide loads the image as a bitmap, and
        // tapping the image passes the activity id and url to recordActivityClick.
        val mPopup =
                QuickPopupBuilder.a(this)
                        .a(R.layout.popup_home_activity)
                        .a(
                                j()
                                        .d(Gravity.CENTER)
                        )
                        .c()
        val ivactivityimg = mPopup?.d()?.findViewById<ImageView>(R.id.ivactivityimg)
        val ivCancel = mPopup?.d()?.findViewById<ImageView>(R.id.ivCancel)
        if (null != ivactivityimg) {
            Glide.with(this).asBitmap().load(imgurl).into(ivactivityimg)
            ivactivityimg.setOnClickListener {
                recordActivityClick(id, url)
                mPopup.b()
            }
        }
        ivCancel?.setOnClickListener { mPopup.b() }
    }

    //首页活动点击后跳转
    private fun recordActivityClick(id: String, url: String?) {
        // Navigation waits for markActivityRead. On success, a url containing http, https or www
        // opens as a web page; otherwise the url is compared case-insensitively with a fixed
        // keyword list, and a value that matches nothing does nothing. On error, any non-empty
        // url, keyword or not, is opened in H5Act.
        this.requestApi.markActivityRead(
                id
        )
                .compose(RxUtils.applySchedulers(this, true))
                .map(ResultMessageFunc())
                .subscribe(object :
                        ErrorHandleSubscriber<String>(appComponent.rxErrorHandler()) {
                    override fun onNext(str: String) {
                        if (url != null && !url.isEmpty()) {
                            if (url.contains("http") || url.contains("https") || url.contains("www")) {
                                val intent = Intent(this@MainActivity, H5Act::class.java)
                                H5Act.IntentOptions.setUrl(intent,url)
                                H5Act.IntentOptions.setFromSplash(intent,false)
                                startActivity(intent)
                            } else if (url.equals("kline", true)) {
                                KLineActivity.start(this@MainActivity, "BTC")
                            } else if (url.equals("home", true)) {
                                selectTab()
                            } else if (url.equals("contract", true)) {
                                // requireLogin only shows the popup, and the contract tab click
                                // still runs; the radio listener then sends a guest back to the
                                // previous tab.
                                requireLogin()
                                selectTabC()
                            } else if (url.equals("banner", true)) {
                                requireLogin()
                                selectTabC()
                            } else if (url.equals("assets", true)) {
                                selectAss()
                            } else if (url.equals("community", true)) {
                                val intent = Intent(this@MainActivity, H5Act::class.java)
                                H5Act.IntentOptions.setUrl(intent,"https://support.example/hc/zh-tw/articles/900004187806")
                                H5Act.IntentOptions.setFromSplash(intent,false)
                                startActivity(intent)
                            } else if (url.equals("me", true)) {
                                selectMine()
                            } else if (url.equals("orangexcard", true)) {
                                AdvertiseActivity.start(this@MainActivity)
                            } else if (url.equals(
                                    "recharge",
                                    true
                                )
                            ) {
                                // The keywords that click a view by id (recharge, transfer, c2c,
                                // invite, changeserver) require a fragment holding that view to be
                                // in the current view hierarchy when the reply arrives.
                                findViewById<TextView>(R.id.ivHelp).performClick()
                            } else if (url.equals(
                                    "withdraw",
                                    true
                                )
                            ) {
                                // Returning here ends the onNext callback, so for these keywords a
                                // guest sees only the login popup.
                                if (!UserManager.getInstance().isLogin()) { requireLoginPopup(); return }
                                WithdrawActivity.start(this@MainActivity)
                            } else if (url.equals(
                                    "rechargeorwithdrawrecord",
                                    true
                                )
                            ) {
                                if (!UserManager.getInstance().isLogin()) {
                                    requireLoginPopup()
                                } else {
                                    CoinRecordActivity.start(this@MainActivity, "", "", "", "1")
                                }
                            } else if (url.equals(
                                    "transfer",
                                    true
                                )
                            ) {
                                findViewById<TextView>(R.id.ivAssetTrans).performClick()
                            } else if (url.equals(
                                    "limitorder",
                                    true
                                )
                            ) {
                                if (!UserManager.getInstance().isLogin()) { requireLoginPopup(); return }
                                HangAndHistoryActivity.start(this@MainActivity, 0)
                            } else if (url.equals("c2c", true)) {
                                findViewById<TextView>(R.id.ivRMB).performClick()
                            } else if (url.equals(
                                    "fundingrecord",
                                    true
                                )
                            ) {
                                if (!UserManager.getInstance().isLogin()) { requireLoginPopup(); return }
                                FollowBillActivity.start(this@MainActivity, 0)
                            } else if (url.equals(
                                    "contractrecord",
                                    true
                                )
                            ) {
                                if (!UserManager.getInstance().isLogin()) { requireLoginPopup(); return }
                                FollowBillActivity.start(this@MainActivity, 1)
                            } else if (url.equals(
                                    "followrecord",
                                    true
                                )
                            ) {
                                if (!UserManager.getInstance().isLogin()) { requireLoginPopup(); return }
                                FollowBillActivity.start(this@MainActivity, 2)
                            } else if (url.equals(
                                    "c2crecord",
                                    true
                                )
                            ) {
                                if (!UserManager.getInstance().isLogin()) { requireLoginPopup(); return }
                                FollowBillActivity.start(this@MainActivity, 3)
                            } else if (url.equals(
                                    "invite",
                                    true
                                )
                            ) {
                                findViewById<TextView>(R.id.ivRookie).performClick()
                            } else if (url.equals(
                                    "identityverify",
                                    true
                                )
                            ) {
                                if (!UserManager.getInstance().isLogin()) { requireLoginPopup(); return }
                                IdentityActivity.start(this@MainActivity)
                            } else if (url.equals(
                                    "changepwd",
                                    true
                                )
                            ) {
                                if (!UserManager.getInstance().isLogin()) {
                                    requireLoginPopup()
                                } else {
                                    ModifyPwdActivity.start(
                                            this@MainActivity
                                    )
                                }
                            } else if (url.equals(
                                    "transactionpwd",
                                    true
                                )
                            ) {
                                if (!UserManager.getInstance().isLogin()) {
                                    requireLoginPopup()
                                } else {
                                    TransPwdActivity.start(
                                            this@MainActivity
                                    )
                                }
                            } else if (url.equals(
                                    "bindphone",
                                    true
                                )
                            ) {
                                if (!UserManager.getInstance().isLogin()) {
                                    requireLoginPopup()
                                } else {
                                    BindPhoneActivity.start(
                                            this@MainActivity
                                    )
                                }
                            } else if (url.equals(
                                    "bindemail",
                                    true
                                )
                            ) {
                                // A non-empty email on the saved profile blocks rebinding and
                                // shows a toast instead; with no email, BindEmailActivity opens.
                                if (!UserManager.getInstance().isLogin()) { requireLoginPopup(); return }
                                val email = UserManager.getInstance().getUserInfo()
                                if (email?.getEmail() != null && !UserManager.getInstance().getUserInfo()
                                                ?.getEmail()!!.isEmpty()
                                ) {
                                    ToastUtils.showShort(getString(R.string.email_cannot_modify))
                                }else{
                                    BindEmailActivity.start(
                                            this@MainActivity
                                    )
                                }

                            } else if (url.equals(
                                    "bindgoogle",
                                    true
                                )
                            ) {
                                if (!UserManager.getInstance().isLogin()) {
                                    requireLoginPopup()
                                } else {
                                    GoogleVertifyActivity.start(
                                            this@MainActivity
                                    )
                                }

                            } else if (url.equals(
                                    "onlineservice",
                                    true
                                )
                            ) {
                                CustomerServiceHelper.open(this@MainActivity)
                            } else if (url.equals(
                                    "setting",
                                    true
                                )
                            ) {
                                SettingActivity.start(this@MainActivity)
                            } else if (url.equals(
                                    "changelanguage",
                                    true
                                )
                            ) {
                                LanguageActivity.launch(this@MainActivity)
                            } else if (url.equals(
                                    "changeserver",
                                    true
                                )
                            ) {
                                findViewById<ImageView>(R.id.ivServiceLine).performClick()
                            } else if (url.equals(
                                    "cahngetheme",
                                    true
                                )
                            ) {
                                ThemeModeActivity.start(this@MainActivity)
                            } else if (url.equals(
                                    "accountmode",
                                    true
                                )
                            ) {
                                if (!UserManager.getInstance().isLogin()) { requireLoginPopup(); return }
                                // The mode code computed by accountModeType is passed on to
                                // AccountInfoActivity.
                                val mUserInfo = UserManager.getInstance().getUserInfo()
                                var accountType = accountModeType(mUserInfo)
                                AccountInfoActivity.launch(this@MainActivity,accountType)
                            } else if (url.equals(
                                    "contractcalculator",
                                    true
                                )
                            ) {
                                if (!UserManager.getInstance().isLogin()) { requireLoginPopup(); return }
                                CalculatorActivity.launch(this@MainActivity,"BTC")
                            } else if (url.equals(
                                    "burststatistics",
                                    true
                                )
                            ) {
                                BurstInfoActivity.start(this@MainActivity)
                            }
                        }
                    }

                    override fun onError(t: Throwable) {
                        super.onError(t)
                        if (url != null && !url.isEmpty()) {
                            val intent = Intent(this@MainActivity, H5Act::class.java)
                            H5Act.IntentOptions.setUrl(intent,url)
                            H5Act.IntentOptions.setFromSplash(intent,false)
                            startActivity(intent)
                        }
                    }
                })
    }

    /**
     * Example: a teacher without analog rights gets "4", and any other user without them gets "3".
     * With analog rights, the ismnpan preference together with getAnalogAuth gives "2". Otherwise
     * teachers (mAccountType 1) get "1" and everyone else gets "0", so a node user with ismnpan
     * set but no analog auth gets "0".
     */
    private fun accountModeType(mUserInfo: UserInfo?): String {
        // 模拟盘、节点或带模拟权限的带单员走模拟/实盘账户类型，其余走 3/4
        val hasAnalogRole = mUserInfo?.getAnalogAuth() == true
                || mUserInfo?.isNode() == true
                || (mUserInfo?.isTeacher() == true && mUserInfo.getAnalogAuth() == true)
        if (!hasAnalogRole) {
            return if (mAccountType == 1) "4" else "3"
        }
        if(SpUtil.getBoolean( "ismnpan") && mUserInfo?.getAnalogAuth() == true){
            return "2"
        }
        return  if (mAccountType == 1) "1" else "0"
    }

    /**
     * Shows the login popup for a guest but does not stop the caller.
     */
    private fun requireLogin() {
        if (!UserManager.getInstance().isLogin()) {
            requireLoginPopup()
        }
    }

    // 请求首页活动
    private fun requestHomeActivities() {
        // Only the first popup in the reply is considered, and only when its disable hours and id
        // are present. Its last show time is kept per id in SpUtil. The popup shows on the home
        // tab when it has never been shown, or when more than getDisableTime() seconds have
        // passed; each show saves the new time. Example: with getDisableTime() of 3600 and a show
        // 30 minutes ago, the offset is 1,800,000 ms, not above 3,600,000, so nothing shows.
        this.requestApi.getAvailableActivityPopups()
                .compose(RxUtils.applySchedulers(this, false))
                .map(ResultDataFunc())
                .subscribe(object :
                        ErrorHandleSubscriber<ArrayList<HomeActivityVo>>(appComponent.rxErrorHandler()) {
                    override fun onNext(actiivtylist: ArrayList<HomeActivityVo>) {
                        try {
                            if (actiivtylist.isNotEmpty()) {
                                if (actiivtylist[0].getDisableHours() == null || actiivtylist[0].getId() == null) return
                                val sharedinfo = SpUtil.getString("lastshowtime" + actiivtylist[0].getId())
                                // With no stored time but another tab selected, the else branch
                                // parses the empty stored text, which throws, and the empty catch
                                // ends the call without a popup.
                                if ((sharedinfo == null || sharedinfo.isEmpty()) && tabIndex == 0) {
                                    SpUtil.putString("lastshowtime" + actiivtylist[0].getId(), System.currentTimeMillis().toString())
                                    showActivityStartPop(actiivtylist[0].getHtmlUrl(), actiivtylist[0].getImageUrl(), actiivtylist[0].getId().toString())
                                } else {
                                    val currentTimestamp = System.currentTimeMillis()
                                    val lastTimestamp =
                                            SpUtil.getString("lastshowtime" + actiivtylist[0].getId())
                                    val offsetTimestamp = currentTimestamp - lastTimestamp.toLong()
                                    if (offsetTimestamp > actiivtylist[0].getDisableTime()!! * 1000 && tabIndex == 0) {
                                        SpUtil.putString("lastshowtime" + actiivtylist[0].getId(), System.currentTimeMillis().toString())
                                        showActivityStartPop(actiivtylist[0].getHtmlUrl(), actiivtylist[0].getImageUrl(), actiivtylist[0].getId().toString())
                                    }
                                }
                            }
                        }catch (ex :Exception){}
                    }

                    override fun onError(t: Throwable) {
                        super.onError(t)
                    }
                })
    }


    //暂停服务弹框
    private fun stopService(stopService: StopService) {
        if (null != stopService.getResults() && stopService.getResults().isNotEmpty() && stopService.getResults()[0].getStartTime() != null && stopService.getResults()[0].getEndTime() != null) {
            val startTime = stopService.getResults()[0].getStartTime()?.getIso()
            val endTime = stopService.getResults()[0].getEndTime()?.getIso()
            val title = stopService.getResults()[0].getTitle()
            var dateFormat = ""
            if (startTime?.contains("-")!!) {
                dateFormat = "yyyy-MM-dd HH:mm:ss"
            } else if (startTime!!.contains("/")) {
                dateFormat = "yyyy/MM/dd HH/mm/ss"
            }
            val starttimestamp = DateUtils.parseToTimestamp(startTime, dateFormat)
            val endtimestamp = DateUtils.parseToTimestamp(endTime, dateFormat)
            val currentTimestamp = System.currentTimeMillis()
            if (starttimestamp > currentTimestamp || endtimestamp < currentTimestamp) {
                if (!isCheckedUpdate) {
                    VersionCheckUtil.getInstance().checkVersion(this, this)
                    isCheckedUpdate = true;
                }
                if (mStopServicePopup != null && mStopServicePopup?.B()!!) {
                    mStopServicePopup?.b()
                }
            } else {
                if ((mStopServicePopup != null && mStopServicePopup?.B()!!)) return
                mStopServicePopup = StopServicePopup(this)
                mStopServicePopup?.o(Gravity.CENTER)
                mStopServicePopup?.n(false)
                mStopServicePopup?.j(false)
                mStopServicePopup?.L()
                val tvTitle = mStopServicePopup?.b(R.id.tvTitle) as TextView?
                val tvStopTime = mStopServicePopup?.b(R.id.tvStopTime) as TextView?
                tvStopTime?.text = "$startTime\n" + "~\n" + endTime + ""
                tvTitle?.text = title
            }
        } else {
            VersionCheckUtil.getInstance().checkVersion(this, this)
        }
    }

    /**
     * These helpers click the radio buttons, so the listener's login rules apply just as for a
     * tap; selectFol shows the follow-order fragment through rbC2c.
     */
    fun selectTab() {
        rbHome.performClick()
    }

    fun selectTabC() {
        rbContract.performClick()
    }

    fun selectFol() {
        rbC2c.performClick()
    }

    fun selectAss() {
        rbMine.performClick()
    }

    fun selectMine() {
        rbMinenew.performClick()
    }

    override fun onDestroy() {
        super.onDestroy()
        closeConnect()
    }

    /**
     * Reads the night bits of the given context's UI mode, independent of the app's own night-mode
     * preference that the rest of this class uses.
     */
    fun isDarkTheme(context: Context): Boolean {
        val currentNightMode = context.resources.configuration.uiMode and
                Configuration.UI_MODE_NIGHT_MASK
        return currentNightMode == Configuration.UI_MODE_NIGHT_YES
    }

    /**
     * Only the new mine tab recolours its status bar at once; other tabs keep their colour until
     * the next setTabIndex.
     */
    @Subscriber
    private fun changeTheme(event: IsNightVersion) {
        if (tabIndex == 5) {
            if (UserSharedPreferences.getInstance().isNightMode()) {
                StatusBarUtil.setColor(
                    this,
                    ContextCompat.getColor(this, R.color.mineblacktop_night),
                    0
                )
                applyMineStatusBarStyle()
            } else {
                StatusBarUtil.setColor(
                    this,
                    ContextCompat.getColor(this, R.color.mineblacktop),
                    0
                )
            }
        }
    }

    /**
     * Subscribes both OTC order lists when an AddOtcssub event arrives.
     */
    @Subscriber
    private fun addOtcSUb(event: AddOtcssub) {
        registOtcSub()
        registOtcSub1()
    }

    @Subscriber
    private fun subOtcMessage(publishAdVo1: PublishAdVo1) {
        registOtcSubNewPrice()
    }

    companion object {
        /**
         * Maps each channel name to its last request and is shared by all instances. initData
         * replaces the map, so a register call made before the first initData throws for an
         * uninitialised lateinit. Register methods put into it, unregister methods remove from it,
         * and onOpen replays it.
         */
        lateinit var mWebSocketReqList: HashMap<String, WebSocketReq>
        /**
         * Set to the newest instance in initData; onOpen and getInstance callers reach the
         * register methods through it.
         */
        private var currentActivity: MainActivity? = null

        fun getInstance(): MainActivity? {
            return currentActivity
        }

        /**
         * Clears the task, so the returned intent makes this activity the only one in a new task.
         */
        fun newIntent(context: Context): Intent {
            val intent = Intent(context, MainActivity::class.java)
            intent.flags = (Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            return intent
        }

    }
}
