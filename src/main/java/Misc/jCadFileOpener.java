// Opens files by name, extension and search path; one instance per file.
package Misc;

import Lists.StringList;

import MainWin.jCadMainWin;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

public class jCadFileOpener {
    String shortName;

    // name plus "."+ext when its base name has no '.'
    public static String withExt(String name, String ext) {
	// Only the base name is checked, so "dir.v/a" with "lib" gives "dir.v/a.lib", while "a.x"
	// stays unchanged.
	if(ext==null || ext.length()==0 || new File(name).getName().indexOf('.')>=0) return name;
	return name+"."+ext;
    }

    // as given if absolute, else in the current directory, then in each path-list directory
    // (relative ones under the program home)
    public BufferedReader readOpen(String name, StringList pathList, String ext) throws FileNotFoundException {
	File f,d; int i;
	name=withExt(name,ext);
	f=new File(name);
	if(!f.isAbsolute()) {
	    f=new File(jCadMainWin.curdir,name);
	    // The loop stops at the first candidate that is a file; otherwise f ends as the last path
	    // tried.
	    for(i=0;pathList!=null && i<pathList.getSize() && !f.isFile();i++) {
		d=new File(pathList.getItem(i));
		if(!d.isAbsolute()) d=new File(jCadMainWin.jCadHome,pathList.getItem(i));
		f=new File(d,name);
	    }
	}
	// The message holds the name after withExt, not a searched path.
	if(!f.isFile()) throw new FileNotFoundException(name);
	shortName=f.getName();
	// ISO-8859-1 maps each byte to one char, so any byte sequence reads without decoding errors.
	return new BufferedReader(new InputStreamReader(new FileInputStream(f),java.nio.charset.StandardCharsets.ISO_8859_1));
    }

    // file name without directory, valid after readOpen
    public String getShortName() {
	// This is null until a readOpen succeeds.
	return shortName;
    }

    // relative names are written in the current directory; an existing file is overwritten
    public DataOutputStream writeOpen(String name, String ext) throws IOException {
	File f=new File(withExt(name,ext));
	// FileOutputStream truncates an existing file.
	if(!f.isAbsolute()) f=new File(jCadMainWin.curdir,f.getPath());
	return new DataOutputStream(new BufferedOutputStream(new FileOutputStream(f)));
    }
}
