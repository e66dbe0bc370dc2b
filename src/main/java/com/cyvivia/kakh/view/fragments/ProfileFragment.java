/*
 * Lets the user view and edit their profile in two steps: personal info (name, gender, province,
 * city, address, phone, notification opt-in), then educational info (grade, branch, major). On
 * creation it loads the settings (provinces and cities), fills the form from `SharedPref`, and
 * then pre-fills by chain: grades, branches of the saved grade, majors of the saved branch. The
 * loading dialog shown in `getSettings` is hidden at whichever step the chain ends. Picking a
 * parent item (province, grade, branch) clears its children, and a child can't be picked before
 * its parent. Saving sends the form through `AuthorizeViewModel`, writes the result back to
 * `SharedPref`, and returns the host to the home fragment.
 */
package com.cyvivia.kakh.view.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.cyvivia.kakh.R;
import com.cyvivia.kakh.remote.data.models.SettingList;
import com.cyvivia.kakh.utils.LoadingDialog;
import com.cyvivia.kakh.utils.SharedPref;
import com.cyvivia.kakh.utils.SnackBar;
import com.cyvivia.kakh.utils.SnackBarWithButton;
import com.cyvivia.kakh.view.activities.MainActivity;
import com.cyvivia.kakh.view.dialogs.BranchDialog;
import com.cyvivia.kakh.view.dialogs.CityDialog;
import com.cyvivia.kakh.view.dialogs.GradeDialog;
import com.cyvivia.kakh.view.dialogs.MajorDialog;
import com.cyvivia.kakh.view.dialogs.ProvinceDialog;
import com.cyvivia.kakh.viewmodel.AuthorizeViewModel;
import com.cyvivia.kakh.viewmodel.SettingViewModel;
import com.shuhart.stepview.StepView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ProfileFragment extends Fragment implements View.OnClickListener {


    private AuthorizeViewModel viewModel;
    private EditText name, address, tel;
    private TextView province, city, grade, branch, major;
    private RadioButton male, female;
    private CheckBox notification;
    private Button edit;
    /**
     * Ids of the current selections. 0 means nothing is selected, and the city, branch and major
     * pickers refuse to open while their parent id is still 0.
     */
    private int provinceId = 0, cityId = 0, gradeId = 0, branchId = 0, majorId = 0;
    private SettingList settings;
    /**
     * Cities of the selected province, the only ones the city picker offers. It is filled by
     * `getCity` at load time and rebuilt by the province picker.
     */
    private List<SettingList.Cities> filterCities;
    private LoadingDialog loadingDialog;
    private SharedPref sharedPref;
    private StepView step_view;
    private Button next, prev;
    private LinearLayout layoutPersonalInfo, layoutEducationalInfo;
    private int filters = 0;
    /**
     * Filled by `getGrade` and `getBranch`/`getMajor` from their responses, and passed as-is to
     * the matching picker dialogs.
     */
    private List<SettingList.Grades> grades;
    private List<SettingList.Grades.Branch> branches;
    private List<SettingList.Grades.Branch.Major> majors;
    private List<String> steps;
    /**
     * Index into grades of the student's grade, set by the pre-filled load and by GradeDialog.
     * The edit check reads it to decide whether a major is required.
     */
    private int gradePos;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here, not in `onCreateView`, so both exist before `initViews` starts
        // `getSettings`.
        sharedPref = new SharedPref(requireActivity());
        loadingDialog = new LoadingDialog(requireActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_profile, container, false);

        initViews(view);


        return view;
    }


    private void initViews(View view) {
        // Step titles come from a string array, while the step count is fixed at 2 below. The
        // array and that count are expected to match.
        steps = Arrays.asList(getResources().getStringArray(R.array.steps));
        layoutPersonalInfo = view.findViewById(R.id.layoutPersonalInfo);
        layoutEducationalInfo = view.findViewById(R.id.layoutEducationalInfo);
        name = view.findViewById(R.id.name);
        male = view.findViewById(R.id.male);
        female = view.findViewById(R.id.female);
        city = view.findViewById(R.id.city);
        province = view.findViewById(R.id.province);
        address = view.findViewById(R.id.address);
        tel = view.findViewById(R.id.tel);
        notification = view.findViewById(R.id.notification);
        grade = view.findViewById(R.id.grade);
        branch = view.findViewById(R.id.branch);
        major = view.findViewById(R.id.major);
        step_view = view.findViewById(R.id.step_view);
        next = view.findViewById(R.id.next);
        prev = view.findViewById(R.id.prev);
        step_view.setStepsNumber(2);
        step_view.setSteps(steps);

        next.setOnClickListener(this);
        prev.setOnClickListener(this);
        view.findViewById(R.id.notificationHelp).setOnClickListener(this);
        edit = view.findViewById(R.id.edit);
        province.setOnClickListener(this);
        city.setOnClickListener(this);
        grade.setOnClickListener(this);
        branch.setOnClickListener(this);
        major.setOnClickListener(this);
        edit.setOnClickListener(this);

        filterCities = new ArrayList<>();
        // Starts the load chain. Every pre-fill and the hiding of the loading dialog follow from
        // its response.
        getSettings();

    }

    private void getSettings() {
        loadingDialog.show();
        // Made non-cancelable so the form can't be used while it is still being pre-filled.
        loadingDialog.setCancable(false);
        SettingViewModel viewModel = new ViewModelProvider(requireActivity()).get(SettingViewModel.class);
        viewModel.getSettings().observe(getViewLifecycleOwner(), data -> {
            if (data.success) {
                settings = data.data;
                initData();
            } else {
                // On failure the snackbar's button retries by calling this same method, which
                // shows the dialog again.
                SnackBarWithButton.getInstance().showSnackBar(requireActivity(), data.message, this::getSettings);
                loadingDialog.hide();
            }
        });
    }

    private void initData() {
        // A saved name equal to this fixed string is shown as an empty field instead, so the user
        // must type a real name before the first step can proceed.
        if (sharedPref.userName().equals("دانش آموز")) {
            name.setText("");
        } else
            name.setText(sharedPref.userName());

        // Order matters: `getCity` filters cities by `provinceId`, which `getProvince` sets, so
        // the province must be resolved first.
        getProvince(province);

        getCity(city);

        getGender();

        // Starts the grade, branch and major requests, which finish after this method returns. The
        // fields below are filled right away from stored values.
        getGrade();

        address.setText(sharedPref.userOfficeAddress());

        tel.setText(sharedPref.userOfficeTel());

        // The stored flag is an int. Only 1 means checked.
        notification.setChecked(sharedPref.notification() == 1);


    }

    /**
     * Any stored value other than "female", including an empty one, selects male.
     */
    private void getGender() {
        if (sharedPref.userGender().equals("female"))
            female.setChecked(true);
        else
            male.setChecked(true);
    }

    /**
     * Scans the provinces for the saved id. If none matches, `provinceId` stays 0 and the field
     * stays blank, which later blocks the city picker.
     */
    private void getProvince(TextView province) {
        for (int i = 0; i < settings.provinces.size(); i++) {
            if (sharedPref.userProvince() == settings.provinces.get(i).id) {
                provinceId = settings.provinces.get(i).id;
                province.setText(settings.provinces.get(i).name);
            }
        }
    }

    /**
     * One pass does two jobs: it collects the province's cities for the picker and finds the saved
     * city. For example, with saved province 3 and city 12, every city with `province_id` 3 is
     * added, and city 12 sets `cityId` and the text.
     */
    private void getCity(TextView city) {
        for (int i = 0; i < settings.cities.size(); i++) {
            // The saved province's cities fill the city picker, as choosing that province does.
            if (settings.cities.get(i).province_id == provinceId)
                filterCities.add(settings.cities.get(i));
            if (sharedPref.userCity() == settings.cities.get(i).id) {
                cityId = settings.cities.get(i).id;
                city.setText(settings.cities.get(i).name);
            }
        }
    }


    private ProvinceDialog provinceDialog;
    private CityDialog cityDialog;
    private GradeDialog gradeFieldDialog;
    private BranchDialog branchDialog;
    private MajorDialog majorDialog;

    /**
     * Besides checking, this clears any error on the view and moves focus to it, even when it is
     * not empty. Only zero-length text counts as empty; spaces count as text.
     */
    private boolean isEmpty(TextView view) {
        view.setError(null);
        view.requestFocus();
        if (view.getText().toString().length() == 0) {
            return true;
        } else return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.province:
                // Without settings (their request failed) the tap asks for them again.
                if (settings == null) {
                    getSettings();
                    break;
                }

                // The list is refilled in the callback with the cities whose province_id equals
                // the chosen province. Closing the picker without a choice keeps it.
                provinceDialog = new ProvinceDialog(requireActivity(), settings.provinces, (pId, pName) -> {
                    province.setText(pName);
                    cityId = 0;
                    provinceId = pId;
                    city.setText("");
                    filterCities.clear();
                    for (int j = 0; j < settings.cities.size(); j++) {
                        if (settings.cities.get(j).province_id == pId) {
                            filterCities.add(settings.cities.get(j));
                            Log.e("filters", "" + filters);
                        }
                    }
                    provinceDialog.dismiss();

                });
                provinceDialog.show();
                break;

            case R.id.city:
                // No province chosen yet, so there are no cities to offer.
                if (provinceId == 0) {
                    SnackBar.getInstance().showSnackBar(getActivity(), getString(R.string.enter_province));
                } else {
                    cityDialog = new CityDialog(requireActivity(), filterCities, (cId, cName) -> {
                        city.setText(cName);
                        cityId = cId;
                        cityDialog.dismiss();
                    });
                    cityDialog.show();
                }
                break;
            case R.id.grade:
                // A new grade invalidates the old branch and major, so both ids and texts are
                // cleared before the branch list for the new grade is requested.
                gradeFieldDialog = new GradeDialog(requireActivity(), grades, position -> {
                    majorId = 0;
                    branchId = 0;
                    major.setText("");
                    branch.setText("");
                    this.gradePos = position;
                    grade.setText(grades.get(position).name);
                    gradeId = grades.get(position).id;
                    // `true` marks a fresh choice: the loading dialog is shown and no saved branch
                    // is pre-selected.
                    getBranch(true);
                    // Grades without majors hide the branch and major fields. The edit check then
                    // needs no major.
                    if (grades.get(position).has_majors == 0) {
                        branch.setVisibility(View.GONE);
                        major.setVisibility(View.GONE);
                    } else {
                        branch.setVisibility(View.VISIBLE);
                        major.setVisibility(View.VISIBLE);
                    }
                    gradeFieldDialog.dismiss();
                });
                gradeFieldDialog.show();
                break;
            case R.id.branch:
                // Branches depend on the grade, so a grade must be picked first.
                if (gradeId == 0) {
                    SnackBar.getInstance().showSnackBar(getActivity(), getString(R.string.enter_grade));
                } else {
                    branchDialog = new BranchDialog(requireActivity(), branches, position -> {
                        majorId = 0;
                        major.setText("");
                        branch.setText(branches.get(position).name);
                        branchId = branches.get(position).id;
                        // Fetches majors for the new branch. The old major was cleared just above.
                        getMajor(true);
                        branchDialog.dismiss();
                    });
                    branchDialog.show();
                }
                break;
            case R.id.major:
                if (branchId == 0) {
                    SnackBar.getInstance().showSnackBar(getActivity(), getString(R.string.enter_branch));
                } else {
                    majorDialog = new MajorDialog(requireActivity(), majors, position -> {
                        major.setText(majors.get(position).name);
                        majorId = majors.get(position).id;
                        majorDialog.dismiss();
                    });
                    majorDialog.show();
                }
                break;
            // Checks name, province and city in that order, and only the first empty one is
            // reported. The form moves to the educational step only when all three are filled.
            case R.id.next:
                if (isEmpty(name)) {
                    SnackBar.getInstance().showSnackBar(requireActivity(), getString(R.string.enter_name));
                } else if (isEmpty(province)) {
                    SnackBar.getInstance().showSnackBar(requireActivity(), getString(R.string.enter_province));
                } else if (isEmpty(city)) {
                    SnackBar.getInstance().showSnackBar(requireActivity(), getString(R.string.enter_city));
                } else {
                    step_view.go(1, true);
                    layoutEducationalInfo.setVisibility(View.VISIBLE);
                    layoutPersonalInfo.setVisibility(View.GONE);
                }
                break;

            case R.id.prev:
                // Going back needs no check. It only swaps the visible layout and the step
                // indicator.
                step_view.go(0, true);
                layoutEducationalInfo.setVisibility(View.GONE);
                layoutPersonalInfo.setVisibility(View.VISIBLE);
                break;

            case R.id.notificationHelp:
                // The help snackbar's own button just dismisses it.
                SnackBarWithButton.getInstance().showSnackHelp(requireActivity(), "آگاه سازی از اخبار و جشنواره های تخفیفی ", () -> {
                    SnackBarWithButton.getInstance().dismiss();
                });
                break;
            case R.id.edit:

                Log.e("update_majorId", ":" + majorId);
                Log.e("update_gradeId", ":" + gradeId);
                // A grade is always required. A major is required only when the grade at
                // `gradePos` has majors.
                if (isEmpty(grade)) {
                    SnackBar.getInstance().showSnackBar(getActivity(), getString(R.string.enter_grade));
                } else if ((grades.get(gradePos).has_majors == 1) && isEmpty(major))
                    SnackBar.getInstance().showSnackBar(getActivity(), getString(R.string.enter_fileld));
                else {
                    loadingDialog.show();
                    step_view.done(true);
                    // Scoped to the activity and kept in a field, so it is reused across saves
                    // through the provider.
                    viewModel = new ViewModelProvider(requireActivity()).get(AuthorizeViewModel.class);
                    // The checkbox is sent as 1 or 0, matching how `initData` reads the stored
                    // flag.
                    int notify = 0;
                    if (notification.isChecked()) {
                        notify = 1;
                    }
                    // The city and grade are sent as ids, the major as `majorId`, and gender as
                    // "male" or "female" from the radio buttons. `branchId` and `provinceId` are
                    // not part of the request. The result is observed with the activity as
                    // lifecycle owner.
                    viewModel.updateProfile("", name.getText().toString(), male.isChecked() ? "male" : "female", cityId, notify
                            , gradeId, majorId, address.getText().toString(), tel.getText().toString())
                            .observe(requireActivity(), data -> {
                                loadingDialog.hide();
                                if (data.success) {
                                    SnackBar.getInstance().showSnackBar(requireActivity(), getString(R.string.profile_edited));
                                    // Name, mobile and profile fields are stored from the server's
                                    // reply. Grade, branch and major ids and names are stored from
                                    // this form's current state.
                                    sharedPref.userName(data.data.name);
                                    sharedPref.userMobile(data.data.mobile);
                                    sharedPref.userMajorId(majorId);
                                    sharedPref.userMajorName(major.getText().toString());
                                    sharedPref.userBranchId(branchId);
                                    sharedPref.userBranchName(branch.getText().toString());
                                    sharedPref.userGrade(gradeId);
                                    sharedPref.userOfficeAddress(data.data.profile.address);
                                    sharedPref.userOfficeTel(data.data.profile.telephone);
                                    sharedPref.notification(data.data.profile.notification);
                                    sharedPref.userProvince(data.data.profile.province_id);
                                    sharedPref.userCity(data.data.profile.city_id);
                                    sharedPref.userGender(data.data.profile.gender);
                                    ((MainActivity) getActivity()).goToHomeFragment();
                                } else
                                    SnackBar.getInstance().showErrorSnackBar(requireActivity(), data.message);
                            });
                }
                break;

            default:
                break;
        }
    }

    /**
     * Pre-fill step for the grade. Its provider and observer both use this fragment, not the
     * activity or the view lifecycle.
     */
    private void getGrade() {

        new ViewModelProvider(this).get(SettingViewModel.class).getGrades().observe(this, data -> {
            if (data.success) {
                try {
                    grades = data.data;
                    for (int i = 0; i < grades.size(); i++) {
                        // The last grade matching the saved id sets `gradeId`, `gradePos`, the
                        // text and the visibility of the branch and major fields.
                        if (sharedPref.userGrade() == grades.get(i).id) {
                            gradeId = grades.get(i).id;
                            gradePos = i;
                            grade.setText(grades.get(i).name);
                            Log.e("has_majors", ":" + grades.get(i).has_majors);
                            Log.e("has_majors", ":" + grades.get(i).has_majors);
                            // A saved grade without majors ends the visible loading here.
                            // `getBranch` below still runs because `gradeId` is set.
                            if (grades.get(i).has_majors == 0) {
                                branch.setVisibility(View.GONE);
                                major.setVisibility(View.GONE);
                                loadingDialog.hide();
                            } else {
                                branch.setVisibility(View.VISIBLE);
                                major.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                    // `gradeId` is above 0 only if the saved grade was found. In that case the
                    // chain continues to branches, otherwise loading ends.
                    if (gradeId > 0)
                        getBranch(false);
                    else
                        loadingDialog.hide();
                } catch (Exception e) {

                }
            } else {
                SnackBar.getInstance().showErrorSnackBar(getActivity(), data.message);
                loadingDialog.hide();
            }
        });
    }

    /**
     * `newBranch` true means the user just picked a grade: show loading and only store the list.
     * False continues the pre-fill chain, so the saved branch is selected if present and majors
     * are loaded next.
     */
    private void getBranch(boolean newBranch) {
        if (newBranch)
            loadingDialog.show();
        new ViewModelProvider(this).get(SettingViewModel.class).getBranches(gradeId).observe(this, data -> {
            if (data.success) {
                try {
                    branches = data.data;
                    if (!newBranch) {
                        for (int i = 0; i < branches.size(); i++) {
                            if (sharedPref.userBranchId() == branches.get(i).id) {
                                branchId = branches.get(i).id;
                                branch.setText(branches.get(i).name);
                            }
                        }
                        // With no saved branch found, the chain stops here and loading ends.
                        if (branchId > 0) {
                            getMajor(false);
                        } else
                            loadingDialog.hide();
                    } else
                        loadingDialog.hide();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                loadingDialog.hide();
                SnackBar.getInstance().showErrorSnackBar(getActivity(), getString(R.string.problem_connection));
            }
        });
    }

    /**
     * For the pre-fill chain the dialog is hidden before the request. For a fresh branch choice it
     * is hidden and then shown again until the majors arrive.
     */
    private void getMajor(boolean newMajor) {
        Log.e("branchId", ":" + branchId);
        loadingDialog.hide();
        if (newMajor)
            loadingDialog.show();
        new ViewModelProvider(this).get(SettingViewModel.class).getMajors(branchId).observe(this, data -> {
            if (data.success) {
                try {
                    majors = data.data;
                    Log.e("majors.size", ":" + majors.size());
                    if (newMajor) {
                        loadingDialog.hide();
                    }
                    // This runs for fresh choices too. If the saved major id is in the new list,
                    // for example saved id 7 and the new branch also has major 7, it is selected
                    // again automatically.
                    for (int i = 0; i < majors.size(); i++) {
                        if (sharedPref.userMajorId() == majors.get(i).id) {
                            majorId = majors.get(i).id;
                            major.setText(majors.get(i).name);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // A failed majors request hides loading in both modes and shows a connection
                // error.
                loadingDialog.hide();
                SnackBar.getInstance().showErrorSnackBar(getActivity(), getString(R.string.problem_connection));
            }
        });
    }
}
