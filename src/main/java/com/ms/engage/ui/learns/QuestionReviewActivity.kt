/*
 * Hosts one learning screen, picked by the "tag" intent extra: question details, the answer or
 * question editor, completed or ongoing courses, reviews, or the question-and-answer list. It also
 * sets the toolbar title and actions for that screen. Network results reach cacheModified, which
 * updates the shared Cache entries (learnMasterMap, questionMaster, tempCourseQuestionList,
 * tempReviewsList) and posts a message to mHandler. handleUI acts on that message by reloading the
 * visible fragment or finishing the activity. Every lookup finds the fragment by fragmentTag, and
 * back handling, dialogs and the popup use instance, so onCreate must set both before anything
 * else runs.
 */
package com.ms.engage.ui.learns

import com.ms.engage.model.ReviewsModel
import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.os.Message
import android.provider.Browser
import android.text.TextUtils
import android.util.Log
import android.view.Gravity
import android.view.KeyEvent
import android.view.MenuItem
import android.view.View
import android.view.Window
import android.widget.AdapterView
import android.widget.PopupWindow
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatDialog
import androidx.fragment.app.Fragment
import com.ms.engage.Cache.Cache
import com.ms.engage.Engage
import com.ms.engage.R
import com.ms.engage.model.AnswersModel
import com.ms.engage.model.CourseQuestionsModel
import com.ms.engage.model.LearnModel
import com.ms.engage.ui.EngageBaseActivity
import com.ms.engage.ui.ProgressDialogHandler
import com.ms.engage.ui.learns.fragments.CompletedCourseFragment
import com.ms.engage.ui.learns.fragments.OngoingCourseFragment
import com.ms.engage.ui.learns.fragments.QuestionAnswerEditFragment
import com.ms.engage.ui.learns.fragments.QuestionAnswerFragment
import com.ms.engage.ui.learns.fragments.QuestionDetailsFragment
import com.ms.engage.ui.learns.fragments.ReviewsFragment
import com.ms.engage.utils.UiUtility
import com.ms.engage.utils.Utility
import com.ms.engage.widget.LinkifyWithMangoApps
import com.ms.engage.widget.MAToast
import com.ms.engage.widget.MAToolBar
import kotlinx.android.synthetic.main.activity_question_review.*
import ms.imfusion.comm.MResponse
import ms.imfusion.comm.MTransaction
import java.lang.ref.WeakReference
import java.util.Locale

/**
 * Each screen it shows is a fragment committed under fragmentTag, and request results are matched
 * against that fragment's concrete type before it is refreshed.
 */
class QuestionReviewActivity : EngageBaseActivity() {
    /**
     * Taken from the "tag" extra and used twice: as the fragment manager tag in onCreate, and to
     * pick the back behaviour in handleBack. When the extra is missing, onCreate takes its else
     * branch and commits QuestionAnswerFragment under this null tag.
     */
    private var fragmentTag: String? = null
    /**
     * Key into Cache.learnMasterMap; cacheModified reads that course's LearnModel from it in most
     * success branches.
     */
    internal var courseId: String? = null
    /**
     * Key into Cache.questionMaster and the question id matched in the course's question lists
     * while cacheModified updates answers.
     */
    internal var questionId: String? = null
    /**
     * Read from the "answerID" extra; cacheModified uses it in the 633 branch to find the answer
     * whose msgComment is replaced. Branches 639 and 640 declare their own local answerId taken
     * from the request parameters instead.
     */
    private var answerId: String? = null
    /**
     * Set to true by handleUI after a 625 or 630 success while ReviewsFragment is shown.
     * handleBack hands it back to the caller as "isReviewDeletedFlag".
     */
    private var isReviewDeleted = false

    /**
     * Wraps the layout's toolbar; built in onCreate, where its title and action buttons are set
     * according to the chosen fragment.
     */
    lateinit var headerBar: MAToolBar
    /**
     * Set as the first step of onCreate; being lateinit, any read before that throws. Dialogs, the
     * popup and startActivity take their context from get().
     */
    lateinit var instance: WeakReference<QuestionReviewActivity>
    /**
     * Replaced by a new popup on each more-action click in onClick; MoreOptionsClickListener
     * dismisses it after an item in the list is chosen.
     */
    lateinit var moreOptionsPopup: PopupWindow

    /**
     * Looks the fragment up by fragmentTag on every read rather than keeping a reference. The
     * non-null cast expects a fragment with that tag to be present, and callers then check its
     * concrete type with "is" before calling into it.
     */
    private val fragment: Fragment
        get() = supportFragmentManager.findFragmentByTag(fragmentTag) as Fragment

