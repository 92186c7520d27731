/*
 * Builds the JSON bodies for activation, opening and crash reports and manages the saved report
 * files. Each builder refreshes the static AppInfo fields from the package manager and adds device
 * info, the general key, a request id, a Unix time in seconds and a short signature over that
 * time. Crash reports are written to files/crashLog, and opening reports that failed to send go to
 * files/count. sendCrashes and PendingCountTask read those directories back and upload each file,
 * using the file name as the key that later deletes it.
 */
package app.dravolio.util;

import app.dravolio.DravoLio;
import app.dravolio.data.AppInfo;
import app.dravolio.data.CrashInfo;
import app.dravolio.net.Uploader;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class ReportUtil {


    /**
     * Returns the JSON text, or null if JSON building fails or the package is not found.
     */
    public static String buildActivationReport(Context context, String requestId) {
        JSONObject json = null;
        try {
            JSONObject device_json = DeviceUtil.getDeviceInfo(context);

            // These static fields are shared with AppInfo.toJson; each builder sets them again
            // before calling it.
            AppInfo.appId = context.getPackageName();
            // The version code is converted to a string, e.g. 42 becomes "42".
            AppInfo.build = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode + "";
            AppInfo.versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;

            JSONObject app_json = AppInfo.toJson();
            long ts = System.currentTimeMillis()/1000;
            // The signature covers only the time string and the key, not the rest of the body; see
            // SignUtil.
            String sign = SignUtil.sign(String.valueOf(ts),DravoLio.generalKey);

            json = new JSONObject();
            json.put("app", app_json);
            json.put("device", device_json);
            json.put("ts", String.valueOf(ts));
            json.put("key", DravoLio.generalKey);
            // The caller's random id; the activation and opening reports from one init share it.
            json.put("request_id",requestId);
            json.put("sign", sign);
            Logger.debugOut(json.toString());
            return json.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;

    }

    /**
     * Returns at once without network; otherwise PendingCountTask reads and posts the saved
     * opening reports off the main thread.
     */
    public static void sendCountsAsync(Context context) {

        if (!DeviceUtil.isNetworkAvailable(context)) {
            Logger.errorTagged("CrashUtil", "please check your network");
            return;
        }
        TaskUtil.executeTask(new PendingCountTask(context));
    }

    /**
     * handlingCrash becomes manual_commit; -1 leaves out the crash object, giving a body with only
     * the customize, app, device and signing fields.
     */
    public static String buildCrashReport(Context context, Throwable ex, String crashId, int handlingCrash) {
        try {

            JSONObject device_json = DeviceUtil.getDeviceInfo(context);

            AppInfo.appId = context.getPackageName();
            AppInfo.build = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode + "";
            AppInfo.versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;

            JSONObject app_json = AppInfo.toJson();

            // Holds the full trace text, including causes, which is stored as stack and also split
            // below to derive the crash hash.
            String ex_stacktrace = ReportUtil.stackTraceOf(ex);
            String[] trace = null;
            // contains checks for the literal backslash text, while split reads its argument as a
            // regex. For a trace "E: boom\n\tat A.f\n\tat B.g", neither literal appears, so the
            // last branch gives three parts: "E: boom", " A.f", " B.g".
            if (ex_stacktrace.contains("\\r\\n")) {
                trace = ex_stacktrace.split("\\r\\n");
            } else if (ex_stacktrace.contains("\\n")) {
                trace = ex_stacktrace.split("\\n");
            } else {
                trace = ex_stacktrace.split("\\n\\tat");
            }

            // The first five trace parts identify the crash.
            StringBuilder stackTraceBuffer = new StringBuilder();
            // Parts are joined with no separator; the length bound lets a trace with fewer than
            // five parts use all of them.
            for (int j = 0; j < 5 && j < trace.length; j++) {
                stackTraceBuffer.append(trace[j]);
            }
            String md5crash = stackTraceBuffer.toString();

            JSONObject json = new JSONObject();

            if(handlingCrash != -1){

                // Adding the build and version name makes the same trace hash differently in a new
                // app version.
                CrashInfo.md5 = Md5Util.md5(md5crash + AppInfo.build + AppInfo.versionName);
                CrashInfo.title = ex.toString();
                CrashInfo.stack = ex_stacktrace;
                // Recorded as given, so the stored value matches the manual_commit sent.
                CrashInfo.manualCommit = handlingCrash;

                Bundle crash_map = new Bundle();
                crash_map.putString("title", CrashInfo.title);
                crash_map.putString("md5", CrashInfo.md5);
                crash_map.putInt("manual_commit", CrashInfo.manualCommit);
                crash_map.putString("stack", CrashInfo.stack);

                json.put("crash", JsonUtil.toJson(crash_map));
            }

            long ts = System.currentTimeMillis()/1000;
            // buildCustomData runs up to three times here; it returns null before init or when
            // conversion throws, and an empty object adds no customize key.
            if (buildCustomData() != null && buildCustomData().length() > 0) {
                json.put("customize", buildCustomData());
            }

            String sign = SignUtil.sign(String.valueOf(ts),DravoLio.generalKey);

            json.put("app", app_json);
            json.put("device", device_json);
            json.put("ts", String.valueOf(ts));
            json.put("key", DravoLio.generalKey);
            // crashId doubles as the crash file name, so re-uploading one file sends the same
            // request_id each time.
            json.put("request_id",crashId);
            json.put("sign", sign);
            return json.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * printStackTrace already prints the cause chain as "Caused by" sections, and the loop then
     * appends each cause's own full trace, walking getCause until null.
     */
    private static String stackTraceOf(Throwable e) {

        StringWriter buffer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(buffer);
        e.printStackTrace(printWriter);

        Throwable cause = e.getCause();

        while (cause != null) {
            cause.printStackTrace(printWriter);
            cause = cause.getCause();
        }
        // Closing flushes the writer, so the buffer holds the full text before it is read.
        printWriter.close();
        return buffer.toString();
    }


    /**
     * Same fields as the activation report; this body is also what CountCallback saves if the send
     * fails and what PendingCountTask later resends.
     */
    public static String buildOpeningReport(Context context, String requestId) {
        JSONObject json = null;
        try {
            JSONObject device_json = DeviceUtil.getDeviceInfo(context);

            AppInfo.appId = context.getPackageName();
            AppInfo.build = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode + "";
            AppInfo.versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;

            JSONObject app_json = AppInfo.toJson();

            long ts = System.currentTimeMillis()/1000;
            String sign = SignUtil.sign(String.valueOf(ts),DravoLio.generalKey);

            json = new JSONObject();
            json.put("app", app_json);
            json.put("device", device_json);
            json.put("ts", String.valueOf(ts));
            json.put("key", DravoLio.generalKey);
            json.put("request_id",requestId);
            json.put("sign", sign);
            Logger.debugOut(json.toString());
            return json.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;

    }

    /**
     * Converts the custom data map to JSON; any exception, including a null map before init, is
     * caught, and the method returns null.
     */
    private static JSONObject buildCustomData() {
        JSONObject json = null;
        try {
            Map user_data = DravoLio.getCustomData();
            user_data.putAll(user_data);
            json = JsonUtil.toJson(user_data);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }


    /**
     * Uploads every saved crash file. It reads them on the calling thread, which is the one
     * running the CrashHandler constructor. Without network it returns, and the files wait for a
     * later start.
     */
    public static void sendCrashes(Context context) {
        if (!DeviceUtil.isNetworkAvailable(context)) {
            Logger.errorTagged("CrashUtil", "please check your network");
            return;
        }
        HashMap crash_map = loadCrashFiles(context);
        Iterator it = crash_map.keySet().iterator();
        while (it.hasNext()) {
            String key = (String) it.next();
            String res = (String) crash_map.get(key);

            Logger.debugOut(res);

            try {
               // The callback is keyed by file name, so it can delete exactly that file once the
               // upload is accepted; a failure to start one upload is printed and the loop goes
               // on.
               Uploader.uploadCrash(res,new CrashSendCallback(context,key));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Maps each file name in files/crashLog to its UTF-8 text. A missing directory gives an empty
     * map, and an IOException stops the scan but keeps the files already read.
     */
    private static HashMap loadCrashFiles(Context context) {
        HashMap map = new HashMap();

        try {
            String sub = context.getFilesDir() + "/crashLog";
            File dir = new File(sub);
            if (dir.exists()) {
                File[] files = dir.listFiles();

                if (files.length > 0) {

                    for (int i = 0; i < files.length; i++) {

                        String fileName = files[i].getName();

                        FileInputStream fs = new FileInputStream(sub + "/" + fileName);
                        DataInputStream in = new DataInputStream(fs);

                        // The buffer is sized from available() and filled with one read, taking
                        // the reported remaining length as the whole file.
                        byte[] bytes = new byte[in.available()];
                        in.read(bytes);
                        String string = new String(bytes, "UTF-8");
                        // Closing fs releases the file handle that the DataInputStream wraps.
                        fs.close();

                        map.put(fileName, string);
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }


        return map;
    }

    /**
     * Same as loadCrashFiles but for files/count. It runs off the main thread through
     * PendingCountTask.
     */
    static HashMap loadCountFiles(Context context) {
        HashMap map = new HashMap();

        try {
            String sub = context.getFilesDir() + "/count";
            File dir = new File(sub);
            if (dir.exists()) {
                File[] files = dir.listFiles();

                if (files.length > 0) {

                    for (int i = 0; i < files.length; i++) {

                        // For count files the name is the Unix time CountCallback used; it becomes
                        // the key that CountFileDeleter later deletes.
                        String fileName = files[i].getName();

                        FileInputStream fs = new FileInputStream(sub + "/" + fileName);
                        DataInputStream in = new DataInputStream(fs);

                        byte[] bytes = new byte[in.available()];
                        in.read(bytes);
                        String string = new String(bytes, "UTF-8");
                        fs.close();

                        map.put(fileName, string);
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }


        return map;
    }

    /**
     * Appends res to the file, creating the directory first; path must end with a separator, as
     * the crashLog path does. Errors are printed or logged, never thrown.
     */
    public static void saveCrashFile(String path, String fileName, String res) {

        try {
            File file = new File(path);
            if (!file.exists()) {
                file.mkdirs();
            }

            // Plain concatenation, e.g. ".../crashLog/" and "abc" give ".../crashLog/abc".
            fileName = path + fileName;


            OutputStream output = null;
            try {
                // Append mode, so a second write under the same id extends the existing file.
                output = new BufferedOutputStream(new FileOutputStream(
                        fileName, true));

                byte[] buffer = res.getBytes();
                output.write(buffer);
                output.flush();
                output.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

        } catch (Exception e) {
            Logger.error("an error occured while writing file... " + e);

        }
    }
}
