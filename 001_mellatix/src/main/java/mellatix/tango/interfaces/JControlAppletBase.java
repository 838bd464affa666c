package mellatix.tango.interfaces;

import javax.swing.JApplet;

import netscape.javascript.JSObject;

import mellatix.tango.consts.Const;
import mellatix.tango.messages.Message;
import mellatix.tango.structures.ControlApplication;
import mellatix.tango.structures.LocalBase;

/**
 *  Swing variant of {@link ControlAppletBase}.
 *
 * <P>
 * 
 *  See the documentation of <code>JAppletReaderBase</code>
 */
abstract public class JControlAppletBase extends JApplet
  implements ControlAppletBaseInterf {

  // class name for debug messages
  private final static String CL = "JControlAppletBase";

  // Control Application, responsible for performing all the tasks required
  // by the services provided through the interface. 
  private ControlApplication ca;


  /** 
   * CODISPAL system use only!
   * Registers this applet with the local plugin core.
   *
   * @return  registration result code; 52 if the plugin was not found,
   *          otherwise the initialization status of the Control Application.
   */
  public int register() {
    // Like the AWT variant, this takes the shared local base from getOtherLocalBase(). A null
    // result means no plugin core is loaded.
    LocalBase lb = LocalBase.getOtherLocalBase();

    if (lb == null) {
      // ca stays null after this branch. Every delegating method below dereferences it unchecked,
      // so register() must have obtained a ControlApplication first.
      System.err.println("JControlAppletBase.register(): plugin not found!");
      destroy();
      // 52 matches ControlApplication's initial "not started" status.
      return(52);
    }

    // The Registrar creates and wires the ControlApplication for this applet.
    ca = lb.reg.registerCA(this);
    // A null ControlApplication is thrown as an Error and is never returned as a status code.
    if (ca == null) throw new Error("null ca");
    // The result is 36 if the Communication Server was unreachable, and stays 52 while no
    // connection result has been recorded.
    return(ca.getStatus());
  }




  /** 
   * Sends a message to the Communication Server.
   * The  message can be broadcast to all the applications in the current session.
   * @param                 m the message which will be sent. 
   */
  public void sendServer(Message m) {
    // This only queues the message on CentralServer's sending thread.
    ca.sendCABToCS(m);
  }

  /** 
   * Sends a message to the specified application. The message is addressed
   * to an AppletAuthor running in a session controlled by the interface.
   * @param         aid  identifier of the application to which the message is addressed to.
   * @param         mm message which will be sent.
   */
  public void sendApp(int aid, Message mm) {
    // The message must be an AppEventMessage, because ControlApplication casts it.
    ca.sendCABToApp(aid, mm);
  }


  /** 
   * Informs the interface that the specified application has terminated.
   * @param         aid  identifier of the application that has terminated.
   */
  public void finish(int aid) {
    ca.finish(aid);
  }


  /** 
   * Requests a logout from the system. Closes the session between the applet and the
   * Interface. 
   */
  public void logout() {
    ca.logout();
  }


  /** 
   * Returns a name of the server's host where the Communication Server runs.
   * @return		the server's host name.
   */
  public String getServer() {
    return(ca.getServerHost());
  }



  /** 
   * Checks, if an application belongs to the current session.
   *
   * @param             aid  application's identifier.
   * @return            <code>true</code>  if the key was recognized as belonging
   *                  to the current session, <code>false</code> otherwise.
   */
  public boolean appExists(int aid) {
    return(ca.appExists(aid));
  }


  /** 
   * Runs an applet in a new window.
   * Only applets that are running in session under the control of the Interface
   * can be started.
   *
   * @param                 url   specifies URL of the applet to be run.
   * @param                 sid   session identifier.
   * @param                 aid   application identifier.
   * @param                 ait   applet's identifier.
   * @param                 hi    height of the applet's window in pixels.
   * @param                 wi    width of the applet's window in pixels.
   */
  public void startApplet(String url, int sid, int aid,  int ait,  String hi,  String wi) {
    // sid, aid and ait only form the window name. For example, 1, 2, 3 gives "win1_2_3". hi and wi
    // go verbatim into the feature string.
    ca.startApplet(url, sid, aid, ait, hi, wi);
  }



  /*
   * Runs an applet in a frame.
   * Only applets that are running in a session under the control of the Interface
   * can be started.
   *
   * @param		url	specifies URL of the applet to be run.
   * @param		sid	session identifier.
   * @param		aid	application identifier.
   * @param		ait	applet's identifier.
   * @param		frame	frame name. 
   */
  

  public void startAppletInFrame(String url, int sid, int aid, int ait, String frame) {
    // The frame is renamed "win<sid>_<aid>_<ait>" before the URL is opened into it.
    ca.startAppletInFrame(url, sid, aid, ait, frame);
  }



  /*
   * Runs an application.
   *
   * @param		sid	session identifier.
   * @param		aid	application identifier.
   * @param		ait	applet's identifier.
   * 
   */
  
  public void startApplication(int sid, int aid, int ait) {
    // The applet id is used as the role that selects the application path.
    String s=getApplicationPath(ait); 
    // Outside a browser, sid, aid and ait arrive at PureJavaInterface as session, application and
    // role ids.
    ca.startApplication(s, sid, aid, ait);
  }
  
  


  /** 
   * Receives a message from the Communication Server. 
   * This abstract operation has to be implemented in each particular 
   * applet which uses services of AppletReader 
   *
   * @param                 m     message to be handled.
   */
  abstract public void receiveServer(Message m);
 
 
  /** 
   * Receives a message from one of the applications controlled by this interface.
   * This abstract method should be implemented by all applets implementing
   * this interface to react to messages coming from other applications
   * controlled by the local AppletAuthor.
   *
   * @param          aid application id, identifies the sender of the message.
   * @param          msg content of the message, format is defined by the problem domain
   */
public abstract void receiveApp(int aid, Message msg);


  /** 
   * Starts an application run by the current authorization role.
   * Using operations startApplet and startApplication is the preferred way  
   * to run an applet in the system. 
   * This operation is called by the system when an application should be started. 
   * The implementation should provide the mapping of the role of the 
   * other application to the startApplet and startApplication calls.
   * @param          sid identifies the session for which the application is
   *           required to be run.
   * @param          aid identifies the application. If required to run exists 
   *           then the call is ignored.
   * @param          role identifies an authorization role also identifying the application.
   */
public abstract void addApplication(int sid,int aid,int role);

  /** 
   * Returns a path (url) to the location of the application identified by
   * its authorization role. 
   * @param          role identifies an authorization role also identifying the application.
   */
public abstract String getApplicationPath(int role);  
  
  /** 
   * Stops an application run by the current authorization role.
   * This operation is called by the system when a specified application should stop. 
   * The implementation should provide the mapping of the role of the 
   * other application to the stop implementation.
   * @param          aid identifies the application to be stopped. 
   */
public abstract void removeApplication(int aid);


  /** 
   * Informs the interface about an unexpected error. 
   * Abstract method for applets that use the interface:
   * the messages should be defined in respect to current semantics of a specific Interface 
   *
   * @param          code errors code. 
   */
  public abstract void error(int code);


  /**
   * CODISPAL system use only.
   * Returns default content of a specified page
   * @param  name requested name.
   * @return page content
   */
  public abstract String getDefaultContent(String name);



  /*
   * Sets a focus to the current window of an application given.
   * The method is context depended and in some cases can be forbidden.
   *
   * @param		aid	application identifier
   */
  public void setFocus(int aid) {
    // The focus request is forwarded to application aid's handle.
    ca.setFocus(aid);
  }



  /** 
   * Gets a reference to the top window object; returns null
   * when running as native application.
   */
   public Object getJSWindow()  {   
     // This returns null outside Netscape. Callers that need a JSObject check Const.inNetscape()
     // first.
     if (Const.inNetscape()) return(JSObject.getWindow(this));
     else return(null);
   }
   

  /**
   * Returns a textual representation of the object.
   * @return the textual representation of this class.
   */
  public String toString() {
    return("JControlAppletBase");
  }
}
