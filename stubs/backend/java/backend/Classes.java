// Backend stand-in for the app's REST server: classes (a student's question answered by a teacher)
// and their chat, plus the teacher's side, which is outside the app's API: plain endpoints under
// /teacher/... and the same as public Java methods, so that a person or a test can play the teacher.
// Status: init (sent) → pending (a teacher took it) → doing (the student accepted) → finished; or
// canceled, canceled_by_student, canceled_by_teacher. The wallet pays on request and gets back
// what the class took when it is canceled.
package backend;

import backend.Backend.ApiError;
import backend.Backend.FilePart;
import backend.Backend.Req;
import backend.Backend.Student;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static backend.Backend.obj;
import static backend.Backend.ok;
import static backend.Backend.okList;

public class Classes {

    public static class Lesson {
        public int id;
        public int student_id;
        /** The teacher who took it; 0 while init. */
        public int teacher_id;
        /** The teacher asked for ("special"/"favorites", or a repeat); 0 = any. */
        public int requested_teacher_id;
        public int course_id;
        public int answer_type_id;
        public int price;
        /** What the wallet paid for it and gets back on a cancel. */
        public int charged;
        public String status;
        public String title;
        public String body;
        public String find_teacher_type;
        public String created_at;
        public String updated_at;
        public String started_at;
        public String finished_at;
        public int star;
        public List<Integer> surveys = new ArrayList<>();
        public int repeated_from;
        public final List<Image> images = new ArrayList<>();
        /** Oldest first. */
        public final List<ChatMessage> messages = new ArrayList<>();
    }

    public static class Image {
        public int id;
        /** Served at <origin>/files/<file>. */
        public String file;
    }

    public static class ChatMessage {
        public int id;
        public int class_id;
        public String message;
        /** "teacher" or "student". */
        public String message_by;
        /** "text", "image", "audio" or "video". */
        public String message_type;
        public String created_at;
        public String seen_at;
        /** A unique plain file name, served at <origin>/files/<file_name>; null for text. */
        public String file_name;
    }

    static final List<String> FIND_TYPES = Arrays.asList("all", "favorites", "special", "half_prices");
    static final List<String> MESSAGE_TYPES = Arrays.asList("text", "image", "audio", "video");

    private final Backend b;
    /** Classes by id. */
    public final Map<Integer, Lesson> byId = new LinkedHashMap<>();

    Classes(Backend b) {
        this.b = b;
    }

    public Lesson lesson(int id) {
        synchronized (b) {
            return byId.get(id);
        }
    }

    // ---- views ----

    Map<String, Object> classView(Lesson l) {
        Catalog.Course c = b.catalog.courses.get(l.course_id);
        Catalog.AnswerType at = b.catalog.answerTypes.get(l.answer_type_id);
        Teachers.Teacher t = b.teachers.byId.get(l.teacher_id);
        Map<String, Object> m = obj("id", l.id, "title", l.title, "body", l.body, "teacher_id", l.teacher_id,
                "student_id", l.student_id, "answer_id", l.answer_type_id,
                "answer_type", at == null ? null : b.catalog.answerTypeView(at), "price", l.price,
                "status", l.status, "created_at", l.created_at, "updated_at", l.updated_at,
                "started_at", l.started_at, "finished_at", l.finished_at,
                "teacher", t == null ? null : b.teachers.view(t), "find_teacher_type", l.find_teacher_type,
                "course_id", l.course_id, "course", c == null ? null : b.catalog.courseView(c));
        if (l.body == null) m.remove("body"); // Class.body defaults to ""
        return m;
    }

    Map<String, Object> questionView(Lesson l) {
        Map<String, Object> m = classView(l);
        m.put("body", l.body);
        List<Object> images = new ArrayList<>();
        for (Image i : l.images)
            images.add(obj("id", i.id, "image", i.file, "image_url", b.fileUrl(i.file), "type", "image",
                    "doc_type", "question"));
        m.put("images", images);
        Student s = b.studentById(l.student_id);
        m.put("student", s == null ? null : b.studentView(s));
        return m;
    }

