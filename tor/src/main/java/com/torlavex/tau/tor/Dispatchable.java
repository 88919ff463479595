package com.torlavex.tau.tor;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * A Dispatchable is an object with its own event queue, whose events
 * are executed by a Dispatcher on the dispatcher's thread.
 * 
 */
public abstract class Dispatchable implements EventReceiver, EventExecutor
{
    /**
     * Construct a new Dispatchable
     * 
     * @param dispatcher the dispatcher that executes the events of this object
     */
    public Dispatchable(Dispatcher dispatcher)
    {
        m_dispatcher = dispatcher;
    }
    /**
     * Queue an event for execution by the dispatcher
     * @see com.torlavex.tau.tor.EventReceiver#receive(com.torlavex.tau.tor.Event)
     */
    public boolean receive(Event event)
    {
        // Without a dispatcher nothing would ever run the event, so it is refused.
        if(m_dispatcher == null)
            return false;
        
        // Queued before scheduling, since each schedule lets the dispatcher poll this queue once;
        // each event added here gets one ready entry.
        m_eventQueue.add(event);
        m_dispatcher.schedule(this);
        return true;
    }
    
    protected Dispatcher m_dispatcher;
    protected Queue<Event> m_eventQueue = new ConcurrentLinkedQueue<Event>();
}
