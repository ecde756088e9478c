package com.ms.engage.utils;

/**
 * Told when free heap runs low.
 */
public interface ILowMemoryListener {
	void onLowMemory();
}
