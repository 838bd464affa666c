package mellatix.tango.structures;

import java.net.Socket;

import netscape.security.PrivilegeManager;

import mellatix.tango.consts.Const;
import mellatix.tango.messages.EventMessage;
import mellatix.tango.messages.Message;
import mellatix.tango.threads.DemonThreadIn;
import mellatix.tango.threads.ThreadOut;

/**
 * CentralServer is an object that represents Communication Server 
 * and realizes a communication channel between Communication Server and
 * objects described by this class.
 * It owns the sending and reception socket threads 
 * and holds the server's host and port.
 */

public class CentralServer {
   
  private static final String CL = "CentralServer";

  /** Reference to the ControlApplication that is in charge of this session.
   */  
  private ControlApplication ca;

  /** Reference to the LocalApplications that is in charge of this session.
   */  
  private LocalApplications apps;

  /** Reference to the demon thread managing the incoming messages.
   */  
  private DemonThreadIn in;

  /** Reference to the thread managing the outgoing messages.
   */  
  private ThreadOut out;

  private String serverhost;
  private int serverport;


  /**
   * Constructs a default CentralServer.
   *
   * @param           host host name.
   * @param           port port number.
   */
  public CentralServer(String host, int port) {
    // No connection exists until initAssociations() runs initSocket().
    ca = null;
    apps = null;
    in = null;
    out = null;
    serverhost = host;
    serverport = port;
  }


  /**
   * Puts the object in mutual relations with other objects by 
   * link to the apps and ca objects and call initSocket.
   * @param	c		ControlApplication which control of the session
   * @param l LocalApplicatations which control of the session
  */ 
  public void initAssociations(ControlApplication c, LocalApplications l) {
    ca = c;
    apps = l;
    // ca must be set before initSocket(), because connection failures are reported through
    // ca.errorServer().
    initSocket();
  }
  

  /**
   * Reception of the message from the ControlApplication that has 
   * to be sent outside to the server over the socket.
   * Dispatches the message to the outgoing messages queue.
   *
   * @param		m	the message that has to be sent to the server 
   */
  public void sendCAToCS(Message m) {
    // out is null if initSocket() failed or end() ran, so sending is only valid while connected.
    out.putMessage(m);
  }


  /**
   * Returns the name of the server's host.
   *
   * @return    the name of the server's host.
   */
  public String getServerHost() {
    return(serverhost);
  }

  /**
   * Sends a logout message to the server. 
   */
  public void logout() {
    in.logout();
  }

  /**
   * Reception of an application event message coming from the application 
   * that has to be sent outside to the server over the socket.
   *
   * @param		m message that has to be sent to the server 
   */
  public void sendLAToCS(Message m) {
    out.putMessage(m);
  }

  /**
   * Reception of a start event coming from the application;
   * passed to the incoming messages thread.
   *
   * @param	   sid session identifier.
   * @param	   aid application identifier.
   */
  public void started(int sid, int aid) {
    in.started(sid, aid);
  }

  /**
   * Takes a message and sends it to the ControlApplication.
   * @param		m message to be sent
   */
  public void sendCSToCAB(Message m) {
    ca.sendCSToCAB(m);
  }


  /**
   * Takes a message and sends it to the LocalApplications.
   * @param		m	message to be sent
   */
  public void sendCSToApp(EventMessage m) {
    apps.sendCSToApp(m);
  }

  /**
   * Informs CentralServer that connection with server broke.
   * Reports the error to the ControlApplication and ends this object.
   */
  public void connectionBrk() {
    // errorServer(43) shuts down the local session. end() then stops both socket threads and
    // clears the links.
    ca.errorServer(43); 
    end();
  }
  
  /**
   * Initializes a socket to the server and creates a pair of threads
   * for messages passing. Notifies through errorServer in case of failure.
   */
  public void initSocket() {

    Socket s;

    // The host "*" means no server. It is reported as 34, which ControlApplication.errorServer()
    // only logs, so the status stays 52.
    if (serverhost.compareTo("*")==0) {
      serverhost = null;
      serverport = 0;
      ca.errorServer(34);
      return;
    }
    // A zero or negative port is rejected the same way as "*".
    if (serverport <= 0) {
      serverhost = null;
      serverport = 0;
      ca.errorServer(34);
      return;
    }

    if (Const.inNetscape()) {
      // In the browser, a Netscape privilege is requested before the socket is opened.
      PrivilegeManager.enablePrivilege("30Capabilities");
    }
      
    try {
      s = new Socket(serverhost, serverport);
    } catch (Exception e) {
      System.out.println(CL+".initSocket(): unable to contact server: "+ e);
      e.printStackTrace();
      // Code 36 makes ControlApplication record it as init_status, which register() then returns.
      ca.errorServer(36);
      return;
    }    
    // out is built first because DemonThreadIn takes the outgoing thread as an argument.
    out=new ThreadOut(s);
    in=new DemonThreadIn(out,s,this);
  }
  

  /**
   * Removes dynamic links; calls termination methods for all the components.
   */
  public void end() {
    ca = null;
    apps = null;
    // in and out are null-checked, so end() after a failed initSocket() only clears the fields.
    if (in != null) {
      in.stop();
      in = null;
    }
    if (out != null) {
      out.stop();
      out = null;
    }
    serverhost = null;
    serverport = 0;
  }
}
