/*
 * Entry point of the SDK. init reads and checks the general key. On the first successful call it
 * keeps a weak reference to the context, sends the activation and opening reports, starts
 * resending saved opening reports, and installs the crash handler. The key comes from the static
 * field or, when that is null, from the app's manifest meta-data. Other classes share its static
 * state: the key, the initialized flag that CountCallback also writes, and the custom data map
 * that is read when crash reports are built.
 */
package app.dravolio;

import app.dravolio.crash.CrashHandler;
import app.dravolio.net.Uploader;
import app.dravolio.util.Logger;
import app.dravolio.util.Md5Util;
import app.dravolio.util.PrefUtil;
import app.dravolio.util.DeviceUtil;
import app.dravolio.util.ReportUtil;

import android.content.Context;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class DravoLio {

    /**
     * Sent as a request header on every upload made through Uploader.
     */
    public static String version = "1.3.5";

    /**
     * Signs each report and is sent in it; it is also the preference key that records whether
     * activation still has to be sent.
     */
    public static String generalKey;

    /**
     * Set true here before reporting and again by CountCallback on any reply; once true, later
     * init calls skip setup.
     */
    static boolean initialized = false;
    /**
     * Stays null until the first successful init; ReportUtil.buildCustomData reads it through
     * getCustomData.
     */
    private static Map customData;
    /**
     * Weak, so holding it does not keep the context alive; reportActivation reads it right after
     * it is set.
     */
    private static WeakReference contextRef;

    private static CrashHandler crashHandler;

    /**
     * Returns the field itself, so callers add entries to the live map; before init it returns
     * null.
     */
    public static Map getCustomData() {
        return customData;
    }

    /**
     * A failure is only logged, and Logger prints only when enabled, so the caller gets no signal.
     */
    public static void init(Context context) {
        if (!validateAndInit(context)) {
            Logger.error("init sdk error");
        }
    }

    /**
     * Activation is sent once per key: the preference stored under the key defaults to true, and
     * SendCallback sets it to false after a successful send. Resending saved opening reports and
     * sending a new opening report happen on every init that runs setup.
     */
    private static void reportActivation(String key) {
        Context context = (Context) contextRef.get();
        try {
            boolean firstReport = (Boolean) PrefUtil.get(context, key, true);
            CrashHandler.handlingCrash = true;
            // One random id shared by this start's activation and opening reports, sent as
            // request_id.
            String uuidString = UUID.randomUUID().toString();
            if (firstReport) {
                Uploader.reportActivation(ReportUtil.buildActivationReport(context, uuidString),
                        new SendCallback(context, key));
            }

            ReportUtil.sendCountsAsync(context);

            String openingReport = ReportUtil.buildOpeningReport(context, uuidString);
            // CountCallback gets the report text so it can save it to disk if the send fails.
            Uploader.reportOpening(openingReport, new CountCallback(context, openingReport));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Returns true only for a 32-character key that passes the check below; any exception also
     * gives false.
     */
    private static boolean validateAndInit(Context context) {
        boolean result = true;
        try {

            if (generalKey == null) {
                // Falls back to the manifest meta-data entry when no key was set in code.
                generalKey = DeviceUtil.getMetaData(context, "BUG_HD_SDK_GENERAL_KEY");
            }

            // Rejects an empty key and the placeholder value before any length or hash check.
            if (generalKey == null || generalKey.equals("") || generalKey.equals("YOUR_GENERAL_KEY")) {

                Logger.error("Please enter your general_key,init error!");
                result = false;

            } else {

                if (generalKey == null) {
                    Logger.error("Please enter your general_key,init error!");
                    result = false;
                } else {

                    String general_key = generalKey;
                    // A valid key's second half equals the second half of md5(first half + "block").
                    if (general_key.length() == 32) {

                        boolean match = general_key.substring(16, 32).equals(
                                Md5Util.md5(general_key.substring(0, 16) + "block").substring(16, 32));
                        if (!match) {
                            result = false;
                        }

                    } else {
                        result = false;
                    }

                    if (result == false) {
                        Logger.error("invaild general_key,init error!");
                        result = false;
                    } else {

                        // Setup runs once per process. crashHandler is built after
                        // reportActivation, so its constructor resends saved crash files after the
                        // reports are queued.
                        if (!initialized) {
                            initialized = true;
                            contextRef = new WeakReference(context);
                            reportActivation(generalKey);
                            crashHandler = new CrashHandler(context);
                            customData = new HashMap();
                        }

                        result = true;
                    }
                }
            }
        } catch (Exception e) {
            result = false;
            Log.e("FIR", "Init dravolio sdk error,please check your config!");
            e.printStackTrace();
        }

        return result;
    }
}
