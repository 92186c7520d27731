package standin;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the plugs' smart-config, part of the plug stand-in's process (PlugStandIn starts
 * it): how a plug that waits for the home Wi-Fi hears its SSID and password and answers. A plug
 * waits while it is off the network (silent: "set MAC silent 1"); it joins (silent off) with the
 * first SSID and password it gets, and keeps answering smart-config from then on.
 * <ul>
 * <li>EasyJoine (SmartConfigTool2): datagrams to 228.A.B.C:8888, A = len^t0, B = seq^t1 (SSID
 * bytes at 0..63, password bytes at 64..127), C = byte^t2, payload length = CRC8(len, seq, byte)^t3,
 * (t0..t3) one of the sender's 8 rows. stubs/testnet.sh carries 228.0.0.0/8 in the VXLAN kplugsc
 * to UDP 4789 here, so the plug hears every group. Each frame is tried with every row and counts
 * where the CRC-8 (Dallas/Maxim) checks; once each byte of an SSID and of a password has come
 * three times the same way, every waiting plug answers "MAC IP" (ASCII) to UDP 8889 of the sender
 * (ConfigUdpBroadcast). Eight bytes of 1 are an empty value.</li>
 * <li>SmartLink (stubs/java/com/example/smartlinklib): 'S' 'L' ssidLen SSID pwdLen pwd to UDP
 * 49000; every waiting plug answers "MAC IP" to the request's source.</li>
 * </ul>
 * Control line {@code smartconfig MAC} gives "heard=FRAMES,REQUESTS easyjoine=SSID/PWD
 * smartlink=SSID/PWD": the datagrams heard each way, and what this plug got each way ("-": none).
 */
final class PlugSmartConfig {

    private static final int[][] ROWS = {
            {15, 12, 8, 2}, {13, 8, 10, 1}, {1, 10, 13, 0}, {3, 15, 0, 6},
            {11, 8, 12, 7}, {4, 3, 2, 12}, {6, 11, 13, 8}, {2, 1, 14, 7},
    };

    private static Object lock;
    private static Map<String, PlugStandIn.Plug> plugs;
    private static final Map<PlugStandIn.Plug, String[]> got = new HashMap<>();
    private static final Map<Integer, int[]> votes = new HashMap<>(); // seq << 8 | len -> count per byte
    private static final String[] decoded = new String[2];              // SSID, password
    private static int frames, requests;

    static void start(Object lock, Map<String, PlugStandIn.Plug> plugs) throws IOException {
        PlugSmartConfig.lock = lock;
        PlugSmartConfig.plugs = plugs;
        DatagramSocket vxlan = new DatagramSocket(4789);
        DatagramSocket smartLink = new DatagramSocket(49000);
        serve(vxlan, PlugSmartConfig::multicast);
        serve(smartLink, PlugSmartConfig::request);
    }

    private interface Receiver {
        void take(DatagramSocket socket, byte[] data, DatagramPacket from) throws IOException;
    }

    private static void serve(DatagramSocket socket, Receiver receiver) {
        Thread thread = new Thread(() -> {
            byte[] buf = new byte[2048];
            while (true) {
                DatagramPacket packet = new DatagramPacket(buf, buf.length);
                try {
                    socket.receive(packet);
                    synchronized (lock) {
                        receiver.take(socket, Arrays.copyOf(buf, packet.getLength()), packet);
                    }
                } catch (IOException | RuntimeException e) {
                    e.printStackTrace();
                }
            }
        }, "smart-config");
        thread.setDaemon(true);
        thread.start();
    }

