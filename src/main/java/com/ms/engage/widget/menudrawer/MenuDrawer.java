/*
 * Slides an activity's content sideways to uncover a menu laid underneath it. The content and menu
 * live in two stacked containers; setOffset moves the content by the current offset and shows the
 * menu once it is uncovered. openMenu, closeMenu and toggleMenu go through animateTo, while touch
 * handling drags the offset directly and then settles by calling openMenu or closeMenu on release.
 * Every state change passes through setDrawerState, which reports it to the listener only when it
 * differs.
 */
package com.ms.engage.widget.menudrawer;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A sliding menu attached to an activity: the activity's content moves aside to show a menu at the left
 * or right edge. It opens and closes on request (toggleMenu, openMenu, closeMenu) or by a drag from the
 * edge (TOUCH_MODE_BEZEL) or anywhere (TOUCH_MODE_FULLSCREEN), and tells its listener each state change.
 */
public class MenuDrawer extends FrameLayout {

    public interface OnDrawerStateChangeListener {
        void onDrawerStateChange(int oldState, int newState);
    }

    public static final int MENU_DRAG_CONTENT = 0;
    public static final int MENU_DRAG_WINDOW = 1;

    public static final int STATE_CLOSED = 0;
    public static final int STATE_CLOSING = 1;
    public static final int STATE_DRAGGING = 2;
    public static final int STATE_OPENING = 4;
    public static final int STATE_OPEN = 8;

    public static final int TOUCH_MODE_NONE = 0;
    public static final int TOUCH_MODE_BEZEL = 1;
    public static final int TOUCH_MODE_FULLSCREEN = 2;

    private static final int ANIMATION_DURATION = 250;

    /** The row of the main menu that is selected (-1: none). */
    private static int selectedIndex = -1;

    /**
     * Added before the content container, so the FrameLayout draws the content on top and the menu
     * shows only where the content has moved aside.
     */
    private final FrameLayout menuContainer;
    private final FrameLayout contentContainer;
    /**
     * The constructor maps START to LEFT and END to RIGHT; TOP and BOTTOM are kept but handled
     * like LEFT, since fromRight checks for RIGHT alone.
     */
    private final Position position;
    private View menuView;
    private View activeView;
    private int activePosition = -1;
    private int drawerState = STATE_CLOSED;
    private int touchMode = TOUCH_MODE_BEZEL;
    /**
     * Menu width in pixels: 280dp at construction, later capped by onSizeChanged to 80% of this
     * view's width.
     */
    private int menuSize;
    private float offset;
    private ValueAnimator animator;
    private OnDrawerStateChangeListener listener;
    /**
     * Gesture state from ACTION_DOWN: the touch x and the offset at that moment, so a drag moves
     * the menu relative to where it started.
     */
    private float downX;
    private float startOffset;
    private boolean dragging;
    private final int touchSlop;

    /**
     * Static, so one selected menu row is shared by every MenuDrawer in the process.
     */
    public static int getSelectedIndex() {
        return selectedIndex;
    }

    public static void setSelectedIndex(int index) {
        selectedIndex = index;
    }

    public static MenuDrawer attach(Activity activity, int dragMode) {
        return attach(activity, dragMode, Position.LEFT);
    }

