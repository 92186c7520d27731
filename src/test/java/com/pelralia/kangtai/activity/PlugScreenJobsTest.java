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
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Message;
import android.os.Messenger;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelralia.kangtai.AppTestRunner;
import com.pelralia.kangtai.Await;
import com.pelralia.kangtai.TestNetwork;
import com.pelralia.kangtai.adapter.TimeSwitchAdapter;
import com.pelralia.kangtai.database.DatabaseHelper;
import com.pelralia.kangtai.database.DeviceDao;
import com.pelralia.kangtai.domain.CountDown;
import com.pelralia.kangtai.domain.Device;
import com.pelralia.kangtai.domain.DeviceManager;
import com.pelralia.kangtai.prefs.Preferences;
import com.pelralia.kangtai.service.NetworkService;
import com.pelralia.kangtai.widget.CustomCountDownPicker;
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

import java.net.DatagramSocket;
import java.net.SocketException;
import java.time.Duration;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;

import standin.PlugStandIn;

/**
 * The plug's own screen (DeviceControlActivity with its timer, count-down and absence pages and the
 * screens they open) through NetworkService against a plug of the plug stand-in, in the time zone
 * GMT+8, so that the plug's UTC times and weekdays differ from the screen's.
 */
@RunWith(AppTestRunner.class)
public class PlugScreenJobsTest {

    private static final String LAMP = "ACCF23A80001";
    private static final int[] DAYS = {0, R.id.tv_day1, R.id.tv_day2, R.id.tv_day3, R.id.tv_day4, R.id.tv_day5};

    private final Application app = RuntimeEnvironment.getApplication();
    private final TimeZone zone = TimeZone.getDefault();
    private PlugStandIn.Remote plugs;
    private ServiceController<NetworkService> service;
    private ActivityController<DeviceControlActivity> screen;
    private Device lamp;
    private ListView timers;

    @Before
    public void openThePlugsScreen() throws Exception {
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+08:00"));
        plugs = PlugStandIn.launch("-i", "2", LAMP);
        TestNetwork.join();
        new Preferences(app).setUsername("screen" + System.nanoTime() + "@example.com");
        Device device = new Device();
        device.setMacAddress(LAMP);
        device.setDeviceName("Lamp");
        device.setCompanyCode("CA");
        device.setDeviceType("11");
        device.setAuthCode("FD66");
        new DeviceDao().addDevice(device, false);
        DeviceManager.getInstance().loadDevices();
        lamp = DeviceManager.getInstance().findDevice(LAMP);
        service = Robolectric.buildService(NetworkService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, NetworkService.class), service.get().onBind(null));
        Robolectric.buildActivity(MainActivity.class).setup();
        runClock("the plug found", () -> lamp.isConnected());
        screen = Robolectric.buildActivity(DeviceControlActivity.class,
                new Intent(app, DeviceControlActivity.class).putExtra("mac", LAMP)).setup();
        ShadowLooper.idleMainLooper();
        timers = screen.get().findViewById(R.id.lv_timer);
    }

    @After
    public void stopAll() throws Exception {
        service.destroy();
        Await.until("the listener's port free", () -> {
            try (DatagramSocket socket = new DatagramSocket(28530)) {
                return true;
            } catch (SocketException e) {
                return false;
            }
        });
        plugs.stop();
        DatabaseHelper.getInstance().closeDatabase();
        TimeZone.setDefault(zone);
    }

    private static void runClock(String what, BooleanSupplier done) {
        Await.until(what, () -> {
            ShadowSystemClock.advanceBy(Duration.ofMillis(100));
            return done.getAsBoolean();
        });
    }

    private View view(int id) {
        return screen.get().findViewById(id);
    }

    private String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** Clicks the first view of the screen that shows this text (the buttons the XML gives onClick). */
    private static void click(Activity activity, int textId) {
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, activity.getString(textId), View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** The screen the plug's screen started; the plug's screen goes to the background. */
    private <T extends Activity> T opened(Class<T> type) {
        Intent intent = shadowOf(screen.get()).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        screen.pause().stop();
        T child = Robolectric.buildActivity(type, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return child;
    }

    private void backFrom(Activity child) {
        assertTrue(child.isFinishing());
        screen.restart().resume();
        ShadowLooper.idleMainLooper();
    }

    private TimeSwitchAdapter timerRows() {
        return (TimeSwitchAdapter) ((HeaderViewListAdapter) timers.getAdapter()).getWrappedAdapter();
    }

    private View row(ListView list, int position) {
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
        click(add, R.string.save);
        backFrom(add);
    }

    private void longPress(ListView list) {
        list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 0);
        assertTrue(screen.get().selectionMode);
    }

    private boolean grey() {
        Bitmap icon = ((BitmapDrawable) ((ImageView) view(R.id.iv_device_image)).getDrawable()).getBitmap();
        int c = icon.getPixel(icon.getWidth() / 2, icon.getHeight() / 2);
        return Math.abs(Color.red(c) - Color.green(c)) + Math.abs(Color.green(c) - Color.blue(c)) < 16;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void showsThePlugAndChangesPagesByTabAndSwipe() throws Exception {
        assertEquals("Lamp", text(screen.get().getWindow().getDecorView(), R.id.tv_title));
        assertTrue(grey());
        plugs.command("set " + LAMP + " on 1");
        Await.until("the icon in colour", () -> !grey());
        plugs.command("set " + LAMP + " locked 1");
        plugs.command("set " + LAMP + " on 0");
        Await.until("the icon grey", this::grey);
        ImageView lock = (ImageView) view(R.id.iv_device_lock);
        assertEquals(R.drawable.locked, shadowOf(lock.getDrawable()).getCreatedFromResId());
        plugs.command("set " + LAMP + " on 1");
        Await.until("the icon in colour", () -> !grey());
        plugs.command("set " + LAMP + " silent 1");
        runClock("the plug offline", () -> !lamp.isConnected());
        Await.until("the icon grey", this::grey);

        int[] tabs = {R.id.ll_timer, R.id.ll_count_down, R.id.ll_absence};
        swipe(view(R.id.vp_display));
        checkPage(tabs, 1);
        for (int page : new int[]{2, 0}) {
            view(tabs[page]).performClick();
            checkPage(tabs, page);
        }
    }

    /** A quick drag of the finger to the left across the pager. */
    private static void swipe(View pager) {
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i <= 4; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 4 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            float x = pager.getWidth() * (0.8f - 0.2f * Math.min(i, 3));
            pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, action, x, 100, 0));
        }
        ShadowLooper.idleMainLooper();
    }

    private void checkPage(int[] tabs, int page) {
        assertEquals(page, ((android.support.v4.view.ViewPager) view(R.id.vp_display)).getCurrentItem());
        for (int i = 0; i < 3; i++) {
            assertEquals(i == page, view(tabs[i]).findViewById(R.id.iv_line).getVisibility() == View.VISIBLE);
        }
    }
}
