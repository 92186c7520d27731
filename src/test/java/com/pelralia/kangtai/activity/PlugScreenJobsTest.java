/*
 * Exercises DeviceControlActivity and the add and edit screens it opens, against one plug from
 * PlugStandIn reached through NetworkService, with the default time zone set to GMT+8 for every
 * test. Setup binds the service, waits for the plug to connect, then opens the plug's screen;
 * helpers reopen child screens from the intents the parent recorded and return to the parent the
 * way Android would. Checks read the plug's own state through control lines such as "timers MAC",
 * so the hex records it holds are compared with the local times the lists show. Where the screen
 * reacts to delayed work, the helpers step Robolectric's clock and idle the main looper rather
 * than sleep.
 */
package com.pelralia.kangtai.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.DatePickerDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Message;
import android.os.Messenger;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.pelralia.kangtai.AppTestRunner;
import com.pelralia.kangtai.Await;
import com.pelralia.kangtai.TestNetwork;
import com.pelralia.kangtai.adapter.TimeSwitchAdapter;
import com.pelralia.kangtai.database.DatabaseHelper;
import com.pelralia.kangtai.domain.AntiThief;
import com.pelralia.kangtai.domain.CountDown;
import com.pelralia.kangtai.domain.Device;
import com.pelralia.kangtai.domain.DeviceManager;
import com.pelralia.kangtai.prefs.Preferences;
import com.pelralia.kangtai.service.NetworkService;
import com.pelralia.kangtai.widget.CustomCountDownPicker;
import com.pelralia.kangtai.widget.CustomNumberPicker;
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
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;

import standin.PlugStandIn;

/**
 * The plug's own screen (DeviceControlActivity, its timer, count-down and absence pages and the
 * screens they open) through NetworkService against a plug of the plug stand-in, in the time zone
 * GMT+8, so that the plug's UTC times and weekdays differ from the screen's.
 */
@RunWith(AppTestRunner.class)
public class PlugScreenJobsTest {

    private static final String LAMP = "ACCF23A80001";
    /**
     * Index 0 is unused so that days can be given as 1 to 5, each mapping to its day toggle.
     */
    private static final int[] DAYS = {0, R.id.tv_day1, R.id.tv_day2, R.id.tv_day3, R.id.tv_day4, R.id.tv_day5};

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Captured when the test instance is built, before setup changes the default, so teardown can
     * put back the zone that was in force.
     */
    private final TimeZone zone = TimeZone.getDefault();
    private PlugStandIn.Remote plugs;
    private ServiceController<NetworkService> service;
    private ActivityController<DeviceControlActivity> screen;
    private Device lamp;
    private ListView timers;

    @Before
    public void openThePlugsScreen() throws Exception {
        // GMT+8 makes an evening or early-morning local time fall on a different UTC day, which
        // the timer encoding must handle.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+08:00"));
        plugs = PlugStandIn.launch("-i", "2", LAMP);
        TestNetwork.join();
        new Preferences(app).setUsername("screen" + System.nanoTime() + "@example.com");
        // The plug is saved as "Lamp" with type "11" before the device list is loaded, so that
        // findDevice returns it.
        TestNetwork.savePlug(LAMP, "Lamp", "11");
        DeviceManager.getInstance().loadDevices();
        lamp = DeviceManager.getInstance().findDevice(LAMP);
        service = TestNetwork.bindNetworkService();
        Robolectric.buildActivity(MainActivity.class).setup();
        runClock("the plug found", () -> lamp.isConnected());
        screen = Robolectric.buildActivity(DeviceControlActivity.class,
                new Intent(app, DeviceControlActivity.class).putExtra("mac", LAMP)).setup();
        // Idling once lets the screen finish its first posted work before its list view is read.
        ShadowLooper.idleMainLooper();
        timers = screen.get().findViewById(R.id.lv_timer);
    }

    @After
    public void stopAll() throws Exception {
        service.destroy();
        Await.until("the listener's port free", LocalPlugJobsTest::listenerPortFree);
        plugs.stop();
        DatabaseHelper.getInstance().closeDatabase();
        TimeZone.setDefault(zone);
    }

