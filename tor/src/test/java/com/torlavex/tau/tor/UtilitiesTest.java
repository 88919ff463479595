/*
 * Checks Utilities: sendTo delivers events, sent directly or through a Port, to the receiver's
 * classifier behaviour on the dispatcher thread and in sending order. It answers false for a null
 * target, and setTimeUnit scales Time values.
 */
package com.torlavex.tau.tor;

import static org.junit.Assert.*;

import com.torlavex.tau.tor.os.Time;

import org.junit.Test;

public class UtilitiesTest
{
    @Test
    public void sendToQueuesTheEventForTheReceiversClassifierBehaviour() throws Exception
    {
        Dispatcher dispatcher = new Dispatcher();
        dispatcher.start();
        final Recorder recorder = new Recorder(dispatcher);
        Event direct = new Event();
        Event viaPort = new Event();
        // Forwards to the receiver, so both paths end in the same queue.
        Port port = new Port()
        {
            public boolean send(Event event)
            {
                return Utilities.sendTo(event, recorder);
            }
        };
        assertTrue(Utilities.sendTo(direct, recorder));
        assertTrue(Utilities.sendTo(viaPort, port));
        recorder.sync();
        assertSame(direct, recorder.m_events.get(0));
        // Sending order is kept; sync's marker follows at index 2.
        assertSame(viaPort, recorder.m_events.get(1));
        assertSame(dispatcher, recorder.m_threads.get(1));
    }
    
    @Test
    public void sendToANullReceiverOrPortAnswersFalse()
    {
        // The casts pick the EventReceiver and Port overloads of sendTo.
        assertFalse(Utilities.sendTo(new Event(), (EventReceiver) null));
        assertFalse(Utilities.sendTo(new Event(), (Port) null));
    }
    
    @Test
    public void setTimeUnitSetsTheUnitOfTimeValues()
    {
        Utilities.setTimeUnit(0.001);
        // With unit 0.001, 1500 units are 1500 ms; with unit 1, 1.5 units are 1.5 s, also 1500 ms.
        assertEquals(1500, new Time(1500).to_ms());
        Utilities.setTimeUnit(1);
        assertEquals(1500, new Time(1.5).to_ms());
    }
}
