package mellatix.tango.structures;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

import netscape.javascript.JSObject;

import mellatix.tango.interfaces.AppletBaseInterf;
import mellatix.tango.interfaces.ControlAppletBaseInterf;
import mellatix.tango.messages.AppEventMessage;
import mellatix.tango.messages.AppNet;
import mellatix.tango.messages.Message;

/**
 * The Registrar admits the members of a local session: the control applet, scripts, applets, and
 * programs or pages that connect to the local port.
 */
public class Registrar implements Runnable {

  private static final String CL = "Registrar";

  /** Interval between two keep-alive messages on a connection [ms]. */
  private static final int PING = 30000;

  private int localPort;
  private LocalBase lb;
  private ControlApplication ca;
  private LocalApplications lapps;
  private ServerSocket ss;

  public Registrar(int localPort, LocalBase lb, ControlApplication ca) {
    this.localPort = localPort;
    this.lb = lb;
    this.ca = ca;
  }

  /**
   * Links the session's applications and opens the local port on every address of the machine;
   * a failure is reported to the ControlApplication as 35.
   */
  public void initAssociations(LocalApplications l) {
    lapps = l;
    try {
      // This binds the wildcard address on localPort. If it fails, no accepting thread is started.
      ss = new ServerSocket(localPort);
    } catch (IOException e) {
      System.out.println(CL + ".initAssociations(): unable to open local port: " + e);
      ca.errorRegistrar(35);
      return;
    }
    // Accepting runs on its own thread so that this method returns.
    new Thread(this).start();
  }

  /**
   * Connects the local base and starts the ControlApplication for the control applet.
   */
  public ControlApplication registerCA(ControlAppletBaseInterf cab) {
    lb.connect();
    ca.init(cab);
    return(ca);
  }

  public ScriptHandle registerScript(JSObject jso, String appid, String cc, String w) {
    // appid must be a decimal number; anything else throws NumberFormatException.
    int aid = Integer.parseInt(appid);
    ScriptHandle h = new ScriptHandle(jso, aid, lapps);
    lapps.add(aid, h);
    return(h);
  }

  /**
   * Admits an applet; one that runs in a frame names the page that replaces it when it
   * is finished, one in a window of its own gives null.
   */
  public AppletHandle registerApplet(AppletBaseInterf a, int aid, String terminateUrl) {
    AppletHandle h;
    // A null URL means the applet has a window of its own.
    if (terminateUrl == null)
      h = new WindowAppletHandle(a, aid, lapps);
    else
      h = new FrameAppletHandle(a, aid, lapps, terminateUrl);
    lapps.add(aid, h);
    return(h);
  }

  public int getLocalPort() {
    return(localPort);
  }

  /**
   * Accepts connections on the local port until end().
   */
  public void run() {
    try {
      while (true)
        new Thread(new Connection(ss.accept())).start();
    } catch (IOException e) {
      // end() closes the socket, which makes accept() throw and ends this loop.
      System.out.println(CL + ": local port closed");
    }
  }

  public void end() {
    try {
      if (ss != null)
        ss.close();
    } catch (IOException e) {
    }
  }

  /**
   * A program or page on the local port (an NNConnection on its side). It sends three ints, the
   * first its AID, then messages for the other members of the session.
   */
  private class Connection implements Handle, Runnable {

    private AppNet n;
    private int aid;
    private Thread pinger;

    Connection(Socket s) {
      n = new AppNet(s);
    }

    public void run() {
      // Only the first of the three ints is used. The other two are read to get past them, so the
      // member joins only after all three have come.
      aid = n.getData();
      n.getData();
      n.getData();
      lapps.add(aid, this);
      // A keep-alive is sent every PING ms (30 s) while the connection lives.
      pinger = new Thread(new NPinger(n, PING));
      pinger.start();
      while (true) {
        AppEventMessage m;
        try {
          m = n.receive();
        } catch (IOException e) {
          // Any read failure, including one caused by finish() closing n, removes the member and
          // ends this thread.
          remove();
          return;
        }
        lapps.sendAppToOther(aid, m);
      }
    }

    public void sendLAToApp(Message m) {
      try {
        n.send(m);
      } catch (IOException e) {
        System.out.println(CL + ": unable to send to " + aid + ": " + e);
      }
    }

    /** Ends the connection; its reading thread then removes it. */
    public void finish() {
      n.close();
    }

    public void remove() {
      pinger.stop();
      n.close();
      // terminated() reports an AID to the control applet only once, even if remove() runs twice.
      lapps.terminated(aid);
    }

    /** A program of its own has no window here to focus. */
    public void setFocus() {
    }

    public String toString() {
      return("Connection[aid=" + aid + "," + n + "]");
    }
  }
}
