package server;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The share requests of the server replacement (see ImcpServer): types 16-21 and 48, and the
 * pushes 22 (a new share, to everyone else online) and 23 (a new comment, to the share's owner).
 * Shares and comments are kept in memory; a list reply holds as many items, newest first, as fit
 * in one frame.
 */
public final class ShareService implements ImcpServer.Part {

    static final class Share {
        String sid;
        String uid;
        String co;
        String iad;
        String iadt;
        long ts;
        /** Comments by others that the owner has not fetched yet. */
        int ncma;
        final Set<String> likes = new LinkedHashSet<>();
        final List<Comment> comments = new ArrayList<>();
    }

    static final class Comment {
        String cmid;
        String sid;
        String uid;
        String co;
        long ts;
    }

    /** Room left in a frame for a list reply, below ImcpServer.MAX_LENGTH. */
    private static final int LIST_BYTES = ImcpServer.MAX_LENGTH - 200;

    private final ImcpServer server;
    private final Map<String, Share> shares = new LinkedHashMap<>();
    private final Map<String, Comment> comments = new LinkedHashMap<>();
    private int nextSid = 1;
    private int nextCmid = 1;
    private long lastTs;

    ShareService(ImcpServer server) {
        this.server = server;
    }

    /** A share by uid, as if it had sent type 16 (pushes 22 the same way); returns its sid. */
    public String addShare(String uid, String text, String image) {
        synchronized (server) {
            return ImcpServer.kv(createShare(server.byUid.get(uid), new ImcpServer.Frame(ImcpServer.REQUEST, 16, 0, 3,
                    Json.write(image == null ? Map.of("co", text) : Map.of("co", text, "iad", image, "iadt", image)))).body).get("sid");
        }
    }

    /** A comment by uid on sid, as if it had sent type 21 (pushes 23 the same way); returns its cmid. */
    public String addComment(String sid, String uid, String text) {
        synchronized (server) {
            return ImcpServer.kv(commentShare(server.byUid.get(uid), new ImcpServer.Frame(ImcpServer.REQUEST, 21, 0, 3,
                    Json.write(Map.of("id", sid, "co", text)))).body).get("cmid");
        }
    }

    /** Deletes share sid as its owner would with type 17. */
    public void deleteShare(String sid) {
        synchronized (server) {
            deleteShare(server.byUid.get(shares.get(sid).uid), new ImcpServer.Frame(ImcpServer.REQUEST, 17, 0, 3,
                    Json.write(List.of(sid))));
        }
    }

    /** The sids of uid's shares, oldest first. */
    public List<String> sharesOf(String uid) {
        synchronized (server) {
            List<String> sids = new ArrayList<>();
            for (Share s : shares.values()) {
                if (s.uid.equals(uid)) {
                    sids.add(s.sid);
                }
            }
            return sids;
        }
    }

    /** The texts of the comments on sid, oldest first. */
    public List<String> commentsOf(String sid) {
        synchronized (server) {
            List<String> texts = new ArrayList<>();
            for (Comment c : shares.get(sid).comments) {
                texts.add(c.co);
            }
            return texts;
        }
    }

    /** The uids that like sid. */
    public Set<String> likesOf(String sid) {
        synchronized (server) {
            return new LinkedHashSet<>(shares.get(sid).likes);
        }
    }

    /** The text and picture names of share sid: co, iad, iadt. */
    public String[] contentOf(String sid) {
        synchronized (server) {
            Share s = shares.get(sid);
            return new String[] {s.co, s.iad, s.iadt};
        }
    }

    @Override
    public ImcpServer.Frame handle(ImcpServer.User user, ImcpServer.Frame req) {
        switch (req.code) {
        case 16:
            return createShare(user, req);
        case 17:
            return deleteShare(user, req);
        case 18:
            return queryShareList(user, req);
        case 19:
            return queryShareCommentList(user, req);
        case 20:
            return likeShare(user, req);
        case 21:
            return commentShare(user, req);
        case 48:
            return deleteShareComment(user, req);
        default:
            return null;
        }
    }

    /** Creation times are distinct, so that paging by ts neither repeats nor skips an item. */
    private long now() {
        lastTs = Math.max(System.currentTimeMillis(), lastTs + 1);
        return lastTs;
    }

    /** A new share by the caller; text or a picture is needed. Everyone else online gets push 22. */
    private ImcpServer.Frame createShare(ImcpServer.User user, ImcpServer.Frame req) {
        Map<?, ?> m = (Map<?, ?>) Json.parse(req.body);
        Share s = new Share();
        s.uid = user.uid;
        s.co = m.get("co") == null ? "" : m.get("co").toString();
        s.iad = m.get("iad") == null ? null : m.get("iad").toString();
        s.iadt = m.get("iadt") == null ? null : m.get("iadt").toString();
        if (s.co.trim().isEmpty() && (s.iad == null || s.iad.isEmpty())) {
            return ImcpServer.reply(req, 400);
        }
        s.sid = String.valueOf(nextSid++);
        s.ts = now();
        shares.put(s.sid, s);
        for (ImcpServer.User other : server.byUid.values()) {
            if (!other.uid.equals(user.uid) && !other.black.contains(user.uid)) {
                server.push(other.uid, 22, 0, null);
            }
        }
        return ImcpServer.reply(req, 200, 2, ImcpServer.kv("sid", s.sid, "ts", String.valueOf(s.ts)));
    }

    /** Deletes the listed shares with their comments; all must exist and be the caller's. */
    private ImcpServer.Frame deleteShare(ImcpServer.User user, ImcpServer.Frame req) {
        List<?> ids = (List<?>) Json.parse(req.body);
        for (Object id : ids) {
            Share s = shares.get(String.valueOf(id));
            if (s == null) {
                return ImcpServer.reply(req, 404);
            }
            if (!s.uid.equals(user.uid)) {
                return ImcpServer.reply(req, 403);
            }
        }
        for (Object id : ids) {
            Share s = shares.remove(String.valueOf(id));
            for (Comment c : s.comments) {
                comments.remove(c.cmid);
            }
        }
        return ImcpServer.reply(req, 200);
    }

    /**
     * Three forms: sid alone gives that share (or none); uid gives that user's shares; otherwise
     * the caller's feed, which leaves out the authors the caller has blocked.
     */
    private ImcpServer.Frame queryShareList(ImcpServer.User user, ImcpServer.Frame req) {
        Map<String, String> kv = ImcpServer.kv(req.body);
        List<Share> found = new ArrayList<>();
        if (kv.containsKey("sid")) {
            Share s = shares.get(kv.get("sid"));
            if (s != null) {
                found.add(s);
            }
            return listReply(req, "sl", shareItems(user, found, 1));
        }
        String uid = kv.get("uid");
        for (Share s : shares.values()) {
            if (uid != null ? s.uid.equals(uid) : !user.black.contains(s.uid)) {
                found.add(s);
            }
        }
        List<Share> page = page(found, kv);
        if (page == null) {
            return ImcpServer.reply(req, 400);
        }
        return listReply(req, "sl", shareItems(user, page, page.size()));
    }

    /** The share's comments, paged like the shares. The owner's count of new comments is cleared. */
    private ImcpServer.Frame queryShareCommentList(ImcpServer.User user, ImcpServer.Frame req) {
        Map<String, String> kv = ImcpServer.kv(req.body);
        Share s = shares.get(kv.get("sid"));
        if (s == null) {
            return ImcpServer.reply(req, 404);
        }
        List<Comment> page = page(s.comments, kv);
        if (page == null) {
            return ImcpServer.reply(req, 400);
        }
        if (s.uid.equals(user.uid)) {
            s.ncma = 0;
        }
        List<Map<String, Object>> items = new ArrayList<>();
        for (Comment c : page) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("cmid", c.cmid);
            m.put("id", c.sid);
            m.put("uid", c.uid);
            m.put("ts", c.ts);
            m.put("co", c.co);
            items.add(m);
        }
        return listReply(req, "cml", items);
    }

    private ImcpServer.Frame likeShare(ImcpServer.User user, ImcpServer.Frame req) {
        Share s = shares.get(req.body);
        if (s == null) {
            return ImcpServer.reply(req, 404);
        }
        if (!s.likes.add(user.uid)) {
            return ImcpServer.reply(req, 409);
        }
        return ImcpServer.reply(req, 200);
    }

    /** A comment by the caller; when it is not the owner's own, the owner gets push 23. */
    private ImcpServer.Frame commentShare(ImcpServer.User user, ImcpServer.Frame req) {
        Map<?, ?> m = (Map<?, ?>) Json.parse(req.body);
        Share s = shares.get(String.valueOf(m.get("id")));
        if (s == null) {
            return ImcpServer.reply(req, 404);
        }
        Object co = m.get("co");
        if (co == null || co.toString().trim().isEmpty()) {
            return ImcpServer.reply(req, 400);
        }
        Comment c = new Comment();
        c.cmid = String.valueOf(nextCmid++);
        c.sid = s.sid;
        c.uid = user.uid;
        c.co = co.toString();
        c.ts = now();
        s.comments.add(c);
        comments.put(c.cmid, c);
        if (!s.uid.equals(user.uid)) {
            s.ncma++;
            server.push(s.uid, 23, 2, ImcpServer.kv("sid", s.sid, "cma", String.valueOf(s.ncma)));
        }
        return ImcpServer.reply(req, 200, 2, ImcpServer.kv("cmid", c.cmid, "ts", String.valueOf(c.ts)));
    }

    /** Only the comment's author or the share's owner may delete a comment. */
    private ImcpServer.Frame deleteShareComment(ImcpServer.User user, ImcpServer.Frame req) {
        Comment c = comments.get(req.body);
        if (c == null) {
            return ImcpServer.reply(req, 404);
        }
        Share s = shares.get(c.sid);
        if (!c.uid.equals(user.uid) && !s.uid.equals(user.uid)) {
            return ImcpServer.reply(req, 403);
        }
        comments.remove(c.cmid);
        s.comments.remove(c);
        return ImcpServer.reply(req, 200);
    }

    /**
     * Items by "ts" and "dir": no ts, the newest; dir 0, those before ts; dir 1, those after it.
     * Newest first, at most "ra". Null when ra or dir is missing or malformed.
     */
    private static <T> List<T> page(List<T> items, Map<String, String> kv) {
        int ra;
        long ts;
        try {
            ra = Integer.parseInt(kv.get("ra"));
            ts = kv.get("ts") == null ? -1 : Long.parseLong(kv.get("ts"));
        } catch (NumberFormatException e) {
            return null;
        }
        String dir = kv.get("dir");
        if (ra < 0 || !("0".equals(dir) || "1".equals(dir))) {
            return null;
        }
        List<T> page = new ArrayList<>();
        for (int i = items.size() - 1; i >= 0 && page.size() < ra; i--) {
            T item = items.get(i);
            long t = item instanceof Share ? ((Share) item).ts : ((Comment) item).ts;
            if (ts < 0 || (dir.equals("0") ? t < ts : t > ts)) {
                page.add(item);
            }
        }
        return page;
    }

    private List<Map<String, Object>> shareItems(ImcpServer.User user, List<Share> list, int max) {
        List<Map<String, Object>> items = new ArrayList<>();
        for (Share s : list) {
            if (items.size() == max) {
                break;
            }
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("sid", s.sid);
            m.put("uid", s.uid);
            m.put("co", s.co);
            m.put("ts", s.ts);
            if (s.iad != null) {
                m.put("iad", s.iad);
                m.put("iadt", s.iadt);
            }
            m.put("cmn", s.comments.size());
            m.put("lkn", s.likes.size());
            m.put("lk", s.likes.contains(user.uid) ? 1 : 0);
            m.put("ncma", s.uid.equals(user.uid) ? s.ncma : 0);
            m.put("ty", 0);
            items.add(m);
        }
        return items;
    }

    /** {"ra": n, key: "<array text>"}, the array cut short where the frame would grow too long. */
    private static ImcpServer.Frame listReply(ImcpServer.Frame req, String key, List<Map<String, Object>> items) {
        List<Map<String, Object>> fit = new ArrayList<>(items);
        Map<String, Object> m = new LinkedHashMap<>();
        String body;
        while (true) {
            m.put("ra", fit.size());
            m.put(key, Json.write(fit));
            body = Json.write(m);
            if (fit.isEmpty() || body.getBytes(StandardCharsets.UTF_8).length <= LIST_BYTES) {
                break;
            }
            fit.remove(fit.size() - 1);
        }
        return ImcpServer.reply(req, 200, 3, body);
    }
}
