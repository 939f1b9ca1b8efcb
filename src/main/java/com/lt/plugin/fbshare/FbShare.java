/*
 * Builds Facebook share content from page JSON and shows it in the SDK's ShareDialog. Each public
 * share method first asks checkSupported whether the dialog can show its content type. It then
 * parses the JSON into its params bean, copies the shared fields through applyCommonParams, adds
 * the type-specific media and passes the built content to launchShare. launchShare creates a fresh
 * FbShareCallback per share, which owns the dialog and sends the cancel, error or success result
 * to the same PluginCallback. Unsupported types are answered with code 1 before any parsing.
 */
package com.lt.plugin.fbshare;

import android.net.Uri;
import android.text.TextUtils;

import com.facebook.share.model.ShareContent;
import com.facebook.share.model.ShareHashtag;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.ShareMediaContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.model.ShareVideo;
import com.facebook.share.model.ShareVideoContent;
import com.facebook.share.widget.ShareDialog;

import java.util.List;

import org.json.JSONObject;

import pluginapi.PluginUtil;
import pluginapi.IPlugin;
import pluginapi.PageHost;
import pluginapi.PluginCallback;
import pluginapi.StatusBarUtil;

import fbsharemodel.LinkShareParams;
import fbsharemodel.MediaShareParams;
import fbsharemodel.PhotoParams;
import fbsharemodel.PhotoShareParams;
import fbsharemodel.ShareParams;
import fbsharemodel.VideoShareParams;

