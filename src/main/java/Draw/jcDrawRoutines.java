/*
 * Draws circuit drawing elements onto an AWT Graphics: signal trees, library-based components with
 * their texts, properties and pin labels, stroke-font text, rat nets and three-point arcs. Each
 * element stores coordinates relative to its origin, which jrotateRel turns for one of eight
 * orientations (1 to 4 rotations, 5 to 8 mirrors) before the origin is added. All pixels go
 * through jCadDrawer, which also sets XOR, paint or undraw modes and colours. Layer visibility,
 * the layer-to-colour tables, fonts and the edit window jcdi must be assigned before drawing,
 * because the constructor sets only jcd. Passing OFF selects the undraw colour so an element can
 * be erased.
 */
package Draw;

import GElem.CLine;
import GElem.Comp;
import GElem.FText;
import GElem.LFText;
import GElem.LibEntry;
import GElem.LocalPin;
import GElem.MinMaxCoords;
import GElem.PinDesc;
import GElem.Point;
import GElem.Property;
import GElem.RatNet;
import GElem.RatPin;
import GElem.SignalPoint;
import GElem.TLine;
import GElem.jCFont;

import Lists.SignalList;
import Lists.TLineList;

import Wins.jCadDrwEditWin;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Polygon;
import java.util.StringTokenizer;

public class jcDrawRoutines {
  /**
   * Maps a layer number to an index into colrs; after setBlack every index must stay below 16.
   */
  public int[] lay2col;
  /**
   * Per-layer visibility used for signal points and text; components and their lines check
   * jcdi.LayerShow instead.
   */
  public boolean[] layershow;
  public Color[] colrs;
  public Color drawColor;
  public boolean textON; // Draw ON or OFF text ?
  /**
   * Indexed by FText.font; each font's cdef holds one stroke list per character code.
   */
  public jCFont[] fonts;
  public int dminx,dmaxx,dminy,dmaxy; // draw limits
  FText signalDot;
  public jCadDrawer jcd;
  /**
   * Supplies the component list, rat nets, layer flags, the junction dot shape and the mirroring
   * switch; it is null until assigned from outside.
   */
  public jCadDrwEditWin jcdi;
  public int cminx,cmaxx,cminy,cmaxy; //clip limits

  /**
   * Only the low-level drawer is stored, so the tables and jcdi still need setting before any draw
   * call.
   */
  public jcDrawRoutines(jCadDrawer jcad) {
    jcd=jcad;
  }

  /**
   * Creates a 16-entry palette with every entry black, so every layer and the attached-point
   * colour draw black.
   */
  public void setBlack() {
    colrs=new Color[16];
    for (int i=0;i<16;i++)
      colrs[i]=Color.black;
    drawColor=Color.black;
  }

  public void jdrawSignals(Graphics g,SignalList sl,MinMaxCoords cl) {
    if (g==null) g=jcd.getGraphics();
    int max=sl.getSize();
    for (int i=0;i<max;i++) {
      // The first point of each signal's point list is used as the root of its tree, and the other
      // points are reached through the recursion in jdrawSignal.
      SignalPoint sp=sl.getItem(i).sigpl.getItem(0);
      jdrawSignal(g, sp, false,cl);
    }
  }

  /**
   * Draws this point and then recurses depth-first through its children in spl, so the recursion
   * depth equals the depth of the signal tree.
   */
  public void jdrawSignal(Graphics g,SignalPoint sp,boolean OFF,MinMaxCoords cl) {
    if (g==null) g=jcd.getGraphics();
    jdrawSignalPoint(g, sp, OFF,false,cl);
    int max=sp.spl.getSize();
    for (int i=0;i<max;i++) {
      SignalPoint s=sp.spl.getItem(i);
      jdrawSignal(g,s,OFF,cl);
    }
  }

