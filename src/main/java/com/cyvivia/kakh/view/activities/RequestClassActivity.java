/*
 * Drives a three-step request for a class: pick a course and answer type, pick how a teacher is
 * found, then write the question and attach photos, after which a fourth, progress step sends
 * everything as one multipart request. Startup is a chain of observed LiveData calls. Settings
 * give the answer types and the lowest price, stats give the wallet balance, and then the grade,
 * branch and major matched to the stored profile lead to loading the course list. The step methods
 * swap which layout is visible and keep the step field in sync, and onBackPressed reads that field
 * to walk backwards. While resumed, the screen sets a shared-preference flag and listens for
 * non-exported request_class broadcasts, which either open the chat for an accepted class or
 * report a cancellation.
 */
package com.cyvivia.kakh.view.activities;

import android.Manifest;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.cyvivia.kakh.R;
import com.cyvivia.kakh.remote.data.models.QuestionPic;
import com.cyvivia.kakh.remote.data.models.SettingList;
import com.cyvivia.kakh.remote.data.models.Teacher;
import com.cyvivia.kakh.utils.Const;
import com.cyvivia.kakh.utils.G;
import com.cyvivia.kakh.utils.LoadingDialog;
import com.cyvivia.kakh.utils.MultiPart;
import com.cyvivia.kakh.utils.PleaseWaitDialog;
import com.cyvivia.kakh.utils.SharedPref;
import com.cyvivia.kakh.utils.SnackBar;
import com.cyvivia.kakh.utils.sidemenu.NavigationMenu;
import com.cyvivia.kakh.view.adapters.QuestionPicPreviewAdapter;
import com.cyvivia.kakh.view.dialogs.AddPaymentDialog;
import com.cyvivia.kakh.view.dialogs.AnswerTypeDialog;
import com.cyvivia.kakh.view.dialogs.ChangeEducationalInfoDialog;
import com.cyvivia.kakh.view.dialogs.ConfirmSelectDialog;
import com.cyvivia.kakh.view.dialogs.CopmeleteProfileDialog;
import com.cyvivia.kakh.view.dialogs.CourseDialog;
import com.cyvivia.kakh.view.dialogs.ImagePreviewDialog;
import com.cyvivia.kakh.view.dialogs.InfoDialog;
import com.cyvivia.kakh.view.dialogs.OptionsDialog;
import com.cyvivia.kakh.view.dialogs.TeacherFavouriteInfoDialog;
import com.cyvivia.kakh.view.dialogs.TeacherTypeDialog;
import com.cyvivia.kakh.view.dialogs.TeachersListDialog;
import com.cyvivia.kakh.viewmodel.PaymentViewModel;
import com.cyvivia.kakh.viewmodel.RequestClassViewModel;
import com.cyvivia.kakh.viewmodel.SettingViewModel;
import com.cyvivia.kakh.viewmodel.StatsViewModel;
import com.cyvivia.kakh.viewmodel.TeacherViewModel;
import com.shuhart.stepview.StepView;

import droidninja.filepicker.FilePickerBuilder;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * Implements OnClickListener so the step 1 and step 2 pickers share one onClick dispatch keyed by
 * view id.
 */
public class RequestClassActivity extends AppCompatActivity implements View.OnClickListener {

