/*
 * Hosts the signed-in screen: a sliding menu switches between a WIFI device list, an RF device
 * list and an about panel. Both lists support pull-to-refresh and an edit mode with drag
 * reordering. onCreate wires the views to many listener objects, each built with this activity,
 * which reach back through the package-private fields and final methods. onResume binds
 * NetworkService and reloads both lists, and onStop sends the service a leave message and unbinds.
 * Leaving either edit mode writes the list order to the database. onDestroy unregisters the
 * connectivity receiver registered in initViews, stops both services and closes the database.
 */
package com.pelralia.kangtai.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelralia.droid.net.VersionCheckService;
import com.pelralia.kangtai.adapter.DeviceAdapter;
import com.pelralia.kangtai.adapter.RFDeviceAdapter;
import com.pelralia.kangtai.database.DatabaseHelper;
import com.pelralia.kangtai.database.DeviceDao;
import com.pelralia.kangtai.database.RFDeviceDao;
import com.pelralia.kangtai.domain.Device;
import com.pelralia.kangtai.domain.DeviceManager;
import com.pelralia.kangtai.domain.RFDevice;
import com.pelralia.kangtai.engine.ConnectionChangeReceiver;
import com.pelralia.kangtai.prefs.Preferences;
import com.pelralia.kangtai.service.NetworkService;
import com.pelralia.kangtai.service.SynchUpService;
import com.pelralia.kangtai.util.NetworkUtil;
import com.pelralia.kangtai.widget.DragSortListView;
import com.pelralia.kangtai.widget.SlidingPaneLayout;
import com.pelralia.unonu.R;

import java.util.List;

public class MainActivity extends BaseActivity implements View.OnClickListener{
	
	DragSortListView deviceListView;
	DragSortListView rfDeviceListView;
    List activeRfDevices;
    private Button logoutButton;
    private Button changePasswordButton;
    private RelativeLayout wifiMenuLayout;
    private RelativeLayout rfMenuLayout;
    private RelativeLayout aboutMenuLayout;
    private TextView versionView;
    private TextView emailView;
    private TextView titleView;
    private View aboutView;
    SlidingPaneLayout slidingPaneLayout;//sliding pane layout
    ImageView menuButton;//menu button
    ImageView backButton;//back button for WIFI panel
    ImageView rfBackButton;//back button for RF panel
    View addWifiButton;
    View addRfButton;
    RFDeviceAdapter rfAdapter;
    DeviceAdapter deviceAdapter;
    private ConnectionChangeReceiver connectionReceiver;
    /**
     * Used by every send method in this class to reach NetworkService; unbindNetworkService and
     * sendNetworkChange skip sending while it is null.
     */
    Messenger serviceMessenger;	// messenger of the bound NetworkService
    /**
     * Read from the reLogin extra, which LoginActivity copies from its own isLoginOut extra.
     */
    boolean isReLogin = false; //define the variable to judge whether it is re-login or not.
    Intent intent = null;
    RFDevice selectedRfDevice = null;
    
    /**
     * record last time of pressing back key
     */
    private long lastBackPressTime = 0;
    
    /**
     * Whether to enter into the WIFI device editing mode
     * true -> WIFI device editing mode
     */
    boolean wifiEditMode = false;
    
    /**
     * Set true by sendStateRequest once the request message has been handed to the service without
     * a RemoteException.
     */
    boolean wifiRefreshing = false;
    
    /**
     * Whether to enter into the RF device editing mode
     * true -> RF device editing mode
     */
    boolean rfEditMode = false;
    
    boolean rfRefreshing = false;

	private final Handler handler = new MainMessageHandler(this);
	
	/**
	 * Incoming messages, including service replies addressed to this messenger, are delivered to
	 * the handler on the main thread.
	 */
	final Messenger replyMessenger = new Messenger(handler);
	
	/**
	 * MainServiceConnection is given this activity, so the connection callbacks can reach its
	 * package-private members.
	 */
	private final ServiceConnection serviceConnection = new MainServiceConnection(this);
   
