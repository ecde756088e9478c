/*
 * When a MediaPlayer reports that playback is complete, the attachment preview activity's main
 * play image is made visible again.
 */
package com.ms.engage.ui;

import android.media.MediaPlayer;
import android.view.View;

class MediaCompletionListener implements MediaPlayer.OnCompletionListener {

	final AttachmentPreviewActivity activity;
	
	MediaCompletionListener(AttachmentPreviewActivity activity){
		this.activity=activity;
	}
	
	@Override
	public void onCompletion(MediaPlayer mp) {
		this.activity.mainPlayImage.setVisibility(View.VISIBLE);		
	}
}
