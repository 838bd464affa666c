package mellatix.tango.structures;

import mellatix.tango.messages.Message;

/**
 * A local application of the session as LocalApplications sees it.
 */
public interface Handle {

  /** Delivers a message to the application. */
  void sendLAToApp(Message m);

  /** Asks the application to end. */
  void finish();

  /** Takes the application out of the session. */
  void remove();

  /** Brings the application's window to the front. */
  void setFocus();
}
