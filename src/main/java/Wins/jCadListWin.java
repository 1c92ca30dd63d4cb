package Wins;

import MainWin.jCadMainWin;

import java.awt.Frame;
import java.awt.TextArea;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;

// a window to display text, normally running from a process
// which can be stopped

public class jCadListWin extends Window implements ActionListener {

    jCadMainWin parent_jcm;
    TextArea text;
    JButton abortButt;
    Process procToStop;
    /**
     * Position where overwriting resumes after a carriage return; -1 means plain appending.
     */
    int entrypos=-1;
    public jCadListWin(Frame parent) {
        super(parent);

	parent_jcm=(jCadMainWin) parent;
	text=new TextArea("",24,80,TextArea.SCROLLBARS_VERTICAL_ONLY);
	text.addKeyListener((jCadMainWin) parent);
	add("Center",text);
	abortButt=null;
	pack();
	}

    /**
     * A null process disables an existing Abort button instead of removing it.
     */
    public void setListWinProcess(Process theProcess) { // initialize the window's Process
	if(theProcess!=null) {
	    abortButt=new JButton("Abort");
	    abortButt.addActionListener(this);
	    abortButt.setEnabled(true);
	    add("South",abortButt);
	    procToStop=theProcess;
	    pack();
	    }
	else { if(abortButt!=null) abortButt.setEnabled(false); }
	}

    // a '\r' moves the write position back to the start of the last line,
    // following text overwrites from there
    public void addText(String txt) {
	if(txt.length()==0) return;
	int idx;
	if((idx=txt.indexOf('\r'))>=0) {
	    if(idx>0) addText(txt.substring(0,idx));
	    // Text before the '\r' is written first, then the write position moves to the start of the
	    // last line, then the remainder overwrites from there.
	    entrypos=text.getText().lastIndexOf('\n')+1;
	    if(txt.length()>idx) addText(txt.substring(idx+1));
	    }
	else if(entrypos<0) text.append(txt);
	else {
	    int endv=text.getText().length();
	    int rpl=txt.length();
	    // Overwrite within existing text, or replace up to the end when the new text is longer,
	    // which extends the area, or ends a line.
	    if(entrypos+rpl<=endv && txt.indexOf('\n')<0) {
		text.replaceRange(txt, entrypos, entrypos+rpl);
		entrypos+=rpl;
		}
	    else {
		text.replaceRange(txt, entrypos, endv);
		entrypos+=rpl;
		}
	    // Once the overwrite reaches the old end, later text simply appends.
	    if(entrypos>=endv) entrypos=-1;
	    }
	}
    public void allowClose() {
	text.append("\nHit any key to continue\n");
	}
    public void actionPerformed(ActionEvent ev){
	// A disabled button is ignored so a finished process is not destroyed again.
	if(ev.getSource()==abortButt && abortButt.isEnabled()){
	    if(procToStop!=null) { procToStop.destroy();
			}
	    }
	}
    }
