/*
 * Decides where the app goes at start-up. With no stored token it opens AuthorizeActivity and
 * closes. Otherwise it checks the server's version data, may offer an update through a
 * non-cancelable OptionsDialog, and then calls getStats. getStats saves the student's name,
 * mobile, invite link and text, and wallet balance into SharedPref, then opens MainActivity with
 * the unread-message count. If either request fails, a snackbar button reruns that same request.
 */
package com.cyvivia.kakh.view.activities;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;

import com.cyvivia.kakh.R;
import com.cyvivia.kakh.utils.Const;
import com.cyvivia.kakh.utils.SharedPref;
import com.cyvivia.kakh.utils.SnackBarWithButton;
import com.cyvivia.kakh.view.dialogs.OptionsDialog;
import com.cyvivia.kakh.viewmodel.SettingViewModel;
import com.cyvivia.kakh.viewmodel.StatsViewModel;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

public class SplashActivity extends AppCompatActivity {
    private SharedPref sharedPref;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        sharedPref = new SharedPref(this);
        // An empty saved token skips both requests; finish() removes the splash from the back
        // stack.
        if (sharedPref.getToken().isEmpty()) {
            startActivity(new Intent(this, AuthorizeActivity.class));
            finish();
        } else checkVersion();
    }

    /**
     * On success it stores the profile fields before starting MainActivity, so they are saved by
     * the time that screen opens; finish() then closes the splash.
     */
    private void getStats() {
        StatsViewModel statsViewModel = new ViewModelProvider(this).get(StatsViewModel.class);
        statsViewModel.getStats().observe(this, response -> {
            if (response.success) {
                sharedPref.userName(response.data.student.name);
                sharedPref.userMobile(response.data.student.mobile);
                sharedPref.userLink(response.data.invite_url);
                sharedPref.inviteText(response.data.invite_text);
                sharedPref.userBalance(response.data.student.profile.wallet);
                startActivity(new Intent(this, MainActivity.class).putExtra(Const.UNREAD_MESSAGE, response.data.unread_messages));
                finish();
            } else {
                // The button's action is this::getStats, so a retry repeats the same request and
                // observer.
                SnackBarWithButton.getInstance().showSnackBar(this, response.message, this::getStats);
            }
        });
    }
    private void checkVersion() {
        SettingViewModel settingViewModel = new ViewModelProvider(this).get(SettingViewModel.class);
        settingViewModel.checkVersion().observe(this, response -> {
            if (response.success) {
                // The server sends the version as a string that must parse as an int; any value
                // above 4 opens the update dialog, and 4 or less goes straight to stats, e.g. "5"
                // prompts and "4" does not.
                if (Integer.parseInt(response.data.student_android_version) > 4) {
                    OptionsDialog optionsDialog = new OptionsDialog(this, answer -> {
                        // "yes" opens the update URL with ACTION_VIEW and does not continue to
                        // stats. Any other answer closes the task via finishAffinity when an
                        // update is required, and otherwise loads stats.
                        if (answer.equals("yes")){
                            startActivity(new Intent(Intent.ACTION_VIEW).setData(Uri.parse(response.data.student_android_url)));
                        }else if(response.data.student_update_required){
                            finishAffinity();
                        }else {
                            getStats();
                        }

                    }, getString(R.string.update_available));
                    optionsDialog.show();
                    // Not cancelable, so the flow continues only through one of the dialog's
                    // answers.
                    optionsDialog.setCancelable(false);
                } else {
                    getStats();
                }
            } else
                SnackBarWithButton.getInstance().showSnackBar(this, response.message, this::checkVersion);
        });
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }
}