  public void jdrawSignalPoint(Graphics g,SignalPoint sp,boolean OFF,boolean dontParentLine,MinMaxCoords cl) {
    if (g==null) g=jcd.getGraphics();
    // A point on a hidden layer draws neither its segment nor its dot, but its text is still drawn
    // by the check after this block.
    if (layershow[sp.layer]) {
        // Attached points are drawn green in XOR mode, and points flagged attdraw use drawColor in
        // XOR mode; only the remaining points take their layer colour or the undraw colour.
        if (sp.attached!=0) {
          jcd.setXOR(g);
          jcd.setDrawColor(g,Color.green);
        } else {
          if (sp.attdraw) {
            jcd.setXOR(g);
            jcd.setDrawColor(g,drawColor);
          } else {
            if (OFF) jcd.setUnDrawColor(g,Color.black);
            else jcd.setDrawColor(g,colrs[lay2col[sp.layer]]);
          }
        }
      // Each point draws the segment from its parent to itself, so the root draws no line and
      // every segment is drawn once.
      if (!dontParentLine) if (sp.parent !=null) {
        jdrawLine(g,sp.parent.x,sp.parent.y,sp.x,sp.y,sp.width,cl);
      }
      //draw the junction dot if necessary
      int max=sp.spl.getSize();
      // A dot marks a point where three or more segments meet: for example, two children and a
      // parent, or three children and no parent.
      if ((max>2) || ((max>1)&& (sp.parent!=null)) )
        jdrawTLineList(g,jcdi.sigdot, sp.x, sp.y, 1,cl);
    }
    // Rotation 0 is passed, so jdrawFText uses the text's own rotation unchanged.
    if ((sp.hastext)&&(!sp.atttext))
      jdrawFText(g,sp.text, sp.tx, sp.ty, 0, OFF,cl);
  }

  public void drawComponents(Graphics g) {
    Comp comp;
    int max=jcdi.clist.getSize();
    if (g==null) g=jcd.getGraphics();
    for (int i=0;i<max;i++) {
      comp=jcdi.clist.getItem(i);
      jdrawComp(g,comp.le,comp,false,false,null);
    }
  }

