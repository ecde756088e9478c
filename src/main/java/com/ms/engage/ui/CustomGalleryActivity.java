/*
 * Shows the device's images and videos in a grid, grouped into albums, and lets the user pick one
 * item or several and then hands the selection back or on to a preview screen. onCreate runs
 * callOnCreate. If the push service is not ready yet, onServiceStartCompleted runs it instead, and
 * onResume runs it later if storage permission only arrives afterwards. callOnCreate reads the
 * launch extras, chooses single-pick or multi-select handling, clears the shared Cache album
 * collections and starts loadGalleryMedia. That method fills Cache.albums and Cache.albumsSorted
 * on a worker thread and posts message 2 with arg -132, and handleUI then fills the adapter from
 * the chosen album. A finished selection goes through returnSelection, and onActivityResult
 * handles the album picker (request 501) and the preview screen (request 1).
 */
package com.ms.engage.ui;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.CustomGalleryItem;
import com.ms.engage.R;
import com.ms.engage.communication.PushService;
import com.ms.engage.utils.KUtility;
import com.ms.engage.utils.PermissionUtil;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.MAToast;
import com.ms.engage.widget.MAToolBar;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

/**
 * mHandler, isActivityPerformed and the handleUI/onServiceStartCompleted hooks are not declared
 * here, so they come from EngageBaseActivity or its ancestors.
 */
public class CustomGalleryActivity extends EngageBaseActivity {
    /**
     * Comes from the "mediaType" extra. When permission is held, callOnCreate narrows it to
     * "image" or "gallery", and the value "audio" is only consulted for the toolbar title.
     */
    private String mediaType;
    /**
     * loadGalleryMedia finds each of these columns by name with getColumnIndex, so their order
     * here does not matter.
     */
    private final static String[] imageProjection = new String[]{
            MediaStore.Images.Media._ID,
            MediaStore.Images.Media.BUCKET_ID,
            MediaStore.Images.Media.DISPLAY_NAME,
            MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
            MediaStore.Images.Media.DATA,
            MediaStore.Images.Media.DATE_MODIFIED,
            MediaStore.Images.Media.ORIENTATION,
            MediaStore.Images.Media.MIME_TYPE,
            MediaStore.Images.Media.SIZE,
    };

    /**
     * Same columns as the image projection minus ORIENTATION.
     */
    private final static String[] videoProjection = new String[]{
            MediaStore.Video.Media._ID,
            MediaStore.Video.Media.BUCKET_ID,
            MediaStore.Video.Media.DISPLAY_NAME,
            MediaStore.Video.Media.BUCKET_DISPLAY_NAME,
            MediaStore.Video.Media.DATA,
            MediaStore.Video.Media.DATE_MODIFIED,
            MediaStore.Video.Media.MIME_TYPE,
            MediaStore.Video.Media.SIZE,
    };
    private GridView gridGallery;
    private GalleryAdapter galleryAdapter;
    public final static int ZERO_INDEX = 0;
    /**
     * Stays null until callOnCreate runs, which is why onDestroy checks it for null before reading
     * its action.
     */
    private Intent launchIntent;
    /**
     * Holds CustomGalleryItem objects: the "selected_list" extra at launch, or the "captured_list"
     * the preview screen sends back with result 2012. It seeds the adapter's selection and
     * supplies updatedAt values in returnSelection.
     */
    private ArrayList selectedItems = new ArrayList();
    private MAToolBar toolBar;
	private String convId = "";
    private boolean fromChat, fromCompose;
	private boolean fromMediaUpload;
	/**
	 * Set from the preview's "isFromAttachment" extra. While it is true and selectedItems is
	 * non-empty, back and cancel send selectedItems to the preview again instead of leaving.
	 */
	private boolean fromAttachment = false;
	private boolean noImageSelected = false;
	private String defaultMessage = "";
	/**
	 * The album currently shown. It is null until handleUI or an album-picker result assigns one,
	 * and updateToolbarTitle lays out the title differently depending on it.
	 */
	AlbumEntry selectedAlbum;
	/**
	 * Set first thing in onCreate; every cast of the activity to Context, Activity, BaseActivity
	 * or OnClickListener in this class goes through it.
	 */
	protected WeakReference _instance;

	/**
	 * One MediaStore bucket. photos keeps the items in the order they were read, and itemsById
	 * maps the same items by MediaStore id. Bucket id 0 is used for the combined album of every
	 * item that has a path.
	 */
	public static class AlbumEntry {
		public String updated;
		public ArrayList photos = new ArrayList();
		HashMap itemsById = new HashMap();
		int bucketId;
		String bucketName;
		CustomGalleryItem coverItem;
		public boolean isVideo;

