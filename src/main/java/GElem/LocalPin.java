// A component's override of one pin label.
package GElem;

public class LocalPin {
	public int ix;	// 0-based index into le.pdescs
	public boolean ft_valid;
	public FText ft = new FText();
	public int x, y;
}
