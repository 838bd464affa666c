/*
 * Splits the AWT event stream into one AppletEventQueue per applet thread group. Static tables map
 * thread groups, windows and menu components to their queue; the register methods fill them as
 * peers are created, and closingApplet empties them. postEvent sends each event to the queue of
 * its source's window or menu, else to that of the posting thread's group, and getNextEvent and
 * peekEvent read the queue of the calling thread's group. When no group in the parent chain has a
 * queue, plain EventQueue behaviour applies. Modal dialogs run in their own group and pause their
 * owner's queue while shown.
 */
package java.awt;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Enumeration;
import java.util.Hashtable;

public class TangoEventQueue extends EventQueue 
    {
    /**
     * Fills the static listeners that the register methods attach, so an instance has to be built
     * before the first window or dialog is registered.
     */
    public TangoEventQueue()
    {
        super();
        windowListener=new WindowAdapter()
           {
               public void windowClosed(WindowEvent e)
               {
                   // Drops the closed window's routing entry; later events from it fall back to
                   // the posting thread's group queue.
                   TangoEventQueue.windowQueues.remove(e.getSource());
               }
           };
        dialogListener=new WindowAdapter()
           {
               public void windowClosed(WindowEvent e)
               {
                   java.lang.System.out.println("DialogClosed");
                   // Looks up the dialog's queue before removing its entry, then finds the dialog
                   // thread group that owns that queue, unregisters it and stops every thread in
                   // it.
                   AppletEventQueue q=(AppletEventQueue)windowQueues.get(e.getSource());
                   TangoEventQueue.windowQueues.remove(e.getSource());
                   Enumeration enm=appletQueues.keys();
                   Object o;
                   while (enm.hasMoreElements())
                   {
                       o=enm.nextElement();
                       // Compared by identity: each QueueStarter puts a new queue object, so at
                       // most one key matches and the loop stops there.
                       if (appletQueues.get(o)==q)
                       {
                           appletQueues.remove(o);
                           ((ThreadGroup)o).stop();
                           break;
                       }
                   }
               }
           };
        componentListener=new ComponentAdapter()
            {
                // Only modal dialogs get this listener; showing one suspends the owner's queue so
                // only paint and window events reach the owner, and hiding resumes it.
                public void componentShown(ComponentEvent c)
                {
                    java.lang.System.out.println("DialogShown");
                    ((AppletEventQueue)windowQueues.get(c.getSource())).associatedQueue.suspend();
                }
                public void componentHidden(ComponentEvent c)
                {
                    java.lang.System.out.println("DialogHidden");
                    ((AppletEventQueue)windowQueues.get(c.getSource())).associatedQueue.resume();
                }
            };
    }

    /**
     * Thread group to its queue; filled by QueueStarter threads and read by every lookup that
     * walks up a parent chain.
     */
    static java.util.Hashtable appletQueues=new java.util.Hashtable();
    /**
     * Window or dialog to the queue its events go to.
     */
    static java.util.Hashtable windowQueues=new java.util.Hashtable();
    /**
     * Menu component to the queue of the thread group that created it.
     */
    static java.util.Hashtable menuQueues=new java.util.Hashtable();
  
    int counter;
    
    static WindowAdapter windowListener;
    static WindowAdapter dialogListener;
    static ComponentAdapter componentListener;

    /**
     * Lock taken by the register and closing methods so their lookups and table rebuilds don't
     * interleave; postEvent and getNextEvent don't take it.
     */
    static Object sema=new Object();
    
    /**
     * Returns as soon as the starter thread is started; the group's queue appears in appletQueues
     * only once that thread has run, and it has no owner queue.
     */
    public static void registerThreadGroup(ThreadGroup tg)
    {
        QueueStarter newTh=new QueueStarter(tg,null);

        newTh.start();
    }

    public static void registerWindow(Window w)
    {
        synchronized (sema)
        {
            // Searches from the calling thread's group up through its parents, so a window made by
            // any thread nested inside an applet group uses that applet's queue.
            ThreadGroup tg=Thread.currentThread().getThreadGroup();
            AppletEventQueue q=null;
            while (tg!=null)
            {
                q = (AppletEventQueue)appletQueues.get(tg);
                if (q!=null) break;
                tg=tg.getParent();
            }
            if (q!=null)
                windowQueues.put(w,q);
            // The listener is added even when no queue was found; windowClosed then removes a key
            // that isn't there.
            w.addWindowListener(windowListener);
        }
    }

    public static void registerDialog(Dialog d)
    {
        synchronized (sema)
        { 
            ThreadGroup tg=Thread.currentThread().getThreadGroup();
            AppletEventQueue q;
            while (tg!=null)
            {
                q = (AppletEventQueue)appletQueues.get(tg);
                if (q!=null) break;
                tg=tg.getParent();
            }
            // A dialog of a thread outside every applet is left to the system queue, as its window
            // would be.
            if (tg==null) return;
            // Each dialog gets its own thread group and queue, chained to the owner's queue
            ThreadGroup newTG=new ThreadGroup(tg.getName()+":Dialog");
            // The new queue's owner is the queue of the group found above, which the component
            // listener suspends and resumes; the starter runs in newTG, so newTG becomes its key.
            QueueStarter newTh=new QueueStarter(newTG,(AppletEventQueue)appletQueues.get(tg));
            newTh.start();
            synchronized (appletQueues)
            {
                // Blocks until the starter thread has stored the queue; rechecking in a loop
                // covers both a put made before this wait began and wake-ups caused by other
                // groups' registrations.
                while((q=(AppletEventQueue)appletQueues.get(newTG))==null)
                {
                    try {
                        appletQueues.wait();
                    } catch (Exception e) {e.printStackTrace();}
                }
            }
            // The dialog's events go to its own group's queue, not the owner's, so they still
            // arrive while the owner is suspended.
            windowQueues.put(d,q);
            d.addWindowListener(dialogListener);
            // Modality is emulated by suspending the owner's queue while the dialog is shown
            if (d.isModal()) {d.setModal(false);d.addComponentListener(componentListener);}
        }
    }
    
    public static void registerMenuComponent(MenuComponent mc)
    {
        synchronized (sema)
        {
            ThreadGroup tg=Thread.currentThread().getThreadGroup();
            AppletEventQueue q=null;
            while (tg!=null)
            {
                q = (AppletEventQueue)appletQueues.get(tg);
                if (q!=null) break;
                tg=tg.getParent();
            }
            if (q!=null)
                menuQueues.put(mc,q);
        }
    }
    
    public static void closingApplet(ThreadGroup tg)
    {
        java.lang.System.out.println("Closing applet:"+tg);
        synchronized (sema)
        {
            ThreadGroup a=tg;
            EventQueue q=null;
            Hashtable newWindowQueues=new Hashtable(),newMenuQueues=new Hashtable();
            
            // Walks up from the given group to the nearest one with a queue, so passing a child
            // group of an applet closes the whole applet.
            while (a!=null)
            {
                q = (EventQueue)appletQueues.get(a);
                if (q!=null) break;
                a=a.getParent();
            }
            if (q!=null)
            {
                appletQueues.remove(a);
                Window w;
                Enumeration enm=windowQueues.keys();
                while (enm.hasMoreElements())
                { 
                    w=(Window)enm.nextElement();
                    // Windows tied to the closing queue are disposed if showing and dropped either
                    // way; all others are copied over. Dialogs have their own queue objects, so
                    // dialogs opened by the applet are kept.
                    if (windowQueues.get(w) == q)
                    {
                        if (w.isShowing()) w.dispose();
                    }
                    else
                    {
                        newWindowQueues.put(w,windowQueues.get(w));
                    }
                }
                // The old table is emptied and replaced rather than edited while its keys are
                // being enumerated.
                windowQueues.clear();
                windowQueues=newWindowQueues;
                enm=menuQueues.keys();
                while (enm.hasMoreElements())
                {
                    Object o=enm.nextElement();
                    // Menu entries of the closing queue are simply left out; menus are not
                    // disposed.
                    if (menuQueues.get(o)!=q)
                    {
                        newMenuQueues.put(o,menuQueues.get(o));
                    }
                }
                menuQueues.clear();
                menuQueues=newMenuQueues;
            }
            
            if (a!=null) appletQueues.remove(a);
        }
    }
    
    public void postEvent(AWTEvent event)
    {
        ThreadGroup tg=Thread.currentThread().getThreadGroup();
        EventQueue queue=null;
        // Routing order is the source's window, then the source as a menu component, then the
        // posting thread's group. Example: an event from a Button inside an applet's Frame goes to
        // that Frame's queue, whichever thread posts it.
        if (event.getSource() instanceof Component)
        {
            Component obj=(Component)event.getSource();
            while (obj!=null && !(obj instanceof Window)) obj=obj.getParent();
            if (obj!=null)
            {
                Window w=(Window)obj;
                queue=(EventQueue)windowQueues.get(w);
                if (queue!=null)
                {
                    queue.postEvent(event);
                    return;
                }
            }
        }
        // Only the exact registered menu component matches; there is no walk up a menu's parents.
        if (event.getSource() instanceof MenuComponent)
        {
            MenuComponent mc=(MenuComponent)event.getSource();
            queue=(EventQueue)menuQueues.get(mc);
            if (queue!=null)
            {
                queue.postEvent (event);
                return;
            }
        }
        // Falls back to the calling thread, so events posted from an applet thread with no
        // registered window still go to that applet's queue.
        while (tg!=null)
        {
            queue = (EventQueue)appletQueues.get(tg);
            if (queue!=null) break;
            tg=tg.getParent();
        }
        if (queue!=null) 
        {
            queue.postEvent(event);
            return;
        }
        // No applet queue anywhere in the chain: the event goes into this queue itself, as in a
        // plain EventQueue.
        super.postEvent(event);
    }

    /**
     * Each dispatching thread reads from the queue of its own thread group, so applets do not
     * share an event stream; one that waits for its next event holds no lock of this queue.
     */
    public AWTEvent getNextEvent()
        throws InterruptedException
    {
        EventQueue queue=null;
        ThreadGroup tg=Thread.currentThread().getThreadGroup();
        while (tg!=null)
        {
            queue = (EventQueue)appletQueues.get(tg);
            if (queue!=null) break;
            tg=tg.getParent();
        }
        if (queue!=null) 
        {
            return queue.getNextEvent();
        }
        return super.getNextEvent();
    }

    /**
     * Same group lookup as getNextEvent, holding this instance's monitor while the inner queue is
     * peeked.
     */
    public synchronized AWTEvent peekEvent()
    {
        EventQueue queue=null;  
        ThreadGroup tg=Thread.currentThread().getThreadGroup();
        while (tg!=null)
        {
            queue = (EventQueue)appletQueues.get(tg);
            if (queue!=null) break;
            tg=tg.getParent();
        }
        if (queue!=null) 
            return queue.peekEvent();
        return super.peekEvent();
    }

    public synchronized AWTEvent peekEvent(int i)
    { 
        EventQueue queue=null;  
        ThreadGroup tg=Thread.currentThread().getThreadGroup();
        while (tg!=null)
        {
            queue = (EventQueue)appletQueues.get(tg);

            if (queue!=null) break;

            tg=tg.getParent();
        }
        if (queue!=null) 
            return queue.peekEvent(i);
        return super.peekEvent(i);
    }

}
