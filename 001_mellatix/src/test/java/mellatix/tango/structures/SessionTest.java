/*
 * Runs one shared session for all the tests in the class. Setup starts a server process, builds a
 * Session on local port 8000 and registers a RecordingCA. It connects a raw peer client straight
 * to the server, then joins scripts 5 and 6, applet 7, and script 9 of the other local base. Each
 * test sends from one side and uses expect on the receiving side's queue, which skips items it
 * does not match. The server process is destroyed after the last test.
 */
package mellatix.tango.structures;

import static mellatix.tango.structures.Session.expect;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Frame;
import java.net.InetAddress;
import java.net.Socket;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import mellatix.tango.interfaces.AppletBaseInterf;
import mellatix.tango.messages.AppEventMessage;
import mellatix.tango.messages.AppNet;
import mellatix.tango.messages.CAppAnswerEventMessage;
import mellatix.tango.messages.EventMessage;

/**
 * A session with the Communication Server stand-in, another client of it, two scripts on the
 * local port 8000, a script of the local base and an applet.
 */
public class SessionTest {
  static Process server;
  static RecordingCA ca;
  static AppNet peer;
  static BlockingQueue<String> peerGot = new LinkedBlockingQueue<String>();
  /**
   * Recording windows for scripts 5, 6 and 9; their calls queues show what each script was handed.
   */
  static RecordingJS js5 = new RecordingJS(), js6 = new RecordingJS(), js9 = new RecordingJS();
  static NNScriptHandle h5, h6;
  static AppletHandle applet;
  static BlockingQueue<String> appletGot = new LinkedBlockingQueue<String>();

  /**
   * A Frame that is also the applet: getJSWindow returns the object itself, and toFront records a
   * focus request instead of raising the window.
   */
  static class Window extends Frame implements AppletBaseInterf {
    public void receive(AppEventMessage m) {
      appletGot.add(m.getType() + " " + Arrays.toString(m.getData()));
    }

    public Object getJSWindow() {
      return this;
    }

    public void toFront() {
      appletGot.add("toFront");
    }
  }

  @BeforeClass
  public static void start() throws Exception {
    int port = Session.freePort();
    server = Session.startServer(port);
    new Session("localhost", port, 8000);
    ca = new RecordingCA();
    assertEquals(52, ca.register());

    // The peer connects straight to the server port and acts as another client. Its reader thread
    // logs type-3 frames as "3 aid [bytes]" and all other frames as their type followed by the
    // payload text.
    peer = new AppNet(new Socket(InetAddress.getLoopbackAddress(), port));
    new Thread() {
      public void run() {
        try {
          while (true) {
            AppEventMessage m = peer.receive();
            peerGot.add(m.getType() == 3
                ? "3 " + new EventMessage(m).getAID() + " " + Arrays.toString(new EventMessage(m).getData())
                : m.getType() + " " + new String(m.getData()));
          }
        } catch (Exception e) { }
      }
    }.start();
    // once the control applet has heard the peer, the server relays both ways
    peer.send(new EventMessage(-7, "hello".getBytes()));
    // If the hello has not reached the control applet within ten seconds, setup fails before any
    // script joins.
    expect(ca.events, "server 3 hello");

    // Scripts 5 and 6 join through NNScriptHandle with their aids given as strings; the loop below
    // waits up to ten seconds for both to be known.
    h5 = new NNScriptHandle(js5, "5", "0", "0");
    h6 = new NNScriptHandle(js6, "6", "0", "0");
    applet = LocalBase.getOtherLocalBase().reg.registerApplet(new Window(), 7, null);
    LocalBase.getOtherLocalBase().addScript(js9, "9", "0", "0");
    for (int i = 0; i < 100 && !(ca.appExists(5) && ca.appExists(6)); i++)
      Thread.sleep(100);
  }

  @AfterClass
  public static void stop() {
    server.destroy();
  }

  @Test
  public void theControlAppletsMessageReachesTheOtherClient() throws Exception {
    ca.sendServer(new AppEventMessage(31, "to all".getBytes()));
    expect(peerGot, "31 to all");
  }

