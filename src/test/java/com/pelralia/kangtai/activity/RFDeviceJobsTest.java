/*
 * Drives the RF-device screens of the app through a real bound NetworkService against PlugStandIn,
 * which runs two type-31 hubs, and checks the results in the database, on the screens and in the
 * hub state that PlugStandIn reports. Each test starts from the RF list of MainActivity, with four
 * devices seeded on the first hub. The helpers open the next started screen, click by text, pick
 * from dialogs and grids, and press keys by touch. Tests follow one device or timer from the
 * screen to the hub and back.
 */
package com.pelralia.kangtai.activity;

import static com.pelralia.kangtai.activity.LocalPlugJobsTest.runClock;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.pelralia.kangtai.AppTestRunner;
import com.pelralia.kangtai.Await;
import com.pelralia.kangtai.TestNetwork;
import com.pelralia.kangtai.database.DatabaseHelper;
import com.pelralia.kangtai.database.RFDeviceDao;
import com.pelralia.kangtai.domain.DeviceManager;
import com.pelralia.kangtai.domain.RFDevice;
import com.pelralia.kangtai.prefs.Preferences;
import com.pelralia.kangtai.service.NetworkService;
import com.pelralia.kangtai.widget.CustomTimePicker;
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
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;

import standin.PlugStandIn;

/**
 * RF devices (switch, bulb, curtain, thermostat) on two RF hubs (plug type 31) of the plug stand-in,
 * through the real NetworkService as the screens bind it: added, edited, driven from their remotes,
 * their timers kept on the hub, deleted.
 */
@RunWith(AppTestRunner.class)
public class RFDeviceJobsTest {

    /**
     * MAC addresses of the two hubs; setup saves them under the names "Hall hub" and "Attic hub",
     * and the second one is the hub picked by dialog item 1.
     */
    private static final String HUB = "ACCF23C90001", HUB2 = "ACCF23C90002";
    /**
     * Indexed by device type minus one, so type 1 is "switch"; the same words also prefix the
     * remote's key view ids that are built in eachTypeOpensItsRemoteAndItsKeysReachTheHub.
     */
    private static final String[] REMOTES = {"switch", "bulb", "curtain", "thermostat"};

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Saved so that stopAll can restore it after the timer test moves the default zone to UTC+9.
     */
    private final TimeZone zone = TimeZone.getDefault();
    private PlugStandIn.Remote plugs;
    private ServiceController<NetworkService> service;
    private ActivityController<MainActivity> main;
    private ListView rfList;

    /** Two hubs, one RF device of each type on the first, and the main screen on the RF list. */
    @Before
    public void openTheRfList() throws Exception {
        // Two hubs given as MAC::type, both of type 31, the RF hub type.
        plugs = PlugStandIn.launch("-i", "2", HUB + "::31", HUB2 + "::31");
        TestNetwork.join();
        // A username made unique with nanoTime, so each run signs in as a fresh user.
        new Preferences(app).setUsername("rf" + System.nanoTime() + "@example.com");
        TestNetwork.savePlug(HUB, "Hall hub", "31");
        TestNetwork.savePlug(HUB2, "Attic hub", "31");
        DeviceManager.getInstance().loadDevices();
        // Seeds types 1 to 4 with address codes 5A01 to 5A04, so list row i holds type i+1 named
        // REMOTES[i].
        for (int type = 1; type <= 4; type++) { // added after log-in, as the add screen does
            new RFDeviceDao().addRFDevice(new RFDevice(0, HUB, REMOTES[type - 1], "", type, "5A0" + type, 0), false);
        }
        service = TestNetwork.bindNetworkService();
        main = Robolectric.buildActivity(MainActivity.class).setup();
        // Setup waits until both hubs report connected, because the key and timer tests need the
        // hub to answer.
        runClock("the hubs' answers", () -> DeviceManager.getInstance().findDevice(HUB).isConnected()
                && DeviceManager.getInstance().findDevice(HUB2).isConnected());
        // Switches the main screen to its RF tab, whose list rfList then holds the four seeded
        // rows after a header.
        main.get().findViewById(R.id.rl_rf_devices).performClick();
        rfList = main.get().findViewById(R.id.rf_lv_device);
    }

    @After
    public void stopAll() throws Exception {
        TimeZone.setDefault(zone);
        service.destroy();
        // The service is destroyed first, and the listener port must be free before the hubs are
        // stopped, so the next test can bind the port again.
        Await.until("the listener's port free", LocalPlugJobsTest::listenerPortFree);
        plugs.stop();
        DatabaseHelper.getInstance().closeDatabase();
    }

