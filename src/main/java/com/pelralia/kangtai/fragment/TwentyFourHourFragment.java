/*
 * Draws a 24-hour power graph whose points run hourly from the hour after the current one around
 * to the current hour, with a six-step scale in W. loadData starts a QueryWattTask thread that
 * reports through handler, and EnergyTodayHandler passes the JSON, or null, to updateChart.
 * attached gates loading and drawing, so results arriving after detach are dropped. A
 * TodayScrollTask posted 20 ms after drawing scrolls the graph toward its right end.
 */
package com.pelralia.kangtai.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.HorizontalScrollView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelralia.kangtai.activity.EnergyMenuActivity;
import com.pelralia.kangtai.domain.Device;
import com.pelralia.kangtai.engine.QueryWattTask;
import com.pelralia.kangtai.util.ViewUtils;
import com.pelralia.kangtai.view.GraphPoint;
import com.pelralia.kangtai.view.GraphSeries;
import com.pelralia.kangtai.view.LineGraph;
import com.pelralia.unonu.R;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class TwentyFourHourFragment extends Fragment {
	
	private View rootView;
	private Device device;
	HorizontalScrollView scrollView;
	private LineGraph graph;
	private TextView unitText;
	private ProgressDialog progressDialog;
	private EnergyMenuActivity menu;
	private ListView scaleList;
	private ArrayAdapter scaleAdapter;
	private String[] scaleLabels = {"0", "0", "0", "0", "0", "0"};
	private String mac;
	private boolean attached;

	private void initViews(){
		scrollView = (HorizontalScrollView) rootView.findViewById(R.id.horizontal_scroll);
		graph = (LineGraph) rootView.findViewById(R.id.energy_graph);
		scaleList = (ListView) rootView.findViewById(R.id.energy_scale);
		unitText = (TextView) rootView.findViewById(R.id.energy_unit);
		unitText.setText("W");
		scaleAdapter = new ArrayAdapter<String>(getActivity(), R.layout.energy_scale_list_item, scaleLabels);
		scaleList.setAdapter(scaleAdapter);
	}
	
	/**
	 * Expects {"data":[{"<hour>":"<value>"},...]}; each value is multiplied by 1000 and rounded
	 * half up to two decimals, e.g. "0.0125" becomes 12.5. Null JSON or an empty array becomes
	 * hour 0 with 0; a parse failure is logged and keeps what was read, drawing nothing if that is
	 * empty.
	 */
	final void updateChart(String json) {
		if(!attached){
			return;
		}
		
		ArrayList<Float> data = new ArrayList<Float>();
		ArrayList<Integer> keys = new ArrayList<Integer>();
		Map<Integer,Float> map = new HashMap<Integer,Float>();
		
		if (json != null){
			try{
				JSONObject result = new JSONObject(json);
				JSONArray array = result.getJSONArray("data");
				if (array.length() != 0){
					for (int i = 0; i < array.length(); i++){
						JSONObject obj = array.getJSONObject(i);
						String key = obj.names().get(0).toString();
						float value = Float.parseFloat(obj.getString(key)) * 1000;
						value = new BigDecimal(value).setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
						data.add(value);
						keys.add(Integer.parseInt(key));
						map.put(Integer.parseInt(key), value);
					}
				}else{
					float value = Float.parseFloat("0") * 1000;
					value = new BigDecimal(value).setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
					data.add(value);
					keys.add(Integer.parseInt("0"));
					map.put(Integer.parseInt("0"), value);
				}
			}catch(Exception e){
				Log.e("EnergyTodayFragment", e.getMessage(), e);
			}
		}else{
			float value = Float.parseFloat("0") * 1000;
			value = new BigDecimal(value).setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
			data.add(value);
			keys.add(Integer.parseInt("0"));
			map.put(Integer.parseInt("0"), value);
		}

		if (!map.isEmpty()){
			
			float maxValue = Collections.max(data);
			float minValue = Collections.min(data);
			// Fewer than 24 entries put the scale floor at 0.
			if (data.size() < 24){
				minValue = 0;
			}
			float scale = maxValue - minValue;
			for (int i = 0; i <= 5; i++) {
				float v = i / 5f;
				float value = minValue + scale * v;
				scaleLabels[5 - i] = String.format("%.1f", value);
			}
			scaleAdapter.notifyDataSetChanged();
			
			GraphSeries series = new GraphSeries();
			int currentHour = ViewUtils.currentHour();
			int subValue = -1;
			int currentMinute = ViewUtils.currentMinute();
			
            int minute = 0;

            
            // A minute below 60 starts minute at 0, so each loop step adds exactly one hour and
            // every label ends in :00.
            if(currentMinute < 60){	
            	minute = 0;	           	
            }else{
            	minute = 60;
            }                
			for (int i = 0; i < 24; i++) {
				GraphPoint point = new GraphPoint();
				point.setIndex(i);
				
                // Reaching 60 rolls into the next hour, so at 14:xx the labels run 15:00 to 23:00,
                // then 00:00 to 14:00.
                minute += 60;
                if(minute == 60){
                	currentHour += 1;
                	minute = 0;
                }

				// With currentHour starting in 0–23 it grows by at most 24, so one subtraction
				// keeps hour in 0–23.
				int hour = (currentHour<24) ? currentHour : (currentHour-24);
				// In the 14:xx example hour 0 falls at index 9; at 23:xx it is index 0.
				subValue = (hour==0 && subValue==-1) ? i : subValue;      //得到0点在图中的位置
				point.setLabel(String.format("%02d:%02d", hour, minute));
				// Points match by hour only; hours without an entry plot 0.
				if (keys.contains(hour)){
					point.setValue(map.get(hour));
				}else{
					point.setValue(0);
				}
				series.addPoint(point);	
			}
			ViewGroup.LayoutParams params = graph.getLayoutParams();
			params.width = ViewUtils.dpToPx(getActivity(), 50) * 22;
			graph.setLayoutParams(params);
			graph.setSubValue(subValue);
			graph.setLineToFill(0);
			graph.setSeries(series);
			// Target is 400 px short of the graph's right edge, where the latest hours are drawn.
			int moveX = params.width - 400;
			new Handler().postDelayed(new TodayScrollTask(this, moveX), 20);
		}
	}
	
	final void dismissProgress(){
		if(progressDialog != null && progressDialog.isShowing()){
			progressDialog.dismiss();
		}
	}
	
	/**
	 * A no-argument Handler binds to the looper of the thread constructing the fragment, so task
	 * results are handled there.
	 */
	private final Handler handler = new EnergyTodayHandler(this);
	
	private void loadData(){
		if(attached){
			QueryWattTask task = new QueryWattTask(getActivity(), mac, handler);
			new Thread(task).start();
		}
	}
	
	@Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        menu = (EnergyMenuActivity)activity;
        attached = true;
    }
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.energy_today_content_layout, null);
		device = menu.device;
		mac = device.getMacAddress();
		initViews();
		graph.setUnit("W");
		// With onResume also calling loadData, the first display starts two queries.
		loadData();
		return rootView;
    }
	
	@Override
	public void onDetach(){
		super.onDetach();
		attached = false;
	}
	
	@Override
	public void onResume(){
		super.onResume();
		loadData();
	}
	
}
