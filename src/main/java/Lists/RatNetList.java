// List of rat's nest nets.
package Lists;

import GElem.RatNet;

/**
 * Typed list of RatNet; all list calls are inherited from jcList.
 */
public class RatNetList extends jcList<RatNet> {
}