		/**
		 * coverItem is the first item read for the bucket; since both queries sort by datetaken
		 * descending, that is the newest item of its query.
		 */
		AlbumEntry(int bucketId, String bucketName, CustomGalleryItem coverItem, boolean isVideo) {
			this.bucketId = bucketId;
			this.bucketName = bucketName;
			this.coverItem = coverItem;
			this.isVideo = isVideo;
		}
	}


	/**
	 * Static forwarder so the anonymous listeners can refresh the title with the current selection
	 * size.
	 */
	static void refreshTitleWithCount(CustomGalleryActivity activity, int message) {
		activity.updateToolbarTitle(message);
	}

	/**
	 * OnItemClickListener for multiple picks.
	 */
	private final OnItemClickListener multiSelectListener = new OnItemClickListener() {

		// In chat mode each tap toggles the item, and the selection returns on its own once it
		// reaches exactly 10. Otherwise a deselect is always allowed, but a new selection needs
		// total + selCount - initialSelectedCount < 10. For example, with 6 attachments already
		// counted, 3 selected and initialSelectedCount 0, the sum is 9, so the tap selects a
		// fourth item; the next tap gives 10 and shows the limit dialog.
		@Override
		public void onItemClick(final AdapterView<?> av, final View v, final int position, long id) {

			if (fromChat){
				galleryAdapter.changeSelection(v, position);
				refreshTitleWithCount(CustomGalleryActivity.this, galleryAdapter.getSelected().size());

				if (galleryAdapter.getSelected().size() == 10) {
					returnSelection(galleryAdapter.getSelected());
				}
			}
			else {
				if (galleryAdapter.getItem(position).isSeleted){
					galleryAdapter.changeSelection(v, position);
					refreshTitleWithCount(CustomGalleryActivity.this, galleryAdapter.getSelected().size());
				}else {
					int total = Cache.SELECTED_ATTACHMENT_COUNT;
					int selCount = galleryAdapter.getSelected().size();
					if (total + selCount - initialSelectedCount < 10){
						galleryAdapter.changeSelection(v, position);
						refreshTitleWithCount(CustomGalleryActivity.this, galleryAdapter.getSelected().size());
					}else{
							AlertDialog.Builder prompt = new AlertDialog.Builder((Context) _instance.get(),R.style.customMaterialDialogNoTiitle);
							prompt.setMessage(R.string.str_max_attachment_reached);
							prompt.setPositiveButton(getString(R.string.ok), (dialog, which) -> dialog.dismiss());
							prompt.create().show();
						}

				}

			}
		}
	};

	/**
	 * OnItemClickListener for single pick and return.
	 */
	private final OnItemClickListener pickItemListener = new OnItemClickListener() {

		// Toggles the tapped item and returns right away if anything is selected. Tapping an item
		// that is already selected leaves nothing selected, so the toast appears instead.
		@Override
		public void onItemClick(final AdapterView<?> av, final View v, final int position, final long id) {

			galleryAdapter.changeSelection(v, position);
			if (galleryAdapter.getSelected().size() > 0) {
				returnSelection(galleryAdapter.getSelected());
			} else
				MAToast.makeText(getApplicationContext(),
						R.string.plz_select_one_item, Toast.LENGTH_SHORT);
		}
	};

