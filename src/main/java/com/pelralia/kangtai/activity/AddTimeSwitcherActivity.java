/*
 * Collects one timer entry: a time from the picker, an on/off choice and a set of weekdays. The
 * activity binds to NetworkService in onResume and unbinds in onDestroy. When save is tapped it
 * packs the choices into a TimeSwitcher, sends it to the service as message 4114 or 4167 depending
 * on the timerType extra, and then closes. The seven day toggles live in plain boolean fields.
 * onClick flips them, and buildTimeSwitcher reads them in the order day1 to day7.
 */
package com.pelralia.kangtai.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.pelralia.kangtai.domain.TimeSwitcher;
import com.pelralia.kangtai.service.NetworkService;
import com.pelralia.kangtai.util.TimeSwitchUtil;
import com.pelralia.kangtai.widget.CustomTimePicker;
import com.pelralia.unonu.R;

import java.util.Calendar;
import java.util.Map;

/**
 * 添加一个定时器
 */
public class AddTimeSwitcherActivity extends Activity implements View.OnClickListener {

    private CustomTimePicker timePicker;
    private RadioGroup radioGroup;
    RadioButton onButton;
    RadioButton offButton;

    /**
     * Taken from the "useNum" extra, which defaults to 1. It is cast to a byte when the
     * TimeSwitcher is built, so any value above 127 wraps around.
     */
    private int useNum;
    private String mac;
    /**
     * Chooses the radio button labels in initViews. Values 0 to 2 give ON/OFF, 3 gives up/down and
     * 4 gives high/low. Any other value leaves the labels as the layout set them.
     */
    private int rfType;
    /**
     * Only "Timer" and "RFTimer" cause save to send anything. With any other value, or null, save
     * just closes the screen.
     */
    private String timerType;
    /**
     * Forwarded to the service only on the "RFTimer" path.
     */
    private String chooseTemperature;
    private String addressCode;

    private TextView day1View;
    private TextView day2View;
    private TextView day3View;
    private TextView day4View;
    private TextView day5View;
    private TextView day6View;
    private TextView day7View;

    /**
     * Each flag starts unselected and is flipped by a tap on its day view in onClick, so a second
     * tap clears it again.
     */
    private boolean day1Selected = false;
    private boolean day2Selected = false;
    private boolean day3Selected = false;
    private boolean day4Selected = false;
    private boolean day5Selected = false;
    private boolean day6Selected = false;
    private boolean day7Selected = false;

    private final int selectedColor = Color.parseColor("#E0E721");
    private final int unselectedColor = Color.parseColor("#aeaeae");

    /**
     * Written into the TimeSwitcher as 1 when true and as 0 otherwise.
     */
    boolean enabled = true;

    //handler
    private final TimeSwitcherHandler handler = new TimeSwitcherHandler(this);

    /**
     * Null until the service connection is up. save and unbindNetworkService both check it before
     * they send anything.
     */
    Messenger serviceMessenger;
    /**
     * Wraps the handler. It is attached as replyTo on the unregister message so the service can
     * tell which client is leaving.
     */
    final Messenger replyMessenger = new Messenger(handler);

    //serviceConnection
    private final ServiceConnection serviceConnection = new TimeSwitcherServiceConnection(this);

