/*
 * Fills the rows of one conversation's important messages in a RecyclerView that has a single row
 * type. setData copies a list into the adapter's own messageList on the RecyclerView's queue.
 * onBindViewHolder fills each row from an EngageMMessage: the sender photo and first name from
 * MAColleaguesCache, the decoded text with its links, the time, and any attached file name.
 * Tapping a row's mark-as-read area dims the row and, when the network is up and the message is
 * not yet acked, sends a request that passes the host activity as the ICacheModifiedListener. Rows
 * with a file open their link through an ACTION_VIEW intent.
 */
package com.ms.engage.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.EngageMMessage;
import com.ms.engage.Cache.EngageUser;
import com.ms.engage.Cache.MAColleaguesCache;
import com.ms.engage.R;
import com.ms.engage.utils.KUtility;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.TimeUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.recycler.EmptyRecyclerView;

import java.util.ArrayList;

import ms.imfusion.comm.ICacheModifiedListener;
import ms.imfusion.model.MConversation;
import ms.imfusion.model.MMessage;
import ms.imfusion.model.MModel;

public class ImportantMessageRecyclerAdapter extends RecyclerView.Adapter {
    private Activity hostActivity;
    private LayoutInflater inflater;
    /**
     * Owned by the adapter: setData clears and refills it instead of keeping the caller's list, so
     * later changes to the caller's list appear only after another setData.
     */
    protected ArrayList messageList = new ArrayList();
    protected Activity mActivity;
    protected MConversation chat;
    private EmptyRecyclerView recyclerView;
    protected ICacheModifiedListener cacheListener;
    public ImportantMessageRecyclerAdapter(Activity activity, EmptyRecyclerView recyclerView, MConversation ch,Handler handler) {
        hostActivity = activity;
        mActivity = activity;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        chat = ch;
        this.recyclerView = recyclerView;
        // The host activity must implement ICacheModifiedListener, or this cast fails with a
        // ClassCastException when the adapter is built.
        cacheListener = (ICacheModifiedListener) activity;
    }
    /**
     * A null list is ignored and the current rows stay. The update is posted to the RecyclerView
     * and posts itself again while a layout pass is running, because the data may not change
     * mid-layout. The new rows therefore appear on a later turn of the loop, not when setData
     * returns, and the caller's list is read only when the Runnable runs.
     */
    public void setData(final ArrayList messages) {
        if(messages ==null){
            return;
        }
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                if (!recyclerView.isComputingLayout()) {
                    if(messageList == null){
                        messageList = new ArrayList();
                    }
                    messageList.clear();
                    messageList.addAll(messages);
                    notifyDataSetChanged();
                } else {
                    recyclerView.post(this);
                }
            }
        });
    }
    @Override
    public int getItemCount() {
        return messageList.size();
    }
    /**
     * Returns null past the end instead of throwing. getItemId likewise returns 0 past the end and
     * the position otherwise, so ids follow positions rather than messages.
     */
    public MMessage getItem(int position) {
        if (messageList == null || position >= messageList.size()) {
            return null;
        }
        return (MMessage) messageList.get(position);
    }

    @Override
    public long getItemId(int position) {
        if (messageList == null || position >= messageList.size()) {
            return 0;
        }
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        return 1;
    }
    public int getListSize() {
        return messageList.size();
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder retVal = null;
        if (viewType == 1)
            retVal = new ItemHolder (inflater.inflate(hostActivity.getResources().getLayout(R.layout.important_messenger_list_item), parent, false));

        return retVal;
    }
    /**
     * Looks up the row's views once per inflated row, so binding does not search the view tree
     * again.
     */
    public static class ItemHolder extends RecyclerView.ViewHolder{
        View rootView;
        SimpleDraweeView profileImage;
        TextView messageText, messageTimeText, senderNameText;
        LinearLayout markAsReadLayout;
        ProgressBar progressBar;
        TextView fileNameText;
        LinearLayout contentLayout;
        public ItemHolder(View view) {
            super(view);
            rootView = view;
            profileImage = view.findViewById(R.id.profile_img);
            messageText = view.findViewById(R.id.msg_txt);
            messageTimeText = view.findViewById(R.id.msg_time_txt);
            senderNameText = view.findViewById(R.id.name_txt);
            markAsReadLayout = view.findViewById(R.id.mark_as_read);
            progressBar = view.findViewById(R.id.progress_bar);
            fileNameText = view.findViewById(R.id.file_name);
            contentLayout = view.findViewById(R.id.content);
        }
    }
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int viewType = holder.getItemViewType();
        if(viewType == 1) {
            final ItemHolder itemHolder = (ItemHolder) holder;
            final EngageMMessage message = (EngageMMessage) messageList.get(position);
            //assign profile img
            if (message.sender != null) {
                String senderId = message.sender;
                MAColleaguesCache collCache = MAColleaguesCache.getInstance();
                EngageUser user = collCache.getColleague(senderId);
                if (user != null) {
                    itemHolder.profileImage.getHierarchy()
                            .setPlaceholderImage(Cache.getDefaultDrawableFromUserNameChat(hostActivity,user));
                    if (!user.hasDefaultPhoto) {
                        if(user.imageUrl != null) {
                            // Spaces are encoded before parsing, so "photos/a b.png" becomes
                            // "photos/a%20b.png".
                            itemHolder.profileImage.setImageURI(Uri.parse(user.imageUrl.replaceAll(" ", "%20")));
                        }else
                            itemHolder.profileImage.setImageURI(Uri.EMPTY);
                    }else{
                        itemHolder.profileImage.setImageURI(Uri.EMPTY);
                    }
                } else {
                    user = new EngageUser(message.sender,message.fromUserName);
                    collCache.addColleaguetoMaster(user);
                    itemHolder.profileImage.getHierarchy()
                            .setPlaceholderImage(Cache.getDefaultDrawableFromUserNameChat(hostActivity,user));
                    if(message.senderImageUrl != null){
                        if(!Utility.isDefaultPhoto(message.senderImageUrl)) {
                            // The encoded URL is written back onto the message, so later binds of
                            // the same message already see the encoded form.
                            message.senderImageUrl = message.senderImageUrl.replaceAll(" ", "%20");
                            itemHolder.profileImage.setImageURI(Uri.parse(message.senderImageUrl));
                        }else{
                            itemHolder.profileImage.setImageURI(Uri.EMPTY);
                        }
                    }else{
                        itemHolder.profileImage.setImageURI(Uri.EMPTY);
                    }
                }
            }
            //Assign sender name
            if (message.fromUserName != null && message.fromUserName.length() != 0) {
                int id = message.fromUserName.indexOf(" ");
                String fromUserName = message.fromUserName;
                if (id != -1) {
                    fromUserName = message.fromUserName.substring(0, id);

                }
                itemHolder.senderNameText.setText(fromUserName);
            } else {
                itemHolder.senderNameText.setText(hostActivity.getString(R.string.unknown));
            }
            //Assigning message
            String msgTxt = Utility.decodeTags(message.toString());
            itemHolder.messageText.setText(KUtility.INSTANCE.fromHtml(msgTxt));
            itemHolder.messageTimeText.setText(TimeUtility.getAckFormatTime(message.dateTime));
            // The message rides on the tag, and the click listener reads it from the clicked view
            // rather than from the bound variable.
            itemHolder.markAsReadLayout.setTag(message);
            // These resets undo the spinner and the white, half-transparent look that a
            // mark-as-read tap leaves, because holders are reused across positions.
            itemHolder.progressBar.setVisibility(View.GONE);
            itemHolder.contentLayout.setBackgroundColor(hostActivity.getResources().getColor(R.color.about_screen_bg_color));
            itemHolder.contentLayout.setAlpha(1f);
            // The row dims on every tap, but the spinner and the request follow only when the
            // network is available and haveIAcked is false. A tap offline leaves the row dimmed
            // until it is bound again.
            itemHolder.markAsReadLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    itemHolder.contentLayout.setBackgroundColor(hostActivity.getResources().getColor(R.color.white));
                    itemHolder.contentLayout.setAlpha(0.5f);
                    EngageMMessage tempMsg = (EngageMMessage) v.getTag();
                    if(Utility.isNetworkAvailable(hostActivity) && !tempMsg.haveIAcked) {
                        itemHolder.progressBar.setVisibility(View.VISIBLE);
                        Utility.hideKeyboard(mActivity);
                        // chat is cast to MModel to read the conversation id sent with the
                        // request.
                        RequestUtility.sendGetAckMsgRequest(((MModel) chat).id, tempMsg, "", cacheListener);
                    }
                }
            });

            // Types 2 and 16 with an attached file show the file name, and the whole row opens
            // message.mLink. Their text is not passed through addLinksKeepingSpans.
            if (message.type == 2 && message.mfile != null) {
                //Message with an attached file: show the file name and open its link on tap
                itemHolder.fileNameText.setVisibility(View.VISIBLE);
                itemHolder.fileNameText.setText(message.mfile.name);
                itemHolder.rootView.setTag(message);
                itemHolder.rootView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        EngageMMessage message = (EngageMMessage) view.getTag();
                        openLink(message.mLink);
                    }
                });
                itemHolder.messageText.setLinkTextColor(hostActivity.getResources().getColor(R.color.blue_capture));
            }
            else if(message.type == 16 && message.mfile != null) {
                //Message with an attached file: show the file name and open its link on tap
                itemHolder.messageText.setLinkTextColor(hostActivity.getResources().getColor(R.color.blue_capture));
                itemHolder.fileNameText.setVisibility(View.VISIBLE);
                itemHolder.fileNameText.setText(message.mfile.name);
                itemHolder.rootView.setTag(message);
                itemHolder.rootView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        EngageMMessage message = (EngageMMessage) view.getTag();
                        openLink( message.mLink);
                    }
                });
            } else {

                // Other rows clear the row listener and hide the file name, both of which a
                // recycled file row may have set, and get automatic link detection.
                itemHolder.messageText.setLinkTextColor(hostActivity.getResources().getColor(R.color.theme_color));
                itemHolder.rootView.setOnClickListener(null);
                itemHolder.fileNameText.setVisibility(View.GONE);
                addLinksKeepingSpans(itemHolder.messageText);
            }
        }

    }
    /**
     * Adds Linkify.ALL links while keeping the URLSpans the text already has. Their ranges are
     * recorded first, because Linkify.addLinks on a Spannable drops existing URLSpans. Afterwards
     * every span overlapping each recorded range is removed and the original is set back. An
     * anchor whose visible text looks like a web address therefore keeps its own target instead of
     * the detected one.
     */
    private static void addLinksKeepingSpans(TextView textView) {
        SpannableString text = SpannableString.valueOf(textView.getText());
        URLSpan[] oldSpans = text.getSpans(0, text.length(), URLSpan.class);
        int[] starts = new int[oldSpans.length];
        int[] ends = new int[oldSpans.length];
        for (int i = 0; i < oldSpans.length; i++) {
            starts[i] = text.getSpanStart(oldSpans[i]);
            ends[i] = text.getSpanEnd(oldSpans[i]);
        }
        Linkify.addLinks(text, Linkify.ALL);
        for (int i = 0; i < oldSpans.length; i++) {
            for (URLSpan span : text.getSpans(starts[i], ends[i], URLSpan.class)) {
                text.removeSpan(span);
            }
            text.setSpan(oldSpans[i], starts[i], ends[i], Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // The text and LinkMovementMethod are set only when some URLSpan exists, so rows without
        // links keep the text as bound.
        if (text.getSpans(0, text.length(), URLSpan.class).length > 0) {
            textView.setText(text);
            textView.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }
    /**
     * Parses url and starts an ACTION_VIEW intent from the host activity.
     */
    void openLink(String url) {
        Intent openLinkIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        hostActivity.startActivity(openLinkIntent);
    }
}
