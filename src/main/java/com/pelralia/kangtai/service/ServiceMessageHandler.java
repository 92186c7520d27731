/*
 * Routes each message a client sends to NetworkService on to the worker that should handle it.
 * Most device requests carry a MAC address, either as the message object or under the mac key of a
 * Bundle, and the device is looked up in DeviceManager. The request goes to the local handler when
 * the device is connected, otherwise to the server handler when its relay is online. It is dropped
 * silently when neither holds or the device is unknown. Some cases forward the found Device and
 * others the original object, so each worker case must expect the matching type.
 */
package com.pelralia.kangtai.service;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.pelralia.kangtai.domain.Device;

class ServiceMessageHandler extends Handler{
    
    /**
     * Owning service; its handlers, device manager and reply list are read on every message.
     */
    final NetworkService service;
    
    /**
     * super() binds this handler to the looper of the thread that constructs it.
     */
    ServiceMessageHandler(NetworkService service){
        super();
        this.service = service;
    }
    
    @Override
    public void handleMessage(Message message){
        Device device;
        Bundle bundle;
        // Any what value not listed below is ignored.
        switch(message.what){
            case 1:
                // Registers the sender's replyTo Messenger for later results; the same Messenger
                // can be added twice, and then it receives each result twice.
                service.replyMessengers.add(message.replyTo);
                break;
                
            case 2:
                // ArrayList.remove drops only the first equal entry, so a client registered twice
                // keeps one registration.
                service.replyMessengers.remove(message.replyTo);
                break;
                
            case 4097:
                // Forwarded to the local handler only, without a payload.
                service.localHandler.sendEmptyMessage(4097);
                break;
                
            case 4101:
                device = service.deviceManager.findDevice((String)message.obj);
                if(device != null){
                    if(device.isConnected()){
                        // Forwards the Device object, not the MAC string used to find it.
                        service.localHandler.sendMessage(service.localHandler.obtainMessage(4101, device));
                    }else if(device.isRelayOnline()){
                        service.serverHandler.sendMessage(service.serverHandler.obtainMessage(4101, device));
                    }
                }
                break;
                
            case 4102:
                // Takes the Device from the bundle's item key instead of DeviceManager, and serves
                // only a connected device; this request has no relay path.
                if(((Device)((Bundle)message.obj).getParcelable("item")).isConnected()){
                    service.localHandler.sendMessage(service.localHandler.obtainMessage(4102, message.obj));
                }break;
                
            case 4103:
                device = service.deviceManager.findDevice((String)message.obj);
                // Always goes to the server handler whatever the device's state; an unknown MAC
                // forwards a null object.
                service.serverHandler.sendMessage(service.serverHandler.obtainMessage(4103, device));
                break;
                
            case 4104:
                device = service.deviceManager.findDevice((String)message.obj);
                // Also requires a known firmware version before routing, so a device without one
                // is dropped.
                if(device != null && device.getFirmwareVersion() != null){
                  if(device.isConnected()){
                    service.localHandler.sendMessage(service.localHandler.obtainMessage(4104, device));
                  }else if(device.isRelayOnline()){
                    service.serverHandler.sendMessage(service.serverHandler.obtainMessage(4104, device));
                  }
                }
                break;
                
            case 4113:
                device = service.deviceManager.findDevice((String)message.obj);
                if(device != null){
                    if(device.isConnected()){
                        // Forwards the original MAC string rather than the Device.
                        service.localHandler.sendMessage(service.localHandler.obtainMessage(4113, message.obj));
                    }else if(device.isRelayOnline()){
                        service.serverHandler.sendMessage(service.serverHandler.obtainMessage(4113, message.obj));
                    }
                }break;
                
            case 4114:
                device = service.deviceManager.findDevice(((Bundle)message.obj).getString("mac"));
                if(device != null){
                    if(device.isConnected()){
                        // Forwards the whole bundle; the MAC is read only to choose the route.
                        service.localHandler.sendMessage(service.localHandler.obtainMessage(4114, message.obj));
                    }else if(device.isRelayOnline()){
                        service.serverHandler.sendMessage(service.serverHandler.obtainMessage(4114, message.obj));
                    }
                }break;
                
            case 4115:
                // Removes any further 4115 requests still queued, so a burst collapses into this
                // one: three queued in quick succession forward only the first.
                service.incomingHandler.removeMessages(4115);
                device = service.deviceManager.findDevice((String)message.obj);
                if(device != null){
                    if(device.isConnected()){
                        service.localHandler.sendMessage(service.localHandler.obtainMessage(4115, device));
                    }else if(device.isRelayOnline()){
                        service.serverHandler.sendMessage(service.serverHandler.obtainMessage(4115, device));
                    }
                }break;
                
            case 4116:
                bundle = (Bundle)message.obj;
                device = service.deviceManager.findDevice(bundle.getString("mac"));
                if(device != null){
                  if(device.isConnected()){
                    service.localHandler.sendMessage(service.localHandler.obtainMessage(4116, message.obj));
                  }else if(device.isRelayOnline()){
                    service.serverHandler.sendMessage(service.serverHandler.obtainMessage(4116, message.obj));
                  }
                }break;
                
            case 4119:
            case 4120:
            case 4121:
            case 4128:
                // the original request type travels inside the bundle
                bundle = (Bundle)message.obj;
                // Cases 4119, 4120, 4121 and 4128 all reach the workers as 4129, so msgType is the
                // only record of which request this was; the bundle is modified in place before
                // forwarding.
                bundle.putInt("msgType", message.what);
                // The device comes from the bundle's item key, not from DeviceManager, so its
                // connected and relay flags are those of the object the client sent.
                device = bundle.getParcelable("item");
                if(device.isConnected()){
                   service.localHandler.sendMessage(service.localHandler.obtainMessage(4129, bundle));
                }else if(device.isRelayOnline()){
                   service.serverHandler.sendMessage(service.serverHandler.obtainMessage(4129, bundle));
                }break;
                
            case 4130:
                bundle = (Bundle)message.obj;
                device = service.deviceManager.findDevice(bundle.getString("mac"));
                if(device != null){
                    if(device.isConnected()){
                       service.localHandler.sendMessage(service.localHandler.obtainMessage(4130, message.obj));
                    }else if(device.isRelayOnline()){
                       service.serverHandler.sendMessage(service.serverHandler.obtainMessage(4130, message.obj));
                    }
                }break;
                
            case 4131:
                device = service.deviceManager.findDevice((String)message.obj);
                if(device != null){
                    if(device.isConnected()){
                      service.localHandler.sendMessage(service.localHandler.obtainMessage(4131, device));
                    }else if(device.isRelayOnline()){
                      service.serverHandler.sendMessage(service.serverHandler.obtainMessage(4131, device));
                    }
                }break;
                
            case 4133:
                device = service.deviceManager.findDevice((String)message.obj);
                if(device != null){
                    if(device.isConnected()){
                       service.localHandler.sendMessage(service.localHandler.obtainMessage(4133, device));
                    }else if(device.isRelayOnline()){
                       service.serverHandler.sendMessage(service.serverHandler.obtainMessage(4133, device));
                    }
                }break;
                
            case 4163:
                bundle = (Bundle)message.obj;
                device = service.deviceManager.findDevice(bundle.getString("mac"));
                if(device != null){
                   if(device.isConnected()){
                      service.localHandler.sendMessage(service.localHandler.obtainMessage(4163, message.obj));
                   }else if(device.isRelayOnline()){
                      service.serverHandler.sendMessage(service.serverHandler.obtainMessage(4163, message.obj));
                   }
                }break;
                
            case 4165:
                bundle = (Bundle)message.obj;
                device = service.deviceManager.findDevice(bundle.getString("mac"));
                if(device != null){
                    if(device.isConnected()){
                       service.localHandler.sendMessage(service.localHandler.obtainMessage(4165, message.obj));
                    }else if(device.isRelayOnline()){
                       service.serverHandler.sendMessage(service.serverHandler.obtainMessage(4165, message.obj));
                    }
                }break;
                
            case 4166:
                // Same collapsing of queued duplicates as case 4115, here for 4166.
                service.incomingHandler.removeMessages(4166);
                device = service.deviceManager.findDevice((String)message.obj);
                if(device != null){
                    if(device.isConnected()){
                        service.localHandler.sendMessage(service.localHandler.obtainMessage(4166, device));
                    }else if(device.isRelayOnline()){
                        service.serverHandler.sendMessage(service.serverHandler.obtainMessage(4166, device));
                    }
                }break;
                
            case 4167:
                device = service.deviceManager.findDevice(((Bundle)message.obj).getString("mac"));
                if(device != null){
                    if(device.isConnected()){
                       service.localHandler.sendMessage(service.localHandler.obtainMessage(4167, message.obj));
                    }else if(device.isRelayOnline()){
                       service.serverHandler.sendMessage(service.serverHandler.obtainMessage(4167, message.obj));
                    }
                }break;
                
            case 4168:
                // Same collapsing of queued duplicates, here for 4168, which carries a bundle
                // instead of a MAC string.
                service.incomingHandler.removeMessages(4168);
                bundle = (Bundle)message.obj;
                device = service.deviceManager.findDevice(bundle.getString("mac"));
                if(device != null){
                   if(device.isConnected()){
                      service.localHandler.sendMessage(service.localHandler.obtainMessage(4168, message.obj));
                   }else if(device.isRelayOnline()){
                      service.serverHandler.sendMessage(service.serverHandler.obtainMessage(4168, message.obj));
                   }
                }break;
                
            case 4176:
                bundle = (Bundle)message.obj;
                device = service.deviceManager.findDevice(bundle.getString("mac"));
                if(device != null){
                    if(device.isConnected()){
                       service.localHandler.sendMessage(service.localHandler.obtainMessage(4176, message.obj));
                    }else if(device.isRelayOnline()){
                       service.serverHandler.sendMessage(service.serverHandler.obtainMessage(4176, message.obj));
                    }
                }break;
                
            case 8193:
                // Sent to both workers, to the local handler first.
                service.localHandler.sendEmptyMessage(8193);
                service.serverHandler.sendEmptyMessage(8193);
                break;
                
            case 8195:
                // The object must be a Boolean; it is unboxed here and boxed again when forwarded
                // to the local handler only.
                boolean online = (Boolean)message.obj;
                service.localHandler.sendMessage(service.localHandler.obtainMessage(8195, online));
                break;
                
            case 8201:
                // Cancels pending 4097 and 20481 to 20486 work on the local handler; only queued
                // messages are removed, and one already running on the local thread carries on.
                service.localHandler.removeMessages(4097);
                service.localHandler.removeMessages(20481);
                service.localHandler.removeMessages(20482);
                service.localHandler.removeMessages(20483);
                service.localHandler.removeMessages(20484);
                service.localHandler.removeMessages(20485);
                service.localHandler.removeMessages(20486);
                break;
                
            case 8208:
                // Both follow-ups fire after the same 1500 ms delay: the server handler gets 8200,
                // and the local handler gets 8195 with true, the same form that case 8195
                // forwards.
                service.serverHandler.sendEmptyMessageDelayed(8200, 1500);
                service.localHandler.sendMessageDelayed(service.localHandler.obtainMessage(8195, Boolean.valueOf(true)), 1500);
                break;
                
            case 12289:
            case 12290:
            case 12291:
            case 12292:
            case 12293:
            case 12294:
            case 12295:
            case 12296:
                // Result codes 12289 to 12296 are relayed to every registered client with the same
                // what and object, and broadcastToClients drops clients that cannot be reached.
                service.broadcastToClients(message.what, message.obj);
                break;
        }
    }
    
}
