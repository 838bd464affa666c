package mellatix.tango.threads;

import java.io.IOException;
import java.net.Socket;

import mellatix.tango.messages.AppNet;
import mellatix.tango.messages.Message;
import mellatix.tango.structures.MessageQueue;

/**
 * Writes the messages for the Communication Server on a thread of its own, in the order they
 * were put.
 */
public class ThreadOut implements Runnable {

  private static final String CL = "ThreadOut";

  private AppNet n;
  private MessageQueue q;
  private boolean exit;

  public ThreadOut(Socket s) {
    n = new AppNet(s);
    q = new MessageQueue();
    exit = false;
    new Thread(this).start();
  }

  public void putMessage(Message m) {
    q.putMessage(m);
  }

  public void run() {
    while (!exit) {
      // This blocks until a message comes. It is null only after stop(), with the queue empty.
      Message m = q.getMessage();
      if (m == null)
        break;
      try {
        n.send(m);
      } catch (IOException e) {
        System.out.println(CL + ": error sending message: " + e);
      }
    }
  }

  public void stop() {
    exit = true;
    // exit alone would not wake a thread waiting in getMessage().
    q.unblock();
  }
}