  public void jdrawComp(Graphics g,LibEntry le,Comp comp,boolean OFF,boolean dontdrawShapes,MinMaxCoords cl) {
    // A component on a hidden layer is skipped while drawing, but it is still processed when OFF
    // is set, so it can be erased.
    if (!jcdi.LayerShow.set[comp.layer]) {
      if (!OFF) return;
    }
    int cx=comp.x;
    int cy=comp.y;
    if (g==null) g=jcd.getGraphics();
    // Only the mode call depends on attached; every step after it runs for every component.
    if (comp.attached)
      jcd.setXOR(g);
      else
        jcd.setPaint(g);
        // Lets draw the component's shapes
        int lemax;
        if (!dontdrawShapes) {
          lemax=le.clines.getSize();
          for (int i=0;i<lemax;i++)
            jDrawCline(g, le.clines.getItem(i),cx,cy,comp.rotation,OFF,dontdrawShapes,cl);
        }
        // While a component is attached, only its lines and polygons are drawn, with no texts,
        // properties or pin labels.
        if (!comp.attached) {
          lemax=le.lftexts.getSize();
          for (int i=0;i<lemax;i++)
            jdrawLFText(g,le.lftexts.getItem(i),cx,cy,comp.rotation,OFF, cl);
        }
        if (! dontdrawShapes) {
          lemax=le.polys.getSize();
          for (int i=0;i<lemax;i++) {
            Polygon p1=new Polygon();
            GElem.Polygon p2;
            p2=le.polys.getItem(i);
            if (OFF) {
              jcd.setUnDrawColor(g,colrs[lay2col[p2.layer]]);
            } else {
              jcd.setDrawColor(g,colrs[lay2col[p2.layer]]);
            }
            int max=p2.pl.getSize();
            for (int j=0;j<max;j++) {
              GElem.Point p3=p2.pl.getItem(j);
              // Polygon points are rotated about the component origin and then moved to the
              // component position.
              p3=jrotateRel(comp.rotation, p3.x, p3.y);
              jcd.polyLLPolyAddPoint(p1,p3.x+cx,p3.y+cy);
            }
            jcd.drawLLPoly(g,p1,p2.fillf);
          }
        }
        // draw the lib entry props not overridden by the component
        if (!comp.attached) {
          boolean doOrg;
          int lemax2=le.props.getSize();
          for (int i=0;i<lemax2;i++) {
            doOrg=false;
            GElem.Property prop2=le.props.getItem(i);
            int max=comp.props.getSize();
            // A library property is hidden when the component holds a property with the same name,
            // so the component's value replaces it.
            for (int j=0;j<max&&doOrg==false;j++) {
              GElem.Property prop3=comp.props.getItem(j);
              if (prop3.name.compareTo(prop2.name)==0) doOrg=true;
            }
            if (!doOrg) {
              GElem.Point p3=jrotateRel(comp.rotation, prop2.x, prop2.y);
              jdrawFText(g,prop2.ft,p3.x+cx, p3.y+cy, comp.rotation, OFF, cl);
            }
          }

          // Now let's draw the real ones.
          int max=comp.props.getSize();
          for (int i=0;i<max;i++) {
            GElem.Property prop=comp.props.getItem(i);
            // Component properties are placed at an unrotated offset from the component origin,
            // while library properties above have their offsets rotated.
            jdrawFText(g,prop.ft,prop.x+cx, prop.y+cy, comp.rotation,  OFF,cl);
          }
        }
        if (!comp.attached) {
          lemax=le.pdescs.getSize();
          for (int i=0;i<lemax;i++) {
            boolean doOrg=false;
            PinDesc pd=le.pdescs.getItem(i);
            GElem.Point p=jrotateRel(comp.rotation, pd.lft.x, pd.lft.y); // get the real point
            p.x+=cx;p.y+=cy;
            // now we have to check if the comp has this pin as a local pin.
            int max=comp.lpl.getSize();
            for (int j=0;j<max&&!doOrg;j++) {
              LocalPin lp=comp.lpl.getItem(j);
              // A local pin overrides the library label of pin i only when its index matches and
              // its text is valid; its offset is added to the rotated pin position without being
              // rotated.
              if ((lp.ix==i)&&(lp.ft_valid)) { // ix is the pin's index in the lib entry
                jdrawFText(g,lp.ft,p.x+lp.x,p.y+lp.y, comp.rotation, OFF,cl);
                doOrg=true;
              }
            }
            if (!doOrg) {
              jdrawFText(g,pd.lft.ft,p.x,p.y, comp.rotation,  OFF,cl);
            }
          }
        }
        return;
  }

  /**
   * Draws a single property on the drawer's own Graphics; local properties keep an unrotated
   * offset, and library ones have their offset rotated with the component.
   */
  public void jDrawProp(Property prop,Comp comp,boolean OFF,MinMaxCoords cl) {
    Graphics g=jcd.getGraphics();
    if (prop.attached)
      jcd.setXOR(g);
      else
        jcd.setPaint(g);
        // local properties are not rotated, lib entry properties rotate with the component
        if (comp.isLocalProp(prop)) jdrawFText(g,prop.ft,prop.x+comp.x, prop.y+comp.y, comp.rotation,OFF,cl);
        else {
          GElem.Point p3=jrotateRel(comp.rotation, prop.x, prop.y);
          jdrawFText(g,prop.ft,p3.x+comp.x, p3.y+comp.y, comp.rotation,OFF,cl);
        }
  }

  /**
   * Draws one library line or arc, rotated by rot and moved to (x,y); a hidden layer is skipped
   * unless OFF is set.
   */
  public void jDrawCline(Graphics g,CLine cld,int x,int y,int rot, boolean OFF,boolean dontDrawshapes,MinMaxCoords cl){
    if (!jcdi.LayerShow.set[cld.layer]) if (!OFF) return;
    if (g==null) g=jcd.getGraphics();
    // An attached line is drawn in XOR mode with the edit window's draw colour, and the previous
    // mode is restored at the end.
    if (cld.attached!=0) {
      jcd.setXOR(g);
      jcd.setDrawColor(g,jcdi.drawColor);
    } else {
      if (OFF) {
        jcd.setUnDrawColor(g,colrs[lay2col[cld.layer]]);
      } else {
        jcd.setDrawColor(g,colrs[lay2col[cld.layer]]);
      }
    }
    GElem.Point p1=jrotateRel(rot, cld.x1, cld.y1);
    GElem.Point p2=jrotateRel(rot, cld.x2, cld.y2);
    if (cld.Af) {
      GElem.Point p3=jrotateRel(rot, cld.x3, cld.y3);
      jdrawArc(g,p1.x+x, p1.y+y, p2.x+x, p2.y+y, p3.x+x, p3.y+y,cl);
    } else
      jdrawLine(g,p1.x+x,p1.y+y,p2.x+x,p2.y+y,cld.width,cl);
    if (cld.attached!=0) jcd.setOldMode(g);
    }

