/*
 * Carries one boolean flag, set at construction and read back through isEnabled.
 */
package com.alvevo.international.model.event;

public class ToggleEvent
{
    private boolean enabled;

    public ToggleEvent(boolean enabled)
    {
        this.enabled = enabled;
    }

    public boolean isEnabled()
    {
        return enabled;
    }
}
