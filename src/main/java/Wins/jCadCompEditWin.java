/*
 * Interactive editor for one entry of the drawing window's first library: its lines, arcs and
 * circles, texts, pin descriptions and properties, plus the elements copied in when a placed
 * component is released. Mouse motion and cursor keys become grid-snapped steps passed to
 * newPosition, which finds the nearest editable objects, moves the crosshair, shifts whatever is
 * attached by the same step and scrolls near the canvas edge. The attachments bitmask records what
 * currently follows the cursor: attach methods set a bit and flag the object, and drop_attachment
 * releases everything. Most commands act on the closest-object fields filled by the last
 * findClosestObjects run, so they rely on the cursor having moved or been refreshed first. Keys
 * map to numeric commands run through the main window's do_command.
 */
package Wins;

import Draw.jCadCanvas;
import Draw.jcDrawRoutines;

import GElem.CLine;
import GElem.Comp;
import GElem.FText;
import GElem.LFText;
import GElem.LibEntry;
import GElem.LibFile;
import GElem.MinMaxCoords;
import GElem.PinDesc;
import GElem.Point;
import GElem.Polygon;
import GElem.Property;
import GElem.SignalPoint;

import Lists.LocalPinList;
import Lists.PropertyList;
import Lists.SignalPointList;
import Lists.TLineList;

import MainWin.jCadMainWin;

import java.awt.Graphics;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

/*
 * Attachment bits used in this window:
 * 1 = component, 8 = line points, 0x10 = text, 0x20 = property.
 * CLine.attached bits: 1, 2, 4 = end points 1..3, 8 = whole circle.
 */
public class jCadCompEditWin extends jCadCanvasWin
{
	/**
	 * Drawing window, refreshed in switched_to; it supplies the grid settings, the library list
	 * and editedLibEntryIX, which comp_create and comp_edit update.
	 */
	public jCadDrwEditWin drwWI;
	/**
	 * First library of drwWI.lflist, set in switched_to; comp_create appends to it and comp_edit
	 * searches it by name.
	 */
	public LibFile localLib;
	/**
	 * Entry that every edit command changes; null means nothing is loaded, and compOKForEdit then
	 * refuses the command.
	 */
	public LibEntry editedLE;
	
	/**
	 * Neutral placement at (0,0) used as the reference when drawing elements of editedLE, so they
	 * show at their own coordinates; rotation 1 is neutral, as the rotation - 1 offsets in
	 * releaseAttachedComp show.
	 */
	public Comp dummyComp;
	
	
	/**
	 * Smallest distance among line points, component texts, pin texts and properties from the last
	 * search; closestObj names the winning kind with a CLOS_ constant.
	 */
	int closest_dist;
	int closestObj;
	public static final int
		CLOS_NONE=0,
		CLOS_CLINE=1,
		CLOS_CTEXT=2,
		CLOS_PTEXT=3,
		CLOS_PROP=4;
	
	/**
	 * ccp_index is the position in editedLE.clines of the line owning this point, and ccp_angle
	 * the direction from the point toward its neighbour in getLineAngle units.
	 */
	Point closestCLinePoint; /* Closest point to mouse while drawing a line */
	int ccp_dist;
	int ccp_angle;
	int ccp_index;
	
	/**
	 * cct_index is this text's position in editedLE.lftexts, used by comp_point_attach and
	 * comp_point_del.
	 */
	LFText closestCText;  /* Closest text of component while drawing */
	int cct_dist;
	int cct_index;
	
	/**
	 * Nearest pin position, found apart from the other kinds: it never enters closest_dist and
	 * only feeds sqPoint and comp_pin_del.
	 */
	PinDesc closestPinDesc;
	int cpd_dist;
	
	LFText closestPinText;
	int cpt_dist;
	
	Property closestProperty;
	int cpr_dist;
	
	LFText attLFText; /* LFText that is attached while drawing component */
	
	/**
	 * Kept between attachCLinePoints calls: the location last used and how many points were taken
	 * there, so repeated calls at one spot widen the selection.
	 */
	int lastX, lastY, lastNum;
	int cursorDir;
	
	int closestSPsegNr;
	public SignalPoint closestSignalPoint;
	
	public int version;
	public int auto;
	public int signum;
	int sigDrawMode;    /* Signal line drawing mode, cycles 0..3 */
	
	public TLineList sigdot;
	SignalPoint drawSP;
	SignalPoint attSP; /* Attached SignalPoint */
	Comp attComp;      /* Attached Component */
	
	SignalPointList attCompSPL;
	Property attachedProperty; /* Attached Property */
	
	jcDrawRoutines jdr;
	jCadCanvas jcc;
	
	/**
	 * Grid values chosen here only last until switched_to, which copies snap and grid distances
	 * and the mirroring flag from the drawing window.
	 */
	public jCadCompEditWin(jCadMainWin jcm, int type)
	{
		super(jcm, type);
		cstr = jCadMainWin.gconfig.string_constants;  /* Set from gConfig */
		jcc = parent_jcm.canvas;
		jdr = jcc.jdr;
		dummyComp = new Comp();
		dummyComp.name = "";
		dummyComp.x = dummyComp.y = 0;
		dummyComp.layer = 0;
		dummyComp.rotation = 1;
		dummyComp.lpl = new LocalPinList();
		dummyComp.props = new PropertyList();
		multiplier = 1;
		multflags = 0;
		
		if (winType == 1)
		{
			ccSnapDist = 120;    /* 1,2 mm */
			visGridDist = 240;   /* 2,4 mm */
			allow_mirroring = false;
		} else // Other component window
		{
			ccSnapDist = 50;     /* 0,5 mm */
			visGridDist = 100;   /* 1 mm */
			allow_mirroring = true;
		}
		
		xAddDist = 400;
		yAddDist = 300;
		ccY = ccX = 0;
		timeScrolled = 0;
		attachments = 0;
		sigDrawMode = 0;
		fileName = "";
		edited = false;
		updated = false;
		current_width = 0;
		current_layer = 0;
		current_just = '=';
		current_font = 1;
		sigdot = new TLineList();
		draw_info = 2;
		jcc.repaint();
	}
	
	/**
	 * Runs when this window becomes active: re-reads shared references and grid settings,
	 * re-checks the edited entry, recomputes bounds and puts the pointer on the cursor before the
	 * base class finishes.
	 */
	public void switched_to()
	{
		drwWI = parent_jcm.drwWI;
		jcc = parent_jcm.canvas;
		jdr = jcc.jdr;

		ccSnapDist=ccSnapDistNorm=drwWI.ccSnapDistNorm;
		ccSnapDistAlt=drwWI.ccSnapDistAlt;
		visGridDist=drwWI.visGridDist;
		
		// A floor of 5 is needed because mouseMoved walks toward the pointer in ccSnapDist steps;
		// with a step of 0 and the pointer to the right, xs stays 0 below a positive limit and the
		// loop never ends.
		if(ccSnapDistNorm<5 || ccSnapDist<5 || ccSnapDistAlt<5)
		{
			System.out.println("ccSnapDist: "+ccSnapDist+"!!!");
			ccSnapDist=ccSnapDistNorm=ccSnapDistAlt=5;
		}
		
		allow_mirroring = drwWI.allow_mirroring;
		parent_jcm.toFront();
		
		xAddDist = 400;
		yAddDist = 300;
		
		localLib = drwWI.lflist.getItem(0);
		// The entry may have been deleted from the library while another window was active; a
		// stale reference is dropped here.
		if(!editedLEValid()) editedLE = null;
		setMinMaxCoord();
		moveMouse(ccX,ccY);
		super.switched_to();
	}
	
