/*
 * Shows one multiple-choice question from the quiz or survey held by its host activity. The
 * question index comes from the host, and the text, its 1-based number and the mandatory marker
 * are bound to the layout. Answers are listed through a QuestionsAdapter, which is preloaded with
 * any answers already given so earlier choices reappear.
 */
package com.ms.engage.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ms.engage.R;
import com.ms.engage.model.QuestionsModel;
import com.ms.engage.model.QuizSurveyModel;
import com.ms.engage.widget.recycler.SimpleDividerItemDecoration;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class MultichoiceQuestionFragment extends Fragment{

	private RecyclerView recyclerView;
	private QuizSurveyModel quiz;
 	public QuestionsAdapter questionAdapter;
	private QuestionsModel question;
	private TextView questionText;
	private TextView questionNoText;
	private int questionPosition;

	public MultichoiceQuestionFragment() {
	}

	/**
	 * Any host that is not a QuizActivity is cast to SurveyActivity, so a host of a third type
	 * throws ClassCastException.
	 */
	public void getParentActivityData(){
		if(getActivity() instanceof QuizActivity){
			QuizActivity quizActivity = ((QuizActivity)getActivity());
			quiz=quizActivity.quiz;
			questionPosition=quizActivity.getQuestionPostion();
		}else{
			SurveyActivity surveyActivity = ((SurveyActivity)getActivity());
			quiz=surveyActivity.quiz;
			questionPosition=surveyActivity.getQuestionPostion();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {		
		View rootView = inflater.inflate(R.layout.multichoice_question_fragment, container, false);	
		WeakReference<MultichoiceQuestionFragment> weakSelf = new WeakReference<>(this);

		recyclerView = rootView.findViewById(R.id.answer_List);
		
		// Must run before the bounds check, since quiz and questionPosition are only set here.
		getParentActivityData();
		
		// An index past the last question closes the host activity and returns no view, for
		// example position 5 with 5 questions.
		if(questionPosition>= quiz.questions.size()){
			getActivity().finish();
			return null;
		}
		
		question = quiz.questions.get(questionPosition);

		questionText = rootView.findViewById(R.id.txtQuestion);
		questionNoText = rootView.findViewById(R.id.txtQuestionNo);
		
		//Set Question and Question no
		questionText.setText(question.questinName);
		// Adds 1 to the zero-based index, so position 0 is shown as "1".
		questionNoText.setText(""+(questionPosition+1));
		
		//Set Madatory Question
		if(question.isMandatory)
			rootView.findViewById(R.id.txtMandatoryQuestion).setVisibility(View.VISIBLE);

		questionAdapter = new QuestionsAdapter(getActivity(), quiz.questions,questionPosition);
		LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
		layoutManager.setOrientation(LinearLayoutManager.VERTICAL);		
		recyclerView.addItemDecoration(new SimpleDividerItemDecoration(getActivity()));
		recyclerView.setLayoutManager(layoutManager);
		questionAdapter.setIsResultLayout(false);
		
		// Converts each given answer into its index in answerList, stored as a string: with
		// answers [A, B, C] and a given answer C, the list is ["2"]. An answer not found in
		// answerList becomes "-1".
		if(question.yourAnswerList!=null&&question.yourAnswerList.size()!=0){
			ArrayList<String> et = new ArrayList<>();
			for(int j=0;j<question.yourAnswerList.size();j++)
				et.add(""+(question.answerList.indexOf(question.yourAnswerList.get(j))));
			questionAdapter.setSelectedAnswerPostion(et);
			
			// Passes a copy, so the adapter's list is separate from the model's yourAnswerList.
			ArrayList<String> tempArray = new ArrayList<>(question.yourAnswerList);

		    questionAdapter.setSelectedAnswer(tempArray);
		} 
		
		recyclerView.setAdapter(questionAdapter);

		return rootView;
	}
}
