// One configured message: text (%n = argument n) and level (2 warning, 3 error).
package Structs;

/**
 * A plain holder; nothing here checks lvl or expands %n.
 */
public class ErrMsg {
	public String txt;
	public int lvl;
}
