package com.ms.engage.profileImageDownloader;

import android.graphics.drawable.Drawable;

/**
 * Told when an image asked for through ImageProcessor (a profile photo, a file preview) is ready,
 * as a drawable or as the path of the local file.
 */
public interface ImageAvailableNotifier {
	void ImageAvailableFor(ModelDataHolder holder, Drawable drawable);

	void ImageAvailableFor(ModelDataHolder holder, String localPath);
}
