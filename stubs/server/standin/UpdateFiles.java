// Stand-in for the app's update server: serves the version file and the APK files from a directory
// that the run fills (https://updates.example/files/... and https://cloud.vendor.example/files/...).
package standin;

import java.io.File;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.nio.file.Files;

/**
 * Serves every file under /files/ from {@link #dir}, by the name in the request path (the path
 * arrives decoded, so "Demo%20Smart%20Plug-2.0.apk" is the file "Demo Smart Plug-2.0.apk"). A file
 * that is not there gives 404. Files go out in pieces of 16 KB, 20 ms apart. The version file,
 * app-version.json, is whatever the run wrote there.
 */
public final class UpdateFiles {

    /** Where the served files are; a run sets it to a directory of its own. */
    public static volatile File dir;

    private static final int PIECE = 16 * 1024;

    private UpdateFiles() {
    }

    private static void pause() throws IOException {
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            throw new InterruptedIOException();
        }
    }

    public static void install(CloudStandIn standIn) {
        standIn.route("/files/", r -> {
            File file = dir == null ? null : new File(dir, r.path.substring("/files/".length()));
            if (file == null || !file.isFile()) {
                CloudStandIn.send(r.exchange, 404, "text/plain", "no such file".getBytes());
            } else {
                String type = file.getName().endsWith(".json") ? "application/json" : "application/vnd.android.package-archive";
                byte[] body = Files.readAllBytes(file.toPath());
                r.exchange.getResponseHeaders().set("Content-Type", type);
                r.exchange.sendResponseHeaders(200, body.length);
                try (OutputStream out = r.exchange.getResponseBody()) {
                    // in pieces, as a network would bring them, so a download's progress can be seen
                    for (int at = 0; at < body.length; at += PIECE) {
                        out.write(body, at, Math.min(PIECE, body.length - at));
                        out.flush();
                        pause();
                    }
                }
            }
        });
    }
}
