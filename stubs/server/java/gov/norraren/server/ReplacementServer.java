package gov.norraren.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stands in for the app's backend, which cannot be had. It listens on the loopback address, keeps
 * its state in memory, seeded from a plain data file, and computes every answer from the request
 * and that state: login with secure image and phrase, sessions and tokens (8800 with the session's
 * activity list for an ended or unknown token), the forced update (9900), Form A drafts,
 * submissions, the FPX stand-in, history and posted lists (in {@link Forms}), the wage rule (in
 * {@link WageCalc}), and the receipt, guideline and secure-image files (in {@link MadeFiles}).
 * Paths are those the app builds once the scheme and host are swapped for this server:
 * POST /m/&lt;name&gt;, GET /m2/&lt;img&gt;, GET /m/file?id=, GET /uc?export=download&amp;id=.
 */
public class ReplacementServer {

    static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm:ss");
    static final SecureRandom RANDOM = new SecureRandom();

    final JSONObject data;
    final Forms forms;
    final Map<String, Session> sessions = new HashMap<>();
    private HttpServer http;
    private String minVersion;
    boolean fpxApprove;
    private boolean failRequests;

    /** One login: the token stays the same for the whole session. */
    static class Session {
        String token;
        JSONObject account, employer;
        long seen;
        boolean ended;
        final List<String[]> acts = new ArrayList<>();
    }

    public ReplacementServer() throws Exception {
        this("stubs/server/data.json");
    }

    public ReplacementServer(String dataPath) throws Exception {
        data = new JSONObject(Files.readString(Path.of(dataPath)));
        minVersion = data.optString("vmi", "");
        forms = new Forms(this);
    }

