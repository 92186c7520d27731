/*
 * Checks the byte-level path between app and plug. A power command built by CommandBuilder is
 * parsed back by ReceivedDataParser with the same key, and the parser updates the Device that
 * DeviceManager holds for the frame's MAC. Other tests give LengthFieldFrameDecoder a cut-off
 * frame through its stream and array entry points, and check that CipherUtil returns null for a
 * key of the wrong length.
 */
package com.pelralia.kangtai.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.pelralia.droid.net.LengthFieldFrameDecoder;
import com.pelralia.kangtai.MyApplication;
import com.pelralia.kangtai.database.DatabaseHelper;
import com.pelralia.kangtai.database.DeviceDao;
import com.pelralia.kangtai.domain.Device;
import com.pelralia.kangtai.domain.DeviceManager;
import com.pelralia.kangtai.prefs.Preferences;
import com.pelralia.kangtai.util.CipherUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.pelralia.kangtai.AppTestRunner;

import java.io.ByteArrayInputStream;
import java.nio.ByteOrder;
import java.util.Map;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

@RunWith(AppTestRunner.class)
public class FrameRoundTripTest {

    /**
     * Sixteen characters. The same calls with the twelve-character "not 16 bytes" return null.
     */
    private static final String KEY = "0123456789abcdef";
    /** A frame whose length field asks for 4 body bytes, cut off after 2. */
    private static final byte[] CUT = {1, 0x40, (byte) 0xAC, (byte) 0xCF, 0x23, 0, 0, 1, 4, 0x01, 0x00};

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
        // Saved and reloaded so DeviceManager holds the plug. The parser finds it by MAC and must
        // return this same object.
        new DeviceDao().addDevice(plug, false);
        DeviceManager.getInstance().loadDevices();
        Device device = DeviceManager.getInstance().findDevice("ACCF23000001");
        device.setCipherKey(KEY);
        device.setLockBit(1);

        // an idle plug is sent "on", with the lock flag of the device
        byte[] frame = CommandBuilder.buildPowerCommand(device, KEY);
        // Cleared after building, so reading 1 back shows the lock flag came from the frame.
        device.setLockBit(0);
        Map result = ReceivedDataParser.parseStream(new ByteArrayInputStream(frame), KEY);
        assertEquals((byte) 0x01, result.get("cmdType"));
        assertSame(device, result.get("device"));
        assertTrue(device.isActive());
        assertEquals(1, device.getLockBit());

        // a running plug is sent "off"
        frame = CommandBuilder.buildPowerCommand(device, KEY);
        // The first parse left the device active, so this build sends off, and parsing it makes
        // the device inactive.
        ReceivedDataParser.parseStream(new ByteArrayInputStream(frame), KEY);
        assertFalse(device.isActive());
    }

    @Test
    public void aStreamEndingInsideAFrameEndsTheDecodeWithNoFrame() throws Exception {
        LengthFieldFrameDecoder decoder = new LengthFieldFrameDecoder(ByteOrder.BIG_ENDIAN, 256, 8, 1, 0);
        // Decoding runs on a daemon thread with a 5 s limit, so a decoder that keeps waiting for
        // bytes fails the test instead of hanging it.
        FutureTask<Void> decode = new FutureTask<>(() -> {
            decoder.decode(new ByteArrayInputStream(CUT), false);
            return null;
        });
        Thread thread = new Thread(decode);
        thread.setDaemon(true);
        thread.start();
        decode.get(5, TimeUnit.SECONDS);
        // No whole frame was decoded, so there is no body to copy.
        assertThrows(IllegalStateException.class, () -> decoder.copyBody(new byte[256], 0));
    }

    @Test
    public void aFrameShorterThanItsLengthFieldIsRefused() {
        LengthFieldFrameDecoder decoder = new LengthFieldFrameDecoder(ByteOrder.BIG_ENDIAN, 256, 8, 1, 0);
        // The array entry point refuses the same short frame outright instead of waiting for more
        // bytes.
        assertThrows(IllegalArgumentException.class, () -> decoder.decode(CUT));
    }

    @Test
    public void aKeyOfTheWrongLengthGivesNoData() {
        assertNull(CipherUtil.encrypt(new byte[16], "not 16 bytes"));
        assertNull(CipherUtil.decrypt(new byte[16], "not 16 bytes"));
    }
}
