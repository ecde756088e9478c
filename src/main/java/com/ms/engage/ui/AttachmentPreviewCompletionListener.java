/*
 * Returns the preview activity's audio controls to their idle look when playback reaches its end,
 * by writing straight into fields of the AttachmentPreviewActivity given to the constructor, so
 * that activity must have its player and views set before playback can finish.
 */
package com.ms.engage.ui;

import android.media.MediaPlayer;
import android.view.View;

import com.ms.engage.R;

class AttachmentPreviewCompletionListener implements MediaPlayer.OnCompletionListener {
	
	final AttachmentPreviewActivity previewActivity;
	
	AttachmentPreviewCompletionListener(final AttachmentPreviewActivity previewActivity) {
		this.previewActivity = previewActivity;
	}
	
	
	@Override
	public void onCompletion(MediaPlayer mp) {
		
		previewActivity.isAudioPlaying = false;
		// Reset puts the MediaPlayer back in its idle state, so the next play must set a data
		// source and prepare it again.
		previewActivity.mediaPlayer.reset();
		previewActivity.seekBar.setVisibility(View.GONE);
		previewActivity.totalDurationText.setVisibility(View.GONE);
		previewActivity.micImage.setVisibility(View.VISIBLE);
		previewActivity.playImage.setImageResource(R.drawable.play_purple);
		previewActivity.isAudioIdle = true;
	}
}
