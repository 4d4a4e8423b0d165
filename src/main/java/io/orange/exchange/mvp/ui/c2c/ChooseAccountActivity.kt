/*
 * Lets the user pick one of two options and returns the chosen text to the caller. start opens the
 * screen for a result with REQUEST_CODE and a "type" extra. That extra decides which option is
 * marked as current. Tapping either row finishes with RESULT_OK and puts the row's text under
 * "floatway".
 */
package io.orange.exchange.mvp.ui.c2c

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.jess.arms.di.component.AppComponent
import com.jess.arms.mvp.IPresenter
import com.jess.arms.mvp.IView
import io.orange.exchange.R
import io.orange.exchange.app.BoxExActivity
import io.orange.exchange.mvp.adapter.OtcCurrencyAdapter
import io.orange.exchange.mvp.model.api.OtcApi

/**
 * C2C 发单选择
 */
class ChooseAccountActivity  : BoxExActivity<IPresenter>(), IView {
    private lateinit var requestApi: OtcApi
    private lateinit var appComponent: AppComponent
    private var mBankAdapter: OtcCurrencyAdapter? = null
    companion object {
        /**
         * The caller's onActivityResult must match this code to read the "floatway" result.
         */
        const val REQUEST_CODE=1
        /**
         * When activity is null nothing is started.
         */
        fun start(activity: FragmentActivity?,type:Int ){
            val intent = Intent(activity, ChooseAccountActivity::class.java)
            intent.putExtra("type",type)
            activity?.startActivityForResult(intent,REQUEST_CODE)
        }
    }
    var type = 0
    override fun setupActivityComponent(appComponent: AppComponent) {
        this.appComponent = appComponent
        requestApi = appComponent.repositoryManager().obtainRetrofitService(OtcApi::class.java)
    }

    override fun initView(savedInstanceState: Bundle?): Int {
        return R.layout.activity_moneypricew
    }

    @SuppressLint("CheckResult")
    override fun initData(savedInstanceState: Bundle?) {
        findViewById<TextView>(R.id.toolbar_title234).text = getString(R.string.getpriceways)
        // If the extra is missing this falls back to 0, which marks the first option.
        type=intent.getIntExtra("type",0)
        // For example, type 1, or any value other than 0, hides iv1 and shows iv2.
        if (type==0){
            findViewById<ImageView>(R.id.iv1).visibility=View.VISIBLE
            findViewById<ImageView>(R.id.iv2).visibility=View.GONE
        }else{
            findViewById<ImageView>(R.id.iv1).visibility=View.GONE
            findViewById<ImageView>(R.id.iv2).visibility=View.VISIBLE
        }
        findViewById<RelativeLayout>(R.id.rl1).setOnClickListener {
            val intent= Intent()
            // The result is the row's displayed text, so the caller receives the label in the
            // current language, not a fixed code.
            intent.putExtra("floatway", findViewById<TextView>(R.id.tvprice1).text.toString())
            setResult(Activity.RESULT_OK,intent)
            finish()
        }
        findViewById<RelativeLayout>(R.id.rl2).setOnClickListener {
            val intent= Intent()
            intent.putExtra("floatway", findViewById<TextView>(R.id.tvprice2).text.toString())
            setResult(Activity.RESULT_OK,intent)
            finish()
        }
    }

}
