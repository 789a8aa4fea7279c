package server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The activity requests of the server replacement (see ImcpServer): activities (types 25-27, 32,
 * 34, 41) and the chat inside them (35, 36), with the pushes they cause (37 messages, 38
 * invitations, 40 updates). Activity ids are six base-32 digits, as the client requires.
 */
final class ActivityService implements ImcpServer.Part {
    /** Room left in a frame for the envelope around the list items. */
    private static final int MAX_BODY = ImcpServer.MAX_LENGTH - 200;

    /** One member of an activity, as seen by that member. */
    static final class Member {
        final String uid;
        /** Who invited this member; the creator for himself. */
        final String inviter;
        boolean joined;
        boolean read;

        Member(String uid, String inviter) {
            this.uid = uid;
            this.inviter = inviter;
        }
    }

    static final class Activity {
        String aid;
        String org;
        long ts;
        String address;
        long start;
        long end;
        String content;
        List<String> images = new ArrayList<>();
        List<String> thumbs = new ArrayList<>();
        int canForward;
        int limit;
        int isPublic;
        String title;
        final Map<String, Member> members = new LinkedHashMap<>();
        int readCount;
    }

    private final ImcpServer server;
    /** By aid, in creation order. */
    private final Map<String, Activity> activities = new LinkedHashMap<>();
    /** Messages not yet delivered, by uid of the member they are for. */
    private final Map<String, List<Map<String, Object>>> undelivered = new LinkedHashMap<>();
    private int nextAid = 1;
    private int nextMid = 1;
    private long lastTs;

    ActivityService(ImcpServer server) {
        this.server = server;
    }

    @Override
    public ImcpServer.Frame handle(ImcpServer.User user, ImcpServer.Frame req) {
        switch (req.code) {
        case 25:
            return createActivity(user, req);
        case 26:
            return updateActivity(user, req);
        case 27:
            return queryActivityList(user, req);
        case 32:
            return joinActivity(user, req);
        case 34:
            return forwardActivity(user, req);
        case 35:
            return sendMessage(user, req);
        case 36:
            return queryActivityMessage(user, req);
        case 41:
            return readActivity(user, req);
        default:
            return null;
        }
    }

    /** A new activity with the creator and the invitees the contact ids name; push 38 to them. */
    private ImcpServer.Frame createActivity(ImcpServer.User user, ImcpServer.Frame req) {
        Map<String, Object> in = json(req.body);
        Activity a = new Activity();
        a.aid = String.format("%6s", Integer.toString(nextAid++, 32)).replace(' ', '0');
        a.org = user.uid;
        a.ts = now();
        fill(a, in);
        Member self = new Member(user.uid, user.uid);
        self.joined = true;
        self.read = true;
        a.members.put(user.uid, self);
        a.readCount = 1;
        List<String> added = addMembers(user, a, in.get("mbs"));
        activities.put(a.aid, a);
        invite(a, added);
        return ImcpServer.reply(req, 200, 2, ImcpServer.kv("aid", a.aid, "ts", String.valueOf(a.ts), "uid", String.join(" ", a.members.keySet())));
    }

    /** The creator changes his activity; new invitees get push 38, the other members 40. */
    private ImcpServer.Frame updateActivity(ImcpServer.User user, ImcpServer.Frame req) {
        Map<String, Object> in = json(req.body);
        Activity a = activities.get(str(in.get("aid")));
        if (a == null) {
            return ImcpServer.reply(req, 404);
        }
        if (!a.org.equals(user.uid)) {
            return ImcpServer.reply(req, 403);
        }
        fill(a, in);
        List<String> added = addMembers(user, a, in.get("mbs"));
        invite(a, added);
        for (String uid : a.members.keySet()) {
            if (!added.contains(uid) && !uid.equals(user.uid)) {
                server.push(uid, 40, 3, Json.write(List.of(a.aid)));
            }
        }
        return ImcpServer.reply(req, 200, 2, ImcpServer.kv("v", creatorName(a), "uid", String.join(" ", a.members.keySet())));
    }