    /** Binds the loopback address at port (0 = any free one) and returns the port. */
    public int start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.start();
        return http.getAddress().getPort();
    }

    public void stop() {
        if (http != null) http.stop(0);
    }

    /** The FPX stand-in answers unpaid unless a test sets this. */
    public synchronized void setFpxApprove(boolean approve) {
        fpxApprove = approve;
    }

    /** A minimum version above the app's makes every JSON call answer 9900 with vmx/vmi. */
    public synchronized void setMinVersion(String version) {
        minVersion = version;
    }

    /** While set, every JSON call answers HTTP 500 (the app's failed-request path). */
    public synchronized void setFailRequests(boolean fail) {
        failRequests = fail;
    }

    /** Ends every session of this user, so the next s/ call answers 8800. */
    public synchronized void endSessions(String uid) {
        for (Session s : sessions.values())
            if (s.account.optString("uid").equals(uid)) s.ended = true;
    }

    public static void main(String[] args) throws Exception {
        ReplacementServer server = args.length > 1 ? new ReplacementServer(args[1]) : new ReplacementServer();
        System.out.println(server.start(args.length > 0 ? Integer.parseInt(args[0]) : 0));
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String id = query(ex.getRequestURI().getRawQuery(), "id");
            byte[] file = null;
            String type = "application/pdf";
            if (path.startsWith("/m2/")) {
                file = MadeFiles.secureImage(this, path.substring(3));
                type = "image/png";
            } else if (path.equals("/m/file")) {
                file = forms.receiptPdf(id);
            } else if (path.equals("/uc")) {
                file = MadeFiles.guideline(this, id);
            } else if (path.equals("/m/s/doFPXRedirect")) {
                file = forms.fpxPage(new JSONObject(query(body, "json"))).getBytes(StandardCharsets.UTF_8);
                type = "text/html; charset=utf-8";
            } else if (path.startsWith("/m/")) {
                JSONObject reply = json(path.substring(3), body.isBlank() ? new JSONObject() : new JSONObject(body));
                if (reply == null) {
                    // With a body, as servers send: Volley fails on a 500 with an empty one and reports no ServerError.
                    send(ex, 500, "text/plain", "Internal Server Error".getBytes(StandardCharsets.UTF_8));
                    return;
                }
                file = reply.toString().getBytes(StandardCharsets.UTF_8);
                type = "application/json; charset=utf-8";
            }
            if (file == null) send(ex, 404, "text/plain", new byte[0]);
            else send(ex, 200, type, file);
        } catch (Exception e) {
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.getResponseHeaders().set("Cache-Control", "no-store");
        ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    static String query(String raw, String key) {
        if (raw == null) return null;
        for (String pair : raw.split("&"))
            if (pair.startsWith(key + "="))
                return URLDecoder.decode(pair.substring(key.length() + 1), StandardCharsets.UTF_8);
        return null;
    }

    /** One JSON call; null means HTTP 500. */
    synchronized JSONObject json(String name, JSONObject req) throws Exception {
        if (failRequests) return null;
        if (minVersion.compareTo(req.optString("and", "")) > 0) {
            String max = data.optString("vmx", "");
            return o("sta", "9900", "msg", t(req, "Please update the app.", "Sila kemas kini aplikasi."),
                    "vmx", max.compareTo(minVersion) > 0 ? max : minVersion, "vmi", minVersion);
        }
        if (name.equals("doSecureImage")) return secureImage(req);
        if (name.equals("doLogin")) return login(req);
        if (!name.startsWith("s/")) return fail(req, "0077", "Unknown request.", "Permintaan tidak dikenali.");
        Session s = sessions.get(req.optString("tok", ""));
        long now = System.currentTimeMillis();
        if (s != null && now - s.seen > data.optLong("sessionIdleSeconds", 900) * 1000) s.ended = true;
        if (s == null || s.ended) return ended(req, s);
        s.seen = now;
        if (name.equals("s/doLogout")) return logout(req, s);
        JSONObject reply = name.equals("s/doHeartBeat") ? o("sta", "0000") : forms.call(name, s, req);
        if (reply == null) return fail(req, "0077", "Unknown request.", "Permintaan tidak dikenali.");
        reply.put("tok", s.token);
        return reply;
    }

    private JSONObject secureImage(JSONObject req) throws Exception {
        JSONObject acc = account(req.optString("uid", "").trim());
        if (acc == null) return fail(req, "0077", "User ID not found.", "ID pengguna tidak dijumpai.");
        return o("sta", "0000", "img", acc.getString("img"), "phs", acc.getString("phs"));
    }

    private JSONObject login(JSONObject req) throws Exception {
        JSONObject acc = account(req.optString("uid", "").trim());
        if (acc == null || !acc.getString("pwd").equals(req.optString("pwd")))
            return fail(req, "0077", "Wrong user ID or password.", "ID pengguna atau kata laluan salah.");
        Session s = new Session();
        s.token = hex(16);
        s.account = acc;
        s.employer = employer(acc.getString("epf"));
        s.seen = System.currentTimeMillis();
        act(s, t(req, "Login", "Log masuk"));
        sessions.put(s.token, s);
        String last = acc.optString("lst", now());
        acc.put("lst", now());
        JSONObject cfg = new JSONObject(data.getJSONObject("cfg").toString());
        return o("sta", "0000", "tok", s.token, "usr", acc.getString("usr"), "lst", last,
                "epf", s.employer.getString("epf"), "org", s.employer.getString("org"), "rol", acc.getString("rol"),
                "cfg", new JSONArray().put(cfg),
                "wageMandatoryMessageEN", data.getString("wageMandatoryMessageEN"),
                "wageMandatoryMessageBM", data.getString("wageMandatoryMessageBM"));
    }

    /** Logout summary: header row, then the session's activities; no token. */
    private JSONObject logout(JSONObject req, Session s) throws Exception {
        act(s, t(req, "Logout", "Log keluar"));
        s.ended = true;
        return o("sta", "0000", "msg", t(req, "You have logged out.", "Anda telah log keluar."),
                "lis", activities(s, t(req, "Logged out at ", "Log keluar pada ") + now()));
    }

    private JSONObject ended(JSONObject req, Session s) throws Exception {
        return o("sta", "8800", "msg", t(req, "Your session has ended. Please log in again.",
                        "Sesi anda telah tamat. Sila log masuk semula."),
                "lis", activities(s, t(req, "Session ended at ", "Sesi tamat pada ") + now()));
    }

    private JSONArray activities(Session s, String header) throws Exception {
        JSONArray lis = new JSONArray().put(o("lmg", header));
        if (s != null)
            for (String[] a : s.acts) lis.put(o("act", a[0], "tim", a[1]));
        return lis;
    }

    void act(Session s, String label) {
        s.acts.add(new String[]{label, now()});
    }

    JSONObject account(String uid) throws Exception {
        JSONArray accounts = data.getJSONArray("accounts");
        for (int i = 0; i < accounts.length(); i++)
            if (accounts.getJSONObject(i).getString("uid").equals(uid)) return accounts.getJSONObject(i);
        return null;
    }

    JSONObject employer(String epf) throws Exception {
        JSONArray employers = data.getJSONArray("employers");
        for (int i = 0; i < employers.length(); i++)
            if (employers.getJSONObject(i).getString("epf").equals(epf)) return employers.getJSONObject(i);
        return null;
    }

    static String now() {
        return LocalDateTime.now().format(STAMP);
    }

    static String hex(int bytes) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bytes; i++) sb.append(String.format("%02x", RANDOM.nextInt(256)));
        return sb.toString();
    }

    /** The text for the request's language: "EN", or the other one (App.language ends with "EN"). */
    static String t(JSONObject req, String en, String bm) {
        return req.optString("lan", "EN").endsWith("EN") ? en : bm;
    }

    static JSONObject fail(JSONObject req, String sta, String en, String bm) throws Exception {
        return o("sta", sta, "msg", t(req, en, bm));
    }

    /** An object from key, value pairs; no value may be null. */
    static JSONObject o(Object... kv) throws Exception {
        JSONObject obj = new JSONObject();
        for (int i = 0; i < kv.length; i += 2) obj.put((String) kv[i], kv[i + 1]);
        return obj;
    }
}
