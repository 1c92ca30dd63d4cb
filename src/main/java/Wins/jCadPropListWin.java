/*
 * Lists the components of the current drawing whose first listed property matches a pattern, one
 * row per component and one column per chosen property, and lets the user edit, copy and paste
 * those values. switched_to picks up the drawing, rebuilds every cell through fill_data and
 * newText, and opens or refreshes a frame that holds a text canvas. Each cell carries ref1/ref2
 * codes that mouse_b_left and plw_paste turn back into component and property indexes. Mouse moves
 * and cursor keys go through moveto, which scrolls the canvas and tracks the selected editable
 * cell. switched_fm closes the window unless a prompt set holdWindow first.
 */
package Wins;

import Canv.jCadTextCanvas;
import Canv.jcTextObj;

import DRW.DRWinfo;

import GElem.Comp;
import GElem.Point;
import GElem.Property;

import Lists.CompList;
import Lists.StringList;

import MainWin.jCadMainWin;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.lang.reflect.Array;

public class jCadPropListWin
  extends jCadWinInfo
{
/**
 * String constants from the global config; entry 105 is the prompt used when adding or deleting a
 * property column.
 */
String cstr[];

    private DRWinfo           drwi;	// associated drawing struct
    private CompList	      complist;	// All the components we list...
    private StringList	      propnames;// All the Properties we list...
    /**
     * Pattern tested against each component's value of propnames item 0 when fill_data builds the
     * list.
     */
    private String	      match;	// Component match strings..
    private String	      copy_buf;	// Here we keep the data we took from the
				// copy command. [only text info!]
    private boolean	      holdWindow; // if true, switched_fm keeps the window open
    // ---

    private Frame	      dframe;
    /**
     * Canvas that draws texts; it exists only while dframe is open and is created together with
     * it.
     */
    private jCadTextCanvas    jctc;
/**
 * All cells in creation order; selectedIX and markedix index into this array, so they are only
 * valid until the next fill_data.
 */
public    jcTextObj texts[];
public    int	      selectedCompIx;
/**
 * markedComp is the component this window marked on the main canvas, and markedCompValid tells
 * whether that mark still has to be taken off again.
 */
public    boolean	      markedCompValid;
public    int	      markedix;
public    Comp	      markedComp;
    // ---
    int		      curRow, curCol;	// Specify current formatting pos-
  //				// -ition while creating list.
  int		      maxRow, maxCol;	// Give the biggest size.
  /**
   * Reference values stamped into each new cell: r1 is 0 in the header rows and 1.. for component
   * rows, r2 is 0 for the highlight cell or property index plus one, and r3 counts cells.
   */
  int		      r1,r2,r3;

  /**
   * Last cursor cell as column (x) and row (y), used to put the mouse back when the window is
   * shown again.
   */
  Point		      lastCurPos;	// in row & colums
  /**
   * Index in texts of the editable cell under the cursor, or -1 when the cursor is on no editable
   * cell.
   */
  int		      selectedIX;
  // We have integers to store reference information in the drawn fields !
  // They contain diff. information depending on where they are.
  private static final int r1CompOffs   = 1;	// So subtract 1 to get the
  private static final int r2PropOffs   = 1;	// real comp/prop ix.
  // ------------------------------------------------------------------------

  public jCadPropListWin (jCadMainWin w,int wintype)
  {
    super(w,wintype);
cstr    = parent_jcm.gconfig.string_constants;

    texts	      = new jcTextObj[0];
    lastCurPos	      = new Point();
    // fill_data filters on propnames item 0, so the list starts with one default entry.
    clearPropList("LOC");
    // Starts empty here; switched_to replaces it with "*" whenever it picks up a different
    // drawing.
    match	      = "";
    selectedCompIx    = -1;
    markedCompValid   = false;
    holdWindow	      = false;
  }

  // ------------------------------------------------------------------------
  public void setType (int wt) { winType = wt; }
  public int getType () { return( winType ); }
  public String getWinTitle () { return( "Property List"); }

  // edit the property value of the given component;
  // offers to create the property if it can't be set
  // ------------------------------------------------------------------------
public  void editPropVal (int cix, int pix)
  {
    Comp   c;
    String pname, old_pv, new_pv;
    char   ch;

    // Indexes outside the current component or property list are ignored without a message.
    if ((cix < 0) || (pix < 0) ||
        (cix >= complist.getSize()) ||
        (pix >= propnames.getSize())) return;

    c = complist.getItem(cix);
    pname = propnames.getItem(pix);
    old_pv = c.getPropValByName(pname);
    // Set before the prompt so that the next switched_fm keeps the window open; switched_fm clears
    // it after one use.
    holdWindow = true;
    new_pv = getUserString( "Property value: ", null, old_pv );
    // Cancel or empty input keeps the old value, so this path cannot set a value to the empty
    // string.
    if ((new_pv == null) || (new_pv.length() == 0)) return;	// cancelled
    // A nonzero result is taken to mean the component has no property of that name.
    if (c.setPropValByName( pname, new_pv ) != 0)
    { // can't set this property !! Create?
      Property np;
      // Set again because switched_fm cleared it after the first prompt.
      holdWindow = true;
      ch = getUserChar( "Create new property [Y/N]? :", null );
      if ((ch != 'y') && (ch != 'Y')) return;
      // create the default property..
      np = parent_jcm.drwWI.createDefProperty();
      np.name = new String( pname );
      np.ft.text  = new_pv;
      // ..and add it..
      c.props.addItem( np );
    }
  }

  // ------------------------------------------------------------------------
public  void hiLight( int tix)
  {
    Comp o_comp;
int compIx;
    unHiLight();
// Header cells have ref1 0, which gives -1 here and is rejected.
compIx = texts[tix].ref1-r1CompOffs;
if ((compIx < 0) || (compIx >= complist.getSize())) return;
    jctc.moveMarked( tix);
    o_comp = complist.getItem(compIx);
    markedComp = o_comp;
    // The same jmarkComp call is repeated in unHiLight and switched_fm to take this mark off
    // again.
    parent_jcm.canvas.jmarkComp( o_comp );
    markedCompValid = true;
    markedix = tix;
  }

  // ------------------------------------------------------------------------
public  void unHiLight()
  {
    jctc.undrawMarked();
    if (markedCompValid)
    {
      parent_jcm.canvas.jmarkComp( markedComp );
      markedCompValid = false;
    }
  }

  // ------------------------------------------------------------------------
public  void mouse_b_center() { closeWindow(); parent_jcm.do_command( 383 ); }

  // ------------------------------------------------------------------------
public  void keyPressed ( KeyEvent e )
  {
    int     cmd       = -1;
    int     modifiers = e.getModifiers();
    int     keycode;
    
    // While this window is not the active one, keys go to the main window unchanged.
    if (!switched_active)
    { // delegate it to parent!
      parent_jcm.keyPressed( e );
      return;
    }
    keycode = e.getKeyCode();
    last_keyb_modifier = modifiers;
    // Arrow keys call check_multiplier and then send a cursor command; plain Tab and H send their
    // own commands. For C, P and V the Alt test comes first, so Alt+Ctrl+P gives 2014. Ctrl+C
    // (2016) and Ctrl+V (2017) are copy and paste. Any Alt or Ctrl combination without a mapping
    // leaves cmd at -1.
    switch (keycode)
    {
    case KeyEvent.VK_BACK_SPACE:
	if (modifiers == 0)
	{ 
	  closeWindow();
	  cmd = 383;
	} else
	{
	  if (ALT(modifiers)) cmd = -1;
	  else
	  {
	    if (CTL(modifiers))  cmd = -1;
	  }
	}
	break;
    case KeyEvent.VK_DOWN:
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
    case KeyEvent.VK_TAB:
	if (modifiers == 0)
	{ 
	  cmd = 296;
	} else
	{
	  if (ALT(modifiers)) cmd = -1;
	  else
	  {
	    if (CTL(modifiers))  cmd = -1;
	  }
	}
	break;
    case KeyEvent.VK_H:
	if (modifiers == 0)
	{ 
	  cmd = 428;
	} else
	{
	  if (ALT(modifiers)) cmd = -1;
	  else
	  {
	    if (CTL(modifiers))  cmd = -1;
	  }
	}
	break;
    case KeyEvent.VK_C:
	if (modifiers == 0)
	{ 
	  cmd = -1;
	} else
	{
	  if (ALT(modifiers))
	  {
	    cmd = -1;
	  }
	  else
	  {
	    if (CTL(modifiers))
	    {
	      cmd = 2016;
	    }
	  }
	}
	break;
    case KeyEvent.VK_P:
	if (modifiers == 0)
	{ 
	  cmd = -1;
	} else
	{
	  if (ALT(modifiers))
	  {
	    cmd = 2014;
	  }
	  else
	  {
	    if (CTL(modifiers))
	    {
	      cmd = 2015;
	    }
	  }
	}
	break;
    case KeyEvent.VK_V:
	if (modifiers == 0)
	{ 
	  cmd = -1;
	} else
	{
	  if (ALT(modifiers))
	  {
	    cmd = -1;
	  }
	  else
	  {
	    if (CTL(modifiers))
	    {
	      cmd = 2017;
	    }
	  }
	}
	break;
    default:
      // Unmapped keys only show their key code in the status line.
      parent_jcm.le.setText(new StringBuffer().append( "PropListWin got" ).append( keycode ).toString());
      break;
    }
    if (cmd != -1) parent_jcm.do_command( cmd );
    // Every key is consumed here, including the ones handed on to a command.
    e.consume();
  }

  // ------------------------------------------------------------------------
public  void keyReleased ( KeyEvent e )
  {
    e.consume();
  }
  // ------------------------------------------------------------------------
public  void keyTyped    ( KeyEvent e ) {}

  // ========================================================================
  // set the Complist according to the match string and generate the
  // text fields of the property list.
  // ========================================================================
public  void fill_data()
  {
    Comp      c;
    int        i,j,k,piy,pov;
    int	       lengths[];
    int	       len;
    int	       nc;
    String     ns;
    String     ts;

    // One column width per listed property, sized before any cell is created.
    lengths = new int[propnames.getSize()];
    complist = new CompList();
    nc = drwi.clist.getSize();	// Nr Components
    // Components whose first-property value fails the pattern are left out of complist.
    for (i=0;i<nc;i++)
    { // check each Comp if we want to list it.
      c = drwi.clist.getItem(i);
      ts = c.getPropValByName( propnames.getItem(0) );
      if (valMatches(ts)) complist.addItem( c );
    }
    // OK, gather size info ...
    // .. first from the Names ...
    pov = propnames.getSize();
    for (piy=0;piy < pov;piy++)
    {
      // A column is at least as wide as its name.
      lengths[piy] = propnames.getItem( piy ).length();
    }
    // .. now from Props of the complist.
    k = complist.getSize();
    for (i=0;i<k;i++)
    { // get all properties from the component.
      c = complist.getItem( i );
      for (piy=0, pov = propnames.getSize();piy < pov;piy++)
      {
        ns = c.getPropValByName( propnames.getItem(piy) );
        if (ns != null)
        {
          len = ns.length();
          // Width is the longest value plus one. For name "LOC" with values "R12" and "C1": 3,
          // then 4, then 3 stays below 4, giving 4.
          if ((len + 1) > lengths[piy]) lengths[piy] = (len + 1);
        }
      }
    }
    clearTexts();

    // Header rows keep r1 at 0, which mouse_b_left and plw_paste treat as not belonging to a
    // component.
    r3 = 0;
    r2 = 0;		// Subfields..
    r1 = 0;		// Field

    // Blank 2-wide cell, so the header lines up with the gap and highlight cells of the data rows.
    newText( false, 2, null );
    ts = "Match string: ";
    newText( false, ts.length(), ts );
    // From here on the header cells carry ref2 1; together with ref1 0 this makes the editable
    // match cell run command 2018 on a left click.
    r2++;
    if ((match == null) || (match.length() == 0))
    {
    // An empty pattern still gets a 1-wide editable cell so the cursor can land on it.
    newText( true,  1, "");
    } else
    {
    newText( true,  match.length(), match);
    }
    ts = " Copy buffer: ";
    newText( false, ts.length(), ts );
    if ((copy_buf == null) || (copy_buf.length() == 0))
    {
    newText( true,  1, "");
    } else
    {
    // A non-empty copy buffer is shown read-only.
    newText( false, copy_buf.length(), copy_buf);
    }

    newTextRow();		// cr.

    // Column title row: gap, "HL" over the highlight cells, then a gap plus a name padded to the
    // column width, the same layout as each data row.
    newText( false, 1,    null );
    newText( false, 2,    "HL");
    for (i=0, pov = propnames.getSize(); i < pov;i++)
    { // set length of name same as value max. in column
      newText( false, 1,    null );
      newText( false, lengths[i], propnames.getItem(i) );
    }

    newTextRow();

    k = complist.getSize();
    for (i=0;i<k;i++)
    { // .. for each component..
      // The first component row gets ref1 1, so ref1 minus r1CompOffs is its complist index.
      r1++;			// next Comp ref
      newText( false, 1,    null );

      r2 = 0;
      // Editable highlight cell with ref2 0; a click on it toggles the mark for this component.
      newText( true,  2, null);
      c = complist.getItem( i );
      for (j=0, pov=propnames.getSize();j < pov;j++)
      { // .. for each property..
        // The gap cell still carries the previous r2 but is not editable, so the cursor never
        // selects it.
        newText( false, 1, null );
        // Value cell for property j gets ref2 j+1, which editPropVal and plw_paste undo.
        r2 = j+r2PropOffs;		// next prop ref.
        newText( true,  lengths[j], c.getPropValByName(propnames.getItem(j)) );
      }

      newTextRow();
    }
  }

  // ------------------------------------------------------------------------
public boolean valMatches (String val)
  {
    return(parent_jcm.stringMatches( match, val, false ));
  }

  // ------------------------------------------------------------------------
public  void clearPropList (String def_prop)
  {
    // Resets the columns to only def_prop, which then becomes the filter property.
    propnames = new StringList();
    propnames.add( def_prop );
  }

  // ------------------------------------------------------------------------
  public void switched_fm()
  { super.switched_fm();
    // what If hi lighted component?
    if (markedCompValid) parent_jcm.canvas.jmarkComp( markedComp );
    // The mark is removed before leaving so the main canvas is not left marked.
    markedCompValid = false;
    // holdWindow lasts for one switch only: a prompt sets it so that switching to the prompt keeps
    // the list open, and any later switch away closes it.
    if (holdWindow) holdWindow = false;
    else closeWindow();
  }
  
  // ------------------------------------------------------------------------
  public  void switched_to ()
  {
    super.switched_to();
    // A different drawing resets the pattern to "*", drops the copy buffer and picks the default
    // column by the drawing's wintype (1 gives LOC, any other gives PLOC).
    if (drwi != parent_jcm.drwWI.drwi)
    { // Other drawing: take it and reset the list settings
      drwi = parent_jcm.drwWI.drwi;
      match	      = "*";
      if (drwi.wintype == 1) clearPropList("LOC");
      else clearPropList("PLOC");
      copy_buf = null;
    }
    // Rebuilt on each switch so that edits, copies and column changes show at once.
    fill_data();
    int hgt;
    // The first time, a frame is opened at the main canvas location, half as wide and as tall as
    // the canvas.
    if (dframe == null)
    {
    java.awt.Point pt;
    Dimension pl;
    pt = parent_jcm.canvas.getLocation();
    pl = parent_jcm.canvas.getSize();
    dframe = new java.awt.Frame();
    int wdt = pl.width/2;
    hgt = pl.height;
      jctc = new jCadTextCanvas( wdt, hgt, parent_jcm.gconfig, texts, parent_jcm.gconfig.gcColors, Color.black, parent_jcm.gconfig.fonts[ 1 ] );
    // Canvas and frame events go to the main window's listeners; mouseMoved and the press and
    // release handlers here accept only events whose source is jctc.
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
    { // Frame used from a previous sel.
      // fill_data made a new array, so the canvas must be given the new reference before
      // repainting.
      jctc.texts = texts;
      jctc.repaint();
    }
    dframe.toFront();
    if (lastCurPos == null) 
    {
      lastCurPos = new Point();
      lastCurPos.x = lastCurPos.y = 0;
    }
    // Puts the mouse back on the last cell, through the main window's robot.
    moveMouse( lastCurPos );
  }

  // ------------------------------------------------------------------------
public  void activate ()
  {
  }

  // ------------------------------------------------------------------------
public  void closeWindow()
  {
    // Both references are dropped, so the next switched_to builds a new frame and canvas.
    if (dframe != null)
    {
      dframe.dispose();
      dframe = null;
    }
    if (jctc != null) jctc = null;
  }

  // ------------------------------------------------------------------------
public  void clearTexts()
  {
    texts    = new jcTextObj[0];
    maxCol = maxRow = 0;
    curCol = curRow = 0;
  }

  // ------------------------------------------------------------------------
public  void newText  (boolean editable,
                int len,
                String s)
  {
    // r3 goes up by one for every cell made through this overload.
    newText(r1,r2,r3,  editable,len, s);
    r3 = r3+1;
  }

  // ------------------------------------------------------------------------
public  void newText  (int f1, int f2,int f3,
                boolean editable,
                int len,
                String s)
  {
    jcTextObj now;

    now        = new jcTextObj();
    now.ref1   = f1;
    now.ref2   = f2;
    now.ref3   = f3;
    now.infocus= false;
    now.editable    = editable;
    now.pressed= false;
    now.r      = curRow;
    now.c      = curCol;
    now.len    = len;
    if (now.editable)
    now.color = 3;
    else
    now.color = 10;
    now.text   = s;
    addText( now );
    // maxCol and maxRow limit how far moveto may scroll.
    curCol += len;
    if (curCol > maxCol) maxCol = curCol;
    if (curRow > maxRow) maxRow = curRow;
  }

  // ------------------------------------------------------------------------
public  void newTextRow()
  {
    curRow++;
    curCol = 0;
    if (curRow > maxRow ) maxRow = curRow;
  }

  // ------------------------------------------------------------------------
public  void addText( jcTextObj n )
  {
    int		   i,j;
    jcTextObj arr[];

    // The array grows by one element on each call, keeping creation order.
    if (texts == null) texts = new jcTextObj[0];
    j = Array.getLength( texts );
    arr = new jcTextObj[j+1];
    for (i=0;i<j;i++ ) arr[i] = texts[i];
    arr[i] = n;
    texts = arr;
  }

  // ------------------------------------------------------------------------
  // ------------------------------------------------------------------------
  void moveMouse( Point pl )
  {
    Point pl2, pl3;
    java.awt.Point pt;

    // Row and column are turned into drawing and then canvas pixels; the canvas screen location is
    // added because the robot moves in screen coordinates.
    pl2 = jctc.rc2draw( pl );
    pl3 = jctc.draw2canv( pl2 );
    pt = jctc.getLocationOnScreen();
    parent_jcm.jcRobot.mouseMove( pl3.x+pt.x, pl3.y+pt.y);
  }

  // ========================================================================
  // move cursor from last position to new position. We don't have a cursor
  // .. we have a current "Selection" which we highlight.
  // ========================================================================
  void moveto( Point pl, boolean domov )
  {
    Point ul,lr;
    int   idx, i;
    boolean done1;
    // Saved before any scrolling, so a scroll can move the mouse back to this cell.
    lastCurPos = pl;
    boolean isedit;
    isedit = false;

    // scroll if necessary; work on a copy of upleft and compare later...
    ul = new Point();
    ul.x = jctc.upleft.x;
    ul.y = jctc.upleft.y;
    lr = jctc.loright;

    // Within two columns of the right edge it scrolls two columns, but only while the view has not
    // passed maxCol+1. Example: lr.x 40, pl.x 39, maxCol 60 gives ul.x + 2.
    if (pl.x > (lr.x-2))
    { // right scroll
      if (lr.x < (maxCol+1)) ul.x += 2;
    }
    if (pl.x < (ul.x+2))
    { // left scroll
      if (ul.x > 0) ul.x -= 2;
    }
    if (ul.x < 0) ul.x = 0;
    if (pl.y > (lr.y-2))
    { // down scroll
      if (lr.y < (maxRow+1)) ul.y += 2;
    }
    if (pl.y < (ul.y+2))
    { // up scrol.
      if (ul.y > 0) ul.y -= 2;
    }
    if (ul.y < 0) ul.y = 0;

    // After a scroll only the repaint and mouse move happen; the cell search waits for the next
    // move.
    if ((ul.x != jctc.upleft.x) || (ul.y != jctc.upleft.y))
    { // scrolled => redraw all canvas
      jctc.upleft.x = ul.x;
      jctc.upleft.y = ul.y;
      jctc.repaint();
      moveMouse( lastCurPos );
    } else
    { // just look what kind of position is location.
    idx = Array.getLength( texts );
    done1 = false;
    // The search stops at the first cell on row pl.y whose columns c to c+len-1 include pl.x,
    // editable or not.
    for (i=0;((i<idx) && !done1);i++)
    { // Point over textfield ?
      if (pl.y == texts[i].r)
      {
        if ((pl.x >= texts[i].c) && (pl.x < (texts[i].c+texts[i].len)))
        { // got it !
          done1 = true;
          if (texts[i].editable) isedit = true;
        }
      }
    }
    if (isedit)
    {
      // The loop incremented i once more after the hit, so i-1 is the hit cell.
      i--;		// correct increment
      if (i != selectedIX)
      { // move highlight area to new Place.
        jctc.undrawTxtCursor();
        jctc.moveHLA( i );
        selectedIX = i;
      } // else we are still on the old position!
    } else
    {
      // On no editable cell there is no selection, and a text cursor is drawn at the position
      // instead.
      selectedIX = -1;
      jctc.undrawHLA();
      jctc.moveTxtCursor( pl );
    }

    if (domov) moveMouse(lastCurPos);
    }
  }

  // ------------------------------------------------------------------------
  public void mouseMoved( MouseEvent e )
  {
    Point pl;

    if (e.getComponent() == jctc)
    {
    // Pixel position becomes row and column; nothing happens until the cursor moves into another
    // cell.
    pl = jctc.mouse2rc( e.getX(),e.getY() );
    if ((lastCurPos == null) || (lastCurPos.x != pl.x) ||
        (lastCurPos.y != pl.y))
    {
        moveto( pl, false );
      }
    }
  }

  // ------------------------------------------------------------------------
  public void mousePressed( MouseEvent e )
  {
    if (e.getComponent() == jctc) super.mousePressed(e);
  }

  // ------------------------------------------------------------------------
  public void mouseReleased( MouseEvent e )
  {
    if (e.getComponent() == jctc) super.mouseReleased(e);
  }

  // ------------------------------------------------------------------------
public  void move_incr( int x, int y )
  {
    Point pl;

    pl  = new Point();
    // Steps are relative to lastCurPos; the cursor methods pass multiplier as the step size.
    pl.x = lastCurPos.x + x;
    pl.y = lastCurPos.y + y;
    moveto( pl, true );
  }

  // ------------------------------------------------------------------------
public  void mouse_b_left() 
  {
    int   cmd;
    jcTextObj foc;
    cmd      = -1;
    // Clicks do nothing unless the cursor is on an editable cell.
    if (selectedIX < 0) return;
    foc = texts[selectedIX];
    switch(foc.ref1)
    {
    case 0:
        // Header row: only the editable match cell (ref2 1) runs command 2018.
        if ((foc.editable) && (foc.ref2 == 1) ) cmd = 2018;
        break;
    default:
      if (foc.ref1 >= 1)
      {
        if ((foc.ref2 == 0) && (foc.editable))
        {
          // Clicking the marked row's highlight cell again removes the mark; a click on another
          // row moves it there.
          if (markedCompValid && (markedix == selectedIX)) unHiLight();
          else hiLight( selectedIX );
        }
        if ((foc.ref2 >= 1) && (foc.editable))
        {
          editPropVal( (foc.ref1-r1CompOffs), (foc.ref2-r2PropOffs) );
          // Rebuilds and shows the list even when the edit was cancelled.
          switched_to();	// show the new value
        }
      }
    }
    if (cmd > 0) parent_jcm.do_command( cmd );
  }

  // ------------------------------------------------------------------------
public  void cursor_up()	{ move_incr( 0, -multiplier ); }
public  void cursor_down()	{ move_incr( 0, +multiplier ); }
public  void cursor_left()	{ move_incr( -multiplier, 0 ); }
public  void cursor_right()	{ move_incr( +multiplier, 0 ); }

  // ------------------------------------------------------------------------
public  void plw_add_prop()
  { String ns;
    holdWindow = true;
    // A name already in the list is added again as a second column.
    ns = getUserString( cstr[105], null, null );
    if ((ns != null) && (ns.length() != 0))
    { // accept this new prop
      propnames.add( ns );
      switched_to();
    }
  }

  // ------------------------------------------------------------------------
public  void plw_del_prop()
  { String ns;
    String e;
    int    i,j;
    holdWindow = true;
    ns = getUserString( cstr[105], null, null );
    if ((ns != null) && (ns.length() != 0))
    { // look for the named prop
      j = propnames.getSize();
      // Only the first column with that exact name is removed; an unknown name changes nothing.
      for (i=0;i<j;i++)
      {
        e = propnames.getItem(i);
        if (ns.equals(e))
        { // remove it
          propnames.delItem(i);
          switched_to();
          return;
        }
      }
    }
  }

  // ------------------------------------------------------------------------
public  void plw_copy ()
  {
    // selectedIX only points at editable cells, so copying works on the match cell and on value
    // cells.
    if ((selectedIX < 0) || (selectedIX >= Array.getLength(texts)) || 
	(texts[selectedIX] == null) || (texts[selectedIX].text == null) ||
	(texts[selectedIX].text.length() == 0))
    {
      parent_jcm.le.setText("Nothing to copy");
      return;
    }
    copy_buf = texts[selectedIX].text;
    // Rebuilds so the header shows the new copy buffer.
    switched_to();
  }

  // ------------------------------------------------------------------------
  // Paste the copy buffer into the selected cell.
public  void plw_paste()
  {
    if ((copy_buf == null) || (copy_buf.length() == 0)) 
    {
      parent_jcm.le.setText("Nothing to copy");
      return;
    }
    if ((selectedIX < 0) || (selectedIX >= Array.getLength(texts)))
    {
      parent_jcm.le.setText("Outside area");
      return;
    }
    jcTextObj foc;
    foc = texts[selectedIX];
    // Only value cells of component rows (ref1 and ref2 at least 1) take a paste.
    if (!foc.editable || (foc.ref1 == 0) || (foc.ref2 == 0))
    { // sorry, can't do.
      parent_jcm.le.setText("Cell not editable");
      return;
    }
    // OK - cell is editable, so check for matching property in
    // the component in this cell...
    String pname;
    Comp   c;
    pname = propnames.getItem( foc.ref2-r2PropOffs );
    c = complist.getItem( foc.ref1-r1CompOffs );
    // A missing property goes through the same create-or-skip prompt as editPropVal.
    if (c.setPropValByName( pname, copy_buf) != 0)
    { // can't set this property !! Create?
      Property np;
      holdWindow = true;
    char        ch;
    ch = getUserChar( "Create new property [Y/N]? :", null );
    if ((ch != 'y') && (ch != 'Y')) return;
    // create the default property..
np = parent_jcm.drwWI.createDefProperty();
np.name = new String( pname );
np.ft.text  = copy_buf;
// ..and add it..
      c.props.addItem( np );
    }
    // OK. Exit and display new input.
    switched_to();

  }

  // ------------------------------------------------------------------------
public  void plw_set_match()
  { holdWindow = true;
    // The current pattern is offered as the default, and switched_to then filters the components
    // again.
    match = getUserString( "New match string: ", null, match );
    switched_to();
  }
}
