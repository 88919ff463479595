/*
 * Checks TimerObject against a running Dispatcher, with a Recorder as the timer's owner. Time
 * values are in milliseconds. Each test starts its own dispatcher, a daemon thread, so it does not
 * keep the JVM alive. Timers are set and reset through actions executed on the dispatcher thread,
 * and results are read only after Recorder.sync.
 */
package com.torlavex.tau.tor;

import static org.junit.Assert.*;

import com.torlavex.tau.tor.os.Time;

import org.junit.Before;
import org.junit.Test;

/**
 * Timers are set and reset on the dispatcher's thread, as the generated code does in its transitions.
 */
public class TimerObjectTest
{
    private Dispatcher m_dispatcher;
    private Recorder m_recorder;
    private TimerObject m_timer;
    
    @Before
    public void setUp()
    {
        Time.setUnit(0.001);
        m_dispatcher = new Dispatcher();
        m_dispatcher.start();
        m_recorder = new Recorder(m_dispatcher);
        m_timer = new TimerObject(m_recorder);
    }
    
    /**
     * The expiry time is computed when the action runs on the dispatcher, not when the Runnable is
     * built.
     */
    private Runnable set(final double ms, final TimerEvent event)
    {
        return new Runnable()
        {
            public void run()
            {
                m_timer.set(new Time(Time.now().to_double() + ms), event);
            }
        };
    }
    
    private int timerEvents()
    {
        int count = 0;
        for(Event e : m_recorder.m_events)
            if(e instanceof TimerEvent)
                count++;
        return count;
    }
    
    @Test
    public void expiredTimerIsDeliveredToItsOwnerOnTheDispatcherThread() throws Exception
    {
        TimerEvent event = new TimerEvent();
        m_recorder.runOnDispatcher(set(50, event));
        assertTrue(m_timer.isActive());
        Thread.sleep(300);
        m_recorder.sync();
        // Recorded order is the setting event, its sync marker, then the timer event, so a
        // positive index shows the timer event came after the set.
        int delivered = m_recorder.m_events.indexOf(event);
        assertTrue(delivered > 0);
        assertSame(m_dispatcher, m_recorder.m_threads.get(delivered));
        // Dispatcher.dispatch clears the timer's event on delivery, so the timer reads as
        // inactive.
        assertFalse(m_timer.isActive());
    }
    
    @Test
    public void resetBeforeExpiryTakesTheTimerOffTheQueue() throws Exception
    {
        m_recorder.runOnDispatcher(set(100, new TimerEvent()));
        m_recorder.runOnDispatcher(new Runnable()
        {
            public void run()
            {
                m_timer.reset();
            }
        });
        // The reset ran about 100 ms before expiry, so the timer must already be off the
        // dispatcher's queue.
        assertFalse(m_timer.isActive());
        assertTrue(m_dispatcher.m_timerQueue.empty());
        Thread.sleep(300);
        m_recorder.sync();
        assertEquals(0, timerEvents());
    }
    
    @Test
    public void resetAfterExpiryTakesTheEventOffTheOwnersQueue() throws Exception
    {
        // while the dispatcher executes the first event the timer expires;
        // the second event, queued before the timer event, resets the timer
        final boolean[] discarded = new boolean[1];
        Event first = new Event();
        Event second = new Event();
        final Runnable set = set(10, new TimerEvent());
        m_recorder.m_actions.put(first, new Runnable()
        {
            public void run()
            {
                set.run();
                try { Thread.sleep(100); } catch(InterruptedException e) { }
            }
        });
        m_recorder.m_actions.put(second, new Runnable()
        {
            public void run()
            {
                discarded[0] = m_timer.softReset();
            }
        });
        // Both events are queued before first runs. The 10 ms timer expires during first's 100 ms
        // sleep, so its event is queued behind second, which takes it back.
        Utilities.sendTo(first, m_recorder);
        Utilities.sendTo(second, m_recorder);
        Thread.sleep(300);
        m_recorder.sync();
        assertTrue(discarded[0]);
        assertEquals(0, timerEvents());
        assertFalse(m_timer.isActive());
    }
    
    @Test
    public void clearingATimerQueueThatNeverHadATimerLeavesItEmpty()
    {
        TimerQueue queue = new TimerQueue();
        queue.clear();
        assertTrue(queue.empty());
    }
}
