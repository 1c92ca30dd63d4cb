// List of library texts.
package Lists;

import GElem.LFText;

/**
 * Typed list of LFText; all list calls are inherited from jcList.
 */
public class LFTextList extends jcList<LFText> {
}
