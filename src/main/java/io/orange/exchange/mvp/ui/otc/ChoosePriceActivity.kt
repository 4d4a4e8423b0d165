/*
 * Shows two price ways and hands the one the user taps back to the caller. A caller opens it
 * through start with a type. initData marks the current choice by showing iv1 when type is 0 and
 * iv2 otherwise. Tapping rl1 or rl2 returns that row's displayed text under "floatway" with
 * RESULT_OK, then closes the screen.
 */
package io.orange.exchange.mvp.ui.otc

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import com.jaeger.library.StatusBarUtil
import com.jess.arms.di.component.AppComponent
import com.jess.arms.mvp.IPresenter
import com.jess.arms.mvp.IView
import io.orange.exchange.R
import io.orange.exchange.app.BoxExActivity
import io.orange.exchange.mvp.adapter.OtcCurrencyAdapter
import io.orange.exchange.mvp.model.api.OtcApi
import io.orange.exchange.utils.SharedPreferenceInstance as UserSharedPreferences
import kotlinx.android.synthetic.main.activity_money_priceold.*

class ChoosePriceActivity :BoxExActivity<IPresenter>() ,IView{

    private var bankAdapter: OtcCurrencyAdapter?=null
    private lateinit var appComponent: AppComponent
    private lateinit var requestApi: OtcApi
    var type :Int=0

    override fun setupActivityComponent(appComponent: AppComponent) {
        this.appComponent=appComponent
        this.requestApi=appComponent.repositoryManager().obtainRetrofitService(OtcApi::class.java)
    }

    override fun initView(savedInstanceState: Bundle?): Int {

        return R.layout.activity_money_priceold
    }

    @SuppressLint("CheckResult")
    override fun initData(savedInstanceState: Bundle?) {

        // The status bar color follows the stored night-mode flag, and the trailing 0 passed to
        // StatusBarUtil is the alpha value.
        if (UserSharedPreferences.instance.isNightVersion()){
            StatusBarUtil.setColor(this@ChoosePriceActivity, ContextCompat.getColor(this@ChoosePriceActivity,R.color.title_black3_night), 0)
        }else{
            StatusBarUtil.setColor(this@ChoosePriceActivity, ContextCompat.getColor(this@ChoosePriceActivity,R.color.title_black3), 0)
        }

        toolbar_title.text=getString(R.string.getpriceways)
        // A missing extra reads as 0, so only an explicit non-zero type marks the second row.
        type=intent.getIntExtra("type",0)
        if (type==0) {
            this.iv1.visibility=View.VISIBLE
            this.iv2.visibility=View.GONE
        }else{
            this.iv1.visibility=View.GONE
            this.iv2.visibility=View.VISIBLE
        }
        // The caller receives the label text shown in tvprice1, not an index, so changing the
        // layout strings changes the returned value.
        this.rl1.setOnClickListener {
            val intent=Intent()
            intent.putExtra("floatway",this.tvprice1.text.toString())
            setResult(Activity.RESULT_OK,intent)
            finish()
        }
        this.rl2.setOnClickListener {
            val intent=Intent()
            intent.putExtra("floatway",tvprice2.text.toString())
            setResult(Activity.RESULT_OK,intent)
            finish()
        }
    }

    override fun isForbidSystemBarSet(): Boolean {
        return  true
    }

    companion object {
        /**
         * The caller must compare against this value in onActivityResult to recognize the reply
         * from this screen.
         */
        const val requestCode:Int=1

        // Opens the price-way picker; the choice comes back in onActivityResult under "floatway"
        fun start(activity: FragmentActivity?,type:Int){
            val intent= Intent(activity,ChoosePriceActivity::class.java)
            intent.putExtra("type",type)
            // With a null activity the safe call skips the launch, so no picker opens and no
            // result arrives.
            activity?.startActivityForResult(intent, requestCode)
        }
    }

}
