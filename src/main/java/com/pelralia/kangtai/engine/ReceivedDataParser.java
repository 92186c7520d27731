/*
 * Decodes one length-framed packet, from a socket stream or from a byte array, into its command
 * byte and the Device it concerns. Along the way it updates that Device or the shared Session.
 * Both entry points copy the frame header to read a flag byte and a 6-byte MAC, copy the body, and
 * decrypt the body when the flag says so. They then take the command from body byte 7 and pass the
 * bytes after it to a branch or a private parse helper. parseStream decrypts with a key from the
 * caller, only looks devices up, and handles session and relay commands. parseBytes creates
 * unknown devices, decrypts with each device's own key, and handles command 0x23. Each returns a
 * map keyed "cmdType" and "device", or null when the frame cannot be decoded or decrypted or is
 * too short.
 */
package com.pelralia.kangtai.engine;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.pelralia.droid.net.LengthFieldFrameDecoder;
import com.pelralia.droid.c.ByteUtil;
import com.pelralia.droid.c.IoUtil;
import com.pelralia.droid.c.StringUtil;
import com.pelralia.kangtai.MyApplication;
import com.pelralia.kangtai.database.DeviceDao;
import com.pelralia.kangtai.domain.AntiThief;
import com.pelralia.kangtai.domain.CountDown;
import com.pelralia.kangtai.domain.Device;
import com.pelralia.kangtai.domain.DeviceManager;
import com.pelralia.kangtai.domain.MeterReading;
import com.pelralia.kangtai.domain.RFDevice;
import com.pelralia.kangtai.domain.Session;
import com.pelralia.kangtai.domain.TimeSwitcher;
import com.pelralia.kangtai.prefs.AppFileStore;
import com.pelralia.kangtai.util.CipherUtil;
import com.pelralia.kangtai.util.TimeSwitchUtil;
import com.pelralia.unonu.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 收到的数据包解析 类
 * 
 */
@SuppressLint("NewApi")
public final class ReceivedDataParser {
	
	/**
	 * Returns the manager's Device for this MAC, or a new one that is not yet registered.
	 * newDeviceFlag is 1 only for a new device; the 0x23 branch of parseBytes checks it to decide
	 * whether to add the device to DeviceManager. In both cases the device ends up with a cipher
	 * key, so parseBytes always has a key to decrypt with.
	 */
	private static Device findOrCreateDevice(String mac){
		Device device = DeviceManager.getInstance().findDevice(mac);
		if(device == null){
			device = new Device();
			device.setMacAddress(mac);
			device.setNewDeviceFlag(1);
			device.setCipherKey("abcdef1234567890");
		} else {
			device.setNewDeviceFlag(0);
			if(device.getCipherKey() == null){
				device.setCipherKey("abcdef1234567890");
			}
		}
		return device;
	}
	
