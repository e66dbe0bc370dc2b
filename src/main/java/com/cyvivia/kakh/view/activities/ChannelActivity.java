/*
 * Shows one channel's messages, chosen by the ID extra, in a reversed, paged list. getContents
 * loads the current page through ChannelViewModel, passes it to ChannelAdapter with its page
 * number and fills in the title and default text. On page 1 it also decides whether the empty view
 * shows. A scroll listener requests the next page when the last loaded item is in view and
 * next_page_url is set. A 403 opens the subscription dialog; other failures offer a retry
 * snackbar. Unsubscribing asks for confirmation and returns RESULT_OK to the caller.
 */
package com.cyvivia.kakh.view.activities;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cyvivia.kakh.R;
import com.cyvivia.kakh.remote.data.models.Channel;
import com.cyvivia.kakh.remote.data.models.ChannelContent;
import com.cyvivia.kakh.remote.data.models.Paginate;
import com.cyvivia.kakh.utils.G;
import com.cyvivia.kakh.utils.PleaseWaitDialog;
import com.cyvivia.kakh.utils.SnackBar;
import com.cyvivia.kakh.utils.SnackBarWithButton;
import com.cyvivia.kakh.view.adapters.ChannelAdapter;
import com.cyvivia.kakh.view.dialogs.ConfirmSelectDialog;
import com.cyvivia.kakh.view.dialogs.InfoDialog;
import com.cyvivia.kakh.view.dialogs.RegisterChannelDialog;
import com.cyvivia.kakh.viewmodel.ChannelViewModel;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.List;

import static android.view.View.GONE;
import static android.view.View.VISIBLE;
import static com.cyvivia.kakh.utils.Const.ID;

public class ChannelActivity extends AppCompatActivity {
    private static final String TAG = "ChannelActivity";
    private RecyclerView list;
    private TextView title, defaultText, txtUnSubscribe;
    private LinearLayout emptyList;
    private ImageView imgBack, imgOptions;
    private ChannelAdapter adapter;
    /**
     * page starts at 1 and only the scroll listener increments it; getContents always requests the
     * current value.
     */
    private int channelId, page = 1;
    /**
     * Holds the latest page response; a null next_page_url there stops further paging.
     */
    private Paginate<ChannelContent.Content> paginatedContent;
    private ChannelViewModel viewModel;
    /**
     * Blocks extra page requests while one is pending; only a successful response clears it.
     */
    private boolean isLoading = false;
    private LinearLayout loading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_channel);

        initViews();

        Bundle extra = getIntent().getExtras();
        // Without extras, no adapter, view model or content load is set up and channelId stays 0.
        if (extra != null) {
            channelId = extra.getInt(ID);
            Log.e(TAG, "onCreate: channelId " + channelId);
            setAdapter();
        }


        imgBack.setOnClickListener(view -> {
            finish();
        });

        txtUnSubscribe.setOnClickListener(v -> new ConfirmSelectDialog(ChannelActivity.this, getString(R.string.message_confirm_unsubscribe), confirmed -> {
            if (confirmed)
                unSubscribe();
        }).show());

    }

    private void setAdapter() {
        adapter = new ChannelAdapter(ChannelActivity.this);
        list.setAdapter(adapter);
        // reverseLayout true places position 0 at the bottom, with higher positions above it.
        final LinearLayoutManager layoutManager = new LinearLayoutManager(ChannelActivity.this, RecyclerView.VERTICAL, true);
        list.setLayoutManager(layoutManager);
        viewModel = new ViewModelProvider(this).get(ChannelViewModel.class);
        getContents();

        list.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // With 10 children visible from position 40 and 50 items loaded, 40 + 10 >= 50
                // triggers the next page.
                int countItem = layoutManager.getChildCount();
                int totalItem = layoutManager.getItemCount();

                int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();

                // load the next page once the end of the list is reached
                if ((countItem + firstVisibleItem) >= totalItem) {

                    if (!isLoading) {
                        if (paginatedContent.next_page_url != null) {
                            page++;
                            getContents();
                            isLoading = true;
                        }
                    }
                }
            }
        });
    }

    private void getContents() {
        loading.setVisibility(VISIBLE);
        viewModel.channelContent(channelId, page).observe(this, response -> {
            loading.setVisibility(GONE);
            if (response.success) {
                isLoading = false; // after a failed page, only the retry asks again, for that page
                paginatedContent = response.data.contents;
                adapter.setChannels(paginatedContent.data, page);
                initChannelData(response.data);
                // Only the first page decides the empty view, so an empty later page never shows
                // it.
                if (page == 1)
                    setEmptyView(response.data.contents.data);
            } else {
                Log.e("channelContent.code", "" + response.code);
                // A 403 shows RegisterChannelDialog with the channel from the response. After
                // "subscribe" or "free_subscribe" the same page reloads and the returned message
                // appears in an InfoDialog; other actions do nothing.
                if (response.code == 403)
                    new RegisterChannelDialog(this, response.data.channel, (action, message) -> {
                        if (action.equals("subscribe") || action.equals("free_subscribe")) {
                            getContents();

                        InfoDialog infoDialog = new InfoDialog(this);
                        infoDialog.show();
                        infoDialog.message(message);

                        }
                    }).show();
                else
                    new SnackBarWithButton().showSnackBar(this, response.message, () -> getContents());
            }

        });
    }

    private void initChannelData(ChannelContent data) {
        Channel channel = data.channel;

        title.setText(channel.title);
        defaultText.setText(channel.default_text);

        // The listener is replaced on every successful load, so the dialog shows the latest
        // channel data.
        imgOptions.setOnClickListener(v -> {
            InfoDialog infoDialog=new InfoDialog(this);
            infoDialog.show();
            infoDialog.channelDetails(data);
        });
    }

    private void initViews() {
        list = findViewById(R.id.recyclerMessages);
        title = findViewById(R.id.title);
        defaultText = findViewById(R.id.defaultText);
        txtUnSubscribe = findViewById(R.id.unSubscribe);
        emptyList = findViewById(R.id.null_list);
        emptyList.setVisibility(GONE);
        imgBack = findViewById(R.id.imgBack);
        imgOptions = findViewById(R.id.options);
        imgOptions.setColorFilter(ContextCompat.getColor(G.context, R.color.colorWhite));
        loading = findViewById(R.id.loading);
        loading.setBackgroundColor(ContextCompat.getColor(this, R.color.colorLoadingBackground));
    }

    private void unSubscribe() {
        PleaseWaitDialog.getInstance().show(this);
        // On success, a toast shows the server message and RESULT_OK is set before closing.
        viewModel.unSubscribe(channelId).observe(this, response -> {
            PleaseWaitDialog.getInstance().dismiss();
            if (response.success) {
                Toast.makeText(this, response.message, Toast.LENGTH_SHORT).show();
                setResult(RESULT_OK);
                finish();
            } else {
                SnackBar.getInstance().showErrorSnackBar(this, response.message);
            }
        });
    }

    private void setEmptyView(List<ChannelContent.Content> content) {
        emptyList.setVisibility(GONE);
        if (content.size() == 0) {
            emptyList.setVisibility(VISIBLE);
        } else {
            emptyList.setVisibility(GONE);
            // After 200 ms the list is shown and scrolled to position 0, which the reversed layout
            // places at the bottom.
            new Handler().postDelayed(() -> {
                list.setVisibility(VISIBLE);
                list.scrollToPosition(0);
            }, 200L);
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with ViewPump so inflated views pass through its interceptors.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }
}
