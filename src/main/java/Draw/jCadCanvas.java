/*
 * Paints either a schematic or a component being edited onto an AWT canvas, prints the drawing,
 * and supplies the low-level drawing, cursor and coordinate helpers that jcDrawRoutines calls back
 * through this object. update picks the work mode from parent.curWI. It rebuilds a black offscreen
 * image only when bit 2 of the window's draw_info is set, copies that image to the screen, and
 * then XOR-draws the cursors on top, so the buffer never holds cursors. Each cursor's last shape
 * and a valid flag are kept in fields so that the next XOR draw of that shape erases it, which
 * means any full copy of the buffer must clear those flags. Conversions between drawing units and
 * pixels go through the draw2graph and graph2draw methods, using the canvas window's scale, or
 * jcigs while print runs.
 */
package Draw;

import DRW.DRWinfo;

import GElem.Comp;
import GElem.FText;
import GElem.LibEntry;
import GElem.MinMaxCoords;
import GElem.NoConnects;
import GElem.Point;
import GElem.Rectangle;
import GElem.SignalPoint;

import MainWin.jCadMainWin;

import Wins.jCadCanvasWin;
import Wins.jCadCompEditWin;
import Wins.jCadDrwEditWin;

import java.awt.BasicStroke;
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Polygon;
import java.awt.geom.AffineTransform;
import java.awt.print.PageFormat;
import java.awt.print.Printable;

/*
 * Low level drawing routines for painting all pictures.
 *
 */

public class jCadCanvas extends Canvas implements Printable, jCadDrawer {

    /**
     * Drawing routines built around this canvas in the constructor; update overwrites their
     * colours, layer map, layer visibility, text flag and window info from parent.drwWI before
     * every redraw.
     */
    public jcDrawRoutines jdr;

    Image Images[];
    byte Block[];
    public DRWinfo drwi;

    /* offscreen image used for double buffering */
    Dimension offDim;
    /**
     * Offscreen buffer of offDim pixels and its Graphics; update replaces both on each rebuild,
     * disposing the old Graphics first, and paint copies offIm as a whole.
     */
    Image offIm;
    Graphics offG;

    /* Data for Cursors */
    /* For the signal drawing cursor: */
    boolean oldSqValid;
    /**
     * Each of these polygons is the last cursor shape XOR-drawn on screen, in pixel coordinates,
     * and its flag says whether it is still visible; drawing it once more with the same XOR colour
     * removes it, so the flag must be cleared whenever the screen is overwritten by other means.
     */
    Polygon oldSq;
    boolean oldTriValid;
    Polygon oldTri;
    boolean oldPyrValid;
    Polygon oldPyr;
    boolean oldDotValid;
    Polygon oldDot;
    /* For the crosshair cursor */
    public boolean oldXHLocValid;
    /**
     * Crosshair centre kept in screen pixels, not drawing units, so the cross is erased at the
     * very pixels it was drawn at even after the scale changes.
     */
    public int oldXHx, oldXHy;

    /**
     * Size from the constructor, handed to layout managers as both minimum and preferred size.
     */
    Dimension wantedDim;
    /**
     * The mode last set by setXOR or setPaint on any Graphics, and the mode before that; these are
     * shared by every Graphics the canvas touches, and setOldMode and setUnDrawColor read them.
     */
    boolean inXORmode;
    boolean wasXORmode;

    /**
     * Canvas size in pixels, read from getSize at each update and used for the corner conversions
     * and the next buffer.
     */
    public Dimension canvDim;
    /**
     * Drawing-unit extents of the visible area from calcDCoordExtr; isVisible tests components
     * against them.
     */
    public int dminx, dmaxx, dminy, dmaxy;

    jCadMainWin parent;

    /* Data used while temporarily drawing moving
       objects: */

    FText signalDot;

    /* the page's scale while print runs, else null (the window's scale) */
    jcIntGraphScale jcigs;

    /* *********************************** */

    public jCadCanvas(int width, int height, Frame fr) {

        // The frame must be a jCadMainWin or the cast throws ClassCastException, and its gconfig
        // must already hold the fonts copied into jdr below.
        parent = (jCadMainWin) fr;
        inXORmode = false;
        wantedDim = new Dimension(width, height);
        canvDim = wantedDim; // init, will be later overridden
        // A single text element set up once here with fixed justification, font, layer and
        // rotation.
        signalDot = new FText();
        signalDot.just = '=';
        signalDot.font = 10;
        signalDot.layer = 0;
        signalDot.rotation = 1;
        signalDot.text = "\002";
        jdr = new jcDrawRoutines(this);
        jdr.textON = true;
        jdr.fonts = parent.gconfig.fonts;

        // For a Canvas this leads AWT to call update below.
        repaint();

    }

    public Dimension getMinimumSize() {
        return wantedDim;
    }

    public Dimension getPreferredSize() {
        return wantedDim;
    }

    /**
     * When no offscreen image exists yet, update builds one. Afterwards paint only copies the
     * whole buffer, which holds no cursors, and does not redraw them.
     */
    public void paint(Graphics g) {
        if (offIm == null)
            update(g);
        else {
            g.setClip(null);
            g.drawImage(offIm, 0, 0, this);
            // The copied buffer holds no cursors, so any cursor shapes on screen are gone;
            // clearing the flags stops the next XOR pass from drawing the old shapes back in.
            oldXHLocValid = oldTriValid = oldSqValid = oldPyrValid = oldDotValid = false;
        }
    }

    /**
     * Converts the canvas corners to drawing units; with xAddDist 100 and zoom_factor 4 on an
     * 800-pixel-wide canvas, dminx = (0-100)*4 = -400 and dmaxx = (800-100)*4 = 2800.
     */
    public void calcDCoordExtr() {
        dminx = graph2drawx(0);
        dminy = graph2drawy(0);
        dmaxx = graph2drawx(canvDim.width);
        dmaxy = graph2drawy(canvDim.height);

    }

