// Backend stand-in for the app's REST server: complaints about a student's finished classes — list,
// add, edit and delete while still "init". Reviewing them (pending, approved, rejected, refund) is not
// part of the app; a test may set a complaint's status and refund directly.
package backend;

import backend.Backend.ApiError;
import backend.Backend.Req;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static backend.Backend.obj;
import static backend.Backend.ok;

public class Complaints {

    public static class Complaint {
        public int id;
        public int student_id;
        public int class_id;
        public String title;
        public String body;
        /** "init", "pending", "approved" or "rejected". */
        public String status = "init";
        /** 1 if the class's price was given back. */
        public int refund;
        public String created_at;
        public String updated_at;
    }

    private final Backend b;
    /** Complaints by id. */
    public final Map<Integer, Complaint> byId = new LinkedHashMap<>();

    Complaints(Backend b) {
        this.b = b;
    }

    Map<String, Object> view(Complaint c) {
        Classes.Lesson l = b.classes.byId.get(c.class_id);
        Map<String, Object> cls = null;
        if (l != null) {
            Catalog.Course course = b.catalog.courses.get(l.course_id);
            Catalog.AnswerType at = b.catalog.answerTypes.get(l.answer_type_id);
            Teachers.Teacher t = b.teachers.byId.get(l.teacher_id);
            cls = obj("id", l.id, "title", l.title, "body", l.body, "status", l.status, "price", l.price,
                    "answer_id", l.answer_type_id, "answer_type", at == null ? "" : at.title,
                    "course", course == null ? null : b.catalog.courseView(course), "teacher_id", l.teacher_id,
                    "teacher_name", t == null ? "" : t.name);
        }
        return obj("id", c.id, "title", c.title, "body", c.body, "status", c.status, "refund", c.refund,
                "class_id", c.class_id, "created_at", c.created_at, "updated_at", c.updated_at,
                "date", c.created_at, "question_class", cls);
    }

    private Complaint own(Req r) {
        Complaint c = byId.get(r.paramInt(0));
        if (c == null || c.student_id != r.student.id) throw new ApiError(404, "شکایت پیدا نشد");
        return c;
    }

    /** Checks class_id, title and body; the class must be the student's and finished. */
    private Classes.Lesson validate(Req r) {
        Classes.Lesson l = b.classes.byId.get(r.num("class_id", 0));
        if (l == null || l.student_id != r.student.id) throw new ApiError(422, "class_id", "کلاس را انتخاب کنید");
        if (!"finished".equals(l.status))
            throw new ApiError(422, "class_id", "فقط برای کلاس های پایان یافته می توانید شکایت ثبت کنید");
        if (r.str("title") == null || r.str("title").trim().isEmpty())
            throw new ApiError(422, "title", "موضوع شکایت را وارد کنید");
        if (r.str("body") == null || r.str("body").trim().isEmpty())
            throw new ApiError(422, "body", "متن شکایت را وارد کنید");
        return l;
    }

    void routes() {
        b.api("GET", "v2/student/complaints", r -> {
            List<Complaint> mine = new ArrayList<>();
            for (Complaint c : byId.values()) if (c.student_id == r.student.id) mine.add(0, c);
            return ok("", b.page(r, mine, this::view));
        });
        b.api("POST", "v2/student/complaints", r -> {
            Classes.Lesson l = validate(r);
            for (Complaint x : byId.values())
                if (x.class_id == l.id) throw new ApiError(422, "class_id", "برای این کلاس قبلا شکایت ثبت شده است");
            Complaint c = new Complaint();
            c.id = b.nextId("complaint");
            c.student_id = r.student.id;
            c.class_id = l.id;
            c.title = r.str("title").trim();
            c.body = r.str("body").trim();
            c.created_at = c.updated_at = Backend.now();
            byId.put(c.id, c);
            return ok("شکایت شما ثبت شد", view(c));
        });
        b.api("PATCH", "v2/student/complaints/{id}", r -> {
            Complaint c = own(r);
            if (!"init".equals(c.status)) throw new ApiError(422, "status", "این شکایت در حال بررسی است و قابل ویرایش نیست");
            Classes.Lesson l = validate(r);
            for (Complaint x : byId.values())
                if (x.class_id == l.id && x.id != c.id) throw new ApiError(422, "class_id", "برای این کلاس قبلا شکایت ثبت شده است");
            c.class_id = l.id;
            c.title = r.str("title").trim();
            c.body = r.str("body").trim();
            c.updated_at = Backend.now();
            return ok("شکایت شما ویرایش شد", view(c));
        });
        b.api("DELETE", "v2/student/complaints/{id}", r -> {
            Complaint c = own(r);
            if (!"init".equals(c.status)) throw new ApiError(422, "status", "این شکایت در حال بررسی است و قابل حذف نیست");
            byId.remove(c.id);
            return ok("شکایت حذف شد", null);
        });
    }
}
