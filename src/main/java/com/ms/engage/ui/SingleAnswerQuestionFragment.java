/*
 * Shows one survey question that takes a single answer, and sets up its answer field by question
 * type. Date questions open a date-only picker, colleague and team questions hand selection to the
 * hosting SurveyActivity, and other types show the stored answer read-only. onCreateView pulls the
 * quiz and the current question index from the activity, so the host must be a SurveyActivity
 * whose question position is already set. Picked values come back through the picker listener,
 * setUser or setTeam, which write display text into edtAnswer. The activity's colleagueList,
 * selectedProjectId and userSelectedAnswer are shared state that this fragment both clears and
 * fills.
 */
package com.ms.engage.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.ms.engage.Cache.ConfigurationCache;
import com.ms.engage.Cache.EngageUser;
import com.ms.engage.Cache.Project;
import com.ms.engage.R;
import com.ms.engage.datetimepicker.SlideDateTimeListener;
import com.ms.engage.datetimepicker.SlideDateTimePicker;
import com.ms.engage.model.QuestionsModel;
import com.ms.engage.model.QuizSurveyModel;
import com.ms.engage.utils.Constants;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.TextAwesome;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class SingleAnswerQuestionFragment extends Fragment {
	
	
	//Internal use
	private WeakReference fragmentRef;
	private TextView questionTextView;
	private TextView questionNumberView;
	/**
	 * For date questions this holds text in one of the two display formats below, and
	 * showDatePicker parses that text back to seed the picker.
	 */
	public EditText edtAnswer;

	/**
	 * Built once in the constructor and handed to every picker this fragment opens.
	 */
	private final SlideDateTimeListener dateTimeListener;
	
	//External reference
	private QuizSurveyModel quiz;
	/**
	 * Zero-based index into quiz.questions; it is shown to the user plus one.
	 */
	private int questionPosition;
	private QuestionsModel question;
	
	/**
	 * The first pattern puts the month abbreviation first and the second puts the day first. Both
	 * formatters use the default locale, while stored answers are parsed with Locale.ENGLISH.
	 */
	String longDateFormatPattern= "MMM d, yyyy";
	String dayMonthYearFormatPattern= "d MMM, yyyy";
	SimpleDateFormat usDateFormat = new SimpleDateFormat(longDateFormatPattern);
	SimpleDateFormat dayMonthYearDateFormat = new SimpleDateFormat(dayMonthYearFormatPattern);
	/**
	 * Chosen in onCreateView from ConfigurationCache.fontAwesomeIconStyle; it picks which glyph
	 * strings the icon view shows.
	 */
	boolean fontAwesomeEnabled = false;
	
	/**
	 * question is still null here, so the listener only works once onCreateView has loaded it.
	 */
	public SingleAnswerQuestionFragment(){
		Calendar today = Calendar.getInstance();
		dateTimeListener  = new SlideDateTimeListener() {
			@Override
			public void onDateTimeSet(Date date) {
				// A dateFormat equal to "mm/dd/yyyy", ignoring case, gives month-first text. Any
				// other format, including null, gives day-first text.
				String d1 = (question.dateFormat != null && question.dateFormat.equalsIgnoreCase("mm/dd/yyyy")) ? usDateFormat.format(date.getTime()):dayMonthYearDateFormat.format(date.getTime());
				edtAnswer.setText(d1);
			}

			@Override
			public void onDateTimeCancel() {
			}
			@Override
			public void onDateTimeClear() {
				// Clear empties the field, while cancel leaves the current text as it is.
				edtAnswer.setText("");
			}
		};
		
	}
	
	/**
	 * The initial date is chosen in this order: the text in edtAnswer parsed with its display
	 * format, then the stored answer parsed with the question's own format, then today. Any parse
	 * failure, or a null activity, lands in the catch, and no picker is shown.
	 */
	static void showDatePicker(final SingleAnswerQuestionFragment singleAnswerFragment){
		try{
			// With no dateFormat, df stays null, so the stored answer and the min/max bounds are
			// ignored.
			SimpleDateFormat df = singleAnswerFragment.question.dateFormat != null ? new SimpleDateFormat(singleAnswerFragment.question.dateFormat, Locale.ENGLISH) : null;
			SlideDateTimePicker.Builder sdtpb =  new SlideDateTimePicker.Builder(singleAnswerFragment.getActivity().getSupportFragmentManager());
			Calendar calendar = Calendar.getInstance(TimeZone.getDefault());
			sdtpb.setListener(singleAnswerFragment.dateTimeListener)
					.setInitialDate(new Date(calendar.getTimeInMillis()))
					.setShowDateOnly(true);
			// The Clear button appears only when a date is already shown.
			if (singleAnswerFragment.edtAnswer.getText().length() != 0){
				sdtpb.setShowClear(true);
				if (singleAnswerFragment.question.dateFormat != null && singleAnswerFragment.question.dateFormat.equalsIgnoreCase("mm/dd/yyyy")){
					sdtpb.setInitialDate(singleAnswerFragment.usDateFormat
							.parse(singleAnswerFragment.edtAnswer.getText().toString()));
				}else{
					sdtpb.setInitialDate(singleAnswerFragment.dayMonthYearDateFormat
							.parse(singleAnswerFragment.edtAnswer.getText().toString()));
				}
			}else{
				// The "::skipped::" marker is not a date, so it is excluded before parsing.
				if (df != null && singleAnswerFragment.question.yourAnswerText != null && !singleAnswerFragment.question.yourAnswerText.isEmpty() &&
						!singleAnswerFragment.question.yourAnswerText.equalsIgnoreCase("::skipped::")){
					sdtpb.setInitialDate(df.parse(singleAnswerFragment.question.yourAnswerText));
				}
			}

			// minLength and maxLength hold date strings in the question's format. setMinDate
			// receives epoch milliseconds, while setMaxDate receives the Date itself.
			if (df != null && singleAnswerFragment.question.minLength != null && !singleAnswerFragment.question.minLength.isEmpty()){
				sdtpb.setMinDate(df.parse(singleAnswerFragment.question.minLength).getTime());
			}
			if (df != null && singleAnswerFragment.question.maxLength != null && !singleAnswerFragment.question.maxLength.isEmpty()){
				sdtpb.setMaxDate(df.parse(singleAnswerFragment.question.maxLength));
			}
			sdtpb.build().show();
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shows the value as a filled, semi-transparent chip with a close icon at its right end. Null
	 * or empty answers, or calls made before the view exists, change nothing.
	 */
	void showSelectedAnswer(String answer){
		if (edtAnswer != null && answer != null && !answer.isEmpty()){
			edtAnswer.setText(answer);
			edtAnswer.setCompoundDrawablesWithIntrinsicBounds( 0, 0, R.drawable.close_coworker, 0);
			edtAnswer.setBackgroundResource(R.drawable.black_fill_round_rect);
			edtAnswer.setAlpha(.65f);
			edtAnswer.setHint("");
			edtAnswer.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					final int DRAWABLE_RIGHT = 2;

					if(event.getAction() == MotionEvent.ACTION_UP) {
						// A release counts as tapping the close icon when its raw x is at least
						// the right edge minus the icon width minus 20. For example, with right
						// 1000 and icon width 48, any x of 932 or more matches.
						if(event.getRawX() >= (edtAnswer.getRight() - edtAnswer.getCompoundDrawables()[DRAWABLE_RIGHT].getBounds().width()-20)) {
							// The reset clears both activity selection lists whatever the question
							// type, then restores the hint that matches the type.
							edtAnswer.setText("");
							((SurveyActivity)getActivity()).colleagueList.clear();
							((SurveyActivity)getActivity()).selectedProjectId.clear();
							edtAnswer.setCompoundDrawablesWithIntrinsicBounds(0,0,0,0);
							edtAnswer.setBackgroundColor(Color.WHITE);			
							edtAnswer.setOnTouchListener(null);
							((SurveyActivity)getActivity()).userSelectedAnswer="";
							if (question.questionType == Constants.USER_LIST_TYPE){
								edtAnswer.setHint(R.string.select_a_colleague);
							}else{
								edtAnswer.setHint(R.string.mangoprojects_display_name);
							}
							// Consuming the event stops the same tap from reaching the click
							// listener and reopening the list.
							return true;
						}
					}
					// Other touches return false, so a normal tap still reaches the click
					// listener.
					return false;
				}
			});
		}
	}
	
	/**
	 * Throws if the host is not a SurveyActivity or the position is outside quiz.questions.
	 */
	public void getParentActivityData(){
		SurveyActivity surveyActivity = (SurveyActivity)getActivity();
		quiz = surveyActivity.quiz;
		questionPosition = surveyActivity.getQuestionPostion();
		question = quiz.questions.get(questionPosition);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) 
	{
		View rootView = inflater.inflate(R.layout.single_answer_question_fragment, container, false);
		fragmentRef = new WeakReference(this);
		
		getParentActivityData();
		fontAwesomeEnabled = ConfigurationCache.fontAwesomeIconStyle != -1?true:false;
		questionTextView = (TextView) rootView.findViewById(R.id.txtQuestion);
		questionNumberView = (TextView) rootView.findViewById(R.id.txtQuestionNo);
		
		questionTextView.setText(question.questinName);
		// Position 0 is shown as "1".
		questionNumberView.setText(""+(questionPosition+1));
		if (question.isMandatory){
			View mandatoryQuestionView = rootView.findViewById(R.id.txtMandatoryQuestion);
			mandatoryQuestionView.setVisibility(View.VISIBLE);
		}
		
		edtAnswer = (EditText) rootView.findViewById(R.id.edt_answer);
		edtAnswer.setVisibility(View.VISIBLE);
		edtAnswer.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
		// Both the parent row and the field open the picker, so a tap anywhere on the row works.
		if (question.questionType == Constants.DATE_TYPE){
			rootView.findViewById(R.id.edt_answer_parent).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showDatePicker(SingleAnswerQuestionFragment.this);
				}
			});
			edtAnswer.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showDatePicker(SingleAnswerQuestionFragment.this);
				}
			});
			edtAnswer.setEnabled(true);
			edtAnswer.setMinLines(1);
			
			if (fontAwesomeEnabled){
				((TextAwesome)rootView.findViewById(R.id.icon)).setText(R.string.far_fa_calendar_alt);
			}else{
				((TextAwesome)rootView.findViewById(R.id.icon)).setText(R.string.fa_calendar);
			}
			rootView.findViewById(R.id.icon).setVisibility(View.VISIBLE);
			edtAnswer.setHint(R.string.select_date_str);
			// The stored answer is in the question's own format and is converted to display
			// format. If dateFormat is null, constructing SimpleDateFormat throws
			// NullPointerException, which is caught and leaves the field empty.
			if (question.yourAnswerText != null && question.yourAnswerText.length()!=0 && 
					!question.yourAnswerText.equalsIgnoreCase("::skipped::")){
				try{
					SimpleDateFormat df = new SimpleDateFormat(question.dateFormat, Locale.ENGLISH);
					Date d = df.parse(question.yourAnswerText);
					if (question.dateFormat != null && question.dateFormat.equalsIgnoreCase("mm/dd/yyyy")){
						edtAnswer.setText(usDateFormat.format(d));
					} else{
						edtAnswer.setText(dayMonthYearDateFormat.format(d));
					}
				}catch (Exception e) {
					e.printStackTrace();
				}
			}
		}else if (question.questionType == Constants.USER_LIST_TYPE){
			((SurveyActivity)getActivity()).colleagueList.clear();
			((SurveyActivity)getActivity()).userSelectedAnswer = "";
			// A stored answer looks like "id:name", for example "u1:Display": "Display" is shown
			// and "u1" goes into colleagueList. Only the part between the first and second colons
			// is shown.
			if (question.yourAnswerText != null && question.yourAnswerText.length()!=0 && 
					!question.yourAnswerText.equalsIgnoreCase("::skipped::") && question.yourAnswerText.split(":").length > 1){
				rootView.findViewById(R.id.right_arrow).setVisibility(View.VISIBLE);
				rootView.findViewById(R.id.icon).setVisibility(View.VISIBLE);
				showSelectedAnswer(question.yourAnswerText.split(":")[1]);
				((SurveyActivity)getActivity()).colleagueList.add(question.yourAnswerText.split(":")[0]);
			}else{
				edtAnswer.setHint(R.string.select_a_colleague);
			}
			edtAnswer.setMinLines(1);
			// White text matches the dark chip background set by showSelectedAnswer.
			edtAnswer.setTextColor(getResources().getColor(R.color.white));
			((TextAwesome)rootView.findViewById(R.id.icon)).setText(R.string.fa_user);
			rootView.findViewById(R.id.icon).setVisibility(View.VISIBLE);
			edtAnswer.setEnabled(true);
			rootView.findViewById(R.id.edt_answer_parent).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					((SurveyActivity)getActivity()).openColleagueList();
				}
			});
			edtAnswer.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					((SurveyActivity)getActivity()).openColleagueList();
				}
			});
		}else if (question.questionType == Constants.TEAM_LIST_TYPE){
			((SurveyActivity)getActivity()).selectedProjectId.clear();
			((SurveyActivity)getActivity()).userSelectedAnswer = "";
			// This uses the same "id:name" split as colleague answers, with the id going into
			// selectedProjectId.
			if (question.yourAnswerText != null && question.yourAnswerText.length()!=0 && 
					!question.yourAnswerText.equalsIgnoreCase("::skipped::") && question.yourAnswerText.split(":").length > 1){
				showSelectedAnswer(question.yourAnswerText.split(":")[1]);
				((SurveyActivity)getActivity()).selectedProjectId.add(question.yourAnswerText.split(":")[0]);
			}else{
				edtAnswer.setHint(R.string.mangoprojects_display_name);
				((SurveyActivity)getActivity()).selectedProjectId.clear();
			}
			edtAnswer.setMinLines(1);
			edtAnswer.setTextColor(getResources().getColor(R.color.white));
			if (fontAwesomeEnabled){
				((TextAwesome)rootView.findViewById(R.id.icon)).setText(R.string.far_fa_users);
			}else{
				((TextAwesome)rootView.findViewById(R.id.icon)).setText(R.string.fa_group);
			}
			rootView.findViewById(R.id.right_arrow).setVisibility(View.VISIBLE);
			rootView.findViewById(R.id.icon).setVisibility(View.VISIBLE);
			edtAnswer.setEnabled(true);
			rootView.findViewById(R.id.edt_answer_parent).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					((SurveyActivity)getActivity()).openProjectList(question);
				}
			});
			edtAnswer.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					((SurveyActivity)getActivity()).openProjectList(question);
				}
			});
		}
		else{
			// Other types show any stored text, including the skipped marker, and cannot be
			// edited.
			if (question.yourAnswerText != null && question.yourAnswerText.length()!=0){
				edtAnswer.setText(question.yourAnswerText);
			}
			edtAnswer.setEnabled(false);
			// An empty listener keeps the field clickable but gives it no action.
			edtAnswer.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			});
		}
		
		return rootView;
	}
	
	/**
	 * A null project resets the field to a transparent background and the team hint. Unlike the
	 * chip's close tap, this leaves userSelectedAnswer untouched.
	 */
	public void setTeam(Project project){
		if (edtAnswer != null){
			if (project != null){
				showSelectedAnswer(project.name);
			}else{
				edtAnswer.setText("");
				((SurveyActivity)getActivity()).selectedProjectId.clear();
				edtAnswer.setCompoundDrawablesWithIntrinsicBounds(0,0,0,0);
				edtAnswer.setBackgroundColor(Color.TRANSPARENT);
				edtAnswer.setOnTouchListener(null);
				edtAnswer.setHint(R.string.mangoprojects_display_name);
			}
		}
	}
	/**
	 * Works like setTeam but for colleagues, clearing colleagueList on null, and it always hides
	 * the keyboard afterwards.
	 */
	public void setUser(EngageUser user){
		if (edtAnswer != null){
			if (user != null){
				showSelectedAnswer(user.name);
			}else{
				edtAnswer.setText("");
				((SurveyActivity)getActivity()).colleagueList.clear();
				edtAnswer.setCompoundDrawablesWithIntrinsicBounds(0,0,0,0);
				edtAnswer.setBackgroundColor(Color.TRANSPARENT);
				edtAnswer.setOnTouchListener(null);
				edtAnswer.setHint(R.string.select_a_colleague);
			}
		}
		// fragmentRef is assigned only in onCreateView, so this line relies on the view having
		// been created first.
		Utility.hideKeyboard(((SingleAnswerQuestionFragment)fragmentRef.get()).getActivity());
	}
}
