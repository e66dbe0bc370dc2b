// Backend stand-in for the app's REST server: teachers (seeded from seed.json) — the teacher list by
// grade/major, the inquiry by teacher code, and the student's favourite teachers.
package backend;

import backend.Backend.ApiError;
import backend.Backend.Student;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static backend.Backend.obj;
import static backend.Backend.ok;
import static backend.Backend.okList;

public class Teachers {

    public static class Teacher {
        public int id;
        public String name;
        public String mobile;
        public int teacher_code;
        /** "male" or "female". */
        public String gender;
        public String biography;
        public String academic_degree;
        public String major;
        public float rate;
        public int rates_count;
        public int half_price;
        /** 1 = available (online), 0 = not. */
        public int state;
        /** Ids of the courses the teacher teaches. */
        public List<Integer> courses = new ArrayList<>();
        public String created_at;
    }

    private final Backend b;
    /** Teachers by id. */
    public final Map<Integer, Teacher> byId = new LinkedHashMap<>();

    Teachers(Backend b) {
        this.b = b;
        for (Teacher t : b.catalog.seed.teachers) {
            if (t.created_at == null) t.created_at = Backend.now();
            byId.put(t.id, t);
        }
    }

    public Teacher byCode(int code) {
        for (Teacher t : byId.values()) if (t.teacher_code == code) return t;
        return null;
    }

    /** By id, else by teacher_code. */
    public Teacher byIdOrCode(int idOrCode) {
        Teacher t = byId.get(idOrCode);
        return t != null ? t : byCode(idOrCode);
    }

    /** How many students have the teacher as a favourite. */
    int favoritesCount(Teacher t) {
        int n = 0;
        for (Student s : b.students.values()) if (s.favorites.contains(t.id)) n++;
        return n;
    }

    /** Folds a class's star rating into the teacher's rate. */
    void addRating(Teacher t, int star) {
        if (star < 1 || star > 5) return;
        t.rate = (t.rate * t.rates_count + star) / (t.rates_count + 1);
        t.rates_count++;
    }

    Map<String, Object> view(Teacher t) {
        Set<Integer> majorIds = new LinkedHashSet<>();
        for (int c : t.courses) {
            Catalog.Course course = b.catalog.courses.get(c);
            if (course != null && course.major_id != 0) majorIds.add(course.major_id);
        }
        List<Object> groups = new ArrayList<>();
        for (int m : majorIds) {
            Catalog.Major major = b.catalog.majors.get(m);
            Catalog.Branch br = major == null ? null : b.catalog.branches.get(major.branch_id);
            Catalog.Grade g = br == null ? null : b.catalog.grades.get(br.grade_id);
            groups.add(obj("id", t.id * 100 + m, "teacher_id", t.id, "major_id", m, "state", 1,
                    "half_price", t.half_price, "status", "approved", "reject_description", null,
                    "manager_group_id", 0, "created_at", t.created_at, "updated_at", t.created_at,
                    "major", major == null ? null : obj("id", major.id, "name", major.name,
                            "grade_id", g == null ? 0 : g.id, "status", "active",
                            "grade", g == null ? null : b.catalog.gradeShort(g))));
        }
        return obj("id", t.id, "name", t.name, "mobile", t.mobile, "email", null, "email_verified_at", null,
                "avatar_url", null, "created_at", t.created_at, "updated_at", t.created_at, "state", t.state,
                "profile_teacher", obj("id", t.id, "user_id", t.id, "teacher_code", t.teacher_code,
                        "status", "active", "gender", t.gender, "biography", t.biography, "city_id", 0,
                        "province_id", 0, "office_address", null, "office_telephone", null,
                        "academic_degree", t.academic_degree, "major", t.major, "avatar", null,
                        "avatar_url", null, "description", null, "created_at", t.created_at,
                        "updated_at", t.created_at, "rate", t.rate, "half_price", t.half_price,
                        "state", t.state, "notification", 1),
                "available_teacher_edu_groups", groups,
                "user", obj("id", t.id, "name", t.name, "mobile", t.mobile, "email", null,
                        "email_verified_at", null, "created_at", t.created_at, "updated_at", t.created_at));
    }

    void routes() {
        b.api("GET", "v2/student/teachers/list", r -> {
            int gradeId = r.num("grade_id", 0), majorId = r.num("major_id", 0);
            Catalog.Grade g = b.catalog.grades.get(gradeId);
            boolean byMajor = g != null && g.has_majors == 1 && majorId > 0;
            List<Teacher> sorted = new ArrayList<>(byId.values());
            sorted.sort(Comparator.comparing((Teacher t) -> -t.rate));
            List<Object> rows = new ArrayList<>();
            for (Teacher t : sorted) {
                for (int cid : t.courses) {
                    Catalog.Course c = b.catalog.courses.get(cid);
                    if (c == null || (gradeId != 0 && c.grade_id != gradeId) || (byMajor && c.major_id != majorId))
                        continue;
                    rows.add(obj("id", t.id, "teacher_code", t.teacher_code, "rate", t.rate,
                            "rates_count", t.rates_count, "course", c.name, "course_id", c.id,
                            "on", t.state == 1 ? 1 : 0, "favorites", favoritesCount(t)));
                }
            }
            return okList("", rows);
        });
        b.api("GET", "v2/student/teacher/{code}/{course}/inquiry", r -> {
            Teacher t = byCode(r.paramInt(0));
            if (t == null) throw new ApiError(404, "teacher_code", "مدرسی با این کد پیدا نشد");
            int second = r.paramInt(1);
            if ("teachers_list".equals(r.str("request_type"))) {
                boolean inGrade = second == 0;
                for (int cid : t.courses) {
                    Catalog.Course c = b.catalog.courses.get(cid);
                    if (c != null && c.grade_id == second) inGrade = true;
                }
                if (!inGrade) throw new ApiError(422, "grade_id", "این مدرس در این مقطع تدریس نمی کند");
            } else if (!t.courses.contains(second)) {
                throw new ApiError(422, "course_id", "این مدرس درس انتخاب شده را تدریس نمی کند");
            }
            return ok("", obj("state", t.state, "teacher", view(t)));
        });
        b.api("POST", "v2/student/favorite/{id}/teacher", r -> {
            Teacher t = byId.get(r.paramInt(0));
            if (t == null) throw new ApiError(404, "مدرس پیدا نشد");
            r.student.favorites.add(t.id);
            return ok("مدرس به لیست علاقه مندی ها اضافه شد", null);
        });
        b.api("DELETE", "v2/student/favorite/{id}/teacher", r -> {
            Teacher t = byId.get(r.paramInt(0));
            if (t == null) throw new ApiError(404, "مدرس پیدا نشد");
            r.student.favorites.remove(t.id);
            return ok("مدرس از لیست علاقه مندی ها حذف شد", null);
        });
    }
}
