package mellatix.tango.structures;

import java.util.Enumeration;
import java.util.Hashtable;

import mellatix.tango.messages.AppEventMessage;
import mellatix.tango.messages.EventMessage;

/**
 * The local applications of a session, keyed by AID, and the routing of their messages
 * to each other, to the control applet and to the Communication Server.
 */
public class LocalApplications {

  private static final String CL = "LocalApplications";

  private ControlApplication ca;
  private CentralServer cs;

  /** Handles keyed by Integer AID. */
  private Hashtable handles = new Hashtable();

  public void initAssociations(ControlApplication c, CentralServer s) {
    ca = c;
    cs = s;
  }

  /**
   * Called by the Registrar when an application joins the session.
   */
  void add(int aid, Handle h) {
    System.out.println(CL + ".add(" + aid + "): " + h);
    // A second add with the same AID replaces the earlier handle.
    handles.put(Integer.valueOf(aid), h);
  }

  private Handle get(int aid) {
    return((Handle)handles.get(Integer.valueOf(aid)));
  }

  /**
   * A message from an application: a request (type 30) goes to the control applet, any other
   * message to every other local application and, as an event of the sender, to the server.
   */
  public void sendAppToOther(int from, AppEventMessage m) {
    // Requests go only to the control applet, neither to the other applications nor to the server.
    if (m.getType() == 30) {
      ca.sendLAToCAB(from, m);
      return;
    }
    for (Enumeration e = handles.keys(); e.hasMoreElements(); ) {
      Integer aid = (Integer)e.nextElement();
      // The sender is skipped so that it never gets its own message back.
      if (aid.intValue() != from)
        ((Handle)handles.get(aid)).sendLAToApp(m);
    }
    // The sender's AID goes in front of the data, so the server learns who sent it.
    cs.sendLAToCS(new EventMessage(from, m.getData()));
  }

  /**
   * A message from an application to the local applications it names.
   */
  public void sendAppToOther(int from, int[] to, AppEventMessage m) {
    // Each target goes through sendCAToApp, so an AID not in the session is skipped silently and
    // the server hears nothing.
    for (int i = 0; i < to.length; i++)
      sendCAToApp(to[i], m);
  }

  /**
   * An event from the server reaches the application whose AID it names.
   */
  public void sendCSToApp(EventMessage m) {
    // The application gets it as type 31, without the AID in front.
    sendCAToApp(m.getAID(), new AppEventMessage(31, m.getData()));
  }

  public void sendCAToApp(int aid, AppEventMessage m) {
    Handle h = get(aid);
    if (h != null)
      h.sendLAToApp(m);
  }

  public void finish(int aid) {
    Handle h = get(aid);
    if (h != null)
      h.finish();
  }

  public void finishAll() {
    for (Enumeration e = handles.elements(); e.hasMoreElements(); )
      ((Handle)e.nextElement()).finish();
  }

  /**
   * An application has left the session; the control applet hears of it.
   */
  public void terminated(int aid) {
    // Only the first report for an AID reaches the control applet; after end(), none do.
    if (handles.remove(Integer.valueOf(aid)) != null)
      ca.removeApplication(aid);
  }

  public boolean appInSession(int aid) {
    return(handles.containsKey(Integer.valueOf(aid)));
  }

  public void setFocus(int aid) {
    Handle h = get(aid);
    if (h != null)
      h.setFocus();
  }

  /**
   * Forgets every application; ones that leave later are not reported.
   */
  public void end() {
    handles.clear();
  }
}
