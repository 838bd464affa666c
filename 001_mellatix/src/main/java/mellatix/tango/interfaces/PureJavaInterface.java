package mellatix.tango.interfaces;

/**
 *  Supports running the system as a pure Java application
 *  instead of inside a browser.
 */
public abstract class PureJavaInterface {

  /** 
   * PureJavaInterface to be used in applications. Must be set uniquely 
   * for each application.
   */
  public static PureJavaInterface pji = null;
  
  /**
   * Constructs a  PureJavaInterface object.
   * Not to be called by clients; there is supposed that exactly one <code>
   * PureJavaInterface</code> object exists per whole application.
   */
  public PureJavaInterface() {
  }

  /**
   * @return PureJavaInterface object in this application.
   */
  public static PureJavaInterface getPureJavaInterface() {
    // This returns null until pji is assigned. ControlApplication calls quit(), startApplication()
    // and startScript() on the result unchecked whenever not running in Netscape, so pji must be
    // set before that.
    return(pji);
  }

  /** 
   * Quits all the system.
   */
  public abstract void quit();


  /**
   * @return IP or host name of the current system
   */
  public abstract String getHost();

  /**
   * @return port number of the current system
   */
  public abstract int getLocalPort();


  /**
   * @return server port number
   */
  public abstract int getServerPort();


    /**
     * Starts an applet using an external interpretator.
     */ 
  public abstract void  startApplet(String[] args);


    /**
     * Starts an applet using an external interpretator.
     */ 
  public abstract void startScript(String url, int sessionid, int appid, int appletid); 


  /**
   * Starts an application.
   *
   * @param path path leading to the end application
   * @param sessionid session id
   * @param appid application id
   * @param roleid application role id
   */
  public abstract void startApplication(String path, int sessionid, int appid, int roleid);

}
