// The BOM formats of the configuration.
package bom;

import Lists.jcList;

/**
 * Adds nothing to jcList; only the element type is given.
 */
public class BOMprefList extends jcList<BOMpref> {
}
