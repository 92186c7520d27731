package standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

/**
 * Stand-in for the cloud's device sync on sync-server.example, installed on the cloud's HTTP
 * stand-in: it checks the account, keeps each account's plug list (by MAC) and RF list (by address
 * code) in memory, takes edits and deletes, answers the lists as {"success":true,"list":[…]},
 * stores the icons uploaded as multipart/form-data and serves them at /UploadedFile/<name>.
 */
public final class SyncApi {

    private static final String HOST = "sync-server.example";

    /** Per account: the plugs by MAC and the RF devices by address code, as the list rows. */
    public final Map<String, Map<String, JSONObject>> wifi = new ConcurrentHashMap<>();
    public final Map<String, Map<String, JSONObject>> rf = new ConcurrentHashMap<>();
    /** The uploaded icons by name. */
    public final Map<String, byte[]> images = new ConcurrentHashMap<>();

    public static SyncApi install(CloudStandIn cloud) {
        SyncApi api = new SyncApi();
        api.list(cloud, "/api/device/wifi/list", api.wifi);
        api.list(cloud, "/api/device/rf/list", api.rf);
        api.edit(cloud, "/api/device/wifi/edit", api.wifi, false);
        api.edit(cloud, "/api/device/rf/edit", api.rf, true);
        api.delete(cloud, "/api/device/wifi/delete", api.wifi, false);
        api.delete(cloud, "/api/device/rf/delete", api.rf, true);
        cloud.route("/device/image/upload", r -> {
            if (!onHost(r)) {
                return;
            }
            byte[] file = readMultipart(r);
            String name = r.params.get("imageName");
            boolean ok = cloud.checkAccount(r) && name != null && !name.isEmpty() && file != null;
            if (ok) {
                api.images.put(name, file);
            }
            CloudStandIn.reply(r, ok, ok ? "uploaded" : "upload refused");
        });
        cloud.route("/UploadedFile/", r -> {
            if (!onHost(r)) {
                return;
            }
            byte[] image = api.images.get(r.path.substring("/UploadedFile/".length()));
            if (image == null) {
                CloudStandIn.send(r.exchange, 404, "text/plain", "no such file".getBytes(StandardCharsets.UTF_8));
            } else {
                CloudStandIn.send(r.exchange, 200, "image/png", image);
            }
        });
        return api;
    }

    /** The rows of one account, created on first use. */
    public Map<String, JSONObject> of(Map<String, Map<String, JSONObject>> lists, String account) {
        return lists.computeIfAbsent(account, a -> Collections.synchronizedMap(new LinkedHashMap<>()));
    }

    private void list(CloudStandIn cloud, String path, Map<String, Map<String, JSONObject>> lists) {
        cloud.route(path, r -> {
            if (!onHost(r)) {
                return;
            }
            if (!cloud.checkAccount(r)) {
                CloudStandIn.reply(r, false, "wrong account");
                return;
            }
            Map<String, JSONObject> rows = of(lists, r.params.get("username"));
            JSONArray list = new JSONArray();
            synchronized (rows) {
                rows.values().forEach(list::put);
            }
            try {
                CloudStandIn.reply(r, new JSONObject().put("success", true).put("msg", "list").put("list", list));
            } catch (JSONException e) {
                throw new IOException(e);
            }
        });
    }

    private void edit(CloudStandIn cloud, String path, Map<String, Map<String, JSONObject>> lists, boolean isRf) {
        cloud.route(path, r -> {
            if (!onHost(r)) {
                return;
            }
            String key = r.params.get(isRf ? "addressCode" : "macAddress");
            if (!cloud.checkAccount(r) || key == null || key.isEmpty()) {
                CloudStandIn.reply(r, false, "edit refused");
                return;
            }
            JSONObject row = new JSONObject();
            try {
                row.put("macAddress", r.params.get("macAddress"));
                if (isRf) {
                    row.put("addressCode", key);
                    row.put("type", Integer.parseInt(r.params.get("type")));
                } else {
                    row.put("companyCode", r.params.get("companyCode"));
                    row.put("deviceType", r.params.get("deviceType"));
                    row.put("authCode", r.params.get("authCode"));
                }
                row.put("deviceName", r.params.get("deviceName"));
                row.put("imageName", r.params.get("imageName"));
                row.put("orderNumber", Integer.parseInt(r.params.get("orderNumber")));
                row.put("lastOperation", Long.parseLong(r.params.get("lastOperation")));
            } catch (JSONException | NumberFormatException e) {
                CloudStandIn.reply(r, false, "bad row: " + e.getMessage());
                return;
            }
            of(lists, r.params.get("username")).put(key, row);
            CloudStandIn.reply(r, true, "saved");
        });
    }

    private void delete(CloudStandIn cloud, String path, Map<String, Map<String, JSONObject>> lists, boolean isRf) {
        cloud.route(path, r -> {
            if (!onHost(r)) {
                return;
            }
            String key = r.params.get(isRf ? "addressCode" : "macAddress");
            boolean ok = cloud.checkAccount(r) && key != null;
            if (ok) {
                of(lists, r.params.get("username")).remove(key);
            }
            CloudStandIn.reply(r, ok, ok ? "deleted" : "delete refused");
        });
    }

    /** Only sync-server.example serves these paths; other hosts get a 404. */
    private static boolean onHost(CloudStandIn.Request r) throws IOException {
        String host = r.exchange.getRequestHeaders().getFirst("Host");
        if (host != null && host.split(":")[0].equalsIgnoreCase(HOST)) {
            return true;
        }
        CloudStandIn.send(r.exchange, 404, "text/plain", "no such path".getBytes(StandardCharsets.UTF_8));
        return false;
    }

    /**
     * Reads a multipart/form-data body: its text parts go into the request's params; returns the
     * bytes of the part that carries a filename, or null.
     */
    private static byte[] readMultipart(CloudStandIn.Request r) {
        String type = r.exchange.getRequestHeaders().getFirst("Content-Type");
        int at = type == null ? -1 : type.indexOf("boundary=");
        if (at < 0) {
            return null;
        }
        byte[] file = null;
        String boundary = "--" + type.substring(at + 9).split(";")[0].replace("\"", "").trim();
        String body = new String(r.body, StandardCharsets.ISO_8859_1);
        for (String part : body.split(Pattern.quote(boundary))) {
            int headEnd = part.indexOf("\r\n\r\n");
            if (headEnd < 0) {
                continue;
            }
            String head = "";
            for (String line : part.substring(0, headEnd).split("\r\n")) {
                if (line.toLowerCase().startsWith("content-disposition:")) {
                    head = line;
                }
            }
            String content = part.substring(headEnd + 4);
            if (content.endsWith("\r\n")) {
                content = content.substring(0, content.length() - 2);
            }
            String name = attribute(head, "name");
            if (name == null) {
                continue;
            }
            if (attribute(head, "filename") != null) {
                file = content.getBytes(StandardCharsets.ISO_8859_1);
            } else {
                r.params.put(name, new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
        return file;
    }

    private static String attribute(String head, String key) {
        for (String field : head.split(";")) {
            String[] pair = field.trim().split("=", 2);
            if (pair.length == 2 && pair[0].trim().equals(key)) {
                return pair[1].trim().replace("\"", "");
            }
        }
        return null;
    }
}
