package mellatix.tango.messages;

import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * An event for one application (type 3); AID -7 addresses the control applet itself.
 * The AID travels as the first four of the message's bytes.
 */
public class EventMessage extends Message {

  private int aid;
  private byte[] data;

  public EventMessage(int aid, byte[] data) {
    super(3);
    this.aid = aid;
    this.data = data;
  }

  /**
   * The event that a message of type 3, as it came from a socket, carries.
   */
  public EventMessage(AppEventMessage m) {
    // The first four bytes, big-endian, are the AID and the rest is the data. Fewer than four
    // bytes throws BufferUnderflowException.
    this(ByteBuffer.wrap(m.getData()).getInt(), Arrays.copyOfRange(m.getData(), 4, m.getData().length));
  }

  public int getAID() {
    return(aid);
  }

  public byte[] getData() {
    return(data);
  }

  protected byte[] getBytes() {
    // AID -7 with data {65} gives 5 bytes: FF FF FF F9 41.
    return(ByteBuffer.allocate(4 + data.length).putInt(aid).put(data).array());
  }
}
