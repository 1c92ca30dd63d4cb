/*
 * Shows a system-properties dialog for the main CAD window. The dialog is a grid of text cells
 * drawn by a jCadTextCanvas in a separate AWT Frame, with three tab pages: flags and paths,
 * layers, and palette. fill_data rebuilds the whole cell array from the current drawing and
 * configuration state. Each cell carries ref1/ref2/ref3 codes, and the click handlers use these
 * codes to decide what to change. Mouse and cursor movement go through moveto, which either
 * scrolls the view or highlights the editable cell under the cursor; selectedIX then names the
 * cell a left click acts on. switched_to must run first, because it sets curDrw and gconf and
 * creates jctc.
 */
package Wins;

import Canv.jCadTextCanvas;
import Canv.jcTextObj;

import Conf.jCadGConfig;

import GElem.Point;

import Lists.StringList;

import MainWin.jCadMainWin;

import java.awt.Color;
import java.awt.Frame;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.lang.reflect.Array;

public class jCadOptEditWin extends jCadWinInfo {

	/**
	 * String table from the global configuration, indexed by fixed numbers for labels and prompts.
	 */
	String[] cstr;

	private jCadMainWin parent_jcm;	//link to the parent window
	private jCadDrwEditWin curDrw;
	private jCadGConfig gconf;

	private Frame dframe;
	private jCadTextCanvas jctc;
	/**
	 * Replaced, not modified, by every fill_data, so each rebuild must be followed by assigning it
	 * to jctc.texts again.
	 */
	public jcTextObj[] texts;
	/**
	 * curRow/curCol is where the next cell is laid out; maxRow/maxCol bound the laid-out grid and
	 * limit scrolling in moveto.
	 */
	int curRow;
	int curCol;
	int maxRow;
	int maxCol;
	/**
	 * Ref codes stamped on the next cell; r3 advances after every cell, so within a group it acts
	 * as a column index.
	 */
	int r1;
	int r2;
	int r3;
	int q_ref1;
	int q_ref2;

	Point lastCurPos;
	/**
	 * Index into texts of the highlighted editable cell, set to -1 by moveto when the cursor is
	 * not on one.
	 */
	int selectedIX;
	int selectedTab;	//current property page
	/**
	 * Deferred action code set by setup_special, read and reset to 0 by special_function.
	 */
	int function_selector;

	public jCadOptEditWin(jCadMainWin parent_jcm, int id) {
		super(parent_jcm,id);
		this.parent_jcm = parent_jcm;
		cstr = jCadMainWin.gconfig.string_constants;
		lastCurPos = new Point();
		texts = new jcTextObj[0];
		selectedTab = 0;
	}

	public void setType(int typein) {
		winType = typein;
	}
		
	public int getType() {
		return winType;
	}

	public String getWinTitle() {
		return "System Properties";
	}

	public void setup_special(int fnct) {
		function_selector = fnct;
		parent_jcm.do_command(2001);
	}


	/**
	 * For code 10, prompts for a directory with the current one as default; a cancelled (null) or
	 * empty answer leaves curdir unchanged and skips the rebuild.
	 */
	public void special_function() {
		int itemChanged;
		System.getProperties();
		itemChanged = 0;
		switch (function_selector) {
		case 10:
			String s1 = getUserString(cstr[251],null,jCadMainWin.curdir);
			if (s1 != null && s1.length() != 0) {
				jCadMainWin.curdir = s1;
				itemChanged = 1;
			}
			break;
		default:
			break;
		}
		if (itemChanged != 0) {	//value shown in the dialog	has changed
			fill_data();		//update
			jctc.texts = texts;
			jctc.repaint();
		}
		function_selector = 0;
	}