	/**
	 * Reads one frame from the stream and decrypts it with cipherKey, which the receiver thread
	 * fills from the session key. An unknown MAC gives a null device. Every branch that touches
	 * the device checks for this, and the returned map then holds a null "device".
	 */
	public static Map parseStream(InputStream in, String cipherKey){
		Device device;         //设备对象
		boolean encrypt;       //是否加密
		boolean locked;        //是否锁定
		String mac;            //6字节物理地址
		byte cmd;              //命令
		int len;               //Cmd+InnerData长度
		byte[] data;           //先放包头+包长+MAC，再放Cmd+InnerData
		byte[] allData;        //全部数据
		byte[] decryptData;    //解密后的Cmd+InnerData
		byte[] innerData;      //Cmd之后的内容
		
		Session session = Session.getInstance();
		
		Map<String,Object> result = new HashMap<String,Object>();
		
		// A fresh decoder per call, so no bytes carry over between calls; the 256 matches the size
		// of the data buffer that header and body are copied into below.
		LengthFieldFrameDecoder decoder = new LengthFieldFrameDecoder(ByteOrder.BIG_ENDIAN, 256, 8, 1, 0);
		try{
			decoder.decode(in);
		}
		catch(IOException e){
			// Any read failure, including one caused by the socket being closed during shutdown,
			// ends this call with null. Runtime exceptions from the decoder are not caught here.
			Log.e("ReceviedDataParser", e.getMessage(), e);
			return null;
		}
		// The same buffer first holds the header and then, again from index 0, the body. The
		// header fields must therefore be read before copyBody overwrites them.
		data = new byte[256];
		decoder.copyHeader(data, 0);
		// data[1] is the flag byte: per ByteUtil.getBit, bit 6 marks an encrypted body and bit 2 a
		// locked device. Bytes 2 to 7 are the MAC, turned into the text form
		// DeviceManager.findDevice is queried with.
		encrypt = ByteUtil.getBit(data[1], 6);     //是否加密
		locked = ByteUtil.getBit(data[1], 2);     //是否锁定
		mac = ByteUtil.toBinaryString(Arrays.copyOfRange(data, 2, 8));
		// The lock bit is stored before decryption, so a frame that later fails to decrypt still
		// updates it. When no device is known, the bit is dropped.
		device = DeviceManager.getInstance().findDevice(mac);
		if(device != null){
			device.setLockBit(locked ? 1 : 0);
		}
		// copyBody returns the body length, and allData is trimmed to it so decryption sees only
		// the bytes of this frame.
		len = decoder.copyBody(data, 0);
		allData = Arrays.copyOfRange(data, 0, len);
		// With a null key, an encrypted body is parsed as it arrived.
		if(encrypt && cipherKey != null){
			decryptData = CipherUtil.decrypt(allData, cipherKey);
			if (decryptData == null){
				return null;
			}
			allData = decryptData;
			len = allData.length;
		}
		// Body bytes 0 to 6 come before the command at byte 7, so at least 8 bytes are needed for
		// innerData to hold the command.
		if(allData==null || allData.length<8){
			return null;
		}
		
		// innerData[0] is the command. Every payload offset used in the branches below counts from
		// innerData[0].
		int offset = 7;
		innerData = Arrays.copyOfRange(allData, offset, len);
		cmd = innerData[0];
		switch(cmd){
		// Commands 0x01, 0x02 and 0x06 share one layout: payload byte 1 is the node address and
		// byte 3 the state. Only node 0 changes the device, and only a state of 0xFF counts as on.
		// For example, [01 00 xx FF xx] sets active to true, [01 00 xx 00 xx] sets it to false,
		// and [01 03 ...] changes nothing.
		case 0x01:
			if(innerData.length >= 5 && device != null){
				byte[] switchBytes = Arrays.copyOfRange(innerData, 1, 5);
				byte nodeAddr = switchBytes[0];
				byte state = switchBytes[2];
				if(nodeAddr == 0){
					device.setActive(state == (byte)0xFF);
				}
			}
			break;
		case 0x02:
			if(innerData.length >= 5 && device != null){
				byte[] switchBytes = Arrays.copyOfRange(innerData, 1, 5);
				byte nodeAddr = switchBytes[0];
				byte state = switchBytes[2];
				if(nodeAddr == 0){
					device.setActive(state == (byte)0xFF);
				}
			}
			break;
		case 0x04:
			parseTimeSwitchers(innerData, device);
			break;
		case 0x06:
			if(innerData.length >= 5 && device != null){
				byte[] switchBytes = Arrays.copyOfRange(innerData, 1, 5);
				byte nodeAddr = switchBytes[0];
				byte state = switchBytes[2];
				if(nodeAddr == 0){
					device.setActive(state == (byte)0xFF);
				}
			}
			break;
		case 0x0A:
			parseAntiThief(innerData, device);
			break;
		case 0x0B:
			parseEnergy(innerData, device);
			break;
		case 0x0F:
			parseRfSwitchers(innerData, device);
			break;
		case 0x12:
			parseCountDowns(innerData, device);
			break;
		// Byte 1 is skipped. The rest becomes the session key text, in the platform default
		// charset. The receiver thread reads it on its next pass, so later frames are decrypted
		// with it.
		case (byte)0x82:
			if(innerData.length > 2){
				byte[] keyBytes = Arrays.copyOfRange(innerData, 2, innerData.length);
				String sessionKey = new String(keyBytes);
				session.sessionKey = sessionKey;
				session.loggedIn = true;
			}
			break;
		// All bytes after the command go to ByteUtil.bytesToShort. The receiver thread multiplies
		// this interval by 1000 to get its heartbeat delays in milliseconds.
		case 0x61:
			if(innerData.length >= 3){
				byte[] intervalBytes = Arrays.copyOfRange(innerData, 1, innerData.length);
				session.keepAliveInterval = ByteUtil.bytesToShort(intervalBytes);
			}
			break;
		// Bytes 1 to 4 hold the relay address, turned into text by CipherUtil.bytesToIp. Bytes 5
		// and 6 hold the port, read as a signed short.
		case (byte)0x81:
			if(innerData.length >= 7){
				byte[] hostBytes = Arrays.copyOfRange(innerData, 1, 5);
				String host = CipherUtil.bytesToIp(hostBytes);
				short port = ByteUtil.bytesToShort(Arrays.copyOfRange(innerData, 5, 7));
				if(hostBytes != null){
					session.relayHost = host;
				}
				session.relayPort = port;
			}
			break;
		// 0x84 carries the relay-online state in payload byte 1, and 0x85 carries it in byte 2.
		// Only 0x01 counts as online.
		case (byte)0x84:
			if(innerData.length >= 2){
				if(device != null){
					device.setRelayOnline(innerData[1] == (byte)0x01);
				}
			}
			break;
		case (byte)0x85:
			Log.d("event--------------", ByteUtil.toBinaryString(innerData));
			if(innerData.length >= 3 && device != null){
				device.setRelayOnline(innerData[2] == (byte)0x01);
			}
			break;
		// The payload holds three fields, each a one-byte length followed by that many bytes. The
		// first field is skipped, the second becomes the hardware version, and the third is read
		// and dropped. Example: [62 02 a b 03 '1' '.' '2' 01 c] skips two bytes to reach index 4,
		// reads length 3 and stores "1.2". Lengths are signed bytes, and Arrays.copyOfRange pads a
		// field that runs past the end with zero bytes.
		case 0x62:
			if(innerData.length >= 7 && device != null){
				int index = 1;
				byte[] lengthByte = Arrays.copyOfRange(innerData, index, index+1);
				len = lengthByte[0];
				index = index+1+len;
				
				lengthByte = Arrays.copyOfRange(innerData, index, index+1);
				len = lengthByte[0];
				byte[] hardwareVersion = Arrays.copyOfRange(innerData, index+1, index+1+len);
				index = index+1+len;
				lengthByte = Arrays.copyOfRange(innerData, index, index+1);
				len = lengthByte[0];
				//the third field is read but not kept
				new String(Arrays.copyOfRange(innerData, index+1, index+1+len));
				device.setHardwareVersion(new String(hardwareVersion));
				// A device with a blank name gets the default name and is saved through DeviceDao.
				// A device that already has a name is not saved here.
				if(StringUtil.isBlank(device.getDeviceName())){
					device.setDeviceName("SmartPlug");
					new DeviceDao().updateDevice(device, false);
				}
			}
			break;
		// Two length-prefixed fields: the release date, then the latest version, which is stored
		// as the firmware version. The receiver thread compares that version with the hardware
		// version.
		case (byte)0x86:
			if(innerData.length >= 5 && device != null){
				int index = 1;
				byte[] lengthByte = Arrays.copyOfRange(innerData, index, index+1);
				len = lengthByte[0];
				byte[] releaseDate = Arrays.copyOfRange(innerData, index+1, index+1+len);
				index = index+1+len;
				
				lengthByte = Arrays.copyOfRange(innerData, index, index+1);
				len = lengthByte[0];
				byte[] latestVersion = Arrays.copyOfRange(innerData, index+1, index+1+len);
				device.setReleaseDate(new String(releaseDate));
				device.setFirmwareVersion(new String(latestVersion));
			}
			break;
		default:
			break;
		}
		
		// cmd is boxed to Byte here, and the receiver thread casts it back, so this key must keep
		// holding a Byte.
		result.put("cmdType", cmd);
		result.put("device", device);		
		return result;
	}
	
