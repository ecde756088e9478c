/*
 * Shows one survey question, taken from the parent SurveyActivity's questionList at its
 * questionPostion, as either a star rating or a seek bar according to questionType. The seek bar
 * runs from 0 and is offset by minLength, so progress 0 means the minimum value. A floating label
 * follows the thumb, kept between minThumbX and maxThumbX. A saved answer restores the control as
 * a real choice. A default value only pre-positions the bar, greyed out until the user drags it.
 * The activity reads results through getRatingvalue and getSeekbarProgress.
 */
package com.ms.engage.ui;

import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.ms.engage.R;
import com.ms.engage.model.QuestionsModel;
import com.ms.engage.utils.Constants;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.widget.CustomSeekBar;

import java.lang.ref.WeakReference;

@SuppressWarnings("unchecked")
public class RatingAndSeekbarQuestionFragment extends Fragment {

	private SurveyActivity	parentActivity	= null;
	private QuestionsModel	question;
	private TextView									questionView	= null;
	private TextView									questionNoView	= null;
	TextView progressTextView;
	private RatingBar									ratingBar	= null;
	/**
	 * True once the user drags the bar or a saved answer is restored. It decides whether
	 * getSeekbarProgress reports a value.
	 */
	private boolean userChanged;
	CustomSeekBar								seekBar;
	/**
	 * Pixel limits for the label's x position, set in onCreateView for seek-bar questions.
	 */
	int								maxThumbX, minThumbX;

	private int questionIndex;
	

	SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener()
	{
		@Override
		public void onStopTrackingTouch(SeekBar seekBar)
		{

		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar)
		{

		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
									  boolean fromUser)
		{
			// setProgress calls from onCreateView arrive with fromUser false and are ignored.
			// Restoring a default therefore keeps its grey tint until a real drag.
			if (fromUser)
			{
				RatingAndSeekbarQuestionFragment.this.seekBar.getProgressDrawable().clearColorFilter();
				float step = 1;
				// Example: minimum 1 and progress 3 give the label "4".
				float num = minValue() + progress * step;
				setProgressLabel((int) num+"",false);
				userChanged = true;
			}
		}
	};
	
	public RatingAndSeekbarQuestionFragment()
	{
	}

	/**
	 * Places the label near the thumb when it sits fully inside the limits, otherwise pins it to
	 * an edge. Example: maxThumbX 1000 and a label 80 wide give rightLimit 920. A thumb whose
	 * right edge is 950 puts the label at x 920.
	 */
	private void updateLabelPosition()
	{
		Rect rect = seekBar.getSeekBarThumb().getBounds();
		int rightLimit = maxThumbX - progressTextView.getWidth();
		if (rect.right < rightLimit && rect.left > minThumbX)
			progressTextView.setX(rect.centerX() - progressTextView.getWidth() / 4);
		else if (rect.right > rightLimit)
			progressTextView.setX(rightLimit);
		else progressTextView.setX(minThumbX);
	}

