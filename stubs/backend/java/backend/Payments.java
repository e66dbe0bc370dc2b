// Backend stand-in for the app's REST server: the wallet — transactions, coupon inquiry, payment
// requests and the gateway page. The gateway stand-in always answers unpaid (a 302 to the app's
// result link app://0-<ref>) and credits nothing; a test may credit a wallet only by code among the
// tests (e.g. backend.student(mobile).wallet = ...).
package backend;

import backend.Backend.ApiError;
import backend.Backend.Student;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static backend.Backend.obj;
import static backend.Backend.ok;

public class Payments {

    public static class Coupon {
        public String code;
        /** Discount in percent; capped at 90 so that no coupon makes a purchase free. */
        public int percent;
        /** "channel", "payment", or null for either. */
        public String type;
    }

    /** A wallet transaction (the app's Payment). */
    public static class Payment {
        public int student_id;
        public String ref_id;
        public String title;
        public int amount;
        public String created_at;
        /** "class", "refund", "channel" or "payment". */
        public String ref_type;
        /** 1 done, 0 failed (shown red). */
        public int state;
    }

    /** One payments/request: the gateway never marks it paid. */
    public static class GatewayAttempt {
        public String ref;
        public int student_id;
        public String mobile;
        public int amount;
        /** What the gateway would take after a payment coupon. */
        public int payable;
        public String code;
        public boolean paid;
        /** The gateway page was opened (and answered unpaid). */
        public boolean answered;
        public String created_at;
    }

    private final Backend b;
    public final List<Payment> transactions = new ArrayList<>();
    public final List<GatewayAttempt> attempts = new ArrayList<>();
    public final Map<String, Coupon> coupons = new LinkedHashMap<>();

    Payments(Backend b) {
        this.b = b;
        if (b.catalog.seed.coupons != null)
            for (Coupon c : b.catalog.seed.coupons) coupons.put(c.code.toUpperCase(), c);
    }

    public GatewayAttempt attempt(String ref) {
        for (GatewayAttempt a : attempts) if (a.ref.equals(ref)) return a;
        return null;
    }

    /** A valid coupon for that use, or null. */
    Coupon coupon(String code, String type) {
        if (code == null || code.trim().isEmpty()) return null;
        Coupon c = coupons.get(code.trim().toUpperCase());
        return c != null && (c.type == null || c.type.equals(type)) ? c : null;
    }

    static int discounted(int amount, Coupon c) {
        if (c == null) return amount;
        int percent = Math.max(0, Math.min(90, c.percent));
        return amount - amount * percent / 100;
    }

    Payment record(Student s, String title, int amount, String refType, int state) {
        Payment p = new Payment();
        p.student_id = s.id;
        p.ref_id = String.valueOf(100000 + b.nextId("payment"));
        p.title = title;
        p.amount = amount;
        p.created_at = Backend.now();
        p.ref_type = refType;
        p.state = state;
        transactions.add(p);
        return p;
    }

    /** Takes {@code amount} from the wallet or refuses with {@code status}. */
    void charge(Student s, int amount, String title, String refType, int status) {
        if (s.wallet < amount)
            throw new ApiError(status, "wallet", "موجودی کیف پول شما کافی نیست؛ لطفا کیف پول خود را شارژ کنید");
        s.wallet -= amount;
        record(s, title, amount, refType, 1);
    }

    void refund(Student s, int amount, String title) {
        if (amount <= 0) return;
        s.wallet += amount;
        record(s, title, amount, "refund", 1);
    }

    void routes() {
        b.api("GET", "v2/student/transactions", r -> {
            List<Payment> mine = new ArrayList<>();
            for (Payment p : transactions) if (p.student_id == r.student.id) mine.add(0, p);
            return ok("", obj("wallet", r.student.wallet, "transactions", b.page(r, mine, p -> obj(
                    "ref_id", p.ref_id, "title", p.title, "amount", p.amount, "created_at", p.created_at,
                    "ref_type", p.ref_type, "state", p.state))));
        });
        b.api("POST", "v2/student/coupons/inquiry", r -> {
            String type = "channel".equals(r.str("type")) ? "channel" : "payment";
            int amount = r.num("amount", 0);
            if ("channel".equals(type)) {
                Channels.Channel ch = b.channels.byId.get(r.num("channel_id", 0));
                if (ch == null) throw new ApiError(404, "channel_id", "کانال پیدا نشد");
                amount = ch.price;
            }
            String code = r.str("code");
            if (code == null || code.trim().isEmpty())
                return ok("", obj("success", false, "message", "کد تخفیف را وارد کنید"));
            Coupon c = coupon(code, type);
            if (c == null) return ok("", obj("success", false, "message", "کد تخفیف معتبر نیست"));
            return ok("", obj("success", true, "message", "کد تخفیف معتبر است؛ مبلغ قابل پرداخت: "
                    + discounted(amount, c) + " تومان"));
        });
        b.api("POST", "v2/student/payments/request", r -> {
            int amount = r.num("amount", 0);
            if (amount <= 0) throw new ApiError(422, "amount", "مبلغ را انتخاب کنید");
            String code = r.str("code");
            Coupon c = coupon(code, "payment");
            if (code != null && !code.trim().isEmpty() && c == null)
                throw new ApiError(422, "code", "کد تخفیف معتبر نیست");
            GatewayAttempt a = new GatewayAttempt();
            a.ref = String.valueOf(500000 + b.nextId("gateway"));
            a.student_id = r.student.id;
            a.mobile = r.student.mobile;
            a.amount = amount;
            a.payable = discounted(amount, c);
            a.code = c == null ? null : c.code;
            a.created_at = Backend.now();
            attempts.add(a);
            return ok("در حال انتقال به درگاه پرداخت", obj("redirectUrl", b.origin() + "/gateway/" + a.ref));
        });
        b.open("GET", "/gateway/{ref}", r -> {
            GatewayAttempt a = attempt(r.param(0));
            if (a == null) throw new ApiError(404, "تراکنش پیدا نشد");
            if (!a.answered) {
                a.answered = true;
                Student s = b.studentById(a.student_id);
                if (s != null) record(s, "شارژ کیف پول (پرداخت ناموفق)", a.amount, "payment", 0);
            }
            Backend.Raw raw = new Backend.Raw(302, "text/html; charset=utf-8",
                    "<html><body>پرداخت انجام نشد</body></html>".getBytes(StandardCharsets.UTF_8));
            raw.headers.put("Location", "app://0-" + a.ref);
            return raw;
        });
    }
}
