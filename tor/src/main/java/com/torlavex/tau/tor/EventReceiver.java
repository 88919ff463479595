package com.torlavex.tau.tor;

/**
 * An EventReceiver accepts events sent to it.
 * 
 */
public interface EventReceiver
{
    /**
     * Receive an event
     * @param event the event received
     * @return true if the event has been accepted
     */
    public boolean receive(Event event);
}
