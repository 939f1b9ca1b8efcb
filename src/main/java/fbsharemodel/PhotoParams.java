/*
 * One photo's URL, caption and user-generated flag, read from page JSON; toSharePhoto turns them
 * into a Facebook SharePhoto.
 */
package fbsharemodel;

import android.net.Uri;
import android.text.TextUtils;

import com.facebook.share.model.SharePhoto;
import com.lt.plugin.IPluginModel;

public class PhotoParams implements IPluginModel {
    public String imageUrl;
    public String caption;
    public boolean userGenerated;

    /**
     * Null when there is no image to share.
     */
    public SharePhoto toSharePhoto() {
        // An empty or null imageUrl gives null, so callers must skip that photo.
        if (TextUtils.isEmpty(imageUrl)) {
            return null;
        }
        return new SharePhoto.Builder()
                .setImageUrl(Uri.parse(imageUrl))
                .setCaption(caption)
                .setUserGenerated(userGenerated)
                .build();
    }
}
