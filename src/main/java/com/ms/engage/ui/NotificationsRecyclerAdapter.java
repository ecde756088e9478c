/*
 * Drives a RecyclerView of notifications backed by a caller-supplied list, with an optional
 * trailing footer row that asks for more data when it comes on screen. Each row shows text, time,
 * avatar and announcement or must-read badges. Its buttons depend on whether the notification type
 * is actionable, whether it is read, and whether delete mode is on. Row actions are static methods
 * that update the cache, the list and the adapter, or send requests through the activity. That
 * activity must implement ICacheModifiedListener and, for join requests, View.OnClickListener. The
 * footer and load-more logic interact through showFooter and suppressLoadMore.
 */
package com.ms.engage.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.EngageNotification;
import com.ms.engage.Cache.EngageUser;
import com.ms.engage.Cache.MAColleaguesCache;
import com.ms.engage.R;
import com.ms.engage.utils.Constants;
import com.ms.engage.utils.KUtility;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.TimeUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.FontDrawable;
import com.ms.engage.widget.PressEffectHelper;
import com.ms.engage.widget.recycler.EmptyRecyclerView;
import com.ms.engage.widget.recycler.OnLoadMoreListener;

import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import ms.imfusion.comm.ICacheModifiedListener;

public class NotificationsRecyclerAdapter extends RecyclerView.Adapter {

    public boolean isNotificationFragment;
    /**
     * This is the caller's list itself, not a copy, so setData and row removal change the caller's
     * list too.
     */
    final ArrayList notifications;
    /**
     * Set by deleteNotification so the next footer attach skips one load-more call; the attach
     * that skips it clears the flag.
     */
    private boolean suppressLoadMore;
    private final OnLoadMoreListener loadMoreListener;
    private final EmptyRecyclerView recyclerView;
    /**
     * A white 22dp glyph from the fa_regular_400 font, built once and reused by every row's delete
     * button.
     */
    private final Drawable deleteIcon;
    private final SoftReference<Context> contextRef;
    private final Activity activity;
    private final WeakReference<Activity> activityRef;
    private boolean deleteMode = false;
    /**
     * When true, getItemCount adds one footer row after the last notification.
     */
    private boolean showFooter;

    public NotificationsRecyclerAdapter(Activity activity, Context context, ArrayList notifications, OnLoadMoreListener loadMoreListener, EmptyRecyclerView recyclerView) {
        super();
        this.contextRef = new SoftReference<>(context);
        this.activity = activity;
        this.activityRef = new WeakReference<>(activity);
        this.notifications = notifications;
        this.loadMoreListener = loadMoreListener;
        this.recyclerView = recyclerView;
        this.deleteIcon = new FontDrawable.Builder(context, '\uf2ed', ResourcesCompat.getFont(context, R.font.fa_regular_400))
                .setColor(context.getResources().getColor(R.color.white))
                .setSizeDp(22)
                .build();
    }

    /**
     * Removes an actionable notification through the cache, drops it from the list at the bound
     * position and refreshes the views; a null item does nothing. Once no special notifications
     * remain, the combination screen rebuilds its list if regular notifications are empty too, and
     * the notifier's counts are refreshed.
     */
    public static void removeNotificationAndRefresh(NotificationsRecyclerAdapter adapter, EngageNotification item, int position, View view) {
        if (item != null) {
            Cache.getInstance()
                    .removeEngageSpecialNotification(
                            item,
                            adapter.contextRef.get());
            adapter.notifications.remove(position);
            adapter.notifyItemRemoved(position);
            adapter.notifyItemRangeChanged(position, adapter.getItemCount());
            adapter.notifyDataSetChanged();

            if (Cache.specialNotificationsList == null || Cache.specialNotificationsList.isEmpty()) {
                if ((Cache.notificationsList == null || Cache.notificationsList.isEmpty()) &&
                        adapter.activity instanceof NotificationCombinationScreen) {
                    ((NotificationCombinationScreen) adapter.activity).buildNotificationList();
                }
                if (Cache.notifier != null) Cache.notifier.updateCounts();
            }
        }
    }

