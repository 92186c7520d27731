/*
 * Binds TimeSwitcher timers to list rows for TimerFragment, showing each timer's time, repeat days
 * and switch action. Rows show a toggle button in normal mode and a delete button in delete mode.
 * switcherIds mirrors the timers' indexes and is rebuilt by refreshIds after setSwitchers and
 * removeSwitchers, which nextFreeId relies on to find an unused index. Toggle taps go through
 * SwitchToggleListener to the fragment, and delete taps go through SwitcherDeleteListener to the
 * hosting activity.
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
import com.pelralia.kangtai.fragment.TimerFragment;
import com.pelralia.kangtai.util.TimeSwitchUtil;
import com.pelralia.unonu.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * adapter for handle operations of the lisview for switch timer
 *
 *
 */
public class TimeSwitchAdapter extends BaseAdapter {
	/**
	 * Package-private for the click listeners, which reach the activity and the fragment through
	 * these fields.
	 */
	Context context;
    private List switchers;
    private List switcherIds;
    TimerFragment fragment;
    private boolean showSwitchButton = true;
    public TimeSwitchAdapter(List switchers, TimerFragment fragment){
        this.switcherIds = new ArrayList();
        this.switchers = switchers;
        // The fragment must be attached here, as its activity becomes the context for inflation
        // and resources.
        this.context = fragment.getActivity();
        this.fragment = fragment;
        refreshIds();
    }

    /**
     * Leaves the old ids in place when the list is null.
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
     * Returns the switchers marked by delete taps, in list order, or null when there is no list.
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
     * Lowest free index from 1 to 10, or 0 once all ten are used: ids {2, 3} give 1.
     */
    public int nextFreeId(){
        for(int i = 1; i <= 10; i++)
            if(!switcherIds.contains(Integer.valueOf(i)))
                return i;

        return 0;
    }

    public void removeSwitchers(List switchers){
        if(switchers != null){
            // Removal happens in the loop's update clause, and the ids are refreshed afterwards so
            // nextFreeId sees the freed indexes.
            for(Iterator iterator = switchers.iterator(); iterator.hasNext(); this.switchers.remove(iterator.next()));
            refreshIds();
            notifyDataSetChanged();
        }
    }

    /**
     * switcherIds is created in the constructor, so this returns the size from the last refresh.
     */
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
        TimeSwitcher switcher = (TimeSwitcher)switchers.get(position);
        if(convertView == null)
            convertView = LayoutInflater.from(context).inflate(R.layout.time_item, null);
        TextView tv_time = (TextView)convertView.findViewById(R.id.tv_time);
        TextView tv_switch_tip = (TextView)convertView.findViewById(R.id.tv_switch_tip);
        TextView tv_repeat_day = (TextView)convertView.findViewById(R.id.tv_repeat_day);
        Button switchButton = (Button)convertView.findViewById(R.id.btn_time_use);
        View deleteButton = convertView.findViewById(R.id.iv_delete);
        // Both visibilities are set on each bind since a recycled row may come from the other
        // mode.
        switchButton.setVisibility(showSwitchButton? View.VISIBLE:View.GONE);
        deleteButton.setVisibility(showSwitchButton? View.GONE:View.VISIBLE);
        deleteButton.setBackgroundColor(switcher.isEnabled()? Color.parseColor("#b30000"): Color.parseColor("#cc0000"));
        switchButton.setBackgroundResource(switcher.getEnabledFlag() == 1? R.drawable.button_on: R.drawable.button_off);
        // Listeners are rebuilt on each bind so recycled rows act on the current switcher.
        switchButton.setOnClickListener(new SwitchToggleListener(this, switcher));
        deleteButton.setOnClickListener(new SwitcherDeleteListener(this, switcher));
        tv_time.setText(TimeSwitchUtil.formatTime(switcher.getHour(), switcher.getMinute()));
        Resources resource = context.getResources();
        String[] weekdays = resource.getStringArray(R.array.day_of_week);
        String day = TimeSwitchUtil.joinWeekdayNames(switcher.getWeekdayBits(), weekdays);
        if(!StringUtil.isBlank(day));
        tv_repeat_day.setText(day);
        String[] states = resource.getStringArray(R.array.switch_state);
        // switchAction 1 shows states[0], otherwise states[1]; switch_state needs two entries.
        String sta = switcher.getSwitchAction() == 1? states[0]: states[1];
        tv_switch_tip.setText(sta);
        return convertView;
    }
}
