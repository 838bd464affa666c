package mellatix.tango.structures;

import java.util.Hashtable;

import netscape.javascript.JSObject;

import mellatix.tango.consts.Const;
import mellatix.tango.interfaces.ControlAppletBaseInterf;
import mellatix.tango.interfaces.PureJavaInterface;
import mellatix.tango.messages.AppEventMessage;
import mellatix.tango.messages.EventMessage;
import mellatix.tango.messages.Message;

/**
 * The ControlApplication is the center of the Plugin. 
 * Middle layer that manages the upside (ControlAppletBase) and the downside
 * (CentralServer, LocalApplications) of the Plugin.
 * It also stores the reference to the local base and the registrar. 
 * 
 * On a broken server connection it invokes the error method of 
 * the control applet and then terminates the local applications.
 */

public class ControlApplication implements Runnable {

  /** Class' name for debug messeges 
   */ 
  private static final String CL = "ControlApplication";

  /** Reference to a {@link mellatix.tango.structures.LocalBase} object of current session
   */ 
  private LocalBase lb;
  
  /** Reference to a {@link mellatix.tango.structures.CentralServer} object of current session
   */ 
  private CentralServer cs;

  /** Reference to a {@link mellatix.tango.interfaces.ControlAppletBaseInterf} object of current session
   */  
  private ControlAppletBaseInterf cab;

  /** Reference to a {@link mellatix.tango.structures.LocalApplications} object of current session
   */  
  private LocalApplications apps;


  /**
   * Reference to a {@link mellatix.tango.structures.Registrar} object.
   */
  private Registrar reg;
  
  private int wincounter = 1;

  /** Work thread 
   */  
  private Thread th;

  /** Event Message queue
   */  
  private MessageQueue q;


  /** flag indicating a desired end of processing
   */
   
  private boolean noexit;

  /** termination mode
   * 	39 -- not terminated, 40 -- terminated() invoked by the Registrar,
   *  41 -- logout() invoked by CAB, 42 -- terminated by a server error.
   */
  private int endMode;

  /** initialization status
   *  52 -- not started, 36 -- unable to connect to the communication server
   */
  private int init_status;

  /**  references to windows of Netscape frames used by
     {@link #startAppletInFrame}, keyed by frame name.
  */
  private Hashtable frames;
  
  /**
   * ControlApplication constructor.
   */
  public ControlApplication() {
    lb = null;
    cs = null;
    cab = null;
    apps = null;
    reg = null;
    th = null;
    // noexit keeps the work thread looping. endMode 39 and init_status 52 mark "running" and "not
    // started".
    noexit = true;
    q = new MessageQueue();
    endMode = 39;
    init_status = 52;

    frames = new Hashtable();
  }


  /**
   * Reception of an event message coming from the local application that has to be sent 
   * to the appletauthor.
   */
   public void sendLAToCAB(int to, AppEventMessage m) {
     // The payload is rewrapped as an EventMessage addressed to "to" and handled later by the work
     // thread, not by the caller.
     EventMessage mm = new EventMessage(to, m.getData());
     q.putMessage(mm);
  }


  /**
   * Reception of an event message specifying removal of an AppletAuthor object
   * 	coming from the local application. To be sent  to the appletauthor. 
   * @param to denotes the applets identifier.
   */
   public void removeApplication(int to) {
     // This runs on the caller's thread and bypasses the message queue.
     cab.removeApplication(to);
  }

 /**
   * Reception of an event message informing about an error of an AppletAuthor object
   * 	coming from the local application. Ignored.
   * @param to denotes the applets identifier.
   */
   public void errorApplication(int to) {
   }

  /**
   * Reception of the message coming from the central server.
   *
   * @param		m the message to be dispatched 
   */
  public void sendCSToCAB(Message m) {
    q.putMessage(m);
  }


