/*
 * Stand-in for the app's servers, which can't be had: the IMCP messaging server (both the default
 * server "s1.messaging.example:2011", which answers types 1, 2, 3 and 57, and the "ap" server that
 * the type-3 configuration reply names) and the HTTP file server behind the fu/fd/cu/cd/pu/pd/vu/vd
 * URLs (FileServer). One process on 127.0.0.1 (where the hosts file puts the default server name),
 * everything in memory. stdout stands in for the SMS
 * gateway: "SMS to <phone>: <code>".
 *
 * Frames (big-endian): int length = 10 + N, short marker (0x123 request or push, carrying a type;
 * 0x124 reply, carrying a status), int txn, byte payload type (0 none, 1 text, 2 "k=v" lines,
 * 3 JSON), byte status, N bytes of UTF-8 body. A reply echoes the request's txn; pushes take txns
 * from 0x40000000 up, outside the client's counters. Incoming 0x124 (acks) are ignored.
 *
 * Run: java server.ImcpServer [port]   (IMCP on port, default 2011; HTTP on port + 1).
 */
package server;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

public final class ImcpServer {

    static final int REQUEST = 0x123;
    static final int REPLY = 0x124;
    static final int MAX_LENGTH = 16000;
    static final String REALM = "leju";
    /** Keep-alive period handed out at login, in seconds. */
    static final String EXPIRE = "600";

    /** An account: registered, or pending (an SMS code was sent, no login yet). */
    static final class User {
        final String phone;
        final String uid;
        /** md5 hex of the password, or of the last SMS code while pending. */
        String password;
        boolean registered;
        String name = "";
        String head = "";
        int piv;
        int blv;
        final Set<String> black = new LinkedHashSet<>();
        /** Nonces of recent 401 challenges; a login digest may use any of them. */
        final List<String> nonces = new ArrayList<>();

        User(String phone, String uid) {
            this.phone = phone;
            this.uid = uid;
        }
    }

    /** One frame, received or to be sent. code is the type of a request/push, the status of a reply. */
    static final class Frame {
        int marker;
        int code;
        int txn;
        int ptype;
        String body;

        Frame(int marker, int code, int txn, int ptype, String body) {
            this.marker = marker;
            this.code = code;
            this.txn = txn;
            this.ptype = ptype;
            this.body = body;
        }

        byte[] toBytes() {
            byte[] b = body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
            ByteBuffer bb = ByteBuffer.allocate(14 + b.length);
            bb.putInt(10 + b.length).putShort((short) marker).putShort((short) code).putInt(txn);
            bb.put((byte) ptype).put((byte) 0).put(b);
            return bb.array();
        }
    }

    /** One client connection; its thread reads requests and writes the replies. */
    final class Conn implements Runnable {
        final Socket socket;
        final DataOutputStream out;
        User user;
        String token;
        boolean challenged;

        Conn(Socket socket) throws IOException {
            this.socket = socket;
            this.out = new DataOutputStream(socket.getOutputStream());
        }

        @Override
        public void run() {
            try {
                DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
                while (true) {
                    int length = in.readInt();
                    if (length < 10 || length > MAX_LENGTH) {
                        throw new IOException("frame length out of range: " + length);
                    }
                    int marker = in.readUnsignedShort();
                    int code = in.readShort();
                    int txn = in.readInt();
                    int ptype = in.readByte();
                    in.readByte();
                    byte[] body = new byte[length - 10];
                    in.readFully(body);
                    if (marker != REQUEST) {
                        continue;
                    }
                    Frame req = new Frame(marker, code, txn, ptype, new String(body, StandardCharsets.UTF_8));
                    Frame reply;
                    try {
                        synchronized (ImcpServer.this) {
                            reply = handle(this, req);
                        }
                    } catch (RuntimeException e) {
                        e.printStackTrace();
                        reply = reply(req, 400);
                    }
                    if (reply != null && !unanswered.contains(req.code)) {
                        send(reply);
                    }
                }
            } catch (IOException e) {
                // the client closed the link, or sent a broken frame
            } finally {
                close();
            }
        }

        synchronized void send(Frame f) throws IOException {
            byte[] b = f.toBytes();
            if (b.length - 4 > MAX_LENGTH) {
                System.err.println("frame of type/status " + f.code + " too long (" + b.length + "), sending 500");
                b = new Frame(f.marker, f.marker == REPLY ? 500 : f.code, f.txn, 0, null).toBytes();
            }
            out.write(b);
            out.flush();
        }

