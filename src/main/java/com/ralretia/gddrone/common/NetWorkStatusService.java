/*
 * Background service that watches Wi-Fi and reports to one static listener Handler set through
 * setNetWorkChangeHandler. A broadcast receiver turns connectivity changes into messages on
 * netHandler, which relays them. netHandler also polls the connection RSSI every 100 ms once
 * onCreate starts it and maps it to a bar-count code. startCheckNetSpeed adds a timer that reports
 * received kilobytes per second. Every report is dropped while no listener is set.
 */
package com.ralretia.gddrone.common;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.TrafficStats;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import cn.evnenex.cameraboardlib.util.DLog;
import cn.evnenex.cameraboardlib.utils.WiFiUtil;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.util.Timer;
import java.util.TimerTask;

public class NetWorkStatusService extends Service {

    public static final String TAG = "NetWorkService";
    private ConnectivityManager connectMgr = null;
    private WifiManager wifiManager = null;
    private WifiInfo wifiInfo = null;
    private int level;
    private final static int MSG_NET_AVAILABLE = 0;
    private final static int MSG_NET_DISABLED = 1;
    /**
     * These private codes (0 to 2) are separate from the MsgConstans values (100 and up), so
     * MSG_WIFI_LEVEL cannot collide with a relayed code in netHandler's switch.
     */
    private final static int MSG_WIFI_LEVEL = 2;
    /**
     * Static so a screen can register whether or not the service exists yet; only one listener is
     * held, and a later call replaces the earlier one.
     */
    private static Handler netWorkChangeHandler;

    /**
     * 从Receiver返回的消息处理器 先归类, 再进行处理
     */
    private Handler netHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // The receiver's state-changed code (116) is relayed to the listener as
                // MSG_WIFI_CONNECT_CHANGED (117).
                case MsgConstans.MSG_WIFI_CONNECT_STATE_CHANGED:
                    if (netWorkChangeHandler != null) {
                        netWorkChangeHandler.sendEmptyMessage(MsgConstans.MSG_WIFI_CONNECT_CHANGED);
                    }
                    break;
                case MsgConstans.MSG_WIFI_DISCONNECTED:
                    if (netWorkChangeHandler != null) {
                        netWorkChangeHandler.sendEmptyMessage(MsgConstans.MSG_WIFI_DISCONNECTED);
                    }
                    break;
                case MSG_WIFI_LEVEL:
                    // Level polling restarts itself every 100 ms from onCreate; onDestroy removes
                    // the pending message.
                    wifiInfo = wifiManager.getConnectionInfo();

