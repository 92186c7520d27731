/*
 * Runs the app's plug handling against two live plugs served by PlugStandIn. Setup launches the
 * plugs, saves them under a per-run username, loads them into DeviceManager, binds NetworkService,
 * opens MainActivity and runs the app's clock until both plugs have answered. Tests then act
 * through list rows, the device and edit screens or UdpSender, and wait on Device fields or on
 * plug state read back through plugs.state. Robolectric's clock moves only when a test moves it,
 * so runClock advances it while waiting. Teardown destroys the service and waits for the listener
 * port to free before stopping the plugs and closing the database.
 */
package com.pelralia.kangtai.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelralia.kangtai.AppTestRunner;
import com.pelralia.kangtai.Await;
import com.pelralia.kangtai.TestNetwork;
import com.pelralia.kangtai.database.DatabaseHelper;
import com.pelralia.kangtai.domain.Device;
import com.pelralia.kangtai.domain.DeviceManager;
import com.pelralia.kangtai.engine.UdpSender;
import com.pelralia.kangtai.prefs.Preferences;
import com.pelralia.kangtai.service.NetworkService;
import com.pelralia.unonu.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.net.DatagramSocket;
import java.net.SocketException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import standin.PlugStandIn;

/**
 * The plugs on the home network, through NetworkService as the screens bind it, against two plugs
 * of the plug stand-in in the test network (stubs/testnet.sh).
 */
@RunWith(AppTestRunner.class)
public class LocalPlugJobsTest {

    /**
     * The same MAC strings name the plugs to PlugStandIn and to the app, so Device lookups and
     * plug state queries meet on one key.
     */
    private static final String LAMP = "ACCF23A50001";
    private static final String FAN = "ACCF23A50002";
    /**
     * Handed to the lamp at launch; the fan gets none, and the tests expect its key to read as
     * "plug" followed by its MAC.
     */
    private static final String LAMP_KEY = "lamp0key1234abcd";

    private final Application app = RuntimeEnvironment.getApplication();
    private PlugStandIn.Remote plugs;
    /**
     * Left null by leavingTheMainScreenStopsTheListener after it destroys the service itself,
     * which stopAll checks.
     */
    private ServiceController<NetworkService> service;
    private ActivityController<MainActivity> main;
    /**
     * Taken from DeviceManager after loadDevices; the waits below poll these objects for the
     * service's updates.
     */
    private Device lamp;
    private Device fan;

    /** The main screen binds the service (8193), which finds the user's two plugs. */
    @Before
    public void findThePlugs() throws Exception {
        plugs = PlugStandIn.launch("-i", "2", LAMP + ":" + LAMP_KEY, FAN);
        // Switched on before the app looks, so the fan is found active while the lamp, left off,
        // is found inactive.
        plugs.command("set " + FAN + " on 1");
        TestNetwork.join();
        // nanoTime makes the username differ on each run, so no two runs save plugs under the same
        // name.
        new Preferences(app).setUsername("plugs" + System.nanoTime() + "@example.com");
        TestNetwork.savePlug(LAMP, "Lamp", "11");
        TestNetwork.savePlug(FAN, "Fan", "11");
        // Must follow both savePlug calls for findDevice to see the plugs.
        DeviceManager.getInstance().loadDevices();
        lamp = DeviceManager.getInstance().findDevice(LAMP);
        fan = DeviceManager.getInstance().findDevice(FAN);
        service = TestNetwork.bindNetworkService();
        main = Robolectric.buildActivity(MainActivity.class).setup();
        // Each test starts only after both plugs have answered and the fan has reported itself on.
        runClock("the plugs' answers", () -> lamp.isConnected() && fan.isConnected() && fan.isActive());
    }

    @After
    public void stopAll() throws Exception {
        // Null when a test already destroyed the service, or when setup failed before binding it.
        if (service != null) {
            service.destroy();
            // Without this wait the next test's service could find port 28530 still held.
            Await.until("the listener's port free", LocalPlugJobsTest::listenerPortFree);
        }
        plugs.stop();
        DatabaseHelper.getInstance().closeDatabase();
    }

    /** Lets the app's clock run, 100 ms a step and a little real time each, until done holds. */
    static void runClock(String what, BooleanSupplier done) {
        Await.until(what, () -> {
            // At 100 ms a step, waiting for 6 s of app time takes 60 steps, each checking done
            // once.
            ShadowSystemClock.advanceBy(Duration.ofMillis(100));
            return done.getAsBoolean();
        });
    }

