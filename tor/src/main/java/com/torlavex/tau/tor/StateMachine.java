package com.torlavex.tau.tor;

/**
 * StateMachine is the base of the state machines generated from the model.
 * Its top region runs the initial transition and executes the events;
 * the initial transition and the states are the model's own.
 *
 */
public abstract class StateMachine implements EventExecutor
{
    /**
     * Constructor
     * @param dispatchableClass The class the state machine belongs to
     */
    public StateMachine(DispatchableClass dispatchableClass)
    {
        m_dispatchableClass = dispatchableClass;
    }
    /**
     * Execute an event in the top region
     * @see com.torlavex.tau.tor.EventExecutor#execute(com.torlavex.tau.tor.Event)
     */
    public EventExecutor.EventAction execute(Event event)
    {
        // Every event goes to the top region; a subclass that calls super, as CounterMachine does,
        // gets this result first.
        return m_topRegion.execute(event);
    }
    /**
     * This methods executes the initial transition of the state machine
     */
    public abstract void initialTransition();
    /**
     * Returns the class the state machine belongs to
     * @return the class the state machine belongs to
     */
    public DispatchableClass getDispatchableClass()
    {
        return m_dispatchableClass;
    }
    /**
     * Tells if the state machine is a sub state machine, entered from a state of another state machine.
     * A sub state machine overrides this method.
     * @return true if the state machine is a sub state machine
     */
    public boolean isSubStateMachine()
    {
        return false;
    }
    /**
     * Tells if the top region of the state machine has finished
     * @return true if the state machine has finished
     */
    public boolean isFinished()
    {
        // Set only by Region.finish(null), never by leaving through an exit point.
        return m_topRegion.m_finished;
    }
    /**
     * Finish execution of the state machine
     */
    public void finish()
    {
    }
    /**
     * Leave the state machine through an exit point of its top region
     * @param exitPoint The exit point to leave through
     */
    public void leave(ExitPoint exitPoint)
    {
        // Goes straight to the exit point transitions, so isFinished stays false.
        exitPointTransitions(exitPoint);
    }
    /**
     * Perform transitions out of an exit point.
     * @param exitPoint The exit point to handle
     */
    public void exitPointTransitions(ExitPoint exitPoint)
    {
    }
    /**
     * Perform transitions out of an entry point.
     * @param entryPoint The entry point to handle
     */
    public void entryPointTransitions(EntryPoint entryPoint)
    {
    }
    
    protected DispatchableClass m_dispatchableClass;
    /**
     * Built with this during field initialization, before the subclass's constructor body runs, so
     * the region must not use subclass fields while it is constructed.
     */
    protected TopRegion m_topRegion = new TopRegion(this);
}
