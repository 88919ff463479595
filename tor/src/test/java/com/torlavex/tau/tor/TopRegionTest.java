/*
 * Checks TopRegion through the Recorder's machine. The initial transition runs on the dispatcher
 * when the machine is the classifier behaviour, and at once otherwise. Finishing without an exit
 * point finishes the machine, calling its finish unless it is a sub state machine. Exit and entry
 * points reach the machine's handlers.
 */
package com.torlavex.tau.tor;

import static org.junit.Assert.*;

import java.util.Arrays;

import org.junit.Test;

public class TopRegionTest
{
    @Test
    public void initialTransitionOfTheClassifierBehaviourIsQueuedForTheDispatcher() throws Exception
    {
        Dispatcher dispatcher = new Dispatcher();
        // Naming the thread lets the log entry show that the dispatcher ran the transition.
        dispatcher.setName("dispatcher");
        dispatcher.start();
        Recorder recorder = new Recorder(dispatcher);
        recorder.m_machine.m_topRegion.callInitialTransition();
        recorder.sync();
        assertEquals(Arrays.asList("initial on dispatcher"), recorder.m_log);
        // The one recorded event is sync's marker.
        assertEquals(1, recorder.m_events.size());		// RunInitialTransition was consumed by the top region
    }
    
    @Test
    public void initialTransitionOfAnotherBehaviourRunsAtOnce()
    {
        // No dispatcher is needed; nothing is queued when the behaviour is not the machine.
        Recorder recorder = new Recorder(null);
        recorder.m_behavior = null;
        recorder.m_machine.m_topRegion.callInitialTransition();
        assertEquals(Arrays.asList("initial on " + Thread.currentThread().getName()), recorder.m_log);
    }
    
    @Test
    public void finishingTheTopRegionFinishesTheMachineUnlessItIsASubStateMachine()
    {
        Recorder recorder = new Recorder(null);
        recorder.m_machine.m_topRegion.finish(null);
        assertTrue(recorder.m_machine.isFinished());
        assertEquals(Arrays.asList("finish"), recorder.m_log);
        
        Recorder sub = new Recorder(null);
        sub.m_sub = true;
        sub.m_machine.m_topRegion.finish(null);
        assertTrue(sub.m_machine.isFinished());
        // Only the non-sub machine logs finish, though both count as finished.
        assertTrue(sub.m_log.isEmpty());
    }
    
    @Test
    public void exitAndEntryPointsAreForwardedToTheMachine()
    {
        Recorder recorder = new Recorder(null);
        TopRegion top = recorder.m_machine.m_topRegion;
        top.finish(new ExitPoint(top));				// leaves the machine
        top.exitPointTransitions(new ExitPoint(null));
        top.entryPointTransitions(new EntryPoint());
        assertEquals(Arrays.asList("exit", "exit", "entry"), recorder.m_log);
        // Leaving through an exit point does not mark the machine finished.
        assertFalse(recorder.m_machine.isFinished());
    }
}
