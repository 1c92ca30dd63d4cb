// List that shows a line of text, sized from its row and column counts.
package NorleBex;

import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.List;

public class jcSpecList extends List {
	int columns;

	public jcSpecList(int rows, int columns, boolean multipleMode) {
		super(rows, multipleMode);
		this.columns = columns;
	}

	public Dimension getPreferredSize() {
		Dimension d = super.getPreferredSize();
		FontMetrics fm = getFontMetrics(getFont());
		// Each column gets the widest glyph advance, so that many characters always fit; the
		// height comes from super.
		d.width = columns * fm.getMaxAdvance();
		return d;
	}
}
