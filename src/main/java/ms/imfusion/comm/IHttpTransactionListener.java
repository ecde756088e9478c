package ms.imfusion.comm;

/**
 * Told when the answer of a transaction has arrived (or its failure is known).
 */
public interface IHttpTransactionListener
{
	public void gotResponse(MTransaction transaction);
}
