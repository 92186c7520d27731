/*
 * Backs a list of AntiThief entries, showing each entry's start and end time and an optional
 * delete icon. A parallel positions list holds one Integer 1 per entry and is rebuilt on
 * construction and after removals; nextFreeId reads it. Tapping a row's delete icon sets that
 * entry's enabled flag, which getEnabledItems collects, and removeItems drops the given entries
 * and refreshes the list.
 */
package com.pelralia.kangtai.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelralia.kangtai.domain.AntiThief;
import com.pelralia.unonu.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class AntiThiefAdapter extends BaseAdapter {
	
	/**
	 * Its size always matches the number of entries after a rebuild, since every entry adds the
	 * same value 1.
	 */
	private List positions = new ArrayList();
	private List thiefs;
	private boolean deleteHidden = true;
	Context context;
	
	public AntiThiefAdapter(List thiefs, Context context){
		this.thiefs = thiefs;
		this.context = context;
		rebuildPositions();
	}
	
	private void rebuildPositions(){
		// With a null list, positions keeps its previous contents.
		if(thiefs==null){
			return;
		}
		positions.clear();
		Iterator it = thiefs.iterator();
		while(it.hasNext()){
			it.next();
			positions.add(1);
		}
	}
	
	public ArrayList getEnabledItems(){
		if(thiefs==null){
			// Returns null rather than an empty list when there are no entries.
			return null;
		}
		ArrayList list = new ArrayList();
		Iterator it = thiefs.iterator();
		while(it.hasNext()){
			AntiThief at = (AntiThief)it.next();
			if(at.isEnabled()){
				list.add(at);
			}
		}
		return list;
	}
	
	public void removeItems(List list){
		if(list==null){
			return;
		}
		Iterator it = list.iterator();
		while(it.hasNext()){
			AntiThief at = (AntiThief)it.next();
			// Removal uses equals and drops only the first matching occurrence for each element of
			// the argument.
			thiefs.remove(at);
		}
		rebuildPositions();
		notifyDataSetChanged();
	}
	
	public void setDeleteHidden(boolean b){
		deleteHidden = b;
		notifyDataSetChanged();
	}
	
	public int nextFreeId(){
		// The loop only tests id 1: with no entries, positions lacks 1 and the result is 1; with
		// one or more entries, positions contains 1 and the result is 0.
		for(int i=1; i<=1; i++){
			if(!positions.contains(i)){
				return i;
			}
		}
		return 0;
	}
	
	public int getPositionCount(){
		return positions==null ? 0 : positions.size();
	}
	
	public List getItems(){
		return thiefs;
	}
	
	@Override
	public int getCount() {
		return thiefs.size();
	}

	@Override
	public Object getItem(int position) {
		return thiefs.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AntiThief at = (AntiThief)(thiefs.get(position));
		View v;
        if(convertView==null){
            v = LayoutInflater.from(context).inflate(R.layout.anti_thief_item, null);
        }
        else{
            v = convertView;
        }
        TextView tvStartTime = (TextView)(v.findViewById(R.id.tv_start_time));
        TextView tvStopTime = (TextView)(v.findViewById(R.id.tv_stop_time));
        View ivDelete = v.findViewById(R.id.iv_delete);
        ivDelete.setVisibility(deleteHidden ? View.GONE : View.VISIBLE);
        // A fresh listener is bound on every call so that a recycled row acts on the entry it now
        // shows.
        ivDelete.setOnClickListener(new AntiThiefClickListener(this, at));
        //parse timestamp
        long startL = at.getStartTime() * 1000L;
        long endL = at.getEndTime() * 1000L;
        Date start = new Date(startL);
        Date end = new Date(endL);
        // The formatter uses the device's default locale and time zone.
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        tvStartTime.setText(df.format(start));
        tvStopTime.setText(df.format(end));
		return v;
	}
	
}
