package server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The circle requests of the server replacement (see ImcpServer): circles (7-9), contacts (10-12),
 * the incremental sync queries (13, 14, 44, 45), profiles (43), the black list (50-52), and the
 * address book over HTTP (/cu upload, /cd download, both answered with the PIM JSON).
 * Each user has circle "0" (all contacts); every contact is in it.
 */
public final class CircleService implements ImcpServer.Part {
    private final ImcpServer server;
    /** uid to that user's circles and contacts. */
    private final Map<String, Book> books = new LinkedHashMap<>();
    private int nextCircle = 1;
    private int nextContact = 101;

    static final class CircleRec {
        final String id;
        String name;
        int cv = 1;
        int cclv = 1;
        final Set<String> members = new LinkedHashSet<>();

        CircleRec(String id, String name) {
            this.id = id;
            this.name = name;
        }
    }

    static final class ContactRec {
        final String id;
        String name;
        String phone;
        int cnv = 1;

        ContactRec(String id, String name, String phone) {
            this.id = id;
            this.name = name;
            this.phone = phone;
        }
    }

    static final class Book {
        int clv = 1;
        final Map<String, CircleRec> circles = new LinkedHashMap<>();
        final Map<String, ContactRec> contacts = new LinkedHashMap<>();

        Book() {
            circles.put("0", new CircleRec("0", ""));
        }
    }

    CircleService(ImcpServer server) {
        this.server = server;
    }

    /** A contact of owner in circle 0 (and in circle cid unless null), as type 10 would add it; returns its cnid. */
    public String addContact(String owner, String name, String phone, String cid) {
        synchronized (server) {
            Book b = book(server.byUid.get(owner));
            ContactRec c = new ContactRec(String.valueOf(nextContact++), name, phone);
            b.contacts.put(c.id, c);
            for (String id : cid == null ? new String[] { "0" } : new String[] { "0", cid }) {
                b.circles.get(id).members.add(c.id);
                b.circles.get(id).cclv++;
            }
            return c.id;
        }
    }

    /** Puts owner's contact cnid into circle cid, as type 11 would. */
    public void join(String owner, String cid, String cnid) {
        synchronized (server) {
            CircleRec c = book(server.byUid.get(owner)).circles.get(cid);
            if (c.members.add(cnid)) {
                c.cclv++;
            }
        }
    }

    /** A circle of owner, as type 7 would add it; returns its cid. */
    public String addCircle(String owner, String name) {
        synchronized (server) {
            Book b = book(server.byUid.get(owner));
            CircleRec c = new CircleRec(String.valueOf(nextCircle++), name);
            b.circles.put(c.id, c);
            b.clv++;
            return c.id;
        }
    }

    /** Drops owner's circle or contact id behind the client's back (as another device would). */
    public void remove(String owner, String id) {
        synchronized (server) {
            Book b = book(server.byUid.get(owner));
            if (b.circles.remove(id) == null && b.contacts.remove(id) != null) {
                for (CircleRec c : b.circles.values()) {
                    c.members.remove(id);
                }
            }
        }
    }

    /** Names of owner's circles other than 0, in creation order. */
    public List<String> circleNames(String owner) {
        synchronized (server) {
            List<String> names = new ArrayList<>();
            for (CircleRec c : book(server.byUid.get(owner)).circles.values()) {
                if (!c.id.equals("0")) {
                    names.add(c.name);
                }
            }
            return names;
        }
    }

    /** "name phone" of each contact in owner's circle cid ("0": all of them). */
    public List<String> members(String owner, String cid) {
        synchronized (server) {
            Book b = book(server.byUid.get(owner));
            List<String> out = new ArrayList<>();
            for (String cnid : b.circles.get(cid).members) {
                out.add(b.contacts.get(cnid).name + " " + b.contacts.get(cnid).phone);
            }
            return out;
        }
    }

    /** The circle's cid whose name is name, or null. */
    public String circleId(String owner, String name) {
        synchronized (server) {
            for (CircleRec c : book(server.byUid.get(owner)).circles.values()) {
                if (c.name.equals(name) && !c.id.equals("0")) {
                    return c.id;
                }
            }
            return null;
        }
    }

