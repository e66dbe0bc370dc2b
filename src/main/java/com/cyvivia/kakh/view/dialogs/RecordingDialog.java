/*
 * Records microphone audio into the file path given at construction as soon as the dialog is
 * created, then lets the user replay it and send it. One button drives the flow: its first press
 * stops the recorder and swaps the recording animation for a play/stop control, and its second
 * press calls the OnAfterRecordVoice callback and closes. The recorder and player fields are
 * created by the start methods and set to null when released, so onStop frees only what is still
 * held. The callback must be set through onAfterRecordListener before the user presses send.
 */
package com.cyvivia.kakh.view.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.cyvivia.kakh.R;

import java.io.IOException;

public class RecordingDialog extends Dialog {

    private LottieAnimationView recordAnim, startStopAnim;
    /**
     * isRecording starts true because onCreate begins recording at once; isPlaying tracks replay
     * and is flipped both by the play toggle and by the completion listener.
     */
    private boolean isRecording = true, isPlaying = false;
    /**
     * Serves as both the recorder's output file and the player's data source, so replay plays back
     * exactly what was just recorded.
     */
    private String fileName;
    private MediaRecorder recorder;
    private MediaPlayer player;
    private Button btnStop;
    private Activity context;
    private TextView txtStatus;
    private OnAfterRecordVoice listener;


    public RecordingDialog(Activity context, String fileName) {
        super(context);

        this.context = context;
        this.fileName = fileName;
    }


    /**
     * Returns this dialog so the call can be chained after the constructor.
     */
    public RecordingDialog onAfterRecordListener(OnAfterRecordVoice listener) {
        this.listener = listener;
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        setContentView(R.layout.dialog_record_voice);
        dialogPosition();

        initViews();


        // Recording starts before any click listener is attached, so the dialog opens already
        // recording.
        isRecording = true;
        onRecord(isRecording);

        // The first press, while isRecording is true, stops the recorder, shows the replay control
        // at frames 0 to 30 and relabels the button, then flips isRecording to false. The next
        // press therefore goes to the listener and closes the dialog.
        btnStop.setOnClickListener(v -> {
            if (isRecording) {
                onRecord(false);
                recordAnim.pauseAnimation();
                recordAnim.setVisibility(View.GONE);
                startStopAnim.setVisibility(View.VISIBLE);
                startStopAnim.playAnimation();
                startStopAnim.setMinAndMaxFrame(0, 30);
                btnStop.setText("ارسال");
                txtStatus.setText("ضبط انجام شد.");
                isRecording = !isRecording;
            } else {
                listener.afterRecord();
                dismiss();
            }
        });

        // Each tap alternates between frames 30 to 60 while playing and frames 0 to 30 when
        // stopped. isPlaying is flipped after the call, so it then reflects the new state.
        startStopAnim.setOnClickListener(v -> {

            if (!isPlaying) {
                onPlay(true);
                startStopAnim.setMinAndMaxFrame(30, 60);
                startStopAnim.playAnimation();
            } else {
                onPlay(false);
                startStopAnim.setMinAndMaxFrame(0, 30);
                startStopAnim.playAnimation();
            }

            isPlaying = !isPlaying;
        });


        findViewById(R.id.btnCancel).setOnClickListener(v -> dismiss());
    }

    private void initViews() {
        recordAnim = findViewById(R.id.recording);
        startStopAnim = findViewById(R.id.startStop);
        btnStop = findViewById(R.id.btnStop);
        txtStatus = findViewById(R.id.txtStatus);
    }


    private void onRecord(boolean start) {
        if (start)
            startRecording();
        else
            stopRecording();
    }

    private void onPlay(boolean start) {
        if (start)
            startPlaying();
        else
            stopPlaying();
    }

    /**
     * A new MediaPlayer is built for each replay. If setDataSource or prepare throws IOException,
     * the exception is dropped and start is never reached, but player still holds the unstarted
     * instance.
     */
    private void startPlaying() {
        player = new MediaPlayer();
        try {
            player.setDataSource(fileName);
            player.prepare();
            player.start();
            // Resets the icon and the flag and releases the player when the file ends, so the UI
            // matches a player that has stopped.
            player.setOnCompletionListener(mp -> {
                stopPlaying();
                startStopAnim.setMinAndMaxFrame(0, 30);
                startStopAnim.playAnimation();
                isPlaying = !isPlaying;
            });
        } catch (IOException ignored) {

        }
    }

    /**
     * Clearing the field after release keeps onStop from releasing the same player again.
     */
    private void stopPlaying() {
        player.release();
        player = null;
    }

    /**
     * The source is set first, then the format, the file and the encoder, before prepare. This
     * gives 3GPP files with AMR narrowband audio.
     */
    private void startRecording() {
        recorder = new MediaRecorder();
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
        recorder.setOutputFile(fileName);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);

        try {
            recorder.prepare();
        } catch (IOException ignored) {

        }

        recorder.start();
    }

    /**
     * stop finishes the file before release frees the recorder, and the null lets onStop skip it.
     */
    private void stopRecording() {
        recorder.stop();
        recorder.release();
        recorder = null;
    }

    /**
     * Frees any recorder or player still held when the dialog stops, for example if it is
     * cancelled mid-recording.
     */
    @Override
    public void onStop() {
        super.onStop();

        if (recorder != null) {
            recorder.release();
            recorder = null;
        }

        if (player != null) {
            player.release();
            player = null;
        }

    }


    private void dialogPosition() {
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.CENTER;
        window.setAttributes(lp);
    }


    /**
     * Takes no arguments, so the receiver reads the recording from the path it passed to the
     * constructor.
     */
    public interface OnAfterRecordVoice {
        void afterRecord();
    }
}
