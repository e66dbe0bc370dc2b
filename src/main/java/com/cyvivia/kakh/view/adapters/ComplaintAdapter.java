/*
 * Lists the user's complaints, each row showing the title, the id, the linked class code, a
 * status-coloured icon and a relative creation time. setComplaint supplies the list and the delete
 * callback together. A row tap opens NewComplaintActivity read-only. The overflow icon opens a
 * menu whose entries depend on status and lead to the same screen in view or update mode, or to a
 * confirmed delete through DeleteItem. Both screen modes receive the same extras taken from the
 * complaint and its linked class.
 */
package com.cyvivia.kakh.view.adapters;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.cyvivia.kakh.R;
import com.cyvivia.kakh.remote.data.models.Complaint;
import com.cyvivia.kakh.utils.Const;
import com.cyvivia.kakh.utils.DeleteItem;
import com.cyvivia.kakh.utils.TimeAgo;
import com.cyvivia.kakh.view.activities.NewComplaintActivity;
import com.cyvivia.kakh.view.dialogs.ConfirmSelectDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ComplaintAdapter extends RecyclerView.Adapter<ComplaintAdapter.ClassViewHolder> {
    private List<Complaint> complaints = new ArrayList<>();
    private Activity activity;
    /**
     * This is null until setComplaint runs, and only the delete entry of the overflow menu uses
     * it.
     */
    private DeleteItem deleteItem;

    public ComplaintAdapter(Activity activity) {
        this.activity = activity;
    }

    /**
     * Replaces the list by reference and redraws every row.
     */
    public void setComplaint(List<Complaint> complaints, DeleteItem deleteItem) {
        this.complaints = complaints;
        this.deleteItem = deleteItem;
        notifyDataSetChanged();
    }

    @Override
    public ClassViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_complaint, parent, false);
        return new ClassViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ClassViewHolder holder, int position) {
        Complaint item = complaints.get(position);
        holder.txtTitle.setText(item.title);
        holder.txtCode.setText(String.valueOf(item.id));
        // The class label is the code string followed directly by the linked class id, with no
        // separator added here.
        holder.className.setText(activity.getString(R.string.code));
        holder.className.append(String.valueOf(item.question_class.id));
        Log.e("item.status", "" + item.status);
        convertDate(holder, item);

        // A status outside these four sets no filter, so the icon keeps whatever tint the recycled
        // row last had.
        switch (item.status) {
            case "pending":
                holder.status.setColorFilter(ContextCompat.getColor(activity, R.color.colorYellow));
                break;
            case "rejected":
                holder.status.setColorFilter(ContextCompat.getColor(activity, R.color.colorRedError));
                break;
            case "init":
                holder.status.setColorFilter(ContextCompat.getColor(activity, R.color.colorGray));
                break;
            case "approved":
                holder.status.setColorFilter(ContextCompat.getColor(activity, R.color.colorGreen));
                break;
        }

        // Opens the complaint in "view" mode. The receiver gets the title, body, status, refund
        // and the linked class id and course name, so question_class and its course must be
        // present.
        holder.layout.setOnClickListener(v -> {
            activity.startActivity(new Intent(activity, NewComplaintActivity.class)
                    .putExtra(Const.TYPE, "view")
                    .putExtra(Const.ID, item.id)
                    .putExtra(Const.TITLE, item.title)
                    .putExtra(Const.BODY, item.body)
                    .putExtra(Const.STATUS, item.status)
                    .putExtra(Const.CLASS_ID, item.question_class.id)
                    .putExtra(Const.CLASS_NAME, item.question_class.course.name)
                    .putExtra(Const.REFUND, item.refund)
            );
        });

        holder.more.setOnClickListener(v -> {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);

            // Only init complaints get all three entries. Pending, approved and rejected get one,
            // so only index 0 can be chosen for them. The array is the shared items field, so a
            // status not listed here reuses whatever array the last tap left there.
            switch (item.status) {
                case "init":
                    items = new String[]{"نمایش", "ویرایش", "حذف"};
                    break;
                case "pending":
                case "approved":
                case "rejected":
                    items = new String[]{"نمایش"};
                    break;
            }

            builder.setItems(items, (menuDialog, which) -> {
                // The tapped index is the position in items: 0 opens the view screen, 1 opens the
                // update screen, and 2 asks for confirmation before passing the id to deleteItem.
                switch (which) {
                    case 2:
                        new ConfirmSelectDialog(activity, activity.getString(R.string.delete_complaint),
                                doAction -> {
                                    if (doAction)
                                        deleteItem.delete(item.id);
                                }).show();
                        break;
                    case 1:
                        // Update mode carries the same extras as view mode and differs only in the
                        // TYPE value.
                        activity.startActivity(new Intent(activity, NewComplaintActivity.class)
                                .putExtra(Const.TYPE, "update")
                                .putExtra(Const.ID, item.id)
                                .putExtra(Const.TITLE, item.title)
                                .putExtra(Const.STATUS, item.status)
                                .putExtra(Const.BODY, item.body)
                                .putExtra(Const.CLASS_ID, item.question_class.id)
                                .putExtra(Const.CLASS_NAME, item.question_class.course.name)
                                .putExtra(Const.REFUND, item.refund)
                        );
                        break;
                    case 0:
                        activity.startActivity(new Intent(activity, NewComplaintActivity.class)
                                .putExtra(Const.TYPE, "view")
                                .putExtra(Const.ID, item.id)
                                .putExtra(Const.TITLE, item.title)
                                .putExtra(Const.BODY, item.body)
                                .putExtra(Const.STATUS, item.status)
                                .putExtra(Const.CLASS_ID, item.question_class.id)
                                .putExtra(Const.CLASS_NAME, item.question_class.course.name)
                                .putExtra(Const.REFUND, item.refund)
                        );
                        break;
                }
            });

            AlertDialog dialog = builder.create();
            dialog.show();
        });
    }

    /**
     * Every row's menu shares this array, and each overflow tap rewrites it before the dialog is
     * built.
     */
    String[] items;

    /**
     * Parses created_at as "yyyy-MM-dd HH:mm:ss" in the default locale and time zone and shows it
     * through TimeAgo. A ParseException leaves the date text unchanged.
     */
    private void convertDate(ClassViewHolder holder, Complaint item) {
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
        return complaints.size();
    }

    /**
     * Caches the row's views at inflation. Because it is an inner class, each holder also keeps a
     * reference to the adapter.
     */
    public class ClassViewHolder extends RecyclerView.ViewHolder {
        private TextView txtCode;
        private TextView txtTitle;
        private TextView txtDate;
        private TextView className;
        private ImageView status;
        private ImageView more;
        private CardView layout;

        public ClassViewHolder(View itemView) {
            super(itemView);
            txtCode = itemView.findViewById(R.id.code);
            txtTitle = itemView.findViewById(R.id.title);
            txtDate = itemView.findViewById(R.id.date);
            className = itemView.findViewById(R.id.className);
            status = itemView.findViewById(R.id.status);
            more = itemView.findViewById(R.id.more);
            layout = itemView.findViewById(R.id.layout);
        }
    }
}
