/*
 * Holds one process-wide TCP link to a relay and turns device actions into command frames written
 * on it. connect performs a one-off handshake with a fixed server on a throwaway socket, sending a
 * link command and letting ReceivedDataParser read the reply; the handler is told only if the
 * shared Session then holds a relay host and port. reconnect opens the kept socket to that relay,
 * sends an account command and, when the session is then logged in with a key, notifies the
 * handler and follows presence and state for every known device. Every command method builds its
 * frame with CommandBuilder and the session key and sends only while logged in.
 */
package com.pelralia.kangtai.engine;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.pelralia.droid.c.ByteUtil;
import com.pelralia.droid.c.StringUtil;
import com.pelralia.kangtai.MyApplication;
import com.pelralia.kangtai.domain.AntiThief;
import com.pelralia.kangtai.domain.CountDown;
import com.pelralia.kangtai.domain.Device;
import com.pelralia.kangtai.domain.DeviceManager;
import com.pelralia.kangtai.domain.Session;
import com.pelralia.kangtai.domain.TimeSwitcher;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;

@SuppressLint("NewApi")
public class TcpSender {
    
    /**
     * Socket and streams kept from reconnect until disconnect; send writes to outputStream, while
     * inputStream is only handed to the parser once, inside reconnect.
     */
    private Socket socket;
    private OutputStream outputStream;
    private InputStream inputStream;
    /**
     * Shared Session whose relay address, login state and key are read after each parse to decide
     * what happens next.
     */
    private Session session;
    private static TcpSender instance;
    
    /**
     * Sets the session macAddress before any command is built; connect and reconnect both read it
     * for their first command.
     */
    private TcpSender(){
        MyApplication.getInstance();
        session = Session.getInstance();
        session.macAddress = "FFFFFFFFFFFF";
    }
    
    /**
     * Creates the single instance on first call; every caller shares the same socket and Session.
     */
    public static TcpSender getInstance(){
        if(instance == null){
            instance = new TcpSender();
        }
        return instance;
    }
    
    /**
     * Writes and flushes a whole frame at once. Frames are dropped without notice when the socket
     * is missing, closed or unconnected, or when cmd is empty, and write errors are only logged,
     * so callers cannot tell whether a command went out.
     */
    private void send(byte[] cmd){
        if(socket != null && !socket.isClosed() && socket.isConnected() && outputStream != null){
            if(!ByteUtil.isEmpty(cmd)){
                try {
                    outputStream.write(cmd);
                    outputStream.flush();
                } catch (IOException ex) {
                    Log.e("TcpSender", ex.getMessage(), ex);
                }
            }
        }
    }
    
    /**
     * Does blocking network I/O, so on Android it must run off the main thread.
     */
    public void connect(Handler handler){
        String IP = "sync-server.example";
        int PORT = 29531;
        // short-lived socket and streams, separate from the ones kept for sending commands
        Socket socket = null;
        try {
            socket = new Socket();
            socket.setTcpNoDelay(true);
            socket.connect(new InetSocketAddress(IP, PORT), 6000);
            // The 6000 ms read timeout limits how long parseStream can block waiting for the
            // reply.
            socket.setSoTimeout(6000);
            InputStream inputStream = socket.getInputStream();
            OutputStream outputStream = socket.getOutputStream();
            byte[] cmd = CommandBuilder.buildLinkCommand(session.macAddress);
            outputStream.write(cmd);
            outputStream.flush();
            Log.i("tag", ByteUtil.toBinaryString(cmd) + "getserver_senddata");
            ReceivedDataParser.parseStream(inputStream, "REPLACE_WITH_KEY");
            // The handler gets 4098 only when parsing left a relay host and a non-zero port in the
            // session, which is what reconnect connects to.
            if(session.relayHost != null && session.relayPort != 0){
                handler.sendEmptyMessage(4098);
            }                
        } catch (Exception ex) {
            Log.e("TcpSender", ex.getMessage(), ex);
        } finally {
            // The handshake socket is closed on every path and is never stored in the socket
            // field.
            if(socket != null){
                try {
                    socket.close();
                } catch (IOException ex) {
                    //do nothing
                }
            }
        }
    }
    
    /**
     * disconnect closes the previous relay socket before the field is replaced by the new one.
     */
    public void reconnect(Handler handler){
        //first disconnect
        disconnect();
        //then open a new one
        try {
            socket = new Socket();
            socket.setTcpNoDelay(true);
            // Uses the relay host and port that connect left in Session; if the host is null,
            // InetSocketAddress throws and the error is only logged.
            socket.connect(new InetSocketAddress(session.relayHost, session.relayPort), 6000);
            inputStream = socket.getInputStream();
            outputStream = socket.getOutputStream();
            byte[] cmd = CommandBuilder.buildAccountCommand(session.macAddress);
            outputStream.write(cmd);
            outputStream.flush();
            ReceivedDataParser.parseStream(inputStream, "REPLACE_WITH_KEY");
            // Login is judged from Session after parsing: the handler drops pending 8193 messages
            // and gets 8194, 8198 and 8196 in that order, then a keep-alive and the follow
            // commands go out on the new socket.
            if(session.loggedIn && session.sessionKey != null){
                handler.removeMessages(8193);
                handler.sendEmptyMessage(8194);
                handler.sendEmptyMessage(8198);
                handler.sendEmptyMessage(8196);
                sendKeepAlive();
                followAllPresence();
                followAllStates();
            }
        } catch (Exception ex) {
            Log.e("TcpSender", ex.getMessage(), ex);
        }
    }
    
