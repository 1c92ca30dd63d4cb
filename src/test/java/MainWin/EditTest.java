package MainWin;

import static org.junit.Assert.*;

import GElem.Comp;
import GElem.Property;
import GElem.RatNet;
import GElem.SignalPoint;
import Wins.jCadDrwEditWin;

import java.awt.image.BufferedImage;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/** Schematic and layout editing, driven through the command queue as keys and clicks do. */
public class EditTest extends JcadTest {

	/** the drawing at zoom 16 around 0,0, with library lib read */
	static void fresh(String lib) {
		at(0, 0);
		cmd(289);
		run(261, lib);
	}

	@BeforeClass public static void schematic() {
		fresh("std");
	}

	/**
	 * A failing command can end the command thread without failing the test that queued it;
	 * checking after every test ties the death to that test.
	 */
	@After public void alive() {
		assertTrue("command thread died", mw.jcct.isAlive());
	}

	@Test public void attachClosestAndDrop() {
		// Nothing lies near this corner, so 595 has nothing to take and shows 816.
		at(-3600, -3600);
		cmd(595);
		assertMsg(816);
		Comp r = place("R", -2400, -2400);
		assertEquals(-2400, r.x);
		at(-2400, -2400);
		cmd(595);
		assertTrue(r.attached);
		at(-2160, -2280);
		cmd(253);
		assertFalse(r.attached);
		assertEquals(-2160, r.x);
		assertEquals(-2280, r.y);
		// left click: attach, then drop
		at(-2160, -2280);
		cmd(162);
		assertTrue(r.attached);
		// 362 steps the cursor by -120 in x, so the second click drops the component at -2160 -
		// 120 = -2280.
		cmd(362, 162);
		assertFalse(r.attached);
		assertEquals(-2280, r.x);
	}

	@Test public void unknownNameWithPercentShownAsTyped() {
		run(216, "Q%9%");
		// The name must reach the status line as typed; only the message's own %1 placeholder is
		// replaced.
		assertEquals(msg(554).replace("%1", "Q%9%"), status());
	}

	@Test public void extentsNotYetComputedAreComputedForTheTest() {
		Comp c = place("R", -4800, 3600);
		c.mmc = new GElem.MinMaxCoords();	// not computed yet, as for a component read from a file
		assertFalse(mw.canvas.isPartlyWithin(c, -100, -100, 100, 100));
		// Reset again, so the second check also starts from uncomputed extents.
		c.mmc = new GElem.MinMaxCoords();
		assertTrue(mw.canvas.isEntirelyWithin(c, -6000, 2400, -3600, 4800));
	}

	@Test public void componentsMoveRotateDetachDelete() {
		Comp c = place("C", 1200, -2400);
		at(1200, -2400);
		// 363 steps by +120 in x before the drop, 1200 + 120 = 1320.
		cmd(213, 652, 363, 253);
		assertEquals(2, c.rotation);
		assertEquals(1320, c.x);
		cmd(652); // nothing attached
		assertEquals(2, c.rotation);
		// a wire on pin 2 follows V and is left behind by Alt-V
		Comp d = place("C", 1800, -2400);
		SignalPoint root = wire(1800, -2160, 2280, -2160);
		assertTrue(root.topin);
		assertSame(d, root.comp);
		at(1800, -2400);
		cmd(213, 652);
		assertMsg(586);
		cmd(360, 253);
		// 360 steps by -120 in y, and the wire end on pin 2 follows it: -2160 - 120 = -2280.
		assertEquals(-2280, root.y);
		assertTrue(root.topin);
		cmd(494, 362, 253);
		// After 494 only the component moves (1800 - 120 = 1680); the wire end stays and is no
		// longer on a pin.
		assertEquals(1680, d.x);
		assertEquals(1800, root.x);
		assertFalse(root.topin);
		int n = w().clist.getSize();
		cmd(214);
		assertEquals(n - 1, w().clist.getSize());
		assertFalse(w().clist.contains(d));
	}

