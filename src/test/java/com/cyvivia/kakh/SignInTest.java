/*
 * Exercises starting the app, signing in with a mobile and a code, and signing out, against the
 * backend from Server. Each test seeds a student and a token in the backend and in SharedPref,
 * builds SplashActivity, AuthorizeActivity or MainActivity, and waits on the main looper for the
 * started intent, dialog or snackbar. The backend's version fields are shared state: setUp sets
 * them and tearDown sets them back, so tests may change them freely. Mobiles come from one
 * counter, which keeps every test's student new.
 */
package com.cyvivia.kakh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.cyvivia.kakh.remote.data.models.ResponseDataObject;
import com.cyvivia.kakh.utils.Const;
import com.cyvivia.kakh.utils.SharedPref;
import com.cyvivia.kakh.view.activities.AuthorizeActivity;
import com.cyvivia.kakh.view.activities.MainActivity;
import com.cyvivia.kakh.view.activities.SplashActivity;
import com.cyvivia.kakh.view.dialogs.OptionsDialog;
import com.cyvivia.kakh.view.fragments.ProfileFragment;
import com.cyvivia.kakh.viewmodel.StatsViewModel;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.iid.FirebaseInstanceId;
import com.mikhaellopez.circularprogressbar.CircularProgressBar;
import com.mukesh.OtpView;

import java.time.Duration;
import java.util.Random;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import backend.Backend;

