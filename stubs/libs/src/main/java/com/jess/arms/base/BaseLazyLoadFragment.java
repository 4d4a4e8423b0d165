// Stand-in for MVPArms (me.jessyan:arms, not served by any registry): only the members this app calls.
package com.jess.arms.base;

import com.jess.arms.mvp.IPresenter;

/**
 * A {@link BaseFragment} that loads its data the first time it is shown rather than when created
 * (for fragments kept off screen in a ViewPager).
 */
public abstract class BaseLazyLoadFragment<P extends IPresenter> extends BaseFragment<P> {

    private boolean mDataLoaded;

    @Override
    public void onResume() {
        super.onResume();
        if (!mDataLoaded && isVisible()) {
            mDataLoaded = true;
            lazyLoadData();
        }
    }

    protected abstract void lazyLoadData();
}