	/**
	 * Parses one frame held entirely in bytes and decrypts it with the key of the device its MAC
	 * names. Unlike parseStream, the device is never null here. Decode failures of any exception
	 * type return null.
	 */
	public static Map parseBytes(byte[] bytes){
		Device device;         //设备对象
		boolean encrypt;       //是否加密
		boolean locked;        //是否锁定
		String mac;            //6字节物理地址
		byte cmd;              //命令
		int len;               //Cmd+InnerData长度
		byte[] data;           //先放包头+包长+MAC，再放Cmd+InnerData
		byte[] allData;        //全部数据
		byte[] decryptData;    //解密后的Cmd+InnerData
		byte[] innerData;      //Cmd之后的内容
		
		Map<String,Object> result = new HashMap<String,Object>(); 

		LengthFieldFrameDecoder decoder = new LengthFieldFrameDecoder(ByteOrder.BIG_ENDIAN, 256, 8, 1, 0);
		try{
			decoder.decode(bytes);
		}
		catch(Exception e){
			Log.e("ReceviedDataParser", e.getMessage(), e);
			return null;
		}
		data = new byte[256];
		decoder.copyHeader(data, 0);
		// flag is kept because copyBody overwrites data[1] before the bit 1 check further down
		// reads it.
		byte flag = data[1];
		encrypt = ByteUtil.getBit(data[1], 6);     //是否加密
		locked = ByteUtil.getBit(data[1], 2);     //是否锁定
		mac = ByteUtil.toBinaryString(Arrays.copyOfRange(data, 2, 8));
		// Creating an unknown device here gives its first frame a key to decrypt with. The device
		// is registered only if a 0x23 reply follows.
		device = findOrCreateDevice(mac);
		device.setLockBit(locked ? 1 : 0);
		len = decoder.copyBody(data, 0);
		allData = Arrays.copyOfRange(data, 0, len);
		if(encrypt && device.getCipherKey() != null){
			decryptData = CipherUtil.decrypt(allData, device.getCipherKey());
			if (decryptData == null){
				return null;
			}
			allData = decryptData;
			len = allData.length;
		}
		if(allData==null || allData.length<8){
			return null;
		}

		int offset = 7;
		innerData = Arrays.copyOfRange(allData, offset, len);
		cmd = innerData[0];
		//local
		if(!ByteUtil.getBit(flag, 1) && cmd != (byte)0x06 && cmd != (byte)0x07){
			return null;
		}
		switch(cmd){
		case 0x01:
			if(innerData.length >= 5){
				byte[] switchBytes = Arrays.copyOfRange(innerData, 1, 5);
				byte nodeAddr = switchBytes[0];
				byte state = switchBytes[2];
				if(nodeAddr == 0){
					device.setActive(state == (byte)0xFF);
				}
			}
			break;
		case 0x02:
			if(innerData.length >= 5){
				byte[] switchBytes = Arrays.copyOfRange(innerData, 1, 5);
				byte nodeAddr = switchBytes[0];
				byte state = switchBytes[2];
				if(nodeAddr == 0){
					device.setActive(state == (byte)0xFF);
				}
			}
			break;
		case 0x04:
			parseTimeSwitchers(innerData, device);
			break;
		case 0x06:
			if(innerData.length >= 5){
				byte[] switchBytes = Arrays.copyOfRange(innerData, 1, 5);
				byte nodeAddr = switchBytes[0];
				byte state = switchBytes[2];
				if(nodeAddr == 0){
					device.setActive(state == (byte)0xFF);
				}
			}
			break;
		case 0x0A:
			parseAntiThief(innerData, device);
			break;
		case 0x0B:
			parseEnergy(innerData, device);
			break;
		case 0x0F:
			parseRfSwitchers(innerData, device);
			break;
		case 0x12:
			parseCountDowns(innerData, device);
			break;
		// Acts only while the device is not marked online, so a repeated reply after the first
		// changes nothing. The company code comes from body byte 3, the auth code from bytes 4 and
		// 5, and the device type from byte 6, all ahead of the command. The payload gives the IP
		// at bytes 1 to 4. From byte 12 on comes the key that replaces the device's cipher key for
		// later frames, and a length above 12 guarantees it has at least one byte. Payload bytes 5
		// to 11 are not read.
		case 0x23:
			if(innerData.length > 12){
				if(!device.isOnline()){
					byte companyCode = allData[3];
					byte[] authCode = Arrays.copyOfRange(allData, 4, 6);
					byte deviceType = allData[6];
					byte[] ipBytes = Arrays.copyOfRange(innerData, 1, 5);
					byte[] keyBytes = Arrays.copyOfRange(innerData, 12, innerData.length);
					String ip = CipherUtil.bytesToIp(ipBytes);
					String key = new String(keyBytes);
					device.setOnline(true);
					device.setIpAddress(ip);
					device.setCipherKey(key);
					device.setCompanyCode(ByteUtil.toHexByte(companyCode));
					device.setDeviceType(ByteUtil.toHexByte(deviceType));
					device.setAuthCode(ByteUtil.toBinaryString(authCode));
					//add new device
		            if(device.getNewDeviceFlag()==1){
		            	// A device created by findOrCreateDevice gets a default image name and
		            	// device name and is added to DeviceManager. The PNG named by the image
		            	// name is written once from the app drawable into the AppFileStore
		            	// directory, and an existing file is left as it is.
		            	device.setImageName("3.png");
		    			device.setDeviceName("SmartPlug");
		            	DeviceManager.getInstance().addDevice(device);
		            	//imageName
		    			AppFileStore fileStore = new AppFileStore();
		    			File parent = fileStore.getDirectory();
		    			Bitmap icon = BitmapFactory.decodeResource(MyApplication.getInstance().getResources(), R.drawable.color_icon_00);
		    			File file = new File(parent, "3.png");
		    			if(!file.exists()){
		    				FileOutputStream out = null;
		    				try{
		    					out = new FileOutputStream(file);
		    					icon.compress(Bitmap.CompressFormat.PNG, 100, out);
		    				}
		    				catch(FileNotFoundException e){
		    					// A failed open is only logged, and the device stays registered.
		    					Log.e("ReceviedDataParser", e.getMessage(), e);
		    				}
		    				finally{
		    					IoUtil.close(out);
		    				}
		    			}
		    			}

				}
			}
			break;
		case 0x61:
			if(innerData.length >= 3){
				// In this path the interval is stored on the device rather than on the Session,
				// and the reply also marks the device online.
				short interval = ByteUtil.bytesToShort(Arrays.copyOfRange(innerData, 1, 3));
				device.setKeepAliveInterval(interval);
				device.setOnline(true);
			}
			break;
		case 0x62:
			// Same three length-prefixed fields as the 0x62 branch of parseStream.
			if(innerData.length >= 7){
				int index = 1;
				byte[] lengthByte = Arrays.copyOfRange(innerData, index, index+1);
				len = lengthByte[0];
				index = index+1+len;
				
				lengthByte = Arrays.copyOfRange(innerData, index, index+1);
				len = lengthByte[0];
				byte[] hardwareVersion = Arrays.copyOfRange(innerData, index+1, index+1+len);
				index = index+1+len;
				lengthByte = Arrays.copyOfRange(innerData, index, index+1);
				len = lengthByte[0];
				//the third field is read but not kept
				new String(Arrays.copyOfRange(innerData, index+1, index+1+len));
				device.setHardwareVersion(new String(hardwareVersion));
				if(StringUtil.isBlank(device.getDeviceName())){
					device.setDeviceName("SmartPlug");
					new DeviceDao().updateDevice(device, false);
				}
			}
			break;
		default:
			break;
		}
		result.put("cmdType", cmd);
		result.put("device", device);
		return result;
	}
	
