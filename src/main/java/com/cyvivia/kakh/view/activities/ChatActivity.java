/*
 * Shows the chat thread of one class: the class id comes from the launch extras, message history
 * is loaded page by page through ChatViewModel, and the header, question and status views are
 * filled from the ClassInfo that arrives with each page. Text messages, one picked photo and
 * recorded audio are sent as multipart requests, and each successful send or delete reloads the
 * history from page 1 through setAdapter. Ending or renewing a class runs through EndClassDialog,
 * then a survey fetched from StatsViewModel, then ChatViewModel.endClass, with optionType
 * recording which of the two was chosen. SharedPref.isChatRun holds the class id while the screen
 * is resumed and is reset to 0 on pause, stop, destroy and back.
 */
package com.cyvivia.kakh.view.activities;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.widget.NestedScrollView;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.amulyakhare.textdrawable.TextDrawable;
import com.amulyakhare.textdrawable.util.ColorGenerator;
import com.cyvivia.kakh.R;
import com.cyvivia.kakh.remote.data.models.ClassInfo;
import com.cyvivia.kakh.remote.data.models.Message;
import com.cyvivia.kakh.remote.data.models.Paginate;
import com.cyvivia.kakh.remote.data.models.QuestionPic;
import com.cyvivia.kakh.remote.data.models.Stats;
import com.cyvivia.kakh.utils.Const;
import com.cyvivia.kakh.utils.G;
import com.cyvivia.kakh.utils.MultiPart;
import com.cyvivia.kakh.utils.SharedPref;
import com.cyvivia.kakh.utils.SnackBar;
import com.cyvivia.kakh.utils.SnackBarWithButton;
import com.cyvivia.kakh.utils.interfaces.FileUploadCallback;
import com.cyvivia.kakh.utils.interfaces.Survey;
import com.cyvivia.kakh.view.adapters.MessagesAdapter;
import com.cyvivia.kakh.view.adapters.QuestionPicPreviewAdapter;
import com.cyvivia.kakh.view.dialogs.AddPaymentDialog;
import com.cyvivia.kakh.view.dialogs.EndClassDialog;
import com.cyvivia.kakh.view.dialogs.ImagePreviewDialog;
import com.cyvivia.kakh.view.dialogs.InfoDialog;
import com.cyvivia.kakh.view.dialogs.RecordingDialog;
import com.cyvivia.kakh.view.dialogs.SurveyDialog;
import com.cyvivia.kakh.viewmodel.ChatViewModel;
import com.cyvivia.kakh.viewmodel.PaymentViewModel;
import com.cyvivia.kakh.viewmodel.StatsViewModel;
import com.cyvivia.kakh.viewmodel.TeacherViewModel;

import droidninja.filepicker.FilePickerBuilder;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

import uk.co.deanwild.materialshowcaseview.MaterialShowcaseSequence;
import uk.co.deanwild.materialshowcaseview.ShowcaseConfig;

