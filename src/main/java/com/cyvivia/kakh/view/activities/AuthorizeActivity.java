/*
 * Runs a phone-number sign-in as three panels shown one at a time: number entry, one-time-code
 * entry with a two-minute resend timer, and a congratulation panel. Clicks go through authorize,
 * which dispatches on the view id. sendTel asks AuthorizeViewModel to register the number and, on
 * success, starts the timer and shows the code panel. sendCode logs in with number, code, device
 * model and push token, and stores the returned profile in SharedPref. It then opens MainActivity,
 * or shows the congratulation panel when name or grade is missing. The step field tracks the
 * visible panel so back presses move back one panel.
 */
package com.cyvivia.kakh.view.activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProvider;

import com.google.firebase.iid.FirebaseInstanceId;
import com.mikhaellopez.circularprogressbar.CircularProgressBar;
import com.mukesh.OtpView;
import com.cyvivia.kakh.R;
import com.cyvivia.kakh.utils.Keyboard;
import com.cyvivia.kakh.utils.PleaseWaitDialog;
import com.cyvivia.kakh.utils.SharedPref;
import com.cyvivia.kakh.utils.SnackBar;
import com.cyvivia.kakh.view.dialogs.CopmeleteProfileDialog;
import com.cyvivia.kakh.viewmodel.AuthorizeViewModel;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.Objects;
import java.util.concurrent.TimeUnit;

import nl.dionsegijn.konfetti.KonfettiView;
import nl.dionsegijn.konfetti.models.Shape;
import nl.dionsegijn.konfetti.models.Size;

import static android.view.View.GONE;
import static android.view.View.VISIBLE;
import static com.cyvivia.kakh.utils.Const.TYPE_LOGIN;
import static com.cyvivia.kakh.utils.Const.UNREAD_MESSAGE;

public class AuthorizeActivity extends AppCompatActivity {

