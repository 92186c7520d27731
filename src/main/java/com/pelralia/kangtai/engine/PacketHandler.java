/*
 * Decodes one received UDP datagram and turns its command type into messages for the
 * LocalReceiver's two handlers. It drops datagrams sent from this device's own Wi-Fi address,
 * those whose first byte is not 1, and those shorter than 16 bytes, then passes the rest to
 * ReceivedDataParser. Status commands post messages on statusHandler, while commands 35 and 97
 * post per-MAC messages on deviceHandler and update the parsed Device's pending and connected
 * flags.
 */
package com.pelralia.kangtai.engine;

import android.util.Log;

import com.pelralia.droid.c.StringUtil;
import com.pelralia.kangtai.domain.Device;
import com.pelralia.kangtai.util.NetworkUtil;

import java.net.DatagramPacket;
import java.util.Arrays;
import java.util.Map;

class PacketHandler implements Runnable {
    
    final LocalReceiver receiver;
    /**
     * The buffer the receive filled. Only this handler uses it, because LocalReceiver allocates a
     * new one for each packet.
     */
    byte[] data;
    DatagramPacket packet;
    
    PacketHandler(LocalReceiver receiver, byte[] data, DatagramPacket packet){
        this.receiver = receiver;
        this.data = data;
        this.packet = packet;
    }

    @Override
    public void run() {
        if(!NetworkUtil.getWifiIpAddress().equals(packet.getAddress().getHostAddress())
                && data[0] == 1) {//过滤掉本机发出的包
            // With the two-argument packet constructor the offset is 0, so this copies the first
            // getLength() bytes: a 40-byte datagram in the 256-byte buffer yields a 40-byte array.
            byte[] content = Arrays.copyOfRange(data, packet.getOffset(), packet.getLength());
            if(content.length >= 16){//长度太短的直接丢弃
                Map<String, Object> map = ReceivedDataParser.parseBytes(content);
                if (map != null) {
                    // Unboxes the Byte the parser stored. Every case label, up to 98, fits in a
                    // signed byte.
                    byte cmdType = (Byte) map.get("cmdType");
                    Device device = (Device) map.get("device");
                    switch (cmdType) {
                        case 1:
                        case 2:
                        case 6:
                        case 98:
                            if(device != null && cmdType == 1){
                                device.setPending(false);
                            }
                            // Removing before sending leaves at most one pending 12290, so a burst
                            // of status packets collapses into a single message.
                            receiver.statusHandler.removeMessages(12290);
                            receiver.statusHandler.sendEmptyMessage(12290);
                            break;
                        case 4:
                        case 15:
                            receiver.statusHandler.sendEmptyMessage(12291);
                            break;
                        case 10:
                            receiver.statusHandler.sendEmptyMessage(12292);
                            break;
                        case 11:
                            receiver.statusHandler.sendEmptyMessage(12295);
                            break;
                        case 18:
                            receiver.statusHandler.sendEmptyMessage(12296);
                            break;
                        case 35:
                            // Only a device with both a MAC and a cipher key that is not yet
                            // marked connected gets here. The flag is set before posting, so later
                            // 35 packets for that device post nothing more.
                            if (device != null && !StringUtil.isBlank(device.getMacAddress())
                                    && !StringUtil.isBlank(device.getCipherKey())
                                    && !device.isConnected()) {
                                device.setConnected(true);
                                // Handler.removeMessages with an obj matches by reference, so it
                                // only removes messages queued with the same MAC String instance.
                                receiver.deviceHandler.removeMessages(8199, device.getMacAddress());
                                receiver.deviceHandler.removeMessages(4100, device.getMacAddress());
                                // 4100 is sent at once here, whereas case 97 delays it by the
                                // keep-alive interval.
                                receiver.deviceHandler.sendMessage(receiver.deviceHandler.obtainMessage(4100, device.getMacAddress()));
                                receiver.deviceHandler.sendMessage(receiver.deviceHandler.obtainMessage(8197, device));
                            }
                            break;
                        case 97:
                            if (device != null && device.getKeepAliveInterval() > 0) {
                                // The interval is in seconds. For example, 10 gives 4100 after
                                // 10000 ms and 8199 after 15000 ms. Each new 97 packet pushes both
                                // back, so they fire only when the next keep-alive is late.
                                int time = device.getKeepAliveInterval() * 1000;
                                //先重置离线时间
                                receiver.deviceHandler.removeMessages(4100, device.getMacAddress());
                                receiver.deviceHandler.sendMessageDelayed(receiver.deviceHandler.obtainMessage(4100, device.getMacAddress()), time);
                                //开始检测离线
                                receiver.deviceHandler.removeMessages(8199, device.getMacAddress());
                                receiver.deviceHandler.sendMessageDelayed(receiver.deviceHandler.obtainMessage(8199, device.getMacAddress()), (int) (time * 1.5f));
                                Log.d("LocalReceiverThread", "--------------------------------");
                            }
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }
    
}
