/*
 * Draws a dimmed full-screen layer with a clear circle over a target, plus a box with text and a
 * dismiss label, added on top of an activity's decor view. show attaches the view invisible and,
 * after the configured delay on the main thread, makes it visible and tells listeners. hide runs
 * once: it marks a single-use id as fired, tells listeners, detaches the view and frees its
 * bitmap. onLayout places the text box above or below the target, and onDraw paints the mask into
 * an offscreen bitmap each frame; Builder only forwards to the setters of one instance.
 */
package com.ms.engage.tour;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A one-time hint over the screen: the screen is dimmed except for a round hole over the target view,
 * with a text and a dismiss button. singleUse ids are remembered so that the hint shows only once.
 */
public class MaterialShowcaseView extends FrameLayout implements View.OnClickListener {

    private Target target;
    /**
     * Paint that clears pixels: drawing with it punches the hole into the mask bitmap.
     */
    private final Paint eraser = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Offscreen mask, reallocated only when the view size changes and freed in hide.
     */
    private Bitmap bitmap;
    private int maskColour = ShowcaseConfig.DEFAULT_MASK_COLOUR;
    private int shapePadding = 10;
    private int gravity = Gravity.NO_GRAVITY;
    private long delay;
    private boolean dismissOnTouch;
    /**
     * Guards hide so that a tap on the button and a touch on the layer cannot dismiss twice.
     */
    private boolean wasDismissed;
    private boolean singleUse;
    private PrefsManager prefsManager;
    private final List<IShowcaseListener> listeners = new ArrayList<>();
    private final LinearLayout contentBox;
    private final TextView contentTextView;
    private final TextView dismissButton;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public MaterialShowcaseView(Context context) {
        super(context);
        // A ViewGroup skips onDraw unless this is turned off, and the mask is drawn there.
        setWillNotDraw(false);
        // Stays invisible until the delay posted in show has passed.
        setVisibility(INVISIBLE);
        eraser.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        contentBox = new LinearLayout(context);
        contentBox.setOrientation(LinearLayout.VERTICAL);
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        contentBox.setPadding(pad, pad, pad, pad);
        contentTextView = new TextView(context);
        contentTextView.setTextColor(Color.WHITE);
        contentTextView.setTextSize(16);
        dismissButton = new TextView(context);
        dismissButton.setTextColor(Color.WHITE);
        dismissButton.setTextSize(16);
        dismissButton.setAllCaps(true);
        dismissButton.setPadding(0, pad, 0, 0);
        dismissButton.setOnClickListener(this);
        contentBox.addView(contentTextView);
        contentBox.addView(dismissButton);
        addView(contentBox, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Returning true consumes every touch, so nothing under the overlay gets taps while it is
        // attached; only a lifted finger with dismissOnTouch set closes it.
        setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_UP && dismissOnTouch)
                hide();
            return true;
        });
    }

    public void setTarget(Target target) {
        this.target = target;
        requestLayout();
    }

    public void setContentText(CharSequence text) {
        contentTextView.setText(text);
    }

    public void setDismissText(CharSequence text) {
        dismissButton.setText(text);
    }

    public void setConfig(ShowcaseConfig config) {
        delay = config.getDelay();
        maskColour = config.getMaskColor();
        contentTextView.setTextColor(config.getContentTextColor());
        dismissButton.setTextColor(config.getDismissTextColor());
    }

    public void addShowcaseListener(IShowcaseListener listener) {
        listeners.add(listener);
    }

    void setDelay(long delay) {
        this.delay = delay;
    }

    void setShapePadding(int padding) {
        shapePadding = padding;
    }

    void setContentGravity(int gravity) {
        this.gravity = gravity;
    }

    void setDismissOnTouch(boolean dismissOnTouch) {
        this.dismissOnTouch = dismissOnTouch;
    }

    void singleUse(String id) {
        singleUse = true;
        prefsManager = new PrefsManager(getContext(), id);
    }

    public boolean hasFired() {
        return prefsManager != null && prefsManager.hasFired();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Without a target, or before the text box has a height, there is nothing to place
        // against, so the box stays where the frame put it.
        if (target == null || contentBox.getHeight() == 0)
            return;
        Rect bounds = target.getBounds();
        int mid = getHeight() / 2;
        // A target centred in the upper half gets the box below it, else above. Example: view
        // height 1000, target from 600 to 680, padding 10, box 200 high: centre 640 is past 500,
        // so y = 600 - 10 - 200 = 390.
        int y = bounds.centerY() < mid ? bounds.bottom + shapePadding : bounds.top - shapePadding - contentBox.getHeight();
        // Clamped so the box stays fully inside the view; a box taller than the view ends up at 0.
        contentBox.setY(Math.max(0, Math.min(getHeight() - contentBox.getHeight(), y)));
        contentBox.setGravity(gravity == Gravity.NO_GRAVITY ? Gravity.START : gravity);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (getWidth() == 0 || getHeight() == 0)
            return;
        // Reused across frames and remade only when the size differs.
        if (bitmap == null || bitmap.getWidth() != getWidth() || bitmap.getHeight() != getHeight())
            bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bitmap);
        // Clears what the previous frame left before laying down the mask colour.
        c.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        c.drawColor(maskColour);
        if (target != null) {
            Rect bounds = target.getBounds();
            int[] own = new int[2];
            // Target bounds are in window coordinates; subtracting this view's window position
            // gives the circle centre inside the bitmap.
            getLocationInWindow(own);
            // Example: an 80 by 40 target with padding 10 gives a radius of 40 + 10 = 50; a
            // negative padding larger than the half side is floored at 0 below.
            float radius = Math.max(bounds.width(), bounds.height()) / 2f + shapePadding;
            c.drawCircle(bounds.centerX() - own[0], bounds.centerY() - own[1], Math.max(radius, 0), eraser);
        }
        canvas.drawBitmap(bitmap, 0, 0, null);
    }

    /** Adds the showcase over the activity's window, unless a single-use one has already fired. */
    public boolean show(Activity activity) {
        // Returns false without attaching anything when a single-use showcase has already fired.
        if (singleUse && hasFired())
            return false;
        ((ViewGroup) activity.getWindow().getDecorView()).addView(this,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Listeners hear onShowcaseDisplayed only after the delay, when the view turns visible.
        handler.postDelayed(() -> {
            setVisibility(VISIBLE);
            for (IShowcaseListener listener : listeners)
                listener.onShowcaseDisplayed(this);
        }, delay);
        return true;
    }

    public void hide() {
        if (wasDismissed)
            return;
        wasDismissed = true;
        // Stored before listeners run, so a listener that checks hasFired already sees it as
        // fired.
        if (singleUse && prefsManager != null)
            prefsManager.setFired();
        setVisibility(GONE);
        // Listeners run while the view is still attached; a sequence shows its next item from this
        // call.
        for (IShowcaseListener listener : listeners)
            listener.onShowcaseDismissed(this);
        if (getParent() instanceof ViewGroup)
            ((ViewGroup) getParent()).removeView(this);
        // Freed last; onDraw makes a new bitmap if the view is drawn again.
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }
    }

    @Override
    public void onClick(View v) {
        hide();
    }

    public static class Builder {
        private final Activity activity;
        private final MaterialShowcaseView showcaseView;

        public Builder(Activity activity) {
            this.activity = activity;
            showcaseView = new MaterialShowcaseView(activity);
        }

        public Builder setTarget(View target) {
            showcaseView.setTarget(new ViewTarget(target));
            return this;
        }

        public Builder setDismissText(CharSequence text) {
            showcaseView.setDismissText(text);
            return this;
        }

        public Builder setContentText(CharSequence text) {
            showcaseView.setContentText(text);
            return this;
        }

        /**
         * The int is widened to the long delay held by the view.
         */
        public Builder setDelay(int delay) {
            showcaseView.setDelay(delay);
            return this;
        }

        public Builder setGravity(int gravity) {
            showcaseView.setContentGravity(gravity);
            return this;
        }

        public Builder setShapePadding(int padding) {
            showcaseView.setShapePadding(padding);
            return this;
        }

        public Builder setDismissOnTouch(boolean dismissOnTouch) {
            showcaseView.setDismissOnTouch(dismissOnTouch);
            return this;
        }

        public Builder singleUse(String showcaseID) {
            showcaseView.singleUse(showcaseID);
            return this;
        }

        public Builder setListener(IShowcaseListener listener) {
            showcaseView.addShowcaseListener(listener);
            return this;
        }

        /**
         * Returns the same view on every call; the builder never makes a second one.
         */
        public MaterialShowcaseView build() {
            return showcaseView;
        }

        public MaterialShowcaseView show() {
            build().show(activity);
            return showcaseView;
        }
    }
}
