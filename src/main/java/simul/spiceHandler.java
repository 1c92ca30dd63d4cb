// SPICE output of the current drawing: deck (.cir), subcircuit (.sbc), SPICE library (.slb), and the simulator run.
package simul;

import Conf.jCadGConfig;
import MainWin.jCadMainWin;
import Misc.jCadFileOpener;
import Misc.miscRoutines;
import WDP.WDPinfo;
import Wins.jCadDrwEditWin;

import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Collections;
import java.util.Vector;

// Properties read: LOC (element name), VALUE (value or model, last on the element line),
// SPICE (a control line such as .op, .tran or .model, from any component, written once).
public class spiceHandler {
	public int errors;
	public String cirfile;

	jCadGConfig gconfig;
	jCadDrwEditWin win;
	jCadMainWin mw;
	WDPinfo wdp;
	String nodes[];			// SPICE node per net, same index as wdp.nets
	Vector<String> elems;	// element lines
	Vector<String> ctls;	// control lines (SPICE properties)
	Vector<String> ports;	// subcircuit ports

	/**
	 * A reference whose first letter is not a device letter gets an X prefix, making it a
	 * subcircuit call.
	 */
	static final String DEVLETTERS="RCLDQMVIEFGHJKBSWT";

	public spiceHandler(jCadGConfig g, jCadDrwEditWin w, jCadMainWin m) {
		gconfig=g; win=w; mw=m;
		// Counted in errors like every other problem; the instance is still built.
		if(w.drwi.fileName==null || w.drwi.fileName.length()==0) err("The drawing has no file name; write it first");
	}

	void err(String s) {errors++; mw.listText("SPICE: "+s+"\n");}

	// letters, digits and '_' stay, anything else becomes '_'
	static String sanitize(String s) {
		// Example: "V+" gives "V_". Different names can give the same result, such as "A+" and
		// "A-".
		StringBuffer b=new StringBuffer();
		for(int i=0;i<s.length();i++) {
			char c=s.charAt(i);
			b.append(Character.isLetterOrDigit(c) ? c : '_');
		}
		return b.toString();
	}

	// mode 0 deck, 1 subcircuit, 2 library
	public void buildWDPfmCurDRW(int mode) {
		int i,j,un=0;
		wdp=new WDPinfo(gconfig);
		wdp.fillFmDwg(win.drwi);
		// node names: "0" or "GND" is ground (0), other named nets sanitized, unnamed nets N1, N2...
		nodes=new String[wdp.nets.size()];
		ports=new Vector<String>();
		for(i=0;i<nodes.length;i++) {
			WDPinfo.Net n=wdp.nets.get(i);
			// One counter numbers both unnamed nets and unconnected pins, so each gets a node of
			// its own.
			if(n.names==null || n.names.getSize()==0) {nodes[i]="N"+(++un); continue;}
			// Ground is tested before sanitizing and never becomes a port.
			if(n.name.equals("0") || n.name.equalsIgnoreCase("GND")) {nodes[i]="0"; continue;}
			nodes[i]=sanitize(n.name);
			// Nets whose names sanitize alike share one port.
			if(!ports.contains(nodes[i])) ports.add(nodes[i]);
		}
		// Subcircuit ports are the named nets except ground, sorted by node name (String order),
		// so a symbol using the subcircuit must list its pins in that order.
		Collections.sort(ports);
		elems=new Vector<String>();
		for(i=0;i<wdp.parts.size();i++) {
			WDPinfo.Part p=wdp.parts.get(i);
			// A part without a reference writes no element line at all.
			if(p.ref==null || p.ref.length()==0) continue;
			String l=p.ref;
			if(DEVLETTERS.indexOf(Character.toUpperCase(l.charAt(0)))<0) l="X"+l;
			for(j=0;j<p.pinNets.length;j++) {
				if(p.pinNets[j]==null) {
					l=l+" N"+(++un);
					mw.listText("SPICE warning: pin "+p.pins[j]+" of "+p.ref+" is unconnected\n");
				}
				else l=l+" "+nodes[wdp.nets.indexOf(p.pinNets[j])];
			}
			String v=p.comp.getPropValByName("VALUE");
			if(v!=null) l=l+" "+v;
			elems.add(l);
		}
		ctls=new Vector<String>();
		for(i=0;i<win.drwi.clist.getSize();i++) {
			String s=win.drwi.clist.getItem(i).getPropValByName("SPICE");
			// The same control text from several components is written once, in first-seen order.
			if(s!=null && s.length()>0 && !ctls.contains(s)) ctls.add(s);
		}
		if(elems.size()==0) err("No parts with a LOC in the drawing");
		else if(mode!=0 && ports.size()==0) err("No named nets for the subcircuit ports");
	}

