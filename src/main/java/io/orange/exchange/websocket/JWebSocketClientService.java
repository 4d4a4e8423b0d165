/*
 * Android Service that keeps one WebSocket to the exchange feed alive. onStartCommand connects if
 * there is no client and schedules a 2-second heartbeat. The heartbeat reconnects a closed socket
 * or rebuilds a null one. The service also goes to the foreground on Android O and above and takes
 * a wake lock. Each time the socket opens, the subscriptions for every key in MainActivity's
 * request map are sent again. Text and binary frames both go through dispatchMessage, which picks
 * a response type by substring and posts the parsed object on the event bus. The webSocketClient
 * field is shared by main-thread handler callbacks and background connect threads. stopConnection
 * and closeWebSocket set it to null.
 */
package io.orange.exchange.websocket;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.blankj.utilcode.util.LogUtils;
import com.jess.arms.integration.EventBusManager;

import org.java_websocket.handshake.ServerHandshake;

import io.orange.exchange.MainActivity;
import io.orange.exchange.utils.ByteUtils;
import io.orange.exchange.utils.GsonUtils;
import io.orange.exchange.utils.SharedPreferenceInstance;
import io.orange.exchange.websocket.request.WebSocketReq;
import io.orange.exchange.websocket.response.SocketCoinInfo;
import io.orange.exchange.websocket.response.SocketContractAccount;
import io.orange.exchange.websocket.response.SocketHandicap;
import io.orange.exchange.websocket.response.SocketKLine;
import io.orange.exchange.websocket.response.SocketKLineForLoadMore;
import io.orange.exchange.websocket.response.SocketSingleKLine;
import io.orange.exchange.websocket.response.SocketUserStorage;
import io.reactivex.observers.DisposableObserver;

import java.net.URI;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.List;

/**
 * WebSocket 服务：心跳包侦测是否断连，断连后重连
 */
public class JWebSocketClientService extends Service {
    /**
     * Null means no client. connect replaces it, and stopConnection and closeWebSocket clear it;
     * callers test it through isConnected.
     */
    public JWebSocketClient webSocketClient;
    private LocalBinder binder = new LocalBinder();

    private String webSocketHost = "";

    /**
     * Created when the service object is built, which happens on the main thread for a
     * system-started service, so heartbeat runs happen there.
     */
    private Handler handler = new Handler();
    private static final long HEARTBEAT_INTERVAL_MS = 2000;
    /**
     * Acquired only by the first start; later starts see a non-null lock and skip it.
     */
    PowerManager.WakeLock wakeLock;
    private DisposableObserver<Long> heartbeatObserver;

    private MainActivity mainActivity;

    public JWebSocketClientService(String socketHost) {
        webSocketHost = socketHost;
    }

    public JWebSocketClientService() {

    }