    /** The receiver's socket is let go once its thread leaves receive(). */
    static boolean listenerPortFree() {
        // Binding succeeds only when nothing else holds the port; try-with-resources closes the
        // probe at once so it does not hold the port itself.
        try (DatagramSocket socket = new DatagramSocket(28530)) {
            return true;
        } catch (SocketException e) {
            return false;
        }
    }

    private View row(int position) {
        // A null convertView makes the adapter build a fresh row on each call, so a row read after
        // a state change shows the current state.
        return main.get().deviceAdapter.getView(position, null, main.get().deviceListView);
    }

    private static int imageOf(View view) {
        // Gives the resource id the drawable was made from, so images compare as ids such as
        // R.drawable.power_on.
        return shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
    }

    private DeviceControlActivity deviceScreen(String mac) {
        // The plug's MAC goes in the "mac" extra; idling the main looper afterwards runs work the
        // screen posted while starting.
        DeviceControlActivity screen = Robolectric.buildActivity(DeviceControlActivity.class,
                new Intent(app, DeviceControlActivity.class).putExtra("mac", mac)).setup().get();
        ShadowLooper.idleMainLooper();
        return screen;
    }

    @Test
    public void findsThePlugsWithTheirAddressKeyAndState() {
        // The app keeps the address the plug answered from and the lamp's own key.
        assertEquals(PlugStandIn.PLUG_IP, lamp.getIpAddress());
        assertEquals(LAMP_KEY, lamp.getCipherKey());
        // The fan, launched without a key, is expected to use "plug" plus its MAC.
        assertEquals("plug" + FAN, fan.getCipherKey());
        assertFalse(lamp.isActive());
        // Row 0 is the lamp, still off, and row 1 the fan, switched on in setup.
        assertEquals(R.drawable.power_off, imageOf(row(0).findViewById(R.id.iv_switch)));
        assertEquals(R.drawable.power_on, imageOf(row(1).findViewById(R.id.iv_switch)));
        assertEquals("Fan", ((TextView) row(1).findViewById(R.id.tv_electric_name)).getText().toString());
    }

    @Test
    public void aPlugWhoseHostNameNoLongerResolvesIsNotSent() throws Exception {
        // The .invalid top-level domain is reserved and never resolves, so sendLock has no address
        // to send to.
        lamp.setIpAddress("lamp.invalid");
        UdpSender.getInstance().sendLock(lamp, true);
        // sendLock must return without throwing, and the lamp, off since launch, stays off.
        assertEquals("0", plugs.state(LAMP).get("on"));
    }

    @Test
    public void switchesAPlugOnAndOffFromItsRow() throws Exception {
        // One pass switches the lamp on and the next off, since each click toggles from the state
        // the last reply left.
        for (String state : new String[]{"1", "0"}) {
            row(0).findViewById(R.id.iv_switch).performClick();
            // The wait spinner shows as soon as the click is made, before the plug replies.
            assertEquals(View.VISIBLE, row(0).findViewById(R.id.pb_wait).getVisibility());
            // Once the reply is handled, the plug, the Device and the rebuilt row must all agree.
            Await.until("the lamp's reply", () -> !lamp.isPending());
            assertEquals(state, plugs.state(LAMP).get("on"));
            assertEquals(state.equals("1"), lamp.isActive());
            assertEquals(state.equals("1") ? R.drawable.power_on : R.drawable.power_off,
                    imageOf(row(0).findViewById(R.id.iv_switch)));
        }
    }

    @Test
    public void switchesAPlugFromTheDeviceScreen() throws Exception {
        View icon = deviceScreen(LAMP).findViewById(R.id.iv_device_image);
        // The icon spins from the click until the reply, so a null animation marks the reply
        // handled.
        icon.performClick();
        assertNotNull(icon.getAnimation());
        Await.until("the icon to stop spinning on the reply", () -> icon.getAnimation() == null);
        assertEquals("1", plugs.state(LAMP).get("on"));
        assertTrue(lamp.isActive());
    }

