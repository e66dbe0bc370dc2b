/*
 * Shows the student's channels, split into the channels they already have and other channels, for
 * the grade, branch and major saved in SharedPref. It loads further pages as the list is scrolled
 * and lets the student change that educational info or act on a channel. Startup runs as a chain
 * of callbacks: getStats stores the wallet balance, then getGrade, getBranch and getMajor match
 * the saved grade, branch and major, and only then does channelList fetch page 1. The fields
 * gradeId, branchId, majorId and page are shared state that each request reads, so they must be
 * set before channelList runs. Choosing other info in the dialogs runs the same chain in change
 * mode and ends in resetList.
 */
package com.cyvivia.kakh.view.activities;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.cyvivia.kakh.R;
import com.cyvivia.kakh.remote.data.models.Channel;
import com.cyvivia.kakh.remote.data.models.Paginate;
import com.cyvivia.kakh.remote.data.models.SettingList;
import com.cyvivia.kakh.utils.Const;
import com.cyvivia.kakh.utils.G;
import com.cyvivia.kakh.utils.LoadingDialog;
import com.cyvivia.kakh.utils.SharedPref;
import com.cyvivia.kakh.utils.SnackBar;
import com.cyvivia.kakh.utils.sidemenu.NavigationMenu;
import com.cyvivia.kakh.view.adapters.ChannelListAdapter;
import com.cyvivia.kakh.view.adapters.HeaderSectionedRecyclerViewAdapter;
import com.cyvivia.kakh.view.dialogs.AddPaymentDialog;
import com.cyvivia.kakh.view.dialogs.ChangeEducationalInfoDialog;
import com.cyvivia.kakh.view.dialogs.InfoDialog;
import com.cyvivia.kakh.viewmodel.ChannelViewModel;
import com.cyvivia.kakh.viewmodel.PaymentViewModel;
import com.cyvivia.kakh.viewmodel.SettingViewModel;
import com.cyvivia.kakh.viewmodel.StatsViewModel;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.ArrayList;
import java.util.List;

