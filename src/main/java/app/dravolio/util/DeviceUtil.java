package app.dravolio.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Locale;

/**
 * What the reports tell of the phone, the manifest's meta-data and the network state.
 */
public final class DeviceUtil {

    /**
     * Returns the entry as text, so integer meta-data 12 comes back as "12". Returns null when
     * there is no meta-data, no such entry, or no such package.
     */
    public static String getMetaData(Context context, String name) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle data = info.metaData;
            if (data == null || data.get(name) == null) {
                return null;
            }
            return String.valueOf(data.get(name));
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static JSONObject getDeviceInfo(Context context) {
        JSONObject json = new JSONObject();
        try {
            json.put("model", Build.MODEL);
            json.put("manufacturer", Build.MANUFACTURER);
            json.put("os_version", Build.VERSION.RELEASE);
            json.put("sdk_int", Build.VERSION.SDK_INT);
            // Locale.toString gives forms such as "en_US".
            json.put("locale", Locale.getDefault().toString());
        } catch (JSONException e) {
            Logger.error(e.toString());
        }
        return json;
    }

    /**
     * Needs the ACCESS_NETWORK_STATE permission. No active network gives false, as does a network
     * that is still connecting.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
