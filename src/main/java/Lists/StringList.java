// List of strings.
package Lists;

/**
 * Typed list of String; all list calls are inherited from jcList.
 */
public class StringList extends jcList<String> {
}
