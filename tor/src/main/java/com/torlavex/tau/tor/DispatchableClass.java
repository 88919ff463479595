package com.torlavex.tau.tor;

/**
 * A DispatchableClass is an active class: the events it receives are executed
 * by its classifier behaviour, usually its state machine.
 * 
 */
public abstract class DispatchableClass extends Dispatchable
{
    /**
     * Construct a new DispatchableClass
     * 
     * @param dispatcher the dispatcher that executes the events of this object
     */
    public DispatchableClass(Dispatcher dispatcher)
    {
        super(dispatcher);
    }
    /**
     * Returns the classifier behaviour
     * 
     * @return the behaviour that executes the events of this class
     */
    public abstract EventExecutor getClassifierBehavior();
    /**
     * Execute an event through the classifier behaviour
     * @see com.torlavex.tau.tor.EventExecutor#execute(com.torlavex.tau.tor.Event)
     */
    public EventExecutor.EventAction execute(Event event)
    {
        // Asked on every event, so the behaviour may be created after this constructor, as
        // Counter's machine is a field set after super() returns.
        EventExecutor behavior = getClassifierBehavior();
        if(behavior == null)
            return EventExecutor.EventAction.NotConsumed;
        
        return behavior.execute(event);
    }
}
