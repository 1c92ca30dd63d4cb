// A named value on a component or library entry.
package GElem;

public class Property {
	public String name;
	public int x, y;
	public boolean attached;
	public FText ft;

	// copy with its own FText
	public Property cloneDeep() {
		Property p = new Property();
		p.name = name;
		p.x = x;
		p.y = y;
		p.attached = attached;
		if (ft != null) p.ft = ft.copy();
		return p;
	}

	public Property newcopy() {
		return cloneDeep();
	}
}
