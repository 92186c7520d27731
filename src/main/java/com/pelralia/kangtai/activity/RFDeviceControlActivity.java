/*
 * Screen for controlling one RF device that belongs to a Wi-Fi device. initViews reads both
 * devices from the launching intent and builds a pager with a control page chosen by the RF device
 * type, followed by a timer page. It also wires the two tabs and the add and delete buttons.
 * enterEditMode records the current page, hides the add bar and freezes paging. The back key,
 * goBack and the delete button all pass through handleSelection, so the timer page can refuse to
 * finish an edit when nothing is selected.
 */
package com.pelralia.kangtai.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.pelralia.kangtai.adapter.TabFragmentAdapter;
import com.pelralia.kangtai.domain.Device;
import com.pelralia.kangtai.domain.DeviceManager;
import com.pelralia.kangtai.domain.RFDevice;
import com.pelralia.kangtai.fragment.BulbControlFragment;
import com.pelralia.kangtai.fragment.CurtainControlFragment;
import com.pelralia.kangtai.fragment.RFTimerFragment;
import com.pelralia.kangtai.fragment.SwitchControlFragment;
import com.pelralia.kangtai.fragment.ThermostatControlFragment;
import com.pelralia.kangtai.widget.CustomViewPager;
import com.pelralia.unonu.R;

import java.util.ArrayList;

public class RFDeviceControlActivity extends BaseActivity implements View.OnClickListener{
	View addLayout;
	View timerLayout;
	View rfControlLayout;
	private ViewPager displayPager;
	/**
	 * Pages in pager order: a type-specific control fragment when the type is 1 to 4, then
	 * RFTimerFragment; only with such a type does the timer sit at index 1, which the page-1 casts
	 * below rely on.
	 */
	private ArrayList fragments;
	private View addButton;
	private View deleteButton;
	private View contentLayout;
	public TextView titleText;
	
	public RFDevice rfDevice;
	public Device wifiDevice;
	public String deviceName;	
	
	//当前正处于编辑状态
	public boolean isEditing = false;
	//当前位置
	private int currentPage;
	@SuppressWarnings("unused")
	private boolean isAdding = false;
	
	//单位换算
	private int dpToPx(Context context, float dp){
		float scale = context.getResources().getDisplayMetrics().density;
		// Rounds to the nearest pixel: 70 dp at density 2.0 gives 70*2+0.5=140.5, cast to 140.
		return (int) (dp * scale + 0.5f);
	}
	
	//初始化显示
	private void initViews(){
		deleteButton = findViewById(R.id.btn_del);
		titleText = (TextView) findViewById(R.id.tv_title);
		timerLayout = findViewById(R.id.ll_timer);
		rfControlLayout = findViewById(R.id.ll_rf_control);
		addButton = findViewById(R.id.btn_add);
		displayPager = (ViewPager) findViewById(R.id.vp_display);
		addLayout = findViewById(R.id.ll_add);
		contentLayout = findViewById(R.id.ll_content);
		
		timerLayout.setOnClickListener(this);
		rfControlLayout.setOnClickListener(this);
		addButton.setOnClickListener(this);
		deleteButton.setOnClickListener(this);
		
		// rfDevice is always read, but deviceName and the title are set only when a Wi-Fi device
		// with a non-empty MAC arrives; that device is then swapped for DeviceManager's entry with
		// the same MAC.
		Intent intent = getIntent();
		if(intent != null){
			this.rfDevice =  intent.getParcelableExtra("rfDevice");
			this.wifiDevice =  intent.getParcelableExtra("wifiDevice");
			if(wifiDevice != null && !wifiDevice.getMacAddress().isEmpty()){
				this.wifiDevice = DeviceManager.getInstance().findDevice(wifiDevice.getMacAddress());
				this.deviceName = rfDevice.getDeviceName();
				if(deviceName != null && !"".equals(deviceName)){
					titleText.setText(deviceName);
				}
			}
		}
		
		fragments = new ArrayList();
		
		// rfDevice must be non-null here because its type is read unconditionally; types 1 to 4
		// pick switch, bulb, curtain or thermostat controls, and any other type adds no control
		// page.
		switch (rfDevice.getType()) {
		case 1:
			fragments.add(new SwitchControlFragment());
			break;
		case 2:
			fragments.add(new BulbControlFragment());
			break;
		case 3:
			fragments.add(new CurtainControlFragment());
			break;
		case 4:
			fragments.add(new ThermostatControlFragment());
			break;

		default:
			break;
		}
		
		//定时页
		fragments.add(new RFTimerFragment());
		//适配
		displayPager.setAdapter(new TabFragmentAdapter(getSupportFragmentManager(), fragments));
		//为ViewPager设置监听伴随页面的切换
		displayPager.setOnPageChangeListener(new RFDeviceControlPageListener(this));
		// Starts with the control tab underlined and the add bar hidden, matching page 0.
		rfControlLayout.findViewById(R.id.iv_line).setVisibility(View.VISIBLE);
		timerLayout.findViewById(R.id.iv_line).setVisibility(View.GONE);
		addLayout.setVisibility(View.GONE);
	}
	
