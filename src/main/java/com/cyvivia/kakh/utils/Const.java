/*
 * Shared constants used across the app: status strings, JSON and intent-extra keys, message media
 * types and request codes. Many fields are non-final statics, so any caller can reassign them at
 * runtime. The final ones are compile-time constants and are inlined where used.
 */
package com.cyvivia.kakh.utils;

public class Const {
    public static final String REJECTED = "rejected";
    /**
     * Root address for API requests; it ends with a slash so relative endpoint paths can be
     * appended to it.
     */
    public static final String BASE_URL = "https://backend.example/api/";
    public static String GUILD = "guild";
    public static final String PENDING = "pending";
    public static final String APPROVED = "approved";
    public static final String CLASS = "class";
    public static final String INIT = "init";
    public static final String DOING = "doing";
    public static final String FINISHED = "finished";
    public static final String CANCELED = "canceled";
    public static final String CANCELED_BY_STUDENT = "canceled_by_student";
    public static final String CANCELED_BY_TEACHER = "canceled_by_teacher";
    public static final String PAYMENT = "payment";
    public static final String SUBSCRIBE = "subscribe";
    public static String STATUS = "status";
    public static String ID = "id";
    public static String CLASS_NAME = "class_name";
    /**
     * Holds the same string as TYPE below, so both constants name one key.
     */
    public static String TYPE_LOGIN = "type";//roll nazim= 1 roll mosharekt konnde =2
    public static String ALL = "all";
    public static int TYPE_STUDENT = 2;
    public static int TYPE_TEACHER = 1;
    public static final int REQUEST_CODE_UNSUBSCRIBE = 900;
    public static final String CHANNEL = "channel";
    /**
     * Extra key for the notification id, which MyFirebaseMessagingService puts on chat and
     * class-request intents. Its value must match exactly, as spelled, wherever the extra is read.
     */
    public static String NOTIFICATION_ID = "notificatiion_id";
    public static String CLASS_ID = "class_id";

    public static String MESSAGE = "message";
    /**
     * MyFirebaseMessagingService also reads this as a push-data key, together with ID, TITLE and
     * MESSAGE.
     */
    public static String TYPE = "type";
    public static String TRUE = "true";
    public static String TITLE = "title";
    public static String PRIVACY_POLICY = "privacy_policy";
    public static String BODY = "body";
    public static String ABOUT = "about";
    public static String REFUND = "refund";
    /**
     * Message media types; MultiPart compares a file's type with MESSAGE_TYPE_IMAGE to decide
     * whether upload progress is reported.
     */
    public static final String MESSAGE_TYPE_IMAGE = "image";
    public static final String MESSAGE_TYPE_TEXT = "text";
    public static final String MESSAGE_TYPE_VIDEO = "video";
    public static final String MESSAGE_TYPE_AUDIO = "audio";
    public static final int MAX_FILE_COUNT = 1;
    /**
     * These permission request codes are distinct, so a single result callback can tell which
     * request answered.
     */
    public static final int RC_PHOTO_PICKER_PERM = 123;
    public static final int RC_FILE_PICKER_PERM = 321;
    public static final int RC_RECORD_AUDIO_PERM = 223;
    public static String VIDEO_PATH = "videoPath";
    public static String UNREAD_MESSAGE = "ureadMessage";
    public static final String SHOWCASE_CHAT = "show_case_chat";
    /**
     * The constant's name and its stored value differ: MEMBER compares equal to "active".
     */
    public static final String MEMBER = "active";
    public static final String NOT_MEMBER = "not_member";
    public static final String ACTIVE_UNSUBSCRIBED = "active_unsubscribed";
    public static final String FREE_SUBSCRIBE = "free_subscribe";
    public static final String CANCEL = "cancel";
    public static final String FINISH = "finish";
    public static final String END = "end";
    public static final String REPEAT = "repeat";
    public static final String EXPIRE = "expired";
    public static final String MAIN_SHOWCASE_ID = "main";
    public static final String SHOWCASE_ID = "SHOWCASE_ID";

}
