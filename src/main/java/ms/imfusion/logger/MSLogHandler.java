package ms.imfusion.logger;

import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Logs user actions, and keeps them in a queue for MSLogger to write out while it runs.
 */
public class MSLogHandler
{
	private static final LoggerQ queue = new LoggerQ();

	public static void userAction(String tag, String message)
	{
		Log.d(tag, message);
		if (MSLogger.logger != null)
		{
			String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
			synchronized (queue)
			{
				queue.add(time + " " + tag + ": " + message);
			}
		}
	}

	/**
	 * @return the oldest queued message, or "" when there is none
	 */
	public static String lookup()
	{
		synchronized (queue)
		{
			String str = queue.peek();
			return str == null ? "" : str;
		}
	}

	public static void removeLookup(String str)
	{
		synchronized (queue)
		{
			queue.remove(str);
		}
	}
}
