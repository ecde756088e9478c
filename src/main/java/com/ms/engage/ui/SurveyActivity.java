/*
 * Runs a survey screen: it loads a survey by id, shows one question at a time in a fragment picked
 * by question type, and sends each answer to the server as the user moves forward. callOnCreate
 * works out the survey id from the intent and sends the detail request. cacheModified turns each
 * server response into a message for handleUI, which builds the intro, resume or completed view.
 * Navigation state lives in questionPostion and quiz.processingQuestionNo, and each
 * QuestionsModel's requestStatus and stored answer decide whether moving forward sends anything.
 * callOnCreate needs the push service, so onCreate leaves it to onServiceStartCompleted when that
 * service is not running yet.
 */
package com.ms.engage.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.ConfigurationCache;
import com.ms.engage.Cache.EngageUser;
import com.ms.engage.Cache.Feed;
import com.ms.engage.Cache.FeedsCache;
import com.ms.engage.Cache.MAColleaguesCache;
import com.ms.engage.Cache.MATeamsCache;
import com.ms.engage.Cache.Project;
import com.ms.engage.Engage;
import com.ms.engage.R;
import com.ms.engage.communication.PushService;
import com.ms.engage.model.QuestionsModel;
import com.ms.engage.model.QuizSurveyModel;
import com.ms.engage.utils.Constants;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.MAToast;

import java.lang.ref.SoftReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import ms.imfusion.comm.ICacheModifiedListener;
import ms.imfusion.comm.MResponse;
import ms.imfusion.comm.MTransaction;

public class SurveyActivity extends EngageBaseActivity {
    private final String TAG8 = "SurveyActivity";
    RelativeLayout quizLayout;
    LinearLayout lytAnonymous;
    public Feed mFeed;
    public String quizID;
    public ArrayList<QuestionsModel> questionList = new ArrayList<>();
    public String quizName;
    /**
     * Set from the 398 data in handleUI; the navigation and answer methods use it without null
     * checks, so they run only after that load.
     */
    public QuizSurveyModel quiz;
    /**
     * Zero-based index of the question on screen into questionList; goToNextQuestion, the previous
     * button, the resume path in handleUI and the error dialog all move it.
     */
    public int questionPostion = 0;
    /**
     * Holds this activity; its get() result is cast to listener, context or activity wherever the
     * screen is handed to helpers.
     */
    protected SoftReference _instance;
    public boolean isDescriptiveFragmentOpen = false;
    public boolean fromLink = false;
    public String feedID;
    /**
     * Fragment now in question_lyt; goToNextQuestion and the submit button cast it to the class
     * that matches the current question type, so showQuestion must have placed the right fragment
     * before they run.
     */
    private Fragment currentFragment;
    /**
     * Ids returned by the team and colleague pickers; only the first entry of each becomes the
     * answer, and both are cleared once a user or team question is passed.
     */
    public ArrayList<String> selectedProjectId = new ArrayList<>();
    public ArrayList<String> colleagueList = new ArrayList<>();
    private TextView txtQuizName;
    private TextView txtQuizCount;
    private TextView btnConfirm, btnNext, btnPrevious, btnSubmit;
    RelativeLayout lytNextPre;
    private LinearLayout lytBtnConfirm;
    private ProgressBar progressBar;

    /**
     * Answer for user and team questions, set by onActivityResult as id, colon, name (for example
     * 42:Design), or empty when nothing is picked.
     */
    protected String userSelectedAnswer = "";

