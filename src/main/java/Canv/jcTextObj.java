// One cell of the text grids drawn by jCadTextCanvas for the options and property list windows.
package Canv;

public class jcTextObj {
	public int ref1, ref2, ref3;	// the owner's references
	public boolean infocus;
	public boolean editable;
	public boolean pressed;		// drawn with a frame
	public int r, c, len;		// row, column, width in characters
	public int color;		// index into gconfig.gcColors
	public String text;
}