    /** By "aid": that activity; else up to "ra" of the user's activities newer (dir 1) or older than "ts". */
    private ImcpServer.Frame queryActivityList(ImcpServer.User user, ImcpServer.Frame req) {
        Map<String, String> kv = ImcpServer.kv(req.body);
        List<Activity> found = new ArrayList<>();
        if (kv.get("aid") != null) {
            Activity a = activities.get(kv.get("aid"));
            if (a == null || !a.members.containsKey(user.uid)) {
                return ImcpServer.reply(req, 404);
            }
            found.add(a);
        } else {
            long ts = Long.parseLong(kv.get("ts"));
            boolean newer = "1".equals(kv.get("dir"));
            int max = Integer.parseInt(kv.get("ra"));
            List<Activity> mine = new ArrayList<>();
            for (Activity a : activities.values()) {
                if (a.members.containsKey(user.uid) && (newer ? a.ts > ts : a.ts < ts)) {
                    mine.add(a);
                }
            }
            // the ones next to ts first, so that paging leaves no gap
            mine.sort((x, y) -> newer ? Long.compare(x.ts, y.ts) : Long.compare(y.ts, x.ts));
            found = mine.subList(0, Math.min(max, mine.size()));
        }
        List<Object> al = new ArrayList<>();
        int size = 0;
        for (Activity a : found) {
            int length = Json.write(view(a, user.uid)).getBytes(java.nio.charset.StandardCharsets.UTF_8).length + 1;
            if (size + length > MAX_BODY) {
                break;
            }
            size += length;
            al.add(view(a, user.uid));
        }
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("ra", al.size());
        out.put("al", al);
        return ImcpServer.reply(req, 200, 3, Json.write(out));
    }

    private ImcpServer.Frame joinActivity(ImcpServer.User user, ImcpServer.Frame req) {
        Activity a = activities.get(req.body);
        Member m = a == null ? null : a.members.get(user.uid);
        if (m == null) {
            return ImcpServer.reply(req, 404);
        }
        if (!m.joined) {
            m.joined = true;
            for (String uid : a.members.keySet()) {
                if (!uid.equals(user.uid)) {
                    server.push(uid, 40, 3, Json.write(List.of(a.aid)));
                }
            }
        }
        return ImcpServer.reply(req, 200);
    }

    /** A member invites more people, if he is the creator or the activity lets invitees invite. */
    private ImcpServer.Frame forwardActivity(ImcpServer.User user, ImcpServer.Frame req) {
        Map<String, Object> in = json(req.body);
        Activity a = activities.get(str(in.get("aid")));
        if (a == null || !a.members.containsKey(user.uid)) {
            return ImcpServer.reply(req, 404);
        }
        if (!a.org.equals(user.uid) && a.canForward != 1) {
            return ImcpServer.reply(req, 403);
        }
        invite(a, addMembers(user, a, in.get("mbs")));
        return ImcpServer.reply(req, 200);
    }

    private ImcpServer.Frame readActivity(ImcpServer.User user, ImcpServer.Frame req) {
        Activity a = activities.get(req.body);
        Member m = a == null ? null : a.members.get(user.uid);
        if (m == null) {
            return ImcpServer.reply(req, 404);
        }
        if (!m.read) {
            m.read = true;
            a.readCount++;
        }
        return ImcpServer.reply(req, 200);
    }

    /** A chat message: pushed (37) to the other members online, kept for the others. */
    private ImcpServer.Frame sendMessage(ImcpServer.User user, ImcpServer.Frame req) {
        Map<String, Object> in = json(req.body);
        Activity a = activities.get(str(in.get("aid")));
        if (a == null || !a.members.containsKey(user.uid)) {
            return ImcpServer.reply(req, 404);
        }
        long ts = now();
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("mid", String.valueOf(nextMid++));
        m.put("aid", a.aid);
        m.put("uid", user.uid);
        m.put("ts", String.valueOf(ts));
        m.put("co", str(in.get("co")));
        if (in.get("iad") != null) {
            m.put("iad", str(in.get("iad")));
        }
        if (in.get("iadt") != null) {
            m.put("iadt", str(in.get("iadt")));
        }
        m.put("ty", in.get("ty") == null ? 0L : in.get("ty"));
        for (String uid : a.members.keySet()) {
            if (!uid.equals(user.uid) && !server.push(uid, 37, 3, Json.write(List.of(m)))) {
                undelivered.computeIfAbsent(uid, k -> new ArrayList<>()).add(m);
            }
        }
        return ImcpServer.reply(req, 200, 2, ImcpServer.kv("ts", String.valueOf(ts)));
    }

    /** The messages kept for this user go out as pushes 37, each within a frame. */
    private ImcpServer.Frame queryActivityMessage(ImcpServer.User user, ImcpServer.Frame req) {
        List<Map<String, Object>> kept = undelivered.remove(user.uid);
        List<Map<String, Object>> batch = new ArrayList<>();
        int size = 0;
        for (int i = 0; kept != null && i < kept.size(); i++) {
            int length = Json.write(kept.get(i)).getBytes(java.nio.charset.StandardCharsets.UTF_8).length + 1;
            if (!batch.isEmpty() && size + length > MAX_BODY) {
                server.push(user.uid, 37, 3, Json.write(batch));
                batch = new ArrayList<>();
                size = 0;
            }
            batch.add(kept.get(i));
            size += length;
        }
        if (!batch.isEmpty()) {
            server.push(user.uid, 37, 3, Json.write(batch));
        }
        return ImcpServer.reply(req, 200);
    }

