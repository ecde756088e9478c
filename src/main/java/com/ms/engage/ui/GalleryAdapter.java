/*
 * Backs a grid of gallery items (images, videos and other files) for picking attachments, and
 * tracks which items are picked. dataList holds every shown item and selectedList holds the picked
 * ones in pick order. Each item's isSeleted flag mirrors whether it is in selectedList, and count
 * keeps a running total. changeSelection toggles or adds a pick. In singlePickMode it also starts
 * a ThumbnailTask, which builds a scaled drawable off the main thread and adds it to
 * Cache.attachmentDrawable only if the item is still picked when the task ends. getView binds each
 * cell from dataList, setting the check, shadow, play icon and file name by mode and mime type.
 */
package com.ms.engage.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.CustomDrawable;
import com.ms.engage.Cache.CustomGalleryItem;
import com.ms.engage.R;
import com.ms.engage.utils.FileUtility;
import com.ms.engage.widget.MAToast;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;

public class GalleryAdapter extends BaseAdapter {

	/**
	 * Raw list of CustomGalleryItem for every cell. addAll replaces its contents, and clear or
	 * clearList empties it.
	 */
	private ArrayList dataList = new ArrayList();

	/**
	 * Picked items in pick order, holding the same objects as dataList. Lookups use indexOf, which
	 * relies on CustomGalleryItem's equals.
	 */
	private ArrayList selectedList = new ArrayList();

	/**
	 * Incremented on each add and decremented on each deselect, with a floor of 0. setSelection
	 * resets it to the list size, but getSelectedClear leaves it unchanged.
	 */
	public int count = 0;

	private LayoutInflater inflater;

	private Context context;

	private View.OnClickListener clickListener;

	/**
	 * When true, every pick also starts a ThumbnailTask, and deselecting removes that pick's
	 * cached drawable.
	 */
	private boolean singlePickMode;

	/**
	 * True gives toggle behaviour with check icons. False makes a tap only add the item.
	 */
	private boolean multiplePick;


	/**
	 * Constructor for image grid
	 * @param context Context
	 * @param singlePickMode boolean
	 */
	public GalleryAdapter(Context context, boolean singlePickMode) {
		this.context = context;
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.singlePickMode=singlePickMode;
	}


	/**
	 * Constructor for image grid
	 * @param context Context
	 * @param clickListener View.OnClickListener
	 * @param singlePickMode boolean
	 */
	public GalleryAdapter(Context context, View.OnClickListener clickListener,boolean singlePickMode) {
		this(context,singlePickMode);
		this.clickListener = clickListener;
	}



	public void clearCache() {}

	/**
	 * Replaces the selection with the given items. It clears all flags and the list, copies the
	 * items in, then flags each dataList entry whose id matches one of them, ignoring case. For
	 * example, passing ids "a" and "B" flags the entries "A" and "b".
	 */
	protected void setSelection(ArrayList selectedList) {
		getSelectedClear();
		this.selectedList.addAll(selectedList);
		count = this.selectedList.size();
		Iterator iterator=selectedList.iterator();
		while (iterator.hasNext()){
			CustomGalleryItem obj = (CustomGalleryItem)iterator.next();
			// The loop compares every selected item with every data item. Each dataList item needs
			// a non-null id, or equalsIgnoreCase throws.
			for (CustomGalleryItem item : (ArrayList<CustomGalleryItem>)dataList){
				if (item.id.equalsIgnoreCase(obj.id)){
					item.isSeleted=true;
				}
			}
		}
		notifyDataSetChanged();
	}

