// List of library entries.
package Lists;

import GElem.LibEntry;

public class LibEntryList extends jcList<LibEntry> {

	// index of the entry (by identity), -1 if absent
	public int getIX(LibEntry le) {
		int i;
		for (i = 0; i < size(); i++)
			if (elementAt(i) == le) return i;
		return -1;
	}
}
