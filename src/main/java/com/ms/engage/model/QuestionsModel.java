package com.ms.engage.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One question of a quiz or survey: its type and options, the limits of an answer, the user's
 * answer and, once sent, whether it was correct. requestStatus follows the sending of the answer
 * (-1 not sent, 1 sending, 2 sent, 3 failed).
 */
public class QuestionsModel implements Serializable {

	public String questionID;
	public String questinName;
	public int questionType;
	public boolean isMandatory;
	public String filter;
	public String dateFormat;
	public String minLength;
	public String maxLength;
	public String mdefault;
	public int leftImage = -1;
	public int rightImage = -1;
	public ArrayList<String> answerList = new ArrayList<String>();
	public ArrayList correctAnswer = new ArrayList();
	public boolean isCorrect;
	public ArrayList yourAnswerList = new ArrayList();
	public String yourAnswerText = "";
	public int requestStatus = -1;
	public int maxLineCount;
	public ArrayList correctAnswerMaxSize = new ArrayList();
	public ArrayList yourAnswerMaxSize = new ArrayList();

	public QuestionsModel(String questionID, String questinName, int questionType) {
		this.questionID = questionID;
		this.questinName = questinName;
		this.questionType = questionType;
	}
}
