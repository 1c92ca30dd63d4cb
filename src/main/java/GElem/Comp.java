// Placed component: a LibEntry plus position, rotation and local properties.
package GElem;

import Lists.LocalPinList;
import Lists.PropertyList;

public class Comp {
	public String name;
	public int x, y;
	public int rotation;
	public int layer;
	public boolean attached;
	public boolean groupatt;
	public LibEntry le;
	public LocalPinList lpl = new LocalPinList();
	public PropertyList props = new PropertyList();
	public MinMaxCoords mmc = new MinMaxCoords();

	// the first property of that name in pl, or null
	public static Property findProp(PropertyList pl, String n) {
		int i;
		if (pl == null) return null;
		for (i = 0; i < pl.getSize(); i++)
			if (n.equals(pl.getItem(i).name)) return pl.getItem(i);
		return null;
	}

	// text of the named property, local first, else library; null if none
	public String getPropValByName(String n) {
		Property p = findProp(props, n);
		if (p == null && le != null) p = findProp(le.props, n);
		if (p == null) return null;
		return p.ft.text;
	}

	// sets the local property, making a local copy of the library one if needed; non-zero if none
	public int setPropValByName(String n, String val) {
		Property p = findProp(props, n);
		if (p == null) {
			if (le != null) p = findProp(le.props, n);
			if (p == null) return 1;
			p = p.cloneDeep();
			props.addItem(p);
		}
		p.ft.text = val;
		return 0;
	}

	public boolean isLocalProp(Property p) {
		int i;
		for (i = 0; i < props.getSize(); i++)
			if (props.getItem(i) == p) return true;
		return false;
	}

	// copy with its own properties and bounding box; the LibEntry is shared
	public Comp cloneDeep() {
		int i;
		Comp c = new Comp();
		c.name = name;
		c.x = x;
		c.y = y;
		c.rotation = rotation;
		c.layer = layer;
		c.attached = attached;
		c.groupatt = groupatt;
		c.le = le;
		c.lpl = lpl;
		for (i = 0; i < props.getSize(); i++)
			c.props.addItem(props.getItem(i).cloneDeep());
		return c;
	}
}
