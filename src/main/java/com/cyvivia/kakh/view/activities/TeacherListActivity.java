/*
 * Lists teachers for the student's grade and, for grades with majors, their branch and major,
 * matched against ids saved in SharedPref. getGrade finds the saved grade and either calls
 * getTeacherList directly or chains getBranch(false) into getMajor(false) to match the saved
 * branch and major, adding each name to userInfo. The change button runs the same chain with
 * change=true, which opens ChangeEducationalInfoDialog pickers for grade, branch and major instead
 * of matching saved ids. The fields gradeId and majorId, shared across these callbacks, are what
 * getTeacherList sends.
 */
package com.cyvivia.kakh.view.activities;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.cyvivia.kakh.R;
import com.cyvivia.kakh.remote.data.models.SettingList;
import com.cyvivia.kakh.remote.data.models.TeacherList;
import com.cyvivia.kakh.utils.LoadingDialog;
import com.cyvivia.kakh.utils.SharedPref;
import com.cyvivia.kakh.utils.SnackBar;
import com.cyvivia.kakh.utils.SnackBarWithButton;
import com.cyvivia.kakh.utils.sidemenu.NavigationMenu;
import com.cyvivia.kakh.view.adapters.TeacherAdapter;
import com.cyvivia.kakh.view.dialogs.ChangeEducationalInfoDialog;
import com.cyvivia.kakh.viewmodel.SettingViewModel;
import com.cyvivia.kakh.viewmodel.TeacherViewModel;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.List;

public class TeacherListActivity extends AppCompatActivity implements View.OnClickListener {

