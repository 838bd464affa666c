package mellatix.tango.structures;

import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.WindowEvent;

import netscape.javascript.JSObject;

import mellatix.tango.consts.Const;
import mellatix.tango.interfaces.AppletBaseInterf;

public class WindowAppletHandle extends AppletHandle {

  /** class label used in log output */
  private final static String CL = "WindowAppletHandle";

  /**
   * Creates a handle for an applet shown in its own window.
   */
  public WindowAppletHandle(AppletBaseInterf app, int AID,
			    LocalApplications lapps) {
    super(app, AID, lapps);
  }

  /**
   * Overrides caTermination from AppletHandle -- top of the window closes.
   **/
  protected void caTermination() {
    // In the browser the window is a JS object and its top frame is closed; otherwise it is an AWT
    // Window and is sent a closing event.
    if (Const.inNetscape()) {
       JSObject window = (JSObject)app.getJSWindow();
       if (window==null) {
		System.out.println(CL + 
				".caTermination(): " +
				"unable to get reference to window!");
		return;
	    }
       JSObject top = (JSObject)window.getMember("top");
       if (top==null) {
		System.out.println(CL + 
				".caTermination(): " +
				"unable to get reference to \"top\"!");
		return;
	    }
       top.eval("close();");
	} else {
		Window win = (Window)app.getJSWindow();
		System.out.println("WINDOW:" + win.hashCode());
		WindowEvent wev = new WindowEvent( win, WindowEvent.WINDOW_CLOSING);
		// Posting WINDOW_CLOSING runs the window's own close listeners instead of disposing it
		// directly; a null window would fail at hashCode() first.
		Toolkit.getDefaultToolkit().getSystemEventQueue().postEvent(wev);
		}
  }
}
