package com.ms.engage.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;
import androidx.recyclerview.widget.RecyclerView;

import com.amazonaws.services.translate.AmazonTranslateAsyncClient;
import com.amazonaws.services.translate.model.TranslateTextRequest;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.Comment;
import com.ms.engage.Cache.Feed;
import com.ms.engage.Cache.TaskCache;
import com.ms.engage.Engage;
import com.ms.engage.R;
import com.ms.engage.ui.feed.BaseFeedListActivity;
import com.ms.engage.ui.feed.FeedsList;
import com.ms.engage.ui.feed.questions.QuestionsActivity;
import com.ms.engage.ui.feed.recognition.RecognitionListView;
import com.ms.engage.ui.feed.team.ProjectWallScreen;
import com.ms.engage.utils.TimeUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.MAToast;
import com.ms.engage.widget.PressEffectHelper;
import com.ms.engage.widget.recycler.OnLoadMoreListener;
import com.ms.engage.widget.recycler.SwipeMenuRecyclerView;

import im.ene.toro.CacheManager;

import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@SuppressLint("InflateParams")
public class FeedsListRecyclerAdapter extends RecyclerView.Adapter implements CacheManager {

	/**
	 * The context and activity are held through soft and weak references, so the adapter does not
	 * keep them alive.
	 */
	private SoftReference contextRef;
	private Resources resources;
	private SwipeMenuRecyclerView recyclerView;

	private int lastPosition;
	private View.OnClickListener itemClickListener;
	private boolean canLoadMore;
	private OnLoadMoreListener loadMoreListener;

	private WeakReference activityRef;
	private ArrayList feeds;
	private boolean isFooterShown;
	private boolean footerError;
	private boolean hasFooterBadge;
	private boolean isContinueReadingEnabled;
	/**
	 * Starts empty and is reduced to "en" the first time an English variant is requested.
	 */
	private String targetLanguage = "";

	static class FooterViewHolder extends RecyclerView.ViewHolder {
		View footerLayout;
		TextView oldFeedsText;
		ProgressBar footerProgress;

		FooterViewHolder(View v, FeedTranslateHandler handler) {
			super(v);
			footerLayout = v.findViewById(R.id.old_feeds_list_layout_id);
			oldFeedsText = v.findViewById(R.id.old_feeds_id);
			footerProgress = v.findViewById(R.id.old_feeds_footer_progressbar);
		}
	}

	private void setClickTag(View view, int pos, ArrayList<String> optionList, List<String> feedLink) {
		view.setVisibility(View.VISIBLE);
		// With no option list the tag is a bare Integer position. Otherwise it is a map holding
		// "pos", "optionList" and "feedLink". The shared click listener has to accept both shapes.
		if (optionList == null) {
			view.setTag(pos);
		} else {
			HashMap<String, Object> values = new HashMap<>();
			values.put("pos", pos);
			values.put("optionList", optionList);
			values.put("feedLink", feedLink);
			view.setTag(values);
		}
		view.setOnClickListener(itemClickListener);
	}


	//G: get date and time
	private void setDateText(TextView dateView, Object objItem, Comment comment) {
		// The cast throws ClassCastException unless objItem is a Feed.
		Feed feedItem = (Feed) objItem;
		dateView.setVisibility(View.VISIBLE);
		String time, platform;
		if (comment == null) {
			time = feedItem.createdAt;
			platform = feedItem.platform;
		} else {
			time = comment.createdAt;
			platform = comment.platform;
		}

		String postedVia = Utility.getPlatform((Context) contextRef.get(), platform);

		// createdAt must be a numeric string. A null or non-numeric value makes Long.parseLong
		// throw NumberFormatException.
		String date = TimeUtility.formatTime(Long.parseLong(time));
		if (postedVia.length() > 0)
			date += postedVia;


		if (comment == null) {
			if (feedItem.isEdited)
				date += " . " + resources.getString(R.string.str_edited);
		} else {
			if (comment.isEdited) {
				date += " . " + resources.getString(R.string.str_edited);
			}
		}

		dateView.setText(date);
	}


