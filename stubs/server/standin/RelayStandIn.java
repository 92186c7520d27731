package standin;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import javax.crypto.Cipher;

/**
 * Stand-in for the relay server that reaches the plugs away from home, with its dispatcher. The
 * dispatcher on 127.0.0.1:29531 (sync-server.example) answers 0x81 with the relay's address,
 * 127.0.0.1:{@link #PORT}. The relay takes the 0x82 log-in (user and MD5 password, checked against
 * the accounts of the cloud stand-in) and answers it with a 16-character session key, or with
 * {@code 82 01} when the account is wrong. The requests to both come in the key "abcdef1234567890";
 * their answers go in the key the app reads them with, "REPLACE_WITH_KEY". After the log-in, frames
 * go both ways in the session key: 0x61 keep-alive (answered with {@link #interval}), 0x83 subscribe
 * (the plugs whose presence the session follows), 0x84 presence of a plug (1 = online), 0x86 the
 * latest firmware ({@link #firmware}); every other frame carries a plug's MAC and is passed to the
 * plug stand-in (its "frame" control line, in plain), and the plug's answer is brought back. A plug
 * is online when it answers the relay's 0x61; every 300 ms the relay asks each plug that a session
 * follows and pushes 0x85 when one comes or goes. Frames are those of PlugStandIn:
 * {@code 01 flag MAC len AES/CBC(key = IV)(00 seq company auth type CMD params)}.
 */
public final class RelayStandIn {

    public static final int DISPATCHER_PORT = 29531;
    public static final int PORT = 29532;
    static final String REQUEST_KEY = "abcdef1234567890";
    static final String REPLY_KEY = "REPLACE_WITH_KEY";
    static final String LINK = "FFFFFFFFFFFF";

    /** The keep-alive interval in seconds that the relay gives the app. */
    public volatile int interval = 30;
    /** The latest firmware version and its date, as 0x86 tells it. */
    public volatile String firmware = "1.0", firmwareDate = "20240101";
    /** Log-ins taken and keep-alives answered so far. */
    public final AtomicInteger logins = new AtomicInteger(), keepAlives = new AtomicInteger();

    /** One logged-in app: its socket, session key and the plugs whose presence it follows. */
    private static final class Session {
        final Socket socket;
        String key;
        volatile boolean silent;
        final Set<String> following = ConcurrentHashMap.newKeySet();

        Session(Socket socket) {
            this.socket = socket;
        }
    }

    private final CloudStandIn cloud;
    private final PlugStandIn.Remote plugs;
    private final ServerSocket dispatcher = new ServerSocket();
    private final ServerSocket relay = new ServerSocket();
    private final List<Session> sessions = new CopyOnWriteArrayList<>();
    private final Map<String, Boolean> online = new ConcurrentHashMap<>();
    private final Map<String, byte[]> headers = new ConcurrentHashMap<>(); // company auth type, per MAC
    private final Map<String, Integer> lockBits = new ConcurrentHashMap<>(); // the plug's flag bit 2
    private final AtomicInteger sequence = new AtomicInteger();
    private final SecureRandom random = new SecureRandom();
    private volatile boolean stopped;

    private RelayStandIn(CloudStandIn cloud, PlugStandIn.Remote plugs) throws IOException {
        this.cloud = cloud;
        this.plugs = plugs;
    }

    /** Starts the dispatcher and the relay; log-ins are checked against cloud, plug frames go to plugs. */
    public static RelayStandIn start(CloudStandIn cloud, PlugStandIn.Remote plugs) throws IOException {
        RelayStandIn standIn = new RelayStandIn(cloud, plugs);
        InetAddress local = InetAddress.getByName("127.0.0.1");
        standIn.dispatcher.bind(new InetSocketAddress(local, DISPATCHER_PORT));
        standIn.relay.bind(new InetSocketAddress(local, PORT));
        standIn.daemon(() -> standIn.accept(standIn.dispatcher, standIn::dispatch));
        standIn.daemon(() -> standIn.accept(standIn.relay, standIn::serve));
        standIn.daemon(standIn::watch);
        return standIn;
    }

    public void stop() throws IOException {
        stopped = true;
        dispatcher.close();
        relay.close();
        for (Session s : sessions) {
            s.socket.close();
        }
    }

    /** The relay stops answering the sessions open now, as if their link had broken; new log-ins are answered. */
    public void silence() {
        for (Session s : sessions) {
            s.silent = true;
        }
    }

