/*
 * Shows channel posts in a paged list, each with a title, text, relative time and up to three
 * attachments: image, video and audio. A tap on an attachment opens the file when it is already
 * saved in the app's files directory under its name, or else hands it to downloadFile, which
 * starts, pauses or resumes a PRDownloader download for it. Download ids are kept per file in
 * downloadIds. The tapped section's layout and file name go from the click handler into the fields
 * layoutFile and fileName. When a download completes the list is redrawn, so getFilesPreview finds
 * the saved file and shows its preview.
 */
package com.cyvivia.kakh.view.adapters;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.downloader.OnDownloadListener;
import com.downloader.PRDownloader;
import com.downloader.Status;
import com.cyvivia.kakh.R;
import com.cyvivia.kakh.remote.data.models.ChannelContent;
import com.cyvivia.kakh.utils.Const;
import com.cyvivia.kakh.utils.ConvertDate;
import com.cyvivia.kakh.utils.G;
import com.cyvivia.kakh.view.activities.VideoActivity;
import com.cyvivia.kakh.view.dialogs.AudioPlayerDialog;
import com.cyvivia.kakh.view.dialogs.ImagePreviewDialog;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;


public class ChannelAdapter extends RecyclerView.Adapter<ChannelAdapter.ClassViewHolder> {

    private List<ChannelContent.Content> channels = new ArrayList<>();
    /**
     * Every attachment is saved flat in this directory, and each path built from a file name is
     * checked with isInsideDir before it is used.
     */
    private String dirDownload = G.context.getFilesDir().getAbsolutePath();
    /**
     * Each file's download id, so that a tap pauses or resumes only its own file's download.
     */
    private final Map<File, Integer> downloadIds = new HashMap<>();
    /**
     * Id of the tapped file's download, read from downloadIds on each tap. It is set to 0 after a
     * cancel or an error.
     */
    private int downloadId;
    /**
     * Set by each tap in downloadFilesClickListener to the tapped section's layout, then passed on
     * to downloadFile.
     */
    LinearLayout layoutFile;
    /**
     * Set by each tap to the tapped attachment's name, or to the current time in milliseconds when
     * the post gives none.
     */
    String fileName;
    private final Activity activity;

    public ChannelAdapter(Activity activity) {
        this.activity = activity;
    }

    /**
     * Page 1 replaces the list and any other page appends to it; for example, two posts on page 1
     * and then three on page 2 give five rows.
     */
    public void setChannels(List<ChannelContent.Content> channels, int page) {
        if (page == 1)
            this.channels.clear();
        this.channels.addAll(channels);
        notifyDataSetChanged();
    }