  public void jdrawLFText(Graphics g,LFText lft,int x,int y,int rot,boolean OFF,MinMaxCoords cl){
    if (g==null) g=jcd.getGraphics();
    if (lft.attached) jcd.setXOR(g);
    GElem.Point p=jrotateRel(rot, lft.x, lft.y);
    // Only the label position follows the component rotation; passing 0 keeps the text's own
    // rotation.
    jdrawFText(g,lft.ft,p.x+x, p.y+y, 0, OFF,cl);
    if (lft.attached) jcd.setOldMode(g);
  }


  /**
   * Draws multi-line stroke text: '^' separates lines, each character is drawn from the font's
   * line list, and the pen advances by the rotated character width.
   */
  public void jdrawFText(Graphics g,GElem.FText t,int x,int y, int rot, boolean OFF,MinMaxCoords cl){
    int i=0;
    char c=0;
    // A negative text layer counts as layer 0 for both the visibility test and the colour lookup.
    if (!(layershow[Math.max(t.layer, 0)])) if (!OFF) return;// if not should be shown
      if (g==null) g=jcd.getGraphics();
      if (t.font==18) return;
      // With text switched off, text is still drawn when a clip area is given.
      if ((!textON)&&(cl==null)) return ; // don't show text.
      int rot2=t.rotation; // added rotations together
      // Combines the component and text orientations: for example, text rotation 2 with component
      // rotation 3 gives 2+3-1=4.
      if (rot>1)
        rot2+=rot-1;
      // Values above 4 are reduced by 4, so 5 to 8 become 1 to 4.
      for (;rot2>4;rot2-=4); // we will not mirror text.
      int l;
      if ((l=t.layer)<0) l=0;
      if (OFF) jcd.setUnDrawColor(g,colrs[lay2col[l]]);
      else
        jcd.setDrawColor(g,colrs[lay2col[l]]);
      jCFont curr=fonts[t.font];
       int fx=curr.right+curr.left;
      int fy=curr.up+curr.down;
      int rad=(fy+(fy/3)); // char space newline
      StringTokenizer  st = new StringTokenizer(t.text, "^");


  // rotate the text without mirroring it

      if ((!(jcdi.allow_mirroring))&&(rot2>2)) {
          // For turns 3 and 4 without mirroring, the text is redrawn with turn 1 or 2, and the
          // anchor moves by the longest line so the text keeps its place; this first pass finds
          // the line count and longest line length.
          int txtvsize,lennummax;
          int lnum2;
          lnum2=0;
          lennummax=0;
          String ltext;
          int len;
          while(st.hasMoreTokens()) {
            ltext=st.nextToken();
            len=ltext.length();
            if (len>lennummax) lennummax=len;
            lnum2=lnum2+1;
          }


          // vertical size of the text block
            txtvsize=(lnum2)*(fy);
        if (lnum2>1)    txtvsize=txtvsize+(lnum2-1)*(fy)/3;

      // For example, '>' with a longest line of 5 characters and a character width fx of 8 gives a
      // shift of 40.
      switch (t.just) {  // move the pivot point to the left or right according to justification
        case '>':
          lennummax=lennummax*(fx);
          break;
         case '<':
           lennummax=-lennummax*(fx);
           break;
         case '=':
           lennummax=0;
           break;
      }
      // Case 3 with a shift of 40 moves x left by 40 and y down by one character height, then
      // draws with turn 1.
      switch (rot2) {
         case 3:
            x=x-lennummax;
            y=y+fy;
            rot2=1;
            break;
        case 4:
           x=x+fy;
           y=y+lennummax;
           rot2=2;
           break;
        case 7:
          x=x+lennummax;
          y=y+fy;
          rot2=1;
          break;
        case 8:
          x=x-fy;
          y=y+lennummax;
          rot2=2;
          break;
         case 6:
          y=y+lennummax;
          rot2=2;
          break;
         case 5:
          x=x-lennummax;
          rot2=1;
        }

     // The counting pass used up the tokenizer, so it is created again for the drawing loop.
     st = new StringTokenizer(t.text, "^");
    }

      while(st.hasMoreTokens()) {
        String ltext=st.nextToken(); // this is a single line...
        int len=ltext.length();
        int orgx=x;
        int orgy=y;
        GElem.Point tp;
        int gx=0;
        // gx is where the line starts relative to the anchor: for 4 characters of width 10, '='
        // gives -20, '<' gives -40, and '>' keeps 0.
        switch (t.just) {
         case '=':
           gx=0-(fx*len)/2;
           break;
         case '>':

           break;
       case '<':
           gx=0-(fx*len);
       break;
       default:
       System.out.println("Bad just: "+t.just);
       break;
      }
          tp=jrotateRel(rot2, gx, 0);
          x=tp.x+orgx; // we have to draw every char this way... because of rotations
          y=tp.y+orgy;
        try {
          for (i=0;i<len;i++) {

            // Each font character is defined at 0,0, so it is drawn at the current pen position
            // with the text rotation and spaces are skipped.
            c=ltext.charAt(i);
            if (c!=' ')
              jdrawTLineList(g,curr.cdef[c], x, y, rot2,cl); // font chars in coord 0,0 hence change x,y to rotate
            tp=jrotateRel(rot2, fx, 0);
            x+=tp.x;
            y+=tp.y;
          }

          // The next line starts one line step below the line origin in text direction; a height
          // fy of 12 gives a step of 16.
          tp=jrotateRel(rot2, 0, rad);
        } catch (NullPointerException e){
           System.out.println("No entry for char: "+(int)c+" in font: "+t.font+" for text: "+t.text+" at pos: "+i);
           return;
           }


        // When a character has no stroke list, the catch above stops drawing the rest of the text.
        x=orgx+tp.x;
        y=orgy+tp.y; // and new line
      }
  }