    private void daemon(Runnable task) {
        Thread thread = new Thread(task, "relay");
        thread.setDaemon(true);
        thread.start();
    }

    private interface Connection {
        void run(Socket socket) throws IOException;
    }

    private void accept(ServerSocket server, Connection connection) {
        while (!stopped) {
            try {
                Socket socket = server.accept();
                daemon(() -> {
                    try (socket) {
                        connection.run(socket);
                    } catch (IOException e) {
                        // the app closed the link
                    }
                });
            } catch (IOException e) {
                // closed by stop()
            }
        }
    }

    /** The dispatcher: 0x81 gives the relay's address, 127.0.0.1 and PORT. */
    private void dispatch(Socket socket) throws IOException {
        DataInputStream in = new DataInputStream(socket.getInputStream());
        while (true) {
            byte[] f = read(in);
            byte[] plain = open(f, REQUEST_KEY);
            if (plain != null && plain[7] == (byte) 0x81) {
                byte[] answer = ByteBuffer.allocate(7).put((byte) 0x81).put(relay.getInetAddress().getAddress())
                        .putShort((short) PORT).array();
                write(socket, frame(0x40, LINK, REPLY_KEY, plain, answer));
            }
        }
    }

    /** One app's link to the relay: the log-in first, then its frames. */
    private void serve(Socket socket) throws IOException {
        Session session = new Session(socket);
        DataInputStream in = new DataInputStream(socket.getInputStream());
        try {
            while (true) {
                byte[] f = read(in);
                if (session.key == null) {
                    logIn(session, f);
                } else if (!session.silent) {
                    handle(session, f);
                }
            }
        } finally {
            sessions.remove(session);
        }
    }

    private void logIn(Session session, byte[] f) throws IOException {
        byte[] plain = open(f, REQUEST_KEY);
        if (plain == null || plain[7] != (byte) 0x82) {
            return;
        }
        int at = 8;
        String user = new String(plain, at + 1, plain[at], StandardCharsets.UTF_8);
        at += 1 + plain[at];
        String password = new String(plain, at + 1, plain[at], StandardCharsets.UTF_8);
        ByteArrayOutputStream answer = new ByteArrayOutputStream();
        answer.write(0x82);
        if (password.equals(cloud.passwordOf(user))) {
            StringBuilder key = new StringBuilder();
            String chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
            while (key.length() < 16) {
                key.append(chars.charAt(random.nextInt(chars.length())));
            }
            answer.write(0);
            answer.writeBytes(key.toString().getBytes(StandardCharsets.US_ASCII));
            session.key = key.toString();
            sessions.add(session);
            logins.incrementAndGet();
        } else {
            answer.write(1);
        }
        write(session.socket, frame(0x40, LINK, REPLY_KEY, plain, answer.toByteArray()));
    }

    private void handle(Session session, byte[] f) throws IOException {
        byte[] plain = open(f, session.key);
        if (plain == null || plain.length < 8) {
            return;
        }
        String mac = PlugStandIn.hex(Arrays.copyOfRange(f, 2, 8));
        byte cmd = plain[7];
        if (!mac.equals(LINK)) {
            headers.put(mac, Arrays.copyOfRange(plain, 3, 7));
        }
        switch (cmd) {
            case 0x61:
                keepAlives.incrementAndGet();
                write(session.socket, frame(0x40, LINK, session.key, plain, new byte[]{0x61, (byte) (interval >> 8), (byte) interval}));
                break;
            case (byte) 0x83: // on, then the event kind: 0x85 presence, or 0x06 the plug's state, which
                              // carries nothing here (the plug stand-in pushes it on the home network only)
                if (plain.length >= 10 && plain[9] == (byte) 0x85) {
                    if (plain[8] != 0) {
                        session.following.add(mac);
                    } else {
                        session.following.remove(mac);
                    }
                }
                break;
            case (byte) 0x84:
                boolean present = ask(mac);
                online.put(mac, present);
                write(session.socket, about(mac, session.key, new byte[]{(byte) 0x84, (byte) (present ? 1 : 0)}));
                break;
            case (byte) 0x86:
                ByteArrayOutputStream answer = new ByteArrayOutputStream();
                answer.write(0x86);
                for (String s : new String[]{firmwareDate, firmware}) {
                    answer.write(s.length());
                    answer.writeBytes(s.getBytes(StandardCharsets.UTF_8));
                }
                write(session.socket, about(mac, session.key, answer.toByteArray()));
                break;
            default:
                for (byte[] reply : pass(ByteBuffer.allocate(9 + plain.length).put((byte) 1).put((byte) (f[1] & ~0x40))
                        .put(f, 2, 6).put((byte) plain.length).put(plain).array())) {
                    byte[] body = Arrays.copyOfRange(reply, 9, reply.length);
                    write(session.socket, frame(reply[1] | 0x40, mac, session.key, body, Arrays.copyOfRange(body, 7, body.length)));
                }
        }
    }

