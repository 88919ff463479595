package com.torlavex.tau.tor;

import com.torlavex.tau.tor.os.Time;

/**
 * This class contains utility functions supporting simulation.
 * 
 */
public abstract class Utilities
{
    /**
     * Send an event to a receiver.
     * @param event The event to send
     * @param receiver The receiver destination of the event
     * @return The event has been succesfully forwarded to the receiver
     */
    public static boolean sendTo(Event event, EventReceiver receiver)
    {
        // A null receiver is not an error. The send simply reports false.
        if(receiver == null)
            return false;
        
        return receiver.receive(event);
    }
    
    /**
     * Send an event to a receiver using the specified port.
     * @param event the event to send
     * @param port the port to use
     * @return the event has been succesfully forwarded to the receiver
     */
    public static boolean sendTo(Event event, Port port)
    {
        if(port == null)
            return false;
        
        return port.send(event);
    }
    
    /**
     * Set the unit to use for time value.  (Default s)
     * @param unit Unit (1 - s, 0.001 - ms, 0.000001 - us)
     */
    public static void setTimeUnit(double unit)
    {   		
        // The unit is in seconds. For example, 0.001 makes time values count in milliseconds.
        Time.setUnit(unit);
    }
}