    /** One VXLAN frame: 8 bytes VXLAN, 14 Ethernet, then the IPv4 datagram. */
    private static void multicast(DatagramSocket socket, byte[] f, DatagramPacket from) throws IOException {
        int ip = 22;
        if (f.length < ip + 28 || f[20] != 8 || f[21] != 0 || f[ip + 9] != 17 || (f[ip + 16] & 0xFF) != 228) {
            return;
        }
        int udp = ip + (f[ip] & 0x0F) * 4;
        if (((f[udp + 2] & 0xFF) << 8 | f[udp + 3] & 0xFF) != 8888) {
            return;
        }
        frames++;
        int length = ((f[udp + 4] & 0xFF) << 8 | f[udp + 5] & 0xFF) - 8;
        for (int[] row : ROWS) {
            int len = (f[ip + 17] & 0xFF) ^ row[0];
            int seq = (f[ip + 18] & 0xFF) ^ row[1];
            int value = (f[ip + 19] & 0xFF) ^ row[2];
            if (seq < 128 && (seq & 0x3F) < len && crc8(len, seq, value) == (length ^ row[3])) {
                votes.computeIfAbsent(seq << 8 | len, k -> new int[256])[value]++;
                complete(seq >> 6, len);
            }
        }
        if (decoded[0] != null && decoded[1] != null) {
            InetAddress sender = InetAddress.getByAddress(Arrays.copyOfRange(f, ip + 12, ip + 16));
            answer(0, decoded[0], decoded[1], socket, new InetSocketAddress(sender, 8889));
            votes.clear();
            decoded[0] = decoded[1] = null;
        }
    }

    /** The SSID (kind 0) or password (kind 1) of that length, once each byte came three times alike. */
    private static void complete(int kind, int len) {
        byte[] bytes = new byte[len];
        for (int i = 0; i < len; i++) {
            int[] count = votes.get((kind << 6 | i) << 8 | len);
            int best = 0;
            for (int v = 1; count != null && v < 256; v++) {
                best = count[v] > count[best] ? v : best;
            }
            if (count == null || count[best] < 3) {
                return;
            }
            bytes[i] = (byte) best;
        }
        byte[] empty = new byte[8];
        Arrays.fill(empty, (byte) 1);
        decoded[kind] = Arrays.equals(bytes, empty) ? "" : new String(bytes, StandardCharsets.UTF_8);
    }

    /** One SmartLink request. */
    private static void request(DatagramSocket socket, byte[] r, DatagramPacket from) throws IOException {
        if (r.length < 4 || r[0] != 'S' || r[1] != 'L' || r.length < 4 + (r[2] & 0xFF)) {
            return;
        }
        requests++;
        int ssidLen = r[2] & 0xFF;
        String ssid = new String(r, 3, ssidLen, StandardCharsets.UTF_8);
        String pwd = new String(r, 4 + ssidLen, Math.min(r[3 + ssidLen] & 0xFF, r.length - 4 - ssidLen), StandardCharsets.UTF_8);
        answer(1, ssid, pwd, socket, from.getSocketAddress());
    }

    /** Every waiting plug takes the SSID and password (way 0 EasyJoine, 1 SmartLink), joins and answers. */
    private static void answer(int way, String ssid, String pwd, DatagramSocket socket, SocketAddress to) throws IOException {
        for (PlugStandIn.Plug p : plugs.values()) {
            if (p.silent || got.containsKey(p)) {
                got.computeIfAbsent(p, k -> new String[]{"-", "-"})[way] = ssid + "/" + pwd;
                p.silent = false;
                byte[] reply = (PlugStandIn.hex(p.mac) + " " + PlugStandIn.PLUG_IP).getBytes(StandardCharsets.US_ASCII);
                socket.send(new DatagramPacket(reply, reply.length, to));
            }
        }
    }

    static String report(PlugStandIn.Plug p) {
        String[] ways = got.getOrDefault(p, new String[]{"-", "-"});
        return "heard=" + frames + "," + requests + " easyjoine=" + ways[0] + " smartlink=" + ways[1];
    }

    /** CRC-8 Dallas/Maxim (reflected polynomial 0x8C), bit by bit. */
    private static int crc8(int... bytes) {
        int crc = 0;
        for (int b : bytes) {
            crc ^= b & 0xFF;
            for (int i = 0; i < 8; i++) {
                crc = (crc & 1) != 0 ? crc >>> 1 ^ 0x8C : crc >>> 1;
            }
        }
        return crc;
    }
}