    /**
     * Sends a mark-as-read request only when the network is available; the list and the row are
     * left unchanged here.
     */
    public static void markNotificationAsRead(NotificationsRecyclerAdapter adapter, EngageNotification item, View v) {
        if (Utility.isNetworkAvailable(adapter.activity)) {
            RequestUtility.sendMarkNotificationAsReadRequest(((ICacheModifiedListener) adapter.activity),
                    item.id,
                    false);
        }
    }

    public static void openNotification(NotificationsRecyclerAdapter adapter, EngageNotification item, View v) {
        Utility.handleItemClick(item, adapter.activity);
    }

    /**
     * Removes the row at once, before the server delete is sent, and passes the removed item and
     * its old position with the request. suppressLoadMore stops the footer, which can move into
     * view as rows shift up, from firing a load-more for this change.
     */
    public static void deleteNotification(NotificationsRecyclerAdapter adapter, int position, View view) {
        adapter.suppressLoadMore = true;
        EngageNotification item = (EngageNotification) adapter.notifications.remove(position);
        adapter.notifyItemRemoved(position);
        adapter.notifyItemRangeChanged(position, adapter.getItemCount());
        RequestUtility.sendDeleteNotification((ICacheModifiedListener) adapter.activity, item, position);
    }

    @Override
    public int getItemCount() {
        // For example, 10 notifications with the footer on give 11 rows, with the footer at
        // position 10.
        return showFooter ? notifications.size() + 1 : notifications.size();
    }

    void setDeleteMode(boolean iconMode) {
        this.deleteMode = iconMode;
    }

    @Override
    public int getItemViewType(int position) {
        // Type 2 is the footer and sits only one past the last notification; every other position
        // is a type 1 notification row.
        if (showFooter && position == notifications.size())
            return 2;

        return 1;
    }

