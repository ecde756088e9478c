/*
 * Shows one quiz or survey question with a free-text box for the answer. onCreateView first loads
 * the shared model and current question index from the host activity through
 * getParentActivityData. It then fills in the question text and number, restores any earlier
 * answer, and builds a hint from the question's optional minimum and maximum lengths, capping
 * input at the maximum. In a quiz host, typing toggles the host's confirm button.
 */
package com.ms.engage.ui;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.ms.engage.R;
import com.ms.engage.R;
import com.ms.engage.model.QuestionsModel;
import com.ms.engage.model.QuizSurveyModel;
import com.ms.engage.utils.Utility;

import java.lang.ref.WeakReference;

public class DescriptiveQuestionFragment extends Fragment
{
	private TextView questionView,questionNumberView,minMaxView;
	/**
	 * This field is public, so code outside the fragment can reach the typed answer.
	 */
	public EditText edtAnswer;
	
	private
			int questionPosition ;
    private QuestionsModel question;
    private QuizSurveyModel quiz;

    /**
     * For a quiz host, a position past the last question finishes the activity and returns with
     * question still null. The survey branch has no such check.
     */
    public void getParentActivityData()
    {
    	if(getActivity() instanceof QuizActivity)
    	{
			QuizActivity quizActivity = (QuizActivity) getActivity();
			quiz = quizActivity.quiz;
			questionPosition = quizActivity.getQuestionPostion();
			if(questionPosition>= quiz.questions.size()) {
				getActivity().finish();
				return;
			}
			question = quiz.questions.get(questionPosition);
		}
        else
        {
            SurveyActivity surveyActivity= (SurveyActivity) getActivity();
            quiz = surveyActivity.quiz;
            questionPosition = surveyActivity.getQuestionPostion();
            question = quiz.questions.get(questionPosition);
        }
    }

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.descriptive_question_fragment, container, false);
        WeakReference<DescriptiveQuestionFragment> mSelf = new WeakReference<>(this);
        getParentActivityData();
		questionView = rootView.findViewById(R.id.txtQuestion);
		questionNumberView = rootView.findViewById(R.id.txtQuestionNo);
		minMaxView = rootView.findViewById(R.id.txt_min_max);

		questionView.setText(question.questinName);
		// The displayed number is one-based, so position 0 shows as 1.
		questionNumberView.setText((questionPosition+1)+"");
		if(question.isMandatory)
		{
			rootView.findViewById(R.id.txtMandatoryQuestion).setVisibility(View.VISIBLE);
		}
		edtAnswer = rootView.findViewById(R.id.edt_answer);
		edtAnswer.setVisibility(View.VISIBLE);
		rootView.findViewById(R.id.lyt_answer).setVisibility(View.GONE);
		// An earlier answer is restored unless it is null, empty, or the ::skipped:: marker, which
		// is compared ignoring case.
		if(question.yourAnswerText!=null && question.yourAnswerText.length()!= 0  && !question.yourAnswerText.equalsIgnoreCase("::skipped::"))
		{
			edtAnswer.setText(question.yourAnswerText);
		}

        String maxValue="";
		// Lengths arrive as numeric strings, are parsed as double and then truncated, so "10.0"
		// gives 10 and "10.9" also gives 10.
		if(question.minLength != null && question.minLength.length()!= 0)
		{
            int min = (int) Double.parseDouble(question.minLength);
			maxValue= maxValue+getString(R.string.str_min)+" "+min;
		}

		if(question.maxLength != null && question.maxLength.length()!= 0)
		{
            int max = (int) Double.parseDouble(question.maxLength);
			// The "and" form is used only if a minimum was already added to the text.
			// That does not depend on the wording of str_min.
			if(maxValue.length() != 0)
			{
                // With minimum 10 and maximum 200, the hint reads str_min, 10, str_and, str_max,
                // 200, joined by single spaces.
                maxValue =maxValue+" "+getString(R.string.str_and)+" "+getString(R.string.str_max)+" "+max;
			}
			else
			{
                maxValue= maxValue+getString(R.string.str_max)+" "+max;

			}
            // Only the maximum is enforced while typing, through a LengthFilter; the minimum
            // appears only in the hint text.
            edtAnswer.setFilters(new InputFilter[] {new InputFilter.LengthFilter(max)});
		}

		// Only a quiz host has its confirm button wired here. The button is enabled while the box
		// holds at least one character, so clearing the text disables it again.
		if(getActivity() instanceof QuizActivity)
		{
			edtAnswer.addTextChangedListener(new TextWatcher()
			{
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count)
				{
					if(s.length()>0)
					{
						((QuizActivity)getActivity()).btnConfirm.setEnabled(true);
					}
					else
					{
						((QuizActivity)getActivity()).btnConfirm.setEnabled(false);
					}
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after)
				{

				}

				@Override
				public void afterTextChanged(Editable s)
				{

				}
			});
		}

		Utility.setEmojiFilter(edtAnswer);
		// When neither length is given, the hint is set to the empty string.
		minMaxView.setText(maxValue);
        return rootView;
    }

}
