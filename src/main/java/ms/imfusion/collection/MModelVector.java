package ms.imfusion.collection;

import java.util.Collection;
import java.util.Vector;

import ms.imfusion.model.MModel;

/**
 * A Vector of models that can also find and remove a model by its id.
 */
public class MModelVector extends Vector
{
	public MModelVector()
	{
		super();
	}

	public MModelVector(int capacity)
	{
		super(capacity);
	}

	public MModelVector(Collection collection)
	{
		super(collection);
	}

	/**
	 * @return the first model whose id equals the given id, or null
	 */
	public synchronized MModel getElement(String id)
	{
		int index = indexOfId(id);
		return index == -1 ? null : (MModel) elementAt(index);
	}

	/**
	 * Removes the first model whose id equals the given id.
	 * @return the removed model, or null when none has that id
	 */
	public synchronized MModel remove(String id)
	{
		int index = indexOfId(id);
		return index == -1 ? null : (MModel) remove(index);
	}

	private int indexOfId(String id)
	{
		if (id == null)
			return -1;
		for (int i = 0; i < elementCount; i++)
		{
			Object o = elementData[i];
			if (o instanceof MModel && id.equals(((MModel) o).id))
				return i;
		}
		return -1;
	}
}
