/*
 * Shows the typed message above a pager of two Lottie animations, balloons and confetti, and
 * returns the chosen effect to the screen that launched it. start launches it with the typed text
 * under KEY_TYPED_MSG and request code 3001. A second, swipeable pager forwards each page change
 * to the non-clickable effect pager. The effect pager's listener then updates selectedEffect, the
 * toolbar title and the page indicator. The send actions put selectedEffect under
 * KEY_SELECTED_EFFECT with result code 3001 and finish, while back and home finish without setting
 * a result.
 */
package com.ms.engage.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.RenderMode;
import com.ms.engage.R;
import com.ms.engage.tour.DefaultIndicatorController;
import com.ms.engage.tour.IndicatorController;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.widget.MAToolBar;
import com.ms.engage.widget.NonClicableViewPager;

import java.lang.ref.WeakReference;

public class SpecialEffectPreviewActivity extends EngageBaseActivity {
	private MAToolBar toolBar;
	public static final String KEY_TYPED_MSG = "key_typed_msg";
	public static final String KEY_SELECTED_EFFECT = "selectedEffect";
	public static final String EFFECT_BALLOONS = "effectBalloons";
	public static final String EFFECT_CONFITTE = "effectConfetti";
	private NonClicableViewPager viewPager;
	TextView messageText;
	/**
	 * Starts at EFFECT_BALLOONS to match page 0, so sending before any swipe returns the balloons
	 * effect.
	 */
	private String selectedEffect = EFFECT_BALLOONS;

	private int indicatorCount = 2;
	IndicatorController indicatorController;
	/**
	 * Both indicator colors use 1 as the "not customized" value; onCreate overrides the
	 * controller's colors only when a field differs from 1.
	 */
	private int selectedIndicatorColor = 1;
	private int unselectedIndicatorColor = 1;

	/**
	 * Holds this activity weakly; onCreate and handleBackKey read it back and cast it to the
	 * activity types the toolbar and transition helpers take.
	 */
	private WeakReference activityRef;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		activityRef = new WeakReference(this);
		setContentView(R.layout.activity_special_effect_preview);
		Toolbar toolbar = findViewById(R.id.oc_header_layout);
		toolBar = new MAToolBar((AppCompatActivity) activityRef.get(), toolbar);
		toolBar.setActivityName(getString(R.string.str_special_effects_preview_title), (AppCompatActivity) activityRef.get(), true);
		// send button returns the selected effect to the caller
		toolBar.setTextButtonAction(R.string.str_send, getString(R.string.str_send), view -> {
			Intent intent = new Intent();
			intent.putExtra(KEY_SELECTED_EFFECT, selectedEffect);
			// 3001 is also the request code passed by start, so the caller sees the same number as
			// both request code and result code.
			setResult(3001, intent);
			isActivityPerformed = true;
			finish();
		});

		TextView action_btn = toolbar.findViewById(R.id.action_btn);
		messageText = findViewById(R.id.message_typed);
		// An empty typed message shows placeholder text, dims the action button to 40% and clears
		// its click listener, so nothing can be sent; any other text is shown as typed.
		if (getIntent().getStringExtra(KEY_TYPED_MSG).equals("")) {
			messageText.setText("Your text here");
			action_btn.setAlpha(0.4f);
			action_btn.setOnClickListener(null);
		} else {
			messageText.setText(getIntent().getStringExtra(SpecialEffectPreviewActivity.KEY_TYPED_MSG));
			action_btn.setAlpha(1f);
		}

		viewPager = findViewById(R.id.viewpager);
		viewPager.setAdapter(new EffectPagerAdapter());

