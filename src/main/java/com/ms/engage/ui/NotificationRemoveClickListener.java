/*
 * Removes a special notification after fading out its row in an expandable notifications list. A
 * click first checks that the child position is still in range and then runs a 500 ms fade. When
 * the fade ends, it looks up the notification, removes it through Cache and refreshes the adapter.
 * If no special notifications remain, it also dismisses the popup when regular notifications are
 * empty too, and it updates the feed counts through Cache.notifier.
 */
package com.ms.engage.ui;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.EngageNotification;
import com.ms.engage.R;
import com.ms.engage.callback.IUpdateFeedCountListener;

import java.util.ArrayList;

class NotificationRemoveClickListener implements View.OnClickListener {
    final NotificationsListExpandableAdapter adapter;
    final int position;
    final int groupPosition;
    final View itemView;

    NotificationRemoveClickListener(NotificationsListExpandableAdapter adapter, int position, int groupPosition, View itemView) {
        this.adapter = adapter;
        this.position = position;
        this.groupPosition = groupPosition;
        this.itemView = itemView;
    }

    @Override
    public void onClick(View v) {
        // position and groupPosition were captured when the row was bound, so this check catches a
        // group that has since shrunk; an out-of-range click does nothing.
        if (position < adapter.getChildrenCount(groupPosition)) {
            Animation animationFadeOut = AnimationUtils.loadAnimation((Context) adapter.contextRef.get(), R.anim.fade_out);
            animationFadeOut.setDuration(500);
            itemView.startAnimation(animationFadeOut);

            animationFadeOut.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    EngageNotification notification = null;
                    // The notification is the entry at index position of the list getChild
                    // returns. The size check keeps get from throwing: position 3 in a three-item
                    // list leaves notification null, and nothing is removed.
                    if (adapter.getChild(groupPosition, position) != null
                            && position < adapter.getChild(groupPosition, position).size()) {
                        ArrayList<EngageNotification> childNotificationList = adapter.getChild(groupPosition, position);
                        notification = childNotificationList.get(position);
                    }
                    if (notification != null) {
                        Cache.getInstance().removeEngageSpecialNotification(notification, (Context) adapter.contextRef.get());
                        adapter.notifyDataSetChanged();

                        // The popup closes only when both lists are null or empty and it is
                        // showing, but counts are updated whenever the special list is empty, even
                        // if the popup stays open.
                        if (Cache.specialNotificationsList == null || Cache.specialNotificationsList.isEmpty()) {
                            if ((Cache.notificationsList == null || Cache.notificationsList.isEmpty())
                                    && adapter.popupWindow != null && adapter.popupWindow.isShowing()) {
                                adapter.popupWindow.dismiss();
                            }
                            IUpdateFeedCountListener listener = Cache.notifier;
                            if (listener != null) {
                                listener.updateCounts();
                            }
                        }
                    }
                    // Detaches this listener once it has run, so the animation no longer holds the
                    // adapter through it.
                    animationFadeOut.setAnimationListener(null);
                }
            });

        }
    }
}
