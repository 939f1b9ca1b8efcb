/*
 * Searches lower-cased accept text for MIME prefixes and file extensions, and adds each media kind
 * once, always in the order Image, Video, Audio. The matching is by substring, so separators do
 * not matter.
 */
package p5;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Tells which media kinds a file chooser's accept text (MIME types and extensions, joined in any
 * way) asks for.
 */
public class MimeTypes {
    public enum MediaType {
        Image, Video, Audio
    }

    /**
     * Stops at the first mark found, so each kind is added at most once.
     */
    private static void add(List<MediaType> list, MediaType type, String text, String... marks) {
        for (String mark : marks) {
            if (text.contains(mark)) {
                list.add(type);
                return;
            }
        }
    }

    public static List<MediaType> classify(String types) {
        // Null becomes empty text and so gives an empty list. Lower-casing lets ".JPG" match
        // ".jpg".
        String text = types == null ? "" : types.toLowerCase(Locale.ROOT);
        List<MediaType> list = new ArrayList<>(3);
        add(list, MediaType.Image, text, "image/", ".jpg", ".jpeg", ".png", ".gif", ".webp", ".bmp");
        add(list, MediaType.Video, text, "video/", ".mp4", ".mov", ".webm", ".3gp", ".mkv");
        add(list, MediaType.Audio, text, "audio/", ".mp3", ".wav", ".aac", ".m4a", ".ogg", ".amr");
        return list;
    }
}
