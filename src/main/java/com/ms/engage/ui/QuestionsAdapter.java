/*
 * Drives a RecyclerView of quiz rows in one of two modes picked by isResultLayout. In answer mode
 * it lists the options of one question, shows a radio button or checkbox by question type, and
 * keeps selectedAnswerPositions and selectedAnswerList in step as the user taps. In result mode it
 * lists every question with the user's answers and, when the quiz shows results on a wrong answer,
 * the correct answers. Answer rows are measured once after layout, and the line count is cached in
 * the question model so later binds clamp to four lines and add an expand arrow without measuring
 * again. setIsResultLayout and setQuiz must be called before result rows bind, because
 * quiz.showResult is read there.
 */
package com.ms.engage.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.ms.engage.R;
import com.ms.engage.R;
import com.ms.engage.model.QuestionsModel;
import com.ms.engage.model.QuizSurveyModel;
import com.ms.engage.widget.LineCountTextView;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Raw-typed adapter whose holders are always AnswerViewHolder, so the casts in the bind methods
 * depend on onCreateViewHolder.
 */
public class QuestionsAdapter extends RecyclerView.Adapter {
    private LayoutInflater inflater;
    /**
     * The current question's answerList; every position stored in selectedAnswerPositions indexes
     * into this list.
     */
    private ArrayList answerOptions;
    private ArrayList questionList;
    /**
     * Fixed at construction. In answer mode its questionType picks the control: 0 gives single
     * choice with radio buttons, 1 gives multiple choice with checkboxes.
     */
    private QuestionsModel currentQuestion;
    /**
     * Positions are held as decimal strings such as "2", so lookups build the same form with
     * position + "". Entries equal to "-1" are skipped when the answer texts are rebuilt.
     */
    private ArrayList selectedAnswerPositions = new ArrayList();
    /**
     * Answer texts matching selectedAnswerPositions. setSelectedAnswer replaces this reference
     * instead of filling the list.
     */
    private ArrayList selectedAnswerList = new ArrayList();
    /**
     * Controls both the item count and which half of the row layout is bound.
     */
    private boolean isResultLayout;
    /**
     * Read only in result mode, for showResult; it must be set before any result row binds.
     */
    private QuizSurveyModel quiz;
    private Context context;

    /**
     * position indexes questionList, so a value outside its range makes ArrayList.get throw
     * IndexOutOfBoundsException before any field is set.
     */
    public QuestionsAdapter(Context context, ArrayList questionList, int position) {
        this.context = context;
        this.questionList = questionList;
        currentQuestion = (QuestionsModel) questionList.get(position);
        answerOptions = currentQuestion.answerList;
        inflater = LayoutInflater.from(this.context);
    }

    @Override
    public int getItemCount() {
        // Answer mode has one row per option of the current question; result mode has one row per
        // question.
        if (!isResultLayout)
            return answerOptions.size();
        else
            return questionList.size();
    }

    /**
     * For multiple choice the text list is rebuilt from the sorted positions, so texts follow
     * option order and not tap order; for example, positions ["3","0"] sort to ["0","3"] and give
     * options 0 then 3. Any other type returns the list kept by the click handler.
     */
    public ArrayList getSelectedAnswer() {
        if (currentQuestion.questionType == 1) {
            Collections.sort(selectedAnswerPositions);
            selectedAnswerList.clear();
            for (int i = 0; i < selectedAnswerPositions.size(); i++) {
                // Every entry other than "-1" must parse as an int inside answerOptions, or
                // parseInt or get throws.
                if (!((String) selectedAnswerPositions.get(i)).equalsIgnoreCase("-1"))
                    selectedAnswerList.add(answerOptions.get(Integer.parseInt((String) selectedAnswerPositions.get(i))));
            }
            return selectedAnswerList;
        } else
            return selectedAnswerList;
    }

    /**
     * Returns the adapter's own list, so changes the caller makes also change what the rows show
     * as checked.
     */
    public ArrayList getSelectedAnswerPostion() {
        return selectedAnswerPositions;
    }

