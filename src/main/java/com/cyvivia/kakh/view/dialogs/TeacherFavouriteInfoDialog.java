/*
 * Shows a teacher's profile with their availability and the cost of a question, and asks the user
 * either to confirm this teacher or to change teacher. onCreate fills the fixed profile fields;
 * setInput then sets the availability colour and text, the cost and the user's balance. It enables
 * confirmation only when the stored balance covers the cost. setInput reads views found in
 * onCreate, so it must run after the dialog is shown. ConfirmTeacher receives true on confirm and
 * false on change, and both then dismiss the dialog.
 */
package com.cyvivia.kakh.view.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import com.amulyakhare.textdrawable.TextDrawable;
import com.amulyakhare.textdrawable.util.ColorGenerator;
import com.cyvivia.kakh.R;
import com.cyvivia.kakh.remote.data.models.Teacher;
import com.cyvivia.kakh.utils.G;
import com.cyvivia.kakh.utils.SharedPref;
import com.cyvivia.kakh.utils.interfaces.ConfirmTeacher;
import com.willy.ratingbar.ScaleRatingBar;

public class TeacherFavouriteInfoDialog extends Dialog {

    private Activity activity;
    private Teacher teacher;
    /**
     * Compared with "favorites" and "special" to decide whether the status help icon is shown.
     */
    private String teacherType;
    private ImageView avatar;
    private TextView status;
    private TextView price;
    private TextView balance;
    private TextView gender;
    private Button confirm;
    private ImageView circleStatus;
    private ConfirmTeacher confirmTeacher;
    /**
     * Provides the user balance that setInput shows and compares with the cost.
     */
    private SharedPref sharedPref;
    private ScaleRatingBar ratingBar;

    public TeacherFavouriteInfoDialog(Activity activity, String teacherType, Teacher teacher, ConfirmTeacher confirmTeacher) {
        super(activity);

        this.activity = activity;
        this.teacherType = teacherType;
        this.teacher = teacher;
        this.confirmTeacher = confirmTeacher;

        sharedPref = new SharedPref(activity);
    }


    /**
     * An isOnLine of 0 shows the not-available text and dot in red, and any other value shows the
     * available ones in green.
     */
    public void setInput(int isOnLine, int cost) {
        if (isOnLine == 0) {
            circleStatus.setColorFilter(ContextCompat.getColor(G.context, R.color.colorRedError));
            status.setText(R.string.teacher_not_available);
            status.setTextColor(ContextCompat.getColor(G.context,R.color.colorRedError));
        } else {
            circleStatus.setColorFilter(ContextCompat.getColor(G.context, R.color.colorGreenSuccess));
            status.setText(R.string.teacher_available);
            status.setTextColor(ContextCompat.getColor(G.context,R.color.colorGreenSuccess));
        }

        Log.e("rate" , "" + teacher.profile_teacher.rate);

        price.setText(activity.getString(R.string.payable_cost));
        price.append(G.decimalFormat.format(cost));
        price.append(activity.getString(R.string.toman));

        balance.setText(R.string.user_balance);
        balance.append(G.decimalFormat.format(sharedPref.userBalance()));
        balance.append(activity.getString(R.string.toman));

        // A balance equal to the cost is enough: with a balance of 500 and a cost of 500 the
        // button is enabled. When the balance is short, the button is disabled and restyled, and
        // no click listener is set here.
        if (sharedPref.userBalance() >= cost) {
            balance.setTextColor(ContextCompat.getColor(G.context, R.color.colorGreenSuccess));
            confirm.setEnabled(true);
            confirm.setOnClickListener(v -> {
                confirmTeacher.confirmed(true);
                dismiss();
            });
        } else {
            balance.setTextColor(ContextCompat.getColor(G.context, R.color.colorRedError));
            confirm.setEnabled(false);
            confirm.setBackgroundResource(R.drawable.button_disable);
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        setContentView(R.layout.dialog_teacher_info);

        dialogPosition();

       TextView teacherCode =  findViewById(R.id.teacherCode);
        TextView name = findViewById(R.id.name);
        status = findViewById(R.id.status);
        gender = findViewById(R.id.gender);
        ratingBar = findViewById(R.id.ratingBar);
        TextView grade = findViewById(R.id.grade);
        TextView major = findViewById(R.id.major);
        price = findViewById(R.id.price);
        balance = findViewById(R.id.balance);
        TextView aboutTeacher = findViewById(R.id.aboutTeacher);
        avatar = findViewById(R.id.avatar);
        circleStatus = findViewById(R.id.circleStatus);
        confirm = findViewById(R.id.confirm);


        // Puts the teacher's numeric code after a fixed prefix.
        teacherCode.setText("کد ");
        teacherCode.append(String.valueOf(teacher.profile_teacher.teacher_code));
        name.setText(teacher.name);

        ratingBar.setRating(teacher.profile_teacher.rate);

        grade.setText(teacher.profile_teacher.academic_degree);
        major.setText(teacher.profile_teacher.major);

        // A null gender makes equals throw, and the catch only logs it, leaving the gender view as
        // it was. Any value other than "female" shows the second label.
        try {
            Log.e("gender","" + teacher.profile_teacher.gender);
            if(teacher.profile_teacher.gender.equals("female")) {
                gender.setText("زن");
            }
            else {
                gender.setText("مرد");
            }
        }
        catch (Exception ex) {
            Log.e("error", "" + gender);
        }

        aboutTeacher.setText(teacher.profile_teacher.biography);

        // Builds a round text avatar from the _code string and the teacher code, with a random
        // Material colour each time the dialog is created.
        avatar.setImageDrawable(TextDrawable.builder()
                .beginConfig()
                .useFont(ResourcesCompat.getFont(G.context, R.font.font_vazir_medium))
                .fontSize(45)
                .endConfig()
                .buildRound(activity.getString(R.string._code) + teacher.profile_teacher.teacher_code, ColorGenerator.MATERIAL.getRandomColor()));


        // Reports false so the caller can offer another teacher, then closes.
        findViewById(R.id.changeTeacher).setOnClickListener(v -> {
            confirmTeacher.confirmed(false);
            dismiss();
        });

        // Only these two types make the help icon visible; for any other type it keeps the
        // visibility set in the layout.
        if (teacherType.equals("favorites") || teacherType.equals("special")) {
            findViewById(R.id.statusHelp).setVisibility(View.VISIBLE);
        }

        // Tapping help shows the content view with a fixed message, and tapping that view hides it
        // again.
        findViewById(R.id.statusHelp).setOnClickListener(v -> {
            findViewById(R.id.content).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.content)).setText("درصورت دردسترس نبودن مدرس، درخواست سوال شما پیامک خواهد شد.\n\n" +
                    "متوجه شدم" );
        });

        findViewById(R.id.content).setOnClickListener(v -> findViewById(R.id.content).setVisibility(View.GONE));

    }

    /**
     * Centres the dialog window on screen by setting its gravity.
     */
    private void dialogPosition() {
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.CENTER;
        window.setAttributes(lp);
    }
}
