// Signal property list (only constructed).
package Lists;

/**
 * Holds any Object; it adds nothing to jcList.
 */
public class SimplePropertyList extends jcList<Object> {
}
