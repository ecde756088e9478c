package ms.imfusion.exception;

/**
 * Checked exception of the base library.
 */
public class MSException extends Exception
{
	public MSException(String message)
	{
		super(message);
	}
}