  /**
   * Does nothing when no rat net list exists.
   */
  public void drawRats(Graphics g) {
    if (g==null) g=jcd.getGraphics();
    if (jcdi.rnlist==null) return;
    int max=jcdi.rnlist.getSize();
    for (int i=0;i<max;i++) {
      GElem.RatNet r2=jcdi.rnlist.getItem(i);
      drawRatNet(g,r2, jcdi);
    }

  }

  /**
   * Connects the pins of a visible rat net in list order with yellow lines, so each pin links to
   * the previous valid one; compnum and pinnum count from 1.
   */
  public void drawRatNet(Graphics g,RatNet rn,jCadDrwEditWin jcdedit) {
    Point pp1,pp2;
    pp1=null;
    if (!(rn.visible)) return;
    if (g==null) g=jcd.getGraphics();
    jcd.setDrawColor(g,Color.yellow);
    int max=rn.rpl.getSize();
    for (int i=0;i<max;i++) {
      RatPin rp=rn.rpl.getItem(i);
      Comp comp=jcdedit.clist.getItem(rp.compnum-1);
      LibEntry le=comp.le;
      PinDesc pd=le.pdescs.getItem(rp.pinnum-1);
      // A missing pin description is reported and skipped, and the chain continues from the last
      // pin that was found.
      if (pd==null) {
        System.out.println("Ratnet: "+rn.name+" pinnum: "+(rp.pinnum-1)+" max is: "+le.pdescs.getSize());
      } else {
        pp2=jrotateRel(comp.rotation, pd.x, pd.y);
        pp2.x+=comp.x;
        pp2.y+=comp.y;
        if (pp1!=null)
          jdrawLine(g,pp1.x,pp1.y,pp2.x,pp2.y,0,null);
        pp1=pp2;
      }
    }
  }

