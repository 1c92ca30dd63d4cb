/*
 * Drives the line editor and the options editor with synthetic key and mouse events, then checks
 * the window's fields and status lines. press returns without waiting, so each prompt step is
 * followed by waitLE for the expected question or by idle before anything is asserted. The options
 * frame is found through the open AWT frames. A cell is found by its reference numbers, and clicks
 * are placed on its row and column. After each test the command thread must still be alive.
 */
package MainWin;

import static org.junit.Assert.*;
import static java.awt.event.KeyEvent.*;

import Canv.jCadTextCanvas;
import Canv.jcTextObj;
import Wins.jCadDrwEditWin;

import java.awt.Frame;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;

import org.junit.After;
import org.junit.Test;

/** Prompts answered in the line editor with keys, and the options editor (F5). */
public class PromptTest extends JcadTest {

	/**
	 * Runs after each test, so a dead command thread is pinned to the test that ended it rather
	 * than showing up later.
	 */
	@After public void alive() {
		assertTrue("command thread died", mw.jcct.isAlive());
	}

	/** a key for an open prompt (no waiting for the command thread, which waits in the prompt) */
	static void press(int vk) { key(vk, 0, CHAR_UNDEFINED); }

	@Test public void layerAndWidth() {
		toSchematic();
		jCadDrwEditWin w = jCadMainWin.schWinInfo;
		press(VK_F4);
		waitLE(cstr(122));
		// The editing keys trace as "12", then Backspace gives "1", "3" gives "13", Home and
		// Delete give "3", End and "5" give "35", Left and Insert (overwrite) and "4" replace the
		// 5, giving "34".
		keys("12");
		press(VK_BACK_SPACE);
		keys("3");
		press(VK_HOME);
		press(VK_DELETE);
		press(VK_END);
		keys("5");
		press(VK_LEFT);
		press(VK_INSERT);	// overwrite
		keys("4");
		press(VK_ENTER);
		idle();
		assertEquals(34, w.current_layer);
		// The layer status label starts with the layer number and a space.
		assertTrue(mw.lineLInfo.getText().startsWith("34 "));

		int width = w.current_width;
		press(VK_O);
		waitLE("New Width: ");
		keys("25");
		press(VK_ESCAPE);	// cancel
		idle();
		assertEquals(width, w.current_width);
		press(VK_O);
		waitLE("New Width: ");
		keys("7");
		press(VK_ENTER);
		idle();
		assertEquals(7, w.current_width);
		assertEquals("7", mw.lineWInfo.getText());
	}

	@Test public void layerOutOfRangeRefused() {
		toSchematic();
		int layer = jCadMainWin.schWinInfo.current_layer;
		press(VK_F4);
		waitLE(cstr(122));
		keys("999");
		press(VK_ENTER);
		idle();
		// A layer of 999 is refused with message 576 and the layer is left unchanged.
		assertMsg(576);
		assertEquals(layer, jCadMainWin.schWinInfo.current_layer);
	}

	@Test public void fontAndJustification() {
		toSchematic();
		jCadDrwEditWin w = jCadMainWin.schWinInfo;
		key(VK_T, InputEvent.CTRL_MASK, CHAR_UNDEFINED);
		waitLE(cstr(112));
		assertEquals("" + jCadMainWin.schWinInfo.jcFont2Text(w.current_font), mw.le_oldVal);
		// The font prompt takes one key with no Enter.
		keys("2");	// one key answers
		idle();
		assertEquals(2, w.current_font);
		key(VK_T, InputEvent.CTRL_MASK, CHAR_UNDEFINED);
		waitLE(cstr(112));
		keys("Z");	// no such font
		idle();
		assertEquals(2, w.current_font);
		key(VK_T, InputEvent.CTRL_MASK, CHAR_UNDEFINED);
		waitLE(cstr(112));
		press(VK_ENTER);	// keeps the current one
		idle();
		assertEquals(2, w.current_font);

		String q = "Default text alignment: [L]eft, [R]ight, or [C]enter";
		key(VK_T, InputEvent.ALT_MASK, CHAR_UNDEFINED);
		waitLE(q);
		keys("l");
		idle();
		// The answer 'l' is stored as the '>' justification code.
		assertEquals('>', w.current_just);
		key(VK_T, InputEvent.ALT_MASK, CHAR_UNDEFINED);
		waitLE(q);
		press(VK_ESCAPE);
		idle();
		assertEquals('>', w.current_just);
	}

	/**
	 * Returns the component of the first showing frame whose first component is a text canvas, or
	 * null, which is how the closing of the options frame is checked.
	 */
	static jCadTextCanvas textCanvas() {
		for (Frame f : Frame.getFrames())
			if (f.isShowing() && f.getComponentCount() > 0 && f.getComponent(0) instanceof jCadTextCanvas)
				return (jCadTextCanvas) f.getComponent(0);
		return null;
	}

	/** the first options cell with these references */
	static jcTextObj cell(int ref1, int ref2, int ref3) {
		// A negative ref3 matches any third reference.
		for (jcTextObj t : jCadMainWin.optInfo.texts)
			if (t.ref1 == ref1 && t.ref2 == ref2 && (ref3 < 0 || t.ref3 == ref3)) return t;
		return null;
	}

	static boolean shows(String s) {
		for (jcTextObj t : jCadMainWin.optInfo.texts)
			if (t.text != null && t.text.contains(s)) return true;
		return false;
	}

	/** the mouse moves onto a cell and the left button clicks it */
	static void click(jcTextObj t) {
		jCadTextCanvas tc = textCanvas();
		GElem.Point rc = new GElem.Point();
		rc.x = t.c;
		rc.y = t.r;
		// Column and row go to drawing coordinates, then to canvas pixels. The move comes before
		// the press so the pointer is over the cell when clicked.
		GElem.Point p = tc.draw2canv(tc.rc2draw(rc));
		mouse(tc, MouseEvent.MOUSE_MOVED, 0, p.x, p.y);
		mouse(tc, MouseEvent.MOUSE_PRESSED, 1, p.x, p.y);
		mouse(tc, MouseEvent.MOUSE_RELEASED, 1, p.x, p.y);
	}

	@Test public void optionsEditor() {
		toSchematic();
		key(VK_F5);
		assertSame(jCadMainWin.optInfo, jCadMainWin.curWI);
		assertTrue(shows(jCadMainWin.curdir));
		assertTrue(shows("Highlight No-connects"));
		assertTrue(shows(jCadMainWin.gconfig.schdrwPathList.getItem(0)));
		key(VK_DOWN);
		key(VK_RIGHT);

		// current directory through a prompt
		click(cell(1, 10, -1));
		waitLE(cstr(251));
		assertEquals(jCadMainWin.curdir, mw.le_oldVal);
		String sub = curdir.getPath() + "/sub";
		answer(sub);
		idle();
		assertEquals(sub, jCadMainWin.curdir);
		assertTrue(shows(sub));

		// layers page: rename layer 0
		click(cell(0, 0, 1));
		idle();
		assertTrue(shows("Layer Act Dsp Color"));
		click(cell(2, 0, 0));
		waitLE(cstr(148));
		answer("Ground");
		idle();
		assertEquals("Ground", jCadMainWin.schWinInfo.LayerNames.vals[0]);
		assertTrue(shows("Ground"));

		// palette page
		click(cell(0, 0, 2));
		idle();
		assertTrue(shows(jCadMainWin.gconfig.color_names[1]));

		// Backspace leaves the options editor for the schematic window.
		key(VK_BACK_SPACE);
		assertSame(jCadMainWin.schWinInfo, jCadMainWin.curWI);
		assertNull(textCanvas());
	}
}
