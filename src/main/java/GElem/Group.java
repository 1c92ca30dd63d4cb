// Group selection: frame and the objects inside it.
package GElem;

import Lists.CompList;
import Lists.SignalPointList;
import Lists.SignalList;

public class Group {
	public Rectangle rect = new Rectangle();
	public CompList clist = new CompList();
	public SignalPointList csplist = new SignalPointList(), asplist = new SignalPointList(), psplist = new SignalPointList();
	public SignalList sigs = new SignalList(), ncsigs = new SignalList();
	public boolean valid = false;
}
