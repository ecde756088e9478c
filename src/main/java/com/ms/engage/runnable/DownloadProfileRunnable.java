/*
 * Downloads an image over HTTP on a background thread, or reuses bytes the listener already holds,
 * then decodes them into a downsampled Bitmap. All input and output pass through the listener: it
 * supplies the URL, target size and any cached bytes, and receives the thread, the raw bytes, the
 * Bitmap and numeric state codes. Interrupt checks between stages end the work early with a state
 * code that matches how far it got. The thread reference and the interrupt flag are cleared when
 * run returns.
 */
package com.ms.engage.runnable;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Process;
import android.util.Log;

import com.ms.engage.Engage;
import com.ms.engage.utils.Constants;
import com.ms.engage.widget.LinkifyWithMangoApps;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

import ms.imfusion.listener.ITaskRunnableStateListener;

public class DownloadProfileRunnable implements Runnable
{

	final ITaskRunnableStateListener listener;

	public DownloadProfileRunnable(ITaskRunnableStateListener listener)
	{
		this.listener = listener;
	}

	@Override
	public void run()
	{
		// Registers the running thread with the listener before any work, so it is known while run
		// executes; the finally block sets it back to null.
		listener.setThread(Thread.currentThread());

		Process
				.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
		InputStream in = null;

		byte[] buffer = listener.getByteBuffer();
		Bitmap bm = null;
		try
		{
			if (Thread.interrupted())
				throw new InterruptedException();

			// Bytes already held by the listener skip the download and go straight to decoding.
			if (buffer == null)
			{
				listener.handleThreadState(listener, 11);

				try
				{
					final HttpURLConnection con;
					con = (HttpURLConnection) listener.getImageURL()
							.openConnection();
					String url = listener.getImageURL().toString();
					// Only https URLs on the app's own host containing "/media" are sent the
					// session cookie.
					if (url.contains("/media") && url.startsWith("https://") && LinkifyWithMangoApps.isEngageHost(url))
					{
						String auth = "_felix_session_id=" + Engage.sessionId;
						con.setRequestProperty("Cookie", auth);
					}
					con.setRequestProperty(
							"User-Agent", Constants.USER_AGENT);

					if (Thread.interrupted())
						throw new InterruptedException();

					in = con.getInputStream();

					if (Thread.interrupted())
						throw new InterruptedException();

					final int expectedLength = con.getContentLength();
					int bytesRead = 0;
					int readThisTime = 0;
					final int incrementSize = 2048;
					int bufferLength = incrementSize;
					byte[] readBuffer = new byte[bufferLength];
					// Grows the read buffer by 2048 bytes whenever it is full; a 5000-byte body
					// grows the array from 2048 to 4096 to 6144 bytes with 5000 read, and those
					// 5000 are then copied into an exact-size buffer.
					while (true)
					{
						if (bufferLength - bytesRead == 0)
						{
							bufferLength += incrementSize;
							byte[] newBuffer = new byte[bufferLength];
							System.arraycopy(readBuffer, 0, newBuffer, 0,
									readBuffer.length);
							readBuffer = newBuffer;
						}
						readThisTime = in.read(readBuffer, bytesRead,
								bufferLength - bytesRead);
						if (readThisTime < 0)
							break;
						bytesRead += readThisTime;

						if (Thread.interrupted())
							throw new InterruptedException();

					}
					buffer = new byte[bytesRead];
					System.arraycopy(readBuffer, 0, buffer, 0, bytesRead);

					if (Thread.interrupted())
						throw new InterruptedException();

				}
				catch (final IOException ioe)
				{
					// On an I/O failure buffer is never assigned and stays null, so the check
					// below reports state 10 and returns.
					ioe.printStackTrace();
					bm = null;
				}
				finally
				{
					if (in != null)
					{
						try
						{
							in.close();
						}
						catch (final Exception closeException)
						{
						}
					}
				}
			}

			// download failed
			if (buffer == null)
			{
				listener.handleThreadState(listener, 10);
				return;
			}

			listener.setByteBuffer(buffer);

			listener.handleThreadState(listener, 5);
			final BitmapFactory.Options opts = new BitmapFactory.Options();
			// Target size is capped at 300 pixels per side.
			final int imageWidth = listener.getTargetWidth() > 300 ? 300
					: listener.getTargetWidth();
			final int imageHeight = listener.getTargetHeight() > 300 ? 300
					: listener.getTargetHeight();
			if (Thread.interrupted())
			{
				if (buffer != null)
				{
					listener.handleThreadState(
							listener, 6);
					return;

				}

				listener.handleThreadState(listener, 10);
				return;
			}

			// This pass only reads the image dimensions into opts and allocates no pixels.
			opts.inJustDecodeBounds = true;
			opts.inMutable = true;
			BitmapFactory.decodeByteArray(buffer, 0,
					buffer.length, opts);
			int scalex = opts.outHeight / imageHeight;
			int scaley = opts.outWidth / imageWidth;
			int s = 1;
			// Doubles the sample size while halving once more still leaves both sides at or above
			// the target; for a 1200x900 image and a 300x300 target, s becomes 2 because 900/2/2 =
			// 225 falls below 300.
			while (true)
			{
				if (opts.outWidth / s / 2 < imageWidth)
					break;
				if (opts.outHeight / s / 2 < imageHeight)
					break;
				s *= 2;
			}
			if (s > 1)
				opts.inSampleSize = s;
			if (Thread.interrupted())
			{
				listener.handleThreadState(listener, 6);
				return;
			}

			opts.inJustDecodeBounds = false;

			bm = null;
			// Runs two decode passes; a Throwable such as OutOfMemoryError is logged and followed
			// by a GC request and a 250 ms pause, and an interrupt before or during that pause
			// ends the loop.
			for (int retry = 0; retry < 2; retry++)
			{
				try
				{
					bm = BitmapFactory.decodeByteArray(buffer, 0,
							buffer.length, opts);
				}
				catch (final Throwable ex)
				{
					Log.e(
							"DownloadProfileRunnable",
							"Out of memory in decode stage. Throttling.");
					System.gc();
					if (Thread.interrupted())
						break;
					try
					{
						Thread.sleep(250);
					}
					catch (final InterruptedException ie)
					{
						break;
					}
				}
			}
			if (bm == null)
			{
				listener.handleThreadState(
						listener, 6);
				return;
			}
			listener.setImage(bm);
			listener.handleThreadState(listener, 7);
		}
		catch (final Throwable ex)
		{
			// Any exception, including an InterruptedException from the checks above, is reported
			// by how far the work got: no bytes, bytes but no Bitmap, or a finished Bitmap; Errors
			// are rethrown after the report.
			if (buffer == null)
			{
				listener.handleThreadState(listener, 10);
			}
			else if (bm == null)
			{
				listener.handleThreadState(
						listener, 6);
			}
			else
			{
				listener.setImage(bm);
				listener.handleThreadState(
						listener, 7);
			}
			if (ex instanceof Error)
				throw (Error) ex;
		}
		finally
		{
			listener.setThread(null);
			// Clears any pending interrupt so the flag does not remain set on this thread after
			// run returns.
			Thread.interrupted();
		}
	}
}
