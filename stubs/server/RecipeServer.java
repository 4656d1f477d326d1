// RecipeServer: a small in-memory stand-in for the recipe app's API server, for the tests and the
// start command. It replaces the app's web back end, which can't be had here: /api/accountsapi.php and
// /api/postapi.php (form field "action"), /gcm_server_php/register.php (push registrations, which
// /gcm_server_php/registered.php reads back for checks) and the uploaded photos under /uploads/.
// Everything lives in memory and starts empty; ids count from 1.
// Run (as root, for ports 80 and 443): java stubs/server/RecipeServer.java <keystore.p12> <password>
// It listens on 127.0.0.1:80 (http) and 127.0.0.1:443 (https, key from the PKCS12 keystore) and exits
// by itself when the process that started it is gone.

import com.sun.net.httpserver.*;
import java.io.*;
import java.net.*;
import java.nio.charset.*;
import java.security.KeyStore;
import java.time.*;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.regex.*;
import java.util.stream.Collectors;
import javax.net.ssl.*;

public class RecipeServer {
    static final String BASE = "http://www.recipes.example";
    static final int SEARCH_PAGE = 20; // SerchUser sends a page number but no page size

    static class User { int id; String name, password, email, phone, display, facebook = "", twitter = "", description = "", identifier = ""; }
    static class Post { int id, userId, cat; String title, ingredients, preparation, lat, lon; long time; byte[] photo; }
    static class Comment { int id, postId, userId; String body; long time; }
    record Like(int postId, int userId) {}
    record Follow(int from, int to) {}

    static final Object lock = new Object();
    static final Map<Integer, User> users = new LinkedHashMap<>();
    static final Map<Integer, Post> posts = new LinkedHashMap<>();
    static final List<Comment> comments = new ArrayList<>();
    static final Set<Like> likes = new LinkedHashSet<>();
    static final Set<Follow> follows = new LinkedHashSet<>();
    static final Map<String, String[]> pushRegs = new LinkedHashMap<>(); // regId -> {name, email}
    static int nextUser = 1, nextPost = 1, nextComment = 1;

    static class Fail extends RuntimeException {}

