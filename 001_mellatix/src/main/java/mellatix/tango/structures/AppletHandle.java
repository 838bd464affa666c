package mellatix.tango.structures;

import java.awt.Frame;

import netscape.javascript.JSObject;

import mellatix.tango.consts.Const;
import mellatix.tango.interfaces.AppletBaseInterf;
import mellatix.tango.messages.AppEventMessage;
import mellatix.tango.messages.Message;

/**
 * AppletHandle represents an applet in the Tango system.
 * The methods in this class realize messaging and activation protocol
 * between the AppletHandle objects of different applets run in the local
 * session (one AppletHandle per one AppletAuthor).
 *
 * Incoming messages are queued and delivered to the applet by
 * a working thread; remove() stops that thread.
 */

public abstract class AppletHandle implements Handle, Runnable {

  /*
   * Class' name for debug messeges 
   */
  private static final String CL = "AppletHandle";

  /*
   * Reference to an AppletAuthor object of current applet.
   */
  protected AppletBaseInterf app;
  
  /*
   * Object's local application identifier.
   */
  private int AID;
  
  /*
   * Reference to the LocalApplications which is in charge for given session.
   */
  private LocalApplications lapps;

  /*
   * Queue of pending massages to be taken by the working thread. 
   */
  private MessageQueue q;

  /*
   * Working thread and its stop flag.
   */
  private boolean exit;
  private Thread th;  

  /*
   * Closure reason: 39 -- not closed yet, 37 -- closed by finish(),
   * 38 -- closed by remove().
   */
  private int closeMode;



  /**
   * Constructor.
   * @param         a reference to the AppletAuthor object that controls 
   *                the communication with the applet.
   * @param         appID applets identifier, it has to be unique in the local session.
   * @param         l manages the local client sessions of all applets 
   *            	running in all windows under one Plugins core.
   */
  public AppletHandle(AppletBaseInterf a, int appID, LocalApplications l) {
    // All fields are set before th.start(), so the worker thread never sees an uninitialized queue
    // or flag.
    app = a;
    AID = appID;
    lapps = l;
    // Create and run working thread,
    q = new MessageQueue();
    th=new Thread(this);
    exit = false;
    closeMode = 39;
    th.start();
  }


  /**
   * Called by local application; sends a message to the destined applet.
   * @param		m	the message that has to be sent
   */
  public void sendLAToApp(Message m) {
    // Delivery is asynchronous. The worker thread passes queued messages to the applet in queue
    // order.
    q.putMessage(m);
  }


	
  /**
   * Finishes the applet that corresponds to this Handle.
   * Overrides the {@link Handle#finish()}.
   */  
  public synchronized void finish() {
    // finish() and remove() are one-shot. After remove() both are no-ops; after finish() the
    // applet's own remove(), once it is closed, still stops the worker thread.
    if (closeMode != 39) return;
    closeMode = 37;
    caTermination();
  }
  

  /**
   * Sets the focus to the window of a client application.
   */
  public synchronized void setFocus() { 
    if (Const.inNetscape()) {
      // In the browser, getJSWindow() must yield a JSObject. Otherwise it must yield a Frame.
      JSObject parent = (JSObject)app.getJSWindow();
      JSObject top = (JSObject)parent.getMember("top");
      if (top == null) {
	System.out.println("AppletHandlesetFocus(): unable to get reference to \"top\"!");
	return;
      }
      top.eval("focus();");
    }
    else {
      Frame frame = (Frame)app.getJSWindow();
      frame.requestFocus();
      frame.toFront();
    }
  }


  
  /**
   * Sends a message from the application to all other applets in local session.
   * @param         m	the message that has to be sent
   */
  public void sendAppToOther(AppEventMessage m) {
    lapps.sendAppToOther(AID, m);
  }
  

  /**
   * Sends a message from the application to some other applets in local session.
   * @param         to	to whom messages should be sent.
   * @param         msg	the message that has to be sent
   */
  public void sendAppToOther(int[] to, AppEventMessage msg) {
    lapps.sendAppToOther(AID, to, msg);
  }
  


  /**
   * Removes the applet that corresponds to this Handle.
   * Tells LocalApplications that applet was removed.
   * 
   */  
  public synchronized void remove() { 
    if (closeMode == 38) return;
    closeMode = 38;
    // LocalApplications is told before the worker is stopped.
    lapps.terminated(AID);
    exit = true;
    // unblock() wakes a thread waiting in getMessage(), so the loop can see exit and end.
    q.unblock();	// take us down if waiting for message 
  }
  

 /**
   * Working thread: takes messages from the queue and delivers them
   * to the applet until the handle is removed.
   */
  public void run() {
    Message mm;

    while (!exit) {
      mm = q.getMessage();
      // Holding the lock that remove() also takes means no message is delivered once remove() has
      // set exit. A message returned after unblock() is dropped.
      synchronized(this) {
	// Don't send application event if closing.
	if (exit) continue;
	// Only AppEventMessages may be queued. Anything else throws ClassCastException on the worker
	// thread and ends it without shutdown().
	AppEventMessage m = (AppEventMessage)mm;  
	app.receive(m);
      }
    }
    // References are released on the worker thread, only after the loop has ended.
    shutdown();
  }



  /**
   * Called when the applet is to be terminated (by call of finish()).
   */
  abstract protected void caTermination();
  
  /*
   * Clears the queue and releases references.
   */
  private void shutdown() {
    q.clear();
    q = null;
    app = null;
    lapps = null;
    th = null;
  }


    
}
