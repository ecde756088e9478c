package ms.imfusion.comm;

/**
 * Told after the cache was updated from the answer of a transaction.
 */
public interface ICacheModifiedListener
{
	public MResponse cacheModified(MTransaction transaction);
}