    Map<String, Object> infoView(Lesson l, Student s) {
        Catalog.Course c = b.catalog.courses.get(l.course_id);
        Catalog.AnswerType at = b.catalog.answerTypes.get(l.answer_type_id);
        Teachers.Teacher t = b.teachers.byId.get(l.teacher_id);
        List<Object> images = new ArrayList<>();
        for (Image i : l.images) images.add(obj("id", i.id, "image_url", b.fileUrl(i.file)));
        return obj("id", l.id, "title", l.title, "body", l.body, "images", images, "teacher_id", l.teacher_id,
                "status", l.status, "course", c == null ? "" : c.name, "teacher_name", t == null ? "" : t.name,
                "teacher_code", t == null ? 0 : t.teacher_code, "price", l.price, "started_at", l.started_at,
                "finished_at", l.finished_at,
                "teacher", t == null ? obj("biography", null, "major", null, "academic_degree", null, "rate", 0)
                        : obj("biography", t.biography, "major", t.major, "academic_degree", t.academic_degree,
                        "rate", t.rate),
                "answer_id", l.answer_type_id, "answer_type", at == null ? "" : at.title,
                "favorite", t != null && s.favorites.contains(t.id));
    }

    Map<String, Object> messageView(ChatMessage m) {
        Lesson l = byId.get(m.class_id);
        return obj("id", m.id, "class_id", m.class_id, "message", m.message, "seen_at", m.seen_at,
                "message_by", m.message_by, "message_type", m.message_type, "created_at", m.created_at,
                "teacher_id", l == null ? 0 : l.teacher_id, "file_name", m.file_name,
                "message_url", b.fileUrl(m.file_name));
    }

    // ---- shared steps ----

    private Lesson own(Req r, int id, int status) {
        Lesson l = byId.get(id);
        if (l == null || l.student_id != r.student.id) throw new ApiError(status, "کلاس پیدا نشد");
        return l;
    }

    private Lesson create(Student s, int courseId, Catalog.AnswerType at, String findType, int requestedTeacher,
                          String title, String body) {
        if (s.wallet < at.price)
            throw new ApiError(422, "wallet", "موجودی کیف پول شما کافی نیست؛ لطفا کیف پول خود را شارژ کنید");
        Lesson l = new Lesson();
        l.id = b.nextId("class");
        l.student_id = s.id;
        l.course_id = courseId;
        l.answer_type_id = at.id;
        l.price = at.price;
        l.find_teacher_type = findType;
        l.requested_teacher_id = requestedTeacher;
        l.title = title;
        l.body = body;
        l.status = "init";
        l.created_at = l.updated_at = Backend.now();
        b.payments.charge(s, l.price, "هزینه کلاس شماره " + l.id, "class", 422);
        l.charged = l.price;
        byId.put(l.id, l);
        return l;
    }

    private void refund(Lesson l) {
        Student s = b.studentById(l.student_id);
        if (s != null) b.payments.refund(s, l.charged, "بازگشت هزینه کلاس شماره " + l.id);
        l.charged = 0;
    }

    private ChatMessage addMessage(Lesson l, String by, String type, String text, String fileName, byte[] data,
                                   String contentType) {
        if (!"doing".equals(l.status)) throw new ApiError(422, "class_id", "امکان ارسال پیام در این کلاس وجود ندارد");
        if (!MESSAGE_TYPES.contains(type)) throw new ApiError(422, "message_type", "نوع پیام معتبر نیست");
        ChatMessage m = new ChatMessage();
        if (type.equals("text")) {
            if (text == null || text.trim().isEmpty()) throw new ApiError(422, "message", "متن پیام را وارد کنید");
        } else if (data == null || data.length == 0) {
            throw new ApiError(422, "message", "فایل را انتخاب کنید");
        }
        m.id = b.nextId("message");
        m.class_id = l.id;
        m.message = text == null ? "" : text;
        m.message_by = by;
        m.message_type = type;
        m.created_at = Backend.now();
        if (!type.equals("text")) {
            // a wildcard such as the app's "image/*" names no type: the file's name decides
            String ct = contentType != null && contentType.contains("/") && !contentType.endsWith("/*") ? contentType : null;
            m.file_name = b.storeFile("c" + l.id + "m" + m.id, fileName == null ? type : fileName, ct, data).name;
        }
        l.messages.add(m);
        l.updated_at = m.created_at;
        return m;
    }

