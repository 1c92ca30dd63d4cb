// Model of one drawing window (components, signals, rat nets, regs, extents) and its file reader/writer.
package DRW;

import Conf.jCadGConfig;

import GElem.Comp;
import GElem.LibEntry;
import GElem.LibFile;
import GElem.LocalPin;
import GElem.Property;
import GElem.RatNet;
import GElem.RatPin;
import GElem.Signal;
import GElem.SignalPoint;

import Lists.CompList;
import Lists.GenList;
import Lists.LibEntryList;
import Lists.LibFileList;
import Lists.RatNetList;
import Lists.SignalList;
import Lists.SignalPointList;
import Lists.SimplePropertyList;
import Lists.StringList;

import MainWin.jCadMainWin;

import Misc.jCadFileOpener;
import Misc.jCadReadRoutines;
import Misc.jCadWriteRoutines;

import Wins.jCadDrwEditWin;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;

public class DRWinfo {
    public int wintype;		// 1 schematic, 17 layout
    public CompList clist;
    public SignalList siglist;
    public RatNetList rnlist;
    public String fileName;
    public int xmin,xmax,ymin,ymax;
    public int signum;
    public GenList searchObjs;

    // regs: from the configuration, or from the file read
    int lay2col[];
    boolean layshow[];
    boolean layact[];
    String laynames[];

    jCadGConfig g;
    StringList drwPathList, libPathList;
    String ext;			// drawing file extension

    public DRWinfo(int winType, jCadGConfig g, jCadMainWin mw) {
	int l; char conf[]; boolean show[];
	wintype=winType;
	this.g=g;
	clist=new CompList();
	siglist=new SignalList();
	rnlist=new RatNetList();
	searchObjs=new GenList();
	fileName="";
	if(winType==1) {
	    drwPathList=jCadGConfig.schdrwPathList; libPathList=jCadGConfig.schlibPathList;
	    conf=jCadGConfig.sch_lay2col; show=g.sch_layershow; ext=jCadGConfig.string_constants[25];
	}
	else {
	    drwPathList=jCadGConfig.laydrwPathList; libPathList=jCadGConfig.laylibPathList;
	    conf=jCadGConfig.lay_lay2col; show=g.lay_layershow; ext=jCadGConfig.string_constants[26];
	}
	lay2col=new int[256]; layshow=new boolean[256]; layact=new boolean[256]; laynames=new String[256];
	for(l=0;l<256;l++) {
	    lay2col[l]=conf[l]; layshow[l]=show[l]; layact[l]=show[l]; laynames[l]="";
	}
    }

    // model to window: shared lists, file name, extents and layer settings
    public void copyRegs(jCadDrwEditWin w) {
	int l;
	w.clist=clist; w.siglist=siglist; w.rnlist=rnlist;
	w.fileName=fileName; w.edited=false;
	w.xmin=xmin; w.xmax=xmax; w.ymin=ymin; w.ymax=ymax;
	for(l=0;l<256;l++) {
	    w.Lay2ColMap.val[l]=lay2col[l];
	    w.LayerShow.set[l]=layshow[l];
	    w.LayerActive.set[l]=layact[l];
	    w.LayerNames.vals[l]=laynames[l];
	    w.colors[l]=g.gcColors[lay2col[l]];
	}
    }

