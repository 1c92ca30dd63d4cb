/*
 * Main frame of a schematic, layout and component editor: it builds the canvas, the status fields,
 * the menus and a set of editor states, then turns mouse, key and menu input into work for
 * whichever state is current. Mouse and key events go straight to curWI. Menu actions and other
 * commands become numbers that do_command puts on jccq, the queue the jcCmdThread is built with.
 * do_command1 maps each number to a call on curWI, drwWI, canWI or compWinInfo. switch_window and
 * switch_window_back keep a bounded stack of earlier states and keep drwWI and canWI pointing at
 * the last drawing or canvas state, which other classes read through these static fields.
 */
package MainWin;

import Cmd.jcCmdQueue;
import Cmd.jcCmdThread;

import Conf.jCadGConfig;

import Draw.jCadCanvas;

import GElem.LibEntry;
import GElem.LibFile;

import Lists.jCadMenuList;
import Lists.jCadMenuListItem;

import Misc.jCadMenuItem;
import Misc.jcClistItem;

import Structs.ErrMsg;

import Wins.jCadCanvasWin;
import Wins.jCadCompEditWin;
import Wins.jCadDrwEditWin;
import Wins.jCadLineEdit;
import Wins.jCadListWin;
import Wins.jCadOptEditWin;
import Wins.jCadPropListWin;
import Wins.jCadPropWin;
import Wins.jCadStartUpWin;
import Wins.jCadWinInfo;

import java.awt.AWTEvent;
import java.awt.AWTException;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.FlowLayout;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.Robot;
import java.awt.Toolkit;
import java.awt.event.AWTEventListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.awt.print.PageFormat;
import java.io.DataInputStream;
import java.io.File;
import java.util.Date;