    private static void markSeen(Lesson l, String by) {
        String now = Backend.now();
        for (ChatMessage m : l.messages) if (m.message_by.equals(by) && m.seen_at == null) m.seen_at = now;
    }

    // ---- the teacher's side (public Java API; refusals throw Backend.ApiError) ----

    /** A teacher (by id or teacher_code) takes an init class: → pending. */
    public Lesson teacherTake(int classId, int teacherIdOrCode) {
        synchronized (b) {
            Lesson l = byId.get(classId);
            if (l == null) throw new ApiError(404, "کلاس پیدا نشد");
            Teachers.Teacher t = b.teachers.byIdOrCode(teacherIdOrCode);
            if (t == null) throw new ApiError(404, "teacher_id", "مدرس پیدا نشد");
            if (!"init".equals(l.status)) throw new ApiError(422, "status", "این کلاس منتظر مدرس نیست");
            if (l.requested_teacher_id != 0 && l.requested_teacher_id != t.id)
                throw new ApiError(422, "teacher_id", "این درخواست برای مدرس دیگری است");
            l.teacher_id = t.id;
            l.status = "pending";
            l.updated_at = Backend.now();
            return l;
        }
    }

    /** The class's teacher sends a text message (the class must be doing). */
    public ChatMessage teacherSend(int classId, String text) {
        synchronized (b) {
            Lesson l = byId.get(classId);
            if (l == null) throw new ApiError(404, "کلاس پیدا نشد");
            ChatMessage m = addMessage(l, "teacher", "text", text, null, null, null);
            markSeen(l, "student");
            return m;
        }
    }

    /** The class's teacher sends a file; messageType "image", "audio" or "video". */
    public ChatMessage teacherSendFile(int classId, String fileName, byte[] data, String messageType) {
        synchronized (b) {
            Lesson l = byId.get(classId);
            if (l == null) throw new ApiError(404, "کلاس پیدا نشد");
            ChatMessage m = addMessage(l, "teacher", messageType, "", fileName, data, null);
            markSeen(l, "student");
            return m;
        }
    }

    /** The teacher cancels (init, pending or doing) → canceled_by_teacher; the wallet gets the price back. */
    public Lesson teacherCancel(int classId) {
        synchronized (b) {
            Lesson l = byId.get(classId);
            if (l == null) throw new ApiError(404, "کلاس پیدا نشد");
            if (!Arrays.asList("init", "pending", "doing").contains(l.status))
                throw new ApiError(422, "status", "امکان لغو این کلاس وجود ندارد");
            l.status = "canceled_by_teacher";
            l.updated_at = Backend.now();
            refund(l);
            return l;
        }
    }

    // ---- routes ----

