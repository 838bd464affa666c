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
			// The five second delay gives the group's threads time to end on their own before they
			// are stopped.
			Thread.sleep(5000);
			System.out.println("KILLING THREADGROUP:"+thg);
			thg.stop();
			 System.gc();
		}catch(Exception e){e.printStackTrace();}
	}

}