    // requestStatus: -1 and 3 mean not saved yet, 1 means being sent, 2 means saved
    private boolean isQuestionAnswered() {
        // Checks the question last given to submitAnswer, not the one on screen: true means that
        // send is still pending or failed, and goToNextQuestion then keeps the user on the current
        // question until the status reaches 2. At index 0 it is always false.
        return questionPostion != 0 && questionList.get(quiz.processingQuestionNo).requestStatus != 2;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_survey);
        // Must be set before callOnCreate, which passes _instance.get() as the click and cache
        // listener.
        _instance = new SoftReference(this);
        // callOnCreate needs the push service; when it is not running yet, onServiceStartCompleted
        // calls callOnCreate later.
        if (PushService.getPushService() != null) {
            callOnCreate();
        }
    }

    private void callOnCreate() {
        // A feed id without FROM_LINK is looked up in FeedsCache for the survey id and title; a
        // link launch takes surveyID directly; any other extras, or none, close the screen.
        Bundle extra = getIntent().getExtras();
        if (extra != null) {
            feedID = extra.getString("quizFeedID");
            extra.getBoolean("showResults");
            fromLink = extra.getBoolean("FROM_LINK");
            String surveyId = extra.getString("surveyID");
            if (feedID != null && !fromLink) {
                mFeed = FeedsCache.getInstance().getFeed(feedID);
                if (mFeed != null) {
                    quizID = mFeed.quizID;
                    quizName = mFeed.fullFeedMessage;
                } else {
                    handleBackKey();
                }
            } else if (fromLink && surveyId != null) {
                quizID = surveyId;
            } else {
                handleBackKey();
            }
        } else {
            handleBackKey();
        }

        // View setup still runs after handleBackKey, because finish() does not stop this method.
        quizLayout = (RelativeLayout) findViewById(R.id.activity_quiz);

        btnConfirm = (TextView) findViewById(R.id.btn_confirm);
        btnConfirm.setOnClickListener((View.OnClickListener) _instance.get());
        btnNext = (TextView) findViewById(R.id.btn_next);
        btnPrevious = (TextView) findViewById(R.id.btn_previous);
        btnSubmit = (TextView) findViewById(R.id.btn_submit);
        txtQuizCount = (TextView) findViewById(R.id.txt_quiz_count);
        txtQuizName = (TextView) findViewById(R.id.txt_quiz_name);
        ImageView quizCancel = (ImageView) findViewById(R.id.quiz_cancel);
        quizCancel.setOnClickListener((View.OnClickListener) _instance.get());
        lytBtnConfirm = (LinearLayout) findViewById(R.id.lyt_btn_confirm);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        lytNextPre = (RelativeLayout) findViewById(R.id.lyt_next_pre);
        lytAnonymous = (LinearLayout) findViewById(R.id.lyt_anonymous);

        // The header bar is shown only when the feed gave a title, so link launches leave it
        // hidden here.
        if (quizName != null && !quizName.isEmpty()) {
            findViewById(R.id.header_bar_lyt).setVisibility(View.VISIBLE);
            txtQuizName.setText(quizName);
        }
        btnNext.setOnClickListener((View.OnClickListener) _instance.get());
        btnPrevious.setOnClickListener((View.OnClickListener) _instance.get());
        btnSubmit.setOnClickListener((View.OnClickListener) _instance.get());
        // Index 2 of getCompoundDrawables is the right-hand drawable of the next button, tinted
        // with the theme color.
        Drawable drawable = btnNext.getCompoundDrawables()[2];
        if (drawable != null) {
            drawable.setColorFilter(new PorterDuffColorFilter(getResources().getColor(R.color.theme_color), PorterDuff.Mode.SRC_IN));
        }
        // The progress bar stays until cacheModified hides it when the survey response arrives.
        showProgressDialog();
        RequestUtility.sendSurveyDetailRequest((ICacheModifiedListener) _instance.get(), quizID, getIHttpTransactionListener(), feedID);

    }

    /**
     * Closes the screen: sets isActivityPerformed, hides the keyboard, finishes and plays the
     * slide-to-bottom exit. Used for bad launch extras, load errors, the cancel button and back on
     * non-question fragments.
     */
    final void handleBackKey() {
        isActivityPerformed = true;
        Utility.hideKeyboard((Activity) _instance.get());
        finish();
        UiUtility.endActivityTransitionToBottom((Activity) _instance.get());
    }

    /**
     * Set once any answer is sent; after that, the cancel button asks for confirmation unless the
     * closing HowItWorksQuizFragment is showing.
     */
    boolean answerSent = false;

    /**
     * Sends the answer for questionPostion as it stands at call time, so callers call this before
     * incrementing the position. For the last question the quiz layout is hidden and the progress
     * bar shown until the 399 response arrives.
     */
    void submitAnswer(String answer, boolean isLast) {
        answerSent = true;
        if (isLast) {
            quizLayout.setVisibility(View.GONE);
            showProgressDialog();
        }
        RequestUtility.submitSurveyAnswerRequest((ICacheModifiedListener) _instance.get(), quiz, questionPostion, answer, isLast);
    }

    // Request types: 397 and 398 load the survey, 399 submits an answer
    @Override
    public MResponse cacheModified(MTransaction reqTransaction) {
        // Responses with error_code 200 go one of three ways: an error map, a CO session code, or
        // data; any other code is reported as a malformed-URL error. Each outcome is posted to
        // mHandler so handleUI does the view work, with arg1 holding the request type and arg2 3
        // for data or 4 for an error map. A null map, or one without error_code, posts nothing and
        // leaves the progress bar showing.
        Log.d(TAG8, "cacheModified() : BEGIN");
        HashMap map = reqTransaction.mResponse.response;
        int requestType = reqTransaction.requestType;
        if (map != null && map.containsKey("error_code")) {
            String errorcode = (String) map.get("error_code");
            if (errorcode.equals("200")) {
                if (map.containsKey("error")) {
                    if (progressBar != null) {
                        progressBar.setVisibility(View.GONE);
                    }
                    map = (HashMap) map.get("error");
                    boolean isLast = false;
                    // requestParam[2] carries the isLast flag given to submitSurveyAnswerRequest
                    // as text, such as "true"; a shorter array leaves isLast false.
                    if (reqTransaction.requestParam != null && reqTransaction.requestParam.length >= 3) {
                        isLast = Boolean.parseBoolean(reqTransaction.requestParam[2]);
                    }
                    // A failed non-last 399 whose extraInfo marks it isSkipped is dropped without
                    // a message, so a failed skip never opens the error dialog or moves the user
                    // back.
                    if (requestType == 399) {
                        if (!isLast) {
                            HashMap extraInfo = (HashMap) reqTransaction.extraInfo;
                            if (extraInfo != null && extraInfo.containsKey("isSkipped")) {
                                if ((boolean) extraInfo.get("isSkipped")) {
                                    return null;
                                }
                            }
                        }
                    }
                    HashMap errorMap = new HashMap();
                    errorMap.put("errormsg", (String) map.get("message"));
                    errorMap.put("isLast", isLast);
                    // what 2 with arg2 4 sends this server message to showErrorDialog for 399; for
                    // other requests it shows a toast, and it closes the screen only for 398.
                    Message message = mHandler.obtainMessage(2, requestType,
                            4, errorMap);
                    mHandler.sendMessage(message);
                } else if (map.containsKey("CO")) {
                    String code = (String) map.get("CO");
                    // Only HANDLE_INVALID_SESSION is acted on; any other CO value posts nothing.
                    if (code.equals("HANDLE_INVALID_SESSION")) {
                        map = new HashMap();
                        map.put("errormsg", getString(R.string.not_authorized));
                        map.put("isLast", false);
                        Message message = mHandler.obtainMessage(2, requestType,
                                4, map);
                        mHandler.sendMessage(message);
                    }
                } else {
                    // 397, 398 and 399 data are all posted, but handleUI acts on 398 data alone,
                    // so 397 and 399 data messages change nothing there.
                    if (requestType == 398) {
                        if (progressBar != null) {
                            progressBar.setVisibility(View.GONE);
                        }
                        map = (HashMap) map.get("data");
                        Message message = mHandler.obtainMessage(1,
                                requestType, 3, map);
                        mHandler.sendMessage(message);
                    } else if (requestType == 399) {
                        map = (HashMap) map.get("data");
                        // A successful last answer ends the survey: navigation, counter and
                        // anonymity note are hidden and the closing HowItWorksQuizFragment is
                        // shown.
                        if (reqTransaction.requestParam != null
                                && reqTransaction.requestParam[2].equalsIgnoreCase("true")) {
                            lytNextPre.setVisibility(View.GONE);
                            txtQuizCount.setVisibility(View.GONE);
                            if (progressBar != null) {
                                progressBar.setVisibility(View.GONE);
                            }
                            lytAnonymous.setVisibility(View.GONE);
                            showHowItWorks();
                            lytBtnConfirm.setVisibility(View.GONE);
                        }
                        Message message = mHandler.obtainMessage(1,
                                requestType, 3, map);
                        mHandler.sendMessage(message);
                    }

                    if (requestType == 397) {
                        if (progressBar != null) {
                            progressBar.setVisibility(View.GONE);
                        }
                        map = (HashMap) map.get("data");
                        Message message = mHandler.obtainMessage(1,
                                requestType, 3, map);
                        mHandler.sendMessage(message);
                    }
                }
            } else {
                if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }
                // Non-200 codes repeat the isLast and skipped-send checks, then post what 1 with
                // arg2 4, which for any request other than 399 closes the screen after the toast.
                boolean isLast = false;
                if (reqTransaction.requestParam != null && reqTransaction.requestParam.length >= 3) {
                    isLast = Boolean.parseBoolean(reqTransaction.requestParam[2]);
                }
                if (requestType == 399) {
                    if (!isLast) {
                        HashMap extraInfo = (HashMap) reqTransaction.extraInfo;
                        if (extraInfo != null && extraInfo.containsKey("isSkipped")) {
                            if ((boolean) extraInfo.get("isSkipped")) {
                                return null;
                            }
                        }
                    }
                }
                map = new HashMap();
                map.put("errormsg", getString(R.string.EXP_MALFORMED_URL));
                map.put("isLast", isLast);
                Message message = mHandler.obtainMessage(1, requestType, 4, map);
                mHandler.sendMessage(message);
            }

        }
        Log.d(TAG8, "cacheModified() : END");
        // Returns the same response object; a dropped skipped send returns null instead.
        return reqTransaction.mResponse;
    }


    public int getQuestionPostion() {
        return questionPostion;
    }

    /**
     * Shows the anonymity note only for anonymous surveys. Argument 0 gives the intro wording; any
     * other value gives the in-progress wording built from the configured singular survey name in
     * lower case. The text width is capped at the screen width minus 40dp.
     */
    private void updateAnonymousView(int goAheadOrGoBack) {
        if (quiz.isAnonymousQuizSurvey) {
            lytAnonymous.setVisibility(View.VISIBLE);

            TextView anonymousView = (TextView) lytAnonymous
                    .findViewById(R.id.anonymous_view);
            anonymousView.setMaxWidth(UiUtility.getDisplayPixelWidth((Context) _instance.get()) - UiUtility.dpToPx((Context) _instance.get(), 40.0F));

            if (goAheadOrGoBack == 0) {
                anonymousView.setText(getString(R.string.responses_are_anonymous));
            } else {
                anonymousView.setText(String.format(getString(R.string.answering_survey_anonymously),
                        ConfigurationCache.SurveySingularName.toLowerCase()));
            }

            View infoView = lytAnonymous.findViewById(R.id.info_view);
            infoView.setOnClickListener((View.OnClickListener) _instance.get());
        } else {
            lytAnonymous.setVisibility(View.GONE);
        }
    }

    private void showErrorDialog(String errorMessage, final boolean isLast) {

        // The dialog cannot be cancelled, so OK is the only way on; it shows the quiz layout again
        // and redraws a question with the going-back animation.
        AlertDialog.Builder builder = new AlertDialog.Builder((Context) _instance.get(), R.style.AppCompatAlertDialogStyle);
        builder.setTitle(getString(R.string.error_dialog_title));
        builder.setCancelable(false);
        builder.setMessage(errorMessage);
        builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                quizLayout.setVisibility(View.VISIBLE);
                // For a middle question the user returns to the question whose send failed: if
                // sending index 3 failed while index 4 is shown, OK goes back to 3, and
                // processingQuestionNo resets to 0. For the last question the position steps back
                // one, because goToNextQuestion had already moved it one past the end.
                if (!isLast) {
                    questionPostion = quiz.processingQuestionNo;
                    quiz.processingQuestionNo = 0;
                } else {
                    --questionPostion;
                    updateAnonymousView(1);
                }
                showQuestion(true);
            }
        });
        builder.show();
    }

    private void showMandatoryDialog() {
        // Shown when a mandatory question has no answer; callers leave the position unchanged, so
        // the user stays on that question.
        AlertDialog.Builder builder = new AlertDialog.Builder((Context) _instance.get(), R.style.customMaterialDialogNoTiitle);
        builder.setMessage(getString(R.string.str_mandatory_survey));
        builder.setPositiveButton(getString(R.string.ok), new SurveyDialogDismissListener(this));
        builder.show();
    }


    private void showQuestion(boolean goingBack) {
        // Does nothing for a position outside 0..size-1; moving past the last question therefore
        // ends navigation without a new fragment.
        if (questionPostion <= quiz.questions.size() - 1 && questionPostion >= 0) {
            // Button set: the last question gets previous plus submit, the first gets next only, a
            // middle one gets next and previous; a one-question survey shows submit alone.
            if (questionPostion == quiz.questions.size() - 1) {
                btnNext.setVisibility(View.GONE);
                btnPrevious.setVisibility(View.VISIBLE);
                btnSubmit.setVisibility(View.VISIBLE);
                Utility.hideKeyboard((Activity) _instance.get());
                if (questionList.size() == 1) {
                    btnPrevious.setVisibility(View.GONE);
                } else {
                    btnPrevious.setVisibility(View.VISIBLE);
                }
            } else if (questionPostion == 0) {
                if (questionList.size() == 1) {
                    btnNext.setVisibility(View.GONE);
                    btnPrevious.setVisibility(View.GONE);
                    btnSubmit.setVisibility(View.VISIBLE);
                } else {
                    btnNext.setVisibility(View.VISIBLE);
                    btnPrevious.setVisibility(View.GONE);
                    btnSubmit.setVisibility(View.GONE);
                }
            } else {
                btnNext.setVisibility(View.VISIBLE);
                btnPrevious.setVisibility(View.VISIBLE);
                btnSubmit.setVisibility(View.GONE);
                Utility.hideKeyboard((Activity) _instance.get());
            }
            txtQuizCount.setVisibility(View.VISIBLE);
            // Question types 0 and 1 are choice questions
            if (questionList.get(questionPostion).questionType == 1 ||
                    questionList.get(questionPostion).questionType == 0) {
                currentFragment = new MultichoiceQuestionFragment();
            } else if (questionList.get(questionPostion).questionType == Constants.DESCRIPTIVE) {
                currentFragment = new DescriptiveQuestionFragment();
            } else if (questionList.get(questionPostion).questionType == Constants.RATING_STAR) {
                currentFragment = new RatingAndSeekbarQuestionFragment();
            } else if (questionList.get(questionPostion).questionType == Constants.SEEKBAR) {
                currentFragment = new RatingAndSeekbarQuestionFragment();
            } else if (questionList.get(questionPostion).questionType == Constants.USER_LIST_TYPE
                    || questionList.get(questionPostion).questionType == Constants.TEAM_LIST_TYPE
                    || questionList.get(questionPostion).questionType == Constants.DATE_TYPE) {
                currentFragment = new SingleAnswerQuestionFragment();
            }

            // The counter is one-based: index 2 of a 5-question list reads (3/5).
            txtQuizCount.setText("(" + (questionPostion + 1) + "/" + questionList.size() + ")");
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            // Forward moves slide in from the left side animation set; going back uses the
            // right-side set.
            if (!goingBack) {
                ft.setCustomAnimations(R.anim.slide_left_in, R.anim.slide_left_out);
            } else {
                ft.setCustomAnimations(R.anim.activity_slide_right_in, R.anim.activity_slide_right_out);
            }
            ft.replace(R.id.question_lyt, currentFragment);
            // commitAllowingStateLoss lets the swap happen even after the activity state was
            // saved, such as when a response arrives while the screen is in the background.
            ft.commitAllowingStateLoss();
        }

    }

    private void showHowItWorks() {
        // Shows HowItWorksQuizFragment with isFeedback true when the survey is finished, either
        // after the last answer is saved or when it loads as completed. The fragment is added to
        // the back stack, and the quiz layout is shown again because the final submit had hidden
        // it.
        Bundle bun = new Bundle();
        bun.putBoolean("isFeedback", true);
        currentFragment = new HowItWorksQuizFragment();
        currentFragment.setArguments(bun);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.question_lyt, currentFragment);
        ft.addToBackStack(null);
        ft.commitAllowingStateLoss();
        quizLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Order-free comparison used to spot a changed multiple-choice selection: false when myB is
     * null or the sizes differ, otherwise true when every item of myB is in myA. Repeats are not
     * counted, so [a, a, b] and [a, b, b] compare equal.
     */
    public boolean isArrayequals(ArrayList<String> myA, ArrayList<String> myB) {
        if (myB == null) {
            return false;
        } else if (myA.size() != myB.size()) {
            return false;
        } else {
            int i = 0;
            while (i < myB.size()) {
                if (!myA.contains(myB.get(i))) {
                    return false;
                }
                i++;
            }
            return true;
        }
    }

    /**
     * Reads the answer from the current fragment, decides whether it must be sent, sends it and
     * advances; with no network it does nothing. An empty optional answer is sent as ::skipped::
     * only when a real answer was saved before or nothing was sent yet. An empty mandatory answer
     * opens showMandatoryDialog. A filled answer is sent only when isModified, but the view
     * advances either way.
     */
    final void goToNextQuestion() {
        if (!Utility.isNetworkAvailable((Context) _instance.get())) {
            return;
        }
        // After a final send the position is past the last index, so further calls do nothing
        // here.
        if (questionPostion <= quiz.questions.size() - 1) {
            int key;
            boolean isLast;
            key = questionList.get(questionPostion).questionType;
            boolean isMandatory = questionList.get(questionPostion).isMandatory;
            // Choice questions: getSelectedAnswerPostion decides between answered and empty.
            if (key == 1 || key == 0) {
                isLast = quiz.totalQuestions - 1 == questionPostion;
                if (((MultichoiceQuestionFragment) currentFragment).questionAdapter.getSelectedAnswerPostion().size() != 0) {
                    // While the previous send is unsaved the click is ignored, not queued.
                    if (!isQuestionAnswered()) {
                        String answer = "[\"::skipped::\"]";
                        ArrayList<String> selectedAnswer = ((MultichoiceQuestionFragment) currentFragment).questionAdapter.getSelectedAnswer();
                        QuestionsModel current = questionList.get(questionPostion);
                        // Any status other than 2 counts as modified; a saved answer counts only
                        // when the selection differs from yourAnswerList, so revisiting a saved
                        // question and pressing next sends nothing.
                        boolean isModified = current.requestStatus == -1 || current.requestStatus == 3
                                || current.requestStatus != 2 || !isArrayequals(selectedAnswer, current.yourAnswerList);

                        if (isModified) {
                            String answerStr = Arrays.toString(selectedAnswer.toArray());
                            if (selectedAnswer.size() == 0 && isMandatory) {
                                showMandatoryDialog();
                                return;
                            }
                            // Type 0 sends one quoted string: the selection [Yes] prints as [Yes],
                            // loses its brackets, passes through encodeTags and becomes "Yes".
                            // Type 1 sends a quoted list: [A , B] becomes ["A","B"], each item
                            // trimmed and encoded, with the last comma cut before the closing
                            // bracket.
                            if (questionList.get(questionPostion).questionType == 0) {
                                answer = answerStr.replace("[", "").replace("]", "");
                                answer = Utility.encodeTags(answer);
                                answer = "\"" + answer + "\"";
                            } else {
                                if (selectedAnswer.size() > 0) {
                                    StringBuffer sb = new StringBuffer();
                                    sb.append("[");
                                    for (int i = 0; i < selectedAnswer.size(); i++) {
                                        String temp = Utility.encodeTags(selectedAnswer.get(i).trim());
                                        sb.append("\"" + temp + "\"" + ",");
                                    }
                                    answer = sb.substring(0, sb.lastIndexOf(",")) + "]";
                                }
                            }
                            // Status 1 and processingQuestionNo are set before sending, so
                            // isQuestionAnswered holds the next move until this answer is saved
                            // and showErrorDialog knows where to return.
                            current.requestStatus = 1;
                            current.yourAnswerText = "";
                            current.yourAnswerList = new ArrayList((((MultichoiceQuestionFragment) currentFragment).questionAdapter.getSelectedAnswer()));
                            quiz.processingQuestionNo = questionPostion;
                            submitAnswer(answer, isLast);
                        }
                        ++questionPostion;
                        showQuestion(false);
                    }
                } else {
                    // No selection: an optional question sends a skip marker (a list for type 1, a
                    // plain string for type 0) when a real answer was saved before or nothing was
                    // ever sent; status 1 sends nothing. Skips are not held back by
                    // isQuestionAnswered and leave processingQuestionNo unchanged.
                    String answer = "\"::skipped::\"";
                    QuestionsModel current = questionList.get(questionPostion);
                    if (!isMandatory) {
                        if (current.requestStatus == 2) {
                            if (current.yourAnswerList != null && current.yourAnswerList.size() != 0 && !current.yourAnswerText.equalsIgnoreCase("::skipped::")) {
                                current.requestStatus = 1;
                                current.yourAnswerText = "::skipped::";
                                current.yourAnswerList = null;
                                answer = questionList.get(questionPostion).questionType != 0 ?
                                        "[\"::skipped::\"]" : "\"::skipped::\"";
                                submitAnswer(answer, isLast);
                            }
                        } else if (current.requestStatus == -1 || current.requestStatus == 3) {
                            current.requestStatus = 1;
                            current.yourAnswerText = "::skipped::";
                            current.yourAnswerList = null;
                            answer = questionList.get(questionPostion).questionType != 0 ?
                                    "[\"::skipped::\"]" : "\"::skipped::\"";
                            current.yourAnswerList = null;
                            submitAnswer(answer, isLast);
                        }
                        ++questionPostion;
                        showQuestion(false);
                    } else {
                        showMandatoryDialog();
                    }
                }
            } else if (key == Constants.DESCRIPTIVE) {
                isLast = quiz.totalQuestions - 1 == questionPostion;

                // A non-empty trimmed answer shorter than minLength shows a toast and stays put:
                // with minLength "10.0" and 4 typed characters, the toast asks for 10 characters.
                // An empty answer skips this check.
                if (((DescriptiveQuestionFragment) currentFragment).edtAnswer.getText().toString().trim().length() != 0
                        && questionList.get(questionPostion).minLength != null && questionList.get(questionPostion).minLength.length() != 0
                        && ((DescriptiveQuestionFragment) currentFragment).edtAnswer.getText().toString().trim().length() <
                        (int) Double.parseDouble(questionList.get(questionPostion).minLength)) {
                    MAToast.makeText((Context) _instance.get(), getString(R.string.str_please_enter) + " " + (int) Float.parseFloat(questionList.get(questionPostion).minLength) +
                            " " + getString(R.string.str_characters), Toast.LENGTH_LONG);
                } else {
                    int length = ((DescriptiveQuestionFragment) currentFragment).edtAnswer.getText().toString().trim().length();

                    // An empty optional answer follows the same skip rule as choice questions:
                    // sent when a real answer was saved or nothing was sent, otherwise only
                    // advanced past.
                    if (!isMandatory && length == 0) {
                        String answer = "\"::skipped::\"";
                        QuestionsModel current = questionList.get(questionPostion);
                        if (current.requestStatus == 2 && !current.yourAnswerText.equalsIgnoreCase("::skipped::")) {
                            if (current.yourAnswerText != null && current.yourAnswerText.length() != 0) {
                                current.requestStatus = 1;
                                current.yourAnswerText = "::skipped::";
                                submitAnswer(answer, isLast);
                            }
                        } else if (current.requestStatus == -1 || current.requestStatus == 3) {
                            current.requestStatus = 1;
                            current.yourAnswerText = "::skipped::";
                            submitAnswer(answer, isLast);
                        }
                        ++questionPostion;
                        showQuestion(false);
                    } else {
                        // Filled or mandatory text waits for any pending send, then rejects an
                        // empty mandatory answer.
                        if (!isQuestionAnswered()) {
                            if (length == 0 && isMandatory) {
                                showMandatoryDialog();
                            } else {
                                String answerString = ((DescriptiveQuestionFragment) currentFragment).edtAnswer.getText().toString().trim();
                                QuestionsModel current = questionList.get(questionPostion);
                                boolean isModified = current.requestStatus == -1 || current.requestStatus == 3
                                        || current.requestStatus != 2 || !answerString.equals(current.yourAnswerText);
                                if (isModified) {
                                    // After encodeTags, real line breaks and tabs become the
                                    // two-character sequences \n and \t and the text is wrapped in
                                    // quotes, so an answer typed over two lines, a then b, goes
                                    // out as "a\nb".
                                    answerString = Utility.encodeTags(answerString);
                                    answerString = (answerString != null && answerString.contains("\n")) ? answerString.replace("\n", "\\n") : answerString;
                                    answerString = (answerString != null && answerString.contains("\t")) ? answerString.replace("\t", "\\t") : answerString;
                                    answerString = "\"" + answerString + "\"";
                                    current.requestStatus = 1;
                                    current.yourAnswerText = ((DescriptiveQuestionFragment) currentFragment).edtAnswer.getText().toString();
                                    quiz.processingQuestionNo = questionPostion;
                                    submitAnswer(answerString, isLast);
                                }
                                ++questionPostion;
                                showQuestion(false);
                            }
                        }
                    }
                }
            } else if (key == Constants.RATING_STAR) {
                // The rating is cast to int for sending, so 4.0 goes out as "4". Zero means no
                // rating: it is skipped when optional, and it opens the mandatory dialog when
                // mandatory, a check made only when isModified.
                isLast = quiz.totalQuestions - 1 == questionPostion;
                QuestionsModel current = questionList.get(questionPostion);
                float rattingValue = ((RatingAndSeekbarQuestionFragment) currentFragment).getRatingvalue();
                String answerStr = "" + (int) rattingValue;
                String answer = "\"" + answerStr + "\"";
                if (!isMandatory && rattingValue == 0) {
                    if (current.requestStatus == 2 && !current.yourAnswerText.equalsIgnoreCase("::skipped::")) {
                        if (current.yourAnswerText != null && current.yourAnswerText.length() != 0) {
                            current.requestStatus = 1;
                            current.yourAnswerText = "::skipped::";
                            submitAnswer("\"::skipped::\"", isLast);
                        }
                    } else if (current.requestStatus == -1 || current.requestStatus == 3) {
                        current.requestStatus = 1;
                        current.yourAnswerText = "::skipped::";
                        submitAnswer("\"::skipped::\"", isLast);
                    }
                    ++questionPostion;
                    showQuestion(false);
                } else {
                    if (!isQuestionAnswered()) {
                        boolean isModified;
                        if (current.requestStatus == 2) {
                            if (current.yourAnswerText.equalsIgnoreCase("::skipped::")) {
                                isModified = true;
                            } else {
                                // yourAnswerText holds the float text, such as 4.0, which parses
                                // back to 4 and matches a current rating of 4.0, so an unchanged
                                // rating is not resent.
                                isModified = !(current.yourAnswerText != null & current.yourAnswerText.length() != 0)
                                        || (int) Float.parseFloat(current.yourAnswerText) != rattingValue;
                            }
                        } else isModified = current.requestStatus == -1 || current.requestStatus == 3;

                        if (isModified) {
                            if (rattingValue == 0 && isMandatory) {
                                showMandatoryDialog();
                                return;
                            }
                            current.requestStatus = 1;
                            questionList.get(questionPostion).yourAnswerText = rattingValue + "";
                            quiz.processingQuestionNo = questionPostion;
                            submitAnswer(answer, isLast);
                        }
                        ++questionPostion;
                        showQuestion(false);
                    }
                }
            } else if (key == Constants.SEEKBAR) {
                isLast = quiz.totalQuestions - 1 == questionPostion;
                QuestionsModel current = questionList.get(questionPostion);
                // A progress of -5 shows the minimum-value toast and keeps the user here; -1 is
                // treated as no answer; any other value is sent as a quoted integer, so 7 becomes
                // "7".
                int progress = ((RatingAndSeekbarQuestionFragment) currentFragment).getSeekbarProgress();
                String answerStr = "" + progress;
                String answer = "\"" + answerStr + "\"";

                if (progress == -5) {
                    MAToast.makeText(SurveyActivity.this, R.string.min_value_error_seek_bar, Toast.LENGTH_SHORT);
                } else {
                    if (!isMandatory && progress == -1) {
                        if (current.requestStatus == 2 && !current.yourAnswerText.equalsIgnoreCase("::skipped::")) {
                            if (current.yourAnswerText != null && current.yourAnswerText.length() != 0) {
                                current.requestStatus = 1;
                                current.yourAnswerText = "::skipped::";
                                submitAnswer("\"::skipped::\"", isLast);
                            }
                        } else if (current.requestStatus == -1 || current.requestStatus == 3) {
                            current.requestStatus = 1;
                            current.yourAnswerText = "::skipped::";
                            submitAnswer("\"::skipped::\"", isLast);
                        }
                        ++questionPostion;
                        showQuestion(false);
                    } else {
                        if (!isQuestionAnswered()) {
                            boolean isModified;
                            if (current.requestStatus == 2) {
                                if (current.yourAnswerText.equalsIgnoreCase("::skipped::")) {
                                    isModified = true;
                                } else {
                                    // Stored text such as 7 parses back through Float to 7, so an
                                    // unchanged value is not resent.
                                    isModified = !(current.yourAnswerText != null & current.yourAnswerText.length() != 0)
                                            || (int) Float.parseFloat(current.yourAnswerText) != progress;
                                }
                            } else isModified = current.requestStatus == -1 || current.requestStatus == 3;

                            if (isModified) {
                                if (progress == -1 && isMandatory) {
                                    showMandatoryDialog();
                                    return;
                                }
                                current.requestStatus = 1;
                                questionList.get(questionPostion).yourAnswerText = progress + "";
                                quiz.processingQuestionNo = questionPostion;
                                submitAnswer(answer, isLast);
                            }
                            ++questionPostion;
                            showQuestion(false);
                        }
                    }
                }
            } else if (key == Constants.DATE_TYPE) {
                // The field holds the date as displayed. It is parsed with MMM d, yyyy when the
                // question's dateFormat equals mm/dd/yyyy ignoring case, otherwise with d MMM,
                // yyyy, and then formatted with dateFormat itself as the SimpleDateFormat pattern
                // for sending and storing.
                isLast = quiz.totalQuestions - 1 == questionPostion;
                QuestionsModel current = questionList.get(questionPostion);
                if (((SingleAnswerQuestionFragment) currentFragment).edtAnswer.getText().length() != 0) {
                    if (!isQuestionAnswered()) {
                        // A parse or format failure is printed and nothing is sent, but the
                        // position still advances.
                        try {
                            String userSelectedDateString = ((SingleAnswerQuestionFragment) currentFragment).edtAnswer.getText().toString();

                            SimpleDateFormat sdfFormatToSend = new SimpleDateFormat(questionList.get(questionPostion).dateFormat);
                            SimpleDateFormat sdf;
                            if (current.dateFormat.equalsIgnoreCase("mm/dd/yyyy"))
                                sdf = new SimpleDateFormat("MMM d, yyyy");
                            else
                                sdf = new SimpleDateFormat("d MMM, yyyy");
                            Date mDate = sdf.parse(userSelectedDateString);
                            String strDateToSend = sdfFormatToSend.format(mDate.getTime());

                            boolean isModified;
                            if (current.requestStatus == 2) {
                                if (current.yourAnswerText.equalsIgnoreCase("::skipped::")) {
                                    isModified = true;
                                } else {
                                    isModified = !(current.yourAnswerText != null & current.yourAnswerText.length() != 0)
                                            || !current.yourAnswerText.equals(strDateToSend);
                                }
                            } else isModified = current.requestStatus == -1 || current.requestStatus == 3;

                            if (isModified) {
                                String answer = "\"" + strDateToSend + "\"";
                                current.yourAnswerText = strDateToSend;
                                quiz.processingQuestionNo = questionPostion;
                                submitAnswer(answer, isLast);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        ++questionPostion;
                        showQuestion(false);
                    }

                } else if (!isMandatory) {
                    // Date skip: sent when a real answer was saved before or when nothing has been
                    // sent yet.
                    String answer = "\"::skipped::\"";
                    if (current.requestStatus == 2) {
                        if (current.yourAnswerText != null && current.yourAnswerText.length() != 0 && !current.yourAnswerText.equalsIgnoreCase("::skipped::")) {
                            current.requestStatus = 1;
                            current.yourAnswerText = "::skipped::";
                            submitAnswer(answer, isLast);
                        }
                    } else if (current.requestStatus == -1 || current.requestStatus == 3) {
                        current.requestStatus = 1;
                        current.yourAnswerText = "::skipped::";
                        submitAnswer(answer, isLast);
                    }
                    ++questionPostion;
                    showQuestion(false);
                } else {
                    // show mandatory
                    isMandatory = questionList.get(questionPostion).isMandatory;
                    showMandatoryDialog();
                }
            } else if (key == Constants.USER_LIST_TYPE || key == Constants.TEAM_LIST_TYPE) {
                // Answered when a picker result has set userSelectedAnswer; the encoded id:name
                // text is sent in quotes and compared with yourAnswerText to decide whether to
                // resend.
                isLast = quiz.totalQuestions - 1 == questionPostion;
                QuestionsModel current = questionList.get(questionPostion);
                if (userSelectedAnswer.length() != 0) {
                    if (!isQuestionAnswered()) {
                        try {
                            boolean isModified;
                            if (current.requestStatus == 2) {
                                if (current.yourAnswerText.equalsIgnoreCase("::skipped::")) {
                                    isModified = true;
                                } else {
                                    isModified = !(current.yourAnswerText != null & current.yourAnswerText.length() != 0)
                                            || !current.yourAnswerText.equals(userSelectedAnswer);
                                }
                            } else isModified = current.requestStatus == -1 || current.requestStatus == 3;

                            if (isModified) {
                                current.yourAnswerText = userSelectedAnswer;
                                String answerStr = Utility.encodeTags(userSelectedAnswer);
                                String answer = "\"" + answerStr + "\"";
                                quiz.processingQuestionNo = questionPostion;
                                submitAnswer(answer, isLast);
                            }
                            // Picker state is cleared after moving on so the next user or team
                            // question starts empty; if an exception is thrown above, this is
                            // skipped and the position stays.
                            selectedProjectId.clear();
                            colleagueList.clear();
                            userSelectedAnswer = "";
                            ++questionPostion;
                            showQuestion(false);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                } else if (!isMandatory) {
                    String answer = "\"::skipped::\"";
                    if (current.requestStatus == 2) {
                        // A saved non-skip answer is replaced by a skip only when the field is
                        // also empty.
                        if (current.yourAnswerText != null && current.yourAnswerText.length() != 0
                                && ((SingleAnswerQuestionFragment) currentFragment).edtAnswer.getText().length() == 0
                                && !current.yourAnswerText.equalsIgnoreCase("::skipped::")) {
                            current.requestStatus = 1;
                            current.yourAnswerText = "::skipped::";
                            submitAnswer(answer, isLast);
                        }
                    } else if (current.requestStatus == -1 || current.requestStatus == 3) {
                        current.requestStatus = 1;
                        current.yourAnswerText = "::skipped::";
                        submitAnswer(answer, isLast);
                    }
                    selectedProjectId.clear();
                    colleagueList.clear();
                    userSelectedAnswer = "";
                    ++questionPostion;
                    showQuestion(false);
                } else {
                    isMandatory = questionList.get(questionPostion).isMandatory;
                    showMandatoryDialog();
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Picker results: request 0 comes from openColleagueList and 225 from openProjectList;
        // only RESULT_OK is handled. The first id in the returned data list is looked up and shown
        // in the current SingleAnswerQuestionFragment, and userSelectedAnswer becomes id:name; an
        // empty list clears both.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {

                case 0:

                    colleagueList = data.getExtras().getStringArrayList("data");
                    if (colleagueList != null && colleagueList.size() > 0) {
                        EngageUser selectedColleague = MAColleaguesCache.getInstance().getColleague(colleagueList.get(0));
                        ((SingleAnswerQuestionFragment) currentFragment).setUser(selectedColleague);
                        userSelectedAnswer = selectedColleague.id + ":" + selectedColleague.name;
                    } else {
                        ((SingleAnswerQuestionFragment) currentFragment).setUser(null);
                        userSelectedAnswer = "";
                    }
                    break;
                case 225:
                    selectedProjectId = data.getExtras().getStringArrayList("data");
                    if (selectedProjectId != null && selectedProjectId.size() > 0) {
                        // An id not found among projects is looked up as a team.
                        Project selectedProject = MATeamsCache.getProject(selectedProjectId.get(0));
                        if (selectedProject == null) {
                            selectedProject = MATeamsCache.getTeam(selectedProjectId.get(0));
                        }
                        ((SingleAnswerQuestionFragment) currentFragment).setTeam(selectedProject);
                        userSelectedAnswer = selectedProject.id + ":" + selectedProject.name;
                        Log.d(TAG8, "onActivityResult: Project " + selectedProject.name);
                        Log.d(TAG8, "onActivityResult: Project " + selectedProject.id);
                    } else {
                        ((SingleAnswerQuestionFragment) currentFragment).setTeam(null);
                        userSelectedAnswer = "";
                    }
                    break;
            }
        }
    }


    @Override
    public void onClick(View v) {
        // Confirm starts the survey from the intro: it hides the start button, shows navigation
        // and the in-progress anonymity wording, and draws the question at the current position.
        if (v.getId() == R.id.btn_confirm) {
            lytBtnConfirm.setVisibility(View.GONE);
            lytNextPre.setVisibility(View.VISIBLE);
            updateAnonymousView(1);
            showQuestion(false);
        } else if (v.getId() == R.id.quiz_cancel) {
            // Quitting asks first only after an answer was sent and while the closing fragment is
            // not showing; otherwise it closes at once.
            if (answerSent && !(currentFragment instanceof HowItWorksQuizFragment)) {
                AlertDialog.Builder builder = new AlertDialog.Builder((Context) _instance.get(), R.style.AppCompatAlertDialogStyle);
                builder.setTitle(getString(R.string.str_quiz_quit_header));
                builder.setMessage(String.format(getString(R.string.str_quiz_quit_message), ConfigurationCache.SurveySingularName, ConfigurationCache.SurveySingularName));
                builder.setPositiveButton(getString(R.string.str_quit), new SurveyBackKeyListener(this));
                builder.setNegativeButton(getString(R.string.cancel_txt), new SurveyCloseClickListener(this));
                builder.show();

            } else {
                handleBackKey();
            }
        } else if (v.getId() == R.id.btn_next) {
            goToNextQuestion();
        } else if (v.getId() == R.id.btn_submit) {
            // Submit first copies the current fragment's answer into its QuestionsModel, so the
            // attempted check below sees it, and flags a mandatory question left empty.
            QuestionsModel mQuestion;
            boolean isMandatoryUnanswered = false;
            if (questionPostion <= quiz.questions.size() - 1) {
                mQuestion = questionList.get(questionPostion);
                if (questionList.get(questionPostion).questionType == 1 ||
                        questionList.get(questionPostion).questionType == 0) {
                    mQuestion.yourAnswerList = new ArrayList<>((((MultichoiceQuestionFragment) currentFragment).questionAdapter.getSelectedAnswer()));
                    isMandatoryUnanswered = mQuestion.yourAnswerList.isEmpty() && mQuestion.isMandatory;
                } else if (questionList.get(questionPostion).questionType == Constants.DESCRIPTIVE) {
                    mQuestion.yourAnswerText = ((DescriptiveQuestionFragment) currentFragment).edtAnswer.getText().toString().trim();
                    isMandatoryUnanswered = mQuestion.yourAnswerText.isEmpty() && mQuestion.isMandatory;
                } else if (questionList.get(questionPostion).questionType == Constants.RATING_STAR) {
                    float rattingValue = ((RatingAndSeekbarQuestionFragment) currentFragment).getRatingvalue();
                    // A zero rating keeps the stored text unchanged.
                    if (rattingValue != 0) {
                        String answerStr = "" + rattingValue;
                        mQuestion.yourAnswerText = answerStr;
                    }
                    isMandatoryUnanswered = mQuestion.yourAnswerText.isEmpty() && mQuestion.isMandatory;
                } else if (questionList.get(questionPostion).questionType == Constants.SEEKBAR) {
                    int progress = ((RatingAndSeekbarQuestionFragment) currentFragment).getSeekbarProgress();
                    // An untouched seekbar (-1) keeps the stored text unchanged.
                    if (progress != -1) {
                        String answerStr = "" + progress;
                        mQuestion.yourAnswerText = answerStr;
                    }
                    isMandatoryUnanswered = mQuestion.yourAnswerText.isEmpty() && mQuestion.isMandatory;
                } else if (questionList.get(questionPostion).questionType == Constants.DATE_TYPE) {
                    String userSelectedDateString = ((SingleAnswerQuestionFragment) currentFragment).edtAnswer.getText().toString().trim();
                    // An empty date or a parse failure leaves isMandatoryUnanswered false here.
                    if (!userSelectedDateString.isEmpty()) {
                        try {
                            SimpleDateFormat sdfFormatToSend = new SimpleDateFormat(questionList.get(questionPostion).dateFormat);
                            SimpleDateFormat sdf = new SimpleDateFormat(mQuestion.dateFormat.equalsIgnoreCase("mm/dd/yyyy") ? "MMM d, yyyy" : "d MMM, yyyy");
                            Date mDate = sdf.parse(userSelectedDateString);
                            mQuestion.yourAnswerText = sdfFormatToSend.format(mDate.getTime());
                            isMandatoryUnanswered = mQuestion.yourAnswerText.isEmpty() && mQuestion.isMandatory;
                        } catch (Exception ignore) {

                        }
                    }

                } else if (questionList.get(questionPostion).questionType == Constants.USER_LIST_TYPE || questionList.get(questionPostion).questionType == Constants.TEAM_LIST_TYPE) {
                    mQuestion.yourAnswerText = userSelectedAnswer;
                    isMandatoryUnanswered = mQuestion.yourAnswerText.isEmpty() && mQuestion.isMandatory;
                }
            }
            if (!isMandatoryUnanswered) {
                // The survey counts as attempted when any question holds a non-skip answer; for
                // choice questions a non-empty yourAnswerList also counts. An attempted survey
                // goes through goToNextQuestion, which sends the last answer with isLast true;
                // otherwise a dialog asks before going on with an empty survey.
                boolean isQuizAttempted = false;
                for (QuestionsModel mQ : questionList) {
                    if (mQ.questionType == 1 || mQ.questionType == 0) {
                        if (mQ.yourAnswerText != null && !mQ.yourAnswerText.isEmpty() && !mQ.yourAnswerText.equalsIgnoreCase("::skipped::")) {
                            isQuizAttempted = true;
                            break;
                        } else if (mQ.yourAnswerList != null && !mQ.yourAnswerList.isEmpty()) {
                            isQuizAttempted = true;
                            break;
                        }
                    } else {
                        if (mQ.yourAnswerText != null && !mQ.yourAnswerText.trim().isEmpty() && !mQ.yourAnswerText.equalsIgnoreCase("::skipped::")) {
                            isQuizAttempted = true;
                            break;
                        }
                    }
                }
                if (isQuizAttempted) {
                    goToNextQuestion();
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder((Context) _instance.get(),
                            R.style.customMaterialDialogNoTiitle);
                    builder.setMessage(getString(R.string.str_continue_survey_submission));
                    builder.setPositiveButton(getString(R.string.ok),
                            new SurveyOkClickListener(this));
                    builder.setNegativeButton(getString(R.string.cancel_txt),
                            new SurveySubmissionCancelListener(this));
                    builder.show();
                }
            } else {
                showMandatoryDialog();
            }
        } else if (v.getId() == R.id.btn_previous) {
            // Going back only decrements, with no send; showQuestion ignores an index below 0, and
            // its button choice is then overridden to show next and hide submit.
            --questionPostion;
            if (questionPostion > 0) {
                btnPrevious.setVisibility(View.VISIBLE);
                Utility.hideKeyboard((Activity) _instance.get());
            } else {
                btnPrevious.setVisibility(View.GONE);
            }
            showQuestion(true);
            btnNext.setVisibility(View.VISIBLE);
            btnSubmit.setVisibility(View.GONE);
        } else if (v.getId() == R.id.info_view) {
            UiUtility.showAnonymousInfoPopup(v, (Context) _instance.get());
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back does nothing while a question fragment is showing, so leaving mid-survey needs the
        // cancel button. On DescriptiveAnswerFragment the back stack is popped and currentFragment
        // becomes the second-last fragment in the manager's list, the one beneath it. Any other
        // fragment, such as the intro or closing screen, closes the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (currentFragment instanceof MultichoiceQuestionFragment
                    || currentFragment instanceof SingleAnswerQuestionFragment
                    || currentFragment instanceof RatingAndSeekbarQuestionFragment) {
                return true;

            } else if (currentFragment instanceof DescriptiveQuestionFragment) {
                return true;
            } else if (currentFragment instanceof DescriptiveAnswerFragment) {
                getSupportFragmentManager().popBackStack();
                currentFragment = getSupportFragmentManager().getFragments().get(getSupportFragmentManager().getFragments().size() - 2);
                return true;
            } else {
                handleBackKey();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onServiceStartCompleted() {
        // Deferred start path from onCreate: runs callOnCreate once the push service has started.
        Log.d(TAG8, "onServiceStartCompleted() : BEGIN ");
        super.onServiceStartCompleted();
        callOnCreate();
        Log.d(TAG8, "onServiceStartCompleted() : END ");
    }

    @Override
    public void handleUI(Message msg) {
        // what 1 carries cacheModified data and non-200 errors: arg2 4 is an error map, arg2 3 is
        // data.
        if (msg.what == 1) {
            if (msg.arg2 == 4) {
                HashMap map = (HashMap) msg.obj;
                String message = (String) map.get("errormsg");
                boolean isLast = (boolean) map.get("isLast");
                // A failed answer opens the error dialog that moves the user back; any other
                // failed request shows a toast and closes the screen.
                if (msg.arg1 == 399) {
                    showErrorDialog(message, isLast);
                } else {
                    Utility.showHeaderToast((Context) _instance.get(), message, Toast.LENGTH_LONG);
                    handleBackKey();
                }
            } else if (msg.arg2 == 3) {
                if (msg.arg1 == 398) {
                    HashMap map = (HashMap) msg.obj;
                    if (map != null) {
                        quiz = (QuizSurveyModel) map.get("quizdata");
                        if (quiz != null) {
                            quizLayout.setVisibility(View.VISIBLE);
                            quiz.feedId = feedID;
                            txtQuizName.setText(quiz.quizTitle);
                            questionList = quiz.questions;
                            // Three states from the 398 data: nothing answered and not completed
                            // shows the intro with the start button; partly answered resumes;
                            // anything else is treated as completed and shows the closing
                            // fragment.
                            if (quiz.totalQuestionAnswered == 0 && !quiz.isCompleted) {
                                // A non-zero end time is copied into the feed's expireOn, with
                                // isEndDateEnabled set.
                                if (mFeed != null && quiz.quizEndTime != 0) {
                                    mFeed.expireOn = "" + quiz.quizEndTime;
                                    mFeed.isEndDateEnabled = true;
                                }

                                updateAnonymousView(0);
                                txtQuizCount.setVisibility(View.GONE);
                                currentFragment = new HowItWorksQuizFragment();
                                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                                ft.replace(R.id.question_lyt, currentFragment);
                                ft.commitAllowingStateLoss();
                                lytBtnConfirm.setVisibility(View.VISIBLE);
                                // The start label uses the configured singular survey name; the
                                // tag stores the label's string id and the button's drawables are
                                // cleared.
                                btnConfirm.setText(String.format(getString(R.string.str_startquiz_now), ConfigurationCache.SurveySingularName));
                                btnConfirm.setTag(R.string.str_startquiz_now);
                                btnConfirm.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                            } else if (!quiz.isCompleted && quiz.totalQuestionAnswered != quiz.totalQuestions) {
                                lytNextPre.setVisibility(View.VISIBLE);
                                // Resumes at the first unanswered index: 2 of 5 answered sets
                                // position 2 and shows (3/5).
                                questionPostion = quiz.totalQuestionAnswered;
                                if (questionPostion == quiz.questions.size() - 1) {
                                    btnNext.setVisibility(View.GONE);
                                    btnPrevious.setVisibility(View.VISIBLE);
                                    btnSubmit.setVisibility(View.VISIBLE);
                                } else {
                                    btnNext.setVisibility(View.VISIBLE);
                                    btnPrevious.setVisibility(View.VISIBLE);
                                    btnSubmit.setVisibility(View.GONE);
                                }
                                if (mFeed != null) {
                                    if (quiz.quizEndTime != 0) {
                                        mFeed.expireOn = "" + quiz.quizEndTime;
                                        mFeed.isEndDateEnabled = true;
                                    }
                                    mFeed.answeredCount = quiz.totalQuestionAnswered;
                                    mFeed.isQuizCompleted = 0;
                                }
                                updateAnonymousView(1);
                                showQuestion(false);
                            } else {
                                // Marks the feed completed, records the current time in
                                // milliseconds as takenOn and puts myFullName first in its
                                // quizUserNameList.
                                if (mFeed != null) {
                                    if (quiz.quizEndTime != 0) {
                                        mFeed.expireOn = "" + quiz.quizEndTime;
                                        mFeed.isEndDateEnabled = true;
                                    }
                                    mFeed.isQuizCompleted = 1;
                                    mFeed.takenOn = Calendar.getInstance().getTimeInMillis() + "";
                                    mFeed.quizUserNameList.add(0, Engage.myFullName);
                                }
                                lytAnonymous.setVisibility(View.GONE);
                                showHowItWorks();
                            }

                        } else {
                            // Missing quizdata, or a null data map, closes the screen.
                            handleBackKey();
                        }
                    } else {
                        handleBackKey();
                    }
                }
            } else {
                super.handleUI(msg);
            }
        } else if (msg.what == 2) {
            // what 2 carries server error messages and invalid-session notices from cacheModified,
            // plus connectivity codes.
            if (msg.arg2 == 4) {
                HashMap map = (HashMap) msg.obj;
                String message = (String) map.get("errormsg");
                boolean isLast = (boolean) map.get("isLast");
                if (msg.arg1 == 399) {
                    showErrorDialog(message, isLast);
                } else {

                    Utility.showHeaderToast((Context) _instance.get(), message, Toast.LENGTH_LONG);
                    // Only a failed load (398) closes the screen here; other failed requests apart
                    // from 399 just show a toast.
                    if (msg.arg1 == 398) {
                        handleBackKey();
                    }
                }
            } else if (msg.arg1 == -168) {// for no network connection.
                // If a send is still pending when the connection drops, the error dialog takes the
                // user back to that question; the same holds for the two codes below.
                if (isQuestionAnswered())
                    showErrorDialog(getString(R.string.network_error), false);
                handleNoNetworkMessage(getString(R.string.no_network_connection));
            } else if (msg.arg1 == -192) {// for AirplaneMode
                if (isQuestionAnswered())
                    showErrorDialog(getString(R.string.network_error), false);
                handleAirplaneModeMessage(getString(R.string.in_airplane_mode)
                        + " " + getString(R.string.app_name));
            } else if (msg.arg1 == -170) {
                if (isQuestionAnswered())
                    showErrorDialog(getString(R.string.network_error), false);
                // -170 marks the view stale and runs the no-network handling with empty text.
                isViewStale = true;
                handleNoNetworkMessage("");
            } else {
                super.handleUI(msg);
            }
        } else {
            super.handleUI(msg);
        }
    }


    @Override
    public void showProgressDialog() {
        // Uses the inline progress bar instead of a dialog, and only while the activity is alive.
        if (UiUtility.isActivityAlive((Activity) _instance.get())) {
            progressBar.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Opens the colleague picker with request code 0, passing the current colleagueList as
     * preselected ids and enabling server search; Cache.selectedComposeUsers is cleared first, and
     * the pick returns through onActivityResult.
     */
    protected void openColleagueList() {
        Intent intent = new Intent((Context) _instance.get(), AddCoworkerScreen.class);
        intent.putExtra("action", 0);
        intent.putExtra("list_type", 3);
        intent.putExtra("list_title", getString(R.string.select_colleagues));
        intent.putExtra("fromSurvey", true);
        intent.putStringArrayListExtra("colleague_id_list", colleagueList);
        intent.putExtra("canServerSearch", true);
        isActivityPerformed = true;
        Cache.selectedComposeUsers.clear();
        startActivityForResult(intent, 0);
    }


    /**
     * Opens the team picker with request code 225, preselecting selectedProjectId; a question
     * filter of my_teams in any case sets the my_teams extra true, otherwise false.
     * Cache.selectedProjects is cleared first, and the pick returns through onActivityResult.
     */
    protected void openProjectList(QuestionsModel question) {
        isActivityPerformed = true;
        Intent intent = new Intent((Context) _instance.get(), SelectProjects.class);
        intent.putExtra("action", 10);
        intent.putExtra("whichTeam", "TEAM");
        if (selectedProjectId != null) {
            intent.putExtra("projectId", selectedProjectId);
        }
        if (question != null && question.filter != null && question.filter.equalsIgnoreCase("my_teams")) {
            intent.putExtra("my_teams", true);
        } else {
            intent.putExtra("my_teams", false);
        }

        Cache.selectedProjects.clear();
        startActivityForResult(intent, 225);
    }

}
