// Replacement of the app's backend (the PHP service under EmBazaarConstants.ACTION_BASE_URL) for
// runs and tests. Not app code: a JDK HTTP server on 127.0.0.1 that answers every path of
// connection/API.java under /app, keeps its data in memory (Store) and uploaded files in a
// temporary folder, served back under /app/uploads/... and /app/timthumb.php?src=uploads/...
// Point the app at it with System.setProperty("skoop.api.url", server.baseUrl()).
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.DayOfWeek;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;

import backend.Store.Alert;
import backend.Store.College;
import backend.Store.Comment;
import backend.Store.Group;
import backend.Store.Message;
import backend.Store.Post;
import backend.Store.User;

public class BackendServer {

    /** The data; tests may read it and seed it (Store.addUser). */
    public final Store store = new Store();
    /** How long a message listing waits for a new message before answering with none. */
    public volatile long pollWaitMillis = 3000;
    /** The address of each request as it arrived, query string included, as a server's access log keeps it. */
    public final List<String> requestLog = Collections.synchronizedList(new ArrayList<>());

    private static final String PLAYSTORE = "https://play.google.com/store/apps/details?id=com.belneza.skoopevents";
    private static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNkYPhfDwAChwGA60e6kgAAAABJRU5ErkJggg==");
    private static final int FEED_PAGE = 10, BAZAAR_PAGE = 8, EVENTS_PAGE = 10, SEARCH_PAGE = 10, PROFILE_PAGE = 10;

    private final HttpServer http;
    private final ExecutorService pool;
    private final Path uploads;
    private final String base;
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final Map<String, Handler> routes = new HashMap<>();
    private volatile boolean stopped;

    private interface Handler { Object handle(Req r) throws Exception; }

    /** A refusal: answered as success "0" (or the given code) with the message. */
    private static final class Refusal extends RuntimeException {
        final String code;
        Refusal(String code, String msg) { super(msg); this.code = code; }
    }

    private static Refusal refuse(String msg) { return new Refusal("0", msg); }

    /** Query parameters and multipart parts of one request; a part wins over a query parameter. */
    private static final class Req {
        final Map<String, String> q = new LinkedHashMap<>();
        Map<String, Multipart.Part> parts = new LinkedHashMap<>();

        boolean has(String name) { return parts.containsKey(name) && parts.get(name).filename() == null || q.containsKey(name); }
        String get(String name) {
            Multipart.Part p = parts.get(name);
            if (p != null && p.filename() == null) return p.text();
            String v = q.get(name);
            return v == null ? "" : v;
        }
        String first(String... names) {
            for (String n : names) if (!get(n).trim().isEmpty()) return get(n).trim();
            return "";
        }
        String need(String name) {
            String v = get(name);
            if (v.trim().isEmpty()) throw refuse("Missing field: " + name);
            return v;
        }
        Multipart.Part file(String name) {
            Multipart.Part p = parts.get(name);
            return p != null && p.filename() != null && p.data().length > 0 ? p : null;
        }
        ZoneOffset tz() { return zone(get("timezone")); }
    }

    // ------------------------------------------------------------------ lifecycle

