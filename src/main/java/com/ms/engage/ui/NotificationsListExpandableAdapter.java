/*
 * Shows notifications in an expandable list with two fixed groups. Keys 0 and 1 of childMap hold
 * two caller-supplied lists, and each group header is an empty FrameLayout, so only child rows
 * carry content. getChild returns a group's whole list rather than one item, and every binder
 * indexes that list with childPosition after a range check. Rows in group 0 get a clear button and
 * up to five text lines. Rows in group 1 get a time stamp and, for join requests, either an info
 * text or accept and reject buttons handled by the host activity. bindText and bindImage are the
 * shared binders for message text and avatars.
 */
package com.ms.engage.ui;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.EngageNotification;
import com.ms.engage.Cache.EngageUser;
import com.ms.engage.Cache.MAColleaguesCache;
import com.ms.engage.R;
import com.ms.engage.utils.Constants;
import com.ms.engage.utils.KUtility;
import com.ms.engage.utils.TimeUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.PressEffectHelper;

import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

public class NotificationsListExpandableAdapter extends BaseExpandableListAdapter {

    private final LayoutInflater inflater;
    private String[] groupNames = null;
    /**
     * Keys are the boxed Integers 0 and 1. Lookups with an int group position autobox to Integer,
     * so they match these keys.
     */
    private HashMap childMap = null;
    final SoftReference contextRef;
    private final Activity activity;
    private WeakReference activityRef = null;
    final PopupWindow popupWindow;