	//G: bind Feed message to First line
	private void bindMessage(TextView fullFeedMessageTE, Feed feedItem, String feedMessage) {
		// A null or whitespace-only message hides the view.
		if (feedMessage == null || feedMessage.trim().length() <= 0) {
			fullFeedMessageTE.setVisibility(View.GONE);
		} else {
			fullFeedMessageTE.setVisibility(View.VISIBLE);
			feedMessage = feedMessage.trim();
			// Platform "E" with feed type "GRP" hides the message even when it has text.
			if (!("E".equals(feedItem.platform) && "GRP".equals(feedItem.feedType))) {
				setMessageText(fullFeedMessageTE, feedMessage, false);
			} else {
				fullFeedMessageTE.setVisibility(View.GONE);
			}
		}
	}


	//G: bind translation layout
	private void bindTranslation(Feed feedItem, LinearLayout feedTranslatedlayout, int position) {
		//functionality to Show translate option to feed contents
		if (feedItem.showTranslatedText) {
			feedTranslatedlayout.setVisibility(View.VISIBLE);
			// The spinner is hidden on every bind, so a recycled row never keeps a spinner from an
			// earlier request.
			feedTranslatedlayout.findViewById(R.id.translation_action_progress).setVisibility(View.GONE);
			//state change the view text label
			if (feedItem.isShowingTranslatedlText) {
				((TextView) (feedTranslatedlayout.findViewById(R.id.translation_txt))).setText(R.string.str_see_original);
			} else {
				((TextView) (feedTranslatedlayout.findViewById(R.id.translation_txt))).setText(R.string.str_see_translation);
			}
			feedTranslatedlayout.setOnClickListener(view -> {
				//toggle back to the original text, or show / fetch the translation
				if (feedItem.isShowingTranslatedlText) {
					feedItem.isShowingTranslatedlText = false;
					// Rebinding the row is what swaps the shown text and the label. The flag alone
					// changes nothing on screen.
					notifyItemChanged(position);

				} else {
					//use the cached translation if present, else call Amazon Translate
					if (feedItem.feedTranslatedText != null && !feedItem.feedTranslatedText.isEmpty()) {
						feedItem.isShowingTranslatedlText = true;
						notifyItemChanged(position);
					} else {
						//show loading view
						feedTranslatedlayout.findViewById(R.id.translation_action_progress).setVisibility(View.VISIBLE);
						//any English variant is translated to plain "en"
						if (targetLanguage.startsWith("en")) {
							// This overwrites the field itself, so every later translation from
							// this adapter also targets "en". For example, "en-US" becomes "en".
							targetLanguage = "en";
						}
						AmazonTranslateAsyncClient awsTranslate = new AmazonTranslateAsyncClient(Utility.getTranslationInfo((Context) contextRef.get()));
						// "<br>" markup is turned into newlines before sending, so line breaks
						// survive as plain text in the translation.
						TranslateTextRequest translateTextRequest = new TranslateTextRequest().withText(feedItem.fullFeedMessage.replaceAll("<br>", "\n")).withSourceLanguageCode(feedItem.feedMsgLocale).withTargetLanguageCode(targetLanguage); //language params
						Log.d("AWS Translate", "sourcelang:" + translateTextRequest.getSourceLanguageCode());
						Log.d("AWS Translate", "targetlang:" + translateTextRequest.getTargetLanguageCode());
						// The handler gets the feed and the row position captured at bind time, so
						// it can store the result and refresh that row.
						awsTranslate.translateTextAsync(translateTextRequest, new FeedTranslateHandler(FeedsListRecyclerAdapter.this, feedItem, position));
					}

				}
			});
		} else {
			feedTranslatedlayout.setVisibility(View.GONE);
		}

	}


