/*
 * Hosts the home, transactions, inbox and profile screens in one container. Each fragment is added
 * on first use; after that, switching hides the current fragment and shows the chosen one. The
 * active field and the four added flags are shared state that every navigation path keeps in step:
 * addFragment and showFragment both update active, and the flags stop a fragment from being added
 * twice. onCreate picks the first screen from a login-type extra and handles a payment return
 * link. It then attaches the bottom bar listener, builds the inbox badge and starts a feature
 * tour. Back returns to home from other tabs and closes the app from home.
 */
package com.cyvivia.kakh.view.activities;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.akshay.library.CurveBottomBar;
import com.google.android.material.bottomnavigation.BottomNavigationItemView;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.cyvivia.kakh.R;
import com.cyvivia.kakh.utils.Const;
import com.cyvivia.kakh.utils.SharedPref;
import com.cyvivia.kakh.utils.SnackBar;
import com.cyvivia.kakh.utils.sidemenu.NavigationMenu;
import com.cyvivia.kakh.view.dialogs.InfoDialog;
import com.cyvivia.kakh.view.fragments.HomeFragment;
import com.cyvivia.kakh.view.fragments.InboxFragment;
import com.cyvivia.kakh.view.fragments.ProfileFragment;
import com.cyvivia.kakh.view.fragments.TransactionFragment;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.Objects;

import uk.co.deanwild.materialshowcaseview.MaterialShowcaseSequence;
import uk.co.deanwild.materialshowcaseview.ShowcaseConfig;

public class MainActivity extends AppCompatActivity implements BottomNavigationView.OnNavigationItemSelectedListener {
    /**
     * Fragment currently shown in nav_host_fragment; both add and show paths hide it first, so it
     * must always point at the visible fragment.
     */
    private Fragment active;
    private CurveBottomBar bottomNav;
    private FloatingActionButton fabQuestion;
    private TextView txtPageName;
    private SharedPref sharedPref;
    /**
     * Gate for onResume: false right after onCreate, and true from the first resume on.
     */
    private boolean shouldExecute;

