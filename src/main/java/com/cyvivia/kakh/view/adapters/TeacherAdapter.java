/*
 * Lists teachers. Each row shows the special-code prefix plus the teacher code, the course, a star
 * rating, the favourites count, the number of ratings in parentheses, and a colored online-status
 * dot. Tapping a row opens TeacherInfoDialog for that teacher together with the grade id last
 * passed to setTeachers. setTeachers replaces the list and refreshes all rows.
 */
package com.cyvivia.kakh.view.adapters;

import android.app.Activity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.cyvivia.kakh.R;
import com.cyvivia.kakh.remote.data.models.TeacherList;
import com.cyvivia.kakh.utils.interfaces.SelectedObjct;
import com.cyvivia.kakh.view.dialogs.TeacherInfoDialog;
import com.willy.ratingbar.ScaleRatingBar;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class TeacherAdapter extends RecyclerView.Adapter<TeacherAdapter.ClassViewHolder> {

    private final Activity activity;
    private SelectedObjct<TeacherList> item;
    /**
     * Empty until setTeachers is called.
     */
    private List<TeacherList> teachers = new ArrayList<>();
    /**
     * Grade id from the last setTeachers call; every dialog opened from this adapter receives it.
     */
    private int gradeId;

    public TeacherAdapter(Activity activity) {
        this.activity = activity;
    }


    @NonNull
    @Override
    public ClassViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_teacher, parent, false);

        return new ClassViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ClassViewHolder holder, int position) {

        TeacherList currentTeacher = teachers.get(position);

        holder.txtTeacherName.setText(activity.getString(R.string.special_code) + currentTeacher.teacherCode);

        holder.txtCourse.setText(currentTeacher.course);
        holder.ratingBar.setRating(currentTeacher.rate);
        holder.txtFavourite.setText(String.valueOf(currentTeacher.favorites));
        // A count of 12 is shown as "(12)".
        holder.txtRatesCount.setText("(" + currentTeacher.ratesCount + ")");


        Log.e("adapterr", "" + currentTeacher.teacherCode + " " + currentTeacher.on);
        // on == 1 tints the dot green and on == 0 tints it red. Any other value sets no filter, so
        // the view keeps the tint it already had.
        if (currentTeacher.on == 1) {
            holder.circleStatus.setColorFilter(ContextCompat.getColor(activity, R.color.colorGreenSuccess));
        } else if (currentTeacher.on == 0) {
            holder.circleStatus.setColorFilter(ContextCompat.getColor(activity, R.color.colorRedError));
        }
        // Captures the teacher bound to this row, so the dialog shows the row's data as of its
        // last bind.
        holder.layout.setOnClickListener(v -> {

            new TeacherInfoDialog(activity, currentTeacher, gradeId).show();
        });
    }

    /**
     * Sets the list and grade id together and then rebinds every row, so no dialog pairs a teacher
     * with an older grade id.
     */
    public void setTeachers(List<TeacherList> list, int gradeId) {
        this.teachers = list;
        this.gradeId = gradeId;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return teachers.size();
    }

    /**
     * Static holder that only caches the row's views; all data is set in onBindViewHolder.
     */
    public static class ClassViewHolder extends RecyclerView.ViewHolder {

        TextView txtTeacherName, txtCourse, txtFavourite, txtRatesCount;
        LinearLayout layout;
        private ScaleRatingBar ratingBar;
        CircleImageView circleStatus;

        public ClassViewHolder(@NonNull View itemView) {
            super(itemView);

            txtTeacherName = itemView.findViewById(R.id.txtName);
            txtCourse = itemView.findViewById(R.id.txtCourse);
            txtFavourite = itemView.findViewById(R.id.txtFavourite);
            txtRatesCount = itemView.findViewById(R.id.ratesCount);
            layout = itemView.findViewById(R.id.layout);
            ratingBar = itemView.findViewById(R.id.ratingBar);

            circleStatus = itemView.findViewById(R.id.circleStatus);
        }
    }
}
