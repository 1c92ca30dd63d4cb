// Base of every window: per-mode state, default key and mouse handlers, prompts and helpers.
package Wins;

import GElem.Comp;
import GElem.Property;

import Lists.PropertyList;

import MainWin.jCadMainWin;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

/**
 * Each window mode extends this; the empty handlers ignore commands the mode has no use for.
 */
public class jCadWinInfo {

	public jCadMainWin parent_jcm;
	public int winType;
	public int multiplier;
	public String fileName;
	public boolean edited;
	public boolean updated;
	public int mouse_stat;		// buttons held: 1 left, 2 middle, 4 right
	public int last_keyb_modifier;
	public boolean switched_active;

	public jCadWinInfo(jCadMainWin parent, int winType) {
		parent_jcm = parent;
		this.winType = winType;
		multiplier = 1;
	}

	// identity and switching
	public int getType() { return winType; }
	public String getWinTitle() { return "jCad"; }
	public void switched_to() { switched_active = true; }
	public void switched_fm() { switched_active = false; }

	// keyboard
	public void keyPressed(KeyEvent e) {}
	public void keyReleased(KeyEvent e) {}
	public void keyTyped(KeyEvent e) {}

	public boolean ALT(int mods) { return (mods & InputEvent.ALT_MASK) != 0; }
	public boolean CTL(int mods) { return (mods & InputEvent.CTRL_MASK) != 0; }

	// arrow keys: a held modifier sets the step, else D/F/S (canvas windows) or 1
	public void check_multiplier() {
		// Any recorded modifier takes precedence over the canvas step.
		if (last_keyb_modifier != 0) set_multiplier(last_keyb_modifier);
		else if (this instanceof jCadCanvasWin) ((jCadCanvasWin) this).update_multiplier();
		else multiplier = 1;
	}

	// none 1, Shift 2, Ctrl 4, Alt 8
	public void set_multiplier(int mods) {
		// Alt wins over Ctrl, and Ctrl over Shift, so Ctrl+Shift gives 4.
		if (ALT(mods)) multiplier = 8;
		else if (CTL(mods)) multiplier = 4;
		else if ((mods & InputEvent.SHIFT_MASK) != 0) multiplier = 2;
		else multiplier = 1;
	}

	// mouse: buttons are collected on press and turned into a command on the first release
	public void mousePressed(MouseEvent e) {
		mouse_stat |= buttonBit(e);
	}

	public void mouseReleased(MouseEvent e) {
		// mouse_stat is 0 after the first release, so releasing the other button of a chord gives
		// no second command.
		if (mouse_stat != 0) txlate2cmd(e);
	}

	public void mouseClicked(MouseEvent e) {}
	public void mouseMoved(MouseEvent e) {}

	int buttonBit(MouseEvent e) {
		switch (e.getButton()) {
		case MouseEvent.BUTTON1: return 1;
		case MouseEvent.BUTTON2: return 2;
		case MouseEvent.BUTTON3: return 4;
		}
		return 0;
	}

	// buttons held plus the event's button -> 162..167
	public void txlate2cmd(MouseEvent e) {
		// Example: left held and right released gives 1|4 = 5, which is 166. All three buttons (7)
		// give no command.
		int b = mouse_stat | buttonBit(e);
		int cmd = -1;
		mouse_stat = 0;
		switch (b) {
		case 1: cmd = 162; break;
		case 2: cmd = 163; break;
		case 4: cmd = 164; break;
		case 3: cmd = 165; break;
		case 5: cmd = 166; break;
		case 6: cmd = 167; break;
		}
		if (cmd != -1) parent_jcm.do_command(cmd);
	}

	public void mouse_b_left() {}
	public void mouse_b_center() {}
	public void mouse_b_right() { parent_jcm.do_command(428); }	// the menu
	public void mouse_chord_lm() { parent_jcm.showErrTxt(679); }
	public void mouse_chord_lr() { parent_jcm.showErrTxt(679); }
	public void mouse_chord_mr() { parent_jcm.showErrTxt(679); }

	public void cursor_up() {}
	public void cursor_down() {}
	public void cursor_left() {}
	public void cursor_right() {}

	// commands that only some windows handle
	public void handle_char(int c) {}
	public void do_question() {}
	public void special_function() {}

	// Pause: leave the program, asking first when a drawing or component is unsaved
	public void exit_editor() {
		if (parent_jcm.checkForUnsaved()) {
			// Anything but Y or y keeps the program running, and a cancel gives (char)0.
			char c = Character.toUpperCase(getUserChar("Unsaved changes. Exit anyway [Y/N]? :", null));
			if (c != 'Y') return;
		}
		System.exit(0);
	}

	public void le_exit() {}
	public void le_prev() {}
	public void le_next() {}
	public void le_del_next() {}
	public void le_insert() {}
	public void le_preload() {}
	public void le_line_end() {}
	public void le_line_start() {}
	public void le_clear() {}
	public void le_alt_return() {}
	public void le_del_prev() {}

	public void plw_add_prop() {}
	public void plw_del_prop() {}
	public void plw_copy() {}
	public void plw_paste() {}
	public void plw_set_match() {}

	// Prompts: run the line editor on this (command) thread and wait for its answer.
	// Never null: a cancelled string is "", a cancelled key (char)0.
	public String getUserString(String question, String warning, String oldValue) {
		parent_jcm.le_question = question;
		parent_jcm.le_warning = warning;
		parent_jcm.le_oldVal = oldValue;
		// Cleared first, so a cancelled prompt returns "".
		parent_jcm.le_response = "";
		parent_jcm.do_command1(2000);
		return parent_jcm.le_response;
	}

	// oldValue: the current value, offered as the answer on Enter
	public char getUserChar(String question, String oldValue) {
		parent_jcm.le_question = question;
		parent_jcm.le_warning = null;
		parent_jcm.le_oldVal = oldValue;
		parent_jcm.le_response_char = 0;
		parent_jcm.do_command1(2003);
		return parent_jcm.le_response_char;
	}

	// fonts 0-9 and A-Z are numbers 0..35
	public int jcChar2Font(char c) {
		c = Character.toUpperCase(c);
		// Example: 'c' gives 12; any other character gives -1.
		if (c >= '0' && c <= '9') return c - '0';
		if (c >= 'A' && c <= 'Z') return c - 'A' + 10;
		return -1;
	}

	public String jcFont2Text(int n) {
		if (n >= 0 && n <= 9) return "" + (char) ('0' + n);
		// Out of range gives "", which is the inverse of jcChar2Font.
		if (n >= 10 && n < 36) return "" + (char) ('A' + n - 10);
		return "";
	}

	public boolean fontIsOK(int n) {
		return n >= 0 && n < 36 && jCadMainWin.gconfig.fonts[n] != null;
	}

	// Euclidean distance, truncated
	public int getDistance(int x1, int y1, int x2, int y2) {
		double dx = x2 - x1, dy = y2 - y1;
		// Truncated toward zero. Example: (0,0) to (1,1) gives 1.
		return (int) Math.sqrt(dx * dx + dy * dy);
	}

	public Property propByName(String name, PropertyList list) {
		return Comp.findProp(list, name);
	}

	public Property copyProperty(Property p) {
		return p.cloneDeep();
	}
}
