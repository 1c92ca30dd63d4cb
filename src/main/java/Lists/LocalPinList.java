// List of a component's local pin labels.
package Lists;

import GElem.LocalPin;

/**
 * Typed list of LocalPin; all list calls are inherited from jcList.
 */
public class LocalPinList extends jcList<LocalPin> {
}
