/*
 * Adds no behaviour of its own; each constructor passes straight to PhotoDraweeView, which
 * supplies the zooming.
 */
package com.ms.engage.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.ms.engage.widget.zoomdraweeview.PhotoDraweeView;

/** The zoomable image of an attachment page. */
public class ZoomDraweeView extends PhotoDraweeView {

    public ZoomDraweeView(Context context) {
        super(context);
    }

    public ZoomDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ZoomDraweeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
