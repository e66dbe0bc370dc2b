/*
 * Exposes app settings, the grade hierarchy, sliders and version checks to screens. The lookups
 * chain by id: grades, then the branches of a grade, then the majors of a branch. Courses are
 * fetched by major and grade together, or by grade alone, and each method forwards to the
 * repository and returns its LiveData.
 */
package com.cyvivia.kakh.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import com.cyvivia.kakh.remote.data.models.ResponseDataList;
import com.cyvivia.kakh.remote.data.models.ResponseDataObject;
import com.cyvivia.kakh.remote.data.models.SettingList;
import com.cyvivia.kakh.remote.data.models.Slider;
import com.cyvivia.kakh.remote.data.models.Version;
import com.cyvivia.kakh.repository.SettingRepository;

public class SettingViewModel extends AndroidViewModel {
    /**
     * Set once, in the constructor, from SettingRepository.getInstance().
     */
    private SettingRepository repository;

    public SettingViewModel(@NonNull Application application) {
        super(application);
        repository = SettingRepository.getInstance();
    }


    public LiveData<ResponseDataObject<SettingList>> getSettings() {
        return repository.getSettings();
    }

    public LiveData<ResponseDataList<SettingList.Grades>> getGrades() {
        return repository.getGrades();
    }

    /**
     * Branch is nested under Grades in the model types, so gradeId picks the parent grade.
     */
    public LiveData<ResponseDataList<SettingList.Grades.Branch>> getBranches(int gradeId) {
        return repository.getBranches(gradeId);
    }

    /**
     * branchId picks the parent branch, and the result is a list of Major items.
     */
    public LiveData<ResponseDataList<SettingList.Grades.Branch.Major>> getMajors(int branchId) {
        return repository.getMajors(branchId);
    }

    /**
     * Takes majorId before gradeId and passes them on in that order.
     */
    public LiveData<ResponseDataList<SettingList.Grades.Course>> getCourseOfMajor(int majorId, int gradeId) {
        return repository.getCourseOfMajor(majorId, gradeId);
    }

    public LiveData<ResponseDataList<SettingList.Grades.Course>> getCourseOfGrade(int gradeId) {
        return repository.getCourseOfGrade(gradeId);
    }

    /**
     * Forwards to getSlider, and the slider items come back as a list.
     */
    public LiveData<ResponseDataList<Slider>> slider() {
        return repository.getSlider();
    }

    /**
     * The response carries a Version model.
     */
    public LiveData<ResponseDataObject<Version>> checkVersion() {
        return repository.checkVersion();
    }
}
