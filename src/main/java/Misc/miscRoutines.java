// Small static helpers: title-block properties, file extensions.
package Misc;

import GElem.Comp;

import Lists.CompList;
import Lists.LibFileList;

import java.io.File;

public class miscRoutines {

    // value of property prop of the title block (the component whose name starts with '%'),
    // local first, else the library default; null if none
    public static String getTbPropVal(String prop, String sep, CompList cl, LibFileList lfl, int winType) {
	int i; Comp co;
	for(i=0;i<cl.getSize();i++) {
	    co=cl.getItem(i);
	    // Every '%' component is tried in list order, and the first non-null value wins.
	    if(co.name.startsWith("%")) {
		String v=co.getPropValByName(prop);
		if(v!=null) return v;
	    }
	}
	return null;
    }

    // replaces or appends the extension of the base name; "none" removes it
    public static String setFileExtension(String name, String ext) {
	int i=name.lastIndexOf('.');
	// Only a dot inside the base name counts: "a/b.sch" gives "a/b.plt", while "dir.x/f" gives
	// "dir.x/f.plt".
	if(i>name.length()-new File(name).getName().length()) name=name.substring(0,i);
	if(ext.equals("none")) return name;
	return name+"."+ext;
    }
}
