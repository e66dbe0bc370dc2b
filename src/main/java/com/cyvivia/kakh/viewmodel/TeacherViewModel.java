/*
 * Exposes teacher details, favourites and teacher lists to screens. Each call is forwarded to the
 * repository from TeacherRepository.getInstance() and its LiveData is returned, with no other
 * state kept.
 */
package com.cyvivia.kakh.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import com.cyvivia.kakh.remote.data.models.ResponseDataList;
import com.cyvivia.kakh.remote.data.models.ResponseDataObject;
import com.cyvivia.kakh.remote.data.models.TeacherDetail;
import com.cyvivia.kakh.remote.data.models.TeacherList;
import com.cyvivia.kakh.repository.TeacherRepository;

public class TeacherViewModel extends AndroidViewModel {

    private TeacherRepository repository = TeacherRepository.getInstance();

    public TeacherViewModel(@NonNull Application application) {
        super(application);
    }

    /**
     * Looks up the teacher by course. teacherInfoWithGrade below does the same lookup by grade.
     */
    public LiveData<ResponseDataObject<TeacherDetail>> teacherInfo(int teacherId, int courseId) {
        return repository.teacherInfo(teacherId, courseId);
    }

    /**
     * Here the second id is a grade id, and both lookup variants return a TeacherDetail.
     */
    public LiveData<ResponseDataObject<TeacherDetail>> teacherInfoWithGrade(int teacherId, int gradeId) {
        return repository.teacherInfoWithGrade(teacherId, gradeId);
    }

    /**
     * Forwards to addFavourites with the teacher id, and the response is untyped.
     */
    public LiveData<ResponseDataObject> addFavourite(int teacherId) {
        return repository.addFavourites(teacherId);
    }

    /**
     * Reverses addFavourite through deleteFavourites, and the response is untyped.
     */
    public LiveData<ResponseDataObject> deleteFavourite(int teacherId) {
        return repository.deleteFavourites(teacherId);
    }


    /**
     * Lists the teachers of one grade and major.
     */
    public LiveData<ResponseDataList<TeacherList>> teacherList(int gradeId, int majorId) {
        return repository.teacherList(gradeId, majorId);
    }
}
