/*
 * Tests the per-applet event queues of java.awt.TangoEventQueue by reading its static tables
 * through reflection and watching which thread group dispatches each event. queueOf registers a
 * thread group and polls until its queue appears, in runs code on a thread of a given group and
 * waits for it, and noting builds events whose dispatch records the dispatching thread's group in
 * ran. The tables and tq are static and shared by every test in the JVM, so each test builds its
 * own thread groups, frames and menus and looks only at their entries.
 */
package mellatix.pure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.AppletEventQueue;
import java.awt.Button;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.MenuItem;
import java.awt.TangoEventQueue;
import java.awt.TangoToolkit;
import java.awt.event.InvocationEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.lang.reflect.Field;
import java.util.Hashtable;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/** The per-applet event queues, as java.awt.TangoEventQueue keeps them. */
public class EventQueueTest {
  /**
   * Holds either a dispatching thread group or a marker string; tests poll it with a 5 second
   * limit, so a dispatch that never happens fails the assertion as null instead of hanging the
   * test.
   */
  BlockingQueue<Object> ran = new LinkedBlockingQueue<Object>();

  // as at a Tango start: the system queue's listeners exist before anything registers
  static TangoEventQueue tq = new TangoEventQueue();

  /**
   * Reads one of TangoEventQueue's static Hashtables by field name; get(null) works because the
   * fields are static.
   */
  static Hashtable table(String name) throws Exception {
    Field f = TangoEventQueue.class.getDeclaredField(name);
    f.setAccessible(true);
    return (Hashtable)f.get(null);
  }

  // Object: surefire's own JVM, which reads this class, has no AppletEventQueue
  static Object queueOf(ThreadGroup g) throws Exception {
    TangoEventQueue.registerThreadGroup(g);
    // The queue can appear some time after registration, so the table is polled up to 100 times at
    // 50 ms, about 5 seconds; if it never appears the result is null and the caller's cast or
    // assertion fails.
    for (int i = 0; i < 100 && table("appletQueues").get(g) == null; i++)
      Thread.sleep(50);
    return table("appletQueues").get(g);
  }

  /**
   * Joining the thread means every registration made in r, under g's identity, is finished before
   * the next assertion reads the tables.
   */
  static void in(ThreadGroup g, Runnable r) throws Exception {
    Thread t = new Thread(g, r);
    t.start();
    t.join();
  }

  /** An event that notes the thread group it is dispatched in. */
  InvocationEvent noting(Object source) {
    // The runnable runs on the thread that dispatches the event, so its thread group tells which
    // queue handled it.
    return new InvocationEvent(source, new Runnable() {
      public void run() {
        ran.add(Thread.currentThread().getThreadGroup());
      }
    });
  }

  @Test
  public void windowsDialogsAndMenusAreRegisteredUnderTheAppletsGroup() throws Exception {
    ThreadGroup g = new ThreadGroup("applet");
    final AppletEventQueue q = (AppletEventQueue)queueOf(g);
    final Frame f = new Frame();
    final MenuItem m = new MenuItem();
    final Dialog d = new Dialog(f, true);
    in(g, new Runnable() {
      public void run() {
        // Calling from a thread of g ties the frame, the menu item and the dialog to g's queue.
        TangoEventQueue.registerWindow(f);
        TangoEventQueue.registerMenuComponent(m);
        TangoEventQueue.registerDialog(d);
      }
    });
    assertSame(q, table("windowQueues").get(f));
    assertSame(q, table("menuQueues").get(m));
    // The dialog gets a queue of its own, linked to its owner's queue through associatedQueue.
    AppletEventQueue dq = (AppletEventQueue)table("windowQueues").get(d);
    assertNotSame(q, dq);
    assertSame(q, dq.associatedQueue);

    // a modal dialog suspends only its owner's queue while it shows
    assertFalse(d.isModal());
    d.setVisible(true);
    // The suspension is polled for up to 5 seconds before the assertion.
    for (int i = 0; i < 100 && !q.suspended; i++)
      Thread.sleep(50);
    assertTrue(q.suspended);
    assertFalse(dq.suspended);
    // Hiding the dialog must resume the owner's queue, again polled for up to 5 seconds.
    d.setVisible(false);
    for (int i = 0; i < 100 && q.suspended; i++)
      Thread.sleep(50);
    assertFalse(q.suspended);
  }

  @Test
  public void postEventRoutesByWindowMenuAndThreadGroup() throws Exception {
    final ThreadGroup g = new ThreadGroup("applet");
    queueOf(g);
    final Frame f = new Frame();
    Button b = new Button();
    f.add(b);
    final MenuItem m = new MenuItem();
    in(g, new Runnable() {
      public void run() {
        TangoEventQueue.registerWindow(f);
        TangoEventQueue.registerMenuComponent(m);
      }
    });

    // b was never registered itself; its event reaches g because its window f was.
    tq.postEvent(noting(b));
    assertSame(g, ran.poll(5, TimeUnit.SECONDS));
    tq.postEvent(noting(m));
    assertSame(g, ran.poll(5, TimeUnit.SECONDS));
    // A new MenuItem was never registered, so its event is routed by the posting thread's group,
    // the test's own.
    tq.postEvent(noting(new MenuItem()));
    assertSame("an unregistered menu's event goes on by thread group", Thread.currentThread().getThreadGroup(),
        ran.poll(5, TimeUnit.SECONDS));
    // A source that is neither a component nor a menu is routed by the posting thread's group,
    // here g.
    in(g, new Runnable() {
      public void run() {
        tq.postEvent(noting("from the applet"));
      }
    });
    assertSame(g, ran.poll(5, TimeUnit.SECONDS));
    tq.postEvent(noting("from elsewhere"));
    assertSame(Thread.currentThread().getThreadGroup(), ran.poll(5, TimeUnit.SECONDS));
  }

