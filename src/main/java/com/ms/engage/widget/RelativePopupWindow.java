package com.ms.engage.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;

import androidx.core.widget.PopupWindowCompat;

/**
 * A PopupWindow placed relative to an anchor view: above, below or centred on it vertically, and left,
 * right, centred or aligned to it horizontally, kept inside the screen if asked.
 */
public class RelativePopupWindow extends PopupWindow {

    /** Vertical positions for showOnAnchor. */
    public static final int VERTICAL_CENTER = 0;
    public static final int VERTICAL_ABOVE = 1;
    public static final int VERTICAL_BELOW = 2;
    public static final int VERTICAL_ALIGN_TOP = 3;
    public static final int VERTICAL_ALIGN_BOTTOM = 4;

    /** Horizontal positions for showOnAnchor. */
    public static final int HORIZONTAL_CENTER = 0;
    public static final int HORIZONTAL_LEFT = 1;
    public static final int HORIZONTAL_RIGHT = 2;
    public static final int HORIZONTAL_ALIGN_LEFT = 3;
    public static final int HORIZONTAL_ALIGN_RIGHT = 4;

    public RelativePopupWindow(Context context) {
        super(context);
    }

    public RelativePopupWindow(View contentView, int width, int height) {
        super(contentView, width, height);
    }

    public RelativePopupWindow(View contentView, int width, int height, boolean focusable) {
        super(contentView, width, height, focusable);
    }

    private static int measure(int size) {
        return size >= 0 ? View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY)
                : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
    }

    public void showOnAnchor(View anchor, int vertPos, int horizPos) {
        showOnAnchor(anchor, vertPos, horizPos, true);
    }

    public void showOnAnchor(View anchor, int vertPos, int horizPos, boolean fitInScreen) {
        showOnAnchor(anchor, vertPos, horizPos, 0, 0, fitInScreen);
    }

    public void showOnAnchor(View anchor, int vertPos, int horizPos, int x, int y, boolean fitInScreen) {
        setClippingEnabled(fitInScreen);
        View contentView = getContentView();
        contentView.measure(measure(getWidth()), measure(getHeight()));
        int measuredW = contentView.getMeasuredWidth();
        int measuredH = contentView.getMeasuredHeight();
        if (!fitInScreen) {
            int[] anchorLocation = new int[2];
            anchor.getLocationInWindow(anchorLocation);
            x += anchorLocation[0];
            y += anchorLocation[1] + anchor.getHeight();
        }
        switch (vertPos) {
            case VERTICAL_ABOVE:
                y -= measuredH + anchor.getHeight();
                break;
            case VERTICAL_ALIGN_BOTTOM:
                y -= measuredH;
                break;
            case VERTICAL_CENTER:
                y -= anchor.getHeight() / 2 + measuredH / 2;
                break;
            case VERTICAL_ALIGN_TOP:
                y -= anchor.getHeight();
                break;
            default:
                break;
        }
        switch (horizPos) {
            case HORIZONTAL_LEFT:
                x -= measuredW;
                break;
            case HORIZONTAL_ALIGN_RIGHT:
                x -= measuredW - anchor.getWidth();
                break;
            case HORIZONTAL_CENTER:
                x += anchor.getWidth() / 2 - measuredW / 2;
                break;
            case HORIZONTAL_RIGHT:
                x += anchor.getWidth();
                break;
            default:
                break;
        }
        if (fitInScreen)
            PopupWindowCompat.showAsDropDown(this, anchor, x, y, Gravity.NO_GRAVITY);
        else
            showAtLocation(anchor, Gravity.NO_GRAVITY, x, y);
    }

    /** Shows the popup under the anchor, moved so that it stays inside a screen of the given size. */
    public static void showPopupAtLocation(Context context, PopupWindow popupWindow, View popupView, View anchor, int screenWidth, int screenHeight) {
        popupView.measure(View.MeasureSpec.makeMeasureSpec(screenWidth, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(screenHeight, View.MeasureSpec.AT_MOST));
        int width = popupWindow.getWidth() > 0 ? popupWindow.getWidth() : popupView.getMeasuredWidth();
        int height = popupView.getMeasuredHeight();
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        int x = Math.max(0, Math.min(location[0], screenWidth - width));
        int y = location[1] + anchor.getHeight();
        if (y + height > screenHeight)
            y = Math.max(0, location[1] - height);
        popupWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, x, y);
    }
}
