// Integer 2-D point: drawing coordinates, or row/column cells.
package GElem;

public class Point {
	public int x, y;

	public Point() {
	}

	public Point(int x, int y) {
		this.x = x;
		this.y = y;
	}
}
