// Line, arc or circle in a library entry.
package GElem;

public class CLine {
	public int x1, y1, x2, y2, x3, y3;
	public int layer, width;
	public boolean Af;	// arc or circle through the 3 points
	public int attached;	// bits 1,2,4 points 1..3, 8 circle being grown

	public CLine newcopy() {
		CLine c = new CLine();
		c.x1 = x1; c.y1 = y1;
		c.x2 = x2; c.y2 = y2;
		c.x3 = x3; c.y3 = y3;
		c.layer = layer;
		c.width = width;
		c.Af = Af;
		c.attached = attached;
		return c;
	}
}
