/*
 * Feeds a list of attachments for a feed or comment into an adapter view, drawing each one as a
 * thumbnail or an icon and deciding what a tap opens. getView chooses the layout: an attachment
 * without a repository type gets a preview from setPreviewImageForAttachment, and one with a
 * repository type gets a fixed icon for that repository. onItemClick first checks that images may
 * be shown and marks the host activity as having started an activity. It then streams or downloads
 * a video, opens a Box viewer page, or opens the image pager for the feed or the comment stored in
 * the parent view's tag. The host activity is held through a WeakReference, and feedId must be set
 * through setFeedId before taps do anything useful.
 */
package com.ms.engage.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PointF;
import android.net.Uri;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.ms.engage.Cache.Attachment;
import com.ms.engage.Cache.Comment;
import com.ms.engage.Engage;
import com.ms.engage.R;
import com.ms.engage.ui.feed.team.ProjectWallScreen;
import com.ms.engage.utils.FileUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.MAToast;
import com.ms.engage.widget.exoplyer2.StreamingView;

import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class AttachmentsGalleryAdapter extends BaseAdapter implements
		AdapterView.OnItemClickListener {
	/**
	 * Every use calls get() and casts the result to Activity or Context.
	 */
	protected WeakReference host = null;
	protected ArrayList list;
	protected LayoutInflater inflate;

	/**
	 * Starts empty and is replaced through setFeedId; a null value makes every tap return early.
	 */
	protected String feedId = "";

	/**
	 * Size for image and video thumbnails: 300 converted with convertPixelToDP for both sides.
	 */
	protected RelativeLayout.LayoutParams imageParams;

	/**
	 * Size for repository and generic file icons: 50 converted with convertSizeInDP for both
	 * sides.
	 */
	protected RelativeLayout.LayoutParams repositoryParams;
	protected Handler handler;
	protected boolean isPreview = true;

    /**
     * Attachment ids copied in list order by the constructor.
     */
    ArrayList attachmentIds = new ArrayList();

	protected SoftReference imageViewReference;

	/**
	 * The constructor reads list.size(), so it needs a non-null list even though getCount accepts
	 * null.
	 */
	public AttachmentsGalleryAdapter(ArrayList list, Activity host,
			Handler handler) {

		inflate = (LayoutInflater) host
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.list = list;
		this.host = new WeakReference(host);
		this.imageParams = new RelativeLayout.LayoutParams(Utility.convertPixelToDP(
				(Context) this.host.get(), 300),
				Utility.convertPixelToDP((Context) this.host.get(), 300));
		this.repositoryParams = new RelativeLayout.LayoutParams(Utility.convertSizeInDP(
				(Context) this.host.get(), 50),
				Utility.convertSizeInDP((Context) this.host.get(), 50));
		this.handler = handler;

        for(int i = 0 ; i < this.list.size(); i ++){
            attachmentIds.add(((Attachment)this.list.get(i)).id);

        }
	}

	@Override
	public int getCount() {
		// A null list reports zero rows.
		return (list != null ? list.size() : 0);
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int id) {
		// The row position doubles as the item id.
		return id;
	}

	/**
	 * Caches a row's child views in its tag so recycled rows skip findViewById.
	 */
	static class AttachmentViewHolder {
		SimpleDraweeView image;
		TextView title;
		ImageView playIcon;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Attachment attach = (Attachment) getItem(position);
		String type = FileUtility.getExtentionOfFile(attach.name);
		boolean isImage = FileUtility.isImage(type);
		boolean isVideo = FileUtility.isVideoAttachment(attach);
		AttachmentViewHolder holder;
		if (convertView == null) {
			convertView = inflate.inflate(R.layout.image_with_title_layout,
					null);
			holder = new AttachmentViewHolder();
			holder.image = (SimpleDraweeView) convertView
					.findViewById(R.id.attach_image);
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.playIcon=(ImageView)convertView.findViewById(R.id.play_image);
			convertView.setTag(holder);
		} else {
			holder = (AttachmentViewHolder) convertView.getTag();
		}

		if (attach.repositoryType == null) {
			setPreviewImageForAttachment(position, holder.image,holder.playIcon);
			// Images and videos hide the title and fill the 300 square with FOCUS_CROP; the focus
			// point (0.5, 0.0) keeps the horizontal center and the top edge in view.
			if (isImage || isVideo) {
				holder.title.setVisibility(View.GONE);
				holder.image.setLayoutParams(imageParams);
				holder.image.getHierarchy()
						.setActualImageScaleType(ScalingUtils.ScaleType.FOCUS_CROP);
				holder.image.getHierarchy()
						.setActualImageFocusPoint(new PointF(0.5f, 0.0f));
			} else {

				// Other files show their title under a small FIT_XY icon.
				holder.title.setVisibility(View.VISIBLE);
				holder.image.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FIT_XY);
				holder.image.setLayoutParams(repositoryParams);
			}
		} else {
				// Repository attachments clear the image URI so only the placeholder shows, which
				// also drops a thumbnail left in a recycled row. Names are matched ignoring case,
				// so "box" and "Box.Net" both get box_net, and an unrecognized name gets the
				// generic file-reference icon.
				holder.playIcon.setVisibility(View.GONE);
				holder.title.setVisibility(View.VISIBLE);
				holder.image.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FIT_XY);
				holder.image.setLayoutParams(repositoryParams);
				holder.image.setImageURI(Uri.EMPTY);
				if (attach.repositoryType.equalsIgnoreCase("Sharepoint")) {
					holder.image.getHierarchy()
							.setPlaceholderImage(R.drawable.sharepoint);
				} else if (attach.repositoryType.equalsIgnoreCase("GoogleDocs")) {
					holder.image.getHierarchy()
							.setPlaceholderImage(R.drawable.google_docs);
				} else if (attach.repositoryType.equalsIgnoreCase("Box.Net")
						|| attach.repositoryType.equalsIgnoreCase("Box")) {
					holder.image.getHierarchy()
							.setPlaceholderImage(R.drawable.box_net);
				} else if (attach.repositoryType.equalsIgnoreCase("DropBox")) {
					holder.image.getHierarchy()
							.setPlaceholderImage(R.drawable.drop_box);
				} else if (attach.repositoryType.equalsIgnoreCase("SkyDrive")) {
					holder.image.getHierarchy()
							.setPlaceholderImage(R.drawable.sky_drive);
				} else if (attach.repositoryType.equalsIgnoreCase("Office365")) {
					holder.image.getHierarchy()
							.setPlaceholderImage(R.drawable.office);
				} else {
					holder.image.getHierarchy()
							.setPlaceholderImage(R.drawable.mangoapps_file_refrence);
				}
			

		}
		// The name is set on every row, even where the title is hidden, so a recycled row never
		// keeps an old name.
		holder.title.setText(((Attachment) list.get(position)).name);

		return convertView;
	}

	@Override
	public void onItemClick(AdapterView parent, View v, int pos, long id) {
		// When images cannot be shown, an alert appears and the tap goes no further.
		if (!Utility.canShowImage((Context) host.get())) {
			UiUtility.showAlertDialog((Activity) host.get(),
					((Activity) host.get()).getString(R.string.str_not_logged_into_box),
					((Activity) host.get()).getString(R.string.str_not_configured));
			return;
		}
		// The parent's tag is a Comment for comment attachments; anything else is treated as a
		// feed.
		Object obj = parent.getTag();
		if (feedId == null)
			return;
		boolean isVideo=FileUtility.isVideoAttachment((Attachment)list.get(pos));
		if(host.get() instanceof ColleagueProfileView)
		{
			((ColleagueProfileView)host.get()).isActivityPerformed = true;
			((ColleagueProfileView)host.get()).updateWallTabDetails();
		}
		else if(host.get() instanceof BaseActivity)
			((BaseActivity)host.get()).isActivityPerformed = true;

		// When the host sits inside a ProjectDetailsView, both that parent and the host, cast to
		// ProjectWallScreen, are flagged.
		if (((Activity) host.get()).getParent() != null
				&& ((Activity) host.get()).getParent() instanceof ProjectDetailsView)
		{
			((ProjectDetailsView)((Activity) host.get()).getParent()).isActivityPerformed=true;
			((ProjectWallScreen)host.get()).isKeyPressed=true;
		}
		// Videos always return here: they stream when canStreamVideo allows it, otherwise a
		// download view is created with the parent tag and feedId.
		if(isVideo){
			if(Utility.canStreamVideo((Attachment)list.get(pos))){
				Intent intent=new Intent(((Activity) host.get()).getApplicationContext(), StreamingView.class);

				intent.putExtra("url",((Attachment)list.get(pos)).url);
				intent.putExtra("vedioURL",((Attachment)list.get(pos)).videoURL);
				intent.putExtra("content_type", ((Attachment)list.get(pos)).contentType);
				intent.putExtra("file_name", ((Attachment)list.get(pos)).name);

				((BaseActivity)host.get()).isActivityPerformed=true;
				((Activity)host.get()).startActivityForResult(intent, 4000);
				return;
			}else{
				Utility.createDownloadView(obj, ((Attachment)list.get(pos)), (Context)host.get(), handler,feedId);
				return;
			}
		}
		if (Utility.isBoxStorageEnabled((Context) host.get())) {
			final Attachment attachment = ((Attachment) list.get(pos));
			if (attachment != null) {
				Intent intent = new Intent(((Activity) host.get())
						.getApplicationContext(), MAWebView.class);
				StringBuilder stringBuilder = new StringBuilder();
					stringBuilder.append("https://").append(Engage.domain)
							.append(".").append(Engage.url)
							.append("/mobile/files/box_viewer?file_id=");
					stringBuilder.append(attachment.id);
				intent.putExtra("url", stringBuilder.toString());
				intent.putExtra("title", attachment.name);
				if ((Activity) host.get() instanceof BaseActivity ) {
					((BaseActivity) host.get()).isActivityPerformed = true;
				}
				((Activity) host.get()).startActivity(intent);
			} else {
				MAToast.makeText((Context) host.get(), ((Activity) host.get()).getResources().getString(R.string.EXP_MALFORMED_URL), Toast.LENGTH_LONG);
			}
		} else {

			// Otherwise the image pager opens. A comment sends type 2 with its id and parent id,
			// and a feed sends type 1 with feedId. Each id is parsed as an integer, and a value of
			// 0 or less ends the tap without opening anything.
			Intent intentObj = new Intent(((Activity) host.get())
					.getApplicationContext(), ImagePageViewerActivity.class);
			if (obj instanceof Comment) {
				String commentId = ((Comment) obj).id;
				if ((Integer.parseInt(commentId)) <= 0)
					return;

				intentObj.putExtra("Id", commentId);
				intentObj.putExtra("type", 2);
				intentObj.putExtra("feedId",  feedId);
				intentObj.putExtra("commentParentID",((Comment) obj).parentID);
			} else {
				if ((Integer.parseInt(feedId)) <= 0)
					return;
				intentObj.putExtra("feedId", feedId);
				intentObj.putExtra("Id", feedId);
				intentObj.putExtra("type", 1);
			}
			// The tapped position and its attachment id are sent with either type.
			intentObj.putExtra("position", pos);
			
			intentObj.putExtra("attachmentId",((Attachment)list.get(pos)).id);

			// A ColleagueProfileView host starts the pager with request code 13 so that it gets a
			// result back.
			if (host.get() instanceof ColleagueProfileView)
				((Activity) host.get()).startActivityForResult(intentObj, 13);
			else
				((Activity) host.get()).startActivity(intentObj);
		}
	}

	public void setFeedId(String id) {
		this.feedId = id;
	}

	/**
	 * Sets the play icon to visible only for videos and starts from a plain background
	 * placeholder. Images and videos then load previewURL, and other files show an icon chosen by
	 * file extension. Any exception clears the image, leaving only the placeholder.
	 */
	protected void setPreviewImageForAttachment(int position,
			SimpleDraweeView image,ImageView playIcon) {
		Attachment attach = (Attachment) getItem(position);
		String type = FileUtility.getExtentionOfFile(attach.name);
		int id = R.drawable.place_holder_bg;
		boolean isVideo = FileUtility
				.isVideoAttachment(attach);
		
		if(isVideo){
			playIcon.setVisibility(View.VISIBLE);
		}else
		{
			playIcon.setVisibility(View.GONE);
		}
		
		                // The placeholder is set before loading so it shows until a thumbnail
		                // arrives or when there is none.
		                image.getHierarchy()
					.setPlaceholderImage(id);
		try {
			if (FileUtility.isImage(type) || isVideo) {
				String thumbURL = attach.previewURL;
				// A null previewURL sets an empty URI so a recycled view drops its previous
				// picture.
				if (thumbURL != null) {
					image.setImageURI(Uri.parse(thumbURL));
				} else {
					image.setImageURI(Uri.EMPTY);
				}	
								
				if (isVideo) {
            		playIcon.setVisibility(View.VISIBLE);
            	} else {
            		playIcon.setVisibility(View.GONE);
            	}
			}
			else{
				image.setImageURI(Uri.EMPTY);
								
				// The extension icon is set as the placeholder because the image URI was just
				// emptied.
				image.getHierarchy().setPlaceholderImage(FileUtility.getImageForExtension(attach.name));
			}

		} catch (Exception e) {
			image.setImageURI(Uri.EMPTY);

		}
	}
}
