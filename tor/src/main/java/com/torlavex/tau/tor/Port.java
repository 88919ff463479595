package com.torlavex.tau.tor;

/**
 * A Port forwards the events sent through it to the receiver connected to it.
 * 
 */
public interface Port
{
    /**
     * Send an event through the port
     * @param event the event to send
     * @return true if the event has been forwarded to a receiver
     */
    public boolean send(Event event);
}
