/*
 * Lets the user pick one of four account rows and hands the picked row's text back to the caller
 * as an activity result. The caller opens the screen through start(), passing a type and an
 * accountStr. initData then uses accountStr to decide which of the four check images to show, and
 * wires a click listener on each row. A click puts that row's price text under "floatway", echoes
 * the same type, sets RESULT_OK and finishes. The caller receives all of this in its
 * onActivityResult under REQUEST_CODE.
 */
package io.orange.exchange.mvp.ui.mine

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
import io.orange.exchange.mvp.adapter.OtcCurrencyAdapter as CoinsAdapter
import io.orange.exchange.mvp.model.api.OtcApi

class ChooseAccountModeActivity : BoxExActivity<IPresenter>(), IView {

    /**
     * Keeps the component and obtains the OtcApi Retrofit service from its repository manager.
     * Both lateinit fields are assigned only here, so reading them before this runs throws
     * UninitializedPropertyAccessException.
     */
    override fun setupActivityComponent(appComponent: AppComponent) {
        this.appComponent = appComponent
        requestApi = appComponent
                .repositoryManager()
                .obtainRetrofitService(OtcApi::class.java)
    }

    /**
     * Returns the layout resource id for this screen; the view is not inflated in this method.
     */
    override fun initView(savedInstanceState: Bundle?): Int {
        return R.layout.activity_moneypricew
    }

    @SuppressLint("CheckResult")
    override fun initData(savedInstanceState: Bundle?) {
        // Defaults to 0 when the extra is absent. The value is never interpreted here and is only
        // copied into the result Intent.
        type = intent.getIntExtra("type", 0)
        accountStr = intent.getStringExtra("accountStr")
        // The first matching string resource wins, and each branch shows exactly one of iv1..iv4
        // and hides the other three. For example, an accountStr equal to contract_account leaves
        // only iv2 visible. If accountStr matches none of the four strings, all four images keep
        // the visibility set in the layout.
        if (accountStr == getString(R.string.trans_account)) {
            val imageView1 = findViewById<ImageView>(R.id.iv1)
            imageView1.visibility = View.VISIBLE
            val imageView2 = findViewById<ImageView>(R.id.iv2)
            imageView2.visibility = View.GONE
            val imageView3 = findViewById<ImageView>(R.id.iv3)
            imageView3.visibility = View.GONE
            val imageView4 = findViewById<ImageView>(R.id.iv4)
            imageView4.visibility = View.GONE
        } else if (accountStr == getString(R.string.contract_account)) {
            val imageView1 = findViewById<ImageView>(R.id.iv1)
            imageView1.visibility = View.GONE
            val imageView2 = findViewById<ImageView>(R.id.iv2)
            imageView2.visibility = View.VISIBLE
            val imageView3 = findViewById<ImageView>(R.id.iv3)
            imageView3.visibility = View.GONE
            val imageView4 = findViewById<ImageView>(R.id.iv4)
            imageView4.visibility = View.GONE
        } else if (accountStr == getString(R.string.folllacc)) {
            val imageView1 = findViewById<ImageView>(R.id.iv1)
            imageView1.visibility = View.GONE
            val imageView2 = findViewById<ImageView>(R.id.iv2)
            imageView2.visibility = View.GONE
            val imageView3 = findViewById<ImageView>(R.id.iv3)
            imageView3.visibility = View.VISIBLE
            val imageView4 = findViewById<ImageView>(R.id.iv4)
            imageView4.visibility = View.GONE
        } else if (accountStr == getString(R.string.legal_tender_account)) {
            val imageView1 = findViewById<ImageView>(R.id.iv1)
            imageView1.visibility = View.GONE
            val imageView2 = findViewById<ImageView>(R.id.iv2)
            imageView2.visibility = View.GONE
            val imageView3 = findViewById<ImageView>(R.id.iv3)
            imageView3.visibility = View.GONE
            val imageView4 = findViewById<ImageView>(R.id.iv4)
            imageView4.visibility = View.VISIBLE
        }

        // Each row rlN returns the text of its own tvpriceN. The text is read when the row is
        // clicked, not when the listener is attached.
        findViewById<RelativeLayout>(R.id.rl1).setOnClickListener {
            val data = Intent()
            val tvprice = findViewById<TextView>(R.id.tvprice1)
            data.putExtra("floatway", tvprice.text.toString())
            data.putExtra("type", type)
            // setResult must come before finish() so the caller receives RESULT_OK with this
            // Intent instead of a cancelled result.
            setResult(Activity.RESULT_OK, data)
            finish()
        }

        findViewById<RelativeLayout>(R.id.rl2).setOnClickListener {
            val data = Intent()
            val tvprice = findViewById<TextView>(R.id.tvprice2)
            data.putExtra("floatway", tvprice.text.toString())
            data.putExtra("type", type)
            setResult(Activity.RESULT_OK, data)
            finish()
        }

        findViewById<RelativeLayout>(R.id.rl3).setOnClickListener {
            val data = Intent()
            val tvprice = findViewById<TextView>(R.id.tvprice3)
            data.putExtra("floatway", tvprice.text.toString())
            data.putExtra("type", type)
            setResult(Activity.RESULT_OK, data)
            finish()
        }

        findViewById<RelativeLayout>(R.id.rl4).setOnClickListener {
            val data = Intent()
            val tvprice = findViewById<TextView>(R.id.tvprice4)
            data.putExtra("floatway", tvprice.text.toString())
            data.putExtra("type", type)
            setResult(Activity.RESULT_OK, data)
            finish()
        }
    }

    private var mBankAdapter: CoinsAdapter? = null
    /**
     * Assigned in setupActivityComponent.
     */
    private lateinit var appComponent: AppComponent
    private lateinit var requestApi: OtcApi
    /**
     * Starts empty and is replaced in initData by the launching Intent's "accountStr" extra.
     */
    var accountStr = ""
    /**
     * Holds the "type" extra so every row click can return it unchanged.
     */
    var type = 0

    companion object {

        /**
         * The caller must compare against this value in onActivityResult to recognise this
         * screen's result.
         */
        const val REQUEST_CODE = 1

        /**
         * Starts the screen with startActivityForResult on the given activity, so the result goes
         * to that activity's onActivityResult and not to a fragment's. Both values are read back
         * in initData.
         */
        fun start(activity: FragmentActivity?, type: Int, accountStr: String) {
            val intent = Intent(activity, ChooseAccountModeActivity::class.java)
            intent.putExtra("type", type)
            intent.putExtra("accountStr", accountStr)
            activity?.startActivityForResult(intent, REQUEST_CODE)
        }
    }
}
