// List of placed components.
package Lists;

import GElem.Comp;

/**
 * Typed list of Comp; all list calls are inherited from jcList.
 */
public class CompList extends jcList<Comp> {
}
