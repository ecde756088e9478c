/*
 * Backs a string FIFO with a Vector. add appends to the tail, peek reads the head and remove()
 * takes it off. On an empty queue, peek and remove() return an empty string rather than null.
 * remove(Object) deletes the first entry that matches ignoring case.
 */
package ms.imfusion.logger;

import java.util.Collection;
import java.util.Iterator;
import java.util.Queue;
import java.util.Vector;

public class LoggerQ implements Queue {

	private Vector queue = new Vector();
	
	@Override
	public boolean add(Object object) {
		// Casts to String, so an argument of any other type throws ClassCastException; a null
		// passes the cast and is rejected by add(String).
		return add((String)object);
	}
	
	public boolean add(String obj) {
		if(obj != null) {
			queue.add(obj);
			return true;
		}
		return false;
	}

	@Override
	public boolean addAll(Collection collection) {
		if(collection != null) {
			// Elements go straight into the Vector without the null and String checks that
			// add(String) applies.
			queue.addAll(collection);
			return true;
		}
		return false;
	}

	@Override
	public void clear() {
		queue.clear();
	}

	@Override
	public boolean contains(Object object) {
		return false;
	}

	@Override
	public boolean containsAll(Collection collection) {
		return false;
	}

	@Override
	public String element() {
		return null;
	}

	@Override
	public boolean isEmpty() {
		return queue.isEmpty();
	}

	@Override
	public Iterator iterator() {
		return null;
	}

	@Override
	public boolean offer(Object object) {
		return offer((String)object);
	}
	
	public boolean offer(String object) {
		return false;
	}


	@Override
	public String peek() {
		if(queue.size() > 0) {
			return (String)queue.elementAt(0);
		}
		// An empty queue gives "" instead of null, so callers test length() rather than null.
		return "";
	}

	@Override
	public String poll() {
		return null;
	}

	@Override
	public boolean remove(Object object) {
		if(object != null) {
			String str = (String)object;
			int count = queue.size();
			// count is read once; the loop returns right after its single removal, so the shrunken
			// size never matters.
			for(int i = 0; i < count; i++) {
				if(str.equalsIgnoreCase((String)queue.get(i))) {
					queue.remove(i);
					return true;
				}
			}
		}
		return false;
	}
	
	@Override
	public String remove() {
		if(queue.size() > 0) {
			return (String)queue.remove(0);
		}
		return "";
	}

	@Override
	public boolean removeAll(Collection collection) {
		return false;
	}

	@Override
	public boolean retainAll(Collection collection) {
		return false;
	}

	@Override
	public int size() {
		return queue.size();
	}

	@Override
	public Object[] toArray() {
		return null;
	}

	@Override
	public Object[] toArray(Object[] array) {
		return null;
	}

}
