/*
 * Drives the class-request screen end to end against the backend that Server starts: each test
 * signs a new student in by seeding the backend and SharedPref, then builds RequestClassActivity.
 * The test taps through course, answer type, teacher type and question steps using the dialog and
 * list helpers, then checks both the screen and the lesson record the backend stored. The helpers
 * wait on the main looper with Server.idleUntil rather than idling once, because backend answers
 * arrive asynchronously. The backend and static fields outlive each test, so signIn resets process
 * singletons and every test ends with Server.settle.
 */
package com.cyvivia.kakh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.cyvivia.kakh.utils.Const;
import com.cyvivia.kakh.utils.SharedPref;
import com.cyvivia.kakh.view.activities.ChatActivity;
import com.cyvivia.kakh.view.activities.MainActivity;
import com.cyvivia.kakh.view.activities.RequestClassActivity;
import com.cyvivia.kakh.view.dialogs.AddPaymentDialog;
import com.cyvivia.kakh.view.dialogs.AnswerTypeDialog;
import com.cyvivia.kakh.view.dialogs.ChangeEducationalInfoDialog;
import com.cyvivia.kakh.view.dialogs.ConfirmSelectDialog;
import com.cyvivia.kakh.view.dialogs.CopmeleteProfileDialog;
import com.cyvivia.kakh.view.dialogs.CourseDialog;
import com.cyvivia.kakh.view.dialogs.ImagePreviewDialog;
import com.cyvivia.kakh.view.dialogs.InfoDialog;
import com.cyvivia.kakh.view.dialogs.OptionsDialog;
import com.cyvivia.kakh.view.dialogs.TeacherFavouriteInfoDialog;
import com.cyvivia.kakh.view.dialogs.TeacherTypeDialog;
import com.cyvivia.kakh.view.dialogs.TeachersListDialog;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;

import org.junit.Before;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import backend.Backend;
import backend.Catalog;
import backend.Classes;
import backend.Teachers;