    /**
     * Clears only the socket field; the stream fields keep their old references, but send checks
     * the socket first, so nothing is written until reconnect replaces them.
     */
    public void disconnect(){
        if(socket != null){
            try {
                socket.close();
            } catch (IOException ex) {
                //do nothing
            }
            socket = null;
        }
    }
    
    /**
     * Returns null after disconnect or before the first reconnect.
     */
    public Socket getSocket(){
        return this.socket;
    }
    
    /**
     * Built from the session MAC rather than from a device, unlike the per-device commands below.
     */
    public void sendKeepAlive(){
        if (session.loggedIn && !StringUtil.isBlank(session.sessionKey)) {
            byte[] cmd = CommandBuilder.buildRelayKeepAliveCommand(session.macAddress, session.sessionKey);
            send(cmd);
        }
    }
    
    /**
     * Same guard as each device command in this class: a null device, no login or a blank key
     * sends nothing.
     */
    public void queryMeter(Device device){
        if (device != null && session.loggedIn && !StringUtil.isBlank(session.sessionKey)) {
            byte[] cmd = CommandBuilder.buildQueryMeterCommand(device, session.sessionKey);
            send(cmd);
        }
    }
    
    public void queryDeviceInfo(Device device){
        if (device != null && session.loggedIn && !StringUtil.isBlank(session.sessionKey)) {
            byte[] cmd = CommandBuilder.buildQueryDeviceInfoCommand(device, session.sessionKey);
            send(cmd);
        }
    }
    
    public void followState(Device device){
        if (device != null && session.loggedIn && !StringUtil.isBlank(session.sessionKey)) {
            byte[] cmd = CommandBuilder.buildFollowStateCommand(device, session.sessionKey, true);
            send(cmd);
        }
    }
    
    public void followPresence(Device device){
        if (device != null && session.loggedIn && !StringUtil.isBlank(session.sessionKey)) {
            byte[] cmd = CommandBuilder.buildFollowPresenceCommand(device, session.sessionKey, true);
            send(cmd);
        }
    }
    
    public void queryPresence(Device device){
        if (device != null && session.loggedIn && !StringUtil.isBlank(session.sessionKey)) {
            byte[] cmd = CommandBuilder.buildQueryPresenceCommand(device, session.sessionKey);
            send(cmd);
        }
    }
    
    public void queryAntiThief(Device device){
        if (device != null && session.loggedIn && !StringUtil.isBlank(session.sessionKey)) {
            byte[] cmd = CommandBuilder.buildQueryAntiThiefCommand(device, session.sessionKey);
            send(cmd);
        }
    }
    
    public void queryCountDown(Device device){
        if (device != null && session.loggedIn && !StringUtil.isBlank(session.sessionKey)) {
            byte[] cmd = CommandBuilder.buildQueryCountDownCommand(device, session.sessionKey);
            send(cmd);
        }
    }
    
    public void queryTimeSwitchers(Device device){
        if (device != null && session.loggedIn && !StringUtil.isBlank(session.sessionKey)) {
            byte[] cmd = CommandBuilder.buildQueryTimersCommand(device, session.sessionKey);
            send(cmd);
        }
    }
    
    public void queryPowerState(Device device){
        if (device != null && session.loggedIn && !StringUtil.isBlank(session.sessionKey)) {
            byte[] cmd = CommandBuilder.buildQueryPowerCommand(device, session.sessionKey);
            send(cmd);
        }
    }
    
    /**
     * The Bundle goes to CommandBuilder unchanged; which keys it must hold is decided there.
     */
    public void queryRfTimers(Device device, Bundle data){
        if (device != null && session.loggedIn && !StringUtil.isBlank(session.sessionKey)) {
            byte[] cmd = CommandBuilder.buildQueryRfTimersCommand(device, session.sessionKey, data);
            send(cmd);
        }
    }
    
    public void sendRfControl(Device device, Bundle data){
        if (device != null && session.loggedIn && !StringUtil.isBlank(session.sessionKey)) {
            byte[] cmd = CommandBuilder.buildRfControlCommand(device, session.sessionKey, data);
            send(cmd);
        }
    }
    
