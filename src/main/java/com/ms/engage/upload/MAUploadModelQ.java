/*
 * A Vector-backed queue of MAUploadModel items that implements the raw Queue interface. Most
 * lookups go by each model's numeric id or its modelId, or pick the first model with a given
 * status in insertion order. Vector methods are synchronized one call at a time, and iterating
 * while another thread changes the list can still fail. Several Queue methods do nothing here:
 * removeAll, retainAll, containsAll and offer return false, and element and poll return null.
 */
package com.ms.engage.upload;

import android.util.Log;

import java.util.Collection;
import java.util.Iterator;
import java.util.Queue;
import java.util.Vector;

public class MAUploadModelQ implements Queue{
	
	public Vector queue = new Vector();
	/**
	 * Public lock object for callers to synchronize on; no method in this class takes it.
	 */
	public final Object modelLock = new Object();	
	public boolean removeAll(Collection c) {
		return false;
	}
	public boolean retainAll(Collection c) {
		return false;
	}
	public boolean containsAll(Collection c) {
		return false;
	}
	
	public boolean add(Object e) {
		// Casts to MAUploadModel, so any other type throws ClassCastException, and null returns
		// false.
		return add((MAUploadModel) e);
	}
	
	public boolean add(MAUploadModel e) {
		if (e != null){
			queue.add(e);
			return true;
		}
		return false;
	}
	
	public boolean addAll(Collection collection) {
		if (collection != null){
			// Unlike add, the items are not type-checked, so later casts in lookups fail on
			// anything that is not an MAUploadModel.
			queue.addAll(collection);
			return true;
		}
		return false;
	}
	
	public void clear() {
		queue.clear();
	}
	
	public boolean contains(Object o) {
		if (o != null) {
			MAUploadModel cn = (MAUploadModel) o;
			for (int i = 0, size = queue.size(); i < size; i++) {
				// Equality is by the id given at construction, not by reference or modelId.
				if (cn.id == ((MAUploadModel) queue.get(i)).id ){
					return true;
				}
			}
		}
		return false;
	}
	
	public boolean containsModel(Object o) {
		if (o != null) {
			MAUploadModel cn = (MAUploadModel) o;
			for (int i = 0, size = queue.size(); i < size; i++) {
				if (cn.id == ((MAUploadModel) queue.get(i)).id ){
					return true;
				}
			}
		}
		
		return false;
	}
	public MAUploadModel getModelById(String modelId) {
		for (int i = 0, size = queue.size(); i < size; i++) {
			// Throws on a null modelId argument; queued models whose modelId is null simply never
			// match.
			if (modelId.equals(((MAUploadModel) queue.get(i)).modelId) ){
				return (MAUploadModel) queue.get(i);
			}
		}
		return null;		
	}
	
	/**
	 * Returns the first PICKED_UP model in insertion order, logging each model it visits, or null
	 * when none is picked up.
	 */
	public MAUploadModel getPickedModel() {
		Iterator it = this.iterator();
		while (it.hasNext()) {
			MAUploadModel m = (MAUploadModel)it.next();
			Log.d("MAUploadModelQ", "queued data model: "+m.toString() + " , thread status: "+m.status );
			if(m.status == MAUploadModel.PICKED_UP){
				Log.d("MAUploadModelQ", "return model: "+m.toString());
				return m;
			}
		}
		return null;
	}
	
	public boolean isEmpty() {
		return queue.isEmpty();
	}
	/**
	 * Despite returning a model, this finds the first model still WAITING, or null if there is
	 * none.
	 */
	public MAUploadModel isSomethingInQueue() {
		Iterator it = this.iterator();
		while (it.hasNext()) {
			MAUploadModel m = (MAUploadModel)it.next();
			Log.d("MAUploadModelQ", "queued data model: "+m.toString() + " , thread status: "+m.status );
			if(m.status == MAUploadModel.WAITING){
				Log.d("MAUploadModelQ", "return model: "+m.toString());
				return m;
			}
		}
		return null;
	}
	
	public Iterator iterator() {
		return queue.iterator();
	}
	
	public Object[] toArray(Object[] a) {
		// The argument array is ignored, and a new Object[] is always returned.
		return queue.toArray();
	}
	public boolean offer(Object o) {
		return offer((MAUploadModel) o);
	}
	public boolean offer(MAUploadModel o) {
		return false;
	}
	
	public MAUploadModel peek() {
		if (queue.size()>0) {
			return (MAUploadModel) queue.elementAt(0);
		} else {
			return null;
		}
	}

	/**
	 * Removes only the first model whose id matches, then stops.
	 */
	public boolean remove(Object o) {
		if (o != null) {
			MAUploadModel cn = (MAUploadModel) o;
			for (int i = 0, size = queue.size(); i < size; i++) {
				if (cn.id == ((MAUploadModel) queue.get(i)).id) {
					queue.remove(i);
					return true;
				}
			}
		}
		return false;
	}
	
	public int size() {
		return queue.size();
	}

	public Object[] toArray() {
		return queue.toArray();
	}
	
	public MAUploadModel element() {
		return null;
	}
	
	public MAUploadModel poll() {
		return null;
	}
	
	/**
	 * Removes and returns the head, or returns null when empty instead of throwing as
	 * Queue.remove() normally does.
	 */
	public MAUploadModel remove() {
		if (queue.size() > 0) {
			return (MAUploadModel) queue.remove(0);
		} else {
			return null;
		}
	}
	
	public String toString() {
		// Returns the default Object text, not the queued contents.
		return super.toString();
	}

}