	/**
	 * First clears isSeleted on each outgoing item. An item whose updatedAt is still 0 takes the
	 * updatedAt of the preselected item with the same id. Every caller in this class passes a
	 * non-empty list, which the get(0) calls below rely on.
	 */
	private void returnSelection(ArrayList<CustomGalleryItem> updated_list) {
		for(int i=0;i<updated_list.size();i++) {
			updated_list.get(i).isSeleted=false;
			for(CustomGalleryItem item: (ArrayList<CustomGalleryItem>) selectedItems) {
				if(updated_list.get(i).id.equals(item.id) && updated_list.get(i).updatedAt ==0) {
					updated_list.get(i).updatedAt = item.updatedAt;
				}
			}



		}

		// These extras come from getIntent() directly; an activity's extras bundle can be null,
		// hence the checks.
		Bundle extras = getIntent().getExtras();
		boolean fromUploadNewVersion = false;
		if(extras != null && extras.containsKey("fromUploadNewVersion")){
			fromUploadNewVersion = extras.getBoolean("fromUploadNewVersion",false);
		}

		// Checked before fromMediaUpload, so a pick launch that also has fromMediaUpload returns
		// under "updated_list". fromUploadNewVersion sends a pick launch on to the preview branch
		// instead.
		if (launchIntent.getAction() != null && launchIntent.getAction().equalsIgnoreCase("mangoapps.ACTION_PICK") && !fromUploadNewVersion) {
			final Intent data = new Intent();
			data.putExtra("updated_list", updated_list);
			data.putExtra("mimetype", updated_list.get(0).mimeType);
			setResult(Activity.RESULT_OK, data);
			isActivityPerformed = true;
			finish();
		} else if (fromMediaUpload) {
			final Intent data = new Intent();
			data.putExtra("captured_list", updated_list);
			data.putExtra("mimetype", updated_list.get(0).mimeType);
			setResult(Activity.RESULT_OK, data);
			isActivityPerformed = true;
			finish();
		}
		else {
			// Opens the preview with request code 1. onActivityResult then backs out when it is
			// cancelled, passes an OK result up to this activity's caller, or, on 2012, resumes
			// picking with the list it returns.
			Intent intent = attachmentPreviewIntent();
			intent.putExtra("headerName" , "Gallery");
			intent.putExtra("captured_list", updated_list);
			intent.putExtra("convId", convId);
			intent.putExtra("fromGallery", true);
			intent.putExtra("fromChat", fromChat);
			intent.putExtra("fromCompose", fromCompose);
			// getStringExtra gives null when the launch had no message, so the extra is only added
			// when a value exists.
			if(defaultMessage!=null) {
				intent.putExtra("defaultMessage", defaultMessage);
			}


			// The upload-related extras are passed on with "" and false as defaults when absent.
			if(extras!=null){
				intent.putExtra("folderId",extras.getString("folderId",""));
				intent.putExtra("currentSelDocID",extras.getString("currentSelDocID",""));
				intent.putExtra("fromUploadFile",extras.getBoolean("fromUploadFile",false));
				intent.putExtra("fromUploadNewVersion",extras.getBoolean("fromUploadNewVersion",false));
			}

			// Cleared after being sent once, so a later trip to the preview does not carry the
			// same default message again.
			defaultMessage = null;
			isActivityPerformed = true;
			startActivityForResult(intent, 1);
			int noOfitems = updated_list.size();


		}
	}

	/**
	 * Protected factory so a subclass can open a different preview activity class.
	 */
	protected Intent attachmentPreviewIntent() {
		return new Intent((Context) _instance.get(), AttachmentPreviewActivity.class);
	}

	/**
	 * Protected factory for the album picker launched from a title tap.
	 */
	protected Intent getAlbumIntent() {
		return new Intent((Context) _instance.get(), AlbumActivity.class);
	}

	/**
	 * May run more than once: from onCreate, onResume and onServiceStartCompleted. Each run resets
	 * the content view and clears Cache.attachmentDrawable. The grid and loading are set up only
	 * while storage permission is held; otherwise it asks for permission and returns.
	 */
	protected void callOnCreate() {

		this.setContentView(R.layout.gallery_chat);
		Cache.attachmentDrawable.clear();
		Toolbar mToolbarTop = findViewById(R.id.headerBar);
		toolBar = new MAToolBar((AppCompatActivity)_instance.get(), mToolbarTop);
		launchIntent = getIntent();
		mediaType = launchIntent.getStringExtra("mediaType");
		convId = launchIntent.getStringExtra("convId");
		defaultMessage= launchIntent.getStringExtra("defaultMessage");
		fromChat = launchIntent.getBooleanExtra("fromChat",false);
		fromCompose = launchIntent.getBooleanExtra("fromCompose",false);
		fromMediaUpload = launchIntent.getBooleanExtra("fromMediaUpload",false);
		// Taken from selectedItems before the "selected_list" extra replaces that list below.
		initialSelectedCount = selectedItems.size();
		// mediaType is already read at this point, so an "audio" launch gets its own title from
		// the start.
		updateToolbarTitle(0);


		if(PermissionUtil.checkStoragePermission((Context) _instance.get())){

			Serializable selectedItemsList = launchIntent.getSerializableExtra("selected_list");
			if (selectedItemsList instanceof ArrayList) {
				selectedItems = (ArrayList) selectedItemsList;
			}
			// Any value other than "image", including null, "video" or "audio", becomes "gallery",
			// so loadGalleryMedia reads both images and videos for it.
			if ((mediaType == null) || (!mediaType.equalsIgnoreCase("image")))
				mediaType = "gallery";

			gridGallery = findViewById(R.id.gridGallery);
			TextView empty = findViewById(R.id.empty_text);
			empty.setText(getString(R.string.str_no_data_found) );
			gridGallery.setEmptyView(empty);

			galleryAdapter = new GalleryAdapter(getApplicationContext(),fromChat);
			galleryAdapter.setSelection(selectedItems);

			// A pick-action launch uses single pick; every other launch uses multi-select.
			if (launchIntent.getAction() != null && launchIntent.getAction().equalsIgnoreCase("mangoapps.ACTION_PICK")) {
				gridGallery.setOnItemClickListener(pickItemListener);
			}else {
				gridGallery.setOnItemClickListener(multiSelectListener);
				galleryAdapter.setMultiplePick(true);

				// Captured images among the preselected items are left out of the title count. For
				// example, 4 preselected items with one captured image show "3 Selected".
				if (selectedItems != null) {
					int selCount = selectedItems.size();

					for (CustomGalleryItem item : (ArrayList<CustomGalleryItem>)selectedItems){
						if (item.mimeType.startsWith("image") && item.isCaptured)
							selCount--;
					}

					updateToolbarTitle(selCount);
				}
			}

			// Emptying the shared maps first matters because loadGalleryMedia starts by reading
			// album 0 from Cache.albums and adds to whatever is already there.
			Cache.albums.clear();
			Cache.albumsSorted.clear();
			gridGallery.setAdapter(galleryAdapter);
			loadGalleryMedia(mediaType);
		}else {
			PermissionUtil.askStorageStatePermission((BaseActivity)_instance.get());
		}
	}

