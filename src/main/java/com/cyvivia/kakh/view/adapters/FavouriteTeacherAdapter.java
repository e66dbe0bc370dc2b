/*
 * Lists favourite teachers with an avatar, teacher code, degree and major, and a two-state status
 * circle, and reports a row tap with the whole Teacher object. The selection callback comes in
 * through the constructor and the list through setTeachers, which redraws all rows. Before
 * setTeachers runs the list is empty and no rows show. Each bind reads profile_teacher, so every
 * Teacher given must carry one.
 */
package com.cyvivia.kakh.view.adapters;

import android.app.Activity;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.cyvivia.kakh.R;
import com.cyvivia.kakh.remote.data.models.Teacher;
import com.cyvivia.kakh.utils.interfaces.SelectedObjct;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class FavouriteTeacherAdapter extends RecyclerView.Adapter<FavouriteTeacherAdapter.ClassViewHolder> {
    private List<Teacher> teachers = new ArrayList<>();
    private final Activity activity;
    /**
     * Receives the tapped Teacher itself rather than an id or a position.
     */
    private SelectedObjct<Teacher> selectedTeacher;
    private int imageSize;

    public FavouriteTeacherAdapter(Activity activity, SelectedObjct<Teacher> selectedTeacher) {
        this.activity = activity;
        this.selectedTeacher = selectedTeacher;
    }

    @Override
    public ClassViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_teacher_favourite, parent, false);
        return new ClassViewHolder(view);
    }

    @Override
    public void onBindViewHolder(FavouriteTeacherAdapter.ClassViewHolder holder, int position) {
        Teacher item = teachers.get(position);
        // The name line is the special_code string with teacher_code appended directly. The second
        // line joins academic_degree and major with one space, so degree "PhD" and major "Physics"
        // give "PhD Physics".
        holder.txtTeacherName.setText(activity.getString(R.string.special_code) + item.profile_teacher.teacher_code);
        holder.txtMajor.setText(String.format("%s %s", item.profile_teacher.academic_degree, item.profile_teacher.major));

        // Glide ties the load to the activity's lifecycle. The holder image shows while the avatar
        // loads and also when the load fails.
        Glide.with(activity)
                .load(item.profile_teacher.avatar_url)
                .apply(RequestOptions.placeholderOf(R.mipmap.holder_profile_image).error(R.mipmap.holder_profile_image))
                .into(holder.image);
        Log.e("teacher.state", "" + item.profile_teacher.state);
        // state 1 tints the circle green; any other value paints its background red. Each clears
        // the other's mark, which a reused row may still show.
        if (item.profile_teacher.state == 1) {
            holder.circleStatus.setColorFilter(ContextCompat.getColor(activity, R.color.colorGreenSuccess));
            holder.circleStatus.setCircleBackgroundColor(Color.TRANSPARENT);
        } else {
            holder.circleStatus.clearColorFilter();
            holder.circleStatus.setCircleBackgroundColor(ContextCompat.getColor(activity, R.color.colorRedError));
        }


        // The Teacher captured at bind time is passed on, so the callback gets the object this row
        // displayed.
        holder.layout.setOnClickListener(v -> {
            selectedTeacher.select(item);
        });
    }

    /**
     * Replaces the list by reference, and notifyDataSetChanged rebinds every visible row.
     */
    public void setTeachers(List<Teacher> teachers) {
        this.teachers = teachers;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return teachers.size();
    }

    /**
     * Caches the row's views once at inflation. Because the class is static, holders keep no
     * reference to the adapter.
     */
    public static class ClassViewHolder extends RecyclerView.ViewHolder {
        TextView txtTeacherName;
        TextView txtMajor;
        TextView txtDate;
        ImageView image;
        LinearLayout layout;
        CircleImageView circleStatus;

        public ClassViewHolder(View itemView) {
            super(itemView);
            txtTeacherName = itemView.findViewById(R.id.txtName);
            txtMajor = itemView.findViewById(R.id.txtMajor);
            txtDate = itemView.findViewById(R.id.date);
            image = itemView.findViewById(R.id.avatar);
            layout = itemView.findViewById(R.id.layout);
            circleStatus = itemView.findViewById(R.id.circleStatus);
        }
    }
}
