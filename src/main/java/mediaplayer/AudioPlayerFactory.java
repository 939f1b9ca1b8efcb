package mediaplayer;

import android.content.Context;

public class AudioPlayerFactory {
    /**
     * The context is used only when a path is played, so a service may pass itself from its
     * constructor.
     */
    public static AudioPlayer create(Context context) {
        // AudioPlayer's constructor is package-private, so code outside mediaplayer makes one
        // here.
        return new AudioPlayer(context);
    }
}
