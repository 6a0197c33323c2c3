package com.alvevo.international.component.picture.model;

/**
 * An item of the picture grid: a date header or a media item, grouped by day.
 */
public interface IPicture {

    /** The start of the item's day, in ms. */
    long getLastUpdateAtDay();
}
