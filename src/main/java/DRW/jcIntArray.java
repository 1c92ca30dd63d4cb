// Array of ints, all set to one start value.
package DRW;

public class jcIntArray {
	public int[] val;

	public jcIntArray(int n, int init) {
		int i;
		val = new int[n];
		for (i = 0; i < n; i++) val[i] = init;
	}
}
