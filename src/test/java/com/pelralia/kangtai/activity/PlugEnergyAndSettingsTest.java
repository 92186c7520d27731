package com.pelralia.kangtai.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Message;
import android.os.Messenger;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.pelralia.droid.c.StringUtil;
import com.pelralia.kangtai.AppTestRunner;
import com.pelralia.kangtai.Await;
import com.pelralia.kangtai.TestNetwork;
import com.pelralia.kangtai.adapter.PageFragmentAdapter;
import com.pelralia.kangtai.database.DatabaseHelper;
import com.pelralia.kangtai.database.DeviceDao;
import com.pelralia.kangtai.database.ImageQueueDao;
import com.pelralia.kangtai.domain.Device;
import com.pelralia.kangtai.domain.DeviceManager;
import com.pelralia.kangtai.prefs.Preferences;
import com.pelralia.kangtai.service.NetworkService;
import com.pelralia.kangtai.view.GraphPoint;
import com.pelralia.kangtai.view.LineGraph;
import com.pelralia.unonu.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.lang.reflect.Field;
import java.time.Duration;
import java.time.Instant;
import java.time.ZonedDateTime;
import java.util.List;
import java.util.Set;

import standin.CloudStandIn;
import standin.EnergyApi;
import standin.PlugStandIn;

/** A metering plug's energy screens and settings, from its screen, with the plug and cloud stand-ins. */
@RunWith(AppTestRunner.class)
public class PlugEnergyAndSettingsTest {

    /**
     * "ACCF23A1" followed by the low 16 bits of nanoTime as four hex digits, so each instance of
     * the test gets its own twelve-digit address.
     */
    private final String mac = String.format("ACCF23A1%04X", System.nanoTime() & 0xFFFF);
    private final Application app = RuntimeEnvironment.getApplication();
    private CloudStandIn cloud;
    private PlugStandIn.Remote plugs;
    private ServiceController<NetworkService> service;
    private Device plug;

    @Before
    public void setUp() throws Exception {
        // Setup order matters: the cloud and the plug run before the account and device are
        // written, and the service binds only after the plug's row is stored.
        cloud = CloudStandIn.start();
        plugs = PlugStandIn.launch("-i", "2", mac + "::21");
        plugs.command("set " + mac + " version 12288");
        TestNetwork.join();
        String account = "energy" + System.nanoTime() + "@example.com";
        new Preferences(app).setUsername(account);
        new Preferences(app).setPassword("secret1");
        // The cloud keeps the MD5 of the password that Preferences holds in plain form, so the two
        // must agree for the app to log in.
        cloud.addAccount(account, StringUtil.md5("secret1"));
        cloud.sync.of(cloud.sync.wifi, account).put(mac, new JSONObject());
        plug = new Device();
        plug.setMacAddress(mac);
        plug.setDeviceName("Heater");
        plug.setImageName("5.png");
        plug.setCompanyCode("CA");
        plug.setDeviceType("21");
        plug.setAuthCode("FD66");
        new DeviceDao().addDevice(plug, false);
        // Re-read through DeviceManager so that later checks on plug.isConnected() and the
        // firmware field use the same object the service updates.
        plug = stored();
        service = TestNetwork.bindNetworkService();
        Robolectric.buildActivity(MainActivity.class).setup();
        // The app's clock is stepped 100 ms per check so that its delayed discovery work can run
        // while the plug is awaited.
        Await.until("the plug found", () -> {
            ShadowSystemClock.advanceBy(Duration.ofMillis(100));
            return plug.isConnected();
        });
    }

    @After
    public void tearDown() throws Exception {
        // The service goes first and the port must be free before the plug stops; the database is
        // closed last, after nothing else can write to it.
        service.destroy();
        Await.until("the listener's port free", LocalPlugJobsTest::listenerPortFree);
        plugs.stop();
        cloud.stop();
        DatabaseHelper.getInstance().closeDatabase();
    }

    /** The plug as the database holds it, now in DeviceManager. */
    private Device stored() {
        DeviceManager.getInstance().loadDevices();
        return DeviceManager.getInstance().findDevice(mac);
    }

