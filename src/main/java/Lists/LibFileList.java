// List of loaded libraries; item 0 is the local library.
package Lists;

import GElem.LibFile;

/**
 * Typed list of LibFile; all list calls are inherited from jcList.
 */
public class LibFileList extends jcList<LibFile> {
}