    @Override
    public ClassViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_channel_content, parent, false);
        return new ClassViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ClassViewHolder holder, int position) {

        final ChannelContent.Content item = channels.get(position);
        holder.text.setText(item.text);
        // published_at is turned into a relative time by a ConvertDate built anew on each bind.
        holder.txtTime.setText(new ConvertDate(activity).getTimeAgo(item.published_at));
        holder.title.setText(item.title);


        // Each attachment section is shown only when its media field is non-null. Its label is the
        // type prefix followed by the file name, if there is one. A reused row may still be
        // disabled by a tap whose download wrote to another row, so each shown section is enabled.
        if (item.image_url != null) {
            holder.downloadImageFileName.setText("IMG_");
            holder.layoutImage.setVisibility(View.VISIBLE);
            holder.layoutImage.setEnabled(true);
            holder.downloadImageFileName.append(item.image_name != null ? item.image_name : "");
            getFilesPreview(holder.downloadImage, holder.layoutImage, item.image_name, "image");

        } else
            holder.layoutImage.setVisibility(View.GONE);

        if (item.video != null) {
            holder.downloadVideoFileName.setText("VID_");
            holder.layoutVideo.setVisibility(View.VISIBLE);
            holder.layoutVideo.setEnabled(true);
            holder.downloadVideoFileName.append(item.video_name != null ? item.video_name : "");
            getFilesPreview(holder.downloadVideo, holder.layoutVideo, item.video_name, "video");
        } else
            holder.layoutVideo.setVisibility(View.GONE);


        if (item.audio != null) {
            holder.downloadAudioFileName.setText("AUD_");
            holder.layoutAudio.setVisibility(View.VISIBLE);
            holder.layoutAudio.setEnabled(true);
            holder.downloadAudioFileName.append(item.audio_name != null ? item.audio_name : "");
            getFilesPreview(holder.downloadAudio, holder.layoutAudio, item.audio_name, "audio");
        } else
            holder.layoutAudio.setVisibility(View.GONE);


        // The position given here is the one at bind time; downloadFile later uses it to redraw
        // this row when its download completes.
        holder.layoutImage.setOnClickListener(v -> {
            downloadFilesClickListener(holder, item, "image", position);
        });


        holder.layoutAudio.setOnClickListener(v -> {
            downloadFilesClickListener(holder, item, "audio", position);
        });


        holder.layoutVideo.setOnClickListener(v -> {
            downloadFilesClickListener(holder, item, "video", position);
        });

    }


    /**
     * Picks the tapped section's layout, progress bar and file name by type, then opens the file
     * if it is saved or downloads it if not. Example: an audio tap on a post with audio_name
     * "a.mp3" looks for a.mp3 in dirDownload and opens AudioPlayerDialog if it is there; otherwise
     * downloadFile fetches audio_url into that path.
     */
    private void downloadFilesClickListener(ClassViewHolder holder, ChannelContent.Content item, String type, int position) {
        Log.e("adapterr", "filetype " + type);

        // The switch replaces this for each of the three types.
        ProgressBar downloadProgress = holder.downloadVideoProgress;

        switch (type) {
            case "image":
                layoutFile = holder.layoutImage;
                downloadProgress = holder.downloadImageProgress;
                fileName = item.image_name;
                break;
            case "audio":
                layoutFile = holder.layoutAudio;
                downloadProgress = holder.downloadAudioProgress;
                fileName = item.audio_name;
                break;
            case "video":
                layoutFile = holder.layoutVideo;
                downloadProgress = holder.downloadVideoProgress;
                fileName = item.video_name;
                break;
        }

        // A post without a name gets a time-based one, which differs on each later tap.
        if (fileName == null)
            fileName = String.valueOf(System.currentTimeMillis());


        Log.e("adapterr", "fileName " + fileName);


        File dirFile = new File(this.dirDownload);

        // Nothing happens while the directory is missing; getFilesPreview creates it when a row
        // with a file name is bound.
        if (dirFile.exists()) {

            File file = new File(dirFile, fileName);

            // A name such as "../x" resolves outside dirDownload and is rejected here, so no file
            // is opened or written for it.
            if (!isInsideDir(dirFile, file))
                return;

            if (!file.exists()) {
                Log.e("adapterr", "file not exist ");

                // The download directory is the app's own, so no storage permission is needed.
                downloadFile(holder, layoutFile, downloadProgress, type, item, file, position);

            } else {

                Log.e("adapterr", "file exist ");
                // Images open in ImagePreviewDialog with an empty callback, audio in
                // AudioPlayerDialog, and video in VideoActivity with the path and the "view" type
                // as extras.
                if (type.equals("image"))
                    new ImagePreviewDialog(activity, "view", file.getAbsolutePath(), d -> {
                    }).show();
                else if (type.equals("audio"))
                    new AudioPlayerDialog(activity, file.getName(), file.getAbsolutePath()).show();
                else if (type.equals("video"))
                    activity.startActivity(new Intent(activity, VideoActivity.class).putExtra(Const.VIDEO_PATH, file.getAbsolutePath()).putExtra(Const.TYPE, "view"));

            }

        }


    }




    /**
     * Starts, pauses or resumes the download of one attachment into file, driving the given
     * progress bar and layout. A tap while this file's download is running pauses it, and a tap
     * while it is paused resumes it. Otherwise a new download starts and its id is stored for the
     * file. The layout stays disabled from the tap until the start or resume listener runs, so
     * taps in between are not delivered.
     */
    private void downloadFile(ClassViewHolder holder, LinearLayout layoutFile, ProgressBar downloadProgress, String type, ChannelContent.Content item, File file, int position) {

        String fileUrl;
        String fileName;

        // The video fields are the starting values; the switch replaces them for image and audio
        // and keeps them for video or any other type.
        fileName = item.video_name;
        fileUrl = item.video_url;

        Log.e("adapterr", "messageType " + type + " file " + file + " position " + position);
        Log.e("adapterr", "fileName " + fileName + " fileUrl " + fileUrl);


        switch (type) {
            case "image":
                fileUrl = item.image_url;
                fileName = item.image_name;
                break;
            case "audio":
                fileUrl = item.audio_url;
                fileName = item.audio_name;
                break;
            case "video":
                fileUrl = item.video_url;
                fileName = item.video_name;
                break;
        }

        // Only a name taken from the item is checked here; when it is null, file already carries
        // the time-based name built by the caller.
        if (fileName != null && !isInsideDir(new File(dirDownload), new File(dirDownload, fileName)))
            return;


        // Looks up the id of this file's last download; a file never downloaded here gets 0.
        downloadId = downloadIds.containsKey(file) ? downloadIds.get(file) : 0;
        // A tap on this file's running download pauses it instead of starting another one.
        if (Status.RUNNING == PRDownloader.getStatus(downloadId)) {
            PRDownloader.pause(downloadId);
            return;
        }

        layoutFile.setEnabled(false);

        // The bar spins in blue until the start or resume listener switches it to a percentage.
        downloadProgress.setIndeterminate(true);
        downloadProgress
                .getIndeterminateDrawable()
                .setColorFilter(Color.BLUE, PorterDuff.Mode.SRC_IN);


        // A paused download continues under its existing id, so downloadIds needs no new entry.
        if (Status.PAUSED == PRDownloader.getStatus(downloadId)) {
            PRDownloader.resume(downloadId);
            return;
        }


        // Keeps the new id so that later taps can pause or resume this download. Until it ends,
        // the row is not reused for another post, since the listeners below write to its views.
        holder.setIsRecyclable(false);
        // PRDownloader saves into the file's parent directory under its name, that is, dirDownload
        // plus the name checked above.
        downloadId = PRDownloader.download(fileUrl, file.getParent(), file.getName())
                .build()
                .setOnStartOrResumeListener(() -> {
                    downloadProgress.setVisibility(View.VISIBLE);
                    downloadProgress.setIndeterminate(false);
                    layoutFile.setEnabled(true);
                })
                .setOnPauseListener(() -> {
                    downloadProgress.setVisibility(View.GONE);

                })
                .setOnCancelListener(() -> {
                    // A cancel resets the bar, clears downloadId and lets the row be reused again.
                    holder.setIsRecyclable(true);
                    downloadProgress.setVisibility(View.GONE);
                    downloadProgress.setProgress(0);
                    downloadId = 0;
                    downloadProgress.setIndeterminate(false);

                })
                .setOnProgressListener(progress -> {
                    downloadProgress.setVisibility(View.VISIBLE);

                    // Percent from bytes in long arithmetic before the int cast: 250 of 1000 bytes
                    // gives 25, and a total of 0 gives 0 instead of dividing by zero.
                    long progressPercent = progress.totalBytes > 0 ? progress.currentBytes * 100 / progress.totalBytes : 0;
                    downloadProgress.setProgress((int) progressPercent);
                    downloadProgress.setIndeterminate(false);

                })
                .start(new OnDownloadListener() {
                    @Override
                    public void onDownloadComplete() {
                        Log.e("getAbsolutePath()", "" + file.getAbsolutePath());
                        holder.setIsRecyclable(true);
                        layoutFile.setEnabled(true);
                        downloadProgress.setVisibility(View.GONE);
                        // Rebinding lets getFilesPreview find the saved file and show its preview
                        // in place of the download icon.
                        notifyItemChanged(position);
                        notifyDataSetChanged();
                    }

                    @Override
                    public void onError(com.downloader.Error error) {
                        // An error resets the bar and downloadId, frees the row for reuse and
                        // enables the layout again so it takes taps.
                        holder.setIsRecyclable(true);
                        downloadProgress.setVisibility(View.GONE);
                        Log.e("getConnectionException", "" + error.getConnectionException());
                        downloadProgress.setProgress(0);
                        downloadId = 0;
                        downloadProgress.setIndeterminate(false);
                        layoutFile.setEnabled(true);
                    }
                });
        // Stores the new id under the file, replacing any earlier id kept for the same file.
        downloadIds.put(file, downloadId);

    }


    /**
     * Sets the section's icon: the saved image itself, a speaker or video icon for saved audio or
     * video, or a download icon when the file is not saved yet or its name resolves outside
     * dirDownload.
     */
    private void getFilesPreview(CircleImageView downloadFiles, LinearLayout layoutFile, String fileName, String type) {


        if (fileName != null) {
            File dirFile = new File(dirDownload);

            // Creating the directory here matters because downloadFilesClickListener does nothing
            // while it is missing.
            if (!dirFile.exists()) { // if directory false Generate it
                dirFile.mkdirs();
            }

            File file = new File(dirFile, fileName);

            if (isInsideDir(dirFile, file) && file.exists()) {
                if (type.equals("image")) {

                    Glide.with(activity).load(file).into(downloadFiles);
                    layoutFile.setOnClickListener(v -> new ImagePreviewDialog(activity, "view", file.getAbsolutePath(), d -> {
                    }).show());

                } else if (type.equals("audio")) {

                    Glide.with(activity).load(R.mipmap.ic_speaker).into(downloadFiles);
                    layoutFile.setOnClickListener(v -> new AudioPlayerDialog(activity, file.getName(), file.getAbsolutePath()).show());

                } else if (type.equals("video")) {
                    Glide.with(activity).load(R.mipmap.ic_video).into(downloadFiles);
                    layoutFile.setOnClickListener(v -> {

                        Log.e("file.getAbsolutePath()", "" + file.getAbsolutePath());
                        activity.startActivity(new Intent(activity, VideoActivity.class).putExtra(Const.VIDEO_PATH, file.getAbsolutePath()).putExtra(Const.TYPE, "view"));
                    });

                } else
                    Glide.with(activity).load(R.mipmap.ic_download).into(downloadFiles);

            } else
                Glide.with(activity).load(R.mipmap.ic_download).into(downloadFiles);

        }
    }

    /**
     * True only when file resolves, after symbolic links and ".." are followed, to a path under
     * dir. The trailing separator keeps a sibling from matching: for dir "/files/a", "/files/ab"
     * fails because it does not start with "/files/a/". A path that cannot be resolved counts as
     * outside.
     */
    private static boolean isInsideDir(File dir, File file) {
        try {
            String base = dir.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    public int getItemCount() {
        return channels.size();
    }

    /**
     * Holds one post's text views plus three attachment sections, each made of a layout, an icon,
     * a name label and a progress bar, which downloadFilesClickListener picks by type.
     */
    public static class ClassViewHolder extends RecyclerView.ViewHolder {
        private TextView text, title, txtTime;
        private LinearLayout layoutImage, layoutVideo, layoutAudio;
        private CircleImageView downloadImage, downloadVideo, downloadAudio;

        private TextView downloadImageFileName, downloadVideoFileName, downloadAudioFileName;
        private ProgressBar downloadImageProgress, downloadVideoProgress, downloadAudioProgress;


        public ClassViewHolder(View itemView) {
            super(itemView);
            text = itemView.findViewById(R.id.text);
            title = itemView.findViewById(R.id.title);
            txtTime = itemView.findViewById(R.id.txtTime);

            layoutImage = itemView.findViewById(R.id.layoutImage);
            downloadImage = itemView.findViewById(R.id.downloadImage);
            downloadImageFileName = itemView.findViewById(R.id.downloadImageFileName);
            downloadImageProgress = itemView.findViewById(R.id.downloadImageProgress);

            layoutVideo = itemView.findViewById(R.id.layoutVideo);
            downloadVideo = itemView.findViewById(R.id.downloadVideo);
            downloadVideoFileName = itemView.findViewById(R.id.downloadVideoFileName);
            downloadVideoProgress = itemView.findViewById(R.id.downloadVideoProgress);

            layoutAudio = itemView.findViewById(R.id.layoutAudio);
            downloadAudio = itemView.findViewById(R.id.downloadAudio);
            downloadAudioFileName = itemView.findViewById(R.id.downloadAudioFileName);
            downloadAudioProgress = itemView.findViewById(R.id.downloadAudioProgress);
        }
    }

}
