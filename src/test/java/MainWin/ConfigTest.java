// Start-up with and without a configuration; what the shipped configuration must hold.
package MainWin;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.TreeSet;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

import Conf.jCadGConfig;
import Lists.jCadMenuList;
import Lists.jCadMenuListItem;

public class ConfigTest extends JcadTest {

	@Test
	public void homeWithoutConfigurationStops() throws Exception {
		// The home holds only the logo the start-up window waits for, so start-up finds no
		// graphics configuration.
		File home = Files.createTempDirectory("jcadhome").toFile();
		new File(home, "jpgs").mkdir();	// the start-up window waits for its logo
		Files.copy(new File("jcadhome/jpgs/jcad3rd.jpg").toPath(), new File(home, "jpgs/jcad3rd.jpg").toPath());
		// The program runs in its own JVM with this class path, because it is expected to stop;
		// its errors and output are read as one stream.
		Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
			System.getProperty("java.class.path"), "unnamed.jCadMain", "JCADHOME=" + home)
			.redirectErrorStream(true).start();
		// waitFor returns false on timeout, so a start-up that hangs fails here instead of
		// blocking the build.
		assertTrue(p.waitFor(30, TimeUnit.SECONDS));
		assertTrue(new String(p.getInputStream().readAllBytes()).contains("Graphics configuration error"));
	}

	/**
	 * Collects the command number of every leaf item, descending into items of type 'T'; a command
	 * offered twice counts once.
	 */
	static void menuCmds(jCadMenuList l, TreeSet<Integer> s) {
		for (int i = 0; i < l.getSize(); i++) {
			jCadMenuListItem it = l.getItem(i);
			if (it.type == 'T') menuCmds(it.list, s);
			else s.add(it.cmd);
		}
	}

	@Test
	public void configurationHoldsWhatTheCodeUses() {
		jCadGConfig g = jCadMainWin.gconfig;
		for (int n : new int[]{0, 300, 330, 408, 508, 520, 522, 530, 531, 535, 540, 543, 544, 545, 551,
				554, 576, 578, 581, 586, 601, 605, 606, 613, 614, 615, 621, 622, 639, 679, 720, 747, 752,
				756, 778, 783, 816, 996}) {
			assertNotNull("message " + n, g.errmsgs[n]);
			// only the callers of 535, 554 and 622 set an argument
			assertEquals("message " + n, n == 535 || n == 554 || n == 622, g.errmsgs[n].txt.contains("%"));
		}
		for (int n : new int[]{24, 25, 26, 54, 65, 100, 101, 102, 103, 104, 105, 106, 107, 108, 109, 112, 117,
				122, 123, 141, 142, 148, 251, 334, 335, 336, 337, 381, 382, 383})
			assertNotNull("string " + n, jCadGConfig.string_constants[n]);
		// Every printable ASCII character, 0x21 to 0x7e, needs a glyph in font 1.
		for (char c = 0x21; c < 0x7f; c++) assertNotNull("glyph " + c, g.fonts[1].cdef[c]);
		assertTrue(g.sch_layershow[0] && g.lay_layershow[0]);
		// the menu offers the commands no key reaches (or only through a second key)
		TreeSet<Integer> cmds = new TreeSet<Integer>();
		menuCmds(g.menus, cmds);
		// The comparison is exact, so adding or removing a menu command fails here.
		assertEquals(new TreeSet<Integer>(Arrays.asList(19, 242, 324, 330, 346, 403, 480, 482, 486, 487,
			670, 2005, 2006, 2007, 2008, 2009, 2010, 2011, 2012, 2019, 2020)), cmds);
		// H shows the current window's items: the component editor has its own
		cmd(428);	// from the schematic window
		assertEquals(7, mw.PMlev1.getItemCount());
		cmd(311, 428);
		assertEquals("Create component property", mw.PMlev1.getItem(0).getLabel());
		assertEquals(5, mw.PMlev1.getItemCount());
	}
}