    /**
     * Shared by the hardware back key and the toolbar home button. Only the editor with unsaved
     * changes (isDirty) asks for confirmation; every other path marks isActivityPerformed and
     * finishes straight away.
     */
    private fun handleBack() {
        if (fragmentTag == "QuestionAnswerEditFragment") {
            val fragment: Fragment? = fragment
            if ((fragment is QuestionAnswerEditFragment) && fragment.isDirty) {
                // The builder takes its context from the weak reference; the "!!" throws if the
                // activity has been cleared.
                val alertDialog = AlertDialog.Builder(instance.get()!!, R.style.AppCompatAlertDialogStyle)
                alertDialog.setTitle("")
                alertDialog.setMessage(R.string.str_cancel_edit_text)
                // The positive button gets this activity through QuestionReviewExitListener, while
                // the negative button uses the shared AlertDismissListener.instance, which keeps
                // the editor open.
                alertDialog.setPositiveButton(getString(R.string.ok), QuestionReviewExitListener(this))
                alertDialog.setNegativeButton(getString(android.R.string.no), AlertDismissListener.instance)
                val alert: AlertDialog = alertDialog.create()
                alert.requestWindowFeature(Window.FEATURE_NO_TITLE)
                // Touching outside or pressing back again only closes the prompt, so the activity
                // and the unsaved edit stay.
                alert.setCanceledOnTouchOutside(true)
                alert.setCancelable(true)
                alert.show()
            } else {
                // Reached when the fragment under the editor tag is not a
                // QuestionAnswerEditFragment or has no changes, so nothing is lost by leaving.
                isActivityPerformed = true
                finish()
            }
        } else {
            if (fragmentTag == "ReviewsFragment") {
                // setResult has to come before finish for the caller to receive the flag. The
                // result is set only for the reviews screen; other screens finish without setting
                // one here.
                val returnIntent: Intent = Intent()
                returnIntent.putExtra("isReviewDeletedFlag", isReviewDeleted)
                setResult(Activity.RESULT_OK, returnIntent)
            }
            isActivityPerformed = true
            finish()
        }
    }

    /**
     * Always passes true as the third argument; the editor branch in onCreate calls the
     * four-argument form directly instead.
     */
    private fun updateHeaderTitle(headerTitle: String) {
        headerBar.setActivityName(headerTitle, instance.get(), true);
    }

