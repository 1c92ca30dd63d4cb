/*
 * Holds the program-wide configuration: path lists, colours, layer-to-colour maps, special and
 * constant strings, fonts, error messages and menus. The constructor allocates every array and
 * marks all 256 entries of both layer-to-colour maps with 0xffff as unset. setup then passes this
 * object to jCadGConfigRoutines, which fills it from the config path. Afterwards setup builds the
 * 16 AWT colours from device_colors, and gives each still-unset layer default_colour with its show
 * flag cleared. Many fields are static, so building a second instance resets the shared path lists
 * and layer maps.
 */
package Conf;

import GElem.jCFont;

import Lists.StringList;
import Lists.jCadMenuList;

import MainWin.jCadMainWin;

import Structs.ErrMsg;

import bom.BOMprefList;

import java.awt.Color;

public class jCadGConfig{
	jCadMainWin jcm;
	public static String version;
	
	public static StringList schdrwPathList;
	public static StringList schlibPathList;
	public static StringList laydrwPathList;
	public static StringList laylibPathList;
	
	public static String  fontPath,helpPath,shellsPath;
	
	public boolean	usePopUp=true;
	
	public int device_colors[][];
	public Color    gcColors[];
	public String   color_names[];
	/**
	 * Colour index given to every layer that the configuration leaves unset; setup applies it.
	 */
	public char   	default_colour=1;
	public static char	sch_lay2col[];
	public static char	lay_lay2col[];
	public              boolean sch_layershow[];
	public              boolean lay_layershow[];

	public static final int SPECSTRING_NUM=32;
	public String special_strings[];

	public static final int STRINGCONST_NUM=1000;
	public static String string_constants[];

	public BOMprefList BOMprefs;

	public String spicecmd;
	public StringList spiceLibPathList;
	
	public ErrMsg   errmsgs[];
	public jCFont   fonts[];
	
	public jCadMenuList menus;
	
	/**
	 * One flag per bit from 0 to 14, combined into masks; winmasks maps window types onto these
	 * flags.
	 */
	public static final int WM_I= 0x4000;//bit 14
	public static final int WM_O= 0x2000;//bit 13
	public static final int WM_A= 0x1000;//bit 12
	public static final int WM_C= 0x0800;//bit 11
	public static final int WM_H= 0x0400;//bit 10
	public static final int WM_L= 0x0200;//bit 9
	public static final int WM_M= 0x0100;//bit 8
	public static final int WM_T= 0x0080;//bit 7
	public static final int WM_E= 0x0040;//bit 6
	public static final int WM_S= 0x0020;//bit 5
	public static final int WM_R= 0x0010;//bit 4
	public static final int WM_V= 0x0008;//bit 3
	public static final int WM_U= 0x0004;//bit 2
	public static final int WM_W= 0x0002;//bit 1
	public static final int WM_F= 0x0001;//bit 0
	/**
	 * Indexed by window type (getType); 32 entries, each the WM_ bit mask of that window type or
	 * 0 where the type has no bit.
	 */
	public int winmasks[]=new int[]{ 0,WM_V,WM_C,WM_L,
									 WM_H,WM_M,
									 WM_T,WM_T, //; is "same as t"
									 WM_R,
									 0,0,
									 WM_E,WM_A,		//'b'
									 0,
									 WM_O,          //'d'
									 0,WM_A,WM_U,0,
									 0,WM_S,0,0,
									 0,0,WM_I,0,
									 0,0,0,0,0};
	String readbuf="";
	public jCadGConfig(jCadMainWin jcm){
		this.jcm=jcm;
		schdrwPathList=new StringList();
		schlibPathList=new StringList();
		laydrwPathList=new StringList();
		laylibPathList=new StringList();
		BOMprefs=new BOMprefList();
		// 3501 slots, so valid message indices run from 0 to 3500.
		errmsgs=new ErrMsg[3501];
		sch_lay2col=new char[256];
		// 0xffff is the "not configured" sentinel that setup tests for. A layer explicitly given
		// colour 0xffff would be treated as unset.
		for(int i=0;i<256;i++) sch_lay2col[i]=0xffff;
		lay_lay2col=new char[256];
		for(int i=0;i<256;i++) lay_lay2col[i]=0xffff;
		device_colors=new int[16][3];
		color_names=new String[16];
		special_strings=new String[SPECSTRING_NUM];
		string_constants=new String[STRINGCONST_NUM];
		fonts=new jCFont[36];
		gcColors=new Color[16];
		lay_layershow=new boolean[256];
		sch_layershow=new boolean[256];
	}
	public void writeComment(String s){jcm.printComment(s);}
	public int setup(String configpath){
		// This must run before the loops below, because they read device_colors and the layer maps
		// that the routines fill. The routines' return code is passed back unchanged.
		int i=new jCadGConfigRoutines().setup(this,configpath);
		// Each row of device_colors is read as red, green, blue; the Color constructor throws if a
		// component is outside 0 to 255.
		for(int c=0;c<16;c++)
			gcColors[c]=new Color(device_colors[c][0],device_colors[c][1],device_colors[c][2]);
		// Example: if the config gave layer 5 colour 3 and never mentioned layer 6, then layer 5
		// keeps 3 and is shown, and layer 6 gets default_colour and is hidden.
		for(int l= 0;l< 256;l++) if(sch_lay2col[l]==0xffff) {sch_lay2col[l]=default_colour;sch_layershow[l]=false;}
								 else								sch_layershow[l]=true;
		for(int l= 0;l< 256;l++) if(lay_lay2col[l]==0xffff) {lay_lay2col[l]=default_colour;lay_layershow[l]=false;}
								 else								lay_layershow[l]=true;
		return i;
	}
}
