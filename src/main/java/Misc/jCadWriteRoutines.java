// Writes library entries (and the token lines drawings share with them) as text lines.
package Misc;

import GElem.CLine;
import GElem.FText;
import GElem.LFText;
import GElem.LibEntry;
import GElem.PinDesc;
import GElem.Polygon;
import GElem.Property;

import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Turns a library entry into the space-separated token lines that
 * jCadReadRoutines.readLibFileEntries parses back. writeLibEntry writes the E line first and then
 * the lines, texts, polygons, pins and entry properties, building each text and property through
 * ftext and prop. Every free-text field passes through esc, so a field never contains a space and
 * tok can split on single spaces.
 */
public class jCadWriteRoutines {

    // one entry in the format jCadReadRoutines.readLibFileEntries reads
    public void writeLibEntry(DataOutputStream dos, LibEntry le) throws IOException {
	int i,j;
	dos.writeBytes("E "+esc(le.name)+"\n");
	for(i=0;i<le.clines.getSize();i++) {
	    CLine c=le.clines.getItem(i);
	    // Af is written as 1 or 0; the reader treats only "1" as true.
	    dos.writeBytes("L "+c.x1+" "+c.y1+" "+c.x2+" "+c.y2+" "+c.x3+" "+c.y3+" "+(c.Af?1:0)+" "+c.layer+" "+c.width+"\n");
	}
	for(i=0;i<le.lftexts.getSize();i++) {
	    LFText lt=le.lftexts.getItem(i);
	    dos.writeBytes("T "+lt.x+" "+lt.y+" "+ftext(lt.ft)+"\n");
	}
	for(i=0;i<le.polys.getSize();i++) {
	    Polygon po=le.polys.getItem(i);
	    String s="Y "+po.layer+" "+(po.fillf?1:0);
	    // Points follow as x y pairs, which the reader reads two tokens at a time.
	    for(j=0;j<po.pl.getSize();j++) s=s+" "+po.pl.getItem(j).x+" "+po.pl.getItem(j).y;
	    dos.writeBytes(s+"\n");
	}
	for(i=0;i<le.pdescs.getSize();i++) {
	    PinDesc pd=le.pdescs.getItem(i);
	    dos.writeBytes("P "+pd.x+" "+pd.y+" "+pd.lft.x+" "+pd.lft.y+" "+ftext(pd.lft.ft)+"\n");
	    // Q lines must follow their P line, because the reader attaches them to the last pin it
	    // read.
	    for(j=0;j<pd.props.getSize();j++) dos.writeBytes("Q "+prop(pd.props.getItem(j))+"\n");
	}
	for(i=0;i<le.props.getSize();i++) dos.writeBytes("R "+prop(le.props.getItem(i))+"\n");
    }

    public static String ftext(FText f) {
	return f.font+" "+f.layer+" "+f.rotation+" "+esc(""+f.just)+" "+esc(f.text);
    }

    public static String prop(Property p) {
	return esc(p.name)+" "+p.x+" "+p.y+" "+ftext(p.ft);
    }

    // one space-free token: \\ \s \n \r escaped, "" as \e, null as \0
    public static String esc(String s) {
	StringBuffer b; char c; int i;
	// null becomes \0, which unesc turns back into null, so it stays distinct from "".
	if(s==null) return "\\0";
	// An empty string still takes up one token position, as \e.
	if(s.length()==0) return "\\e";
	b=new StringBuffer();
	for(i=0;i<s.length();i++) {
	    c=s.charAt(i);
	    // Backslashes are doubled first, so for example "a b" becomes a\sb and "a\b" becomes a\\b.
	    if(c=='\\') b.append("\\\\");
	    else if(c==' ') b.append("\\s");
	    else if(c=='\n') b.append("\\n");
	    else if(c=='\r') b.append("\\r");
	    else b.append(c);
	}
	return b.toString();
    }
}
