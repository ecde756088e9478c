/*
 * Builds a read-only result view for one question of a quiz or survey. onCreateView first calls
 * getParentActivityData to copy the shared quiz model and the current question index from the
 * hosting activity. It then reads the answerPos and isYourAnswer arguments and inflates one
 * result_answer_layout row per answer into the your-answer container, and for some questions into
 * the correct-answer container. Row bar colours depend on whether the question was answered
 * correctly and on quiz.showResult. Correct answers are listed only when a list-type question was
 * answered wrongly and showResult is set, and the argument pair picks which row asks for focus.
 */
package com.ms.engage.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.ms.engage.R;
import com.ms.engage.R;
import com.ms.engage.model.QuestionsModel;
import com.ms.engage.model.QuizSurveyModel;
import com.ms.engage.widget.LineCountTextView;

import java.lang.ref.WeakReference;

/**
 * Beyond view references, the fragment holds only the quiz and question objects read from the
 * host, and it fills them again each time onCreateView runs.
 */
public class DescriptiveAnswerFragment extends Fragment
{
    private TextView questionView,questionNumberView,yourAnswerView,correctAnswerView;
    LinearLayout yourAnswerLayout,correctAnswerLayout;
    private QuizSurveyModel quiz;
    private QuestionsModel question;
    int questionPosition ;