    //bind service
    private void bindNetworkService(){
        Intent intent = new Intent(this, NetworkService.class);
        // BIND_AUTO_CREATE starts the service if it is not already running.
        bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    //unbind service
    private void unbindNetworkService(){
        // serviceMessenger is set only once the connection is up. If it never came up there is
        // nothing to unregister, but the binding made in onResume is still released.
        if(serviceMessenger != null){
            try {
                // 2: unregister this client from the service
                Message msg = Message.obtain(null, 2);
                msg.replyTo = replyMessenger;
                serviceMessenger.send(msg);
            } catch (RemoteException e) {
            }
        }
        unbindService(serviceConnection);
    }

    //initViews
    private void initViews(){
        timePicker = (CustomTimePicker)findViewById(R.id.ctp);
        //设置为24小时制
        timePicker.setIs24HourView(true);
        //当前时间
        Calendar calendar = Calendar.getInstance();
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        // Only the hour is taken from the clock. The minute keeps whatever value the picker starts
        // with.
        timePicker.setCurrentHour(hour);

        radioGroup = (RadioGroup)findViewById(R.id.rf_rGroup);
        onButton = (RadioButton)findViewById(R.id.rb_on);
        offButton = (RadioButton)findViewById(R.id.rb_off);
        switch (rfType) {
            case 0:
                onButton.setText(this.getResources().getString(R.string.ON));
                offButton.setText(this.getResources().getString(R.string.OFF));
                break;
            case 1:
                onButton.setText(this.getResources().getString(R.string.ON));
                offButton.setText(this.getResources().getString(R.string.OFF));
                break;
            case 2:
                onButton.setText(this.getResources().getString(R.string.ON));
                offButton.setText(this.getResources().getString(R.string.OFF));
                break;
            case 3:
                onButton.setText(this.getResources().getString(R.string.up));
                offButton.setText(this.getResources().getString(R.string.down));
                break;
            case 4:
                onButton.setText(this.getResources().getString(R.string.high));
                offButton.setText(this.getResources().getString(R.string.low));
                break;
        }
        // The mode listener is attached only after the labels are set for rfType.
        radioGroup.setOnCheckedChangeListener(new TimeSwitcherModeListener(this));

        day7View = (TextView)findViewById(R.id.tv_day7);
        day1View = (TextView)findViewById(R.id.tv_day1);
        day2View = (TextView)findViewById(R.id.tv_day2);
        day3View = (TextView)findViewById(R.id.tv_day3);
        day4View = (TextView)findViewById(R.id.tv_day4);
        day5View = (TextView)findViewById(R.id.tv_day5);
        day6View = (TextView)findViewById(R.id.tv_day6);

        // All seven day views share this activity as their listener, and onClick tells them apart
        // by view id.
        day7View.setOnClickListener(this);
        day6View.setOnClickListener(this);
        day5View.setOnClickListener(this);
        day4View.setOnClickListener(this);
        day3View.setOnClickListener(this);
        day2View.setOnClickListener(this);
        day1View.setOnClickListener(this);
    }

    /*
     * 将界面上用户填选的值，转换成TimeSwitcher对象
     */
    private TimeSwitcher buildTimeSwitcher(){
        // 用户在界面上选择的时刻
        int userHour = timePicker.getCurrentHour();
        int userMinute = timePicker.getCurrentMinute();

        // 换算成 targetHour, targetMinute 和 distance
        Map<String, Integer> forward = TimeSwitchUtil.computeForwardTarget(userHour, userMinute);
        // The util returns a map keyed "targetHour", "targetMinute" and "distance". Unboxing a
        // missing key into an int throws NullPointerException.
        int targetHour = forward.get("targetHour");
        int targetMinute = forward.get("targetMinute");
        int distanceDays = forward.get("distance");

        // 把七天的选择打包转为 weekFlag 字节
        boolean[] daySelected = new boolean[]{
            day1Selected, day2Selected, day3Selected, day4Selected, day5Selected, day6Selected, day7Selected
        };

        byte weekFlag;
        // With a distance of 0 the selected days are encoded as they are. Otherwise the util
        // receives the day offset so it can shift the selection by that many days.
        if (distanceDays == 0) {
            weekFlag = TimeSwitchUtil.encodeWeekdays(daySelected, true);
        } else {
            weekFlag = TimeSwitchUtil.encodeShiftedWeekdays(daySelected, distanceDays, true);
        }

        // Hours from 0 to 23 and minutes from 0 to 59 fit in a byte without loss. The third
        // argument is always 1.
        return new TimeSwitcher((byte)useNum, weekFlag, 1, enabled?1:0, (byte)targetHour, (byte)targetMinute);
    }

    //click event
    public void cancel(View view){
        finish();
    }

    public void goBack(View view){
        finish();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_day7:
                day7Selected = !day7Selected;
                day7View.setTextColor(day7Selected ? selectedColor : unselectedColor);
                break;
            case R.id.tv_day1:
                day1Selected = !day1Selected;
                day1View.setTextColor(day1Selected ? selectedColor : unselectedColor);
                break;
            case R.id.tv_day2:
                day2Selected = !day2Selected;
                day2View.setTextColor(day2Selected ? selectedColor : unselectedColor);
                break;
            case R.id.tv_day3:
                day3Selected = !day3Selected;
                day3View.setTextColor(day3Selected ? selectedColor : unselectedColor);
                break;
            case R.id.tv_day4:
                day4Selected = !day4Selected;
                day4View.setTextColor(day4Selected ? selectedColor : unselectedColor);
                break;
            case R.id.tv_day5:
                day5Selected = !day5Selected;
                day5View.setTextColor(day5Selected ? selectedColor : unselectedColor);
                break;
            case R.id.tv_day6:
                day6Selected = !day6Selected;
                day6View.setTextColor(day6Selected ? selectedColor : unselectedColor);
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_time_switch_layout);

        Intent intent = getIntent();
        if(intent != null){
            // The defaults apply only when an extra is absent. String extras stay null when they
            // are missing.
            useNum = intent.getIntExtra("useNum", 1);
            mac = intent.getStringExtra("mac");
            timerType = intent.getStringExtra("timerType");
            addressCode = intent.getStringExtra("addressCode");
            rfType = intent.getIntExtra("rfType", 0);//若无此值，取默认值0
            chooseTemperature = intent.getStringExtra("if_choose_temperature");
        }
        // initViews has to run after rfType is read, because the radio labels depend on it.
        initViews();
    }

    @Override
    protected void onDestroy() {
        // The service is unbound before the activity is torn down.
        unbindNetworkService();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        bindNetworkService();
    }

    //保存
    public void save(View view){
        // Before the service has connected, the tap does nothing.
        if (serviceMessenger == null) {
            return;
        }
        // The entry is built only after the connection check, so nothing is computed while the
        // service is still unbound.
        TimeSwitcher ts = buildTimeSwitcher();
        if (timerType!=null&&"Timer".equals(timerType)) {
            Bundle bundle = new Bundle();
            bundle.putParcelable("time_switcher", ts);
            bundle.putString("mac", mac);
            try {
                // The bundle goes as the message obj, with what 4114. A RemoteException is ignored
                // and the screen still closes.
                serviceMessenger.send(Message.obtain(null, 4114, bundle));
            } catch (RemoteException e) {
            }
        }else if(timerType!=null&&"RFTimer".equals(timerType)){
            Bundle bundle = new Bundle();
            bundle.putParcelable("time_switcher", ts);
            bundle.putString("mac", mac);
            bundle.putString("if_choose_temperature", chooseTemperature);
            // "addressCode" is put in the bundle only when it is non-null and non-empty. Otherwise
            // the key is simply left out.
            if (addressCode!=null&&!"".equals(addressCode)) {
                bundle.putString("addressCode", addressCode);
            }
            try {
                serviceMessenger.send(Message.obtain(null, 4167, bundle));
            } catch (RemoteException e) {
            }
        }
        // The screen closes whether or not a message was sent, including when timerType matched
        // neither value.
        finish();
    }

}
