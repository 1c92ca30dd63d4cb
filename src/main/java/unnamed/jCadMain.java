package unnamed;

import MainWin.jCadMainWin;

/**
 * Esta clase crea una instancia de jCadMainWin que es el objeto del programa
 */


public class jCadMain {

  public static void main(String[] args)
  {
    // The system directory
    String sysDir = ".";
    String curDir = null;
    // Revisar la lista de argumentos
    int length = args.length;
    int pos;

    // Each KEY=value argument is matched by prefix; if a key repeats, the last one with a
    // non-empty value wins, and arguments with nothing after "=" are ignored.
    for(int i=0; i<length; i++)
    {
      // Ver los argumentos que contengan JCADHOME=
      if(args[i].startsWith("JCADHOME"))
      {
        // Requires "=" after at least one character, so a bare "=value" never matches.
        if((pos=args[i].indexOf("="))>0)
        {
          if(args[i].length()>pos+1)
          {
            sysDir = args[i].substring(pos+1);
            System.out.println("System: " + sysDir);
          }
        }
      }
      // Ver los argumentos que contengan CURDIR=
      if(args[i].startsWith("CURDIR"))
      {
        if((pos=args[i].indexOf("="))>0)
        {
          if(args[i].length()>pos+1)
          {
            curDir = args[i].substring(pos+1);
          }
        }
      }
    }

    // curDir stays null unless a CURDIR= argument was given.
    jCadMainWin frame = new jCadMainWin(sysDir,curDir);
    frame.inAnApplet = false;

    // curWI is read statically, so the constructor must have set it before this line.
    frame.setTitle(jCadMainWin.curWI.getWinTitle());
    frame.pack();
    frame.show();
  }
}
