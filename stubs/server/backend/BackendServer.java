// Stand-in for the app's REST/OAuth2 back end, which cannot be had here.
// Holds all its data in memory, read afresh from a JSON data file at each start.
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import org.json.JSONArray;
import org.json.JSONObject;

import static java.nio.charset.StandardCharsets.UTF_8;

public class BackendServer {
    private static final String JSON = "application/json; charset=utf-8";
    private static final String ONLINE = "\u4e0a\u7ebf", OFFLINE = "\u4e0b\u7ebf", WRONG = "\u4e0d\u6b63\u786e",
            TOO_SHORT = "\u957f\u5ea6\u4e0d\u80fd\u5c11\u4e8e6\u4f4d", MISMATCH = "\u4e0e\u65b0\u5bc6\u7801\u4e0d\u4e00\u81f4",
            EMPTY = "\u4e0d\u80fd\u4e3a\u7a7a";
    private static final List<String> BEARER = Arrays.asList("parents", "cameras", "playlists", "videos", "announcements", "feedbacks");
    // seven-segment digits: bit n lights segment n (top, top right, bottom right, bottom, bottom left, top left, middle)
    private static final int[] DIGITS = {0x3F, 0x06, 0x5B, 0x4F, 0x66, 0x6D, 0x7D, 0x07, 0x7F, 0x6F};
    private static final int[] SEGMENTS = {0, 0, 16, 3, 13, 0, 3, 15, 13, 14, 3, 14, 0, 25, 16, 3, 0, 14, 3, 14, 0, 0, 3, 15, 0, 13, 16, 3};

    private final JSONObject data;
    private final int ttl;
    private final List<String> log = new ArrayList<>();
    private final Map<String, Token> tokens = new HashMap<>();
    private final Map<String, int[]> playlists = new HashMap<>();      // id -> camera id, GETs so far
    private final Map<String, String> captchas = new HashMap<>();      // key -> code
    private final Map<String, String[]> confirmations = new HashMap<>(); // id -> login, SMS code
    private final Map<String, String> resets = new HashMap<>();        // id -> login
    private final Random random = new Random();
    private final List<HttpServer> servers = new ArrayList<>();
    private final ExecutorService pool = Executors.newCachedThreadPool();

    private static final class Token {
        final String login, pair;
        final boolean access;
        final long expires;

        Token(String login, String pair, boolean access, long expires) {
            this.login = login;
            this.pair = pair;
            this.access = access;
            this.expires = expires;
        }
    }

    private static final class Reply {
        final int code;
        final String type;
        final byte[] body;

        Reply(int code, String type, byte[] body) {
            this.code = code;
            this.type = type;
            this.body = body;
        }
    }

    private BackendServer(JSONObject data, int ttl) {
        this.data = data;
        this.ttl = ttl;
    }

