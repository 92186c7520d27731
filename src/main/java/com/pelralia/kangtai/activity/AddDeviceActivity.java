/*
 * Drives Wi-Fi provisioning of a new device from the network name and password the user enters.
 * startConnect starts two things: the superclass's doConnect configuration and a
 * SmartLinkManipulator broadcast. It then tells NetworkService to begin with code 4097. Clicks are
 * routed through handler. The connect button posts 4369. The return buttons post 8738, which is
 * also scheduled 30 seconds after a start and posted from onStop and onDestroy. The service is
 * bound in onResume and unbound in onStop. Results come back through onConfigResult from the
 * superclass and onConnectOk from SmartLink, and both update the search tip text.
 */
package com.pelralia.kangtai.activity;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.wifi.WifiInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelralia.kangtai.prefs.Preferences;
import com.pelralia.kangtai.service.NetworkService;
import com.pelralia.unonu.R;
import com.example.smartlinklib.ModuleInfo;
import com.example.smartlinklib.SmartLinkManipulator;
import com.example.smartlinklib.SmartLinkManipulator.ConnectCallBack;
import com.velmevan.easy.joine.lib.ConfigUdpBroadcast.ConfigRetObj;
import com.velmevan.easy.joine.lib.Setting2Activity;
import com.velmevan.easy.joine.lib.SmartConfig2Activity;
import com.velmevan.easy.joine.lib.WifiAdmin;

import java.net.SocketException;
import java.net.UnknownHostException;

/**
 * WIFI设置界面
 *
 */