	@Test public void signalsDrawConnectJoinSplit() {
		Comp r = place("R", 2400, 0);
		int n = w().siglist.size();
		// from pin 2 down and right; G cycles the four corner modes
		at(2400, 240);
		cmd(231);
		at(3120, 720);
		SignalPoint root = w().siglist.getItem(w().siglist.getSize() - 1).sigpl.getItem(0);
		SignalPoint corner = root.spl.getItem(0);
		// The corner mode at the start is unknown; up to four presses of 236 reach horizontal
		// first, where the corner sits at x 3120.
		for (int i = 0; i < 4 && corner.x != 3120; i++) cmd(236);
		assertEquals(240, corner.y); // horizontal first
		cmd(236);
		assertEquals(2400, corner.x); // vertical first
		assertEquals(720, corner.y);
		cmd(236);
		// From 2400,240 to 3120,720 the height is 480, so the diagonal ends at 2400 + 480 = 2880.
		assertEquals(2880, corner.x); // 45 degrees first
		cmd(236);
		// The diagonal last starts at 3120 - 480 = 2640.
		assertEquals(2640, corner.x); // 45 degrees last
		cmd(236);
		at(2880, 720);
		assertEquals(240, corner.y);
		cmd(253);
		assertEquals(n + 1, w().siglist.size());
		assertTrue(root.topin);
		assertEquals(2, root.pinnum);
		// ending on pin 1
		at(2880, -720);
		cmd(231);
		at(2400, -240);
		cmd(253);
		assertMsg(613);
		SignalPoint end = w().onSignalPoint(2400, -240);
		assertTrue(end.topin);
		assertEquals(1, end.pinnum);
		assertSame(r, end.comp);
		// ending on a signal point joins the two signals
		n = w().siglist.size();
		wire(3600, 0, 3600, 480);
		wire(4320, 480, 3600, 480);
		assertMsg(614);
		assertEquals(n + 1, w().siglist.size());
		// ending inside a segment splits it
		wire(3840, 960, 3840, 480);
		assertMsg(615);
		assertEquals(n + 1, w().siglist.size());
		// The split point takes both halves as children.
		assertEquals(2, w().onSignalPoint(3840, 480).spl.size());
		// middle click starts a signal too
		at(4080, -960);
		cmd(163);
		at(4080, -480);
		cmd(253);
		assertEquals(n + 2, w().siglist.size());
	}

	@Test public void signalPointsMoveGoDelete() {
		SignalPoint a = wire(-2400, 1200, -1920, 1200);
		SignalPoint b = a.spl.getItem(0);
		at(-1800, 1320);
		cmd(222);
		// From -1800,1320, 222 puts the cursor on the nearest signal point, the end at -1920,1200.
		assertEquals(-1920, w().ccX);
		assertEquals(1200, w().ccY);
		cmd(221, 363, 361, 253);
		assertEquals(-1800, b.x);
		assertEquals(-2400, a.x);
		assertEquals(1320, a.y); // the horizontal segment stays horizontal
		int n = w().siglist.size();
		at(-1800, 1320);
		cmd(234);
		assertEquals(n - 1, w().siglist.size());
	}

	@Test public void signalTextAndAttachIt() {
		SignalPoint a = wire(-2400, 2400, -1920, 2400);
		at(-2400, 2400);
		run(321, "CLK");
		assertTrue(a.hastext);
		assertEquals("CLK", a.text.text);
		assertEquals(-2400, a.tx);
		// W then S attaches the closest signal text
		at(-2400, 2280);
		mw.do_command(2002);
		type("S");
		idle();
		assertTrue(a.atttext);
		cmd(361, 253);
		assertFalse(a.atttext);
		// 361 steps by +120 in y: 2400 + 120 = 2520.
		assertEquals(2520, a.ty);
		// an empty answer removes the text
		at(-2400, 2400);
		run(321, "");
		assertFalse(a.hastext);
	}

	@Test public void propertiesCreateAttachMoveRotateFineGrid() {
		Comp c = place("R", 4800, -2400);
		at(4800, -2400);
		run(323, "TOL", "5%");
		Property p = null;
		for (Property q : c.props) if (q.name.equals("TOL")) p = q;
		assertEquals("5%", p.ft.text);
		assertTrue(p.attached);
		cmd(363, 253);
		assertFalse(p.attached);
		// Property coordinates are relative to the component origin: one step of 120 from 0.
		assertEquals(120, p.x);
		// W then C attaches it by name; G rotates, Ctrl-A gives the fine grid
		mw.do_command(2002);
		type("C");
		answerWhen(cstr(105), "TOL");
		idle();
		assertTrue(p.attached);
		cmd(652);
		assertEquals(2, p.ft.rotation);
		cmd(294);
		assertMsg(605);
		cmd(363, 253);
		// With the fine grid one step is 15, so 120 + 15 = 135.
		assertEquals(135, p.x);
		cmd(294);
		assertMsg(544);
		// A takes a library property (VALUE at 80,100): the component gets its own copy
		at(4880, -2300);
		cmd(595, 363, 253);
		Property v = null;
		for (Property q : c.props) if (q.name.equals("VALUE")) v = q;
		assertEquals("1k", v.ft.text);
		// 80 + 120 = 200 on the copy, while the library entry keeps its own y of 100.
		assertEquals(200, v.x);
		assertEquals(100, c.le.props.getItem(2).y);
	}