    /**
     * Every screen here reads the plug from the parcelable "item" extra; setup() runs it through
     * create, start and resume.
     */
    private <T extends Activity> ActivityController<T> open(Class<T> screen) {
        return Robolectric.buildActivity(screen, new Intent(app, screen).putExtra("item", plug)).setup();
    }

    /**
     * getDeclaredField looks only at the owner's own class, not its superclasses; any lookup or
     * access failure fails the test as an AssertionError. The cast is unchecked, so a wrong T
     * shows up only where the caller uses the value.
     */
    private static <T> T field(Object owner, String name) {
        try {
            Field f = owner.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return (T) f.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Goes through the pager's adapter to the fragment at that position, so the page's view can be
     * read even while another page is showing.
     */
    private static View page(EnergyMenuActivity menu, int position) {
        return ((PageFragmentAdapter) ((ViewPager) menu.findViewById(R.id.vp_display2)).getAdapter()).getItem(position).getView();
    }

    @Test
    public void thePopupOpensTheEnergyStatisticsAndThePlugsSettings() {
        DeviceControlActivity screen = Robolectric.buildActivity(DeviceControlActivity.class,
                new Intent(app, DeviceControlActivity.class).putExtra("mac", mac)).setup().get();
        // The popup is its own window, so it is found as the newest view the window manager holds
        // rather than inside the activity.
        ShadowWindowManagerImpl windows = Shadow.extract(screen.getSystemService(WindowManager.class));
        int[] entries = {R.id.tv_energy, R.id.tv_edit_device};
        Class<?>[] opened = {EnergyMenuActivity.class, EditMainDeviceActivity.class};
        // Pass 0 takes the energy entry and pass 1 the edit entry; the popup is reopened each time
        // because an entry click closes it.
        for (int i = 0; i < 2; i++) {
            screen.findViewById(R.id.iv_edit_energy).performClick();
            List<View> views = windows.getViews();
            views.get(views.size() - 1).findViewById(entries[i]).performClick();
            ShadowActivity.IntentForResult started = shadowOf(screen).getNextStartedActivityForResult();
            assertEquals(opened[i].getName(), started.intent.getComponent().getClassName());
            assertEquals(mac, ((Device) started.intent.getParcelableExtra("item")).getMacAddress());
            // The energy screen is started without a result, which Robolectric records as request
            // code -1; the edit screen is started for result code 1.
            assertEquals(i == 1 ? 1 : -1, started.requestCode);
        }
    }

    @Test
    public void theRealTimePageShowsThePlugsMeterEveryFewSeconds() throws Exception {
        plugs.command("set " + mac + " on 1");
        // The screen divides the second and fourth fields by 100: 95 shows as "0.95" and 125 as
        // "1.25", while the first, 1250, shows as "1250.0".
        plugs.command("set " + mac + " meter 1250,95,3456,125");
        EnergyMenuActivity menu = open(EnergyMenuActivity.class).get();
        TextView power = menu.findViewById(R.id.real_time_power);
        Await.until("the meter", () -> power.getText().toString().equals("1250.0"));
        assertEquals("0.95", ((TextView) menu.findViewById(R.id.electric_current)).getText().toString());
        assertEquals("1.25", ((TextView) menu.findViewById(R.id.voltage)).getText().toString());
        plugs.command("set " + mac + " meter 640,88,3457,130");
        // The second meter line proves the screen keeps polling rather than reading once.
        Await.until("the next poll", () -> power.getText().toString().equals("640.0"));
    }

    @Test
    public void closingTheEnergyScreenEndsItsMeterPolls() {
        // Threads alive before the screen opens are noted so that the meter's new java.util.Timer
        // thread, named "Timer-" plus a number, can be told apart.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        ActivityController<EnergyMenuActivity> menu = open(EnergyMenuActivity.class);
        Thread polls = Thread.getAllStackTraces().keySet().stream()
                .filter(t -> t.getName().startsWith("Timer-") && !before.contains(t)).findFirst().get();
        menu.pause().stop().destroy();
        Await.until("the meter's poll thread ended", () -> !polls.isAlive());
    }

    @Test
    public void theChartsDrawTheCloudsReadingsWithCostAtTheTariff() throws Exception {
        // Worked totals: the two readings two hours ago sum to 500 in that hour; adding the 2000
        // from three days ago gives 2.5 kWh over 30 days; adding the 7000 from 100 days ago gives
        // 9.5 kWh over 12 months, and the reading 400 days back falls outside every chart.
        ZonedDateTime now = ZonedDateTime.now();
        EnergyApi.add(mac, now.minusHours(2).toInstant(), 300);
        EnergyApi.add(mac, now.minusHours(2).toInstant(), 200);
        EnergyApi.add(mac, now.minusDays(3).toInstant(), 2000);
        EnergyApi.add(mac, now.minusDays(100).toInstant(), 7000);
        EnergyApi.add(mac, now.minusDays(400).toInstant(), 9000);
        // A price of 0.5 per kWh with unit index 1 (shown as EUR): 2.5 kWh costs 1.25 and 9.5 kWh
        // costs 4.75.
        new Preferences(app).savePriceData(0.5f, 1);
        EnergyMenuActivity menu = open(EnergyMenuActivity.class).get();
        ViewPager pager = menu.findViewById(R.id.vp_display2);
        int[] tabs = {R.id.real_time, R.id.twenty_four_hour, R.id.month, R.id.year};
        String[] months = menu.getResources().getStringArray(R.array.month_array);
        // Per page: the label that holds a reading, the sum under that label, the label expected
        // at the roll-over index, and the energy and cost text (none on the 24-hour page).
        String[][] expected = {
                {String.format("%02d:00", now.minusHours(2).getHour()), "500", "00:00", null},
                {"" + now.minusDays(3).getDayOfMonth(), "2", "1", "2.50 kWh 1.25EUR"},
                {months[now.minusDays(100).getMonthValue() - 1], "7", months[0], "9.50 kWh 4.75 EUR"}};
        // Pages 1 and 2 are reached by tab clicks (index 0 of the id array is unused) and page 3
        // by setting the pager directly, to cover both ways of changing page.
        for (int p = 1; p <= 3; p++) {
            if (p < 3) {
                menu.findViewById(new int[]{0, R.id.ll_twenty_four_hour, R.id.ll_month}[p]).performClick();
            } else {
                pager.setCurrentItem(3); // where a swipe ends
            }
            for (int t = 0; t < 4; t++) {
                // Only the tab of the page now showing is blue; the other three are grey.
                assertEquals(menu.getResources().getColor(t == p ? R.color.shallow_blue : R.color.gr_gray),
                        ((TextView) menu.findViewById(tabs[t])).getCurrentTextColor());
            }
            View page = page(menu, p);
            LineGraph graph = page.findViewById(R.id.energy_graph);
            // The chart fills its series asynchronously, then widens itself to fit its points,
            // which needs the app's clock to move.
            Await.until("the chart of page " + p, () -> field(graph, "series") != null);
            Await.until("the chart as wide as its points", () -> {
                ShadowSystemClock.advanceBy(Duration.ofMillis(50));
                return graph.getWidth() == graph.getLayoutParams().width;
            });
            List<GraphPoint> points = field(field(graph, "series"), "points");
            // 24 hourly, 30 daily and 12 monthly points.
            assertEquals(new int[]{24, 30, 12}[p - 1], points.size());
            // subValue is the index where the labels roll over to "00:00", day "1" or the first
            // month.
            int rollOver = field(graph, "subValue");
            if (rollOver >= 0 || p != 2) { // 30 days from the 2nd to the 31st hold no 1st
                assertEquals(expected[p - 1][2], points.get(rollOver).getLabel());
            }
            float sum = 0;
            for (GraphPoint point : points) {
                // Summing every point under the label keeps the check valid whichever position
                // that label has in the series.
                sum += point.getLabel().equals(expected[p - 1][0]) ? point.getValue() : 0;
            }
            assertEquals(Float.parseFloat(expected[p - 1][1]), sum, 0.001);
            if (p > 1) {
                assertEquals(expected[p - 1][3], ((TextView) page.findViewById(R.id.tv_energy)).getText() + " "
                        + ((TextView) page.findViewById(R.id.tv_cost)).getText());
            }
        }
        // After all three charts the cloud's cleartext set must still be empty.
        assertEquals(Set.of(), cloud.cleartext);
    }

    @Test
    public void theTariffScreenSavesThePriceAndUnitThatTheCostUses() {
        // 4000 Wh a day ago falls in the month chart; at the new price of 0.25 this costs 1.00.
        EnergyApi.add(mac, Instant.now().minusSeconds(86400), 4000);
        ActivityController<EnergyMenuActivity> menu = open(EnergyMenuActivity.class);
        menu.get().findViewById(R.id.btn_right).performClick();
        Intent rate = shadowOf(menu.get()).getNextStartedActivity();
        assertEquals(SetElectricityRateActivity.class.getName(), rate.getComponent().getClassName());
        // The started intent is replayed into a fresh activity because Robolectric only records
        // the start.
        SetElectricityRateActivity screen = Robolectric.buildActivity(SetElectricityRateActivity.class, rate).setup().get();
        ((EditText) screen.findViewById(R.id.edit)).setText("0.25");
        screen.findViewById(R.id.price_unit_3).performClick();
        assertEquals(screen.getResources().getColor(R.color.shallow_blue),
                ((TextView) screen.findViewById(R.id.price_unit_3)).getCurrentTextColor());
        screen.findViewById(R.id.btn_right).performClick();
        assertTrue(screen.isFinishing());
        assertEquals(0.25f, new Preferences(app).getPrice(), 0);
        // Tapping price_unit_3 stores unit index 2, which the month page then shows as "GBP".
        assertEquals(2, new Preferences(app).getPriceUnit());
        // Pausing and resuming the menu makes it re-read the tariff before the month page is
        // opened.
        menu.pause().resume();
        menu.get().findViewById(R.id.ll_month).performClick();
        TextView cost = page(menu.get(), 2).findViewById(R.id.tv_cost);
        Await.until("the cost at the new tariff", () -> cost.getText().toString().equals("1.00GBP"));
    }

    @Test
    public void aPlugIsRenamedAndTakesAnIconFromTheGalleryThroughTheCrop() {
        EditMainDeviceActivity screen = open(EditMainDeviceActivity.class).get();
        GridView grid = screen.findViewById(R.id.gv_device_image);
        // The last grid tile is the add tile; its dialog offers the gallery as item 0 and the
        // camera as item 1.
        int add = grid.getAdapter().getCount() - 1;
        grid.performItemClick(null, add, add);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        Uri picture = Uri.parse("content://media/external/images/media/7");
        // The picked picture's URI must be handed on unchanged as the data of the crop request.
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picture));
        ShadowActivity.IntentForResult crop = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(picture, crop.intent.getData());
        shadowOf(screen).receiveResult(crop.intent, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(96, 96, Bitmap.Config.ARGB_8888)));
        // One new tile is inserted for the cropped 96×96 bitmap, so the count grows from add + 1
        // to add + 2, and the new icon takes the add tile's old position.
        assertEquals(add + 2, grid.getAdapter().getCount());
        grid.performItemClick(grid.getAdapter().getView(add, null, grid), add, add);
        ((EditText) screen.findViewById(R.id.et_device_name)).setText("Boiler");
        screen.save(null);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals(mac, ((Device) shadowOf(screen).getResultIntent().getParcelableExtra("item")).getMacAddress());
        assertEquals("Boiler", stored().getDeviceName());
        String icon = stored().getImageName();
        // A stored name longer than "5.png" shows the built-in icon was replaced by a generated
        // file name, which must also head the image upload queue.
        assertTrue(icon.length() > 6);
        assertEquals(icon, new ImageQueueDao().getOldestImageItem().getName());
    }

    @Test
    public void aPhotoCancelledInTheCameraIsNotCropped() {
        EditMainDeviceActivity screen = open(EditMainDeviceActivity.class).get();
        GridView grid = screen.findViewById(R.id.gv_device_image);
        int add = grid.getAdapter().getCount() - 1;
        grid.performItemClick(null, add, add);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        ShadowActivity.IntentForResult photo = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, photo.intent.getAction());
        // A cancelled capture with no data must stop the flow before any crop request is started.
        shadowOf(screen).receiveResult(photo.intent, Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(screen).getNextStartedActivityForResult());
    }

    /** A tap on the name's clear icon in a window that starts 24 px below the screen's top (a status bar). */
    @Test
    public void theClearIconEmptiesTheNameInAWindowBelowTheStatusBar() {
        // The touch is built 24 px lower in raw screen coordinates and then shifted up by 24, so
        // it lands 10 px inside the field's right edge at its vertical centre while its raw
        // position differs from its window position; the clear icon must act on the window
        // position.
        EditMainDeviceActivity screen = open(EditMainDeviceActivity.class).get();
        EditText name = screen.findViewById(R.id.et_device_name);
        int[] at = new int[2];
        name.getLocationInWindow(at);
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent e = MotionEvent.obtain(0, 0, action, at[0] + name.getWidth() - 10, at[1] + name.getHeight() / 2f + 24, 0);
            e.offsetLocation(0, -24);
            screen.getWindow().getDecorView().dispatchTouchEvent(e);
        }
        assertEquals("", name.getText().toString());
    }

    @Test
    public void aPriceOfOnlyTheDecimalPointIsSavedAsNone() {
        // Opened with no intent extras, as the rate screen needs none to save.
        SetElectricityRateActivity screen = Robolectric.buildActivity(SetElectricityRateActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.edit)).setText(".");
        screen.findViewById(R.id.btn_right).performClick();
        assertTrue(screen.isFinishing());
        // A lone "." is stored as a price of 0 rather than making the screen fail or stay open.
        assertEquals(0f, new Preferences(app).getPrice(), 0);
    }

    @Test
    public void aRenameKeepsTheChosenIconAndAnEmptyNameIsRefused() {
        EditMainDeviceActivity screen = open(EditMainDeviceActivity.class).get();
        EditText name = screen.findViewById(R.id.et_device_name);
        // A name of only a space counts as empty: the screen shows the add_name toast and stays
        // open.
        name.setText(" ");
        screen.save(null);
        assertEquals(screen.getString(R.string.add_name), ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
        name.setText("Boiler");
        screen.save(null);
        assertTrue(screen.isFinishing());
        // Saving with the original icon untouched keeps "5.png" and queues nothing for upload.
        assertEquals("5.png", stored().getImageName());
        assertNull(new ImageQueueDao().getOldestImageItem());
    }

    @Test
    public void aNewerFirmwareIsSentToThePlug() throws Exception {
        EditMainDeviceActivity screen = open(EditMainDeviceActivity.class).get();
        TextView version = screen.findViewById(R.id.tv_firmware);
        // The screen shows the version the plug reported at setup, 12288, at the end of its
        // firmware text.
        Await.until("the plug's version", () -> version.getText().toString().endsWith(" 12288"));
        // what the relay's 0x86 answer brings (the relay's issue): the newest version, then 12289
        plug.setFirmwareVersion("12289");
        // The service's Messenger is driven directly with message code 12289 after the device's
        // firmware field is raised to "12289", which makes the screen offer an update.
        new Messenger(service.get().onBind(null)).send(Message.obtain(null, 12289));
        Await.until("the update dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Await.until("the update's toast",
                () -> screen.getString(R.string.update_finish_tip).equals(ShadowToast.getTextOfLatestToast()));
        // plugs.state throws checked exceptions, which a BooleanSupplier cannot, so they are
        // rethrown as AssertionError.
        Await.until("the plug updated", () -> {
            try {
                return plugs.state(mac).get("version").equals("12289");
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }
}