    // Messages to handleUI carry the request type in arg1 and 3 (success) or 4 (error) in arg2.
    @SuppressLint("NewApi")
    override fun cacheModified(transaction: MTransaction?): MResponse {
        Log.d(TAG, "cacheModified() : BEGIN")
        // The base class runs first; this method does anything only when it left the result
        // unhandled, and it returns that same result object unchanged.
        val result = super.cacheModified(transaction)
        if (!result.isHandled) {
            if (result.isError) {
                when (transaction?.requestType) {
                    // For these list requests an error only forwards errorString with arg2 4; no
                    // progress dialog is dismissed here.
                    601, 603, 607, 608 -> mHandler.sendMessage(mHandler.obtainMessage(1, transaction.requestType, 4, result.errorString))
                    605, 633, 643 -> {
                        // 605, 633 and 643 share the "Question" progress dialog, which is closed
                        // before the error is posted so it does not stay on screen after a
                        // failure.
                        ProgressDialogHandler.dismiss(instance.get(), "Question")
                        mHandler.sendMessage(mHandler.obtainMessage(1, transaction.requestType, 4, result.errorString))
                    }
                    // These error results are forwarded the same way; handleUI decides, per
                    // request type, whether to refresh or only toast.
                    626, 627, 635, 636, 628, 629, 637, 638, 634, 625, 644, 639, 640, 630 -> mHandler.sendMessage(mHandler.obtainMessage(1, transaction.requestType, 4, result.errorString))
                    else -> super.cacheModified(transaction)
                }
            } else {
                when (transaction?.requestType) {
                    // On success these requests pass transaction.extraInfo through unchanged as
                    // obj; for 601, 603, 607 and 608, handleUI reads a Boolean obj as the
                    // fragment's isGotZero.
                    601, 603, 607, 608, 626, 627, 635, 636, 628, 629, 637, 638 -> mHandler.sendMessage(mHandler.obtainMessage(1, transaction.requestType, 3, transaction.extraInfo))
                    // Review deletion: the review id is requestParam[0]. The review is taken out
                    // of the course's reviews and out of Cache.tempReviewsList, and the counts are
                    // reset from what is left.
                    625 -> {
                        ProgressDialogHandler.dismiss(instance.get(), "Delete Review")
                        // When the response is null nothing is changed and no message is posted,
                        // so the screen is not refreshed.
                        if (transaction.mResponse.response != null) {
                            val innerList = Cache.learnMasterMap.get(courseId) as LearnModel?
                            val review_id = transaction.requestParam[0]
                            val data = transaction.mResponse.response.get("data") as HashMap<*, *>?
                            if (data != null) {
                                // The cast expects "average_rating" to arrive as a Double; the
                                // course's average is replaced only when a "data" map is present.
                                innerList!!.averageRating = data.get("average_rating") as Double
                            }

                            // The break right after remove ends the for-each loop, so the loop
                            // never steps its iterator again after the list has changed.
                            for (reviewsModel in innerList!!.reviews as ArrayList<ReviewsModel>) {
                                if (reviewsModel!!.id == review_id) {
                                    innerList.reviews.remove(reviewsModel)
                                    // Whichever review matched, the current user's rating fields
                                    // are cleared: rating back to 0.0, not anonymous, not rated.
                                    innerList.myRating = 0.0
                                    innerList.myAnonymousRating = false
                                    innerList.isRated = false
                                    // Both counts come from the remaining list size; for example,
                                    // five reviews with one deleted sets totalUserRatings and
                                    // reviewsCount to 4.
                                    innerList.totalUserRatings = innerList.reviews.size
                                    innerList.reviewsCount = innerList.reviews.size
                                    break
                                }
                            }

                            // The same id is removed from the temporary review list, again
                            // breaking at the first match.
                            for (reviewsModel in Cache.tempReviewsList as ArrayList<ReviewsModel>) {
                                if (reviewsModel.id == review_id) {
                                    Cache.tempReviewsList.remove(reviewsModel)
                                    break
                                }
                            }

                            // No obj is attached; for 625, handleUI only checks that arg2 is 3.
                            mHandler.sendMessage(mHandler.obtainMessage(1, transaction.requestType, 3))
                        }
                    }
                    // Accepting an answer: the answer id is requestParam[0]. In the course's
                    // question list, in questionMaster and in tempCourseQuestionList, that answer
                    // is flagged accepted, every other answer of the question is unflagged, and
                    // the accepted one is moved to index 0. For example, [a, b, c] with c accepted
                    // becomes [c, a, b].
                    639 -> {
                        ProgressDialogHandler.dismiss(instance.get(), "Accept Answer")
                        if (transaction.mResponse.response != null) {
                            val innerList = Cache.learnMasterMap.get(courseId) as LearnModel?
                            val answerId = transaction.requestParam[0]
                            // When the id is not among the answers, all flags end up false and
                            // acceptedAnswers stays null, so the order is left as it is.
                            for (questionsModel in innerList!!.questions as ArrayList<CourseQuestionsModel>) {
                                if (questionsModel.id == questionId) {
                                    var acceptedAnswers: AnswersModel? = null
                                    for (answersModel in questionsModel.answers as ArrayList<AnswersModel>) {
                                        if (answersModel.id == answerId) {
                                            answersModel.isAcceptedAns = true
                                            acceptedAnswers = answersModel
                                        } else {
                                            answersModel.isAcceptedAns = false
                                        }
                                    }
                                    // Removing and re-inserting at 0 moves the answer to the front
                                    // without duplicating it.
                                    if (acceptedAnswers != null) {
                                        (questionsModel.answers as ArrayList<AnswersModel>).remove(acceptedAnswers)
                                        (questionsModel.answers as ArrayList<AnswersModel>).add(0, acceptedAnswers)
                                    }
                                    // Only the first question with questionId is updated in this
                                    // list.
                                    break
                                }
                            }

                            // The questionMaster entry goes through the same flag-and-move steps.
                            // Repeating the move is harmless, because moving an answer that is
                            // already first leaves [c, a, b] unchanged.
                            val questionsModel = Cache.questionMaster.get(questionId) as CourseQuestionsModel?
                            if (questionsModel != null) {
                                var acceptedAnswers: AnswersModel? = null
                                for (answersModel in questionsModel.answers as ArrayList<AnswersModel>) {
                                    if (answersModel.id == answerId) {
                                        answersModel.isAcceptedAns = true
                                        acceptedAnswers = answersModel
                                    } else {
                                        answersModel.isAcceptedAns = false
                                    }
                                }

                                if (acceptedAnswers != null) {
                                    // Both lines fetch the entry for questionId again, so the
                                    // remove and the insert act on the answers of the model found
                                    // in the map at that moment.
                                    val model = Cache.questionMaster.get(questionId) as CourseQuestionsModel?
                                    (model!!.answers as ArrayList<AnswersModel>).remove(acceptedAnswers)
                                    val model1 = Cache.questionMaster.get(questionId) as CourseQuestionsModel?
                                    (model1!!.answers as ArrayList<AnswersModel>).add(0, acceptedAnswers)
                                }
                            }

                            // The temporary question list gets the same treatment, stopping at the
                            // first question with questionId.
                            for (questionsModel2 in Cache.tempCourseQuestionList as ArrayList<CourseQuestionsModel>) {
                                if (questionsModel2!!.id == questionId) {
                                    var acceptedAnswers: AnswersModel? = null
                                    for (answersModel in questionsModel2.answers as ArrayList<AnswersModel>) {
                                        if (answersModel.id == answerId) {
                                            answersModel.isAcceptedAns = true
                                            acceptedAnswers = answersModel
                                        } else {
                                            answersModel.isAcceptedAns = false
                                        }
                                    }
                                    if (acceptedAnswers != null) {
                                        (questionsModel2.answers as ArrayList<AnswersModel>).remove(acceptedAnswers)
                                        (questionsModel2.answers as ArrayList<AnswersModel>).add(0, acceptedAnswers)
                                    }
                                    break
                                }
                            }
                        }
                        // Posted even when the response is null, unlike 625, so
                        // QuestionDetailsFragment is reloaded in either case.
                        mHandler.sendMessage(mHandler.obtainMessage(1, transaction.requestType, 3))
                    }
                    // Deleting an answer: the answer id is requestParam[0]. The course's
                    // totalAnsweredQuestions is taken from the response, and the answer is removed
                    // from the course questions, from questionMaster and from
                    // tempCourseQuestionList, with ansCount recounted each time.
                    634 -> {
                        ProgressDialogHandler.dismiss(instance.get(), "Delete Answer")
                        if (transaction.mResponse.response != null) {
                            val innerList = Cache.learnMasterMap.get(courseId) as LearnModel?
                            val data = transaction.mResponse.response.get("data") as HashMap<*, *>?
                            if (data != null) {
                                // The cast expects "total_answered_questions" to be an Int inside
                                // the "data" map.
                                val total_questions = data.get("total_answered_questions") as Int
                                innerList!!.totalAnsweredQuestions = total_questions
                            }
                            val answers_id = transaction.requestParam[0]
                            // Every question in the course is searched, not only questionId. The
                            // inner break leaves just the answer loop, so each question that holds
                            // the id loses it and is recounted.
                            for (questionsModel in innerList!!.questions as ArrayList<CourseQuestionsModel>) {
                                if (questionsModel.answers.isNotEmpty()) {
                                    for (answersModel in questionsModel.answers as ArrayList<AnswersModel>) {
                                        if (answersModel.id == answers_id) {
                                            (questionsModel.answers as ArrayList<AnswersModel>).remove(answersModel)
                                            questionsModel.ansCount = questionsModel.answers.size
                                            break
                                        }
                                    }
                                }
                            }

                            // answers_ points to the questionMaster entry's own list after the
                            // cast, so removing from it changes the cache. When the entry is
                            // missing, it stays an empty new list and nothing is removed.
                            var answers_ = ArrayList<AnswersModel>()
                            val model = Cache.questionMaster.get(questionId) as CourseQuestionsModel?
                            if (model != null) {
                                answers_ = model.answers as ArrayList<AnswersModel>
                            }

                            if (answers_.size > 0) {
                                for (answersModel2 in answers_) {
                                    if (answersModel2.id == answers_id) {
                                        answers_.remove(answersModel2)
                                        val questionModel = Cache.questionMaster.get(questionId) as CourseQuestionsModel?
                                        if (questionModel != null) {
                                            // The count comes from the shrunk list; for example,
                                            // three answers with one deleted gives ansCount 2.
                                            questionModel.ansCount = answers_.size
                                        }
                                        break
                                    }
                                }
                            }

                            // The deleted answer is also taken out of these entries, and each is
                            // recounted from its own answers.
                            for (questionsModel3 in Cache.tempCourseQuestionList as ArrayList<CourseQuestionsModel>) {
                                if (questionsModel3!!.id == questionId) {
                                    (questionsModel3.answers as ArrayList<AnswersModel>).removeAll { it.id == answers_id }
                                    questionsModel3.ansCount = questionsModel3.answers.size
                                }
                            }
                            // Posted only when the response is non-null; handleUI then reloads
                            // QuestionDetailsFragment.
                            mHandler.sendMessage(mHandler.obtainMessage(1, transaction.requestType, 3))
                        }
                    }
                    // Deleting a question: it is removed from the course list when the course
                    // reports more than zero questions, and then from questionMaster. handleUI
                    // finishes the activity afterwards.
                    644 -> {
                        ProgressDialogHandler.dismiss(instance.get(), "Delete Question")
                        if (transaction.mResponse.response != null) {
                            val innerList = Cache.learnMasterMap.get(courseId) as LearnModel?
                            if (innerList!!.totalQuestions > 0) {
                                for (questionsModel in innerList.questions as ArrayList<CourseQuestionsModel>) {
                                    if (questionsModel.id == questionId) {
                                        innerList.questions.remove(questionsModel)
                                        break
                                    }
                                }
                                // totalQuestions is recounted from the list, so it reflects what
                                // is actually left rather than being decremented.
                                innerList.totalQuestions = innerList.questions.size
                            }
                            val questionsModel = Cache.questionMaster.get(questionId) as CourseQuestionsModel?
                            Cache.questionMaster.remove(questionsModel!!.id, questionsModel)
                            mHandler.sendMessage(mHandler.obtainMessage(1, transaction.requestType, 3))
                        }
                    }
                    // Posting an answer: the response must carry an AnswersModel under "answer".
                    // It is inserted into the questionMaster answers, ansCount is recounted, the
                    // course's copy of the question is updated, and the temporary list gets the
                    // new count.
                    605 -> {
                        ProgressDialogHandler.dismiss(instance.get(), "Question")
                        val data = transaction.mResponse.response
                        if (data != null && data.get("answer") != null) {
                            val answersModel = data.get("answer") as AnswersModel
                            val questionsModel = Cache.questionMaster.get(questionId) as CourseQuestionsModel?
                            var acceptedAnswerAdd = if (questionsModel?.answers!!.isNotEmpty()) {
                                if (((Cache.questionMaster.get(questionId) as CourseQuestionsModel?)!!.answers.get(0) as AnswersModel).isAcceptedAns) 1 else 0
                            } else {
                                0
                            }

                            val model2 = Cache.questionMaster.get(questionId) as CourseQuestionsModel?
                            (model2?.answers as ArrayList<AnswersModel>?)?.add(acceptedAnswerAdd, answersModel)

                            val model4 = Cache.questionMaster.get(questionId) as CourseQuestionsModel?
                            if (model4 != null) {
                                val answers = Cache.questionMaster.get(questionId) as CourseQuestionsModel?
                                model4.ansCount = answers?.answers!!.size
                            }

                            val questionsMaster = Cache.questionMaster.get(questionId) as CourseQuestionsModel?
                            val answersModelArrayList = if (questionsMaster != null) questionsMaster.answers else null

                            // Starts from the questionMaster size and is replaced by the course
                            // question's count when that question is found below.
                            var answerCount = answersModelArrayList!!.size
                            val learnModel = Cache.learnMasterMap.get(courseId) as LearnModel?
                            for (questionsModel2 in learnModel!!.questions as ArrayList<CourseQuestionsModel>) {
                                if (questionsModel2.id == questionId) {
                                    // The contains check stops the new answer from being listed
                                    // twice. Here it always goes to index 0, without the
                                    // accepted-answer offset used above.
                                    if (!questionsModel2.answers.contains(answersModel)) {
                                        (questionsModel2.answers as ArrayList<AnswersModel>).add(0, answersModel)
                                    }
                                    // ansCount is recounted from this list, and that count is
                                    // carried on to tempCourseQuestionList.
                                    questionsModel2.ansCount = questionsModel2.answers.size
                                    answerCount = questionsModel2.ansCount
                                }
                            }

                            // In the temporary list only ansCount changes; its answer lists are
                            // not touched.
                            for (questionsModel3 in Cache.tempCourseQuestionList as ArrayList<CourseQuestionsModel>) {
                                if (questionsModel3!!.id == questionId) {
                                    questionsModel3.ansCount = answerCount
                                }
                            }
                            // The server's "message" goes with success; handleUI toasts it and
                            // finishes.
                            mHandler.sendMessage(mHandler.obtainMessage(1, transaction.requestType, 3, (data.get("message"))))
                        } else {
                            // Without an "answer" the result is posted as an error, so handleUI
                            // toasts the message, if any, and keeps the editor open.
                            mHandler.sendMessage(mHandler.obtainMessage(1, transaction.requestType, 4, (data?.get("message"))))
                        }
                    }
                    643 -> {
                        ProgressDialogHandler.dismiss(instance.get(), "Question")
                        // Only the presence of "success" is checked, not its value. When the key
                        // is absent nothing is posted, so the progress dialog closes but the
                        // activity stays.
                        if (transaction.mResponse.response != null && transaction.mResponse.response.get("success") != null) {
                            val message = transaction.mResponse.response.get("message")
                            mHandler.sendMessage(mHandler.obtainMessage(1, transaction.requestType, 3, message))
                        }
                    }
                    // Here "success" is read as a Boolean, and its value decides between the
                    // success (3) and error (4) message.
                    633 -> {
                        ProgressDialogHandler.dismiss(instance.get(), "Question")
                        if (transaction.mResponse.response != null && transaction.mResponse.response.get("success") != null) {
                            val extraInfo1 = transaction.mResponse.response.get("message")
                            val success = transaction.mResponse.response.get("success") as Boolean
                            if (success) {
                                // The cast expects "total_answered_questions" to be a String
                                // whenever success is true.
                                val totalAnsweredQuestions = transaction.mResponse.response.get("total_answered_questions") as String
                                val data1 = Intent()
                                data1.putExtra("total_answered_questions", totalAnsweredQuestions)
                                try {
                                    // The new comment text is requestParam[0], copied onto the
                                    // questionMaster answer matching answerId. Any exception, such
                                    // as a missing entry, is only printed, so the success message
                                    // is still posted.
                                    val questionModel = Cache.questionMaster.get(questionId) as CourseQuestionsModel?
                                    for (n in questionModel!!.answers as ArrayList<AnswersModel>) {
                                        if (n.id == answerId) {
                                            n.msgComment = transaction.requestParam[0]
                                        }
                                    }

                                } catch (e: java.lang.Exception) {
                                    e.printStackTrace()
                                }
                                mHandler.sendMessage(mHandler.obtainMessage(1, transaction.requestType, 3, extraInfo1))
                            } else {
                                mHandler.sendMessage(mHandler.obtainMessage(1, transaction.requestType, 4, extraInfo1))
                            }
                        }
                    }
                    // Flagging an answer: the answer id is requestParam[2]. It is removed from the
                    // course question, from questionMaster and from tempCourseQuestionList, with
                    // ansCount recounted in each.
                    640 -> {
                        ProgressDialogHandler.dismiss(instance.get(), "Flag Answer")
                        if (transaction.mResponse.response != null) {
                            val innerList = Cache.learnMasterMap.get(courseId) as LearnModel?
                            val answerId = transaction.requestParam[2]

                            // Each loop breaks right after its remove, so iteration never
                            // continues over the changed list.
                            for (questionsModel in innerList!!.questions as ArrayList<CourseQuestionsModel>) {
                                if (questionsModel.id == questionId) {
                                    for (answersModel in questionsModel.answers as ArrayList<AnswersModel>) {
                                        if (answersModel.id == answerId) {
                                            (questionsModel.answers as ArrayList<AnswersModel>).remove(answersModel)
                                            questionsModel.ansCount = questionsModel.answers.size
                                            break
                                        }
                                    }
                                }
                            }

                            val questionsModel = Cache.questionMaster.get(questionId) as CourseQuestionsModel?
                            if (questionsModel != null) {
                                for (answersModel in questionsModel.answers as ArrayList<AnswersModel>) {
                                    if (answersModel.id == answerId) {
                                        (questionsModel.answers as ArrayList<AnswersModel>).remove(answersModel)
                                        questionsModel.ansCount = questionsModel.answers.size
                                        break
                                    }
                                }
                            }

                            // The temporary list is scanned in full; every question with
                            // questionId is checked, and at most one matching answer is removed
                            // from each.
                            for (questionsModel2 in Cache.tempCourseQuestionList as ArrayList<CourseQuestionsModel>) {
                                if (questionsModel2!!.id == questionId) {
                                    for (answersModel in questionsModel2.answers as ArrayList<AnswersModel>) {
                                        if (answersModel.id == answerId) {
                                            (questionsModel2.answers as ArrayList<AnswersModel>).remove(answersModel)
                                            questionsModel2.ansCount = questionsModel2.answers.size
                                            break
                                        }
                                    }
                                }
                            }
                        }
                        // Sent whether or not the response was null, so QuestionDetailsFragment
                        // reloads either way.
                        mHandler.sendMessage(mHandler.obtainMessage(1, transaction.requestType, 3))
                    }
                    // Flagging a review: the review id is requestParam[2]. Unlike 625, the user's
                    // own rating fields and averageRating are left as they are; only the review is
                    // removed and the two counts are recounted.
                    630 -> {
                        ProgressDialogHandler.dismiss(instance.get(), "Flag Review")
                        if (transaction.mResponse.response != null) {
                            val innerList = Cache.learnMasterMap.get(courseId) as LearnModel?
                            val review_id = transaction.requestParam[2]

                            for (reviewsModel in innerList!!.reviews as ArrayList<ReviewsModel>) {
                                if (reviewsModel!!.id == review_id) {
                                    innerList.reviews.remove(reviewsModel)
                                    innerList.totalUserRatings = innerList.reviews.size
                                    innerList.reviewsCount = innerList.reviews.size
                                    break
                                }
                            }

                            for (reviewsModel in Cache.tempReviewsList as ArrayList<ReviewsModel>) {
                                if (reviewsModel.id == review_id) {
                                    Cache.tempReviewsList.remove(reviewsModel)
                                    break
                                }
                            }

                            // Posted only for a non-null response; handleUI then sets
                            // isReviewDeleted and reloads ReviewsFragment.
                            mHandler.sendMessage(mHandler.obtainMessage(1, transaction.requestType, 3))
                        }
                    }
                    else -> super.cacheModified(transaction)
                }
            }
        }

        Log.d(TAG, "cacheModified() : END")
        return result
    }

