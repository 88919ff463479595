/*
 * Unit tests for the semaphore, the time value and a thread behaviour. Each test calls
 * Time.setUnit first because the scale is shared static state and all later Time arithmetic
 * depends on it: 0.001 makes a unit one millisecond, 1 makes it one second.
 */
package com.torlavex.tau.tor.os;

import static org.junit.Assert.*;

import com.torlavex.tau.tor.os.thread.Behaviour;
import com.torlavex.tau.tor.os.thread.Utilities;

import org.junit.Test;

public class OsTest
{
    @Test
    public void semaphoreGetTakesWhatPutGaveAndTimesOutOtherwise()
    {
        Time.setUnit(0.001);
        Semaphore semaphore = new Semaphore();
        assertEquals(Status.StatusOK, semaphore.init());
        semaphore.put();
        assertEquals(Status.StatusOK, semaphore.get());
        semaphore.put();
        // At unit 0.001 the deadline is now plus 1000, one second ahead. A token was just put, so
        // this get should return at once.
        assertEquals(Status.StatusOK, semaphore.get(new Time(Time.now().to_double() + 1000)));
        
        Time start = Time.now();
        // Both tokens have been taken, so this get blocks until the deadline 100 units ahead and
        // then times out.
        assertEquals(Status.StatusTIMEOUT, semaphore.get(new Time(start.to_double() + 100)));
        assertTrue(new Time(Time.now(), start).to_ms() >= 90);		// it waited (Time truncates to the ms)
        assertEquals(Status.StatusTIMEOUT, semaphore.get(new Time(start.to_double() - 100)));	// already passed
    }
    
    @Test
    public void timeCountsInItsUnitAndSubtracts()
    {
        Time.setUnit(1);
        Time a = new Time(2.5);
        Time b = new Time(1);
        // The two-argument constructor gives a minus b: 2.5 − 1 = 1.5 units, which is 1500 ms at
        // unit 1.
        assertEquals(1.5, new Time(a, b).to_double(), 1e-9);
        assertEquals(1500, new Time(a, b).to_ms());
        assertTrue(a.compareTo(b) > 0);
        assertTrue(Math.abs(Time.now().to_ms() - System.currentTimeMillis()) < 1000);
    }
    
    @Test
    public void behaviourRunsExecuteOnItsThreadAndSuspendWaitsUntilTheTime() throws Exception
    {
        Time.setUnit(0.001);
        // One-element arrays let the anonymous execute store results that the test thread reads
        // after the join.
        final long[] ids = new long[1];
        final Time[] woke = new Time[1];
        final Time until = new Time(Time.now().to_double() + 100);
        Behaviour behaviour = new Behaviour()
        {
            public int execute()
            {
                ids[0] = Utilities.getCurrentThreadId();
                Utilities.suspend(until);
                woke[0] = Time.now();
                return 0;
            }
        };
        behaviour.start();
        behaviour.join(2000);
        assertEquals(behaviour.getId(), ids[0]);
        assertNotEquals(Utilities.getCurrentThreadId(), ids[0]);
        assertTrue(new Time(woke[0], until).to_ms() > -10);	// Time truncates to the ms
    }
}
