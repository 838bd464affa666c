/*
 * When the watched window closes, starts a thread in the given group that waits ten seconds, then
 * ends the whole JVM.
 */
package mellatix.pure;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class TangoKiller extends WindowAdapter implements Runnable 
{
		ThreadGroup thg;

		TangoKiller(ThreadGroup thg)
		{
			this.thg=thg;
		}

		public void windowClosed(WindowEvent e)
		{
			new Thread(thg,this).start();
		}

		public void run()
		{
			System.out.println("TANGO WINDOW CLOSED");
			try{
			Thread.sleep(10000);
			}catch(Exception e){}
			System.exit(0);
		}

	}