  /**
   * Maps an offset for orientation rot: 1 keeps it, 2 gives (y,-x), 3 gives (-x,-y), 4 gives
   * (-y,x), and 5 to 8 are mirrors. An unknown value gives (0,0). A new Point is returned each
   * time, so callers may change it.
   */
  public Point jrotateRel(int rot, int x, int y) {
    Point p1=new Point();
    switch (rot) {
       case 3:
         p1.x=-x;
         p1.y=-y;
         break;
       case 2:
         p1.x=y;
         p1.y=-x;
         break;
       case 1:
         p1.x=x;
         p1.y=y;
         break;
       case 4:
         p1.x=-y;
         p1.y=x;
         break;
       case 5:
         p1.x=-x;
         p1.y=y;
         break;
       case 6:
         p1.x=y;
         p1.y=x;
         break;
       case 7:
         p1.x=x;
         p1.y=-y;
         break;
       case 8:
         p1.x=-y;
         p1.y=-x;
         break;
       default:
       System.out.println("Bad rotation: "+rot);
       p1.x=0;
       p1.y=0;
  }
    return p1;
}

  public void jdrawTLineList(Graphics g,TLineList tll,int x,int y, int rot,MinMaxCoords cl) {
    if (g==null) g=jcd.getGraphics();
    int max=tll.getSize();
    for (int i=0; i<max;i++) {
      TLine l=tll.getItem(i);
      GElem.Point p1=jrotateRel(rot, l.x1,l.y1);
      GElem.Point p2=jrotateRel(rot, l.x2,l.y2);
      jdrawLine(g,p1.x+x,p1.y+y,p2.x+x,p2.y+y,0,cl);
    }
  }


  /**
   * Undoes jrotateRel: cases 2 and 4 trade formulas, and the other cases are their own inverse,
   * e.g. case 2 maps (3,-5) back to (5,3).
   */
  public GElem.Point jinvRotateRel(int rot, int x, int y) {
    GElem.Point p1=new GElem.Point();
    switch (rot) {
       case 3:
         p1.x=-x;
         p1.y=-y;
         break;
       case 2:
         p1.x=-y;
         p1.y=x;
         break;
       case 1:
         p1.x=x;
         p1.y=y;
         break;
       case 4:
         p1.x=y;
         p1.y=-x;
         break;
       case 5:
         p1.x=-x;
         p1.y=y;
         break;
       case 6:
         p1.x=y;
         p1.y=x;
         break;
       case 7:
         p1.x=x;
         p1.y=-y;
         break;
       case 8:
         p1.x=-y;
         p1.y=-x;
         break;
       default:
         System.out.println("Bad rotation: "+rot);
         p1.x=0;
         p1.y=0;
  }
    return p1;
}

  /**
   * Every line goes to the drawer with its width and the optional clip area.
   */
  public void jdrawLine(Graphics g,int x1,int y1,int x2,int y2,int width,MinMaxCoords cl) {
    if (g==null)
      g=jcd.getGraphics();
    jcd.drawLLLine(g,x1,y1,x2,y2,width,cl);
  }

