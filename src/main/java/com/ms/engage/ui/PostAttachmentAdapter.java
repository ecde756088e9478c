/*
 * Lists a post's attachments in a RecyclerView from the adapter's own copy of the list, each row
 * showing a name plus a preview or a file-type icon. Binding picks one of three image paths. It
 * shows only a placeholder when Utility.canShowImage is false, a remote preview for image files
 * with a preview URL, and otherwise an extension icon that is swapped for a video icon when
 * needed. A click reads the attachment back from the row's tag and routes it to the Box web
 * viewer, the image pager, a download view or the streaming player. setData replaces the contents
 * without notifying observers.
 */
package com.ms.engage.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ms.engage.Cache.Attachment;
import com.ms.engage.Engage;
import com.ms.engage.R;
import com.ms.engage.handler.MangoUIHandler;
import com.ms.engage.utils.FileUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.MAToast;
import com.ms.engage.widget.exoplyer2.StreamingView;

import java.util.ArrayList;

public class PostAttachmentAdapter extends RecyclerView.Adapter {
	/**
	 * Filled by addAll, so later changes to the caller's list don't alter what is shown.
	 */
	ArrayList items = new ArrayList();
	Context context;
	MangoUIHandler uiHandler;
	String feedId;

	public PostAttachmentAdapter(Context context, ArrayList objects, MangoUIHandler uiHandler, String feedId) {
		this.context = context;
		items.addAll(objects);
		this.uiHandler = uiHandler;
		this.feedId = feedId;
	}

	@Override
	public int getItemCount() {
		return items.size();
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		// The untyped override forwards to the AttachmentViewHolder overload below.
		onBindViewHolder((AttachmentViewHolder)holder, position);
	}

