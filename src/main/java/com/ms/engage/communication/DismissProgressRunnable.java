/*
 * A shared, stateless Runnable that dismisses the progress dialog of the activity returned by
 * BaseActivity.getBaseInstance(), and does nothing when there is none.
 */
package com.ms.engage.communication;

import com.ms.engage.ui.BaseActivity;

public final class DismissProgressRunnable implements Runnable
{

	public static final DismissProgressRunnable instance;
	static 
	{
		instance = new DismissProgressRunnable();
	}
	private DismissProgressRunnable()
	{}
	
	@Override
	public final void run() 
	{

		if(BaseActivity.getBaseInstance() != null && BaseActivity.getBaseInstance().get() != null)
			BaseActivity.getBaseInstance().get().dismissProgressDialog();
	}

}
