/*
 * Checks reading and writing of drawing and library files, plus placing, finding and renumbering
 * components, by driving the single shared program through its command queue. All tests share one
 * program instance, its schematic and layout windows and the temporary current directory, so they
 * run in no set order. Each test therefore sets up what it needs first: std.lib through stdLoaded,
 * the schematic window through inSchematic, and the layout's state through Assume. Files are
 * written into curdir and checked with read(), either by their text or by comparing two files.
 */
package MainWin;

import static org.junit.Assert.*;

import GElem.Comp;
import GElem.LibFile;
import GElem.LocalPin;
import GElem.SignalPoint;
import Lists.SignalPointList;
import Misc.jcClistItem;
import Wins.jCadDrwEditWin;

import java.awt.event.ActionEvent;
import java.io.File;
import java.nio.file.Files;

import org.junit.Assume;
import org.junit.Before;
import org.junit.Test;

/** Drawing and library files, placing, finding and renumbering components. */
public class FilesTest extends JcadTest {

	/**
	 * Linear search by file name; a result of -1 means the library is not listed. Index 0 is the
	 * drawing's local library, so a read library always gives a positive index.
	 */
	static int lib(jCadDrwEditWin w, String name) {
		for (int i = 0; i < w.lflist.getSize(); i++) if (w.lflist.getItem(i).filename.equals(name)) return i;
		return -1;
	}

	static void stdLoaded(jCadDrwEditWin w) {
		// The guard is needed because running 261 "std" a second time does not answer 601. The
		// libraries test expects message 508 for it.
		if (lib(w, "std.lib") < 0) run(261, "std");
	}

	@Before public void inSchematic() {
		// 313 is the command the other tests use to come back after 622. Running it here means a
		// test that failed while in the layout window does not leave the next test there.
		if (jCadMainWin.curWI != jCadMainWin.schWinInfo) cmd(313);
	}

	/**
	 * place() and the tests append new components at the end of clist, so the last item is the one
	 * just placed.
	 */
	static Comp last(jCadDrwEditWin w) {
		return w.clist.getItem(w.clist.getSize() - 1);
	}

