/*
 * Share parameters that add lists of photos and video paths to the common fields.
 */
package fbsharemodel;

import java.util.List;

public class MediaShareParams extends ShareParams {
    public List<PhotoParams> photos;
    public List<String> videos;
}
