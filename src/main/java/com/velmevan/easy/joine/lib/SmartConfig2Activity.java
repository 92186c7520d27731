/*
 * Base activity for a device Wi-Fi setup screen. It reads the current SSID and broadcast address,
 * starts the credential sender in SmartConfigTool2, and listens through ConfigUdpBroadcast for
 * devices that report back. Subclasses build the layout in renderView and get each outcome in
 * onConfigResult: either a device's reply, or an error object with errcode -1 after the timeout.
 * onStart opens the UDP listener and registers for Wi-Fi and connectivity broadcasts, and onStop
 * undoes both. Replies reach the UI thread through mHandler, and successMacSet lets each device
 * MAC be reported once per connect attempt.
 */
package com.velmevan.easy.joine.lib;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import java.util.HashSet;
import java.util.Set;

public abstract class SmartConfig2Activity extends Activity {

    SmartConfig2Activity me = this;
    String TAG = SmartConfig2Activity.class.getSimpleName();

    protected String TIP_DEVICE_CONFIG_SUCCESS;
    protected String TIP_CONFIGURING_DEVICE;
    protected String TIP_WIFI_NOT_CONNECTED;

    /*配置类型*/
    protected ConfigStatus configStatus;

    private ConfigUdpBroadcast mConfigBroadUdp;// 配网广播udp
    /*当前ssid，当前网络的广播地址*/
    private String mSsid, broadcastIp;
    private WifiAdmin mWifiAdmin;
    InputMethodManager imm;

    public EditText pwdEt;

    protected CheckBox showPwd;
    protected TextView ssidEt;
    protected Button connectBtn;

    /**
     * Replies are forwarded only while this is true, and this class only reads it.
     */
    protected boolean CONFIGURING = false;
    /**
     * Holds the MAC strings already reported and is cleared at each doConnect, so a device that
     * answers repeatedly triggers onConfigResult once per attempt.
     */
    Set successMacSet = new HashSet();

    /**
     * This is 30000 ms, used as the delay for timeoutRun in doConnect.
     */
    protected static final int CONFIG_RECEIVE_UDP_TIMEOUT = 30 * 1000;// 接收配网设备信息超时
    /**
     * handleMessage does not look at what, so any message sent to mHandler is treated as a result
     * whose obj must be a ConfigRetObj.
     */
    protected static final int WHAT_CONFIG_COMPLETE = 0x1000;
    protected static final int WHAT_CONFIG_SUCCESS = 0x1001;
    protected static final int WHAT_CONFIG_TIMEOUT = 0x1002;

    protected abstract void onShowWifiNotConnectedMsg();

    protected abstract void renderView(Bundle savedInstanceState);

    private Handler mHandler;


    final void init() {
        configStatus = new ConfigStatus();
        mWifiAdmin = new WifiAdmin(me);
        // initConfig reads this once to build the listener. A later refresh from the receiver
        // updates the field but not a listener that is already open.
        broadcastIp = mWifiAdmin.getBroadcastIp();
        Log.i(TAG, "broadcastIp: " + broadcastIp);

        WifiInfo wifiInfo = mWifiAdmin.getWifiInfo();
        mSsid = wifiInfo.getSSID();
        if (!mWifiAdmin.getWifiManager().isWifiEnabled() || "0x".equals(mSsid) || "<none>".equals(wifiInfo.getBSSID())) {
            onShowWifiNotConnectedMsg();
            // 如果WiFi没有打开
            mSsid = "";
        }
        if (ssidEt != null) {
            ssidEt.setText(mSsid);
        }
    }

