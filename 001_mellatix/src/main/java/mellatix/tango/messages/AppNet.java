package mellatix.tango.messages;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;

/** 
 * Message channel over a socket: sends messages and header values
 * and receives application event messages.
 */
public class AppNet {
 
  private static final String CL = "AppNet";

  Socket s;
  DataInputStream in;
  DataOutputStream out;
  
  public AppNet(Socket s) {
    this.s=s;
    try {
      in = new DataInputStream(this.s.getInputStream());
      out = new DataOutputStream(this.s.getOutputStream());
    } catch (Exception e) {
      System.err.println(CL+".AppNet(): "+e);
      // A failure to obtain either stream ends the whole JVM, not just this channel.
      System.exit(1);
    }
  }
  
  /**
   * Sends a message over the socket.
   *
   * @param m the message to be sent.
   * @exception IOException thrown when an I/O problem occurs.
   */
  public void send(Message m) throws IOException {
    m.send(out);
  }

  /**
   * Sends the header info through the socket.
   *
   * @param messtype type of the next message.
   * @exception IOException thrown when an I/O problem occurs.
   */
  public void send(int messtype) throws IOException {
    // The header goes out as a 4-byte big-endian int. The matching message must follow through
    // send(Message) so the reader stays in step.
    out.writeInt(messtype);
  }

  /**
   * Returns a next message that came from the socket.
   *
   * @exception IOException thrown when an I/O problem occurs.
   * @return message that came from the socket.
   */
  public AppEventMessage receive() throws IOException {
    System.out.println("AppNetreceive()");    
    // This blocks until a complete message has been read from the stream.
    AppEventMessage m=new AppEventMessage(in);
    System.out.println("AppNetreceive(): typr="+m.getType());    
    return(m);
  }

  /**
   * Returns an int value that came from the socket.
   *
   * @return value that came from the socket.
   */
  public int getData() {
    int x;
    try {
      // A read failure, including end of stream, is thrown to the caller; the JVM goes on.
      x=in.readInt();
    } catch (Exception e) {
      System.err.println(CL+".getData(): "+e);
      throw new RuntimeException(CL+".getData(): "+e);
    }
    return(x);
  }

  /**
   * Closes the interface.
   */
  public void close() {
    try {
      // The flush comes first, so buffered output reaches the socket before it is closed.
      out.flush();
      out.close();
      in.close();  
      s.close();
    } catch (IOException e) {
      System.err.println(CL+".close(): ignoring exception: "+e);
      // The socket is closed all the same, and its input stream with it.
      try { s.close(); } catch (IOException f) { }
    }
  }
  
  /**
   * @return the textual representation of <code>AppNet</code> object.
   */
  public String toString() {
    return("AppNet[socket="+s+"]");
  }
}