    /**
     * Handles only what == 1 messages from cacheModified; anything else goes to the base class.
     * Each case acts only when the visible fragment is the type that made the request, so a result
     * for another screen is dropped.
     */
    override fun handleUI(message: Message?) {
        if (message != null) {
            if (message.what == 1) {
                when (message.arg1) {
                    601 -> {
                        // For list loads, a toast appears only on error. The list is reloaded on
                        // success and on error alike, and a Boolean obj on success sets isGotZero
                        // first.
                        if (message.arg2 == 4 && message.obj != null) MAToast.makeText(this, message.obj.toString(), Toast.LENGTH_SHORT)
                        val fragment = fragment
                        if (fragment is ReviewsFragment) {
                            if (message.arg2 == 3 && message.obj is Boolean) {
                                fragment.isGotZero = (message.obj as Boolean)
                            }
                            fragment.setListData(true)
                        }
                    }
                    603 -> {
                        if (message.arg2 == 4 && message.obj != null) MAToast.makeText(this, message.obj.toString(), Toast.LENGTH_SHORT)
                        val fragment1: Fragment? = fragment
                        if (fragment1 is QuestionAnswerFragment) {
                            if (message.arg2 == 3 && message.obj is Boolean) {
                                fragment1.isGotZero = (message.obj as Boolean)
                            }
                            fragment1.setListData(true)
                        }
                    }
                    605 -> {
                        // The message is toasted whatever the outcome; on error (4) the activity
                        // stays open, and any other result finishes it.
                        if (message.obj != null) MAToast.makeText(this, message.obj.toString(), Toast.LENGTH_SHORT)
                        if (message.arg2 != 4) {
                            isActivityPerformed = true
                            finish()
                        }
                    }
                    633 -> {
                        if (message.obj != null) MAToast.makeText(this, message.obj.toString(), Toast.LENGTH_SHORT)
                        if (message.arg2 != 4) {
                            isActivityPerformed = true
                            finish()
                        }
                    }
                    607 -> {
                        if (message.arg2 == 4 && message.obj != null)
                            MAToast.makeText(this, message.obj.toString(), Toast.LENGTH_SHORT)
                        val fragment = fragment
                        if (fragment is OngoingCourseFragment) {
                            if (message.arg2 == 3 && message.obj is Boolean) {
                                // OngoingCourseFragment takes the flag through setGotZero, where
                                // the other fragments take a property.
                                fragment.setGotZero(message.obj as Boolean)
                            }
                            fragment.setListData(true)
                        }
                    }
                    608 -> {
                        if (message.arg2 == 4 && message.obj != null) MAToast.makeText(this, message.obj.toString(), Toast.LENGTH_SHORT)
                        val fragment = fragment
                        if (fragment is CompletedCourseFragment) {
                            if (message.arg2 == 3 && message.obj is Boolean) {
                                fragment.isGotZero = (message.obj as Boolean)
                            }
                            fragment.setListData(true)
                        }
                    }
                    // Reloads only when arg2 is not 3 and an obj is attached, which matches the
                    // error path; a success posts arg2 3 and leads to no reload here.
                    626, 627, 628, 629 -> if (message.arg2 != 3 && message.obj != null) {
                        val fragment = fragment
                        if (fragment is ReviewsFragment) {
                            fragment.setListData(true)
                        }
                    }
                    // Same rule for these request types, applied to QuestionAnswerFragment.
                    635, 636, 637, 638 -> if (message.arg2 != 3 && message.obj != null) {
                        val fragment = fragment
                        if (fragment is QuestionAnswerFragment) {
                            fragment.setListData(true)
                        }
                    }
                    643 -> {
                        if (message.obj != null) MAToast.makeText(this, message.obj.toString(), Toast.LENGTH_SHORT)
                        if (message.arg2 != 4) {
                            isActivityPerformed = true
                            finish()
                        }
                    }
                    // On success, QuestionDetailsFragment is reloaded from the cache that
                    // cacheModified has just changed.
                    634, 639, 640 -> if (message.arg2 == 3) {
                        val fragment = fragment
                        if (fragment is QuestionDetailsFragment) {
                            fragment.setListData()
                        }
                    }
                    625, 630 -> if (message.arg2 == 3) {
                        val fragment = fragment
                        if (fragment is ReviewsFragment) {
                            // The flag is set only when ReviewsFragment is the visible fragment,
                            // and handleBack reports it to the caller.
                            isReviewDeleted = true
                            fragment.setListData(true)
                        }
                    }
                    644 -> if (message.arg2 == 3) {
                        // The deleted question is gone from the cache, so the activity finishes no
                        // matter which fragment is shown.
                        isActivityPerformed = true
                        finish()
                    }
                    else -> super.handleUI(message)
                }
            } else super.handleUI(message)
        }
    }

