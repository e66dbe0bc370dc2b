/*
 * Shows inbox messages as cards with a title and a relative time, and a tap opens an InfoDialog
 * with that message's title and body. Pages arrive through setMessages and are appended to one
 * growing list, so rows already shown keep their positions as more pages load. Each bind parses
 * created_at and passes the date to TimeAgo for the date text.
 */
package com.cyvivia.kakh.view.adapters;

import android.app.Activity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.cyvivia.kakh.R;
import com.cyvivia.kakh.remote.data.models.Inbox;
import com.cyvivia.kakh.utils.TimeAgo;
import com.cyvivia.kakh.view.dialogs.InfoDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class InboxAdapter extends RecyclerView.Adapter<InboxAdapter.ClassViewHolder> {
    /**
     * Starts empty, so no rows show until the first setMessages call.
     */
    private List<Inbox> inboxes = new ArrayList<>();
    private Activity activity;

    public InboxAdapter(Activity activity) {
        this.activity = activity;
    }

    /**
     * Adds a newly loaded page after the messages already shown and redraws every row, since no
     * per-item diff is made. It must not be null.
     */
    public void setMessages(List<Inbox> messages) {
        this.inboxes.addAll(messages);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ClassViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_inbox, parent, false);
        return new InboxAdapter.ClassViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ClassViewHolder holder, int position) {
        Inbox inbox = inboxes.get(position);

        holder.title.setText(inbox.title);
        convertDate(holder, inbox);

        // A new dialog is built on each tap, and the Inbox captured here is the one bound to this
        // row.
        holder.card.setOnClickListener(view -> {
            InfoDialog infoDialog = new InfoDialog(activity);
            infoDialog.show();
            infoDialog.getInbox(inbox.title, inbox.body);
        });

    }

    /**
     * Parses created_at with the yyyy-MM-dd HH:mm:ss pattern. On a ParseException only the stack
     * trace is printed and the date view is not updated, so binding still completes.
     */
    private void convertDate(@NonNull ClassViewHolder holder, Inbox item) {
        Log.e("created_at", ":" + item.created_at);
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            Date date = dateFormat.parse(item.created_at);
            holder.date.setText(new TimeAgo(activity).timeAgo(date));
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return inboxes.size();
    }


    public static class ClassViewHolder extends RecyclerView.ViewHolder {
        /**
         * Views are looked up once per holder and reused on every bind.
         */
        TextView title, date;
        CardView card;

        public ClassViewHolder(View v) {
            super(v);
            title = v.findViewById(R.id.title);
            date = v.findViewById(R.id.date);
            card = v.findViewById(R.id.card);
        }
    }
}
