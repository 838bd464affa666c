/*
 * Starts mellatix.pure.Tango in a child JVM on this classpath, with java.desktop patched from the
 * awt.classes property, modules limited to java.se and the X11 toolkit. run waits up to 60
 * seconds, keeps the merged output in output and returns the exit status for the assertions.
 */
package mellatix.pure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

import mellatix.tango.structures.Session;

/** Tango as a user starts it, in a process of its own. */
public class TangoRunTest {
  String output;

  int run(String... args) throws Exception {
    List<String> command = new ArrayList<String>(Arrays.asList(Session.java(),
        "--patch-module", "java.desktop=" + System.getProperty("awt.classes"), "--limit-modules", "java.se",
        "-Dawt.toolkit=sun.awt.X11.XToolkit", "-cp", System.getProperty("java.class.path"), "mellatix.pure.Tango"));
    command.addAll(Arrays.asList(args));
    Process p = new ProcessBuilder(command).redirectErrorStream(true).start();
    // Closing the child's input gives it end of input at once.
    p.getOutputStream().close();
    assertTrue("Tango still runs", p.waitFor(60, TimeUnit.SECONDS));
    output = new String(p.getInputStream().readAllBytes());
    return p.exitValue();
  }

  @Test
  public void badArgumentsGiveTheUsageAndStatus1() throws Exception {
    assertEquals(1, run());
    assertTrue(output, output.contains("java mellatix.pure.Tango <server> <serverPort> <localPort> <caURL>"));
    // A non-numeric server port must also give status 1.
    assertEquals(1, run("localhost", "port", "8000", "test-classes/ca.html"));
    assertTrue(output, output.contains("Syntax:"));
    // a page that cannot be read is reported, and the program ends
    run("*", "0", String.valueOf(Session.freePort()), "no/such/page.html");
    assertTrue(output, output.contains("java.io.FileNotFoundException"));
    run("*", "0", String.valueOf(Session.freePort()), "../pom.xml");
    assertTrue(output, output.contains("no applet in"));
  }

  @Test
  public void closingTheControlAppletsWindowEndsTheProgramTenSecondsLater() throws Exception {
    long start = System.currentTimeMillis();
    assertEquals(0, run("*", "0", String.valueOf(Session.freePort()), "test-classes/closing.html"));
    assertTrue(output, output.contains("Closing applet:java.lang.ThreadGroup[name=AppletThreadGroup:0"));
    assertTrue(output, output.contains("TANGO WINDOW CLOSED"));
    // Measured from before the child JVM starts, so this is a lower bound only.
    assertTrue(System.currentTimeMillis() - start >= 10000);
  }
}
