/*
 * Keeps active timers ordered by expiry time in a priority queue and caches the earliest expiry in
 * m_t, which is set to zero whenever the queue is empty. The insert, remove and get methods each
 * refresh that cache, and insert and remove also set or clear the timer's link back to this queue.
 */
package com.torlavex.tau.tor;

import com.torlavex.tau.tor.os.Time;

import java.util.PriorityQueue;

/**
 * The class TimerQueue handles a queue of timers currently active.
 * 
 */
public class TimerQueue
{
    /**
     * Remove all timers
     */
    void clear()
    {   
        TimerObject timer = get();
        
        while (timer != null)
        {
            // The polled timer still points at this queue, so reset calls remove, which finds
            // nothing left to remove but clears that link and the timer's event.
            timer.reset();
            timer = get();
        }
        
        m_t.zero();
    }
    
    void insert(TimerObject timer)
    {
        if(timer == null) return;
        timer.m_timerQueue = this;
        m_list.add(timer);
        m_t.set(m_list.peek().m_t);
    }
    
    void remove(TimerObject timerObject)
    {
        m_list.remove(timerObject);
        timerObject.m_timerQueue = null;
        if(m_list.isEmpty() == false)
        {
            m_t.set(m_list.peek().m_t);
        }
        else
        {
            m_t.zero();
        }
    }
    
    TimerObject get()
    {
        if(m_list.isEmpty())
            return null;
        
        TimerObject timer = m_list.poll();
        
        if(m_list.isEmpty() == false)
        {
            m_t.set(m_list.peek().m_t);
            
        }
        else
        {
            m_t.zero();
        }
        
        return timer;
    }
    
    Time getTime()
    {
        return m_t;
    }
    
    boolean empty()
    {
        return m_list.isEmpty();
    }
    
    protected PriorityQueue<TimerObject>m_list = new PriorityQueue<TimerObject>();
    protected Time m_t = new Time();
}
