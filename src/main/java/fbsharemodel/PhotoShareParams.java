/*
 * Share parameters that add a list of photos to the common fields.
 */
package fbsharemodel;

import java.util.List;

public class PhotoShareParams extends ShareParams {
    public List<PhotoParams> photos;
}
