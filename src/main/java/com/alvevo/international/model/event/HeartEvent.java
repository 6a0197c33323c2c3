/*
 * Bundles a heart state, a count, a uid string and a tag. All four are set once in the constructor
 * and read through getters.
 */
package com.alvevo.international.model.event;

public class HeartEvent
{
    private int heartState;

    private int count;

    /**
     * The empty default is always overwritten by the constructor, so uid holds whatever the caller
     * passed, null included.
     */
    private String uid = "";

    private String tag;

    public HeartEvent(int heartState,int count, String uid, String tag)
    {
        this.heartState = heartState;
        this.count = count;
        this.uid = uid;
        this.tag = tag;
    }

    public String getTag()
    {
        return tag;
    }

    public int getHeartState()
    {
        return heartState;
    }

    public String getUid()
    {
        return uid;
    }

    public int getCount()
    {
        return count;
    }

    /**
     * Lists heartState, uid and tag, but leaves out count.
     */
    @Override
    public String toString()
    {
        return "HeartEvent{" +
                "heartState=" + heartState +
                ", uid='" + uid + '\'' +
                ", tag='" + tag + '\'' +
                '}';
    }
}
