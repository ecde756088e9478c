/*
 * Shows a list of attachment sources and, on a tap, launches a camera, video recorder, gallery
 * picker, audio recorder or file chooser with its own request code. onActivityResult turns
 * whatever comes back into a four-slot string array (path, size, date, name) plus a mime type,
 * copies them into a result intent and finishes. In chat mode three entries are hidden from the
 * list, and clicked positions are remapped back to full-list indexes before the switch runs. The
 * capture target files are chosen in onItemClick and read back in onActivityResult, so both
 * handlers share them as instance state.
 */
package com.ms.engage.ui;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.ms.engage.Cache.CustomGalleryItem;
import com.ms.engage.EngageApp;
import com.ms.engage.R;
import com.ms.engage.callback.IPushNotifier;
import com.ms.engage.communication.PushService;
import com.ms.engage.utils.FileUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.MAToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.lang.ref.WeakReference;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.HashMap;

public class SelectAttachmentDialog extends EngageBaseActivity implements
		AdapterView.OnItemClickListener, IPushNotifier, SearchManager.OnCancelListener {

	/**
	 * Target files created just before launching the camera (request 1) or the video recorder
	 * (request 3). onActivityResult reads them, so each must be assigned before its activity is
	 * started.
	 */
	private File capturedImageFile3, capturedVideoFile;
	/**
	 * Static weak reference reassigned on every onCreate; every context, listener and notifier
	 * cast in this class goes through it.
	 */
	private static WeakReference activityRef;
	/**
	 * Read from the "from" extra. When true, list entries 0, 2 and 4 are hidden and onItemClick
	 * remaps the clicked position.
	 */
	private boolean isFromChat = false;
 	/**
 	 * Items chosen earlier, passed back to the gallery picker filtered by mime prefix. It becomes
 	 * null when a bundle exists but carries no "selected_list", which is why onItemClick
 	 * null-checks it.
 	 */
 	private ArrayList selectedItems = new ArrayList();

	/* (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activityRef = new WeakReference(this);
		setContentView(R.layout.attachments_dialog_view);
        
		Intent intent = getIntent();
        
		if (intent != null) {
			Bundle bundle=intent.getExtras();			
			if(bundle!=null){
				// getBoolean yields false when the key is absent, so the full list is shown by
				// default.
				isFromChat = bundle.getBoolean("from");
				selectedItems = (ArrayList) intent.getSerializableExtra("selected_list");
			}
		}
		
		setTitle(R.string.attach_dialog_txt);		
		try {
			String[] attachmentList = getResources().getStringArray(R.array.attachment_types);

			ArrayList itemsList = new ArrayList();
			// In chat mode indexes 0, 2 and 4 are skipped; for a seven-entry array the list keeps
			// entries 1, 3, 5 and 6.
			for(int t = 0; t < attachmentList.length; t++) {
				if(isFromChat) {
					if(t != 0 && t !=2 && t!=4 )
						itemsList.add(attachmentList[t]);
				} else {
					itemsList.add(attachmentList[t]);
				}
			}
			
			if(itemsList.size()>0){
			ListView listView = (ListView) findViewById(R.id.attachments_list);
			// Each string is bound to the attach_name view inside attach_layout.
			ArrayAdapter adapter = new ArrayAdapter((Context) activityRef.get(),
					R.layout.attach_layout, R.id.attach_name,
					itemsList);
	
			listView.setAdapter(adapter);
	
			// The activity itself handles row clicks through the weak reference.
			listView.setOnItemClickListener((AdapterView.OnItemClickListener) activityRef
					.get());			
			}
			
		} catch (Exception ignored) {
			ignored.printStackTrace();
		}
	}
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onActivityResult(int, int, android.content.Intent)
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cleared first so a cancelled or unmatched result cannot reuse the previous attachment.
        attachmentData = null;
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // Camera photo written to capturedImageFile3. A failure while deleting the last
                // captured image is only logged, so the attachment is still reported.
                case 1: {
                     if (capturedImageFile3 != null) {
                         try {
                        	FileUtility.deleteLastCapturedImage((Activity) activityRef.get());
                         } catch (Exception ignored) {
                         	ignored.printStackTrace();
                         }
                         attachmentData = buildAttachmentInfo(capturedImageFile3);
                         mimeType = "image";
                     }
                     break;
                }
                // Content URI results: only the first cursor row is read. Request 6 uses the
                // date_added column and the others use datetaken. If the query returns no cursor,
                // the path comes from the URI, the size and date are empty, and the name is
                // "attachment".
                case 2:
                case 4:
                case 6: {
                	Uri uri = data.getData();
                	String _tmpInfo[] = { "", "", "", "" };
                	String dateColumn = requestCode == 6 ? "date_added" : "datetaken";
                	String[] projection = { "_data", "_size", dateColumn, "_display_name" };
                	Cursor cursor = getContentResolver().query(uri, projection, null, null, null);
                	if (cursor != null) {
                		cursor.moveToFirst();
                		_tmpInfo[0] = cursor.getString(cursor.getColumnIndexOrThrow("_data"));
                		_tmpInfo[1] = cursor.getLong(cursor.getColumnIndexOrThrow("_size")) + "";
                		_tmpInfo[2] = cursor.getLong(cursor.getColumnIndexOrThrow(dateColumn)) + "";
                		_tmpInfo[3] = cursor.getString(cursor.getColumnIndexOrThrow("_display_name"));
                		cursor.close();
                	} else {
                		_tmpInfo[0] = uri.getPath();
                		_tmpInfo[1] = "";
                		_tmpInfo[2] = "";
                		_tmpInfo[3] = "attachment";
                	}
                	attachmentData = _tmpInfo;
                	break;
                }
                // Handled only when the recorder left the target file empty. The last captured
                // video is then copied into capturedVideoFile and its original is deleted.
                case 3: {
                	if (capturedVideoFile != null && capturedVideoFile.length() == 0) {

                		Log.d("Share","OnActivityResult--ACTION_VIDEO_CAPTURE");
                		// Becomes true only if the copy and the closing of both streams finish
                		// without an exception; any exception leaves it false and no attachment is
                		// set.
                		boolean videoCopied = false;
                		try {
                			//Get the URL of captured video
                			String capturedVideoUri = FileUtility.getLastCapturedVideoPath((Activity) activityRef.get());

                			//"capturedVideoUri" is empty means - video was not captured.
                			if (capturedVideoUri.length() != 0) {

                				// input filestream from perticular path (captured video path).
                				AssetFileDescriptor videoAsset = getContentResolver().openAssetFileDescriptor(Uri.fromFile(new File(capturedVideoUri)), "r");
	    						if(videoAsset != null){

	    							FileInputStream fis = null;
	    							FileOutputStream fos = null;
	    							try {
	    								fis = videoAsset.createInputStream();
	    								fos = new FileOutputStream(capturedVideoFile);

	    								FileChannel in = fis.getChannel(); //Create FileChanel from input stream.
	    								FileChannel out = fos.getChannel(); //Create FileChanel from output stream.
	    								// One transferTo from offset 0 copies the whole source;
	    								// e.g. a 5 MB source with in.size() 5242880 is written in
	    								// a single call.
	    								in.transferTo(0, in.size(), out); //Transfer the data into a new file.
	    							} finally {
	    								if (fis != null) try { fis.close(); } catch (Exception ignored) { }
	    								if (fos != null) try { fos.close(); } catch (Exception ignored) { }
	    								videoAsset.close();
	    							}
	    							videoCopied = true;
	    							// The source entry is removed only after the copy has
	    							// completed.
	    							getContentResolver().delete(Uri.fromFile(new File(capturedVideoUri)), null, null);
	    						}	    							
	    					}
                		} catch (Exception e) {
                			e.printStackTrace();
                		}
					
                		// This runs only when the copy completed. The file's length is then reported
                		// as the size.
                		if (videoCopied) {
                			attachmentData = buildAttachmentInfo(capturedVideoFile);
                			mimeType = "video";
                		}
                	}
                	break;
                }
                // Audio recorder result: only the first item of "captured_list" is used, and its
                // date is the current time. A null data or null path leaves attachmentData null.
                case 5:
                {
                	if (data != null) {
                		ArrayList convertModel = new ArrayList();
                		convertModel.addAll((ArrayList)data.getSerializableExtra("captured_list"));

                		CustomGalleryItem _tmpModel = (CustomGalleryItem)convertModel.get(0);

						String _tmpItem = _tmpModel.sdcardPath;

						if (_tmpItem != null) {
							String _tmpInfo[] = { "", "", "", "" };
							_tmpInfo[0] = _tmpItem;
							_tmpInfo[1] = _tmpModel.fileSize + "";
							_tmpInfo[2] = System.currentTimeMillis() + "";
							_tmpInfo[3] = _tmpModel.fileName;
							attachmentData = _tmpInfo;
							mimeType = _tmpModel.mimeType;
						}	
               	}
                	break;
              }
                // The file chooser returns the four-slot array ready-made in the "data" extra.
                case 7: {
				attachmentData = data.getExtras().getStringArray("data");
                     mimeType = "file";
                    break;
                }
            // Gallery result: only the first item of "updated_list" is used, and the mime type
            // comes from the returned intent rather than being fixed here.
            case 8:
            {
            	ArrayList convertModel = new ArrayList();
            	convertModel.addAll((ArrayList)data.getSerializableExtra("updated_list"));

            	CustomGalleryItem _tmpModel = (CustomGalleryItem)convertModel.get(0);

            	String _tmpInfo[] = {  _tmpModel.sdcardPath,  _tmpModel.fileSize
            			, _tmpModel.updatedAt+""
            			, _tmpModel.fileName };

            	attachmentData = _tmpInfo;
            	mimeType = data.getStringExtra("mimetype");

            	break;     
            }
         }
         
         // buildResultIntent calls setResult in both branches. Only for app types other than 0, 2,
         // 3 and 5 does the built intent replace data, which then also gets RequestCode and is
         // passed to super.
         if (attachmentData != null) {
        	 
        	int _tmpType = EngageApp.getAppType();
        	
        	if (_tmpType != 0 && _tmpType != 5 && _tmpType != 2 && _tmpType != 3) {
        		data = buildResultIntent();
        	}
        	else {
        		buildResultIntent();
        	}
         }  
         
      }
    
     // Runs for every result, cancelled ones included: data is made non-null, tagged with the
     // request code and the activity finishes.
     isActivityPerformed = true;
     if(null == data)
   	 data = new Intent();
	 // When data is the intent given to setResult, this extra goes onto that same object before
	 // finish.
	 data.putExtra("RequestCode", requestCode);
    finish();
    super.onActivityResult(requestCode, resultCode, data);
    Log.d("SelectAttachmentDialog", "onActivityResult()-END");
	}


	/**
	 * Builds a string array containing all the info related to an attachment
	 * 
	 * @param f
	 *            attachment file
	 * @return a string array containing attachment file info
	 */
	private String[] buildAttachmentInfo(File f) {
		// Slot order shared with buildResultIntent: [0] path, [1] byte length, [2] current time in
		// milliseconds, [3] file name; a 2048-byte file yields "2048" in slot 1.
		String[] _tmpInfo = new String[4];

		// If a file was captured, and taking picture from the camera was
		// successful, we will attempt to get information about the file
		_tmpInfo[0] = f.getPath();
		_tmpInfo[1] = f.length() + "";
		_tmpInfo[2] =  System.currentTimeMillis() + "";
		_tmpInfo[3] = f.getName();

		return _tmpInfo;
	}

	/**
	 * Builds an activity result intent holding all the current attachment info
	 * and sets it as the activity result
	 * 
	 * @return activity result intent holding all the file info
	 */
	private Intent buildResultIntent() {
		// Requires attachmentData to hold four slots; each slot maps to one extra, and mimeType is
		// added alongside.
		Intent intent = new Intent();

		intent.putExtra("path", attachmentData[0]);
		intent.putExtra("size", attachmentData[1]);
		intent.putExtra("date", attachmentData[2]);
		intent.putExtra("name", attachmentData[3]);
		intent.putExtra("mimetype", mimeType);
		setResult(RESULT_OK, intent);

		return intent;
	}

	/**
	 * Filled by onActivityResult in path, size, date, name order; mimeType is "image", "video",
	 * "file" or whatever the source supplied.
	 */
	private String[] attachmentData;
	private String mimeType;
	
	@Override
	public void onItemClick(AdapterView av, View view, int selectedIndex, long itemId) {
        isActivityPerformed = true;
        String _tmpState = Environment.getExternalStorageState();
        Intent intent;
        
  	   
  	   // Remap in chat mode: visible row 0 becomes 1, row 1 becomes 3, row 2 becomes 5 and row 3
  	   // becomes 6, matching the entries kept in onCreate.
  	   if(isFromChat) {
  		    if(selectedIndex == 0)
  		    		selectedIndex++;
  		    else if(selectedIndex < 2)
  		    		selectedIndex+=2;
  		    else
  		    		selectedIndex+=3;
  	   }
  	   
        switch (selectedIndex) {
	   	  case 0:				
	           // Capture starts only when external storage reports "mounted"; otherwise a toast is
	           // shown and nothing is launched.
	           if (_tmpState.equalsIgnoreCase("mounted")) {

	        	   capturedImageFile3 = new File(FileUtility.getTempDocsFolder((Activity) activityRef.get()), FileUtility.getAttachmentFileName(1));
	        	   intent = Utility.getImageCaptureIntent((Context) activityRef.get(), capturedImageFile3);
	        	   startActivityForResult(intent, 1);
	        	   
	           } else {
	               MAToast.makeText((Context) activityRef.get(), getString(R.string.sdcard_not_mounted_str), Toast.LENGTH_LONG);
	           }
	           break;

	          
	          // Image gallery: only pre-selected items whose mime type starts with "image" are
	          // passed in, and the result arrives as request 8.
	          case 1:
	        	  ArrayList<CustomGalleryItem> itemList = new ArrayList<CustomGalleryItem>();
	              
	              if(selectedItems!=null && selectedItems.size()>0){             	  
	           	   for (CustomGalleryItem item : (ArrayList<CustomGalleryItem>) selectedItems) {
	           		   if(item.mimeType.startsWith("image")){     			   
	           			   itemList.add(item);
	           		   }
	           	   }
	              }
	           
	              intent = new Intent((Context) activityRef.get(),
	           		   CustomGalleryActivity.class);
	       		intent.setAction("mangoapps.ACTION_PICK");
	       		intent.putExtra("mediatType", "image");
	       		intent.putExtra("selected_list",itemList);
	       		
				isActivityPerformed = true;
	       		startActivityForResult(intent, 8);
	           break;

	          // Video capture with a 30 second limit; the result arrives as request 3 and is
	          // copied into capturedVideoFile.
	          case 2:
	        	  if (_tmpState.equalsIgnoreCase("mounted")) {

	        		  capturedVideoFile = new File(FileUtility.getTempDocsFolder((Activity) activityRef.get()), FileUtility.getAttachmentFileName(2));

	        		  intent = new Intent("android.media.action.VIDEO_CAPTURE");
	        		  intent.putExtra("android.intent.extra.durationLimit", 30);
	        		  intent.putExtra("output", capturedVideoFile);
	        		  startActivityForResult(intent, 3);

	        	  } else {
	        		  MAToast.makeText((Context) activityRef.get(), getString(R.string.sdcard_not_mounted_str), Toast.LENGTH_LONG);
	        	  }
	        	  break;
	          // Video gallery: pre-selected items are filtered to the "video" prefix, and the
	          // result is request 8.
	          case 3:
	        	  ArrayList<CustomGalleryItem> itemList1 = new ArrayList<CustomGalleryItem>();
	              
	              if(selectedItems!=null && selectedItems.size()>0){             	  
	           	   for (CustomGalleryItem item : (ArrayList<CustomGalleryItem>) selectedItems) {
	           		   if(item.mimeType.startsWith("video")){     			   
	           			   itemList1.add(item);
	           		   }
	           	   }
	              }
	           
	              intent = new Intent((Context) activityRef.get(),
	           		   CustomGalleryActivity.class);
	       		intent.setAction("mangoapps.ACTION_PICK");
	       		intent.putExtra("mediatType", "video");
	       		intent.putExtra("selected_list",itemList1);
	       		
				isActivityPerformed = true;
	       		startActivityForResult(intent, 8);
	           
	           break;
	          // Audio recorder launched with an empty conversation id and chat disabled; the
	          // result is request 5.
	          case 4: 
	        	  Intent int_audio = new Intent((Context) activityRef.get(),
	        			  AudioRecordingForAttachment.class);

	        	  int_audio.putExtra("convId", "");
	        	  int_audio.putExtra("isChat", false);
	        	  int_audio.putExtra("defaultMessage", "");
	        	  
	        	  isActivityPerformed = true;
	        	  startActivityForResult(int_audio, 5);
	           break;
	           
	          // Audio gallery: both "audio" and "application" mime types are kept, and the result
	          // is request 8.
	          case 5:
	        	  ArrayList<CustomGalleryItem> itemList3 = new ArrayList<CustomGalleryItem>();
	              
	              if(selectedItems!=null && selectedItems.size()>0){             	  
	           	   for (CustomGalleryItem item : (ArrayList<CustomGalleryItem>) selectedItems) {
	           		   if(item.mimeType.startsWith("audio")||item.mimeType.startsWith("application")){              			   
	           			   itemList3.add(item);
	           		   }
	           	   }
	              }
	           
	              intent = new Intent((Context) activityRef.get(),
	           		   CustomGalleryActivity.class);
	             
	       		intent.setAction("mangoapps.ACTION_PICK");
	       		intent.putExtra("mediatType", "audio");
	       		intent.putExtra("selected_list",itemList3);
	       		
				isActivityPerformed = true;
	       		startActivityForResult(intent, 8);
	         break;
	          // Single-selection file chooser; the result is request 7.
	          case 6: 
	            intent = new Intent((Context) activityRef.get(), FileChooserView.class);
	            intent.putExtra("isMultipleSelection", false);
	            
	            startActivityForResult(intent, 7);
	          	break;
        }
       }

	@Override
	protected void onResume() {
		super.onResume();
		
		// Registration here is paired with the unregistration in onStop.
		PushService pushService = PushService.getPushService();
		if (pushService != null) {
			pushService.registerPushNotifier((IPushNotifier) activityRef.get());
		}
	}

	@Override
	protected void  onStop()
	{
		super.onStop();
		PushService pushService = PushService.getPushService();
		if (pushService != null) {
			pushService.unRegisterPushNotifier((IPushNotifier) activityRef.get());
		}
	}

	@Override
	public void gotPush(HashMap response) {
	}

	/**
	 * Only marks the activity as performed; no result is set.
	 */
	@Override
	public void onCancel() {
		isActivityPerformed = true;
		
	}

    }
