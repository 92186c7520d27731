/*
 * Sends UDP command packets to devices on the fixed port 28530, either as a broadcast on the local
 * network or as a unicast to one device's IP address. Each public send method asks CommandBuilder
 * for the packet bytes, usually passing the device's current cipher key. It then hands the bytes
 * to one of two private senders, which open a new DatagramSocket per packet and close it after the
 * send. refreshDevices and searchExistingDevice re-query devices held by DeviceManager by
 * broadcast rather than unicast. Send failures are logged and never reported, so a dropped packet
 * is silent to the caller.
 */
package com.pelralia.kangtai.engine;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.pelralia.droid.c.ByteUtil;
import com.pelralia.droid.c.StringUtil;
import com.pelralia.kangtai.domain.AntiThief;
import com.pelralia.kangtai.domain.CountDown;
import com.pelralia.kangtai.domain.Device;
import com.pelralia.kangtai.domain.DeviceManager;
import com.pelralia.kangtai.domain.TimeSwitcher;
import com.pelralia.kangtai.util.NetworkUtil;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

public class UdpSender {
   
    /**
     * Single instance, created on the first getInstance call and handed to every caller
     * afterwards.
     */
    private static UdpSender instance;
    /**
     * Written on each sendBroadcast call from a fresh lookup; it only keeps the last address used
     * and is read nowhere else in this class.
     */
    private InetAddress inetAddress;
    
    private UdpSender(){}
    
    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static UdpSender getInstance(){
        if(instance == null){
            instance = new UdpSender();
        }
        return instance;
    }
    
    /**
     * Sends one packet to the network's broadcast address on port 28530 through a new socket with
     * broadcast enabled, closed after the send. Empty data or a socket that cannot be created
     * sends nothing, and errors are logged rather than thrown.
     */
    private void sendBroadcast(byte[] data){
        if(ByteUtil.isEmpty(data)){
            return;
        }
        DatagramSocket ds = null;
        try{
            ds = new DatagramSocket();
            // A datagram socket must have broadcast enabled before it may send to a broadcast
            // address, otherwise the operating system refuses the send.
            ds.setBroadcast(true);
            
        }catch(SocketException ex){
            Log.e("UdpSender", ex.getMessage(), ex);
        }
        if(ds == null){
            return;
        }
        DatagramPacket dp = new DatagramPacket(data, data.length);
        try{
            // Looked up again for every packet rather than cached, so each send uses the address
            // current at that moment; a failed lookup is only logged.
            inetAddress = NetworkUtil.getBroadcastAddress();
            dp.setAddress(inetAddress); 
            Log.d("UdpSender", "inetAddress------"+inetAddress);
        }catch(Exception ex){
            Log.e("UdpSender", ex.getMessage(), ex);
        }
        dp.setPort(28530);
        try{
            ds.send(dp);
        }catch(IOException ex){
            Log.e("UdpSender", ex.getMessage(), ex);
        }finally{
            // Closed in finally so the socket is released whether the send succeeds or throws an
            // IOException.
            ds.close();
        }
    }
    
    /**
     * Sends one packet to hostName on port 28530 with a new non-broadcast socket. Empty data, a
     * blank host, a socket that cannot be created or a host that cannot be resolved all return
     * without sending. Only the resolution and send failures are logged.
     */
    private void sendUnicast(byte[] data, String hostName){
        if(ByteUtil.isEmpty(data) || StringUtil.isBlank(hostName)){
            return;
        }
        DatagramSocket ds = null;
        try{
            ds = new DatagramSocket();
            ds.setBroadcast(false);
        }catch(SocketException ex){
            
        }
        if(ds==null){
            return;
        }
        DatagramPacket dp = new DatagramPacket(data, data.length);
        try{
            // InetAddress.getByName accepts a literal IP or a host name, and a name can need a DNS
            // lookup on the calling thread.
            dp.setAddress(InetAddress.getByName(hostName));
        }catch(UnknownHostException ex){
            Log.e("UdpSender", ex.getMessage(), ex);
            // The socket is already open at this point, so it has to be closed before the early
            // return.
            ds.close();
            return;
        }
        dp.setPort(28530);
        try{
            ds.send(dp);
        }catch(IOException ex){
            Log.e("UdpSender", ex.getMessage(), ex);
        }finally{
            ds.close();
        }
        
    }
    