	/**
	 * True only if editedLE is still present in the first library of the drawing window, found by
	 * getIX returning an index of 0 or more.
	 */
	public boolean editedLEValid()
	{
		if (editedLE == null) return false;
		if(parent_jcm.drwWI.lflist.getItem(0).lelist.getIX(editedLE)>=0) return true;
		return false;
	}
	
	/**
	 * Bounds come from drawing the entry with no Graphics into a MinMaxCoords collector at the
	 * neutral placement, then widening every side by ten snap steps; with ccSnapDist 50 the margin
	 * is 500, so an empty window spans -500..500 in both axes.
	 */
	public void setMinMaxCoord()
	{
		if (editedLE != null)
		{
			MinMaxCoords mmc = new MinMaxCoords();
			jdr.jdrawComp(null, editedLE, dummyComp, false, false, mmc);
			xmax = mmc.maxx;
			xmin = mmc.minx;
			ymin = mmc.miny;
			ymax = mmc.maxy;
		} else
		{
			ymin = xmin = ymax = xmax = 0;
		}
		int over = 10 * ccSnapDist;
		xmax += over;
		xmin -= over;
		ymin -= over;
		ymax += over;
	}
	
	/**
	 * Builds titles such as "Component (name)" or "Component (empty)"; any winType other than 2
	 * reads "Unknown".
	 */
	public String getWinTitle()
	{
		String result = "";
		if (winType == 2)
		{
			result += "Component";
		} else
		{
			result += "Unknown";
		}
		
		if (editedLE == null)
		{
			result = result + " (empty)";
		} else
		{
			result = result + " (" + editedLE.name + ")";
		}
		return result;
	}
	
	public void findClosestObjects(int x, int y)
	{
		// 10000 serves as "nothing found" for every distance. closest_dist keeps the smallest
		// distance among line points, component texts, pin texts and properties, and closestObj
		// records which kind it was.
		if (editedLE != null)
		{
			// The kinds are compared with strict less-than in a fixed order, so on equal distances
			// a line point beats a component text, which beats a pin text, which beats a property.
			closestObj = CLOS_NONE;
			closest_dist = 10000;
			
			/* Now search for closest cline end */
			ccp_dist = 10000;
			ccp_angle = 20;
			closestCLinePoint = null;
			{
				int clcnt = editedLE.clines.getSize();
				for (int clctr = 0; clctr < clcnt; clctr++)
				{
					CLine cl2 = editedLE.clines.getItem(clctr);
					// Lines with any attached bit are skipped, so points being dragged never snap
					// to themselves.
					if (cl2.attached == 0)
					{
						// Each end is tried with its direction toward the other end; ccp_index
						// changes only when checkCLine reports that this point became the best.
						if (checkCLine(cl2.x1, cl2.y1, cl2.x2, cl2.y2, x, y))
						{
							ccp_index = clctr;
						}
						if (checkCLine(cl2.x2, cl2.y2, cl2.x1, cl2.y1, x, y))
						{
							ccp_index = clctr;
						}
						// For arcs the middle point is tried too, against the third point, so all
						// three points of an arc are candidates.
						if (cl2.Af)
						{
							if (checkCLine(cl2.x2, cl2.y2, cl2.x3, cl2.y3, x, y))
							{
								ccp_index = clctr;
							}
							if (checkCLine(cl2.x3, cl2.y3, cl2.x2, cl2.y2, x, y))
							{
								ccp_index = clctr;
							}
						}
					}
				}
			}
			if (ccp_dist < closest_dist)
			{
				closest_dist = ccp_dist;
				closestObj = CLOS_CLINE;
			}
			
			/* Now search for the triangle for main component texts */
			closestCText = null;
			cct_dist = 10000;

			{
				int lftsize = editedLE.lftexts.getSize();
				for (int i = 0; i < lftsize; i++)
				{
					LFText lfft = editedLE.lftexts.getItem(i);
					// Attached texts are skipped so the text being moved does not become its own
					// target.
					if (!lfft.attached)
					{
						int dist = getDistance(lfft.x, lfft.y, x, y);
						if (dist < cct_dist)
						{
							closestCText = lfft;
							cct_dist = dist;
							cct_index = i;
						}
					}
				}
			}
			if (cct_dist < closest_dist)
			{
				closest_dist = cct_dist;
				closestObj = CLOS_CTEXT;
			}
			
			/* Now search for square for pindesc's */
			closestPinDesc = null;
			cpd_dist = 10000;
			
			/* Now search for triangle for pindesc's */
			closestPinText = null;
			cpt_dist = 10000;
			
			int pdsize = editedLE.pdescs.getSize();
			for (int i = 0; i < pdsize; i++)
			{
				PinDesc pd = editedLE.pdescs.getItem(i);
				LFText ft = pd.lft;
				// A pin whose text is attached is skipped entirely, both its position and its
				// text.
				if (!ft.attached)
				{
					int dist = getDistance(pd.x, pd.y, x, y);
					if (dist < cpd_dist)
					{
						closestPinDesc = pd;
						cpd_dist = dist;
					}
					dist = getDistance(ft.x, ft.y, x, y);
					if (dist < cpt_dist)
					{
						closestPinText = pd.lft;
						cpt_dist = dist;
					}
				}
			}
			if (cpt_dist < closest_dist)
			{
				closest_dist = cpt_dist;
				closestObj = CLOS_PTEXT;
			}
			
			closestProperty = null;
			cpr_dist = 10000;
			int propsize = editedLE.props.getSize();
			for (int i = 0; i < propsize; i++)
			{
				Property prop = editedLE.props.getItem(i);
				if (!prop.attached)
				{
					int dist = getDistance(prop.x, prop.y, x, y);
					if (dist < cpr_dist)
					{
						closestProperty = prop;
						cpr_dist = dist;
					}
				}
			}
			if (cpr_dist < closest_dist)
			{
				closest_dist = cpr_dist;
				closestObj = CLOS_PROP;
			}
			
			// Line points set the triangle marker with its direction. Text and property targets
			// set the pyramid marker instead, and the other marker is cleared; with nothing close
			// both are cleared.
			switch (closestObj)
			{
				case CLOS_CLINE:
					triPoint = closestCLinePoint;
					tri_angle = ccp_angle;
					pyrPoint = null;
					break;
				case CLOS_CTEXT:
					pyrPoint = new Point();
					pyrPoint.x = closestCText.x;
					pyrPoint.y = closestCText.y;
					triPoint = null;
					break;
				case CLOS_PTEXT:
					pyrPoint = new Point();
					pyrPoint.x = closestPinText.x;
					pyrPoint.y = closestPinText.y;
					triPoint = null;
					break;
				case CLOS_PROP:
					pyrPoint = new Point();
					pyrPoint.x = closestProperty.x;
					pyrPoint.y = closestProperty.y;
					triPoint = null;
					break;
				default:
					triPoint = null;
					pyrPoint = null;
			}
			// sqPoint is only overwritten when a pin exists; with no pins it keeps whatever it
			// held before.
			if (closestPinDesc != null)
			{
				sqPoint = new Point();
				sqPoint.x = closestPinDesc.x;
				sqPoint.y = closestPinDesc.y;
			}
		} else
		{
			// Without an edited entry every marker is cleared but the closest-object fields keep
			// their old values.
			triPoint = pyrPoint = sqPoint = null;
		}
	}
	
