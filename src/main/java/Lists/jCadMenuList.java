// List of menu entries from the configuration.
package Lists;

/**
 * Typed list of jCadMenuListItem; a 'T' item nests another list.
 */
public class jCadMenuList extends jcList<jCadMenuListItem> {
}
