package mellatix.tango.interfaces;

import mellatix.tango.messages.AppEventMessage;

/**
 * An applet that takes part in a local session as one of its applications.
 */
public interface AppletBaseInterf {

  /** Receives a message sent to this applet. */
  void receive(AppEventMessage m);

  /**
   * @return the applet's window: a JSObject in the browser, a Frame outside it.
   */
  Object getJSWindow();
}
