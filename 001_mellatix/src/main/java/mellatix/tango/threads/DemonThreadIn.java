package mellatix.tango.threads;

import java.io.IOException;
import java.net.Socket;
import java.nio.ByteBuffer;

import mellatix.tango.messages.AppEventMessage;
import mellatix.tango.messages.AppNet;
import mellatix.tango.messages.EventMessage;
import mellatix.tango.structures.CentralServer;

/**
 * Reads the Communication Server on a daemon thread: an event for a local application goes to
 * that application, every other message to the control applet.
 */
public class DemonThreadIn implements Runnable {

  private static final String CL = "DemonThreadIn";

  private ThreadOut out;
  private AppNet n;
  private CentralServer cs;
  private boolean exit;

  public DemonThreadIn(ThreadOut out, Socket s, CentralServer cs) {
    this.out = out;
    this.cs = cs;
    n = new AppNet(s);
    exit = false;
    Thread th = new Thread(this);
    // As a daemon, this reader alone never keeps the JVM running.
    th.setDaemon(true);
    th.start();
  }

  public void run() {
    while (!exit) {
      AppEventMessage m;
      try {
        m = n.receive();
      } catch (IOException e) {
        // A broken connection, unless stop() closed it.
        if (!exit) {
          System.out.println(CL + ": connection broken: " + e);
          cs.connectionBrk();
        }
        return;
      }
      if (m.getType() == 3) {
        EventMessage em = new EventMessage(m);
        // AID -7 names the control applet; any other AID is a local application.
        if (em.getAID() != -7)
          cs.sendCSToApp(em);
        else
          cs.sendCSToCAB(em);
      }
      else
        cs.sendCSToCAB(m);
    }
  }

  /** Sends the logout message (type 1). */
  public void logout() {
    // It is queued on ThreadOut, so it goes after every message put before it.
    out.putMessage(new AppEventMessage(1, new byte[0]));
  }

  /** Tells the server that an application has started (type 2: int sid, int aid). */
  public void started(int sid, int aid) {
    // With sid 1 and aid 2, the 8 bytes are 00 00 00 01 00 00 00 02.
    out.putMessage(new AppEventMessage(2, ByteBuffer.allocate(8).putInt(sid).putInt(aid).array()));
  }

  public void stop() {
    exit = true;
    n.close();
  }
}
