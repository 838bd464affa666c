package mellatix.tango.messages;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * A message of any type whose bytes are all data.
 */
public class AppEventMessage extends Message {

  private byte[] data;

  public AppEventMessage(int type, byte[] data) {
    super(type);
    this.data = data;
  }

  /**
   * Reads one message from the stream, blocking until it has come whole.
   *
   * @exception IOException thrown when an I/O problem occurs.
   */
  public AppEventMessage(DataInputStream in) throws IOException {
    super(in.readInt());
    // The length int follows the type. readFully waits for all n bytes, and a stream that ends
    // early throws EOFException.
    data = new byte[in.readInt()];
    in.readFully(data);
  }

  public byte[] getData() {
    return(data);
  }

  /**
   * The data is written as it is, with no AID in front.
   */
  protected byte[] getBytes() {
    return(data);
  }
}
