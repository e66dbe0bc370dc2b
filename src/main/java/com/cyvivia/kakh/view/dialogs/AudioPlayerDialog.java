/*
 * Shows a centred dialog with no title that plays an audio file from a local path through a
 * MediaPlayer. onCreate binds the views and calls prepare, which builds and prepares the player
 * synchronously, and play starts only if that succeeds. When prepare fails, player stays null, and
 * the button and seek listeners check for that. While playing, positionUpdater reposts itself on
 * the main-thread handler to copy the position into the seek bar. Pause, completion and onStop
 * each remove it, and the seek bar's max is the duration, so progress and position are both in
 * milliseconds.
 */
package com.cyvivia.kakh.view.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import com.cyvivia.kakh.R;

import java.io.IOException;

/**
 * Plays a downloaded audio file from its local path. Playback starts when the dialog opens; the
 * button pauses and resumes it and the seek bar shows and moves the position. The player is
 * released when the dialog closes.
 */
public class AudioPlayerDialog extends Dialog {

    /**
     * Milliseconds between seek bar refreshes; a 60,000 ms track playing through is sampled about
     * 300 times.
     */
    private static final int POSITION_INTERVAL_MS = 200;

    private final String fileName;
    private final String path;
    private MediaPlayer player;
    private Button btnPlay;
    private SeekBar seekBar;
    private TextView txtStatus;
    /**
     * Bound to the main looper, so positionUpdater always touches the seek bar on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Moves the seek bar along while playing.
     */
    private final Runnable positionUpdater = new Runnable() {
        @Override
        public void run() {
            // The chain stops itself once playback is not running, so only play has to start it,
            // and a late run after pause or release does nothing.
            if (player != null && player.isPlaying()) {
                seekBar.setProgress(player.getCurrentPosition());
                handler.postDelayed(this, POSITION_INTERVAL_MS);
            }
        }
    };

    public AudioPlayerDialog(Activity context, String fileName, String path) {
        super(context);
        this.fileName = fileName;
        this.path = path;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, so this call comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.dialog_audio_player);
        dialogPosition();

        TextView name = findViewById(R.id.fileName);
        name.setText(fileName);
        btnPlay = findViewById(R.id.btnPlay);
        seekBar = findViewById(R.id.seekBar);
        txtStatus = findViewById(R.id.txtStatus);

        // player is null after a failed prepare or after onStop, and the click is then ignored.
        btnPlay.setOnClickListener(v -> {
            if (player == null)
                return;
            if (player.isPlaying())
                pause();
            else
                play();
        });

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                // Only drags by the user seek; the setProgress calls from positionUpdater and the
                // completion listener report fromUser false, so they never feed back into seekTo.
                if (fromUser && player != null)
                    player.seekTo(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
            }
        });

        findViewById(R.id.btnClose).setOnClickListener(v -> dismiss());

        // prepare writes to btnPlay, seekBar and txtStatus, so it must run after they are bound
        // above.
        if (prepare())
            play();
    }

    /**
     * Opens the file. On failure the button is disabled and the reason shown.
     */
    private boolean prepare() {
        player = new MediaPlayer();
        try {
            // setDataSource and prepare run synchronously here; either may throw IOException or a
            // runtime exception such as IllegalStateException, and both are handled in one branch.
            player.setDataSource(path);
            player.prepare();
        } catch (IOException | RuntimeException e) {
            // The half-built player is released and cleared, so later clicks, seeks and onStop all
            // see null.
            player.release();
            player = null;
            btnPlay.setEnabled(false);
            txtStatus.setText("پخش این فایل ممکن نیست.");
            return false;
        }
        // Progress is in milliseconds: a file of 95,000 ms gives a max of 95000.
        seekBar.setMax(player.getDuration());
        // At the end the position goes back to the start, ready to play again.
        player.setOnCompletionListener(mp -> {
            // Pending updates are dropped before the bar is reset, so none can move it off 0.
            handler.removeCallbacks(positionUpdater);
            mp.seekTo(0);
            seekBar.setProgress(0);
            btnPlay.setText("پخش");
            txtStatus.setText("");
        });
        return true;
    }

    private void play() {
        player.start();
        btnPlay.setText("توقف");
        txtStatus.setText("در حال پخش...");
        // Removing before posting keeps a single update chain even if play runs while an update is
        // still pending.
        handler.removeCallbacks(positionUpdater);
        handler.post(positionUpdater);
    }

    private void pause() {
        player.pause();
        handler.removeCallbacks(positionUpdater);
        btnPlay.setText("پخش");
        txtStatus.setText("");
    }

    /**
     * Releases the player whichever way the dialog closes.
     */
    @Override
    public void onStop() {
        super.onStop();
        // Updates stop first, then the player is released and nulled. prepare is called only from
        // onCreate, so no new player is made here.
        handler.removeCallbacks(positionUpdater);
        if (player != null) {
            player.release();
            player = null;
        }
    }

    private void dialogPosition() {
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // Centres the dialog window on the screen.
        lp.gravity = Gravity.CENTER;
        window.setAttributes(lp);
    }
}
