/*
 * Shows a bottom-anchored, non-cancelable sheet where the user builds a top-up amount with step
 * and preset buttons, can check a gift code, and then pays. Every button goes through the single
 * onClick switch, which keeps the running amount in newAmount and shows it in edtPrice. The
 * gift-code check asks PaymentViewModel, scoped to the host activity, and keeps the accepted code
 * in giftCode. Pay hands giftCode and newAmount to the Wallet callback and closes the sheet. The
 * host activity must be both a ViewModelStoreOwner and a LifecycleOwner, or the casts in the
 * inquiry throw.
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
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStoreOwner;

import com.cyvivia.kakh.R;
import com.cyvivia.kakh.utils.G;
import com.cyvivia.kakh.utils.interfaces.Wallet;
import com.cyvivia.kakh.viewmodel.PaymentViewModel;

public class AddPaymentDialog extends Dialog implements View.OnClickListener {
    private EditText edtPrice, edtCode;
    public ImageView close;
    private Button registerCode;
    private TextView txtBalance, messageGiftCode;
    private Activity context;
    private Wallet wallet;
    /**
     * Running amount; zero means nothing chosen. Only the step and preset buttons change it, so
     * onClick never reads text typed into edtPrice.
     */
    private int newAmount = 0;
    private int balance;
    /**
     * Null until an inquiry answers, then either the accepted code or an empty string. Pay passes
     * whatever it holds, including null when no code was checked.
     */
    private String giftCode;

    public AddPaymentDialog(@NonNull Activity context, int balance, Wallet wallet) {
        super(context);
        this.context = context;
        this.balance = balance;
        this.wallet = wallet;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView adds content.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.dialog_add_transaction);
        initViews();
        // Back presses and outside touches no longer dismiss the sheet, so the close button and a
        // successful pay are the ways out.
        setCancelable(false);
        // Runs after initViews, which assigns txtBalance; the balance is formatted with
        // G.decimalFormat and followed by the toman string.
        txtBalance.setText(G.decimalFormat.format(balance) + context.getString(R.string.toman));
        dialogPosition();
    }

    private void dialogPosition() {
        Window window = getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.gravity = Gravity.BOTTOM;
        window.setAttributes(wlp);
    }

    private void initViews() {
        findViewById(R.id.pay).setOnClickListener(this);
        close = findViewById(R.id.close);
        close.setOnClickListener(this);
        findViewById(R.id.txtIncrease).setOnClickListener(this);
        findViewById(R.id.txtDecrease).setOnClickListener(this);
        findViewById(R.id.txtFirstPrice).setOnClickListener(this);
        findViewById(R.id.txtSecondPrice).setOnClickListener(this);
        findViewById(R.id.txtThirdPrice).setOnClickListener(this);
        edtPrice = findViewById(R.id.edtPrice);
        edtCode = findViewById(R.id.edtCode);
        txtBalance = findViewById(R.id.txtBalance);
        registerCode = findViewById(R.id.registerCode);
        messageGiftCode = findViewById(R.id.messageGiftCode);
        messageGiftCode.setVisibility(View.GONE);
        registerCode.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Log.e("amount", newAmount + " " + v.getId());
        switch (v.getId()) {
            case R.id.pay:
                if (newAmount == 0) {
                    Toast.makeText(context, context.getString(R.string.enter_price), Toast.LENGTH_SHORT).show();
                } else {
                    wallet.calculate(giftCode, newAmount);
                    this.dismiss();
                }
                break;
            case R.id.txtIncrease:
                // Steps up by 10000 with no upper bound: 0 becomes 10000, then 20000.
                newAmount = newAmount + 10000;
                edtPrice.setText("" + G.decimalFormat.format(newAmount));
                break;
            case R.id.txtDecrease:
                // Clamps at zero instead of going negative: 15000 becomes 5000, while 10000 or
                // 5000 become 0.
                if (newAmount <= 10000) {
                    newAmount = 0;
                } else {
                    newAmount = newAmount - 10000;
                }
                edtPrice.setText("" + G.decimalFormat.format(newAmount));
                break;
            case R.id.txtFirstPrice:
                // Presets replace the amount rather than add to it: after two increases (20000),
                // the first preset gives 50000.
                newAmount = 50000;
                edtPrice.setText("" + G.decimalFormat.format(newAmount));
                break;
            case R.id.txtSecondPrice:
                newAmount = 100000;
                edtPrice.setText("" + G.decimalFormat.format(newAmount));
                break;
            case R.id.txtThirdPrice:
                newAmount = 150000;
                edtPrice.setText("" + G.decimalFormat.format(newAmount));
                break;
            case R.id.close:
                this.dismiss();
                break;

            case R.id.registerCode:
                // Checks newAmount, which the inquiry sends, as pay does: 0 means no amount.
                if (newAmount == 0) {
                    Toast.makeText(context, context.getString(R.string.enter_price), Toast.LENGTH_SHORT).show();
                } else {
                    inquiryGiftCode();
                }
                break;
        }
    }

    private void inquiryGiftCode() {
        // The progress bar stays visible until the observer gets a result, and the previous
        // message is hidden in the meantime.
        findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
        messageGiftCode.setVisibility(View.GONE);
        // The view model is taken from the activity, because an android.app.Dialog is not a
        // ViewModelStoreOwner; both casts throw ClassCastException if the activity lacks the
        // interface.
        new ViewModelProvider((ViewModelStoreOwner) context)
                .get(PaymentViewModel.class)
                .inquiryGiftCode(0, newAmount, "payment", edtCode.getText().toString())
                .observe((LifecycleOwner) context, result -> {
                    if (result.success) {
                        if (result.data.success) {
                            // The code is read from edtCode again when the result arrives, so the
                            // stored value is the field's text at that moment. A rejected code or
                            // a failed call resets giftCode to empty, so pay does not carry a code
                            // that failed its last check.
                            giftCode = edtCode.getText().toString();
                        } else {
                            giftCode = "";
                        }
                        messageGiftCode.setText(result.data.message);
                    } else {
                        giftCode = "";
                        messageGiftCode.setText(result.message);
                    }
                    Log.e("giftCode", ":" + giftCode);
                    messageGiftCode.setVisibility(View.VISIBLE);
                    findViewById(R.id.progressBar).setVisibility(View.GONE);
                });
    }
}
