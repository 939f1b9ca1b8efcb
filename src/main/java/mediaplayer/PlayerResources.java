/*
 * Exposes the notification icon drawable's resource id as a constant.
 */
package mediaplayer;

import com.x3eeye.app.R;

public class PlayerResources {
    public static final int notificationIcon = R.drawable.ic_notification;
}
