// One menu entry from the configuration: command, macro or submenu.
package Lists;

public class jCadMenuListItem {
	public int mask;
	/**
	 * The list field is used by 'T' submenus; cmd and cmdstr by the others.
	 */
	public char type;	// 'A' command, 'M' macro, 'T' submenu
	public String text;
	public int cmd;
	public String cmdstr;
	public jCadMenuList list;
}
