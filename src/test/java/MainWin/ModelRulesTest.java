// Rules of the data model that drawing jobs rest on (no display needed).
package MainWin;

import static org.junit.Assert.*;

import org.junit.Test;

import GElem.Comp;
import GElem.FText;
import GElem.LibEntry;
import GElem.Property;
import GElem.Signal;
import GElem.SignalPoint;
import Lists.SignalPointList;

public class ModelRulesTest {

	/**
	 * Builds one tree node with an empty child list and, when par is not null, appends it to par's
	 * children, so nested calls grow a tree whose root has no parent.
	 */
	static SignalPoint sp(SignalPoint par, int x, int y) {
		SignalPoint p = new SignalPoint();
		p.x = x; p.y = y; p.parent = par; p.spl = new SignalPointList();
		if (par != null) par.spl.addItem(p);
		return p;
	}

	@Test
	public void signalCloneIsIndependentAndFlatIsPreOrder() {
		Signal s = new Signal();
		s.sigpl = new SignalPointList();
		// The tree is r(0,0) with children a(10,0) and b(0,10), and a gets one child at (20,0), so
		// the pre-order flat list is r, a, a's child (x 20), b.
		SignalPoint r = sp(null, 0, 0), a = sp(r, 10, 0), b = sp(r, 0, 10);
		sp(a, 20, 0);
		s.sigpl.addItem(r);
		SignalPointList f = s.getFlatSignalPointList();
		assertSame(r, f.getItem(0));
		assertEquals(20, f.getItem(2).x);	// a's child before b
		assertSame(b, f.getItem(3));
		// Moving the deep clone by 5,5 leaves r at x 0 and puts a's copied child at 20+5 = 25, and
		// the clone's child nodes point back to the cloned root, not to r.
		Signal c = s.cloneDeep();
		c.move(5, 5);
		assertEquals(0, r.x);
		SignalPoint cr = c.sigpl.getItem(0);
		assertNotSame(r, cr);
		assertSame(cr, cr.spl.getItem(0).parent);
		assertEquals(4, c.getFlatSignalPointList().getSize());
		assertEquals(25, c.getFlatSignalPointList().getItem(2).x);
	}

	@Test
	public void setPropMakesLocalCopyAndCloneOwnsIt() {
		Comp c = new Comp();
		c.le = new LibEntry();
		Property p = new Property();
		p.name = "VAL"; p.ft = new FText(); p.ft.text = "1k";
		c.le.props.addItem(p);
		// An unknown property name gives a non-zero result; a known one gives 0.
		assertNotEquals(0, c.setPropValByName("NONE", "x"));
		assertEquals(0, c.setPropValByName("VAL", "2k"));
		// The library property keeps "1k", and the new value sits in a local copy in c.props.
		assertEquals("1k", p.ft.text);
		assertEquals("2k", c.getPropValByName("VAL"));
		assertTrue(c.isLocalProp(c.props.getItem(0)));
		Comp d = c.cloneDeep();
		d.setPropValByName("VAL", "3k");
		assertEquals("2k", c.getPropValByName("VAL"));
		// The copies do not share local properties, but both point to the same library entry.
		assertSame(c.le, d.le);
	}
}
