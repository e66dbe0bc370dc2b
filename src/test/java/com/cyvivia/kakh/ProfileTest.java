/*
 * Drives MainActivity's profile tab under Robolectric against the Backend that Server holds. Each
 * test first seeds a student and writes its token and fields into SharedPref. It then builds the
 * activity, opens the tab, waits out the loading dialog, and fills the form by clicking views and
 * choosing rows in picker dialogs. Results are checked on the Backend.Student object, in
 * SharedPref, in snackbars and in the StepView step. The helpers share the activity field:
 * openProfile sets it, and fragment and the tests read it afterwards.
 */
package com.cyvivia.kakh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.cyvivia.kakh.utils.SharedPref;
import com.cyvivia.kakh.view.activities.MainActivity;
import com.cyvivia.kakh.view.fragments.ProfileFragment;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.shuhart.stepview.StepView;

import java.util.ArrayList;
import java.util.List;

import backend.Backend;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Editing the profile from MainActivity's profile tab, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    /**
     * JUnit runs this after every test, whether it passed or failed, so Server.settle always
     * follows a test.
     */
    @After
    public void settle() {
        Server.settle();
    }

    @Test
    public void anEditOfNameCityGradeAndMajorIsStoredOnTheServerAndInTheSettings() {
        // With the two-argument overload the grade is zero, so signIn leaves the name and school
        // fields as the backend made them, and the form starts blank.
        Backend.Student s = signIn("09121600001");
        View profile = openProfile();
        ((EditText) profile.findViewById(R.id.name)).setText("سارا احمدی");
        profile.findViewById(R.id.female).performClick();
        profile.findViewById(R.id.province).performClick();
        pick("اصفهان");
        // A province has just been chosen, so the city picker lists exactly those two cities, in
        // that order.
        profile.findViewById(R.id.city).performClick();
        assertEquals(List.of("اصفهان", "کاشان"), rows(ShadowDialog.getLatestDialog()));
        pick("کاشان");
        // The name is set, so the form can move to step 1. The prev/next round trip then checks
        // that the personal layout comes back and the educational layout follows.
        profile.findViewById(R.id.next).performClick();
        assertEquals(1, ((StepView) profile.findViewById(R.id.step_view)).getCurrentStep());
        profile.findViewById(R.id.prev).performClick();
        assertTrue(profile.findViewById(R.id.layoutPersonalInfo).isShown());
        profile.findViewById(R.id.next).performClick();
        assertTrue(profile.findViewById(R.id.layoutEducationalInfo).isShown());

        profile.findViewById(R.id.grade).performClick();
        pick("هفتم");
        // The grade choice opens a loading dialog. The major field is GONE after the first grade
        // and shown after the second, so its visibility follows the grade chosen.
        idleUntilLoaded();
        assertEquals(View.GONE, profile.findViewById(R.id.major).getVisibility());
        profile.findViewById(R.id.grade).performClick();
        pick("دهم");
        idleUntilLoaded();
        assertTrue(profile.findViewById(R.id.major).isShown());
        profile.findViewById(R.id.branch).performClick();
        pick("نظری");
        // The loading started by the branch choice must finish before the major picker is opened.
        idleUntilLoaded();
        profile.findViewById(R.id.major).performClick();
        pick("علوم تجربی");
        profile.findViewById(R.id.edit).performClick();
        // A successful save hides ProfileFragment. Waiting for that makes sure the reply was
        // handled before the stored fields are read.
        Server.idleUntil(() -> fragment().isHidden());

        // The picked rows reach the server as these ids. The branch id is checked only on the
        // server, because the settings are read here only for name, city, province, grade and
        // major.
        assertEquals("سارا احمدی", s.name);
        assertEquals("female", s.gender);
        assertEquals(4, s.city_id);
        assertEquals(2, s.province_id);
        assertEquals(4, s.grade_id);
        assertEquals(1, s.branch_id);
        assertEquals(2, s.major_id);
        SharedPref pref = new SharedPref(RuntimeEnvironment.getApplication());
        assertEquals("سارا احمدی", pref.userName());
        assertEquals(4, pref.userCity());
        assertEquals(2, pref.userProvince());
        assertEquals(4, pref.userGrade());
        assertEquals(2, pref.userMajorId());
        assertEquals(R.id.action_home, ((BottomNavigationView) activity.findViewById(R.id.bottomNav)).getSelectedItemId());
    }

    @Test
    public void aMissingNameKeepsTheFirstStep() {
        // With no grade passed, the student has no name, so the name field starts empty.
        signIn("09121600002");
        View profile = openProfile();
        assertEquals("", ((EditText) profile.findViewById(R.id.name)).getText().toString());
        profile.findViewById(R.id.next).performClick();
        // The enter_name snackbar appears, and the step stays at 0 with the personal layout still
        // shown.
        Server.idleUntil(() -> Server.snackbars(activity).contains(activity.getString(R.string.enter_name)));
        assertTrue(profile.findViewById(R.id.layoutPersonalInfo).isShown());
        assertEquals(0, ((StepView) profile.findViewById(R.id.step_view)).getCurrentStep());
    }

    @Test
    public void aPrefilledGradeWithMajorsNeedsAMajorAfterTheBranchChanges() {
        // Grade 4, branch 1 and major 1 make signIn fill the whole profile. openProfile only waits
        // for the first loading dialog, so the prefilled major text is waited for separately.
        Backend.Student s = signIn("09121600003", 4, 1, 1);
        View profile = openProfile();
        Server.idleUntil(() -> "ریاضی و فیزیک".equals(text(profile, R.id.major)));
        assertEquals("دهم", text(profile, R.id.grade));
        assertEquals("نظری", text(profile, R.id.branch));
        assertEquals("تهران", text(profile, R.id.city));
        profile.findViewById(R.id.next).performClick();
        profile.findViewById(R.id.branch).performClick();
        pick("فنی و حرفه ای");
        idleUntilLoaded();
        // Changing the branch clears the chosen major.
        assertEquals("", text(profile, R.id.major));

        profile.findViewById(R.id.edit).performClick();
        // Saving without a major gives the enter_fileld snackbar, and the server still holds
        // major_id 1.
        Server.idleUntil(() -> Server.snackbars(activity).contains(activity.getString(R.string.enter_fileld)));
        assertEquals(1, s.major_id);
    }

    @Test
    public void aRefusedSaveShowsTheServersMessage() {
        Backend.Student s = signIn("09121600004", 4, 1, 1);
        View profile = openProfile();
        Server.idleUntil(() -> "ریاضی و فیزیک".equals(text(profile, R.id.major)));
        Server.backend().tokens.values().removeIf(t -> t.mobile.equals(s.mobile));  // signed out elsewhere
        profile.findViewById(R.id.next).performClick();
        // The token is gone on the backend, so the save is refused. The profile stays shown, and
        // the server copy keeps the name and major that signIn gave it.
        profile.findViewById(R.id.edit).performClick();
        Server.idleUntil(() -> Server.snackbars(activity).contains("لطفا دوباره وارد حساب کاربری خود شوید"));
        assertTrue(profile.isShown());
        assertEquals("دانش", s.name);
        assertEquals(1, s.major_id);
    }

    @Test
    public void theSavedProvincesCitiesCanBePickedWithoutPickingTheProvinceAgain() {
        signIn("09121600005", 4, 1, 1);
        View profile = openProfile();
        // The saved city shows without a province pick. The city picker still lists the cities of
        // the saved province, so another one can be chosen at once.
        assertEquals("تهران", text(profile, R.id.city));
        profile.findViewById(R.id.city).performClick();
        pick("شهریار");
        assertEquals("شهریار", text(profile, R.id.city));
    }

    @Test
    public void aProvinceTapAfterTheSettingsFailedAsksForThemAgain() {
        signIn("09121600006", 4, 1, 1);
        SharedPref pref = new SharedPref(RuntimeEnvironment.getApplication());
        String token = pref.getToken();
        // The token is revoked only while the profile opens, so that settings request fails.
        // Restoring it before the province tap lets the tap fetch the settings again, after which
        // the province text fills in.
        pref.setToken("Bearer revoked");
        View profile = openProfile();  // the settings are refused
        pref.setToken(token);
        profile.findViewById(R.id.province).performClick();
        Server.idleUntil(() -> "تهران".equals(text(profile, R.id.province)));
    }

    // ---- helpers ----

    private Activity activity;

    /** A student with a token, stored in the app's settings as the sign-in screen stores them. */
    private static Backend.Student signIn(String mobile) {
        // A zero grade skips the profile fields in the four-argument overload.
        return signIn(mobile, 0, 0, 0);
    }

    /**
     * Gets a token and a student record for the mobile from the backend, then copies the student's
     * fields and the token into SharedPref and sets firstRun to true.
     */
    private static Backend.Student signIn(String mobile, int grade, int branch, int major) {
        Backend backend = Server.backend();
        String token = backend.authFor(mobile);
        Backend.Student s = backend.student(mobile);
        // A nonzero grade also gives the student a name, province 1, city 1 and the given grade,
        // branch and major ids.
        if (grade != 0) {
            s.name = "دانش";
            s.province_id = 1;
            s.city_id = 1;
            s.grade_id = grade;
            s.branch_id = branch;
            s.major_id = major;
        }
        // The settings are written after the student is changed, so they match the server copy.
        SharedPref pref = new SharedPref(RuntimeEnvironment.getApplication());
        pref.setToken(token);
        pref.userName(s.name);
        pref.userMobile(s.mobile);
        pref.userBalance(s.wallet);
        pref.userGrade(s.grade_id);
        pref.userBranchId(s.branch_id);
        pref.userMajorId(s.major_id);
        pref.userProvince(s.province_id);
        pref.userCity(s.city_id);
        pref.notification(s.notification);
        pref.firstRun(true);
        return s;
    }

    /** Opens MainActivity's profile tab and waits until its loading dialog is gone. */
    private View openProfile() {
        // Every call builds a new MainActivity and stores it in activity, which fragment and the
        // tests read afterwards.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.action_profile).performClick();
        // Clicking the tab does not give a view at once. The wait lasts until a ProfileFragment is
        // in the manager and has its view.
        Server.idleUntil(() -> fragment() != null && fragment().getView() != null);
        idleUntilLoaded();
        return fragment().getView();
    }

    private Fragment fragment() {
        // Returns the first ProfileFragment in the support manager, or null before one is added.
        // openProfile must have set activity first.
        for (Fragment f : ((FragmentActivity) activity).getSupportFragmentManager().getFragments())
            if (f instanceof ProfileFragment) return f;
        return null;
    }

    private static void idleUntilLoaded() {
        // Relies on a dialog having been shown. It idles until the most recently shown dialog is
        // no longer showing.
        Server.idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    private static String text(View root, int id) {
        // Works for any TextView, EditText included, and returns the shown text as a String.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The names a picker dialog lists. */
    private static List<String> rows(Dialog dialog) {
        RecyclerView list = dialog.findViewById(R.id.list);
        // Only attached children are read, so rows not laid out are not listed.
        shadowOf(Looper.getMainLooper()).idle();  // a frame lays the dialog out
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++)
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.value)).getText().toString());
        return names;
    }

    /** Taps the row with that name in the latest picker dialog, then closes the dialog. */
    private static void pick(String name) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        RecyclerView list = dialog.findViewById(R.id.list);
        shadowOf(Looper.getMainLooper()).idle();
        // Matches on exact text. Clicking a row may already close the dialog, so close is tapped
        // only while it is still showing. With no match, the error lists the rows that were found.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView value = list.getChildAt(i).findViewById(R.id.value);
            if (value.getText().toString().equals(name)) {
                value.performClick();
                if (dialog.isShowing()) dialog.findViewById(R.id.close).performClick();
                return;
            }
        }
        throw new AssertionError("no row " + name + " in " + rows(dialog));
    }

}
