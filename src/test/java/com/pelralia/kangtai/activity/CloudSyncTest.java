/*
 * Robolectric tests of syncing the plug list, the RF list and icon files between the local DAOs
 * and CloudStandIn. Each test registers a new account with the MD5 of its password and binds
 * NetworkService to a messenger that swallows messages. Tests seed the cloud's per-account maps
 * and the local tables, then sync in one of three ways: logging in, which syncs down, running
 * SynchUpService, or running the sync tasks directly. They then compare the adapters, DAO rows,
 * image directory and cloud maps. Teardown destroys the sync service if one was built, stops the
 * cloud and closes the database.
 */
package com.pelralia.kangtai.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Messenger;
import android.widget.EditText;

import com.pelralia.droid.c.StringUtil;
import com.pelralia.kangtai.AppTestRunner;
import com.pelralia.kangtai.Await;
import com.pelralia.kangtai.MyApplication;
import com.pelralia.kangtai.database.DatabaseHelper;
import com.pelralia.kangtai.database.DeviceDao;
import com.pelralia.kangtai.database.ImageQueueDao;
import com.pelralia.kangtai.database.RFDeviceDao;
import com.pelralia.kangtai.domain.Device;
import com.pelralia.kangtai.domain.RFDevice;
import com.pelralia.kangtai.domain.Record;
import com.pelralia.kangtai.engine.SyncDownTask;
import com.pelralia.kangtai.engine.SyncUpDeviceTask;
import com.pelralia.kangtai.engine.SyncUpImageTask;
import com.pelralia.kangtai.prefs.AppFileStore;
import com.pelralia.kangtai.prefs.Preferences;
import com.pelralia.kangtai.service.NetworkService;
import com.pelralia.kangtai.service.SynchUpService;
import com.pelralia.unonu.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import standin.CloudStandIn;

/** Cloud sync of the plug and RF lists and the icons, against the cloud stand-in. */
@RunWith(AppTestRunner.class)
public class CloudSyncTest {

    private static final String PASSWORD = "secret1";
    /**
     * Holds each value 0 to 255 once, so any truncated, shifted or altered copy fails the array
     * comparisons.
     */
    private static final byte[] ICON = new byte[256];
    static {
        for (int i = 0; i < ICON.length; i++) {
            ICON[i] = (byte) i;
        }
    }

    private CloudStandIn cloud;
    private String account;
    private MyApplication app;
    private ServiceController<SynchUpService> service;

