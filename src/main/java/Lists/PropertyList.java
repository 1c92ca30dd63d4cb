// List of properties.
package Lists;

import GElem.Property;

/**
 * Typed list of Property; all list calls are inherited from jcList.
 */
public class PropertyList extends jcList<Property> {
}