  @Test
  public void localDataReachesTheOtherLocalApplicationsAndTheServer() throws Exception {
    // A string from script 5 reaches the other applications and the peer with a leading -128 byte,
    // so "hi" shows as [-128, 104, 105]. The peer sees it as an event from application 5.
    h5.putMessage("hi");
    expect(js6.calls, "Tango_receive hi");
    expect(js9.calls, "Tango_receive hi");
    expect(appletGot, "31 [-128, 104, 105]");
    expect(peerGot, "3 5 [-128, 104, 105]");
  }

  @Test
  public void anEventFromTheServerReachesTheApplicationItNames() throws Exception {
    // RecordingJS logs only a call's first argument, so this event for aid 6, whose payload starts
    // with 3, must show up as "Tango_receiveBytes 3".
    peer.send(new EventMessage(6, new byte[] {3, 'x'}));
    expect(js6.calls, "Tango_receiveBytes 3");
  }

  @Test
  public void theControlAppletAnswersTheScriptThatAsks() throws Exception {
    // askMaster must reach the control applet as a type-30 message from application 5 with payload
    // [1].
    h5.askMaster();
    expect(ca.events, "app 5 30 [1]");
    // Answer {1, 1} goes to script 5 and {1, 0} to script 9. The first must call Tango_setMaster
    // and the second Tango_setSlave, and at the check below script 5 must not have had
    // Tango_setSlave.
    ca.sendApp(5, new CAppAnswerEventMessage(new byte[] {1, 1}));
    ca.sendApp(9, new CAppAnswerEventMessage(new byte[] {1, 0}));
    expect(js5.calls, "Tango_setMaster");
    expect(js9.calls, "Tango_setSlave");
    assertFalse(js5.calls.contains("Tango_setSlave"));
  }

  @Test
  public void anAppletSendsToTheApplicationsItNamesAndTakesTheFocus() throws Exception {
    // The applet sends only to application 6, and a payload starting with -5 must reach script 6
    // as Tango_receiveString with first argument 5.
    applet.sendAppToOther(new int[] {6}, new AppEventMessage(31, new byte[] {-5, 'o', 'k'}));
    expect(js6.calls, "Tango_receiveString 5");
    // setFocus(7) must reach applet 7's window, whose toFront override records it.
    ca.setFocus(7);
    expect(appletGot, "toFront");
  }

  @Test
  public void finishEndsAnApplicationAndTheControlAppletHearsIt() throws Exception {
    RecordingJS js8 = new RecordingJS();
    new NNScriptHandle(js8, "8", "0", "0");
    for (int i = 0; i < 100 && !ca.appExists(8); i++)
      Thread.sleep(100);
    assertTrue(ca.appExists(8));
    // finish(8) must produce the control applet's removal event and make script 8's window
    // evaluate "close();". After that, aid 8 is no longer known.
    ca.finish(8);
    expect(ca.events, "removed 8");
    expect(js8.calls, "eval close();");
    assertFalse(ca.appExists(8));

    // a finished applet leaves once its window is gone
    AppletHandle a = LocalBase.getOtherLocalBase().reg.registerApplet(new Window(), 11, null);
    ca.finish(11);
    // The applet is finished first; the control applet should hear of the removal of 11 only once
    // remove() has run.
    a.remove();
    expect(ca.events, "removed 11");
    assertFalse(ca.appExists(11));
  }

  @Test
  public void aProgramThatLeavesBeforeItsHeaderLeavesTheSessionRunning() throws Exception {
    // A connection closed before sending any header must not stop the listener on port 8000: a
    // full join as aid 12 must still succeed afterwards.
    new Socket(InetAddress.getLoopbackAddress(), 8000).close();
    Session.join(ca, 8000, 12);
  }

  @Test
  public void aScriptOfTheEmptyLocalBaseJoinsTheSession() throws Exception {
    // the local base that Tango hands its pages
    LocalBase.getLocalBase().addScript(new RecordingJS(), "10", "0", "0");
    // There is no polling here: aid 10 has to be known as soon as addScript returns.
    assertTrue(ca.appExists(10));
  }
}
