// WDPinfo: a drawing's connection data (parts with their pins' nets, nets with their pins), written as <name>.wdp.
package WDP;

import Conf.jCadGConfig;

import DRW.DRWinfo;

import GElem.Comp;
import GElem.LocalPin;
import GElem.Property;
import GElem.Signal;
import GElem.SignalPoint;

import Lists.SignalPointList;
import Lists.StringList;

import Misc.jCadFileOpener;
import Misc.miscRoutines;

import java.io.DataOutputStream;
import java.util.Vector;

public class WDPinfo {
	public int wintype;
	public String fileName;
	public Vector<Part> parts;	// one per component of the drawing, in order
	public Vector<Net> nets;	// one per signal tree, in siglist order
	jCadGConfig g;

	public static class Part {
		public Comp comp;
		public String ref;	// effective LOC value, null if none
		public String name;	// part name
		public String pins[];	// effective pin names, pdescs order
		public Net pinNets[];	// null where unconnected
	}

	public static class Net {
		public String name;	// first text on its points, else the internal name without '%'
		public StringList names;	// all texts on its points, then the NET values of its power symbols
		public Vector<Conn> conns;
	}

	public static class Conn {
		public Part part;
		public int pin;	// 0-based
	}

	/**
	 * g supplies the configured property name for references.
	 */
	public WDPinfo(jCadGConfig g) {
		this.g = g;
	}

	/**
	 * Parts are built before nets, because nets look up their parts by component.
	 */
	public void fillFmDwg(DRWinfo d) {
		int i, j, k;
		wintype = d.wintype;
		fileName = d.fileName;
		parts = new Vector<Part>();
		nets = new Vector<Net>();
		for (i = 0; i < d.clist.getSize(); i++) {
			Comp c = d.clist.getItem(i);
			Part p = new Part();
			p.comp = c;
			p.name = c.name;
			// ref stays null without this property or its text.
			Property pr = d.getEffCompPropByName(c, g.string_constants[54]);
			if (pr != null && pr.ft != null) p.ref = pr.ft.text;
			int n = c.le.pdescs.getSize();
			p.pins = new String[n];
			p.pinNets = new Net[n];
			for (j = 0; j < n; j++) {
				// The library pin name is the default; a valid local pin with ix j replaces it,
				// and the last match wins.
				p.pins[j] = c.le.pdescs.getItem(j).lft.ft.text;
				for (k = 0; k < c.lpl.getSize(); k++) {
					LocalPin lp = c.lpl.getItem(k);
					if (lp.ix == j && lp.ft_valid) p.pins[j] = lp.ft.text;
				}
			}
			parts.addElement(p);
		}
		for (i = 0; i < d.siglist.getSize(); i++) {
			Signal s = d.siglist.getItem(i);
			Net net = new Net();
			net.names = new StringList();
			net.conns = new Vector<Conn>();
			SignalPointList fl = s.getFlatSignalPointList();
			StringList pw = new StringList();
			for (j = 0; j < fl.getSize(); j++) {
				SignalPoint sp = fl.getItem(j);
				// Names are collected in point order; empty and repeated texts are skipped.
				if (sp.hastext && sp.text != null && sp.text.text != null && sp.text.text.length() > 0 && !net.names.contains(sp.text.text))
					net.names.addItem(sp.text.text);
				// Only points that are on a component pin make connections.
				if (!sp.topin || sp.comp == null) continue;
				// the part of the point's component (by identity), and the pin counted from 0
				Part p = null;
				for (k = 0; k < parts.size() && p == null; k++)
					if (parts.elementAt(k).comp == sp.comp) p = parts.elementAt(k);
				// pinnum counts from 1; out-of-range pins are skipped, and a pin met twice on one
				// net gives one Conn.
				if (p == null || sp.pinnum < 1 || sp.pinnum > p.pins.length || p.pinNets[sp.pinnum-1] == net) continue;
				p.pinNets[sp.pinnum-1] = net;
				// a power symbol (GND) names the nets on its pins by its property NET
				String pn = p.comp.getPropValByName("NET");
				// A NET value is added once per connected pin; repeats are removed below.
				if (pn != null && pn.length() > 0) pw.addItem(pn);
				Conn cn = new Conn();
				cn.part = p;
				cn.pin = sp.pinnum-1;
				net.conns.addElement(cn);
			}
			// NET values come after the point texts, so a text on the net takes precedence as its
			// name.
			for (j = 0; j < pw.getSize(); j++) if (!net.names.contains(pw.getItem(j))) net.names.addItem(pw.getItem(j));
			if (net.names.getSize() > 0) net.name = net.names.getItem(0);
			else net.name = s.name.replace("%", "");
			nets.addElement(net);
		}
	}

	// Writes <drawing>.wdp: header, parts with their pins' nets, nets with their names and pins.
	// Parts, pins and nets are counted from 1 in the file.
	public void writeWDPFile(String drwFileName) {
		int i, j;
		String fn = miscRoutines.setFileExtension(drwFileName, "wdp");
		StringBuffer sb = new StringBuffer();
		sb.append("WDP 1 " + wintype + " " + fileName + "\n");
		for (i = 0; i < parts.size(); i++) {
			Part p = parts.elementAt(i);
			// "-" is written for a missing reference, and also for an unconnected pin.
			sb.append("PART " + (i+1) + " " + (p.ref == null ? "-" : p.ref) + " " + p.name + "\n");
			for (j = 0; j < p.pins.length; j++)
				sb.append("PIN " + (j+1) + " " + p.pins[j] + " " + (p.pinNets[j] == null ? "-" : p.pinNets[j].name) + "\n");
		}
		for (i = 0; i < nets.size(); i++) {
			Net n = nets.elementAt(i);
			sb.append("NET " + (i+1) + " " + n.name + "\n");
			// Aliases start at index 1, since index 0 is already the NET name; a net without names
			// has none.
			for (j = 1; j < n.names.getSize(); j++) sb.append("ALIAS " + n.names.getItem(j) + "\n");
			for (j = 0; j < n.conns.size(); j++) {
				Conn c = n.conns.elementAt(j);
				// Part does not override equals, so indexOf finds the part by identity.
				sb.append("CONN " + (parts.indexOf(c.part)+1) + " " + (c.pin+1) + " " + (c.part.ref == null ? "-" : c.part.ref) + " " + c.part.pins[c.pin] + "\n");
			}
		}
		// Write errors are only printed; the caller gets no signal.
		try {
			DataOutputStream out = new jCadFileOpener().writeOpen(fn, "wdp");
			out.writeBytes(sb.toString());
			out.close();
		}
		catch (Exception e) {System.out.println("Cannot write " + fn + ": " + e);}
	}
}
