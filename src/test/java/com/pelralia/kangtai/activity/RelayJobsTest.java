/*
 * Runs the app against CloudStandIn, RelayStandIn and plugs launched through PlugStandIn, with the
 * phone's Wi-Fi set up so that only the relay reaches the plugs. The @Before method creates the
 * account, loads both saved plugs, binds NetworkService and opens MainActivity. It then lets the
 * app's clock run past one second and only after that starts the relay, so each test begins with
 * both plugs online through it. Tests drive the screens or the plugs and then wait on Device
 * state, toasts or the relay's counters. Waits that need the app's clock to move go through
 * runClock, which advances it in 100 ms steps.
 */
package com.pelralia.kangtai.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.SystemClock;
import android.view.View;
import android.widget.ListView;

import com.pelralia.kangtai.AppTestRunner;
import com.pelralia.kangtai.Await;
import com.pelralia.kangtai.TestNetwork;
import com.pelralia.kangtai.database.DatabaseHelper;
import com.pelralia.kangtai.domain.Device;
import com.pelralia.kangtai.domain.DeviceManager;
import com.pelralia.kangtai.domain.Session;
import com.pelralia.kangtai.domain.TimeSwitcher;
import com.pelralia.kangtai.fragment.TimerFragment;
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.net.InetAddress;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import standin.CloudStandIn;
import standin.PlugStandIn;
import standin.RelayStandIn;

/**
 * The plugs away from home: the app's Wi-Fi is on 127.0.0.1/8, so its LAN broadcast never reaches
 * the plug stand-in, which only the relay stand-in reaches. NetworkService is bound as the screens
 * bind it and logs in to the relay after the listener's first LAN sweep.
 */
@RunWith(AppTestRunner.class)
public class RelayJobsTest {

    /**
     * The two plug IDs are used three ways: as launched in PlugStandIn, as saved in the database,
     * and as looked up in DeviceManager. In these tests list row 0 is the lamp and row 1 is the
     * fan.
     */
    private static final String LAMP = "ACCF23B60001";
    private static final String FAN = "ACCF23B60002";

    private final Application app = RuntimeEnvironment.getApplication();
    private CloudStandIn cloud;
    private PlugStandIn.Remote plugs;
    private RelayStandIn relay;
    private ServiceController<NetworkService> service;
    private ActivityController<MainActivity> main;
    private Device lamp;
    private Device fan;

    @Before
    public void logInToTheRelay() throws Exception {
        cloud = CloudStandIn.start();
        // The lamp is launched with a key after the colon and the fan without one. The fan is then
        // switched on, so the wait at the end of setup can require fan.isActive() to arrive
        // through the relay.
        plugs = PlugStandIn.launch(LAMP + ":lamp0key1234abcd", FAN);
        plugs.command("set " + FAN + " on 1");
        // System.nanoTime gives each test its own account name. The cloud account gets
        // getPassword(), the stored form, rather than the literal "relay pass"; PreferencesTest
        // shows the stored form is not the plain text.
        String user = "relay" + System.nanoTime() + "@example.com";
        Preferences preferences = new Preferences(app);
        preferences.setUsername(user);
        preferences.setPassword("relay pass");
        cloud.addAccount(user, preferences.getPassword());
        // Wi-Fi is set to Home before the service is bound. logsOutAndInAgainWhenTheNetworkChanges
        // later switches it to Cafe.
        wifi("Home");
        Session.getInstance().loggedIn = false; // the session outlives the test's application
        // Both plugs are saved with type "11" and then loaded, so findDevice returns the Device
        // objects that DeviceManager keeps and the app updates.
        TestNetwork.savePlug(LAMP, null, "11");
        TestNetwork.savePlug(FAN, null, "11");
        DeviceManager.getInstance().loadDevices();
        lamp = DeviceManager.getInstance().findDevice(LAMP);
        fan = DeviceManager.getInstance().findDevice(FAN);
        service = TestNetwork.bindNetworkService();
        main = Robolectric.buildActivity(MainActivity.class).setup();
        // runClock moves the clock 100 ms per poll, so this wait takes about ten polls. The relay
        // only exists after it.
        long sweep = SystemClock.uptimeMillis() + 1000;
        runClock("the listener's LAN sweep", () -> SystemClock.uptimeMillis() >= sweep);
        relay = RelayStandIn.start(cloud, plugs);
        // Shortens RelayStandIn's keep-alive interval. The keep-alive test expects at least three
        // keep-alives in 5000 ms of clock, and the firmware test calls 4000 ms two intervals.
        relay.interval = 2;
        ShadowSystemClock.advanceBy(Duration.ofSeconds(10)); // the next round of the relay connect loop
        // Besides both relay-online flags, setup waits for the fan's on state and the lamp's
        // hardware version, both filled in through the relay.
        Await.until("the plugs online through the relay",
                () -> lamp.isRelayOnline() && fan.isRelayOnline() && fan.isActive() && lamp.getHardwareVersion() != null);
    }

