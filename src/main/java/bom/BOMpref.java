// One BOM format from the configuration: its name, output extension and key properties.
package bom;

import Lists.StringList;

/**
 * Fields are public and have no defaults; props is null until it is set.
 */
public class BOMpref {
	public String name, ext;
	public StringList props;	// key property names: grouping and columns, in order
}
