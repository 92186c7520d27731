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
    
    private static int sequence = 0;    
    private static final Object lock = new Object();

    
  //mode=0x0D
  	public static byte[] buildAddressTimeSwitch(Device device, String cipherKey, Bundle bundle) {
  		ByteArrayOutputStream baos = new ByteArrayOutputStream();
  		baos.write(0x0D);
  		baos.write(0xA6);
      	String addressCode = bundle.getString("addressCode");
  	    byte[] addr = ByteUtil.hexToBytes(addressCode);
      	String cb = bundle.getString("if_choose_temperature");
      	
      	try {
  			baos.write(addr);
  		} catch (Exception e) {
  			
  		}
      	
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
      	if(cb.equals("true")){
      		value = 0x8C;
      	}else if(cb.equals("false")){
      		value = 0x08;
      	}
      	baos.write(value);
      	
      	byte[] second_area = { (byte) 0xa6,(byte) modeParam,(byte) 0x00,(byte) 0x00,(byte) value };
      	
      	//地址码与第二区数据一起异或校验
      	byte buff[] = new byte[addr.length + second_area.length];
      	System.arraycopy(addr, 0, buff, 0, addr.length);
      	System.arraycopy(second_area, 0, buff,addr.length, second_area.length);
      	byte b = ByteUtil.xor(buff);
      	
      	baos.write(b);
      	
          byte[] data = baos.toByteArray();
          Log.w("CommandBuilder", "data: " + ByteUtil.toBinaryString(data));
          return buildFrame(device.getSignalStrength() == 1, device.getMacAddress(), cipherKey, ByteUtil.fromHexByte(device.getCompanyCode()), ByteUtil.fromHexByte(device.getDeviceType()), ByteUtil.hexToBytes(device.getAuthCode()), data);
  	}

    //设置定时关闭/延时关闭
  	public static byte[] buildCountDownCommand(Device device, String cipherKey, CountDown cd) {
          ByteArrayOutputStream baos = new ByteArrayOutputStream();
          try {
        	  baos.write(0x11);
        	  baos.write(0x00);
        	  baos.write(cd.getHours());
        	  baos.write(cd.getMinutes());
        	  baos.write(ByteUtil.intToBytes(cd.getDuration()));
        	  baos.write(cd.getDelay() == 1 ? ByteConstants.SWITCH_ON : ByteConstants.SWITCH_OFF);
          } catch(Exception e) {
          }
          byte[] data = baos.toByteArray();
          Log.w("CommandBuilder", "setTimercommand: " + ByteUtil.toBinaryString(data));
          return buildFrame(device.getSignalStrength() == 1, device.getMacAddress(), cipherKey, ByteUtil.fromHexByte(device.getCompanyCode()), ByteUtil.fromHexByte(device.getDeviceType()), ByteUtil.hexToBytes(device.getAuthCode()), data);
    }
    
    //定时开关机
    public static byte[] buildTimeSwitchCommand(Device device, String cipherKey, TimeSwitcher ts) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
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
        return buildFrame(device.getSignalStrength() == 1, device.getMacAddress(), cipherKey, ByteUtil.fromHexByte(device.getCompanyCode()), ByteUtil.fromHexByte(device.getDeviceType()), ByteUtil.hexToBytes(device.getAuthCode()), data);
    }
    
    //开关状态
    public static byte[] buildPowerSwitch(Device device, String cipherKey, boolean on) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try {
			baos.write(0x83);
			baos.write(on == true ? 1 : 0);
			baos.write(0x06);
			baos.write(0x00);
		} catch (Exception e) {
		}
		byte[] data = baos.toByteArray();
		return buildFrame(device.getSignalStrength() == 1,
				device.getMacAddress(), cipherKey,
				ByteUtil.fromHexByte(device.getCompanyCode()),
				ByteUtil.fromHexByte(device.getDeviceType()),
				ByteUtil.hexToBytes(device.getAuthCode()), data);
	}
    
    public static byte[] buildOutputSwitch(Device device, String cipherKey, boolean on) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try {
			baos.write(0x83);
			baos.write(on == true ? 1 : 0);
			baos.write(0X85);
			baos.write(0x00);
		} catch (Exception e) {
		}
		byte[] data = baos.toByteArray();
		return buildFrame(device.getSignalStrength() == 1,
				device.getMacAddress(), cipherKey,
				ByteUtil.fromHexByte(device.getCompanyCode()),
				ByteUtil.fromHexByte(device.getDeviceType()),
				ByteUtil.hexToBytes(device.getAuthCode()), data);
	}
    
    
  //设置防盗状态
    public static byte[] buildAntiThiefCommand(Device device, String cipherKey, AntiThief at) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
        	baos.write(0x09);
        	baos.write(at.getMode());
        	baos.write(ByteUtil.intToBytes(at.getStartTime()));
        	baos.write(ByteUtil.intToBytes(at.getEndTime()));
        	baos.write(at.getLevel());
        } catch(Exception e) {
        }
        byte[] data = baos.toByteArray();
        return buildFrame(device.getSignalStrength() == 1, device.getMacAddress(), cipherKey, ByteUtil.fromHexByte(device.getCompanyCode()), ByteUtil.fromHexByte(device.getDeviceType()), ByteUtil.hexToBytes(device.getAuthCode()), data);
    }
    
   
    
    public static byte[] buildModeCommand(Device device, String cipherKey, byte mode) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
        	baos.write(0x05);
        	baos.write(0x00);
        	baos.write(mode);
        } catch(Exception e) {
        	
        }
        byte[] data = baos.toByteArray();
        return buildFrame(device.getSignalStrength() == 1, device.getMacAddress(), cipherKey, ByteUtil.fromHexByte(device.getCompanyCode()), ByteUtil.fromHexByte(device.getDeviceType()), ByteUtil.hexToBytes(device.getAuthCode()), data);
    }

    //带地址码的模式指令
    public static byte[] buildAddressModeCommand(Device device, String cipherKey, byte mode, Bundle bundle) {
        byte[] addr = ByteUtil.hexToBytes(bundle.getString("addressCode"));
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
        	baos.write(0x10);
        	baos.write(addr);
        	baos.write(mode);
        } catch(Exception e) {
        	
        }
        byte[] data = baos.toByteArray();
        return buildFrame(device.getSignalStrength() == 1, device.getMacAddress(), cipherKey, ByteUtil.fromHexByte(device.getCompanyCode()), ByteUtil.fromHexByte(device.getDeviceType()), ByteUtil.hexToBytes(device.getAuthCode()), data);
    }

    //带地址码的查询指令
    public static byte[] buildAddressQueryCommand(Device device, String cipherKey, Bundle bundle) {
        byte[] addr = ByteUtil.hexToBytes(bundle.getString("addressCode"));
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
        	baos.write(0x0F);
        	baos.write(addr);
        	baos.write(0x00);
        } catch(Exception e) {
        	
        }
        byte[] data = baos.toByteArray();
        return buildFrame(device.getSignalStrength() == 1, device.getMacAddress(), cipherKey, ByteUtil.fromHexByte(device.getCompanyCode()), ByteUtil.fromHexByte(device.getDeviceType()), ByteUtil.hexToBytes(device.getAuthCode()), data);
    }

    public static byte[] buildRequestStatus(Device device, String cipherKey) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
        	baos.write(0x62);
        } catch(Exception e) {
        	
        }
        byte[] data = baos.toByteArray();
        return buildFrame(device.getSignalStrength() == 1, device.getMacAddress(), cipherKey, ByteUtil.fromHexByte(device.getCompanyCode()), ByteUtil.fromHexByte(device.getDeviceType()), ByteUtil.hexToBytes(device.getAuthCode()), data);
    }    
    
    //开关控制
    public static byte[] buildPowerCommand(Device device, String cipherKey) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
        	baos.write(0x01);
        	baos.write(device.isActive() ? ByteConstants.SWITCH_OFF : ByteConstants.SWITCH_ON);
        } catch(Exception e) {
        }
        byte[] data = baos.toByteArray();
        return buildFrame(device.getSignalStrength() == 1, device.getMacAddress(), cipherKey, ByteUtil.fromHexByte(device.getCompanyCode()), ByteUtil.fromHexByte(device.getDeviceType()), ByteUtil.hexToBytes(device.getAuthCode()), data);
    }
    
    //重启
    public static byte[] buildResetCommand(Device device, String cipherKey) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
        	baos.write(0x04);
        	baos.write(0x00);
        	baos.write(0x00);
        } catch(Exception e) {
        }
        byte[] data = baos.toByteArray();
        return buildFrame(device.getSignalStrength() == 1, device.getMacAddress(), cipherKey, ByteUtil.fromHexByte(device.getCompanyCode()), ByteUtil.fromHexByte(device.getDeviceType()), ByteUtil.hexToBytes(device.getAuthCode()), data);
    }
    
    //查询开关机状态
    public static byte[] buildQueryStateCommand(Device device, String cipherKey) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
        	baos.write(0x12);
        	baos.write(0x00);
        	baos.write(0x01);
        } catch(Exception e) {
        }
        byte[] data = baos.toByteArray();
        return buildFrame(device.getSignalStrength() == 1, device.getMacAddress(), cipherKey, ByteUtil.fromHexByte(device.getCompanyCode()), ByteUtil.fromHexByte(device.getDeviceType()), ByteUtil.hexToBytes(device.getAuthCode()), data);
    }
    
    //查询设备信息
    public static byte[] buildInfoCommand(Device device, String cipherKey) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
        	baos.write(0x13);
        	baos.write(0x00);
        	baos.write(0x01);
        } catch(Exception e) {
        }
        byte[] data = baos.toByteArray();
        return buildFrame(device.getSignalStrength() == 1, device.getMacAddress(), cipherKey, ByteUtil.fromHexByte(device.getCompanyCode()), ByteUtil.fromHexByte(device.getDeviceType()), ByteUtil.hexToBytes(device.getAuthCode()), data);
    }
    
    //查询报警状态
    public static byte[] buildAlarmCommand(Device device, String cipherKey) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
        	baos.write(0x0B);
        } catch(Exception e) {
        }
        byte[] data = baos.toByteArray();
        return buildFrame(device.getSignalStrength() == 1, device.getMacAddress(), cipherKey, ByteUtil.fromHexByte(device.getCompanyCode()), ByteUtil.fromHexByte(device.getDeviceType()), ByteUtil.hexToBytes(device.getAuthCode()), data);
    }
    
    //清除所有设置恢复出厂值
    public static byte[] buildClearCommand(Device device, String cipherKey) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
        	baos.write(0x0A);
        } catch(Exception e) {
        }
        byte[] data = baos.toByteArray();
        return buildFrame(device.getSignalStrength() == 1, device.getMacAddress(), cipherKey, ByteUtil.fromHexByte(device.getCompanyCode()), ByteUtil.fromHexByte(device.getDeviceType()), ByteUtil.hexToBytes(device.getAuthCode()), data);
    }
    
    //连接指令
    public static byte[] buildLinkCommand(String macAddress) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {        	
        	baos.write(0x81);
        } catch(Exception e) {
        }
        byte[] data = baos.toByteArray();
        return buildFrame(false, macAddress, "abcdef1234567890", (byte)0xA1, (byte)0x11, ByteConstants.FRAME_HEADER_C, data);
    }
    
    public static byte[] buildPairingCommand(boolean useEncrypt, Device d) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
        	baos.write(0x24);
        	baos.write(ByteUtil.hexToBytes(d.getMacAddress()));
        } catch(Exception e) {
        }
        byte[] data = baos.toByteArray();
        return buildFrame(useEncrypt, d.getMacAddress(), d.getIpAddress(), ByteUtil.fromHexByte(d.getCompanyCode()), ByteUtil.fromHexByte(d.getDeviceType()), ByteUtil.hexToBytes(d.getAuthCode()), data);
    }
    
    //广播指令
    public static byte[] buildDiscoverCommand() {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
        	baos.write(0x23);
        	baos.write(ByteUtil.hexToBytes("FFFFFFFFFFFF"));       	
        } catch(Exception e) {
        }
        byte[] data = baos.toByteArray();
        Log.w("CommandBuilder", "data: " + ByteUtil.toBinaryString(data));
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
        return buildFrame(false, "FFFFFFFFFFFF", "abcdef1234567890", (byte)0xCA, (byte)0x31, ByteConstants.FRAME_HEADER_A, data);
    }
    
    public static byte[] buildQueryCommand(Device device) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
        	baos.write(0x23);
        	baos.write(ByteUtil.hexToBytes(device.getMacAddress()));       	
        } catch(Exception e) {
        }
        byte[] data = baos.toByteArray();
    	boolean useEncrypt = device.getSignalStrength() == 1;
    	return buildFrame(useEncrypt, device.getMacAddress(), "abcdef1234567890", ByteUtil.fromHexByte(device.getCompanyCode()), ByteUtil.fromHexByte(device.getDeviceType()), ByteUtil.hexToBytes(device.getAuthCode()), data);
    }

    public static byte[] buildSimpleCommand(String macAddress, String cipherKey) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
        	baos.write(0x61);
        } catch(Exception e) {
        }
        byte[] data = baos.toByteArray();
        return buildFrame(false, macAddress, cipherKey, (byte)0xA1, (byte)0x11, ByteConstants.FRAME_HEADER_C, data);
    }
    
    public static byte[] buildToggleCommand(Device device, String cipherKey) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
        	baos.write(0x84);
        } catch(Exception e) {
        }
        byte[] data = baos.toByteArray();
        return buildFrame(device.getSignalStrength() == 1, device.getMacAddress(), cipherKey, ByteUtil.fromHexByte(device.getCompanyCode()), ByteUtil.fromHexByte(device.getDeviceType()), ByteUtil.hexToBytes(device.getAuthCode()), data);
    }    
    
  //模式设置指令
    public static byte[] buildModeSetCommand(Device device, String cipherKey) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
        	baos.write(0x02);
        	baos.write(ByteConstants.MASK_ZERO); 	
        } catch(Exception e) {
        }
        byte[] data = baos.toByteArray();
        return buildFrame(device.getSignalStrength() == 1, device.getMacAddress(), cipherKey, ByteUtil.fromHexByte(device.getCompanyCode()), ByteUtil.fromHexByte(device.getDeviceType()), ByteUtil.hexToBytes(device.getAuthCode()), data);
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
        return buildFrame(false, "FFFFFFFFFFFF", "abcdef1234567890", (byte)0xCB, (byte)0x31, ByteConstants.FRAME_HEADER_B, data);
    }
    
    //用户下发当前时间
    public static byte[] buildTimeSetCommand(Device device){
    	ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
        	baos.write(0x61); 
        	int time = (int) (System.currentTimeMillis() / 1000);
        	baos.write(ByteUtil.intToBytes(time));
        } catch(Exception e) {
        }
        byte[] data = baos.toByteArray();
        return buildFrame(device.getSignalStrength() == 1, device.getMacAddress(), device.getIpAddress(), ByteUtil.fromHexByte(device.getCompanyCode()), ByteUtil.fromHexByte(device.getDeviceType()), ByteUtil.hexToBytes(device.getAuthCode()), data);
    }
    
    public static byte[] buildAccountCommand(String macAddress) {
        MyApplication app = MyApplication.getInstance();
        Preferences pref = new Preferences(app);
        
        String username = pref.getUsername();
        String password = pref.getPassword();
        
    	ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
        	baos.write(0x82);
        	
        	byte[] bytes = username.getBytes("utf-8");
        	byte[] pswdBytes = password.getBytes("utf-8");
        	
        	baos.write(bytes.length);
        	baos.write(bytes);
        	
        	baos.write(pswdBytes.length);
        	baos.write(pswdBytes);
        	
        } catch(Exception e) {
        }
        byte[] data = baos.toByteArray();
        return buildFrame(false, macAddress, "abcdef1234567890", (byte)0xA1, (byte)0x11, ByteConstants.FRAME_HEADER_C, data);
    }
    
    
    //重命名指令
    public static byte[] buildRenameCommand(Device device, String cipherKey) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
        	baos.write(0x65);
        	byte[] data =  device.getFirmwareVersion().getBytes("utf-8");
        	baos.write(data.length);
        	baos.write(data); 	
        } catch(Exception e) {
        }
        byte[] data = baos.toByteArray();
        return buildFrame(device.getSignalStrength() == 1, device.getMacAddress(), cipherKey, ByteUtil.fromHexByte(device.getCompanyCode()), ByteUtil.fromHexByte(device.getDeviceType()), ByteUtil.hexToBytes(device.getAuthCode()), data);
    }
    
    public static byte[] buildRemoteQuery(Device device, String cipherKey) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
        	baos.write(0x86);
        } catch(Exception e) {
        }
        byte[] data = baos.toByteArray();
        return buildFrame(device.getSignalStrength() == 1, device.getMacAddress(), cipherKey, ByteUtil.fromHexByte(device.getCompanyCode()), ByteUtil.fromHexByte(device.getDeviceType()), ByteUtil.hexToBytes(device.getAuthCode()), data);
    }
    
    public static byte[] buildTimeSwitchWithBundle(Device device, String cipherKey, Bundle params){
    	int offMode_i = 2;
    	TimeSwitcher ts = params.getParcelable("time_switcher");
    	String addressCode = params.getString("addressCode");
    	String cb = params.getString("if_choose_temperature");
    	int offDuration = ts.getSwitchAction();
        byte[] addr_bytes = ByteUtil.hexToBytes(addressCode);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
        	baos.write(0x0E);
        	baos.write(addr_bytes);
			baos.write(ts.getIndex());
			baos.write(ts.getWeekdayBits());
			baos.write(ts.getHour());
			baos.write(ts.getMinute());
			baos.write(0xA6);
			try {
    			baos.write(addr_bytes);
    		} catch (Exception e) {
    			
    		}
			switch(offDuration){
			case 0:
				break;
			case 1:
				offMode_i = 1;
				break;
			default:
				offMode_i = -1;
				break;
			}
	
			baos.write(offMode_i); //off_mode
			baos.write(0x00);
			baos.write(0x00);
			 
			 int value = 0x00;
	     	if(cb.equals("true")){
	     		value = 0x8C;
	     	}else if(cb.equals("false")){
	     		value = 0x08;
	     	}
	     	baos.write(value);
	     	
	     	byte[] second_area = { (byte) 0xa6,(byte) offMode_i,(byte) 0x00,(byte) 0x00,(byte) value };
	     	
	    	//地址码与第二区数据一起异或校验
	    	byte buff[] = new byte[addr_bytes.length + second_area.length];
	    	System.arraycopy(addr_bytes, 0, buff, 0, addr_bytes.length);
	    	System.arraycopy(second_area, 0, buff,addr_bytes.length, second_area.length);
			byte b = ByteUtil.xor(buff);
			
			baos.write(b);
        } catch(Exception e) {
        	
        }
        byte[] data = baos.toByteArray();
        return buildFrame(device.getSignalStrength() == 1, device.getMacAddress(), cipherKey, ByteUtil.fromHexByte(device.getCompanyCode()), ByteUtil.fromHexByte(device.getDeviceType()), ByteUtil.hexToBytes(device.getAuthCode()), data);
    }  

    private static byte[] buildFrame(boolean encrypt, String macAddress, 
            String cipherKey, byte advType, byte msgType, byte[] header, byte[] plainData) {

        byte flag = flagByte(encrypt);        
        boolean encrypted = ByteUtil.getBit(flag, 6);

        byte[] macBytes = ByteUtil.hexToBytes(macAddress);
        ByteArrayOutputStream contentBaos = new ByteArrayOutputStream();
        try {
           contentBaos.write(0x00);
           contentBaos.write(ByteUtil.shortToBytes((short)sequence));
           contentBaos.write(advType);
           contentBaos.write(header);
           
           contentBaos.write(msgType);
           contentBaos.write(plainData);
        } catch(IOException e) {           
        }
        byte[] content = null;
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
            frameBaos.write(len);
            frameBaos.write(content);  
        } catch(IOException e) {
        }
        synchronized(lock) {
        	sequence = sequence<32767 ? sequence+1 : 0;
        }
        
        return frameBaos.toByteArray();
    }
    
    private static byte flagByte(boolean encrypt) {
        return encrypt ? (byte) 0x44 : (byte) 0x40;
    }
    
}