	private int initialSelectedCount;

	/**
	 * Builds the title as HTML. It starts from the gallery or audio text, is replaced by "N
	 * Selected" when the count is above 0, and is replaced by tap-to-change when a last album is
	 * recorded but none is shown yet. The title's click listener is this activity, and onClick
	 * sends a title tap to the album picker.
	 */
	private void updateToolbarTitle(int selectedFilesCount) {
		String title = getString(R.string.gallery_title);
		if(mediaType!=null && mediaType.equalsIgnoreCase("audio")){
			title = getString(R.string.select_audio_txt);
		}

		if (selectedFilesCount > 0){
			title = selectedFilesCount + " Selected";
		}

		// For example, with Cache.albumsLastSelected at 3 and selectedAlbum still null, the
		// tap-to-change text replaces even a "2 Selected" title.
		if (Cache.albumsLastSelected != -1 && selectedAlbum==null){
			title = getString(R.string.str_tap_to_change);
		}

		// The title text is HTML. The &#9660; entity draws a down-arrow marker that invites a tap
		// to change album.
		toolBar.setActivityName("", (AppCompatActivity) _instance.get() ,true);
		TextView mCenterTitle = toolBar.toolbar.findViewById(R.id.activity_title);
		if(selectedAlbum != null) {
			// With a selection, the title is not clickable and the album name sits small on a
			// second line.
			if (selectedFilesCount > 0){
				mCenterTitle.setOnClickListener(null);
				title = title + "&nbsp;<br><small>"+selectedAlbum.bucketName+ " </small></br>";
			}
			else {
				// With no selection, the album can be changed unless the preview sent the user
				// back with attachments, which happens when fromAttachment is true and
				// noImageSelected is false.
				if (noImageSelected || !fromAttachment) {
					mCenterTitle.setOnClickListener((View.OnClickListener) _instance.get());
					title = selectedAlbum.bucketName + "&nbsp;<small>&#9660;</small><br><small>"+ getString(R.string.str_tap_to_change)+" </small></br>";
				}
				else{
					mCenterTitle.setOnClickListener(null);
					title = selectedAlbum.bucketName;
				}
			}
		}
		else{
			// With no album shown yet, the tap-to-change arrow appears unless the user came back
			// from the preview with attachments.
			if (!fromAttachment) {
				mCenterTitle.setOnClickListener((View.OnClickListener) _instance.get());
				title = title + "&nbsp;<small>&#9660;</small><br><small>"+ (selectedFilesCount > 0 ? getString(R.string.gallery_title) : getString(R.string.str_tap_to_change)) +"</small></br>";
			}
		}
		mCenterTitle.setText(KUtility.INSTANCE.fromHtml(title));
		mCenterTitle.setMinLines(2);
		mCenterTitle.setSingleLine(false);

		// Action views are removed on every call, so repeated calls never stack Next buttons. The
		// button's tag is R.string.done, which onClick checks for.
		toolBar.removeAllActionViews();
		if (selectedFilesCount > 0){
			toolBar.setTextButtonAction(R.string.done,getString(R.string.str_next),(View.OnClickListener) _instance.get());
		}
	}

