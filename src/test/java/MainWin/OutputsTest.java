package MainWin;

import static org.junit.Assert.*;
import static org.junit.Assume.assumeTrue;

import GElem.SignalPoint;

import Lists.StringList;

import bom.BOMpref;

import java.io.File;
import java.io.FileWriter;

import org.junit.BeforeClass;
import org.junit.Test;

/** Netlist (2005), BOM (2006) and the files written on save (WDP, PLT). */
public class OutputsTest extends JcadTest {
	static final int X = 6000, Y = 3600;
	static String v, r;	// LOCs of the source and the resistor

	static boolean isAt(SignalPoint sp, int x, int y) {
		// A null point never matches.
		return sp != null && sp.x == x && sp.y == y;
	}

	/** a source V and a resistor R in a loop, the top wire named VIN, the bottom one on GND */
	@BeforeClass public static void circuit() throws Exception {
		run(261, "std");
		v = place("V", X, Y).getPropValByName("LOC");
		r = place("R", X + 960, Y).getPropValByName("LOC");
		place("GND", X, Y + 480);
		// The wire ends sit on the pins, 240 above and below each part's origin. GND at Y+480 gets
		// a wire of its own up to the bottom wire.
		wire(X, Y - 240, X + 960, Y - 240);
		wire(X + 960, Y + 240, X, Y + 240);
		wire(X, Y + 480, X, Y + 240);
		// The net name is given at the cursor, so the cursor goes onto the top wire first.
		at(X, Y - 240);
		// the closest-object search follows the move
		for (int i = 0; i < 100 && !isAt(jCadMainWin.schWinInfo.closestSignalPoint, X, Y - 240); i++) sleep(20);
		run(321, "VIN");
		run(271, "outs");
	}

	/** runs an output command with its prompt answers; a y/n question at the end gets 'n'
	 *  (JcadTest.run would wait for the command thread, which waits in the question) */
	static void run(int cmd, String... answers) {
		// The command is only started here. Its prompts are answered below, without waiting for
		// the command thread.
		mw.do_command(cmd);
		for (String a : answers) answer(a);
		// until all is taken and the command thread sleeps or asks y/n
		for (int i = 0; i < 400 && (mw.jccq.getNum() > 0 || !mw.jcct.sleeping && !yesNo()); i++)
			sleep(50);
		// cmd waits until the command has finished, so the 'n' goes through it.
		if (yesNo()) cmd('n');
		else idle();
	}

	static boolean yesNo() {
		// A y/n question shows in the line editor, ending in "(y/n): ".
		return jCadMainWin.curWI == jCadMainWin.leWinInfo && mw.le_question.endsWith("(y/n): ");
	}

	@Test public void netlistOfCurrentDrawing() throws Exception {
		// Deleted first, so a file left by an earlier run cannot pass the checks.
		new File(curdir, "outs.net").delete();
		run(2005, "", "");
		String n = read("outs.net");
		assertTrue(n, n.contains("NET VIN\n  " + r + " 1\n  " + v + " +\n"));
		assertTrue(n, n.contains("NET GND\n  " + r + " 2\n  " + v + " -\n"));
		// GND has no LOC but names its net: no error
		assertTrue(listWin(), listWin().contains(", nets: 2\nWritten outs.net") && !listWin().contains("Error"));
	}

	@Test public void openPinsAreWarnings() throws Exception {
		String c = place("C", X + 1920, Y).getPropValByName("LOC");
		run(2005, "", "");
		// Each open pin of the new C gives one warning. Warnings do not stop the netlist.
		assertTrue(listWin(), listWin().contains("Warning: unconnected pin " + c + " 1\nWarning: unconnected pin " + c + " 2\n"));
		assertTrue(listWin(), listWin().contains("Warnings: 2, errors: 0, fatal: 0\n"));
		assertFalse(read("outs.net").contains(c));
	}

	@Test public void bomAsksFormatAndGroups() throws Exception {
		BOMpref bp = new BOMpref();
		bp.name = "values"; bp.ext = "bm2"; bp.props = new StringList(); bp.props.addItem("VALUE");
		// The format is added to the shared configuration and removed in the finally, so other
		// tests never see it.
		jCadMainWin.gconfig.BOMprefs.addItem(bp);
		try {
			// The file read afterwards is outs.bm2, so these answers pick the format added above.
			run(2006, "", "1", "");
		} finally {
			jCadMainWin.gconfig.BOMprefs.removeElement(bp);
		}
		String b = read("outs.bm2");
		assertTrue(b, b.startsWith("Qty;VALUE;LOC\n"));
		// the line holding r: its quantity is the number of LOCs listed, its value is r's
		for (String l : b.split("\n")) {
			String[] f = l.split(";");
			// Padding with spaces matches whole LOCs only, so R1 does not match R10.
			if (!(" " + f[2] + " ").contains(" " + r + " ")) continue;
			assertEquals(l, f[2].split(" ").length, Integer.parseInt(f[0]));
			assertEquals("1k", f[1]);
			return;
		}
		fail(b);
	}

	@Test public void saveWritesWdpAndPlt() throws Exception {
		cmd(670);
		String w = read("outs.wdp");
		assertTrue(w, w.startsWith("WDP 1 1 "));
		// +4 skips " VIN", so the text starts at "\nCONN". The appended "NET" gives indexOf an end
		// even when VIN is the last net.
		String vin = w.substring(w.indexOf(" VIN\nCONN") + 4) + "NET";
		vin = vin.substring(0, vin.indexOf("NET"));
		assertTrue(w, vin.contains(" 1 " + r + " 1\n") && vin.contains(" 1 " + v + " +\n"));
		assertTrue(w, w.contains(" " + r + " R\nPIN 1 1 VIN\nPIN 2 2 GND\n"));
		String p = read("outs.plt");
		// layer 0 has colour 3 in the configuration: pen 4
		assertTrue(p, p.startsWith("IN;\n") && p.contains("SP4;\n") && p.endsWith("PU;SP0;\n"));
		// More than 100 pieces after the split means more than 99 pen-down commands.
		assertTrue(p, p.split("PD").length > 100);
	}

	@Test public void projectFileNamesDrawings() throws Exception {
		FileWriter f = new FileWriter(new File(curdir, "two.prj"));
		// The project file holds a comment, a blank line, and the same drawing named with and
		// without ".sch".
		f.write("# both\n\nouts.sch\nouts\n");
		f.close();
		run(2005, "@two", "");
		String n = read("two.net");
		// the same drawing twice: the named nets merge, the pins are not doubled
		assertTrue(n, n.contains("NET VIN\n  " + r + " 1\n  " + v + " +\n"));
		// The first and last index are equal, so r's pin 1 is listed once.
		assertEquals(n, n.indexOf(r + " 1\n"), n.lastIndexOf(r + " 1\n"));
		// a missing drawing is fatal: nothing written; a missing project file fails at once
		f = new FileWriter(new File(curdir, "bad.prj"));
		f.write("outs\nnothere\n");
		f.close();
		run(2005, "@bad", "");
		assertTrue(listWin(), listWin().contains("Fatal: cannot read drawing nothere\n"));
		assertFalse(new File(curdir, "bad.net").exists());
		run(2005, "@none");
		assertEquals(msg(639), status());
	}

	@Test public void unnamedDrawingGives408() {
		// Skipped when the layout already has a file name.
		assumeTrue(jCadMainWin.layWinInfo.fileName.length() == 0);
		cmd(622);
		run(2005, "");
		assertEquals(msg(408), status());
		cmd(313);
	}
}
