/*
 * Installs itself as the process-wide uncaught exception handler and keeps the previous one to
 * chain to. On construction it first tries to upload crash reports saved earlier. On an uncaught
 * exception it builds a report, writes it to files/crashLog under a random id, and then passes the
 * exception on to the previous handler.
 */
package app.dravolio.crash;

import app.dravolio.util.Logger;
import app.dravolio.util.ReportUtil;

import android.content.Context;
import android.util.Log;

import java.util.UUID;

public final class CrashHandler implements Thread.UncaughtExceptionHandler {

    private Thread.UncaughtExceptionHandler defaultHandler;
    
    private Context context;
    public static boolean handlingCrash = false;

    public CrashHandler(Context context) {
        this.context = context;
        // Resends saved crash files before installing itself; without network this returns at once
        // and the files wait.
        ReportUtil.sendCrashes(this.context);
        // Read before replacing it, so the previous handler is kept for chaining.
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();

        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        CrashHandler.handlingCrash = false;
        try {
            if (ex != null) {

                String firUUID = UUID.randomUUID().toString();
                ReportUtil report = new ReportUtil();
                String reportContent= null;

                if (handlingCrash) {
                    reportContent=report.buildCrashReport(context,ex, firUUID, 1);
                } else {

                    reportContent=report.buildCrashReport(context,ex, firUUID, 0);
                }
                // Same directory that sendCrashes reads on a later start.
                String path = context.getFilesDir() + "/crashLog/";

                Logger.debugOut("crash---> " +reportContent);

                // The random id is both the file name and the request_id inside the report, so
                // CrashSendCallback can delete the file by that name.
                report.saveCrashFile(path, firUUID, reportContent);
            }

            // Chaining lets the previous handler still do its own handling of the crash.
            if(defaultHandler!=null){
                defaultHandler.uncaughtException(thread, ex);
            }else{

                Log.e("DRAVOLIO","FirCrashHandler is disable,please check.");
            }

        } catch (Throwable crashException) {
            // Any error while the report is being saved still hands the original exception on.
            if(defaultHandler!=null){
                defaultHandler.uncaughtException(thread, ex);
            }

        }
    }

}