    /**
     * RecyclerView calls this raw overload; it forwards to the typed bind below.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        onBindViewHolder((AnswerViewHolder) holder, position);
    }

    public void setIsResultLayout(boolean flag) {
        isResultLayout = flag;
    }

    public void setQuiz(QuizSurveyModel quiz) {
        this.quiz = quiz;
    }

    /**
     * Keeps the caller's list itself, so later taps add to and remove from that same list.
     */
    public void setSelectedAnswer(ArrayList list) {
        selectedAnswerList = list;
    }

    /**
     * Copies into the existing list, so a reference already returned by getSelectedAnswerPostion
     * stays live. Entries should be position strings.
     */
    public void setSelectedAnswerPostion(ArrayList list) {
        selectedAnswerPositions.clear();
        selectedAnswerPositions.addAll(list);
    }

    /**
     * Binds one row. Answer mode draws option number position of the current question; result mode
     * draws question number position of questionList.
     */
    public void onBindViewHolder(AnswerViewHolder holder, int position) {
        if (!isResultLayout) {
            // Both halves are in one row layout, and holders are recycled, so each branch sets
            // both visibilities.
            holder.answerLayout.setVisibility(View.VISIBLE);
            holder.resultLayout.setVisibility(View.GONE);
            if (currentQuestion.questionType == 1) {
                holder.radioButton.setVisibility(View.GONE);
                holder.checkBox.setVisibility(View.VISIBLE);
                // Checked state and highlight come only from selectedAnswerPositions, so a
                // recycled row never keeps a previous row's check.
                if (selectedAnswerPositions.contains(position + "")) {
                    holder.checkBox.setChecked(true);
                    holder.answerText.setTextColor(ContextCompat.getColor(context, R.color.quiz_color));
                } else {
                    holder.checkBox.setChecked(false);
                    holder.answerText.setTextColor(ContextCompat.getColor(context, R.color.black));
                }
            } else if (currentQuestion.questionType == 0) {
                holder.radioButton.setVisibility(View.VISIBLE);
                holder.checkBox.setVisibility(View.GONE);
                if (selectedAnswerPositions.contains(position + "")) {
                    holder.radioButton.setChecked(true);
                    holder.answerText.setTextColor(ContextCompat.getColor(context, R.color.quiz_color));
                } else {
                    holder.radioButton.setChecked(false);
                    holder.answerText.setTextColor(ContextCompat.getColor(context, R.color.black));
                }
            }
            // The option is cast to CharSequence, so answerList entries must be strings or other
            // character sequences.
            holder.answerText.setText((CharSequence) answerOptions.get(position));
            // The position goes in the tag and is read at click time, because this holder can be
            // rebound to another position before the tap.
            holder.rootView.setTag(position);
            holder.rootView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = (Integer) v.getTag();
                    // Single choice: tapping the selected option clears the choice, and tapping
                    // another replaces it; for example, with ["1"] selected, tapping row 2 leaves
                    // ["2"].
                    if (currentQuestion.questionType == 0) {
                        if (selectedAnswerPositions.contains(position + "")) {
                            selectedAnswerPositions.clear();
                            selectedAnswerList.clear();
                        } else {
                            selectedAnswerPositions.clear();
                            selectedAnswerList.clear();
                            selectedAnswerPositions.add(position + "");
                            selectedAnswerList.add(answerOptions.get(position));
                        }
                    } else {
                        // Multiple choice toggles the option. remove(position + "") calls the
                        // Object overload and removes the string, not an index.
                        if (selectedAnswerPositions.contains(position + "")) {
                            selectedAnswerPositions.remove(position + "");
                            selectedAnswerList.remove(answerOptions.get(position));
                        } else {
                            selectedAnswerPositions.add(position + "");
                            selectedAnswerList.add(answerOptions.get(position));
                        }
                    }
                    // Confirm is enabled only while at least one answer text is selected, and only
                    // when the adapter lives in a QuizActivity.
                    if (context instanceof QuizActivity)
                    {
                        if (selectedAnswerList.size() > 0)
                            (((QuizActivity) context)).btnConfirm.setEnabled(true);
                        else
                            (((QuizActivity) context)).btnConfirm.setEnabled(false);
                    }
                    // A full refresh is needed because in single choice the row that was checked
                    // before must also redraw unchecked.
                    notifyDataSetChanged();
                }
            });
        } else {
            final QuestionsModel questionsModel = (QuestionsModel) questionList.get(position);
            holder.answerLayout.setVisibility(View.GONE);
            holder.resultLayout.setVisibility(View.VISIBLE);
            // Question numbers are shown 1-based: position 0 shows "1".
            holder.questionNoText.setText((position + 1) + "");
            holder.questionText.setText(questionsModel.questinName);
            // Correct answer: the correct-answer section is hidden, and the user's heading is
            // green only when the quiz shows results, otherwise grey.
            if (questionsModel.isCorrect) {
                holder.correctAnswerText.setVisibility(View.GONE);
                if (quiz.showResult)
                    holder.yourAnswerText.setTextColor(ContextCompat.getColor(context, R.color.correct_answer_color));
                else
                    holder.yourAnswerText.setTextColor(ContextCompat.getColor(context, R.color.grey_about));
                holder.correctAnswerLayout.setVisibility(View.GONE);
                // Types 0 and 1 show each chosen option as its own row. Other types show the
                // single free-text yourAnswerText.
                if (questionsModel.questionType == 0 || questionsModel.questionType == 1) {
                    if (questionsModel.yourAnswerList != null && questionsModel.yourAnswerList.size() != 0) {
                        // The heading is singular for exactly one answer and plural otherwise.
                        if (questionsModel.yourAnswerList.size() == 1)
                            holder.yourAnswerText.setText(context.getString(R.string.str_your_answer));
                        else
                            holder.yourAnswerText.setText(context.getString(R.string.str_your_answers));
                        // Recycled holders keep the child views of an earlier question, so they
                        // are removed before adding rows.
                        holder.yourAnswerLayout.removeAllViews();
                        for (int count = 0; count < questionsModel.yourAnswerList.size(); count++) {
                            // Inflated without a parent; addView below gives the row its layout
                            // params.
                            final View answerView = inflater.inflate(R.layout.result_answer_layout, null);
                            final LineCountTextView answerTextView = answerView.findViewById(R.id.txt_answer);
                            answerTextView.setText((String) questionsModel.yourAnswerList.get(count));
                            answerTextView.setTag(questionsModel);
                            // The id is the answer's index, so the layout callback knows which
                            // slot of yourAnswerMaxSize to fill and the tap handler knows which
                            // answer to open.
                            answerTextView.setId(count);

                            // A cached value of 0 means the answer is not measured yet, so the
                            // full text is laid out once and counted. If yourAnswerMaxSize is
                            // null, the else branch clamps the text without an arrow.
                            if (questionsModel.yourAnswerMaxSize != null && ((Integer) questionsModel.yourAnswerMaxSize.get(count)) == 0) {
                                answerTextView.setOnLayoutListener(new LineCountTextView.OnLayoutListener() {
                                    @Override
                                    public void onLayouted(TextView textView) {
                                        ((LineCountTextView) textView).setOnLayoutListener(null);
                                        int lineCount = textView.getLineCount();
                                        // Caches the count at the answer's index; for example,
                                        // answer 2 laid out in 6 lines stores 6 at index 2, so the
                                        // next bind takes the cached branch and shows the arrow
                                        // directly.
                                        questionsModel.yourAnswerMaxSize.set(textView.getId(),lineCount);
                                        // More than four lines adds the arrow, and a tap opens the
                                        // full text through openDescriptiveAnswer with true,
                                        // meaning the user's answer; correct answers pass false.
                                        if (lineCount > 4) {
                                            textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.right_drawer_arrow, 0);
                                            textView.setOnClickListener(new OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    ((QuizActivity) context).openDescriptiveAnswer((QuestionsModel) textView.getTag(), textView.getId(), true);
                                                }
                                            });

                                            // Clamping only after counting is what lets
                                            // getLineCount report the full length; setting the
                                            // text again lays it out at the new limit.
                                            textView.setMaxLines(4);
                                            textView.setText((CharSequence) questionsModel.yourAnswerList.get(textView.getId()));
                                            // Posted so the height is reset after the current
                                            // layout pass has finished.
                                            answerView.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    ViewGroup.LayoutParams params=answerView.getLayoutParams();
                                                    // Setting WRAP_CONTENT again after the frame makes the
                                                    // row remeasure to the clamped height.
                                                    params.height=ViewGroup.LayoutParams.WRAP_CONTENT;
                                                    answerView.setLayoutParams(params);
                                                    answerView.postInvalidate();
                                                }
                                            });
                                        }
                                    }
                                });
                            }
                            else {
                                // Cached path: clamp at once, and put the tag, id and tap handler
                                // on the whole row view instead of the text view.
                                answerTextView.setMaxLines(4);
                                if (questionsModel.yourAnswerMaxSize != null) {
                                    if (((Integer) questionsModel.yourAnswerMaxSize.get(count)) > 4) {
                                        answerView.setTag(questionsModel);
                                        answerView.setId(count);
                                        answerTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.right_drawer_arrow, 0);
                                        answerView.setOnClickListener(new OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                ((QuizActivity) context).openDescriptiveAnswer((QuestionsModel) v.getTag(), v.getId(), true);
                                            }
                                        });
                                    }
                                }
                            }
                            // The side bar is green only when results are shown; otherwise it is
                            // grey.
                            if (quiz.showResult)
                                answerView.findViewById(R.id.slide_view).setBackgroundColor(ContextCompat.getColor(context,R.color.correct_answer_color));
                            else
                                ((View)answerView.findViewById(R.id.slide_view)).setBackgroundColor(ContextCompat.getColor(context,R.color.grey_about));
                            // Rows after the first get 15 pixels of top padding as a gap; the
                            // first row gets none.
                            if (count != 0)
                                answerView.setPadding(0, 15, 0, 0);
                            else
                                answerView.setPadding(0, 0, 0, 0);
                            holder.yourAnswerLayout.addView(answerView);
                        }
                    }
                } else {
                    // Free-text answer: one grey row built from yourAnswerText, with the single
                    // cached count in maxLineCount.
                    holder.yourAnswerLayout.setBackgroundColor(ContextCompat.getColor(this.context,R.color.grey_about));
                    holder.yourAnswerLayout.removeAllViews();
                    final View answerView = inflater.inflate(R.layout.result_answer_layout, null);
                    final LineCountTextView answerTextView = answerView.findViewById(R.id.txt_answer);
                    answerTextView.setText(questionsModel.yourAnswerText);
                    answerTextView.setTag(questionsModel);
                    answerView.findViewById(R.id.slide_view).setBackgroundColor(ContextCompat.getColor(context,R.color.grey_about));
                    holder.yourAnswerLayout.addView(answerView);
                    answerView.setPadding(0, 0, 0, 0);
                    // maxLineCount 0 means not yet measured, the same scheme as the per-answer
                    // list but with one value.
                    if (questionsModel.maxLineCount == 0) {
                        answerTextView.setOnLayoutListener(new LineCountTextView.OnLayoutListener() {
                            @Override
                            public void onLayouted(TextView textView) {
                                ((LineCountTextView) textView).setOnLayoutListener(null);
                                int endofLastLine = textView.getLineCount();
                                questionsModel.maxLineCount = endofLastLine;
                                if (endofLastLine > 4) {
                                    textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.right_drawer_arrow, 0);
                                    textView.setOnClickListener(new OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            ((QuizActivity) context).openDescriptiveAnswer((QuestionsModel) textView.getTag(), v.getId(), true);
                                        }
                                    });
                                }
                                // In this path the clamp applies whatever the count, whereas the
                                // list path above clamps only answers longer than four lines.
                                textView.setMaxLines(4);
                                textView.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        ViewGroup.LayoutParams params=textView.getLayoutParams();
                                        params.height=ViewGroup.LayoutParams.WRAP_CONTENT;
                                        textView.setLayoutParams(params);
                                        textView.postInvalidate();
                                    }
                                });
                            }
                        });
                    }
                    else {
                        answerTextView.setMaxLines(4);
                        // Only a cached count above four gets the arrow; the tag is set on the row
                        // so the tap handler can read the question.
                        if (questionsModel.maxLineCount > 4) {
                            answerView.setTag(questionsModel);
                            answerTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.right_drawer_arrow, 0);
                            answerView.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    ((QuizActivity) context).openDescriptiveAnswer((QuestionsModel) v.getTag(), v.getId(), true);
                                }
                            });
                        }
                    }
                }
            } else {
                // Wrong answer: the user's chosen options are listed the same way, with the bar
                // coloured for a wrong answer when results are shown.
                if (questionsModel.questionType == 0 || questionsModel.questionType == 1) {
                    if (questionsModel.yourAnswerList != null && questionsModel.yourAnswerList.size() != 0) {
                        if (questionsModel.yourAnswerList.size() == 1)
                            holder.yourAnswerText.setText(context.getString(R.string.str_your_answer));
                        else
                            holder.yourAnswerText.setText(context.getString(R.string.str_your_answers));
                        holder.yourAnswerLayout.removeAllViews();
                        if (questionsModel.yourAnswerList != null && questionsModel.yourAnswerList.size() != 0) {
                            for (int count = 0; count < questionsModel.yourAnswerList.size(); count++) {
                                View answerView = inflater.inflate(R.layout.result_answer_layout, null);
                                // Red bar only when results are shown; otherwise grey.
                                if (quiz.showResult)
                                    answerView.findViewById(R.id.slide_view).setBackgroundColor(ContextCompat.getColor(context,R.color.wrong_answer_color));
                                else
                                    ((View)answerView.findViewById(R.id.slide_view)).setBackgroundColor(ContextCompat.getColor(context,R.color.grey_about));
                                final LineCountTextView answerTextView = answerView.findViewById(R.id.txt_answer);
                                answerTextView.setText((String) questionsModel.yourAnswerList.get(count));
                                answerTextView.setTag(questionsModel);
                                answerTextView.setId(count);
                                // Same once-only measurement as for correct answers, with the
                                // index taken from the text view's id.
                                if (questionsModel.yourAnswerMaxSize != null && ((Integer) questionsModel.yourAnswerMaxSize.get(count)) == 0) {
                                    answerTextView.setOnLayoutListener(new LineCountTextView.OnLayoutListener() {
                                        @Override
                                        public void onLayouted(TextView textView) {
                                            ((LineCountTextView) textView).setOnLayoutListener(null);
                                            int endofLastLine = textView.getLineCount();
                                            int id=textView.getId();
                                            // For example, if answer 1 lays out in 5 lines, index
                                            // 1 becomes 5 and later binds show the arrow without
                                            // measuring.
                                            questionsModel.yourAnswerMaxSize.set(id,endofLastLine);
                                            if (endofLastLine > 4) {
                                                textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.right_drawer_arrow, 0);
                                                textView.setOnClickListener(new OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        ((QuizActivity) context).openDescriptiveAnswer((QuestionsModel) v.getTag(), v.getId(), true);
                                                    }
                                                });
                                            }
                                            textView.setMaxLines(4);
                                            textView.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    ViewGroup.LayoutParams layoutParams=textView.getLayoutParams();
                                                    layoutParams.height=ViewGroup.LayoutParams.WRAP_CONTENT;
                                                    textView.setLayoutParams(layoutParams);
                                                    textView.postInvalidate();
                                                }
                                            });
                                        }
                                    });
                                }
                                else {
                                    // Cached path for a wrong answer, with the tap handler on the
                                    // whole row.
                                    answerTextView.setMaxLines(4);
                                    if (questionsModel.yourAnswerMaxSize != null) {
                                        if (((Integer) questionsModel.yourAnswerMaxSize.get(count)) > 4) {
                                            answerView.setTag(questionsModel);
                                            answerView.setId(count);
                                            answerTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.right_drawer_arrow, 0);
                                            answerView.setOnClickListener(new OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    ((QuizActivity) context).openDescriptiveAnswer((QuestionsModel) v.getTag(), v.getId(), true);
                                                }
                                            });
                                        }
                                    }
                                }
                                // Each row is attached before its padding is set; the first row
                                // gets no gap.
                                holder.yourAnswerLayout.addView(answerView);
                                if (count != 0)
                                    answerView.setPadding(0, 15, 0, 0);
                                else
                                    answerView.setPadding(0, 0, 0, 0);
                            }
                        }
                    }
                    // When results are shown, a wrong answer also gets the correct answers beneath
                    // it, with headings in red and green.
                    if (quiz.showResult) {
                        holder.yourAnswerText.setTextColor(ContextCompat.getColor(context,R.color.wrong_answer_color));
                        holder.correctAnswerText.setTextColor(ContextCompat.getColor(context,R.color.correct_answer_color));
                        holder.correctAnswerText.setVisibility(View.VISIBLE);
                        holder.correctAnswerLayout.setVisibility(View.VISIBLE);
                        // With a null or empty correctAnswer, the section stays visible but keeps
                        // whatever rows a recycled holder already had.
                        if (questionsModel.correctAnswer != null && questionsModel.correctAnswer.size() != 0) {
                            if (questionsModel.correctAnswer.size() == 1)
                                holder.correctAnswerText.setText(context.getString(R.string.str_correct_answer));
                            else
                                holder.correctAnswerText.setText(context.getString(R.string.str_correct_answers));
                            // Old correct-answer rows from a recycled holder are removed before
                            // adding.
                            holder.correctAnswerLayout.removeAllViews();

                            for (int count = 0; count < questionsModel.correctAnswer.size(); count++) {
                                View answerView = inflater.inflate(R.layout.result_answer_layout, null);
                                holder.correctAnswerLayout.setVisibility(View.VISIBLE);
                                final LineCountTextView answerTextView = answerView.findViewById(R.id.txt_answer);
                                answerTextView.setText((String) questionsModel.correctAnswer.get(count));
                                answerTextView.setId(count);
                                answerTextView.setTag(questionsModel);
                                answerView.findViewById(R.id.slide_view).setBackgroundColor(ContextCompat.getColor(context,R.color.correct_answer_color));
                                // Unlike yourAnswerMaxSize, correctAnswerMaxSize is not
                                // null-checked, so it must hold one entry per correct answer.
                                if (((Integer) questionsModel.correctAnswerMaxSize.get(count)) == 0) {
                                    answerTextView.setOnLayoutListener(new LineCountTextView.OnLayoutListener() {
                                        @Override
                                        public void onLayouted(TextView textView) {
                                            ((LineCountTextView) textView).setOnLayoutListener(null);
                                            int endofLastLine = textView.getLineCount();
                                            // Caches the count for this correct answer by its
                                            // index, so later binds skip measuring.
                                            questionsModel.correctAnswerMaxSize.set(textView.getId(), endofLastLine);
                                            if (endofLastLine > 4) {
                                                textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.right_drawer_arrow, 0);
                                                textView.setOnClickListener(new OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        ((QuizActivity) context).openDescriptiveAnswer((QuestionsModel) textView.getTag(), textView.getId(), false);
                                                    }
                                                });
                                            }
                                            textView.setMaxLines(4);
                                            textView.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    ViewGroup.LayoutParams layoutParams=textView.getLayoutParams();
                                                    layoutParams.height=ViewGroup.LayoutParams.WRAP_CONTENT;
                                                    textView.setLayoutParams(layoutParams);
                                                    textView.postInvalidate();
                                                }
                                            });
                                        }
                                    });
                                } else {
                                    // Cached path for a correct answer; the row passes false as
                                    // well.
                                    answerTextView.setMaxLines(4);
                                    if (((Integer) questionsModel.correctAnswerMaxSize.get(count)) > 4) {
                                        answerView.setTag(questionsModel);
                                        answerView.setId(count);
                                        answerTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.right_drawer_arrow, 0);
                                        answerView.setOnClickListener(new OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                ((QuizActivity) context).openDescriptiveAnswer((QuestionsModel) v.getTag(), v.getId(), false);
                                            }
                                        });
                                    }
                                }
                                holder.correctAnswerLayout.addView(answerView);
                                if (count != 0)
                                    answerView.setPadding(0, 15, 0, 0);
                                else
                                    answerView.setPadding(0, 0, 0, 0);
                            }
                        }

                    } else {
                        // Results hidden: the correct answers are not shown, and the user's
                        // heading is neutral grey.
                        holder.correctAnswerText.setVisibility(View.GONE);
                        holder.correctAnswerLayout.setVisibility(View.GONE);
                        holder.yourAnswerText.setTextColor(ContextCompat.getColor(context,R.color.grey_about));
                    }
                } else {
                    // Wrong free-text answer: no correct answer is shown for this type, even when
                    // results are shown.
                    holder.correctAnswerText.setVisibility(View.GONE);
                    holder.correctAnswerLayout.setVisibility(View.GONE);
                    holder.yourAnswerText.setTextColor(ContextCompat.getColor(context,R.color.grey_about));
                    holder.yourAnswerLayout.removeAllViews();
                    final View answerView = inflater.inflate(R.layout.result_answer_layout, null);
                    final LineCountTextView answerTextView = answerView.findViewById(R.id.txt_answer);
                    answerTextView.setText(questionsModel.yourAnswerText);
                    answerTextView.setTag(questionsModel);
                    answerView.findViewById(R.id.slide_view).setBackgroundColor(ContextCompat.getColor(context,R.color.grey_about));
                    holder.yourAnswerLayout.addView(answerView);
                    answerView.setPadding(0, 0, 0, 0);
                    // The same once-only measurement into maxLineCount as for a correct free-text
                    // answer.
                    if (questionsModel.maxLineCount == 0) {
                        answerTextView.setOnLayoutListener(new LineCountTextView.OnLayoutListener() {
                            @Override
                            public void onLayouted(TextView textView) {
                                ((LineCountTextView) textView).setOnLayoutListener(null);
                                int endofLastLine = textView.getLineCount();
                                questionsModel.maxLineCount = endofLastLine;
                                // The clamp is set before the arrow check here, with the same
                                // result as the order used above.
                                textView.setMaxLines(4);
                                if (endofLastLine > 4) {
                                    textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.right_drawer_arrow, 0);
                                    textView.setOnClickListener(new OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            ((QuizActivity) context).openDescriptiveAnswer((QuestionsModel) textView.getTag(), v.getId(), true);
                                        }
                                    });
                                }
                                textView.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        ViewGroup.LayoutParams params=textView.getLayoutParams();
                                        params.height=ViewGroup.LayoutParams.WRAP_CONTENT;
                                        textView.setLayoutParams(params);
                                        textView.postInvalidate();
                                    }
                                });
                            }
                        });
                    }
                    else {
                        answerTextView.setMaxLines(4);
                        // Only a cached count above four makes the row tappable to open the full
                        // text.
                        if (questionsModel.maxLineCount > 4) {
                            answerView.setTag(questionsModel);
                            answerTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.right_drawer_arrow, 0);
                            answerView.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    ((QuizActivity) context).openDescriptiveAnswer((QuestionsModel) v.getTag(), v.getId(), true);
                                }
                            });
                        }
                    }
                }
            }
        }
    }

    /**
     * Holds the views of both row halves, looked up once per holder so that binds avoid
     * findViewById.
     */
    static class AnswerViewHolder extends RecyclerView.ViewHolder {
        View rootView;
        TextView answerText;
        CheckBox checkBox;
        RadioButton radioButton;
        RelativeLayout answerLayout;
        LinearLayout resultLayout;
        TextView questionNoText, questionText;
        LinearLayout yourAnswerLayout;
        LinearLayout correctAnswerLayout;
        TextView correctAnswerText;
        TextView yourAnswerText;

        public AnswerViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            // The option text lives in the view with id contact_name in this layout.
            answerText = itemView.findViewById(R.id.contact_name);
            checkBox = itemView.findViewById(R.id.checkbox_btn);
            radioButton = itemView.findViewById(R.id.radio_btn);
            answerLayout = itemView.findViewById(R.id.answer_lyt);
            resultLayout = itemView.findViewById(R.id.result_lyt);
            questionNoText = itemView.findViewById(R.id.txt_question_no);
            questionText = itemView.findViewById(R.id.txt_question);
            yourAnswerLayout = itemView.findViewById(R.id.lyt_your_answer);
            correctAnswerLayout = itemView.findViewById(R.id.lyt_correct_answer);
            correctAnswerText = itemView.findViewById(R.id.txt_correct_answer);
            yourAnswerText = itemView.findViewById(R.id.txt_your_answer);
        }
    }


    @Override
    public AnswerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false because RecyclerView attaches the row itself.
        View view = LayoutInflater.from(context).inflate(R.layout.quiz_answer_item, parent, false);
        AnswerViewHolder answerViewHolder = new AnswerViewHolder(view);
        return answerViewHolder;
    }
}
