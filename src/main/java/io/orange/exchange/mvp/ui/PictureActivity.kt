/*
 * Shows a vertical list of picture rows for an order. start() passes the order detail as a JSON
 * string extra, and initData parses that extra into orderDetail before filling the RecyclerView gv
 * through an OtcPictureAdapter.
 */
package io.orange.exchange.mvp.ui

import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import com.jess.arms.di.component.AppComponent
import com.jess.arms.mvp.IPresenter
import com.jess.arms.mvp.IView
import io.orange.exchange.R
import io.orange.exchange.app.BoxExActivity
import io.orange.exchange.mvp.adapter.OtcPictureAdapter
import io.orange.exchange.mvp.entity.response.OtcOrderDetail
import io.orange.exchange.utils.GsonUtils
import kotlinx.android.synthetic.main.activity_otc_pics.*

class PictureActivity : BoxExActivity<IPresenter>(), IView {
    companion object {
        /**
         * The caller passes already-encoded JSON under the key ORDER_DETAIL, which initLanguage
         * reads back. When activity is null, nothing is started.
         */
        fun start(activity: FragmentActivity?, orderDetailJson: String) {
            val intent = Intent(activity, PictureActivity::class.java)
            intent.putExtra("ORDER_DETAIL", orderDetailJson)
            activity?.startActivity(intent)
        }
    }

    private var orderDetail: OtcOrderDetail? = null

    override fun setupActivityComponent(appComponent: AppComponent) {
    }

    override fun initData(savedInstanceState: Bundle?) {
        initLanguage()
        initRecyclerView()
    }

    private fun initLanguage() {
        // An absent or empty extra leaves orderDetail null. Only a non-empty string reaches the
        // Gson parse, whose result is cast to OtcOrderDetail.
        val orderDetailJson = intent.getStringExtra("ORDER_DETAIL")
        if (!orderDetailJson.isNullOrEmpty()) {
            orderDetail = GsonUtils.fromJson(orderDetailJson, OtcOrderDetail::class.java) as OtcOrderDetail
        }
    }

    private fun initRecyclerView() {
        val testPic = listOf("http://pictures.example/15149572836867.jpg",
                "http://pictures.example/15149575161065.jpg",
                "http://pictures.example/15149656480663.jpg",
                "http://wallpapers.example/class/cover/%E5%8A%A8%E6%BC%AB.png")

        gv.setLayoutManager(LinearLayoutManager(this))
        val adapter = OtcPictureAdapter(this)
        // Array(10) { 1 } builds ten entries that all equal 1, so the adapter receives ten items
        // whose contents do not vary.
        val integers = Array(10, { i -> 1 })
        adapter.setNewData(mutableListOf(*integers))
        gv.adapter = adapter
    }

    override fun initView(savedInstanceState: Bundle?): Int {
        return R.layout.activity_otc_pics
    }
}