	/**
	 * Maps keys to command numbers for the main window; modifier combinations give -1, so nothing
	 * is sent. Plain Backspace closes the frame before issuing its command, and arrow keys call
	 * check_multiplier first. Other keys only show their code in the main window's le field, and
	 * every event is consumed.
	 */
	public void keyPressed(KeyEvent e) {
		int ky,mf;
		int izcmd;
		ky = e.getKeyCode();
		mf = e.getModifiers();
		izcmd = -1;


		last_keyb_modifier = mf;
		switch (ky) {
		case  KeyEvent.VK_BACK_SPACE:
			if (mf == 0) {
				closeWindow();
				izcmd = 383;
			} else if (ALT(mf)) {
				izcmd = -1;
			} else if (CTL(mf)) {
				izcmd = -1;
			}
			break;

		case  KeyEvent.VK_TAB:
			if (mf == 0) {
				izcmd = 296;
			} else if (ALT(mf)) {
				izcmd = -1;
			} else if (CTL(mf)) {
				izcmd = -1;
			}
			break;

		case  KeyEvent.VK_LEFT:
			check_multiplier();
			izcmd = 362;
			break;
		case  KeyEvent.VK_RIGHT:
			check_multiplier();
			izcmd = 363;
			break;
		case  KeyEvent.VK_UP:
			check_multiplier();
			izcmd = 360;
			break;
		case  KeyEvent.VK_DOWN:
			check_multiplier();
			izcmd = 361;
			break;

		case  KeyEvent.VK_H:
			if (mf == 0) {
				izcmd = 428;
			} else if (ALT(mf)) {
				izcmd = -1;
			} else if (CTL(mf)) {
				izcmd = -1;
			}
			break;
			
		default:
			parent_jcm.le.setText("OptInfo got" + ky);
			break;
		}
		if (izcmd != -1) {
			parent_jcm.do_command(izcmd);
		}
		e.consume();
	}

	public void set_prop_value() {
	}

	public void fill_data() {
		clearTexts();
		//title row
		//pages
		r1 = 0; r2 = 0; r3 = 0;
		// The three tab cells get r1 0, r2 0 and r3 0, 1, 2 (newText advances r3), so they are
		// texts[0..2] and texts[selectedTab] is the current tab.
		newText(true,30,"Display flags and values");
		newTextRow();
		newText(true,30,"Display layer information");
		newTextRow();
		newText(true,30,"Display color palette");
		if (selectedTab == 0)
			texts[0].pressed = true;
		texts[selectedTab].pressed = true;
		newTextRow();
		newTextRow();
		switch (selectedTab) {
		case 0:
			fill_data0();
			break;
		case 1:
			fill_data1();
			break;
		case 2:
			fill_data2();
			break;
		}

	}

	/**
	 * A negative index means nothing is selected. Tab headers (ref1 0) switch the page with ref3
	 * as tab number and reset scrolling to the top-left. All other cells go to the handler of the
	 * current page.
	 */
	public void handle_click(int i) {
		if (i < 0)
			return;
		jcTextObj t = texts[i];
		if (!t.editable)
			return;

		if (t.ref1 == 0) {
			selectedTab = t.ref3;
			fill_data();
			jctc.upleft.y = 0;
			jctc.upleft.x = 0; // ensure top of text (for multiple-pages
								// dialogs)
			jctc.texts = texts;
			jctc.repaint();
			return;
		}

		switch (selectedTab) {
		case 0:
			handle_click0(i);
			break;
		case 1:
			handle_click1(i);
			break;
		case 2:
			handle_click2(i);
			break;
		}

	}

