/*
 * Builds the binary command frames the app sends to its devices. Each public builder writes a
 * one-byte opcode and its parameters into a payload, then passes it to buildFrame along with a
 * lock flag, a MAC hex string, a cipher key, a company byte, a device-type byte and an auth-code
 * header. Most builders take these from a Device; the discover, broadcast, link, account and
 * keep-alive builders use fixed values instead. buildFrame puts the payload behind a content
 * header that carries the shared static sequence counter, encrypts it when the flag says to, and
 * wraps it with the flag, MAC and a one-byte length. The counter advances once per frame built.
 */
package com.pelralia.kangtai.engine;

import android.os.Bundle;
import android.util.Log;

import com.pelralia.droid.c.ByteUtil;
import com.pelralia.kangtai.MyApplication;
import com.pelralia.kangtai.domain.AntiThief;
import com.pelralia.kangtai.domain.CountDown;
import com.pelralia.kangtai.domain.Device;
import com.pelralia.kangtai.domain.TimeSwitcher;
import com.pelralia.kangtai.prefs.Preferences;
import com.pelralia.kangtai.util.ByteConstants;
import com.pelralia.kangtai.util.CipherUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public final class CommandBuilder {
    
    /**
     * Frame sequence number shared by every builder; it is written into each frame's content
     * header and advanced after the frame is assembled, wrapping from 32767 to 0.
     */
    private static int sequence = 0;    
    /**
     * Monitor that guards only the sequence increment in buildFrame; the read of sequence when the
     * header is written happens outside it.
     */
    private static final Object lock = new Object();

    
  //mode=0x0D
  	public static byte[] buildRfControlCommand(Device device, String cipherKey, Bundle bundle) {
  		ByteArrayOutputStream baos = new ByteArrayOutputStream();
  		// Payload is the opcode 0x0D, then 0xA6, the address code, the mode, two zero bytes, the
  		// temperature value and an XOR checksum.
  		baos.write(0x0D);
  		baos.write(0xA6);
      	// Bundle.getString returns null for a missing key, and the address code is expected as a
      	// hex string.
      	String addressCode = bundle.getString("addressCode");
  	    byte[] addr = ByteUtil.hexToBytes(addressCode);
      	String chooseTemperature = bundle.getString("if_choose_temperature");
      	
      	try {
  			baos.write(addr);
  		} catch (Exception e) {
  			
  		}
      	
      	// Maps the message type to a mode byte: 4119 and 4120 give 0x01, 4121 gives 0x02, and any
      	// other type leaves 0x00.
      	int modeParam = 0;
      	int msgType = bundle.getInt("msgType");
      	if(msgType == 4120){
      		modeParam = 0x01;
      	}else if(msgType == 4121){
      		modeParam = 0x02;
      	}else if(msgType == 4119){
      		modeParam = 0x01;
      	}
      	
      	baos.write(modeParam);
      	baos.write(0x00);
      	baos.write(0x00);
      	
      	int value = 0x00;
      	// This call is outside any try, so a missing if_choose_temperature entry throws
      	// NullPointerException to the caller; any string other than "true" or "false" leaves the
      	// value at 0x00.
      	if(chooseTemperature.equals("true")){
      		value = 0x8C;
      	}else if(chooseTemperature.equals("false")){
      		value = 0x08;
      	}
      	baos.write(value);
      	
      	// Holds the same five bytes written after the address code, so the checksum can be
      	// computed over them. For example, msgType 4121 with "false" gives A6 02 00 00 08.
      	byte[] secondArea = { (byte) 0xa6,(byte) modeParam,(byte) 0x00,(byte) 0x00,(byte) value };
      	
      	//地址码与第二区数据一起异或校验
      	byte checked[] = new byte[addr.length + secondArea.length];
      	System.arraycopy(addr, 0, checked, 0, addr.length);
      	System.arraycopy(secondArea, 0, checked,addr.length, secondArea.length);
      	// The checksum is ByteUtil.xor over the address bytes followed by the second area, so it
      	// covers every payload byte except the leading 0x0D opcode.
      	byte checksum = ByteUtil.xor(checked);
      	
      	baos.write(checksum);
      	
          byte[] data = baos.toByteArray();
          Log.w("CommandBuilder", "data: " + ByteUtil.toBinaryString(data));
          // Every device-bound builder frames its payload this way, using the device's lock bit,
          // MAC, company code, device type and auth code.
          return buildFrame(device.getLockBit() == 1, device.getMacAddress(), cipherKey, ByteUtil.fromHexByte(device.getCompanyCode()), ByteUtil.fromHexByte(device.getDeviceType()), ByteUtil.hexToBytes(device.getAuthCode()), data);
  	}

    //设置定时关闭/延时关闭
  	public static byte[] buildCountDownCommand(Device device, String cipherKey, CountDown cd) {
          ByteArrayOutputStream baos = new ByteArrayOutputStream();
          try {
        	  // The payload is 0x11, 0x00, the slot index, the flag, the duration as converted by
        	  // ByteUtil.intToBytes, and the switch byte. ByteArrayOutputStream.write(int) keeps
        	  // only the low 8 bits of the index and the flag.
        	  baos.write(0x11);
        	  baos.write(0x00);
        	  baos.write(cd.getIndex());
        	  baos.write(cd.getFlag());
        	  baos.write(ByteUtil.intToBytes(cd.getDuration()));
        	  baos.write(cd.getSwitchAction() == 1 ? ByteConstants.SWITCH_ON : ByteConstants.SWITCH_OFF);
          } catch(Exception e) {
          }
          byte[] data = baos.toByteArray();
          Log.w("CommandBuilder", "setTimercommand: " + ByteUtil.toBinaryString(data));
          return buildFrame(device.getLockBit() == 1, device.getMacAddress(), cipherKey, ByteUtil.fromHexByte(device.getCompanyCode()), ByteUtil.fromHexByte(device.getDeviceType()), ByteUtil.hexToBytes(device.getAuthCode()), data);
    }
    
    //定时开关机
    public static byte[] buildTimeSwitchCommand(Device device, String cipherKey, TimeSwitcher ts) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
        	// The payload is 0x03, 0x00, the slot index, the weekday bitmask, the hour, the minute
        	// and the action byte, one byte each. A switch action of 1 means on, and any other
        	// value means off.
        	baos.write(0x03);//mode
        	baos.write(0x00);
        	baos.write(ts.getIndex());
        	baos.write(ts.getWeekdayBits());
        	baos.write(ts.getHour());
        	baos.write(ts.getMinute());
        	baos.write(ts.getSwitchAction() == 1 ? ByteConstants.SWITCH_ON : ByteConstants.SWITCH_OFF);
        } catch(Exception e) {
        }
        byte[] data = baos.toByteArray();
        return buildFrame(device.getLockBit() == 1, device.getMacAddress(), cipherKey, ByteUtil.fromHexByte(device.getCompanyCode()), ByteUtil.fromHexByte(device.getDeviceType()), ByteUtil.hexToBytes(device.getAuthCode()), data);
    }
    
    //开关状态
    public static byte[] buildFollowStateCommand(Device device, String cipherKey, boolean on) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try {
			// Shares opcode 0x83 with buildFollowPresenceCommand. The on flag becomes 1 or 0, and
			// the third byte (0x06 here, 0x85 there) tells the two apart.
			baos.write(0x83);
			baos.write(on == true ? 1 : 0);
			baos.write(0x06);
			baos.write(0x00);
		} catch (Exception e) {
		}
		byte[] data = baos.toByteArray();
		return buildFrame(device.getLockBit() == 1,
				device.getMacAddress(), cipherKey,
				ByteUtil.fromHexByte(device.getCompanyCode()),
				ByteUtil.fromHexByte(device.getDeviceType()),
				ByteUtil.hexToBytes(device.getAuthCode()), data);
	}
    
    public static byte[] buildFollowPresenceCommand(Device device, String cipherKey, boolean on) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try {
			baos.write(0x83);
			baos.write(on == true ? 1 : 0);
			baos.write(0X85);
			baos.write(0x00);
		} catch (Exception e) {
		}
		byte[] data = baos.toByteArray();
		return buildFrame(device.getLockBit() == 1,
				device.getMacAddress(), cipherKey,
				ByteUtil.fromHexByte(device.getCompanyCode()),
				ByteUtil.fromHexByte(device.getDeviceType()),
				ByteUtil.hexToBytes(device.getAuthCode()), data);
	}
    
    
  //设置防盗状态
    public static byte[] buildAntiThiefCommand(Device device, String cipherKey, AntiThief at) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
        	// The payload is 0x09, the flag, the start and end times as converted by
        	// ByteUtil.intToBytes, and the repeat byte.
        	baos.write(0x09);
        	baos.write(at.getFlag());
        	baos.write(ByteUtil.intToBytes(at.getStartTime()));
        	baos.write(ByteUtil.intToBytes(at.getEndTime()));
        	baos.write(at.getRepeat());
        } catch(Exception e) {
        }
        byte[] data = baos.toByteArray();
        return buildFrame(device.getLockBit() == 1, device.getMacAddress(), cipherKey, ByteUtil.fromHexByte(device.getCompanyCode()), ByteUtil.fromHexByte(device.getDeviceType()), ByteUtil.hexToBytes(device.getAuthCode()), data);
    }
    
   
    
    public static byte[] buildDeleteTimerCommand(Device device, String cipherKey, byte index) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
        	baos.write(0x05);
        	baos.write(0x00);
        	// A negative byte index is written as its low 8 bits. For example, (byte) 0x81 goes
        	// out as 0x81.
        	baos.write(index);
        } catch(Exception e) {
        	
        }
        byte[] data = baos.toByteArray();
        return buildFrame(device.getLockBit() == 1, device.getMacAddress(), cipherKey, ByteUtil.fromHexByte(device.getCompanyCode()), ByteUtil.fromHexByte(device.getDeviceType()), ByteUtil.hexToBytes(device.getAuthCode()), data);
    }

    //delete one RF timer (address code, index)
    public static byte[] buildDeleteRfTimerCommand(Device device, String cipherKey, byte index, Bundle bundle) {
        byte[] addr = ByteUtil.hexToBytes(bundle.getString("addressCode"));
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
        	// The payload is 0x10, the address code bytes from the bundle, and the timer index. A
        	// missing addressCode makes hexToBytes receive null.
        	baos.write(0x10);
        	baos.write(addr);
        	baos.write(index);
        } catch(Exception e) {
        	
        }
        byte[] data = baos.toByteArray();
        return buildFrame(device.getLockBit() == 1, device.getMacAddress(), cipherKey, ByteUtil.fromHexByte(device.getCompanyCode()), ByteUtil.fromHexByte(device.getDeviceType()), ByteUtil.hexToBytes(device.getAuthCode()), data);
    }

    //带地址码的查询指令
    public static byte[] buildQueryRfTimersCommand(Device device, String cipherKey, Bundle bundle) {
        byte[] addr = ByteUtil.hexToBytes(bundle.getString("addressCode"));
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
        	// The payload is 0x0F, the address code and a trailing 0x00.
        	baos.write(0x0F);
        	baos.write(addr);
        	baos.write(0x00);
        } catch(Exception e) {
        	
        }
        byte[] data = baos.toByteArray();
        return buildFrame(device.getLockBit() == 1, device.getMacAddress(), cipherKey, ByteUtil.fromHexByte(device.getCompanyCode()), ByteUtil.fromHexByte(device.getDeviceType()), ByteUtil.hexToBytes(device.getAuthCode()), data);
    }

    public static byte[] buildQueryDeviceInfoCommand(Device device, String cipherKey) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
        	// A single-byte payload; everything else comes from the frame header.
        	baos.write(0x62);
        } catch(Exception e) {
        	
        }
        byte[] data = baos.toByteArray();
        return buildFrame(device.getLockBit() == 1, device.getMacAddress(), cipherKey, ByteUtil.fromHexByte(device.getCompanyCode()), ByteUtil.fromHexByte(device.getDeviceType()), ByteUtil.hexToBytes(device.getAuthCode()), data);
    }    
    
    //开关控制
    public static byte[] buildPowerCommand(Device device, String cipherKey) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
        	baos.write(0x01);
        	// Sends the opposite of the device's current state: an active device gets SWITCH_OFF
        	// and an inactive one gets SWITCH_ON.
        	baos.write(device.isActive() ? ByteConstants.SWITCH_OFF : ByteConstants.SWITCH_ON);
        } catch(Exception e) {
        }
        byte[] data = baos.toByteArray();
        return buildFrame(device.getLockBit() == 1, device.getMacAddress(), cipherKey, ByteUtil.fromHexByte(device.getCompanyCode()), ByteUtil.fromHexByte(device.getDeviceType()), ByteUtil.hexToBytes(device.getAuthCode()), data);
    }
    
    //query the timers
    public static byte[] buildQueryTimersCommand(Device device, String cipherKey) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
        	// The payload is 04 00 00.
        	baos.write(0x04);
        	baos.write(0x00);
        	baos.write(0x00);
        } catch(Exception e) {
        }
        byte[] data = baos.toByteArray();
        return buildFrame(device.getLockBit() == 1, device.getMacAddress(), cipherKey, ByteUtil.fromHexByte(device.getCompanyCode()), ByteUtil.fromHexByte(device.getDeviceType()), ByteUtil.hexToBytes(device.getAuthCode()), data);
    }
    
    //query the countdown
    public static byte[] buildQueryCountDownCommand(Device device, String cipherKey) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
        	// The payload is 12 00 01; the clear command below uses the same layout with opcode
        	// 0x13.
        	baos.write(0x12);
        	baos.write(0x00);
        	baos.write(0x01);
        } catch(Exception e) {
        }
        byte[] data = baos.toByteArray();
        return buildFrame(device.getLockBit() == 1, device.getMacAddress(), cipherKey, ByteUtil.fromHexByte(device.getCompanyCode()), ByteUtil.fromHexByte(device.getDeviceType()), ByteUtil.hexToBytes(device.getAuthCode()), data);
    }
    
    //clear the countdown
    public static byte[] buildClearCountDownCommand(Device device, String cipherKey) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
        	baos.write(0x13);
        	baos.write(0x00);
        	baos.write(0x01);
        } catch(Exception e) {
        }
        byte[] data = baos.toByteArray();
        return buildFrame(device.getLockBit() == 1, device.getMacAddress(), cipherKey, ByteUtil.fromHexByte(device.getCompanyCode()), ByteUtil.fromHexByte(device.getDeviceType()), ByteUtil.hexToBytes(device.getAuthCode()), data);
    }
    
    //query the meter
    public static byte[] buildQueryMeterCommand(Device device, String cipherKey) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
        	baos.write(0x0B);
        } catch(Exception e) {
        }
        byte[] data = baos.toByteArray();
        return buildFrame(device.getLockBit() == 1, device.getMacAddress(), cipherKey, ByteUtil.fromHexByte(device.getCompanyCode()), ByteUtil.fromHexByte(device.getDeviceType()), ByteUtil.hexToBytes(device.getAuthCode()), data);
    }
    
    //query the anti-theft setting
    public static byte[] buildQueryAntiThiefCommand(Device device, String cipherKey) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
        	baos.write(0x0A);
        } catch(Exception e) {
        }
        byte[] data = baos.toByteArray();
        return buildFrame(device.getLockBit() == 1, device.getMacAddress(), cipherKey, ByteUtil.fromHexByte(device.getCompanyCode()), ByteUtil.fromHexByte(device.getDeviceType()), ByteUtil.hexToBytes(device.getAuthCode()), data);
    }
    
    //连接指令
    public static byte[] buildLinkCommand(String macAddress) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {        	
        	// The payload is the bare opcode 0x81. It is framed unlocked for the given MAC with a
        	// fixed key string, company byte 0xA1, device type 0x11 and FRAME_HEADER_C as the
        	// auth-code bytes.
        	baos.write(0x81);
        } catch(Exception e) {
        }
        byte[] data = baos.toByteArray();
        return buildFrame(false, macAddress, "abcdef1234567890", (byte)0xA1, (byte)0x11, ByteConstants.FRAME_HEADER_C, data);
    }
    
    /**
     * Takes the frame's lock flag from the locked argument rather than the device's lock bit, and
     * uses the device's own cipher key.
     */
    public static byte[] buildLockCommand(boolean locked, Device d) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
        	baos.write(0x24);
        	// After the 0x24 opcode, the payload carries the device's MAC bytes.
        	baos.write(ByteUtil.hexToBytes(d.getMacAddress()));
        } catch(Exception e) {
        }
        byte[] data = baos.toByteArray();
        return buildFrame(locked, d.getMacAddress(), d.getCipherKey(), ByteUtil.fromHexByte(d.getCompanyCode()), ByteUtil.fromHexByte(d.getDeviceType()), ByteUtil.hexToBytes(d.getAuthCode()), data);
    }
    
    //广播指令
    public static byte[] buildDiscoverCommand() {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
        	baos.write(0x23);
        	// Every discover, broadcast and broadcast-off builder sends the same payload: 0x23
        	// followed by six 0xFF bytes. They differ only in frame arguments.
        	baos.write(ByteUtil.hexToBytes("FFFFFFFFFFFF"));       	
        } catch(Exception e) {
        }
        byte[] data = baos.toByteArray();
        Log.w("CommandBuilder", "data: " + ByteUtil.toBinaryString(data));
        // This variant uses company byte 0xCA, device type 0x11 and FRAME_HEADER_A, addressed to
        // the all-FF MAC with the fixed key string.
        return buildFrame(false, "FFFFFFFFFFFF", "abcdef1234567890", (byte)0xCA, (byte)0x11, ByteConstants.FRAME_HEADER_A, data);
    }
    
    public static byte[] buildDiscoverCommandC() {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
        	baos.write(0x23);
        	baos.write(ByteUtil.hexToBytes("FFFFFFFFFFFF"));       	
        } catch(Exception e) {
        }
        byte[] data = baos.toByteArray();
        // Same as buildDiscoverCommand except that the device type byte is 0x21.
        return buildFrame(false, "FFFFFFFFFFFF", "abcdef1234567890", (byte)0xCA, (byte)0x21, ByteConstants.FRAME_HEADER_A, data);
    }
    
    //广播指令
    public static byte[] buildBroadcastCommand() {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
        	baos.write(0x23);
        	baos.write(ByteUtil.hexToBytes("FFFFFFFFFFFF"));       	
        } catch(Exception e) {
        }
        byte[] data = baos.toByteArray();
        Log.w("CommandBuilder", "data: " + ByteUtil.toBinaryString(data));
        // The broadcast family uses company byte 0xCB and FRAME_HEADER_B, with device type 0x11
        // here.
        return buildFrame(false, "FFFFFFFFFFFF", "abcdef1234567890", (byte)0xCB, (byte)0x11, ByteConstants.FRAME_HEADER_B, data);
    }
    
    public static byte[] buildBroadcastCommandC() {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
        	baos.write(0x23);
        	baos.write(ByteUtil.hexToBytes("FFFFFFFFFFFF"));       	
        } catch(Exception e) {
        }
        byte[] data = baos.toByteArray();
        return buildFrame(false, "FFFFFFFFFFFF", "abcdef1234567890", (byte)0xCB, (byte)0x21, ByteConstants.FRAME_HEADER_B, data);
    }
    
    public static byte[] buildQueryAltCommand() {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
        	baos.write(0x23);
        	baos.write(ByteUtil.hexToBytes("FFFFFFFFFFFF"));       	
        } catch(Exception e) {
        }
        byte[] data = baos.toByteArray();
        // Identical to the discover frames except that the device type byte is 0x31.
        return buildFrame(false, "FFFFFFFFFFFF", "abcdef1234567890", (byte)0xCA, (byte)0x31, ByteConstants.FRAME_HEADER_A, data);
    }
    
    public static byte[] buildQueryCommand(Device device) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
        	baos.write(0x23);
        	// Same 0x23 opcode as the broadcasts, but it carries this device's MAC instead of
        	// all-FF.
        	baos.write(ByteUtil.hexToBytes(device.getMacAddress()));       	
        } catch(Exception e) {
        }
        byte[] data = baos.toByteArray();
    	boolean locked = device.getLockBit() == 1;
    	// Uses the device's lock bit and header fields but the fixed key string in place of the
    	// device's cipher key.
    	return buildFrame(locked, device.getMacAddress(), "abcdef1234567890", ByteUtil.fromHexByte(device.getCompanyCode()), ByteUtil.fromHexByte(device.getDeviceType()), ByteUtil.hexToBytes(device.getAuthCode()), data);
    }

    public static byte[] buildRelayKeepAliveCommand(String macAddress, String cipherKey) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
        	// Opcode 0x61 also starts buildTimeSetCommand; this frame has no timestamp and uses
        	// the fixed link-style header values with the caller's key.
        	baos.write(0x61);
        } catch(Exception e) {
        }
        byte[] data = baos.toByteArray();
        return buildFrame(false, macAddress, cipherKey, (byte)0xA1, (byte)0x11, ByteConstants.FRAME_HEADER_C, data);
    }
    
    public static byte[] buildQueryPresenceCommand(Device device, String cipherKey) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
        	// A single-byte payload.
        	baos.write(0x84);
        } catch(Exception e) {
        }
        byte[] data = baos.toByteArray();
        return buildFrame(device.getLockBit() == 1, device.getMacAddress(), cipherKey, ByteUtil.fromHexByte(device.getCompanyCode()), ByteUtil.fromHexByte(device.getDeviceType()), ByteUtil.hexToBytes(device.getAuthCode()), data);
    }    
    
  //query the power state (mask 0 only asks)
    public static byte[] buildQueryPowerCommand(Device device, String cipherKey) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
        	baos.write(0x02);
        	// The payload is 0x02 with MASK_ZERO, whereas buildPowerCommand uses opcode 0x01 with
        	// an explicit on or off byte.
        	baos.write(ByteConstants.MASK_ZERO); 	
        } catch(Exception e) {
        }
        byte[] data = baos.toByteArray();
        return buildFrame(device.getLockBit() == 1, device.getMacAddress(), cipherKey, ByteUtil.fromHexByte(device.getCompanyCode()), ByteUtil.fromHexByte(device.getDeviceType()), ByteUtil.hexToBytes(device.getAuthCode()), data);
    }
    
  //取消广播设备
    public static byte[] buildBroadcastOffCommand() {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
        	baos.write(0x23);
        	baos.write(ByteUtil.hexToBytes("FFFFFFFFFFFF"));       	
        } catch(Exception e) {
        }
        byte[] data = baos.toByteArray();
        // Uses the broadcast header (0xCB, FRAME_HEADER_B) with device type 0x31.
        return buildFrame(false, "FFFFFFFFFFFF", "abcdef1234567890", (byte)0xCB, (byte)0x31, ByteConstants.FRAME_HEADER_B, data);
    }
    
    //用户下发当前时间
    public static byte[] buildTimeSetCommand(Device device){
    	ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
        	baos.write(0x61); 
        	// Seconds since the epoch, narrowed to int and then converted by ByteUtil.intToBytes.
        	int time = (int) (System.currentTimeMillis() / 1000);
        	baos.write(ByteUtil.intToBytes(time));
        } catch(Exception e) {
        }
        byte[] data = baos.toByteArray();
        // Unlike most builders, this takes the cipher key from the device rather than from a
        // parameter.
        return buildFrame(device.getLockBit() == 1, device.getMacAddress(), device.getCipherKey(), ByteUtil.fromHexByte(device.getCompanyCode()), ByteUtil.fromHexByte(device.getDeviceType()), ByteUtil.hexToBytes(device.getAuthCode()), data);
    }
    
    public static byte[] buildAccountCommand(String macAddress) {
        MyApplication app = MyApplication.getInstance();
        // Username and password come from the stored Preferences, not from arguments.
        Preferences pref = new Preferences(app);
        
        String username = pref.getUsername();
        String password = pref.getPassword();
        
    	ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
        	baos.write(0x82);
        	
        	// If either stored value is null, the NullPointerException is caught below and the
        	// payload is just 0x82.
        	byte[] usernameBytes = username.getBytes("utf-8");
        	byte[] passwordBytes = password.getBytes("utf-8");
        	
        	// Each field is a length byte then its UTF-8 bytes; write(int) keeps only the low 8
        	// bits of the length. For example, a 5-byte username is written as 05 followed by
        	// those 5 bytes.
        	baos.write(usernameBytes.length);
        	baos.write(usernameBytes);
        	
        	baos.write(passwordBytes.length);
        	baos.write(passwordBytes);
        	
        } catch(Exception e) {
        }
        byte[] data = baos.toByteArray();
        return buildFrame(false, macAddress, "abcdef1234567890", (byte)0xA1, (byte)0x11, ByteConstants.FRAME_HEADER_C, data);
    }
    
    
    //firmware update to the given version
    public static byte[] buildFirmwareUpdateCommand(Device device, String cipherKey) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
        	baos.write(0x65);
        	// The payload is 0x65, the byte length of the UTF-8 version string, then the string
        	// itself. A null version is caught and leaves only 0x65.
        	byte[] versionBytes =  device.getFirmwareVersion().getBytes("utf-8");
        	baos.write(versionBytes.length);
        	baos.write(versionBytes); 	
        } catch(Exception e) {
        }
        byte[] data = baos.toByteArray();
        return buildFrame(device.getLockBit() == 1, device.getMacAddress(), cipherKey, ByteUtil.fromHexByte(device.getCompanyCode()), ByteUtil.fromHexByte(device.getDeviceType()), ByteUtil.hexToBytes(device.getAuthCode()), data);
    }
    
    public static byte[] buildQueryLatestFirmwareCommand(Device device, String cipherKey) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
        	// A single-byte payload.
        	baos.write(0x86);
        } catch(Exception e) {
        }
        byte[] data = baos.toByteArray();
        return buildFrame(device.getLockBit() == 1, device.getMacAddress(), cipherKey, ByteUtil.fromHexByte(device.getCompanyCode()), ByteUtil.fromHexByte(device.getDeviceType()), ByteUtil.hexToBytes(device.getAuthCode()), data);
    }
    
    public static byte[] buildRfTimerCommand(Device device, String cipherKey, Bundle params){
    	// The default of 2 is what a switch action of 0 produces, since case 0 leaves it
    	// unchanged.
    	int offMode = 2;
    	TimeSwitcher ts = params.getParcelable("time_switcher");
    	String addressCode = params.getString("addressCode");
    	String chooseTemperature = params.getString("if_choose_temperature");
    	// This sits outside the try, so a missing time_switcher parcelable throws
    	// NullPointerException here.
    	int offDuration = ts.getSwitchAction();
        byte[] addr = ByteUtil.hexToBytes(addressCode);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
        	baos.write(0x0E);
        	baos.write(addr);
			baos.write(ts.getIndex());
			baos.write(ts.getWeekdayBits());
			baos.write(ts.getHour());
			baos.write(ts.getMinute());
			// After the timer fields comes the second area: 0xA6, the address code again, the off
			// mode, two zero bytes, the temperature value and the checksum.
			baos.write(0xA6);
			try {
    			baos.write(addr);
    		} catch (Exception e) {
    			
    		}
			// Switch action 0 gives 2 and 1 gives 1. Any other value gives -1, which is written as
			// 0xFF and cast to the same byte in the checksum array.
			switch(offDuration){
			case 0:
				break;
			case 1:
				offMode = 1;
				break;
			default:
				offMode = -1;
				break;
			}
	
			baos.write(offMode); //off_mode
			baos.write(0x00);
			baos.write(0x00);
			 
			 int value = 0x00;
	     	// This is inside the outer try, so a null if_choose_temperature string stops the
	     	// payload after the two zero bytes, with no value or checksum.
	     	if(chooseTemperature.equals("true")){
	     		value = 0x8C;
	     	}else if(chooseTemperature.equals("false")){
	     		value = 0x08;
	     	}
	     	baos.write(value);
	     	
	     	byte[] secondArea = { (byte) 0xa6,(byte) offMode,(byte) 0x00,(byte) 0x00,(byte) value };
	     	
	    	//地址码与第二区数据一起异或校验
	    	byte checked[] = new byte[addr.length + secondArea.length];
	    	System.arraycopy(addr, 0, checked, 0, addr.length);
	    	System.arraycopy(secondArea, 0, checked,addr.length, secondArea.length);
			// As in buildRfControlCommand, the checksum is XOR over the address followed by A6,
			// the off mode, 00, 00 and the value. Example: off mode 1 with "true" gives A6 01 00
			// 00 8C.
			byte checksum = ByteUtil.xor(checked);
			
			baos.write(checksum);
        } catch(Exception e) {
        	
        }
        byte[] data = baos.toByteArray();
        return buildFrame(device.getLockBit() == 1, device.getMacAddress(), cipherKey, ByteUtil.fromHexByte(device.getCompanyCode()), ByteUtil.fromHexByte(device.getDeviceType()), ByteUtil.hexToBytes(device.getAuthCode()), data);
    }  

    private static byte[] buildFrame(boolean locked, String macAddress, 
            String cipherKey, byte companyCode, byte deviceType, byte[] authCode, byte[] plainData) {

        // Both flag values share 0x40; the locked flag adds 0x04.
        byte flag = flagByte(locked);        
        // Whether the content is encrypted is decided by ByteUtil.getBit on bit 6 of that flag
        // byte.
        boolean encrypted = ByteUtil.getBit(flag, 6);

        byte[] macBytes = ByteUtil.hexToBytes(macAddress);
        ByteArrayOutputStream contentBaos = new ByteArrayOutputStream();
        try {
           // The content is 0x00, the sequence number from shortToBytes, the company byte, the
           // auth-code bytes, the device type, and then the payload.
           contentBaos.write(0x00);
           contentBaos.write(ByteUtil.shortToBytes((short)sequence));
           contentBaos.write(companyCode);
           contentBaos.write(authCode);
           
           contentBaos.write(deviceType);
           contentBaos.write(plainData);
        } catch(IOException e) {           
        }
        byte[] content = null;
        // Only the content header and payload pass through CipherUtil; the leading 1, flag, MAC
        // and length stay in the clear.
        if (encrypted) {
            content = CipherUtil.encrypt(contentBaos.toByteArray(), cipherKey);
        } else {
            content = contentBaos.toByteArray();
        }
        int len = content.length;
        
        ByteArrayOutputStream frameBaos = new ByteArrayOutputStream();
        try {
            frameBaos.write(1);
            frameBaos.write(flag);
            frameBaos.write(macBytes);
            // write(int) keeps only the low 8 bits, so the length byte holds content.length modulo
            // 256. For example, 20 bytes gives 0x14.
            frameBaos.write(len);
            frameBaos.write(content);  
        } catch(IOException e) {
        }
        // Advancing after assembly means the next frame gets the next number; 32767 is followed by
        // 0.
        synchronized(lock) {
        	sequence = sequence<32767 ? sequence+1 : 0;
        }
        
        return frameBaos.toByteArray();
    }
    
    private static byte flagByte(boolean locked) {
        // 0x44 for a locked device, 0x40 otherwise.
        return locked ? (byte) 0x44 : (byte) 0x40;
    }
    
}
