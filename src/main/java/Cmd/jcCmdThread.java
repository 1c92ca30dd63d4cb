package Cmd;

import MainWin.jCadMainWin;

/**
 * Polls the command queue every 50 ms and runs each command on this thread; commands run one at a
 * time in queue order.
 */
public class jcCmdThread extends Thread {
    jCadMainWin parent_jcm;
    jcCmdQueue cq;
    boolean stopped = false;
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
		Thread.interrupted();	// a late wake-up from do_command must not reach the command (Swing locks throw)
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
		sleeping = false;
	    }
	} // end while (! stopped)
    } // end run
	
} // end jcCmdThread
