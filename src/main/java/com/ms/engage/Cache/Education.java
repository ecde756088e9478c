package com.ms.engage.Cache;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One education entry of a profile: its fields as key/value rows.
 */
public class Education implements Serializable {
	public ArrayList<KeyValue> education = new ArrayList<>();
}
