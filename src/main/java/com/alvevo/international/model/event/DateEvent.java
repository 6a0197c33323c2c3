/*
 * Wraps a single Date, set once in the constructor.
 */
package com.alvevo.international.model.event;

import java.util.Date;

public class DateEvent
{
    private Date date;

    public DateEvent(Date date)
    {
        this.date = date;
    }
}