    public void calcDCoordExtr(jCadCanvasWin jcwi) {
        // Same as the overload above, and also stores the extents in the given window's vxmin to
        // vymax fields.
        jcwi.vxmin = dminx = graph2drawx(0);
        jcwi.vymin = dminy = graph2drawy(0);
        jcwi.vxmax = dmaxx = graph2drawx(canvDim.width);
        jcwi.vymax = dmaxy = graph2drawy(canvDim.height);

    }
    
    // This function redraws the complete canvas

    public void update(Graphics g) {
        boolean redraw = false;
        // Taken fresh on every call; the next buffer rebuild uses this size.
        canvDim = getSize();
        setPaint(g);
        // The offscreen image is only rebuilt when the redraw flag is set,
        // starting with a clear screen:

        offDim = canvDim;
        // Copies the current colours and layer settings into jdr so every redraw uses what
        // parent.drwWI holds now.
        jdr.colrs = parent.drwWI.colrs;
        jdr.lay2col = parent.drwWI.Lay2ColMap.val;
        jdr.layershow = parent.drwWI.LayerShow.set;
        jdr.textON = parent.drwWI.textON;
        jdr.jcdi = parent.drwWI;

        /* Update drawing according to current work mode: */

        if (parent.curWI == parent.compWinInfo) {
            jCadCanvasWin jccwi = parent.compWinInfo;
            // The same object seen through two types, one for the scale and flags and one for the
            // edited entry.
            jCadCompEditWin jcewi = parent.compWinInfo;

            calcDCoordExtr(jccwi);
            // Bit 2 of draw_info requests a rebuild; without it only the cursors are redrawn over
            // what is already on screen.
            if ((jccwi.draw_info & 2) == 2) {
                redraw = true;
            }

            if (redraw) {
                if (offG != null) offG.dispose();
                 // A fresh image on each rebuild, filled black first; that black background is
                 // what setUnDrawColor paints with in paint mode.
                 offIm = createImage(offDim.width, offDim.height);
                offG = offIm.getGraphics();
                setPaint(offG);
                offG.setColor(Color.black);
                offG.fillRect(0, 0, canvDim.width, canvDim.height);
                // The order sets the stacking: grid, then origin mark, then the edited entry drawn
                // onto dummyComp, then the attached rectangle on top.
                drawGrid(offG, jccwi);
                drawCenterSign(offG);
                if (jcewi.editedLE != null) {
                    jdr.jdrawComp(offG, jcewi.editedLE, jcewi.dummyComp, false, false, null);
                }
                if (jcewi.attachedRect != null) {
                    jdrawRect(offG, jcewi.attachedRect, false, null);
                }

                // The new buffer and its copy below wipe every cursor from the screen, so none may
                // be erased by a further XOR draw.
                oldXHLocValid = false;
                oldTriValid = false;
                oldSqValid = false;
                oldPyrValid = false;
                oldDotValid = false;

                // Clears only bit 2 and leaves the other bits, so later updates skip the rebuild
                // until the bit is set again.
                jccwi.draw_info = jccwi.draw_info & ~2;
                g.drawImage(offIm, 0, 0, this);
            }
            // Cursors go onto the screen Graphics only, never into offG, so the buffer stays free
            // of cursors for paint.
            newDrawCursors(g);

        } else {
            // In drawing mode the extents are stored into drwWI, while the scale and the redraw
            // bit come from parent.canWI.
            calcDCoordExtr(parent.drwWI);
            setPaint(g);
            if ((parent.canWI.draw_info & 2) == 2) {
                if (offG != null) offG.dispose();
                offIm = createImage(offDim.width, offDim.height);
                offG = offIm.getGraphics();
                setPaint(offG);
                offG.setColor(Color.black);
                offG.fillRect(0, 0, canvDim.width, canvDim.height);
                // Stacking order: grid, signals, components, rats, attached rectangle and last the
                // no-connect marks, which are drawn in XOR and leave offG in XOR mode.
                drawGrid(offG);
                jdr.jdrawSignals(offG, parent.drwWI.siglist, null);
                jdr.drawComponents(offG);
                jdr.drawRats(offG);
                if (parent.drwWI.attachedRect != null) {
                    jdrawRect(offG, parent.drwWI.attachedRect, false, null);
                }
                /* print out no-Connects: */
                jdrawNConns(offG, parent.drwWI.nconns, false);

                oldXHLocValid = false;
                oldTriValid = false;
                oldSqValid = false;
                oldPyrValid = false;
                oldDotValid = false;

                parent.canWI.draw_info = parent.canWI.draw_info & ~2;
                g.drawImage(offIm, 0, 0, this);
            }
            newDrawCursors(g);
        }
    }

/* prints one page of the design */

