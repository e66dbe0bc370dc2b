/*
 * Centered dialog that offers a paid subscription to an expired channel, with an optional gift
 * code. The user can check a code through PaymentViewModel, and only a code the server accepts is
 * kept in giftCode, which subscribe then sends with the channel id through ChannelViewModel. The
 * outcome reaches the caller as "subscribe" or "cancel" plus the server message. Both view models
 * come from a provider scoped to the activity, so the Activity passed in must implement
 * ViewModelStoreOwner and LifecycleOwner, or the casts throw ClassCastException.
 */
package com.cyvivia.kakh.view.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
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
import com.cyvivia.kakh.utils.G;
import com.cyvivia.kakh.utils.PleaseWaitDialog;
import com.cyvivia.kakh.utils.interfaces.SelectOptionWithMessageDialog;
import com.cyvivia.kakh.viewmodel.ChannelViewModel;
import com.cyvivia.kakh.viewmodel.PaymentViewModel;

public class ExpiredChannelDialog extends Dialog {

    private Activity context;
    private Channel channel;
    private TextView price, finalPrice;
    private SelectOptionWithMessageDialog selectOptionDialog;
    private EditText edtCode;
    private Button registerCode;
    /**
     * Null until an inquiry returns. It is then the entered text for an accepted code, or "" for
     * any failed or rejected inquiry.
     */
    private String giftCode;

    public ExpiredChannelDialog(Activity context, Channel channel, SelectOptionWithMessageDialog selectOptionDialog) {
        super(context);
        this.context = context;
        this.channel = channel;
        this.selectOptionDialog = selectOptionDialog;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.dialog_expired_channel);
        edtCode = findViewById(R.id.edtCode);
        price = findViewById(R.id.price);
        finalPrice = findViewById(R.id.finalPrice);
        registerCode = findViewById(R.id.registerCode);

        // The label is the price_channel string, then channel.price formatted by G.decimalFormat,
        // then the toman unit string.
        price.setText(context.getString(R.string.price_channel) + G.decimalFormat.format(channel.price) + context.getString(R.string.toman));

        findViewById(R.id.cancel).setOnClickListener(view -> {
            dismiss();
        });

        findViewById(R.id.subscribe).setOnClickListener(view -> {
            subscribe();
        });

        registerCode.setOnClickListener(view -> inquiryGiftCode());

        dialogPosition();
    }

    private void subscribe() {
        // The shared wait dialog is dismissed inside the observer, so it stays up until a result
        // arrives.
        PleaseWaitDialog.getInstance().show(context);
        new ViewModelProvider((ViewModelStoreOwner) context).get(ChannelViewModel.class).subscribe(giftCode,channel.id).observe((LifecycleOwner) context, result -> {
            PleaseWaitDialog.getInstance().dismiss();
            // result.success alone picks the option sent. In both cases result.message is passed
            // on and this dialog closes.
            if (result.success) {
                selectOptionDialog.select("subscribe", result.message);
            } else {
                selectOptionDialog.select("cancel", result.message);
            }
            dismiss();
        });
    }

    private void inquiryGiftCode() {
        // Hides the previous result and shows the progress bar until the response observer
        // reverses both.
        finalPrice.setVisibility(View.GONE);
        findViewById(R.id.progressBar).setVisibility(View.VISIBLE);

        Log.e("id", ":" + channel.id);
        Log.e("price", ":" + channel.price);
        Log.e("type", ":" + "channel");
        Log.e("code", ":" + edtCode.getText().toString());

        new ViewModelProvider((ViewModelStoreOwner) context).get(PaymentViewModel.class).inquiryGiftCode(channel.id, channel.price, "channel", edtCode.getText().toString()).observe((LifecycleOwner) context, result -> {
            // There are two levels here: result.success says whether the request itself worked,
            // and result.data.success says whether the code was accepted. In every branch a
            // message replaces the finalPrice text, so the user always sees the server's answer.
            if (result.success) {
                if(result.data.success){
                    giftCode = edtCode.getText().toString();
                }else{
                    giftCode = "";
                }
                finalPrice.setText(result.data.message);
            } else {
                giftCode = "";
                finalPrice.setText(result.message);
            }
            Log.e("giftCode", ":" + giftCode);
            finalPrice.setVisibility(View.VISIBLE);
            findViewById(R.id.progressBar).setVisibility(View.GONE);
        });
    }

    private void dialogPosition() {
        Window window = getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.gravity = Gravity.CENTER;
        window.setAttributes(wlp);
    }
}