    /**
     * Each poll moves the app's clock 100 ms first, so a condition that waits on delayed handlers
     * can come true.
     */
    private static void runClock(String what, BooleanSupplier done) {
        Await.until(what, () -> {
            ShadowSystemClock.advanceBy(Duration.ofMillis(100));
            return done.getAsBoolean();
        });
    }

    /** Lets the app's clock run two seconds, so that the screen's delayed re-reads have gone. */
    private static void twoSeconds() {
        // Measured on the app's uptime clock, which runClock advances, not on wall time.
        long end = SystemClock.uptimeMillis() + 2000;
        runClock("two seconds", () -> SystemClock.uptimeMillis() > end);
    }

    /** One control line to the plug stand-in about the lamp. */
    private String plug(String command) {
        try {
            // "MAC" in the command is replaced with the lamp's address; IOException is rethrown
            // unchecked so callers can use it inside lambdas.
            return plugs.command(command.replace("MAC", LAMP));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private View view(int id) {
        return screen.get().findViewById(id);
    }

    /**
     * Joins the texts of the given views with single spaces, in the order of the ids.
     */
    private static String text(View parent, int... ids) {
        StringBuilder s = new StringBuilder();
        for (int id : ids) {
            s.append(s.length() > 0 ? " " : "").append(((TextView) parent.findViewById(id)).getText());
        }
        return s.toString();
    }

    private static int resOf(View view) {
        // Uses the background when the view has one, otherwise the ImageView's drawable, and
        // returns the resource it was created from.
        return shadowOf(view.getBackground() != null ? view.getBackground() : ((ImageView) view).getDrawable()).getCreatedFromResId();
    }

    /** Clicks the first view that shows this text (the buttons whose onClick the XML names). */
    private static void click(Activity activity, int textId) {
        ArrayList<View> found = new ArrayList<>();
        // Views are found by their visible text, so the first match must be the intended button;
        // the looper is idled so that the click's posted work runs.
        activity.getWindow().getDecorView().findViewsWithText(found, activity.getString(textId), View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** The screen that the plug's screen started, while the plug's screen is in the background. */
    private <T extends Activity> T opened(Class<T> type) {
        Intent intent = shadowOf(screen.get()).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // Pausing and stopping the parent mirrors Android leaving it in the background while the
        // child runs; save() later restarts it.
        screen.pause().stop();
        T child = Robolectric.buildActivity(type, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return child;
    }

    private void save(Activity child) {
        click(child, R.string.save);
        assertTrue(child.isFinishing());
        // restart and resume bring the parent back, and idling lets its resume-time reads run
        // before the caller checks it.
        screen.restart().resume();
        ShadowLooper.idleMainLooper();
    }

    private TimeSwitchAdapter timerRows() {
        // The list has a pull-to-refresh header, so the timer rows sit in the adapter that
        // HeaderViewListAdapter wraps.
        return (TimeSwitchAdapter) ((HeaderViewListAdapter) timers.getAdapter()).getWrappedAdapter();
    }

    private static View row(ListView list, int position) {
        // Position 0 of the list's own adapter is the header, so row n is at n + 1.
        return list.getAdapter().getView(position + 1, null, list);
    }

    private void addTimer(int hour, int minute, boolean on, int... days) {
        view(R.id.btn_add).performClick();
        AddTimeSwitcherActivity add = opened(AddTimeSwitcherActivity.class);
        ((CustomTimePicker) add.findViewById(R.id.ctp)).setCurrentHour(hour);
        ((CustomTimePicker) add.findViewById(R.id.ctp)).setCurrentMinute(minute);
        for (int day : days) {
            add.findViewById(DAYS[day]).performClick();
        }
        add.findViewById(on ? R.id.rb_on : R.id.rb_off).performClick();
        save(add);
        // The expected count is taken after the save returns and awaited while the clock runs,
        // since the list fills from the plug's answer.
        int listed = timerRows().getCount() + 1;
        runClock("the new timer listed", () -> timerRows().getCount() == listed);
    }

    /** Pulls the timer list down and lets go; the refreshing header goes when the plug has answered. */
    private void pullTimers() {
        // A press at y = 0, a drag down to y = 400 and a release at x = 50 pull past the header's
        // threshold.
        for (int[] e : new int[][]{{MotionEvent.ACTION_DOWN, 0}, {MotionEvent.ACTION_MOVE, 0},
                {MotionEvent.ACTION_MOVE, 400}, {MotionEvent.ACTION_UP, 400}}) {
            timers.dispatchTouchEvent(MotionEvent.obtain(0, 0, e[0], 50, e[1], 0));
        }
        View header = timers.getAdapter().getView(0, null, timers);
        assertEquals(app.getString(R.string.widget_refreshing_label), text(header, R.id.widget_pull_text));
        // The header's label returns from refreshing to the pull label only once the plug's answer
        // has been handled.
        Await.until("the plug's answer", () -> text(header, R.id.widget_pull_text).equals(app.getString(R.string.widget_pull_label)));
    }

    private void longPress(ListView list) {
        // Position 1 is the first row after the header; a long press must switch the screen into
        // selection mode.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 0);
        assertTrue(screen.get().selectionMode);
    }

    private boolean grey() {
        Bitmap icon = ((BitmapDrawable) ((ImageView) view(R.id.iv_device_image)).getDrawable()).getBitmap();
        // Samples the icon's centre pixel and calls it grey when its channels nearly match:
        // (128,128,128) sums to 0 and is grey, while (255,200,0) sums to 55 + 200 and is in
        // colour.
        int c = icon.getPixel(icon.getWidth() / 2, icon.getHeight() / 2);
        return Math.abs(Color.red(c) - Color.green(c)) + Math.abs(Color.green(c) - Color.blue(c)) < 16;
    }

    private void pageShown(int page) {
        assertEquals(page, ((ViewPager) view(R.id.vp_display)).getCurrentItem());
        int[] tabs = {R.id.ll_timer, R.id.ll_count_down, R.id.ll_absence};
        for (int i = 0; i < 3; i++) {
            // Each tab's underline shows only on the tab of the current page.
            assertEquals(i == page, view(tabs[i]).findViewById(R.id.iv_line).getVisibility() == View.VISIBLE);
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void showsThePlugAndChangesPagesByTabAndSwipe() throws Exception {
        assertEquals("Lamp", text(screen.get().getWindow().getDecorView(), R.id.tv_title));
        // The lamp starts off, so its icon is grey; switching it on colours the icon.
        assertTrue(grey());
        plug("set MAC on 1");
        Await.until("the icon in colour", () -> !grey());
        plug("set MAC locked 1");
        // Switched off while locked, the icon goes grey and the lock shows the locked drawable.
        plug("set MAC on 0");
        Await.until("the icon grey", this::grey);
        assertEquals(R.drawable.locked, resOf(view(R.id.iv_device_lock)));
        plug("set MAC on 1");
        Await.until("the icon in colour", () -> !grey());
        plug("set MAC silent 1");
        // A silent plug stops answering, so the app must mark it offline and grey the icon even
        // though it is switched on.
        runClock("the plug offline", () -> !lamp.isConnected());
        Await.until("the icon grey", this::grey);

        View pager = view(R.id.vp_display);
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i <= 4; i++) { // a quick drag of the finger to the left
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 4 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // x moves from 0.8, 0.6, 0.4 to 0.2 of the width and holds there, over 40 ms in all, a
            // fast leftward drag that lands on the next page.
            pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, action, pager.getWidth() * (0.8f - 0.2f * Math.min(i, 3)), 100, 0));
        }
        pageShown(1);
        view(R.id.ll_absence).performClick();
        pageShown(2);
        view(R.id.ll_timer).performClick();
        pageShown(0);
    }

    @Test
    public void addsTimersInThePlugsTimeAndListsThemInLocalTime() throws Exception {
        // Day 1 and day 3 are Monday and Wednesday, and day 5 is Friday.
        addTimer(7, 30, true, 1, 3);
        addTimer(12, 0, false, 5);
        // 07:30 Mon+Wed here is 23:30 Sun+Tue in UTC; 12:00 Fri is 04:00 Fri
        assertEquals("01C2171E0000FFFF 02900400000000FF", plug("timers MAC"));
        // Pulling the list makes the screen read the timers back from the plug, so the rows show
        // what the plug holds, converted back to local time.
        pullTimers();
        assertEquals(2, timerRows().getCount());
        assertEquals("07:30 Mon, Wed On", text(row(timers, 0), R.id.tv_time, R.id.tv_repeat_day, R.id.tv_switch_tip));
        assertEquals(R.drawable.button_on, resOf(row(timers, 0).findViewById(R.id.btn_time_use)));
        assertEquals("12:00 Fri Off", text(row(timers, 1), R.id.tv_time, R.id.tv_repeat_day, R.id.tv_switch_tip));

        for (int minute = 1; minute <= 8; minute++) {
            addTimer(8, minute, true, 2);
        }
        // The two earlier timers plus eight more make ten, after which the add button shows the
        // limit toast and starts no screen.
        assertEquals("10", plugs.state(LAMP).get("timers"));
        view(R.id.btn_add).performClick();
        assertEquals(app.getString(R.string.timer_limit_notify), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(screen.get()).getNextStartedActivity());
    }

    @Test
    public void aRowsToggleSwitchesThatTimerOnThePlug() throws Exception {
        addTimer(7, 30, true, 1, 3);
        row(timers, 0).findViewById(R.id.btn_time_use).performClick();
        Await.until("the timer off on the plug", () -> plug("timers MAC").equals("0142171E0000FFFF"));
        // Waited out so the row is checked after the screen's delayed re-read, not only the
        // immediate redraw.
        twoSeconds();
        assertEquals(R.drawable.button_off, resOf(row(timers, 0).findViewById(R.id.btn_time_use)));
        row(timers, 0).findViewById(R.id.btn_time_use).performClick();
        Await.until("the timer on again", () -> plug("timers MAC").equals("01C2171E0000FFFF"));
    }

    @Test
    public void deletesTheSelectedTimerAndEditsTheNextByItsOwnNumber() throws Exception {
        addTimer(7, 30, true, 1);
        addTimer(12, 0, false, 5);
        longPress(timers);
        assertEquals(View.VISIBLE, row(timers, 0).findViewById(R.id.iv_delete).getVisibility());
        // With selection mode on but no row chosen, the delete button only warns.
        view(R.id.btn_del).performClick();
        assertEquals(app.getString(R.string.tip_nothing_selected), ShadowToast.getTextOfLatestToast());
        row(timers, 0).findViewById(R.id.iv_delete).performClick();
        // Only the second timer's record is left on the plug.
        Await.until("timer 1 gone from the plug", () -> plug("timers MAC").equals("02900400000000FF"));
        runClock("the list re-read", () -> timerRows().getCount() == 1);
        click(screen.get(), R.string.back);

        // The remaining row, at list position 1 under the header, must open with the 12:00 Off
        // timer's own values, not those of the deleted first timer.
        timers.performItemClick(row(timers, 0), 1, 0);
        EditTimeSwitcherActivity edit = opened(EditTimeSwitcherActivity.class);
        CustomTimePicker picker = edit.findViewById(R.id.ctp);
        assertEquals(12, picker.getCurrentHour());
        assertTrue(((RadioButton) edit.findViewById(R.id.rb_off)).isChecked());
        picker.setCurrentHour(18);
        save(edit);
        // Moving the hour from 12 to 18 changes only that timer's record on the plug.
        Await.until("timer 2 changed on the plug", () -> plug("timers MAC").equals("02900A00000000FF"));
        runClock("the list re-read", () -> text(row(timers, 0), R.id.tv_time).equals("18:00"));
    }

    @Test
    public void setsShowsAndDeletesTheCountDown() throws Exception {
        view(R.id.ll_count_down).performClick();
        // The add button acts only once the plug's count-down list has been read.
        runClock("the plug's count-down read", () -> lamp.getCountDowns() != null);
        view(R.id.btn_add).performClick();
        AddCountDownActivity add = opened(AddCountDownActivity.class);
        ((CustomCountDownPicker) add.findViewById(R.id.ccdp)).setCurrentHour(1);
        add.findViewById(R.id.rb_on).performClick();
        save(add);
        // One hour is 3600 s; the plug's remaining seconds may already have dropped a little by
        // the time it is read.
        int left = Integer.parseInt(plugs.state(LAMP).get("countdown"));
        assertTrue(left > 3590 && left <= 3600);
        twoSeconds();
        View page = view(R.id.one_countdown_linout);
        assertEquals(View.VISIBLE, page.getVisibility());
        assertEquals("01 00 On", text(page, R.id.one_countdown_hour, R.id.one_countdown_min, R.id.one_countdown_status));
        int colon = view(R.id.countdown_point).getVisibility();
        // After half a second of the app's clock the colon between hours and minutes must have
        // toggled its visibility.
        ShadowSystemClock.advanceBy(Duration.ofMillis(500));
        ShadowLooper.idleMainLooper();
        assertTrue(colon != view(R.id.countdown_point).getVisibility());
        view(R.id.ll_timer).performClick();
        // The timer page's refresh must not clear the count-down shown on the other page.
        pullTimers(); // the timers' answer leaves the count-down as it is
        view(R.id.ll_count_down).performClick();
        // While a count-down is set, the add button shows the delete drawable and its click asks
        // to remove the count-down.
        assertEquals(R.drawable.btn_del_bg, resOf(view(R.id.btn_add)));

        view(R.id.btn_add).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        Await.until("the count-down gone from the plug", () -> plug("get MAC").contains(" countdown=-1 "));
        runClock("the count-down hidden", () -> page.getVisibility() == View.INVISIBLE);
        assertEquals(R.drawable.btn_add_bg, resOf(view(R.id.btn_add)));
    }

    @Test
    public void showsTheTimeLeftInHoursAndMinutes() throws Exception {
        view(R.id.ll_count_down).performClick();
        View page = view(R.id.one_countdown_linout);
        // Seconds left, then the hours and minutes expected: minutes are rounded up, so 59 s shows
        // 00 01, 3599 s shows 01 00, and 3725 s (1 h 2 min 5 s) shows 01 03.
        int[][] shown = {{59, 0, 1}, {3599, 1, 0}, {3600, 1, 0}, {3725, 1, 3}, {36000, 10, 0}};
        for (int[] s : shown) {
            lamp.setCountDowns(new ArrayList<>(List.of(new CountDown((byte) 1, (byte) 0x80, 1, s[0]))));
            // The device's count-down list is replaced directly and message code 12296 is sent
            // into the service, so the screen redraws from that list.
            new Messenger(service.get().onBind(null)).send(Message.obtain(null, 12296)); // as a plug's answer
            String expected = String.format("%02d %02d", s[1], s[2]);
            Await.until(s[0] + " s as " + expected, () -> text(page, R.id.one_countdown_hour, R.id.one_countdown_min).equals(expected));
        }
    }

    @Test
    public void theCountDownPageOutlivesItsPlugLeavingTheList() throws Exception {
        view(R.id.ll_count_down).performClick();
        // The screen must keep working from the plug it already holds after the shared device list
        // drops it; the add button then starts nothing.
        DeviceManager.getInstance().getDevices().remove(lamp);
        new Messenger(service.get().onBind(null)).send(Message.obtain(null, 12296));
        ShadowLooper.idleMainLooper();
        view(R.id.btn_add).performClick();
        assertNull(shadowOf(screen.get()).getNextStartedActivity());
    }

    @Test
    public void theColonStopsBlinkingWhenTheScreenCloses() {
        View colon = view(R.id.countdown_point);
        // After destroy no further blink may change the colon's visibility.
        screen.pause().stop().destroy();
        int shown = colon.getVisibility();
        ShadowSystemClock.advanceBy(Duration.ofMillis(500));
        ShadowLooper.idleMainLooper();
        assertEquals(shown, colon.getVisibility());
    }

    @Test
    public void setsListsAndDeletesTheAbsenceWindow() throws Exception {
        view(R.id.ll_absence).performClick();
        ListView absences = screen.get().findViewById(R.id.lv_anti_thief);
        view(R.id.btn_add).performClick();
        AddAntiThiefActivity add = opened(AddAntiThiefActivity.class);
        // Start and stop on the same day with the stop at 08:30 before the 18:00 start gives an
        // empty window, which the screen refuses with a toast and stays open.
        pickDate(add, R.id.tv_start_date, 1);
        pickDate(add, R.id.tv_stop_date, 1);
        ((CustomTimePicker) add.findViewById(R.id.ctp_start_time)).setCurrentHour(18);
        ((CustomTimePicker) add.findViewById(R.id.ctp_start_time)).setCurrentMinute(0);
        ((CustomTimePicker) add.findViewById(R.id.ctp_stop_time)).setCurrentHour(8);
        ((CustomTimePicker) add.findViewById(R.id.ctp_stop_time)).setCurrentMinute(30);
        click(add, R.string.save);
        assertEquals(app.getString(R.string.add_absence_failed), ShadowToast.getTextOfLatestToast());
        assertFalse(add.isFinishing());
        // Moving the stop to the 3rd gives a window of 18:00 on 2030-03-01 to 08:30 on 2030-03-03.
        pickDate(add, R.id.tv_stop_date, 3);
        save(add);
        ZoneId here = ZoneId.of("GMT+08:00");
        // The two eight-digit hex fields are the start and stop as epoch seconds at GMT+8.
        assertEquals(String.format("80%08X%08X1E", LocalDateTime.of(2030, 3, 1, 18, 0).atZone(here).toEpochSecond(),
                LocalDateTime.of(2030, 3, 3, 8, 30).atZone(here).toEpochSecond()), plug("antitheft MAC"));
        // Two entries here means the header plus one window, as row() counts the header too.
        runClock("the window listed", () -> absences.getAdapter().getCount() == 2);
        assertEquals("2030-03-01 18:00 2030-03-03 08:30", text(row(absences, 0), R.id.tv_start_time, R.id.tv_stop_time));

        // One window is the limit, so a second add only shows a toast and starts nothing.
        view(R.id.btn_add).performClick();
        assertEquals(app.getString(R.string.anti_thief_limit_notify), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(screen.get()).getNextStartedActivity());
        longPress(absences);
        row(absences, 0).findViewById(R.id.iv_delete).performClick();
        Await.until("the window off on the plug", () -> plug("get MAC").contains(" antitheft=0 "));
        runClock("the list re-read", () -> absences.getAdapter().getCount() == 1);
        // Deleting the only window also ends selection mode.
        assertFalse(screen.get().selectionMode);
    }

    @Test
    public void aWindowThePlugNoLongerHoldsLeavesTheListAtTheNextRead() {
        view(R.id.ll_absence).performClick();
        ListView absences = screen.get().findViewById(R.id.lv_anti_thief);
        // as an earlier answer left it, while the plug's own window is off
        lamp.setAntiThieves(new ArrayList<>(List.of(new AntiThief((byte) 0x80, 1900000000, 1900086400, (byte) 0))));
        // A full stop and restart makes the screen read the plug again, which must empty the
        // device's list and leave only the header.
        screen.pause().stop().restart().resume();
        runClock("the plug's answer read", () -> lamp.getAntiThieves().isEmpty() && absences.getAdapter().getCount() == 1);
    }

    /** Picks 2030-03-DAY in the date picker that the date field opens. */
    private static void pickDate(AddAntiThiefActivity add, int field, int day) {
        add.findViewById(field).performClick();
        ShadowLooper.idleMainLooper();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog months count from 0, so 2 is March.
        picker.updateDate(2030, 2, day);
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void tapsBeforeTheServiceHasConnectedDoNothing() {
        // Binding NetworkService fails, so the screens never get a service connection.
        shadowOf(app).declareComponentUnbindable(new ComponentName(app, NetworkService.class));
        DeviceControlActivity early = Robolectric.buildActivity(DeviceControlActivity.class,
                new Intent(app, DeviceControlActivity.class).putExtra("mac", LAMP)).setup().get();
        early.findViewById(R.id.iv_device_image).performClick();
        early.findViewById(R.id.iv_device_lock).performClick();
        // Neither the icon tap nor the lock tap may mark the plug pending or change the lock
        // drawable.
        assertFalse(lamp.isPending());
        assertEquals(R.drawable.unlock, resOf(early.findViewById(R.id.iv_device_lock)));
        AddAntiThiefActivity absence = Robolectric.buildActivity(AddAntiThiefActivity.class,
                new Intent(app, AddAntiThiefActivity.class).putExtra("mac", LAMP)).setup().get();
        // A later stop date gives the absence screen a window it would otherwise accept, so only
        // the missing service keeps it from saving.
        pickDate(absence, R.id.tv_stop_date, 3);
        Intent timer = new Intent(app, AddTimeSwitcherActivity.class).putExtra("mac", LAMP).putExtra("timerType", "Timer");
        for (Activity add : new Activity[]{absence, Robolectric.buildActivity(AddCountDownActivity.class,
                new Intent(app, AddCountDownActivity.class).putExtra("mac", LAMP)).setup().get(),
                Robolectric.buildActivity(AddTimeSwitcherActivity.class, timer).setup().get()}) {
            // Each add screen's save must leave it open while no service is connected.
            click(add, R.string.save);
            assertFalse(add.isFinishing());
        }
    }

    @Test
    public void theScreenKeepsItsPlugWhenTheListLosesItWhileAway() {
        screen.pause().stop();
        // Removed while the screen is in the background; on resume it must still show the plug it
        // opened with.
        DeviceManager.getInstance().getDevices().remove(lamp);
        screen.restart().resume();
        ShadowLooper.idleMainLooper();
        assertEquals("Lamp", text(screen.get().getWindow().getDecorView(), R.id.tv_title));
    }

    /** A flick stopped by a touch, then released as a tap on the centre row: the wheel settles on a row. */
    @Test
    public void aTapThatStopsAFlingLeavesTheWheelOnARow() throws Exception {
        // Opened without extras, as the picker wheel needs none.
        AddCountDownActivity add = Robolectric.buildActivity(AddCountDownActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        View wheel = add.findViewById(R.id.widget_minute);
        float mid = wheel.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i <= 3; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 3 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // Finger moves up 30 px every 10 ms, from 45 px below the centre to 45 px above, and
            // is released: a flick.
            wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, action, 20, mid + 45 - 30 * i, 0));
        }
        // After 70 ms the wheel is still scrolling and off centre.
        turn(wheel, 70);
        assertTrue(offCentre(wheel) != 0);
        t = SystemClock.uptimeMillis();
        // A touch at the centre during the flick, released 10 ms later as a tap.
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, mid, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, 20, mid, 0));
        // Given a second, the wheel must settle with its offset exactly on the centre row.
        turn(wheel, 1000);
        assertEquals(0, offCentre(wheel));
    }

    /** Lets the wheel's scrollers run for so many milliseconds of the app's clock. */
    private static void turn(View wheel, int millis) {
        // Steps of 10 ms; millis below 10 run no step.
        for (int i = 0; i < millis / 10; i++) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(10));
            wheel.computeScroll();
        }
    }

    private static int offCentre(View wheel) throws Exception {
        // Both fields are declared on CustomNumberPicker, so they are read from that class rather
        // than the wheel's own class.
        Field offset = CustomNumberPicker.class.getDeclaredField("scrollOffset");
        Field centre = CustomNumberPicker.class.getDeclaredField("centerScrollY");
        offset.setAccessible(true);
        centre.setAccessible(true);
        // Zero when the wheel rests exactly on a row.
        return offset.getInt(wheel) - centre.getInt(wheel);
    }

    @Test
    public void backLeavesSelectionModeFirstThenTheScreen() {
        // The first pass leaves selection mode by the back key, the second by the back button;
        // both must bring back the add bar and keep the screen open.
        for (boolean key : new boolean[]{true, false}) {
            longPress(timers);
            assertEquals(View.GONE, view(R.id.ll_add).getVisibility());
            if (key) {
                screen.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            } else {
                click(screen.get(), R.string.back);
            }
            assertFalse(screen.get().selectionMode);
            assertEquals(View.VISIBLE, view(R.id.ll_add).getVisibility());
            assertFalse(screen.get().isFinishing());
        }
        // Outside selection mode the back button closes the screen.
        click(screen.get(), R.string.back);
        assertTrue(screen.get().isFinishing());
    }
}
