// Keeps a drawing window's closest-object markers current after each cursor move.
package Wins;

import MainWin.jCadMainWin;

public class jcWinUpdThread extends Thread {
	jCadDrwEditWin win;
	jCadMainWin parent_jcm;
	public volatile int updateClosest;	// nonzero: a new search is wanted

	public jcWinUpdThread(jCadDrwEditWin w, jCadMainWin p) {
		win = w;
		parent_jcm = p;
		// Daemon, so this loop does not keep the program running.
		setDaemon(true);
	}

	public void run() {
		while (true) {
			if (updateClosest != 0) {
				// Cleared before the search, so a move during the search sets it again and causes
				// another search.
				updateClosest = 0;
				try {
					win.findClosestObjects(win.ccX, win.ccY, true);
					// draw the markers unless a newer move has made them stale
					if (updateClosest == 0 && win == jCadMainWin.canWI)
						parent_jcm.canvas.newDrawCursors(null);
				}
				catch (RuntimeException e) {}	// lists changed by the command thread meanwhile: the next move searches again
			}
			else {
				try { sleep(30); } catch (InterruptedException e) {}
			}
		}
	}
}
