package Canv;

import Conf.jCadGConfig;

import GElem.FText;
import GElem.Point;
import GElem.TLine;
import GElem.jCFont;

import Lists.TLineList;

import MainWin.jCadMainWin;

import Wins.jCadCanvasWin;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Polygon;
import java.lang.reflect.Array;


public class jCadTextCanvas extends Canvas  {

	// -- off-screen image

	Image[] Images;

	byte[] Block;

	Dimension offDimension;
	Image offImage;
	Graphics offGraphics;

	// ---------------------------------- graph configuration

	jCadGConfig gconf;

	// --------------------------------------

	public jcTextObj[] texts;

	Color colors[];

	Color bgColor;

	jCFont font;

	public Point upleft;
	public Point loright;

	boolean oldTCValid;
	Polygon oldTC;

	boolean oldHLAValid;
	Polygon oldHLA;

	boolean oldMarkValid;
	Polygon oldMark;

	// --------

	boolean inXORmode, wasXORmode;

	// ------------------------------------- window parameters

	Dimension wantedDim;

	public Dimension canvDim;

	// -------------------- draw coordinate min/max from the
	// canvas

	public int dminx, dmaxx, dminy, dmaxy;

	// ------------------------------------------ parent

	jCadMainWin parent;

	// ------------------------------------------ signal dot

	FText signalDot;

	// ------------------------------------------ canvas coordinates

	public int cminx, cmaxx, cminy, cmaxy;

	   public int lett_x;
	   public int lett_y;

	public jCadTextCanvas (int width, int height, jCadGConfig gconf_i,
			       jcTextObj[] textObjs_in, Color[] colors_i,
			       Color bgColor_i, jCFont font_i) {

		gconf = gconf_i;

		texts = textObjs_in;

		colors = colors_i;

		bgColor = bgColor_i;
		font = font_i;

		upleft = new Point();
		loright = new Point();
		upleft.x = upleft.y = loright.x = loright.y = 0;

		lett_x = font.left + font.right;
		lett_y = font.up + font.down;
		lett_y += lett_y/2;

		System.out.println("up:" + font.up + " dn:" + font.down+" l:" + font.left + " r:" + font.right + " lx:" + lett_x + " ly:" + lett_y);

		inXORmode = false; // normal

		oldTCValid = false;

		wantedDim = new Dimension (width, height);

		signalDot = new FText ();

		   signalDot.just = '=';
		   signalDot.font = 10;
		   signalDot.layer = 0;
		   signalDot.rotation = 1;  // normal (unrotated)
		   signalDot.text = "\u0002";


		repaint ();

	} // end constructor



	// -----------------------------------------------------------

	public Dimension getMinimumSize () {
		return wantedDim;
	}   // end getMinimumSize

	public Dimension getPreferredSize () {
		return wantedDim;
	}   // end getPreferredSize

	// ----------------------------------------------------

	public void paint (Graphics g) {

	    update (g);

	} // end paint, also used as update

	// ----------------------------------------------------


	public void calcDCoordExtr () {

		dminx = canv2drawx (0);
		dminy = canv2drawy (0);

		dmaxx = canv2drawx (canvDim.width);
		dmaxy = canv2drawy (canvDim.height);

	} // end calcDCoordExtr

	public void calcDCoordExtr (jCadCanvasWin inp) {

		dminx = canv2drawx (0);
		dminy = canv2drawy (0);

		dmaxx = canv2drawx (canvDim.width);
		dmaxy = canv2drawy (canvDim.height);

	} // end calcDCoordExtr

	// ----------------------------------------------------

	public void update (Graphics g) {

		int i;

		jcTextObj text;

		canvDim = getSize ();

		setPaint (g);
		offDimension = canvDim;

		oldHLAValid = false;
		oldTCValid = false;

		g.setColor (bgColor);
		g.fillRect (0, 0, canvDim.width, canvDim.height);


		oldTCValid = false;

		loright.x = loright.y = 0;

		// the length is re-read after every text, as it may change
		int len = Array.getLength (texts);
		for (i=0; i<len; len = Array.getLength (texts), i++) {

			text = texts[i];

			drawText (g, text);

			if (text.pressed) {
				g.drawPolygon (createSurPoly (text));
			}

		} // end for on texts

		loright = mouse2rc (canvDim.width, canvDim.height);

		oldMarkValid = false;


	} // end update



	// ----------------------- create (and return) polygon
	// around text

