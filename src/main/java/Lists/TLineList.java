// List of font strokes.
package Lists;

import GElem.TLine;

/**
 * Typed list of TLine; all list calls are inherited from jcList.
 */
public class TLineList extends jcList<TLine> {
}
