/*
 * Stand-in for the SmartLink library (com.example.smartlinklib), which no registry serves.
 *
 * Request (app -> plug): a UDP datagram from an ephemeral port to port 49000 of the Wi-Fi network's
 * broadcast address (WifiManager's DhcpInfo: ip & mask | ~mask; 255.255.255.255 if the netmask is
 * 0), sent again every second until a reply comes, StopConnection() is called or 25 s pass.
 * Payload bytes:
 *
 *     'S' 'L' | ssidLen (1 byte) | SSID (UTF-8) | pwdLen (1 byte) | password (UTF-8)
 *
 * The SSID is sent exactly as setConnection got it.
 *
 * Reply (plug -> app): one UDP datagram to the source address and port of the request. The
 * payload is ASCII text, two words separated by spaces:
 *
 *     <MAC> <IP>          e.g. "ACCF23A1B2C3 192.168.1.50"
 *
 * MAC = the plug's MAC as 12 upper-case hex digits without separators; IP = the plug's address,
 * dotted. Further words are ignored; a datagram with fewer than two words is ignored.
 *
 * The first reply gives onConnect(ModuleInfo) and then onConnectOk(), and ends the run. Without a
 * reply within 25 s it gives onConnectTimeOut(). StopConnection() ends a run with no callback.
 * Callbacks run on the library's thread.
 */
package com.example.smartlinklib;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;

public class SmartLinkManipulator {

    public interface ConnectCallBack {
        void onConnect(ModuleInfo moduleInfo);

        void onConnectOk();

        void onConnectTimeOut();
    }

    private static final int PORT = 49000;
    private static final int TIMEOUT = 25 * 1000;

    private static SmartLinkManipulator instance = new SmartLinkManipulator();

    private DatagramSocket socket;
    private InetAddress target;
    private byte[] request;
    private boolean running;

    public static SmartLinkManipulator getInstence() {
        return instance;
    }

    public void setConnection(String ssid, String password, Context context) throws SocketException, UnknownHostException {
        byte[] ssidBytes = ssid.getBytes(StandardCharsets.UTF_8);
        byte[] pwdBytes = password.getBytes(StandardCharsets.UTF_8);
        request = new byte[4 + ssidBytes.length + pwdBytes.length];
        request[0] = 'S';
        request[1] = 'L';
        request[2] = (byte) ssidBytes.length;
        System.arraycopy(ssidBytes, 0, request, 3, ssidBytes.length);
        request[3 + ssidBytes.length] = (byte) pwdBytes.length;
        System.arraycopy(pwdBytes, 0, request, 4 + ssidBytes.length, pwdBytes.length);

        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        DhcpInfo dhcpInfo = wifiManager.getDhcpInfo();
        int broadcast = dhcpInfo.ipAddress & dhcpInfo.netmask | ~dhcpInfo.netmask;
        if (dhcpInfo.netmask == 0) {
            Log.w("SmartLink", "no netmask in DhcpInfo, using 255.255.255.255");
        }
        target = InetAddress.getByAddress(new byte[]{(byte) broadcast, (byte) (broadcast >> 8), (byte) (broadcast >> 16), (byte) (broadcast >> 24)});

        socket = new DatagramSocket();
        socket.setBroadcast(true);
        socket.setSoTimeout(1000);
    }

    public void Startconnection(final ConnectCallBack callBack) {
        running = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                long end = System.currentTimeMillis() + TIMEOUT;
                byte[] buf = new byte[256];
                while (running && System.currentTimeMillis() < end) {
                    try {
                        socket.send(new DatagramPacket(request, request.length, target, PORT));
                        DatagramPacket reply = new DatagramPacket(buf, buf.length);
                        socket.receive(reply);
                        String[] words = new String(buf, 0, reply.getLength()).trim().split("\\s+");
                        if (words.length < 2) {
                            continue;
                        }
                        running = false;
                        callBack.onConnect(new ModuleInfo(words[0], words[1]));
                        callBack.onConnectOk();
                        return;
                    } catch (SocketTimeoutException e) {
                        // no reply within a second: send again
                    } catch (IOException e) {
                        Log.w("SmartLink", e.toString());
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException ie) {
                            return;
                        }
                    }
                }
                if (running) {
                    running = false;
                    callBack.onConnectTimeOut();
                }
            }
        }).start();
    }

    public void StopConnection() {
        running = false;
        if (socket != null) {
            socket.close();
        }
    }
}
