package com.torlavex.tau.tor;

/**
 * TopRegion implements the top region of orthogonal state machine.
 * It adds handling of the initial transition.
 *
 */
public final class TopRegion extends Region
{
    /**
     * Internal event to run the initial transition
     */
    public static class RunInitialTransition extends InternalEvent
    {
        public static boolean isTypeOf(Event event)
        {
          return event instanceof RunInitialTransition;
        }
    }
    /**
     * Constructor
     * @param owner The surrounding state machine
     */
    public TopRegion(StateMachine owner)
    {
        // The Region base gets no owner here. The surrounding state machine is kept in m_sm
        // instead.
        super(null);
        m_sm = owner;
    }
    /**
     * Add handling of the RunInitialTransition internal event
     * @see com.torlavex.tau.tor.Region#execute(com.torlavex.tau.tor.Event)
     */
    public EventExecutor.EventAction execute(Event event)
    {
        // The queued initial transition event is consumed here and never reaches the normal region
        // handling.
        if (RunInitialTransition.isTypeOf(event))
        {
            initialTransition();
            return EventExecutor.EventAction.Consumed;
        }
        return super.execute(event);
    }
    /**
     * This methods executes the initial transition
     */
    public void initialTransition()
    {
        if(m_sm != null)
            m_sm.initialTransition();
    }
    /**
     * Returns the surrounding state machine
     * @return the surrounding state machine
     */
    public StateMachine getStateMachine()
    {
        return m_sm;
    }
    /**
     * Execute the initial transitions
     */
    public void callInitialTransition()
    {
        StateMachine sm = this.getStateMachine();
        if(sm != null)
        {
            DispatchableClass dclass = sm.getDispatchableClass();
            if(dclass != null)
            {
                // When the machine is the classifier behaviour, its initial transition is not run
                // now. It is queued as an event to the class and runs later when execute() gets
                // it. In every other case, including missing machine or class, the Region
                // behaviour runs it directly.
                if(dclass.getClassifierBehavior() == sm)
                {
                    // If the state machine is the classifier behavior, add event to the queue
                    RunInitialTransition event = new RunInitialTransition();
                    Utilities.sendTo(event, dclass);
                }
                else
                {
                    super.callInitialTransition();
                }
            }
            else
            {
                super.callInitialTransition();
            }
        }
        else
        {
            super.callInitialTransition();
        }
    }
    /**
     * Finish execution
     * @param exitPoint The exit point we want to leave the state machine. If this is null we want to just finish the state machine
     */
    public void finish(ExitPoint exitPoint)
    {
        // An exit point owned by this region leaves the state machine through it. Otherwise the
        // region is marked finished, and only a machine that is not a sub state machine is
        // finished, once it reports itself finished.
        if(exitPoint != null && exitPoint.m_owner == this)
        {
            StateMachine sm = this.getStateMachine();
            if(sm != null)
                sm.leave(exitPoint);
        }
        else
        {
            m_finished = true;
            StateMachine sm = this.getStateMachine();
            if(sm != null)
            {
                if(sm.isSubStateMachine() == false && sm.isFinished())
                    sm.finish();
            }
        }
    }
    /**
     * Perform transitions out of an exit point.
     * Forwards the request to the surrounding state machine
     * @param exitPoint The exit point to handle
     */
    public void exitPointTransitions(ExitPoint exitPoint)
    {
        StateMachine sm = this.getStateMachine();
        if(sm != null)
            sm.exitPointTransitions(exitPoint);
    }
    /**
     * Perform transitions out of an entry point.
     * Forwards the request to the surrounding state machine
     * @param entryPoint The entry point to handle
     */
    public void entryPointTransitions(EntryPoint entryPoint)
    {
        StateMachine sm = this.getStateMachine();
        if(sm != null)
            sm.entryPointTransitions(entryPoint);
    }
    
    protected StateMachine m_sm;
}
