// Backend stand-in for the app's REST server: channels (seeded from seed.json) and their posts,
// the student's subscriptions — a never-used free trial of free_days_count days, otherwise the
// price (less a coupon) from the wallet — unsubscribing, and expiry computed from the dates.
package backend;

import backend.Backend.ApiError;
import backend.Backend.Student;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static backend.Backend.obj;
import static backend.Backend.ok;

public class Channels {

    /** Days a paid subscription lasts. */
    public static final int PAID_DAYS = 30;

    public static class Channel {
        public int id;
        public String title;
        public String description;
        public String default_text;
        public int price;
        public int free_days_count;
        public int teacher_id;
        public int course_id;
        public int grade_id;
        /** 0 for a grade without majors. */
        public int major_id;
        public String color;
        /** Served at <origin>/files/<image>. */
        public String image;
        public String created_at;
        /** Newest first. */
        public List<Post> posts = new ArrayList<>();
    }

    public static class Post {
        public int id;
        public String title;
        public String text;
        public int days_ago;
        public boolean with_image;
        public boolean with_audio;
        public boolean with_video;
        public String published_at;
        /** File names served at <origin>/files/<name>, or null. */
        public String image;
        public String audio;
        public String video;
    }

    public static class Subscription {
        public int student_id;
        public int channel_id;
        public String started_at;
        public String expired_at;
        /** The free trial. */
        public boolean free;
        public int paid;
        public boolean unsubscribed;
    }

    private final Backend b;
    /** Channels by id. */
    public final Map<Integer, Channel> byId = new LinkedHashMap<>();
    /** All subscriptions, oldest first; the last one per student and channel counts. */
    public final List<Subscription> subscriptions = new ArrayList<>();

    Channels(Backend b) {
        this.b = b;
        LocalDateTime now = LocalDateTime.now();
        for (Channel c : b.catalog.seed.channels) {
            c.created_at = now.minusDays(60).format(Backend.DATE);
            c.image = "channel_" + c.id + ".png";
            b.catalog.putFile(c.image, "image/png", Catalog.png(96, 96, c.color));
            for (Post p : c.posts) {
                p.published_at = now.minusDays(p.days_ago).minusMinutes(p.id).format(Backend.DATE);
                if (p.with_image) b.catalog.putFile(p.image = "post_" + p.id + ".png", "image/png", Catalog.png(320, 200, c.color));
                if (p.with_audio) b.catalog.putFile(p.audio = "post_" + p.id + ".wav", "audio/wav", Catalog.wav());
                if (p.with_video) b.catalog.putFile(p.video = "post_" + p.id + ".mp4", "video/mp4", Catalog.video());
            }
            c.posts.sort(Comparator.comparing((Post p) -> p.published_at).reversed());
            byId.put(c.id, c);
        }
    }

    public Subscription latest(int studentId, int channelId) {
        Subscription last = null;
        for (Subscription s : subscriptions) if (s.student_id == studentId && s.channel_id == channelId) last = s;
        return last;
    }

    /** "active", "expired", "not_member" or "active_unsubscribed". */
    public String status(Student s, Channel c) {
        Subscription last = latest(s.id, c.id);
        if (last == null) return "not_member";
        if (!Backend.parseDate(last.expired_at).isAfter(LocalDateTime.now())) return "expired";
        return last.unsubscribed ? "active_unsubscribed" : "active";
    }

    Map<String, Object> view(Channel c, Student s) {
        Teachers.Teacher t = b.teachers.byId.get(c.teacher_id);
        Catalog.Course course = b.catalog.courses.get(c.course_id);
        return obj("id", c.id, "title", c.title, "description", c.description, "default_text", c.default_text,
                "image", c.image, "image_url", b.fileUrl(c.image), "price", c.price,
                "free_days_count", c.free_days_count, "teacher_id", c.teacher_id, "course_id", c.course_id,
                "app_quota", 0, "teacher_quota", 0, "priority", c.id, "status", 1, "sum_incomes", 0,
                "created_at", c.created_at, "updated_at", c.created_at, "student_status", status(s, c),
                "teacher", t == null ? null : b.teachers.view(t),
                "course", course == null ? null : b.catalog.courseView(course));
    }

