// Backend stand-in for the app's REST server (the real one can't be had): an in-memory HTTP server on
// 127.0.0.1, seeded from seed.json. This file: the server, conventions (envelopes, errors, paging,
// dates, form and multipart bodies, tokens), files it serves, and accounts (register, login, stats,
// profile, version). The other areas live in Catalog, Teachers, Classes, Channels, Payments and
// Complaints. Tests reach all state through the public fields below.
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Backend {

    public static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    public static final int PER_PAGE = 10;
    static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    // ---- public state (tests read and change it directly; lock on the Backend for consistency) ----
    /** Students by mobile. */
    public final Map<String, Student> students = new LinkedHashMap<>();
    /** The last one-time code issued per mobile (kept after use). */
    public final Map<String, Integer> lastCodes = new LinkedHashMap<>();
    /** Issued tokens by access token. */
    public final Map<String, Token> tokens = new LinkedHashMap<>();
    /** Files served at {@code <origin>/files/<name>} with no auth. */
    public final Map<String, StoredFile> files = new LinkedHashMap<>();
    public final Version version;
    public final Catalog catalog;
    public final Teachers teachers;
    public final Classes classes;
    public final Channels channels;
    public final Payments payments;
    public final Complaints complaints;

    private final Map<String, Integer> pendingCodes = new HashMap<>();
    private final Map<String, Integer> sequences = new HashMap<>();
    private final List<Route> routes = new ArrayList<>();
    final SecureRandom random = new SecureRandom();
    private HttpServer server;
    private ExecutorService executor;
    private int port;

    // ---- lifecycle ----

    /** Starts the stand-in on 127.0.0.1; port 0 picks a free port. */
    public static Backend start(int port) {
        Backend b = new Backend();
        try {
            b.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        } catch (IOException e) {
            throw new IllegalStateException("cannot bind 127.0.0.1:" + port, e);
        }
        b.port = b.server.getAddress().getPort();
        b.executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend-stand-in");
            t.setDaemon(true);
            return t;
        });
        b.server.setExecutor(b.executor);
        b.server.createContext("/", b::handle);
        // Started from a daemon thread, the server's dispatcher thread is a daemon too, so a
        // stand-in left running never keeps a test JVM alive.
        Thread starter = new Thread(b.server::start);
        starter.setDaemon(true);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return b;
    }

    public static void main(String[] args) throws InterruptedException {
        Backend b = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println(b.baseUrl());
        Thread.currentThread().join(); // keep running until killed
    }

    /** The app's Retrofit base URL, e.g. http://127.0.0.1:8080/api/ */
    public String baseUrl() {
        return origin() + "/api/";
    }

    /** http://127.0.0.1:port */
    public String origin() {
        return "http://127.0.0.1:" + port;
    }

    public int port() {
        return port;
    }

    public void stop() {
        if (server != null) server.stop(0);
        if (executor != null) executor.shutdownNow();
    }

    Backend() {
        catalog = new Catalog(this);
        version = catalog.seed.version;
        teachers = new Teachers(this);
        classes = new Classes(this);
        channels = new Channels(this);
        payments = new Payments(this);
        complaints = new Complaints(this);
        accountRoutes();
        catalog.routes();
        teachers.routes();
        classes.routes();
        channels.routes();
        payments.routes();
        complaints.routes();
        open("GET", "/files/{name}", r -> {
            StoredFile f = files.get(r.param(0));
            if (f == null) throw new ApiError(404, "فایل پیدا نشد");
            return new Raw(200, f.contentType, f.data);
        });
    }

    // ---- accounts ----

    public static class Student {
        public int id;
        public String name;
        public String mobile;
        public String email;
        public String avatar;
        public String created_at;
        public String updated_at;
        public String gender;
        public int city_id;
        public int province_id;
        public String address;
        public String telephone;
        public int wallet;
        public int grade_id;
        public int branch_id;
        public int major_id;
        public int notification = 1;
        /** Favourite teacher ids. */
        public final Set<Integer> favorites = new LinkedHashSet<>();
        /** Inbox announcement id → read_at. */
        public final Map<Integer, String> readAt = new HashMap<>();
    }

    public static class Token {
        public String access_token;
        public String token_type = "Bearer";
        public String mobile;
        public String user_agent;
        public String push_token;
        public String created_at;

        /** The Authorization header value the app sends. */
        public String header() {
            return token_type + " " + access_token;
        }
    }

    public static class Version {
        public String student_android_version;
        public String student_android_url;
        public boolean student_update_required;
    }

    /** The last one-time code issued to that mobile, or null. */
    public synchronized Integer codeFor(String mobile) {
        return lastCodes.get(mobile);
    }

    public synchronized Student student(String mobile) {
        return students.get(mobile);
    }

    public synchronized Student studentById(int id) {
        for (Student s : students.values()) if (s.id == id) return s;
        return null;
    }

    /** Finds or creates the student and issues a token; returns the Authorization header value. */
    public synchronized String authFor(String mobile) {
        findOrCreate(mobile);
        return issueToken(mobile, "", "").header();
    }

    Student findOrCreate(String mobile) {
        Student s = students.get(mobile);
        if (s == null) {
            s = new Student();
            s.id = nextId("student");
            s.mobile = mobile;
            s.created_at = s.updated_at = now();
            students.put(mobile, s);
        }
        return s;
    }

    Token issueToken(String mobile, String userAgent, String pushToken) {
        Token t = new Token();
        byte[] b = new byte[20];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        t.access_token = sb.toString();
        t.mobile = mobile;
        t.user_agent = userAgent;
        t.push_token = pushToken;
        t.created_at = now();
        tokens.put(t.access_token, t);
        return t;
    }

    Map<String, Object> studentView(Student s) {
        return obj("id", s.id, "name", s.name, "mobile", s.mobile, "email", s.email,
                "email_verified_at", null, "avatar_url", fileUrl(s.avatar),
                "created_at", s.created_at, "updated_at", s.updated_at,
                "profile_student", obj("id", s.id, "user_id", s.id, "gender", s.gender,
                        "city_id", s.city_id, "province_id", s.province_id, "address", s.address,
                        "avatar", s.avatar, "avatar_url", fileUrl(s.avatar), "wallet", s.wallet,
                        "telephone", s.telephone, "status", "active", "created_at", s.created_at,
                        "updated_at", s.updated_at, "branch_id", s.branch_id, "grade_id", s.grade_id,
                        "major_id", s.major_id, "notification", s.notification));
    }

    String inviteUrl(Student s) {
        return origin() + "/invite/" + s.id;
    }

    private void accountRoutes() {
        open("POST", "/api/v2/student/register", r -> {
            String mobile = r.str("mobile") == null ? "" : r.str("mobile").trim();
            if (!mobile.matches("09\\d{9}")) throw new ApiError(422, "mobile", "شماره موبایل معتبر نیست");
            findOrCreate(mobile);
            int code = 10000 + random.nextInt(90000);
            lastCodes.put(mobile, code);
            pendingCodes.put(mobile, code);
            return ok("کد فعال سازی برای شما ارسال شد", obj("active_code", code));
        });
        open("POST", "/api/v2/student/login", r -> {
            String mobile = r.str("mobile") == null ? "" : r.str("mobile").trim();
            Integer code = pendingCodes.get(mobile);
            if (code == null || !String.valueOf(code).equals(r.str("active_code")))
                throw new ApiError(422, "active_code", "کد وارد شده صحیح نیست");
            pendingCodes.remove(mobile);
            Student s = findOrCreate(mobile);
            Token t = issueToken(mobile, r.str("user_agent"), r.str("push_token"));
            return ok("با موفقیت وارد شدید", obj("student", studentView(s), "access_token", t.access_token,
                    "token_type", t.token_type, "unread_messages", catalog.unreadCount(s),
                    "invite_url", inviteUrl(s), "invite_text", catalog.seed.invite_text));
        });
        api("GET", "v2/student/logout", r -> {
            tokens.remove(r.token.access_token);
            return ok("با موفقیت خارج شدید", null);
        });
        open("GET", "/api/check/version", r -> ok("", obj(
                "student_android_version", version.student_android_version,
                "student_android_url", absolute(version.student_android_url),
                "student_update_required", version.student_update_required)));
        open("GET", "/downloads/{name}", r -> new Raw(200, "application/vnd.android.package-archive",
                "stand-in".getBytes(StandardCharsets.UTF_8)));
        api("GET", "v2/student/stats", r -> {
            Student s = r.student;
            List<Object> favs = new ArrayList<>();
            for (int id : s.favorites) {
                Teachers.Teacher t = teachers.byId.get(id);
                if (t != null) favs.add(teachers.view(t));
            }
            List<Object> surveys = new ArrayList<>(catalog.seed.survey_texts);
            return ok("", obj("student", studentView(s), "unread_messages", catalog.unreadCount(s),
                    "teacher_favorites", favs, "survey_texts", surveys,
                    "invite_url", inviteUrl(s), "invite_text", catalog.seed.invite_text));
        });
        Handler profile = r -> {
            Student s = r.student;
            int gradeId = r.num("grade_id", 0);
            Catalog.Grade g = catalog.grades.get(gradeId);
            if (g == null) throw new ApiError(422, "grade_id", "مقطع تحصیلی را انتخاب کنید");
            int majorId = 0, branchId = 0;
            if (g.has_majors == 1) {
                Catalog.Major m = catalog.majors.get(r.num("major_id", 0));
                Catalog.Branch br = m == null ? null : catalog.branches.get(m.branch_id);
                if (br == null || br.grade_id != gradeId)
                    throw new ApiError(422, "major_id", "رشته تحصیلی را انتخاب کنید");
                majorId = m.id;
                branchId = br.id;
            }
            int cityId = r.num("city_id", 0);
            Catalog.City city = catalog.cities.get(cityId);
            if (cityId != 0 && city == null) throw new ApiError(422, "city_id", "شهر انتخاب شده معتبر نیست");
            String gender = r.str("gender");
            if (gender != null && !gender.isEmpty() && !gender.equals("male") && !gender.equals("female"))
                throw new ApiError(422, "gender", "جنسیت معتبر نیست");
            if (r.str("name") != null) s.name = r.str("name").trim();
            if (gender != null && !gender.isEmpty()) s.gender = gender;
            s.city_id = cityId;
            s.province_id = city == null ? 0 : city.province_id;
            s.notification = r.num("notification", s.notification) == 0 ? 0 : 1;
            s.grade_id = gradeId;
            s.major_id = majorId;
            s.branch_id = branchId;
            if (r.str("address") != null) s.address = r.str("address");
            if (r.str("telephone") != null) s.telephone = r.str("telephone");
            if (r.str("avatar") != null && !r.str("avatar").isEmpty()) s.avatar = r.str("avatar");
            s.updated_at = now();
            return ok("اطلاعات شما با موفقیت ثبت شد", studentView(s));
        };
        api("PATCH", "v2/student/profile", profile);
        api("POST", "v2/student/profile", profile);
    }

    // ---- conventions ----

    public static String now() {
        return LocalDateTime.now().format(DATE);
    }

    public static LocalDateTime parseDate(String s) {
        return LocalDateTime.parse(s, DATE);
    }

    synchronized int nextId(String kind) {
        int n = sequences.getOrDefault(kind, 0) + 1;
        sequences.put(kind, n);
        return n;
    }

    /** Makes sure later ids of that kind are above {@code used}. */
    void reserveIds(String kind, int used) {
        if (sequences.getOrDefault(kind, 0) < used) sequences.put(kind, used);
    }

    /** Resolves a seed URL starting with "/" against this server. */
    String absolute(String url) {
        return url != null && url.startsWith("/") ? origin() + url : url;
    }

    String fileUrl(String name) {
        return name == null ? null : origin() + "/files/" + name;
    }

    /** Stores a file under a unique plain name made from {@code prefix} and the original name. */
    StoredFile storeFile(String prefix, String original, String contentType, byte[] data) {
        String base = original == null ? "file" : original.replaceAll(".*[/\\\\]", "");
        base = base.replaceAll("[^A-Za-z0-9._-]", "_");
        if (base.isEmpty() || base.startsWith(".")) base = "file" + base;
        StoredFile f = new StoredFile();
        f.name = prefix + "_" + base;
        f.contentType = contentType != null ? contentType : guessType(f.name);
        f.data = data;
        files.put(f.name, f);
        return f;
    }

    static String guessType(String name) {
        String n = name.toLowerCase();
        if (n.endsWith(".png")) return "image/png";
        if (n.endsWith(".jpg") || n.endsWith(".jpeg")) return "image/jpeg";
        if (n.endsWith(".wav")) return "audio/wav";
        if (n.endsWith(".mp3")) return "audio/mpeg";
        if (n.endsWith(".m4a") || n.endsWith(".aac")) return "audio/mp4";
        if (n.endsWith(".3gp")) return "video/3gpp";
        if (n.endsWith(".mp4")) return "video/mp4";
        return "application/octet-stream";
    }

    public static class StoredFile {
        public String name;
        public String contentType;
        public byte[] data;
    }

    public static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    /** Object envelope (ResponseDataObject). */
    static Map<String, Object> ok(String message, Object data) {
        return obj("code", 200, "success", true, "message", message, "data", data);
    }

    /** List envelope (ResponseDataList). */
    static Map<String, Object> okList(String message, List<?> data) {
        return obj("success", true, "message", message, "data", data);
    }

    /** Paginate: 10 a page, next_page_url absolute with page+1, null on the last page. */
    <T> Map<String, Object> page(Req r, List<T> items, Function<T, Object> view) {
        int page = Math.max(1, r.num("page", 1));
        int from = Math.min(items.size(), (page - 1) * PER_PAGE);
        int to = Math.min(items.size(), from + PER_PAGE);
        List<Object> data = new ArrayList<>();
        for (T t : items.subList(from, to)) data.add(view.apply(t));
        int last = Math.max(1, (items.size() + PER_PAGE - 1) / PER_PAGE);
        String next = null;
        if (to < items.size()) {
            StringBuilder q = new StringBuilder();
            Map<String, List<String>> query = new LinkedHashMap<>(r.query);
            query.put("page", Collections.singletonList(String.valueOf(page + 1)));
            for (Map.Entry<String, List<String>> e : query.entrySet())
                for (String v : e.getValue())
                    q.append(q.length() == 0 ? "?" : "&").append(enc(e.getKey())).append('=').append(enc(v));
            next = origin() + r.path + q;
        }
        return obj("current_page", page, "data", data, "per_page", PER_PAGE, "last_page", last,
                "total", items.size(), "next_page_url", next);
    }

    static String enc(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    static String dec(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    /** A refusal: non-2xx with {"message":…,"errors":{field:[…]}} (errors only when a field is named). */
    public static class ApiError extends RuntimeException {
        private static final long serialVersionUID = 1L;
        public final int status;
        public final String field;

        public ApiError(int status, String message) {
            this(status, null, message);
        }

        public ApiError(int status, String field, String message) {
            super(message);
            this.status = status;
            this.field = field;
        }

        Map<String, Object> body() {
            Map<String, Object> m = obj("message", getMessage());
            if (field != null) m.put("errors", obj(field, Collections.singletonList(getMessage())));
            return m;
        }
    }

    /** A non-JSON answer (files, redirects). */
    static class Raw {
        final int status;
        final String contentType;
        final byte[] body;
        final Map<String, String> headers = new LinkedHashMap<>();

        Raw(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }
    }

    /** A file part of a multipart body. */
    public static class FilePart {
        public String name;
        public String filename;
        public String contentType;
        public byte[] data;
    }

    /** One request, after the verb override, body parsing and auth. */
    public static class Req {
        public String method;
        public String path;
        public final Map<String, List<String>> query = new LinkedHashMap<>();
        public final Map<String, List<String>> form = new LinkedHashMap<>();
        public final List<FilePart> files = new ArrayList<>();
        public List<String> params = new ArrayList<>();
        public Token token;
        public Student student;

        /** A body field, else a query parameter, else null. */
        public String str(String key) {
            List<String> v = form.get(key);
            if (v == null || v.isEmpty()) v = query.get(key);
            return v == null || v.isEmpty() ? null : v.get(0);
        }

        public int num(String key, int def) {
            String v = str(key);
            if (v == null || v.trim().isEmpty()) return def;
            try {
                return Integer.parseInt(v.trim());
            } catch (NumberFormatException e) {
                throw new ApiError(422, key, "مقدار " + key + " معتبر نیست");
            }
        }

        public List<String> all(String key) {
            List<String> v = form.get(key);
            return v == null ? Collections.emptyList() : v;
        }

        public FilePart file(String name) {
            for (FilePart f : files) if (f.name.equals(name)) return f;
            return null;
        }

        public String param(int i) {
            return params.get(i);
        }

        public int paramInt(int i) {
            try {
                return Integer.parseInt(params.get(i));
            } catch (NumberFormatException e) {
                throw new ApiError(404, "پیدا نشد");
            }
        }
    }

    interface Handler {
        Object handle(Req r) throws Exception;
    }

    private static class Route {
        String method;
        Pattern pattern;
        boolean auth;
        Handler handler;
    }

    /** An app API route under /api/ that needs the Authorization header. */
    void api(String method, String template, Handler h) {
        route(method, "/api/" + template, true, h);
    }

    /** A route with no auth; the template is the full path. */
    void open(String method, String template, Handler h) {
        route(method, template, false, h);
    }

    private void route(String method, String template, boolean auth, Handler h) {
        Route r = new Route();
        r.method = method;
        r.pattern = Pattern.compile(template.replaceAll("\\{[^}]+}", "([^/]+)"));
        r.auth = auth;
        r.handler = h;
        routes.add(r);
    }

    // ---- HTTP plumbing ----

    private void handle(HttpExchange ex) {
        try {
            Object out;
            try {
                Req r = parse(ex);
                synchronized (this) {
                    out = dispatch(r, ex.getRequestHeaders().getFirst("Authorization"));
                }
            } catch (ApiError e) {
                out = new Raw(e.status, "application/json; charset=utf-8",
                        GSON.toJson(e.body()).getBytes(StandardCharsets.UTF_8));
            } catch (Throwable t) {
                t.printStackTrace();
                out = new Raw(500, "application/json; charset=utf-8",
                        GSON.toJson(obj("message", "خطای داخلی سرور")).getBytes(StandardCharsets.UTF_8));
            }
            Raw raw = out instanceof Raw ? (Raw) out : new Raw(200, "application/json; charset=utf-8",
                    GSON.toJson(out).getBytes(StandardCharsets.UTF_8));
            ex.getResponseHeaders().set("Content-Type", raw.contentType);
            for (Map.Entry<String, String> h : raw.headers.entrySet())
                ex.getResponseHeaders().set(h.getKey(), h.getValue());
            ex.sendResponseHeaders(raw.status, raw.body.length == 0 ? -1 : raw.body.length);
            if (raw.body.length > 0) {
                try (OutputStream os = ex.getResponseBody()) {
                    os.write(raw.body);
                }
            }
        } catch (IOException e) {
            // the client went away
        } finally {
            ex.close();
        }
    }

    private Object dispatch(Req r, String authorization) throws Exception {
        boolean pathKnown = false;
        for (Route route : routes) {
            Matcher m = route.pattern.matcher(r.path);
            if (!m.matches()) continue;
            pathKnown = true;
            if (!route.method.equals(r.method)) continue;
            r.params = new ArrayList<>();
            for (int i = 1; i <= m.groupCount(); i++) r.params.add(dec(m.group(i)));
            if (route.auth) {
                Token t = authorization == null ? null : tokens.get(authorization.substring(authorization.indexOf(' ') + 1));
                if (t == null || !t.header().equals(authorization) || !students.containsKey(t.mobile))
                    throw new ApiError(401, "لطفا دوباره وارد حساب کاربری خود شوید");
                r.token = t;
                r.student = students.get(t.mobile);
            }
            return route.handler.handle(r);
        }
        throw pathKnown ? new ApiError(405, "این درخواست پشتیبانی نمی شود") : new ApiError(404, "آدرس پیدا نشد");
    }

    private static Req parse(HttpExchange ex) throws IOException {
        Req r = new Req();
        r.method = ex.getRequestMethod().toUpperCase();
        r.path = ex.getRequestURI().getRawPath();
        parseUrlEncoded(ex.getRequestURI().getRawQuery(), r.query);
        byte[] body = readAll(ex.getRequestBody());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        String lower = type == null ? "" : type.toLowerCase();
        if (lower.startsWith("multipart/form-data")) {
            Matcher m = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(type);
            if (m.find()) parseMultipart(body, m.group(1), r);
        } else if (lower.startsWith("application/x-www-form-urlencoded")) {
            parseUrlEncoded(new String(body, StandardCharsets.UTF_8), r.form);
        }
        String override = r.str("_method");
        if (r.method.equals("POST") && r.form.containsKey("_method") && override != null)
            r.method = override.trim().toUpperCase();
        return r;
    }

    static void parseUrlEncoded(String s, Map<String, List<String>> into) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = dec(eq < 0 ? pair : pair.substring(0, eq));
            String v = eq < 0 ? "" : dec(pair.substring(eq + 1));
            into.computeIfAbsent(k, x -> new ArrayList<>()).add(v);
        }
    }

    /** multipart/form-data: text parts (no filename) go to form as UTF-8, whatever their Content-Type. */
    static void parseMultipart(byte[] body, String boundary, Req r) {
        byte[] first = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] delim = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int p = indexOf(body, first, 0);
        if (p < 0) return;
        p += first.length;
        while (p + 1 < body.length && !(body[p] == '-' && body[p + 1] == '-')) {
            if (body[p] == '\r') p += 2;
            int q = indexOf(body, delim, p);
            if (q < 0) break;
            int h = indexOf(body, blank, p);
            String headers = h < 0 || h > q ? "" : new String(body, p, h - p, StandardCharsets.UTF_8);
            int start = h < 0 || h > q ? p : h + 4;
            byte[] content = Arrays.copyOfRange(body, start, q);
            String name = null, filename = null, ctype = null;
            for (String line : headers.split("\r\n")) {
                int colon = line.indexOf(':');
                if (colon < 0) continue;
                String key = line.substring(0, colon).trim().toLowerCase();
                String value = line.substring(colon + 1).trim();
                if (key.equals("content-disposition")) {
                    Matcher n = Pattern.compile("(?:^|;)\\s*name=\"([^\"]*)\"").matcher(value);
                    if (n.find()) name = n.group(1);
                    Matcher f = Pattern.compile("(?:^|;)\\s*filename=\"([^\"]*)\"").matcher(value);
                    if (f.find()) filename = dec(f.group(1));
                } else if (key.equals("content-type")) {
                    ctype = value;
                }
            }
            if (name != null) {
                if (filename == null) {
                    r.form.computeIfAbsent(name, x -> new ArrayList<>()).add(new String(content, StandardCharsets.UTF_8));
                } else {
                    FilePart fp = new FilePart();
                    fp.name = name;
                    fp.filename = filename;
                    fp.contentType = ctype;
                    fp.data = content;
                    r.files.add(fp);
                }
            }
            p = q + delim.length;
        }
    }

    static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }
}
