/*
 * Drives MainActivity under Robolectric with devices written through DeviceDao and RFDeviceDao and
 * loaded into DeviceManager, then acts as a user would through clicks, key presses and hand-built
 * MotionEvents for taps, long presses, drags and pulls. A handler on the main looper keeps every
 * message the screen sends to the service, so tests can check what was asked and can answer
 * through the reply Messenger it carries. A test that needs devices calls putDevices before open.
 * Checks cover list contents, view visibility, started activities, toasts, stopped services and
 * rows in the database.
 */
package com.pelralia.kangtai.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.Process;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelralia.kangtai.AppTestRunner;
import com.pelralia.kangtai.MyApplication;
import com.pelralia.kangtai.database.DatabaseHelper;
import com.pelralia.kangtai.database.DeviceDao;
import com.pelralia.kangtai.database.RFDeviceDao;
import com.pelralia.kangtai.domain.Device;
import com.pelralia.kangtai.domain.DeviceManager;
import com.pelralia.kangtai.domain.RFDevice;
import com.pelralia.kangtai.prefs.AppFileStore;
import com.pelralia.kangtai.prefs.Preferences;
import com.pelralia.kangtai.service.NetworkService;
import com.pelralia.kangtai.service.SynchUpService;
import com.pelralia.kangtai.util.NetworkUtil;
import com.pelralia.kangtai.widget.DragSortListView;
import com.pelralia.unonu.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The main screen (MainActivity) with plugs and RF devices in the database. NetworkService is
 * replaced by a Messenger that records what the screen sends it, so no packet is sent.
 */
@RunWith(AppTestRunner.class)
public class MainScreenTest {

    private static final String EMAIL = "main@example.com";

