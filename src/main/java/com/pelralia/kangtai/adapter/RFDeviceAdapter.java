/*
 * Feeds a list of RFDevice items to a list view, one row per device, and switches the rows between
 * a status mode and a delete mode through showStatus. Each bound row reads the paired Wi-Fi device
 * from DeviceManager, an icon whose grayscale depends on a stored per-name flag, and a type label.
 * Each row also gets a fresh RFDeleteClickListener that calls back through deleteListener. The
 * list is shared with the caller, and every mutator edits or replaces it and then calls
 * notifyDataSetChanged so rows are rebound.
 */
package com.pelralia.kangtai.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelralia.kangtai.domain.Device;
import com.pelralia.kangtai.domain.DeviceManager;
import com.pelralia.kangtai.domain.RFDevice;
import com.pelralia.kangtai.prefs.Preferences;
import com.pelralia.kangtai.util.BitmapUtil;
import com.pelralia.unonu.R;

import java.util.List;

public class RFDeviceAdapter extends BaseAdapter{

	/**
	 * Delete-button background for a device marked enabled; colorInactive is used otherwise.
	 */
	private static final int colorActive = Color.parseColor("#b30000");
	private static final int colorInactive = Color.parseColor("#cc0000");
	private Context context;
    private List devices;
    private Handler handler;
    private boolean showStatus = true;
    /**
     * Package-private so RFDeleteClickListener can read it; it must be set before any delete
     * button is tapped.
     */
    OnDeviceDeleteListener deleteListener;
      
    public RFDeviceAdapter(Context context, List devices, Handler handler) {
    	this.context = context;
        this.devices = devices;
        this.handler = handler;
    }
    
    public RFDevice getDevice(int index){
        return (RFDevice)devices.get(index);
    }

    public List getDevices(){
        return devices;
    }
      
    public void setDeleteListener(OnDeviceDeleteListener deleteListener) {
		this.deleteListener = deleteListener;
	}
    
    /**
     * delete a device
     * @param delDevice need to be removed
     */
    public void removeDevice(RFDevice delDevice){
        // A device not in the list is skipped, but the list still redraws.
        if(devices.contains(delDevice))
            devices.remove(delDevice);
        notifyDataSetChanged();
    }

    /**
     * Moves by removing then reinserting, so position indexes the list after removal: [A, B, C]
     * moving A to 2 gives [B, C, A]. An unknown device or a null list leaves everything unchanged.
     */
    public void moveDevice(RFDevice device, int position) {
    	if(devices!=null && devices.contains(device)){
    		devices.remove(device);
    		devices.add(position, device);
    		notifyDataSetChanged();
    	}
	}
      
    public void setDevices(List devices){
        this.devices = devices;
        notifyDataSetChanged();
    }
      
    /**
     * true shows the status text and hides delete buttons; false does the reverse for delete mode.
     */
    public void setShowStatus(boolean showStatus) {
		this.showStatus = showStatus;
		notifyDataSetChanged();
	}

	public int getCount(){
        return devices.size();
    }

    public Object getItem(int position){
        return getDevice(position);
    }

    public long getItemId(int position){
        return position;
    }

    public View getView(int position,View view,ViewGroup parent){
    	RFDeviceViewHolder holder;
        // Elements are cast here and in getDevice, so the list must hold only RFDevice objects.
        RFDevice device = (RFDevice) devices.get(position);
        // Looks up the paired Wi-Fi device by MAC; when it is missing, the status text stays as
        // showStatus sets it.
        Device wifiDevice = DeviceManager.getInstance().findDevice(device.getMacAddress());
        if(view==null){
        	//Android创建一个View的过程是比较消耗时间和CPU资源的，为了提升ListView的性能
        	//我们可以适当地利用它的缓存机制,view的创建调用了getView();平时我们调用getView()都会重
        	//新创建一个新的项，这样导致ListView的性能不高。所以可以创建一个ViewHolder把孩子们记
        	//录下来，这样如果我们来滚动ListView,如果要创建view,就不用去findViewById了，直接用
        	//这个ViewHolder中的变量去用之前findViewById得到的东西
        	//1.这里面加载了ListView的每一个item
        	view = LayoutInflater.from(context).inflate(R.layout.lv_rf_item, parent, false);
            holder = new RFDeviceViewHolder(this);
            //2.设计一个Holder类做成员对象，保存以上对象
            holder.icon = (ImageView)view.findViewById(R.id.iv_rf_device);
            holder.nameText = (TextView)view.findViewById(R.id.tv_rf_device_name);
            holder.deleteButton = (ImageView)view.findViewById(R.id.rf_iv_delete);
            holder.typeText = (TextView)view.findViewById(R.id.tv_rf_device_type);
            holder.statusText = (TextView)view.findViewById(R.id.tv_online_status);
            //3. 将一个Holder挂到tag
            view.setTag(holder);
        }else{
        	holder = (RFDeviceViewHolder) view.getTag();
        }
        // Both visibilities are set on every bind because a recycled view keeps the visibility of
        // the device it showed last.
        holder.deleteButton.setVisibility(showStatus? View.GONE:View.VISIBLE);
        holder.statusText.setVisibility(showStatus? View.VISIBLE:View.GONE);
        // Background marks whether the device is selected for deletion; RFDeleteClickListener sets
        // enabled to true.
        holder.deleteButton.setBackgroundColor(device.isEnabled()? colorActive: colorInactive);
        if(wifiDevice != null){
        	// A connected or relay-online device hides the status text even when showStatus asked for
        	// it.
        	if(wifiDevice.isConnected() || wifiDevice.isRelayOnline()){
        		holder.statusText.setVisibility(View.GONE);
        	}else{
        		holder.statusText.setVisibility(View.VISIBLE);
        	}
        }
        Bitmap bitmap = BitmapUtil.loadBitmap(context, device.getImageName());
        // A false flag stored under the device's name renders the icon in grayscale.
        if(!Preferences.readFlag(context, device.getDeviceName())){
        	bitmap = BitmapUtil.toGrayscale(bitmap);
        }
        // Radius is half the width, so a 120-pixel-wide square icon becomes a circle of radius 60.
        bitmap = BitmapUtil.toRoundedCorners(bitmap, bitmap.getWidth()/2);
        holder.icon.setImageBitmap(bitmap);
        holder.nameText.setText(device.getDeviceName());
        String typeName = "";
        // Types 1 to 4 map to a label; any other type leaves the text empty.
        if(device.getType() == 1){
        	typeName = view.getResources().getString(R.string.type_switch);
        }else if(device.getType() == 2){
        	typeName = view.getResources().getString(R.string.type_dimmer);
        }else if(device.getType() == 3){
        	typeName = view.getResources().getString(R.string.type_curtain);
        }else if(device.getType() == 4){
        	typeName = view.getResources().getString(R.string.type_thermostat);
        }
        holder.typeText.setText(typeName);
        // 4. 添加监听
        holder.deleteButton.setOnClickListener(new RFDeleteClickListener(this,device));
        return view;
    }
}