	Polygon createSurPoly (jcTextObj to) {

		Point p = new Point ();
		Point q = new Point ();

		p.x = to.c;
		p.y = to.r;

		q.x = to.c+to.len -1;
		q.y = to.r;

		Point np = rc2draw (p);
		Point nq = rc2draw (q);

		int lc = np.x - font.left;
		int rc = nq.x + font.right;
		int uc = np.y - font.up - (font.up/2);
		int bc = np.y + font.down;

		int lcc = draw2canvx (lc);
		int rcc = draw2canvx (rc);
		int ucc = draw2canvy (uc);
		int bcc = draw2canvy (bc);

		Polygon surpoly = new Polygon ();
		surpoly.addPoint (lcc, ucc);
		surpoly.addPoint (rcc, ucc);
		surpoly.addPoint (rcc, bcc);
		surpoly.addPoint (lcc, bcc);
		surpoly.addPoint (lcc, ucc);

		return surpoly;
	}

	// ----------------------------------------------------

	public void moveTxtCursor (Point p) {

		Graphics g;

		g = getGraphics();

		g.setColor (Color.gray);

		setXOR (g);  // the following is XOR drawn

		// ------------------------ undraw any previous one

		if (oldTCValid) {
			g.drawPolygon (oldTC);

			oldTCValid = false;

		} // end previous was valid

		Point np = rc2draw (p);

		int lc = np.x - font.left;
		int rc = np.x + font.right;
		int uc = np.y - font.up - (font.up/2);
		int bc = np.y + font.down;

		int lcc = draw2canvx (lc);
		int rcc = draw2canvx (rc);
		int ucc = draw2canvy (uc);
		int bcc = draw2canvy (bc);

		Polygon surpoly = new Polygon ();
		surpoly.addPoint (lcc, ucc);
		surpoly.addPoint (rcc, ucc);
		surpoly.addPoint (rcc, bcc);
		surpoly.addPoint (lcc, bcc);
		surpoly.addPoint (lcc, ucc);

		g.drawPolygon (surpoly);

		oldTC = surpoly;
		oldTCValid = true;
		g.dispose();

	} // end moveTxtCursor


	// ----------------------------------------------------

	public void undrawTxtCursor () {

		Graphics g;

		if (oldTCValid) {

			g = getGraphics ();

			g.setColor (Color.gray);

			setXOR (g);

			g.drawPolygon (oldTC);

			oldTCValid = false;
			g.dispose();

		} // end if old was valid

	} // end undrawTxtCursor

	// ----------------------------------------------------

	public void moveMarked (int idx) {

		Polygon surpoly;

		Graphics g;

		g = getGraphics();

		g.setColor (Color.yellow);

		setXOR (g);  // the following is XOR drawn

		undrawMarked ();  // if the old one is active

		surpoly = createSurPoly (texts[idx]);

		g.drawPolygon (surpoly);

		oldMark = surpoly;
		oldMarkValid = true;
		g.dispose();

	} // end moveMarked

	// ----------------------------------------------------

	public void undrawMarked () {

		Graphics g;

		if (oldMarkValid) {

			g = getGraphics ();

			g.setColor (Color.yellow);

			setXOR (g);

			g.drawPolygon (oldMark);

			oldMarkValid = false;
			g.dispose();

		} // end if old was valid

	} // end undrawMarked



	// ----------------------------------------------------

	public void moveHLA (int idx) {

		Polygon surpoly;

		Graphics g;

		g = getGraphics();

		g.setColor (Color.gray);

		setXOR (g);  // the following is XOR drawn

		if (oldHLAValid) {
			g.fillPolygon (oldHLA);
			oldHLAValid = false;
		} // end had previous HLA

		surpoly = createSurPoly (texts[idx]);

		g.fillPolygon (surpoly);

		oldHLA = surpoly;
		oldHLAValid = true;
		g.dispose();

	} // end moveHLA


	// ----------------------------------------------------

	public void undrawHLA () {

		Graphics g;

		if (oldHLAValid) {

			g = getGraphics ();

			g.setColor (Color.gray);

			setXOR (g);

			g.fillPolygon (oldHLA);

			oldHLAValid = false;
			g.dispose();

		} // end if old was valid

	} // end undrawHLA


	// ----------------------------------------------------

	public void drawText (Graphics gc, jcTextObj text) {

		Point p, rh;
		int i, len;
		char theChar;

		if ((text.text == null) || (text.text.length() == 0)) {
			return;
		}

		p = new Point ();

		p.x = text.c;
		p.y = text.r;

		rh = rc2draw (p);

		setDrawColor (gc, colors [text.color]);

		len = text.text.length ();

		for (i=0; i<len; i++) {

			theChar = text.text.charAt (i);

			jdrawTLineList (gc, font.cdef [theChar], rh.x, rh.y, 0, false);

			rh.x += lett_x;

		} // end for every char

	} // end drawText

