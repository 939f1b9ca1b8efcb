/*
 * Receives AudioPlayer's prepared, completion and error events; onError returns true when it has
 * handled the error.
 */
package mediaplayer;

public interface AudioPlayerListener {
    void onCompletion();

    void onPrepared();

    boolean onError(int what, int extra);
}
