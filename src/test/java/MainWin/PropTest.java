package MainWin;

import static org.junit.Assert.*;

import Canv.jCadTextCanvas;
import Canv.jcTextObj;
import Draw.jcPagePrinter;
import GElem.Comp;
import GElem.Point;

import java.awt.Color;
import java.awt.Frame;
import java.awt.Graphics2D;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;

import org.junit.BeforeClass;
import org.junit.Test;

/** Property window (X), property list window (I) and printing, on two resistors and a wire of their own. */
public class PropTest extends JcadTest {
	static Comp a, b;

	/** a wire, and two resistors placed as B, R, Space do */
	@BeforeClass public static void twoResistors() {
		run(261, "std");
		// The cursor goes between the two resistors, so the closest-component search finds them.
		at(24600, 24000);
		cmd(289);	// the view around them, as components off the screen are never the closest
		wire(24000, 24600, 25200, 24600);
		a = place("R", 24000, 24000);
		b = place("R", 25200, 24000);
		// names no other component has, for the list's match string
		a.setPropValByName("LOC", "PA1");
		b.setPropValByName("LOC", "PA2");
	}

	/** a key pressed as the program gets it; the caller waits */
	static void press(int code, int mods) {
		// The event comes from the main window with the current time, and it is passed straight to
		// the handler.
		mw.keyPressed(new KeyEvent(mw, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), mods, code, KeyEvent.CHAR_UNDEFINED));
	}

	/** the first cell with this text (any text if null) and column reference */
	static jcTextObj cell(jcTextObj[] t, String text, int ref1, int ref2) {
		for (int i = 0; i < t.length; i++)
			if ((text == null || text.equals(t[i].text)) && (ref1 < 0 || t[i].ref1 == ref1) && t[i].ref2 == ref2 && t[i].editable) return t[i];
		return null;
	}

	/** the pointer onto a cell of the property list, as a user moves it */
	static void pointAt(jcTextObj c) {
		jCadTextCanvas tc = null;
		// The frame chosen is the one whose canvas shows the property list's texts, since other
		// text windows may be open too.
		for (Frame f : Frame.getFrames())
			if (f.isShowing() && f.getComponentCount() > 0 && f.getComponent(0) instanceof jCadTextCanvas
				&& ((jCadTextCanvas) f.getComponent(0)).texts == jCadMainWin.propListInfo.texts) tc = (jCadTextCanvas) f.getComponent(0);
		Point p = new Point();
		p.x = c.c;
		p.y = c.r;
		p = tc.draw2canv(tc.rc2draw(p));
		// The Robot moves the real pointer, so the canvas offset is added to the canvas's place on
		// the screen.
		java.awt.Point s = tc.getLocationOnScreen();
		mw.jcRobot.mouseMove(s.x + p.x, s.y + p.y);
		// The move is handled before the caller's next key or command.
		mw.jcRobot.waitForIdle();
		idle();
	}

	/** a click on the property list's match cell (2018), answered */
	static void matchTo(String m) {
		pointAt(cell(jCadMainWin.propListInfo.texts, null, 0, 1));
		run(162, m);
	}

	/** the number of components the property list shows */
	static int rows() {
		int n = 0;
		// Row 0 holds the match cell. Each component has one editable cell in column 1.
		for (jcTextObj t : jCadMainWin.propListInfo.texts) if (t.ref1 >= 1 && t.ref2 == 1 && t.editable) n++;
		return n;
	}

	/** the cell texts joined by | */
	static String cells(jcTextObj[] t) {
		String s = "|";
		// A bar on both sides lets "|VALUE|" match a whole cell only.
		for (int i = 0; i < t.length; i++) s += t[i].text + "|";
		return s;
	}

	@Test public void propertyWindowEditsValue() {
		cmd(312);
		assertSame(jCadMainWin.propInfo, jCadMainWin.curWI);
		String s = cells(jCadMainWin.propInfo.texts);
		assertTrue(s, s.contains("| Component:|R|") && s.contains("| LOC|" + b.getPropValByName("LOC") + "|")
			&& s.contains("| VALUE|1k|") && !s.contains("|R?|"));	// the local LOC replaces the library one
		// the highlight starts on the first value (%LOC); two down is VALUE, a library property
		w().edited = false;
		cmd(361, 361);
		run(162, "4k7");
		assertSame(jCadMainWin.propInfo, jCadMainWin.curWI);
		assertEquals("4k7", b.getPropValByName("VALUE"));
		assertEquals("1k", b.le.props.getItem(2).ft.text);	// the library keeps its value
		assertTrue(w().edited);
		assertTrue(cells(jCadMainWin.propInfo.texts).contains("| VALUE|4k7|"));
		// Backspace returns to the drawing window.
		press(KeyEvent.VK_BACK_SPACE, 0); idle();
		assertSame(w(), jCadMainWin.curWI);
	}

	@Test public void propertyListEditsCopiesAndFilters() {
		cmd(2013);
		assertSame(jCadMainWin.propListInfo, jCadMainWin.curWI);
		// the match cell filters: PA1 and PA2 only
		matchTo("PA*");
		assertEquals(2, rows());
		// Alt-P adds a column
		press(KeyEvent.VK_P, InputEvent.ALT_MASK); answer("VALUE"); idle();
		assertTrue(cells(jCadMainWin.propListInfo.texts).contains("|VALUE|"));
		// a click on a's VALUE cell asks for a new value
		int ra = cell(jCadMainWin.propListInfo.texts, "PA1", -1, 1).ref1;
		pointAt(cell(jCadMainWin.propListInfo.texts, null, ra, 2));
		run(162, "2k2");
		assertEquals("2k2", a.getPropValByName("VALUE"));
		// Escape on the value prompt keeps the value
		pointAt(cell(jCadMainWin.propListInfo.texts, null, ra, 2));
		run(162, "");
		assertEquals("2k2", a.getPropValByName("VALUE"));
		// Ctrl-C copies it, Ctrl-V pastes it into b's VALUE cell
		press(KeyEvent.VK_C, InputEvent.CTRL_MASK); idle();
		pointAt(cell(jCadMainWin.propListInfo.texts, null, cell(jCadMainWin.propListInfo.texts, "PA2", -1, 1).ref1, 2));
		press(KeyEvent.VK_V, InputEvent.CTRL_MASK); idle();
		assertEquals("2k2", b.getPropValByName("VALUE"));
		// Ctrl-P deletes the column
		press(KeyEvent.VK_P, InputEvent.CTRL_MASK); answer("VALUE"); idle();
		assertFalse(cells(jCadMainWin.propListInfo.texts).contains("|VALUE|"));
		matchTo("PA1");
		assertEquals(1, rows());
		assertNotNull(cell(jCadMainWin.propListInfo.texts, "PA1", -1, 1));
		press(KeyEvent.VK_BACK_SPACE, 0); idle();
		assertSame(w(), jCadMainWin.curWI);
	}

	@Test public void matchPartAfterStarSearchedAfterThePartBefore() {
		// "*AB*B" on "ABAB": AB is found at 0, and the last B is then found at 3, after it.
		assertTrue(mw.stringMatches("*AB*B", "ABAB", false));
		assertTrue(mw.stringMatches("*A!B", "AAB", false));
		// After XA, no other A follows in "XAY". The A already used by XA must not count again.
		assertFalse(mw.stringMatches("XA*A*", "XAY", false));
	}

	@Test public void pasteOnHeaderCellRefused() {
		cmd(2013);
		jcTextObj[] t = jCadMainWin.propListInfo.texts;
		// The copy is taken from PA1's column-1 cell.
		pointAt(cell(t, null, cell(t, "PA1", -1, 1).ref1, 1));
		press(KeyEvent.VK_C, InputEvent.CTRL_MASK); idle();
		pointAt(cell(jCadMainWin.propListInfo.texts, null, 0, 1));	// the match cell
		press(KeyEvent.VK_V, InputEvent.CTRL_MASK); idle();
		// The paste is refused with a message, and the command thread goes on.
		assertEquals("Cell not editable", status());
		assertTrue("command thread died", mw.jcct.isAlive());
		press(KeyEvent.VK_BACK_SPACE, 0); idle();
		assertSame(w(), jCadMainWin.curWI);
	}

	/** a white page of w by h pixels */
	static BufferedImage page(int w, int h) {
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(Color.white);
		g.fillRect(0, 0, w, h);
		return img;
	}

	/** the bounds x1, x2, y1, y2 of the pixels that are not white, and how many of them are not black */
	static int[] ink(BufferedImage img) {
		// The bounds start past the image (min at the size, max at -1), so x2 > 0 shows that
		// something was drawn.
		int[] r = {img.getWidth(), -1, img.getHeight(), -1, 0};
		for (int y = 0; y < img.getHeight(); y++)
			for (int x = 0; x < img.getWidth(); x++)
				if (img.getRGB(x, y) != 0xffffffff) {
					r[0] = Math.min(r[0], x); r[1] = Math.max(r[1], x);
					r[2] = Math.min(r[2], y); r[3] = Math.max(r[3], y);
					if (img.getRGB(x, y) != 0xff000000) r[4]++;
				}
		return r;
	}

	@Test public void printFitsTheDrawingToThePage() {
		w().updateMinMaxCoords();
		BufferedImage img = page(612, 792);
		Graphics2D g = img.createGraphics();
		PageFormat pf = new PageFormat();	// Letter, 1 inch margins
		assertEquals(Printable.PAGE_EXISTS, new jcPagePrinter(w()).print(g, pf, 0));
		int[] ink = ink(img);
		int x1 = ink[0], x2 = ink[1], y1 = ink[2], y2 = ink[3];
		// drawn, inside the imageable area, and filling its width or its height
		assertTrue("nothing drawn", x2 > 0);
		// The imageable area is 72..540 by 72..720 points. One pixel of slack is allowed on each
		// side.
		assertTrue(x1 >= 71 && y1 >= 71 && x2 <= 541 && y2 <= 721);
		// 90% of 468 ≈ 421 across, or of 648 ≈ 583 down.
		assertTrue("not fitted: " + x1 + " " + x2 + " " + y1 + " " + y2,
			x2 - x1 > 0.9 * pf.getImageableWidth() || y2 - y1 > 0.9 * pf.getImageableHeight());
	}

	@Test public void canvasPrintCentresTheDrawingInBlackOnThePrintersScale() {
		w().updateMinMaxCoords();
		// Letter at 2 × 72 dpi is 1224 × 1584 pixels.
		BufferedImage img = page(1224, 1584);
		Graphics2D g = img.createGraphics();
		g.scale(2, 2);	// a printer of 144 dots per inch
		assertEquals(Printable.PAGE_EXISTS, mw.canvas.print(g, new PageFormat(), 0));
		int[] ink = ink(img);
		int x1 = ink[0], x2 = ink[1], y1 = ink[2], y2 = ink[3], other = ink[4];
		assertTrue("nothing drawn", x2 > 0);
		assertEquals("not black", 0, other);
		assertTrue("not centred: " + x1 + " " + x2 + " " + y1 + " " + y2,
			Math.abs(x1 + x2 - 1224) < 40 && Math.abs(y1 + y2 - 1584) < 40 && x2 - x1 > 400);
	}
}
