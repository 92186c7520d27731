/*
 * Collects a start and an end date-time for an anti-theft entry and sends it to NetworkService
 * through a Messenger. Each date comes from a text view shown in yyyy-MM-dd form, and the click
 * listeners change it through setStartDate and setStopDate. The hour and minute come from two
 * 24-hour pickers. The service is bound in onResume, and save sends nothing until serviceMessenger
 * is non-null. On save, both values become epoch seconds and are checked so that start comes
 * before stop. They are then sent in a Bundle with the device mac under message code 4130, and the
 * screen closes.
 */
package com.pelralia.kangtai.activity;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.pelralia.kangtai.domain.AntiThief;
import com.pelralia.kangtai.service.NetworkService;
import com.pelralia.kangtai.util.TimeSwitchUtil;
import com.pelralia.kangtai.widget.CustomTimePicker;
import com.pelralia.unonu.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class AddAntiThiefActivity extends FragmentActivity {

    private TextView startDateView;
    private TextView stopDateView;
    private CustomTimePicker startTimePicker;
    private CustomTimePicker stopTimePicker;
    /**
     * Device address read from the launching Intent's "mac" extra. It is null if the extra is
     * absent, and it is passed unchanged in the save Bundle.
     */
    private String mac;
    /**
     * Created in onCreate before initViews, which needs it to show today's date. It is also
     * exposed through getDateFormat.
     */
    private DateFormat dateFormat;
    
    Messenger serviceMessenger;
    /**
     * The reply Messenger wraps this handler and is attached as replyTo on the message sent while
     * unbinding.
     */
    private final AddAntiThiefHandler handler = new AddAntiThiefHandler(this);
    final Messenger replyMessenger = new Messenger(handler);
    
    private final ServiceConnection connection = new AddAntiThiefServiceConnection(this);
    private void bindNetworkService(){
        Intent intent = new Intent(this, NetworkService.class);
        bindService(intent, connection, Context.BIND_AUTO_CREATE);
    }
    private void unbindNetworkService(){
        // serviceMessenger is only set once the service connects; the binding made in onResume
        // is released either way.
        if(serviceMessenger != null ){
            try {
                // Message code 2 goes out with replyMessenger as replyTo. A RemoteException is
                // swallowed so that unbindService below still runs.
                Message msg = Message.obtain(null, 2);
                msg.replyTo = replyMessenger;
                serviceMessenger.send(msg);
            } catch (RemoteException e) {
            }
        }
        unbindService(connection);
    }

    private void initViews() {
        startDateView = (TextView) findViewById(R.id.tv_start_date);
        stopDateView = (TextView) findViewById(R.id.tv_stop_date);
        String date = dateFormat.format(new Date());//当前时间
        startDateView.setText(date);//设置开始时间
        startDateView.setOnClickListener(new AddAntiThiefDateClickListener(this));//选择开始日期
        stopDateView.setText(date);//设置结束时间
        stopDateView.setOnClickListener(new StopDatePickListener(this));//选择结束日期
        startTimePicker = (CustomTimePicker) findViewById(R.id.ctp_start_time);//开始时间
        stopTimePicker = (CustomTimePicker) findViewById(R.id.ctp_stop_time);//结束时间
        //显示24小时
        startTimePicker.setIs24HourView(true);
        stopTimePicker.setIs24HourView(true);
        //显示当前时间
        Calendar calendar = Calendar.getInstance();
        // Only the hour is taken from the current time; the minute is not set here.
        startTimePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
        stopTimePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
    }

    public DateFormat getDateFormat() {
        return dateFormat;
    }

    public void setStartDate(String date) {
        startDateView.setText(date);
    }

    public String getStartDate() {
        return startDateView.getText().toString().trim();
    }

    public void setStopDate(String date) {
        stopDateView.setText(date);
    }

    public String getStopDate() {
        return stopDateView.getText().toString().trim();
    }

    public void cancel(View v) {
        finish();
    }

    public void goBack(View v) {
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent it = getIntent();
        if(it != null){
            mac = it.getStringExtra("mac");
        }//设置显示格式
        // Must be assigned before initViews runs, because initViews formats today's date with it.
        dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        setContentView(R.layout.add_anti_thief_layout);
        initViews();
    }

    @Override
    protected void onDestroy() {
        unbindNetworkService();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        bindNetworkService();
    }
    
    public void save(View v) {
        AntiThief antiThief = buildAntiThief();

        // Before the service has connected, serviceMessenger is null and the tap does nothing.
        if (antiThief != null && serviceMessenger != null) {
            Bundle bundle = new Bundle();
            bundle.putParcelable("anti_thief", antiThief);
            bundle.putString("mac", mac);
            
            try {
                // Message code 4130 carries the AntiThief under "anti_thief" and the mac under
                // "mac". A failed send is ignored and the screen still finishes.
                serviceMessenger.send(Message.obtain(null, 4130, bundle));
            } catch (RemoteException e) {
            }
            
            finish();
        }
    }

    private AntiThief buildAntiThief() {
        // TimeSwitchUtil.parseDateTime combines the date text with the picker's hour and minute
        // into a long. The long is divided by 1000 below, so it is handled as milliseconds.
        long start = TimeSwitchUtil.parseDateTime(startDateView.getText().toString().trim(),
                startTimePicker.getCurrentHour(), startTimePicker.getCurrentMinute());
        long stop = TimeSwitchUtil.parseDateTime(stopDateView.getText().toString().trim(), stopTimePicker
                .getCurrentHour(), stopTimePicker.getCurrentMinute());
        // Equal or reversed times are rejected with a toast and a null return, so save does
        // nothing and the screen stays open. For example, 10:00 to 10:00 on the same date fails.
        if (start >= stop) {
            Toast.makeText(this, getResources().getString(R.string.add_absence_failed), Toast.LENGTH_SHORT).show();
            return null;
        }
        AntiThief antiThief = new AntiThief();
        antiThief.setFlag((byte) 0x80);
        // Times are stored as whole seconds cast to int. For example, 1,700,000,000,000 ms becomes
        // 1,700,000,000.
        antiThief.setStartTime((int)(start / 1000));
        antiThief.setEndTime((int)(stop / 1000));
        antiThief.setRepeat((byte) 0x1E);

        return antiThief;
    }
}
