/*
 * Lists the user's classes. Each row shows the course name, the creation time as relative time,
 * and a round badge with the class id in a random Material color. The "enter" button opens
 * ChatActivity with the class id under Const.ID. Tapping the row passes its index to the
 * SelectedPosition callback. The list is replaced as a whole through setClasses, which rebinds
 * every row.
 */
package com.cyvivia.kakh.view.adapters;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.amulyakhare.textdrawable.TextDrawable;
import com.amulyakhare.textdrawable.util.ColorGenerator;
import com.cyvivia.kakh.R;
import com.cyvivia.kakh.remote.data.models.Class;
import com.cyvivia.kakh.utils.Const;
import com.cyvivia.kakh.utils.G;
import com.cyvivia.kakh.utils.TimeAgo;
import com.cyvivia.kakh.utils.interfaces.SelectedPosition;
import com.cyvivia.kakh.view.activities.ChatActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SelectClassAdapter extends RecyclerView.Adapter<SelectClassAdapter.ClassViewHolder> {

    /**
     * Empty until setClasses is called, so nothing is bound before then.
     */
    private List<Class> classes = new ArrayList<>();
    private SelectedPosition selectedPosition;
    private Activity activity;

    public SelectClassAdapter(Activity activity, SelectedPosition selectedPosition) {
        this.activity = activity;
        this.selectedPosition = selectedPosition;
    }


    /**
     * Keeps the caller's list by reference and refreshes every row, because individual changes are
     * not tracked.
     */
    public void setClasses(List<Class> classes) {
        this.classes = classes;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ClassViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_select_class, parent, false);
        return new ClassViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ClassViewHolder holder, int position) {
        Class item = classes.get(position);


        holder.className.setText(item.course.name);
        // The raw timestamp shows until convertDate replaces it, so a reused row keeps no other
        // class's date.
        holder.txtDate.setText(item.created_at);
        convertDate(holder, item);
        // The badge color is drawn at random on each bind, so a class's badge can change color
        // when its row is rebound.
        TextDrawable drawable = TextDrawable.builder()
                .beginConfig()
                .useFont(ResourcesCompat.getFont(G.context, R.font.font_vazir_medium))
                .fontSize(40)
                .endConfig()
                .buildRound(String.valueOf(item.id), ColorGenerator.MATERIAL.getRandomColor());
        holder.imgCode.setImageDrawable(drawable);

        // Only the class id is passed, so ChatActivity must look up everything else from it.
        holder.enter.setOnClickListener(v -> {
            activity.startActivity(new Intent(activity, ChatActivity.class)
                    .putExtra(Const.ID, item.id));
        });

        holder.layoutClass.setOnClickListener(v -> {
            // Reports the bind-time index.
            selectedPosition.select(position);
            Log.e("position1", ":" + position);
        });
    }

    /**
     * Parses created_at as "yyyy-MM-dd HH:mm:ss" in the default time zone and replaces the raw
     * text with TimeAgo's relative form. On a ParseException the raw string set in
     * onBindViewHolder stays visible. A new formatter is built on each call.
     */
    private void convertDate(ClassViewHolder holder, Class item) {
        Log.e("created_at", ":" + item.created_at);
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            Date date = formatter.parse(item.created_at);
            holder.txtDate.setText(new TimeAgo(activity).timeAgo(date));
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return classes.size();
    }

    public static class ClassViewHolder extends RecyclerView.ViewHolder {

        TextView className, txtDate;
        ImageView imgCode;
        Button enter;
        LinearLayout layoutClass;

        public ClassViewHolder(@NonNull View itemView) {
            super(itemView);

            className = itemView.findViewById(R.id.className);
            txtDate = itemView.findViewById(R.id.date);
            imgCode = itemView.findViewById(R.id.imgCode);
            enter = itemView.findViewById(R.id.enter);
            layoutClass = itemView.findViewById(R.id.layoutClass);
        }
    }
}
