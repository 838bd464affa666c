package mellatix.pure;

import java.applet.Applet;
import java.awt.EventQueue;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/** Notes the thread groups it runs in; with a parameter "close" it closes its window once open. */
public class GroupApplet extends Applet {
  /**
   * These are volatile because applet threads write them and the test thread reads them.
   */
  static volatile ThreadGroup initGroup, dispatchGroup;

  public void init() {
    initGroup = Thread.currentThread().getThreadGroup();
    // invokeLater from init shows which group dispatches the applet's events.
    EventQueue.invokeLater(new Runnable() {
      public void run() {
        dispatchGroup = Thread.currentThread().getThreadGroup();
      }
    });
    // The parent is the window the applet was put in; the cast relies on that.
    if (getParameter("close") != null)
      ((Window)getParent()).addWindowListener(new WindowAdapter() {
        // posted from outside the applet's group, the closing reaches the system queue as a
        // user's would
        public void windowOpened(final WindowEvent e) {
          new Thread(initGroup.getParent(), new Runnable() {
            public void run() {
              // a user's close comes once Tango watches the window
              try {
                Thread.sleep(2000);
              } catch (InterruptedException x) { }
              Toolkit.getDefaultToolkit().getSystemEventQueue().postEvent(
                  new WindowEvent(e.getWindow(), WindowEvent.WINDOW_CLOSING));
            }
          }).start();
        }
      });
  }
}
