// List of library polygons.
package Lists;

import GElem.Polygon;

/**
 * Typed list of Polygon; all list calls are inherited from jcList.
 */
public class PolygonList extends jcList<Polygon> {
}