	@Test public void writeAndReadDrawing() throws Exception {
		jCadDrwEditWin w = jCadMainWin.schWinInfo;
		// start from an empty drawing
		Files.write(new File(curdir, "empty.sch").toPath(), "JCAD 1\n".getBytes());
		// Reading a file that holds only the header empties the drawing, so the counts taken later
		// come only from what this test builds.
		run(262, "empty");
		assertEquals(0, w.clist.getSize());
		stdLoaded(w);
		// local library from pads.lib, a component from it, and a rotated resistor
		run(263, "pads");
		assertEquals(msg(601), status());
		run(216, "PAD"); cmd(253);
		run(216, "R"); cmd(652, 253);
		Comp r = last(w);
		r.layer = 3;
		r.setPropValByName("VALUE", "4k7 1%,^x");
		LocalPin lp = new LocalPin(); lp.ix = 1; lp.x = 10; lp.y = -20; lp.ft_valid = true;
		lp.ft.text = "B"; lp.ft.font = 1; lp.ft.just = '>'; lp.ft.rotation = 1;
		r.lpl.addItem(lp);
		// a signal from pin 2, width 20 on layer 2, named N1
		run(509, "20");
		run(344, "2");
		cmd(363, 363, 231, 361, 361, 231, 363, 363, 363, 253);
		// Waits up to 5 s for the closest-object search to settle on the point under the cursor,
		// so that 321 labels that point and not an earlier one.
		for (int i = 0; i < 100 && (w.closestSignalPoint == null || w.closestSignalPoint.x != w.ccX || w.closestSignalPoint.y != w.ccY); i++) sleep(50);
		run(321, "N1 a");
		w.LayerNames.vals[2] = "wires top"; w.LayerShow.set[5] = false; w.LayerActive.set[1] = true; w.Lay2ColMap.val[4] = 9;
		int nc = w.clist.getSize(), ns = w.siglist.getSize();

		run(271, "t1");
		assertEquals(msg(601), status());
		assertEquals("t1.sch", w.fileName);
		assertEquals(w.fileName, w.drwi.fileName);
		assertTrue(mw.getTitle().contains("t1.sch"));
		// the prompt offers the current name
		mw.do_command(271);
		prompt(cstr(104));
		// Asking 271 again must offer the current name as the old value. The empty answer that
		// follows only closes the prompt.
		assertEquals("t1.sch", mw.le_oldVal);
		answer(""); idle();

		// forget the libraries and settings, then read back: libraries come again through the path list
		while (w.lflist.getSize() > 1) w.lflist.delItem(1);
		w.LayerNames.vals[2] = "x"; w.LayerShow.set[5] = true; w.Lay2ColMap.val[4] = 1;
		// Only the local library is kept in lflist beforehand and the settings are changed, so
		// each assertion below shows a value that came back from t1.sch.
		run(262, "t1");
		assertEquals(msg(601), status());
		assertTrue(lib(w, "std.lib") > 0);
		assertSame(w.clist, w.drwi.clist);
		assertSame(w.siglist, w.drwi.siglist);
		assertEquals(nc, w.clist.getSize());
		assertEquals(ns, w.siglist.getSize());
		assertEquals("wires top", w.LayerNames.vals[2]);
		assertFalse(w.LayerShow.set[5]);
		assertTrue(w.LayerActive.set[1]);
		assertEquals(9, w.Lay2ColMap.val[4]);
		assertSame(jCadMainWin.gconfig.gcColors[9], w.colors[4]);
		assertEquals(w.drwi.xmax, w.xmax);
		r = null;
		// The resistor is found as the only component given local pins, because reading may
		// reorder clist.
		for (int i = 0; i < nc; i++) if (w.clist.getItem(i).lpl.getSize() > 0) r = w.clist.getItem(i);
		assertEquals(2, r.rotation);
		assertEquals(3, r.layer);
		assertEquals("4k7 1%,^x", r.getPropValByName("VALUE"));
		assertEquals("B", r.lpl.getItem(0).ft.text);
		assertEquals(1, r.lpl.getItem(0).ix);
		assertTrue(w.lflist.getItem(lib(w, "std.lib")).lelist.getIX(r.le) >= 0);
		assertTrue(w.lflist.getItem(0).lelist.getSize() >= 2);
		SignalPoint p0 = null, pt = null;
		for (int j = 0; j < ns; j++) {
			SignalPointList f = w.siglist.getItem(j).getFlatSignalPointList();
			for (int i = 0; i < f.getSize(); i++) {
				if (f.getItem(i).comp == r) p0 = f.getItem(i);
				if (f.getItem(i).hastext && f.getItem(i).text.text.equals("N1 a")) pt = f.getItem(i);
			}
		}
		assertTrue(p0.topin);
		assertEquals(2, p0.pinnum);
		assertEquals(20, p0.width);
		assertEquals(2, p0.layer);
		// A point's first child must point back to it, so the signal tree is rebuilt with its
		// parent links.
		assertSame(p0, p0.spl.getItem(0).parent);
		while (pt.parent != null) pt = pt.parent;
		while (p0.parent != null) p0 = p0.parent;
		assertSame(p0, pt);
		// written again, the file is the same
		run(271, "t2");
		// Saving a freshly read drawing must give the same bytes, so any field that write and read
		// handle differently shows up here.
		assertEquals(read("t1.sch"), read("t2.sch"));
	}