  /**
   * Draws the arc that starts at point 1, passes through point 2 and ends at point 3, approximated
   * by straight segments; coordinates within 1 unit count as equal.
   */
  public void jdrawArc(Graphics g,int x1,int y1,int x2,int y2,int x3,int y3,MinMaxCoords cl) {
    int st_x=0,st_y=0; // middle of the arc
    int rad=0;
    double angle_a1=0.0,angle_a3=0.0; // start and end angle
    int checka=0; // arc geometry has been found
    if (g==null)  g=jcd.getGraphics();
    // When start and end coincide, the full circle is drawn, with point 2 taken as the point
    // opposite the start.
    if (Math.abs(x1-x3)<=1) {
      if (Math.abs(y1-y3) <=1) { // start equals end: full circle
        if (Math.abs(y2-y1)<=1) {
          st_x=(x1+x2)/2;
          st_y=y2;
          rad=Math.abs(x1-x2)/2;
          checka=1;
        } else if (Math.abs(x2-x1)<=1) {
          st_x=x2;
          st_y=(y1+y2)/2;
          rad=Math.abs(y1-y2)/2;
          checka=1;
        } else {
          st_x=(x1+x2)/2;
          st_y=(y1+y2)/2;
          rad=getDistance(x1,y1,st_x,st_y);
          checka=1;
        }
        angle_a1=getAngle(y1-st_y,x1-st_x);
        angle_a3=angle_a1+2.0*Math.PI;
      }
      else {  // y1 != y3: vertical half circle
        // Vertical half circle: the centre lies midway between the two end points, and point 2
        // must lie one radius to the left or right of it.
        st_y=(y1+y3)/2; // start-middle
        if (Math.abs(y2-st_y)<=1) {
          rad=Math.abs((y3-y1)/2);
          st_x=x1;
          if (Math.abs(x2-(x1+rad))<=1) {
            angle_a1=-Math.PI/2;
            angle_a3=Math.PI/2;
            // Drawing starts from angle -PI/2, so the end point with the smaller y becomes the
            // start point.
            if (y3<y1) {  // swap points 1 and 3, point 2 is used as temporary
              y2=y3;
              y3=y1;
              y1=y2;
              x2=x3;
              x3=x1;
              x1=x2;
            }
            checka=1;
          }
          if (Math.abs(x2-(x1-rad))<=1) {
            angle_a1=Math.PI/2;
            angle_a3=(3*Math.PI)/2;
            if (y3>y1) {   // swap
              y2=y3;
              y3=y1;
              y1=y2;
              x2=x3;
              x3=x1;
              x1=x2;
            }
            checka=1;
          }
        }
      }
    }
    // now try a horizontal semicircle
    if ((checka==0)&&(Math.abs(y1-y3)<=1)) { // y1==y3
      st_x=(x1+x3)/2;
      if (Math.abs(x2-st_x)<=1) {
        rad=Math.abs((x1-x3)/2);
        if (Math.abs(y2-(y1+rad))<=1) {
          st_y=y1;
          angle_a1=0.0;
          angle_a3=Math.PI;
          if (x1<x3) {  // swap
            y2=y3;
            y3=y1;
            y1=y2;
            x2=x3;
            x3=x1;
            x1=x2;
          }

          checka=1; // checked
        }
        if (Math.abs(y2-(y1-rad))<=1) {
          st_y=y1;
          angle_a1=Math.PI;
          angle_a3=2*Math.PI;
           if (x1>x3) {  // swap
              y2=y3;
              y3=y1;
              y1=y2;
              x2=x3;
              x3=x1;
              x1=x2;
            }
          checka=1; // checked
        }
      }
    }
    // general case: the middle is the crossing of the perpendicular bisectors
    if (checka==0) {
      boolean horiz12=false,horiz13=false;
      double k13=0.0,k12=0.0; // slopes of the bisectors
      int b13=0,b12=0; // their offsets
      if (y1==y3) {
        st_x=(x1+x3)/2;
        horiz13=true;
      } else {
        // The bisector of chord 1-3 is perpendicular to it, so its slope is the negative inverse
        // of the chord slope.
        k13=(double)(x1-x3)/(double)(y3-y1);
        b13=(y1+y3)/2-(int)(k13*(double)((x1+x3)/2));
      }
      if (y1==y2) {
        st_x=(x1+x2)/2;
        horiz12=true;
      } else {
        k12=(double)(x1-x2)/(double)(y2-y1);
        b12=(y1+y2)/2-(int)(k12*(double)((x1+x2)/2));
      }
      // Where one chord is horizontal, its bisector is vertical and gives st_x directly; otherwise
      // st_x is where the two bisectors cross.
      if (!horiz13&&!horiz12)
        st_x=(int)((double)(b12-b13)/(k13-k12));
      if (!horiz13)
        st_y=(int)(k13*(double)st_x)+b13;
      else
        st_y=(int)(k12*(double)st_x)+b12;
      rad=getDistance(st_x,st_y,x1,y1);
      double a1=getAngle(y1-st_y,x1-st_x);
      double a2=getAngle(y2-st_y,x2-st_x);
      double a3=getAngle(y3-st_y,x3-st_x);
      // For angles PI, PI/2 and 0, going from point 1 through point 2 needs more than a full turn,
      // so the ends are swapped and the arc runs from 0 to PI.
      if (!checkClockWise(a1,a2,a3)) { // dont swap
        angle_a1=a1;
        angle_a3=a3;
        if (angle_a3<angle_a1) angle_a3+=2*Math.PI;
      } else { // anti clockwise
        angle_a1=a3;
        angle_a3=a1;
        if (angle_a3<angle_a1) angle_a3+=2*Math.PI;
        // swap points
        int swap;
        swap=x1;
        x1=x3;
        x3=swap;
        swap=y1;
        y1=y3;
        y3=swap;
      }
      checka=1;
    }

    if (checka!=0) {
      double rrad=rad;
      double angle=angle_a1;
      int llx=x1,lly=y1;
      // A step of PI/16 gives 32 segments for a full circle, and the 50-step cap leaves room for
      // one full turn.
      angle+=Math.PI/16; // angle step of the polyline
      // Very large radii come from nearly straight point triples and are drawn as one straight
      // line.
      if (rrad>50000.0) { // too big, draw a straight line
        jdrawLine(g,x1,y1,x3,y3,0,cl);
      } else {
        int m_x,m_y;
        for (int steps=0;(angle<angle_a3)&&(steps<50);angle+=Math.PI/16,steps++) {
          m_x=st_x+(int)(rrad*Math.cos(angle));
          m_y=st_y+(int)(rrad*Math.sin(angle));
          jdrawLine(g,llx,lly,m_x,m_y,0,cl);
          llx=m_x;lly=m_y;
        }
        // The last segment ends exactly at point 3, so rounding in the computed points does not
        // leave a gap.
        jdrawLine(g,llx,lly,x3,y3,0,cl);
      } // end else
    } else { //no arc drawn
      System.out.println("Could not do arc: x1="+x1+" y1="+y1+" x2="+x2+" y2="+y2+" x3="+x3+" y3="+y3);
    }
  }

