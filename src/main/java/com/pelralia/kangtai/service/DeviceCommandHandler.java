/*
 * Dispatches messages posted to the local handler by their what code and forwards each one to
 * udpSender. The target Device comes from one of three places: msg.obj itself, a MAC string in
 * msg.obj looked up through deviceManager, or a Bundle whose "mac" key is looked up or whose
 * "item" parcel is used directly. Message 4097 drives a repeating cycle that posts the six
 * broadcast codes 20481–20486 and then posts itself again. Message 4100 keeps a per-device
 * heartbeat going every 5 s. All shared state lives in the NetworkService fields: the handlers,
 * the managers and localReceiver.
 */
package com.pelralia.kangtai.service;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.pelralia.kangtai.domain.AntiThief;
import com.pelralia.kangtai.domain.CountDown;
import com.pelralia.kangtai.domain.Device;
import com.pelralia.kangtai.domain.TimeSwitcher;
import com.pelralia.kangtai.domain.Session;
import com.pelralia.kangtai.engine.LocalReceiver;

import java.util.ArrayList;

/**
 * Handler for device commands on the local worker thread.
 */
class DeviceCommandHandler implements Handler.Callback {
    
    /**
     * Owning service, read on every message for its handlers, deviceManager, udpSender,
     * serverManager and localReceiver, and written only by 8193 (localReceiver).
     */
    final NetworkService service;
    
    DeviceCommandHandler(NetworkService service) {
        this.service = service;
    }
    
