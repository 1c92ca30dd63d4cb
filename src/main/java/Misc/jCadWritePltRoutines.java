// jCadWritePltRoutines: writes a drawing as an HP-GL plot file <name>.plt, drawn by jcDrawRoutines; the layer's colour index is the pen.
package Misc;

import Conf.jCadGConfig;

import Draw.jCadDrawer;
import Draw.jcDrawRoutines;

import GElem.MinMaxCoords;

import MainWin.jCadMainWin;

import Wins.jCadDrwEditWin;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Polygon;
import java.io.DataOutputStream;
import java.io.IOException;

public class jCadWritePltRoutines implements jCadDrawer {
	StringBuffer sb;
	Color colrs[];
	int pen;	// current pen, 0 none
	int xmin, ymax;	// plot x is x-xmin, plot y is ymax-y (drawing y grows downwards)

	// Draws signals and components as jcPagePrinter does, into <drwFileName>.plt.
	public void writePlt(jCadDrwEditWin win, jCadGConfig g, jCadMainWin mw, String drwFileName) throws IOException {
		int i;
		jcDrawRoutines dr = new jcDrawRoutines(this);
		// 16 distinct colours, so that a colour gives back its palette index
		colrs = new Color[16];
		// Only object identity matters, because setDrawColor compares with ==.
		for (i = 0; i < 16; i++) colrs[i] = new Color(i, i, i);
		dr.colrs = colrs;
		dr.drawColor = colrs[0];
		dr.textON = true;
		dr.fonts = g.fonts;
		dr.lay2col = win.Lay2ColMap.val;
		dr.layershow = win.LayerShow.set;
		dr.jcdi = win;
		xmin = win.drwi.xmin;
		ymax = win.drwi.ymax;
		// With pen 0, the first setDrawColor always emits SP.
		pen = 0;
		sb = new StringBuffer("IN;\n");
		// A RuntimeException while drawing is only printed; the partial plot is still written.
		try {
			dr.jdrawSignals(null, win.siglist, null);
			dr.drawComponents(null);
		}
		catch (RuntimeException e) {System.out.println("WritePlt: " + e);}
		// The pen is lifted and put away at the end.
		sb.append("PU;SP0;\n");
		String fn = miscRoutines.setFileExtension(drwFileName, "plt");
		// setFileExtension already added ".plt", so writeOpen adds no second extension.
		DataOutputStream out = new jCadFileOpener().writeOpen(fn, "plt");
		out.writeBytes(sb.toString());
		out.close();
	}

	/**
	 * The coordinate maps are identities; only pt shifts and flips the points.
	 */
	public int graph2drawx(int i) {return i;}
	public int graph2drawy(int i) {return i;}
	public int draw2graphx(int i) {return i;}
	public int draw2graphy(int i) {return i;}
	public int draw2graphx_rel(int i) {return i;}
	public int draw2graphy_rel(int i) {return i;}
	/**
	 * Nothing is drawn through AWT; all output goes into sb.
	 */
	public Graphics getGraphics() {return null;}
	public void setXOR(Graphics g) {}
	public void setPaint(Graphics g) {}
	public void setOldMode(Graphics g) {}

	// pen = palette index + 1; colours from outside the palette use pen 1
	public void setDrawColor(Graphics g, Color c) {
		int p = 1;
		// The colours are distinct objects, so at most one index matches.
		for (int i = 0; i < 16; i++) if (colrs[i] == c) p = i + 1;
		// SP is emitted only when the pen changes.
		if (p != pen) sb.append("SP" + p + ";\n");
		pen = p;
	}

	public void setUnDrawColor(Graphics g, Color c) {setDrawColor(g, c);}

	String pt(int x, int y) {
		// With xmin 100 and ymax 500, the point (130,420) is written as "30,80".
		return (x - xmin) + "," + (ymax - y);
	}

	// a wide line is written as its outline
	public void drawLLLine(Graphics g, int x1, int y1, int x2, int y2, int width, MinMaxCoords mmc) {
		// With mmc set, only the extents are collected and nothing is written.
		if (mmc != null) {
			mmc.check(x1, y1);
			mmc.check(x2, y2);
			return;
		}
		// Doubles avoid int overflow when squaring the distances.
		double len = Math.sqrt((double)(x2-x1)*(x2-x1) + (double)(y2-y1)*(y2-y1));
		if (width > 0 && len > 0) {
			// (dx,dy) is perpendicular to the line, with length width/2. For (0,0)-(100,0) and
			// width 20, dx=0 and dy=-10, giving the corners (0,-10),(100,-10),(100,10),(0,10).
			int dx = (int)Math.round((y2-y1) * (width/2.0) / len), dy = (int)Math.round((x1-x2) * (width/2.0) / len);
			sb.append("PU" + pt(x1+dx, y1+dy) + ";PD" + pt(x2+dx, y2+dy) + "," + pt(x2-dx, y2-dy) + "," + pt(x1-dx, y1-dy) + "," + pt(x1+dx, y1+dy) + ";\n");
		}
		else sb.append("PU" + pt(x1, y1) + ";PD" + pt(x2, y2) + ";\n");
	}

	public void polyLLPolyAddPoint(Polygon llp, int x, int y) {
		llp.addPoint(x, y);
	}

	// polygons, filled or not, are written as their outline
	public void drawLLPoly(Graphics g, Polygon llp, boolean filled) {
		// An empty polygon writes nothing.
		if (llp.npoints == 0) return;
		sb.append("PU" + pt(llp.xpoints[0], llp.ypoints[0]) + ";PD");
		// i runs up to npoints, and i%npoints wraps to 0, so the outline closes; 3 points give PD
		// p1,p2,p0.
		for (int i = 1; i <= llp.npoints; i++)
			sb.append((i > 1 ? "," : "") + pt(llp.xpoints[i % llp.npoints], llp.ypoints[i % llp.npoints]));
		sb.append(";\n");
	}
}
