/*
 * Holds one message and, when run, passes it to the push service's gotImListener, so that listener
 * must be set before this runs.
 */
package com.ms.engage.communication;

import com.ms.engage.Cache.EngageMMessage;

public final class ImDeliveryRunnable implements Runnable
{
	public final PushService push;
	public final EngageMMessage engageMMessage;
	public ImDeliveryRunnable(PushService push, EngageMMessage engageMMessage)
	{
		this.push = push;
		this.engageMMessage = engageMMessage;
	}
	@Override
	public final void run()
	{
		push.gotImListener.gotIM(engageMMessage);
	}
}
