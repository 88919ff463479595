package com.torlavex.tau.tor;

/**
 * The class TimerEvent is the event sent to the owner of a timer when the timer expires.
 * 
 */
public class TimerEvent extends Event
{
    /**
     * The id of the receiver, given by the InstanceManager
     */
    protected int m_receiver;
    /**
     * The timer that sends this event
     */
    protected TimerObject m_timer;
}
