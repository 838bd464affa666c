/*
 * Logs what a session hands a ControlAppletBase as strings in a blocking queue, so tests can wait
 * for them with Session.expect. It records server messages, application messages, removals and
 * errors. Application paths are read from applet parameters named "app" followed by the role
 * number.
 */
package mellatix.tango.structures;

import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import mellatix.tango.interfaces.ControlAppletBase;
import mellatix.tango.messages.AppEventMessage;
import mellatix.tango.messages.EventMessage;
import mellatix.tango.messages.Message;

/** A control applet that records what its session brings it. */
public class RecordingCA extends ControlAppletBase {
  public final BlockingQueue<String> events = new LinkedBlockingQueue<String>();

  public void receiveServer(Message m) {
    // A server message may be an EventMessage or an AppEventMessage, so the payload is read
    // through whichever class it is. The payload is decoded with the platform charset, giving
    // entries such as "server 3 hello".
    byte[] data = m instanceof EventMessage ? ((EventMessage)m).getData() : ((AppEventMessage)m).getData();
    events.add("server " + m.getType() + " " + new String(data));
  }

  public void receiveApp(int aid, Message m) {
    // Application payloads are logged as a byte list, giving entries such as "app 5 30 [1]".
    events.add("app " + aid + " " + m.getType() + " " + Arrays.toString(((AppEventMessage)m).getData()));
  }

  public void addApplication(int sid, int aid, int role) {
  }

  public String getApplicationPath(int role) {
    // For role 4 this returns the parameter named app4.
    return getParameter("app" + role);
  }

  public void removeApplication(int aid) {
    events.add("removed " + aid);
  }

  public void error(int code) {
    events.add("error " + code);
  }

  public String getDefaultContent(String name) {
    return "";
  }
}
