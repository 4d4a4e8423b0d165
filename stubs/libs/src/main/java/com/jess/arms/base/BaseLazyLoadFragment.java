// Stand-in for MVPArms (me.jessyan:arms, not served by any registry): only the members this app calls.
package com.jess.arms.base;

import com.jess.arms.mvp.IPresenter;

/**
 * A {@link BaseFragment} that loads its data the first time it is resumed while not hidden rather than
 * when created (in a ViewPager through {@link AdapterViewPager}, only the current page is resumed).
 */
public abstract class BaseLazyLoadFragment<P extends IPresenter> extends BaseFragment<P> {

    private boolean mDataLoaded;

    @Override
    public void onResume() {
        super.onResume();
        if (!mDataLoaded && !isHidden()) {
            mDataLoaded = true;
            lazyLoadData();
        }
    }

    protected abstract void lazyLoadData();
}
