package standin;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the crash and usage collector on collector.example (HTTPS), installed on the cloud's
 * HTTP stand-in: it takes the JSON reports posted to /android_actived, /android_opening and /crashes,
 * checks each one's sign (md5(ts + md5(key + "block")), hex characters 8 to 11, from the report's own
 * ts and key), keeps it and answers {"status":"ok"}. A request_id it already holds on that path is
 * answered {"errors":"request_id repeated"}; a bad sign is refused with 400.
 */
public final class Collector {

    private static final String HOST = "collector.example";
    private static final Map<CloudStandIn, Collector> INSTALLED = Collections.synchronizedMap(new WeakHashMap<>());

    /** One kept report: its path, the HTTP_FIR_SDK_VERSION header it came with, and its JSON. */
    public static final class Report {
        public final String path;
        public final String sdkVersion;
        public final JSONObject json;

        Report(String path, String sdkVersion, JSONObject json) {
            this.path = path;
            this.sdkVersion = sdkVersion;
            this.json = json;
        }
    }

    /** The accepted reports in the order they came. */
    public final List<Report> reports = new CopyOnWriteArrayList<>();
    private final Map<String, Set<String>> requestIds = new ConcurrentHashMap<>();

    public static Collector install(CloudStandIn cloud) {
        Collector collector = new Collector();
        for (String path : new String[] {"/android_actived", "/android_opening", "/crashes"}) {
            cloud.route(path, collector::take);
        }
        INSTALLED.put(cloud, collector);
        return collector;
    }

    /** The collector installed on that cloud stand-in. */
    public static Collector of(CloudStandIn cloud) {
        return INSTALLED.get(cloud);
    }

    /** The accepted reports posted to one path. */
    public List<JSONObject> reports(String path) {
        List<JSONObject> found = new CopyOnWriteArrayList<>();
        for (Report report : reports) {
            if (report.path.equals(path)) {
                found.add(report.json);
            }
        }
        return found;
    }

    private void take(CloudStandIn.Request r) throws IOException {
        String host = r.exchange.getRequestHeaders().getFirst("Host");
        if (host == null || !host.split(":")[0].equalsIgnoreCase(HOST)) {
            CloudStandIn.send(r.exchange, 404, "text/plain", "no such path".getBytes(StandardCharsets.UTF_8));
            return;
        }
        try {
            JSONObject report = new JSONObject(new String(r.body, StandardCharsets.UTF_8));
            String ts = report.getString("ts");
            String key = report.getString("key");
            if (!report.getString("sign").equals(md5(ts + md5(key + "block")).substring(8, 12))) {
                byte[] refused = new JSONObject().put("errors", "sign error").toString().getBytes(StandardCharsets.UTF_8);
                CloudStandIn.send(r.exchange, 400, "application/json; charset=utf-8", refused);
                return;
            }
            Set<String> held = requestIds.computeIfAbsent(r.path, p -> ConcurrentHashMap.newKeySet());
            if (!held.add(report.getString("request_id"))) {
                CloudStandIn.reply(r, new JSONObject().put("errors", "request_id repeated"));
                return;
            }
            reports.add(new Report(r.path, r.exchange.getRequestHeaders().getFirst("HTTP_FIR_SDK_VERSION"), report));
            CloudStandIn.reply(r, new JSONObject().put("status", "ok"));
        } catch (JSONException e) {
            CloudStandIn.send(r.exchange, 400, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
