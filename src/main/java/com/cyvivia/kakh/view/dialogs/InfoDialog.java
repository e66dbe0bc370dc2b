/*
 * Builds one centered, title-less dialog whose single text view is filled by whichever content
 * method the caller picks: inbox message, teacher-found notice, plain message, class details,
 * channel details or a help text. Each content method first sets the card's size through the
 * shared dialog view, then writes into the shared info text view. These views are assigned only in
 * onCreate, which Dialog.show() triggers, so a content method may run only after show(). The help
 * variant also replaces the close button's handler so that it asks for camera, audio and storage
 * permissions.
 */
package com.cyvivia.kakh.view.dialogs;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.cyvivia.kakh.R;
import com.cyvivia.kakh.remote.data.models.Channel;
import com.cyvivia.kakh.remote.data.models.ChannelContent;
import com.cyvivia.kakh.remote.data.models.ClassInfo;
import com.cyvivia.kakh.remote.data.models.QuestionPic;
import com.cyvivia.kakh.utils.ConvertDate;
import com.cyvivia.kakh.utils.G;
import com.cyvivia.kakh.utils.SharedPref;
import com.cyvivia.kakh.utils.TimeAgo;
import com.cyvivia.kakh.view.adapters.QuestionPicPreviewAdapter;
import com.willy.ratingbar.ScaleRatingBar;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

public class InfoDialog extends Dialog implements EasyPermissions.PermissionCallbacks, EasyPermissions.RationaleCallbacks {
    /**
     * Request code handed to EasyPermissions in help(); it is never compared in the callbacks
     * below, which all simply dismiss.
     */
    private static final int RC_CAMERA_AND_STORAGE = 124;

    public RelativeLayout dialog;
    private TextView info;
    private ScaleRatingBar ratingBar;
    public Button close;
    private Activity context;

    /**
     * Filled by getGalleries and never cleared, so calling classDetails again on the same instance
     * adds the new images after the old ones.
     */
    private ArrayList<QuestionPic> pics = new ArrayList<>();
    private QuestionPicPreviewAdapter galleryPreviewAdapter;

    public InfoDialog(Activity activity) {
        super(activity);
        context = activity;
    }