	private void setProgressLabel(String labelText, boolean immediate)
	{
		progressTextView.setText(labelText);
		// Callers in onCreateView pass immediate as true, since the label has not been measured
		// yet.
		if (immediate)
			seekBar.postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					updateLabelPosition();
				}
			}, 200); //Wait for progressTextView to size it self and then set position
		else
			updateLabelPosition();
	}
	
	
	public SurveyActivity getParentActivity()
	{
		if (parentActivity == null)
		{
			// Cached after the first call. The host activity must be a SurveyActivity or the cast
			// throws.
			parentActivity = (SurveyActivity) getActivity();
		}
		
		return parentActivity;
	}
	
	/**
	 * Only valid for RATING_STAR questions, because ratingBar is assigned only in that branch.
	 */
	public float getRatingvalue()
	{
		float ftValue = ratingBar.getRating();
		return ftValue;
	}
	
	/** The seek bar's lowest value. JsonDecoder leaves minLength unset, and a missing one counts as 0. */
	private float minValue()
	{
		return question.minLength != null ? Float.parseFloat(question.minLength) : 0;
	}

	/**
	 * Returns the chosen value, progress plus the minimum, or raw progress when there is no
	 * minimum. Example: minimum 1 and progress 4 give 5. It returns -5 only when progress is below
	 * zero, and -1 when the user has not chosen a value.
	 */
	public int getSeekbarProgress()
	{
		if(userChanged && seekBar != null && question.minLength != null)
			return seekBar.getProgress() + (int) Float.parseFloat(question.minLength);
		else if (userChanged && seekBar != null)
			return seekBar.getProgress();
		else if (seekBar != null && question.minLength != null && (seekBar.getProgress() + (int) Float.parseFloat(question.minLength))
					< ((int) Float.parseFloat(question.minLength)))
			return -5;
		else
			return -1;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.ratingbar_question_fragment, container, false);
		WeakReference<RatingAndSeekbarQuestionFragment> ratingAndSeekFragmentWeakRef = new WeakReference<RatingAndSeekbarQuestionFragment>(this);
		questionView = (TextView) view.findViewById(R.id.txtQuestion);
		questionNoView = (TextView) view.findViewById(R.id.txtQuestionNo);
		questionIndex = getParentActivity().questionPostion;
		// The question is fixed at view creation by the activity's current index.
		question = getParentActivity().questionList.get(questionIndex);
		questionView.setText(question.questinName);
		// Questions are numbered from 1 for display.
		questionNoView.setText("" + (questionIndex+1));

		  
		if(question.isMandatory)
			view.findViewById(R.id.txtMandatoryQuestion).setVisibility(View.VISIBLE);

		progressTextView = view.findViewById(R.id.progress_text_view);
		if(question.questionType == Constants.RATING_STAR)
		{
			view.findViewById(R.id.lyt_seekbar).setVisibility(View.GONE);
			view.findViewById(R.id.lyt_rating).setVisibility(View.VISIBLE);
			ratingBar = (RatingBar) view.findViewById(R.id.ratingBar);
			if(question.maxLength!=null && question.maxLength.length()!=0){
				// The maximum may be decimal text; "7.0" becomes 7 stars.
				int number = (int) Float.parseFloat(question.maxLength);
				ratingBar.setNumStars(number);
			}
			float step = 1;
			ratingBar.setStepSize(step);

			// "::skipped::" marks a question passed over, so the bar is left empty.
			if(question.yourAnswerText!=null && question.yourAnswerText.length()!=0 && !question.yourAnswerText.equalsIgnoreCase("::skipped::")){
				Float numFloat = Float.parseFloat(question.yourAnswerText);
				ratingBar.setRating(numFloat);
			}
		}
		else if(question.questionType == Constants.SEEKBAR)
		{
			view.findViewById(R.id.lyt_rating).setVisibility(View.GONE);

			view.findViewById(R.id.seekbar).setVisibility(View.VISIBLE);
			seekBar = view.findViewById(R.id.seekbar);
			seekBar.setOnSeekBarChangeListener(seekBarListener);

			if(question.minLength!=null && question.minLength.length()!=0){
				int number = (int) Float.parseFloat(question.minLength);
				TextView txt_left = (TextView) view.findViewById(R.id.l_value);
				txt_left.setText(""+number);
				// Shows the minimum as the starting label before any answer or default is applied.
				setProgressLabel(number + "", true);
			}

			if(question.maxLength!=null && question.maxLength.length()!=0){
				int number = (int) Float.parseFloat(question.maxLength);
				TextView txt_right = (TextView) view.findViewById(R.id.r_value);
				txt_right.setText(""+number);
				// The bar runs from 0 to max minus min, so min 1 and max 10 give setMax(9) and
				// progress 0..9 stands for 1..10.
				float right = (Float.parseFloat(question.maxLength) - minValue());
				seekBar.setMax((int)right);
			}

			// Both end labels need at least two answers, the first for the left end and the second
			// for the right.
			if(question.answerList!=null && question.answerList.size() > 1) {
				TextView txt_left = (TextView) view.findViewById(R.id.l_label);
				txt_left.setText(question.answerList.get(0));
			}

			if(question.answerList!=null && question.answerList.size() > 1) {
				TextView txt_right = (TextView) view.findViewById(R.id.r_label);
				txt_right.setText(question.answerList.get(1));
			}


			//left Image
			if(question.leftImage != -1){
				// A value of -1 means no image, and the view is hidden.
				ImageView leftImage = (ImageView) view.findViewById(R.id.l_image);
				leftImage.setImageDrawable(getResources().getDrawable(question.leftImage));
				view.findViewById(R.id.l_image).setVisibility(View.VISIBLE);
			}else{
				view.findViewById(R.id.l_image).setVisibility(View.GONE);
			}

			//Right Image
			if(question.rightImage != -1){
				ImageView rightImage = (ImageView) view.findViewById(R.id.r_image);
				rightImage.setImageDrawable(getResources().getDrawable(question.rightImage));
				view.findViewById(R.id.r_image).setVisibility(View.VISIBLE);
			}else{
				view.findViewById(R.id.r_image).setVisibility(View.GONE);
			}

			// Set before the delayed label placement posted above runs, so the clamping uses these
			// limits.
			maxThumbX = UiUtility.getDisplayPixelWidth(getContext()) - UiUtility.dpToPx(getContext(), 5);
			minThumbX =UiUtility.dpToPx(getContext(), 15);
			if(question.yourAnswerText!=null && question.yourAnswerText.length()!=0 && !question.yourAnswerText.equalsIgnoreCase("::skipped::")){
				// The saved answer must be integer text, since Integer.parseInt throws on values
				// like "5.0". Example: minimum 1 and answer 7 give progress 6. setMax has already
				// run, so the progress is not clamped by the bar's earlier maximum.
				int number = Integer.parseInt(question.yourAnswerText);
				float num = number - minValue();
				seekBar.setProgress((int) num);
				setProgressLabel(number + "", true);
				// A restored answer counts as chosen, so getSeekbarProgress returns it without a
				// new drag.
				userChanged = true;
			}
			else if(question.mdefault != null && !question.mdefault.isEmpty()){
				// userChanged stays false for a default, so getSeekbarProgress reports -1 until
				// the user drags.
				int number = Integer.parseInt(question.mdefault);
				float step = 1;
				float num = number * step - minValue();
				seekBar.setProgress((int) num);
				// The grey tint marks the default as not yet chosen. The first drag clears it in
				// the listener.
				seekBar.getProgressDrawable().setColorFilter(new PorterDuffColorFilter(ContextCompat.getColor(getContext(), R.color.gray_holo_light) , PorterDuff.Mode.SRC_IN));
				setProgressLabel(question.mdefault, true);
			}
		}
		return view;
	}
	
	
	
}