    private void initViews() {
        //get variables value from intent extra
        isReLogin = this.getIntent().getBooleanExtra("reLogin", false);
        
        // Connection info is updated before the receiver is registered, so later change broadcasts
        // start from current state.
        NetworkUtil.updateConnectionInfo(this);
        //register the broadcast receiver
        registerConnectionReceiver();
        
        // showProgress comes from BaseActivity and receives the shared handler.
        showProgress(handler);
        titleView = (TextView)findViewById(R.id.devices_tv_name);
        titleView.setText(this.getResources().getString(R.string.wifi_devices));
        aboutView = findViewById(R.id.il_about_us_layout);
        
        logoutButton = (Button) findViewById(R.id.btn_logout);
        changePasswordButton = (Button) findViewById(R.id.btn_change_password);
        logoutButton.setOnClickListener(this);
        changePasswordButton.setOnClickListener(this); 
        
        wifiMenuLayout = (RelativeLayout)findViewById(R.id.rl_devices);
        rfMenuLayout = (RelativeLayout)findViewById(R.id.rl_rf_devices);
        wifiMenuLayout.setOnClickListener(this);
        rfMenuLayout.setOnClickListener(this);
        aboutMenuLayout = (RelativeLayout)findViewById(R.id.rl_about);
        aboutMenuLayout.setOnClickListener(this);
        
        Preferences preferences = new Preferences(this);
        emailView = (TextView)findViewById(R.id.tv_email);
        emailView.setText(preferences.getUsername());
        
        slidingPaneLayout = (SlidingPaneLayout)findViewById(R.id.sliding_panel_layout);
        // The menu pane starts closed, with the WIFI list as the first visible content.
        slidingPaneLayout.close();
        
        rfDeviceListView = (DragSortListView)findViewById(R.id.rf_lv_device);
        deviceListView = (DragSortListView)findViewById(R.id.lv_device);
        // Dragging stays off until an edit mode turns it on; showWifiDevices and showRfDevices
        // turn it off again.
        deviceListView.setDragEnabled(false);
        rfDeviceListView.setDragEnabled(false);
        
        menuButton = (ImageView)findViewById(R.id.iv_menu);
        backButton = (ImageView)findViewById(R.id.iv_back);
        rfBackButton = (ImageView)findViewById(R.id.rf_iv_back);
        addWifiButton = findViewById(R.id.iv_add);
        addRfButton = findViewById(R.id.rf_iv_add);
        
        // The WIFI add button is visible and the RF one hidden, matching the WIFI title set above.
        addWifiButton.setVisibility(View.VISIBLE);
        addRfButton.setVisibility(View.GONE);
        
        addWifiButton.setOnClickListener(new MainAddDeviceClickListener(this));
        addRfButton.setOnClickListener(new AddRFDeviceClickListener(this));
        
        menuButton.setOnClickListener(new MenuToggleListener(this));
        
        deviceListView.initPull();
        deviceListView.setDropListener(new DeviceItemActionListener(this));
        rfDeviceListView.initPull();
        rfDeviceListView.setDropListener(new RFDeviceItemActionListener(this));
        
        deviceListView.setOnPullListener(new RefreshDelayListener(this));
        rfDeviceListView.setOnPullListener(new RfRefreshDelayListener(this));
        
        deviceListView.setOnItemLongClickListener(new DeviceLongClickListener(this));
        rfDeviceListView.setOnItemLongClickListener(new RFDeviceLongClickListener(this));
        rfDeviceListView.setOnItemClickListener(new MainRfItemClickListener(this));
        deviceListView.setOnItemClickListener(new MainDeviceItemClickListener(this));
        backButton.setOnClickListener(new MainDeleteModeClickListener(this));
        rfBackButton.setOnClickListener(new MainRfModeClickListener(this));
        
    }
    
