// List of signal points.
package Lists;

import GElem.SignalPoint;

/**
 * Typed list of SignalPoint; all list calls are inherited from jcList.
 */
public class SignalPointList extends jcList<SignalPoint> {
}