    /**
     * Lets in-process components that bind to the service reach this instance to call sendMessage
     * or isConnected.
     */
    public class LocalBinder extends Binder {
        public JWebSocketClientService getService() {
            return JWebSocketClientService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * Used by GrayInnerService; the service itself passes 1 to startForeground.
     */
    private static final int FOREGROUND_ID = 1001;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Only a null client triggers connect here; a client that exists but is closed is left for
        // the heartbeat to reconnect.
        if (webSocketClient == null) {
            connect();
        }
        // Each start command removes any pending heartbeat before posting it again, so repeated
        // starts keep one check per interval.
        handler.removeCallbacks(heartbeatRunnable);
        handler.postDelayed(heartbeatRunnable, HEARTBEAT_INTERVAL_MS);

        // Below API 25 a helper service is started; from API 26 up the service goes to the
        // foreground; on API 25 itself neither branch runs.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1) {
            Intent intentInner = new Intent(this, GrayInnerService.class);
            this.startService(intentInner);
        } else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            String id = "boxex";
            String name = "boxex";
            // The channel must exist before a notification is built with id "boxex" on API 26 and
            // above.
            NotificationChannel mChannel = new NotificationChannel(id, name, NotificationManager.IMPORTANCE_LOW);
            mChannel.enableLights(true);
            mChannel.setLightColor(Color.RED); // 灯光颜色改变
            mChannel.setShowBadge(true);//显示角标
            mChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC); // 设置上锁可见
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            if (manager != null) {
                manager.createNotificationChannel(mChannel);
            }
            PendingIntent.getActivity(this, 0, intent, 0);
            Notification.Builder mbuilder = new Notification.Builder(this, id);
            Notification notify = mbuilder.build();
            // Runs under notification id 1 with a notification built from an otherwise empty
            // builder.
            startForeground(1, notify);
        }
        acquireWakeLock();
        // If the process is killed, the system restarts the service and delivers the last intent
        // again, which runs this method and reconnects.
        return START_REDELIVER_INTENT;
    }

    @Override
    public void onDestroy() {
        // Stops the heartbeat before closing, so it cannot rebuild the client after destruction.
        stopConnection();
        super.onDestroy();
    }

    public boolean isConnected() {
        return webSocketClient != null && webSocketClient.isOpen();
    }


    private void connect() {
        // A null or empty saved host falls back to the built-in URL.
        String socketHost = SharedPreferenceInstance.Companion.getInstance().getSocketServiceLine();
        URI url;
        if (socketHost != null && !socketHost.isEmpty()) {
            url = URI.create(socketHost);
        } else {
            url = URI.create("wss://ws.exchange.example/api");
        }
        webSocketClient = new JWebSocketClient(url) {
            @Override
            public void onOpen(ServerHandshake handshakedata) {
                super.onOpen(handshakedata);
                // 服务器重连后，重新订阅所有的频道
                HashMap<String, WebSocketReq> map = MainActivity.Companion.getMWebSocketReqList();
                mainActivity = MainActivity.Companion.getInstance();
                for (String item : map.keySet()) {
                    WebSocketReq webSocketReq = map.get(item);
                    if (item.contains("cfd_detail")) {
                        // The coin detail stream is re-registered with an empty coin name, not one
                        // read from the stored request.
                        mainActivity.registerCoinMsg("");
                        LogUtils.i("重启币信息");
                    } else if (item.contains("usdt.cfd_position")) {
                        mainActivity.registerStorageInfo();
                        LogUtils.i("重启持仓信息");
                    } else if (item.contains("usdt.mn_cfd_position")) {
                        mainActivity.registerStorageInfoM();
                        LogUtils.i("重启模拟盘持仓信息");
                    } else if (item.contains("usdt.cfd_fixed_position")) {
                        LogUtils.i("重启逐仓持仓");
                        mainActivity.registerFollowStorageInfo();
                    } else if (item.contains("cfd_entrust_list")) {
                        if (webSocketReq == null) {
                            LogUtils.i("重启value空");
                            // This continue skips only this key, so the keys after a null entry are
                            // still resubscribed on this open.
                            continue;
                        }
                        LogUtils.i("重启盘口");
                        mainActivity.registerHandicapInfo(webSocketReq.coinName);
                    } else if (item.contains("cfd_kline")) {
                        // As with the order-book key, a null request skips only this kline key.
                        if (webSocketReq == null) {
                            LogUtils.i("重启value空");
                            continue;
                        }
                        LogUtils.i("重启k线");
                        mainActivity.registerKline(webSocketReq.coinName, webSocketReq.kLineTime);
                    } else if (item.contains("market.usdt.cfd_balance")) {
                        mainActivity.registerBalance();
                    } else if (item.contains("market.usdt.mn_cfd_balance")) {
                        mainActivity.registerBalanceM();
                    } else if (item.contains("usdt.cfd_fixed_balance")) {
                        mainActivity.registerFixedBalance();
                    }
                }
                Log.e("JWebSocketClientService", "websocket连接成功");
            }

            @Override
            public void onMessage(String message) {
                dispatchMessage(message);
            }

            @Override
            public void onMessage(ByteBuffer bytes) {
                // The binary frame's backing array is decoded into text, then takes the same
                // dispatch path as text frames.
                super.onMessage(bytes);
                String message = ByteUtils.bytesToString(bytes.array());
                dispatchMessage(message);
            }
        };
        // Returns before the socket opens, so isConnected can still be false right after connect.
        connectInBackground(); //链接socket操作
    }

    private void dispatchMessage(String message) {
        // The branches are tested in order by substring. "cfd_fixed_position" does not contain
        // "cfd_position", and "cfd_fixed_balance" does not contain "cfd_balance", so each fixed
        // form is tested on its own.
        if (message.contains("cfd_detail")) {
            SocketCoinInfo socketCoinInfo = GsonUtils.Companion.fromJsonToClass(message,
                    SocketCoinInfo.class);
            if (socketCoinInfo != null) {
                SocketCoinInfo.TickerBean socketData;
                // Prefers the data field and falls back to ticker when data is absent.
                if (socketCoinInfo.getData() != null)
                    socketData = socketCoinInfo.getData();
                else
                    socketData = socketCoinInfo.getTicker();

                EventBusManager.getInstance().post(socketData);
            }
        } else if (message.contains("cfd_position") || message.contains("cfd_fixed_position")) {
            SocketUserStorage socketUserStorage = GsonUtils.Companion.fromJsonToClass(message, SocketUserStorage.class);
            if (socketUserStorage != null) {
                EventBusManager.getInstance().post(socketUserStorage);
            }
        } else if (message.contains("cfd_entrust_list")) {
            SocketHandicap socketHandicap = GsonUtils.Companion.fromJsonToClass(message, SocketHandicap.class);
            if (socketHandicap != null) {
                EventBusManager.getInstance().post(socketHandicap);
            }
        } else if (message.contains("cfd_kline")) {
            JSONObject jsonObject = (JSONObject) JSON.parse(message);
            // A "ticker" object marks a single-bar update; without it the message is read as a
            // list of bars.
            SocketKLine.DataBean singleSocketKline = jsonObject.getObject("ticker", SocketKLine.DataBean.class);
            if (singleSocketKline == null) {
                SocketKLine socketKLine = GsonUtils.Companion.fromJsonToClass(message, SocketKLine.class);
                if (socketKLine != null && socketKLine.getData() != null) {
                    List<SocketKLine.DataBean> datas = socketKLine.getData();
                    LogUtils.i("刷新数据条数：" + datas.size());
                    // 300 or 301 bars are treated as a full refresh; any other count, for example
                    // 150, is posted as a load-more page.
                    if (datas.size() != 301 && datas.size() != 300) {
                        //加载更多的数据
                        LogUtils.i("获取到加载更多");
                        SocketKLineForLoadMore socketKLineForLoadMore = new SocketKLineForLoadMore();
                        socketKLineForLoadMore.setChannel(socketKLine.getChannel());
                        socketKLineForLoadMore.setData(socketKLine.getData());
                        socketKLineForLoadMore.setTicker(socketKLine.getTicker());
                        EventBusManager.getInstance().post(socketKLineForLoadMore);
                    } else {
                        //k线刷新
                        EventBusManager.getInstance().post(socketKLine);
                    }
                }

                //数据缓存
                dispatchKLine(message);
            } else {
                SocketSingleKLine socketSingleKLine = GsonUtils.Companion.fromJsonToClass(message, SocketSingleKLine.class);
                if (socketSingleKLine != null && socketSingleKLine.getTicker() != null) {
                    EventBusManager.getInstance().post(socketSingleKLine);
                }

            }
        } else if (message.contains("cfd_balance") || message.contains("cfd_fixed_balance")) {
            SocketContractAccount socketContractAccount = GsonUtils.Companion.fromJsonToClass(message, SocketContractAccount.class);
            if (socketContractAccount != null) {
                EventBusManager.getInstance().post(socketContractAccount);
            }
        }
    }

    /**
     * 按k线周期和币种缓存k线数据
     */
    private void dispatchKLine(String message) {
        JSONObject jsonObject = (JSONObject) JSON.parse(message);
        String channel = jsonObject.getObject("channel", String.class);
        LogUtils.i("channel:" + channel);
        String klineRange = "";
        String coinName = "";
        // The first matching period wins. "cfd_kline.15min" does not contain "cfd_kline.1min", so
        // the two do not collide; with no match, klineRange keeps its initial value.
        if (channel.contains("cfd_kline.1min")) klineRange = "1min";
        else if (channel.contains("cfd_kline.5min")) klineRange = "5min";
        else if (channel.contains("cfd_kline.15min")) klineRange = "15min";
        else if (channel.contains("cfd_kline.30min")) klineRange = "30min";
        else if (channel.contains("cfd_kline.60min")) klineRange = "60min";
        else if (channel.contains("cfd_kline.1day")) klineRange = "1day";
        else if (channel.contains("cfd_kline.1week")) klineRange = "1week";
        else if (channel.contains("cfd_kline.1mon")) klineRange = "1mon";

        // The first coin name found in the channel wins, in the order btc, eth, eos, ltc, bch,
        // etc.
        if (channel.contains("btc")) coinName = "btc";
        else if (channel.contains("eth")) coinName = "eth";
        else if (channel.contains("eos")) coinName = "eos";
        else if (channel.contains("ltc")) coinName = "ltc";
        else if (channel.contains("bch")) coinName = "bch";
        else if (channel.contains("etc")) coinName = "etc";

        // Stores the raw message text under the period and coin found above.
        SharedPreferenceInstance.Companion.getInstance().saveKLineData(klineRange, coinName, message);
    }

    /**
     * Runs connectBlocking on a new thread so the service's main thread is not held up.
     */
    private void connectInBackground() {
        // Starts a new thread on each call; connectBlocking waits there until the handshake ends.
        new Thread() {
            @Override
            public void run() {
                try {
                    webSocketClient.connectBlocking();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }


    /**
     * With no open socket the message is dropped, not queued; only a null client is rebuilt, and
     * the heartbeat is posted again in place of any pending one.
     */
    public void sendMessage(String msg) {
        if (webSocketClient == null || !webSocketClient.isOpen()) {
            if (webSocketClient == null)
                connect();
            handler.removeCallbacks(heartbeatRunnable);
            handler.postDelayed(heartbeatRunnable, HEARTBEAT_INTERVAL_MS);
        } else {
            Log.i("JWebSocketClientService", "发送的消息：" + msg);
            try {
                // The socket can close between the isOpen check and this send, so the exception is
                // caught and logged.
                webSocketClient.send(msg);
            } catch (Exception e) {
                LogUtils.i("发送消息发生 WebsocketNotConnectedException");
                e.printStackTrace();
            }
        }
    }

    /**
     * Reschedules itself on every run, so once posted it repeats every 2 seconds until
     * stopConnection removes it.
     */
    private Runnable heartbeatRunnable = new Runnable() {
        @Override
        public void run() {
            Log.e("JWebSocketClientService", "心跳包检测websocket连接状态");
            if (webSocketClient != null) {
                // When the socket is closed the reconnect runs on a new thread so the main thread is not
                // held.
                if (webSocketClient.isClosed()) {
                    // reconnectBlocking reuses the same client object, unlike the null branch,
                    // which builds a new one.
                    reconnectInBackground();
                }
            } else {
                webSocketClient = null;
                // A cleared client, for example after closeWebSocket, is rebuilt from the saved
                // host here.
                connect();
            }
            handler.postDelayed(this, HEARTBEAT_INTERVAL_MS);
        }
    };

    //断开连接
    public void stopConnection() {
        try {
            //关闭心跳包定时器
            handler.removeCallbacks(heartbeatRunnable);
            if (webSocketClient != null) {
                webSocketClient.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs even if close throws, so the field is always null afterwards.
            webSocketClient = null;
        }
    }

    //仅仅断开
    public void closeWebSocket() {
        // Unlike stopConnection, the heartbeat keeps running, so within about 2 seconds it finds
        // the null client and calls connect again.
        try {
            if (webSocketClient != null) {
                webSocketClient.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            webSocketClient = null;
        }
    }


    /**
     * 获取唤醒锁，保持CPU运行
     */
    @SuppressLint("InvalidWakeLockTag")
    private void acquireWakeLock() {
        if (null == wakeLock) {
            PowerManager pm = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
            // A partial lock keeps the CPU running while the screen may turn off.
            wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, "PostLocationService");
            if (null != wakeLock) {
                // The timeout is 5 * 60 * 1000 = 300000 ms, so the lock releases itself after five
                // minutes, and it is never acquired again while the field is set.
                wakeLock.acquire(5 * 60 * 1000L);
            }
        }
    }


    /**
     * 断线自动连接
     */
    private void reconnectInBackground() {
        new Thread() {
            @Override
            public void run() {
                try {
                    webSocketClient.reconnectBlocking();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * Helper started on versions below API 25: it enters the foreground with a bare Notification
     * under FOREGROUND_ID, then leaves the foreground, removes the notification and stops itself.
     */
    public static class GrayInnerService extends Service {
        @Override
        public int onStartCommand(Intent intent, int flags, int startId) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1) {
                Notification notification = new Notification();
                startForeground(FOREGROUND_ID, notification);
            } else {
                Notification notification = new Notification();
                startForeground(FOREGROUND_ID, notification);
            }
            // true removes the notification shown by startForeground just above.
            stopForeground(true);
            stopSelf();
            return super.onStartCommand(intent, flags, startId);
        }

        @Override
        public IBinder onBind(Intent intent) {
            return null;
        }
    }
}
