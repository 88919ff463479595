package com.torlavex.tau.tor.os;

/**
 * The return value from semaphore object methods.
 *
 */
public enum Status
{
    /**
     * no error
     */
    StatusOK,	
    /**
     * an unexpected error occured
     */
    StatusFAIL,
    /**
     * the operation did not succeed before the time out was reached
     */
    StatusTIMEOUT
}
