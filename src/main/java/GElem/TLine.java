// One stroke of a font glyph.
package GElem;

public class TLine {
	public int x1, y1, x2, y2;
}
