package mellatix.tango.structures;

import java.util.StringTokenizer;

import netscape.javascript.JSObject;
import netscape.plugin.Plugin;
import netscape.security.PrivilegeManager;

import mellatix.tango.consts.Const;
import mellatix.tango.interfaces.PureJavaInterface;

/**
 * Browser plugin root of the local side; it holds the server address, the control application and
 * the registrar, and wires them together in connect().
 */
public class LocalBase extends Plugin {

  /** class label used in log output */
  private final static String CL = "LocalBase";

  /** compilationTime in format: *Build: ...time... * */
  private static String compilationDate =
  "*Build: Fri Oct  9 14:09:10 EDT 1998*";

  /** server host */
  private String serverHost;
  /** server port */
  private int serverPort;
  /** application net port */
  private int localPort;
  /** control application. */
  private ControlApplication ca;
  /** registrar */
  public Registrar reg;
 	
  /** there can be two objects of this class
      -- LocalBase.getLocalBase() creates "decoy" one */
  private static LocalBase localBase1 = null;
  /**
   * Set by the no-argument constructor and reused by getOtherLocalBase(); localBase1 only ever
   * holds an instance built by the one-argument constructor.
   */
  private static LocalBase localBase2 = null;

  /* this variable is set to true in the LocalBase() constructor;
     addScript() uses it to decide whether to register the script
     or to return a standalone NNScriptHandle */
  private static boolean inTango;
  
  /**
   * Reads server host and ports and creates the control application
   * and the registrar.
   */
  public LocalBase() {
    if (Const.inNetscape()) {
       // Splitting on '*' makes the first token the text between the two asterisks of
       // compilationDate.
       StringTokenizer st = 
	   new StringTokenizer(compilationDate, "*");
       System.out.println(CL +": TANGO Interactive Plugin, " +
		   st.nextToken());

       // Copying the native result into a new String would already throw a NullPointerException on
       // null, so the null check below cannot be reached by a null host.
       serverHost = new String(getServerHost());
       if (serverHost == null)
	 throw new Error("serverHost=null");
       if (serverHost.equals("*"))
	 throw new Error("serverHost=\"*\" (invalid)");

       serverPort = getServerPort();
       // The native getters return -1 when a port is not available.
       if (serverPort == -1)
	 throw new Error("serverPort=-1");
       localPort = getLocalPort();
       if (localPort == -1) 
		throw new Error("localPort=-1");
    } else {
	 /* change this for some other server port and host address ids */
	PureJavaInterface pji = PureJavaInterface.getPureJavaInterface();
	serverHost = pji.getHost();
	serverPort = pji.getServerPort();
	localPort = pji.getLocalPort();
       }
       
       System.out.println(CL + ".LocalBase(): " +
			  "server=" + serverHost + ":" + serverPort +
			  " localPort=" + localPort);

       ca = new ControlApplication();
       reg = new Registrar(localPort, this, ca);
       // Only set here, so addScript() registers scripts only once a full constructor has run in
       // this VM.
       inTango = true;
       LocalBase.localBase2 = this;
	 }

  /**
   * Builds an instance with no host, ports, control application or registrar; destroy() and
   * connect() on it would fail, and addScript() uses the full local base or hands out standalone
   * handles.
   */
  public LocalBase(String empty) {}

  /**
   * Each call replaces localBase1 with a new empty instance rather than reusing the old one.
   */
  public static LocalBase getLocalBase() {
    LocalBase.localBase1 = new LocalBase("empty");
    return LocalBase.localBase1;
  }

  /* returns the shared local base, creating it if needed */
  public static LocalBase getOtherLocalBase() {
    // Not synchronized, so two threads calling at once can each build a full LocalBase.
    if (LocalBase.localBase2 == null) {
      LocalBase.localBase2 = new LocalBase();
    }
    return LocalBase.localBase2;
    
  }

  /**
   * Returns current version of plugin
   * (and should be changed every time)
   */ 
  public static String getPluginVersion() {
    return "1.02";
  }

  /**
   * Called to initialise the plugin When you overwrite this method, you
   * should always call super.init();
   */
  public void init() {
    System.out.println(CL + ".init()");
  }

  /**
   * Called to destroy the plugin. When you overwrite this method, you
   * should always call super.destroy();
   */
  public void destroy() {
    System.out.println(CL + ".destroy()");
    // Fails with a NullPointerException if destroy() runs twice or on an instance from the
    // one-argument constructor, since ca is null then.
    ca.terminated();
    ca = null;
    reg = null;
  }

  private native int runApplication(String name, int id, 
    int w,int h, int cc);
  private native String getServerHost();
  private native int getServerPort();
  private native int getLocalPort();

  /**
   * Starts all needed communication with Java server and local Java.
   */
  public synchronized void connect() {
    System.out.println(CL + ".connect()");
    // The privilege must be granted before the central server connection and local sockets are
    // opened.
    PrivilegeManager.enablePrivilege("30Capabilities");
    LocalApplications lapps = new LocalApplications();
    // Associations are wired in this order so each object receives references that already exist;
    // lapps and serv are created here and shared by all four.
    reg.initAssociations(lapps);
    CentralServer serv = new CentralServer(serverHost, serverPort);
    ca.initAssociations(this, serv, lapps, reg);
    serv.initAssociations(ca, lapps);
    lapps.initAssociations(ca, serv);
    System.out.println(CL + ".connect(): end");
  }

  /**
   * Starts an application through the native plugin.
   */
  public synchronized void startApplication(String name, int id, 
    int w,int h, int cc) {
    runApplication(name, id, w,h,cc);
  }

  /* outside of Tango a standalone NNScriptHandle is returned */
     
  public ScriptHandle addScript(JSObject jso, String s1, String s2, String s3) {
    // Without a full LocalBase there is no registrar, so the script gets its own socket connection
    // instead.
    if (!inTango) {
	System.out.println("LocalBase not in tango, return NNScriptHandle");
	return new NNScriptHandle(jso, s1, s2, s3);
    }
    else {
	// An empty instance registers the script with the full local base of this VM.
	return (reg != null ? reg : localBase2.reg).registerScript(jso, s1, s2, s3);
    }
  }
}
