/*
 * Shows the wallet balance and a paged list of payment transactions, and starts a wallet top-up.
 * onCreate prepares the loading dialog, SharedPref and the activity-scoped PaymentViewModel.
 * onCreateView binds the views and calls setAdapter, which installs a fresh adapter, resets page
 * to 1 and fetches that page. Each successful transactions response refreshes the balance, stores
 * the pagination state in paymentPaginate and hands the page's items to the adapter. Scrolling to
 * the bottom requests the next page while next_page_url is not null, and a successful top-up opens
 * the returned redirect URL and reloads from page 1.
 */
package com.cyvivia.kakh.view.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.cyvivia.kakh.R;
import com.cyvivia.kakh.remote.data.models.Paginate;
import com.cyvivia.kakh.remote.data.models.Payment;
import com.cyvivia.kakh.remote.data.models.RedirectUrl;
import com.cyvivia.kakh.remote.data.models.ResponseDataObject;
import com.cyvivia.kakh.remote.data.models.Transactions;
import com.cyvivia.kakh.utils.G;
import com.cyvivia.kakh.utils.LoadingDialog;
import com.cyvivia.kakh.utils.SharedPref;
import com.cyvivia.kakh.utils.SnackBar;
import com.cyvivia.kakh.utils.SnackBarWithButton;
import com.cyvivia.kakh.utils.sidemenu.NavigationDrawer;
import com.cyvivia.kakh.view.adapters.TransactionsAdapter;
import com.cyvivia.kakh.view.dialogs.AddPaymentDialog;
import com.cyvivia.kakh.viewmodel.PaymentViewModel;

import java.util.List;

public class TransactionFragment extends Fragment {

    private RecyclerView list;
    private View root;
    /**
     * Zero until the first successful response calls showBalance; it is handed to AddPaymentDialog
     * as the balance.
     */
    private int currentBalance;
    private Button btnTransactionAdd;
    private TextView txtBalance;
    private TransactionsAdapter adapter;
    /**
     * Last requested page: setAdapter sets it to 1 and each bottom-of-list scroll raises it by
     * one.
     */
    private int page = 1;
    /**
     * Pagination data of the latest response; its next_page_url decides whether scrolling loads
     * another page.
     */
    private Paginate<Payment> paymentPaginate;
    private List<Payment> payments;
    private LoadingDialog loadingDialog;
    private SharedPref sharedPref;
    private PaymentViewModel viewModel;
    private String couponUsedId;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadingDialog = new LoadingDialog(requireActivity());
        sharedPref = new SharedPref(requireActivity());
        // Scoped to the activity, so addPayment's later lookup gets this same instance and it
        // outlives this fragment's view.
        viewModel = new ViewModelProvider(requireActivity()).get(PaymentViewModel.class);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        root = inflater.inflate(R.layout.fragment_transaction, container, false);
        initViews(root);
        setAdapter(root);

        // On first creation currentBalance is still 0, so this shows a formatted zero with the
        // toman suffix until showBalance overwrites it.
        if (currentBalance == 0) {
            txtBalance.setText(G.decimalFormat.format(currentBalance));
            txtBalance.append(getString(R.string.toman));
        }

