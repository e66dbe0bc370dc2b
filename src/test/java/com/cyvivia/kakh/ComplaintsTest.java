/*
 * Drives the complaint screens end to end under Robolectric, checking both the views and the
 * backend's complaint records. Each test signs in a new student, then builds finished classes and
 * complaints through the app's own Retrofit client and view model before opening ComplaintActivity
 * or NewComplaintActivity. Robolectric records activity starts without launching them, so the
 * tests take the next started intent from the activity's shadow and build that screen themselves.
 * Waiting goes through until(), which steps the main looper 20 ms per poll so that layout and
 * server replies land before a condition is read. finishedClass() and mine() lock on the backend
 * object while changing or reading its records.
 */
package com.cyvivia.kakh;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.cyvivia.kakh.remote.data.RetrofitInstance;
import com.cyvivia.kakh.remote.data.models.ResponseDataObject;
import com.cyvivia.kakh.utils.Const;
import com.cyvivia.kakh.utils.SharedPref;
import com.cyvivia.kakh.view.activities.ComplaintActivity;
import com.cyvivia.kakh.view.activities.MainActivity;
import com.cyvivia.kakh.view.activities.NewComplaintActivity;
import com.cyvivia.kakh.view.dialogs.ChooseClassDialog;
import com.cyvivia.kakh.view.dialogs.ConfirmSelectDialog;
import com.cyvivia.kakh.viewmodel.ComplaintViewModel;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import backend.Backend;
import backend.Classes;
import backend.Complaints;
import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.junit.Before;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Complaints: list, filter, new, view, edit and delete, through the screens against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ComplaintsTest {

    /**
     * Source of the mobile numbers handed out in setUp. It only grows, so each test signs in as a
     * student with a number not used by an earlier test.
     */
    private static final AtomicInteger MOBILES = new AtomicInteger();

    private Application app;
    private Backend.Student student;

    /**
     * A new student, signed in as the app stores a login. Robolectric keeps static fields between
     * tests, so the repositories' singletons (holding an earlier test's SharedPref) are dropped first,
     * as a new process starts without them.
     */
    @Before
    public void setUp() {
        Server.backend();
        Server.newProcess();
        app = RuntimeEnvironment.getApplication();
        // The counter is zero-padded to four digits: its first value gives the suffix 0001 and its
        // twelfth gives 0012, so every number has the same length.
        String mobile = String.format("0915110%04d", MOBILES.incrementAndGet());
        String token = Server.backend().authFor(mobile);
        // The backend's record for this number. mine() matches complaints against its id, and
        // finishedClass() sets its wallet.
        student = Server.backend().student(mobile);
        // what AuthorizeActivity stores after login
        SharedPref pref = new SharedPref(app);
        // Token and mobile are stored before any screen is built, and finishedClass() reads the
        // token back from here for its Retrofit call.
        pref.setToken(token);
        pref.userMobile(mobile);
    }

    @After
    public void settle() {
        Server.settle();
    }

    @Test
    public void complaintAboutAFinishedClassIsCreatedAndListed() {
        // The class exists before the list opens. That way the chooser below offers exactly one
        // class while the complaint list itself is still empty.
        int classId = finishedClass();
        ComplaintActivity list = Robolectric.buildActivity(ComplaintActivity.class).setup().get();
        // Waits for the list's empty-state view, the sign that the list screen has its answer with
        // no complaints in it.
        until(() -> list.findViewById(R.id.null_list).getVisibility() == View.VISIBLE);

        list.findViewById(R.id.btnNewComplaint).performClick();
        // The click only records the start. The form is built from that intent here, and start()
        // fails the test if no intent was sent.
        NewComplaintActivity form = start(NewComplaintActivity.class, shadowOf(list).getNextStartedActivity());
        form.findViewById(R.id.txtChooseClass).performClick();
        until(() -> ShadowDialog.getLatestDialog() instanceof ChooseClassDialog);
        RecyclerView classes = ShadowDialog.getLatestDialog().findViewById(R.id.list);
        // Only one class was made, so the dialog's list settles at one row. Its layoutClass view
        // is the tappable part.
        until(() -> classes.getChildCount() == 1);
        classes.getChildAt(0).findViewById(R.id.layoutClass).performClick();
        // Choosing the class writes a label containing its id into txtChooseClass.
        assertTrue(((TextView) form.findViewById(R.id.txtChooseClass)).getText().toString().contains(String.valueOf(classId)));

        ((EditText) form.findViewById(R.id.title)).setText("پاسخ ناقص");
        ((EditText) form.findViewById(R.id.body)).setText("مدرس به سوال پاسخ کامل نداد");
        form.findViewById(R.id.send).performClick();
        // peek leaves the intent in place to be consumed further down. The form starting its next
        // screen marks the send as finished.
        until(() -> shadowOf(form).peekNextStartedActivity() != null);
        // This student's only complaint, filed with the status init.
        Complaints.Complaint c = mine().get(0);
        assertEquals(classId, c.class_id);
        assertEquals("init", c.status);
        // Consumes the intent. It must name ComplaintActivity, the list to return to.
        Intent back = shadowOf(form).getNextStartedActivity();
        assertEquals(ComplaintActivity.class.getName(), back.getComponent().getClassName());

        // A new list instance, built from that intent, must lay out the complaint as a row.
        ComplaintActivity again = start(ComplaintActivity.class, back);
        RecyclerView rows = again.findViewById(R.id.list);
        until(() -> rows.getChildCount() == 1);
        View row = rows.getChildAt(0);
        assertEquals("پاسخ ناقص", text(row, R.id.title));
        assertEquals(String.valueOf(c.id), text(row, R.id.code));
        // The row's class label ends with the class id, and the code view shows the complaint id.
        assertTrue(text(row, R.id.className).endsWith(String.valueOf(classId)));
        assertFalse(text(row, R.id.date).isEmpty());
        // An init complaint tints its status icon gray with SRC_ATOP. PorterDuffColorFilter
        // equality compares both color and mode.
        assertEquals(new PorterDuffColorFilter(ContextCompat.getColor(app, R.color.colorGray), PorterDuff.Mode.SRC_ATOP),
                ((ImageView) row.findViewById(R.id.status)).getColorFilter());

        // Back from the list starts MainActivity rather than only closing.
        again.onBackPressed();
        assertEquals(MainActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void scrollingToTheBottomAddsTheNextPageBelowTheFirst() {
        // Runs PER_PAGE + 1 times, one complaint past a full page. With a page size of 10 that is
        // eleven complaints: ten on page one and one on page two.
        for (int i = 0; i <= Backend.PER_PAGE; i++) complain(finishedClass(), "شکایت " + i);
        ComplaintActivity list = Robolectric.buildActivity(ComplaintActivity.class).setup().get();
        RecyclerView rows = list.findViewById(R.id.list);
        // Waits for a full first page and for laid-out rows, since scrollBy moves nothing before
        // layout.
        until(() -> rows.getAdapter().getItemCount() == Backend.PER_PAGE && rows.getChildCount() > 0);

        // A distance far past the content, enough to reach the bottom and trigger the next page
        // load.
        rows.scrollBy(0, 100_000);
        // Growth by exactly one item shows that the second page was appended rather than replacing
        // the first.
        until(() -> rows.getAdapter().getItemCount() == Backend.PER_PAGE + 1);
        assertEquals("شکایت 10", text(rows.getChildAt(0), R.id.title));
    }

    @Test
    public void missingClassTitleOrBodyShowsItsMessageAndSendsNothing() {
        // Built with no extras, so no class is chosen.
        NewComplaintActivity empty = Robolectric.buildActivity(NewComplaintActivity.class).setup().get();
        empty.findViewById(R.id.send).performClick();
        // With nothing filled in, the class check comes first and its snackbar shows select_class.
        // Server.idleUntil is used directly here, without until()'s frame stepping.
        Server.idleUntil(() -> app.getString(R.string.select_class).equals(Server.snackbar(empty)));

        // from a finished class's chat: the class is chosen already
        int classId = finishedClass();
        // TYPE add marks a new complaint, as opposed to the update type the edit menu sends.
        NewComplaintActivity form = start(NewComplaintActivity.class, new Intent(app, NewComplaintActivity.class)
                .putExtra(Const.CLASS_ID, classId).putExtra(Const.CLASS_NAME, "ریاضی").putExtra(Const.TYPE, "add"));
        form.findViewById(R.id.send).performClick();
        // The class is present but the title is empty, so the title check is next.
        Server.idleUntil(() -> app.getString(R.string.enter_title).equals(Server.snackbar(form)));
        ((EditText) form.findViewById(R.id.title)).setText("عنوان");
        form.findViewById(R.id.send).performClick();
        // Only the body is missing now. Each check stops the send before anything reaches the
        // backend, which the next line confirms.
        Server.idleUntil(() -> app.getString(R.string.enter_body).equals(Server.snackbar(form)));
        assertTrue(mine().isEmpty());
    }

    @Test
    public void initComplaintIsEditedAndAnotherDeleted() {
        int edited = complain(finishedClass(), "قدیمی");
        int deleted = complain(finishedClass(), "حذفی");
        ComplaintActivity list = Robolectric.buildActivity(ComplaintActivity.class).setup().get();
        RecyclerView rows = list.findViewById(R.id.list);
        // Both rows must be laid out before their more buttons can be tapped.
        until(() -> rows.getChildCount() == 2);

        // newest first: row 0 is the one to delete, row 1 the one to edit
        AlertDialog menu = menu(rows.getChildAt(1));
        // An init complaint's menu has three items. Index 1 is edit and index 2 is delete, as the
        // clicks below use them.
        assertEquals(3, menu.getListView().getAdapter().getCount());
        shadowOf(menu).clickOnItem(1);
        Intent update = shadowOf(list).getNextStartedActivity();
        // TYPE update makes the form change the existing complaint instead of filing a new one, as
        // the title check on the edited id confirms.
        assertEquals("update", update.getStringExtra(Const.TYPE));
        NewComplaintActivity form = start(NewComplaintActivity.class, update);
        ((EditText) form.findViewById(R.id.title)).setText("جدید");
        form.findViewById(R.id.send).performClick();
        until(() -> shadowOf(form).peekNextStartedActivity() != null);
        // The backend record under the edited id now carries the new title.
        assertEquals("جدید", Server.backend().complaints.byId.get(edited).title);
        assertEquals(ComplaintActivity.class.getName(), shadowOf(form).getNextStartedActivity().getComponent().getClassName());

        // The first list instance is reused for the delete, so it has to refresh itself
        // afterwards.
        shadowOf(menu(rows.getChildAt(0))).clickOnItem(2);
        // Delete asks first through a ConfirmSelectDialog, and yes confirms it.
        ConfirmSelectDialog confirm = (ConfirmSelectDialog) ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.yes).performClick();
        // Waits for the backend removal and for the list to shrink to one row together.
        until(() -> !Server.backend().complaints.byId.containsKey(deleted) && rows.getChildCount() == 1);
        // The remaining row is the edited complaint, showing its new title.
        assertEquals("جدید", text(rows.getChildAt(0), R.id.title));
    }

    @Test
    public void aReviewedComplaintOffersViewOnly() {
        int id = complain(finishedClass(), "بررسی شده");
        Complaints.Complaint c = Server.backend().complaints.byId.get(id);
        // Status and refund are set on the backend record before the list loads it.
        c.status = "approved";
        c.refund = 1;
        ComplaintActivity list = Robolectric.buildActivity(ComplaintActivity.class).setup().get();
        RecyclerView rows = list.findViewById(R.id.list);
        until(() -> rows.getChildCount() == 1);

        AlertDialog menu = menu(rows.getChildAt(0));
        // A reviewed complaint's menu has a single item, and tapping it opens the form.
        assertEquals(1, menu.getListView().getAdapter().getCount());
        shadowOf(menu).clickOnItem(0);
        NewComplaintActivity view = start(NewComplaintActivity.class, shadowOf(list).getNextStartedActivity());
        // The form opens read-only: the send button is gone and both fields are disabled.
        assertEquals(View.GONE, view.findViewById(R.id.send).getVisibility());
        assertFalse(view.findViewById(R.id.title).isEnabled());
        assertFalse(view.findViewById(R.id.body).isEnabled());
        String status = ((TextView) view.findViewById(R.id.status)).getText().toString();
        // The status line starts with the approved text and ends with the refund text that matches
        // refund 1.
        assertTrue(status, status.startsWith(app.getString(R.string.approved_complaint)));
        assertTrue(status, status.endsWith(app.getString(R.string.with_refund_true)));
    }

    @Test
    public void theFilterKeepsOnlyItsStatus() {
        complain(finishedClass(), "اولی");
        int pending = complain(finishedClass(), "دومی");
        // Only the middle complaint is pending; the other two stay init.
        Server.backend().complaints.byId.get(pending).status = "pending";
        complain(finishedClass(), "سومی");
        ComplaintActivity list = Robolectric.buildActivity(ComplaintActivity.class).setup().get();
        RecyclerView rows = list.findViewById(R.id.list);
        // All three show before any filter is applied.
        until(() -> rows.getAdapter().getItemCount() == 3);

        TextView filter = list.findViewById(R.id.txtFilter);
        filter.performClick();
        // Picking pending in the filter dialog reloads the list with that status only.
        ShadowDialog.getLatestDialog().findViewById(R.id.pending).performClick();
        until(() -> rows.getAdapter().getItemCount() == 1 && rows.getChildCount() == 1);
        assertEquals("دومی", text(rows.getChildAt(0), R.id.title));
        // The filter label takes the chosen status's text.
        assertEquals(app.getString(R.string.pending), filter.getText().toString());

        filter.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.all).performClick();
        // all clears the filter, bringing the list back to three items.
        until(() -> rows.getAdapter().getItemCount() == 3);
    }

    // ---- helpers ----

    /** A class of this student, requested through the app's Retrofit, taken by a teacher and finished. */
    private int finishedClass() {
        // Each class uses the first course, the first answer type and the first teacher the
        // backend's maps yield.
        Backend b = Server.backend();
        Map<String, RequestBody> form = new HashMap<>();
        form.put("course_id", plain(b.catalog.courses.keySet().iterator().next()));
        form.put("answer_type_id", plain(b.catalog.answerTypes.keySet().iterator().next()));
        form.put("find_teacher_type", plain("all"));
        // The wallet is set equal to the price of the answer type chosen above.
        student.wallet = b.catalog.answerTypes.values().iterator().next().price;
        try {
            // Sent synchronously with the stored token and an empty file list. The new class id
            // comes from data in the response body.
            int id = RetrofitInstance.getInstance().requestClass(new SharedPref(app).getToken(), form, new ArrayList<>())
                    .execute().body().data.id;
            // After a teacher takes the class, it is marked finished under the backend's lock, the
            // same one mine() holds. Its start and finish both get a single now() value.
            b.classes.teacherTake(id, b.teachers.byId.keySet().iterator().next());
            synchronized (b) {
                Classes.Lesson l = b.classes.byId.get(id);
                l.status = "finished";
                l.started_at = l.finished_at = Backend.now();
            }
            return id;
        } catch (java.io.IOException e) {
            // Turns a network failure into a test failure, so callers declare no checked
            // exception.
            throw new AssertionError(e);
        }
    }

    private static RequestBody plain(Object value) {
        // Each multipart field is sent as text/plain with its value converted to a string, so ids
        // and words go out alike.
        return RequestBody.create(MediaType.parse("text/plain"), String.valueOf(value));
    }

    /** Files an init complaint through the app's view model; returns its id. */
    private int complain(int classId, String title) {
        // Waits for the view model's result. A failed filing fails the test with the server's
        // message.
        ResponseDataObject response = Server.await(new ComplaintViewModel(app).sendCompaint(classId, title, "متن"));
        assertTrue(response.message, response.success);
        // The new complaint is taken to be the last entry mine() returns.
        return mine().get(mine().size() - 1).id;
    }

    private List<Complaints.Complaint> mine() {
        // Copies the matching records into a new list under the backend lock, so later backend
        // changes do not alter its membership.
        List<Complaints.Complaint> out = new ArrayList<>();
        synchronized (Server.backend()) {
            for (Complaints.Complaint c : Server.backend().complaints.byId.values())
                if (c.student_id == student.id) out.add(c);
        }
        return out;
    }

    /** Waits for the server's answer, letting frames (layout) run meanwhile. */
    private static void until(BooleanSupplier condition) {
        // Each poll first advances the main looper 20 ms, running due tasks such as layout, and
        // then evaluates the condition.
        Server.idleUntil(() -> {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20));
            return condition.getAsBoolean();
        });
    }

    private static <T extends Activity> T start(Class<T> type, Intent intent) {
        // A screen that sent no intent fails here with a clear assertion rather than a later null
        // pointer.
        assertNotNull(intent);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static AlertDialog menu(View row) {
        // The row's more button opens the menu, and the latest AlertDialog shown is returned.
        row.findViewById(R.id.more).performClick();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