    @Test
    public void locksAndUnlocksAPlugFromTheDeviceScreen() throws Exception {
        View lock = deviceScreen(LAMP).findViewById(R.id.iv_device_lock);
        lock.performClick();
        // Each wait ends when the Device's lock bit shows the plug's answer.
        Await.until("the plug's locked reply", () -> lamp.getLockBit() == 1);
        assertEquals("1", plugs.state(LAMP).get("locked"));
        // A second click on the same view toggles back to unlocked.
        lock.performClick();
        Await.until("the plug's unlocked reply", () -> lamp.getLockBit() == 0);
        assertEquals("0", plugs.state(LAMP).get("locked"));
    }

    @Test
    public void readsThePlugsFirmwareVersionIntoItsScreen() throws Exception {
        // Set on the plug before the screen opens, so the screen's first read gets it.
        plugs.command("set " + LAMP + " version 2.1.7");
        TextView firmware = Robolectric.buildActivity(EditMainDeviceActivity.class,
                new Intent(app, EditMainDeviceActivity.class).putExtra("item", lamp)).setup().get()
                .findViewById(R.id.tv_firmware);
        // Only the end of the text is checked, since the version follows a label.
        Await.until("the version", () -> firmware.getText().toString().endsWith(" 2.1.7"));
    }

    /** The sweep asks in the discovery key, so the plugs' own keys must not be kept for the answer. */
    @Test
    public void aPullToRefreshAndANetworkChangeFindThePlugsAgain() throws Exception {
        main.get().deviceListView.startRefresh();
        runSweep(0);
        runClock("the plugs after the pull", () -> lamp.isConnected() && fan.isConnected() && fan.isActive());
        main.get().sendNetworkChange();
        // Moving the clock 1500 ms before the local threads run makes a sweep queued with up to
        // that delay due.
        runSweep(1500);
        runClock("the plugs after the network change", () -> lamp.isConnected() && fan.isConnected() && fan.isActive());
        assertEquals(LAMP_KEY, lamp.getCipherKey());
        // The lamp is still off and the fan on after both sweeps.
        assertFalse(lamp.isActive());
        assertEquals(R.drawable.power_on, imageOf(row(1).findViewById(R.id.iv_switch)));
    }

    /** Passes the screen's message on and runs the sweep it queues on the service's local thread. */
    private static void runSweep(long delay) {
        // Delivers what the screen posted to the main looper before the sweep's own work is run.
        ShadowLooper.idleMainLooper();
        ShadowSystemClock.advanceBy(Duration.ofMillis(delay));
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            // Only threads whose names end in _local and are still alive are idled, skipping
            // loopers left behind by ended threads.
            if (looper.getThread().getName().endsWith("_local") && looper.getThread().isAlive()) {
                shadowOf(looper).idle();
            }
        }
    }

    @Test
    public void aPlugThatStopsAnsweringGoesOffline() throws Exception {
        // 6000 ms at 100 ms a step is 60 steps, and each step asserts the lamp is still connected,
        // so any drop before the silence fails the test.
        long end = SystemClock.uptimeMillis() + 6000;
        runClock("three heartbeat intervals", () -> {
            assertTrue(lamp.isConnected());
            return SystemClock.uptimeMillis() >= end;
        });
        // At least three heartbeats must have reached the lamp in that time.
        assertTrue(Integer.parseInt(plugs.state(LAMP).get("beats")) >= 3);
        plugs.command("set " + LAMP + " silent 1");
        long silent = SystemClock.uptimeMillis();
        runClock("the lamp offline", () -> !lamp.isConnected());
        // The lamp must be marked offline within 3200 ms of app time, at most 32 steps of
        // runClock.
        assertTrue(SystemClock.uptimeMillis() - silent <= 3200);
        // The offline row shows its status text and hides the switch, while the fan stays
        // connected.
        assertEquals(View.VISIBLE, row(0).findViewById(R.id.tv_online_status).getVisibility());
        assertEquals(View.GONE, row(0).findViewById(R.id.iv_switch).getVisibility());
        assertTrue(fan.isConnected());
    }

    @Test
    public void leavingTheMainScreenStopsTheListener() throws Exception {
        // Destroying the screen must stop NetworkService; the loop drains every recorded stop
        // request and notes whether any named that service.
        main.pause().stop().destroy();
        boolean stopped = false;
        for (Intent i; (i = shadowOf(app).getNextStoppedService()) != null; ) {
            stopped |= i.getComponent().getClassName().equals(NetworkService.class.getName());
        }
        assertTrue(stopped);
        service.destroy();
        // Nulled so stopAll does not destroy the service a second time.
        service = null;
        Await.until("the listener's port free", LocalPlugJobsTest::listenerPortFree);
    }
}
