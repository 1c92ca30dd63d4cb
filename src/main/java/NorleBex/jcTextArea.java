/*
 * A TextArea whose minimum and preferred sizes come from its row and column counts and its font
 * metrics. Each size is cached after its first computation.
 */
package NorleBex;

import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.TextArea;

public class jcTextArea extends TextArea{
	int rows,columns;
	final int BORDERW=4;
	final int BORDERH=0;
	Dimension minSiz,prefSiz;
	
	public jcTextArea(String s,int r,int c,int o){
		super(s,r,c,o);
		rows=r;columns=c;
	}
	public Dimension getMinimumSize(){
		if(minSiz!=null) return minSiz;
		FontMetrics fm=getFontMetrics(getFont());
		minSiz = new Dimension();
		// Example: 30 columns with a widest advance of 8 give 2*4+240=248. The height is rows-1
		// full line heights plus one ascent and descent.
		minSiz.width = 2*BORDERW+columns*fm.getMaxAdvance();
		minSiz.height = BORDERH+
					   (rows-1)*fm.getHeight()+fm.getAscent()+
					   fm.getDescent();
		return minSiz;
	}
	public Dimension getPreferredSize(){
		if(prefSiz!=null) return prefSiz;
		FontMetrics fm=getFontMetrics(getFont());
		prefSiz = new Dimension();
		prefSiz.width = 2*BORDERW+columns*fm.getMaxAdvance();
		prefSiz.height = BORDERH+
					   (rows-1)*fm.getHeight()+fm.getAscent()+
					   fm.getDescent();
		return prefSiz;
	}
}