	/**
	 * On the timer page, RFTimerFragment decides whether the edit can finish; a false result shows
	 * the nothing-selected toast and stays in edit mode. Otherwise edit mode ends only when
	 * finishButton is true. Example: delete calls (true, false) and keeps editing after success,
	 * while back calls (false, true) and exits.
	 */
	public void handleSelection(boolean finishEdit, boolean finishButton){
		//处理当前页
		switch(currentPage){
		case 1:
			if(!((RFTimerFragment)fragments.get(1)).finishEdit(finishEdit, finishButton)){
				Toast.makeText(this, getResources().getString(R.string.tip_nothing_selected), Toast.LENGTH_SHORT).show();
				break;
			}
			//处理成功时继续执行下面的退出编辑
		default:
			if(finishButton){
				exitEditMode();
			}
			break;
		}
		
	}
	
	//完结编辑
	public void confirmSelection(){
		handleSelection(true, false);
	}
	
	//进入编辑状态
	public void enterEditMode(){
		isEditing = true;
		// The page is captured here so handleSelection acts on the page that was showing when
		// editing began; exitEditMode resets it to 0.
		currentPage = displayPager.getCurrentItem();
		addLayout.setVisibility(View.GONE);
		contentLayout.setPadding(0, 0, 0, 0);
		((CustomViewPager)displayPager).setIsCanScroll(false);
	}
	
	//退出编辑状态
	public void exitEditMode(){
		isEditing = false;
		currentPage = 0;
		addLayout.setVisibility(View.VISIBLE);
		// Restores the 70 dp bottom padding that enterEditMode removed.
		contentLayout.setPadding(0, 0, 0, dpToPx(RFDeviceControlActivity.this,70f));
		((CustomViewPager)displayPager).setIsCanScroll(true);
	}
	
	public void goBack(View view){
		// While editing, back first tries to finish the edit and leave edit mode instead of
		// closing the screen.
		if(isEditing){
			handleSelection(false, true);
		}else{
			finish();
		}
	}
	
	@Override
	public void onClick(View view) {
		// Tab clicks change the page only outside edit mode, yet the add bar's visibility still
		// follows the tapped tab.
		switch(view.getId()){
		case R.id.ll_timer:
			//真正切换到定时页
			if(!isEditing){
				displayPager.setCurrentItem(1);
			}
			//加号显示出来
			addLayout.setVisibility(View.VISIBLE);
			break;
		case R.id.ll_rf_control:
			//切换到遥控页
			if(!isEditing){
				displayPager.setCurrentItem(0);
			}
			//隐藏加号
			addLayout.setVisibility(View.GONE);
			break;
		case R.id.btn_add:
			//响应加号点击
			switch(displayPager.getCurrentItem()){
			case 1:
				//在定时页显示“添加定时”的界面
				((RFTimerFragment)fragments.get(1)).openAddTimer();
				break;
			}
			break;
		case R.id.btn_del:
			confirmSelection();
			break;
		}
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rf_device_control_layout);
		initViews();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The hardware back key behaves like goBack while editing; otherwise the default Activity
		// handling applies.
		if (keyCode == KeyEvent.KEYCODE_BACK && isEditing) {
			handleSelection(false, true);
            return true;
        }
		
		return super.onKeyDown(keyCode, event);
	}	
	
}
