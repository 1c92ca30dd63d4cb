// One pin of a rat's nest net: component and pin, both counted from 1.
package GElem;

public class RatPin {
	public int compnum, pinnum;
}
