package mellatix.tango.messages;

import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A message of the Tango system. On every socket it travels as int type, int n and then n bytes.
 */
public abstract class Message {

  private int type;

  protected Message(int type) {
    this.type = type;
  }

  public int getType() {
    return(type);
  }

  /**
   * @return the n bytes that follow the type and the length on the wire.
   */
  protected abstract byte[] getBytes();

  /**
   * Writes the whole message while holding the stream, so that two threads sending on one
   * stream never interleave their messages.
   *
   * @exception IOException thrown when an I/O problem occurs.
   */
  public void send(DataOutputStream out) throws IOException {
    // The bytes are built before the lock, so the stream is held only while writing.
    byte[] b = getBytes();
    synchronized (out) {
      out.writeInt(type);
      // n is the byte count, so the reader knows where the next message starts.
      out.writeInt(b.length);
      out.write(b);
      out.flush();
    }
  }
}
