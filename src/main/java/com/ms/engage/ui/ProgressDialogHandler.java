package com.ms.engage.ui;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

/**
 * Modal progress shown over a screen while a request runs. Each progress is kept as a dialog
 * fragment under the caller's tag, so the handler that gets the response dismisses the same one
 * ("1", "3", "DIALOG", ...), and it survives a rotation of the screen.
 */
public class ProgressDialogHandler extends DialogFragment {

    private static final String KEY_MESSAGE = "message";
    private static final String KEY_INDETERMINATE = "indeterminate";
    private static final String KEY_CANCELABLE = "cancelable";

    public ProgressDialogHandler() {
    }

    /**
     * Shows a progress with message under tag. A progress already shown under the same tag is
     * kept, so repeated requests do not stack dialogs. Nothing is shown when the activity is gone.
     */
    public static void show(FragmentActivity activity, String message, boolean indeterminate, boolean cancelable, String tag) {
        if (activity == null || activity.isFinishing())
            return;
        FragmentManager manager = activity.getSupportFragmentManager();
        if (manager.isStateSaved() || manager.findFragmentByTag(tag) != null)
            return;
        ProgressDialogHandler handler = new ProgressDialogHandler();
        Bundle args = new Bundle();
        args.putString(KEY_MESSAGE, message);
        args.putBoolean(KEY_INDETERMINATE, indeterminate);
        args.putBoolean(KEY_CANCELABLE, cancelable);
        handler.setArguments(args);
        handler.setCancelable(cancelable);
        try {
            manager.beginTransaction().add(handler, tag).commitNowAllowingStateLoss();
        } catch (IllegalStateException ignored) {
            // the screen is being torn down
        }
    }

    /** Removes the progress shown under tag, if any. */
    public static void dismiss(FragmentActivity activity, String tag) {
        if (activity == null)
            return;
        FragmentManager manager = activity.getSupportFragmentManager();
        Fragment fragment = manager.findFragmentByTag(tag);
        if (fragment instanceof DialogFragment) {
            try {
                ((DialogFragment) fragment).dismissAllowingStateLoss();
            } catch (IllegalStateException ignored) {
                // already gone with its screen
            }
        }
    }

    /** Takes the progress under tag off the screen; same as dismiss, so a later show can add it again. */
    public static void hide(FragmentActivity activity, String tag) {
        dismiss(activity, tag);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        FragmentActivity activity = requireActivity();
        int pad = (int) (16 * activity.getResources().getDisplayMetrics().density);

        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        layout.setPadding(pad, pad, pad, pad);

        ProgressBar progressBar = new ProgressBar(activity);
        progressBar.setIndeterminate(args.getBoolean(KEY_INDETERMINATE, true));
        layout.addView(progressBar);

        TextView messageView = new TextView(activity);
        messageView.setPadding(pad, 0, 0, 0);
        messageView.setText(args.getString(KEY_MESSAGE));
        layout.addView(messageView);

        AlertDialog dialog = new AlertDialog.Builder(activity).setView(layout).create();
        boolean cancelable = args.getBoolean(KEY_CANCELABLE, false);
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(cancelable);
        return dialog;
    }
}