import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.standard.MediaPrintableArea;
import javax.print.attribute.standard.MediaSizeName;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class jCadMainWin 
	extends JFrame
	implements MouseListener,
	MouseMotionListener,
	ActionListener,
	KeyListener,
	ComponentListener,
	FocusListener,
	AWTEventListener,
	WindowListener {
	/**
	 * Root directory passed to the constructor; the frame icon is loaded below it and
	 * gconfig.setup is given it.
	 */
	public static String jCadHome;
	public static String version = "0.32";
	public static String pname = "jCad Version " + version;
	public static String build = "Build 2003-12-13";

	/**
	 * Working directory; the constructor falls back to the user.dir system property when it is
	 * null or empty.
	 */
	public static String curdir;

	public PageFormat lastPageFmt;

	/**
	 * While true, eventDispatched ignores every key event, so a dialog with its own keyboard
	 * handling gets its keys undisturbed.
	 */
	public boolean stdKbdDialogOpen;

	/**
	 * Time stamp of the last key press that curWI consumed; keyTyped uses it to drop the typed
	 * event that comes from the same keystroke.
	 */
	public long last_keypress;

	/**
	 * Follows window activation and deactivation events.
	 */
	public boolean active;

	static jCadMainWin window;

	public boolean inAnApplet = false;

	private FileDialog filedialog;

	public JTextField le;
	public JTextField lineLInfo;
	public JTextField posInfo;
	public JTextField lineWInfo;
	private final int MAX_LE_ARG = 10;
	/**
	 * Texts substituted for %0 to %9 in error messages; the constructor fills each slot with "arg"
	 * and its index, and setLeArg replaces slots 1 to 9.
	 */
	private String le_arg[];

	public Date date;
	/* will hold window information */
	/* there is a top window structure, and then different kinds of
	   windows pushed upon that */
	static jCadDrwEditWin schWinInfo;
	static jCadDrwEditWin layWinInfo;
	/**
	 * Last drawing editor state switched to, schematic or layout; it starts as the schematic state
	 * and drawing-only commands go to it.
	 */
	public static jCadDrwEditWin drwWI;
	public static jCadCompEditWin compWinInfo;
	static jCadOptEditWin optInfo;
	static jCadPropWin propInfo;
	static jCadPropListWin propListInfo;
	static jCadLineEdit leWinInfo;

	/**
	 * Holds ref to current window info: could be op state or
	 * current schem or ...
	 */
	public static jCadWinInfo curWI;

	/**
	 * State that receives canvas commands: the last drawing editor or the component editor
	 * switched to.
	 */
	public static jCadCanvasWin canWI;

	/**
	 * Earlier states, oldest at index 0; WIstack_num entries are in use, at most WINSTACK_MAX.
	 */
	static jCadWinInfo[] WIstack;
	public static final int WINSTACK_MAX=8;
	static int WIstack_num;

	private Toolkit tk;

	public jcCmdQueue jccq;

	public jcCmdThread jcct;
	
	/**
	 * List window; non-null while one is open, and any key press closes it.
	 */
	jCadListWin jclw;


	/**
	 * Set by focus events; mouseClicked ignores clicks while it is false.
	 */
	boolean hasFocus = false;

	/**
	 * Stays null when the platform refuses to create a Robot.
	 */
	public Robot jcRobot;

	/**
	 * Position of the last mouse press, where showMenu opens the popup.
	 */
	public int lastMouseX=0;
	public int lastMouseY=0;

	public static jCadGConfig gconfig;
	
	static int error;

	/**
	 * Attributes to use when printing.
	 */
	public PrintRequestAttributeSet praset;
	
	/**
	 * Library component popup, emptied and rebuilt on each showCList call.
	 */
	PopupMenu complistPM;
	/**
	 * Main popup menu; mouse press, release and click events whose component equals it are not
	 * passed to curWI.
	 */
	PopupMenu PMlev1;
	MenuBar MBlev1;
	Menu Mymenu;
	/**
	 * Mask the menu was last built for; buildMenu skips the rebuild while the current state's mask
	 * is unchanged.
	 */
	static int lastmask = 0;
	
	/**
	 * Startup or about window; non-null while shown, and the next mouse press on the canvas
	 * disposes it.
	 */
	static jCadStartUpWin jcsw;
	
	/**
	 * Separate from Mymenu; actionPerformed compares the event source with this field.
	 */
	Menu MyMenu;	// the Menu
	MenuItem	    OpenItem;
	MenuItem	    ExitItem;
	File myfile;
	DataInputStream stream;
	
	public jCadCanvas canvas;

	String newName = "";
	/**
	 * Command that command 1000 queues again after returning to the previous state.
	 */
	static int sav_cmd;
	public String le_oldVal;
	public String le_question;
	public String le_response;
	public String le_warning;
	public char le_response_char;

	public void actionPerformed(
		ActionEvent e) {
		// Routes menu actions. A jCadMenuItem of type 'A' queues its command number, type 'M'
		// passes its macro string. A jcClistItem adds the library entry it names to canWI.
		String cmd = e.getActionCommand();
		
		Object o;
		
		o = e.getSource();
		

		if(o instanceof jCadMenuItem) {
			jCadMenuItem jmi = (jCadMenuItem)o;
			if(jmi.type == 'A')
				do_command(jmi.cmd);
			if(jmi.type == 'M')
				do_macro(jmi.cmdstr);
			System.out.println("Action on: " + o.toString());
		}
		else if(o instanceof jcClistItem) {
			jcClistItem ccitem = (jcClistItem)o;
			System.out.println("adding fm lib: " +
				ccitem.file + " entry: " + ccitem.entry);
			// The file and entry indices were set by showCList, which case 314 calls with drwWI,
			// so they index the same lflist looked up here.
			canWI.addNewComp(
				drwWI.lflist.getItem(ccitem.file).lelist.getItem(
					ccitem.entry));
		}

		if (o == MyMenu) {
			if (cmd == OpenItem.getLabel()) {
				if (filedialog == null) {
					filedialog = new FileDialog (this, "A File Dialog");
					filedialog.show ();

				}
			}
			else if (cmd == ExitItem.getLabel()) {
				System.exit(0);
			}
		}
	}
	public void mousePressed(MouseEvent e) {
		Component   c;

		// The position is recorded before anything else so the popup opens where the user pressed,
		// even when this press only closes the startup window.
		lastMouseX = e.getX();
		lastMouseY = e.getY();

		c = e.getComponent();

		// The first press while the startup or about window is shown only closes that window and
		// brings the frame forward; the event is consumed and goes no further.
		if (jcsw != null) {
			jcsw.dispose();
			jcsw = null;
			toFront();
			e.consume();
			return;
		}

		if (!PMlev1.equals(c)) {
			curWI.mousePressed(e);
		}
	}
	public void eventDispatched(AWTEvent e) {
		// Registered on the toolkit for key events in the constructor, so key events from any
		// component of the application arrive here and are routed to the key handlers by event id.
		int id = e.getID();
		if(!stdKbdDialogOpen) {
			if(e instanceof KeyEvent) {
				KeyEvent ke = (KeyEvent)e;
				if(id == KeyEvent.KEY_PRESSED) 
					keyPressed(ke);
				else if(id == KeyEvent.KEY_RELEASED)
					keyReleased(ke);
				else if(id == KeyEvent.KEY_TYPED) {
					keyTyped(ke);
				}
				ke.consume();
			}
		}
	}
	public void mouseReleased(MouseEvent e) {
		if (!PMlev1.equals(e.getComponent())) {
			curWI.mouseReleased(e);
		}
	}
	public void mouseExited(MouseEvent e) {
		if (e.getComponent() == canvas) {
		}
	}
	public void mouseEntered(MouseEvent e) {
		if (e.getComponent() == canvas) {
		}
	}
	public void mouseClicked(MouseEvent e) {
		if(!hasFocus) return;

		if (!PMlev1.equals(e.getComponent())) {
			curWI.mouseClicked(e);
		}
	}
	public void mouseDragged(MouseEvent e) {
	}
	public void mouseMoved(MouseEvent e) {

		curWI.mouseMoved(e);
	}
	public void focusGained(FocusEvent e) {
		hasFocus = true;
	}
	public void focusLost(FocusEvent e) {
		hasFocus = false;
	}
	public void keyPressed(KeyEvent e) {

		boolean was_cons = e.isConsumed();

		// Any key press closes an open list window before the key is handled.
		if (jclw != null) {
			stopListWin();
		}
		curWI.keyPressed(e);
		// The time is recorded only when curWI consumed an event that arrived unconsumed.
		if (!was_cons && e.isConsumed())
			last_keypress = e.getWhen();
	}
	public void keyReleased(KeyEvent e) {
		curWI.keyReleased(e);
	}
	public void keyTyped(KeyEvent e) {
		// A typed event whose time stamp equals the last handled press is marked consumed before
		// curWI sees it.
		if (e.getWhen() == last_keypress) e.consume();
		curWI.keyTyped(e);
	}

	public void componentResized(ComponentEvent e) {
		// Repaints the startup window, then sets the 2 bit in draw_info, as command 296 does,
		// before repainting the canvas.
		if (jcsw != null) jcsw.repaint(); 
		if (canvas != null && drwWI != null) {
			drwWI.draw_info |= 2;
			canvas.repaint();
		}
	}
	public void componentShown(ComponentEvent e) {
	}
	public void componentMoved(ComponentEvent e) {
	}
	public void componentHidden(ComponentEvent e) {
		System.out.println("jCadMain: hidden");
	}
	
	public void windowActivated(WindowEvent e) {
		active = true;
	}
	public void windowClosed(WindowEvent e) {
	}
	public void windowClosing(WindowEvent e) {
	}
	public void windowDeactivated(WindowEvent e) {
		active = false;
	}
	public void windowDeiconified(WindowEvent e) {
	}
	public void windowIconified(WindowEvent e) {
	}
	public void windowOpened(WindowEvent e) {
		curWI.switched_to();	// the first window is switched in once, when it can be shown
	}

	void wait(int millensecs) { 
		// Sleeps for the given milliseconds on the calling thread; an interrupt ends the sleep
		// early without notice.
		try {Thread.currentThread().sleep(millensecs);}
 		catch (InterruptedException e) {}
	}

	/**
	 * does a str match a 'match'-string with wildcards.
	 * A * matches any run of characters, a ! matches a single character.
	 * An empty match string only matches an empty str.
	 * @param match the match string with optional wildcards
	 * @param str the string to match against
	 * @param ijcase ignore upper/lower case
	 * @return true if search positive
	 */
	public boolean stringMatches(String match,
		String str,
		boolean ijcase) {
		int start,
			end_match,
			end_str,
			offset,
			str_len;
		boolean star_match,
			prev_star;
		String match_part;

		// Each loop pass cuts the next literal part out of match, up to the next * or !, and
		// star_match notes that a * ended it, so prev_star tells whether the current part may
		// start anywhere later in str.
		star_match = false;
		offset = 0;
		end_match = 0;

		if (match == null || match.length() == 0)
			return(str == null || str.length() == 0);

		if (str == null || str.length() == 0) return(false);

		// Both strings are upper-cased once; the recursive call below passes false because they
		// already are.
		if (ijcase) {
			str = str.toUpperCase();
			match = match.toUpperCase();
		}
		str_len = str.length(); 
		do {
			start = offset;
			prev_star = star_match;
			offset = match.indexOf("*", start);
			int bang = match.indexOf("!", start);
			if (offset < 0) {
				// no * ?
				if (bang < 0) {
					// no ! either -> plain match
					match_part =  match.substring(start);
					star_match = false;
					offset = -1;
				}
				else {
					// ! only
					match_part =  match.substring(start, bang);
					star_match = false;
					offset = bang+1;
				}
			}
			else {
				if (bang >= 0 && bang <= offset) {
					// ! comes first
					match_part =  match.substring(start, bang);
					star_match = false;
					offset = bang + 1;
				}
				else {
					// match after ! or no !
					match_part =  match.substring(start, offset);
					offset++;
					star_match = true;
				}
			}

			if (match_part.length() > 0) {
				// A non-empty part cannot match once str is used up.
				if (end_match >= str_len) return(false);

				/* after a * the part may be found further on, else it must follow directly */
				if (prev_star) {
					// each place after the previous part is tried with the rest of the pattern
					for (end_str = str.indexOf(match_part, end_match); end_str >= 0; end_str = str.indexOf(match_part, end_str + 1))
						if (stringMatches(match.substring(start), str.substring(end_str), false)) return(true);
					return(false);
				}
				else {
					end_str = str.indexOf(match_part, end_match);
				}

				if (end_str < 0) return(false);

				// Without a * before it, a part must start exactly where the previous part ended.
				if (!prev_star && end_str != end_match) return(false);

				end_match = end_str+ match_part.length();
				// The last part, with no wildcard after it, must reach the end of str.
				if (offset < 0 && end_match != str_len) 
				return(false);
			}  /* if */

			// skip the character taken by !
			if (!star_match && bang >= 0 && offset >= 0) {
				// A ! takes one character. Example: "A!C" on "ABC": "A" ends at 1, the ! moves
				// end_match to 2, and "C" must then start at 2 and end at 3.
				end_match++;
			}
		} while (offset >= 0); // do
		// When the pattern ends in *, prev_star is true here and the rest of str goes unchecked,
		// so "A*" matches "ABC".
		if (!prev_star && end_match != str_len) return(false);
		return(true);
	}



	public void showAbout() {

		// Only one about window is shown at a time; reusing jcsw means the next mouse press closes
		// it as it does the startup window.
		if (jcsw == null) {
			jcsw = new jCadStartUpWin(this, pname);
			jcsw.addKeyListener(this);
			jcsw.setLocation(200,300);
			jcsw.show();
			jcsw.setInfo(build);
		}
	}

	public void startListWin() {

		// Any list window already referenced is replaced without being disposed.
		jclw = new jCadListWin(this);
		jclw.addKeyListener(this);
		jclw.setLocation(100,100);
		jclw.show();
	}

	public void setProcessToAbort(Process p) {

		// Without an open list window the process is not handed on.
		if (jclw != null) {
			jclw.setListWinProcess(p);
		}
	}

	public void stopListWin() {
		// Also clears the reference when no window is open, so later calls see none.
		if(jclw != null) jclw.dispose();
		jclw = null;
	}

	public void listText(String str) {
		if (jclw != null) {
			jclw.addText(str);
		}
	}

	public void allowListWinClose() {
		if (jclw != null) {
			jclw.allowClose();
		}
	}

	static String getCurDir() {return(curdir);}

	public jCadMainWin(String home, String cd) {

		jCadHome = home;
		curdir = cd;


		setIconImage(Toolkit.getDefaultToolkit()
			.getImage(jCadHome + "/jpgs/onlyc.jpg"));

		jcsw = new jCadStartUpWin(this, pname);
		jcsw.setLocation(200,300);
		jcsw.show();
		// Polls every 200 ms until the startup window reports it has been drawn, so the progress
		// texts below are visible.
		while (! jcsw.drawn) {wait(200);}

		wait(300);

		jcsw.setInfo("Reading gconfig...");
		wait (100);
		Toolkit.getDefaultToolkit().addAWTEventListener(this,
			AWTEvent.KEY_EVENT_MASK);

		// Default print attributes: ISO A4 with the printable area set to the whole 210 by 297 mm
		// sheet.
		praset = new HashPrintRequestAttributeSet ();
		praset.add (MediaSizeName.ISO_A4);
		praset.add (new MediaPrintableArea (0,0,210,297,MediaPrintableArea.MM));

		lastPageFmt = null;

		stdKbdDialogOpen = false;

		if (curdir == null
			|| curdir.length() == 0)
			curdir = System.getProperties().getProperty("user.dir");

		gconfig = new jCadGConfig(this);

		// Any nonzero result from setup ends the program, with exit status 0, before the canvas or
		// states exist.
		int retval = gconfig.setup(jCadHome);
		if (retval != 0) {
			System.out.println("Graphics configuration error " + retval);
			System.exit(0); 
		}
		jcsw.setInfo("...done");

		/* Robot is used to move the mouse pointer. */
		try {
			jcRobot = new Robot();
		}
		catch (AWTException e) {
			System.out.println("Robot = mouse movement, is not allowed on this platform");
			System.out.println("" + e);
		}

		/* args filled in for %n in the error message texts */
		le_arg = new String[MAX_LE_ARG];
		// Slot i starts as "arg" followed by i, for example "arg3".
		for (int i = 0; i < MAX_LE_ARG; i++) {
			le_arg[i] = "arg" + i;
		}

		addComponentListener(this);
		addWindowListener(this);

		canvas = new jCadCanvas(800, 600, this);
		canvas.addMouseListener(this);
		canvas.addMouseMotionListener(this);
		canvas.addKeyListener(this);
		Cursor cursor = new Cursor(Cursor.CROSSHAIR_CURSOR);
		canvas.setCursor(cursor);

		getContentPane().add("Center", canvas);

		// The numbers given here come back from getType; do_command1 compares with 1 and 17 and
		// buildMenu indexes gconfig.winmasks with them, so they must stay in step.
		schWinInfo = new jCadDrwEditWin(this, 1);
		schWinInfo.use_float = true;
		layWinInfo = new jCadDrwEditWin(this, 17);
		compWinInfo = new jCadCompEditWin(this, 2);
		optInfo = new jCadOptEditWin(this, 10);
		propInfo = new jCadPropWin(this, 5);
		propListInfo = new jCadPropListWin(this, 25);
		// The schematic state is the start value of drwWI, canWI and curWI, with an empty return
		// stack.
		drwWI = schWinInfo;
		canWI = schWinInfo;

		leWinInfo = new jCadLineEdit(this, 3);

		curWI = schWinInfo;
		WIstack = new jCadWinInfo[WINSTACK_MAX]; 
		WIstack_num = 0;

		complistPM = new PopupMenu("List Menu");
		complistPM.addActionListener(this);
		canvas.add(complistPM);

		PMlev1 = new PopupMenu("Menu");
		PMlev1.addActionListener(this);
		canvas.add(PMlev1);
	
		MBlev1 = new MenuBar();
		Mymenu = new Menu("Menu");
		Mymenu.addActionListener(this);
		MBlev1.add(Mymenu);
		// The menu bar is installed only when popups are off; buildMenu fills either the popup or
		// this menu.
		if (! gconfig.usePopUp) setMenuBar(MBlev1);

		JPanel SL = new JPanel();
		FlowLayout fl = new FlowLayout(FlowLayout.LEADING);
		fl.setHgap(1);
		fl.setVgap(1);
		SL.setLayout(fl);
		le = new JTextField("", 40);
		le.setEditable(false);
		le.addKeyListener(this);
		Dimension dim = le.getMinimumSize();
		// The status field may grow up to three times its minimum width.
		dim.width *= 3;
		le.setMaximumSize(dim);

		lineWInfo = new JTextField("", 5);
		lineWInfo.setEditable(false);
		lineWInfo.addKeyListener(this);
		lineLInfo = new JTextField("", 15);
		lineLInfo.setEditable(false);
		lineLInfo.addKeyListener(this);
		posInfo = new JTextField("", 10);
		posInfo.setEditable(false);
		posInfo.addKeyListener(this);
		SL.add(le);
		SL.add(lineWInfo);
		SL.add(lineLInfo);
		SL.add(posInfo);
		lineLInfo.setBackground(Color.black);
		lineWInfo.setBackground(Color.black);
		le.setBackground(Color.black);
		posInfo.setBackground(Color.black);
		lineWInfo.setForeground(Color.white);
		lineLInfo.setForeground(Color.white);
		le.setForeground(Color.white);
		posInfo.setForeground(Color.white);

		getContentPane().add("South", SL);
		tk = getToolkit();

		date = new Date();

		/** a thread device needs:
		<P>
		1) a command queue to get commands out of
		<P>
		2) a data device, like a canvas.
		<P>
		For the moment give it the jCadMainWin
		<P>
		*/

		jccq = new jcCmdQueue();

		// The command thread is started only after curWI, drwWI, canWI and the other states are
		// set, since queued commands are dispatched to them; its priority is one above normal.
		jcct = new jcCmdThread(jccq, this);
		jcct.start();
		jcct.setPriority(Thread.NORM_PRIORITY+1);

		System.out.println("jcct priority is: " + jcct.getPriority());

		pack();
	}

	/**
	 * @param newwi the window to switch to
	 */
	private void switch_window(jCadWinInfo newwi) {

		// Pushes the current state and makes newwi current. With eight entries already stored, all
		// move down one place, dropping the oldest, and the current one goes into slot 7.
		curWI.switched_fm();
		if (WIstack_num == WINSTACK_MAX) {
			// stack full: drop the oldest entry
			for (int i = 0; i < WINSTACK_MAX-1; i++) {
				WIstack[i] = WIstack[i+1];
			}
			WIstack_num--;
		}
		WIstack[WIstack_num] = curWI;
		WIstack_num++;
		curWI = newwi;
		// Drawing editors update both drwWI and canWI, the component editor only canWI; options,
		// property and line edit states change neither, so canvas commands still reach the last
		// canvas state.
		if (curWI instanceof jCadDrwEditWin) {
			drwWI = (jCadDrwEditWin) curWI;
			canWI = (jCadCanvasWin) curWI;
		}
		if (curWI == compWinInfo) {
			canWI = (jCadCanvasWin) curWI;
		}

		setTitle(curWI.getWinTitle());
		curWI.switched_to();
	}

	public void printComment(String s) {
		// Text goes to the startup window while it is shown, otherwise to the status field.
		if (jcsw != null)
			jcsw.setInfo(s);
		else if (le != null)
			le.setText(s);
	}

	public void setLeArg(int index, String s) {
		// Only indexes 1 to 9 are stored; 0 and out-of-range indexes are ignored, so slot 0 keeps
		// its start text.
		if (index > 0 && index < MAX_LE_ARG) {
			le_arg[index] = s;
		}
	}

	public void showErrTxt(int num) {
		String z1;
		ErrMsg em;
		int n1, n2;

		// An index with no message entry is reported on standard error and the status field is
		// left as it is.
		if (gconfig.errmsgs[num] == null) {
			System.err.println("Bad ErrMsg: " + num);
			return;
		}

		em = gconfig.errmsgs[num];

		z1 = gconfig.errmsgs[num].txt;

		// Loops until no % is left after the last inserted argument; inserted text is not scanned.
		n1 = 0;
		do {
			n1 = z1.indexOf('%', n1);
			if (n1 < 0) break;
			n2 = n1+ 1;
			while (n2 < z1.length() && Character.isDigit(z1.charAt(n2))) n2++;
			int arg_num;
			// A % without digits gives an empty string, so parsing fails and slot 0 is used; only
			// the % itself is replaced. Example: "File %1 missing" with slot 1 set to "a.sch"
			// becomes "File a.sch missing".
			try {arg_num  = Integer.parseInt(z1.substring(n1+1, n2));}
			catch (NumberFormatException e) {arg_num = 0;}
			z1 = z1.substring(0, n1)
				+ le_arg[arg_num] + z1.substring(n2);
			// Moving past the inserted text keeps a % inside an argument from being substituted
			// again.
			n1 += ("" + le_arg[arg_num]).length();
		} while (true);
		le.setText(z1);

		// Level 2 shows yellow text with one beep, level 3 red text with two beeps; any other
		// level shows white text.
		switch (em.lvl) {
		case 2:
			le.setForeground(Color.yellow);
			do_beep();
			break;
		case 3:
			le.setForeground(Color.red);
			do_beep();
			do_beep();
			break;
		default:
			le.setForeground(Color.white);
		}
	}

	private boolean switch_window_back() {
		// With an empty stack nothing changes and false is returned; callers then show message
		// 778.
		if (WIstack_num == 0) return(false);

		curWI.switched_fm();
		WIstack_num--;
		curWI = WIstack[WIstack_num];
		if (curWI instanceof jCadDrwEditWin) {
			drwWI = (jCadDrwEditWin) curWI;
			canWI = (jCadCanvasWin) curWI;
		}
		if (curWI == compWinInfo) {
			canWI = (jCadCanvasWin) curWI;
		}

		curWI.switched_to();
		updateWindowTitle();
		return(true);
	}

	public void do_beep() {
		tk.beep();
	}

	public boolean checkForUnsaved() {
		// Only the schematic, layout and component editors are checked for unsaved edits.
		if (schWinInfo.edited ||
			layWinInfo.edited ||
			compWinInfo.edited) return(true);
		return(false);
	}

	/**
	 *     sets the frame title from the current window
	 */
	public void updateWindowTitle() {
		setTitle(curWI.getWinTitle());
	}

	/**
	 * Refreshes the width and layer fields from canWI, coloring the layer field with drwWI's color
	 * for that layer.
	 */
	public void updateWidthnLayer() {
		// current_layer indexes both the layer colors and the layer names; set_layer keeps it
		// a valid index into each.
		lineWInfo.setText("" + canWI.current_width);
		lineLInfo.setForeground(drwWI.colors[canWI.current_layer]);
		lineLInfo.setText(canWI.current_layer 
			+ " " + drwWI.LayerNames.vals[canWI.current_layer]);
	}

	public void do_command(int com) {
		// Queues the command, then wakes the command thread if it is sleeping; the check and the
		// interrupt are made while holding the thread object's monitor.
		jccq.put(com);
		synchronized (jcct) { if (jcct.sleeping) jcct.interrupt(); }
	}

	public void do_command1(int com) {
		boolean c_done = true; // normally all done here (no error)
		// Before every command the width and layer fields are refreshed and the status field
		// cleared, so messages shown earlier do not linger.
		updateWidthnLayer();
		le.setText("");
		// Printable ASCII, 0x20 to 0x7E, goes to the current state as a typed character; for
		// example 65 passes 'A'. Every other number is a command.
		if ((com >= 0x20) && (com <= 0x7E)) { // valid character
			curWI.handle_char(com);
		}
		else {
			switch (com) {
			case 19: System.exit(0); break;
			case 162: curWI.mouse_b_left(); break;
			case 163: curWI.mouse_b_center(); break;
			case 164: curWI.mouse_b_right(); break;

			case 165: curWI.mouse_chord_lm(); break;
			case 166: curWI.mouse_chord_lr(); break;
			case 167: curWI.mouse_chord_mr(); break;

			// Commands -100 to -97 set the current state's multiplier to 1, 2, 4 and 8.
			case -100: curWI.multiplier = 1; break;
			case -99: curWI.multiplier = 2; break;
			case -98: curWI.multiplier = 4; break;
			case -97: curWI.multiplier = 8; break;

			case 363:
				curWI.cursor_right();
				break;
			case 362:
				curWI.cursor_left();
				break;
			case 360:
				curWI.cursor_up();
				break;
			case 361:
				curWI.cursor_down();
				break;

			case 311:
				switch_window(compWinInfo);
				break;
			case 328:
				switch_window(optInfo);
				optInfo.activate();
				break;
			case 2013:
				switch_window(propListInfo);
				break;
			case 312:
				switch_window(propInfo);
				break;
			case 313:
				// Switching to the schematic editor when it is already current, type 1, shows
				// message 778 instead of pushing it twice; case 622 does the same for the layout
				// editor, type 17.
				if (curWI.getType() == 1) {
					showErrTxt(778);
				}
				else {
					switch_window(schWinInfo);
				}
				break;
			case 622:
				if (curWI.getType() == 17) {
					showErrTxt(778);
				}
				else {
					switch_window(layWinInfo);
				}
				break;
			case 314:
				showCList(drwWI);
				break;
			case 383:
				if (! switch_window_back()) {
					showErrTxt(778);
				}
				break;
			// Pushes the line edit state and runs a second jcCmdThread on the same queue while
			// do_question runs on this thread, then stops it and returns to the previous state;
			// case 2003 does the same around getChar.
			case 2000:
					{
					switch_window(leWinInfo);
					jcCmdThread jcct0 = new jcCmdThread(jccq, this);
					jcct0.start();
					curWI.do_question();
					jcct0.stoppit();
					switch_window_back();
					}
				break;
			case 2003:
					{
					switch_window(leWinInfo);
					jcCmdThread jcct0 = new jcCmdThread(jccq, this);
					jcct0.start();
					leWinInfo.getChar();
					jcct0.stoppit();
					switch_window_back();
					}
				break;
			// Returns to the previous state and queues sav_cmd again through the command queue
			// rather than running it here.
			case 1000:
				switch_window_back();
				do_command(sav_cmd);
				break;

			case 403:
				canWI.snap_to_grid();
				break;
			case 236:
					drwWI.flipXY();
				break;
			case 294:
					drwWI.reduce_grid();
				break;
			case 296:
					canWI.draw_info |= 2;
					drwWI.testAllSigs();
					canvas.repaint();
					c_done = true;
				break;
			case 231:
					drwWI.startSigp();
				break;
			case 213:
					drwWI.attach_comp(true);
				break;
			case 494:
					drwWI.attach_comp(false);
				break;
			case 482:
					drwWI.net_display_all();
				break;
			case 480:
					drwWI.net_display_none();
				break;
			case 221:
					drwWI.attach_point();
				break;
			case 216:
					drwWI.comp_load();
				break;
			case 214:
					drwWI.delete_comp();
				break;
			case 234:
					drwWI.delete_point();
				break;
			case 253:
					canWI.drop_attachment();
				break;
			case 217:
					canWI.comp_delete();
				break;
			case 271:
					drwWI.write_drawing();
				break;
			case 273:
					canWI.write_lib();
				break;
			case 262:
					drwWI.read_drawing();
				break;
			case 263:
					canWI.read_lib_local();
				break;
			case 261:
					drwWI.read_lib_system();
				break;

			case 2020:
					drwWI.print_page_setup();
				break;
			case 670:
					drwWI.save_drawing();
				break;
			case 2004:
				canWI.ctlg_intermediate();
				break;
			case 2002:
				canWI.w_intermediate();
				break;

			case 225:
					compWinInfo.comp_text_add();
				break;
			case 226:
					compWinInfo.comp_pin_add();
				break;
			case 227:
					compWinInfo.comp_pin_del();
				break;
			case 224:
					compWinInfo.comp_point_del();
				break;
			case 220:
					compWinInfo.comp_edit();
				break;
			case 219:
					compWinInfo.comp_create();
				break;
			case 233:
					compWinInfo.comp_line_auto();
				break;
			case 223:
					compWinInfo.comp_line();
				break;
			case 238:
					compWinInfo.comp_circle();
				break;
			case 237:
					compWinInfo.comp_circle_to_arc();
				break;
			case 215:
					compWinInfo.comp_point_attach();
				break;
			case 295:
					compWinInfo.comp_reduce_grid();
				break;
			case 242:
					compWinInfo.comp_prop_attach();
				break;
			case 346:
					compWinInfo.comp_prop_create();
				break;

			case 281:
					canWI.group_define();
				break;
			case 282:
					canWI.group_attach();
				break;
			case 890:
					drwWI.group_toggle();
				break;

			case 323:
				System.out.println("prop-create");
					drwWI.prop_create();
				break;
			case 324:
				System.out.println("prop-attach");
					drwWI.prop_attach();
				break;
			case 322:
					drwWI.attachSPText(drwWI.closestSigText);
				break;
			case 330:
					drwWI.prop_find();
				break;

			case 2005:
				drwWI.simple_net();
				break;
			case 2006:
				drwWI.simple_bom();
				break;
			case 2007:
				drwWI.simple_print();
				break;
			case 2008:
				showAbout();
				break;
			case 2009:
				drwWI.run_spice();
				break;
			case 2010:
				drwWI.write_spice_cir();
				break;
			case 2011:
				drwWI.write_spice_sbc();
				break;
			case 2012:
				drwWI.write_spice_lib();
				break;

			case 222:
					canWI.move_closest_point();
				break;
			case 486:
					canWI.move_abs();
				break;
			case 487:
					canWI.move_rel();
				break;
			case 289:
					canWI.zoom_var_in();
				break;
			case 290:
					canWI.zoom_var_out();
				break;

			case 2019:
					drwWI.renum_locs();
				break;

			case 325:
					canWI.set_font();
				break;
			case 329:
					drwWI.find_next();
				break;
			case 510:
					canWI.set_justify();
				break;
			case 321:
					canWI.add_text();
				break;

			case 652:
					canWI.rotateAtt();
				break;

			case 353:
					drwWI.f2_dispatch();
				break;
			case 344:
					canWI.set_layer();
				break;

			case 509:
					canWI.set_line_width();
				break;

			/* internal commands */
			case 428:
				showMenu();
				break;
			case 595:
				canWI.attach_closest();
				break;

			case 2001:
				curWI.special_function();
				break;
			case 254:
				curWI.exit_editor();
				break;

			/* line edit commands */
			case 700:
				curWI.le_exit();
				break;
			case 702:
				curWI.le_prev();
				break;
			case 703:
				curWI.le_next();
				break;
			case 705:
				curWI.le_del_next();
				break;
			case 707:
				curWI.le_insert();
				break;
			case 709:
				curWI.le_preload();
				break;
			case 714:
				curWI.le_line_end();
				break;
			case 715:
				curWI.le_line_start();
				break;
			case 720:
				curWI.le_clear();
				break;
			case 746:
				curWI.le_alt_return();
				break;
			case 748:
				curWI.le_del_prev();
				break;

			/* property list window commands */
			case 2014:
				curWI.plw_add_prop();
				break;
			case 2015:
				curWI.plw_del_prop();
				break;
			case 2016:
				curWI.plw_copy();
				break;
			case 2017:
				curWI.plw_paste();
				break;
			case 2018:
				curWI.plw_set_match();
				break;

			// Unknown numbers are shown in the status field and otherwise ignored.
			default: 
				le.setText("Unknown command: " + com);
				break;
			}
		}
		if (! c_done) {
			showErrTxt(679);
		}
	}

	/**
	 *     shows the macro that was asked for
	 */
	private void do_macro(String str) {

		le.setText("Do macro: " + str);
	}

	private void showMenu() {

		// The menu is rebuilt for the current state first; the popup opens at the last mouse
		// press, and with the menu bar, building alone updates it.
		buildMenu();
		if (gconfig.usePopUp) PMlev1.show(canvas, lastMouseX, lastMouseY);
	}

	private void buildMenu() {
		// Each state type selects a mask from gconfig.winmasks, and only menu entries sharing a
		// bit with that mask are built.
		int mask = gconfig.winmasks[curWI.getType()];	

		if (lastmask == mask) return;

		if (gconfig.usePopUp) {
			PMlev1.removeAll();
			addMenuItems(PMlev1, gconfig.menus, mask);
		}
		else {
			Mymenu.removeAll();
			addMenuItems(Mymenu, gconfig.menus, mask);
			Mymenu.addActionListener(this);
			MBlev1.add(Mymenu);
		}

		lastmask = mask;
	}

	private void showCList(jCadDrwEditWin win) {
		LibFile f;
		LibEntry lentry;
		Menu m;
		jcClistItem cc;
		
		// One submenu per library file and one item per entry; each item carries its file and
		// entry indices for actionPerformed. The popup opens at the window's ccX and ccY,
		// converted from drawing to canvas coordinates.
		complistPM.removeAll();

		int count = win.lflist.getSize();
		for (int i = 0; i < count; i++) {
			f = win.lflist.getItem(i);
			m = new Menu();
			m.setLabel(f.filename);
			m.addActionListener(this);
			int count2 = f.lelist.getSize();
			for (int j = 0; j < count2; j++) {
				lentry = f.lelist.getItem(j);
				cc = new jcClistItem(lentry.name);
				cc.file = i;
				cc.entry = j;
				cc.addActionListener(this);
				m.add(cc);
			}
			complistPM.add(m);
		}
		complistPM.show(canvas, 
			canvas.draw2graphx(win.ccX),
			canvas.draw2graphy(win.ccY));
	}



	private void addMenuItems(
		Menu m,
		jCadMenuList l,
		int mask) {

		Menu m2;
		jCadMenuItem jmi;
		jCadMenuListItem jli;
		int count = l.getSize();
		for (int i = 0; i < count; i++) {
			jli = l.getItem(i);
			// Entries sharing no bit with the mask are skipped: an entry mask of 3 shows with
			// window mask 2 but not with mask 4.
			if ((jli.mask & mask) == 0) continue;
			switch (jli.type) {
			case 'A':
				jmi = new jCadMenuItem(jli.text);
				jmi.cmd = jli.cmd;
				jmi.type = jli.type;
				jmi.addActionListener(this);
				m.add(jmi);
				break;
			case 'M':
				jmi = new jCadMenuItem(jli.text);
				jmi.cmdstr = jli.cmdstr;
				jmi.type = jli.type;
				jmi.addActionListener(this);
				m.add(jmi);
				break;
			case 'T':
				m2 = new Menu();
				m2.setLabel(jli.text);
				m2.addActionListener(this);
				// 'T' entries become submenus filled recursively with the same mask.
				this.addMenuItems(m2, jli.list, mask);
				m.add(m2);	
				break;
			default:
				System.out.println("Bad MenuListItem\n");
				break;
			}
		}
	}



	/**
	 * returns nearest GRID-value, the grid step being 10.
	 * should, obviously, work with draw coordinates
	 * @param i coord to find nearest grid step for
	 */
	public static int getGridCoord(int i) {
		// Adding 5 before the integer division rounds halfway values up: 14 gives 19/10 = 1, so
		// 10, and 15 gives 20/10 = 2, so 20.
		return ((i+5)/10 ) * 10; 
	}

}
