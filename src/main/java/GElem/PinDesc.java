// One pin of a library entry.
package GElem;

import Wins.jCadCanvasWin;
import Lists.PropertyList;

public class PinDesc {
	public int x, y;
	public LFText lft;
	public PropertyList props;

	public PinDesc() {
		lft = new LFText();
		props = new PropertyList();
	}

	// pin at x,y with its label there
	public PinDesc(jCadCanvasWin w, int x, int y, String name) {
		this.x = x;
		this.y = y;
		lft = new LFText(w, x, y, name);
		props = new PropertyList();
	}

	// copy with its own label and properties
	public PinDesc newcopy() {
		int i;
		PinDesc p = new PinDesc();
		p.x = x;
		p.y = y;
		p.lft = lft.newcopy();
		for (i = 0; i < props.getSize(); i++)
			p.props.addItem(props.getItem(i).newcopy());
		return p;
	}
}
