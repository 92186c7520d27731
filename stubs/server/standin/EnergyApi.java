// Stand-in for the cloud's energy statistics of the plugs (GET /api/device/watt, /energy/day and
// /energy/month on cloud.example), installed on the cloud's HTTP stand-in.
package standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.temporal.ChronoUnit;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;

/**
 * The plugs' energy readings, held per MAC: those of stubs/server/energy-readings.csv (mac,
 * ISO instant, Wh used up to then) and those a run adds with {@link #add}. It checks the account and
 * that the plug is one of the account's plugs in the cloud's sync list, then answers
 * {"success":true,"data":[{"<key>":"<value>"},…]}, oldest first, with the readings summed in the
 * asked time zone (timeZone=GMT±h, GMT without one): /watt the last 24 hours per hour of the day
 * (the hour's Wh / 1000 = its mean kW), /energy/day the last `days` days per day of the month
 * (kWh), /energy/month the last 12 months per month 1-12 (kWh). Periods without readings are left
 * out.
 */
public final class EnergyApi {

    static final Path FILE = Path.of("stubs/server/energy-readings.csv");
    private static final Map<String, List<Reading>> READINGS = load();

    private static final class Reading {
        final Instant time;
        final double wh;

        Reading(Instant time, double wh) {
            this.time = time;
            this.wh = wh;
        }
    }

    private EnergyApi() {
    }

    /** Adds a reading for a plug (a run's own plug). */
    public static void add(String mac, Instant time, double wh) {
        READINGS.computeIfAbsent(mac.toUpperCase(), m -> new CopyOnWriteArrayList<>()).add(new Reading(time, wh));
    }

    public static void install(CloudStandIn cloud) {
        route(cloud, "/api/device/watt", now -> now.truncatedTo(ChronoUnit.HOURS).minusHours(23),
                t -> t.truncatedTo(ChronoUnit.HOURS), ZonedDateTime::getHour);
        route(cloud, "/api/device/energy/day", null, t -> t.truncatedTo(ChronoUnit.DAYS),
                ZonedDateTime::getDayOfMonth);
        route(cloud, "/api/device/energy/month",
                now -> now.truncatedTo(ChronoUnit.DAYS).withDayOfMonth(1).minusMonths(11),
                t -> t.truncatedTo(ChronoUnit.DAYS).withDayOfMonth(1), ZonedDateTime::getMonthValue);
    }

    /**
     * One endpoint: from = the window's first period start for now (null: the last `days` days),
     * period = the start of a reading's period, key = the period's key in the answer.
     */
    private static void route(CloudStandIn cloud, String path, Function<ZonedDateTime, ZonedDateTime> from,
            Function<ZonedDateTime, ZonedDateTime> period, Function<ZonedDateTime, Integer> key) {
        cloud.route(path, r -> {
            String mac = String.valueOf(r.params.get("macAddress")).toUpperCase();
            if (!cloud.checkAccount(r)) {
                CloudStandIn.reply(r, false, "wrong account");
                return;
            }
            if (!cloud.sync.of(cloud.sync.wifi, r.params.get("username")).containsKey(mac)) {
                CloudStandIn.reply(r, false, "not the account's plug");
                return;
            }
            ZoneId zone = r.params.containsKey("timeZone") ? ZoneId.of(r.params.get("timeZone")) : ZoneOffset.UTC;
            ZonedDateTime now = ZonedDateTime.now(zone);
            ZonedDateTime start = from != null ? from.apply(now)
                    : now.truncatedTo(ChronoUnit.DAYS).minusDays(Integer.parseInt(r.params.getOrDefault("days", "30")) - 1);
            Map<ZonedDateTime, Double> sums = new TreeMap<>();
            for (Reading reading : READINGS.getOrDefault(mac, List.of())) {
                ZonedDateTime t = reading.time.atZone(zone);
                if (!t.isBefore(start) && !t.isAfter(now)) {
                    sums.merge(period.apply(t), reading.wh / 1000, Double::sum);
                }
            }
            try {
                JSONArray data = new JSONArray();
                for (Map.Entry<ZonedDateTime, Double> e : sums.entrySet()) {
                    String value = BigDecimal.valueOf(e.getValue()).stripTrailingZeros().toPlainString();
                    data.put(new JSONObject().put(String.valueOf(key.apply(e.getKey())), value));
                }
                CloudStandIn.reply(r, new JSONObject().put("success", true).put("data", data));
            } catch (JSONException e) {
                throw new IOException(e);
            }
        });
    }

    private static Map<String, List<Reading>> load() {
        Map<String, List<Reading>> readings = new ConcurrentHashMap<>();
        try {
            for (String line : Files.readAllLines(FILE, StandardCharsets.UTF_8)) {
                String[] f = line.trim().split("\\s*,\\s*");
                if (f.length == 3 && !line.startsWith("#")) {
                    readings.computeIfAbsent(f[0].toUpperCase(), m -> new CopyOnWriteArrayList<>())
                            .add(new Reading(Instant.parse(f[1]), Double.parseDouble(f[2])));
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return readings;
    }
}
