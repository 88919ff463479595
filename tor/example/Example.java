import com.torlavex.tau.tor.DispatchableClass;
import com.torlavex.tau.tor.Dispatcher;
import com.torlavex.tau.tor.Event;
import com.torlavex.tau.tor.EventExecutor;
import com.torlavex.tau.tor.StateMachine;
import com.torlavex.tau.tor.TimerEvent;
import com.torlavex.tau.tor.TimerObject;
import com.torlavex.tau.tor.Utilities;
import com.torlavex.tau.tor.os.Time;

import java.util.concurrent.CountDownLatch;

/**
 * TOR example: plays the part of the code Tau generates for an active class
 * whose state machine arms a timer, counts three timer events, sends itself
 * a Stop event and then finishes.
 * Run: java -cp tor/target/tor.jar tor/example/Example.java
 */
public class Example
{
    public static void main(String[] args) throws InterruptedException
    {
        Utilities.setTimeUnit(0.001);			// Time values in ms
        Dispatcher dispatcher = new Dispatcher();
        dispatcher.start();
        Counter counter = new Counter(dispatcher);
        // Called from main; the thread name the initial transition prints shows where it ran.
        counter.m_machine.start();
        // The dispatcher is a daemon thread, so main must wait here or the JVM would exit before
        // the ticks.
        counter.m_done.await();
    }
}

/**
 * The Stop signal
 */
class Stop extends Event
{
}

/**
 * An active class counting the ticks of its timer
 */
class Counter extends DispatchableClass
{
    Counter(Dispatcher dispatcher)
    {
        super(dispatcher);
    }
    public EventExecutor getClassifierBehavior()
    {
        return m_machine;
    }
    
    CounterMachine m_machine = new CounterMachine(this);
    CountDownLatch m_done = new CountDownLatch(1);
}

/**
 * The state machine of Counter
 */
class CounterMachine extends StateMachine
{
    CounterMachine(Counter counter)
    {
        super(counter);
        m_counter = counter;
        m_timer = new TimerObject(counter);
    }
    void start()
    {
        m_topRegion.callInitialTransition();
    }
    public void initialTransition()
    {
        System.out.println("initial transition on " + Thread.currentThread().getName() + ": timer set");
        // Expires 100 time units from now, which is 100 ms with the unit set in main.
        m_timer.set(new Time(Time.now().to_double() + 100), new TimerEvent());
    }
    public EventExecutor.EventAction execute(Event event)
    {
        // The top region sees the event first, and only what it leaves is handled here.
        if(super.execute(event) == EventExecutor.EventAction.Consumed)
            return EventExecutor.EventAction.Consumed;
        if(event instanceof TimerEvent)
        {
            m_ticks++;
            System.out.println("timer event " + m_ticks + ", timer active: " + m_timer.isActive());
            // Ticks 1 and 2 re-arm the timer and the third sends Stop, so Stop comes about 300 ms
            // after the start.
            if(m_ticks < 3)
                m_timer.set(new Time(Time.now().to_double() + 100), new TimerEvent());
            else
                Utilities.sendTo(new Stop(), m_counter);
            return EventExecutor.EventAction.Consumed;
        }
        if(event instanceof Stop)
        {
            System.out.println("Stop event: top region finishes");
            // null finishes the region itself instead of leaving through an exit point.
            m_topRegion.finish(null);
            return EventExecutor.EventAction.Consumed;
        }
        return EventExecutor.EventAction.NotConsumed;
    }
    public void finish()
    {
        System.out.println("state machine finished");
        // Releases main, which then returns.
        m_counter.m_done.countDown();
    }
    
    Counter m_counter;
    TimerObject m_timer;
    int m_ticks = 0;
}
