package MainWin;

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
		if (mw != null) return;
		curdir = Files.createTempDirectory("jcadtest").toFile();
		mw = new jCadMainWin(new File("jcadhome").getAbsolutePath(), curdir.getPath());
		mw.setTitle(jCadMainWin.curWI.getWinTitle());
		mw.pack();
		mw.show();
		idle();
	}

	/** queues the commands (or characters) and waits until the command thread is idle */
	protected static void cmd(int... cmds) {
		for (int c : cmds) mw.do_command(c);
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

	/** waits until the queue is empty and the command thread sleeps, three checks in a row */
	protected static void idle() {
		long end = System.currentTimeMillis() + 20000;
		int calm = 0;
		while (calm < 3 && System.currentTimeMillis() < end) {
			try { Thread.sleep(60); } catch (InterruptedException e) {}
			if (mw.jccq.getNum() == 0 && mw.jcct.sleeping) calm++;
			else calm = 0;
		}
	}

	/** the status line's text */
	protected static String status() {
		return mw.le.getText();
	}
}