    @After
    public void stopAll() throws Exception {
        // The service is destroyed ahead of the relay, plugs and cloud it talks to. The shared
        // database helper is closed last so the next test opens it again.
        service.destroy();
        relay.stop();
        plugs.stop();
        cloud.stop();
        DatabaseHelper.getInstance().closeDatabase();
    }

    /** The app's Wi-Fi: 127.0.0.1/8 (its broadcast stays on this machine) and the network's name. */
    private void wifi(String ssid) throws Exception {
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.ipAddress = 127 | 1 << 24;
        dhcp.netmask = 0xFF;
        shadowOf(wifi).setDhcpInfo(dhcp);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setInetAddress(InetAddress.getByName("127.0.0.1"));
        shadowOf(info).setSSID(ssid);
        shadowOf(wifi).setConnectionInfo(info);
    }

    /**
     * Each poll advances the clock 100 ms before checking done, so work scheduled on SystemClock
     * uptime falls due during the wait. For example, a 5000 ms wait takes about 50 polls.
     */
    private static void runClock(String what, BooleanSupplier done) {
        Await.until(what, () -> {
            ShadowSystemClock.advanceBy(Duration.ofMillis(100));
            return done.getAsBoolean();
        });
    }

    /**
     * Builds a new row view each call (no view is recycled), so it shows the Device state at that
     * moment.
     */
    private View row(int position) {
        return main.get().deviceAdapter.getView(position, null, main.get().deviceListView);
    }

    private String text(int id) {
        return app.getString(id);
    }

    @Test
    public void logsInAfterTheAppAndFollowsThePlugsThroughTheRelay() throws Exception {
        // The connect toast shows the login happened during setup. The lamp is not connected on
        // the LAN, and the fan's offline label stays GONE while the relay reports the fan online.
        assertTrue(ShadowToast.showedToast(text(R.string.server_connect_notify)));
        assertFalse(lamp.isConnected());
        assertEquals(View.GONE, row(1).findViewById(R.id.tv_online_status).getVisibility());
        // After "silent 1" the test waits for the relay to report the fan offline, and the fan
        // row's offline label becomes VISIBLE. "silent 0" brings the report back.
        plugs.command("set " + FAN + " silent 1");
        Await.until("the relay's word that the fan went", () -> !fan.isRelayOnline());
        assertEquals(View.VISIBLE, row(1).findViewById(R.id.tv_online_status).getVisibility());
        plugs.command("set " + FAN + " silent 0");
        Await.until("the relay's word that the fan came back", () -> fan.isRelayOnline());
    }

