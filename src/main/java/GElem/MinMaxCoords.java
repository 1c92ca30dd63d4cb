// Bounding-box collector for measuring draw passes.
package GElem;

public class MinMaxCoords {
	public int minx, maxx, miny, maxy;
	public boolean valid = false;

	// grows the box to the point; the first point sets all bounds
	public void check(int x, int y) {
		if (!valid) {
			minx = maxx = x;
			miny = maxy = y;
			valid = true;
			return;
		}
		if (x < minx) minx = x;
		if (x > maxx) maxx = x;
		if (y < miny) miny = y;
		if (y > maxy) maxy = y;
	}
}
