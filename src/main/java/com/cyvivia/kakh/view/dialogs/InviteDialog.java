/*
 * Shows the user's invite link from SharedPref in a centered, title-less dialog. Its share button
 * closes the dialog and opens the system chooser with a plain-text message. The message is the
 * link, a blank line, then the invite text from SharedPref, under a fixed Persian subject.
 */
package com.cyvivia.kakh.view.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.cyvivia.kakh.R;
import com.cyvivia.kakh.utils.SharedPref;

public class InviteDialog extends Dialog {
    private Activity context;

    private TextView message, link;
    private Button share;

    public InviteDialog(Activity activity) {
        super(activity);
        context = activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.invite_friends);
        dialogPosition();
        message = findViewById(R.id.message);
        link = findViewById(R.id.link);
        // The link is written here once, when the dialog is created, and the share handler reads
        // it back from this view at tap time.
        link.setText(new SharedPref(context).userLink());

        share = findViewById(R.id.share);
        share.setOnClickListener(v -> {
            // Dismissing first does not stop the handler; the share intent is still built and
            // started through the Activity.
            dismiss();
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            String sharedLink = link.getText().toString();
            shareIntent.setType("text/plain");
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, "اپلیکیشن کاخ");
            shareIntent.putExtra(Intent.EXTRA_TEXT, sharedLink + "\n\n" + new SharedPref(context).inviteText());
            context.startActivity(Intent.createChooser(shareIntent, context.getString(R.string.share_app)));
        });

    }

    private void dialogPosition() {
        Window window = getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.gravity = Gravity.CENTER;
        window.setAttributes(wlp);
    }
}