    // Reads drawing 'name'; adds its libraries to lfl only when the whole file was good. 1 ok, 0 failed.
    public int readDwg(String name, LibFileList lfl) {
	jCadFileOpener fo=new jCadFileOpener();
	jCadReadRoutines rr=new jCadReadRoutines();
	BufferedReader br;
	LibFileList libs=new LibFileList();	// libraries as numbered in the file, 0 = local
	LibFileList newlibs=new LibFileList();	// those not yet in lfl
	LibFile lf,lf2;
	Comp co=null; Signal sig=null; SignalPointList flat=null;
	String s,t[];
	int i,l;
	try {
	    br=fo.readOpen(name,drwPathList,ext);
	}
	catch(IOException e) {System.err.println("could not open: "+e); return 0;}
	lf=new LibFile(); lf.filename="(Local Lib)"; lf.lelist=new LibEntryList();
	libs.addItem(lf);
	try {
	    t=jCadReadRoutines.tok(br.readLine());
	    if(!t[0].equals("JCAD") || Integer.parseInt(t[1])!=wintype) {br.close(); return 0;}
	    while((s=br.readLine())!=null) {
		t=jCadReadRoutines.tok(s);
		if(t[0].equals("X")) {
		    xmin=Integer.parseInt(t[1]); ymin=Integer.parseInt(t[2]);
		    xmax=Integer.parseInt(t[3]); ymax=Integer.parseInt(t[4]);
		    signum=Integer.parseInt(t[5]);
		}
		else if(t[0].equals("Y")) {
		    l=Integer.parseInt(t[1]);
		    lay2col[l]=Integer.parseInt(t[2]);
		    layshow[l]=t[3].equals("1"); layact[l]=t[4].equals("1");
		    laynames[l]=t[5];
		}
		else if(t[0].equals("F")) {
		    lf2=null;
		    for(i=1;i<lfl.getSize();i++) if(lfl.getItem(i).filename.equals(t[1])) lf2=lfl.getItem(i);
		    if(lf2==null) {
			lf2=new LibFile(); lf2.lelist=new LibEntryList();
			BufferedReader lbr=fo.readOpen(t[1],libPathList,jCadGConfig.string_constants[24]);
			lf2.filename=fo.getShortName();
			rr.readLibFileEntries(lbr,lf2.lelist);
			lbr.close();
			newlibs.addItem(lf2);
		    }
		    libs.addItem(lf2);
		}
		else if(t[0].equals("LOCAL")) rr.readLibFileEntries(br,libs.getItem(0).lelist);
		else if(t[0].equals("C")) {
		    co=new Comp();
		    co.le=findEntry(libs.getItem(Integer.parseInt(t[1])).lelist,t[2]);
		    if(co.le==null) throw new IOException("no library entry "+t[2]);
		    co.name=co.le.name;
		    co.x=Integer.parseInt(t[3]); co.y=Integer.parseInt(t[4]);
		    co.rotation=Integer.parseInt(t[5]); co.layer=Integer.parseInt(t[6]);
		    clist.addItem(co);
		}
		else if(t[0].equals("R")) co.props.addItem(jCadReadRoutines.prop(t));
		else if(t[0].equals("I")) {
		    LocalPin lp=new LocalPin();
		    lp.ix=Integer.parseInt(t[1]); lp.x=Integer.parseInt(t[2]); lp.y=Integer.parseInt(t[3]);
		    lp.ft_valid=t[4].equals("1");
		    lp.ft=jCadReadRoutines.ftext(t,5);
		    co.lpl.addItem(lp);
		}
		else if(t[0].equals("S")) {
		    sig=new Signal(); sig.name=t[1];
		    sig.sprops=new SimplePropertyList(); sig.sigpl=new SignalPointList();
		    flat=new SignalPointList();
		    siglist.addItem(sig);
		}
		else if(t[0].equals("P")) {
		    // P parent x y layer width isbt topin comp pinnum hastext tx ty [ftext]
		    SignalPoint sp=new SignalPoint();
		    sp.spl=new SignalPointList();
		    i=Integer.parseInt(t[1]);
		    if(i<0) sig.sigpl.addItem(sp);
		    else {sp.parent=flat.getItem(i); sp.parent.spl.addItem(sp);}
		    flat.addItem(sp);
		    sp.x=Integer.parseInt(t[2]); sp.y=Integer.parseInt(t[3]);
		    sp.layer=Integer.parseInt(t[4]); sp.width=Integer.parseInt(t[5]);
		    sp.isbt=t[6].equals("1"); sp.topin=t[7].equals("1");
		    i=Integer.parseInt(t[8]);
		    if(i>0) sp.comp=clist.getItem(i-1);
		    sp.pinnum=Integer.parseInt(t[9]);
		    sp.hastext=t[10].equals("1");
		    sp.tx=Integer.parseInt(t[11]); sp.ty=Integer.parseInt(t[12]);
		    if(sp.hastext) sp.text=jCadReadRoutines.ftext(t,13);
		}
		else if(t[0].equals("N")) {
		    RatNet rn=new RatNet();
		    rn.name=t[1]; rn.visible=t[2].equals("1");
		    for(i=3;i+1<t.length;i+=2) {
			RatPin rp=new RatPin();
			rp.compnum=Integer.parseInt(t[i]); rp.pinnum=Integer.parseInt(t[i+1]);
			rn.rpl.addItem(rp);
		    }
		    rnlist.addItem(rn);
		}
	    }
	    br.close();
	}
	catch(Exception e) {System.err.println("readDwg "+name+": "+e); return 0;}
	// The file is good: new libraries go to the window's list, local entries replace same-named ones
	for(i=0;i<newlibs.getSize();i++) lfl.addItem(newlibs.getItem(i));
	LibEntryList loc=lfl.getItem(0).lelist, nloc=libs.getItem(0).lelist;
	for(l=loc.getSize()-1;l>=0;l--) if(findEntry(nloc,loc.getItem(l).name)!=null) loc.delItem(l);
	for(i=0;i<nloc.getSize();i++) loc.addItem(nloc.getItem(i));
	fileName=jCadFileOpener.withExt(name,ext);
	return 1;
    }

