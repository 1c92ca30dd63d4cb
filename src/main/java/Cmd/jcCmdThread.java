package Cmd;

import MainWin.jCadMainWin;

/**
 * Polls the command queue every 50 ms and runs each command on this thread; commands run one at a
 * time in queue order.
 */
public class jcCmdThread extends Thread {
    jCadMainWin parent_jcm;
    jcCmdQueue cq;
    volatile boolean stopped = false;
    public boolean sleeping;

    
    public jcCmdThread (jcCmdQueue q, jCadMainWin pjcm) {

	parent_jcm = pjcm;
	cq = q;
	sleeping = true;
    }

    public void stoppit () {
	stopped = true;
    }
    

    public void run () {
	sleeping = false;
		 
	// Stop is only noticed between commands, so a running command finishes first.
	while (!stopped) {
	    if (cq.getNum() > 0) {
		parent_jcm.do_command1 (cq.get());
	    } // end if hay cmds
	    else {
		try {
		    sleeping = true;
		    Thread.sleep (50);
		    sleeping = false;
		}
		catch (InterruptedException e) {
		}
		// do_command wakes the thread only while it sleeps (under the same lock): no wake-up
		// may reach a command, where Swing's locks throw on it
		synchronized (this) { sleeping = false; Thread.interrupted(); }
	    }
	} // end while (! stopped)
    } // end run
	
} // end jcCmdThread
