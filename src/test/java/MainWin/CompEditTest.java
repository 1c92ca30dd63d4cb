package MainWin;

import static org.junit.Assert.*;

import GElem.CLine;
import GElem.Comp;
import GElem.LFText;
import GElem.LibEntry;
import GElem.LibFile;
import GElem.PinDesc;
import GElem.Property;
import Misc.jcClistItem;
import Wins.jCadCompEditWin;

import java.awt.event.ActionEvent;
import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Component editor (K): a new library entry drawn, edited, placed and written, step by step. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class CompEditTest extends JcadTest {

	static jCadCompEditWin k() { return jCadMainWin.compWinInfo; }

	/**
	 * Runs a command, then answers its one-key question.
	 */
	static void key(int c, String ch) {
		mw.do_command(c);
		type(ch);
		idle();
	}

	/** moves the component editor's cursor to x,y as mouse moves do */
	static void at(int x, int y) {
		// newPosition takes a move relative to the current cursor.
		k().newPosition(x - k().ccX, y - k().ccY, true);
		settle();
	}

	/**
	 * The down and right arrow commands, as the property window maps them.
	 */
	static final int D = 361, R = 363;

	static CLine line(int i) { return k().editedLE.clines.getItem(i); }

	@BeforeClass public static void toEditor() {
		cmd(311);
	}

	@After public void alive() {
		assertTrue("command thread died", mw.jcct.isAlive());
	}

	@Test public void a_nothingBeingEdited() {
		assertNull(k().editedLE);
		for (int c : new int[] {223, 225, 238, 226}) {
			cmd(c);
			assertMsg(720);
		}
	}

	@Test public void b_createEditAndDraw() {
		run(219, "MYC");
		run(219, "TMP");
		assertEquals("TMP", k().editedLE.name);
		run(220, "MYC");
		assertEquals("MYC", k().editedLE.name);
		assertTrue(k().localLib.lelist.contains(k().editedLE));
		assertEquals("Component (MYC)", k().getWinTitle());
		run(220, "NOPE");
		assertEquals("Component NOPE not in library", status());
		// U draws a line, U again fixes it and starts the next, Space ends
		at(0, 0);
		cmd(223);
		at(480, 0);
		cmd(223, D, D, 253);
		assertEquals(2, k().editedLE.clines.getSize());
		assertEquals(480, line(0).x2);
		// Two D steps from y 0 end the second line at 240.
		assertEquals(240, line(1).y2);
		assertEquals(0, line(1).attached);
		// Y continues from the closest line end
		cmd(233);
		at(0, 240);
		cmd(253);
		assertEquals(480, line(2).x1);
		assertEquals(0, line(2).x2);
		// Alt-C grows a circle around the cursor
		at(-480, 0);
		cmd(238, R, 253);
		CLine circle = line(3);
		assertTrue(circle.Af);
		// One R step makes the circle 240 wide from x1 to x2.
		assertEquals(240, circle.x1 - circle.x2);
		// Alt-A bends the closest straight line into an arc through the cursor
		at(0, 0);
		cmd(237, D, 253);
		assertTrue(line(0).Af);
		// One D step sets the arc's middle point 120 below the line.
		assertEquals(120, line(0).y2);
		assertEquals(480, line(0).x3);
		// R moves a line end, Ctrl-R deletes the closest line
		at(0, 240);
		cmd(215, D, 253);
		assertEquals(360, line(2).y2);
		cmd(224);
		assertEquals(3, k().editedLE.clines.getSize());
		cmd(224); // the next closest (the arc's end at 0,0)
		assertEquals(2, k().editedLE.clines.getSize());
		assertFalse(line(0).Af);
	}

	@Test public void c_pinsTextsProperties() {
		LibEntry le = k().editedLE;
		at(-240, 480);
		run(226, "1");
		PinDesc p1 = le.pdescs.getItem(0);
		assertEquals("1", p1.lft.ft.text);
		assertTrue(p1.lft.attached);
		at(-120, 480);
		cmd(253);
		assertEquals(-240, p1.x);
		// The pin stays at -240, and only its attached number text follows the cursor.
		assertEquals(-120, p1.lft.x);
		at(240, 480);
		run(226, "2");
		cmd(253);
		assertEquals(2, le.pdescs.getSize());
		key(227, "Y");
		assertEquals(1, le.pdescs.getSize());
		// Y confirms deleting the closest pin, the second one.
		assertSame(p1, le.pdescs.getItem(0));
		// layer, font and justification apply to new texts
		run(344, "2");
		key(325, "2");
		key(510, "L");
		at(0, -240);
		run(225, "HELLO");
		LFText t = le.lftexts.getItem(0);
		cmd(253);
		assertEquals("HELLO", t.ft.text);
		assertEquals(2, t.ft.layer);
		assertEquals('>', t.ft.just);
		assertEquals(2, t.ft.font);
		// menu 346 creates a property, W then C attaches it again
		run(346, "VALUE", "10k");
		Property v = le.props.getItem(0);
		assertTrue(v.attached);
		at(240, -120);
		cmd(253);
		assertEquals(240, v.x);
		// 2002 asks for a key, C, and then a property name, VALUE.
		mw.do_command(2002);
		answer("C");
		answerWhen(cstr(105), "VALUE");
		idle();
		assertTrue(v.attached);
		at(360, -120);
		cmd(253);
		assertEquals(360, v.x);
		assertEquals("10k", v.ft.text);
	}

	@Test public void d_placeAndWriteLibrary() throws Exception {
		LibEntry le = k().editedLE;
		cmd(313);
		assertEquals(1, jCadMainWin.curWI.getType());
		Comp c = JcadTest.place("MYC", -1200, 3600);	// at the schematic cursor, not k()'s
		assertSame(le, c.le);
		assertFalse(c.attached);
		run(273, "mylib");
		assertTrue(read("mylib.lib").contains("E MYC"));
		run(261, "mylib");
		LibFile lf = w().lflist.getItem(w().lflist.getSize() - 1);
		LibEntry back = null;
		for (LibEntry e : lf.lelist) if (e.name.equals("MYC")) back = e;
		assertEquals(2, back.clines.getSize());
		assertEquals(1, back.pdescs.getSize());
		assertEquals("10k", back.props.getItem(0).ft.text);
		assertEquals("HELLO", back.lftexts.getItem(0).ft.text);
	}

	@Test public void e_entryDeletedNearALine() {
		cmd(311);
		run(219, "DEL");
		at(0, 0);
		cmd(223);
		at(480, 0);
		cmd(223, 253);
		at(480, 0);
		run(217, "DEL");
		assertNull(k().editedLE);
		for (int c : new int[] {237, 224}) {
			cmd(c);
			assertMsg(720);
		}
	}

	@Test public void f_pinPropertyKeepsItsRotation() throws Exception {
		// One pin with one property of rotation 1, in a library file made for this test.
		Files.write(new File(curdir, "pinprop.lib").toPath(), "E PP\nP 0 0 0 0 1 1 1 > 1\nQ NET 0 0 1 1 1 > X\n".getBytes());
		run(261, "pinprop");
		run(219, "PPE");
		jcClistItem it = new jcClistItem("PP");
		it.file = w().lflist.getSize() - 1;
		mw.actionPerformed(new ActionEvent(it, ActionEvent.ACTION_PERFORMED, "PP"));
		cmd(253);
		// The rotation survives copying the entry into the editor.
		assertEquals(1, k().editedLE.pdescs.getItem(0).props.getItem(0).ft.rotation);
	}
}
