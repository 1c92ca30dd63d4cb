// Reads the configuration file gconfig of the program home (and the fonts it names) into a jCadGConfig.
package Conf;

import GElem.TLine;
import GElem.jCFont;

import Lists.StringList;
import Lists.TLineList;
import Lists.jCadMenuList;
import Lists.jCadMenuListItem;

import Structs.ErrMsg;

import bom.BOMpref;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Vector;

public class jCadGConfigRoutines {
	String home;

	/**
	 * Returns 0; -1 when gconfig cannot be opened, -2 without font 1, else the number of the
	 * first bad line.
	 */
	public int setup(jCadGConfig g, String configpath) {
		int n = 0;
		home = configpath;
		try {
			BufferedReader br = open("gconfig");
			g.spiceLibPathList = new StringList();
			g.menus = new jCadMenuList();
			Vector<jCadMenuList> menus = new Vector<jCadMenuList>(); // open submenus, innermost last
			menus.add(g.menus);
			String line;
			while ((line = br.readLine()) != null) {
				n++;
				line = line.trim();
				if (line.length() == 0 || line.charAt(0) == '#') continue;
				String w[] = line.split(" +");
				String k = w[0];
				if (k.equals("version")) jCadGConfig.version = rest(line, 1);
				else if (k.equals("popup")) g.usePopUp = w[1].equals("on");
				else if (k.equals("str")) jCadGConfig.string_constants[num(w[1])] = rest(line, 2);
				else if (k.equals("msg")) {
					ErrMsg e = new ErrMsg();
					e.lvl = num(w[2]);
					e.txt = rest(line, 3);
					g.errmsgs[num(w[1])] = e;
				}
				else if (k.equals("color")) {
					int c = num(w[1]);
					for (int i = 0; i < 3; i++) g.device_colors[c][i] = num(w[i+2]);
					g.color_names[c] = rest(line, 5);
				}
				else if (k.equals("default")) g.default_colour = (char) num(w[1]);
				else if (k.equals("schlayer")) jCadGConfig.sch_lay2col[num(w[1])] = (char) num(w[2]);
				else if (k.equals("laylayer")) jCadGConfig.lay_lay2col[num(w[1])] = (char) num(w[2]);
				else if (k.equals("schdrw")) jCadGConfig.schdrwPathList.addItem(path(rest(line, 1)));
				else if (k.equals("schlib")) jCadGConfig.schlibPathList.addItem(path(rest(line, 1)));
				else if (k.equals("laydrw")) jCadGConfig.laydrwPathList.addItem(path(rest(line, 1)));
				else if (k.equals("laylib")) jCadGConfig.laylibPathList.addItem(path(rest(line, 1)));
				else if (k.equals("spicelib")) g.spiceLibPathList.addItem(path(rest(line, 1)));
				else if (k.equals("spicecmd")) g.spicecmd = rest(line, 1);
				else if (k.equals("font")) g.fonts[Character.digit(w[1].charAt(0), 36)] = readFont(w[2], num(w[3]));
				else if (k.equals("bom")) {
					BOMpref b = new BOMpref();
					b.name = w[1];
					b.ext = w[2];
					b.props = new StringList();
					for (int i = 3; i < w.length; i++) b.props.addItem(w[i]);
					g.BOMprefs.addItem(b);
				}
				else if (k.equals("menu") && w[1].equals("end")) menus.removeElementAt(menus.size()-1);
				else if (k.equals("menu")) {
					jCadMenuListItem it = new jCadMenuListItem();
					it.type = w[1].charAt(0);
					for (int i = 0; i < w[2].length(); i++)	// bit number = position in this string
						it.mask |= 1 << "FWUVRSETMLHCAOI".indexOf(w[2].charAt(i));
					if (it.type == 'A') {
						it.cmd = num(w[3]);
						it.text = rest(line, 4);
					}
					else if (it.type == 'T') {
						it.text = rest(line, 3);
						it.list = new jCadMenuList();
					}
					else throw new IOException("bad menu type");
					menus.lastElement().addItem(it);
					if (it.type == 'T') menus.add(it.list);
				}
				else throw new IOException("unknown entry");
			}
			br.close();
		} catch (Exception e) {
			System.out.println("gconfig line " + n + ": " + e);
			return n == 0 ? -1 : n;
		}
		if (g.fonts[1] == null) return -2;
		return 0;
	}

	int num(String s) {
		return Integer.parseInt(s);
	}

	/** the text after the first k words; surrounding double quotes are removed */
	String rest(String line, int k) {
		int i = 0;
		for (int j = 0; j < k; j++) {
			i = line.indexOf(' ', i);
			while (line.charAt(i) == ' ') i++;
		}
		String s = line.substring(i);
		if (s.length() > 1 && s.startsWith("\"") && s.endsWith("\"")) s = s.substring(1, s.length()-1);
		return s;
	}

	/** absolute path of a name, relative ones taken from the program home */
	String path(String s) throws IOException {
		File f = new File(s);
		if (!f.isAbsolute()) f = new File(home, s);
		return f.getCanonicalPath();
	}

	BufferedReader open(String name) throws IOException {
		return new BufferedReader(new InputStreamReader(new FileInputStream(path(name)), "ISO-8859-1"));
	}

	/**
	 * A font file: "cell LEFT RIGHT UP DOWN", then one glyph per line: the character code in
	 * hex and its strokes, each stroke points x,y joined by '/'. All sizes are scaled by
	 * scale percent.
	 */
	jCFont readFont(String name, int scale) throws IOException {
		jCFont f = new jCFont();
		BufferedReader br = open(name);
		String line;
		while ((line = br.readLine()) != null) {
			line = line.trim();
			if (line.length() == 0 || line.charAt(0) == '#') continue;
			String w[] = line.split(" +");
			if (w[0].equals("cell")) {
				f.left = num(w[1])*scale/100;
				f.right = num(w[2])*scale/100;
				f.up = num(w[3])*scale/100;
				f.down = num(w[4])*scale/100;
				continue;
			}
			TLineList tl = new TLineList();
			for (int i = 1; i < w.length; i++) {
				String p[] = w[i].split("[/,]");
				for (int j = 2; j < p.length; j += 2) {
					TLine t = new TLine();
					t.x1 = num(p[j-2])*scale/100;
					t.y1 = num(p[j-1])*scale/100;
					t.x2 = num(p[j])*scale/100;
					t.y2 = num(p[j+1])*scale/100;
					tl.addItem(t);
				}
			}
			f.cdef[Integer.parseInt(w[0], 16)] = tl;
		}
		br.close();
		return f;
	}
}
