/*
 * Carries a list of KeyValue address entries, typed as a Throwable subclass.
 */
package com.ms.engage.Cache;

import java.util.ArrayList;

public class NewAddress extends Throwable {

    public ArrayList<KeyValue> addresslist = new ArrayList<>();
}
