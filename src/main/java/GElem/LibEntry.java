// One library component (symbol or footprint).
package GElem;

import Lists.CLineList;
import Lists.LFTextList;
import Lists.PinDescList;
import Lists.PropertyList;
import Lists.PolygonList;

public class LibEntry {
	public String name;
	public CLineList clines = new CLineList();
	public LFTextList lftexts = new LFTextList();
	public PinDescList pdescs = new PinDescList();
	public PropertyList props = new PropertyList();
	public PolygonList polys = new PolygonList();
}