    public int print(Graphics g, PageFormat pf, int pageIndex) {
        jCadDrwEditWin jcdi = parent.drwWI;
        Graphics2D g2d;
        g2d = (Graphics2D) g;
        
        // Only page 0 exists; the whole design is fitted onto one page.
        if(pageIndex >= 1){
            return( Printable.NO_SUCH_PAGE );
        }
            
        System.out.println("Printing page: " + pageIndex);   
        int wx,wy;
        jcIntGraphScale igs;
        AffineTransform af;
        
        // Always print to centered in page
        igs = new jcIntGraphScale();
        // Set before any conversion below, so draw2graphx_rel and the draw2graph calls made while
        // drawing read the page scale instead of the window's.
        jcigs = igs;
        // Design width and height in drawing units, taken from the edit window's extents.
        wx = (jcdi.xmax - jcdi.xmin);
        wy = (jcdi.ymax - jcdi.ymin);
        
        // Page size in the units set up by the scale applied near the end of this method.
        int pgW = (int) (pf.getWidth() * 4.166666 );
        int pgH = (int) (pf.getHeight() * 4.166666 );
        int add_xd=0,add_yd=0;
        // Turns the page when the design is wider than tall and the page is taller than wide; the
        // matrix maps a page point (x, y) to (y, pgH - x), a quarter turn, so the drawing's x runs
        // along the page height.
        if( (jcdi.xmax-jcdi.xmin) > (jcdi.ymax-jcdi.ymin) &&
            pgW<pgH
            ){
            // Needs to rotate:
            af = new AffineTransform(0,-1,1,0,0,pgH);
            System.out.println("Txfrm: " + af);
            
            
            // Drawing units per page unit, taken as the larger of the two ratios so both sides
            // fit; after the turn, design x is measured against pgH and y against pgW.
            int zoom_factorX = wx/pgH;
            int zoom_factorY = wy/pgW;
            int zoom_factor = zoom_factorX > zoom_factorY ? zoom_factorX:zoom_factorY;
            if( zoom_factor < 1 ) zoom_factor = 1;
            
            igs.zoom_factor = zoom_factor;
            
            // Because use_float is set, the conversions read this float ratio and not the integer
            // one; it is not clamped, so a design smaller than the page is enlarged.
            float fzoomX = ((float)wx)/pgH;
            float fzoomY = ((float)wy)/pgW;
            float fzoom = fzoomX > fzoomY ? fzoomX:fzoomY;
            igs.fzoom_factor = fzoom;
            igs.use_float = true;
            System.out.println("zoom: " + zoom_factor + " fzoom: "+fzoom);
            
            // The offset puts the design midpoint at the page centre, since draw2graphx(midx) =
            // midx/zoom + xAddDist = pgH/2.
            int midx = (jcdi.xmax + jcdi.xmin)/2;
            // These offsets centre the design midpoint at the page midpoint; draw2graphx_rel
            // scales with igs here.
            igs.xAddDist = pgH/2 - draw2graphx_rel(midx) - add_xd;
            midx = (jcdi.ymax + jcdi.ymin)/2;
            igs.yAddDist = pgW/2 - draw2graphy_rel(midx) + add_yd;
            
                        
        }else{
            af = new AffineTransform();
        
            // Integer division truncates, so one is added to make the design fit; wx 11000 over
            // pgW 2500 gives 4, and 11000/4 = 2750 would exceed the page, while 5 gives 2200.
            int zoom_factorX = wx/pgW;
            int zoom_factorY = wy/pgH;
            int zoom_factor = zoom_factorX > zoom_factorY ? zoom_factorX:zoom_factorY;
            zoom_factor++;
            if( zoom_factor < 1 ) zoom_factor = 1;

            igs.zoom_factor = zoom_factor;       
        
            // Centring works as in the turned case: with midx 5000, zoom 5 and pgW 2500,
            // draw2graphx_rel gives 1000 and xAddDist becomes 250, so draw2graphx(5000) = 1250,
            // the page centre.
            int midx = (jcdi.xmax + jcdi.xmin)/2;
            igs.xAddDist = pgW/2 - draw2graphx_rel(midx) + add_yd; 
            midx = (jcdi.ymax + jcdi.ymin)/2;
            igs.yAddDist = pgH/2 - draw2graphy_rel(midx) + add_xd;
            
        }
        // The page units (300 per inch) are scaled back to the printer's points.
        g2d.scale(1 / 4.166666, 1 / 4.166666);
        // Applied after the scale, so af works in page units, which is why its shift is pgH.
        g2d.transform(af);

        // A separate routine set keeps the screen jdr and its colours untouched while printing.
        jcDrawRoutines jdr_p = new jcDrawRoutines(this);
        jdr_p.textON = true;
        jdr_p.fonts = parent.gconfig.fonts;
        jdr_p.lay2col = jcdi.Lay2ColMap.val;
        jdr_p.layershow = jcdi.LayerShow.set;
        jdr_p.jcdi = jcdi;
        jdr_p.setBlack();

        // A zero-width stroke draws the thinnest line the device supports.
        g2d.setStroke( new BasicStroke((float)0.0) );
        
        // Signals and components are drawn with jdr_p, the one set to black.
        jdr_p.jdrawSignals(g, jcdi.siglist, null);
        jdr_p.drawComponents(g);
        // Restores the window scale for the conversions used by screen drawing.
        jcigs = null;
        return (Printable.PAGE_EXISTS);
    }


