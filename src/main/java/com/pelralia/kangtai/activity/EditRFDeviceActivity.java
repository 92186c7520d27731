/*
 * Edits an RF sub-device's name, type, parent main device and icon, then saves a rebuilt RFDevice
 * and returns it. initViews reads the "rfDevice" extra and shows the type as a localized string.
 * It also shows the parent's name, looked up by the RF device's MAC. The icon grid's positions are
 * offset by 13 from the stored icon numbers. Tapping the type or parent label opens a
 * single-choice dialog handled by a helper listener. save turns the displayed type text back into
 * a number and writes the result through RFDeviceDao.
 */
package com.pelralia.kangtai.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.pelralia.droid.c.StringUtil;
import com.pelralia.kangtai.adapter.GridImageAdapter;
import com.pelralia.kangtai.database.ImageQueueDao;
import com.pelralia.kangtai.database.RFDeviceDao;
import com.pelralia.kangtai.domain.Device;
import com.pelralia.kangtai.domain.DeviceManager;
import com.pelralia.kangtai.domain.RFDevice;
import com.pelralia.kangtai.domain.Record;
import com.pelralia.kangtai.util.BitmapUtil;
import com.pelralia.unonu.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 编辑RF设备
 * 
 */
public class EditRFDeviceActivity extends EditableActivity implements View.OnClickListener {

	private EditText nameEdit;
	private GridView iconGrid;
	TextView typeText;
	private int rfType;
	private String rfTypeName;
	TextView wifiText;
	private RFDevice rfDevice;
	/**
	 * Starts as the RF device's own MAC and is the MAC that save writes into the new RFDevice, so
	 * its value at save time decides the stored parent.
	 */
	String wifiDeviceMac;

	private void initViews() {
		Intent intent = getIntent();
		if (intent != null) {
			rfDevice = intent.getParcelableExtra("rfDevice");
		}
		
		nameEdit = (EditText)findViewById(R.id.edit_rf_name_et);
		wifiDeviceMac = rfDevice.getMacAddress();
		typeText = (TextView)findViewById(R.id.edit_rf_type_tv);
		wifiText =(TextView)findViewById(R.id.edit_rf_wifidevice_tv);
		nameEdit.setText(rfDevice.getDeviceName());
		Editable etext = nameEdit.getText();
		// Moves the cursor to the end of the prefilled name. The soft keyboard is then hidden so
		// it does not open over the form.
		Selection.setSelection(etext, etext.length());
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(nameEdit.getWindowToken(), 0);
		
		rfType = rfDevice.getType();
		rfTypeName = null;
		// Types 1 to 4 map to the switch, dimmer, curtain and thermostat strings. Any other value
		// leaves rfTypeName null, and the label shows empty. save relies on these exact strings to
		// recover the number.
		if(rfType == 1){
			rfTypeName  = getResources().getString(R.string.type_switch);
		} else if(rfType == 2){
			rfTypeName = getResources().getString(R.string.type_dimmer);
		} else if(rfType == 3){
			rfTypeName  = getResources().getString(R.string.type_curtain);
		} else if(rfType == 4){
			rfTypeName  = getResources().getString(R.string.type_thermostat);
		}
		typeText.setText(rfTypeName);
		// The parent label shows the name of the main device that DeviceManager holds for this RF
		// device's MAC.
		wifiText.setText(DeviceManager.getInstance().findDevice(rfDevice.getMacAddress()).getDeviceName());
		typeText.setOnClickListener(this);
		wifiText.setOnClickListener(this);
		
		iconGrid = (GridView)findViewById(R.id.gv_editrf_icon);
		int index = loadIcons();
		imageAdapter = new GridImageAdapter(this, images);
		//减去偏移量得到列表中的选中项
		int offset = 13;
		imageAdapter.setSelectedIndex(index - offset);
		iconGrid.setAdapter(imageAdapter);
		iconGrid.setOnItemClickListener(new EditableItemClickListener(this));
	}

	/**
	 * Follows the main device editor's scheme but with eight built-in icons. Positions 0 to 7 hold
	 * the built-ins, then the optional custom picture, then the add mark. The returned value is in
	 * stored-number terms, meaning grid position plus 13.
	 */
	private int loadIcons() {
		
		images = new ArrayList<Bitmap>();
		
		images.add(BitmapFactory.decodeResource(resources, R.drawable.color_icon_12));
		images.add(BitmapFactory.decodeResource(resources, R.drawable.color_icon_13));
		images.add(BitmapFactory.decodeResource(resources, R.drawable.color_icon_14));
		images.add(BitmapFactory.decodeResource(resources, R.drawable.color_icon_15));
		images.add(BitmapFactory.decodeResource(resources, R.drawable.color_icon_16));
		images.add(BitmapFactory.decodeResource(resources, R.drawable.color_icon_17));
		images.add(BitmapFactory.decodeResource(resources, R.drawable.color_icon_18));
		images.add(BitmapFactory.decodeResource(resources, R.drawable.color_icon_19));

		String imgName = null; //根据名字可以判断是系统内置图标还是自定义图片
		if(rfDevice!= null){
			imgName = rfDevice.getImageName();
		}
		if(!StringUtil.isBlank(imgName) && imgName.length() > 6){
			//小于等于6则为系统内置图标，取工具图标，多于6则为自定义，读取设备图标
			images.add(BitmapUtil.loadBitmap(this, imgName));
		}
		images.add(BitmapFactory.decodeResource(resources, R.drawable.add_mark_normal));
		//计算出当前设备图标的索引
		int index = 0;
		if(StringUtil.isBlank(imgName)){  //新添加的，默认图标
			index = 0;
		} else if(imgName.length() <= 6){ //系统内置图标
			String[] result = imgName.split("[.]");
			index = Integer.parseInt(result[0]);
		} else {  //自定义图标
			// With a custom picture the list holds 10 entries, so 10 - 2 + 13 = 21, which becomes
			// grid position 8 after the offset.
			index = images.size() - 2 + 13;
		}
		return index;
	}
	
