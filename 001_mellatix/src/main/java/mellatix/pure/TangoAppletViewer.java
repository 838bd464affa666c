/*
 * Shows one applet in a bare window: after the base viewer builds itself, the constructor removes
 * each Label it added and the menu bar. The base quit is replaced by a log line only. The window
 * prints as the parameter string the factory gave it.
 */
package mellatix.pure;

import java.awt.Component;
import java.io.PrintStream;
import java.net.URL;
import java.util.Hashtable;

import sun.applet.AppletViewer;
import sun.applet.AppletViewerFactory;

/**
 * Main window for a simple applet viewer.
 */
public class TangoAppletViewer extends AppletViewer 
{
	public String param;
	
    /**
     * Creates the viewer and strips its labels and menu bar.
     */
     public TangoAppletViewer(int x, int y, URL doc, Hashtable atts, 
				  PrintStream statusMsgStream,
				  AppletViewerFactory factory,String param)
    {
	super(x, y, doc, atts, statusMsgStream, factory);
	this.param=param;
	Component comp[]=getComponents();
	for(int i=0;i<comp.length;i++)
	{
		if(comp[i] instanceof java.awt.Label)
		{
			remove(comp[i]);	
		}
	}
	setMenuBar(null);	
	
    }

    
    public void appletQuit()
    {
			System.out.println("AppletQuit");
   	}  

    
    /**
     * Returns the parameter, so logs that print this viewer show that string instead of the
     * window's state.
     */
    public String toString()
    {
    	return param; 
    }

}
