// Backend stand-in for the app's REST server: the catalogue read from seed.json (grades, branches,
// majors, courses, provinces, cities, answer types, app texts, survey texts, sliders, inbox
// announcements), its settings endpoints, sliders, the inbox, and the media files the stand-in
// makes in memory (solid-colour PNGs, a short silent WAV, a few bytes of video).
package backend;

import backend.Backend.Student;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

import static backend.Backend.obj;
import static backend.Backend.ok;
import static backend.Backend.okList;

public class Catalog {

    /** The shape of seed.json. */
    public static class Seed {
        public Backend.Version version;
        public AppTexts app_texts;
        public String invite_text;
        public List<String> academic_degrees;
        public List<Survey> survey_texts;
        public List<Province> provinces;
        public List<City> cities;
        public List<Grade> grades;
        public List<Branch> branches;
        public List<Major> majors;
        public List<Course> courses;
        public List<AnswerType> answer_types;
        public List<Teachers.Teacher> teachers;
        public List<Channels.Channel> channels;
        public List<Slider> sliders;
        public List<Announcement> announcements;
        public List<Payments.Coupon> coupons;
    }

    public static class AppTexts {
        public String about_text;
        public String student_rules_text;
        public String student_guide_text;
    }

    public static class Survey {
        public int id;
        public String title;
        public String survey_type;
    }

    public static class Province {
        public int id;
        public String name;
    }

    public static class City {
        public int id;
        public String name;
        public int province_id;
    }

    public static class Grade {
        public int id;
        public String name;
        public int has_majors;
        public int type;
    }

    public static class Branch {
        public int id;
        public String name;
        public int grade_id;
    }

    public static class Major {
        public int id;
        public String name;
        public int branch_id;
    }

    public static class Course {
        public int id;
        public String name;
        public int grade_id;
        /** 0 for a grade without majors. */
        public int major_id;
    }

    public static class AnswerType {
        public int id;
        public String title;
        public int price;
    }

    public static class Slider {
        public int id;
        public String title;
        public String link;
        public String color;
        public String image;
    }

    public static class Announcement {
        public int id;
        public String title;
        public String body;
        public int days_ago;
        public String created_at;
    }

    private final Backend b;
    public final Seed seed;
    public final Map<Integer, Grade> grades = new LinkedHashMap<>();
    public final Map<Integer, Branch> branches = new LinkedHashMap<>();
    public final Map<Integer, Major> majors = new LinkedHashMap<>();
    public final Map<Integer, Course> courses = new LinkedHashMap<>();
    public final Map<Integer, City> cities = new LinkedHashMap<>();
    public final Map<Integer, AnswerType> answerTypes = new LinkedHashMap<>();
    /** Inbox announcements, newest first. */
    public final List<Announcement> announcements = new ArrayList<>();

    Catalog(Backend b) {
        this.b = b;
        seed = Backend.GSON.fromJson(readSeed(), Seed.class);
        for (Grade g : seed.grades) grades.put(g.id, g);
        for (Branch x : seed.branches) branches.put(x.id, x);
        for (Major x : seed.majors) majors.put(x.id, x);
        for (Course x : seed.courses) courses.put(x.id, x);
        for (City x : seed.cities) cities.put(x.id, x);
        for (AnswerType x : seed.answer_types) answerTypes.put(x.id, x);
        LocalDateTime now = LocalDateTime.now();
        for (Announcement a : seed.announcements) {
            a.created_at = now.minusDays(a.days_ago).minusMinutes(a.id).format(Backend.DATE);
            announcements.add(a);
        }
        announcements.sort(Comparator.comparing((Announcement a) -> a.created_at).reversed());
        for (Slider s : seed.sliders) {
            s.image = "slider_" + s.id + ".png";
            putFile(s.image, "image/png", png(720, 300, s.color));
        }
    }

