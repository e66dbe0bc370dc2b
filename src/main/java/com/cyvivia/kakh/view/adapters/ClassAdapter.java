/*
 * Lists the user's classes, giving each row a status dot, a round caption badge, a relative
 * creation time, and actions that depend on the class status. The list and the refresh callback
 * arrive together through setClasses. onBindViewHolder picks the badge and dot from teacher_id and
 * status, and routes row taps to a screen or a snackbar. It also wires a cancel button that asks
 * for confirmation, calls RequestClassViewModel.cancelClass, and one second after the reply
 * invokes the refresh callback with Const.TRUE. The host activity must also be a
 * ViewModelStoreOwner and a LifecycleOwner, because the cancel path casts it to both.
 */
package com.cyvivia.kakh.view.adapters;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStoreOwner;
import androidx.recyclerview.widget.RecyclerView;

import com.amulyakhare.textdrawable.TextDrawable;
import com.amulyakhare.textdrawable.util.ColorGenerator;
import com.cyvivia.kakh.R;
import com.cyvivia.kakh.remote.data.models.Class;
import com.cyvivia.kakh.utils.Const;
import com.cyvivia.kakh.utils.G;
import com.cyvivia.kakh.utils.PleaseWaitDialog;
import com.cyvivia.kakh.utils.SnackBar;
import com.cyvivia.kakh.utils.TimeAgo;
import com.cyvivia.kakh.utils.interfaces.SelectOptionDialog;
import com.cyvivia.kakh.view.activities.ChatActivity;
import com.cyvivia.kakh.view.activities.FoundTeacherActivity;
import com.cyvivia.kakh.view.dialogs.ConfirmSelectDialog;
import com.cyvivia.kakh.viewmodel.RequestClassViewModel;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ClassAdapter extends RecyclerView.Adapter<ClassAdapter.ClassViewHolder> {
    private List<Class> classes = new ArrayList<>();
    private final Activity activity;
    /**
     * This is null until setClasses runs. The cancel flow calls it after the server reply, so
     * setClasses must come before any cancel tap.
     */
    private SelectOptionDialog selectOptionDialog;

    public ClassAdapter(Activity activity) {
        this.activity = activity;
    }

    /**
     * Swaps in the whole list by reference and redraws every row, with no per-item diff.
     */
    public void setClasses(List<Class> classes, SelectOptionDialog selectOptionDialog) {
        this.classes = classes;
        this.selectOptionDialog = selectOptionDialog;
        notifyDataSetChanged();
    }

    @Override
    public ClassViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_class, parent, false);
        return new ClassViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ClassViewHolder holder, int position) {
        Class item = classes.get(position);
        holder.txtClassName.setText(item.course.name);
        holder.txtTitle.setText(item.title);
        convertDate(holder, item);

        // The badge is chosen in two passes: first by teacher_id, then the status switch may
        // replace it. For example, status "doing" with teacher_id 7 and id 120 keeps the
        // first-pass badge showing 120 at font size 42. Status "pending" always ends with the
        // waiting text at size 18, whatever teacher_id is.
        TextDrawable caption = null;

        if (item.teacher_id != 0)
            caption = TextDrawable.builder()
                    .beginConfig()
                    .useFont(ResourcesCompat.getFont(G.context, R.font.font_vazir_medium))
                    .fontSize(42)
                    .endConfig()
                    .buildRound(String.valueOf(item.id), ColorGenerator.MATERIAL.getRandomColor());
        else
            caption = TextDrawable.builder()
                    .beginConfig()
                    .useFont(ResourcesCompat.getFont(G.context, R.font.font_vazir_medium))
                    .fontSize(22)
                    .endConfig()
                    .buildRound(activity.getString(R.string.waiting_for_teacher_accept), ColorGenerator.MATERIAL.getRandomColor());

        // Rows are recycled, so every listed status sets both the dot drawable and the cancel
        // button's visibility. Only init and pending leave the button visible.
        switch (item.status) {
            case "init":
            case "pending":
                holder.viewStatus.setBackground(G.context.getResources().getDrawable(R.drawable.circle_status_orange));
                caption = TextDrawable.builder()
                        .beginConfig()
                        .useFont(ResourcesCompat.getFont(G.context, R.font.font_vazir_medium))
                        .fontSize(18)
                        .endConfig()
                        .buildRound(activity.getString(R.string.waiting_for_teacher_accept), ColorGenerator.MATERIAL.getRandomColor());
                holder.cancelReuest.setVisibility(View.VISIBLE);
                break;
            case "doing":
                holder.viewStatus.setBackground(G.context.getResources().getDrawable(R.drawable.circle_status_green));
                holder.cancelReuest.setVisibility(View.GONE);
                break;
            case "finished":
                holder.viewStatus.setBackground(G.context.getResources().getDrawable(R.drawable.circle_status_red));
                holder.cancelReuest.setVisibility(View.GONE);
                break;
            case "canceled_by_student":
            case "canceled_by_teacher":
            case "canceled":
                holder.viewStatus.setBackground(G.context.getResources().getDrawable(R.drawable.circle_status_black));
                caption = TextDrawable.builder()
                        .beginConfig()
                        .useFont(ResourcesCompat.getFont(G.context, R.font.font_vazir_medium))
                        .fontSize(28)
                        .endConfig()
                        .buildRound(activity.getString(R.string.canceled), ContextCompat.getColor(activity, R.color.colorRedError));
                holder.cancelReuest.setVisibility(View.GONE);
                break;
        }

        holder.imgCode.setImageDrawable(caption);

        // The checks run in order and the first match wins. Pending opens FoundTeacherActivity
        // with the class id, and init and the three cancelled states show a snackbar. Only after
        // those does a zero teacher_id block the chat, so a "doing" class with teacher_id 0 shows
        // the not-selected message, while one with a teacher opens ChatActivity.
        holder.layoutClass.setOnClickListener(v -> {
            Log.e("layoutClass", ":" + item.id + ":" + item.status);
            if (item.status.equals("pending")) {
                activity.startActivity(new Intent(activity, FoundTeacherActivity.class)
                        .putExtra(Const.CLASS_ID, item.id));
            } else if (item.status.equals("init")) {
                SnackBar.getInstance().showSnackBar(activity, activity.getString(R.string.waiting_for_teacher_accept));
            } else if (item.status.equals("canceled") || item.status.equals("canceled_by_teacher")) {
                SnackBar.getInstance().showSnackBar(activity, activity.getString(R.string.canceled));
            } else if (item.status.equals("canceled_by_student")) {
                SnackBar.getInstance().showSnackBar(activity, activity.getString(R.string.canceled_by_student));
            } else if (item.teacher_id == 0) {
                SnackBar.getInstance().showSnackBar(activity, activity.getString(R.string.not_selected_teacher));
            } else
                activity.startActivity(new Intent(activity, ChatActivity.class)
                        .putExtra(Const.ID, item.id));
        });

        // The view model comes from a provider scoped to the activity, so repeated taps get the
        // same instance for that activity.
        holder.cancelReuest.setOnClickListener(v -> {
            RequestClassViewModel viewModel = new ViewModelProvider((ViewModelStoreOwner) activity).get(RequestClassViewModel.class);
            new ConfirmSelectDialog(activity, activity.getString(R.string.confirm_select), doAction -> {
                if (doAction) {
                    PleaseWaitDialog.getInstance().show(activity);
                    Log.e("classId", ":" + item.id);
                    // Observing with the activity as lifecycle owner delivers the reply on the
                    // main thread while the activity is active. The wait dialog shown just above
                    // is dismissed only here, when a response arrives.
                    viewModel.cancelClass(item.id).observe((LifecycleOwner) activity, baseResponse -> {
                        PleaseWaitDialog.getInstance().dismiss();
                        SnackBar.getInstance().showSnackBar(activity, baseResponse.message);
                        // The refresh callback fires one second after the snackbar appears. The
                        // no-argument Handler posts to the calling thread's looper, which here is
                        // the main one.
                        new Handler().postDelayed(() -> selectOptionDialog.select(Const.TRUE), 1000);
                    });
                }
            }).show();
        });
    }

    /**
     * Parses created_at as "yyyy-MM-dd HH:mm:ss" in the default locale and time zone and shows it
     * as a relative time through TimeAgo. On a ParseException the date text is left unchanged.
     */
    private void convertDate(ClassViewHolder holder, Class item) {
        //yyyy-MM-dd HH:mm:ss
        Log.e("created_at", ":" + item.created_at);
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            Date date = simpleDateFormat.parse(item.created_at);
            holder.txtDate.setText(new TimeAgo(activity).timeAgo(date));
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return classes.size();
    }

    /**
     * Holds the row's views, looked up once when the row is inflated so that binds avoid repeated
     * findViewById calls.
     */
    public static class ClassViewHolder extends RecyclerView.ViewHolder {
        TextView txtClassName;
        TextView txtTitle;
        TextView txtDate;
        ImageView imgCode;
        View viewStatus;
        LinearLayout layoutClass;
        Button cancelReuest;

        public ClassViewHolder(View itemView) {
            super(itemView);
            txtClassName = itemView.findViewById(R.id.txtName);
            txtTitle = itemView.findViewById(R.id.txtTitle);
            txtDate = itemView.findViewById(R.id.date);
            imgCode = itemView.findViewById(R.id.imgCode);
            viewStatus = itemView.findViewById(R.id.viewStatus);
            layoutClass = itemView.findViewById(R.id.layoutClass);
            cancelReuest = itemView.findViewById(R.id.cancelReuest);
        }
    }
}