    private void registerReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(receiver, filter);
    }

    private void unRegisterReceiver() {
        unregisterReceiver(receiver);
    }

    /**
     * Disabled, disabling and enabling states clear the SSID field, and other states leave it
     * alone. A connectivity change calls init only once the Wi-Fi network is connected, which
     * refreshes the SSID and the broadcast address.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.i(TAG, "intent action: " + intent.getAction());
            if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(intent.getAction())) {
                int wifiState = intent.getIntExtra(
                        WifiManager.EXTRA_WIFI_STATE, 0);
                Log.e(TAG, "wifiState:" + wifiState);
                switch (wifiState) {
                    case WifiManager.WIFI_STATE_DISABLED:
                        if (ssidEt != null) {
                            ssidEt.setText("");
                        }
                        break;
                    case WifiManager.WIFI_STATE_DISABLING:
                        if (ssidEt != null) {
                            ssidEt.setText("");
                        }
                        break;
                    case WifiManager.WIFI_STATE_ENABLING:
                        if (ssidEt != null) {
                            ssidEt.setText("");
                        }
                        break;
                    default:
                        break;
                }
            } else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
                ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo wifiNetworkInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                boolean connected = wifiNetworkInfo.isConnected();
                if (connected) {
                    init();
                }
            }
        }
    };


    /**
     * Fires on mHandler's thread 30 s after doConnect unless a device reply cancels it. It stops
     * the sender and reports an error object with errcode -1.
     */
    Runnable timeoutRun = new Runnable() {
        @Override
        public void run() {
            SmartConfigTool2.stopSend();
            ConfigUdpBroadcast.ConfigRetObj errObj = new ConfigUdpBroadcast.ConfigRetObj();
            errObj.errcode = -1;
            onConfigResult(errObj);
        }
    };

    /**
     * Clears the reported MACs, arms the timeout and starts sending only the password. Each call
     * posts another timeoutRun, and removeCallbacks in the listener drops every pending copy. It
     * needs onCreate to have run, because mHandler and imm are set there.
     */
    public void doConnect(String pwd) {
        Log.i(TAG, "doConnect... pwd");
        successMacSet.clear();
        mHandler.postDelayed(timeoutRun, CONFIG_RECEIVE_UDP_TIMEOUT);

        SmartConfigTool2.send(pwd);
        if (pwdEt != null) {
            imm.hideSoftInputFromWindow(pwdEt.getWindowToken(),
                    0);
        }
    }

    /**
     * Same as the password-only form, but the sender also sends the SSID when it is non-empty.
     */
    public void doConnect(String ssid, String pwd) {
        Log.i(TAG, "doConnect... pwd");
        successMacSet.clear();
        mHandler.postDelayed(timeoutRun, CONFIG_RECEIVE_UDP_TIMEOUT);

        SmartConfigTool2.send(ssid, pwd);
        if (pwdEt != null) {
            imm.hideSoftInputFromWindow(pwdEt.getWindowToken(),
                    0);
        }
    }


    protected abstract void onConfigResult(ConfigUdpBroadcast.ConfigRetObj ret);

    /**
     * Called from onStop, so it closes the listener, and the next onStart must build a new one in
     * initConfig.
     */
    protected void stopConfig() {
        // 关闭udp服务器
        SmartConfigTool2.stopSend();
        mConfigBroadUdp.stopReceive();
        mConfigBroadUdp.close();
    }

    /**
     * Stops receiving but leaves the socket open, unlike stopConfig.
     */
    protected void stopUdpServer() {
        mConfigBroadUdp.stopReceive();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppCrashHandler.getInstance().init(this.getApplicationContext());
        // This runs before mHandler exists, so views built here must not call doConnect right
        // away.
        renderView(savedInstanceState);
        // 接收配网成功的消息的Handler
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                SmartConfigTool2.stopSend();
                onConfigResult((ConfigUdpBroadcast.ConfigRetObj) msg.obj);
            }
        };
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        CREATED = true;
        Log.i(TAG, " oncreate .....");
    }

    /**
     * Returns "" when the version name is empty or the lookup throws, so the result is never null.
     */
    protected String getAppVersionName(Context context) {
        String versionName = "";
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0);
            versionName = pi.versionName;
            if (TextUtils.isEmpty(versionName)) {
                versionName = "";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionName;
    }

    protected void onResume() {
        super.onResume();
    }

    boolean CREATED = false;

    /**
     * Pairs with onStop: each start builds and opens a fresh listener and registers the receiver,
     * and each stop tears both down.
     */
    @Override
    protected void onStart() {
        super.onStart();
        Log.i(TAG, "onStart...");
        initConfig();
        registerReceiver();
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.i(TAG, "onStop...");
        stopConfig();
        unRegisterReceiver();
    }

    public Handler getHandler() {
        return mHandler;
    }

    protected String getSsid() {
        return mSsid;
    }

    protected void initConfig() {
        init();
        // A reply passes only while CONFIGURING is true and its MAC is new. It then posts the
        // result, cancels the timeout and records the MAC. For example, a second reply from the
        // same MAC is ignored, while a reply from another MAC still gets through after the timeout
        // was cancelled.
        mConfigBroadUdp = new ConfigUdpBroadcast(broadcastIp, new ConfigUdpBroadcast.DataListener() {
            @Override
            public void onReceive(ConfigUdpBroadcast.ConfigRetObj ret) {
                String mac = ret.mac;
                if (CONFIGURING && !successMacSet.contains(mac)) {
                    Message msg = me.getHandler().obtainMessage();
                    msg.what = WHAT_CONFIG_SUCCESS;
                    msg.obj = ret;
                    me.getHandler().sendMessage(msg);
                    me.getHandler().removeCallbacks(timeoutRun);
                    successMacSet.add(mac);
                }
            }
        });
        // The socket is opened before receive starts listening on it.
        mConfigBroadUdp.open();
        mConfigBroadUdp.receive();
        Log.i(TAG, "...initConfig....");
    }

}
