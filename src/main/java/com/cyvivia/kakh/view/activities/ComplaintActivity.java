/*
 * Shows the user's complaints in a paged list. Each page comes from ComplaintViewModel when the
 * list is scrolled to its bottom and is appended to an in-memory list. A status filter dialog
 * narrows the shown rows to loaded complaints with one status, or restores them all, without a new
 * request. Each row's delete action calls the view model and, on success, resets to page 1 and
 * reloads. setAdapter is the single load path: it swaps in a new adapter, fetches the current page
 * and updates the empty-list placeholder.
 */
package com.cyvivia.kakh.view.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.cyvivia.kakh.R;
import com.cyvivia.kakh.remote.data.models.Complaint;
import com.cyvivia.kakh.remote.data.models.Paginate;
import com.cyvivia.kakh.utils.Const;
import com.cyvivia.kakh.utils.LoadingDialog;
import com.cyvivia.kakh.utils.SnackBar;
import com.cyvivia.kakh.utils.sidemenu.NavigationMenu;
import com.cyvivia.kakh.view.adapters.ComplaintAdapter;
import com.cyvivia.kakh.view.dialogs.FilterComplaintDialog;
import com.cyvivia.kakh.viewmodel.ComplaintViewModel;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.ArrayList;
import java.util.List;

public class ComplaintActivity extends AppCompatActivity {

    private RecyclerView list;
    private TextView txtFilter;
    private LoadingDialog loadingDialog;
    private EditText edtSearch;
    ComplaintAdapter adapter;
    private ComplaintViewModel complaintViewModel;
    /**
     * Set by each response in setAdapter; the scroll listener reads its next_page_url to decide
     * whether another page exists.
     */
    private Paginate<Complaint> complaintPaginate;
    /**
     * Every complaint loaded so far across pages; the filter works only on this list, never on
     * pages not yet fetched.
     */
    private List<Complaint> complaints = new ArrayList<>();
    /**
     * Page index sent to getComplaints, starting at 1; the scroll listener raises it and a
     * successful delete resets it to 1.
     */
    private int page = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_complaint);

        initVews();
    }

    private void initVews() {
        loadingDialog = new LoadingDialog(this);
        complaintViewModel = new ViewModelProvider(this).get(ComplaintViewModel.class);
        new NavigationMenu(this).create();

        list = findViewById(R.id.list);
        txtFilter = findViewById(R.id.txtFilter);
        // The dialog reports a status string: Const.ALL restores the full list, while pending,
        // approved and rejected filter and relabel; any other value filters but leaves the label
        // as it was.
        txtFilter.setOnClickListener(v -> new FilterComplaintDialog(this, status -> {
            if (status.equals(Const.ALL)) {
                txtFilter.setText(R.string.all);
                clearFilters();
            } else {
                filterComplaint(status);
                switch (status) {
                    case "pending":
                        txtFilter.setText(R.string.pending);
                        break;
                    case "approved":
                        txtFilter.setText(R.string.accepted);
                        break;
                    case "rejected":
                        txtFilter.setText(R.string.rejected);
                        break;
                }
            }
        }).show());

        findViewById(R.id.btnNewComplaint).setOnClickListener(v -> {
            Intent intent = new Intent(this, NewComplaintActivity.class);
            startActivity(intent);
        });

        ((TextView) findViewById(R.id.txtPageName)).setText(R.string.complaint);

        // First load of page 1; it must follow the list lookup because setAdapter attaches the new
        // adapter to that view.
        setAdapter();

        list.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // load the next page once the bottom of the list is reached
                if (dy > 0) {
                    // A positive direction asks whether the list can still move down, so false
                    // means the bottom is reached; a null next_page_url marks the last page.
                    // Example: with pages 1 and 2 shown and next_page_url null, no further request
                    // is made.
                    if (!recyclerView.canScrollVertically(130) && complaintPaginate.next_page_url != null) {
                        page++;
                        setAdapter();
                    }
                }
            }
        });
    }

    /**
     * Builds a new list of the loaded complaints whose status equals the given one and hands it to
     * the current adapter; the complaints list itself is left intact so clearFilters can restore
     * it.
     */
    private void filterComplaint(String status) {
        List<Complaint> filteredComplaint = new ArrayList<>();
        for (Complaint complaint : complaints) {
            if (complaint.status.equals(status))
                filteredComplaint.add(complaint);

        }
        Log.e("filteredComplaint", ":" + filteredComplaint.size());

        // Same delete handler as in setAdapter: success restarts from page 1 and reloads, failure
        // shows the server's message.
        adapter.setComplaint(filteredComplaint, id -> {
            complaintViewModel.deleteComplaint(id).observe(ComplaintActivity.this, response -> {
                if (response.success) {
                    page = 1;
                    setAdapter();
                } else {
                    SnackBar.getInstance().showErrorSnackBar(this, response.message);
                }
            });
        });
    }

    /**
     * Gives the adapter the unfiltered loaded list again, with the same delete handler, without
     * making a new request.
     */
    private void clearFilters() {
        adapter.setComplaint(complaints, id -> {
            complaintViewModel.deleteComplaint(id).observe(ComplaintActivity.this, response -> {
                if (response.success) {
                    page = 1;
                    setAdapter();
                } else {
                    SnackBar.getInstance().showErrorSnackBar(this, response.message);
                }
            });
        });
    }

    /**
     * Each call builds a fresh adapter, shows the loading dialog and requests the current page;
     * the observer fills the adapter once data arrives. Example: page 1 replaces complaints with
     * the response list, and page 3 is added to the two pages already held.
     */
    private void setAdapter() {

        adapter = new ComplaintAdapter(this);
        list.setAdapter(adapter);
        loadingDialog.show();
        complaintViewModel.getComplaints(page).observe(this, response -> {
            loadingDialog.hide();

            complaintPaginate = response.data;
            // a later page goes below the complaints already loaded
            if (page == 1) complaints = complaintPaginate.data;
            else complaints.addAll(complaintPaginate.data);
            adapter.setComplaint(complaints, id -> {
                complaintViewModel.deleteComplaint(id).observe(ComplaintActivity.this, deleteResponse -> {
                    if (deleteResponse.success) {
                        page = 1;
                        setAdapter();
                    } else {
                        SnackBar.getInstance().showErrorSnackBar(this, deleteResponse.message);
                    }
                });
            });
            txtFilter.setText(R.string.all); // the whole list shows again
            Log.e("complaints.size()", "" + complaints.size());
            // The empty-state view is shown only when no complaints are loaded at all, and hidden
            // otherwise.
            if (complaints.size() == 0) {
                findViewById(R.id.null_list).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.null_list).setVisibility(View.GONE);
            }
        });

    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with ViewPump so views inflated by this activity pass through its
        // inflation interceptors.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    public void onBackPressed() {
        // Back always opens MainActivity and finishes this screen rather than returning to the
        // previous one.
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        finish();
    }
}