    private EditText inputTel;
    private CoordinatorLayout layoutTel;
    private OtpView otpView;
    private CoordinatorLayout layoutCode;
    /**
     * pushToken starts empty and is filled asynchronously by getPushToken; a login sent before the
     * Firebase callback arrives carries the empty string.
     */
    private String accessToken, pushToken = "";
    private SharedPref sharedPref;
    private ImageView successfull;
    private TextView checkMobile, errorInputCode, sendAgain, time;
    private CircularProgressBar circularProgressBar;
    private CountDownTimer countDownTimer;
    private CoordinatorLayout layoutCongratulation;
    /**
     * Stays 0 until a login succeeds; it is then forwarded to MainActivity under UNREAD_MESSAGE by
     * every start path.
     */
    private int unreadMessage = 0;
    /**
     * step is one of "checkMobile", "checkVerificationCode" or "congratulation". It is set by the
     * three panel methods and read by onBackPressed. tokenType is joined with accessToken to form
     * the stored token.
     */
    private String step = "checkMobile", tokenType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_authorize);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        if (getSupportActionBar() != null)
            getSupportActionBar().hide();

        // Must run before the listener setup below, because otpView, successfull and
        // errorInputCode are only assigned in initViews.
        initViews();

        getPushToken();

        // The listener only recolors the code field. If the code fills every cell it turns green
        // and shows the successfull icon; otherwise it turns red and shows the error text. Nothing
        // is sent here; sending waits for a click on successfull.
        otpView.setOtpCompletionListener(code -> {
            if (code.length() == otpView.getItemCount()) {
                otpView.setTextColor(ContextCompat.getColor(AuthorizeActivity.this, R.color.colorGreenSuccess));
                otpView.setLineColor(ContextCompat.getColor(AuthorizeActivity.this, R.color.colorGreenSuccess));
                successfull.setVisibility(VISIBLE);
                errorInputCode.setVisibility(GONE);
            } else {

                otpView.setTextColor(ContextCompat.getColor(AuthorizeActivity.this, R.color.colorRedError));
                otpView.setLineColor(ContextCompat.getColor(AuthorizeActivity.this, R.color.colorRedError));
                successfull.setVisibility(GONE);
                errorInputCode.setVisibility(VISIBLE);
            }
            Log.e("onOtpCompleted=>", code);
        });
        KonfettiView viewKonfetti = findViewById(R.id.viewKonfetti);
        // Emits 50 pieces per second for 5000 ms in all directions; each piece fades out within
        // 2000 ms.
        viewKonfetti.build()
                .setDirection(0, 359)
                .addColors(ContextCompat.getColor(getApplicationContext(), R.color.colorRedError), Color.parseColor("#55b9fb"), Color.YELLOW, Color.GREEN)
                .setSpeed(1f, 5f)
                .setFadeOutEnabled(true)
                .setTimeToLive(2000L)
                .addShapes(Shape.Square.INSTANCE, Shape.Circle.INSTANCE)
                .addSizes(new Size(12, 5f))
                .setPosition(400f, (float) (viewKonfetti.getWidth() + 300), 300f, 50f)
                .streamFor(50, 5000L);


    }

    /**
     * If Firebase returns an empty token, the method calls itself to ask again, so it repeats
     * until a non-empty token arrives. With no failure listener, a failed request leaves pushToken
     * as "".
     */
    private void getPushToken() {
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnSuccessListener(instanceIdResult -> {
                    if (instanceIdResult.getToken().isEmpty())
                        getPushToken();
                    else
                        pushToken = instanceIdResult.getToken();
                });

    }

    /**
     * Counts down 120 seconds in one-second ticks, shown as remaining seconds on a progress bar
     * with max 120 and as mm:ss text. On finish, the change-number and resend links reappear. Each
     * call replaces the countDownTimer field.
     */
    private void counter(TextView checkMobile, TextView sendAgain, TextView time, CircularProgressBar circularProgressBar) {
        circularProgressBar.setProgressMax(120f);
        countDownTimer = new CountDownTimer(120000, 1000) {

            public void onTick(long millisUntilFinished) {
                circularProgressBar.setProgress(millisUntilFinished / 1000);

                Log.e("time___", ":" + millisUntilFinished / 1000);
                // Subtracting the whole larger unit keeps each part in range. For 95000 ms:
                // toMinutes gives 1, minus 0 whole hours as minutes, so "01". toSeconds gives 95,
                // minus 60, so "35". The text reads "01:35".
                @SuppressLint("DefaultLocale")
                String minuteString = String.format("%02d", TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished)
                        -
                        TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millisUntilFinished)));
                @SuppressLint("DefaultLocale")
                String secondString = String.format("%02d", TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished)
                        -
                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished)));
                time.setText(minuteString);
                time.append(":");
                time.append(secondString);
            }

            public void onFinish() {
                checkMobile.setVisibility(VISIBLE);
                sendAgain.setVisibility(VISIBLE);

            }
        }.start();
    }

    /**
     * Creates SharedPref, caches every view the other methods touch, then leaves only the number
     * panel visible.
     */
    private void initViews() {
        sharedPref = new SharedPref(this);
        inputTel = findViewById(R.id.inputTel);
        layoutTel = findViewById(R.id.layoutTel);
        otpView = findViewById(R.id.otp_view);
        otpView.setAnimationEnable(true);
        layoutCode = findViewById(R.id.layoutCode);
        checkMobile = findViewById(R.id.checkMobile);
        sendAgain = findViewById(R.id.sendAgain);
        errorInputCode = findViewById(R.id.errorInputCode);
        time = findViewById(R.id.time);
        circularProgressBar = findViewById(R.id.circularProgressBar);
        layoutCongratulation = findViewById(R.id.layoutCongratulation);
        successfull = findViewById(R.id.successfull);
        Log.e("gone", "init");
        goneLayouts();
        checkMobile();


    }

    private void checkMobile() {
        Log.e("gone", "checkmobile");
        goneLayouts();
        layoutTel.setVisibility(VISIBLE);
        step = "checkMobile";
    }

    private void checkVerificationCode() {
        step = "checkVerificationCode";
        Log.e("gone", "checkVerificationCode");
        goneLayouts();
        layoutCode.setVisibility(VISIBLE);
    }

    private void congratulation() {
        goneLayouts();
        layoutCongratulation.setVisibility(VISIBLE);
        step = "congratulation";
    }

    /**
     * Every panel switch calls this first, so after the caller shows its own panel exactly one of
     * the three is visible; it also closes the keyboard.
     */
    private void goneLayouts() {
        Keyboard.getInstance().hide(this);
        layoutTel.setVisibility(GONE);
        layoutCode.setVisibility(GONE);
        layoutCongratulation.setVisibility(GONE);
    }


    /**
     * Single click handler for the buttons of all three panels, chosen by the clicked view's id.
     */
    public void authorize(View view) {
        switch (view.getId()) {

            case R.id.send:
                // Anything shorter than 11 characters is rejected before any request; for example,
                // a 10-digit entry shows wrong_mobile and stays on the number panel.
                if (inputTel.getText().toString().length() < 11) {
                    SnackBar.getInstance().showSnackBar(this, getString(R.string.wrong_mobile));
                    layoutTel.setVisibility(VISIBLE);
                } else {
                    PleaseWaitDialog.getInstance().show(this);
                    sendTel();
                }
                break;

            // Returns to number entry without stopping the timer.
            case R.id.checkMobile:
                goneLayouts();
                layoutTel.setVisibility(VISIBLE);
                break;

            case R.id.successfull:
                sendCode();
                break;

            case R.id.sendAgain:
                // The wait dialog shown here is dismissed inside sendTel's response handler.
                PleaseWaitDialog.getInstance().show(this);
                sendTel();
                break;
            // Reached from the congratulation panel. If the profile still lacks a name or grade,
            // CopmeleteProfileDialog decides the target. "home" opens MainActivity plainly; any
            // other choice adds TYPE_LOGIN "profile". The activity finishes once a choice is made.
            case R.id.start:
                countDownTimer.cancel();


                Log.e("userName", "" + sharedPref.userName());
                Log.e("userMajorId", "" + sharedPref.userMajorId());
                Log.e("userGrade", "" + sharedPref.userGrade());

                if (sharedPref.userName() == null ||
                        sharedPref.userGrade() == 0) {
                    new CopmeleteProfileDialog(this, choice -> {

                        if (choice.equals("home")) {
                            startActivity(new Intent(this, MainActivity.class).putExtra(UNREAD_MESSAGE, unreadMessage));
                        } else {
                            startActivity(new Intent(this, MainActivity.class).putExtra(TYPE_LOGIN, "profile").putExtra(UNREAD_MESSAGE, unreadMessage));
                        }
                        finish();


                    }).show();
                } else {
                    startActivity(new Intent(this, MainActivity.class).putExtra(UNREAD_MESSAGE, unreadMessage));
                }
                break;

            default:
                break;
        }
    }

    /**
     * Device model is the model name, a hyphen, then the SDK level; a model X on SDK 30 gives
     * "X-30".
     */
    private void sendCode() {
        String deviceModel = android.os.Build.MODEL + "-" + android.os.Build.VERSION.SDK_INT;

        Log.e("deviceModel", deviceModel);


        // Submits only when every OTP cell is filled; a shorter code gets the same red error state
        // as the completion listener.
        if (Objects.requireNonNull(otpView.getText()).length() == otpView.getItemCount()) {
            PleaseWaitDialog.getInstance().show(this);
            AuthorizeViewModel viewModel = new ViewModelProvider(this).get(AuthorizeViewModel.class);
            viewModel.login(inputTel.getText().toString(),
                    otpView.getText().toString(),
                    deviceModel,
                    pushToken).observe(this, response -> {
                PleaseWaitDialog.getInstance().dismiss();
                if (response.success) {

                    goneLayouts();

                    accessToken = response.data.accessToken;
                    tokenType = response.data.tokenType;
                    Log.e("tokenType", ":" + tokenType);
                    Log.e("invite_url", ":" + response.data.invite_url);
                    Log.e("invite_text", ":" + response.data.invite_text);
                    // The stored token is tokenType, a space, then accessToken, for example
                    // "Bearer abc".
                    sharedPref.setToken(tokenType + " " + accessToken);
                    sharedPref.userName(response.data.student.name);
                    sharedPref.userMobile(response.data.student.mobile);
                    sharedPref.userBalance(response.data.student.profile.wallet);
                    sharedPref.userLink(response.data.invite_url);
                    sharedPref.inviteText(response.data.invite_text);
                    sharedPref.userMajorId(response.data.student.profile.major_id);
                    sharedPref.userBranchId(response.data.student.profile.branch_id);
                    sharedPref.userGrade(response.data.student.profile.grade_id);
                    sharedPref.userOfficeAddress(response.data.student.profile.address);
                    sharedPref.userOfficeTel(response.data.student.profile.telephone);
                    sharedPref.notification(response.data.student.profile.notification);
                    sharedPref.userProvince(response.data.student.profile.province_id);
                    sharedPref.userCity(response.data.student.profile.city_id);
                    sharedPref.userGender(response.data.student.profile.gender);

                    unreadMessage = response.data.unreadMessage;

                    // The check reads back the value just stored. A null name or grade 0 leads to
                    // the congratulation panel, whose start button handles profile completion.
                    // Otherwise the timer stops and MainActivity opens directly.
                    if (sharedPref.userName() == null ||
                            sharedPref.userGrade() == 0 ) {
                        congratulation();

                    } else {
                        startActivity(new Intent(this, MainActivity.class).putExtra(UNREAD_MESSAGE, unreadMessage));
                        countDownTimer.cancel();
                        finish();
                    }
                    Log.e("userBranchId", ":" + sharedPref.userBranchId());


                } else {
                    SnackBar.getInstance().showErrorSnackBar(this, response.message);
                }

            });
        } else {
            otpView.setTextColor(ContextCompat.getColor(AuthorizeActivity.this, R.color.colorRedError));
            otpView.setLineColor(ContextCompat.getColor(AuthorizeActivity.this, R.color.colorRedError));
            successfull.setVisibility(GONE);
            errorInputCode.setVisibility(VISIBLE);
        }
    }


    /**
     * Serves both the first send and resend. It dismisses the wait dialog the caller showed. On
     * success it hides the change-number and resend links until the new countdown ends, restarts
     * counter and shows the code panel.
     */
    private void sendTel() {
        AuthorizeViewModel viewModel = new ViewModelProvider(this).get(AuthorizeViewModel.class);
        viewModel.register(inputTel.getText().toString()).observe(this, response -> {
            PleaseWaitDialog.getInstance().dismiss();
            if (response.success) {
                goneLayouts();

                checkMobile.setVisibility(GONE);
                sendAgain.setVisibility(GONE);
                SnackBar.getInstance().showSnackBar(this, getString(R.string.sending_code));
                counter(checkMobile, sendAgain, time, circularProgressBar);
                checkVerificationCode();


            } else {
                SnackBar.getInstance().showErrorSnackBar(this, response.message);
            }

        });


    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with ViewPump so views inflated by this activity pass through its
        // interceptors.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The timer exists only after a successful send, hence the null check.
        if (countDownTimer != null)
            countDownTimer.cancel();
    }

    @Override
    public void onBackPressed() {

        Log.e("step", ":" + step);
        // From number entry the activity closes. From the code panel the timer stops and number
        // entry returns. From congratulation the code panel returns without restarting the timer.
        switch (step) {

            case "checkMobile":
                finish();
                break;
            case "checkVerificationCode":
                countDownTimer.cancel();
                checkMobile();
                break;
            case "congratulation":
                checkVerificationCode();
                break;
        }

    }
}
