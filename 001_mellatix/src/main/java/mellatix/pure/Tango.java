package mellatix.pure;

import java.awt.TangoEventQueue;
import java.awt.TangoToolkit;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;

import mellatix.tango.interfaces.PureJavaInterface;
import mellatix.tango.structures.LocalBase;

public class Tango extends PureJavaInterface 
{
	/**
	 * This nested copy is never used here; stop uses the top-level AppletKiller.
	 */
	class AppletKiller implements Runnable
	{
		ThreadGroup thg;

		AppletKiller(ThreadGroup thg)
		{
			this.thg=thg;
		}

		public void run()
		{
			try
			{
				Thread.sleep(5000);
				System.out.println("KILLING THREADGROUP:"+thg);
				thg.stop();
				 System.gc();
			}catch(Exception e){e.printStackTrace();}
		}

	}

	/**
	 * This nested killer is not used; init installs the top-level TangoKiller.
	 */
	static class TangoKiller extends WindowAdapter implements Runnable
	{
		private Tango tango;
		ThreadGroup thg;

		TangoKiller(Tango tango,ThreadGroup thg)
		{
			this.tango=tango;
			this.thg=thg;
		}

		public void windowClosed(WindowEvent e)
		{
			new Thread(thg,this).start();
		}

		public void run()
		{
			System.out.println("TANGO WINDOW CLOSED");
			try{
			Thread.sleep(10000);
			}catch(Exception e){}
			System.exit(0);
		}

	}

	String root;
	static ThreadGroup mainthg;
	static String host;
	static int port;
	static int lport;
	String urls;

	public String getRoot()
	{
	System.out.println("\nGetting root called:"+root+"\n");
	return root;
	}

	/**
	* Starts the standalone Tango system.
	* Expects the server host, the server port, the local port and the CA applet URL.
	* On bad arguments the usage text is printed and the application terminates.
	*/

	public static void main(String[] argv)
	{
		// Any failure, including missing or non-numeric arguments, prints the usage text and exits
		// with status 1.
		try{
		new Tango(argv).init();
		}catch(Exception e){	
			System.out.println("\n"+
			"Standalone Tango Interactive\n\n"+
			"Starts the Tango System\n\n"+
			"Syntax:\t"+
			"java mellatix.pure.Tango <server> <serverPort> <localPort> <caURL>\n"+
			"where:\n"+
			"\tserver     : hostname of the Tango central server\n"+
			"\tserverPort : port used by the central server\n"+
      "\tlocalPort  : port used for communication with local applications\n"+
			"\tcaURL       : location of HTML file for the CA applet\n"+
			"\n"+
			"Standalone part written by Alex Marsh\n"+
			"(C) Example Labs @ Example Institute\n"+
			"\n");

			System.exit(1);

	}
	}

	public String getHost()
	{
		return host;
	}

	public int getServerPort()
	{
		return port;
	}

	public int getLocalPort()
	{
		return lport;
	}

	/**
	* A constructor. Not suprisingly - it creates the TANGO object
	*/

	public Tango(String[] argv) throws Exception
	{
		// Registers this instance as the shared interface before any other setup.
		pji = this;
		mainthg=Thread.currentThread().getThreadGroup();
		// java.home is pointed at the current directory only while the toolkit starts, then
		// restored. AWT's own settings are read first, while java.home still leads to the JDK's
		// module image, which is opened on that first read.
		Object o=System.getProperties().get("java.home");
		System.out.println(Toolkit.getProperty("AWT.EventQueueClass",""));
		System.getProperties().put("java.home",".");
		TangoToolkit.init();
		System.getProperties().put("java.home",o);
		// AWT no longer reads AWT.EventQueueClass: the per-applet queues are pushed onto the system
		// event queue instead.
		Toolkit.getDefaultToolkit().getSystemEventQueue().push(new TangoEventQueue());

		host=argv[0];
		// A non-numeric port throws NumberFormatException, which main reports as a usage error.
		port=Integer.parseInt(argv[1]);
		lport=Integer.parseInt(argv[2]);
		urls = argv[3];
		LocalBase.getLocalBase();
		System.out.println(LocalBase.getLocalBase());
		System.getProperties().put("LocalBase",LocalBase.getLocalBase());
		System.out.println("LocalBase2:"+System.getProperties().get("LocalBase"));
// Install the Tango security manager
		// The security manager is installed last, after the system properties have been changed.
		System.setSecurityManager(new TangoSecurityManager());
    root = System.getProperty("tango_root");
	}

	
	public void init()
	{
		try
 		{
		// The second parameter becomes the viewer's param and is empty for the main window.
		String[] params={urls,""};
			// top-level TangoKiller, not the nested one
			new AppletStarter(params).getFrame().addWindowListener(new mellatix.pure.TangoKiller(mainthg));

 		}catch(Exception e){e.printStackTrace();}
	}

