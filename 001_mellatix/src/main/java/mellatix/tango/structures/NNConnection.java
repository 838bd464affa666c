/*
 * Sends one script handle's outgoing messages over a socket. The constructor first writes three
 * integers as a header, then starts a worker thread that takes each queued message in turn and
 * sends it, so callers of sendAppToOther or putMessage never wait on the network. stop() ends the
 * loop by setting the flag and unblocking the queue, and finish() passes teardown to the owning
 * handle.
 */
package mellatix.tango.structures;

import java.net.Socket;

import mellatix.tango.messages.AppNet;
import mellatix.tango.messages.Message;

public class NNConnection implements Runnable {

    private MessageQueue q;
    private AppNet n;
    private Thread th;
    private boolean exit;
    private NNScriptHandle nnHandle;
    static int number = 1;
    /**
     * Field initializers run before the constructor body, so thisno takes the counter's value
     * before number++ and the first connection is numbered 1.
     */
    int thisno = number;

    private static final String CL = "NNConnection";

    public NNConnection(Socket s, NNScriptHandle nnHandle, int cc, int w, int h) {
  number++;
  n = new AppNet(s);
  try {
      // Without its header the connection is not made, and the caller is told.
      n.send(cc);
      n.send(w);
      n.send(h);
  } catch (Exception e) {
      e.printStackTrace();
      n.close();
      throw new RuntimeException(CL + ": unable to send the connection header: " + e);
  }
  q = new MessageQueue();
  th = new Thread(this);
  exit = false;
  this.nnHandle = nnHandle;
  th.start();
    }

    public synchronized void sendAppToOther(Message m) {
  putMessage(m);
    }

    public void run() {
  System.out.println(CL + ".run(): " + thisno);
  while (!exit) {
      Message m = q.getMessage();

      try {
    n.send(m);
      } catch (Exception e) {
    System.err.println(CL + ": error sending message: " + e);
    e.printStackTrace();
      }
  }
    }

    public synchronized void putMessage(Message m) {
  q.putMessage(m);
    }

    public void stop() {
  exit = true;
  q.unblock();
    }

    public void setFocus() {
  // nothing to do
    }

    public synchronized void finish() {
  nnHandle.remove();
    } 
}