	@Test public void groupsDefineAttachDuplicate() {
		Comp c = place("C", -4080, -1200);
		SignalPoint s = wire(-4080, -960, -3600, -960);
		int nc = w().clist.getSize(), ns = w().siglist.size();
		cmd(890);
		// With no group defined yet, 890 shows 578.
		assertMsg(578);
		at(-4440, -1560);
		cmd(281);
		at(-3480, -840);
		cmd(253);
		at(-4000, -1000);
		cmd(282, 363, 363, 890);
		assertEquals(nc + 1, w().clist.getSize());
		assertEquals(ns + 1, w().siglist.size());
		cmd(363, 253);
		// The originals stay where two steps left them, -4080 + 240; the duplicate takes the third
		// step and lands at -4080 + 360.
		assertEquals(-3840, c.x);
		assertEquals(-3840, s.x);
		Comp copy = w().clist.getItem(w().clist.getSize() - 1);
		assertEquals(-4080 + 360, copy.x);
		assertFalse(copy.groupatt);
		SignalPoint s2 = w().onSignalPoint(-4080 + 360, -960);
		assertSame(copy, s2.comp);
		// The duplicate gets a LOC of its own.
		assertNotEquals(c.getPropValByName("LOC"), copy.getPropValByName("LOC"));
	}

	@Test public void ratNetsNoConnectsAndTab() {
		RatNet rn = new RatNet();
		rn.name = "N1";
		w().rnlist.addItem(rn);
		cmd(482);
		assertTrue(rn.visible);
		cmd(480);
		assertFalse(rn.visible);
		w().rnlist.remove(rn);
		// no-connect marks (options flag): the free pin of a new GND is marked, then Tab redraws
		w().nconns.show = true;
		place("GND", 4800, 2400);
		boolean marked = false;
		for (GElem.Point p : w().nconns.pins) marked |= p.x == 4800 && p.y == 2400;
		assertTrue(marked);
		// after a rebuild (Tab) the marks are in the buffer a window expose copies
		cmd(296);
		BufferedImage im = new BufferedImage(mw.canvas.getWidth(), mw.canvas.getHeight(), BufferedImage.TYPE_INT_RGB);
		mw.canvas.paint(im.getGraphics());
		int x = mw.canvas.draw2graphx(4800), y = mw.canvas.draw2graphy(2400), n = 0;
		// Counts pixels of exactly 0xffffff00 in the 8 by 8 square around the pin; more than 30 of
		// the 64 must match.
		for (int i = -4; i < 4; i++) for (int j = -4; j < 4; j++) n += im.getRGB(x + i, y + j) == 0xffffff00 ? 1 : 0;
		assertTrue("mark not in the buffer: " + n, n > 30);
		w().nconns.show = false;
		w().nconns.clear();
		cmd(296);
		assertEquals(0, w().draw_info & 2);
	}

	@Test public void layoutDrawAndMovePoint() {
		cmd(622);
		try {
			// 17 is the type that FilesTest's JCAD 17 header gives a layout drawing.
			assertEquals(17, w().getType());
			fresh("pads");
			{ // nothing to take in an empty window
				cmd(595);
				assertMsg(816);
				cmd(221);
				assertMsg(530);
				cmd(214);
				assertMsg(531);
				cmd(213);
				assertMsg(531);
			}
			{ // the only part deleted, its pin is no longer the closest object
				place("SMD2", 1000, 500);
				at(1100, 500);
				assertEquals(jCadDrwEditWin.CLOS_PIND, w().closestObj);
				cmd(214);
				at(1100, 600);
				assertNull(w().closestPinDesc);
				assertEquals(0, w().closestObj);
			}
			SignalPoint a = wire(0, 0, 500, 0);
			assertEquals(500, a.spl.getItem(0).x);
			at(500, 0);
			cmd(221, 361, 253);
			// In the layout one step is 50: 0 + 50 = 50.
			assertEquals(50, a.y);
			// a footprint from the pad library; a track on its pin follows it
			Comp u = place("SMD2", 1000, 500);
			SignalPoint t = wire(1100, 500, 1500, 500);
			assertSame(u, t.comp);
			at(1000, 500);
			cmd(213);
			assertTrue(u.attached);
			cmd(361, 253);
			// Component and track end both move one layout step: 500 + 50 = 550.
			assertEquals(550, u.y);
			assertEquals(550, t.y);
			assertTrue(t.topin);
		} finally { cmd(383); }
	}
}
