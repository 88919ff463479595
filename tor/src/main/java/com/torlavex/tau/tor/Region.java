package com.torlavex.tau.tor;

/**
 * Region is a region of a state machine or of a composite state.
 * The states and transitions of the region are the model's own:
 * the generated code overrides the methods of this class.
 *
 */
public class Region implements EventExecutor
{
    /**
     * Constructor
     * @param owner The region surrounding this region, null for a top region
     */
    public Region(Region owner)
    {
        m_owner = owner;
    }
    /**
     * Execute an event in the active state of the region.
     * A region without states consumes no event.
     * @see com.torlavex.tau.tor.EventExecutor#execute(com.torlavex.tau.tor.Event)
     */
    public EventExecutor.EventAction execute(Event event)
    {
        return EventExecutor.EventAction.NotConsumed;
    }
    /**
     * This methods executes the initial transition
     */
    public void initialTransition()
    {
    }
    /**
     * Execute the initial transition at once
     */
    public void callInitialTransition()
    {
        // Runs on the caller's thread at once, not through an event queue.
        initialTransition();
    }
    /**
     * Finish execution of the region
     * @param exitPoint The exit point the region is left through, null when the region just finishes
     */
    public void finish(ExitPoint exitPoint)
    {
        // With an exit point, its transitions run and the region is not marked finished; with null
        // the region only marks itself finished.
        if(exitPoint != null)
            exitPointTransitions(exitPoint);
        else
            m_finished = true;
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
    
    protected Region m_owner;
    /**
     * Read by StateMachine.isFinished for the top region.
     */
    protected boolean m_finished = false;
}