public class AddDeviceActivity extends SmartConfig2Activity implements OnClickListener,
        OnCheckedChangeListener,ConnectCallBack{
    private RelativeLayout wifiSettingsLayout,waitSearchLayout;
    private ImageView returnButton;
    private ImageView returnMainButton;
    private TextView searchTipTv;
    /**
     * True from startConnect until stopConnect. It decides whether the return button and onStop
     * post 8738.
     */
    private boolean isSearching=false;

    private SmartLinkManipulator smartLink;
    /**
     * Set just before doConnect so that onConfigResult can log how long configuration took.
     */
    private long startTime;
    
    Messenger serviceMessenger;
    private final Handler handler = new AddDeviceHandler(this);
    final Messenger replyMessenger = new Messenger(handler);
    private final ServiceConnection connection = new AddDeviceServiceConnection(this);

    /**
     * 初始化界面
     */
    private void initViews() {
        wifiSettingsLayout = (RelativeLayout)findViewById(R.id.rl_wifi_settings);
        waitSearchLayout = (RelativeLayout)findViewById(R.id.rl_wait_search);
        searchTipTv = (TextView)findViewById(R.id.tv_search_tip);
        returnButton=(ImageView)findViewById(R.id.iv_return);
        returnMainButton = (ImageView)findViewById(R.id.iv_return_main);
        // ssidEt, pwdEt, showPwd and connectBtn are inherited fields, filled here from the
        // add_device layout.
        ssidEt = (TextView) findViewById(R.id.ssid);
        pwdEt = (EditText) findViewById(R.id.pwd);
        showPwd = (CheckBox) findViewById(R.id.showPwd);
        connectBtn = (Button) findViewById(R.id.connect);
    }

    private void loadTipStrings() {
        // The tip fields are inherited and filled from string resources, so they follow the device
        // locale.
        TIP_CONFIGURING_DEVICE = getString(R.string.tip_configuring_device);
        TIP_DEVICE_CONFIG_SUCCESS = getString(R.string.tip_device_config_success);
        TIP_WIFI_NOT_CONNECTED = getString(R.string.tip_wifi_not_connected);
    }

    private void bindListeners() {
        connectBtn.setOnClickListener(this);
        returnButton.setOnClickListener(this);
        returnMainButton.setOnClickListener(this);
        findViewById(R.id.config_settings).setOnClickListener(this);
        // Password visibility on the checkbox is handled by PasswordVisibilityListener, not by
        // this class's own onCheckedChanged.
        showPwd.setOnCheckedChangeListener(new PasswordVisibilityListener(this));
    }


    /**
     * 开始连接设备
     */
    final void startConnect() {
        // Before the service has connected, the tap does nothing.
        if (serviceMessenger == null) {
            return;
        }
        String ssid = ssidEt.getText().toString();
        String pwd = pwdEt.getText().toString();
        // Only a non-empty SSID and password pair is saved, keyed by SSID, so onResume can refill
        // the password for that network.
        if(ssid != null && !"".equals(ssid) && pwd != null && !"".equals(pwd)){
            //保存SSID和密码，下次使用
        	new Preferences(this).saveSetting(ssid, pwd);
        }
        // CONFIGURING blocks a second doConnect while one is running, and onConfigResult clears
        // it. When configuration is already running, the layout switch and the SmartLink start
        // below still happen.
        if (CONFIGURING==false) {
            // Double quotes around the reported SSID are stripped, so a name shown in quotes is
            // compared bare.
            String clearSsid=getSsid().replace("\"", "");
			WifiAdmin mWifiAdmin= new WifiAdmin(this);
			WifiInfo mWifiInfo=mWifiAdmin.getWifiInfo();
			boolean wifiEnabled=mWifiAdmin.getWifiManager().isWifiEnabled();
            if (!wifiEnabled) {
            		onShowWifiNotConnectedMsg();
            		return;
            }
			if ((clearSsid.length() != 0 && !"0x".equals(clearSsid)&&!"<none>".equals(mWifiInfo.getBSSID()) ) ) {
				startTime = System.currentTimeMillis();
				doConnect(clearSsid, pwd);
				CONFIGURING=true;
			}else {
				onShowWifiNotConnectedMsg();
				return;
			}
        }  
    	wifiSettingsLayout.setVisibility(View.INVISIBLE);
    	waitSearchLayout.setVisibility(View.VISIBLE);
    	searchTipTv.setText(TIP_CONFIGURING_DEVICE);
    	isSearching = true;
    	// Posts code 8738 to handler after 30,000 ms. The return buttons, onStop and onDestroy
    	// remove this pending copy before posting their own.
    	handler.sendEmptyMessageDelayed(8738,30000);
        smartLink = SmartLinkManipulator.getInstence();
        try {
			// SmartLink is given the SSID from the text field with quotes stripped, not clearSsid.
			// Socket errors are only printed, and Startconnection is still called.
			smartLink.setConnection(ssid.replace("\"", ""),pwd,this);
		} catch (SocketException e) {
			e.printStackTrace();
		} catch (UnknownHostException e) {
			e.printStackTrace();
		}           
		smartLink.Startconnection(this);
            try {             
                // Code 4097 is sent after both configuration paths have started; a failure is only
                // logged.
                serviceMessenger.send(Message.obtain(null, 4097));
            } catch (RemoteException e) {
                Log.e("AddDeviceActivity", e.getMessage(), e);
            }
    }
    
    /**
     * Restores the settings layout, stops SmartLink if an instance exists, and sends code 8201
     * when the service is bound. It then closes the screen.
     */
    final void stopConnect(){
        wifiSettingsLayout.setVisibility(View.VISIBLE);
        waitSearchLayout.setVisibility(View.GONE);
    	isSearching=false;
    	if(smartLink != null){
            smartLink.StopConnection();
    	}
        isSearching=false;
        if (serviceMessenger != null) {
            try {             
                serviceMessenger.send(Message.obtain(null, 8201));
            } catch (RemoteException e) {
                Log.e("AddDeviceActivity", e.getMessage(), e);
            }//如果正在搜索返回，停止搜索
        }
        finish();
    }


    private void bindNetworkService(){
    	Intent intent = new Intent(this, NetworkService.class);
    	bindService(intent, connection, Context.BIND_AUTO_CREATE);
    }
    private void unbindNetworkService(){
        Log.i("AddDeviceActivity", "doUnbindService mService is null" + (serviceMessenger == null));
        if (serviceMessenger != null) {
            try {
                // Code 2 goes out with replyMessenger as replyTo. Errors are ignored so that
                // unbindService still runs.
                Message msg = Message.obtain(null, 2);
                msg.replyTo = replyMessenger;
                serviceMessenger.send(msg);
            } catch (RemoteException e) {
            }
        }
        unbindService(connection);
    	
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Switches the password field between visible and masked input, then moves the cursor back
        // to the end of the text.
        if (isChecked) {
            // 显示
            pwdEt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        } else {
            // 隐藏
            pwdEt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }
        Editable etable = pwdEt.getText();
        Selection.setSelection(etable, etable.length());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.connect:
        	// Connect is posted to handler as code 4369 rather than calling startConnect directly.
        	handler.sendEmptyMessage(4369);
            break;
        case R.id.iv_return:
        	if(isSearching){
        		// Removing the pending 30-second 8738 before posting one now keeps it from
        		// arriving a second time.
        		handler.removeMessages(8738);
		        handler.sendEmptyMessage(8738);	
        	}
        	break;
        case R.id.iv_return_main:
        	handler.removeMessages(8738);
	        handler.sendEmptyMessage(8738);	
        	break;
        case R.id.config_settings:
        	startActivity(new Intent(this, Setting2Activity.class));
        	break;
        }
    }

    @Override
    protected void onConfigResult(ConfigRetObj obj) {
        // Clears CONFIGURING so another doConnect can start. errcode 0 shows the success tip and
        // -1 shows a timeout toast. Any other code only clears the flag.
        CONFIGURING = false;
        long useTime = System.currentTimeMillis() - startTime;
        if (obj.errcode == 0) {
            Log.d("AddDeviceActivity", "EasyJoine config succuss! MAC:" + obj.mac + ",use time：" + useTime + "ms");
            Log.d("AddDeviceActivity", "MAC:" + obj.mac);
            searchTipTv.setText(TIP_DEVICE_CONFIG_SUCCESS);
        } else if (obj.errcode == -1) {
            Log.d("AddDeviceActivity", "EasyJoine config timeout!");
            Toast.makeText(this, R.string.tip_device_config_timeout, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onDestroy(){
        // On destroy, 8738 is posted even when no search is running, after any pending copy is
        // removed.
        handler.removeMessages(8738);
        handler.sendEmptyMessage(8738);
        super.onDestroy();
    }
    
    @Override
    public void onConnect(ModuleInfo moduleInfo)
    {
        Log.w("AddDeviceActivity", "connect device: mac=" + moduleInfo.getMac() + " ip=" + moduleInfo.getModuleIP());
    }

    @Override
    public void onConnectOk()
    {
        Log.d("AddDeviceActivity", getString(R.string.config_success));
        Log.i("tag", getString(R.string.config_success));
        // The tip text is set through runOnUiThread because this SmartLink callback touches a
        // view.
        runOnUiThread(() -> searchTipTv.setText(TIP_DEVICE_CONFIG_SUCCESS));
    }
    
    @Override
    public void onConnectTimeOut(){
        
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        bindNetworkService();
        String ssid = ssidEt.getText().toString();
        // Refills the password saved by startConnect for the SSID currently shown.
        if(ssid != null && !"".equals(ssid)){
        	Preferences pref = new Preferences(this);
        	String pwd = pref.getSetting(ssid);
	        if(ssid != null && !"".equals(ssid)){
	            pwdEt.setText(pwd);
	        }
        }
    }
    
    @Override
    protected void onShowWifiNotConnectedMsg() {
        Toast.makeText(this, TIP_WIFI_NOT_CONNECTED, Toast.LENGTH_LONG).show();
    }
    
    @Override
    protected void onStart(){
    	super.onStart();
    }

    @Override
    protected void onStop(){
        super.onStop();
        // When stopping during a search, any pending 8738 is removed and one is posted at once.
        // The service is unbound on every stop.
        if(isSearching){
            handler.removeMessages(8738);
            handler.sendEmptyMessage(8738);
        }
        unbindNetworkService();
    }

    @Override
    protected void renderView(Bundle savedInstanceState) {
        setContentView(R.layout.add_device);
        initViews();
        loadTipStrings();
        bindListeners();
        smartLink = SmartLinkManipulator.getInstence();
    }
}
