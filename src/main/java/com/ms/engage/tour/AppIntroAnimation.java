/*
 * Builds the slide list for an intro tour and styles its pager. It picks one fixed set of slides
 * from the reminder flag, the app type, the guest-user flag and the isTeamHealthApp resource.
 * Slides are created once in init, and the skip and done callbacks both end in handleBackKey. That
 * method marks the activity as performed, records the tour as finished in the app_tour preferences
 * when the tour came from login, and closes the screen. The next and slide-change callbacks do
 * nothing.
 */
package com.ms.engage.tour;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;

import com.ms.engage.Engage;
import com.ms.engage.EngageApp;
import com.ms.engage.R;
import com.ms.engage.ui.BaseActivity;
import com.ms.engage.utils.Constants;

public class AppIntroAnimation extends AppIntro
{
	@Override
	public void init(Bundle savedInstanceState) {
		// The reminder flag takes priority over every app type: it shows four image-only reminder
		// slides and hides the skip button.
		if(fromReminder){	
			addSlide(ReminderIntroSlide.newInstance(R.drawable.reminder_inro1));	
			addSlide(ReminderIntroSlide.newInstance(R.drawable.reminder_inro2));
			addSlide(ReminderIntroSlide.newInstance(R.drawable.reminder_inro3));
			addSlide(ReminderIntroSlide.newInstance(R.drawable.reminder_inro4));
			showSkipButton(false);
		}
		else if(EngageApp.getAppType() == 9 || EngageApp.getAppType() == 10){
			if (Engage.isGuestUser)
				addGuestUserSlides();
			else if (getResources().getBoolean(R.bool.isTeamHealthApp))
				addDashboardSlides();
			else{
				// Every SampleSlide here is built from the same layout plus a string, a drawable
				// and a second string, in that argument order.
				int layout = R.layout.collaboration_intro2;
				addSlide(SampleSlide.newInstance(layout,R.string.collaboration_slide_two_text,R.drawable.feeds_app_intro,R.string.collaboration_slide_two_header_text));
				addSlide(SampleSlide.newInstance(layout,R.string.intranet_slide_one_text,R.drawable.company_app_intro,R.string.intranet_slide_one_header_text));
				addSlide(SampleSlide.newInstance(layout,R.string.collaboration_slide_one_text,R.drawable.dashboard_app_intro,R.string.dashboard_display_name));
				addSlide(SampleSlide.newInstance(layout,R.string.intranet_slide_three_text,R.drawable.departments_app_intro,R.string.intranet_slide_three_header_text));
				addSlide(SampleSlide.newInstance(layout,R.string.collaboration_slide_three_text,R.drawable.task_app_intro,R.string.collaboration_slide_three_header_text));
				addSlide(SampleSlide.newInstance(layout,R.string.collaboration_slide_four_text,R.drawable.files_app_intro,R.string.str_files));
				addSlide(SampleSlide.newInstance(layout,R.string.collaboration_slide_six_text,R.drawable.chat_app_intro,R.string.collaboration_slide_six_header_text));
			}
		}else if(EngageApp.getAppType() == 7){
			int layout = R.layout.collaboration_intro2;
			addSlide(SampleSlide.newInstance(layout,R.string.intranet_slide_one_text,R.drawable.company_app_intro,R.string.intranet_slide_one_header_text));
			addSlide(SampleSlide.newInstance(layout,R.string.collaboration_slide_one_text,R.drawable.dashboard_app_intro,R.string.dashboard_display_name));
			addSlide(SampleSlide.newInstance(layout,R.string.intranet_slide_three_text,R.drawable.departments_app_intro,R.string.intranet_slide_three_header_text));
			addSlide(SampleSlide.newInstance(layout,R.string.intranet_slide_four_text,R.drawable.groups_app_intro,R.string.groups_display_name));
			addSlide(SampleSlide.newInstance(layout,R.string.intranet_slide_five_text,R.drawable.people_app_intro,R.string.intranet_slide_five_header_text));
		}else if(EngageApp.getAppType() == 8){
			if (Engage.isGuestUser)
				addGuestUserSlides();
			else if (getResources().getBoolean(R.bool.isTeamHealthApp))
				addDashboardSlides();
			else{
				int layout = R.layout.collaboration_intro2;
				addSlide(SampleSlide.newInstance(layout,R.string.collaboration_slide_one_text,R.drawable.dashboard_app_intro,R.string.dashboard_display_name));
				addSlide(SampleSlide.newInstance(layout,R.string.collaboration_slide_two_text,R.drawable.feeds_app_intro,R.string.collaboration_slide_two_header_text));
				addSlide(SampleSlide.newInstance(layout,R.string.collaboration_slide_three_text,R.drawable.task_app_intro,R.string.collaboration_slide_three_header_text));
				addSlide(SampleSlide.newInstance(layout,R.string.collaboration_slide_four_text,R.drawable.files_app_intro,R.string.str_files));
				addSlide(SampleSlide.newInstance(layout,R.string.collaboration_slide_five_text,R.drawable.post_app_intro,R.string.collaboration_slide_five_header_text));
				addSlide(SampleSlide.newInstance(layout,R.string.collaboration_slide_six_text,R.drawable.chat_app_intro,R.string.collaboration_slide_six_header_text));
			}
		}
		// This runs after all the branches, so an app type that matches none of them still gets
		// the depth animation and indicator colors but no slides.
		setDepthAnimation();
		setIndicatorColor(Color.parseColor("#0099cc"), Color.parseColor("#ffffff"));
	}
	