    static LibEntry findEntry(LibEntryList lel, String n) {
	for(int i=0;i<lel.getSize();i++) if(lel.getItem(i).name.equals(n)) return lel.getItem(i);
	return null;
    }

    // Writes the drawing; regs from the window, extents from here. 1 ok, 0 failed.
    public int writeDwg(jCadDrwEditWin w, String name) {
	jCadFileOpener fo=new jCadFileOpener();
	jCadWriteRoutines wr=new jCadWriteRoutines();
	DataOutputStream dos;
	LibFileList lfl=w.lflist;
	int i,j,k,l;
	try {
	    dos=fo.writeOpen(name,ext);
	    dos.writeBytes("JCAD "+wintype+"\n");
	    dos.writeBytes("X "+xmin+" "+ymin+" "+xmax+" "+ymax+" "+signum+"\n");
	    for(l=0;l<256;l++)
		dos.writeBytes("Y "+l+" "+w.Lay2ColMap.val[l]+" "+(w.LayerShow.set[l]?1:0)+" "+(w.LayerActive.set[l]?1:0)
			       +" "+jCadWriteRoutines.esc(w.LayerNames.vals[l])+"\n");
	    for(i=1;i<lfl.getSize();i++) dos.writeBytes("F "+jCadWriteRoutines.esc(lfl.getItem(i).filename)+"\n");
	    dos.writeBytes("LOCAL\n");
	    for(i=0;i<lfl.getItem(0).lelist.getSize();i++) wr.writeLibEntry(dos,lfl.getItem(0).lelist.getItem(i));
	    dos.writeBytes("END\n");
	    for(i=0;i<clist.getSize();i++) {
		Comp co=clist.getItem(i);
		k=0;
		for(j=0;j<lfl.getSize();j++) if(lfl.getItem(j).lelist.getIX(co.le)>=0) {k=j; break;}
		dos.writeBytes("C "+k+" "+jCadWriteRoutines.esc(co.le.name)+" "+co.x+" "+co.y+" "+co.rotation+" "+co.layer+"\n");
		for(j=0;j<co.props.getSize();j++) dos.writeBytes("R "+jCadWriteRoutines.prop(co.props.getItem(j))+"\n");
		for(j=0;j<co.lpl.getSize();j++) {
		    LocalPin lp=co.lpl.getItem(j);
		    dos.writeBytes("I "+lp.ix+" "+lp.x+" "+lp.y+" "+(lp.ft_valid?1:0)+" "+jCadWriteRoutines.ftext(lp.ft)+"\n");
		}
	    }
	    for(i=0;i<siglist.getSize();i++) {
		Signal sig=siglist.getItem(i);
		dos.writeBytes("S "+jCadWriteRoutines.esc(sig.name)+"\n");
		SignalPointList flat=new SignalPointList();
		for(j=0;j<sig.sigpl.getSize();j++) writeSP(dos,sig.sigpl.getItem(j),flat);
	    }
	    for(i=0;i<rnlist.getSize();i++) {
		RatNet rn=rnlist.getItem(i);
		String s="N "+jCadWriteRoutines.esc(rn.name)+" "+(rn.visible?1:0);
		for(j=0;j<rn.rpl.getSize();j++) s=s+" "+rn.rpl.getItem(j).compnum+" "+rn.rpl.getItem(j).pinnum;
		dos.writeBytes(s+"\n");
	    }
	    dos.close();
	}
	catch(IOException e) {System.err.println("writeDwg "+name+": "+e); return 0;}
	fileName=jCadFileOpener.withExt(name,ext);
	w.fileName=fileName; w.edited=false;
	return 1;
    }

