// List of signals.
package Lists;

import GElem.Signal;

/**
 * Typed list of Signal; all list calls are inherited from jcList.
 */
public class SignalList extends jcList<Signal> {
}