	// writes the lines under the drawing's name with extension ext; returns the file's path
	String writeLines(String dwgname, String ext, Vector<String> lines) {
		String fn=miscRoutines.setFileExtension(dwgname,ext);
		File f=new File(fn);
		// f is used only for messages; the file itself is opened by fn.
		if(!f.isAbsolute()) f=new File(jCadMainWin.curdir,fn);
		try {
			DataOutputStream dos=new jCadFileOpener().writeOpen(fn,ext);
			for(int i=0;i<lines.size();i++) dos.writeBytes(lines.get(i)+"\n");
			dos.close();
		}
		catch(IOException e) {err("Cannot write "+f.getPath()+": "+e.getMessage()); return null;}
		mw.listText("Wrote "+f.getPath()+"\n");
		return f.getPath();
	}

	// .subckt <drawing base name> <ports>, the elements, .ends
	Vector<String> subckt(String dwgname) {
		Vector<String> v=new Vector<String>();
		// The subcircuit is named after the drawing's file name, sanitized.
		String l=".subckt "+sanitize(new File(miscRoutines.setFileExtension(dwgname,"none")).getName());
		for(int i=0;i<ports.size();i++) l=l+" "+ports.get(i);
		v.add(l);
		v.addAll(elems);
		v.add(".ends");
		return v;
	}

	public void writeCirFile(String dwgname) {
		Vector<String> v=new Vector<String>();
		// SPICE takes the first line of a deck as its title.
		v.add("* "+dwgname);	// title line
		v.addAll(elems);
		v.addAll(ctls);
		v.add(".end");
		// cirfile is null when the write failed.
		cirfile=writeLines(dwgname,"cir",v);
	}

	public void writeSbcFile(String dwgname) {
		Vector<String> v=subckt(dwgname);
		v.add(0,"* subcircuit of "+dwgname);
		writeLines(dwgname,"sbc",v);
	}

	// the subcircuit preceded by the SPICE lines it needs (.model, .include, .lib, .param);
	// "slb", as the component library already has "lib"
	public void writeLibFile(String dwgname) {
		Vector<String> v=new Vector<String>();
		v.add("* SPICE library of "+dwgname);
		for(int i=0;i<ctls.size();i++) {
			// Matched case-insensitively after trimming, and the original line is written.
			String s=ctls.get(i).trim().toLowerCase();
			if(s.startsWith(".model") || s.startsWith(".include") || s.startsWith(".lib") || s.startsWith(".param")) v.add(ctls.get(i));
		}
		v.addAll(subckt(dwgname));
		writeLines(dwgname,"slb",v);
	}

	// runs gconfig.spicecmd with the deck's name appended, in the deck's directory; output goes to the list window
	public void runSpice(String file) {
		String cmd=gconfig.spicecmd;
		if(cmd==null || cmd.trim().length()==0) {err("No SPICE command configured"); return;}
		Vector<String> args=new Vector<String>();
		// Split on whitespace with no quoting, so no single argument can contain a space.
		String a[]=cmd.trim().split("\\s+");
		for(int i=0;i<a.length;i++) args.add(a[i]);
		File f=new File(file).getAbsoluteFile();
		args.add(f.getName());
		ProcessBuilder pb=new ProcessBuilder(args);
		// Runs in the deck's directory and gets the bare file name.
		pb.directory(f.getParentFile());
		// Error output is merged into the one stream read below, so the simulator cannot stall on
		// a full error pipe.
		pb.redirectErrorStream(true);
		Process p=null;
		try {
			p=pb.start();
			// Closing input makes a simulator that reads it see end of input.
			p.getOutputStream().close();
			mw.setProcessToAbort(p);
			// ISO-8859-1 maps every byte to a character, so no output is rejected.
			Reader r=new InputStreamReader(p.getInputStream(),"ISO-8859-1");
			char buf[]=new char[1024];
			int n;
			while((n=r.read(buf))>0) mw.listText(new String(buf,0,n));
			int rc=p.waitFor();
			if(rc!=0) err(cmd+" ended with exit status "+rc);
		}
		catch(IOException e) {err(cmd+": "+e.getMessage());}
		catch(InterruptedException e) {p.destroy(); err(cmd+" interrupted");}
		// Cleared after the run, whether or not it failed.
		if(p!=null) mw.setProcessToAbort(null);
	}
}
