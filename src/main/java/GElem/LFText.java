// Text in a library entry (component text or pin label).
package GElem;

import Wins.jCadCanvasWin;

public class LFText {
	public int x, y;
	public FText ft;
	public boolean attached;

	public LFText() {
		ft = new FText();
	}

	public LFText(jCadCanvasWin w, int x, int y, String s) {
		this.x = x;
		this.y = y;
		ft = new FText(w, s);
	}

	// copy with its own FText
	public LFText newcopy() {
		LFText t = new LFText();
		t.x = x;
		t.y = y;
		t.attached = attached;
		t.ft = ft.copy();
		return t;
	}
}
