/*
 * Holds one list of experience KeyValue items, empty when created.
 */
package com.ms.engage.Cache;

import java.util.ArrayList;

public class Experience extends Throwable
{
	public ArrayList<KeyValue> experience = new ArrayList<>();
}
