/*
 * Runnable that deletes one saved opening report from files/count by name; CountResendCallback
 * runs it on a new thread once the server accepts the report.
 */
package app.dravolio.util;

import android.content.Context;

import java.io.File;

/**
 * Deletes a stored opening count file.
 */
final class CountFileDeleter implements Runnable {

    final Context context;

    final String fileName;

    CountFileDeleter(Context context, String fileName) {
        this.context = context;
        this.fileName = fileName;
    }

    @Override
    public  void run() {
        // The same directory CountCallback writes into; a missing file, or a name that is a
        // directory, is left alone.
        String sub = context.getFilesDir() + "/count/";

        String filename = sub + fileName;
        Logger.debug(filename);
        File file = new File(filename);
        if (file.exists() && file.isFile()) {
            file.delete();
        }

    }
}