	/**
	 * Expects exactly 11 payload bytes: command, flag, a 4-byte start time, a 4-byte end time and
	 * a repeat byte. Any other length leaves the device untouched. Bit 7 of the flag chooses
	 * between one AntiThief entry and an empty list, so each reply replaces the whole list.
	 */
	private static void parseAntiThief(byte[] innerData, Device device) {
		if(device == null){
			return;
		}
		if(innerData.length != 11){
			return;
		}
		byte flag = innerData[1];
		boolean enabled = ByteUtil.getBit(flag, 7);
		if(enabled){
			byte[] startTime = Arrays.copyOfRange(innerData, 2, 6);
			byte[] endTime = Arrays.copyOfRange(innerData, 6, 10);
			byte repeat = innerData[10];
			AntiThief at = new AntiThief();
			at.setFlag(flag);
			at.setStartTime(ByteUtil.bytesToInt(startTime));
			at.setEndTime(ByteUtil.bytesToInt(endTime));
			at.setRepeat(repeat);
			List<AntiThief> list = new ArrayList<AntiThief>();
			list.add(at);
			device.setAntiThieves(list);
		} else {
			device.setAntiThieves(new ArrayList<AntiThief>());
		}
	}

	/**
	 * Only node 0 is parsed. The device's timer list is replaced by a new empty list before the
	 * length check, so a payload of the wrong size clears the timers rather than keeping the old
	 * ones.
	 */
	private static void parseTimeSwitchers(byte[] innerData, Device device) {
		if(device == null){
			return;
		}
		byte nodeAddr = innerData[1];
		if(nodeAddr == 0){
			Byte index;        //序号
			Byte isValid;	     //有效位, 0x80有效，0x00无效
			List<TimeSwitcher> switchers = new ArrayList<TimeSwitcher>();
			device.setTimers(switchers);
			//2 for cmd + nodeAddr; every switcher occupies 8 bytes
			if((innerData.length-2)%8 == 0 && innerData.length >= 10){
				// Example: a 26-byte innerData gives (26-2)%8 == 0 and three 8-byte records, while
				// 21 bytes fails the check and leaves the list empty.
				byte[] records = Arrays.copyOfRange(innerData, 2, innerData.length);
                int size = records.length/8;
				for(int i=0; i<size; i++){
					byte[] record = Arrays.copyOfRange(records, i*8, (i+1)*8 );
					// Each record holds index, valid flags, hour, minute, then four on/off bytes;
					// 0xFF in record byte 6 (onOffBytes[2]) means switch on.
					index = record[0];
					isValid = record[1];
					byte hour = record[2];
					byte minute = record[3];
					byte[] onOffBytes = Arrays.copyOfRange(record, 4, 8);
                    boolean enabled = ByteUtil.getBit(isValid, 7);     //有效性判断
                    // Records with hour outside 0..24, minute outside 0..60 or index above 10 are
                    // skipped, and the loop moves on to the next record.
                    if(hour >= 0 && hour <= 24 && minute >= 0 && minute <= 60 && index <= 10){
                        TimeSwitcher ts = TimeSwitchUtil.buildTimeSwitcher(isValid, hour, minute);
                        ts.setIndex(index);
                        ts.setEnabledFlag(enabled ? 1 : 0);
                        ts.setSwitchAction(onOffBytes[2] == -1 ? 1 : 0);
                        switchers.add(ts);
                    }
				}
			}
		}
	}
	
