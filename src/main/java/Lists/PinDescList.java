// List of a library entry's pins.
package Lists;

import GElem.PinDesc;

/**
 * Typed list of PinDesc; all list calls are inherited from jcList.
 */
public class PinDescList extends jcList<PinDesc> {
}
