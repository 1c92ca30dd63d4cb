// Menu item for a configured command or macro.
package Misc;

import java.awt.MenuItem;

/**
 * A plain MenuItem with extra fields; the constructor sets only the label.
 */
public class jCadMenuItem extends MenuItem {
	public int cmd;
	public String cmdstr;
	public char type;

	public jCadMenuItem(String label) {
		super(label);
	}
}
