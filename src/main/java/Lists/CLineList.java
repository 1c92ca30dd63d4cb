// List of library lines, arcs and circles.
package Lists;

import GElem.CLine;

/**
 * Typed list of CLine; all list calls are inherited from jcList.
 */
public class CLineList extends jcList<CLine> {
}
