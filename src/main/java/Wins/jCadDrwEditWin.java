package Wins;

import DRW.DRWinfo;
import DRW.jcBoolArray;
import DRW.jcIntArray;
import DRW.jcStrArray;

import Draw.jCadCanvas;
import Draw.jcDrawRoutines;
import Draw.jcPagePrinter;

import GElem.CPIndex;
import GElem.Comp;
import GElem.FText;
import GElem.Group;
import GElem.LibEntry;
import GElem.LibFile;
import GElem.MinMaxCoords;
import GElem.NoConnects;
import GElem.PinDesc;
import GElem.Point;
import GElem.Property;
import GElem.Rectangle;
import GElem.Signal;
import GElem.SignalPoint;

import Hcomp.HWCompiler;

import Lists.CompList;
import Lists.GenList;
import Lists.LibEntryList;
import Lists.LibFileList;
import Lists.LocalPinList;
import Lists.PinDescList;
import Lists.PropertyList;
import Lists.RatNetList;
import Lists.SignalList;
import Lists.SignalPointList;
import Lists.SimplePropertyList;
import Lists.StringList;
import Lists.TLineList;

import MainWin.jCadMainWin;

import Misc.jCadFileOpener;
import Misc.jCadReadRoutines;
import Misc.jCadWritePltRoutines;
import Misc.jCadWriteRoutines;
import Misc.miscRoutines;

import WDP.WDPinfo;

import bom.BOMpref;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import javax.print.attribute.PrintRequestAttributeSet;

import simul.spiceHandler;

/**
 * Fields used here but not declared, such as ccX, ccY, attachments, ccSnapDist, winType and
 * fileName, are inherited through jCadCanvasWin.
 */
