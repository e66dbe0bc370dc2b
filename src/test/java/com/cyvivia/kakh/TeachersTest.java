/*
 * Robolectric tests that drive the student's side of a class that a teacher has taken, and the
 * teacher list, against the backend returned by Server.backend(). A class test signs in first.
 * pendingClass then files a grade-7 maths class through RequestClassViewModel and has the backend
 * record a teacher as taking it, so the found-teacher screen has a class to show. open builds that
 * screen and waits for its asynchronous load. Each test clicks through the UI, waits with
 * Server.idleUntil for the round trip, and checks both the next started activity and the backend's
 * own lesson status and wallet.
 */
package com.cyvivia.kakh;

import static com.cyvivia.kakh.RequestClassTest.dialog;
import static com.cyvivia.kakh.RequestClassTest.pick;
import static com.cyvivia.kakh.RequestClassTest.row;
import static com.cyvivia.kakh.RequestClassTest.signIn;
import static com.cyvivia.kakh.Server.snackbar;
import static com.cyvivia.kakh.RequestClassTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.cyvivia.kakh.remote.data.models.TeacherList;
import com.cyvivia.kakh.utils.Const;
import com.cyvivia.kakh.utils.MultiPart;
import com.cyvivia.kakh.utils.SharedPref;
import com.cyvivia.kakh.view.activities.ChatActivity;
import com.cyvivia.kakh.view.activities.ClassesActivity;
import com.cyvivia.kakh.view.activities.FoundTeacherActivity;
import com.cyvivia.kakh.view.activities.MainActivity;
import com.cyvivia.kakh.view.activities.TeacherListActivity;
import com.cyvivia.kakh.view.dialogs.ChangeEducationalInfoDialog;
import com.cyvivia.kakh.view.dialogs.TeacherInfoDialog;
import com.cyvivia.kakh.viewmodel.RequestClassViewModel;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import okhttp3.RequestBody;

import org.junit.Before;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;
import backend.Classes;

