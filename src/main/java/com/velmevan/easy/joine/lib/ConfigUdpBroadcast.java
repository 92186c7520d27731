package com.velmevan.easy.joine.lib;

import android.util.Log;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketException;

/**
 * Receives the plugs' answers to smart-config (SmartConfigTool2).
 *
 * Reply format: one UDP datagram to port 8889 of the phone, sent to the phone's address or to the
 * network's broadcast address. The payload is ASCII text, two words separated by spaces:
 *
 *     <MAC> <IP>          e.g. "ACCF23A1B2C3 192.168.1.50"
 *
 * MAC = the plug's MAC as 12 upper-case hex digits without separators; IP = the plug's address on
 * the new network, dotted. Further words are ignored; a datagram with fewer than two words is
 * ignored. Each reply is handed to the listener as ConfigRetObj{errcode=0, mac, ip}, on the
 * receiving thread.
 */
public class ConfigUdpBroadcast {

    private static final int PORT = 8889;// 28530 belongs to LocalReceiver

    public static class ConfigRetObj {
        public int errcode;
        public String mac;
        public String ip;
    }

    public interface DataListener {
        void onReceive(ConfigRetObj ret);
    }

    private String broadcastIp;
    private DataListener listener;
    private DatagramSocket socket;
    private boolean receiving;

    public ConfigUdpBroadcast(String broadcastIp, DataListener listener) {
        this.broadcastIp = broadcastIp;
        this.listener = listener;
    }

    /*replies may come unicast or to the broadcast address, so the socket listens on every local address*/
    public void open() {
        try {
            socket = new DatagramSocket(null);
            socket.setReuseAddress(true);
            socket.bind(new InetSocketAddress(PORT));
            Log.i("ConfigUdpBroadcast", "listening on " + PORT + ", network broadcast " + broadcastIp);
        } catch (SocketException e) {
            e.printStackTrace();
        }
    }

    public void receive() {
        receiving = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] buf = new byte[256];
                while (receiving) {
                    DatagramPacket packet = new DatagramPacket(buf, buf.length);
                    try {
                        socket.receive(packet);
                    } catch (IOException e) {
                        continue;// close() ends the wait; the loop then stops
                    }
                    String[] words = new String(buf, 0, packet.getLength()).trim().split("\\s+");
                    if (words.length < 2) {
                        continue;
                    }
                    ConfigRetObj ret = new ConfigRetObj();
                    ret.errcode = 0;
                    ret.mac = words[0];
                    ret.ip = words[1];
                    listener.onReceive(ret);
                }
            }
        }).start();
    }

    public void stopReceive() {
        receiving = false;
    }

    public void close() {
        socket.close();
    }
}
