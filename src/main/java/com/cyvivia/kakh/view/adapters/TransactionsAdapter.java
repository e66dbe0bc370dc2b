/*
 * Lists payment transactions. Each row shows the amount, formatted with G.decimalFormat and
 * followed by the toman suffix, plus the title and the creation time as relative time. Rows with
 * state 0 color the amount text and the card red; every other state colors them green.
 * setTransactions appends to the existing list instead of replacing it and does not refresh the
 * view.
 */
package com.cyvivia.kakh.view.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.cyvivia.kakh.R;
import com.cyvivia.kakh.remote.data.models.Payment;
import com.cyvivia.kakh.utils.G;
import com.cyvivia.kakh.utils.TimeAgo;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TransactionsAdapter extends RecyclerView.Adapter<TransactionsAdapter.ClassViewHolder> {

    /**
     * Starts empty and only grows; nothing here removes items.
     */
    private List<Payment> transactions = new ArrayList<>();
    private Activity activity;

    public TransactionsAdapter(Activity activity) {
        this.activity = activity;
    }

    /**
     * Appends, so calling it twice with the same page duplicates the rows. No notify call is made,
     * so the caller must refresh the view.
     */
    public void setTransactions(List<Payment> transactions) {
        this.transactions.addAll(transactions);
    }

    @NonNull
    @Override
    public ClassViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_transaction, parent, false);

        return new ClassViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ClassViewHolder holder, int position) {

        Payment payment = transactions.get(position);

        holder.amount.setText(G.decimalFormat.format(payment.amount));
        // Appended after setText, so the suffix follows the formatted number on every bind.
        holder.amount.append(activity.getString(R.string.toman));
        holder.title.setText(payment.title);
        // Titles longer than 50 characters are shrunk to 12sp; others keep the layout's 14sp.
        if (payment.title.length() > 50)
            holder.title.setTextSize(12);
        else
            holder.title.setTextSize(14);

        // The raw timestamp stays if convertDate cannot parse it, and setting it here also clears
        // any text left from a recycled row.
        holder.date.setText(payment.created_at);
        convertDate(holder, payment);

        // Both colors are set in each branch, so a recycled row never keeps the colors of a
        // previous payment.
        if (payment.state == 0) {
            holder.amount.setTextColor(activity.getResources().getColor(R.color.colorRed));
            holder.card.setCardBackgroundColor(activity.getResources().getColor(R.color.colorRed));
        } else {
            holder.amount.setTextColor(activity.getResources().getColor(R.color.colorGreen));
            holder.card.setCardBackgroundColor(activity.getResources().getColor(R.color.colorGreen));
        }
    }

    /**
     * Parses created_at as "yyyy-MM-dd HH:mm:ss" and shows TimeAgo's relative form. A
     * ParseException leaves the raw string in place.
     */
    private void convertDate(ClassViewHolder holder, Payment payment) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            Date date = formatter.parse(payment.created_at);
            holder.date.setText(new TimeAgo(activity).timeAgo(date));
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return transactions.size();
    }

    /**
     * Non-static inner holder, so each instance keeps a reference to its adapter.
     */
    public  class ClassViewHolder extends RecyclerView.ViewHolder {

        private TextView amount, title, date;
        private CardView card;

        public ClassViewHolder(@NonNull View itemView) {
            super(itemView);

            amount = itemView.findViewById(R.id.amount);
            title = itemView.findViewById(R.id.title);
            date = itemView.findViewById(R.id.date);
            card = itemView.findViewById(R.id.cardAccounting);


        }
    }
}
