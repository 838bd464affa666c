package mellatix.tango.messages;

/**
 * The control applet's answer to an application's request (type 30):
 * byte 0 is the answer type, byte 1 is not 0 for master.
 */
public class CAppAnswerEventMessage extends AppEventMessage {

  public CAppAnswerEventMessage(byte[] data) {
    // Type 30 is shared with requests; only the direction tells the two apart.
    super(30, data);
  }

  public int getAnswerType() {
    return(getData()[0]);
  }

  public boolean isMaster() {
    return(getData()[1] != 0);
  }
}
