/*
 * Shows a dialog with a grid of round or square colour swatches built from its arguments. A tap on
 * a swatch passes the colour and this fragment's tag to the listener, then dismisses the dialog.
 * newInstance puts every setting into the arguments bundle. The listener is set directly; if it is
 * still null when the dialog is created, it is taken from the parent fragment, or else the
 * activity, when either implements the interface.
 */
package com.ms.engage.widget.colorpicker;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

/** A grid of colour swatches; a tap on one picks it and closes the dialog. */
public class ColorDialog extends DialogFragment {

    public interface OnColorSelectedListener {
        void onColorSelected(int newColor, String tag);
    }

    private OnColorSelectedListener listener;

    /**
     * Only the settings go into the bundle; the listener does not, so after recreation it is found
     * again in onCreateDialog.
     */
    public static ColorDialog newInstance(int numColumns, ColorShape colorShape, int[] colorChoices, int selectedColorValue) {
        ColorDialog dialog = new ColorDialog();
        Bundle args = new Bundle();
        args.putInt("num_columns", numColumns);
        args.putSerializable("color_shape", colorShape);
        args.putIntArray("color_choices", colorChoices);
        args.putInt("selected_color", selectedColorValue);
        dialog.setArguments(args);
        return dialog;
    }

    public void setOnColorSelectedListener(OnColorSelectedListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Looks for the parent fragment before the activity; if neither implements the interface,
        // taps only dismiss.
        if (listener == null) {
            if (getParentFragment() instanceof OnColorSelectedListener)
                listener = (OnColorSelectedListener) getParentFragment();
            else if (getActivity() instanceof OnColorSelectedListener)
                listener = (OnColorSelectedListener) getActivity();
        }
        Bundle args = requireArguments();
        // At least one column, so a missing or zero value still builds a grid.
        int columns = Math.max(1, args.getInt("num_columns"));
        ColorShape shape = (ColorShape) args.getSerializable("color_shape");
        int[] colors = args.getIntArray("color_choices");
        int selected = args.getInt("selected_color");
        GridLayout grid = new GridLayout(requireContext());
        grid.setColumnCount(columns);
        // Swatches are 48 dp with 6 dp margins; at density 2 that is 96 px and 12 px.
        int size = (int) (48 * getResources().getDisplayMetrics().density);
        int margin = (int) (6 * getResources().getDisplayMetrics().density);
        // A null colour array leaves the grid empty.
        if (colors != null) {
            for (final int color : colors) {
                ImageView swatch = new ImageView(requireContext());
                // The swatch whose colour equals the selected value gets the heavier border.
                ColorUtils.setColorViewValue(swatch, color, color == selected, shape);
                swatch.setOnClickListener(v -> {
                    if (listener != null)
                        listener.onColorSelected(color, getTag());
                    // Dismissing with state loss allowed avoids an exception when the tap comes
                    // after state was saved.
                    dismissAllowingStateLoss();
                });
                GridLayout.LayoutParams params = new GridLayout.LayoutParams();
                params.width = size;
                params.height = size;
                params.setMargins(margin, margin, margin, margin);
                grid.addView(swatch, params);
            }
        }
        // The frame centres the wrap-content grid inside the dialog.
        FrameLayout frame = new FrameLayout(requireContext());
        frame.addView(grid, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        return new AlertDialog.Builder(requireContext()).setView(frame).create();
    }
}