    /** Puts a MenuDrawer between the activity's window and its content. */
    public static MenuDrawer attach(Activity activity, int dragMode, Position position) {
        // Moves each existing child of android.R.id.content into the drawer's content container in
        // order, taking index 0 until none is left, then makes the drawer the only child. Only
        // views present at call time are moved, so content added later goes through this drawer's
        // setContentView.
        MenuDrawer drawer = new MenuDrawer(activity, position);
        ViewGroup content = activity.findViewById(android.R.id.content);
        while (content.getChildCount() > 0) {
            View child = content.getChildAt(0);
            content.removeViewAt(0);
            drawer.contentContainer.addView(child);
        }
        content.addView(drawer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        return drawer;
    }

    public MenuDrawer(Context context) {
        this(context, Position.LEFT);
    }

    public MenuDrawer(Context context, Position position) {
        super(context);
        this.position = position == Position.END ? Position.RIGHT : position == Position.START ? Position.LEFT : position;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        menuSize = (int) (280 * getResources().getDisplayMetrics().density);
        menuContainer = new FrameLayout(context);
        menuContainer.setVisibility(View.INVISIBLE);
        contentContainer = new FrameLayout(context);
        // The opaque content background hides the menu beneath it until the content slides.
        contentContainer.setBackgroundColor(Color.WHITE);
        LayoutParams menuParams = new LayoutParams(menuSize, LayoutParams.MATCH_PARENT,
                this.position == Position.RIGHT ? Gravity.END : Gravity.START);
        addView(menuContainer, menuParams);
        addView(contentContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    private boolean fromRight() {
        return position == Position.RIGHT;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // On a 640px-wide view at density 2, 280dp is 560px but 80% is 512px, so the menu becomes
        // 512px wide; menuSize is updated too, which limits setOffset and the release threshold.
        int size = Math.min(menuSize, (int) (w * 0.8f));
        if (w > 0 && size != menuContainer.getLayoutParams().width) {
            menuContainer.getLayoutParams().width = size;
            menuSize = size;
            // The layout request is posted so that it runs after the current layout pass rather
            // than inside onSizeChanged.
            post(menuContainer::requestLayout);
        }
    }

    public void setContentView(int layoutResId) {
        contentContainer.removeAllViews();
        LayoutInflater.from(getContext()).inflate(layoutResId, contentContainer, true);
    }

    public void setContentView(View view) {
        contentContainer.removeAllViews();
        contentContainer.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setMenuView(int layoutResId) {
        // Inflates against menuContainer without attaching, then setMenuView replaces any previous
        // menu and adds the view with MATCH_PARENT params.
        setMenuView(LayoutInflater.from(getContext()).inflate(layoutResId, menuContainer, false));
    }

    public void setMenuView(View view) {
        menuContainer.removeAllViews();
        menuView = view;
        menuContainer.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public View getMenuView() {
        return menuView;
    }

    public ViewGroup getContentContainer() {
        return contentContainer;
    }

    /** Marks the menu row that stands for the current screen. */
    public void setActiveView(View view, int position) {
        // Only the previous view is deselected, and only when a different one arrives; passing
        // null clears the mark without selecting anything.
        if (activeView != null && activeView != view)
            activeView.setSelected(false);
        activeView = view;
        activePosition = position;
        if (view != null)
            view.setSelected(true);
    }

    public int getActivePosition() {
        return activePosition;
    }

    public void setOnDrawerStateChangeListener(OnDrawerStateChangeListener listener) {
        this.listener = listener;
    }

    public void setTouchMode(int mode) {
        touchMode = mode;
    }

    public int getTouchMode() {
        return touchMode;
    }

    public int getDrawerState() {
        return drawerState;
    }

    public boolean isMenuVisible() {
        return drawerState == STATE_OPEN || drawerState == STATE_OPENING;
    }

    private void setDrawerState(int state) {
        // Repeated states are dropped, so the listener hears STATE_DRAGGING once per drag even
        // though each move sets it.
        if (state == drawerState)
            return;
        int old = drawerState;
        drawerState = state;
        if (listener != null)
            listener.onDrawerStateChange(old, state);
    }

    /** How far the menu is open, 0 (closed) to menuSize (open). */
    private void setOffset(float value) {
        // With menuSize 560, a value of 600 gives 560 and -20 gives 0; for a right-side menu the
        // translation is negated so the content moves left.
        offset = Math.max(0, Math.min(menuSize, value));
        contentContainer.setTranslationX(fromRight() ? -offset : offset);
        menuContainer.setVisibility(offset > 0 ? View.VISIBLE : View.INVISIBLE);
    }

    public void toggleMenu() {
        toggleMenu(true);
    }

    public void toggleMenu(boolean animate) {
        if (drawerState == STATE_OPEN || drawerState == STATE_OPENING)
            closeMenu(animate);
        else
            openMenu(animate);
    }

    public void openMenu() {
        openMenu(true);
    }

    public void openMenu(boolean animate) {
        animateTo(menuSize, animate);
    }

    public void closeMenu() {
        closeMenu(true);
    }

    public void closeMenu(boolean animate) {
        animateTo(0, animate);
    }

    private void animateTo(final float target, boolean animate) {
        // Cancelling first fires the old animation's cancel and end callbacks, which mark it
        // cancelled and clear the field before the new run reads offset.
        if (animator != null)
            animator.cancel();
        final boolean opening = target > 0;
        // When offset is already at the target only the final state is set, so closeMenu on a
        // closed drawer reports nothing, and a drag released at exactly 0 ends as CLOSED.
        if (offset == target) {
            setOffset(target);
            setDrawerState(opening ? STATE_OPEN : STATE_CLOSED);
            return;
        }
        // Without animation the listener still sees OPENING or CLOSING, immediately followed by
        // OPEN or CLOSED.
        setDrawerState(opening ? STATE_OPENING : STATE_CLOSING);
        if (!animate) {
            setOffset(target);
            setDrawerState(opening ? STATE_OPEN : STATE_CLOSED);
            return;
        }
        // Runs from the current offset to the target in a fixed 250 ms, whatever the distance.
        animator = ValueAnimator.ofFloat(offset, target);
        animator.setDuration(ANIMATION_DURATION);
        animator.addUpdateListener(a -> setOffset((Float) a.getAnimatedValue()));
        animator.addListener(new AnimatorListenerAdapter() {
            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                animator = null;
                // A cancelled run leaves offset and state to whatever cancelled it, either a new
                // animateTo or a drag.
                if (!cancelled) {
                    setOffset(target);
                    setDrawerState(opening ? STATE_OPEN : STATE_CLOSED);
                }
            }
        });
        animator.start();
    }

    private boolean inBezel(float x) {
        float bezel = 24 * getResources().getDisplayMetrics().density;
        return fromRight() ? x > getWidth() - bezel : x < bezel;
    }

    private boolean onContent(float x) {
        // True when x lies past the open menu's edge; with a left menu open 560px, x 600 is on the
        // content.
        return fromRight() ? x < getWidth() - offset : x > offset;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // These values are recorded here because the ACTION_DOWN branch of onTouchEvent
                // does not record them.
                downX = ev.getX();
                startOffset = offset;
                dragging = false;
                // a tap on the content beside an open menu closes it
                return isMenuVisible() && onContent(ev.getX());
            case MotionEvent.ACTION_MOVE:
                if (touchMode == TOUCH_MODE_NONE && !isMenuVisible())
                    return false;
                float dx = ev.getX() - downX;
                boolean towardsOpen = fromRight() ? dx < 0 : dx > 0;
                boolean allowed = isMenuVisible() || touchMode == TOUCH_MODE_FULLSCREEN || inBezel(downX);
                // Only horizontal distance counts. While closed, a drag starts only for a move
                // towards opening, past the touch slop, begun in the allowed area; while open, a
                // move either way starts one.
                if (allowed && Math.abs(dx) > touchSlop && (towardsOpen || isMenuVisible())) {
                    dragging = true;
                    return true;
                }
                return false;
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Returning true is what lets the remaining events of the gesture arrive, so a
                // closed drawer in bezel mode accepts only downs inside the 24dp edge zone.
                return isMenuVisible() || touchMode == TOUCH_MODE_FULLSCREEN
                        || (touchMode == TOUCH_MODE_BEZEL && inBezel(ev.getX()));
            case MotionEvent.ACTION_MOVE:
                // A down that reached this method directly starts a drag only here, once the slop
                // is passed.
                if (!dragging && Math.abs(ev.getX() - downX) > touchSlop)
                    dragging = true;
                if (dragging) {
                    if (animator != null)
                        animator.cancel();
                    float dx = ev.getX() - downX;
                    // With a left menu, startOffset 0 and dx 200 give offset 200; a right menu
                    // negates dx, so leftward moves open it.
                    setOffset(startOffset + (fromRight() ? -dx : dx));
                    setDrawerState(STATE_DRAGGING);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    // With menuSize 560, a release at 300 is past the 280 half-way mark and opens,
                    // while 250 closes; ACTION_CANCEL settles the same way.
                    if (offset > menuSize / 2f)
                        openMenu(true);
                    else
                        closeMenu(true);
                } else if (isMenuVisible() && onContent(ev.getX())) {
                    closeMenu(true);
                }
                return true;
            default:
                return true;
        }
    }
}
