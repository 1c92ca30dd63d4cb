package MainWin;

import static org.junit.Assert.*;
import static java.awt.event.KeyEvent.*;

import GElem.Comp;
import GElem.SignalPoint;
import Wins.jCadDrwEditWin;

import java.awt.Component;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;

import org.junit.BeforeClass;

/**
 * Base of the tests: starts the program once per test JVM, from jcadhome/ with a fresh current
 * directory, and drives it as the program does, through the command queue.
 */
public abstract class JcadTest {
	protected static jCadMainWin mw;
	protected static File curdir;

	@BeforeClass public static void startProgram() throws Exception {
		// mw is static, so every test class in the JVM shares one running program.
		if (mw != null) return;
		curdir = Files.createTempDirectory("jcadtest").toFile();
		// Configuration comes from jcadhome; the files the tests write go to a temporary
		// directory.
		mw = new jCadMainWin(new File("jcadhome").getAbsolutePath(), curdir.getPath());
		mw.setTitle(jCadMainWin.curWI.getWinTitle());
		mw.pack();
		mw.show();
		idle();
	}

	static jCadDrwEditWin w() { return jCadMainWin.drwWI; }

	/** queues the commands (or characters) and waits; each cursor step settles before the next command */
	protected static void cmd(int... cmds) {
		for (int c : cmds) {
			mw.do_command(c);
			// 360 to 363 step the cursor by one grid step; waiting after each lets the pointer
			// move and the closest search finish before the next command.
			if (c >= 360 && c <= 363) idle();
		}
		idle();
	}

	/** queues the characters of s, as typed into a prompt */
	protected static void type(String s) {
		for (int i = 0; i < s.length(); i++) mw.do_command(s.charAt(i));
	}

	/** queues a whole prompt answer: clear the line, type s, Enter */
	protected static void answer(String s) {
		mw.do_command(720);
		type(s);
		mw.do_command(700);
	}

	/** queues a command, answers its prompts once it asks, then waits */
	static void run(int c, String... answers) {
		mw.do_command(c);
		if (answers.length > 0) prompt(null);
		for (String a : answers) answer(a);
		idle();
	}

	/** waits until the line editor asks question q (any question if null) */
	static void prompt(String q) {
		long end = System.currentTimeMillis() + 5000;
		// After 5 s it returns without failing; the next assertion then reports the problem.
		while (!(jCadMainWin.curWI == jCadMainWin.leWinInfo && (q == null || q.equals(mw.le_question)))
			&& System.currentTimeMillis() < end)
			sleep(10);
	}

	/** answers a prompt the program opens by itself later */
	static void answerWhen(String question, String a) {
		prompt(question);
		answer(a);
	}

	/** waits until the queue is empty while the command thread sleeps (it only sleeps between
	 *  commands), twice in a row; then the pointer moves settle */
	protected static void idle() {
		long end = System.currentTimeMillis() + 20000;
		int calm = 0;
		while (calm < 2 && System.currentTimeMillis() < end) {
			sleep(10);
			// The 20 s limit also returns silently.
			if (mw.jccq.getNum() == 0 && mw.jcct.sleeping) calm++;
			else calm = 0;
		}
		settle();
		closest();
	}

	static volatile java.awt.Point lastMove;
	static {
		// Records where the latest pointer move landed; settle compares the pointer against it.
		java.awt.Toolkit.getDefaultToolkit().addAWTEventListener(e -> {
			if (e.getID() == MouseEvent.MOUSE_MOVED)
				lastMove = ((MouseEvent) e).getLocationOnScreen();
		}, java.awt.AWTEvent.MOUSE_MOTION_EVENT_MASK);
	}

	/** lets the pointer move made by the program (Robot) arrive, so it cannot drag the cursor back later */
	static void settle() {
		java.awt.Point p = java.awt.MouseInfo.getPointerInfo().getLocation();
		for (int i = 0; i < 50 && !p.equals(lastMove); i++) sleep(10);
		// An empty task run with invokeAndWait returns only after the events queued before it are
		// dispatched.
		try { java.awt.EventQueue.invokeAndWait(() -> {}); } catch (Exception e) {}
	}

