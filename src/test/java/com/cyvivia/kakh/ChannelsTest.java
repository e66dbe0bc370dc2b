/*
 * Robolectric tests that drive the channel list and channel posts screens against the backend
 * object obtained from Server. They check rows, dialogs, wallet balances and subscription status.
 * Each test signs in a fresh student with signIn, which writes the token and profile into
 * SharedPref the way login does, and some tests first subscribe through ChannelViewModel. They
 * then build an activity and tap rows and buttons. Asynchronous results are awaited with
 * Server.idleUntil conditions on adapter counts, dialogs or files, and Server.settle runs after
 * every test. Assertions also read backend state directly (wallet, payment attempts, channel
 * status) to confirm what the app sent.
 */
package com.cyvivia.kakh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cyvivia.kakh.remote.data.models.ResponseDataObject;
import com.cyvivia.kakh.utils.Const;
import com.cyvivia.kakh.utils.SharedPref;
import com.cyvivia.kakh.view.activities.ChannelActivity;
import com.cyvivia.kakh.view.activities.ChannelListActivity;
import com.cyvivia.kakh.view.activities.VideoActivity;
import com.cyvivia.kakh.view.dialogs.AddPaymentDialog;
import com.cyvivia.kakh.view.dialogs.ChangeEducationalInfoDialog;
import com.cyvivia.kakh.view.dialogs.ConfirmSelectDialog;
import com.cyvivia.kakh.view.dialogs.ExpiredChannelDialog;
import com.cyvivia.kakh.view.dialogs.ImagePreviewDialog;
import com.cyvivia.kakh.view.dialogs.InfoDialog;
import com.cyvivia.kakh.view.dialogs.RegisterChannelDialog;
import com.cyvivia.kakh.viewmodel.ChannelViewModel;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.time.Duration;
import java.util.List;

import org.junit.Before;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;
import backend.Payments;

/** Channels: the list, subscribing and renewing, the posts, unsubscribing (issue 9). */
@RunWith(RobolectricTestRunner.class)
public class ChannelsTest {

    /**
     * tap and text match rows by prefix, so these names only need to begin the shown channel name.
     */
    private static final String MATH7 = "ریاضی هفتم گام به گام"; // channel 1: a 3-day free trial, then 50,000
    private static final String ENGLISH7 = "زبان انگلیسی هفتم"; // channel 5: 30,000, no trial
    /**
     * Static and pre-incremented, so every signIn, across all tests, gets a new mobile and
     * therefore a new student.
     */
    private static int serial;

    private Backend backend;
    private Application app;
    private String mobile;

