package com.torlavex.tau.tor;

/**
 * An InternalEvent is an event that the runtime sends to itself,
 * for instance to run the initial transition of a state machine.
 * 
 */
public class InternalEvent extends Event
{
}
