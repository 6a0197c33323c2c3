package com.alvevo.international.component.picture.model;

/**
 * The date header of the picture grid.
 */
public class PictureClassify implements IPicture {

    private final long dayMillis;

    public PictureClassify(long dayMillis) {
        this.dayMillis = dayMillis;
    }

    @Override
    public long getLastUpdateAtDay() {
        return dayMillis;
    }
}