    private void initVersion(){
		PackageInfo packageInfo = null;
		try {
			packageInfo = this.getPackageManager().getPackageInfo(
					this.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
		}
		// If the lookup of this app's own package fails, the exception is ignored and the version
		// text is left unset.
		if(packageInfo != null){
			versionView = (TextView)findViewById(R.id.version);
			// Prefixes the version name with "V", so versionName "1.2" displays as "V1.2".
			versionView.setText(new StringBuilder().append("V").append(packageInfo.versionName).toString());
		}
		Button checkUpdateButton = (Button)findViewById(R.id.btn_check_update);
		checkUpdateButton.setOnClickListener(new CheckUpdateClickListener(this));
	}

    /**
     * Returns the WIFI screen to normal mode: toolbar buttons are reset, dragging is disabled,
     * real switch states are shown, and each device is stored with deleting cleared and a
     * zero-based position (three devices get 0, 1, 2). After the loop, wifiEditMode is cleared and
     * pull-to-refresh is re-enabled.
     */
    final void showWifiDevices(){
    	this.dismissPopup();
    	backButton.setVisibility(View.GONE);
    	rfBackButton.setVisibility(View.GONE);
    	menuButton.setVisibility(View.VISIBLE);
    	addRfButton.setVisibility(View.GONE);
    	addWifiButton.setVisibility(View.VISIBLE);//show add device button
    	
    	deviceListView.setDragEnabled(false);//disable the drag action of DeviceAdapter
    	deviceAdapter.setDeleteHidden(true);//show actual status of switch
		//save order of device
    	List devices = deviceAdapter.getDevices();
        if(devices != null && !devices.isEmpty()){
        	DeviceDao dao = new DeviceDao();
        	for(int i = 0; i < devices.size(); i++){
        		Device d = (Device)devices.get(i);
        		d.setDeleting(false);
        		d.setOrderNumber(i);
        		// Each device is written separately, so the saved order matches the adapter's list
        		// as the user left it.
        		dao.updateDevice(d, false);
        	}
        }
    	wifiEditMode = false;
    	deviceListView.setIsAllowPull(true);
    	deviceAdapter.notifyDataSetChanged();
    }
    
    /**
     * The RF counterpart of showWifiDevices. It clears each device's enabled flag and stores
     * positions starting at 1, so three devices get 1, 2, 3.
     */
    final void showRfDevices(){
    	this.dismissPopup();
    	backButton.setVisibility(View.GONE);
    	menuButton.setVisibility(View.VISIBLE);
    	rfBackButton.setVisibility(View.GONE);
    	addRfButton.setVisibility(View.VISIBLE);
    	addWifiButton.setVisibility(View.GONE);
    	rfDeviceListView.setDragEnabled(false);//disable the drag action of DeviceAdapter
    	rfAdapter.setShowStatus(true);//show actual status of switch
        //reset save order for devices
    	List devices = rfAdapter.getDevices();
    	if(devices != null && !devices.isEmpty()){
	    	RFDeviceDao dao = new RFDeviceDao();
        	for(int i = 0; i < devices.size(); i++){
        		RFDevice d = (RFDevice)devices.get(i);
	        	d.setEnabled(false);
	        	d.setOrderNumber(i + 1);
				dao.updateRFDevice(d, false);
        	}
    	}
    	rfEditMode = false;
    	rfDeviceListView.setIsAllowPull(true);
    	rfAdapter.notifyDataSetChanged();
    }
    
    /**
     * load WiFi devices and display them
     */
    private void loadWifiDevices(){
	    //load WIFI devices from DeviceManager and display them
	    DeviceManager instance = DeviceManager.getInstance();
	    List devices = instance.getDevices();
	    // A null list from DeviceManager leaves the current adapter and its contents as they are.
	    if(devices == null){
	    	return;
	    }
	    // The adapter is built once, wired to the listener and attached to the list. Later calls,
	    // such as each onResume, only swap in the new list.
	    if(deviceAdapter == null){//the dataset is NULL
	    	deviceAdapter = new DeviceAdapter(devices, this, handler);
	    	deviceAdapter.setListener(new MainDeviceListener(this));
		    deviceListView.setAdapter(deviceAdapter);
	    }else{
	    	deviceAdapter.setDevices(devices);
	    }	    
    }
    
    /**
     * load RF devices and display them
     */
    final void loadRfDevices(){		
		//load the all activated RF device info
		RFDeviceDao dao = new RFDeviceDao();
		// RF devices are read from the database on each call, unlike WIFI devices, which come from
		// DeviceManager's in-memory list.
		List rfDevices = dao.getActiveRFDevices();
		if(rfAdapter == null){
			rfAdapter = new RFDeviceAdapter(this, rfDevices, handler);
			rfAdapter.setDeleteListener(new MainRFDeviceListener(this));
			rfDeviceListView.setAdapter(rfAdapter);
			// On first creation the list is handed to the adapter twice, once in the constructor
			// and once here.
			rfAdapter.setDevices(rfDevices);
		}else{
			rfAdapter.setDevices(rfDevices);
		}	
	}
    
    final void sendStateRequest(){
		try {
			// Sends message code 8195 with Boolean false as its object; wifiRefreshing is set only
			// if this send does not throw.
			serviceMessenger.send(Message.obtain(null, 8195, Boolean.valueOf(false)));
			wifiRefreshing = true;
		} catch (RemoteException e) {
		}
	}
    
    /**
     * bind the network service
     */
    private void bindNetworkService(){
    	//bind to the Network Service
    	Intent intent = new Intent(MainActivity.this, NetworkService.class);
        // BIND_AUTO_CREATE creates the service if needed. Binding happens in each onResume and
        // unbinding in each onStop, so the two stay paired across the activity's visible lifetime.
        bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }
    
    /**
     * unbind the network service
     */
    private void unbindNetworkService(){
        if(serviceMessenger != null){
        	try {
        		//tell the service this client is leaving
				Message msg = Message.obtain(null, 2);
				// The reply messenger lets the service match the leave message (code 2) to this
				// client.
				msg.replyTo = replyMessenger;
				serviceMessenger.send(msg);
			} catch (RemoteException e) {
			}
        }
        //unbind the Network Service
        unbindService(serviceConnection);
    }
    
    /**
     * exit from the WIFI device editing mode
     */
    final void exitWifiEditMode(){
    	// Leaves WIFI edit mode. An empty list goes through the full reset in showWifiDevices.
    	// Otherwise the order is only saved and the list refreshed, leaving wifiEditMode, dragging
    	// and the toolbar unchanged.
    	this.dismissPopup();
    	
    	List devices = deviceAdapter.getDevices();
        if(devices == null || devices.isEmpty()){
        	this.showWifiDevices();
        }else{
        	DeviceDao dao = new DeviceDao();
        	for(int i = 0; i < devices.size(); i++){
        		Device d = (Device)devices.get(i);
        		d.setDeleting(false);
        		d.setOrderNumber(i);
        		dao.updateDevice(d, false);
        	}
        	deviceAdapter.notifyDataSetChanged();
        }
    }
    
    /**
     * exit from the RF device editing mode
     */
    final void exitRfEditMode(){
    	this.dismissPopup();
    	
    	//save data
    	List devices = rfAdapter.getDevices();
    	// An empty RF list goes through the full reset in showRfDevices. Otherwise each device's
    	// enabled flag is cleared and positions from 1 are saved, while rfEditMode is left as it
    	// is.
    	if(devices == null || devices.isEmpty()){
    		this.showRfDevices();
    	}else{
    		RFDeviceDao dao = new RFDeviceDao();
        	for(int i = 0; i < devices.size(); i++){
        		RFDevice d = (RFDevice)devices.get(i);
    	    	d.setEnabled(false);
    	    	d.setOrderNumber(i + 1);
    	    	dao.updateRFDevice(d, false);
        	}
        	rfAdapter.notifyDataSetChanged();
    	}
    	
    }
    
    /**
     * show dialog for confirming logout action
     */
    private void showLogoutDialog(){
    	Resources res = this.getResources();
    	String ok = res.getString(R.string.confirm);
    	String cancel = res.getString(R.string.cancel);
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(this.getResources().getString(R.string.tip_logout));
        // Only the confirm button has a listener; passing null for cancel just closes the dialog.
        builder.setPositiveButton(ok, new LogoutConfirmListener(this));
        builder.setNegativeButton(cancel, null);
        AlertDialog dialog = builder.create();
        dialog.show();
    }
    
    /**
     * check the application version by VersionCheckService
     */
    final void startVersionCheck(){
    	// Starts VersionCheckService with extras naming a download service class, the package, the
    	// version-info URL and a notification flag set to true.
    	Intent i = new Intent(this, VersionCheckService.class);
		i.putExtra("download", "com.pelralia.kangtai.service.MyDownloadApkService");
		i.putExtra("package", "com.pelralia.unonu");
		i.putExtra("urlString", "https://updates.example/files/app-version.json");
		i.putExtra("notification", true);
		startService(i);
    }
    
    /**
     * stop all the related service
     */
    private void stopServices(){
    	//stop SynchUpService
        Intent synchService = new Intent(MainActivity.this, SynchUpService.class);
    	stopService(synchService);
    	//stop NetworkService
        Intent networkService = new Intent(MainActivity.this, NetworkService.class);
    	stopService(networkService);
    	//close the database
    	DatabaseHelper.getInstance().closeDatabase();
    	//run the final exit step after a delay
    	Handler delayHandler = new Handler();
    	// Both services are stopped and the database is closed first; KillProcessRunnable then
    	// runs 1500 ms later on a Handler for the current thread's looper.
    	delayHandler.postDelayed(new KillProcessRunnable(MainActivity.this), 1500);
    }
    
    /**
     * register the broadcast receiver for network connection change
     */
    private void registerConnectionReceiver(){
    	//register the filters and initialize ConnectionReceiver
    	IntentFilter mFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
    	// Listens for connectivity-change broadcasts from registration in initViews until
    	// onDestroy.
    	connectionReceiver = new ConnectionChangeReceiver();
    	this.registerReceiver(connectionReceiver, mFilter);
    }
    
    /**
     * unregister the broadcast receiver for network connection change
     */
    private void unregisterConnectionReceiver(){
    	//unregister the ConnectionReceiver
    	if(connectionReceiver != null){
    		this.unregisterReceiver(connectionReceiver);
    	}
    }

	public void sendDeviceUpdate(Device d) {
		try {
			// Sends message code 4113 with the device's MAC address string as the message object.
			serviceMessenger.send(Message.obtain(null, 4113, d.getMacAddress()));
		} catch (RemoteException e) {
		}
	}

	/**
	 * turn to {@link AddDeviceActivity} for adding a new WIFI device
	 */
	public void addDevice() {
		this.startActivity(new Intent(this, AddDeviceActivity.class));
	}
	
	/**
	 * turn to {@link AddRFDeviceActivity} for adding a new RF device
	 */
	public void addRFDevice() {
		this.startActivity(new Intent(MainActivity.this, AddRFDeviceActivity.class));
	}

	public void sendNetworkChange() {
		// While no service messenger is set, a network change triggers neither the toast nor the
		// message with code 8208.
		if(serviceMessenger != null){
			//pop up a tip when network connection change
        	Toast.makeText(MainActivity.this, this.getString(R.string.change_net_tip), Toast.LENGTH_SHORT).show();
			//notify the service of the network change
    		try {
				serviceMessenger.send(Message.obtain(null, 8208));
			} catch (RemoteException e) {
			}
        }
	}
	
	@Override
    public void onClick(View v) {
		String titleText = null;
		switch (v.getId()) {
		// Each menu entry closes the pane, shows one of the three content views, hides the other
		// two, sets the title and add buttons, and highlights only its own menu row.
		case R.id.rl_devices:
			slidingPaneLayout.close();
			deviceListView.setVisibility(View.VISIBLE);
			addRfButton.setVisibility(View.GONE);
			addWifiButton.setVisibility(View.VISIBLE);
			titleText = this.getResources().getString(R.string.wifi_devices);
			titleView.setText(titleText);
			aboutView.setVisibility(View.GONE);
			rfDeviceListView.setVisibility(View.GONE);
			wifiMenuLayout.setBackgroundResource(R.drawable.left_menu_click);
			aboutMenuLayout.setBackgroundDrawable(null);
			rfMenuLayout.setBackgroundDrawable(null);
			break;
		case R.id.rl_rf_devices:
			slidingPaneLayout.close();
			rfDeviceListView.setVisibility(View.VISIBLE);
			addWifiButton.setVisibility(View.GONE);
			addRfButton.setVisibility(View.VISIBLE);
			titleText = this.getResources().getString(R.string.rf_devices);
			titleView.setText(titleText);
			aboutView.setVisibility(View.GONE);
			deviceListView.setVisibility(View.GONE);
			rfMenuLayout.setBackgroundResource(R.drawable.left_menu_click);
			aboutMenuLayout.setBackgroundDrawable(null);
			wifiMenuLayout.setBackgroundDrawable(null);
			//reload the RF devices
			this.showProgress(handler);
			this.loadRfDevices();
			break;
		case R.id.rl_about:
			slidingPaneLayout.close();
			deviceListView.setVisibility(View.GONE);
			rfDeviceListView.setVisibility(View.GONE);
			aboutView.setVisibility(View.VISIBLE);
			aboutMenuLayout.setBackgroundResource(R.drawable.left_menu_click);
			wifiMenuLayout.setBackgroundDrawable(null);
			rfMenuLayout.setBackgroundDrawable(null);
			titleText = this.getResources().getString(R.string.about);
			titleView.setText(titleText);
			addWifiButton.setVisibility(View.GONE);
			addRfButton.setVisibility(View.GONE);
			break;
		case R.id.btn_logout:
			this.showLogoutDialog();
			break;
		case R.id.btn_change_password:
			Intent intent = new Intent(this, ChangePasswordActivity.class);
            startActivity(intent);
            break;
		default:
			//it won't be here
			break;
		}
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        initViews();
        initVersion();
    }
    
    @Override
    protected void onDestroy() {
		// The receiver is unregistered before the services are stopped and the database closed;
		// these steps also run when exiting through stopServices, so they repeat then.
		this.unregisterConnectionReceiver();
		//stop SynchUpService
		stopService(new Intent(MainActivity.this, SynchUpService.class));
		//stop NetworkService
		stopService(new Intent(MainActivity.this, NetworkService.class));
		//close the database
		DatabaseHelper.getInstance().closeDatabase();
		super.onDestroy();
	}
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
        	//exit from wifi list editing mode when pressing the back button
        	if(this.wifiEditMode){
        		this.showWifiDevices();
        	}
        	else if(this.rfEditMode){
        		this.showRfDevices();
        	}
        	else{//exit from MainActivity
        		if (System.currentTimeMillis() - lastBackPressTime > 2000) {
        			Toast.makeText(this, this.getResources().getString(R.string.tip_exit),
        					Toast.LENGTH_SHORT).show();
        			lastBackPressTime = System.currentTimeMillis();
        		}
        		else {//exit from MainActivity
        			// stopServices schedules the delayed KillProcessRunnable before onBackPressed
        			// finishes the activity.
        			this.stopServices();
        			this.onBackPressed();
        		}	
        	}
            result = true;
        }
        else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    @Override
    protected void onResume() {
        super.onResume();
        //bind to network service
        this.bindNetworkService();
        //load WIFI devices and display them 
 	    this.loadWifiDevices();
 	    //load RF devices and display them
 	    this.loadRfDevices();
    }

    @Override
    protected void onStop() {
        // Unbinding happens before super.onStop, while the service messenger is still set, so the
        // leave message can still be sent.
        this.unbindNetworkService();
        super.onStop();
    }
}
