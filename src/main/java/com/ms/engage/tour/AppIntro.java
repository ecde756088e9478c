/*
 * Base activity for paged intro tours that builds its whole layout in code: a full-screen pager
 * and a bottom bar of skip button, page dots, next and done buttons. onCreate sets up the views
 * and adapter, then calls the subclass's init, where slides are added with addSlide, before
 * attaching the adapter and fixing the slide count. Each page change updates the dots and button
 * visibility, then calls onSlideChanged; skip, next and done presses go to the abstract callbacks.
 */
package com.ms.engage.tour;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.ms.engage.R;
import com.ms.engage.ui.BaseActivity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * An intro screen: slides (fragments added in init) in a pager with page dots, a skip button, a next
 * button and a done button on the last slide. The subclass is told each of these presses.
 */
public abstract class AppIntro extends BaseActivity {

    /**
     * Passed to TransitionPageTransformer by the matching set...Animation methods.
     */
    public static final int TRANSFORM_FLOW = 1;
    public static final int TRANSFORM_DEPTH = 2;
    public static final int TRANSFORM_ZOOM = 3;
    public static final int TRANSFORM_SLIDE_OVER = 4;
    public static final int TRANSFORM_FADE = 5;

    /** Opened from the reminders settings: the reminder slides are shown. */
    protected boolean fromReminder;
    /** Opened right after login: the end of the tour is remembered. */
    protected boolean fromLogin;