    /**
     * XOR-draws the insertion cursors held in parent.canWI (triangle, square, pyramid and dot) and
     * erases those drawn last time. It builds all the new polygons first, then draws each valid
     * old shape again to remove it, then draws each new one and keeps it as the old one. With g
     * null it draws on a fresh screen Graphics.
     */
    public void newDrawCursors(Graphics g) {
        Polygon p1 = null;
        Polygon p2 = null;
        Polygon p3 = null;
        Polygon p4 = null;
        int x, y;
        if (g == null) {
            g = getGraphics();
        }
        jCadCanvasWin jcwi = parent.canWI;
        setXOR(g);
        // XOR against black with yellow: on the black background the shape shows, and a second
        // identical draw restores the pixels.
        g.setColor(Color.yellow);
        // draw signal insertion cursor:
        if (jcwi.triPoint != null) {
            p1 = new Polygon();
            x = draw2graphx( jcwi.triPoint.x );
            y = draw2graphy( jcwi.triPoint.y );

            /* Now draw calculate polygon for pointer: */
            p1.addPoint(x, y);
            // tri_angle 0 to 7 picks one of eight directions, with the tip on the point; in case 0
            // with x,y = 100,50 the corners are (100,50), (106,53) and (106,47), so the tip points
            // left, and other values give a wider fallback shape.
            switch (jcwi.tri_angle) {
            case 0:
                p1.addPoint( x + 6, y + 3 );
                p1.addPoint( x + 6, y - 3 );
                break;
            case 1:
                p1.addPoint( x + 1, y + 6 );
                p1.addPoint( x + 6, y + 1 );
                break;
            case 2:
                p1.addPoint( x - 3, y + 6 );
                p1.addPoint( x + 3, y + 6 );
                break;
            case 3:
                p1.addPoint( x - 6, y + 1 );
                p1.addPoint( x - 1, y + 6 );
                break;
            case 4:
                p1.addPoint( x - 6, y - 3 );
                p1.addPoint( x - 6, y + 3 );
                break;
            case 5:
                p1.addPoint( x - 1, y - 6 );
                p1.addPoint( x - 6, y - 1 );
                break;
            case 6:
                p1.addPoint( x + 3, y - 6);
                p1.addPoint( x - 3, y - 6 );
                break;
            case 7:
                p1.addPoint( x + 6, y - 1 );
                p1.addPoint( x + 1, y - 6 );
                break;
            default:
                p1.addPoint( x + 5, y + 5 );
                p1.addPoint( x + 5, y - 5 );
                break;
            }
            p1.addPoint(x, y);
        }
        // Draw square insertion cursor:
        if (jcwi.sqPoint != null) {
            p2 = new Polygon();
            x = draw2graphx( jcwi.sqPoint.x );
            y = draw2graphy( jcwi.sqPoint.y );
            p2.addPoint( x - 5, y + 5 );
            p2.addPoint( x + 5, y + 5 );
            p2.addPoint( x + 5, y - 5 );
            p2.addPoint( x - 5, y - 5 );
            p2.addPoint( x - 5, y + 5 );
        }
        // Draw pyramid insertion cursor:
        if (jcwi.pyrPoint != null) {
            p3 = new Polygon();
            x = draw2graphx( jcwi.pyrPoint.x );
            y = draw2graphy( jcwi.pyrPoint.y );
            p3.addPoint( x, y - 7 );
            p3.addPoint( x - 5, y + 5 );
            p3.addPoint( x + 5, y + 5 );
            p3.addPoint( x, y - 7 );
        }
        // Draw dot insertion cursor:
        if (jcwi.dotPoint != null) {
            p4 = new Polygon();
            x = draw2graphx( jcwi.dotPoint.x );
            y = draw2graphy( jcwi.dotPoint.y );
            // A 2 by 2 pixel outline around the point.
            p4.addPoint( x + 1, y + 1 );
            p4.addPoint( x + 1, y - 1 );
            p4.addPoint( x - 1, y - 1 );
            p4.addPoint( x - 1, y + 1 );
        }



        // erase old cursor shapes:
        if (oldTriValid) {
            g.drawPolygon( oldTri );
            oldTriValid = false;
        }
        if (oldSqValid) {
            g.drawPolygon( oldSq );
            oldSqValid = false;
        }
        if (oldPyrValid) {
            g.drawPolygon( oldPyr );
            oldPyrValid = false;
        }
        if (oldDotValid) {
            g.drawPolygon( oldDot );
            oldDotValid = false;
        }
        // draw new cursors and make them the "old" cursors:
        // If p == null, then oldvalid will stay false
        if (p1 != null) {
            oldTriValid = true;
            oldTri = p1;
            g.drawPolygon( p1 );
        }
        if (p2 != null) {
            oldSqValid = true;
            oldSq = p2;
            g.drawPolygon( p2 );
        }
        if (p3 != null) {
            oldPyrValid = true;
            oldPyr = p3;
            g.drawPolygon( p3 );
        }
        if (p4 != null) {
            oldDotValid = true;
            oldDot = p4;
            g.drawPolygon( p4 );
        }

    }

    /**
     * Red diamond of radius 10 pixels around the drawing origin, drawn in whatever mode g is in.
     */
    public void drawCenterSign(Graphics g) {
        g.setColor(Color.red);
        Polygon p;
        p = new Polygon();
        int siz = 10;
        int x = draw2graphx(0);
        int y = draw2graphy(0);
        p.addPoint( x+siz, y);
        p.addPoint( x, y+siz);
        p.addPoint( x-siz, y);
        p.addPoint( x, y-siz);
        p.addPoint( x+siz, y);
        g.drawPolygon(p);


    }

    /**
     * Like newDrawCursors but driven by parent.drwWI: a triangle at the nearest signal point,
     * turned by cursorDir, and a square at the nearest component. It shares oldTri and oldSq with
     * newDrawCursors, so either method erases what the other drew, while the pyramid and dot are
     * left alone.
     */
    public void drawCursors(Graphics g) {
        Polygon p1 = null;
        Polygon p2 = null;
        int x, y;
        if (g == null) {
            g = getGraphics();
        }
        SignalPoint sp;
        Comp comp;

        jCadDrwEditWin jcdwi = parent.drwWI;
        setXOR(g);
        g.setColor(Color.yellow);
        // draw signal insertion cursor:
        if (jcdwi.closestSignalPoint != null) {
            p1 = new Polygon();
            sp = jcdwi.closestSignalPoint;
            x = draw2graphx( sp.x );
            y = draw2graphy( sp.y );
            /* Now draw calculate polygon for pointer: */
            p1.addPoint( x, y );
            switch (parent.drwWI.cursorDir) {
            case 0:
                p1.addPoint( x + 6, y + 3 );
                p1.addPoint( x + 6, y - 3 );
                break;
            case 1:
                p1.addPoint( x + 1, y + 6 );
                p1.addPoint( x + 6, y + 1 );
                break;
            case 2:
                p1.addPoint( x - 3, y + 6 );
                p1.addPoint( x + 3, y + 6 );
                break;
            case 3:
                p1.addPoint( x - 6, y + 1 );
                p1.addPoint( x - 1, y + 6 );
                break;
            case 4:
                p1.addPoint( x - 6, y - 3 );
                p1.addPoint( x - 6, y + 3 );
                break;
            case 5:
                p1.addPoint( x - 1, y - 6 );
                p1.addPoint( x - 6, y - 1 );
                break;
            case 6:
                p1.addPoint( x + 3, y - 6 );
                p1.addPoint( x - 3, y - 6 );
                break;
            case 7:
                p1.addPoint( x + 6, y - 1 );
                p1.addPoint( x + 1, y - 6 );
                break;
            default:
                p1.addPoint( x + 5, y + 5 );
                p1.addPoint( x + 5, y - 5 );
                break;
            }
            p1.addPoint( x, y );
        }


        // Draw square insertion cursor if necessary
        if (jcdwi.closestComponent != null) {
            comp = jcdwi.closestComponent;
            p2 = new Polygon();
            x = draw2graphx( comp.x );
            y = draw2graphy( comp.y );
            p2.addPoint( x - 5, y + 5 );
            p2.addPoint( x + 5, y + 5 );
            p2.addPoint( x + 5, y - 5 );
            p2.addPoint( x - 5, y - 5 );
            p2.addPoint( x - 5, y + 5 );
        }

        // erase old cursor shapes:
        if (oldTriValid) {
            g.drawPolygon( oldTri );
            oldTriValid = false;
        }
        if (oldSqValid) {
            g.drawPolygon( oldSq );
            oldSqValid = false;
        }

        // draw new cursors and make them the "old" cursors:
        // If p == null, then oldvalid will stay false
        if (p1 != null) {
            oldTriValid = true;
            oldTri = p1;
            g.drawPolygon( p1 );
        }
        if (p2 != null) {
            oldSqValid = true;
            oldSq = p2;
            g.drawPolygon( p2 );
        }
    }