    // one point, then its children (pre-order); parents as index into flat
    void writeSP(DataOutputStream dos, SignalPoint sp, SignalPointList flat) throws IOException {
	int i,p=-1,c=0;
	for(i=0;i<flat.getSize();i++) if(flat.getItem(i)==sp.parent) p=i;
	for(i=0;i<clist.getSize();i++) if(clist.getItem(i)==sp.comp) c=i+1;
	flat.addItem(sp);
	dos.writeBytes("P "+p+" "+sp.x+" "+sp.y+" "+sp.layer+" "+sp.width+" "+(sp.isbt?1:0)+" "+(sp.topin?1:0)+" "+c+" "+sp.pinnum
		       +" "+(sp.hastext?1:0)+" "+sp.tx+" "+sp.ty+(sp.hastext?" "+jCadWriteRoutines.ftext(sp.text):"")+"\n");
	for(i=0;i<sp.spl.getSize();i++) writeSP(dos,sp.spl.getItem(i),flat);
    }

    // local property, else the library one, else null
    public Property getEffCompPropByName(Comp co, String n) {
	Property p=Comp.findProp(co.props,n);
	if(p==null) p=Comp.findProp(co.le.props,n);
	return p;
    }

    public Property getLocalCompPropByName(Comp co, String n) {
	return Comp.findProp(co.props,n);
    }

    public Property getGlobalCompPropByName(Comp co, String n) {
	return Comp.findProp(co.le.props,n);
    }

    // prefix (%LOC, else LOC without its number) plus the lowest number no other component's LOC uses
    public String buildNewLocVal(Comp co) {
	String pre,v; int i,n;
	Property p=getEffCompPropByName(co,"%LOC");
	if(p!=null) pre=p.ft.text;
	else {
	    p=getEffCompPropByName(co,jCadGConfig.string_constants[54]);
	    if(p==null) return null;
	    pre=p.ft.text;
	    while(pre.length()>0 && (Character.isDigit(pre.charAt(pre.length()-1)) || pre.endsWith("?")))
		pre=pre.substring(0,pre.length()-1);
	}
	for(n=1;;n++) {
	    v=pre+n;
	    for(i=0;i<clist.getSize();i++) {
		Comp c2=clist.getItem(i);
		if(c2==co) continue;
		p=getEffCompPropByName(c2,jCadGConfig.string_constants[54]);
		if(p!=null && v.equals(p.ft.text)) break;
	    }
	    if(i==clist.getSize()) return v;
	}
    }

    // title-block properties do not mirror layer settings
    public void updateTbProps() {
    }
}
