// Array of booleans, all set to one start value.
package DRW;

public class jcBoolArray {
	public boolean[] set;

	public jcBoolArray(int n, boolean init) {
		int i;
		set = new boolean[n];
		for (i = 0; i < n; i++) set[i] = init;
	}
}
