package com.ms.engage.widget.colorpicker;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

/** Colour swatch helpers and the colour picker dialog. */
public final class ColorUtils {

    private ColorUtils() {
    }

    /** Paints the view as a swatch of the colour; a selected swatch gets a darker, thicker border. */
    public static void setColorViewValue(ImageView view, int color, boolean selected, ColorShape shape) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(shape == ColorShape.CIRCLE ? GradientDrawable.OVAL : GradientDrawable.RECTANGLE);
        drawable.setColor(color);
        float density = view.getResources().getDisplayMetrics().density;
        if (shape != ColorShape.CIRCLE)
            drawable.setCornerRadius(3 * density);
        int border = Color.rgb((int) (Color.red(color) * 0.8f), (int) (Color.green(color) * 0.8f), (int) (Color.blue(color) * 0.8f));
        drawable.setStroke((int) ((selected ? 3 : 1) * density), border);
        view.setImageDrawable(drawable);
    }

    /** The colours of an array resource of colour strings or colour values. */
    public static int[] extractColorArray(int arrayResId, Context context) {
        String[] values = context.getResources().getStringArray(arrayResId);
        int[] colors = new int[values.length];
        if (values.length > 0 && values[0] != null) {
            for (int i = 0; i < values.length; i++)
                colors[i] = Color.parseColor(values[i]);
            return colors;
        }
        TypedArray array = context.getResources().obtainTypedArray(arrayResId);
        for (int i = 0; i < colors.length; i++)
            colors[i] = array.getColor(i, Color.BLACK);
        array.recycle();
        return colors;
    }

    /**
     * Shows the colour picker over the activity; the tag comes back with the picked colour. markSelected
     * draws the current colour's swatch with a heavier border.
     */
    public static void showDialog(Context context, ColorDialog.OnColorSelectedListener listener, String tag, int numColumns,
                                  ColorShape colorShape, int[] colorChoices, int selectedColorValue, boolean markSelected) {
        if (!(context instanceof FragmentActivity))
            return;
        FragmentManager manager = listener instanceof Fragment ? ((Fragment) listener).getChildFragmentManager()
                : ((FragmentActivity) context).getSupportFragmentManager();
        ColorDialog old = (ColorDialog) manager.findFragmentByTag(tag);
        if (old != null)
            old.dismissAllowingStateLoss();
        ColorDialog dialog = ColorDialog.newInstance(numColumns, colorShape, colorChoices, markSelected ? selectedColorValue : 0);
        dialog.setOnColorSelectedListener(listener);
        dialog.show(manager, tag);
    }
}