    Map<String, Object> postView(Channel c, Post p) {
        return obj("id", p.id, "channel_id", c.id, "title", p.title, "text", p.text, "status", 1,
                "published_at", p.published_at, "created_at", p.published_at, "updated_at", p.published_at,
                "image", p.image, "image_url", b.fileUrl(p.image), "image_name", p.image,
                "audio", p.audio, "audio_url", b.fileUrl(p.audio), "audio_name", p.audio,
                "video", p.video, "video_url", b.fileUrl(p.video), "video_name", p.video);
    }

    private Channel channel(int id) {
        Channel c = byId.get(id);
        if (c == null) throw new ApiError(404, "کانال پیدا نشد");
        return c;
    }

    void routes() {
        b.api("GET", "v2/student/channels", r -> {
            Student s = r.student;
            int gradeId = r.num("grade_id", 0), majorId = r.num("major_id", 0);
            Catalog.Grade g = b.catalog.grades.get(gradeId);
            List<Object> mine = new ArrayList<>();
            List<Channel> others = new ArrayList<>();
            for (Channel c : byId.values()) {
                if (latest(s.id, c.id) != null) mine.add(view(c, s));
                else if (gradeId == 0 || (c.grade_id == gradeId
                        && (g == null || g.has_majors == 0 || majorId == 0 || c.major_id == majorId)))
                    others.add(c);
            }
            return ok("", obj("myChannels", mine, "channels", b.page(r, others, c -> view(c, s))));
        });
        b.api("GET", "v2/student/channels/{id}", r -> {
            Channel c = channel(r.paramInt(0));
            String st = status(r.student, c);
            if (!st.equals("active")) {
                String message = st.equals("expired") ? "اشتراک شما در این کانال به پایان رسیده است"
                        : st.equals("active_unsubscribed") ? "اشتراک شما در این کانال لغو شده است"
                        : "برای دیدن مطالب این کانال عضو شوید";
                return obj("code", 403, "success", false, "message", message, "data", obj("channel", view(c, r.student)));
            }
            Subscription last = latest(r.student.id, c.id);
            return ok("", obj("channel", view(c, r.student), "contents", b.page(r, c.posts, p -> postView(c, p)),
                    "lastSubscribe", obj("started_at", last.started_at, "expired_at", last.expired_at)));
        });
        b.api("POST", "v2/student/channels/{id}/subscribe", r -> {
            Student s = r.student;
            Channel c = channel(r.paramInt(0));
            String st = status(s, c);
            if (st.equals("active")) throw new ApiError(422, "channel_id", "شما عضو این کانال هستید");
            if (st.equals("active_unsubscribed")) {
                latest(s.id, c.id).unsubscribed = false;
                return ok("اشتراک شما در این کانال دوباره فعال شد", view(c, s));
            }
            boolean trialUsed = false;
            for (Subscription x : subscriptions)
                if (x.student_id == s.id && x.channel_id == c.id && x.free) trialUsed = true;
            Subscription sub = new Subscription();
            sub.student_id = s.id;
            sub.channel_id = c.id;
            LocalDateTime now = LocalDateTime.now();
            sub.started_at = now.format(Backend.DATE);
            String message;
            if (c.free_days_count > 0 && !trialUsed) {
                sub.free = true;
                sub.expired_at = now.plusDays(c.free_days_count).format(Backend.DATE);
                message = "اشتراک رایگان " + c.free_days_count + " روزه شما فعال شد";
            } else {
                String code = r.str("coupon_code");
                Payments.Coupon coupon = b.payments.coupon(code, "channel");
                if (code != null && !code.trim().isEmpty() && coupon == null)
                    throw new ApiError(422, "coupon_code", "کد تخفیف معتبر نیست");
                int cost = Payments.discounted(c.price, coupon);
                b.payments.charge(s, cost, "اشتراک کانال " + c.title, "channel", 422);
                sub.paid = cost;
                sub.expired_at = now.plusDays(PAID_DAYS).format(Backend.DATE);
                message = "عضویت شما در کانال با موفقیت انجام شد";
            }
            subscriptions.add(sub);
            return ok(message, view(c, s));
        });
        b.api("DELETE", "v2/student/channels/{id}/unsubscribe", r -> {
            Channel c = channel(r.paramInt(0));
            if (!status(r.student, c).equals("active")) throw new ApiError(422, "channel_id", "شما عضو فعال این کانال نیستید");
            latest(r.student.id, c.id).unsubscribed = true;
            return ok("اشتراک شما در این کانال لغو شد", null);
        });
    }
}
