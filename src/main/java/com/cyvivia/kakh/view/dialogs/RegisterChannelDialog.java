/*
 * Shows a channel's text and price and lets the user subscribe, optionally after checking a gift
 * code. Free-trial channels (free_days_count above zero) get a title naming the trial length and
 * hide the price and gift-code area, and channels whose student_status is "active_unsubscribed"
 * hide that area too. An accepted gift code is kept in giftCode, and subscribe sends whatever
 * giftCode holds at that moment. Results go to SelectOptionWithMessageDialog under one of three
 * keys. The Activity passed in must also be a ViewModelStoreOwner and a LifecycleOwner, since it
 * is cast to both.
 */
package com.cyvivia.kakh.view.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStoreOwner;

import com.cyvivia.kakh.R;
import com.cyvivia.kakh.remote.data.models.Channel;
import com.cyvivia.kakh.remote.data.models.GiftCard;
import com.cyvivia.kakh.utils.G;
import com.cyvivia.kakh.utils.PleaseWaitDialog;
import com.cyvivia.kakh.utils.interfaces.SelectOptionWithMessageDialog;
import com.cyvivia.kakh.viewmodel.ChannelViewModel;
import com.cyvivia.kakh.viewmodel.PaymentViewModel;

public class RegisterChannelDialog extends Dialog {

    private Activity context;
    private Channel channel;
    private EditText edtCode;
    /**
     * Set only in inquiryGiftCode, to the entered text when the card is accepted and to the empty
     * string otherwise. It stays null if no check has finished, and subscribe then sends null.
     */
    private String giftCode;
    private SelectOptionWithMessageDialog selectOptionDialog;
    private Button registerCode;
    private TextView price, finalPrice;

    private TextView  txtTitle;


    public RegisterChannelDialog(Activity context, Channel channel, SelectOptionWithMessageDialog selectOptionDialog) {
        super(context);
        this.context = context;
        this.channel = channel;
        this.selectOptionDialog = selectOptionDialog;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        setContentView(R.layout.dialog_register_channel);

        txtTitle = findViewById(R.id.title);

        TextView details = findViewById(R.id.details);
        // default_text is always shown, and description is added on its own line only when it is
        // non-null.
        details.setText(this.channel.default_text);

        if(channel.description!=null) {
            details.append("\n");
            details.append(this.channel.description);
        }


        edtCode = findViewById(R.id.edtCode);
        price = findViewById(R.id.price);
        finalPrice = findViewById(R.id.finalPrice);
        registerCode = findViewById(R.id.registerCode);

        // Joins the price label, the price formatted with G.decimalFormat and the currency unit
        // into one string.
        price.setText(context.getString(R.string.price_channel) + G.decimalFormat.format(this.channel.price) + context.getString(R.string.toman));


        findViewById(R.id.cancel).setOnClickListener(v -> dismiss());

        // A trial needs no payment, so the gift-code area and both prices are hidden and the trial
        // title is shown. Otherwise only the title view is hidden.
        if(channel.free_days_count>0){
            setTitle();
            findViewById(R.id.giftCodeLayout).setVisibility(View.GONE);
            price.setVisibility(View.GONE);
            finalPrice.setVisibility(View.GONE);
        }else{
            txtTitle.setVisibility(View.GONE);
        }

        // equals is called on student_status, so the channel must carry a non-null status.
        if (channel.student_status.equals("active_unsubscribed")) {
            findViewById(R.id.giftCodeLayout).setVisibility(View.GONE);
            price.setVisibility(View.GONE);
            finalPrice.setVisibility(View.GONE);
        }


        findViewById(R.id.subscribe).setOnClickListener(v -> subscribe());

        registerCode.setOnClickListener(v -> inquiryGiftCode());
        dialogPosition();
    }


    /**
     * Shows the wait dialog and observes the subscribe result with the activity as lifecycle
     * owner. Each response closes the wait dialog, reports the outcome and dismisses this dialog,
     * whether the request succeeded or not.
     */
    private void subscribe() {
        PleaseWaitDialog.getInstance().show(context);
        ChannelViewModel channelViewModel = new ViewModelProvider((ViewModelStoreOwner) context).get(ChannelViewModel.class);

        Log.e("giftCode", ":" + giftCode);

        channelViewModel.subscribe(giftCode, channel.id).observe((LifecycleOwner) context, response -> {
            PleaseWaitDialog.getInstance().dismiss();

            // Success maps to "subscribe" for free-trial channels and to "free_subscribe"
            // otherwise, and failure maps to "cancel". The server message is passed on in every
            // case.
            if (response.success) {
                if (channel.free_days_count > 0)
                    selectOptionDialog.select("subscribe", response.message);
                else
                    selectOptionDialog.select("free_subscribe", response.message);
            } else {
                selectOptionDialog.select("cancel", response.message);
            }
            dismiss();
        });


    }


    /**
     * Hides the previous result and shows the progress bar while the entered code is checked
     * against this channel's id and price, with the type "channel".
     */
    private void inquiryGiftCode() {
        finalPrice.setVisibility(View.GONE);
        findViewById(R.id.progressBar).setVisibility(View.VISIBLE);

        Log.e("id", ":" + channel.id);
        Log.e("price", ":" + channel.price);
        Log.e("type", ":channel");
        Log.e("code", ":" + edtCode.getText().toString());

        PaymentViewModel paymentViewModel = new ViewModelProvider((ViewModelStoreOwner) context).get(PaymentViewModel.class);

        paymentViewModel.inquiryGiftCode(channel.id, channel.price, "channel", edtCode.getText().toString())
                .observe((LifecycleOwner) context, response -> {

                    // Success is checked at two levels, the request and the card's own verdict.
                    // giftCode keeps the entered text only when both succeed. finalPrice shows the
                    // card's message, or the request's message when the request itself fails.
                    if (response.success) {
                        GiftCard giftCard = response.data;

                        if (giftCard.success)
                            giftCode = edtCode.getText().toString();
                        else
                            giftCode = "";

                        finalPrice.setText(giftCard.message);
                    } else {
                        giftCode = "";
                        finalPrice.setText(response.message);
                    }

                    Log.e("giftCode", ":" + giftCode);


                    // Runs on every outcome, so the progress bar always gives way to a result or
                    // an error message.
                    finalPrice.setVisibility(View.VISIBLE);
                    findViewById(R.id.progressBar).setVisibility(View.GONE);
                });
    }


    /**
     * Centres the dialog window on screen by setting its gravity.
     */
    private void dialogPosition() {
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.CENTER;
        window.setAttributes(lp);
    }


    /**
     * Builds "part 1, N day, part 2" with N taken from free_days_count. For example, 7 free days
     * gives freeDays = "7 " followed by the day string.
     */
    private void setTitle(){
        String titleStart=context.getString(R.string.register_channel_part_1);
        String freeDays=channel.free_days_count+" "+context.getString(R.string.day);
        String titleEnd=context.getString(R.string.register_channel_part_2);

        txtTitle.setText(titleStart);

        // the number of free days is shown in bold
        SpannableString spannable = new SpannableString(freeDays);
        spannable.setSpan(new StyleSpan(Typeface.BOLD), 0, freeDays.length(), 0);

        txtTitle.append(" ");
        txtTitle.append(spannable);
        txtTitle.append(" ");
        txtTitle.append(titleEnd);
    }
}