		// swipes on the dummy pager drive the non-clickable effect pager
		ViewPager dummyPager = findViewById(R.id.dummyPager);
		// Two pages, the same count as EffectPagerAdapter, so each dummy page index maps directly
		// to an effect page.
		dummyPager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return 2;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				View inflatedView = LayoutInflater.from(SpecialEffectPreviewActivity.this).inflate(R.layout.left_avc_layout, container, false);
				return inflatedView;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});

		dummyPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Smooth-scrolls the effect pager to the same index; that pager's own listener
				// then updates the effect and the title.
				viewPager.setCurrentItem(position, true);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});

		if (indicatorController == null) {
			indicatorController = new DefaultIndicatorController();
		}

		FrameLayout indicatorContainer = findViewById(R.id.indicator_container);

		// The indicator view is added to its container before initialize, which gets
		// indicatorCount, two dots, one per effect.
		indicatorContainer.addView(indicatorController.newInstance(this));
		indicatorController.initialize(indicatorCount);


		// Tweak if there's an update in customization in indicators
		if (selectedIndicatorColor != 1) {
			indicatorController.setSelectedIndicatorColor(selectedIndicatorColor);
		}


		if (unselectedIndicatorColor != 1) {
			indicatorController.setUnselectedIndicatorColor(unselectedIndicatorColor);
		}


		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {
				indicatorController.selectPosition(position);
				// Position 0 is balloons; every other index, which with two pages is 1, is
				// confetti.
				if (position == 0) {
					selectedEffect = EFFECT_BALLOONS;
					getSupportActionBar().setTitle("Balloons Effect");
				} else {
					selectedEffect = EFFECT_CONFITTE;
					getSupportActionBar().setTitle("Confetti Effect");
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});

	}

	public static void start(EngageBaseActivity activity, String msg) {
		Intent intent = new Intent(activity, SpecialEffectPreviewActivity.class);
		intent.putExtra(KEY_TYPED_MSG, msg);
		activity.startActivityForResult(intent, 3001);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			handleBackKey();
			// Returning true consumes the back key so the default back handling does not also run.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void handleBackKey() {
		isActivityPerformed = true;
		finish();
		// This method sets no result itself, so leaving by back or home reports a canceled result
		// unless the caller set one first, as the send menu item does.
		UiUtility.endActivityTransition((Activity) activityRef.get());
	}

	/**
	 * The send button: returns the selected effect to the caller with result code 3001.
	 */
	static void sendSelectedEffect(SpecialEffectPreviewActivity activity, View view) {
		Intent intent = new Intent();
		intent.putExtra(KEY_SELECTED_EFFECT, activity.selectedEffect);
		activity.setResult(3001, intent);
		activity.isActivityPerformed = true;
		activity.finish();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The send menu item sets the same result as the toolbar send button and then leaves
		// through handleBackKey, so it also plays the exit transition.
		if (item.getItemId() == R.id.send_preview_btn) {
			Intent intent = new Intent();
			intent.putExtra(KEY_SELECTED_EFFECT, selectedEffect);
			setResult(3001, intent);
			handleBackKey();
		}
		if (item.getItemId() == android.R.id.home) {
			handleBackKey();
		}

		// Every item is reported as handled, including ids matched by neither branch.
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	private class EffectPagerAdapter extends PagerAdapter {

		/**
		 * The array length drives getCount, so a new title adds a page; a page with no matching
		 * case in instantiateItem gets no animation set.
		 */
		private String[] effectTitles = new String[] {
				"Balloons Effect",
				"Confetti Effect"
		};

		@Override
		public int getCount() {
			return effectTitles.length;
		}

		@Override
		public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
			return view == object;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return effectTitles[position];
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Each page is a freshly inflated view_lottie view that is added to the container and
			// returned as the page key, which isViewFromObject compares by identity.
			LottieAnimationView lottieAnimationView = (LottieAnimationView) LayoutInflater.from(SpecialEffectPreviewActivity.this).inflate(R.layout.view_lottie, container, false);
			switch (position) {
				case 0: {
					lottieAnimationView.setAnimation(R.raw.balloons_animation);
					break;
				}

				case 1: {
					lottieAnimationView.setAnimation(R.raw.party_popper_confetti);
					break;
				}
			}
			lottieAnimationView.setRenderMode(RenderMode.HARDWARE);
			container.addView(lottieAnimationView);
			return lottieAnimationView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}

}
