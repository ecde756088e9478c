/*
 * Holds ThreadModel objects in a public Vector and exposes them through the Queue interface: add
 * appends at the tail, remove and peek take the head, and add with an index inserts anywhere. Null
 * models and null collections are refused with false instead of being stored. contains,
 * containsModel and remove(Object) match models by their id field rather than by equals.
 * containsAttachment compares the name and url of gallery attachments carried in each queued
 * model's transaction, and isSomethingInQueue returns the first model whose status is -1.
 */
package com.ms.engage.Cache;

import android.util.Log;

import com.ms.engage.model.ThreadModel;
import com.ms.engage.model.Transaction;

import java.util.Collection;
import java.util.Iterator;
import java.util.Queue;
import java.util.Vector;

public class ThreadModelQ implements Queue {
	public ThreadModel latestPickedUpModel;
	public final Object modelLock = new Object();
	public Vector queue;

	public ThreadModelQ() {
		queue = new Vector();
	}

	@Override
	public boolean add(Object o) {
		// The cast runs before delegating, so a non-ThreadModel argument throws
		// ClassCastException, while null reaches the typed overload and returns false.
		return add((ThreadModel) o);
	}

	public boolean add(ThreadModel model) {
		if (model != null) {
			queue.add(model);
			return true;
		}

		return false;

	}

	/**
	 *
	 * @param index
	 *            the index at which the model is inserted in the queue
	 * @param obj
	 *            the model to insert
	 * @return true if the model was inserted, false if it was null
	 */

	public boolean add(int index, ThreadModel obj) {
		if (obj != null) {
			// Vector accepts indexes from 0 through size() here; any other index throws
			// ArrayIndexOutOfBoundsException.
			queue.add(index, obj);
			return true;
		} else
			return false;
	}

	public boolean addAll(Collection collection) {
		if (collection != null) {
			// Appends in the collection's iteration order; an empty collection still returns true.
			queue.addAll(collection);
			return true;
		}

		return false;
	}

	public ThreadModel remove() {
		ThreadModel returnObj = null;
		if (queue.size() > 0) {
			// Removing index 0 shifts every remaining element down one place; an empty queue
			// yields null instead of throwing.
			returnObj = (ThreadModel) queue.remove(0);
		}
		return returnObj;
	}

	public void clear() {

		queue.clear();
	}

	public void clearAllTransactions() {
		Log.d("ThreadModelQ", "clearAllTransaction() - BEGIN");
		queue.clear();
		Log.d("ThreadModelQ", "clearAllTransaction() - END");
	}

	public void clearAllTransactionsButFirst() {
		Log.d("ThreadModelQ",
				"clearAlltransactionsButFirst() - BEGIN");
		// Removes from the tail so that the head, the element remove and peek return, survives; a
		// queue of 0 or 1 elements is left unchanged.
		while (queue.size() > 1) {
			queue.remove(queue.size() - 1);
		}
		Log.d("ThreadModelQ", "clearAlltransactionsButFirst() - END");
	}

	public boolean contains(Object comparable) {
		boolean returnValue = false;
		if (comparable != null) {
			ThreadModel obj = (ThreadModel) comparable;
			int transactionCount = queue.size();
			for (int i = 0; i < transactionCount; i++) {
				ThreadModel obj2 = (ThreadModel) queue.get(i);

				// Matching by id means a different instance with the same id counts as present.
				if (obj.id == obj2.id) {
					returnValue = true;
					break;
				}
			}
		}
		return returnValue;
	}

	public boolean containsAttachment(Object comparable) {
		boolean returnValue = false;
		if (comparable != null) {
			Attachment obj = (Attachment) comparable;
			int transactionCount = queue.size();
			for (int i = 0; i < transactionCount; i++) {
				// Only transactions whose extraInfo is a CustomGalleryItem are compared; every
				// queued model needs a non-null transaction for this check to run.
				if (((ThreadModel) queue.get(i)).getTransaction().extraInfo != null &&
						((((ThreadModel) queue.get(i)).getTransaction().extraInfo instanceof CustomGalleryItem))) {
					Attachment tempattach = ((CustomGalleryItem) ((ThreadModel) queue.get(i)).getTransaction().extraInfo).attachmemt;
					// Both name and url must match, and the argument's name and url must be
					// non-null because equals is called on them.
					if (obj.name.equals(tempattach.name) && obj.url.equals(tempattach.url)) {
						returnValue = true;
						break;
					}
				}
			}
		}
		return returnValue;
	}

	public ThreadModel get(int index) {
		ThreadModel obj = null;
		if (queue != null) {
			// An index outside 0 to size()-1 throws from Vector.get.
			obj = (ThreadModel) queue.get(index);
		}
		return obj;
	}

	public ThreadModel getFirstChatModel() {
		// Returns null for an empty queue or a null head instead of throwing.
		if (queue != null && !queue.isEmpty() && queue.get(0) != null)
			return (ThreadModel) queue.get(0);
		else
			return null;
	}

	public boolean isEmpty() {
		return queue.isEmpty();
	}

	public ThreadModel isSomethingInQueue() {
		for (int i = 0; i < queue.size(); i++) {
			ThreadModel model = (ThreadModel) queue.get(i);
			Log.d("", new StringBuilder("queued data model: ").append(model.toString())
					.append(" , thread status: ").append(model.status).append("").toString());
			// The scan stops at the first model with status -1, so a model queued earlier wins
			// over later ones with the same status.
			if (model.status == -1) {
				Log.d("", new StringBuilder("return model: ").append(model.toString()).toString());
				return model;
			}
		}
		return null;
	}

	public Iterator iterator() {
		return queue.iterator();
	}

	@Override
	public boolean offer(Object o) {
		return offer((ThreadModel) o);
	}

	public boolean offer(ThreadModel model) {
		return false;
	}

	public ThreadModel peek() {
		ThreadModel obj = null;
		if (queue.size() > 0) {
			obj = (ThreadModel) queue.elementAt(0);
		}
		return obj;
	}

	public ThreadModel poll() {
		return null;
	}

	public boolean remove(Object o) {
		if (o != null) {
			ThreadModel obj = (ThreadModel) o;
			int transactionCount = queue.size();
			for (int i = 0; i < transactionCount; i++) {
				ThreadModel obj2 = (ThreadModel) queue.get(i);
				// Only the first model with a matching id is removed, and returning at once keeps
				// the loop from using the count taken before the removal.
				if (obj.id == obj2.id) {
					queue.remove(i);
					return true;

				}

			}
		}
		return false;
	}

	public boolean removeAll(Collection collection) {
		return false;
	}

	@Override
	public boolean retainAll(Collection collection) {
		return false;
	}

	public boolean containsAll(Collection collection) {
		return false;
	}

	public ThreadModel element() {
		return null;
	}
	public boolean containsModel(Object modelToSearch) {
		boolean returnValue = false;
		if(modelToSearch != null){
			ThreadModel objt = (ThreadModel) modelToSearch;
			int threadCount = queue.size();
			for(int i=0;i<threadCount;i++)
			{
				ThreadModel objt2 = (ThreadModel) queue.get(i);
				if (objt.id == objt2.id) {
					returnValue = true;
					break;
				}

			}

		}

		return returnValue;
	}

	public int size() {
		return queue.size();
	}

	public Object[] toArray() {
		return queue.toArray();
	}

	public Object[] toArray(Object[] array) {
		return queue.toArray(array);
	}

	public String toString() {
		// Gives Object's default text, the class name and hash, not the queued contents.
		return super.toString();
	}
}
