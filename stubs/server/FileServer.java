/*
 * Stand-in for the app's HTTP file server (part of ImcpServer, which names its URLs in the type-3
 * configuration reply): /fu /vu /pu take a multipart/form-data POST with text parts tk, uid and
 * a file part; /fd /vd /pd answer GET ?tk=..&uid=..&id=.. with the stored bytes. Files are kept
 * in memory, all in one name space. /cu and /cd are the address book (CircleService.pim).
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

final class FileServer {

    /** One part of a multipart body; filename is null for a text part. */
    static final class Part {
        String filename;
        byte[] data;
    }

    private final ImcpServer imcp;
    private HttpServer http;
    private final Map<String, byte[]> files = new HashMap<>();
    private int nextId = 1;

    FileServer(ImcpServer imcp, String host, int port) throws IOException {
        this.imcp = imcp;
        listen(host, port);
    }

    /** Serves on host:port; again after stop, with the files kept. */
    void listen(String host, int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(host, port), 0);
        http.createContext("/", this::serve);
        http.start();
    }

    int getPort() {
        return http.getAddress().getPort();
    }

    void stop() {
        http.stop(0);
    }

    boolean has(String id) {
        synchronized (files) {
            return files.containsKey(id);
        }
    }

    private void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.matches("/c[ud]")) {
                addressBook(ex, path.equals("/cu"));
            } else if (path.matches("/[fcvp]u") && ex.getRequestMethod().equals("POST")) {
                upload(ex, path.charAt(1));
            } else if (path.matches("/[fcvp]d") && ex.getRequestMethod().equals("GET")) {
                download(ex);
            } else {
                answer(ex, 404, new byte[0], null);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            answer(ex, 400, new byte[0], null);
        } finally {
            ex.close();
        }
    }

    /** Stores the file part under a new name; pu answers the bare name, the others {"id","tid"}. */
    private void upload(HttpExchange ex, char kind) throws IOException {
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        int b = type == null ? -1 : type.indexOf("boundary=");
        if (b < 0) {
            answer(ex, 400, new byte[0], null);
            return;
        }
        Map<String, Part> parts = parse(ex.getRequestBody().readAllBytes(), type.substring(b + 9).replace("\"", ""));
        String uid = text(parts.get("uid"));
        String tk = text(parts.get("tk"));
        Part file = null;
        for (Part p : parts.values()) {
            if (p.filename != null) {
                file = p;
            }
        }
        if (uid == null || !uid.equals(imcp.uidOfToken(tk))) {
            answer(ex, 403, new byte[0], null);
            return;
        }
        if (file == null) {
            answer(ex, 400, new byte[0], null);
            return;
        }
        String id;
        String tid = "";
        synchronized (files) {
            String ext = file.filename.matches(".*\\.[A-Za-z0-9]{1,5}") ? file.filename.substring(file.filename.lastIndexOf('.')) : "";
            id = uid + "_" + (nextId++) + ext;
            files.put(id, file.data);
            if (kind == 'f' || kind == 'c') {
                // the thumbnail: the same bytes under a name of its own
                tid = "t" + id;
                files.put(tid, file.data);
            }
        }
        if (kind == 'p') {
            answer(ex, 200, id.getBytes(StandardCharsets.UTF_8), "text/plain; charset=UTF-8");
        } else {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("id", id);
            m.put("tid", tid);
            answer(ex, 200, Json.write(m).getBytes(StandardCharsets.UTF_8), "application/json; charset=UTF-8");
        }
    }

    /** The address book (CircleService.pim): POST /cu?tk=&uid= with its JSON body, GET /cd?tk=&uid=&id=. */
    private void addressBook(HttpExchange ex, boolean upload) throws IOException {
        Map<String, String> q = query(ex);
        if (q.get("uid") == null || !q.get("uid").equals(imcp.uidOfToken(q.get("tk")))) {
            answer(ex, 403, new byte[0], null);
            return;
        }
        String body = upload ? new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8) : null;
        answer(ex, 200, imcp.circles.pim(q.get("uid"), body).getBytes(StandardCharsets.UTF_8),
                "application/json; charset=UTF-8");
    }

    private static Map<String, String> query(HttpExchange ex) {
        Map<String, String> q = new HashMap<>();
        String query = ex.getRequestURI().getRawQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
                int i = pair.indexOf('=');
                if (i > 0) {
                    q.put(pair.substring(0, i), pair.substring(i + 1));
                }
            }
        }
        return q;
    }

    /** Stores data under name (as an upload would); returns the name. */
    String store(String name, byte[] data) {
        synchronized (files) {
            files.put(name, data);
        }
        return name;
    }

    private void download(HttpExchange ex) throws IOException {
        Map<String, String> q = query(ex);
        if (q.get("uid") == null || !q.get("uid").equals(imcp.uidOfToken(q.get("tk")))) {
            answer(ex, 403, new byte[0], null);
            return;
        }
        byte[] data;
        synchronized (files) {
            data = files.get(q.get("id"));
        }
        if (data == null) {
            answer(ex, 404, new byte[0], null);
        } else {
            answer(ex, 200, data, "application/octet-stream");
        }
    }

    private static void answer(HttpExchange ex, int status, byte[] body, String type) throws IOException {
        if (type != null) {
            ex.getResponseHeaders().set("Content-Type", type);
        }
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            OutputStream out = ex.getResponseBody();
            out.write(body);
            out.close();
        }
    }

    private static String text(Part p) {
        return p == null ? null : new String(p.data, StandardCharsets.UTF_8);
    }

    /** Splits a multipart/form-data body into its parts by name. ISO-8859-1 keeps bytes as chars. */
    static Map<String, Part> parse(byte[] body, String boundary) {
        Map<String, Part> parts = new LinkedHashMap<>();
        String s = new String(body, StandardCharsets.ISO_8859_1);
        String delimiter = "--" + boundary;
        int at = s.indexOf(delimiter);
        while (at >= 0) {
            int start = at + delimiter.length();
            if (s.startsWith("--", start)) {
                break;
            }
            int headEnd = s.indexOf("\r\n\r\n", start);
            int next = s.indexOf("\r\n" + delimiter, headEnd + 4);
            if (headEnd < 0 || next < 0) {
                break;
            }
            String head = s.substring(start, headEnd);
            String name = param(head, "name");
            if (name != null) {
                Part p = new Part();
                p.filename = param(head, "filename");
                p.data = s.substring(headEnd + 4, next).getBytes(StandardCharsets.ISO_8859_1);
                parts.put(name, p);
            }
            at = next + 2;
        }
        return parts;
    }

    /** The quoted value of key in a Content-Disposition header, or null. */
    private static String param(String head, String key) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("[;\\s]" + key + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? new String(m.group(1).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8) : null;
    }
}