  /**
   * Called by CentralServer when it has problems with connection.
   * On a broken connection informs the control applet and shuts down
   * the local session.
   */
  public void errorServer(int em) {
    System.out.println("ControlApplication.errorServer("+em+")");
    // Only the first termination is acted on. logout(), terminated() and earlier errors all move
    // endMode away from 39.
    if (endMode != 39) {
      System.out.println("ControlApplication.errorServer("+em+"): closed connection");
      return;
    }
    switch (em) {
  
    case 43: 
      System.out.println("ControlApplication.errorServer("+em+"): broken connection!");
      endMode = 42;
      // The control applet hears about the error while cab is still set. Local applications and
      // the Registrar are then finished, and the work thread is released last.
      cab.error(43);
      // terminate everything...
      apps.finishAll();
      apps.end();
      reg.end();
      // Setting noexit before unblock() lets the woken run() loop exit and call endAll().
      noexit = false;
      q.unblock();
      break;

    case 36:
      System.out.println("ControlApplication.errorServer("+em+"): unable to connect");
      // After a failed connect, endMode 42 makes later logout(), terminated() and errorServer()
      // calls skip all cleanup. The work thread keeps running.
      endMode = 42;
      init_status = em;
      break;
      
    }
  }

  
  /**
   * Initialization method for the architectural boot of the ControlApplication
   * i.e. sets reference to the LocalBase, LocalApplications, Registrar
   * and CentralServer objects. Should be run before {@link #init(ControlAppletBaseInterf)}.
   * @param	l	LocalBase 
   * @param	c	CentralServer
   * @param	p	LocalApplications
   * @param	r	Registrar
   */
  public void initAssociations(LocalBase l, CentralServer c, LocalApplications p, Registrar r) {
    // This must run before init(), which starts the thread that uses these links.
    lb = l;
    cs = c; 
    apps = p; 
    reg = r;
  }

  /**
   * Called by LocalBase when it has problems with initialization of the environment;
   * only reports the error.
   */
  public void errorLocalBase(int em) {
    System.out.println("ControlApplication.errorLocalBase("+em+")");
  }


  /**
   * Called by Registrar when it has problems with initialization; ignored.
   */  
  public void errorRegistrar(int em) {
  }


  /** Called by Registrar when all the applets are terminated.
   */
  public void terminated() {
    System.out.println("ControlApplication.TERMINATED");

    if (endMode == 39) {
      // An emergency logout goes to the server before the local applications are finished.
      endMode = 40;
      // if not terminated yet, invoke emergency 
      // logout and then everything will be terminated
      emergLogout();
      apps.finishAll();
      apps.end();
      reg.end();
      noexit = false;
      q.unblock();
    }
    // Outside the browser, quit() runs on every call, even when termination already happened.
    // PureJavaInterface.pji must be set.
    if (!Const.inNetscape()) PureJavaInterface.getPureJavaInterface().quit();
  }


  
  /**
   * Takes a message from CAB and sends it to CentralServer.
   *
   * @param		m the message to be send to CentralServer
   */
  public void sendCABToCS(Message m) {
    cs.sendCAToCS(m);
  }


  
  /**
   * Takes a message from CAB and sends it to LocalApplications.
   *
   * @param		aid	application identifier
   * @param		m	the message to be send to application
   */

  public void sendCABToApp(int aid, Message m) {
    // m must be an AppEventMessage, or this throws ClassCastException.
    AppEventMessage mm = (AppEventMessage)m;
    apps.sendCAToApp(aid, mm);
  }


  /**
   * Termination of the one AppletAuthor.
   * Called from the ControlAppletBase.
   *
   * @param	aid  application id of the finishing AppletAuthor.
   * 
   */
  public void finish(int aid) {
    apps.finish(aid);
  }


  /**
   * Termination of the session.
   * Called from the ControlAppletBase.
   * Causes full termination of all applications that run within the local 
   * session.
   */
  public void logout() {
    // Any exception during cleanup is swallowed, so quit() below still runs outside the browser.
    try {
    // if not terminated yet
      if (endMode == 39) {
	System.out.println("ControlApplication.logout()");
	endMode = 41;
	apps.finishAll();
	apps.end();
	reg.end();
	// stop the work thread
	noexit = false;
	q.unblock();
      }
    } catch (Exception e) {
    }
    if (!Const.inNetscape()) PureJavaInterface.getPureJavaInterface().quit();
  }