    @Override
    public boolean handleMessage(Message msg) {
        // Codes without a case fall through the switch and are still reported as handled.
        switch (msg.what) {
            
            case 4097: {
                // schedule one round of local polls, then repeat
                service.localHandler.removeMessages(4097);
                // The removal only drops a pending 4097, not broadcasts already queued. A 4097
                // posted mid-cycle therefore restarts the timing, while the earlier cycle's
                // remaining broadcasts still fire, and only one loop continues.
                service.localHandler.sendEmptyMessageDelayed(20481, 100);
                service.localHandler.sendEmptyMessageDelayed(20482, 500);
                service.localHandler.sendEmptyMessageDelayed(20483, 1000);
                service.localHandler.sendEmptyMessageDelayed(20484, 1500);
                service.localHandler.sendEmptyMessageDelayed(20485, 2000);
                service.localHandler.sendEmptyMessageDelayed(20486, 2500);
                // Reposting at 3000 ms, after the last broadcast at 2500 ms, keeps the loop
                // running until a 4097 is removed elsewhere. For example, a cycle started at t=0
                // broadcasts at 100, 500, 1000, 1500, 2000 and 2500 ms, and the next cycle begins
                // at 3000 ms.
                service.localHandler.sendEmptyMessageDelayed(4097, 3000);
                break;
            }
            
            case 4100: {
                // Here msg.obj is a MAC string, not a Device.
                String addr = (String) msg.obj;
                Device d = service.deviceManager.findDevice(addr);
                if(d != null) {
                    service.udpSender.sendHeartbeat(d);
                    // The next tick is keyed by the found device's own MAC. The chain ends as soon
                    // as findDevice returns null, so a device that disappears stops being pinged
                    // within 5 s. Nothing removes earlier 4100 messages, so each extra 4100 for
                    // the same device starts another independent 5 s chain.
                    service.localHandler.sendMessageDelayed(service.localHandler.obtainMessage(4100, d.getMacAddress()), 5000);
                }
                break;
            }
            
            case 4113: {
                String addr = (String) msg.obj;
                Device d = service.deviceManager.findDevice(addr);
                if(d != null) {
                    service.udpSender.sendPowerToggle(d);
                }
                break;
            }
            
            case 4133: {
                // Device-object cases skip the lookup entirely; a null obj simply does nothing.
                Device d = (Device) msg.obj;
                if(d != null) {
                    service.udpSender.queryMeter(d);
                }
                break;
            }
            
            case 8199: {
                String addr = (String) msg.obj;
                Device d = service.deviceManager.findDevice(addr);
                if(d != null) {
                    // reset the device's local state and key
                    d.setConnected(false);
                    // The device is marked disconnected and relay-offline, and its key is reset to
                    // the fixed default, before the search goes out. The search therefore runs
                    // against the reset state.
                    d.setRelayOnline(false);
                    d.setCipherKey("abcdef1234567890");
                    // The incoming handler is notified with 12290 before searchExistingDevice is
                    // called.
                    service.incomingHandler.sendEmptyMessage(12290);
                    service.udpSender.searchExistingDevice(d);
                }
                break;
            }
            
            case 8197: {
                Device d = (Device) msg.obj;
                if(d != null) {
                    // The local queries need a connected device. The server follow calls are
                    // independent of that and need syncFlag 1 plus a logged-in session holding a
                    // non-null key.
                    if(d.isConnected()) {
                        service.udpSender.queryPowerState(d);
                        service.udpSender.queryDeviceInfo(d);
                    }
                    if(d.getSyncFlag() == 1) {
                        Session session = Session.getInstance();
                        if(session.loggedIn && session.sessionKey != null) {
                            service.serverManager.followPresence(d);
                            service.serverManager.followState(d);
                        }
                    }
                }
                break;
            }
            
            case 4101: {
                Device d = (Device) msg.obj;
                // There is no null check here, so a null obj reaches queryDeviceInfo as is.
                service.udpSender.queryDeviceInfo(d);
                break;
            }
            
            case 4168: {
                // In Bundle cases the "mac" entry picks the device, and the whole bundle is handed
                // on so the sender can read its own payload keys.
                Bundle bundle = (Bundle) msg.obj;
                String mac = bundle.getString("mac");
                Device d = service.deviceManager.findDevice(mac);
                if(d != null) {
                    service.udpSender.queryRfTimers(d, bundle);
                }
                break;
            }
            
            case 4129: {
                Bundle bundle = (Bundle) msg.obj;
                // 4129 and 4102 take the Device from the bundle's "item" parcel without a lookup
                // and pass it on even if it is null.
                Device device = (Device) bundle.getParcelable("item");
                service.udpSender.sendRfControl(device, bundle);
                break;
            }
            
            case 4176: {
                Bundle bundle = (Bundle) msg.obj;
                String mac = bundle.getString("mac");
                Device d = service.deviceManager.findDevice(mac);
                if(d != null) {
                    service.udpSender.deleteRfTimers(d, bundle);
                }
                break;
            }
            
            case 4167: {
                Bundle bundle = (Bundle) msg.obj;
                String mac = bundle.getString("mac");
                Device d = service.deviceManager.findDevice(mac);
                if(d != null) {
                    service.udpSender.sendRFTimerSetup(d, bundle);
                }
                break;
            }
            
            case 4163: {
                Bundle bundle = (Bundle) msg.obj;
                String mac = bundle.getString("mac");
                Device d = service.deviceManager.findDevice(mac);
                if(d != null) {
                    // Only the MAC is read; any other bundle contents are ignored.
                    service.udpSender.clearCountDown(d);
                }
                break;
            }
            
            case 4114: {
                Bundle bundle = (Bundle) msg.obj;
                String mac = bundle.getString("mac");
                Device d = service.deviceManager.findDevice(mac);
                if(d != null) {
                    // If "time_switcher" is absent, getParcelable yields null, and that null is
                    // still sent.
                    TimeSwitcher timeSwitcher = (TimeSwitcher) bundle.getParcelable("time_switcher");
                    service.udpSender.sendTimeSwitcher(d, timeSwitcher);
                }
                break;
            }
            
            case 4116: {
                Bundle bundle = (Bundle) msg.obj;
                String mac = bundle.getString("mac");
                Device d = service.deviceManager.findDevice(mac);
                final ArrayList<TimeSwitcher> list = bundle.getParcelableArrayList("time_switcher_list");
                // Both the device and the list must exist, but an empty list is still passed to
                // deleteTimeSwitchers.
                if(d != null && list != null) {
                    service.udpSender.deleteTimeSwitchers(d, list);
                }
                break;
            }
            
            case 4130: {
                Bundle bundle = (Bundle) msg.obj;
                String mac = bundle.getString("mac");
                Device d = service.deviceManager.findDevice(mac);
                if(d != null) {
                    AntiThief antiThief = (AntiThief) bundle.getParcelable("anti_thief");
                    service.udpSender.sendAntiThief(d, antiThief);
                }
                break;
            }
            
            case 4165: {
                Bundle bundle = (Bundle) msg.obj;
                String mac = bundle.getString("mac");
                Device d = service.deviceManager.findDevice(mac);
                if(d != null) {
                    CountDown countDown = (CountDown) bundle.getParcelable("count_down");
                    service.udpSender.sendCountDown(d, countDown);
                }
                break;
            }
            
            case 4102: {
                Bundle bundle = (Bundle) msg.obj;
                Device d = (Device) bundle.getParcelable("item");
                // getBoolean returns false when "toLock" is missing, so a bundle without it sends
                // false.
                boolean lock = bundle.getBoolean("toLock");
                service.udpSender.sendLock(d, lock);
                break;
            }
            
            case 4166: {
                Device d = (Device) msg.obj;
                if(d != null) {
                    service.udpSender.queryCountDown(d);
                }
                break;
            }
            
            case 4115: {
                Device d = (Device) msg.obj;
                if(d != null) {
                    service.udpSender.queryTimeSwitchers(d);
                }
                break;
            }
            
            case 4131: {
                Device d = (Device) msg.obj;
                if(d != null) {
                    service.udpSender.queryAntiThief(d);
                }
                break;
            }
            
            case 8193: {
                // start the local receiver thread unless it is already running
                if(service.localReceiver != null && service.localReceiver.isAlive()) {
                    break;
                }
                // The new receiver is given both the incoming and local handlers.
                service.localReceiver = new LocalReceiver(service.incomingHandler, service.localHandler);
                service.localReceiver.start();
                break;
            }
            
            case 8195: {
                // The flag is unboxed from msg.obj, so a null obj throws NullPointerException
                // here.
                boolean connected = (Boolean) msg.obj;
                // refreshDevices receives the server handler along with the flag.
                service.udpSender.refreshDevices(service.serverHandler, connected);
                break;
            }
            
            case 4104: {
                Device d = (Device) msg.obj;
                //to make sure the firmware version of the device has loaded
                if(d != null && d.getFirmwareVersion() != null)
                    service.udpSender.sendFirmwareUpdate(d);
                break;
            }
            
            // These six cases are the targets of the 4097 cycle. 20481 fires first at 100 ms and
            // 20486 last at 2500 ms.
            case 20486:
                service.udpSender.broadcastLookup();
                break;
            
            case 20485:
                service.udpSender.broadcastInquiry();
                break;
            
            case 20484:
                service.udpSender.broadcastScan();
                break;
            
            case 20483:
                service.udpSender.broadcastProbe();
                break;
            
            case 20482:
                service.udpSender.broadcastDiscovery();
                break;
            
            case 20481:
                service.udpSender.broadcastSearch();
                break;
            
        }
        // Returning true marks every message as consumed, so the Handler's own handleMessage is
        // never invoked.
        return true;
    }
    
}