    /**
     * Moves the X-shaped crosshair, 14 pixels across, to a drawing position: it erases the
     * previous cross if one is shown, then draws and records the new one, using its own Graphics
     * that it disposes at the end.
     */
    public void moveXHCursor(int xnew, int ynew) {
        int x, y;
        Graphics g = getGraphics();
        x = draw2graphx(xnew);
        y = draw2graphy(ynew);

        setXOR( g );
        g.setColor(Color.yellow);
        // erase old cursor shapes:
        if (oldXHLocValid) {
            g.drawLine(oldXHx - 7, oldXHy - 7, oldXHx + 7, oldXHy + 7);
            g.drawLine(oldXHx - 7, oldXHy + 7, oldXHx + 7, oldXHy - 7);
            oldXHLocValid = false;
        }
        oldXHx = x;
        oldXHy = y;
        oldXHLocValid = true;
        g.drawLine(x - 7, y - 7, x + 7, y + 7);
        g.drawLine(x - 7, y + 7, x + 7, y - 7);
        g.dispose();
    }

    /**
     * Erases every cursor still marked visible and leaves all the flags false, so the screen
     * matches the buffer again.
     */
    public void undrawCursors() {
        Graphics g;
        g = getGraphics();
        setXOR(g);
        g.setColor(Color.yellow);
        // erase old cursor shapes:
        if (oldSqValid) {
            g.drawPolygon( oldSq );
            oldSqValid = false;
        }
        // erase old cursor shapes:
        if (oldTriValid) {
            g.drawPolygon( oldTri );
            oldTriValid = false;
        }
        // erase old cursor shapes:
        if (oldPyrValid) {
            g.drawPolygon( oldPyr );
            oldPyrValid = false;
        }
        // erase old cursor shapes:
        if (oldDotValid) {
            g.drawPolygon( oldDot );
            oldDotValid = false;
        }
        // erase old cursor shapes:
        if (oldXHLocValid) {
            g.drawLine(oldXHx - 7, oldXHy - 7, oldXHx + 7, oldXHy + 7);
            g.drawLine(oldXHx - 7, oldXHy + 7, oldXHx + 7, oldXHy - 7);
            oldXHLocValid = false;
        }
        g.dispose();
    }

    /**
     * Marks each visible grid point with one white pixel, and gives up when the window's zoom,
     * float or integer as the window uses, exceeds 40 drawing units per pixel. The
     * pixel-to-drawing conversions read parent.canWI, while the snapping, spacing and zoom checks
     * use cwi.
     */
    public void drawGrid(Graphics g,jCadCanvasWin cwi) {
        if (! cwi.use_float && cwi.zoom_factor > 40) {
            return;
        }
        if (cwi.use_float && cwi.fzoom_factor > 40) {
            return;
        }
        g.setColor(Color.white);
        Dimension dim = getSize();
        // Screen corners converted to drawing units and passed through getGridPointCoord give the
        // grid coordinates where the loops start and stop; visGridDist must be positive for the
        // loops to end.
        int minx = cwi.getGridPointCoord( graph2drawx(0) );
        int maxx = cwi.getGridPointCoord( graph2drawx(dim.width) );
        int miny = cwi.getGridPointCoord( graph2drawy(0) );
        int maxy = cwi.getGridPointCoord( graph2drawy(dim.height) );
        for(int x = minx; x<=maxx; x+=cwi.visGridDist ){
            for(int y = miny; y<=maxy; y+=cwi.visGridDist ){
                g.fillRect( draw2graphx(x), draw2graphy(y), 1, 1 );
            }
        }

    }


    /**
     * Same as the overload above, with parent.canWI as the window.
     */
    public void drawGrid(Graphics g) {

        jCadCanvasWin jccwi = parent.canWI;
        if (! jccwi.use_float && jccwi.zoom_factor > 40) {
            return;
        }
        if (jccwi.use_float && jccwi.fzoom_factor > 40) {
            return;
        }
        g.setColor(Color.white);
        Dimension dim = getSize();

        int minx = jccwi.getGridPointCoord( graph2drawx(0) );
        int maxx = jccwi.getGridPointCoord( graph2drawx(dim.width) );
        int miny = jccwi.getGridPointCoord( graph2drawy(0) );
        int maxy = jccwi.getGridPointCoord( graph2drawy(dim.height) );

        for(int x = minx; x<=maxx; x+=jccwi.visGridDist ){
            for(int y = miny; y<=maxy; y+=jccwi.visGridDist ){
                g.fillRect( draw2graphx(x), draw2graphy(y), 1, 1 );
            }
        }



    }

    /**
     * Marks no-connect points in XOR yellow: a 10-pixel cross for each entry of spl and a filled 8
     * by 8 square for each pin, so drawing the same set twice removes the marks.
     */
    public void jdrawNConns(Graphics g, NoConnects ncs, boolean color) {
        int i, siz;
        int x, y;
        if (g == null) {
            g = getGraphics();
        }
        setXOR(g);
        g.setColor(Color.yellow);

        siz = ncs.spl.getSize();
        for (i = 0; i < siz; i++) {
            Point p = ncs.spl.getItem(i);
            x = draw2graphx( p.x );
            y = draw2graphy( p.y );
            g.drawLine(x - 5, y - 5, x + 5, y + 5);
            g.drawLine(x + 5, y - 5, x - 5, y + 5);
        }
        siz = ncs.pins.getSize();
        for (i = 0; i < siz; i++) {
            Point p = ncs.pins.getItem(i);
            x = draw2graphx( p.x );
            y = draw2graphy( p.y );
            g.fillRect(x - 4, y - 4, 8, 8);
        }
    }

