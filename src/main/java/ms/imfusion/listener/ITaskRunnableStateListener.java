package ms.imfusion.listener;

import android.graphics.Bitmap;

import java.net.URL;

/**
 * The task that a runnable works for: the runnable reports its state (handleThreadState) and
 * reads or hands back its data through it.
 */
public interface ITaskRunnableStateListener
{
	public void setThread(Thread thread);

	public void handleThreadState(Object runtask, int state);

	public byte[] getByteBuffer();

	public void setByteBuffer(byte[] byteBuffer);

	public URL getImageURL();

	public int getTargetWidth();

	public int getTargetHeight();

	public void setImage(Bitmap image);
}