    @Before
    public void setUp() {
        // The tests below read and edit this same backend object, setting wallets, expiry times
        // and channel status directly.
        backend = Server.backend();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void settle() {
        // Runs after every test, so calls one test starts are dealt with before the next begins.
        Server.settle();
    }

    @Test
    public void theListShowsBothSectionsAndPagesOn() {
        signIn(1, 0, 0);
        // 20000 is expected to show in the balance as text starting with 20,000.
        backend.student(mobile).wallet = 20000;
        subscribe(1);
        ChannelListActivity activity = openList();
        RecyclerView list = activity.findViewById(R.id.list);

        assertTrue(((TextView) activity.findViewById(R.id.balance)).getText().toString().startsWith("20,000"));
        assertEquals("هفتم", ((TextView) activity.findViewById(R.id.userInfo)).getText().toString());
        // a header, channel 1, a header, the first 10 of the grade's 11 other channels
        assertEquals(13, list.getAdapter().getItemCount());
        assertEquals(app.getString(R.string.my_channels), text(list, 0, R.id.section_text));
        assertTrue(text(list, 1, R.id.channelName).startsWith(MATH7));
        assertEquals(app.getString(R.string.other_channels), text(list, 2, R.id.section_text));
        assertTrue(text(list, 3, R.id.channelName).startsWith(ENGLISH7));

        // Scrolling far past the end reaches the last row and loads the next page; the 11th other
        // channel makes 13 + 1 = 14 rows.
        list.scrollBy(0, 100_000);
        Server.idleUntil(() -> list.getAdapter().getItemCount() == 14);

        // the last page is in: reaching the end again asks for nothing more
        Server.settle();
        // Scrolling up and back down reaches the end again; afterwards no call may be running or
        // queued on Server.calls.
        list.scrollBy(0, -300);
        list.scrollBy(0, 100_000);
        assertEquals(0, Server.calls().runningCallsCount() + Server.calls().queuedCallsCount());
    }

    @Test
    public void aFailedStartHidesTheLoadingAndSaysWhy() {
        signIn(1, 0, 0);
        // With a token the backend refuses, the first load fails; the test expects a snackbar and
        // the latest dialog no longer showing.
        new SharedPref(app).setToken("Bearer revoked");
        ChannelListActivity activity = Robolectric.buildActivity(ChannelListActivity.class).setup().get();
        Server.idleUntil(() -> Server.snackbar(activity) != null);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void changingGradeBranchAndMajorListsTheirChannels() {
        signIn(1, 0, 0);
        ChannelListActivity activity = openList();
        RecyclerView list = activity.findViewById(R.id.list);
        // Kept to detect the reload, which is expected to install a new adapter instance rather
        // than update this one.
        RecyclerView.Adapter<?> before = list.getAdapter();

        activity.findViewById(R.id.changeEducationalInfo).performClick();
        pick(3);  // grade دهم
        pick(0);  // branch نظری
        pick(0);  // major ریاضی و فیزیک
        // The three picks run in order, each waiting for its dialog to appear and then close.
        Server.idleUntil(() -> list.getAdapter() != before);

        assertTrue(((TextView) activity.findViewById(R.id.userInfo)).getText().toString().startsWith("دهم - نظری - ریاضی و فیزیک"));
        // 2 rows, with the single channel for that grade, branch and major at position 1.
        assertEquals(2, list.getAdapter().getItemCount());
        assertTrue(text(list, 1, R.id.channelName).startsWith("فیزیک دهم"));
    }

    @Test
    public void aFreeTrialSubscribesAndOpensItsPosts() {
        signIn(1, 0, 0);
        ChannelListActivity activity = openList();
        RecyclerView list = activity.findViewById(R.id.list);

        tap(list, MATH7);
        RegisterChannelDialog register = shown(RegisterChannelDialog.class);
        // For a free-trial channel the gift code field is hidden and the title mentions the 3
        // trial days.
        assertEquals(View.GONE, register.findViewById(R.id.giftCodeLayout).getVisibility());
        assertTrue(((TextView) register.findViewById(R.id.title)).getText().toString().contains("3 "));
        register.findViewById(R.id.subscribe).performClick();

        InfoDialog info = awaitDialog(InfoDialog.class);
        assertTrue(infoText(info).contains("اشتراک رایگان 3 روزه"));
        RecyclerView.Adapter<?> before = list.getAdapter();
        // After closing, the list is expected to be replaced by a new adapter, which the next line
        // waits for.
        info.close.performClick();
        Server.idleUntil(() -> list.getAdapter() != before);
        // The trial costs nothing, so the new student's wallet is still 0.
        assertEquals(0, backend.student(mobile).wallet);

        // The list now opens with the subscribed-channels header, because channel 1 is subscribed.
        assertEquals(app.getString(R.string.my_channels), text(list, 0, R.id.section_text));
        tap(list, MATH7);
        // A subscribed channel starts ChannelActivity instead of showing a dialog;
        // getNextStartedActivity also consumes that intent.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ChannelActivity.class.getName(), next.getComponent().getClassName());
        RecyclerView posts = openPosts(next).findViewById(R.id.recyclerMessages);
        // 10 rows are the first page of posts.
        assertEquals(10, posts.getAdapter().getItemCount());
    }

    @Test
    public void aPaidChannelOffersTheTopUpAndFundedSubscribesLessTheCoupon() {
        signIn(1, 0, 0);
        ChannelListActivity activity = openList();
        RecyclerView list = activity.findViewById(R.id.list);

        tap(list, ENGLISH7);
        RegisterChannelDialog register = shown(RegisterChannelDialog.class);
        // KANAL20 on channel 5's 30,000 is expected to give 24000, that is 6,000 off.
        checkCode(register, "KANAL20", R.id.finalPrice);
        assertTrue(((TextView) register.findViewById(R.id.finalPrice)).getText().toString().contains("24000"));
        // The new student's wallet is empty, so this subscription is expected to be refused.
        register.findViewById(R.id.subscribe).performClick();

        // refused for the wallet: the result dialog offers a top-up, which keeps its checked code
        InfoDialog refused = awaitDialog(InfoDialog.class);
        assertTrue(infoText(refused).contains("موجودی کیف پول"));
        assertEquals(app.getString(R.string.charge_wallet), refused.close.getText().toString());
        refused.close.performClick();
        AddPaymentDialog topUp = shown(AddPaymentDialog.class);
        topUp.findViewById(R.id.txtFirstPrice).performClick();
        checkCode(topUp, "SHARJ10", R.id.messageGiftCode);
        // Counted before paying, so get(attempts) below reads the attempt this payment adds.
        int attempts = backend.payments.attempts.size();
        topUp.findViewById(R.id.pay).performClick();
        // The payment is expected to start an ACTION_VIEW intent, and the test waits for it.
        Server.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());
        Payments.GatewayAttempt attempt = backend.payments.attempts.get(attempts);
        // After the txtFirstPrice tap, the attempt is recorded as 50000 with the SHARJ10 code
        // kept.
        assertEquals(50000, attempt.amount);
        assertEquals("SHARJ10", attempt.code);

        // With 100,000 in the wallet the same coupon subscription succeeds and leaves 100000 -
        // 24000 = 76000.
        backend.student(mobile).wallet = 100000;
        tap(list, ENGLISH7);
        register = shown(RegisterChannelDialog.class);
        checkCode(register, "KANAL20", R.id.finalPrice);
        register.findViewById(R.id.subscribe).performClick();
        InfoDialog done = awaitDialog(InfoDialog.class);
        assertTrue(infoText(done).contains("با موفقیت"));
        assertEquals(100000 - 24000, backend.student(mobile).wallet);
        assertEquals("active", backend.channels.status(backend.student(mobile), backend.channels.byId.get(5)));
    }

    @Test
    public void anExpiredSubscriptionOpensTheRenewDialogAndRenewsFromTheWallet() {
        signIn(1, 0, 0);
        subscribe(1);
        // Moving the latest subscription's expiry into the past makes channel 1 expired for this
        // student.
        backend.channels.latest(backend.student(mobile).id, 1).expired_at = "2020-01-01 00:00:00";
        // Exactly channel 1's full 50,000, so a zero balance afterwards shows no second trial was
        // given.
        backend.student(mobile).wallet = 50000;
        ChannelListActivity activity = openList();

        tap(activity.findViewById(R.id.list), MATH7);
        ExpiredChannelDialog renew = shown(ExpiredChannelDialog.class);
        renew.findViewById(R.id.subscribe).performClick();

        // the free trial is not given twice: the renewal costs the full price
        InfoDialog done = awaitDialog(InfoDialog.class);
        assertTrue(infoText(done).contains("با موفقیت"));
        assertEquals(0, backend.student(mobile).wallet);
    }

    @Test
    public void postsPageOnAndAFileDownloadsAndOpens() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ChannelActivity activity = openSubscribedPosts();
        RecyclerView posts = activity.findViewById(R.id.recyclerMessages);
        assertEquals(MATH7, ((TextView) activity.findViewById(R.id.title)).getText().toString());
        assertEquals(10, posts.getAdapter().getItemCount());

        posts.scrollBy(0, -100_000);  // reversed: the older posts are above
        // 12 = the first page of 10 plus the 2 older posts.
        Server.idleUntil(() -> posts.getAdapter().getItemCount() == 12);

        // the newest post (at the bottom) has an image: the first tap downloads it, the next opens it
        posts.scrollToPosition(0);
        // Downloads land in filesDir as post_ plus the post id; post 101 is the image at row 0 and
        // post 103 the video at row 2.
        File image = new File(app.getFilesDir(), "post_101.png");
        row(posts, 0).findViewById(R.id.layoutImage).performClick();
        // The download counts as done once the file is non-empty and its layout is enabled again.
        Server.idleUntil(() -> image.length() > 0 && row(posts, 0).findViewById(R.id.layoutImage).isEnabled());
        row(posts, 0).findViewById(R.id.layoutImage).performClick();
        assertNotNull(shown(ImagePreviewDialog.class));

        File video = new File(app.getFilesDir(), "post_103.mp4");
        row(posts, 2).findViewById(R.id.layoutVideo).performClick();
        Server.idleUntil(() -> video.length() > 0 && row(posts, 2).findViewById(R.id.layoutVideo).isEnabled());
        row(posts, 2).findViewById(R.id.layoutVideo).performClick();
        Intent player = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), player.getComponent().getClassName());
        // The player receives the downloaded file's absolute path in Const.VIDEO_PATH.
        assertEquals(video.getAbsolutePath(), player.getStringExtra(Const.VIDEO_PATH));
        Activity playing = Robolectric.buildActivity(VideoActivity.class, player).setup().get();
        // VideoActivity opened from a post is expected to hide btnSend.
        assertEquals(View.GONE, playing.findViewById(R.id.btnSend).getVisibility());

        // options: the subscription's dates in the Persian calendar (14xx)
        activity.findViewById(R.id.options).performClick();
        String details = infoText(shown(InfoDialog.class));
        // (?s) lets .* cross line breaks; each pattern wants a time, a 14xx/mm/dd date and a line
        // break after the label.
        assertTrue(details, details.matches("(?s).*شروع اشتراک: [0-9:]+ 14\\d\\d/\\d\\d/\\d\\d\n.*"));
        assertTrue(details, details.matches("(?s).*پایان اشتراک: [0-9:]+ 14\\d\\d/\\d\\d/\\d\\d\n.*"));
    }

    @Test
    public void aFailedPageOfPostsIsAskedAgainByItsRetryAndNotSkipped() {
        ChannelActivity activity = openSubscribedPosts();
        RecyclerView posts = activity.findViewById(R.id.recyclerMessages);
        SharedPref pref = new SharedPref(app);
        String token = pref.getToken();
        pref.setToken("Bearer revoked"); // page 2 fails
        posts.scrollBy(0, -100_000);
        Server.idleUntil(() -> Server.snackbar(activity) != null);
        // Scrolling away and back to the top while the token is still refused; the final count of
        // 12 shows page 2 still arrives once retried.
        posts.scrollBy(0, 100_000);
        posts.scrollBy(0, -100_000);
        Server.settle();
        pref.setToken(token);
        // The snackbar's action button is found through the decor view, and tapping it retries
        // with the restored token.
        activity.getWindow().getDecorView().findViewById(R.id.snackbar_action).performClick();
        Server.idleUntil(() -> posts.getAdapter().getItemCount() == 12);
    }

    @Test
    public void aPostsFileDownloadsWithoutTheStoragePermission() {
        // No storage permission is granted here, yet the image is expected to be written to
        // filesDir.
        ChannelActivity activity = openSubscribedPosts();
        File image = new File(app.getFilesDir(), "post_101.png");
        row(activity.findViewById(R.id.recyclerMessages), 0).findViewById(R.id.layoutImage).performClick();
        Server.idleUntil(() -> image.length() > 0);
    }

    @Test
    public void aTapOnAnotherPostsFileLeavesThePausedDownloadPaused() {
        ChannelActivity activity = openSubscribedPosts();
        RecyclerView posts = activity.findViewById(R.id.recyclerMessages);
        File image = new File(app.getFilesDir(), "post_101.png");
        File video = new File(app.getFilesDir(), "post_103.mp4");
        // The image download is started and paused; the video tap must not resume it, so the image
        // file never appears.
        Server.startThenPause(row(posts, 0).findViewById(R.id.layoutImage));
        row(posts, 2).findViewById(R.id.layoutVideo).performClick();
        Server.idleUntil(() -> video.length() > 0 && row(posts, 2).findViewById(R.id.layoutVideo).isEnabled());
        assertFalse(image.exists());
    }

    @Test
    public void aNonMemberOpeningPostsGetsTheSubscribeDialog() {
        signIn(1, 0, 0);
        backend.student(mobile).wallet = 30000;
        // Opening channel 5 directly, without a subscription, is expected to show the subscribe
        // dialog over an empty post list.
        ChannelActivity activity = Robolectric.buildActivity(ChannelActivity.class,
                new Intent(app, ChannelActivity.class).putExtra(Const.ID, 5)).setup().get();
        RegisterChannelDialog register = awaitDialog(RegisterChannelDialog.class);
        RecyclerView posts = activity.findViewById(R.id.recyclerMessages);
        assertEquals(0, posts.getAdapter().getItemCount());

        register.findViewById(R.id.subscribe).performClick();
        // 2 posts after subscribing; the 30,000 price takes the wallet from 30,000 to 0.
        Server.idleUntil(() -> posts.getAdapter().getItemCount() == 2);
        assertTrue(infoText(shown(InfoDialog.class)).contains("با موفقیت"));
        assertEquals(0, backend.student(mobile).wallet);
    }

    @Test
    public void unsubscribingShowsTheChannelAsUnsubscribed() {
        signIn(1, 0, 0);
        subscribe(1);
        ChannelListActivity activity = openList();
        RecyclerView list = activity.findViewById(R.id.list);
        // A border width of 4 marks a subscribed channel's image, and 0 marks it unsubscribed.
        assertEquals(4, ((CircleImageView) row(list, 1).findViewById(R.id.imgCode)).getBorderWidth());
        // Loading the second page first lets the reload later be seen going back to 13 rows.
        list.scrollBy(0, 100_000);
        Server.idleUntil(() -> list.getAdapter().getItemCount() == 14);

        tap(list, MATH7);
        Intent request = shadowOf(activity).getNextStartedActivity();
        ChannelActivity channel = openPosts(request);
        channel.findViewById(R.id.unSubscribe).performClick();
        shown(ConfirmSelectDialog.class).findViewById(R.id.yes).performClick();
        Server.idleUntil(channel::isFinishing);
        assertEquals("اشتراک شما در این کانال لغو شد", ShadowToast.getTextOfLatestToast());

        RecyclerView.Adapter<?> before = list.getAdapter();
        // The list receives ChannelActivity's result code, after which a new adapter is expected.
        shadowOf(activity).receiveResult(request, shadowOf(channel).getResultCode(), null);
        Server.idleUntil(() -> list.getAdapter() != before);
        assertEquals(13, list.getAdapter().getItemCount());  // reloaded from page 1
        assertEquals(0, ((CircleImageView) row(list, 1).findViewById(R.id.imgCode)).getBorderWidth());

        // an unsubscribed channel offers to subscribe again, with no price, and reactivates
        tap(list, MATH7);
        // An unsubscribed channel starts no activity and shows the register dialog instead.
        assertNull(shadowOf(activity).getNextStartedActivity());
        RegisterChannelDialog register = shown(RegisterChannelDialog.class);
        assertEquals(View.GONE, register.findViewById(R.id.price).getVisibility());
        register.findViewById(R.id.subscribe).performClick();
        assertTrue(infoText(awaitDialog(InfoDialog.class)).contains("دوباره فعال"));
        assertEquals("active", backend.channels.status(backend.student(mobile), backend.channels.byId.get(1)));
    }

    // --- helpers ---

    /** A fresh student of that grade, branch and major, stored in SharedPref as login stores it. */
    private void signIn(int grade, int branch, int major) {
        // 09199 plus the serial padded to 6 digits: serial 7 gives 09199000007, 11 characters.
        mobile = String.format("09199%06d", ++serial);
        String token = backend.authFor(mobile);
        Backend.Student student = backend.student(mobile);
        student.name = "دانش آموز کانال";
        student.grade_id = grade;
        student.branch_id = branch;
        student.major_id = major;
        SharedPref pref = new SharedPref(app);
        pref.setToken(token);
        pref.userName(student.name);
        pref.userMobile(mobile);
        pref.userGrade(grade);
        pref.userBranchId(branch);
        pref.userMajorId(major);
    }

    /** Subscribes through the app's own view model (a free trial for channel 1). */
    private void subscribe(int channelId) {
        // Server.await blocks on the view model's result; when success is false, the assertion
        // shows response.message.
        ResponseDataObject<?> response = Server.await(new ChannelViewModel(app).subscribe(null, channelId));
        assertTrue(response.message, response.success);
    }

    private ChannelListActivity openList() {
        ChannelListActivity activity = Robolectric.buildActivity(ChannelListActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.list);
        // Waits for an adapter with rows and a laid-out first row, so the row lookups that follow
        // can find view holders.
        Server.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0
                && list.findViewHolderForAdapterPosition(0) != null);
        return activity;
    }

    /** Signs in, subscribes to channel 1 and opens its posts. */
    private ChannelActivity openSubscribedPosts() {
        signIn(1, 0, 0);
        subscribe(1);
        return openPosts(new Intent(app, ChannelActivity.class).putExtra(Const.ID, 1));
    }

    private ChannelActivity openPosts(Intent intent) {
        ChannelActivity activity = Robolectric.buildActivity(ChannelActivity.class, intent).setup().get();
        RecyclerView posts = activity.findViewById(R.id.recyclerMessages);
        Server.idleUntil(() -> posts.getAdapter().getItemCount() > 0);
        // Advances the main looper by a further 300 ms after the first posts appear, before the
        // activity is returned.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        return activity;
    }

    /** The laid-out row at that adapter position. */
    private static View row(RecyclerView list, int position) {
        // Scrolling first makes RecyclerView lay the row out, because only laid-out positions have
        // view holders.
        list.scrollToPosition(position);
        Server.idleUntil(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(RecyclerView list, int position, int id) {
        return ((TextView) row(list, position).findViewById(id)).getText().toString();
    }

    /** Taps the channel row whose name starts with title. */
    private static void tap(RecyclerView list, String title) {
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            TextView name = row(list, i).findViewById(R.id.channelName);
            // Header rows have no channelName view, so name is null for them and they are skipped.
            if (name != null && name.getText().toString().startsWith(title)) {
                row(list, i).findViewById(R.id.layoutChannel).performClick();
                return;
            }
        }
        // Reached when no row matches, including when the list is empty.
        throw new AssertionError("no row " + title);
    }

    /** Picks a row in the grade/branch/major dialog, once it is shown. */
    private static void pick(int position) {
        ChangeEducationalInfoDialog dialog = awaitDialog(ChangeEducationalInfoDialog.class);
        RecyclerView rows = dialog.findViewById(R.id.list);
        // The rows may load after the dialog appears, so this waits for the adapter and the target
        // row.
        Server.idleUntil(() -> rows.getAdapter() != null && rows.findViewHolderForAdapterPosition(position) != null);
        row(rows, position).findViewById(R.id.value).performClick();
        Server.idleUntil(() -> !dialog.isShowing());
    }

    /** Types a gift code, checks it, and waits for the server's message. */
    private static void checkCode(Dialog dialog, String code, int messageId) {
        ((EditText) dialog.findViewById(R.id.edtCode)).setText(code);
        dialog.findViewById(R.id.registerCode).performClick();
        // The message view turning visible marks the server's answer; callers pass finalPrice or
        // messageGiftCode.
        Server.idleUntil(() -> dialog.findViewById(messageId).getVisibility() == View.VISIBLE);
    }

    private static String infoText(InfoDialog dialog) {
        return ((TextView) dialog.findViewById(R.id.info)).getText().toString();
    }

    /** The latest showing dialog of that type, or null. */
    private static <T extends Dialog> T shown(Class<T> type) {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        // Searched from newest to oldest so the latest match wins; dismissed dialogs stay in the
        // list and are skipped by isShowing.
        for (int i = dialogs.size() - 1; i >= 0; i--)
            if (type.isInstance(dialogs.get(i)) && dialogs.get(i).isShowing()) return type.cast(dialogs.get(i));
        return null;
    }

    private static <T extends Dialog> T awaitDialog(Class<T> type) {
        // Called again after the wait because idleUntil's condition does not hand back the dialog
        // it found.
        Server.idleUntil(() -> shown(type) != null);
        return shown(type);
    }
}
