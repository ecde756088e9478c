package com.ms.engage.Cache;

/**
 * The attachment record of one media item queued for upload to a gallery, with its caption.
 */
public class MediaCaption extends Attachment {
	public String caption;

	public MediaCaption(String id, String name, String caption, String url) {
		super(id, null, null, name, 0, url, System.currentTimeMillis());
		this.caption = caption;
	}

	@Override
	public String getName() {
		return name;
	}
}
