// Common base of the typed lists: a Vector with the list calls the program uses.
package Lists;

import java.util.Vector;

public abstract class jcList<E> extends Vector<E> {

	public int getSize() {
		return size();
	}

	// the stored element, or null when out of range
	public E getItem(int i) {
		// Unlike elementAt, an out-of-range index gives null instead of throwing.
		if (i < 0 || i >= size()) return null;
		return elementAt(i);
	}

	public void addItem(E e) {
		addElement(e);
	}

	// removes item i; later items move down
	public void delItem(int i) {
		// An invalid index throws.
		removeElementAt(i);
	}

	// replaces item i
	public void addAsElement(int i, E e) {
		// This does not insert: i must already exist.
		setElementAt(e, i);
	}

	public void swapIX(int i, int j) {
		E t = elementAt(i);
		setElementAt(elementAt(j), i);
		setElementAt(t, j);
	}
}