public class jCadDrwEditWin
  extends jCadCanvasWin
{

    /**
     * Search paths for drawings and libraries; the constructor picks the schematic or the layout
     * lists from the configuration according to winType.
     */
    public StringList drwPathList;
    public StringList libPathList;
    /**
     * Drawing data handed to the canvas in switched_to and to the writers; read replaces it with a
     * freshly parsed DRWinfo only when parsing succeeds.
     */
    public DRWinfo drwi;
 
    /**
     * Set by findClosestObjects to 0, CLOS_SIGP or CLOS_PIND, and that value chooses whether the
     * triangle marker or the pin marker is shown.
     */
    public int closestObj; 
    public static final int CLOS_PROP=1;
    public static final int CLOS_SIGP=2;
    public static final int CLOS_SIGT=3;
    public static final int CLOS_PIND=4;


    public Comp closestComponent;
    /**
     * Distances found by the last findClosestObjects for each kind of object; each starts at the
     * span of the visible area, and attach_closest compares them to pick what to attach.
     */
    int ccdist;
    // use closestComponent.le for closest LibEntry
    public Property closestProperty;
    /**
     * Component that owns closestProperty, needed because a property's offset is relative to its
     * component and may be rotated with it.
     */
    public Comp closestPropertyComp;
    int cprdist;
    /**
     * Direction code 0..7 from getLineAngle of the segment of closestSignalPoint that points most
     * towards the cursor; it becomes the angle of the triangle marker.
     */
    public int cursorDir;
    int closestSPsegNr; // closest segment of closestSignalPoint: 0=to parent, 1..n=to child n-1
    /**
     * Closest visible signal point; points of a signal that has an attached point are not
     * searched, so a moving point is never picked.
     */
    public SignalPoint closestSignalPoint;
    int cspdist;
    /**
     * Signal point whose text is closest to the cursor; its text position is tx,ty, not x,y.
     */
    public SignalPoint closestSigText;
    int cstdist;
    /**
     * Closest free pin and its component; pins that already carry a signal point are skipped by
     * findClosePin.
     */
    public PinDesc closestPinDesc;
    public Comp closestPinDescComp;
    int cpddist;        
    /**
     * Coordinates of the best point so far while findPoints recurses, compared by Manhattan
     * distance.
     */
    private int global_x,global_y;
 
    public PrintRequestAttributeSet pras=null;
 
    public int version;

    /**
     * Corner style 0..3 used by moveDrawSPs; flipXY cycles it and startSigp toggles bit 0 after
     * each fixed corner, so 0 and 1 swap and 2 and 3 swap.
     */
    int sigDrawMode; 

    public TLineList sigdot;



    
    /**
     * Free end of the signal being drawn (attachment bit 4); its parent is the moving corner and
     * its grandparent is the fixed anchor, as moveDrawSPs expects.
     */
    SignalPoint drawSP;
    
    /**
     * Signal point moved by attach_point under attachment bit 2.
     */
    SignalPoint attSP;
    /**
     * Component attached under bit 1; newPosition moves it and then every point in attCompSPL.
     */
    Comp attComp;
        /**
         * Signal points on the pins of attComp that follow the component; rotateAttachedComp
         * refuses to rotate while this list is not empty.
         */
        SignalPointList attCompSPL;

    /**
     * Property moved under bit 0x20, together with the component its offset is relative to.
     */
    public Property attachedProperty;
    public Comp attachedPropertyComp;
 
    /**
     * Signal point whose text is moved under bit 0x40.
     */
    SignalPoint attSPT;

    /**
     * Group rectangle and its selected components and signals; filled by attachGroupDef and
     * endGroupDefine and used by attachGroup, moveAttachedGroup and releaseAttachedGroup.
     */
    Group gdef;

    /**
     * Entry 0 is the "(Local Lib)" created in the constructor, which write_lib writes;
     * read_lib_system appends further libraries after it.
     */
    public LibFileList lflist;
    public int editedLibEntryIX;  // -1=not set
    public LibFile padLibFile;

    /**
     * Components of this window; onPin, getCompIX and the closest search walk it in list order, so
     * the first match wins.
     */
    public CompList clist;

    public RatNetList rnlist;

    /**
     * Signals of this window; getSignal and deleteSignal find a signal by identity of the root
     * point at sigpl entry 0.
     */
    public SignalList siglist;
    /**
     * Flat depth-first list rebuilt by makeFlatSPList; each call replaces it, so callers read it
     * before any other call that flattens a tree.
     */
    public SignalPointList tmpSigList;

    public SignalPointList attSigList;
      
    // Drawing settings
    public jcBoolArray LayerShow;
    /**
     * Per-layer tables of 256 entries; layers are used as indexes into them.
     */
    public jcBoolArray LayerActive;
    public char[] confLay2ColMap;
    public jcIntArray Lay2ColMap;
    public jcStrArray LayerNames;
    public Color[] colors;
  
    /**
     * Colours from the configuration, shared with it rather than built here.
     */
    public Color[] colrs;
    
    public Color drawColor;    

    // noconnects
    public NoConnects nconns;
    
    /**
     * Taken from the main window's canvas in switched_to; they stay null until then, and most
     * attach, move and draw methods use them.
     */
    jcDrawRoutines jdr;
    jCadCanvas jcc;
    
    /**
     * Update thread started by the constructor; its updateClosest counter is raised by
     * updateClosestObj and checked by findClosestObjects.
     */
    public jcWinUpdThread jcwut;

    // Signal point attachment modes
    public static final int SPATT_FIX=64;
    /**
     * Attachment bits used by handleAttachedSPs pass 1: Xpx x+=dx, Xny x-=dy, Xpy x+=dy, Ypy
     * y+=dy, Ynx y-=dx, Ypx y+=dx; SPATT_FIX marks a point reached by the attachment that does not
     * pass it on.
     */
    public static final int SPATT_Xpx=32;
    public static final int SPATT_Xny=16;
    public static final int SPATT_Xpy=8;
    /**
     * 56 is Xpx|Xny|Xpy, every bit that moves x; setAttMode clears it for a neighbour on a
     * horizontal segment.
     */
    public static final int SPATT_X=56;
    public static final int SPATT_Ypy=4;
    public static final int SPATT_Ynx=2;
    public static final int SPATT_Ypx=1;
    /**
     * 7 is Ypy|Ynx|Ypx, every bit that moves y; cleared for a neighbour on a vertical segment.
     */
    public static final int SPATT_Y=7;
    /**
     * 63 is every movement bit without SPATT_FIX.
     */
    public static final int SPATT_ANY=63;
    /**
     * 100 is SPATT_FIX|Xpx|Ypy, the point follows the cursor in both axes; attachSP gives it to
     * the grabbed point, and being above SPATT_FIX it spreads to neighbours in setAttMode.
     */
    public static final int SPATT_XY=100;

    /**
     * Sets up an empty drawing for window type wt: type 1 gets schematic snap distances, grid and
     * paths, any other type gets layout ones with mirroring allowed. The DRWinfo is created last
     * and given this window through copyRegs, after all settings above are in place.
     */
    public jCadDrwEditWin(jCadMainWin mw, int wt) {
	super(mw,wt);
         
        // Prompts and names throughout the class come from this shared table by index.
        cstr=parent_jcm.gconfig.string_constants;
                
	multiplier=1;
	multflags=0;

        // jcWinUpdThread
        jcwut=new jcWinUpdThread(this,parent_jcm);
        jcwut.start();

        // Initialize NoConnects
        nconns=new NoConnects();

	extendedCursorLimits=false;

	// Snap 120 with a fine step of 15 and a visible grid of 240 for schematics; reduce_grid swaps
	// between ccSnapDist and ccSnapDistAlt.
	if(winType==1) {
	    ccSnapDistNorm=ccSnapDist=120;
	    ccSnapDistAlt=15;
	    visGridDist=240;
	    allow_mirroring=false;
	    drwPathList=parent_jcm.gconfig.schdrwPathList;
	    libPathList=parent_jcm.gconfig.schlibPathList;
            confLay2ColMap=parent_jcm.gconfig.sch_lay2col;
	}    
	else {
	    // Layout values: snap 50, fine step 5, grid 100; allow_mirroring also lets
	    // rotateAttachedProp count up to 8 rotation steps instead of 4.
	    ccSnapDistNorm=ccSnapDist=50;
	    ccSnapDistAlt=5;
	    visGridDist=100;
	    allow_mirroring=true;
	    drwPathList=parent_jcm.gconfig.laydrwPathList;
	    libPathList=parent_jcm.gconfig.laylibPathList;
            confLay2ColMap=parent_jcm.gconfig.lay_lay2col;
	}
		
	// Offsets that newPosition shifts when it auto-scrolls at the edge of the canvas.
	xAddDist=400;
	yAddDist=300;

	ccY=ccX=0;
        
        timeScrolled=0l;
        
	attachments=0;

        sigDrawMode=0;

	// Initialize lib list
	lflist=new LibFileList();
	// The local library always sits at index 0 so write_lib can take lflist.getItem(0).
	LibFile lf=new LibFile();
	lf.filename="(Local Lib)";
	lf.lelist=new LibEntryList();
	lflist.addItem(lf);

	clist=new CompList();
	rnlist=new RatNetList();       
	siglist=new SignalList();        

	fileName="";

	edited=false; // true indicates that drawing is changed
	updated=false;
     	
	current_width=0;
	current_layer=0;
	current_font=1;
	current_just='=';
	
	// All layers start hidden and inactive, each mapped to colour 16, until the DRWinfo settings
	// are applied.
	LayerShow=new jcBoolArray(256,false);
	LayerActive=new jcBoolArray(256,false);
	Lay2ColMap=new jcIntArray(256,16);
	LayerNames=new jcStrArray(256);
        colors = new Color[256];
	colrs=parent_jcm.gconfig.gcColors;
       
	sigdot=new TLineList();
        
	draw_info=2;
        
	this.parent_jcm.canvas.repaint();
        
        drawColor=Color.white;

        // No library entry is being edited yet.
        editedLibEntryIX=-1;
        
        // DRWinfo needs the type and configuration to know whether it reads schematic or layout
        // files.
        drwi=new DRWinfo(winType,parent_jcm.gconfig,parent_jcm);
        drwi.copyRegs(this); 
    }

    /**
     * Makes this window the one the shared canvas shows: takes the canvas and its drawing
     * routines, hands over the colour and DRWinfo, and moves the mouse pointer onto the cursor.
     */
    public void switched_to() {
        jcc=parent_jcm.canvas;
        jdr=jcc.jdr;
        
        parent_jcm.toFront();
        jdr.drawColor=drawColor;
        // The canvas belongs to the main window, so each switch points it at this window's
        // DRWinfo.
        if(jcc.drwi!=drwi) jcc.drwi=drwi;
        
        moveMouse(ccX,ccY);
        
        // Show NC airwires if needed
          int nc_num=nconns.pins.getSize()+nconns.spl.getSize();
        // Brings the no-connect marks in line with nconns.show: an empty list is rebuilt and drawn
        // when showing, and a filled one is handed back to the canvas and cleared when not.
        if(nconns.show) {
            if(nc_num==0) {
                updateNconns();
                jcc.jdrawNConns(null,nconns,false);
            }
        }
        else {
            if(nc_num!=0) {
                jcc.jdrawNConns(null,nconns,true);
                nconns.clear();
            }
        }        
        
        // The superclass part runs last, after the canvas is bound to this window.
        super.switched_to();
    }
    
  
// Settings
    public void setType(int wt) {
	winType=wt;
    }

    public int getType() {
	return winType;
    }
 
    /**
     * Builds the title from winType and fileName, for example winType 17 with fileName "a.drw"
     * gives "Layout (a.drw)", and an empty or null name gives "Layout (empty)".
     */
    public String getWinTitle() {
        String s1;
        s1="";
        switch(winType) {
          case 1: 
            s1=s1+"Schematic";
            break;
          case 17:
            s1=s1+"Layout";
            break;
          default:
            s1=s1+"Unknown";
        }
        if(fileName != null && fileName.length() != 0) {
            s1=s1+" ("+fileName+")";
        }
        else {
            s1=s1+" (empty)";
        }
        return s1;        
    }
    
    
    public Comp getXComp() {
      return closestComponent;
    }

    /**
     * Requires a closest component; with none, closestComponent is null and dereferencing it
     * throws.
     */
    public LibEntry getXLibEntry() {
      return closestComponent.le;
    }

    public SignalPoint getXSignalPoint() {
      return closestSignalPoint;
    }
    
    public Signal getXSignal() {
      return getSignal(closestSignalPoint);
    }
    
    /**
     * Get SignalName - joins all names from findSigNames to one string
     * @return string with all names joined using "="
     */
    public String getXSignalName() {
      // Joins the text of every labelled point of the closest signal with "=", for example labels
      // "A" and "B" give "A=B"; with no closest point findSigNames returns null and the result is
      // "".
      int i; String s1; StringList sl; s1="";
      sl=findSigNames(closestSignalPoint);
      if(sl != null) {
        for(i=0;i<sl.getSize();i++) {
          if(i != 0) {s1=s1+"=";}
          s1=s1+sl.getItem(i);
        }
      }
      return s1;
    }

    ///// file handling routines

    public int read(String filen) {
	// Parses into a new DRWinfo first, so a failed read leaves the current drawing in place; the
	// result of readDwg is returned as is and read_drawing treats 1 as success.
	int ok;
        waitForCanvasDraw();
        
	// Libraries met in the drawing go into this window's lflist, which readDwg receives.
	DRWinfo nd=new DRWinfo(winType,parent_jcm.gconfig,parent_jcm);
	ok=nd.readDwg(filen,lflist);
	// On success the new data replaces drwi, the pad library is looked up again, and the cursor
	// returns to 0,0 before the view zooms out and the closest objects are refreshed for that
	// position.
	if(ok!=0) {
	    drwi=nd; drwi.copyRegs(this);
	    readPadLib();
	    ccY=ccX=0;    
	    zoom_out();
	    findClosestObjects(0,0,true);
	}
	
	return ok;
    }
            
    /**
     * Reads the library named by a title-block property, found through miscRoutines.getTbPropVal
     * with "," as separator, and stores it as padLibFile.
     */
    public void readPadLib() {
        String ol=null;
        
        // Read actual value for padLib
        ol=miscRoutines.getTbPropVal(parent_jcm.gconfig.string_constants[65],",",clist,lflist,winType);
        
        // Values of one character or less are ignored. With two or more commas the name is the
        // part between the first and last one, "x,pads,y" gives "pads"; with one comma after the
        // start it is the part before it, "pads,y" gives "pads"; otherwise the whole value is
        // used.
        if(ol != null && ol.length() > 1) {
            int li,li2; String fn=null;
            li=ol.indexOf(",");
            li2=ol.lastIndexOf(",");
            if(li>0) {
                if(li != li2) {
                    fn=ol.substring(li+1,li2);
                }
                else {
                    fn=ol.substring(0,li2);
                }
            }
            else fn=ol;
            // The name is lowercased before the library search.
            fn=fn.toLowerCase();
            
            // Read library
            System.out.println("%PADLIB : "+fn);
            // readLibrary returns null when the file cannot be opened or read, so padLibFile may
            // be null afterwards.
            padLibFile=readLibrary(fn);
        }        
    }

    /**
     * Read library
     * @param fname name of the library
     * @return LibFile with results
     */
    LibFile readLibrary(String fname) {
        // Opens the library through libPathList, reads its entries into a new LibFile named by the
        // opener's short name, and returns null on any open or read error.
        jCadReadRoutines jcrr; jcrr=new jCadReadRoutines();
        jCadFileOpener jcfo; jcfo=new jCadFileOpener();
        BufferedReader br;
        LibFile lf;
        try {
            // The opener searches libPathList with a setting taken from the string table.
            br=jcfo.readOpen(fname,libPathList,parent_jcm.gconfig.string_constants[24]);
        }
        catch(FileNotFoundException e) {
            System.err.println("could not open:"+e);
            return null;
        }
        lf=new LibFile();
        lf.lelist=new LibEntryList();
        // The short name, not the searched path, becomes the library's filename.
        lf.filename=jcfo.getShortName();
        parent_jcm.le.setText("Reading: "+lf.filename);
        try {
            jcrr.readLibFileEntries(br,lf.lelist);
            br.close();
        }
        catch(IOException e) {System.err.println("could not read:"+e); try {br.close();} catch(IOException e2) {} return null;}    
        return lf;
    }


/////////////////////////////////////////////////////////////////////////////////////////
// mouse handling

    public void updateClosestObj() {
        // Only raises the counter; while it is nonzero a findClosestObjects call with cancheck set
        // returns early.
        jcwut.updateClosest++;
    }

    /**
     * Finds closest object from cursor
     * @param x Cursor X pos
     * @param y Cursor Y pos
     * @param cancheck Cancel search if flag is set
     */
    public void findClosestObjects(int x,int y,boolean cancheck) {
        // Searches signal points and texts first, then components with their pins and properties,
        // and then picks which marker to show. Each search starts from the span of the visible
        // area, so objects farther away than that are never chosen. With cancheck set the search
        // stops after any signal or component once jcwut.updateClosest is nonzero, leaving partial
        // results.
        int i,cdist,d;
      
        // The start distance is the distance between the corners of the visible area.
        cdist=getDistance(vxmax,vymax,vxmin,vymin);
      
        // Closest signal point
        closestSignalPoint=null;
        closestSigText=null;
        cstdist=cspdist=cdist;
        SignalPointList spl; Signal sig;
        for(i=0;i<siglist.getSize();i++) {
            sig=siglist.getItem(i);
	    // Signals that have a point attached are skipped so the moving points are not picked up.
	    if(!sig.hasAttSP) {
                spl=sig.sigpl;
                for(int j=0;j<spl.getSize();j++) {
                    findCloseSigObj(spl,x,y);
                }
	    }
            // Checked once per signal, so a long signal tree is still searched to its end before
            // stopping.
            if(cancheck && jcwut.updateClosest != 0) return;
	}
        // update cursor dir according to closest SignalPoint
        if(closestSignalPoint != null) {
            // The direction is worked out only when a point was found, since updateCursorDir reads
            // closestSignalPoint.
            updateCursorDir(x,y);
        }
        
	// Closest component - also check properties
	closestComponent=null; closestPinDesc=null; closestProperty=null;
	// The three component-related searches share one start distance and update their own fields.
	cpddist=cprdist=ccdist=cdist;
	Comp co;
	for(i=0;i<clist.getSize();i++) {
	  co=clist.getItem(i);
	  // Attached or group-attached components, those whose name starts with '%', and those the
	  // canvas reports not visible are left out of the search.
	  if(!co.attached && !co.groupatt && co.name.charAt(0) != '%' && parent_jcm.canvas.isVisible(co)) {
	    d=getDistance(co.x,co.y,x,y);
	    if(d < ccdist) {
	      closestComponent=co;
	      ccdist=d;
	    }
	    // Find closest PinDesc
	    findClosePin(co,x,y);
            // Find closest prop
            if(textON) findCloseProp(co,x,y);
	  }
          if(cancheck && jcwut.updateClosest != 0) return;
	}      

	// sqPoint marks the origin of the closest component, or is cleared when there is none.
	if(closestComponent != null) {
	    sqPoint=new Point();
	    sqPoint.x=closestComponent.x;
	    sqPoint.y=closestComponent.y;
	}
	else {sqPoint=null;}

        // Update closest obj
        int cl=cdist;
        // A signal point wins only when closer than the visible span; a pin then wins over it on
        // an equal distance because of the <= test, for example cspdist 30 and cpddist 30 give
        // CLOS_PIND.
        closestObj=0;
        if(closestSignalPoint != null && cspdist < cl) {
          cl=cspdist;
          closestObj=CLOS_SIGP;
        }
        if(closestPinDesc != null && cpddist <= cl) {
          cl=cpddist;
          closestObj=CLOS_PIND;
        }

        // All three markers are cleared first so the chosen one is the only one left set.
        dotPoint=null;
        triPoint=null;
        pyrPoint=null;
        
        switch (closestObj) {
          case CLOS_SIGP: {
            triPoint=new Point();
            triPoint.x=closestSignalPoint.x;
            triPoint.y=closestSignalPoint.y;
            tri_angle=cursorDir;
            break;
          }
          // Pin offsets are relative to the unrotated component, so the marker is rotated by the
          // component's rotation and then moved to the component's position.
          case CLOS_PIND: {
            pyrPoint=parent_jcm.canvas.jrotateRel(closestPinDescComp.rotation,
                closestPinDesc.x,closestPinDesc.y);
            pyrPoint.x+=closestPinDescComp.x;
            pyrPoint.y+=closestPinDescComp.y;
            break;
          }
          default:
            break;
        }

        
        // Property and signal text are indicated by the dot
        if(cprdist <= cl) if(closestProperty != null && closestPropertyComp != null) {
            // A property counts when no closer point or pin was chosen. A local property keeps its
            // offset unrotated, while a library property is rotated with the component.
            if(closestPropertyComp.isLocalProp(closestProperty)) {
                if(dotPoint==null) dotPoint=new Point();
                dotPoint.x=closestProperty.x;
                dotPoint.y=closestProperty.y;
            }
            else dotPoint=parent_jcm.canvas.jrotateRel(closestPropertyComp.rotation,
                closestProperty.x,closestProperty.y);
            dotPoint.x+=closestPropertyComp.x;
            dotPoint.y+=closestPropertyComp.y;
        }
        
        // Signal text is tested after the property, so on a tie the dot moves to the signal text.
        if(cstdist <= cl) if(closestSigText != null) {
          dotPoint=new Point();
          dotPoint.x=closestSigText.tx;
          dotPoint.y=closestSigText.ty;          
        }    
    }

   /**
    * If on pos x,y
    * @param x X-pos.
    * @param y Y-pos.
    * @return True if X,Y is within display range, else false
    */
   public boolean insideVisibleArea(int x, int y) {
     // Both bounds are inclusive: a point exactly on vxmax is inside.
     if(x>vxmax||x<vxmin) return false;
     if(y>vymax||y<vymin) return false;
     return true;     
   }

    /** Find the property of a component closest to the cursor position.
     * @param co The component to check
     * @param x The cursors X-pos
     * @param y The cursors Y-pos
     */
    public void findCloseProp(Comp co,int x,int y) {
        // Checks library properties first, each replaced by a local property of the same name when
        // one exists, and then the local properties themselves. Attached properties and those with
        // font 18 are left out. A closer hit replaces closestProperty and closestPropertyComp, and
        // the strict < keeps the first one found on a tie.
        PropertyList pll,pl; Property pc,pp;
        int cdist;
        // Library props, replaced by local props of the same name
        pll=co.le.props;
        pl=co.props;
        // Library offsets are always rotated with the component before the distance is taken.
        for(int i=0;i<pll.getSize();i++) {
            pc=pll.getItem(i); pp=propByName(pc.name,pl);
            if(pp==null) pp=pc;
            if(!pp.attached && pp.ft.font != 18) {
                Point p;
                p=parent_jcm.canvas.jrotateRel(co.rotation,pp.x,pp.y);
                p.x+=co.x;
                p.y+=co.y;        
                if(insideVisibleArea(p.x,p.y)) {
                    cdist=getDistance(p.x,p.y,x,y);
                    if(cdist < cprdist) {
                        cprdist=cdist; closestProperty=pp; closestPropertyComp=co;
                    }
                }   
            }
        }
            
        // Then with local props
        for(int i=0;i<pl.getSize();i++) {
            // A local property for which isLocalProp is true keeps its raw offset; any other one
            // is rotated like a library property.
            pp=pl.getItem(i);
            if(!pp.attached && pp.ft.font != 18) {
                Point p;    
                if(co.isLocalProp(pp)) {
                    p=new Point(pp.x,pp.y);
                }
                else p=parent_jcm.canvas.jrotateRel(co.rotation,pp.x,pp.y);
                p.x+=co.x;
                p.y+=co.y;        
                if(insideVisibleArea(p.x,p.y)) {
                    cdist=getDistance(p.x,p.y,x,y);
                    if(cdist < cprdist) {
                        cprdist=cdist; closestProperty=pp; closestPropertyComp=co;
                    }
                }   
            }
        }
    
    }
    
    
    
    /** Find the pin of a component closest to the cursor position
     * that has no signal point on it.
     * @param co The component to check
     * @param x The cursors X-pos
     * @param y The cursors Y-pos
     */
    public void findClosePin(Comp co,int x,int y) {
        // Tests every pin of co at its rotated absolute position and keeps the nearest one without
        // a signal point on it. cpddist is shared by all components, so the result is the nearest
        // free pin over the whole search.
        PinDescList pdl; PinDesc pd;
        int cdist;
        pdl=co.le.pdescs;
        for(int i=0;i<pdl.getSize();i++) {
          pd=pdl.getItem(i);
          Point p;
          p=parent_jcm.canvas.jrotateRel(co.rotation,pd.x,pd.y);
          p.x+=co.x;
          p.y+=co.y;        
          if(insideVisibleArea(p.x,p.y)) {
	    // A cheap per-axis test first skips pins that cannot beat cpddist before the full distance
	    // is computed.
	    if(Math.abs(p.x-x)<cpddist && Math.abs(p.y-y)<cpddist) {
		cdist=getDistance(p.x,p.y,x,y);
		if(cdist < cpddist) {
		    // A pin that already carries a signal point is not offered, so the pin marker shows
		    // only open pins.
		    if(onSignalPoint(p.x,p.y)==null) {
			cpddist=cdist; closestPinDesc=pd; closestPinDescComp=co;
		    }
		}
	    }
          }   
        }
    }
    
  ///
  /// updateCursorDir
  ///
  // Pick the segment of the closest SignalPoint pointing most towards the cursor
  public void updateCursorDir(int x, int y) {
    // Compares the direction to the cursor with the direction of each segment and keeps the one
    // whose code differs least; the codes are compared as plain numbers 0..7.
    int l0,d,l; SignalPoint sp,sp2;
    sp=closestSignalPoint;
    // l is the direction from the point to the cursor.
    l=getLineAngle(x-sp.x,y-sp.y);
    // The parent segment is the first candidate; a root point starts with 16, which every child
    // segment beats because its difference is at most 7 and 16 differs by at least 9.
    if(sp.parent != null) {
      d=getLineAngle(sp.parent.x-sp.x,sp.parent.y-sp.y);
      closestSPsegNr=0;
    }
    else {d=16;}
    for(int i=0;i<sp.spl.getSize();i++) {
      sp2=sp.spl.getItem(i); l0=getLineAngle(sp2.x-sp.x,sp2.y-sp.y);
      // A child wins only when strictly closer in code, and closestSPsegNr then records it as i+1,
      // the numbering delete_point uses.
      if(Math.abs(l-l0)<Math.abs(l-d)) {d=l0;closestSPsegNr=i+1;}
    }
      
    cursorDir=d;
  }
/**
 * Finds closest SignalPoint and signal text to the given coordinates recursively.
 *
 * @param spl SignalPointList to search
 * @param x Cursors X-coordinate
 * @param y Cursors Y-coordinate
 * 
 */ 
    public void findCloseSigObj(SignalPointList spl,int x,int y) {
        // Recurses through spl and every subtree, updating closestSignalPoint and closestSigText
        // when a visible point or text is strictly nearer than the best so far.
        int i,cdist;
        for(i=0;i<spl.getSize();i++) {
	    SignalPoint sp=spl.getItem(i);
	    // A group-attached point is skipped together with all its children.
	    if(!sp.groupatt) {
		if(insideVisibleArea(sp.x,sp.y)) {
		    cdist=getDistance(sp.x,sp.y,x,y);
		    if(cdist < cspdist) {
			closestSignalPoint=sp; cspdist=cdist;
		    }
		}
		// Texts count only while text display is on, the point has text and that text is not
		// itself attached.
		if(textON) if(sp.hastext && !sp.atttext) if(insideVisibleArea(sp.tx,sp.ty)) {
		    cdist=getDistance(sp.tx,sp.ty,x,y);
		    if(cdist < cstdist) {
			closestSigText=sp; cstdist=cdist;
		    }             
		}    
		findCloseSigObj(sp.spl,x,y);
	    }
        }      
    }

    
    /**
     * Recurses through the tree and keeps in closestSignalPoint the point nearest to x,y by
     * Manhattan distance; the caller must clear closestSignalPoint first, since the first point
     * visited is taken when it is null.
     */
    public void findPoints(SignalPointList spl,int x,int y) {
	SignalPoint sp;
	for(int n=0;n<spl.getSize();n++) {
	    sp=spl.getItem(n);
	    if(closestSignalPoint==null) {
		global_x=sp.x; global_y=sp.y;
		closestSignalPoint=sp;
	    }
	    else if(Math.abs(x-sp.x)+Math.abs(y-sp.y) < Math.abs(x-global_x)+Math.abs(y-global_y)) {
		global_x=sp.x; global_y=sp.y;
		closestSignalPoint=sp;		
	    }
	    findPoints(sp.spl,x,y);
	}
    }


    /*
     * Returns one of 8 directions:
     * 0 = +X, 2 = +Y, 4 = -X, 6 = -Y, odd values are the diagonals in between
     */
    public int getLineAngle(int x1,int y1) {
	int k;
	k=0;
	// Turning by 180 degrees adds 4 direction steps.
	if(y1<0) {
	    y1=-y1;x1=-x1;k+=4;
	}
	// Now y1 is positive
	
	if(x1<0) {
	    // Turning by 90 degrees adds 2 steps, done by negating x and swapping the axes.
	    x1=-x1;k+=2;
	    int t=x1;x1=y1;y1=t; // swap
	}
	
	// y more than twice x counts as the next axis, y more than half x as the diagonal; shallower
	// vectors stay on the current axis.
	if(y1>2*x1) {k+=2;}
	else if (2*y1>x1) { k+=1;}
	
	// Only the case k=8 reaches here, and it is the same direction as 0.
	if(k >7) k=0;
	return k;
    }
    
    
    public void mouseExited(MouseEvent e) {
    }
    
    public void mouseEntered(MouseEvent e) {
    }

    // mouse button signals

    public void mouse_b_left() {
        // One button both picks up and drops: with anything on the cursor it is dropped, otherwise
        // the closest object is taken.
        if(attachments!=0) {
            drop_attachment();
        }
	else {
	    attach_closest();
	}
    }

    /**
     * Starts a signal, or fixes the current corner when one is being drawn.
     */
    public void mouse_b_center() {
      startSigp();
    }
    
    /////////////////////////////////////////////
    public void mouseDragged(MouseEvent e) {
    }
    
    public void mouseMoved(MouseEvent e) {
        
        // Ignores moves while the main window is not active.
        if(!parent_jcm.active) return;
        
        // If a mouse event is being processed then wait
	if(mouse_stat!=0) {
	    // Waits at most 5 times 50 ms for a running mouse action, then goes on anyway.
	    int i=0;
	    while(mouse_stat != 0 && i<5) {
            try {Thread.currentThread().sleep(50);}
	    catch(InterruptedException ex) {}
	    i++;}
	}     
      
	int x0,y0;
        
	// Screen coordinates are turned into drawing coordinates before snapping.
	x0=e.getX();
	x0=parent_jcm.canvas.graph2drawx(x0);
	y0=e.getY();
	y0=parent_jcm.canvas.graph2drawy(y0);
      
	// Generate virtual coords
	int vx,vy; vx=0; vy=0;
	// vx and vy become whole multiples of ccSnapDist, stopping one step short of the pointer. With
	// ccSnapDist 120, ccX 0 and x0 300, the loop stops at vx 240; with x0 -300 it stops at -240,
	// and a pointer less than one step away gives 0.
	int nx,ny; nx=0; ny=0;
	// A pointer exactly on ccX takes the else branch, whose loop does not run, so vx stays 0.
	if(x0>ccX) {
	    while(vx < x0-ccX-ccSnapDist) {
		vx=vx+ccSnapDist; nx++;
	    }
	}
	else {
	    while(vx > x0-ccX+ccSnapDist) {
		vx=vx-ccSnapDist; nx--;
	    }
	}    
      
	if(y0>ccY) {
	    while(vy < y0-ccY-ccSnapDist) {
		vy=vy+ccSnapDist; ny++;
	    }
	}
	else {
	    while(vy > y0-ccY+ccSnapDist) {
		vy=vy-ccSnapDist; ny--;
	    }
	}    

	// Nothing moves when the crosshair position is valid and the pointer has not left the current
	// snap step.
	if(parent_jcm.canvas.oldXHLocValid && vx==0 && vy==0) {
	    e.consume();
	}
	else {
	    // Update display: Coords, grid, etc.
	    newPosition(vx,vy,false);
	}
    }
    
    /**
     * is called by processMouseMoved and attach-methods to move cursor(s), 
     * check for grid scroll, update coords.
     * @param dx Relative x
     * @param dy Relative y
     * @param aj true: always move the mouse pointer to the cursor
     */
    public void newPosition(int dx, int dy, boolean aj) {
        // Moves the cursor by dx,dy, moves everything that the attachments bits say is attached,
        // and may auto-scroll. It then asks for a new closest-object search and, when aj is set or
        // a scroll happened, puts the mouse pointer back onto the cursor.
        int i,j; jCadCanvas jcc; jcc=this.parent_jcm.canvas;
	
	// Set only when one of the edge checks below shifts the view.
	boolean scr; scr=false; // No need to redraw window
        
        // Shown in the position field before the move is applied.
        int ccXf,ccYf; ccXf=ccX+dx; ccYf=ccY+dy;
        parent_jcm.posInfo.setText(""+ccXf+" "+ccYf);
        
	ccX=ccXf;ccY=ccYf;

        jcc.moveXHCursor(ccXf,ccYf);

	// Any move with something attached marks the drawing as changed.
	if(attachments != 0) {edited=true;}

	// The component moves first and then the signal points on its pins, so both stay on the same
	// spot.
	if((attachments&1)!=0) {
            // Move comp
            moveAttachedComp(attComp,dx,dy);            
            // Move attached SPs
            for(i=0;i<attCompSPL.getSize();i++) {
                moveAttachedSPs(attCompSPL.getItem(i),dx,dy);
            }
        }
        
	// The signal being drawn, the grabbed point, the text, the property, the group rectangle and
	// the group are moved in that order; each mover also checks its own bit.
	if((attachments&4)!=0) {
	    moveDrawSPs(dx,dy);
	}
	if((attachments&2)!=0) {      
            moveAttachedSPs(attSP,dx,dy);
        }
        
        if ((attachments&0x40)!=0) {     
          this.moveAttachedSPText(dx,dy);
        }
        
        if ((attachments&0x20)!=0) {     
            this.moveAttachedProp(dx,dy);
        }
        
        if ((attachments&0x80)!=0) {     
          this.moveGroupDef(dx,dy);
        }
    
        if ((attachments&0x100)!=0) {     
        moveAttachedGroup(dx,dy);
        }
        
        // Auto-scroll happens at most once every 300 ms.
        if(System.currentTimeMillis()>timeScrolled+300) {
      
	// Automatic scroll
	// Check for right limit
          if(ccXf >= jcc.dmaxx-240) {
            // Near the right edge the view shifts by a quarter of the canvas width, but only as
            // far as the drawing's right end lies beyond the canvas: with width 800 the step is
            // 200, and if the drawing ends 50 pixels past the edge the step is 50.
            i=jcc.canvDim.width/4;
            // j is how many pixels the drawing's xmax reaches past the canvas with a 20 pixel
            // margin; no shift when it does not reach past.
            j=jcc.draw2graphx(drwi.xmax)-jcc.canvDim.width+20;
            if(j > 0) {
              if(i>j) i=j;
              xAddDist-=i; scr=true;
              System.out.println("i:"+i+", j:"+j);
            }
          }
	// Check for left limit
          if(ccXf <= jcc.dminx+240) {
            i=-jcc.canvDim.width/4;
            j=jcc.draw2graphx(drwi.xmin)-20;
            if(j < 0) {
              if(i<j) i=j;
              xAddDist-=i; scr=true;
              System.out.println("i:"+i+", j:"+j);
            }
          }

	// Check for bottom limit
          if(ccYf >= jcc.dmaxy-240) {
            i=jcc.canvDim.height/4;
            j=jcc.draw2graphy(drwi.ymax)-jcc.canvDim.height+20;
                if(j > 0) {
                  if(i>j) i=j;
                  yAddDist-=i; scr=true;
                  System.out.println("i:"+i+", j:"+j);
                }
	}
	// Check for top limit
          if(ccYf <= jcc.dminy+240) {
            i=-jcc.canvDim.height/4;
            j=jcc.draw2graphy(drwi.ymin)-20;
            if(j < 0) {
              if(i<j) i=j;
              yAddDist-=i; scr=true;
              System.out.println("i:"+i+", j:"+j);
            }
          }
        }
        
	// After a scroll the whole canvas is redrawn and the pointer is moved back onto the cursor,
	// since the cursor has moved on screen.
	if(scr) {
            this.timeScrolled=System.currentTimeMillis();
	    update_all();
            aj=true;
	}
              
        // The closest search is requested, not run here.
        this.updateClosestObj();
        
        if(aj) {
	    moveMouse(ccX,ccY);
	}	
    } 
     
    void moveMouse(int x,int y) {
      jCadCanvas jcc; jcc=parent_jcm.canvas;
      java.awt.Point p2, p3;
      // Adds the canvas position on screen to the cursor's canvas position to get the screen point
      // for jcRobot.
      p2=jcc.getLocationOnScreen();
      p3=new java.awt.Point(0,0);
      p3.x=jcc.draw2graphx(x)+p2.x;
      p3.y=jcc.draw2graphy(y)+p2.y;
      parent_jcm.jcRobot.mouseMove(p3.x,p3.y);
    }
    
    public void beforeAttach() {
        jCadCanvas jcc; jcc=this.parent_jcm.canvas;
        // Clears the no-connect marks before something is picked up, so they are not left stale
        // while it moves.
        if(nconns.show) {
            jcc.jdrawNConns(null,nconns,true);
            nconns.clear();
        }
    }
    
    public void afterRelease() {
        jCadCanvas jcc; jcc=this.parent_jcm.canvas;
        int nc_num=nconns.pins.getSize()+nconns.spl.getSize();
        // Rebuilds and draws the marks only when they are shown and the list is empty, as
        // beforeAttach leaves it.
        if(nconns.show) if(nc_num == 0) {
            // Update display
            updateNconns();
            jcc.jdrawNConns(null,nconns,true);
        }
    }
    
    /**
     * Update no-connect display list: open signal ends and pins without a connected signal point
     */
    
    public void updateNconns() {
        // Rebuilds nconns from drwi's signals and components: open signal ends first, then pins
        // without a connected point.
        int i,j,k;
        jCadCanvas jcc; jcc=this.parent_jcm.canvas;
        Signal sig; SignalPoint sp;
        Comp co; PinDesc pd; Point pt;
        Point p;
        
        // Nothing is collected while the marks are hidden.
        if(!nconns.show) return;
        
        nconns.clear();
        
        // Search through all signal pieces for unconnected parts
        for(i=0;i<drwi.siglist.getSize();i++) {
            sig=drwi.siglist.getItem(i);
            // The flat list is built lazily and set back to null elsewhere whenever the tree
            // changes.
            if(sig.flatSigpl==null) sig.buildFlatSigpl();
            for(j=0;j<sig.flatSigpl.getSize();j++) {
                sp=sig.flatSigpl.getItem(j);
                // Count branches
                k=0;
                // k counts the segments at the point: one to the parent, if any, plus one per
                // child. An end of a line has k 1, a lone point k 0.
                if (sp.parent != null) k++;
                k+=sp.spl.getSize();
                // Ends on a pin or with text are not open ends.
                if(k <=1 && !sp.topin && !sp.hastext) {
                     p=new Point(); p.x=sp.x; p.y=sp.y; nconns.spl.add(p);
                }                
            }
        }

        // Search through all pins of schematic/layout for unconnected parts
        for(i=0;i<drwi.clist.getSize();i++) {
            co=drwi.clist.getItem(i);
            for(j=0;j<co.le.pdescs.getSize();j++) {
                pd=co.le.pdescs.getItem(j);
                pt=jcc.jrotateRel(co.rotation,pd.x,pd.y);
                pt.x+=co.x; pt.y+=co.y;
                // A pin counts as open when no signal point lies exactly on it or the point there
                // is not marked as connected to a pin.
                sp=onSignalPoint(pt.x,pt.y);
                // If no sp found or sp: no topin
                if(sp == null || !sp.topin) {
                    nconns.pins.add(pt);
                }
            }
        }
    }
    
    
    /**
     * re-draws the canvas and the cursor
     */
    public void update_all() {
	    // Draw mode 2 is set before the repaint; the crosshair is then redrawn at zero offset.
	    draw_info=2;
	    parent_jcm.canvas.repaint();
            parent_jcm.canvas.moveXHCursor(0,0);
    }
    
    /**
       * updates size of drawing, from all elements
     */
    public void updateMinMaxCoords() {
      // Collects the extent of all signal points and components by running the drawing routines
      // with a null Graphics and a MinMaxCoords, then stores it in drwi and in the window.
      MinMaxCoords mmc; mmc=new MinMaxCoords();
      SignalList sigl;
      SignalPointList spl;
      int i,j;
      SignalPoint sp2;
      Signal sig;
      Comp co;
      
	// The signals come from drwi, not from siglist.
	sigl=drwi.siglist;
      for(i=0;i<sigl.getSize();i++) {
	sig=sigl.getItem(i);
        spl=sig.getFlatSignalPointList();
        if(spl != null) {
            for(j=0;j<spl.getSize();j++) {
                sp2=spl.getItem(j);
                // The last argument of the drawing routines is where the extent is collected.
                jdr.jdrawSignalPoint(null,sp2,false,false,mmc);
            }
          }
      } // for siglist
      for(i=0;i<drwi.clist.getSize();i++) {
        co=drwi.clist.getItem(i);
        jdr.jdrawComp(null,co.le,co,false,false,mmc);
      }
      
      drwi.xmax=mmc.maxx;
      drwi.xmin=mmc.minx;
      drwi.ymin=mmc.miny;
      drwi.ymax=mmc.maxy;
      xmin=drwi.xmin; xmax=drwi.xmax; ymin=drwi.ymin; ymax=drwi.ymax; // zoom-out and printing read the window's
    } 



    /////////////////////////////////////////////////////
    // keyboard and key checking stuff
       

    public void keyPressed(KeyEvent e) {
        // Turns a key into a command number for parent_jcm.do_command, with -1 meaning no command.
        // The ',' character is handled first by key character. D, F and S instead set multflags
        // for as long as they are held, and keyReleased resets it to 0.
        int modm;
	int kk;

        // Character handling first
        modm=e.getModifiers();

	// The character check runs before the key-code switch, so ',' is taken whatever key code
	// produced it.
	switch(e.getKeyChar()) {
	    case(','): kk=262; break;
	    default: kk=-1;  // Not processed
	}
	
	if(kk!=-1) {
		parent_jcm.do_command(kk);
		e.consume(); return;
	}

        
      // The modifiers are stored for later commands to read.
      last_keyb_modifier=modm;
	
	// Modifier keys, Kana, Caps Lock and Escape map to no command.
	switch(e.getKeyCode()) {
        case(KeyEvent.VK_SHIFT):{kk=-1;} break;
        case(KeyEvent.VK_CONTROL):{kk=-1;} break;
        case(KeyEvent.VK_ALT):{kk=-1;} break;
        case(KeyEvent.VK_KANA):{kk=-1;} break;
        case(KeyEvent.VK_CAPS_LOCK):{kk=-1;} break;
        case(KeyEvent.VK_ESCAPE):{kk=-1;} break;	    
	// Letters with modm 0 are plain presses. Shift alone matches none of the tests, so kk keeps
	// the -1 from the character switch and nothing runs.
	case(KeyEvent.VK_A): {
	    if(modm==0) {kk=595;}
            else if(ALT(modm)) kk=-1;
            else if(CTL(modm)) {kk=294;}
            ;} break;
	case(KeyEvent.VK_B): 
            if(modm==0) {kk=216;}
            else if(ALT(modm)) kk=-1;
            else if(CTL(modm)) {kk=217;} 
            break;
	case(KeyEvent.VK_C): 
            if(modm==0) {kk=323;}
            else if(ALT(modm)) kk=-1;
            else if(CTL(modm)) {kk=-1;} break;
	// D, F and S act on their own here and issue no command.
	case(KeyEvent.VK_D):
	    multflags=4; update_multiplier();
	    break;
	case(KeyEvent.VK_F):
	    multflags=2; update_multiplier();
	    break;
	case(KeyEvent.VK_G):
            // Plain G gives a different command while a signal is being drawn, bit 4.
            if(modm==0) {
		if(ATT(4)) {kk=236;} else {kk=652;}
	    }
            else if(ALT(modm)) kk=-1;
            else if(CTL(modm)) {kk=2004;} break;
	case(KeyEvent.VK_H):
            if(modm==0) { kk=428;}
            else if(ALT(modm)) kk=-1;
            else if(CTL(modm)) kk=-1;
            break;
	case(KeyEvent.VK_I):
            if(modm==0) { kk=2013;}
            else if(ALT(modm)) kk=-1;
            else if(CTL(modm)) kk=-1;
            break;
	case(KeyEvent.VK_K):
            if(modm==0) { kk=311;}
            else if(ALT(modm)) kk=-1;
            else if(CTL(modm)) kk=-1;
            break;
	// O and Q give the same command with any modifier.
	case(KeyEvent.VK_O): kk=509; break;
	case(KeyEvent.VK_Q): kk=313; break;
	case(KeyEvent.VK_R):
            if(modm==0) {kk=221;}
            else if(ALT(modm)) {kk=222;}
            else if(CTL(modm)) {kk=234;} 
	    break;
	case(KeyEvent.VK_S):
	    multflags=8; update_multiplier();
	    break;
	case(KeyEvent.VK_T):
            if(modm==0) {kk=321;}
            else if(ALT(modm)) {kk=510;}
            else if(CTL(modm)) {kk=325;}
	    break; 
	case(KeyEvent.VK_TAB): kk=296; break;
	case(KeyEvent.VK_U): kk=231; break;
	case(KeyEvent.VK_V):
            if(modm==0) {kk=213;}
            else if((modm&e.ALT_MASK)!=0) {kk=494;}
            else if((modm&e.CTRL_MASK)!=0) {kk=214;} 
	    break;
	case(KeyEvent.VK_W):
            if(modm==0) { kk=2002;}
            else if((modm&e.ALT_MASK)!=0) kk=-1;
            else if((modm&e.CTRL_MASK)!=0) kk=271;
            break;
	case(KeyEvent.VK_X): kk=312; break;
	  
	///// Cursor control

	case (KeyEvent.VK_UP) : { check_multiplier(); kk=360;} break;
	// Arrow keys first let check_multiplier adjust the step; Page Up and Page Down set it from the
	// modifiers.
	case (KeyEvent.VK_RIGHT) : { check_multiplier(); kk=363;} break;
	case (KeyEvent.VK_DOWN) : { check_multiplier(); kk=361;} break;
	case (KeyEvent.VK_LEFT) : { check_multiplier(); kk=362;} break;
	// The modifiers go to set_multiplier before the command is issued.
	case (KeyEvent.VK_PAGE_UP) : set_multiplier(modm); kk=289; break;
	case (KeyEvent.VK_PAGE_DOWN) : set_multiplier(modm); kk=290; break;
	case (KeyEvent.VK_PAUSE) :  kk=254; break;
	case (KeyEvent.VK_COMMA): {kk=262;} break;
	case (KeyEvent.VK_PERIOD) : 
	    if(modm==0) {kk=261;} 
	    else if(ALT(modm)) kk=273;
	    else if(CTL(modm)) kk=263;     
	    break;
	case (KeyEvent.VK_SPACE) : kk=253; break;
	case (KeyEvent.VK_1) : kk=622; break;
        // Digits 5, 4 and 3 act only without modifiers.
        case (KeyEvent.VK_5) : if(modm==0) kk=281; break;
        case (KeyEvent.VK_4) : if(modm==0) kk=282; break;
        case (KeyEvent.VK_3) : if(modm==0) kk=890; break;
        case (KeyEvent.VK_BACK_SPACE): kk=383; break;
        case (KeyEvent.VK_F1): kk=329; break;
        case (KeyEvent.VK_F2): kk=353; break;
        case (KeyEvent.VK_F4): kk=344; break;
        case (KeyEvent.VK_F5): kk=328; break;
        case (KeyEvent.VK_F7): kk=314; break;

        // An unknown key shows an error with the key code appended to the text in parent_jcm.le.
        default :
	    parent_jcm.showErrTxt(679);
	    parent_jcm.le.setText(parent_jcm.le.getText()+" ["+e.getKeyCode()+"]");
	}
	
	// The event is consumed in every case so the key does not reach other listeners.
	e.consume();
	
	// The command runs after the event is consumed.
	if(kk!=-1) parent_jcm.do_command(kk);
    }
    
    public void keyReleased(KeyEvent e) {
	// Releasing D, F or S clears multflags so the changed step lasts only while the key is held.
	switch(e.getKeyCode()) {
    	case(KeyEvent.VK_D):
	    multflags=0; update_multiplier();
	    break;
	case(KeyEvent.VK_F):
	    multflags=0; update_multiplier();
	    break;
	case(KeyEvent.VK_S):
	    multflags=0; update_multiplier();
	    break;
	}  
	
	e.consume();
    }
    
    public void keyTyped(KeyEvent e) { 
    }

////////////////////
// kbd_dispatch
    public void flipXY() {
	// Only while a signal is drawn: cycles sigDrawMode 0,1,2,3,0 and re-places the corner with no
	// cursor movement.
	if((attachments&4)>0) {
	    // Values stay in 0..3, as the switch in moveDrawSPs expects.
	    sigDrawMode++; if(sigDrawMode>3) sigDrawMode=0;
	    moveDrawSPs(0,0);
	}
    }
   
    public void rotateAtt() {
        // A component has priority; a property is rotated only when no component is attached.
        if((attachments&1)!=0) {
            rotateAttachedComps(multiplier);
        }
        else
            if((attachments&0x20)!=0) {
                rotateAttachedProp(multiplier);
            }
    }

    /**
     * Three cases: while drawing (bit 4) the current corner is fixed and a new leg starts; on an
     * existing segment a branch starts there; elsewhere a new signal starts. Each new start is a
     * chain of three points at the cursor: anchor, corner and the free end drawSP.
     */
    public void startSigp() {
        SignalPoint sp1,sp2,sp3;
	beforeAttach();
	// The chain anchor, corner, drawSP shifts along by one: a new drawSP hangs under the old one,
	// which becomes the corner, and the old corner becomes fixed.
	if((attachments&4)>0) {
	    sp2=drawSP;
	    sp3=drawSP.parent;
	    drawSP=makeNewSP(ccX,ccY);
	    drawSP.parent=sp2;
	    drawSP.attdraw=true;
	    sp2.spl.addItem(drawSP);
	    
	    // Redraw the corner point as fixed
	    jdr.jdrawSignalPoint(null,sp3,true,false,null);
	    // The old corner is drawn as moving, marked fixed and drawn again as fixed, then checked
	    // for a pin.
	    sp3.attdraw=false;
	    jdr.jdrawSignalPoint(null,sp3,false,false,null);
	    handleConnectToPin(sp3);
	    
	    // Flipping bit 0 makes the next leg turn the other way, 0 to 1 or 2 to 3.
	    sigDrawMode^=1;    
	}
	else {
	    Signal sig;
	    // findSignalPointXY only returns points with a parent, so sp1.parent is safe to read
	    // below.
	    if((sp1=findSignalPointXY(ccX,ccY,null)) != null) {
		// On an endpoint of the segment that endpoint is the anchor and no new point is inserted.
		if(ccX == sp1.x && ccY == sp1.y) {
		    sp3=sp1; // Signal point attached already
		    parent_jcm.showErrTxt(614);
		}
		else if(ccX == sp1.parent.x && ccY == sp1.parent.y) {
		    // The parent end of the segment is the anchor.
		    sp3=sp1.parent; // Signal point parent's attached already
		    parent_jcm.showErrTxt(614);
		}
		else {
		    // Split the segment with a new SP
                    sp3=makeNewSP(ccX,ccY);
                    // Inside the segment a new point is placed between sp1 and its parent: it
                    // becomes the parent's child and sp1's parent, and sp1 is taken out of the old
                    // parent's list.
                    sp3.parent=sp1.parent; // Insert at parent
                    sp3.spl.addItem(sp1);
                    sp1.parent.spl.addItem(sp3);
                    sp2=sp1.parent;
                    sp1.parent=sp3;
                    // sp2 holds the old parent so sp1 can still be removed from its list after
                    // sp1.parent was changed.
                    deleteSPfmSPL(sp1,sp2.spl);
		    
		    parent_jcm.showErrTxt(615);
		}
		// The corner and the free end start on the anchor and are marked attdraw so moveDrawSPs
		// moves them.
		sp1=makeNewSP(ccX,ccY);
		sp1.attdraw=true;
		sp1.parent=sp3;
		sp3.spl.addItem(sp1);
		
		// Make 3rd SP now
		sp2=makeNewSP(ccX,ccY);
		sp2.attdraw=true;
		sp2.parent=sp1;
		sp1.spl.addItem(sp2);
		drawSP=sp2;
		// The whole signal is marked as having an attached point so the closest search skips it.
		getSignal(drawSP).hasAttSP=true;
		attachments|=4;
	    }
	    else {
		// No signal here, start a new one
		sig=makeNewSignal();
		// A new signal gets a unique name from makeNewSignal; its anchor becomes the root and is
		// checked for a pin straight away.
		sig.hasAttSP=true;
		sp3=makeNewSP(ccX,ccY);
		handleConnectToPin(sp3);
		sig.sigpl.addItem(sp3);
		
		sp1=makeNewSP(ccX,ccY);
		sp1.parent=sp3;
		sp1.attdraw=true;
		sp3.spl.addItem(sp1);
		
		// Make 3rd SP now
		sp2=makeNewSP(ccX,ccY);
		sp2.attdraw=true;
		sp2.parent=sp1;
		sp1.spl.addItem(sp2);
		drawSP=sp2;
                
		attachments|=4;
	    }
	    // Show signal name
	    showSigname(sp3);
	}
    }

    public Signal makeNewSignal() {
	Signal sig=new Signal();
	sig.sprops=new SimplePropertyList();
	sig.sigpl=new SignalPointList();
	sig.hasAttSP=false;
	// The name is made before the signal joins siglist, so it is unique among the existing
	// signals.
	sig.name=makeUniqueSigName();
	siglist.addItem(sig);
	return sig;
    }

    public String makeUniqueSigName() {
	String name,name2; int i0,i; boolean unique; Signal sig;
	
	// The list size is read once; the search uses names of the form "%n%" with n from drwi.signum.
	name=null; unique=false; i0=siglist.getSize();
	while(!unique) {
	    // For example with signum 3 and a signal "%3%" present, signum becomes 4 and the scan
	    // repeats with "%4%".
	    name2="%"+drwi.signum+"%";
	    unique=true;
	    for(i=0;i<i0 && unique;i++) {
		sig=siglist.getItem(i);
		if(sig.name.equals(name2)) {
		    // signum grows only on a clash, so two calls without adding a signal in between return
		    // the same name.
		    unique=false; drwi.signum++;
		}
	    }
	    if(unique) name=name2;
	}
	return name;    
    }
    
    
    public void showSigname(SignalPoint sp) {
	int i; String s; StringList sl;
	s="";
	sl=findSigNames(sp);
	// Labels are joined with "=", as in getXSignalName; sp must not be null since findSigNames
	// then returns null.
	for(i=0;i<sl.getSize();i++) {
	    if(i!=0) {s=s+"="+sl.getItem(i);}
	    else {s=new String(sl.getItem(i));}
	}
	parent_jcm.le.setText(s);
    }

    /* Find out what names belong to this sigpoint, works for child points, too
       @returns StringList with all names of the signal on which 'sp' is - may be <code>null</code>!
    */ 
    public StringList findSigNames(SignalPoint sp) {
	// Collects the text of every labelled point of the whole tree sp belongs to, walking up to the
	// root first, in depth-first order from the root.
	int i; StringList sl;
	if(sp==null) return null;
	sl=new StringList();
	// Get root
	while(sp.parent != null) {sp=sp.parent;}
	// Fills tmpSigList, which is read straight after.
	makeFlatSPList(sp);
	for(i=0;i<tmpSigList.getSize();i++) {
	    sp=tmpSigList.getItem(i);
	    if(sp.hastext) {sl.addItem(sp.text.text);}
	}
	return sl;
    }

    /**
     * Picks up the closest signal point, moves the cursor onto it and lets its neighbours follow
     * through attachSP.
     */
    public void attach_point() {
	SignalPoint sp;

	beforeAttach();
    
	// Only one thing can be attached at a time.
	if(sAlreadyAttached()) return;
      
	if(closestSignalPoint==null) {
	    parent_jcm.showErrTxt(530);
	    return;
	}
	jcc.undrawCursors();
	attSP=sp=closestSignalPoint;
        ccX=sp.x;
        ccY=sp.y;
	attachments|=2;      
	attachSP(closestSignalPoint);
	// A zero move syncs the display and puts the mouse pointer on the point.
	newPosition(0,0,true);
    }
    
    /**
     * Returns true and shows an error when any attachment bit is set.
     */
    public boolean sAlreadyAttached() {
      if(attachments==0) return false;
	parent_jcm.showErrTxt(545);
	return true;
    }


    /**
     * Attaches pp of co to the cursor. A library property is first copied into co.props with its
     * offset rotated by the component, so only the copy moves. The cursor goes to the property's
     * absolute position.
     */
    public void attachProp(Property pp,Comp co) {
        Property pp2;
        Point pt;
        attachedProperty=pp; attachedPropertyComp=co;
        attachments|=0x20;

        jcc.undrawCursors();

        jcc.setPaint(null); 
        jdr.jDrawProp(attachedProperty,attachedPropertyComp,true,null);
        
        // See if pp in Comp
        if(!co.isLocalProp(pp)) {
            // The copy's offset is stored already rotated, so its absolute position is its offset
            // plus the component's.
            pp2=copyProperty(pp);
            co.props.addItem(pp2); // the copy becomes the component's own
            pt=jcc.jrotateRel(co.rotation,pp.x,pp.y);
            pp2.x=pt.x; pp2.y=pt.y;
            // Replace old Property with new
            attachedProperty=pp2;
            pp=pp2;
        }
        // After a copy pp is the copy, so the cursor lands on the stored offset plus the component
        // origin.
        ccX=pp.x+co.x; ccY=pp.y+co.y;
        attachedProperty.attached=true;
        
        jdr.jDrawProp(attachedProperty,attachedPropertyComp,false,null); 
        
        newPosition(0,0,true);
    }
    
    /**
     * Drops attached Prop at current pos
     */
    public void releaseAttachedProp() {
        // Drops the attached property where it is, marks the component's cached extent invalid and
        // restores the normal grid.
        if((attachments&0x20)==0) return;
        jdr.jDrawProp(attachedProperty,attachedPropertyComp,true,null); 
        attachedProperty.attached=false;
        // The component's extent changed with its property, so it must be measured again.
        if(attachedPropertyComp!=null) attachedPropertyComp.mmc.valid=false;
        jdr.jDrawProp(attachedProperty,attachedPropertyComp,false,null); 
        
        attachments&=~0x20;
        
        attachedProperty=null; attachedPropertyComp=null;
        
        // Ends any fine grid reduce_grid may have set.
        setNormalGrid();
    }
    

    /**
     * Moves the attached property based on cursor's movement
     * @param dx x movement
     * @param dy y movement
     */
    public void moveAttachedProp(int dx, int dy) {
        // Moves the attached property by the cursor delta. A local property takes the delta as is;
        // any other is moved by the delta turned back by the component's rotation, so on screen it
        // still follows the cursor.
        Point p;

        if((attachments&0x20)==0) return;
        jdr.jDrawProp(attachedProperty,attachedPropertyComp,true,null); 
        // Now determine movement on property
        if(attachedPropertyComp.isLocalProp(attachedProperty)) {
            attachedProperty.x+=dx;
            attachedProperty.y+=dy;
        }
        else {
            p=jcc.jinvRotateRel(attachedPropertyComp.rotation,dx,dy);
            attachedProperty.x+=p.x;
            attachedProperty.y+=p.y;
        }       
        jdr.jDrawProp(attachedProperty,attachedPropertyComp,false,null);      
    }

    /**
     * Rotate the attached property 
     * @param r rotation steps to add
     */
    public void rotateAttachedProp(int r) {
        // Adds r steps to the text rotation, wrapping past 8 when mirroring is allowed and past 4
        // otherwise; for example 4 plus 1 without mirroring gives 5, which wraps to 1.
        if((attachments&0x20)==0) return;
        jdr.jDrawProp(attachedProperty,attachedPropertyComp,true,null); 
        
        int i=attachedProperty.ft.rotation;
        i+=r;
        if(this.allow_mirroring) {if(i>8) i-=8;}
        else {if(i>4) i-=4;}
        attachedProperty.ft.rotation=i;

        jdr.jDrawProp(attachedProperty,attachedPropertyComp,false,null); 
    }

    /**
     * Erases the text in XOR mode, shifts tx,ty and draws it again, then asks for a new closest
     * search.
     */
    public void moveAttachedSPText(int dx, int dy) {
	SignalPoint sp; Graphics g; sp=attSPT;
	g=jcc.getGraphics();
        jcc.setXOR(g);
	jdr.jdrawFText(g,sp.text,sp.tx,sp.ty,0,true,null);
	sp.tx+=dx; sp.ty+=dy; 
	jdr.jdrawFText(g,sp.text,sp.tx,sp.ty,0,false,null);      
	// The Graphics from getGraphics is disposed after use.
	g.dispose();
        updateClosestObj();
    }

    public void releaseAttachedSPText() {
	Graphics g; SignalPoint sp; 
	sp=attSPT; g=jcc.getGraphics();
	// The bit is cleared before the redraw so later code sees nothing attached.
	attachments&=~0x40;
                
        jcc.undrawCursors();
	
        jcc.setXOR(g);
        jdr.jdrawFText(g,sp.text,sp.tx,sp.ty,0,true,null);
        // The text is erased in XOR, marked free and then painted normally.
        sp.atttext=false;
        jcc.setPaint(g);
        jdr.jdrawFText(g,sp.text,sp.tx,sp.ty,0,false,null);      
	
	attSPT=null;
	
	setNormalGrid();
        
        updateClosestObj();
    }

    /** Attach SignalPoint text
     * @param sp SignalPoint to attach, nothing is done if null
     */
    public void attachSPText(SignalPoint sp) {
      // Attaches the text of sp: the cursor jumps to the text position and the text is redrawn in
      // XOR mode with atttext set, so the closest search skips it. A null sp does nothing.
      Graphics g;
      
            if(sp==null) {
		return;
            }
      
	    attSPT=sp;
	    attachments|=0x40;
            
            jcc.undrawCursors();
            
            g=jcc.getGraphics();

            jcc.setPaint(g);
            // The cursor moves onto the text, not onto the point.
            ccX=attSPT.tx;
            ccY=attSPT.ty;
            jdr.jdrawFText(g,sp.text,sp.tx,sp.ty,0,true,null);
            attSPT.atttext=true;
            
            // now drawn with ATTACHED flag
            jcc.setXOR(g);
            jdr.jdrawFText(g,sp.text,sp.tx,sp.ty,0,false,null);
      
            updateClosestObj();
    }

    /**
     * Attaches sp so it follows the cursor in both axes, marks its signal as having an attached
     * point, and spreads the attachment to its neighbours through setAttMode.
     */
    public void attachSP(SignalPoint sp) {
      Graphics g;     
      g=jcc.getGraphics();
      jcc.setPaint(g);
      jdr.jdrawSignalPoint(g,sp,true,false,null);
      // SPATT_XY is above SPATT_FIX, so setAttMode passes the attachment on.
      sp.attached=SPATT_XY;
      getSignal(sp).hasAttSP=true;
      
      setAttMode(sp,null,0,false);
    }
    
  /**
   * Sets the attachment mode of 'sp' from the attached point 'csp' and
   * the direction 'childAngle' between them, then handles the connected
   * points recursively.
   * @param sp SignalPoint to set
   * @param csp SignalPoint from which the call comes, null for the first point
   * @param childAngle direction from csp to sp (see getLineAngle)
   * @param detached true if sp is the parent of csp
   */
    public void setAttMode(SignalPoint sp,SignalPoint csp,int childAngle,boolean detached) {
	// Works out how sp moves when csp moves and recurses to sp's other neighbours while the result
	// stays above SPATT_FIX. Trace: a grabbed point has 100; a neighbour on a horizontal segment
	// gets 100 minus the x bits, 68, and still passes it on; the next neighbour on a vertical
	// segment gets 68 minus the y bits, 64, and stops there.
	SignalPoint sp2;
	int i,segCount;
	Graphics g;
	
        g=jcc.getGraphics();
        jcc.setPaint(g);
        
	// The first point, with csp null, keeps the mode its caller set.
	if(csp!=null) {
            // segCount is the number of segments at sp, the parent counting as one.
            segCount=sp.spl.getSize();
            if(sp.parent!=null) segCount++;

            jdr.jdrawSignalPoint(g,sp,true,false,null);
            // Take over the attachment of csp
            sp.attached=csp.attached;
            // Segments at an angle keep every bit they got from csp.
            if(childAngle==0||childAngle==4) {
                // horizontal segment: no x movement
                sp.attached&=~SPATT_X;
            }
            else if(childAngle==2||childAngle==6) {
                // vertical segment: no y movement
                sp.attached&=~SPATT_Y;
            }
            
            // For point on comp pin and attached to lines (not fixed point) we need to add SP points
            if(sp.topin && sp.attached>SPATT_FIX) {
                // A pin point that would move is held on the pin; two new points at the midpoint
                // between csp and sp form a jog that takes up the movement.
                int px,py;
                px=(csp.x+sp.x)/2;
                py=(csp.y+sp.y)/2;
                SignalPoint np,os;
                np=makeNewSP(px,py); os=makeNewSP(px,py);
                np.layer=os.layer=csp.layer;
                np.width=os.width=csp.width;
                // np takes the movement sp would have had; sp itself is set to 0 below and does
                // not move.
                np.attached=sp.attached;

                // When sp is csp's parent the chain becomes sp, os, np, csp and os does not move;
                // otherwise it becomes csp, np, os, sp with os as SPATT_FIX.
                if(detached) {
                    // Insert without moving sigp tree
                    deleteSPfmSPL(csp,sp.spl);
                    sp.spl.addItem(os);
                    os.parent=sp;
                    os.spl.addItem(np);
                    np.parent=os;
                    np.spl.addItem(csp);
                    csp.parent=np;
                    os.attached=0;
                }
                else {
                    // sp leaves csp's list and hangs below os, so the tree keeps one parent per
                    // point.
                    deleteSPfmSPL(sp,csp.spl);
                    csp.spl.addItem(np);
                    np.parent=csp;
                    np.spl.addItem(os);
                    os.parent=np;
                    os.spl.addItem(sp);
                    sp.parent=os;
                    os.attached=SPATT_FIX;
                }
                jdr.jdrawSignalPoint(g,np,false,false,null);
                // The pin point does not move, and at 0 it does not pass the attachment on.
                sp.attached=0;
            }
            else if(segCount==2) {
                // For a corner with two segments reached along a diagonal, a move along the
                // diagonal is turned into a move along the other, free segment. Trace for angle 1
                // with the free segment horizontal: csp at 0,0 and sp at 5,5; csp moves dy 1 to
                // 0,1, Xny moves sp to 4,5, and the difference 4,4 stays diagonal.
                SignalPoint sp2Es;
                sp2Es=null;

                // Find the other, not attached segment end
                if(sp.parent != null && sp.parent.attached==0) sp2Es=sp.parent;
                else {
                    int oi;
                    oi=0;
                    while(sp2Es==null && oi<sp.spl.getSize()) {
                        sp2Es=sp.spl.getItem(oi);
                        if(sp2Es.attached!=0) sp2Es=null;
                        oi++;
                    }
                    
                }
                // Only when an unattached other end was found; otherwise the mode stays as copied.
                if(sp2Es != null) {
                    i=getLineAngle(sp2Es.x-sp.x,sp2Es.y-sp.y);
                    // Angles 1 and 5 use Xny and Ypx; angles 3 and 7 use Xpy and Ynx.
                    if(childAngle==1||childAngle==5) {
                        if((i==0||i==4) && (sp.attached&SPATT_Ypy)!=0) {
                            sp.attached&=~SPATT_Ypy;
                            sp.attached|=SPATT_Xny;
                        }
                        if((i==2||i==6) && (sp.attached&SPATT_Xpx)!=0) {
                            sp.attached&=~SPATT_Xpx;
                            sp.attached|=SPATT_Ypx;
                        } 
                    }
                    // The other diagonal needs the opposite signs.
                    if(childAngle==3||childAngle==7) {
                        if((i==0||i==4) && (sp.attached&SPATT_Ypy)!=0) {
                            sp.attached&=~SPATT_Ypy;
                            sp.attached|=SPATT_Xpy;
                        }
                        if((i==2||i==6) && (sp.attached&SPATT_Xpx)!=0) {
                            sp.attached&=~SPATT_Xpx;
                            sp.attached|=SPATT_Ynx;
                        }
                    }
                }
            }
	}

	// A parent reached with SPATT_FIX alone does not need to move at all.
	if(detached && sp.attached==SPATT_FIX) {
	    sp.attached=0;
	}
	jdr.jdrawSignalPoint(g,sp,false,false,null);
	
	// Recursively handle SPs connected
	if(sp.attached>SPATT_FIX) {
	    // Recursion goes up to the parent and down to the children but never back to csp, so each
	    // segment is visited once from each side.
	    if(sp.parent!=null) if(sp.parent!=csp) {
		setAttMode(sp.parent,sp,
			   getLineAngle(sp.parent.x-sp.x,sp.parent.y-sp.y),
			   true);
	    }
	    for(i=0;i<sp.spl.getSize();i++) {
		sp2=sp.spl.getItem(i);
		if(sp2!=csp) {
		    setAttMode(sp2,sp,getLineAngle(sp2.x-sp.x,sp2.y-sp.y),false);
		}
	    }
	}
    }
    
  /**
   * Deletes the segment of the closest point chosen by closestSPsegNr: 0 is the segment to its
   * parent, n the one to child n-1. Where a cut leaves a subtree, it becomes a new signal. Nothing
   * happens while anything is attached.
   */
  public void delete_point() {
      SignalPoint sp1,osp;
      if(closestSignalPoint == null) {
        parent_jcm.showErrTxt(530);      
      }
      else{
        if(attachments != 0) {
          parent_jcm.showErrTxt(551);   
        }
        else {
          
          sp1=osp=null;
          // For segment 0 the parent keeps its tree and the closest point is cut off.
          if(closestSPsegNr==0) {
              System.out.println("Deleting Parent");
              sp1=closestSignalPoint.parent;
              osp=closestSignalPoint;
          }  
          else{
              System.out.println("Deleting Child #"+(closestSPsegNr-1));
              sp1=closestSignalPoint;
              // For a child segment the closest point keeps its tree and the child is cut off.
              osp=sp1.spl.getItem(closestSPsegNr-1);
          }
          
          // A root has no parent segment, so the signal itself is dropped.
          if(sp1==null) {
              // Deleted root of a signal - therefore dispose of signal
              deleteSignal(osp);
          }
          else {
            jdr.jdrawSignalPoint(null,osp,true,false,null);
            // A root that is left with no children is dropped with its signal.
            deleteSPfmSPL(osp,sp1.spl);

            // If parent==root and parent -> no childs then delete parent too
            if(sp1.parent==null && sp1.spl.getSize() == 0) {deleteSignal(sp1);}
          }
          
          // Now dispose of children
          if(osp.spl.getSize()!=0) {
            // A cut-off part that still has children becomes the root of a new signal.
            osp.parent=null;
            // Create a new signal
            Signal sig;sig=makeNewSignal();sig.sigpl.addItem(osp);
          }
            
          // Update closest objects
          findClosestObjects(ccX,ccY,false);   
          jcc.drawCursors(null);
        }
      }
    }
    
  
  public SignalPoint onSignalPoint(int x,int y) {
     // Search through signal list 
     int i;
     SignalPoint sp;
     // Returns the first point lying exactly on x,y, in siglist order and depth first within each
     // signal, or null.
     for(i=0;i<siglist.getSize();i++) {
         sp=checkOnSigPnt(siglist.getItem(i).sigpl,x,y);
         if(sp!=null) return sp;
     } // for siglist
     return null;
  }
  
   /**
    * Searches recursively for a SignalPoint at x,y
    * @param spl SignalPointList
    * @param x X-coord
    * @param y Y-coord
    */
   public SignalPoint checkOnSigPnt(SignalPointList spl,int x,int y) {
      // Depth-first search for an exact coordinate match; a point is checked before its children.
      int n,n0; SignalPoint sp,sp2;
      n0=spl.getSize();
      for(n=0;n < n0;n++) {
          sp=spl.getItem(n);
          if(sp.x==x && sp.y==y) {
              return sp;
          }
          sp2=checkOnSigPnt(sp.spl,x,y);
          if(sp2!=null) return sp2;
      }
      return null;
   }


  public void moveAttachedSPs(SignalPoint sp,int dx,int dy) {
    // Undraw, move, redraw
    handleAttachedSPs(sp,null,0,dx,dy);
    // Three full passes: all points are undrawn before any moves, and all are drawn only after all
    // have moved, so segments between two moving points are not left half drawn.
    handleAttachedSPs(sp,null,1,dx,dy);
    handleAttachedSPs(sp,null,2,dx,dy);
    
  }
  
  
  /**
   * Draw/move/release attached SPlines
   * 
  */
 public void handleAttachedSPs(SignalPoint sp,SignalPoint fromsp,int pass,int dx,int dy) {
      
   // Walks every attached point reachable from sp and applies one pass: 0 undraws, 1 moves by the
   // attachment bits, 2 redraws, 3 clears the attachment. The walk visits the children and then
   // the parent, never back to fromsp, and only enters attached points.
   int i;
   SignalPoint sp2;   
   // A point that is not attached ends the walk along that branch.
   if(sp.attached==0) return;
   
   // pass: 0 undraws, 1 moves according to the attachment bits, 2 redraws, 3 clears the
   // attachment. The whole attached tree is walked, so callers run 0, 1 and 2 in that order.
   switch(pass) {
       case 0: {jdr.jdrawSignalPoint(null,sp,true,false,null);} break;
     
      case 1: {
          // Several bits can act on one point, for example 100 moves it by dx in x and dy in y.
          if((sp.attached&(SPATT_X|SPATT_Y))!=0) {
             if((sp.attached&SPATT_Xpx)!=0) {spMove(sp,dx,0);}
             if((sp.attached&SPATT_Ypy)!=0) {spMove(sp,0,dy);}
             if((sp.attached&SPATT_Ypx)!=0) {spMove(sp,0,dx);}
             if((sp.attached&SPATT_Xpy)!=0) {spMove(sp,dy,0);}
             // Xny moves x by minus dy, which keeps a diagonal at 45 degrees as in setAttMode.
             if((sp.attached&SPATT_Xny)!=0) {spMove(sp,-dy,0);}
             if((sp.attached&SPATT_Ynx)!=0) {spMove(sp,0,-dx);}
          }       
        } break;// case 1
      case 2: {jdr.jdrawSignalPoint(null,sp,false,false,null);} break; 
      
  // The point is cleared before the walk goes on; the neighbours are checked by their own bits.
  case 3: {
      sp.attached=0;
    } break;
   } //switch

   // Index spl.getSize() stands for the parent, so one loop covers both directions.
   for(i=0;i<=sp.spl.getSize();i++) {
       if(i!=sp.spl.getSize()) {sp2=sp.spl.getItem(i);}
       else {sp2=sp.parent;}
       if(sp2!=null && sp2!=fromsp) {
           if(sp2.attached != 0) {
               handleAttachedSPs(sp2,sp,pass,dx,dy);
           }
       }
   } // For all child points   
} // handleAttachedSPs


public void spMove(SignalPoint sp,int x,int y) {
sp.x+=x; sp.y+=y;
// Text moves with its point.
if(sp.hastext) {
    sp.tx+=x; sp.ty+=y;
}
}

/**
Checks whether connected to pin and sets info if yes
 */
public void handleConnectToPin(SignalPoint sp) {
// Marks sp as on a pin when a component pin lies exactly on it, storing the component and the
// 1-based pin number; otherwise clears topin.
CPIndex cp;

if((cp=onPin(sp.x,sp.y,false)) != null) {
    // The message shows only when sp was not on a pin before.
    if(!sp.topin) parent_jcm.showErrTxt(613);
    sp.topin=true;
    sp.comp=cp.comp;
    sp.pinnum=cp.pinix;
    }
else {sp.topin=false;}
}


public void releaseAttachedSP(SignalPoint sp) {
    Signal sig;
    // Undraws the whole attached tree before clearing it, since after pass 3 handleAttachedSPs no
    // longer reaches the points.
    handleAttachedSPs(sp,null,0,0,0);
    handleAttachedSPs(sp,null,3,0,0); // Always remove
    // Moving points may now be in line or on top of each other, so the whole signal is tidied from
    // its root.
    deleteRedunSPs(getRootSP(sp));
        
    // The released point may now be on a pin.
    handleConnectToPin(sp);
    // Shows an error and stops when sp belongs to no signal in siglist.
    if((sig=getSignal(sp))==null) {parent_jcm.showErrTxt(0); 
        System.out.println("Trying to release signal without parent???"); return;}
    sig.hasAttSP=false;
    sig.flatSigpl=null; // Search again for joints etc
    // The signal is redrawn from its root.
    jdr.jdrawSignal(null,sig.sigpl.getItem(0),false,null);
}

  /**
   * Move drawSP to current cursor pos and place the corner point
   * according to sigDrawMode.
   */
public void moveDrawSPs(int dx,int dy) {
    // Puts drawSP on the cursor and places the corner between it and the anchor according to
    // sigDrawMode; the anchor stays. Trace with the anchor at 0,0 and the cursor at 300,100: mode
    // 0 gives corner 300,0, mode 1 gives 0,100, mode 2 gives 100,100 (diagonal first) and mode 3
    // gives 200,0 (diagonal last).
    SignalPoint drawSP2, cornerSP, anchorSP;

    // Does nothing unless a signal is being drawn.
    if((attachments&4)==0) return;
    
    // Undraw from drawSP up
    drawSP2=drawSP;
    cornerSP=drawSP.parent;
    // The drawn signal always has at least three points (drawSP, cornerSP, anchorSP).
    // Only the corner is placed here.
    anchorSP=cornerSP.parent;

    // Undraws from drawSP upwards while points are marked attdraw, which covers the moving end and
    // its corner.
    boolean connstate=false;
    while(!connstate & drawSP2.attdraw) {
	jdr.jdrawSignalPoint(null,drawSP2,true,false,null);
	if(drawSP2.parent==null) {connstate=true;}
	else {drawSP2=drawSP2.parent;}
    }
    
    int intX,intY;
    // drawSP is placed directly on the cursor; dx,dy are not used for it.
    drawSP.x=ccX;
    drawSP.y=ccY;
    intX=drawSP.x-anchorSP.x;
    intY=drawSP.y-anchorSP.y;
    // intX and intY are the distances along each axis between the anchor and the free end.
    intX=Math.abs(intX); intY=Math.abs(intY);

    switch(sigDrawMode) {
       // Mode 0 runs along x first and then along y.
       case 0: {
           cornerSP.y=anchorSP.y;
           cornerSP.x=drawSP.x;
       } break;
       // Mode 1 runs along y first and then along x.
       case 1: {
           cornerSP.x=anchorSP.x;
           cornerSP.y=drawSP.y;
       } break;      
       // Mode 2 starts with a 45 degree part as long as the shorter distance and ends straight.
       case 2: {
           if(intX >= intY) {
               if(drawSP.x-anchorSP.x >=0) {
                   cornerSP.x=anchorSP.x + intY;
               }
               else {
                   cornerSP.x=anchorSP.x - intY;
               }
               cornerSP.y=drawSP.y;
           }
           else {
               // Use the y-dir
               cornerSP.x=drawSP.x;
               if(drawSP.y-anchorSP.y >=0) {
                   cornerSP.y=anchorSP.y + intX;
               }
               else {
                   cornerSP.y=anchorSP.y - intX;
               }
           }
       } break;
       // Mode 3 starts straight and ends with the 45 degree part.
       case 3: {
           if(intX >= intY) {
               if(drawSP.x-anchorSP.x >=0) {
                   cornerSP.x=drawSP.x - intY;
               }
               else {
                   cornerSP.x=drawSP.x + intY;
               }
               cornerSP.y=anchorSP.y;
           }
           else {
               // Use the y-dir
               cornerSP.x=anchorSP.x;
               if(drawSP.y-anchorSP.y >=0) {
                   cornerSP.y=drawSP.y - intX;
               }
               else {
                   cornerSP.y=drawSP.y + intX;
               }
           }
       } break;  
   } // switch sigDrawMode

   // The same attdraw points are drawn again at their new places.
   drawSP2=drawSP;
   connstate=false;
   while(!connstate & drawSP2.attdraw) {
   jdr.jdrawSignalPoint(null,drawSP2,false,false,null);
   if(drawSP2.parent==null) {connstate=true;}
   else {drawSP2=drawSP2.parent;}
}
}

  /**
   * New points take the current layer and width and start with no parent, no children list
   * entries, no text, no pin and no attachment.
   */
  public SignalPoint makeNewSP(int x,int y) {
      SignalPoint sp=new SignalPoint();
      sp.spl=new SignalPointList();
      sp.x=x;sp.y=y;
      sp.parent=null;
      sp.layer=current_layer;
      sp.width=current_width;
      sp.hastext=false;
      sp.isbt=false;
      sp.topin=false;
      sp.attached=0;
      sp.attdraw=false;
      sp.atttext=false;
      return sp;
  }


    
/**
Searches a SignalPoint whose horizontal or vertical segment to its parent
contains XY, except 'podf'. Searches ALL signals.
 */
  public SignalPoint findSignalPointXY(int x,int y,SignalPoint podf) {
      // Returns the first child point whose horizontal or vertical segment to its parent contains
      // x,y, ends included, or null. Diagonal segments never match. podf is skipped only as the
      // child end of a segment.
      Signal sig;
      int i,j,found;
      SignalPoint sp;
      found=0;sp=null;
      for(i=0;i<siglist.getSize() && found==0;i++) {
          sig=siglist.getItem(i);
          // Each signal is flattened from sigpl entry 0 into tmpSigList.
          makeFlatSPList(sig.sigpl.getItem(0));
          for(j=0;j<tmpSigList.getSize() && found==0;j++) {
              sp=tmpSigList.getItem(j);
              if(podf==null || podf!=sp) {
                    if(sp.parent!=null) {
                        SignalPoint sp2,sp3;
                        sp2=sp; sp3=sp2.parent;
                        // Vertical segment: same x on both ends and on the point, y between the
                        // ends.
                        if(sp2.x==sp3.x) if(sp2.x==x) {
                            if( (y>=sp2.y && y<=sp3.y) 
                                ||
                                (y<=sp2.y && y>=sp3.y)) found=1;
                        }
                        if(sp2.y==sp3.y) if(sp2.y==y) {
                            if( (x>=sp2.x && x<=sp3.x) 
                                ||
                                (x<=sp2.x && x>=sp3.x)) found=1;
                        }
                    }
              }
          } // All SignalPoints        
      } // All signals

      // The found flag decides, since sp still holds the last point checked when nothing matched.
      if(found!=0) {
          return sp;
      }
      else return null;
  }







/**
 * Returns the text of the nearest labelled point on the path from sp towards the root; if none
 * there, the first labelled point of the whole tree in depth-first order, or null.
 */
public FText getSigFtext(SignalPoint sp) {
      // Get root
      SignalPoint rootSP;
      rootSP=sp;
      // The loop stops at the root without testing it; the root is covered by the flat list below.
      while(rootSP.parent != null) {
          if(rootSP.hastext) return rootSP.text;
          rootSP=rootSP.parent;
      }
      makeFlatSPList(rootSP);
      for(int i=0;i<tmpSigList.getSize();i++) {
          sp=tmpSigList.getItem(i);
          if(sp.hastext) return sp.text;
      }
      return null;
}



  public Signal getSignal(SignalPoint sp) {
     SignalPoint rootSP;
     Signal sig;
     int i,j;
     // A null point gives null.
     rootSP=sp; if(rootSP == null) return null;
     // Signals are found by their root point, so sp can be anywhere in the tree.
     rootSP=getRootSP(sp);
     // Search through signal list 
     for(i=0;i<siglist.getSize();i++) {
       sig=siglist.getItem(i);
       for(j=0;j<sig.sigpl.getSize();j++) {
         if(sig.sigpl.getItem(j)==rootSP) {
           // The signal is still returned when the root is found at a later index, with a note
           // printed.
           if(j != 0) System.out.println("Signal has "+sig.sigpl.getSize()+" sigpoints!!");
           return sig;
         }
       }
      } // for siglist
     return null;
  }

/**
  Builds tmpSigList, a flat list of all SignalPoints of the tree starting at rsp.
 */
  public void makeFlatSPList(SignalPoint rsp) {
      // A new list is made each time, so an earlier reference to tmpSigList is not refilled.
      tmpSigList=new SignalPointList();
      addToFlatSPList(tmpSigList,rsp);
  }
  
  public void addToFlatSPList(SignalPointList TsigList, SignalPoint rsp) {
      int i;
      // The root comes first and each child is followed by its subtree.
      TsigList.addItem(rsp);
      for(i=0;i<rsp.spl.getSize();i++) {
          addToFlatSPList(TsigList,rsp.spl.getItem(i));
      }
  }

  /**
   * Checks for a Comp-Pin connection
   @param x X-Pos
   @param y Y-Pos
   @param f Flag - only check for unattached comps
   @returns CPIndex, otherwise null
   */
  public CPIndex onPin(int x,int y,boolean f) {
    // Returns the first component in clist with a pin exactly on x,y, skipping attached components
    // when f is set, or null.
    int sz;
    Comp comp; CPIndex cpi=null;
    
    int ix=-1;
    sz=clist.getSize();
    for(int i=0;i<sz;i++) {
      comp=clist.getItem(i);
      ix=getPinIXforXY(comp,x,y);
      if(ix>=0) {
        // An attached component is skipped and the search goes on with the next one.
        if(f && comp.attached) ix=-1;
        else {
          cpi=new CPIndex();
          cpi.comp=comp;
          // The pin index in CPIndex starts at 1, while getPinIXforXY starts at 0. The same +1 is
          // used in updSigPins and releaseAttachedComp.
          cpi.pinix=ix+1;
          return cpi;
        }
      }
    }
    return null;
  }
  
  /**
   * Gets the pin-number for the specified position on the Comp
   * @param comp The comp to check
   * @param xp x-position the pin search
   * @param yp y-position the pin search
   * @returns -1 if no pin on xp,yp can be found
   */
  public int getPinIXforXY(Comp comp,int xp,int yp) {
    // Returns the 0-based index of the first pin of comp whose rotated position, plus the
    // component origin, equals xp,yp exactly, or -1.
    LibEntry le; 
    int sz2;
    le=comp.le; 
    PinDesc pd; Point p;
    int ix=-1;
    sz2=le.pdescs.getSize();   
    
    for(int j=0;j<sz2;j++) {
      pd=le.pdescs.getItem(j);  
      // Find out relative pos
      p=jcc.jrotateRel(comp.rotation,pd.x,pd.y);
      if(comp.x+p.x==xp && comp.y+p.y==yp) {ix=j; return ix;}
    }
    return ix;
  }
  
    
    

    /**
     * Starts a zero-size rectangle at the cursor; x1,y1 stay fixed and x2,y2 follow the cursor in
     * moveGroupDef.
     */
    public void attachGroupDef() {
      gdef=new Group();
    
      gdef.rect.attached=true;
      gdef.rect.x1=gdef.rect.x2=ccX;
      gdef.rect.y1=gdef.rect.y2=ccY;
      gdef.rect.layer=0;
      attachments|=0x80;
      attachedRect=gdef.rect;
      jcc.jdrawRect(null,gdef.rect,false,null); 
    }
    
    /**
     * Draws the current group border, moves it based on DX/DY movement
     * @param dx The DX movement
     * @param dy The DY movement
     */
    public void moveGroupDef(int dx,int dy) {
      // Only the second corner moves, stretching the rectangle from its start point.
      if((attachments&0x80)==0) {return;}

      jcc.jdrawRect(null,gdef.rect,true,null); 
      gdef.rect.x2+=dx; gdef.rect.y2+=dy;
      jcc.jdrawRect(null,gdef.rect,false,null); 
    }  

    /**
     * Closes the rectangle and selects what it contains. The attachment bit 0x80 is cleared by
     * drop_attachment, not here.
     */
    public void endGroupDefine() {
        Rectangle rect;
        int min,max,min1,max1;
        int i,i0;
        
        Signal sig;
        
        if((attachments&0x80)==0) {return;}

        rect=gdef.rect;
	// Remove rectangle
	jcc.jdrawRect(null,rect,true,null); 
        attachedRect=null;
            
        // Components must be entirely within rectangle, otherwise not selected
        min=Math.min(rect.x1,rect.x2); max=Math.max(rect.x1,rect.x2);
        // Corners are ordered first, since the rectangle may be dragged in any direction.
        min1=Math.min(rect.y1,rect.y2); max1=Math.max(rect.y1,rect.y2);
	
        // Check all components
        gdef.clist=new CompList();
	Comp comp;
	i0=clist.getSize();
	for(i=0;i<i0;i++) {
	    comp=clist.getItem(i);
	    // A component counts only when it lies entirely inside the rectangle.
	    if(jcc.isEntirelyWithin(comp,min,min1,max,max1)) {
		gdef.clist.addItem(comp);
	    }
	}
        
        // Sort signals into those within the rect and the others
        gdef.csplist=new SignalPointList(); // connecting signal points of selected sets
        // These point lists start empty here; moveAttachedGroup moves whatever they hold.
        gdef.asplist=new SignalPointList(); // attached signal points of selected sets
        gdef.psplist=new SignalPointList(); // parents of selected sets
        gdef.sigs=new SignalList();
        gdef.ncsigs=new SignalList();
	for(i=0;i<siglist.getSize();i++) {
	    sig=siglist.getItem(i);
            // Every signal lands in exactly one list: inside the rectangle in sigs, otherwise in
            // ncsigs.
            if(sig.isWithin(gdef.rect)) {
                gdef.sigs.addItem(sig);
            }
            else gdef.ncsigs.addItem(sig);
	}
        
        gdef.rect.attached=false;
        // attachGroup refuses a group that is not valid.
        gdef.valid=true;
    }
    
    /**
     * Attach defined group to cursor
     */
    public void attachGroup() {
      // Attaches a defined group: the cursor goes to the rectangle's centre, the group's
      // components and signals are undrawn and marked attached, and outside signals are cut from
      // the group's pins.
      int k,k0;
      Signal sig; Comp comp; LibEntry le;

      if(gdef==null || !gdef.valid) {
          parent_jcm.showErrTxt(752); return;}
 
      beforeAttach();
      jcc.undrawCursors();
      
      // Set cursor pos
      ccX=(gdef.rect.x1+gdef.rect.x2)/2;
      // Integer halves, for example corners 0 and 250 give 125.
      ccY=(gdef.rect.y1+gdef.rect.y2)/2;
        
      // Comps
      k0=gdef.clist.getSize();
      for(k=0;k<k0;k++) {comp=gdef.clist.getItem(k);
          le=comp.le;
          jdr.jdrawComp(null,le,comp,true,false,null); 
          // groupatt keeps these components out of the closest search while they move.
          comp.groupatt=true;
      }
      
      

      // All sigs
      k0=gdef.sigs.getSize();
      for(k=0;k<k0;k++) {
          sig=gdef.sigs.getItem(k);
          jdr.jdrawSignal(null,sig.sigpl.getItem(0),true,null);
          sig.attached=true;
      }
  
      // Disconnect other signals from the group's pins
      k0=gdef.ncsigs.getSize();
      for(k=0;k<k0;k++) {
          sig=gdef.ncsigs.getItem(k);
          // Points of outside signals that lie on the group's pins lose topin, so they stay behind
          // instead of being pulled along.
          updSigPins(sig,gdef.clist,2);
      }
        
  
      gdef.rect.attached=true;
      jcc.jdrawRect(null,gdef.rect,false,null); 

      attachedRect=gdef.rect;
      // From now on newPosition moves the group.
      attachments|=0x100;
    }
    
    /**
     * Drop group at current pos; if duplicate is set, keep the rectangle and leave copies behind
     */   
    public void releaseAttachedGroup(boolean duplicate) {
        // Drops the group at its place. With duplicate set, each component and signal is
        // deep-cloned, the clones are added to the drawing, and the rectangle and bit 0x100 stay,
        // so group_toggle can leave copies and go on.
        int k,k0;
        Comp comp,comp2;
        Signal sig,sig2;
        
        // Only a final drop removes the rectangle.
        if(!duplicate) {
	    // Remove group rect
	    jcc.jdrawRect(null,gdef.rect,true,null); 
	    gdef.rect.attached=false;
	    
            attachedRect=null;
        }
	
	// Components
        k0=gdef.clist.getSize();
	for(k=0;k<k0;k++) {comp=gdef.clist.getItem(k);
            if(duplicate) {
                comp2=comp.cloneDeep();
                // A cloned component gets a new LOC value so names do not repeat.
                assignUniqueLocVal(comp2);
                gdef.clist.addAsElement(k,comp2);
                drwi.clist.addItem(comp2);
            }
            comp.groupatt=false; comp.mmc.valid=false;
	    jdr.jdrawComp(null,comp.le,comp,false,false,null); 
        }
        
	// All signals
        k0=gdef.sigs.getSize();
        for(k=0;k<k0;k++) {
            sig=gdef.sigs.getItem(k);
            if(duplicate) {
                sig2=sig.cloneDeep();
                // The original signal gets the new unique name, while the clone keeps the old one.
                sig.name=this.makeUniqueSigName();
                // Add new and update pin refs
                gdef.sigs.addAsElement(k,sig2);
                siglist.addItem(sig2);
                // The clone's pin points are matched again against the components now in
                // gdef.clist.
                updSigPins(sig2,gdef.clist,1);
            }
            // Each signal is freed and redrawn from its root.
            sig.attached=false;
            jdr.jdrawSignal(null,sig.sigpl.getItem(0),false,null);
        }
    }
    
    
    
    /**
     * Update SignalPoints of a signal with pin connections
     * @param sig The signal
     * @param cl The CompList
     * @param dir 1= connect to pins of cl, 2= disconnect from pins of cl
    */
    public void updSigPins(Signal sig,CompList cl,int dir) {
        // Goes through the points of sig that are on a pin and finds the first component in cl
        // with a pin at the same place. Direction 1 records that component and its 1-based pin
        // number, direction 2 clears topin. Points matching no pin in cl are left as they are.
        SignalPoint sp;
        Comp comp2;
        int l,l0,k,ix;
        boolean b2;
        // The flat list is built only when missing.
        if(sig.flatSigpl==null) sig.buildFlatSigpl();
        l0=sig.flatSigpl.getSize(); 
        for(l=0;l<l0;l++) {sp=sig.flatSigpl.getItem(l);
            // Do we have a point with pin connection?
            if(sp.topin) {
                b2=false;
                for(k=0;k<cl.getSize() && !b2;k++) {
                    comp2=cl.getItem(k);
                    ix=getPinIXforXY(comp2,sp.x,sp.y);
                    if(ix>=0) {
                        // The +1 gives the same 1-based numbering as onPin.
                        if(dir==1) {
                            b2=true;
                            sp.pinnum=ix+1; sp.comp=comp2;
                        }
                        if(dir==2) {
                            b2=true;
                            sp.topin=false;
                        }
                    }
                }
                if(dir==1&&!b2) { System.out.println("No pin found"); }
            }
        }
    }
    

    /** Returns the index of the comp or -1 if not found */
    public int getCompIX(Comp co) {
	// Identity search in clist.
	Comp comp2;
	int i0,i;
	for(i=0,i0=clist.getSize();i < i0;i++) {
	    comp2=clist.getItem(i);
	    if(comp2==co) {return i;}
	}
	return -1;
    }

    // Create a SP at lsp moved towards sp until it is outside rect
    SignalPoint newSpOnBorder(SignalPoint lsp,SignalPoint sp,Rectangle rect) {
        // Makes a new point at lsp and moves it towards sp one snap step at a time, each axis on
        // its own, until it is no longer inside rect. It takes layer and width from whichever of
        // the two points is the child of the other.
        SignalPoint np;
        
        np=makeNewSP(lsp.x,lsp.y);
        // When neither is the other's parent, the current layer and width from makeNewSP stay.
        if(lsp.parent==sp) {
            np.layer=lsp.layer; np.width=lsp.width;}
        if(sp.parent==lsp) {
            np.layer=sp.layer; np.width=sp.width;}
        
        // Each step moves by ccSnapDist, so the point ends on the first step outside rect.
        while(jcc.isWithin(np,rect,false,false)) {
            if(sp.x>lsp.x) {np.x+=ccSnapDist;}
            if(sp.x<lsp.x) {np.x-=ccSnapDist;}
            if(sp.y>lsp.y) {np.y+=ccSnapDist;}
            if(sp.y<lsp.y) {np.y-=ccSnapDist;}
        }
        
        return np;
    }

    /**
     * Move attached group
     * @param dx The DX movement
     * @param dy The DY movement
     */
    public void moveAttachedGroup(int dx,int dy) {
      // Moves components, signals, connecting points and the rectangle of the attached group by
      // dx,dy.
      SignalPoint sp; int l,l0;
      Signal sig; Comp comp;
      // Nothing happens without a valid group.
      if(gdef==null||gdef.valid!=true) {return;}
      
      // Comp
      for(l=0,l0=gdef.clist.getSize();l<l0;l++) {
          // Components are moved without a redraw here.
          comp=gdef.clist.getItem(l); comp.x+=dx; comp.y+=dy;
      }
      
      // Sigs signalpoints
      for(l=0,l0=gdef.sigs.getSize();l<l0;l++) {
          sig=gdef.sigs.getItem(l);
          // Whole signals are moved through Signal.move.
          sig.move(dx,dy);
      }
      
      // Undraw connecting list
      for(l=0,l0=gdef.psplist.getSize();l<l0;l++) {
          sp=gdef.psplist.getItem(l);
          jdr.jdrawSignalPoint(null,sp,true,false,null);
      }

      // Attached SPoints: undraw, move, redraw
      for(l=0,l0=gdef.asplist.getSize();l<l0;l++) {
          sp=gdef.asplist.getItem(l);
          jdr.jdrawSignalPoint(null,sp,true,false,null);
          // Each attached point is undrawn, moved and drawn again on its own.
          sp.x+=dx; sp.y+=dy;
          jdr.jdrawSignalPoint(null,sp,false,false,null);
      }
     
      // Move end-piece of nc signals
      for(l=0,l0=gdef.csplist.getSize();l<l0;l++) {sp=gdef.csplist.getItem(l);
          // These points are moved without a redraw of their own.
          sp.x+=dx; sp.y+=dy;
      }
      
      // Re-draw connecting list
      for(l=0,l0=gdef.psplist.getSize();l<l0;l++) {
          sp=gdef.psplist.getItem(l);
          jdr.jdrawSignalPoint(null,sp,false,false,null);
      }
      
      // Now move rect
      jcc.jdrawRect(null,gdef.rect,true,null);
      // Both corners move, so the rectangle keeps its size.
      gdef.rect.x1+=dx; gdef.rect.x2+=dx;
      gdef.rect.y1+=dy; gdef.rect.y2+=dy;
      jcc.jdrawRect(null,gdef.rect,false,null); 
      
    }

    public void addNewComp(LibEntry le) {
          Comp comp;

	  beforeAttach(); // the no-connect marks are rebuilt on the drop, with this comp's pins
	  // The new component starts with empty local pins and properties, rotation 1 and layer 0,
	  // placed at the cursor and attached, with no signal points following it.
	  comp=new Comp();

          comp.lpl=new LocalPinList();
          comp.props=new PropertyList();
          comp.name=le.name;
	  attachments|=1;
	  comp.attached=true;
          
	  comp.le=le;
	  comp.rotation=1;
	  comp.layer=0;
	  comp.x=ccX;
	  comp.y=ccY;
	  // The component joins clist before assignUniqueLocVal, so it is part of the drawing it is
	  // numbered against.
	  clist.addItem(comp);
          assignUniqueLocVal(comp);

	  attComp=comp;
	  // A new empty list keeps rotateAttachedComp from refusing the rotation.
	  attCompSPL=new SignalPointList();
        
	  jdr.jdrawComp(null,le,comp,false,false,null); 
          
    }
    
    /**
     * Writes a new LOC value into the property named by cstr[54]. An existing local one gets the
     * text; otherwise the global one is deep-cloned or a default made, given the text and added to
     * the component. When buildNewLocVal returns null nothing changes.
     */
    public void assignUniqueLocVal(Comp comp) {
          String label;
          Property prop1,prop2;
          label=drwi.buildNewLocVal(comp);
          if(label!=null) {
              prop1=drwi.getLocalCompPropByName(comp,this.cstr[54]);
              if(prop1!=null) {
                  prop1.ft.text=label;
              }
              else {
                  // The library version is cloned, so its own text is left unchanged.
                  prop1=drwi.getGlobalCompPropByName(comp,this.cstr[54]);
                  if(prop1!=null) prop2=prop1.cloneDeep();
                  else prop2=createDefProperty();
                  prop2.ft.text=label;
                  comp.props.addItem(prop2);
              }
          }
    }
        
  /**
   * Rotates every component marked attached and stops at the first one that reports an error,
   * returning that error; 0 means all were rotated.
   */
  public int rotateAttachedComps(int rot) {
      Comp comp;
      int k0,k,ix;
      k0=clist.getSize();
      for(k=0;k<k0;k++) {comp=clist.getItem(k);
	if(comp.attached) {
	    ix=rotateAttachedComp(comp,rot);
	    if(ix!=0) {
		System.out.println("Could not move comp, error: "+ix);
		return ix;
	    }
	}
    }
    return 0;
  }

    /**
     * Undraws comp, moves its origin by dx,dy and draws it again; returns 1 for null and 0
     * otherwise.
     */
    public int moveAttachedComp(Comp comp,int dx,int dy) {
    LibEntry le;
    
    if(comp==null) return 1;
    le=comp.le;
    
    // Redraw comp
    jdr.jdrawComp(null,le,comp,true,false,null);   
    
    comp.x+=dx; comp.y+=dy;
    
    // Redraw comp
    jdr.jdrawComp(null,le,comp,false,false,null); 

    return 0;
}

    /**
     * Turns comp by rot steps and turns its local property offsets with it. Refused with 1 while
     * signal points are attached to its pins.
     */
    public int rotateAttachedComp(Comp comp,int rot) {
    int ix;
    Point p1,p2;
    LibEntry le;

    if(attCompSPL.getSize() != 0) {
        // Must detach all pins
        parent_jcm.showErrTxt(586); return 1;
    }

        le=comp.le;
        
        // Keeps the result at 8 or below, for example rotation 7 and rot 3 make rot -5 and the new
        // rotation 2.
        while(comp.rotation+rot>8) {rot-=8;}

        // Redraw comp
        jdr.jdrawComp(null,le,comp,true,false,null); 

        // Change PROPS offsets of comp
        Property ppr;
        for(ix=0;ix<comp.props.getSize();ix++) {ppr=comp.props.getItem(ix);
            // rotate props offsets of comp
            p1=jdr.jinvRotateRel(comp.rotation,ppr.x,ppr.y);
            // Each offset is first turned back by the old rotation and then turned by the new one,
            // so the property keeps its place on the component.
            p2=jdr.jrotateRel(comp.rotation+rot,p1.x,p1.y);
            ppr.x=p2.x; ppr.y=p2.y;
        }
        comp.rotation+=rot;
        
	// Redraw comp
	jdr.jdrawComp(null,le,comp,false,false,null); 
        
    return 0;
  }
	/**
	   * Attach the closest component to the cursor
	   @param attachPins true: signal points on the pins move along, false: they get disconnected
*/
    public void attach_comp(boolean attachPins) {

	// Picks up the closest component. With attachPins, the signal points on its pins are attached
	// and collected in attCompSPL so they follow; otherwise they are cut from the pins and stay
	// behind.
	SignalPoint sp;
	Comp comp; LibEntry le;
	PinDesc pd; Point p;
	
	int j0,ix;
      
	// Nothing else can be attached at the same time.
	if(sAlreadyAttached()) return;
	if(closestComponent==null) {
	    parent_jcm.showErrTxt(531);
	    return;
	}
	
	beforeAttach();
	jcc.undrawCursors();
      
	comp=closestComponent;
	le=comp.le;
        
	jdr.jdrawComp(null,le,comp,true,false,null); 
      
	attComp=comp;
	attCompSPL=new SignalPointList();
	attachments|=1;
	comp.attached=true;
	
	// Every pin is tested at its rotated absolute position.
	for(j0=le.pdescs.getSize(),ix=0;ix<j0;ix++) {
	    pd=le.pdescs.getItem(ix);
	    p=jcc.jrotateRel(comp.rotation,pd.x,pd.y);
	    sp=onSignalPoint(comp.x+p.x,comp.y+p.y);
	    if(sp!=null) {
		// Only points marked as on a pin are affected; a point that just lies there is left alone.
		if(sp.topin) {
		    if(attachPins) {
			attachSP(sp);
			attCompSPL.addItem(sp);
		    }
		    else {
			sp.topin=false;
		    }
		}
	    }	} // for pindes    
	
	jdr.jdrawComp(null,le,comp,false,false,null); 
	// The cursor goes to the component origin, and the zero move places the mouse pointer there.
	ccX=comp.x; ccY=comp.y;
	newPosition(0,0,true);        
    }
        
    /**
     * Drop comp at current pos
     */   
    public void releaseAttachedComp(Comp comp) {
        // Drops comp at its place, marks its extent for remeasuring, and connects any unconnected
        // signal point lying exactly on one of its pins, showing one message when at least one was
        // connected.
        SignalPoint sp;
        LibEntry le;
        PinDesc pd; Point p;
        int ix,j0;
        boolean connected=false;

        le=comp.le;
        jdr.jdrawComp(null,le,comp,true,false,null); 
              
        comp.attached=false;
        comp.mmc.valid=false;
        
        jdr.jdrawComp(null,le,comp,false,false,null); 

        // Connect signal points lying on the pins
        for(j0=le.pdescs.getSize(),ix=0;ix<j0;ix++) {
            pd=le.pdescs.getItem(ix);
            p=jcc.jrotateRel(comp.rotation,pd.x,pd.y);
            sp=onSignalPoint(comp.x+p.x,comp.y+p.y);
            // Points already on a pin keep their existing link.
            if(sp!=null) if(!sp.topin) {
                sp.topin=true;
                sp.comp=comp;
                sp.pinnum=1+ix;
                connected=true;
            }
        }
        if(connected) parent_jcm.showErrTxt(613);
    }

    /**
     * Releases every attached object, bit by bit in a fixed order, then restores the normal grid
     * and snaps the cursor, which also moves the mouse pointer. Last the no-connect marks are
     * rebuilt.
     */
    public void drop_attachment() {
      int i0,k;
      SignalPoint sp;
        
	// The component is dropped before its pin points, so handleConnectToPin in releaseAttachedSP
	// finds it at its final place.
	if((attachments&1)!=0) { 
            releaseAttachedComp(attComp); 
            
            i0=attCompSPL.getSize();          
            for(k=0;k<i0;k++) {sp=attCompSPL.getItem(k);
                releaseAttachedSP(sp);
	    }
            attachments&=~1;
	 }
	// releaseDrawSPs clears bit 4 itself.
	if((attachments&4)!=0) { 
            releaseDrawSPs();
        }
        
       	if((attachments&2)!=0) {
	    releaseAttachedSP(attSP);	    
            attachments&=~2;
	}
	if((attachments&0x20)!=0) {
	    releaseAttachedProp();
            attachments&=~0x20;
	}
	if((attachments&0x40)!=0) {
	    releaseAttachedSPText();
            attachments&=~0x40;
	}

	if((attachments&0x80)!=0) {
	    endGroupDefine();
            attachments&=~0x80;
	}

	if((attachments&0x100)!=0) {
	    releaseAttachedGroup(false);
            attachments&=~0x100;
	}
       
        // The snap moves the cursor back onto the normal grid after a fine-grid move.
        setNormalGrid();
        snap_to_grid();
        
        afterRelease();
    }

    /**
     * Drop the signal being drawn and join it to a signal at its end point
     */
    public void releaseDrawSPs() {
        // Fixes the drawn chain, tidies the signal, and joins the free end to another signal when
        // it ends on one of its horizontal or vertical segments; that other signal's tree is taken
        // into this one and its entry in siglist removed.
        SignalPoint sp,rootSP,sp2;
        Signal sig;
        boolean done;

        sp=drawSP;
        rootSP=getRootSP(sp);
        done=false;
        // Every point still marked attdraw is drawn again as fixed, from drawSP up.
        while(!done & sp.attdraw) {
            jdr.jdrawSignalPoint(null,sp,true,false,null);
            sp.attdraw=false;
            jdr.jdrawSignalPoint(null,sp,false,false,null);
            if(sp.parent==null) {done=true;}
            else {sp=sp.parent;}
        }
        sig=getSignal(rootSP);
        sig.hasAttSP=false;
        sig.flatSigpl=null;
        attachments&=~4;

        sp=drawSP;
        // Removing redundant points may leave drawSP without a parent; then nothing is joined.
        deleteRedunSPs(rootSP);
        if(sp.parent==null) {
            System.out.println("Got cleaned");
            return;
        }
        // The end may have landed on a pin.
        handleConnectToPin(sp);

        if((sp2=findSignalPointXY(sp.x,sp.y,sp)) != null) {
            // Ending on its own signal is refused with a message, and no join is made.
            if(sameSignal(sp,sp2)) {
                parent_jcm.showErrTxt(996);
            }
            else if(sp.x==sp2.x && sp.y==sp2.y) {
                // On the other segment's child end: that end becomes the root of its tree, hangs
                // under drawSP, and the now doubled drawSP is removed.
                convRootSP(sp2);
                sp2.parent=sp;
                sp.spl.addItem(sp2);
                deleteMidSP(sp);
                parent_jcm.showErrTxt(614);
            }
            else if(sp.x==sp2.parent.x && sp.y==sp2.parent.y) {
                // On the other segment's parent end the same is done with that parent.
                convRootSP(sp2.parent);
                sp2.parent.parent=sp;
                sp.spl.addItem(sp2.parent);
                deleteMidSP(sp);
                parent_jcm.showErrTxt(614);
            }
            else {
                // Split the other segment at sp
                convRootSP(sp2.parent);
                // Inside the other segment, both its ends become children of drawSP, which splits
                // the segment at drawSP.
                sp.spl.addItem(sp2);
                sp.spl.addItem(sp2.parent);
                deleteSPfmSPL(sp2,sp2.parent.spl);
                sp2.parent.parent=sp;
                sp2.parent=sp;
                parent_jcm.showErrTxt(615);
            }
            // The joined signal's flat list is stale after the change.
            getSignal(sp2).flatSigpl=null;
        }
    }

    /**
     * Makes sp the root of its tree and removes its signal from the signal list
     */
    public void convRootSP(SignalPoint sp) {
        // Turns the parent links along the path from sp to the root around, so sp becomes the
        // root, and then removes the signal that had the old root. Trace with root R, A, sp: the
        // result is sp, A, R.
        boolean done;
        SignalPoint next,prev,cur,rootSP;
        done=false;
        next=null; prev=null;
        cur=sp;
        // The old root is found before the links change, since afterwards sp has no parent.
        rootSP=getRootSP(sp);
        while(!done) {
            if(cur.parent!=null) {
                cur.spl.addItem(cur.parent);
                next=cur.parent;
                deleteSPfmSPL(cur,next.spl);
            }
            else {done=true;}
            // Each point gets the previous one as parent; the first, sp, gets null.
            cur.parent=prev;
            prev=cur;
            cur=next;
        }
        // The tree now has to be hung under another point by the caller, or it belongs to no
        // signal.
        deleteSignal(rootSP);
    }

    public void deleteSignal(SignalPoint sp) {
        int i,i0;
        i0=siglist.getSize();
        for(i=0;i<i0;i++) {
            // Identity of sigpl entry 0; only the first match is removed.
            if(siglist.getItem(i).sigpl.getItem(0)==sp) {
                siglist.delItem(i);
                i=i0;
            }
        }
    }

    /**
     * Removes points in the middle of straight lines and double points
     */
    public void deleteRedunSPs(SignalPoint sp) {
        // Tidies a signal: removes points in the middle of straight lines, removes doubled points,
        // and moves a root with more than one branch down until it has one. The flat list is
        // rebuilt after each change and the scan starts again.
        int i,i0;
        SignalPoint sp2,sp3;
        Signal sig;

        sig=getSignal(sp);
        // The flat list is always rebuilt here, since callers have just changed the tree.
        sig.buildFlatSigpl();
        i0=sig.flatSigpl.getSize();
        for(i=0;i<i0;i++) {
            sp2=sig.flatSigpl.getItem(i);
            // Only a point with a parent and exactly one child can be a middle point.
            if(sp2.parent!=null && sp2.spl.getSize()==1) {
                sp3=sp2.spl.getItem(0);
                // Removed when it lies on its child, or on a straight vertical or horizontal line
                // with parent and child, for example 0,0 then 0,100 then 0,300.
                if(sp2.x==sp3.x && sp2.y==sp3.y || sp2.x==sp3.x && sp2.x==sp2.parent.x
                        || sp2.y==sp3.y && sp2.y==sp2.parent.y) {
                    deleteMidSP(sp2);
                    sig.buildFlatSigpl();
                    // i is set to 0, and continue then moves it on to 1. Entry 0 (the root) is
                    // checked again only by the root branch below.
                    i=0;
                    i0=sig.flatSigpl.getSize();
                    System.out.println("Deleted at x: "+sp2.x+", y: "+sp2.y);
                    continue;
                }
            }
            // A point on the same spot as its parent is dropped, its children going to the parent.
            if(sp2.parent!=null && sp2.x==sp2.parent.x && sp2.y==sp2.parent.y) {
                deleteMidSP(sp2);
                sig.buildFlatSigpl();
                i=0;
                i0=sig.flatSigpl.getSize();
                System.out.println("Deleted double point at x: "+sp2.x+", y: "+sp2.y);
            }
            else if(sp2.parent==null && sp2.spl.getSize()>1) {
                // Move the root down until it has one branch only
                while(sp2.spl.getSize()>1) {
                    // The first child becomes the new root each round; the old root keeps its
                    // other children below it.
                    sp3=sp2.spl.getItem(0);
                    sp2.spl.delItem(0);
                    sp2.parent=sp3;
                    sp3.spl.addItem(sp2);
                    sp2=sp3;
                }
                sp2.parent=null;
                // The signal is kept by its root, so sigpl now holds only the new root.
                sig.sigpl.clear();
                sig.sigpl.addItem(sp2);
                i=0;
                System.out.println("Left root at x: "+sp2.x+", y: "+sp2.y);
            }
            else if(sp2.x==-1440 && sp2.y==-1440) {
                // At this fixed coordinate only diagnostics are printed; nothing is changed.
                System.out.print("Selected SP has: "+sp2.spl.getSize()+" children, ");
                if(sp2.parent==null) {
                    System.out.println("it is root");
                }
                else {
                    System.out.print("its parent is at x: "+sp2.parent.x+", y: "+sp2.parent.y);
                    if(sp2.parent.parent==null) {
                        System.out.println(", and is root");
                    }
                    else {
                        System.out.println(", and is not root");
                    }
                }
            }
        }
    }

    /**
     * Removes sp from the tree, its children go to its parent
     */
    public void deleteMidSP(SignalPoint sp) {
        // Takes sp out of its parent's list and hangs every child of sp under that parent. sp
        // needs a parent, and its own child list is left as it was.
        int i,i0;
        SignalPoint sp2;
        deleteSPfmSPL(sp,sp.parent.spl);
        i0=sp.spl.getSize();
        // The child count is read before the loop, since only the parent's list grows.
        for(i=0;i<i0;i++) {
            sp2=sp.spl.getItem(i);
            sp.parent.spl.addItem(sp2);
            sp2.parent=sp.parent;
        }
    }
    
  public SignalPoint getRootSP(SignalPoint sp) {
    // Follows parent links up to the top point.
    while(sp.parent != null) {
      sp=sp.parent;
    }
    return sp;
  }
  
    public void invalFlatSPL(SignalPoint sp) {
        Signal s;
        s=getSignal(sp);
        // A point of no listed signal is ignored.
        if(s!=null) s.flatSigpl=null;
    }

    /**
     * Removes sp from the list spl.
     @returns true, if sp was really deleted, otherwise false!
     */
  public boolean deleteSPfmSPL(SignalPoint sp, SignalPointList spl) {
    // Removes the first entry in spl that is sp itself; returns false and prints a note when sp is
    // not there.
    int j0,j;
    SignalPoint sp2;
    
    j0=spl.getSize();
    for(j=0;j<j0;j++) {
      sp2=spl.getItem(j); 
      if(sp2==sp) {
	// The no-connect marks are cleared before the tree changes and rebuilt after.
	beforeAttach();
        spl.delItem(j);
        // The signal is found through sp's own parent links, which callers change only after this
        // call.
        invalFlatSPL(sp);
	afterRelease();
        return true;
      }
    } // for spl
    System.out.println("Could not delete SP!!!");
    return false;
  }

  /**
  Finds out, if these two SignalPoints are of the same signal */
  public boolean sameSignal(SignalPoint sp1,SignalPoint sp2) {
    // Two points belong to the same signal exactly when their roots are the same object.
    while(sp1.parent != null) {
      sp1=sp1.parent;
    }
    while(sp2.parent != null) {
      sp2=sp2.parent;
    }
    if(sp1==sp2) return true;
    else return false;
  }
  ///// HDL

    public void HWCompile(int fmt) {
	// Runs the hardware compiler on a design chosen by the user. Format 10 is run as 1, and format
	// 2 first asks for a BOM preference. Unsaved changes are saved first.
	HWCompiler hwc;
        String fn;
        
        // Only a drawing with a file name is saved; save_drawing returns for an unnamed one.
        if(edited) save_drawing();
	
        fn=getUserString("Design file(s) (@project, [current]): ",null,null);
        // An empty answer uses the current file name; with no name at all the call ends with an
        // error.
        if(fn==null || fn.length()==0) fn=this.fileName;
        if(fn==null || fn.length()==0) {parent_jcm.showErrTxt(408); return;}

        // simple_net passes 10, which is run as format 1.
        if(fmt==10) fmt=1;

	hwc=new HWCompiler(parent_jcm.gconfig,fn,this,parent_jcm);

        // BOM: Get bomPref
        if(fmt==2) {
            int testnum,i,i0;
            String ol,ans;
            
            i0=parent_jcm.gconfig.BOMprefs.getSize();
            // Format 2 cannot run without a BOM preference.
            if(i0==0) {System.out.println("No BOMpref - aborting"); return; }
            
            testnum=0;
            // With one preference index 0 is used; with more, the prompt repeats until a number in
            // range is entered, for example "Select Format [0=A, 1=B]: " accepts 0 or 1.
            if(i0>1) {
                ol="Select Format [";
                for(i=0;i<i0;i++) {
                    if(i!=0) ol=ol+", ";
                    ol=ol+i+"=";
                    BOMpref bo=parent_jcm.gconfig.BOMprefs.getItem(i);
                    ol=ol+bo.name;
                }
                ol=ol+"]";
                ol+=": ";

                do {
                    ans=getUserString(ol,null,null);
                    try {
                        // Text that is not a number counts as -1 and asks again.
                        testnum=Integer.parseInt(ans);
                    }
                    catch(NumberFormatException e) {testnum=-1;}
                }
                while(testnum<0 || testnum>=i0);
            }
                
            hwc.bp=parent_jcm.gconfig.BOMprefs.getItem(testnum);
        }
        
	// A nonzero result of getFiles ends the run.
	if(hwc.getFiles()!=0) return;
        
        fn=getUserString("Output ("+hwc.getExtensions(fmt)+") filenames ["+hwc.cleanName+"]: ",null,hwc.cleanName);
        // A given output name replaces cleanName, its extension set through setFileExtension with
        // "none".
        if(fn!=null && fn.length()!=0) hwc.cleanName=miscRoutines.setFileExtension(fn,"none");
        
        parent_jcm.startListWin();
        
	// A nonzero compile result reports the counts; the error figure adds fatals to errors.
	if(hwc.compile(fmt)!=0) {        
	    String ol; ol="";
	    if(hwc.warnings>0) ol=ol+" Warnings: "+hwc.warnings;
	    if(hwc.errors>0) ol=ol+" Errors: "+(hwc.errors+hwc.fatals);
	    if(hwc.fatals>0) ol=ol+" ("+hwc.fatals+") ";
            
            ol+=", show listing file? (y/n): ";
            getUserChar(ol,null);
	}
	else parent_jcm.showErrTxt(601);
        
        parent_jcm.allowListWinClose();       
    }
    
  /**
   * Deletes the closest component: signal points on its pins lose their pin link, the component
   * leaves clist, and the closest objects are searched again.
   */
  public void delete_comp() {
    Comp comp; LibEntry le;
    PinDesc pd; Point p;
    SignalPoint sp;
    int j,j0;
    
    if(closestComponent==null) {
      parent_jcm.showErrTxt(531);
      return;      
    }
    
    comp=closestComponent;
    le=comp.le;
    
    // The component is undrawn before it leaves the list.
    jdr.jdrawComp(null,le,comp,true,false,null); 
    
    // Disconnect signal points on the pins
    j0=le.pdescs.getSize();
    for(j=0;j<j0;j++) {
      pd=le.pdescs.getItem(j);
      p=jcc.jrotateRel(comp.rotation,pd.x,pd.y);
      // Only the first point found on each pin is unlinked.
      sp=onSignalPoint(comp.x+p.x,comp.y+p.y);
      if(sp!=null) {
        sp.topin=false;
      }
    }
    
    // Now delete the Comp
    j0=clist.getSize();
    // Identity search; the loop ends after the first removal.
    for(j=0;j<j0;j++) {
        if(comp==clist.getItem(j)) {
            clist.delItem(j);j=j0;
        }
    }          
    findClosestObjects(ccX,ccY,false);
    jcc.drawCursors(null);
  }
  
    /**
     * With a component attached it is dropped and a fresh one of the same library entry attached;
     * other attachments are refused. Otherwise a name is asked and every library entry with
     * exactly that name, in every library, is passed to addNewComp.
     */
    public void comp_load() {
	LibEntry le;
	int sz,sz2,nr; String org;
	if(attachments != 0) {
          if((attachments&1)!=0) {
            // Simply re-read current comp
            le=attComp.le; 
            // The dropped one stays in the drawing where it is.
            drop_attachment();
            addNewComp(le);
          }
          else {
            parent_jcm.showErrTxt(545);   
          }	 
	}
	else {nr=0;
	    le=null;
            
                    org=getUserString(this.cstr[107],null,null);
                    if(org==null || org.length()==0) return;
                    sz=lflist.getSize();
                    for(int i=0;i<sz;i++) {
                        LibFile lf=lflist.getItem(i);
                        sz2=lf.lelist.getSize();
                        for(int j=0;j<sz2;j++) {
                            le=lf.lelist.getItem(j);
                            // The match is exact and case-sensitive.
                            if(le.name.compareTo(org)==0) {
                                addNewComp(le);
                                nr=1;
                            }
                        }
                    }
                
	    // With no match the name is passed into the error text.
	    if(nr==0) {
		parent_jcm.setLeArg(1,org);
                parent_jcm.showErrTxt(554);
	    }
	}    
    }

    
  
  public void move_closest_point() {
    SignalPoint sp;
      if((closestSignalPoint != null)) {
	sp=closestSignalPoint;
	// Moves the cursor onto the closest signal point and the mouse pointer with it.
	newPosition(sp.x-ccX,sp.y-ccY,true);
      }
    else{parent_jcm.showErrTxt(530);}  
  }
  
    public void read_lib_system() {
	LibFile lf;
        String org;
        
        // Read filename
        org=getUserString(this.cstr[101],null,null);
        if(org==null || org.length()==0) return;
        
        // The new library is added after the local one at index 0.
        lf=readLibFile(org,lflist,libPathList,false);
        if(lf!=null) {
            lflist.addItem(lf);
            parent_jcm.showErrTxt(601);
        }
    }
    
    public void read_drawing() {
        int ok;
        String org;
         
        org=getUserString(parent_jcm.gconfig.string_constants[103],null,null);
        if(org==null || org.length()==0) return;
      
      // The result of read is shown as success only when it is 1.
      ok=read(org);
      if(ok==1) {
          parent_jcm.updateWindowTitle();
	  parent_jcm.showErrTxt(601);
          draw_info|=2;
          jcc.repaint();
          parent_jcm.showErrTxt(601);
      }
      else {parent_jcm.showErrTxt(639); }   
    }

    public void write_drawing() {
	int ok;
        String org;

        // The extent is measured first, since the writer reads it.
        updateMinMaxCoords();

        org=cstr[104];
        // The current file name is offered as the default.
        org=getUserString(org,null,fileName);
        if(org==null || org.length()==0) return;
      
      ok=drwi.writeDwg(this,org);
      parent_jcm.updateWindowTitle();
      if(ok==1) {parent_jcm.showErrTxt(601);}
      else {parent_jcm.showErrTxt(300); }      
    }

    
    public void write_lib() {
        LibFile lf; LibEntry le; int i,sz;
        jCadFileOpener jcfo;
        jCadWriteRoutines jcrr;
        
	String org;
        // Only the local library at index 0 is written, and an empty one is refused.
        lf=lflist.getItem(0);
	sz=lf.lelist.getSize();
	if(sz == 0) {parent_jcm.showErrTxt(756); return;}
      
        org=cstr[102];
        org=getUserString(org,null,null);
        if(org==null || org.length()==0) return;

        jcfo=new jCadFileOpener();
        jcrr=new jCadWriteRoutines();
        
        // The stream is closed at the end of the block, also on an error.
        try (DataOutputStream dos=jcfo.writeOpen(org,cstr[24])) {
            for(i=0;i<sz;i++) {
                le=lf.lelist.getItem(i);
                jcrr.writeLibEntry(dos,le);
            }
        }
        catch(IOException e) {parent_jcm.showErrTxt(330); return; }      
        parent_jcm.showErrTxt(601);      
    }
    
    public void group_define() {
        // A group cannot be defined while anything is attached.
        if(sAlreadyAttached()) return;
        attachGroupDef();
    }
    
    public void group_attach() {
	if(sAlreadyAttached()) return;
	attachGroup();
    }

    public void reduce_grid() {
      int px,py;
      // The fine grid is offered only while a signal text or a property is attached.
      if(attSPT==null && attachedProperty==null) {
	parent_jcm.showErrTxt(544);
	return;
      }
      
      // Switches between the normal and fine snap; going back to normal also moves the cursor onto
      // the nearest normal grid point.
      if(ccSnapDist==ccSnapDistNorm) {ccSnapDist=ccSnapDistAlt;parent_jcm.showErrTxt(605);}
      else {ccSnapDist=ccSnapDistNorm;px=getGridCoord(ccX); py=getGridCoord(ccY);parent_jcm.showErrTxt(606);
	    newPosition(px-ccX,py-ccY,true);
      }    
    }

    public void add_text() {
	int x0,y0;
	SignalPoint sp;
	String org;
	// The cursor position is kept before the prompt and becomes the place of a new text.
	x0=ccX; y0=ccY;

        org=null;
        
        sp=closestSignalPoint; 
        
        if(sp==null) {
            parent_jcm.showErrTxt(530); 
	    return;
        }

        // An existing text is offered as the default.
        if(sp.hastext) org=sp.text.text;
        
        org=getUserString(this.cstr[108],null,org);
        
      
	parent_jcm.canvas.undrawCursors();
	
        jcc.setPaint(null);
        
        // An existing text is erased before it is changed or removed.
        if(sp.hastext) {
            jdr.jdrawFText(null,sp.text,sp.tx,sp.ty,0,true,null);
        }
        
	// An empty answer removes the text from the point.
	if(org == null || org.length() == 0) {
            sp.atttext=false;
	    sp.hastext=false;
	}
	else {
	    // A new text starts at the saved cursor position; an existing one keeps its place.
	    if(!sp.hastext) {
              sp.text=new FText(this,org);
              sp.hastext=true;
              sp.tx=x0; sp.ty=y0;
	    }    

            sp.text.text=org;  // Add new/modify text
            
            jcc.setPaint(null);
            jdr.jdrawFText(null,sp.text,sp.tx,sp.ty,0,false,null);
	}      
    }
    
    public void prop_create() {
        Comp comp;
        String org1;String org2;
        Property prop;
        if(closestComponent==null) {
            parent_jcm.showErrTxt(531);
            return;      
        }
        comp=closestComponent;
        org1=getUserString(this.cstr[105],null,null);
        if(org1==null || org1.length()==0) return;
        org2=getUserString(this.cstr[106],null,null);
        if(org2==null || org2.length()==0) return;
        
        // A new property with the entered name and value is added locally and attached straight
        // away.
        prop=createDefProperty();
        prop.name=org1;
        prop.ft.text=org2;
        comp.props.addItem(prop);
        attachProp(prop,comp);
    }

    public void prop_attach() {
       Comp comp; Property prop; String org2;
       // Nothing else can be attached at the same time.
       if(sAlreadyAttached()) return;

        if(closestComponent==null) {
            parent_jcm.showErrTxt(783);
            return;      
        }
        comp=closestComponent;

        org2=getUserString(this.cstr[105],null,null);
        if(org2==null || org2.length()==0) return;
        
        // Search in local properties
        // A local property is used as it is. A library property is first copied into the
        // component, so attaching it never changes the library entry.
        prop=propByName(org2,comp.props);

        if(prop==null) {
        // Only when the component has no local property of that name is the library one looked up.
        prop=propByName(org2,comp.le.props);
                
            if(prop==null) {
                parent_jcm.setLeArg(1,org2);
                parent_jcm.showErrTxt(535);
                return;
            }
            else {
                prop=copyProperty(prop);
                comp.props.addItem(prop);
            }
        }
        attachProp(prop,comp);
    }
    
  public void find_next() {
      Comp co;
    // Steps through the results of prop_find; only components move the cursor.
    if(!drwi.searchObjs.moreItems()) {
      parent_jcm.showErrTxt(621);
      return;
    }
    Object o; o=drwi.searchObjs.getNext();
    // Compare class
    if(o instanceof Comp) {
        co=(Comp)o;
        newPosition(co.x-ccX,co.y-ccY,true);
    } 
  }

  public void prop_find() {
      String org1; String org2;
      Comp comp;
      Property prop2;
        // Both prompts are asked before either answer is checked.
        org1=getUserString(this.cstr[105],null,null);
        org2=getUserString(this.cstr[106],null,null);
        if(org1==null || org1.length()==0) return;
        if(org2==null || org2.length()==0) return;

      // Search through components
      drwi.searchObjs.clear();
 
      // The results replace the earlier search in drwi.searchObjs; find_next then steps through
      // them.
      for(int j=0;j<drwi.clist.getSize();j++) {
        comp=drwi.clist.getItem(j);
          prop2=drwi.getEffCompPropByName(comp,org1);
          // The value is compared through stringMatches, with the flag set to false.
          if(prop2 != null && parent_jcm.stringMatches(org2,prop2.ft.text,false)) {
              drwi.searchObjs.addItem(comp);
          }
        }
      
      parent_jcm.setLeArg(1,""+drwi.searchObjs.size);
      parent_jcm.showErrTxt(622);
      return;
  } 
  
  /*******************************************************
  Dispatch using second key */

public void f2_dispatch() {
    // Asks for a second key; only P is mapped, anything else shows an error.
    int pr2;
    char key2;
    
    // Get keyvalue
    key2=Character.toUpperCase(getUserChar("Comp[P]prop",null));
    
    if(key2=='P') {
        pr2=330;
    }
    else {
        pr2=-1;
    }
    
    if(pr2!=-1) parent_jcm.do_command(pr2);
    else {
      parent_jcm.showErrTxt(639);
    }
}

  
/**
 * The step is multiplier times the snap distance; up is negative y.
 */
public void cursor_up() {newPosition(0,-multiplier*ccSnapDist,true);}
public void cursor_down() {newPosition(0,multiplier*ccSnapDist,true);}
public void cursor_left() {newPosition(-multiplier*ccSnapDist,0,true);}
public void cursor_right() {newPosition(multiplier*ccSnapDist,0,true);}

public void snap_to_grid() {int ix,iy;
            // Moves the cursor onto the nearest grid point of each axis.
            ix=getGridCoord(ccX);
            iy=getGridCoord(ccY);
            newPosition(ix-ccX,iy-ccY,true);
}

public void net_display_none() {
    int i;
    // Does nothing without a net list, otherwise hides every net and repaints.
    if(rnlist==null) return;
    for(i=0;i<rnlist.getSize();i++) {
        rnlist.getItem(i).visible=false;
    }
    repaint_canvas();
}

public void net_display_all() {
    int i;
    if(rnlist==null) return;
    for(i=0;i<rnlist.getSize();i++) {
        rnlist.getItem(i).visible=true;
    }
    repaint_canvas();
}


public void move_abs() {
    Point p;
    // A null point means no valid answer, and the cursor stays.
    p=getUserPoint();
    if(p==null) {
        parent_jcm.showErrTxt(747);
        return;
    }
    newPosition(p.x-ccX,p.y-ccY,true);
}

public void move_rel() {
    Point p; int px,py;
            // The entered point is added to the position held before the prompt.
            px=ccX; py=ccY;
    p=getUserPoint();
    if(p==null) {
        parent_jcm.showErrTxt(747);
	return;
    }
    newPosition(p.x+px-ccX,p.y+py-ccY,true);
}


// Attach closest SP, Comp or Prop
public void attach_closest() {
    int i;
    // Nothing new can be picked up while something is attached.
    if(sAlreadyAttached()) return;
    
    // The search is run here with cancheck set, so the result is current for this cursor position.
    findClosestObjects(ccX,ccY,true);
    
    // Search for the closest attachable object
    i=10000;
    // The smallest of the four distances is taken, starting from 10000.
    if(closestSignalPoint!=null && cspdist<i) {i=cspdist;}
    if(closestSigText!=null && cstdist<i) {i=cstdist;}
    if(closestComponent!=null && ccdist<i) {i=ccdist;}
    if(closestProperty!=null && cprdist<i) {i=cprdist;}
    
    // Exclude attaching to very far away objects
    if(i>200) {
        // Nothing is attached when even the nearest object is more than 200 away.
        parent_jcm.showErrTxt(816);return;
    }
    
    // On equal distances the order is signal text, property, signal point, component; for example
    // a point and a property both at 50 attach the property.
    if(closestSigText!=null && cstdist==i) {attachSPText(closestSigText);}
    else if(closestProperty!=null && cprdist==i) {attachProp(closestProperty,closestPropertyComp);}
    else if(closestSignalPoint != null && cspdist == i) {attach_point();}
    else if(closestComponent != null && ccdist == i) {attach_comp(true);}
}
  
public void save_drawing() {
  int ok;

  // Check if filename is set
  if(fileName==null || fileName.length()==0) {
    // A drawing without a file name is not saved.
    System.out.println("Cannot save un-named drawing");
    return;
  }
  
  updateMinMaxCoords(); // For writing REGS
  // The drawing is written first; on failure nothing else is written.
  ok=drwi.writeDwg(this,fileName);
  if(ok==1) {
    parent_jcm.showErrTxt(601);}
  else {parent_jcm.showErrTxt(300); return; }

  // Write wdp
  WDPinfo wdpi; wdpi=new WDPinfo(parent_jcm.gconfig);
  // A WDP file is built from drwi and written next to the drawing.
  wdpi.fillFmDwg(drwi);
  wdpi.writeWDPFile(fileName);

  // write PLT
  jCadWritePltRoutines jcwpr; jcwpr=new jCadWritePltRoutines();
  // A PLT write error ends the call with edited still set.
  try {jcwpr.writePlt(this,parent_jcm.gconfig,parent_jcm,fileName);}
  catch(IOException e) {System.err.println("WritePlt: "+e); return; }

  // The drawing counts as saved only after all three files were written.
  edited=false;
  parent_jcm.showErrTxt(601);
}
  
  public void group_toggle() {
    // Only while a group is attached; it leaves copies and keeps the group on the cursor.
    if((attachments&0x100) == 0) {
      parent_jcm.showErrTxt(578);
      return;
    }
    releaseAttachedGroup(true);
  }  

  public void w_intermediate() {
      String prompt; char key2;
      
      // Nothing else can be attached at the same time.
      if(sAlreadyAttached()) return;
      
      prompt="Attach text: [C]omponentProp [S]ignal";
      key2=Character.toUpperCase(getUserChar(prompt,null));
      
      if(key2=='C') {
          parent_jcm.do_command(324); 
      }
      else if(key2=='S') {
          parent_jcm.do_command(322); 
      }
  }  

  /**
   * Format 10 is turned into 1 by HWCompile.
   */
  public void simple_net() {HWCompile(10);}  
  public void simple_bom() {HWCompile(2);}  

    public void simple_print() {
        updateMinMaxCoords();
        
        // The page setup dialog is shown first when no format was chosen yet.
        if(parent_jcm.lastPageFmt==null) print_page_setup();

        jcPagePrinter jcpp;
        jcpp=new jcPagePrinter(this);
        PrinterJob pj;
        pj=PrinterJob.getPrinterJob();
        // The flag is set while the dialog is open and cleared afterwards.
        parent_jcm.stdKbdDialogOpen=true;
        pj.setPrintable(jcpp,parent_jcm.lastPageFmt);
        // Printing runs only when the dialog is confirmed; the chosen format is checked with
        // validatePage and kept.
        if(pj.printDialog(parent_jcm.praset)) {
            parent_jcm.lastPageFmt=pj.validatePage(parent_jcm.lastPageFmt);
            System.out.println("Printjob - jobname: "+pj.getJobName()+" username: "+pj.getUserName());
            try {pj.print();}
            catch(PrinterException e) {System.out.println("Print error: "+e);}
            catch(Exception ex) {ex.printStackTrace();}
        }
        parent_jcm.stdKbdDialogOpen=false;
    }   
    
    public void run_spice() {
      // Each step runs only while no error was counted, and the list window may close at the end
      // in either case.
      parent_jcm.startListWin();
      
        spiceHandler sh; sh=new spiceHandler(parent_jcm.gconfig,this,parent_jcm);
        
        // Fill current drawing into struct
        if(sh.errors==0) sh.buildWDPfmCurDRW(0);
      
        // The circuit file is named after drwi's file name and then run.
        if(sh.errors==0) sh.writeCirFile(drwi.fileName);
        if(sh.errors==0) sh.runSpice(sh.cirfile);

      if(sh.errors!=0) {parent_jcm.showErrTxt(639); }
      else {parent_jcm.showErrTxt(601); }
      parent_jcm.allowListWinClose();      
    }
    
    public void write_spice_cir() {
      // Same as run_spice, but only the circuit file is written.
      parent_jcm.startListWin();
      
        spiceHandler sh; sh=new spiceHandler(parent_jcm.gconfig,this,parent_jcm);
        
        // Fill current drawing into struct
        if(sh.errors==0) sh.buildWDPfmCurDRW(0);
      
        if(sh.errors==0) sh.writeCirFile(drwi.fileName);

      if(sh.errors!=0) {parent_jcm.showErrTxt(639); }
      else {parent_jcm.showErrTxt(601); }
      parent_jcm.allowListWinClose();      
    }
    
    public void write_spice_sbc() {
      // Builds with mode 1 and writes a subcircuit file.
      parent_jcm.startListWin();
      
        spiceHandler sh; sh=new spiceHandler(parent_jcm.gconfig,this,parent_jcm);
        
        // Fill current drawing into struct
        if(sh.errors==0) sh.buildWDPfmCurDRW(1);
      
        if(sh.errors==0) sh.writeSbcFile(drwi.fileName);

      if(sh.errors!=0) {parent_jcm.showErrTxt(639); }
      else {parent_jcm.showErrTxt(601); }
      parent_jcm.allowListWinClose();      
    }
    
    public void write_spice_lib() {
      // Builds with mode 2 and writes a library file.
      parent_jcm.startListWin();
      
        spiceHandler sh; sh=new spiceHandler(parent_jcm.gconfig,this,parent_jcm);
        
        // Fill current drawing into struct
        if(sh.errors==0) sh.buildWDPfmCurDRW(2);
      
        if(sh.errors==0) sh.writeLibFile(drwi.fileName);

      if(sh.errors!=0) {parent_jcm.showErrTxt(639); }
      else {parent_jcm.showErrTxt(601); }
      parent_jcm.allowListWinClose();      
    }
       
    /**
     * Renumbers the LOC values of components that have a %LOC property: such components are taken
     * out of the list and grouped, each group ordered leftmost then topmost, groups sorted by
     * their first component, and every member of a group given the one new value made for the
     * group's first component.
     */
    public void renum_locs() {
        GenList locgroups;
        int i0,ii,i20,ii2,nr;
        
        Comp co,co2;
        CompList cml;
        String pr;
        String s1,s2;
        
        
        // 1. Loop through all components and create location groups
        locgroups=new GenList();
        
        // Taken out components are put back at the end of drwi.clist in step 4, after the ones
        // left in place.
        i0=drwi.clist.getSize();
        for(ii=0;ii<i0;ii++) {
            co=drwi.clist.getItem(ii);

            // Get %loc property 
            // Only components with a %LOC property are renumbered. Each one is taken out of clist,
            // and components whose LOC ends in a digit and matches a group leader's LOC join that
            // group.
            s1=co.getPropValByName("%LOC");
            s2=co.getPropValByName("LOC");
            if(s1!=null) {
                boolean nf1;nf1=false;
                // Only a LOC ending in a digit can join an existing group, and only when it equals
                // the LOC of that group's first member; for example two components both with LOC
                // "U3" join one group.
                if(s2!=null && s2.length()>0) {
                    if(Character.isDigit(s2.charAt(s2.length()-1))) {
                        i20=locgroups.getSize();
                        for(ii2=0;ii2<i20;ii2++) if(nf1==false) {
                            cml=(CompList)locgroups.elementAt(ii2);
                            // Get LOCval of 'comp'
                            co2=cml.getItem(0);
                            pr=co2.getPropValByName("LOC");
                            if(s2.equals(pr)) {
                                nf1=true;
                                cml.addItem(co);
                            }
                        }
                    }
                }
                // Without a matching group the component starts a new one.
                if(nf1==false) {
                    cml=new CompList();
                    cml.addItem(co);
                    locgroups.addItem(cml);
                }
                // Remove current component
                drwi.clist.delItem(ii); i0--; ii--;
            }
        }
       
        // 2. Loop through all loc groups: move the leftmost/topmost comp to the front
        i0=locgroups.getSize();
        // Each comparison with entry 0 swaps the smaller one to the front, so entry 0 ends as the
        // component with the smallest x, and on equal x the smallest y.
        for(ii=0;ii<i0;ii++) {
            CompList cl;
            cl=(CompList)locgroups.elementAt(ii);
            i20=cl.getSize();
            for(ii2=1;ii2<i20;ii2++) {
                co=cl.getItem(0);
                co2=cl.getItem(ii2);
                if(co2.x<co.x) cl.swapIX(0,ii2);
                else if(co2.x==co.x) {
                    if(co2.y<co.y) cl.swapIX(0,ii2);
                }
            }
        }
        
        // 3. Sort the loc groups by the position of their first comp
        i0=locgroups.getSize();
        // Each group is compared with every later one, so position ii ends with the group whose
        // first component is leftmost, then topmost, of those left.
        for(ii=0;ii<i0;ii++) {
            for(i20=locgroups.getSize()-1;i20>ii;i20--) {
                CompList cl,cl2;
                cl=(CompList)locgroups.elementAt(ii);
                cl2=(CompList)locgroups.elementAt(i20);
                co=cl.getItem(0);
                co2=cl2.getItem(0);
                
                if(co2.x<co.x) locgroups.swapIX(ii,i20);
                else if(co2.x==co.x) {
                    if(co2.y<co.y) locgroups.swapIX(ii,i20);
                }
            }
        }
        
        
        // 4. Loop again through all loc groups and create and assign loc's
        while(locgroups.getSize()>0) {
            // Groups are taken from the front and removed once all their members are back in
            // drwi.clist.
            s1=null;
            cml=(CompList)locgroups.elementAt(0);
            nr=0;
            while(cml.getSize()>0) {
                co=cml.getItem(0);
                // The new value is made once, for the first member, and given to all members.
                if(nr++==0) s1=drwi.buildNewLocVal(co);
                // A null or empty value leaves LOC unchanged.
                if(s1!=null && s1.length()!=0) {
                    co.setPropValByName("LOC",s1);
                }
                
                // Put back into compList of drawInfo
                drwi.clist.addItem(co);
                cml.delItem(0);
            }
            locgroups.delItem(0);
        }
    }

    /**
     * Opens the page dialog with the print attributes the first time and with the last page format
     * afterwards, and keeps the result.
     */
    public void print_page_setup() {
        PrinterJob pj;
        pj=PrinterJob.getPrinterJob();
        if(parent_jcm.lastPageFmt==null) {
        }
        parent_jcm.stdKbdDialogOpen=true;
        if(parent_jcm.lastPageFmt==null) {
            parent_jcm.lastPageFmt=pj.pageDialog(parent_jcm.praset);
        }
        else {
            parent_jcm.lastPageFmt=pj.pageDialog(parent_jcm.lastPageFmt);
        }
        parent_jcm.stdKbdDialogOpen=false;
    }

    
    /**
     * Checks every signal point against the pins under it and prints a line for each mismatch: a
     * point marked on a pin with no pin there or another component or pin number, and an unmarked
     * point that lies on a pin. Nothing is changed.
     */
    public int testAllSigs() {
        Signal sig;SignalPointList spl; SignalPoint sp; CPIndex cp; String ol;
        int sigIR0,sigIR;
        for(sigIR0=0,sigIR=siglist.getSize();sigIR0<sigIR;sigIR0++) {
            sig=siglist.getItem(sigIR0);
            spl=sig.getFlatSignalPointList();
            int i0,ii;
            i0=spl.getSize();
            for(ii=0;ii<i0;ii++) {sp=spl.getItem(ii);
                // onPin gives 1-based pin numbers, the same as the stored pinnum.
                cp=onPin(sp.x,sp.y,false);
                ol="Signal point at x: "+sp.x+", y: "+sp.y;
                if(sp.topin) {
                    if(cp==null) {
                        System.out.println(ol+" says connected, but no pin at point");
                    }
                    else if(cp.comp != sp.comp || cp.pinix!=sp.pinnum) {
                        System.out.println(ol+" says comp wrong comp or pin: "+sp.pinnum+"point: "+cp.pinix);
                    }
                }
                // if not topin any pin
                else {
                    if(cp!=null) {
                        System.out.println(ol+" says unconn, but point comp:, pin: "+cp.pinix);
                        
                    }
                }
            } /// all sig points        
        }
        
        // Always returns 0; the findings are only printed.
        return 0;
    }
    

};
