// Menu item for one library entry: library file index and entry index.
package Misc;

import java.awt.MenuItem;

/**
 * Only the label is set here; callers fill in file and entry.
 */
public class jcClistItem extends MenuItem {
	public int file, entry;

	public jcClistItem(String label) {
		super(label);
	}
}
