/*
 * Presents a class request matched to a teacher and lets the user accept or cancel it; the class
 * id comes in the intent extras. On start it dismisses the notification whose id came with the
 * intent, then loads the question detail by class id. From that detail it fills the teacher code,
 * gender, course, grade, answer type, question text and price. Accepting routes to the class list
 * or to the chat for that class, depending on the question's find_teacher_type. Cancelling returns
 * to MainActivity after a short delay, and each server call shows the shared PleaseWaitDialog
 * until its response arrives.
 */
package com.cyvivia.kakh.view.activities;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;

import com.cyvivia.kakh.R;
import com.cyvivia.kakh.remote.data.models.ClassRequest;
import com.cyvivia.kakh.remote.data.models.Question;
import com.cyvivia.kakh.utils.Const;
import com.cyvivia.kakh.utils.G;
import com.cyvivia.kakh.utils.PleaseWaitDialog;
import com.cyvivia.kakh.utils.SharedPref;
import com.cyvivia.kakh.utils.SnackBar;
import com.cyvivia.kakh.utils.SnackBarWithButton;
import com.cyvivia.kakh.viewmodel.RequestClassViewModel;

import de.hdodenhof.circleimageview.CircleImageView;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

public class FoundTeacherActivity extends AppCompatActivity {
    private TextView name, className, grade, cost, answerType, gender, questionTitle, timer;
    private Button confirm;
    private CircleImageView avatar;
    private ImageView close;
    private String findTeacherType;
    private RequestClassViewModel viewModel;
    /**
     * Class request id taken from the intent, and the key for the detail, accept and cancel calls;
     * it stays 0 when the intent carries no extras.
     */
    private int classId;
    /**
     * Set only by a successful detail load; OnAcceptClassClick checks it for null before reading
     * its find_teacher_type.
     */
    private Question question;
    private String requestTime;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_found_teacher);
        initViews();
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            classId = bundle.getInt(Const.CLASS_ID);
            // A missing notification id defaults to 0, and that value is still passed on to be
            // cancelled.
            int notificationId = bundle.getInt(Const.NOTIFICATION_ID, 0);
            cancelNotification(G.context, notificationId);
        }
        // Created before getQuestionDetail, which uses it straight away.
        viewModel = new ViewModelProvider(this).get(RequestClassViewModel.class);
        getQuestionDetail();
    }

    /**
     * Cancels the notification with this id through the system NotificationManager; cancelling an
     * id that is not shown has no effect.
     */
    public void cancelNotification(Context ctx, int notificationId) {
        Log.e("idNotificationFirebase2", "" + notificationId);
        NotificationManager notificationManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(notificationId);
    }

    private void getQuestionDetail() {
        Log.e("question", "classId " + classId);
        PleaseWaitDialog.getInstance().show(this);
        // On success the views are filled from response.data.question; on failure a snackbar's
        // button repeats this whole request.
        viewModel.questionDetail(classId).observe(this, response -> {
            PleaseWaitDialog.getInstance().dismiss();
            if (response.success) {
                ClassRequest classRequest = response.data;
                question = classRequest.question;
                name.setText("کد مدرس: " + question.teacher.profile_teacher.teacher_code);

                // A missing gender value is caught and only logged, so the remaining fields still
                // fill; female maps to one label and any other value to the other.
                try {
                    Log.e("gender", "" + question.teacher.profile_teacher.gender);
                    if (question.teacher.profile_teacher.gender.equals("female")) {
                        gender.setText("زن");
                    } else {
                        gender.setText("مرد");
                    }
                } catch (Exception e) {
                    Log.e("error", "" + gender);
                }
                className.setText(question.course.name);
                answerType.setText(question.answer_type.title);
                questionTitle.setText(getQuestionString(question));
                grade.setText(String.format(question.course.grade.name));
                // The price is formatted with the shared G.decimalFormat before it is placed into
                // the currency text.
                cost.setText("هزینه کلاس: " + String.format("%s تومان", G.decimalFormat.format(question.answer_type.price)));
                findTeacherType = question.find_teacher_type;
                confirm.setText(R.string.confirm_continue);
            } else SnackBarWithButton.getInstance().showSnackBar(this, response.message, () -> {
                getQuestionDetail();
            });
        });
    }

    /**
     * Joins title and body with a newline only when both exist; either one alone is returned as
     * is, and both null give an empty string. Example: title "Q1" with a null body yields "Q1".
     */
    private String getQuestionString(Question question) {
        StringBuilder sb = new StringBuilder();
        if (question.title != null) {
            sb.append(question.title);
        }
        if (question.title != null && question.body != null) {
            sb.append("\n");
        }
        if (question.body != null) {
            sb.append(question.body);
        }
        return sb.toString();
    }


    private void initViews() {
        // Passes false to SharedPref.isRequestRun each time the screen is set up, before the views
        // are looked up.
        SharedPref sharedPref = new SharedPref(this);
        sharedPref.isRequestRun(false);
        avatar = findViewById(R.id.avatar);
        name = findViewById(R.id.name);
        className = findViewById(R.id.className);
        grade = findViewById(R.id.grade);
        answerType = findViewById(R.id.answerType);
        gender = findViewById(R.id.gender);
        questionTitle = findViewById(R.id.question);
        timer = findViewById(R.id.timer);
        cost = findViewById(R.id.cost);
        confirm = findViewById(R.id.confirm);
        close = findViewById(R.id.close);
    }

    /**
     * Asks the server to accept the class. On success it routes by find_teacher_type and finishes
     * this screen; otherwise it shows the error and stays.
     */
    public void OnAcceptClassClick(View view) {
        PleaseWaitDialog.getInstance().show(this);
        Log.e("question", "OnAcceptClassClick");
        viewModel.acceptClass(classId).observe(this, response -> {
            Log.e("question", "accept");
            PleaseWaitDialog.getInstance().dismiss();
            if (response.success) {
                // before the question's details arrive, the class list is the way on
                if (question == null || question.find_teacher_type.equals("all") || question.find_teacher_type.equals("half_prices")) {
                    startActivity(new Intent(this, ClassesActivity.class));
                } else {
                    // Any other find_teacher_type opens the chat for this class, passing classId
                    // under Const.ID.
                    Intent intent = new Intent(this, ChatActivity.class);
                    intent.putExtra(Const.ID, classId);
                    startActivity(intent);
                }
                finish();
            } else
                SnackBar.getInstance().showErrorSnackBar(this, response.message);
        });
    }

    /**
     * Asks the server to cancel the class. On success it shows the server message, then opens
     * MainActivity after a 1000 ms delay posted on a Handler; on failure it shows the error.
     */
    public void OnCancelClassClick(View view) {
        PleaseWaitDialog.getInstance().show(this);
        Log.e("sdfsdf", " s " + classId);
        viewModel.cancelClass(classId).observe(this, response -> {
            PleaseWaitDialog.getInstance().dismiss();
            if (response.success) {
                SnackBar.getInstance().showSnackBar(this, response.message);
                Handler handler = new Handler();
                handler.postDelayed(() -> {
                    Intent cancelIntent = new Intent(this, MainActivity.class);
                    startActivity(cancelIntent);
                }, 1000);
            } else SnackBar.getInstance().showErrorSnackBar(this, response.message);
        });
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with ViewPump so views inflated here pass through its inflation
        // interceptors.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }
}