    /** Versions: "clv" of owner, "cv"/"cclv" of circle id, or "cnv" of contact id. */
    public int version(String owner, String key, String id) {
        synchronized (server) {
            Book b = book(server.byUid.get(owner));
            return key.equals("clv") ? b.clv : key.equals("cnv") ? b.contacts.get(id).cnv
                    : key.equals("cv") ? b.circles.get(id).cv : b.circles.get(id).cclv;
        }
    }

    /** Sets uid's profile; portrait (if not null) is stored on the file server as its hd. */
    public void setProfile(String uid, String name, byte[] portrait) {
        synchronized (server) {
            ImcpServer.User u = server.byUid.get(uid);
            u.name = name;
            if (portrait != null) {
                u.head = server.files.store(uid + "_head.png", portrait);
            }
            u.piv++;
        }
    }

    /** owner blocks (on) or unblocks uid, as type 50 or 51 would. */
    public void block(String owner, String uid, boolean on) {
        synchronized (server) {
            ImcpServer.User u = server.byUid.get(owner);
            if (on ? u.black.add(uid) : u.black.remove(uid)) {
                u.blv++;
            }
        }
    }

    /** The black list of uid. */
    public Set<String> blackList(String uid) {
        synchronized (server) {
            return new LinkedHashSet<>(server.byUid.get(uid).black);
        }
    }

    @Override
    public ImcpServer.Frame handle(ImcpServer.User user, ImcpServer.Frame req) {
        switch (req.code) {
        case 7:
            return addCircle(user, req);
        case 8:
            return updateCircle(user, req);
        case 9:
            return deleteCircle(user, req);
        case 10:
            return addContact(user, req);
        case 11:
            return updateContact(user, req);
        case 12:
            return deleteContact(user, req);
        case 13:
            return queryCircleList(user, req);
        case 14:
            return queryContactList(user, req);
        case 43:
            return queryPersonalInfos(req);
        case 44:
            return queryCircleInfo(user, req);
        case 45:
            return queryContactInfo(user, req);
        case 50:
            return insertBlack(user, req);
        case 51:
            return deleteBlack(user, req);
        case 52:
            return queryBlack(user, req);
        default:
            return null;
        }
    }

    private Book book(ImcpServer.User user) {
        return books.computeIfAbsent(user.uid, k -> new Book());
    }

    private static boolean nameTaken(Book b, String name, String except) {
        for (CircleRec c : b.circles.values()) {
            if (!c.id.equals("0") && !c.id.equals(except) && c.name.equals(name)) {
                return true;
            }
        }
        return false;
    }

    private static boolean badPhone(String pn) {
        return pn == null || !pn.matches("\\+?\\d{3,20}");
    }

    /** The registered account of the number, or null. */
    private ImcpServer.User userOf(String phone) {
        ImcpServer.User u = server.byPhone.get(phone);
        return u != null && u.registered ? u : null;
    }

    /** The uid of owner's contact cnid, or null if there is no such contact or it is not a user. */
    String contactUid(ImcpServer.User owner, String cnid) {
        ContactRec c = book(owner).contacts.get(cnid);
        ImcpServer.User u = c == null ? null : userOf(c.phone);
        return u == null ? null : u.uid;
    }

    /** uid and ac of a contact: "" and 0 unless its number belongs to a registered user. */
    private Who contactReply(ContactRec c) {
        ImcpServer.User u = userOf(c.phone);
        return new Who(u == null ? "" : u.uid, u == null ? "0" : "1");
    }

    private static final class Who {
        final String uid;
        final String ac;

        Who(String uid, String ac) {
            this.uid = uid;
            this.ac = ac;
        }
    }

    private ImcpServer.Frame addCircle(ImcpServer.User user, ImcpServer.Frame req) {
        Book b = book(user);
        String name = req.body == null ? "" : req.body.trim();
        if (name.isEmpty()) {
            return ImcpServer.reply(req, 400);
        }
        if (nameTaken(b, name, null)) {
            return ImcpServer.reply(req, 496);
        }
        CircleRec c = new CircleRec(String.valueOf(nextCircle++), name);
        b.circles.put(c.id, c);
        b.clv++;
        return ImcpServer.reply(req, 200, 2, ImcpServer.kv("cid", c.id, "cv", String.valueOf(c.cv),
                "cclv", String.valueOf(c.cclv), "clv", String.valueOf(b.clv)));
    }

