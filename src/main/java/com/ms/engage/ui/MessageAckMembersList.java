/*
 * Shows the acknowledgement report for one message: the message bubble at the top and, below it, a
 * sectioned list of members who have read it and members who have not. onCreate reads the message
 * and conversation ids from the intent extras and finds the conversation in the conversation
 * cache, the master list or the teams cache. It then either builds the member lists from the
 * conversation's own members or asks the server for them. Replies arrive in cacheModified, which
 * fills ackLists and posts a message to the handler; handleUI then calls buildColleaguesListView,
 * which turns ackLists into a SectionedAdapter of MessageAckMembersSubListAdapter sections.
 * Tapping a member row opens the compose screen for that person.
 */
package com.ms.engage.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.DataSetObserver;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.util.Linkify;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.EngageMMessage;
import com.ms.engage.Cache.EngageUser;
import com.ms.engage.Cache.MAColleaguesCache;
import com.ms.engage.Cache.MAConversationCache;
import com.ms.engage.Cache.MATeamsCache;
import com.ms.engage.Engage;
import com.ms.engage.EngageApp;
import com.ms.engage.R;
import com.ms.engage.utils.FileUtility;
import com.ms.engage.utils.KUtility;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.TimeUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.CustomImageView;
import com.ms.engage.widget.MAToolBar;
import com.ms.engage.widget.SectionedAdapter;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import ms.imfusion.comm.MResponse;
import ms.imfusion.comm.MTransaction;
import ms.imfusion.model.MConversation;
import ms.imfusion.model.MMember;
import ms.imfusion.model.MModel;

public class MessageAckMembersList extends EngageBaseActivity implements AdapterView.OnItemClickListener {

	// Kinds of file bubble that open in the file previewer; other files open through the file
	// action path.
	private static final int PREVIEW_IMAGE = 1;
	private static final int PREVIEW_VIDEO = 2;
	private static final int PREVIEW_PDF = 3;
	private static final int PREVIEW_TEXT_DOCUMENT = 4;

	/**
	 * Opens the file of an important message (its downloaded copy) in the app that shows its type.
	 */
	private void showFilePreview(EngageMMessage message, boolean fromChat, String conversationId) {
		FileUtility.openAttachmentFromStore(message.mfile.id, message.mfile.name, message.mfile.documentUrl,
				this, mHandler, message.mfile.contentType);
	}

	/**
	 * Opens an important message's attachment, as the file action of the message list does.
	 */
	private void showFileActionDialog(EngageAttachment attachment, boolean canDelete, boolean canShare) {
		FileUtility.openAttachmentFromStore(attachment.id, attachment.name, attachment.documentUrl,
				this, mHandler, attachment.contentType);
	}
	private MConversation conversation;
	/**
	 * Filled in pairs of AckModel lists: index 0 holds members who read the message and index 1
	 * those who have not. buildColleaguesListView reads both indices, so any code that fills it
	 * adds both lists, the second one possibly empty.
	 */
	private ArrayList ackLists=new ArrayList();
	private String conversationId, messageId;
	private ListView membersListView;
	/**
	 * Soft reference to this activity, used as the context and listener for the toolbar, requests,
	 * adapters and the list view.
	 */
	private SoftReference<MessageAckMembersList> activityRef; 
	private MAToolBar toolBar;
	/**
	 * The message whose report is shown. Its messageAckType picks the bubble layout and the row
	 * time labels. When it is null the bubble area stays as laid out and onCreate goes straight to
	 * the server request.
	 */
	EngageMMessage ackMessage;
	
