/*
 * A lazy-load counterpart of ExchangeBaseFragment with the same single, reused LoadingDialog that
 * is created on first use. Unlike that class, showMessage passes every message straight to a
 * toast, including an empty one, without checking the saved language or translating it.
 */
package io.orange.exchange.app

import com.blankj.utilcode.util.ToastUtils
import com.jess.arms.base.BaseLazyLoadFragment
import com.jess.arms.mvp.IPresenter
import com.jess.arms.mvp.IView

abstract class ExchangeLazyFragment<P : IPresenter?> : BaseLazyLoadFragment<P>(), IView {
    private var loadingDialog: LoadingDialog? = null

    override fun showLoading() {
        if (null == loadingDialog) {
            loadingDialog = LoadingDialog(requireContext())
        }
        if (!loadingDialog!!.isShowing) {

            loadingDialog!!.show()
        }
    }

    override fun hideLoading() {
        if (loadingDialog != null) {

            loadingDialog?.dismiss()
        }
    }

    override fun showMessage(message: String) {

        ToastUtils.showShort(message)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