    private ImcpServer.Frame updateCircle(ImcpServer.User user, ImcpServer.Frame req) {
        Book b = book(user);
        Map<String, String> kv = ImcpServer.kv(req.body);
        CircleRec c = b.circles.get(kv.get("cid"));
        String name = kv.get("cn") == null ? "" : kv.get("cn").trim();
        if (c == null || c.id.equals("0")) {
            return ImcpServer.reply(req, 498);
        }
        if (name.isEmpty()) {
            return ImcpServer.reply(req, 400);
        }
        if (nameTaken(b, name, c.id)) {
            return ImcpServer.reply(req, 496);
        }
        c.name = name;
        c.cv++;
        b.clv++;
        return ImcpServer.reply(req, 200, 1, String.valueOf(c.cv));
    }

    private ImcpServer.Frame deleteCircle(ImcpServer.User user, ImcpServer.Frame req) {
        Book b = book(user);
        String cid = req.body == null ? "" : req.body.trim();
        if (cid.equals("0") || b.circles.remove(cid) == null) {
            return ImcpServer.reply(req, 498);
        }
        b.clv++;
        return ImcpServer.reply(req, 200, 2, ImcpServer.kv("clv", String.valueOf(b.clv)));
    }

    private ImcpServer.Frame addContact(ImcpServer.User user, ImcpServer.Frame req) {
        Book b = book(user);
        Map<String, String> kv = ImcpServer.kv(req.body);
        String cid = kv.get("cid") == null ? "0" : kv.get("cid");
        CircleRec circle = b.circles.get(cid);
        if (circle == null) {
            return ImcpServer.reply(req, 498);
        }
        String pn = kv.get("pn");
        if (badPhone(pn)) {
            return ImcpServer.reply(req, 499);
        }
        for (ContactRec c : b.contacts.values()) {
            if (c.phone.equals(pn)) {
                return ImcpServer.reply(req, 497);
            }
        }
        ContactRec c = new ContactRec(String.valueOf(nextContact++), kv.get("na") == null ? "" : kv.get("na"), pn);
        b.contacts.put(c.id, c);
        CircleRec all = b.circles.get("0");
        all.members.add(c.id);
        all.cclv++;
        if (circle != all) {
            circle.members.add(c.id);
            circle.cclv++;
        }
        Who who = contactReply(c);
        if (user.black.remove(who.uid)) {
            user.blv++;
        }
        return ImcpServer.reply(req, 200, 2, ImcpServer.kv("cnid", c.id, "cnv", String.valueOf(c.cnv),
                "uid", who.uid, "ac", who.ac, "cclv", String.valueOf(circle.cclv)));
    }

    private ImcpServer.Frame updateContact(ImcpServer.User user, ImcpServer.Frame req) {
        Book b = book(user);
        Map<String, String> kv = ImcpServer.kv(req.body);
        ContactRec c = b.contacts.get(kv.get("cnid"));
        if (c == null) {
            return ImcpServer.reply(req, 426);
        }
        String pn = kv.get("pn") == null ? c.phone : kv.get("pn");
        if (badPhone(pn)) {
            return ImcpServer.reply(req, 499);
        }
        String[] cia = kv.get("cia") == null || kv.get("cia").trim().isEmpty() ? new String[0]
                : kv.get("cia").trim().split("\\s+");
        if (cia.length % 2 != 0) {
            return ImcpServer.reply(req, 400);
        }
        for (int i = 0; i < cia.length; i += 2) {
            if (b.circles.get(cia[i]) == null) {
                return ImcpServer.reply(req, 498);
            }
        }
        StringBuilder cclv = new StringBuilder();
        for (int i = 0; i < cia.length; i += 2) {
            CircleRec circle = b.circles.get(cia[i]);
            boolean changed = cia[i + 1].equals("1") ? circle.members.add(c.id)
                    : !circle.id.equals("0") && circle.members.remove(c.id);
            if (changed) {
                circle.cclv++;
            }
            cclv.append(cclv.length() == 0 ? "" : " ").append(circle.id).append(' ').append(circle.cclv);
        }
        if (kv.get("na") != null) {
            c.name = kv.get("na");
        }
        c.phone = pn;
        c.cnv++;
        Who who = contactReply(c);
        return ImcpServer.reply(req, 200, 2, ImcpServer.kv("cnv", String.valueOf(c.cnv), "uid", who.uid,
                "ac", who.ac, "cclv", cclv.toString()));
    }

