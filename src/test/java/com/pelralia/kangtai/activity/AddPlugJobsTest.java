/*
 * Robolectric tests of adding a plug through AddDeviceActivity's Wi-Fi setup against the plug
 * launched by PlugStandIn. Setup fakes the connected SSID, stores a password and username, and
 * binds the real NetworkService to the activities. Only then are MainActivity and the screen
 * built. Tests press connect and poll the plug's "smartconfig" reply, whose first token counts
 * what it heard each way. They move the app clock with ShadowSystemClock to reach the flow's
 * delays and time-outs. Teardown joins SmartConfigTool2's sender threads and restores its static
 * timings before the service and plug stop, since tests share both.
 */
package com.pelralia.kangtai.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.SystemClock;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.pelralia.kangtai.AppTestRunner;
import com.pelralia.kangtai.Await;
import com.pelralia.kangtai.TestNetwork;
import com.pelralia.kangtai.database.DatabaseHelper;
import com.pelralia.kangtai.domain.DeviceManager;
import com.pelralia.kangtai.prefs.Preferences;
import com.pelralia.kangtai.service.NetworkService;
import com.pelralia.unonu.R;
import com.velmevan.easy.joine.lib.Setting2Activity;
import com.velmevan.easy.joine.lib.SmartConfigTool2;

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
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.net.NetworkInterface;
import java.net.SocketTimeoutException;
import java.time.Duration;
import java.util.Arrays;

import standin.PlugStandIn;

/** Adding a plug by smart-config (AddDeviceActivity) against the plug stand-in; Setting2Activity. */
@RunWith(AppTestRunner.class)
public class AddPlugJobsTest {

    /**
     * The MAC the plug is launched with, and the one each test configures and looks up.
     */
    private static final String NEW = "ACCF23B10001";
    /**
     * Bare SSID; the screen and the Preferences key use it wrapped in double quotes, as WifiInfo
     * reports SSIDs.
     */
    private static final String SSID = "HomeNet";

    private final Application app = RuntimeEnvironment.getApplication();
    private final WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
    private PlugStandIn.Remote plugs;
    private ServiceController<NetworkService> service;
    private ActivityController<MainActivity> main;
    private ActivityController<AddDeviceActivity> screen;
    /**
     * The search status text, which tests compare with string resources to tell the configuring,
     * success and time-out states apart.
     */
    private TextView tip;

    @Before
    public void openTheScreen() throws Exception {
        plugs = PlugStandIn.launch(NEW);
        TestNetwork.join();
        WifiInfo info = wifi.getConnectionInfo();
        // The shadowed connection info needs an SSID or the screen has no network name to show and
        // send.
        shadowOf(info).setSSID(SSID);
        shadowOf(wifi).setConnectionInfo(info);
        // A fresh username each run keeps rows stored under earlier accounts out of this account's
        // list, so the main list can be expected to hold exactly one plug.
        new Preferences(app).setUsername("adder" + System.nanoTime() + "@example.com");
        new Preferences(app).saveSetting("\"" + SSID + "\"", "s3cret");
        DeviceManager.getInstance().loadDevices();
        service = Robolectric.buildService(NetworkService.class).create();
        // Makes bindService for NetworkService return the created service's binder, so the
        // activities talk to that real service.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, NetworkService.class), service.get().onBind(null));
        // MainActivity is built first so it exists to list the plug once the screen adds it.
        main = Robolectric.buildActivity(MainActivity.class).setup();
        screen = Robolectric.buildActivity(AddDeviceActivity.class).setup();
        // Runs posted main-looper work, such as the service-connected callbacks, before a test
        // reads the screen.
        ShadowLooper.idleMainLooper();
        tip = screen.get().findViewById(R.id.tv_search_tip);
    }