    @Override
    protected void onResume() {
        super.onResume();
        // The first resume follows onCreate, which has just built the side menu, so only later
        // resumes, such as returning from another activity, rebuild it.
        if (!shouldExecute) shouldExecute = true;
        else new NavigationMenu(this).create();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        shouldExecute = false;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        initViews();
        new NavigationMenu(this).create();

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // TYPE_LOGIN values profile or purchase add home first and then the target tab on top,
            // leaving home hidden beneath it; any other value, or none, opens home alone.
            if (Objects.equals(bundle.getString(Const.TYPE_LOGIN), "profile")) {
                addFragment(homeFragment);
                homeFragmentAdded = true;
                addFragment(profileFragment);
                profileFragmentAdded = true;
                bottomNav.setSelectedItemId(R.id.action_profile);
            } else if (Objects.equals(bundle.getString(Const.TYPE_LOGIN), "purchase")) {
                addFragment(homeFragment);
                homeFragmentAdded = true;
                addFragment(transactionFragment);
                transactionFragmentAdded = true;
                bottomNav.setSelectedItemId(R.id.action_wallet);
            } else {
                addFragment(homeFragment);
                homeFragmentAdded = true;
                bottomNav.setSelectedItemId(R.id.action_home);
            }
            // Must be read before getBadge runs further down; a missing key yields 0.
            unreadMessage = bundle.getInt(Const.UNREAD_MESSAGE);
        } else {
            addFragment(homeFragment);
            homeFragmentAdded = true;
            bottomNav.setSelectedItemId(R.id.action_home);
        }
        Uri data = getIntent().getData();
        if (data != null) {
            // payment callback link: "app://<status>-<...>", status "1" means success
            Log.e("rdata", "" + data);
            String updatedString = data.toString().replace("app://", "");
            String[] statusDataArray = updatedString.split("-");
            if (statusDataArray.length > 0)
                Log.e("rdata", "" + statusDataArray[0]);
            if (statusDataArray.length > 1)
                Log.e("rdata", "" + statusDataArray[1]);
            if (statusDataArray.length > 0 && statusDataArray[0].equals("1")) {
                Toast.makeText(this, "پرداخت با موفقیت انجام شد", Toast.LENGTH_SHORT).show();
                // The payment result opens the transactions tab, using the same add-or-show rule
                // as the bottom bar.
                if (!transactionFragmentAdded) {
                    addFragment(transactionFragment);
                    transactionFragmentAdded = true;
                } else if (active != transactionFragment)
                    showFragment(transactionFragment);
                txtPageName.setText(R.string.transactions);
                bottomNav.setSelectedItemId(R.id.action_wallet);
            } else SnackBar.getInstance().showSnackBar(this, "خطا در عملیات پرداخت");
        }
        // Registered only after the initial setSelectedItemId calls above. Those calls therefore
        // just move the bar's highlight, which is why the fragments there are added by hand.
        bottomNav.setOnNavigationItemSelectedListener(this);
        getBadge();
        // A single listener is shared by the floating button and the requestQuestion view, and
        // both open RequestClassActivity.
        View.OnClickListener onClickListener = v -> {
            Intent intent = new Intent(this, RequestClassActivity.class);
            startActivity(intent);
        };
        fabQuestion.setOnClickListener(onClickListener);
        findViewById(R.id.requestQuestion).setOnClickListener(onClickListener);
        help();
    }

    private void initViews() {
        sharedPref = new SharedPref(this);
        // The permissions help dialog appears only when firstRun() returns false.
        if (!sharedPref.firstRun()) {
            InfoDialog infoDialog = new InfoDialog(this);
            infoDialog.show();
            infoDialog.help(getString(R.string.help_permissions));
        }
        fabQuestion = findViewById(R.id.fabQuestion);
        bottomNav = findViewById(R.id.bottomNav);
        txtPageName = findViewById(R.id.txtPageName);
    }

    private int unreadMessage;

    /**
     * Field initializers run when the activity object is built, before onCreate, so these
     * instances exist even though they are declared below code that uses them; each is reused for
     * the life of the activity.
     */
    private HomeFragment homeFragment = new HomeFragment();
    private TransactionFragment transactionFragment = new TransactionFragment();
    private InboxFragment inboxFragment = new InboxFragment();
    private ProfileFragment profileFragment = new ProfileFragment();

    /**
     * Each flag is set the first time its fragment is added. Adding an instance that is already
     * added would fail, so every path checks these flags first.
     */
    private boolean homeFragmentAdded = false;
    private boolean profileFragmentAdded = false;
    private boolean transactionFragmentAdded = false;
    private boolean inboxFragmentAdded = false;


    /**
     * Each tab adds its fragment on first selection and afterwards shows it only if it is not
     * already active, then sets the page title. Returning true marks the item as selected; unknown
     * ids return false and leave the selection unchanged.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_home: {
                if (homeFragmentAdded == false) {
                    addFragment(homeFragment);
                    homeFragmentAdded = true;
                } else if (active != homeFragment)
                    showFragment(homeFragment);
                txtPageName.setText("");
                return true;
            }
            case R.id.action_notification: {
                if (inboxFragmentAdded == false) {
                    addFragment(inboxFragment);
                    inboxFragmentAdded = true;
                } else if (active != inboxFragment) {
                    showFragment(inboxFragment);
                    active = inboxFragment;
                }
                txtPageName.setText(R.string.messages);
                return true;
            }
            case R.id.action_profile: {
                if (profileFragmentAdded == false) {
                    addFragment(profileFragment);
                    profileFragmentAdded = true;
                } else if (active != profileFragment)
                    showFragment(profileFragment);
                txtPageName.setText(R.string.profile);
                return true;
            }
            case R.id.action_wallet: {
                if (transactionFragmentAdded == false) {
                    addFragment(transactionFragment);
                    transactionFragmentAdded = true;
                } else if (active != transactionFragment)
                    showFragment(transactionFragment);
                txtPageName.setText(R.string.transactions);
                return true;
            }
        }
        return false;
    }

    /**
     * Hides the current fragment if there is one, adds the new one to the container on the back
     * stack and makes it active. Example: with purchase, home is added and made active, then
     * transactionFragment is added, home is hidden and transactionFragment becomes active.
     */
    public void addFragment(Fragment fragment) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (this.active != null)
            transaction.hide(this.active);
        transaction.add(R.id.nav_host_fragment, fragment).addToBackStack(null).commit();
        this.active = fragment;
        Log.e("fragment", "active add " + this.active);
    }

    /**
     * Requires active to be non-null, because it is hidden without a check. The transaction branch
     * does not call addToBackStack, unlike the other tabs.
     */
    public void showFragment(Fragment fragment) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (fragment instanceof TransactionFragment) {
            // detach/attach recreates the view so the transaction list is refreshed
            transaction.detach(fragment);
            transaction.attach(fragment);
            transaction.hide(active);
            transaction.show(fragment);
            transaction.commit();
        } else transaction.hide(this.active).show(fragment).addToBackStack(null).commit();
        this.active = fragment;
        Log.e("fragment", "active show " + this.active);
    }


    public TextView badgeText;

    /**
     * Inflates the badge into the notification tab's item view and shows the unread count; it must
     * run after unreadMessage has been read from the extras.
     */
    private void getBadge() {
        BottomNavigationItemView itemView = bottomNav.findViewById(R.id.action_notification);
        View badge = LayoutInflater.from(this).inflate(R.layout.custom_badge_layout, itemView, false);
        badgeText = badge.findViewById(R.id.notifications_badge);
        itemView.addView(badge);
        badgeText.setText(String.valueOf(unreadMessage));
    }


    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    public void onBackPressed() {
        // super is not called, so Back never pops the fragment back stack. From any tab but home
        // it switches to home and selects that tab; from home, finishAffinity closes this activity
        // and those below it in the task that share its affinity.
        if (active != homeFragment) {
            showFragment(homeFragment);
            bottomNav.setSelectedItemId(R.id.action_home);
        } else finishAffinity();
    }

    private void help() {

        // Each of the five items is shown after a 100 ms delay over a primary-dark mask. The main
        // id lets the library record the tour, so a finished sequence is not shown again.
        ShowcaseConfig config = new ShowcaseConfig();
        config.setDelay(100);
        config.setMaskColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
        MaterialShowcaseSequence sequence = new MaterialShowcaseSequence(this, "main");
        sequence.setConfig(config);

        sequence.addSequenceItem(findViewById(R.id.fabQuestion),
                "سوال خود را ازین قسمت ارسال کنید\n", getString(R.string.got_it));

        sequence.addSequenceItem(findViewById(R.id.action_home),
                "رفتن به صفحه اصلی\n", getString(R.string.got_it));

        sequence.addSequenceItem(findViewById(R.id.action_profile),
                "تکمیل پروفایل\n", getString(R.string.got_it));

        sequence.addSequenceItem(findViewById(R.id.action_wallet),
                "اعلام موجودی و لیست تراکنش های مالی\n", getString(R.string.got_it));

        sequence.addSequenceItem(findViewById(R.id.imgMenu),
                "با استفاده از منوی جانبی می توانید به گزینه های بیشتری از جمله لیست مدرسین و معرفی به دیگران دسترسی پیدا کنید", getString(R.string.got_it));

        // after the last item (side menu hint) open the drawer
        sequence.setOnItemDismissedListener((itemView, position) -> {
            Log.e("position", "" + position);
            // Positions count from zero in the order the items were added, so 4 is the side menu
            // button.
            if (position == 4) {
                DrawerLayout drawerLayout = findViewById(R.id.navigation_menu);
                drawerLayout.openDrawer(Gravity.RIGHT);
            }
        });

        sequence.start();
    }

    /**
     * Adds a new HomeFragment instance rather than the homeFragment field, then clears the title
     * and selects the home tab.
     */
    public void goToHomeFragment() {
        addFragment(new HomeFragment());
        txtPageName.setText("");
        bottomNav.setSelectedItemId(R.id.action_home);
    }

}
