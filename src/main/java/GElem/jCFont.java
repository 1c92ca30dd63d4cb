// Stroke font: character cell and one line list per character code.
package GElem;

import Lists.TLineList;

public class jCFont {
	public int left, right, up, down;
	public TLineList[] cdef = new TLineList[256];
}