public class ChannelListActivity extends AppCompatActivity implements View.OnClickListener {
    private RecyclerView list;
    private ChannelListAdapter adapter;
    private ChannelViewModel channelViewModel;
    /**
     * Holds the student's own channels followed by every loaded other channel, and the adapter is
     * given this combined list. Positions below myChannelSize are therefore the student's own
     * channels.
     */
    private List<Channel> myChannel;
    /**
     * Page 1's paginated other-channels result. Its data keeps only page 1's items, while
     * next_page_url is refreshed from each later page and decides whether scrolling loads more.
     */
    private Paginate<Channel> otherChannel;
    /**
     * Count of the student's own channels, derived in setHeaderSectionedAdapter and used as the
     * position of the second section header.
     */
    private int myChannelSize;
    /**
     * 1-based page requested by channelList. Page 1 replaces the lists, and any higher page
     * appends to them.
     */
    private int page = 1;
    /**
     * Ids of the current grade, branch and major. gradeId and majorId are sent with each channel
     * request, while branchId only selects which majors to fetch.
     */
    private int gradeId, branchId, majorId;
    private SharedPref sharedPref;
    private TextView userInfo;
    private LoadingDialog loadingDialog;
    private Button changeEducationalInfo;
    private ChangeEducationalInfoDialog changeEducationalInfoDialog;
    private List<SettingList.Grades> grades;
    private List<SettingList.Grades.Branch> branches;
    private List<SettingList.Grades.Branch.Major> majors;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_channel_list);
        ((TextView) findViewById(R.id.txtPageName)).setText(R.string.channel);
        NavigationMenu navigationMenu = new NavigationMenu(this);
        navigationMenu.create();

        initViews();
        getStats();
    }

    private void initViews() {
        loadingDialog = new LoadingDialog(this);
        // The dialog is shown here and is hidden by the first channel answer or by an error
        // callback along the startup chain.
        loadingDialog.show();
        loadingDialog.setCancable(false);
        sharedPref = new SharedPref(this);
        userInfo = findViewById(R.id.userInfo);
        changeEducationalInfo = findViewById(R.id.changeEducationalInfo);
        list = findViewById(R.id.list);
        changeEducationalInfo.setOnClickListener(this);
        // The plain adapter is set first. Once page 1 arrives it is wrapped in a sectioned adapter
        // that adds the headers.
        adapter = new ChannelListAdapter(this);
        list.setAdapter(adapter);
        list.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Loads more only on a downward scroll that can no longer continue downward (a
                // positive argument asks about scrolling down), and only while the last answer
                // gave a next page.
                if (dy > 0 && !recyclerView.canScrollVertically(130))
                    if (otherChannel.next_page_url != null) {
                        page++;
                        otherChannel.next_page_url = null; // until this page's answer gives the next one
                        channelList();
                    }
            }
        });
    }

    private void channelList() {
        // Each call starts a new request with the current page, gradeId and majorId, so callers
        // set these first.
        channelViewModel = new ViewModelProvider(this).get(ChannelViewModel.class);
        channelViewModel.channelList(page, gradeId, majorId).observe(this, channelListResponseDataObject -> {
            // The first answer also ends the startup loading dialog. A failure shows the server
            // message and leaves the current list as it was.
            loadingDialog.hide();
            if (!channelListResponseDataObject.success) {
                SnackBar.getInstance().showErrorSnackBar(this, channelListResponseDataObject.message);
                return;
            }
            if (page == 1) {
                // On page 1 the response's own-channels list becomes myChannel and the other
                // channels are appended to it. For example, 3 own channels plus 5 others gives 8
                // rows, and the first 3 are own channels.
                myChannel = channelListResponseDataObject.data.myChannels;
                otherChannel = channelListResponseDataObject.data.channels;
                myChannel.addAll(otherChannel.data);
                adapter.setChannels(myChannel, (status, message) -> ChannelListActivity.this.clickListener(status, message));
                // Headers are computed only on page 1, because their positions depend on that
                // page's own/other split.
                list.setAdapter(setHeaderSectionedAdapter());
            } else {
                // Later pages only append other channels at the end, so the second header's
                // position stays valid. next_page_url is copied back so the scroll listener can
                // request the following page.
                myChannel.addAll(channelListResponseDataObject.data.channels.data);
                otherChannel.next_page_url = channelListResponseDataObject.data.channels.next_page_url;
                adapter.setChannels(myChannel, (status, message) -> ChannelListActivity.this.clickListener(status, message));
            }
        });
    }

    /**
     * Called from a channel row. A subscribe or free_subscribe status shows the message and
     * reloads from page 1 when closed. Any other status shows the message with a charge-wallet
     * button.
     */
    private void clickListener(String status, String message) {
        if (status.equals("free_subscribe") || status.equals("subscribe")) {
            InfoDialog infoDialog = new InfoDialog(ChannelListActivity.this);
            infoDialog.setCancelable(false);
            infoDialog.show();
            infoDialog.message(message);
            infoDialog.close.setOnClickListener(view -> {
                infoDialog.dismiss();
                resetList();
            });
        } else {
            InfoDialog infoDialog = new InfoDialog(this);
            infoDialog.show();
            infoDialog.message(message);
            // The close button doubles as the charge-wallet action: pressing it dismisses the
            // dialog and opens chargeWallet.
            infoDialog.close.setText(getString(R.string.charge_wallet));
            infoDialog.close.setOnClickListener(view -> infoDialog.dismiss());
            infoDialog.close.setOnClickListener(view -> {
                infoDialog.dismiss();
                chargeWallet();
            });
        }
    }

    /**
     * Empties the current lists in place, then requests page 1, whose answer replaces both list
     * references and rebuilds the section headers.
     */
    private void resetList() {
        page = 1;
        loadingDialog.show();
        // Both lists are still null before the first page arrives, as when resetList runs from
        // getGrade at startup.
        if (myChannel != null)
            myChannel.clear();
        if (otherChannel != null)
            otherChannel.data.clear();
        channelList();

    }

    /**
     * Offers a wallet top-up that starts from the stored balance. On submit it requests a payment
     * for the gift code and amount; on success it opens the returned redirect URL with an
     * ACTION_VIEW intent, and on failure it shows the server message.
     */
    private void chargeWallet() {
        AddPaymentDialog dialog = new AddPaymentDialog(this, sharedPref.userBalance(), (giftCode, amount) -> {
            loadingDialog.show();
            PaymentViewModel paymentViewModel = new ViewModelProvider(this).get(PaymentViewModel.class);
            paymentViewModel.addPayment(giftCode, amount).observe(this, response -> {
                loadingDialog.hide();
                if (response.success) {
                    startActivity(new Intent(Intent.ACTION_VIEW).setData(Uri.parse(response.data.redirectUrl)));
                } else {
                    SnackBar.getInstance().showSnackBar(this, response.message);
                }
            });
        });
        dialog.show();
        // Closing only dismisses the dialog and logs sizes; no payment is requested.
        dialog.close.setOnClickListener(view -> {
            dialog.dismiss();
            Log.e("close_myChannelSize", ":" + myChannelSize);
            Log.e("close_adapter", ":" + adapter.getItemCount());
            Log.e("close_otherChannel", ":" + otherChannel.data.size());
        });
    }

    /**
     * Builds headers from the combined list. myChannelSize is the total minus page 1's other
     * channels, so 8 − 5 = 3 gives an own-channels header at 0 and an other-channels header at 3.
     * With only one kind of channel a single header sits at 0, and with none no header is added.
     */
    private HeaderSectionedRecyclerViewAdapter setHeaderSectionedAdapter() {
        List<HeaderSectionedRecyclerViewAdapter.Section> sections = new ArrayList<>();
        myChannelSize = myChannel.size() - otherChannel.data.size();
        Log.e("sizes", "myChannel.size():" + myChannelSize + "otherChannel.size()" + otherChannel.data.size());
        if (myChannelSize > 0 && otherChannel.data.size() > 0) {
            sections.add(new HeaderSectionedRecyclerViewAdapter.Section(0, getString(R.string.my_channels)));
            sections.add(new HeaderSectionedRecyclerViewAdapter.Section(myChannelSize, getString(R.string.other_channels)));
        } else if (myChannelSize == 0 && otherChannel.data.size() > 0) {
            sections.add(new HeaderSectionedRecyclerViewAdapter.Section(0, getString(R.string.other_channels)));
        } else if (myChannelSize > 0 && otherChannel.data.size() == 0) {
            sections.add(new HeaderSectionedRecyclerViewAdapter.Section(0, getString(R.string.my_channels)));
        }

        // The array passed to toArray only fixes the element type and size.
        HeaderSectionedRecyclerViewAdapter.Section[] dummy = new HeaderSectionedRecyclerViewAdapter.Section[sections.size()];
        HeaderSectionedRecyclerViewAdapter sectionedAdapter = new HeaderSectionedRecyclerViewAdapter(ChannelListActivity.this, R.layout.section, R.id.section_text, adapter);
        sectionedAdapter.setSections(sections.toArray(dummy));
        return sectionedAdapter;
    }

    /**
     * First step of startup: stores the wallet in SharedPref so initData and chargeWallet read the
     * fresh balance, then continues to initData. On failure it hides the loading dialog and the
     * chain stops.
     */
    private void getStats() {
        StatsViewModel statsViewModel = new ViewModelProvider(this).get(StatsViewModel.class);
        statsViewModel.getStats().observe(this, response -> {
            if (response.success) {
                sharedPref.userBalance(response.data.student.profile.wallet);
                initData();
            } else {
                loadingDialog.hide();
                SnackBar.getInstance().showErrorSnackBar(this, response.message);
            }
        });
    }

    /**
     * Starts the grade lookup, then fills the name, mobile and balance views from SharedPref. The
     * balance is formatted with G.decimalFormat and followed by the currency string.
     */
    private void initData() {
        getGrade();
        TextView nameMenu, mobile, balance;
        nameMenu = findViewById(R.id.nameMenu);
        mobile = findViewById(R.id.mobile);
        balance = findViewById(R.id.balance);
        nameMenu.setText(sharedPref.userName());
        mobile.setText(sharedPref.userMobile());
        balance.setText(G.decimalFormat.format(sharedPref.userBalance()));
        balance.append(getString(R.string.toman));
    }

    /**
     * Finds the grade whose id equals the saved grade, and its name starts userInfo. A grade
     * without majors goes straight to the channel list with majorId unchanged (0 at startup);
     * otherwise the saved branch is looked up next. If no grade matches, the chain stops with the
     * loading dialog still shown.
     */
    private void getGrade() {
        SettingViewModel settingViewModel = new ViewModelProvider(this).get(SettingViewModel.class);
        settingViewModel.getGrades().observe(this, response -> {
            if (response.success) {
                try {
                    // The fetched grades are kept for the grade picker in onClick.
                    grades = response.data;
                    for (int i = 0; i < grades.size(); i++) {
                        if (sharedPref.userGrade() == grades.get(i).id) {
                            gradeId = grades.get(i).id;
                            userInfo.setText(grades.get(i).name);
                            Log.e("has_majors",":"+grades.get(i).has_majors);
                            if (grades.get(i).has_majors == 0){
                                loadingDialog.hide();
                                resetList();
                            }else {
                                branches = grades.get(i).branches;
                                getBranch(false);
                            }
                        }
                    }
                } catch (Exception e) {
                    // An exception during matching is only printed, which also stops the chain.
                    e.printStackTrace();
                }
            } else {
                loadingDialog.hide();
                SnackBar.getInstance().showErrorSnackBar(this, response.message);
            }
        });
    }

    /**
     * In startup mode the branch matching the saved id is appended to userInfo and its majors are
     * fetched. In change mode the loaded branches go to a picker instead. A failed request shows a
     * connection error and closes the activity after 1500 ms.
     */
    private void getBranch(boolean changeMode) {
        if (changeMode)
            loadingDialog.show();
        //getting branches
        SettingViewModel settingViewModel = new ViewModelProvider(this).get(SettingViewModel.class);
        settingViewModel.getBranches(gradeId).observe(this, response -> {
            if (response.success) {
                try {
                    branches = response.data;
                    if (!changeMode) {
                        for (int i = 0; i < branches.size(); i++) {
                            if (sharedPref.userBranchId() == branches.get(i).id) {
                                branchId = branches.get(i).id;
                                userInfo.append(getString(R.string.dash));
                                userInfo.append(branches.get(i).name);
                                majors = branches.get(i).majors;
                                getMajor(false);
                            }
                        }
                    } else {
                        loadingDialog.hide();
                        changeBranch();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                SnackBar.getInstance().showErrorSnackBar(this, getString(R.string.problem_connection));
                new Handler().postDelayed(this::finish, 1500);
            }
        });
    }

    /**
     * The chosen branch is appended after the grade name that onClick just set, then majors for it
     * are loaded in change mode.
     */
    private void changeBranch() {
        changeEducationalInfoDialog = new ChangeEducationalInfoDialog(ChannelListActivity.this);
        changeEducationalInfoDialog.show();
        changeEducationalInfoDialog.setBranch(branches, position -> {
            branchId = branches.get(position).id;
            userInfo.append(getString(R.string.dash) + branches.get(position).name);
            Log.e("change_branchId", ":" + branchId);
            getMajor(true);
        });
    }

    /**
     * Works like getBranch one level down. Startup mode matches the saved major, finishes userInfo
     * with a newline and the request-class note, resizes the text and loads the channel list.
     * Change mode shows the major picker instead.
     */
    private void getMajor(boolean changeMode) {
        if (changeMode)
            loadingDialog.show();
        //getting majors
        SettingViewModel settingViewModel = new ViewModelProvider(this).get(SettingViewModel.class);
        settingViewModel.getMajors(branchId).observe(this, response -> {
            if (response.success) {
                try {
                    majors = response.data;
                    if (!changeMode) {
                        for (int i = 0; i < majors.size(); i++) {
                            if (sharedPref.userMajorId() == majors.get(i).id) {
                                majorId = majors.get(i).id;
                                Log.e("majorId", "" + majorId);
                                userInfo.append(getString(R.string.dash));
                                userInfo.append(majors.get(i).name);
                                Log.e("majors.size()1", "" + majors.size());
                                userInfo.append("\n");
                                userInfo.append(getString(R.string.user_info_in_request_class));
                                CustomizeTextSizeUserInfo();
                                // This is where the startup chain ends; with page still 1, this
                                // request builds the lists and headers.
                                channelList();
                            }
                        }
                    } else {
                        loadingDialog.hide();
                        changeMajor();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                SnackBar.getInstance().showErrorSnackBar(ChannelListActivity.this, getString(R.string.problem_connection));
                new Handler().postDelayed(ChannelListActivity.this::finish, 1500);
            }
        });
    }

    /**
     * The chosen majorId feeds resetList, which reloads page 1 for the new grade and major.
     */
    private void changeMajor() {
        Log.e("majors.size()", "" + majors.size());
        changeEducationalInfoDialog = new ChangeEducationalInfoDialog(ChannelListActivity.this);
        changeEducationalInfoDialog.show();
        changeEducationalInfoDialog.setMajors(majors, position -> {
            majorId = majors.get(position).id;
            Log.e("majorId", ":" + majorId);
            userInfo.append(getString(R.string.dash) + majors.get(position).name);
            loadingDialog.hide();
            userInfo.append("\n");
            userInfo.append(getString(R.string.user_info_in_request_class));
            CustomizeTextSizeUserInfo();
            resetList();
        });
    }

    /**
     * Wraps the current userInfo text in a span that draws its last 68 characters at 0.75 of the
     * normal size. The span always ends at the text's end, so it covers whatever was appended
     * last.
     */
    private void CustomizeTextSizeUserInfo() {
        SpannableString spannableString = new SpannableString(userInfo.getText().toString());
        RelativeSizeSpan relativeSizeSpan = new RelativeSizeSpan(0.75f);
        spannableString.setSpan(relativeSizeSpan, userInfo.getText().toString().length() - 68, userInfo.getText().toString().length(), 0);
        userInfo.setText(spannableString);
    }

    @Override
    public void onClick(View view) {
        // A grade picked here replaces userInfo with its name. A grade without majors reloads the
        // list at once with the previous majorId; otherwise branches are fetched in change mode,
        // which leads on to the branch and major pickers.
        if (view.getId() == R.id.changeEducationalInfo) {
            changeEducationalInfoDialog = new ChangeEducationalInfoDialog(ChannelListActivity.this);
            changeEducationalInfoDialog.show();
            changeEducationalInfoDialog.setGrade(grades, position -> {
                gradeId = grades.get(position).id;
                userInfo.setText(grades.get(position).name);
                if (grades.get(position).has_majors == 0){
                    loadingDialog.hide();
                    resetList();
                } else {
                    getBranch(true);
                }
            });
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with ViewPump so that inflated views pass through its inflation
        // interceptors.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Returning from an unsubscribe screen with RESULT_OK reloads page 1 so the list reflects
        // the change.
        if (requestCode == Const.REQUEST_CODE_UNSUBSCRIBE && resultCode == RESULT_OK) {
            resetList();
        }
    }
}
