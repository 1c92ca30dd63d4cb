// SPICE outputs (2009 run, 2010 .cir, 2011 .sbc, 2012 .slb) of a divider drawn in the program.
package MainWin;

import static org.junit.Assert.*;

import Lists.CompList;

import java.awt.TextArea;
import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class SpiceTest extends JcadTest {
	static final int X = 2400, Y = 2400;
	static String v, r1, r2;

	static void at(int x, int y) {
		mw.do_command(486); answer("" + x); answer("" + y); idle();
	}

	static String place(String name, int x, int y) {
		at(x, y);
		mw.do_command(216); answer(name); idle();
		cmd(253);
		CompList cl = jCadMainWin.schWinInfo.clist;
		return cl.getItem(cl.getSize() - 1).getPropValByName("LOC");
	}

	static void wire(int x1, int y1, int x2, int y2) {
		at(x1, y1); cmd(231); at(x2, y2); cmd(253);
	}

	static void readEmpty() throws Exception {
		FileWriter f = new FileWriter(new File(curdir, "empty.sch"));
		f.write("JCAD 1\nX 0 0 9600 6000 0\n");	// an empty schematic, its view around the divider
		f.close();
		cmd(313);
		mw.do_command(262); answer("empty"); idle();
	}

	/** V1 (5 V) feeding R1 and R2 in series on a fresh drawing; R1-R2 named OUT, two GND symbols, .op on V1 */
	@BeforeClass public static void divider() throws Exception {
		readEmpty();
		mw.do_command(261); answer("std"); idle();
		v = place("V", X, Y);
		r1 = place("R", X + 960, Y - 480);
		r2 = place("R", X + 1920, Y - 480);
		place("GND", X, Y + 480);
		place("GND", X + 1920, Y);
		wire(X, Y - 240, X + 960, Y - 240);
		wire(X + 960, Y - 720, X + 1920, Y - 720);
		wire(X, Y + 480, X, Y + 240);
		wire(X + 1920, Y, X + 1920, Y - 240);
		at(X + 960, Y - 720); mw.do_command(321); answer("OUT"); idle();
		at(X, Y); mw.do_command(323); answer("SPICE"); answer(".op"); idle(); cmd(253);
		mw.do_command(271); answer("div"); idle();
	}

	@AfterClass public static void clear() throws Exception { readEmpty(); }

	static String read(String name) throws Exception {
		return new String(Files.readAllBytes(new File(curdir, name).toPath()), "ISO-8859-1");
	}

	static String elements() {
		return v + " N1 0 DC 5\n" + r1 + " OUT N1 1k\n" + r2 + " OUT 0 1k\n";
	}

	@Test public void writeCir() throws Exception {
		cmd(2010);
		String c = read("div.cir");
		assertTrue(c, c.startsWith("* div.sch\n"));
		assertTrue(c, c.endsWith("\n" + elements() + ".op\n.end\n"));
		assertEquals(jCadMainWin.gconfig.errmsgs[601].txt, status());
	}

	@Test public void runSpice() {
		cmd(2009);
		String t = ((TextArea) mw.jclw.getComponent(0)).getText();
		assertTrue(t, t.matches("(?s).*\\bout +2\\.50*e\\+00\n.*"));
		assertEquals(jCadMainWin.gconfig.errmsgs[601].txt, status());
	}

	@Test public void badSpiceCommandGives639() {
		String old = jCadMainWin.gconfig.spicecmd;
		jCadMainWin.gconfig.spicecmd = "no-such-spice -b";
		try { cmd(2009); } finally { jCadMainWin.gconfig.spicecmd = old; }
		assertEquals(jCadMainWin.gconfig.errmsgs[639].txt, status());
	}

	@Test public void subcircuitAndLibrary() throws Exception {
		cmd(2011);
		assertEquals("* subcircuit of div.sch\n.subckt div OUT\n" + elements() + ".ends\n", read("div.sbc"));
		cmd(2012);
		assertEquals("* SPICE library of div.sch\n.subckt div OUT\n" + elements() + ".ends\n", read("div.slb"));
	}
}