    private static String readSeed() {
        try (InputStream in = Catalog.class.getResourceAsStream("/seed.json")) {
            if (in != null) return new String(Backend.readAll(in), StandardCharsets.UTF_8);
            return new String(Files.readAllBytes(Paths.get("stubs/backend/seed.json")), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new IllegalStateException("seed.json not found (class path /seed.json or stubs/backend/seed.json)", e);
        }
    }

    void putFile(String name, String type, byte[] data) {
        Backend.StoredFile f = new Backend.StoredFile();
        f.name = name;
        f.contentType = type;
        f.data = data;
        b.files.put(name, f);
    }

    // ---- views ----

    Map<String, Object> gradeShort(Grade g) {
        return obj("id", g.id, "name", g.name, "status", "active", "has_majors", g.has_majors, "type", g.type);
    }

    Map<String, Object> courseView(Course c) {
        Grade g = grades.get(c.grade_id);
        return obj("id", c.id, "name", c.name, "grade_id", c.grade_id, "major_id", c.major_id,
                "grade", g == null ? null : gradeShort(g));
    }

    List<Object> coursesOf(int gradeId, int majorId) {
        List<Object> out = new ArrayList<>();
        for (Course c : courses.values())
            if ((gradeId == 0 || c.grade_id == gradeId) && (majorId < 0 || c.major_id == majorId))
                out.add(courseView(c));
        return out;
    }

    Map<String, Object> majorView(Major m) {
        Branch br = branches.get(m.branch_id);
        return obj("id", m.id, "name", m.name, "branch_id", m.branch_id,
                "grade_id", br == null ? 0 : br.grade_id, "courses", coursesOf(0, m.id));
    }

    Map<String, Object> branchView(Branch br) {
        List<Object> ms = new ArrayList<>();
        for (Major m : majors.values()) if (m.branch_id == br.id) ms.add(majorView(m));
        return obj("id", br.id, "name", br.name, "grade_id", br.grade_id, "majors", ms);
    }

    Map<String, Object> gradeView(Grade g) {
        List<Object> brs = new ArrayList<>();
        for (Branch br : branches.values()) if (br.grade_id == g.id) brs.add(branchView(br));
        Map<String, Object> m = gradeShort(g);
        m.put("has_courses", g.has_majors == 1 ? 0 : 1);
        m.put("branches", brs);
        m.put("courses", g.has_majors == 1 ? new ArrayList<>() : coursesOf(g.id, 0));
        return m;
    }

    Map<String, Object> answerTypeView(AnswerType a) {
        return obj("id", a.id, "price", a.price, "title", a.title, "status", 1);
    }

    // ---- inbox ----

    int unreadCount(Student s) {
        int n = 0;
        for (Announcement a : announcements) if (!s.readAt.containsKey(a.id)) n++;
        return n;
    }

    // ---- routes ----

    void routes() {
        b.api("GET", "v2/settings", r -> {
            List<Object> grs = new ArrayList<>(), brs = new ArrayList<>(), mjs = new ArrayList<>(),
                    ats = new ArrayList<>();
            for (Grade g : grades.values()) grs.add(gradeView(g));
            for (Branch br : branches.values()) brs.add(branchView(br));
            for (Major m : majors.values()) mjs.add(majorView(m));
            for (AnswerType a : answerTypes.values()) ats.add(answerTypeView(a));
            AppTexts t = seed.app_texts;
            return ok("", obj("provinces", seed.provinces, "cities", seed.cities, "grades", grs,
                    "branches", brs, "courses", coursesOf(0, -1), "majors", mjs,
                    "appTexts", obj("about_text", t.about_text, "student_rules_text", t.student_rules_text,
                            "student_guide_text", t.student_guide_text),
                    "answerTypes", ats, "academicDegrees", seed.academic_degrees));
        });
        b.api("GET", "v2/settings/grades", r -> {
            List<Object> out = new ArrayList<>();
            for (Grade g : grades.values()) out.add(gradeView(g));
            return okList("", out);
        });
        b.api("GET", "v2/settings/branches/{grade}", r -> {
            List<Object> out = new ArrayList<>();
            for (Branch br : branches.values()) if (br.grade_id == r.paramInt(0)) out.add(branchView(br));
            return okList("", out);
        });
        b.api("GET", "v2/settings/majors/{branch}", r -> {
            List<Object> out = new ArrayList<>();
            for (Major m : majors.values()) if (m.branch_id == r.paramInt(0)) out.add(majorView(m));
            return okList("", out);
        });
        b.api("GET", "v2/settings/courses/grades/{grade}", r -> okList("", coursesOf(r.paramInt(0), -1)));
        b.api("GET", "v2/settings/courses/majors/{major}", r ->
                okList("", coursesOf(r.num("grade", 0), r.paramInt(0))));
        b.api("GET", "v2/student/sliders", r -> {
            List<Object> out = new ArrayList<>();
            for (Slider s : seed.sliders)
                out.add(obj("id", s.id, "title", s.title, "link", b.absolute(s.link), "image", s.image,
                        "image_url", b.fileUrl(s.image), "priority", s.id, "status", "active", "expired_at", null));
            return okList("", out);
        });
        b.open("GET", "/pages/{name}", r -> {
            AppTexts t = seed.app_texts;
            String name = r.param(0);
            String html = name.equals("about") ? t.about_text : name.equals("rules") ? t.student_rules_text
                    : name.equals("guide") ? t.student_guide_text : null;
            if (html == null) throw new Backend.ApiError(404, "صفحه پیدا نشد");
            return new Backend.Raw(200, "text/html; charset=utf-8",
                    ("<!DOCTYPE html><html dir=\"rtl\"><meta charset=\"utf-8\"><body>" + html + "</body></html>")
                            .getBytes(StandardCharsets.UTF_8));
        });
        b.api("GET", "v2/student/messages", r -> {
            Student s = r.student;
            Map<String, Object> page = b.page(r, announcements, a -> obj("id", a.id, "title", a.title,
                    "body", a.body, "created_at", a.created_at, "pivot", obj("read_at", s.readAt.get(a.id))));
            String now = Backend.now();
            for (Object o : (List<?>) page.get("data")) s.readAt.putIfAbsent((Integer) ((Map<?, ?>) o).get("id"), now);
            return ok("", page);
        });
    }

    // ---- media made in memory ----

    /** A solid-colour RGB PNG; colour as "#rrggbb". */
    public static byte[] png(int w, int h, String color) {
        int rgb = color == null ? 0x3F51B5 : Integer.parseInt(color.replace("#", ""), 16);
        byte[] raw = new byte[h * (1 + 3 * w)];
        for (int y = 0, i = 0; y < h; y++) {
            raw[i++] = 0;
            for (int x = 0; x < w; x++) {
                raw[i++] = (byte) (rgb >> 16);
                raw[i++] = (byte) (rgb >> 8);
                raw[i++] = (byte) rgb;
            }
        }
        Deflater d = new Deflater();
        d.setInput(raw);
        d.finish();
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        while (!d.finished()) z.write(buf, 0, d.deflate(buf));
        d.end();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'}, 0, 8);
        byte[] ihdr = {0, 0, (byte) (w >> 8), (byte) w, 0, 0, (byte) (h >> 8), (byte) h, 8, 2, 0, 0, 0};
        chunk(out, "IHDR", ihdr);
        chunk(out, "IDAT", z.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] t = type.getBytes(StandardCharsets.ISO_8859_1);
        int n = data.length;
        out.write(new byte[]{(byte) (n >> 24), (byte) (n >> 16), (byte) (n >> 8), (byte) n}, 0, 4);
        out.write(t, 0, 4);
        out.write(data, 0, n);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        long c = crc.getValue();
        out.write(new byte[]{(byte) (c >> 24), (byte) (c >> 16), (byte) (c >> 8), (byte) c}, 0, 4);
    }

    /** Half a second of 8 kHz 8-bit mono silence. */
    public static byte[] wav() {
        int n = 4000;
        byte[] w = new byte[44 + n];
        String h = "RIFF....WAVEfmt ";
        for (int i = 0; i < 16; i++) w[i] = (byte) h.charAt(i);
        le(w, 4, 36 + n);
        le(w, 16, 16);
        w[20] = 1;
        w[22] = 1;
        le(w, 24, 8000);
        le(w, 28, 8000);
        w[32] = 1;
        w[34] = 8;
        w[36] = 'd';
        w[37] = 'a';
        w[38] = 't';
        w[39] = 'a';
        le(w, 40, n);
        for (int i = 44; i < w.length; i++) w[i] = (byte) 0x80;
        return w;
    }

    private static void le(byte[] a, int at, int v) {
        for (int i = 0; i < 4; i++) a[at + i] = (byte) (v >> (8 * i));
    }

    /** A few bytes that start like an MP4 file (an ftyp box). */
    public static byte[] video() {
        return new byte[]{0, 0, 0, 0x18, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0,
                'i', 's', 'o', 'm', 'm', 'p', '4', '1'};
    }
}