	public static void stop(ThreadGroup thg)
	{
		mellatix.pure.AppletKiller ak=new mellatix.pure.AppletKiller(thg);
		// The killer thread runs in the main group so that it survives the group it stops.
		new Thread(mainthg,ak).start();
	}


	public void startApplet(String[] params)
	{
		new AppletStarter(params);
	}


	public void startScript(String scriptPath,int p1,int p2,int p3)
	{
		System.out.println("Tango: startScript called");

		Runtime myRuntime = Runtime.getRuntime();

		String commandPage = generateCommandPage(scriptPath,p1,p2,p3);
		try {
			FileOutputStream commandPageFile = new FileOutputStream("starter.html");
    	PrintStream commandPageFilePS = new PrintStream(commandPageFile);
    	commandPageFilePS.print(commandPage);
    	commandPageFilePS.close();

			System.out.println("Tango: before exec");      
			// The page is written to the working directory and closed before the browser is launched.
			Process currentProcess = myRuntime.exec("netscape file:\\starter.html");
			System.out.println("Tango: after exec"+currentProcess);
		}catch(Exception a) {
			a.printStackTrace();
    }
	}

	/**
	* Starts the named application from the Tango root directory,
	* passing the three parameters and the local port.
	*/

	public void startApplication(String name,int p1,int p2, int p3)
	{
		try{

		String root=getRoot();
		// The name is joined to root as plain text, so a root without a trailing separator joins
		// directly onto the name.
		name=root+name;
		if(!isUnderRoot(root,name))
			throw new SecurityException("Application outside the Tango root directory: "+name);
    String[] command={name,String.valueOf(p1),String.valueOf(p2),
		String.valueOf(p3),String.valueOf(lport),""};
		Runtime.getRuntime().exec(command);
		}catch(Exception e){e.printStackTrace();}
	}

	/**
	 * A root ending in a separator is a directory; otherwise its parent directory is used, so
	 * "/opt/tango/app" limits paths to /opt/tango.
	 */
	private static boolean isUnderRoot(String root,String path) throws IOException
	{
		String prefix=String.valueOf(root);
		File base;
		if(prefix.length()==0)
			base=new File(".");
		else if(prefix.endsWith("/")||prefix.endsWith(File.separator))
			base=new File(prefix);
		else
		{
			File abs=new File(prefix).getAbsoluteFile();
			base=abs.getParentFile()!=null?abs.getParentFile():abs;
		}
		// Both sides are made canonical so that ".." parts and symbolic links cannot move a path
		// outside the base.
		base=base.getCanonicalFile();
		for(File f=new File(path).getCanonicalFile();f!=null;f=f.getParentFile())
			if(f.equals(base))
				return true;
		return false;
	}

	public void quit()
	{
    	System.out.println("QUIT CALLED");
	System.exit(0);
	}

	public String generateCommandPage(String scriptPath,int p1,int p2,int p3){
	// With p1=1, p2=2 and p3=3 the window name is "win1_2_3".
	String winName="win"+p1+"_"+p2+"_"+p3;
  String commandPage =
			"<html>"+'\n'+
			"<head>"+'\n'+
			"<title>Start page</title>"+'\n'+
			"</head>"+'\n'+
			"<body>"+'\n'+
		  "<script>"+'\n'+
			"window.name = \"Tango_Ca\";"+'\n'+
		  "window.open(\""+scriptPath+"\",\""+winName+
      "\", \"toolbar=no, directories=no, menubar=no, scrollbars=no,"+
      " resizable=no, width=300, height=300\");"+'\n'+
			"</script>"+'\n'+
			"</body>"+'\n'+
			"</html>";
  System.out.println(commandPage);
  return commandPage;
  }
}
