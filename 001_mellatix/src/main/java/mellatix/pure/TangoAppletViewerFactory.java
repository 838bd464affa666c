/*
 * Supplies viewers to the JDK applet page parser. Each new viewer gets the starter's parameter and
 * a close listener that quits that starter, and is stored in av.
 */
package mellatix.pure;

import java.awt.MenuBar;
import java.net.URL;
import java.util.Hashtable;

import sun.applet.AppletViewer;
import sun.applet.AppletViewerFactory;

class TangoAppletViewerFactory implements AppletViewerFactory
{
	TangoAppletViewer av;
	String param;
	AppletStarter ar;

	TangoAppletViewerFactory(String param,AppletStarter ar)
	{
		this.ar=ar;
		this.param=param;
	}

    	public synchronized AppletViewer 
	createAppletViewer(int w, int h, URL url, Hashtable atts){
        	av = new TangoAppletViewer(w, h, url, atts, System.err, this,param);
		TangoAppletCloseListener listener=new TangoAppletCloseListener(ar);
		av.addWindowListener(listener);
		// Wakes AppletStarter.getFrame, which waits on this factory until av is set.
		notifyAll();
		return av;
    	}

    	public MenuBar getBaseMenuBar(){
        	return new MenuBar();
    	}

    	public boolean isStandalone(){
        	return false;
    	}


}
