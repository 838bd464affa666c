/*
 * Joins a browser script to a session without the registrar. It opens a socket to a local server
 * on port 8000, sends outgoing messages through an NNConnection on that socket, and reads replies
 * on its own thread. Each reply goes to a named JavaScript function of the script. Outgoing data
 * is one leading byte plus the payload: -128 marks a plain message, a non-negative byte carries an
 * application id, and a negative byte carries a negated application name.
 */
package mellatix.tango.structures;

import java.net.InetAddress;
import java.net.Socket;

import netscape.javascript.JSObject;
import netscape.security.PrivilegeManager;

import mellatix.tango.messages.AppEventMessage;
import mellatix.tango.messages.AppNet;
import mellatix.tango.messages.CAppAnswerEventMessage;
import mellatix.tango.messages.CAppRequestEventMessage;
import mellatix.tango.messages.Message;

public class NNScriptHandle extends ScriptHandle implements Runnable {
  /** class label used in log output */
  private final static String CL = "NNScriptHandle";
  /** JS object of connected script */
  private JSObject script;
  /** application id */
  private int AID;
  private Socket s;
  private AppNet an;
  private NNConnection c;
  private boolean exit;
  private Thread th;
  static final int DATA = 1;
  static final int CONTROL = 0;
 
  
  public NNScriptHandle(JSObject js,
                        String appid,
			String cc,
			String w) {
    script = js;
    // appid must parse as an int; if it doesn't, the NumberFormatException leaves the constructor
    // before any socket is opened.
    AID = (Integer.parseInt(appid));
    PrivilegeManager.enablePrivilege("30Capabilities");
    try {
      // Without the local server there is no session to join, and the caller is told.
      s = new Socket(InetAddress.getLocalHost(),8000);

    } catch (Exception ex) {
      ex.printStackTrace();
      throw new RuntimeException(CL + ": no local server on port 8000: " + ex);
    }
	
    an = new AppNet(s);
    th = new Thread(this);
    exit = false;
    
    c = new NNConnection(s, this, Integer.parseInt(appid), Integer.parseInt(cc), Integer.parseInt(w));
    // The reader thread starts once c is assigned, so a reply that leads to remove() finds it.
    th.start();
    System.out.println("NNScriptHandle created "+appid+" "+cc+" "+w);
  }

  public void run() {
    Object[] args = new Object[2];
    System.out.println("ScriptHandle: script thread number" +
		       " " + AID + "  started");
    while (!exit) {
      System.out.println("ThreadOut: Thread number sending");
      Message msg;
      try {
	msg = an.receive();
      } catch (Exception e) {
	e.printStackTrace();
	System.out.println(CL+": IOException!: removing application");
	// Any receive failure tears the session down through remove() and ends this thread.
	remove();
	return;
      }

      if (exit) // out of time
	break;

      // Type 30 carries a control answer; only answer type 1 is acted on, as a master or slave
      // notice, and other answer types are dropped.
      if (msg.getType() == 30) { // answer of the control application
	  AppEventMessage aem = (AppEventMessage)msg;
	  byte[] recData = aem.getData();
	  CAppAnswerEventMessage caaem = 
              new CAppAnswerEventMessage(recData);
	  int type = caaem.getAnswerType();
	  if (type == 1) {
	    boolean mastership = caaem.isMaster();
	    if (mastership) {
	      script.call("Tango_setMaster", null);
	    } else {
	      script.call("Tango_setSlave", null);
	    }
	  }
      } else { // a message to deliver to an application 
	byte[] recAppData = ((AppEventMessage)msg).getData();
	// The first byte picks the handler: for data {5, 65, 66} the script gets
	// Tango_receiveBytes("5", [65, 66]), while {-3, 104, 105} gives Tango_receiveString("3",
	// "hi").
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
    // The cast keeps only the low eight bits of the id, so a receiver sees the bytes marker only
    // for ids 0 to 127.
    bData[0] = (byte)rid;
    for (int i = 0; i < bSize; i++) {
      bData[i+1] = array[i];
    }
    
    c.sendAppToOther(new AppEventMessage(31, bData));
  }

  public void putStringMessage(String appName, String str) {
    // Negating the name's number makes the leading byte negative, so "3" is sent as -3 and the
    // reader negates it back; getBytes keeps only the low byte of each char.
    int rid = -Integer.valueOf(appName).intValue();
    int bSize = str.length();
    byte[] bData = new byte[bSize + 1];
    bData[0] = (byte)rid;
    str.getBytes(0, bSize, bData, 1);
    c.sendAppToOther(new AppEventMessage(31, bData));
  }

  public void putMessage(String str) {
    int bSize = str.length();
    byte[] bData = new byte[bSize + 1];
    bData[0] = -128;
    str.getBytes(0, bSize, bData, 1);
    c.sendAppToOther(new AppEventMessage(31, bData));
  }

  // send request to control application
  public void askMaster() {
    // The reply, if one comes, arrives in run() as a type 30 message.
    byte[] req = {1};
    CAppRequestEventMessage caem = new CAppRequestEventMessage(req);
    c.sendAppToOther(caem);
  }

  // mark that application finished
  public void finish() {
    script.call("Tango_finish", null);
  }

  public void remove() {
    exit = true;
    c.stop();
    an.close();
    // top is read before the script's own window is closed; then both windows are closed.
    JSObject top = (JSObject)script.getMember("top");
   script.eval("close();");
   top.eval("close();");
  }

  public void setFocus() {
    script.eval("focus();");
  }

  public String toString() {
    return "NNScriptHandle[aid=" + AID + ",scr=" + script + "]";
  }
}
