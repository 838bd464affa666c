package java.awt;

class QueueStarter extends Thread
    {
	AppletEventQueue ownerQueue;
	java.util.Hashtable queues;
	public QueueStarter(ThreadGroup tg, AppletEventQueue aeq)
    {
    super(tg,"Starter thread");
    ownerQueue=aeq;
    }

	/**
	 * Runs inside the target thread group, so getThreadGroup() is the group the new queue is keyed
	 * by.
	 */
	public void run()
	{
	    // Register a queue for this thread group and wake up anyone waiting for it
	    TangoEventQueue.appletQueues.put(getThreadGroup(),new AppletEventQueue(ownerQueue));
	    // The put happens before the lock; waiters recheck the table in a loop, so a notify that
	    // comes early is not lost.
	    synchronized (TangoEventQueue.appletQueues) 
	    {
	        TangoEventQueue.appletQueues.notifyAll();
	    }
    }
    }
