/*
 * Robolectric tests for ClassesActivity's list, and the helpers that ChatTest imports. signIn
 * stores a new student's login, newClass creates a class through the app's Retrofit API and moves
 * it on with the backend's teacher calls, row scrolls a RecyclerView to a position and waits for
 * its view holder, and text reads a TextView inside a row. The tests build ClassesActivity, wait
 * for the expected row count, then check rows, taps, the filter and cancelling against the
 * backend.
 */
package com.cyvivia.kakh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cyvivia.kakh.remote.data.RetrofitInstance;
import com.cyvivia.kakh.remote.data.models.Question;
import com.cyvivia.kakh.remote.data.request.RetrofitService;
import com.cyvivia.kakh.utils.Const;
import com.cyvivia.kakh.utils.SharedPref;
import com.cyvivia.kakh.view.activities.ChatActivity;
import com.cyvivia.kakh.view.activities.ClassesActivity;
import com.cyvivia.kakh.view.activities.FoundTeacherActivity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import backend.Backend;

/** The class list (Home's cardClasses → ClassesActivity): pages, filter, opening and cancelling. */
@RunWith(RobolectricTestRunner.class)
public class ClassesTest {

    /**
     * Counts sign-ins so that each student gets a new mobile; the first is 09130000001 under the
     * "0913%07d" format.
     */
    private static int mobiles;

    @After
    public void settle() {
        Server.settle();
    }

    @Test
    public void theListPagesAsItScrolls() throws IOException {
        String mobile = signIn();
        // Twelve classes against ten-row pages: the newest, "سوال 12", comes first, and "سوال 1"
        // arrives at index 11 on page 2.
        for (int i = 1; i <= 12; i++) newClass(mobile, "سوال " + i, "init");
        ClassesActivity activity = Robolectric.buildActivity(ClassesActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.list);
        Server.idleUntil(() -> list.getAdapter().getItemCount() == 10);

        View first = row(list, 0);
        assertEquals("ریاضی هفتم", text(first, R.id.txtName));
        assertEquals("سوال 12", text(first, R.id.txtTitle));
        assertTrue(text(first, R.id.date).length() > 0);
        // An init class gets the orange status circle.
        assertEquals(R.drawable.circle_status_orange,
                shadowOf(first.findViewById(R.id.viewStatus).getBackground()).getCreatedFromResId());

        RecyclerView.Adapter<?> adapter = list.getAdapter();
        // Scrolling far past the end makes the list ask for page 2.
        list.scrollBy(0, 100_000);
        Server.idleUntil(() -> list.getAdapter().getItemCount() == 12);
        // the next page joins the same list, which stays where it was scrolled
        assertSame(adapter, list.getAdapter());
        assertTrue(((LinearLayoutManager) list.getLayoutManager()).findFirstVisibleItemPosition() > 0);
        assertEquals("سوال 1", text(row(list, 11), R.id.txtTitle));
    }

