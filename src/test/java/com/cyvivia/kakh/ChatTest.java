/*
 * Robolectric tests that drive ChatActivity against the in-process backend from Server. Every test
 * creates a student and a class with ClassesTest's signIn and newClass, and seeds teacher messages
 * or files on the backend directly. Most tests then open the chat through open, which builds the
 * activity and waits until the loading view hides and the expected number of rows shows. Tests act
 * by clicking views and dialog buttons, then check both the screen (rows via row, dialogs via
 * shown) and the backend's stored lesson, messages and files. The controller field keeps the
 * activity last built so lifecycle tests can pause, resume and destroy that same activity.
 */
package com.cyvivia.kakh;

import static com.cyvivia.kakh.ClassesTest.newClass;
import static com.cyvivia.kakh.ClassesTest.row;
import static com.cyvivia.kakh.ClassesTest.signIn;
import static com.cyvivia.kakh.RequestClassTest.scrollThrough;
import static com.cyvivia.kakh.Server.snackbar;
import static com.cyvivia.kakh.ClassesTest.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import com.cyvivia.kakh.utils.Const;
import com.cyvivia.kakh.view.activities.ChatActivity;
import com.cyvivia.kakh.view.activities.ClassesActivity;
import com.cyvivia.kakh.view.activities.NewComplaintActivity;
import com.cyvivia.kakh.view.activities.VideoActivity;
import com.cyvivia.kakh.view.dialogs.AddPaymentDialog;
import com.cyvivia.kakh.view.dialogs.AudioPlayerDialog;
import com.cyvivia.kakh.view.dialogs.ImagePreviewDialog;
import com.cyvivia.kakh.view.dialogs.InfoDialog;
import com.cyvivia.kakh.view.dialogs.RecordingDialog;
import com.cyvivia.kakh.view.dialogs.SurveyDialog;
import com.willy.ratingbar.ScaleRatingBar;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.IntStream;

import okhttp3.Dispatcher;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import backend.Backend;
import backend.Catalog;
import backend.Classes;

import droidninja.filepicker.FilePickerActivity;