    private BackendServer(int port) throws IOException {
        uploads = Files.createTempDirectory("skoop-backend");
        for (String dir : new String[]{"images", "videos", "group_images"}) Files.createDirectories(uploads.resolve(dir));
        for (String f : new String[]{"images/default_user.png", "images/Icon_event.png", "images/default_bazaar.png", "group_images/default_group.png"})
            Files.write(uploads.resolve(f), PNG);
        for (College c : store.colleges) Files.write(uploads.resolve("images").resolve(c.image), PNG);
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "skoop-backend");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::exchange);
        base = "http://127.0.0.1:" + http.getAddress().getPort() + "/app";
        registerRoutes();
        http.start();
    }

    /** Starts the server on 127.0.0.1; port 0 picks a free one. */
    public static BackendServer start(int port) {
        try {
            return new BackendServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The endpoint for the app, e.g. http://127.0.0.1:PORT/app (the value for skoop.api.url). */
    public String baseUrl() { return base; }

    /** The folder uploaded files are kept in (images/, videos/, group_images/). */
    public Path uploadsDir() { return uploads; }

    /** Stops serving and deletes the uploads folder. */
    public void stop() {
        stopped = true;
        synchronized (store) { store.notifyAll(); }
        http.stop(0);
        pool.shutdownNow();
        try (var files = Files.walk(uploads)) {
            files.sorted(Comparator.reverseOrder()).forEach(f -> f.toFile().delete());
        } catch (IOException ignored) { }
    }

    /** The code sign-up issued for this e-mail (the mail itself is not sent); null when none. */
    public String verificationCode(String email) {
        User u = store.userByEmail(email);
        return u == null ? null : u.verificationCode;
    }

    public static void main(String[] args) throws Exception {
        BackendServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Backend replacement at " + s.baseUrl());
        Thread.currentThread().join();
    }

    // ------------------------------------------------------------------ HTTP

    private void exchange(HttpExchange ex) throws IOException {
        try (ex) {
            String path = ex.getRequestURI().getPath();
            if (!path.startsWith("/app/")) { send(ex, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8)); return; }
            String sub = path.substring(4);
            requestLog.add(ex.getRequestURI().toString());
            Req r = new Req();
            parseQuery(ex.getRequestURI().getRawQuery(), r.q);
            if (sub.startsWith("/uploads/")) { serveFile(ex, sub.substring(1)); return; }
            if (sub.equals("/timthumb.php")) { serveFile(ex, r.get("src")); return; }
            byte[] body;
            try (InputStream in = ex.getRequestBody()) { body = in.readAllBytes(); }
            String ct = ex.getRequestHeaders().getFirst("Content-Type");
            r.parts = Multipart.parse(ct, body);
            if (ct != null && ct.startsWith("application/x-www-form-urlencoded"))
                parseQuery(new String(body, StandardCharsets.UTF_8), r.q);
            Handler h = routes.get(sub);
            Object reply;
            int status = 200;
            if (h == null) {
                status = 404;
                reply = fail("Unknown path " + sub);
            } else {
                try {
                    synchronized (store) { reply = h.handle(r); }
                } catch (Refusal f) {
                    reply = map("success", f.code, "msg", f.getMessage());
                } catch (Exception e) {
                    e.printStackTrace();
                    status = 500;
                    reply = fail("Server error: " + e);
                }
            }
            send(ex, status, "application/json; charset=UTF-8", gson.toJson(reply).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        if (data.length > 0) try (OutputStream out = ex.getResponseBody()) { out.write(data); }
    }

    private static void parseQuery(String raw, Map<String, String> into) {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            into.putIfAbsent(k, v);
        }
    }

    private void serveFile(HttpExchange ex, String rel) throws IOException {
        Path root = uploads.toAbsolutePath().normalize();
        Path f = rel.startsWith("uploads/") ? root.resolve(rel.substring(8)).normalize() : null;
        if (f == null || !f.startsWith(root) || !Files.isRegularFile(f)) {
            send(ex, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String name = f.getFileName().toString().toLowerCase(Locale.ROOT);
        String type = name.endsWith(".png") ? "image/png" : name.endsWith(".jpg") || name.endsWith(".jpeg") ? "image/jpeg"
                : name.endsWith(".mp4") ? "video/mp4" : name.endsWith(".mp3") ? "audio/mpeg" : "application/octet-stream";
        send(ex, 200, type, Files.readAllBytes(f));
    }

    /** Keeps the sender's file name (chat media is downloaded by it) unless taken; returns the stored name. */
    private String save(Multipart.Part p, String folder) throws IOException {
        String name = p.filename().replaceAll(".*[/\\\\]", "").replaceAll("[^A-Za-z0-9._-]", "_");
        if (name.isEmpty() || name.startsWith(".")) name = "file" + name;
        Path dir = uploads.resolve(folder);
        while (Files.exists(dir.resolve(name))) name = store.randomCode(6) + "_" + name;
        Files.write(dir.resolve(name), p.data());
        return name;
    }

    // ------------------------------------------------------------------ JSON helpers

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    private static Map<String, Object> ok(Object... kv) {
        Map<String, Object> m = map("success", "1");
        m.putAll(map(kv));
        return m;
    }

    private static Map<String, Object> fail(String msg) { return map("success", "0", "msg", msg); }

    private String img(String name) { return base + "/timthumb.php?src=uploads/images/" + name; }
    private String userImg(User u) { return img(u == null || u.image.isEmpty() ? "default_user.png" : u.image); }
    private String groupImg(Group g) {
        return base + "/timthumb.php?src=uploads/group_images/" + (g.image.isEmpty() ? "default_group.png" : g.image);
    }

    private static ZoneOffset zone(String tz) {
        String s = tz == null ? "" : tz.trim().replace("GMT", "").replace("UTC", "").replace(":", "");
        if (s.matches("\\d{4}")) s = "+" + s; // a "+" sent unencoded in a query arrives as a space
        try {
            if (s.matches("[+-]\\d{4}"))
                return ZoneOffset.ofHoursMinutes(Integer.parseInt(s.substring(0, 3)), Integer.parseInt(s.charAt(0) + s.substring(3)));
            if (s.matches("[+-]\\d{1,2}")) return ZoneOffset.ofHours(Integer.parseInt(s));
        } catch (Exception ignored) { }
        return ZoneOffset.UTC;
    }

    private static String zoneLabel(String tz) {
        ZoneOffset z = zone(tz);
        return z.getTotalSeconds() == 0 ? "GMT" : "GMT" + z.getId();
    }

    private String timeSince(long ms, ZoneOffset tz) {
        long s = Math.max(0, (System.currentTimeMillis() - ms) / 1000);
        if (s < 60) return "just now";
        if (s < 3600) return plural(s / 60, "min") + " ago";
        if (s < 86400) return plural(s / 3600, "hour") + " ago";
        if (s < 7 * 86400) return plural(s / 86400, "day") + " ago";
        return DateTimeFormatter.ofPattern("MMM dd, yyyy", Locale.US).format(Instant.ofEpochMilli(ms).atOffset(tz));
    }

    private static String plural(long n, String unit) { return n + " " + unit + (n == 1 ? "" : "s"); }

    private static JsonArray jsonArray(String text) {
        try {
            JsonElement e = JsonParser.parseString(text);
            return e.isJsonArray() ? e.getAsJsonArray() : null;
        } catch (Exception e) {
            return null;
        }
    }

    /** A JSON array of strings ["a","b"], or a comma list. */
    private static List<String> stringList(String text) {
        List<String> out = new ArrayList<>();
        JsonArray a = jsonArray(text);
        if (a != null) {
            for (JsonElement e : a) if (!e.isJsonNull()) out.add(e.isJsonPrimitive() ? e.getAsString().trim() : e.toString());
        } else {
            for (String s : text.split(",")) if (!s.trim().isEmpty()) out.add(s.trim());
        }
        out.removeIf(String::isEmpty);
        return out;
    }

    // ------------------------------------------------------------------ lookups

    private User user(Req r) { return user(r.get("user_id")); }

    private User user(String id) {
        User u = store.users.get(id == null ? "" : id.trim());
        if (u == null) throw refuse("Unknown user");
        return u;
    }

    private Post post(String id) {
        Post p = store.posts.get(id == null ? "" : id.trim());
        if (p == null) throw refuse("This post is no longer available");
        return p;
    }

    private Group group(String id) {
        Group g = store.groups.get(id == null ? "" : id.trim());
        if (g == null) throw refuse("This group no longer exists");
        return g;
    }

    private String collegeName(String id) {
        College c = store.college(id);
        return c == null ? "" : c.name;
    }

    private List<Comment> commentsOf(Post p) {
        return store.comments.stream().filter(c -> c.postId.equals(p.id)).collect(Collectors.toList());
    }

    // ------------------------------------------------------------------ user JSON

    private Map<String, Object> profileJson(User u) {
        Map<String, Object> m = map("id", u.id, "username", u.username, "image", userImg(u), "dob", u.dob,
                "gender", u.gender, "college_id", u.collegeId, "c_name", collegeName(u.collegeId), "c_email", u.email);
        m.putAll(u.push);
        m.put("email", u.email);
        m.put("phone", u.phone);
        m.put("bio", u.bio);
        return m;
    }

    private Map<String, Object> userListItem(User u) { return map("id", u.id, "username", u.username, "image", userImg(u)); }

    // ------------------------------------------------------------------ post JSON

    private static LocalDate parseDate(String s) {
        try {
            return LocalDate.parse(s.trim(), DateTimeFormatter.ofPattern("yyyy-M-d"));
        } catch (Exception e) {
            return null;
        }
    }

    private static LocalTime parseTime(String s) {
        try {
            String[] p = s.trim().split(":");
            return LocalTime.of(Integer.parseInt(p[0]), p.length > 1 ? Integer.parseInt(p[1]) : 0, p.length > 2 ? Integer.parseInt(p[2]) : 0);
        } catch (Exception e) {
            return null;
        }
    }

    private static String dateTime(LocalDate d, String time) {
        LocalTime t = parseTime(time);
        if (d == null) return "";
        return DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").format(d.atTime(t == null ? LocalTime.MIDNIGHT : t));
    }

    private static String clock(String time) {
        LocalTime t = parseTime(time);
        return t == null ? "" : DateTimeFormatter.ofPattern("hh:mm a", Locale.US).format(t);
    }

    private static String endDateTime(LocalDate d, Post p) {
        if (p.eventEndTime.trim().isEmpty() || d == null) return "";
        LocalTime s = parseTime(p.eventTime), e = parseTime(p.eventEndTime);
        return dateTime(s != null && e != null && e.isBefore(s) ? d.plusDays(1) : d, p.eventEndTime);
    }

    /** The post's options with whole-number vote percentages, as the app reads the poll description. */
    private String pollDescription(Post p) {
        JsonArray a = new JsonArray();
        int total = p.votes.size();
        for (int i = 0; i < p.options.size(); i++) {
            final int n = i + 1;
            long votes = p.votes.values().stream().filter(v -> v == n).count();
            JsonObject o = new JsonObject();
            o.addProperty("option", p.options.get(i));
            o.addProperty("vote_percent", String.valueOf(total == 0 ? 0 : Math.round(votes * 100.0 / total)));
            o.addProperty("votes", String.valueOf(votes));
            a.add(o);
        }
        return a.toString();
    }

    private List<String> imageUrls(Post p) {
        List<String> urls = p.images.stream().map(this::img).collect(Collectors.toList());
        if (urls.isEmpty() && p.type.equals("3")) urls.add(img("Icon_event.png"));
        if (urls.isEmpty() && p.type.equals("2") && p.video.isEmpty()) urls.add(img("default_bazaar.png"));
        return urls;
    }

    /** A post as HeartBeatData (and BazaarItems) read it, seen by the viewer; a repeating event is dated by its next day. */
    private Map<String, Object> postJson(Post p, User viewer, ZoneOffset tz) {
        User owner = store.users.get(p.userId);
        String vid = viewer == null ? "" : viewer.id;
        LocalDate d = p.type.equals("3") ? occurrence(p, LocalDate.now(tz)) : null;
        Integer voted = p.votes.get(vid);
        return map("id", p.id, "user_id", p.userId, "username", owner == null ? "" : owner.username,
                "uimage", userImg(owner), "type", p.type, "sub_type", p.subType, "title", p.title,
                "description", p.type.equals("4") ? pollDescription(p) : p.description,
                "category", p.category, "price", p.price, "rent_type", p.rentType, "trade_for", p.tradeFor,
                "video", p.video.isEmpty() ? "" : base + "/uploads/videos/" + p.video,
                "thumb", p.thumb.isEmpty() ? "" : img(p.thumb), "images", imageUrls(p),
                "checkin_loc_name", p.locName, "checkin_fsid", p.fsid, "event_type", p.eventType,
                "event_repeat", p.eventRepeat, "event_repeat_days", p.eventRepeatDays,
                "event_location", p.eventLocation, "event_date", dateTime(d, p.eventTime),
                "event_end_date", endDateTime(d, p), "event_t", clock(p.eventTime), "event_end_t", clock(p.eventEndTime),
                "post_time_zone", p.type.equals("3") ? zoneLabel(p.timezone) : "", "is_paid", p.isPaid,
                "total_attending", String.valueOf(p.attending.size()), "liked", p.likes.contains(vid) ? "1" : "0",
                "like_count", String.valueOf(p.likes.size()), "comments", String.valueOf(commentsOf(p).size()),
                "i_voted", voted == null ? "" : String.valueOf(voted), "admin_post", p.adminPost,
                "trending", p.likes.size() >= 5 ? "1" : "0", "time_since", timeSince(p.createdMs, tz),
                "createdOn", p.createdOn);
    }

    private Map<String, Object> commentJson(Comment c, ZoneOffset tz) {
        User u = store.users.get(c.userId);
        return map("uid", c.userId, "username", u == null ? "" : u.username, "image", userImg(u), "comment", c.text,
                "time_since", timeSince(c.createdMs, tz), "createdOn", c.createdOn);
    }

    private String peopleLiked(Post p, User viewer) {
        List<String> names = new ArrayList<>();
        if (viewer != null && p.likes.contains(viewer.id)) names.add("You");
        for (String id : p.likes) {
            User u = store.users.get(id);
            if (u != null && (viewer == null || !id.equals(viewer.id))) names.add(u.username);
        }
        if (names.isEmpty()) return "";
        String verb = names.size() == 1 && !names.get(0).equals("You") ? " likes this" : " like this";
        if (names.size() == 1) return names.get(0) + verb;
        if (names.size() == 2) return names.get(0) + " and " + names.get(1) + verb;
        int others = names.size() - 2;
        return names.get(0) + ", " + names.get(1) + " and " + others + (others == 1 ? " other" : " others") + verb;
    }

    /** A post as PostWithCommentsData reads it. */
    private Map<String, Object> detailJson(Post p, User viewer, ZoneOffset tz) {
        Map<String, Object> m = postJson(p, viewer, tz);
        List<?> images = (List<?>) m.get("images");
        m.put("image", images.isEmpty() ? "" : images.get(0));
        m.put("event_featured", p.featured ? "1" : "0");
        m.put("post_time_zone_name", p.type.equals("3") ? zoneLabel(p.timezone) : "");
        m.put("timing", m.get("event_end_t").toString().isEmpty() ? m.get("event_t") : m.get("event_t") + " - " + m.get("event_end_t"));
        m.put("attending", viewer != null && p.attending.contains(viewer.id) ? "1" : "0");
        m.put("comments_data", commentsOf(p).stream().map(c -> commentJson(c, tz)).collect(Collectors.toList()));
        m.put("people_liked", peopleLiked(p, viewer));
        return m;
    }

    private void alert(String toUser, User actor, String alertType, String kind, Post p, Group g, String text) {
        if (toUser == null || toUser.equals(actor.id) || !store.users.containsKey(toUser)) return;
        Alert a = new Alert();
        a.userId = toUser;
        a.actorId = actor.id;
        a.alertType = alertType;
        a.alert = kind;
        if (p != null) { a.postId = p.id; a.postType = p.type; }
        if (g != null) { a.groupId = g.id; a.groupName = g.name; }
        a.text = text;
        a.createdMs = store.now();
        store.alerts.add(a);
    }

    private static String kindName(Post p) {
        switch (p.type) {
            case "2": return "item";
            case "3": return "event";
            case "4": return "poll";
            default: return "status";
        }
    }

    // ------------------------------------------------------------------ routes

    private void registerRoutes() {
        // accounts
        routes.put("/signup_android.php", this::signup);
        routes.put("/verify.php", this::verify);
        routes.put("/login_android.php", this::login);
        routes.put("/logout.php", r -> {
            User u = user(r);
            u.loggedIn = false;
            u.regId = "";
            return ok("msg", "You have been logged out");
        });
        routes.put("/forgot_password.php", r -> {
            User u = store.userByEmail(r.need("email"));
            if (u == null) throw refuse("No account found for this email");
            u.tempPassword = store.randomCode(8);
            store.passwordResets.put(u.email, u.tempPassword);
            return ok("msg", "A new password has been sent to " + u.email);
        });
        routes.put("/change_pass.php", r -> {
            User u = user(r);
            String old = r.get("old_pass"), pw = r.need("password");
            if (!old.equals(u.password) && !(old.equals(u.tempPassword) && !old.isEmpty())) throw refuse("Your old password is incorrect");
            u.password = pw;
            u.tempPassword = "";
            return ok("msg", "Your password has been changed");
        });
        routes.put("/edit_profile.php", this::editProfile);
        routes.put("/set_push.php", r -> {
            User u = user(r);
            for (String k : u.push.keySet()) if (r.has(k) && !r.get(k).trim().isEmpty()) u.push.put(k, r.get(k).trim());
            return ok("msg", "Settings saved", "profile", profileJson(u));
        });
        routes.put("/set_regid.php", r -> {
            User u = user(r);
            u.regId = r.need("reg_id");
            return ok("msg", "Registration id saved");
        });
        routes.put("/toggle_city.php", r -> {
            User u = user(r);
            College c = store.college(r.need("college_id"));
            if (c == null) throw refuse("Unknown city");
            u.collegeId = c.id;
            return ok("msg", "You will see feeds now from " + c.name, "profile", profileJson(u));
        });
        routes.put("/viewprofile.php", r -> {
            User u = user(r);
            return ok("profile", map("username", u.username, "image", userImg(u), "dob", u.dob, "gender", u.gender,
                    "email", u.email, "c_name", collegeName(u.collegeId), "phone", u.phone, "bio", u.bio));
        });
        // colleges and cities
        routes.put("/listColleges.php", r -> {
            if (!r.has("email")) {
                List<Object> list = new ArrayList<>();
                for (College c : store.colleges) list.add(map("id", c.id, "name", c.name, "domain", c.domain, "image", img(c.image)));
                return ok("colleges", list);
            }
            College c = store.collegeForEmail(r.need("email"));
            if (c == null) throw refuse("Your university is not on Skoop yet. Nominate it!");
            return ok("msg", c.name, "college_id", c.id, "college", map("id", c.id, "name", c.name, "domain", c.domain, "image", img(c.image)));
        });
        routes.put("/nominate_school.php", r -> {
            store.nominations.add(new Store.Nomination(r.need("name").trim(), r.get("address").trim(), r.get("city").trim(),
                    r.get("state").trim(), r.get("zip").trim(), r.get("email").trim()));
            return ok("msg", "Thanks for the nomination! We will let you know when " + r.get("name").trim() + " joins Skoop");
        });
        routes.put("/search_location.php", this::locations);
        // posts
        routes.put("/post_status.php", r -> createPost(r, "1"));
        routes.put("/post_bazaar.php", r -> createPost(r, "2"));
        routes.put("/create_event2.php", r -> createPost(r, "3"));
        routes.put("/create_poll.php", r -> createPost(r, "4"));
        routes.put("/update_post2.php", this::updatePost);
        routes.put("/delete_post.php", r -> {
            User u = user(r);
            Post p = post(r.get("post_id"));
            if (!p.userId.equals(u.id)) throw refuse("You can only delete your own posts");
            store.posts.remove(p.id);
            store.comments.removeIf(c -> c.postId.equals(p.id));
            store.alerts.removeIf(a -> a.postId.equals(p.id));
            return ok("msg", "Post deleted");
        });
        routes.put("/view_post.php", r -> {
            User u = user(r);
            return ok("post", detailJson(post(r.get("post_id")), u, r.tz()));
        });
        routes.put("/heartbeatV2.php", this::heartbeat);
        routes.put("/view_bazaar_after.php", this::bazaar);
        routes.put("/ref_events_android.php", r -> events(r, false));
        routes.put("/get_events_after_android.php", r -> events(r, true));
        routes.put("/search_post.php", this::search);
        routes.put("/profile.php", r -> {
            User u = user(r);
            long before = parseLong(r.get("id"), Long.MAX_VALUE);
            List<Object> list = store.posts.values().stream().filter(p -> p.userId.equals(u.id) && Long.parseLong(p.id) < before)
                    .sorted(Comparator.comparingLong((Post p) -> Long.parseLong(p.id)).reversed()).limit(PROFILE_PAGE)
                    .map(p -> postJson(p, u, r.tz())).collect(Collectors.toList());
            return ok("posts", list);
        });
        routes.put("/like.php", r -> like(r, true));
        routes.put("/dislike.php", r -> like(r, false));
        routes.put("/comment.php", this::comment);
        routes.put("/vote_a_poll.php", r -> ok("post", postJson(vote(r), user(r), r.tz())));
        routes.put("/vote_a_poll_android.php", r -> ok("post", detailJson(vote(r), user(r), r.tz())));
        routes.put("/attend_event.php", r -> {
            User u = user(r);
            Post p = post(r.get("post_id"));
            if (!p.type.equals("3")) throw refuse("This post is not an event");
            if (r.get("unmark").equals("1")) p.attending.remove(u.id); else p.attending.add(u.id);
            return ok("msg", r.get("unmark").equals("1") ? "You are no longer attending" : "You are attending", "total_attending", String.valueOf(p.attending.size()));
        });
        routes.put("/report_post.php", r -> {
            User u = user(r);
            Post p = post(r.get("post_id"));
            if (p.userId.equals(u.id)) throw refuse("You cannot report your own post");
            for (Store.Report rep : store.reports) if (rep.userId().equals(u.id) && rep.postId().equals(p.id)) throw refuse("You have already reported this post");
            store.reports.add(new Store.Report(u.id, p.id));
            return ok("msg", "Thanks, the post has been reported");
        });
        routes.put("/get_users_liked_post.php", r -> {
            Post p = post(r.get("post_id"));
            return ok("users", p.likes.stream().map(store.users::get).filter(u -> u != null).map(this::userListItem).collect(Collectors.toList()));
        });
        // misc
        routes.put("/contactus.php", r -> {
            User u = user(r);
            store.contactQueries.add(new Store.ContactQuery(u.id, r.need("query").trim()));
            return ok("msg", "Thanks for reaching out! We will get back to you soon");
        });
        routes.put("/RepEmBazaar.php", r -> {
            User u = user(r);
            store.repForms.add(new Store.RepForm(u.id, r.need("first_name").trim(), r.get("last_name").trim(),
                    r.need("phone").trim(), r.get("description").trim()));
            return ok("msg", "Thanks for your interest! We will contact you soon");
        });
        routes.put("/alerts.php", this::alerts);
        // messages and groups
        routes.put("/sendMessageUserV2_android.php", r -> sendMessages(r, "1"));
        routes.put("/sendMessageGroupV2_android.php", r -> sendMessages(r, "2"));
        routes.put("/list_user_message_after_v2_android.php", r -> listMessages(r, "1"));
        routes.put("/list_group_messages_after_android.php", r -> listMessages(r, "2"));
        routes.put("/get_all_user_group_messages_android.php", this::recentChats);
        routes.put("/delete_user_message.php", r -> {
            User u = user(r);
            String other = user(r.get("other_id")).id;
            long last = store.messages.stream().filter(m -> isBetween(m, u.id, other)).mapToLong(m -> m.id).max().orElse(0);
            u.chatClearedAt.put(other, last);
            return ok("msg", "Chat deleted");
        });
        routes.put("/mute_unmute_user.php", r -> {
            User u = user(r);
            String friend = user(r.get("friend_id")).id;
            if (r.get("mute").equals("1")) u.mutedUsers.add(friend); else u.mutedUsers.remove(friend);
            return ok("msg", r.get("mute").equals("1") ? "Chat muted" : "Chat unmuted");
        });
        routes.put("/mute_unmute_group.php", r -> {
            User u = user(r);
            Group g = memberGroup(u, r.get("group_id"));
            if (r.get("mute").equals("1")) g.muted.add(u.id); else g.muted.remove(u.id);
            return ok("msg", r.get("mute").equals("1") ? "Group muted" : "Group unmuted");
        });
        routes.put("/leave_group.php", r -> {
            User u = user(r);
            Group g = memberGroup(u, r.get("group_id"));
            g.members.remove(u.id);
            g.muted.remove(u.id);
            if (g.members.isEmpty()) store.groups.remove(g.id);
            else if (g.ownerId.equals(u.id)) g.ownerId = g.members.iterator().next();
            store.notifyAll();
            return ok("msg", "You left " + g.name);
        });
        routes.put("/like_group_message.php", r -> {
            User u = user(r);
            Message m = store.messages.stream().filter(x -> x.who.equals("2") && String.valueOf(x.id).equals(r.get("message_id").trim()))
                    .findFirst().orElseThrow(() -> refuse("Unknown message"));
            memberGroup(u, m.toId);
            if (r.get("unlike").equals("1")) m.likes.remove(u.id); else m.likes.add(u.id);
            return ok("msg", "", "like_counts", String.valueOf(m.likes.size()));
        });
        routes.put("/user_liked_message.php", r -> {
            Message m = store.messages.stream().filter(x -> String.valueOf(x.id).equals(r.get("message_id").trim()))
                    .findFirst().orElseThrow(() -> refuse("Unknown message"));
            return ok("users", m.likes.stream().map(store.users::get).filter(u -> u != null).map(this::userListItem).collect(Collectors.toList()));
        });
        routes.put("/create_group.php", this::createGroup);
        routes.put("/update_group.php", this::updateGroup);
        routes.put("/view_group.php", r -> {
            User u = user(r);
            Group g = memberGroup(u, r.get("group_id"));
            List<Object> members = new ArrayList<>();
            for (String id : g.members) {
                User m = store.users.get(id);
                if (m != null) members.add(map("id", m.id, "username", m.username, "image", userImg(m), "is_admin", id.equals(g.ownerId) ? "1" : "0"));
            }
            return ok("group", groupInfo(g), "members", members, "is_muted", g.muted.contains(u.id) ? "1" : "0");
        });
        routes.put("/view_group_phone.php", r -> {
            User u = user(r);
            Group g = memberGroup(u, r.get("group_id"));
            return ok("group", groupInfo(g), "members", people(u, r.get("contact"), g, true, true));
        });
        routes.put("/list_all_users_for_college.php", r -> {
            User u = user(r);
            String college = r.first("college_id").isEmpty() ? u.collegeId : r.first("college_id");
            List<Object> list = new ArrayList<>();
            Map<String, String> names = contactNames(u, r.get("contact"));
            for (User o : store.users.values())
                if (o.verified && !o.id.equals(u.id) && o.collegeId.equals(college))
                    list.add(contactsUser(o, names.getOrDefault(o.id, o.username), List.of(o.phone), false));
            sortByName(list);
            return ok("msg", "", "users", list);
        });
        routes.put("/my_contacts.php", r -> {
            User u = user(r);
            return ok("msg", "", "users", people(u, r.get("contact"), null, true, false));
        });
    }

    private static long parseLong(String s, long otherwise) {
        try {
            return s == null || s.trim().isEmpty() ? otherwise : Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }

    // ------------------------------------------------------------------ accounts

    private Object signup(Req r) throws IOException {
        String email = r.need("email").trim(), password = r.need("password");
        String name = r.first("username", "name");
        if (name.isEmpty()) name = (r.get("first_name").trim() + " " + r.get("last_name").trim()).trim();
        if (name.isEmpty()) throw refuse("Missing field: username");
        College c = r.first("college_id").isEmpty() ? store.collegeForEmail(email) : store.college(r.first("college_id"));
        if (c == null) throw refuse("Your university is not on Skoop yet. Nominate it!");
        User u = store.userByEmail(email);
        if (u != null && u.verified) throw refuse("An account with this email already exists");
        if (u == null) u = store.newUser(email, password, name, c.id);
        u.password = password;
        u.username = name;
        u.collegeId = c.id;
        applyProfileFields(u, r);
        if (!r.get("reg_id").trim().isEmpty()) u.regId = r.get("reg_id").trim();
        return ok("msg", "A verification code has been sent to " + u.email, "profile", profileJson(u));
    }

    private Object verify(Req r) {
        User u = !r.first("user_id").isEmpty() ? user(r.first("user_id")) : store.userByEmail(r.first("email"));
        if (u == null) throw refuse("Unknown user");
        String code = r.first("code", "key", "verification_code", "otp");
        if (code.isEmpty()) throw refuse("Missing field: code");
        if (!code.equals(u.verificationCode)) throw refuse("Invalid verification code");
        u.verified = true;
        return ok("msg", "Your account has been verified", "profile", profileJson(u));
    }

    private Object login(Req r) {
        User u = store.userByEmail(r.need("email"));
        String password = r.need("password");
        if (u == null) throw refuse("No account found for this email");
        if (!password.equals(u.password) && !(password.equals(u.tempPassword) && !password.isEmpty())) throw refuse("Incorrect password");
        if (!u.verified) return map("success", "2", "msg", "Please verify your email address first", "profile", profileJson(u));
        u.loggedIn = true;
        if (!r.get("reg_id").trim().isEmpty()) u.regId = r.get("reg_id").trim();
        return ok("msg", "", "profile", profileJson(u));
    }

    private void applyProfileFields(User u, Req r) throws IOException {
        for (String k : new String[]{"gender", "dob", "phone", "bio"}) {
            if (!r.has(k)) continue;
            String v = r.get(k).trim();
            switch (k) {
                case "gender": u.gender = v; break;
                case "dob": u.dob = v; break;
                case "phone": u.phone = v; break;
                default: u.bio = v;
            }
        }
        Multipart.Part img = r.file("image");
        if (img != null) u.image = save(img, "images");
    }

    private Object editProfile(Req r) throws IOException {
        User u = user(r);
        String name = r.first("username", "name");
        if (r.has("username") && name.isEmpty()) throw refuse("Please enter your name");
        if (!name.isEmpty()) u.username = name;
        applyProfileFields(u, r);
        return ok("msg", "Profile updated", "profile", profileJson(u));
    }

    private Object locations(Req r) {
        double lat, lng;
        try {
            lat = Double.parseDouble(r.need("lat").trim());
            lng = Double.parseDouble(r.need("lng").trim());
        } catch (NumberFormatException e) {
            throw refuse("Invalid location");
        }
        List<Object> list = store.places.stream()
                .sorted(Comparator.comparingDouble(p -> Math.pow(p.lat - lat, 2) + Math.pow((p.lng - lng) * Math.cos(Math.toRadians(lat)), 2)))
                .map(p -> map("id", p.id, "name", p.name)).collect(Collectors.toList());
        return ok("locations", list);
    }

    // ------------------------------------------------------------------ posts

    private List<String> saveImages(Req r) throws IOException {
        List<String> names = new ArrayList<>();
        int count = (int) parseLong(r.get("image_count"), 0);
        for (int i = 0; i < Math.max(count, 10); i++) {
            Multipart.Part p = r.file("image" + i);
            if (p != null) names.add(save(p, "images"));
        }
        return names;
    }

    private Object createPost(Req r, String type) throws IOException {
        User u = user(r);
        Post p = new Post();
        p.type = type;
        p.userId = u.id;
        p.collegeId = r.first("college_id").isEmpty() ? u.collegeId : r.first("college_id");
        p.title = r.get("title").trim();
        p.timezone = r.get("timezone").trim().isEmpty() ? "+0000" : r.get("timezone").trim();
        switch (type) {
            case "1":
                p.locName = r.get("location_name").trim();
                p.fsid = r.get("fsid").trim();
                break;
            case "2":
                if (p.title.isEmpty()) throw refuse("Please provide a title for the item");
                p.subType = r.need("sub_type").trim();
                if (!List.of("1", "2", "3", "4").contains(p.subType)) throw refuse("Unknown bazaar type " + p.subType);
                setBazaarFields(p, r);
                break;
            case "3":
                if (p.title.isEmpty()) throw refuse("Please provide a title for the event");
                setEventFields(p, r);
                break;
            default:
                if (p.title.isEmpty()) throw refuse("Please ask your question first");
                p.options = stringList(r.get("options"));
                if (p.options.size() < 2) throw refuse("Please add atleast 2 options");
        }
        if (!type.equals("4")) {
            p.images = saveImages(r);
            setVideo(p, r);
        }
        if (type.equals("1") && p.title.isEmpty() && p.images.isEmpty() && p.video.isEmpty() && p.locName.isEmpty())
            throw refuse("Write some text before posting");
        p.id = store.newPostId();
        p.createdMs = store.now();
        p.createdOn = Store.stamp(p.createdMs);
        store.posts.put(p.id, p);
        return ok("msg", "Successfully posted", "post_id", p.id, "share_text", shareText(p), "share_url", PLAYSTORE);
    }

    private void setVideo(Post p, Req r) throws IOException {
        Multipart.Part v = r.file("video");
        if (v == null) return;
        p.video = save(v, "videos");
        Multipart.Part t = r.file("thumbnail");
        p.thumb = t == null ? "" : save(t, "images");
    }

    private void setBazaarFields(Post p, Req r) {
        for (String k : new String[]{"category", "description", "price", "rent_type", "trade_for"}) {
            if (!r.has(k)) continue;
            String v = r.get(k).trim();
            switch (k) {
                case "category": p.category = v; break;
                case "description": p.description = v; break;
                case "price": p.price = v; break;
                case "rent_type": p.rentType = v; break;
                default: p.tradeFor = v;
            }
        }
    }

    private void setEventFields(Post p, Req r) {
        LocalDate d = parseDate(r.need("date"));
        if (d == null) throw refuse("Please provide date for the event");
        if (parseTime(r.need("time")) == null) throw refuse("Please provide start time for the event");
        if (!r.get("event_end_time").trim().isEmpty() && parseTime(r.get("event_end_time")) == null) throw refuse("Invalid end time");
        p.eventDate = d.toString();
        p.eventTime = r.get("time").trim();
        p.eventEndTime = r.get("event_end_time").trim();
        p.eventLocation = r.need("location").trim();
        p.description = r.get("description").trim();
        p.price = r.get("price").trim();
        p.isPaid = p.price.isEmpty() ? "Free" : p.price;
        p.eventRepeat = r.get("event_repeat").trim();
        p.eventType = p.eventRepeat.isEmpty() ? "1" : "2";
        p.eventRepeatDays = p.eventRepeat.equalsIgnoreCase("Weekly") ? r.get("event_repeat_days").trim() : "";
    }

    private static String shareText(Post p) {
        switch (p.type) {
            case "2": return "Check out " + p.title + " on the Skoop bazaar.";
            case "3": return "Join me at " + p.title + " happening at " + p.eventLocation + ". Details on Skoop.";
            case "4": return p.title + " Vote now on Skoop.";
            default: return p.title.isEmpty() ? "Check out my post on Skoop." : p.title;
        }
    }

    private Object updatePost(Req r) throws IOException {
        User u = user(r);
        Post p = post(r.get("post_id"));
        if (!p.userId.equals(u.id)) throw refuse("You can only edit your own posts");
        if (r.has("title")) p.title = r.get("title").trim();
        if (!r.get("timezone").trim().isEmpty()) p.timezone = r.get("timezone").trim();
        switch (p.type) {
            case "1":
                p.locName = r.get("location_name").trim();
                p.fsid = r.get("fsid").trim();
                break;
            case "2":
                if (r.has("sub_type") && List.of("1", "2", "3", "4").contains(r.get("sub_type").trim())) p.subType = r.get("sub_type").trim();
                setBazaarFields(p, r);
                break;
            case "3":
                setEventFields(p, r);
                break;
            default:
                if (r.has("options")) {
                    // The edit screen sends only the options added to the poll.
                    List<String> options = new ArrayList<>(p.options);
                    options.addAll(stringList(r.get("options")));
                    if (options.size() < 2) throw refuse("Please add atleast 2 options");
                    p.options = options;
                }
        }
        if (!p.type.equals("4")) {
            updateImages(p, r);
            if (r.has("video_count") && parseLong(r.get("video_count"), 0) == 0) { p.video = ""; p.thumb = ""; }
            setVideo(p, r);
        }
        return ok("msg", "Successfully updated", "post_id", p.id, "share_text", shareText(p), "share_url", PLAYSTORE);
    }

    /**
     * image_count slots; with "nochange" each slot is "y" (keep the picture at that place) or "n"
     * (the part image{i} replaces it, none removes it); without it, image{i} replaces slot i and a
     * slot without a part keeps its picture.
     */
    private void updateImages(Post p, Req r) throws IOException {
        if (!r.has("image_count") && !r.has("nochange")) return;
        int count = (int) parseLong(r.get("image_count"), 0);
        List<String> flags = r.has("nochange") ? stringList(r.get("nochange")) : null;
        if (flags != null) count = Math.max(count, flags.size());
        List<String> result = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            Multipart.Part part = r.file("image" + i);
            boolean keep = flags == null ? part == null : i < flags.size() && flags.get(i).equalsIgnoreCase("y");
            if (keep && i < p.images.size()) result.add(p.images.get(i));
            else if (!keep && part != null) result.add(save(part, "images"));
        }
        p.images = result;
    }

    private Object heartbeat(Req r) {
        User u = user(r);
        String college = r.first("college_id").isEmpty() ? u.collegeId : r.first("college_id");
        String before = r.get("timestamp").trim();
        List<Object> list = store.posts.values().stream()
                .filter(p -> p.collegeId.equals(college) && (before.isEmpty() || p.createdOn.compareTo(before) < 0))
                .sorted(Comparator.comparingLong((Post p) -> p.createdMs).reversed()).limit(FEED_PAGE)
                .map(p -> postJson(p, u, r.tz())).collect(Collectors.toList());
        return ok("hb_data", list);
    }

    private Object bazaar(Req r) {
        User u = user(r);
        String college = r.first("college_id").isEmpty() ? u.collegeId : r.first("college_id");
        String sub = r.get("sub_type").trim().isEmpty() ? "0" : r.get("sub_type").trim();
        long before = parseLong(r.get("id"), Long.MAX_VALUE);
        String[] keys = {"all", "sale", "rent", "trade", "free"};
        Map<String, Object> lists = new LinkedHashMap<>();
        for (int i = 0; i < keys.length; i++) {
            String s = String.valueOf(i);
            List<Object> items = new ArrayList<>();
            if (sub.equals("0") || sub.equals(s))
                store.posts.values().stream()
                        .filter(p -> p.type.equals("2") && p.collegeId.equals(college) && (s.equals("0") || p.subType.equals(s))
                                && Long.parseLong(p.id) < before)
                        .sorted(Comparator.comparingLong((Post p) -> Long.parseLong(p.id)).reversed()).limit(BAZAAR_PAGE)
                        .forEach(p -> items.add(postJson(p, u, r.tz())));
            lists.put(keys[i], items);
        }
        return ok("bazaar", lists);
    }

    /** The date the event next happens on or after today (its own date when it does not repeat). */
    private static LocalDate occurrence(Post p, LocalDate today) {
        LocalDate d = parseDate(p.eventDate);
        if (d == null || !d.isBefore(today) || !p.eventType.equals("2")) return d;
        switch (p.eventRepeat.toLowerCase(Locale.ROOT)) {
            case "weekly": {
                List<String> days = stringList(p.eventRepeatDays);
                if (days.isEmpty()) days = List.of(String.valueOf(d.getDayOfWeek().getValue() % 7));
                for (int i = 0; i < 7; i++) {
                    LocalDate c = today.plusDays(i);
                    if (days.contains(String.valueOf(c.getDayOfWeek().getValue() % 7))) return c;
                }
                return d;
            }
            case "monthly": {
                LocalDate c = d;
                while (c.isBefore(today)) c = c.plusMonths(1);
                return c;
            }
            case "yearly": {
                LocalDate c = d;
                while (c.isBefore(today)) c = c.plusYears(1);
                return c;
            }
            default: return d;
        }
    }

    private Object events(Req r, boolean next) {
        User u = user(r);
        String college = r.first("college_id").isEmpty() ? u.collegeId : r.first("college_id");
        ZoneOffset tz = r.tz();
        LocalDate today = LocalDate.now(tz);
        String primary = r.get("primary_key").trim().toLowerCase(Locale.ROOT), secondary = r.get("secondary_key").trim();
        LocalDate from = today, to = null;
        if (primary.equals("today")) to = today;
        else if (primary.equals("this week")) to = today.with(TemporalAdjusters.nextOrSame(DayOfWeek.SATURDAY));
        else if (primary.equals("this month")) to = today.with(TemporalAdjusters.lastDayOfMonth());
        final LocalDate last = to;
        List<Post> list = new ArrayList<>();
        Map<String, LocalDate> when = new HashMap<>();
        for (Post p : store.posts.values()) {
            if (!p.type.equals("3") || !p.collegeId.equals(college)) continue;
            LocalDate d = occurrence(p, today);
            if (d == null || d.isBefore(from) || last != null && d.isAfter(last)) continue;
            if (!secondary.isEmpty() && secondary.equalsIgnoreCase("Free") != p.isPaid.equalsIgnoreCase("Free")) continue; // "Paid": any price
            when.put(p.id, d);
            list.add(p);
        }
        list.sort(Comparator.comparing((Post p) -> dateTime(when.get(p.id), p.eventTime)).thenComparingLong(p -> Long.parseLong(p.id)));
        int start = 0;
        if (next) {
            start = list.size();
            for (int i = 0; i < list.size(); i++) if (list.get(i).id.equals(r.get("id").trim())) start = i + 1;
        }
        List<Object> page = list.subList(Math.min(start, list.size()), Math.min(start + EVENTS_PAGE, list.size())).stream()
                .map(p -> eventItem(p, when.get(p.id), u, tz)).collect(Collectors.toList());
        if (next) return ok("events", page);
        List<Object> featured = list.stream().filter(p -> p.featured).map(p -> eventItem(p, when.get(p.id), u, tz)).collect(Collectors.toList());
        return ok("events", map("featured", featured, "all", page));
    }

    private Map<String, Object> eventItem(Post p, LocalDate d, User viewer, ZoneOffset tz) {
        LocalDate today = LocalDate.now(tz);
        String heading = d.equals(today) ? "Today" : d.equals(today.plusDays(1)) ? "Tomorrow"
                : DateTimeFormatter.ofPattern("EEEE, MMM dd", Locale.US).format(d);
        Map<String, Object> m = postJson(p, viewer, tz);
        m.put("event_d", heading);
        m.put("paging", p.id);
        return m;
    }

    private Object search(Req r) {
        User u = user(r);
        String keyword = r.get("keyword").trim().toLowerCase(Locale.ROOT);
        if (keyword.isEmpty()) throw refuse("Please enter something to search");
        String college = r.first("college_id").isEmpty() ? u.collegeId : r.first("college_id");
        String type = r.get("type").trim().isEmpty() ? "1" : r.get("type").trim();
        int page = (int) parseLong(r.get("page"), 0);
        List<Object> list = store.posts.values().stream()
                .filter(p -> p.collegeId.equals(college) && (type.equals("1") || p.type.equals(type)))
                .filter(p -> (p.title + "\n" + (p.type.equals("4") ? String.join("\n", p.options) : p.description) + "\n" + p.category
                        + "\n" + p.eventLocation + "\n" + p.locName).toLowerCase(Locale.ROOT).contains(keyword))
                .sorted(Comparator.comparingLong((Post p) -> p.createdMs).reversed())
                .skip((long) Math.max(0, page) * SEARCH_PAGE).limit(SEARCH_PAGE)
                .map(p -> postJson(p, u, r.tz())).collect(Collectors.toList());
        return ok("posts", list);
    }

    private Object like(Req r, boolean like) {
        User u = user(r);
        Post p = post(r.get("post_id"));
        if (like && p.likes.add(u.id))
            alert(p.userId, u, "1", "like", p, null, u.username + " likes your " + kindName(p));
        if (!like) p.likes.remove(u.id);
        return ok("post", postJson(p, u, r.tz()));
    }

    private Object comment(Req r) {
        User u = user(r);
        Post p = post(r.get("post_id"));
        String text = r.get("comment");
        if (text.trim().isEmpty()) throw refuse("Please write a comment");
        Comment c = new Comment();
        c.postId = p.id;
        c.userId = u.id;
        c.text = text;
        c.createdMs = store.now();
        c.createdOn = Store.stamp(c.createdMs);
        String after = r.get("timestamp").trim();
        List<Object> newer = commentsOf(p).stream().filter(x -> after.isEmpty() || x.createdOn.compareTo(after) > 0)
                .map(x -> commentJson(x, r.tz())).collect(Collectors.toList());
        store.comments.add(c);
        newer.add(commentJson(c, r.tz()));
        alert(p.userId, u, "1", "comment", p, null, u.username + " commented on your " + kindName(p));
        return ok("comments", newer);
    }

    private Post vote(Req r) {
        User u = user(r);
        Post p = post(r.get("post_id"));
        if (!p.type.equals("4")) throw refuse("This post is not a poll");
        int option = (int) parseLong(r.get("option"), 0);
        if (option < 1 || option > p.options.size()) throw refuse("Unknown option");
        p.votes.put(u.id, option);
        return p;
    }

    private Object alerts(Req r) {
        User u = user(r);
        List<Alert> mine = store.alerts.stream().filter(a -> a.userId.equals(u.id))
                .sorted(Comparator.comparingLong((Alert a) -> a.createdMs).reversed()).collect(Collectors.toList());
        long unread = mine.stream().filter(a -> !a.read).count();
        List<Object> list = new ArrayList<>();
        for (Alert a : mine) {
            Group g = store.groups.get(a.groupId);
            String image = a.alertType.equals("2") && g != null ? groupImg(g) : userImg(store.users.get(a.actorId));
            list.add(map("id", a.postId, "type", a.postType, "alert_type", a.alertType, "alert", a.alert, "gid", a.groupId,
                    "name", a.groupName, "text", a.text, "image", image, "time_since", timeSince(a.createdMs, r.tz()), "read", a.read ? "y" : "n"));
            a.read = true;
        }
        return ok("alerts", map("alert_count", String.valueOf(unread), "alerts", list));
    }

    // ------------------------------------------------------------------ messages

    private static boolean isBetween(Message m, String a, String b) {
        return m.who.equals("1") && (m.fromId.equals(a) && m.toId.equals(b) || m.fromId.equals(b) && m.toId.equals(a));
    }

    private Group memberGroup(User u, String groupId) {
        Group g = group(groupId);
        if (!g.members.contains(u.id)) throw refuse("You are not a member of this group");
        return g;
    }

    private Map<String, Object> messageJson(Message m, User viewer) {
        User from = store.users.get(m.fromId);
        boolean read = m.fromId.equals(viewer.id) || m.readBy.contains(viewer.id);
        return map("id", String.valueOf(m.id), "friend_id", m.toId, "user_id", m.fromId, "type", m.type, "message", m.message,
                "who", m.who, "createdOn", m.createdOn, "read", read ? "y" : "n", "address", m.address,
                "username", from == null ? "" : from.username, "image", userImg(from),
                "like_counts", String.valueOf(m.likes.size()), "i_liked", m.likes.contains(viewer.id) ? "1" : "0", "isSent", "1");
    }

    /** The message part: a JSON array of {id, message}; plain text is taken as one message. */
    private Object sendMessages(Req r, String who) throws IOException {
        User u = user(r);
        String to = r.need("friend_id").trim();
        if (who.equals("1")) {
            if (user(to).id.equals(u.id)) throw refuse("You cannot message yourself");
        } else {
            Group g = store.groups.get(to);
            if (g == null) throw new Refusal("2", "This group no longer exists");
            if (!g.members.contains(u.id)) throw new Refusal("2", "You are no longer a member of this group");
        }
        String type = r.get("type").trim().isEmpty() ? "1" : r.get("type").trim();
        String raw = r.need("message");
        List<String> texts = new ArrayList<>();
        JsonArray a = jsonArray(raw);
        if (a == null) texts.add(raw);
        else for (JsonElement e : a)
            texts.add(e.isJsonObject() && e.getAsJsonObject().has("message") ? e.getAsJsonObject().get("message").getAsString()
                    : e.isJsonPrimitive() ? e.getAsString() : e.toString());
        if (texts.isEmpty()) throw refuse("Missing field: message");
        Multipart.Part content = r.file("content"), thumb = r.file("thumbnail");
        if (!type.equals("1") && !type.equals("5") && content == null) throw refuse("Missing field: content");
        List<Object> sent = new ArrayList<>();
        Message last = null;
        for (int i = 0; i < texts.size(); i++) {
            Message m = new Message();
            m.id = store.newMessageId();
            m.who = who;
            m.fromId = u.id;
            m.toId = to;
            m.type = type;
            m.message = i == 0 && content != null && !type.equals("1") ? save(content, "group_images") : texts.get(i);
            if (i == 0 && thumb != null) m.address = save(thumb, "group_images");
            m.createdMs = store.now();
            m.createdOn = Store.stamp(m.createdMs);
            store.messages.add(m);
            sent.add(messageJson(m, u));
            last = m;
        }
        store.notifyAll();
        return ok("msg", "", "timestamp", last.createdOn, "messages", sent);
    }

    /**
     * Messages after the cursor: a message id ("-1" or "" for the whole chat, own messages
     * included) or a createdOn; past the first sync only the others' messages come, so a
     * message the device sent is not handed back to it. Waits up to pollWaitMillis for one.
     */
    private Object listMessages(Req r, String who) throws InterruptedException {
        User u = user(r);
        String chat = who.equals("1") ? user(r.get("friend_id")).id : r.get("group_id").trim();
        String cursor = r.get("timestamp").trim();
        boolean full = cursor.isEmpty() || cursor.equals("-1");
        long deadline = System.currentTimeMillis() + pollWaitMillis;
        while (true) {
            if (who.equals("2")) {
                Group g = store.groups.get(chat);
                if (g == null) throw new Refusal("2", "This group no longer exists");
                if (!g.members.contains(u.id)) throw new Refusal("2", "You are no longer a member of this group");
            }
            long cleared = who.equals("1") ? u.chatClearedAt.getOrDefault(chat, 0L) : 0;
            List<Message> found = new ArrayList<>();
            for (Message m : store.messages) {
                boolean inChat = who.equals("1") ? isBetween(m, u.id, chat) : m.who.equals("2") && m.toId.equals(chat);
                if (!inChat || m.id <= cleared || !full && m.fromId.equals(u.id)) continue;
                if (!full && (cursor.matches("-?\\d+") ? m.id <= Long.parseLong(cursor) : m.createdOn.compareTo(cursor) <= 0)) continue;
                found.add(m);
            }
            long left = deadline - System.currentTimeMillis();
            if (!found.isEmpty() || left <= 0 || stopped) {
                List<Object> list = found.stream().map(m -> messageJson(m, u)).collect(Collectors.toList());
                found.forEach(m -> m.readBy.add(u.id));
                // An empty whole-chat answer moves the cursor on too, so the messages the device
                // sends next are not handed back to it as the whole chat.
                String next = found.isEmpty() ? (full ? "0" : cursor) : String.valueOf(found.get(found.size() - 1).id);
                return ok("msg", "", "timestamp", next, "messages", list);
            }
            store.wait(left);
        }
    }

    private Object recentChats(Req r) {
        User u = user(r);
        ZoneOffset tz = r.tz();
        List<Map<String, Object>> rows = new ArrayList<>();
        Map<String, Long> lastMs = new HashMap<>();
        Map<String, List<Message>> personal = new LinkedHashMap<>();
        for (Message m : store.messages) {
            if (!m.who.equals("1") || !(m.fromId.equals(u.id) || m.toId.equals(u.id))) continue;
            String other = m.fromId.equals(u.id) ? m.toId : m.fromId;
            if (m.id > u.chatClearedAt.getOrDefault(other, 0L)) personal.computeIfAbsent(other, k -> new ArrayList<>()).add(m);
        }
        for (Map.Entry<String, List<Message>> e : personal.entrySet()) {
            User o = store.users.get(e.getKey());
            if (o == null) continue;
            Message lastMsg = e.getValue().get(e.getValue().size() - 1);
            long unread = e.getValue().stream().filter(m -> m.toId.equals(u.id) && !m.readBy.contains(u.id)).count();
            Map<String, Object> row = map("who", "1", "uid", o.id, "username", o.username, "id", "", "name", "", "image", userImg(o),
                    "time_since", timeSince(lastMsg.createdMs, tz), "unread", String.valueOf(unread),
                    "is_muted", u.mutedUsers.contains(o.id) ? "1" : "0", "is_admin", "0");
            lastMs.put("u" + o.id, lastMsg.createdMs);
            rows.add(row);
        }
        for (Group g : store.groups.values()) {
            if (!g.members.contains(u.id)) continue;
            long when = g.createdMs, unread = 0;
            for (Message m : store.messages) {
                if (!m.who.equals("2") || !m.toId.equals(g.id)) continue;
                when = m.createdMs;
                if (!m.fromId.equals(u.id) && !m.readBy.contains(u.id)) unread++;
            }
            rows.add(map("who", "2", "uid", "", "username", "", "id", g.id, "name", g.name, "image", groupImg(g),
                    "time_since", timeSince(when, tz), "unread", String.valueOf(unread),
                    "is_muted", g.muted.contains(u.id) ? "1" : "0", "is_admin", g.ownerId.equals(u.id) ? "1" : "0"));
            lastMs.put("g" + g.id, when);
        }
        rows.sort(Comparator.comparingLong((Map<String, Object> m) ->
                lastMs.get(m.get("who").equals("1") ? "u" + m.get("uid") : "g" + m.get("id"))).reversed());
        return ok("recentMessages", rows);
    }

    // ------------------------------------------------------------------ groups

    private Map<String, Object> groupInfo(Group g) {
        return map("id", g.id, "name", g.name, "image", g.image, "owner_id", g.ownerId);
    }

    private Set<String> memberIds(Req r, User owner) {
        Set<String> ids = new LinkedHashSet<>();
        ids.add(owner.id);
        for (String id : stringList(r.first("users", "members"))) if (store.users.containsKey(id)) ids.add(id);
        return ids;
    }

    private Object createGroup(Req r) throws IOException {
        User u = user(r);
        Group g = new Group();
        g.name = r.need("name").trim();
        g.members.addAll(memberIds(r, u));
        if (g.members.size() < 2) throw refuse("Please select at least one person");
        g.id = store.newGroupId();
        g.ownerId = u.id;
        g.collegeId = r.first("college_id").isEmpty() ? u.collegeId : r.first("college_id");
        Multipart.Part img = r.file("image");
        if (img != null) g.image = save(img, "group_images");
        g.createdMs = store.now();
        store.groups.put(g.id, g);
        for (String id : g.members) alert(id, u, "2", "group", null, g, u.username + " added you to the group " + g.name);
        return ok("msg", "Group created", "group_id", g.id, "group", groupInfo(g));
    }

    private Object updateGroup(Req r) throws IOException {
        User u = user(r);
        Group g = memberGroup(u, r.get("group_id"));
        if (!g.ownerId.equals(u.id)) throw refuse("Only the group admin can edit the group");
        if (r.has("name")) {
            if (r.get("name").trim().isEmpty()) throw refuse("Please enter a group name");
            g.name = r.get("name").trim();
        }
        if (r.has("users") || r.has("members")) {
            Set<String> ids = memberIds(r, u);
            if (ids.size() < 2) throw refuse("Please select at least one person");
            for (String id : ids) if (!g.members.contains(id)) alert(id, u, "2", "group", null, g, u.username + " added you to the group " + g.name);
            g.members.retainAll(ids);
            g.members.addAll(ids);
            g.muted.retainAll(ids);
        }
        Multipart.Part img = r.file("image");
        if (img != null) g.image = save(img, "group_images");
        store.notifyAll();
        return ok("msg", "Group updated", "group", groupInfo(g));
    }

    /** Same number when the last digits agree (up to ten, at least seven), so +1 555 0100 is 5550100. */
    private static boolean samePhone(String a, String b) {
        String x = a == null ? "" : a.replaceAll("\\D", ""), y = b == null ? "" : b.replaceAll("\\D", "");
        int n = Math.min(10, Math.min(x.length(), y.length()));
        return n >= 7 && x.substring(x.length() - n).equals(y.substring(y.length() - n));
    }

    /** The posted contacts: a JSON array of {"name", "number": [...]}. */
    private static List<JsonObject> contacts(String json) {
        List<JsonObject> out = new ArrayList<>();
        JsonArray a = jsonArray(json == null ? "" : json);
        if (a != null) for (JsonElement e : a) if (e.isJsonObject()) out.add(e.getAsJsonObject());
        return out;
    }

    private static List<String> numbers(JsonObject c) {
        List<String> out = new ArrayList<>();
        JsonElement n = c.get("number");
        if (n != null && n.isJsonArray()) for (JsonElement e : n.getAsJsonArray()) out.add(e.getAsString());
        else if (n != null && n.isJsonPrimitive()) out.add(n.getAsString());
        return out;
    }

    private User userWithPhone(List<String> numbers, User except) {
        for (User o : store.users.values()) {
            if (!o.verified || o.id.equals(except.id)) continue;
            for (String n : numbers) if (samePhone(n, o.phone)) return o;
        }
        return null;
    }

    /** User id to the name the viewer's phone book gives that user. */
    private Map<String, String> contactNames(User viewer, String json) {
        Map<String, String> names = new HashMap<>();
        for (JsonObject c : contacts(json)) {
            User o = userWithPhone(numbers(c), viewer);
            if (o != null && c.has("name")) names.putIfAbsent(o.id, c.get("name").getAsString());
        }
        return names;
    }

    private Map<String, Object> contactsUser(User o, String name, List<String> numbers, boolean selected) {
        return map("id", o == null ? "" : o.id, "name", name, "username", o == null ? "" : o.username, "image", o == null ? "" : o.image,
                "number", new ArrayList<>(numbers), "match", o == null ? 0 : 1, "is_selected", selected ? 1 : 0);
    }

    private static void sortByName(List<Object> list) {
        list.sort(Comparator.comparing(o -> String.valueOf(((Map<?, ?>) o).get("name")).toLowerCase(Locale.ROOT)));
    }

    /** The group's members (selected), then the posted contacts, matched to users by phone number. */
    private List<Object> people(User viewer, String contactsJson, Group g, boolean withUnmatched, boolean withMembers) {
        List<Object> list = new ArrayList<>();
        Set<String> listed = new LinkedHashSet<>();
        Map<String, String> names = contactNames(viewer, contactsJson);
        if (withMembers && g != null) {
            for (String id : g.members) {
                User o = store.users.get(id);
                if (o == null || id.equals(viewer.id)) continue;
                list.add(contactsUser(o, names.getOrDefault(o.id, o.username), o.phone.isEmpty() ? List.of() : List.of(o.phone), true));
                listed.add(id);
            }
        }
        for (JsonObject c : contacts(contactsJson)) {
            List<String> nums = numbers(c);
            User o = userWithPhone(nums, viewer);
            String name = c.has("name") ? c.get("name").getAsString() : o == null ? "" : o.username;
            if (o != null && listed.add(o.id)) list.add(contactsUser(o, name, nums, false));
            else if (o == null && withUnmatched) list.add(contactsUser(null, name, nums, false));
        }
        sortByName(list);
        return list;
    }
}
