// A (component, pin) hit; pinix counted from 1.
package GElem;

public class CPIndex {
	public Comp comp;
	public int pinix;
}