/** Start (SplashActivity), sign-in (AuthorizeActivity) and sign-out (side menu) against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    /**
     * Shared counter behind fresh(); starting below 8,000,000 leaves about two million increments
     * before the seven-digit field would grow.
     */
    private static final AtomicInteger NEXT = new AtomicInteger(new Random().nextInt(8_000_000));

    private Backend backend;

    @Before
    public void setUp() {
        backend = Server.backend();
        // The app is offered no update unless a test raises this version.
        backend.version.student_android_version = "4";
        backend.version.student_update_required = false;
    }

    @After
    public void tearDown() {
        setUp(); // the seed's version again, for the tests that follow
        Server.settle();
    }

    // ---- start ----

    @Test
    public void aStoredTokenReachesMainWithTheUnreadBadge() {
        String mobile = signedIn();
        Backend.Student s = backend.student(mobile);
        s.wallet = 25000;
        s.name = "رضا";
        // Marking the first announcement as read leaves size − 1 unread; with five announcements,
        // the badge and extra should show 4.
        s.readAt.put(backend.catalog.announcements.get(0).id, backend.now());
        int unread = backend.catalog.announcements.size() - 1;

        Intent main = nextStarted(Robolectric.buildActivity(SplashActivity.class).setup().get());
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(unread, main.getIntExtra(Const.UNREAD_MESSAGE, -1));
        SharedPref pref = pref();
        assertEquals("رضا", pref.userName());
        assertEquals(25000, pref.userBalance());
        // The invite link is the backend origin, "/invite/", then the student id.
        assertEquals(backend.origin() + "/invite/" + s.id, pref.userLink());
        assertFalse(pref.inviteText().isEmpty());

        Activity home = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        assertEquals(String.valueOf(unread), ((TextView) home.findViewById(R.id.notifications_badge)).getText().toString());
    }

    @Test
    public void aNewerVersionOffersTheUpdate() {
        signedIn();
        // The backend now reports "5" rather than "4", which makes the splash show the update
        // prompt.
        backend.version.student_android_version = "5";
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Dialog prompt = awaitUpdatePrompt();
        assertEquals(splash.getString(R.string.update_available), ((TextView) prompt.findViewById(R.id.title)).getText().toString());
        prompt.findViewById(R.id.yes).performClick();
        Intent download = shadowOf(splash).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        // Yes opens the backend's apk download in a viewer.
        assertEquals(backend.origin() + "/downloads/student.apk", download.getDataString());

        // "no" goes on to the stats and the main screen when the update is optional
        splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        awaitUpdatePrompt().findViewById(R.id.no).performClick();
        assertEquals(MainActivity.class.getName(), nextStarted(splash).getComponent().getClassName());

        // and quits when it is required
        backend.version.student_update_required = true;
        splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        awaitUpdatePrompt().findViewById(R.id.no).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // A required update refused with No finishes the splash and starts nothing.
        assertTrue(splash.isFinishing());
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void aFailedStartShowsARetryThatRepeatsTheCall() {
        String mobile = fresh();
        // A token the backend does not know makes the start call fail and show a retry snackbar.
        pref().setToken("Bearer 00unknown");
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Server.idleUntil(() -> Server.snackbar(splash) != null);
        assertNull(shadowOf(splash).getNextStartedActivity());

        // The stored token is made valid before Retry is tapped, so the repeated call succeeds.
        pref().setToken(backend.authFor(mobile));
        splash.getWindow().getDecorView().findViewById(R.id.snackbar_action).performClick();
        assertEquals(MainActivity.class.getName(), nextStarted(splash).getComponent().getClassName());
        assertEquals(mobile, pref().userMobile());
    }

    // ---- sign in ----

    @Test
    public void aNewMobileSignsInAndCompletesItsProfileOnTheProfileTab() {
        String mobile = fresh();
        AuthorizeActivity auth = Robolectric.buildActivity(AuthorizeActivity.class).setup().get();
        sendMobile(auth, mobile);
        CircularProgressBar progress = auth.findViewById(R.id.circularProgressBar);
        // The countdown bar counts 120 seconds.
        assertEquals(120f, progress.getProgressMax(), 0f);
        TextView time = auth.findViewById(R.id.time);
        // Right after sending it reads 02:00, or 01:5x if a second has already passed.
        assertTrue(time.getText().toString().matches("0(2:00|1:5\\d)"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertTrue(time.getText().toString().matches("01:(50|4\\d)"));
        // After 10 seconds the bar shows the seconds left, so about 110 of the 120 remain.
        assertTrue(progress.getProgress() <= 110f && progress.getProgress() >= 108f);

        OtpView otp = auth.findViewById(R.id.otp_view);
        otp.setText(String.valueOf(backend.codeFor(mobile)));
        // A complete code shows the confirm button and turns the code green.
        assertEquals(View.VISIBLE, auth.findViewById(R.id.successfull).getVisibility());
        assertEquals(ContextCompat.getColor(auth, R.color.colorGreenSuccess), otp.getCurrentTextColor());
        auth.findViewById(R.id.successfull).performClick();
        Server.idleUntil(() -> auth.findViewById(R.id.layoutCongratulation).isShown());

        String token = pref().getToken();
        // The backend keys issued tokens without the "Bearer " prefix.
        Backend.Token issued = backend.tokens.get(token.substring("Bearer ".length()));
        assertEquals(mobile, issued.mobile);
        // The token records the device as model, a dash, then SDK level.
        assertEquals(Build.MODEL + "-" + Build.VERSION.SDK_INT, issued.user_agent);
        assertEquals(pushToken(), issued.push_token);
        assertEquals(mobile, pref().userMobile());
        // Grade 0 means the profile is incomplete, which leads to the profile dialog.
        assertEquals(0, pref().userGrade());

        auth.findViewById(R.id.start).performClick();
        // Start raises that profile dialog; its profile button opens MainActivity on the profile
        // tab and finishes the sign-in screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.profile).performClick();
        Intent main = shadowOf(auth).getNextStartedActivity();
        assertEquals("profile", main.getStringExtra(Const.TYPE_LOGIN));
        assertTrue(auth.isFinishing());

        MainActivity home = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.id.action_profile, ((BottomNavigationView) home.findViewById(R.id.bottomNav)).getSelectedItemId());
        Fragment shown = null;
        // Keeps the last visible fragment, which must be the profile page.
        for (Fragment f : home.getSupportFragmentManager().getFragments()) if (f.isVisible()) shown = f;
        assertTrue(shown instanceof ProfileFragment);
    }

    @Test
    public void aReturningStudentWithAGradeGoesStraightToMain() {
        String mobile = fresh();
        backend.authFor(mobile);
        backend.student(mobile).name = "سارا";
        backend.student(mobile).grade_id = 1;
        AuthorizeActivity auth = Robolectric.buildActivity(AuthorizeActivity.class).setup().get();
        sendMobile(auth, mobile);
        ((EditText) auth.findViewById(R.id.otp_view)).setText(String.valueOf(backend.codeFor(mobile)));
        auth.findViewById(R.id.successfull).performClick();
        Intent main = nextStarted(auth);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // A student who already has a grade is sent to MainActivity with no TYPE_LOGIN extra.
        assertNull(main.getStringExtra(Const.TYPE_LOGIN));
        assertEquals(1, pref().userGrade());
        assertEquals("سارا", pref().userName());
        // the sign-in screen is done: it closes and its countdown stops
        assertTrue(auth.isFinishing());
        // Waiting past the 120 seconds still leaves sendAgain hidden, which shows the countdown
        // stopped when the screen closed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(121));
        assertEquals(View.GONE, auth.findViewById(R.id.sendAgain).getVisibility());
    }

    @Test
    public void aShortMobileAndAWrongCodeShowTheirErrorsAndGoNoFurther() {
        String mobile = fresh();
        AuthorizeActivity auth = Robolectric.buildActivity(AuthorizeActivity.class).setup().get();
        ((EditText) auth.findViewById(R.id.inputTel)).setText(mobile.substring(0, 10));
        auth.findViewById(R.id.send).performClick();
        // the wait dialog goes up just before a call: none here
        assertNull(ShadowDialog.getLatestDialog());
        Server.idleUntil(() -> Server.snackbar(auth) != null);
        // First any snackbar, then the wrong_mobile text in particular.
        Server.idleUntil(() -> auth.getString(R.string.wrong_mobile).equals(Server.snackbar(auth)));
        assertFalse(auth.findViewById(R.id.layoutCode).isShown());

        sendMobile(auth, mobile);
        String code = String.valueOf(backend.codeFor(mobile));
        // No log line ends with a colon followed by the code.
        for (ShadowLog.LogItem log : ShadowLog.getLogs()) assertFalse(log.msg, log.msg.endsWith(":" + code));
        OtpView otp = auth.findViewById(R.id.otp_view);
        // Dropping the first digit leaves the code one digit short.
        otp.setText(code.substring(1)); // a short code is refused here, with no call
        Dialog wait = ShadowDialog.getLatestDialog();
        auth.findViewById(R.id.successfull).performClick();
        // The latest dialog is unchanged, so no wait dialog went up and no call was made.
        assertSame(wait, ShadowDialog.getLatestDialog());
        assertEquals(View.VISIBLE, auth.findViewById(R.id.errorInputCode).getVisibility());
        assertEquals(ContextCompat.getColor(auth, R.color.colorRedError), otp.getCurrentTextColor());

        // a whole code is the server's to check: a wrong one is refused there, and no token is kept
        otp.setText(wrongCode(backend.codeFor(mobile)));
        assertEquals(View.VISIBLE, auth.findViewById(R.id.successfull).getVisibility());
        auth.findViewById(R.id.successfull).performClick();
        Server.idleUntil(() -> "کد وارد شده صحیح نیست".equals(Server.snackbar(auth)));
        assertTrue(auth.findViewById(R.id.layoutCode).isShown());
        // Without a "Bearer" prefix, no token was stored by the refused attempt.
        assertFalse(pref().getToken().startsWith("Bearer"));
    }

    @Test
    public void whenTheCountdownEndsTheCodeCanBeSentAgainOrTheMobileChanged() {
        String mobile = fresh();
        AuthorizeActivity auth = Robolectric.buildActivity(AuthorizeActivity.class).setup().get();
        sendMobile(auth, mobile);
        assertFalse(auth.findViewById(R.id.sendAgain).isShown());
        // 121 seconds is just past the 120-second countdown, after which sendAgain shows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(121));
        assertTrue(auth.findViewById(R.id.sendAgain).isShown());

        // Clears the stored code, so the wait below only ends once the resend reaches the backend
        // and hides sendAgain.
        backend.lastCodes.remove(mobile);
        auth.findViewById(R.id.sendAgain).performClick();
        Server.idleUntil(() -> backend.codeFor(mobile) != null && !auth.findViewById(R.id.sendAgain).isShown());
        OtpView otp = auth.findViewById(R.id.otp_view);
        otp.setText(String.valueOf(backend.codeFor(mobile)));
        assertTrue(auth.findViewById(R.id.successfull).isShown());

        // Lets the second countdown run out too before going back to edit the mobile.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(121));
        auth.findViewById(R.id.checkMobile).performClick();
        assertTrue(auth.findViewById(R.id.inputTel).isShown());
        assertFalse(auth.findViewById(R.id.layoutCode).isShown());
    }

    // ---- sign out ----

    @Test
    public void signOutClearsTheSettingsAndTheServerRefusesTheOldToken() {
        signedIn();
        String token = pref().getToken();
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(R.id.layoutExit).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals(home.getString(R.string.logout_account), ((TextView) confirm.findViewById(R.id.info)).getText().toString());
        confirm.findViewById(R.id.yes).performClick();

        assertEquals(AuthorizeActivity.class.getName(), nextStarted(home).getComponent().getClassName());
        assertTrue(home.isFinishing());
        // Sign-out empties the token and resets the grade.
        assertEquals("", pref().getToken());
        assertEquals(0, pref().userGrade());

        pref().setToken(token);
        // The ViewModel is called directly with the old token, and its first answer must be a 401
        // refusal.
        ResponseDataObject<?> refused = Server.await(new StatsViewModel(RuntimeEnvironment.getApplication()).getStats());
        assertFalse(refused.success);
        assertEquals(401, refused.code);
    }

    // ---- helpers ----

    private static String fresh() {
        // "0935" plus seven digits, for example 0935 followed by 0001234.
        return String.format("0935%07d", NEXT.incrementAndGet());
    }

    private static SharedPref pref() {
        // A new SharedPref on the current app each time, so reads see what the app has just
        // written.
        return new SharedPref(RuntimeEnvironment.getApplication());
    }

    /** A student with a grade, signed in as AuthorizeActivity leaves one. */
    private String signedIn() {
        String mobile = fresh();
        // authFor issues the token and creates the student, whose name and grade are then set.
        String token = backend.authFor(mobile);
        backend.student(mobile).name = "علی";
        backend.student(mobile).grade_id = 1;
        SharedPref pref = pref();
        pref.setToken(token);
        pref.userName("علی");
        pref.userMobile(mobile);
        pref.userGrade(1);
        // firstRun set to true, as a completed sign-in leaves it.
        pref.firstRun(true);
        return mobile;
    }

    private static void sendMobile(AuthorizeActivity auth, String mobile) {
        ((EditText) auth.findViewById(R.id.inputTel)).setText(mobile);
        auth.findViewById(R.id.send).performClick();
        // The code layout shows only after the backend has answered the send.
        Server.idleUntil(() -> auth.findViewById(R.id.layoutCode).isShown());
    }

    private static String wrongCode(int code) {
        // Keeps the code five digits long and different: 12345 becomes 12346, and 99999 becomes
        // 10000 rather than 100000.
        return String.valueOf(code == 99999 ? 10000 : code + 1);
    }

    private static Intent nextStarted(Activity activity) {
        AtomicReference<Intent> next = new AtomicReference<>();
        // Polls on every looper turn, because the intent appears only after the backend answers;
        // getNextStartedActivity removes what it returns, so the reference holds the one found.
        Server.idleUntil(() -> {
            next.set(shadowOf(activity).getNextStartedActivity());
            return next.get() != null;
        });
        return next.get();
    }

    private static Dialog awaitUpdatePrompt() {
        // The prompt counts only once the latest dialog is a showing OptionsDialog.
        Server.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof OptionsDialog && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    private static String pushToken() {
        AtomicReference<String> token = new AtomicReference<>();
        // The token Firebase reports to its success listener, to compare with the push token the
        // sign-in sent.
        FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(r -> token.set(r.getToken()));
        Server.idleUntil(() -> token.get() != null);
        return token.get();
    }
}
