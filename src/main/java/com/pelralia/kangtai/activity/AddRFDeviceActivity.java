/*
 * Creates a record for a new RF sub-device linked to a Wi-Fi device. The user enters a name, picks
 * a type from a dialog and an icon from a grid, and may pick a parent from known devices of type
 * "31". A default parent is set in initViews. save queues any saved icon image and maps the type
 * label to a number. It then generates an address code not yet in RFDeviceDao and writes the
 * RFDevice. images, imageAdapter and resources are inherited from EditableActivity.
 */
package com.pelralia.kangtai.activity;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelralia.droid.c.ByteUtil;
import com.pelralia.droid.c.StringUtil;
import com.pelralia.kangtai.adapter.GridImageAdapter;
import com.pelralia.kangtai.database.ImageQueueDao;
import com.pelralia.kangtai.database.RFDeviceDao;
import com.pelralia.kangtai.domain.Device;
import com.pelralia.kangtai.domain.DeviceManager;
import com.pelralia.kangtai.domain.RFDevice;
import com.pelralia.kangtai.domain.Record;
import com.pelralia.unonu.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * 迷你子设备页面
 * 
 */
public class AddRFDeviceActivity extends EditableActivity implements View.OnClickListener{
	
	private EditText nameEdit;//迷你子设备名称
	/**
	 * save compares the typeView text with string resources to choose the numeric type.
	 */
	TextView typeView,wifiDeviceView;//迷你子设备类型
	private GridView iconGrid;//子设备图标
	/**
	 * Parent device address. It stays null when no device of type "31" is found and none is
	 * picked.
	 */
	String wifiDeviceMac;
    private void initViews(){
    	nameEdit = (EditText)findViewById(R.id.add_rf_name_et);
    	typeView = (TextView)findViewById(R.id.add_rf_type_tv);
    	wifiDeviceView = (TextView)findViewById(R.id.add_rf_wifidevice_tv);
    	List<Device> devices = DeviceManager.getInstance().getDevices();
    	if(devices != null && devices.size() != 0){
    		for (int i = 0; i < devices.size(); i++) {
    			// The view ends up showing the last type-"31" device, unless a later device whose
    			// type is not 11, 21 or 31 clears the text. wifiDeviceMac keeps the last type-"31"
    			// address either way.
    			if("11".equals(devices.get(i).getDeviceType()) || "21".equals(devices.get(i).getDeviceType()) || "31".equals(devices.get(i).getDeviceType())){
    				// Types "11" and "21" pass the outer test, but only 31 is taken.
    				if(Integer.parseInt(devices.get(i).getDeviceType()) == 31){
    				wifiDeviceView.setText(devices.get(i).getDeviceName());
    				wifiDeviceMac = devices.get(i).getMacAddress();
    				}
				}else{
					wifiDeviceView.setText("");
				}
			}
    	}
        typeView.setOnClickListener(this);
        wifiDeviceView.setOnClickListener(this);
        iconGrid = (GridView)findViewById(R.id.gv_addrf_icon);
        // loadIcons always returns 0, so the first icon starts out selected.
        int selected = loadIcons();
        imageAdapter = new GridImageAdapter(this, images);
        imageAdapter.setSelectedIndex(selected);
        iconGrid.setAdapter(imageAdapter);
        iconGrid.setOnItemClickListener(new EditableItemClickListener(this));
    }
    
    private int loadIcons(){
    	images = new ArrayList<Bitmap>();
    	images.add(BitmapFactory.decodeResource(resources, R.drawable.color_icon_12));
    	images.add(BitmapFactory.decodeResource(resources, R.drawable.color_icon_13));
    	images.add(BitmapFactory.decodeResource(resources, R.drawable.color_icon_14));
    	images.add(BitmapFactory.decodeResource(resources, R.drawable.color_icon_15));
    	images.add(BitmapFactory.decodeResource(resources, R.drawable.color_icon_16));
    	images.add(BitmapFactory.decodeResource(resources, R.drawable.color_icon_17));
    	images.add(BitmapFactory.decodeResource(resources, R.drawable.color_icon_18));
    	images.add(BitmapFactory.decodeResource(resources, R.drawable.color_icon_19));
    	// The last entry, at index 8, is the add-mark image rather than a device icon.
    	images.add(BitmapFactory.decodeResource(resources, R.drawable.add_mark_normal));
    	return 0;
    }
    
    /**
     * Draws a number below 65535, turns its bytes into a binary string with ByteUtil, and drops
     * the first 4 characters. It repeats until RFDeviceDao reports no device with that code.
     */
    private String generateRandomCode(){
    	String addressCode = null;
    	do{
            Random ran = new Random();
            int seed = ran.nextInt(65535);//生成0-65534的伪随机数
            byte[] seedBytes = ByteUtil.intToBytes(seed);
            addressCode = ByteUtil.toBinaryString(seedBytes).substring(4);
    	}while(new RFDeviceDao().hasRFDevice(addressCode));
    	return addressCode;
    }
    
