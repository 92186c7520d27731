package standin;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the Wi-Fi plugs on the home network: one process plays one or more plugs on UDP
 * 28530, each with its MAC, its own 16-character key and its state in memory (power, lock,
 * heartbeat interval, firmware version, timers, anti-theft, meter, RF remotes and their timers,
 * countdown, which it reports as the seconds left). It reads the frames CommandBuilder builds and answers as ReceivedDataParser reads:
 * {@code 01 flag MAC len AES/CBC(key = IV)(00 seq company auth type CMD params)}, flag bit 1 set
 * (from a device on the LAN) and bit 2 = locked. Discovery (0x23) comes and goes in the key
 * "abcdef1234567890" and announces the plug's IP and own key; the plug answers every other frame
 * in the key it came in. Replies go to port 28530 of the sender.
 * <p>
 * The app's listener holds 28530 here, so the plugs run in the network namespace of
 * stubs/testnet.sh ({@link #NETNS}, address {@link #PLUG_IP}):
 * {@code ip netns exec kplug java -cp target/test-classes standin.PlugStandIn [-i SECONDS] MAC[:KEY[:TYPE]]...}
 * (KEY defaults to "plug" + MAC, TYPE, the device type byte in hex, to 11; -i is the heartbeat
 * interval it reports, 30 s by default). It prints "ready" once it listens, then answers one line
 * on stdout for each control line on stdin: {@code get MAC} gives "on=0 locked=0 …" (rf: each RF
 * address code's last mode and value, rfrecords: each RF timer's 12 bytes);
 * {@code timers MAC} gives its timer records in hex (idx weekOn hour min sw(4), the plug's own UTC
 * time), {@code antitheft MAC} its anti-theft record in hex (flag start(4) end(4) repeat);
 * {@code set MAC on|locked|silent|interval|version|meter VALUE} gives "ok" (setting "on" is a
 * press of the plug's button and is pushed to the app as 0x06; a silent plug answers nothing;
 * meter is "power,pf*100,kWh*10,reactive*100"); {@code frame HEX} is a frame that the relay
 * stand-in passes on in plain (flag bit 6 clear), answered by the plugs' answer frames, in plain
 * too, in hex, or "none". It ends with stdin. Tests use {@link #launch}.
 */
public final class PlugStandIn {

    public static final String NETNS = "kplug";
    public static final String HOST_IP = "10.231.7.1";
    public static final String PLUG_IP = "10.231.7.2";
    static final String DISCOVERY_KEY = "abcdef1234567890";
    static final int PORT = 28530;
    static final byte COMPANY = (byte) 0xCA;
    static final byte[] AUTH = {(byte) 0xFD, 0x66};
    static final byte[] ON = {0, 0, (byte) 0xFF, (byte) 0xFF};
    static final byte[] OFF = {0, 0, 0, (byte) 0xFF};

    /** One plug and what it keeps. */
    static final class Plug {
        final byte[] mac;
        final String key;
        final byte type;
        boolean on, locked, silent;
        int interval, beats;
        String version = "1.0";
        final int[] meter = new int[4];
        final TreeMap<Byte, byte[]> timers = new TreeMap<>();            // idx weekOn hour min sw(4)
        byte[] antiThief = new byte[10];                                  // flag start(4) end(4) repeat
        final Map<String, String> rf = new TreeMap<>();                   // address code -> last mode:value
        final Map<String, TreeMap<Byte, byte[]>> rfTimers = new TreeMap<>(); // address -> 12-byte records
        byte[] countDown;                                                 // idx flag stopSec(4) sw(4)

        Plug(String spec, int interval) {
            String[] part = spec.split(":");
            mac = unhex(part[0]);
            key = part.length > 1 && !part[1].isEmpty() ? part[1] : "plug" + part[0].toUpperCase();
            type = part.length > 2 ? (byte) Integer.parseInt(part[2], 16) : 0x11;
            this.interval = interval;
        }
    }

    private final Map<String, Plug> plugs = new LinkedHashMap<>();
    private final DatagramSocket socket;
    private InetAddress app;
    private short sequence;
    private List<String> relayed; // while a frame from the relay stand-in is answered: the answers, plain

    private PlugStandIn(DatagramSocket socket) {
        this.socket = socket;
    }

    public static void main(String[] args) throws Exception {
        int interval = 30;
        int i = 0;
        if (args.length > 1 && args[0].equals("-i")) {
            interval = Integer.parseInt(args[1]);
            i = 2;
        }
        PlugStandIn stand = new PlugStandIn(new DatagramSocket(PORT));
        for (; i < args.length; i++) {
            Plug plug = new Plug(args[i], interval);
            stand.plugs.put(hex(plug.mac), plug);
        }
        Thread udp = new Thread(stand::serve, "plugs");
        udp.setDaemon(true);
        udp.start();
        PlugSmartConfig.start(stand, stand.plugs);
        System.out.println("ready");
        System.out.flush();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            System.out.println(stand.control(line));
            System.out.flush();
        }
    }

    private void serve() {
        byte[] buf = new byte[512];
        while (true) {
            DatagramPacket packet = new DatagramPacket(buf, buf.length);
            try {
                socket.setSoTimeout(500);
                socket.receive(packet);
                receive(Arrays.copyOf(buf, packet.getLength()), packet.getAddress());
            } catch (SocketTimeoutException e) {
                // nothing came: only time passes
            } catch (IOException | RuntimeException e) {
                e.printStackTrace();
            }
            tick();
        }
    }

    private synchronized void receive(byte[] f, InetAddress from) throws IOException {
        if (f.length < 9 || f[0] != 1 || f.length < 9 + (f[8] & 0xFF)) {
            return;
        }
        String to = hex(Arrays.copyOfRange(f, 2, 8));
        byte[] body = Arrays.copyOfRange(f, 9, 9 + (f[8] & 0xFF));
        boolean broadcast = to.equals("FFFFFFFFFFFF");
        for (Plug p : plugs.values()) {
            if (p.silent || !broadcast && !to.equals(hex(p.mac))) {
                continue;
            }
            String key = p.key;
            byte[] plain = (f[1] & 0x40) == 0 ? body : crypt(Cipher.DECRYPT_MODE, body, key);
            if (plain == null) {
                plain = crypt(Cipher.DECRYPT_MODE, body, key = DISCOVERY_KEY);
            }
            if (plain == null || plain.length < 8
                    || broadcast && (plain[7] != 0x23 || plain[3] != COMPANY || plain[6] != p.type)) {
                continue;
            }
            app = from;
            byte[] inner = answer(p, plain[7], Arrays.copyOfRange(plain, 8, plain.length), (f[1] & 0x04) != 0);
            if (inner != null) {
                send(p, key, inner, from);
            }
        }
    }

    /** The reply to one command (CMD and what follows), or null for a command it doesn't know. */
    private byte[] answer(Plug p, byte cmd, byte[] a, boolean lockFlag) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(cmd);
        switch (cmd) {
            case 0x23:
                try (DatagramSocket probe = new DatagramSocket()) {
                    probe.connect(app, PORT);
                    out.writeBytes(probe.getLocalAddress().getAddress());
                }
                out.writeBytes(p.mac);
                out.write(0);
                out.writeBytes(p.key.getBytes(StandardCharsets.US_ASCII));
                break;
            case 0x01:
            case 0x02: // 0x02 with mask 0 only asks
                if (a.length >= 4 && a[3] != 0) {
                    p.on = a[2] == (byte) 0xFF;
                }
                out.writeBytes(p.on ? ON : OFF);
                break;
            case 0x03: p.timers.put(a[1], Arrays.copyOfRange(a, 1, 9)); out.write(0); break;
            case 0x04: out.write(0); p.timers.values().forEach(out::writeBytes); break;
            case 0x05: p.timers.remove(a[1]); out.write(0); break;
            case 0x09: p.antiThief = Arrays.copyOf(a, 10); out.write(0); break;
            case 0x0A: out.writeBytes(p.antiThief); break;
            case 0x0B:
                out.writeBytes(bcd(p.on ? p.meter[0] : 0, 2));
                out.writeBytes(bcd(p.meter[1], 2));
                out.writeBytes(bcd(p.meter[2], 4));
                out.writeBytes(bcd(p.meter[3], 4));
                break;
            case 0x0D: p.rf.put(hex(Arrays.copyOfRange(a, 1, 3)), a[3] + ":" + hex(new byte[]{a[6]})); out.write(0); break;
            case 0x0E: rfTimers(p, a).put(a[2], Arrays.copyOfRange(a, 2, 14)); out.write(0); break;
            case 0x0F: out.write(a, 0, 2); rfTimers(p, a).values().forEach(out::writeBytes); break;
            case 0x10: rfTimers(p, a).remove(a[2]); out.write(0); break;
            case 0x11:
                p.countDown = ByteBuffer.allocate(10).put(a[1]).put(a[2])
                        .putInt(now() + ByteBuffer.wrap(a, 3, 4).getInt()).put(a, 7, 4).array();
                out.write(0);
                break;
            case 0x12: // the time left in seconds, as the screen shows it
                out.write(0);
                if (p.countDown != null) {
                    out.writeBytes(ByteBuffer.allocate(10).put(p.countDown, 0, 2).putInt(left(p)).put(p.countDown, 6, 4).array());
                }
                break;
            case 0x13: p.countDown = null; out.write(0); break;
            case 0x24: p.locked = lockFlag; out.writeBytes(p.mac); break;
            case 0x61: p.beats++; out.write(p.interval >> 8); out.write(p.interval); break;
            case 0x62:
                for (String s : new String[]{"plug", p.version, "standin"}) {
                    out.write(s.length());
                    out.writeBytes(s.getBytes(StandardCharsets.UTF_8));
                }
                break;
            case 0x65: p.version = new String(a, 1, a[0], StandardCharsets.UTF_8); out.write(0); break;
            default:
                return null;
        }
        return out.toByteArray();
    }

    private static TreeMap<Byte, byte[]> rfTimers(Plug p, byte[] a) {
        return p.rfTimers.computeIfAbsent(hex(Arrays.copyOfRange(a, 0, 2)), k -> new TreeMap<>());
    }

    /** A countdown that has run out switches the plug, which tells the app. */
    private synchronized void tick() {
        for (Plug p : plugs.values()) {
            if (p.countDown != null && ByteBuffer.wrap(p.countDown, 2, 4).getInt() <= now()) {
                p.on = p.countDown[8] == (byte) 0xFF;
                p.countDown = null;
                push(p);
            }
        }
    }

    /** The unsolicited state (0x06) to the app the plug last heard from. */
    private void push(Plug p) {
        if (app != null && !p.silent) {
            try {
                send(p, p.key, ByteBuffer.allocate(5).put((byte) 0x06).put(p.on ? ON : OFF).array(), app);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private void send(Plug p, String key, byte[] inner, InetAddress to) throws IOException {
        byte[] plain = ByteBuffer.allocate(7 + inner.length).put((byte) 0).putShort(++sequence)
                .put(COMPANY).put(AUTH).put(p.type).put(inner).array();
        byte[] body = relayed != null ? plain : crypt(Cipher.ENCRYPT_MODE, plain, key);
        byte[] frame = ByteBuffer.allocate(9 + body.length).put((byte) 1)
                .put((byte) ((relayed != null ? 0x02 : 0x42) | (p.locked ? 0x04 : 0))).put(p.mac).put((byte) body.length).put(body).array();
        if (relayed != null) {
            relayed.add(hex(frame));
            return;
        }
        socket.send(new DatagramPacket(frame, frame.length, to, PORT));
    }

    private synchronized String control(String line) {
        String[] w = line.trim().split("\\s+");
        if (w[0].equals("frame") && w.length == 2) {
            return relay(unhex(w[1]));
        }
        Plug p = w.length > 1 ? plugs.get(w[1].toUpperCase()) : null;
        if (p == null) {
            return "error: no plug in " + line;
        }
        if (w[0].equals("smartconfig")) {
            return PlugSmartConfig.report(p);
        }
        if (w[0].equals("get")) {
            StringBuilder rf = new StringBuilder();
            p.rf.forEach((addr, mode) -> rf.append(rf.length() > 0 ? "," : "").append(addr).append(':').append(mode));
            int rfTimers = p.rfTimers.values().stream().mapToInt(Map::size).sum();
            StringBuilder records = new StringBuilder();
            p.rfTimers.forEach((addr, r) -> r.values().forEach(t -> records.append(records.length() > 0 ? "," : "")
                    .append(addr).append(':').append(hex(t))));
            return "on=" + bit(p.on) + " locked=" + bit(p.locked) + " silent=" + bit(p.silent)
                    + " interval=" + p.interval + " beats=" + p.beats + " version=" + p.version
                    + " timers=" + p.timers.size() + " antitheft=" + (p.antiThief[0] & 0xFF)
                    + " countdown=" + (p.countDown == null ? -1 : left(p))
                    + " rf=" + rf + " rftimers=" + rfTimers + " rfrecords=" + records;
        }
        if (w[0].equals("timers")) {
            return String.join(" ", p.timers.values().stream().map(PlugStandIn::hex).toArray(String[]::new));
        }
        if (w[0].equals("antitheft")) {
            return hex(p.antiThief);
        }
        if (w[0].equals("set") && w.length == 4) {
            switch (w[2]) {
                case "on": p.on = w[3].equals("1"); push(p); return "ok";
                case "locked": p.locked = w[3].equals("1"); return "ok";
                case "silent": p.silent = w[3].equals("1"); return "ok";
                case "interval": p.interval = Integer.parseInt(w[3]); return "ok";
                case "version": p.version = w[3]; return "ok";
                case "meter":
                    String[] m = w[3].split(",");
                    for (int i = 0; i < 4; i++) {
                        p.meter[i] = Integer.parseInt(m[i]);
                    }
                    return "ok";
                default:
            }
        }
        return "error: " + line;
    }

    /** A frame that the relay stand-in passes on (RelayStandIn), in plain; the plugs' answers, in plain. */
    private String relay(byte[] frame) {
        relayed = new ArrayList<>();
        try {
            receive(frame, app);
            return relayed.isEmpty() ? "none" : String.join(" ", relayed);
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            return "none";
        } finally {
            relayed = null;
        }
    }

    /** A plug process that a test started in the test network; {@link #command} is one control line. */
    public static final class Remote {
        private final Process process;
        private final BufferedReader out;
        private final PrintWriter in;

        Remote(Process process) {
            this.process = process;
            out = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8));
            in = new PrintWriter(process.getOutputStream(), true);
        }

        public synchronized String command(String line) throws IOException {
            in.println(line);
            return out.readLine();
        }

        /** The "get" answer of one plug, field by field. */
        public Map<String, String> state(String mac) throws IOException {
            Map<String, String> state = new HashMap<>();
            for (String field : command("get " + mac).split(" ")) {
                int eq = field.indexOf('=');
                state.put(field.substring(0, eq), field.substring(eq + 1));
            }
            return state;
        }

        public void stop() throws InterruptedException {
            process.destroy();
            process.waitFor();
        }
    }

    /** Starts plugs (the arguments of main) in the test network, once they listen; log: target/plugs.log. */
    public static Remote launch(String... args) throws Exception {
        network();
        String classes = Paths.get(PlugStandIn.class.getResource("PlugStandIn.class").toURI()).getParent().getParent().toString();
        List<String> command = new ArrayList<>(List.of("ip", "netns", "exec", NETNS,
                Paths.get(System.getProperty("java.home"), "bin", "java").toString(), "-cp", classes, PlugStandIn.class.getName()));
        command.addAll(Arrays.asList(args));
        Process process = new ProcessBuilder(command)
                .redirectError(ProcessBuilder.Redirect.appendTo(new File("target/plugs.log"))).start();
        Remote remote = new Remote(process);
        String first = remote.out.readLine();
        if (!"ready".equals(first)) {
            remote.stop();
            throw new IOException("the plug stand-in did not start (see target/plugs.log): " + first);
        }
        return remote;
    }

    /** Creates the test network (stubs/testnet.sh up) where it or its multicast route is missing. */
    public static void network() throws IOException, InterruptedException {
        if (!new File("/var/run/netns/" + NETNS).exists() || !new File("/sys/class/net/kplugsc").exists()) {
            File log = new File("target/plugs.log");
            int exit = new ProcessBuilder("stubs/testnet.sh", "up").redirectErrorStream(true)
                    .redirectOutput(ProcessBuilder.Redirect.appendTo(log)).start().waitFor();
            if (exit != 0) {
                throw new IOException("stubs/testnet.sh up failed (see " + log + ")");
            }
        }
    }

    private static int now() {
        return (int) (System.currentTimeMillis() / 1000);
    }

    private static int left(Plug p) {
        return ByteBuffer.wrap(p.countDown, 2, 4).getInt() - now();
    }

    private static int bit(boolean b) {
        return b ? 1 : 0;
    }

    /** A decimal number as that many bytes of BCD, as the meter reply carries it. */
    private static byte[] bcd(int value, int bytes) {
        return unhex(String.format("%0" + bytes * 2 + "d", value));
    }

    static byte[] crypt(int mode, byte[] data, String key) {
        try {
            byte[] k = key.getBytes(StandardCharsets.US_ASCII);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(mode, new SecretKeySpec(k, "AES"), new IvParameterSpec(k));
            return cipher.doFinal(data);
        } catch (GeneralSecurityException e) {
            return null;
        }
    }

    static String hex(byte[] bytes) {
        StringBuilder s = new StringBuilder();
        for (byte b : bytes) {
            s.append(String.format("%02X", b));
        }
        return s.toString();
    }

    static byte[] unhex(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }
}
