/*
 * Renders a chat thread in which each message is either text or a file, using sent or received
 * bubbles depending on who wrote it. Binding sets the text or file name, a seen tint and a
 * relative time, and wires a delete button that asks for confirmation, reports the id through
 * DeleteItem and removes the row. Tapping a file row downloads the file into the app's files
 * directory if it is missing, or opens it by type if present. downloadFile keys each download by
 * file in downloadIds and keeps the row from being recycled until the download ends; a rebind then
 * shows the preview through getFilesPreview.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.downloader.OnDownloadListener;
import com.downloader.PRDownloader;
import com.downloader.Status;
import com.cyvivia.kakh.R;
import com.cyvivia.kakh.remote.data.models.Message;
import com.cyvivia.kakh.utils.Const;
import com.cyvivia.kakh.utils.DeleteItem;
import com.cyvivia.kakh.utils.G;
import com.cyvivia.kakh.utils.TimeAgo;
import com.cyvivia.kakh.view.activities.VideoActivity;
import com.cyvivia.kakh.view.dialogs.AudioPlayerDialog;
import com.cyvivia.kakh.view.dialogs.ConfirmSelectDialog;
import com.cyvivia.kakh.view.dialogs.ImagePreviewDialog;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;


public class MessagesAdapter extends RecyclerView.Adapter<MessagesAdapter.MessageHolder> {
    /**
     * Empty until setMessages replaces it with the caller's list, which is held by reference, so
     * the delete handler's remove also shrinks the caller's list.
     */
    private List<Message> messages = new ArrayList<>();
    private Activity context;
    /**
     * Set together with the list in setMessages. A confirmed delete calls it with the message id
     * before the row is removed locally.
     */
    private DeleteItem deleteItem;

    /**
     * Absolute path of the files directory, read once at construction. Every file name is resolved
     * inside it by resolveInDir.
     */
    private String dirDownload = G.context.getFilesDir().getAbsolutePath();
    public MessagesAdapter(Activity context) {
        this.context = context;
    }

    /**
     * Replaces the whole list and redraws every row. deleteItem must be given here because the
     * delete buttons call it.
     */
    public void setMessages(List<Message> messages, DeleteItem deleteItem) {
        this.messages = messages;
        this.deleteItem = deleteItem;
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // Only the exact value "teacher" gives TYPE_TEACHER, and any other value, including a
        // different case, gives TYPE_STUDENT. messageBy must not be null.
        if (messages.get(position).messageBy.equals("teacher"))
            return Const.TYPE_TEACHER;
        else
            return Const.TYPE_STUDENT;
    }

    @NonNull
    @Override
    public MessageHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;

        // TYPE_STUDENT uses the sent bubble and every other type uses the received one, so teacher
        // messages appear as received.
        if (viewType == Const.TYPE_STUDENT)
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_message_sent, parent, false);
        else
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_message_recieved, parent, false);

        return new MessageHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MessageHolder holder, int position) {
        Message message = messages.get(position);

        // Only "text" shows the message body. Every other type, including unknown ones, shows the
        // file block with its name.
        if (message.messageType.equals("text")) {
            holder.txtMessage.setVisibility(View.VISIBLE);
            holder.txtMessage.setText(message.message);
            holder.layoutFile.setVisibility(View.GONE);
        } else {
            holder.layoutFile.setVisibility(View.VISIBLE);
            holder.txtMessage.setVisibility(View.GONE);
            holder.txtFileName.setText(message.fileName);
        }

        // Any non-null seen value counts as seen and gets the dark primary tint; null gets grey.
        if (message.seen != null)
            holder.seen.setColorFilter(ContextCompat.getColor(context, R.color.colorPrimaryDark));
        else
            holder.seen.setColorFilter(ContextCompat.getColor(context, R.color.colorGrey));

        // The raw timestamp shows until convertDate replaces it, so a reused row keeps no other
        // message's time.
        holder.txtTime.setText(message.createdAt);
        convertDate(holder, message);
        // A reused row may still be disabled by a tap whose download wrote to another row.
        holder.layoutFile.setEnabled(true);

        holder.delete.setOnClickListener(v -> new ConfirmSelectDialog(
                context,
                context.getString(R.string.delete_chat_message),
                confirmed -> {
                    if (confirmed) {
                        deleteItem.delete(message.id);
                        // the bound position goes stale once earlier items are removed
                        int index = messages.indexOf(message);
                        messages.remove(message);
                        // Example: for a message bound at 5 after two earlier messages were
                        // deleted, indexOf gives 3 and notifyItemRemoved(3) runs. A message
                        // already gone gives -1, so nothing is notified.
                        if (index >= 0)
                            notifyItemRemoved(index);
                    }
                }
        ).show());

        getFilesPreview(holder, message);

        holder.layoutFile.setOnClickListener(view -> {
            // The tap does nothing if the files directory is missing. getFilesPreview creates it
            // during bind whenever the message has a file name.
            File rootDir = new File(dirDownload);
            if (rootDir.exists()) {
                File file = resolveInDir(rootDir, message.fileName);
                // A name that resolves outside the files directory gives null, and the tap is
                // ignored.
                if (file == null)
                    return;
                // A file not yet on disk is downloaded. An existing file opens by type, and types
                // other than image, audio and video do nothing. The files directory is the app's
                // own, so no storage permission is needed to download into it.
                if (!file.exists())
                    downloadFile(holder, message, file, position);
                else {
                    if (message.messageType.equals("image"))
                        new ImagePreviewDialog(context, "view", file.getAbsolutePath(), preview -> { }).show();
                    else if (message.messageType.equals("audio"))
                        new AudioPlayerDialog(context, file.getName(), file.getAbsolutePath()).show();
                    else if (message.messageType.equals("video")) {
                        context.startActivity(new Intent(context, VideoActivity.class)
                                .putExtra(Const.VIDEO_PATH, file.getAbsolutePath())
                                .putExtra(Const.TYPE, "view"));
                    }
                }
            }

        });
    }

    /**
     * Joins name onto dir and returns the result only if its canonical path starts with dir's
     * canonical path plus a separator. Otherwise, or on an IOException, it returns null. Example:
     * with dir /data/files, the name a.jpg resolves to /data/files/a.jpg and is returned, while
     * ../a.jpg resolves to /data/a.jpg, fails the prefix check and gives null.
     */
    private static File resolveInDir(File dir, String name) {
        File file = new File(dir, name);
        try {
            // The trailing separator stops a sibling such as /data/files2 from matching the prefix
            // /data/files.
            String base = dir.getCanonicalPath() + File.separator;
            if (file.getCanonicalPath().startsWith(base))
                return file;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * Each file's download id, so that a tap pauses or resumes only its own file's download.
     */
    private final Map<File, Integer> downloadIds = new HashMap<>();
    /**
     * The id of the tapped file's download, read from downloadIds on each tap. It is reset to 0
     * on cancel or error.
     */
    private int downloadId;
    /**
     * Runs on each tap of a file that is not on disk. The holder and position are the ones bound
     * when the tap listener was set, and every listener below writes to that holder.
     */
    private void downloadFile(MessageHolder holder, Message message, File file, int position) {
        downloadId = downloadIds.containsKey(file) ? downloadIds.get(file) : 0;
        // A tap while this file's download is running pauses it, and a tap while it is paused
        // resumes it.
        if (Status.RUNNING == PRDownloader.getStatus(downloadId)) {
            PRDownloader.pause(downloadId);
            return;
        }

        // From here the tap either resumes or starts a download. The row is disabled and shows a
        // blue indeterminate spinner; the start-or-resume listener then makes the bar determinate
        // and re-enables the row, so a later tap can pause.
        holder.layoutFile.setEnabled(false);
        holder.downloadProgress.setIndeterminate(true);
        holder.downloadProgress.getIndeterminateDrawable().setColorFilter(
                Color.BLUE, PorterDuff.Mode.SRC_IN);
        if (Status.PAUSED == PRDownloader.getStatus(downloadId)) {
            PRDownloader.resume(downloadId);
            return;
        }
        // Saves under the file's own parent and name. Once it finishes, file.exists() is true and
        // the next bind takes the preview path. Until it ends, the row is not reused for another
        // message, since the listeners below write to this holder.
        holder.setIsRecyclable(false);
        // The id returned by start is kept in the field and, below, stored under this file in
        // downloadIds for later taps.
        downloadId = PRDownloader.download(message.fileUrl, file.getParent(), file.getName())
                .build()
                .setOnStartOrResumeListener(() -> {
                    holder.downloadProgress.setVisibility(View.VISIBLE);
                    holder.downloadProgress.setIndeterminate(false);
                    holder.layoutFile.setEnabled(true);
                })
                .setOnPauseListener(() -> holder.downloadProgress.setVisibility(View.GONE))
                .setOnCancelListener(() -> {
                    holder.setIsRecyclable(true);
                    holder.downloadProgress.setVisibility(View.GONE);
                    holder.downloadProgress.setProgress(0);
                    downloadId = 0;
                    holder.downloadProgress.setIndeterminate(false);
                })
                .setOnProgressListener(progress -> {
                    holder.downloadProgress.setVisibility(View.VISIBLE);
                    // Converts bytes to a percentage, guarded against a zero or unknown total.
                    // Example: 512 of 2048 bytes gives 51200 / 2048 = 25, and a total of 0 gives
                    // 0.
                    long progressPercent = progress.totalBytes > 0 ? progress.currentBytes * 100 / progress.totalBytes : 0;
                    holder.downloadProgress.setProgress((int) progressPercent);
                    holder.downloadProgress.setIndeterminate(false);
                })
                .start(new OnDownloadListener() {
                    @Override
                    public void onDownloadComplete() {
                        Log.e("getAbsolutePath()", "" + file.getAbsolutePath());
                        // Allows recycling again, clears the bar, then asks for a rebind of this
                        // position and of all rows, so getFilesPreview finds the file on disk and
                        // shows its preview.
                        holder.setIsRecyclable(true);
                        holder.layoutFile.setEnabled(true);
                        holder.downloadProgress.setVisibility(View.GONE);
                        notifyItemChanged(position);
                        notifyDataSetChanged();
                    }

                    @Override
                    public void onError(com.downloader.Error error) {
                        // Returns the row to its idle, tappable state and allows recycling again.
                        holder.setIsRecyclable(true);
                        holder.downloadProgress.setVisibility(View.GONE);
                        Log.e("getConnectionException", "" + error.getConnectionException());
                        holder.downloadProgress.setProgress(0);
                        downloadId = 0;
                        holder.downloadProgress.setIndeterminate(false);
                        holder.layoutFile.setEnabled(true);
                    }
                });
        downloadIds.put(file, downloadId);
    }

    /**
     * Picks the icon for a file row: a thumbnail for a downloaded image, a speaker or video icon
     * for downloaded audio or video, and the download icon for files that are missing, cannot be
     * resolved or are of another type. Messages with no file name are left as they are.
     */
    private void getFilesPreview(MessageHolder holder, Message message) {
        if (message.fileName == null) return;
        File rootDir = new File(dirDownload);
        if (!rootDir.exists()) {
            // Created during bind so that the tap handler's exists check passes.
            rootDir.mkdirs();
        }
        File file = resolveInDir(rootDir, message.fileName);
        if (file == null) {
            Glide.with(context).load(R.mipmap.ic_download).into(holder.imgDownload);
            return;
        }
        if (file.exists()) {
            if (message.messageType.equals("image")) {
                Glide.with(context).load(file).into(holder.imgDownload);
                holder.layoutFile.setOnClickListener(v -> new ImagePreviewDialog(context, "view", file.getAbsolutePath(), preview -> { }).show());
            }
            else if (message.messageType.equals("audio")) {
                Glide.with(context).load(R.mipmap.ic_speaker).into(holder.imgDownload);
                holder.layoutFile.setOnClickListener(v ->
                        new AudioPlayerDialog(context, file.getName(), file.getAbsolutePath()).show());
            }
            else if (message.messageType.equals("video")) {
                Glide.with(context).load(R.mipmap.ic_video).into(holder.imgDownload);
                holder.layoutFile.setOnClickListener(v -> {
                    Log.e("file.getAbsolutePath()", "" + file.getAbsolutePath());
                    context.startActivity(new Intent(context, VideoActivity.class)
                            .putExtra(Const.VIDEO_PATH, file.getAbsolutePath())
                            .putExtra(Const.TYPE, "view"));
                });
            }
            else
                Glide.with(context).load(R.mipmap.ic_download).into(holder.imgDownload); //if unknown type
        } else Glide.with(context).load(R.mipmap.ic_download).into(holder.imgDownload);
    }

    /**
     * Parses createdAt with the yyyy-MM-dd HH:mm:ss pattern and replaces the time text with
     * TimeAgo's output. On a ParseException the raw createdAt set in onBindViewHolder stays shown.
     */
    private void convertDate(@NonNull MessageHolder holder, Message item) {
        Log.e("created_at", ":" + item.createdAt);
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            Date date = dateFormat.parse(item.createdAt);
            holder.txtTime.setText(new TimeAgo(context).timeAgo(date));
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    /**
     * Holds the views of both bubble layouts. Its fields are private, but the enclosing adapter
     * can still read them.
     */
    public static class MessageHolder extends RecyclerView.ViewHolder {
        private ImageView delete, seen;
        private TextView txtMessage, txtTime, txtFileName;
        private LinearLayout layoutFile;
        private CircleImageView imgDownload;
        private ProgressBar downloadProgress;

        public MessageHolder(@NonNull View v) {
            super(v);
            txtMessage = v.findViewById(R.id.txtMessage);
            txtTime = v.findViewById(R.id.txtTime);
            delete = v.findViewById(R.id.delete);
            layoutFile = v.findViewById(R.id.layoutFile);
            seen = v.findViewById(R.id.seen);
            imgDownload = v.findViewById(R.id.imgDownload);
            txtFileName = v.findViewById(R.id.txtFileName);
            downloadProgress = v.findViewById(R.id.downloadProgress);
            // The progress bar starts hidden and is shown only by the download listeners.
            downloadProgress.setVisibility(View.GONE);
        }
    }
}