    /* *************************************** */
    /* *** misc.  routines: ***************** */
    /* *************************************** */

    public boolean isWithin(SignalPoint sp, Rectangle r, boolean checkParents, boolean checkSPL) {
        // Sorts the corners so the rectangle may be given in any order, for example x1 10 and x2
        // -5 give the range -5 to 10.
        int minx, miny, maxx, maxy;
        minx = Math.min(r.x1, r.x2);
        maxx = Math.max(r.x1, r.x2);
        miny = Math.min(r.y1, r.y2);
        maxy = Math.max(r.y1, r.y2);
        return (isWithin(sp, minx, miny, maxx, maxy, checkParents, checkSPL));
    }

// is SP within the given coordinates?
// First, check x-coord
    public boolean isWithin(SignalPoint sp, int minx, int miny, int maxx, int maxy, boolean checkParents, boolean checkSPL) {
        // Edges count as inside: a point exactly on maxx passes.
        int i, siz;
        if (sp.x < minx) return false;
        if (sp.x > maxx) return false;
        if (sp.y < miny) return false;
        if (sp.y > maxy) return false;

        // check if parent is outside of rectangle and stretches
        // into region to be deleted
        if (checkParents) {
            // A point with no parent does not fail this test.
            if (sp.parent != null) {
                if (sp.parent.x < minx) return false;
                if (sp.parent.x > maxx) return false;
                if (sp.parent.y < miny) return false;
                if (sp.parent.y > maxy) return false;
            }
        }

        // now check if siblings are also within the region:
        if (checkSPL) {
            // Every point in sp.spl must lie inside too; an empty list passes.
            siz = sp.spl.getSize();
            for (i = 0; i < siz; i++) {
                SignalPoint sp2 = sp.spl.getItem(i);
                if (sp2.x < minx) return false;
                if (sp2.x > maxx) return false;
                if (sp2.y < miny) return false;
                if (sp2.y > maxy) return false;
            }
        }
        return true;
    }

    public boolean isPartlyWithin(Comp comp, int minx, int miny, int maxx, int maxy) {
        // Extents are computed on first need; setMinMaxCoord stores a new object in comp.mmc, so
        // the field is read again after the call.
        MinMaxCoords mmc = comp.mmc;
        if (!mmc.valid) setMinMaxCoord(comp);
        mmc = comp.mmc;

        // Overlap test with inclusive edges, so a component whose box only touches the region
        // still counts.
        if( mmc.minx <= maxx
         && mmc.maxx >= minx
         && mmc.miny <= maxy
         && mmc.maxy >= miny){
            return ( true );
        }
        return false;
    }

    public boolean isEntirelyWithin(Comp comp, int minx, int miny, int maxx, int maxy) {
        MinMaxCoords mmc = comp.mmc;
        if (!mmc.valid) setMinMaxCoord(comp);
        mmc = comp.mmc;

        // Strict test: a box from 0 to 10 is not entirely within a region from 0 to 20, because
        // its minx 0 is not greater than 0.
        if( mmc.minx > minx
         && mmc.maxx < maxx
         && mmc.miny > miny
         && mmc.maxy < maxy){
            return ( true );
        }
        return false;
    }

    public boolean isVisible(Comp comp) {
        // Tests against the extents from the last calcDCoordExtr, so those must be current.
        return( isPartlyWithin(comp, dminx, dminy, dmaxx, dmaxy) );
    }

    /**
     * Measures a component by running jdrawComp with a MinMaxCoords collector and no Graphics,
     * then replaces comp.mmc with the result.
     */
    public void setMinMaxCoord(Comp comp) {
        MinMaxCoords mmc;
        LibEntry le = comp.le;
        mmc = new MinMaxCoords();
        /* Now calculate the component dimensions: */
        /* Here it is ok to call with null graphics as no
           drawing actually occurs! */

        jdr.jdrawComp( null, le, comp, false, false, mmc );

        comp.mmc = mmc;
    }

    /**
     * XOR-draws the component's extents box in yellow through jdr.jdrawLine with width 0, so a
     * second call removes it; nothing is drawn while the extents are not valid.
     */
    public void jmarkComp(Comp comp) {
        Graphics g = getGraphics();
        MinMaxCoords mmc = comp.mmc;
        if (!mmc.valid) return;
        setXOR( g );
        g.setColor(Color.yellow);
        jdr.jdrawLine(g, mmc.minx, mmc.miny, mmc.maxx, mmc.miny, 0, null);
        jdr.jdrawLine(g, mmc.maxx, mmc.miny, mmc.maxx, mmc.maxy, 0, null);
        jdr.jdrawLine(g, mmc.minx, mmc.maxy, mmc.maxx, mmc.maxy, 0, null);
        jdr.jdrawLine(g, mmc.minx, mmc.miny, mmc.minx, mmc.maxy, 0, null);
    }
    
/* Draws and undraws rectangles using jdr.jdrawLine */
    
public void jdrawRect( Graphics g, Rectangle Rect, boolean undraw, MinMaxCoords mmc){
    jCadDrwEditWin jcdwi = parent.drwWI;

    if( g == null ){
        g = getGraphics();
    }
    // An attached rectangle is drawn in XOR with drwWI.drawColor, so drawing it again erases it,
    // and undraw does not matter here.
    if( Rect.attached ){
        setXOR(g);
        g.setColor(jcdwi.drawColor);
    }else{
        // Other rectangles take their colour from the layer-to-colour map; undraw paints
        // background black in paint mode, or uses the layer colour in XOR mode so the repeat
        // cancels the line.
        if(undraw){
            setUnDrawColor(g,jcdwi.colrs[jcdwi.Lay2ColMap.val[Rect.layer] ] );
        }else{
            setDrawColor(g,jcdwi.colrs[jcdwi.Lay2ColMap.val[Rect.layer] ] );
        }
    }

    // mmc is handed on to each of the four edge calls.
    jdr.jdrawLine( g, Rect.x1, Rect.y1, Rect.x2, Rect.y1, 0, mmc );
    jdr.jdrawLine( g, Rect.x2, Rect.y1, Rect.x2, Rect.y2, 0, mmc );
    jdr.jdrawLine( g, Rect.x2, Rect.y2, Rect.x1, Rect.y2, 0, mmc );
    jdr.jdrawLine( g, Rect.x1, Rect.y2, Rect.x1, Rect.y1, 0, mmc );
}    

