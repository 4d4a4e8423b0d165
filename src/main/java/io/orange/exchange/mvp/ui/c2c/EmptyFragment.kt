/*
 * Shows only the frament_empty layout. It sets up no presenter or component, and it loads no data.
 */
package io.orange.exchange.mvp.ui.c2c

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.jess.arms.di.component.AppComponent
import com.jess.arms.mvp.IPresenter

import io.orange.exchange.R
import io.orange.exchange.app.ExchangeBaseFragment as BoxExFragment

class EmptyFragment : BoxExFragment<IPresenter>() {

    override fun setupFragmentComponent(appComponent: AppComponent) {
    }

    override fun setData(data: Any?) {
    }

    override fun initData(savedInstanceState: Bundle?) {
    }

    override fun initView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
       // Passing false means the layout is not attached here; the fragment system adds the
       // returned view to the container.
       return inflater.inflate(R.layout.frament_empty,container,false)
    }

}
