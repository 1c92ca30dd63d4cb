// Line editor (window type 3): collects the answer to a prompt, one line (2000) or one key (2003).
package Wins;

import Dlgs.GenCharDialog;
import Dlgs.GenQDialog;

import MainWin.jCadMainWin;

import java.awt.Color;
import java.awt.event.KeyEvent;

/**
 * The calling thread blocks in showDialog while key commands edit le_buffer on the command thread;
 * asking and done pass control between the two.
 */
public class jCadLineEdit extends jCadWinInfo {

	public String le_buffer;
	int cur;			// cursor position in le_buffer
	boolean insert;			// insert, else overwrite
	boolean charMode;		// the first key answers
	volatile boolean asking;	// a question is open
	volatile boolean done;		// the answer is in
	GenQDialog gq;
	GenCharDialog gc;

	public jCadLineEdit(jCadMainWin parent, int wt) {
		super(parent, wt);
		le_buffer = "";
	}

	public String getWinTitle() { return "Line Editor"; }

	public void switched_to() {
		super.switched_to();
		asking = false;
		done = false;
	}

	public void switched_fm() {
		super.switched_fm();
		asking = false;
		if (gq != null) gq.dispose();
		if (gc != null) gc.dispose();
		gq = null;
		gc = null;
		parent_jcm.le.setText("");
	}

	// one line: blocks until finish()
	public void do_question() {
		open(false);
		gq = new GenQDialog(parent_jcm, this, getWinTitle(), parent_jcm.le_question, parent_jcm.le_warning);
		showDialog(gq);
	}

	// one key: blocks until finish()
	public char getChar() {
		open(true);
		gc = new GenCharDialog(parent_jcm, this, getWinTitle(), parent_jcm.le_question, parent_jcm.le_oldVal);
		showDialog(gc);
		return parent_jcm.le_response_char;
	}

	void open(boolean chr) {
		charMode = chr;
		// A null old value starts the answer empty, and the cursor sits at its end, so typing
		// appends to the offered value.
		le_buffer = parent_jcm.le_oldVal == null ? "" : parent_jcm.le_oldVal;
		cur = le_buffer.length();
		insert = true;
		done = false;
	}

	void showDialog(java.awt.Frame f) {
		f.setLocation(parent_jcm.getX() + 100, parent_jcm.getY() + 100);
		f.setFocusableWindowState(false);	// keys keep going to the main window
		f.show();
		redraw();
		// Asking is set only after the dialog is shown and drawn, so key commands held in ready()
		// cannot edit the buffer before that.
		asking = true;
		while (!done) {
			try { Thread.sleep(20); } catch (InterruptedException e) {}
		}
	}

	// from Enter (le_exit) or the dialog's buttons
	public void finish() {
		// An empty answer in key mode gives (char)0, the same value a cancelled key gives.
		if (charMode) parent_jcm.le_response_char = le_buffer.length() > 0 ? le_buffer.charAt(0) : 0;
		else parent_jcm.le_response = le_buffer;
		done = true;
	}

	// Keys: printable characters and the line-edit commands only
	public void keyPressed(KeyEvent e) {
		int m = e.getModifiers();
		int cmd = -1;
		char ch = e.getKeyChar();
		switch (e.getKeyCode()) {
		case KeyEvent.VK_ENTER: cmd = ALT(m) ? 746 : 700; break;
		case KeyEvent.VK_LEFT: cmd = 702; break;
		case KeyEvent.VK_RIGHT: cmd = 703; break;
		case KeyEvent.VK_DELETE: cmd = 705; break;
		case KeyEvent.VK_INSERT: cmd = 707; break;
		case KeyEvent.VK_END: cmd = 714; break;
		case KeyEvent.VK_HOME: cmd = 715; break;
		case KeyEvent.VK_BACK_SPACE: cmd = 748; break;
		// Escape runs command 720 and then the same command as Enter.
		case KeyEvent.VK_ESCAPE: parent_jcm.do_command(720); cmd = 700; break;	// cancel
		default:
			// Only printable ASCII without Alt or Ctrl gets through, and the character itself is
			// the command number.
			if (ch >= 0x20 && ch <= 0x7E && !ALT(m) && !CTL(m)) cmd = ch;
		}
		// The key is consumed even when it maps to no command.
		e.consume();
		if (cmd != -1) parent_jcm.do_command(cmd);
	}

