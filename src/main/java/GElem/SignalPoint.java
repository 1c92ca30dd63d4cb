// Node of a signal's wire tree.
package GElem;

import Lists.SignalPointList;

public class SignalPoint {
	public int x, y;
	public SignalPoint parent;
	public SignalPointList spl;
	public int layer, width;
	public int attached;	// SPATT_* bitmask, 0 free
	public boolean attdraw;
	public boolean hastext;
	public FText text;
	public int tx, ty;
	public boolean atttext;
	public boolean topin;
	public Comp comp;
	public int pinnum;	// counted from 1
	public boolean isbt;
	public boolean groupatt;
}
