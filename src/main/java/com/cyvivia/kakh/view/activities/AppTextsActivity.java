/*
 * Shows one of three texts from the server settings, chosen by the Const.TYPE extra: Const.ABOUT,
 * Const.GUILD or Const.PRIVACY_POLICY. The title is set at once from that extra. The body waits
 * for SettingViewModel's settings response, which also hides the loading dialog shown in onCreate.
 * On a failed response, a connection-error snackbar is shown and the activity finishes. The base
 * context is wrapped by ViewPump.
 */
package com.cyvivia.kakh.view.activities;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;

import com.cyvivia.kakh.R;
import com.cyvivia.kakh.remote.data.models.ResponseDataObject;
import com.cyvivia.kakh.remote.data.models.SettingList;
import com.cyvivia.kakh.utils.Const;
import com.cyvivia.kakh.utils.LoadingDialog;
import com.cyvivia.kakh.utils.SharedPref;
import com.cyvivia.kakh.utils.SnackBar;
import com.cyvivia.kakh.viewmodel.SettingViewModel;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import org.sufficientlysecure.htmltextview.HtmlTextView;

public class AppTextsActivity extends AppCompatActivity {
    private SharedPref sharedPref;
    private LoadingDialog loadingDialog;

    /**
     * Settings from the last successful response; null until one arrives.
     */
    private SettingList settings;
    private String type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_texts);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        sharedPref = new SharedPref(this);
        loadingDialog = new LoadingDialog(this);
        loadingDialog.show();

        TextView title = findViewById(R.id.title);
        HtmlTextView text = findViewById(R.id.text);

        // Callers must put Const.TYPE in the intent: with no extras, type stays null and the
        // type.equals call below throws a NullPointerException.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            type = extras.getString(Const.TYPE);
        }

        // An unrecognized type leaves the title as the layout defines it, and the body below stays
        // empty.
        if (type.equals(Const.ABOUT)) {
            title.setText(R.string.about_kakh);
        } else if (type.equals(Const.GUILD)) {
            title.setText(R.string.guild);
        } else if (type.equals(Const.PRIVACY_POLICY)) {
            title.setText(R.string.privacy_policy);
        }

        ViewModelProvider provider = new ViewModelProvider(this);
        SettingViewModel settingViewModel = provider.get(SettingViewModel.class);
        // The loading dialog is hidden first, so it closes on both success and failure;
        // response.data is read only when success is true.
        settingViewModel.getSettings().observe(this, (ResponseDataObject<SettingList> response) -> {
            loadingDialog.hide();
            if (response.success) {
                settings = response.data;
                Log.e("about_text", "" + response.data.appTexts.about_text);
                Log.e("about_text", "" + response.data.appTexts.student_guide_text);
                Log.e("student_rules_text", "" + response.data.appTexts.student_rules_text);
                // The about text goes through Html.fromHtml. The other texts use
                // HtmlTextView.setHtml. In both, the "" + prefix turns a null into the string
                // "null" instead of throwing.
                if (type.equals(Const.ABOUT)) {
                    text.setText(Html.fromHtml("" + settings.appTexts.about_text));
                } else if (type.equals(Const.GUILD)) {
                    text.setText(Html.fromHtml("" + settings.appTexts.student_guide_text));
                    // setHtml runs after setText, so the guild text shown on screen is what
                    // setHtml renders.
                    text.setHtml("" + response.data.appTexts.student_guide_text);
                } else if (type.equals(Const.PRIVACY_POLICY)) {
                    text.setHtml("" + response.data.appTexts.student_rules_text);
                }
            } else {
                // The snackbar is shown on this activity just before it finishes.
                SnackBar.getInstance().showErrorSnackBar(this,
                        getString(R.string.problem_connection));
                finish();
            }
        });

        text.setOnClickATagListener((widget, spannedText, href) -> {
            return false;
        });
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }
}