    /**
     * Handles the more-action button that onCreate adds for question details; any other view or
     * tag goes to the base class.
     */
    override fun onClick(v: View) {
        if (v.id == R.id.image_action_btn) {
            if (Utility.getViewTag(v) == R.drawable.more_action) {
                var listArray: IntArray
                // The "!!" requires questionMaster to hold questionId. The author, where
                // quesAuthorID equals Engage.felixId, gets Edit and Delete; anyone else who sees
                // the button gets Delete only.
                val item: CourseQuestionsModel = Cache.questionMaster.get(questionId)!! as CourseQuestionsModel
                listArray = if (item.quesAuthorID.equals(Engage.felixId)) {
                    intArrayOf(R.string.str_edit, R.string.str_delete)
                } else {
                    intArrayOf(R.string.str_delete)
                }
                // The string resource ids in listArray come back as item view tags, which
                // MoreOptionsClickListener switches on.
                moreOptionsPopup = UiUtility.showMoreOptionsAsPopup(listArray, instance.get(), MoreOptionsClickListener(), getString(R.string.str_mark_everything_as_read))
                // The popup is anchored top-right. Its x offset is arrow_padding, and its y offset
                // is half the header height plus arrow_padding, each cut to Int. For example, a
                // 112px header and 16px padding give y = 56 + 16 = 72.
                moreOptionsPopup.showAtLocation(findViewById<View>(R.id.image_action_btn),
                    Gravity.TOP or Gravity.RIGHT,
                    (resources.getDimension(R.dimen.arrow_padding)).toInt(),
                    (resources.getDimension(R.dimen.headerbar_height) / 2).toInt() + (resources.getDimension(R.dimen.arrow_padding)).toInt())
            } else super.onClick(v)
        } else super.onClick(v)
    }

