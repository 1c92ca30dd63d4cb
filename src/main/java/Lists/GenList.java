// Untyped list with a read cursor (search results, groups of component lists).
package Lists;

import java.util.Vector;

public class GenList extends Vector<Object> {
	/**
	 * Only addItem, delItem and clear update this copy; other Vector calls leave it stale.
	 */
	public int size;	// item count
	int next;

	public int getSize() {
		return size();
	}

	public void addItem(Object o) {
		addElement(o);
		size = size();
	}

	public void delItem(int i) {
		removeElementAt(i);
		size = size();
	}

	public void swapIX(int i, int j) {
		Object t = elementAt(i);
		setElementAt(elementAt(j), i);
		setElementAt(t, j);
	}

	// empties the list and resets the cursor
	public void clear() {
		super.clear();
		size = 0;
		next = 0;
	}

	/**
	 * Compares with size(), so it never relies on the cached field.
	 */
	public boolean moreItems() {
		return next < size();
	}

	// next item, advancing the cursor
	public Object getNext() {
		// Past the end this throws, so check moreItems first.
		return elementAt(next++);
	}
}