	/**
	 * Slide list for the isTeamHealthApp build when the user is not a guest; it reuses the
	 * collaboration header strings but pairs them with different images than the type 8 default
	 * list, for example slide three shows the departments image instead of the task image.
	 */
	private void addDashboardSlides(){
		int layout = R.layout.collaboration_intro2;
		addSlide(SampleSlide.newInstance(layout,R.string.collaboration_slide_one_text,R.drawable.dashboard_app_intro,R.string.dashboard_display_name));
		addSlide(SampleSlide.newInstance(layout,R.string.collaboration_slide_two_text,R.drawable.feeds_app_intro,R.string.collaboration_slide_two_header_text));
		addSlide(SampleSlide.newInstance(layout,R.string.collaboration_slide_three_text,R.drawable.departments_app_intro,R.string.collaboration_slide_three_header_text));
		addSlide(SampleSlide.newInstance(layout,R.string.collaboration_slide_four_text,R.drawable.groups_app_intro,R.string.collaboration_slide_four_header_text));
		addSlide(SampleSlide.newInstance(layout,R.string.collaboration_slide_five_text,R.drawable.chat_app_intro,R.string.collaboration_slide_five_header_text));
		addSlide(SampleSlide.newInstance(layout,R.string.collaboration_slide_six_text,R.drawable.files_app_intro,R.string.collaboration_slide_six_header_text));
	}
	
	/**
	 * For the isTeamHealthApp build, guests get four of the six dashboard slides, without the
	 * dashboard and groups ones; other builds get four guest-specific texts under reused header
	 * strings.
	 */
	private void addGuestUserSlides(){
		if (getResources().getBoolean(R.bool.isTeamHealthApp)){
			int layout = R.layout.collaboration_intro2;
			addSlide(SampleSlide.newInstance(layout,R.string.collaboration_slide_two_text,R.drawable.feeds_app_intro,R.string.collaboration_slide_two_header_text));
			addSlide(SampleSlide.newInstance(layout,R.string.collaboration_slide_three_text,R.drawable.departments_app_intro,R.string.collaboration_slide_three_header_text));
			addSlide(SampleSlide.newInstance(layout,R.string.collaboration_slide_five_text,R.drawable.chat_app_intro,R.string.collaboration_slide_five_header_text));
			addSlide(SampleSlide.newInstance(layout,R.string.collaboration_slide_six_text,R.drawable.files_app_intro,R.string.collaboration_slide_six_header_text));
		} else {
			int layout = R.layout.collaboration_intro2;
			addSlide(SampleSlide.newInstance(layout,R.string.guest_user_slide_one_text,R.drawable.feeds_app_intro,R.string.collaboration_slide_two_header_text));
			addSlide(SampleSlide.newInstance(layout,R.string.guest_user_slide_two_text,R.drawable.task_app_intro,R.string.collaboration_slide_three_header_text));
			addSlide(SampleSlide.newInstance(layout,R.string.guest_user_slide_three_text,R.drawable.groups_app_intro,R.string.groups_display_name));
			addSlide(SampleSlide.newInstance(layout,R.string.guest_user_slide_four_text,R.drawable.chat_app_intro,R.string.collaboration_slide_six_header_text));
		}
	}

	/**
	 * Skip and done share one exit path, so both record completion the same way.
	 */
	@Override
	public void onSkipPressed() {
		handleBackKey();
	}

	@Override
	public void onDonePressed() {
		handleBackKey();
	}

	@Override
	public void onSlideChanged() {}
	@Override
	public void onNextPressed() {}
	
	/**
	 * Sets isActivityPerformed before finishing whatever the origin; only a tour opened from login
	 * writes SEQUENCE_FINISHED to the app_tour preferences and returns RESULT_OK, so other callers
	 * receive no explicit result. The preferences are opened on the context held by
	 * BaseActivity.baseIntsance rather than on this activity.
	 */
	private void handleBackKey(){
		isActivityPerformed = true;
		if(fromLogin){
			PrefsManager prefMng = new PrefsManager((Context) BaseActivity.baseIntsance.get(),"app_tour");
			prefMng.setSequenceStatus(Constants.SEQUENCE_FINISHED);
			setResult(RESULT_OK);
		}
		finish();
	}
}
