/*
 * Backs a grid of pending attachment previews. Callers fill it with CustomGalleryItem objects
 * through addAll and call setOrientation to fix the tile size, then the view pulls rows through
 * getCount and getView. Each item is drawn by its mime type: a video thumbnail with a play badge,
 * an audio card, a file card with an extension icon, or an image thumbnail loaded from its sdcard
 * path by the supplied ImageLoader. Outside share mode a trailing add-more tile is appended unless
 * ten items are already present. Delete taps are forwarded to the item click listener with the row
 * position, and selection state lives on the items themselves.
 */
package com.ms.engage.ui;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.ms.engage.Cache.CustomGalleryItem;
import com.ms.engage.EngageApp;
import com.ms.engage.R;
import com.ms.engage.utils.FileUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.widget.CustomRoundedImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class AttachmentPreviewAdapter extends BaseAdapter{
	
	private Context context;
	private LayoutInflater inflater;
	/**
	 * Holds CustomGalleryItem objects. addAll replaces the contents, and getDataList hands out
	 * this same instance, so edits made to it elsewhere change what the adapter shows.
	 */
	private ArrayList dataList = new ArrayList();
	private String headerName = "";
	/**
	 * One listener per adapter, but its record of URIs that have already faded in is static and
	 * shared.
	 */
	private ImageLoadingListener imageLoadingListener = new FadeInImageListener();
	private DisplayImageOptions displayOptions;
	private ImageLoader imageLoader;
	private boolean fromShare = false;
	private boolean fromChat = false;
	public int count = 0;
	private AdapterView.OnItemClickListener itemClickListener;
	private int orientation;
	/**
	 * Pixel edge of each square preview. It stays 0 until setOrientation runs.
	 */
	private int itemSize;
	Activity activity;

	public AttachmentPreviewAdapter(Context context, Activity activity, ImageLoader imageLoader, AdapterView.OnItemClickListener listener) {
		this.context = context;
		inflater = (LayoutInflater) context
				.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		this.activity = activity;
		this.imageLoader = imageLoader;
		itemClickListener = listener;

		// The stub drawable shows while an image loads. RGB_565 uses two bytes per pixel instead
		// of four, and both the memory and disc caches are on so rows scrolled back into view
		// reload quickly.
		displayOptions = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.md_doc_bg)
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
	}
	
	public void setMultiplePick(boolean isMultiplePick) {}
	
	@Override
	public int getCount() {
		// Outside share mode one extra row is the add-more tile, unless there are already ten
		// items. For example, 3 items give 4 rows and 10 items give 10. In share mode only real
		// items are counted.
		if (!fromShare) {
			if (dataList.size() == 10) {
				return dataList.size();
			}
			return dataList.size()+1;
		} else {
			return dataList.size();
		}
	}
	
	/**
	 * Casts without checking, so position must be below the data size; the add-more position is
	 * not a valid argument.
	 */
	public CustomGalleryItem getItem(int position) {
		return (CustomGalleryItem)dataList.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * Replaces rather than appends: old items are dropped before the new ones are copied in, and
	 * then the view is refreshed.
	 */
	public void addAll(ArrayList files){
		try {
			dataList.clear();
			dataList.addAll(files);
		} catch (Exception e) {
			e.printStackTrace();
		}
		notifyDataSetChanged();
	}
	
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View v = convertView;
		ViewHolder holder;
		final String mimeType;
		// A freshly inflated row caches its child views in a ViewHolder stored as its tag, and
		// recycled rows read that holder back.
		if(convertView == null){
			v = inflater.inflate(R.layout.attachment_preview_item, null);
			holder = new ViewHolder();
			holder.previewImage = (CustomRoundedImageView) v.findViewById(R.id.attachment_preview);
			holder.playImage = (ImageView) v.findViewById(R.id.play_image);
			holder.previewLayout = (RelativeLayout) v.findViewById(R.id.lyt_preview_img);
			holder.durationText = (TextView) v.findViewById(R.id.txtDuration);
			holder.nameText = (TextView) v.findViewById(R.id.txtName);
			holder.audioImage = (ImageView) v.findViewById(R.id.attachment_preview_audio);
			holder.deleteImage = (ImageView) v.findViewById(R.id.imgDelete);
			
			// These visibilities are set only when the row is first inflated. The per-bind
			// branches below set the visibilities each media type needs.
			if (position < dataList.size()) {
				if (((CustomGalleryItem)dataList.get(position)).mimeType.startsWith("video") 
						|| ((CustomGalleryItem)dataList.get(position)).mimeType.equalsIgnoreCase("Video") 
						|| ((CustomGalleryItem)dataList.get(position)).mimeType.startsWith("Image")) {
					holder.previewImage.setVisibility(View.VISIBLE);
					holder.audioImage.setVisibility(View.VISIBLE);
				} else {
					holder.previewLayout.setVisibility(View.VISIBLE);
					holder.nameText.setVisibility(View.VISIBLE);
					holder.durationText.setVisibility(View.VISIBLE);
					holder.audioImage.setVisibility(View.VISIBLE);
				}
			}
			v.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}

		// Size and the default border are applied on every bind before the branches, so a recycled
		// row does not keep the previous item's size or colour.
		holder.previewImage.getLayoutParams().width = itemSize;
		holder.previewImage.getLayoutParams().height = itemSize;
		holder.previewImage.setMaxHeight(itemSize);
		holder.previewImage.setMaxWidth(itemSize);	
		holder.previewImage.setBorderColor(context.getResources().getColor(R.color.theme_color));
		
		try {
			
			// Positions past the data belong to the add-more tile counted by getCount.
			if (position < dataList.size()) {
				holder.previewImage.setVisibility(View.VISIBLE);
				
				holder.previewImage.setTag(position);
				CustomGalleryItem galleryItem = (CustomGalleryItem)dataList.get(position);
				
				mimeType = galleryItem.mimeType;
				
				// App type 6 uses its own palette: dark blue at width 5 when selected, light
				// purple at width 1 otherwise. Other app types keep the theme colour and only
				// switch the width between 5 and 1.
				if(EngageApp.getAppType() == 6) {
					if(galleryItem.isSeleted) {
						holder.previewImage.setBorderColor(context.getResources().getColor(R.color.dark_blue));
						holder.previewImage.setBorderWidth(5);
					}else {
						holder.previewImage.setBorderColor(context.getResources().getColor(R.color.light_purple));
						holder.previewImage.setBorderWidth(1);
					}
				}else {
					if(galleryItem.isSeleted) {
						holder.previewImage.setBorderWidth(5);
						holder.previewImage.setBorderColor(context.getResources().getColor(R.color.theme_color));
						holder.previewImage.invalidate();
					}else {
						holder.previewImage.setBorderWidth(1);
					}
				}

				// Setting different attributes for Different Media files.
				if(mimeType != null)
				{
					// For Videos.
					if (mimeType.equalsIgnoreCase("Video") || mimeType.startsWith("video")) {

							ImageViewAware imageAware = new ImageViewAware(holder.previewImage, false);
							imageLoader.displayImage("file://" + galleryItem.sdcardPath, imageAware, displayOptions, imageLoadingListener);
							holder.previewLayout.setBackgroundResource(0);
							holder.playImage.setVisibility(View.VISIBLE);
							holder.audioImage.setVisibility(View.GONE);

					}
					// For Audio Files.
					else if(mimeType.equalsIgnoreCase("Audio")) {
							
							if (galleryItem.isSeleted) {
								holder.previewLayout.setBackgroundResource(R.drawable.preview_rounded_corner_selected_bg);
							} else {
								holder.previewLayout.setBackgroundResource(R.drawable.theme_rounded_corner_bg);
							}
							holder.playImage.setVisibility(View.GONE);
							// The label is the audio string followed by a one-based index, so the
							// item at position 0 ends in 1.
							holder.nameText.setText(context.getResources().getString(R.string.audio) + (position + 1));
							holder.durationText.setText(galleryItem.duration);
							holder.nameText.setVisibility(View.VISIBLE);
							holder.durationText.setVisibility(View.VISIBLE);
							holder.audioImage.setVisibility(View.VISIBLE);
							holder.audioImage.setImageResource(R.drawable.microphone_fill);
							// App type 6 leaves the microphone icon untinted.
							if(EngageApp.getAppType() != 6) {
								holder.audioImage.setColorFilter(ContextCompat.getColor(context, R.color.theme_color), android.graphics.PorterDuff.Mode.SRC_IN);
							}
							
							// Clears any thumbnail left over from a recycled image or video row.
							holder.previewImage.setImageDrawable(null);
					}
					// For all the other type of Files
					else if(mimeType.equalsIgnoreCase("File")) {
							
							if (galleryItem.isSeleted) {
								holder.previewLayout.setBackgroundResource(R.drawable.preview_rounded_corner_selected_bg);
							} else {
								holder.previewLayout.setBackgroundResource(R.drawable.theme_rounded_corner_bg);
							}
							holder.previewImage.setImageDrawable(null);
							holder.playImage.setVisibility(View.GONE);
							holder.nameText.setText(galleryItem.fileName);
							holder.audioImage.clearColorFilter();

							// Chat and share contexts pick the icon from a separate extension
							// mapping.
							if (fromChat || fromShare) {
								holder.audioImage.setImageResource(FileUtility.getChatImageFromExtension(galleryItem.sdcardPath));
								
							} else {
								holder.audioImage.setImageResource(FileUtility.getImageForExtension(galleryItem.sdcardPath));
							}
							
							if (((CustomGalleryItem)dataList.get(position)).mimeType.equalsIgnoreCase("File")) {
								// File icons take their size from separate portrait and
								// non-portrait dimension resources, using the orientation stored
								// by setOrientation.
								if (orientation == Configuration.ORIENTATION_PORTRAIT) {
									holder.audioImage.getLayoutParams().height = context.getResources().getDimensionPixelOffset(R.dimen.dp_70);
									holder.audioImage.getLayoutParams().width =	context.getResources().getDimensionPixelOffset(R.dimen.dp_50);
								} else {
									holder.audioImage.getLayoutParams().height = context.getResources().getDimensionPixelOffset(R.dimen.dp_70_o);
									holder.audioImage.getLayoutParams().width =	context.getResources().getDimensionPixelOffset(R.dimen.dp_50_o);
								}
							}
						
					}
					// For Images.
					else {
							// Any other non-null mime type is loaded as an image thumbnail.
							ImageViewAware imageAware = new ImageViewAware(holder.previewImage, false);
							imageLoader.displayImage("file://" + galleryItem.sdcardPath, imageAware, displayOptions, imageLoadingListener);
							holder.previewLayout.setBackgroundResource(0);
							holder.audioImage.setVisibility(View.GONE);
							holder.playImage.setVisibility(View.GONE);
					}
				}

				// Set up the Delete Button Pressed.
				holder.deleteImage.setTag(holder.audioImage);
				holder.deleteImage.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// The listener receives a null AdapterView and the delete view itself. The
						// row position is passed as both position and id, because getItemId echoes
						// the position.
						itemClickListener.onItemClick(null, v, position, getItemId(position));
					}
				});
				
				holder.deleteImage.setVisibility(View.VISIBLE);
			}
			// For Addtional View for Add more new File
			else {

				
				// Every per-item visual is reset here, since this row may be recycled from a media
				// item. The delete button is made invisible, which keeps its space in the layout.
				holder.previewLayout.setBackgroundResource(R.drawable.theme_rounded_corner_bg);
				holder.deleteImage.setVisibility(View.INVISIBLE);
				holder.audioImage.setVisibility(View.VISIBLE);
				holder.previewImage.setImageDrawable(null);
				holder.nameText.setVisibility(View.GONE);
				holder.durationText.setVisibility(View.GONE);
				holder.audioImage.setImageResource(0);
				holder.audioImage.clearColorFilter();
				holder.playImage.setVisibility(View.GONE);
				holder.previewImage.setVisibility(View.VISIBLE);
				
				// Audio, File and Gallery headers get the plus icon with a pressed state. Any
				// other header, including the empty default, gets the camera selector.
				if (headerName.equalsIgnoreCase("Audio") || headerName.equalsIgnoreCase("File") || headerName.equalsIgnoreCase("Gallery")) {
					UiUtility.setImageResourceSelector(holder.audioImage, R.drawable.icon_add_more, R.drawable.icon_add_more_selected, context);
				} else {
					holder.audioImage.setImageResource(R.drawable.add_more_camera_selector);
				}
			}		
		} catch (Exception e) {
			// A failure while binding is only logged, and the partly bound row is still returned.
			e.printStackTrace();
		}

		return v;
	}
	
	/**
	 * Stores the orientation for file icon sizing and derives the tile size from the current
	 * display width. A 1080-pixel portrait width gives 1080/5 - 25 = 191, and a 1920-pixel
	 * landscape width gives 1920/10 - 25 = 167. It needs a live activity and should run before
	 * rows are drawn.
	 */
	public void setOrientation(int orientation) {
		this.orientation = orientation;

		final DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int newDisplayWidth = metrics.widthPixels;

		if (orientation == Configuration.ORIENTATION_PORTRAIT) {
			itemSize = (newDisplayWidth/5)-25;
		} else {
			itemSize = (newDisplayWidth/10)-25;
		}
	}
	
	public void setFromShareFlag(boolean fromShare) {
		this.fromShare = fromShare;
	}
	
	public void setFromChatFlag(boolean fromChat) {
		this.fromChat = fromChat;
	}

	/**
	 * Fades each image in over 500 ms only the first time its URI is shown. The static
	 * synchronized list keeps that record across adapter instances and never removes entries.
	 */
	private static class FadeInImageListener extends SimpleImageLoadingListener {

		static final List<String> shownUrls = Collections.synchronizedList(new LinkedList<String>());
		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !shownUrls.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					shownUrls.add(imageUri);
				}
			}
		}
	}
	
	public void setHeaderName(String headerName) {
		this.headerName = headerName;
	}
	
	public ArrayList getDataList() {
		return dataList;
	}
	
	public void clear() {
		dataList.clear();
		notifyDataSetChanged();
	}

	/**
	 * Unlike clear, this does not notify the view, so the caller must refresh it before the next
	 * layout.
	 */
	public void clearList() {
		dataList.clear();
	}
	
	/**
	 * Returns true for an empty list, since no item is unselected.
	 */
	public boolean isAllSelected() {
		
		for (int i=0; i < dataList.size(); i++) {
			if (!((CustomGalleryItem)dataList.get(i)).isSeleted) {
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Sets the same flag on every item and redraws, which restyles the borders and backgrounds.
	 */
	public void selectAll(boolean isAll) {
		for (int i=0; i < dataList.size(); i++) {
			((CustomGalleryItem)dataList.get(i)).isSeleted = isAll;
		}
		notifyDataSetChanged();
	}
	
	/**
	 * Returns a new list holding the same item objects, in adapter order.
	 */
	public ArrayList  getSelected() {
		ArrayList selectedList = new ArrayList();
		for (int i=0; i < dataList.size(); i++) {
			if (((CustomGalleryItem)dataList.get(i)).isSeleted) {
				selectedList.add(((CustomGalleryItem)dataList.get(i)));
			}
		}
		return selectedList;
	}
	
	/**
	 * Reports the first item's mime type as the type of the whole set, or null when the list is
	 * empty.
	 */
	public String getMimeType() {
		if (dataList != null && dataList.size() > 0) {
			return ((CustomGalleryItem)dataList.get(0)).mimeType;
		}
		return null;
	}
	
	public class ViewHolder {
		private CustomRoundedImageView previewImage;
		private RelativeLayout previewLayout;
		private ImageView audioImage;
		private TextView nameText,durationText;
		private ImageView playImage;
		private ImageView deleteImage;
	}
}
