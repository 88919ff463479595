package com.torlavex.tau.tor;

import static org.junit.Assert.*;

import com.torlavex.tau.tor.os.Time;

import org.junit.Before;
import org.junit.Test;

public class TimerObjectTest
{
    private Dispatcher m_dispatcher;
    private Recorder m_recorder;
    
    @Before
    public void setUp()
    {
        Time.setUnit(0.001);
        m_dispatcher = new Dispatcher();
        m_dispatcher.start();
        m_recorder = new Recorder(m_dispatcher);
    }
    
    private static Time in(double ms)
    {
        return new Time(Time.now().to_double() + ms);
    }
    
    @Test
    public void expiredTimerIsDeliveredToItsOwnerOnTheDispatcherThread() throws Exception
    {
        TimerObject timer = new TimerObject(m_recorder);
        TimerEvent event = new TimerEvent();
        timer.set(in(50), event);
        assertTrue(timer.isActive());
        Thread.sleep(300);
        m_recorder.sync();
        assertEquals(event, m_recorder.m_events.get(0));
        assertSame(m_dispatcher, m_recorder.m_threads.get(0));
        assertFalse(timer.isActive());
    }
    
    @Test
    public void resetBeforeExpiryTakesTheTimerOffTheQueue() throws Exception
    {
        TimerObject timer = new TimerObject(m_recorder);
        timer.set(in(100), new TimerEvent());
        timer.reset();
        assertFalse(timer.isActive());
        assertTrue(m_dispatcher.m_timerQueue.empty());
        Thread.sleep(300);
        m_recorder.sync();
        assertEquals(1, m_recorder.m_events.size());		// the sync marker only
    }
    
    @Test
    public void resetAfterExpiryTakesTheEventOffTheOwnersQueue() throws Exception
    {
        final TimerObject timer = new TimerObject(m_recorder);
        final Event first = new Event();
        final boolean[] discarded = new boolean[1];
        // while the dispatcher executes the first event the timer expires;
        // the second event, queued before the timer event, resets the timer
        m_recorder.m_onEvent = new Runnable()
        {
            public void run()
            {
                Event current = m_recorder.m_events.get(m_recorder.m_events.size() - 1);
                if(current == first)
                {
                    timer.set(in(10), new TimerEvent());
                    try { Thread.sleep(100); } catch(InterruptedException e) { }
                }
                else if(current instanceof TimerEvent == false && timer.isActive())
                {
                    discarded[0] = timer.softReset();
                }
            }
        };
        Utilities.sendTo(first, m_recorder);
        Utilities.sendTo(new Event(), m_recorder);
        Thread.sleep(300);
        m_recorder.sync();
        assertTrue(discarded[0]);
        for(Event e : m_recorder.m_events)
            assertFalse(e instanceof TimerEvent);
        assertFalse(timer.isActive());
    }
}