/** Requesting a class: RequestClassActivity, its dialogs and the photo picker's result, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class RequestClassTest {

    /**
     * Counter behind the mobile numbers signIn generates; being static, it keeps counting across
     * tests and across every class that calls signIn.
     */
    private static int mobiles = 0;
    private Application app;

    @Before
    public void setUp() {
        // Starts the backend on the first test and points the app at it before any activity makes
        // a call.
        Server.backend();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void settle() {
        // Lets the calls this test left in flight finish now, so their answers are not delivered
        // into the next test.
        Server.settle();
    }

    @Test
    public void aFundedStudentSendsARequestWithAPhoto() throws Exception {
        // Grade 1, branch 0, major 0 and a wallet of 100,000.
        Backend.Student s = signIn("0937", 1, 0, 0, 100_000);
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.fabQuestion).performClick();
        // Built from the intent the floating button started, so the screen gets whatever extras
        // MainActivity passes.
        RequestClassActivity a = open(Robolectric.buildActivity(RequestClassActivity.class,
                shadowOf(main).getNextStartedActivity()));
        assertTrue(text(a, R.id.userInfo).startsWith("هفتم"));
        stepOne(a, 0);
        teacherType(a, R.id.all);
        a.findViewById(R.id.next2).performClick();
        ((EditText) a.findViewById(R.id.questionTitle)).setText("حل معادله");
        pickPhoto(a);
        assertEquals(1, ((RecyclerView) a.findViewById(R.id.picsLis)).getAdapter().getItemCount());
        a.findViewById(R.id.next3).performClick();
        // The cancel button only shows once the request has been accepted and is waiting, which
        // marks the send as finished.
        Server.idleUntil(() -> a.findViewById(R.id.cancelReuest).isShown());

        Classes.Lesson l = lastClassOf(s);
        assertEquals("init", l.status);
        assertEquals("all", l.find_teacher_type);
        assertEquals(1, l.course_id);
        assertEquals("حل معادله", l.title);
        assertEquals(1, l.images.size());
        // The uploaded photo reached the backend with a non-empty body.
        assertTrue(Server.backend().files.get(l.images.get(0).file).data.length > 0);
        // 100,000 minus 85,000 means the request charged 15,000 for answer row 0.
        assertEquals(85_000, s.wallet);
    }

    @Test
    public void aPhotoThumbnailOpensFullScreenAndCanBeDeleted() throws Exception {
        signIn("0937", 1, 0, 0, 100_000);
        RequestClassActivity a = open(Robolectric.buildActivity(RequestClassActivity.class));
        stepOne(a, 0);
        teacherType(a, R.id.all);
        a.findViewById(R.id.next2).performClick();
        pickPhoto(a);
        RecyclerView thumbs = a.findViewById(R.id.picsLis);
        // Tapping a thumbnail opens a full-screen pager that has one page per picked photo.
        row(thumbs, 0).findViewById(R.id.holder).performClick();
        ViewPager pager = dialog(Dialog.class).findViewById(R.id.viewpagerFullScreen);
        assertEquals(1, pager.getAdapter().getCount());
        dialog(Dialog.class).dismiss();

        row(thumbs, 0).findViewById(R.id.delete).performClick();
        assertEquals(0, thumbs.getAdapter().getItemCount());
        a.findViewById(R.id.next3).performClick();
        // Sent with its only photo deleted and no title, the request is refused with
        // error_send_question.
        Server.idleUntil(() -> a.getString(R.string.error_send_question).equals(Server.snackbar(a)));
    }

    @Test
    public void aLowWalletKeepsNextOffAndOffersTheTopUp() {
        signIn("0937", 1, 0, 0, 20_000);
        RequestClassActivity a = open(Robolectric.buildActivity(RequestClassActivity.class));
        stepOne(a, 2); // 40,000
        // A wallet of 20,000 is below the 40,000 of row 2, so less_balance is shown and stepOne
        // does not tap Next.
        Server.idleUntil(() -> a.getString(R.string.less_balance).equals(Server.snackbar(a)));
        assertFalse(a.findViewById(R.id.next).isEnabled());
        // choosing the course again keeps it off
        a.findViewById(R.id.course).performClick();
        pick(dialog(CourseDialog.class), 1);
        assertFalse(a.findViewById(R.id.next).isEnabled());
        // dialog fails on timeout, so merely getting the top-up dialog is the assertion.
        dialog(AddPaymentDialog.class);
    }

    @Test
    public void aWalletBelowTheLowestPriceOffersTheTopUpOnOpening() {
        // With only 10,000, the snackbar and top-up dialog appear on opening, before any step is
        // taken.
        signIn("0937", 1, 0, 0, 10_000);
        RequestClassActivity a = open(Robolectric.buildActivity(RequestClassActivity.class));
        Server.idleUntil(() -> "موجودی حساب شما کمتر از حد مجاز است".equals(Server.snackbar(a)));
        dialog(AddPaymentDialog.class);
    }

    @Test
    public void aStudentWithoutAGradeIsSentToCompleteTheProfile() {
        signIn("0937", 0, 0, 0, 0);
        // Only setup(), not open, whose wait is for the loaded info line.
        RequestClassActivity a = Robolectric.buildActivity(RequestClassActivity.class).setup().get();
        dialog(CopmeleteProfileDialog.class).findViewById(R.id.profile).performClick();
        Intent main = shadowOf(a).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // The profile button sends the student to MainActivity with TYPE_LOGIN set to "profile".
        assertEquals("profile", main.getStringExtra(Const.TYPE_LOGIN));
    }

    @Test
    public void changingTheEducationalInfoLoadsThatMajorsCourses() {
        signIn("0937", 1, 0, 0, 100_000);
        RequestClassActivity a = open(Robolectric.buildActivity(RequestClassActivity.class));
        a.findViewById(R.id.changeEducationalInfo).performClick();
        pick(dialog(ChangeEducationalInfoDialog.class), 3); // دهم
        pick(dialog(ChangeEducationalInfoDialog.class), 0); // نظری
        pick(dialog(ChangeEducationalInfoDialog.class), 1); // تجربی
        // Waits for the info line to be rebuilt, which also means the new major's courses have
        // loaded.
        Server.idleUntil(() -> text(a, R.id.userInfo).contains(a.getString(R.string.user_info_in_request_class)));
        stepOne(a, 0);
        // Course row 0 is now that major's first course.
        assertEquals("زیست شناسی دهم", text(a, R.id.course));
    }

    @Test
    public void aSpecialTeacherIsFoundByCode() {
        Backend.Student s = signIn("0937", 1, 0, 0, 100_000);
        RequestClassActivity a = open(Robolectric.buildActivity(RequestClassActivity.class));
        stepOne(a, 0);
        teacherType(a, R.id.special);
        // A special teacher needs a code first, so Next is hidden in the meantime.
        assertFalse(a.findViewById(R.id.next2).isShown());
        EditText code = a.findViewById(R.id.teacherCode);
        code.setText("9999");
        a.findViewById(R.id.searchTeacherCode).performClick();
        // An unknown code only produces a snackbar.
        Server.idleUntil(() -> "مدرسی با این کد پیدا نشد".equals(Server.snackbar(a)));

        code.setText("1101");
        a.findViewById(R.id.searchTeacherCode).performClick();
        TeacherFavouriteInfoDialog info = dialog(TeacherFavouriteInfoDialog.class);
        assertEquals("کد 1101", text(info, R.id.teacherCode));
        assertEquals(a.getString(R.string.teacher_available), text(info, R.id.status));
        // Confirming the found teacher skips straight to the question step.
        info.findViewById(R.id.confirm).performClick();
        assertTrue(a.findViewById(R.id.requestQuestionLayout).isShown());

        ((EditText) a.findViewById(R.id.questionTitle)).setText("کسرها");
        a.findViewById(R.id.next3).performClick();
        assertTrue(text(dialog(InfoDialog.class), R.id.info).startsWith("درخواست با موفقیت ارسال شد"));
        Classes.Lesson l = lastClassOf(s);
        assertEquals("special", l.find_teacher_type);
        // Teacher code 1101 belongs to the teacher with id 1 in the backend's data.
        assertEquals(1, l.requested_teacher_id);
    }

    @Test
    public void theTeacherTypeDecidesHowStepTwoGoesOn() {
        Backend.Student s = signIn("0937", 1, 0, 0, 100_000);
        // Teacher id 2 is the student's only favourite.
        s.favorites.add(2);
        RequestClassActivity a = open(Robolectric.buildActivity(RequestClassActivity.class));
        stepOne(a, 0);
        teacherType(a, R.id.special);
        // Switching from special to half-cost brings Next back, already enabled.
        teacherType(a, R.id.halfCost);
        assertTrue(a.findViewById(R.id.next2).isShown());
        assertTrue(a.findViewById(R.id.next2).isEnabled());

        teacherType(a, R.id.favourites);
        // Favourites keep Next off until a fitting teacher is picked.
        assertFalse(a.findViewById(R.id.next2).isEnabled());
        a.findViewById(R.id.teacherFav).performClick();
        RecyclerView favourites = dialog(TeachersListDialog.class).findViewById(R.id.list);
        assertEquals(1, favourites.getAdapter().getItemCount());
        row(favourites, 0).findViewById(R.id.layout).performClick();
        // teacher 1102 teaches science, not the chosen maths
        Server.idleUntil(() -> "این مدرس درس انتخاب شده را تدریس نمی کند".equals(Server.snackbar(a)));
        assertFalse(a.findViewById(R.id.next2).isEnabled());
    }

    @Test
    public void theChosenAnswerTypeAloneLooksChosenWhileTheListScrolls() {
        Map<Integer, Catalog.AnswerType> types = Server.backend().catalog.answerTypes;
        // The catalog map is changed while holding the backend's monitor, which the other helpers
        // also hold when touching its data.
        synchronized (Server.backend()) {
            // Ten extra answer types (ids 101 to 110) make the list long enough to scroll and
            // recycle rows.
            for (int id = 101; id <= 110; id++) {
                Catalog.AnswerType t = new Catalog.AnswerType();
                t.id = id;
                t.title = "پاسخ " + id;
                t.price = 10_000;
                types.put(id, t);
            }
        }
        try {
            signIn("0937", 1, 0, 0, 100_000);
            RequestClassActivity a = open(Robolectric.buildActivity(RequestClassActivity.class));
            a.findViewById(R.id.answerType).performClick();
            RecyclerView list = dialog(AnswerTypeDialog.class).findViewById(R.id.list);
            pick(dialog(AnswerTypeDialog.class), 0);
            // Recycled rows must not carry over a stale check: only the row at position 0 may be
            // checked.
            scrollThrough(list, row -> assertEquals(list.getChildAdapterPosition(row) == 0,
                    ((RadioButton) row.findViewById(R.id.value)).isChecked()));
            // Row 0 still reads checked when it is laid out again at full height.
            assertTrue(((RadioButton) row(list, 0).findViewById(R.id.value)).isChecked());
        } finally {
            synchronized (Server.backend()) {
                types.keySet().removeIf(id -> id > 100);
            }
        }
    }

    @Test
    public void eachFavouriteTeacherShowsItsOwnOnlineStateWhileTheListScrolls() {
        Backend.Student s = signIn("0937", 1, 0, 0, 100_000);
        Map<String, Boolean> online = new HashMap<>();
        for (int id : new int[]{3, 1, 5, 2, 4, 6}) { // 3 and 5 are offline, so rows of both states are reused
            Teachers.Teacher t = Server.backend().teachers.byId.get(id);
            s.favorites.add(t.id);
            // Keyed by teacher code as text, true when the teacher's state is 1.
            online.put(String.valueOf(t.teacher_code), t.state == 1);
        }
        RequestClassActivity a = open(Robolectric.buildActivity(RequestClassActivity.class));
        stepOne(a, 0);
        teacherType(a, R.id.favourites);
        a.findViewById(R.id.teacherFav).performClick();
        RecyclerView list = dialog(TeachersListDialog.class).findViewById(R.id.list);
        scrollThrough(list, row -> {
            // Removing every non-digit from the row's name text leaves the teacher code used as
            // the map key.
            boolean on = online.get(text(row, R.id.txtName).replaceAll("\\D", ""));
            CircleImageView mark = row.findViewById(R.id.circleStatus);
            // An online row has a colour filter and a transparent circle background; an offline
            // row has neither.
            assertEquals(on, mark.getColorFilter() != null);
            assertEquals(on, mark.getCircleBackgroundColor() == Color.TRANSPARENT);
        });
    }

    @Test
    public void aRefusedRequestIsRetriedAndTheWaitingRequestCanBeCancelled() {
        Backend.Student s = signIn("0937", 1, 0, 0, 100_000);
        RequestClassActivity a = open(Robolectric.buildActivity(RequestClassActivity.class));
        stepOne(a, 0);
        teacherType(a, R.id.all);
        a.findViewById(R.id.next2).performClick();
        ((EditText) a.findViewById(R.id.questionTitle)).setText("درصد");
        s.wallet = 0; // spent elsewhere meanwhile
        a.findViewById(R.id.next3).performClick();
        // With the wallet emptied, the send is refused with a retry prompt, and no lesson is
        // recorded.
        OptionsDialog retry = dialog(OptionsDialog.class);
        assertNull(lastClassOf(s));
        s.wallet = 100_000;
        retry.findViewById(R.id.yes).performClick();
        Server.idleUntil(() -> a.findViewById(R.id.cancelReuest).isShown());
        // The retry charged 15,000 once the money was back: 100,000 becomes 85,000.
        assertEquals(85_000, s.wallet);

        a.findViewById(R.id.cancelReuest).performClick();
        dialog(ConfirmSelectDialog.class).findViewById(R.id.yes).performClick();
        Server.idleUntil(() -> "درخواست لغو شد و هزینه آن به کیف پول شما برگشت".equals(Server.snackbar(a)));
        assertEquals("canceled_by_student", lastClassOf(s).status);
        // Cancelling refunds the full charge, returning the wallet to 100,000.
        assertEquals(100_000, s.wallet);
        // After one second, the screen moves on to MainActivity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theRequestReceiverListensOnlyWhileTheScreenIsInFront() {
        signIn("0937", 1, 0, 0, 100_000);
        ActivityController<RequestClassActivity> c = Robolectric.buildActivity(RequestClassActivity.class);
        RequestClassActivity a = open(c);
        // Setting the package keeps delivery inside the app; class 42 is what the chat intent
        // should carry.
        Intent accepted = new Intent("request_class").setPackage(app.getPackageName())
                .putExtra(Const.TYPE, "accept_class").putExtra(Const.CLASS_ID, 42);
        c.pause();
        app.sendBroadcast(accepted);
        shadowOf(Looper.getMainLooper()).idle();
        // While paused, the screen ignores the acceptance broadcast.
        assertNull(shadowOf(a).getNextStartedActivity());
        c.resume();
        app.sendBroadcast(accepted);
        shadowOf(Looper.getMainLooper()).idle();
        // Once resumed, the same broadcast opens the chat for class 42.
        Intent chat = shadowOf(a).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(42, chat.getIntExtra(Const.ID, 0));

        // back on step one leaves; pausing and destroying afterwards unregisters nothing twice
        ActivityController<RequestClassActivity> c2 = Robolectric.buildActivity(RequestClassActivity.class).setup();
        // Back pressed on step one finishes the screen.
        c2.get().onBackPressed();
        assertTrue(c2.get().isFinishing());
        c2.pause().stop().destroy();
    }

    // ---- helpers (TeachersTest uses them too) ----

    /**
     * A new student, signed in as the app stores a login. Robolectric keeps static fields between tests,
     * so singletons an earlier test left (repositories holding its SharedPref, Material's snackbar queue
     * holding its snackbar) are dropped first, as a new process starts without them.
     */
    static Backend.Student signIn(String prefix, int grade, int branch, int major, int wallet) {
        Server.newProcess();
        String mobile;
        // Skips any mobile that already exists in the backend, which lives for the whole run;
        // "0937" plus 1 gives "09370000001".
        do {
            mobile = prefix + String.format("%07d", ++mobiles);
        } while (Server.backend().student(mobile) != null);
        // authFor issues a token for the mobile and creates its student, which is then fetched to
        // set its fields.
        String token = Server.backend().authFor(mobile);
        Backend.Student s = Server.backend().student(mobile);
        s.name = "سارا";
        s.grade_id = grade;
        s.branch_id = branch;
        s.major_id = major;
        s.wallet = wallet;
        // Writes the same SharedPref keys a real sign-in stores, so the screen starts as a
        // signed-in student's.
        SharedPref p = new SharedPref(RuntimeEnvironment.getApplication());
        p.setToken(token);
        p.userName(s.name);
        p.userMobile(mobile);
        p.userBalance(wallet);
        p.userGrade(grade);
        p.userBranchId(branch);
        p.userMajorId(major);
        return s;
    }

    /** Starts the screen and waits for its loading chain (settings, stats, grade…, courses). */
    private static RequestClassActivity open(ActivityController<RequestClassActivity> c) {
        RequestClassActivity a = c.setup().get();
        // The info line contains user_info_in_request_class only once the whole loading chain has
        // answered.
        Server.idleUntil(() -> text(a, R.id.userInfo).contains(a.getString(R.string.user_info_in_request_class)));
        return a;
    }

    /** Step 1: the first course and the answer type at that row, then Next when it is on. */
    private static void stepOne(RequestClassActivity a, int answerRow) {
        a.findViewById(R.id.course).performClick();
        pick(dialog(CourseDialog.class), 0);
        a.findViewById(R.id.answerType).performClick();
        Dialog answers = dialog(AnswerTypeDialog.class);
        pick(answers, answerRow);
        answers.findViewById(R.id.continue_).performClick();
        // Next is tapped only when enabled, so low-wallet tests can use this helper and stay on
        // step one.
        if (a.findViewById(R.id.next).isEnabled()) a.findViewById(R.id.next).performClick();
    }

    private static void teacherType(RequestClassActivity a, int radio) {
        a.findViewById(R.id.teacherType).performClick();
        TeacherTypeDialog types = dialog(TeacherTypeDialog.class);
        types.findViewById(radio).performClick();
        types.findViewById(R.id.continue_).performClick();
    }

    /** addPic: the permission is asked, granted, the picker started, and it answers with a real photo. */
    private void pickPhoto(RequestClassActivity a) throws Exception {
        a.findViewById(R.id.addPic).performClick();
        // The permission request is granted and its result delivered by hand, because nothing
        // answers it by itself in the test.
        String[] perms = shadowOf(a).getLastRequestedPermission().requestedPermissions;
        shadowOf(app).grantPermissions(perms);
        int[] granted = new int[perms.length];
        Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        a.onRequestPermissionsResult(Const.RC_PHOTO_PICKER_PERM, perms, granted);
        Intent picker = null;
        // Drains every intent started for a result, keeping the one started with request code 233.
        for (ShadowActivity.IntentForResult r; (r = shadowOf(a).getNextStartedActivityForResult()) != null; )
            if (r.requestCode == 233) picker = r.intent;
        assertNotNull("the photo picker was not started", picker);

        File photo = new File(app.getCacheDir(), "question.png");
        // A real 40×30 PNG gives the upload non-empty bytes, which the first test checks on the
        // backend.
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF3366CC);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ArrayList<String> paths = new ArrayList<>();
        paths.add(photo.getAbsolutePath());
        // Answers the picker with the photo's path in the SELECTED_PHOTOS list.
        shadowOf(a).receiveResult(picker, Activity.RESULT_OK, new Intent().putStringArrayListExtra("SELECTED_PHOTOS", paths));
        // The photo is only added once the preview dialog is submitted.
        dialog(ImagePreviewDialog.class).findViewById(R.id.submit).performClick();
    }

    static Classes.Lesson lastClassOf(Backend.Student s) {
        Classes.Lesson last = null;
        synchronized (Server.backend()) {
            // Keeps the last match in the map's iteration order; returns null when the student has
            // no lesson.
            for (Classes.Lesson l : Server.backend().classes.byId.values()) if (l.student_id == s.id) last = l;
        }
        return last;
    }

    /** A TextView's text, on an activity, a dialog or a view. */
    static String text(Object on, int id) {
        // Any other type than Activity or Dialog is cast to View.
        View v = on instanceof Activity ? ((Activity) on).findViewById(id)
                : on instanceof Dialog ? ((Dialog) on).findViewById(id) : ((View) on).findViewById(id);
        return ((TextView) v).getText().toString();
    }

    /** A RecyclerView's row, after laying the list out as a screen would. */
    static View row(RecyclerView list, int position) {
        // Width exactly 1080 and height at most 1920 make the RecyclerView create its rows; a
        // position not laid out within that height has no holder, and the next line throws.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Lays the list out 100 px high, as a small screen would, and checks each row shown while scrolling to its end. */
    static void scrollThrough(RecyclerView list, Consumer<View> check) {
        // A fixed 100 px height shows only a few rows, so scrolling reuses their views.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 100);
        while (true) {
            for (int i = 0; i < list.getChildCount(); i++) check.accept(list.getChildAt(i));
            if (!list.canScrollVertically(1)) return;
            // Steps of 30 px let each row be checked several times while it passes; the loop ends
            // when no further downward scroll is possible.
            list.scrollBy(0, 30);
        }
    }

    /** The last shown dialog of that class that is still showing, or null. */
    static <T extends Dialog> T shown(Class<T> type) {
        T found = null;
        // Dialogs are scanned in the order shown, so a later matching dialog that is still showing
        // replaces an earlier one.
        for (Dialog d : ShadowDialog.getShownDialogs()) if (type.isInstance(d) && d.isShowing()) found = type.cast(d);
        return found;
    }

    /** Waits for a dialog of that class to show. */
    static <T extends Dialog> T dialog(Class<T> type) {
        Server.idleUntil(() -> shown(type) != null);
        return shown(type);
    }

    /** Taps the row at that position of the dialog's list. */
    static void pick(Dialog d, int position) {
        // Every list dialog used here holds its rows in R.id.list, and each row's tappable view is
        // R.id.value.
        row(d.findViewById(R.id.list), position).findViewById(R.id.value).performClick();
    }
}
