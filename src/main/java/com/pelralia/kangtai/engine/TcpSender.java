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
    
    private Socket socket;
    private OutputStream outputStream;
    private InputStream inputStream;
    private Session serverConfig;
    private static TcpSender instance;
    
    private TcpSender(){
        MyApplication.getInstance();
        serverConfig = Session.getInstance();
        serverConfig.token = "FFFFFFFFFFFF";
    }
    
    public static TcpSender getInstance(){
        if(instance == null){
            instance = new TcpSender();
        }
        return instance;
    }
    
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
    
    public void connect(Handler handler){
        String IP = "sync-server.example";
        int PORT = 29531;
        // short-lived socket and streams, separate from the ones kept for sending commands
        Socket socket = null;
        try {
            socket = new Socket();
            socket.setTcpNoDelay(true);
            socket.connect(new InetSocketAddress(IP, PORT), 6000);
            socket.setSoTimeout(6000);
            InputStream inputStream = socket.getInputStream();
            OutputStream outputStream = socket.getOutputStream();
            byte[] cmd = CommandBuilder.buildLinkCommand(serverConfig.token);
            outputStream.write(cmd);
            outputStream.flush();
            Log.i("tag", ByteUtil.toBinaryString(cmd) + "getserver_senddata");
            ReceivedDataParser.parseStream(inputStream, "REPLACE_WITH_KEY");
            if(serverConfig.userName != null && serverConfig.userId != 0){
                handler.sendEmptyMessage(4098);
            }                
        } catch (Exception ex) {
            Log.e("TcpSender", ex.getMessage(), ex);
        } finally {
            if(socket != null){
                try {
                    socket.close();
                } catch (IOException ex) {
                    //do nothing
                }
            }
        }
    }
    
    public void reconnect(Handler handler){
        //first disconnect
        disconnect();
        //then open a new one
        try {
            socket = new Socket();
            socket.setTcpNoDelay(true);
            socket.connect(new InetSocketAddress(serverConfig.userName, serverConfig.userId), 6000);
            inputStream = socket.getInputStream();
            outputStream = socket.getOutputStream();
            byte[] cmd = CommandBuilder.buildAccountCommand(serverConfig.token);
            outputStream.write(cmd);
            outputStream.flush();
            ReceivedDataParser.parseStream(inputStream, "REPLACE_WITH_KEY");
            if(serverConfig.loggedIn && serverConfig.email != null){
                handler.removeMessages(8193);
                handler.sendEmptyMessage(8194);
                handler.sendEmptyMessage(8198);
                handler.sendEmptyMessage(8196);
                sendLogin();
                sendAllOffline();
                sendAllOnline();
            }
        } catch (Exception ex) {
            Log.e("TcpSender", ex.getMessage(), ex);
        }
    }
    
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
    
    public Socket getSocket(){
        return this.socket;
    }
    
    public void sendLogin(){
        if (serverConfig.loggedIn && !StringUtil.isBlank(serverConfig.email)) {
            byte[] cmd = CommandBuilder.buildSimpleCommand(serverConfig.token, serverConfig.email);
            send(cmd);
        }
    }
    
    public void sendDeviceReset(Device device){
        if (device != null && serverConfig.loggedIn && !StringUtil.isBlank(serverConfig.email)) {
            byte[] cmd = CommandBuilder.buildAlarmCommand(device, serverConfig.email);
            send(cmd);
        }
    }
    
    public void sendDeviceOn(Device device){
        if (device != null && serverConfig.loggedIn && !StringUtil.isBlank(serverConfig.email)) {
            byte[] cmd = CommandBuilder.buildRequestStatus(device, serverConfig.email);
            send(cmd);
        }
    }
    
    public void sendDeviceStart(Device device){
        if (device != null && serverConfig.loggedIn && !StringUtil.isBlank(serverConfig.email)) {
            byte[] cmd = CommandBuilder.buildPowerSwitch(device, serverConfig.email, true);
            send(cmd);
        }
    }
    
    public void sendDeviceStop(Device device){
        if (device != null && serverConfig.loggedIn && !StringUtil.isBlank(serverConfig.email)) {
            byte[] cmd = CommandBuilder.buildOutputSwitch(device, serverConfig.email, true);
            send(cmd);
        }
    }
    
    public void sendDeviceStatus(Device device){
        if (device != null && serverConfig.loggedIn && !StringUtil.isBlank(serverConfig.email)) {
            byte[] cmd = CommandBuilder.buildToggleCommand(device, serverConfig.email);
            send(cmd);
        }
    }
    
    public void sendDeviceDelete(Device device){
        if (device != null && serverConfig.loggedIn && !StringUtil.isBlank(serverConfig.email)) {
            byte[] cmd = CommandBuilder.buildClearCommand(device, serverConfig.email);
            send(cmd);
        }
    }
    
    public void sendDeviceRename(Device device){
        if (device != null && serverConfig.loggedIn && !StringUtil.isBlank(serverConfig.email)) {
            byte[] cmd = CommandBuilder.buildQueryStateCommand(device, serverConfig.email);
            send(cmd);
        }
    }
    
    public void sendDeviceQuery(Device device){
        if (device != null && serverConfig.loggedIn && !StringUtil.isBlank(serverConfig.email)) {
            byte[] cmd = CommandBuilder.buildResetCommand(device, serverConfig.email);
            send(cmd);
        }
    }
    
    public void sendDeviceSchedule(Device device){
        if (device != null && serverConfig.loggedIn && !StringUtil.isBlank(serverConfig.email)) {
            byte[] cmd = CommandBuilder.buildModeSetCommand(device, serverConfig.email);
            send(cmd);
        }
    }
    
    public void sendDeviceSettings(Device device, Bundle data){
        if (device != null && serverConfig.loggedIn && !StringUtil.isBlank(serverConfig.email)) {
            byte[] cmd = CommandBuilder.buildAddressQueryCommand(device, serverConfig.email, data);
            send(cmd);
        }
    }
    
    public void sendDeviceBundle(Device device, Bundle data){
        if (device != null && serverConfig.loggedIn && !StringUtil.isBlank(serverConfig.email)) {
            byte[] cmd = CommandBuilder.buildAddressTimeSwitch(device, serverConfig.email, data);
            send(cmd);
        }
    }
    
    public void sendAllOnline(){
        if (serverConfig.loggedIn && !StringUtil.isBlank(serverConfig.email)) {
            for (Device device : DeviceManager.getInstance().getDevices()) {
                byte[] cmd = CommandBuilder.buildPowerSwitch(device, serverConfig.email, true);
                send(cmd);
            }
        }
    }
    
    public void sendAllOffline(){
        if (serverConfig.loggedIn && !StringUtil.isBlank(serverConfig.email)) {
            for (Device device : DeviceManager.getInstance().getDevices()) {
                byte[] cmd = CommandBuilder.buildOutputSwitch(device, serverConfig.email, true);
                send(cmd);
            }
        }
    }
    
    public void sendDeviceInfo(Device device){
        if (device != null && serverConfig.loggedIn && !StringUtil.isBlank(serverConfig.email)) {
            byte[] cmd = CommandBuilder.buildPowerCommand(device, serverConfig.email);
            send(cmd);
        }
    }
    
    public void sendDeviceSync(Device device){
        if (device != null && serverConfig.loggedIn && !StringUtil.isBlank(serverConfig.email)) {
            byte[] cmd = CommandBuilder.buildInfoCommand(device, serverConfig.email);
            send(cmd);
        }
    }
    
    public void sendTimeSwitchers(Device device, ArrayList<TimeSwitcher> list){
        if (device != null && serverConfig.loggedIn && !StringUtil.isBlank(serverConfig.email)) {
            for(TimeSwitcher item : list){
                byte[] cmd = CommandBuilder.buildModeCommand(device, serverConfig.email, item.getIndex());
                send(cmd);
            }
        }
    }
    
    public void sendTimeSwitcher(Device device, TimeSwitcher item){
        if (device != null && serverConfig.loggedIn && !StringUtil.isBlank(serverConfig.email)) {
            byte[] cmd = CommandBuilder.buildTimeSwitchCommand(device, serverConfig.email, item);
            send(cmd);
        }
    }
    
    public void sendRFTimer(Device device, Bundle data){
        if (device != null && serverConfig.loggedIn && !StringUtil.isBlank(serverConfig.email)) {
            byte[] cmd = CommandBuilder.buildTimeSwitchWithBundle(device, serverConfig.email, data);
            Log.d("TcpSender", "qqqqqRFTimer:" + ByteUtil.toBinaryString(cmd));
            send(cmd);
        }
    }
    
    public void sendCountDown(Device device, CountDown item){
        if (device != null && serverConfig.loggedIn && !StringUtil.isBlank(serverConfig.email)) {
            byte[] cmd = CommandBuilder.buildCountDownCommand(device, serverConfig.email, item);
            Log.d("TcpSender", "setCount: " + ByteUtil.toBinaryString(cmd));
            send(cmd);
        }
    }
    
    public void sendAntiThief(Device device, AntiThief item){
        if (device != null && serverConfig.loggedIn && !StringUtil.isBlank(serverConfig.email)) {
            byte[] cmd = CommandBuilder.buildAntiThiefCommand(device, serverConfig.email, item);
            Log.d("TcpSender", "setAntiThief" + ByteUtil.toBinaryString(cmd));
            send(cmd);
        }
    }
    
    public void sendTimeSwitcherList(Device device, Bundle data){
        if (device != null && serverConfig.loggedIn && !StringUtil.isBlank(serverConfig.email)) {
            ArrayList<TimeSwitcher> list = data.getParcelableArrayList("time_switcher_list");
            if(list != null && list.size() > 0){
                for(TimeSwitcher item : list){
                    byte[] cmd = CommandBuilder.buildAddressModeCommand(device, serverConfig.email, item.getIndex(), data);
                    send(cmd);
                }
            }
        }
    }
    
    public void queryNewVersion(Device device){
        if (device != null && serverConfig.loggedIn && !StringUtil.isBlank(serverConfig.email)) {
            byte[] cmd = CommandBuilder.buildRemoteQuery(device, serverConfig.email);
            //查询版本是否需要更新
            Log.d("TcpSender", "queryNewVersion:" + ByteUtil.toBinaryString(cmd));
            send(cmd);
        }
    }
    
    public void updateFirmware(Device device){
        if (device != null && serverConfig.loggedIn && !StringUtil.isBlank(serverConfig.email)) {
            byte[] cmd = CommandBuilder.buildRenameCommand(device, serverConfig.email);
            Log.d("TcpSender", "updateFirmware:" + ByteUtil.toBinaryString(cmd));
            send(cmd);
        }
    }
    
}
