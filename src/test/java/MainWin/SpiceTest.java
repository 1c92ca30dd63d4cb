// SPICE outputs (2009 run, 2010 .cir, 2011 .sbc, 2012 .slb) of a divider drawn in the program.
package MainWin;

import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

public class SpiceTest extends JcadTest {
	static final int X = 2400, Y = 2400;
	static String v, r1, r2;

	/** V1 (5 V) feeding R1 and R2 in series; R1-R2 named OUT, two GND symbols, .op on V1 */
	@BeforeClass public static void divider() throws Exception {
		run(261, "std");
		v = place("V", X, Y).getPropValByName("LOC");
		r1 = place("R", X + 960, Y - 480).getPropValByName("LOC");
		r2 = place("R", X + 1920, Y - 480).getPropValByName("LOC");
		place("GND", X, Y + 480);
		// The second GND sits below R2 and is wired up to it.
		place("GND", X + 1920, Y);
		wire(X, Y - 240, X + 960, Y - 240);
		wire(X + 960, Y - 720, X + 1920, Y - 720);
		wire(X, Y + 480, X, Y + 240);
		wire(X + 1920, Y, X + 1920, Y - 240);
		at(X + 960, Y - 720); run(321, "OUT");
		// V1 gets a SPICE property holding ".op", which ends up in the .cir.
		at(X, Y); run(323, "SPICE", ".op"); cmd(253);
		run(271, "div");
	}

	static String elements() {
		// N1 is the unnamed net from V1 to R1. The GND net is node 0.
		return v + " N1 0 DC 5\n" + r1 + " OUT N1 1k\n" + r2 + " OUT 0 1k\n";
	}

	@Test public void writeCir() throws Exception {
		cmd(2010);
		String c = read("div.cir");
		assertTrue(c, c.startsWith("* div.sch\n"));
		assertTrue(c, c.endsWith("\n" + elements() + ".op\n.end\n"));
		assertEquals(msg(601), status());
	}

	@Test public void runSpice() {
		cmd(2009);
		String t = listWin();
		// (?s) lets . cross lines. Two equal 1k resistors on 5 V give 2.5 V at out.
		assertTrue(t, t.matches("(?s).*\\bout +2\\.50*e\\+00\n.*"));
		// a line written over after a carriage return, and ended: later output follows it
		mw.listText("abcdef\r");
		mw.listText("xy\n");
		mw.listText("z");
		// "abcdef" is written over by "xy", and "z" starts a new line.
		assertTrue(listWin().endsWith("\nxy\nz"));
		assertEquals(msg(601), status());
	}

	@Test public void badSpiceCommandGives639() {
		String old = jCadMainWin.gconfig.spicecmd;
		jCadMainWin.gconfig.spicecmd = "no-such-spice -b";
		// The command is restored in the finally, so later tests keep a working SPICE.
		try { cmd(2009); } finally { jCadMainWin.gconfig.spicecmd = old; }
		assertEquals(msg(639), status());
	}

	@Test public void subcircuitAndLibrary() throws Exception {
		cmd(2011);
		assertEquals("* subcircuit of div.sch\n.subckt div OUT\n" + elements() + ".ends\n", read("div.sbc"));
		cmd(2012);
		assertEquals("* SPICE library of div.sch\n.subckt div OUT\n" + elements() + ".ends\n", read("div.slb"));
	}
}
