/*
 * Tests the main window's behaviour through keys, mouse events and robot keys: the start window
 * text, moving between windows, cursor steps, zoom and grid snapping, the popup menu, the about
 * window, mouse chords and the exit question. The start window's label is read once in a class
 * setup, before any test can change it. Each test first calls toSchematic. Some tests change
 * fields such as active or edited and set them back before they end. After each test the command
 * thread must still be alive.
 */
package MainWin;

import static org.junit.Assert.*;
import static java.awt.event.KeyEvent.*;

import Wins.jCadDrwEditWin;

import java.awt.Component;
import java.awt.Container;
import java.awt.Label;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/** Start, window switching, cursor/zoom/grid, menu and mouse buttons, driven by keys and clicks. */
public class WindowsTest extends JcadTest {

	/**
	 * Text of the start window's label when it was open at class setup, null otherwise.
	 */
	static String startInfo;

	@BeforeClass public static void startText() {
		if (jCadMainWin.jcsw != null) startInfo = label(jCadMainWin.jcsw);
	}

	/**
	 * Walks the container tree depth first and returns the text of the last Label found. A nested
	 * container that holds a label replaces an earlier result. Returns null when there is no
	 * label.
	 */
	static String label(Container c) {
		String s = null;
		for (Component k : c.getComponents()) {
			if (k instanceof Label) s = ((Label) k).getText();
			else if (k instanceof Container && label((Container) k) != null) s = label((Container) k);
		}
		return s;
	}

	@After public void alive() {
		assertTrue("command thread died", mw.jcct.isAlive());
	}

	@Test public void start() {
		if (startInfo != null) assertEquals("...done", startInfo);
		toSchematic();
		// the window is switched in once the frame has opened (on the event thread)
		for (int i = 0; i < 100 && mw.posInfo.getText().length() == 0; i++)
			sleep(50);
		assertEquals("Schematic (empty)", mw.getTitle());
		assertTrue(mw.canvas.isShowing());
		// The position field holds two integers, which may be negative, separated by a space.
		assertTrue(mw.posInfo.getText().matches("-?\\d+ -?\\d+"));
		assertTrue(mw.lineLInfo.getText().startsWith(jCadMainWin.schWinInfo.current_layer + " "));
		assertEquals("" + jCadMainWin.schWinInfo.current_width, mw.lineWInfo.getText());
	}

	@Test public void switchWindows() {
		toSchematic();
		key(VK_Q);
		assertEquals(msg(778), status());
		key(VK_1);
		assertEquals("Layout (empty)", mw.getTitle());
		cmd(622);
		assertEquals(msg(778), status());
		key(VK_K);
		assertSame(jCadMainWin.compWinInfo, jCadMainWin.curWI);
		assertTrue(mw.getTitle().startsWith("Component"));
		key(VK_Q);
		assertEquals("Schematic (empty)", mw.getTitle());
		key(VK_F5);
		assertEquals("System Properties", mw.getTitle());
		key(VK_BACK_SPACE);
		key(VK_I);
		assertEquals("Property List", mw.getTitle());
		key(VK_BACK_SPACE);
		assertEquals("Schematic (empty)", mw.getTitle());
		// Backspace steps back through the windows visited before. The test expects component,
		// then layout, then the first schematic, and at the end of the history message 778.
		key(VK_BACK_SPACE);
		assertSame(jCadMainWin.compWinInfo, jCadMainWin.curWI);
		key(VK_BACK_SPACE);
		key(VK_BACK_SPACE);
		assertEquals("Schematic (empty)", mw.getTitle());
		key(VK_BACK_SPACE);
		assertEquals(msg(778), status());
	}