	// ----------------------------------------------------

	void setDrawMode (Graphics g) {

	}

	// ----------------------------------------------------

	void setUnDrawMode (Graphics g) {

	}

	// ----------------------------------------------------

	void setDrawColor (Graphics g, Color c) {
		  g.setColor (c);
	}

	// ----------------------------------------------------

	void setUnDrawColor (Graphics g, Color c) {
	if (inXORmode) {
    		      g.setColor (c);
	}
	else {
    g.setColor (Color.black);
		}
	}


	// ----------------------------------------------------

	public Point jrotateRel (int rot, int x, int y) {

		Point result = new Point ();

		switch (rot) {

		case 1: result.x = x ; result.y = y; break;
		case 2: result.x = y ; result.y = -x; break;
		case 3: result.x = -x ; result.y = -y; break;
		case 4: result.x = -y ; result.y = x; break;
		case 5: result.x = -x ; result.y = y; break;
		case 6: result.x = y ; result.y = x; break;
		case 7: result.x = x ; result.y = -y; break;
		case 8: result.x = -y ; result.y = -x; break;
		default: System.out.println ("Bad rotation: "
					     + rot);
		result.x = 0; result.y = 0; break;
		} // end swi

		return result;

	} // end jrotateRel


	// ---------------------------------------------------


	public void setXOR (Graphics g) {
		wasXORmode = inXORmode;
		g.setXORMode (Color.black);
		inXORmode = true;
	} // end setXOR


	// ----------------------------------------------------

	public void setPaint (Graphics g) {
		wasXORmode = inXORmode;
		g.setPaintMode ();
		inXORmode = false;
	} // end setPaint


	public void setOldMode (Graphics g) {
		if (wasXORmode) {
			setXOR (g);
		}
		else {
			setPaint (g);
		}
	}


	// ------------------------------------------------

	public void jdrawTLineList (Graphics g, TLineList tll, int headx, int heady, int rot, boolean isRel) {

		int i, len;

		TLine it;

		if (tll == null) {
			return;
		}

		len = tll.getSize ();

		for (i=0; i<len; i++) {
			it = tll.getItem (i);
			jdrawLine (g, it.x1+headx, it.y1+heady, it.x2+headx, it.y2+heady, isRel);
		} // end mientras hayaaun
	} // end jdrawTLineList



	// ------------------------------------------------

	public void jdrawLine (Graphics g, int p1x, int p1y, int p2x, int p2y,
			       boolean isRel) {

		Point p;  // point in draw coords
		Point np1, np2;

		p = new Point ();

		p.x = p1x;
		p.y = p1y;

		np1 = draw2canv (p);

		p.x = p2x;
		p.y = p2y;

		np2 = draw2canv (p);

		g.drawLine (np1.x, np1.y, np2.x, np2.y);

	} // end jdrawLine



	// ----------------------------------------------------


	public Point mouse2rc (int xpc, int ypc) {

		Point p = new Point ();

		p.x = xpc;
		p.y = ypc;

		p = canv2draw (p);

		p.x = p.x + font.right/2;
		p.y = p.y + font.up;

		p.x = p.x / (lett_x) + upleft.x;
		p.y = p.y / (lett_y) + upleft.y;

		return p;

	} // end mouse2rc


	public Point rc2draw (Point qp) {

		Point p = new Point ();

		p.x = (qp.x - upleft.x) * (lett_x);
		p.y = (qp.y - upleft.y) * (lett_y);

		return p;

	} // end rc2draw


	public Point draw2canv (Point qp) {

		Point p = new Point ();

		p.x = draw2canvx (qp.x);
		p.y = draw2canvy (qp.y);

		return p;

	} // end draw2canv


	int draw2canvx (int drawX) {

		return (drawX / 12);

	} // end draw2canvx


	int draw2canvy (int drawY) {

		return (drawY / 12) + 20;

	} // end draw2canvy


	public int canv2drawx (int canvX) {

		return (canvX - parent.canWI.xAddDist)
		*parent.canWI.zoom_factor;

	} // end canv2drawx


	public int canv2drawy (int canvY) {
		return (canvY - parent.canWI.yAddDist)
		*parent.canWI.zoom_factor;

	} // end canv2drawy


	Point canv2draw (Point qp) {

		Point p = new Point();

		p.x = qp.x * 12;
		p.y = (qp.y - 20) * 12;

		return p;

	} // end canv2draw


}   // end jCadTextCanvas