  /**
   * Send a logout message.
   */
  private void emergLogout() {
    cs.logout();
  }


  /**
   * Answer a presence of the application within the sessions that is 
   * controlled by this CA.
   * @param	aid	application id
   */
  public boolean appExists(int aid) {
    return(apps.appInSession(aid));
  }


  /** 
   * gets a name of a server.
   */
  public String getServerHost() 
  {
    return(cs.getServerHost());
  }


  
  /**
   * Opens a new window with the applet of the given URL.
   * Invoked in the ControlAppletBase.
   *
   * @param		url	URL.
   * @param		aid	first identifier, used in the window name.
   * @param		ait	second identifier, used in the window name.
   * @param		sid	third identifier, used in the window name.
   * @param		hi	window height.
   * @param		wi	window width.
   */
  public synchronized void startApplet(String url,  int aid, int ait,  int sid,  String hi,  String wi) {    

    // For example, aid=2, ait=5, sid=1 gives "win2_5_1". Reusing the same ids reuses the same
    // named browser window.
    String windowname = "win"+aid+"_"+ait+"_"+sid;
    // wi and hi are inserted as given. For example, wi="400" and hi="300" end the string with
    // "width=400,height=300".
    String jsopen = "toolbar=no,location=no,directories=no,status=no,menubar=no,resizable=no,scrollbars=no,width="+wi+",height="+hi;
    if (Const.inNetscape()) {
      JSObject cabwindow = (JSObject)cab.getJSWindow();
      if (cabwindow  == null) {
	System.err.println("ControlApplication.startApplet(): unable to get reference to frame");
	return;
      }

      // The window is opened from the top-level window, not from the frame holding the control
      // applet.
      JSObject top = (JSObject)cabwindow.getMember("top");
      if (top == null) {
	System.out.println("ControlApplication.startApplet(): unable to get reference to top window");
	return;
      }

      Object[] objs = new Object[3];
      objs[0] = url;
      objs[1] = windowname;
      objs[2] = jsopen;

      top.call("open", objs);
    }
    else startScript(url, aid, ait, sid);
  }
  
  /**
   * Runs an applet in a frame.
   * Invoked in the ControlAppletBase.
   *
   * @param		url	URL.
   * @param		aid	first identifier, used in the window name.
   * @param		ait	second identifier, used in the window name.
   * @param		sid	third identifier, used in the window name.
   * @param		frame	frame name.
   */
  public synchronized void startAppletInFrame(String url,  int aid, int ait,   int sid,  String frame) {
    
    // Outside the browser this falls back to startApplet() with empty sizes, which ends in
    // startScript().
    if (Const.inNetscape()) {

      // new name of a window
      String newname = "win"+aid+"_"+ait+"_"+sid;

      Object[] objs = new Object[3];

      System.out.println("ControlApplication: frame "+frame);
      System.out.println("ControlApplication: temporary frame "+newname);

      // get JS reference to a frame
      JSObject eref; 
      
      // this invoked once for each frame
      if (!frames.containsKey(frame)) {
	System.out.println("ControlApplication: frame added");
	JSObject cabWindow = (JSObject)cab.getJSWindow();
	JSObject top = (JSObject)cabWindow.getMember("top");
	JSObject frameObject = (JSObject)top.getMember(frame);
	eref = (JSObject)frameObject.getMember("window"); 
	frames.put(frame,eref);
	// set a name of a window in respect to its identifier
	eref.setMember("name", newname);
      }
      else {
	System.out.println("ControlApplication: frame retrieved");
	eref=(JSObject)frames.get(frame);
      }
      // change window name during each call to it 
      eref.setMember("name", newname);
      String fn = (String)eref.getMember("name"); 
      System.out.println("ControlApplication: frame name retrieved once again "+fn);

      objs[0] = url;
      objs[1] = newname;
      // Null features, because an existing named frame is reused.
      objs[2] = null;
      
      System.out.println("ARGS: "+objs[0]+" "+objs[1]);

      // window name is fixed at this stage
      eref.call("open",objs);
     
      System.out.println("ControlApplication: applet running");
    }
    else startApplet(url, aid, ait, sid, "", "");
  }
  