        // root is passed so that the reload after a top-up looks up the empty view in this same
        // layout.
        btnTransactionAdd.setOnClickListener(view -> addPayment(root));
        return root;
    }

    private void addPayment(View view) {
        new AddPaymentDialog(getActivity(), currentBalance, (couponUsedId, amount) -> {
            Log.e("code", ":" + couponUsedId);
            this.couponUsedId = couponUsedId;
            Log.e("couponUsedId", ":" + this.couponUsedId);
            // The owner is the same as in onCreate, so this returns the viewModel instance; the
            // observer is tied to the activity, not to this view.
            new ViewModelProvider(requireActivity()).get(PaymentViewModel.class)
                    .addPayment(this.couponUsedId, amount)
                    .observe(requireActivity(), (ResponseDataObject<RedirectUrl> responseDataObject) -> {
                        if(responseDataObject.success){
                            // The payment page opens in whatever app handles ACTION_VIEW for the
                            // URL, and the list and balance reload from page 1 right away, not on
                            // return.
                            startActivity(new Intent(Intent.ACTION_VIEW).setData(Uri.parse(responseDataObject.data.redirectUrl)));
                            Log.e("responseDataObject", ":" + responseDataObject.data.redirectUrl);
                            setAdapter(view);
                        }
                        else
                            SnackBar.getInstance().showSnackBar(requireActivity(), responseDataObject.message);
                    });
        }).show();
    }

    /**
     * Besides binding the three views, sets the activity's txtPageName title to the transaction
     * string.
     */
    private void initViews(View view) {
        list = view.findViewById(R.id.list);
        btnTransactionAdd = view.findViewById(R.id.btnTransactionAdd);
        txtBalance = view.findViewById(R.id.txtBalance);
        ((TextView) getActivity().findViewById(R.id.txtPageName)).setText(R.string.transaction);
    }

    /**
     * Keeps currentBalance, the on-screen text and the SharedPref copy in step with the wallet
     * value from the latest response, and builds a new NavigationDrawer on every call.
     */
    private void showBalance(int wallet) {
        currentBalance = wallet;
        txtBalance.setText(G.decimalFormat.format(wallet));
        txtBalance.append(getString(R.string.toman));

        sharedPref.userBalance(wallet);

        new NavigationDrawer(requireActivity(), getActivity().findViewById(R.id.navigation_menu));
    }


    /**
     * Every call discards the old adapter and its items, so it serves both the first load and the
     * reload after a top-up.
     */
    private void setAdapter(View view) {
        adapter = new TransactionsAdapter(requireActivity());
        list.setAdapter(adapter);
        page = 1;
        getTransactions(page, view);

        // A reload replaces the first load's listener, so reaching the bottom asks for one page.
        list.clearOnScrollListeners();
        list.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                if (dy > 0) { //check for scroll down
                    if (!recyclerView.canScrollVertically(130)) { //positive direction checks downward
                        // paymentPaginate comes from the previous response. For example, after
                        // page 2 with a next_page_url, reaching the bottom sets page to 3 and
                        // fetches it; a null url ends paging.
                        if (paymentPaginate.next_page_url != null) {
                            page += 1;
                            getTransactions(page, view);
                        }
                    }
                }
            }
        });
    }

    /**
     * The parameter page shadows the field. Observing with the view lifecycle owner drops the
     * observer when the view is destroyed.
     */
    private void getTransactions(int page, View view) {
        loadingDialog.show();
        viewModel.transactions(page).observe(getViewLifecycleOwner(), (ResponseDataObject<Transactions<Paginate<Payment>>> responseDataObject) -> {
            loadingDialog.hide();
            if (responseDataObject.success) {
                // Every page response carries wallet, so the balance refreshes on each page, not
                // only the first.
                showBalance(responseDataObject.data.wallet);
                paymentPaginate = responseDataObject.data.transactions;
                payments = responseDataObject.data.transactions.data;
                adapter.setTransactions(payments);
                // Checks only this response's items, so an empty page shows null_list and hides
                // the list.
                setEmptyView(payments, view);
            } else {
                // The retry button repeats the request for the same page number.
                SnackBarWithButton.getInstance().showSnackBar(
                        requireActivity(),
                        responseDataObject.message,
                        () -> getTransactions(page, view));
            }
        });
    }

    /**
     * A list with at least one item shows the RecyclerView and hides null_list; zero items do the
     * reverse.
     */
    private void setEmptyView(List items, View view) {
        if (items.size() > 0) {
            view.findViewById(R.id.null_list).setVisibility(View.GONE);
            this.list.setVisibility(View.VISIBLE);
        } else {
            view.findViewById(R.id.null_list).setVisibility(View.VISIBLE);
            this.list.setVisibility(View.GONE);
        }
    }
}
