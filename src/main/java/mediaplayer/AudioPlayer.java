/*
 * Wraps one MediaPlayer at a time: play releases any current player, sets up a new one, and
 * prepares it asynchronously; onPrepared starts playback. Prepared, completion and error events go
 * to the optional listener. Because it extends Binder, the same object can be returned from a
 * service's onBind.
 */
package mediaplayer;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Binder;

/**
 * Plays one media path at a time with a MediaPlayer; it is also the binder that its service hands
 * to clients.
 */
public class AudioPlayer extends Binder implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
    private final Context context;
    private MediaPlayer player;
    /**
     * May be null; every event checks for it first.
     */
    private AudioPlayerListener listener;

    AudioPlayer(Context context) {
        this.context = context;
    }

    public void setListener(AudioPlayerListener listener) {
        this.listener = listener;
    }

    /**
     * Stops what is playing and starts the path once it is prepared.
     */
    public void play(String path) {
        // Releases the previous player, so starting a new path stops the old one.
        destroy();
        player = new MediaPlayer();
        player.setAudioAttributes(new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_MEDIA)
                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                .build());
        player.setOnPreparedListener(this);
        player.setOnCompletionListener(this);
        player.setOnErrorListener(this);
        try {
            player.setDataSource(context, Uri.parse(path));
            player.prepareAsync();
        } catch (Exception e) {
            // A bad path or data source is reported through onError as MEDIA_ERROR_UNKNOWN with
            // extra 0, the same way as errors raised by the player.
            onError(player, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        }
    }

    /**
     * Releases the player and clears the field; calling it again does nothing.
     */
    public void destroy() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Playback starts before the listener hears onPrepared.
        mp.start();
        if (listener != null)
            listener.onPrepared();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        if (listener != null)
            listener.onCompletion();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // With no listener, or when the listener returns false, MediaPlayer treats the error as
        // unhandled and goes on to call onCompletion.
        return listener != null && listener.onError(what, extra);
    }
}