    private RecyclerView list;
    private TextView userInfo;
    private Button changeEducationalInfo;
    private LoadingDialog loadingDialog;
    private TeacherViewModel viewModel;
    private TeacherAdapter adapter;
    private SharedPref sharedPref;
    /**
     * Option lists kept so the pickers can turn a chosen position back into an id and a name.
     */
    private List<SettingList.Grades> grades;
    private List<SettingList.Grades.Course> courses;
    private List<SettingList.Grades.Branch> branches;
    private List<SettingList.Grades.Branch.Major> majors;
    private ChangeEducationalInfoDialog changeEducationalInfoDialog;
    /**
     * Current selection, 0 until matched or picked; getTeacherList sends gradeId and majorId,
     * while branchId only feeds the majors request.
     */
    private int gradeId;
    private int branchId;
    private int majorId;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teacher_list);
        initViews();
        new NavigationMenu(this).create();
        ((TextView) findViewById(R.id.txtPageName)).setText(R.string.teacher_list);

        setAdapter();
        getGrade();
    }


    /**
     * Shows a non-cancelable loading dialog at once; it stays up until a response observer hides
     * it.
     */
    private void initViews() {
        loadingDialog = new LoadingDialog(this);
        loadingDialog.show();
        loadingDialog.setCancable(false);
        sharedPref = new SharedPref(this);
        list = findViewById(R.id.list);
        userInfo = findViewById(R.id.userInfo);
        changeEducationalInfo = findViewById(R.id.changeEducationalInfo);
        changeEducationalInfo.setOnClickListener(this);
    }

    /**
     * Also creates TeacherViewModel, so it must run before getGrade, whose observer can call
     * getTeacherList.
     */
    private void setAdapter() {
        adapter = new TeacherAdapter(this);
        list.setAdapter(adapter);
        viewModel = new ViewModelProvider(this).get(TeacherViewModel.class);
    }

    /**
     * Requests teachers for the current gradeId and majorId and passes gradeId to the adapter
     * along with the data; on failure the snackbar button retries with whatever ids are current at
     * that moment.
     */
    private void getTeacherList() {
        Log.e("teacherList", "getTeacherList");
        Log.e("majorId2", ":" + majorId);
        loadingDialog.show();
        viewModel.teacherList(gradeId, majorId).observe(this, response -> {
            loadingDialog.hide();
            Log.e("teacherList", "response " + response);
            if (response.success) {
                Log.e("teacherList", "gradeId " + gradeId);
                adapter.setTeachers(response.data, gradeId);
                // Toggles between the list and the empty placeholder by result size.
                setEmptyView(response.data);
            } else {
                new SnackBarWithButton().showSnackBar(this, response.message, this::getTeacherList);
            }
        });
    }


    /**
     * Loads every grade and keeps them for the change dialog. For the grade whose id equals the
     * saved grade, it sets gradeId, writes the grade name into userInfo, then either loads
     * teachers or moves on to branches. If no grade matches, nothing further is requested.
     * Exceptions inside the loop are printed and otherwise ignored.
     */
    private void getGrade() {
        SettingViewModel settingViewModel = new ViewModelProvider(this).get(SettingViewModel.class);
        settingViewModel.getGrades().observe(this, response -> {
            loadingDialog.hide();
            Log.e("teacherList", "getGrade " + response);
            if (response.success) {
                try {
                    grades = response.data;
                    for (int i = 0; i < grades.size(); i++) {
                        if (sharedPref.userGrade() == grades.get(i).id) {
                            gradeId = grades.get(i).id;
                            userInfo.setText(grades.get(i).name);
                            Log.e("has_majors", ":" + grades.get(i).has_majors);
                            if (grades.get(i).has_majors == 0)
                                getTeacherList();
                            else {
                                // This list is replaced by getBranch's own fetch once that
                                // response arrives.
                                branches = grades.get(i).branches;
                                getBranch(false);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else SnackBar.getInstance().showErrorSnackBar(this, response.message);

        });
    }

    /**
     * With change=false it matches the saved major, appends a dash, the major name and the
     * request-class hint to userInfo, then loads teachers; the loading dialog is hidden only when
     * a match is found. With change=true it skips matching and opens the major picker. A failed
     * request shows a connection error and closes the screen after 1500 ms.
     */
    private void getMajor(boolean change) {
        if (change) {
            loadingDialog.show();
        }
        SettingViewModel settingViewModel = new ViewModelProvider(this).get(SettingViewModel.class);
        settingViewModel.getMajors(branchId).observe(this, response -> {
            if (response.success) {
                try {
                    majors = response.data;
                     if (!change)
                    {
                        for (int i = 0; i < majors.size(); i++) {
                            if (sharedPref.userMajorId() == majors.get(i).id) {
                                majorId = majors.get(i).id;
                                Log.e("majorId",""+majorId);
                                userInfo.append(getString(R.string.dash));
                                userInfo.append(majors.get(i).name);
                                Log.e("majors.size()1",""+majors.size());
                                loadingDialog.hide();
                                userInfo.append("\n");
                                userInfo.append(getString(R.string.user_info_in_request_class));
                                // Called after the hint is appended, so the shrunk tail falls on
                                // the end of the text.
                                CustomizeTextSizeUserInfo();
                                getTeacherList();
                            }
                        }
                    }else {
                        loadingDialog.hide();
                        changeMajor();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                SnackBar.getInstance().showErrorSnackBar(this, getString(R.string.problem_connection));
                new Handler().postDelayed(this::finish, 1500);
            }

        });
    }

    /**
     * Fetches the branches of gradeId. With change=false it appends the branch matching the saved
     * id and continues to getMajor(false); with change=true it opens the branch picker. A failed
     * request shows a connection error and closes the screen after 1500 ms.
     */
    private void getBranch(boolean change) {
        if (change) {
            loadingDialog.show();
        }
        SettingViewModel settingViewModel = new ViewModelProvider(this).get(SettingViewModel.class);
        settingViewModel.getBranches(gradeId).observe(this, response -> {
            if (response.success) {
                try {
                    branches = response.data;
                    if (!change) {
                        for (int i = 0; i < branches.size(); i++) {
                            if (sharedPref.userBranchId() == branches.get(i).id) {
                                branchId = branches.get(i).id;
                                userInfo.append(getString(R.string.dash));
                                userInfo.append(branches.get(i).name);
                                // Replaced by getMajor's fetch once that response arrives.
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
                new Handler().postDelayed(this::finish, 1500);
            }
        });
    }

    /**
     * The branch pick appends to userInfo, which the grade pick has already reset to the grade
     * name, then fetches majors with the loading dialog shown.
     */
    private void changeBranch() {
        changeEducationalInfoDialog = new ChangeEducationalInfoDialog(this);
        changeEducationalInfoDialog.show();
        changeEducationalInfoDialog.setBranch(branches, pos -> {
            branchId = branches.get(pos).id;
            userInfo.append(getString(R.string.dash) + branches.get(pos).name);
            Log.e("change_branchId", ":" + branchId);
            getMajor(true);
        });
    }

    /**
     * The major pick completes userInfo in the same order as the saved-major path (dash, name,
     * newline, hint), shrinks its tail and loads teachers.
     */
    private void changeMajor() {
        Log.e("majors.size()",""+majors.size());
        changeEducationalInfoDialog = new ChangeEducationalInfoDialog(this);
        changeEducationalInfoDialog.show();
        changeEducationalInfoDialog.setMajors(majors, pos -> {
            majorId = majors.get(pos).id;
            Log.e("majorId",":"+majorId);
            userInfo.append(getString(R.string.dash) + majors.get(pos).name);
            loadingDialog.hide();
            userInfo.append("\n");
            userInfo.append(getString(R.string.user_info_in_request_class));
            CustomizeTextSizeUserInfo();
            getTeacherList();
        });
    }

    // Shrinks the last 68 characters of the user info text
    private void CustomizeTextSizeUserInfo() {
        // Builds a fresh span from the plain text, so earlier styling is dropped and only this
        // 0.75 scale remains; for a 100-character text the span covers indices 32 to 99.
        SpannableString spannableString =
                new SpannableString(userInfo.getText().toString());
        spannableString.setSpan(new RelativeSizeSpan(0.75f),
                userInfo.getText().toString().length() - 68,
                userInfo.getText().toString().length(), 0);
        userInfo.setText(spannableString);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }


    /**
     * The grade pick resets userInfo to the grade name, then either loads teachers at once or
     * refetches branches with change=true to open the branch picker.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.changeEducationalInfo) {
            changeEducationalInfoDialog = new ChangeEducationalInfoDialog(this);
            changeEducationalInfoDialog.show();
            changeEducationalInfoDialog.setGrade(grades, pos -> {
                gradeId = grades.get(pos).id;
                userInfo.setText(grades.get(pos).name);
                Log.e("change_gradeId", ":" + gradeId);
                if (grades.get(pos).has_majors == 0) {
                    getTeacherList();
                } else {
                    getBranch(true);
                }
            });
        }
    }

    /**
     * Shows the placeholder and hides the list for an empty result; otherwise it does the reverse.
     */
    private void setEmptyView(List<TeacherList> data) {
        if (data.size() == 0) {
            findViewById(R.id.null_list).setVisibility(View.VISIBLE);
            list.setVisibility(View.GONE);
        } else {
            findViewById(R.id.null_list).setVisibility(View.GONE);
            list.setVisibility(View.VISIBLE);
        }
    }
}
