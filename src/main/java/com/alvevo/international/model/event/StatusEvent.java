/*
 * Holds an int state; isActive is true only when the state equals 1, and any other value counts as
 * inactive.
 */
package com.alvevo.international.model.event;

public class StatusEvent
{
    private int state;

    public StatusEvent(int state)
    {
        this.state = state;
    }

    public boolean isActive()
    {
        return state ==  1;
    }
}
