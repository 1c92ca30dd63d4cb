/*
 * A frame that asks the user to press a single key on behalf of a jCadLineEdit. keyPressed
 * forwards each press to the line editor. Both buttons end the edit through the editor's finish
 * method, and Cancel clears the editor's le_buffer first. The constructor only packs the frame;
 * showing it is left to the caller.
 */
package Dlgs;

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

public class GenCharDialog extends Frame implements ActionListener, KeyListener{
  jCadLineEdit parent_jcle;
  jCadMainWin  parent_jcm;
  Button OKButton,CancelButton;
  public GenCharDialog(Frame f,jCadLineEdit jcle,String dialogText,String northText,String centerText){
	super(dialogText);
	// The Frame passed in must be a jCadMainWin, otherwise this cast throws.
	parent_jcm=(jCadMainWin)f;//just a specific Frame.
	parent_jcle=jcle;
	Panel toppanel=new Panel();toppanel.setLayout(new BorderLayout());
	if(northText!=null) toppanel.add("North",new Label(northText));
	if(centerText!=null) toppanel.add("Center",new Label(centerText));
	add("North",toppanel);
	add("Center",new Label("(Press single key)"));
	Panel buttonpanel=new Panel();buttonpanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
	CancelButton=new Button("Cancel");
	CancelButton.addActionListener(this);
	OKButton=new Button("OK");
	OKButton.addActionListener(this);
	buttonpanel.add(CancelButton);
	buttonpanel.add(OKButton);
	add("South",buttonpanel);
	// Key events on this frame go to the main window's listener, and focus is then moved to the
	// main canvas.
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
	  // Emptying the buffer before finish makes Cancel hand back an empty entry, while OK hands
	  // back whatever the editor already holds.
	  parent_jcle.le_buffer="";
	  parent_jcle.finish();
    }
  }
  /**
   * Only reports Enter on standard output; typed characters are not collected here.
   */
  public void keyTyped(KeyEvent ke){
	int keychar=ke.getKeyChar();
	if(keychar=='\n') System.out.println("Got return");
  }
  public void keyPressed(KeyEvent ke){
	parent_jcle.keyPressed(ke);
  }
  public void keyReleased(KeyEvent ke){;}
}