    /**
     * Shows the title at full size, a blank line, then the body smaller and in the secondary text
     * color; the card is 280sdp wide and 420sdp tall.
     */
    public void getInbox(String title, String body) {
        Log.e("getInbox", "yes");
        dialog.setLayoutParams(new FrameLayout.LayoutParams((int) context.getResources().getDimension(R.dimen._280sdp),
                (int) context.getResources().getDimension(R.dimen._420sdp)));
        info.setText(title);
        info.append("\n\n");
        SpannableString styledBody = new SpannableString(body);
        // The 0.85 factor applies to the whole body, so at a 20sp text size the body draws at 17sp
        // while the title stays at 20sp.
        styledBody.setSpan(new RelativeSizeSpan(.85f), 0, styledBody.length(), 0);
        styledBody.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.textDarkSecondary)), 0,
                styledBody.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        info.append(styledBody);
    }

    /**
     * Same layout of title and smaller secondary-colored body as getInbox, but on a shorter 200sdp
     * card.
     */
    public void teacherFound(String title, String body) {
        Log.e("getInbox", "yes");
        dialog.setLayoutParams(new FrameLayout.LayoutParams((int) context.getResources().getDimension(R.dimen._280sdp),
                (int) context.getResources().getDimension(R.dimen._200sdp)));
        info.setText(title);
        info.append("\n\n");
        SpannableString styledBody = new SpannableString(body);
        styledBody.setSpan(new RelativeSizeSpan(.85f), 0, styledBody.length(), 0);
        styledBody.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.textDarkSecondary)), 0,
                styledBody.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        info.append(styledBody);
    }

    public void message(String title) {
        Log.e("getInbox", "yes");
        dialog.setLayoutParams(new FrameLayout.LayoutParams((int) context.getResources().getDimension(R.dimen._280sdp),
                (int) context.getResources().getDimension(R.dimen._200sdp)));
        // setText clears anything a previous content method wrote, and the leading newline pushes
        // the message one line down.
        info.setText("\n");
        info.append(title);

    }

    /**
     * Lists the question, course, teacher code, answer type, price, status, dates and teacher
     * profile, one per line. classInfo.teacher, status and images must be non-null, because they
     * are dereferenced without a check.
     */
    public void classDetails(ClassInfo classInfo) {
        dialog.setLayoutParams(new FrameLayout.LayoutParams((int) context.getResources().getDimension(R.dimen._280sdp),
                (int) context.getResources().getDimension(R.dimen._450sdp)));
        // Starts from empty text so that the appends below never add to earlier content; the title
        // line still uses setText, which has the same effect.
        info.setText("");
        if (classInfo.title != null) {
            if (!classInfo.title.equals("")) {
                info.setText("عنوان سوال: " + classInfo.title);
                info.append("\n");
            }
        }
        if (classInfo.body != null) {
            if (!classInfo.body.equals("")) {
                info.append("متن سوال: " + classInfo.body);
                info.append("\n");
            }
        }
        info.append("عنوان درس: " + classInfo.course);
        info.append("\n");
        info.append(context.getString(R.string.special_code) + classInfo.teacher_code);
        info.append("\n");
        info.append("نوع پاسخ: " + classInfo.answer_type);
        info.append("\n");
        // The price goes through the shared G.decimalFormat, and the currency word from resources
        // follows it with no space added here.
        info.append("هزینه کلاس: " + G.decimalFormat.format(classInfo.price));
        info.append(context.getString(R.string.toman));
        info.append("\n");
        // A status outside these four cases appends nothing, leaving the text ending on the
        // newline above. A null status would throw, since a switch on a String calls hashCode.
        switch (classInfo.status) {
            case "init":
                info.append("وضعیت کلاس: در انتظار تایید مدرس");
                break;
            case "pending":
                info.append("وضعیت کلاس: در انتظار تایید دانش آموز");
                break;
            case "doing":
                info.append("وضعیت کلاس: در حال برگزاری");
                break;
            case "finished":
                info.append("وضعیت کلاس: کلاس پایان یافته");
                break;
        }
        // Dates are shown as the relative text from convertDate; a value that fails to parse shows
        // the label followed by an empty string.
        if (classInfo.started_at != null) {
            info.append("\n");
            info.append("تاریخ شروع کلاس: " + convertDate(classInfo.started_at));
        }
        if (classInfo.finished_at != null) {
            info.append("\n");
            info.append("تاریخ پایان کلاس: " + convertDate(classInfo.finished_at));
        }
        if (classInfo.teacher.academic_degree != null) {
            info.append("\n");
            info.append("میزان تحصیلات: " + classInfo.teacher.academic_degree);
        }
        if (classInfo.teacher.major != null) {
            info.append("\n");
            info.append("رشته فارغ التحصیلی: " + classInfo.teacher.major);
        }
        if (classInfo.teacher.biography != null) {
            info.append("\n");
            info.append("بیوگرافی: " + classInfo.teacher.biography);
        }
        // The rating bar is changed only when the rate is not 3; in that case it is made visible,
        // filled and made unclickable, and otherwise it is left as it was.
        if (classInfo.teacher.rate != 3) {
            ratingBar.setVisibility(View.VISIBLE);
            ratingBar.setRating(classInfo.teacher.rate);
            ratingBar.setClickable(false);
        }
        info.setTextSize(15);

        // Runs last, so the pictures list sits under the finished text.
        getGalleries(classInfo.images);
    }

    /**
     * Shows the channel's title, default text, subscription start and end, price and description.
     * content.channel and content.lastSubscribe must be non-null; empty or null title, text and
     * description lines are skipped.
     */
    public void channelDetails(ChannelContent content) {
        Channel channel = content.channel;
        dialog.setLayoutParams(new FrameLayout.LayoutParams((int) context.getResources().getDimension(R.dimen._280sdp),
                (int) context.getResources().getDimension(R.dimen._450sdp)));
        info.setText("");
        if (channel.title != null) {
            if (!channel.title.equals("")) {
                info.setText("عنوان کانال: " + channel.title);
                info.append("\n");
            }
        }
        if (channel.default_text != null) {
            if (!channel.default_text.equals("")) {
                info.append("متن کانال: " + channel.default_text);
                info.append("\n");
            }
        }
        // A new ConvertDate is made for each of the two timestamps; both are formatted by its
        // getDateTime.
        info.append("شروع اشتراک: " + new ConvertDate(context).getDateTime(content.lastSubscribe.started_at));
        info.append("\n");
        info.append("پایان اشتراک: " + new ConvertDate(context).getDateTime(content.lastSubscribe.expired_at));
        info.append("\n");
        info.append(context.getString(R.string.channel_price) + G.decimalFormat.format(channel.price));
        info.append(context.getString(R.string.toman));
        info.append("\n");

        if (channel.description != null) {
            if (!channel.description.equals("")) {
                info.append("توضیحات کانال: " + channel.description);
                info.append("\n");
            }
        }
        info.setTextSize(15);
    }

    /**
     * Sets the help text and repurposes the close button. The first 75 characters keep full size
     * and default color, and the rest is drawn smaller and in the secondary color, so the title
     * must be at least 75 characters long or setSpan throws.
     */
    public void help(String title) {
        dialog.setLayoutParams(new FrameLayout.LayoutParams((int) context.getResources().getDimension(R.dimen._280sdp),
                (int) context.getResources().getDimension(R.dimen._350sdp)));
        // Overwritten by the styled setText below; only the spanned version stays on screen.
        info.setText(title);
        SpannableString styledTitle = new SpannableString(title);
        styledTitle.setSpan(new RelativeSizeSpan(.85f), 75, styledTitle.length(), 0);
        styledTitle.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.textDarkSecondary)), 75,
                styledTitle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        info.setText(styledTitle);
        close.setText(R.string.got_it_);
        // Replaces the plain dismiss handler from onCreate. The SharedPref.firstRun(true) call
        // runs on every tap, before the permission check.
        close.setOnClickListener(v -> {
            new SharedPref(context).firstRun(true);
            if (EasyPermissions.hasPermissions(context, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA)) {
                dismiss();
                //Have permissions, do the thing!
            } else {
                // The request goes through the host Activity, so its result arrives there; the
                // dialog closes at once either way, without waiting for the answer.
                EasyPermissions.requestPermissions(context, "you should allow this permission", RC_CAMERA_AND_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO,
                        Manifest.permission.CAMERA);
                dismiss();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The layout must be inflated before any findViewById below, or every lookup returns null.
        setContentView(R.layout.dialog_info);
        dialogPosition();
        info = findViewById(R.id.info);
        ratingBar = findViewById(R.id.ratingBar);

        dialog = findViewById(R.id.dialog);

        Log.e("onCreate", "yes");
        close = findViewById(R.id.close);
        close.setOnClickListener(v -> {
            dismiss();
        });
    }

    private void dialogPosition() {
        Window window = getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.gravity = Gravity.CENTER;
        window.setAttributes(wlp);
    }

    /**
     * Parses a "yyyy-MM-dd HH:mm:ss" string with the default locale and returns TimeAgo's relative
     * wording for it; on a ParseException the stack trace is printed and "" is returned.
     */
    private String convertDate(String time) {
        String result = "";
        String inputPattern = "yyyy-MM-dd HH:mm:ss";
        SimpleDateFormat inputFormat = new SimpleDateFormat(inputPattern);
        Date date = null;
        try {
            date = inputFormat.parse(time);
            result = new TimeAgo(context).timeAgo(date);

        } catch (ParseException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Shows the pictures list only when images is non-empty, and then copies each image's id and
     * URL into pics and gives the list a new preview adapter. With no images the list is set to
     * GONE.
     */
    private void getGalleries(List<ClassInfo.Images> images) {
        RecyclerView galleryList = findViewById(R.id.picsLis);
        if (images.size() > 0) {
            galleryList.setVisibility(View.VISIBLE);
            for (int i = 0; i < images.size(); i++) {
                pics.add(new QuestionPic(images.get(i).id, images.get(i).image_url));
            }
            galleryPreviewAdapter = new QuestionPicPreviewAdapter(context, pics);
            galleryList.setAdapter(galleryPreviewAdapter);
        } else {
            galleryList.setVisibility(View.GONE);
        }
    }

    /**
     * Every EasyPermissions callback below only dismisses the dialog, whatever the request code or
     * outcome.
     */
    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
        dismiss();
    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        dismiss();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        dismiss();
    }

    @Override
    public void onRationaleAccepted(int requestCode) {
        dismiss();
    }

    @Override
    public void onRationaleDenied(int requestCode) {
        dismiss();
    }
}