    /**
     * Reads the ids and the tag from the intent, builds the toolbar, and commits exactly one
     * fragment chosen by the tag. courseId goes into every fragment's arguments; the other ids are
     * added only for the screens that use them.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Set before anything else, because the toolbar, the dialogs and cacheModified all read
        // instance.get().
        instance = WeakReference(this)
        setContentView(R.layout.activity_question_review)
        val intent = intent
        courseId = intent.getStringExtra("courseId")
        questionId = intent.getStringExtra("questionId")
        answerId = intent.getStringExtra("answerID")
        val msgComment = intent.getStringExtra("msgComment")
        fragmentTag = intent.getStringExtra("tag")
        headerBar = MAToolBar(instance.get(), toolbar)
        // The toolbar starts with no action views; only the details and editor branches add any.
        headerBar.removeAllActionViews()
        val fragmentData = Bundle()
        fragmentData.putString("courseId", courseId)
        // The fragment is committed under fragmentTag so the fragment property can find it later.
        // Any tag not listed here, null included, falls to QuestionAnswerFragment.
        when (fragmentTag) {
            "QuestionDetailsFragment" -> {
                fragmentData.putString("questionId", questionId)
                fragmentData.putString("msgComment", msgComment)
                val questionFragment: Fragment = QuestionDetailsFragment()
                questionFragment.arguments = fragmentData
                supportFragmentManager.beginTransaction().replace(R.id.container, questionFragment, fragmentTag).commit()
                updateHeaderTitle("")
                // The "!!" requires the question to be cached. The more-action button is shown to
                // the author or to an admin, and onClick then limits what each of them can choose.
                val item: CourseQuestionsModel = Cache.questionMaster.get(questionId)!! as CourseQuestionsModel
                if (item.quesAuthorID.equals(Engage.felixId) || Engage.isAdmin) {
                    headerBar.setTextAwesomeButtonAction(R.drawable.more_action, R.string.far_fa_ellipsis_v, instance.get())
                }
            }
            "QuestionAnswerEditFragment" -> {
                // fragment1 is passed to setLastActionTextBtn below as the target of the save
                // button.
                val fragment1 = QuestionAnswerEditFragment()
                fragment1.arguments = fragmentData
                supportFragmentManager.beginTransaction().replace(R.id.container, fragment1, fragmentTag).commit()
                var title: String
                val subTag = intent.getStringExtra("subTag")
                fragmentData.putString("questionId", questionId)
                fragmentData.putString("answerID", answerId)
                fragmentData.putString("subTag", subTag)
                fragmentData.putString("msgComment", msgComment)
                // subTag picks the title: "EDIT_ANSWER" and "EDIT_QUESTION" have their own titles,
                // and anything else, null included, gets the submit-answer title.
                title = when (subTag) {
                    "EDIT_ANSWER" -> {
                        getString(R.string.edit_answer)
                    }
                    "EDIT_QUESTION" -> {
                        getString(R.string.str_edit_question)
                    }
                    else -> {
                        getString(R.string.str_submit_answer)
                    }
                }
                headerBar.setLastActionTextBtn(R.string.save_txt, getString(R.string.save_txt), fragment1)
                // The save button's text becomes the done string for every subTag except
                // "EDIT_QUESTION".
                if (subTag != "EDIT_QUESTION") {
                    val button = headerBar.getActionBtnTextByTag(R.string.save_txt)
                    button.text = getString(R.string.done)
                }
                // Uses the four-argument form here instead of updateHeaderTitle.
                headerBar.setActivityName(title, instance.get(), true, true)
            }
            "CompletedCourseFragment" -> {
                val completedCourseFragment: Fragment = CompletedCourseFragment()
                completedCourseFragment.arguments = fragmentData
                supportFragmentManager.beginTransaction().replace(R.id.container, completedCourseFragment, fragmentTag).commit()
                val completedCoursesStr = getString(R.string.completed)
                updateHeaderTitle(completedCoursesStr)
            }
            "OngoingCourseFragment" -> {
                val ongoingCourseFragment: Fragment = OngoingCourseFragment()
                ongoingCourseFragment.arguments = fragmentData
                supportFragmentManager.beginTransaction().replace(R.id.container, ongoingCourseFragment, fragmentTag).commit()
                val ongoingCourses = java.lang.String.format(getString(R.string.ongoing_course_count), "")
                updateHeaderTitle(ongoingCourses)
            }
            "ReviewsFragment" -> {
                val reviewsFragment: Fragment = ReviewsFragment()
                reviewsFragment.arguments = fragmentData
                supportFragmentManager.beginTransaction().replace(R.id.container, reviewsFragment, fragmentTag).commit()
                val reviews = getString(R.string.str_reviews)
                updateHeaderTitle(reviews)
            }
            else -> {
                val fragment: Fragment = QuestionAnswerFragment()
                fragment.arguments = fragmentData
                supportFragmentManager.beginTransaction().replace(R.id.container, fragment, fragmentTag).commit()
                val questionAnswersStr = getString(R.string.str_questions_answers)
                updateHeaderTitle(questionAnswersStr)
            }
        }
    }

    /**
     * The back key is consumed (true), so handleBack alone decides whether the screen closes.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        return if (keyCode == KeyEvent.KEYCODE_BACK) {
            handleBack()
            true
        } else super.onKeyDown(keyCode, event)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The home button runs the same back logic, but super's result is still returned for every
        // item.
        if (item.itemId == android.R.id.home) {
            handleBack()
        }
        return super.onOptionsItemSelected(item)
    }


    /**
     * Link clicks inside text views arrive here as ACTION_VIEW intents whose
     * Browser.EXTRA_APPLICATION_ID is this app's package name. Those are offered to the linkify
     * handler first, and one it handles is not started normally.
     */
    override fun startActivity(intent: Intent?) {
        var flag = false
        // The "!!" requires a non-null intent.
        if (TextUtils.equals(intent!!.action, Intent.ACTION_VIEW)) {
            val packageNameWithScheme = intent.getStringExtra(Browser.EXTRA_APPLICATION_ID)
            val applicationContext = applicationContext
            if (TextUtils.equals(applicationContext.packageName, packageNameWithScheme)) {
                flag = LinkifyWithMangoApps(instance.get(), intent).handleLinkifyText()
                if (flag) {
                    // A link handled in the app counts as an action performed, in the same way a
                    // finish does in handleBack.
                    isActivityPerformed = true
                }
            }
        }
        if (!flag) {
            // Falls through to the normal start only while the weak reference still holds the
            // activity.
            if (instance.get() != null) {
                super.startActivity(intent)
            }
        }
    }