	/**
	 * Observers are not notified here; a refresh has to be triggered separately.
	 */
	public void setData(ArrayList objects) {
		items.clear();
		items.addAll(objects);
	}
	public void onBindViewHolder(AttachmentViewHolder viewHolder, final int position) {

		final Attachment object = (Attachment) items.get(position);
		viewHolder.nameView.setText(object.name);
		// The click listener reads the attachment from this tag, so a recycled row always acts on
		// the item last bound to it.
		viewHolder.itemView.setTag(object);
		// Spaces are percent-encoded, so "a b.png" becomes "a%20b.png". The encoded value is
		// written back into the attachment for later clicks. A null preview becomes "" so the
		// isEmpty test below works.
		String previewURL = object.previewURL != null ? object.previewURL.replaceAll(" ", "%20") : "";
		if (object.previewURL != null)
			object.previewURL = previewURL;
		// When images are off, only the extension icon is shown. Setting Uri.EMPTY clears any
		// image left in a recycled view.
		if(!Utility.canShowImage(context)) {
			viewHolder.imageView.getHierarchy()
                    .setPlaceholderImage(FileUtility.getImageForExtension(object.name));
			viewHolder.imageView.setImageURI(Uri.EMPTY);
		}
		 else if (previewURL != null && !previewURL.isEmpty() && FileUtility.isImageExtension(object.name)) {
			// If building the preview fails, the row falls back to the extension icon with an
			// empty image.
			try {
				 int imageResource = FileUtility.getImageForExtension(object.name);
				viewHolder.imageView.getHierarchy()
                        .setPlaceholderImage(context.getResources().getDrawable(imageResource));
				 String newURL = previewURL.replaceAll(" ", "%20");
				viewHolder.imageView.setImageURI(Uri.parse(newURL));
			} catch (Exception e) {
				int imageResource = FileUtility.getImageForExtension(object.name);
				viewHolder.imageView.getHierarchy()
                        .setPlaceholderImage(context.getResources().getDrawable(imageResource));
				viewHolder.imageView.setImageURI(Uri.EMPTY);
			}
		} else {
			String extension = FileUtility.getExtentionOfFile(object.name);
			int imageResource = FileUtility.getImageForExtension(object.name);
			//R.drawable.d_file is the default icon, so video files get R.drawable.d_video instead
			if(imageResource == R.drawable.d_file && ((object.contentType != null && object.contentType.startsWith("video"))
					|| FileUtility.isVideo(extension))) {
				imageResource = R.drawable.d_video;
			}
			viewHolder.imageView.getHierarchy().setPlaceholderImage(imageResource);
			viewHolder.imageView.setImageURI(Uri.EMPTY);
		}

		viewHolder.itemView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Attachment object = (Attachment) v.getTag();
				// When images can't be shown, a click only raises the Box login/configuration
				// alert; the context must be a BaseActivity.
				if (Utility.canShowImage(context)) {
					// Box storage takes priority over file type: the file opens in MAWebView at
					// the box_viewer page for its id. A null tag shows the malformed-URL toast
					// instead.
					if(Utility.isBoxStorageEnabled(context)){
						if(object != null) {
							Intent intent = new Intent(context.getApplicationContext(), MAWebView.class);
							intent.putExtra("url", "https://" + Engage.domain
									+ "." + Engage.url
									+ "/mobile/files/box_viewer?file_id=" + object.id);
							intent.putExtra("title", object.name);
							if (context instanceof BaseActivity)
								((BaseActivity) context).isActivityPerformed = true;
							// NEW_TASK is needed because the adapter's context may not be an
							// Activity.
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							context.startActivity(intent);
						} else {
							MAToast.makeText(context, context.getResources().getString(R.string.EXP_MALFORMED_URL), Toast.LENGTH_LONG);
						}
					} else if (!FileUtility.isVideoAttachment(object) && !Utility.canStreamVideo(object) && !FileUtility.isAudio(object.name)) {
						if (object.previewURL != null && FileUtility.isImageExtension(object.name)) {
							Intent intent = new Intent(context.getApplicationContext(), ImagePageViewerActivity.class);

							// feedId must parse as a positive integer or the click does nothing. A
							// non-numeric id makes Integer.parseInt throw.
							if (Integer.parseInt(feedId) > 0) {
								intent.putExtra("feedId", feedId);
								intent.putExtra("Id", feedId);
								intent.putExtra("type", 1);
							} else {
								return;
							}

							intent.putExtra("attachmentId", object.id);
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							if (context instanceof BaseActivity)
								((BaseActivity) context).isActivityPerformed = true;
							context.startActivity(intent);
						} else {
							Utility.createDownloadView(null, object, context, uiHandler, feedId);
						}
					} else {
						// Video and audio go to the streaming player. videoURLMobile is preferred,
						// with the plain url used when it is null. isAudio is added only for audio
						// file names.
						Intent intent = new Intent(context.getApplicationContext(), StreamingView.class);
						String videoURL = object.videoURLMobile;
						if (videoURL == null)
							videoURL = object.url;
						intent.putExtra("url", videoURL);
						intent.putExtra("streamingUrl", object.mobileStreamingUrl);
						intent.putExtra("videoURL", object.videoURL);
						intent.putExtra("content_type", object.contentType);
						intent.putExtra("file_name", object.name);

						if (FileUtility.isAudio(object.name))
							intent.putExtra("isAudio", true);
						if (context instanceof BaseActivity)
							((BaseActivity) context).isActivityPerformed = true;
						context.startActivity(intent);
					}
				} else {
					UiUtility.showAlertDialog((BaseActivity)context,context.getString(R.string.str_not_logged_into_box), context.getString(R.string.str_not_configured));
				}
			}
		});
	}

	@Override
	public AttachmentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new AttachmentViewHolder(LayoutInflater.from(context).inflate(R.layout.post_attachment_layout, parent, false));
	}

	@Override
	public long getItemId(int position) {
		// Ids equal positions, so an item's id changes when the list is reordered or replaced.
		return position;
	}

	class AttachmentViewHolder extends RecyclerView.ViewHolder {
		SimpleDraweeView imageView;
		TextView nameView;

		public AttachmentViewHolder(View v) {
			super(v);
			imageView = v.findViewById(R.id.attachment_img);
			nameView = v.findViewById(R.id.attachment_name);
		}
	}
}
