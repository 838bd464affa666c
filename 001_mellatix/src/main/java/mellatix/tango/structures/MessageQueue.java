package mellatix.tango.structures;

import java.util.Vector;

import mellatix.tango.messages.Message;

/**
 * Messages waiting for a working thread, oldest first.
 */
public class MessageQueue {

  private Vector messages = new Vector();
  private boolean blocking = true;

  public synchronized void putMessage(Message m) {
    messages.addElement(m);
    notifyAll();
  }

  /**
   * Returns the oldest message, waiting while there is none. Once unblock() was called it no
   * longer waits and returns null when the queue is empty.
   */
  public synchronized Message getMessage() {
    // This is a loop because notifyAll wakes every waiter, and another may have taken the message.
    // An interrupt is swallowed and the wait goes on.
    while (blocking && messages.isEmpty()) {
      try {
        wait();
      } catch (InterruptedException e) {
      }
    }
    // The queue is empty here only after unblock(). Messages still queued are handed out first.
    if (messages.isEmpty())
      return(null);
    Message m = (Message)messages.firstElement();
    messages.removeElementAt(0);
    return(m);
  }

  public synchronized void unblock() {
    blocking = false;
    notifyAll();
  }

  public synchronized void clear() {
    messages.removeAllElements();
  }
}
