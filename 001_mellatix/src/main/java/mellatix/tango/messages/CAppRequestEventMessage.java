package mellatix.tango.messages;

/**
 * An application's request to the control applet (type 30); byte 0 is the request type.
 */
public class CAppRequestEventMessage extends AppEventMessage {

  public CAppRequestEventMessage(byte[] request) {
    // LocalApplications passes type 30 only to the control applet, never to the other
    // applications.
    super(30, request);
  }
}