	@Test public void cursorZoomGrid() {
		toSchematic();
		jCadDrwEditWin w = jCadMainWin.schWinInfo;
		int x = w.ccX, y = w.ccY;
		key(VK_RIGHT);
		// One plain arrow step moves the cursor 120 units.
		assertEquals(x + 120, w.ccX);
		// Pairs of a held key and its step multiple: D gives 4 × 120, F gives 2 × 120, S gives 8 ×
		// 120.
		int[] held = {VK_D, 4, VK_F, 2, VK_S, 8};
		for (int i = 0; i < held.length; i += 2) {
			x = w.ccX;
			// The press and release go straight to the handlers, so the key counts as held only
			// while the arrow key is sent.
			mw.keyPressed(new KeyEvent(mw.canvas, KEY_PRESSED, 0, 0, held[i], CHAR_UNDEFINED));
			key(VK_RIGHT);
			mw.keyReleased(new KeyEvent(mw.canvas, KEY_RELEASED, 0, 0, held[i], CHAR_UNDEFINED));
			assertEquals(x + held[i + 1] * 120, w.ccX);
		}
		key(VK_DOWN, InputEvent.SHIFT_MASK, CHAR_UNDEFINED);
		idle();
		// Shift with an arrow moves 240 units, twice the plain step.
		assertEquals(y + 240, w.ccY);

		// the mouse: the cursor follows in snap steps
		boolean active = mw.active;
		mw.active = true;	// moves count only in the active frame
		x = w.ccX;
		mouse(mw.canvas, MouseEvent.MOUSE_MOVED, 0, mw.canvas.draw2graphx(x + 1000), mw.canvas.draw2graphy(w.ccY));
		mw.active = active;
		// The cursor moves towards the mouse in steps of 120 and never past the point 1000 units
		// away.
		assertTrue(w.ccX > x && w.ccX <= x + 1000 && (w.ccX - x) % 120 == 0);

		key(VK_PAGE_UP);
		assertEquals(16f, w.fzoom_factor, 0.01);
		key(VK_PAGE_UP, InputEvent.SHIFT_MASK, CHAR_UNDEFINED);
		idle();
		// Shift-PageUp divides the zoom of 16 by 1.2, giving about 13.33.
		assertEquals(16f / 1.2f, w.fzoom_factor, 0.01);
		key(VK_PAGE_DOWN);
		assertTrue(w.fzoom_factor >= 1f && w.fzoom_factor != 16f / 1.2f);
		// Returns the zoom to 16 for the steps after.
		key(VK_PAGE_UP);

		// Ctrl-G then A (move to), G (snap), R (move by)
		String q = "Cursor: Move[A]bsolute MoveTo[G]rid Set[O]rigin Move[R]elative";
		key(VK_G, InputEvent.CTRL_MASK, CHAR_UNDEFINED);
		waitLE(q);
		keys("a");
		waitLE(cstr(141));
		answer("1000");
		waitLE(cstr(142));
		answer("505");
		idle();
		assertEquals(1000, w.ccX);
		assertEquals(505, w.ccY);
		key(VK_G, InputEvent.CTRL_MASK, CHAR_UNDEFINED);
		waitLE(q);
		keys("g");
		idle();
		// Snapping takes 1000 to 960 and 505 to 480, both multiples of 480.
		assertEquals(960, w.ccX);
		assertEquals(480, w.ccY);
		// move by: a non-number gives 747 and leaves the cursor
		key(VK_G, InputEvent.CTRL_MASK, CHAR_UNDEFINED);
		waitLE(q);
		keys("r");
		waitLE(cstr(141));
		answer("x");
		idle();
		assertEquals(msg(747), status());
		assertEquals(960, w.ccX);
	}

	/**
	 * Exact match on the label of a menu's direct items only.
	 */
	static boolean hasItem(java.awt.Menu m, String label) {
		for (int i = 0; i < m.getItemCount(); i++)
			if (m.getItem(i).getLabel().equals(label)) return true;
		return false;
	}

	@Test public void menuAboutAndButtons() {
		toSchematic();
		// The popup offers File in the schematic window and component commands in the component
		// window.
		key(VK_H);
		assertTrue(hasItem(mw.PMlev1, "File"));
		assertTrue(hasItem(mw.PMlev1, "About"));
		assertFalse(hasItem(mw.PMlev1, "Create component property"));
		// The popup is closed with real key events from the robot.
		mw.jcRobot.keyPress(VK_ESCAPE);
		mw.jcRobot.keyRelease(VK_ESCAPE);
		key(VK_K);
		key(VK_H);
		assertTrue(hasItem(mw.PMlev1, "Create component property"));
		assertFalse(hasItem(mw.PMlev1, "File"));
		mw.jcRobot.keyPress(VK_ESCAPE);
		mw.jcRobot.keyRelease(VK_ESCAPE);
		toSchematic();

		cmd(2008);
		assertNotNull(jCadMainWin.jcsw);
		// The about window's label shows the build string.
		assertEquals(jCadMainWin.build, label(jCadMainWin.jcsw));
		// the next press only closes it
		mouse(mw.canvas, MouseEvent.MOUSE_PRESSED, 1, 10, 10);
		mouse(mw.canvas, MouseEvent.MOUSE_RELEASED, 1, 10, 10);
		idle();
		assertNull(jCadMainWin.jcsw);

		// a chord of left and middle is command 165, not a key of this window
		mouse(mw.canvas, MouseEvent.MOUSE_PRESSED, 1, 10, 10);
		mouse(mw.canvas, MouseEvent.MOUSE_PRESSED, 2, 10, 10);
		mouse(mw.canvas, MouseEvent.MOUSE_RELEASED, 1, 10, 10);
		mouse(mw.canvas, MouseEvent.MOUSE_RELEASED, 2, 10, 10);
		idle();
		assertEquals(msg(679), status());
	}

	@Test public void pauseAsksWhenUnsaved() {
		toSchematic();
		// Marks the drawing as changed so that Pause asks before exiting. It is cleared at the end
		// so that no later test gets the question.
		jCadMainWin.schWinInfo.edited = true;
		key(VK_PAUSE, 0, CHAR_UNDEFINED);
		waitLE("Unsaved changes. Exit anyway [Y/N]? :");
		keys("n");
		idle();
		assertSame(jCadMainWin.schWinInfo, jCadMainWin.curWI);
		jCadMainWin.schWinInfo.edited = false;
	}
}
