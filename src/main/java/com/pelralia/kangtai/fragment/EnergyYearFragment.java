/*
 * Draws twelve months of energy use for one device as a scrollable line graph, with a six-step
 * value scale, a total and a cost. Each onResume starts QueryMonthEnergyTask on a new thread. Its
 * results come back through EnergyYearHandler, which calls loadYearData with the JSON text or with
 * null. loadYearData parses month-keyed values and lays them out from the month after the current
 * one through the current month. It then sets the scale labels in place, prices the total with the
 * stored tariff and scrolls towards the newest months.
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
import com.pelralia.kangtai.engine.QueryMonthEnergyTask;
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
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class EnergyYearFragment extends Fragment {
    private EnergyMenuActivity menuActivity;
    private String macAddress;
    private Device device;
    private LineGraph energyGraph;
    HorizontalScrollView scrollView;
    private TextView energyView;
    private TextView costView;
    private View rootView;
    private Preferences tariff;
    private boolean attached;
    /**
     * Backing array of scaleAdapter; loadYearData overwrites its six slots in place, and the
     * adapter sees the change because it wraps this same array.
     */
    private String[] scaleLabels = {"0","0","0","0","0","0"};
    private ListView scaleList;
    private ArrayAdapter scaleAdapter;
    private TextView unitView;
    private ProgressDialog progressDialog;
    private final Handler handler = new EnergyYearHandler(this);
    
    final void dismissProgress(){
        if(progressDialog!=null && progressDialog.isShowing()){
            progressDialog.dismiss();
        }
    }

    /**
     * Expects {"data":[{"<month>":"<value>"},...]} with 1-based month numbers as keys, and only
     * the first name of each object is read. A null input or an empty array yields a single zero
     * for month 1, so the graph still draws. If parsing throws, the error is logged and the
     * entries read before it are kept; if there were none, nothing is redrawn.
     */
    final void loadYearData(String jsonData) {
        if (attached) {
            float temp;
            List<Float> data = new ArrayList<Float>();
            List<Integer> effective = new ArrayList<Integer>();
            Map<Integer, Float> map = new HashMap<Integer, Float>();
            if(jsonData != null)
            {
	            try {
	                JSONObject jsonObject = new JSONObject(jsonData);
	                JSONArray jsonArray = jsonObject.getJSONArray("data");
	                if(jsonArray.length()==0){//no data
	                	temp = Float.parseFloat("0");
	                	BigDecimal zero = new BigDecimal(temp);  
		                float month = zero.setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();  
		                data.add(month);
		                effective.add(Integer.parseInt("1"));
		                map.put(Integer.parseInt("1"), month);
	                }else{//has data
		                for (int i = 0; i < jsonArray.length(); i++) {
		                    JSONObject obj = jsonArray.getJSONObject(i);
		                    String key = obj.names().get(0).toString();
		                    temp = Float.parseFloat(obj.getString(key));
		                    BigDecimal decimal = new BigDecimal(temp);  
		                    float value = decimal.setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();  
		                    data.add(value);
		                    effective.add(Integer.parseInt(key));
		                    // A month repeated in the input is counted twice in data and in the
		                    // total, but the graph shows its last value.
		                    map.put(Integer.parseInt(key), value);
		                }
	                }
	            } catch (Exception e) {
	                Log.e("EnergyYearFragment", e.getMessage(), e);
	            }
            }else {//no response, show default data
            	temp = Float.parseFloat("0");
            	BigDecimal zero = new BigDecimal(temp);  
                float month = zero.setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();  
                data.add(month);
                effective.add(Integer.parseInt("1"));
                map.put(Integer.parseInt("1"), month);
            }
        
            if (!map.isEmpty()) {
                String[] months = getResources().getStringArray(R.array.month_array);
                int[] dayCount = new int[12];
                Calendar cal = Calendar.getInstance();
                // The starting month is the one after the current month, a year back; in December
                // it starts at January of the same year.
                int year = cal.get(Calendar.YEAR);
                int month = cal.get(Calendar.MONTH);
                int day = cal.get(Calendar.DATE);
                dayCount[11] = day - 1;
                if (month == 11) {
                    month = 0;
                } else {
                    year--;
                    month++;
                }
                cal.set(Calendar.YEAR, year);
                cal.set(Calendar.MONTH, month);
                cal.set(Calendar.DATE, 1);
                int sum = dayCount[11];
                // Eleven steps move month forward with wrap-around, so it ends back on the current
                // month; for March (2) it starts at 3 and ends at 2.
                for (int i = 0; i < 11; i++) {
                    dayCount[i] = cal.getActualMaximum(Calendar.DATE);
                    sum += dayCount[i];
                    month++;
                    if (month == 12) {
                        year++;
                        month = 0;
                    }
                    cal.set(Calendar.YEAR, year);
                    cal.set(Calendar.MONTH, month);
                }
                // index is the 0-based first month on the graph; with March current it is 3, so
                // points run 3 to 11, then 0, 1, 2, ending on the current month.
                int index = month;
                index++;
                if (index == 12) {
                    index = 0;
                    year++;
                }
                GraphSeries series = new GraphSeries();
                float totalEnergy = 0.0f;
                for (int i = 0; i < data.size(); i++) {
                    totalEnergy += data.get(i);
                }
                float maxValue = Collections.max(data);
                float minValue = Collections.min(data);
                // With fewer than twelve values the scale starts at zero, so values 12.5 and 50
                // give labels 50.0, 40.0, 30.0, 20.0, 10.0 and 0.0 from the top.
                if (data.size() < 12) {
                    minValue = 0;
                }
                for (int i = 0; i <= 5; i++) { //six scale labels, from max at the top down to min
                    float key = minValue + (maxValue - minValue) * (i/5f);
                    scaleLabels[5-i] = String.format("%.1f", key);
                }
                int subValuePoint = -1;
                for (int i = 0; i < 12; i++) {
                    GraphPoint p = new GraphPoint();
                    p.setIndex(i);
                    p.setLabel(months[index]);
                    // Map keys are 1-based months, hence index+1; months missing from the reply
                    // plot as 0.
                    if(effective.contains(index+1)){
                        p.setValue(map.get(index + 1));
                    }
                    else{
                        p.setValue(0);
                    }
                    series.addPoint(p);
                    // Records the position that holds January (index 0) and passes it to
                    // setSubValue; with March current that is position 9.
                    if(index==0) subValuePoint = i;
                    index++;
                    if(index==12) 
                    	index=0;
                }
                scaleAdapter.notifyDataSetChanged();
                //change the width of the layout
                ViewGroup.LayoutParams params = energyGraph.getLayoutParams();
                // One 50 dp column per month.
                params.width = ViewUtils.dpToPx(getActivity(), 50) * 12;
                energyGraph.setLayoutParams(params);
                energyGraph.setSubValue(subValuePoint);
                energyGraph.setLineToFill(0);
                energyGraph.setSeries(series); //draw the line
                // Cost is the tariff price times the summed energy; the unit text comes from
                // unit_price at the stored price-unit position.
                float cost = tariff.getPrice() * totalEnergy;
                energyView.setText(getString(R.string.format_energy_float, totalEnergy)); //energy
                costView.setText(ViewUtils.formatValue(cost) + " " + getResources().getStringArray(R.array.unit_price)[tariff.getPriceUnit()]); //cost
                // Posted 20 ms later so the scroll runs after the new width is laid out; scrolling
                // to the width minus 400 px keeps the latest months in view.
                new Handler().postDelayed(new ScrollToRunnable(this, params.width - 400), 20);
            }
        }
    }

    private void requestData() {
        if (attached) {
            // Each call starts a fresh thread, and replies reach loadYearData through handler.
            QueryMonthEnergyTask task = new QueryMonthEnergyTask(getActivity(), macAddress, handler);
            new Thread(task).start();
        }
    }

    private void bindViews() {
        energyGraph = (LineGraph) rootView.findViewById(R.id.energy_graph);
        scrollView = (HorizontalScrollView) rootView.findViewById(R.id.horizontal_scroll2);
        energyView = (TextView) rootView.findViewById(R.id.tv_energy);
        costView = (TextView) rootView.findViewById(R.id.tv_cost);
        scaleList = (ListView) rootView.findViewById(R.id.energy_scale);
        unitView = (TextView) rootView.findViewById(R.id.energy_unit);
        unitView.setText("KWH");
        scaleAdapter = new ArrayAdapter<String>(getActivity(), R.layout.energy_scale_list_item, scaleLabels);
        scaleList.setAdapter(scaleAdapter);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        menuActivity = (EnergyMenuActivity) activity;
        // attached gates loadYearData and requestData, so replies that arrive after onDetach draw
        // nothing.
        attached = true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.energy_year_content_layout, null);
        device = menuActivity.device;
        macAddress = device.getMacAddress();
        // Price and price unit are read from these preferences on each redraw.
        tariff = new Preferences(getActivity());
        bindViews();
        energyGraph.setUnit("KWH"); //set unit
        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        attached = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        requestData();
    }
}