    private Application app;
    /**
     * Parallel lists: index n of each holds the what and obj of the n-th message the screen sent.
     */
    private final List<Integer> sent = new ArrayList<>();
    private final List<Object> sentObjects = new ArrayList<>();
    /**
     * Null until the screen sends message 1, which carries the Messenger through which a test
     * answers the screen.
     */
    private Messenger replyTo;
    private MainActivity activity;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        new Preferences(app).setUsername(EMAIL);
        MyApplication.getInstance().setActive(true);
        // Runs on the main looper, so the screen's messages are recorded only when a test idles
        // that looper.
        Handler service = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                sent.add(msg.what);
                sentObjects.add(msg.obj);
                if (msg.what == 1) {
                    replyTo = msg.replyTo;
                }
            }
        };
        // Binding to NetworkService hands the screen this handler's binder, so none of the real
        // service runs.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, NetworkService.class), new Messenger(service).getBinder());
    }

    @After
    public void tearDown() {
        DatabaseHelper.getInstance().closeDatabase();
    }

    /** Two plugs (the first on and reachable, the second off and reachable) and three RF devices. */
    private void putDevices() {
        DeviceDao dao = new DeviceDao();
        // Lamp is saved first and Heater second; the Curtain is tied to the Lamp's MAC and the
        // Bulb and Switch to the Heater's, which the delete test relies on.
        dao.addDevice(plug("ACCF23000001", "Lamp", "21"), false);
        dao.addDevice(plug("ACCF23000002", "Heater", "31"), false);
        RFDeviceDao rfDao = new RFDeviceDao();
        rfDao.addRFDevice(new RFDevice(0, "ACCF23000001", "Curtain", "", 3, "1A2B", 0), false);
        rfDao.addRFDevice(new RFDevice(0, "ACCF23000002", "Bulb", "", 2, "3C4D", 0), false);
        rfDao.addRFDevice(new RFDevice(0, "ACCF23000002", "Switch", "", 1, "5E6F", 0), false);
        // Reads both tables into DeviceManager; the states set below apply to these loaded
        // objects.
        DeviceManager.getInstance().loadDevices();
        for (Device d : DeviceManager.getInstance().getDevices()) {
            d.setConnected(true);
        }
        // Only the Lamp is marked on, so the two rows show different switch images.
        DeviceManager.getInstance().getDevices().get(0).setActive(true);
    }

    /**
     * Builds an unsaved Device with only MAC, name and type; callers either save it or add it to
     * DeviceManager.
     */
    private static Device plug(String mac, String name, String type) {
        Device device = new Device();
        device.setMacAddress(mac);
        device.setDeviceName(name);
        device.setDeviceType(type);
        return device;
    }

    private void open() {
        // setup runs the screen's lifecycle through resume; idling afterwards lets the recording
        // handler take the messages sent while starting.
        activity = Robolectric.buildActivity(MainActivity.class,
                new Intent(app, MainActivity.class).putExtra("reLogin", false)).setup().get();
        ShadowLooper.idleMainLooper();
    }

    private ListView list(int id) {
        return (ListView) activity.findViewById(id);
    }

    /** The row of adapter item i (the pull header is list position 0). */
    private View row(ListView list, int i) {
        // getChildAt counts only rows on screen, so the first visible position is subtracted; with
        // the list at its top, item 0 is child 1.
        return list.getChildAt(i + 1 - list.getFirstVisiblePosition());
    }

    private String rowText(ListView list, int i, int id) {
        return ((TextView) row(list, i).findViewById(id)).getText().toString();
    }

    private void touch(View v, int action, float y) {
        long now = SystemClock.uptimeMillis();
        // The event sits at the view's horizontal middle and the given y in its own coordinates,
        // with both times set to now.
        MotionEvent e = MotionEvent.obtain(now, now, action, v.getWidth() / 2f, y, 0);
        v.dispatchTouchEvent(e);
        // Returns the event to the pool once it has been dispatched.
        e.recycle();
    }

    /** A tap on row i, as a finger gives it. */
    private void tap(ListView list, int i) {
        View r = row(list, i);
        float y = r.getTop() + r.getHeight() / 2f;
        touch(list, MotionEvent.ACTION_DOWN, y);
        touch(list, MotionEvent.ACTION_UP, y);
        // A second of clock lets the list run the click work it posts after the finger lifts.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    /** A press on row i held past the long-press time. */
    private void longPress(ListView list, int i) {
        View r = row(list, i);
        float y = r.getTop() + r.getHeight() / 2f;
        touch(list, MotionEvent.ACTION_DOWN, y);
        // Holding for two seconds between down and up passes the long-press timeout while the
        // finger is still down.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        touch(list, MotionEvent.ACTION_UP, y);
        ShadowLooper.idleMainLooper();
    }

    /** Drags row from down onto row to. */
    private void drag(ListView list, int from, int to) {
        View a = row(list, from);
        View b = row(list, to);
        float y0 = a.getTop() + a.getHeight() / 2f;
        float y1 = b.getTop() + b.getHeight() / 2f;
        touch(list, MotionEvent.ACTION_DOWN, y0);
        // A first 40 px step toward the target before jumping to its centre: moving row 0 to row 2
        // steps down by 40, row 2 to row 0 steps up by 40.
        touch(list, MotionEvent.ACTION_MOVE, y0 + (y1 > y0 ? 40 : -40));
        touch(list, MotionEvent.ACTION_MOVE, y1);
        touch(list, MotionEvent.ACTION_UP, y1);
        ShadowLooper.idleMainLooper();
    }

    private void back() {
        // Only the key-down is sent, by calling onKeyDown directly rather than dispatching through
        // the window.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ShadowLooper.idleMainLooper();
    }

    /**
     * Native graphics make bitmaps hold real pixels, which the pixel check and the screen capture
     * below need.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void mainScreenOpensWithTheAccountsPlugsAndVersion() throws Exception {
        putDevices();
        // the lamp has an icon file, as a plug synced with its icon or given one has
        Bitmap icon = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        // A solid fill, so the middle pixel alone shows that this file was the one drawn.
        icon.eraseColor(Color.rgb(46, 125, 50));
        try (FileOutputStream out = new FileOutputStream(new File(new AppFileStore().getStorageDir(), "lamp.png"))) {
            icon.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Set on the loaded Device, not in the database, before the screen opens.
        DeviceManager.getInstance().getDevices().get(0).setImageName("lamp.png");
        open();

        assertEquals(activity.getString(R.string.wifi_devices),
                ((TextView) activity.findViewById(R.id.devices_tv_name)).getText().toString());
        assertEquals(EMAIL, ((TextView) activity.findViewById(R.id.tv_email)).getText().toString());
        String versionName = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
        assertEquals("V" + versionName, ((TextView) activity.findViewById(R.id.version)).getText().toString());
        // the screen registered with the service and started it
        assertEquals(List.of(1, 8193), sent);

        ListView plugs = list(R.id.lv_device);
        // Three list items: the pull header plus the two plugs.
        assertEquals(3, plugs.getCount());
        assertEquals("Lamp", rowText(plugs, 0, R.id.tv_electric_name));
        assertEquals("Heater", rowText(plugs, 1, R.id.tv_electric_name));
        Bitmap shown = ((BitmapDrawable) ((ImageView) row(plugs, 0).findViewById(R.id.iv_device)).getDrawable()).getBitmap();
        // Pixel (20, 20) is the middle of the 40 by 40 icon.
        assertEquals(Color.rgb(46, 125, 50), shown.getPixel(20, 20));
        ImageView on = (ImageView) row(plugs, 0).findViewById(R.id.iv_switch);
        ImageView off = (ImageView) row(plugs, 1).findViewById(R.id.iv_switch);
        assertEquals(R.drawable.power_on, shadowOf(on.getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.power_off, shadowOf(off.getDrawable()).getCreatedFromResId());
        // the name lies between the icon and the switch, so it can be read
        View name = row(plugs, 0).findViewById(R.id.tv_electric_name);
        int switchLeft = row(plugs, 0).findViewById(R.id.fl_online_switch).getLeft();
        // A zero-width name would pass the edge test on its own, so both conditions must hold.
        assertTrue(name.getWidth() > 0 && switchLeft >= name.getRight());
        // The Lamp row shows the energy mark and the Heater row the RF mark.
        assertEquals(View.VISIBLE, row(plugs, 0).findViewById(R.id.iv_energy_mark).getVisibility());
        assertEquals(View.VISIBLE, row(plugs, 1).findViewById(R.id.iv_rf_mark).getVisibility());

        // a picture of the screen (not committed)
        View decor = activity.getWindow().getDecorView();
        Bitmap shot = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(shot));
        // Written under the target directory for a person to look at; nothing asserts on it.
        try (FileOutputStream out = new FileOutputStream(new File("target", "main-screen.png"))) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    public void anEmptyAccountGetsAnEmptyListThatFillsWhenThePlugsCome() throws Exception {
        // With no device rows, loading leaves DeviceManager empty and the list holds only the pull
        // header.
        DeviceManager.getInstance().loadDevices();
        open();
        ListView plugs = list(R.id.lv_device);
        assertEquals(1, plugs.getCount());

        // the service finds two plugs and tells its clients
        DeviceManager.getInstance().addDevice(plug("ACCF23000011", "Fan", "11"));
        DeviceManager.getInstance().addDevice(plug("ACCF23000012", "Kettle", "11"));
        // The list is checked only after message 12290 reaches the screen through the Messenger it
        // registered; idling the main looper delivers it.
        replyTo.send(Message.obtain(null, 12290));
        ShadowLooper.idleMainLooper();
        assertEquals(3, plugs.getCount());
        // Kettle, added last, is the second plug row, so new plugs keep the order in which they
        // were added.
        assertEquals("Kettle", rowText(plugs, 1, R.id.tv_electric_name));
    }

    @Test
    public void sideMenuSwitchesBetweenPlugsRfDevicesAndAbout() {
        putDevices();
        open();
        View title = activity.findViewById(R.id.devices_tv_name);

        activity.findViewById(R.id.iv_menu).performClick();
        assertTrue(menuShown());
        activity.findViewById(R.id.rl_rf_devices).performClick();
        // Three seconds of clock let the slide back finish before the views are checked.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertFalse(menuShown());
        assertEquals(activity.getString(R.string.rf_devices), ((TextView) title).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rf_lv_device).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.lv_device).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rf_iv_add).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.iv_add).getVisibility());
        // Four items: the header plus the three RF devices.
        assertEquals(4, list(R.id.rf_lv_device).getCount());
        // Only the chosen menu entry has a background.
        assertNotNull(activity.findViewById(R.id.rl_rf_devices).getBackground());
        assertNull(activity.findViewById(R.id.rl_devices).getBackground());

        // The menu is reopened and About chosen; menuShown itself idles for the closing slide.
        activity.findViewById(R.id.iv_menu).performClick();
        activity.findViewById(R.id.rl_about).performClick();
        assertFalse(menuShown());
        assertEquals(activity.getString(R.string.about), ((TextView) title).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.il_about_us_layout).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.rf_lv_device).getVisibility());
        assertNotNull(activity.findViewById(R.id.rl_about).getBackground());
        assertNull(activity.findViewById(R.id.rl_rf_devices).getBackground());

        // Two clicks on the menu button open the menu and close it again.
        activity.findViewById(R.id.iv_menu).performClick();
        activity.findViewById(R.id.iv_menu).performClick();
        assertFalse(menuShown());
        activity.findViewById(R.id.iv_menu).performClick();
        activity.findViewById(R.id.rl_devices).performClick();
        assertFalse(menuShown());
        assertEquals(activity.getString(R.string.wifi_devices), ((TextView) title).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.lv_device).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.iv_add).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.il_about_us_layout).getVisibility());
        assertNotNull(activity.findViewById(R.id.rl_devices).getBackground());
        assertNull(activity.findViewById(R.id.rl_about).getBackground());
    }

    @Test
    public void tappingAPlugOpensItWhenReachableElseTellsWhy() {
        putDevices();
        open();
        ListView plugs = list(R.id.lv_device);
        // Row 1 is the Heater, which is reachable, so its control screen opens with its MAC.
        tap(plugs, 1);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(DeviceControlActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("ACCF23000002", started.getStringExtra("mac"));

        // The Lamp, now unreachable, opens nothing, and the offline toast says why.
        DeviceManager.getInstance().getDevices().get(0).setConnected(false);
        tap(plugs, 0);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(activity.getString(R.string.device_offline_notify), ShadowToast.getTextOfLatestToast());

        // while a pull refresh waits for the plugs, a tap only says so
        ((DragSortListView) plugs).startRefresh();
        // Row 1 is still reachable, so only the running refresh makes the tap refuse.
        tap(plugs, 1);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(activity.getString(R.string.refresh_tip), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tappingAnRfDeviceOpensItWithItsPlugWhenThePlugIsReachable() {
        putDevices();
        open();
        // The menu entry works by click without the menu being opened first.
        activity.findViewById(R.id.rl_rf_devices).performClick();
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        ListView rf = list(R.id.rf_lv_device);
        // Rows follow insertion order (Curtain, Bulb, Switch); row 1, the Bulb, shows the dimmer
        // type name.
        assertEquals(activity.getString(R.string.type_dimmer), rowText(rf, 1, R.id.tv_rf_device_type));
        tap(rf, 1);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(RFDeviceControlActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("Bulb", ((RFDevice) started.getParcelableExtra("rfDevice")).getDeviceName());
        // The control screen gets both the RF device and the plug it belongs to as parcelable
        // extras.
        assertEquals("ACCF23000002", ((Device) started.getParcelableExtra("wifiDevice")).getMacAddress());

        // Marks the Heater unreachable; the Switch in row 2 belongs to it, so its tap is refused.
        DeviceManager.getInstance().getDevices().get(1).setConnected(false);
        tap(rf, 2);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(activity.getString(R.string.device_offline_notify), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pullingEachListRefreshesItAndTheSpinnerStops() {
        putDevices();
        open();
        ListView plugs = list(R.id.lv_device);
        // The spinner lives in the list's pull header, so it is found under the list itself.
        View spinner = plugs.findViewById(R.id.widget_pull_progress);
        pull(plugs);
        assertEquals(View.VISIBLE, spinner.getVisibility());
        // The pull must reach the service as the last message, with Boolean.FALSE as its object.
        assertEquals(8195, (int) sent.get(sent.size() - 1));
        assertEquals(Boolean.FALSE, sentObjects.get(sentObjects.size() - 1));
        // Three seconds of clock hide the spinner again with no reply from the service, since the
        // recording handler sends none.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals(View.GONE, spinner.getVisibility());

        // the RF list is read again from the database
        activity.findViewById(R.id.rl_rf_devices).performClick();
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        ListView rf = list(R.id.rf_lv_device);
        // Added straight to the database after the RF list is shown, so only a reload from the
        // database can bring it in.
        new RFDeviceDao().addRFDevice(new RFDevice(0, "ACCF23000001", "Heating", "", 4, "7A8B", 0), false);
        View rfSpinner = rf.findViewById(R.id.widget_pull_progress);
        pull(rf);
        // Five items: the header plus four RF devices, with Heating appended as item 3.
        assertEquals(5, rf.getCount());
        assertEquals("Heating", rowText(rf, 3, R.id.tv_rf_device_name));
        assertEquals(View.VISIBLE, rfSpinner.getVisibility());
        // The RF spinner is gone within two seconds of clock.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(View.GONE, rfSpinner.getVisibility());
    }

    /** A finger pulled down from the top of the list well past the header's height. */
    private void pull(ListView list) {
        // Down near the top, then 20 moves of 20 px from y 20 to y 400, and up at 400.
        touch(list, MotionEvent.ACTION_DOWN, 10);
        for (int y = 20; y <= 400; y += 20) {
            touch(list, MotionEvent.ACTION_MOVE, y);
        }
        touch(list, MotionEvent.ACTION_UP, 400);
        // Runs the work the release posted before the test checks the list.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void plugEditModeReordersAndDeletesAndTheBackArrowAndKeyLeaveIt() {
        putDevices();
        // A third plug gives the drag room: Lamp, Heater, Radio after the reload.
        new DeviceDao().addDevice(plug("ACCF23000003", "Radio", "11"), false);
        DeviceManager.getInstance().loadDevices();
        open();
        ListView plugs = list(R.id.lv_device);
        // A long press on a plug row enters edit mode.
        longPress(plugs, 0);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.iv_back).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.iv_menu).getVisibility());
        assertEquals(View.VISIBLE, row(plugs, 0).findViewById(R.id.iv_delete).getVisibility());

        // Dragging row 0 onto row 2 moves the Lamp to the end, giving Heater, Radio, Lamp.
        drag(plugs, 0, 2);
        assertEquals("Lamp", rowText(plugs, 2, R.id.tv_electric_name));
        // Leaving edit mode by the back arrow saves the new order, which the database query below
        // reads back.
        activity.findViewById(R.id.iv_back).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(View.GONE, activity.findViewById(R.id.iv_back).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.iv_menu).getVisibility());
        assertEquals(View.GONE, row(plugs, 0).findViewById(R.id.iv_delete).getVisibility());
        assertEquals(List.of("Heater", "Radio", "Lamp"), names(new DeviceDao().getActiveDevices()));

        // delete the Heater: it and its RF devices are soft-deleted
        longPress(plugs, 0);
        // Row 0 is now the Heater.
        row(plugs, 0).findViewById(R.id.iv_delete).performClick();
        ShadowLooper.idleMainLooper();
        // Three items: the header plus Radio and Lamp.
        assertEquals(3, plugs.getCount());
        assertEquals("Radio", rowText(plugs, 0, R.id.tv_electric_name));
        assertEquals(List.of("Radio", "Lamp"), names(new DeviceDao().getActiveDevices()));
        assertEquals(List.of("Curtain"), names(new RFDeviceDao().getActiveRFDevices()));

        // The back key leaves edit mode without finishing the screen.
        back();
        assertEquals(View.GONE, activity.findViewById(R.id.iv_back).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.iv_add).getVisibility());
        assertEquals(View.GONE, row(plugs, 0).findViewById(R.id.iv_delete).getVisibility());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void rfEditModeReordersAndDeletesAndTheBackArrowAndKeyLeaveIt() {
        putDevices();
        open();
        activity.findViewById(R.id.rl_rf_devices).performClick();
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        ListView rf = list(R.id.rf_lv_device);
        // Long-pressing row 2, the Switch, puts every RF row into edit mode, row 0 included.
        longPress(rf, 2);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rf_iv_back).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.rf_iv_add).getVisibility());
        assertEquals(View.VISIBLE, row(rf, 0).findViewById(R.id.rf_iv_delete).getVisibility());

        // Dragging the Switch to the top gives Switch, Curtain, Bulb once the back arrow saves the
        // order.
        drag(rf, 2, 0);
        activity.findViewById(R.id.rf_iv_back).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(View.GONE, row(rf, 0).findViewById(R.id.rf_iv_delete).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.rf_iv_back).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rf_iv_add).getVisibility());
        assertEquals(List.of("Switch", "Curtain", "Bulb"), names(new RFDeviceDao().getActiveRFDevices()));

        longPress(rf, 0);
        // Row 1 is now the Curtain, which is deleted.
        row(rf, 1).findViewById(R.id.rf_iv_delete).performClick();
        ShadowLooper.idleMainLooper();
        // Three items: the header plus Switch and Bulb.
        assertEquals(3, rf.getCount());
        assertEquals(List.of("Switch", "Bulb"), names(new RFDeviceDao().getActiveRFDevices()));

        // The back key leaves RF edit mode too, and the screen stays open.
        back();
        assertEquals(View.GONE, activity.findViewById(R.id.rf_iv_back).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rf_iv_add).getVisibility());
        assertEquals(View.GONE, row(rf, 0).findViewById(R.id.rf_iv_delete).getVisibility());
        assertFalse(activity.isFinishing());
    }

    /**
     * Reads the name of each Device or RFDevice item; an item of any other type fails the cast.
     */
    private static List<String> names(List<?> devices) {
        List<String> names = new ArrayList<>();
        for (Object d : devices) {
            names.add(d instanceof Device ? ((Device) d).getDeviceName() : ((RFDevice) d).getDeviceName());
        }
        return names;
    }

    @Test
    public void addButtonsOpenTheAddScreens() {
        putDevices();
        open();
        // The plug list's add button starts the plug add screen.
        activity.findViewById(R.id.iv_add).performClick();
        assertEquals(AddDeviceActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Switching to the RF list brings its own add button, which starts the RF add screen.
        activity.findViewById(R.id.rl_rf_devices).performClick();
        activity.findViewById(R.id.rf_iv_add).performClick();
        assertEquals(AddRFDeviceActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void wifiLostOnAPhoneWithoutMobileRadioClearsTheNetworkMap() {
        open();
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        // Wi-Fi is reported disconnected and no mobile network exists at all, then the
        // connectivity broadcast is sent.
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ShadowLooper.idleMainLooper();
        // The first entry of NetworkUtil's connection info must be emptied.
        assertEquals("", NetworkUtil.getConnectionInfo().get(0));
    }

    @Test
    public void backTwiceWithinTwoSecondsStopsTheServicesAndEndsTheApp() {
        putDevices();
        open();
        // The first back only warns with a toast.
        back();
        assertEquals(activity.getString(R.string.tip_exit), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        // A second back at the same clock time, inside the two-second window, finishes the screen.
        back();
        assertTrue(activity.isFinishing());
        List<String> stopped = new ArrayList<>();
        // Drains every recorded stop request and collects the service class names.
        for (Intent i; (i = shadowOf(app).getNextStoppedService()) != null; ) {
            stopped.add(i.getComponent().getClassName());
        }
        assertTrue(stopped.contains(SynchUpService.class.getName()));
        assertTrue(stopped.contains(NetworkService.class.getName()));
        // The kill is checked only after two seconds of clock, so work posted while finishing can
        // run.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    /** Whether the content has slid aside to show the menu. */
    private boolean menuShown() {
        // Idling a second lets the slide animation settle before its position is read.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // Child 1 of the sliding panel is the content; a positive x shift means it has moved right
        // to show the menu.
        return ((ViewGroup) activity.findViewById(R.id.sliding_panel_layout)).getChildAt(1).getTranslationX() > 0;
    }
}
