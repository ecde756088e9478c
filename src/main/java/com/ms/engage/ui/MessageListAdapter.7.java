package com.ms.engage.ui;

import android.animation.LayoutTransition;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.upstream.DataSource;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.EngageMMessage;
import com.ms.engage.Cache.EngageUser;
import com.ms.engage.Cache.IntegrationMessage;
import com.ms.engage.Cache.MAColleaguesCache;
import com.ms.engage.Engage;
import com.ms.engage.R;
import com.ms.engage.callback.IFileDownloadListener;
import com.ms.engage.callback.IFileUploadListener;
import com.ms.engage.callback.IHttpListener;
import com.ms.engage.profileImageDownloader.ImageAvailableNotifier;
import com.ms.engage.utils.Utility;
import java.util.ArrayList;
import ms.imfusion.model.MConversation;

/**
 * Renders each message of one conversation. Every row inflates the same layout, layouts[0], which
 * holds four alternative sections: left bubble, right bubble, integration bubble and system
 * notice. Binding shows exactly one of them and hides the other three.
 */
public class MessageListAdapter extends BaseAdapter implements IFileDownloadListener,
        IFileUploadListener, ImageAvailableNotifier, Player.EventListener,IHttpListener {
	protected LayoutInflater inflater;
	protected Context context;
	protected MConversation chat;
	protected int[] layouts;
	/**
	 * Holds the messages ticked in selection mode. Checkbox state is rebuilt from it by contains()
	 * on every bind.
	 */
	ArrayList selectedMessages;
	boolean selectionMode;
	ListView listView;
	/**
	 * Resource id of the section shown by the row bound most recently. It is overwritten on every
	 * getView call, so it is only meaningful within a single call.
	 */
	protected int currentInflatedLayout = 0;
    private LayoutTransition layoutTransition;
    private String chatMode = "";
    EngageMMessage selectedMessage;
    EngageMMessage activeMessage;
    private DataSource.Factory dataSourceFactory;

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int layout;
        View layoutView;
            // Every row uses the same layout, so any recycled view fits. That view still carries
            // the previous row's visibility, padding, tags and listeners, so each of these is
            // reset below.
            if (convertView == null)
                layoutView = inflater.inflate(layouts[0], null);
            else {
                layoutView = convertView;
            }

            // Type 1 rows are integration bubbles (subType 17) or system notices. All other types
            // are chat bubbles.
            if (getItem(position).type != 1) {
                // A message is shown as the user's own only once Engage.myUser is set. Until then,
                // even the user's own messages fall to the left bubble.
                if (Engage.myUser != null && TextUtils.equals(getItem(position).sender, Engage.felixId)) {
                    layoutView.findViewById(R.id.chat_system_msg_info_main).setVisibility(View.GONE);
                    layoutView.findViewById(R.id.left_chat_bubble).setVisibility(View.GONE);
                    layoutView.findViewById(R.id.chat_bubble_integration).setVisibility(View.GONE);
                    layoutView.findViewById(R.id.right_chat_bubble).setVisibility(View.VISIBLE);
                    currentInflatedLayout = R.id.right_chat_bubble;
                } else {
                    layoutView.findViewById(R.id.chat_system_msg_info_main).setVisibility(View.GONE);
                    layoutView.findViewById(R.id.left_chat_bubble).setVisibility(View.VISIBLE);
                    layoutView.findViewById(R.id.right_chat_bubble).setVisibility(View.GONE);
                    layoutView.findViewById(R.id.chat_bubble_integration).setVisibility(View.GONE);
                    currentInflatedLayout = R.id.left_chat_bubble;
                }
        }else {
                if (getItem(position).subType == 17) {
                    layoutView.findViewById(R.id.chat_bubble_integration).setVisibility(View.VISIBLE);
                    layoutView.findViewById(R.id.chat_system_msg_info_main).setVisibility(View.GONE);
                    layoutView.findViewById(R.id.left_chat_bubble).setVisibility(View.GONE);
                    layoutView.findViewById(R.id.right_chat_bubble).setVisibility(View.GONE);
                    currentInflatedLayout = R.id.chat_bubble_integration;
                } else {
                    layoutView.findViewById(R.id.chat_system_msg_info_main).setVisibility(View.VISIBLE);
                    layoutView.findViewById(R.id.chat_bubble_integration).setVisibility(View.GONE);
                    layoutView.findViewById(R.id.left_chat_bubble).setVisibility(View.GONE);
                    layoutView.findViewById(R.id.right_chat_bubble).setVisibility(View.GONE);
                    currentInflatedLayout = R.id.chat_system_msg_info_main;
                }
            }

                // A deleted message collapses its row to 1 px high and hides it, then returns
                // without binding content.
                if( getItem( position ).isDeleted){
                    layoutView.findViewById(R.id.chat_system_msg_info_main).setVisibility( View.GONE);
                    layoutView.findViewById(R.id.chat_bubble_integration).setVisibility( View.GONE);
                    layoutView.findViewById(R.id.left_chat_bubble).setVisibility( View.GONE);
                    layoutView.findViewById(R.id.right_chat_bubble).setVisibility( View.GONE);
                    layoutView.findViewById(R.id.main_chat_bubble).setVisibility(View.GONE);
                    layoutView.findViewById(R.id.main_chat_bubble).setPadding( 0, 0, 0, 0);
                    layoutView.setLayoutParams( new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 1));
                    layoutView.setVisibility(View.GONE);
                    return layoutView;
                }

                // This undoes the collapse above. A recycled row may come from a deleted message
                // and would otherwise stay hidden and 1 px high.
                layoutView.setVisibility(View.VISIBLE);
                layoutView.setLayoutParams( new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
                layoutView.findViewById(R.id.main_chat_bubble).setVisibility(View.VISIBLE);

                if(currentInflatedLayout == R.id.left_chat_bubble)
                    layoutView.findViewById(R.id.main_chat_bubble).setPadding( 0, 5, 0 ,5);
                else if(currentInflatedLayout == R.id.right_chat_bubble)
                    layoutView.findViewById(R.id.main_chat_bubble).setPadding( 0, 2, 0 ,2);

                if(currentInflatedLayout == R.id.chat_bubble_integration)
                    layoutView.findViewById(R.id.main_chat_bubble).setPadding( 0, 5, 0 ,5);
                else
                    layoutView.findViewById(R.id.main_chat_bubble).setPadding( 0, 0, 0 ,0);

                ((ViewGroup)layoutView.findViewById(R.id.main_chat_bubble)).setLayoutTransition( null );
                ((ViewGroup)layoutView.findViewById(R.id.chat_system_msg_info_main)).setLayoutTransition( null );

                // Kept in a final local so the checks below read a value that stays fixed for this
                // row.
                EngageMMessage chat2 = getItem( position);
                final int currentLayout = currentInflatedLayout;
                // In selection mode, show a checkbox for each message that may be acted upon
                if(selectionMode) {
                    // In mode "A", only an admin or the conversation's creator gets checkboxes,
                    // and only on messages with ackStatus 1, 2 or 3.
                    if((chatMode.equals("A") && (Engage.isAdmin || (this.chat.creatorID != null &&this.chat.creatorID.equals(Engage.felixId)))) && (chat2.ackStatus == 2 || chat2.ackStatus == 3|| chat2.ackStatus == 1)) {
                        layoutTransition = new LayoutTransition();
                        layoutTransition.setDuration( LayoutTransition.APPEARING, 300 );
                        layoutTransition.setStartDelay( LayoutTransition.APPEARING, 0);

                        // The appear animation is attached only while the checkbox is still
                        // hidden, so only a row entering selection animates. Right bubbles never
                        // animate. Rows whose checkbox is already showing get no transition, so
                        // rebinding does not replay it.
                        if( currentLayout != R.id.right_chat_bubble && (((currentLayout == R.id.left_chat_bubble) || (currentLayout == R.id.chat_bubble_integration) || (currentLayout == R.id.chat_bubble_integration))
                                && layoutView.findViewById(R.id.checkMostOuter).getVisibility() ==   View.GONE
                                || currentLayout == R.id.chat_system_msg_info_main
                                && layoutView.findViewById(R.id.chat_system_msg_info_main).findViewById(R.id.system_check).getVisibility() ==   View.GONE) )
                        {
                            ((ViewGroup)layoutView.findViewById(R.id.main_chat_bubble)).setLayoutTransition( layoutTransition );
                            ((ViewGroup)layoutView.findViewById(R.id.chat_system_msg_info_main)).setLayoutTransition( layoutTransition );
                        }
                        else
                        {
                            ((ViewGroup)layoutView.findViewById(R.id.main_chat_bubble)).setLayoutTransition( null );
                            ((ViewGroup)layoutView.findViewById(R.id.chat_system_msg_info_main)).setLayoutTransition( null );
                        }
                        CheckBox checkBox;
                        // System notices carry their own checkbox inside the notice section. All
                        // other rows use the outer checkbox, and the unused one is hidden.
                        if (chat2.type == 1  && chat2.subType != 17 ) {
                            checkBox = layoutView.findViewById(R.id.chat_system_msg_info_main).findViewById(R.id.system_check);
                            checkBox.setVisibility(View.VISIBLE);
                            layoutView.findViewById(R.id.checkMostOuter).setVisibility(View.GONE);
                            // A recycled CheckBox keeps the previous row's checked state, so it is
                            // always set explicitly from selectedMessages.
                            if (selectedMessages.contains(chat2))
                                checkBox.setChecked(true);
                            else
                                checkBox.setChecked(false);
                        } else {
                            checkBox = layoutView.findViewById(R.id.checkMostOuter);
                            layoutView.findViewById(R.id.chat_system_msg_info_main).findViewById(R.id.system_check).setVisibility(View.GONE);
                            checkBox.setVisibility(View.VISIBLE);
                            if (selectedMessages.contains(chat2))
                                checkBox.setChecked(true);
                            else
                                checkBox.setChecked(false);
                        }
                        // This branch tags the checkbox with the message id and passes the message
                        // to its listener. The "U" branch below tags the message object itself and
                        // hands the listener only the adapter.
                        checkBox.setTag(chat2.id);
                        checkBox.setOnClickListener(new MessageSelectClickListener3(this, chat2));
                    }else if (chatMode.equals("U") && (chat2.ackStatus == 2 ||  chat2.ackStatus == 3||chat2.ackStatus == 1) && ((this.chat.isGroup && (Engage.isAdmin || ( this.chat.creatorID != null && this.chat.creatorID.equals(Engage.felixId)))) || (chat2.sender.equals(Engage.felixId ) || chat2.sender.equals(Engage.felixId))) )
                    {
                        layoutTransition = new LayoutTransition();
                        layoutTransition.setDuration( LayoutTransition.APPEARING, 300 );
                        layoutTransition.setStartDelay( LayoutTransition.APPEARING, 0);
                        if( currentLayout != R.id.right_chat_bubble && (((currentLayout == R.id.left_chat_bubble) || (currentLayout == R.id.chat_bubble_integration))
                                && layoutView.findViewById(R.id.checkMostOuter).getVisibility() ==   View.GONE
                                || currentLayout == R.id.chat_system_msg_info_main
                                && layoutView.findViewById(R.id.chat_system_msg_info_main).findViewById(R.id.system_check).getVisibility() ==   View.GONE) )
                        {
                            ((ViewGroup)layoutView.findViewById(R.id.main_chat_bubble)).setLayoutTransition( layoutTransition );
                            ((ViewGroup)layoutView.findViewById(R.id.chat_system_msg_info_main)).setLayoutTransition( layoutTransition );
                        }
                        else
                        {
                            ((ViewGroup)layoutView.findViewById(R.id.main_chat_bubble)).setLayoutTransition( null );
                            ((ViewGroup)layoutView.findViewById(R.id.chat_system_msg_info_main)).setLayoutTransition( null );
                        }
                        CheckBox checkBox;
                        if (chat2.type == 1 && chat2.subType != 17) {
                            checkBox = layoutView.findViewById(R.id.chat_system_msg_info_main).findViewById(R.id.system_check);
                            checkBox.setVisibility(View.VISIBLE);
                            layoutView.findViewById(R.id.checkMostOuter).setVisibility(View.GONE);
                            if (selectedMessages.contains(chat2))
                                checkBox.setChecked(true);
                            else
                                checkBox.setChecked(false);
                        } else {
                            checkBox = layoutView.findViewById(R.id.checkMostOuter);
                            layoutView.findViewById(R.id.chat_system_msg_info_main).findViewById(R.id.system_check).setVisibility(View.GONE);
                            checkBox.setVisibility(View.VISIBLE);
                            if (selectedMessages.contains(chat2))
                                checkBox.setChecked(true);
                            else
                                checkBox.setChecked(false);
                        }
                        // This tag holds the EngageMMessage itself, not its id as in the "A"
                        // branch.
                        checkBox.setTag(chat2);
                        checkBox.setOnClickListener(new MessageSelectTagClickListener(this));
                    }else {
                        // In selection mode, messages that may not be acted upon show no checkbox
                        // at all.
                        CheckBox checkBox = layoutView.findViewById( R.id.chat_system_msg_info_main ).findViewById( R.id.system_check );
                        checkBox.setVisibility( View.GONE );
                        CheckBox checkBox2 = layoutView.findViewById( R.id.checkMostOuter );
                        checkBox2.setVisibility( View.GONE );
                    }
                }else {
                    layoutTransition = new LayoutTransition();
                    layoutTransition.setDuration( LayoutTransition.CHANGE_DISAPPEARING, 300 );
                    layoutTransition.setStartDelay( LayoutTransition.CHANGE_DISAPPEARING, 0);

                    if( currentLayout != R.id.right_chat_bubble && (((currentLayout == R.id.left_chat_bubble) || (currentLayout == R.id.chat_bubble_integration)|| (currentLayout == R.id.chat_bubble_integration))
                            && layoutView.findViewById(R.id.checkMostOuter).getVisibility() ==   View.VISIBLE
                            || currentLayout == R.id.chat_system_msg_info_main
                            && layoutView.findViewById(R.id.chat_system_msg_info_main).findViewById(R.id.system_check).getVisibility() ==   View.VISIBLE) )
                    {
                        ((ViewGroup)layoutView.findViewById(R.id.main_chat_bubble)).setLayoutTransition( layoutTransition );
                        ((ViewGroup)layoutView.findViewById(R.id.chat_system_msg_info_main)).setLayoutTransition( layoutTransition );
                    }
                    else
                    {
                        ((ViewGroup)layoutView.findViewById(R.id.main_chat_bubble)).setLayoutTransition( null );
                        ((ViewGroup)layoutView.findViewById(R.id.chat_system_msg_info_main)).setLayoutTransition( null );
                    }

                    // Leaving selection mode hides both checkboxes on every rebound row.
                    layoutView.findViewById( R.id.chat_system_msg_info_main ).findViewById( R.id.system_check ).setVisibility( View.GONE );
                    layoutView.findViewById( R.id.checkMostOuter ).setVisibility( View.GONE );
                    ((ViewGroup)layoutView.findViewById(R.id.main_chat_bubble)).setLayoutTransition( null );
                    ((ViewGroup)layoutView.findViewById(R.id.chat_system_msg_info_main)).setLayoutTransition( null );
                    listView.setLayoutTransition( null );
                    layoutTransition.addTransitionListener( new LayoutTransitionCleaner(this) );

                }
            layout = currentInflatedLayout;

        // This is the visible section for this row. All later lookups go through it.
        View view = layoutView.findViewById(currentInflatedLayout);
        EngageMMessage currentMessage = getItem(position);

        EngageUser user = null;
        // Own messages use the loaded user. Others are looked up in the colleague cache. A null
        // sender leaves user null.
        if (currentMessage.sender != null) {
            if (currentMessage.sender.equals(Engage.felixId)) {
                user = Engage.myUser;
            } else {
                user = MAColleaguesCache.getInstance().getColleague(currentMessage.sender);
            }
        }

        if (layout == R.id.left_chat_bubble) {
            view.findViewById(R.id.left_bubble_inner_layout).setTag(currentMessage);
            ((Activity)context).registerForContextMenu(view.findViewById(R.id.left_bubble_inner_layout));
            SimpleDraweeView fresco_img = view.findViewById(R.id.profile_image);
            fresco_img.setVisibility(View.VISIBLE);
            if (user != null) {
                ((GenericDraweeHierarchy)fresco_img.getHierarchy()).setPlaceholderImage(Cache.getDefaultDrawableFromUserNameChat(context,user));
                if (!user.hasDefaultPhoto) {
                    if ( user.imageUrl != null) {
                        // Spaces are escaped as %20 before Uri.parse. For example, "a b.png"
                        // becomes "a%20b.png".
                        String path = user.imageUrl.replaceAll(" ", "%20");
                        fresco_img.setImageURI(Uri.parse(path));
                    } else
                        fresco_img.setImageURI(Uri.EMPTY);
                } else
                    fresco_img.setImageURI(Uri.EMPTY);
            }else{
                // An unknown sender is added to the colleague cache, built from the message's
                // sender id and name. Its photo then comes from the message's own senderImageUrl.
                EngageUser newUser = new EngageUser(currentMessage.sender, currentMessage.fromUserName);
                MAColleaguesCache.getInstance().addColleaguetoMaster( newUser );

                ((GenericDraweeHierarchy)fresco_img.getHierarchy()).setPlaceholderImage(Cache.getDefaultDrawableFromUserNameChat(context,newUser));
                if ( currentMessage.senderImageUrl != null) {
                   if(!Utility.isDefaultPhoto( currentMessage.senderImageUrl)) {
                        // The escaped URL is written back into the message itself, so the escaping
                        // persists beyond this bind.
                        currentMessage.senderImageUrl = currentMessage.senderImageUrl.replaceAll(" ", "%20");
                        fresco_img.setImageURI(Uri.parse(currentMessage.senderImageUrl));
                    }
                    else
                        fresco_img.setImageURI(Uri.EMPTY);
                } else
                    fresco_img.setImageURI(Uri.EMPTY);
            }

            bindChatBubble(view, currentMessage, user, layout, position);//Binds the contents
            bindAckStatus(currentMessage, view, position, layout);//Binds the ack


        } else if (layout == R.id.right_chat_bubble) {
            view.findViewById(R.id.right_bubble_main_layout).setTag(currentMessage);
            ((Activity)context).registerForContextMenu(view.findViewById(R.id.right_bubble_main_layout));
            bindChatBubble(view, currentMessage, user, layout, position);
            bindAckStatus(currentMessage, view, position, layout);
        }else if(layout == R.id.chat_bubble_integration) {
            view.findViewById(R.id.chat_bubble_integration).setTag(currentMessage);
            ((Activity)context).registerForContextMenu(view.findViewById(R.id.chat_bubble_integration));
            // toString() output may contain the two-character sequence backslash-n rather than
            // real newlines. That sequence is turned into <br> before Html.fromHtml. For example,
            // "Hi\nthere" renders on two lines.
            String syncViewDeviceID = currentMessage.toString().replace("\\n", "<br>");
            ((TextView) view.findViewById(R.id.msg_txt)).setText(Html.fromHtml(syncViewDeviceID));
            setTimeText(view, currentMessage.dateTime);//shows time
            showSenderName(view, currentMessage);//Shows name of the sender


            SimpleDraweeView fresco_img = view.findViewById(R.id.profile_image);
            // Shape 2 switches the avatar to a circle. This applies only when the hierarchy
            // already has rounding params, and nothing is changed otherwise.
            if(Utility.getPhotoShape(context) == 2) {
                RoundingParams roundingParams = ((GenericDraweeHierarchy) fresco_img.getHierarchy()).getRoundingParams();
                if (roundingParams != null) {
                    roundingParams.setRoundAsCircle(true);
                    ((GenericDraweeHierarchy) fresco_img.getHierarchy()).setRoundingParams(roundingParams);
                }
            }
            fresco_img.setVisibility(View.VISIBLE);

            // The system placeholder is set in both branches below, so a recycled row never keeps
            // a user's placeholder.
            BitmapDrawable placeHolder = new BitmapDrawable(context.getResources(), com.ms.engage.Cache.Cache.getSystemPlaceHolder(context));
            if(currentMessage.integrationMessage != null && currentMessage.integrationMessage.externalUrl != null && currentMessage.integrationMessage.externalUrl.length() != 0) {
                // The escaped URL is stored back into the integration message.
                currentMessage.integrationMessage.externalUrl = currentMessage.integrationMessage.externalUrl.replaceAll(" ", "%20");
                ((GenericDraweeHierarchy) fresco_img.getHierarchy()).setPlaceholderImage(placeHolder);
                    fresco_img.setImageURI(Uri.parse(currentMessage.integrationMessage.externalUrl));
            }else {
                ((GenericDraweeHierarchy) fresco_img.getHierarchy()).setPlaceholderImage(placeHolder);
                fresco_img.setImageURI(Uri.EMPTY);
            }
            IntegrationMessage integrationMessage = currentMessage.integrationMessage;
            // Only integration messages with a non-empty integrationUrl show the arrow and get
            // click, long-click and touch handling.
            if(integrationMessage != null && integrationMessage.integrationUrl != null && integrationMessage.integrationUrl.length() != 0){
                view.findViewById(R.id.arrow_img).setVisibility(View.VISIBLE);
                view.findViewById(R.id.integration_bubble_inner_layout).setTag(currentMessage);
                view.findViewById(R.id.integration_bubble_inner_layout).setOnClickListener(new IntegrationClickListener(this, currentMessage));
                view.findViewById(R.id.msg_txt).setTag(currentMessage);
                view.findViewById(R.id.msg_txt).setOnClickListener(new TextClickListener(this, currentMessage));
                view.findViewById(R.id.msg_txt).setOnLongClickListener(new TextLongClickListener(this));
                view.findViewById(R.id.msg_txt).setOnTouchListener(new TextTouchListener(this));
                view.findViewById(R.id.integration_bubble_inner_layout).setOnLongClickListener(new IntegrationLongClickListener(this));
                view.findViewById(R.id.integration_bubble_inner_layout).setOnTouchListener(new IntegrationTouchListener(this));
            }
            else{
                view.findViewById(R.id.arrow_img).setVisibility(View.GONE);
                view.setOnClickListener(null);

            }
        }else if (layout == R.id.chat_system_msg_info_main) {
            view.findViewById(R.id.chat_system_msg_info_main).setTag(currentMessage);
            ((Activity) context).registerForContextMenu(view.findViewById(R.id.chat_system_msg_info_main));
            // This is the same backslash-n to <br> conversion used for integration bubbles.
            String messagetxt = currentMessage.toString().replace("\\n", "<br>");
            ((TextView) view.findViewById(R.id.system_msg_txt)).setText(Html.fromHtml(messagetxt));
            setTimeText(view, currentMessage.dateTime);

            view.findViewById( R.id.chat_system_msg_info_main ).setOnLongClickListener(new MessageLongClickListener4(this));
            view.findViewById( R.id.chat_system_msg_info_main ).setOnTouchListener(new MessageTouchListener2(this));
            view.findViewById( R.id.chat_system_msg_info_main ).setOnClickListener(new MessageSelectClickListener2(this, currentMessage));

        }
        final EngageMMessage tagMessage = getItem(position);
        int finalLayout = currentInflatedLayout;


        // In selection mode the whole row is tagged with its message and becomes clickable. Right
        // bubbles also get their own handlers on the inner layout, which otherwise does not defer
        // to the row.
        if(selectionMode) {
            layoutView.setTag(tagMessage);
            layoutView.setOnClickListener(new MessageAdapterClickListener(this));
            if(finalLayout == R.id.right_chat_bubble){
                layoutView.findViewById( R.id.right_bubble_main_layout ).setOnClickListener(new MessageItemClickListener4(this));
                layoutView.findViewById( R.id.right_bubble_main_layout ).setOnLongClickListener(new MessageLongClickListener5(this));
                layoutView.findViewById( R.id.right_bubble_main_layout ).setOnTouchListener(new MessageTouchListener3(this));
            }
        }
        else{
            // Passing null to setOnClickListener leaves a view clickable, so clickability is also
            // switched off, or the row would keep consuming taps.
            layoutView.setOnClickListener(null);
            layoutView.setClickable(false);
            // The right bubble's selection handlers are cleared on every row, since any recycled
            // row may have been a right bubble in selection mode.
            layoutView.findViewById( R.id.right_bubble_main_layout ).setOnClickListener(null);
            layoutView.findViewById( R.id.right_bubble_main_layout ).setOnTouchListener(null);
            layoutView.findViewById( R.id.right_bubble_main_layout ).setOnLongClickListener(null);
        }


        return layoutView;
    }

}