	private SectionedAdapter sectionedAdapter;
	private String TAG6="MessageAckMembersList";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ack_members_list_layout);
		activityRef=new SoftReference<>(this);

		// Without extras there is nothing to report on, so the else branch at the end closes the
		// activity.
		Bundle b= this.getIntent().getExtras();
		if(b!=null)
		{
			messageId=b.getString("msgId");
			conversationId= b.getString("convId");
			Toolbar toolbar = findViewById(R.id.headerBar);
			toolBar = new MAToolBar((activityRef.get()), toolbar);
			String title=getString(R.string.str_ack_report);
			// App type 6 gets its own header setup; every other type clears the action views and
			// sets the title and its colour.
			if(EngageApp.getAppType() == 6)
			{
				Utility.setOCHeaderBar(toolBar, title,activityRef.get());
			}else {
				toolBar.removeAllActionViews();
				toolBar.setActivityName(title, activityRef.get(), true);
				toolBar.setTitleTextColor(R.color.header_bar_title_txt_color);
			}
			// Looks the conversation up in three places in turn and stops at the first hit: the
			// live conversation cache, the master list, then the teams cache. If all three miss,
			// ackMessage stays null.
			conversation = MAConversationCache.getInstance().getConversation(conversationId);
			if(conversation==null){
				conversation = MAConversationCache.getInstance().getConversationFromMaster(conversationId);
			}
			if(conversation==null){
				conversation = MATeamsCache.getProject(conversationId);
			}
			if(conversation!=null)
				ackMessage =  (EngageMMessage) conversation.getMessageById(messageId);
			
			if(ackMessage!=null){
				// Ack type 1 uses the compact important-message layout and hides the right bubble;
				// types 3 and 5 below do the reverse.
				if(ackMessage.messageAckType==1){
					findViewById(R.id.right_bubble_main_layout).setVisibility(View.GONE);
					findViewById(R.id.important_layout).setVisibility(View.VISIBLE);

					String messageWithBreaks = ackMessage.toString();
					String _text = messageWithBreaks;
					String decodedTagsMsg =  Utility.decodeTags(_text);
					ImageView imgAcknowledge=(ImageView)findViewById(R.id.acknowledge);
					// ackStatus 3 shows the delivered icon and 2 the sent icon, which is the same
					// drawable for group and one-to-one chats. Any other value leaves the icon
					// from the layout.
					if(ackMessage.ackStatus==3)
					{
						imgAcknowledge.setImageDrawable(getResources().getDrawable(R.drawable.delivered));
					}
					else if (ackMessage.ackStatus == 2)
					{
						if(conversation.isGroup)
						{
							imgAcknowledge.setImageDrawable(getResources().getDrawable(R.drawable.sent));
						}
						else {
							imgAcknowledge.setImageDrawable(getResources().getDrawable(R.drawable.sent));
						}
					}

					TextView txtImportantMessage= findViewById(R.id.txt_msg);
					TextView txtImportantFileName= findViewById(R.id.txt_file_name);
					// Message types 2 and 16 carry a file: the file name row gets an attach icon,
					// and the whole important layout becomes a tap target that opens the file.
					if (ackMessage.type == 2 || ackMessage.type == 16) {
						txtImportantFileName.setText(ackMessage.mfile.name);
						txtImportantFileName.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_attach, 0, 0, 0);
						txtImportantFileName.setVisibility(View.VISIBLE);
						findViewById(R.id.important_layout).setOnClickListener(view-> {
							// The four preview kinds go to the previewer. Any other file is
							// wrapped in an EngageAttachment tagged with this message and
							// conversation and opened through the file action path.
							if (ackMessage.bubbleUIFileType == PREVIEW_IMAGE
									|| ackMessage.bubbleUIFileType == PREVIEW_VIDEO
									|| ackMessage.bubbleUIFileType == PREVIEW_PDF
									|| ackMessage.bubbleUIFileType == PREVIEW_TEXT_DOCUMENT) {
								showFilePreview(ackMessage,
										false, conversationId);
							} else {
								EngageAttachment mEngageAttachment = new EngageAttachment(ackMessage.mfile);
								mEngageAttachment.ackMessageID = ackMessage.id;
								mEngageAttachment.conversationId = conversationId;
								showFileActionDialog(mEngageAttachment, false, false);
							}
						});
						txtImportantMessage.setText(KUtility.INSTANCE.fromHtml(decodedTagsMsg));
					} else {
						txtImportantMessage.setText(KUtility.INSTANCE.fromHtml(decodedTagsMsg));
						txtImportantFileName.setVisibility(View.GONE);
						// Only the text-only case is linkified; the file case sets the HTML text
						// without links.
						Linkify.addLinks(txtImportantMessage, Linkify.ALL);
					}

					TextView txtImportantTimeTextView= findViewById(R.id.important_time_txt);
					txtImportantTimeTextView.setText(TimeUtility.formatMessegeTime(ackMessage.dateTime));
				}
				else if(ackMessage.messageAckType==3){
					findViewById(R.id.right_bubble_main_layout).setVisibility(View.VISIBLE);
					findViewById(R.id.important_layout).setVisibility(View.GONE);
					// The txt_next_delete footer shows once everyone has acknowledged. In a group
					// that means the ack count equals the member total, so 5 of 5 shows it and 4
					// of 5 hides it. In a one-to-one chat any non-zero count is enough.
					if(conversation.isGroup)
					{
						if(ackMessage.messageAckCount == conversation.memberTotalCount)
							findViewById(R.id.txt_next_delete).setVisibility(View.VISIBLE);
						else
							findViewById(R.id.txt_next_delete).setVisibility(View.GONE);
					}
					else {
						if(ackMessage.messageAckCount != 0 )
							findViewById(R.id.txt_next_delete).setVisibility(View.VISIBLE);
						else
							findViewById(R.id.txt_next_delete).setVisibility(View.GONE);
					}

					int _bubbleUIFileType = ackMessage.bubbleUIFileType;

					// Bubble file types 9 and 18 use the image attachment layout, 14 and 16 the
					// file attachment layout, and all others the text-only layout. Each branch
					// hides the other two so only one shows.
					if (_bubbleUIFileType == 9 || _bubbleUIFileType == 18) {

						View _itemView= findViewById(R.id.with_image_attachment);
						findViewById(R.id.with_file_attach_layout).setVisibility(View.GONE);
						findViewById(R.id.without_attach_layout).setVisibility(View.GONE);
						_itemView.setVisibility(View.VISIBLE);
						CustomImageView attacheImageView= (CustomImageView)_itemView.findViewById(R.id.attachment_preview);
						// Placeholder used when a non-video file has no preview drawable.
						BitmapDrawable defaultImage =new BitmapDrawable(activityRef.get().getResources(),
								Cache.getAttachementPlaceHolder((activityRef.get())));
						_itemView.findViewById(R.id.play_image).setVisibility(View.GONE);
						attacheImageView.setVisibility(View.VISIBLE);

						TextView time_txt= _itemView.findViewById(R.id.time_txt);
						time_txt.setText(TimeUtility.formatMessegeTime(ackMessage.dateTime));
						String decodedMessage = Utility.decodeTags(ackMessage.toString());


						// Type 2 shows the decoded caption under the image; type 16 shows an empty
						// caption.
						if (ackMessage.type == 2) {
							TextView txtMsg = _itemView.findViewById(R.id.msg_txt);
							txtMsg.setText(decodedMessage);
						} else if (ackMessage.type == 16) {
							TextView txtMsg = _itemView.findViewById(R.id.msg_txt);
							txtMsg.setText("");
						}

						// For video, a non-empty docPreviewUrl shows the play icon and an empty
						// one shows the conversion text view instead. The preview drawable is set
						// even when it is null, unlike the non-video branch, which falls back to
						// the placeholder.
						if (ackMessage.mfile.contentType != null &&
								ackMessage.mfile.contentType.startsWith("video")) {
							if (ackMessage.mfile.docPreviewUrl.length() != 0) {
								_itemView.findViewById(R.id.video_conversion_txt_view).setVisibility(View.GONE);
								_itemView.findViewById(R.id.play_image).setVisibility(View.VISIBLE);
							} else {
								_itemView.findViewById(R.id.video_conversion_txt_view).setVisibility(View.VISIBLE);
								_itemView.findViewById(R.id.play_image).setVisibility(View.GONE);
							}
							attacheImageView.setImageDrawable(ackMessage.mfile.previewImage);
						} else {
							_itemView.findViewById(R.id.play_image).setVisibility(View.GONE);
							_itemView.findViewById(R.id.video_conversion_txt_view).setVisibility(View.GONE);
							Drawable d = ackMessage.mfile.previewImage;
							if (d != null)
								attacheImageView.setImageDrawable(d);
							else
								attacheImageView.setImageDrawable(defaultImage);
						}


					} else if (_bubbleUIFileType == 14 || _bubbleUIFileType == 16) {

						View _itemView= findViewById(R.id.with_file_attach_layout);
						findViewById(R.id.with_image_attachment).setVisibility(View.GONE);
						findViewById(R.id.without_attach_layout).setVisibility(View.GONE);
						_itemView.setVisibility(View.VISIBLE);

						String decodedMessage = Utility.decodeTags(ackMessage.toString());

						if (ackMessage.type == 2) {
							TextView txtMsg = _itemView.findViewById(R.id.msg_txt);
							txtMsg.setText(decodedMessage);
						} else if (ackMessage.type == 16) {
							TextView txtMsg = _itemView.findViewById(R.id.msg_txt);
							txtMsg.setText("");
						}
						TextView time_txt= _itemView.findViewById(R.id.time_txt);
						time_txt.setText(TimeUtility.formatMessegeTime(ackMessage.dateTime));
						CustomImageView attacheImageView= (CustomImageView)_itemView.findViewById(R.id.attachment_preview);
						// Audio files show a fixed 50 by 180 dp wave image and the play button
						// instead of the name and size row. The padding is cleared because the
						// other branch sets it.
						if(ackMessage.mfile!=null && ackMessage.mfile.contentType!=null  && ackMessage.mfile.contentType.contains("audio"))
						{
							attacheImageView.setImageResource(R.drawable.small_wave);
							attacheImageView.getLayoutParams().height= UiUtility.dpToPx(activityRef.get(),50);
							attacheImageView.getLayoutParams().width= UiUtility.dpToPx(activityRef.get(), 180);
							_itemView.findViewById(R.id.audio_play_btn).setVisibility(View.VISIBLE);
							_itemView.findViewById(R.id.file_layout).setVisibility(View.GONE);
							attacheImageView.setPadding(0,0,0,0);
						}
						else
						{

							String size=FileUtility.getFileSize(ackMessage.mfile.size);

							TextView txtFileName = _itemView.findViewById(R.id.file_name_txt);
							txtFileName.setText(ackMessage.mfile.name);

							TextView txtFileSize = _itemView.findViewById(R.id.file_size_txt);
							txtFileSize.setText("("+size+")");
							_itemView.findViewById(R.id.file_layout).setVisibility(View.VISIBLE);
							// Layout params are reset to wrap content and the side padding to 60
							// px, undoing the audio branch's fixed size and zero padding.
							attacheImageView.getLayoutParams().height= ViewGroup.LayoutParams.WRAP_CONTENT;
							attacheImageView.getLayoutParams().width= ViewGroup.LayoutParams.WRAP_CONTENT;
							attacheImageView.setPadding(60,0,60,0);

							_itemView.findViewById(R.id.audio_play_btn).setVisibility(View.GONE);
							// If the extension maps to a missing drawable, the exception is
							// printed and the image keeps whatever it had.
							try {
								attacheImageView.setImageDrawable(getResources().getDrawable(FileUtility.getChatImageFromExtension(ackMessage.mfile.name)));
							}
							catch (Resources.NotFoundException e){
								e.printStackTrace();
							}
						}



					} else {

						View _itemView= findViewById(R.id.without_attach_layout);
						findViewById(R.id.with_file_attach_layout).setVisibility(View.GONE);
						findViewById(R.id.with_image_attachment).setVisibility(View.GONE);
						_itemView.setVisibility(View.VISIBLE);

						String decodedMessage = Utility.decodeTags(ackMessage.toString());
						TextView txtFileName = findViewById(R.id.txt_file_name);
						TextView txtMsg = _itemView.findViewById(R.id.msg_txt);
						// Text-only bubbles render the decoded tags as HTML.
						txtMsg.setText(KUtility.INSTANCE.fromHtml(decodedMessage));

						TextView time_txt= _itemView.findViewById(R.id.time_txt);
						time_txt.setText(TimeUtility.formatMessegeTime(ackMessage.dateTime));
					}
				}else if (ackMessage.messageAckType==5){
					findViewById(R.id.right_bubble_main_layout).setVisibility(View.VISIBLE);
					findViewById(R.id.important_layout).setVisibility(View.GONE);
					findViewById(R.id.txt_next_delete).setVisibility(View.GONE);

					int _bubbleUIFileType = ackMessage.bubbleUIFileType;

					// Same three-way layout choice as the type 3 branch above, with the same
					// captions, video, audio and file handling.
					if (_bubbleUIFileType == 9 || _bubbleUIFileType == 18) {

						View _itemView= findViewById(R.id.with_image_attachment);
						findViewById(R.id.with_file_attach_layout).setVisibility(View.GONE);
						findViewById(R.id.without_attach_layout).setVisibility(View.GONE);
						_itemView.setVisibility(View.VISIBLE);
						CustomImageView attacheImageView= (CustomImageView)_itemView.findViewById(R.id.attachment_preview);
						BitmapDrawable defaultImage =new BitmapDrawable(activityRef.get().getResources(),
								Cache.getAttachementPlaceHolder((activityRef.get())));
						_itemView.findViewById(R.id.play_image).setVisibility(View.GONE);
						attacheImageView.setVisibility(View.VISIBLE);

						TextView time_txt= _itemView.findViewById(R.id.time_txt);
						time_txt.setText(TimeUtility.formatMessegeTime(ackMessage.dateTime));
						String decodedMessage = Utility.decodeTags(ackMessage.toString());


						if (ackMessage.type == 2) {
							TextView txtMsg = _itemView.findViewById(R.id.msg_txt);
							txtMsg.setText(decodedMessage);
						} else if (ackMessage.type == 16) {
							TextView txtMsg = _itemView.findViewById(R.id.msg_txt);
							txtMsg.setText("");
						}

						if (ackMessage.mfile.contentType != null &&
								ackMessage.mfile.contentType.startsWith("video")) {
							if (ackMessage.mfile.docPreviewUrl.length() != 0) {
								_itemView.findViewById(R.id.video_conversion_txt_view).setVisibility(View.GONE);
								_itemView.findViewById(R.id.play_image).setVisibility(View.VISIBLE);
							} else {
								_itemView.findViewById(R.id.video_conversion_txt_view).setVisibility(View.VISIBLE);
								_itemView.findViewById(R.id.play_image).setVisibility(View.GONE);
							}
							attacheImageView.setImageDrawable(ackMessage.mfile.previewImage);
						} else {
							_itemView.findViewById(R.id.play_image).setVisibility(View.GONE);
							_itemView.findViewById(R.id.video_conversion_txt_view).setVisibility(View.GONE);
							Drawable d = ackMessage.mfile.previewImage;
							if (d != null)
								attacheImageView.setImageDrawable(d);
							else
								attacheImageView.setImageDrawable(defaultImage);
						}


					} else if (_bubbleUIFileType == 14 || _bubbleUIFileType == 16) {

						View _itemView= findViewById(R.id.with_file_attach_layout);
						findViewById(R.id.with_image_attachment).setVisibility(View.GONE);
						findViewById(R.id.without_attach_layout).setVisibility(View.GONE);
						_itemView.setVisibility(View.VISIBLE);

						String decodedMessage = Utility.decodeTags(ackMessage.toString());

						if (ackMessage.type == 2) {
							TextView txtMsg = _itemView.findViewById(R.id.msg_txt);
							txtMsg.setText(decodedMessage);
						} else if (ackMessage.type == 16) {
							TextView txtMsg = _itemView.findViewById(R.id.msg_txt);
							txtMsg.setText("");
						}
						TextView time_txt= _itemView.findViewById(R.id.time_txt);
						time_txt.setText(TimeUtility.formatMessegeTime(ackMessage.dateTime));
						CustomImageView attacheImageView= (CustomImageView)_itemView.findViewById(R.id.attachment_preview);
						if(ackMessage.mfile!=null && ackMessage.mfile.contentType!=null  && ackMessage.mfile.contentType.contains("audio"))
						{
							attacheImageView.setImageResource(R.drawable.small_wave);
							attacheImageView.getLayoutParams().height= UiUtility.dpToPx(activityRef.get(),50);
							attacheImageView.getLayoutParams().width= UiUtility.dpToPx(activityRef.get(), 180);
							_itemView.findViewById(R.id.audio_play_btn).setVisibility(View.VISIBLE);
							_itemView.findViewById(R.id.file_layout).setVisibility(View.GONE);
							attacheImageView.setPadding(0,0,0,0);
						}
						else
						{

							String size=FileUtility.getFileSize(ackMessage.mfile.size);

							TextView txtFileName = _itemView.findViewById(R.id.file_name_txt);
							txtFileName.setText(ackMessage.mfile.name);

							TextView txtFileSize = _itemView.findViewById(R.id.file_size_txt);
							txtFileSize.setText("("+size+")");
							_itemView.findViewById(R.id.file_layout).setVisibility(View.VISIBLE);
							attacheImageView.getLayoutParams().height= ViewGroup.LayoutParams.WRAP_CONTENT;
							attacheImageView.getLayoutParams().width= ViewGroup.LayoutParams.WRAP_CONTENT;
							attacheImageView.setPadding(60,0,60,0);

							_itemView.findViewById(R.id.audio_play_btn).setVisibility(View.GONE);
							try {
								attacheImageView.setImageDrawable(getResources().getDrawable(FileUtility.getChatImageFromExtension(ackMessage.mfile.name)));
							}
							catch (Resources.NotFoundException e){
								e.printStackTrace();
							}
						}



					} else {

						View _itemView= findViewById(R.id.without_attach_layout);
						findViewById(R.id.with_file_attach_layout).setVisibility(View.GONE);
						findViewById(R.id.with_image_attachment).setVisibility(View.GONE);
						_itemView.setVisibility(View.VISIBLE);

						String decodedMessage = Utility.decodeTags(ackMessage.toString());
						TextView txtFileName = findViewById(R.id.txt_file_name);
						TextView txtMsg = _itemView.findViewById(R.id.msg_txt);
						txtMsg.setText(KUtility.INSTANCE.fromHtml(decodedMessage));

						TextView time_txt= _itemView.findViewById(R.id.time_txt);
						time_txt.setText(TimeUtility.formatMessegeTime(ackMessage.dateTime));
					}

				}
			}
			// get the conversation
			// if not found, get its conversation from master
			if(ackMessage!=null && ackMessage.messageAckType== 3){
				conversation = MAConversationCache.getInstance().getConversation(conversationId);
				if(conversation==null){
					conversation = MAConversationCache.getInstance().getConversationFromMaster(conversationId);
				}
				if(conversation==null){
					conversation = MATeamsCache.getProject(conversationId);
				}
				if(conversation!=null){
					if(ackMessage==null)
						ackMessage =  (EngageMMessage) conversation.getMessageById(messageId);
					if(ackMessage!=null){

						// In a group where everyone has acknowledged, no ack-members request is
						// sent. The read list is every member except the current user, and the
						// not-read list is empty.
						if (conversation.isGroup) {
							if (ackMessage.messageAckCount == conversation.memberTotalCount) {
								// When members are not loaded yet, the progress view is shown and
								// the team members are requested. A reply with request type 268 is
								// turned into the same lists in handleUI.
								if (conversation.members == null || conversation.members.isEmpty()) {

									findViewById(R.id.progress_large).setVisibility(View.VISIBLE);
									findViewById(R.id.members_list).setVisibility(View.GONE);
									RequestUtility.sendOCGetTeamMembersRequest(activityRef.get(), activityRef.get(), conversation, Cache.responseHandler);

								} else {
									ArrayList<MMember> tempMem = new ArrayList<MMember>(conversation.members);
									ArrayList<AckModel> listAck = new ArrayList<AckModel>();
									int size = tempMem.size();
									for (int i = 0; i < size; i++) {
										if (!((MModel) tempMem.get(i).user).id.equals(Engage.felixId)) {
											EngageUser user = (EngageUser) tempMem.get(i).user;
											// updateAt is 0 because no read time is known here, so
											// the row shows the sent label rather than a read
											// time.
											listAck.add(new AckModel(user.id, user.imageUrl, " ", user.name, 0));
										}
									}
									ackLists.add(listAck);
									ackLists.add(new ArrayList<AckModel>());
								}
							} else {
								// Not everyone has read it yet, so the split into read and not
								// read comes from the server.
								sendRequest();
							}

						} else {
							// In a one-to-one chat a non-zero ack count means the other person
							// read it. That person is member 0, or member 1 when member 0 is the
							// current user.
							if (ackMessage.messageAckCount != 0) {
								if (conversation.members != null && !conversation.members.isEmpty()) {
									// With fewer than two members nothing is added, ackLists stays
									// empty, and buildColleaguesListView returns without showing a
									// list.
									if (conversation.members.size() >= 2) {
										MMember member = (MMember) conversation.members.get(0);
										if (((MModel) member.user).id.equals(Engage.felixId))
											member = (MMember) conversation.members.get(1);
										EngageUser user = (EngageUser) member.user;
										AckModel model = new AckModel(user.id, user.imageUrl, " ", user.name, 0);
										ArrayList<AckModel> listAck = new ArrayList<>();
										listAck.add(model);
										ackLists.add(listAck);
										ackLists.add(new ArrayList<AckModel>());
									}
								}
							} else {
								sendRequest();
							}
						}
					}
				}
			}else{
				sendRequest();
			}

			// Runs straight away. If a request is pending, ackLists is still empty and this
			// returns early; it runs again from handleUI once the reply arrives.
			buildColleaguesListView();
		}
		else
		{
			isActivityPerformed = true;
			finish();
		}

	}

	/**
	 * Hides the list and shows the progress view until cacheModified reverses both. Then it asks
	 * the server for the members who have and have not acknowledged this message.
	 */
	private void sendRequest() {
		findViewById(R.id.progress_large).setVisibility(View.VISIBLE);
		findViewById(R.id.members_list).setVisibility(View.GONE);
		RequestUtility.sendGetMsgAckMembersRequest(conversationId,messageId,activityRef.get());
	}

	/**
	 * Closes the activity, setting a result only when isResult is true, and plays the exit
	 * transition after finish.
	 */
	private void finishWithResult(boolean isResult, int resultCode, Intent intent) {
		isActivityPerformed = true;
		if(isResult) {
			setResult(resultCode, intent);
		}
		finish();
		UiUtility.endActivityTransition(activityRef.get());
	}

    /**
     * Only the header logo ids close the screen; other views reaching this listener still set
     * isActivityPerformed but do nothing else.
     */
    @Override
    public void onClick(View view) {
    	isActivityPerformed=true;
        int id = view.getId();
        if (id == R.id.activity_title_logo || id == R.id.app_header_logo) {
			finishWithResult(false, -1, null);
		}
    }

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes through finishWithResult so the exit transition runs, and returning true
		// stops the default back handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finishWithResult(false, -1, null);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The toolbar home button finishes directly, without setting a result or running the exit
		// transition.
		if (item.getItemId() == android.R.id.home) {
			isActivityPerformed = true;
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Intent for the compose screen; showComposeScreen adds the extras for the chosen member.
	 */
	protected Intent getIntent(Context context) {
		return new Intent(context, MAComposeScreen.class);
	}

	/**
	 * One member row. updateAt is the read time passed to TimeUtility.getAckFormatTime, and 0
	 * means there is none. Rows built from conversation members use 0 and a single-space initials
	 * value. The constructor takes imageUrl second and name fourth, not in field order.
	 */
	public static class AckModel{
		
		public  String id;
		public  String name;
		public  String initials;
		public  String imageUrl;
		public  long updateAt;
		

		public AckModel(String id, String imageUrl, String initials, String name, long updateAt)
		{
			super();
			this.id = id;
			this.name = name;
			this.initials = initials;
			this.imageUrl = imageUrl;
			this.updateAt = updateAt;
		}

	}
	
	/**
	 * Turns ackLists into the list screen. The read section is sorted newest read first and the
	 * not-read section by name, and any empty list gets no section. Needs ackLists to hold both
	 * index 0 and index 1; when it is empty the method returns and the list is left as it was.
	 */
	private void buildColleaguesListView() {
		Log.d(TAG6, "buildColleaguesListView() - BEGIN");
		
		if (ackLists == null || ackLists.size() <= 0)
			return;

		int listid = R.id.members_list;
		membersListView = (ListView) findViewById(listid);

		try {
			
			// Captions for the sections in display order, one per non-empty list. With 3 read and
			// 0 not read, arr is just the plural read caption; with 1 read and 2 not read, it is
			// the singular read caption then the plural not-read caption.
			String[] arr;
			if (((ArrayList<AckModel>)ackLists.get(0)).size() > 0 && ((ArrayList<AckModel>)ackLists.get(1)).size() > 0) {
				arr = new String[2];

				arr[0] = getReadIt((ArrayList<AckModel>)ackLists.get(0));
				arr[1] = getNotReadIt((ArrayList<AckModel>)ackLists.get(1));

			} else if(((ArrayList<AckModel>)ackLists.get(0)).size() > 0 && ((ArrayList<AckModel>)ackLists.get(1)).size() == 0) {
				arr = new String[1];
			
				arr[0] = getReadIt((ArrayList<AckModel>)ackLists.get(0));
			} 
			else if (((ArrayList<AckModel>)ackLists.get(0)).size() == 0 && ((ArrayList<AckModel>)ackLists.get(1)).size() > 0) {
				arr = new String[1];
				
				arr[0] = getNotReadIt((ArrayList<AckModel>)ackLists.get(1));
			}else{
				arr = new String[0];
			}
			
			
			
			// Headers show the caption from arr plus the section's row count, so a section with 3
			// rows reads caption (3). The method also stores that text back on the section.
			sectionedAdapter = new SectionedAdapter() {

				@Override
				protected View getHeaderView(String caption, int index, View convertView, ViewGroup parent, Integer upIndex) {

					HeaderViewHolder holder;
					if (convertView == null) {
						holder = new HeaderViewHolder();
						convertView = (RelativeLayout) getLayoutInflater().inflate(R.layout.header_item, null);

						holder.headerTitle = (TextView) convertView.findViewById(R.id.headerTitle);
						convertView.setTag(holder);
					} else {

						holder = (HeaderViewHolder) convertView.getTag();
						convertView.setTag(holder);
					}
					holder.headerTitle.setPadding(10, 10, 0, 10);
					
					// Member lists have no select-all, so the button from the shared header layout
					// is hidden.
					convertView.findViewById(R.id.select_all_btn).setVisibility(View.GONE);
					
					Section s = sections.get(index);
					String sectionCaption;
					if (arr[index].equals(getResources().getString(R.string.have_read_it)) || arr[index].equals(getResources().getString(R.string.has_read_it))) {
						sectionCaption = arr[index] + " (" + s.getAdapter().getCount() + ")";

					} else {
						sectionCaption = arr[index] + " (" + s.getAdapter().getCount()+ ")";
					}
					s.setCaption(sectionCaption);
					holder.headerTitle.setText(sectionCaption);

					convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.WRAP_CONTENT, AbsListView.LayoutParams.WRAP_CONTENT));
					convertView.setVisibility(View.VISIBLE);
					return convertView;
				}

			};
			
			
			// Sections are added in the same cases that built arr, so arr[0] always names the
			// first section added. In the not-read-only case it holds the not-read caption.
			if (((ArrayList<AckModel>)ackLists.get(0)).size() > 0 && ((ArrayList<AckModel>)ackLists.get(1)).size() > 0) {
				sortAckMemberByTime(((ArrayList<AckModel>)ackLists.get(0)));
				sectionedAdapter.addSection(" "+arr[0], new MessageAckMembersSubListAdapter((Activity)activityRef.get(), (Context)activityRef.get(), ((ArrayList<AckModel>)ackLists.get(0)), sectionedAdapter), 1);

				sortAckMemberByName(((ArrayList<AckModel>)ackLists.get(1)));
				sectionedAdapter.addSection(" "+arr[1], new MessageAckMembersSubListAdapter((Activity)activityRef.get(), (Context)activityRef.get(), ((ArrayList<AckModel>)ackLists.get(1)), sectionedAdapter), 2);

			} else if(((ArrayList<AckModel>)ackLists.get(0)).size() > 0 && ((ArrayList<AckModel>)ackLists.get(1)).size() == 0) {
				
				sortAckMemberByTime(((ArrayList<AckModel>)ackLists.get(0)));
				sectionedAdapter.addSection(" "+arr[0], new MessageAckMembersSubListAdapter((Activity)activityRef.get(), (Context)activityRef.get(), ((ArrayList<AckModel>)ackLists.get(0)), sectionedAdapter), 1);
			}
			else  if(((ArrayList<AckModel>)ackLists.get(0)).size() == 0 && ((ArrayList<AckModel>)ackLists.get(1)).size() > 0) {
				
				sortAckMemberByName(((ArrayList<AckModel>)ackLists.get(1)));
				sectionedAdapter.addSection(" "+arr[0], new MessageAckMembersSubListAdapter((Activity)activityRef.get(), (Context)activityRef.get(), ((ArrayList<AckModel>)ackLists.get(1)), sectionedAdapter), 1);

			}
			
			findViewById(R.id.members_list).setVisibility(View.VISIBLE);
			membersListView.setAdapter(sectionedAdapter);
			
			membersListView.setOnItemClickListener(activityRef.get());
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	 /**
	  * Orders newest read first: updateAt 200 sorts before 100. Equal times compare as 0, and
	  * since Collections.sort is stable they keep their order.
	  */
	 public class AckModelTimeComparer implements Comparator<AckModel> {
		    @Override
		    public int compare(AckModel o1, AckModel o2) {
		        if (o1.updateAt == o2.updateAt)
		            return 0;
		        return o1.updateAt > o2.updateAt ? -1 : 1;
		    }
		}
	 
	 /**
	  * Compares names case-insensitively by lowercasing both. A null name throws, which
	  * sortAckMemberByName catches and prints.
	  */
	 public class AckModelNameComparer implements Comparator<AckModel> {
		    @Override
		    public int compare(AckModel o1, AckModel o2) {
		        return o1.name.toLowerCase().compareTo(o2.name.toLowerCase());
		    }
		}

	 /**
	  * Sorts the given list in place, so adapters holding the same list see the new order;
	  * exceptions are printed, not rethrown.
	  */
	 public void sortAckMemberByTime(ArrayList<AckModel> textArray){
			try {
				Collections.sort(textArray, new AckModelTimeComparer());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	 
	 public void sortAckMemberByName(ArrayList<AckModel> textArray){
			try {
				Collections.sort(textArray, new AckModelNameComparer());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	 
	 /**
	  * Picks the plural read caption for more than one member and the singular one otherwise, so 1
	  * gives has_read_it and 3 gives have_read_it.
	  */
	 public String getReadIt(ArrayList<AckModel> list)
	 {
		 String readIt="";
		 if(list.size()>1)
			 readIt=getResources().getString(R.string.have_read_it);
		 else
			 readIt=getResources().getString(R.string.has_read_it);
		 return readIt;
	 }
	 /**
	  * Same rule for the not-read caption: 2 or more picks have_not_read_it_yet, and 1 or 0 picks
	  * has_not_read_it_yet.
	  */
	 public String getNotReadIt(ArrayList<AckModel> list)
	 {
		 String notreadIt="";
		 if(list.size()>1)
			 notreadIt=getResources().getString(R.string.have_not_read_it_yet);
		 else
			 notreadIt=getResources().getString(R.string.has_not_read_it_yet);
		 return notreadIt;
	 }
	 
	 /**
	  * Row adapter for one section: it shows each AckModel's photo, name and read time and makes
	  * the row open a compose screen with that member. The list is held by reference, so sorting
	  * it before the adapter is built decides row order.
	  */
	 public class MessageAckMembersSubListAdapter extends BaseAdapter {

			private ArrayList<AckModel> items;
			private SoftReference<Context> contextRef;

			private View rowView = null;

			public MessageAckMembersSubListAdapter(Activity activityref,
					Context contextref,
					ArrayList<AckModel> list,
					SectionedAdapter sectionedAdapter) {
				contextRef = new SoftReference<>(contextref);
				items = list;
			}

			@Override
			public View getView(int position, View convertedView, ViewGroup parent) {
				Log.d(TAG6, "getView() - BIGIN ");

				rowView = convertedView;

				AckModel item=(AckModel) getItem(position);

				// A fresh row is inflated only when none is recycled; a null item returns the bare
				// inflated row.
				if (convertedView == null) {
					LayoutInflater inflater = (LayoutInflater) contextRef.get()
							.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					rowView = inflater.inflate(R.layout.msg_ack_member_item_layout, parent, false);
					if (item == null)
						return rowView;
				} else {
					rowView = convertedView;
				}
				SimpleDraweeView iconContentView = rowView.findViewById(R.id.rprofile_img);
				TextView nameTextView = rowView.findViewById(R.id.name);
				TextView time = (TextView) rowView.findViewById(R.id.time);
				TextView initialsTextView = rowView.findViewById(R.id.initials);


				String name = "";
				if (item != null) {
					name = item.name;
					
					// A non-zero updateAt is a read time. For ack types 1, 3 and 5 it shows as the
					// read label, the at label, a line break and the formatted time; other types
					// show the time alone.
					if(item.updateAt!=0)
					{
						time.setVisibility(View.VISIBLE);						
						String timeofDelivered="";
						
						if(ackMessage.messageAckType== 1 || ackMessage.messageAckType== 5 || ackMessage.messageAckType== 3)
						{
							StringBuilder sbuilder= new StringBuilder();
							 sbuilder.append(contextRef.get().getString(R.string.str_read)+" ");
							 sbuilder.append(contextRef.get().getString(R.string.str_at)+"\n");
							 sbuilder.append(TimeUtility.getAckFormatTime(item.updateAt));

							timeofDelivered=sbuilder.toString();
						}
						else
							timeofDelivered=TimeUtility.getAckFormatTime(item.updateAt);
						
						
						time.setText(timeofDelivered);
					}
					else
					{
						// With no read time, ack types 1, 3 and 5 show the sent label and other
						// types hide the time view.
						if (ackMessage.messageAckType == 1 ||
								ackMessage.messageAckType == 5 || ackMessage.messageAckType == 3) {
							time.setText(contextRef.get().getString(R.string.str_sent_msg));
							time.setVisibility(View.VISIBLE);
						} else {
							time.setVisibility(View.GONE);
						}
					}
					
					processView(iconContentView, item);

					rowView.setTag(item);
					// The row carries its AckModel as its tag, so a click opens compose for that
					// member; the list view's own item listener does nothing.
					rowView.setOnClickListener(new View.OnClickListener() {
		                @Override
		                public void onClick(View view) {
		              		showComposeScreen((AckModel)view.getTag());
		                }
		            });

				}

				nameTextView.setText(name);

				nameTextView.setTag(item.initials);
				return rowView;
			}

			@Override
		    public long getItemId(int position) {
		        return position;
		    }

			/**
			 * Sets the member photo. When the entry has an image URL and the colleague is unknown
			 * or lacks the default-photo flag, a URL is loaded over a name-based placeholder.
			 * Otherwise only the colleague's default drawable shows, with an empty URI.
			 */
			public void processView(SimpleDraweeView photo, Object data) {
				if (photo != null) {
					AckModel entry = (AckModel) data;

					MAColleaguesCache.getInstance();
					EngageUser contact;
					contact = MAColleaguesCache.getColleague(entry.id);
					// check for shape of photo (square or round)
					if (Utility.getPhotoShape(activityRef.get()) == 2) {
						RoundingParams roundingParams = photo.getHierarchy().getRoundingParams();
						// Circle rounding is applied only if the hierarchy already has rounding
						// params; otherwise the photo keeps its shape.
						if (roundingParams != null) {
							roundingParams.setRoundAsCircle(true);
							photo.getHierarchy().setRoundingParams(roundingParams);
						}
					}
					
					if (entry.imageUrl != null && (contact == null || !contact.hasDefaultPhoto)) {

						photo.setVisibility(View.VISIBLE);
						String url = entry.imageUrl;
						
						// A cached colleague wins: its imageUrl replaces the entry's, and its name
						// is overwritten with the entry's name before the placeholder is built
						// from it.
						if (contact != null) {
							contact.name = entry.name;
							url = contact.imageUrl;
							Cache.getInstance();
							photo.getHierarchy().setPlaceholderImage(Cache.getDefaultDrawableFromUserName(contextRef.get(),contact));
						} else {
							Cache.getInstance();
							photo
									.getHierarchy().setPlaceholderImage(Cache.getDefaultDrawableFromMessageSenderName(
											contextRef.get(), entry.name));
						}
						// Spaces are escaped as %20 before parsing. A null or empty URL sets
						// Uri.EMPTY so only the placeholder shows.
						if (url != null && url.length() != 0) {
							url = url.replace(" ", "%20");
							photo.setImageURI(Uri.parse(url));
						} else {
							photo.setImageURI(Uri.EMPTY);
						}

					} else {
						// no photo to load: show the default image for the user
						photo.setVisibility(View.VISIBLE);

						Cache.getInstance();
						photo.getHierarchy().setPlaceholderImage(Cache.getDefaultDrawableFromUserName(
								contextRef.get(),contact));

						photo.setImageURI(Uri.EMPTY);
					}
				}
			}

			/**
			 * No observers are kept, so notifying this adapter reaches no listener; rows change
			 * only when the list is rebuilt.
			 */
			@Override
			public void registerDataSetObserver(DataSetObserver arg0) {

			}

			@Override
			public void unregisterDataSetObserver(DataSetObserver arg0) {

			}

			@Override
			public int getCount() {
				return items.size();
			}

			@Override
			public Object getItem(int position) {
				return items.get(position);
			}

			@Override
			public int getItemViewType(int position) {
				return 0;
			}

			@Override
			public int getViewTypeCount() {
				return 1;
			}

			@Override
			public boolean hasStableIds() {
				return false;
			}

			/**
			 * Always reports non-empty, even with zero items.
			 */
			@Override
			public boolean isEmpty() {
				return false;
			}

		}

	/**
	 * Handles messages that cacheModified posts. what 2 with arg1 268 is the team-members reply:
	 * every member except the current user becomes a read row and the not-read list is empty, and
	 * with no members an error dialog closes the screen. Any other what-2 message just rebuilds
	 * the list from ackLists.
	 */
	@Override
	public void handleUI(final Message msg) {
		if (msg.what == 2) {
			if(msg.arg1 == 268) {
				if(!conversation.members.isEmpty()&& conversation.members.size()!=0){
					// all members of the conversation are listed as having read it
					ArrayList<MMember> tempMem = new ArrayList<MMember>(conversation.members);
					ArrayList<AckModel> listAck=new ArrayList<AckModel>();
					int size  = tempMem.size();
					for (int i = 0; i < size; i++) {
						if(!((MModel) tempMem.get(i).user).id.equals(Engage.felixId)) {
							EngageUser user=(EngageUser) tempMem.get(i).user;
							listAck.add(new AckModel(user.id, user.imageUrl, " ", user.name, 0));
						}
					}
					ackLists.add(listAck);
					ackLists.add(new ArrayList<AckModel>());
					buildColleaguesListView();
				}else{
					showErrorDialog(getString(R.string.str_no_ack_report));
				}

			}else{
				buildColleaguesListView();
			}

		}
	}

	/**
	 * The dialog uses BaseActivity.baseIntsance as its context and cannot be cancelled. Its OK
	 * button both dismisses it and closes this screen, so OK is the only way out.
	 */
	private void showErrorDialog(String msg){

		AlertDialog.Builder alertDialog = new AlertDialog.Builder((Context) BaseActivity.baseIntsance.get(), R.style.customMaterialDialogNoTiitle);
		alertDialog.setMessage(msg);
		alertDialog.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				finishWithResult(false, -1, null);
			}
		});
		alertDialog.setCancelable(false);
		AlertDialog dialog = alertDialog.create();

		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.show();
	}

	/**
	 * Receives request results. The progress view is hidden and the list shown before anything
	 * else, even for handled or failed responses. Success for 268 posts what 2 with arg1 268 and
	 * arg2 3; success for 280 replaces ackLists with the server's two lists and posts what 2 with
	 * arg1 0.
	 */
	@Override
	public MResponse cacheModified(MTransaction mTransaction) {
		Log.d(TAG6, "cacheModified() - BEGIN ");
		MResponse mResponse = super.cacheModified(mTransaction);
		Log.d(TAG6, "cacheModified() - transaction.mResponse.isHandled " + mTransaction.mResponse.isHandled);
		findViewById(R.id.progress_large).setVisibility(View.GONE);
		findViewById(R.id.members_list).setVisibility(View.VISIBLE);

		// If the response is already handled, do not continue.
		if (mTransaction.mResponse.isHandled)
			return mResponse;

		// ///////////////////
		// HANDLE SUCCESS
		// ///////////////////
		if (!mTransaction.mResponse.isError) {

			if (mTransaction.requestType == 268) {
				Message msg = mHandler.obtainMessage(2, mTransaction.requestType, 3);
				mHandler.sendMessage(msg);

			} else if (mTransaction.requestType == 280) {

				// A new list replaces the old one, so a repeated reply does not add to earlier
				// sections.
				ackLists = new ArrayList();
				// The response data maps acknowledge_users to index 0 and not_acknowledge_users to
				// index 1.
				HashMap<String, Object> data=(HashMap<String, Object>) mResponse.response.get("data");
				Log.d(TAG6, "cacheModified() - data " + data);
				ArrayList<AckModel> ackMemberList=(ArrayList<AckModel>) data.get("acknowledge_users");
				ArrayList<AckModel> remainingMemberList=(ArrayList<AckModel>) data.get("not_acknowledge_users");

				ackLists.add(ackMemberList);
				ackLists.add(remainingMemberList);

				if(ackMessage!=null&&!ackLists.isEmpty()) {
					// update the ack count and the member total from the latest response
					 ackMessage.messageAckCount =((ArrayList<AckModel>) ackLists.get(0)).size();
					if(conversation!=null) conversation.memberTotalCount=((ArrayList<AckModel>) ackLists.get(0)).size() + ((ArrayList<AckModel>) ackLists.get(1)).size();
				}

				Message msg = mHandler.obtainMessage(2);
				mHandler.sendMessage(msg);
			}

		} else {

			// ///////////////////
			// HANDLE ERROR
			// ///////////////////
			if (mResponse.response != null && mResponse.response.get("error") != null) {

				if (mTransaction.requestType == 268 ) {
					showErrorDialog(getString(R.string.str_no_ack_report));
				}else if (mTransaction.requestType == 280 ) {
					// The status is appended to a StringBuilder, so a null status becomes the text
					// null. That matches neither code and leaves the screen as is.
					StringBuilder errorLogBuilder = new StringBuilder("");
					errorLogBuilder.append(((HashMap<String, Object>) mResponse.response.get("error")).get("status"));
					String errorCode = errorLogBuilder.toString();
					if (errorCode != null && errorCode.trim().length() != 0) {
						if (errorCode.equals("MSG_DELETED")) {
							// A deleted message closes the screen with result code 10 and the
							// response's error string under the error extra for the caller.
							finishWithResult(true, 10, new Intent().putExtra("error", mResponse.errorString));
						} else if (errorCode.equals("INVALID_MESSAGE")) {
							showErrorDialog(getString(R.string.str_no_ack_report));
						}
					}
				}
			}

		}
		return mResponse;
	}

	/**
	 * Row clicks are handled by each row's own listener in MessageAckMembersSubListAdapter.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
	}
	
	/**
	 * Opens the compose screen for a tapped member as an existing conversation. The member's felix
	 * id is always passed. conv_id is added only when the colleague cache knows that member's
	 * conversation, and FROM_NOTIFICATION only when this screen's conversation is not stale. The
	 * screen is started with request code 100.
	 */
	public void showComposeScreen(AckModel notContact) {
		Log.d(TAG6, "showComposeScreen() : BEGIN");
		
		isActivityPerformed=true;
		
		Intent intent = getIntent(activityRef.get());
		intent.putExtra("isNewConversation", false);
		intent.putExtra("fromInfo", false);
		String felixid = notContact.id;
		intent.putExtra("colleague_felix_id", felixid);
		String conv_id = null;

		MAColleaguesCache.getInstance();
		EngageUser contact = MAColleaguesCache
				.getColleague(felixid);
		if (contact != null && contact.conversationId != null) {
			conv_id = contact.conversationId;
			intent.putExtra("conv_id", conv_id);
		}
		if (conversation != null) {
			if(!conversation.isDataStale) {
				intent.putExtra("FROM_NOTIFICATION", true);
			}
		}

		startActivityForResult(intent, 100);
		UiUtility.startActivityTransition(activityRef.get());
		Log.d(TAG6, "showComposeScreen() : END");
	}
	
}
