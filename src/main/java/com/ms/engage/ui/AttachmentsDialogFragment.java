/*
 * Shows a dialog listing the names of the attachments passed in its arguments, and acts on the one
 * the user taps. onCreateView reads every argument into fields and builds the name array, and
 * onActivityCreated then binds that array to the list, so the two must run in that order. A tap
 * closes the dialog and then does one of three things: hands the attachment URL to an external
 * viewer when a repository is available, starts the download screen with the attachment's details,
 * or opens a copy already downloaded to local storage.
 */
package com.ms.engage.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.ms.engage.Cache.Attachment;
import com.ms.engage.Cache.Cache;
import com.ms.engage.R;
import com.ms.engage.utils.FileUtility;
import com.ms.engage.widget.MAToast;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;

public class AttachmentsDialogFragment extends DialogFragment implements AdapterView.OnItemClickListener{
	private ListView listView;
	/**
	 * Filled index by index from attachments, so a list position in onItemClick picks the same
	 * Attachment whose name is shown; stays null when the argument list is null or empty.
	 */
	private String[] attachmentNames;
	private ArrayList attachments;
	/**
	 * When true, a tap opens the attachment URL with ACTION_VIEW and skips the download and
	 * local-file paths.
	 */
	private boolean isRepositoryAvailable;
	private String ownerName;
	private String updatedAt;
	private String fromUserId;
	private String feedId;
	private Long commentId;
	 /**
	  * Holds the most recent file-not-available alert built by openLocalFile.
	  */
	 AlertDialog alertDialog =null;
	
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// Each row inflates feed_attachment_item and writes the name into its attachment_name
		// view.
		ArrayAdapter<String>	adapter = new ArrayAdapter<String>(getActivity(), R.layout.feed_attachment_item, R.id.attachment_name,attachmentNames);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View view = inflater.inflate(R.layout.attachments_dialog_view, null, false);
		listView = (ListView) view.findViewById(R.id.attachments_list);
		getDialog().setTitle(getActivity().getResources().getString(R.string.str_files));
		Bundle bundle = getArguments();
		ownerName = bundle.getString("ownerName");
		updatedAt = bundle.getString("updatedAt");
		fromUserId = bundle.getString("fromUserId");
		isRepositoryAvailable = bundle.getBoolean("isRepositoryAvailable");
		feedId = bundle.getString("feedId");
		// Bundle.getLong gives 0 when the key is absent, so commentId is never null after this
		// line.
		commentId = bundle.getLong("commentId");
		// The list is expected to hold Attachment objects; each is cast when read.
		attachments = (ArrayList)bundle.getSerializable("attachment_list");
		if(attachments != null && attachments.size() > 0){
			attachmentNames = new String[attachments.size()];
			
			for (int i = 0; i < attachments.size(); i++) {
				
				attachmentNames[i] = ((Attachment)attachments.get(i)).name;
			}
		}
		
