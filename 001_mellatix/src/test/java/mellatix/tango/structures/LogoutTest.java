/*
 * Checks that a logout from the control applet ends a local session. A registered applet's Frame
 * must get a windowClosing event, and a program that joined as application 4 must lose its
 * connection. The Session's quit flag must be set, and the local port must stop accepting
 * connections. This test starts no server process; the session is built with host "*" and server
 * port 0.
 */
package mellatix.tango.structures;

import static mellatix.tango.structures.Session.expect;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.InetAddress;
import java.net.Socket;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.junit.Test;

import mellatix.tango.interfaces.AppletBaseInterf;
import mellatix.tango.messages.AppEventMessage;
import mellatix.tango.messages.AppNet;

public class LogoutTest {

  @Test
  public void logoutFinishesEveryApplicationAndQuits() throws Exception {
    int localPort = Session.freePort();
    Session session = new Session("*", 0, localPort);
    RecordingCA ca = new RecordingCA();
    // register() has to return 52 before anything joins; the other session tests expect the same
    // value.
    assertEquals(52, ca.register());

    final BlockingQueue<String> closed = new LinkedBlockingQueue<String>();
    final Frame window = new Frame();
    window.addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent e) {
        closed.add("applet window closing");
      }
    });
    // The applet's window is the Frame itself, so the windowClosing event that logout is expected
    // to cause reaches the listener above and lands in the closed queue.
    LocalBase.getOtherLocalBase().reg.registerApplet(new AppletBaseInterf() {
      public void receive(AppEventMessage m) { }
      public Object getJSWindow() { return window; }
    }, 3, null);
    AppNet program = Session.join(ca, localPort, 4);

    ca.logout();
    expect(closed, "applet window closing");
    // If receive returns instead of throwing IOException, the program's socket was left open and
    // the test fails.
    try {
      program.receive();
      fail("the program's connection is still open");
    } catch (java.io.IOException e) { }
    assertTrue(session.quit);
    // an accept under way when the port closes may still take one connection
    for (int i = 0; i < 20; i++) {
      try {
        // Each try opens and closes a connection. The first refused connection ends the test as
        // passed; 20 tries 100 ms apart give the port about two seconds to close.
        new Socket(InetAddress.getLoopbackAddress(), localPort).close();
      } catch (java.io.IOException e) {
        return;
      }
      Thread.sleep(100);
    }
    fail("the local port is still open");
  }
}