    private ImcpServer.Frame deleteContact(ImcpServer.User user, ImcpServer.Frame req) {
        Book b = book(user);
        String cnid = req.body == null ? "" : req.body.trim();
        if (b.contacts.remove(cnid) == null) {
            return ImcpServer.reply(req, 426);
        }
        StringBuilder sb = new StringBuilder();
        for (CircleRec circle : b.circles.values()) {
            if (circle.members.remove(cnid)) {
                circle.cclv++;
                sb.append(sb.length() == 0 ? "" : " ").append(circle.id).append(' ').append(circle.cclv);
            }
        }
        return ImcpServer.reply(req, 200, 1, sb.toString());
    }

    /** {"clv","cs":[{"cid","cv"}]} */
    private ImcpServer.Frame queryCircleList(ImcpServer.User user, ImcpServer.Frame req) {
        Book b = book(user);
        List<Object> cs = new ArrayList<>();
        for (CircleRec c : b.circles.values()) {
            cs.add(map("cid", c.id, "cv", String.valueOf(c.cv)));
        }
        return ImcpServer.reply(req, 200, 3, Json.write(map("clv", String.valueOf(b.clv), "cs", cs)));
    }

    /** [{"cid","cclv"}] in, [{"cid","cclv","cns":[cnid...]}] out for the circles whose cclv differs. */
    private ImcpServer.Frame queryContactList(ImcpServer.User user, ImcpServer.Frame req) {
        Book b = book(user);
        List<Object> out = new ArrayList<>();
        for (Object o : (List<?>) Json.parse(req.body)) {
            Map<?, ?> m = (Map<?, ?>) o;
            CircleRec c = b.circles.get(String.valueOf(m.get("cid")));
            if (c != null && !String.valueOf(c.cclv).equals(String.valueOf(m.get("cclv")))) {
                out.add(map("cid", c.id, "cclv", String.valueOf(c.cclv), "cns", new ArrayList<>(c.members)));
            }
        }
        return page(req, out);
    }

    /** [{"cid","cv"}] in, [{"cid","cv","na"}] out for the circles whose cv differs. */
    private ImcpServer.Frame queryCircleInfo(ImcpServer.User user, ImcpServer.Frame req) {
        Book b = book(user);
        List<Object> out = new ArrayList<>();
        for (Object o : (List<?>) Json.parse(req.body)) {
            Map<?, ?> m = (Map<?, ?>) o;
            CircleRec c = b.circles.get(String.valueOf(m.get("cid")));
            if (c != null && !String.valueOf(c.cv).equals(String.valueOf(m.get("cv")))) {
                out.add(map("cid", c.id, "cv", String.valueOf(c.cv), "na", c.name));
            }
        }
        return page(req, out);
    }

    /** [{"cnid","cnv",...}] in, [{"cnid","cnv","na","pn","uid","ac"}] out for the contacts whose cnv differs. */
    private ImcpServer.Frame queryContactInfo(ImcpServer.User user, ImcpServer.Frame req) {
        Book b = book(user);
        List<Object> out = new ArrayList<>();
        for (Object o : (List<?>) Json.parse(req.body)) {
            Map<?, ?> m = (Map<?, ?>) o;
            ContactRec c = b.contacts.get(String.valueOf(m.get("cnid")));
            if (c != null && !String.valueOf(c.cnv).equals(String.valueOf(m.get("cnv")))) {
                out.add(contactJson(c));
            }
        }
        return page(req, out);
    }

    /** [{"uid","piv"}] in, [{"uid","na","pn","hd","piv"}] out for every known uid. */
    private ImcpServer.Frame queryPersonalInfos(ImcpServer.Frame req) {
        List<Object> out = new ArrayList<>();
        for (Object o : (List<?>) Json.parse(req.body)) {
            ImcpServer.User u = server.byUid.get(String.valueOf(((Map<?, ?>) o).get("uid")));
            if (u != null && u.registered) {
                out.add(map("uid", u.uid, "na", u.name, "pn", u.phone, "hd", u.head, "piv", String.valueOf(u.piv)));
            }
        }
        return page(req, out);
    }