	public void fill_data0() {

		boolean b;
		String s;

		System.getProperties();
		// Groups on this page: r1 1 holds the directory cell (r2 10), r1 2 holds the boolean
		// options (r2 10 and 11), and r1 4 holds the path lists; the r1/r2 pairs must match
		// handle_click0.
		r1 = 1; r2 = 0; r3 = 0;
		s = "  " + cstr[334];
		newText(false, s);
		s = cstr[337];
		newText(false, s);
		newTextRow();

		s = "   " + cstr[381] + " "; 
		newText(false, s);
		r2 = 10;
		newText(true, jCadMainWin.curdir);
		newTextRow();
		newTextRow();
		newTextRow();

		r1 = 2; r2 = 0; r3 = 0;
		s = "  " + cstr[336];
		newText(false,s);
		s = cstr[337];
		newText(false,s);
		newTextRow();

		r2 = 10;
		s = "   Highlight No-connects  ";
		newText(false, s);
		b = parent_jcm.drwWI.nconns.show;
		s = bool2str(b);
		newText(true, s);
		newTextRow();

		r2 = 11;
		s = "   Extended Cursor Limits ";
		newText(false, s);
		b = parent_jcm.drwWI.extendedCursorLimits;
		s = bool2str(b);
		newText(true, s);
		newTextRow();

		newTextRow();
		newTextRow();
		r1 = 3; r2 = 0; r3 = 0;
		s = "  " + cstr[335];
		newText(false,s);
		s = cstr[337];
		newText(false,s);
		newTextRow();
		newTextRow();
		if (true) {

			newTextRow();
			r1 = 4; r2 = 0; r3 = 0;
			s = "  " + cstr[382];
			newText(false,40,s);
			s = "  " + cstr[383];
			newText(false,40,s);
			newTextRow();
			StringList schPathList, schLibList;

			// window type 1 is a schematic drawing
			if (curDrw.winType == 1) {
				schPathList = gconf.schdrwPathList;
				schLibList = gconf.schlibPathList;
			} else {
				schPathList = gconf.laydrwPathList;
				schLibList = gconf.laylibPathList;
			}

			// Rows = larger list size + 1. Each column lists its entries, then one editable blank
			// at index == its size, then non-editable blanks. Example: 2 paths and 4 libraries
			// give k = 5; path rows 0–1 hold entries, row 2 an editable blank, rows 3–4 fixed
			// blanks; library rows 0–3 hold entries and row 4 an editable blank.
			int k = schPathList.getSize();
			int j = k;
			int m = schLibList.getSize();
			if (m > k) k = m;
			k++;
			System.out.println("j: " + j + " k: " + m);
			for (int l = 0; l < k; l++) {
				if (l < j) {
					newText(true, 40, schPathList.getItem(l));
				} else if (l == j) {
					newText(true, 40, "");
				} else {
					newText(false, 40, "");
				}
				if (l < m ) {
					newText(true, 40, schLibList.getItem(l));
				} else if (l == m) {
					newText(true, 40, "");
				} else {
					newText(false, 40, "");
				}
				newTextRow();
			}
		}
	}

	/**
	 * Changing the directory is deferred through setup_special; the boolean options flip a flag on
	 * the main window's drawing info and rebuild, so the Yes/No text follows.
	 */
	public void handle_click0(int i) {
		int refrsh = 0;
		jcTextObj t = texts[i];
		switch (t.ref1) {
		case 1:	//general parameters
			switch (t.ref2) {
			case 10: //change current directory 
				setup_special(10);
				break;
			}
			break;
		case 2:	//options with boolean parameter
			switch (t.ref2) {
			case 10: //no-connects
				parent_jcm.drwWI.nconns.show = !parent_jcm.drwWI.nconns.show;
				refrsh = 1;
				break;
			case 11: //extended cursor limits
				parent_jcm.drwWI.extendedCursorLimits = !parent_jcm.drwWI.extendedCursorLimits;
				refrsh = 1;
				break;
			}
		}

		if (refrsh != 0) {	//value shown in the dialog	has changed
			fill_data();		//update
			jctc.texts = texts;
			jctc.repaint();
		}
	}

