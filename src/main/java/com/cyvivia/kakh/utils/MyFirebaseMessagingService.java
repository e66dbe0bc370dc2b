/*
 * Receives push messages and turns their data payload into a local notification whose tap target
 * depends on the payload type. onMessageReceived copies id, title, type, message and find_type
 * into instance fields. showNotification then reads those fields and SharedPref flags and does one
 * of two things: it broadcasts the event to an open chat or a pending class request, or it builds
 * an intent for the matching activity. A custom sound plays for every data message. The
 * notification is posted only when the chat for the payload id is not the one currently open.
 */
package com.cyvivia.kakh.utils;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.cyvivia.kakh.R;
import com.cyvivia.kakh.view.activities.ChannelActivity;
import com.cyvivia.kakh.view.activities.ChatActivity;
import com.cyvivia.kakh.view.activities.ClassesActivity;
import com.cyvivia.kakh.view.activities.MainActivity;

import java.util.Calendar;

import org.json.JSONObject;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    private static final String TAG = "Kakh";
    /**
     * These fields hold the last parsed payload; showNotification reads id and find_type from here
     * rather than from its parameters.
     */
    public int id;
    public String title;
    public String message;
    public String type;
    public String find_type;

    Intent intent;

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

        Log.e(TAG,"DevTest: "+remoteMessage.getData());
        Log.e(TAG,"Dev: "+remoteMessage.getFrom());
        // Only data payloads produce a notification; a notification-only payload is just logged
        // below.
        if (remoteMessage.getData().size() > 0) {
            Log.d(TAG, "PushMessage" + remoteMessage.getData());
            try {
                // For missing keys, optInt gives 0 and optString gives an empty string, so every
                // field is overwritten on each data message.
                JSONObject jsonObject = new JSONObject(remoteMessage.getData());
                id = jsonObject.optInt(Const.ID);
                title = jsonObject.optString(Const.TITLE);
                type = jsonObject.optString(Const.TYPE);
                message = jsonObject.optString(Const.MESSAGE);
                find_type = jsonObject.optString("find_type");

            } catch (Exception e) {
                e.printStackTrace();
            }
            showNotification(getApplicationContext(), title, type, message);
        }
        if (remoteMessage.getNotification() != null) {
            Log.d(TAG, "PushMessage_NotificationBody:2" + remoteMessage.getNotification().getBody());
            Log.e("Dev", "find_type"+ find_type);
        }
    }

    public void showNotification(Context context, String title, String type, String message) {

        // The current time in milliseconds, cast to int, keeps only the low 32 bits. This value
        // serves as both the notification id and the PendingIntent request code, so separate
        // notifications normally get separate pending intents.
        int idNotificationFirebase = (int) Calendar.getInstance().getTimeInMillis();
        NotificationManager mNotificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        Log.e("Dev", "find_type"+find_type);

        try {
            // This is the default target; any type the switch does not match, including an empty
            // string, keeps it.
            intent = new Intent(context, MainActivity.class);
            switch (type) {
                case "inbox":
                case "message_admin_to_student":
                    intent = new Intent(context, MainActivity.class);
                    break;

                case "channel_notify":
                    intent = new Intent(context, ChannelActivity.class).putExtra(Const.ID, id);

                    break;

                case "teacher_to_student_chat":

                    // When isChatRun() equals the payload id, that chat is open. The final notify
                    // check tests the same condition, so in this branch no notification is posted.
                    if (new SharedPref(context).isChatRun() == id) {
//                        chat with this id is open -> pass the message on by broadcast
                        intent = new Intent("unique_name");
                        intent.putExtra(Const.ID, id);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        context.sendBroadcast(intent);

                    } else if (new SharedPref(context).isChatRun() != id) {

//                        chat with this id is not open -> open it from the notification
                        idNotificationFirebase = id;
                        // Using the chat id as both notification id and request code makes later
                        // messages from the same chat replace a single notification.
                        // FLAG_UPDATE_CURRENT then refreshes its pending intent.
                        intent = new Intent(context, ChatActivity.class)
                                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                                .putExtra(Const.ID, id)
                                .putExtra(Const.NOTIFICATION_ID, idNotificationFirebase);
                    }
                    break;

                case "accept_class_teacher":
                    // A find_type of "all" routes to the chat or to the pending request, and
                    // "special" opens ClassesActivity. Any other value, including empty, keeps the
                    // MainActivity default.
                    if (find_type.equals("all")){
                        Log.e("Const.CLASS_ID1", "" + id);
                        if (new SharedPref(context).isRequestRun()) {
//                        request is waiting -> pass the acceptance on by broadcast
                            intent = new Intent("request_class");
                            intent.putExtra(Const.CLASS_ID, id);
                            intent.putExtra(Const.TYPE, "accept_class");
                            intent.putExtra(Const.NOTIFICATION_ID, idNotificationFirebase);
                            context.sendBroadcast(intent);
                            // After the broadcast the intent is reassigned, so tapping the
                            // notification opens the chat for this id.
                            intent = new Intent(context, ChatActivity.class).putExtra(Const.ID, id);

                        } else if (!new SharedPref(context).isRequestRun()) {
//                        no request is waiting -> open the chat from the notification
                            Log.e(TAG, "isRequestRun no");
                            intent = new Intent(context, ChatActivity.class)
                                    .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                                    .putExtra(Const.ID, id);

                        }
                    }else if (find_type.equals("special")){
                        intent =new Intent(context, ClassesActivity.class);
                    }

                    break;

                case "cancel_class_teacher":
                    intent =new Intent(context, ClassesActivity.class);

                    break;

                case "not_found_teacher":
                    Log.e(TAG, "cancel_class_teacher yes");
                    Log.e(TAG, ":" + this.message);
                    Log.e("isRequestRun", ":" + new SharedPref(context).isRequestRun());
                    if (new SharedPref(context).isRequestRun()) {
//                        request is waiting -> pass the cancellation on by broadcast
                        Log.e(TAG, "cancel_class_teacher yes");

                        intent = new Intent("request_class")
                                .putExtra(Const.MESSAGE, this.message)
                                .putExtra(Const.TYPE, "cancel_class")
                                .putExtra(Const.NOTIFICATION_ID, idNotificationFirebase);

                        context.sendBroadcast(intent);
                        // Likewise reassigned after the broadcast, so tapping the notification
                        // opens MainActivity.
                        intent = new Intent(context, MainActivity.class);

                    } else if (!new SharedPref(context).isRequestRun()) {
//                        no request is waiting -> open main activity
                        intent = new Intent(context, MainActivity.class)
                                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    }

                    break;
            }

            // FLAG_UPDATE_CURRENT means a pending intent already registered under the same request
            // code takes this intent's extras.
            PendingIntent pendingIntent = PendingIntent.getActivity(G.context, idNotificationFirebase, intent, PendingIntent.FLAG_UPDATE_CURRENT);

            // The sound plays directly from the raw alarm_sound resource, before the open-chat
            // check, so it plays even when no notification is posted. The builder passes no sound
            // of its own.
            Ringtone ringtone = RingtoneManager.getRingtone(context, Uri.parse("android.resource://" + context.getPackageName() + "/raw/alarm_sound"));
            ringtone.play();


            NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();
            style.bigText(message);
            NotificationCompat.Builder mNotifyBuilder = new NotificationCompat.Builder(G.context)

                    .setSmallIcon(R.mipmap.ic_notification)
                    .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_notification))
                    .setContentTitle(getString(R.string.app_name))
                    .setContentText(message)
                    .setAutoCancel(true)
                    .setSound(null)
                    .setStyle(style)
                    .setContentIntent(pendingIntent);

            String channelName = context.getString(R.string.app_name);

            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // From Android 8.0, notifications need a channel. Creating a channel that already
                // exists with this id does not add another, so this can run on every message.
                mNotifyBuilder.setChannelId("my_channel_01");

                NotificationChannel mChannel = new NotificationChannel("my_channel_01", channelName, NotificationManager.IMPORTANCE_HIGH);
                if (notificationManager != null) {
                    notificationManager.createNotificationChannel(mChannel);
                }
            }

            Log.e("isChatRun()", "" + new SharedPref(context).isChatRun());

            // This is the same open-chat test as in the chat case, so a message for the chat
            // already on screen is never posted as a notification.
            if (mNotificationManager != null && new SharedPref(context).isChatRun() != id) {
//                notify only when the chat with this id is not open
                mNotificationManager.notify(idNotificationFirebase, mNotifyBuilder.build());
                Log.e("idNotificationFirebase", "" + idNotificationFirebase);
            }

        } catch (Exception e) {
            // Any exception while building the intent or the notification is only logged, and no
            // notification is posted.
            Log.e("Error", "" + e);
        }
    }
}