    void routes() {
        b.api("POST", "v2/student/class/request", r -> {
            Student s = r.student;
            Catalog.Course c = b.catalog.courses.get(r.num("course_id", 0));
            if (c == null) throw new ApiError(422, "course_id", "درس را انتخاب کنید");
            Catalog.AnswerType at = b.catalog.answerTypes.get(r.num("answer_type_id", 0));
            if (at == null) throw new ApiError(422, "answer_type_id", "نوع پاسخ را انتخاب کنید");
            String type = r.str("find_teacher_type") == null ? "all" : r.str("find_teacher_type");
            if (!FIND_TYPES.contains(type)) throw new ApiError(422, "find_teacher_type", "نوع انتخاب مدرس معتبر نیست");
            int requested = 0;
            if (type.equals("special") || type.equals("favorites")) {
                Teachers.Teacher t = b.teachers.byId.get(r.num("teacher_id", 0));
                if (t == null) throw new ApiError(422, "teacher_id", "مدرس را انتخاب کنید");
                if (!t.courses.contains(c.id))
                    throw new ApiError(422, "teacher_id", "این مدرس درس انتخاب شده را تدریس نمی کند");
                requested = t.id;
            }
            Lesson l = create(s, c.id, at, type, requested, blankToNull(r.str("title")), blankToNull(r.str("body")));
            for (FilePart f : r.files) {
                Image i = new Image();
                i.id = b.nextId("image");
                i.file = b.storeFile("q" + l.id + "i" + i.id, f.filename, null, f.data).name;
                l.images.add(i);
            }
            return ok("درخواست شما با موفقیت ثبت شد", classView(l));
        });
        b.api("GET", "v2/student/classes", r -> {
            String status = r.str("status");
            List<Lesson> mine = new ArrayList<>();
            for (Lesson l : byId.values())
                if (l.student_id == r.student.id && (status == null || status.isEmpty() || status.equals(l.status)))
                    mine.add(0, l);
            if (r.query.containsKey("page")) return ok("", b.page(r, mine, this::classView));
            List<Object> out = new ArrayList<>();
            for (Lesson l : mine) out.add(classView(l));
            return okList("", out);
        });
        b.api("GET", "v2/student/class/{id}/detail", r ->
                ok("", obj("class", questionView(own(r, r.paramInt(0), 404)))));
        b.api("PUT", "v2/student/class/{id}/accept", r -> {
            Lesson l = own(r, r.paramInt(0), 404);
            if (!"pending".equals(l.status)) throw new ApiError(422, "status", "این کلاس منتظر تایید شما نیست");
            l.status = "doing";
            l.started_at = l.updated_at = Backend.now();
            return ok("کلاس شروع شد", classView(l));
        });
        b.api("PUT", "v2/student/class/{id}/cancel", r -> {
            Lesson l = own(r, r.paramInt(0), 404);
            if (!"init".equals(l.status) && !"pending".equals(l.status))
                throw new ApiError(422, "status", "امکان لغو این کلاس وجود ندارد");
            l.status = "canceled_by_student";
            l.updated_at = Backend.now();
            refund(l);
            return ok("درخواست لغو شد و هزینه آن به کیف پول شما برگشت", questionView(l));
        });
        b.api("POST", "v2/student/class/{id}/repeat", r -> {
            Lesson old = own(r, r.paramInt(0), 417);
            if (!"finished".equals(old.status)) throw new ApiError(417, "status", "فقط کلاس های پایان یافته را می توان تکرار کرد");
            Catalog.AnswerType at = b.catalog.answerTypes.get(old.answer_type_id);
            if (at == null) throw new ApiError(417, "answer_type_id", "نوع پاسخ این کلاس دیگر وجود ندارد");
            Lesson l = create(r.student, old.course_id, at, old.find_teacher_type, old.teacher_id, old.title, old.body);
            l.repeated_from = old.id;
            l.images.addAll(old.images);
            return ok("درخواست شما با موفقیت ثبت شد", questionView(l));
        });
        Backend.Handler end = r -> {
            Lesson l = own(r, r.paramInt(0), 404);
            if (!"doing".equals(l.status)) throw new ApiError(422, "status", "این کلاس در حال برگزاری نیست");
            l.status = "finished";
            l.finished_at = l.updated_at = Backend.now();
            l.star = r.num("star", 0);
            l.surveys = new ArrayList<>();
            for (String v : r.all("surveys[]")) {
                try {
                    l.surveys.add(Integer.parseInt(v.trim()));
                } catch (NumberFormatException e) {
                    throw new ApiError(422, "surveys", "نظرسنجی معتبر نیست");
                }
            }
            Teachers.Teacher t = b.teachers.byId.get(l.teacher_id);
            if (t != null) b.teachers.addRating(t, l.star);
            return ok("کلاس با موفقیت به پایان رسید", null);
        };
        b.api("PATCH", "v2/student/class/{id}/end", end);
        b.api("POST", "v2/student/class/{id}/end", end);
        b.api("GET", "v2/student/chats/{classId}", r -> {
            Lesson l = own(r, r.paramInt(0), 404);
            Map<String, Object> data = obj("info", infoView(l, r.student), "chats", b.page(r, l.messages, this::messageView));
            markSeen(l, "teacher");
            return ok("", data);
        });
        b.api("POST", "v2/student/chats", r -> {
            Lesson l = own(r, r.num("class_id", 0), 404);
            String type = r.str("message_type") == null ? "text" : r.str("message_type");
            FilePart f = r.file("message");
            if (f == null && !r.files.isEmpty()) f = r.files.get(0);
            ChatMessage m = addMessage(l, "student", type, r.str("message"), f == null ? null : f.filename,
                    f == null ? null : f.data, f == null ? null : f.contentType);
            return ok("پیام ارسال شد", messageView(m));
        });
        b.api("DELETE", "v2/student/chats/{id}", r -> {
            int id = r.paramInt(0);
            for (Lesson l : byId.values()) {
                if (l.student_id != r.student.id) continue;
                for (ChatMessage m : l.messages) {
                    if (m.id != id) continue;
                    if (!m.message_by.equals("student")) throw new ApiError(422, "id", "فقط پیام های خودتان را می توانید حذف کنید");
                    l.messages.remove(m);
                    if (m.file_name != null) b.files.remove(m.file_name);
                    return ok("پیام حذف شد", null);
                }
            }
            throw new ApiError(404, "پیام پیدا نشد");
        });
        teacherRoutes();
    }