    /**
     * Sends one frame per device known to DeviceManager; each frame passes through send, so the
     * list is still walked and every frame dropped when the socket is down.
     */
    public void followAllStates(){
        if (session.loggedIn && !StringUtil.isBlank(session.sessionKey)) {
            for (Device device : DeviceManager.getInstance().getDevices()) {
                byte[] cmd = CommandBuilder.buildFollowStateCommand(device, session.sessionKey, true);
                send(cmd);
            }
        }
    }
    
    /**
     * reconnect calls this before followAllStates, so presence frames go out first.
     */
    public void followAllPresence(){
        if (session.loggedIn && !StringUtil.isBlank(session.sessionKey)) {
            for (Device device : DeviceManager.getInstance().getDevices()) {
                byte[] cmd = CommandBuilder.buildFollowPresenceCommand(device, session.sessionKey, true);
                send(cmd);
            }
        }
    }
    
    public void sendPowerToggle(Device device){
        if (device != null && session.loggedIn && !StringUtil.isBlank(session.sessionKey)) {
            byte[] cmd = CommandBuilder.buildPowerCommand(device, session.sessionKey);
            send(cmd);
        }
    }
    
    public void clearCountDown(Device device){
        if (device != null && session.loggedIn && !StringUtil.isBlank(session.sessionKey)) {
            byte[] cmd = CommandBuilder.buildClearCountDownCommand(device, session.sessionKey);
            send(cmd);
        }
    }
    
    /**
     * One delete frame per timer index; an empty list sends nothing, and a null list throws when
     * iterated.
     */
    public void deleteTimeSwitchers(Device device, ArrayList<TimeSwitcher> list){
        if (device != null && session.loggedIn && !StringUtil.isBlank(session.sessionKey)) {
            for(TimeSwitcher item : list){
                byte[] cmd = CommandBuilder.buildDeleteTimerCommand(device, session.sessionKey, item.getIndex());
                send(cmd);
            }
        }
    }
    
    public void sendTimeSwitcher(Device device, TimeSwitcher item){
        if (device != null && session.loggedIn && !StringUtil.isBlank(session.sessionKey)) {
            byte[] cmd = CommandBuilder.buildTimeSwitchCommand(device, session.sessionKey, item);
            send(cmd);
        }
    }
    
    public void sendRFTimerSetup(Device device, Bundle data){
        if (device != null && session.loggedIn && !StringUtil.isBlank(session.sessionKey)) {
            byte[] cmd = CommandBuilder.buildRfTimerCommand(device, session.sessionKey, data);
            Log.d("TcpSender", "qqqqqRFTimer:" + ByteUtil.toBinaryString(cmd));
            send(cmd);
        }
    }
    
    public void sendCountDown(Device device, CountDown item){
        if (device != null && session.loggedIn && !StringUtil.isBlank(session.sessionKey)) {
            byte[] cmd = CommandBuilder.buildCountDownCommand(device, session.sessionKey, item);
            Log.d("TcpSender", "setCount: " + ByteUtil.toBinaryString(cmd));
            send(cmd);
        }
    }
    
    public void sendAntiThief(Device device, AntiThief item){
        if (device != null && session.loggedIn && !StringUtil.isBlank(session.sessionKey)) {
            byte[] cmd = CommandBuilder.buildAntiThiefCommand(device, session.sessionKey, item);
            Log.d("TcpSender", "setAntiThief" + ByteUtil.toBinaryString(cmd));
            send(cmd);
        }
    }
    
    /**
     * Unlike deleteTimeSwitchers, the list is read from the Bundle under time_switcher_list, a
     * null or empty list is skipped, and the whole Bundle also goes into every delete frame.
     */
    public void deleteRfTimers(Device device, Bundle data){
        if (device != null && session.loggedIn && !StringUtil.isBlank(session.sessionKey)) {
            ArrayList<TimeSwitcher> list = data.getParcelableArrayList("time_switcher_list");
            if(list != null && list.size() > 0){
                for(TimeSwitcher item : list){
                    byte[] cmd = CommandBuilder.buildDeleteRfTimerCommand(device, session.sessionKey, item.getIndex(), data);
                    send(cmd);
                }
            }
        }
    }
    
    public void queryNewVersion(Device device){
        if (device != null && session.loggedIn && !StringUtil.isBlank(session.sessionKey)) {
            byte[] cmd = CommandBuilder.buildQueryLatestFirmwareCommand(device, session.sessionKey);
            //查询版本是否需要更新
            Log.d("TcpSender", "queryNewVersion:" + ByteUtil.toBinaryString(cmd));
            send(cmd);
        }
    }
    
    /**
     * Sends a single frame; this class reads no reply to it, since send only writes.
     */
    public void updateFirmware(Device device){
        if (device != null && session.loggedIn && !StringUtil.isBlank(session.sessionKey)) {
            byte[] cmd = CommandBuilder.buildFirmwareUpdateCommand(device, session.sessionKey);
            Log.d("TcpSender", "updateFirmware:" + ByteUtil.toBinaryString(cmd));
            send(cmd);
        }
    }
    
}