public class ChatActivity extends AppCompatActivity implements View.OnClickListener,
        NestedScrollView.OnScrollChangeListener, TextWatcher, Survey, FileUploadCallback {

    private TextView txtTitle;
    private TextView txtName;
    private TextView questionTitle;
    private TextView questionDetails;
    private RecyclerView questionPicList;
    private TextView pinQuestionTitle;
    private TextView pinQuestionDetails;
    private RecyclerView list;
    private EditText edtMessage;
    private LinearLayout loading;
    private ImageButton btnSend;
    private ImageButton btnAttachment;
    private NestedScrollView nestedScroll;
    private ImageButton btnCamera;
    private RelativeLayout layoutPinnedQuestion;
    private ImageView options;
    private ImageView favourite;
    private ImageView more;
    private TextView classDetails;
    private TextView repeatClass;
    private TextView endClass;
    private TextView complainRequest;
    private ImageButton btnRecordVoice;
    private View viewStatus;
    private ImageView imgBack;
    private ImageView imgCode;


    private MessagesAdapter adapter;
    /**
     * Paginate from the most recent history response; onScrollChange reads its next_page_url to
     * decide whether another page exists.
     */
    private Paginate<Message> chatPaginate;
    private EndClassDialog endClassDialog;
    private SharedPref sharedPref;
    private ChatViewModel chatViewModel;
    private TeacherViewModel teacherViewModel;
    private QuestionPicPreviewAdapter galleryPreviewAdapter;
    private ProgressDialog pDialog;
    /**
     * Either "finish" or "repeat", set when the user confirms in EndClassDialog and read in add()
     * once the server has ended the class.
     */
    private String optionType;
    /**
     * The page starts at 1, each reload starts it again, and only reaching the bottom of the scroll
     * advances it.
     */
    private int page = 1;
    /**
     * Handed to the photo picker as its preselection and replaced by the picker's result; only the
     * first entry is previewed and uploaded.
     */
    private ArrayList<String> photoPaths = new ArrayList<>();
    /**
     * Handed to the document picker as its preselection and replaced by its result in
     * onActivityResult.
     */
    private ArrayList<String> docPaths = new ArrayList<>();
    /**
     * Replaced by each history response, so every page reload refreshes title, status, favourite
     * flag and images.
     */
    private ClassInfo classInfo = new ClassInfo();
    /**
     * Accumulates messages across pages; chatHistory replaces it with a new list when page is 1.
     */
    private List<Message> messages = new ArrayList<>();
    /**
     * Stays 0 until onCreate or the broadcast receiver reads Const.ID from the extras; it is sent
     * with every chat request.
     */
    private int classId = 0;
    /**
     * Static path shared between recordAudioClicked and the recorder's after-record callback,
     * which uploads the file found there.
     */
    private static String audioFileName;
    /**
     * Question images for the gallery; chatHistory clears it before every request so getGalleries
     * does not add the same images again.
     */
    private ArrayList<QuestionPic> pics = new ArrayList<>();
    private List<Stats.Survey> surveries = new ArrayList<>();
    /**
     * Survey ids sent to endClass; cleared when the user confirms ending or renewing, then filled
     * in add().
     */
    private List<Integer> surveiesId = new ArrayList<>();
    /**
     * On a broadcast with action "unique_name", reads the id from getIntent(), the intent that
     * launched this activity, not from the received intent, and reloads the history from page 1.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                classId = extras.getInt(Const.ID, 0);
                setAdapter();
            }

        }
    };

    @Override
    public void onResume() {
        // The receiver is registered only while the activity is resumed, matching the unregister
        // call in onPause.
        super.onResume();
        // Register receiver
        IntentFilter filter = new IntentFilter("unique_name");
        registerReceiver(mMessageReceiver, filter);
        // Records the class whose chat is in the foreground; every exit path below writes 0 back.
        sharedPref.isChatRun(classId);

    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(mMessageReceiver);
        sharedPref.isChatRun (0);
    }

    @Override
    protected void onStop() {
        super.onStop();
        sharedPref.isChatRun (0);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        sharedPref.isChatRun (0);
    }

    public void cancelNotification(Context ctx, int notificationId) {
        // The notification with the current classId is cancelled, so classId has to be read before
        // this is called.
        NotificationManager notificationManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(classId);

    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        sharedPref.isChatRun (0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_messages);
        // FLAG_SECURE blocks screenshots and hides the window content in the recent-apps view.
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE);
        // initViews must run first because setAdapter and chatHistory use list, loading and the
        // other views it looks up.
        initViews();
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            classId = extras.getInt(Const.ID, 0);
            int notificationId = extras.getInt(Const.NOTIFICATION_ID, 0);
            // Only a positive notification id leads to a cancel; 0 is the default when the extra
            // is missing.
            if (notificationId > 0) {
                cancelNotification(G.context, notificationId);
            }
        }
        // Loads page 1 even when there are no extras, in which case classId is still 0.
        setAdapter();
    }

    private void initViews() {
        // Besides the view lookups, this creates SharedPref, the upload ProgressDialog and
        // TeacherViewModel, which later methods use without null checks.
        sharedPref = new SharedPref(this);
        pDialog = new ProgressDialog(this);
        teacherViewModel = new ViewModelProvider(this).get(TeacherViewModel.class);
        viewStatus = findViewById(R.id.viewStatus);
        txtTitle = findViewById(R.id.txtTitle);
        txtName = findViewById(R.id.txtName);
        questionTitle = findViewById(R.id.questionTitle);
        questionDetails = findViewById(R.id.descriptionQuestion);
        questionPicList = findViewById(R.id.picsLis);
        pinQuestionTitle = findViewById(R.id.pinQuestionTitle);
        pinQuestionDetails = findViewById(R.id.pinQuestionDetils);
        list = findViewById(R.id.recyclerMessages);
        loading = findViewById(R.id.loading);
        loading.setBackgroundColor(ContextCompat.getColor(this, R.color.colorLoadingBackground));
        edtMessage = findViewById(R.id.edtChatText);
        nestedScroll = findViewById(R.id.nestedScroll);
        favourite = findViewById(R.id.favourite);
        imgCode = findViewById(R.id.imgCode);
        imgBack = findViewById(R.id.imgBack);
        layoutPinnedQuestion = findViewById(R.id.layoutPinnedQuestion);
        btnCamera = findViewById(R.id.btnCamera);
        btnAttachment = findViewById(R.id.btnAttachment);
        endClass = findViewById(R.id.endClass);
        repeatClass = findViewById(R.id.repeatClass);
        complainRequest = findViewById(R.id.complaintRequest);
        classDetails = findViewById(R.id.classDetails);
        btnRecordVoice = findViewById(R.id.btnVoiceRecord);
        btnSend = findViewById(R.id.btnSend);
        more = findViewById(R.id.more);
        options = findViewById(R.id.options);
        // The options button is wired in onClickListener but stays hidden, and onClick has no case
        // for it.
        options.setVisibility(View.GONE);
        // The hint sequence and the listeners are set up once, after every view reference has been
        // assigned.
        help();
        onClickListener();
    }

    private void help() {

        // The hints point at the favourite, end, repeat and details controls in that order, each
        // dismissed with the got_it button.
        ShowcaseConfig config = new ShowcaseConfig();
        config.setDelay(100);
        config.setMaskColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
        // The string id is the key under which the library stores progress through this sequence,
        // so changing it makes the hints appear again.
        MaterialShowcaseSequence sequence = new MaterialShowcaseSequence(this, "show_case_chat");
        sequence.setConfig(config);
        sequence.addSequenceItem(findViewById(R.id.favourite),
                "مدرس موردنظر را به لیست علاقمندی های شما اضافه می کند\n", getString(R.string.got_it));
        sequence.addSequenceItem(findViewById(R.id.endClass),
                "با استفاده از این گزینه میتوانید کلاس را پایان دهید\n", getString(R.string.got_it));
        sequence.addSequenceItem(findViewById(R.id.repeatClass),
                "با استفاده از این گزینه میتوانید کلاس را تمدید کنید\n", getString(R.string.got_it));
        sequence.addSequenceItem(findViewById(R.id.classDetails),
                "این گزینه اطلاعات بیشتری از کلاس را در اختیار شما قرار می دهد\n", getString(R.string.got_it));
        sequence.start();
    }


    /**
     * Converts each ClassInfo image into a QuestionPic, appends it to pics and sets a new preview
     * adapter; an empty list changes nothing here, because initData hides the gallery in that
     * case.
     */
    private void getGalleries(List<ClassInfo.Images> images) {

        if (images.size() > 0) {

            questionPicList.setVisibility(View.VISIBLE);
            for (int i = 0; i < images.size(); i++) {
                pics.add(
                        new QuestionPic(
                                images.get(i).id,
                                images.get(i).image_url));

            }
            galleryPreviewAdapter = new QuestionPicPreviewAdapter(this, pics);
            questionPicList.setAdapter(galleryPreviewAdapter);
        }
    }

    private void onClickListener() {
        // Every clickable view routes to onClick, the scroll view to onScrollChange and the text
        // field to the TextWatcher methods below.
        nestedScroll.setOnScrollChangeListener(this);
        layoutPinnedQuestion.setOnClickListener(this);
        edtMessage.addTextChangedListener(this);
        btnCamera.setOnClickListener(this);
        btnAttachment.setOnClickListener(this);
        btnRecordVoice.setOnClickListener(this);
        imgBack.setOnClickListener(this);
        options.setOnClickListener(this);
        favourite.setOnClickListener(this);
        btnSend.setOnClickListener(this);
        findViewById(R.id.layoutQuestion).setOnClickListener(this);
        more.setOnClickListener(this);
        // The more button gets a listener but is hidden at once, so only the other InfoDialog
        // triggers are reachable.
        more.setVisibility(View.GONE);
        classDetails.setOnClickListener(this);
        endClass.setOnClickListener(this);
        repeatClass.setOnClickListener(this);
        complainRequest.setOnClickListener(this);
        findViewById(R.id.touch).setOnClickListener(this);
    }

    /**
     * Restarts at page 1 with a new, empty adapter; ViewModelProvider returns the same
     * ChatViewModel instance on each call within this activity.
     */
    private void setAdapter() {
        page = 1;
        adapter = new MessagesAdapter(this);
        list.setAdapter(adapter);
        chatViewModel = new ViewModelProvider(this).get(ChatViewModel.class);
        chatHistory();
    }

    private void chatHistory() {
        // The complaint controls are hidden before each load; initData shows them again through
        // endedClass when the class is finished.
        complainRequest.setVisibility(View.GONE);
        findViewById(R.id.viewComplaint).setVisibility(View.GONE);
        if (pics != null) {
            pics.clear();
        }
        loading.setVisibility(View.VISIBLE);
        // Each call observes a new LiveData for (classId, page); the loading view also acts as the
        // guard that stops onScrollChange from asking for a second page at the same time.
        chatViewModel.chatHistory(classId, page).observe(this, response -> {
            loading.setVisibility(View.GONE);
            if (response.success) {
                chatPaginate = response.data.chats;
                // Page 1 starts the list again; a later page joins below the messages shown.
                if (page == 1) messages = new ArrayList<>();
                messages.addAll(chatPaginate.data);
                classInfo = response.data.classInfo;
                initData();
                // The delete callback removes a message on the server and then reloads everything
                // from page 1 instead of removing the row locally.
                adapter.setMessages(messages,
                        id -> chatViewModel.deleteMessageFromChat(id)
                                .observe(this, deleted -> setAdapter()));
                setEmptyView(messages);
            } else {
                // The retry button repeats the same request with the current page value.
                SnackBarWithButton.getInstance().showSnackBar(this, response.message,
                        this::chatHistory);
            }
        });

    }

    /**
     * Shows the empty placeholder for an empty list; otherwise scrolls the outer scroll view down
     * to the last message.
     */
    private void setEmptyView(List<Message> messages) {

        if (messages.size() == 0) {
            findViewById(R.id.null_list).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.null_list).setVisibility(View.GONE);
            // Posting defers the measurement until after layout, when the list has created its
            // child rows.
            nestedScroll.post(() -> {
                // The target is the last row's y inside the list plus the list's y inside the
                // scroll content; for example, a row at 1800 in a list at 400 gives 2200.
                float targetY = list.getChildAt(messages.size() - 1).getY() + list.getY();
                // fling(0) stops any fling still running so that smoothScrollTo starts from a
                // resting position.
                nestedScroll.fling(0);
                nestedScroll.smoothScrollTo(0, (int) targetY);
            });

        }
    }

    private void initData() {
        // The id from the extras replaces whatever id the server sent, so the badge and the
        // complaint screen show the id that was requested.
        classInfo.id = classId;
        // The badge text is the class id on a round shape; its colour is picked at random on each
        // call, so it can change on every reload.
        TextDrawable drawable = TextDrawable.builder()
                .beginConfig()
                .useFont(ResourcesCompat.getFont(G.context, R.font.font_vazir_medium))
                .fontSize(42)
                .endConfig()
                .buildRound(String.valueOf(classInfo.id), ColorGenerator.MATERIAL.getRandomColor());
        imgCode.setImageDrawable(drawable);
        // A null or empty title or body hides its view; the pinned header below still gets the raw
        // values.
        if (classInfo.title != null && !classInfo.title.equals("")) {
            questionTitle.setText(classInfo.title);
        } else {
            questionTitle.setVisibility(View.GONE);
        }
        if (classInfo.body != null && !classInfo.body.equals("")) {
            questionDetails.setText(classInfo.body);
        } else {
            questionDetails.setVisibility(View.GONE);
        }
        pinQuestionTitle.setText(classInfo.title);
        pinQuestionDetails.setText(classInfo.body);
        txtName.setText(classInfo.course);
        txtTitle.setText(getString(R.string.teacher_) + classInfo.teacher_name);
        txtTitle.setVisibility(View.GONE);
        // A teacher_id of 0 hides the favourite heart, but the doing and finished cases below set
        // it visible again.
        if(classInfo.teacher_id ==0){
        favourite.setVisibility(View.GONE);
        }else {
            if (classInfo.favorite) {
                favourite.setImageResource(R.mipmap.heart_red);
            }else {
                favourite.setImageResource(R.mipmap.heart_white);
            }
        }
        // When images exist, the pinned header's detail line shows the gallery string instead of
        // the body text.
        if (classInfo.images.size() > 0) {
            getGalleries(classInfo.images);
            pinQuestionDetails.setText(R.string.qalley_pic);
        } else {
            questionPicList.setVisibility(View.GONE);
        }
        // Other status strings leave the indicator and controls as they are.
        switch (classInfo.status) {
            case "init":
            // Init and pending show orange, disable the controller view and show a snackbar saying
            // chat is not allowed yet.
            case "pending":
                viewStatus.setBackground(G.context.getResources().getDrawable(R.drawable.circle_status_orange));
                findViewById(R.id.controller).setEnabled(false);
                SnackBar.getInstance().showSnackBar(this, getString(R.string.not_permission_for_chat));
                findViewById(R.id.controller).setEnabled(false);
                break;
            case "doing":
                viewStatus.setBackground(G.context.getResources().getDrawable(R.drawable.circle_status_green));
                favourite.setVisibility(View.VISIBLE);
                findViewById(R.id.controller).setEnabled(true);
                break;
            // A finished class turns red, locks the input controls through endedClass, shows the
            // finish text and removes the controller view.
            case "finished":
                viewStatus.setBackground(G.context.getResources().getDrawable(R.drawable.circle_status_red));
                endedClass();
                favourite.setVisibility(View.VISIBLE);
                findViewById(R.id.finishText).setVisibility(View.VISIBLE);
                findViewById(R.id.edtChatText).setEnabled(false);
                findViewById(R.id.btnCamera).setEnabled(false);
                findViewById(R.id.btnVoiceRecord).setEnabled(false);
                findViewById(R.id.controller).setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Disables every input and send control, shows the complaint and repeat options and hides the
     * end option with its divider.
     */
    private void endedClass() {
        edtMessage.setEnabled(false);
        btnAttachment.setEnabled(false);
        btnCamera.setEnabled(false);
        btnRecordVoice.setEnabled(false);
        btnSend.setEnabled(false);
        complainRequest.setVisibility(View.VISIBLE);
        findViewById(R.id.viewComplaint).setVisibility(View.VISIBLE);
        repeatClass.setVisibility(View.VISIBLE);
        endClass.setVisibility(View.GONE);
        findViewById(R.id.viewEnd).setVisibility(View.GONE);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The more, touch, details and question areas all open the same InfoDialog with the
            // current classInfo.
            case R.id.more:
            case R.id.touch:
            case R.id.classDetails:
            case R.id.layoutQuestion:
                InfoDialog infoDialog = new InfoDialog(this);
                infoDialog.show();
                infoDialog.classDetails(classInfo);
                break;
            case R.id.repeatClass:
                finishClass("repeat");
                break;
            case R.id.endClass:
                finishClass("finish");
                break;
            case R.id.complaintRequest:
                intentComplaint();
                break;
            case R.id.btnAttachment:
                pickDocClicked();
                break;
            case R.id.btnCamera:
                pickPhotoClicked();
                break;
            case R.id.imgBack:
                finish();
                break;
            case R.id.favourite:
                // The loading view is hidden again by the add or delete callback; which call is
                // made depends on the cached favorite flag, not on the server.
                loading.setVisibility(View.VISIBLE);
                if (!classInfo.favorite) {
                    addFavourite();
                } else {
                    deleteFavourite();
                }
                break;
            case R.id.btnSend:
                sendMessage();
                break;
            case R.id.btnVoiceRecord:
                recordAudioClicked();
                break;
            case R.id.layoutPinnedQuestion:
                nestedScroll.smoothScrollTo(0, 0);
                break;
        }
    }

    private void intentComplaint() {
        // Opens the complaint form in "add" mode for this class, passing its id and course name.
        startActivity(new Intent(this, NewComplaintActivity.class)
                .putExtra(Const.CLASS_ID, classInfo.id)
                .putExtra(Const.CLASS_NAME, classInfo.course)
                .putExtra(Const.TYPE, "add"));

    }

    /**
     * "finish" always asks for confirmation and then runs the survey. "repeat" does the same while
     * the class is doing, so it is ended before renewal; a finished class is renewed at once
     * without a survey, and any other status does nothing.
     */
    private void finishClass(String status) {

        switch (status) {
            case "finish":
                endClassDialog = new EndClassDialog(ChatActivity.this, "finish", item -> {
                    // "end" is the dialog's confirm value; any other value just closes the dialog.
                    if (item.equals("end")) {
                        surveiesId.clear();
                        optionType = "finish";
                        surveyList();
                    } else {
                        endClassDialog.dismiss();
                    }
                });
                endClassDialog.show();
                break;
            case "repeat":
                if (classInfo.status.equals("doing")) {
                    endClassDialog = new EndClassDialog(ChatActivity.this, "repeat", item -> {
                        if (item.equals("end")) {
                            surveiesId.clear();
                            optionType = "repeat";
                            surveyList();
                        } else {
                            endClassDialog.dismiss();
                        }
                    });
                    endClassDialog.show();

                }else if (classInfo.status.equals("finished")) {
                    repeatClass();
                }
            break;
        }
    }

    private void deleteFavourite() {
        // On success the heart and the cached flag turn to not-favourite; on failure both stay as
        // they were and the server message is shown.
        teacherViewModel.deleteFavourite(classInfo.teacher_id).observe(this, response -> {
            loading.setVisibility(View.GONE);
            if (response.success) {
                SnackBar.getInstance().showSnackBar(this, getString(R.string.teacher_remove_fav));
                favourite.setImageResource(R.mipmap.heart_white);
                classInfo.favorite = false;
            } else {
                SnackBar.getInstance().showSnackBar(this, response.message);
            }
        });
    }

    private void addFavourite() {
        // Mirrors deleteFavourite: success turns the heart red and sets the cached flag, failure
        // shows the server message.
        teacherViewModel.addFavourite(classInfo.teacher_id).observe(this, response -> {
            loading.setVisibility(View.GONE);
            if (response.success) {
                SnackBar.getInstance().showSnackBar(this, getString(R.string.teacher_add_fav));
                favourite.setImageResource(R.mipmap.heart_red);
                classInfo.favorite = true;
            } else {
                SnackBar.getInstance().showSnackBar(this, response.message);
            }
        });

    }

    /**
     * Fetches the survey texts and opens SurveyDialog with this activity as its Survey callback,
     * so the user's answers arrive in add().
     */
    private void surveyList() {
        loading.setVisibility(View.VISIBLE);
        new ViewModelProvider(this).get(StatsViewModel.class)
                .getStats().observe(this, response -> {
            loading.setVisibility(View.GONE);
            if (!response.success) {
                SnackBar.getInstance().showSnackBar(this, response.message);
            } else {
                surveries = response.data.survey_texts;
                SurveyDialog dialog = new SurveyDialog(this, classInfo.teacher_code, this);
                dialog.show();
                dialog.setSurveryList(surveries);

            }
        });

    }

    @AfterPermissionGranted(Const.RC_PHOTO_PICKER_PERM)
    private void pickPhotoClicked() {
        // Storage permission alone is enough to open the picker; when it is missing, storage and
        // camera are requested together, and the annotation calls this method again once both are
        // granted.
        if (EasyPermissions.hasPermissions(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            onPickPhoto();
        } else {
            EasyPermissions.requestPermissions(this, getString(R.string.rationale_photo_picker), Const.RC_PHOTO_PICKER_PERM,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        }
    }

    /**
     * The annotation value has to stay equal to the request code below.
     */
    @AfterPermissionGranted(Const.RC_FILE_PICKER_PERM)
    public void pickDocClicked() {
        // The result of this picker arrives in onActivityResult and only refills docPaths.
        if (EasyPermissions.hasPermissions(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            onPickDoc();
        } else {
            EasyPermissions.requestPermissions(this, getString(R.string.rationale_doc_picker), Const.RC_FILE_PICKER_PERM,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
    }

    private void onPickPhoto() {
        // Picking is capped at Const.MAX_FILE_COUNT, starts from the current photoPaths and offers
        // the camera; the selection returns through onActivityResult.
        FilePickerBuilder.getInstance().setMaxCount(Const.MAX_FILE_COUNT)
                .setSelectedFiles(photoPaths)
                .enableCameraSupport(true)
                .setActivityTheme(R.style.LibAppTheme)
                .pickPhoto(this);

    }

    private void onPickDoc() {

        // Two extra file groups are offered: ZIP covering zip and rar, and PDF with its own icon,
        // next to the picker's standard document types.
        String[] zipExtensions = {"zip", "rar"};
        String[] pdfExtensions = {"pdf"};

        FilePickerBuilder.getInstance().setMaxCount(Const.MAX_FILE_COUNT)
                .setSelectedFiles(docPaths)
                .setActivityTheme(R.style.LibAppTheme)
                .addFileSupport("ZIP", zipExtensions)
                .addFileSupport("PDF", pdfExtensions, R.drawable.pdf_blue)
                .enableDocSupport(true)
                .pickFile(this);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            // photo picker result
            case 233:
                // A successful result replaces the previous selection; requireNonNull throws if
                // the result intent has no list under the expected key.
                if (resultCode == Activity.RESULT_OK && data != null) {
                    photoPaths.clear();
                    photoPaths.addAll(Objects.requireNonNull(
                            data.getStringArrayListExtra("SELECTED_PHOTOS")));
                    // The preview opens only after a photo pick, and the upload starts from the
                    // preview's callback.
                    showPhotoPreviewDialog();
                }
                break;
            // document picker result
            case 234:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    docPaths.clear();
                    docPaths.addAll(Objects.requireNonNull(
                            data.getStringArrayListExtra("SELECTED_DOCS")));
                }
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarding the result lets EasyPermissions run the matching @AfterPermissionGranted
        // method.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets ViewPump's inflation interceptors apply to this
        // activity's views.
        super.attachBaseContext(
                ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

        // Non-empty text swaps the camera button for the send button, so the send button cannot be
        // pressed with empty text; clearing the field after a send swaps them back.
        if (s.length() > 0) {
            btnSend.setVisibility(View.VISIBLE);
            findViewById(R.id.btnCamera).setVisibility(View.GONE);
        } else {
            btnSend.setVisibility(View.GONE);
            findViewById(R.id.btnCamera).setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {

        // The pinned question appears once the scroll passes the question block's height and hides
        // only at the very top; with a height of 300, scrolling to 350 shows it, 200 leaves it
        // shown and 0 hides it.
        if (scrollY > findViewById(R.id.layoutQuestion).getMeasuredHeight()) {
            layoutPinnedQuestion.setVisibility(View.VISIBLE);
        } else if (scrollY == 0) {
            layoutPinnedQuestion.setVisibility(View.INVISIBLE);
        }
        // The message list sits at full height in this scroll view, so its own scroll never moves;
        // the scroll view's bottom is the list's bottom. A null next_page_url marks the last page,
        // and no page is asked for while one is loading.
        if (!v.canScrollVertically(1) && loading.getVisibility() != View.VISIBLE
                && chatPaginate != null && chatPaginate.next_page_url != null) {
            // The page is advanced before the request, and chatHistory appends the result because
            // page is no longer 1.
            page++;
            chatHistory();
        }
    }

    /**
     * The annotation value must equal the request code used below.
     */
    @AfterPermissionGranted(Const.RC_RECORD_AUDIO_PERM)
    private void recordAudioClicked() {
        // Every recording uses the same file in the external cache directory; requireNonNull
        // throws if that directory is unavailable.
        audioFileName = Objects.requireNonNull(this.getExternalCacheDir()).getAbsolutePath() +
                getString(R.string.default_audio_name);
        if (EasyPermissions.hasPermissions(this, Manifest.permission.RECORD_AUDIO)) {
            // After recording, the file is uploaded as an "audio" message.
            new RecordingDialog(this, audioFileName)
                    .onAfterRecordListener(() -> sendFile(audioFileName, "audio"))
                    .show();
        } else {
            EasyPermissions.requestPermissions(this, getString(R.string.rationale_voice_recorder),
                    Const.RC_RECORD_AUDIO_PERM, Manifest.permission.RECORD_AUDIO);
        }
    }

    private void showPhotoPreviewDialog() {
        // Only the first selected photo is shown and, on confirmation, uploaded as an "image"
        // message.
        new ImagePreviewDialog(this, "upload", photoPaths.get(0),
                response -> sendFile(photoPaths.get(0), "image"))
                .show();
    }

    private void sendMessage() {
        // A text message is three text parts with no file part; all values are sent as they stand,
        // including the field's text.
        MultiPart multiPart = new MultiPart();
        RequestBody classId = multiPart.getRequestBody(String.valueOf(this.classId));
        RequestBody message = multiPart.getRequestBody(edtMessage.getText().toString());
        RequestBody type = multiPart.getRequestBody("text");
        loading.setVisibility(View.VISIBLE);
        // The send button stays disabled until the response arrives, so repeated taps do not send
        // the same text twice.
        findViewById(R.id.btnSend).setEnabled(false);
        HashMap<String, RequestBody> data = new HashMap<>();
        data.put("class_id", classId);
        data.put("message", message);
        data.put("message_type", type);
        chatViewModel.sendMessageInChat(data, null)
                .observe(this, response -> {
                    findViewById(R.id.btnSend).setEnabled(true);
                    loading.setVisibility(View.GONE);
                    if (response.success) {
                        // On success the history reloads from page 1 and the field is cleared.
                        setAdapter();
                        edtMessage.setText("");
                    } else {
                        SnackBar.getInstance().showErrorSnackBar(this, response.message);
                    }
                });
    }

    /**
     * Uploads a file together with whatever text is in the field; MultiPart receives this activity
     * as its FileUploadCallback, so progress reaches onProgressUpdate while the request runs.
     */
    private void sendFile(String path, String type) {
        showProgress(getString(R.string.uploading));
        MultiPart multiPart = new MultiPart("message", path, type, this);
        MultipartBody.Part message = multiPart.getMultipart();
        RequestBody messageType = multiPart.getRequestBody(type);
        RequestBody classId = multiPart.getRequestBody(String.valueOf(this.classId));
        RequestBody messageBody = multiPart.getRequestBody(edtMessage.getText().toString());
        HashMap<String, RequestBody> data = new HashMap<>();
        data.put("class_id", classId);
        data.put("message", messageBody);
        data.put("message_type", messageType);
        chatViewModel.sendMessageInChat(data, message)
                .observe(this, response -> {
                    // The progress dialog closes on both outcomes; success shows a toast, reloads
                    // page 1 and clears the field, and failure shows the server message in a
                    // toast.
                    hideProgress();
                    if (response.success) {
                        onSuccess(getString(R.string.success_upload));
                        setAdapter();
                        edtMessage.setText("");
                    } else {
                        Toast.makeText(this, response.message, Toast.LENGTH_LONG).show();
                    }
                });
    }

    @Override
    public void onProgressUpdate(int percentage) {
        // The percentage feeds the horizontal dialog that showProgress sets to a maximum of 100.
        updateProgress(percentage, getString(R.string.uploading), "");
    }

    @Override
    public void onSuccess(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onError(String error) {

    }

    public void updateProgress(int progress, String titleData, String message) {
        pDialog.setTitle(titleData);
        // An empty message string clears the dialog's message line during the upload.
        pDialog.setMessage(message);
        pDialog.setProgress(progress);
    }

    @Override
    public void add(List<Stats.Survey> survies, int rating) {
        // Appends the ids of the chosen survey items to surveiesId, which finishClass cleared when
        // the user confirmed.
        for (int x = 0; x < survies.size(); x++) {
            surveiesId.add(survies.get(x).id);
        }

        loading.setVisibility(View.VISIBLE);
        chatViewModel.endClass(classId, surveiesId, rating).observe(this, response -> {
            loading.setVisibility(View.GONE);
            if (response.success) {
                // After a successful end, a 2000 ms delay leaves the snackbar visible before
                // leaving for the class list or starting renewal.
                Handler handler = new Handler();
                handler.postDelayed(() -> {
                    if (optionType.equals("finish")) {
                        intentClassList();
                    } else if (optionType.equals("repeat")) {
                        repeatClass();
                    }
                }, 2000);
            }
            // The server message is shown for both success and failure.
            SnackBar.getInstance().showSnackBar(this, response.message);
        });
    }


    /**
     * Asks the server to renew the class; success shows a confirmation whose close button leads to
     * the class list.
     */
    public void repeatClass() {
        loading.setVisibility(View.VISIBLE);
        Log.e("classId", " s " + classId);
        chatViewModel.repeatClass(classId).observe(this, response -> {

            loading.setVisibility(View.GONE);
            if (response.success) {
                InfoDialog infoDialog = new InfoDialog(this);
                infoDialog.show();
                infoDialog.teacherFound(getString(R.string.request_successfull),
                        getString(R.string.please_wait_for_answer));
                infoDialog.close.setOnClickListener(view -> intentClassList());
            } else {
                InfoDialog infoDialog = new InfoDialog(this);
                infoDialog.show();
                infoDialog.teacherFound("", response.message);
                // On failure the close button is relabelled to charge the wallet and opens the
                // payment dialog.
                infoDialog.close.setText(getString(R.string.charge_wallet));
                infoDialog.close.setOnClickListener(view -> {
                    infoDialog.dismiss();
                    chargeWallet();

                });
                // For response code 417 that button is hidden, leaving only the server message.
                if (response.code == 417) {
                    infoDialog.close.setVisibility(View.GONE);
                }


            }
        });
    }

    private void chargeWallet() {
        // The payment dialog starts from the balance held in SharedPref; on success the returned
        // redirect URL opens in an external viewer through ACTION_VIEW.
        new AddPaymentDialog(ChatActivity.this, sharedPref.userBalance()
                , (giftCode, amount) -> {
            loading.setVisibility(View.VISIBLE);
            new ViewModelProvider(ChatActivity.this).get(PaymentViewModel.class)
                    .addPayment(giftCode
                            , amount).observe(ChatActivity.this, response -> {
                loading.setVisibility(View.GONE);

                if (response.success) {
                    startActivity(new Intent(Intent.ACTION_VIEW)
                            .setData(Uri.parse(response.data.redirectUrl)));
                    Log.e("responseDataObject", ":" + response.data.redirectUrl);
                } else {
                    SnackBar.getInstance().showSnackBar(ChatActivity.this, response.message);

                }
            });
        }).show();
    }

    private void intentClassList() {
        // CLEAR_TOP removes activities above an existing ClassesActivity in the task, and finish()
        // then closes this chat as well.
        startActivity(new Intent(ChatActivity.this, ClassesActivity.class)
                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        finish();
    }


    public void showProgress(String message) {
        try {
            // The dialog cannot be cancelled by the user; if it is already showing, it is
            // dismissed and shown again with the new title and message.
            pDialog.setCancelable(false);
            pDialog.setTitle(getString(R.string.please_wait));
            pDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            pDialog.setMax(100);
            pDialog.setMessage(message);
            if (pDialog.isShowing())
                pDialog.dismiss();
            pDialog.show();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void hideProgress() {

        try {

            // Dismisses only a showing dialog; an exception is printed and swallowed, as in
            // showProgress.
            if (pDialog.isShowing())
                pDialog.dismiss();


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
