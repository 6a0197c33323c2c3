/*
 * An event type with no fields; instances carry no data.
 */
package com.alvevo.international.model.event;

public class EmptyEvent
{
    public EmptyEvent()
    {

    }
}
