/*
 * Runs one quiz inside an activity. It reads the feed or quiz id from the launching intent, then
 * either loads the quiz from the server or opens the result screen. Each question is shown in a
 * fragment, and each answer is sent as soon as the user confirms it. Server replies arrive in
 * cacheModified, which posts Messages through mHandler; handleUI reads them and changes the
 * screen. quiz, questionList, questionPostion and currentFragment are shared by all these steps.
 * callOnCreate must run before any view field is used, and on leaving, handleBackKey sends a
 * start/finish status back to the caller.
 */
package com.ms.engage.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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

import com.ms.engage.Cache.ConfigurationCache;
import com.ms.engage.Cache.Feed;
import com.ms.engage.Cache.FeedsCache;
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
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import ms.imfusion.comm.ICacheModifiedListener;
import ms.imfusion.comm.MResponse;
import ms.imfusion.comm.MTransaction;

public class QuizActivity extends EngageBaseActivity {

    /**
     * Loaded quiz model; it is set to null again once every question has been answered, and
     * showResultScreen may then refill it from mFeed.quiz.
     */
    public    QuizSurveyModel quiz;
    public    String quizID;
    public   String feedID;
    private LinearLayout confirmLayout;
    public String quizName;
    private ImageView quizCancelButton;
    public TextView btnConfirm;
    private TextView quizCountText, quizNameText;
     RelativeLayout quizLayout;
    /**
     * Soft reference to this activity, read throughout as the Context, the click listener and the
     * ICacheModifiedListener for requests; get() can return null once the referent is cleared.
     */
    protected SoftReference _instance;
    /**
     * Replaced by quiz.questions after a load, so it is the same list object as the model's and
     * not a copy; entries are cast to QuestionsModel wherever they are read.
     */
    public ArrayList questionList = new ArrayList<>();
    /**
     * Index of the question currently shown. It moves forward after each submit and back after a
     * failed submit, and it can equal questionList.size() while the last answer is still in
     * flight.
     */
    public int questionPostion=0;
    /**
     * showResults chooses between loading the quiz and opening the result screen; quizStarted is
     * set on the first confirm tap and feeds the status that handleBackKey returns.
     */
    boolean showResults=false,quizStarted=false;
    public  boolean isDescriptiveFragmentOpen=false;
    private ProgressBar progressBar;
    /**
     * True when the quiz id came straight from the intent, in which case no cached feed is looked
     * up and mFeed stays null.
     */
    public boolean fromLink=false;
    public Feed mFeed;
    private final String TAG7="QuizActivity";
    /**
     * The fragment now inside question_lyt; onClick, onKeyDown and the error dialog all branch on
     * its concrete type.
     */
    private Fragment currentFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_quiz);

        // The activity handles its own clicks and server callbacks, so this reference is passed
        // wherever a listener is needed.
        _instance = new SoftReference(this);

        // If the push service is not up yet, setup waits for onServiceStartCompleted, which calls
        // callOnCreate instead.
        if (PushService.getPushService() != null)
            this.callOnCreate();
    }

    /**
     * super is not called and nothing is written, so no view or fragment state is kept across
     * recreation; callOnCreate rebuilds the screen from the intent and the server.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {}

    @Override
    public void onServiceStartCompleted() {
        Log.d(TAG7,"onServiceStartCompleted() : BEGIN ");
        // Deferred setup path for when onCreate found no push service running.
        super.onServiceStartCompleted();
        this.callOnCreate();
        Log.d(TAG7,"onServiceStartCompleted() : END ");
    }

    /**
     * True when the question before the current one has a requestStatus other than 2. Submits set
     * it to 1, so an answer with no accepted reply yet still counts as pending. Position 0 has no
     * previous question and is never pending.
     */
    private boolean isPreviousQuestionPending() {
        return questionPostion != 0 && ((QuestionsModel) this.questionList.get(questionPostion - 1)).requestStatus != 2;
    }

    /**
     * Shown when a submit fails. Confirming copies the on-screen answer back into its model, steps
     * questionPostion back by one, and shows the previous question again with a backward animation
     * and an enabled confirm button.
     */
    private void showErrorDialog(final String error) {

        AlertDialog.Builder alert = new AlertDialog.Builder((Context) _instance.get(), R.style.AppCompatAlertDialogStyle);

        alert.setTitle(getString(R.string.error_dialog_title));
        alert.setCancelable(false);
        alert.setMessage(error);

        alert.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                quizLayout.setVisibility(View.VISIBLE);
                /*
                 * Get the selected question and set the yourAnswerText or
                 * YourAnswerList
                 */
                if (questionList.size() - 1 >= questionPostion) {
                    // The fragment is cast by the question type, so a type of 0 or 1 is expected
                    // to be on screen in a MultichoiceQuestionFragment and DESCRIPTIVE in a
                    // DescriptiveQuestionFragment.
                    if (((QuestionsModel) questionList.get(questionPostion)).questionType == 1 || ((QuestionsModel) questionList.get(questionPostion)).questionType == 0) {
                        ((QuestionsModel) questionList.get(questionPostion)).yourAnswerList = ((MultichoiceQuestionFragment) currentFragment).questionAdapter.getSelectedAnswerPostion();
                    } else if (((QuestionsModel) questionList.get(questionPostion)).questionType == Constants.DESCRIPTIVE) {
                        ((QuestionsModel) questionList.get(questionPostion)).yourAnswerText = ((DescriptiveQuestionFragment) currentFragment).edtAnswer.getText().toString();
                    }
                }
                // After a submit, position has already moved past the failed question, so one step
                // back returns to it. For example, a failure on question 2 leaves position at 3,
                // and this brings it back to 2.
                questionPostion--;
                showQuestion(true);
            }
        });

        alert.show();
    }


    /**
     * popFrag is true only when going back to a question; it picks the right-slide animation and
     * leaves Confirm enabled. Forward moves start with Confirm disabled.
     */
    private void showQuestion(boolean popFrag) {
        // Past the last question there is nothing to show, so all controls are hidden and the
        // progress bar waits for the reply to the final submit.
        if (questionPostion > quiz.questions.size()-1) {
            quizCountText.setVisibility(View.GONE);
            confirmLayout.setVisibility(View.GONE);
            quizLayout.setVisibility(View.GONE);
            showProgressDialog();
        } else {
            quizCountText.setVisibility(View.VISIBLE);
            // Question types 0 and 1 both use the multichoice fragment; they differ only in how
            // onClick formats the submitted answer.
            if (((QuestionsModel) questionList.get(questionPostion)).questionType == 1 || ((QuestionsModel) questionList.get(questionPostion)).questionType == 0) {
                currentFragment = new MultichoiceQuestionFragment();
            } else if (((QuestionsModel) questionList.get(questionPostion)).questionType == Constants.DESCRIPTIVE) {
                currentFragment = new DescriptiveQuestionFragment();
            }
            // One-based counter, e.g. position 2 of a 5-question list shows "(3/5)".
            quizCountText.setText("(" + (questionPostion + 1) + "/" + questionList.size() + ")");
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            if (!popFrag) {
                transaction.setCustomAnimations(R.anim.slide_left_in, R.anim.slide_left_out);
            } else {
                transaction.setCustomAnimations(R.anim.activity_slide_right_in, R.anim.activity_slide_right_out);
            }
            transaction.replace(R.id.question_lyt, currentFragment);
            transaction.commitAllowingStateLoss();
            confirmLayout.setVisibility(View.VISIBLE);
            btnConfirm.setText(getString(R.string.str_confirm));
            // The tag marks this button as a per-question submit; onClick reads it to tell submit
            // taps from the start-quiz tap.
            btnConfirm.setTag(R.string.str_confirm);
            if (!popFrag)
                btnConfirm.setEnabled(false);
            else
                btnConfirm.setEnabled(true);
            btnConfirm.setCompoundDrawablesWithIntrinsicBounds(R.drawable.confirm_check, 0, 0, 0);
        }
    }

    /**
     * Builds the result view. If the cached feed holds a quiz model it becomes quiz and
     * questionList. The result fragment is then pushed under the tag "result" so onKeyDown can
     * find it again.
     */
    private void showResultScreen() {

        if (mFeed != null) {
            QuizSurveyModel q = mFeed.quiz;
            if (q != null) {
                quiz = q;
                quizNameText.setText(quiz.quizTitle);
                /**
                 * Get all the questions in data model for result screen
                 */
                questionList = quiz.questions;
                quizLayout.setVisibility(View.VISIBLE);
            }

        }
        // The close button is shown here because openDescriptiveAnswer hides it, and the question
        // counter and confirm bar do not belong to results.
        quizCancelButton.setVisibility(View.VISIBLE);
        quizCountText.setVisibility(View.GONE);
        confirmLayout.setVisibility(View.GONE);
        currentFragment = new QuizResultFragment();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.slide_left_in, R.anim.slide_left_out, R.anim.activity_slide_right_in, R.anim.activity_slide_right_out);
        transaction.replace(R.id.question_lyt, currentFragment, "result");
        // Kept on the back stack so onKeyDown can pop a descriptive-answer view off it and return
        // to this fragment.
        transaction.addToBackStack(null);
        transaction.commitAllowingStateLoss();
    }


    /**
     * Handles the confirm/start button and the close button. A confirm tap only goes ahead with
     * the network up, an in-range position and no previous answer still pending. Otherwise the tap
     * does nothing beyond hiding the keyboard and setting quizStarted.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_confirm) {
            // Any other tag, such as the start-quiz tag set in handleUI, just shows the question
            // at the current position.
            if((int)v.getTag() == R.string.str_confirm) {
                if (Utility.isNetworkAvailable((Context) _instance.get())){
                    // only executed when network is available
                    Utility.hideKeyboard((Activity) _instance.get());
                    quizStarted = true;
                    // Blocks the next submit while the previous answer has no accepted reply, so
                    // answers go out one at a time and in order.
                    if (questionList.size() - 1 >= questionPostion && !isPreviousQuestionPending()) {
                        if (currentFragment instanceof  MultichoiceQuestionFragment) {
                            String selectedAnswerPostion = "";
                            // No option chosen: a toast is shown and position stays the same.
                            if (((MultichoiceQuestionFragment)currentFragment).questionAdapter.getSelectedAnswerPostion().size()==0){
                                MAToast.makeText((Context) _instance.get(), R.string.str_select_answer_error,Toast.LENGTH_LONG);
                            } else {
                                String finalAnswer = "";
                                ArrayList<String> selectedAnswerList = ((MultichoiceQuestionFragment)currentFragment).questionAdapter.getSelectedAnswer();

                                // Type 0 sends one quoted string. For example, ["A","B"] becomes
                                // "[A, B]" via Arrays.toString; the brackets are then stripped to
                                // "A, B", passed through encodeTags, and wrapped in quotes.
                                if (((QuestionsModel) questionList.get(questionPostion)).questionType == 0) {
                                    selectedAnswerPostion = Arrays.toString(selectedAnswerList.toArray());
                                    selectedAnswerPostion = selectedAnswerPostion.replace("[", "");
                                    selectedAnswerPostion = selectedAnswerPostion.replace("]", "");
                                    selectedAnswerPostion = Utility.encodeTags(selectedAnswerPostion);
                                    finalAnswer = "\"" + selectedAnswerPostion + "\"";
                                } else {
                                    // Other multichoice types send a JSON-style array. ["A","B"]
                                    // builds ["A","B", and cutting at the last comma then adding ]
                                    // gives ["A","B"], for items encodeTags leaves unchanged.
                                    StringBuffer selectedAnswerStringbuffer = new StringBuffer("[");

                                    for(int i=0; i<selectedAnswerList.size();i++){

                                        selectedAnswerStringbuffer.append("\""+ Utility.encodeTags(selectedAnswerList.get(i).trim()) +"\",");

                                    }
                                    finalAnswer = selectedAnswerStringbuffer.substring(0, selectedAnswerStringbuffer.lastIndexOf(","))+ "]";
                                    Log.d("String is", finalAnswer);
                                }
                                ((QuestionsModel) questionList.get(questionPostion)).requestStatus =1;

                                ((QuestionsModel) questionList.get(questionPostion)).yourAnswerList = ((MultichoiceQuestionFragment)currentFragment).questionAdapter.getSelectedAnswer();

                                // True only for the last question, e.g. totalQuestions 5 and
                                // position 4. It travels with the request and comes back in
                                // cacheModified as isLastQuestion.
                                boolean checkLastQueSubmit=false;
                                if(quiz.totalQuestions-1==questionPostion)
                                    checkLastQueSubmit=true;
                                RequestUtility.submitQuizAnswerRequest((ICacheModifiedListener) _instance.get(), quiz, questionPostion, finalAnswer, checkLastQueSubmit);
                                // Position moves forward before the reply arrives; showErrorDialog
                                // moves it back if the submit fails.
                                questionPostion++;
                                showQuestion(false);
                            }
                        } else if (currentFragment instanceof DescriptiveQuestionFragment) {
                            String finalAnswer = "";
                            // A minimum length applies only when minLength is present and
                            // non-empty.
                            if(((QuestionsModel)questionList.get(questionPostion)).minLength != null &&
                                    !((QuestionsModel)questionList.get(questionPostion)).minLength.isEmpty()){

                                // minLength is parsed as a number and truncated. For example,
                                // "10.0" gives 10, so a trimmed answer of 7 characters is rejected
                                // with a message asking for 10 characters.
                                if (((DescriptiveQuestionFragment)currentFragment).edtAnswer.getText().toString().trim().length()<(int)Double.parseDouble((((QuestionsModel)questionList.get(questionPostion)).minLength))) {
                                    MAToast.makeText((Context) _instance.get(), getString(R.string.str_please_enter) + " "+ (int)Float.parseFloat(((QuestionsModel)questionList.get(questionPostion)).minLength) + " " + getString(R.string.str_characters),Toast.LENGTH_LONG);
                                } else if(((DescriptiveQuestionFragment)currentFragment).edtAnswer.getText().toString().trim().length()==0) {
                                    MAToast.makeText((Context) _instance.get(), getString(R.string.str_please_enter_answer),Toast.LENGTH_LONG);
                                } else {

                                    String answer = Utility.encodeTags(((DescriptiveQuestionFragment) currentFragment).edtAnswer.getText().toString().trim());
                                    // Line breaks and tabs become the two-character sequences \n
                                    // and \t so the answer can sit inside the quoted string built
                                    // below.
                                    if (answer != null && answer.contains("\n")){
                                        answer = answer.replace("\n","\\n");
                                    }
                                    if (answer != null && answer.contains("\t")){
                                        answer = answer.replace("\t","\\t");
                                    }
                                    finalAnswer = "\"" + answer + "\"";

                                    ((QuestionsModel) questionList.get(questionPostion)).requestStatus =1;
                                    ((QuestionsModel) questionList.get(questionPostion)).yourAnswerText = ((DescriptiveQuestionFragment) currentFragment).edtAnswer.getText().toString();

                                    boolean checkLastQueSubmit=false;
                                    if(quiz.totalQuestions-1==questionPostion)
                                        checkLastQueSubmit=true;
                                    RequestUtility.submitQuizAnswerRequest((ICacheModifiedListener) _instance.get(), quiz, questionPostion, finalAnswer, checkLastQueSubmit);
                                    questionPostion++;
                                    showQuestion(false);
                                }
                            } else if(((DescriptiveQuestionFragment)currentFragment).edtAnswer.getText().toString().trim().length()==0) {
                                // Without a minimum length, only a blank answer is refused; the
                                // submit steps below match the minLength branch.
                                MAToast.makeText((Context) _instance.get(), getString(R.string.str_please_enter_answer),Toast.LENGTH_LONG);
                            } else  {

                                String answer = Utility.encodeTags(((DescriptiveQuestionFragment) currentFragment).edtAnswer.getText().toString().trim());
                                if (answer != null && answer.contains("\n")){
                                    answer = answer.replace("\n","\\n");
                                }
                                if (answer != null && answer.contains("\t")){
                                    answer = answer.replace("\t","\\t");
                                }
                                finalAnswer = "\"" + answer + "\"";

                                ((QuestionsModel) questionList.get(questionPostion)).requestStatus =1;
                                ((QuestionsModel) questionList.get(questionPostion)).yourAnswerText = ((DescriptiveQuestionFragment) currentFragment).edtAnswer.getText().toString();

                                boolean checkLastQueSubmit=false;
                                if(quiz.totalQuestions-1==questionPostion)
                                    checkLastQueSubmit=true;
                                RequestUtility.submitQuizAnswerRequest((ICacheModifiedListener) _instance.get(), quiz, questionPostion, finalAnswer, checkLastQueSubmit);
                                questionPostion++;
                                showQuestion(false);

                            }
                        }
                    }
                }
            } else {
                showQuestion(false);

            }
        } else if (v.getId() == R.id.quiz_cancel) {

            // Asks before quitting only on a question screen whose position differs from the
            // server's answered count. On a fresh quiz at question 0 with 0 answered, close exits
            // directly. After one local submit, position 1 differs from 0, so the dialog appears.
            if (quiz!=null && quiz.totalQuestionAnswered != questionPostion && (currentFragment instanceof MultichoiceQuestionFragment  || currentFragment instanceof DescriptiveQuestionFragment )) {
                AlertDialog.Builder alert = new AlertDialog.Builder((Context) _instance.get(), R.style.AppCompatAlertDialogStyle);

                alert.setTitle(getString(R.string.str_quiz_quit_header));
                alert.setMessage(String.format(getString(R.string.str_quiz_quit_message),ConfigurationCache.QuizSingularName,ConfigurationCache.QuizSingularName));

                alert.setPositiveButton(getString(R.string.str_quit), new QuizBackClickListener(QuizActivity.this));

                alert.setNegativeButton(getString(R.string.cancel_txt), new QuizDismissClickListener(QuizActivity.this));

                alert.show();
            } else {
                handleBackKey();
            }
        }
    }

    /**
     * Reads the intent extras and sets up the views, then either requests the quiz or opens
     * results. A cached feed supplies quizID and the title; with FROM_LINK the quizID extra is
     * used as is. If neither source gives an id, handleBackKey finishes the activity.
     */
    private void callOnCreate() {
        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            feedID = bundle.getString("quizFeedID");
            showResults = bundle.getBoolean("showResults");
            fromLink = bundle.getBoolean("FROM_LINK");
            String quizID1 = bundle.getString("quizID");

            if (feedID != null && !fromLink) {
                // A feed id that is not in FeedsCache ends the activity, since quizID would have
                // no source.
                mFeed = FeedsCache.getInstance().getFeed(feedID);
                if (mFeed != null) {
                    quizID = mFeed.quizID;
                    quizName = mFeed.fullFeedMessage;
                } else
                    handleBackKey();
            } else if (fromLink && quizID1 != null) {
                quizID = quizID1;
            } else
                handleBackKey();

        } else
            handleBackKey();

        quizLayout = (RelativeLayout) findViewById(R.id.activity_quiz);
        btnConfirm = (TextView) findViewById(R.id.btn_confirm);
        // Listeners are bound here and not in onCreate because this method may run only after the
        // push service starts.
        btnConfirm.setOnClickListener((View.OnClickListener) _instance.get());
        quizCountText = (TextView) findViewById(R.id.txt_quiz_count);
        quizNameText = (TextView) findViewById(R.id.txt_quiz_name);
        quizCancelButton = (ImageView) findViewById(R.id.quiz_cancel);
        quizCancelButton.setOnClickListener((View.OnClickListener) _instance.get());
        confirmLayout = (LinearLayout) findViewById(R.id.lyt_btn_confirm);
        progressBar = findViewById(R.id.progress_bar);
        // The header bar is shown only when a feed supplied a non-empty title; link launches get
        // their title from the loaded quiz.
        if (this.quizName != null && !this.quizName.isEmpty()) {
            findViewById(R.id.header_bar_lyt).setVisibility(View.VISIBLE);
            quizNameText.setText(this.quizName);
        }

        // The quiz is loaded only when results were not asked for; its reply is handled in
        // handleUI.
        if(!showResults){
            showProgressDialog();
            RequestUtility.sendQuizDetailRequest((ICacheModifiedListener) _instance.get(), quizID, getIHttpTransactionListener(),feedID);
        }
        else
            showResultScreen();
    }


    /**
     * Opens a full view of one descriptive answer on the result screen. questionPostion is set to
     * the question's index in questionList, and if several entries match, the last one wins.
     * answerPos and isYourAnswer go to the fragment as arguments.
     */
    void openDescriptiveAnswer(QuestionsModel questionModel,int answerPos,boolean selectedYourAnswer){

        for(int i=0;i<this.questionList.size();i++){
            if(questionModel.questionID==((QuestionsModel) this.questionList.get(i)).questionID){
                QuizActivity.this.questionPostion = i;
            }
        }
        // The close button is hidden while this view is open; onKeyDown shows it again when the
        // view is popped.
        isDescriptiveFragmentOpen=true;
        quizCancelButton.setVisibility(View.GONE);
        currentFragment = new DescriptiveAnswerFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("answerPos",answerPos);
        bundle.putBoolean("isYourAnswer",selectedYourAnswer);
        currentFragment.setArguments(bundle);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.slide_left_in, R.anim.slide_left_out);
        transaction.replace(R.id.question_lyt, currentFragment);
        // Added to the back stack so the back key can pop it and return to the "result" fragment.
        transaction.addToBackStack(null);
        transaction.commitAllowingStateLoss();

    }

    /**
     * Turns a server reply into a Message for mHandler. what=1 with arg2=3 carries a data map;
     * arg2=4 carries error text, which handleUI shows. Replies without error_code post nothing.
     */
    @Override
    public MResponse cacheModified(MTransaction mtransaction) {
        Log.d(TAG7,"cacheModified() : BEGIN");
        HashMap hmHashMap = (HashMap<String, Object>) mtransaction.mResponse.response;
        int reqType = mtransaction.requestType;
        Message msg;

        if (hmHashMap != null) {
            if (hmHashMap.containsKey("error_code")) {
                // A 200 code can still carry an error object or a CO directive, so those are
                // checked before the data.
                if(((String) hmHashMap.get("error_code")).equals("200")){
                    if (hmHashMap.containsKey("error")) {
                        if(progressBar!=null)
                            progressBar.setVisibility(View.GONE);
                        String errorMessage = (String) ((HashMap<String, Object>) hmHashMap.get("error")).get("message");
                        // Server error text goes out as what=2, arg2=4; handleUI shows it in a
                        // dialog for request type 396 and otherwise as a toast before leaving.
                        msg = this.mHandler.obtainMessage(2, reqType, 4, errorMessage);
                        this.mHandler.sendMessage(msg);
                    } else if (hmHashMap.containsKey("CO")) {
                        // incase of errors send the error message back to the
                        // users
                        String functionName = (String) hmHashMap.get("CO");
                        // Only HANDLE_INVALID_SESSION produces a message; any other CO value is
                        // ignored.
                        if (functionName.equals("HANDLE_INVALID_SESSION")) {
                            String errorMessage = getString(R.string.not_authorized);
                            msg = this.mHandler.obtainMessage(2, reqType, 4, errorMessage);
                            this.mHandler.sendMessage(msg);
                        }
                    } else {
                        // Types 395 and 397 hide the progress bar before posting their data; 396
                        // leaves it as it is.
                        if(reqType == 395) {
                            if (progressBar != null)
                                progressBar.setVisibility(View.GONE);
                            HashMap<Object, Object> hashMap = (HashMap<Object, Object>) hmHashMap.get("data");
                            msg = this.mHandler.obtainMessage(1, reqType, 3, hashMap);
                            this.mHandler.sendMessage(msg);
                        }else if(reqType == 396){
                            // The last-question flag sent with the submit is read back from
                            // requestParam[2] and put into the data map so handleUI can open
                            // results.
                            boolean isLastQuestion=false;
                            if(mtransaction.requestParam!=null)
                                isLastQuestion = Boolean.parseBoolean(mtransaction.requestParam[2]);
                            HashMap<Object, Object> hashMap = (HashMap<Object, Object>) hmHashMap.get("data");
                            hashMap.put("isLastQuestion",isLastQuestion);
                            msg = this.mHandler.obtainMessage(1, reqType, 3, hashMap);
                            this.mHandler.sendMessage(msg);
                        }
                        if(reqType == 397) {
                            if (progressBar != null)
                                progressBar.setVisibility(View.GONE);
                            HashMap<Object, Object> hashMap = (HashMap<Object, Object>) hmHashMap.get("data");
                            msg = this.mHandler.obtainMessage(1, reqType, 3, hashMap);
                            this.mHandler.sendMessage(msg);
                        }
                    }
                } else{
                    // Any error_code other than "200" is reported as a malformed-URL error with
                    // what=1, arg2=4.
                    if(progressBar!=null)
                        progressBar.setVisibility(View.GONE);

                    String errorMessage = getString(R.string.EXP_MALFORMED_URL);
                    msg = this.mHandler.obtainMessage(1, reqType, 4, errorMessage);
                    this.mHandler.sendMessage(msg);
                }
            }
        }
        Log.d(TAG7, "cacheModified() : END");
        return mtransaction.mResponse;
    }

    /**
     * Exposes the current index, which openDescriptiveAnswer sets to the chosen question.
     */
    public int getQuestionPostion() {
        return questionPostion;
    }

    /**
     * The progress bar is shown in every case, but a result request is sent only when showResults
     * is set. The 397 reply then hides the bar.
     */
    public void getQuizResult(){
        showProgressDialog();
        if(showResults){
            RequestUtility.sendQuizResultRequest((ICacheModifiedListener) _instance.get(), quizID,getIHttpTransactionListener());
        }
    }

    /**
     * Back does nothing while a question is on screen, so a quiz in progress can be left only
     * through the close button and its confirmation.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if ( currentFragment instanceof  MultichoiceQuestionFragment || currentFragment instanceof DescriptiveQuestionFragment) {
                return true; // Do nothing
            }else if (currentFragment instanceof DescriptiveAnswerFragment){
                // Pops the descriptive-answer view and points currentFragment back at the result
                // fragment by its tag.
                QuizActivity.this.getSupportFragmentManager().popBackStack();
                currentFragment = QuizActivity.this.getSupportFragmentManager().findFragmentByTag("result");
                quizCancelButton.setVisibility(View.VISIBLE);
                return true;
            } else {
                handleBackKey();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Finishes with result code 2020. When quiz is set, a status extra is added: QUIZ_COMPLETED if
     * isCompleted; otherwise QUIZ_STARTED if a confirm was tapped or the server counts any
     * answers; otherwise QUIZ_NOT_STARTED. With quiz null, no status is sent.
     */
    void handleBackKey() {
        // Flag kept in the base activity.
        isActivityPerformed = true;
        Utility.hideKeyboard((Activity) _instance.get());
        Intent resultIntent = new Intent();
        if(quiz != null){
            String status = quiz.isCompleted ? "QUIZ_COMPLETED" : quizStarted || quiz.totalQuestionAnswered != 0 ? "QUIZ_STARTED" : "QUIZ_NOT_STARTED";
            resultIntent.putExtra("status", status);
        }
        this.setResult(2020, resultIntent);
        this.finish();
        UiUtility.endActivityTransitionToBottom((Activity) _instance.get());
    }

    /**
     * Applies the Messages posted by cacheModified and the network-state messages, and passes
     * anything it does not handle to the base class.
     */
    @Override
    public void handleUI(Message msg) {
        if (msg.what == 1) {
            if (msg.arg2 == 4) {
                String text = (String)msg.obj;
                // A failed submit rolls back to the question through the dialog; other failures
                // show a toast and close the activity.
                if(msg.arg1 == 396){
                    showErrorDialog(text);
                } else {
                    Utility.showHeaderToast((Context) _instance.get(), text, Toast.LENGTH_LONG);
                    handleBackKey();
                }
            } else if (msg.arg2 == 3) {
                if (msg.arg1 == 395) {
                    HashMap<String, Object> _hashMap = (HashMap<String, Object>) msg.obj;
                    if (_hashMap != null) {
                        quiz = (QuizSurveyModel) _hashMap.get("quizdata");
                        // A reply without a quiz model, or an activity whose soft reference has
                        // been cleared, ends the screen.
                        if (quiz == null || _instance.get() == null) {
                            handleBackKey();
                        } else {
                            quizLayout.setVisibility(View.VISIBLE);
                            quiz.feedId = feedID;
                            /**
                             * Get all the questions in data model for complete
                             * the quiz
                             */
                            questionList = quiz.questions;
                            quizNameText.setText(quiz.quizTitle);

                            // Picks the screen from the server's answered count. 0 shows the
                            // how-it-works page with a start button. A count equal to the total
                            // opens results. Any other count resumes there: for example, 3 of 5
                            // answered sets position 3 and shows "(4/5)".
                            if (quiz.totalQuestionAnswered == 0) {

                                if (mFeed != null && quiz.quizEndTime != 0) {
                                    mFeed.expireOn = "" + quiz.quizEndTime;
                                    mFeed.isEndDateEnabled = true;
                                }
                                quizCountText.setVisibility(View.GONE);
                                currentFragment = new HowItWorksQuizFragment();
                                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                                transaction.replace(R.id.question_lyt, currentFragment);
                                transaction.commitAllowingStateLoss();
                                confirmLayout.setVisibility(View.VISIBLE);
                                btnConfirm.setText(String.format(getString(R.string.str_startquiz_now),ConfigurationCache.QuizSingularName));
                                // This tag sends the next confirm tap to onClick's non-submit
                                // branch, which shows question 0.
                                btnConfirm.setTag(R.string.str_startquiz_now);
                                btnConfirm.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

                            } else if (quiz.totalQuestionAnswered == quiz.totalQuestions) {

                                if (mFeed != null) {
                                    if (quiz.quizEndTime != 0) {
                                        mFeed.expireOn = "" + quiz.quizEndTime;
                                        mFeed.isEndDateEnabled = true;
                                    }
                                    // The cached feed is marked as completed by the current user,
                                    // with the time taken set to now.
                                    mFeed.isQuizCompleted = 1;
                                    mFeed.takenOn = System.currentTimeMillis() + "";
                                    mFeed.quizUserNameList.add(0, Engage.myFullName);
                                }

                                // quiz is cleared, so showResultScreen takes its model from
                                // mFeed.quiz when the feed has one.
                                quiz = null;
                                showResults = true;
                                this.showResultScreen();

                            } else {
                                questionPostion = quiz.totalQuestionAnswered;
                                if (mFeed != null) {
                                    if (quiz.quizEndTime != 0) {
                                        mFeed.expireOn = "" + quiz.quizEndTime;
                                        mFeed.isEndDateEnabled = true;
                                    }
                                    mFeed.answeredCount = quiz.totalQuestionAnswered;
                                    mFeed.isQuizCompleted = 0;
                                }
                                showQuestion(false);
                            }
                        }
                    } else {
                        handleBackKey();
                    }
                }
                // Get Quiz Results, Response handling
                if (msg.arg1 == 397) {
                    // Result data replaces quiz and questionList, is copied onto the cached feed,
                    // and refreshes the result fragment if it is on screen.
                    HashMap<String, Object> _hashMap =  (HashMap<String, Object>) msg.obj;
                    if (_hashMap != null) {
                        quiz = (QuizSurveyModel) _hashMap.get("quizdata");
                        if (quiz == null) {
                            handleBackKey();
                        }else {
                            quizLayout.setVisibility(View.VISIBLE);
                            if (this.mFeed!=null) {
                                mFeed.quiz = quiz;
                            }
                            quizNameText.setText(quiz.quizTitle);

                            questionList = quiz.questions;

                            if(currentFragment instanceof QuizResultFragment)
                                ((QuizResultFragment)currentFragment).setQuizResultData();
                        }
                    } else {
                        handleBackKey();
                    }
                } else if (msg.arg1 == 396) {

                    HashMap<String, Object> _hashMap = (HashMap<String, Object>) msg.obj;
                    if (_hashMap != null) {
                        if(_hashMap.containsKey("isLastQuestion")) {
                            // Replies for answers before the last only count as accepted here; the
                            // next question was already shown at submit time.
                            boolean isLastQuestion = (boolean) _hashMap.get("isLastQuestion");
                            // After the final answer is accepted, quiz is cleared and the result
                            // screen opens; it asks for the results, as after a finished quiz's load.
                            if (isLastQuestion){
                                quiz = null;
                                showResults = true;
                                this.showResultScreen();
                            }
                        }
                    }
                }
            } else {
                super.handleUI(msg);
            }
        } else if (msg.what == 2) {
            // what=2 with arg2=4 carries server error text and is handled the same way as the
            // what=1 error branch.
            if (msg.arg2 == 4) {
                String text = (String) msg.obj;
                if(msg.arg1 == 396){
                    showErrorDialog(text);

                } else {
                    Utility.showHeaderToast((Context) _instance.get(), text, Toast.LENGTH_LONG);
                    handleBackKey();
                }
            } else {
                // For each connectivity message, a submit still waiting on the previous question
                // gets the network error dialog, which rolls back to it before the connectivity
                // notice is shown.
                if (msg.arg1 == -168) {
                    if (isPreviousQuestionPending()) {
                        showErrorDialog(getString(R.string.network_error));
                    }
                    handleNoNetworkMessage(getString(R.string.no_network_connection));

                } else if (msg.arg1 == -192) {
                    if (isPreviousQuestionPending()) {
                        showErrorDialog(getString(R.string.network_error));
                    }
                    handleAirplaneModeMessage(getString(R.string.in_airplane_mode) + " " + getString(R.string.app_name));

                } else if (msg.arg1 == -170) {
                    if (isPreviousQuestionPending()) {
                        showErrorDialog(getString(R.string.network_error));
                    }
                    // Also marks the view as stale in the base class.
                    isViewStale = true;
                    handleNoNetworkMessage("");
                } else {
                    super.handleUI(msg);
                }
            }
        } else {
            super.handleUI(msg);
        }
    }

    /**
     * Shows the bar only while the activity is alive; callers hide it in cacheModified.
     */
    @Override
    public void showProgressDialog() {
        if(UiUtility.isActivityAlive((Activity) _instance.get())) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }
}