    /** Frames to the plug stand-in, in plain; its answers (plain frames), none when no plug answered. */
    private List<byte[]> pass(byte[] frame) throws IOException {
        String line = plugs.command("frame " + PlugStandIn.hex(frame));
        List<byte[]> answers = new ArrayList<>();
        if (line != null && !line.equals("none")) {
            for (String hex : line.split(" ")) {
                byte[] answer = PlugStandIn.unhex(hex);
                lockBits.put(PlugStandIn.hex(Arrays.copyOfRange(answer, 2, 8)), answer[1] & 0x04);
                answers.add(answer);
            }
        }
        return answers;
    }

    /** True when the plug answers the relay's heartbeat (0x61 and the time). */
    private boolean ask(String mac) throws IOException {
        byte[] header = headers.getOrDefault(mac, new byte[]{(byte) 0xCA, (byte) 0xFD, 0x66, 0x11});
        byte[] plain = ByteBuffer.allocate(12).put((byte) 0).putShort((short) sequence.incrementAndGet()).put(header)
                .put((byte) 0x61).putInt((int) (System.currentTimeMillis() / 1000)).array();
        return !pass(ByteBuffer.allocate(9 + plain.length).put((byte) 1).put((byte) 0).put(PlugStandIn.unhex(mac))
                .put((byte) plain.length).put(plain).array()).isEmpty();
    }

    /** Every 300 ms: asks the plugs that sessions follow and pushes 0x85 when one came or went. */
    private void watch() {
        while (!stopped) {
            try {
                Thread.sleep(300);
                for (Session s : sessions) {
                    for (String mac : s.following) {
                        boolean present = ask(mac);
                        Boolean was = online.put(mac, present);
                        if (was != null && was != present) {
                            for (Session t : sessions) {
                                if (!t.silent && t.following.contains(mac)) {
                                    write(t.socket, about(mac, t.key, new byte[]{(byte) 0x85, 0, (byte) (present ? 1 : 0)}));
                                }
                            }
                        }
                    }
                }
            } catch (IOException | InterruptedException e) {
                // a session closed under it: the next round goes on
            }
        }
    }

    /** The relay's own frame about a plug, with the plug's header and its lock bit. */
    private byte[] about(String mac, String key, byte[] inner) {
        byte[] plain = new byte[7];
        System.arraycopy(headers.getOrDefault(mac, new byte[4]), 0, plain, 3, 4);
        return frame(0x40 | lockBits.getOrDefault(mac, 0), mac, key, plain, inner);
    }

    /** A frame: header bytes (company, auth, type) from the plain body given, then inner. */
    private byte[] frame(int flag, String mac, String key, byte[] plainOf, byte[] inner) {
        byte[] plain = ByteBuffer.allocate(7 + inner.length).put((byte) 0).putShort((short) sequence.incrementAndGet())
                .put(plainOf, 3, 4).put(inner).array();
        byte[] body = PlugStandIn.crypt(Cipher.ENCRYPT_MODE, plain, key);
        return ByteBuffer.allocate(9 + body.length).put((byte) 1).put((byte) flag).put(PlugStandIn.unhex(mac))
                .put((byte) body.length).put(body).array();
    }

    private static byte[] read(DataInputStream in) throws IOException {
        byte[] head = new byte[9];
        in.readFully(head);
        byte[] f = Arrays.copyOf(head, 9 + (head[8] & 0xFF));
        in.readFully(f, 9, head[8] & 0xFF);
        return f;
    }

    /** The plain body of a frame (decrypted when flag bit 6 says so), or null. */
    private static byte[] open(byte[] f, String key) {
        byte[] body = Arrays.copyOfRange(f, 9, f.length);
        byte[] plain = (f[1] & 0x40) == 0 ? body : PlugStandIn.crypt(Cipher.DECRYPT_MODE, body, key);
        return plain == null || plain.length < 8 ? null : plain;
    }

    private static void write(Socket socket, byte[] frame) throws IOException {
        synchronized (socket) {
            OutputStream out = socket.getOutputStream();
            out.write(frame);
            out.flush();
        }
    }
}
