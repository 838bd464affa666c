package mellatix.tango.interfaces;

import mellatix.tango.messages.Message;

/**
 * What the ControlApplication asks of the control applet of its session.
 */
public interface ControlAppletBaseInterf {

  /**
   * From the Communication Server: everything except events for a local application.
   */
  void receiveServer(Message m);

  /**
   * A request from the local application with this AID.
   */
  void receiveApp(int aid, Message msg);

  void addApplication(int sid, int aid, int role);

  void removeApplication(int aid);

  void error(int code);

  String getDefaultContent(String name);

  Object getJSWindow();
}
