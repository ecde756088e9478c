package com.ms.engage.model;

import java.util.ArrayList;

import ms.imfusion.model.MModel;

/**
 * A quiz or survey attached to a feed: its texts, questions, the user's progress and, for a
 * quiz, the result.
 */
public class QuizSurveyModel extends MModel {

	public String feedId;
	public String quizTitle;
	public String quizDesc;
	public String successMsg;
	public String failureMsg;
	public boolean isAnonymousQuizSurvey;
	public boolean isCompleted;
	public boolean showResult;
	public boolean passingCriteria;
	public int passingPercentage;
	public int myPercentage;
	public long quizEndTime;
	public int totalQuestions;
	public int totalQuestionAnswered;
	public int processingQuestionNo;
	public ArrayList<QuestionsModel> questions = new ArrayList<QuestionsModel>();

	public QuizSurveyModel(String id) {
		super(id);
	}

	@Override
	public String getName() {
		return quizTitle;
	}
}
