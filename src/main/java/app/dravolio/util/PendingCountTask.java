/*
 * Resends saved opening reports. The background step reads every file in files/count into a map of
 * file name to text. The main-thread step posts each one as an opening report with a
 * CountResendCallback, which deletes the file once the report is accepted.
 */
package app.dravolio.util;

import app.dravolio.net.Uploader;

import android.content.Context;
import android.os.AsyncTask;

import java.util.HashMap;
import java.util.Iterator;

final class PendingCountTask extends AsyncTask{

    final Context context;

    PendingCountTask(Context context) {
        this.context = context;
    }

    @Override
    protected Object doInBackground(Object... params) {
        return ReportUtil.loadCountFiles(context);
    }

    @Override
    protected void onPostExecute(Object result) {
        // Never null: loadCountFiles creates the map before touching any file, so an empty or
        // missing directory just means no uploads.
        HashMap counts = (HashMap) result;

        Iterator it = counts.keySet().iterator();
        while (it.hasNext()) {
            String key = (String) it.next();

            String res = (String) counts.get(key);
            Logger.debugOut(res);
            try {
                // Passes the task itself so the callback can reach its context; a failure to start
                // one upload is printed and the loop goes on.
                Uploader.reportOpening(res,new CountResendCallback(this,key));

            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        super.onPostExecute(result);
    }
}