	// Commands typed before the question is open wait for it; false if no question comes
	boolean ready() {
		// This also stops waiting when another window becomes current, so a command for a question
		// that never opens is dropped.
		while (!asking && jCadMainWin.curWI == this) {
			try { Thread.sleep(10); } catch (InterruptedException e) {}
		}
		// False once the answer is in, so keys typed after Enter change nothing.
		return asking && !done;
	}

	void put(char c) {
		// At the end of the buffer, overwrite appends. Example: "ab" with cur 1 in overwrite mode
		// and 'x' gives "ax", and in insert mode "axb".
		if (insert || cur >= le_buffer.length()) le_buffer = le_buffer.substring(0, cur) + c + le_buffer.substring(cur);
		else le_buffer = le_buffer.substring(0, cur) + c + le_buffer.substring(cur + 1);
		cur++;
	}

	public void handle_char(int c) {
		if (!ready()) return;
		if (charMode) {
			// In key mode the key replaces the whole buffer and answers at once.
			le_buffer = "" + (char) c;
			le_exit();
			return;
		}
		put((char) c);
		redraw();
	}

	// accept; then wait until the question is closed, so this command thread stops
	// before it takes another command
	public void le_exit() {
		if (!ready()) return;
		finish();
		// Asking is cleared only by switched_fm, which closes the dialogs.
		while (asking) {
			try { Thread.sleep(10); } catch (InterruptedException e) {}
		}
	}

	public void le_prev() { if (ready() && cur > 0) cur--; redraw(); }
	public void le_next() { if (ready() && cur < le_buffer.length()) cur++; redraw(); }

	public void le_del_next() {
		if (ready() && cur < le_buffer.length()) le_buffer = le_buffer.substring(0, cur) + le_buffer.substring(cur + 1);
		redraw();
	}

	public void le_insert() { if (ready()) insert = !insert; redraw(); }

	public void le_preload() {
		if (!ready()) return;
		le_buffer = parent_jcm.le_oldVal == null ? "" : parent_jcm.le_oldVal;
		cur = le_buffer.length();
		redraw();
	}

	public void le_line_end() { if (ready()) cur = le_buffer.length(); redraw(); }
	public void le_line_start() { if (ready()) cur = 0; redraw(); }

	public void le_clear() {
		if (!ready()) return;
		le_buffer = "";
		cur = 0;
		redraw();
	}

	// '^' separates the lines of a multi-line text
	public void le_alt_return() { if (ready()) put('^'); redraw(); }

	public void le_del_prev() {
		if (ready() && cur > 0) {
			le_buffer = le_buffer.substring(0, cur - 1) + le_buffer.substring(cur);
			cur--;
		}
		redraw();
	}

	// question and answer on the status line, the answer with its cursor in the dialog
	void redraw() {
		// Nothing is drawn before a question opens or after its dialogs are gone.
		if (!asking && gq == null && gc == null) return;
		parent_jcm.le.setForeground(Color.white);
		String q = parent_jcm.le_question;
		parent_jcm.le.setText(q.endsWith(" ") ? q + le_buffer : q + " " + le_buffer);
		GenQDialog d = gq;
		if (d != null) {
			d.textfield.removeAll();
			// The cursor mark is '|' when inserting and '_' when overwriting. Example: "ab" with
			// cur 1 shows "a|b".
			d.textfield.add(le_buffer.substring(0, cur) + (insert ? "|" : "_") + le_buffer.substring(cur));
		}
	}
}