    /**
     * Marks every known device as disconnected and offline and resets its key, then broadcasts a
     * query for each device in two full passes. Unless quietly is true, handler first receives the
     * empty message 8196; when quietly is true the handler is never used. With devices A, B and C
     * the packets go out as A, B, C, A, B, C, six broadcasts in all.
     */
    public void refreshDevices(Handler handler, boolean quietly){
        if(!quietly){
            handler.sendEmptyMessage(8196);
        }
        
        DeviceManager deviceManager = DeviceManager.getInstance();
        List<Device> deviceList = deviceManager.getDevices();
        // clear each device's status flags and key before querying again in the discovery key
        for(Device device : deviceList){
            device.setCipherKey("abcdef1234567890");
            device.setConnected(false);
            device.setRelayOnline(false);
            device.setActive(false);
            device.setOnline(false);
        }
        
        // Runs the whole list twice rather than sending each query twice in a row, so repeats for
        // the same device are spaced apart by the rest of the list.
        for(int i=0; i<2; i++){
            for(Device device : deviceList){
                // Built after the reset above, so any key the builder reads from the device is the
                // one just set.
                byte[] data = CommandBuilder.buildQueryCommand(device);
                sendBroadcast(data);
            }
        }
    }
    
    /**
     * The per-device senders below ignore a null device; otherwise they build the command with the
     * device's current cipher key and unicast it to the device's IP address, and a blank IP makes
     * sendUnicast drop the packet.
     */
    public void sendPowerToggle(Device device){
        if(device != null){
            byte[] data = CommandBuilder.buildPowerCommand(device, device.getCipherKey());
            sendUnicast(data, device.getIpAddress());
        }
    }
    
    public void queryRfTimers(Device device, Bundle bundle){
        if(device != null){
            // The caller's bundle is passed to the builder unchanged, and the packet bits are
            // logged before sending.
            byte[] queryData = CommandBuilder.buildQueryRfTimersCommand(device, device.getCipherKey(), bundle);
            Log.d("UdpSender", "queryRFTimer:"+ByteUtil.toBinaryString(queryData));
            sendUnicast(queryData, device.getIpAddress());
        }
    }
    
    public void sendAntiThief(Device device, AntiThief antiThief){
        if(device != null){
            byte[] data = CommandBuilder.buildAntiThiefCommand(device, device.getCipherKey(), antiThief);
            sendUnicast(data, device.getIpAddress());
        }
    }
    
    public void sendCountDown(Device device, CountDown countDown){
        if(device != null){
            byte[] data = CommandBuilder.buildCountDownCommand(device, device.getCipherKey(), countDown);
            Log.d("UdpSender", "setCount: "+ByteUtil.toBinaryString(data));
            sendUnicast(data, device.getIpAddress());
        }
    }
    
    public void sendTimeSwitcher(Device device, TimeSwitcher item){
        if(device != null){
            byte[] data = CommandBuilder.buildTimeSwitchCommand(device, device.getCipherKey(), item);
            sendUnicast(data, device.getIpAddress());
        }
    }
    
    /**
     * Sends one unicast per timer, each built from that timer's index, so timers with indexes 2
     * and 5 give two packets in that order; an empty list sends nothing.
     */
    public void deleteTimeSwitchers(Device device, ArrayList<TimeSwitcher> items){
        if(device != null){
            for(TimeSwitcher item : items){
                byte[] data = CommandBuilder.buildDeleteTimerCommand(device, device.getCipherKey(),item.getIndex());
                sendUnicast(data, device.getIpAddress());
            }
        }
    }
    
    /**
     * Unlike the other per-device senders, this one also returns early when the IP or cipher key
     * is null; the key is not passed separately, because the builder receives the whole device.
     */
    public void sendLock(Device device, boolean locked){
        if(device == null || device.getIpAddress()==null || device.getCipherKey() == null){
            return;
        }
        byte[] data = CommandBuilder.buildLockCommand(locked, device);
        sendUnicast(data, device.getIpAddress());
    }
    
    /**
     * Each of the broadcast methods sends one packet from a different CommandBuilder method to the
     * broadcast address, takes no device and logs its own marker after sending.
     */
    public void broadcastSearch(){
        byte[] commandData = CommandBuilder.buildDiscoverCommand();
        sendBroadcast(commandData);
        Log.d("UdpSender", "mysearch:11111111111111111");
    }
    
    public void queryPowerState(Device device){
        if(device != null){
            byte[] commandData = CommandBuilder.buildQueryPowerCommand(device, device.getCipherKey());
            sendUnicast(commandData, device.getIpAddress());
        }
    }
    
    public void sendRFTimerSetup(Device device, Bundle bundle){
        if(device != null){
            byte[] data = CommandBuilder.buildRfTimerCommand(device, device.getCipherKey(), bundle);
            Log.d("UdpSender", "qqqqqRFTimer:"+ByteUtil.toBinaryString(data));
            sendUnicast(data, device.getIpAddress());
        }
    }
    
    public void broadcastDiscovery(){
        sendBroadcast(CommandBuilder.buildBroadcastCommandC());
        Log.d("UdpSender", "mysearch:222222222222222222");
    }
    
