/*
 * Lists the student's classes page by page, loading the next page when the list is scrolled to the
 * bottom, and lets a filter dialog narrow the shown rows by status. The filter works only on
 * classes already in memory: it hands the adapter a filtered copy, while the classes field keeps
 * every loaded row, and choosing all hands the full list back. Every page load resets the filter
 * label, and a refresh request from a row reloads from page 1.
 */
package com.cyvivia.kakh.view.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.cyvivia.kakh.R;
import com.cyvivia.kakh.remote.data.models.Class;
import com.cyvivia.kakh.remote.data.models.Paginate;
import com.cyvivia.kakh.utils.Const;
import com.cyvivia.kakh.utils.LoadingDialog;
import com.cyvivia.kakh.utils.sidemenu.NavigationMenu;
import com.cyvivia.kakh.view.adapters.ClassAdapter;
import com.cyvivia.kakh.view.dialogs.FilterCLassDialog;
import com.cyvivia.kakh.viewmodel.ClassViewModel;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.ArrayList;
import java.util.List;

public class ClassesActivity extends AppCompatActivity {
    private RecyclerView list;
    private LoadingDialog loadingDialog;
    private ClassAdapter adapter;
    private TextView txtFilter;
    private int page = 1;
    /**
     * Every loaded class across pages. After page 1 it is the response's own list, and later pages
     * are appended to it.
     */
    List<Class> classes = new ArrayList<>();
    /**
     * Last page answer, whose next_page_url decides whether scrolling loads another page.
     */
    private Paginate<Class> classPaginate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_classes);
        NavigationMenu navigationMenu = new NavigationMenu(this);
        navigationMenu.create();

        list = findViewById(R.id.list);
        loadingDialog = new LoadingDialog(this);
        txtFilter = findViewById(R.id.txtFilter);
        // The dialog reports a status key. Const.ALL restores the full list, any other key filters
        // the list and sets the matching label, and a key not listed below keeps the old label.
        txtFilter.setOnClickListener(view -> new FilterCLassDialog(this, type -> {
            Log.e("type", ":" + type);
            if (type.equals(Const.ALL)) {
                txtFilter.setText(R.string.all);
                clearFilters();
            } else {
                filterClasses(type);
                switch (type) {
                    case "init":
                        txtFilter.setText(R.string.init_class);
                    break;
                    case "doing":
                        txtFilter.setText(R.string.class_doing);
                    break;
                    case "canceled":
                        txtFilter.setText(R.string.class_cancel);
                    break;
                    case "canceled_by_student":
                        txtFilter.setText(R.string.canceled_by_student);
                        break;
                    case "canceled_by_teacher":
                        txtFilter.setText(R.string.canceled_by_teacher);
                        break;
                    case "finished":
                        txtFilter.setText(R.string.class_finished);
                        break;
                }
            }
        }).show());
        setAdapter();
        list.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // A positive argument asks whether the list can still scroll down, so this fires
                // at the bottom on a downward scroll.
                if (dy > 0 && !recyclerView.canScrollVertically(130))
                    if (classPaginate.next_page_url != null) {
                        page++;
                        setAdapter();
                    }
            }
        });

    }

    private void setAdapter() {
        // A new adapter is created for page 1, so a later page keeps the scroll position. The
        // adapter is then given the whole accumulated list, not just the new page.
        if (page == 1) {
            adapter = new ClassAdapter(this);
            list.setAdapter(adapter);
        }
        loadingDialog.show();
        ClassViewModel classViewModel = new ViewModelProvider(this).get(ClassViewModel.class);
        // The status passed is always empty; filtering is done locally in filterClasses.
        classViewModel.classList(page, "").observe(this, response -> {
            loadingDialog.hide();
            classPaginate = response.data;
            // An empty list means page 1 or a reset, so the page's list is taken as is. Otherwise
            // the page is appended, so 10 loaded classes plus a page of 10 gives 20.
            if (classes.size() == 0)
                classes = classPaginate.data;
            else
                classes.addAll(classPaginate.data);

            adapter.setClasses(classes,value -> {
                //refresh list for updating Class
                if (value.equals(Const.TRUE)) {
                    resetList();
                }
            });
            txtFilter.setText(R.string.all); // the whole list shows again
            // An empty result hides the filter label and shows the empty-list view.
            if (classes.size() == 0){
                txtFilter.setVisibility(View.GONE);
                findViewById(R.id.null_list).setVisibility(View.VISIBLE);
            }else {
                txtFilter.setVisibility(View.VISIBLE);
                findViewById(R.id.null_list).setVisibility(View.GONE);
            }
        });
    }

    /**
     * Clears the list in place and reloads page 1, for which setAdapter creates a fresh adapter.
     */
    private void resetList() {
        page = 1;
        if (classes != null) {
            classes.clear();
        }
        setAdapter();
    }

    /**
     * Exact, case-sensitive match on status over loaded rows only, so rows on pages not yet loaded
     * are left out. Its row callback reloads on any value, while the one in setAdapter checks for
     * Const.TRUE.
     */
    private void filterClasses(String filter) {
        List<Class> filteredClasses = new ArrayList<>();
        for (Class row : classes) {
            if (row.status.equals(filter)) {
                filteredClasses.add(row);
            }
        }
        Log.e("filteredComplaint", ":" + filteredClasses.size());
        adapter.setClasses(filteredClasses, value -> resetList());
    }
    private void clearFilters(){
        adapter.setClasses(classes, value -> resetList());
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    /**
     * Back always opens MainActivity and finishes this screen instead of returning to the previous
     * one.
     */
    @Override
    public void onBackPressed() {
        startActivity(new Intent(ClassesActivity.this, MainActivity.class));
        finish();
    }
}