    @Test
    public void aTapOpensEachStatusWhereItBelongs() throws IOException {
        String mobile = signIn();
        int doing = newClass(mobile, "در حال", "doing");
        int finished = newClass(mobile, "تمام", "finished");
        int pending = newClass(mobile, "منتظر تایید", "pending");
        // Newest first, so the rows read init, pending, finished, doing at positions 0 to 3.
        newClass(mobile, "منتظر مدرس", "init");
        ClassesActivity activity = Robolectric.buildActivity(ClassesActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.list);
        Server.idleUntil(() -> list.getAdapter().getItemCount() == 4);

        // An init class opens nothing; it only shows the waiting snackbar.
        row(list, 0).performClick(); // init
        Server.idleUntil(() -> activity.getString(R.string.waiting_for_teacher_accept).equals(Server.snackbar(activity)));
        assertEquals(null, shadowOf(activity).getNextStartedActivity());

        // A pending class opens FoundTeacherActivity with its id under CLASS_ID.
        row(list, 1).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(FoundTeacherActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(pending, next.getIntExtra(Const.CLASS_ID, 0));

        // Finished and doing classes both open the chat with the id under ID.
        for (int[] c : new int[][]{{2, finished}, {3, doing}}) {
            row(list, c[0]).performClick();
            next = shadowOf(activity).getNextStartedActivity();
            assertEquals(ChatActivity.class.getName(), next.getComponent().getClassName());
            assertEquals(c[1], next.getIntExtra(Const.ID, 0));
        }
    }

    @Test
    public void aFilterShowsOnlyThatStatusAndACancelAfterItReloads() throws IOException {
        String mobile = signIn();
        newClass(mobile, "در حال", "doing");
        int waiting = newClass(mobile, "منتظر", "init");
        ClassesActivity activity = Robolectric.buildActivity(ClassesActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.list);
        Server.idleUntil(() -> list.getAdapter().getItemCount() == 2);

        TextView filter = activity.findViewById(R.id.txtFilter);
        filter.performClick();
        // The pending option keeps only the init class and relabels the filter with init_class.
        ShadowDialog.getLatestDialog().findViewById(R.id.pending).performClick();
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("منتظر", text(row(list, 0), R.id.txtTitle));
        assertEquals(activity.getString(R.string.init_class), filter.getText().toString());

        row(list, 0).findViewById(R.id.cancelReuest).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
        // Cancelling sets canceled_by_student and returns the 15,000 that newClass credited.
        Server.idleUntil(() -> "canceled_by_student".equals(Server.backend().classes.lesson(waiting).status));
        assertEquals(15_000, Server.backend().student(mobile).wallet);
        Server.settle(); // and the app has its answer
        // The list reloads after the main looper runs one second on, showing both classes again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Server.idleUntil(() -> list.getAdapter().getItemCount() == 2);
    }

    @Test
    public void aClassWithItsTeacherImagesAndCourseSurvivesSerializing() throws Exception {
        int id = newClass(signIn(), "سوال", "pending", MultipartBody.Part.createFormData("images[]", "q.png",
                RequestBody.create(MediaType.parse("image/png"), new byte[]{1})));
        // The question is fetched straight through the Retrofit service, then written and read
        // back with Java serialization; the image URL, the teacher code and the course name must
        // all survive.
        Question question = RetrofitInstance.getInstance().getQuestionDetail(
                new SharedPref(RuntimeEnvironment.getApplication()).getToken(), id).execute().body().data.question;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        new ObjectOutputStream(bytes).writeObject(question);
        Question copy = (Question) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
        assertEquals(question.images.get(0).image_url, copy.images.get(0).image_url);
        assertEquals(question.teacher.profile_teacher.teacher_code, copy.teacher.profile_teacher.teacher_code);
        assertEquals(question.course.name, copy.course.name);
    }

    // ---- helpers ----

    /**
     * A new student, signed in as the app stores a login. Robolectric gives each test a fresh app but
     * keeps static fields, so the singletons that hold an earlier app's settings or snackbar are
     * dropped first, as a new process on a device starts without them.
     */
    static String signIn() {
        // Runs before anything reads the settings, so this test's SharedPref belongs to the new
        // app.
        Server.newProcess();
        String mobile = String.format("0913%07d", ++mobiles);
        SharedPref pref = new SharedPref(RuntimeEnvironment.getApplication());
        // The token the backend issues for this mobile becomes the app's stored login, which
        // newClass and the activities send.
        pref.setToken(Server.backend().authFor(mobile));
        pref.userMobile(mobile);
        return mobile;
    }

    /** A class of the student's, brought to the status through the app's API and the teacher's side. */
    static int newClass(String mobile, String title, String status, MultipartBody.Part... images) throws IOException {
        Backend b = Server.backend();
        // Credits 15,000 before each request; a cancel returns this amount, as ClassesTest checks.
        b.student(mobile).wallet += 15_000;
        String token = new SharedPref(RuntimeEnvironment.getApplication()).getToken();
        RetrofitService api = RetrofitInstance.getInstance();
        Map<String, RequestBody> form = new HashMap<>();
        form.put("course_id", part("1"));
        form.put("answer_type_id", part("1"));
        form.put("find_teacher_type", part("all"));
        form.put("title", part(title));
        form.put("body", part("متن " + title));
        // Creates the class through the app's own API, with the given image parts and the stored
        // token.
        int id = api.requestClass(token, form, Arrays.asList(images)).execute().body().data.id;
        // Each status returns as soon as it is reached: init after the request, pending once
        // teacher 1 takes it. Any other status is accepted, so "doing" skips endClass, and
        // "finished" is also ended with no surveys and 4 stars.
        if (status.equals("init")) return id;
        b.classes.teacherTake(id, 1);
        if (status.equals("pending")) return id;
        api.acceptClass(token, id).execute();
        if (status.equals("finished")) api.endClass(token, id, Collections.emptyList(), 4, "PATCH").execute();
        return id;
    }

    private static RequestBody part(String value) {
        // Plain-text multipart field, the form the class request sends.
        return RequestBody.create(MediaType.parse("text/plain"), value);
    }

    /** The row at a position, laid out. */
    static View row(RecyclerView list, int position) {
        // Scrolling first makes the position get laid out; the view holder exists only once it is
        // on screen.
        list.scrollToPosition(position);
        Server.idleUntil(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
