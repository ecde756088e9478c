/*
 * Adapts a list of chat conversations to a RecyclerView: conversation rows, an optional header row
 * offering an invite link, and an optional footer row that asks for older conversations. Each row
 * shows the name, a preview of the last message, delivery or important markers, time, unread and
 * mute indicators, an avatar and a presence bullet. Two Vector fields are involved: conversations
 * holds what is displayed, and allConversations is the unfiltered source that the filter searches.
 * The constructor and setData point both fields at the same Vector, and a filter result then
 * replaces only the displayed one. The header and footer flags change the item count and shift
 * every row position by the header.
 */
package com.ms.engage.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.EngageMMessage;
import com.ms.engage.Cache.EngageUser;
import com.ms.engage.Cache.MAColleaguesCache;
import com.ms.engage.Cache.Project;
import com.ms.engage.Cache.SingleUserConversation;
import com.ms.engage.Engage;
import com.ms.engage.R;
import com.ms.engage.utils.KUtility;
import com.ms.engage.utils.PulsePreferencesUtility;
import com.ms.engage.utils.TimeUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.FontDrawable;
import com.ms.engage.widget.recycler.OnLoadMoreListener;
import com.ms.engage.widget.recycler.SwipeMenuRecyclerView;

import java.lang.ref.SoftReference;
import java.util.Arrays;
import java.util.Vector;

import ms.imfusion.model.MConversation;
import ms.imfusion.model.MMember;
import ms.imfusion.model.MMessage;

/**
 * View types are plain ints: 1 is a conversation row, 2 the footer and 3 the header.
 * getItemViewType, onCreateViewHolder and onBindViewHolder must agree on these codes.
 */
public class MAMesaagerRecyclerAdapter extends RecyclerView.Adapter implements Filterable {
    /**
     * When true, adapter position 0 belongs to the header, so a row at adapter position p shows
     * conversations[p - 1].
     */
    private boolean headerVisible;
    /**
     * Every use dereferences and casts this reference; clear() empties it and sets it to null.
     */
    private SoftReference contextRef;
    /**
     * Set by isFooter, and reset to false by the footer's own bind once the end of the list is
     * fully on screen.
     */
    private boolean footerVisible;
    /**
     * The rows being shown: either the same Vector as allConversations or a filtered subset
     * published by MessageFilter.
     */
    private Vector conversations;
    /**
     * Unfiltered source for MessageFilter; an empty query republishes this exact Vector.
     */
    private Vector allConversations;

    /**
     * Called from the footer's bind when the footer sits just below the last visible row.
     */
    private OnLoadMoreListener loadMoreListener;

    /**
     * Its layout manager is cast to LinearLayoutManager in the footer bind to read the visible
     * positions.
     */
    private SwipeMenuRecyclerView recyclerView;
    /**
     * Shared by the row content, the group mute action and the header invite layout; the row views
     * carry their conversation as a tag so the listener can tell rows apart.
     */
    View.OnClickListener clickListener;
    private MessageFilter messageFilter;
    private LayoutInflater inflater;
    /**
     * Static, so it is shared by all instances and rebuilt each time an adapter is constructed;
     * ItemHolder reads it when a holder is created.
     */
    private static Drawable muteIconDrawable;
    /**
     * Number of conversations at the top of the list that get the important divider below the last
     * of them; zero means no divider.
     */
    int importantMessageCount;

    public MAMesaagerRecyclerAdapter(Context context, Vector<MConversation> conversations1, OnLoadMoreListener onLoadMoreListener, SwipeMenuRecyclerView recyclerView, View.OnClickListener clickListener) {
        contextRef = new SoftReference(context);

        // The caller's Vector is copied, so later changes to that Vector do not alter the rows.
        conversations = new Vector();
        conversations.addAll(conversations1);
        allConversations = new Vector();
        // This replaces the fresh Vector with the same instance as conversations, not a copy, so
        // the unfiltered source and the displayed list start as one object.
        allConversations = conversations;

        this.loadMoreListener = onLoadMoreListener;

        this.recyclerView = recyclerView;

        this.clickListener = clickListener;

        // The inflater comes from the context held at construction, and onCreateViewHolder uses it
        // for conversation rows.
        inflater = (LayoutInflater) ((Context) contextRef.get()).getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Builds an 18dp glyph drawable in the branding font, tinted black_dark. It must exist
        // before any ItemHolder is created, because the holder sets it on its mute image.
        muteIconDrawable = new FontDrawable.Builder(context, (char) 0xf1f6, Utility.getBrandingFont(context)).
                setColor(context.getResources().getColor(R.color.black_dark)).setSizeDp(18).build();
    }