    /**
     * Rebinds the rows from the insertion point onward so their click handlers capture up-to-date
     * positions.
     */
    void insertNotification(EngageNotification notification, int position) {
        notifications.add(position, notification);
        notifyItemInserted(position);
        notifyItemRangeChanged(position, getItemCount());
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder.getItemViewType() == 1) {
            NotificationViewHolder nHolder = (NotificationViewHolder) holder;

            // The position maps directly to the list index because the footer, when present, is
            // always last.
            EngageNotification item = (EngageNotification) notifications.get(position);
            nHolder.clearButton.setVisibility(View.GONE);
            // message & time
            nHolder.messageText.setMaxLines(2);
            TextView msg = nHolder.messageText;
            if (item != null) {
                msg.setText(KUtility.INSTANCE.fromHtml(item.text));
                Utility.linkifyTextView(msg, activityRef.get(), false, false);
            }
            TextView time = nHolder.timeText;
            if (item != null) {
                // updatedAt is parsed as epoch milliseconds. Any parse failure, including a null
                // value, shows the current time instead.
                long ostime = 0;
                try {
                    ostime = Long.parseLong(item.updatedAt);
                } catch (Exception e) {
                    ostime = System.currentTimeMillis();
                }
                time.setText(TimeUtility.formatTime(ostime));
            }

            nHolder.presenceImage.setVisibility(View.GONE);
            SimpleDraweeView img = nHolder.profileImage;
            try {
                if (item != null) {
                    // An empty or missing notifType takes the avatar from the colleague cache.
                    // When the sender is unknown, a placeholder user is built from the
                    // notification's sender fields and added to the cache.
                    if (item.notifType == null || item.notifType.isEmpty()) {
                        EngageUser colleague = MAColleaguesCache.getColleague(item.senderID);
                        // handle scenario where colleague is not available
                        if (colleague == null) {
                            colleague = new EngageUser(item.senderID, item.userName);
                            colleague.presence = 1;
                            colleague.presenceStr = "";
                            colleague.userType = "";
                            colleague.imageUrl = item.senderImageURL;
                            colleague.profileImage = null;

                            MAColleaguesCache.addColleaguetoMasterAll(colleague);
                            colleague.hasDefaultPhoto = Utility.isDefaultPhoto(colleague.imageUrl);
                        }

                        img.setVisibility(View.VISIBLE);

                        // Photo shape 2 turns the existing rounding params into a circle; nothing
                        // changes when the hierarchy has no rounding params.
                        if (Utility.getPhotoShape(contextRef.get()) == 2) {
                            RoundingParams roundingParams = img.getHierarchy().getRoundingParams();
                            if (roundingParams != null) {
                                roundingParams.setRoundAsCircle(true);
                                img.getHierarchy().setRoundingParams(roundingParams);
                            }
                        }
                        img.getHierarchy()
                                .setPlaceholderImage(Cache.getDefaultDrawableFromUserName(contextRef.get(), colleague));
                        // Spaces in the URL are escaped as %20 before parsing. Setting Uri.EMPTY
                        // clears an image left over from a recycled row so that only the
                        // placeholder shows.
                        if (!colleague.hasDefaultPhoto) {
                            if (item.senderImageURL != null) {
                                img.setImageURI(Uri.parse(item.senderImageURL.replaceAll(" ", "%20")));
                            } else {
                                img.setImageURI(Uri.EMPTY);
                            }
                        } else {
                            img.setImageURI(Uri.EMPTY);
                        }
                    } else {
                        // For typed notifications, the placeholder comes from userName, or a blank
                        // profile when there is none. The image loads only when senderImageURL is
                        // not a default photo.
                        img.setVisibility(View.VISIBLE);

                        if (Utility.getPhotoShape(contextRef.get()) == 2) {
                            RoundingParams roundingParams = img.getHierarchy().getRoundingParams();
                            if (roundingParams != null) {
                                roundingParams.setRoundAsCircle(true);
                                img.getHierarchy().setRoundingParams(roundingParams);
                            }
                        }
                        if (item.userName != null && !item.userName.isEmpty()) {
                            img.getHierarchy()
                                    .setPlaceholderImage(Cache.getDefaultDrawableFromMessageSenderName(contextRef.get(), item.userName));
                        } else {
                            img.getHierarchy()
                                    .setPlaceholderImage(ContextCompat.getDrawable(contextRef.get(), R.drawable.blank_profile));
                        }
                        if (item.senderImageURL != null) {
                            if (!Utility.isDefaultPhoto(item.senderImageURL)) {
                                img.setImageURI(Uri.parse(item.senderImageURL.replaceAll(" ", "%20")));
                            } else {
                                img.setImageURI(Uri.EMPTY);
                            }
                        } else {
                            img.setImageURI(Uri.EMPTY);
                        }
                    }
                }
            } catch (Exception e) {
                // Any failure while setting the avatar is logged, and the rest of the row is still
                // bound.
                Log.d("CommentListAdapter", "Exception in processing view", e);
            }

            // announcement and must read
            LinearLayout announcementLayout = nHolder.announcementLayout;
            // The badge layout shows when either flag is set. The must-read label gets a 10dp left
            // margin only when it sits beside the announcement label.
            if (item.isAnnouncement || item.isMustRead) {
                announcementLayout.setVisibility(View.VISIBLE);
                if (item.isAnnouncement) {
                    announcementLayout.findViewById(R.id.announcementTxt).setVisibility(View.VISIBLE);
                } else {
                    announcementLayout.findViewById(R.id.announcementTxt).setVisibility(View.GONE);
                }
                if (item.isMustRead) {
                    announcementLayout.findViewById(R.id.mustReadTxt).setVisibility(View.VISIBLE);
                    if (item.isAnnouncement)
                        ((LinearLayout.LayoutParams) announcementLayout.findViewById(R.id.mustReadTxt).getLayoutParams()).setMargins(UiUtility.dpToPx(contextRef.get(), 10), 0, 0, 0);
                    else
                        ((LinearLayout.LayoutParams) announcementLayout.findViewById(R.id.mustReadTxt).getLayoutParams()).setMargins(0, 0, 0, 0);
                } else {
                    announcementLayout.findViewById(R.id.mustReadTxt).setVisibility(View.GONE);
                }
            } else {
                announcementLayout.setVisibility(View.GONE);
            }

            // These lambdas capture item and position as of this bind; later list changes rely on
            // rebinding to refresh them.
            nHolder.itemView.setOnClickListener(view -> NotificationsRecyclerAdapter.openNotification(NotificationsRecyclerAdapter.this, item, view));

            // Types B, WA, H and D count as actionable. They get the clear button and never the
            // mark-read or delete buttons.
            boolean isActionable = (item.notifType != null) && (item.notifType.equals("B")
                    || item.notifType.equals("WA")
                    || item.notifType.equals("H")
                    || item.notifType.equals("D"));
            // Mark-read shows only for unread, non-actionable items. Delete stays hidden here and
            // can be turned on by delete mode below.
            if (!(isActionable || item.isRead)) {
                nHolder.deleteButton.setVisibility(View.GONE);
                nHolder.markReadButton.setVisibility(View.VISIBLE);
                nHolder.markReadButton.setOnClickListener(view -> NotificationsRecyclerAdapter.markNotificationAsRead(NotificationsRecyclerAdapter.this, item, view));
            } else {
                nHolder.deleteButton.setVisibility(View.GONE);
                nHolder.markReadButton.setVisibility(View.GONE);
            }
            if (!item.isRead) {
                nHolder.unreadIndicator.setVisibility(View.VISIBLE);
            } else {
                nHolder.unreadIndicator.setVisibility(View.GONE);
            }
            if (isActionable) {
                nHolder.clearButton.setVisibility(View.VISIBLE);
                nHolder.clearButton.setOnClickListener(view -> NotificationsRecyclerAdapter.removeNotificationAndRefresh(NotificationsRecyclerAdapter.this, item, position, view));
            } else {
                nHolder.clearButton.setVisibility(View.GONE);
            }

            // A join-request row shows its action text once one exists. With empty text it shows
            // accept and reject buttons, each tagged with the item and handled by the activity.
            String type = (String) item.extra.get("type");
            if (type != null && type.equals(Constants.NOTIFY_JOIN_REQUEST)) {
                TextView info = nHolder.infoText;
                if (!item.actionText.isEmpty()) {
                    info.setText(item.actionText);
                    info.setVisibility(View.VISIBLE);
                    holder.itemView.findViewById(R.id.team_join_layout).setVisibility(View.GONE);
                } else {
                    info.setVisibility(View.GONE);
                    holder.itemView.findViewById(R.id.team_join_layout).setVisibility(View.VISIBLE);
                    nHolder.acceptButton.setTag(item);
                    nHolder.rejectButton.setTag(item);
                    PressEffectHelper.attach(nHolder.acceptButton);
                    PressEffectHelper.attach(nHolder.rejectButton);
                    nHolder.acceptButton.setOnClickListener((View.OnClickListener) activity);
                    nHolder.rejectButton.setOnClickListener((View.OnClickListener) activity);
                }
            } else {
                nHolder.infoText.setVisibility(View.GONE);
                holder.itemView.findViewById(R.id.team_join_layout).setVisibility(View.GONE);
            }


            // Delete mode applies only to non-actionable rows. It shows the delete button, keeps
            // mark-read for unread rows, and wires the click to a CoreValueClickListener of type 0
            // with this position.
            if (!isActionable && deleteMode) {
                nHolder.deleteButton.setVisibility(View.VISIBLE);
                if (!item.isRead) {
                    nHolder.markReadButton.setVisibility(View.VISIBLE);
                } else nHolder.markReadButton.setVisibility(View.GONE);
                nHolder.deleteButton.setOnClickListener(new CoreValueClickListener(this, position, 0));
            }


        } else {
            // Footer branch: nothing happens when there are no notifications. If the last
            // notification is already fully visible (10 items, last visible index 9, 9 + 1 >= 10),
            // the footer is turned off and a NotifyRunnable of type 4 runs 200 ms later.
            LinearLayoutManager layoutManager = ((LinearLayoutManager) recyclerView.getLayoutManager());
            if (notifications.size() == 0) return;

            if (layoutManager != null
                    && layoutManager.findLastCompletelyVisibleItemPosition() + 1 >= notifications.size()) {
                showFooter = false;
                // new Handler() binds to the current thread's looper, which is the main thread
                // during binding.
                new Handler().postDelayed(new NotifyRunnable(NotificationsRecyclerAdapter.this, 4), 200);
            }
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Type 1 inflates a notification row; any other type inflates the footer, whose text is
        // set to the fetching-older message.
        if (viewType == 1) {
            View itemView = LayoutInflater.from(contextRef.get()).inflate(R.layout.notifications_item_basic_menu, parent, false);
            return new NotificationViewHolder(itemView);
        } else {
            View itemView = LayoutInflater.from(contextRef.get()).inflate(R.layout.old_feeds_footer_layout, parent, false);
            return new FooterViewHolder(itemView);
        }
    }