    /** Plain endpoints for playing the teacher (no auth). */
    private void teacherRoutes() {
        b.open("GET", "/teacher/classes", r -> {
            String status = r.str("status");
            List<Object> out = new ArrayList<>();
            for (Lesson l : byId.values())
                if (status == null || status.isEmpty() || status.equals(l.status)) out.add(0, questionView(l));
            return okList("", out);
        });
        b.open("GET", "/teacher/classes/{id}", r -> {
            Lesson l = byId.get(r.paramInt(0));
            if (l == null) throw new ApiError(404, "کلاس پیدا نشد");
            return ok("", questionView(l));
        });
        b.open("POST", "/teacher/classes/{id}/take", r -> {
            int who = r.num("teacher_id", 0);
            if (who == 0) who = r.num("teacher_code", 0);
            return ok("کلاس به مدرس داده شد", questionView(teacherTake(r.paramInt(0), who)));
        });
        b.open("POST", "/teacher/classes/{id}/cancel", r ->
                ok("کلاس توسط مدرس لغو شد", questionView(teacherCancel(r.paramInt(0)))));
        b.open("GET", "/teacher/classes/{id}/messages", r -> {
            Lesson l = byId.get(r.paramInt(0));
            if (l == null) throw new ApiError(404, "کلاس پیدا نشد");
            markSeen(l, "student");
            List<Object> out = new ArrayList<>();
            for (ChatMessage m : l.messages) out.add(messageView(m));
            return okList("", out);
        });
        b.open("POST", "/teacher/classes/{id}/messages", r -> {
            int id = r.paramInt(0);
            FilePart f = r.files.isEmpty() ? null : r.files.get(0);
            ChatMessage m;
            if (f == null) {
                m = teacherSend(id, r.str("message"));
            } else {
                String type = r.str("message_type");
                if (type == null) type = f.filename != null && Backend.guessType(f.filename).startsWith("audio") ? "audio"
                        : f.filename != null && Backend.guessType(f.filename).startsWith("video") ? "video" : "image";
                m = teacherSendFile(id, f.filename, f.data, type);
            }
            return ok("پیام ارسال شد", messageView(m));
        });
    }

    static String blankToNull(String s) {
        return s == null || s.trim().isEmpty() ? null : s;
    }
}
