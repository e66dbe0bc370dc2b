/*
 * Wraps three payment endpoints: checking a gift code against an amount, starting a payment that
 * answers with a RedirectUrl, and paging through transactions. Each call takes the token from the
 * sharedPref field as its first argument, is enqueued asynchronously, and fills a freshly created
 * LiveData once. That value is the body on a 2xx code, HandleError.onError's result on other
 * codes, or HandleError.onFailure's result when no usable response arrives. The repository keeps
 * no state between calls beyond that field.
 */
package com.cyvivia.kakh.repository;

import android.util.Log;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.cyvivia.kakh.remote.data.RetrofitInstance;
import com.cyvivia.kakh.remote.data.models.GiftCard;
import com.cyvivia.kakh.remote.data.models.Paginate;
import com.cyvivia.kakh.remote.data.models.Payment;
import com.cyvivia.kakh.remote.data.models.RedirectUrl;
import com.cyvivia.kakh.remote.data.models.ResponseDataObject;
import com.cyvivia.kakh.remote.data.models.Transactions;
import com.cyvivia.kakh.utils.G;
import com.cyvivia.kakh.utils.HandleError;
import com.cyvivia.kakh.utils.SharedPref;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PaymentRepository {

    /**
     * The shared instance, created on the first call to getInstance.
     */
    private static PaymentRepository paymentRepository;
    SharedPref sharedPref;

    /**
     * Builds the SharedPref from G.context once, and every request of this instance reuses it.
     */
    public PaymentRepository() {
        sharedPref = new SharedPref(G.context);
    }

    /**
     * synchronized lazy creation; later calls return the same instance.
     */
    public static synchronized PaymentRepository getInstance() {
        if (paymentRepository == null) {
            paymentRepository = new PaymentRepository();
        }
        return paymentRepository;
    }

    /**
     * channelId, amount, type and code are sent in that order. amount is an int, so any fractional
     * amount must be rounded before the call.
     */
    public LiveData<ResponseDataObject<GiftCard>> inquiryGiftCode(int channelId,int amount,String type,String code) {

        Log.e("amount_3", ":" + amount);
        final MutableLiveData<ResponseDataObject<GiftCard>> data = new MutableLiveData<>();
        RetrofitInstance.getInstance().inquiryGiftCode(sharedPref.getToken(),channelId,amount,type,code).enqueue(new Callback<ResponseDataObject<GiftCard>>() {
            @Override
            public void onResponse(Call<ResponseDataObject<GiftCard>> call, Response<ResponseDataObject<GiftCard>> response) {

                Log.e("response.code",":" + response.code());

                // The log reads body().data, so this path expects a non-null body on a 2xx code.
                if (response.isSuccessful()) {
                    Log.e("response_amount", "success " + response.body().data);
                    data.setValue(response.body());
                } else {
                    // A rejected gift code still arrives as a ResponseDataObject, so the observer
                    // checks the value rather than a separate error path.
                    data.setValue(new HandleError().onError(response));

                }
            }

            @Override
            public void onFailure(Call<ResponseDataObject<GiftCard>> call, Throwable t) {
                data.setValue(new HandleError().onFailure(t));
            }
        });

        return data;
    }

    /**
     * Starts a payment of price using code. Both are sent after the token in that order, and a 2xx
     * body carries a RedirectUrl for the caller to read after observing.
     */
    public LiveData<ResponseDataObject<RedirectUrl>> addPayment(String code, int price) {

        Log.e("code", ":" + code);
        final MutableLiveData<ResponseDataObject<RedirectUrl>> data = new MutableLiveData<>();
        // price is an int, so any fractional value is rounded or cut before the call.
        RetrofitInstance.getInstance().addPayment(sharedPref.getToken(),code,price).enqueue(new Callback<ResponseDataObject<RedirectUrl>>() {
            @Override
            public void onResponse(Call<ResponseDataObject<RedirectUrl>> call, Response<ResponseDataObject<RedirectUrl>> response) {

                Log.e("response.code",":" + response.code());

                if (response.isSuccessful()) {
                    Log.e("response_amount", "success " + response.body().data);
                    data.setValue(response.body());
                } else {
                    data.setValue(new HandleError().onError(response));

                }
            }

            @Override
            public void onFailure(Call<ResponseDataObject<RedirectUrl>> call, Throwable t) {
                data.setValue(new HandleError().onFailure(t));
            }
        });

        return data;
    }

    /**
     * pageNumber is forwarded as given, and the body nests the paged Payment list inside
     * Transactions.
     */
    public LiveData<ResponseDataObject<Transactions<Paginate<Payment>>>> transactions(int pageNumber) {

        final MutableLiveData<ResponseDataObject<Transactions<Paginate<Payment>>>> data = new MutableLiveData<>();
        RetrofitInstance.getInstance().transactions(sharedPref.getToken(),pageNumber).enqueue(new Callback<ResponseDataObject<Transactions<Paginate<Payment>>>>() {
            @Override
            public void onResponse(Call<ResponseDataObject<Transactions<Paginate<Payment>>>> call, Response<ResponseDataObject<Transactions<Paginate<Payment>>>> response) {

                if (response.isSuccessful()) {
                    Log.e("response", "success " + response.body().data);
                    data.setValue(response.body());
                } else {
                    data.setValue(new HandleError().onError(response));
                }
            }

            @Override
            public void onFailure(Call<ResponseDataObject<Transactions<Paginate<Payment>>>> call, Throwable t) {
                // Network and conversion failures are wrapped by HandleError.onFailure, so
                // observers get a value even when no response arrives.
                data.setValue(new HandleError().onFailure(t));
            }
        });

        return data;
    }


}