	/**
	 * Reloads DeviceManager's RF device list before looking up the 2-byte RF id at payload bytes 1
	 * and 2. An unknown id leaves everything unchanged, but a known one has its sub-device list
	 * replaced before the length check.
	 */
	private static void parseRfSwitchers(byte[] innerData,Device device ) {
		if(device == null){
			return;
		}
		Log.d("ReceviedDataParser", "qqqqqInnerData:"+ByteUtil.toBinaryString(innerData));
		 String rfId = ByteUtil.toBinaryString(Arrays.copyOfRange(innerData, 1, 3));
	     DeviceManager.getInstance().reloadRFDevices();
	     RFDevice  rfDevice = DeviceManager.getInstance().findRFDevice(rfId);
	     if(rfDevice == null){
	    	 return;
	     }
	     Byte index;
		 Byte isValid;		
		 List<TimeSwitcher> switchers = new ArrayList<TimeSwitcher>();
		 rfDevice.setSubDevices(switchers);
		//3 for cmd + rf id; every switcher occupies 12 bytes
		if((innerData.length-3)%12 == 0 && innerData.length >= 15){
			// Records are 12 bytes each after a 3-byte prefix, so 27 bytes give two records. The
			// action is on when record byte 7 (onOffBytes[3]) equals 1, not 0xFF as in plug
			// timers.
			byte[] records = Arrays.copyOfRange(innerData, 3, innerData.length);
            int size = records.length/12;
			for(int i=0; i<size; i++){
				byte[] record = Arrays.copyOfRange(records, i*12, (i+1)*12 );
				index = record[0];
				isValid = record[1];
				byte hour = record[2];
				byte minute = record[3];
				byte[] onOffBytes = Arrays.copyOfRange(record, 4, 12);
				Log.d("ReceviedDataParser", "qqqqqqonOffBytes:"+ByteUtil.toBinaryString(onOffBytes));
				boolean enabled = ByteUtil.getBit(isValid, 7);     //有效性判断
                if(hour >= 0 && hour <= 24 && minute >= 0 && minute <= 60 && index <= 10){
                    TimeSwitcher ts = TimeSwitchUtil.buildTimeSwitcher(isValid, hour, minute);
                    ts.setIndex(index);
                    ts.setEnabledFlag(enabled ? 1 : 0);
                    ts.setSwitchAction(onOffBytes[3] == 1 ? 1 : 0);
                    switchers.add(ts);
                }
			}
		}
	}
	/**
	 * Only node 0 is parsed, and the list is replaced before the length check, as with timers.
	 * Each 10-byte record holds index, enable flag, a 4-byte stop time, and four on/off bytes;
	 * 0xFF in record byte 8 means on. Example: 22 bytes give two records.
	 */
	private static void parseCountDowns(byte[] innerData, Device device) {
		if(device == null){
			return;
		}
		byte nodeAddr = innerData[1];
		if(nodeAddr == 0){
			Byte index;          //序号
			Byte isEnabled;	 //有效位, 0x80有效，0x00无效
			Integer stopTimeValue;
			List<CountDown> countDowns = new ArrayList<CountDown>();
			device.setCountDowns(countDowns);
			//2 for cmd + nodeAddr; every countDown occupies 10 bytes
			if( (innerData.length-2)%10 == 0 && innerData.length >= 12){
				byte[] records = Arrays.copyOfRange(innerData, 2, innerData.length);
                int size = records.length/10;
				for(int i=0; i<size; i++){
					byte[] record = Arrays.copyOfRange(records, i*10, (i+1)*10);
					index = record[0];
					isEnabled = record[1];
					stopTimeValue = ByteUtil.bytesToInt(Arrays.copyOfRange(record, 2, 6));
					// A negative stop time ends the loop, so all later records are dropped while
					// entries kept so far stay in the list.
					if(stopTimeValue < 0){
						break;
					} else {
						Log.d("ReceviedDataParser", "stopTimeValue: " + stopTimeValue);
					}
					byte[] onOffBytes = Arrays.copyOfRange(record, 6, 10);
                    // The index test lets only index 1 through, and only with a positive duration.
                    if(index >= 1 && index <= 1 && stopTimeValue > 0){
                        CountDown countDown = new CountDown();
                        countDown.setIndex(index);
                        countDown.setFlag(isEnabled);
                        countDown.setDuration(stopTimeValue);
                        countDown.setSwitchAction(onOffBytes[2] == -1 ? 1 : 0);
                        countDowns.add(countDown);
                    }
				}
			}
		}
	}

