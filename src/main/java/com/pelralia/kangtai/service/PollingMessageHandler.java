/*
 * Dispatches messages posted to the server handler, resolving a Device the same ways as the local
 * path and forwarding commands and queries to serverManager instead of udpSender. Two loops run
 * here: 8193 attempts a connect while logged out and reposts itself every 10 s, and 4099 sends a
 * keep-alive every 5 s. 8200 tears down the session, clears every relay-online flag, restarts the
 * connect loop at once and notifies the incoming handler. Every message returns true.
 */
package com.pelralia.kangtai.service;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.pelralia.kangtai.domain.AntiThief;
import com.pelralia.kangtai.domain.CountDown;
import com.pelralia.kangtai.domain.Device;
import com.pelralia.kangtai.domain.TimeSwitcher;
import com.pelralia.kangtai.domain.DeviceManager;
import com.pelralia.kangtai.domain.Session;

import java.util.ArrayList;
import java.util.List;

/**
 * Handler for polling and server communication on the polling thread.
 */
class PollingMessageHandler implements Handler.Callback {
    
    /**
     * Owning service, whose handlers and managers every case reads.
     */
    final NetworkService service;
    
    PollingMessageHandler(NetworkService service) {
        this.service = service;
    }
    
    @Override
    public boolean handleMessage(Message msg) {
        switch(msg.what) {
            
            case 8193: {
                // Removing any pending 8193 before reposting keeps exactly one 10 s loop, even
                // when 8193 also arrives from 8200 below.
                service.serverHandler.removeMessages(8193);
                // connect is tried only while logged out, but the loop keeps ticking while logged
                // in, so a later logout is acted on within 10 s.
                if(!Session.getInstance().loggedIn) {
                    service.serverManager.connect(service.serverHandler);
                }
                service.serverHandler.sendEmptyMessageDelayed(8193, 10000);
                break;
            }
            
            case 8194:
                service.restartServerReceiver();
                break;
            
            case 8196: {
                // Presence is queried for each known device; a null list is skipped.
                List<Device> list = service.deviceManager.getDevices();
                if(list != null) {
                    for(Device d : list) {
                        service.serverManager.queryPresence(d);
                    }
                }
                break;
            }
            
            case 4098: {
                // The reconnect is given serverHandler, the same handler this callback serves.
                service.serverManager.reconnect(service.serverHandler);
                break;
            }
            
            case 4099: {
                // repeats every 5 seconds
                service.serverManager.sendKeepAlive();
                // Unlike 8193, no removeMessages is done here, so each extra 4099 adds another 5 s
                // chain.
                service.serverHandler.sendEmptyMessageDelayed(4099, 5000);
                break;
            }
            
            case 4167: {
                Bundle bundle = (Bundle) msg.obj;
                String mac = bundle.getString("mac");
                Device d = service.deviceManager.findDevice(mac);
                if(d != null) {
                    service.serverManager.sendRFTimerSetup(d, bundle);
                }
                break;
            }
            
            case 4114: {
                Bundle bundle = (Bundle) msg.obj;
                String mac = bundle.getString("mac");
                // timeSwitcher is read before the lookup but used only when the device is found.
                TimeSwitcher timeSwitcher = (TimeSwitcher) bundle.getParcelable("time_switcher");
                Device d = service.deviceManager.findDevice(mac);
                if(d != null) {
                    service.serverManager.sendTimeSwitcher(d, timeSwitcher);
                }
                break;
            }
            
            case 4116: {
                Bundle bundle = (Bundle) msg.obj;
                String mac = bundle.getString("mac");
                Device d = service.deviceManager.findDevice(mac);
                ArrayList<TimeSwitcher> list = bundle.getParcelableArrayList("time_switcher_list");
                // Here an empty list is skipped as well as a null one.
                if(d !=  null && list != null && !list.isEmpty()) {
                    service.serverManager.deleteTimeSwitchers(d, list);
                }
                break;
            }
            
            case 4103: {
                Device d = (Device) msg.obj;
                // No null check: the Device from msg.obj goes straight to queryNewVersion.
                service.serverManager.queryNewVersion(d);
                break;
            }
            
            case 4115: {
                Device d = (Device) msg.obj;
                if(d != null) {
                    service.serverManager.queryTimeSwitchers(d);
                }
                break;
            }
            
            case 4101: {
                Device d = (Device) msg.obj;
                // Same as above, with no null check before queryDeviceInfo.
                service.serverManager.queryDeviceInfo(d);
                break;
            }
            
            case 4168: {
                Bundle bundle = (Bundle) msg.obj;
                String mac = bundle.getString("mac");
                Device d = service.deviceManager.findDevice(mac);
                if(d != null) {
                    service.serverManager.queryRfTimers(d, bundle);
                }
                break;
            }
            
            case 4163: {
                Bundle bundle = (Bundle) msg.obj;
                String mac = bundle.getString("mac");
                Device d = service.deviceManager.findDevice(mac);
                if(d != null) {
                    service.serverManager.clearCountDown(d);
                }
                break;
            }
            
            case 4129: {
                Bundle bundle = (Bundle) msg.obj;
                // The Device comes from the "item" parcel and is not null-checked.
                Device device = (Device) bundle.getParcelable("item");
                service.serverManager.sendRfControl(device, bundle);
                break;
            }
            
            case 4176: {
                Bundle bundle = (Bundle) msg.obj;
                String mac = bundle.getString("mac");
                Device d = service.deviceManager.findDevice(mac);
                if(d != null) {
                    service.serverManager.deleteRfTimers(d, bundle);
                }
                break;
            }
            
            case 4113: {
                // msg.obj is a MAC string in this case.
                String addr = (String) msg.obj;
                Device d = service.deviceManager.findDevice(addr);
                if(d != null) {
                    service.serverManager.sendPowerToggle(d);
                }
                break;
            }
            
            case 8198: {
                // Only relays 12293 to the incoming handler; nothing is sent to the server.
                service.incomingHandler.sendEmptyMessage(12293);
                break;
            }
            
            case 4165: {
                Bundle bundle = (Bundle) msg.obj;
                String mac = bundle.getString("mac");
                Device d = service.deviceManager.findDevice(mac);
                if(d != null) {
                    CountDown countDown = (CountDown) bundle.getParcelable("count_down");
                    service.serverManager.sendCountDown(d, countDown);
                }
                break;
            }
            
            case 4130: {
                Bundle bundle = (Bundle) msg.obj;
                String mac = bundle.getString("mac");
                Device d = service.deviceManager.findDevice(mac);
                if(d != null) {
                    AntiThief antiThief = (AntiThief) bundle.getParcelable("anti_thief");
                    service.serverManager.sendAntiThief(d, antiThief);
                }
                break;
            }
            
            case 4166: {
                Device d = (Device) msg.obj;
                if(d != null) {
                    service.serverManager.queryCountDown(d);
                }
                break;
            }
            
            case 4131: {
                Device d = (Device) msg.obj;
                if(d != null) {
                    service.serverManager.queryAntiThief(d);
                }
                break;
            }
            
            case 4133: {
                Device d = (Device) msg.obj;
                if(d != null) {
                    service.serverManager.queryMeter(d);
                }
                break;
            }
            
            case 4105: {
                Device d = (Device) msg.obj;
                // There is no null check before queryPowerState.
                service.serverManager.queryPowerState(d);
                break;
            }
            
            case 8200: {
                //set logged in -- false
                service.serverHandler.removeMessages(8200);
                // The session is cleared before 8193 is posted. The connect loop then finds
                // loggedIn false and calls connect immediately rather than waiting up to 10 s.
                Session.getInstance().loggedIn = false;
                Session.getInstance().sessionKey = null;
                DeviceManager.getInstance().clearRelayOnline();
                service.serverHandler.sendEmptyMessage(8193);
                service.incomingHandler.sendEmptyMessage(12294);
                // Removing then re-sending leaves exactly one 12290 pending on the incoming
                // handler, however many were queued.
                service.incomingHandler.removeMessages(12290);
                service.incomingHandler.sendEmptyMessage(12290);
                break;
            }
            
            case 4104: {
                Device d = (Device) msg.obj;
                // Both a non-null device and a loaded firmware version are needed before
                // updateFirmware is called.
                if(d != null && d.getFirmwareVersion() != null)
                    service.serverManager.updateFirmware(d);
                break;
            }
        }
        // Returning true marks the message as consumed, including unmatched codes.
        return true;
    }
    
}
