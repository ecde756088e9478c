/*
 * Dispatches a view click to one of three actions chosen by the kind code given at construction,
 * using three untyped arguments whose types depend on that code. Kind 0 passes the click to the
 * event chooser adapter's item check, and kind 1 passes it to the guest invite handler. Any other
 * kind handles clicks inside a compose-action dialog: cancel, choosing a compose entry identified
 * by the view's tag, or tapping the surrounding layout. Callers must pass objects that match the
 * casts for their kind, or the click throws ClassCastException.
 */
package com.ms.engage.reactactivity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.Gson;
import com.ms.engage.EngageApp;
import com.ms.engage.R;
import com.ms.engage.ui.CategoryListViewItemViewHolder;
import com.ms.engage.ui.AdvancedTaskDetails;
import com.ms.engage.ui.BaseActivity;
import com.ms.engage.ui.ColleagueProfileView;
import com.ms.engage.ui.InviteGuestUserActivity;
import com.ms.engage.ui.MAConversationScreen;
import com.ms.engage.ui.ProjectBaseActivity;
import com.ms.engage.ui.ProjectDetailsView;
import com.ms.engage.ui.ShareScreen;
import com.ms.engage.ui.feed.BaseFeedListActivity;
import com.ms.engage.ui.feed.NotificationFeedList;
import com.ms.engage.utils.OnComposeActionTouch;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;

import java.util.concurrent.atomic.AtomicBoolean;

public final class ActionClickListener implements View.OnClickListener {
	// Selects which click action this listener performs; the meaning of the other fields depends on it
	public final int kind;
	/**
	 * For kind 0 these hold the adapter, view holder and category; for kind 1 the activity, alert
	 * dialog and a string; otherwise the activity, an AtomicBoolean flag and the dialog to close.
	 */
	public final Object primary;
	public final Object secondary;
	public final Object tertiary;

	public ActionClickListener(Object primary, Object secondary, Object tertiary, int kind) {
		this.kind = kind;
		this.primary = primary;
		this.secondary = secondary;
		this.tertiary = tertiary;
	}

