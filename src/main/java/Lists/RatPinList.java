// List of rat's nest pins.
package Lists;

import GElem.RatPin;

/**
 * Typed list of RatPin; all list calls are inherited from jcList.
 */
public class RatPinList extends jcList<RatPin> {
}