  /**
   * Executes an external program (application) 
   * with given params and application type.
   * Should be invoked in the ControlAppletBase's thread.
   *
   * @param		path	order to start an application.
   * @param		aid	first identifier.
   * @param		ait	second identifier.
   * @param		sid	third identifier.
   */
  public void startApplication(String path, int aid, int ait, int sid) {
    // In the browser, the local base launches the program and also receives the Registrar's local
    // port.
    if (Const.inNetscape()) 
      lb.startApplication(path, aid, ait, sid, reg.getLocalPort());
    else 
      PureJavaInterface.getPureJavaInterface().startApplication(path, aid, ait, sid);
  }


  /**
   * Starts an applet using an external interpretator
   * when not running in a browser.
   */ 
  public void startScript(String url, int aid, int ait, int sid) {
    // Inside Netscape this does nothing.
    if (!Const.inNetscape()) 
      PureJavaInterface.getPureJavaInterface().startScript(url, aid, ait, sid);
  }


  /**
   * Focuses on application in a current end user session.
   * Invoked in the ControlAppletBase.
   *
   * @param		aid	application identifier.
   */
  public void setFocus(int aid) {
    apps.setFocus(aid);
  }


  /**
   * Returns the status variable giving the result of initialization
   * (see <code>init_status</code>).
   *
   * @return 		status variable
   */
  public int getStatus() {
    return(init_status);
  }


  /**
   * Initialization method for the final boot of the ControlApplication
   * which should be run at the end. Starts work thread.
   * @param	astt	ControlAppletBaseInterf
   */
  public void init(ControlAppletBaseInterf astt) {
    // cab must be set before the thread starts, because run() calls it for every message.
    cab = astt;
    // from now on ca communicates with cab
    th = new Thread(this);
    th.start();
  }
  

  /**
   * Asks the control applet to start an application.
   *
   * @param	sessionid	session identifier.
   * @param	appid	application identifier.
   * @param	appletid	application init id.
   */
  public void addApplication(int sessionid, int appid, int appletid) {
    cab.addApplication(sessionid, appid, appletid);
  }


  /**
   * Gets default content of a specified page.
   * @param	name	name of the requested page.
   * @return	return content of the requested page.
   */
  public String getDefaultContent(String name) {
    return(cab.getDefaultContent(name));
  }

  /**
   * Work thread; fetches new incoming messages from the queue and 
   * delivers them to the control applet.
   */
  public void run() {

    Message mm;

    while (noexit) {
      mm = q.getMessage();
      // null: the queue was unblocked and is empty
      if (mm == null) break;
      switch(mm.getType()) {
      // Type 3 carries an EventMessage whose AID selects the receiver. Every other type goes to
      // receiveServer() unchanged.
      case 3:
	EventMessage m = (EventMessage)mm;
	int aid = m.getAID();
	// -7 marks a message for the control applet itself
	if (aid == -7) {
	  cab.receiveServer(mm);
	}
	else 
	  { 
	  // transform event message to an AppEventMessage message
	  AppEventMessage mmm = new AppEventMessage(30, m.getData());
	  // The data is rewrapped with type 30 before it reaches receiveApp().
	  cab.receiveApp(aid,mmm);
	}
	break;
      default:
	cab.receiveServer(mm);
	break;
      }
    }    
    // This is reached only after noexit is cleared and the queue unblocked. Cleanup runs on the
    // work thread.
    endAll();
  }



  /**
   * Method called at termination, it clears all of its references.
   * Later, shall one reference be accessed, NullPointer exception 
   * will be raised.
   */
  private void endAll() {
    
    cs = null;
    apps = null;
    reg = null;
    lb = null;
    cab = null;

    // close message queue and delete its rest.
    q.clear();
    // Cached frame references are dropped along with the queue.
    frames.clear();

    q = null;
    th = null;
    
  }

  /**
   * Returns a textual representation of the object.
   * @return the textual representation of this class.
   */
  public String toString() {
    return("ControlApplication");
  }

}
