/*
 * Runs a single Tango on test-classes/ca.html in this JVM, with no server, and drives its control
 * applet, a RecordingCA found among the components of the open frames. The setup writes shell
 * scripts under a temporary directory and points tango_root at its root subdirectory; each script
 * records its arguments in a file next to it, so tests can see whether and how it was launched.
 * Tests share this one run and its files.
 */
package mellatix.pure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.TangoEventQueue;
import java.awt.event.WindowEvent;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.Test;

import mellatix.tango.structures.RecordingCA;
import mellatix.tango.structures.Session;

/** A Tango run in this JVM on the page test-classes/ca.html, with no server. */
public class TangoTest {
  static Path dir;
  static int localPort;
  static RecordingCA ca;

  static Path script(Path p) throws Exception {
    // The script writes its arguments to its own path plus ".args", so an absent file means it
    // never ran.
    Files.write(p, "#!/bin/sh\necho \"$@\" > \"$0.args\"\n".getBytes());
    p.toFile().setExecutable(true);
    return p;
  }

  /**
   * Polls up to 100 times at 100 ms, about 10 seconds, until c gives something other than null or
   * FALSE; after that the last value is returned as it is, so the caller's assertion fails.
   */
  static <T> T waitFor(java.util.concurrent.Callable<T> c) throws Exception {
    T t = null;
    for (int i = 0; i < 100 && ((t = c.call()) == null || Boolean.FALSE.equals(t)); i++)
      Thread.sleep(100);
    return t;
  }

  @BeforeClass
  public static void start() throws Exception {
    dir = Files.createTempDirectory("tango");
    Files.createDirectory(dir.resolve("root"));
    script(dir.resolve("root/app1"));
    // app2 lies outside the root, so its args file shows whether a program could run from beyond
    // the root.
    script(dir.resolve("app2"));
    // The root is given with a trailing separator.
    System.setProperty("tango_root", dir.resolve("root") + File.separator);
    localPort = Session.freePort();
    new Tango(new String[] {"*", "0", String.valueOf(localPort), "test-classes/ca.html"}).init();
    for (Frame f : Frame.getFrames())
      for (Component c : f.getComponents())
        if (c instanceof RecordingCA)
          ca = (RecordingCA)c;
    assertEquals(52, ca.register());
  }

  @Test
  public void startAppletOutsideTheBrowserWritesTheStarterPageAndLaunchesIt() throws Exception {
    final Path log = Paths.get("netscape.log");
    // Lines already in the log are counted so that only a line added by this call satisfies the
    // wait.
    final int before = Files.exists(log) ? Files.readAllLines(log).size() : 0;
    ca.startApplet("second.html", 1, 2, 3, "300", "400");
    assertTrue(new String(Files.readAllBytes(Paths.get("starter.html"))).contains("window.open(\"second.html\",\"win1_2_3\""));
    List<String> lines = waitFor(() -> Files.exists(log) && Files.readAllLines(log).size() > before ? Files.readAllLines(log) : null);
    assertEquals("netscape file:\\starter.html", lines.get(lines.size() - 1));
  }

  @Test
  public void startApplicationRunsTheRolesProgramUnderTheRootOnly() throws Exception {
    // Role 2 names a program outside the root and must not run; role 1 must run with sid, aid,
    // role and the local port as arguments.
    ca.startApplication(1, 2, 2);
    ca.startApplication(1, 2, 1);
    final Path args = dir.resolve("root/app1.args");
    assertTrue(waitFor(() -> Files.exists(args) && Files.size(args) > 0));
    assertEquals("1 2 1 " + localPort, new String(Files.readAllBytes(args)).trim());
    assertFalse(Files.exists(dir.resolve("app2.args")));
  }

  @Test
  public void startAppletOpensAPageInItsOwnThreadGroupAndClosingItEndsTheGroup() throws Exception {
    Field f = TangoEventQueue.class.getDeclaredField("appletQueues");
    f.setAccessible(true);
    final Hashtable queues = (Hashtable)f.get(null);
    // The applet's init and dispatch must happen in the same new AppletThreadGroup, not Tango's
    // main group, and that group must have a queue.
    Tango.pji.startApplet(new String[] {"test-classes/second.html", "second"});
    final ThreadGroup group = waitFor(() -> GroupApplet.dispatchGroup);
    assertSame(GroupApplet.initGroup, group);
    assertTrue(group.getName().startsWith("AppletThreadGroup:"));
    assertNotSame(Tango.mainthg, group);
    assertTrue(queues.containsKey(group));

    Frame second = waitFor(() -> {
      for (Frame w : Frame.getFrames())
        if ("second".equals(w.toString()) && w.isShowing())
          return w;
      return null;
    });
    second.dispatchEvent(new WindowEvent(second, WindowEvent.WINDOW_CLOSING));
    // Closing the window must drop the group's queue and leave the group with no live threads.
    assertTrue(waitFor(() -> !queues.containsKey(group) && group.activeCount() == 0));
    // the run still dispatches events once the group is gone
    for (int i = 0; i < 3; i++) {
      // Each of three events must still be dispatched within 10 seconds after the group is gone.
      final CountDownLatch ran = new CountDownLatch(1);
      EventQueue.invokeLater(ran::countDown);
      assertTrue(ran.await(10, TimeUnit.SECONDS));
    }
  }
}