	//G: bind Action Text -> determined by the feed category
	private void bindActionLabel(TextView actionTxtView, int category, Feed feedItem) {
		// A category of -1 gets no label, tag or listener at all.
		if (category != -1) {
			// A pending acknowledgement takes priority over every category label.
			if (feedItem.isAckRequired && !feedItem.isAcknowledge) { //acknowledgment - view more information
				actionTxtView.setText(((Context) contextRef.get()).getString(R.string.tap_to_view));
				actionTxtView.setVisibility(View.VISIBLE);
			} else if (category == 8 || category == 9) {
				actionTxtView.setText(((Context) contextRef.get()).getString(R.string.view_post));
				actionTxtView.setVisibility(View.GONE);
			} else if (category == 15) {
				actionTxtView.setText(((Context) contextRef.get()).getString(R.string.view_page));
				actionTxtView.setVisibility(View.VISIBLE);
			} else if (category == 11) {
				actionTxtView.setText(((Context) contextRef.get()).getString(R.string.view_wiki));
				actionTxtView.setVisibility(View.VISIBLE);
			} else if (category == 3) {
				actionTxtView.setText(((Context) contextRef.get()).getString(R.string.view_idea));
				actionTxtView.setVisibility(View.VISIBLE);
			} else if (category == 13) {
				actionTxtView.setText(((Context) contextRef.get()).getString(R.string.view_idea_camp));
				actionTxtView.setVisibility(View.VISIBLE);

			} else if (category == 16) {
				if (feedItem.subCategory != null && feedItem.subCategory.equalsIgnoreCase("R")) {
					actionTxtView.setText(((Context) contextRef.get()).getString(R.string.str_view_entry));
				} else {
					actionTxtView.setText(((Context) contextRef.get()).getString(R.string.view_tracker));
				}
				actionTxtView.setVisibility(View.VISIBLE);
			} else if (category == 5) {
				actionTxtView.setText(String.format(((Activity) activityRef.get()).getResources().getString(R.string.str_format_view), TaskCache.taskNameSingular));
				actionTxtView.setVisibility(View.VISIBLE);
			}

			// The Feed itself is the tag, so the click listener can tell which item was tapped.
			actionTxtView.setTag(feedItem);
			PressEffectHelper.attach(actionTxtView);
			actionTxtView.setOnClickListener(itemClickListener);
		}
	}

	// long click handler
	public static boolean dispatchLongClick(FeedsListRecyclerAdapter adapter, int pos, View view) {
		// Checks run in order and only the first matching activity type gets the event. A subclass
		// listed after its parent would never be reached.
		if (adapter.activityRef.get() instanceof FeedsList)
			((FeedsList) adapter.activityRef.get()).onLongRecyclerItem(view, pos);
		else if (adapter.activityRef.get() instanceof BaseFeedListActivity)
			((BaseFeedListActivity) adapter.activityRef.get()).onLongRecyclerItem(view, pos);
		else if (adapter.activityRef.get() instanceof ProjectWallScreen)
			((ProjectWallScreen) adapter.activityRef.get()).onLongRecyclerItem(view, pos);
		else if (adapter.activityRef.get() instanceof ColleagueProfileView)
			((ColleagueProfileView) adapter.activityRef.get()).onLongRecyclerItem(view, pos);
		else if (adapter.activityRef.get() instanceof QuestionsActivity)
			((QuestionsActivity) adapter.activityRef.get()).onLongRecyclerItem(view, pos);
		else if (adapter.activityRef.get() instanceof RecognitionListView)
			((RecognitionListView) adapter.activityRef.get()).onLongRecyclerItem(view, pos);
		// This always returns false, whatever the host did with the event.
		return false;
	}

	//G: open Profile
	private void openProfile(String userID, Feed feedItem) {
		// Category 18 never opens a profile.
		if (feedItem.intCategory != 18) {
			Cache.getInstance().buildColleaguesActionList((Context) contextRef.get());
			Intent intent = null;
			// The user's own id opens SelfProfileView and any other id opens ColleagueProfileView.
			// For guest users the intent stays null, so nothing starts.
			if (userID.equals(Engage.felixId)) {
				if (!Engage.isGuestUser) {
					intent = new Intent((Context) activityRef.get(), SelfProfileView.class);
				}
			} else {
				if (!Engage.isGuestUser) {
					intent = new Intent((Context) activityRef.get(), ColleagueProfileView.class);
				}
			}
			if (intent != null) {
				intent.putExtra("felixId", userID);
				intent.putExtra("following", "");
				intent.putExtra("currentTabNumber", 1);
				// The host is flagged before the new screen starts.
				if (activityRef.get() instanceof ColleagueProfileView) {
					((ColleagueProfileView) activityRef.get()).isActivityPerformed = true;
					((ColleagueProfileView) activityRef.get()).updateWallTabDetails();
				} else if (activityRef.get() instanceof ProjectWallScreen) {
					((ProjectWallScreen) activityRef.get()).makeActivityPerfromed();
				} else if (activityRef.get() instanceof BaseActivity) {
					((BaseActivity) activityRef.get()).isActivityPerformed = true;
				}
				((Activity) activityRef.get()).startActivity(intent);
			}
		}
	}

