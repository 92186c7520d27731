/*
 * Handles the reply to an opening report. Either reply sets the SDK's shared initialized flag. On
 * a transport failure it also saves the report text to a file under the app's files/count
 * directory, named by the current Unix time in seconds. PendingCountTask later reads those files
 * back and resends them, and each file is deleted once the server accepts its report.
 */
package app.dravolio;

import app.dravolio.callback.ResultCallback;
import app.dravolio.util.Logger;

import android.content.Context;

import com.squareup.okhttp.Request;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

final class CountCallback extends ResultCallback {

    final Context context;
    /**
     * The JSON body of the opening report, kept so it can be written to disk if the send fails.
     */
    final String report;

    CountCallback(Context context, String report) {
        this.context = context;
        this.report = report;
    }

    @Override
    public  void onSuccess(String response) {

        DravoLio.initialized = true;
    }

    @Override
    public  void onFailure(Request request, Exception exception) {

        DravoLio.initialized = true;
        // Whole seconds, used as the file name; e.g. 1234567 ms gives 1234, so the file is
        // count/1234.
        long ts = System.currentTimeMillis()/1000;

        try {
            String path = context.getFilesDir() + "/count/";
            File file = new File(path);
            if (!file.exists()) {
                // Creates the count directory, and any missing parents, the first time a report
                // has to be saved.
                file.mkdirs();
            }
            String fileName = path + ts;
            OutputStream output = null;
            try {
                // Opened in append mode, so an existing file with the same name is extended rather
                // than replaced.
                output = new BufferedOutputStream(new FileOutputStream(
                        fileName, true));
                output.write(report.getBytes());
                output.flush();
                output.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // Closes again in case write or flush threw before the close inside the try; an
                // error from this close is ignored.
                if (output != null) {
                    try {
                        output.close();
                    } catch (IOException e) {
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.error("an error occured while writing file... " + e);
        }
    }

}
