/*
 * Holds a queue of Transaction objects in a Vector. add and addAll append at the end, while peek
 * reads and remove() takes from the front, so transactions leave in the order they arrived. Lookup
 * and removal by object match on transaction id rather than object identity.
 */
package com.ms.engage.Cache;

import com.ms.engage.model.Transaction;

import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

import ms.imfusion.comm.MTransaction;

public class PushQ {
	private static Vector transactions;

	public PushQ() {
		transactions = new Vector();

	}

	/**
	 * A null transaction is rejected with false instead of being queued.
	 */
	public boolean add(Transaction transaction) {
		if (transaction != null) {
			transactions.add(transaction);
			return true;
		} else {
			return false;
		}
	}

	public boolean addAll(Collection collection) {
		if (collection != null) {
			transactions.addAll(collection);
			return true;
		} else {
			return false;
		}

	}

	public void clear() {
		synchronized (Cache.colleaguesLock) {
			transactions.clear();
		}
	}


	/**
	 * Scans while holding Cache.colleaguesLock and matches by id. The argument is cast to
	 * Transaction, so any other type throws ClassCastException.
	 */
	public boolean contains(Object object) {
		if (object != null) {
			MTransaction trans = (Transaction)object;
			synchronized(Cache.colleaguesLock)
			{
				int size = transactions.size();
				for (int i = 0;i < size; i++)
				{
					if (trans.id == ((Transaction)transactions.get(i)).id)
					{
						return true;
					}
				}
			}
		}
		return false;
	}

	
	/**
	 * An index at or above the size returns null; a negative index still throws.
	 */
	public Transaction elementAt(int i) {
		synchronized (transactions) {
			if (i <transactions.size())
			{
				return (Transaction) transactions.get(i);
			}
		}
		return null;
	}

	public boolean isEmpty() {
		return transactions.isEmpty();
	}


	/**
	 * Returns the head without removing it, or null when the queue is empty.
	 */
	public Transaction peek() {
		synchronized (transactions) {
			if (transactions.size() > 0)
			{
				return (Transaction) transactions.elementAt(0);
			}
		}
		return null;
	}

	/**
	 * Removes only the first transaction whose id matches, and reports whether one was found.
	 */
	public boolean remove(Object object) {
		if (object != null) {
			MTransaction trans = (Transaction)object;
			synchronized (Cache.colleaguesLock) {
				for (int i = 0; i <transactions.size(); i++)
				{
					if (trans.id == ((Transaction)transactions.get(i)).id)
					{
						transactions.remove(i);
						return true;
					}
				}
			}
		}
		return false;
	}

	public int size() {
		return transactions.size();
	}

	public Object[] toArray() {
		return transactions.toArray();
	}

	public Object[] toArray(Object[] array) {
		return transactions.toArray(new Transaction[0]);
	}
	
	/**
	 * Takes the head under Cache.colleaguesLock, and returns null on an empty queue.
	 */
	public Transaction remove()
	{
		synchronized (Cache.colleaguesLock)
        {
            if (transactions.size() > 0)
            {
                return (Transaction) transactions.remove(0);
            }
        }
		return null;
	}

	/* The methods below are not supported and do nothing */
	public boolean containsAll(Collection collection) {
		return false;
	}

	public Transaction element() {
		return null;
	}

	public Iterator iterator() {
		return null;
	}

	public boolean offer(Transaction transaction) {
		return false;
	}

	public Transaction poll() {
		return null;
	}

	public boolean removeAll(Collection c) {
		return false;
	}

	public boolean retainAll(Collection c) {
		return false;
	}
}