    @Override
    public void onViewAttachedToWindow(@NonNull RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        // A footer coming on screen asks for more unless a delete set suppressLoadMore. In that
        // case this one call is skipped and the flag cleared; with no listener, the flag is also
        // just cleared.
        if (holder instanceof FooterViewHolder) {
            if (loadMoreListener != null && !suppressLoadMore) {
                loadMoreListener.onLoadMore();
            } else {
                suppressLoadMore = false;
            }
        }
    }

    /**
     * Replaces the shared list's contents in place and does not notify the adapter.
     */
    public void setData(ArrayList data) {
        notifications.clear();
        notifications.addAll(data);
    }

    /**
     * Only stores the flag; the row count changes the next time the RecyclerView queries it.
     */
    public void setFooter(boolean showFooter) {
        this.showFooter = showFooter;
    }

    /**
     * Looks up every row view once per holder, and gives the delete button's image the shared
     * trash glyph.
     */
    class NotificationViewHolder extends RecyclerView.ViewHolder {
        final TextView messageText, timeText;
        final SimpleDraweeView profileImage;
        final ImageView presenceImage, clearButton;
        final View deleteButton, markReadButton, unreadIndicator;
        final LinearLayout announcementLayout;
        final TextView infoText;
        final TextView acceptButton, rejectButton;

