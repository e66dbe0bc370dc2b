/*
 * Shows a read-only profile of one teacher in a centered dialog with no title and a transparent
 * window background. onCreate inflates the layout, centers the window, binds the views and starts
 * a fetch through the activity-scoped TeacherViewModel. The observed result fills the views
 * through setData, or a toast shows the server message if the request fails. The passed teacher's
 * courseId picks the request variant, and gradeId is used only when no course is set.
 */
package com.cyvivia.kakh.view.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStoreOwner;

import com.amulyakhare.textdrawable.TextDrawable;
import com.amulyakhare.textdrawable.util.ColorGenerator;
import com.cyvivia.kakh.R;
import com.cyvivia.kakh.remote.data.models.Teacher;
import com.cyvivia.kakh.remote.data.models.TeacherList;
import com.cyvivia.kakh.utils.G;
import com.cyvivia.kakh.utils.SharedPref;
import com.cyvivia.kakh.viewmodel.TeacherViewModel;
import com.willy.ratingbar.ScaleRatingBar;

public class TeacherInfoDialog extends Dialog {
    private ImageView avatar, circleStatus;
    private ScaleRatingBar ratingBar;
    private TextView gender, name, major, aboutTeacher, grade, teacherCode, status;
    private Activity activity;
    private TeacherList teacher;
    private TeacherViewModel viewModel;
    /**
     * Sent with the teacher code only when teacher.courseId is 0; course-based lookups ignore it.
     */
    private int gradeId;
    private SharedPref sharedPref;


    public TeacherInfoDialog(Activity activity, TeacherList teacher, int gradeId) {
        super(activity);
        this.activity = activity;
        this.teacher = teacher;
        this.gradeId = gradeId;
        sharedPref = new SharedPref(activity);
    }

    /**
     * Maps the profile's availability flag to a color and a label: 0 gives the red not-available
     * text and tint, and any other value, such as 1 or -1, gives the green available one. The
     * views must already be bound by initViews, so this may only run after onCreate.
     */
    public void setInput(int state) {
        if (state == 0) {
            circleStatus.setColorFilter(ContextCompat.getColor(G.context, R.color.colorRedError));
            status.setText(R.string.teacher_not_available);
            status.setTextColor(ContextCompat.getColor(G.context, R.color.colorRedError));
        } else {
            circleStatus.setColorFilter(ContextCompat.getColor(G.context, R.color.colorGreenSuccess));
            status.setText(R.string.teacher_available);
            status.setTextColor(ContextCompat.getColor(G.context, R.color.colorGreenSuccess));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature has to be requested before setContentView; Android rejects it
        // afterwards.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.dialog_teacher_info);


        dialogPosition();
        initViews();
        getTeacherInfo();
    }


    private void initViews() {
        teacherCode = findViewById(R.id.teacherCode);

        name = findViewById(R.id.name);
        status = findViewById(R.id.status);
        gender = findViewById(R.id.gender);

        ratingBar = findViewById(R.id.ratingBar);
        grade = findViewById(R.id.grade);
        major = findViewById(R.id.major);
        aboutTeacher = findViewById(R.id.aboutTeacher);
        avatar = findViewById(R.id.avatar);
        circleStatus = findViewById(R.id.circleStatus);

        aboutTeacher.setMovementMethod(new ScrollingMovementMethod());

        // Hiding confirm and price and turning the change button into a close button leaves the
        // dialog view-only.
        findViewById(R.id.confirm).setVisibility(View.GONE);
        findViewById(R.id.price).setVisibility(View.GONE);

        Button changeTeacher = findViewById(R.id.changeTeacher);
        changeTeacher.setText(R.string.close);
        changeTeacher.setOnClickListener(v -> dismiss());
    }


    private void getTeacherInfo() {
        findViewById(R.id.progress).setVisibility(View.VISIBLE);
        // The activity must implement ViewModelStoreOwner here, and LifecycleOwner for the
        // observers below, or these casts throw ClassCastException; the ViewModel belongs to the
        // activity, not the dialog.
        viewModel = new ViewModelProvider((ViewModelStoreOwner) activity).get(TeacherViewModel.class);

        // A courseId of 0 means no course is attached, so the lookup uses the teacher code plus
        // the grade given to the constructor.
        if (teacher.courseId == 0) {
            teacherInfotWithGrade();
        } else teacherInfotWithCourse();
    }

    private void teacherInfotWithCourse() {
        Log.e("teacherInfo", "teacherInfotWithCourse " );
        viewModel.teacherInfo(teacher.teacherCode,
                teacher.courseId).observe((LifecycleOwner) activity, res -> {
            // Both the success and failure paths hide the spinner, so it goes away whatever the
            // response is.
            findViewById(R.id.progress).setVisibility(View.GONE);
            Log.e("teacherInfo", "res " + res);
            if (res.success) {
                // Only the nested profile is displayed.
                setData(res.data.teacher.profile_teacher);
            } else {
                Toast.makeText(activity, res.message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void teacherInfotWithGrade() {
        Log.e("teacherInfo", "teacherInfotWithGrade " );
        viewModel.teacherInfoWithGrade(teacher.teacherCode,
                gradeId).observe((LifecycleOwner) activity, res -> {
            findViewById(R.id.progress).setVisibility(View.GONE);
            Log.e("teacherInfo", "res " + res);
            if (res.success) {
                setData(res.data.teacher.profile_teacher);
            } else {
                Toast.makeText(activity, res.message, Toast.LENGTH_SHORT).show();
            }
        });

    }


    private void setData(Teacher.TeacherProfile item) {
        teacherCode.setText("کد ");
        teacherCode.append(String.valueOf(item.teacher_code));

        ratingBar.setRating(item.rate);
        grade.setText(item.academic_degree);
        major.setText(item.major);
        // A null gender makes equals throw; the exception is caught and logged, and the label
        // keeps its layout text. Any other non-null value that is not exactly "female", such as
        // "Female", shows the first label.
        try {
            Log.e("gender", "" + item.gender);
            if (!item.gender.equals("female"))
                gender.setText("مرد");
            else gender.setText("زن");
        } catch (Exception e) {
            Log.e("error", "" + gender);
        }

        aboutTeacher.setText(item.biography);
        // The round text avatar uses the code prefix plus teacher_code, in the Vazir medium font
        // at size 45, with a random Material color, so its color can differ each time the dialog
        // opens.
        avatar.setImageDrawable(TextDrawable.builder().beginConfig()
                .useFont(ResourcesCompat.getFont(G.context, R.font.font_vazir_medium))
                .fontSize(45)
                .endConfig().buildRound(activity.getString(R.string._code) + item.teacher_code, ColorGenerator.MATERIAL.getRandomColor()));

        setInput(item.state);
    }

    /**
     * Centers the window by rewriting the gravity in its current layout params; it runs after
     * setContentView.
     */
    private void dialogPosition() {
        Window window = this.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.CENTER;
        window.setAttributes(lp);
    }

}
