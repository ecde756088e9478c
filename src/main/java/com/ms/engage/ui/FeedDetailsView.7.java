package com.ms.engage.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import app.common.base.FeedActionHost;
import com.ms.engage.Colors;
import com.ms.engage.Drawables;
import com.ms.engage.Engage;
import com.ms.engage.ResourceIds;
import com.ms.engage.Strings;
import com.ms.engage.callback.ActionCallback;
import com.ms.engage.callback.UpdateCallback;
import com.ms.engage.model.Feed;
import com.ms.engage.model.FeedComment;
import com.ms.engage.model.LikeStore;
import com.ms.engage.utils.CountUtils;
import com.ms.engage.utils.DateUtils;
import com.ms.engage.utils.FeedUtils;
import com.ms.engage.utils.HtmlUtils;
import com.ms.engage.widget.ViewStyler;
import com.ms.engage.widget.panel.PanelCallback;
import com.ms.engage.widget.piechart.PieChartCallback;
import com.ms.engage.widget.reactions.ReactionView;
import com.ms.engage.widget.recycler.EmptyRecyclerView;
import com.ms.engage.widget.recycler.RecyclerItemCallback;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Detail screen for a single feed item.
 */
@SuppressLint({"ResourceAsColor", "NewApi"})
public class FeedDetailsView extends BaseActivity
	implements View.OnClickListener, DialogInterface.OnCancelListener, View.OnFocusChangeListener, UpdateCallback, ActionCallback,
	ExpandableListView.OnChildClickListener, SwipeRefreshLayout.OnRefreshListener, PieChartCallback, RecyclerItemCallback,
	PanelCallback, ReactionView.ReactionListener {
	private WeakReference<FeedDetailsView> activityRef;
	Bundle extras ;
	private String feedId;
	private Dialog dialog;
	private boolean isConversation;

	private EmptyRecyclerView commentsRecycler;
	public Feed feed ;
	View rootView ;
	private boolean canManageQuiz;

	public static final int[] pieColors = {Colors.pie_c1, Colors.pie_c2, Colors.pie_c3, Colors.pie_c4, Colors.pie_c5, Colors.pie_c6,
		Colors.pie_c7, Colors.pie_c8, Colors.pie_c9, Colors.pie_c10};
	private boolean hasPendingUpdate = false ;
	private boolean areReactionsHidden;

	private void bindQuizInfo() {
		if (feed == null) return;
		// The category check ignores case, but the later "QZ" and "SU" branches compare exactly.
		if (feed.category == null || (!(feed.category.equalsIgnoreCase("QZ")) && !(feed.category.equalsIgnoreCase("SU")))) {
			return;
		}

		String fduetype = resolveFeedType(feed.category);
		// When the user can manage quizzes, the comments visibility is left unchanged.
		if(!canManageQuiz) {
			commentsRecycler.setVisibility(View.VISIBLE);
		}
		LinearLayout quizTypeLayout = (LinearLayout) rootView.findViewById(ResourceIds.quiz_type_layout);

		if(canManageQuiz || feed.isMandatory || feed.isAnonymous) {
			quizTypeLayout.setVisibility(View.VISIBLE);

			if(feed.isMandatory) {
				((TextView) quizTypeLayout.findViewById(ResourceIds.quiz_text1)).setText(Strings.mandatory_quiz);
				quizTypeLayout.findViewById(ResourceIds.quiz_text1).setVisibility(View.VISIBLE);
			}
			else {
				quizTypeLayout.findViewById(ResourceIds.quiz_text1).setVisibility(View.GONE);
			}
			if(canManageQuiz) {
				((TextView) quizTypeLayout.findViewById(ResourceIds.quiz_text2)).setText(String.format(activityRef.get().getString(Strings.test_quiz), fduetype));
				quizTypeLayout.findViewById(ResourceIds.quiz_text2).setVisibility(View.VISIBLE);
			}
			else {
				quizTypeLayout.findViewById(ResourceIds.quiz_text2).setVisibility(View.GONE);
			}

			if(feed.sourceType == 20 && feed.isAnonymous)
				quizTypeLayout.findViewById(ResourceIds.quiz_text3).setVisibility(View.VISIBLE);
			else
				quizTypeLayout.findViewById(ResourceIds.quiz_text3).setVisibility(View.GONE);
		}
		else
			quizTypeLayout.setVisibility(View.GONE);

		TextView quizCountView = (TextView) rootView.findViewById(ResourceIds.quiz_question_count_view);
		TextView quizActionBtn = (TextView) rootView.findViewById(ResourceIds.quiz_action_button);

		// quizStatus stays NOT_DEFINED when the button is hidden, so no status text is built.
		final int NOT_DEFINED = -1;
		final int UNATTEMPTED = 1;
		final int INCOMPLETE = 2;
		final int ATTEMPTED = 3;
		int quizStatus = NOT_DEFINED;

		if(feed.questionCount != 0) {
			quizCountView.setVisibility(View.VISIBLE);
			quizCountView.setText(feed.questionCount + " " + getString(feed.questionCount == 1 ? Strings.str_question : Strings.str_questions));
		}
		else {
			quizCountView.setVisibility(View.GONE);
		}

		// attemptStatus drives the button: -1 shows start, 0 shows resume, and 1 shows the result
		// view for quizzes only. Start and resume appear only if the user can manage quizzes,
		// sourceType is 20, or someone else sent the feed. The result branch does not accept
		// sourceType 20.
		if(feed.isOpen && feed.attemptStatus ==
			-1 && (canManageQuiz || feed.sourceType == 20 || !feed.senderId.equals(Engage.myUserId))) {
			quizActionBtn.setVisibility(View.VISIBLE);
			quizActionBtn.setText(String.format(getString(Strings.start_quiz), fduetype));
			quizActionBtn.setBackgroundColor(getResources().getColor(Colors.theme_color));
			quizActionBtn.setTextColor(getResources().getColor(Colors.white));
			quizActionBtn.setOnClickListener(v -> openQuiz(v, false, feed.category));
			quizActionBtn.setTag(feed.id);
			ViewStyler.style(quizActionBtn);
			quizStatus = UNATTEMPTED;
		}
		else if(feed.isOpen && feed.attemptStatus == 0 && (canManageQuiz || feed.sourceType == 20 || !feed.senderId.equals(Engage.myUserId))) {
			quizActionBtn.setVisibility(View.VISIBLE);
			quizActionBtn.setOnClickListener(v -> openQuiz(v, false, feed.category));
			quizActionBtn.setTag(feed.id);
			quizActionBtn.setBackgroundColor(getResources().getColor(Colors.theme_color));
			quizActionBtn.setTextColor(getResources().getColor(Colors.white));
			quizActionBtn.setText(String.format(getString(Strings.str_resume_quiz), fduetype));
			ViewStyler.style(quizActionBtn);
			quizStatus = INCOMPLETE;
		}
		else if(feed.category.equals("QZ") && feed.attemptStatus == 1 &&
			(canManageQuiz || !feed.senderId.equals(Engage.myUserId))) {
			quizActionBtn.setVisibility(View.VISIBLE);
			quizActionBtn.setText( Strings.view_my_result);

			quizActionBtn.setBackground(getResources().getDrawable(Drawables.quiz_feed_result_bg));
			quizActionBtn.setTextColor(getResources().getColor(Colors.theme_color));

			quizActionBtn.setOnClickListener(v-> openQuiz(v, true, feed.category));
			quizActionBtn.setTag(feed.id);
			ViewStyler.style(quizActionBtn);
			quizStatus = ATTEMPTED;
		}
		else {
			quizActionBtn.setVisibility(View.GONE);
		}

		LinearLayout quizDescLayout = (LinearLayout) rootView.findViewById(ResourceIds.quiz_desc_layout);
		boolean isDetailsLayoutVisible = false;

		if(feed.description != null && !feed.description.isEmpty()) {
			quizDescLayout.findViewById(ResourceIds.quiz_desc_text).setVisibility(View.VISIBLE);
			((TextView) quizDescLayout.findViewById(ResourceIds.quiz_desc_text)).setText(HtmlUtils.Compat.fromHtml(feed.description));
			isDetailsLayoutVisible = true;
		}
		else
			quizDescLayout.findViewById(ResourceIds.quiz_desc_text).setVisibility(View.GONE);

		// The lowercase form is used inside sentences, while fduetype is used where the type
		// starts a phrase.
		String quizOrSurveyText = fduetype.toLowerCase();

		if(feed.hasEndDate && feed.endDate != null && !feed.endDate.isEmpty()) {
			quizDescLayout.findViewById(ResourceIds.quiz_end_date_text).setVisibility(View.VISIBLE);

			String content;
			// A closed feed shows the closed text whether or not it has an end date.
			if(!feed.isOpen) {
				content = "<font color='0xff1d1d'>" + String.format("<i>" + getString(Strings.quiz_closed) + "</i></font>", quizOrSurveyText);
			} else {
				// endDate must be a numeric string here, or parseLong throws
				// NumberFormatException.
				long date = Long.parseLong(feed.endDate);
				String time = DateUtils.formatDate(date);
				content = String.format("<i>" + getString(Strings.quiz_closes) + "</i> ", fduetype) + time;
			}

			((TextView) quizDescLayout.findViewById(ResourceIds.quiz_end_date_text)).setText(HtmlUtils.Compat.fromHtml(content));
			isDetailsLayoutVisible = true;
		}
		else {
			if(feed.isOpen)
				quizDescLayout.findViewById(ResourceIds.quiz_end_date_text).setVisibility(View.GONE);
			else {
				quizDescLayout.findViewById(ResourceIds.quiz_end_date_text).setVisibility(View.VISIBLE);
				String content = "<font color='0xff1d1d'>" + String.format("<i>" + getString(Strings.quiz_closed) + "</i></font>", quizOrSurveyText);
				((TextView) quizDescLayout.findViewById(ResourceIds.quiz_end_date_text)).setText(HtmlUtils.Compat.fromHtml(content));
				isDetailsLayoutVisible = true;
			}
		}

		// Status text follows the action button, so a hidden button also hides the status. For
		// example, an incomplete quiz with answeredCount 3 and questionCount 5 reads "3/5
		// questions answered".
		if(quizActionBtn.getVisibility() == View.VISIBLE) {
			quizDescLayout.findViewById(ResourceIds.quiz_status_text).setVisibility(View.VISIBLE);

			String status = "<i>" + getString(Strings.str_your_status) + " ";
			if(feed.attemptStatus == -1 && quizStatus == UNATTEMPTED)
				status += getString(Strings.str_not_yet_taken) + quizOrSurveyText + "</i>";
			else if(quizStatus == INCOMPLETE)
				status += feed.answeredCount + "/" + feed.questionCount + " " + getString(Strings.str_questions_answered) + "</i>";
			else if(quizStatus == ATTEMPTED && (feed.takenOn != null && !feed.takenOn.isEmpty()))
				status += getString(Strings.str_you_took) + " " + quizOrSurveyText + " " + getString(Strings.str_on) + " " + DateUtils.formatDate(Long.parseLong(feed.takenOn)) + "</i>";

			((TextView) quizDescLayout.findViewById(ResourceIds.quiz_status_text)).setText(HtmlUtils.Compat.fromHtml(status));

			isDetailsLayoutVisible = true;
		}
		else {
			quizDescLayout.findViewById(ResourceIds.quiz_status_text).setVisibility(View.GONE);
		}

		// Survey text
		if(feed.category.equals("SU")) {
			if(feed.attemptStatus == 1) {
				quizDescLayout.findViewById(ResourceIds.quiz_status_text).setVisibility(View.VISIBLE);

				String status = "<i>" + getString(Strings.str_your_status) + " ";
				if(feed.takenOn != null && !feed.takenOn.isEmpty())
					status += getString(Strings.str_you_took) + " " + quizOrSurveyText + " " + getString(Strings.str_on) + " " + DateUtils.formatDate(Long.parseLong(feed.takenOn)) + "</i>";

				((TextView) quizDescLayout.findViewById(ResourceIds.quiz_status_text)).setText(HtmlUtils.Compat.fromHtml(status));
				isDetailsLayoutVisible = true;
			}
		}

		// The description block shows only if the description, end date or status line was filled.
		if(isDetailsLayoutVisible) quizDescLayout.setVisibility(View.VISIBLE);
		else 	quizDescLayout.setVisibility(View.GONE);

		RelativeLayout playersLayout = (RelativeLayout) rootView.findViewById(ResourceIds.quiz_players_layout);

		if(!feed.takerNames.isEmpty()) {
			playersLayout.setVisibility(View.VISIBLE);

			String userString = "";
			if(feed.isAnonymous) {
				// The anonymous count is the listed names plus otherTakersCount. For example, 2
				// names and "3" give 5 users. Integer.parseInt throws on a non-numeric count.
				int finalCount = feed.takerNames.size();
				if(feed.otherTakersCount != null && !feed.otherTakersCount.isEmpty())
					finalCount += Integer.parseInt(feed.otherTakersCount);

				userString =  finalCount == 1 ? "<b>" + finalCount + " " + getString(Strings.str_user) + "</b> " + getString(Strings.str_has_taken) + " " + quizOrSurveyText : "<b>" + finalCount + " " + getString(Strings.str_users) + "</b> " + getString(Strings.str_have_taken)  + " " + quizOrSurveyText;
			} else {
				userString = "<b>" + TextUtils.join(", ", feed.takerNames) + "</b>";
				// otherTakersCount is dereferenced without a null check on this path. With names
				// "A, B" and "1", it reads "A, B and 1 other has taken".
				if(!feed.otherTakersCount.isEmpty() && !feed.otherTakersCount.equals("0"))
					userString += " " + getString(Strings.str_and) + "<b> " + feed.otherTakersCount + (feed.otherTakersCount.equals("1") ? " " + getString(Strings.other).toLowerCase() : " " + getString(Strings.others)) + "</b> " + getString(Strings.str_has_taken);
				else
					userString += (feed.takerNames.size() == 1 ? " " + getString(Strings.str_has_taken) : " " + getString(Strings.str_have_taken)) + " ";
				userString += quizOrSurveyText;

				// Only the named, non-anonymous taker row opens the taker list.
				playersLayout.setTag(feed.id);
				playersLayout.setOnClickListener(v -> openQuizList(v, feed.category));
			}
			((TextView)playersLayout.findViewById(ResourceIds.quiz_players_txt)).setText(HtmlUtils.Compat.fromHtml(userString));
		}
		else
			playersLayout.setVisibility(View.GONE);
	}
	private void showLikeMembers(FeedComment comment) {
		// Nothing is launched when the shared like list is null. Otherwise the list is emptied
		// first.
		if(LikeStore.likeMembers !=null) {
			LikeStore.likeMembers.clear();
			Intent likeMembersIntent = new Intent(activityRef.get(), LikeMembersListView.class);
			likeMembersIntent.putExtra("commentId", comment.id);
			likeMembersIntent.putExtra("feedId", feedId);
			likeMembersIntent.putExtra("parentCommentId", comment.parentId);

			// The entries carry no labels, so their order is the only key: like, superlike, haha,
			// yay, wow, sad.
			ArrayList<String> likeCountList = new ArrayList<>();
			likeCountList.add(String.valueOf(comment.likeCount));
			likeCountList.add(String.valueOf(comment.superlikeCount));
			likeCountList.add(String.valueOf(comment.hahaCount));
			likeCountList.add(String.valueOf(comment.yayCount));
			likeCountList.add(String.valueOf(comment.wowCount));
			likeCountList.add(String.valueOf(comment.sadCount));

			likeMembersIntent.putStringArrayListExtra("reactionCount", likeCountList);
			// This passes the upvote string id when voteType is 1, and 0 otherwise.
			likeMembersIntent.putExtra("from", comment.voteType == 1 ? Strings.str_upvote : 0);
			likeMembersIntent.putExtra("inital_reaction_type", "Like");
			// The flag is set before startActivity so it is already true when this screen pauses.
			isChildLaunched = true;
			activityRef.get().startActivity(likeMembersIntent);
		}
	}

	private void openFeedMenu() {
		// The activity behind activityRef must be a FeedActionHost, or the cast throws
		// ClassCastException.
		FeedUtils.showFeedActions((FeedActionHost) activityRef.get(), feed, (Context) activityRef.get());
	}

	private void bindReactions() {
		rootView.findViewById(ResourceIds.like_count_layout).setVisibility(View.GONE);
		rootView.findViewById(ResourceIds.like_icon_view).setVisibility(View.VISIBLE);
		rootView.findViewById(ResourceIds.like_btn).setVisibility(View.VISIBLE);
		rootView.findViewById(ResourceIds.like_btn).setOnClickListener(activityRef.get());

		// When all six counts are zero the holder is hidden, and areReactionsHidden is left as it
		// was. Only the non-zero branch clears it.
		if (feed.likeCount==0 && feed.superlikeCount==0 && feed.hahaCount==0 &&
			feed.yayCount==0 && feed.wowCount==0 && feed.sadCount==0)
			rootView.findViewById(ResourceIds.reaction_view_holder).setVisibility(View.GONE);
		else {
			areReactionsHidden = false;
			rootView.findViewById(ResourceIds.reaction_view_holder).setVisibility(View.VISIBLE);
			rootView.findViewById(ResourceIds.feed_status_reaction_layout).setVisibility(View.VISIBLE);

			showBadge(feed.likeCount, rootView.findViewById(ResourceIds.reaction_like_img));
			showBadge(feed.hahaCount, rootView.findViewById(ResourceIds.reaction_haha_img));
			showBadge(feed.yayCount, rootView.findViewById(ResourceIds.reaction_yay_img));
			showBadge(feed.wowCount, rootView.findViewById(ResourceIds.reaction_wow_img));
			showBadge(feed.superlikeCount, rootView.findViewById(ResourceIds.reaction_superlike_img));
			showBadge(feed.sadCount, rootView.findViewById(ResourceIds.reaction_sad_img));

			// The total sums all six counts. For example, 3 likes and 2 haha give 5, which is then
			// formatted by CountUtils.
			int total = feed.likeCount+feed.superlikeCount+feed.sadCount+feed.wowCount+feed.yayCount+feed.hahaCount;
			TextView reactionsCountText = (TextView) rootView.findViewById(ResourceIds.reaction_count_total);
			reactionsCountText.setOnClickListener(activityRef.get());
			reactionsCountText.setText(CountUtils.formatCount(total));
		}
	}

}
