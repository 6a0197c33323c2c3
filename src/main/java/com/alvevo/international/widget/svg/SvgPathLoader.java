package com.alvevo.international.widget.svg;

/**
 * Path data for the pull-to-refresh outline.
 */
public class SvgPathLoader {

    private SvgPathLoader() {
    }

    /** Three circles and two bars in a 151 x 35 box. */
    public static final String[] pathDataA = {
            "M17.5,2.5 A15,15 0 1,1 17.49,2.5 Z",
            "M75.5,2.5 A15,15 0 1,1 75.49,2.5 Z",
            "M133.5,2.5 A15,15 0 1,1 133.49,2.5 Z",
            "M38,16 L55,16 L55,19 L38,19 Z",
            "M96,16 L113,16 L113,19 L96,19 Z",
    };
}
