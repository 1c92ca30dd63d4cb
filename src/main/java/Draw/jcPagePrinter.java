/*
 * Prints the drawing of a jCadDrwEditWin on a single A4 page. print fits the drawing's extents
 * into the imageable area with one uniform scale. It then lets jcDrawRoutines, using this object
 * as the drawer, paint signals and components in black. Coordinate conversion only shifts by the
 * drawing's minimum, because fzoom_factor is 1.0, and the Graphics2D transform does the scaling.
 * The XOR and paint mode calls do nothing.
 */
package Draw;

import GElem.FText;
import GElem.MinMaxCoords;

import Wins.jCadDrwEditWin;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.Printable;
import java.awt.print.PrinterJob;

public class jcPagePrinter implements Printable, jCadDrawer{
	Dimension offDim;
    Graphics2D g2;
    
    jCadDrwEditWin jcdi;
    FText signalDot;
    
    public int zoom_factor;
    public float fzoom_factor;
    int xAddDist, yAddDist;
    public boolean use_float;//initialized false
    public int cminx, cmaxx;
    public int cminy, cmaxy;
	public jcPagePrinter(jCadDrwEditWin jcdi){
	   this.jcdi=jcdi;
       signalDot=new FText();
       signalDot.just='=';
       signalDot.font=10;
       signalDot.layer=0;
       signalDot.rotation=1;
       signalDot.text="\002";
	}
	public  PageFormat getPageFormat(PrinterJob pj,String which){
		Paper paper=new Paper();
		// 72 points per inch divided by 25.4 mm per inch gives about 14.17 points for 5 mm. The
		// right margin is twice that. The height subtracts three margins: one at the top and, in
		// effect, two at the bottom.
		double margin = 72*5/25.4; // 5 mm
		double leftMargin = margin, rightMargin = 2*margin;
		
		double a4width = 72*210/25.4, a4height = 72*297/25.4;
		paper.setSize(a4width,a4height);
		paper.setImageableArea(leftMargin,margin,a4width-leftMargin-rightMargin,
											   a4height-3*margin);
		PageFormat defPf = pj.defaultPage();
		defPf.setPaper(paper);
		
		// The page dialog returns either the user's adjusted format or the format passed in.
		return pj.pageDialog(defPf);
	}
	public int print(Graphics g0,PageFormat pf,int page){
		g2=(Graphics2D)g0;
		// Only page 0 exists; any higher index returns NO_SUCH_PAGE, which ends the job.
		if(page>=1) return NO_SUCH_PAGE;
		System.out.println("Printing page: "+page);
		int olddx=jcdi.xmax-jcdi.xmin;
	    int olddy=jcdi.ymax-jcdi.ymin;
	    int imageW=(int)pf.getImageableWidth();
	    int imageH=(int)pf.getImageableHeight();
	    int newx=(int)pf.getImageableX();
	    int newy=(int)pf.getImageableY();
	    
	    fzoom_factor=(float)1.0;
	    // With these offsets, draw2graphx maps the drawing's xmin to 0, and likewise for y.
	    xAddDist=-jcdi.xmin;
	    yAddDist=-jcdi.ymin;
	    
	    jcDrawRoutines jcdr=new jcDrawRoutines(this);
	    jcdr.textON=true;
	    jcdr.fonts=jcdi.parent_jcm.gconfig.fonts;
		jcdr.lay2col=jcdi.Lay2ColMap.val;
		jcdr.layershow=jcdi.LayerShow.set;
		jcdr.jcdi=jcdi;
		jcdr.setBlack();
		
		// Example: a drawing 1000 wide and 500 high on a 523 by 799 area gives scale_x 0.523 and
		// scale_y 1.598. The smaller value is used for both axes, so the drawing keeps its shape
		// and fits the width.
		double scale_x=(double)imageW/olddx,scale_y=(double)imageH/olddy;
		if(scale_y<scale_x) scale_x=scale_y;
		// Translating before scaling keeps the imageable origin in page units instead of scaling
		// it too.
		g2.translate((double)newx,(double)newy);
		g2.scale(scale_x,scale_x);
	    g2.setColor(Color.black);
		jcdr.jdrawSignals(g2,jcdi.siglist,null);
		jcdr.drawComponents(g2);
		return Printable.PAGE_EXISTS;
    }
	public int   graph2drawx(int i){
		return (int)((i-xAddDist)*fzoom_factor);}
	