	/**
	 * Toggles the selection of the item at the given position and updates its view.
	 * When thumbnails are generated for picked items, multiple pick allows at most 10
	 * selected items; beyond that a message is shown to the user.
	 * @param v View
	 * @param position int
	 */
	public void changeSelection(View v, int position) {

		ThumbnailTask task;
		// This branch also manages thumbnails in Cache.attachmentDrawable and caps picks at 10.
		// The else branch only updates the lists, flags and the cell.
		if(singlePickMode){
			if(multiplePick){
				
				// Deselect path: find the item in selectedList, drop its cached drawable by
				// matching sdcardPath, then remove the item from the list.
				if(((CustomGalleryItem) dataList.get(position)).isSeleted) {
					int pos = selectedList.indexOf(dataList.get(position));
					int index = new CustomDrawable().getIndexOfPath(((CustomGalleryItem) selectedList.get(pos)).sdcardPath);

					// A -1 from getIndexOfPath is skipped. A pick whose thumbnail was never
					// cached, because its task returned null or is still running, deselects
					// without touching the cache.
					if(index != -1)
						Cache.attachmentDrawable.remove(index);


					if(pos < selectedList.size()){
						selectedList.remove(pos);
					}

					((CustomGalleryItem) dataList.get(position)).isSeleted=false;
					// The floor keeps count at or above 0 through repeated deselects.
					count = count - 1;
					if (count < 0) {
						count = 0;
					}

				}else{

					// The cap uses selectedList's size, not count. With 10 items picked, an 11th
					// tap only shows the error and adds nothing.
					if (getSelected().size()<10){
						selectedList.add(dataList.get(position));
						task = new ThumbnailTask();
						// The new list size is passed as the drawable's position, so the first
						// pick gets 1. The path and mime type follow, and the task reads them as
						// params[1] and params[2].
						task.execute(selectedList.size(), ((CustomGalleryItem) dataList.get(position)).sdcardPath, ((CustomGalleryItem) dataList.get(position)).mimeType);

						((CustomGalleryItem) dataList.get(position)).isSeleted=true;
						count++;
					} else {
						MAToast.makeText(context, context.getString(R.string.gallery_selection_error), Toast.LENGTH_SHORT);
					}
				}
			}else{
				// Without multiplePick a tap never deselects. Each tap appends the item and starts
				// another task.
				selectedList.add(dataList.get(position));
				task = new ThumbnailTask();
				task.execute(selectedList.size(), ((CustomGalleryItem) dataList.get(position)).sdcardPath, ((CustomGalleryItem) dataList.get(position)).mimeType);

				((CustomGalleryItem) dataList.get(position)).isSeleted=true;
				count++;
			}
			// Only the tapped cell's holder is updated, with no notifyDataSetChanged. v must be a
			// cell made by getView, so that its tag is a ViewHolder.
			if(((CustomGalleryItem) dataList.get(position)).isSeleted) {
				((ViewHolder) v.getTag()).shadowView.setVisibility(View.VISIBLE);
				((ViewHolder) v.getTag()).checkIcon.setImageResource(R.drawable.check_icon);
			} else {
				((ViewHolder) v.getTag()).shadowView.setVisibility(View.GONE);
				((ViewHolder) v.getTag()).checkIcon.setImageResource(0);
			}
		}else{
			// Same toggle as above, but without the drawable cache, thumbnail tasks or the 10-item
			// cap.
			if(multiplePick){

				if(((CustomGalleryItem) dataList.get(position)).isSeleted) {
					int pos = selectedList.indexOf(dataList.get(position));
					((CustomGalleryItem) dataList.get(position)).isSeleted=false;
					count = count - 1;
					if (count < 0) {
						count = 0;
					}
					//Check position is less than selected list
					if(pos < selectedList.size()){
						//Remove particular object from the list
						selectedList.remove(pos);
					}
				}else{
						((CustomGalleryItem) dataList.get(position)).isSeleted=true;
						count++;
						selectedList.add(dataList.get(position));
				}	
			}else{


				selectedList.add(dataList.get(position));

				((CustomGalleryItem) dataList.get(position)).isSeleted=true;
				count++;
			}
			((ViewHolder) v.getTag()).checkIcon.setSelected(((CustomGalleryItem) dataList.get(position)).isSeleted);

			ViewHolder holder = ((ViewHolder)v.getTag());
			// With multiple pick, both the check image and the shadow follow the flag. Otherwise
			// only the shadow does, because getView hides the check icon in that mode.
			if (multiplePick){
				if(((CustomGalleryItem) dataList.get(position)).isSeleted) {
					holder.shadowView.setVisibility(View.VISIBLE);
					holder.checkIcon.setImageResource(R.drawable.check_icon);
				} else {
					holder.shadowView.setVisibility(View.GONE);
					holder.checkIcon.setImageResource(0);
				}
			} else {
				if(((CustomGalleryItem) dataList.get(position)).isSeleted) {
					holder.shadowView.setVisibility(View.VISIBLE);
				} else {
					holder.shadowView.setVisibility(View.GONE);
				}
			}

		}

	}
	/**
	 * Takes a boxed int position, a file path and a mime type, and returns a CustomDrawable or
	 * null. Inner class, so it reads the adapter's context and selectedList.
	 */
	private class ThumbnailTask extends AsyncTask implements Serializable {

