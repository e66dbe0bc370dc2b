/*
 * Plays the video whose URI string comes in the VIDEO_PATH extra, full-screen, in a VideoView
 * sized to the display's pixels and with a standard MediaController. When the TYPE extra is "view"
 * the send button is hidden. Otherwise pressing send returns RESULT_OK to the caller and closes
 * the screen. Back just finishes, so the caller receives the default canceled result.
 */
package com.cyvivia.kakh.view.activities;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import com.cyvivia.kakh.R;
import com.cyvivia.kakh.utils.Const;

import java.util.Objects;

public class VideoActivity extends AppCompatActivity {
    String videoPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_player);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        VideoView videoView = findViewById(R.id.video);
        // requireNonNull makes a launch without extras fail here rather than later.
        videoPath = Objects.requireNonNull(getIntent().getExtras()).getString(Const.VIDEO_PATH);
        Log.e("videoPath", "" + videoPath);
        Uri uri = Uri.parse(videoPath);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // The cast assumes the VideoView sits in a RelativeLayout; the layout is stretched to the
        // full display width and height.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)videoView.getLayoutParams();
        params.width =  displayMetrics.widthPixels;
        params.height = displayMetrics.heightPixels;
        params.leftMargin = 0;
        videoView.setLayoutParams(params);
        videoView.setVideoURI(uri);
        MediaController mediaController = new MediaController(this);
        videoView.setMediaController(mediaController);
        // Anchoring places the playback controls over the video view.
        mediaController.setAnchorView(videoView);
        videoView.start();
        if (getIntent().getExtras().getString(Const.TYPE) != null && getIntent().getExtras().getString(Const.TYPE).equals("view")) {
            findViewById(R.id.btnSend).setVisibility(View.GONE);
        }
        findViewById(R.id.btnSend).setOnClickListener(v -> {
            setResult(Activity.RESULT_OK);
            finish();
        });

    }

    @Override
    public void onBackPressed() {
        finish();
    }
}
