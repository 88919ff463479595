package com.torlavex.tau.tor;

/**
 * The class Event is the base of every event (signal) that is sent to an
 * EventReceiver and executed by its classifier behaviour.
 * 
 */
public class Event
{
}
