/*
 * Lets the user pick a red-envelope cover from a list passed in by the caller and returns the
 * choice as the activity result. The covers are shown in a horizontal gallery whose selection
 * listener records the current position. The gallery starts on the middle item and then scrolls to
 * the caller's current cover if one matches. The Next button returns the cover id and name at the
 * recorded position.
 */
package io.orange.exchange.mvp.ui.mine

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.jaeger.library.StatusBarUtil
import com.jakewharton.rxbinding3.view.clicks
import com.jess.arms.di.component.AppComponent
import com.jess.arms.mvp.IPresenter
import com.jess.arms.mvp.IView
import github.hellocsl.layoutmanager.gallery.GalleryLayoutManager
import io.orange.exchange.R
import io.orange.exchange.app.BoxExActivity
import io.orange.exchange.customview.GalleryTransformer
import io.orange.exchange.mvp.adapter.LuckMoneyBAdapter
import io.orange.exchange.mvp.entity.response.CoverInfo
import kotlinx.android.synthetic.main.activity_select_cover.*
import java.io.Serializable
import java.util.concurrent.TimeUnit

class SelectCoverActivity : BoxExActivity<IPresenter>(), IView {

    private var luckMoneyBAdapter: LuckMoneyBAdapter?=null
    /**
     * Index into the cover list, written only by the gallery's selection listener and read when
     * Next is pressed.
     */
    private var selectPostion:Int=0

    override fun isForbidSystemBarSet(): Boolean {
        return  true
    }

    override fun setupActivityComponent(appComponent: AppComponent) {

    }

    override fun initData(savedInstanceState: Bundle?) {
        toolbar_title.text=getString(R.string.lk_face)
        val a= ContextCompat.getColor(this, R.color.lcm_balck)
        StatusBarUtil.setColor(this, a, 0)
        var coverId=intent.getStringExtra("coverId")
        // The list arrives under the "ARRAYLIST" key inside the "BUNDLE" extra, which is where
        // launch puts it.
        var coverlist :ArrayList<CoverInfo>  = intent.getBundleExtra("BUNDLE").getSerializable("ARRAYLIST") as ArrayList<CoverInfo>

        val layoutManager = GalleryLayoutManager(GalleryLayoutManager.HORIZONTAL)
        var total = coverlist.size
        // The result is the middle index, rounded down for even counts: 5 covers give 2 + 1 - 1 =
        // 2, 4 covers give 2 + 0 - 1 = 1, and 0 covers give 0.
        var zhongjian = total/2 + total%2
        if (zhongjian >= 1){
            zhongjian -= 1
        }
        layoutManager.attach(rcbanner,zhongjian)
        layoutManager.setItemTransformer(GalleryTransformer())

        var curView: View? = null

        layoutManager.setOnItemSelectedListener { recyclerView, item, position ->
            selectPostion = position
            curView = item
        }

        luckMoneyBAdapter = LuckMoneyBAdapter()
        (rcbanner as RecyclerView?)?.adapter=luckMoneyBAdapter
        luckMoneyBAdapter?.setNewData(coverlist)

        if (!coverId.isNullOrEmpty() ){
            // Every matching index starts a scroll in turn, so with duplicate ids the last match
            // is the final request.
            for (index in coverlist.indices){
                if (coverlist[index].id == coverId){
                    rcbanner.smoothScrollToPosition(index)
                }
            }
        }

        btnNext.clicks().throttleFirst(500,TimeUnit.MILLISECONDS).subscribe {
            // With an empty list the button does nothing and the activity stays open.
            if (coverlist.isNotEmpty()){
                var intent=Intent()
                intent.putExtra("coverId",coverlist[selectPostion].id)
                intent.putExtra("coverName",coverlist[selectPostion].coverName)
                setResult(Activity.RESULT_OK,intent)
                finish()
            }
        }
    }

    override fun initView(savedInstanceState: Bundle?): Int {
        return R.layout.activity_select_cover
    }


    companion object {
        /**
         * Started for a result with request code 0; on RESULT_OK the caller finds the chosen cover
         * under "coverId" and "coverName".
         */
        fun launch(activity: FragmentActivity?,coverList: List<CoverInfo>,coverId:String) {
            val intent = Intent(activity, SelectCoverActivity::class.java)
            val bundle=Bundle()
            bundle.putSerializable("ARRAYLIST",coverList as Serializable)
            intent.putExtra("BUNDLE",bundle)
            intent.putExtra("coverId",coverId)
            activity?.startActivityForResult(intent,0)
        }
    }


}
