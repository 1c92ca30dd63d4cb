/*
 * A base canvas window that keeps the zoom, cursor, snap grid and current drawing settings, and
 * handles simple user commands that prompt through getUserString or getUserChar. Zoom methods
 * change zoom_factor or fzoom_factor (use_float picks which one applies) and set xAddDist/yAddDist
 * so that a canvas coordinate divided by the factor, plus the offset, gives its screen position.
 * Each view change sets bit 2 of draw_info and repaints the shared canvas of parent_jcm. Library
 * commands read and write entries of the first LibFile in the drawing window's list. Commands with
 * no behaviour here call unimplemented, which only shows a message.
 */
package Wins;

import Conf.jCadGConfig;

import Draw.jCadCanvas;

import GElem.Comp;
import GElem.FText;
import GElem.LibEntry;
import GElem.LibFile;
import GElem.Point;
import GElem.Property;
import GElem.Rectangle;
import GElem.Signal;
import GElem.SignalPoint;

import Lists.CompList;
import Lists.LibEntryList;
import Lists.LibFileList;
import Lists.StringList;

import MainWin.jCadMainWin;

import Misc.jCadFileOpener;
import Misc.jCadReadRoutines;
import Misc.jCadWriteRoutines;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class jCadCanvasWin extends jCadWinInfo {

    String[] cstr;
    // zoom stuff
    public int zoom_factor = 16;  // normal zoom level
    public float fzoom_factor = 16.0F;
    public boolean use_float;
    /**
     * Screen offset added after dividing by the zoom factor; the zoom methods set it so the cursor
     * or drawing centre lands in the middle of the canvas.
     */
    public int xAddDist;  // translating to put origin on screen
    public int yAddDist;
    public boolean extendedCursorLimits;
    /**
     * Bit 2 means a redraw was requested; waitForCanvasDraw polls it, but nothing in this class
     * clears it.
     */
    public int draw_info;	// canvas draw status flags
    long timeScrolled;        // when last scrolled
    int attachments;                 // attachment flags
    public boolean textON;
    public boolean allow_mirroring;
    public Point xhPoint;        // crosshair points
    public Point triPoint;
    public int tri_angle;
    public Point pyrPoint;
    public Point sqPoint;
    public Point dotPoint;

    //cursor stuff
    // coordinates are translated, must add xAddDist,yAddDist before drawing
    int ccsX, ccsY;                 // canvas cursor screen coordinates, untranslated
    /**
     * Snapped cursor position in canvas units, shown in posInfo and used to centre zoom_in and
     * zoom_var_in.
     */
    public int ccX,ccY;			// canvas cursor coordinates,translated
    int ccSnapDist;             // snap distance
    public int visGridDist;      // distance between grid points
    int ccSnapDistNorm;        //normal and alt grid distances
    int ccSnapDistAlt;

   // canvas data
    public int xmin,xmax,ymin,ymax;
    public int vxmin,vxmax,vymin,vymax;   // viewport limits (before translation)

    // multiplier keys
    int multflags;                 // flags for keys
    public Rectangle attachedRect;

    public int current_layer;
    public int current_width;
    public int current_font;
    public char current_just;



    public jCadCanvasWin(jCadMainWin parent,int wType) {
	super(parent,wType);
	attachedRect = null;
	extendedCursorLimits = false;	
	updateTextVisibility();
    }

    public Comp getXComp(){return null;}
    public LibEntry getXLibEntry(){return null;}
    public SignalPoint getXSignalPoint(){ return null; }
    public Signal getXSignal(){ return null; }
    public String getXSignalName(){ return null; }

    public Property createDefProperty(){
	Property prop=new Property();
	prop.y =0;
	prop.x =0;
	prop.attached=false;
	prop.name="";
	prop.ft=new FText(this,"");
	return prop;
    }

    /**
     * True when any bit of at is set in attachments, e.g. attachments 6 and at 2 gives true.
     */
    public boolean ATT(int at){ if ((attachments & at)!=0) return true;
  		else return false;}

    /**
     * Returns null if the file cannot be opened, on an IOException, or when checkdup is false and
     * a list entry already has the same short name (message 508); the reader is closed on each
     * return after opening.
     */
    public LibFile readLibFile(String fname,LibFileList lfl,StringList libPath,boolean checkdup) {
	parent_jcm.le.setText(new StringBuffer("Reading: ").append(fname).toString());
	LibFile l=new LibFile();
        l.lelist=new LibEntryList();
        jCadFileOpener jfo=new jCadFileOpener();
        jCadReadRoutines rr=new jCadReadRoutines();
        BufferedReader libfile=null;
        try {
            try {
                libfile=jfo.readOpen(fname, libPath,cstr[24]);
            } catch (FileNotFoundException e) {
                System.err.println(new StringBuffer("could not open:").append(e).toString());
                return null;
            }
            l.filename=jfo.getShortName();
	    if(!checkdup) {
	        int nf=lfl.getSize();
	        for(int i=0;i<nf;i++) {
		    LibFile othl=lfl.getItem(i);
		    if(othl.filename.equals(l.filename)) {
			parent_jcm.showErrTxt(508);
			libfile.close();  // don't keep file open
			return null;
		        }
		    }
		}
            // Entries are read into the new list before the reader is closed, so the returned
            // LibFile keeps no open stream.
            rr.readLibFileEntries(libfile,l.lelist);  // read in library
            libfile.close();  // don't keep them open
            return l;
        } catch (IOException e) {
            System.err.println(new StringBuffer(".lib File ").append(e).toString());
            if(libfile!=null) try { libfile.close(); } catch (IOException e2) { }
            return null;
        }
    }

    /**
     * Prompts for x and then y; an empty, cancelled or non-integer answer to either prompt returns
     * null, not a partial point.
     */
    public Point getUserPoint() {
  	Point pt=new Point();
  	String res=getUserString(cstr[141],null,null);
  	if(res==null || res.length()==0) return null;
  	try { pt.x=Integer.parseInt(res); } 
  	catch (NumberFormatException e) { return null; }
  	res=getUserString(cstr[142],null,null);
  	if(res==null || res.length()==0) return null;
  	try { pt.y=Integer.parseInt(res); } 
  	catch (NumberFormatException e) { return null; }
  	return pt;
      }

    public void switched_to() {
	parent_jcm.updateWidthnLayer();
	parent_jcm.posInfo.setText(new StringBuffer().append(ccX).append(" ").append(ccY).toString());
	repaint_canvas();
	// Blocks the caller after the repaint so the switched-to window is drawn before control
	// returns.
	waitForCanvasDraw();
    }

    public void repaint_canvas() {
	draw_info |=2;
	parent_jcm.canvas.repaint();
    }

    // wait up to about a second for the canvas to finish redrawing
    void waitForCanvasDraw() {
	int wait=0;
            // Ten polls of 100 ms give the one-second limit; an interrupt only ends the current
            // sleep early.
            while ((draw_info & 2)!=0 && wait<10) {
	    wait++;
	    try { Thread.currentThread().sleep(100); }
	    catch( InterruptedException e) { }
	}
    }

    /**
     * Checks run in rising order, so the highest set flag wins: multflags 2|8 gives 8, and no flag
     * gives 1.
     */
    void update_multiplier() {
	multiplier=1;
	if((multflags &(2))!=0) multiplier=2;
	if((multflags &(4))!=0) multiplier=4;
	if((multflags &(8))!=0) multiplier=8;
	}
    public void updateTextVisibility(){
	// Text is hidden once the active zoom factor passes 30, i.e. more than 30 canvas units per
	// pixel.
	if((use_float==false && zoom_factor>30)  || (use_float==true && fzoom_factor>30)) textON=false;
	else  textON=true;
	}

    public void newPosition(int xof,int yof) {};
    public void setReducedGrid() { ccSnapDist=ccSnapDistAlt; };

    /**
     * The cursor is moved by the offset to its nearest point on the normal grid; newPosition does
     * nothing in this class.
     */
    public void setNormalGrid() {
	ccSnapDist=ccSnapDistNorm;
	int nx,ny;
	nx=getGridCoord(ccX);
	ny=getGridCoord(ccY);
	newPosition(nx-ccX,ny-ccY);
	}

	public void zoom_var_in() {
	    jCadCanvas cv=parent_jcm.canvas;
	    // Multiplier 1 resets to the window's preset zoom instead of stepping.
	    if(multiplier==1) { zoom_in(); return; }
	    if(use_float==true) {
		fzoom_factor/= 1.2f * multiplier/2;
		if(fzoom_factor<1) fzoom_factor=1;
		if(winType==1 && fzoom_factor<3) fzoom_factor=3;
		if(winType==17 && fzoom_factor<1) fzoom_factor=1;
		xAddDist=(int)( ((double)cv.canvDim.width)/2-ccX/fzoom_factor);
		yAddDist=(int)( ((double)cv.canvDim.height)/2-ccY/fzoom_factor);
		}
	    else {
		// The divisor is 1.2*multiplier/2, so with zoom 16 a multiplier of 2 gives 16/1.2=13 and a
		// multiplier of 4 gives 16/2.4=6.
		zoom_factor =(int)(zoom_factor /(1.2 * multiplier/2));
		if (zoom_factor <1) zoom_factor =1;
		// Window type 1 is kept at 3 or more; other types only at 1 or more.
		if (winType==1 && zoom_factor<3) zoom_factor=3;
		if (winType==17 && zoom_factor <1) zoom_factor =1;
		// Recentres on the cursor: width 800, ccX 1600, zoom 16 gives xAddDist 400-100=300.
		xAddDist=cv.canvDim.width/2-ccX/zoom_factor ;
		yAddDist=cv.canvDim.height/2-ccY/zoom_factor ;
		}
	    updateTextVisibility();
	    draw_info |=2;
	    cv.repaint();
	    }

	public void zoom_in() {
	    jCadCanvas cv=parent_jcm.canvas;
	    // Type 1 resets to 16 and type 17 to 4; any other type keeps its zoom and only recentres
	    // on the cursor.
	    if(winType==1) {
		zoom_factor =16;
		fzoom_factor =16f;
		}
	    if(winType==17) {
		zoom_factor=4;
		fzoom_factor=4f;
		}
	    if(use_float==true) {
		xAddDist=(int)( ((double)cv.canvDim.width)/2-ccX/fzoom_factor );
		yAddDist=(int)( ((double)cv.canvDim.height)/2-ccY/fzoom_factor );
		}
	    else {
		xAddDist=cv.canvDim.width/2-ccX/zoom_factor;
		yAddDist=cv.canvDim.height/2-ccY/zoom_factor;
		}
	    updateTextVisibility();
	    draw_info |=2;
	    cv.repaint();
	    }

    public void addNewComp(LibEntry libe) { unimplemented(); };

    public void zoom_var_out() {
	if(multiplier==1) { zoom_out(); return; }
	if(use_float==true) {
	    // Scales up by 1.2*multiplier/2, then caps at the fit-whole-drawing zoom unless
	    // extendedCursorLimits is set.
	    fzoom_factor =fzoom_factor * 1.2f * multiplier/2;
	    float maxz=getFMaxZoom();
	    if(extendedCursorLimits==false && fzoom_factor >maxz) fzoom_factor =maxz;
	    }
	else {
	    int nv=(int)(zoom_factor * 1.2 * multiplier/2);
	    // Integer truncation can leave the value unchanged, e.g. 3*1.2=3.6 gives 3, so one is
	    // added to make sure the zoom still moves out.
	    if(nv==zoom_factor ) zoom_factor ++;
	    else zoom_factor =nv;
	    int maxz=getMaxZoom();
	    if(extendedCursorLimits==false && zoom_factor >maxz) zoom_factor =maxz;
	    }
	updateTextVisibility();
	draw_info |=2;
	parent_jcm.canvas.repaint();
	}

    public void zoom_out() {
	jCadCanvas cv=parent_jcm.canvas;
	// Both factors are set so switching use_float later keeps a matching level.
	zoom_factor=getMaxZoom();
	fzoom_factor=getFMaxZoom();
	if(use_float==true) {
	    // Centres the midpoint of the drawing limits, not the cursor, on the canvas.
	    xAddDist=(int)((float)cv.canvDim.width/2.0-((float)(xmax+xmin)/2.0)/fzoom_factor);
	    yAddDist=(int)((float)cv.canvDim.height/2.0-((float)(ymax+ymin)/2.0)/fzoom_factor);
	    }
	else {
	    xAddDist=parent_jcm.canvas.canvDim.width/2-(xmax+xmin)/2/zoom_factor ;
	    yAddDist=parent_jcm.canvas.canvDim.height/2-(ymax+ymin)/2/zoom_factor;
	    }
	updateTextVisibility();
	draw_info |=2;
	parent_jcm.canvas.repaint();
	}

    public void set_layer() {
	jCadMainWin jcm=parent_jcm;
	jCadGConfig conf=jcm.gconfig;
	String res=getUserString(conf.string_constants[122],null,null);
	if(res!=null) {
	   try { int l;
	       l=Integer.parseInt(res);
	       // Layers must be 0 to 255; out-of-range values show message 576, and non-numeric input
	       // is silently ignored.
	       if(l<0 || l>=256) { jcm.showErrTxt(576); return; }
	       current_layer=l;
	       parent_jcm.updateWidthnLayer();
	       System.out.println(new StringBuffer("New Layer: ").append(l).toString());
		   }
	   catch (NumberFormatException e) { }
	   }
	}

    public void set_line_width() {
	String res=getUserString("New Width: ",null,null);
	if(res!=null) {
	   try {
	       int l;
	       l=Integer.parseInt(res);
	       // Any integer is accepted here, including zero or negative widths.
	       current_width=l;
	       parent_jcm.updateWidthnLayer();
	       System.out.println(new StringBuffer("New Width: ").append(l).toString());
	       }
	   catch (NumberFormatException e) { }
	   }
	}

    public void comp_delete() {
	LibFile slclf;   // selected lib file
	LibEntry slce=null; // and entry
	String res=getUserString(cstr[107],null,null);
	if(res==null || res.length()==0) return;
	// Only the first library file in the list is searched, and the first entry whose name matches
	// is chosen.
	slclf=parent_jcm.drwWI.lflist.getItem(0);
	int nle=slclf.lelist.getSize();
	int fle=-1;
	for(int i=0;i<nle && fle<0;i++) {
	    slce=slclf.lelist.getItem(i);
	    if(slce.name.equals(res)) fle=i;
	    }
	if(fle<0) {
	    parent_jcm.setLeArg(1,res);
	    parent_jcm.showErrTxt(554);
	    return;
	    }	// run through components, check & see if used
	CompList ncl=parent_jcm.drwWI.clist;
	int ncs=ncl.getSize();
	for(int i=0;i<ncs;i++) {
	    Comp ce=ncl.getItem(i);
	    // Entries are compared by reference, so deletion is refused (message 540) while any
	    // component uses that exact entry.
	    if(ce.le==slce) {
		parent_jcm.showErrTxt(540);
		return;
		}
	    }
	slclf.lelist.delItem(fle);
	}
	
    public void move_closest_point() {unimplemented();};
    public void drop_attachment() { unimplemented();};
    public void read_lib_local() {
	jCadMainWin jcm=parent_jcm;
	jCadDrwEditWin dew=jcm.drwWI;
	LibFile newl;
	String res=getUserString(cstr[101],null,null);
	if(res ==null || res.length()==0) return;
	// checkdup true skips the duplicate-name check; the loaded entries are then appended to
	// library 0, and the new LibFile itself is not kept.
	newl=dew.readLibFile(res,dew.lflist,dew.libPathList,true);
	LibFile loclib=dew.lflist.getItem(0);
	if(newl==null) return;
	int nle=newl.lelist.getSize();
	for(int i=0;i<nle;i++) loclib.lelist.addItem(
		newl.lelist.getItem(i));
	parent_jcm.showErrTxt(601);
	}

    public void write_lib() {
	jCadMainWin jcm=parent_jcm;
	LibFile wrl=jcm.drwWI.lflist.getItem(0);
	int em=wrl.lelist.getSize();
	// An empty library 0 shows message 756 before any filename prompt.
	if(em==0) {
	    parent_jcm.showErrTxt(756);
	    return;
	    }
	String res=getUserString(cstr[102],null,null);
	if(res==null || res.length()==0) return;
	jCadFileOpener jfo=new jCadFileOpener();
	jCadWriteRoutines wr=new jCadWriteRoutines();
	// try-with-resources closes the stream even if writing an entry throws; any IOException shows
	// message 330 and skips message 601.
	try (DataOutputStream out=jfo.writeOpen(res,cstr[24])) {
	    // Entries are written in list order.
	    for(int i=0;i<em;i++)  wr.writeLibEntry(out,wrl.lelist.getItem(i));
	    }
	catch (IOException e) { parent_jcm.showErrTxt(330);  return;}
	parent_jcm.showErrTxt(601);

	}

    public void group_define() { unimplemented();};
    public void group_attach() { unimplemented();};
	
    public void add_text() {unimplemented();};
    /**
     * The current font is offered as the default answer, and it only changes when fontIsOK accepts
     * the converted character.
     */
    public void set_font() { int nf=jcChar2Font(getUserChar(cstr[112],jcFont2Text(current_font))); if(fontIsOK(nf)==true) current_font=nf; }
	
    public void snap_to_grid() { unimplemented();};
    public void move_abs() {unimplemented();};
    public void move_rel(){unimplemented();};
	
    public void set_justify() {
	String jststr="";
	// The current justification is turned into its letter so it can be the default; an unknown
	// value gives no default.
	switch(current_just) {
	    case '<': jststr+="R"; break;
	    case '>': jststr+="L"; break;
	    case '=': jststr+="C"; break;
	    }
	String msg="Default text alignment: [L]eft, [R]ight, or [C]enter";
	char res=Character.toUpperCase(getUserChar(msg,jststr));
	// Other answers leave current_just unchanged; note that L maps to '>' and R to '<'.
	switch(res) {
	    case 'R': current_just='<'; break;
	    case 'L': current_just='>'; break;
	    case 'C': current_just='='; break;
	    }
	}
    public void attach_closest() { unimplemented();};
    public void rotateAtt() {unimplemented();};
    public void w_intermediate(){ unimplemented();}
    public void ctlg_intermediate(){
	int com=-1;
	char res=Character.toUpperCase(getUserChar(
	    "Cursor: Move[A]bsolute MoveTo[G]rid Set[O]rigin Move[R]elative",null));
	// Only G, A and R send a command; any other key dispatches nothing.
	if(res=='G') com=403;
	else if(res=='A') com=486;
	else if(res=='R') com=487;
	if(com!=-1) parent_jcm.do_command(com);
	}

    public void simple_net() { unimplemented(); };
    public void simple_bom() { unimplemented(); };
    public void simple_print() { unimplemented(); }
	
    public void unimplemented() {
        parent_jcm.showErrTxt(679);
    }

    /**
     * Example: drawing width 8000, grid spacing 100 and canvas 800 pixels wide give 8200/800=10
     * units per pixel across.
     */
    public int getMaxZoom(){
	// The larger of the horizontal and vertical ratios, in integer division; a result below 1 is
	// raised to 1 so it can be used as a divisor.
	int x=Math.max( ( (xmax-xmin) +2*visGridDist )/parent_jcm.canvas.canvDim.width,
	      ( (ymax-ymin) +2*visGridDist )/parent_jcm.canvas.canvDim.height);
	if(x<1) x= 1;
	return x;
	}

    public float getFMaxZoom() {
	// Both divisions are done in int before the cast, so this gives the same whole number as
	// getMaxZoom, only as a float.
	float x=Math.max( (float)( ( (xmax-xmin) +2*visGridDist )/parent_jcm.canvas.canvDim.width),
			(float)( ( (ymax-ymin) +2*visGridDist )/parent_jcm.canvas.canvDim.height));
	if(x<1) x= 1;
	return x;
	}

    /**
     * Rounds to the nearest snap multiple with halves going up: snap 10 turns 14 into 10 and 15
     * into 20; division truncates toward zero, so -14 gives 0, and a zero snap distance throws
     * ArithmeticException.
     */
    public int getGridCoord(int cco){ return ( (cco+ccSnapDist/2) /ccSnapDist)*ccSnapDist; }
    /**
     * Same rounding as getGridCoord but using the visible grid spacing instead of the snap
     * distance.
     */
    public int getGridPointCoord(int cco) { return ( (cco+visGridDist/2) /visGridDist)*visGridDist; }

}
