package c6;

import com.x3eeye.app.R;

/**
 * String resources naming the push notification channel.
 */
public class NotificationStrings {
    /**
     * Resource ids, not the strings; resolve them through a Context.
     */
    public static final int channelName = R.string.push_channel_name;
    public static final int channelId = R.string.push_channel_id;
}
