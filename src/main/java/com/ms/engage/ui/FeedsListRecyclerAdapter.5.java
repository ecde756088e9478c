package com.ms.engage.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.ms.engage.Cache.ConfigurationCache;
import com.ms.engage.Cache.Feed;
import com.ms.engage.Engage;
import com.ms.engage.R;
import com.ms.engage.R.ViewIds;
import com.ms.engage.utils.KUtility;
import com.ms.engage.utils.TimeUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.PressEffectHelper;

import im.ene.toro.CacheManager;

import java.lang.ref.SoftReference;

@SuppressLint("InflateParams")
public class FeedsListRecyclerAdapter extends RecyclerView.Adapter implements CacheManager {

    private boolean hasFooterBadge;
    /**
     * contextRef.get() is used below without a null check, so the context must still be reachable
     * whenever rows are bound.
     */
    private SoftReference contextRef;
    private View.OnClickListener itemClickListener;
    private Resources resources;

    private void bindQuizViews(LinearLayout player_layout, RelativeLayout quiz_result_layout,
                               TextView no_of_question_text, TextView quiz_action_text,
                               RelativeLayout quiz_bottom_layout, LinearLayout quiz_details_layout, Feed bind) {
        // Rows are recycled, so every branch sets each view's visibility itself. Categories other
        // than 19, 20 and 23 hide the whole quiz area and return, so no state is left over from an
        // earlier row.
        if (bind.intCategory != 19 && bind.intCategory != 20 && bind.intCategory != 23){
            player_layout.setVisibility(View.GONE);
            quiz_result_layout.setVisibility(View.GONE);
            no_of_question_text.setVisibility(View.GONE);
            quiz_action_text.setVisibility(View.GONE);
            quiz_bottom_layout.setVisibility(View.GONE);
            quiz_details_layout.setVisibility(View.GONE);
            return;
        }
        boolean isTestQuiz = Utility.isTestQuiz(bind);
        // Category 19 uses the quiz name. Categories 20 and 23 use the survey name.
        String quizSingularName = bind.intCategory == 19 ? ConfigurationCache.QuizSingularName : ConfigurationCache.SurveySingularName;
        if (isTestQuiz || bind.isquizMandatory || bind.isAnonymousQuizSurvey) {
            player_layout.setVisibility(View.VISIBLE);
            if (bind.isquizMandatory){
                ((TextView) player_layout.findViewById(ViewIds.quiz_text1)).setText(R.string.mandatory_quiz);
                player_layout.findViewById(ViewIds.quiz_text1).setVisibility(View.VISIBLE);
            }else {
                player_layout.findViewById(ViewIds.quiz_text1).setVisibility(View.GONE);
            }
            if (isTestQuiz) {
                ((TextView) player_layout.findViewById(ViewIds.quiz_text2))
                        .setText(String.format(((Context) contextRef.get()).getString(R.string.test_quiz), quizSingularName));
                player_layout.findViewById(ViewIds.quiz_text2).setVisibility(View.VISIBLE);
            } else
                player_layout.findViewById(ViewIds.quiz_text2).setVisibility(View.GONE);

            if (bind.intCategory == 20 && bind.isAnonymousQuizSurvey) {
                player_layout.findViewById(ViewIds.quiz_text3).setVisibility(View.VISIBLE);
            } else player_layout.findViewById(ViewIds.quiz_text3).setVisibility(View.GONE);

        }
        else player_layout.setVisibility(View.GONE);

        quiz_result_layout.setVisibility(View.VISIBLE);
        // The lowercase form is used inside sentences. Button labels keep the configured casing.
        final String quizSingularName2 = quizSingularName.toLowerCase();
        quiz_result_layout.setBackgroundResource(R.color.quiz_feed_list_bg);
        quiz_result_layout.findViewById(ViewIds.quiz_image).setVisibility(View.VISIBLE);
        quiz_result_layout.findViewById(ViewIds.quiz_fontawsome_image).setVisibility(View.GONE);

        // Category 23 returns early with a fixed "read full message" button and a cleared count
        // text. It also sets quiz_text1 even when player_layout was hidden above.
        if (bind.intCategory == 23) {
            quiz_result_layout.findViewById(ViewIds.quiz_image).setVisibility(View.GONE);
            quiz_result_layout.findViewById(ViewIds.quiz_fontawsome_image).setVisibility(View.VISIBLE);
            quiz_result_layout.setBackgroundResource(android.R.color.transparent);
            quiz_result_layout.setVisibility(View.VISIBLE);
            quiz_action_text.setText(R.string.str_read_full_msg);
            quiz_action_text.setBackgroundResource(R.drawable.quiz_feed_result_bg);
            quiz_action_text.setTextColor(((Context) this.contextRef.get()).getResources().getColor(R.color.black));
            ((TextView) player_layout.findViewById(ViewIds.quiz_text1)).setText(R.string.mandatory_quiz);
            player_layout.findViewById(ViewIds.quiz_text1).setVisibility(View.VISIBLE);
            quiz_action_text.setVisibility(View.VISIBLE);
            no_of_question_text.setVisibility(View.VISIBLE);
            // Clears any question count left on this recycled view.
            no_of_question_text.setText("");
            return;
        } else if (bind.intCategory == 20) {
            ((ImageView) quiz_result_layout.findViewById(ViewIds.quiz_image)).setImageResource(R.drawable.survey_icon);
        } else {
            ((ImageView) quiz_result_layout.findViewById(ViewIds.quiz_image)).setImageResource(R.drawable.quiz_icon);
        }
        int i = bind.noOfQuestions;

        if (i != 0) {
            no_of_question_text.setVisibility(View.VISIBLE);
            // The singular label is used only when there is exactly one question.
            no_of_question_text.setText(i + " " +
                    (bind.noOfQuestions == 1 ? ((Context) this.contextRef.get()).getString(R.string.str_question) : ((Context) this.contextRef.get()).getString(R.string.str_questions)));
        } else no_of_question_text.setVisibility(View.GONE);
        quiz_action_text.setVisibility(View.VISIBLE);

        if (!bind.quizUserNameList.isEmpty()) {
            quiz_bottom_layout.setVisibility(View.VISIBLE);
            String finalString = "";

            // Anonymous surveys show only a participant total and never the names. The row cannot
            // be clicked.
            if (bind.intCategory == 20 && bind.isAnonymousQuizSurvey) {
                int totalParticipants = bind.quizUserNameList.size();
                if(bind.hidden_player_count != null && !bind.hidden_player_count.isEmpty()) {
                    // Integer.parseInt throws NumberFormatException unless hidden_player_count is
                    // numeric. Example: 3 listed users plus "2" gives 5, so the plural wording is
                    // used.
                    totalParticipants += Integer.parseInt(bind.hidden_player_count);
                }
                if(totalParticipants == 1) {
                    finalString = "<b>" + totalParticipants + " " + this.resources.getString(R.string.str_user) +
                            "</b>" + " " + this.resources.getString(R.string.str_has_taken) + " " + quizSingularName2;

                } else {
                    finalString = "<b>" + totalParticipants + " " + this.resources.getString(R.string.str_users) +
                            "</b>" + " " +this.resources.getString(R.string.str_have_taken) + " " + quizSingularName2;
                }

                // Clears any listener that a non-anonymous row left on this recycled view.
                quiz_bottom_layout.setOnClickListener(null);
            } else {
                String userNames = "<b>" + TextUtils.join(", ", bind.quizUserNameList) + "</b>";

                // Here only an empty string or "0" counts as no hidden players. Any other value is
                // shown as an extra count after the names.
                if (bind.hidden_player_count.isEmpty() || bind.hidden_player_count.equals("0")) {
                    if (bind.quizUserNameList.size() == 1) {
                        finalString = userNames + " " + this.resources.getString(R.string.str_has_taken) + " " + quizSingularName2;
                    } else {
                        finalString = userNames + " " + this.resources.getString(R.string.str_have_taken) + " " + quizSingularName2;
                    }
                } else {
                    finalString = userNames + " " + this.resources.getString(R.string.str_and) + " " +
                            "<b>" + bind.hidden_player_count + (bind.hidden_player_count.equals("1")
                            ? (" " + (this.resources.getString(R.string.other)))
                            : (" " + (this.resources.getString(R.string.others)) + "</b>" + " " + this.resources.getString(R.string.str_have_taken) + " " + quizSingularName2));
                }
                // The tag holds the feed id next to the listener that opens the participants.
                quiz_bottom_layout.setTag(bind.id);
                quiz_bottom_layout.setOnClickListener(new MultiTypeClickListener(this, bind, 1));
            }
            ((TextView) quiz_bottom_layout.findViewById(ViewIds.quiz_players_txt)).setText(KUtility.INSTANCE.fromHtml(finalString));
        } else
            quiz_bottom_layout.setVisibility(View.GONE);

        int userQuizStatus = 0;
        String status = "";

        // The isQuizCompleted values pick the button: -1 shows start, 0 shows resume, and 1 shows
        // the result (category 19 only). If fromUserId equals Engage.felixId, there is no button
        // unless it is a test quiz or category 20.
        if (bind.isQuizEnabled && bind.isQuizCompleted == -1 && (isTestQuiz || bind.intCategory == 20 || !bind.fromUserId.equals(Engage.felixId))) {
            userQuizStatus = 1;
            quiz_action_text.setText(String.format(((Context) this.contextRef.get()).getString(R.string.start_quiz), quizSingularName));
            quiz_action_text.setOnClickListener(new MediaItemClickListener(this, bind, 0));
            quiz_action_text.setTag(bind.id);
            quiz_action_text.setBackgroundColor(((Context) this.contextRef.get()).getResources().getColor(R.color.theme_color));
            quiz_action_text.setTextColor(((Context) this.contextRef.get()).getResources().getColor(R.color.white));
            PressEffectHelper.attach(quiz_action_text);
        } else if (bind.isQuizEnabled && bind.isQuizCompleted == 0 && (isTestQuiz || bind.intCategory == 20 || !bind.fromUserId.equals(Engage.felixId))) {
            userQuizStatus = 2;
            quiz_action_text.setOnClickListener(new MultiFeedClickListener(this, bind, 2));
            quiz_action_text.setTag(bind.id);
            quiz_action_text.setText(String.format(((Context) this.contextRef.get()).getString(R.string.str_resume_quiz), quizSingularName));
            quiz_action_text.setBackgroundColor(((Context) this.contextRef.get()).getResources().getColor(R.color.theme_color));
            quiz_action_text.setTextColor(((Context) this.contextRef.get()).getResources().getColor(R.color.white));
            PressEffectHelper.attach(quiz_action_text);
        } else if (bind.intCategory == 19 && bind.isQuizCompleted == 1 && (isTestQuiz || !bind.fromUserId.equals(Engage.felixId))) {
            userQuizStatus = 3;
            quiz_action_text.setText(R.string.view_my_result);
            quiz_action_text.setOnClickListener(new MultiActionClickListener3(this, bind, 2));
            quiz_action_text.setTag(bind.id);
            quiz_action_text.setBackgroundResource(R.drawable.quiz_feed_result_bg);
            quiz_action_text.setTextColor(((Context) this.contextRef.get()).getResources().getColor(R.color.theme_color));
            PressEffectHelper.attach(quiz_action_text);
        } else quiz_action_text.setVisibility(View.GONE);


        boolean isQuizDetailsNeeded = false;
        if (bind.strippedDesc != null && !bind.strippedDesc.isEmpty()) {
            quiz_details_layout.findViewById(ViewIds.quiz_desc_text).setVisibility(View.VISIBLE);
            ((TextView) quiz_details_layout.findViewById(ViewIds.quiz_desc_text)).setText(KUtility.INSTANCE.fromHtml(bind.strippedDesc));
            isQuizDetailsNeeded = true;
        }else{
            quiz_details_layout.findViewById(ViewIds.quiz_desc_text).setVisibility(View.GONE);
        }

        // With no end date, an enabled quiz hides the date line, and a disabled one shows the
        // closed notice in its place.
        if(!bind.isEndDateEnabled || bind.expireOn == null || bind.expireOn.isEmpty()) {
            if(bind.isQuizEnabled) {
                quiz_details_layout.findViewById(ViewIds.quiz_end_date_text).setVisibility(View.GONE);
            }else {
                status = "<font color='0xff1d1d'>" + String.format("<i>" + this.resources.getString(R.string.quiz_closed), quizSingularName2)
                        + "</font></i>";
                quiz_details_layout.findViewById(ViewIds.quiz_end_date_text).setVisibility(View.VISIBLE);
                ((TextView) quiz_details_layout.findViewById(ViewIds.quiz_end_date_text)).setText(KUtility.INSTANCE.fromHtml(status));
                isQuizDetailsNeeded = true;
            }
        }
        else {
            if (!bind.isQuizEnabled) {
                status = "<font color='0xff1d1d'>" + String.format("<i>" + this.resources.getString(R.string.quiz_closed), quizSingularName2)
                        + "</font></i>";
            } else {
                status = String.format("<i>" + this.resources.getString(R.string.quiz_closes), quizSingularName) + "</i>"
                        + " " + TimeUtility.formatTimeOfFeedToString(Long.parseLong(bind.expireOn));
            }
            quiz_details_layout.findViewById(ViewIds.quiz_end_date_text).setVisibility(View.VISIBLE);
            ((TextView) quiz_details_layout.findViewById(ViewIds.quiz_end_date_text)).setText(KUtility.INSTANCE.fromHtml(status));
            isQuizDetailsNeeded = true;
        }

        // This depends on the action button's visibility set above, so it must run after the
        // button branches.
        if(quiz_action_text.getVisibility() == View.VISIBLE) {
            quiz_details_layout.findViewById(ViewIds.quiz_status_text).setVisibility(View.VISIBLE);
            status = "<i>" + this.resources.getString(R.string.str_your_status) + " ";

            if(bind.isQuizCompleted == -1 && userQuizStatus == 1) {
                status = status + this.resources.getString(R.string.str_not_yet_taken) + " " + quizSingularName2 + "</i>";
            } else if(userQuizStatus == 2) {
                // This shows progress, for example answeredCount 3 and noOfQuestions 10 give
                // "3/10" followed by the answered label.
                status = status + bind.answeredCount + "/" + bind.noOfQuestions + " " + this.resources.getString(R.string.str_questions_answered) + "</i>";
            } else if(userQuizStatus == 3) {
                // If takenOn is missing, only the status prefix is shown.
                if(bind.takenOn != null && !bind.takenOn.isEmpty()) {
                    status = status + this.resources.getString(R.string.str_you_took) + " " + quizSingularName2 + " " + this.resources.getString(R.string.str_on)
                            + " " + TimeUtility.formatTimeOfFeedToString(Long.parseLong(bind.takenOn)) + "</i>";
                }
            }
            ((TextView) quiz_details_layout.findViewById(ViewIds.quiz_status_text)).setText(KUtility.INSTANCE.fromHtml(status));
            isQuizDetailsNeeded = true;
        }else{
            quiz_details_layout.findViewById(ViewIds.quiz_status_text).setVisibility(View.GONE);
        }

        if(bind.intCategory == 20 && bind.isQuizCompleted == 1) {
            quiz_details_layout.findViewById(ViewIds.quiz_status_text).setVisibility(View.VISIBLE);
            status = "<i>" + this.resources.getString(R.string.str_your_status) + " ";
            if(bind.takenOn != null && !bind.takenOn.isEmpty()) {
                status = status + this.resources.getString(R.string.str_you_took) + " " + quizSingularName2 + " " + this.resources.getString(R.string.str_on) + " " + TimeUtility.formatTimeOfFeedToString(Long.parseLong(bind.takenOn)) + "</i>";
            }
            ((TextView) quiz_details_layout.findViewById(ViewIds.quiz_status_text)).setText(KUtility.INSTANCE.fromHtml(status));
            isQuizDetailsNeeded = true;
        }

        // The details block is shown only if at least one of description, date or status was
        // filled in.
        if(isQuizDetailsNeeded)
            quiz_details_layout.setVisibility(View.VISIBLE);
        else
            quiz_details_layout.setVisibility(View.GONE);



    }