        void close() {
            synchronized (ImcpServer.this) {
                conns.remove(this);
                if (user != null && online.get(user.uid) == this) {
                    online.remove(user.uid);
                }
            }
            try {
                socket.close();
            } catch (IOException ignore) {
            }
        }
    }

    final Map<String, User> byPhone = new HashMap<>();
    final Map<String, User> byUid = new HashMap<>();
    /** uid to the connection it last logged in on. */
    private final Map<String, Conn> online = new HashMap<>();
    /** session token to uid, for the HTTP requests. */
    private final Map<String, String> tokens = new HashMap<>();
    /** phone to the text of the last SMS sent to it. */
    private final Map<String, String> sms = new HashMap<>();
    private final Set<Conn> conns = new LinkedHashSet<>();
    /** Request types handled but left unanswered, as by a server that hangs (for the client's timeouts). */
    public final Set<Integer> unanswered = java.util.concurrent.ConcurrentHashMap.newKeySet();
    private final SecureRandom random = new SecureRandom();
    private final AtomicInteger pushTxn = new AtomicInteger(0x40000000);
    private int nextUid = 10001;
    private String latestVersion;
    private String upgradeInfo = "";
    private String upgradeUrl = "";
    private ServerSocket listener;
    FileServer files;
    /** The name that the app's ServerConfig gives for its default server. */
    static final String DEFAULT_SERVER = "s1.messaging.example";
    String host = "127.0.0.1";
    /** The requests of the circle, share and activity parts, each in a class of its own. */
    final CircleService circles = new CircleService(this);
    private final Part[] parts = {circles, new ShareService(this), new ActivityService(this)};

    /** Answers the request types of one part of the app; null when the type is not its own. */
    interface Part {
        Frame handle(User user, Frame req);
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 2011;
        ImcpServer server = new ImcpServer();
        server.start(port);
        System.out.println("IMCP on " + server.host + ":" + server.getPort() + ", HTTP on " + server.host + ":" + server.getHttpPort());
        Thread.currentThread().join();
    }

    /**
     * Starts listening on port (0: any free port) and HTTP on port + 1 (0: any), at the loopback
     * address that the default server name resolves to (127.0.0.1 with the project's hosts file).
     * After stop it starts again with its accounts and files kept.
     */
    public synchronized void start(int port) throws IOException {
        host = InetAddress.getByName(DEFAULT_SERVER).getHostAddress();
        listener = new ServerSocket(port, 50, InetAddress.getByName(host));
        if (files == null) {
            files = new FileServer(this, host, port == 0 ? 0 : port + 1);
        } else {
            files.listen(host, port == 0 ? 0 : port + 1);
        }
        Thread accept = new Thread(() -> {
            while (!listener.isClosed()) {
                try {
                    Conn c = new Conn(listener.accept());
                    synchronized (ImcpServer.this) {
                        conns.add(c);
                    }
                    Thread t = new Thread(c, "imcp-conn");
                    t.setDaemon(true);
                    t.start();
                } catch (IOException e) {
                    // closed by stop()
                }
            }
        }, "imcp-accept");
        accept.setDaemon(true);
        accept.start();
    }

    public synchronized void stop() {
        try {
            listener.close();
        } catch (IOException ignore) {
        }
        files.stop();
        for (Conn c : new ArrayList<>(conns)) {
            try {
                c.socket.close();
            } catch (IOException ignore) {
            }
        }
    }

    public int getPort() {
        return listener.getLocalPort();
    }

    public int getHttpPort() {
        return files.getPort();
    }

    /** The part of the given class (e.g. ShareService), for tests that seed or inspect its data. */
    public <T> T part(Class<T> type) {
        for (Part p : parts) {
            if (type.isInstance(p)) {
                return type.cast(p);
            }
        }
        return null;
    }