    /**
     * Shared with pagerAdapter: addSlide appends here and notifies the adapter.
     */
    private final List<Fragment> fragments = new ArrayList<>();
    private FragmentListPagerAdapter pagerAdapter;
    protected ViewPager pager;
    private IndicatorController indicatorController;
    private Button skipButton;
    private Button nextButton;
    private Button doneButton;
    private boolean skipButtonEnabled = true;
    /**
     * Taken once after init; slides added later are not counted in the last-slide check.
     */
    private int slidesNumber;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before content is set, so this precedes
        // super.onCreate.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        fromReminder = getIntent().getBooleanExtra("fromReminder", false);
        fromLogin = getIntent().getBooleanExtra("from_login", false);

        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.parseColor("#0099cc"));
        pager = new ViewPager(this);
        pager.setId(R.id.intro_view_pager);
        root.addView(pager, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        LinearLayout bottom = new LinearLayout(this);
        bottom.setOrientation(LinearLayout.HORIZONTAL);
        bottom.setGravity(Gravity.CENTER_VERTICAL);
        skipButton = new Button(this);
        skipButton.setId(R.id.intro_skip);
        skipButton.setText(R.string.str_skip);
        nextButton = new Button(this);
        nextButton.setId(R.id.intro_next);
        nextButton.setText(R.string.str_next);
        doneButton = new Button(this);
        doneButton.setId(R.id.intro_done);
        doneButton.setText(R.string.done);
        doneButton.setVisibility(View.GONE);
        for (Button b : new Button[]{skipButton, nextButton, doneButton}) {
            b.setBackgroundColor(Color.TRANSPARENT);
            b.setTextColor(Color.WHITE);
        }
        FrameLayout indicatorContainer = new FrameLayout(this);
        indicatorContainer.setId(R.id.intro_indicator_container);
        bottom.addView(skipButton, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        bottom.addView(indicatorContainer, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        bottom.addView(nextButton, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        bottom.addView(doneButton, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        root.addView(bottom, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        setContentView(root);

        skipButton.setOnClickListener(v -> onSkipPressed());
        nextButton.setOnClickListener(v -> {
            pager.setCurrentItem(pager.getCurrentItem() + 1);
            onNextPressed();
        });
        doneButton.setOnClickListener(v -> onDonePressed());

        // Created before init so addSlide can notify it from there, but attached to the pager only
        // after init.
        pagerAdapter = new FragmentListPagerAdapter(getSupportFragmentManager(), fragments);
        // Factor 1 installs the custom scroller at normal speed; init may change the factor.
        setScrollDurationFactor(1);
        init(savedInstanceState);
        pager.setAdapter(pagerAdapter);
        slidesNumber = fragments.size();

        // A controller set with setCustomIndicator in init is kept; otherwise the default one is
        // used.
        if (indicatorController == null)
            indicatorController = new DefaultIndicatorController();
        indicatorContainer.addView(indicatorController.newInstance(this));
        indicatorController.initialize(slidesNumber);
        // Colours set during init are kept in fields because no controller exists yet, and are
        // applied here only when they differ from the default.
        if (selectedIndicatorColor != DefaultIndicatorController.DEFAULT_COLOR)
            indicatorController.setSelectedIndicatorColor(selectedIndicatorColor);
        if (unselectedIndicatorColor != DefaultIndicatorController.DEFAULT_COLOR)
            indicatorController.setUnselectedIndicatorColor(unselectedIndicatorColor);

        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // With a single slide the dots are not moved.
                if (slidesNumber > 1)
                    indicatorController.selectPosition(position);
                updateButtons(position);
                onSlideChanged();
            }
        });
        // onPageSelected does not fire for the first page, so buttons are set for position 0 by
        // hand; with one slide, done shows at once.
        updateButtons(0);
    }

    /**
     * Though declared after onCreate, these are set at construction, before onCreate runs.
     */
    private int selectedIndicatorColor = DefaultIndicatorController.DEFAULT_COLOR;
    private int unselectedIndicatorColor = DefaultIndicatorController.DEFAULT_COLOR;

    private void updateButtons(int position) {
        // With 3 slides, position 2 is last: done is visible, next gone and skip invisible.
        boolean last = position == slidesNumber - 1;
        nextButton.setVisibility(last ? View.GONE : View.VISIBLE);
        doneButton.setVisibility(last ? View.VISIBLE : View.GONE);
        // INVISIBLE rather than GONE keeps the skip button's space, so the dots do not shift on
        // the last slide.
        skipButton.setVisibility(skipButtonEnabled && !last ? View.VISIBLE : View.INVISIBLE);
    }

    public void addSlide(Fragment fragment) {
        fragments.add(fragment);
        // pagerAdapter is null before onCreate, so slides can be added from init onward only.
        pagerAdapter.notifyDataSetChanged();
    }

    public List<Fragment> getSlides() {
        return pagerAdapter.getItems();
    }

    public void showSkipButton(boolean showButton) {
        skipButtonEnabled = showButton;
        // Before onCreate the button does not exist; the flag alone is stored and updateButtons
        // applies it.
        if (skipButton != null)
            skipButton.setVisibility(showButton ? View.VISIBLE : View.INVISIBLE);
    }

    public void setIndicatorColor(int selectedIndicatorColor, int unselectedIndicatorColor) {
        this.selectedIndicatorColor = selectedIndicatorColor;
        this.unselectedIndicatorColor = unselectedIndicatorColor;
        // Before onCreate only the fields are set; onCreate applies them once the controller
        // exists.
        if (indicatorController != null) {
            indicatorController.setSelectedIndicatorColor(selectedIndicatorColor);
            indicatorController.setUnselectedIndicatorColor(unselectedIndicatorColor);
        }
    }

    public void setCustomIndicator(IndicatorController controller) {
        // Only used when called before onCreate creates the controller, which means from init.
        indicatorController = controller;
    }

    public void setFlowAnimation() {
        // pager exists only from onCreate, so animations can be set from init onward.
        pager.setPageTransformer(true, new TransitionPageTransformer(TRANSFORM_FLOW));
    }

    public void setDepthAnimation() {
        pager.setPageTransformer(true, new TransitionPageTransformer(TRANSFORM_DEPTH));
    }

    public void setZoomAnimation() {
        pager.setPageTransformer(true, new TransitionPageTransformer(TRANSFORM_ZOOM));
    }

    public void setSlideOverAnimation() {
        pager.setPageTransformer(true, new TransitionPageTransformer(TRANSFORM_SLIDE_OVER));
    }

    public void setFadeAnimation() {
        pager.setPageTransformer(true, new TransitionPageTransformer(TRANSFORM_FADE));
    }

    /** Slows (factor above 1) or speeds up the pager's page changes. */
    public void setScrollDurationFactor(double factor) {
        try {
            // Replaces ViewPager's private scroller by reflection; if the field is missing or
            // inaccessible, the exception is caught and the default scroller stays.
            Field scroller = ViewPager.class.getDeclaredField("mScroller");
            scroller.setAccessible(true);
            ScrollerCustomDuration custom = new ScrollerCustomDuration(this);
            custom.setScrollDurationFactor(factor);
            scroller.set(pager, custom);
        } catch (ReflectiveOperationException | RuntimeException e) {
            // the pager keeps its own scroller
        }
    }

    /**
     * Called once from onCreate after the views and adapter exist but before the adapter is
     * attached.
     */
    public abstract void init(Bundle savedInstanceState);

    public abstract void onSkipPressed();

    public abstract void onNextPressed();

    public abstract void onDonePressed();

    public abstract void onSlideChanged();
}
