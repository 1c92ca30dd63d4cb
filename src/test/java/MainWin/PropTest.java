package MainWin;

import static org.junit.Assert.*;

import Canv.jcTextObj;
import Draw.jcPagePrinter;
import GElem.Comp;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;

import org.junit.BeforeClass;
import org.junit.Test;

/** Property window (X), property list window (I) and printing, on two resistors. */
public class PropTest extends JcadTest {

	@BeforeClass public static void twoResistors() {
		if (jCadMainWin.schWinInfo.drwi.clist.getSize() > 0) return;
		mw.do_command(261); answer("std"); idle();
		mw.do_command(216); answer("R"); idle();
		cmd(253, 363, 363, 363, 363, 363, 363, 363, 363);
		mw.do_command(216); answer("R"); idle();
		cmd(253);
	}

	/** a key pressed as the program gets it; the caller waits */
	static void press(int code, int mods) {
		mw.keyPressed(new KeyEvent(mw, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), mods, code, KeyEvent.CHAR_UNDEFINED));
	}

	/** cursor moves, each waiting for the pointer motion the window makes (its mouseMoved moves too) */
	static void repeat(int n, int c) {
		for (int i = 0; i < n; i++) {
			cmd(c);
			mw.jcRobot.waitForIdle();
		}
	}

	/** a click that queues a command which asks: wait for the prompt, answer it */
	static void clickAnswer(String s) {
		mw.do_command(162);
		for (int i = 0; i < 100 && jCadMainWin.curWI != jCadMainWin.leWinInfo; i++) {
			try { Thread.sleep(50); } catch (InterruptedException e) {}
		}
		answer(s);
		idle();
	}

	static Comp comp(int i) {
		return jCadMainWin.schWinInfo.drwi.clist.getItem(i);
	}

	/** the cell texts joined by | */
	static String cells(jcTextObj[] t) {
		String s = "|";
		for (int i = 0; i < t.length; i++) s += t[i].text + "|";
		return s;
	}

	@Test public void propertyWindowEditsValue() {
		cmd(312);
		assertSame(jCadMainWin.propInfo, jCadMainWin.curWI);
		Comp c = jCadMainWin.schWinInfo.getXComp();
		String s = cells(jCadMainWin.propInfo.texts);
		assertTrue(s, s.contains("| Component:|R|") && s.contains("| LOC|" + c.getPropValByName("LOC") + "|")
			&& s.contains("| VALUE|1k|") && !s.contains("|R?|"));	// the local LOC replaces the library one
		// the highlight starts on the first value (%LOC); two down is VALUE, a library property
		jCadMainWin.schWinInfo.edited = false;
		repeat(2, 361);
		mw.do_command(162); answer("4k7"); idle();
		assertSame(jCadMainWin.propInfo, jCadMainWin.curWI);
		assertEquals("4k7", c.getPropValByName("VALUE"));
		assertEquals("1k", c.le.props.getItem(2).ft.text);	// the library keeps its value
		assertTrue(jCadMainWin.schWinInfo.edited);
		assertTrue(cells(jCadMainWin.propInfo.texts).contains("| VALUE|4k7|"));
		press(KeyEvent.VK_BACK_SPACE, 0); idle();
		assertSame(jCadMainWin.schWinInfo, jCadMainWin.curWI);
	}

	@Test public void propertyListEditsCopiesAndFilters() {
		cmd(2013);
		assertSame(jCadMainWin.propListInfo, jCadMainWin.curWI);
		// Alt-P adds a column
		press(KeyEvent.VK_P, InputEvent.ALT_MASK); answer("VALUE"); idle();
		assertTrue(cells(jCadMainWin.propListInfo.texts).contains("|VALUE|"));
		// onto the first component's VALUE cell, click, new value
		repeat(9, 363);
		repeat(2, 361);
		mw.do_command(162); answer("2k2"); idle();
		assertEquals("2k2", comp(0).getPropValByName("VALUE"));
		// Ctrl-C copies it, Ctrl-V pastes it one row down
		press(KeyEvent.VK_C, InputEvent.CTRL_MASK); idle();
		repeat(1, 361);
		press(KeyEvent.VK_V, InputEvent.CTRL_MASK); idle();
		assertEquals("2k2", comp(1).getPropValByName("VALUE"));
		// Ctrl-P deletes the column
		press(KeyEvent.VK_P, InputEvent.CTRL_MASK); answer("VALUE"); idle();
		assertFalse(cells(jCadMainWin.propListInfo.texts).contains("|VALUE|"));
		// the match cell: only the first component is listed
		repeat(3, 360);
		repeat(8, 363);
		String loc = comp(0).getPropValByName("LOC");
		clickAnswer(loc);
		String s = cells(jCadMainWin.propListInfo.texts);
		assertTrue(s, s.contains("|" + loc + "|") && !s.contains("|" + comp(1).getPropValByName("LOC") + "|"));
		press(KeyEvent.VK_BACK_SPACE, 0); idle();
		assertSame(jCadMainWin.schWinInfo, jCadMainWin.curWI);
	}

	@Test public void printFitsTheDrawingToThePage() {
		jCadMainWin.schWinInfo.updateMinMaxCoords();
		BufferedImage img = new BufferedImage(612, 792, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(Color.white);
		g.fillRect(0, 0, 612, 792);
		PageFormat pf = new PageFormat();	// Letter, 1 inch margins
		assertEquals(Printable.PAGE_EXISTS, new jcPagePrinter(jCadMainWin.schWinInfo).print(g, pf, 0));
		int x1 = 612, x2 = -1, y1 = 792, y2 = -1;
		for (int y = 0; y < 792; y++)
			for (int x = 0; x < 612; x++)
				if (img.getRGB(x, y) != 0xffffffff) {
					x1 = Math.min(x1, x); x2 = Math.max(x2, x);
					y1 = Math.min(y1, y); y2 = Math.max(y2, y);
				}
		// drawn, inside the imageable area, and filling its width or its height
		assertTrue("nothing drawn", x2 > 0);
		assertTrue(x1 >= 71 && y1 >= 71 && x2 <= 541 && y2 <= 721);
		assertTrue("not fitted: " + x1 + " " + x2 + " " + y1 + " " + y2,
			x2 - x1 > 0.9 * pf.getImageableWidth() || y2 - y1 > 0.9 * pf.getImageableHeight());
	}
}