    /**
     * Picks the first member whose user id is not Engage.felixId and re-reads that user from
     * MAColleaguesCache. It returns null when there are no members, when every member is felixId,
     * or when the cache has no entry for the id. For example, members [felixId, u7] gives the
     * cached colleague u7.
     */
    private EngageUser findConversationUser(MConversation conversation) {
        EngageUser user = null;
        if (conversation.members == null || conversation.members.isEmpty()) return user;
        int memberState = 0;
        for (int i = 0; i < conversation.members.size(); i++) {
            MMember member = (MMember) conversation.members.get(i);
            if (member != null && member.user != null && !member.user.id.equals(Engage.felixId)) {
                user = (EngageUser) member.user;
                memberState = 1;
                break;
            }
        }

        // The cache lookup can return null, and the method then returns null even though a member
        // was found.
        if (user != null)
            user = MAColleaguesCache.getInstance().getColleague(user.id);

        if (user == null && memberState == 2)
            user = Engage.myUser;
        return user;
    }

    /**
     * Drops the context and all list and filter references. The binding, counting and filtering
     * methods read these fields, so this belongs at the end of the adapter's use.
     */
    public void clear() {
        contextRef.clear();
        contextRef = null;
        conversations = null;
        messageFilter = null;
        allConversations = null;
    }

