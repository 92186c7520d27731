/*
 * Backs a list of CountDown entries, showing each entry's remaining hours and minutes and the
 * switch-state label for its action. The constructor copies each entry's index into usedIds once,
 * and nextFreeId and getUsedCount read that snapshot. Tapping a delete icon marks the entry
 * running and asks the hosting DeviceControlActivity to delete the selected entries. deleteHidden
 * has no setter in this class and stays false, so every row shows its delete icon.
 */
package com.pelralia.kangtai.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelralia.kangtai.domain.CountDown;
import com.pelralia.kangtai.util.TimeSwitchUtil;
import com.pelralia.unonu.R;

import java.util.ArrayList;
import java.util.List;

public class CountDownAdapter extends BaseAdapter {
	
	private List items;
	private List usedIds;
	Context context;
	private boolean deleteHidden;
	
	/**
	 * usedIds holds the number of each count-down, which the index field carries.
	 */
	public CountDownAdapter(List items, Context context){
		// The list must be non-null and hold only CountDown objects, or the loop below throws.
		this.items = items;
		this.context = context;
		this.usedIds = new ArrayList();
		for(Object item : items){
			usedIds.add(Integer.valueOf(((CountDown)item).getIndex()));
		}
	}
	
	public int nextFreeId(){
		// Only id 11 is checked.
		for(int i=11; i<=11; i++){
			// The int is boxed to Integer, so it matches the Integer values stored from getIndex.
			// Indexes [11] give 0, and [3] or an empty list give 11.
			if(!usedIds.contains(i)){
				return i;
			}
		}
		return 0;
	}
	
	public int getUsedCount(){
		return usedIds == null ? 0 : usedIds.size();
	}
	
	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CountDown cd = (CountDown)items.get(position);
		View v;
        if(convertView==null){
            v = LayoutInflater.from(context).inflate(R.layout.count_down_item, null);
        }
        else{
            v = convertView;
        }
        TextView tvHour = (TextView)v.findViewById(R.id.tv_count_down_hour);
        TextView tvMinute = (TextView)v.findViewById(R.id.tv_count_down_minute);
        TextView tvTip = (TextView)v.findViewById(R.id.tv_switch_tip);
        View ivDelete = v.findViewById(R.id.iv_delete);
        ivDelete.setVisibility(deleteHidden ? View.GONE : View.VISIBLE);
        // Rebinding on every call keeps a recycled row tied to its current entry.
        ivDelete.setOnClickListener(new CountDownClickListener(this, cd));
        
        Resources res = context.getResources();
        // hm[0] is shown as the hours value and hm[1] as the minutes value.
        long[] hm = TimeSwitchUtil.remainingHourMinute(cd.getDuration());
        // Appending "" turns the long into text, so setText takes a CharSequence rather than
        // treating the number as a resource id.
        tvHour.setText(hm[0] + "");
        tvMinute.setText(hm[1] + "");
        String[] states= res.getStringArray(R.array.switch_state);
        // A switchAction of 1 shows the first switch_state string; any other value shows the second.
        tvTip.setText(cd.getSwitchAction()==1 ? states[0] : states[1]);
		return v;
	}

}
