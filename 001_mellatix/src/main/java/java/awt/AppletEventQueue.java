/*
 * Per-applet event queue that can be suspended: while suspended it drops posted events other than
 * paint and window events.
 */
package java.awt;

import java.awt.event.PaintEvent;
import java.awt.event.WindowEvent;

public class AppletEventQueue extends EventQueue
{
    public boolean suspended;
    /**
     * Owner's queue that a modal dialog suspends; null for an applet group's own queue.
     */
    public AppletEventQueue associatedQueue;
    
    public AppletEventQueue(AppletEventQueue ownerQueue)
    {
	       suspended = false;
           associatedQueue=ownerQueue;
    }

    public void suspend()
    {
	    suspended = true;
    }

    public void resume()
    {
	    suspended = false;
    }

    public void postEvent(AWTEvent event)
    {
	    // While suspended, only paint and window events get through
	    if (suspended && !(event instanceof PaintEvent) && !(event instanceof WindowEvent)) 
	        return;
	    super.postEvent(event);
    }
}
