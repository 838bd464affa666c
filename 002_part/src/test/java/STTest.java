/*
 * Runs ST.main with System.out captured and expects the printed text to begin with "Process ". It
 * then waits up to ten seconds (100 × 100 ms) for the log file in the working directory to grow.
 * The log must end up with exactly one new line, reading "netscape ".
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

import org.junit.Test;

public class STTest {

  @Test
  public void launchesTheBrowserAndPrintsItsProcess() throws Exception {
    Path log = Paths.get("netscape.log");
    // Counting the existing lines lets the test pass when the log already holds lines from earlier
    // runs.
    int before = Files.exists(log) ? Files.readAllLines(log).size() : 0;
    PrintStream out = System.out;
    ByteArrayOutputStream printed = new ByteArrayOutputStream();
    System.setOut(new PrintStream(printed, true));
    try {
      ST.main(new String[0]);
    } finally {
      System.setOut(out);
    }
    assertTrue(printed.toString(), printed.toString().startsWith("Process "));
    for (int i = 0; i < 100 && !(Files.exists(log) && Files.readAllLines(log).size() > before); i++)
      Thread.sleep(100);
    List<String> lines = Files.readAllLines(log);
    assertEquals(before + 1, lines.size());
    assertEquals("netscape ", lines.get(before));
  }
}