	/**
	 * Ends with result code 2012 and a slide-to-bottom transition; isActivityPerformed is set
	 * before finish.
	 */
	private void handleBackKey() {
		isActivityPerformed = true;
		setResult(2012);
		finish();
		UiUtility.endActivityTransitionToBottom(((Activity) _instance.get()));

	}

	/**
	 * Reads images and/or videos from the MediaStore on a background thread, fills the album cache
	 * and notifies the handler when done.
	 */
	void loadGalleryMedia(String mimeType) {

		// A new thread starts on every call. It writes the static Cache collections from off the
		// main thread and reaches the UI only through the message posted at its end.
		new Thread(new Runnable() {
			public void run() {

				// Normally null here because callOnCreate or the empty-cache check in onClick ran
				// first. It is created lazily at the first usable row, so a device with no media
				// leaves album 0 absent.
				AlbumEntry entry = (AlbumEntry) Cache.albums.get(0);
				// Prefix of the camera folder. The first album created from a path under it is
				// moved up in albumsSorted: to index 1, right after the combined album, in the
				// image pass, and to index 0 in the video pass.
				String videoPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath() + "/Camera/";
				Cursor cursor = null;
				Integer lastVideoAlbum = null;
				if (mimeType.equalsIgnoreCase("gallery") || mimeType.equalsIgnoreCase("image")) {

					try {
						ContentResolver contentResolver = getContentResolver();
						// Sorted newest first by the raw datetaken column.
						cursor = MediaStore.Images.Media.query(contentResolver,
								MediaStore.Images.Media.EXTERNAL_CONTENT_URI, imageProjection,
								null, null, "datetaken DESC");
						if (cursor != null){
							final int idColumn = cursor.getColumnIndex(MediaStore.Images.Media._ID);
							final int bucketIdColumn = cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_ID);
							final int bucketDisplayNameColumn = cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
							final int dataColumn = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
							final int dateModifiedColumn = cursor.getColumnIndex(MediaStore.Images.Media.DATE_MODIFIED);
							final int orientationColumn = cursor.getColumnIndex(MediaStore.Images.Media.ORIENTATION);
							final int type = cursor.getColumnIndex(MediaStore.Images.Media.MIME_TYPE);
							final int size = cursor.getColumnIndex(MediaStore.Images.Media.SIZE);
							final int name = cursor.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME);
							while (cursor.moveToNext()) {

								String id = cursor.getString(idColumn);
								int bucketId = cursor.getInt(bucketIdColumn);
								String bucketDisplayName = cursor.getString(bucketDisplayNameColumn);
								String path = cursor.getString(dataColumn);
								long dateModified = cursor.getLong(dateModifiedColumn);
								cursor.getInt(orientationColumn);
								// Inside the loop this local shadows the method parameter; the
								// image/video checks outside the loops still read the parameter.
								String mimeType = cursor.getString(type);
								String fileSize = cursor.getString(size);
								String fileName = cursor.getString(name);
								// Rows without a file path are skipped entirely and appear in no
								// album.
								if (path == null || path.length() == 0) {
                                    continue;
                                }

								final CustomGalleryItem item = new CustomGalleryItem();

								item.id = id;
								item.sdcardPath = path;

								item.updatedAt = dateModified;
								item.createdAt = dateModified;
								item.mimeType = mimeType;
								item.fileSize = fileSize;
								item.fileName = fileName;


								// The combined album is marked as image-only here. The video pass
								// creates it as a video album only when no image row created it.
								if (entry == null) {
									entry = new AlbumEntry(0, getString(R.string.gallery_title), item, false);
									Cache.albumsSorted.add(0, entry);
									Cache.albums.put(0, entry);
								}

								entry.photos.add(item);
								entry.itemsById.put(item.id, item);

								AlbumEntry albumEntry = (AlbumEntry) Cache.albums.get(bucketId);
								// A bucket album is only created from a path that contains neither
								// of the two excluded folder segments. Such items still appear in
								// the combined album, and a later allowed item of the same bucket
								// can still create the bucket's album.
								if (albumEntry == null && (!item.sdcardPath.contains("/engage/") && !item.sdcardPath.contains("/officechat/"))) {
									albumEntry = new AlbumEntry(bucketId, bucketDisplayName, item, false);
									Cache.albums.put(bucketId, albumEntry);

									if (lastVideoAlbum == null && path.startsWith(videoPath)) {
										// When only the combined album exists, appending also
										// lands at index 1, so both branches place the camera
										// album right after the combined one.
										if (Cache.albumsSorted.size() >= 2)
											Cache.albumsSorted.add(1, albumEntry);
										else
											Cache.albumsSorted.add(albumEntry);
										lastVideoAlbum = bucketId;
									} else {
										Cache.albumsSorted.add(albumEntry);
									}
								} else {
									if (albumEntry != null && (!item.sdcardPath.contains("/engage/") && !item.sdcardPath.contains("/officechat/"))) {
										albumEntry.photos.add(item);
										albumEntry.itemsById.put(item.id, item);
									}
								}
							}
						}
					} catch (Throwable e) {
						e.printStackTrace();
					} finally {
						try {
							if (cursor != null)
								cursor.close();
						} catch (Exception err) {
							err.printStackTrace();
						}
					}
				}

				if (mimeType.equalsIgnoreCase("gallery") || mimeType.equalsIgnoreCase("video")) {

					// Tracks the camera video album separately from lastVideoAlbum, which the
					// image pass above uses.
					AlbumEntry lastVideoAlbumEntry = null;

					try {
						cursor = MediaStore.Images.Media.query(getContentResolver(), MediaStore.Video.Media.EXTERNAL_CONTENT_URI, videoProjection, null, null, "datetaken DESC");
						if (cursor != null) {
							final int idColumn = cursor.getColumnIndex(MediaStore.Video.Media._ID);
							final int bucketIdColumn = cursor.getColumnIndex(MediaStore.Video.Media.BUCKET_ID);
							final int bucketDisplayNameColumn = cursor.getColumnIndex(MediaStore.Video.Media.BUCKET_DISPLAY_NAME);
							final int dataColumn = cursor.getColumnIndex(MediaStore.Video.Media.DATA);
							final int dateModifiedColumn = cursor.getColumnIndex(MediaStore.Video.Media.DATE_MODIFIED);
							final int mimeTypeColumn = cursor.getColumnIndex(MediaStore.Video.Media.MIME_TYPE);
							final int size = cursor.getColumnIndex(MediaStore.Video.Media.SIZE);
							final int name = cursor.getColumnIndex(MediaStore.Video.Media.DISPLAY_NAME);
							while (cursor.moveToNext()) {
								String id = cursor.getString(idColumn);
								int bucketId = cursor.getInt(bucketIdColumn);
								String bucketDisplayName = cursor.getString(bucketDisplayNameColumn);
								String path = cursor.getString(dataColumn);
								String fileSize = cursor.getString(size);
								long dateModified = cursor.getLong(dateModifiedColumn);
								String videoMimeType = cursor.getString(mimeTypeColumn);
								String fileName = cursor.getString(name);

								if (path == null || path.length() == 0)
									continue;

								final CustomGalleryItem item = new CustomGalleryItem();

								item.id = id;
								item.sdcardPath = path;
								item.updatedAt = dateModified;
								item.createdAt = dateModified;
								item.mimeType = videoMimeType;
								item.fileSize = fileSize;
								item.fileName= fileName;

								if (entry == null) {
									entry = new AlbumEntry(0, getString(R.string.gallery_title), item, true);
									Cache.albumsSorted.add(0, entry);
									Cache.albums.put(0, entry);
								}

								entry.photos.add(item);
								entry.itemsById.put(item.id, item);

								AlbumEntry albumEntry = (AlbumEntry) Cache.albums.get(bucketId);
								if (albumEntry == null && (!item.sdcardPath.contains("/engage/") && !item.sdcardPath.contains("/officechat/"))) {
									albumEntry = new AlbumEntry(bucketId, bucketDisplayName, item, true);
									Cache.albums.put(bucketId, albumEntry);

									// Inserted at index 0, so the camera video album sorts ahead
									// of even the combined album.
									if (lastVideoAlbumEntry == null && path.startsWith(videoPath)) {
										Cache.albumsSorted.add(0, albumEntry);
										lastVideoAlbumEntry = albumEntry;
									} else {
										Cache.albumsSorted.add(albumEntry);
									}
								} else {
									if (albumEntry != null && (!item.sdcardPath.contains("/engage/") && !item.sdcardPath.contains("/officechat/"))) {
										albumEntry.photos.add(item);
										albumEntry.itemsById.put(item.id, item);
									}
								}
							}

							// Puts the merged images and videos of the combined album into one
							// order, newest first: the reverse of CustomGalleryItem's natural
							// order (by updatedAt).
							if (entry != null)
								Collections.sort(entry.photos, Collections.reverseOrder());
						}
					} catch (Throwable e) {
						e.printStackTrace();
					} finally {
						try {
							if (cursor != null)
								cursor.close();
						} catch (Exception err) {
							err.printStackTrace();
						}
					}
				}

				// Sent even when a query failed or returned no cursor; handleUI only reacts to
				// what == 2 with arg1 == -132.
				Message message = mHandler.obtainMessage(2, -132, -132);
				mHandler.sendMessage(message);
			}
		}).start();


	}

	/**
	 * Shows the album recorded in Cache.albumsLastSelected if it exists, else the combined album
	 * 0, and refreshes the title with a count of 0.
	 */
	@Override
	public void handleUI(Message msg) {
		if (msg.what == 2 && msg.arg1 == -132) {
			// An empty album map leaves the empty view shown. A tap on the title starts a new load.
			if (Cache.albums == null || Cache.albums.isEmpty()) {
			} else {
				if (Cache.albums.get(Cache.albumsLastSelected) != null) {
					selectedAlbum = (AlbumEntry) Cache.albums.get(Cache.albumsLastSelected);
					galleryAdapter.addAll(selectedAlbum.photos);
					updateToolbarTitle(0);
				}else {
					selectedAlbum = (AlbumEntry) Cache.albums.get(0);
					if (selectedAlbum!=null) {
						galleryAdapter.addAll(selectedAlbum.photos);
						updateToolbarTitle(0);
					}
				}
			}
		}
	}


	/**
	 * Dispatches by view id. Next and done return the selection when there is one and otherwise
	 * back out. A title tap opens the album picker with request 501, passing the current bucket or
	 * 0, or reloads media when the album cache is empty.
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.title_img) {
			handleBackKey();
		} else if (v.getId() == R.id.activity_title_logo || v.getId() == R.id.app_header_logo) {
			handleBackKey();
		} else if (v.getId() == R.id.action_btn || v.getId() == R.id.image_action_btn) {
			int resId = Utility.getViewTag(v);
			if (resId == R.string.done || resId == R.drawable.done) {
				if (galleryAdapter.getSelected().size() > 0) {
					returnSelection(galleryAdapter.getSelected());
				} else {
					handleBackKey();
				}
			}
		} else if (v.getId() == R.id.action_cancel) {
			// The flag is cleared first, so a second cancel after the preview cancels again backs
			// out instead of reopening it.
			if (fromAttachment && selectedItems != null && selectedItems.size() > 0){
				fromAttachment = false;
				returnSelection(selectedItems);
			}
			else {
				handleBackKey();
			}
		} else if (v.getId() == R.id.activity_title) {
			if (!Cache.albums.isEmpty()) {
				Intent intent = getAlbumIntent();
				isActivityPerformed = true;
				intent.putExtra("bucketID", selectedAlbum == null ? 0 : selectedAlbum.bucketId);
				startActivityForResult(intent,501);
				overridePendingTransition(R.anim.slide_from_top,0);
			} else {
				loadGalleryMedia(mediaType);
			}
		} else if (v.getId() == R.id.done_btn) {
			if (galleryAdapter.getSelected().size() > 0) {
				returnSelection(galleryAdapter.getSelected());
				handleBackKey();
			} else {
				handleBackKey();
			}
		}

	}

	/**
	 * _instance must exist before callOnCreate runs. requestWindowFeature comes before
	 * callOnCreate calls setContentView, as Android requires.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		_instance = new WeakReference<>(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// Without a push service, setup waits for onServiceStartCompleted.
		if (PushService.getPushService() != null) {
			callOnCreate();
		}
	}

	/**
	 * For request 1000, the activity finishes when a rationale should be shown. Otherwise the
	 * first permission still denied opens the settings dialog and ends the loop. A grant leads to
	 * setup in onResume, whose check still finds galleryAdapter null.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		if(requestCode == 1000){
			for(String permission : permissions){
				if(ActivityCompat.shouldShowRequestPermissionRationale(this,permission)){
					isActivityPerformed = true;
					finish();
				}else{
					if(ContextCompat.checkSelfPermission(this,permission) != PackageManager.PERMISSION_GRANTED){
						PermissionUtil.showPermissionDialogSetting((BaseActivity) _instance.get(),permission,true);
						break;
					}
				}
			}
		}
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	/**
	 * Back is always consumed. When the user came back from the preview with attachments it
	 * reopens the preview with them; otherwise it behaves like handleBackKey.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (fromAttachment && selectedItems != null && selectedItems.size() > 0){
				returnSelection(selectedItems);
				fromAttachment = false;
			}else {
				handleBackKey();
			}
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			handleBackKey();
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Setup and loading run here only when they have not run yet and permission is held.
		if(galleryAdapter == null && PermissionUtil.checkStoragePermission((Context) _instance.get())){
			callOnCreate();
		}
	}

	/**
	 * Request 1 cancelled backs out. An OK from the album picker (501) switches albums, and any
	 * other OK is passed up to this activity's caller. Result 2012 from the preview restores
	 * multi-select with the list it returns.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_CANCELED) {
			fromAttachment = false;
			if(requestCode == 1)
				handleBackKey();
		} else if (resultCode == Activity.RESULT_OK){
			if (501 == requestCode) {
				int bucketId = data.getIntExtra("bucketID", 0);
				// Switching to another bucket drops the current selection; choosing the same
				// bucket keeps it.
				if (selectedAlbum!= null && selectedAlbum.bucketId != bucketId){
					galleryAdapter.getSelectedClear();
					selectedItems.clear();
				}
				selectedAlbum = (AlbumEntry) Cache.albums.get(bucketId);
				updateToolbarTitle(galleryAdapter.getSelected().size());
				if (selectedAlbum != null && selectedAlbum.photos != null && !selectedAlbum.photos.isEmpty()) {
					// From API 24, nullsLast puts null elements at the end instead of passing them
					// to the reverse comparator; older versions sort with reverseOrder alone.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
						Collections.sort(selectedAlbum.photos, Comparator.nullsLast(Collections.reverseOrder()));
					}else {
						Collections.sort(selectedAlbum.photos, Collections.reverseOrder());
					}

					galleryAdapter.addAll(selectedAlbum.photos);
				}
			}else {
				fromAttachment = false;
				isActivityPerformed = true;
				Log.d("CustomGalleryActivity", "onActivityResult() data - " + data);
				setResult(resultCode, data);
				finish();
				UiUtility.endActivityTransitionToBottom(((Activity) _instance.get()));
			}
		}
		else if (resultCode == 2012) {
			if (requestCode == 1 && data != null) {
				selectedItems.clear();
				selectedItems.addAll((ArrayList)data.getSerializableExtra("captured_list"));
				fromAttachment = data.getBooleanExtra("isFromAttachment", false);
				noImageSelected = data.getBooleanExtra("noImageSelected", false);
				// Multi-select is restored even if the launch was a single-pick action.
				gridGallery.setOnItemClickListener(multiSelectListener);
				galleryAdapter.setMultiplePick(true);
				updateToolbarTitle(selectedItems.size());
				updateToolbarTitle(selectedItems.size());
				// Refills the grid from the combined album when none was chosen, otherwise from
				// the current bucket sorted newest first.
				if (selectedAlbum == null && Cache.albums.get(0) != null){
					galleryAdapter.addAll(((AlbumEntry) Cache.albums.get(0)).photos);
				}else if (selectedAlbum != null) {
					AlbumEntry album = (AlbumEntry) Cache.albums.get(selectedAlbum.bucketId);
					if (album != null && album.photos != null && !album.photos.isEmpty()) {
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
							Collections.sort(album.photos, Comparator.nullsLast(Collections.reverseOrder()));
						}else {
							Collections.sort(album.photos, Collections.reverseOrder());
						}
						galleryAdapter.addAll(album.photos);
					}
				}
				// Applied after the grid content is refilled above.
				galleryAdapter.setSelection(selectedItems);
				}
			}
	}

	@Override
	protected void onDestroy() {
		// Only pick-action launches empty the shared album caches on destroy; other launches leave
		// them filled.
		if (launchIntent != null && launchIntent.getAction() != null && launchIntent.getAction().equalsIgnoreCase("mangoapps.ACTION_PICK")) {

			Cache.albums.clear();
			Cache.albumsSorted.clear();
		}
		super.onDestroy();
	}

	/**
	 * Runs the deferred setup after the base class handles the service start. callOnCreate itself
	 * checks permission again.
	 */
	@Override
	public void onServiceStartCompleted() {
		Log.d("CustomGalleryActivity","onServiceStartCompleted() : BEGIN ");
		super.onServiceStartCompleted();
		callOnCreate();
		Log.d("CustomGalleryActivity","onServiceStartCompleted() : END ");
	}
}
