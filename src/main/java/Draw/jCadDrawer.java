/*
 * Lets the drawing routines work on any target: it converts between graph and drawing coordinates,
 * switches drawing modes and colours, and draws low-level lines and polygons.
 */
package Draw;

import GElem.MinMaxCoords;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Polygon;

public interface jCadDrawer{
	
	/**
	 * Fields in an interface are implicitly static and final, so both flags are the constant false
	 * and cannot record a mode.
	 */
	boolean inXORmode=false;
	boolean wasXORmode=false; //these are interface constants!
	
	int  graph2drawx(int i);
	int  graph2drawy(int i);
	int  draw2graphx(int i);
	int  draw2graphy(int i);
	int  draw2graphx_rel(int i);
	int  draw2graphy_rel(int i);
	Graphics  getGraphics();
	void setXOR(Graphics g);
	void setPaint(Graphics g);
	void setOldMode(Graphics g);
	void setDrawColor(Graphics g,Color c);
	void setUnDrawColor(Graphics g,Color c);
	void drawLLLine(Graphics g,int x1,int y1,int x2,int y2,int width,MinMaxCoords mmc);
	void polyLLPolyAddPoint(Polygon llp,int x,int y);
	void drawLLPoly(Graphics g,Polygon llp,boolean filled);
}
