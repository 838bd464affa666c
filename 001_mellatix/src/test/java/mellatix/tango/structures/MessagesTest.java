/*
 * Exercises the message layer over a loopback socket pair. It checks that each message class keeps
 * its type and payload across a send and receive, and that frames stay whole while a pinger writes
 * on the same AppNet. It also checks MessageQueue's ordering and blocking rules, and that a
 * ControlApplication's logout drives it to clear its q field. Before each test a fresh pair is
 * connected: out is the client side and in is the accepted side.
 */
package mellatix.tango.structures;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;

import mellatix.tango.messages.AppEventMessage;
import mellatix.tango.messages.AppNet;
import mellatix.tango.messages.CAppAnswerEventMessage;
import mellatix.tango.messages.CAppRequestEventMessage;
import mellatix.tango.messages.EventMessage;
import mellatix.tango.messages.Message;

public class MessagesTest {
  AppNet out;
  AppNet in;

  @Before
  public void connect() throws Exception {
    // Port 0 lets the system pick a free port. The client socket is created before accept, so
    // accept returns at once, and closing the ServerSocket afterwards leaves both connected
    // sockets open.
    try (ServerSocket ss = new ServerSocket(0)) {
      out = new AppNet(new Socket(InetAddress.getLoopbackAddress(), ss.getLocalPort()));
      in = new AppNet(ss.accept());
    }
  }

  @Test
  public void eachKindOfMessageCrossesASocketUnchanged() throws Exception {
    // A bare int is read back with getData, not receive.
    out.send(7);
    assertEquals(7, in.getData());

    out.send(new AppEventMessage(31, new byte[] {1, 2, 3}));
    AppEventMessage m = in.receive();
    assertEquals(31, m.getType());
    assertArrayEquals(new byte[] {1, 2, 3}, m.getData());

    // An EventMessage arrives as a plain AppEventMessage of type 3; wrapping it in an EventMessage
    // recovers the AID (-7 here) and the payload.
    out.send(new EventMessage(-7, new byte[] {4, 5}));
    m = in.receive();
    assertEquals(3, m.getType());
    EventMessage e = new EventMessage(m);
    assertEquals(-7, e.getAID());
    assertArrayEquals(new byte[] {4, 5}, e.getData());

    out.send(new CAppRequestEventMessage(new byte[] {1}));
    m = in.receive();
    assertEquals(30, m.getType());
    assertArrayEquals(new byte[] {1}, m.getData());

    // Both answers are sent before either is read, so they must come back in order. {1, 1} must
    // read as answer type 1 and master, and {2, 0} as type 2 and not master.
    out.send(new CAppAnswerEventMessage(new byte[] {1, 1}));
    out.send(new CAppAnswerEventMessage(new byte[] {2, 0}));
    CAppAnswerEventMessage master = new CAppAnswerEventMessage(in.receive().getData());
    CAppAnswerEventMessage slave = new CAppAnswerEventMessage(in.receive().getData());
    assertEquals(1, master.getAnswerType());
    assertTrue(master.isMaster());
    assertEquals(2, slave.getAnswerType());
    assertFalse(slave.isMaster());
  }

  @Test
  public void messagesSentBesideAPingerArriveWhole() throws Exception {
    // NPinger writes on the same AppNet from its own thread while this thread sends 300 frames of
    // 500 bytes each; interleaving must not split or mix a frame.
    Thread pinger = new Thread(new NPinger(out, 1));
    pinger.start();
    for (int i = 0; i < 300; i++) {
      byte[] data = new byte[500];
      Arrays.fill(data, (byte)i);
      out.send(new AppEventMessage(31, data));
    }
    // i advances only on a data frame. Ping frames of type 51, carrying the single byte -127, are
    // checked and skipped, and data frame i must be filled with (byte) i; for example, frame 200
    // is filled with -56.
    for (int i = 0; i < 300; ) {
      AppEventMessage m = in.receive();
      if (m.getType() == 51) {
        assertArrayEquals(new byte[] {-127}, m.getData());
        continue;
      }
      assertEquals(31, m.getType());
      byte[] data = new byte[500];
      Arrays.fill(data, (byte)i++);
      assertArrayEquals(data, m.getData());
    }
    pinger.stop();
  }

  @Test
  public void queueGivesOldestFirstAndBlocksUntilUnblocked() throws Exception {
    final MessageQueue q = new MessageQueue();
    Message a = new AppEventMessage(31, new byte[0]), b = new EventMessage(1, new byte[0]);
    q.putMessage(a);
    q.putMessage(b);
    assertSame(a, q.getMessage());
    assertSame(b, q.getMessage());

    // A one-cell array carries the reader thread's result out, because a local captured by the
    // anonymous class must be final.
    final Message[] got = new Message[1];
    Thread t = new Thread() {
      public void run() {
        got[0] = q.getMessage();
      }
    };
    t.start();
    // After 300 ms the reader must still be blocked on the empty queue; the put that follows has
    // to wake it within five seconds.
    t.join(300);
    assertTrue(t.isAlive());
    q.putMessage(a);
    t.join(5000);
    assertSame(a, got[0]);

    q.putMessage(b);
    // After unblock, getMessage still hands out what is queued, then returns null instead of
    // waiting. clear then discards a pending message, so the next get is null too.
    q.unblock();
    assertSame(b, q.getMessage());
    assertNull(q.getMessage());
    q.putMessage(a);
    q.clear();
    assertNull(q.getMessage());
  }

  @Test
  public void controlApplicationEndsWhenItsQueueIsUnblocked() throws Exception {
    ControlApplication ca = new ControlApplication();
    // initAssociations gets nulls, a fresh LocalApplications and a Registrar built with 0 and this
    // control application. init is then called with null.
    ca.initAssociations(null, null, new LocalApplications(), new Registrar(0, null, ca));
    ca.init(null);
    ca.logout();
    // The private field q is read by reflection. The loop waits up to five seconds (50 × 100 ms)
    // for it to become null, which the failure message takes as endAll() having been reached.
    Field q = ControlApplication.class.getDeclaredField("q");
    q.setAccessible(true);
    for (int i = 0; i < 50 && q.get(ca) != null; i++)
      Thread.sleep(100);
    assertNull("endAll() not reached", q.get(ca));
  }
}
