package mellatix.tango.structures;

import netscape.javascript.JSObject;

import mellatix.tango.interfaces.AppletBaseInterf;

/**
 * FrameAppletHandle represents an applet that runs in a frame in the Tango system.
 * 
 */

public class FrameAppletHandle extends AppletHandle {

  /*
   * Class' name for debug messeges 
   */
  private static final String CL = "FrameAppletHandle";
  

  // target page to which an applet must be redirected in order to notify about termination 
  private String terminateURL;


  /**
   * Constructor.
   * @param         a reference to the AppletAuthor object that controls 
   *                the communication with the applet.
   * @param         appID applets identifier, it has to be unique in the local session.
   * @param         l manages the local client sessions of all applets 
   *            	running in all windows under one Plugins core.
   * @param         terminateUrl page opened in the frame on termination.
   */
  public FrameAppletHandle(AppletBaseInterf a, int appID, LocalApplications l, String terminateUrl) {
    super(a, appID, l);
    terminateURL = terminateUrl;
  }

  
  /**
   * Terminates the applet by opening the termination page
   * in the applet's frame.
   */  
  protected void caTermination() {
    
    // get a reference to a JS window of a frame
    JSObject cabJSWindow = (JSObject)app.getJSWindow();
    // Without a window reference the termination page is not opened, but closeMode has already
    // been set by finish().
    if (cabJSWindow == null) {
      System.out.println(CL+".caTermination(): unable to get reference to window!");
      return;
    }

    // Using the frame's own current name as the target makes open() replace the applet page in the
    // same frame with terminateURL.
    String fn = (String)cabJSWindow.getMember("name"); 
    Object[] objs = new Object[3];
    objs[0] = terminateURL;
    objs[1] = fn;
    // Null features, because the named frame already exists.
    objs[2] = null;
    System.out.println(CL+" ARGS: "+objs[0]+" "+objs[1]);
    cabJSWindow.call("open",objs);

  }

 
}
