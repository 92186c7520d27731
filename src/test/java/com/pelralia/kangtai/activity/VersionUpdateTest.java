/*
 * Drives the update check from MainActivity's about panel and the APK download it can lead to,
 * with CloudStandIn serving files from a temporary directory. Each test writes the version file
 * (and, in one test, the APK), then calls checkUpdate, which clicks the buttons and runs the
 * started VersionCheckService by hand. It then waits for the offer dialog or a toast. Accepting
 * the offer goes through upgradeNow, which runs MyDownloadApkService the same way. The tests then
 * read the progress notification, the saved file and the install intent, the failure toast, or the
 * scheme the APK request used.
 */
package com.pelralia.kangtai.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Messenger;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelralia.droid.ViewIds;
import com.pelralia.droid.net.VersionCheckService;
import com.pelralia.kangtai.AppTestRunner;
import com.pelralia.kangtai.Await;
import com.pelralia.kangtai.database.DatabaseHelper;
import com.pelralia.kangtai.prefs.Preferences;
import com.pelralia.kangtai.service.MyDownloadApkService;
import com.pelralia.kangtai.service.NetworkService;
import com.pelralia.unonu.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import com.sun.net.httpserver.HttpsExchange;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.CloudStandIn;
import standin.UpdateFiles;

/** The about panel's update check and the APK download, against the update stand-in. */
@RunWith(AppTestRunner.class)
public class VersionUpdateTest {

