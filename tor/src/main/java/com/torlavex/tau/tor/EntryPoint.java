package com.torlavex.tau.tor;

/**
 * An EntryPoint is a pseudo state through which a state machine is entered.
 * 
 */
public class EntryPoint
{
}