    public static BackendServer start(int tokenTtlSeconds) throws Exception {
        byte[] json = Files.readAllBytes(Paths.get(System.getProperty("backend.data", "stubs/server/backend-data.json")));
        BackendServer b = new BackendServer(new JSONObject(new String(json, UTF_8)), tokenTtlSeconds);
        char[] pw = System.getProperty("backend.keystore.password", "changeit").toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("backend.keystore", "target/tls/server.p12"))) {
            ks.load(in, pw);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pw);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        try {
            b.add(HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0));
            HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
            https.setHttpsConfigurator(new HttpsConfigurator(ssl));
            b.add(https);
            HttpsServer media = HttpsServer.create(new InetSocketAddress("127.0.0.1", 8000), 0);
            media.setHttpsConfigurator(new HttpsConfigurator(ssl));
            b.add(media);
        } catch (IOException e) {
            b.stop();
            throw e;
        }
        return b;
    }

    public static void main(String[] args) throws Exception {
        int ttl = 3600;
        for (int i = 0; i + 1 < args.length; i++) {
            if (args[i].equals("--token-ttl")) ttl = Integer.parseInt(args[++i]);
        }
        start(ttl);
        System.out.println("BackendServer up on 127.0.0.1 ports 80, 443 (https), 8000 (https); token ttl " + ttl + "s");
    }

    public void stop() {
        for (HttpServer s : servers) s.stop(0);
        pool.shutdownNow();
    }

    public JSONObject data() {
        return data;
    }

    public synchronized List<String> log() {
        return new ArrayList<>(log);
    }

    private void add(HttpServer s) {
        s.createContext("/", this::handle);
        s.setExecutor(pool);
        s.start();
        servers.add(s);
    }

    private synchronized void log(String line) {
        log.add(line);
        System.out.println(line);
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String body = new String(ex.getRequestBody().readAllBytes(), UTF_8);
            String m = ex.getRequestMethod(), path = ex.getRequestURI().getPath();
            Reply r;
            synchronized (this) {
                try {
                    Map<String, String> f = form(body);
                    f.putAll(form(ex.getRequestURI().getRawQuery()));
                    r = route(ex, (m + path).split("/"), f);
                } catch (Exception e) {
                    e.printStackTrace();
                    r = new Reply(500, JSON, "{\"error\":\"server_error\"}".getBytes(UTF_8));
                }
                String query = ex.getRequestURI().getRawQuery();
                log(m + " " + path + (query == null ? "" : "?" + query) + " -> " + r.code);
            }
            if (r.code == 401) ex.getResponseHeaders().set("WWW-Authenticate", "Bearer realm=\"babyonline\"");
            if (r.code == 204) {
                ex.sendResponseHeaders(204, -1);
            } else {
                ex.getResponseHeaders().set("Content-Type", r.type);
                ex.sendResponseHeaders(r.code, r.body.length);
                ex.getResponseBody().write(r.body);
            }
        } finally {
            ex.close();
        }
    }

    private Reply route(HttpExchange ex, String[] s, Map<String, String> f) throws Exception {
        String host = ex.getRequestHeaders().getFirst("Host");
        String base = (ex instanceof HttpsExchange ? "https://" : "http://") + (host == null ? "localhost" : host);
        if (is(s, "POST oauth token")) return token(f);
        if (is(s, "POST oauth revoke")) {
            drop(f.get("token"));
            return json(200, new JSONObject());
        }
        if (is(s, "GET apps *")) {
            JSONObject app = data.getJSONObject("apps").optJSONObject(s[2]);
            return app == null ? notFound() : json(200, app);
        }
        if (is(s, "GET posters * *") && s[2].matches("cameras|films")) {
            JSONObject x = find(s[2], "id", strip(s[3], ".png"));
            return x == null ? notFound() : png(160, 90, new Color(x.getString("name").hashCode() & 0xFFFFFF), "");
        }
        if (is(s, "GET captchas *")) {
            String code = captchas.get(strip(s[2], ".png"));
            return code == null ? notFound() : png(100, 40, Color.LIGHT_GRAY, code);
        }
        if (is(s, "POST reset_password_confirmations")) {
            String key = ex.getRequestHeaders().getFirst("X-Captcha-Key");
            String code = key == null ? null : captchas.remove(key);
            if (code == null || !code.equals(ex.getRequestHeaders().getFirst("X-Captcha-Value"))) {
                return captcha(ex, base, 402, "captcha required");
            }
            JSONArray ps = data.getJSONArray("parents");
            for (int i = 0; i < ps.length(); i++) {
                JSONObject p = ps.getJSONObject(i);
                if (p.getString("name").equals(f.get("name")) && p.getString("phone").equals(f.get("phone"))) {
                    String id = UUID.randomUUID().toString();
                    confirmations.put(id, new String[] {p.getString("login"), sms(p)});
                    return json(201, confirmationUrls(base, id));
                }
            }
            return captcha(ex, base, 404, "not_found");
        }
        if (is(s, "PUT reset_password_confirmations *")) {
            String[] c = confirmations.get(s[2]);
            if (c == null) return notFound();
            if (!c[1].equals(f.get("code_confirmation"))) return errors(new JSONObject().put("code_confirmation", new JSONArray().put(WRONG)));
            String id = UUID.randomUUID().toString();
            resets.put(id, c[0]);
            return json(200, new JSONObject().put("reset_password_url", base + "/reset_passwords/" + id));
        }
        if (is(s, "POST reset_password_confirmations * resend")) {
            String[] c = confirmations.get(s[2]);
            if (c == null) return notFound();
            c[1] = sms(find("parents", "login", c[0]));
            return json(200, confirmationUrls(base, s[2]));
        }
        if (is(s, "PUT reset_passwords *")) {
            String login = resets.get(s[2]);
            if (login == null) return notFound();
            JSONObject e = passwordErrors(f);
            if (e.keys().hasNext()) return errors(e);
            find("parents", "login", login).put("password", f.get("password")).put("password_expired", false);
            resets.remove(s[2]);
            return new Reply(204, null, null);
        }
        if (is(s, "GET media films *")) {
            // In this stub the reply is one 8-byte MP4 "free" box and nothing more, so a player
            // finds no movie data in it, unlike a playable MP4 file, which needs a moov box
            // describing its tracks.
            return find("films", "file", strip(s[3], ".mp4")) == null ? notFound() : new Reply(200, "video/mp4", new byte[] {0, 0, 0, 8, 'f', 'r', 'e', 'e'});
        }
        if (is(s, "GET live *")) {
            // In this stub the playlist is the "#EXTM3U" header alone, with no target duration and
            // no segments, so a client gets nothing to play from it, unlike an HLS media playlist,
            // which must list its segments.
            return find("cameras", "stream", strip(s[2], ".m3u8")) == null ? notFound()
                    : new Reply(200, "application/vnd.apple.mpegurl", "#EXTM3U\n".getBytes(UTF_8));
        }
        if (s.length < 2 || !BEARER.contains(s[1])) return notFound();

        String auth = ex.getRequestHeaders().getFirst("Authorization");
        Token t = auth != null && auth.startsWith("Bearer ") ? tokens.get(auth.substring(7)) : null;
        JSONObject me = t != null && t.access && t.expires > System.currentTimeMillis() ? find("parents", "login", t.login) : null;
        if (me == null) return error(401, "invalid_token");
        if (is(s, "GET parents me")) {
            return json(200, new JSONObject().put("name", me.getString("name")).put("password_expired", me.getBoolean("password_expired"))
                    .put("channels", me.getJSONArray("channels")).put("videos_url", base + "/videos").put("cameras_url", base + "/cameras")
                    .put("password_url", base + "/parents/me/password").put("announcements_url", base + "/announcements")
                    .put("feedbacks_url", base + "/feedbacks"));
        }
        if (is(s, "PUT parents me password")) {
            JSONObject e = passwordErrors(f);
            if (!me.getString("password").equals(f.get("current_password"))) e.put("current_password", new JSONArray().put(WRONG));
            if (e.keys().hasNext()) return errors(e);
            me.put("password", f.get("password")).put("password_expired", false);
            return json(200, new JSONObject());
        }
        if (is(s, "GET cameras")) return json(200, list(me, "cameras", base));
        if (is(s, "GET videos")) return json(200, list(me, "films", base));
        if (is(s, "GET announcements")) return json(200, list(me, "messages", base));
        if (is(s, "POST cameras * playlists")) {
            JSONObject c = find("cameras", "id", s[2]);
            if (c == null || !mine(me, c)) return notFound();
            if (!c.getBoolean("opening")) return error(423, "locked");
            if (!"online".equals(c.getString("state"))) return error(404, "offline");
            String id = String.valueOf(playlists.size() + 1);
            playlists.put(id, new int[] {c.getInt("id"), 0});
            return json(201, new JSONObject().put("playlist_url", base + "/playlists/" + id));
        }
        if (is(s, "GET playlists *")) {
            int[] p = playlists.get(s[2]);
            if (p == null) return notFound();
            JSONObject c = find("cameras", "id", String.valueOf(p[0]));
            if (!c.getBoolean("opening")) return error(423, "locked");
            if (!"online".equals(c.getString("state"))) return error(404, "offline");
            JSONObject o = new JSONObject();
            if (p[1]++ > 0 && c.has("stream")) o.put("play_url", "https://media.example:8000/live/" + c.getString("stream") + ".m3u8");
            return json(200, o);
        }
        if (is(s, "POST feedbacks")) {
            String content = f.containsKey("content") ? f.get("content").trim() : "";
            if (content.isEmpty()) return errors(new JSONObject().put("content", new JSONArray().put(EMPTY)));
            JSONArray all = data.getJSONArray("feedbacks");
            int id = all.length() + 1;
            all.put(new JSONObject().put("id", id).put("login", me.getString("login"))
                    .put("title", f.containsKey("title") ? f.get("title") : "").put("content", content));
            return json(201, new JSONObject().put("id", id));
        }
        return notFound();
    }

    private Reply token(Map<String, String> f) throws Exception {
        JSONObject client = find("clients", "client_id", f.get("client_id"));
        if (client == null || !client.getString("client_secret").equals(f.get("client_secret"))) return error(401, "invalid_client");
        String grant = f.get("grant_type"), login = f.get("username");
        if ("password".equals(grant) && login != null && f.containsKey("password")) {
            JSONObject p = find("parents", "login", login);
            if (p == null || !p.getString("password").equals(f.get("password"))) return error(400, "invalid_resource_owner");
            tokens.values().removeIf(t -> t.login.equals(login));
            return issue(login);
        }
        Token t = "refresh_token".equals(grant) ? tokens.get(f.get("refresh_token")) : null;
        if (t == null || t.access) return error(400, "invalid_request");
        drop(f.get("refresh_token"));
        return issue(t.login);
    }

    private Reply issue(String login) throws Exception {
        String access = UUID.randomUUID().toString(), refresh = UUID.randomUUID().toString();
        tokens.put(access, new Token(login, refresh, true, System.currentTimeMillis() + ttl * 1000L));
        tokens.put(refresh, new Token(login, access, false, Long.MAX_VALUE));
        return json(200, new JSONObject().put("access_token", access).put("token_type", "bearer").put("expires_in", ttl)
                .put("refresh_token", refresh));
    }

    private void drop(String token) {
        Token t = token == null ? null : tokens.remove(token);
        if (t != null) tokens.remove(t.pair);
    }

    private JSONArray list(JSONObject me, String kind, String base) throws Exception {
        JSONArray out = new JSONArray(), all = data.getJSONArray(kind);
        for (int i = 0; i < all.length(); i++) {
            JSONObject x = all.getJSONObject(i), o = new JSONObject();
            if (!mine(me, x)) continue;
            for (Iterator<String> k = x.keys(); k.hasNext(); ) {
                String n = k.next();
                if (!n.matches("school|stream|file")) o.put(n, x.get(n));
            }
            Object id = x.get("id");
            o.put("school", find("schools", "id", String.valueOf(x.get("school"))));
            if (kind.equals("cameras")) {
                o.put("poster_url", base + "/posters/cameras/" + id + ".png").put("playlists_url", base + "/cameras/" + id + "/playlists")
                        .put("state_text", "online".equals(x.getString("state")) ? ONLINE : OFFLINE);
            } else if (kind.equals("films")) {
                o.put("poster_url", base + "/posters/films/" + id + ".png")
                        .put("media_url", "https://api.example/media/films/" + x.getString("file") + ".mp4");
            } else {
                o.put("announcement_url", base + "/announcements/" + id);
            }
            out.put(o);
        }
        return out;
    }

    private static boolean mine(JSONObject me, JSONObject x) throws Exception {
        JSONArray schools = me.getJSONArray("schools");
        for (int i = 0; i < schools.length(); i++) if (schools.getInt(i) == x.getInt("school")) return true;
        return false;
    }

    private JSONObject find(String array, String key, String value) throws Exception {
        JSONArray a = data.optJSONArray(array);
        for (int i = 0; a != null && i < a.length(); i++) {
            JSONObject o = a.getJSONObject(i);
            if (o.has(key) && String.valueOf(o.get(key)).equals(value)) return o;
        }
        return null;
    }

    private String sms(JSONObject parent) throws Exception {
        String code = String.format("%06d", random.nextInt(1000000));
        log("SMS to " + parent.getString("phone") + ": " + code);
        return code;
    }

    private Reply captcha(HttpExchange ex, String base, int status, String error) throws Exception {
        String key = UUID.randomUUID().toString(), code = String.format("%04d", random.nextInt(10000));
        captchas.put(key, code);
        log("CAPTCHA " + key + ": " + code);
        ex.getResponseHeaders().set("X-Captcha-Key", key);
        ex.getResponseHeaders().set("X-Captcha-Image-Url", base + "/captchas/" + key + ".png");
        return error(status, error);
    }

    private static JSONObject confirmationUrls(String base, String id) throws Exception {
        String url = base + "/reset_password_confirmations/" + id;
        return new JSONObject().put("reset_password_confirmation_url", url).put("resend_password_confirmation_url", url + "/resend");
    }

    private static JSONObject passwordErrors(Map<String, String> f) throws Exception {
        String p = f.containsKey("password") ? f.get("password") : "";
        JSONObject e = new JSONObject();
        if (p.length() < 6) e.put("password", new JSONArray().put(TOO_SHORT));
        if (!p.equals(f.get("password_confirmation"))) e.put("password_confirmation", new JSONArray().put(MISMATCH));
        return e;
    }

    private static Reply png(int w, int h, Color background, String digits) throws IOException {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(background);
        g.fillRect(0, 0, w, h);
        g.setColor(Color.DARK_GRAY);
        for (int i = 0; i < digits.length(); i++) {
            for (int n = 0; n < 7; n++) {
                if ((DIGITS[digits.charAt(i) - '0'] >> n & 1) == 0) continue;
                g.fillRect(10 + 22 * i + SEGMENTS[4 * n], 6 + SEGMENTS[4 * n + 1], SEGMENTS[4 * n + 2], SEGMENTS[4 * n + 3]);
            }
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return new Reply(200, "image/png", out.toByteArray());
    }

    private static boolean is(String[] s, String pattern) {
        String[] p = pattern.split(" ");
        if (p.length != s.length) return false;
        for (int i = 0; i < p.length; i++) if (!p[i].equals("*") && !p[i].equals(s[i])) return false;
        return true;
    }

    private static String strip(String name, String ext) {
        return name.endsWith(ext) ? name.substring(0, name.length() - ext.length()) : null;
    }

    private static Map<String, String> form(String s) {
        Map<String, String> m = new HashMap<>();
        if (s == null) return m;
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            if (!kv.isEmpty()) m.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), UTF_8), i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), UTF_8));
        }
        return m;
    }

    private static Reply json(int code, Object o) {
        return new Reply(code, JSON, o.toString().getBytes(UTF_8));
    }

    private static Reply error(int code, String error) throws Exception {
        return json(code, new JSONObject().put("error", error));
    }

    private static Reply errors(JSONObject e) throws Exception {
        return json(422, new JSONObject().put("errors", e));
    }

    private static Reply notFound() throws Exception {
        return error(404, "not_found");
    }
}