  /**
   * Returns true when going from q1 through q2 to q3 with increasing angles turns more than a full
   * circle, meaning q2 is not between them in that direction.
   */
  boolean checkClockWise(double q1,double q2,double q3) {
    while(q2<q1) {
      q2+=2*Math.PI;
    }
    while(q3<q2) {
      q3+=2*Math.PI;
    }
    if ((q3-q1)>2*Math.PI) {
      return true;
    }
    return false;
  }

  /**
   * Returns the angle of (x,y) in the range -PI to PI, like Math.atan2: for example, y=1 and x=-1
   * gives atan(-1)=-PI/4, and PI is added to get 3PI/4.
   */
  public double getAngle(double y, double x) {
    double r1;
    r1=Math.atan(y/x);
    // now handle the signs of the quadrants
    if ((x>=0)&&(y>=0)) {
    } else if ((x<0)&&(y>=0)) {
      if (r1<Math.PI/2) {
        r1=r1+Math.PI;
      }
    } else if ((x<0)&&(y<0)) {
      if (r1>-Math.PI/2) {
        r1=r1-Math.PI;
      }
    }
    return r1;
  }

  /**
   * Returns the straight-line distance truncated to an int: (0,0) to (3,4) gives 5.
   */
  public int getDistance(int x1,int y1,int x2,int y2) {
    double
        dx1=x1,dy1=y1,dx2=x2,dy2=y2,sum_x,sum_y;
    double sum;
    sum_x=Math.pow(dx2-dx1,2.0);
    sum_y=Math.pow(dy2-dy1,2.0);
    sum=Math.pow(sum_x+sum_y,1.0/2.0);
    return (int)sum;

  }


}
