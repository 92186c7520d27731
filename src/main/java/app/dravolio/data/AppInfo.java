/*
 * Holds app details in static fields that ReportUtil fills before each report, and turns them into
 * the app JSON object; the opening flag is sent as had_opening_calc and starts as "1".
 */
package app.dravolio.data;

import app.dravolio.util.JsonUtil;

import android.os.Bundle;

import org.json.JSONObject;

public final class AppInfo {

    public  static String openingFlag = "1";
    public static String appName, appId, build, versionName;


    public static JSONObject toJson(){
        Bundle bundle=new Bundle();
        bundle.putString("app_name",AppInfo.appName);
        bundle.putString("build",AppInfo.build);
        bundle.putString("version", AppInfo.versionName);
        bundle.putString("app_id",AppInfo.appId);
        bundle.putString("had_opening_calc", openingFlag);
        return JsonUtil.toJson(bundle);
    }

}
