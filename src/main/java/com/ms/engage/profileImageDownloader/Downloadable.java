package com.ms.engage.profileImageDownloader;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/**
 * One queued image download: the url, the view to show it in with its placeholder, and whom to
 * tell when it is there.
 */
public class Downloadable {
	public String url;
	public ImageView imageView;
	public Drawable placeholder;
	public ModelDataHolder dataHolder;
	public ImageAvailableNotifier notifier;

	public Downloadable(String url) {
		this.url = url;
	}
}
