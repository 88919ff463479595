package com.torlavex.tau.tor.os.thread;

/**
 * This abstract class Behaviour is a thread containing user defined behaviour.
 * It extends thread thus any submethod interface operating on threads works fine
 * with behaviour also
 * 
 */
public abstract class Behaviour extends Thread
{
    /**
     * Calls the execute method
     * @see java.lang.Thread#run()
     */
    public void run()
    {
        // The result of execute is discarded, since Thread.run returns nothing.
        execute();
    }

    /**
    * this method should be overridden. and is invoked when the behaviour activated.
    * @return an integer indicating the behaviour stopped without behaving unexpected.
    */
    abstract public int execute();
}
