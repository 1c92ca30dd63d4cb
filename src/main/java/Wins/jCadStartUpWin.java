/*
 * Shows a window without a title bar while the program starts: a logo image loaded from the
 * program's home directory, a header label and a status label that setInfo updates. The logo
 * canvas keeps repainting until the image reports its height, then sets drawn on the window. paint
 * draws a raised three-pixel frame around everything.
 */
package Wins;

import MainWin.jCadMainWin;

import java.awt.BorderLayout;
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Panel;
import java.awt.Toolkit;
import java.awt.Window;

/**
 * Window shown while the program starts. It displays the
 * logo, a header text and a status line.
 */
public class jCadStartUpWin
  extends Window
 {
 Canvas    logoCanvas;
 jCadMainWin  parent_jcm;
 Image     image;
 Label     infotext;

  /**
   * Set by the logo canvas once the image height is known.
   */
  public boolean      drawn = false;

  public jCadStartUpWin (Frame frame, String header_text)
  { super(frame);
    parent_jcm = (jCadMainWin) frame;
    // getImage returns at once; the image loads in the background, which is why the canvas keeps
    // repainting.
    image = Toolkit.getDefaultToolkit().getImage(new StringBuffer().append( parent_jcm.jCadHome ).append( "/jpgs/jcad3rd.jpg").toString());
    logoCanvas= new startWinCanvas(this,image,this);
    logoCanvas.setSize( 300, 200 );
    add("Center",logoCanvas);
    Panel p = new Panel();
    p.setLayout(new BorderLayout());
    Label l1;
    l1 = new Label( header_text );
    l1.setAlignment( Label.CENTER );
    p.add("North",l1);
    infotext = new Label( "Starting.." );
    infotext.setAlignment( Label.LEFT );
    p.add("South",infotext);
    add( "South", p );
    pack();
  }

  public void setInfo( String ns )
  {
    infotext.setText( ns );
    repaint();
  }

  /**
   * The 5-pixel insets keep the contents clear of the border that paint draws.
   */
  public Insets getInsets()
  { return( new Insets(5,5,5,5) );
  }

  public void paint(Graphics g)
  {
    super.paint(g);

  Color myBackground = getBackground();
  Dimension d = getSize();
    
    g.setColor( Color.black );
    // Three nested raised rectangles, the outer one black, form the border.
    g.draw3DRect(0, 0, d.width - 1, d.height - 1, true);
    g.setColor( myBackground );
    g.draw3DRect(1, 1, d.width - 3, d.height - 3, true);
    g.draw3DRect(2, 2, d.width - 5, d.height - 5, true);
  }

static  class startWinCanvas
  extends Canvas
 {
   Image  image;
jCadStartUpWin    window;

  public startWinCanvas(jCadStartUpWin parent,Image img, jCadStartUpWin win)
  {
      image = img;
      window = win;
  }

  public void paint (Graphics g)
  {
      // paint goes straight to update, and update only draws the image.
      update(g);
  }

  public void update (Graphics g)
  {
  int h;

    h = image.getHeight( this );
    g.drawImage( image, 0, 0, this );
    // A height below zero means the image is not loaded yet, so another repaint is queued.
    if (h < 0)
        repaint();                      // ask for more info
    else window.drawn = true;           // image is fully loaded.
  }
 }
}
