/*
 * Shows a flat list of EngageNotification objects as list rows. Each row gets HTML-rendered,
 * linkified message text, a formatted update time and the sender's avatar loaded through a Fresco
 * SimpleDraweeView. getView reuses inflated rows by keeping their child views in a ViewHolder
 * stored as the row's tag. Tapping a row removes that notification from Cache, dismisses the popup
 * if it is showing, and opens FeedDetailsView for the notification's feed. setNotificationList
 * only swaps the backing list; it does not refresh the list itself.
 */
package com.ms.engage.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.EngageNotification;
import com.ms.engage.Cache.EngageUser;
import com.ms.engage.Cache.MAColleaguesCache;
import com.ms.engage.R;
import com.ms.engage.utils.KUtility;
import com.ms.engage.utils.TimeUtility;
import com.ms.engage.utils.Utility;

import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class NotificationsListAdapter extends BaseAdapter
{
	/**
	 * getView dereferences this with no null check, both when inflating a row and when looking up
	 * the photo shape.
	 */
	private SoftReference contextRef = null;
	/**
	 * The click handler starts activities through this strong reference, while text linkifying
	 * goes through activityRef.
	 */
	private Activity activity = null;
	private final LayoutInflater inflater;
	private final int layoutRes;
	/**
	 * Raw list whose elements are cast to EngageNotification; getCount reads its size directly, so
	 * it must never be null.
	 */
	private ArrayList notifications = null;
	private WeakReference activityRef = null;
	private final PopupWindow popupWindow;
	
	public NotificationsListAdapter(Activity activity, Context context, int layoutRes, ArrayList guestList, PopupWindow popupWindow)
	{
		super();
		this.layoutRes = layoutRes;
		contextRef = new SoftReference(context);
		this.activity = activity;
		activityRef =  new WeakReference(activity);
		notifications = guestList;
		this.popupWindow = popupWindow;
		// The inflater is fetched once from the constructor's context and reused for every row.
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public int getCount()
	{
		return notifications.size();
	}

	public Object getItem(int position)
	{
		return this.notifications.get(position);
	}

	public long getItemId(int position)
	{
		// The id is just the position, so a given notification's id changes whenever items before
		// it are added or removed.
		return position;
	}

	public View getView(int position, View convertView, ViewGroup arg2)
	{
		ViewHolder v = null;
		
		if(convertView == null)
		{
			v = new ViewHolder();
			// Passing the parent with attachToRoot false lets the layout's own layout params
			// resolve against the list, while the ListView still attaches the row itself.
			convertView = inflater.inflate(((Context) contextRef.get()).getResources().getLayout(layoutRes), arg2, false);
			v.messageText = convertView.findViewById(R.id.notification_msg_txt);
			v.timeText = convertView.findViewById(R.id.notification_time_txt);
			v.profileImage = convertView.findViewById(R.id.profile_img);
			ImageView presenceImage = convertView.findViewById(R.id.presence_bottom_imageview);
			convertView.setTag(v);
		}
		else
			v = (ViewHolder)convertView.getTag();
		
		TextView messageText = v.messageText;
		// The same range check guards each of the three binding blocks. A stale position after the
		// list shrinks then skips binding instead of throwing.
		if(position != -1 && notifications.size() != 0  &&  position < notifications.size())
		{
			EngageNotification notificationData= (EngageNotification) notifications.get(position);
			String val=notificationData.text;
			
			messageText.setText(KUtility.INSTANCE.fromHtml(val));
			Utility.linkifyTextView(messageText,(Context) activityRef.get(), false, false);
		}
		
		TextView timeText = v.timeText;
		if(position != -1 && notifications.size() != 0 && position < notifications.size())
		{
			EngageNotification notificationData= (EngageNotification) notifications.get(position);
			String time =notificationData.updatedAt;
			long updatedTime;
			try
			{
				// A null or non-numeric updatedAt makes parseLong throw, so the row falls back to
				// the current time and shows as just updated.
				updatedTime = Long.parseLong(time);
			}
			catch(Exception e)
			{
				updatedTime = System.currentTimeMillis();
			}
			timeText.setText(TimeUtility.formatTime(updatedTime));
		}
		
		SimpleDraweeView profileImage = v.profileImage;
		
		if((position != -1) && (notifications.size() != 0) && (position < notifications.size()))
		{
			try
			{
				EngageNotification data = (EngageNotification) notifications.get(position);
				// When the sender is not in the colleague cache, a minimal EngageUser is built
				// from the notification's sender id and image URL and added to the master list, so
				// later lookups find it.
				EngageUser userDetails = MAColleaguesCache.getInstance().getColleague(data.senderID);
				if(userDetails==null) {
					userDetails = new EngageUser(data.senderID,"");
					userDetails.presence=1;
					userDetails.presenceStr="";
					userDetails.userType="";
					userDetails.imageUrl = data.senderImageURL;
					userDetails.profileImage=null;
					MAColleaguesCache.getInstance().addColleaguetoMasterAll(userDetails);
					userDetails.hasDefaultPhoto =Utility.isDefaultPhoto(userDetails.imageUrl);
				}

				profileImage.setVisibility(View.VISIBLE);
				int photoShape = Utility.getPhotoShape((Context)contextRef.get());
				RoundingParams roundingParams;
				// Only a shape value of 2 turns on circular cropping, and only when the hierarchy
				// already has RoundingParams to modify.
				if (photoShape == 2){
					roundingParams = profileImage.getHierarchy().getRoundingParams();
					if(roundingParams != null){
						roundingParams.setRoundAsCircle(true);
						profileImage.getHierarchy().setRoundingParams(roundingParams);
					}
				}
				// The name-based placeholder shows while the image loads, and it is all that shows
				// when the URI is cleared below.
				profileImage.getHierarchy().setPlaceholderImage(Cache.getDefaultDrawableFromUserName((Context)contextRef.get(), userDetails));
				if(!userDetails.hasDefaultPhoto)
				{
					String senderImageURL = data.senderImageURL;
					if((senderImageURL != null))
					{
						// Only spaces are escaped before parsing, e.g. "my photo.png" becomes
						// "my%20photo.png"; other characters pass through unchanged.
						profileImage.setImageURI(Uri.parse(senderImageURL.replaceAll(" ", "%20")));
					}
					else
					{
						// Setting Uri.EMPTY clears any image left in a recycled row, so the
						// placeholder is what the user sees.
						profileImage.setImageURI(Uri.EMPTY);
					}
				}
				else {
					profileImage.setImageURI(Uri.EMPTY);
				}
			}
			catch(Exception e)
			{
				// A failure while binding the avatar is only logged, and the rest of the row stays
				// bound.
				Log.d("CommentListAdapter", "Exception in processing view", e);
			}
		}
		
		// A new listener is attached on every bind and captures this position. onClick rechecks it
		// against getCount because the list may have shrunk since the row was bound.
		convertView.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				if(position < getCount())
				{
					Intent intent = null;
					intent = new Intent(activity, FeedDetailsView.class);
					
					EngageNotification notifications = (EngageNotification)getItem(position);				
					intent.putExtra("feedId", notifications.feedID);
					intent.putExtra("FROM_NOTIFICATION", true);
					// The notification is removed from Cache before navigating; this adapter's own
					// list is not changed here.
					Cache.getInstance().removeEngageNotification(notifications);
					if(popupWindow != null && popupWindow.isShowing())
					{
						popupWindow.dismiss();
					}
					// The flag is set on BaseActivity hosts before the new activity starts.
					if(activity instanceof BaseActivity)
						((BaseActivity)activity).isActivityPerformed = true;
					activity.startActivity(intent);
				}
			}
		});
		
		return convertView;
	}
	
	/**
	 * Holds the row's child views so recycled rows skip repeated findViewById calls.
	 */
	static class ViewHolder
	{
		TextView messageText = null;
		TextView timeText = null;
		SimpleDraweeView profileImage = null;
		
		ViewHolder()
		{
			messageText = null;
			timeText = null;
			profileImage = null;
		}
	}
	
	/**
	 * Replaces the list reference only; the caller must notify the adapter for the list view to
	 * redraw.
	 */
	public void setNotificationList(ArrayList notifications)
	{
		this.notifications = notifications;
	}
}
