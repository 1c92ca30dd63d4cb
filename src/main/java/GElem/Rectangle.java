// Frame of a group selection (corners in any order).
package GElem;

public class Rectangle {
	public int x1, y1, x2, y2;
	public int layer;
	public boolean attached;
}
