/*
 * Lets the user create, edit or view a complaint tied to one finished class, with the mode string
 * taken from the launching intent. onCreate builds the side menu and views, then initData copies
 * intent extras into the fields and type() sets up the form for that mode. The send button checks
 * that a class, a title and a body are present, then calls addComplaint or updateComplaint
 * according to the mode. Each of those observes a ComplaintViewModel result and, on success,
 * returns to ComplaintActivity after a short delay. Tapping the class label fetches finished
 * classes through ClassViewModel once and reuses that list for later picks.
 */
package com.cyvivia.kakh.view.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProvider;

import com.cyvivia.kakh.R;
import com.cyvivia.kakh.utils.Const;
import com.cyvivia.kakh.utils.LoadingDialog;
import com.cyvivia.kakh.utils.SnackBar;
import com.cyvivia.kakh.utils.sidemenu.NavigationMenu;
import com.cyvivia.kakh.view.dialogs.ChooseClassDialog;
import com.cyvivia.kakh.viewmodel.ClassViewModel;
import com.cyvivia.kakh.viewmodel.ComplaintViewModel;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.ArrayList;
import java.util.List;

public class NewComplaintActivity extends AppCompatActivity {
    private EditText title;
    private EditText body;
    private Button send;
    private TextView chooseClass;
    private TextView status;
    private LoadingDialog loadingDialog;
    private ComplaintViewModel complaintViewModel;
    /**
     * Server id of the complaint being edited or viewed; it is 0 unless an extra supplies it, and
     * only updateComplaint sends it.
     */
    private int complaintId = 0;
    /**
     * 0 means no class is chosen, and the send handler refuses to submit while it is 0; it is set
     * from the intent extra or from a picker choice.
     */
    private int classId = 0;
    /**
     * Refund flag from the intent; for an approved status, 0 and 1 each append a different note,
     * and any other value appends nothing.
     */
    private int refund = 0;
    private String className ="";
    /**
     * Mode string that type() and the send handler switch on; add is the default, but initData
     * overwrites it whenever the intent has extras.
     */
    private String type = "add";
    /**
     * Cache for the class picker; while it is empty, finishedClassList goes to the network, and it
     * is filled only by a non-empty response.
     */
    private List<com.cyvivia.kakh.remote.data.models.Class> finishedClasses = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_complaint);
        new NavigationMenu(this).create();
        ((TextView) findViewById(R.id.txtPageName)).setText(R.string.new_complaint);
        // initViews must run before initData, because initData writes into the title, body and
        // status views that initViews looks up.
        initViews();
        initData();
        chooseClass.setOnClickListener(v -> finishedClassList());
    }


    private void initViews() {
        loadingDialog = new LoadingDialog(this);
        complaintViewModel = new ViewModelProvider(this).get(ComplaintViewModel.class);
        chooseClass = findViewById(R.id.txtChooseClass);
        status = findViewById(R.id.status);
        title = findViewById(R.id.title);
        body = findViewById(R.id.body);
        send = findViewById(R.id.send);
        send.setOnClickListener(view -> {
            // Checks run in the order class, title, body, so only the first missing item is
            // reported; text is not trimmed, so whitespace alone counts as entered.
            if (classId == 0) {
                SnackBar.getInstance().showErrorSnackBar(this, getString(R.string.select_class));
            } else if (title.getText().toString().isEmpty()) {
                SnackBar.getInstance().showErrorSnackBar(this, getString(R.string.enter_title));
            } else if (body.getText().toString().isEmpty()) {
                SnackBar.getInstance().showErrorSnackBar(this, getString(R.string.enter_body));
            } else {
                // The loading dialog is hidden by whichever response observer below receives the
                // result.
                loadingDialog.show();
                if (type.equals("add")) {
                    addComplaint();
                } else if (type.equals("update")) {
                    updateComplaint();
                }
            }
        });
    }


    /**
     * Sends a new complaint for classId. On success it shows the server message, then after 1500
     * ms opens ComplaintActivity with FLAG_ACTIVITY_CLEAR_TOP, so activities above an existing
     * ComplaintActivity in the task are cleared. On failure it shows the message as an error and
     * leaves the form filled in.
     */
    private void addComplaint() {
        complaintViewModel.sendCompaint(classId, title.getText().toString(), body.getText().toString())
                .observe(this, response -> {
                    loadingDialog.hide();
                    if (response.success) {
                        SnackBar.getInstance().showSnackBar(this, response.message);
                        new Handler().postDelayed(() -> startActivity(new Intent(this, ComplaintActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)), 1500);
                    } else {
                        SnackBar.getInstance().showErrorSnackBar(this, response.message);
                    }
                });
    }

    /**
     * Same flow as addComplaint but also sends complaintId. On success it starts ComplaintActivity
     * and then calls finishAffinity, which closes this activity and the ones below it in the task;
     * the snackbar stays visible for the 1500 ms before that happens.
     */
    private void updateComplaint() {
        complaintViewModel.updateCompaint(complaintId, classId, title.getText().toString(), body.getText().toString())
                .observe(this, response -> {
                    loadingDialog.hide();
                    if (response.success) {
                        SnackBar.getInstance().showSnackBar(this, response.message);
                        new Handler().postDelayed(() -> {
                            startActivity(new Intent(this, ComplaintActivity.class));
                            finishAffinity();
                        }, 1500);
                    } else {
                        SnackBar.getInstance().showErrorSnackBar(this, response.message);
                    }
                });
    }


    /**
     * Without extras the defaults (add mode, no class) stay in place. Missing int extras fall back
     * to 0, while missing string extras come back null, so className can be null and would then be
     * printed as such in the class label.
     */
    private void initData() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            complaintId = bundle.getInt(Const.ID, 0);
            classId = bundle.getInt(Const.CLASS_ID, 0);
            title.setText(bundle.getString(Const.TITLE));
            body.setText(bundle.getString(Const.BODY));
            type = bundle.getString(Const.TYPE);
            className = bundle.getString(Const.CLASS_NAME);
            if (bundle.getString(Const.STATUS) != null) {
                status(bundle.getString(Const.STATUS));
            }
            refund = bundle.getInt(Const.REFUND, 0);
            // Rendering the status again after refund is read matters for approved complaints:
            // setText in status() replaces the earlier label, so the final note matches the loaded
            // refund rather than the default 0.
            if (bundle.getString(Const.STATUS) != null) {
                status(bundle.getString(Const.STATUS));
            }
        }

        // Runs after the extras are loaded so that the labels use the loaded class id and name.
        type();
        Log.e("type",":"+type);

    }

    /**
     * Sets up the form for the mode. Add keeps it editable and shows the class label only when a
     * class was preselected. View hides send and locks every input. Update shows the status but
     * locks inputs only if status() already did so. An unknown mode changes nothing. Example:
     * classId 12 and className Math give the fixed prefix followed by "12 - Math".
     */
    private void type() {
        switch (type) {
            case "add":
                send.setText(R.string.register_complaint);
                if (classId > 0) {
                    chooseClass.setText("کد کلاس " + classId + " - " + className);
                }
                break;
            case "view":
                chooseClass.setText("کد کلاس " + classId + " - " + className);
                send.setVisibility(View.GONE);
                status.setVisibility(View.VISIBLE);
                disableViews();
                break;
            case "update":
                chooseClass.setText("کد کلاس " + classId + " - " + className);
                send.setText(R.string.update_complaint);
                status.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Maps a status string to label text and color. Only init leaves the form editable; pending,
     * rejected and approved all call disableViews, so in update mode a complaint can be edited
     * only while it is init. An unknown string leaves the status view untouched. Example: approved
     * with refund 1 shows the approved text, a space, then the with-refund text.
     */
    private void status(String data) {
        switch (data) {
            case "init":
                status.setText(R.string.init_complaint);
                status.setTextColor(ContextCompat.getColor(this, R.color.colorGray));
                break;
            case "pending":
                status.setText(R.string.pending_complaint);
                status.setTextColor(ContextCompat.getColor(this, R.color.colorYellow));
                disableViews();
                break;
            case "rejected":
                status.setText(R.string.rejected_complaint);
                status.setTextColor(ContextCompat.getColor(this, R.color.colorRedError));
                disableViews();
                break;
            case "approved":
                status.setText(R.string.approved_complaint);
                status.setTextColor(ContextCompat.getColor(this, R.color.colorGreen));
                if (refund == 0)
                    status.append(" " + getString(R.string.without_refund));
                else if (refund == 1)
                    status.append(" " + getString(R.string.with_refund_true));
                disableViews();
                break;
        }
    }

    /**
     * A disabled chooseClass no longer responds to taps, so the class picker cannot be reopened
     * either.
     */
    private void disableViews() {
        chooseClass.setEnabled(false);
        title.setEnabled(false);
        body.setEnabled(false);
        send.setEnabled(false);
    }

    /**
     * The first tap shows the loading dialog and asks ClassViewModel for finished classes; later
     * taps reuse the cached list without a request.
     */
    private void finishedClassList() {
        if (finishedClasses.size() == 0) {
            loadingDialog.show();
            ClassViewModel classViewModel = new ViewModelProvider(this).get(ClassViewModel.class);
            classViewModel.finishedClass().observe(this, response -> {
                loadingDialog.hide();
                if (response.success) {
                    // An empty result is not cached, so the next tap fetches again.
                    if (response.data.size() > 0) {
                        finishedClasses = response.data;
                        // The picker reports a position in finishedClasses; the callback stores
                        // that class's id and shows the prefix, the id and the course name.
                        ChooseClassDialog dialog = new ChooseClassDialog(this, pos -> {
                            classId = finishedClasses.get(pos).id;
                            String className = finishedClasses.get(pos).course.name;
                            chooseClass.setText("کد کلاس " + finishedClasses.get(pos).id + " - " + className);
                        });
                        dialog.show();
                        dialog.classList(finishedClasses);
                    } else
                        SnackBar.getInstance().showSnackBar(this, getString(R.string.no_class_item));
                } else {
                    SnackBar.getInstance().showSnackBar(this, response.message);
                }
            });
        } else {
            // Cached path: the same picker and callback as above, with no loading dialog.
            ChooseClassDialog dialog = new ChooseClassDialog(this, pos -> {
                classId = finishedClasses.get(pos).id;
                String className = finishedClasses.get(pos).course.name;
                chooseClass.setText("کد کلاس " + finishedClasses.get(pos).id + " - " + className);
            });
            dialog.show();
            dialog.classList(finishedClasses);
        }
    }


    /**
     * Wraps the base context with ViewPump so its interceptors can adjust views as this activity
     * inflates them.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }
}
