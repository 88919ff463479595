package com.torlavex.tau.tor;

/**
 * An EventExecutor executes events, for instance a state machine or one of its regions.
 * 
 */
public interface EventExecutor
{
    /**
     * What the execution of an event did with the event
     */
    public enum EventAction
    {
        /**
         * the event triggered a transition or an action
         */
        Consumed,
        /**
         * the event was not used and is discarded
         */
        NotConsumed
    }
    /**
     * Execute an event
     * @param event the event to execute
     * @return what was done with the event
     */
    public EventAction execute(Event event);
}