    @Before
    public void setUp() throws Exception {
        cloud = CloudStandIn.start();
        // A per-test account keeps the cloud rows and local rows of different tests apart.
        account = "sync" + System.nanoTime() + "@example.com";
        // The cloud holds only the hash from StringUtil.md5, not PASSWORD itself.
        cloud.addAccount(account, StringUtil.md5(PASSWORD));
        app = MyApplication.getInstance();
        // the main screen binds NetworkService; here it gets a messenger that drops what it is sent,
        // so no plug traffic starts
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, NetworkService.class),
                new Messenger(new Handler(Looper.getMainLooper(), m -> true)).getBinder());
    }

    @After
    public void tearDown() {
        // Only runSyncUp sets this, and a test that destroys the service itself resets it to null.
        if (service != null) {
            service.destroy();
        }
        cloud.stop();
        DatabaseHelper.getInstance().closeDatabase();
    }

    /**
     * Company code, type and auth code are fixed and equal those in row(), so a synced-down row
     * and a local one differ only in MAC, name, image and order.
     */
    private static Device plug(String mac, String name, String image) {
        Device device = new Device();
        device.setMacAddress(mac);
        device.setDeviceName(name);
        device.setImageName(image);
        device.setCompanyCode("CA");
        device.setDeviceType("11");
        device.setAuthCode("FD66");
        return device;
    }

    /**
     * The cloud's plug rows for this account, keyed by MAC; tests put rows in it to seed the cloud
     * and read it to see what was sent.
     */
    private Map<String, JSONObject> cloudPlugs() {
        return cloud.sync.of(cloud.sync.wifi, account);
    }

    /**
     * The cloud's RF rows for this account, keyed by address code.
     */
    private Map<String, JSONObject> cloudRf() {
        return cloud.sync.of(cloud.sync.rf, account);
    }

    private static JSONObject row(String mac, String name, String image, int order) throws Exception {
        return new JSONObject().put("macAddress", mac).put("companyCode", "CA").put("deviceType", "11")
                .put("authCode", "FD66").put("deviceName", name).put("imageName", image).put("orderNumber", order)
                .put("lastOperation", 1L);
    }

    private static JSONObject rfRow(String mac, String code, String name, String image) throws Exception {
        return new JSONObject().put("macAddress", mac).put("addressCode", code).put("type", 2)
                .put("deviceName", name).put("imageName", image).put("orderNumber", 1).put("lastOperation", 1L);
    }

    /**
     * Anything that is not a Device is cast to RFDevice.
     */
    private static List<String> names(List<?> devices) {
        List<String> names = new ArrayList<>();
        for (Object d : devices) {
            names.add(d instanceof Device ? ((Device) d).getDeviceName() : ((RFDevice) d).getDeviceName());
        }
        return names;
    }

    /** Logs in on the given login screen as a user would and opens the main screen it starts. */
    private MainActivity logIn(Intent loginIntent) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, loginIntent).setup().get();
        ((EditText) login.findViewById(R.id.et_email)).setText(account);
        ((EditText) login.findViewById(R.id.et_password)).setText(PASSWORD);
        login.findViewById(R.id.btn_login).performClick();
        // Login answers asynchronously, so the test polls until the login screen has started its
        // next activity.
        Await.until("the main screen", () -> shadowOf(login).peekNextStartedActivity() != null);
        // The main screen is built from the intent login started, so its adapters hold what the
        // login's sync produced.
        return Robolectric.buildActivity(MainActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
    }

    private void runSyncUp(Intent intent) {
        service = Robolectric.buildService(SynchUpService.class, intent).create().startCommand(0, 1);
        // Done means no unsynced plug or RF row is left and the image queue is empty; rows that
        // cannot sync keep this waiting until Await gives up.
        Await.until("the sync-up queues to empty", () -> new DeviceDao().getUnsyncedDevices().isEmpty()
                && new RFDeviceDao().getUnsyncedRFDevices().isEmpty() && new ImageQueueDao().getOldestImageItem() == null);
    }

    /**
     * Stores credentials directly, so sync tasks can run without going through the login screen.
     */
    private void signedIn() {
        Preferences preferences = new Preferences(app);
        preferences.setUsername(account);
        preferences.setPassword(PASSWORD);
    }

    @Test
    public void syncDownAtLoginMergesTheCloudListsIntoTheMainScreen() throws Exception {
        cloudPlugs().put("ACCF23000001", row("ACCF23000001", "Lamp", "lamp.png", 0));
        // missing.png has no entry in the cloud's images, so fetching it fails.
        cloudPlugs().put("ACCF23000002", row("ACCF23000002", "Heater renamed", "missing.png", 1));
        cloudRf().put("1A2B", rfRow("ACCF23000001", "1A2B", "Curtain", "curtain.png"));
        cloud.sync.images.put("lamp.png", ICON);
        cloud.sync.images.put("curtain.png", ICON);
        signedIn();
        DeviceDao dao = new DeviceDao();
        Device heater = plug("ACCF23000002", "Heater", "");
        heater.setOrderNumber(2);
        // Local rows: Heater synced with an older name, 0003 synced but absent from the cloud,
        // 0004 unsynced.
        dao.addDevice(heater, true);
        dao.addDevice(plug("ACCF23000003", "Gone from the cloud", ""), true);
        dao.addDevice(plug("ACCF23000004", "Not yet synced", ""), false);
        // Clearing the username makes the login screen log in afresh instead of reusing the stored
        // account.
        new Preferences(app).setUsername(null);

        MainActivity main = logIn(new Intent(app, LoginActivity.class));

        // Cloud rows replace synced ones, the synced row the cloud lacks is dropped, and the
        // unsynced row stays; three rows remain.
        assertEquals(List.of("Lamp", "Heater renamed", "Not yet synced"), names(main.deviceAdapter.getDevices()));
        assertEquals(List.of("Curtain"), names(main.rfAdapter.getDevices()));
        File images = new AppFileStore().getImageDir();
        assertArrayEquals(ICON, Files.readAllBytes(new File(images, "lamp.png").toPath()));
        assertArrayEquals(ICON, Files.readAllBytes(new File(images, "curtain.png").toPath()));
        assertFalse(new File(images, "missing.png").exists()); // the cloud answered 404
        assertEquals(3, dao.getDevices().size());
        assertEquals(Set.of(), cloud.cleartext);
    }

    @Test
    public void syncUpServiceSendsAddsEditsDeletesAndNewIconsToTheCloud() throws Exception {
        // The cloud starts with 0003, so its deletion can be seen.
        cloudPlugs().put("ACCF23000003", row("ACCF23000003", "To delete", "", 2));
        signedIn();
        DeviceDao dao = new DeviceDao();
        dao.addDevice(plug("ACCF23000002", "Heater", ""), true);
        dao.addDevice(plug("ACCF23000003", "To delete", ""), true);
        // The icon file must exist and be queued for SyncUpImageTask to upload it.
        Files.write(new File(new AppFileStore().getImageDir(), "new.png").toPath(), ICON);
        dao.addDevice(plug("ACCF23000001", "Lamp", "new.png"), false);
        Record icon = new Record();
        icon.setName("new.png");
        new ImageQueueDao().enqueue(icon);
        Device renamed = plug("ACCF23000002", "Heater renamed", "");
        renamed.setOrderNumber(5);
        dao.updateDevice(renamed, false);
        // Marked deleted rather than removed, so sync-up has a deletion to send; afterwards it is
        // gone locally as well.
        dao.markDeleted(plug("ACCF23000003", "", ""));
        new RFDeviceDao().addRFDevice(new RFDevice(0, "ACCF23000001", "Bulb", "", 1, "3C4D", 0), false);

        runSyncUp(new Intent(app, SynchUpService.class));

        assertEquals("Lamp", cloudPlugs().get("ACCF23000001").getString("deviceName"));
        assertEquals("new.png", cloudPlugs().get("ACCF23000001").getString("imageName"));
        assertEquals("Heater renamed", cloudPlugs().get("ACCF23000002").getString("deviceName"));
        assertEquals(5, cloudPlugs().get("ACCF23000002").getInt("orderNumber"));
        assertFalse(cloudPlugs().containsKey("ACCF23000003"));
        assertEquals(List.of("Heater renamed", "Lamp"), names(dao.getDevices()));
        assertEquals("Bulb", cloudRf().get("3C4D").getString("deviceName"));
        // The uploaded icon arrives byte for byte.
        assertArrayEquals(ICON, cloud.sync.images.get("new.png"));
        assertEquals(Set.of(), cloud.cleartext);
    }

    @Test
    public void aSecondPhoneGetsTheListsAsTheFirstLeftThem() throws Exception {
        signedIn();
        DeviceDao dao = new DeviceDao();
        Files.write(new File(new AppFileStore().getImageDir(), "lamp.png").toPath(), ICON);
        dao.addDevice(plug("ACCF23000001", "Lamp", "lamp.png"), false);
        dao.addDevice(plug("ACCF23000002", "Heater", ""), false);
        Record icon = new Record();
        icon.setName("lamp.png");
        new ImageQueueDao().enqueue(icon);
        new RFDeviceDao().addRFDevice(new RFDevice(0, "ACCF23000002", "Bulb", "", 1, "3C4D", 0), false);
        runSyncUp(new Intent(app, SynchUpService.class));
        // Destroyed and nulled here so teardown does not destroy it twice.
        service.destroy();
        service = null;

        // the second phone: a fresh database and no icons, nobody logged in
        DatabaseHelper.getInstance().closeDatabase();
        // Deleting the database by name and the icon file leaves the phone as if new.
        assertTrue(app.deleteDatabase("Unonu Smart Plug"));
        assertTrue(new File(new AppFileStore().getImageDir(), "lamp.png").delete());
        new Preferences(app).setUsername(null);

        MainActivity main = logIn(new Intent(app, LoginActivity.class));

        assertEquals(List.of("Lamp", "Heater"), names(main.deviceAdapter.getDevices()));
        assertEquals(List.of("Bulb"), names(main.rfAdapter.getDevices()));
        // Logging in on the empty phone downloads the icon again.
        assertArrayEquals(ICON, Files.readAllBytes(new File(new AppFileStore().getImageDir(), "lamp.png").toPath()));
    }

    @Test
    public void afterLogoutAndANewLoginTheSyncUpServiceRunsAgain() throws Exception {
        MainActivity main = logIn(new Intent(app, LoginActivity.class));
        // Drains the services started by the first login so the later search sees only those of
        // the second.
        while (shadowOf(app).getNextStartedService() != null) {
            // the services of the first login
        }
        main.findViewById(R.id.btn_logout).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent loginAgain = shadowOf(main).getNextStartedActivity();
        assertTrue(loginAgain.getBooleanExtra("isLoginOut", false));
        main = logIn(loginAgain);

        Intent started = null;
        // Keeps the last started service whose action names SynchUpService.
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            if ("com.pelralia.kangtai.service.SynchUpService".equals(i.getAction())) {
                started = i;
            }
        }
        assertNotNull("SynchUpService started after the new login", started);
        // The action alone resolves to SynchUpService through the package manager.
        assertEquals(SynchUpService.class.getName(),
                app.getPackageManager().resolveService(started, 0).serviceInfo.name);
        new DeviceDao().addDevice(plug("ACCF23000009", "After re-login", ""), false);
        // Running the service from that very intent proves the relaunched sync uploads the new
        // row.
        runSyncUp(started);
        assertEquals("After re-login", cloudPlugs().get("ACCF23000009").getString("deviceName"));
    }

    @Test
    public void aSecondStartLeavesNoSyncRunningOnceTheServiceStops() throws Exception {
        signedIn();
        Robolectric.buildService(SynchUpService.class, new Intent(app, SynchUpService.class)).create()
                .startCommand(0, 1).startCommand(0, 2).destroy();
        new DeviceDao().addDevice(plug("ACCF23000001", "Lamp", ""), false);
        Thread.sleep(4000); // past the sync's first run, 3 s after a start
        assertTrue(cloudPlugs().isEmpty());
    }

    @Test
    public void mergeRulesKeepUnsyncedRowsAndARefusedAccountChangesNothing() throws Exception {
        cloudPlugs().put("ACCF23000001", row("ACCF23000001", "Cloud name", "lamp.png", 0));
        cloudRf().put("1A2B", rfRow("ACCF23000001", "1A2B", "Cloud curtain", ""));
        cloudRf().put("5E6F", rfRow("ACCF23000001", "5E6F", "Cloud bulb", ""));
        cloud.sync.images.put("lamp.png", ICON);
        signedIn();
        DeviceDao dao = new DeviceDao();
        RFDeviceDao rfDao = new RFDeviceDao();
        dao.addDevice(plug("ACCF23000001", "Local name", "lamp.png"), true);
        // The plug is synced, then renamed locally without syncing, leaving one pending change.
        dao.updateDevice(plug("ACCF23000001", "Pending rename", "lamp.png"), false);
        rfDao.addRFDevice(new RFDevice(0, "ACCF23000001", "Curtain", "", 2, "1A2B", 1), true);
        rfDao.addRFDevice(new RFDevice(0, "ACCF23000001", "Pending bulb", "", 1, "5E6F", 2), false);
        // RF rows: 1A2B synced, 5E6F pending, 7A8B synced but absent from the cloud.
        rfDao.addRFDevice(new RFDevice(0, "ACCF23000001", "Gone", "", 1, "7A8B", 3), true);
        // another account's synced row on this phone is not the cloud's business for this account
        new Preferences(app).setUsername("other@example.com");
        dao.addDevice(plug("ACCF23000008", "Other's", ""), true);
        new Preferences(app).setUsername(account);

        final int[] done = {0};
        // Records the what of the last message the sync posts to the main looper.
        Handler handler = new Handler(Looper.getMainLooper(), m -> {
            done[0] = m.what;
            return true;
        });
        // a refused account (the cloud answers success=false) leaves every row as it was
        new Preferences(app).setPassword("wrong password");
        // run() is called on the test's thread.
        new SyncDownTask(app, handler).run();
        // Waits for the message whose what is 13107.
        Await.until("13107", () -> done[0] == 13107);
        assertEquals(List.of("Pending rename"), names(dao.getDevices()));
        assertEquals(3, rfDao.getRFDevices().size());
        // and sync-up keeps its rows and icons queued
        Record icon = new Record();
        icon.setName("lamp.png");
        new ImageQueueDao().enqueue(icon);
        // With the wrong password the upload changes nothing in the cloud, and the rows stay
        // queued.
        new SyncUpDeviceTask(app).run();
        new SyncUpImageTask(app).run();
        assertEquals("Cloud name", cloudPlugs().get("ACCF23000001").getString("deviceName"));
        assertEquals(1, dao.getUnsyncedDevices().size());
        assertEquals("lamp.png", new ImageQueueDao().getOldestImageItem().getName());

        File lamp = new File(new AppFileStore().getImageDir(), "lamp.png");
        // An empty file is left in place of the icon.
        Files.write(lamp.toPath(), new byte[0]);
        new Preferences(app).setPassword(PASSWORD);
        new SyncDownTask(app, handler).run();

        // the pending rename wins over the cloud and stays queued; a synced RF row takes the cloud's
        // row, a pending one stays, a synced one the cloud lacks goes; an empty icon is fetched again
        List<Device> plugs = dao.getDevices();
        assertEquals(List.of("Pending rename"), names(plugs));
        // A sync flag of 0 marks the row as still unsynced.
        assertEquals(0, plugs.get(0).getSyncFlag());
        assertEquals(List.of("Cloud curtain", "Pending bulb"), names(rfDao.getActiveRFDevices()));
        // Active and total counts are both 2, so 7A8B is removed outright, not just hidden.
        assertEquals(2, rfDao.getRFDevices().size());
        assertArrayEquals(ICON, Files.readAllBytes(lamp.toPath()));
        // Under the other username its row survived both sync-downs.
        new Preferences(app).setUsername("other@example.com");
        assertEquals(List.of("Other's"), names(dao.getDevices()));
    }
}
