/*
 * Shows a device's energy data on four swipeable pages (real time, 24 hours, month and year) with
 * a tab row that jumps to a page. onCreate replaces the passed device with the one DeviceManager
 * holds for its MAC, and does so before initViews builds the pager. The back button finishes
 * through onClick, while the right button has its own listener.
 */
package com.pelralia.kangtai.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.pelralia.kangtai.adapter.PageFragmentAdapter;
import com.pelralia.kangtai.domain.Device;
import com.pelralia.kangtai.domain.DeviceManager;
import com.pelralia.kangtai.fragment.EnergyRealTimeFragment;
import com.pelralia.kangtai.fragment.EnergyYearFragment;
import com.pelralia.kangtai.fragment.MonthFragment;
import com.pelralia.kangtai.fragment.TwentyFourHourFragment;
import com.pelralia.unonu.R;

import java.util.ArrayList;

public class EnergyMenuActivity extends FragmentActivity implements View.OnClickListener {

    public Device device;
    private ViewPager pager;
    /**
     * The page order is fixed: real time, 24 hours, month and year at positions 0 to 3. onClick
     * passes these same indices to setCurrentItem.
     */
    private ArrayList fragments;
    private TextView titleText;
    private ImageButton backButton;
    private ImageButton rightButton;

    View realTimeLayout, twentyFourHourLayout, monthLayout, yearLayout;
    TextView realTimeText, twentyFourHourText, monthText, yearText;

    private String mac;

    private void initViews(){
        pager = (ViewPager)findViewById(R.id.vp_display2);
        // Keeps one page on each side of the current one alive, so neighbouring fragments are not
        // rebuilt on every swipe.
        pager.setOffscreenPageLimit(1);
        titleText = (TextView) findViewById(R.id.title);
        titleText.setText(R.string.energy_info);
        realTimeText = (TextView)findViewById(R.id.real_time);
        twentyFourHourText = (TextView)findViewById(R.id.twenty_four_hour);
        monthText = (TextView)findViewById(R.id.month);
        yearText = (TextView)findViewById(R.id.year);
        backButton = (ImageButton) findViewById(R.id.btn_return);
        rightButton = (ImageButton) findViewById(R.id.btn_right);
        backButton.setOnClickListener(this);
        rightButton.setOnClickListener(new EnergyMenuClickListener(this));
        realTimeLayout = findViewById(R.id.ll_real_time);
    	twentyFourHourLayout = findViewById(R.id.ll_twenty_four_hour);
        monthLayout = findViewById(R.id.ll_month);
        yearLayout = findViewById(R.id.ll_year);
        realTimeLayout.setOnClickListener(this);
        twentyFourHourLayout.setOnClickListener(this);
        monthLayout.setOnClickListener(this);
        yearLayout.setOnClickListener(this);
        
        // Only the real-time tab starts highlighted, matching page 0, which the pager shows first.
        // Page changes are reported to EnergyMenuPageChangeListener.
        realTimeText.setTextColor(getResources().getColor(R.color.shallow_blue));
        twentyFourHourText.setTextColor(getResources().getColor(R.color.gr_gray));
        monthText.setTextColor(getResources().getColor(R.color.gr_gray));
        yearText.setTextColor(getResources().getColor(R.color.gr_gray));

        //初始化分页页面
        fragments = new ArrayList();
        fragments.add(new EnergyRealTimeFragment());
        fragments.add(new TwentyFourHourFragment());
        fragments.add(new MonthFragment());
        fragments.add(new EnergyYearFragment());
        pager.setAdapter(new PageFragmentAdapter(getSupportFragmentManager(), fragments));
        pager.setOnPageChangeListener(new EnergyMenuPageChangeListener(this));
    }
    

    public void goBack(View v){
    	finish();
	}
    
    @Override
    public void onClick(View v) {
        
        // The back button closes the screen, and each tab layout selects its page by index.
        switch(v.getId()){
        case R.id.btn_return:
            finish();
            break;
        case R.id.ll_real_time:
            pager.setCurrentItem(0);
            break;
        case R.id.ll_twenty_four_hour:
            pager.setCurrentItem(1);
            break;
        case R.id.ll_month:
            pager.setCurrentItem(2);
            break;
        case R.id.ll_year:
            pager.setCurrentItem(3);
            break;
        default:
            break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.energy_menu_layout);

        Intent intent = getIntent();
        if(intent != null){
            device = intent.getParcelableExtra("item");
            // The parcel is read only for its MAC. device is then replaced by the DeviceManager
            // entry, and mac keeps the address.
            mac = device.getMacAddress();
            device = DeviceManager.getInstance().findDevice(mac); //更新设备
        }

        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


}