    /** The fields of a create or update request; on update, iad/iadt absent keep the images. */
    private static void fill(Activity a, Map<String, Object> in) {
        a.start = Long.parseLong(str(in.get("ad")));
        a.end = Long.parseLong(str(in.get("aed")));
        a.address = str(in.get("al"));
        a.content = str(in.get("co"));
        a.title = str(in.get("t"));
        a.canForward = num(in.get("cf"));
        a.limit = num(in.get("la"));
        a.isPublic = num(in.get("p"));
        if (in.get("iad") != null) {
            a.images = ids(in.get("iad"));
        }
        if (in.get("iadt") != null) {
            a.thumbs = ids(in.get("iadt"));
        }
    }

    /** Adds the users that owner's contact ids name, invited by owner; returns the new ones. */
    private List<String> addMembers(ImcpServer.User owner, Activity a, Object cnids) {
        List<String> added = new ArrayList<>();
        if (cnids instanceof List) {
            for (Object cnid : (List<?>) cnids) {
                String uid = server.circles.contactUid(owner, str(cnid));
                if (uid != null && !a.members.containsKey(uid)) {
                    a.members.put(uid, new Member(uid, owner.uid));
                    added.add(uid);
                }
            }
        }
        return added;
    }

    private void invite(Activity a, List<String> uids) {
        for (String uid : uids) {
            Map<String, Object> tag = new LinkedHashMap<>();
            tag.put("aid", a.aid);
            tag.put("ty", 0);
            server.push(uid, 38, 3, Json.write(List.of(tag)));
        }
    }

    /** The activity as viewer sees it, with every key the client requires, in its order. */
    private Map<String, Object> view(Activity a, String viewer) {
        Member me = a.members.get(viewer);
        List<Object> mbs = new ArrayList<>();
        int joined = 0;
        for (Member m : a.members.values()) {
            Map<String, Object> mb = new LinkedHashMap<>();
            mb.put("uid", m.uid);
            mb.put("hj", m.joined ? 1 : 0);
            mbs.add(mb);
            joined += m.joined ? 1 : 0;
        }
        Map<String, Object> v = new LinkedHashMap<>();
        v.put("aid", a.aid);
        v.put("org", a.org);
        v.put("inv", me.inviter);
        v.put("ts", a.ts);
        v.put("v", creatorName(a));
        if (a.address != null) {
            v.put("al", a.address);
        }
        v.put("ad", String.valueOf(a.start));
        v.put("aed", String.valueOf(a.end));
        if (a.content != null) {
            v.put("co", a.content);
        }
        v.put("iad", Json.write(a.images));
        v.put("iadt", Json.write(a.thumbs));
        v.put("mbs", mbs);
        v.put("cf", a.canForward);
        v.put("hl", 0);
        v.put("hj", me.joined ? 1 : 0);
        v.put("hr", me.read ? 1 : 0);
        v.put("ja", joined);
        v.put("ra", a.readCount);
        v.put("lt", a.limit);
        v.put("p", a.isPublic);
        if (a.title != null) {
            v.put("t", a.title);
        }
        return v;
    }

    private String creatorName(Activity a) {
        ImcpServer.User u = server.byUid.get(a.org);
        return u == null ? "" : u.name;
    }

    /** Milliseconds, strictly increasing, so that create times order and page the lists. */
    private long now() {
        lastTs = Math.max(lastTs + 1, System.currentTimeMillis());
        return lastTs;
    }

    /** Image ids from a JSON array or its text; empty ids (a cleared image) are dropped. */
    private static List<String> ids(Object v) {
        Object list = v instanceof String ? Json.parse((String) v) : v;
        List<String> out = new ArrayList<>();
        for (Object o : (List<?>) list) {
            if (o != null && !o.toString().isEmpty()) {
                out.add(o.toString());
            }
        }
        return out;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> json(String body) {
        return (Map<String, Object>) Json.parse(body);
    }

    private static String str(Object v) {
        return v == null ? null : v.toString();
    }

    private static int num(Object v) {
        return v == null ? 0 : Integer.parseInt(v.toString());
    }
}
