// List of points.
package Lists;

import GElem.Point;

/**
 * Typed list of Point; all list calls are inherited from jcList.
 */
public class PointList extends jcList<Point> {
}
