package com.pelralia.kangtai.widget;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pelralia.kangtai.activity.EditMainDeviceActivity;
import com.pelralia.kangtai.activity.EnergyMenuActivity;
import com.pelralia.kangtai.domain.Device;
import com.pelralia.unonu.R;

/**
 * Popup of the device screen with two entries: the energy statistics and the device's settings.
 * Both pass the device as "item"; the settings screen returns it under request code 1.
 */
public class EnergyEditDialog implements View.OnClickListener {

    private final Activity activity;
    private final Device device;
    private final PopupWindow popupWindow;

    public EnergyEditDialog(Activity activity, Device device) {
        this.activity = activity;
        this.device = device;
        View view = LayoutInflater.from(activity).inflate(R.layout.energy_edit_dialog, null);
        TextView energyView = (TextView)view.findViewById(R.id.tv_energy);
        TextView editView = (TextView)view.findViewById(R.id.tv_edit_device);
        energyView.setText(R.string.energy_info);
        editView.setText(R.string.edit);
        energyView.setOnClickListener(this);
        editView.setOnClickListener(this);
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // A background lets a touch outside the popup, or Back, close it.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        popupWindow.setOutsideTouchable(true);
    }

    public void show(View anchor) {
        popupWindow.showAsDropDown(anchor);
    }

    @Override
    public void onClick(View v) {
        popupWindow.dismiss();
        switch (v.getId()) {
            case R.id.tv_energy:
                activity.startActivity(new Intent(activity, EnergyMenuActivity.class).putExtra("item", device));
                break;
            case R.id.tv_edit_device:
                activity.startActivityForResult(new Intent(activity, EditMainDeviceActivity.class).putExtra("item", device), 1);
                break;
        }
    }
}