    /**
     * Only positive counts show an icon. The first visible icon of a row has no margin, and later
     * ones get a -20 px left margin.
     */
    private  void bindReactionIcon(int reactionVal, View view, Feed bind){
        if (reactionVal > 0) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();

            if(!hasFooterBadge) {
                params.setMargins(0,0,0,0);
                hasFooterBadge = true;
            }else
                params.setMargins(-20,0,0,0);

            // The tag holds the whole Feed, so itemClickListener can read it.
            view.setTag(bind);
            view.setVisibility(View.VISIBLE);
            view.setOnClickListener(itemClickListener);
            // The params object is changed in place and then set again so the new margins take
            // effect.
            view.setLayoutParams(params);
        } else
            view.setVisibility(View.GONE);
    }

    /*To bind reaction layout with the value*/
    private void bindReactionLayout(RelativeLayout reaction_layout, Object object) {
        Feed bindValue = (Feed) object;
        int category_id = bindValue.intCategory;
        // These category ids choose how the reaction footer looks.
        final int POST_ID = 6, GROUP_ID = 3,FILE_ID = 22, STATUS_ID = 4;

        reaction_layout.setVisibility(View.VISIBLE);
        // Categories 6 and 3 keep only the divider and never show reactions.
        if(category_id == POST_ID || category_id == GROUP_ID){
            reaction_layout.findViewById(ViewIds.feed_reaction_layout).setVisibility(View.GONE);
            reaction_layout.findViewById(ViewIds.divider_feed_reaction).setVisibility(View.VISIBLE);
        }else if(category_id == FILE_ID){
            // Category 22 hides the whole footer.
            reaction_layout.setVisibility(View.GONE);
        }
        else if(category_id == STATUS_ID || bindValue.isAcked ) {
            if(bindValue.likeCount == 0){
                reaction_layout.setVisibility(View.GONE);
            }
            reaction_layout.findViewById(ViewIds.feed_reaction_layout).setVisibility(View.GONE);
            reaction_layout.findViewById(ViewIds.divider_feed_reaction).setVisibility(View.GONE);

        }
        else if(bindValue.likeCount == 0
                && bindValue.superlikeCount == 0
                && bindValue.hahaCount == 0
                && bindValue.yayCount == 0
                && bindValue.wowCount == 0
                && bindValue.sadCount == 0 ){

            reaction_layout.findViewById(ViewIds.feed_reaction_layout).setVisibility(View.GONE);
            reaction_layout.findViewById(ViewIds.divider_feed_reaction).setVisibility(View.GONE);
            // With no reactions, the footer is kept only for comments, and quizzes or surveys (19,
            // 20) keep it only when they are test quizzes.
            if(bindValue.commentCount == 0 )
                reaction_layout.setVisibility(View.GONE);
            else if((bindValue.intCategory == 19 || bindValue.intCategory == 20) && !Utility.isTestQuiz(bindValue))
                reaction_layout.setVisibility(View.GONE);
        }else {
            // Must come before the icon calls below so this row's first icon starts at zero
            // margin.
            hasFooterBadge = false;
            reaction_layout.findViewById(ViewIds.feed_reaction_layout).setVisibility(View.VISIBLE);
            reaction_layout.findViewById(ViewIds.divider_feed_reaction).setVisibility(View.VISIBLE);

            bindReactionIcon(bindValue.likeCount,reaction_layout.findViewById(ViewIds.reaction_like_img), bindValue);
            bindReactionIcon(bindValue.superlikeCount,reaction_layout.findViewById(ViewIds.reaction_superlike_img), bindValue);
            bindReactionIcon(bindValue.hahaCount,reaction_layout.findViewById(ViewIds.reaction_haha_img), bindValue);
            bindReactionIcon(bindValue.wowCount,reaction_layout.findViewById(ViewIds.reaction_wow_img), bindValue);
            bindReactionIcon(bindValue.yayCount,reaction_layout.findViewById(ViewIds.reaction_yay_img), bindValue);
            bindReactionIcon(bindValue.sadCount,reaction_layout.findViewById(ViewIds.reaction_sad_img), bindValue);

            // The total adds all six reaction counts before formatting. For example, likes 4 and
            // haha 1 give 5.
            int count = bindValue.likeCount + bindValue.superlikeCount + bindValue.sadCount + bindValue.wowCount + bindValue.yayCount + bindValue.hahaCount;


            TextView text = (TextView) reaction_layout.findViewById(ViewIds.reaction_count_total);
            text.setTag(bindValue);
            text.setOnClickListener(itemClickListener);
            text.setText(Utility.formatTotalCount(count));
        }

        // This runs after every branch and can show the divider again that an earlier branch hid.
        // Comments on a non-test quiz or survey never bring it back.
        if(bindValue.commentCount != 0
                && ((bindValue.intCategory != 19 && bindValue.intCategory != 20) || Utility.isTestQuiz(bindValue))) {
            reaction_layout.findViewById(ViewIds.divider_feed_reaction).setVisibility(View.VISIBLE);
        }
    }
}
