// Stand-in for MVPArms (me.jessyan:arms, not served by any registry): only the members this app calls.
package com.jess.arms.mvp;

/**
 * The presenter type of an MVP screen. The app's screens name it only as a type argument.
 */
public interface IPresenter {
}