    public static void main(String[] args) throws Exception {
        if (args.length < 2) { System.err.println("usage: java RecipeServer.java <keystore.p12> <password>"); System.exit(2); }
        char[] pw = args[1].toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(args[0])) { ks.load(in, pw); }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pw);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 50);
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 50);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        var pool = Executors.newCachedThreadPool();
        for (HttpServer s : List.of(http, https)) { s.createContext("/", RecipeServer::handle); s.setExecutor(pool); s.start(); }
        // No stop step: leave when the parent (Maven, or the shell of the start command) is gone.
        ProcessHandle.current().parent().ifPresent(p -> new Timer(false).schedule(new TimerTask() {
            public void run() { if (!p.isAlive()) System.exit(0); }
        }, 1000, 1000));
        System.out.println("RecipeServer listening on 127.0.0.1:80 and 127.0.0.1:443");
    }

    static void handle(HttpExchange ex) {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/uploads/")) { photo(ex, path); return; }
            Map<String, String> f = form(ex);
            String body;
            synchronized (lock) {
                body = switch (path) {
                    case "/api/accountsapi.php", "/api/postapi.php" -> api(f);
                    case "/gcm_server_php/register.php" -> pushRegister(f);
                    case "/gcm_server_php/registered.php" -> pushRecord(f);
                    default -> null;
                };
            }
            if (body == null) send(ex, 404, "text/plain", "not found".getBytes());
            else send(ex, 200, body.startsWith("{") ? "application/json; charset=UTF-8" : "text/plain; charset=UTF-8",
                    body.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            try { send(ex, 400, "text/plain", "bad request".getBytes()); } catch (Exception ignored) {}
        } finally { ex.close(); }
    }

    static void send(HttpExchange ex, int code, String type, byte[] b) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, b.length == 0 ? -1 : b.length);
        if (b.length > 0) try (OutputStream o = ex.getResponseBody()) { o.write(b); }
    }

    static void photo(HttpExchange ex, String path) throws IOException {
        Matcher m = Pattern.compile("/uploads/(\\d+)\\.jpg").matcher(path);
        byte[] b = null;
        if (m.matches()) synchronized (lock) { Post p = posts.get(Integer.valueOf(m.group(1))); if (p != null) b = p.photo; }
        if (b == null) send(ex, 404, "text/plain", "not found".getBytes());
        else send(ex, 200, "image/jpeg", b);
    }

    // application/x-www-form-urlencoded body (and query), decoded in the charset the Content-Type names, else UTF-8
    // (the app's HTTP library names none, also when it sends UTF-8).
    static Map<String, String> form(HttpExchange ex) throws IOException {
        String ct = Objects.toString(ex.getRequestHeaders().getFirst("Content-Type"), "");
        Charset cs = StandardCharsets.UTF_8;
        Matcher m = Pattern.compile("charset=\"?([^;\"\\s]+)", Pattern.CASE_INSENSITIVE).matcher(ct);
        if (m.find()) try { cs = Charset.forName(m.group(1)); } catch (Exception ignored) {}
        String q = Objects.toString(ex.getRequestURI().getRawQuery(), "");
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
        Map<String, String> f = new HashMap<>();
        for (String part : (q + "&" + body).split("&")) {
            if (part.isEmpty()) continue;
            int i = part.indexOf('=');
            String k = URLDecoder.decode(i < 0 ? part : part.substring(0, i), cs);
            if (!k.equals("from") && !k.equals("pass")) f.put(k, i < 0 ? "" : URLDecoder.decode(part.substring(i + 1), cs));
        }
        return f;
    }

    static String api(Map<String, String> f) {
        try {
            Object r = switch (s(f, "action")) {
                case "LoginNormally" -> login(f);
                case "NewUserWithMail" -> newUser(f, false);
                case "RegisterUserWithFacebook" -> newUser(f, true);
                case "get_posts", "get_posts_key" -> feed(f);
                case "myricpes", "getlikes" -> userFeed(f);
                case "getPostDetails" -> details(f);
                case "getCommentsList" -> commentList(f);
                case "addComment" -> addComment(f);
                case "getLikesList" -> likeList(f);
                case "addLike", "removeLike" -> like(f);
                case "GetUserFollowers", "GetUserFollowing" -> followList(f);
                case "GetSuggestion", "GetSuggestionFrind" -> suggestions(f);
                case "SerchUser" -> searchUsers(f);
                case "IsFollow" -> isFollow(f);
                case "followUser", "unfollowUser" -> follow(f);
                case "getUserProfile" -> profile(f);
                case "edituser" -> editUser(f);
                case "addpost" -> addPost(f);
                case "editpost" -> editPost(f);
                case "deletepost" -> deletePost(f);
                default -> throw new Fail();
            };
            return r instanceof String t ? t : json(r);
        } catch (Fail | IllegalArgumentException e) {
            return "{\"status\":-1}";
        }
    }

    // ---- accounts ----
    static Object login(Map<String, String> f) {
        String n = s(f, "loginname"), pw = s(f, "password");
        User u = users.values().stream().filter(x -> !n.isEmpty() && (x.name.equalsIgnoreCase(n) || x.email.equalsIgnoreCase(n))
                && x.password.equals(pw)).findFirst().orElseThrow(Fail::new);
        return obj("status", 1, "userid", u.id, "display_name", u.display, "UserThumbImageLink", thumb(u));
    }

    static Object newUser(Map<String, String> f, boolean facebook) {
        String id = s(f, "identifier");
        if (facebook && !id.isEmpty())
            for (User x : users.values()) if (x.identifier.equals(id)) return obj("status", 1, "UserID", x.id); // known account
        String name = s(f, "username"), email = s(f, "email");
        if (name.isEmpty() || s(f, "password").isEmpty() || users.values().stream().anyMatch(x ->
                x.name.equalsIgnoreCase(name) || (!email.isEmpty() && x.email.equalsIgnoreCase(email)))) throw new Fail();
        User u = new User();
        u.id = nextUser++; u.name = name; u.password = s(f, "password"); u.email = email; u.phone = s(f, "phone");
        u.display = facebook ? (s(f, "firstname") + " " + s(f, "lastname")).trim() : s(f, "display_name");
        if (u.display.isEmpty()) u.display = name;
        if (facebook) { u.identifier = id; u.facebook = s(f, "websiteurl"); }
        users.put(u.id, u);
        return obj("status", 1, "UserID", u.id);
    }

    static Object profile(Map<String, String> f) {
        User u = user(f, "userID");
        return obj("status", 1, "user_name", u.name, "display_name", u.display, "user_email", u.email, "mobile_number", u.phone,
                "user_facebook", u.facebook, "user_twitter", u.twitter, "description", u.description);
    }

    static Object editUser(Map<String, String> f) {
        User u = user(f, "userID");
        String nn = s(f, "newusername");
        if (!nn.isEmpty() && users.values().stream().anyMatch(x -> x != u && x.name.equalsIgnoreCase(nn))) return obj("status", -99);
        if (!nn.isEmpty()) u.name = nn;
        if (!s(f, "displayname").isEmpty()) u.display = s(f, "displayname");
        if (f.containsKey("mobilenumber")) u.phone = s(f, "mobilenumber");
        if (f.containsKey("twitter")) u.twitter = s(f, "twitter");
        if (f.containsKey("facebook")) u.facebook = s(f, "facebook");
        return obj("status", 1);
    }

    static String pushRegister(Map<String, String> f) {
        if (s(f, "regId").isEmpty()) return "{\"status\":-1}";
        pushRegs.put(s(f, "regId"), new String[] {s(f, "name"), s(f, "email")});
        return "{\"status\":1}";
    }

    static String pushRecord(Map<String, String> f) {
        String[] r = pushRegs.get(s(f, "regId"));
        return r == null ? "{\"status\":-1}" : json(obj("status", 1, "name", r[0], "email", r[1]));
    }

    // ---- posts ----
    static Object feed(Map<String, String> f) {
        int viewer = user(f, "user_id").id;
        String key = s(f, "action").equals("get_posts_key") ? s(f, "key").toLowerCase() : "";
        List<Post> all = newest(p -> (p.title + "\n" + p.ingredients + "\n" + p.preparation).toLowerCase().contains(key));
        int n = num(f, "posts_per_page", 10);
        return obj("status", 1, "posts", rows(page(all, pageStart(f, "paged", n), n), p -> postRow(p, viewer)));
    }

    static Object userFeed(Map<String, String> f) {
        int uid = user(f, "userId").id;
        boolean liked = s(f, "action").equals("getlikes");
        List<Post> all = newest(p -> liked ? likes.contains(new Like(p.id, uid)) : p.userId == uid);
        List<Post> pg = page(all, Math.max(0, num(f, "posts_strat_from", 0)), num(f, "posts_per_page", 15));
        return obj("status", 1, "feeds", obj("data", rows(pg, p -> postRow(p, uid))));
    }

    static Object details(Map<String, String> f) {
        Post p = post(f);
        User u = users.get(p.userId);
        return obj("status", 1, "postAutherID", u.id, "postAutherName", u.name, "postedDate", local(p.time), "post_date_gmt", gmt(p.time),
                "postTitle", p.title, "postImageURL", photoUrl(p), "postThumbImageURL", photoUrl(p),
                "postLikesNumber", String.valueOf(likeCount(p)), "postCommentsNumber", commentCount(p), "postautherThumImageUrl", thumb(u),
                "post_cat", p.cat, "since", age(p.time), "post_url", BASE + "/?p=" + p.id,
                "post_ingredients", p.ingredients, "post_preparation", p.preparation, "latitude", p.lat, "longitude", p.lon);
    }

    static Object addPost(Map<String, String> f) {
        User u = user(f, "userID");
        byte[] photo = Base64.getMimeDecoder().decode(s(f, "image"));
        if (photo.length == 0) throw new Fail();
        Post p = new Post();
        p.id = nextPost++; p.userId = u.id; p.title = s(f, "title"); p.ingredients = s(f, "ingrediant"); p.preparation = s(f, "prepare");
        p.cat = num(f, "catagory", 1); p.lat = f.get("latitude"); p.lon = f.get("longitude");
        p.time = System.currentTimeMillis(); p.photo = photo;
        posts.put(p.id, p);
        return obj("status", 1, "postID", p.id);
    }

    static Object editPost(Map<String, String> f) {
        Post p = post(f);
        if (f.containsKey("catagory")) p.cat = num(f, "catagory", p.cat);
        if (f.containsKey("prepare")) p.preparation = s(f, "prepare");
        if (f.containsKey("ingrediant")) p.ingredients = s(f, "ingrediant");
        return obj("status", 1);
    }

    static Object deletePost(Map<String, String> f) {
        Post p = post(f);
        if (p.userId != user(f, "userID").id) throw new Fail();
        posts.remove(p.id);
        likes.removeIf(l -> l.postId() == p.id);
        comments.removeIf(c -> c.postId == p.id);
        return obj("status", 1);
    }

    // ---- likes and comments ----
    static Object like(Map<String, String> f) {
        Post p = post(f);
        Like l = new Like(p.id, user(f, "userID").id);
        if (s(f, "action").equals("addLike")) likes.add(l); else likes.remove(l);
        return obj("status", 1, "likes_number", String.valueOf(likeCount(p)));
    }

    static Object likeList(Map<String, String> f) {
        Post p = post(f);
        List<User> who = new ArrayList<>();
        for (Like l : likes) if (l.postId() == p.id) who.add(0, users.get(l.userId())); // newest first
        int n = num(f, "likesPerPage", 15);
        return obj("status", 1, "likes", rows(page(who, pageStart(f, "page_number", n), n), u ->
                obj("userID", u.id, "userDisplayName", u.display, "userName", u.name, "UserThumbImageLink", thumb(u))));
    }

    static Object addComment(Map<String, String> f) {
        Post p = post(f);
        if (s(f, "comment").isBlank()) throw new Fail();
        Comment c = new Comment();
        c.id = nextComment++; c.postId = p.id; c.userId = user(f, "userID").id; c.body = s(f, "comment"); c.time = System.currentTimeMillis();
        comments.add(c);
        return obj("status", 1, "commentID", c.id);
    }

    static Object commentList(Map<String, String> f) {
        Post p = post(f);
        List<Comment> all = comments.stream().filter(c -> c.postId == p.id).collect(Collectors.toList());
        Collections.reverse(all);
        int n = num(f, "commentsPerPage", 10);
        long now = System.currentTimeMillis();
        return obj("status", 1, "CommnetsArray", rows(page(all, pageStart(f, "pageNumber", n), n), c -> {
            User u = users.get(c.userId);
            return obj("autherID", u.id, "autherName", u.display, "autherThumImageLink", thumb(u), "commentDate", age(c.time),
                    "commentTimeDifferenceFromNowInseconds", (int) Math.max(0, (now - c.time) / 1000), "commentBoday", c.body);
        }));
    }

    // ---- people ----
    static Object followList(Map<String, String> f) {
        User u = user(f, "user_id");
        boolean followers = s(f, "action").equals("GetUserFollowers");
        List<User> all = new ArrayList<>();
        for (Follow x : follows)
            if (followers ? x.to() == u.id : x.from() == u.id) all.add(0, users.get(followers ? x.from() : x.to()));
        int n = num(f, "followers_per_page", 10);
        return obj("status", 1, "totalPagesNumber", (all.size() + n - 1) / n,
                followers ? "followersUsersArray" : "followingUsersArray", rows(page(all, pageStart(f, "paged", n), n), x -> userRow(x, u.id)));
    }

    static Object suggestions(Map<String, String> f) {
        User u = user(f, "user_id");
        List<User> all = users.values().stream().filter(x -> x != u).collect(Collectors.toList());
        Collections.reverse(all); // newest first, as the follow lists: the first page never fills up with the oldest for good
        int n = num(f, "followers_per_page", 10);
        return obj("status", 1, "followingUsersArray", rows(page(all, pageStart(f, "paged", n), n), x -> userRow(x, u.id)));
    }

    static Object searchUsers(Map<String, String> f) {
        User u = user(f, "user_id");
        String key = s(f, "key").toLowerCase();
        List<User> all = users.values().stream().filter(x -> x.name.toLowerCase().contains(key) || x.display.toLowerCase().contains(key))
                .collect(Collectors.toList());
        return obj("status", 1, "user_result", rows(page(all, pageStart(f, "page_number", SEARCH_PAGE), SEARCH_PAGE), x -> userRow(x, u.id)));
    }

    // A plain "Yes" or "No" (the app looks for "No"); anyone unknown follows no one.
    static String isFollow(Map<String, String> f) {
        return follows.contains(new Follow(num(f, "user_id", -1), num(f, "follower_Id", -1))) ? "Yes" : "No";
    }

    static Object follow(Map<String, String> f) {
        Follow x = new Follow(user(f, "userID").id, user(f, "personID").id);
        if (x.from() == x.to()) throw new Fail();
        if (s(f, "action").equals("followUser")) follows.add(x); else follows.remove(x);
        return obj("status", 1);
    }

    // ---- rows and helpers ----
    static Map<String, Object> postRow(Post p, int viewer) {
        User u = users.get(p.userId);
        boolean liked = likes.contains(new Like(p.id, viewer));
        return obj("ID", p.id, "UserID", u.id, "UserName", u.name, "DisplayName", u.display, "post_date", local(p.time),
                "post_date_gmt", gmt(p.time), "post_title", p.title, "post_imgsrc", photoUrl(p), "post_imgsrc_thumb", photoUrl(p),
                "likes_number", String.valueOf(likeCount(p)), "comments_number", commentCount(p), "share_number", 0,
                "UserThumbImageLink", thumb(u), "userislike", liked ? 1 : 0, "userisliket", liked ? "yes" : "no",
                "since", age(p.time), "post_url", BASE + "/?p=" + p.id);
    }

    static Map<String, Object> userRow(User x, int viewer) {
        return obj("UserId", x.id, "DisplayName", x.display, "UserName", x.name, "UserThumbImageLink", thumb(x),
                "FollowerFollow", follows.contains(new Follow(viewer, x.id)) ? "yes" : "no");
    }

    static String thumb(User u) { return "-1"; } // no action sets a user picture; the app takes "-1" as none
    static String photoUrl(Post p) { return BASE + "/uploads/" + p.id + ".jpg"; }
    static long likeCount(Post p) { return likes.stream().filter(l -> l.postId() == p.id).count(); }
    static int commentCount(Post p) { return (int) comments.stream().filter(c -> c.postId == p.id).count(); }

    static List<Post> newest(Predicate<Post> keep) {
        List<Post> l = posts.values().stream().filter(keep).collect(Collectors.toList());
        Collections.reverse(l);
        return l;
    }

    static int pageStart(Map<String, String> f, String pageKey, int perPage) { return (Math.max(1, num(f, pageKey, 1)) - 1) * perPage; }

    static <T> List<T> page(List<T> all, int from, int n) {
        if (n <= 0 || from >= all.size()) return List.of();
        return all.subList(from, Math.min(all.size(), from + n));
    }

    static <T> List<Object> rows(List<T> items, java.util.function.Function<T, Object> row) {
        return items.stream().map(row).collect(Collectors.toList());
    }

    static String s(Map<String, String> f, String k) { return f.getOrDefault(k, ""); }

    static int num(Map<String, String> f, String k, int def) {
        try { return Integer.parseInt(s(f, k).trim()); } catch (NumberFormatException e) { return def; }
    }

    static User user(Map<String, String> f, String k) {
        User u = users.get(num(f, k, -1));
        if (u == null) throw new Fail();
        return u;
    }

    static Post post(Map<String, String> f) {
        Post p = posts.get(num(f, "postID", -1));
        if (p == null) throw new Fail();
        return p;
    }

    static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    static String local(long t) { return DATE.format(LocalDateTime.ofInstant(Instant.ofEpochMilli(t), ZoneId.systemDefault())); }
    static String gmt(long t) { return DATE.format(LocalDateTime.ofInstant(Instant.ofEpochMilli(t), ZoneOffset.UTC)); }

    static String age(long t) {
        long s = Math.max(0, (System.currentTimeMillis() - t) / 1000);
        if (s < 60) return "just now";
        long[] span = {60, 3600, 86400, 604800, 2592000, 31536000};
        String[] unit = {"minute", "hour", "day", "week", "month", "year"};
        int i = span.length - 1;
        while (s < span[i]) i--;
        long n = s / span[i];
        return n + " " + unit[i] + (n == 1 ? "" : "s") + " ago";
    }

    static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    // JSON in plain ASCII: everything else, and < >, as \\u escapes (the app cuts "<br />" out of some answers).
    static String json(Object o) {
        if (o == null) return "null";
        if (o instanceof Number || o instanceof Boolean) return o.toString();
        if (o instanceof Map<?, ?> m) {
            StringJoiner j = new StringJoiner(",", "{", "}");
            m.forEach((k, v) -> j.add(json(k) + ":" + json(v)));
            return j.toString();
        }
        if (o instanceof Collection<?> c) {
            StringJoiner j = new StringJoiner(",", "[", "]");
            c.forEach(v -> j.add(json(v)));
            return j.toString();
        }
        StringBuilder b = new StringBuilder("\"");
        for (char ch : o.toString().toCharArray()) {
            if (ch == '"' || ch == '\\') b.append('\\').append(ch);
            else if (ch < 0x20 || ch > 0x7e || ch == '<' || ch == '>') b.append(String.format("\\u%04x", (int) ch));
            else b.append(ch);
        }
        return b.append('"').toString();
    }
}