    // Create new views (invoked by the layout manager)
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                      int viewType) {
        // getItemViewType only ever returns 1, 2 or 3, so one of the three branches below creates
        // the holder.
        RecyclerView.ViewHolder holder = null;
        if (viewType == 1) {
            holder = new ItemHolder(inflater.inflate(((Context) contextRef.get()).getResources().getLayout(R.layout.messaenger_list_item_basic), parent, false));
        } else if (viewType == 2) {
            holder = new FooterHolder(LayoutInflater.from((Context) contextRef.get()).inflate(R.layout.old_feeds_footer_layout, parent, false));
        } else if (viewType == 3) {
            holder = new HeaderHolder(LayoutInflater.from((Context) contextRef.get()).inflate(R.layout.invite_member_list_layout, parent, false));
        }
        return holder;
    }

    /**
     * Dispatches on the holder's view type. Type 1 fills a conversation row, type 2 decides
     * whether to hide the footer or request more data, and type 3 shows or hides the invite link.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder,
                                 int position) {
        if (holder.getItemViewType() == 1) {
            ItemHolder item = (ItemHolder) holder;


            String lastMessage = "";
            int messageAckType;
            boolean haveIAcked;
            // Converts the adapter position to a list index. With the header shown, adapter
            // position 1 binds conversations[0].
            if (headerVisible) {
                position = position - 1;
            }
            MConversation conversation;
            // A slot outside the list binds as a blank row instead of throwing.
            if (conversations != null && position >= 0 && position < conversations.size()) {
                conversation = (MConversation) conversations.get(position);
            } else {
                conversation = null;
            }

            if (conversation != null) {
                item.nameText.setText(conversation.name);
                item.name1Text.setText(conversation.name);
            } else {
                item.nameText.setText("");
                item.name1Text.setText("");
            }

            // The divider goes under the last important row. With importantMessageCount 3, index 2
            // shows it and every other row hides it, which resets recycled views.
            if (importantMessageCount != 0 && position == importantMessageCount - 1) {
                item.importantDivider.setVisibility(View.VISIBLE);
            } else {
                item.importantDivider.setVisibility(View.GONE);
            }

            //setting last message of the group
            if (conversation != null && conversation.lastMessage != null) {
                // The preview starts as the decoded text of the last message and may be replaced
                // below by a file name, a GIF label or a sender prefix.
                lastMessage = conversation.lastMessage.toString();
                lastMessage = Utility.decodeTags(lastMessage);
                item.messageText.setVisibility(View.VISIBLE);

                // A blank text body with an attached file falls back to the file name, but only
                // when the message needs no acknowledgement or has already been acknowledged.
                if (lastMessage == null || lastMessage.trim().length() == 0) {
                    // The labelled block lets each accepted case jump out after setting the file
                    // name. For example, messageAckType 0 shows the file name, while a nonzero
                    // messageAckType that has not been acknowledged falls through.
                    message:
                    {
                        if (((EngageMMessage) conversation.lastMessage).mfile != null) {
                            MMessage lastMsg = conversation.lastMessage;
                            messageAckType = lastMsg.messageAckType;
                            haveIAcked = lastMsg.haveIAcked;

                            if (messageAckType != 0 && haveIAcked) {
                                lastMessage = ((EngageMMessage) lastMsg).mfile.name;
                                break message;
                            }

                            if (messageAckType == 0) {
                                lastMessage = ((EngageMMessage) lastMsg).mfile.name;
                                break message;
                            }

                            // In this case the file name is withheld, and the preview decodes the
                            // same message text as before, so it stays blank.
                            lastMessage = Utility.decodeTags(lastMsg.toString());
                        }
                    }
                }

                // GIF message
                if (((EngageMMessage) conversation.lastMessage).subType == 20) {
                    lastMessage = ((Context) contextRef.get()).getString(R.string.str_sent_gif);
                }

                // When Engage.autoDestruct is set, the preview and ack icon are skipped and a grey
                // "tap to chat" hint is shown instead.
                if (!Engage.autoDestruct) {

                    if (conversation.isGroup) {
                        // A sender name that decodes to null or to the text "null" counts as
                        // empty, and the preview is then shown without a prefix.
                        String lastMessageSender = Utility.decodeTags(conversation.lastMessage.fromUserName);
                        if (lastMessageSender == null || lastMessageSender.equals("null")) lastMessageSender = "";

                        if (lastMessageSender.length() != 0) {
                            // Only the first word of the sender is kept. For example, "Mary
                            // Johnson" and "hello" give "Mary: hello", with only "Mary" in bold.
                            if (lastMessageSender.indexOf(" ") != -1) {
                                lastMessageSender = lastMessageSender.substring(0, lastMessageSender.indexOf(" "));
                            }

                            try {
                                SpannableStringBuilder builder = new SpannableStringBuilder();

                                SpannableString senderSpan = new SpannableString(lastMessageSender + ": ");
                                // The bold span covers the name alone, not the ": " that follows
                                // it.
                                senderSpan.setSpan(new StyleSpan(Typeface.BOLD), 0, lastMessageSender.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                                builder.append(senderSpan);

                                SpannableString messageSpan = new SpannableString(lastMessage);
                                messageSpan.setSpan(new StyleSpan(Typeface.NORMAL), 0, lastMessage.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                                builder.append(messageSpan);

                                item.messageText.setText(builder);
                            } catch (Exception e) {
                                // If building the spans throws, the same prefix is rendered from
                                // HTML, with the message wrapped in the grey colour value.
                                item.messageText.setText(KUtility.INSTANCE.fromHtml(new StringBuilder().append("<b>").append(lastMessageSender).append("</b>").append(":").
                                        append(" ").append("<font color='").append(((Context) contextRef.get()).getResources().getColor(R.color.grey)).append("'>").
                                        append(lastMessage).append("</font>").toString()));

                            }
                        } else {
                            item.messageText.setText(lastMessage);
                        }
                    } else {
                        item.messageText.setText(lastMessage);
                    }


                    // Delivery icons are shown only for a one-to-one conversation whose last
                    // message has non-blank text, was sent by Engage.felixId and has a type other
                    // than 1.
                    if (lastMessage != null && lastMessage.trim().length() != 0 && !conversation.isGroup
                            && conversation.lastMessage.sender != null && conversation.lastMessage.sender.equals(Engage.felixId)
                            && conversation.lastMessage.type != 1) {
                        EngageMMessage mMessage = (EngageMMessage) conversation.lastMessage;
                        item.ackImage.setVisibility(View.VISIBLE);
                        // The top padding is 12 by default and drops to 5 when the taller
                        // important icon replaces the status icon.
                        item.ackImage.setPadding(2, 12, 2, 0);
                        // ackStatus 3 shows delivered, 2 shows sent, 1 shows retry, and any other
                        // value shows sending. At 3 or 2, a message with messageAckType 1 shows
                        // the red important icon instead.
                        if (mMessage.ackStatus == 3) {
                            if (conversation.lastMessage.messageAckType == 1 && conversation.lastMessage.sender.equals(Engage.felixId)) {
                                item.ackImage.setPadding(2, 5, 2, 0);
                                item.ackImage.setImageDrawable(ContextCompat.getDrawable((Context) contextRef.get(), R.drawable.important_white));
                                item.ackImage.setColorFilter(ContextCompat.getColor((Context) contextRef.get(), R.color.red));
                            } else {
                                item.ackImage.setImageDrawable(ContextCompat.getDrawable((Context) contextRef.get(), R.drawable.delivered));
                                item.ackImage.setColorFilter(null);
                            }
                        } else if (mMessage.ackStatus == 2) {
                            if (conversation.lastMessage.messageAckType == 1 && conversation.lastMessage.sender.equals(Engage.felixId)) {
                                item.ackImage.setPadding(2, 5, 2, 0);
                                item.ackImage.setImageDrawable(ContextCompat.getDrawable((Context) contextRef.get(), R.drawable.important_white));
                                item.ackImage.setColorFilter(ContextCompat.getColor((Context) contextRef.get(), R.color.red));
                            } else {
                                item.ackImage.setImageDrawable(ContextCompat.getDrawable((Context) contextRef.get(), R.drawable.sent));
                                item.ackImage.setColorFilter(null);
                            }
                        } else if (mMessage.ackStatus == 1) {
                            item.ackImage.setImageDrawable(ContextCompat.getDrawable((Context) contextRef.get(), R.drawable.small_retry_icon));
                            item.ackImage.setColorFilter(null);
                        } else {
                            item.ackImage.setImageDrawable(ContextCompat.getDrawable((Context) contextRef.get(), R.drawable.sending));
                            item.ackImage.setColorFilter(null);
                        }
                    } else {

                        // In the other cases only the red important icon can appear: it needs
                        // ackStatus 3 or 2, messageAckType 1 and Engage.felixId as the sender.
                        // Otherwise the image is hidden and its tint is cleared.
                        if (((EngageMMessage) (conversation.lastMessage)).ackStatus == 3) {
                            if (conversation.lastMessage.messageAckType == 1 && conversation.lastMessage.sender.equals(Engage.felixId)) {
                                item.ackImage.setVisibility(View.VISIBLE);
                                item.ackImage.setPadding(2, 5, 2, 0);
                                item.ackImage.setImageDrawable(ContextCompat.getDrawable((Context) contextRef.get(), R.drawable.important_white));
                                item.ackImage.setColorFilter(ContextCompat.getColor((Context) contextRef.get(), R.color.red));
                            } else {
                                item.ackImage.setVisibility(View.GONE);
                                item.ackImage.setColorFilter(null);
                            }
                        } else if (((EngageMMessage) (conversation.lastMessage)).ackStatus == 2) {
                            if (conversation.lastMessage.messageAckType == 1 && conversation.lastMessage.sender.equals(Engage.felixId)) {
                                item.ackImage.setVisibility(View.VISIBLE);
                                item.ackImage.setPadding(2, 5, 2, 0);
                                item.ackImage.setImageDrawable(ContextCompat.getDrawable((Context) contextRef.get(), R.drawable.important_white));
                                item.ackImage.setColorFilter(ContextCompat.getColor((Context) contextRef.get(), R.color.red));
                            } else {
                                item.ackImage.setVisibility(View.GONE);
                                item.ackImage.setColorFilter(null);
                            }
                        } else {
                            item.ackImage.setVisibility(View.GONE);
                            item.ackImage.setColorFilter(null);
                        }
                    }
                } else {
                    item.messageText.setText(KUtility.INSTANCE.fromHtml(new StringBuilder().append("<font color='").
                            append(((Context) contextRef.get()).getResources().getColor(R.color.grey)).
                            append("'>").append(((Context) contextRef.get()).getString(R.string.str_tap_to_chat)).
                            append("</font>").toString()));
                    item.ackImage.setVisibility(View.GONE);
                }
            } else {
                // Without a last message, both the preview and the ack icon are hidden.
                item.messageText.setVisibility(View.GONE);
                item.ackImage.setVisibility(View.GONE);
            }

            if (conversation != null)
                try {
                    // The "new" label appears on group conversations created within the last seven
                    // weeks. If the date check throws, the label keeps whatever visibility the
                    // view had before.
                    if (conversation.isGroup && !TimeUtility.isMoreThanSevenWeek(conversation.createdAt)) {
                        item.newText.setVisibility(View.VISIBLE);
                    } else {
                        item.newText.setVisibility(View.GONE);
                    }
                } catch (Exception ignored) {
                }

            if (conversation != null) {
                // Only the value 1 shows the important label.
                if (conversation.hasImportantMessage == 1) {
                    item.importantText.setVisibility(View.VISIBLE);
                } else {
                    item.importantText.setVisibility(View.GONE);
                }
            }

            // A last-activity time of 0 hides the time instead of formatting it.
            if (conversation != null && conversation.getTimeOfLastActivity() != 0) {
                item.timeText.setVisibility(View.VISIBLE);
                item.timeText.setText(TimeUtility.formatActiveAtTime(conversation.getTimeOfLastActivity(), true));
            } else {
                item.timeText.setVisibility(View.GONE);
            }

            if (conversation != null && conversation.isUnread) {
                item.pushView.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE rather than GONE keeps the unread marker's space, so the row layout
                // does not shift between read and unread rows.
                item.pushView.setVisibility(View.INVISIBLE);
            }

            // A group row also gets a mute action whose text and icon offer the opposite state:
            // Unmute with a bell when muted, and Mute with a slashed bell when not.
            if (conversation != null && conversation.isMute) {
                item.muteImage.setVisibility(View.VISIBLE);
                if (conversation.isGroup) {
                    item.muteChatLayout.setVisibility(View.VISIBLE);
                    ((TextView) item.muteChatLayout.findViewById(R.id.mute_chat_text)).setText(R.string.unmute);
                    ((TextView) item.muteChatLayout.findViewById(R.id.mute_chat_icon)).setText(R.string.far_fa_bell);
                } else {
                    item.muteChatLayout.setVisibility(View.GONE);
                }
            } else if (conversation != null) {
                item.muteImage.setVisibility(View.GONE);
                if (conversation.isGroup) {
                    item.muteChatLayout.setVisibility(View.VISIBLE);
                    ((TextView) item.muteChatLayout.findViewById(R.id.mute_chat_text)).setText(R.string.mute);
                    ((TextView) item.muteChatLayout.findViewById(R.id.mute_chat_icon)).setText(R.string.far_fa_bell_slash);
                } else {
                    item.muteChatLayout.setVisibility(View.GONE);
                }
            } else {
                // A blank row hides the time, unread marker and mute image.
                item.timeText.setVisibility(View.GONE);
                item.pushView.setVisibility(View.INVISIBLE);
                item.muteImage.setVisibility(View.GONE);
            }


            EngageUser user = null;
            SimpleDraweeView profileImageView = item.profileImage;
            ImageView presenceView = item.presenceBottomImage;

            // The avatar view may have been hidden in an earlier use of this holder, so it is made
            // visible on every bind.
            profileImageView.setVisibility(View.VISIBLE);

            // Photo shape 2 makes the avatar a circle. This applies only when the hierarchy
            // already has rounding params to change.
            if (Utility.getPhotoShape((Context) contextRef.get()) == 2) {
                RoundingParams myRoundingParams = profileImageView.getHierarchy().getRoundingParams();
                if (myRoundingParams != null) {
                    myRoundingParams.setRoundAsCircle(true);
                    profileImageView.getHierarchy().setRoundingParams(myRoundingParams);
                }
            }


            // setting profile image of members
            try {
                // A Project uses a placeholder derived from the conversation name and has no
                // presence bullet. Its own image URL loads unless the conversation is marked as
                // having the default photo.
                if (conversation instanceof Project) {
                    presenceView.setVisibility(View.GONE);
                    profileImageView.getHierarchy().setPlaceholderImage(Cache.getInstance().getDefaultDrawableFromConvName((Context) contextRef.get(), conversation));
                    if (!conversation.hasDefaultPhoto) {
                        String profileImageUrl = conversation.profileImageUrl;
                        if (profileImageUrl != null) {
                            // Spaces in the URL are encoded as %20 before parsing, so a URL like
                            // "a b.png" loads as "a%20b.png".
                            profileImageView.setImageURI(Uri.parse(profileImageUrl.replaceAll(" ", "%20")));
                        } else {
                            profileImageView.setImageURI(Uri.EMPTY);
                        }
                    } else {
                        profileImageView.setImageURI(Uri.EMPTY);
                    }
                } else {
                    // Any conversation that is not a Project is treated as a
                    // SingleUserConversation. A failure in this branch, including a failed cast,
                    // lands in the catch below.
                    SingleUserConversation suc = (SingleUserConversation) conversation;
                    user = findConversationUser(conversation);
                    // If the conversation does not use the default photo, the placeholder comes
                    // from the other user when one was found and from the conversation name
                    // otherwise. The conversation's URL then loads unless that user has a default
                    // photo.
                    if (!suc.hasDefaultPhoto) {
                        if (suc.profileImageUrl != null) {
                            if (user != null && !user.id.equals(Engage.felixId)) {
                                profileImageView.getHierarchy().setPlaceholderImage(Cache.getDefaultDrawableFromUserName((Context) contextRef.get(), user));
                                if (!user.hasDefaultPhoto) {
                                    String profileImageUrl = ((SingleUserConversation) conversation).profileImageUrl;
                                    profileImageView.setImageURI(Uri.parse(profileImageUrl.replaceAll(" ", "%20")));
                                } else {
                                    profileImageView.setImageURI(Uri.EMPTY);
                                }
                            } else if (user == null) {
                                String profileImageUrl = ((SingleUserConversation) conversation).profileImageUrl;
                                profileImageView.getHierarchy().setPlaceholderImage(Cache.getInstance().getDefaultDrawableFromConvName((Context) contextRef.get(), conversation));
                                if (profileImageUrl != null) {
                                    profileImageView.setImageURI(Uri.parse(profileImageUrl.replaceAll(" ", "%20")));
                                } else {
                                    profileImageView.setImageURI(Uri.EMPTY);
                                }
                            } else {
                                profileImageView.setImageURI(Uri.EMPTY);
                            }
                        } else if (conversation.members != null && !conversation.members.isEmpty()) {
                            if (user != null && !user.id.equals(Engage.felixId)) {
                                profileImageView.getHierarchy().setPlaceholderImage(Cache.getDefaultDrawableFromUserName((Context) contextRef.get(), user));
                                if (!user.hasDefaultPhoto) {
                                    String profileImageUrl = ((SingleUserConversation) conversation).profileImageUrl;
                                    if (profileImageUrl != null) {
                                        profileImageView.setImageURI(Uri.parse(profileImageUrl.replaceAll(" ", "%20")));
                                    } else {
                                        profileImageView.setImageURI(Uri.EMPTY);
                                    }
                                } else {
                                    profileImageView.setImageURI(Uri.EMPTY);
                                }
                            } else {
                                String profileImageUrl = ((SingleUserConversation) conversation).profileImageUrl;
                                profileImageView.getHierarchy().setPlaceholderImage(Cache.getInstance().getDefaultDrawableFromConvName((Context) contextRef.get(), conversation));
                                if (profileImageUrl != null) {
                                    profileImageView.setImageURI(Uri.parse(profileImageUrl.replaceAll(" ", "%20")));
                                } else {
                                    profileImageView.setImageURI(Uri.EMPTY);
                                }
                            }
                        }
                    } else if (user != null) {
                        profileImageView.getHierarchy().setPlaceholderImage(Cache.getDefaultDrawableFromUserName((Context) contextRef.get(), user));
                        profileImageView.setImageURI(Uri.EMPTY);
                    } else {
                        profileImageView.getHierarchy().setPlaceholderImage(Cache.getInstance().getDefaultDrawableFromConvName((Context) contextRef.get(), conversation));
                        profileImageView.setImageURI(Uri.EMPTY);
                    }

                    //setting presence of the conversation
                    if (user != null) {
                        // The presence bullet is updated only when the other user was resolved.
                        bindPresenceIcon(user, presenceView);
                    }
                }
            } catch (Exception e) {
                // After a failure, the fallback is the found user's placeholder or, for a Project,
                // the conversation placeholder. In other cases the avatar is left unchanged.
                e.printStackTrace();
                if (user != null) {
                    profileImageView.getHierarchy().setPlaceholderImage(Cache.getDefaultDrawableFromUserName((Context) contextRef.get(), user));
                    profileImageView.setImageURI(Uri.EMPTY);
                } else if (conversation instanceof Project) {
                    profileImageView.getHierarchy().setPlaceholderImage(Cache.getInstance().getDefaultDrawableFromConvName((Context) contextRef.get(), conversation));
                    profileImageView.setImageURI(Uri.EMPTY);
                }
            }

            if (clickListener != null) {
                // The conversation is stored as the tag so the shared click listener can read it
                // back from either view. A blank row stores null.
                item.contentView.setTag(conversation);
                item.contentView.setOnClickListener(clickListener);

                item.muteChatLayout.setTag(conversation);
                item.muteChatLayout.setOnClickListener(clickListener);
            }
        } else if (holder.getItemViewType() == 2) {
            // The footer acts as a trigger: binding it either hides it or asks for more data.
            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            if (conversations.size() == 0)
                return;
            // Worked through with 30 conversations and no header, the footer is at position 30. If
            // the last fully visible position is 29, then 29 + 1 >= 30, so the whole list fits and
            // the footer is switched off.
            if (linearLayoutManager.findLastCompletelyVisibleItemPosition() + 1 >= conversations.size()) {
                footerVisible = false;
                // The refresh is posted 200 ms later instead of being called here, because
                // RecyclerView does not allow notifyDataSetChanged while it is binding or laying
                // out.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        notifyDataSetChanged();
                    }
                }, 200);
            } else if (linearLayoutManager.findLastVisibleItemPosition() + 1 == position) {
                if (loadMoreListener != null) {
                    loadMoreListener.onLoadMore();
                }
            }
        } else if (holder.getItemViewType() == 3) {
            if (conversations.size() == 0)
                return;
            HeaderHolder vh2 = (HeaderHolder) holder;
            // This uses the same threshold of 20 as getItemViewType. At 20 or more conversations,
            // the link and its listener are removed.
            if (conversations.size() < 20) {
                vh2.inviteTitleLayout.setVisibility(View.VISIBLE);
                vh2.inviteTitleLayout.setOnClickListener(clickListener);
            } else {
                vh2.inviteTitleLayout.setVisibility(View.GONE);
                vh2.inviteTitleLayout.setOnClickListener(null);
            }
        }
    }

    /**
     * When the user's own stored presence is Offline (also the default when unset), every contact
     * shows the offline bullet. Otherwise the contact's icon comes from UiUtility.
     */
    private void bindPresenceIcon(EngageUser member, ImageView presenceView) {
        String selfStatus = PulsePreferencesUtility.INSTANCE.get(((Context) contextRef.get())).getString("self_presence", "Offline");

        String statusStr = member.presenceStr;
        presenceView.setVisibility(View.VISIBLE);

        if (!selfStatus.equalsIgnoreCase("Offline")) {
            presenceView.setImageResource(UiUtility.getPresenceStatusIcon(member));
            // Either mobile status string overrides the icon with the mobile bullet. This also
            // writes presence 3 onto the user object passed in, which came from the colleague
            // cache.
            if ((statusStr.length() != 0 && statusStr.equalsIgnoreCase("On mobile")) || statusStr.equalsIgnoreCase("Online on mobile")) {
                presenceView.setImageResource(R.drawable.onmobile_bullet);
                member.presence = 3;
            }
        } else {
            presenceView.setImageResource(R.drawable.offline_bullet);
        }
    }

    /**
     * Only stores the flag and returns it; it does not notify, so the row count changes on the
     * next refresh.
     */
    public boolean isFooter(boolean b) {
        footerVisible = b;
        return b;
    }

    /**
     * Unlike isFooter, this notifies observers, and it does so before storing the new flag.
     */
    public boolean isHeader(boolean b) {
        notifyDataSetChanged();
        headerVisible = b;
        return b;
    }

    @Override
    public int getItemViewType(int position) {
        // The footer check comes first. For example, 5 conversations with both flags give 7 items:
        // position 6 is type 2, position 0 is type 3, and 1 to 5 are rows. With 25 conversations
        // and the header flag on, position 0 is an ordinary row that binds blank after the shift
        // to -1.
        return position == getItemCount() - 1 && footerVisible ? 2 : conversations.size() < 20 && position == 0 && headerVisible ? 3 : 1;
    }

    @Override
    public long getItemId(int position) {
        // Returns the raw adapter position, not shifted by the header; positions past the list
        // size give 0.
        return conversations != null && position < conversations.size() ? position : 0;
    }

    @Override
    public int getItemCount() {
        // The count is the list size plus 2 with both header and footer, plus 1 with exactly one
        // of them, and plus 0 with neither.
        return footerVisible && headerVisible ? conversations.size() + 2 : !footerVisible && !headerVisible ? conversations.size() : conversations.size() + 1;
    }

    /**
     * Looks up each row view once so binding does not repeat findViewById calls.
     */
    public static class ItemHolder extends RecyclerView.ViewHolder {
        TextView nameText;
        TextView name1Text;
        TextView newText;
        TextView messageText;
        SimpleDraweeView profileImage;
        TextView timeText;
        ImageView ackImage;
        public ImageView presenceImage;
        ImageView presenceBottomImage;
        ImageView muteImage;
        View pushView;
        View contentView;
        ImageView importantDivider;
        TextView importantText;
        View muteChatLayout;

        public ItemHolder(View itemView) {
            super(itemView);

            nameText = itemView.findViewById(R.id.name_txt);
            name1Text = itemView.findViewById(R.id.name1_txt);
            newText = itemView.findViewById(R.id.name_new_txt);
            messageText = itemView.findViewById(R.id.msg_txt);
            profileImage = itemView.findViewById(R.id.profile_img);
            timeText = itemView.findViewById(R.id.msg_time_txt);
            ackImage = itemView.findViewById(R.id.ack_img);
            presenceBottomImage = itemView.findViewById(R.id.presence_bottom_imageview);
            muteImage = itemView.findViewById(R.id.mute_img);
            pushView = itemView.findViewById(R.id.push_img);
            contentView = itemView.findViewById(R.id.smContentView);
            importantDivider = itemView.findViewById(R.id.important_divider);
            importantText = itemView.findViewById(R.id.important_txt);
            muteChatLayout = itemView.findViewById(R.id.mute_chat_layout);
            // Reads the static drawable built by the adapter's constructor.
            muteImage.setImageDrawable(muteIconDrawable);
        }
    }

    /**
     * An inner class, so it can read the adapter's contextRef to build its label.
     */
    class FooterHolder extends RecyclerView.ViewHolder {

        public FooterHolder(View itemView) {
            super(itemView);
            TextView txt = (TextView) itemView.findViewById(R.id.old_feeds_id);
            StringBuilder builder = new StringBuilder();
            // Joins the two strings into text such as "Fetching older Conversations...", with the
            // words depending on the string resources.
            builder.append(((Context) contextRef.get()).getString(R.string.fetching_older)).append(" ").append(((Context) contextRef.get()).getString(R.string.str_conversations)).append("...");
            txt.setText(builder.toString());
        }
    }

    /**
     * Holds the invite layout, which onBindViewHolder shows or hides based on the list size.
     */
    class HeaderHolder extends RecyclerView.ViewHolder {
        LinearLayout inviteTitleLayout;

        public HeaderHolder(View view) {
            super(view);
            inviteTitleLayout = view.findViewById(R.id.invite_title_layout);
        }
    }

    /**
     * A null argument is ignored. Otherwise the displayed Vector is refilled in place, or
     * recreated after clear(), and becomes the unfiltered source again. This method does not call
     * notifyDataSetChanged.
     */
    public void setData(Vector<MConversation> conversations) {
        if (conversations != null) {
            if (this.conversations == null)
                this.conversations = new Vector();

            // Clearing and refilling happen while holding the Vector's own lock.
            synchronized (this.conversations) {
                this.conversations.clear();
                this.conversations.addAll(conversations);
            }

            // Even when a filter had left a subset on screen, the refilled Vector becomes both the
            // displayed list and the filter source, so the filter resets to the full list.
            allConversations = this.conversations;
        }
    }

    /**
     * Only stores the count; the divider moves on the next bind.
     */
    public void setImportantMessageCount(int importantMessageCountTemp) {
        importantMessageCount = importantMessageCountTemp;
    }

    @Override
    public MessageFilter getFilter() {
        // Created lazily and then reused, so repeated filter calls share one Filter and its
        // request queue.
        if (messageFilter == null)
            messageFilter = new MessageFilter();
        return messageFilter;
    }

    /**
     * Android's Filter runs performFiltering on a worker thread and publishResults on the UI
     * thread.
     */
    public class MessageFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {

            String filterString;
            if (constraint == null)
                filterString = "";
            else filterString = constraint.toString().toLowerCase().trim();

            FilterResults results = new FilterResults();

            // An empty or whitespace query republishes allConversations itself, restoring the
            // unfiltered list.
            if (!TextUtils.isEmpty(filterString.trim())) {

                // A snapshot of the source is taken so the loop iterates over a fixed copy while
                // the source may change elsewhere.
                final Vector list = new Vector(allConversations);
                int count = list.size();
                final Vector nlist = new Vector();

                String filterableString;
                for (int i = 0; i < count; i++) {
                    MConversation conversation = (MConversation) list.get(i);
                    filterableString = conversation.name;
                    // Matching is case-insensitive on a word prefix. For example, "jo" matches
                    // "Mary Johnson" through "johnson", and "mary jo" the words from "mary" on.
                    String teste[] = filterableString.toLowerCase().split(" ");
                    for (int x = 0; x < teste.length; x++) {
                        // The second test adds nothing beyond startsWith. The third lets a query
                        // with spaces match across several words. Each conversation is added at
                        // most once because of the break.
                        if (teste[x].startsWith(filterString) || teste[x].equalsIgnoreCase(filterString)
                                || TextUtils.join(" ", Arrays.copyOfRange(teste, x, teste.length)).startsWith(filterString)) {
                            nlist.add(conversation);
                            break;
                        }
                    }
                }
                results.values = nlist;
            } else {
                // This is the same object as the source, not a copy.
                results.values = allConversations;
            }

            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {

            if (results.values != null) {
                // The displayed list becomes either the filtered Vector or the shared source
                // Vector, and allConversations is left unchanged.
                conversations = (Vector) results.values;
            }
            notifyDataSetChanged();
        }
    }
}
