/*
 * Fragment state pager adapter whose finishUpdate catches a NullPointerException from the
 * superclass, reports it through CrashReporter and prints a message. Other exceptions still
 * propagate.
 */
package com.alvevo.international.util.common;

import android.support.v4.app.FragmentManager;
import android.view.ViewGroup;

public abstract class SafeFragmentStatePagerAdapter extends android.support.v4.app.FragmentStatePagerAdapter {

    public SafeFragmentStatePagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        try {
            super.finishUpdate(container);
        } catch (NullPointerException e) {
            CrashReporter.report(e);
            System.out.println("Catch the NullPointerException in FragmentPagerAdapter.finishUpdate");
        }
    }
}
