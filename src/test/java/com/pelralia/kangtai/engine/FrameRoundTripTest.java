package com.pelralia.kangtai.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.pelralia.kangtai.MyApplication;
import com.pelralia.kangtai.database.DatabaseHelper;
import com.pelralia.kangtai.database.DeviceDao;
import com.pelralia.kangtai.domain.Device;
import com.pelralia.kangtai.domain.DeviceManager;
import com.pelralia.kangtai.prefs.Preferences;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.pelralia.kangtai.AppTestRunner;

import java.io.ByteArrayInputStream;
import java.util.Map;

@RunWith(AppTestRunner.class)
public class FrameRoundTripTest {

    private static final String KEY = "0123456789abcdef";

    @After
    public void closeDatabase() {
        DatabaseHelper.getInstance().closeDatabase();
    }

    @Test
    public void powerFrameIsReadBackWithTheDeviceKey() {
        new Preferences(MyApplication.getInstance()).setUsername("owner@example.com");
        Device plug = new Device();
        plug.setMacAddress("ACCF23000001");
        plug.setCompanyCode("CA");
        plug.setDeviceType("11");
        plug.setAuthCode("FD66");
        new DeviceDao().addDevice(plug, false);
        DeviceManager.getInstance().loadDevices();
        Device device = DeviceManager.getInstance().findDevice("ACCF23000001");
        device.setIpAddress(KEY);
        device.setSignalStrength(1);

        // an idle plug is sent "on", with the lock flag of the device
        byte[] frame = CommandBuilder.buildPowerCommand(device, KEY);
        device.setSignalStrength(0);
        Map result = ReceivedDataParser.parseStream(new ByteArrayInputStream(frame), KEY);
        assertEquals((byte) 0x01, result.get("cmdType"));
        assertSame(device, result.get("device"));
        assertTrue(device.isActive());
        assertEquals(1, device.getSignalStrength());

        // a running plug is sent "off"
        frame = CommandBuilder.buildPowerCommand(device, KEY);
        ReceivedDataParser.parseStream(new ByteArrayInputStream(frame), KEY);
        assertFalse(device.isActive());
    }
}
