/*
 * Binds a list of TimeSwitcher timers to list rows showing time, repeat days and the switch
 * action, with a toggle button in normal mode and a delete button in delete mode. switcherIds
 * mirrors each timer's index and is rebuilt by refreshIds when the list is set or shrunk, so
 * nextFreeId can hand out the lowest unused index. Toggle taps go through RFSwitchToggleListener
 * to the fragment, and delete taps go through RFSwitcherDeleteListener to the hosting activity.
 * The state labels come from a string array chosen by deviceType.
 */
package com.pelralia.kangtai.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.pelralia.droid.c.StringUtil;
import com.pelralia.kangtai.domain.TimeSwitcher;
import com.pelralia.kangtai.fragment.RFTimerFragment;
import com.pelralia.kangtai.util.TimeSwitchUtil;
import com.pelralia.unonu.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * adapter for handle operations of the lisview for switch timer
 *
 */
public class RFTimeSwitchAdapter extends BaseAdapter {
	/**
	 * Package-private so the click listeners can reach the activity and the fragment.
	 */
	Context context;
    private List switchers;
    private List switcherIds;
    RFTimerFragment fragment;
    private boolean showSwitchButton = true;
    private int deviceType;
    public RFTimeSwitchAdapter(List switchers, RFTimerFragment fragment, int deviceType){
        switcherIds = new ArrayList();
        this.switchers = switchers;
        // Taken from the fragment's activity, so the fragment must be attached when the adapter is
        // built.
        this.context = fragment.getActivity();
        this.fragment = fragment;
        this.deviceType = deviceType;
        refreshIds();
    }

    /**
     * With a null list the previous ids are kept as they were.
     */
    private void refreshIds(){
        if(switchers!=null){
            switcherIds.clear();
            for(Iterator iterator = switchers.iterator(); iterator.hasNext();){
                TimeSwitcher timeSwitcher = (TimeSwitcher)iterator.next();
                switcherIds.add(Integer.valueOf(timeSwitcher.getIndex()));
            }
        }
    }

    /**
     * Collects the switchers that delete taps have marked enabled, in list order, and returns null
     * rather than an empty list when there is no list.
     */
    public ArrayList getEnabledSwitchers(){
        ArrayList arraylist = new ArrayList();
        if(switchers == null){
            arraylist = null;
        }else{
            for(Iterator iterator = switchers.iterator(); iterator.hasNext();){
                TimeSwitcher timeSwitcher = (TimeSwitcher)iterator.next();
                if(timeSwitcher.isEnabled())
                    arraylist.add(timeSwitcher);
            }
        }
        return arraylist;
    }

    public void setSwitchers(List switchers){
        this.switchers = switchers;
        refreshIds();
        notifyDataSetChanged();
    }

    public void setShowSwitchButton(boolean showSwitchButton){
        this.showSwitchButton = showSwitchButton;
        notifyDataSetChanged();
    }

    /**
     * Returns the lowest index from 1 to 10 not in use, or 0 when all ten are taken; with ids {1,
     * 2, 4} it returns 3.
     */
    public int nextFreeId(){
        for(int i = 1; i <= 10; i++)
            if(!switcherIds.contains(Integer.valueOf(i)))
                return i;

        return 0;
    }

    public void removeSwitchers(List switchers){
        if(switchers != null){
            // The loop body sits in the update clause, so each element of the argument is removed
            // from this.switchers. The ids are then refreshed so nextFreeId sees the freed
            // indexes.
            for(Iterator iterator = switchers.iterator(); iterator.hasNext(); this.switchers.remove(iterator.next()));
            refreshIds();
            notifyDataSetChanged();
        }
    }

    public int getIdCount(){
        if(switcherIds == null){
            return 0;
        }else{
            return switcherIds.size();
        }
    }

    public List getSwitchers(){
        return switchers;
    }

    public int getCount(){
        return switchers.size();
    }

    public Object getItem(int position){
        return switchers.get(position);
    }

    public long getItemId(int position){
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent){
        TimeSwitcher switcher = (TimeSwitcher) switchers.get(position);
        if(convertView == null)
            convertView = LayoutInflater.from(context).inflate(R.layout.time_item, null);
        TextView tv_time = (TextView)convertView.findViewById(R.id.tv_time);
        TextView tv_switch_tip = (TextView)convertView.findViewById(R.id.tv_switch_tip);
        TextView tv_repeat_day = (TextView)convertView.findViewById(R.id.tv_repeat_day);
        Button switchButton = (Button)convertView.findViewById(R.id.btn_time_use);
        View deleteButton = convertView.findViewById(R.id.iv_delete);
        switchButton.setVisibility(showSwitchButton? View.VISIBLE:View.GONE);
        deleteButton.setVisibility(showSwitchButton? View.GONE:View.VISIBLE);
        // Same two reds as RFDeviceAdapter; the darker one marks a switcher selected for deletion.
        deleteButton.setBackgroundColor(switcher.isEnabled()? Color.parseColor("#b30000"): Color.parseColor("#cc0000"));
        // enabledFlag 1 shows the button as on.
        switchButton.setBackgroundResource(switcher.getEnabledFlag() == 1? R.drawable.button_on: R.drawable.button_off);
        // New listeners on each bind so a recycled row acts on the switcher now at this position.
        switchButton.setOnClickListener(new RFSwitchToggleListener(this, switcher));
        deleteButton.setOnClickListener(new RFSwitcherDeleteListener(this, switcher));
        tv_time.setText(TimeSwitchUtil.formatTime(switcher.getHour(), switcher.getMinute()));
        Resources resource = context.getResources();
        String[] weekdays = resource.getStringArray(R.array.day_of_week);
        String day = TimeSwitchUtil.joinWeekdayNames(switcher.getWeekdayBits(), weekdays);
        if(!StringUtil.isBlank(day));
        tv_repeat_day.setText(day);
        // states stays null unless deviceType is 1 to 4, and the label lookup below indexes it, so
        // only those types can be bound.
        String[] states = null;
        // state labels depend on the device type
        switch (deviceType) {
		case 3: // curtain
			states = resource.getStringArray(R.array.curtain_state);
			break;
		// Dimmers reuse the switch labels.
		case 2: // dimmer
			states = resource.getStringArray(R.array.switch_state);
			break;
		case 1: // switch
			states = resource.getStringArray(R.array.switch_state);
			break;
		case 4: // thermostat
			states = resource.getStringArray(R.array.thermost_state);
			break;
		}
        // switchAction 1 selects the first label, any other value the second.
        String sta = switcher.getSwitchAction() == 1? states[0]: states[1];
        tv_switch_tip.setText(sta);
        return convertView;
    }
}
