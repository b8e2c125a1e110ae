// Replacement of the app's backend for runs and tests: the in-memory data of BackendServer.
// Not app code. Everything here is public so tests can seed and inspect it; guard changes with
// synchronized (store) while the server runs.
package backend;

import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;

public class Store {

    public static class College {
        public final String id, name, domain, image;
        public College(String id, String name, String domain, String image) {
            this.id = id; this.name = name; this.domain = domain; this.image = image;
        }
    }

    public static class Place {
        public final String id, name;
        public final double lat, lng;
        public Place(String id, String name, double lat, double lng) {
            this.id = id; this.name = name; this.lat = lat; this.lng = lng;
        }
    }

    public static class User {
        public String id, email, password, tempPassword = "", username = "", gender = "", dob = "",
                phone = "", bio = "", image = "", collegeId = "", verificationCode = "", regId = "";
        public boolean verified, loggedIn;
        /** push_likes, push_comments, push_messages, push_events, admin_push, poll_push: "1" on. */
        public final Map<String, String> push = new LinkedHashMap<>();
        public final Set<String> mutedUsers = new LinkedHashSet<>();
        /** Friend id to the last personal message id this user deleted the chat at. */
        public final Map<String, Long> chatClearedAt = new LinkedHashMap<>();
        public User() {
            for (String k : new String[]{"push_likes", "push_comments", "push_messages", "push_events", "admin_push", "poll_push"})
                push.put(k, "1");
        }
    }

    public static class Post {
        public String id, type, subType = "", userId, collegeId, title = "", description = "", category = "",
                price = "", rentType = "", tradeFor = "", video = "", thumb = "", locName = "", fsid = "",
                eventType = "", eventRepeat = "", eventRepeatDays = "", eventLocation = "",
                eventDate = "", eventTime = "", eventEndTime = "", timezone = "+0000", isPaid = "",
                adminPost = "0", createdOn;
        public boolean featured;
        public long createdMs;
        public List<String> images = new ArrayList<>();
        public List<String> options = new ArrayList<>();
        /** User id to the 1-based option voted for. */
        public final Map<String, Integer> votes = new LinkedHashMap<>();
        public final Set<String> likes = new LinkedHashSet<>();
        public final Set<String> attending = new LinkedHashSet<>();
    }

    public static class Comment {
        public String postId, userId, text, createdOn;
        public long createdMs;
    }

    public static class Message {
        public long id;
        /** "1" personal (toId a user), "2" group (toId a group). */
        public String who, fromId, toId, type, message, address = "", createdOn;
        public long createdMs;
        public final Set<String> likes = new LinkedHashSet<>();
        public final Set<String> readBy = new LinkedHashSet<>();
    }

    public static class Group {
        public String id, name, image = "", ownerId, collegeId;
        public long createdMs;
        public final Set<String> members = new LinkedHashSet<>();
        public final Set<String> muted = new LinkedHashSet<>();
    }

    public static class Alert {
        /** alertType "1" post, "2" group; alert "like", "comment" or "group". */
        public String userId, actorId, alertType, alert, postId = "", postType = "", groupId = "",
                groupName = "", text;
        public long createdMs;
        public boolean read;
    }

    /** What the server was told and keeps only to be read: reports, contact us, rep forms, nominations. */
    public record Report(String userId, String postId) {}
    public record ContactQuery(String userId, String query) {}
    public record RepForm(String userId, String firstName, String lastName, String phone, String description) {}
    public record Nomination(String name, String address, String city, String state, String zip, String email) {}

    public final List<College> colleges = new ArrayList<>(List.of(
            new College("1", "City College", "college.example", "city_college.png"),
            new College("2", "Harbor University", "harbor.example", "harbor_university.png"),
            new College("3", "Hill Institute", "hill.example", "hill_institute.png")));

    public final List<Place> places = new ArrayList<>(List.of(
            new Place("p1", "Central Library", 40.7128, -74.0060),
            new Place("p2", "Student Union Cafe", 40.7135, -74.0071),
            new Place("p3", "Riverside Park", 40.7200, -74.0100),
            new Place("p4", "Main Stadium", 40.7050, -74.0150),
            new Place("p5", "Harbor Pier", 40.7000, -74.0200),
            new Place("p6", "Hilltop Observatory", 40.7400, -73.9900)));

    public final Map<String, User> users = new LinkedHashMap<>();
    public final Map<String, Post> posts = new LinkedHashMap<>();
    public final List<Comment> comments = new ArrayList<>();
    public final List<Message> messages = new ArrayList<>();
    public final Map<String, Group> groups = new LinkedHashMap<>();
    public final List<Alert> alerts = new ArrayList<>();
    public final List<Report> reports = new ArrayList<>();
    public final List<ContactQuery> contactQueries = new ArrayList<>();
    public final List<RepForm> repForms = new ArrayList<>();
    public final List<Nomination> nominations = new ArrayList<>();
    /** Temporary passwords handed out by forgot password, by e-mail (the mail is not sent). */
    public final Map<String, String> passwordResets = new LinkedHashMap<>();

    private long nextUser = 1, nextPost = 1, nextMessage = 1, nextGroup = 1, lastMs;
    private final Random random = new Random();
    static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).withZone(ZoneOffset.UTC);

    /** A verified user in the college of the e-mail's domain (the first college when none matches). */
    public synchronized User addUser(String email, String password, String username) {
        College c = collegeForEmail(email);
        User u = newUser(email, password, username, c == null ? colleges.get(0).id : c.id);
        u.verified = true;
        return u;
    }

    public synchronized User userByEmail(String email) {
        for (User u : users.values()) if (u.email.equalsIgnoreCase(email == null ? "" : email.trim())) return u;
        return null;
    }

    public synchronized College college(String id) {
        for (College c : colleges) if (c.id.equals(id)) return c;
        return null;
    }

    public synchronized College collegeForEmail(String email) {
        if (email == null || !email.contains("@")) return null;
        String domain = email.substring(email.lastIndexOf('@') + 1).trim().toLowerCase(Locale.ROOT);
        for (College c : colleges) if (domain.equals(c.domain) || domain.endsWith("." + c.domain)) return c;
        return null;
    }

    synchronized User newUser(String email, String password, String username, String collegeId) {
        User u = new User();
        u.id = String.valueOf(nextUser++);
        u.email = email.trim();
        u.password = password;
        u.username = username;
        u.collegeId = collegeId;
        u.verificationCode = String.format("%06d", random.nextInt(1_000_000));
        users.put(u.id, u);
        return u;
    }

    synchronized String newPostId() { return String.valueOf(nextPost++); }
    synchronized long newMessageId() { return nextMessage++; }
    synchronized String newGroupId() { return String.valueOf(nextGroup++); }
    synchronized String randomCode(int len) {
        String chars = "abcdefghijkmnpqrstuvwxyz23456789";
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < len; i++) b.append(chars.charAt(random.nextInt(chars.length())));
        return b.toString();
    }

    /** Strictly increasing milliseconds, so stamps made from them sort and page without ties. */
    synchronized long now() {
        lastMs = Math.max(System.currentTimeMillis(), lastMs + 1);
        return lastMs;
    }

    static String stamp(long ms) { return STAMP.format(Instant.ofEpochMilli(ms)); }
}
