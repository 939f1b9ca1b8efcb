/*
 * A DialogFragment that shows a caller's view full screen. showView stores the view and callback
 * and then shows the dialog; onCreateDialog moves the view into a fullscreen dialog, onStart saves
 * the activity's orientation and forces sensor portrait or landscape, and onDismiss restores that
 * orientation and calls the callback.
 */
package l5;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import pluginapi.ResultCallback;

/**
 * Shows one view (a page's fullscreen video) over everything, portrait or landscape, and reports
 * when it is dismissed.
 */
public class FullscreenDialog extends DialogFragment {
    public boolean portrait;
    /**
     * Must be set by showView before the dialog is created, because onCreateDialog reads it.
     */
    private View view;
    private ResultCallback<DialogFragment> onDismissed;
    private int savedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;

    public void showView(FragmentManager manager, View view, ResultCallback<DialogFragment> onDismissed) {
        this.view = view;
        this.onDismissed = onDismissed;
        show(manager, "fullscreen");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(requireActivity(), android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        // A view can have only one parent, so it is taken out of its current one first; without
        // this, setContentView would throw.
        if (view.getParent() instanceof ViewGroup)
            ((ViewGroup) view.getParent()).removeView(view);
        dialog.setContentView(view);
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        Activity activity = requireActivity();
        // Saved so that onDismiss can restore the activity's orientation; portrait has to be set
        // before the dialog starts.
        savedOrientation = activity.getRequestedOrientation();
        activity.setRequestedOrientation(portrait ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Skipped when the fragment is no longer attached to an activity.
        if (getActivity() != null)
            getActivity().setRequestedOrientation(savedOrientation);
        ResultCallback<DialogFragment> cb = onDismissed;
        // Cleared before the call, so each showView reports its dismissal at most once.
        onDismissed = null;
        if (cb != null)
            cb.onResult(this);
    }
}
