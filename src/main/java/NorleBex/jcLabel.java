/*
 * A Label whose minimum, preferred and maximum sizes are all the same. Each one is the character
 * count times the font's widest advance, by leading plus maximum ascent and descent. Each size is
 * computed on its first request and cached, so later font or text changes leave it as it was.
 */
package NorleBex;

import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Label;

public class jcLabel extends Label{
	String text;
	int charnum;
	final int BORDERW=4;
	final int BORDERH=0;
	Dimension minSiz,prefSiz,maxSiz;
	
	public jcLabel(String s){
		super(s);
		text=s;
		// The count is taken once here, so setText does not resize the label, and a null string
		// throws.
		charnum=s.length();
	}
	public Dimension getMinimumSize(){
		if(minSiz!=null) return minSiz;
		minSiz=new Dimension();
		FontMetrics fm=getFontMetrics(getFont());
		// Example: 5 characters with a widest advance of 9 give a width of 45.
		minSiz.width = charnum*fm.getMaxAdvance();
		minSiz.height = fm.getLeading()+
					   fm.getMaxAscent()+
					   fm.getMaxDescent();
		return minSiz;
	}
	public Dimension getPreferredSize(){
		if(prefSiz!=null) return prefSiz;
		prefSiz=new Dimension();
		FontMetrics fm=getFontMetrics(getFont());
		prefSiz.width = charnum*fm.getMaxAdvance();
		prefSiz.height = fm.getLeading()+
					   fm.getMaxAscent()+
					   fm.getMaxDescent();
		return prefSiz;
	}
	public Dimension getMaximumSize(){
		if(maxSiz!=null) return maxSiz;
		maxSiz=new Dimension();
		FontMetrics fm=getFontMetrics(getFont());
		maxSiz.width = charnum*fm.getMaxAdvance();
		maxSiz.height = fm.getLeading()+
					   fm.getMaxAscent()+
					   fm.getMaxDescent();
		return maxSiz;
	}
}
