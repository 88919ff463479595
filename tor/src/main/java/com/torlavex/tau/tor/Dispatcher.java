package com.torlavex.tau.tor;

import com.torlavex.tau.tor.os.Semaphore;
import com.torlavex.tau.tor.os.Time;
import com.torlavex.tau.tor.os.thread.Behaviour;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * The Dispatcher is the thread that executes the events queued for its
 * Dispatchable objects, in the order they were queued, and that sends
 * the events of the timers that expire.
 * The events are executed on the dispatcher's thread, and the timers are
 * set and reset there too, by the state machines' transitions.
 *
 */
public class Dispatcher extends Behaviour
{
    /**
     * Construct a new Dispatcher. It starts dispatching when the thread is started.
     */
    public Dispatcher()
    {
        super();
        // A daemon thread does not keep the JVM alive.
        setDaemon(true);
        m_semaphore.init();
    }
    /**
     * The dispatcher loop: sends the events of the expired timers, executes
     * the queued events, and waits for a new event or the next timer expiration.
     * @see com.torlavex.tau.tor.os.thread.Behaviour#execute()
     */
    public int execute()
    {
        while(true)
        {
            // Expired timers go first, so their events are queued before this round's dispatch.
            sendExpiredTimerEvents();
            
            // One event per round, so timers are checked again between any two events.
            Dispatchable receiver = m_ready.poll();
            if(receiver != null)
                dispatch(receiver);
            else if(m_timerQueue.empty())
                m_semaphore.get();
            else
                m_semaphore.get(m_timerQueue.getTime());
        }
    }
    /**
     * Note that an event waits in the queue of a Dispatchable
     * 
     * @param receiver the Dispatchable
     */
    void schedule(Dispatchable receiver)
    {
        m_ready.add(receiver);
        // One put per ready entry, matching the one get the loop makes when m_ready is empty.
        m_semaphore.put();
    }
    /**
     * Move the event of each expired timer to the queue of the timer's owner,
     * where TimerObject.reset can still take it back.
     */
    protected void sendExpiredTimerEvents()
    {
        while(!m_timerQueue.empty() && m_timerQueue.getTime().compareTo(Time.now()) <= 0)
        {
            TimerObject timer = m_timerQueue.get();
            timer.m_timerQueue = null;
            TimerEvent event = timer.event();
            Dispatchable owner = InstanceManager.instance().getExecutorFromId(event.m_receiver);
            // An owner the InstanceManager does not know means the event is dropped.
            if(owner != null)
            {
                owner.m_eventQueue.add(event);
                schedule(owner);
            }
        }
    }
    /**
     * Execute the next event of a Dispatchable
     * 
     * @param receiver the Dispatchable
     */
    protected void dispatch(Dispatchable receiver)
    {
        Event event = receiver.m_eventQueue.poll();
        if(event == null)
            return;					// taken back by TimerObject.reset
        
        if(event instanceof TimerEvent)
        {
            TimerObject timer = ((TimerEvent) event).m_timer;
            // Only if the timer has not been set again since, so a re-armed timer keeps its new
            // event active.
            if(timer.m_timerEvent == event)
                timer.m_timerEvent = null;	// delivered: no longer active
        }
        receiver.execute(event);
    }
    
    protected TimerQueue m_timerQueue = new TimerQueue();
    protected Semaphore m_semaphore = new Semaphore();
    protected Queue<Dispatchable> m_ready = new ConcurrentLinkedQueue<Dispatchable>();
}
