/*
 * Share parameters that add a title, description, preview photo and video URL.
 */
package fbsharemodel;

public class VideoShareParams extends ShareParams {
    public String contentTitle;
    public String contentDescription;
    public PhotoParams previewPhoto;
    public String videoUrl;
}
