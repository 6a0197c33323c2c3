package com.alvevo.international.util.common;

import android.support.v4.view.ViewPager;

/**
 * @ClassName PageChangeStub
 */

public class PageChangeStub extends ViewPager.SimpleOnPageChangeListener {
}