	/**
	 * Lists each of layers 0–255 that is shown, active or named. Each row gets r2 = layer number
	 * and cells with ref3 0 name, 1 number, 2 active, 3 shown, 4 colour; the curCol++ calls leave
	 * one-column gaps, two after the number.
	 */
	public void fill_data1() {

		String s;
		//layers
		r1 = 1; r2 = 0; r3 = 0;
		s = "Name            Layer Act Dsp Color";
		newText(false, 35, s);
		newTextRow();

		r1 = 2;
		int i1;
		String layNm;
		for (int i = 0; i < 256; i++) {
			layNm = curDrw.LayerNames.vals[i];
			if (curDrw.LayerShow.set[i] ||
			    curDrw.LayerActive.set[i] ||
				(layNm != null && layNm.length() != 0)) {
				r2 = i; r3 = 0;
				newText(true, 16, layNm);
				curCol++;
				newText(true, 3, "" + i);
				curCol++;
				curCol++;
				newText(true, 3, bool2str(curDrw.LayerActive.set[i]));
				curCol++;
				newText(true, 3, bool2str(curDrw.LayerShow.set[i  ]));
				curCol++;
				// The layer's mapped colour index is both the text colour and the index into
				// color_names, so it must lie inside that array.
				i1 = curDrw.Lay2ColMap.val[i];
				newClrdText(true, 16, i1, gconf.color_names[i1]) ;
				newTextRow();
			}
		}
		// A final editable blank with ref3 10 (r2 keeps the last listed layer) serves as the entry
		// for showing another layer.
		r3 = 10;
		s = "";
		newText(true, 35, s);
		newTextRow();
	}

	/**
	 * Only layer cells (ref1 2) react; ref2 is the layer and ref3 the column. Renaming accepts an
	 * empty string but not a cancelled (null) prompt.
	 */
	public void handle_click1(int i) {
		int refrsh = 0;
		int i1;
		String s1;
		jcTextObj t = texts[i];

		if (t.ref1 != 2)
			return;		// not a layer item
		switch (t.ref3) {
		case 0:
			s1 = getUserString(cstr[148], null, curDrw.LayerNames.vals[t.ref2]);
			if (s1 != null) {
				curDrw.LayerNames.vals[t.ref2] = s1;
				refrsh = 1;
			}
			break;
		case 1:
			curDrw.drwi.updateTbProps();
			break;
		case 2:
			curDrw.LayerActive.set[t.ref2] = !curDrw.LayerActive.set[t.ref2];
			refrsh = 1;
			curDrw.drwi.updateTbProps();
			break;
		case 3:
			curDrw.LayerShow.set[t.ref2] = !curDrw.LayerShow.set[t.ref2];
			refrsh = 1;
			curDrw.drwi.updateTbProps();
			break;
		case 4:
			curDrw.drwi.updateTbProps();
			break;
		case 10:
			s1 = getUserString(gconf.string_constants[123],null,null);	//enter layer to show
			if (s1 != null) {
				try {
					i1 = Integer.parseInt(s1);
					// Only layers 1–255 are accepted, so 0, out-of-range or non-numeric input ends
					// in error text 576.
					if (i1 > 0 && i1 < 256) {
						curDrw.LayerShow.set[i1] = true;
						refrsh = 1;
					} 
				} catch (NumberFormatException e) {}
				if (refrsh == 0) {
					parent_jcm.showErrTxt(576);
				}
			}
			break;
	}
	if (refrsh != 0) {	//value shown in the dialog	has changed
		fill_data();		//update
		jctc.texts = texts;
		jctc.repaint();
	}
}

/**
 * Sixteen rows, one per palette entry, with r2 = entry index. Cells ref3 0–2 show the three
 * device_colors components, 3 a constant 0, 4 a non-editable swatch drawn in colour i, and 5 the
 * name. A three-column gap precedes the swatch.
 */
public void fill_data2() {
	String s;
	// palette-values
	r1 = 1; r2 = 0; r3 = 0;
	s = " Palette-values   Num Name";
	newText(false, 35, s);
	newTextRow();

	r1 = 2;
	for (int i = 0; i < 16; i++) {
		r2 =  i; r3 = 0;
		newText(true, 3, "" + gconf.device_colors[i][0]);
		curCol++;
		newText(true, 3, "" + gconf.device_colors[i][1]);
		curCol++;
		newText(true, 3, "" + gconf.device_colors[i][2]);
		curCol++;
		newText(true, 3, "0");
		curCol += 3;
		newClrdText(false, 3, i, "" + i);
		curCol++;
		newText(true, 16, gconf.color_names[i]);
		newTextRow();
	}
}

public void handle_click2(int i) {
}

public String bool2str(boolean b) {
	if (b)
		return "Yes";
	else
		return "No";
}
	
