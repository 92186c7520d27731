/*
 * Checks DeviceDao and RFDeviceDao against the app database. Devices are listed for the current
 * username in the order they were added. Deleting a plug marks it rather than removing it, and
 * also hides the RF devices saved under its MAC. The marked row stays in the unsynced queue with
 * operation type 3 until markSynced removes it.
 */
package com.pelralia.kangtai.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.pelralia.kangtai.MyApplication;
import com.pelralia.kangtai.domain.Device;
import com.pelralia.kangtai.domain.RFDevice;
import com.pelralia.kangtai.prefs.Preferences;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.pelralia.kangtai.AppTestRunner;

import java.util.List;

@RunWith(AppTestRunner.class)
public class DeviceDaoTest {

    @After
    public void closeDatabase() {
        DatabaseHelper.getInstance().closeDatabase();
    }

    /**
     * A plug with only its MAC and name set.
     */
    private static Device plug(String mac, String name) {
        Device device = new Device();
        device.setMacAddress(mac);
        device.setDeviceName(name);
        return device;
    }

    @Test
    public void savesListsInOrderAndSoftDeletesWithTheRfDevicesOfAPlug() {
        Preferences preferences = new Preferences(MyApplication.getInstance());
        // A device saved under another username must not appear among the owner's devices.
        preferences.setUsername("other@example.com");
        DeviceDao dao = new DeviceDao();
        dao.addDevice(plug("ACCF23000009", "Other's"), false);
        preferences.setUsername("owner@example.com");
        dao.addDevice(plug("ACCF23000001", "Lamp"), false);
        dao.addDevice(plug("ACCF23000002", "Heater"), false);
        RFDeviceDao rfDao = new RFDeviceDao();
        // Both RF devices are saved under the Heater's MAC, so marking the Heater deleted hides
        // them too.
        rfDao.addRFDevice(new RFDevice(0, "ACCF23000002", "Curtain", "1.png", 2, "1A2B", 0), false);
        rfDao.addRFDevice(new RFDevice(0, "ACCF23000002", "Bulb", "2.png", 1, "3C4D", 0), false);

        List<Device> devices = dao.getActiveDevices();
        assertEquals(2, devices.size());
        assertEquals("Lamp", devices.get(0).getDeviceName());
        assertEquals("Heater", devices.get(1).getDeviceName());
        List<RFDevice> rfDevices = rfDao.getActiveRFDevices();
        assertEquals("Curtain", rfDevices.get(0).getDeviceName());
        assertEquals("Bulb", rfDevices.get(1).getDeviceName());

        dao.markDeleted(devices.get(1));
        devices = dao.getActiveDevices();
        assertEquals(1, devices.size());
        assertEquals("Lamp", devices.get(0).getDeviceName());
        assertTrue(rfDao.getActiveRFDevices().isEmpty());

        // the deleted plug waits for the cloud as a delete (3); once synced it is gone
        List<Device> queue = dao.getUnsyncedDevices();
        // The deleted plug is last in the unsynced queue. After markSynced, getDevices holds only
        // the Lamp, counting neither the synced delete nor the other user's device.
        Device deleted = queue.get(queue.size() - 1);
        assertEquals("Heater", deleted.getDeviceName());
        assertEquals(3, deleted.getOperationType());
        dao.markSynced(deleted);
        assertEquals(1, dao.getDevices().size());
    }
}
