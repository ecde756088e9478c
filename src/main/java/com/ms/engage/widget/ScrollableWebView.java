/*
 * A WebView whose touch events go first to a GestureDetector supplied from outside; the WebView
 * handles an event itself only when the detector does not consume it.
 */
package com.ms.engage.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.webkit.WebView;

public class ScrollableWebView extends WebView {

    private GestureDetector gestureDetector;

    public ScrollableWebView(Context context) {
        super(context);
    }

    public ScrollableWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrollableWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // setGestureDetector must be called before the first touch. When the detector returns
        // true, the WebView's own scrolling and click handling are skipped for that event.
        return gestureDetector.onTouchEvent(event) || super.onTouchEvent(event);
    }

    public void setGestureDetector(GestureDetector gestureDetector) {
        this.gestureDetector = gestureDetector;
    }
}