		/**
		 * Kept from doInBackground so onPostExecute can check that this path is still picked.
		 */
		private String path;

		@Override
		protected Object doInBackground(Object... params) {
			int position = (int) params[0];

			String filePath = (String) params[1];
			path = filePath;
			String mimeType = (String) params[2];

			try {
				Bitmap m;
				BitmapDrawable bitmap_drawable;

				  // Videos get a frame from ThumbnailUtils, and every other type is decoded from
				  // the file. Both are then scaled to the chat image max width on each side.
				  if(mimeType.startsWith("video")){
					  m=ThumbnailUtils.createVideoThumbnail(filePath,MediaStore.Images.Thumbnails.FULL_SCREEN_KIND);
					  Bitmap bit =	FileUtility.createScaledBitmap(m, (int) context.getResources().getDimension(R.dimen.chat_image_max_width), (int) context.getResources().getDimension(R.dimen.chat_image_max_width));

					  bitmap_drawable = new BitmapDrawable(context.getResources(), bit);

					  if(m!=null){
						  // The source bitmap is recycled once its scaled copy has been wrapped in
						  // the drawable.
						  m.recycle();
					  }

				}else{
					 m = FileUtility.decodeFile(filePath, (int) context.getResources().getDimension(R.dimen.chat_image_max_width), (int) context.getResources().getDimension(R.dimen.chat_image_max_width));
					Bitmap bitmap = FileUtility.createScaledBitmap(m, (int) context.getResources().getDimension(R.dimen.chat_image_max_width), (int) context.getResources().getDimension(R.dimen.chat_image_max_width));

					 bitmap_drawable = new BitmapDrawable(context.getResources(), bitmap);

					if(m!=null){
						m.recycle();
					}
				}

				 // Only a successful build returns an entry, added on the main thread if the item
				 // is still selected. A null mime type or any decode failure
				 // is caught and logged, so that pick gets no cached thumbnail.
				 return new CustomDrawable(position, bitmap_drawable, filePath);
				
				
			} catch (Exception e) {
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(Object result) {
			if (result == null)
				return;
			// Skips the result if the user deselected the path while the task ran. The early
			// return adds the drawable once, even if the path is picked twice.
			for (Object obj : selectedList) {
				if (TextUtils.equals(((CustomGalleryItem) obj).sdcardPath, path)) {
					Cache.attachmentDrawable.add((CustomDrawable) result);
					return;
				}
			}
		}
	}

	/**
	 * Empties the items and redraws. selectedList and count are left as they are.
	 */
	public void clear() {
		dataList.clear();
		notifyDataSetChanged();
	}
	
	/**
	 * Same as clear but without notifying, so the caller must refresh the grid later.
	 */
	public void clearList()
	{
		dataList.clear();
	}

	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public CustomGalleryItem getItem(int position) {
		return (CustomGalleryItem) dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id, so ids change whenever dataList changes.
		return position;
	}

	/**
	 * Returns the live list. Callers that change it must notify the adapter themselves.
	 */
	public ArrayList getDataList(){
		return dataList;
	}

	/**
	 * Returns the live selection list, not a copy.
	 */
	public ArrayList getSelected() {
		return selectedList;
	}


	/**
	 * Treats the first item's mime type as the grid's type, and returns null when the grid is
	 * empty.
	 */
	public String getMimeType(){

		if (dataList!=null && dataList.size() > 0 )
			return ((CustomGalleryItem)dataList.get(0)).mimeType;
		else
			return null;

	}
	/**
	 * Unflags every item and empties selectedList.
	 */
	public void getSelectedClear() {
		for (CustomGalleryItem item : (ArrayList<CustomGalleryItem>)dataList) {
			item.isSeleted = false;
		}
		selectedList.clear();
	}

	/**
	 * Replaces the items but leaves selectedList alone. If files is null, addAll throws, the
	 * exception is logged, and the grid redraws empty.
	 */
	public void addAll(ArrayList files) {

		try {
			this.dataList.clear();
			this.dataList.addAll(files);

		} catch (Exception e) {
			e.printStackTrace();
		}

		notifyDataSetChanged();
	}

	/**
	 * Cached child views of one cell. It is stored as the cell's tag and read again by
	 * changeSelection.
	 */
	public class ViewHolder {
		SimpleDraweeView image;
		ImageView checkIcon;
		ImageView playIcon;
		TextView fileNameView;				
		ImageView deleteIcon;
		private ImageView shadowView;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		// Children are looked up only for a new cell. Recycled cells reuse the holder from their
		// tag.
		if (convertView == null) {
			
			convertView = inflater.inflate(R.layout.gallery_item, null);
			holder = new ViewHolder();
			holder.image = convertView.findViewById(R.id.imgQueue);
			holder.checkIcon = convertView.findViewById(R.id.imgQueueMultiSelected);
			holder.playIcon = convertView.findViewById(R.id.play_image);
			holder.fileNameView = convertView.findViewById(R.id.filename);
			holder.deleteIcon = convertView.findViewById(R.id.deleteSelected);
			holder.shadowView = convertView.findViewById(R.id.img_shadow);
			holder.checkIcon.setBackgroundResource(0);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The delete icon stays hidden in both modes.
		if(multiplePick){
			holder.checkIcon.setVisibility(View.VISIBLE);
			holder.deleteIcon.setVisibility(View.GONE);
		}else{
			holder.checkIcon.setVisibility(View.GONE);
			holder.deleteIcon.setVisibility(View.GONE);
		}
	
		holder.image.setTag(position);
		
	    // With a listener, the delete icon carries its item as a tag, so the listener can tell
	    // which item was tapped.
	    if(clickListener != null){
	    	holder.deleteIcon.setOnClickListener(clickListener);
	    	holder.deleteIcon.setTag(dataList.get(position));
	    }
		
		try {

			// Items with no mime type skip the play icon and file name setup, so those views keep
			// whatever a recycled cell last showed.
			if(((CustomGalleryItem) dataList.get(position)).mimeType!=null){
				if(((CustomGalleryItem) dataList.get(position)).mimeType.startsWith("video")){
					holder.playIcon.setVisibility(View.VISIBLE);
				}else{
					holder.playIcon.setVisibility(View.GONE);
				}

				// The name is hidden for images in any mode and for videos under multiple pick. It
				// shows for videos in single mode and for every other type.
				if (multiplePick && ((CustomGalleryItem) dataList.get(position)).mimeType.startsWith("video") || ((CustomGalleryItem) dataList.get(position)).mimeType.startsWith("image")){
					holder.fileNameView.setVisibility(View.GONE);
				} else {
					holder.fileNameView.setVisibility(View.VISIBLE);
					holder.fileNameView.setText(((CustomGalleryItem) dataList.get(position)).fileName);
				}
				if(multiplePick){
					holder.fileNameView.setSingleLine(false);
					holder.fileNameView.setMaxLines(2);
					holder.fileNameView.setEllipsize(TextUtils.TruncateAt.END);
				}else{
					holder.fileNameView.setSingleLine(true);
					holder.fileNameView.setEllipsize(TextUtils.TruncateAt.MIDDLE);
				}

			}
			String uri = "file://" + ((CustomGalleryItem) dataList.get(position)).sdcardPath;
			holder.image.setImageURI(Uri.parse(uri));
					
			if (multiplePick) {
				if (((CustomGalleryItem) dataList.get(position)).isSeleted) {
					holder.shadowView.setVisibility(View.VISIBLE);
					holder.checkIcon.setImageResource(R.drawable.check_icon);
				} else {
					holder.shadowView.setVisibility(View.GONE);
					holder.checkIcon.setImageResource(0);
				}
			} else {
				if(((CustomGalleryItem) dataList.get(position)).isSeleted) {
					holder.shadowView.setVisibility(View.VISIBLE);
				} else {
					holder.shadowView.setVisibility(View.GONE);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}


	/**
	 * Only stores the flag. The grid must be redrawn for getView to apply it.
	 */
	public void setMultiplePick(boolean multiplePick) {
		this.multiplePick = multiplePick;
		
		
	}

}
