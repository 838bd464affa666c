/*
 * Passes a viewer window's closed event to its AppletStarter's quit, which shuts down that
 * applet's thread group.
 */
package mellatix.pure;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class TangoAppletCloseListener extends WindowAdapter
{
	AppletStarter as;

      	public TangoAppletCloseListener(AppletStarter as)
      	{
		this.as=as;
	}

    	public void windowClosed(WindowEvent e) 
   	{
                as.quit();
   	}
}
