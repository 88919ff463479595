package com.torlavex.tau.tor.os;

import java.util.Date;

/**
 * Time is a basic time type.
 * 
 */
public class Time implements Comparable<Time>
{
    /**
     * Construct a new Time
     */
    public Time()
    {
        set(0);
    }
    /**
     * Construct a new Time
     * @param value the time in the current time unit
     */
    public Time(double value)
    {
        set(value);
    }
    /**
     * Construct a new Time
     * @param date the date
     */
    public Time(Date date)
    {
        set(date);
    }
    /**
     * Construct a new time by cloning an existing time
     * @param time te existing time
     */
    public Time(Time time)
    {
        set(time);
    }
    /**
     * Construct a new Time as the difference of two times
     * @param time1
     * @param time2
     */
    public Time(Time time1, Time time2)
    {
        set(time1.to_double() - time2.to_double());
    }
    /**
     * Set the time value in the current time unit
     * @param value
     * @return The curent time object
     */
    public Time set(double value)
    {
        // Converts units to whole milliseconds, truncating toward zero: unit 0.001 and value 1500
        // give 1500 ms; unit 1 and value 2.5 give 2500 ms.
        m_rep = new Date((long) (value*unit*1000));
        return this;
    }

    /**
     * Set the time value from a date
     * @param date The date to set
     * @return The curent time object
     */
    public Time set(Date date)
    {
        // Stores the given Date itself, so set(Time) makes both times share one Date; Time never
        // mutates it, set only replaces it.
        m_rep = date;
        return this;
    }

    /**
     * Set the time value by clonig an existing time
     * @param time the existing time to clone
     * @return The current time object
     */
    public Time set(Time time)
    {
        return set(time.m_rep);
    }

    /**
     * Convert this time to a double
     * @return the time as a double
     */
    public double to_double()
    {
        // Inverse of set(double) against the current unit: 1500 ms reads 1500 with unit 0.001 and
        // 1.5 with unit 1.
        return m_rep.getTime() / 1000.0 / unit;
    }

    /**
     * Convert this time to milliseconds
     * @return the time as milliseconds
     */
    public long to_ms()
    {
        return m_rep.getTime();
    }
    /**
     * Get the current time
     * @return The current time
     */
    public static Time now()
    {
        // Wall-clock time, so changes to the system clock move it.
        return new Time(new Date());
    }
    /**
     * Set the time to the current time
     * @return The current time object
     */
    public Time setNow()
    {
        return set(now());
    }
    /**
     * Set the time to 0
     * @return the current time object
     */
    public Time zero()
    {
        set(0);
        return this;
    }
    /**
     * Set the unit. 
     * @param unit the unit to set
     */
    public static void setUnit(double unit)
    {
        // The unit is static and shared by every Time. Existing times keep their milliseconds, but
        // their to_double() changes with the unit.
        Time.unit = unit;
    }
    /**
     * Compare this time to an existing time
     * @param other The time to compare
     * @return return -1,0,1 depending if this is lesser, equal or greater than other
     */
    public int compareTo(Time other)
    {
        // Compares milliseconds, so the order does not depend on the unit.
        return m_rep.compareTo (other.m_rep);
    }

    protected Date m_rep;
    protected static double unit = 1.0;
}
