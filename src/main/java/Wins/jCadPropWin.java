// Property window (type 5): the properties of the component, or the names of the signal, under the cursor.
package Wins;

import Canv.jCadTextCanvas;
import Canv.jcTextObj;

import GElem.Comp;
import GElem.LibEntry;
import GElem.Point;
import GElem.Property;
import GElem.SignalPoint;

import MainWin.jCadMainWin;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.lang.reflect.Array;
import java.util.Vector;

/**
 * Shows one text row per property, and editable value fields carry ref2 = property index + 1.
 */
public class jCadPropWin
  extends jCadWinInfo
{
    private Comp	      comp;	// component shown, or null
    private Vector	      props;	// effective Properties shown, row order
    private boolean	      holdWindow; // if true, switched_fm keeps the window open
    // ---

    private Frame	      dframe;
    private jCadTextCanvas    jctc;
public    jcTextObj texts[];
    int		      curRow, curCol;	// formatting position while creating the texts
    int		      r2;		// ref2 of new texts: property index+1, 0 = none

    Point	      lastCurPos;	// in row & columns
    Point	      firstPos;		// where a new window starts
    int		      selectedIX;
  // ------------------------------------------------------------------------

  public jCadPropWin (jCadMainWin w,int wintype)
  {
    super(w,wintype);
    texts	      = new jcTextObj[0];
    selectedIX	      = -1;
    holdWindow	      = false;
  }

  // ------------------------------------------------------------------------
  public String getWinTitle () { return( "Properties"); }

  // ask for a new value of the shown property pix; a library property
  // becomes local to the component first.
  // ------------------------------------------------------------------------
public  void editPropVal (int pix)
  {
    Property p, np;
    Point    pt;
    String   new_pv;

    // pix indexes props as built by fill_data; an index out of range is ignored.
    if ((comp == null) || (pix < 0) || (pix >= props.size())) return;
    p = (Property) props.elementAt(pix);
    // Set before the prompt, so switching to the line editor keeps this frame open.
    holdWindow = true;
    new_pv = getUserString( "Property value: ", null, p.ft.text );
    // An empty answer, which a cancel also gives, or an unchanged value leaves the property as it
    // is.
    if ((new_pv.length() == 0) || new_pv.equals(p.ft.text)) return;
    if (!comp.isLocalProp(p))
    { // local copy, its offset rotated as local offsets are absolute
      np = copyProperty(p);
      // The library offset is turned by the component's rotation.
      pt = parent_jcm.canvas.jrotateRel(comp.rotation,p.x,p.y);
      np.x = pt.x; np.y = pt.y;
      comp.props.addItem(np);
      p = np;
    }
    p.ft.text = new_pv;
    parent_jcm.canWI.edited = true;
  }

  // ------------------------------------------------------------------------
public  void mouse_b_center() { closeWindow(); parent_jcm.do_command( 383 ); }

  // ------------------------------------------------------------------------
public  void keyPressed ( KeyEvent e )
  {
    int     cmd       = -1;

    last_keyb_modifier = e.getModifiers();
    switch (e.getKeyCode())
    {
    case KeyEvent.VK_BACK_SPACE:
	// The frame closes before command 383 runs.
	closeWindow();
	cmd = 383;
	break;
    case KeyEvent.VK_DOWN:
	// The step comes from the modifiers of this key.
	check_multiplier();
	cmd = 361;
	break;
    case KeyEvent.VK_UP:
	check_multiplier();
	cmd = 360;
	break;
    case KeyEvent.VK_LEFT:
	check_multiplier();
	cmd = 362;
	break;
    case KeyEvent.VK_RIGHT:
	check_multiplier();
	cmd = 363;
	break;
    }
    if (cmd != -1) parent_jcm.do_command( cmd );
    e.consume();
  }

  // ========================================================================
  // generate the text fields for the object under the cursor:
  // component name, library entry, then each property name and value.
  // ========================================================================
public  void fill_data()
  {
    LibEntry    le;
    SignalPoint sp;
    Property    p, lp;
    String      ts;
    int	        i, w;

    // Texts and props are rebuilt from scratch on every call.
    clearTexts();
    props = new Vector();
    firstPos = new Point();
    r2 = 0;
    comp = parent_jcm.canWI.getXComp();
    if (parent_jcm.drwWI.closestObj == jCadDrwEditWin.CLOS_SIGP) comp = null;	// the signal point is closer
    if (comp != null)
    {
      le = parent_jcm.canWI.getXLibEntry();
      // effective properties: library ones, a local one of the same name replacing it..
      if (le != null)
      for (i=0;i<le.props.getSize();i++)
      {
        lp = le.props.getItem(i);
        p = propByName(lp.name, comp.props);
        if (p == null) p = lp;
        props.addElement(p);
      }
      // ..then the local ones the library doesn't have
      for (i=0;i<comp.props.getSize();i++)
      {
        p = comp.props.getItem(i);
        if ((le == null) || (propByName(p.name, le.props) == null)) props.addElement(p);
      }
      // the name column is as wide as its longest text
      w = 16;
      for (i=0;i<props.size();i++)
      {
        ts = ((Property) props.elementAt(i)).name;
        if (ts.length()+2 > w) w = ts.length()+2;
      }
      newText( false, w, " Component:" );
      newText( false, comp.name.length()+1, comp.name );
      newTextRow();
      newText( false, w, " Library entry:" );
      if (le != null) newText( false, le.name.length()+1, le.name );
      newTextRow();
      for (i=0;i<props.size();i++)
      {
        p = (Property) props.elementAt(i);
        newText( false, w, " "+p.name );
        // r2 is nonzero only around the value text, so only value fields lead back to a property.
        r2 = i+1;
        ts = p.ft.text;
        newText( true, ts.length()+1, ts );
        r2 = 0;
        newTextRow();
      }
      // a new window starts on the first value
      firstPos.x = w;
      // Row 2 is the first property row, below the component row and the library row.
      firstPos.y = 2;
      return;
    }
    sp = parent_jcm.canWI.getXSignalPoint();
    if ((sp != null) && (parent_jcm.canWI.getXSignal() != null))
    {
      ts = parent_jcm.canWI.getXSignalName();
      newText( false, 9, " Signal:" );
      newText( false, ts.length()+1, ts );
    } else
    {
      newText( false, 25, " Nothing under the cursor" );
    }
  }

  // ------------------------------------------------------------------------
  public void switched_fm()
  { super.switched_fm();
    // a prompt of ours keeps the window open
    if (holdWindow) holdWindow = false;
    else closeWindow();
  }

  // ------------------------------------------------------------------------
  public  void switched_to ()
  {
    super.switched_to();
    fill_data();
    if (dframe == null)
    {
    java.awt.Point pt;
    Dimension pl;
    // A new frame starts at firstPos, which is (0,0) for a signal or for nothing.
    lastCurPos = firstPos;
    pt = parent_jcm.canvas.getLocationOnScreen();
    pl = parent_jcm.canvas.getSize();
    dframe = new java.awt.Frame(getWinTitle());
    jctc = new jCadTextCanvas( pl.width/2, pl.height/2, parent_jcm.gconfig, texts, parent_jcm.gconfig.gcColors, Color.black, parent_jcm.gconfig.fonts[ 1 ] );
    jctc.addMouseListener( parent_jcm );
    jctc.addMouseMotionListener( parent_jcm );
    jctc.addKeyListener( parent_jcm );
    dframe.add(jctc);
    dframe.addMouseListener( parent_jcm );
    dframe.addMouseMotionListener( parent_jcm );
    dframe.setLocation(pt.x,pt.y);
    dframe.pack();
    dframe.show();
    } else
    { // Frame kept over a prompt: show the new texts
      // addText replaces the array, so the canvas would otherwise keep drawing the old texts.
      jctc.texts = texts;
    }
    dframe.toFront();
    // Reset before moveto, so an index into the old array is never applied to the new one.
    selectedIX = -1;
    moveto( lastCurPos, true );
  }

  // ------------------------------------------------------------------------
public  void closeWindow()
  {
    if (dframe != null)
    { // give the keys back to the main window (there may be no window manager)
      parent_jcm.canvas.requestFocus();
      dframe.dispose();
      dframe = null;
    }
    jctc = null;
  }

  // ------------------------------------------------------------------------
public  void clearTexts()
  {
    texts    = new jcTextObj[0];
    curCol = curRow = 0;
  }

  // ------------------------------------------------------------------------
public  void newText  (boolean editable,
                int len,
                String s)
  {
    jcTextObj now;

    now        = new jcTextObj();
    now.ref2   = r2;
    now.editable    = editable;
    now.r      = curRow;
    now.c      = curCol;
    now.len    = len;
    if (now.editable)
    now.color = 3;
    else
    now.color = 10;
    now.text   = s;
    addText( now );
    curCol += len;
  }

  // ------------------------------------------------------------------------
public  void newTextRow()
  {
    curRow++;
    curCol = 0;
  }

  // ------------------------------------------------------------------------
public  void addText( jcTextObj n )
  {
    int		   i,j;
    jcTextObj arr[];

    // Each call copies the array into a new one that is one longer.
    j = Array.getLength( texts );
    arr = new jcTextObj[j+1];
    for (i=0;i<j;i++ ) arr[i] = texts[i];
    arr[i] = n;
    texts = arr;
  }

  // ------------------------------------------------------------------------
  void moveMouse( Point pl )
  {
    Point pl2, pl3;
    java.awt.Point pt;

    pl2 = jctc.rc2draw( pl );
    pl3 = jctc.draw2canv( pl2 );
    pt = jctc.getLocationOnScreen();
    parent_jcm.jcRobot.mouseMove( pl3.x+pt.x, pl3.y+pt.y);
  }

  // ========================================================================
  // move to pl (row & column); an editable field there is selected and
  // framed (a frame survives repaints, unlike the XOR highlight).
  // ========================================================================
  void moveto( Point pl, boolean domov )
  {
    int   len, i;
    lastCurPos = pl;

    len = Array.getLength( texts );
    for (i=0;i<len;i++)
    { // Point over an editable field ?
      // A field is hit on the same row with its column in [c, c+len).
      if ((pl.y == texts[i].r) && texts[i].editable &&
          (pl.x >= texts[i].c) && (pl.x < (texts[i].c+texts[i].len))) break;
    }
    // The old selection's flag is cleared before the new field is chosen.
    if (selectedIX >= 0) texts[selectedIX].pressed = false;
    if (i < len) selectedIX = i;
    else selectedIX = -1;
    if (selectedIX >= 0) texts[selectedIX].pressed = true;
    jctc.repaint();
    // Only keyboard moves move the pointer; mouse moves pass false because the pointer is already
    // there.
    if (domov) moveMouse(lastCurPos);
  }

  // ------------------------------------------------------------------------
  public void mouseMoved( MouseEvent e )
  {
    Point pl;

    if ((jctc != null) && (e.getComponent() == jctc))
    {
      pl = jctc.mouse2rc( e.getX(),e.getY() );
      // Acts only when the row or column changes.
      if ((lastCurPos.x != pl.x) || (lastCurPos.y != pl.y)) moveto( pl, false );
    }
  }

  // ------------------------------------------------------------------------
  public void mousePressed( MouseEvent e )
  {
    // Only presses on the text canvas count toward a button command.
    if ((jctc != null) && (e.getComponent() == jctc)) super.mousePressed(e);
  }

  // ------------------------------------------------------------------------
  public void mouseReleased( MouseEvent e )
  {
    if ((jctc != null) && (e.getComponent() == jctc)) super.mouseReleased(e);
  }

  // ------------------------------------------------------------------------
public  void move_incr( int x, int y )
  {
    Point pl;

    pl  = new Point();
    // No bounds are checked; a position off every field only clears the selection.
    pl.x = lastCurPos.x + x;
    pl.y = lastCurPos.y + y;
    moveto( pl, true );
  }

  // ------------------------------------------------------------------------
  // a click on a value asks for a new one, then shows the result
public  void mouse_b_left()
  {
    if (selectedIX < 0) return;
    // Labels have ref2 0 and cannot be edited.
    if (texts[selectedIX].ref2 < 1) return;
    editPropVal( texts[selectedIX].ref2-1 );
    // Rebuilds the texts to show the new value in the same frame.
    switched_to();
  }

  // ------------------------------------------------------------------------
public  void cursor_up()	{ move_incr( 0, -multiplier ); }
public  void cursor_down()	{ move_incr( 0, +multiplier ); }
public  void cursor_left()	{ move_incr( -multiplier, 0 ); }
public  void cursor_right()	{ move_incr( +multiplier, 0 ); }
}