		return view;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
		try {
			// The dialog is closed before the next screen or file opens; any exception thrown
			// below is only printed.
			dismiss();
			
			if(isRepositoryAvailable){
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(((Attachment)attachments.get(position)).url));
				startActivity(intent);
			}else{
				
				if(attachments!=null && attachments.size() > 0) {
	            	
	            	String filepath	= ((Attachment)attachments.get(position)).name;	            	
	            	Log.i("ADialogView :: onclick", filepath);
	            	
	            	String attachment_url = ((Attachment)attachments.get(position)).url;
	            	Log.i("ADialogView  onclick", attachment_url);
	            	
	            	@SuppressWarnings("static-access")
					String size = String.valueOf(((Attachment)attachments.get(position)).size);
	            	
	            	Log.i("FeedDetailsView", "downloadAttachment :: document.size :: " + Integer.valueOf(size));
	            	
	            	String attachment_id = ((Attachment)attachments.get(position)).id;
	            	Log.i("ADialogView onclick", "Attachment ID ::" + ((Attachment)attachments.get(position)).id);
	            	Log.i("FeedDetailsView", "downloadAttachment :: Owner Name :: " + ownerName);
	            	Log.i("FeedDetailsView", "downloadAttachment :: updated_at :: " + updatedAt);
	            	Log.i("FeedDetailsView", "downloadAttachment :: fromUserId :: " + fromUserId);
	            	
	            	// A null or blank URL shows a toast instead of starting a download.
	            	if(attachment_url!= null && attachment_url.trim().length() > 0)
					{
	            		// downloadFlag picks the path: false starts the download screen, true
	            		// looks up the cached downloaded copy by attachment id.
	            		if(!((Attachment)attachments.get(position)).downloadFlag){
							
							Intent intent = new Intent(getActivity(), AttachmentDownloadView.class);
							intent.putExtra("filename", filepath);
							intent.putExtra("attachmentId", attachment_id);
							intent.putExtra("downloadUrl", attachment_url);
							intent.putExtra("fileSize", size);
							intent.putExtra("ownerName", ownerName);
							intent.putExtra("updatedAt", updatedAt);
							intent.putExtra("fromUserId", fromUserId);
							intent.putExtra("feedID",feedId);
							intent.putExtra("commentID",commentId);
							startActivity(intent);
							
						}else{
							Attachment attach = Cache.getDownloadedAttachment(((Attachment)attachments.get(position)).id);
							// When the cache has no entry for the id, the tap does nothing
							// further.
							if(attach!=null){
								openLocalFile(attach.name);
							}
							
						}
						
					}else{
						MAToast.makeText(getActivity().getApplicationContext(), R.string.str_attach_url_invalid, Toast.LENGTH_SHORT);
					}
					
	            	
	            }else{
					MAToast.makeText(getActivity().getApplicationContext(), R.string.str_attachment_corrupted, Toast.LENGTH_SHORT);
				}
				
				
				
				
			}
			
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds the local path by prefixing the sdcard_docs_temp_path string to the file name, so a
	 * name "a.pdf" becomes that prefix followed by "a.pdf". The stream is opened only to test for
	 * readable bytes; if there are some, the path and its extension go to FileUtility to open the
	 * file. An IOException, such as a missing file, shows a toast. The result is true on every
	 * path.
	 */
	private boolean openLocalFile(String fileName){
    	String temp_filePath = fileName;
    	
    	temp_filePath=getString(R.string.sdcard_docs_temp_path)+temp_filePath;
		Log.d("Total Read", "localFilePath" + temp_filePath);
	    
	    	        	    	
		FileInputStream inputStream=null;
		FileUtility.getExtentionOfFile(fileName);
		  try {			 
			  inputStream = new FileInputStream(temp_filePath);
			  // A file with no readable bytes counts as not available: toast plus an alert whose
			  // OK button uses FileNotAvailableDismissListener.
			  if(inputStream!=null && inputStream.available() <=0){
				  MAToast.makeText(getActivity(), getString(R.string.file_size_warning), Toast.LENGTH_SHORT);
				  alertDialog = new AlertDialog.Builder(getActivity()).create();
				  alertDialog.setTitle(getString(R.string.app_name));
				  alertDialog.setMessage(getString(R.string.file_not_available_msg));
				  alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.ok), new FileNotAvailableDismissListener(this));
				  alertDialog.show();
				  
				  return true;
			  }
			  FileUtility.openAttachmentWithFileFormat(temp_filePath, FileUtility.getExtentionOfFile(fileName), getActivity(), null);

		} catch (IOException e1) {
			e1.printStackTrace();
			MAToast.makeText(getActivity(), getString(R.string.file_not_available_msg), Toast.LENGTH_SHORT);
		}finally{
			try {
				// The stream is closed in every case, including after the early return for an
				// empty file.
				if(inputStream!=null){
					inputStream.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		
		}
        
		return true;
    	
    	
    }
}
