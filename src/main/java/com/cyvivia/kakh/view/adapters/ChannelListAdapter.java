/*
 * Lists channels with name, teacher, price and image, and on a tap routes the user by their
 * membership status. Non-members and active unsubscribed members get RegisterChannelDialog,
 * expired members get ExpiredChannelDialog, and active members open ChannelActivity for a result.
 * Choices made in either dialog are passed on to the SelectOptionWithMessageDialog given with the
 * list.
 */
package com.cyvivia.kakh.view.adapters;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.cyvivia.kakh.R;
import com.cyvivia.kakh.remote.data.models.Channel;
import com.cyvivia.kakh.utils.Const;
import com.cyvivia.kakh.utils.G;
import com.cyvivia.kakh.utils.interfaces.SelectOptionWithMessageDialog;
import com.cyvivia.kakh.view.activities.ChannelActivity;
import com.cyvivia.kakh.view.dialogs.ExpiredChannelDialog;
import com.cyvivia.kakh.view.dialogs.RegisterChannelDialog;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class ChannelListAdapter extends RecyclerView.Adapter<ChannelListAdapter.ClassViewHolder> {

    private List<Channel> channels = new ArrayList<>();
    private final Activity activity;
    private SelectOptionWithMessageDialog selectOptionDialog;

    public ChannelListAdapter(Activity activity) {
        this.activity = activity;
    }

    /**
     * Replaces the list and the callback together; rows exist only after a non-empty list arrives
     * here, so the callback the dialogs use is set by the time a row is tapped.
     */
    public void setChannels(List<Channel> channels, SelectOptionWithMessageDialog selectOptionDialog) {
        this.selectOptionDialog = selectOptionDialog;
        this.channels = channels;
        notifyDataSetChanged();
    }


    @Override
    public ClassViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_channel, parent, false);
        return new ClassViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ClassViewHolder holder, int position) {
        final Channel item = channels.get(position);

        holder.channelName.setText(item.title);
        holder.channelName.append(" - ");

        // teacher and teacher.user must be non-null; with no teacher name the row shows the
        // teacher_code text followed by the teacher's id.
        if (item.teacher.user.name != null)
            holder.channelName.append(item.teacher.user.name);
        else {
            holder.channelName.append(activity.getString(R.string.teacher_code));
            holder.channelName.append(String.valueOf(item.teacher.id));
        }

        // Reads as the price_channel text, then the price formatted by G.decimalFormat, then the
        // toman text.
        holder.channelPrice.setText(activity.getString(R.string.price_channel) + G.decimalFormat.format(item.price)
                + activity.getString(R.string.toman));
        Glide.with(activity).load(item.image_url).into(holder.imgChannel);



        // student_status must be non-null. A green 4-pixel border marks active members; the width
        // is set back to 0 otherwise, since a reused row may still carry an earlier border.
        if(item.student_status.equals("active")) {
            holder.imgChannel.setBorderWidth(4);
            holder.imgChannel.setBorderColor(ContextCompat.getColor(activity,R.color.colorGreen));
        }else{
            holder.imgChannel.setBorderWidth(0);
        }


        holder.layoutChannel.setOnClickListener(v -> {

            int status = -1;

            Log.e("item.student_status",item.id + item.student_status);


            // Maps the status to a number: not_member 0, active_unsubscribed 1, active 2, expired
            // 3. Any other value leaves -1, which matches no case below, so the tap does nothing.
            switch (item.student_status) {
                case "active": {
                    status = 2;
                    break;
                }

                case "expired": {
                    status = 3;
                    break;
                }
                case "not_member": {
                    status = 0;
                    break;
                }
                case "active_unsubscribed": {
                    status = 1;
                    break;
                }
            }

            switch (status) {
                case 0:
                case 1:
                    // Statuses 0 and 1 share the register dialog, which is given the channel and
                    // forwards the user's option and message.
                    new RegisterChannelDialog(activity, item, (option, message) -> selectOptionDialog.select(option, message)).show();
                    break;

                case 2:
                    // The result comes back to the activity's onActivityResult with request code
                    // Const.REQUEST_CODE_UNSUBSCRIBE.
                    activity.startActivityForResult(new Intent(activity, ChannelActivity.class).putExtra(Const.ID, item.id), Const.REQUEST_CODE_UNSUBSCRIBE);
                    break;


                case 3:
                    // The expired dialog also receives the channel and forwards its option and
                    // message to the same callback.
                    new ExpiredChannelDialog(activity, item, (option, message) -> selectOptionDialog.select(option, message)).show();
                    break;

            }

        });


    }


    @Override
    public int getItemCount() {
        return channels.size();
    }

    public static class ClassViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout layoutChannel;
        private TextView channelName, channelPrice;
        private CircleImageView imgChannel;


        public ClassViewHolder(View itemView) {
            super(itemView);
            layoutChannel = itemView.findViewById(R.id.layoutChannel);
            channelName = itemView.findViewById(R.id.channelName);
            channelPrice = itemView.findViewById(R.id.channelPrice);
            imgChannel = itemView.findViewById(R.id.imgCode);
        }
    }

}