/** A class's chat (ChatActivity, MessagesAdapter and its dialogs), and ending, repeating, complaining. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {

    /**
     * Eight-byte content for the files these tests upload or seed, so each round trip is checked
     * with assertArrayEquals against the same array.
     */
    private static final byte[] BYTES = {1, 2, 3, 4, 5, 6, 7, 8};

    /**
     * Robolectric's application for the running test; used to build intents, grant permissions,
     * send broadcasts and find the files directory that downloads land in.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Server's backend model. Tests read and change it directly, and some synchronize on it to
     * hold back the server's answers.
     */
    private final Backend backend = Server.backend();
    /**
     * Set by open, and directly by the paging-download test, so lifecycle calls reach the activity
     * that the test is checking.
     */
    private ActivityController<ChatActivity> controller;

    @After
    public void settle() {
        // Runs after every test, the same call several tests also make mid-test before checking
        // the app's final state.
        Server.settle();
    }

    @Test
    public void theChatShowsTheQuestionAndBothSidesAndSendsText() throws IOException {
        // The single image part is why picsLis must hold exactly one item; "doing" makes newClass
        // take and accept the class, so the chat is open for sending.
        int id = newClass(signIn(), "حل معادله", "doing", MultipartBody.Part.createFormData("images[]", "q.png",
                RequestBody.create(MediaType.parse("image/png"), BYTES)));
        // open waits for exactly this one message before the checks start.
        backend.classes.teacherSend(id, "سلام، سوالت را دیدم");
        ChatActivity chat = open(id, 1);
        RecyclerView list = chat.findViewById(R.id.recyclerMessages);

        assertEquals("حل معادله", label(chat.findViewById(R.id.questionTitle)));
        // newClass posts "متن " + title as the body, so the description is that prefix followed by
        // the title.
        assertEquals("متن حل معادله", label(chat.findViewById(R.id.descriptionQuestion)));
        assertEquals(1, ((RecyclerView) chat.findViewById(R.id.picsLis)).getAdapter().getItemCount());
        // newClass always asks for course_id 1, and the course name shown is this one.
        assertEquals("ریاضی هفتم", label(chat.findViewById(R.id.txtName)));
        // A doing class gets the green status circle; ClassesTest checks the orange one for an
        // init class.
        assertEquals(R.drawable.circle_status_green,
                shadowOf(chat.findViewById(R.id.viewStatus).getBackground()).getCreatedFromResId());
        assertEquals(Const.TYPE_TEACHER, list.getAdapter().getItemViewType(0));
        assertEquals("سلام، سوالت را دیدم", text(row(list, 0), R.id.txtMessage));

        EditText box = chat.findViewById(R.id.edtChatText);
        // Six letters go in; deleting the range 5 to 6 removes only the doubled last letter,
        // leaving the five-letter "ممنون", which is what must be sent.
        box.setText("ممنونن");
        box.getText().delete(5, 6); // a backspace leaves text, so Send stays
        assertEquals(View.VISIBLE, chat.findViewById(R.id.btnSend).getVisibility());
        chat.findViewById(R.id.btnSend).performClick();
        // The sent text appears as a second row after the teacher's message, on the student's side
        // of the adapter.
        Server.idleUntil(() -> list.getAdapter().getItemCount() == 2);
        assertEquals(Const.TYPE_STUDENT, list.getAdapter().getItemViewType(1));
        assertEquals("ممنون", text(row(list, 1), R.id.txtMessage));
        assertTrue(text(row(list, 1), R.id.txtTime).length() > 0);
        // The box is emptied only after a send succeeds; the refused-send test checks that the
        // text stays.
        assertEquals("", box.getText().toString());

        chat.findViewById(R.id.classDetails).performClick();
        // The class details dialog must name the title, the course and the status text of a doing
        // class.
        String details = label(shown(InfoDialog.class).findViewById(R.id.info));
        assertTrue(details, details.contains("حل معادله") && details.contains("ریاضی هفتم")
                && details.contains("در حال برگزاری"));
    }

    @Test
    public void aLongChatJoinsItsPagesAsItScrollsAndASentTextShowsAtItsEnd() throws IOException {
        int id = newClass(signIn(), "تمرین‌ها", "doing");
        // Messages are numbered 1 to 13, so row i must read "تمرین " + (i + 1); with ten a page,
        // rows 0 to 9 come from page 1 and rows 10 to 12 from page 2.
        for (int i = 1; i <= 13; i++) backend.classes.teacherSend(id, "تمرین " + i);
        // Built without open: scrollToTheEnd does the waiting, scrolling until all 13 rows are
        // joined.
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class,
                new Intent(app, ChatActivity.class).putExtra(Const.ID, id)).setup().get();
        RecyclerView list = chat.findViewById(R.id.recyclerMessages);
        scrollToTheEnd(chat, 13); // the server's pages hold ten
        for (int i = 0; i < 13; i++) assertEquals("تمرین " + (i + 1), text(row(list, i), R.id.txtMessage));

        ((EditText) chat.findViewById(R.id.edtChatText)).setText("حل شد");
        chat.findViewById(R.id.btnSend).performClick();
        // The send is done once the backend holds 14 messages and the loading view is hidden again
        // after the chat reloads.
        Server.idleUntil(() -> backend.classes.lesson(id).messages.size() == 14
                && chat.findViewById(R.id.loading).getVisibility() == View.GONE);
        assertEquals("تمرین 1", text(row(list, 0), R.id.txtMessage)); // again from page 1
        // After the reload only page 1 is shown, so scrolling must join page 2 again to reach 10 +
        // 4 = 14 rows.
        scrollToTheEnd(chat, 14);
        for (int i = 0; i < 13; i++) assertEquals("تمرین " + (i + 1), text(row(list, i), R.id.txtMessage));
        // The new message is the 14th, at index 13, and it is on the student's side.
        assertEquals(Const.TYPE_STUDENT, list.getAdapter().getItemViewType(13));
        assertEquals("حل شد", text(row(list, 13), R.id.txtMessage));
    }

    @Test
    public void aPhotoGoesThroughThePermissionThePickerAndThePreview() throws IOException {
        int id = newClass(signIn(), "عکس", "doing");
        ChatActivity chat = open(id, 0);

        // The camera button asks for storage and camera with request code 123. Robolectric shows
        // no prompt, so the test grants both on the app and delivers the permission result itself.
        chat.findViewById(R.id.btnCamera).performClick();
        assertEquals(123, shadowOf(chat).getLastRequestedPermission().requestCode);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        chat.onRequestPermissionsResult(123, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        // Once permission is granted, the file picker is started for a result with request code
        // 233.
        ShadowActivity.IntentForResult picker = shadowOf(chat).getNextStartedActivityForResult();
        assertEquals(FilePickerActivity.class.getName(), picker.intent.getComponent().getClassName());
        assertEquals(233, picker.requestCode);

        // A real file in the cache directory, so the path the picker returns points at the known
        // bytes.
        File photo = new File(app.getCacheDir(), "board.jpg");
        Files.write(photo.toPath(), BYTES);
        // The picker's answer carries the chosen paths under SELECTED_PHOTOS; the chat shows them
        // in ImagePreviewDialog before uploading.
        shadowOf(chat).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("SELECTED_PHOTOS", new ArrayList<>(Arrays.asList(photo.getPath()))));
        shown(ImagePreviewDialog.class).findViewById(R.id.submit).performClick();

        // The success toast marks the end of the upload, so the backend is read only after it.
        Server.idleUntil(() -> chat.getString(R.string.success_upload).equals(ShadowToast.getTextOfLatestToast()));
        // The class had no messages before, so the upload is message 0, and its stored file must
        // hold exactly BYTES.
        Classes.ChatMessage sent = backend.classes.lesson(id).messages.get(0);
        assertEquals("image", sent.message_type);
        assertArrayEquals(BYTES, backend.files.get(sent.file_name).data);
    }

    @Test
    public void aRecordingIsPlayedBackAndSent() throws IOException {
        int id = newClass(signIn(), "صدا", "doing");
        ChatActivity chat = open(id, 0);
        // Granted up front, so the record button opens the dialog without a permission request.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);

        chat.findViewById(R.id.btnVoiceRecord).performClick();
        RecordingDialog recording = shown(RecordingDialog.class);
        // MediaRecorder is the device's: here the test puts the recorded sound where the dialog records
        String path = chat.getExternalCacheDir().getAbsolutePath() + chat.getString(R.string.default_audio_name);
        Files.write(new File(path).toPath(), BYTES);
        // Tells ShadowMediaPlayer that the path holds 1000 ms of audio with no preparation delay,
        // so playback in the dialog can prepare it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(1000, 0));
        // The first stop ends the recording and turns the same button into the send button, whose
        // label is checked next.
        recording.findViewById(R.id.btnStop).performClick();
        assertEquals("ارسال", label(recording.findViewById(R.id.btnStop)));
        // startStop plays the recording back; the following click on btnStop then sends it.
        recording.findViewById(R.id.startStop).performClick();
        recording.findViewById(R.id.btnStop).performClick();

        // The single stored message must be audio with the written bytes.
        Server.idleUntil(() -> backend.classes.lesson(id).messages.size() == 1);
        Classes.ChatMessage sent = backend.classes.lesson(id).messages.get(0);
        assertEquals("audio", sent.message_type);
        assertArrayEquals(BYTES, backend.files.get(sent.file_name).data);
    }

    @Test
    public void onesOwnMessageIsDeleted() throws IOException {
        int id = newClass(signIn(), "حذف", "doing");
        ChatActivity chat = open(id, 0);
        ((EditText) chat.findViewById(R.id.edtChatText)).setText("اشتباه فرستادم");
        chat.findViewById(R.id.btnSend).performClick();
        RecyclerView list = chat.findViewById(R.id.recyclerMessages);
        Server.idleUntil(() -> list.getAdapter().getItemCount() == 1);

        // Only one's own rows carry the delete control; the confirmation dialog's yes button makes
        // the server call.
        row(list, 0).findViewById(R.id.delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
        Server.idleUntil(() -> backend.classes.lesson(id).messages.isEmpty());
        Server.settle(); // and the app has its answer
        // After settling, the row is gone from the app's list as well as from the backend.
        assertEquals(0, list.getAdapter().getItemCount());
    }

    @Test
    public void aTeachersFilesDownloadAndOpen() throws IOException {
        int id = newClass(signIn(), "فایل", "doing");
        // One file each of image, audio and video, so the loop below hits all three download paths
        // and the taps after it hit all three viewers.
        backend.classes.teacherSendFile(id, "board.png", BYTES, "image");
        backend.classes.teacherSendFile(id, "voice.mp3", BYTES, "audio");
        backend.classes.teacherSendFile(id, "film.mp4", BYTES, "video");
        ChatActivity chat = open(id, 3);
        RecyclerView list = chat.findViewById(R.id.recyclerMessages);
        // Storage is granted here; the next test checks that a download also works without it.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        File[] files = new File[3];
        // The first tap on each row downloads the file into the app's files directory under the
        // backend's file name; each file is awaited and compared with BYTES before the next tap.
        for (int i = 0; i < 3; i++) {
            String name = backend.classes.lesson(id).messages.get(i).file_name;
            assertEquals(name, text(row(list, i), R.id.txtFileName));
            files[i] = new File(app.getFilesDir(), name);
            row(list, i).findViewById(R.id.layoutFile).performClick();
            File file = files[i];
            Server.idleUntil(file::exists);
            assertArrayEquals(BYTES, Files.readAllBytes(file.toPath()));
        }
        // The downloaded audio file is given a 1000 ms duration so AudioPlayerDialog can prepare
        // it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(files[1].getPath()), new ShadowMediaPlayer.MediaInfo(1000, 0));

        // A second tap on a row already downloaded opens it by type: an image in
        // ImagePreviewDialog, audio in AudioPlayerDialog with the file's name, video in
        // VideoActivity with the absolute path under VIDEO_PATH.
        row(list, 0).findViewById(R.id.layoutFile).performClick();
        assertNotNull(shown(ImagePreviewDialog.class));
        row(list, 1).findViewById(R.id.layoutFile).performClick();
        assertEquals(files[1].getName(), label(shown(AudioPlayerDialog.class).findViewById(R.id.fileName)));
        row(list, 2).findViewById(R.id.layoutFile).performClick();
        Intent video = shadowOf(chat).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), video.getComponent().getClassName());
        assertEquals(files[2].getAbsolutePath(), video.getStringExtra(Const.VIDEO_PATH));
        // Building VideoActivity from that intent checks that it sets up from the path without
        // failing.
        Robolectric.buildActivity(VideoActivity.class, video).setup();
    }

    @Test
    public void aFileDownloadsWithoutTheStoragePermission() throws IOException {
        int id = newClass(signIn(), "بی اجازه", "doing");
        backend.classes.teacherSendFile(id, "board.png", BYTES, "image");
        ChatActivity chat = open(id, 1);
        // No permission is granted in this test, yet the file must still land in the app's files
        // directory.
        File file = new File(app.getFilesDir(), backend.classes.lesson(id).messages.get(0).file_name);
        row(chat.findViewById(R.id.recyclerMessages), 0).findViewById(R.id.layoutFile).performClick();
        Server.idleUntil(file::exists);
    }

    @Test
    public void aTapOnAnotherFileLeavesThePausedDownloadPaused() throws IOException {
        int id = newClass(signIn(), "دو فایل", "doing");
        backend.classes.teacherSendFile(id, "a.png", BYTES, "image");
        backend.classes.teacherSendFile(id, "b.png", BYTES, "image");
        ChatActivity chat = open(id, 2);
        RecyclerView list = chat.findViewById(R.id.recyclerMessages);
        // Both files share the files directory, named after their own messages.
        File first = new File(app.getFilesDir(), backend.classes.lesson(id).messages.get(0).file_name);
        File second = new File(app.getFilesDir(), backend.classes.lesson(id).messages.get(1).file_name);
        // Row 0's download is driven through Server.startThenPause before row 1 is tapped.
        Server.startThenPause(row(list, 0).findViewById(R.id.layoutFile));
        row(list, 1).findViewById(R.id.layoutFile).performClick();
        // Row 1 is done only when its file exists and its row is enabled again; the first file
        // must still be absent, so the paused download did not resume.
        Server.idleUntil(() -> second.exists() && row(list, 1).findViewById(R.id.layoutFile).isEnabled());
        assertFalse(first.exists());
    }

    @Test
    public void theNextPageJoiningDuringADownloadPutsItsProgressOnNoOtherRow() throws Exception {
        int id = newClass(signIn(), "سیزده فایل", "doing");
        // Thirteen files make row 9 the last of the first ten-row page, with rows 10 to 12
        // arriving on page 2.
        for (int i = 0; i < 13; i++) backend.classes.teacherSendFile(id, "p" + i + ".png", BYTES, "image");
        // The file of message 9, the row whose download is started, paused and resumed.
        File file = new File(app.getFilesDir(), backend.classes.lesson(id).messages.get(9).file_name);
        // The HTTP dispatcher, whose running-call count shows when the first page has been
        // answered.
        Dispatcher calls = Server.calls();
        synchronized (backend) { // the server answers nothing until each such block ends
            controller = Robolectric.buildActivity(ChatActivity.class,
                    new Intent(app, ChatActivity.class).putExtra(Const.ID, id)).setup();
        }
        // Polls every 10 ms, for at most 10 seconds, until no call is running.
        for (long end = System.currentTimeMillis() + 10_000; calls.runningCallsCount() > 0
                && System.currentTimeMillis() < end; ) Thread.sleep(10); // the first page is answered, not yet shown
        RecyclerView list = controller.get().findViewById(R.id.recyclerMessages);
        View tapped;
        synchronized (backend) { // a slow network: the second page comes after the tap
            // Waits for the first page's ten rows before row 9 is tapped.
            Server.idleUntil(() -> list.getAdapter().getItemCount() == 10);
            tapped = row(list, 9);
            tapped.findViewById(R.id.layoutFile).performClick();
            Server.idleUntil(tapped.findViewById(R.id.layoutFile)::isEnabled); // started
            tapped.findViewById(R.id.layoutFile).performClick(); // paused
        }
        // Outside the block the second page can arrive, bringing the list to 13 rows while the
        // download is paused.
        Server.idleUntil(() -> list.getAdapter().getItemCount() == 13);

        synchronized (backend) {
            // row(list, 9) is fetched again because the page join may have rebound the list; only
            // the tapped row may then show a progress bar.
            row(list, 9).findViewById(R.id.layoutFile).performClick(); // resumed
            Server.idleUntil(() -> tapped.findViewById(R.id.downloadProgress).getVisibility() == View.VISIBLE);
            for (int i = 0; i < 13; i++)
                if (i != 9) assertEquals(View.GONE, row(list, i).findViewById(R.id.downloadProgress).getVisibility());
        }
        // The download must finish, and no row may stay disabled after the pages joined.
        Server.idleUntil(() -> file.exists() && IntStream.range(0, 13) // and no row is left disabled
                .allMatch(i -> row(list, i).findViewById(R.id.layoutFile).isEnabled()));
    }

    @Test
    public void aCheckedSurveyOptionStaysOnItsOwnRowWhileTheListScrolls() throws IOException {
        // Twelve extra strength options, ids 101 to 112, make the grid long enough that its rows
        // are recycled while scrolling.
        List<Catalog.Survey> texts = backend.catalog.seed.survey_texts;
        synchronized (backend) {
            for (int i = 101; i <= 112; i++) {
                Catalog.Survey s = new Catalog.Survey();
                s.id = i;
                s.title = "گزینه " + i;
                s.survey_type = "strength";
                texts.add(s);
            }
        }
        // The finally block removes every option with an id above 100, so later tests see the seed
        // unchanged.
        try {
            int id = newClass(signIn(), "نظرسنجی", "doing");
            ChatActivity chat = open(id, 0);
            // Ending the class asks for confirmation; the end button then shows the SurveyDialog.
            chat.findViewById(R.id.endClass).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.end).performClick();
            RecyclerView options = shown(SurveyDialog.class).findViewById(R.id.gridStrength);
            row(options, 0).findViewById(R.id.title).performClick();
            // scrollThrough visits each bound row; only the row at adapter position 0 may be
            // checked, whichever view now shows it.
            scrollThrough(options, option -> assertEquals(options.getChildAdapterPosition(option) == 0,
                    ((CheckBox) option.findViewById(R.id.title)).isChecked()));
        } finally {
            synchronized (backend) {
                texts.removeIf(s -> s.id > 100);
            }
        }
    }

    @Test
    public void theFavouriteAddsAndRemovesTheTeacher() throws IOException {
        String mobile = signIn();
        int id = newClass(mobile, "علاقه", "doing");
        ChatActivity chat = open(id, 0);

        // newClass gives every class to teacher 1, so the favourite toggles that id on the
        // student's list; the first tap adds it, the second removes it.
        chat.findViewById(R.id.favourite).performClick();
        Server.idleUntil(() -> chat.getString(R.string.teacher_add_fav).equals(snackbar(chat)));
        assertTrue(backend.student(mobile).favorites.contains(1));
        chat.findViewById(R.id.favourite).performClick();
        Server.idleUntil(() -> !backend.student(mobile).favorites.contains(1));
    }

    @Test
    public void aMessageToAClassNoLongerDoingShowsTheServersRefusal() throws IOException {
        int id = newClass(signIn(), "لغو", "doing");
        ChatActivity chat = open(id, 0);
        // Cancelled on the backend after the chat has opened, so the app still shows the class as
        // doing.
        backend.classes.teacherCancel(id);

        EditText box = chat.findViewById(R.id.edtChatText);
        box.setText("هنوز هستید؟");
        chat.findViewById(R.id.btnSend).performClick();
        // The server's refusal text is shown in a snackbar; the typed text stays in the box and
        // nothing is stored.
        Server.idleUntil(() -> "امکان ارسال پیام در این کلاس وجود ندارد".equals(snackbar(chat)));
        assertEquals("هنوز هستید؟", box.getText().toString());
        assertTrue(backend.classes.lesson(id).messages.isEmpty());
    }

    @Test
    public void aBroadcastReloadsTheOpenChatAndPauseUnregistersIt() throws IOException {
        int id = newClass(signIn(), "اعلان", "doing");
        ChatActivity chat = open(id, 0);
        RecyclerView list = chat.findViewById(R.id.recyclerMessages);

        backend.classes.teacherSend(id, "پیام تازه");
        // A broadcast with the unique_name action and the class id makes the open chat reload and
        // pick up the teacher's new message.
        app.sendBroadcast(new Intent("unique_name").putExtra(Const.ID, id));
        Server.idleUntil(() -> list.getAdapter().getItemCount() == 1);

        // Pausing must unregister the receiver and resuming must register it again; after back and
        // destroy none may remain.
        controller.pause();
        assertFalse(listening());
        controller.resume();
        assertTrue(listening());
        chat.onBackPressed();
        controller.pause().stop().destroy();
        assertFalse(listening());
    }

    @Test
    public void endingWithARatingAndASurveyFinishesTheClass() throws IOException {
        int id = newClass(signIn(), "پایان", "doing");
        ChatActivity chat = open(id, 0);

        chat.findViewById(R.id.endClass).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.end).performClick();
        SurveyDialog survey = shown(SurveyDialog.class);
        ((ScaleRatingBar) survey.findViewById(R.id.ratingBar)).setRating(4);
        row(survey.findViewById(R.id.gridStrength), 1).findViewById(R.id.title).performClick(); // survey 2
        survey.findViewById(R.id.negativePoints).performClick();
        row(survey.findViewById(R.id.gridWeekens), 0).findViewById(R.id.title).performClick(); // survey 4
        survey.findViewById(R.id.confirm).performClick();

        Server.idleUntil(() -> "finished".equals(backend.classes.lesson(id).status));
        Server.settle(); // and the app has its answer
        assertEquals(4, backend.classes.lesson(id).star);
        // The backend stores the chosen surveys as 4 then 2.
        assertEquals(Arrays.asList(4, 2), backend.classes.lesson(id).surveys);
        // The move to ClassesActivity happens only after the main looper runs two seconds on.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(ClassesActivity.class.getName(), shadowOf(chat).getNextStartedActivity().getComponent().getClassName());
        assertTrue(chat.isFinishing());
    }

    @Test
    public void aFinishedClassIsRepeatedAndOffersAComplaint() throws IOException {
        String mobile = signIn();
        int id = newClass(mobile, "تکرار", "finished");
        // Sets the wallet to exactly 15,000, so the repeat below spends it down to 0.
        backend.student(mobile).wallet = 15_000;
        ChatActivity chat = open(id, 0);
        // A finished class cannot take new messages, so the text box is disabled.
        assertFalse(chat.findViewById(R.id.edtChatText).isEnabled());

        chat.findViewById(R.id.repeatClass).performClick();
        InfoDialog done = shown(InfoDialog.class);
        assertTrue(label(done.findViewById(R.id.info)).contains(chat.getString(R.string.request_successfull)));
        assertEquals(0, backend.student(mobile).wallet);
        // The repeat is a new lesson pointing back through repeated_from, waiting in init.
        Classes.Lesson again = backend.classes.byId.values().stream().filter(l -> l.repeated_from == id).findFirst().get();
        assertEquals("init", again.status);
        // Closing the success dialog returns to the class list.
        done.findViewById(R.id.close).performClick();
        assertEquals(ClassesActivity.class.getName(), shadowOf(chat).getNextStartedActivity().getComponent().getClassName());

        chat.findViewById(R.id.complaintRequest).performClick();
        Intent complaint = shadowOf(chat).getNextStartedActivity();
        assertEquals(NewComplaintActivity.class.getName(), complaint.getComponent().getClassName());
        // The complaint screen gets the class under CLASS_ID, not under ID as the chat does.
        assertEquals(id, complaint.getIntExtra(Const.CLASS_ID, 0));
    }

    @Test
    public void aRepeatOfADoingClassEndsItFirstAndAShortWalletOffersTheTopUp() throws IOException {
        String mobile = signIn();
        int id = newClass(mobile, "تمدید", "doing");
        ChatActivity chat = open(id, 0);

        // For a doing class, repeat first asks to end it and shows the survey, confirmed here with
        // no choices.
        chat.findViewById(R.id.repeatClass).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.end).performClick();
        shown(SurveyDialog.class).findViewById(R.id.confirm).performClick();
        Server.idleUntil(() -> "finished".equals(backend.classes.lesson(id).status));
        Server.settle(); // and the app has its answer
        // The repeat request follows only after the main looper runs two seconds on.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        // No top-up is made in this test, so the repeat is refused for a short wallet.
        InfoDialog refused = shown(InfoDialog.class);
        assertTrue(label(refused.findViewById(R.id.info)).contains("موجودی کیف پول شما کافی نیست"));
        // On this refusal the close button reads charge_wallet, and tapping it opens
        // AddPaymentDialog.
        TextView topUp = refused.findViewById(R.id.close);
        assertEquals(chat.getString(R.string.charge_wallet), topUp.getText().toString());
        topUp.performClick();
        assertNotNull(shown(AddPaymentDialog.class));
    }

    // ---- helpers ----

    /** Opens the chat as the class list does, and waits for its messages. */
    private ChatActivity open(int classId, int messages) {
        // Stored in controller so lifecycle tests act on the same activity that is returned.
        controller = Robolectric.buildActivity(ChatActivity.class,
                new Intent(app, ChatActivity.class).putExtra(Const.ID, classId)).setup();
        ChatActivity chat = controller.get();
        RecyclerView list = chat.findViewById(R.id.recyclerMessages);
        // Both conditions matter: the count alone could match before loading ends, and a reload
        // could then change it.
        Server.idleUntil(() -> chat.findViewById(R.id.loading).getVisibility() == View.GONE
                && list.getAdapter().getItemCount() == messages);
        return chat;
    }

    /** Scrolls the chat to its bottom until it shows that many messages and loads no more. */
    private static void scrollToTheEnd(ChatActivity chat, int messages) {
        // Each poll scrolls the outer NestedScrollView to its child's full height, which makes the
        // chat load the next page; polling stops once the count matches and loading has ended.
        NestedScrollView scroll = chat.findViewById(R.id.nestedScroll);
        RecyclerView list = chat.findViewById(R.id.recyclerMessages);
        Server.idleUntil(() -> {
            scroll.scrollTo(0, scroll.getChildAt(0).getHeight());
            return list.getAdapter().getItemCount() == messages
                    && chat.findViewById(R.id.loading).getVisibility() == View.GONE;
        });
    }

    private static String label(View view) {
        return ((TextView) view).getText().toString();
    }

    private boolean listening() {
        // True while any registered receiver's filter has the unique_name action that the chat
        // listens for.
        return shadowOf(app).getRegisteredReceivers().stream()
                .anyMatch(r -> r.intentFilter.hasAction("unique_name"));
    }

    /** The latest showing dialog of that type, once there is one. */
    private static <T extends Dialog> T shown(Class<T> type) {
        // Polls until a dialog of that type is showing, then returns it.
        Server.idleUntil(() -> latest(type) != null);
        return latest(type);
    }

    private static <T extends Dialog> T latest(Class<T> type) {
        T found = null;
        // Goes through every dialog shown so far and keeps the last one of the type still showing,
        // so the newest wins; it returns null if there is none.
        for (Dialog d : ShadowDialog.getShownDialogs()) if (type.isInstance(d) && d.isShowing()) found = type.cast(d);
        return found;
    }
}