    /**
     * 弹出选择子设备类型框
     */
    public void showTypeChooser(){
        // No item is preselected (-1), and DeviceTypeDialogListener receives the choice.
        new AlertDialog.Builder(this).setIcon(R.drawable.valid_2).setSingleChoiceItems(resources.getStringArray(R.array.rf_device_type), -1, new DeviceTypeDialogListener(this)).show();
    }
    /**
     * 弹出选择子设备连接的wifi设备
     */
    public void showWifiDeviceDialog(){
    	List<Device> allDevices = DeviceManager.getInstance().getDevices();
    	List<Device> deviceList = new ArrayList<Device>();
    	// Same filter as initViews: only devices of type "31" are offered.
    	for (int i = 0; i < allDevices.size(); i++) {
			if("11".equals(allDevices.get(i).getDeviceType()) || "21".equals(allDevices.get(i).getDeviceType()) || "31".equals(allDevices.get(i).getDeviceType())){
				if(Integer.parseInt(allDevices.get(i).getDeviceType()) == 31){
					deviceList.add(allDevices.get(i));
				}
			}
		}
    	List<String> deviceMacs = new ArrayList<String>();
    	if(deviceList.size() != 0){
    	for (int i = 0; i < deviceList.size(); i++) {
    		deviceMacs.add(deviceList.get(i).getMacAddress());
		}
    	}
    		// Each name is looked up by its MAC through findDevice, so deviceNames[i] lines up
    		// with deviceMac[i] for the listener.
    		String[] deviceMac = new String[deviceMacs.size()];
        	deviceMacs.toArray(deviceMac);
    		String[] deviceNames = new String[deviceMacs.size()];
    		for (int i = 0; i < deviceMac.length; i++) {
    			Device device = DeviceManager.getInstance().findDevice(deviceMac[i]);
    			deviceNames[i] = device.getDeviceName();
			}
    		new AlertDialog.Builder(this).setIcon(R.drawable.valid_2).setSingleChoiceItems(deviceNames, -1, new DeviceNameDialogListener(this,deviceMac)).show();
    }	    

    /**
     * 返回(取消)
     */
    @Override
    public void goBack(View v){
        finish();
    }
    
    @Override
    public void onClick(View v) {
    	switch (v.getId()) {
    	case R.id.add_rf_type_tv:
    		showTypeChooser();
    		break;
		case R.id.add_rf_wifidevice_tv:
			showWifiDeviceDialog();
			break;
		}
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_rfdevices);
        initViews();
    }

    /**
     * 保存设备并返回
     */
    @Override
    public void save(View v){
        // saveImageAtOffset is inherited. A non-blank file name is queued in ImageQueueDao, and
        // the same name, blank or not, becomes the device's icon name.
        String iconName = this.saveImageAtOffset();
        if(!StringUtil.isBlank(iconName)){
            Record record = new Record();
            record.setName(iconName);
            ImageQueueDao dao = new ImageQueueDao();
            dao.enqueue(record);
        }
        String deviceName = nameEdit.getText().toString().trim();
        // The type stays 0 when the label matches none of the four strings, for example when no
        // type was chosen. Otherwise switch gives 1, dimmer 2, curtain 3 and thermostat 4.
        int deviceType = 0;
        if(typeView.getText().equals(getResources().getString(R.string.type_switch))){
        	deviceType = 1;
        }else if(typeView.getText().equals(getResources().getString(R.string.type_dimmer))){
        	deviceType = 2;
        }else if(typeView.getText().equals(getResources().getString(R.string.type_curtain))){
        	deviceType = 3;
        }else if(typeView.getText().equals(getResources().getString(R.string.type_thermostat))){
        	deviceType = 4;
        }
        // The address code is generated even if the name check below then fails.
        String addressCode = generateRandomCode();
        // Only a non-empty trimmed name saves the device and closes the screen. Otherwise a toast
        // asks for input and the screen stays open.
        if(nameEdit.getText().toString().trim() != null && !nameEdit.getText().toString().trim().equals("")){
        // wifiDeviceMac can still be null here if no parent was found or chosen.
        RFDevice device = new RFDevice(0,wifiDeviceMac ,deviceName, iconName, deviceType, addressCode,0);
        RFDeviceDao dao = new RFDeviceDao();
        dao.addRFDevice(device, false);
            finish();
        }else{
        	Toast.makeText(this, getResources().getString(R.string.please_add_message), Toast.LENGTH_SHORT).show();
        }
    }
}