	/**
	 * No item is preselected (-1). The choice is handled by EditRFDeviceTypeListener over the
	 * rf_device_type array.
	 */
	public void showTypeChooser(){
		new AlertDialog.Builder(this)
		.setIcon(R.drawable.valid_2)
		.setSingleChoiceItems(resources.getStringArray(R.array.rf_device_type),
				-1, new EditRFDeviceTypeListener(this))
		.show();
	}

	public void showWifiDevicePicker(){
		List<Device> devices = DeviceManager.getInstance().getDevices();
		List<Device> wifiDevices = new ArrayList<Device>();
		for(int i=0;i<devices.size();i++){
			// The outer test accepts types "11", "21" and "31", but the inner test keeps only 31,
			// so only those devices are offered.
			if("11".equals(devices.get(i).getDeviceType()) || "21".equals(devices.get(i).getDeviceType()) || "31".equals(devices.get(i).getDeviceType())){
				if(Integer.parseInt(devices.get(i).getDeviceType()) == 31){
					wifiDevices.add(devices.get(i));
				}
			}
		}
        List<String> macs = new ArrayList<String>();
        for(int j=0;j<wifiDevices.size();j++){
        	macs.add(wifiDevices.get(j).getMacAddress());
        }
		// macAddress and wifiDeviceNames share indexes, so dialog position k refers to
		// macAddress[k]. That array is handed to EditRFDeviceChoiceListener.
		String[] macAddress = new String[macs.size()];
		macs.toArray(macAddress);
		String[] wifiDeviceNames = new String[macs.size()];
        for(int k=0;k<macAddress.length;k++){
        	// Each name is looked up again by MAC through DeviceManager rather than read from the
        	// filtered list.
        	String deviceName = DeviceManager.getInstance().findDevice(macAddress[k]).getDeviceName();
        	wifiDeviceNames[k] = deviceName;
        }
        new AlertDialog.Builder(this).setIcon(R.drawable.valid_2).setSingleChoiceItems(wifiDeviceNames, -1, new EditRFDeviceChoiceListener(this, macAddress)).show();
	}
	
	@Override
	public void goBack(View v) {
		// Back closes the screen without saving, so any edits are dropped.
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.edit_rf_type_tv:
			showTypeChooser();
			break;
		case R.id.edit_rf_wifidevice_tv:
			showWifiDevicePicker();
			break;
		default:
			break;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_rfdevice);
		initViews();
		
	}

	@Override
	public void save(View v){
		// A non-null icon name is applied to rfDevice. It is queued in ImageQueueDao only when it
		// differs from the stored name.
		String newImage = saveImageAtOffset();
		if(newImage != null){
			if(!newImage.equals(rfDevice.getImageName())){
				Record record = new Record();
				record.setName(newImage);
				ImageQueueDao dao = new ImageQueueDao();
				dao.enqueue(record);
			}
			rfDevice.setImageName(newImage);
		}
		String newDeviceName = nameEdit.getText().toString().trim();
		int newDeviceType = 0;
		// The type is read back from the displayed label. Each of the four strings maps to 1 to 4,
		// and any other text, including an empty label, gives 0.
		if(typeText.getText().equals(getResources().getString(R.string.type_switch))){
			newDeviceType = 1;
		}else if(typeText.getText().equals(getResources().getString(R.string.type_dimmer))){
			newDeviceType = 2;
		}else if(typeText.getText().equals(getResources().getString(R.string.type_curtain))){
			newDeviceType = 3;
		}else if(typeText.getText().equals(getResources().getString(R.string.type_thermostat))){
			newDeviceType = 4;
		}
		String rfAddressCode = rfDevice.getAddressCode();
		// A new RFDevice is built instead of editing rfDevice. It takes the address code and order
		// number from the original, the parent MAC from wifiDeviceMac, and the image name that was
		// just applied.
		RFDevice rf = new RFDevice(0,wifiDeviceMac, newDeviceName, rfDevice.getImageName(), newDeviceType, rfAddressCode,rfDevice.getOrderNumber());
		RFDeviceDao dao = new RFDeviceDao();
		dao.updateRFDevice(rf, false);
		Intent intent = new Intent();
		// The result uses the lowercase key "rfdevice", which differs from the "rfDevice" key read
		// in initViews.
		intent.putExtra("rfdevice", rf);
		setResult(RESULT_OK, intent);
		finish();
		
		
	}
}
