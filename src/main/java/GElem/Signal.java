// One net: a tree of SignalPoints, root first.
package GElem;

import Lists.SignalPointList;
import Lists.SimplePropertyList;

public class Signal {
	public String name;
	public SignalPointList sigpl;
	public SignalPointList flatSigpl;	// cache, null when stale
	public SimplePropertyList sprops;
	public boolean hasAttSP;
	public boolean attached;

	// all points of all trees, pre-order, root first
	public void buildFlatSigpl() {
		int i;
		flatSigpl = new SignalPointList();
		for (i = 0; i < sigpl.getSize(); i++)
			addFlat(sigpl.getItem(i));
	}

	void addFlat(SignalPoint sp) {
		int i;
		flatSigpl.addItem(sp);
		for (i = 0; i < sp.spl.getSize(); i++)
			addFlat(sp.spl.getItem(i));
	}

	public SignalPointList getFlatSignalPointList() {
		if (flatSigpl == null) buildFlatSigpl();
		return flatSigpl;
	}

	// copy with new points and links; same name and texts
	public Signal cloneDeep() {
		int i;
		Signal s = new Signal();
		s.name = name;
		s.sprops = sprops;
		s.hasAttSP = hasAttSP;
		s.attached = attached;
		s.sigpl = new SignalPointList();
		for (i = 0; i < sigpl.getSize(); i++)
			s.sigpl.addItem(cloneSP(sigpl.getItem(i), null));
		return s;
	}

	static SignalPoint cloneSP(SignalPoint sp, SignalPoint par) {
		int i;
		SignalPoint n = new SignalPoint();
		n.x = sp.x;
		n.y = sp.y;
		n.parent = par;
		n.layer = sp.layer;
		n.width = sp.width;
		n.attached = sp.attached;
		n.attdraw = sp.attdraw;
		n.hastext = sp.hastext;
		if (sp.text != null) n.text = sp.text.copy();
		n.tx = sp.tx;
		n.ty = sp.ty;
		n.atttext = sp.atttext;
		n.topin = sp.topin;
		n.comp = sp.comp;
		n.pinnum = sp.pinnum;
		n.isbt = sp.isbt;
		n.groupatt = sp.groupatt;
		n.spl = new SignalPointList();
		for (i = 0; i < sp.spl.getSize(); i++)
			n.spl.addItem(cloneSP(sp.spl.getItem(i), n));
		return n;
	}

	// shifts every point, and its text where it has one
	public void move(int dx, int dy) {
		int i;
		SignalPoint sp;
		buildFlatSigpl();
		for (i = 0; i < flatSigpl.getSize(); i++) {
			sp = flatSigpl.getItem(i);
			sp.x += dx;
			sp.y += dy;
			if (sp.hastext) {
				sp.tx += dx;
				sp.ty += dy;
			}
		}
	}

	// true if every point lies inside r (inclusive)
	public boolean isWithin(Rectangle r) {
		int i;
		int x1 = Math.min(r.x1, r.x2), x2 = Math.max(r.x1, r.x2);
		int y1 = Math.min(r.y1, r.y2), y2 = Math.max(r.y1, r.y2);
		SignalPoint sp;
		buildFlatSigpl();
		for (i = 0; i < flatSigpl.getSize(); i++) {
			sp = flatSigpl.getItem(i);
			if (sp.x < x1 || sp.x > x2 || sp.y < y1 || sp.y > y2) return false;
		}
		return true;
	}
}
