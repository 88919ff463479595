package com.torlavex.tau.tor;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * The class InstanceManager gives each Dispatchable an id, by which it
 * can be found again, for instance when its timer expires.
 * 
 */
public class InstanceManager
{
    /**
     * Returns the instance manager
     * 
     * @return the only instance of the class
     */
    public static synchronized InstanceManager instance()
    {
        // Synchronized, so threads racing on the first call still get one instance.
        if(m_instance == null)
            m_instance = new InstanceManager();
        
        return m_instance;
    }
    /**
     * Returns the id of a Dispatchable, giving it one the first time
     * 
     * @param executor the Dispatchable
     * @return the id of the Dispatchable
     */
    public synchronized int getIdFromExecutor(Dispatchable executor)
    {
        Integer id = m_ids.get(executor);
        if(id == null)
        {
            // Ids are given in order 0, 1, 2…, so an id is the index in m_executors; this class
            // never removes an entry.
            id = m_executors.size();
            m_executors.add(executor);
            m_ids.put(executor, id);
        }
        return id;
    }
    /**
     * Returns the Dispatchable with an id
     * 
     * @param id the id
     * @return the Dispatchable, or null if no Dispatchable has that id
     */
    public synchronized Dispatchable getExecutorFromId(int id)
    {
        // A negative or unknown id gives null.
        if(id < 0 || id >= m_executors.size())
            return null;
        
        return m_executors.get(id);
    }
    
    private static InstanceManager m_instance;
    protected List<Dispatchable> m_executors = new ArrayList<Dispatchable>();
    /**
     * Identity map: two Dispatchables that are equal() still get distinct ids.
     */
    protected Map<Dispatchable, Integer> m_ids = new IdentityHashMap<Dispatchable, Integer>();
}
