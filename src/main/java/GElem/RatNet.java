// Rat's nest net: the pins to connect.
package GElem;

import Lists.RatPinList;

public class RatNet {
	public String name;
	public boolean visible;
	public RatPinList rpl = new RatPinList();
}
