// Scale and offset of a drawing on a device (zoom factor, float zoom, origin shift).
package Draw;

public class jcIntGraphScale {
	int zoom_factor;
	float fzoom_factor;
	boolean use_float;
	int xAddDist;
	int yAddDist;
}
