/*
 * Holds a channel, one paginated page of its content entries and the last subscription.
 * LastSubscribe.getRemainedDays parses the subscription's expiry timestamp and counts the whole
 * days left from the current time.
 */
package com.cyvivia.kakh.remote.data.models;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class ChannelContent {
    public Channel channel;
    public Paginate<Content> contents;
    public LastSubscribe lastSubscribe;

    /**
     * One content entry with audio, video and image fields, each with a name and URL, plus status,
     * text and timestamps as strings.
     */
    public class Content {

        public int id;
        public String title;

        public String updated_at;
        public String created_at;
        public String image;

        public String audio;

        public String video;
        public String video_name;
        public String video_url;

        public String audio_name;
        public String audio_url;
        public int status;
        public int channel_id;
        public String text;
        public String image_url;
        public String image_name;
        public String published_at;
    }

    public class LastSubscribe {
        public String expired_at;
        public String started_at;

        /**
         * TimeUnit.convert truncates toward zero before 1 is added. With 36 hours left, 1 day
         * converts and 2 is returned. With expiry 30 hours past, -1 converts and 0 is returned. A
         * parse failure returns 0.
         */
        public long getRemainedDays() {
            long days = 0;
            // No time zone is set, so the expiry is read in the device's default zone; text not
            // starting with this pattern throws ParseException.
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            try {
                Date currentDate = new Date();
                Date endDate = df.parse(expired_at);
                long mills = endDate.getTime() - currentDate.getTime();
                days = TimeUnit.DAYS.convert(mills, TimeUnit.MILLISECONDS);
                System.out.println("Days: " + days);
            } catch (ParseException e) {
                e.printStackTrace();
                return 0;
            }

            return days + 1;
        }
    }
}
