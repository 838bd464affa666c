package mellatix.tango.structures;

import netscape.javascript.JSObject;

import mellatix.tango.messages.AppEventMessage;
import mellatix.tango.messages.CAppAnswerEventMessage;
import mellatix.tango.messages.CAppRequestEventMessage;
import mellatix.tango.messages.Message;

/**
 * Representation of a script in Java,
 * connected to script.
 */
public class ScriptHandle implements Handle, Runnable  {

  /** class label used in log output */
  private final static String CL = "ScriptHandle";

  /** JS object of connected script */
  private JSObject script;
  /** application id */
  private int AID;
  /** LocalApplication
   * (needed for sending messages to another applications).
   */
  private LocalApplications lapps;

  /** MessageQueue */
  private MessageQueue q;
  /**
   * Once true, run() stops at its next check; remove() pairs it with unblock() so a waiting
   * getMessage() returns.
   */
  private boolean exit;
  private Thread th;
 static final int DATA = 1;
 static final int CONTROL = 0;
  

  /**
   * Constructor sets JS object, AppID and LApps.
   */
  public ScriptHandle(JSObject js,
                      int id,
                      LocalApplications lapps) {
    script = js;
    AID = id;
    this.lapps = lapps;

    q = new MessageQueue();
    th = new Thread(this);
    exit = false;
    th.start();
  }

  /**
   * With exit true and no thread or queue, any send, put or remove on this handle fails with a
   * NullPointerException.
   */
  public ScriptHandle() { /* placeholder handle without a script */
    script = null;
    AID = 0;
    q = null;
    th = null;
    exit = true;
  }

  public void run() {
    Object[] args = new Object[2];
    while (!exit) {
      // Blocks until a message is queued or remove() unblocks the queue; exit is checked again
      // after waking so unblocking is not treated as a message.
      Message msg = q.getMessage();

      if (exit) { // out of time
        break;
      }

      // Type 30 carries a control application answer; answer type 1 is the mastership reply.
      if (msg.getType() == 30) {
	// send to caller
	CAppAnswerEventMessage cm = (CAppAnswerEventMessage)msg;
	if (cm.getAnswerType() == 1) {
	      if (cm.isMaster()) {
		 script.call("Tango_setMaster",null);
	     } else {
		 script.call("Tango_setSlave", null);
         }
	    }
      } else { // a message to deliver to an application 
        byte[] recAppData = ((AppEventMessage)msg).getData();
        // Same tag scheme as putMessage, putBytesMessage and putStringMessage below: -128 plain, 0
        // or more is a sender id, other negatives are minus a name.
        if (recAppData[0] == -128) { // plain message
	    args[0] = new String(recAppData, 0, 1, recAppData.length - 1);
	    script.call("Tango_receive", args);
        } else if (recAppData[0] >= 0) { // dealing with bytes 
	    byte[] realData = new byte[recAppData.length - 1];
	    for (int i=0; i < realData.length; i++) {
	      realData[i] = recAppData[i+1];
	    }
	    String appId = String.valueOf(recAppData[0]);
	    args[0] = appId;
	    args[1] = realData;
	    script.call("Tango_receiveBytes", args);
        } else { // dealing with string
	    String appName = String.valueOf(-recAppData[0]);
	    String realString = new String(recAppData, 0, 1, recAppData.length - 1);
	    args[0] = appName;
	    args[1] = realString;
	    script.call("Tango_receiveString", args);
        }
      } 
    }
  }

  public void putBytesMessage(String appId, byte[] array) {
    int rid = Integer.valueOf(appId).intValue();
    // 1 byte for AID
    int bSize = array.length;
    byte[] bData = new byte[bSize + 1];
    // The id must fit in 0..127, otherwise the cast gives a negative tag and the receiver decodes
    // the payload as a string.
    bData[0] = (byte)rid;
    for (int i = 0; i < bSize; i++) {
      bData[i+1] = array[i];
    }
    lapps.sendAppToOther(AID, new AppEventMessage(31, bData));
  }

  public void putStringMessage(String appName, String str) {
    // Stored negated; a name of 128 becomes -128 and the payload would be read as a plain message.
    int rid = -Integer.valueOf(appName).intValue();
    int bSize = str.length();
    byte[] bData = new byte[bSize + 1];
    bData[0] = (byte)rid;
    str.getBytes(0, bSize, bData, 1);
    lapps.sendAppToOther(AID, new AppEventMessage(31, bData));
  }

  public void putMessage(String str) {
    int bSize = str.length();
    byte[] bData = new byte[bSize + 1];
    bData[0] = -128;
    str.getBytes(0, bSize, bData, 1);
    lapps.sendAppToOther(AID, new AppEventMessage(31, bData));
  }

  // send request to control application
  public void askMaster() {
    byte[] c = {1};
    CAppRequestEventMessage creq = new CAppRequestEventMessage(c);
    lapps.sendAppToOther(AID, creq);
  }

  /**
   * Puts a message for the script into its queue;
   * the script thread delivers it.
   */
  public void sendLAToApp(Message msg) {
    // put message to queue
    q.putMessage(msg);
  }

  // mark that application finished
  public void finish() {
    script.call("Tango_finish", null);
  }

  public void remove() {
    exit = true;
    q.unblock();
    // Removes this AID from the local applications after the script thread has been told to stop.
    lapps.terminated(AID);
  }

  public void setFocus() {
    script.eval("focus();");
  }

  public String toString() {
    return "ScriptHandle[aid=" + AID + ",scr=" + script + "]";
  }
}
