package mellatix.pure;

import java.awt.Frame;
import java.awt.TangoEventQueue;
import java.io.File;
import java.net.URL;

import sun.applet.AppletViewer;

public class AppletStarter implements Runnable
{
	TangoAppletViewerFactory avf;
	String[] params;
	static int counter=0;
	static Object parseLock=new Object();
	ThreadGroup thg;
	/** why the page gave no viewer */
	Exception failure;

	/**
	 * Blocks until both the factory and its viewer exist, checking again at least every ten
	 * seconds, so a missed notify only delays the return; throws what stopped the page instead.
	 */
	public Frame getFrame() throws Exception
	{
		synchronized(this)
		{
		while(avf==null)
			this.wait(10000);
		}	
		synchronized(avf)
		{
		while(avf.av==null && failure==null)
			avf.wait(10000);
		}	
		if(avf.av==null) throw failure;
		return avf.av;
	}

	public AppletStarter(String[] params)
	{
		this.params=params;
		// The counter is read and incremented without a lock, so two starters made at the same
		// moment can end up with the same group name.
		thg=new ThreadGroup(Tango.mainthg,"AppletThreadGroup:"+counter++);
		// Applet threads run one priority level below the thread that creates the starter.
		thg.setMaxPriority(Thread.currentThread().getPriority()-1);
		TangoEventQueue.registerThreadGroup(thg);
		new Thread(thg,this).start();
	}

	public void run()
	{
		// Holding the shared static lock lets only one applet page be parsed at a time.
		synchronized(parseLock)
		{
		try
		{
			try 
			{
			System.out.println("Before TangoAppletViewer");
			sun.applet.AppletViewer.mainInit();
	
			System.out.println("After TangoAppletViewer");
			}catch(Exception  e)
			{
			}
			avf = new TangoAppletViewerFactory(params[1],this);
			String dir = System.getProperty("user.dir").replace(File.separatorChar, '/')+"/";
			java.net.URL url;
			// A colon after the first character means a URL scheme, so "C:" style drive letters
			// and bare names resolve under user.dir instead.
			if(params[0].indexOf(':')>1)
				url = new java.net.URL(params[0]);
			else url=new java.net.URL("file","",-1,dir+params[0]);
			System.out.println(dir+"*"+url);
			sun.applet.AppletViewer.parse(url, System.err, avf);
			// A page without an applet gives no viewer either.
			if(avf.av==null) throw new Exception("no applet in "+url);
		}catch(Exception e){ e.printStackTrace(); synchronized(avf){ failure=e; avf.notifyAll();}}
		}
		// Wakes a getFrame caller that is waiting for avf to be set.
		synchronized(this)
		{
		notifyAll();
		}
	}

	public void quit()
	{
		TangoEventQueue.closingApplet(thg);
		Tango.stop(thg);			
	}
}