public class FbShare implements IPlugin {
    /**
     * Each field is copied only when non-empty, so absent params keep the builder's defaults; the
     * same routine serves all four content builders.
     */
    private void applyCommonParams(ShareParams p, ShareContent.Builder builder) {
        if (!TextUtils.isEmpty(p.contentUrl)) {
            // A failure here is printed and only the content URL is skipped; the remaining fields
            // are still applied.
            try {
                builder.setContentUrl(Uri.parse(p.contentUrl));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        List<String> peopleIds = p.peopleIds;
        if (peopleIds != null && peopleIds.size() > 0) {
            builder.setPeopleIds(p.peopleIds);
        }
        if (!TextUtils.isEmpty(p.placeId)) {
            builder.setPlaceId(p.placeId);
        }
        if (!TextUtils.isEmpty(p.pageId)) {
            builder.setPageId(p.pageId);
        }
        if (!TextUtils.isEmpty(p.ref)) {
            builder.setRef(p.ref);
        }
        if (!TextUtils.isEmpty(p.hashtag)) {
            ShareHashtag sht = new ShareHashtag.Builder()
                    .setHashtag(p.hashtag)
                    .build();
            builder.setShareHashtag(sht);
        }
    }

    /**
     * Returns true when sharing must stop, meaning the type cannot be shown and code 1 was already
     * sent. Example: if ShareDialog.canShow(ShareVideoContent.class) is false, cb receives "not
     * support com.facebook.share.model.ShareVideoContent".
     */
    private boolean checkSupported(Class<? extends ShareContent<?, ?>> type, PluginCallback cb) {
        if (ShareDialog.canShow(type)) {
            return false;
        } else {
            String msg = "not support " + type.getName();
            PluginUtil.sendResult(1, msg, cb);
            return true;
        }
    }

    private void launchShare(PageHost host, PluginCallback cb, ShareContent<?, ?> c) {
        // A new callback object for each share binds this dialog's result to cb and installs the
        // host's activity-result hook before the dialog opens.
        new FbShareCallback(host, cb).showShareDialog(c);

    }

    public void shareLink(final JSONObject p, final PageHost host, final PluginCallback cb) {
        if (checkSupported(ShareLinkContent.class, cb)) {
            return;
        }
        LinkShareParams bean = StatusBarUtil.fromJson(p.toString(), LinkShareParams.class);
        if (bean == null) {
            return;
        }
        ShareLinkContent.Builder builder = new ShareLinkContent.Builder();
        applyCommonParams(bean, builder);
        // The quote is the only link-specific field; the link itself comes from contentUrl in the
        // common params.
        if (!TextUtils.isEmpty(bean.quote)) {
            builder.setQuote(bean.quote);
        }
        launchShare(host, cb, builder.build());
    }

    public void shareMedia(final JSONObject p, final PageHost host, final PluginCallback cb) {
        if (checkSupported(ShareMediaContent.class, cb)) {
            return;
        }
        MediaShareParams bean = StatusBarUtil.fromJson(p.toString(), MediaShareParams.class);
        if (bean == null) {
            return;
        }
        ShareMediaContent.Builder builder = new ShareMediaContent.Builder();
        applyCommonParams(bean, builder);
        // Photos are added before videos, so the media keep that order; null entries and photos
        // whose toSharePhoto returns null are skipped.
        List<PhotoParams> photos = bean.photos;
        if (photos != null && photos.size() > 0) {
            for (PhotoParams photoParams : bean.photos) {
                SharePhoto photo = photoParams == null ? null : photoParams.toSharePhoto();
                if (photo != null) {
                    builder.addMedium(photo);
                }
            }
        }
        List<String> videos = bean.videos;
        if (videos != null && videos.size() > 0) {
            // Empty video strings are skipped, and each remaining string is used as the video's
            // local URL; a parse or build failure drops only that video.
            for (String v : bean.videos) {
                if (TextUtils.isEmpty(v)) {
                    continue;
                }
                try {
                    Uri lu = Uri.parse(v);
                    ShareVideo sv = new ShareVideo.Builder()
                            .setLocalUrl(lu)
                            .build();
                    builder.addMedium(sv);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        launchShare(host, cb, builder.build());
    }

    public void sharePhoto(final JSONObject p, final PageHost host, final PluginCallback cb) {
        if (checkSupported(SharePhotoContent.class, cb)) {
            return;
        }
        PhotoShareParams bean = StatusBarUtil.fromJson(p.toString(), PhotoShareParams.class);
        if (bean == null) {
            return;
        }
        SharePhotoContent.Builder builder = new SharePhotoContent.Builder();
        applyCommonParams(bean, builder);
        List<PhotoParams> photos = bean.photos;
        if (photos != null && photos.size() > 0) {
            // Null entries and null SharePhoto results are left out, so an all-invalid list yields
            // content with no photos.
            for (PhotoParams photoParams : bean.photos) {
                SharePhoto photo = photoParams == null ? null : photoParams.toSharePhoto();
                if (photo != null) {
                    builder.addPhoto(photo);
                }
            }
        }
        launchShare(host, cb, builder.build());
    }

    public void shareVideo(final JSONObject p, final PageHost host, final PluginCallback cb) {
        if (checkSupported(ShareVideoContent.class, cb)) {
            return;
        }
        VideoShareParams bean = StatusBarUtil.fromJson(p.toString(), VideoShareParams.class);
        if (bean == null) {
            return;
        }
        ShareVideoContent.Builder builder = new ShareVideoContent.Builder();
        applyCommonParams(bean, builder);
        // Title and description are set even when null, unlike the common fields, which are
        // skipped when empty.
        builder.setContentDescription(bean.contentDescription);
        builder.setContentTitle(bean.contentTitle);
        // The preview photo is optional; a missing bean or a null conversion leaves it unset.
        SharePhoto sph = bean.previewPhoto == null ? null : bean.previewPhoto.toSharePhoto();
        if (sph != null) {
            builder.setPreviewPhoto(sph);
        }
        if (!TextUtils.isEmpty(bean.videoUrl)) {
            // The video URL is treated as a local URL; if parsing or building fails, the content
            // is shared without a video.
            try {
                Uri lu = Uri.parse(bean.videoUrl);
                ShareVideo sv = new ShareVideo.Builder()
                        .setLocalUrl(lu)
                        .build();
                builder.setVideo(sv);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        launchShare(host, cb, builder.build());
    }
}