	/**
	 * Offers p1 as the closest line point with p2 as its neighbour. A strictly nearer point always
	 * wins; on an equal distance the point whose line heads closer to the mouse's direction wins.
	 * Example: lines from (0,0) to (100,0) (angle 0) and to (0,100) (angle 2), mouse at (10,60),
	 * whose angle is 2: the second line gives dang 0 against mang 2 and takes over. The angle
	 * difference is plain subtraction, so angles 7 and 0 count as 7 apart.
	 */
	private boolean checkCLine(int p1x, int p1y, int p2x, int p2y, int px, int py)
	{
		int dist = getDistance(p1x, p1y, px, py);
		if (dist <= ccp_dist)
		{
			int myang = getLineAngle(px - p1x, py - p1y);
			int hisang = getLineAngle(p2x - p1x, p2y - p1y);
			if (dist < ccp_dist)
			{
				setClosestCP(p1x, p1y, dist, hisang);
				return true;
			}
			int dang = Math.abs(hisang - myang);
			int mang = Math.abs(ccp_angle - myang);
			if (dang < mang)
			{
				setClosestCP(p1x, p1y, dist, hisang);
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Reuses one Point object, so any reference to closestCLinePoint sees later updates, including
	 * triPoint, which is assigned this same object.
	 */
	private void setClosestCP(int x, int y, int dist, int angle)
	{
		if (closestCLinePoint == null)
		{
			closestCLinePoint = new Point();
		}
		closestCLinePoint.x = x;
		closestCLinePoint.y = y;
		ccp_dist = dist;
		ccp_angle = angle;
	}
	
	/*
		Returns the rough direction of (dx,dy) in eighths of a full turn (0..7):
		angle=0 (x>0,y=0)
		angle=2 (x=0,y>0)
		angle=4 (x<0,y=0)
	*/
	public int getLineAngle(int dx, int dy)
	{
		int dxs, dys;
		int angle = 0;
		if (dy < 0)
		{
			angle += 4;
			dy = -dy;
			dx = -dx;
		}
		dxs = dx;
		dys = dy;
		if (dx < 0)
		{
			angle += 2;
			dxs = dy;
			dys = -dx;
		}
		if (dys > 2 * dxs)
		{
			angle += 2;
		} else if (2 * dys > dxs)
		{
			angle += 1;
		}
		if (angle >= 8) angle = 0;
		return angle;
	}
	
	public Comp getXComp()
	{
		return dummyComp;
	}

	public LibEntry getXLibEntry()
	{
		return editedLE;
	}
	
	public void mouseExited(MouseEvent e)
	{
	}
	
	public void mouseEntered(MouseEvent e)
	{
	}
	
	public void mouse_b_center()
	{
		parent_jcm.do_command(223);
	}
	
	/**
	 * The first command is chosen while anything is attached, the second when nothing is.
	 */
	public void mouse_b_left()
	{
		int cmds[] = {253, 595};
		parent_jcm.do_command(cmds[attachments != 0 ? 0 : 1]);
	}
	
	public void mouseDragged(MouseEvent e)
	{
	}
	
	/**
	 * Pointer coordinates are turned into drawing units and the cursor moves by whole snap steps
	 * until it is within one step of the pointer. Example: snap 50, ccX 0, pointer at 130 gives
	 * limit 80 and xs steps 50, 100, stopping at 100; pointer at 40 gives limit -10 and no step.
	 */
	public void mouseMoved(MouseEvent e)
	{
		int x = e.getX();
		x = jcc.graph2drawx(x);
		int y = e.getY();
		y = jcc.graph2drawy(y);
		int xs, ys;
		int limit;
		xs = ys = 0;
		
		if (x > ccX)
		{
			limit = x - ccX - ccSnapDist;
			while (xs < limit)
			{
				xs += ccSnapDist;
			}
		} else
		{
			limit = x - ccX + ccSnapDist;
			while (xs > limit)
			{
				xs -= ccSnapDist;
			}
		}
		if (y > ccY)
		{
			limit = y - ccY - ccSnapDist;
			while (ys < limit)
			{
				ys += ccSnapDist;
			}
		} else
		{
			limit = y - ccY + ccSnapDist;
			while (ys > limit)
			{
				ys -= ccSnapDist;
			}
		}
		
		// With no whole step needed, only the closest objects are searched, from the raw pointer
		// position rather than the cursor, and the pointer is left where it is.
		if (jcc.oldXHLocValid && xs == 0 && ys == 0)
		{
			findClosestObjects(x, y);
			e.consume();
		} else
		{
			// move_mouse false, because the pointer is already where the user put it and warping
			// it back would fight the hand.
			newPosition(xs, ys, false);
		}
	}
	
	/**
	 * Central move routine: xs and ys are deltas in drawing units. The closest-object search runs
	 * at the new spot, the cursor moves, and each attached kind is shifted by the same delta by
	 * erasing it at the old place and drawing it at the new one.
	 */
	public void newPosition(int xs, int ys, boolean move_mouse)
	{
		boolean scrolled = false;
		/* xs and ys are the movement distances */
		
		int nx = ccX + xs;
		int ny = ccY + ys;
		
		parent_jcm.posInfo.setText(nx + " " + ny);
		
		findClosestObjects(nx, ny);
		ccX = nx;
		ccY = ny;
		jcc.moveXHCursor(nx, ny);
		
		// Any call while something is attached marks the entry edited, even a zero step.
		if (attachments != 0) edited = true;
		if ((attachments & 1) != 0) moveAttachedComp(attComp, xs, ys);
		if ((attachments & 4) != 0) { }
		if ((attachments & 2) != 0) { }
		if ((attachments & 0x10) != 0) moveAttachedLFText(xs, ys);
		if ((attachments & 8) != 0) moveAttachedCLines(xs, ys);
		if ((attachments & 0x20) != 0) moveAttachedProp(xs, ys);
		
		// Within 240 units of a visible edge the view offset shifts by a quarter of the canvas
		// size, at most once every 500 ms so holding the cursor near an edge does not race.
		if (System.currentTimeMillis() > timeScrolled + 500) /* Only allow auto-scroll each 0.5 sec */
		{
			if (nx >= jcc.dmaxx - 240)
			{
				xAddDist -= jcc.canvDim.width / 4;
				scrolled = true;
			}
			
			if (nx <= jcc.dminx + 240)
			{
				xAddDist += jcc.canvDim.width / 4;
				scrolled = true;
			}
			
			if (ny >= jcc.dmaxy - 240)
			{
				yAddDist -= jcc.canvDim.height / 4;
				scrolled = true;
			}
			
			if (ny <= jcc.dminy + 240)
			{
				yAddDist += jcc.canvDim.height / 4;
				scrolled = true;
			}
		}
		
		// After scrolling, the whole canvas is redrawn and the pointer placed on the cursor once,
		// which is why move_mouse is cleared to avoid a second warp.
		if (scrolled)
		{
			timeScrolled = System.currentTimeMillis();
			update_all();
			moveMouse(ccX, ccY);
			move_mouse = false;
		} else
		{
			jcc.repaint();
		}
		if (move_mouse)
		{
			moveMouse(ccX, ccY);
		}
	}
	
	public void newPosition(int xs, int ys) { newPosition(xs, ys, true); } // the 2-arg calls in this window
	
	/**
	 * Converts drawing coordinates to screen coordinates using the canvas's on-screen origin and
	 * moves the system pointer through the main window's robot; getLocationOnScreen throws if the
	 * canvas is not showing.
	 */
	void moveMouse(int x, int y)
	{
		java.awt.Point p = jcc.getLocationOnScreen();
		x = jcc.draw2graphx(x) + p.x;
		y = jcc.draw2graphy(y) + p.y;
		parent_jcm.jcRobot.mouseMove(x, y);
	}
	
	public void update_all()
	{
		draw_info = 2;
		jcc.repaint();
		jcc.moveXHCursor(0, 0);
	}
	
	/**
	 * Each key becomes a command number run through do_command, with -1 meaning none. Where the
	 * raw masks 8 and 2 are tested, they are the AWT Alt and Ctrl masks; modifier == 0 demands no
	 * modifier at all. Every key event is consumed.
	 */
	public void keyPressed(KeyEvent e)
	{
		int cmd = -1;
		int modifier = e.getModifiers();
		int keycode = e.getKeyCode();
		last_keyb_modifier = modifier;
		if (cmd != -1)
		{
			parent_jcm.do_command(cmd);
			return;
		}
		switch (keycode)
		{
			case KeyEvent.VK_BACK_SPACE:
				cmd = 383;
				break;
			case KeyEvent.VK_TAB:
				cmd = 296;
				break;
			case KeyEvent.VK_SHIFT:
				break;
			case KeyEvent.VK_CONTROL:
				break;
			case KeyEvent.VK_ALT:
				break;
			case KeyEvent.VK_CAPS_LOCK:
				break;
			case KeyEvent.VK_KANA:
				break;
			case KeyEvent.VK_ESCAPE:
				break;
			case KeyEvent.VK_PAUSE:
				cmd = 254;
				break;
			case KeyEvent.VK_SPACE:
				cmd = 253;
				break;
			case KeyEvent.VK_PAGE_UP:
				set_multiplier(modifier);
				cmd = 289;
				break;
			case KeyEvent.VK_PAGE_DOWN:
				set_multiplier(modifier);
				cmd = 290;
				break;
			case KeyEvent.VK_LEFT:
				check_multiplier();
				cmd = 362;
				break;
			case KeyEvent.VK_UP:
				check_multiplier();
				cmd = 360;
				break;
			case KeyEvent.VK_RIGHT:
				check_multiplier();
				cmd = 363;
				break;
			case KeyEvent.VK_DOWN:
				check_multiplier();
				cmd = 361;
				break;
			case KeyEvent.VK_COMMA:
				cmd = 262;
				break;
			case KeyEvent.VK_1:
				cmd = 622;
				break;
			case KeyEvent.VK_A:
				if (modifier == 0) cmd = 595;
				else if (ALT(modifier)) cmd = 237;
				else if (CTL(modifier)) cmd = 295;
				break;
			case KeyEvent.VK_B:
				if (modifier == 0) cmd = -1;
				else if (ALT(modifier)) cmd = -1;
				else if (CTL(modifier)) cmd = 217;
				break;
			case KeyEvent.VK_C:
				if (modifier == 0) cmd = -1;
				else if ((modifier & 8) != 0) cmd = 238;
				else if ((modifier & 2) != 0) cmd = -1;
				break;
			// D, F and S set a multiplier flag for as long as the key is held; assignment replaces
			// any flag already set, while keyReleased clears only its own bit, so releasing F
			// after pressing D then F leaves no flag.
			case KeyEvent.VK_D:
				multflags = 4;
				update_multiplier();
				break;
			case KeyEvent.VK_F:
				multflags = 2;
				update_multiplier();
				break;
			case KeyEvent.VK_G:
				if (modifier == 0) cmd = ATT(4) ? 236 : 652;
				else if (ALT(modifier)) cmd = -1;
				else if (CTL(modifier)) cmd = 2004;
				break;
			case KeyEvent.VK_H:
				if (modifier == 0) cmd = 428;
				else if (ALT(modifier)) cmd = -1;
				else if (CTL(modifier)) cmd = -1;
				break;
			case KeyEvent.VK_K:
				if (modifier == 0) cmd = -1;
				else if (ALT(modifier)) cmd = 219;
				else if (CTL(modifier)) cmd = 220;
				break;
			case KeyEvent.VK_M:
				cmd = 290;
				break;
			case KeyEvent.VK_Q:
				cmd = 313;
				break;
			case KeyEvent.VK_R:
				if (modifier == 0) cmd = 215;
				else if ((modifier & 8) != 0) cmd = 222;
				else if ((modifier & 2) != 0) cmd = 224;
				break;
			case KeyEvent.VK_S:
				multflags = 8;
				update_multiplier();
				break;
			case KeyEvent.VK_T:
				if (modifier == 0) cmd = 225;
				else if (ALT(modifier)) cmd = 510;
				else if (CTL(modifier)) cmd = 325;
				break;
			case KeyEvent.VK_U:
				cmd = 223;
				break;
			case KeyEvent.VK_W:
				if (modifier == 0) cmd = 2002;
				break;
			case KeyEvent.VK_X:
				cmd = 312;
				break;
			case KeyEvent.VK_Y:
				cmd = 233;
				break;
			case KeyEvent.VK_Z:
				if (modifier == 0) cmd = -1;
				else if (ALT(modifier)) cmd = 226;
				else if (CTL(modifier)) cmd = 227;
				break;
			case KeyEvent.VK_F4:
				cmd = 344;
				break;
			case KeyEvent.VK_F5:
				cmd = 328;
				break;
			case KeyEvent.VK_F7:
				cmd = 314;
				break;
			// Unknown keys show an error text with the key code appended, e.g. " [113]".
			default:
				parent_jcm.showErrTxt(679);
				parent_jcm.le.setText(parent_jcm.le.getText() + " [" + keycode + "]");
			
		}
		e.consume();
		if (cmd != -1)
		{
			parent_jcm.do_command(cmd);
			return;
		}
	}
	
	public void keyReleased(KeyEvent e)
	{
		int keycode = e.getKeyCode();
		/* Releasing a multiplier key clears its flag */
		switch (keycode)
		{
			case KeyEvent.VK_D:
				multflags = multflags & ~4;
				update_multiplier();
				break;
			case KeyEvent.VK_F:
				multflags = multflags & ~2;
				update_multiplier();
				break;
			case KeyEvent.VK_S:
				multflags = multflags & ~8;
				update_multiplier();
				break;
		}
		e.consume();
	}
	
	public void keyTyped(KeyEvent e)
	{
	}
	
	/**
	 * Creates a placement of le at the cursor and attaches it with bit 1; it then moves with the
	 * cursor until releaseAttachedComp copies its elements into the edited entry.
	 */
	public void addNewComp(LibEntry le)
	{
		Comp comp = new Comp();
		comp.lpl = new LocalPinList();
		comp.props = new PropertyList();
		comp.name = le.name;
		attachments |= 1;
		comp.attached = true;
		comp.le = le;
		comp.rotation = 1;
		comp.layer = 0;
		comp.x = ccX;
		comp.y = ccY;
		attComp = comp;
		jdr.jdrawComp(null, le, comp, false, false, null);
	}
	
	/**
	 * Returns 1 when no component is given and 0 after moving it. The draw pass with true comes
	 * before the coordinates change and the pass with false after, so the image is refreshed at
	 * the new place.
	 */
	public int moveAttachedComp(Comp c, int xs, int ys)
	{
		if (c == null) return 1;
		Graphics g = jcc.getGraphics();
		LibEntry le = c.le;
		jdr.jdrawComp(g, le, c, true, false, null);
		// Move comp
		c.x += xs;
		c.y += ys;
		jdr.jdrawComp(g, le, c, false, false, null);
		return 0;
	}
	
	/**
	 * Adds rot to the rotation and wraps it to stay at most 8; e.g. rotation 7 plus 3 gives 10,
	 * then 2.
	 */
	public int rotateAttachedComp(Comp c, int rot)
	{
		Graphics g = jcc.getGraphics();
		LibEntry le = c.le;
		System.out.println("Rotating " + rot);
		jdr.jdrawComp(g, le, c, true, false, null);
		c.rotation += rot;
		while (c.rotation > 8) c.rotation -= 8;
		jdr.jdrawComp(g, le, c, false, false, null);
		return 0;
	}
	
	/**
	 * Flattens the placed component into the edited entry: every line, text, pin, property and
	 * polygon of its library entry is rotated relative to the placement with jrotateRel, offset by
	 * the placement position and added to editedLE. Text rotations gain rotation - 1, so a
	 * placement at rotation 3 turns a text at rotation 1 into 3.
	 */
	public void releaseAttachedComp(Comp c)
	{
		Graphics g = jcc.getGraphics();
		LibEntry le = c.le;
		jdr.jdrawComp(g, le, c, true, false, null);
		
		// The component is erased before this check, so without an edited entry it disappears from
		// view and nothing is copied.
		if (!compOKForEdit()) return;
		int i;
		
		int lsize = le.clines.getSize();
		for (i = 0; i < lsize; i++)
		{
			CLine cl = le.clines.getItem(i).newcopy();
			Point p = jcc.jrotateRel(c.rotation, cl.x1, cl.y1);
			cl.x1 = p.x + c.x;
			cl.y1 = p.y + c.y;
			
			p = jcc.jrotateRel(c.rotation, cl.x2, cl.y2);
			cl.x2 = p.x + c.x;
			cl.y2 = p.y + c.y;
			if (cl.Af)
			{
				p = jcc.jrotateRel(c.rotation, cl.x3, cl.y3);
				cl.x3 = p.x + c.x;
				cl.y3 = p.y + c.y;
			}
			editedLE.clines.addItem(cl);
		}
		
		lsize = le.lftexts.getSize();
		for (i = 0; i < lsize; i++)
		{
			LFText lft = le.lftexts.getItem(i).newcopy();
			Point p = jcc.jrotateRel(c.rotation, lft.x, lft.y);
			lft.x = p.x + c.x;
			lft.y = p.y + c.y;
			lft.ft.rotation += c.rotation - 1;
			editedLE.lftexts.addItem(lft);
		}
		
		lsize = le.pdescs.getSize();
		for (i = 0; i < lsize; i++)
		{
			PinDesc pd = le.pdescs.getItem(i).newcopy();
			
			Point p = jcc.jrotateRel(c.rotation, pd.x, pd.y);
			pd.x = p.x + c.x;
			pd.y = p.y + c.y;
			p = jcc.jrotateRel(c.rotation, pd.lft.x, pd.lft.y);
			pd.lft.x = p.x + c.x;
			pd.lft.y = p.y + c.y;
			pd.lft.ft.rotation += c.rotation - 1;

			// Pin properties are adjusted on the pin's own list as obtained through newcopy, with
			// the same rotate, offset and text-rotation rule as the pin itself.
			int sizep = pd.props.getSize();
			for (int j = 0; j < sizep; j++)
			{
				Property prop = pd.props.getItem(j);
				p = jcc.jrotateRel(c.rotation, prop.x, prop.y);
				prop.x = p.x + c.x;
				prop.y = p.y + c.y;
				prop.ft.rotation += c.rotation - 1;
			}
			editedLE.pdescs.addItem(pd);
		}
		
		lsize = le.props.getSize();
		for (int i2 = 0; i2 < lsize; i2++)
		{
			Property prop = le.props.getItem(i2).newcopy();
			Point p = jcc.jrotateRel(c.rotation, prop.x, prop.y);
			prop.x = p.x + c.x;
			prop.y = p.y + c.y;
			prop.ft.rotation += c.rotation - 1;
			editedLE.props.addItem(prop);
		}
		
		lsize = le.polys.getSize();
		for (int j = 0; j < lsize; j++)
		{
			Polygon poly = le.polys.getItem(j).newcopy();
			int sizep = poly.pl.getSize();
			for (int k = 0; k < sizep; k++)
			{
				Point p = poly.pl.getItem(k);
				Point pb = jcc.jrotateRel(c.rotation, p.x, p.y);
				p.x = pb.x + c.x;
				p.y = pb.y + c.y;
			}
			editedLE.polys.addItem(poly);
		}
		
		// Bounds are recomputed because the copied elements can extend past the old area.
		attComp = null;
		setMinMaxCoord();
		repaint_canvas();
	}
	
	/**
	 * The cursor jumps to the property so later step deltas move it from where it is; the redraw
	 * with attached set shows the attached state, and newPosition(0,0) refreshes the search, which
	 * now skips this property.
	 */
	public void attachProperty(Property prop)
	{
		this.attachedProperty = prop;
		ccX = prop.x;
		ccY = prop.y;
		attachments |= 0x20;
		Graphics g = jcc.getGraphics();
		jcc.undrawCursors();
		jcc.setPaint(g);
		jdr.jDrawProp(attachedProperty, dummyComp, true, null);
		attachedProperty.attached = true;
		jdr.jDrawProp(attachedProperty, dummyComp, false, null);
		newPosition(0, 0);
	}
	
	public void moveAttachedProp(int xs, int ys)
	{
		if (attachedProperty == null) return;
		jdr.jDrawProp(attachedProperty, dummyComp, true, null);
		attachedProperty.x += xs;
		attachedProperty.y += ys;
		jdr.jDrawProp(attachedProperty, dummyComp, false, null);
	}
	
	/**
	 * Clears its own attachment bit; drop_attachment clears it again, which changes nothing.
	 */
	public void releaseAttachedProp()
	{
		if (attachedProperty == null) return;
		jdr.jDrawProp(attachedProperty, dummyComp, true, null);
		attachedProperty.attached = false;
		jdr.jDrawProp(attachedProperty, dummyComp, false, null);
		attachments &= ~0x20;
	}
	
	/**
	 * Works only with nothing attached and only for a line point or component text chosen by the
	 * last search; pin texts and properties fall to the error, while attach_closest handles them.
	 */
	public void comp_point_attach()
	{
		if (!compOKForEdit()) return;
		if (attachments != 0)
		{
			parent_jcm.showErrTxt(520);
			return;
		}
		if (closestObj == CLOS_CLINE)
		{
			attachCLinePoints();
		} else if (closestObj == CLOS_CTEXT)
		{
			attachLFText(editedLE.lftexts.getItem(cct_index));
		} else
		{
			parent_jcm.showErrTxt(816);
		}
	}
	
	/**
	 * Same pattern as attachProperty: erase, flag as attached, redraw, set bit 0x10 and put the
	 * cursor on the text so it follows from there.
	 */
	public void attachLFText(LFText lft)
	{
		Graphics g = jcc.getGraphics();
		jcc.undrawCursors();
		attLFText = lft;
		jcc.setPaint(g);
		jdr.jdrawLFText(g, attLFText, dummyComp.x, dummyComp.y, dummyComp.rotation, true, null);
		attLFText.attached = true;
		jdr.jdrawLFText(g, attLFText, dummyComp.x, dummyComp.y, dummyComp.rotation, false, null);
		attachments |= 0x10;
		ccX = attLFText.x;
		ccY = attLFText.y;
		newPosition(0, 0);
	}
	
	public boolean compOKForEdit()
	{
		if (editedLE == null)
		{
			parent_jcm.showErrTxt(720);
			return false;
		}
		return true;
	}
	
	/**
	 * Cancelled or empty input does nothing; otherwise a new empty entry is appended to the
	 * library, its index stored in the drawing window and it becomes the edited entry.
	 */
	public void comp_create()
	{
		System.out.println("comp-create");
		String userstring = getUserString(jCadMainWin.gconfig.string_constants[107], null, null);
		if (userstring != null && userstring.length() != 0)
		{
			LibEntry le = new LibEntry();
			le.name = userstring;
			localLib.lelist.addItem(le);
			drwWI.editedLibEntryIX = localLib.lelist.getIX(le);
			editedLE = le;
			setMinMaxCoord();
			repaint_canvas();
			parent_jcm.updateWindowTitle();
		}
	}
	
	/**
	 * Looks for an exact name match first, then repeats the search with the input upper-cased; the
	 * first match in list order wins. Example: "opamp" with no such entry is retried as "OPAMP",
	 * and if that fails too the upper-cased name goes into the error text.
	 */
	public void comp_edit()
	{
		System.out.println("comp-edit");
		String userstring = getUserString(jCadMainWin.gconfig.string_constants[107], null, null);
		if (userstring != null)
		{
			int size = localLib.lelist.getSize();
			for (int i = 0; i < size; i++)
			{
				LibEntry leb = localLib.lelist.getItem(i);
				if (leb.name.equals(userstring))
				{
					drwWI.editedLibEntryIX = i;
					editedLE = leb;
					setMinMaxCoord();
					repaint_canvas();
					parent_jcm.updateWindowTitle();
					return;
				}
			}
			userstring = userstring.toUpperCase();
			System.out.println("Re-trying uppercase\n");
			size = localLib.lelist.getSize();
			for (int i = 0; i < size; i++)
			{
				LibEntry leb = localLib.lelist.getItem(i);
				if (leb.name.equals(userstring))
				{
					drwWI.editedLibEntryIX = i;
					editedLE = leb;
					setMinMaxCoord();
					repaint_canvas();
					parent_jcm.updateWindowTitle();
					return;
				}
			}
			parent_jcm.setLeArg(1, userstring);
			parent_jcm.showErrTxt(554);
		}
	}
	
	/**
	 * Steps the cursor onto the line-point marker, or else the text or property marker; going
	 * through newPosition means anything attached moves along.
	 */
	public void move_closest_point()
	{
		if (triPoint != null)
		{
			newPosition(triPoint.x - ccX, triPoint.y - ccY);
		} else if (pyrPoint != null)
		{
			newPosition(pyrPoint.x - ccX, pyrPoint.y - ccY);
		} else
		{
			parent_jcm.showErrTxt(530);
		}
	}
	
	/**
	 * When only line points are attached, they are released first, so repeated calls chain new
	 * segments. The new line starts with both ends at the cursor and attached value 2, so end
	 * point 2 follows the cursor.
	 */
	public void comp_line()
	{
		System.out.println("comp-line");
		if (!compOKForEdit()) return;
		if (attachments != 0)
		{
			if (attachments != 8)
			{
				parent_jcm.showErrTxt(520);
				return;
			}
			releaseAttachedCLines();
		}
		CLine cl = newCLine(false, 2);
		editedLE.clines.addItem(cl);
		attachments |= 8;  // Something was attached...
	}
	
	public void comp_pin_add()
	{
		if (!compOKForEdit()) return;
		if (attachments != 0)
		{
			parent_jcm.showErrTxt(545);
			return;
		}
		String s = getUserString(cstr[109], null, null);
		if (s == null || s.length() == 0) return;
		PinDesc pd = new PinDesc(this, ccX, ccY, s);
		editedLE.pdescs.addItem(pd);
		attachLFText(pd.lft);
	}
	
	/**
	 * Needs the nearest pin position, which has no distance limit, plus a Y or y confirmation; the
	 * pin is found by identity and its text is erased before removal.
	 */
	public void comp_pin_del()
	{
		if (!compOKForEdit()) return;
		if (attachments != 0)
		{
			parent_jcm.showErrTxt(545);
			return;
		}
		if (closestPinDesc == null)
		{
			parent_jcm.showErrTxt(543);
			return;
		}
		PinDesc pd = closestPinDesc;
		char Ac = Character.toUpperCase(getUserChar(cstr[117], null));
		if (Ac != 'Y') return;
		int size = editedLE.pdescs.getSize();
		for (int i = 0; i < size; i++)
		{
			PinDesc pd2 = editedLE.pdescs.getItem(i);
			if (pd2 == pd)
			{
				Graphics g = jcc.getGraphics();
				jcc.setPaint(g);
				jdr.jdrawLFText(g, pd2.lft, dummyComp.x, dummyComp.y, dummyComp.rotation, true, null);
				editedLE.pdescs.delItem(i);
				newPosition(0, 0);
				return;
			}
		}
	}
	
	/**
	 * Starts a new line at the closest line point, but only when the last search chose a line
	 * point and that line is not an arc; end point 2 stays on the cursor and follows it.
	 */
	public void comp_line_auto()
	{
		CLine cl = null;
		if (!compOKForEdit()) return;
		if (attachments != 0)
		{
			parent_jcm.showErrTxt(520);
			return;
		}
		if (closestObj == CLOS_CLINE)
		{
			cl = editedLE.clines.getItem(ccp_index);
		}

		if (cl != null && !cl.Af)
		{
			Graphics g = jcc.getGraphics();
			cl = newCLine(false, 2);
			cl.x1 = closestCLinePoint.x;
			cl.y1 = closestCLinePoint.y;
			editedLE.clines.addItem(cl);
			attachments |= 8;
			jdr.jDrawCline(g, cl, dummyComp.x, dummyComp.y, dummyComp.rotation, false, false, null);
		} else
		{
			parent_jcm.showErrTxt(522);
			return;
		}
	}
	
	/**
	 * All three points start at the cursor; attached takes the CLine bits from the class comment,
	 * so 2 makes end point 2 follow the cursor.
	 */
	public CLine newCLine(boolean Af, int attached)
	{
		CLine cl;
		cl = new CLine();
		cl.Af = Af;
		cl.layer = current_layer;
		cl.width = current_width;
		cl.x3 = cl.x2 = cl.x1 = ccX;
		cl.y3 = cl.y2 = cl.y1 = ccY;
		cl.attached = attached;
		return cl;
	}
	
	public void moveAttachedLFText(int xs, int ys)
	{
		Graphics g = jcc.getGraphics();
		if (attLFText != null)
		{
			parent_jcm.canvas.setPaint(g);
			jdr.jdrawLFText(g, attLFText, dummyComp.x, dummyComp.y, dummyComp.rotation, true, null);
			attLFText.x += xs;
			attLFText.y += ys;
			jdr.jdrawLFText(g, attLFText, dummyComp.x, dummyComp.y, dummyComp.rotation, false, null);
		}
	}
	
	/**
	 * Attaches points lying exactly at closestCLinePoint. foundpoints counts points taken and
	 * stops at lastNum, the count from the previous call at the same location, so each repeat
	 * takes in further coincident points in list order. When the walk reaches the end of the line
	 * list, lastNum returns to 0 and the next call starts again with a single point.
	 */
	public void attachCLinePoints()
	{
		Graphics g = jcc.getGraphics();
		if (editedLE == null) return;
		CLine cl = editedLE.clines.getItem(ccp_index);
		int attCL = 0;
		int foundpoints = 0;
		jcc.undrawCursors();
		/* Repeated calls at the same point attach further points there */
		if (lastX != closestCLinePoint.x || lastY != closestCLinePoint.y) lastNum = 0;
		lastX = closestCLinePoint.x;
		lastY = closestCLinePoint.y;

		if (foundpoints <= lastNum && cl.x1 == closestCLinePoint.x && cl.y1 == closestCLinePoint.y)
		{
			attCL |= 1;
			foundpoints++;
		}
		if (foundpoints <= lastNum && cl.x2 == closestCLinePoint.x && cl.y2 == closestCLinePoint.y)
		{
			attCL |= 2;
			foundpoints++;
		}
		if (foundpoints <= lastNum && cl.Af && cl.x3 == closestCLinePoint.x && cl.y3 == closestCLinePoint.y)
		{
			attCL |= 4;
			foundpoints++;
		}
		jcc.setPaint(g);
		jdr.jDrawCline(g, cl, dummyComp.x, dummyComp.y, dummyComp.rotation, true, false, null);
		cl.attached = attCL;
		jdr.jDrawCline(g, cl, dummyComp.x, dummyComp.y, dummyComp.rotation, false, false, null);
		
		int clsize = editedLE.clines.getSize();
		int i;
		// The loop may meet the closest line again and then sets its attached value to the
		// end-point bits found on this pass; only points 1 and 2 are checked here.
		for (i = 0; i < clsize && foundpoints <= lastNum; i++)
		{
			attCL = 0;
			CLine clb = editedLE.clines.getItem(i);
			if (clb.x1 == lastX && clb.y1 == lastY)
			{
				attCL |= 1;
				foundpoints++;
			}
			if (clb.x2 == lastX && clb.y2 == lastY)
			{
				attCL |= 2;
				foundpoints++;
			}
			if (attCL != 0)
			{
				jcc.setPaint(g);
				jdr.jDrawCline(g, clb, dummyComp.x, dummyComp.y, dummyComp.rotation, true, false, null);
				clb.attached = attCL;
				jdr.jDrawCline(g, clb, dummyComp.x, dummyComp.y, dummyComp.rotation, false, false, null);
			}
		}
		if (i < clsize)
			lastNum = foundpoints;
		else
			lastNum = 0;
		ccX = lastX;
		ccY = lastY;
		attachments |= 8;
		newPosition(0, 0);
		return;
	}
	
	/**
	 * Moves every line with an attached bit. Circle mode moves points 1 and 3 with the cursor and
	 * point 2 the opposite way, so the midpoint of points 1 and 2 stays at the start: from (0,0),
	 * a step of 100 right gives (100,0) and (-100,0).
	 */
	public void moveAttachedCLines(int xs, int ys)
	{
		Graphics g = jcc.getGraphics();
		int size = editedLE.clines.getSize();
		for (int i = 0; i < size; i++)
		{
			CLine cl = editedLE.clines.getItem(i);
			if (cl.attached != 0)
			{
				jdr.jDrawCline(g, cl, dummyComp.x, dummyComp.y, dummyComp.rotation, true, false, null);
				if (cl.Af && (cl.attached & 8) != 0)
				{
					/* Circle being drawn: grow it around its center */
					cl.x1 += xs;
					cl.x2 -= xs;
					cl.x3 += xs;
					cl.y1 += ys;
					cl.y2 -= ys;
					cl.y3 += ys;
				} else
				{
					if ((cl.attached & 1) != 0)
					{
						cl.x1 += xs;
						cl.y1 += ys;
					}
					if ((cl.attached & 2) != 0)
					{
						cl.x2 += xs;
						cl.y2 += ys;
					}
					if ((cl.attached & 4) != 0)
					{
						cl.x3 += xs;
						cl.y3 += ys;
					}
				}
				jdr.jDrawCline(g, cl, dummyComp.x, dummyComp.y, dummyComp.rotation, false, false, null);
			}
		}
	}
	
	/**
	 * Clears attached on every line but leaves the bit in attachments to the callers.
	 */
	public void releaseAttachedCLines()
	{
		Graphics g = jcc.getGraphics();
		int size = editedLE.clines.getSize();
		for (int i = 0; i < size; i++)
		{
			CLine cl = editedLE.clines.getItem(i);
			if (cl.attached != 0)
			{
				jcc.setPaint(g);
				jdr.jDrawCline(g, cl, dummyComp.x, dummyComp.y, dummyComp.rotation, true, false, null);
				cl.attached = 0;
				jdr.jDrawCline(g, cl, dummyComp.x, dummyComp.y, dummyComp.rotation, false, false, null);
			}
		}
	}
	
	/**
	 * Only acts while bit 4 is set, cycling the mode through 0, 1, 2, 3 and back to 0.
	 */
	public void flipXY()
	{
		if ((attachments & 4) > 0)
		{
			sigDrawMode++;
			if (sigDrawMode > 3) sigDrawMode = 0;
		}
	}
	
	/**
	 * Rotates the attached component by the current multiplier.
	 */
	public void rotateAtt()
	{
		if ((attachments & 1) != 0)
		{
			rotateAttachedComp(attComp, multiplier);
		}
	}
	
	/**
	 * After the base deletion the edited entry may be gone from the library, so the window is
	 * emptied and its title updated.
	 */
	public void comp_delete()
	{
		super.comp_delete();
		if (!editedLEValid())
		{
			editedLE = null;
			setMinMaxCoord();
			repaint_canvas();
			parent_jcm.updateWindowTitle();
		}
	}
	
	/**
	 * With line points attached, every attached line is deleted; otherwise the closest line or
	 * component text from the last search is removed by its stored index, and other kinds are
	 * ignored.
	 */
	public void comp_point_del()
	{
		if (!compOKForEdit()) return;
		Graphics g = jcc.getGraphics();
		if ((attachments & 8) != 0)
		{
			int size;
			size = editedLE.clines.getSize();
			for (int i = 0; i < size; i++)
			{
				CLine cl = editedLE.clines.getItem(i);
				if (cl.attached != 0)
				{
					jdr.jDrawCline(g, cl, dummyComp.x, dummyComp.y, dummyComp.rotation, true, false, null);
					editedLE.clines.delItem(i);
					size = editedLE.clines.getSize();
					// Deleting shifts later indices, so the scan restarts; i becomes 0 after the
					// loop increment.
					i = -1;  /* Restart scan from the first line */
				}
			}
			attachments &= ~8;
		} else if (closestObj == CLOS_CLINE)
		{
			CLine cl = editedLE.clines.getItem(ccp_index);
			jcc.setPaint(g);
			jdr.jDrawCline(g, cl, dummyComp.x, dummyComp.y, dummyComp.rotation, true, false, null);
			editedLE.clines.delItem(ccp_index);
			newPosition(0, 0);
		} else if (closestObj == CLOS_CTEXT)
		{
			LFText lft = editedLE.lftexts.getItem(cct_index);
			jcc.setPaint(g);
			jdr.jdrawLFText(g, lft, dummyComp.x, dummyComp.y, dummyComp.rotation, true, null);
			editedLE.lftexts.delItem(cct_index);
			newPosition(0, 0);
		}
	}
	
	public void comp_text_add()
	{
		if (!compOKForEdit()) return;
		String s = getUserString(cstr[100], null, null);
		if (s == null || s.length() == 0) return;
		LFText lft = new LFText(this, ccX, ccY, s);
		editedLE.lftexts.addItem(lft);
		attachLFText(lft);
	}
	
	/**
	 * Turns the closest straight line into an arc: the old end 2 becomes point 3 and point 2 goes
	 * to the midpoint, attached so it bends the arc. Example: (0,0)-(200,0) becomes (0,0),
	 * (100,0), (200,0) with the cursor on (100,0).
	 */
	public void comp_circle_to_arc()
	{
		if (!compOKForEdit()) return;
		Graphics g = jcc.getGraphics();
		System.out.println("comp-circle-to-arc");
		if (attachments != 0)
		{
			parent_jcm.showErrTxt(545);
			return;
		}
		if (closestObj != CLOS_CLINE)
		{
			parent_jcm.showErrTxt(581);
			return;
		}
		CLine cl = editedLE.clines.getItem(ccp_index);
		jcc.setPaint(g);
		jdr.jDrawCline(g, cl, dummyComp.x, dummyComp.y, dummyComp.rotation, true, false, null);
		cl.Af = true;
		cl.x3 = cl.x2;
		cl.y3 = cl.y2;
		cl.x2 = (cl.x1 + cl.x3) / 2;
		cl.y2 = (cl.y1 + cl.y3) / 2;
		cl.attached = 2;
		jdr.jDrawCline(g, cl, dummyComp.x, dummyComp.y, dummyComp.rotation, false, false, null);
		ccX = cl.x2;
		ccY = cl.y2;
		attachments |= 8;
		newPosition(0, 0);
	}
	
	/**
	 * Circle in whole-circle mode, value 8, with all points at the cursor; moveAttachedCLines then
	 * grows it around that start point.
	 */
	public void comp_circle()
	{
		System.out.println("comp-circle");
		if (!compOKForEdit()) return;
		if (attachments != 0)
		{
			parent_jcm.showErrTxt(520);
			return;
		}
		CLine cl;
		cl = new CLine();
		cl.Af = true;
		cl.layer = current_layer;
		cl.width = current_width;
		cl.x3 = cl.x2 = cl.x1 = ccX;
		cl.y3 = cl.y2 = cl.y1 = ccY;
		cl.attached = 8;
		editedLE.clines.addItem(cl);
		attachments |= 8;
	}
	
	/**
	 * Leaves bit 0x10 for drop_attachment to clear.
	 */
	public void releaseAttachedLFText()
	{
		Graphics g = jcc.getGraphics();
		jdr.jdrawLFText(g, attLFText, dummyComp.x, dummyComp.y, dummyComp.rotation, true, null);
		attLFText.attached = false;
		jcc.setPaint(g);
		jdr.jdrawLFText(g, attLFText, dummyComp.x, dummyComp.y, dummyComp.rotation, false, null);
	}
	
	/**
	 * Attaches the first property whose name equals the input exactly; the break keeps i below
	 * size, which skips the not-found error.
	 */
	public void comp_prop_attach()
	{
		if (!compOKForEdit()) return;
		if (attachments != 0)
		{
			parent_jcm.showErrTxt(545);
			return;
		}
		String s = getUserString(cstr[105], null, null);
		if (s == null || s.length() == 0) return;
		int i;
		int size = editedLE.props.getSize();
		for (i = 0; i < size; i++)
		{
			Property prop = editedLE.props.getItem(i);
			if (s.equals(prop.name))
			{
				attachProperty(prop);
				break;
			}
		}
		if (i >= size) {
			parent_jcm.setLeArg(1, s);
			parent_jcm.showErrTxt(535);
		}
	}
	
	/**
	 * Releases each attached kind and clears its bit; bits 2 and 4 are only cleared. The search is
	 * then re-run at the cursor because released objects become candidates again.
	 */
	public void drop_attachment()
	{
		if ((attachments & 1) != 0)
		{
			releaseAttachedComp(attComp);
			attComp = null;
			attachments &= ~1;
		}
		if ((attachments & 4) != 0)
		{
			attachments &= ~4;
		}
		if ((attachments & 2) != 0)
		{
			attachments &= ~2;
		}
		if ((attachments & 8) != 0)
		{
			releaseAttachedCLines();
			attachments &= ~8;
		}
		if ((attachments & 0x10) != 0)
		{
			releaseAttachedLFText();
			attachments &= ~0x10;
		}
		if ((attachments & 0x20) != 0)
		{
			releaseAttachedProp();
			attachments &= ~0x20;
		}
		findClosestObjects(ccX, ccY);
		jcc.repaint();
	}
	
	/**
	 * Toggles between the reduced and normal snap distance, using equality with the normal value
	 * as the test.
	 */
	public void comp_reduce_grid()
	{
		if (ccSnapDist == ccSnapDistNorm)
		{
			parent_jcm.showErrTxt(605);
			setReducedGrid();
		} else
		{
			parent_jcm.showErrTxt(606);
			setNormalGrid();
		}
	}
	
	/**
	 * Asks for a name, then a value; either being empty cancels. The property starts at (0,0) with
	 * the current text settings, and attaching it moves the cursor to the origin.
	 */
	public void comp_prop_create()
	{
		if (!compOKForEdit()) return;
		if (attachments != 0)
		{
			parent_jcm.showErrTxt(545);
			return;
		}
		String s1 = getUserString(cstr[105], null, null);
		if (s1 == null || s1.length() == 0) return;
		String s2 = getUserString(cstr[106], null, null);
		if (s2 == null || s2.length() == 0) return;
		Property prop = new Property();
		prop.x = prop.y = 0;
		prop.attached = false;
		prop.name = s1;
		prop.ft = new FText();
		prop.ft.just = current_just;
		prop.ft.font = current_font;
		prop.ft.layer = current_layer;
		prop.ft.rotation = 1;
		prop.ft.text = s2;
		editedLE.props.addItem(prop);
		attachProperty(prop);
	}
	
	/**
	 * Each step is multiplier times the snap distance; multiplier 4 with snap 50 moves 200.
	 */
	public void cursor_up()
	{
		newPosition(0, -(multiplier * ccSnapDist), true);
	}
	
	public void cursor_down()
	{
		newPosition(0, multiplier * ccSnapDist, true);
	}
	
	public void cursor_left()
	{
		newPosition(-(multiplier * ccSnapDist), 0, true);
	}
	
	public void cursor_right()
	{
		newPosition(multiplier * ccSnapDist, 0, true);
	}
	
	public void snap_to_grid()
	{
		int i = getGridCoord(ccX);
		int j = getGridCoord(ccY);
		newPosition(i - ccX, j - ccY, true);
	}
	
	public void move_abs()
	{
		Point p = getUserPoint();
		if (p == null)
		{
			parent_jcm.showErrTxt(747);
			return;
		}
		newPosition(p.x - ccX, p.y - ccY, true);
	}
	
	/**
	 * The cursor is recorded before the prompt; dx and dy undo any movement during it, so the
	 * offset counts from the old spot. Example: cursor (100,100), moved to (150,100) while
	 * prompting, input (20,0): step (-30,0), ending at (120,100).
	 */
	public void move_rel()
	{
		int ox = ccX;
		int oy = ccY;
		Point p = getUserPoint();
		if (p == null)
		{
			parent_jcm.showErrTxt(747);
			return;
		}
		int dx = ox - ccX;
		int dy = oy - ccY;
		newPosition(p.x + dx, p.y + dy, true);
	}
	
	/**
	 * Picks the nearest of the four kinds; on ties the order is line point, component text, pin
	 * text, property. The component-text case goes through comp_point_attach, which again requires
	 * nothing to be attached.
	 */
	public void attach_closest()
	{
		int mindist = ccp_dist;
		if (closestCLinePoint != null && ccp_dist < mindist)
			mindist = ccp_dist;
		if (closestCText != null && cct_dist < mindist)
			mindist = cct_dist;
		if (closestPinText != null && cpt_dist < mindist)
			mindist = cpt_dist;
		if (closestProperty != null && cpr_dist < mindist)
			mindist = cpr_dist;
		
		if (mindist == ccp_dist && closestCLinePoint != null)
		{
			attachCLinePoints();
		} else if (mindist == cct_dist && closestCText != null)
		{
			comp_point_attach();
		} else if (mindist == cpt_dist && closestPinText != null)
		{
			attachLFText(closestPinText);
		} else if (mindist == cpr_dist && closestProperty != null)
		{
			attachProperty(closestProperty);
		} else
		{
			parent_jcm.showErrTxt(816);
		}
	}
	
	/**
	 * Only input starting with C or c issues a command; any other non-empty input does nothing.
	 */
	public void w_intermediate()
	{
		if (!compOKForEdit()) return;
		String s = getUserString("Attach text: [C]omponentProp", null, null);
		if (s == null || s.length() == 0) return;
		if (s.charAt(0) == 'C' || s.charAt(0) == 'c')
		{
			parent_jcm.do_command(242);
		}
	}
}