    private String hubState(String field) {
        try {
            // Reads one field of the first hub's reported state, such as "rf", "rfrecords" or
            // "rftimers"; any failure becomes an AssertionError so the helper can be used inside a
            // BooleanSupplier lambda.
            return plugs.state(HUB).get(field);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The screen that the last intent from started opens, set up. */
    private static <T extends Activity> ActivityController<T> next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).peekNextStartedActivity();
        // Fails early if the last started intent targets a different screen than the test expects.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
        // Runs the work posted during setup, so the new screen's views are filled before the test
        // reads them.
        ShadowLooper.idleMainLooper();
        return screen;
    }

    private static void clickText(Activity screen, int text) {
        ArrayList<View> found = new ArrayList<>();
        screen.getWindow().getDecorView().findViewsWithText(found, screen.getString(text), View.FIND_VIEWS_WITH_TEXT);
        // Clicks the first view found whose text matches the string resource, such as the Save
        // button.
        found.get(0).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Opens the dialog behind view and picks its item. */
    private static void choose(View view, int item) {
        view.performClick();
        // Picks item `item` from the newest AlertDialog, so the dialog must be opened by the click
        // above it.
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(item);
    }

    private static void pickIcon(Activity screen, int grid, int position) {
        GridView icons = screen.findViewById(grid);
        // Builds the cell view at position and reports a click on it, as a tap on the grid would.
        icons.performItemClick(icons.getAdapter().getView(position, null, icons), position, position);
    }

    /** A finger pressed and lifted on the middle of a key (an ImageView with a round bitmap). */
    private static void press(View key) {
        long now = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            // Both events use the key's center, because the key reacts only inside its round
            // bitmap.
            MotionEvent e = MotionEvent.obtain(now, now, action, key.getWidth() / 2f, key.getHeight() / 2f, 0);
            key.dispatchTouchEvent(e);
            e.recycle();
        }
        ShadowLooper.idleMainLooper();
    }