	@Test public void badReadsAndSave() throws Exception {
		jCadDrwEditWin w = jCadMainWin.schWinInfo;
		stdLoaded(w);
		// A drawing name is needed for the save checks below, so one is given if the drawing has
		// none yet.
		if (w.fileName.length() == 0) { run(271, "t3"); }
		// The references are kept to prove that a failed read replaces neither the component list
		// nor the drawing object.
		Object cl = w.clist, dr = w.drwi;
		String fn = w.fileName;
		run(262, "nosuch");
		assertEquals(msg(639), status());
		assertSame(cl, w.clist);
		assertSame(dr, w.drwi);
		assertEquals(fn, w.fileName);
		// a broken file, and a layout drawing, are refused too
		Files.write(new File(curdir, "bad.sch").toPath(), "JCAD 1\nC 0 nosuch 0 0 1 0\n".getBytes());
		// A component from a library that does not exist makes the whole read fail, not just that
		// one line.
		run(262, "bad");
		assertEquals(msg(639), status());
		// The header type 17 is the one the layout window reports, so a schematic read must refuse
		// it.
		Files.write(new File(curdir, "l.sch").toPath(), "JCAD 17\n".getBytes());
		run(262, "l");
		assertEquals(msg(639), status());
		assertSame(cl, w.clist);
		// save writes under the drawing's name
		File df = new File(curdir, fn);
		// The file is deleted first, so its existence afterwards proves that 670 wrote it.
		df.delete();
		cmd(670);
		assertTrue(df.exists());
		assertFalse(w.edited);
		// a save that cannot write the drawing says so and keeps it edited
		new File(curdir, "blocked.sch").mkdir();
		// A directory with the drawing's name makes the write fail, and the edited flag must stay
		// set.
		w.fileName = "blocked.sch";
		w.edited = true;
		cmd(670);
		assertEquals(msg(300), status());
		assertTrue(w.edited);
		w.fileName = fn;
		// an unnamed drawing is not saved
		jCadDrwEditWin lw = jCadMainWin.layWinInfo;
		// An earlier test may have named the layout drawing. In that case the rest is skipped, and
		// the checks above still count.
		Assume.assumeTrue(lw.fileName.length() == 0);
		cmd(622);
		int n = curdir.list().length;
		cmd(670);
		assertEquals(n, curdir.list().length);
		cmd(313);
	}

	@Test public void libraries() throws Exception {
		jCadDrwEditWin w = jCadMainWin.schWinInfo;
		stdLoaded(w);
		run(261, "std");
		assertEquals(msg(508), status());
		if (lib(w, "pads.lib") < 0) { run(261, "pads"); }
		run(263, "pads");
		run(273, "mylib");
		assertEquals(msg(601), status());
		assertTrue(read("mylib.lib").contains("E SMD2\n"));
		// delete: unknown, used, unused
		run(217, "nosuch");
		assertEquals("Component nosuch not in library", status());
		run(216, "PAD"); cmd(253);
		run(217, "PAD");
		assertEquals(msg(540), status());
		// Deleting PAD was refused with 540 because a placed component uses it. SMD2 has no users,
		// so the entry count must drop.
		int n = w.lflist.getItem(0).lelist.getSize();
		run(217, "SMD2");
		assertTrue(w.lflist.getItem(0).lelist.getSize() < n);
		// the layout's local library is empty
		jCadDrwEditWin lw = jCadMainWin.layWinInfo;
		Assume.assumeTrue(lw.lflist.getItem(0).lelist.getSize() == 0);
		cmd(622, 273);
		assertEquals(msg(756), status());
		cmd(313);
	}

	@Test public void placeByNameAndFromList() throws Exception {
		jCadDrwEditWin w = jCadMainWin.schWinInfo;
		stdLoaded(w);
		run(216, "XYZ");
		assertEquals("Component XYZ not in library", status());
		run(216, "C"); cmd(253);
		String l1 = last(w).getPropValByName("LOC");
		cmd(363, 363, 363);
		// from the component list: F7, then the menu item's action
		cmd(314);
		int f = lib(w, "std.lib"), e = 0;
		while (!w.lflist.getItem(f).lelist.getItem(e).name.equals("C")) e++;
		// The item stands in as the source of a menu action; file and entry are the indices that
		// actionPerformed reads the library entry from.
		jcClistItem it = new jcClistItem("C"); it.file = f; it.entry = e;
		mw.actionPerformed(new ActionEvent(it, ActionEvent.ACTION_PERFORMED, "C"));
		cmd(253);
		String l2 = last(w).getPropValByName("LOC");
		assertEquals("C", last(w).name);
		// Each placement must get its own LOC, C followed by digits, different from the other's.
		assertTrue(l1 + " " + l2, l1.matches("C[0-9]+") && l2.matches("C[0-9]+") && !l1.equals(l2));
	}

