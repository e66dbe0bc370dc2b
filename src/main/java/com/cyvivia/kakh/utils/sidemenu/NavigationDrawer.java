/*
 * Fills the side drawer's header with the stored user name, mobile number and formatted balance,
 * then attaches click handlers to each drawer row. NavigationMenu builds it with the activity's
 * DrawerLayout after wiring the menu-button toggle. All work happens in the constructor, so the
 * activity's content view must already hold these view ids. Most rows start another activity or
 * open a dialog and then close the drawer without animation. The exit row asks for confirmation,
 * sends the logout request, clears stored preferences and restarts at the authorization screen.
 */
package com.cyvivia.kakh.utils.sidemenu;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStoreOwner;

import com.cyvivia.kakh.R;
import com.cyvivia.kakh.remote.data.models.ResponseDataObject;
import com.cyvivia.kakh.utils.Const;
import com.cyvivia.kakh.utils.G;
import com.cyvivia.kakh.utils.LoadingDialog;
import com.cyvivia.kakh.utils.SharedPref;
import com.cyvivia.kakh.view.activities.AppTextsActivity;
import com.cyvivia.kakh.view.activities.AuthorizeActivity;
import com.cyvivia.kakh.view.activities.ChannelListActivity;
import com.cyvivia.kakh.view.activities.ComplaintActivity;
import com.cyvivia.kakh.view.activities.MainActivity;
import com.cyvivia.kakh.view.activities.NewComplaintActivity;
import com.cyvivia.kakh.view.activities.TeacherListActivity;
import com.cyvivia.kakh.view.dialogs.ConfirmSelectDialog;
import com.cyvivia.kakh.view.dialogs.InviteDialog;
import com.cyvivia.kakh.viewmodel.AuthorizeViewModel;

import java.util.Objects;

public class NavigationDrawer {
    private Activity activity;
    /**
     * Drawer that opens from the right edge; closeDrawer checks and shuts it after a row is used.
     */
    private DrawerLayout navigation_menu;

    /**
     * The exit handler casts activity to ViewModelStoreOwner and LifecycleOwner, so a plain
     * Activity would throw ClassCastException once logout is confirmed.
     */
    public NavigationDrawer(Activity activity, DrawerLayout navigation_menu) {
        this.navigation_menu = navigation_menu;
        this.activity = activity;

        SharedPref sharedPref = new SharedPref(activity);

        // The lookups are used without null checks, so each of these ids must exist in the current
        // layout.
        TextView name = activity.findViewById(R.id.nameMenu);
        TextView mobile = activity.findViewById(R.id.mobile);
        TextView balance = activity.findViewById(R.id.balance);

        name.setText(sharedPref.userName());
        Log.e("userName2", "" + name.getText().toString());

        mobile.setText(sharedPref.userMobile());
        // The balance is formatted with the shared G.decimalFormat, and the R.string.toman text is
        // appended after the number.
        balance.setText(G.decimalFormat.format(sharedPref.userBalance()));
        balance.append(activity.getString(R.string.toman));

        //hide wallet layout in drawer on these activities
        if (activity instanceof MainActivity || activity instanceof ComplaintActivity
                || activity instanceof ChannelListActivity
                || activity instanceof NewComplaintActivity)
            activity.findViewById(R.id.layoutWallet).setVisibility(View.GONE);

        // finishAffinity ends this activity and those below it in the task, so MainActivity
        // becomes the only screen left.
        activity.findViewById(R.id.layoutHome).setOnClickListener(v -> {
            Intent intent = new Intent(activity, MainActivity.class);
            activity.startActivity(intent);
            activity.finishAffinity();
            closeDrawer();
        });
        // Same as the home row, but it also passes "purchase" under Const.TYPE_LOGIN to
        // MainActivity.
        activity.findViewById(R.id.increaseBalance).setOnClickListener(v -> {
            Intent intent = new Intent(activity, MainActivity.class);
            intent.putExtra(Const.TYPE_LOGIN, "purchase");
            activity.startActivity(intent);
            activity.finishAffinity();
            closeDrawer();
        });
        // The about, privacy and guild rows all open AppTextsActivity; only the Const.TYPE extra
        // differs, and AppTextsActivity picks its title and text from it.
        activity.findViewById(R.id.layoutAbout).setOnClickListener(v -> {
            Intent intent = new Intent(activity, AppTextsActivity.class);
            intent.putExtra(Const.TYPE, Const.ABOUT);
            activity.startActivity(intent);
            closeDrawer();
        });
        activity.findViewById(R.id.layoutPrivacy).setOnClickListener(v -> {
            Intent intent = new Intent(activity, AppTextsActivity.class);
            intent.putExtra(Const.TYPE, Const.PRIVACY_POLICY);
            activity.startActivity(intent);
            closeDrawer();
        });
        activity.findViewById(R.id.layoutGuild).setOnClickListener(v -> {
            Intent intent = new Intent(activity, AppTextsActivity.class);
            intent.putExtra(Const.TYPE, Const.GUILD);
            activity.startActivity(intent);
            closeDrawer();
        });
        activity.findViewById(R.id.layoutInvite).setOnClickListener(v -> {
            new InviteDialog(activity).show();
            closeDrawer();
        });
        activity.findViewById(R.id.layoutTeachers).setOnClickListener(v -> {
            Intent intent = new Intent(activity, TeacherListActivity.class);
            activity.startActivity(intent);
            closeDrawer();
        });

        // One loading dialog is created together with the drawer and reused by every logout
        // attempt.
        LoadingDialog loadingDialog = new LoadingDialog(activity);
        activity.findViewById(R.id.layoutExit).setOnClickListener(v -> {
            ConfirmSelectDialog confirmSelectDialog = new
                    ConfirmSelectDialog(activity,
                    activity.getString(R.string.logout_account),
                    confirmed -> {
                        // Declining does nothing, and the drawer stays open.
                        if (confirmed) {
                            loadingDialog.show();
                            // The ViewModel comes from this activity's store, and the observer is
                            // tied to the activity's lifecycle.
                            new ViewModelProvider(((ViewModelStoreOwner) activity))
                                    .get(AuthorizeViewModel.class).logout()
                                    .observe((LifecycleOwner) activity,
                                            (ResponseDataObject response) -> {
                                                // The response is not inspected, so local data is
                                                // cleared and the user is sent to authorization
                                                // whether or not the server call succeeded.
                                                loadingDialog.hide();
                                                sharedPref.clear();
                                                // The first-run flag is set after clear so that it
                                                // survives the wipe.
                                                sharedPref.firstRun(true);

                                                // Ends this activity and the ones beneath it in the
                                                // task before opening AuthorizeActivity, leaving no
                                                // earlier screen to go back to.
                                                Objects.requireNonNull(activity).finishAffinity();
                                                Intent intent = new Intent(activity, AuthorizeActivity.class);
                                                activity.startActivity(intent);
                                            });
                        }
                    });
            confirmSelectDialog.show();
        });

    }

    /**
     * Acts only when the drawer is open on the right; the false argument skips the animation, so
     * the drawer is already shut when the next screen appears.
     */
    private void closeDrawer() {
        if (navigation_menu.isDrawerOpen(Gravity.RIGHT)) {
            navigation_menu.closeDrawer(Gravity.RIGHT, false);
        }
    }
}