    public void queryTimeSwitchers(Device device){
        if(device != null){
            byte[] commandData = CommandBuilder.buildQueryTimersCommand(device, device.getCipherKey());
            sendUnicast(commandData, device.getIpAddress());
        }
    }
    
    /**
     * Reads the timers from the bundle key time_switcher_list; a null or empty list sends nothing.
     * Each packet is built from one timer's index plus the whole bundle.
     */
    public void deleteRfTimers(Device device, Bundle bundle){
        if(device != null){
            ArrayList<TimeSwitcher> items = bundle.getParcelableArrayList("time_switcher_list");
            if(items != null && items.size() > 0){
                for(TimeSwitcher item : items){
                    byte[] data = CommandBuilder.buildDeleteRfTimerCommand(device, device.getCipherKey(), item.getIndex(), bundle);
                    sendUnicast(data, device.getIpAddress());
                }
            }
        }
    }
    
    public void broadcastProbe(){
        sendBroadcast(CommandBuilder.buildQueryAltCommand());
        Log.d("UdpSender", "mysearch:33333333333333333");
    }
    
    public void queryMeter(Device device){
        if(device != null){
            byte[] commandData = CommandBuilder.buildQueryMeterCommand(device, device.getCipherKey());
            sendUnicast(commandData, device.getIpAddress());
        }
    }
    
    public void sendRfControl(Device device, Bundle bundle){
        if(device != null){
            byte[] data = CommandBuilder.buildRfControlCommand(device, device.getCipherKey(), bundle);
            Log.d("UdpSender", "ondata:"+ByteUtil.toBinaryString(data));
            sendUnicast(data, device.getIpAddress());
        }
    }
    
    public void broadcastScan(){
        sendBroadcast(CommandBuilder.buildBroadcastCommand());
        Log.d("UdpSender", "mysearch:4444444444444444444");
    }
    
    public void queryCountDown(Device device){
        if(device != null){
            byte[] queryData = CommandBuilder.buildQueryCountDownCommand(device, device.getCipherKey());
            Log.d("UdpSender", "sentCountdown: "+ByteUtil.toBinaryString(queryData));
            sendUnicast(queryData, device.getIpAddress());
        }
    }
    
    public void broadcastInquiry(){
        sendBroadcast(CommandBuilder.buildBroadcastOffCommand());
        Log.d("UdpSender", "mysearch:555555555555555555555");
    }
    
    public void clearCountDown(Device device){
        if(device != null){
            byte[] data = CommandBuilder.buildClearCountDownCommand(device, device.getCipherKey());
            Log.d("UdpSender", "delete: "+ByteUtil.toBinaryString(data));
            sendUnicast(data, device.getIpAddress());
        }
    }
    
    public void broadcastLookup(){
        sendBroadcast(CommandBuilder.buildDiscoverCommandC());
        Log.d("UdpSender", "mysearch:6666666666666666666666");
    }
    
    public void queryDeviceInfo(Device device){
        if(device != null){
            byte[] commandData = CommandBuilder.buildQueryDeviceInfoCommand(device, device.getCipherKey());
            sendUnicast(commandData, device.getIpAddress());
        }
    }
    
    public void sendFirmwareUpdate(Device device){
        if(device != null){
            byte[] data = CommandBuilder.buildFirmwareUpdateCommand(device, device.getCipherKey());
            Log.d("UdpSender", "updateFirmware:"+ByteUtil.toBinaryString(data));
            sendUnicast(data, device.getIpAddress());
        }
    }
    
    public void sendHeartbeat(Device device){
        if(device != null){
            // Built with buildTimeSetCommand from the device alone, without passing its cipher
            // key.
            byte[] data = CommandBuilder.buildTimeSetCommand(device);
            Log.d("UdpSender", "xxxxxxxxxx_udpheartsent");
            sendUnicast(data, device.getIpAddress());
        }
    }
    
    public void queryAntiThief(Device device){
        if(device != null){
            byte[] commandData = CommandBuilder.buildQueryAntiThiefCommand(device, device.getCipherKey());
            sendUnicast(commandData, device.getIpAddress());
        }
    }
    
    /**
     * Broadcasts the same query for one device twice and sleeps 200 ms after each send, so the
     * calling thread blocks for about 400 ms in total.
     */
    public void searchExistingDevice(Device device){
        
        for(int i=0; i<2; i++){
            byte[] data = CommandBuilder.buildQueryCommand(device);
            Log.d("UdpSender", "xxxxxxxxxx_searchoneExistDevice");
            sendBroadcast(data);
            try{
                // An interrupt ends the current sleep early and is ignored, so the loop still
                // makes both passes.
                Thread.sleep(200);
            }catch(InterruptedException ex){
                
            }
        }
    }
    
}