        NotificationViewHolder(View itemView) {
            super(itemView);

            messageText = itemView.findViewById(R.id.notification_msg_txt);
            timeText = itemView.findViewById(R.id.notification_time_txt);
            profileImage = itemView.findViewById(R.id.profile_img);
            presenceImage = itemView.findViewById(R.id.presence_bottom_imageview);
            clearButton = itemView.findViewById(R.id.notif_clear);

            deleteButton = itemView.findViewById(R.id.delete_btn);
            ((ImageView) deleteButton.findViewById(R.id.delete_img)).setImageDrawable(deleteIcon);
            markReadButton = itemView.findViewById(R.id.markAsRead);
            unreadIndicator = itemView.findViewById(R.id.unread);
            infoText = itemView.findViewById(R.id.notification_info_txt);
            acceptButton = itemView.findViewById(R.id.accept_team_join);
            rejectButton = itemView.findViewById(R.id.reject_team_join);
            announcementLayout = itemView.findViewById(R.id.notif_read_announcement_layout);
        }
    }

    class FooterViewHolder extends RecyclerView.ViewHolder {
        FooterViewHolder(View itemView) {
            super(itemView);
            TextView viewFeedsPrompt = itemView.findViewById(R.id.old_feeds_id);
            viewFeedsPrompt.setText(contextRef.get().getString(R.string.fetching_older_notifications));
        }
    }
}
