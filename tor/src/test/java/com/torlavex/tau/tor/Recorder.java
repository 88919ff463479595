/*
 * Active class for tests whose classifier behaviour is an inner state machine. For each event its
 * top region does not consume, the machine records the event and the executing thread, then runs
 * any action registered for that event. It also logs initial transition, finish, exit and entry
 * calls. Tests use runOnDispatcher to run code on the dispatcher thread and sync to wait for it;
 * the concurrent collections let the test thread read what the dispatcher thread writes.
 */
package com.torlavex.tau.tor;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Test helper: an active class whose state machine records what it executes, and on which thread.
 */
class Recorder extends DispatchableClass
{
    Recorder(Dispatcher dispatcher)
    {
        super(dispatcher);
    }
    public EventExecutor getClassifierBehavior()
    {
        return m_behavior;
    }
    /** Has the dispatcher run an action when it executes an event of its own, and waits until it has. */
    void runOnDispatcher(Runnable action) throws InterruptedException
    {
        // A fresh event per call: Event does not override equals or hashCode, so the map matches
        // this instance only.
        Event event = new Event();
        m_actions.put(event, action);
        Utilities.sendTo(event, this);
        // The action ran before the marker, so on return it has finished unless sync timed out.
        sync();
    }
    /** Waits until the dispatcher has executed everything queued before this call. */
    void sync() throws InterruptedException
    {
        Event marker = new Event();
        Utilities.sendTo(marker, this);
        // Polls at most 200 times, 10 ms apart (about 2 s), then returns without failing, so a
        // timeout shows up later as a failed assertion.
        for(int i = 0; i < 200 && !m_events.contains(marker); i++)
            Thread.sleep(10);
    }
    
    class Machine extends StateMachine
    {
        Machine()
        {
            super(Recorder.this);
        }
        public void initialTransition()
        {
            m_log.add("initial on " + Thread.currentThread().getName());
        }
        public EventExecutor.EventAction execute(Event event)
        {
            // Events the top region consumes are not recorded and run no action.
            if(super.execute(event) == EventExecutor.EventAction.Consumed)
                return EventExecutor.EventAction.Consumed;
            m_events.add(event);
            m_threads.add(Thread.currentThread());
            Runnable action = m_actions.get(event);
            if(action != null)
                action.run();
            return EventExecutor.EventAction.Consumed;
        }
        public boolean isSubStateMachine()
        {
            return m_sub;
        }
        public void finish()
        {
            m_log.add("finish");
        }
        public void exitPointTransitions(ExitPoint exitPoint)
        {
            m_log.add("exit");
        }
        public void entryPointTransitions(EntryPoint entryPoint)
        {
            m_log.add("entry");
        }
    }
    
    Machine m_machine = new Machine();
    /**
     * Tests may replace this, for instance with null, so the machine stops being the classifier
     * behaviour.
     */
    EventExecutor m_behavior = m_machine;
    boolean m_sub = false;
    Map<Event, Runnable> m_actions = new ConcurrentHashMap<Event, Runnable>();
    List<Event> m_events = new CopyOnWriteArrayList<Event>();
    List<Thread> m_threads = new CopyOnWriteArrayList<Thread>();
    List<String> m_log = new CopyOnWriteArrayList<String>();
}
