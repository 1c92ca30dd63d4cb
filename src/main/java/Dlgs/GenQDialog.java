/*
 * A frame that collects typed input for a jCadLineEdit in a one-row jcSpecList field in its
 * centre. Key presses passed to keyPressed go to the line editor. OK and Cancel both end the edit
 * through the editor's finish method, and Cancel empties le_buffer first so that the result is
 * empty. The constructor only packs the frame; the caller shows it.
 */
package Dlgs;

import NorleBex.jcSpecList;

import Wins.jCadLineEdit;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Label;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import MainWin.jCadMainWin;

public class GenQDialog extends Frame implements ActionListener, KeyListener{
  jCadLineEdit parent_jcle;
  jCadMainWin  parent_jcm;
  Button OKButton,CancelButton;
  public jcSpecList textfield;
  public GenQDialog(Frame f,jCadLineEdit jcle,String dialogText,String northText,String centerText){
	super(dialogText);
	// The Frame passed in must be a jCadMainWin, otherwise this cast throws.
	parent_jcm=(jCadMainWin)f;//just a specific Frame.
	parent_jcle=jcle;
	Panel toppanel=new Panel();toppanel.setLayout(new BorderLayout());
	if(northText!=null) toppanel.add("North",new Label(northText));
	if(centerText!=null) toppanel.add("Center",new Label(centerText));
	add("North",toppanel);
	textfield=new jcSpecList(1,30,true);
	// Keys typed in the field go to the main window's listener, like keys on the frame itself.
	textfield.addKeyListener(parent_jcm);
	add("Center",textfield);
	Panel buttonpanel=new Panel();buttonpanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
	CancelButton=new Button("Cancel");
	CancelButton.addActionListener(this);
	OKButton=new Button("OK");
	OKButton.addActionListener(this);
	buttonpanel.add(CancelButton);
	buttonpanel.add(OKButton);
	add("South",buttonpanel);
	addKeyListener(parent_jcm);
    parent_jcm.canvas.requestFocus();
	pack();
  }
  public void actionPerformed(ActionEvent e){
    Object o=e.getSource();
    if(o==OKButton) {
	  parent_jcle.finish();
    };
    if(o==CancelButton) {
	  // Clearing before finish is what turns Cancel into an empty answer; OK keeps the buffer as
	  // it stands.
	  parent_jcle.le_buffer="";
	  parent_jcle.finish();
    }
    // Enter in the field arrives here as an action event, but it triggers nothing. Only OK or
    // Cancel finish the edit.
    if(o==textfield){}//here we have Enter pressed
  }
  public void keyTyped(KeyEvent ke){
	int keychar=ke.getKeyChar();
	if(keychar=='\n') System.out.println("Got return");
  }
  public void keyPressed(KeyEvent ke){
	parent_jcle.keyPressed(ke);
  }
  public void keyReleased(KeyEvent ke){;}
}
