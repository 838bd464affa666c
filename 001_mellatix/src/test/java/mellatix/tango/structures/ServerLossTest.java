/*
 * Starts a server process, registers a control applet and joins a program as application 4, then
 * kills the server. The control applet must then log "error 43", and a receive on the program's
 * connection must throw IOException, showing the connection was closed.
 */
package mellatix.tango.structures;

import static mellatix.tango.structures.Session.expect;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

import mellatix.tango.messages.AppNet;

public class ServerLossTest {

  @Test
  public void aBrokenServerConnectionReachesTheControlAppletAndFinishesTheApplications() throws Exception {
    int port = Session.freePort(), localPort = Session.freePort();
    Process server = Session.startServer(port);
    new Session("localhost", port, localPort);
    RecordingCA ca = new RecordingCA();
    assertEquals(52, ca.register());
    AppNet program = Session.join(ca, localPort, 4);

    server.destroy();
    expect(ca.events, "error 43");
    try {
      program.receive();
      fail("the program's connection is still open");
    } catch (java.io.IOException e) { }
  }
}
