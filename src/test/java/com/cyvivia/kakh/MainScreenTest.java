/*
 * Checks MainActivity and the screens it leads to under Robolectric. This covers the bottom tabs
 * and page titles, the TYPE_LOGIN extra, the first-run permission help, the one-time tour, the
 * side menu, the home slider and cards, the paged inbox, AppTextsActivity and the invite dialog.
 * Tests sign in by writing a token into SharedPref, and most enter through the splash so that
 * MainActivity receives the splash's own intent. Screens started from MainActivity are not built;
 * their intents are read from the shadow and compared by class name and extras. Time is driven by
 * hand through idle(), later() and frames().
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
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.icu.text.SimpleDateFormat;
import android.icu.util.ULocale;
import android.os.Looper;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.cyvivia.kakh.utils.Const;
import com.cyvivia.kakh.utils.SharedPref;
import com.cyvivia.kakh.view.activities.AppTextsActivity;
import com.cyvivia.kakh.view.activities.ChannelListActivity;
import com.cyvivia.kakh.view.activities.ClassesActivity;
import com.cyvivia.kakh.view.activities.ComplaintActivity;
import com.cyvivia.kakh.view.activities.MainActivity;
import com.cyvivia.kakh.view.activities.RequestClassActivity;
import com.cyvivia.kakh.view.activities.SplashActivity;
import com.cyvivia.kakh.view.activities.TeacherListActivity;
import com.cyvivia.kakh.view.dialogs.InfoDialog;
import com.cyvivia.kakh.view.dialogs.InviteDialog;
import com.cyvivia.kakh.view.fragments.HomeFragment;
import com.cyvivia.kakh.view.fragments.InboxFragment;
import com.cyvivia.kakh.view.fragments.ProfileFragment;
import com.cyvivia.kakh.view.fragments.TransactionFragment;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.smarteist.autoimageslider.SliderView;

import java.text.ParsePosition;
import java.time.Duration;
import java.util.List;

import backend.Backend;
import backend.Catalog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The main screen (tabs, side menu, tour), home, inbox, app texts and invite, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @After
    public void settle() {
        Server.settle();
    }

    @Test
    public void theTabsShowTheirScreensAndTitlesAndBackGoesHomeThenLeaves() {
        signIn("09125000001");
        MainActivity main = launch();
        // Before the inbox opens, the badge counts every seeded announcement.
        assertEquals(String.valueOf(Server.backend().catalog.announcements.size()), main.badgeText.getText().toString());
        assertEquals(HomeFragment.class, shown(main));
        // Home shows no page name.
        assertEquals("", text(main, R.id.txtPageName));

        tab(main, R.id.action_notification);
        assertEquals(InboxFragment.class, shown(main));
        assertEquals(main.getString(R.string.messages), text(main, R.id.txtPageName));
        tab(main, R.id.action_profile);
        assertEquals(ProfileFragment.class, shown(main));
        assertEquals(main.getString(R.string.profile), text(main, R.id.txtPageName));
        tab(main, R.id.action_wallet);
        assertEquals(TransactionFragment.class, shown(main));
        assertEquals(main.getString(R.string.transaction), text(main, R.id.txtPageName));  // the wallet's own title

        main.findViewById(R.id.fabQuestion).performClick();
        // Both the floating button and the requestQuestion view open RequestClassActivity.
        assertEquals(RequestClassActivity.class.getName(), next(main).getComponent().getClassName());
        main.findViewById(R.id.requestQuestion).performClick();
        assertEquals(RequestClassActivity.class.getName(), next(main).getComponent().getClassName());

        // From another tab, back returns to home and reselects its item instead of leaving. Only a
        // back pressed on home finishes the activity.
        main.onBackPressed();
        idle();
        assertEquals(HomeFragment.class, shown(main));
        assertEquals(R.id.action_home, ((BottomNavigationView) main.findViewById(R.id.bottomNav)).getSelectedItemId());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());

    }

    @Test
    public void theTypeExtraOpensTheProfileOrTheWalletTab() {
        signIn("09125000002");
        // open() points the bare intent at MainActivity. profile selects the profile tab and
        // purchase selects the wallet tab.
        MainActivity profile = open(new Intent().putExtra(Const.TYPE_LOGIN, "profile"));
        assertEquals(ProfileFragment.class, shown(profile));
        assertEquals(R.id.action_profile, ((BottomNavigationView) profile.findViewById(R.id.bottomNav)).getSelectedItemId());
        MainActivity wallet = open(new Intent().putExtra(Const.TYPE_LOGIN, "purchase"));
        assertEquals(TransactionFragment.class, shown(wallet));
        assertEquals(R.id.action_wallet, ((BottomNavigationView) wallet.findViewById(R.id.bottomNav)).getSelectedItemId());
    }

    @Test
    public void theFirstRunShowsThePermissionHelpWhoseCloseAsksForThePermissions() {
        signIn("09125000003");
        SharedPref pref = new SharedPref(RuntimeEnvironment.getApplication());
        // false means the help is not yet seen, undoing what signIn() stored.
        pref.firstRun(false);
        MainActivity main = launch();
        Dialog help = ShadowDialog.getLatestDialog();
        assertTrue(help instanceof InfoDialog);
        assertEquals(main.getString(R.string.help_permissions), text(help.findViewById(R.id.info)));
        help.findViewById(R.id.close).performClick();
        // Closing the help stores it as seen, dismisses it and requests the camera and audio
        // permissions.
        assertTrue(pref.firstRun());
        assertFalse(help.isShowing());
        List<String> asked = List.of(shadowOf(main).getLastRequestedPermission().requestedPermissions);
        assertTrue(asked.contains(Manifest.permission.CAMERA) && asked.contains(Manifest.permission.RECORD_AUDIO));

        open(new Intent());
        // A second MainActivity shows no new dialog, so the latest dialog is still the first help.
        assertEquals(help, ShadowDialog.getLatestDialog());
    }

    @Test
    public void theTourRunsOnceAndOpensTheSideMenuAfterItsLastHint() {
        signIn("09125000004");
        MainActivity main = launch();
        DrawerLayout drawer = main.findViewById(R.id.navigation_menu);
        // Five hints, each found by its got_it text after 200 ms. The drawer must stay closed
        // until the last one is dismissed.
        for (int hint = 0; hint < 5; hint++) {
            assertFalse(drawer.isDrawerOpen(Gravity.RIGHT));
            later(200);
            find(main.getWindow().getDecorView(), main.getString(R.string.got_it)).performClick();
        }
        // The drawer slides open only while the window is drawn, so frames() runs before the
        // check.
        frames(main);
        assertTrue(drawer.isDrawerOpen(Gravity.RIGHT));

        MainActivity again = open(new Intent());
        // A second launch, given a full second, shows no hint: the tour does not run again.
        later(1000);
        assertNull(find(again.getWindow().getDecorView(), again.getString(R.string.got_it)));
    }

    @Test
    public void theSideMenuShowsTheStoredAccountAndEachItemOpensItsScreen() {
        Backend.Student s = signIn("09125000005");
        s.name = "مریم کاظمی";
        // Both values are set before launch, whose splash stores the account data the side menu
        // shows.
        s.wallet = 25000;
        MainActivity main = launch();
        main.findViewById(R.id.imgMenu).performClick();
        frames(main);
        assertTrue(((DrawerLayout) main.findViewById(R.id.navigation_menu)).isDrawerOpen(Gravity.RIGHT));
        assertEquals("مریم کاظمی", text(main, R.id.nameMenu));
        assertEquals("09125000005", text(main, R.id.mobile));
        // A wallet of 25000 is shown with a thousands comma and the toman unit.
        assertEquals("25,000 تومان", text(main, R.id.balance));

        // Parallel arrays pairing each side menu item with the TYPE its AppTextsActivity intent
        // must carry.
        String[] types = {Const.ABOUT, Const.PRIVACY_POLICY, Const.GUILD};
        int[] items = {R.id.layoutAbout, R.id.layoutPrivacy, R.id.layoutGuild};
        for (int i = 0; i < items.length; i++) {
            main.findViewById(items[i]).performClick();
            Intent texts = next(main);
            assertEquals(AppTextsActivity.class.getName(), texts.getComponent().getClassName());
            assertEquals(types[i], texts.getStringExtra(Const.TYPE));
        }
        main.findViewById(R.id.layoutTeachers).performClick();
        assertEquals(TeacherListActivity.class.getName(), next(main).getComponent().getClassName());
        main.findViewById(R.id.layoutInvite).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof InviteDialog);
        main.findViewById(R.id.increaseBalance).performClick();
        // Raising the balance sends the purchase TYPE_LOGIN that selects the wallet tab.
        assertEquals("purchase", next(main).getStringExtra(Const.TYPE_LOGIN));
        main.findViewById(R.id.layoutHome).performClick();
        Intent home = next(main);
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        // Home restarts MainActivity with no type extra and finishes the current instance.
        assertNull(home.getStringExtra(Const.TYPE_LOGIN));
        assertTrue(main.isFinishing());
    }

    @Test
    public void homeShowsTheSeededSlidesATapOpensItsLinkAndTheCardsOpenTheirScreens() {
        signIn("09125000006");
        MainActivity main = launch();
        SliderView slider = main.findViewById(R.id.imageSlider);
        // The slider's adapter exists only once the slides have arrived.
        Server.idleUntil(() -> slider.getSliderAdapter() != null);
        List<Catalog.Slider> seeded = Server.backend().catalog.seed.sliders;
        assertEquals(seeded.size(), slider.getSliderAdapter().getCount());

        // only the last seeded slide has a link: tap every page built around it
        slider.setCurrentPagePosition(seeded.size() - 1);
        idle();
        ViewGroup pages = (ViewGroup) slider.getChildAt(0);
        // Waits until the first page shows an image before anything is tapped.
        Server.idleUntil(() -> ((ImageView) pages.getChildAt(0).findViewById(R.id.imgView)).getDrawable() != null);
        // The pager may keep several page views around the current one. Tapping every one of them
        // must yield exactly one link intent.
        for (int i = 0; i < pages.getChildCount(); i++) pages.getChildAt(i).findViewById(R.id.imgView).performClick();
        Intent link = next(main);
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals(Server.backend().origin() + "/pages/guide", link.getDataString());
        // No second intent, so the other pages opened nothing.
        assertNull(next(main));

        // Each home card paired by index with the screen it must open.
        Class<?>[] screens = {ClassesActivity.class, ChannelListActivity.class, ComplaintActivity.class};
        int[] cards = {R.id.cardClasses, R.id.cardChannel, R.id.cardSupport};
        for (int i = 0; i < cards.length; i++) {
            main.findViewById(cards[i]).performClick();
            assertEquals(screens[i].getName(), next(main).getComponent().getClassName());
        }
    }

    @Test
    public void theInboxListsNewestFirstLoadsItsSecondPageOnScrollAndOpensAMessage() {
        Backend.Student s = signIn("09125000007");
        MainActivity main = launch();
        tab(main, R.id.action_notification);
        RecyclerView list = main.findViewById(R.id.list);
        // Opening the inbox loads one page, marks those announcements read and drops the badge to
        // 0.
        Server.idleUntil(() -> list.getAdapter().getItemCount() == Backend.PER_PAGE);
        assertEquals("0", main.badgeText.getText().toString());
        assertEquals(Backend.PER_PAGE, s.readAt.size());
        List<Catalog.Announcement> seeded = Server.backend().catalog.announcements;
        // The first row shows the first seeded announcement.
        assertEquals(seeded.get(0).title, text(row(list, 0).findViewById(R.id.title)));
        // three days back: the Persian calendar date of the day it was sent
        Catalog.Announcement older = seeded.get(2);
        // The date view ends with that formatted day after a space.
        assertTrue(text(row(list, 2).findViewById(R.id.date)).endsWith(" " + persianDate(older.created_at)));

        // Scrolling far past the first page loads the rest, after which every seeded announcement
        // counts as read.
        list.scrollBy(0, 20_000);
        Server.idleUntil(() -> list.getAdapter().getItemCount() == seeded.size());
        assertEquals(seeded.size(), s.readAt.size());
        Catalog.Announcement oldest = seeded.get(seeded.size() - 1);
        // row() scrolls to the last position before the view is read.
        View last = row(list, seeded.size() - 1);
        assertEquals(oldest.title, text(last.findViewById(R.id.title)));

        last.performClick();
        Dialog message = ShadowDialog.getLatestDialog();
        assertTrue(message instanceof InfoDialog);
        // Tapping a message opens an InfoDialog with its title, a blank line and then its body.
        assertEquals(oldest.title + "\n\n" + oldest.body, text(message.findViewById(R.id.info)));
    }

    @Test
    public void eachAppTextTypeShowsItsTextAndNoSettingsClosesTheScreen() {
        signIn("09125000008");
        // For each type, the title string expected and the seeded HTML its screen must render.
        Catalog.AppTexts texts = Server.backend().catalog.seed.app_texts;
        appText(Const.ABOUT, R.string.about_kakh, texts.about_text);
        appText(Const.PRIVACY_POLICY, R.string.privacy_policy, texts.student_rules_text);
        appText(Const.GUILD, R.string.guild, texts.student_guide_text);
        String guide = texts.student_guide_text;
        texts.student_guide_text = null; // a missing guide shows as the other texts do, with no crash
        try {
            appText(Const.GUILD, R.string.guild, "null");
        } finally {
            // Restored in finally, so a failed check still leaves the seeded guide as it was.
            texts.student_guide_text = guide;
        }

        // With a token the backend never issued, the screen must finish on its own.
        new SharedPref(RuntimeEnvironment.getApplication()).setToken("Bearer revoked");
        Activity screen = Robolectric.buildActivity(AppTextsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AppTextsActivity.class).putExtra(Const.TYPE, Const.ABOUT)).setup().get();
        Server.idleUntil(screen::isFinishing);
    }

    @Test
    public void inviteSharesTheStoredLinkAndTheInviteText() {
        signIn("09125000009");
        MainActivity main = launch();
        main.findViewById(R.id.layoutInvite).performClick();
        Dialog invite = ShadowDialog.getLatestDialog();
        String link = new SharedPref(main).userLink();
        // The stored invite link sits under the backend origin's /invite/ path, and the dialog
        // shows it unchanged.
        assertTrue(link.startsWith(Server.backend().origin() + "/invite/"));
        assertEquals(link, text(invite.findViewById(R.id.link)));

        // Share closes the dialog and starts a chooser that wraps an ACTION_SEND intent.
        invite.findViewById(R.id.share).performClick();
        assertFalse(invite.isShowing());
        Intent chooser = next(main);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The shared text is the link, then a blank line, then the seeded invite text.
        assertEquals(link + "\n\n" + Server.backend().catalog.seed.invite_text, send.getStringExtra(Intent.EXTRA_TEXT));
    }

    // ---- helpers ----

    /** A signed-in student, as the app stores one (token; the permission help already seen). */
    private static Backend.Student signIn(String mobile) {
        SharedPref pref = new SharedPref(RuntimeEnvironment.getApplication());
        pref.setToken(Server.backend().authFor(mobile));
        pref.firstRun(true);
        // Returns the backend record so tests can change name or wallet before launching.
        return Server.backend().student(mobile);
    }

    /** The launcher's way in: the splash checks the version, stores the stats and opens MainActivity. */
    private static MainActivity launch() {
        // Set before the splash checks the version.
        Server.backend().version.student_android_version = "4";
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The splash starts MainActivity only after its server calls return, so this waits for
        // that intent.
        Server.idleUntil(() -> shadowOf(splash).peekNextStartedActivity() != null);
        return open(shadowOf(splash).getNextStartedActivity());
    }

    private static MainActivity open(Intent intent) {
        // Any intent, even an empty one, is pointed at MainActivity while keeping its extras.
        intent.setClass(RuntimeEnvironment.getApplication(), MainActivity.class);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        idle();
        return main;
    }

    private static void appText(String type, int title, String html) {
        AppTextsActivity screen = Robolectric.buildActivity(AppTextsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AppTextsActivity.class).putExtra(Const.TYPE, type)).setup().get();
        // Waits until the text has loaded before reading the title and text.
        Server.idleUntil(() -> !text(screen, R.id.text).isEmpty());
        assertEquals(screen.getString(title), text(screen, R.id.title));
        // Compared after Html.fromHtml, so the expectation matches the rendered text rather than
        // the markup.
        assertEquals(Html.fromHtml(html).toString(), text(screen, R.id.text));
    }

    private static void tab(MainActivity main, int item) {
        main.findViewById(item).performClick();
        idle();
    }

    /** The one fragment visible in nav_host_fragment. */
    private static Class<?> shown(MainActivity main) {
        Class<?> shown = null;
        // Fails if more than one fragment is visible, and returns null when none is.
        for (Fragment f : main.getSupportFragmentManager().getFragments())
            if (f.isVisible()) {
                assertNull(shown);
                shown = f.getClass();
            }
        return shown;
    }

    private static View row(RecyclerView list, int position) {
        // RecyclerView has views only for rows near the laid-out area, so the position is scrolled
        // to and the looper idled before the holder is looked up.
        list.scrollToPosition(position);
        idle();
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        assertNotNull(holder);
        return holder.itemView;
    }

    /** "<day> <month> <year>" in the Persian calendar (ICU's), for the day of a server date. */
    private static String persianDate(String createdAt) {
        // Parses only the first ten characters, yyyy-MM-dd, in US format. It formats them as day,
        // month name and year in ICU's Persian calendar with Latin digits.
        return new SimpleDateFormat("d MMMM y", new ULocale("fa_IR@calendar=persian;numbers=latn")).format(
                new SimpleDateFormat("yyyy-MM-dd", ULocale.US).parse(createdAt.substring(0, 10), new ParsePosition(0)));
    }

    /** The shown TextView with exactly this text under root, or null. */
    private static View find(View root, String text) {
        // Depth-first search. It returns the first TextView whose text matches exactly and which
        // is shown along with all its ancestors.
        if (root instanceof TextView && root.isShown() && text.equals(((TextView) root).getText().toString())) return root;
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        return null;
    }

    private static Intent next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    private static String text(Activity activity, int id) {
        return text(activity.findViewById(id));
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    private static void idle() {
        // Runs the tasks already due without moving the clock, unlike later().
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A second of time with the window drawn every frame, as a device does (the drawer slides while drawn). */
    private static void frames(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        // An offscreen bitmap the size of the decor view; drawing into it runs the draw passes an
        // animation advances on.
        Canvas canvas = new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888));
        // 60 frames of 16 ms each, about one second.
        for (int frame = 0; frame < 60; frame++) {
            later(16);
            decor.draw(canvas);
        }
    }

    private static void later(long millis) {
        // Moves the main looper's clock forward by the given time, running each task that falls
        // due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
