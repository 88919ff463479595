package com.torlavex.tau.tor.os.thread;

import com.torlavex.tau.tor.os.Time;

/**
 * This class contains various utility methods that may be used from a thread
 * 
 */
public abstract class Utilities
{
    /**
     * Suspend the calling thread until a specific time
     * @param until
     */	
    public static void suspend(Time until)
    {
        try
        {
            Time now = Time.now();
            // A time already reached or passed returns at once, without sleeping.
            if(now.compareTo(until) >= 0)return;
            Time diff = new Time(until, now);
            // Truncated to whole milliseconds, so the thread may wake up to 1 ms before until.
            long ms = diff.to_ms();
            Thread.sleep(ms);
        }
        catch (InterruptedException ex)
        {
            // Restores the interrupt flag so the caller can see it; the wait ends early.
            Thread.currentThread().interrupt();
        }
    }
    /**
     * returns the thread id of the current thread
     * 
     * @return the thread id of the current thread
     */
    public static long getCurrentThreadId()
    {
        return Thread.currentThread().getId();
    }
}