    /**
     * Reads four fields from payload bytes 1-2, 3-4, 5-8 and 9-12. The text
     * ByteUtil.toBinaryString produces for each field is parsed as a decimal number. Power factor
     * and reactive energy are then divided by 100 and energy by 10, so a power-factor field whose
     * text is "0085" yields 0.85. Text that is not a number makes parseInt or parseFloat throw out
     * of the parser.
     */
    private static void parseEnergy(byte[] innerData, Device device){
        if(device == null){
            return;
        }
        MeterReading meterReading = new MeterReading();
        meterReading.setPower(Integer.parseInt(ByteUtil.toBinaryString(Arrays.copyOfRange(innerData, 1, 3))));//进线有效功率
        meterReading.setPowerFactor(Integer.parseInt(ByteUtil.toBinaryString(Arrays.copyOfRange(innerData, 3, 5)))/100f);//进线功率因数
        meterReading.setEnergy(Float.parseFloat(ByteUtil.toBinaryString(Arrays.copyOfRange(innerData, 5, 9)))/10);//进线有功量
        meterReading.setReactiveEnergy(Integer.parseInt(ByteUtil.toBinaryString(Arrays.copyOfRange(innerData, 9, 13)))/100f);//进线无功量
        device.setMeter(meterReading);
    }
}
