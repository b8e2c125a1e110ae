// Stand-in of Tumblr's sign-in service (OAuth 1.0a) and of the two API calls the app makes, for
// runs and tests. Not app code and not Tumblr's: a JDK HTTP server on 127.0.0.1 with one signed-in
// browser user, written from TumblrLoginActivity's use of it. It checks each request's HMAC-SHA1
// signature, hands out request tokens (/oauth/request_token), approves them at once by sending the
// browser to the app's callback with oauth_token and oauth_verifier (/oauth/authorize), trades a
// verified request token for an access token (/oauth/access_token), tells the user's blogs
// (/v2/user/info) and keeps the posts made to a blog (/v2/blog/NAME/post) in memory (posts).
// Point the app at it with System.setProperty("skoop.tumblr.url", server.baseUrl()).
package tumblr;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Unlike Tumblr, it has one user with one blog, and an access token is tied to an app but to no
 * user, so every valid one acts as userName; nothing is kept on disk.
 */
public class TumblrServer {

    /** A post made to a blog: its type (text, photo, video), text (body or caption) and file. */
    public static final class Post {
        public final String blog, type, text, fileName;
        public final byte[] data;

        Post(String blog, String type, String text, String fileName, byte[] data) {
            this.blog = blog;
            this.type = type;
            this.text = text;
            this.fileName = fileName;
            this.data = data;
        }
    }

    private static final class Token {
        final String consumerKey, secret;
        String callback, verifier;

        Token(String consumerKey, String secret) {
            this.consumerKey = consumerKey;
            this.secret = secret;
        }
    }

    /** The posts made, oldest first; read inside synchronized (server). */
    public final List<Post> posts = new ArrayList<>();
    /** The signed-in user's name, which is also the name of their one (primary) blog. */
    public final String userName;

    private final Map<String, String> consumers = new HashMap<>();
    private final Map<String, Token> requestTokens = new HashMap<>();
    private final Map<String, Token> accessTokens = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private final HttpServer http;
    private final String base;

