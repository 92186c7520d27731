/*
 * Draws a 30-day energy line graph ending today, with a six-step scale, the total energy and its
 * cost. loadData runs a QueryDayEnergyTask on a new thread that reports through handler, and
 * EnergyMonthHandler passes the JSON, or null, to updateChart. attached, set in onAttach and
 * cleared in onDetach, gates both loading and drawing, so a result arriving after detach is
 * ignored. After drawing, a MonthScrollTask posted 20 ms later scrolls the graph toward its right
 * end.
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
import com.pelralia.kangtai.engine.QueryDayEnergyTask;
import com.pelralia.kangtai.prefs.Preferences;
import com.pelralia.kangtai.util.ViewUtils;
import com.pelralia.kangtai.view.GraphPoint;
import com.pelralia.kangtai.view.GraphSeries;
import com.pelralia.kangtai.view.LineGraph;
import com.pelralia.unonu.R;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MonthFragment extends Fragment {
	
	private View rootView;
	private Device device;
	HorizontalScrollView scrollView;
	private LineGraph graph;
	private TextView unitText;
	private TextView energyText;
	private TextView costText;
	private ProgressDialog progressDialog;
	private EnergyMenuActivity menu;
	private ListView scaleList;
	private ArrayAdapter scaleAdapter;
	/**
	 * Backing array of scaleAdapter; updateChart rewrites it in place with index 0 as the top
	 * label, then notifies the adapter.
	 */
	private String[] scaleLabels = {"0", "0", "0", "0", "0", "0"};
	private String mac;
	private Preferences tariff;
	private boolean attached;

	private void initViews(){
		graph = (LineGraph) rootView.findViewById(R.id.energy_graph);
		scrollView = (HorizontalScrollView) rootView.findViewById(R.id.horizontal_scroll2);
		energyText = (TextView) rootView.findViewById(R.id.tv_energy);
		costText = (TextView) rootView.findViewById(R.id.tv_cost);
		scaleList = (ListView) rootView.findViewById(R.id.energy_scale);
		unitText = (TextView) rootView.findViewById(R.id.energy_unit);
		unitText.setText("KWH");
		scaleAdapter = new ArrayAdapter<String>(getActivity(), R.layout.energy_scale_list_item, scaleLabels);
		scaleList.setAdapter(scaleAdapter);
	}
	
	/**
	 * Expects {"data":[{"<day>":"<value>"},...]}, reading each object's first key as a day of
	 * month. Null JSON or an empty array becomes one point, day 1 with 0. A parse failure is
	 * logged and keeps the entries read so far; if there are none, nothing is redrawn.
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
						float value = Float.parseFloat(obj.getString(key));
						// Rounds half up to two decimals, e.g. a parsed 3.456 becomes 3.46.
						value = new BigDecimal(value).setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
						data.add(value);
						keys.add(Integer.parseInt(key));
						map.put(Integer.parseInt(key), value);
					}
				}else{
					float value = Float.parseFloat("0");
					value = new BigDecimal(value).setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
					data.add(value);
					keys.add(Integer.parseInt("1"));
					map.put(Integer.parseInt("1"), value);
				}
			}catch(Exception e){
				Log.e("EnergyMonthFragment", e.getMessage(), e);
			}
		}else{
			float value = Float.parseFloat("0");
			value = new BigDecimal(value).setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
			data.add(value);
			keys.add(Integer.parseInt("1"));
			map.put(Integer.parseInt("1"), value);
		}
		
		if (!map.isEmpty()){
			Calendar calendar = Calendar.getInstance();
			// Starting 29 days back makes the 30 points end on today.
			calendar.add(Calendar.DAY_OF_MONTH, -29);
			GraphSeries series = new GraphSeries();
			int subValue = -1;
			
			float maxValue = Collections.max(data);
			float minValue = Collections.min(data);
			// With fewer than 30 entries the scale floor is 0; e.g. a maximum of 10 gives labels
			// 10.0, 8.0, 6.0, 4.0, 2.0, 0.0 from top to bottom.
			if (data.size() < 30){
				minValue = 0;
			}
			float scale = maxValue - minValue;
			for (int i = 0; i <= 5; i++) {
				float v = i / 5f;
				float value = minValue + scale * v;
				scaleLabels[5 - i] = String.format("%.1f", value);
			}
			// Sums every parsed entry, including any whose day is not plotted.
			float total = 0;
			for(int i = 0; i < data.size(); i++){
				total += data.get(i);
			}
			for (int n = 0; n < 30; n++) {
				GraphPoint point = new GraphPoint();
				point.setIndex(n);
				point.setLabel(getString(R.string.unit_day, calendar.get(Calendar.DAY_OF_MONTH)));
				// Matching uses the day of month only, so a key of 5 fills whichever 5th lies in
				// the window; days without an entry plot 0.
				if (keys.contains(calendar.get(Calendar.DAY_OF_MONTH))){
					point.setValue(map.get(calendar.get(Calendar.DAY_OF_MONTH)));
				}else{
					point.setValue(0);
				}
				series.addPoint(point);
				
				// subValue ends as the last index whose day is the 1st, or -1 when the window
				// holds no month start.
				if(calendar.get(Calendar.DAY_OF_MONTH) == 1){
					subValue = n;
				}
				calendar.add(Calendar.DAY_OF_MONTH, 1);
			}
			scaleAdapter.notifyDataSetChanged();
			ViewGroup.LayoutParams params = graph.getLayoutParams();
			// Width is 22 times 50 dp in pixels, whatever the number of points.
			params.width = ViewUtils.dpToPx(getActivity(), 50) * 22;
			graph.setLayoutParams(params);
			graph.setSubValue(subValue);
			graph.setLineToFill(0);
			graph.setSeries(series);
			float cost = total * tariff.getPrice();
			energyText.setText(getString(R.string.format_energy_float, total));
			// The unit label is picked from unit_price by the stored price-unit index.
			costText.setText(ViewUtils.formatValue(cost) + getResources().getStringArray(R.array.unit_price)[tariff.getPriceUnit()]);
			// Target is 400 px short of the graph's right edge.
			int moveX = params.width - 400;
			new Handler().postDelayed(new MonthScrollTask(this, moveX), 20);
		}
	}
	
	final void dismissProgress(){
		if(progressDialog!= null && progressDialog.isShowing()){
			progressDialog.dismiss();
		}
	}
	
	/**
	 * A no-argument Handler binds to the looper of the thread constructing the fragment, so task
	 * results are handled there.
	 */
	private final Handler handler = new EnergyMonthHandler(this);
	
	private void loadData(){
		// Each call starts a new thread; nothing is queried while detached.
		if(attached){
			QueryDayEnergyTask task = new QueryDayEnergyTask(getActivity(), mac, handler);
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
		rootView = inflater.inflate(R.layout.energy_month_content_layout, null);
		// Relies on menu having been stored in onAttach, which runs before this.
		device = menu.device;
		mac = device.getMacAddress();
		tariff = new Preferences(getActivity());
		initViews();
		graph.setUnit("KWH");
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
		// The only place this fragment starts a query, so data reloads on every resume.
		loadData();
	}
 
}
