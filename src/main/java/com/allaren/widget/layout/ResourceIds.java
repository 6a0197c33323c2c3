/*
 * Holds a styleable attribute array and each attribute's index within it, which PullToFlingLayout
 * passes to obtainStyledAttributes and the TypedArray getters.
 */
package com.allaren.widget.layout;

public final class ResourceIds {

    public static final class PullToFlingLayoutStyleable {

        public static final int[] PullToFlingLayout = new int[]{2130968965, 2130968966, 2130968967, 2130968968};

        public static final int PullToFlingLayout_ptf_exercise_minimum_velocit = 0;

        public static final int PullToFlingLayout_ptf_minimum_velocit = 1;

        public static final int PullToFlingLayout_ptf_orientation = 2;

        public static final int PullToFlingLayout_ptf_trigger_distance = 3;
    }
}
