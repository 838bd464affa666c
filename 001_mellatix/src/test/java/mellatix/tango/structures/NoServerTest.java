/*
 * Covers sessions with no reachable server. It registers against a port where nothing listens,
 * expects a script join to be refused, and builds CentralServers with host "*" and with port 0,
 * which are expected to leave the control application's status at 52 rather than count as errors.
 */
package mellatix.tango.structures;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import org.junit.Test;

import mellatix.tango.interfaces.JControlAppletBase;
import mellatix.tango.messages.Message;

public class NoServerTest {

  @Test
  public void registerGives36WhenTheServerCannotBeReached() throws Exception {
    // Both ports come from freePort, which closes its probe socket before returning, so nothing is
    // listening on the server port when register tries it.
    new Session("localhost", Session.freePort(), Session.freePort());
    // Only the abstract callbacks are filled in; register itself comes from JControlAppletBase,
    // and it must return 36 here.
    JControlAppletBase swing = new JControlAppletBase() {
      public void receiveServer(Message m) { }
      public void receiveApp(int aid, Message m) { }
      public void addApplication(int sid, int aid, int role) { }
      public String getApplicationPath(int role) { return null; }
      public void removeApplication(int aid) { }
      public void error(int code) { }
      public String getDefaultContent(String name) { return null; }
    };
    assertEquals(36, swing.register());
  }

  @Test
  public void aScriptWithNoLocalServerIsRefused() {
    try {
      // The constructor is expected to throw a RuntimeException; if it returns normally, the test
      // fails.
      new NNScriptHandle(new RecordingJS(), "5", "0", "0");
      fail("a script joined with no local server");
    } catch (RuntimeException e) { }
  }

  @Test
  public void noServerIsNotAnError() {
    // Each CentralServer gets a new ControlApplication. After initAssociations, its status must be
    // 52 and getServerHost must be null.
    for (CentralServer cs : new CentralServer[] {new CentralServer("*", 4000), new CentralServer("localhost", 0)}) {
      ControlApplication ca = new ControlApplication();
      cs.initAssociations(ca, new LocalApplications());
      assertEquals(52, ca.getStatus());
      assertNull(cs.getServerHost());
    }
  }
}
