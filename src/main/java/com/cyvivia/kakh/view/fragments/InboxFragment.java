/*
 * Shows the user's inbox messages one page at a time in a `RecyclerView`, with a placeholder view
 * when there are none. `onCreateView` finds the views and builds the loading dialog. `setAdapter`
 * then requests page 1 and adds a scroll listener. That listener bumps `page` and requests again
 * when a downward scroll reaches the end and the last response names a next page. Each response
 * hides the dialog, hands its items to the adapter, updates the empty view, and resets the
 * activity's badge to "0".
 */
package com.cyvivia.kakh.view.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;

import com.cyvivia.kakh.R;
import com.cyvivia.kakh.remote.data.models.Inbox;
import com.cyvivia.kakh.remote.data.models.Paginate;
import com.cyvivia.kakh.utils.LoadingDialog;
import com.cyvivia.kakh.view.activities.MainActivity;
import com.cyvivia.kakh.view.adapters.InboxAdapter;
import com.cyvivia.kakh.viewmodel.MessageViewModel;

import java.util.List;

public class InboxFragment extends Fragment {
    private InboxAdapter adapter;
    private LoadingDialog loadingDialog;
    private RecyclerView list;
    /**
     * Page number of the next request. It starts at 1 and only the scroll listener increases it.
     */
    private int page = 1;
    private LinearLayout empty_list;
    /**
     * Last response received. Its `next_page_url` being null tells the scroll listener there is
     * nothing more to load.
     */
    private Paginate<Inbox> messagesPaginate;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_inbox, container, false);

        list = view.findViewById(R.id.list);
        empty_list = view.findViewById(R.id.null_list);
        // The placeholder starts hidden and is shown only if a response carries no messages.
        empty_list.setVisibility(View.GONE);


        // Built before `setAdapter` because `getMessagesList` shows the dialog right away.
        loadingDialog = new LoadingDialog(requireActivity());
        setAdapter();
        return view;
    }

    private void setAdapter() {
        adapter = new InboxAdapter(getActivity());
        list.setItemAnimator(new DefaultItemAnimator());
        list.setAdapter(adapter);
        getMessagesList();
        list.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                //check for scroll down
                if (dy > 0) {

                    // at the bottom with a further page available: load it
                    if (!recyclerView.canScrollVertically(130) && messagesPaginate.next_page_url != null) {
                        // The counter is incremented before the request, so with page 2 loaded a
                        // further scroll to the end asks for page 3.
                        page++;
                        getMessagesList();
                    }
                }
            }
        });
    }


    private void getMessagesList() {
        loadingDialog.show();

        // Scoped to the host activity, and observed with the view's lifecycle, so callbacks stop
        // once the view is destroyed.
        MessageViewModel viewModel = new ViewModelProvider(requireActivity()).get(MessageViewModel.class);
        viewModel.getMessages(page).observe(getViewLifecycleOwner(), data -> {
            loadingDialog.hide();
            // The stored page replaces the previous one, so the next-page check always uses the
            // newest response.
            messagesPaginate = data.data;
            adapter.setMessages(messagesPaginate.data);
            setEmptyView(messagesPaginate.data);
            // Assumes the host activity is `MainActivity`. The badge is reset only when its text
            // view exists.
            if (((MainActivity) getActivity()).badgeText != null) {
                ((MainActivity) getActivity()).badgeText.setText("0");
            }
        });
    }

    /**
     * An empty list shows the placeholder. Only the non-empty branch hides the placeholder and
     * sets the list visible.
     */
    private void setEmptyView(List<Inbox> messages) {
        if (messages.size() == 0)
            empty_list.setVisibility(View.VISIBLE);
        else {
            empty_list.setVisibility(View.GONE);
            list.setVisibility(View.VISIBLE);
        }
    }

}