	/**
	 * texts is rebuilt before the canvas exists because the canvas constructor receives that
	 * array. The frame is created once and reused until closeWindow, and the pointer is restored
	 * to lastCurPos at the end.
	 */
	public void switched_to() {
		super.switched_to();
		curDrw = parent_jcm.drwWI;
		gconf = jCadMainWin.gconfig;

		fill_data();

		if (dframe == null) {
			dframe = new Frame();
			jctc = new jCadTextCanvas(500, 600,
									  jCadMainWin.gconfig, texts,
									  jCadMainWin.gconfig.gcColors, 
									  Color.black, jCadMainWin.gconfig.fonts[1]);

			jctc.addMouseListener(parent_jcm);
			jctc.addMouseMotionListener(parent_jcm);
			jctc.addKeyListener(parent_jcm);
			dframe.add(jctc);
			dframe.addMouseListener(parent_jcm);
			dframe.addMouseMotionListener(parent_jcm);
			dframe.pack();
			dframe.show();
		} else {
			jctc.texts = texts;
			jctc.repaint();
		}
		dframe.toFront();
		moveMouse(lastCurPos);
	}
	
	public void keyReleased(KeyEvent e) {
		e.consume();
	}

	public void keyTyped(KeyEvent e) {
	}

	public void activate() {
	}
	
	/**
	 * Dropping both references makes the next switched_to build a new frame and canvas.
	 */
	public void closeWindow() {
		if (dframe != null) {
			dframe.dispose();
			dframe = null;
		}
		if (jctc != null) {
			jctc = null;
		}
	}

	
	public void clearTexts() {
		texts = new jcTextObj[0];
		maxRow = 0;
		maxCol = 0;
		curRow = 0;
		curCol = 0;
	}
	
	public void newText(boolean editable, String txt) {
		newText(editable, txt.length(), txt);
	}

	/**
	 * Editable cells are drawn with colour index 3 and labels with 10.
	 */
	public void newText(boolean editable, int L, String txt) {
		int i;
		if (editable)
			i = 3;
		else
			i = 10;
		newText(r1,r2,r3,editable,L,i,txt);
		r3++;
	}

	public void newClrdText(boolean editable, int L, int i, String txt) {
		newText(r1,r2,r3,editable,L,i,txt);
		r3++;
	}


	/**
	 * Places the cell at curRow/curCol with width L and moves curCol past it; maxCol records the
	 * widest row.
	 */
	public void newText(int ref1, int ref2, int ref3, boolean editable, int L, int color, String txt) {
		jcTextObj t = new jcTextObj();
		t.ref1 = ref1;
		t.ref2 = ref2;
		t.ref3 = ref3;
		t.infocus = false;
		t.editable = editable;
		t.pressed = false;
		t.r = curRow;
		t.c = curCol;
		t.len = L;
		t.color = color;
		t.text = txt;
		addText(t);
		curCol += L;
		if (curCol > maxCol)
			maxCol = curCol;
		if (curRow > maxRow)
			maxRow = curRow;
	}
	
	public void newTextRow() {
		curRow++;
		curCol = 0;
		if (curRow > maxRow)
			maxRow = curRow;
	}
	
	/**
	 * Grows the array by one and copies, so building n cells copies O(n²) references.
	 */
	public void addText(jcTextObj text) {
		if (texts == null) {
			texts = new jcTextObj[0];
		}
		int i,i1;
		
		i1 = Array.getLength(texts);
		jcTextObj[] nt = new jcTextObj[i1+1];
		for (i = 0; i < i1; i++) {
			nt[i] = texts[i];
		}
		nt[i] = text;
		texts = nt;
	}

	/**
	 * Row/column goes to drawing coordinates, then canvas pixels, plus the canvas origin on
	 * screen, and the robot moves the pointer there. The canvas must be showing, or
	 * getLocationOnScreen throws.
	 */
	void moveMouse(Point rc) {
		Point drp = jctc.rc2draw(rc);
		Point cp = jctc.draw2canv(drp); //point in the canvas 
		java.awt.Point xp = jctc.getLocationOnScreen(); //point of canvas on the screen
		parent_jcm.jcRobot.mouseMove( cp.x + xp.x, cp.y + xp.y);
	}


