package app.dravolio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.os.Build;

import app.dravolio.crash.CrashHandler;
import app.dravolio.net.Uploader;
import app.dravolio.util.Logger;
import app.dravolio.util.PrefUtil;
import app.dravolio.util.ReportUtil;

import com.pelralia.kangtai.AppTestRunner;
import com.pelralia.kangtai.Await;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import standin.CloudStandIn;
import standin.Collector;

/**
 * The reporter's jobs. The key check stays in force: the manifest holds the placeholder, and these
 * tests make no valid key. Jobs 2-4 run from behind the check: {@link #launch} makes the calls that
 * DravoLio.init makes once its check has passed, with a key value that is not a valid key.
 */
@RunWith(AppTestRunner.class)
public class ReporterJobsTest {

    /** Fills the reports' "key" field; it fails the key check (not 32 characters). */
    private static final String NOT_A_KEY = "not-a-valid-key";

    private Application app;
    private CloudStandIn cloud;
    private Thread.UncaughtExceptionHandler handlerBefore;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        handlerBefore = Thread.getDefaultUncaughtExceptionHandler();
        cloud = CloudStandIn.start();
        DravoLio.generalKey = NOT_A_KEY;
    }

    @After
    public void tearDown() {
        cloud.stop();
        Thread.setDefaultUncaughtExceptionHandler(handlerBefore);
        DravoLio.generalKey = null;
        DravoLio.initialized = false;
        Logger.enabled = false;
    }

    /** DravoLio.reportActivation and the CrashHandler install, as init runs them past the key check. */
    private void launch() {
        String requestId = UUID.randomUUID().toString();
        if ((Boolean) PrefUtil.get(app, NOT_A_KEY, true)) {
            Uploader.reportActivation(ReportUtil.buildActivationReport(app, requestId), new SendCallback(app, NOT_A_KEY));
        }
        ReportUtil.sendCountsAsync(app);
        String openingReport = ReportUtil.buildOpeningReport(app, requestId);
        Uploader.reportOpening(openingReport, new CountCallback(app, openingReport));
        new CrashHandler(app);
    }

    private Collector collector() {
        return Collector.of(cloud);
    }

    private File[] files(String dir) {
        File[] files = new File(app.getFilesDir(), dir).listFiles();
        return files == null ? new File[0] : files;
    }

    /** The opening report with that request_id that the collector kept, or null. */
    private JSONObject opening(String requestId) {
        for (JSONObject report : collector().reports("/android_opening")) {
            if (report.optString("request_id").equals(requestId)) {
                return report;
            }
        }
        return null;
    }

    @Test
    public void initWithThePlaceholderKeyLogsItsErrorInstallsNoHandlerAndSendsNothing() throws Exception {
        DravoLio.generalKey = null;
        Logger.enabled = true;
        ShadowLog.clear();

        DravoLio.init(app);

        assertEquals("YOUR_GENERAL_KEY", DravoLio.generalKey);
        List<String> logged = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FIR_SDK")) {
            logged.add(item.msg);
        }
        assertEquals(List.of("Please enter your general_key,init error!", "init sdk error"), logged);
        assertSame(handlerBefore, Thread.getDefaultUncaughtExceptionHandler());
        assertFalse(DravoLio.initialized);
        Thread.sleep(300);
        assertTrue(collector().reports.isEmpty());
    }

    @Test
    public void activationIsSentOncePerKeyUntilTheCollectorAcceptsItSignedWithAppAndDeviceInfo() throws Exception {
        cloud.stop();
        launch();
        Await.until("the failed opening report saved", () -> files("count").length == 1);
        assertTrue((Boolean) PrefUtil.get(app, NOT_A_KEY, true));

        cloud = CloudStandIn.start();
        launch();
        Await.until("the activation accepted", () -> !(Boolean) PrefUtil.get(app, NOT_A_KEY, true));
        Collector.Report activation = collector().reports.stream()
                .filter(r -> r.path.equals("/android_actived")).findFirst().get();
        assertEquals("1.3.5", activation.sdkVersion);
        JSONObject json = activation.json;
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), 0);
        JSONObject appInfo = json.getJSONObject("app");
        assertEquals(app.getPackageName(), appInfo.getString("app_id"));
        assertEquals(String.valueOf(info.versionCode), appInfo.getString("build"));
        assertEquals(info.versionName, appInfo.getString("version"));
        assertTrue(appInfo.isNull("app_name"));
        assertEquals("1", appInfo.getString("had_opening_calc"));
        assertEquals(Build.MODEL, json.getJSONObject("device").getString("model"));
        assertEquals(NOT_A_KEY, json.getString("key"));
        assertEquals(4, json.getString("sign").length());
        String requestId = json.getString("request_id");
        Await.until("the opening report of the same launch", () -> opening(requestId) != null);

        launch();
        Await.until("the third launch's opening report", () -> collector().reports("/android_opening").size() == 3);
        Thread.sleep(300);
        assertEquals(1, collector().reports("/android_actived").size());
    }

    @Test
    public void failedOpeningReportIsSavedAndSentAgainAtTheNextLaunch() throws Exception {
        cloud.stop();
        launch();
        Await.until("the failed opening report saved", () -> files("count").length == 1);
        JSONObject saved = new JSONObject(new String(Files.readAllBytes(files("count")[0].toPath())));

        cloud = CloudStandIn.start();
        launch();
        String savedId = saved.getString("request_id");
        Await.until("the saved report replayed and deleted", () -> opening(savedId) != null && files("count").length == 0);
        assertEquals(saved.toString(), opening(savedId).toString());
    }

    @Test
    public void crashIsSavedPassedOnAndUploadedThenDeletedAtTheNextStart() throws Exception {
        List<Throwable> passedOn = new ArrayList<>();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> passedOn.add(e));
        launch();
        RuntimeException crash = new IllegalStateException("boom", new IOException("disk gone"));
        Thread thread = new Thread(() -> {
            throw crash;
        });
        thread.start();
        thread.join();
        assertEquals(List.of(crash), passedOn);
        File[] saved = files("crashLog");
        assertEquals(1, saved.length);

        launch();
        Await.until("the crash uploaded and deleted",
                () -> collector().reports("/crashes").size() == 1 && files("crashLog").length == 0);
        JSONObject report = collector().reports("/crashes").get(0);
        assertEquals(saved[0].getName(), report.getString("request_id"));
        JSONObject body = report.getJSONObject("crash");
        assertEquals(crash.toString(), body.getString("title"));
        assertEquals(0, body.getInt("manual_commit"));
        assertTrue(body.getString("stack").contains("Caused by: java.io.IOException: disk gone"));
        assertEquals(32, body.getString("md5").length());
        assertEquals(NOT_A_KEY, report.getString("key"));
    }

    @Test
    public void savedCrashAndOpeningReportsStayWhenTheNextStartCannotSendThem() throws Exception {
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> { });
        cloud.stop();
        launch();
        Await.until("the failed opening report saved", () -> files("count").length == 1);
        Thread thread = new Thread(() -> {
            throw new IllegalStateException("boom");
        });
        thread.start();
        thread.join();
        File[] saved = {files("count")[0], files("crashLog")[0]};

        // the next start's resend of both, still offline
        ReportUtil.sendCountsAsync(app);
        ReportUtil.sendCrashes(app);
        for (long end = System.currentTimeMillis() + 1000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            ShadowLooper.idleMainLooper();
        }
        assertTrue(saved[0].exists());
        assertTrue(saved[1].exists());
    }
}