	@Override
	public final void onClick(View view) {
		switch (kind) {
			case 0:
				EventChooserViewItemCheckboxBaseAdapter.handleItemCheck((EventChooserViewItemCheckboxBaseAdapter) primary, (CategoryListViewItemViewHolder) secondary, (EventFilterCategory) tertiary, view);
				return;
			case 1:
				InviteGuestUserActivity.inviteGuests((InviteGuestUserActivity) primary, (AlertDialog) secondary, (String) tertiary, view);
				return;
			default:
				Activity activity = (Activity) primary;
				AtomicBoolean atomicBoolean = (AtomicBoolean) secondary;
				Dialog dialog = (Dialog) tertiary;
				Gson gson = Utility.gson;
				int id = view.getId();
				// Cancel restores the hidden compose button before closing the dialog.
				if (id == R.id.cancel_btn) {
					if (activity instanceof OnComposeActionTouch) {
						((OnComposeActionTouch) activity).showComposeBtn();
					}
					dialog.dismiss();
					return;
				} else if (id == R.id.compose_image || id == R.id.compose_title) {
					// The tag must be a non-null String, because a null tag throws at startsWith.
					String tag = (String) view.getTag();
					// "More" is handled only when the activity implements OnComposeActionTouch;
					// the flag is set to true before dismissing, which records that More was
					// chosen.
					if (tag.startsWith(activity.getString(R.string.str_more)) && (activity instanceof OnComposeActionTouch)) {
						((OnComposeActionTouch) activity).onMoreClick();
						atomicBoolean.set(true);
						dialog.dismiss();
					} else if (tag.length() > 0) {
						BaseActivity baseActivity = (BaseActivity) activity;
						baseActivity.isActivityPerformed = true;
						if ((activity instanceof ColleagueProfileView)) {
							((ColleagueProfileView) activity).markActivityAsPerformed();
						}
						// Project screens get the click forwarded to their own onClick and skip
						// every tag test below.
						if ((activity instanceof ProjectDetailsView)) {
							((ProjectDetailsView) activity).markActivityAsPerformed();
							((ProjectDetailsView) activity).onClick(view);
						} else if ((activity instanceof ProjectBaseActivity)) {
							((ProjectBaseActivity) activity).markActivityAsPerformed();
							((ProjectBaseActivity) activity).onClick(view);
						} else if (tag.equalsIgnoreCase(activity.getString(R.string.create_a_note))) {
							UiUtility.showNoteDialog(baseActivity, null, 538);
						} else if (tag.equalsIgnoreCase(activity.getString(R.string.add_a_todo))) {
							UiUtility.showAddTODOs(baseActivity);
						} else if (tag.startsWith(activity.getString(R.string.str_create_a)) && !tag.equalsIgnoreCase(activity.getResources().getString(R.string.str_create_a_poll)) && !tag.equalsIgnoreCase(activity.getResources().getString(R.string.str_write_a_post)) && !tag.equalsIgnoreCase(activity.getResources().getString(R.string.create_a_wiki))) {
							activity.startActivity(new Intent(activity, AdvancedTaskDetails.class));
						} else if (tag.startsWith(activity.getString(R.string.start_chat))) {
							activity.startActivity(new Intent(activity, MAConversationScreen.class));
						} else if (tag.startsWith(activity.getString(R.string.str_post_photo_video))) {
							UiUtility.showTakePhotoVideoDialog(baseActivity, null, null);
						} else if (tag.startsWith(activity.getString(R.string.str_plan_an_event))) {
							new Intent(activity, AdvancedTaskDetails.class);
							// With no event category available a toast is shown instead of opening
							// event creation.
							if (Utility.checkEventCategoryIsNull()) {
								Utility.showHeaderToast(EngageApp.baseAppIntsance.get().getApplicationContext(), activity.getString(R.string.str_not_allowed_to_create_event), Toast.LENGTH_LONG);
							} else {
								// An empty eventID with screenType "createevent" opens the React
								// screen for a new event rather than an existing one.
								Intent intent = new Intent(activity, RoosterReactActivity.class);
								intent.putExtra("eventID", "");
								intent.putExtra("screenType", "createevent");
								activity.startActivity(intent);
							}
						} else if (tag.startsWith(activity.getString(R.string.str_set_reminder))) {
							Intent intentSetRem = new Intent(activity, RoosterReactActivity.class);
							intentSetRem.putExtra("eventID", "");
							intentSetRem.putExtra("screenType", "setreminder");
							activity.startActivity(intentSetRem);
						} else if (tag.startsWith(activity.getString(R.string.add_to_media_lib))) {
							UiUtility.showAddMediaDialog(baseActivity, null);
						} else if (tag.equalsIgnoreCase(activity.getResources().getString(R.string.str_write_a_post)) && (activity instanceof NotificationFeedList)) {
							((NotificationFeedList) activity).onClick(view);
						} else {
							// Any unmatched tag is passed to ShareScreen as FILTER_STRING; feed
							// list activities start it for a result with request code 13.
							Intent shareIntent = new Intent(activity, ShareScreen.class);
							shareIntent.putExtra("FILTER_STRING", tag);
							if (activity instanceof BaseFeedListActivity) {
								activity.startActivityForResult(shareIntent, 13);
							} else {
								activity.startActivity(shareIntent);
							}
						}
					}
					// The dialog closes after every tag path, including an empty tag that matched
					// nothing.
					dialog.dismiss();
					return;
				} else if (id == R.id.compose_item_container || id == R.id.compose_screen_layout) {
					dialog.dismiss();
					if (activity instanceof OnComposeActionTouch) {
						((OnComposeActionTouch) activity).showComposeBtn();
						return;
					}
					return;
				}
				// Clicks on any other view id leave the dialog open.
				return;
		}
	}
}
