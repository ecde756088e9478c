/*
 * Thin subclass passing its context and message vector straight to MAMessengerListAdapter, adding
 * no behaviour.
 */
package com.ms.officechat.ui;

import android.content.Context;

import com.ms.engage.ui.MAMessengerListAdapter;

import java.util.Vector;

public class MessengerListAdapter extends MAMessengerListAdapter
{

	public MessengerListAdapter(Context context,Vector messageVector) 
	{
		super(context,messageVector);
	}

}