	/** waits for the closest-object search that follows every cursor move (jcWinUpdThread) */
	static void closest() {
		while (w().jcwut.updateClosest != 0) sleep(5);
		sleep(15);
	}

	static void sleep(int ms) { try { Thread.sleep(ms); } catch (InterruptedException e) {} }

	/** moves the drawing cursor to x,y as mouse moves do, and waits for the closest-object search */
	static void at(int x, int y) {
		// newPosition takes an offset from the current cursor, so the target is given as x and y
		// minus ccX and ccY.
		w().newPosition(x - w().ccX, y - w().ccY, true);
		settle();
		closest();
	}

	/** places library entry name with its origin at x,y */
	static Comp place(String name, int x, int y) {
		at(x, y);
		run(216, name);
		// The new component is already last in the list before 253 places it.
		Comp c = w().clist.getItem(w().clist.getSize() - 1);
		cmd(253);
		return c;
	}

	/** draws a straight signal from a to b (any corner mode) and returns its root */
	static SignalPoint wire(int ax, int ay, int bx, int by) {
		at(ax, ay);
		cmd(231);
		at(bx, by);
		cmd(253);
		// The point at b is the end of the signal; callers get its root.
		return w().getRootSP(w().onSignalPoint(bx, by));
	}

	/** the status line's text */
	protected static String status() {
		return mw.le.getText();
	}

	/** the list window's text */
	static String listWin() {
		return ((java.awt.TextArea) mw.jclw.getComponent(0)).getText();
	}

	static String msg(int n) { return jCadMainWin.gconfig.errmsgs[n].txt; }

	static String cstr(int n) { return jCadMainWin.gconfig.string_constants[n]; }

	/** the status line shows message n (its %n arguments may be anything) */
	static void assertMsg(int n) {
		// The message is quoted, and each %n placeholder is replaced by .* between \E and \Q;
		// "Read %1 files" becomes \QRead \E.*\Q files\E.
		String re = java.util.regex.Pattern.quote(msg(n)).replaceAll("%[0-9]*", "\\\\E.*\\\\Q");
		assertTrue(status(), status().matches(re));
	}

	/** the text of file name in the current directory */
	static String read(String name) throws Exception {
		// ISO-8859-1 maps every byte to one char, so any file decodes and two files compare byte
		// for byte.
		return new String(Files.readAllBytes(new File(curdir, name).toPath()), "ISO-8859-1");
	}

	/** a key pressed and released as the main window's key hook passes it on */
	static void key(int vk, int mods, char ch) {
		long t = System.currentTimeMillis();
		mw.keyPressed(new KeyEvent(mw.canvas, KEY_PRESSED, t, mods, vk, ch));
		mw.keyReleased(new KeyEvent(mw.canvas, KEY_RELEASED, t, mods, vk, ch));
	}

	static void key(int vk) { key(vk, 0, CHAR_UNDEFINED); idle(); }

	/** keys that answer an open prompt: printable characters */
	static void keys(String s) {
		for (int i = 0; i < s.length(); i++) key(getExtendedKeyCodeForChar(s.charAt(i)), 0, s.charAt(i));
	}

	/** waits until the line editor asks question q */
	static void waitLE(String q) {
		prompt(q);
		assertSame(jCadMainWin.leWinInfo, jCadMainWin.curWI);
	}

	static void mouse(Component c, int id, int button, int x, int y) {
		MouseEvent e = new MouseEvent(c, id, System.currentTimeMillis(), 0, x, y, 1, false, button);
		if (id == MouseEvent.MOUSE_PRESSED) mw.mousePressed(e);
		else if (id == MouseEvent.MOUSE_RELEASED) mw.mouseReleased(e);
		else mw.mouseMoved(e);
	}

	/** back to the schematic window, with nothing left to go back to */
	static void toSchematic() {
		if (jCadMainWin.jcsw != null) mouse(mw.canvas, MouseEvent.MOUSE_PRESSED, 1, 10, 10);	// closes the start-up window
		while (jCadMainWin.WIstack_num > 0) key(VK_BACK_SPACE);
		assertSame(jCadMainWin.schWinInfo, jCadMainWin.curWI);
	}
}