  @Test
  public void aSuspendedQueueKeepsPaintAndWindowEventsOnly() throws Exception {
    // An unregistered queue with a null associated queue, whose events are dispatched on a thread
    // of the test's group.
    AppletEventQueue q = new AppletEventQueue(null);
    Frame f = new Frame();
    f.addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent e) {
        ran.add("window event");
      }
    });
    // While suspended, the invocation event yields nothing and the window closing is dispatched,
    // so the first entry in ran must be the listener's marker.
    q.suspend();
    q.postEvent(noting(f));
    q.postEvent(new WindowEvent(f, WindowEvent.WINDOW_CLOSING));
    assertEquals("window event", ran.poll(5, TimeUnit.SECONDS));
    // After resume an invocation event is dispatched again, on a thread of the test's group.
    q.resume();
    q.postEvent(noting(f));
    assertSame(Thread.currentThread().getThreadGroup(), ran.poll(5, TimeUnit.SECONDS));
  }

  @Test
  public void closingAnAppletDisposesOnlyItsShowingWindowsAndDropsItsEntries() throws Exception {
    // Two applets, so that closing one can be checked not to touch the other.
    ThreadGroup g1 = new ThreadGroup("applet1"), g2 = new ThreadGroup("applet2");
    queueOf(g1);
    queueOf(g2);
    final Frame f1 = new Frame(), f2 = new Frame();
    final MenuItem m1 = new MenuItem(), m2 = new MenuItem();
    in(g1, new Runnable() {
      public void run() {
        TangoEventQueue.registerWindow(f1);
        TangoEventQueue.registerMenuComponent(m1);
      }
    });
    in(g2, new Runnable() {
      public void run() {
        TangoEventQueue.registerWindow(f2);
        TangoEventQueue.registerMenuComponent(m2);
      }
    });
    // Both frames are shown so that disposal shows as f1 no longer displayable while f2 stays
    // showing.
    f1.setVisible(true);
    f2.setVisible(true);

    // A subgroup of g1 is passed rather than g1; the assertions show it is g1's queue, window and
    // menu entries that go.
    TangoEventQueue.closingApplet(new ThreadGroup(g1, "a thread group of the applet"));
    assertFalse(f1.isDisplayable());
    assertTrue(f2.isShowing());
    assertFalse(table("appletQueues").containsKey(g1));
    assertFalse(table("windowQueues").containsKey(f1));
    assertFalse(table("menuQueues").containsKey(m1));
    assertTrue(table("appletQueues").containsKey(g2));
    assertTrue(table("windowQueues").containsKey(f2));
    assertTrue(table("menuQueues").containsKey(m2));
    // f2 is disposed here because the test left it showing and the windowing state is shared.
    f2.dispose();
  }

  @Test
  public void aCreateMethodRegistersItsTargetAndForwardsToThePlatformToolkit() throws Exception {
    // The toolkit is initialised before TangoToolkit instances create peers.
    TangoToolkit.init();
    ThreadGroup g = new ThreadGroup("applet");
    AppletEventQueue q = (AppletEventQueue)queueOf(g);
    final Frame f = new Frame();
    final Object[] peer = new Object[1];
    in(g, new Runnable() {
      public void run() {
        // Creating the frame's peer from a thread of g registers f under g's queue as a side
        // effect.
        peer[0] = new TangoToolkit().createFrame(f);
      }
    });
    assertSame(q, table("windowQueues").get(f));
    // The peer comes from the platform toolkit, here the X11 one.
    assertEquals("sun.awt.X11.XFramePeer", peer[0].getClass().getName());

    // a dialog of a thread outside every applet gets its peer and stays with the system queue
    Dialog d = new Dialog((Frame)null, true);
    // Called from the test thread, which belongs to no applet group, so the dialog gets a peer but
    // no table entry.
    Object dialogPeer = new TangoToolkit().createDialog(d);
    assertEquals("sun.awt.X11.XDialogPeer", dialogPeer.getClass().getName());
    assertNull(table("windowQueues").get(d));
    assertTrue(d.isModal());
  }

  @Test
  public void anAppletWaitingForItsNextEventLeavesTheOthersFree() throws Exception {
    ThreadGroup g1 = new ThreadGroup("applet1"), g2 = new ThreadGroup("applet2");
    queueOf(g1);
    queueOf(g2);
    Thread waiting = new Thread(g1, new Runnable() {
      public void run() {
        try {
          // This g1 thread blocks waiting for an event that never comes.
          tq.getNextEvent();
        } catch (InterruptedException e) { }
      }
    });
    waiting.start();
    // The pause gives the g1 thread time to block in getNextEvent.
    Thread.sleep(500);
    new Thread(g2, new Runnable() {
      public void run() {
        // peekEvent from g2 must return while g1 waits; if the wait blocked every queue, ran would
        // stay empty and the poll would give null after 5 seconds.
        tq.peekEvent();
        ran.add("peeked");
      }
    }).start();
    assertEquals("peeked", ran.poll(5, TimeUnit.SECONDS));
    // The interrupt ends the waiting thread through the caught InterruptedException.
    waiting.interrupt();
  }
}