    void setDrawMode(Graphics g) {
    }

    void setUnDrawMode(Graphics g) {
    }

/* X and y rotation routines: */

/* rotate a point (x,y) corresponding to the rotation rot */

    public Point jrotateRel(int rot, int x, int y) {
	// Codes 1 to 4 turn by 0, 90, 180 and 270 degrees, and codes 5 to 8 mirror; code 2 maps (3,1)
	// to (1,-3). Any other code is reported and gives (0,0).
	Point P;
	P = new Point();
	switch (rot){
	case 1 : /* n_rot */
	    P.x = x;
	    P.y = y;
	    break;
	case 2 : /* 90deg */
	    P.x = y;
	    P.y = -x;
	    break;
	case 3 : /* 180deg */
	    P.x = -x;
	    P.y = -y;
	    break;
	case 4 : /* 270deg */
	    P.x = -y;
	    P.y = x;
	    break;
	case 5 : /* mirx */
	    P.x = -x;
	    P.y = y;
	    break;
	case 6 : /* mir45 */
	    P.x = y;
	    P.y = x;
	    break;
	case 7 : /* miry */
	    P.x = x;
	    P.y = -y;
	    break;
	case 8 : /* mir315 */
	    P.x = -y;
	    P.y = -x;
	    break;
	default:
	    System.out.println("Bad rotation: "+rot);
	    P.x = 0;
	    P.y = 0;
	    break;
	}
	return P;
    }


    /* *********************************************************** */
/* inverse rotate a point: */

    public Point jinvRotateRel(int rot, int x, int y) {
	// Undoes jrotateRel: only codes 2 and 4 differ from it, since they swap, and the other codes
	// are their own inverse; code 2 here maps (1,-3) back to (3,1).
	Point P;
	P = new Point();
	switch (rot) {
	case 1: /* n_rot */
	    P.x = x;
	    P.y = y;
	    break;
	case 2: /* inverse of 90deg */
	    P.x = -y;
	    P.y = x;
	    break;
	case 3: /* 180deg */
	    P.x = -x;
	    P.y = -y;
	    break;
	case 4: /* inverse of 270deg */
	    P.x = y;
	    P.y = -x;
	    break;
	case 5: /* mirx */
	    P.x = -x;
	    P.y = y;
	    break;
	case 6: /* mir45 */
	    P.x = y;
	    P.y = x;
	    break;
	case 7: /* miry */
	    P.x = x;
	    P.y = -y;
	    break;
	case 8: /* mir315 */
	    P.x = -y;
	    P.y = -x;
	    break;
	default:
	    System.out.println("Bad rotation: " + rot);
	    P.x = 0;
	    P.y = 0;
	    break;
	}
	return P;
    }


/* Calculate the angle of the line given by the relative
   coordinates dy and dx. Return the result in radians. */

    public double getAngle(double dy, double dx) {

        // Results lie between -π and π except straight down, which returns 3π/2; drawLLLine only
        // uses the cos and sin of the angle, where both forms give the same direction. A zero dx
        // and dy gives π/2.
        double angle;
        /* check 90 and 270 degree values: */
        if (dx == 0.) {
            if (dy >= 0.) return (Math.PI / 2);
            else return (3 * Math.PI / 2);
        }

        /* check 0 and 180 degree values: */
        if (dy == 0.) {
            if (dx >= 0.) return (0.);
            else return (Math.PI);
        }

        /* first set-up the 'basic' angle between -90 and 90 degrees: */
        angle = Math.atan(dy / dx);

        /* then compensate for other degrees: */
        if (dx >= 0 && dy >= 0) {
            /* 0..90 degrees: no compensation required: */
        } else {
            // atan is negative here, so adding π moves it into π/2 to π; dy 1 and dx -1 give -π/4
            // + π = 3π/4.
            if (dx < 0 && dy >= 0) {
                /* between 91 and 180 degrees: */
                /* compensate by 180 degrees: */
                if (angle < Math.PI / 2) angle = angle + Math.PI;
            } else {
                // atan is positive here; dy -1 and dx -1 give π/4 - π = -3π/4. For dx > 0 and dy <
                // 0 the negative atan value is kept as it is.
                if (dx < 0 && dy < 0) {
                    /* between 180 and 270 degrees: */
                    /* compensate by 180 degrees: */
                    if (angle > -Math.PI / 2) angle = angle - Math.PI;
                }
            }
        }

        return (angle);
    }

/* Conversions between drawing and screen coordinates using the
   scale of the current canvas window (float or int), or while
   print runs the page's scale jcigs: */

    public int graph2drawx(int graphx) {
        // Screen pixel to drawing units, the inverse of draw2graphx for the window scale: with
        // xAddDist 100 and zoom_factor 4, pixel 150 gives 200. It reads parent.canWI only.
        int x;
        jCadCanvasWin jccwi = parent.canWI;

        if (jccwi.use_float) {
            x = (int) ((graphx - jccwi.xAddDist) * jccwi.fzoom_factor);
        } else {
            x = (graphx - jccwi.xAddDist) * jccwi.zoom_factor;
        }
        return (x);
    }

    public int graph2drawy(int graphy) {
        int y;
        jCadCanvasWin jccwi = parent.canWI;
        if (jccwi.use_float) {
            y = (int) ((graphy - jccwi.yAddDist) * jccwi.fzoom_factor);
        } else {
            y = (graphy - jccwi.yAddDist) * jccwi.zoom_factor;
        }
        return (y);
    }

