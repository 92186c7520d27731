package app.dravolio.util;

import app.dravolio.net.Uploader;

import android.content.Context;
import android.os.AsyncTask;

import java.util.HashMap;
import java.util.Iterator;

/**
 * Reads count files off the main thread, then starts the uploads from onPostExecute.
 */
final class PendingCrashTask extends AsyncTask{

    final Context context;

    PendingCrashTask(Context context) {
        this.context = context;
    }

    @Override
    protected Object doInBackground(Object... params) {
        HashMap crash_map = ReportUtil.loadCountFiles(context);
        return crash_map;
    }

    @Override
    protected void onPostExecute(Object result) {
        HashMap crash_map = (HashMap) result;

        Iterator it = crash_map.keySet().iterator();
        while (it.hasNext()) {
            String key = (String) it.next();

            String res = (String) crash_map.get(key);
            Logger.debugOut(res);
            try {
                // Resent through the opening endpoint. On success the callback deletes the
                // matching count file.
                Uploader.reportOpening(res,new CrashResendCallback(this,key));

            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        super.onPostExecute(result);
    }
}
