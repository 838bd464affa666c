package mellatix.tango.structures;

import mellatix.tango.messages.AppEventMessage;
import mellatix.tango.messages.AppNet;

/**
 * Sends a one-byte keep-alive message on the given connection every interval ms, forever;
 * interruptions and send errors are only logged.
 */
class NPinger implements Runnable {
  /** class label used in log output */
  private final static String CL = "NPinger";
  /** thread */
  private Thread _th;
  /** intervals between sending two signals [ms] */
  private int _interval;
  /** internal socket */
  private AppNet n;
  
  /**
   * Constructor.
   * @param n net connector to the peer
   * @param interval interval between sendings of signals in ms
   */
  public NPinger(AppNet n, int interval) {
    this.n = n;
    _interval = interval;
  }

  public void run() {
    // prepare message
    byte[] data = new byte[1];
    data[0] = -127;
    // The same message object is reused for every send.
    AppEventMessage aem = new AppEventMessage(51, data);
      
    while (true) {
      try {
	Thread.sleep(_interval);
      } catch (InterruptedException e) {
	System.err.println(CL + ": interruption: " + e);
	e.printStackTrace();
      }

      try {
	n.send(aem);
      } catch (Exception e) {
	System.err.println(CL + ": error sending message: " + e);
	e.printStackTrace();
      }
    }
  }
}