    public int draw2graphx(int drawx) {
        int x;
        jCadCanvasWin jccwi = parent.canWI;
        // While print runs the page scale takes precedence; drawing units are divided by the zoom,
        // so a larger zoom gives a smaller picture.
        if (jcigs != null) return jcigs.use_float ? (int) (drawx / jcigs.fzoom_factor + jcigs.xAddDist) : drawx / jcigs.zoom_factor + jcigs.xAddDist;
        if (jccwi.use_float) {
            x = (int) (drawx / jccwi.fzoom_factor + jccwi.xAddDist);
        } else {
            // Integer division truncates toward zero, so 7/4 gives 1 and -7/4 gives -1.
            x = drawx / jccwi.zoom_factor + jccwi.xAddDist;
        }
        return (x);
    }

    public int draw2graphy(int drawy) {
        int y;
        jCadCanvasWin jccwi = parent.canWI;
        if (jcigs != null) return jcigs.use_float ? (int) (drawy / jcigs.fzoom_factor + jcigs.yAddDist) : drawy / jcigs.zoom_factor + jcigs.yAddDist;
        if (jccwi.use_float) {
            y = (int) (drawy / jccwi.fzoom_factor + jccwi.yAddDist);
        } else {
            y = drawy / jccwi.zoom_factor + jccwi.yAddDist;
        }
        return (y);
    }

    /**
     * Scale only, with no offset: converts lengths rather than positions, as the print centring
     * needs.
     */
    public int draw2graphx_rel(int drawx) {
        int x;
        jCadCanvasWin jccwi = parent.canWI;
        if (jcigs != null) return jcigs.use_float ? (int) (drawx / jcigs.fzoom_factor) : drawx / jcigs.zoom_factor;
        if (jccwi.use_float) {
            x = (int) (drawx / jccwi.fzoom_factor);
        } else {
            x = drawx / jccwi.zoom_factor;
        }
        return (x);
    }

    public int draw2graphy_rel(int drawy) {
        int y;
        jCadCanvasWin jccwi = parent.canWI;
        if (jcigs != null) return jcigs.use_float ? (int) (drawy / jcigs.fzoom_factor) : drawy / jcigs.zoom_factor;
        if (jccwi.use_float) {
            y = (int) (drawy / jccwi.fzoom_factor);
        } else {
            y = drawy / jccwi.zoom_factor;
        }
        return (y);
    }

    /**
     * Switches g to XOR against black and records the previous mode in wasXORmode; the flags are
     * kept for the canvas, not per Graphics object.
     */
    public void setXOR(Graphics g) {
        if (g == null) g = getGraphics();
        wasXORmode = inXORmode;
        g.setXORMode(Color.black);
        inXORmode = true;
    }

    public void setPaint(Graphics g) {
        if (g == null) g = getGraphics();
        wasXORmode = inXORmode;
        g.setPaintMode();
        inXORmode = false;
    }

// Set to mode before last setMode() command was called
    public void setOldMode(Graphics g) {
        // Keeps only one step of history: setXOR and setPaint overwrite wasXORmode themselves, so
        // afterwards it holds the mode that was active before this call.
        if (g == null) g = getGraphics();
        if (wasXORmode) setXOR(g);
        else setPaint(g);
    }

    public void setDrawColor(Graphics g, Color col) {
        if (g == null) g = getGraphics();
        g.setColor(col);
    }

    public void setUnDrawColor(Graphics g, Color col) {
        if (g == null) g = getGraphics();
        // In XOR mode, drawing again in the same colour erases; in paint mode, black matches the
        // background the buffer is filled with.
        if (inXORmode) {
            g.setColor(col);
        } else g.setColor(Color.black);
    }

    /* Draw a line; a positive width draws it as a filled
       polygon of that width. With mmc set, only the extents are recorded. */

    public void drawLLLine(Graphics g, int x1, int y1, int x2, int y2, int width, MinMaxCoords mmc) {
        if (g == null) g = getGraphics();
        // With a collector, only the two end points widen the extents and nothing is drawn.
        if (mmc != null) {
            mmc.check(x1, y1);
            mmc.check(x2, y2);
            return;
        }
        if (width > 0) {
            double dx1, dy1;
            Polygon p = new Polygon();
            /* calculate shifted points: */
            double fc = width / 2.0;
            // A zero-length wide line draws nothing.
            if (y1 == y2 && x1 == x2) return;
            // The ten points form two half-octagons of radius width/2, where θ is the line's
            // direction: the first loop visits θ+π/2 to θ+3π/2 around the start, on the side away
            // from the end, and the second visits θ+3π/2 to θ+5π/2 around the end.
            double angle = getAngle(y2 - y1, x2 - x1) + Math.PI / 4;
            /* calculate beginning of line: */
            for (int i = 0; i <= 4; i++) {
                angle = angle + Math.PI / 4;
                dx1 = fc * Math.cos(angle);
                dy1 = fc * Math.sin(angle);
                /* add end coord: */
                p.addPoint(draw2graphx(x1 + (int) Math.round(dx1)), draw2graphy(y1 + (int) Math.round(dy1)));
            }
            for (int i = 0; i <= 4; i++) {
                dx1 = fc * Math.cos(angle);
                dy1 = fc * Math.sin(angle);
                /* add end coord: */
                p.addPoint(draw2graphx(x2 + (int) Math.round(dx1)), draw2graphy(y2 + (int) Math.round(dy1)));
                angle = angle + Math.PI / 4;
            }
            g.fillPolygon(p);
        } else {
            // A width of 0 or less gives a plain one-pixel line.
            g.drawLine(draw2graphx(x1), draw2graphy(y1), draw2graphx(x2), draw2graphy(y2));
        }
    }

    /**
     * Points are converted to pixels as they are added, so drawLLPoly takes a polygon already in
     * screen coordinates.
     */
    public void polyLLPolyAddPoint(Polygon p, int x, int y) {
        p.addPoint(draw2graphx(x), draw2graphy(y));
    }

    public void drawLLPoly(Graphics g, Polygon p, boolean fill) {
        if (g == null) g = getGraphics();
        if (fill)
            g.fillPolygon(p);
        else
            g.drawPolygon(p);
    }


}
