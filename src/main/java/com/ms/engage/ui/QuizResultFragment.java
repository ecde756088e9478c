/*
 * Shows a finished quiz's result: the score, a thumbs up or thumbs down image, the success or
 * failure HTML message and the question list in result mode. The host must be a QuizActivity. The
 * quiz model comes from its feed's quiz when it has a feed, and otherwise from its own quiz.
 * onCreateView inflates once and calls getParentActivityData, which either draws the result at
 * once or, when no model is loaded yet, asks the activity to fetch it.
 */
package com.ms.engage.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ms.engage.R;
import com.ms.engage.model.QuizSurveyModel;
import com.ms.engage.widget.recycler.SimpleDividerItemDecoration;

public class QuizResultFragment extends Fragment {
    private View rootView;
    public QuestionsAdapter questionAdapter;
    public final static int DEFAULT_MODE = 0;
    private RecyclerView answerList;
    private WebView successMessageView;
    private TextView yourPercentageText;
    private ImageView resultImage;
    private LinearLayout resultLayout;
    private TextView quizDoneButton;
    private LinearLayout doneButtonLayout;
    private QuizSurveyModel quizModel;

    public void getParentActivityData() {
        QuizActivity activity = (QuizActivity) getActivity();
        // When the descriptive fragment flag is set, it is cleared and the result is drawn without
        // checking for a model.
        if (!activity.isDescriptiveFragmentOpen) {
            if (activity.mFeed != null)
                quizModel = activity.mFeed.quiz;
            else
                quizModel = activity.quiz;

            if (quizModel != null) {
                setQuizResultData();
            } else {
                // With no model yet, the activity is asked to fetch the result and nothing is
                // drawn here.
                activity.getQuizResult();
            }
        } else {
            activity.isDescriptiveFragmentOpen = false;
            setQuizResultData();

        }
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // The view and its data are built only on the first call; later calls return the same view
        // without reloading the result.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.quiz_result_fragment, container, false);
            answerList = (RecyclerView) rootView.findViewById(R.id.answer_List);
            successMessageView = (WebView) rootView.findViewById(R.id.success_msg);
            yourPercentageText = (TextView) rootView.findViewById(R.id.your_per);
            resultImage = (ImageView) rootView.findViewById(R.id.img);
            resultLayout = (LinearLayout) rootView.findViewById(R.id.result_lyt);
            quizDoneButton = (TextView) rootView.findViewById(R.id.quizDoneBtn);
            doneButtonLayout = (LinearLayout) rootView.findViewById(R.id.lyt_btn_done);
            getParentActivityData();
            quizDoneButton.setOnClickListener(new ViewClickListener(this, 2));
        }
        return rootView;
    }

    public void setQuizResultData() {
        // Re-reads the model from the activity, so it reflects whatever the activity holds when
        // this runs.
        if (((QuizActivity) getActivity()).mFeed != null)
            quizModel = ((QuizActivity) getActivity()).mFeed.quiz;
        else
            quizModel = ((QuizActivity) getActivity()).quiz;

        resultLayout.setVisibility(View.VISIBLE);
        doneButtonLayout.setVisibility(View.VISIBLE);

        // With passing criteria, the score is shown and a pass needs myPercentage of at least
        // passingPercentage. With a pass mark of 60, a score of 60 gets thumbs up and the success
        // message, and 59 gets thumbs down and the failure message.
        if (quizModel.passingCriteria) {
            yourPercentageText.setVisibility(View.VISIBLE);
            yourPercentageText.setText(getString(R.string.str_you_scored) + " " + quizModel.myPercentage + "%");
            if (quizModel.passingPercentage <= quizModel.myPercentage) {
                resultImage.setImageResource(R.drawable.thumb_up);
                // The message is loaded into the WebView as UTF-8 HTML.
                successMessageView.loadData(quizModel.successMsg, "text/html; charset=utf-8", "UTF-8");
            } else {
                resultImage.setImageResource(R.drawable.thumb_down);
                successMessageView.loadData(quizModel.failureMsg, "text/html; charset=utf-8", "UTF-8");
            }
        } else {
            // Without passing criteria, every result is treated as a success and the score is
            // hidden.
            successMessageView.loadData(quizModel.successMsg, "text/html; charset=utf-8", "UTF-8");
            yourPercentageText.setVisibility(View.GONE);
            resultImage.setImageResource(R.drawable.thumb_up);
        }

        // The adapter gets the result flag and the quiz before it is attached to the list.
        questionAdapter = new QuestionsAdapter(getActivity(), quizModel.questions, DEFAULT_MODE);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        // A divider decoration is added each time this method runs.
        answerList.addItemDecoration(new SimpleDividerItemDecoration(getActivity()));
        answerList.setLayoutManager(layoutManager);
        questionAdapter.setIsResultLayout(true);
        questionAdapter.setQuiz(quizModel);
        answerList.setAdapter(questionAdapter);
    }

}