	public static void openQuizAction(FeedsListRecyclerAdapter adapter, Feed feedItem, View tempView) {
		adapter.launchQuizActivity(tempView, false, feedItem.intCategory);
	}

	// I: launch quiz page
	private void launchQuizActivity(View tempView, boolean showResults, int category) {
		// The view's tag must hold the feed id as a String.
		String feedID = (String) tempView.getTag();
		Intent quizIntent = null;
		// Category 19 opens QuizActivity. Every other category opens SurveyActivity.
		if (category == 19)
			quizIntent = new Intent((Context) activityRef.get(), QuizActivity.class);
		else
			quizIntent = new Intent((Context) activityRef.get(), SurveyActivity.class);
		quizIntent.putExtra("quizFeedID", feedID);
		quizIntent.putExtra("showResults", showResults);

		if (activityRef.get() instanceof ColleagueProfileView) {
			((ColleagueProfileView) activityRef.get()).isActivityPerformed = true;
			((ColleagueProfileView) activityRef.get()).updateWallTabDetails();
		} else if (activityRef.get() instanceof ProjectWallScreen) {
			((ProjectWallScreen) activityRef.get()).makeActivityPerfromed();
		} else if (activityRef.get() instanceof BaseActivity) {
			((BaseActivity) activityRef.get()).isActivityPerformed = true;
		}
		((Activity) activityRef.get()).startActivityForResult(quizIntent, 13);
	}

	public static void openProfileIfNotEmpty(FeedsListRecyclerAdapter adapter, String userID, Feed feedItem, View view) {
		// An empty id does nothing. A null id would throw NullPointerException.
		if (!userID.isEmpty()) {
			adapter.openProfile(userID, feedItem);
		}
	}

	public static void openQuizResults(FeedsListRecyclerAdapter adapter, Feed feedItem, View tempView) {
		adapter.launchQuizActivity(tempView, true, feedItem.intCategory);

	}

	public static void openStory(FeedsListRecyclerAdapter adapter, Feed activityItem, View view) {
		// The host activity must be a BaseActivity, or the cast throws.
		UiUtility.openShowMyStory((BaseActivity) adapter.activityRef.get(), activityItem);
	}

	private Object getItem(int position) {
		// NO_POSITION and positions past the end return null instead of throwing.
		return (position != RecyclerView.NO_POSITION && position < feeds.size()) ? feeds.get(position) : null;
	}

	public static void forwardClickFromG(FeedsListRecyclerAdapter adapter, FeedViewHolder holder, View view) {
		// The tap is forwarded as if the row's content view had been clicked, so the listener sees
		// that view, not the one tapped.
		adapter.itemClickListener.onClick(holder.swipeContentView);
	}

	public static void submitPoll(FeedsListRecyclerAdapter adapter, Feed poll, RadioGroup mRadioGroup, LinearLayout mCheckBoxGroup, View view) {
		HashMap<String, Object> values = new HashMap<>();
		values.put("feed", poll);

		// The radio group is checked first. If neither group is visible, nothing is tagged and no
		// click is forwarded.
		if (mRadioGroup.getVisibility() == View.VISIBLE) {
			int radioButtonID = mRadioGroup.getCheckedRadioButtonId();
			if (radioButtonID != -1) {
				// The checked button's id is used both as the index into pollOptionsList and as
				// the optionID sent, so radio buttons must be given ids 0 to n-1 in option order.
				String values_string = (String) poll.pollOptionsList.get(radioButtonID);
				values.put("optionID", radioButtonID + "");
				values.put("optionString", values_string);

				view.setTag(values);
				adapter.itemClickListener.onClick(view);
			} else {
				// With no choice made, the tag is left alone and the listener is not called. Only
				// a toast is shown.
				MAToast.makeText((Context) adapter.activityRef.get(), ((Activity) adapter.activityRef.get()).getResources().getString(R.string.str_select_poll_choice), Toast.LENGTH_SHORT);
			}
		} else if (mCheckBoxGroup.getVisibility() == View.VISIBLE) {
			final StringBuilder optionIds = new StringBuilder();
			int childcCountCheckBox = mCheckBoxGroup.getChildCount();

			for (int i = 0; i < childcCountCheckBox; i++) {
				CheckBox thisOption = (CheckBox) mCheckBoxGroup.getChildAt(i);

				if (thisOption.isChecked()) {
					optionIds.append(i).append(",");
				}
			}

			if (optionIds.length() > 0) {
				// The loop leaves a trailing comma, so it is cut here. For example, ticking the
				// first and third boxes builds "0,2," and sends "0,2". The ids are child positions
				// in the group, not option ids from the feed.
				values.put("optionID", new StringBuilder(optionIds.substring(0, optionIds.length() - 1)).toString());
				view.setTag(values);
				adapter.itemClickListener.onClick(view);
			} else {
				MAToast.makeText((Context) adapter.activityRef.get(), ((Activity) adapter.activityRef.get()).getResources().getString(R.string.str_select_poll_choice), Toast.LENGTH_SHORT);
			}
		}
	}

