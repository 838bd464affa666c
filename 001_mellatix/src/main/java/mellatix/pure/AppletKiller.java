package mellatix.pure;

class AppletKiller implements Runnable
{
	ThreadGroup thg;

	AppletKiller(ThreadGroup thg)
	{
		this.thg=thg;
	}

	public void run()
	{
		try
		{
			// The group's threads are interrupted, and the five second delay gives them time to end
			// on their own before they are stopped: a dispatch thread stopped while it waits for an
			// event would leave the queues' shared lock to a dead thread and freeze every other queue.
			thg.interrupt();
			Thread.sleep(5000);
			System.out.println("KILLING THREADGROUP:"+thg);
			thg.stop();
			 System.gc();
		}catch(Exception e){e.printStackTrace();}
	}

}
