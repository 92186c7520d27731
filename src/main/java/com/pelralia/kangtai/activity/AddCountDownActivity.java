/*
 * Builds a countdown entry from an hour/minute picker and an on/off radio choice, and sends it to
 * NetworkService through a Messenger. The service is bound in onResume and unbound in onDestroy.
 * Before unbinding, when serviceMessenger is set, a code-2 message carrying replyMessenger is
 * sent. save builds the CountDown and packs it with the device mac into a Bundle. It then sends
 * the Bundle under code 4165 and returns RESULT_OK before finishing.
 */
package com.pelralia.kangtai.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.pelralia.kangtai.domain.CountDown;
import com.pelralia.kangtai.service.NetworkService;
import com.pelralia.kangtai.widget.CustomCountDownPicker;
import com.pelralia.unonu.R;

public class AddCountDownActivity extends Activity {

    private CustomCountDownPicker countDownPicker;
    private RadioGroup radioGroup;
    RadioButton onRadioButton;
    RadioButton offRadioButton;
    /**
     * Defaults to true, so an untouched radio group produces switchAction 1.
     */
    boolean isOn = true;
    private String mac;
    /**
     * Taken from the "useNum" extra, or 1 when the extra is missing. It becomes the countdown's
     * index.
     */
    private int useNum;
    
    Messenger serviceMessenger;
    private final CountDownHandler handler = new CountDownHandler(this);
    final Messenger replyMessenger = new Messenger(handler);
    
    private final ServiceConnection connection = new CountDownServiceConnection(this);
    private void bindNetworkService() {
        Intent intent = new Intent(this, NetworkService.class);
        bindService(intent, connection, Context.BIND_AUTO_CREATE);
    }
    private void unbindNetworkService() {
        if(serviceMessenger != null){
            try {
                Message msg = Message.obtain(null, 2);
                msg.replyTo = replyMessenger;
                serviceMessenger.send(msg);
            } catch (RemoteException e) {
            }
        }
        unbindService(connection);
    }

    private void initViews() {
        countDownPicker = (CustomCountDownPicker) findViewById(R.id.ccdp);
        // The picker starts at 0:00, so saving without a change sends a duration of 0.
        countDownPicker.setCurrentHour(0);
        countDownPicker.setCurrentMinute(0);
        radioGroup = (RadioGroup) findViewById(R.id.rf_rGroup);
        onRadioButton = (RadioButton) findViewById(R.id.rb_on);
        offRadioButton = (RadioButton) findViewById(R.id.rb_off);
        radioGroup.setOnCheckedChangeListener(new CountDownModeListener(this));
    }

    private CountDown buildCountDown() {
        // The duration is in seconds. For example, 1 hour 30 minutes gives 3600 + 1800 = 5400.
        int time = 60 * 60 * countDownPicker.getCurrentHour() + 60 * countDownPicker.getCurrentMinute();
        CountDown countDown = new CountDown();
        // The index field carries useNum, and the cast to byte keeps only the low 8 bits.
        countDown.setIndex((byte) useNum);
        countDown.setFlag((byte) 0x80);
        countDown.setDuration(time);
        // The switchAction field holds 1 when the on radio button is chosen and 0 when off is chosen.
        countDown.setSwitchAction(isOn ? 1 : 0);
        return countDown;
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
            // If there is no Intent at all, useNum stays 0 and mac stays null.
            this.useNum = it.getIntExtra("useNum",1);
            this.mac = it.getStringExtra("mac");
        }
        setContentView(R.layout.add_count_down_layout);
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
        // Before the service has connected, the tap does nothing.
        if (serviceMessenger == null) {
            return;
        }
        CountDown countDown = buildCountDown();
        
        Bundle bundle = new Bundle();
        bundle.putParcelable("count_down", countDown);
        bundle.putString("mac", mac);
        
        try {
            // Code 4165 carries the CountDown under "count_down" and the mac under "mac". A failed
            // send is ignored and RESULT_OK is still returned.
            serviceMessenger.send(Message.obtain(null, 4165, bundle));
        } catch (RemoteException e) {
        }
        
        setResult(RESULT_OK, new Intent());
        finish();
    }
}
