package com.torlavex.tau.tor;

/**
 * An ExitPoint is a pseudo state through which a region or a state machine is left.
 * 
 */
public class ExitPoint
{
    /**
     * Construct a new ExitPoint
     * @param owner the region the exit point belongs to
     */
    public ExitPoint(Region owner)
    {
        m_owner = owner;
    }
    
    /**
     * Only kept here; ExitPoint has no behaviour of its own.
     */
    protected Region m_owner;
}
