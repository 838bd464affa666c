/*
 * Supplies the settings that session code reads through PureJavaInterface, plus helpers the tests
 * share. The constructor stores the new object in pji, so its getHost, getServerPort and
 * getLocalPort answer for the session, and its quit() sets a flag; the three start methods do
 * nothing. freePort, startServer, join and expect give a free port, a running server process, a
 * joined program and a timed wait on a queue.
 */
package mellatix.tango.structures;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import mellatix.tango.interfaces.PureJavaInterface;
import mellatix.tango.messages.AppNet;

/** The program around a session in a test: ports, the Communication Server stand-in, waiting. */
public class Session extends PureJavaInterface {
  String host;
  int serverPort;
  int localPort;
  /**
   * volatile so that a test thread sees a quit() made on another thread.
   */
  public volatile boolean quit;

  public Session(String host, int serverPort, int localPort) {
    this.host = host;
    this.serverPort = serverPort;
    this.localPort = localPort;
    pji = this;
  }

  public void quit() { quit = true; }
  public String getHost() { return host; }
  public int getServerPort() { return serverPort; }
  public int getLocalPort() { return localPort; }
  public void startApplet(String[] args) { }
  public void startScript(String url, int sid, int aid, int ait) { }
  public void startApplication(String path, int sid, int aid, int role) { }

  /**
   * Binding port 0 gets a system-chosen free port; the socket is closed on return so the caller
   * can bind the port itself.
   */
  public static int freePort() throws Exception {
    try (ServerSocket s = new ServerSocket(0)) {
      return s.getLocalPort();
    }
  }

  /**
   * Builds the path of the java launcher of the running JVM, so the child process runs on the same
   * runtime.
   */
  public static String java() {
    return System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
  }

  /** Starts the Communication Server stand-in and waits until it listens. */
  public static Process startServer(int port) throws Exception {
    // The child gets the test's class path, and its error output is merged into standard output.
    // The first readLine blocks until the child prints its first line, so the caller can connect
    // as soon as this returns.
    Process p = new ProcessBuilder(java(), "-cp", System.getProperty("java.class.path"),
        "CommunicationServer", String.valueOf(port)).redirectErrorStream(true).start();
    final BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream()));
    r.readLine();
    // The daemon thread keeps reading the rest of the output, so the child does not block on a
    // full pipe, and the thread does not keep the JVM alive.
    Thread drain = new Thread() {
      public void run() {
        try {
          while (r.readLine() != null) { }
        } catch (Exception e) { }
      }
    };
    drain.setDaemon(true);
    drain.start();
    return p;
  }

  /** A program joins the session on the local port as application aid. */
  public static AppNet join(RecordingCA ca, int localPort, int aid) throws Exception {
    AppNet program = new AppNet(new Socket(InetAddress.getLoopbackAddress(), localPort));
    // The program sends three ints as its header: its aid, then two zeros.
    program.send(aid);
    program.send(0);
    program.send(0);
    // Polls for up to ten seconds (100 × 100 ms) until the control applet knows aid, then asserts
    // that it does.
    for (int i = 0; i < 100 && !ca.appExists(aid); i++)
      Thread.sleep(100);
    assertTrue(ca.appExists(aid));
    return program;
  }

  /** Waits for the item, passing over the others. */
  public static void expect(BlockingQueue<String> q, String item) throws Exception {
    ArrayList<String> seen = new ArrayList<String>();
    // Each poll waits up to ten seconds, so a ten-second gap with no item ends the wait. Items
    // that do not match are kept so the failure message lists what did arrive.
    for (String s; (s = q.poll(10, TimeUnit.SECONDS)) != null; seen.add(s))
      if (s.equals(item))
        return;
    fail("expected " + item + ", got " + seen);
  }
}