    private TumblrServer(int port, String userName) throws IOException {
        this.userName = userName;
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::exchange);
        base = "http://127.0.0.1:" + http.getAddress().getPort();
        http.start();
    }

    /** Starts the server on 127.0.0.1 (port 0 picks a free one) for the signed-in user userName. */
    public static TumblrServer start(int port, String userName) {
        try {
            return new TumblrServer(port, userName);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Registers an app (its consumer key and secret); requests from other apps are refused. */
    public synchronized void addConsumer(String key, String secret) {
        consumers.put(key, secret);
    }

    /** The base for the app, e.g. http://127.0.0.1:PORT (the value for skoop.tumblr.url). */
    public String baseUrl() {
        return base;
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) {
        TumblrServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8090, "skoopuser");
        if (args.length > 2) s.addConsumer(args[1], args[2]);
        System.out.println("Tumblr stand-in at " + s.baseUrl());
    }

    // ------------------------------------------------------------------ HTTP

    private void exchange(HttpExchange ex) throws IOException {
        try (ex) {
            String path = ex.getRequestURI().getPath();
            Map<String, String> params = new TreeMap<>();
            parseForm(ex.getRequestURI().getRawQuery(), params);
            byte[] body;
            try (InputStream in = ex.getRequestBody()) {
                body = in.readAllBytes();
            }
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded"))
                parseForm(new String(body, StandardCharsets.UTF_8), params);
            readAuthorizationHeader(ex, params);
            synchronized (this) {
                if (path.equals("/oauth/authorize")) {
                    authorize(ex, params.get("oauth_token"));
                } else if (path.equals("/oauth/request_token")) {
                    requestToken(ex, params);
                } else if (path.equals("/oauth/access_token")) {
                    accessToken(ex, params);
                } else if (path.equals("/v2/user/info")) {
                    if (signedUser(ex, params) == null) return;
                    // The blog entry carries only name, url and primary, and the user only name
                    // and blogs; Tumblr's user info also gives fields such as likes and following,
                    // and more for each blog.
                    String blog = "{\"name\":" + quote(userName) + ",\"url\":" + quote("https://" + userName + ".tumblr.com/")
                            + ",\"primary\":true}";
                    api(ex, 200, "OK", "{\"user\":{\"name\":" + quote(userName) + ",\"blogs\":[" + blog + "]}}");
                } else if (path.startsWith("/v2/blog/") && path.endsWith("/post")) {
                    if (signedUser(ex, params) == null) return;
                    String blog = path.substring("/v2/blog/".length(), path.length() - "/post".length());
                    post(ex, blog.replaceFirst("\\.tumblr\\.com$", ""), params, type, body);
                } else {
                    send(ex, 404, "text/plain", "Not found");
                }
            }
        }
    }

    private void requestToken(HttpExchange ex, Map<String, String> params) throws IOException {
        if (!signatureValid(ex, params, "")) {
            send(ex, 401, "text/plain", "oauth_problem=signature_invalid");
            return;
        }
        String callback = params.get("oauth_callback");
        if (callback == null || callback.isEmpty()) {
            send(ex, 400, "text/plain", "oauth_problem=parameter_absent&oauth_parameters_absent=oauth_callback");
            return;
        }
        Token t = new Token(params.get("oauth_consumer_key"), randomCode(40));
        t.callback = callback;
        String token = randomCode(40);
        requestTokens.put(token, t);
        send(ex, 200, "application/x-www-form-urlencoded",
                "oauth_token=" + token + "&oauth_token_secret=" + t.secret + "&oauth_callback_confirmed=true");
    }

    /** The user is signed in here and allows every app: the browser goes straight back to it. */
    private void authorize(HttpExchange ex, String token) throws IOException {
        Token t = token == null ? null : requestTokens.get(token);
        if (t == null) {
            send(ex, 400, "text/html", "<html><body>This request token is unknown or used.</body></html>");
            return;
        }
        t.verifier = randomCode(30);
        String location = t.callback + (t.callback.contains("?") ? "&" : "?") + "oauth_token=" + encode(token)
                + "&oauth_verifier=" + encode(t.verifier);
        ex.getResponseHeaders().set("Location", location);
        send(ex, 302, "text/html", "<html><body><a href=\"" + location + "\">Continue</a></body></html>");
    }

    private void accessToken(HttpExchange ex, Map<String, String> params) throws IOException {
        String token = params.get("oauth_token");
        Token t = token == null ? null : requestTokens.get(token);
        if (t == null || !t.consumerKey.equals(params.get("oauth_consumer_key")) || !signatureValid(ex, params, t.secret)) {
            send(ex, 401, "text/plain", "oauth_problem=token_rejected");
            return;
        }
        if (t.verifier == null || !t.verifier.equals(params.get("oauth_verifier"))) {
            send(ex, 401, "text/plain", "oauth_problem=verifier_invalid");
            return;
        }
        requestTokens.remove(token);
        Token access = new Token(t.consumerKey, randomCode(40));
        String accessToken = randomCode(40);
        accessTokens.put(accessToken, access);
        send(ex, 200, "application/x-www-form-urlencoded", "oauth_token=" + accessToken + "&oauth_token_secret=" + access.secret);
    }

    /** The access token of a correctly signed API call; answers 401 and returns null otherwise. */
    private Token signedUser(HttpExchange ex, Map<String, String> params) throws IOException {
        String token = params.get("oauth_token");
        Token t = token == null ? null : accessTokens.get(token);
        if (t == null || !t.consumerKey.equals(params.get("oauth_consumer_key")) || !signatureValid(ex, params, t.secret)) {
            api(ex, 401, "Not Authorized", "[]");
            return null;
        }
        return t;
    }

    private void post(HttpExchange ex, String blog, Map<String, String> params, String contentType, byte[] body) throws IOException {
        if (!blog.equals(userName)) {
            api(ex, 404, "Not Found", "[]");
            return;
        }
        Map<String, String[]> files = new HashMap<>();
        parseMultipart(contentType, body, params, files);
        String type = params.getOrDefault("type", "text");
        String text = type.equals("text") ? params.get("body") : params.get("caption");
        // Only the part named exactly data is read, so a post holds at most one file, while Tumblr
        // can take several photos for one post.
        String[] file = files.get("data");
        boolean needsFile = type.equals("photo") || type.equals("video");
        // Only text, photo and video posts are taken, and photo and video need an uploaded data
        // file; Tumblr also has quote, link, chat and audio posts and can take a photo from a
        // source address or a video from an embed instead.
        if (type.equals("text") ? text == null || text.isEmpty() : !needsFile || file == null || file[1].isEmpty()) {
            api(ex, 400, "Bad Request", "{\"errors\":[\"Missing or unknown content for a " + type + " post\"]}");
            return;
        }
        Post p = new Post(blog, type, text == null ? "" : text, file == null ? null : file[0],
                file == null ? null : file[1].getBytes(StandardCharsets.ISO_8859_1));
        posts.add(p);
        // The id is this post's place in posts, counting from 1, so the first post gets 1 and the
        // second 2; Tumblr returns its own post ids, which are far larger and not consecutive.
        api(ex, 201, "Created", "{\"id\":" + posts.size() + "}");
    }

    // ------------------------------------------------------------------ OAuth 1.0a signatures

    /**
     * Checks oauth_signature (HMAC-SHA1) over the method, the address and every query, form and
     * Authorization header parameter but the signature; multipart fields are not signed.
     */
    private boolean signatureValid(HttpExchange ex, Map<String, String> params, String tokenSecret) {
        String consumerSecret = consumers.get(params.get("oauth_consumer_key"));
        String signature = params.get("oauth_signature");
        if (consumerSecret == null || signature == null || !"HMAC-SHA1".equals(params.get("oauth_signature_method")))
            return false;
        StringBuilder normalized = new StringBuilder();
        for (Map.Entry<String, String> e : new TreeMap<>(params).entrySet()) {
            if (e.getKey().equals("oauth_signature") || e.getKey().equals("realm")) continue;
            if (normalized.length() > 0) normalized.append('&');
            normalized.append(encode(e.getKey())).append('=').append(encode(e.getValue()));
        }
        String host = ex.getRequestHeaders().getFirst("Host").toLowerCase(Locale.ROOT);
        String url = "http://" + host + ex.getRequestURI().getPath();
        String baseString = ex.getRequestMethod().toUpperCase(Locale.ROOT) + "&" + encode(url) + "&" + encode(normalized.toString());
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec((encode(consumerSecret) + "&" + encode(tokenSecret)).getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            byte[] expected = mac.doFinal(baseString.getBytes(StandardCharsets.UTF_8));
            return MessageDigest.isEqual(expected, Base64.getDecoder().decode(signature));
        } catch (Exception e) {
            return false;
        }
    }

    private static final Pattern HEADER_PARAM = Pattern.compile("([A-Za-z_]+)=\"([^\"]*)\"");

    private static void readAuthorizationHeader(HttpExchange ex, Map<String, String> params) {
        String header = ex.getRequestHeaders().getFirst("Authorization");
        if (header == null || !header.startsWith("OAuth ")) return;
        Matcher m = HEADER_PARAM.matcher(header.substring(6));
        while (m.find()) params.put(m.group(1), URLDecoder.decode(m.group(2), StandardCharsets.UTF_8));
    }

    /** RFC 3986 percent-encoding, as OAuth signs with. */
    private static String encode(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8).replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
    }

    // ------------------------------------------------------------------ helpers

    private static void parseForm(String raw, Map<String, String> into) {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            into.put(k, v);
        }
    }

    private static final Pattern BOUNDARY = Pattern.compile("boundary=\"?([^\";]+)\"?");
    private static final Pattern PART_NAME = Pattern.compile("[; ]name=\"([^\"]*)\"");
    private static final Pattern PART_FILENAME = Pattern.compile("filename=\"([^\"]*)\"");

    /** Fields go into fields; files into files as {file name, bytes as ISO-8859-1}. */
    private static void parseMultipart(String contentType, byte[] body, Map<String, String> fields, Map<String, String[]> files) {
        if (contentType == null || !contentType.startsWith("multipart/")) return;
        Matcher b = BOUNDARY.matcher(contentType);
        if (!b.find()) return;
        String all = new String(body, StandardCharsets.ISO_8859_1);
        String delimiter = "--" + b.group(1);
        String[] chunks = all.split(Pattern.quote(delimiter));
        for (String chunk : chunks) {
            int headerEnd = chunk.indexOf("\r\n\r\n");
            if (chunk.startsWith("--") || headerEnd < 0) continue;
            String headers = chunk.substring(0, headerEnd);
            String data = chunk.substring(headerEnd + 4);
            if (data.endsWith("\r\n")) data = data.substring(0, data.length() - 2);
            Matcher n = PART_NAME.matcher(headers);
            if (!n.find()) continue;
            Matcher f = PART_FILENAME.matcher(headers);
            if (f.find()) {
                files.put(n.group(1), new String[]{f.group(1), data});
            } else {
                fields.put(n.group(1), new String(data.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
    }

    private String randomCode(int length) {
        String chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) sb.append(chars.charAt(random.nextInt(chars.length())));
        return sb.toString();
    }

    private static String quote(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static void api(HttpExchange ex, int status, String msg, String response) throws IOException {
        send(ex, status, "application/json; charset=UTF-8",
                "{\"meta\":{\"status\":" + status + ",\"msg\":" + quote(msg) + "},\"response\":" + response + "}");
    }

    private static void send(HttpExchange ex, int status, String type, String text) throws IOException {
        byte[] data = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        if (data.length > 0) try (OutputStream out = ex.getResponseBody()) {
            out.write(data);
        }
    }
}
