/*
 * A first-in, first-out list of pending image downloads held in a Vector. add casts each item to
 * Downloadable, so any other type throws ClassCastException, while addAll adds without a cast.
 * peek reads index 0 and remove() takes index 0, and both return null when the list is empty.
 * contains, removeAll, size and toArray pass straight to the Vector.
 */
package com.ms.engage.profileImageDownloader;

import java.util.Collection;
import java.util.Iterator;
import java.util.Queue;
import java.util.Vector;

public class DownloadImageQueue implements Queue{

	Vector items = new Vector();

	@Override
	public boolean add(Object item) {
		return items.add((Downloadable) item);
	}

	@Override
	public boolean addAll(Collection collection) {
		return items.addAll(collection);
	}

	@Override
	public void clear() {

		items.clear();
	}

	@Override
	public boolean contains(Object object) {
		return items.contains(object);
	}

	@Override
	public boolean containsAll(Collection collection) {
		return items.containsAll(collection);
	}

	@Override
	public boolean isEmpty() {
		return items.isEmpty();
	}

	@Override
	public Iterator iterator() {
		return null;
	}

	@Override
	public boolean remove(Object object) {
		return items.remove(object);
	}

	@Override
	public boolean removeAll(Collection collection) {
		return items.removeAll(collection);
	}

	@Override
	public boolean retainAll(Collection collection) {
		return false;
	}

	@Override
	public int size() {
		return items.size();
	}

	@Override
	public Object[] toArray() {
		return items.toArray();
	}

	@Override
	public Object[] toArray(Object[] array) {
		return items.toArray(array);
	}

	@Override
	public boolean offer(Object item) {
		return false;
	}

	/**
	 * The size check comes first, so an empty queue yields null instead of the exception that
	 * Vector.remove(0) would throw.
	 */
	@Override
	public Object remove() {
		
		if(items!=null && items.size()>0){
			return items.remove(0);
		}else{
			return null;
		}
	}

	@Override
	public Object poll() {
		return null;
	}

	@Override
	public Object element() {
		return null;
	}

	@Override
	public Object peek() {
		if(items!=null && items.size()>0){
			return items.get(0);
		}else{
			return null;
		}
	}

}
