/*
 * Binds Device objects into list rows that DeviceViewHolder caches. Each row shows a rounded icon,
 * grayed when the device is unreachable or inactive, and energy or RF marks chosen by device type.
 * It also shows a power switch, a wait spinner or an offline status, depending on the connected,
 * relay-online, active and pending flags, plus a delete button when delete mode is on. The click
 * listeners it creates reach back into its listener, context and handler fields, so those must be
 * set before rows are clicked.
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
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelralia.kangtai.domain.Device;
import com.pelralia.kangtai.util.BitmapUtil;
import com.pelralia.unonu.R;

import java.util.List;

public class DeviceAdapter extends BaseAdapter {
	
	private List devices;
	private boolean deleteHidden = true;
	private static final int colorOn = Color.parseColor("#b30000");
	/**
	 * Delete-button color while the device is being deleted versus idle.
	 */
	private static final int colorOff = Color.parseColor("#cc0000");
	/**
	 * DeleteClickListener reads this directly and calls it without a null check.
	 */
	DeviceDeleteListener listener;
	/**
	 * PowerClickListener casts this to MainActivity.
	 */
	Context context;
	/**
	 * PowerClickListener posts delayed messages here.
	 */
	Handler handler;
	
	public DeviceAdapter(List devices, Context context, Handler handler){
		this.devices = devices;
		this.context = context;
		this.handler = handler;
	}
	
	public Device getDevice(int index){
		// An out-of-range index returns null instead of throwing.
		if(index>=0 && index<devices.size()){
			return (Device)(devices.get(index));
		}
        return null;
    }
	
	public List getDevices(){
		return devices;
	}

	public void setListener(DeviceDeleteListener listener) {
		this.listener = listener;
	}

	public void removeDevice(Device device){
        // Lookup and removal use equals; the list is refreshed even when the device is not found.
        if(devices.contains(device)){
            devices.remove(device);
        }
        notifyDataSetChanged();
    }
	
	public void moveDevice(Device device, int position){
        if(devices!=null && devices.contains(device)){
            // Removing first shifts the later indexes. For example, moving A to 2 in [A,B,C] gives
            // [B,C] and then [B,C,A]. The position must not exceed the size after removal, or add
            // throws.
            devices.remove(device);
            devices.add(position, device);
            notifyDataSetChanged();
        }
    }
	
    public void setDevices(List devices){
        this.devices = devices;
        notifyDataSetChanged();
    }
	
	public void setDeleteHidden(boolean b){
		deleteHidden = b;
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		// A null list shows as zero rows.
		return devices==null ? 0 : devices.size();
	}

	@Override
	public Object getItem(int position) {
		return devices.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Device device = (Device)(devices.get(position));
		DeviceViewHolder holder;
        if(convertView==null){
            convertView = LayoutInflater.from(context).inflate(R.layout.device_item, null);
            // The holder is stored in the view's tag, so each view is looked up only once per
            // inflated row.
            holder = new DeviceViewHolder(this);	
            holder.deviceImage = (ImageView)(convertView.findViewById(R.id.iv_device));
            holder.energyMark = (ImageView)(convertView.findViewById(R.id.iv_energy_mark));
            holder.rfMark = (ImageView)(convertView.findViewById(R.id.iv_rf_mark));
            holder.nameText = (TextView)(convertView.findViewById(R.id.tv_electric_name));
            holder.statusText = (TextView)(convertView.findViewById(R.id.tv_online_status));
            holder.switchImage = (ImageView)(convertView.findViewById(R.id.iv_switch));
            holder.waitProgress = (ProgressBar)(convertView.findViewById(R.id.pb_wait));
            holder.onlineSwitch = (FrameLayout)(convertView.findViewById(R.id.fl_online_switch));
            holder.deleteButton = (ImageView)(convertView.findViewById(R.id.iv_delete));
            convertView.setTag(holder);
        }
        else{
            holder = (DeviceViewHolder)(convertView.getTag());
        }
        holder.deleteButton.setVisibility(deleteHidden ? View.GONE : View.VISIBLE);
        holder.onlineSwitch.setVisibility(deleteHidden ? View.VISIBLE : View.GONE);
        // A device flagged by DeleteClickListener gets colorOn; any other device gets colorOff.
        holder.deleteButton.setBackgroundColor(device.isDeleting() ? colorOn : colorOff);
        Bitmap bitmap = BitmapUtil.loadBitmap(context, device.getImageName());
        Bitmap bm;
        // The icon is grayed when the device is inactive, or when it is neither connected nor
        // online through the relay.
        if(!device.isConnected() && !device.isRelayOnline() || !device.isActive()){
        	Bitmap gray = BitmapUtil.toGrayscale(bitmap);       	
        	// The corner radius is half the bitmap width, for example 60 px for a 120 px image,
        	// which rounds a square icon into a circle.
        	bm = BitmapUtil.toRoundedCorners(gray, gray.getWidth()/2);
        }
        else{
        	bm = BitmapUtil.toRoundedCorners(bitmap, bitmap.getWidth()/2);
        }
        holder.deviceImage.setImageBitmap(bm);
        // Only types "11", "21" and "31" reach the parsing branch below, so parseInt always
        // receives a numeric string there.
        if (!"11".equals(device.getDeviceType()) && !"21".equals(device.getDeviceType()) && !"31".equals(device.getDeviceType()) ) {
        	holder.energyMark.setVisibility(View.GONE);
        	holder.rfMark.setVisibility(View.GONE);
        } else{
        	// Type 21 shows only the energy mark, 31 shows only the RF mark, and 11 shows neither.
        	if (Integer.parseInt(device.getDeviceType()) == 21) {
        		holder.energyMark.setVisibility(View.VISIBLE);
        		holder.rfMark.setVisibility(View.GONE);
            } else if (Integer.parseInt(device.getDeviceType()) == 11){
            	holder.energyMark.setVisibility(View.GONE);
            	holder.rfMark.setVisibility(View.GONE);
            }else if (Integer.parseInt(device.getDeviceType()) == 31){
        		holder.energyMark.setVisibility(View.GONE);
        		holder.rfMark.setVisibility(View.VISIBLE);
            }
        }
        // The power control is shown for connected or relay-online devices; a pending device shows the
        // progress bar while it waits.
        if(device.isConnected() || device.isRelayOnline()){
            holder.onlineSwitch.setVisibility(View.VISIBLE);
            holder.switchImage.setVisibility(View.VISIBLE);
            holder.statusText.setVisibility(View.GONE);
        	if(device.isActive() && !device.isPending()){
                holder.switchImage.setImageResource(R.drawable.power_on);
                holder.waitProgress.setVisibility(View.GONE);
            }
            else if(!device.isActive() && !device.isPending()){
                holder.switchImage.setImageResource(R.drawable.power_off);
                holder.waitProgress.setVisibility(View.GONE);
            } else if(device.isPending()){
                holder.switchImage.setVisibility(View.GONE);
                holder.waitProgress.setVisibility(View.VISIBLE);
            }
        } else{
            // An unreachable device hides the switch and spinner and shows the status text
            // instead.
            holder.onlineSwitch.setVisibility(View.VISIBLE);
            holder.switchImage.setVisibility(View.GONE);
            holder.waitProgress.setVisibility(View.GONE);
            holder.statusText.setVisibility(View.VISIBLE);
        }
        // New listeners on every bind keep recycled rows tied to the device they currently show.
        holder.switchImage.setOnClickListener(new PowerClickListener(this, device));
        holder.nameText.setText(device.getDeviceName());
        holder.deleteButton.setOnClickListener(new DeleteClickListener(this ,device));
		return convertView;
	}

}