	@Test public void findAndRenumber() {
		jCadDrwEditWin w = jCadMainWin.schWinInfo;
		stdLoaded(w);
		run(216, "R"); cmd(253, 363, 363, 363);
		run(216, "R"); cmd(253);
		int n = 0;
		for (int i = 0; i < w.clist.getSize(); i++) {
			String v = w.clist.getItem(i).getPropValByName("LOC");
			// Components without a LOC give null and are skipped.
			if (v != null && v.startsWith("R")) n++;
		}
		// The answers follow the order of the prompts: any question first, answered with P, then
		// the property name (105) and the pattern (106).
		mw.do_command(353); prompt(null); type("P");
		prompt(cstr(105)); answer("LOC"); prompt(cstr(106)); answer("R*"); idle();
		assertEquals(n + " components found", status());
		// Stepping with 329 n times must end on the last hit, and one step more must give message
		// 621.
		Comp c = (Comp) w.drwi.searchObjs.get(n - 1);
		for (int i = 0; i < n; i++) cmd(329);
		assertEquals(c.x, w.ccX);
		cmd(329);
		assertEquals(msg(621), status());
		// a part with %LOC and no LOC, ahead of a resistor in the list, leads a group of its own
		cmd(311);
		run(219, "NOLOC");
		run(346, "%LOC", "U"); cmd(253, 313);
		run(216, "NOLOC"); cmd(253);
		run(216, "R"); cmd(253);
		// renumbered: the leftmost resistor gets R1, the numbers run without gaps
		int all = w.clist.getSize();
		// Renumbering must neither stop the command thread nor add or remove components, even with
		// the NOLOC part present.
		cmd(2019);
		assertTrue(mw.jcct.isAlive());
		assertEquals(all, w.clist.getSize());
		Comp left = null; java.util.TreeSet<Integer> nums = new java.util.TreeSet<Integer>();
		for (int i = 0; i < w.clist.getSize(); i++) {
			Comp co = w.clist.getItem(i);
			String v = co.getPropValByName("LOC");
			if (v == null || !v.startsWith("R")) continue;
			nums.add(Integer.valueOf(v.substring(1)));
			// Leftmost means the smallest x, then the smallest y among equal x.
			if (left == null || co.x < left.x || co.x == left.x && co.y < left.y) left = co;
		}
		assertEquals("R1", left.getPropValByName("LOC"));
		// With distinct numbers from 1, the largest equal to the count means there are no gaps:
		// {1,2,3} passes and {1,2,4} fails, 3 against 4.
		assertEquals(nums.size(), (int) nums.last());
	}

	@Test public void layoutPadLibraryFromTitleBlock() throws Exception {
		jCadDrwEditWin lw = jCadMainWin.layWinInfo;
		cmd(622);
		stdLoaded(lw);
		run(216, "%TB"); cmd(253);
		run(271, "lay1");
		assertEquals("lay1.lay", lw.fileName);
		// Clearing padLibFile means only reading lay1 can set it again, through the title block
		// placed above.
		lw.padLibFile = null;
		run(262, "lay1");
		assertEquals(msg(601), status());
		LibFile pl = lw.padLibFile;
		assertEquals("pads.lib", pl.filename);
		assertEquals("SMD2", pl.lelist.getItem(1).name);
		// a tall drawing is zoomed out by its height's ratio, not half of it
		Files.write(new File(curdir, "tall.lay").toPath(), "JCAD 17\nX 0 0 100 40000 0\n".getBytes());
		run(262, "tall");
		// The expected zoom is the height plus a grid distance on each side, divided by the canvas
		// height. With visGridDist 100 and a 600-pixel canvas this is 40200/600.
		assertEquals((40000 + 2 * lw.visGridDist) / mw.canvas.canvDim.height, lw.zoom_factor);
		cmd(313);
	}
}
