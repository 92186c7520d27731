/*
 * Runs an AsyncTask on the shared thread pool from Honeycomb on, so tasks can run in parallel;
 * older versions use plain execute.
 */
package app.dravolio.util;

import android.os.AsyncTask;
import android.os.Build;

public final class TaskUtil {

    public static void executeTask(AsyncTask task,Object... params) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                    params);
        } else {
            task.execute(params);
        }
    }
}
