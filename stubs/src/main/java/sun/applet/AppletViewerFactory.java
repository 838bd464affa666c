/*
 * Stand-in for sun.applet.AppletViewerFactory, part of the JDK's applet viewer (a host program that
 * JDK 17 no longer has): what the viewer asks of the program that makes its windows.
 */
package sun.applet;

import java.awt.MenuBar;
import java.net.URL;
import java.util.Hashtable;

public interface AppletViewerFactory
{
	AppletViewer createAppletViewer(int x, int y, URL doc, Hashtable atts);

	MenuBar getBaseMenuBar();

	boolean isStandalone();
}
