/*
 * Pairs a String key with an untyped Object value; callers must cast the result of getValue
 * themselves.
 */
package com.alvevo.international.model.event;

public class KeyValueEvent
{
    private String key;

    private Object value;

    public Object getValue()
    {
        return value;
    }

    public String getKey()
    {
        return key;
    }

    public KeyValueEvent(String key, Object value)
    {
        this.key = key;
        this.value = value;
    }
}