    /** Row i of a list under its pull header. */
    private static View row(ListView list, int i) {
        // Position 0 is the pull header, so data row i sits at adapter position i+1.
        return list.getAdapter().getView(i + 1, null, list);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    /** The remote of RF list row i, as a tap on the row opens it. */
    private ActivityController<RFDeviceControlActivity> remote(int i) {
        // Clicks position i+1 for the same header offset as in row, then returns the remote screen
        // that the click started.
        rfList.performItemClick(row(rfList, i), i + 1, i + 1);
        return next(main.get(), RFDeviceControlActivity.class);
    }

    @Test
    public void addsAnRfDeviceThatShowsInTheListWithItsTypeAndDeletesIt() {
        main.get().findViewById(R.id.rf_iv_add).performClick();
        AddRFDeviceActivity add = next(main.get(), AddRFDeviceActivity.class).get();
        clickText(add, R.string.save);
        // With no name entered, Save only shows a toast, and the count at the next line stays at
        // the four seeded devices.
        assertEquals(app.getString(R.string.please_add_message), ShadowToast.getTextOfLatestToast());
        assertEquals(4, new RFDeviceDao().getActiveRFDevices().size());
        ((TextView) add.findViewById(R.id.add_rf_name_et)).setText("Porch light");
        // Dialog item 1 gives type 2, and type 2 shows as a dimmer on the list row.
        choose(add.findViewById(R.id.add_rf_type_tv), 1);
        choose(add.findViewById(R.id.add_rf_wifidevice_tv), 1);
        assertEquals("Attic hub", text(add, R.id.add_rf_wifidevice_tv));
        // Icon position 2 is saved as "15.png"; the edit test picks position 5 and gets "18.png".
        pickIcon(add, R.id.gv_addrf_icon, 2);
        clickText(add, R.string.save);
        assertTrue(add.isFinishing());

        RFDevice added = (RFDevice) new RFDeviceDao().getActiveRFDevices().get(4);
        assertEquals(List.of("Porch light", 2, HUB2, "15.png"),
                List.of(added.getDeviceName(), added.getType(), added.getMacAddress(), added.getImageName()));
        // A new device gets a four-digit uppercase hex address code that does not start with the
        // 5A0 prefix of the seeded codes.
        assertTrue(added.getAddressCode().matches("[0-9A-F]{4}") && !added.getAddressCode().startsWith("5A0"));
        // Pausing and resuming the main screen reloads the RF list from the database.
        main.pause().resume();
        ShadowLooper.idleMainLooper();
        assertEquals("Porch light", text(row(rfList, 4), R.id.tv_rf_device_name));
        assertEquals(app.getString(R.string.type_dimmer), text(row(rfList, 4), R.id.tv_rf_device_type));

        // delete it from the list's edit mode
        rfList.getOnItemLongClickListener().onItemLongClick(rfList, row(rfList, 4), 5, 5);
        row(rfList, 4).findViewById(R.id.rf_iv_delete).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(4, new RFDeviceDao().getActiveRFDevices().size());
        // Five entries remain on the list, the header and the four seeded rows.
        assertEquals(5, rfList.getCount());
    }

    @Test
    public void anRfDeviceWhoseHubIsNotListedShowsItsNameAndType() {
        // The MAC matches neither saved hub; type 3 must still show as a curtain.
        new RFDeviceDao().addRFDevice(new RFDevice(0, "ACCF23C9FFFF", "Garage door", "", 3, "5A05", 0), false);
        main.pause().resume();
        ShadowLooper.idleMainLooper();
        assertEquals("Garage door", text(row(rfList, 4), R.id.tv_rf_device_name));
        assertEquals(app.getString(R.string.type_curtain), text(row(rfList, 4), R.id.tv_rf_device_type));
    }

    @Test
    public void editsAnRfDeviceFromItsRemoteAndTheRemoteShowsTheChange() {
        RFDeviceControlActivity remote = remote(0).get();
        assertEquals("switch", remote.titleText.getText().toString());
        // On the remote, the top key opens the edit screen for this device.
        press(remote.findViewById(R.id.switch_control_top_iv));
        EditRFDeviceActivity edit = next(remote, EditRFDeviceActivity.class).get();
        ((TextView) edit.findViewById(R.id.edit_rf_name_et)).setText("Desk fan");
        choose(edit.findViewById(R.id.edit_rf_type_tv), 2);
        choose(edit.findViewById(R.id.edit_rf_wifidevice_tv), 1);
        pickIcon(edit, R.id.gv_editrf_icon, 5);
        clickText(edit, R.string.save);
        // The edit screen's result is delivered to the remote by hand, so that the remote's result
        // handling updates its title and icon.
        shadowOf(remote).receiveResult(shadowOf(remote).getNextStartedActivity(),
                shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        ShadowLooper.idleMainLooper();

        assertEquals("Desk fan", remote.titleText.getText().toString());
        ImageView icon = remote.findViewById(R.id.switch_control_iv);
        // The drawable's bitmap description carries its source path, which identifies the icon
        // picked at position 5.
        assertTrue(shadowOf(((BitmapDrawable) icon.getDrawable()).getBitmap()).getDescription().contains("/18.png"));
        RFDevice saved = (RFDevice) new RFDeviceDao().getActiveRFDevices().get(0);
        // The type becomes 3 because dialog item 2 was picked; the address code keeps 5A01 when
        // the device is edited.
        assertEquals(List.of("Desk fan", 3, HUB2, "18.png", "5A01"), List.of(saved.getDeviceName(), saved.getType(),
                saved.getMacAddress(), saved.getImageName(), saved.getAddressCode()));
    }

    /**
     * Each type's remote: learn (bottom), then the right and the left key, each as the RF frame of
     * the device's address code (mode 1 learn/on/up/high, 2 off/down/low; value 8C with the
     * thermostat's temperature flag, else 08). The switch keeps its on/off look.
     */
    @Test
    public void eachTypeOpensItsRemoteAndItsKeysReachTheHub() {
        for (int i = 0; i < 4; i++) {
            RFDeviceControlActivity remote = remote(i).get();
            // Frame template per device; for the thermostat, i=3, it is "5A04:%d:8C".
            String frame = "5A0" + (i + 1) + ":%d:" + (i == 3 ? "8C" : "08");
            for (String key : new String[]{"bottom", "right", "left"}) {
                press(remote.findViewById(app.getResources().getIdentifier(
                        REMOTES[i] + "_control_" + key + "_iv", "id", app.getPackageName())));
                // The right key sends mode 2, while the bottom and left keys send mode 1; the
                // switch's right key, for example, gives "5A01:2:08".
                String expected = String.format(frame, key.equals("right") ? 2 : 1);
                Await.until(key + " of the " + REMOTES[i], () -> hubState("rf").contains(expected));
                if (i == 0 && !key.equals("bottom")) {
                    // After the left key the switch's stored flag is true (on), and after the
                    // right key it is false.
                    assertEquals(key.equals("left"), Preferences.readFlag(remote, "switch"));
                }
            }
            remote.finish();
        }
        // A reopened switch remote shows its left key selected, because the last key pressed was
        // left.
        ImageView on = remote(0).get().findViewById(R.id.switch_control_left_iv);
        assertEquals(R.drawable.left_circle_seleted, shadowOf(on.getDrawable()).getCreatedFromResId());
    }

    /** Back on the remote from a timer screen: it asks the hub again 1.5 s after it binds. */
    private static void backOn(ActivityController<RFDeviceControlActivity> remote, BooleanSupplier shown) {
        // A full stop and restart of the remote, as when a timer screen closes, makes it bind
        // again and ask the hub for its timers.
        remote.pause().stop().restart().start().resume();
        runClock("the timers from the hub", shown);
    }

    /**
     * The thermostat's timers at UTC+9: Monday 08:30 local is Sunday 23:30 UTC on the hub (week
     * byte bit 7 = on, bit 6 = Sunday; then the RF frame: A6, address, mode 1 high/2 low, 00 00, 8C).
     */
    @Test
    public void rfTimersLoadFromTheHubAndAreAddedEditedToggledAndDeleted() {
        // At UTC+9, local Monday 08:30 falls on the day before on the hub.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+09:00"));
        ActivityController<RFDeviceControlActivity> remote = remote(3);
        remote.get().findViewById(R.id.ll_timer).performClick();
        ListView timers = remote.get().findViewById(R.id.lv_timer);

        remote.get().findViewById(R.id.btn_add).performClick();
        AddTimeSwitcherActivity add = next(remote.get(), AddTimeSwitcherActivity.class).get();
        assertEquals(List.of(app.getString(R.string.high), app.getString(R.string.low)),
                List.of(text(add, R.id.rb_on), text(add, R.id.rb_off)));
        CustomTimePicker time = add.findViewById(R.id.ctp);
        time.setCurrentHour(8);
        time.setCurrentMinute(30);
        // tv_day1 is Monday, as the repeat text checked below shows.
        add.findViewById(R.id.tv_day1).performClick();
        clickText(add, R.string.save);
        // Hex 17 and 1E are 23 and 30, so this is Sunday 23:30 UTC; C0 sets bit 7 (on) and bit 6
        // (Sunday); it is followed by A6, address 5A04, mode 01 (high), 00 00 and 8C.
        Await.until("the timer on the hub", () -> hubState("rfrecords").startsWith("5A04:01C0171EA65A040100008C"));
        // A count of 2 means the header plus the one timer.
        backOn(remote, () -> timers.getAdapter().getCount() == 2);
        assertEquals(List.of("08:30", app.getString(R.string.high), app.getString(R.string.day_mon)), List.of(
                text(row(timers, 0), R.id.tv_time), text(row(timers, 0), R.id.tv_switch_tip), text(row(timers, 0), R.id.tv_repeat_day)));

        timers.performItemClick(row(timers, 0), 1, 1);
        EditTimeSwitcherActivity edit = next(remote.get(), EditTimeSwitcherActivity.class).get();
        // The timer was saved as high, so the edit screen opens with the on (high) button checked.
        assertTrue(((RadioButton) edit.findViewById(R.id.rb_on)).isChecked());
        assertEquals(app.getString(R.string.low), text(edit, R.id.rb_off));
        edit.findViewById(R.id.rb_off).performClick();
        edit.findViewById(R.id.tv_day2).performClick();
        clickText(edit, R.string.save);
        // Mode 02 is low; adding Tuesday local adds bit 0 to the week byte, which turns C0 into
        // C1.
        Await.until("the edited timer", () -> hubState("rfrecords").startsWith("5A04:01C1171EA65A040200008C"));
        backOn(remote, () -> text(row(timers, 0), R.id.tv_switch_tip).equals(app.getString(R.string.low)));
        assertEquals(app.getString(R.string.day_mon) + ", " + app.getString(R.string.day_tue), text(row(timers, 0), R.id.tv_repeat_day));

        row(timers, 0).findViewById(R.id.btn_time_use).performClick();
        // The toggle clears only bit 7, so C1 becomes 41 and the rest of the record stays the
        // same.
        Await.until("the timer off on the hub", () -> hubState("rfrecords").startsWith("5A04:0141171EA65A0402"));
        assertEquals(R.drawable.button_off,
                shadowOf(row(timers, 0).findViewById(R.id.btn_time_use).getBackground()).getCreatedFromResId());

        // A long press on the timer row shows the delete icon on that row.
        timers.getOnItemLongClickListener().onItemLongClick(timers, row(timers, 0), 1, 1);
        View delete = row(timers, 0).findViewById(R.id.iv_delete);
        assertEquals(View.VISIBLE, delete.getVisibility());
        delete.performClick();
        // The hub reports no RF timers left, and the list holds only its header.
        Await.until("the timer gone from the hub", () -> hubState("rftimers").equals("0"));
        assertEquals(1, timers.getAdapter().getCount());
    }
}
