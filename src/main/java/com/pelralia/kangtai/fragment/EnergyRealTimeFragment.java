/*
 * Keeps a live meter panel for one device up to date over a Messenger link to NetworkService. A
 * Timer thread asks the service for a reading every 5 seconds through requestRealTime.
 * RealTimeHandler redraws on message 12295, and updateValues reads the numbers from the Device
 * object shared with EnergyMenuActivity rather than from the message. The attached flag gates both
 * requests and redraws, and requests also need serviceMessenger. The service is bound in onResume
 * and unbound in onStop.
 */
package com.pelralia.kangtai.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelralia.kangtai.activity.EnergyMenuActivity;
import com.pelralia.kangtai.domain.Device;
import com.pelralia.kangtai.domain.MeterReading;
import com.pelralia.kangtai.service.NetworkService;
import com.pelralia.unonu.R;

import java.math.BigDecimal;
import java.util.Timer;

/**
 * Shows live power, power factor and reactive energy, as the plug's meter reply carries them
 * (MeterReading keeps them as power factor and reactive energy). It polls the service every 5 seconds
 * through a Timer and redraws when the service posts 12295.
 */
public class EnergyRealTimeFragment extends Fragment {

    private EnergyMenuActivity menuActivity;
    private View rootView;
    private TextView powerFactorView;
    private TextView reactiveEnergyView;
    private TextView powerView;
    private Device device;
    
    /**
     * Set by RealTimeServiceConnection when the service connects and cleared on disconnect; while
     * it is null, requests are skipped.
     */
    Messenger serviceMessenger;
    /**
     * Only the first connection sends a request at once; later reconnects wait for the next timer
     * tick.
     */
    boolean firstConnect = true;
    /**
     * True from onAttach to onDetach, and also read on the Timer thread in requestRealTime.
     */
    private boolean attached;
    
    private Timer pollTimer;
    
    private final RealTimeHandler handler = new RealTimeHandler(this);
    /**
     * Handed to the service as replyTo, so its messages land in RealTimeHandler.
     */
    final Messenger replyMessenger = new Messenger(handler);
    
    private final ServiceConnection connection = new RealTimeServiceConnection(this);


    private void initViews(){
        powerFactorView = (TextView) rootView.findViewById(R.id.electric_current);
        reactiveEnergyView = (TextView) rootView.findViewById(R.id.voltage);
        powerView = (TextView) rootView.findViewById(R.id.real_time_power);
    }
    
    final void updateValues(){
        if (attached) {
			MeterReading meter = device.getMeter();
			float power = meter.getPower();
			// Rounds half up to two decimals, so 0.876 becomes 0.88; reactive energy below is
			// shown unrounded.
			float roundedPower = new BigDecimal(power).setScale(2,BigDecimal.ROUND_HALF_UP).floatValue();
			powerView.setText(roundedPower + "");
			float powerFactor = meter.getPowerFactor();
			float roundedPowerFactor = new BigDecimal(powerFactor).setScale(2,BigDecimal.ROUND_HALF_UP).floatValue();
			powerFactorView.setText(roundedPowerFactor + "");
			reactiveEnergyView.setText(meter.getReactiveEnergy() + "");
		}
    }

    private void bindNetworkService(){
        menuActivity.bindService(new Intent(menuActivity, NetworkService.class), connection, Context.BIND_AUTO_CREATE);
    }
    
    private void unbindNetworkService(){
        if(serviceMessenger != null){
            try {
                // Code 2 carries replyMessenger before the unbind, mirroring the code 1 message
                // sent on connect.
                Message msg = Message.obtain(null, 2);
                msg.replyTo = replyMessenger;
                serviceMessenger.send(msg);
            } catch (RemoteException e) {}
        }
        menuActivity.unbindService(connection);
    }

    final void requestRealTime(){
        if (attached && serviceMessenger != null) {
            try {
                // The device's MAC address is the message payload in obj.
                serviceMessenger.send(Message.obtain(null, 4133, device.getMacAddress()));
            } catch (RemoteException e) {}
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        menuActivity = (EnergyMenuActivity) activity;
        attached = true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.real_time_layout, null);
        device = menuActivity.device;
        initViews();
        pollTimer = new Timer();
        // The first request comes after 5 seconds, then one every 5 seconds at a fixed rate on the
        // Timer's own thread.
        pollTimer.scheduleAtFixedRate(new RealTimeTimerTask(this), 5000, 5000);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Ends the poll thread that onCreateView started.
        pollTimer.cancel();
        super.onDestroyView();
    }
    
    @Override
    public void onDetach() {
        super.onDetach();
        attached = false;
    }
    
    @Override
    public void onPause(){
        super.onPause();
    }
    
    @Override
    public void onResume() {
        super.onResume();
        bindNetworkService();
    }
    
    @Override
    public void onStop() {
        unbindNetworkService();
        super.onStop();
    }

}
