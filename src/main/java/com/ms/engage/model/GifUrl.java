package com.ms.engage.model;

/**
 * A GIF found by the GIF search: the small preview and the original.
 */
public class GifUrl {

	public String smallUrl;
	public String originalUrl;

	public GifUrl() {
	}
}