/** The found-teacher screen (a pending class) and the teacher list, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class TeachersTest {

    /**
     * The Robolectric application, used to build intents and SharedPref instances.
     */
    private Application app;

    @Before
    public void setUp() {
        // The returned backend is discarded; the call is made only for its effect, before the
        // application is read.
        Server.backend();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void settle() {
        // Runs after every test, pass or fail.
        Server.settle();
    }

    /**
     * Reaches the screen through the class list: the one pending class is its only row, and
     * clicking it shows teacher 1101 with the course, answer type and title that pendingClass
     * sent.
     */
    @Test
    public void aPendingClassAcceptedFromTheFoundTeacherScreenOpensTheChat() {
        Backend.Student s = signIn("0938", 1, 0, 0, 100_000);
        int id = pendingClass("special", 1101);
        Activity classes = Robolectric.buildActivity(ClassesActivity.class).setup().get();
        RecyclerView list = classes.findViewById(R.id.list);
        // The adapter is set asynchronously, so both its presence and its single row are waited
        // for; the one row is the class pendingClass just made.
        Server.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
        row(list, 0).performClick();
        // getNextStartedActivity takes the intent that ClassesActivity fired, so the screen is
        // built from exactly what the app sent.
        FoundTeacherActivity f = open(shadowOf(classes).getNextStartedActivity());
        assertEquals("کد مدرس: 1101", text(f, R.id.name));
        assertEquals("زن", text(f, R.id.gender));
        assertEquals("ریاضی هفتم", text(f, R.id.className));
        assertEquals("هفتم", text(f, R.id.grade));
        assertEquals("پاسخ متنی", text(f, R.id.answerType));
        assertEquals("هزینه کلاس: 15,000 تومان", text(f, R.id.cost));
        assertEquals("کسرها", text(f, R.id.question));

        f.findViewById(R.id.confirm).performClick();
        // peek leaves the intent queued so the next line can take it, and the wait covers the
        // accept request's round trip.
        Server.idleUntil(() -> shadowOf(f).peekNextStartedActivity() != null);
        Intent chat = shadowOf(f).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        // The chat is opened on the class id from pendingClass, passed under Const.ID.
        assertEquals(id, chat.getIntExtra(Const.ID, 0));
        assertEquals("doing", Server.backend().classes.lesson(id).status);
        // 85,000 is the 100,000 given to signIn less the 15,000 cost the screen showed.
        assertEquals(85_000, s.wallet);
    }

    /**
     * With find type "all" the request names no teacher; 1102 takes the class, its gender reads
     * مرد, and accepting leads to the class list rather than the chat.
     */
    @Test
    public void aClassForAnyTeacherAcceptedGoesToTheClassList() {
        signIn("0938", 1, 0, 0, 100_000);
        int id = pendingClass("all", 1102);
        // Opened straight from an intent carrying Const.CLASS_ID, without going through the class
        // list.
        FoundTeacherActivity f = open(new Intent(app, FoundTeacherActivity.class).putExtra(Const.CLASS_ID, id));
        assertEquals("مرد", text(f, R.id.gender));
        f.findViewById(R.id.confirm).performClick();
        Server.idleUntil(() -> shadowOf(f).peekNextStartedActivity() != null);
        assertEquals(ClassesActivity.class.getName(), shadowOf(f).getNextStartedActivity().getComponent().getClassName());
        assertEquals("doing", Server.backend().classes.lesson(id).status);
    }

    /**
     * If the details request fails, accepting still succeeds, but the screen then goes to the
     * class list instead of the chat.
     */
    @Test
    public void acceptingBeforeTheQuestionsDetailsArriveGoesToTheClassList() {
        signIn("0938", 1, 0, 0, 100_000);
        int id = pendingClass("special", 1101);
        SharedPref pref = new SharedPref(app);
        // Kept so it can be put back once the details request has failed.
        String token = pref.getToken();
        pref.setToken("Bearer revoked"); // the details fail
        FoundTeacherActivity f = Robolectric.buildActivity(FoundTeacherActivity.class,
                new Intent(app, FoundTeacherActivity.class).putExtra(Const.CLASS_ID, id)).setup().get();
        // The snackbar shows that the failed load has been handled; only after that is the valid
        // token restored, so the accept request below carries it.
        Server.idleUntil(() -> snackbar(f) != null);
        pref.setToken(token);
        f.findViewById(R.id.confirm).performClick();
        Server.idleUntil(() -> shadowOf(f).peekNextStartedActivity() != null);
        assertEquals(ClassesActivity.class.getName(), shadowOf(f).getNextStartedActivity().getComponent().getClassName());
        // The accept went through on the restored token even though the screen never received the
        // class details.
        assertEquals("doing", Server.backend().classes.lesson(id).status);
    }

    /**
     * Closing a pending class cancels it on the backend, refunds its cost and, after a delay,
     * returns to MainActivity; the same screen then tries to accept the class and is refused.
     */
    @Test
    public void aPendingClassCancelledFromTheFoundTeacherScreenRefundsTheWallet() {
        Backend.Student s = signIn("0938", 1, 0, 0, 100_000);
        int id = pendingClass("all", 1101);
        FoundTeacherActivity f = open(new Intent(app, FoundTeacherActivity.class).putExtra(Const.CLASS_ID, id));
        f.findViewById(R.id.close).performClick();
        // Waits for this exact message, not just any snackbar, so the cancel answer has arrived
        // before the backend state is read.
        Server.idleUntil(() -> "درخواست لغو شد و هزینه آن به کیف پول شما برگشت".equals(snackbar(f)));
        Classes.Lesson l = Server.backend().classes.lesson(id);
        assertEquals("canceled_by_student", l.status);
        // The wallet is back at the 100,000 given to signIn.
        assertEquals(100_000, s.wallet);
        // MainActivity is started only after a delay, so the main looper's clock is moved on one
        // second before the test looks for it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(MainActivity.class.getName(), shadowOf(f).getNextStartedActivity().getComponent().getClassName());

        // a class no longer pending is not accepted: the server's reason is shown
        f.findViewById(R.id.confirm).performClick();
        Server.idleUntil(() -> "این کلاس منتظر تایید شما نیست".equals(snackbar(f)));
        // The refused accept leaves the status where the cancel put it.
        assertEquals("canceled_by_student", l.status);
    }

    /**
     * Goes from MainActivity's teachers tile into TeacherListActivity, which is built from the
     * exact intent MainActivity started.
     */
    @Test
    public void theTeacherListShowsTheGradesTeachersAndATeachersInfo() {
        signIn("0938", 1, 0, 0, 0);
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.layoutTeachers).performClick();
        TeacherListActivity t = Robolectric.buildActivity(TeacherListActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        RecyclerView list = t.findViewById(R.id.list);
        Server.idleUntil(() -> list.getAdapter().getItemCount() == 3); // 1101, 1102 and 1103
        View maths = null;
        // Rows are found by their text rather than by position, because the test asserts which
        // three teachers appear but not their order.
        for (int i = 0; i < 3; i++) if (text(row(list, i), R.id.txtName).equals("کد مدرس: 1101")) maths = row(list, i);
        assertEquals("ریاضی هفتم", text(maths, R.id.txtCourse));
        maths.performClick();
        // The row click opens a TeacherInfoDialog whose fields fill in once its own request
        // answers, so the teacher code is waited for before the other fields are read.
        TeacherInfoDialog info = dialog(TeacherInfoDialog.class);
        Server.idleUntil(() -> text(info, R.id.teacherCode).equals("کد 1101"));
        assertEquals("زن", text(info, R.id.gender));
        assertEquals(t.getString(R.string.teacher_available), text(info, R.id.status));
    }

    /**
     * The row is built by hand with only teacherCode set, so the dialog has no course to go by and
     * looks the teacher up by the int passed as its third argument.
     */
    @Test
    public void aRowWithoutACourseIsLookedUpByGrade() {
        signIn("0938", 1, 0, 0, 0);
        TeacherListActivity t = Robolectric.buildActivity(TeacherListActivity.class).setup().get();
        TeacherList row = new TeacherList();
        row.teacherCode = 1103;
        TeacherInfoDialog info = new TeacherInfoDialog(t, row, 1);
        info.show();
        Server.idleUntil(() -> text(info, R.id.teacherCode).equals("کد 1103"));
        // With 1, teacher 1103 is found but shown as not available, unlike 1101 in the list test.
        assertEquals(t.getString(R.string.teacher_not_available), text(info, R.id.status));

        // With 4 the backend refuses the lookup, and the reason appears as a toast rather than in
        // the dialog.
        new TeacherInfoDialog(t, row, 4).show();
        Server.idleUntil(() -> "این مدرس در این مقطع تدریس نمی کند".equals(
                ShadowToast.getTextOfLatestToast()));
    }

    /**
     * The three picks are indexes into successive choice lists, and the comments give the chosen
     * labels. The list is then fetched again for the new values and grows from 3 rows to 4.
     */
    @Test
    public void changingTheEducationalInfoReloadsTheTeacherList() {
        signIn("0938", 1, 0, 0, 0);
        TeacherListActivity t = Robolectric.buildActivity(TeacherListActivity.class).setup().get();
        RecyclerView list = t.findViewById(R.id.list);
        Server.idleUntil(() -> list.getAdapter().getItemCount() == 3);
        t.findViewById(R.id.changeEducationalInfo).performClick();
        pick(dialog(ChangeEducationalInfoDialog.class), 3); // دهم
        pick(dialog(ChangeEducationalInfoDialog.class), 0); // نظری
        pick(dialog(ChangeEducationalInfoDialog.class), 0); // ریاضی و فیزیک
        Server.idleUntil(() -> list.getAdapter().getItemCount() == 4); // 1104 twice, 1101, 1105
        // startsWith allows further text after the three chosen labels.
        assertTrue(text(t, R.id.userInfo).startsWith("دهم - نظری - ریاضی و فیزیک"));
    }

    /** A maths (grade 7) class of the signed-in student's, sent as the app sends one and taken by that teacher. */
    private int pendingClass(String findType, int teacherCode) {
        // Each field is a RequestBody from MultiPart, the map form that requestClass takes.
        MultiPart m = new MultiPart();
        Map<String, RequestBody> form = new HashMap<>();
        form.put("course_id", m.getRequestBody("1"));
        form.put("answer_type_id", m.getRequestBody("1"));
        form.put("find_teacher_type", m.getRequestBody(findType));
        // An "all" class names no teacher and sends 0; otherwise the teacher is sent by its
        // backend id, looked up from its code.
        form.put("teacher_id", m.getRequestBody(findType.equals("all") ? "0"
                : String.valueOf(Server.backend().teachers.byCode(teacherCode).id)));
        form.put("title", m.getRequestBody("کسرها"));
        // The new class id is read from the data of the awaited view-model response.
        int id = Server.await(new RequestClassViewModel(app).requestClass(form, null)).data.id;
        // The backend then records teacherCode as taking the class, which gives the found-teacher
        // screen a teacher to show and lets the class be accepted or cancelled.
        Server.backend().classes.teacherTake(id, teacherCode);
        return id;
    }

    /**
     * Builds the found-teacher screen for the intent and returns only after its class name has
     * been filled in, a sign that its details request has answered.
     */
    private static FoundTeacherActivity open(Intent intent) {
        FoundTeacherActivity f = Robolectric.buildActivity(FoundTeacherActivity.class, intent).setup().get();
        Server.idleUntil(() -> text(f, R.id.className).length() > 0);
        return f;
    }
}
