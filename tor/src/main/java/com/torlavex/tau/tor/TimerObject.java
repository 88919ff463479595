package com.torlavex.tau.tor;

import com.torlavex.tau.tor.os.Time;

/**
 * The class TimerObject represents a timer.
 * The class provide methods to manipulate the timers. 
 *
 */
public class TimerObject implements Comparable<TimerObject>
{
    /**
     * Construct a new TimerObject
     * 
     * @param dispatchable the owner
     */
    public TimerObject(Dispatchable dispatchable)
    {
        m_owner = dispatchable;
    }
    /**
     * Starts the timer
     * 
     * @param time the time the timer should expire
     * @param event the event that should be sent on timer expiration
     */
    public void set(Time time, TimerEvent event)
    {
        // A running timer is cancelled first, so it never sits in the timer queue twice and the
        // old event is dropped.
        if(isActive())				// if already active
            reset();				// then reset it
        
        // With no dispatcher or no timer queue the timer is left inactive and no event is sent,
        // because the reset above has already cleared it.
        Dispatcher dispatcher = m_owner.m_dispatcher;
        if(dispatcher == null)
            return;
        
        m_timerQueue = dispatcher.m_timerQueue;
        if(m_timerQueue == null)
            return;
        
        event.m_receiver = InstanceManager.instance().getIdFromExecutor(m_owner);
        event.m_timer = this;
        m_t.set(time);
        m_timerEvent = event;
        m_timerQueue.insert(this);
    }
    /**
     * Cancels the timer. 
     * 
     */
    public void reset()
    {
        if(m_timerEvent != null)// if active
            softReset();// then reset it
    }
    /**
     * returns true if the timer is active
     * 
     * @return true if the timer is active
     */
    public boolean isActive()
    {
        return m_timerEvent != null;
    }
    /**
     * returns the timer event
     * 
     * @return the timer event
     */
    public TimerEvent event()
    {
        return m_timerEvent;
    }
    /**
     * Returns true when the timer was taken off the timer queue or its event was removed from the
     * owner's event queue. A timer that is not active returns false and changes nothing.
     */
    protected boolean softReset()
    {
        boolean discard = false;
        
        if(m_timerEvent != null)
        {
            if(m_timerQueue != null)
            {
                m_timerQueue.remove(this);
                discard = true;
            } else
            {
                discard = m_owner.m_eventQueue.remove(m_timerEvent);
            }
            m_timerEvent = null;
        }
        
        return discard;
    }
    
    protected Dispatchable m_owner;
    protected TimerQueue m_timerQueue;
    protected TimerEvent m_timerEvent;
    Time m_t = new Time();
    /**
     * Timers are ordered by expiry time, so the queue can keep the earliest timer first.
     */
    public int compareTo(TimerObject timerObject)
    {
        return m_t.compareTo(timerObject.m_t);
    }
}
