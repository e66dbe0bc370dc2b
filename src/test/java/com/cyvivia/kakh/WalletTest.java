package com.cyvivia.kakh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.cyvivia.kakh.utils.SharedPref;
import com.cyvivia.kakh.view.activities.MainActivity;
import com.cyvivia.kakh.view.fragments.TransactionFragment;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.net.HttpURLConnection;
import java.net.URL;

import backend.Backend;
import backend.Payments;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The wallet tab: balance, transactions, top-up through the gateway stand-in, gift codes. */
@RunWith(RobolectricTestRunner.class)
public class WalletTest {

    /**
     * Set by openWallet, or by a test that builds MainActivity from a link; fragment() searches
     * this activity.
     */
    private Activity activity;

    @After
    public void settle() {
        // Runs after every test, pass or fail.
        Server.settle();
    }

    /**
     * The list first shows one page of the twelve transactions, and scrolling to the bottom brings
     * the count to all 12.
     */
    @Test
    public void theWalletListsTheBalanceAndASecondPageOfTransactions() throws Exception {
        Backend.Student s = signIn("09121700001");
        s.wallet = 70000;
        transactions(s, 12);
        View wallet = openWallet();
        assertEquals("70,000 تومان", text(wallet, R.id.txtBalance));
        // The same balance also appears outside the tab, in the activity's window, and is stored
        // in SharedPref.
        assertEquals("70,000 تومان", text(activity.getWindow().getDecorView(), R.id.balance));
        assertEquals(70000, new SharedPref(activity).userBalance());

        RecyclerView list = wallet.findViewById(R.id.list);
        View newest = row(list, 0);
        // Newest first, so row 0 is transaction 12 from the helper: its amount is 12 × 1000 =
        // 12,000, and its state 12 % 2 = 0 shows in red.
        assertEquals("تراکنش 12", text(newest, R.id.title));
        assertEquals("12,000 تومان", text(newest, R.id.amount));
        assertEquals(activity.getColor(R.color.colorRed), ((TextView) newest.findViewById(R.id.amount)).getCurrentTextColor());
        assertFalse(text(newest, R.id.date).startsWith("20"));  // a time ago, not the raw date

        list.scrollBy(0, 100_000);  // to the bottom: the next page is asked for
        // The latest dialog being hidden and the count reaching 12 together show that the second
        // page has been added.
        Server.idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing() && list.getAdapter().getItemCount() == 12);
        // Scrolled again so that row 11, just added, is laid out, because row() fails on rows not
        // on screen.
        list.scrollBy(0, 100_000);
        View oldest = row(list, 11);
        assertEquals("تراکنش 1", text(oldest, R.id.title));
        // Transaction 1 has state 1 % 2 = 1, shown in green.
        assertEquals(activity.getColor(R.color.colorGreen), ((TextView) oldest.findViewById(R.id.amount)).getCurrentTextColor());
    }

    /**
     * A top-up of 110,000 is sent to the gateway, which redirects to an unpaid result link;
     * opening that link in MainActivity shows the payment error and leaves the wallet at 20,000.
     */
    @Test
    public void aTopUpEndsThroughTheUnpaidGatewayOnThePaymentError() throws Exception {
        Backend.Student s = signIn("09121700002");
        s.wallet = 20000;
        View wallet = openWallet();
        wallet.findViewById(R.id.btnTransactionAdd).performClick();
        Dialog pay = ShadowDialog.getLatestDialog();
        assertEquals("20,000 تومان", text(pay.getWindow().getDecorView(), R.id.txtBalance));
        // The second preset amount, then a net single step up (two increases and one decrease),
        // gives the 110,000 checked below.
        pay.findViewById(R.id.txtSecondPrice).performClick();
        pay.findViewById(R.id.txtIncrease).performClick();
        pay.findViewById(R.id.txtIncrease).performClick();
        pay.findViewById(R.id.txtDecrease).performClick();
        assertEquals("110,000", text(pay.getWindow().getDecorView(), R.id.edtPrice));
        pay.findViewById(R.id.pay).performClick();
        // Pay closes the dialog at once, before the request answers.
        assertFalse(pay.isShowing());
        Server.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());

        // the browser's part: open the gateway page, which sends it on to the app's result link
        HttpURLConnection page = (HttpURLConnection) new URL(browser.getDataString()).openConnection();
        // Redirects are turned off so that the 302 itself and its Location header can be read.
        page.setInstanceFollowRedirects(false);
        assertEquals(302, page.getResponseCode());
        String link = page.getHeaderField("Location");
        assertTrue(link, link.startsWith("app://0-"));
        Payments.GatewayAttempt attempt = Server.backend().payments.attempt(link.substring("app://0-".length()));
        assertEquals(110000, attempt.amount);
        assertFalse(attempt.paid);

        // The link reaches the app as a VIEW intent on a new MainActivity, and the field is
        // replaced so that its snackbars are the ones read.
        activity = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup().get();
        Server.idleUntil(() -> Server.snackbars(activity).contains("خطا در عملیات پرداخت"));
        // The unpaid attempt added nothing to the wallet.
        assertEquals(20000, s.wallet);
    }

    @Test
    public void aTestPaidSuccessLinkShowsTheToastAndTheWalletTab() throws Exception {
        Backend.Student s = signIn("09121700003");
        s.wallet = 50000;  // paid by the test itself: the gateway stand-in never pays
        activity = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("app://1-500999"))).setup().get();
        // Checked before any idling, because the toast is already shown by the time setup returns.
        assertEquals("پرداخت با موفقیت انجام شد", ShadowToast.getTextOfLatestToast());
        Server.idleUntil(() -> fragment() != null && fragment().getView() != null
                && !ShadowDialog.getLatestDialog().isShowing());
        assertTrue(fragment().isVisible());
        assertEquals("50,000 تومان", text(fragment().getView(), R.id.txtBalance));
        // The bottom navigation also switches to the wallet item.
        assertEquals(R.id.action_wallet, ((BottomNavigationView) activity.findViewById(R.id.bottomNav)).getSelectedItemId());
    }

    /**
     * Pay with no amount is refused in the app with a toast and keeps the dialog open; a coupon
     * code is then sent, and its refusal appears inside the dialog.
     */
    @Test
    public void payWithoutAnAmountAndARefusedGiftCodeShowTheirMessages() throws Exception {
        signIn("09121700004");
        View wallet = openWallet();
        wallet.findViewById(R.id.btnTransactionAdd).performClick();
        Dialog pay = ShadowDialog.getLatestDialog();
        pay.findViewById(R.id.pay).performClick();
        assertEquals(activity.getString(R.string.enter_price), ShadowToast.getTextOfLatestToast());
        assertTrue(pay.isShowing());

        pay.findViewById(R.id.txtFirstPrice).performClick();
        ((TextView) pay.findViewById(R.id.edtCode)).setText("KANAL20");  // a channel coupon, not for top-ups
        pay.findViewById(R.id.registerCode).performClick();
        TextView message = pay.findViewById(R.id.messageGiftCode);
        // Waits for the message line to appear, which happens once the backend's answer has been
        // shown.
        Server.idleUntil(() -> message.getVisibility() == View.VISIBLE);
        assertEquals("کد تخفیف معتبر نیست", message.getText().toString());
    }

    /**
     * 25 transactions make three pages of 10, 10 and 5. After a top-up the list is reloaded, and
     * one scroll to the bottom must then add exactly one page, giving 20 rows rather than 25.
     */
    @Test
    public void theListReloadedAfterATopUpStillLoadsOnePageAtTheBottom() {
        Backend.Student s = signIn("09121700006");
        transactions(s, 25);
        View wallet = openWallet();
        wallet.findViewById(R.id.btnTransactionAdd).performClick();
        Dialog pay = ShadowDialog.getLatestDialog();
        pay.findViewById(R.id.txtFirstPrice).performClick();
        pay.findViewById(R.id.pay).performClick();
        Server.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Server.settle();  // the list is reloaded from page 1
        RecyclerView list = wallet.findViewById(R.id.list);
        // Only the first page is shown after the reload.
        assertEquals(10, list.getAdapter().getItemCount());
        list.scrollBy(0, 100_000);
        Server.settle();
        // One more page is added, giving 20 rows.
        assertEquals(20, list.getAdapter().getItemCount());
    }

    // ---- helpers ----

    /** That many transactions of the student, numbered from 1; the odd ones succeeded (state 1). */
    private static void transactions(Backend.Student s, int count) {
        // Numbered from 1, so the last one added is number count; the amount is i × 1000, e.g. i =
        // 3 gives 3,000.
        for (int i = 1; i <= count; i++) {
            Payments.Payment p = new Payments.Payment();
            p.student_id = s.id;
            p.ref_id = "t" + i;
            p.title = "تراکنش " + i;
            p.amount = i * 1000;
            p.created_at = Backend.now();
            p.ref_type = "payment";
            // i % 2 gives 1 for odd numbers and 0 for even ones; the list colours 1 green and 0
            // red.
            p.state = i % 2;
            // Added straight to the backend's list, with no request.
            Server.backend().payments.transactions.add(p);
        }
    }

    /** A student with a token, stored in the app's settings as the sign-in screen stores them. */
    private static Backend.Student signIn(String mobile) {
        Server.newProcess();
        // authFor creates the student if the mobile is new and returns the full Authorization
        // value, "Bearer " followed by 40 hex characters from 20 random bytes, which is what
        // SharedPref stores.
        String token = Server.backend().authFor(mobile);
        Backend.Student s = Server.backend().student(mobile);
        SharedPref pref = new SharedPref(RuntimeEnvironment.getApplication());
        pref.setToken(token);
        pref.userMobile(mobile);
        pref.firstRun(true);
        return s;
    }

    /** Opens MainActivity's wallet tab and waits for the first page. */
    private View openWallet() {
        // A new MainActivity each time; the field is what fragment() reads.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.action_wallet).performClick();
        // Waits until the TransactionFragment is attached with a view and the latest dialog is
        // hidden.
        Server.idleUntil(() -> fragment() != null && fragment().getView() != null
                && !ShadowDialog.getLatestDialog().isShowing());
        return fragment().getView();
    }

    private Fragment fragment() {
        // Returns null until the tab's TransactionFragment has been added.
        for (Fragment f : ((FragmentActivity) activity).getSupportFragmentManager().getFragments())
            if (f instanceof TransactionFragment) return f;
        return null;
    }

    /** The row as the list shows it. */
    private static View row(RecyclerView list, int position) {
        // Null for positions that are not laid out, so callers scroll to a row before reading it.
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        if (holder == null) throw new AssertionError("row " + position + " is not shown");
        return holder.itemView;
    }

    /**
     * Throws ClassCastException if the view with that id is not a TextView.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

}
