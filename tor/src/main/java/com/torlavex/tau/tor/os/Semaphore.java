/*
 * Wraps a java.util.concurrent.Semaphore behind put and get calls that report a Status; init must
 * run before put or get, and destroy drops the wrapped semaphore.
 */
package com.torlavex.tau.tor.os;

import java.util.concurrent.TimeUnit;

public class Semaphore
{
    public Status init(int value)
    {
        m_rep = new java.util.concurrent.Semaphore(value);
        return Status.StatusOK;
    }
    
    public Status init()
    {
        return init(0);
    }
    
    public Status destroy()
    {
        m_rep = null;
        return Status.StatusOK;
    }
    
    public Status put()
    {
        m_rep.release();
        return Status.StatusOK;
    }
    
    public Status get()
    {
        m_rep.acquireUninterruptibly();
        return Status.StatusOK;
    }
    
    public Status get(Time timeOut)
    {
        // timeOut is an absolute time; if it has already passed, the wait stays zero and
        // tryAcquire succeeds only when a permit is free now, while a timeOut 2.5 s after now
        // gives a 2500 ms wait with unit 1.
        long timeOutMs = 0;
        
        Time currentTime = Time.now();
        if(timeOut.compareTo(currentTime) > 0)
        {   
            Time diff = new Time(timeOut, currentTime);
            timeOutMs = diff.to_ms();
        }
        
        try
        {
            if(!m_rep.tryAcquire(timeOutMs, TimeUnit.MILLISECONDS))
            {
                return Status.StatusTIMEOUT;
            }
        }
        catch(InterruptedException e)
        {
            return Status.StatusFAIL;
        }
        
        return Status.StatusOK;
    }
    
    private java.util.concurrent.Semaphore m_rep;
}