    /**
     * Any host that is not a QuizActivity is cast to SurveyActivity. This must run before the
     * views are filled, because question stays null until it does.
     */
    public void getParentActivityData()
    {
        if(getActivity() instanceof QuizActivity)
        {
            QuizActivity quizActivity = (QuizActivity) getActivity();
            quiz = quizActivity.quiz;
            questionPosition = quizActivity.getQuestionPostion();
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
        View rootView = inflater.inflate(R.layout.answer_detail_fragment, container, false);
        WeakReference<DescriptiveAnswerFragment> mSelf = new WeakReference<>(this);
        getParentActivityData();
        Bundle bundel = getArguments();
        // answerPos is the index of the row to focus, and isYourAnswer says whether that index
        // points into yourAnswerList or into correctAnswer. Bundle.getInt returns 0 when the key
        // is absent.
        int num=bundel.getInt("answerPos");
        boolean isYourAnswer=bundel.getBoolean("isYourAnswer");
        questionView = rootView.findViewById(R.id.txtQuestion);
        questionNumberView = rootView.findViewById(R.id.txtQuestionNo);
        yourAnswerView = rootView.findViewById(R.id.txt_your_answer);
        yourAnswerLayout = rootView.findViewById(R.id.lyt_your_answer);
        correctAnswerView = rootView.findViewById(R.id.txt_correct_answer);
        correctAnswerLayout = rootView.findViewById(R.id.lyt_correct_answer);

        questionView.setText(question.questinName);
        // The displayed number is one-based, so position 0 shows as 1.
        questionNumberView.setText((questionPosition+1)+"");
        // A correctly answered question shows only the user's own answers, and this branch never
        // fills the correct-answer section.
        if (question.isCorrect)
        {
            yourAnswerView.setVisibility(View.VISIBLE);
            // question types 0 and 1 carry a list of chosen answers
            if(question.questionType == 0 || question.questionType == 1)
            {
                // A null or empty list adds no rows and leaves the heading text as the layout
                // defines it.
                if((question.yourAnswerList != null) && (question.yourAnswerList.size()!= 0))
                {
                    // The heading is singular for exactly one answer and plural for two or more.
                    if(question.yourAnswerList.size() == 1)
                    {
                        yourAnswerView.setText(getString(R.string.str_your_answer));
                    }
                    else
                    {
                        yourAnswerView.setText(getString(R.string.str_your_answers));
                    }

                    for(int i=0;i<question.yourAnswerList.size();i++)
                    {
                        // Each row is inflated without a parent and attached by addView below. Its
                        // slide_view bar uses correct_answer_color only when results are shown,
                        // and neutral grey otherwise.
                        View answerList = inflater.inflate(R.layout.result_answer_layout, null);
                        LineCountTextView selectedAnswer=  answerList.findViewById(R.id.txt_answer);
                        selectedAnswer.setText(String.valueOf(question.yourAnswerList.get(i)));
                        if(quiz.showResult)
                            answerList.findViewById(R.id.slide_view).setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.correct_answer_color));
                        else
                            answerList.findViewById(R.id.slide_view).setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.grey_about));

                        // Every row after the first gets 15 pixels of top padding as spacing, so
                        // three answers get top paddings of 0, 15 and 15.
                        if(!(i==0))
                        {
                            answerList.setPadding(0, 15, 0, 0);
                        }
                        else
                        {
                            answerList.setPadding(0, 0, 0, 0);
                        }

                        yourAnswerLayout.addView(answerList);
                        // Focus is requested only for the row whose index equals answerPos, and
                        // only when isYourAnswer is true. For example, answerPos 2 with
                        // isYourAnswer true targets the third row.
                        if(isYourAnswer && (num==i))
                        {
                            yourAnswerLayout.requestChildFocus(answerList, answerList);
                        }
                    }
                }
            }
            else
            {
                // Other question types keep a single free-text answer in yourAnswerText. It is
                // shown as one grey row, and the correct-answer heading is hidden.
                correctAnswerView.setVisibility(View.GONE);
                yourAnswerView.setTextColor(ContextCompat.getColor(getActivity(), R.color.grey_about));

                View answerList = inflater.inflate(R.layout.result_answer_layout, null);
                LineCountTextView selectedAnswer= answerList.findViewById(R.id.txt_answer);
                selectedAnswer.setText(question.yourAnswerText);
                answerList.findViewById(R.id.slide_view).setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.grey_about));

                yourAnswerLayout.addView(answerList);
                answerList.setPadding(0, 0, 0, 0);
            }
        }
        else
        {
            // This builds rows the same way as the correct branch, but the bars use
            // wrong_answer_color when results are shown.
            if(question.questionType == 0 || question.questionType == 1)
            {
                if((question.yourAnswerList != null) && (question.yourAnswerList.size() != 0))
                {
                    if(question.yourAnswerList.size() == 1)
                    {
                        yourAnswerView.setText(getString(R.string.str_your_answer));
                    }
                    else
                    {
                        yourAnswerView.setText(getString(R.string.str_your_answers));
                    }

                    for(int i=0; i<question.yourAnswerList.size(); i++)
                    {
                        View answerList = inflater.inflate(R.layout.result_answer_layout, null);
                        LineCountTextView selectedAnswer= answerList.findViewById(R.id.txt_answer);
                        selectedAnswer.setText(String.valueOf(question.yourAnswerList.get(i)));
                        if(quiz.showResult)
                            answerList.findViewById(R.id.slide_view).setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.wrong_answer_color));
                        else
                            answerList.findViewById(R.id.slide_view).setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.grey_about));
                        if(!(i==0))
                        {
                            answerList.setPadding(0, 15, 0, 0);
                        }
                        else
                        {
                            answerList.setPadding(0, 0, 0, 0);
                        }

                        yourAnswerLayout.addView(answerList);
                        if(isYourAnswer && (num==i))
                        {
                            yourAnswerLayout.requestChildFocus(answerList, answerList);
                        }
                    }

                    // When results are shown, the two headings take the wrong and correct colours,
                    // and the correct answers are listed under their own heading.
                    if(quiz.showResult)
                    {
                        yourAnswerView.setTextColor(ContextCompat.getColor(getActivity(), R.color.wrong_answer_color));
                        correctAnswerView.setTextColor(ContextCompat.getColor(getActivity(), R.color.correct_answer_color));
                        correctAnswerView.setVisibility(View.VISIBLE);
                        correctAnswerLayout.setVisibility(View.VISIBLE);
                        // The heading is singular when correctAnswer has exactly one entry and
                        // plural otherwise.
                        if(question.correctAnswer.size() == 1)
                        {
                            correctAnswerView.setText(getString(R.string.str_correct_answer));
                        }
                        else
                        {
                            correctAnswerView.setText(getString(R.string.str_correct_answers));
                        }

                        for(int i=0; i<question.correctAnswer.size(); i++)
                        {
                            View answerList = inflater.inflate(R.layout.result_answer_layout, null);
                            LineCountTextView selectedAnswer= answerList.findViewById(R.id.txt_answer);
                            selectedAnswer.setText(String.valueOf(question.correctAnswer.get(i)));
                            answerList.findViewById(R.id.slide_view).setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.correct_answer_color));

                            if(!(i==0))
                            {
                                answerList.setPadding(0, 15, 0, 0);
                            }
                            else
                            {
                                answerList.setPadding(0, 0, 0, 0);
                            }

                            correctAnswerLayout.addView(answerList);
                            // Here focus goes to the correct-answer row at answerPos only when
                            // isYourAnswer is false, so the same index can point into either list.
                            if((!isYourAnswer) && (num==i))
                            {
                                correctAnswerLayout.requestChildFocus(answerList, answerList);
                            }
                        }
                    }
                    else
                    {
                        // Without results the heading turns grey, and the correct-answer section
                        // stays as the layout file defines it.
                        yourAnswerView.setTextColor(ContextCompat.getColor(getActivity(), R.color.grey_about));
                    }
                }
                else
                {
                    // With no recorded answers nothing is listed, and both the correct-answer
                    // heading and its container are hidden.
                    correctAnswerView.setVisibility(View.GONE);
                    correctAnswerLayout.setVisibility(View.GONE);
                }
            }
            else
            {
                // This mirrors the free-text case above: the answer is shown in neutral grey
                // whatever the result.
                correctAnswerView.setVisibility(View.GONE);
                yourAnswerView.setTextColor(ContextCompat.getColor(getActivity(), R.color.grey_about));

                View answerList = inflater.inflate(R.layout.result_answer_layout, null);
                LineCountTextView selectedAnswer=  answerList.findViewById(R.id.txt_answer);
                selectedAnswer.setText(question.yourAnswerText);

                answerList.findViewById(R.id.slide_view).setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.grey_about));
                yourAnswerLayout.addView(answerList);
                answerList.setPadding(0, 0, 0, 0);
            }
        }

        return rootView;
    }

}