	/**
	 * Scrolls by two cells when the target is within two cells of the right/bottom edge and
	 * content extends past it, or near the left/top edge when not already at 0. Example: upleft.x
	 * 0, loright.x 40, maxCol 50, np.x 39 gives 39 > 38 and 40 < 51, so nx = 2. The view then
	 * repaints and the pointer is moved back, without a highlight update in this call.
	 */
	void moveto(Point np, boolean moveMouseToo) {
		int nx, ny;
		boolean insideLimits = false;
		lastCurPos = np;
		int i2, i;
		nx = jctc.upleft.x;
		ny = jctc.upleft.y;

		if (np.x > jctc.loright.x - 2 && jctc.loright.x < maxCol + 1)
			nx += 2;
		if (np.x < nx + 2 && nx > 0)
			nx -= 2;
		if (nx < 0)
			nx = 0;
		if (np.y > jctc.loright.y - 2 && jctc.loright.y < maxRow + 1)
			ny += 2;
		if (np.y < ny + 2 && ny > 0)
			ny -= 2;
		if (ny < 0)
			ny = 0;

		if ((nx == jctc.upleft.x) && (ny == jctc.upleft.y)) { //OK to move
			boolean foundIt = false;

			int k = Array.getLength(texts);
			i2 = 0; i = -1; //default
			while (i2 < k && foundIt == false) {
				// A cell covers columns c through c+len-1; the first match in array order wins.
				if ((lastCurPos.y == texts[i2].r) &&
					(lastCurPos.x >= texts[i2].c) &&
					(lastCurPos.x < texts[i2].c + texts[i2].len)) {
					foundIt = true;
					i = i2;
					if (texts[i].editable)
						insideLimits = true;
				}
				i2++;
			}

			if (insideLimits == true) {
				// The highlight is redrawn only when the cell under the cursor changes.
				if (i != selectedIX) { //new item (including no item
					jctc.undrawTxtCursor(); //no per-character cursor
					jctc.moveHLA(i);        //"Highlit area" is better
					selectedIX = i;
				}
			} else {
				selectedIX = -1;
				jctc.undrawHLA();
				jctc.moveTxtCursor(lastCurPos);
			}
			if (moveMouseToo == true)
				moveMouse(lastCurPos);
		} else {
			jctc.upleft.x = nx;
			jctc.upleft.y = ny;
			jctc.repaint();
			moveMouse(lastCurPos);
		}
	}

	/**
	 * Only canvas events count; moveto runs only when the row/column changes, so moves inside one
	 * cell do nothing.
	 */
	public void mouseMoved(MouseEvent e) {
		if (e.getComponent() == jctc) {
			int mx, my;
			mx = e.getX();
			my = e.getY();

			Point rc = jctc.mouse2rc(mx, my);
			if (lastCurPos == null || lastCurPos.x != rc.x || lastCurPos.y != rc.y)
				moveto(rc, true);
		}
	}

	public void mouseClicked(MouseEvent e) {
		if (e.getComponent() == jctc) {
			txlate2cmd(e);
		}
	}

	/**
	 * Offsets are not bounded here; moveto decides the scrolling and the highlight.
	 */
	public void move_incr (int dx, int dy) {
		Point p;
		p = new Point();
		p.x = lastCurPos.x + dx;
		p.y = lastCurPos.y + dy;
		moveto(p, true);
	}

	/**
	 * Acts on the cell highlighted by the last moveto, if any.
	 */
	public void mouse_b_left() {
		if (selectedIX >= 0) 
			handle_click(selectedIX);
	}

	public void mouse_b_center() {
		closeWindow();
		parent_jcm.do_command(383);
	}

	/**
	 * Each step moves the cursor by multiplier cells.
	 */
	public void cursor_up()     {move_incr(0,-multiplier);}
	public void cursor_down()   {move_incr(0,multiplier);};
	public void cursor_left()   {move_incr(-multiplier,0);};
	public void cursor_right()  {move_incr(multiplier,0);};


}