                    // With 5 levels the result is 0 to 4; for example, level 3 maps to
                    // MSG_WIFI_LEVEL_3, which is 101.
                    int signalLevel = WifiManager.calculateSignalLevel(
                            wifiInfo.getRssi(), 5);
                    int msgWhat = 16;
                    switch (signalLevel){
                        case 0:
                            msgWhat =MsgConstans.MSG_WIFI_LEVEL_0;
                            break;
                        case 1:
                            msgWhat =MsgConstans.MSG_WIFI_LEVEL_1;
                            break;
                        case 2:
                            msgWhat =MsgConstans.MSG_WIFI_LEVEL_2;
                            break;
                        case 3:
                            msgWhat =MsgConstans.MSG_WIFI_LEVEL_3;
                            break;
                        case 4:
                            msgWhat =MsgConstans.MSG_WIFI_LEVEL_4;
                            break;
                    }
                    if (netWorkChangeHandler != null) {
                        netWorkChangeHandler.sendEmptyMessage(msgWhat);
                    }
                    // Each handled level message schedules exactly one successor, so sending
                    // MSG_WIFI_LEVEL again from elsewhere would start a second, parallel polling
                    // loop.
                    sendEmptyMessageDelayed(MSG_WIFI_LEVEL, 100);
                    break;
            }
        }
    };
    public static boolean isconnectWifi = false;
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            connectMgr = (ConnectivityManager)context.getSystemService(CONNECTIVITY_SERVICE);
            if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                if (connectMgr != null) {
                    // The Wi-Fi network's own state is read on every connectivity broadcast,
                    // including broadcasts caused by other network types.
                    NetworkInfo mWifi = connectMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                    if (mWifi != null) {
                        switch (mWifi.getState()) {
                            case CONNECTED:
                                // CONNECTED and DISCONNECTED are forwarded; other states are not.
                                DLog.e(TAG, "connect wifi ssid: " + mWifi.getExtraInfo() + ", state: " + mWifi.getDetailedState() + ", receiver: "+mReceiver);
                                netHandler.sendEmptyMessage(MsgConstans.MSG_WIFI_CONNECT_STATE_CHANGED);
                                break;
                            case DISCONNECTED:
                                netHandler.sendEmptyMessage(MsgConstans.MSG_WIFI_DISCONNECTED);
                                break;
                            default:
                                break;
                        }
                    }
                }
            } else if (intent.getAction().equals(WifiManager.RSSI_CHANGED_ACTION)) {
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A null token removes every pending message, which ends the self-rescheduling level poll;
        // without it polling would go on after the service is destroyed.
        netHandler.removeCallbacksAndMessages(null);
        if (mReceiver != null) {
            unregisterReceiver(mReceiver);
            // Clearing the field makes a repeated onDestroy skip the unregister, which would
            // otherwise throw IllegalArgumentException.
            mReceiver = null;
        }
    }

    @Override
    public void onCreate() {
        DLog.e(TAG, "NetWorkStatusService onCreate");
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction(WifiManager.RSSI_CHANGED_ACTION);
        registerReceiver(mReceiver, filter);

        // Uses the application context for the WifiManager rather than the service context.
        wifiManager = (WifiManager)this.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // wifiManager is assigned first because the level handler uses it; this first message
        // starts the 100 ms loop.
        netHandler.sendEmptyMessage(MSG_WIFI_LEVEL);
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
    }

    /**
     * Passing null stops all forwarding, because each relay checks for a null listener.
     */
    public static void setNetWorkChangeHandler(Handler netWorkChangeHandler) {
        NetWorkStatusService.netWorkChangeHandler = netWorkChangeHandler;
    }

    Timer checkNetSpeedTimer;

    /**
     * Every call schedules another task on the same Timer, so two calls produce two speed reports
     * per second.
     */
    public void startCheckNetSpeed() {
        if (checkNetSpeedTimer == null) {
            checkNetSpeedTimer = new Timer();
        }
        checkNetSpeedTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                Log.e(TAG, "CheckNetSpeed...");
                long nowTotalRxBytes = getTotalRxBytes();
                long nowTimeStamp = System.currentTimeMillis();
                // For example, 2048 KB more over 2000 ms gives 2048 * 1000 / 2000 = 1024 KB/s.
                // When the timestamps are equal, the divisor becomes nowTimeStamp instead of zero,
                // which avoids an ArithmeticException. Long division truncates the result.
                long speed = ((nowTotalRxBytes - lastTotalRxBytes) * 1000 / (nowTimeStamp == lastTimeStamp ? nowTimeStamp
                        : (nowTimeStamp - lastTimeStamp))); // 毫秒转换
                lastTimeStamp = nowTimeStamp;
                lastTotalRxBytes = nowTotalRxBytes;
                if (netWorkChangeHandler != null) {
                    Bundle b = new Bundle();
                    b.putInt("netspeed", (int)speed);
                    Message msg = new Message();
                    msg.setData(b);
                    msg.what = MsgConstans.MSG_NET_SPEED;
                    netWorkChangeHandler.sendMessage(msg);
                }

            }
        }, 1000, 1000);
    }

    /**
     * Baselines for the speed delta; they are read and updated only inside the timer task.
     */
    private long lastTotalRxBytes = 0;
    private long lastTimeStamp = 0;

    private long getTotalRxBytes() {
        // -1 means per-UID stats are unsupported and is reported as 0; otherwise bytes are divided
        // by 1024, so 1536 bytes becomes 1 KB.
        return TrafficStats.getUidRxBytes(getApplicationInfo().uid) == -1 ? 0
                : (TrafficStats.getUidRxBytes(getApplicationInfo().uid) / 1024);// 转为KB
    }

    private void stopCheckNetSpeed() {
        if (checkNetSpeedTimer == null) {
            return;
        }
        checkNetSpeedTimer.cancel();
        checkNetSpeedTimer = null;
    }

    Timer netPacketLossRateTimer;

    private void startGetNetPacketLossRate() {
        if (netPacketLossRateTimer == null) {
            netPacketLossRateTimer = new Timer();
        }
        final String ipStr = WiFiUtil.getRouterIP(NetWorkStatusService.this);
        netPacketLossRateTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                Log.e(TAG, "ping");
                String retStr = "";
                Process p;
                try {
                    p = Runtime.getRuntime().exec("ping -c 5 -i 0.2 -w 2 -W 0.3 " + ipStr);
                } catch (IOException e) {
                    e.printStackTrace();
                    p = null;
                }
                InputStreamReader r = new InputStreamReader(p.getInputStream());
                LineNumberReader returnData = new LineNumberReader(r);
                try {
                    while(true){
                        String line;
                        line = returnData.readLine();
                        if (line == null) {
                            break;
                        }else{
                            System.out.println(line);
                            retStr += "\n" + line;
                        }

                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                Log.e(TAG, "PingReturn:" + retStr);
            }
        }, 1000, 5000);
    }

}
