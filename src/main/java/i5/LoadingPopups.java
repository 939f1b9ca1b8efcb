/*
 * Builds a PopupWindow holding a padded spinning ProgressBar, with optional foreground tint and
 * background colour given as colour text.
 */
package i5;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;

/**
 * Loading popups: a spinning progress view, large for style 3 and above.
 */
public class LoadingPopups {
    public static PopupWindow create(Context context, int style) {
        return createStyled(context, style, null, null);
    }

    public static PopupWindow createStyled(Context context, int style, String foregroundColor, String backgroundColor) {
        // Styles 3 and above use the large spinner, while 1 and 2 use the normal one.
        ProgressBar bar = new ProgressBar(context, null, style > 2 ? android.R.attr.progressBarStyleLarge : android.R.attr.progressBarStyle);
        // Color.parseColor throws IllegalArgumentException on text it cannot read, so colours must
        // be valid, for example "#RRGGBB".
        if (!TextUtils.isEmpty(foregroundColor))
            bar.setIndeterminateTintList(ColorStateList.valueOf(Color.parseColor(foregroundColor)));
        FrameLayout box = new FrameLayout(context);
        // The padding is 16dp converted to pixels: at density 2.0 that is 32 px on each side.
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        box.setPadding(pad, pad, pad, pad);
        if (!TextUtils.isEmpty(backgroundColor))
            box.setBackgroundColor(Color.parseColor(backgroundColor));
        box.addView(bar);
        return new PopupWindow(box, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }
}