    public NotificationsListExpandableAdapter(Activity activity, Context context, String[] groupNames, ArrayList newname, ArrayList oldname, PopupWindow popupWindow) {
        super();
        contextRef = new SoftReference(context);
        this.activity = activity;
        activityRef = new WeakReference(activity);
        this.groupNames = groupNames;
        childMap = new HashMap();
        // The constructor's last list, oldname, becomes group 0 and newname becomes group 1, the
        // reverse of the parameter order.
        childMap.put(0, oldname);
        childMap.put(1, newname);
        this.popupWindow = popupWindow;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids repeat across groups, e.g. the first child of each group is 0. hasStableIds
        // returns false accordingly.
        return childPosition;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ExpandableViewHolder v = null;
        if (convertView == null) {
            v = new ExpandableViewHolder();
            // Inflating with a null parent drops the root's layout params from the XML, so the row
            // uses defaults from the list.
            convertView = inflater.inflate(R.layout.notifications_item_basic, null);
            v.messageText = convertView.findViewById(R.id.notification_msg_txt);
            v.timeText = convertView.findViewById(R.id.notification_time_txt);
            v.profileImage = convertView.findViewById(R.id.profile_img);
            v.presenceImage = convertView.findViewById(R.id.presence_bottom_imageview);
            v.clearImage = convertView.findViewById(R.id.notif_clear);
            v.infoText = convertView.findViewById(R.id.notification_info_txt);
            v.acceptText = convertView.findViewById(R.id.accept_team_join);
            v.rejectText = convertView.findViewById(R.id.reject_team_join);
            convertView.setTag(v);
        } else v = (ExpandableViewHolder) convertView.getTag();

        // A recycled row may come from either group. Each branch therefore sets the visibility of
        // every view it toggles, so nothing from the other group's layout stays on screen.
        if (groupPosition == 0) {
            v.timeText.setVisibility(View.GONE);
            v.presenceImage.setVisibility(View.GONE);
            v.clearImage.setVisibility(View.VISIBLE);
            v.infoText.setVisibility(View.GONE);
            convertView.findViewById(R.id.team_join_layout).setVisibility(View.GONE);
            v.messageText.setMaxLines(5);
            bindText(v.messageText, groupPosition, childPosition);
            View layout = convertView.findViewById(R.id.notif_in_layout);
            // A fresh listener is made on every bind, carrying this adapter, both positions and
            // the inner layout view.
            v.clearImage.setOnClickListener(new NotificationRemoveClickListener(this, childPosition, groupPosition, layout));
            bindImage(v.profileImage, groupPosition, childPosition);
        } else {
            v.clearImage.setVisibility(View.GONE);
            v.timeText.setVisibility(View.VISIBLE);
            v.messageText.setMaxLines(2);
            bindText(v.messageText, groupPosition, childPosition);

            TextView timeText = v.timeText;
            // The time is bound only when the group list exists, is non-empty and childPosition is
            // within it; otherwise the recycled row keeps its old text.
            if ((groupPosition != -1) && (getChild(groupPosition, childPosition) != null) && (groupPosition != -1) && (getChild(groupPosition, childPosition).size() != 0) && (childPosition < getChild(groupPosition, childPosition).size())) {
                String time = ((EngageNotification) getChild(groupPosition, childPosition).get(childPosition)).updatedAt;
                long updatedTime;
                try {
                    updatedTime = Long.parseLong(time);
                } catch (Exception e) {
                    // A null or non-numeric updatedAt falls back to the current time.
                    updatedTime = System.currentTimeMillis();
                }
                timeText.setText(TimeUtility.formatTime(updatedTime));
            }
            String extType;
            EngageNotification notification;
            if ((groupPosition != -1) && (getChild(groupPosition, childPosition) != null) && (getChild(groupPosition, childPosition).size() != 0) && (childPosition < getChild(groupPosition, childPosition).size())) {
                notification = (EngageNotification) getChild(groupPosition, childPosition).get(childPosition);
            } else notification = null;

            if (notification != null) {
                // The row type comes from the "type" entry of the notification's extra map, cast
                // to String.
                extType = (String) notification.extra.get("type");
            } else extType = null;

            if (extType != null && extType.equals(Constants.NOTIFY_JOIN_REQUEST)) {
                // A non-empty actionText means the request already has a recorded outcome, so that
                // text replaces the buttons. actionText must not be null here.
                if (!notification.actionText.isEmpty()) {
                    v.infoText.setText(notification.actionText);
                    v.infoText.setVisibility(View.VISIBLE);
                    convertView.findViewById(R.id.team_join_layout).setVisibility(View.GONE);
                } else {
                    v.infoText.setVisibility(View.GONE);
                    convertView.findViewById(R.id.team_join_layout).setVisibility(View.VISIBLE);
                    // Each button is tagged with the notification so the activity's click handler
                    // can tell which request was tapped.
                    v.acceptText.setTag(notification);
                    v.rejectText.setTag(notification);
                    PressEffectHelper.attach(v.acceptText);
                    PressEffectHelper.attach(v.rejectText);
                    // The host activity must implement View.OnClickListener, or this cast throws
                    // ClassCastException.
                    v.acceptText.setOnClickListener((View.OnClickListener) activity);
                    v.rejectText.setOnClickListener((View.OnClickListener) activity);
                }
            } else {
                v.infoText.setVisibility(View.GONE);
                convertView.findViewById(R.id.team_join_layout).setVisibility(View.GONE);
            }
            v.presenceImage.setVisibility(View.GONE);
            bindImage(v.profileImage, groupPosition, childPosition);
        }

        // The popup is dismissed on every tap, even when the group list is empty and no item is
        // handled.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow != null) popupWindow.dismiss();
                ArrayList items = getChild(groupPosition, childPosition);
                if (items != null && items.size() > 0) {
                    Utility.handleItemClick((EngageNotification) items.get(childPosition), activity);
                }
            }
        });
        return convertView;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // A new empty view is returned every time and convertView is ignored, so group headers
        // take no visible space.
        return new FrameLayout((Context)contextRef.get());
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A group position with no mapped list reports zero children instead of failing.
        if (childMap.get(groupPosition) != null) return ((ArrayList) childMap.get(groupPosition)).size();
        else return 0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        // The length of groupNames sets the group count. Any group past 1 has no list in childMap,
        // so it shows no children.
        return groupNames[groupPosition];
    }

    @Override
    public int getGroupCount() {
        return groupNames.length;
    }

    @Override
    public ArrayList getChild(int groupPosition, int childPosition) {
        // childPosition is ignored; callers get the whole list of the group and index into it
        // themselves.
        return ((ArrayList) (childMap.get(groupPosition)));
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    static class ExpandableViewHolder {
        TextView messageText = null;
        TextView timeText = null;
        SimpleDraweeView profileImage = null;
        ImageView presenceImage = null;
        ImageView clearImage = null;
        TextView infoText = null;
        TextView acceptText = null;
        TextView rejectText = null;

        ExpandableViewHolder() {
            messageText = null;
            timeText = null;
            profileImage = null;
            presenceImage = null;
            clearImage = null;
            infoText = null;
            acceptText = null;
            rejectText = null;
        }
    }

    /**
     * Binds the item's HTML text with links and returns its notifType, or returns null when the
     * position is out of range.
     */
    private String bindText(TextView textView, int groupPosition, int childPosition) {
        TextView messageText = textView;
        if ((groupPosition != -1) && (getChild(groupPosition, childPosition) != null) && (groupPosition != -1) && (getChild(groupPosition, childPosition).size() != 0) && (childPosition < getChild(groupPosition, childPosition).size())) {
            String val = ((EngageNotification) getChild(groupPosition, childPosition).get(childPosition)).text;
            messageText.setText(KUtility.INSTANCE.fromHtml(val));
            Utility.linkifyTextView(messageText, (Context) activityRef.get(), false, false);
            return ((EngageNotification) getChild(groupPosition, childPosition).get(childPosition)).notifType;
        } else return null;
    }

    private void bindImage(SimpleDraweeView imageView, int groupPosition, int childPosition) {
        SimpleDraweeView profileImage = imageView;
        EngageNotification notificationDetail;
        if ((groupPosition != -1) && (getChild(groupPosition, childPosition) != null) && (groupPosition != -1) && (getChild(groupPosition, childPosition).size() != 0) && (childPosition < getChild(groupPosition, childPosition).size())) {
            notificationDetail = (EngageNotification) getChild(groupPosition, childPosition).get(childPosition);
        } else notificationDetail = null;
        if (notificationDetail != null) {
            try {
                // A non-empty notifType takes the avatar straight from the notification's own
                // userName and image URL. Otherwise the sender is looked up in the colleague
                // cache, as in the flat list adapter.
                if (notificationDetail.notifType != null && !notificationDetail.notifType.isEmpty()) {
                    profileImage.setVisibility(View.VISIBLE);
                    int photoShape = Utility.getPhotoShape((Context) contextRef.get());
                    RoundingParams roundingParams;
                    if (photoShape == 2) {
                        roundingParams = profileImage.getHierarchy().getRoundingParams();
                        if (roundingParams != null) {
                            roundingParams.setRoundAsCircle(true);
                            profileImage.getHierarchy().setRoundingParams(roundingParams);
                        }
                    }
                    if (notificationDetail.userName != null && !notificationDetail.userName.isEmpty()) {
                        profileImage.getHierarchy().setPlaceholderImage(Cache.getDefaultDrawableFromMessageSenderName((Context) contextRef.get(), notificationDetail.userName));
                    } else {
                        // Without a user name, the generic blank profile drawable is the
                        // placeholder.
                        profileImage.getHierarchy().setPlaceholderImage(ContextCompat.getDrawable(((Context) contextRef.get()), R.drawable.blank_profile));
                    }
                    String senderImageURL = notificationDetail.senderImageURL;
                    if ((senderImageURL != null)) {
                        // A URL that Utility reports as a default photo is not loaded, so the
                        // name-based placeholder shows instead.
                        if (!Utility.isDefaultPhoto(senderImageURL))
                            profileImage.setImageURI(Uri.parse(senderImageURL.replaceAll(" ", "%20")));
                        else profileImage.setImageURI(Uri.EMPTY);
                    } else {
                        profileImage.setImageURI(Uri.EMPTY);
                    }
                } else {
                    // Unknown senders get a minimal EngageUser built from the notification and
                    // added to the master list, so later rows reuse it.
                    EngageUser userDetails = MAColleaguesCache.getInstance().getColleague(notificationDetail.senderID);

                    if (userDetails == null) {
                        userDetails = new EngageUser(notificationDetail.senderID, "");
                        userDetails.presence = 1;
                        userDetails.presenceStr = "";
                        userDetails.userType = "";
                        userDetails.imageUrl = notificationDetail.senderImageURL;
                        userDetails.profileImage = null;
                        MAColleaguesCache.getInstance().addColleaguetoMasterAll(userDetails);
                        userDetails.hasDefaultPhoto = Utility.isDefaultPhoto(userDetails.imageUrl);
                    }
                    profileImage.setVisibility(View.VISIBLE);
                    int photoShape = Utility.getPhotoShape((Context) contextRef.get());
                    RoundingParams roundingParams;
                    // Circular cropping is applied only for shape 2 and only if RoundingParams
                    // already exist.
                    if (photoShape == 2) {
                        roundingParams = profileImage.getHierarchy().getRoundingParams();
                        if (roundingParams != null) {
                            roundingParams.setRoundAsCircle(true);
                            profileImage.getHierarchy().setRoundingParams(roundingParams);
                        }
                    }
                    profileImage.getHierarchy().setPlaceholderImage(Cache.getDefaultDrawableFromUserName((Context) contextRef.get(), userDetails));
                    if (!userDetails.hasDefaultPhoto) {
                        String senderImageURL = notificationDetail.senderImageURL;
                        if ((senderImageURL != null)) {
                            profileImage.setImageURI(Uri.parse(senderImageURL.replaceAll(" ", "%20")));
                        } else {
                            profileImage.setImageURI(Uri.EMPTY);
                        }
                    } else {
                        profileImage.setImageURI(Uri.EMPTY);
                    }
                }
            } catch (Exception e) {
                // Binding errors are only logged, and the image view keeps whatever it showed
                // before.
                Log.d("CommentListAdapter", "Exception in processing view", e);
            }
        }
    }
}