    @Test
    public void switchesAPlugAndSetsAndReadsItsTimersThroughTheRelay() throws Exception {
        // The list's switch turns the lamp on through the relay. isPending clears once the answer
        // arrives, and the plug's own state must then hold on = "1".
        row(0).findViewById(R.id.iv_switch).performClick();
        Await.until("the lamp's answer through the relay", () -> !lamp.isPending());
        assertEquals("1", plugs.state(LAMP).get("on"));
        assertTrue(lamp.isActive());
        // The control screen for the same MAC toggles the now-running lamp off. The icon's
        // animation is cleared when the answer comes.
        DeviceControlActivity screen = Robolectric.buildActivity(DeviceControlActivity.class,
                new Intent(app, DeviceControlActivity.class).putExtra("mac", LAMP)).setup().get();
        View icon = screen.findViewById(R.id.iv_device_image);
        icon.performClick();
        Await.until("the icon to stop spinning on the answer", () -> icon.getAnimation() == null);
        assertEquals("0", plugs.state(LAMP).get("on"));
        assertFalse(lamp.isActive());
        ((TimerFragment) screen.fragments.get(0)).saveTimeSwitcher(new TimeSwitcher((byte) 1, (byte) 0x7F, 1, 1, (byte) 7, (byte) 30));
        runClock("the timers read back", () -> lamp.getTimers() != null && lamp.getTimers().size() == 1);
        assertEquals("1", plugs.state(LAMP).get("timers"));
        ListView list = screen.findViewById(R.id.lv_timer);
        assertEquals(1, list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
    }

    @Test
    public void answersTheKeepAliveAndLogsOutWhenTheRelayFallsSilent() throws Exception {
        // Five seconds of app clock. With the interval set in setup, the relay must count at least
        // three keep-alives, and the lamp must still be online.
        long end = SystemClock.uptimeMillis() + 5000;
        runClock("keep-alives", () -> SystemClock.uptimeMillis() >= end);
        assertTrue(relay.keepAlives.get() >= 3);
        assertTrue(lamp.isRelayOnline());
        // Once the relay is silenced, the logout toast must come within 3200 ms of app clock. The
        // app then logs in again, so the relay counts a second login and the lamp comes back
        // online.
        relay.silence();
        long silent = SystemClock.uptimeMillis();
        runClock("the logout", () -> ShadowToast.showedToast(text(R.string.server_disconnect_notify)));
        assertTrue(SystemClock.uptimeMillis() - silent <= 3200);
        Await.until("the log-in again", () -> relay.logins.get() == 2 && lamp.isRelayOnline());
    }

    @Test
    public void logsOutAndInAgainWhenTheNetworkChanges() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The connectivity shadow reports Wi-Fi as connected, and the SSID changes from Home to
        // Cafe.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        wifi("Cafe");
        Intent change = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
        // The change intent is handed straight to each registered receiver whose filter holds
        // CONNECTIVITY_ACTION, rather than broadcast through the application.
        for (ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers()) {
            if (w.getIntentFilter().hasAction(change.getAction())) {
                w.getBroadcastReceiver().onReceive(main.get(), change); // as Android does: the registering activity
            }
        }
        // A second relay login with both plugs back online, the change tip and the disconnect
        // toast together show the full log-out and log-in cycle.
        runClock("the log-out and log-in again", () -> relay.logins.get() == 2 && lamp.isRelayOnline() && fan.isRelayOnline());
        assertTrue(ShadowToast.showedToast(text(R.string.change_net_tip)));
        assertTrue(ShadowToast.showedToast(text(R.string.server_disconnect_notify)));
    }

    @Test
    public void theEditScreenLearnsOfNewerFirmwareFromTheRelay() throws Exception {
        // Set before the edit screen opens, so the firmware version the relay gives for the lamp
        // is 1.5 and the update dialog appears.
        relay.firmware = "1.5";
        Robolectric.buildActivity(EditMainDeviceActivity.class,
                new Intent(app, EditMainDeviceActivity.class).putExtra("item", lamp)).setup();
        Await.until("the update dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && text(R.string.update_tip).equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
        assertEquals("1.5", lamp.getFirmwareVersion());
        // Four seconds later only the setup's login has been counted and the lamp is still online,
        // so the firmware query left the relay session in place.
        long later = SystemClock.uptimeMillis() + 4000;
        runClock("two keep-alive intervals", () -> SystemClock.uptimeMillis() >= later);
        assertEquals(1, relay.logins.get());
        assertTrue(lamp.isRelayOnline());
    }
}
