/*
 * Sends a Wi-Fi password, and optionally an SSID, by encoding each content byte into the
 * destination address of a multicast packet and a checksum into the packet's size. send starts a
 * background thread that repeats the content in rounds until stopSend clears the static sendFlag.
 * sendContent builds one address per byte, and sendPacket transmits it. Every thread started by
 * send shares sendFlag and the socket, so one stopSend halts them all.
 */
package com.velmevan.easy.joine.lib;

import android.util.Log;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.UnknownHostException;
import java.util.Random;

public class SmartConfigTool2 {

    private static final int CONTENT_TYPE_SSID = 0;
    private static final int CONTENT_TYPE_PWD = 1;

    private static MulticastSocket multicastSocket;
    /**
     * For each byte, one row is picked at random, and its four entries are XORed into the length,
     * sequence, value and checksum in that order.
     */
    private static int[][] desTables = {
            {15, 12, 8, 2}, {13, 8, 10, 1},
            {1, 10, 13, 0}, {3, 15, 0, 6},
            {11, 8, 12, 7}, {4, 3, 2, 12},
            {6, 11, 13, 8}, {2, 1, 14, 7},
    };

    private static int[] getDesTable() {
        Random random = new Random();
        int index = random.nextInt(desTables.length);
        return desTables[index];
    }

    /**
     * Only the size matters: the buffer is filled with 0x41 and its length carries the checksum.
     */
    private static byte[] getBytes(int length) {
        byte[] b = new byte[length];
        for (int i = 0; i < length; i++) {
            b[i] = 0x41;
        }
        return b;
    }

    static String TAG = SmartConfigTool2.class.getSimpleName();

    /**
     * Pacing: 20 ms after each byte and 5 copies of each address. Each outer pass runs 8 rounds
     * with a 500 ms pause after each round.
     */
    public static int CODE_TIME = 20;// 发送数据包的时间间隔
    public static int CODE_TIMES = 5;// 发送多少次，pwd和ssid都要发送多少次
    public static int CODE_INTERVAL_TIMES = 8;
    public static int CODE_INTERVAL_TIME = 500;

    public static void send(final String pwd) {
        send(null, pwd);
    }

    /*发送ssid，发送密码*/
    public static void send(final String ssid, final String pwd) {
        // The socket is created lazily. If creation fails it stays null, and sendPacket then sends
        // nothing.
        if (multicastSocket == null) {
            try {
                multicastSocket = new MulticastSocket();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // The flag is set before the thread starts, so an earlier stopSend does not end the new
        // loop at once.
        sendFlag = true;
        new Thread(new Runnable() {

            @Override
            public void run() {
                while (sendFlag) {
                    Log.i(TAG, "sendFlag:" + sendFlag);
                    for (int count = 0; count < CODE_INTERVAL_TIMES; count++) {
                        Log.i(TAG, "count:" + count + ",sendFlag:" + sendFlag + ",password.length:" + pwd.length());
                        sendContent(pwd, CONTENT_TYPE_PWD);
                        if (ssid != null && ssid.length() > 0) {
                            Log.i(TAG, "count:" + count + ",sendFlag:" + sendFlag + ",ssid.length:" + ssid.length());
                            sendContent(ssid, CONTENT_TYPE_SSID);
                        }
                        try {
                            Thread.sleep(CODE_INTERVAL_TIME);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }).start();
    }

    /*数据类型：0表示SSID，1表示密码*/
    public static void sendContent(String msg, int type) {
        // Uses the platform default charset. Empty content is replaced by 8 bytes of value 1, so
        // something is always sent.
        byte[] contentArr = msg.getBytes();
        if (contentArr.length == 0) {
            contentArr = new byte[8];
            for (int i = 0; i < contentArr.length; i++) {
                contentArr[i] = 1;
            }
        }
        int totalLen = contentArr.length;
        // Checking sendFlag here lets stopSend end the pass part-way through the content.
        for (int i = 0; i < contentArr.length && sendFlag; i++) {
            int len = totalLen;/*总字节数*/
            int seq = i;/*当前序列*/
            int value = contentArr[i] & 0xff;
            // SSID sequences are masked into 0–63, so index 70 becomes 6. Password sequences get
            // bit 6 set, so index 3 becomes 67.
            if (type == CONTENT_TYPE_SSID) {
                seq &= 0x3f;//0 - 63
            } else if (type == CONTENT_TYPE_PWD) {
                seq |= 0x40;//64 - 127
            }
            // The checksum covers the plain length, sequence and value, with the length cut to its
            // low 8 bits.
            int crc = CRC8.calcCrc8(new byte[]{(byte) len, (byte) seq, (byte) value}) & 0xff;/*输入参数为字节数,序列,内容，生成的crc8校验码*/
            Log.i(TAG, "dec:228." + len + "." + seq + "." + value + ",type:" + type);
            int[] desTable = getDesTable();
            len ^= desTable[0];
            seq ^= desTable[1];
            value ^= desTable[2];
            crc ^= desTable[3];

            String multicastAddress = "228." + len + "." + seq + "." + value;/*发送地址*/
            Log.i(TAG, "enc:" + multicastAddress + ",type:" + type);
            for (int j = 0; j < CODE_TIMES; j++) {
                sendPacket(multicastAddress, crc);
            }
            try {
                Thread.sleep(CODE_TIME);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    static boolean sendFlag = true;

    /*发送，指定的地址和长度数量的字节*/
    private static void sendPacket(String multicastAddress, int length) {
        if (sendFlag) {
            try {
                InetAddress group = InetAddress.getByName(multicastAddress);
                byte[] msg = getBytes(length);
                DatagramPacket packet = new DatagramPacket(msg, msg.length, group, 8888);
                MulticastSocket socket = multicastSocket;
                if (socket != null) {
                    socket.send(packet);
                }
            } catch (UnknownHostException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Maps a signed byte into 0–255, so -1 becomes 255.
     */
    public static int signedByteToInt(byte data) {
        return ((int) data) & 0xff;
    }

    /**
     * Running threads finish their current sleep or packet and then exit. The socket reference is
     * dropped, and the next send creates a new one.
     */
    public static void stopSend() {
        sendFlag = false;//停止发送标志
        multicastSocket = null;//丢掉multisocket连接
        Log.i(TAG, "stopSend................" + sendFlag);
    }
}