    private CloudStandIn cloud;
    private Application app;
    /**
     * The directory UpdateFiles serves from. The version JSON and APKs written here are what the
     * check and the download fetch.
     */
    private File served;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        new Preferences(app).setUsername("updater@example.com");
        // The main screen binds the network service, which has no part here: a messenger that drops what it gets.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, NetworkService.class),
                new Messenger(new Handler(Looper.getMainLooper())).getBinder());
        // UpdateFiles.dir is set before the cloud starts, so the cloud serves this test's own,
        // initially empty directory.
        served = Files.createTempDirectory("updates").toFile();
        UpdateFiles.dir = served;
        cloud = CloudStandIn.start();
    }

    @After
    public void tearDown() {
        cloud.stop();
        DatabaseHelper.getInstance().closeDatabase();
    }

    /** Serves the version file, clicks the about panel's check-update button and runs the check. */
    private void checkUpdate(int versionCode, String versionName) throws Exception {
        // The JSON holds only versionCode and versionName. Code 1 yields no offer, while codes 2
        // and 7 yield one. The APK file the download asks for carries versionName: 2.3 matches the
        // file written in the download test, and 2.0 matches the path routed in the HTTPS test.
        Files.write(new File(served, "app-version.json").toPath(), ("{\"versionCode\":" + versionCode
                + ",\"versionName\":\"" + versionName + "\"}").getBytes(StandardCharsets.UTF_8));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Cleared so that the next started service read after the clicks is the one the check
        // button started.
        shadowOf(app).clearStartedServices(); // the network service it binds
        main.findViewById(R.id.rl_about).performClick();
        main.findViewById(R.id.btn_check_update).performClick();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(VersionCheckService.class.getName(), started.getComponent().getClassName());
        // Robolectric records started services without running them, so the check is created here
        // and given one start command (flags 0, start id 1).
        Robolectric.buildService(VersionCheckService.class, started).create().startCommand(0, 1);
    }

    /** The latest dialog unless it is the main screen's progress dialog. */
    private static AlertDialog offer() {
        // ProgressDialog extends AlertDialog, so it has to be ruled out before the cast. With no
        // dialog yet, latest is null, so the method returns null.
        Dialog latest = ShadowDialog.getLatestDialog();
        return latest instanceof ProgressDialog ? null : (AlertDialog) latest;
    }

    /** Clicks "upgrade now" on the offer and runs the download service it starts. */
    private void upgradeNow() {
        offer().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the click's posted work so the download service has been started before it is read.
        ShadowLooper.idleMainLooper();
        Intent download = shadowOf(app).getNextStartedService();
        assertEquals(MyDownloadApkService.class.getName(), download.getComponent().getClassName());
        Robolectric.buildService(MyDownloadApkService.class, download).create().startCommand(0, 1);
    }

    @Test
    public void newerVersionOffersTheUpgradeAndNextTimeClosesIt() throws Exception {
        checkUpdate(2, "2.0");
        Await.until("the upgrade offer", () -> offer() != null);
        AlertDialog offer = offer();
        assertTrue(offer.isShowing());
        assertEquals(app.getString(R.string.bugu_version_found_new), shadowOf(offer).getMessage().toString());
        assertEquals(app.getString(R.string.bugu_version_upgrade_now), offer.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertEquals(app.getString(R.string.bugu_version_next_time), offer.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        offer.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(offer.isShowing());
    }

    @Test
    public void sameVersionToastsNoNewVersion() throws Exception {
        checkUpdate(1, "1.0");
        String noNew = app.getString(R.string.bugu_version_no_new);
        Await.until("the no-new-version toast", () -> noNew.equals(ShadowToast.getTextOfLatestToast()));
        assertNull(offer());
    }

    @Test
    public void upgradeNowDownloadsTheApkWithRisingPercentageAndStartsTheInstall() throws Exception {
        // 300 KiB of random bytes under the name for versionName 2.3, so the saved file can be
        // compared byte for byte.
        byte[] apk = new byte[300 * 1024];
        new Random().nextBytes(apk);
        Files.write(new File(served, "Demo Smart Plug-2.3.apk").toPath(), apk);
        checkUpdate(7, "2.3");
        Await.until("the upgrade offer", () -> offer() != null);
        upgradeNow();

        // One main-looper task at a time, reading the notification's percentage after each.
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Integer> percents = new ArrayList<>();
        Intent install = null;
        // Runs one main-looper task per turn, or sleeps 5 ms when the looper is idle, until an
        // activity is started (the install) or 15 s of wall time pass.
        for (long end = System.currentTimeMillis() + 15000; install == null && System.currentTimeMillis() < end; ) {
            if (shadowOf(Looper.getMainLooper()).isIdle()) {
                Thread.sleep(5);
            } else {
                shadowOf(Looper.getMainLooper()).runOneTask();
            }
            // The notification's RemoteViews are inflated each turn. Its text must equal the
            // percent label, the progress bar's value and a percent sign, and a value is only
            // recorded when it differs from the last one.
            if (shadowOf(nm).getNotification(1415926) != null) {
                View shown = shadowOf(nm).getNotification(1415926).contentView.apply(app, new FrameLayout(app));
                int progress = ((ProgressBar) shown.findViewById(ViewIds.bugu_download_progress)).getProgress();
                assertEquals(app.getString(R.string.bugu_download_percent) + progress + "%",
                        ((TextView) shown.findViewById(ViewIds.bugu_download_text)).getText().toString());
                if (percents.isEmpty() || percents.get(percents.size() - 1) != progress) {
                    percents.add(progress);
                }
            }
            install = shadowOf(app).getNextStartedActivity();
        }
        // Requires more than three recorded values that start at 0 and strictly rise, for example
        // 0, 20, 55, 80, so progress was shown during the download and not only at its end.
        assertTrue("percentages " + percents, percents.size() > 3 && percents.get(0) == 0);
        for (int i = 1; i < percents.size(); i++) {
            assertTrue("percentages " + percents, percents.get(i) > percents.get(i - 1));
        }
        // The first file in that external-storage folder is the saved APK. The install intent must
        // view it with the APK MIME type, and by then the progress notification must be gone.
        File saved = new File(Environment.getExternalStorageDirectory(), "Demo Smart Plug/apk").listFiles()[0];
        assertArrayEquals(apk, Files.readAllBytes(saved.toPath()));
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals(Uri.fromFile(saved), install.getData());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertNull(shadowOf(nm).getNotification(1415926));
    }

    @Test
    public void missingApkShowsTheFailureToast() throws Exception {
        // No 2.0 APK is written to the served directory, so the download fails with the toast and
        // no install activity is started.
        checkUpdate(2, "2.0");
        Await.until("the upgrade offer", () -> offer() != null);
        upgradeNow();
        String failed = app.getString(R.string.bugu_download_fail);
        Await.until("the failure toast", () -> failed.equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void theApkIsAskedForOverHttps() throws Exception {
        // The route handler adds entries from the server side while the test thread reads the
        // list, hence a concurrent list.
        List<Boolean> overHttps = new CopyOnWriteArrayList<>();
        // This route answers the 2.0 APK path itself: it notes whether the exchange is HTTPS and
        // replies 404. Exactly one request, made over HTTPS, is expected.
        cloud.route("/files/Demo Smart Plug-2.0.apk", r -> {
            overHttps.add(r.exchange instanceof HttpsExchange);
            CloudStandIn.send(r.exchange, 404, "text/plain", new byte[0]);
        });
        checkUpdate(2, "2.0");
        Await.until("the upgrade offer", () -> offer() != null);
        upgradeNow();
        Await.until("the APK asked for", () -> !overHttps.isEmpty());
        assertEquals(List.of(true), overHttps);
    }
}
