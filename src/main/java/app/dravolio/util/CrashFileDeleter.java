/*
 * Runnable that deletes one saved crash report from files/crashLog by name, on the thread
 * CrashSendCallback starts after an accepted upload.
 */
package app.dravolio.util;

import android.content.Context;

import java.io.File;

/**
 * Deletes a stored crash report file.
 */
final class CrashFileDeleter implements Runnable {

    final Context context;

    final String fileName;

    CrashFileDeleter(Context context, String fileName) {
        this.context = context;
        this.fileName = fileName;
    }

    @Override
    public  void run() {
        // The application context has the same files directory that CrashHandler writes under.
        String sub = context.getApplicationContext().getFilesDir() + "/crashLog/";

        String filename = sub + fileName;
        Logger.debug(filename);
        File file = new File(filename);
        if (file.exists() && file.isFile()) {
            file.delete();
        }

    }
}