	public static void openSurveyAction(FeedsListRecyclerAdapter adapter, Feed feedItem, View tempView) {
		adapter.launchQuizActivity(tempView, false, feedItem.intCategory);
	}

	public static void forwardClickFromF(FeedsListRecyclerAdapter adapter, FeedWithCommentViewHolder holder, View view) {
		adapter.itemClickListener.onClick(holder.smContentView);
	}

	public static void openProfileFromTap(FeedsListRecyclerAdapter adapter, String userID, Feed feedItem, View view) {
		adapter.openProfile(userID, feedItem);
	}

	public static void openQuizPlayer(FeedsListRecyclerAdapter adapter, Feed feedItem, View tempView) {
		String category = feedItem.category;
		String feedId = (String) tempView.getTag();

		Intent quizIntent = new Intent((Context) adapter.activityRef.get(), QuizPlayerList.class);
		quizIntent.putExtra("feedID", feedId);
		quizIntent.putExtra("category", category);
		if (adapter.activityRef.get() instanceof ColleagueProfileView) {
			((ColleagueProfileView) adapter.activityRef.get()).isActivityPerformed = true;
			((ColleagueProfileView) adapter.activityRef.get()).updateWallTabDetails();
		} else if (adapter.activityRef.get() instanceof ProjectWallScreen) {
			((ProjectWallScreen) adapter.activityRef.get()).makeActivityPerfromed();
		} else if (adapter.activityRef.get() instanceof BaseActivity) {
			((BaseActivity) adapter.activityRef.get()).isActivityPerformed = true;
		}
		((Activity) adapter.activityRef.get()).startActivityForResult(quizIntent, 13);
	}

	public static void openGif(FeedsListRecyclerAdapter adapter, ArrayList<String> gifData, View view) {
		// Only the first entry is opened. An empty list throws IndexOutOfBoundsException.
		Utility.openGIFView((Context) adapter.contextRef.get(), gifData.get(0));
	}

	static void applyImageAspectRatio(FeedsListRecyclerAdapter adapter, SimpleDraweeView draweeView, ImageInfo imageInfo) {
		if (imageInfo != null) {
			// For example, a 1200×800 image gives a ratio of 1.5.
			float aspectRatio = imageInfo.getWidth() / (float) imageInfo.getHeight();
			draweeView.setAspectRatio(aspectRatio);
			ViewGroup.LayoutParams params = draweeView.getLayoutParams();
			// Setting the height to wrap content lets the drawee's aspect ratio decide the height
			// from the width.
			params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		}
	}

	// linkifies the message and bolds a trailing "continue reading" label
	private void linkifyAndBoldContinue(TextView fullFeedMessageTE, boolean shouldAddSpace) {
		// The last flag is true only when continue reading is enabled and the caller asks for the
		// space.
		if (Utility.linkifyTextView(fullFeedMessageTE, (Context) activityRef.get(), false, false, isContinueReadingEnabled && shouldAddSpace)) {
			String text = fullFeedMessageTE.getText().toString();
			// Bold is applied only when the text ends with a space followed by the label.
			if (text.endsWith(" " + ((Activity) activityRef.get()).getResources().getString(R.string.str_continue_reading))) {
				Spannable t = (Spannable) fullFeedMessageTE.getText();
				// The span starts one character after the match, so the space before the "continue
				// reading" label stays unbolded and only the label itself, up to the end of the
				// text, turns bold.
				t.setSpan(new StyleSpan(Typeface.BOLD), t.toString().indexOf(" " + ((Activity) activityRef.get()).getResources().getString(R.string.str_continue_reading)) + 1, t.length(), 0);
			}
		}
	}


}