    /** A JSON array reply, cut short so that the frame stays within MAX_LENGTH. */
    private static ImcpServer.Frame page(ImcpServer.Frame req, List<Object> items) {
        String text = Json.write(items);
        while (text.getBytes(java.nio.charset.StandardCharsets.UTF_8).length > ImcpServer.MAX_LENGTH - 100) {
            items = items.subList(0, items.size() - 1);
            text = Json.write(items);
        }
        return ImcpServer.reply(req, 200, 3, text);
    }

    private ImcpServer.Frame insertBlack(ImcpServer.User user, ImcpServer.Frame req) {
        String uid = req.body == null ? "" : req.body.trim();
        if (uid.isEmpty()) {
            return ImcpServer.reply(req, 400);
        }
        if (user.black.add(uid)) {
            user.blv++;
        }
        return ImcpServer.reply(req, 200, 1, String.valueOf(user.blv));
    }

    private ImcpServer.Frame deleteBlack(ImcpServer.User user, ImcpServer.Frame req) {
        if (user.black.remove(req.body == null ? "" : req.body.trim())) {
            user.blv++;
        }
        return ImcpServer.reply(req, 200, 1, String.valueOf(user.blv));
    }

    /** The whole black list, or none of it when the client already has this version. */
    private ImcpServer.Frame queryBlack(ImcpServer.User user, ImcpServer.Frame req) {
        String blv = String.valueOf(user.blv);
        List<Object> bl = blv.equals(req.body) ? new ArrayList<>() : new ArrayList<>(user.black);
        return ImcpServer.reply(req, 200, 3, Json.write(map("blv", blv, "bl", bl)));
    }

    /**
     * HTTP /cu (upload != null: the address book [{"na","pn":[...]}]) and /cd: the PIM JSON of uid.
     * Each uploaded entry whose numbers are not yet contacts becomes a contact in circle 0, from
     * its first number.
     */
    String pim(String uid, String upload) {
        synchronized (server) {
            ImcpServer.User user = server.byUid.get(uid);
            Book b = book(user);
            if (upload != null) {
                CircleRec all = b.circles.get("0");
                for (Object o : (List<?>) Json.parse(upload)) {
                    Map<?, ?> entry = (Map<?, ?>) o;
                    List<?> numbers = entry.get("pn") instanceof List ? (List<?>) entry.get("pn") : new ArrayList<>();
                    boolean known = numbers.isEmpty();
                    for (ContactRec c : b.contacts.values()) {
                        known |= numbers.contains(c.phone);
                    }
                    String pn = numbers.isEmpty() ? "" : String.valueOf(numbers.get(0)).replaceAll("[\\s-]", "");
                    if (!known && !badPhone(pn)) {
                        ContactRec c = new ContactRec(String.valueOf(nextContact++),
                                entry.get("na") == null ? "" : String.valueOf(entry.get("na")), pn);
                        b.contacts.put(c.id, c);
                        all.members.add(c.id);
                        all.cclv++;
                    }
                }
            }
            List<Object> cs = new ArrayList<>();
            List<Object> ccs = new ArrayList<>();
            for (CircleRec c : b.circles.values()) {
                cs.add(map("cid", c.id, "na", c.name, "cv", String.valueOf(c.cv), "cclv", String.valueOf(c.cclv)));
                for (String cnid : c.members) {
                    ccs.add(map("cid", c.id, "cnid", cnid));
                }
            }
            List<Object> cns = new ArrayList<>();
            for (ContactRec c : b.contacts.values()) {
                cns.add(contactJson(c));
            }
            return Json.write(map("clv", String.valueOf(b.clv), "cs", cs, "cns", cns, "ccs", ccs));
        }
    }

    private Map<String, Object> contactJson(ContactRec c) {
        Who who = contactReply(c);
        return map("cnid", c.id, "cnv", String.valueOf(c.cnv), "na", c.name, "pn", c.phone, "uid", who.uid,
                "ac", Integer.valueOf(who.ac));
    }

    private static Map<String, Object> map(Object... pairs) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i + 1 < pairs.length; i += 2) {
            m.put((String) pairs[i], pairs[i + 1]);
        }
        return m;
    }
}
