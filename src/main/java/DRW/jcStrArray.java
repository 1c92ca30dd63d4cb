// Array of strings, all null at first.
package DRW;

public class jcStrArray {
	public String[] vals;

	public jcStrArray(int n) {
		vals = new String[n];
	}
}