    /**
     * An inner class, so it can read the activity's fragment and instance. Edit hands over to
     * QuestionDetailsFragment.handleEditQuestion; Delete opens a confirmation dialog whose yes
     * button runs DeleteQuestionClickListener with this activity and the dialog.
     */
    private inner class MoreOptionsClickListener : AdapterView.OnItemClickListener {
        override fun onItemClick(parent: AdapterView<*>, view: View, position: Int, id: Long) {
            if (parent.id == R.id.more_option_list) {
                when (view.tag as Int) {
                    R.string.str_edit -> {
                        val fragment = fragment
                        if (fragment is QuestionDetailsFragment) {
                            fragment.handleEditQuestion()
                        }
                    }
                    R.string.str_delete -> {
                        // The prompt is the are-you-sure text, a space, the question label
                        // lowercased in the default locale, and a question mark.
                        val messageDialog = (getString(R.string.delete_alert_are_you_sure_you) + " " + getString(R.string.str_question).lowercase(Locale.getDefault()) + "?")
                        val dialog: AppCompatDialog = UiUtility.getDialogBox(instance.get(), instance.get(), getString(R.string.str_delete), messageDialog)
                        dialog.setTitle(R.string.str_delete)
                        // The "!!" calls require the dialog layout to contain both buttons; the no
                        // button only dismisses the dialog.
                        dialog.findViewById<View>(R.id.signout_yes_btn_id)!!.setOnClickListener(DeleteQuestionClickListener(this@QuestionReviewActivity, dialog))
                        dialog.findViewById<View>(R.id.signout_no_btn_id)!!.setOnClickListener(DialogDismissClickListener(dialog))
                        dialog.setCancelable(true)
                        dialog.show()
                    }
                }
                // The popup is closed after any item click on the more-options list, whichever
                // option was chosen.
                moreOptionsPopup.dismiss()
            }
        }
    }

    companion object {
        /**
         * Tag for the log lines written at the start and end of cacheModified.
         */
        const val TAG = "QuestionReviewActivity"
    }
}
