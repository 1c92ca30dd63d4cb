// Reads library entries (and the token lines drawings share with them) from text files.
package Misc;

import GElem.CLine;
import GElem.FText;
import GElem.LFText;
import GElem.LibEntry;
import GElem.PinDesc;
import GElem.Point;
import GElem.Polygon;
import GElem.Property;

import Lists.LibEntryList;

import java.io.BufferedReader;
import java.io.IOException;

public class jCadReadRoutines {

    // Appends the entries up to end of file or an "END" line; returns their number.
    // Lines: E name / L x1 y1 x2 y2 x3 y3 arc layer width / T x y ftext / Y layer fill x y x y.. /
    // P x y labelx labely ftext (pin) / Q prop (of the last pin) / R prop; '#' lines are comments.
    public int readLibFileEntries(BufferedReader br, LibEntryList lel) throws IOException {
	String s,t[]; int i,n=0;
	LibEntry le=null; PinDesc pd=null;
	while((s=br.readLine())!=null) {
	    // Blank and '#' lines are skipped before splitting.
	    if(s.length()==0 || s.startsWith("#")) continue;
	    t=tok(s);
	    // Reading stops just after END, so the rest of the stream stays unread for the caller.
	    if(t[0].equals("END")) break;
	    if(t[0].equals("E")) {
		// The element lines that follow attach to this entry, so an E line must come first.
		le=new LibEntry(); le.name=t[1];
		lel.addItem(le); n++;
	    }
	    else if(t[0].equals("L")) {
		CLine cl=new CLine();
		cl.x1=num(t[1]); cl.y1=num(t[2]); cl.x2=num(t[3]); cl.y2=num(t[4]); cl.x3=num(t[5]); cl.y3=num(t[6]);
		// Af is true only for the token "1".
		cl.Af=t[7].equals("1"); cl.layer=num(t[8]); cl.width=num(t[9]);
		le.clines.addItem(cl);
	    }
	    else if(t[0].equals("T")) {
		LFText lt=new LFText();
		lt.x=num(t[1]); lt.y=num(t[2]); lt.ft=ftext(t,3);
		le.lftexts.addItem(lt);
	    }
	    else if(t[0].equals("Y")) {
		Polygon po=new Polygon();
		po.layer=num(t[1]); po.fillf=t[2].equals("1");
		// The x y pairs start at t[3], and an odd trailing token is ignored; "Y 2 1 0 0 10 0 10
		// 10" gives three points.
		for(i=3;i+1<t.length;i+=2) po.pl.addItem(new Point(num(t[i]),num(t[i+1])));
		le.polys.addItem(po);
	    }
	    else if(t[0].equals("P")) {
		pd=new PinDesc();
		pd.x=num(t[1]); pd.y=num(t[2]); pd.lft.x=num(t[3]); pd.lft.y=num(t[4]); pd.lft.ft=ftext(t,5);
		le.pdescs.addItem(pd);
	    }
	    else if(t[0].equals("Q")) pd.props.addItem(prop(t));
	    else if(t[0].equals("R")) le.props.addItem(prop(t));
	}
	return n;
    }

    static int num(String s) {
	// A non-integer token throws NumberFormatException, which is unchecked and escapes this
	// method.
	return Integer.parseInt(s);
    }

    // font layer rotation just text, from t[i]
    public static FText ftext(String t[], int i) {
	// This takes five tokens, t[i] to t[i+4]; the text is a single token, so its spaces arrive
	// escaped.
	FText f=new FText();
	f.font=num(t[i]); f.layer=num(t[i+1]); f.rotation=num(t[i+2]);
	f.just=t[i+3].charAt(0); f.text=t[i+4];
	return f;
    }

    // R|Q name x y ftext
    public static Property prop(String t[]) {
	Property p=new Property();
	p.name=t[1]; p.x=num(t[2]); p.y=num(t[3]); p.ft=ftext(t,4);
	return p;
    }

    // splits a line at spaces and undoes jCadWriteRoutines.esc
    public static String[] tok(String s) {
	// Splitting on single spaces means two adjacent spaces give an empty token.
	String t[]=s.split(" ");
	for(int i=0;i<t.length;i++) t[i]=unesc(t[i]);
	return t;
    }

    static String unesc(String s) {
	StringBuffer b; char c; int i;
	// The whole token "\0" means null, matching what esc writes.
	if(s.equals("\\0")) return null;
	if(s.indexOf('\\')<0) return s;
	b=new StringBuffer();
	for(i=0;i<s.length();i++) {
	    c=s.charAt(i);
	    // A lone trailing backslash is kept as is.
	    if(c=='\\' && i+1<s.length()) {
		c=s.charAt(++i);
		// "\e" appends nothing, so that token reads back as "". Any other escaped char, including
		// a backslash, is copied as is.
		if(c=='s') b.append(' ');
		else if(c=='n') b.append('\n');
		else if(c=='r') b.append('\r');
		else if(c!='e') b.append(c);
	    }
	    else b.append(c);
	}
	return b.toString();
    }
}