    private LinearLayout progressLayout, classTypeLayout,teacherTypeLayout;
    private StepView stepView;
    private TextView answerType,course,userInfo
            ,teacherType,teacherFav,txtPageName;
    private Button changeEducationalInfo,next,next2,next3,searchTeacherCode,addPic;
    private EditText teacherCode,questionDetails,questionTitle;
    private RecyclerView picsLis;
    /**
     * File paths of the photos chosen in the picker; sendRequest uploads these paths as file
     * parts, and next3 accepts a question that has only photos.
     */
    private ArrayList<String> questionPicPreview = new  ArrayList<>();
    /**
     * Thumbnails built from questionPicPreview by getGalleries, each holding its list index and a
     * JPEG data URI; this list backs the preview adapter.
     */
    private ArrayList<QuestionPic> pics = new  ArrayList<>();
    /**
     * JSON form of pics, regenerated whenever getGalleries rebuilds pics or the adapter removes an
     * item.
     */
    private String galleries = "";
    private AnswerTypeDialog answerTypeDialog;
    private LoadingDialog loadingDialog;
    private ChangeEducationalInfoDialog changeEducationalInfoDialog;
    private CourseDialog courseDialog;
    private SettingList settings;
    /**
     * Answer types from the settings call; also the source of lowestPrice.
     */
    private List<SettingList.AnswerType> answerTypes;
    private List<SettingList.Grades> grades;
    private List<SettingList.Grades.Branch> branches;
    private List<SettingList.Grades.Branch.Major> majors;
    private List<SettingList.Grades.Course> courses;
    private QuestionPicPreviewAdapter galleryPreview;
    Snackbar snackbar;
    /**
     * step is 1 to 3 for the visible form and 4 once sending has begun. For every id, 0 means
     * unset. price is the chosen answer type's price, and lowestPrice is the cheapest price among
     * all answer types.
     */
    private int step = 1,selectedTecherCode = 0,answerId,
            gradeId,branchId,majorId,courseId,teacherId = 0,price = 0,lowestPrice = 0;
    private SharedPref sharedPref;
    private Teacher selectedTeacher;
    /**
     * Favourite teachers from the stats call, cached on first use so later taps skip the network.
     */
    private List<Teacher> teachers;
    /**
     * selectedTeacherType holds the key returned by TeacherTypeDialog (all, favorites, special or
     * half_prices), or an empty string when none is chosen; it is sent as find_teacher_type.
     */
    private String changeUserInfo = "",selectedTeacherType = "";
    private ScrollView requestAnswerLayout;
    /**
     * Handles request_class broadcasts while the screen is resumed. An accept_class message
     * replaces this screen with the chat for the class id, while cancel_class removes its
     * notification and shows a non-cancelable dialog whose close button finishes the activity.
     */
    private  BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                Log.e("Kakh", "isRequestRun yes3");
                if(extras.getString(Const.TYPE).equals("accept_class")) {
                    final int classId = extras.getInt(Const.CLASS_ID,0);
                    Log.e("Const.CLASS_ID2",":"+classId);
                    // FLAG_ACTIVITY_CLEAR_TOP reuses a ChatActivity already in the task and
                    // removes activities above it; the class id defaults to 0 when the extra is
                    // missing.
                    startActivity(new Intent(context, ChatActivity.class)
                            .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                            .putExtra(Const.ID, classId));
                    finish();
                } else if(extras.getString(Const.TYPE) != null && extras.getString(Const.TYPE).equals("cancel_class")){

                    cancelNotification(G.context, extras.getInt(Const.NOTIFICATION_ID, 0));
                    // isFinishing is checked so no dialog is attached to a window that is going
                    // away.
                    if (!isFinishing()) {
                        InfoDialog infoDialog = new InfoDialog(RequestClassActivity.this);
                        infoDialog.show();
                        infoDialog.teacherFound("", extras.getString(Const.MESSAGE));
                        infoDialog.close.setOnClickListener(view -> {finish();});
                        infoDialog.setCancelable(false);
                    }
                }
            }
        }
    };


    /**
     * Registering here and unregistering in onPause limits delivery to the foreground period. The
     * two calls must stay paired, because unregistering a receiver that is not registered throws
     * IllegalArgumentException.
     */
    @Override
    public void onResume() {
        super.onResume();
        ContextCompat.registerReceiver(this, mMessageReceiver, new IntentFilter("request_class"),
                ContextCompat.RECEIVER_NOT_EXPORTED);
        // The flag is true only while resumed, since onPause, onStop and onDestroy each set it
        // back to false.
        sharedPref.isRequestRun(true);
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(mMessageReceiver);
        sharedPref.isRequestRun(false);
    }

    @Override
    protected void onStop() {
        super.onStop();
        sharedPref.isRequestRun(false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        sharedPref.isRequestRun(false);
    }

    /**
     * Removes a posted notification by id through the system NotificationManager; the receiver
     * passes 0 when the broadcast carried no id.
     */
    public void cancelNotification(Context context, int notificationId) {
        Log.e("idNotificationFirebase2",""+notificationId);
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(notificationId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_request_class);
        sharedPref = new SharedPref(this);
        Log.e("sharedPref",""+sharedPref.userMajorId());
        // A missing name or a grade of 0 counts as an incomplete profile. In that case the form is
        // never built, and the non-cancelable dialog sends the user to MainActivity, either home
        // or to the profile screen, before finishAffinity closes this screen and those below it.
        if (sharedPref.userName()== null || sharedPref.userGrade() ==0) {
            CopmeleteProfileDialog copmeleteProfileDialog = new CopmeleteProfileDialog(this, choice -> {
                if(choice.equals("home")) {
                    startActivity(new Intent(this, MainActivity.class).putExtra(Const.UNREAD_MESSAGE,0));
                } else {
                    startActivity(new Intent(this, MainActivity.class)
                            .putExtra(Const.TYPE_LOGIN, "profile")
                            .putExtra(Const.UNREAD_MESSAGE,0));
                }
                finishAffinity();
            });
            copmeleteProfileDialog.setCancelable(false);
            copmeleteProfileDialog.show();
        } else {
            // Only a complete profile builds the side menu and starts the loading chain in
            // initViews.
            NavigationMenu menu = new NavigationMenu(this);
            menu.create();
            initViews();
        }
        // The animated logo loads in both branches.
        ImageView logo = findViewById(R.id.lav_actionBar);
        Glide.with(this)
                .asGif()
                .load(R.raw.kakhapp_logo_motion_3)
                .into(logo);
    }

    private void initViews() {
        // The loading dialog shown here stays up until one of the course loaders hides it at the
        // end of the startup chain.
        loadingDialog = new LoadingDialog(this);
        loadingDialog.show();
        loadingDialog.setCancable(false);
        txtPageName = findViewById(R.id.txtPageName);
        txtPageName.setText(R.string.request_class_send_question);
        userInfo = findViewById(R.id.userInfo);
        stepView = findViewById(R.id.step_view);
        classTypeLayout = findViewById(R.id.classTypeLayout);
        teacherTypeLayout = findViewById(R.id.teacherTypeLayout);
        requestAnswerLayout = findViewById(R.id.requestQuestionLayout);
        progressLayout = findViewById(R.id.progressLayout);
        // Hiding every layout before step1 leaves only the course and answer-type form visible at
        // first.
        goneLayouts();
        step1();
        ViewModelProvider provider = new ViewModelProvider(this);
        SettingViewModel viewModel = provider.get(SettingViewModel.class);
        viewModel.getSettings().observe(this, responseDataObject -> {
            if (responseDataObject.success) {
                settings = responseDataObject.data;
                try {
                    answerTypes = settings.answerTypes;
                    // Tracks the cheapest answer type. For prices 5000, 3000 and 8000, the first
                    // sets 5000, the second lowers it to 3000, and 3000 stays. With no answer
                    // types, lowestPrice stays 0; if answerTypes is null, the catch skips getStats
                    // and the chain stops.
                    for (int i = 0; i < answerTypes.size(); i++) {
                        if (i == 0) lowestPrice = answerTypes.get(i).price;
                        if (answerTypes.get(i).price < lowestPrice) {
                            lowestPrice = answerTypes.get(i).price;
                        }
                    }
                    getStats();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // A failed settings call shows an error and closes the screen after 1.5 seconds;
                // the branch, major and course loaders react the same way.
                SnackBar.getInstance().showErrorSnackBar(this, getString(R.string.problem_connection));
                new Handler().postDelayed(() -> finish(), 1500);
            }
        });

        // Leaves the pending request running: closing the dialog clears the request flag and opens
        // MainActivity, and finishAffinity removes this screen and those below it in the task.
        findViewById(R.id.goHome).setOnClickListener(v -> {
            InfoDialog infoDialog = new InfoDialog(RequestClassActivity.this);
            infoDialog.show();
            infoDialog.teacherFound("درخواست شما در حال اجرا می باشد"
                    ,"درصورتی که مدرسی یافت شود به شما اطلاع داده خواهد شد.");
            infoDialog.close.setOnClickListener(v1 -> {
                sharedPref.isRequestRun(false);
                startActivity(new Intent(this,MainActivity.class));
                finishAffinity();
            });
            infoDialog.setCancelable(false);
        });
    }

    /**
     * Second link of the chain: stores the wallet from the stats response in shared preferences
     * before initData runs, so the balance checks read the fresh value. On failure only a snackbar
     * is shown, and the chain stops there.
     */
    private void getStats() {
        ViewModelProvider provider = new ViewModelProvider(this);
        StatsViewModel statsViewModel = provider.get(StatsViewModel.class);
        statsViewModel.getStats().observe(this, responseDataObject -> {
            if (responseDataObject.success){
                sharedPref.userBalance(responseDataObject.data.student.profile.wallet);
                initData();
            } else {
                SnackBar.getInstance().showErrorSnackBar(this,responseDataObject.message);
            }
        });
    }

    /**
     * Starts the grade lookup, fills the menu header with name, mobile and formatted balance, then
     * compares the balance with lowestPrice. If not even the cheapest answer type is affordable,
     * it opens the top-up dialog. A successful payment call opens the returned redirectUrl with
     * ACTION_VIEW, in whichever app handles the link.
     */
    private void initData() {
        Log.e("userBalance",""+sharedPref.userBalance());
        Log.e("price",""+price);
        getGrade();
        TextView nameMenu =findViewById(R.id.nameMenu);
        TextView mobile =findViewById(R.id.mobile);
        TextView balance =findViewById(R.id.balance);
        nameMenu.setText(sharedPref.userName());
        mobile.setText(sharedPref.userMobile());
        balance.setText(G.decimalFormat.format(sharedPref.userBalance()));
        balance.append(getString(R.string.toman));
        if(sharedPref.userBalance() < lowestPrice) {
            SnackBar.getInstance().showErrorSnackBar(this,"موجودی حساب شما کمتر از حد مجاز است");
            AddPaymentDialog addPaymentDialog = new AddPaymentDialog(this,sharedPref.userBalance()
                    , (giftCode, amount) -> {
                loadingDialog.show();
                ViewModelProvider provider = new ViewModelProvider(this);
                PaymentViewModel model = provider.get(PaymentViewModel.class);
                model.addPayment(giftCode, amount)
                        .observe(this, responseDataObject -> {
                            loadingDialog.hide();
                            if (responseDataObject.success) {
                                startActivity(new Intent(Intent.ACTION_VIEW,
                                        Uri.parse(responseDataObject.data.redirectUrl)));
                                Log.e("responseDataObject", ":" + responseDataObject.data.redirectUrl);
                            } else {
                                SnackBar.getInstance().showSnackBar(this, getString(R.string.not_connected_to_payment_gateway));
                            }
                        });
            });
            addPaymentDialog.show();
        }
    }

    /**
     * Finds the grade whose id equals the stored user grade and writes its name into userInfo.
     * Grades without majors go straight to that grade's courses; the others continue with the
     * grade's embedded branches through getBranch(false). The branches assigned here are replaced
     * when getBranch's response arrives.
     */
    private void getGrade() {
        ViewModelProvider provider = new ViewModelProvider(this);
        SettingViewModel viewModel = provider.get(SettingViewModel.class);
        viewModel.getGrades().observe(this, listResponseDataObject -> {
            if (listResponseDataObject.success) {
                try {
                    grades = listResponseDataObject.data;
                    for (int i = 0; i < grades.size(); i++) {
                        if (sharedPref.userGrade() == grades.get(i).id) {
                            gradeId = grades.get(i).id;
                            userInfo.setText(grades.get(i).name);
                            Log.e("has_majors",":"+grades.get(i).has_majors);
                            if(grades.get(i).has_majors == 0) {
                                getCoursesOfGrades();
                            } else {
                                branches = grades.get(i).branches;
                                getBranch(false);
                            }
                        }
                    }
                } catch (Exception e){
                    e.printStackTrace();
                }
            }
            else {
                SnackBar.getInstance().showErrorSnackBar(this,listResponseDataObject.message);
            }
        });
    }

    /**
     * With change false, matches the stored branch id, appends the dash string and the branch name
     * to userInfo, and moves on to getMajor(false). With change true, it serves the change-info
     * dialog: it shows its own loading dialog and opens changeBranch with the fresh list. If no
     * branch matches the stored id, nothing further loads.
     */
    private void getBranch(boolean change) {
        if(change) loadingDialog.show();
        ViewModelProvider provider = new ViewModelProvider(this);
        SettingViewModel viewModel = provider.get(SettingViewModel.class);
        viewModel.getBranches(gradeId).observe(this, listResponseDataObject -> {
            if (listResponseDataObject.success) {
                try {
                    branches = listResponseDataObject.data;
                    if(!change) {
                        for (int i = 0; i < branches.size(); i++) {
                            if (sharedPref.userBranchId() == branches.get(i).id) {
                                branchId = branches.get(i).id;
                                userInfo.append(getString(R.string.dash));
                                userInfo.append(branches.get(i).name);
                                majors = branches.get(i).majors;
                                getMajor(false);
                            }
                        }
                    } else {
                        loadingDialog.hide();
                        changeBranch();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                SnackBar.getInstance().showErrorSnackBar(this, getString(R.string.problem_connection));
                new Handler().postDelayed(() -> finish(), 1500);
            }
        });
    }

    /**
     * Same two modes as getBranch, one level down. With change false, matches the stored major id,
     * appends its name and loads that major's courses. With change true, opens changeMajor with
     * the list fetched for branchId.
     */
    private void getMajor(boolean change) {
        if(change) loadingDialog.show();
        ViewModelProvider provider = new ViewModelProvider(this);
        SettingViewModel viewModel = provider.get(SettingViewModel.class);
        viewModel.getMajors(branchId).observe(this, listResponseDataObject -> {
            if (listResponseDataObject.success) {
                try {
                    majors = listResponseDataObject.data;
                    if(!change) {
                        for (int i = 0; i < majors.size(); i++) {
                            if (sharedPref.userMajorId() == majors.get(i).id) {
                                majorId = majors.get(i).id;
                                Log.e("majorId", "" + majorId);
                                userInfo.append(getString(R.string.dash));
                                userInfo.append(majors.get(i).name);
                                Log.e("majors.size()1", "" + majors.size());
                                getCoursesOfMajors();
                            }
                        }
                    } else {
                        loadingDialog.hide();
                        changeMajor();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                SnackBar.getInstance().showErrorSnackBar(this, getString(R.string.problem_connection));
                new Handler().postDelayed(() -> finish(), 1500);
            }
        });
    }

    /**
     * Ends the startup chain for grades without majors, so it hides the loading dialog before
     * checking success. The hint text is appended and shrunk even when the call fails.
     */
    private void getCoursesOfGrades() {
        ViewModelProvider provider = new ViewModelProvider(this);
        SettingViewModel viewModel = provider.get(SettingViewModel.class);
        viewModel.getCourseOfGrade(gradeId).observe(this,listResponseDataObject -> {
            loadingDialog.hide();
            userInfo.append("\n");
            userInfo.append( getString(R.string.user_info_in_request_class));
            CustomizeTextSizeUserInfo();
            if(listResponseDataObject.success) {
                try {
                   courses = listResponseDataObject.data;
                    // Keeps only courses whose grade_id equals gradeId; removing through the
                    // iterator avoids the ConcurrentModificationException that List.remove inside
                    // the loop would raise.
                    Iterator<SettingList.Grades.Course> iter = courses.iterator();
                    while (iter.hasNext()) {
                        if (iter.next().grade_id != gradeId) iter.remove();
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            } else {
                SnackBar.getInstance().showErrorSnackBar(this, getString(R.string.problem_connection));
                new Handler().postDelayed(() -> finish(), 1500);
            }
        });
    }

    /**
     * Counterpart for majors: asks for courses by major and grade and keeps the list as returned,
     * without a grade filter. It also ends the startup chain, so it hides the loading dialog and
     * appends the shrunk hint.
     */
    private void getCoursesOfMajors() {
        Log.e("getCourses_majorId",":"+majorId);
        Log.e("getCourses_gradeId",":"+gradeId);
        ViewModelProvider provider = new ViewModelProvider(this);
        SettingViewModel viewModel = provider.get(SettingViewModel.class);
        viewModel.getCourseOfMajor(majorId, gradeId)
                .observe(this,listResponseDataObject -> {
                    loadingDialog.hide();
                    userInfo.append("\n");
                    userInfo.append( getString(R.string.user_info_in_request_class));
                    CustomizeTextSizeUserInfo();
                    if(listResponseDataObject.success) {
                        try {
                            courses = listResponseDataObject.data;
                            Log.e("courses2",""+courses.size());
                        }catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        SnackBar.getInstance().showErrorSnackBar(this, getString(R.string.problem_connection));
                        new Handler().postDelayed(() -> finish(), 1500);
                    }
                });
    }

    /**
     * Hides all four step layouts; each step change and onBackPressed call this first, so the next
     * step can show just its own layout.
     */
    private void goneLayouts() {
        classTypeLayout.setVisibility(View.GONE);
        teacherTypeLayout.setVisibility(View.GONE);
        requestAnswerLayout.setVisibility(View.GONE);
        progressLayout.setVisibility(View.GONE);
    }

    /**
     * Shows the course and answer-type form and wires its views. It is called again from
     * onBackPressed and after a declined retry; each call re-finds the views and re-sets
     * listeners, and earlier ids stay set.
     */
    private void step1() {
        step = 1;
        classTypeLayout.setVisibility(View.VISIBLE);
        answerType = findViewById(R.id.answerType);
        course = findViewById(R.id.course);
        changeEducationalInfo = findViewById(R.id.changeEducationalInfo);
        next = findViewById(R.id.next);

        // next1 sets the Next button from the current ids and balance, so returning to this step
        // keeps the same gating.
        next1();
        changeEducationalInfo.setOnClickListener(this);
        course.setOnClickListener(this);
        answerType.setOnClickListener(this);
        next.setOnClickListener(v -> {
            Log.e("step1","course"+courseId+"answer"+answerId);
            // StepView index 1 marks the second step as current.
            stepView.go(1,true);
            goneLayouts();
            step2();
        });
    }

    private void step2() {
        step = 2;
        teacherTypeLayout.setVisibility(View.VISIBLE);
        teacherType = findViewById(R.id.teacherType);
        teacherFav = findViewById(R.id.teacherFav);
        teacherFav.setOnClickListener(this);
        teacherCode = findViewById(R.id.teacherCode);
        searchTeacherCode = findViewById(R.id.searchTeacherCode);
        searchTeacherCode.setOnClickListener(this);
        next2 = findViewById(R.id.next2);

        next2();
        // TeacherTypeDialog returns process false on cancel, which clears the type. A chosen key
        // resets the teacher code and changes which inputs show. favorites also clears teacherId
        // and reveals the favourites picker, while special reveals the code field and search
        // button and hides Next until a teacher is found.
        teacherType.setOnClickListener(view -> {
            TeacherTypeDialog teacherTypeDialog = new TeacherTypeDialog((process, text) -> {
                if(process) {
                    selectedTeacherType = text;
                    selectedTecherCode = 0;
                    switch (text){
                        case "all" :
                            teacherType.setText(R.string.all_teacher);
                            teacherFav.setVisibility(View.INVISIBLE);
                            findViewById(R.id.layoutSpecialTeacher).setVisibility(View.GONE);
                            next2.setVisibility(View.VISIBLE);
                            break;
                        case "favorites" :
                            teacherId = 0;
                            teacherFav.setText("");
                            teacherType.setText(R.string.favourite_teachers);
                            teacherFav.setVisibility(View.VISIBLE);
                            findViewById(R.id.layoutSpecialTeacher).setVisibility(View.GONE);
                            next2.setVisibility(View.VISIBLE);
                            break;
                        case "special" :
                            teacherType.setText(R.string.special_teacher);
                            teacherFav.setVisibility(View.GONE);
                            teacherCode.setText("");
                            findViewById(R.id.layoutSpecialTeacher).setVisibility(View.VISIBLE);
                            next2.setVisibility(View.INVISIBLE);
                            searchTeacherCode.setVisibility(View.VISIBLE);
                            break;
                        case "half_prices" :
                            teacherType.setText(R.string.half_cost_teacher);
                            teacherFav.setVisibility(View.INVISIBLE);
                            findViewById(R.id.layoutSpecialTeacher).setVisibility(View.GONE);
                            next2.setVisibility(View.VISIBLE);
                            break;
                    }
                } else {
                    selectedTeacherType = "";
                    teacherType.setText("");
                }
                // Re-evaluates Next after every choice, including a cancel.
                next2();
            }, this);
            teacherTypeDialog.show();
        });

        next2.setOnClickListener(v -> {
            stepView.go(2,true);
            goneLayouts();
            step3();
        });
    }

    private void step3() {
        step = 3;
        requestAnswerLayout.setVisibility(View.VISIBLE);
        picsLis = findViewById(R.id.picsLis);
        addPic = findViewById(R.id.addPic);
        next3 = findViewById(R.id.next3);
        questionTitle = findViewById(R.id.questionTitle);
        questionDetails = findViewById(R.id.questionDetails);

        // Next stays enabled on this step; validation happens on click in next3.
        next3.setEnabled(true);

        // Photos go through the permission check in pickPhotoClicked.
        addPic.setOnClickListener(view -> pickPhotoClicked());
        next3.setOnClickListener(v -> {
            next3();
        });
    }

    /**
     * Sets step 4 before sending, so a back press keeps the progress layout instead of returning
     * to a form. It is also the entry point for a retry from sendRequest's failure dialog.
     */
    private void progress() {
        loadingDialog.show();
        if (snackbar != null) snackbar.dismiss();
        step = 4;
        Log.e("teacherId",":"+teacherId);
        Log.e("courseId",":"+courseId);
        Log.e("answerId",":"+answerId);
        sendRequest();
    }

    /**
     * Builds a multipart request. Every chosen photo path becomes a file part, and medias stays
     * null when none were picked. The three ids and the teacher type are always sent as text
     * parts, so type all with no teacher sends teacher_id 0. title and body are added only when
     * not blank, so a photo-only question sends neither.
     */
    private void sendRequest() {
        progressLayout.setVisibility(View.VISIBLE);
        MultiPart multiPart = new MultiPart();
        List<MultipartBody.Part> medias = null;

        if(questionPicPreview.size() > 0) {
            medias = new ArrayList<>();
            for (String img : questionPicPreview) {
                medias.add(multiPart.getMultipartBodyForImage(img));
            }
        }
        HashMap<String, RequestBody> map = new HashMap<>();
        map.put("teacher_id", multiPart.getRequestBody(String.valueOf(teacherId)));
        map.put("course_id", multiPart.getRequestBody(String.valueOf(courseId)));
        map.put("answer_type_id", multiPart.getRequestBody(String.valueOf(answerId)));
        map.put("find_teacher_type",multiPart.getRequestBody(selectedTeacherType));
        if (!questionTitle.getText().toString().trim().isEmpty()) map.put("title", multiPart.getRequestBody(questionTitle.getText().toString()));
        if(!questionDetails.getText().toString().trim().isEmpty()) map.put("body", multiPart.getRequestBody(questionDetails.getText().toString()));
        // The same ViewModel instance also serves the cancel call below.
        final RequestClassViewModel model = new ViewModelProvider(this).get(RequestClassViewModel.class);
        model.requestClass(map, medias).observe(this, responseDataObject -> {
            loadingDialog.hide();
            Log.e("success",":"+responseDataObject.success);
            Log.e("message",":"+responseDataObject.message);
            // On failure, the server message is shown followed by a fixed prompt. yes calls
            // progress again with the unchanged selections and shows the goHome button; any other
            // answer returns to step 1 without clearing them.
            if(!responseDataObject.success) {
                OptionsDialog optionsDialog = new OptionsDialog(RequestClassActivity.this,
                        answer -> {
                            if(answer.equals("yes")) {
                                progress();
                                progressLayout.setVisibility(View.VISIBLE);
                                findViewById(R.id.goHome).setVisibility(View.VISIBLE);
                            } else {
                                goneLayouts();
                                step1();
                            }
                        },responseDataObject.message +"\n\nآیا مایلید درخواست خود را دوباره ارسال  کنید؟");
                optionsDialog.show();
                optionsDialog.setCancelable(false);
            } else {
                // Requests aimed at one teacher (favorites or special) end with a dialog that
                // closes the screen. Open searches instead keep the progress layout with goHome
                // and a cancel button.
                if(selectedTeacherType.equals("favorites") || selectedTeacherType.equals("special")) {
                    InfoDialog infoDialog = new InfoDialog(RequestClassActivity.this);
                    infoDialog.show();
                    infoDialog.teacherFound("درخواست با موفقیت ارسال شد","لطفا منتظر جواب باشید");
                    infoDialog.close.setOnClickListener(v -> {finish();});
                    infoDialog.setCancelable(false);
                } else {
                    SnackBar.getInstance().showSnackBar(RequestClassActivity.this, "درخواست با موفقیت ارسال شد\nلطفا منتظر جواب باشید");
                    progressLayout.setVisibility(View.VISIBLE);
                    findViewById(R.id.goHome).setVisibility(View.VISIBLE);
                    findViewById(R.id.cancelReuest).setVisibility(View.VISIBLE);
                    // Cancelling uses the class id returned by the successful request. After the
                    // server confirms, MainActivity opens after one second, leaving the snackbar
                    // visible meanwhile.
                    findViewById(R.id.cancelReuest).setOnClickListener(view -> {
                        ConfirmSelectDialog confirmSelectDialog = new ConfirmSelectDialog(this,
                                getString(R.string.confirm_select), process -> {
                            if (process) {
                                PleaseWaitDialog.getInstance().show(this);
                                model.cancelClass(responseDataObject.data.id)
                                        .observe(this,cancelResponse -> {
                                            PleaseWaitDialog.getInstance().dismiss();
                                            if(cancelResponse.success) {
                                                SnackBar.getInstance().showSnackBar(this,cancelResponse.message);
                                                new Handler().postDelayed(() ->
                                                        startActivity(new Intent(this,MainActivity.class)),1000);
                                            } else {
                                                SnackBar.getInstance().showErrorSnackBar(this,cancelResponse.message);
                                            }
                                        });
                            }
                        });
                        confirmSelectDialog.show();
                    });
                }
            }
        });
    }

    /**
     * A value of 0 means not chosen, so both a course and an answer type must be set, and the
     * stored balance must cover the chosen answer type's price.
     */
    private void next1() {
        // For example, with balance 10000 and price 15000, Next stays disabled even after a course
        // and an answer type are chosen.
        if (courseId == 0 || answerId == 0 || sharedPref.userBalance() < price) {
            next.setEnabled(false);
        } else {
            next.setEnabled(true);
        }
    }

    /**
     * special hides Next because that path continues through the code search and the teacher
     * dialog; every other type, including none, hides the search button. all and half_prices need
     * no teacher. favorites, special and an empty type enable Next only once teacherId is
     * positive, so favorites with teacherId 0 stays disabled.
     */
    private void next2() {
        if(selectedTeacherType.equals("special")) {
            next2.setVisibility(View.INVISIBLE);
        } else { searchTeacherCode.setVisibility(View.INVISIBLE); }

        if(selectedTeacherType.equals("half_prices") || selectedTeacherType.equals("all")) {
            next2.setEnabled(true);
        } else {
            if (teacherId > 0) {
                next2.setEnabled(true);
            } else {
                next2.setEnabled(false);
            }
        }
    }

    /**
     * A question needs at least one of a non-blank title, non-blank details or a photo. With all
     * three empty, it shows an error and stays on step 3; otherwise stepView.done marks every step
     * complete before sending.
     */
    private void next3() {
        if (questionTitle.getText().toString().trim().isEmpty()
                && questionDetails.getText().toString().trim().isEmpty()
                    && questionPicPreview.size() == 0 ) {
            SnackBar.getInstance().showErrorSnackBar(this,getString(R.string.error_send_question));
        } else {
            goneLayouts();
            stepView.done(true);
            progress();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 233 is the photo picker's request code
        if (requestCode == 233) {
            if (resultCode == RESULT_OK) {
                if (resultCode == RESULT_OK && data != null) {
                    try {
                        // The picker's result replaces the previous selection rather than adding
                        // to it. A result without the SELECTED_PHOTOS list fails requireNonNull,
                        // and the catch shows the error in a toast.
                        questionPicPreview.clear();
                        questionPicPreview.addAll(Objects.requireNonNull(data.getStringArrayListExtra("SELECTED_PHOTOS")));
                        showPhotoPreviewDialog();
                    } catch (Exception er) {
                        Toast.makeText(this, "error" + er, Toast.LENGTH_SHORT).show();
                        Log.e("error", ":" + er);
                    }
                }
            }
        }
    }

    /**
     * Previews only the first chosen photo; its callback runs getGalleries for all of them,
     * whatever value it passes.
     */
    private void showPhotoPreviewDialog() {
        new ImagePreviewDialog(this, "upload",questionPicPreview.get(0), confirmed -> {
            getGalleries();
        }).show();
    }

    /**
     * Rebuilds pics from scratch: each path is decoded and a copy, scaled to 600 pixels on the
     * longer side, is stored as a JPEG data URI indexed by position. An empty selection leaves
     * pics empty and keeps the earlier adapter and JSON.
     */
    private void getGalleries(){
        pics.clear();
        if(questionPicPreview.size() > 0){
            Log.e("arrayPicPreview.size()",""+ questionPicPreview.size());
            BitmapFactory.Options options = new BitmapFactory.Options();
            for(int i=0; i < questionPicPreview.size(); i++){
                Log.e("arrayPicPreview.get_"+i,""+ questionPicPreview.get(i));
                Bitmap bitmap = BitmapFactory.decodeFile(questionPicPreview.get(i), options);
                pics.add(new QuestionPic(i, "data:image/JPEG;base64,"+getBase64Image(600, bitmap)));
            }
            // The removal callback drops the path from questionPicPreview, so the upload in
            // sendRequest leaves that photo out, then regenerates the JSON and refreshes the list.
            galleryPreview = new QuestionPicPreviewAdapter(position -> {
                questionPicPreview.remove(position);
                galleries = new GsonBuilder().create().toJson(pics); // the adapter has removed it from pics
                galleryPreview.notifyDataSetChanged();
            },this,pics);
            Log.e("pics",":"+pics.size());
            Log.e("galleryPreview",":"+galleryPreview.getItemCount());
            picsLis.setAdapter(galleryPreview);
            Gson gson = new GsonBuilder().create();
            galleries = gson.toJson(pics);
            Log.e("",""+galleries);
        }
    }

    /**
     * Scales so the longer side equals px while keeping the aspect ratio, then encodes as JPEG at
     * quality 80. For 1200x800 the ratio is 1.5, giving 600x400; for 800x1200 it is about 0.667,
     * giving 400x600. A square takes the else branch and becomes 600x600, and smaller images are
     * scaled up too, so 300x200 becomes 600x400.
     */
    public String getBase64Image(int px, Bitmap imageBitmap) {
        String base64Image = "";
        try {
            int originalWidth = imageBitmap.getWidth();
            int originalHeight = imageBitmap.getHeight();
            Log.e("w1",""+originalWidth);
            Log.e("h1",""+originalHeight);
            float bitmapRatio = (float)imageBitmap.getWidth() / (float) imageBitmap.getHeight();
            int width, height;
            if (bitmapRatio > 1) {
                width = px;
                height = (int) (width / bitmapRatio);
            } else {
                height = px;
                width = (int) (height * bitmapRatio);
            }
            Bitmap resizedImage = Bitmap.createScaledBitmap(imageBitmap, width, height, true);

            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            resizedImage.compress(Bitmap.CompressFormat.JPEG, 80, baos);
            byte[] bytes = baos.toByteArray();
            // Base64.DEFAULT wraps its output with newlines, which are stripped so the data URI is
            // one line.
            base64Image = Base64.encodeToString(bytes, Base64.DEFAULT).replace("\n", "");
        }catch (Exception ignored) {
        }
        // Any failure, such as a null bitmap from an unreadable file, leaves the empty string as
        // the result.
        return base64Image;
    }

    /**
     * EasyPermissions calls this again once request code RC_PHOTO_PICKER_PERM is granted, so the
     * picker opens without a second tap. Only the storage permission is checked before the picker
     * opens.
     */
    @AfterPermissionGranted(Const.RC_PHOTO_PICKER_PERM)
    private void pickPhotoClicked() {
        String perm = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        String camera = Manifest.permission.CAMERA;
        if (EasyPermissions.hasPermissions(this, perm)) {
            // Allows up to Const.MAX_FILE_COUNT photos with camera capture enabled; the chosen
            // paths come back in onActivityResult.
            FilePickerBuilder.getInstance()
                    .setMaxCount(Const.MAX_FILE_COUNT)
                    .setSelectedFiles(questionPicPreview)
                    .enableCameraSupport(true)
                    .pickPhoto(this);
        } else {
            // Ask for both permissions
            EasyPermissions.requestPermissions(this, getString(R.string.rationale_photo_picker),
                    Const.RC_PHOTO_PICKER_PERM, perm, camera);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // EasyPermissions runs the @AfterPermissionGranted method once every permission is granted.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /**
     * Wraps the base context with ViewPump so its interceptors apply to the views this activity
     * inflates.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    /**
     * Lets the user pick a branch from the freshly loaded list. The choice is appended to
     * userInfo, which the grade pick has just reset to the grade name, and the flow continues to
     * major selection through getMajor(true).
     */
    private void changeBranch() {
        changeEducationalInfoDialog = new ChangeEducationalInfoDialog(this);
        changeEducationalInfoDialog.show();
        changeEducationalInfoDialog.setBranch(branches,position -> {
            branchId = branches.get(position).id;
            userInfo.append(getString(R.string.dash)+branches.get(position).name);
            Log.e("change_branchId",":"+branchId);
            getMajor(true);
        });
    }

    /**
     * Final pick of the change-info path: sets majorId and clears the chosen course, since it may
     * not belong to the new major. It then reloads courses and re-runs next1, so Next is disabled
     * until a new course is picked.
     */
    private void changeMajor() {
        Log.e("majors.size()",""+majors.size());
        changeEducationalInfoDialog = new ChangeEducationalInfoDialog(this);
        changeEducationalInfoDialog.show();
        changeEducationalInfoDialog.setMajors(majors,position -> {
            majorId = majors.get(position).id;
            Log.e("majorId",":"+majorId);
                userInfo.append(getString(R.string.dash)+majors.get(position).name);
                courseId = 0;
                course.setText("");
                getCoursesOfMajors();
                next1();
        });
    }

    /**
     * Fetches favourites through the stats call only when the cache is empty; a failure shows the
     * message and leaves the cache null, so the next tap tries again.
     */
    private void favouriteTeacherList () {
        if (teachers != null) {
            teacherListDialog();
        } else {
            loadingDialog.show();
            loadingDialog.setCancable(false);
            new ViewModelProvider(this).get(StatsViewModel.class).getStats().observe(this, responseDataObject -> {
                loadingDialog.hide();
                if(!responseDataObject.success) {
                    SnackBar.getInstance().showSnackBar(this,responseDataObject.message);
                } else {
                    teachers = responseDataObject.data.teacher_favorites;
                    teacherListDialog();
                }
            });
        }
    }

    /**
     * Picking a favourite stores the teacher, its code and its id, then looks the teacher up for
     * the current course. next2 runs immediately, and the lookup may later disable Next or open
     * the info dialog.
     */
    private void teacherListDialog() {
        TeachersListDialog teachersListDialog = new TeachersListDialog(this, teachers, item -> {
            teacherFav.setText(getString(R.string.special_code) + item.profile_teacher.teacher_code);
            selectedTeacher = item;
            selectedTecherCode = item.profile_teacher.teacher_code;
            teacherId = item.id;
            Log.e("moallem", ":selectedTecherCode" + selectedTecherCode + "-courseId" + courseId);
            getTeacherInfo();
            next2();
        });
        teachersListDialog.show();
    }

    /**
     * Looks a teacher up by selectedTecherCode and courseId; step 2 is reached through next1,
     * which requires a course. Failure disables Next, while success replaces selectedTeacher and
     * teacherId with the server's values and shows the info dialog with the returned state.
     */
    private void getTeacherInfo() {
        loadingDialog.show();
        final TeacherViewModel model = new ViewModelProvider(this).get(TeacherViewModel.class);
        Log.e("moallem", ":selectedTecherCode" + selectedTecherCode+"-courseId"+courseId);
        model.teacherInfo(selectedTecherCode, courseId).observe(this, responseDataObject -> {
            loadingDialog.hide();
            if(!responseDataObject.success) {
                next2.setEnabled(false);
                SnackBar.getInstance().showSnackBar(this,responseDataObject.message);
            } else {
                selectedTeacher = responseDataObject.data.teacher;
                teacherId = responseDataObject.data.teacher.id;
                teacherInfoDialog(responseDataObject.data.state);
            }
        });
    }

    /**
     * Accepting jumps straight to step 3 without the Next button; declining clears the teacher
     * code, the id and both inputs, then re-evaluates Next. The dialog receives the server state
     * and the answer-type price after it is shown.
     */
    private void teacherInfoDialog(int state) {
        TeacherFavouriteInfoDialog dialog = new TeacherFavouriteInfoDialog(this
                ,selectedTeacherType,selectedTeacher, accept -> {
            if (accept) {
                stepView.go(2,true);
                goneLayouts();
                step3();
            }
            else {
                selectedTecherCode = 0;
                teacherId = 0;
                teacherFav.setText("");
                teacherCode.setText("");
                next2();
            }
        });
        dialog.show();
        Log.e("teacher_state",""+state);
        dialog.setInput(state,price);
    }

    /**
     * Walks back one step using the step field. At step 4 it only re-shows the progress layout, so
     * Back cannot leave a sent request. At step 1 it leaves the screen and clears the request
     * flag.
     */
    @Override
    public void onBackPressed() {
        goneLayouts();
        if (snackbar != null) snackbar.dismiss();
        if (step == 4) {
            progressLayout.setVisibility(View.VISIBLE);
        } else if (step == 3) {
            stepView.go(1,true);
            step2();
        }
        else if (step == 2){
            stepView.go(0,true);
            step1();
        } else if (step == 1) {
            super.onBackPressed();
            sharedPref.isRequestRun(false);
        }
    }

    // Shrinks the trailing hint text appended to the user info
    private void CustomizeTextSizeUserInfo() {
        SpannableString spannableString = new SpannableString(userInfo.getText().toString());
        // The span covers a fixed count of characters ending at the end of the text, and the text
        // is rebuilt from a plain string, so any earlier spans in userInfo are dropped.
        spannableString.setSpan(new RelativeSizeSpan(0.75f), userInfo.getText().toString().length() -68, userInfo.getText().toString().length(), 0);
        userInfo.setText(spannableString);
    }

    /**
     * Single dispatcher for the step 1 and step 2 views registered with this listener.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.answerType:
                    // A null answer type means the selection was cleared. Otherwise the label
                    // reads title, dash, formatted price and currency, price is stored, and an
                    // unaffordable choice opens the top-up dialog. next1 at the end recomputes
                    // Next from all three conditions, so its result is what remains.
                    answerTypeDialog = new AnswerTypeDialog(RequestClassActivity.this,answerTypes,answerType -> {
                        if(answerType != null) {
                            answerId = answerType.id;
                            this.answerType.setText(answerType.title);
                            this.answerType.append(getString(R.string.dash));
                            this.answerType.append(G.decimalFormat.format(answerType.price));
                            this.answerType.append(getString(R.string.toman));
                            price = answerType.price;
                            if(sharedPref.userBalance() < price) {
                                SnackBar.getInstance().showErrorSnackBar(this,getString(R.string.less_balance));
                                AddPaymentDialog addPaymentDialog = new AddPaymentDialog(this,sharedPref.userBalance()
                                        , (giftCode, amount) -> {
                                    loadingDialog.show();
                                    new ViewModelProvider(this).get(PaymentViewModel.class).addPayment(giftCode,amount)
                                            .observe(this, responseDataObject -> {
                                        loadingDialog.hide();
                                        if (responseDataObject.success) {
                                            startActivity(new Intent(Intent.ACTION_VIEW,
                                                    Uri.parse(responseDataObject.data.redirectUrl)));
                                            Log.e("responseDataObject", ":" + responseDataObject.data.redirectUrl);
                                        } else {
                                            SnackBar.getInstance().showSnackBar(this, getString(R.string.not_connected_to_payment_gateway));
                                        }
                                    });
                                });
                                addPaymentDialog.show();
                                next.setEnabled(false);
                            } else {
                                next.setEnabled(true);
                            }

                        } else {
                            answerId = 0;
                            this.answerType.setText("");
                        }
                        next1();
                    });
                    answerTypeDialog.show();
                break;
            case R.id.changeEducationalInfo:
                changeEducationalInfoDialog = new ChangeEducationalInfoDialog(this);
                changeEducationalInfoDialog.show();
                // Picking a grade restarts userInfo with the grade name. A grade without majors
                // reloads its courses and clears the chosen course, while one with majors
                // continues through the branch and major dialogs.
                changeEducationalInfoDialog.setGrade(grades,position -> {
                    gradeId = grades.get(position).id;
                    userInfo.setText(grades.get(position).name);
                    Log.e("change_gradeId",":"+gradeId);
                    Log.e("changeUserInfo",":"+changeUserInfo);
                    if(grades.get(position).has_majors == 0) {
                        getCoursesOfGrades();

                        courseId = 0;
                        course.setText("");
                        next1();
                    } else {
                        getBranch(true);
                    }
                });
                break;
            case R.id.course:
                    // The list here is whichever one the latest course loader stored.
                    courseDialog = new CourseDialog(this,courses, position -> {
                        course.setText(courses.get(position).name);
                        courseId= courses.get(position).id;
                        courseDialog.dismiss();
                        next1();
                    });
                    courseDialog.show();
                break;
            case R.id.searchTeacherCode:
                if(!teacherCode.getText().toString().isEmpty()) {
                    // The typed code becomes the lookup key; getTeacherInfo then decides whether
                    // Next is disabled or the teacher dialog opens.
                    selectedTecherCode = Integer.parseInt(teacherCode.getText().toString());
                    getTeacherInfo();
                } else {
                    SnackBar.getInstance().showErrorSnackBar(this,getString(R.string.not_entered_teacher_code));
                }
                break;
            case R.id.teacherFav:
                favouriteTeacherList();
                break;
        }
    }
}