    /**
     * Sends a push (0x123) to the connection uid last logged in on; false if it is not online.
     * Types 22-24, 37, 38, 40 and 54 have listeners in the client; a type of 55 or more breaks it.
     * 54 (forced offline, sent when the account logs in elsewhere) also ends the session.
     */
    public boolean push(String uid, int type, int ptype, String body) {
        Conn c;
        synchronized (this) {
            c = online.get(uid);
        }
        if (c == null) {
            return false;
        }
        try {
            c.send(new Frame(REQUEST, type, pushTxn.getAndIncrement(), body == null ? 0 : ptype, body));
            if (type == 54) {
                // forced offline: the session ends with the notice
                c.close();
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** Adds (or resets) a registered account with the given plain password; returns its uid. */
    public synchronized String addUser(String phone, String password) {
        User u = user(phone);
        u.password = md5hex(password);
        u.registered = true;
        return u.uid;
    }

    /** Adds (or resets) a registered account that also has a display name; returns its uid. */
    public synchronized String addUser(String phone, String password, String name) {
        addUser(phone, password);
        byPhone.get(phone).name = name;
        return byPhone.get(phone).uid;
    }

    public synchronized String uidOf(String phone) {
        User u = byPhone.get(phone);
        return u == null ? null : u.uid;
    }

    /** The last code or password "sent" by SMS to phone, or null. */
    public synchronized String lastSms(String phone) {
        return sms.get(phone);
    }

    public synchronized boolean isOnline(String uid) {
        return online.containsKey(uid);
    }

    /** The version that type 53 offers; null (the default) offers the client's own, i.e. no upgrade. */
    public synchronized void setLatestVersion(String version, String info, String url) {
        latestVersion = version;
        upgradeInfo = info;
        upgradeUrl = url;
    }

    /** The uid that the HTTP token tk belongs to, or null. */
    synchronized String uidOfToken(String tk) {
        return tk == null ? null : tokens.get(tk);
    }

    /** One handler per request type. Types other than 1-4, 6 and 57 need a logged-in connection. */
    private Frame handle(Conn c, Frame req) {
        switch (req.code) {
        case 1:
            return requestOpen(req);
        case 2:
            return queryVerificationCode(req);
        case 3:
            return queryConfiguration(req);
        case 4:
            return register(c, req);
        case 6:
            return unregister(c, req);
        case 57:
            return findPassword(req);
        default:
            break;
        }
        if (c.user == null) {
            return reply(req, 403);
        }
        switch (req.code) {
        case 5:
            return reply(req, 200);
        case 15:
            return updatePersonalInfo(c.user, req);
        case 42:
            return queryPersonalInfo(c.user, req);
        case 46:
            return updatePassword(c.user, req);
        case 53:
            return checkClientUpgrade(req);
        default:
            for (Part part : parts) {
                Frame reply = part.handle(c.user, req);
                if (reply != null) {
                    return reply;
                }
            }
            return reply(req, 501);
        }
    }

    /** "1": the client goes on to ask for a code; type 2 then tells a registered or malformed number. */
    private Frame requestOpen(Frame req) {
        return reply(req, 200, 1, "1");
    }

    private Frame queryVerificationCode(Frame req) {
        String phone = kv(req.body).get("pn");
        if (phone == null || !phone.matches("\\d{11}")) {
            return reply(req, 499);
        }
        User u = user(phone);
        if (u.registered) {
            return reply(req, 405);
        }
        u.password = md5hex(sendSms(phone));
        return reply(req, 200);
    }

    private Frame queryConfiguration(Frame req) {
        if (byPhone.get(kv(req.body).get("pn")) == null) {
            return reply(req, 401);
        }
        String http = "http://" + host + ":" + files.getPort() + "/";
        StringBuilder sb = new StringBuilder();
        for (String key : new String[] { "fu", "fd", "cu", "cd", "pu", "pd", "vu", "vd" }) {
            sb.append(key).append('=').append(http).append(key).append('\n');
        }
        sb.append("ap=").append(host).append(':').append(getPort()).append('\n');
        return reply(req, 200, 2, sb.toString());
    }

    /**
     * Login. Without "ver", or with a digest that fits no nonce before this connection was
     * challenged, a 401 challenge; a digest that still does not fit gets 403 (a 401 would make the
     * client retry for ever). 201 is the first login of a pending account.
     */
    private Frame register(Conn c, Frame req) {
        Map<String, String> kv = kv(req.body);
        User u = byPhone.get(kv.get("pn"));
        if (u == null) {
            return reply(req, 404);
        }
        String ver = kv.get("ver");
        boolean match = ver != null && digestMatches(u, ver);
        if (!match && (ver == null || !c.challenged)) {
            String nonce = hex(8);
            u.nonces.add(nonce);
            if (u.nonces.size() > 8) {
                u.nonces.remove(0);
            }
            c.challenged = true;
            return reply(req, 401, 2, kv("realm", REALM, "nonce", nonce));
        }
        if (!match) {
            return reply(req, 403);
        }
        int status = u.registered ? 200 : 201;
        u.registered = true;
        Conn earlier = online.get(u.uid);
        if (earlier != null && earlier != c) {
            // logged in elsewhere: the earlier session is forced offline
            push(u.uid, 54, 0, null);
        }
        c.user = u;
        c.token = hex(16);
        tokens.put(c.token, u.uid);
        online.put(u.uid, c);
        return reply(req, status, 2, kv("uid", u.uid, "tk", c.token, "et", EXPIRE));
    }

    private boolean digestMatches(User u, String ver) {
        for (String nonce : u.nonces) {
            if (md5hex(u.phone + "@" + REALM + ":" + nonce + ":" + u.password).equals(ver)) {
                return true;
            }
        }
        return false;
    }

    /** Logout; answered on any connection, since the client may send it on a fresh one. */
    private Frame unregister(Conn c, Frame req) {
        if (c.user != null) {
            if (online.get(c.user.uid) == c) {
                online.remove(c.user.uid);
            }
            tokens.remove(c.token);
            c.user = null;
            c.token = null;
        }
        return reply(req, 200);
    }

    /** A registered number gets a new password by SMS; any other gets 401 ("号码未注册"). */
    private Frame findPassword(Frame req) {
        User u = byPhone.get(kv(req.body).get("pn"));
        if (u == null || !u.registered) {
            return reply(req, 401);
        }
        u.password = md5hex(sendSms(u.phone));
        return reply(req, 200);
    }

    /**
     * Sets name and/or portrait; the reply is the new profile version. A portrait id must name a
     * file that this user uploaded (404 otherwise); an empty one means no portrait.
     */
    private Frame updatePersonalInfo(User u, Frame req) {
        Map<String, String> kv = kv(req.body);
        String hd = kv.get("hd");
        if (hd != null && !hd.isEmpty() && !(hd.startsWith(u.uid + "_") && files.has(hd))) {
            return reply(req, 404);
        }
        if (kv.get("na") != null) {
            u.name = kv.get("na");
        }
        if (kv.get("hd") != null) {
            u.head = kv.get("hd");
        }
        u.piv++;
        return reply(req, 200, 1, String.valueOf(u.piv));
    }

    private Frame queryPersonalInfo(User u, Frame req) {
        return reply(req, 200, 2, kv("na", u.name, "hd", u.head, "piv", String.valueOf(u.piv)));
    }

    private Frame updatePassword(User u, Frame req) {
        Map<String, String> kv = kv(req.body);
        if (kv.get("np") == null || !u.password.equals(kv.get("op"))) {
            return reply(req, 403);
        }
        u.password = kv.get("np");
        return reply(req, 200);
    }

    private Frame checkClientUpgrade(Frame req) {
        String v = kv(req.body).get("v");
        String latest = latestVersion == null ? v : latestVersion;
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("v", latest);
        m.put("u", latest == null || latest.equals(v) ? "0" : "1");
        m.put("i", upgradeInfo);
        m.put("da", upgradeUrl);
        return reply(req, 200, 3, Json.write(m));
    }

    /** The account of phone, made pending if there is none. */
    private User user(String phone) {
        User u = byPhone.get(phone);
        if (u == null) {
            u = new User(phone, String.valueOf(nextUid++));
            byPhone.put(phone, u);
            byUid.put(u.uid, u);
        }
        return u;
    }

    private String sendSms(String phone) {
        String code = String.format("%06d", random.nextInt(1000000));
        sms.put(phone, code);
        System.out.println("SMS to " + phone + ": " + code);
        return code;
    }

    static Frame reply(Frame req, int status) {
        return reply(req, status, 0, null);
    }

    static Frame reply(Frame req, int status, int ptype, String body) {
        return new Frame(REPLY, status, req.txn, ptype, body);
    }

    /** Parses "k=v" lines (CR before LF allowed; split at the first '='). */
    static Map<String, String> kv(String text) {
        Map<String, String> map = new LinkedHashMap<>();
        if (text != null) {
            for (String line : text.split("\r*\n")) {
                int i = line.indexOf('=');
                if (i >= 0) {
                    map.put(line.substring(0, i), line.substring(i + 1));
                }
            }
        }
        return map;
    }

    /** Writes key, value, key, value... as "k=v" lines, leaving out null values. */
    static String kv(String... pairs) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i + 1 < pairs.length; i += 2) {
            if (pairs[i + 1] != null) {
                sb.append(pairs[i]).append('=').append(pairs[i + 1]).append('\n');
            }
        }
        return sb.toString();
    }

    static String md5hex(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x & 0xff));
        }
        return sb.toString();
    }
}
