// Filled or outlined shape in a library entry.
package GElem;

import Lists.PointList;

public class Polygon {
	public int layer;
	public boolean fillf;
	public PointList pl = new PointList();

	// copy with its own points
	public Polygon newcopy() {
		int i;
		Polygon p = new Polygon();
		p.layer = layer;
		p.fillf = fillf;
		for (i = 0; i < pl.getSize(); i++)
			p.pl.addItem(new Point(pl.getItem(i).x, pl.getItem(i).y));
		return p;
	}
}