    @After
    public void stopAll() throws Exception {
        // Null when a test has already stopped the screen itself, so it is not stopped twice.
        if (screen != null) {
            screen.pause().stop();
        }
        // a sender thread of SmartConfigTool2 ends its round only after stopSend; a later send would revive it
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // Selects threads with any SmartConfigTool2 frame on their stack; joining them keeps a
            // sender from running into the next test.
            if (Arrays.stream(thread.getStackTrace()).anyMatch(f -> f.getClassName().startsWith(SmartConfigTool2.class.getName()))) {
                thread.join();
            }
        }
        SmartConfigTool2.CODE_TIME = 20; // the defaults, which the settings test changes
        SmartConfigTool2.CODE_TIMES = 5;
        SmartConfigTool2.CODE_INTERVAL_TIMES = 8;
        SmartConfigTool2.CODE_INTERVAL_TIME = 500;
        // The service goes before the plug, and the wait holds until the port the service listened
        // on is released.
        service.destroy();
        Await.until("the listener's port free", LocalPlugJobsTest::listenerPortFree);
        plugs.stop();
        // Closing the shared helper makes the next test open its database anew.
        DatabaseHelper.getInstance().closeDatabase();
    }

    private void connect() {
        screen.get().findViewById(R.id.connect).performClick();
        // The click's posted work has to run before assertions look at the views.
        ShadowLooper.idleMainLooper();
    }

    /**
     * Each poll moves the shadow clock 100 ms until the target passes, so runClock(3000) takes at
     * least 30 polls, with Await giving other threads time between them.
     */
    private void runClock(long millis) {
        long end = SystemClock.uptimeMillis() + millis;
        Await.until(millis + " ms of the app's clock", () -> {
            ShadowSystemClock.advanceBy(Duration.ofMillis(100));
            return SystemClock.uptimeMillis() >= end;
        });
    }

    /**
     * Asks the plug what it heard of smart-config for NEW; the IOException is made unchecked so
     * the method can sit inside Await conditions.
     */
    private String smartConfig() {
        try {
            return plugs.command("smartconfig " + NEW);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @Test
    public void opensWithTheWifisSsidAndItsStoredPassword() {
        assertEquals("\"" + SSID + "\"", ((TextView) screen.get().findViewById(R.id.ssid)).getText().toString());
        EditText pwd = screen.get().findViewById(R.id.pwd);
        assertEquals("s3cret", pwd.getText().toString());
        View show = screen.get().findViewById(R.id.showPwd);
        show.performClick();
        // The showPwd view toggles between plain text and PasswordTransformationMethod on each
        // click.
        assertFalse(pwd.getTransformationMethod() instanceof PasswordTransformationMethod);
        show.performClick();
        assertTrue(pwd.getTransformationMethod() instanceof PasswordTransformationMethod);
    }

    @Test
    public void setsUpANewPlugByBothWaysAndItShowsInTheMainList() throws Exception {
        plugs.command("set " + NEW + " silent 1"); // not on the Wi-Fi yet: waits for smart-config
        ((EditText) screen.get().findViewById(R.id.pwd)).setText("n3w-pass");
        connect();
        // Connecting stores the typed password under the quoted SSID, replacing "s3cret".
        assertEquals("n3w-pass", new Preferences(app).getSetting("\"" + SSID + "\""));
        assertEquals(View.VISIBLE, screen.get().findViewById(R.id.rl_wait_search).getVisibility());
        // Both ways must have delivered the same SSID/password pair: the reply ends with the
        // easyjoine and smartlink results.
        Await.until("the plug to get the Wi-Fi both ways",
                () -> smartConfig().endsWith(" easyjoine=HomeNet/n3w-pass smartlink=HomeNet/n3w-pass"));
        Await.until("the success", () -> tip.getText().toString().equals(app.getString(R.string.tip_device_config_success)));
        // Lets delayed work after the success run on the app's clock before the main list is
        // checked.
        runClock(3000);
        Await.until("the new plug in the main list", () -> main.get().deviceAdapter.getCount() == 1);
        // The stored device takes the IP address the plug answered from.
        assertEquals(PlugStandIn.PLUG_IP, DeviceManager.getInstance().findDevice(NEW).getIpAddress());
        View row = main.get().deviceAdapter.getView(0, null, main.get().deviceListView);
        assertEquals("SmartPlug", ((TextView) row.findViewById(R.id.tv_electric_name)).getText().toString());
    }

    @Test
    public void withoutAnAnswerTheSearchEndsAtItsTimeOut() {
        connect();
        assertEquals(View.VISIBLE, screen.get().findViewById(R.id.rl_wait_search).getVisibility());
        assertEquals(app.getString(R.string.tip_configuring_device), tip.getText().toString());
        // A single 30 s jump, with the looper then run, is enough to fire the search's time-out,
        // which toasts and finishes the screen.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(30));
        ShadowLooper.idleMainLooper();
        assertEquals(app.getString(R.string.tip_device_config_timeout), ShadowToast.getTextOfLatestToast());
        assertTrue(screen.get().isFinishing());
    }

    @Test
    public void withoutWifiItSaysSoAndDoesNotSearch() {
        // With Wi-Fi off, connect only toasts; the wait panel stays hidden and the screen survives
        // the 30 s that would time a search out.
        wifi.setWifiEnabled(false);
        connect();
        assertEquals(app.getString(R.string.tip_wifi_not_connected), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, screen.get().findViewById(R.id.rl_wait_search).getVisibility());
        ShadowSystemClock.advanceBy(Duration.ofSeconds(30));
        ShadowLooper.idleMainLooper();
        assertFalse(screen.get().isFinishing());
        // "heard=0,0" shows the plug received nothing either way.
        assertEquals("heard=0,0", smartConfig().split(" ")[0]);
    }

    @Test
    public void leavingTheScreenStopsBothWaysAndTheSweep() throws Exception {
        connect();
        // The regex matches while either count is still 0, so its negation waits until both ways
        // have reached the plug.
        Await.until("both ways at the plug", () -> !smartConfig().matches("heard=(0,.*|\\d+,0 .*)"));
        screen.pause().stop();
        // Null tells teardown the screen is already stopped.
        screen = null;
        ShadowLooper.idleMainLooper();
        // After 300 ms for packets in flight, two samples 1.5 s apart must match, showing both
        // senders stopped; the 6 s of app clock then show no device was added.
        Thread.sleep(300);
        String heard = smartConfig().split(" ")[0];
        Thread.sleep(1500);
        assertEquals(heard, smartConfig().split(" ")[0]);
        runClock(6000);
        assertNull(DeviceManager.getInstance().findDevice(NEW));
    }

    @Test
    public void connectBeforeTheServiceHasConnectedDoesNothing() {
        screen.pause().stop();
        // With NetworkService unbindable, the new screen never gets its service, so connect shows
        // no wait panel while the return button still finishes it.
        shadowOf(app).declareComponentUnbindable(new ComponentName(app, NetworkService.class));
        screen = Robolectric.buildActivity(AddDeviceActivity.class).setup();
        connect();
        assertEquals(View.GONE, screen.get().findViewById(R.id.rl_wait_search).getVisibility());
        screen.get().findViewById(R.id.iv_return_main).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(screen.get().isFinishing());
    }

    @Test
    public void theSettingsOpenFromTheTitleBarStoreWholeNumbersAndRefuseOthers() {
        screen.get().findViewById(R.id.config_settings).performClick();
        // The title-bar button starts Setting2Activity, built here from that very intent.
        Intent started = shadowOf(screen.get()).getNextStartedActivity();
        assertEquals(Setting2Activity.class.getName(), started.getComponent().getClassName());
        Setting2Activity settings = Robolectric.buildActivity(Setting2Activity.class, started).setup().get();
        int[] ids = {R.id.ssid_ed, R.id.password_ed, R.id.repassword_ed, R.id.config_time_ed};
        // "x9" is not a whole number, so confirm shows the refusal toast, keeps the screen open
        // and leaves CODE_TIME at its default 20.
        String[] values = {"30", "600", "4", "x9"};
        for (int i = 0; i < 4; i++) {
            ((EditText) settings.findViewById(ids[i])).setText(values[i]);
        }
        settings.findViewById(R.id.confirm_btn).performClick();
        assertEquals("请检查所有设置是否正确", ShadowToast.getTextOfLatestToast());
        assertEquals(20, SmartConfigTool2.CODE_TIME);
        assertFalse(settings.isFinishing());
        ((EditText) settings.findViewById(R.id.config_time_ed)).setText("9");
        settings.findViewById(R.id.confirm_btn).performClick();
        // The fields map as ssid_ed to CODE_TIME, password_ed to CODE_INTERVAL_TIME, repassword_ed
        // to CODE_TIMES and config_time_ed to CODE_INTERVAL_TIMES; teardown restores all four.
        assertArrayEquals(new int[]{30, 600, 4, 9}, new int[]{SmartConfigTool2.CODE_TIME,
                SmartConfigTool2.CODE_INTERVAL_TIME, SmartConfigTool2.CODE_TIMES, SmartConfigTool2.CODE_INTERVAL_TIMES});
        assertTrue(settings.isFinishing());
        // A second, fresh settings screen closes on its back button without saving.
        Setting2Activity again = Robolectric.buildActivity(Setting2Activity.class).setup().get();
        again.findViewById(R.id.back_btn).performClick();
        assertTrue(again.isFinishing());
    }

    /** The frame for a password byte 0xC3 in a table row {a, b, c, d}: CRC-8/MAXIM(len, seq, byte) ^ d bytes. */
    @Test
    public void aFrameCarriesTheCrc8ItsReceiverChecks() throws Exception {
        // the first password byte (length 2, sequence 0x40) under each of the 8 rows a frame may use
        int[][] tables = {{15, 12, 8, 2}, {13, 8, 10, 1}, {1, 10, 13, 0}, {3, 15, 0, 6},
                {11, 8, 12, 7}, {4, 3, 2, 12}, {6, 11, 13, 8}, {2, 1, 14, 7}};
        MulticastSocket[] sockets = new MulticastSocket[tables.length];
        try {
            for (int t = 0; t < tables.length; t++) {
                // Each group address is 228 followed by the length, sequence and password byte,
                // each XORed with the first three entries of one row.
                InetAddress group = InetAddress.getByAddress(new byte[]{(byte) 228, (byte) (2 ^ tables[t][0]),
                        (byte) (0x40 ^ tables[t][1]), (byte) (0xC3 ^ tables[t][2])});
                sockets[t] = new MulticastSocket(new InetSocketAddress(group, 8888));
                // Each socket listens on port 8888 and joins its group on the interface named
                // kplugsc.
                sockets[t].joinGroup(new InetSocketAddress(group, 0), NetworkInterface.getByName("kplugsc"));
                // The 20 ms timeout keeps one silent socket from blocking, so the loop cycles all
                // eight groups until the 10 s deadline.
                sockets[t].setSoTimeout(20);
            }
            SmartConfigTool2.send("\u00e9"); // UTF-8 C3 A9
            // CRC-8 over 2, 0x40 and 0xC3 from zero with the reflected polynomial 0x8C; it works
            // out to 0xFC (252).
            int crc = 0;
            for (int b : new int[]{2, 0x40, 0xC3}) {
                crc ^= b;
                for (int i = 0; i < 8; i++) {
                    // Shift binds tighter than XOR, so this is (crc >>> 1) ^ 0x8C.
                    crc = (crc & 1) != 0 ? crc >>> 1 ^ 0x8C : crc >>> 1;
                }
            }
            DatagramPacket frame = new DatagramPacket(new byte[256], 256);
            for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; ) {
                for (int t = 0; t < tables.length; t++) {
                    try {
                        sockets[t].receive(frame);
                    } catch (SocketTimeoutException e) {
                        continue;
                    }
                    // The first frame received on any group decides the test: its length must be
                    // crc ^ d, for example 252 ^ 2 = 254 for the first row, within the 256-byte
                    // buffer.
                    assertEquals(crc ^ tables[t][3], frame.getLength());
                    return;
                }
            }
            fail("no frame of the first password byte");
        } finally {
            // Stopping in finally ends the sender even when an assertion fails, so teardown's join
            // can return.
            SmartConfigTool2.stopSend();
            for (MulticastSocket socket : sockets) {
                if (socket != null) {
                    socket.close();
                }
            }
        }
    }
}
