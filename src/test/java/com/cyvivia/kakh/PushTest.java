/*
 * Hands data messages straight to MyFirebaseMessagingService and checks what follows: the
 * notification text, its channel, the activity its content intent opens with the ID extra, and the
 * sound played. setUp seeds a new student through the backend that Server holds and stores the
 * login in SharedPref. Tests that need a running class request one through the app's Retrofit
 * client, then have it taken and moved to doing on the backend. Where an open ChatActivity or
 * RequestClassActivity handles a message, some tests check that no notification is posted.
 */
package com.cyvivia.kakh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cyvivia.kakh.remote.data.RetrofitInstance;
import com.cyvivia.kakh.utils.Const;
import com.cyvivia.kakh.utils.MyFirebaseMessagingService;
import com.cyvivia.kakh.utils.SharedPref;
import com.cyvivia.kakh.view.activities.ChannelActivity;
import com.cyvivia.kakh.view.activities.ChatActivity;
import com.cyvivia.kakh.view.activities.ClassesActivity;
import com.cyvivia.kakh.view.activities.MainActivity;
import com.cyvivia.kakh.view.activities.RequestClassActivity;
import com.cyvivia.kakh.view.dialogs.InfoDialog;
import com.google.firebase.messaging.RemoteMessage;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import backend.Backend;
import backend.Classes;
import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.junit.Before;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** Push messages handed to the app's messaging service, as the push service would deliver them. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /**
     * Gives each test its own mobile. The format pads the count to four digits, so the first call
     * gives 09151110001.
     */
    private static final AtomicInteger MOBILES = new AtomicInteger();
    /**
     * The app's raw sound as a resource URI. setUp registers it with ShadowMediaPlayer so the
     * players the app creates can load it.
     */
    private static final String SOUND = "android.resource://com.cyvivia.kakh/raw/alarm_sound";

    private Application app;
    private NotificationManager notifications;
    /**
     * Collects every MediaPlayer shadow created during a test, through the create listener set in
     * setUp.
     */
    private final List<ShadowMediaPlayer> players = new ArrayList<>();

    /**
     * A new student with a complete profile, signed in as the app stores a login. The repositories'
     * singletons (holding an earlier test's SharedPref) are dropped first, as a new process starts
     * without them. The device's media player knows the app's sound.
     */
    @Before
    public void setUp() {
        Backend b = Server.backend();
        Server.newProcess();
        app = RuntimeEnvironment.getApplication();
        notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        String mobile = String.format("0915111%04d", MOBILES.incrementAndGet());
        String token = b.authFor(mobile);
        Backend.Student s = b.student(mobile);
        s.name = "سارا";
        // Takes the first grade id in the catalog map's iteration order.
        s.grade_id = b.catalog.grades.keySet().iterator().next();
        SharedPref pref = new SharedPref(app);
        pref.setToken(token);
        pref.userName(s.name);
        pref.userMobile(mobile);
        pref.userGrade(s.grade_id);
        // MediaInfo(500, 0) gives the sound a 500 ms duration and no preparation delay, so a
        // player can start at once.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.parse(SOUND)), new ShadowMediaPlayer.MediaInfo(500, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
    }

    @After
    public void settle() {
        Server.settle();
    }

    @Test
    public void inboxAndAdminMessagesOpenTheMainScreenWithTheAppsSound() {
        // The raw resource must exist, or the sound URI would not resolve.
        assertTrue(app.getResources().getIdentifier("alarm_sound", "raw", app.getPackageName()) != 0);
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        audio.setStreamVolume(AudioManager.STREAM_RING, 5, 0); // the device's ringer is on
        // Both message types give the same kind of notification. cancelAll between pushes keeps
        // the check for exactly one notification in theNotification valid.
        for (String type : new String[]{"inbox", "message_admin_to_student"}) {
            push(type, 12, "پیام تازه", null);
            Notification shown = theNotification();
            assertEquals("پیام تازه", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
            assertEquals(MainActivity.class.getName(), target(shown).getComponent().getClassName());
            notifications.cancelAll();
        }
        // One player per push, each loaded with SOUND and left in the STARTED state.
        assertEquals(2, players.size());
        for (ShadowMediaPlayer player : players) {
            assertEquals(DataSource.toDataSource(app, Uri.parse(SOUND)), player.getDataSource());
            assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
        }
    }

    @Test
    public void eachChannelPostOpensItsOwnChannel() throws InterruptedException {
        push("channel_notify", 7, "کانال 7", null);
        Thread.sleep(5); // the service numbers a channel's notification by the clock's milliseconds
        push("channel_notify", 8, "کانال 8", null);
        // Two notifications remain rather than one replacing the other. Each opens
        // ChannelActivity, and its text ends with the ID extra it carries, for example id 7 with
        // the text built from 7.
        List<Notification> all = shadowOf(notifications).getAllNotifications();
        assertEquals(2, all.size());
        for (Notification shown : all) {
            Intent target = target(shown);
            assertEquals(ChannelActivity.class.getName(), target.getComponent().getClassName());
            assertEquals("کانال " + target.getIntExtra(Const.ID, 0),
                    shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        }
    }

    @Test
    public void eachTeacherMessageOpensItsOwnChatWhichCancelsIt() throws IOException {
        int first = classDoing(), second = classDoing();
        push("teacher_to_student_chat", first, "پیام مدرس", null);
        push("teacher_to_student_chat", second, "پیام مدرس", null);
        for (int id : new int[]{first, second}) {
            // Each notification is found by its class id, so a teacher message is posted under
            // that id.
            Intent target = target(shadowOf(notifications).getNotification(id));
            assertEquals(ChatActivity.class.getName(), target.getComponent().getClassName());
            assertEquals(id, target.getIntExtra(Const.ID, 0));
        }

        // Opening the chat from the first notification's intent cancels only that notification,
        // and the second stays.
        Robolectric.buildActivity(ChatActivity.class, target(shadowOf(notifications).getNotification(first))).setup();
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());
        assertNull(shadowOf(notifications).getNotification(first));
    }

    @Test
    public void aTeacherMessageReloadsTheOpenChatWithoutANotification() throws IOException {
        int id = classDoing();
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class,
                new Intent(app, ChatActivity.class).putExtra(Const.ID, id)).setup().get();
        RecyclerView messages = chat.findViewById(R.id.recyclerMessages);
        // The chat must finish loading and show zero messages before the teacher's reply is added.
        Server.idleUntil(() -> chat.findViewById(R.id.loading).getVisibility() == View.GONE);
        assertEquals(0, messages.getAdapter().getItemCount());

        // The reply is stored on the backend before the push, so the open chat's reload finds
        // exactly one message and no notification is posted.
        Server.backend().classes.teacherSend(id, "جواب سوال");
        push("teacher_to_student_chat", id, "جواب سوال", null);
        Server.idleUntil(() -> messages.getAdapter().getItemCount() == 1);
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
    }

    @Test
    public void anAcceptedRequestOpensTheChatFromTheWaitingScreenOrTheNotification() {
        // find_type "all" makes the notification open ChatActivity for the class id.
        push("accept_class_teacher", 41, "مدرس پیدا شد", "all");
        Intent target = target(theNotification());
        assertEquals(ChatActivity.class.getName(), target.getComponent().getClassName());
        assertEquals(41, target.getIntExtra(Const.ID, 0));

        RequestClassActivity waiting = Robolectric.buildActivity(RequestClassActivity.class).setup().get();
        // With the waiting screen open, the same kind of push finishes it and starts ChatActivity
        // with the new id.
        push("accept_class_teacher", 42, "مدرس پیدا شد", "all");
        Server.idleUntil(waiting::isFinishing);
        Intent chat = shadowOf(waiting).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(42, chat.getIntExtra(Const.ID, 0));
    }

    @Test
    public void anAcceptedSpecialRequestOrACanceledClassOpensTheClassList() {
        // An accepted "special" request and a canceled class both open ClassesActivity.
        push("accept_class_teacher", 43, "مدرس درخواست شما را پذیرفت", "special");
        assertEquals(ClassesActivity.class.getName(), target(theNotification()).getComponent().getClassName());
        notifications.cancelAll();

        push("cancel_class_teacher", 43, "کلاس لغو شد", null);
        assertEquals(ClassesActivity.class.getName(), target(theNotification()).getComponent().getClassName());
    }

    @Test
    public void noTeacherFoundIsShownOnTheWaitingScreenOrOpensTheMainScreen() {
        push("not_found_teacher", 44, "مدرسی پیدا نشد", null);
        assertEquals(MainActivity.class.getName(), target(theNotification()).getComponent().getClassName());
        notifications.cancelAll();

        // With the waiting screen open, the message appears in an InfoDialog instead of a
        // notification. Closing the dialog finishes the screen.
        RequestClassActivity waiting = Robolectric.buildActivity(RequestClassActivity.class).setup().get();
        push("not_found_teacher", 44, "مدرسی پیدا نشد", null);
        Server.idleUntil(() -> infoShowing() != null);
        InfoDialog info = infoShowing();
        assertTrue(((TextView) info.findViewById(R.id.info)).getText().toString().contains("مدرسی پیدا نشد"));
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
        info.close.performClick();
        assertTrue(waiting.isFinishing());
    }

    // ---- helpers ----

    /** Delivers one data message to a new instance of the app's messaging service. */
    private static void push(String type, int id, String message, String findType) {
        // find_type is added only when given. Each push builds and creates a new service instance.
        Map<String, String> data = new HashMap<>();
        data.put("id", String.valueOf(id));
        data.put("title", "کاخ");
        data.put("type", type);
        data.put("message", message);
        if (findType != null) data.put("find_type", findType);
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get()
                .onMessageReceived(new RemoteMessage("kakh", data, null));
    }

    /** The one notification showing, on the app's channel. */
    private Notification theNotification() {
        // Fails unless exactly one notification is showing, and it is on the my_channel_01
        // channel.
        List<Notification> all = shadowOf(notifications).getAllNotifications();
        assertEquals(1, all.size());
        assertEquals("my_channel_01", all.get(0).getChannelId());
        return all.get(0);
    }

    private static InfoDialog infoShowing() {
        // Scans every dialog shown so far and returns the first InfoDialog still showing, or null.
        for (Dialog d : ShadowDialog.getShownDialogs())
            if (d instanceof InfoDialog && d.isShowing()) return (InfoDialog) d;
        return null;
    }

    private static Intent target(Notification notification) {
        // The intent the notification's PendingIntent was built with, which names the activity it
        // starts.
        return shadowOf(notification.contentIntent).getSavedIntent();
    }

    /** A class of the signed-in student, requested through the app's Retrofit, taken and started. */
    private int classDoing() throws IOException {
        Backend b = Server.backend();
        Map<String, RequestBody> form = new HashMap<>();
        // Uses the first course and the first answer type in the catalog's iteration order.
        form.put("course_id", plain(b.catalog.courses.keySet().iterator().next()));
        form.put("answer_type_id", plain(b.catalog.answerTypes.keySet().iterator().next()));
        form.put("find_teacher_type", plain("all"));
        String token = new SharedPref(app).getToken();
        // Keys and values of the same map iterate in the same order, so the wallet gets exactly
        // the price of the answer type sent in the form.
        b.student(new SharedPref(app).userMobile()).wallet = b.catalog.answerTypes.values().iterator().next().price;
        // execute runs the request synchronously, and the new class id comes from the response
        // body.
        int id = RetrofitInstance.getInstance().requestClass(token, form, new ArrayList<>()).execute().body().data.id;
        b.classes.teacherTake(id, b.teachers.byId.keySet().iterator().next());
        // Status and start time are changed while holding the Backend's monitor, so code that
        // synchronizes on it sees both changes together.
        synchronized (b) {
            Classes.Lesson l = b.classes.byId.get(id);
            l.status = "doing";
            l.started_at = Backend.now();
        }
        return id;
    }

    private static RequestBody plain(Object value) {
        // Sends each form field as a text/plain body; String.valueOf turns ids into their decimal
        // text.
        return RequestBody.create(MediaType.parse("text/plain"), String.valueOf(value));
    }
}
