/*
 * Builds one launch intent from the type bits, starts it through the host with a fixed request
 * code, and answers the callback exactly once from the host's activity-result listener. Types
 * become a MIME list; when that list is not empty a chooser is used, with the camera added as an
 * extra choice, and a bare camera intent is used otherwise. The listener is set before the launch
 * and cleared before answering, so only one pick at a time can use the host.
 */
package i5;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import pluginapi.PageHost;
import pluginapi.ResultCallback;

/**
 * Picks files for a page. Bits of types: 1 camera, 2 any file of the intent's MIME types, 4 audio,
 * 8 video. Answers the picked Uris, or null when nothing was picked.
 */
public class FilePicker {
    /**
     * Identifies this picker's result among the host's other activity results.
     */
    static final int REQUEST_CODE = 0x4650;

    public static void pick(PageHost host, int types, Intent intent, ResultCallback<Uri[]> cb) {
        List<String> mimeTypes = new ArrayList<>();
        if ((types & 2) != 0) {
            String type = intent != null ? intent.getType() : null;
            for (String t : TextUtils.isEmpty(type) ? new String[0] : type.split(",")) {
                if (t.contains("/"))
                    mimeTypes.add(t.trim());
            }
            // When no usable MIME type is found, any file is allowed.
            if (mimeTypes.isEmpty())
                mimeTypes.add("*/*");
        }
        if ((types & 4) != 0)
            mimeTypes.add("audio/*");
        if ((types & 8) != 0)
            mimeTypes.add("video/*");
        Intent camera = (types & 1) != 0 ? new Intent(MediaStore.ACTION_IMAGE_CAPTURE) : null;
        Intent launch = camera;
        if (!mimeTypes.isEmpty()) {
            Intent content = new Intent(Intent.ACTION_GET_CONTENT).addCategory(Intent.CATEGORY_OPENABLE);
            content.setType(mimeTypes.size() == 1 ? mimeTypes.get(0) : "*/*");
            if (mimeTypes.size() > 1)
                content.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes.toArray(new String[0]));
            // The allow-multiple flag is copied from the page's intent, and defaults to false.
            if (intent != null)
                content.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, intent.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false));
            launch = Intent.createChooser(content, null);
            if (camera != null)
                launch.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{camera});
        }
        // With types 0 there is nothing to launch, so the answer is null right away. With only bit
        // 1 set, the bare camera intent is launched without a chooser.
        if (launch == null) {
            cb.onResult(null);
            return;
        }
        host.setOnActivityResultListener((requestCode, resultCode, data) -> {
            if (requestCode != REQUEST_CODE)
                return;
            // The listener is cleared before answering, so a later result with the same code does
            // not answer again.
            host.setOnActivityResultListener(null);
            cb.onResult(resultCode == Activity.RESULT_OK ? urisOf(data) : null);
        });
        try {
            host.startActivityForResult(launch, REQUEST_CODE);
        } catch (Exception e) {
            host.setOnActivityResultListener(null);
            cb.onResult(null);
        }
    }

    /**
     * Multiple picks come in ClipData; otherwise the single data Uri is used. A missing intent or
     * missing Uri gives null.
     */
    private static Uri[] urisOf(Intent data) {
        if (data == null)
            return null;
        ClipData clip = data.getClipData();
        if (clip != null && clip.getItemCount() > 0) {
            Uri[] uris = new Uri[clip.getItemCount()];
            for (int i = 0; i < uris.length; i++)
                uris[i] = clip.getItemAt(i).getUri();
            return uris;
        }
        return data.getData() != null ? new Uri[]{data.getData()} : null;
    }
}
