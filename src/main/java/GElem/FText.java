// One text item: text, font, justification, layer and rotation.
package GElem;

import Wins.jCadCanvasWin;

public class FText {
	public String text;
	public int font;
	public char just;
	public int layer;
	public int rotation;

	public FText() {
	}

	// new text in the window's current font, justification and layer, unrotated
	public FText(jCadCanvasWin w, String s) {
		text = s;
		font = w.current_font;
		just = w.current_just;
		layer = w.current_layer;
		rotation = 1;
	}

	FText copy() {
		FText t = new FText();
		t.text = text;
		t.font = font;
		t.just = just;
		t.layer = layer;
		t.rotation = rotation;
		return t;
	}
}