	public int   graph2drawy(int i){
		return (int)((i-yAddDist)*fzoom_factor);}
	
	public int   draw2graphx(int i){
		return (int)(i/fzoom_factor+xAddDist);}
	
	public int   draw2graphy(int i){
		return (int)(i/fzoom_factor+yAddDist);}
	
	public int   draw2graphx_rel(int i){
		return (int)(i/fzoom_factor);}
		
	public int   draw2graphy_rel(int i){
		return (int)(i/fzoom_factor);}
	
	public void  setXOR(Graphics g){
	}
	public void  setPaint(Graphics g){
	}
	public void  setOldMode(Graphics g){
	}
	public void  setDrawColor(Graphics g,Color c){
		// With no Graphics passed, this falls back to g2, which is only set once print has run.
		if(g==null) g=getGraphics();
		g.setColor(c);
	}
	public void  setUnDrawColor(Graphics g,Color c){
		if(g==null) g=getGraphics();
	    g.setColor(Color.black);
	}
	public Graphics  getGraphics(){
		return g2;
	}
	public void drawLLLine(Graphics g,int x1,int y1,int x2,int y2,int width, MinMaxCoords mmc){
		if(g==null) g=getGraphics();
		Graphics2D g2=(Graphics2D)g;
		// When bounds are being collected, the endpoints only widen mmc and nothing is drawn.
		if(mmc!=null) { mmc.check(  x1,y1);
						mmc.check(  x2,y2);
		}else{
			if(width>0){//draw as a thick line
				Polygon p=new Polygon();
				// Half the width, 1.5 for a width of 3; the shifted points are rounded.
				double pShift=width/2.0;
		    	// A zero-length line drawn with a width produces nothing.
		    	if((y1==y2)&&(x1==x2)) return;
	    		// The first loop adds its step before each point, so the angles run from direction
	    		// plus 90 to plus 270 degrees: a half octagon behind the start point. The second
	    		// loop continues from there around the end point, which closes a band with rounded
	    		// ends.
	    		double angle=getAngle(y2-y1,x2-x1)+Math.PI/4;
		    	for(int i=0;i<=4;i++){
		    		angle+=Math.PI/4;
		    		p.addPoint(draw2graphx(x1+(int)Math.round(pShift*Math.cos(angle))),
		    					draw2graphy(y1+(int)Math.round(pShift*Math.sin(angle))));
		    	}
		    	for(int i=0;i<=4;i++){
		    		p.addPoint(draw2graphx(x2+(int)Math.round(pShift*Math.cos(angle))),
		    					draw2graphy(y2+(int)Math.round(pShift*Math.sin(angle))));
		    		angle+=Math.PI/4;
		    	}
				g2.fillPolygon(p);
			}else g2.drawLine(draw2graphx(x1),draw2graphy(y1),draw2graphx(x2),draw2graphy(y2));
		}
	}
	public void polyLLPolyAddPoint(Polygon llp,int x,int y){
		llp.addPoint(draw2graphx(x),draw2graphy(y));
	}
	public void drawLLPoly(Graphics g,Polygon llp,boolean filled){
		if(g==null) g=getGraphics();
		if(filled) g.fillPolygon(llp);
		else g.drawPolygon(llp);
	}
	/**
	 * Returns the direction of the vector in radians, and is used only through cos and sin.
	 * Example: xdiff -1 and ydiff 1 gives atan -π/4, plus π, which is 3π/4. xdiff -1 and ydiff -1
	 * gives π/4, minus π, which is -3π/4.
	 */
	public double getAngle(double ydiff, double xdiff){
		double angle;
		if(xdiff==0){
			if(ydiff>=0) return Math.PI/2; 
		    else  return 3*Math.PI/2; //270 degrees in rad
		}
		if(ydiff==0){
			if(xdiff>=0) return 0;
		    else         return Math.PI;
		}
		angle=Math.atan(ydiff/xdiff);
		if((xdiff>=0)&&(ydiff>=0))      {;}
		else if((xdiff<0)&&(ydiff>=0))  {if(angle<Math.PI/2) angle+=Math.PI;}
	    else if((xdiff<0)&&(ydiff<0))   {if(angle>-Math.PI/2) angle-=Math.PI;}
		return angle;
	}
}
