// Open signal ends and unconnected pins, for display.
package GElem;

import Lists.PointList;

public class NoConnects {
	public boolean show;
	public PointList pins = new PointList();
	public PointList spl = new PointList();

	public void clear() {
		pins.clear();
		spl.clear();
	}
}
