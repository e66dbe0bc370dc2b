package com.cyvivia.kakh.viewmodel;

import android.app.Application;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import com.cyvivia.kakh.remote.data.models.GiftCard;
import com.cyvivia.kakh.remote.data.models.Paginate;
import com.cyvivia.kakh.remote.data.models.Payment;
import com.cyvivia.kakh.remote.data.models.RedirectUrl;
import com.cyvivia.kakh.remote.data.models.ResponseDataObject;
import com.cyvivia.kakh.remote.data.models.Transactions;
import com.cyvivia.kakh.repository.PaymentRepository;

/**
 * Forwards payment calls to the shared PaymentRepository singleton and returns its LiveData
 * unchanged.
 */
public class PaymentViewModel extends AndroidViewModel {

    private PaymentRepository repository = PaymentRepository.getInstance();

    public PaymentViewModel(@NonNull Application application) {
        super(application);
    }

    /**
     * Checks a gift code against a channel, an amount and a type ("channel", or "payment" for a
     * wallet top-up). The amount and the code are logged before the call.
     */
    public LiveData<ResponseDataObject<GiftCard>> inquiryGiftCode(int channelId, int amount, String type, String code) {
        Log.e("amount", ":" + amount);
        Log.e("code", ":" + code);
        return repository.inquiryGiftCode(channelId, amount, type, code);
    }

    /**
     * The response's RedirectUrl is the page the caller opens to complete the payment. code is
     * passed on exactly as received.
     */
    public LiveData<ResponseDataObject<RedirectUrl>> addPayment(String code, int amount) {
        Log.e("amount_2", ":" + amount);
        return repository.addPayment(code, amount);
    }

    /**
     * One response carries both the wallet value and one page of payments.
     */
    public LiveData<ResponseDataObject<Transactions<Paginate<Payment>>>> transactions(int page) {
        return repository.transactions(page);
    }
}
