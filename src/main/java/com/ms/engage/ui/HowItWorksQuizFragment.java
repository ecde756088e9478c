/*
 * Fills a WebView and an image with either the how-it-works text of a quiz or survey, or its
 * feedback message. The model comes from the hosting activity. getParentActivityData sets the
 * image, so it must run after imageView is looked up; any host other than QuizActivity is cast to
 * SurveyActivity. An "isFeedback" argument set to true switches the page to the success message
 * and a smiley image.
 */
package com.ms.engage.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.ms.engage.Cache.ConfigurationCache;
import com.ms.engage.R;
import com.ms.engage.model.QuizSurveyModel;
import com.ms.engage.utils.TimeUtility;

import java.lang.ref.WeakReference;

public class HowItWorksQuizFragment extends Fragment {
    QuizSurveyModel quizModel;
    private WebView webView;
    ImageView imageView;
    String text = "";
    String singularName = "";

    public void getParentActivityData() {
        if (getActivity() instanceof QuizActivity) {
            this.quizModel = ((QuizActivity) getActivity()).quiz;
            // The singular name fills the placeholder in the end-time string, so the same text
            // reads as quiz or survey.
            singularName = ConfigurationCache.QuizSingularName;
            imageView.setImageResource(R.drawable.quiz_how_works);
        } else {
            this.quizModel = ((SurveyActivity) getActivity()).quiz;
            singularName = ConfigurationCache.SurveySingularName;
            imageView.setImageResource(R.drawable.survey_how_works);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.how_it_works_quiz_fragment, container, false);
        final WeakReference activityRef = new WeakReference<>(this);
        webView = (WebView) v.findViewById(R.id.txthowItWorks);
        webView.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
        imageView = (ImageView) v.findViewById(R.id.image_how_itworks);
        getParentActivityData();
        Bundle bundle = getArguments();
        if (!(bundle != null && bundle.containsKey("isFeedback") && bundle.getBoolean("isFeedback"))) {
            this.webView.setVisibility(View.VISIBLE);
            String quizDesc = this.quizModel.quizDesc;
            // A zero end time means no end line. Otherwise the text becomes the formatted end
            // label, a space, and the formatted time.
            if (this.quizModel.quizEndTime != 0) {
                this.text = String.format(getString(R.string.str_quiz_end), singularName) + " " + TimeUtility.formatTimeOfFeedToString(this.quizModel.quizEndTime);
            } else {
                this.text = "";
            }
            // The question count goes before the end line. For example, with 5 questions and no
            // end time, the text becomes the total label, a space, "5<br>". The description is
            // placed in front unescaped, so it is treated as HTML.
            this.text = getString(R.string.str_total_question_to_answer) + " " + this.quizModel.questions.size() + "<br>" + this.text;
            webView.loadData(quizDesc + this.text, "text/html; charset=utf-8", "UTF-8");
        } else {
            this.webView.setVisibility(View.VISIBLE);
            String successMsg = this.quizModel.successMsg;
            // Messages containing an ordered or unordered list are loaded trimmed and uncentered.
            // Any other message, including null, is wrapped in center tags.
            if (successMsg == null || !(successMsg.contains("<ol>") || successMsg.contains("<ul>"))) {
                successMsg = "<center>" + successMsg + "</center>";
                webView.loadData(successMsg, "text/html; charset=utf-8", "UTF-8");
            } else {
                webView.loadData(successMsg.trim(), "text/html; charset=utf-8", "UTF-8");
            }
            // Overrides the quiz or survey image that getParentActivityData set earlier.
            imageView.setImageResource(R.drawable.feedback_smiley);
        }
        return v;

    }
}
