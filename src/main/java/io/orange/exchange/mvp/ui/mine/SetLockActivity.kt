/*
 * Lets the user set or remove a gesture lock pattern, chosen by the type int extra passed through
 * start. To set one, the first drawing of at least four points is kept in cells and shown on the
 * indicator, and a second matching drawing is saved to shared preferences as a string of cell ids.
 * To remove one, initData rebuilds cells from the stored string, so the first drawing is compared
 * against it and a match clears the stored value. patternComplete drives both flows and finishes
 * the activity on a match, while a mismatch shows the error mode and waits for another try.
 */
package io.orange.exchange.mvp.ui.mine

import android.content.Intent
import android.os.Bundle
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import com.jaeger.library.StatusBarUtil
import com.jess.arms.di.component.AppComponent
import com.jess.arms.mvp.IPresenter
import com.maning.imagebrowserlibrary.utils.immersionbar.ImmersionBar
import io.orange.exchange.R
import io.orange.exchange.app.BoxExActivity
import io.orange.exchange.customview.lock.LockPatternIndicator
import io.orange.exchange.customview.lock.LockPatternView
import io.orange.exchange.mvp.model.api.MineApi
import io.orange.exchange.utils.ToastUtils2
import io.orange.exchange.utils.SharedPreferenceInstance as UserSharedPreferences
import kotlinx.android.synthetic.main.activity_set_lock.*

/**
 * 设置锁屏
 * */
class SetLockActivity : BoxExActivity<IPresenter>() {

    // Flow selector read from the intent in initData; it stays 0 until then.
    private var type: Int = 0

    // Pattern to compare against: the first drawing when setting, the stored pattern when
    // removing; null until one of those fills it.
    private var cells: MutableList<LockPatternView.Cell>? = null

    private lateinit var appComponent: AppComponent

    private lateinit var requestApi: MineApi

    private var password: String = ""

    companion object {
        const val TYPE_UNSET = 0 // 想要设置
       const val TYPE_SET = 0 // 想要设置
        const val TYPE_ABOLISH = 1 // 想要取消
        const val EXTRA_TYPE = "type_lock"

        /**
         * Launches the screen with startActivityForResult and request code 0; with a null activity
         * nothing is started.
         */
        fun start(activity: FragmentActivity?,type:Int) {
            val intent = Intent(activity, SetLockActivity::class.java)
            intent.putExtra(EXTRA_TYPE, type)
            activity?.startActivityForResult(intent, 0)
        }
    }


    override fun isForbidSystemBarSet(): Boolean {
        return true
    }

    private fun patternComplete(cells: List<LockPatternView.Cell>) {
        // A short drawing only resets the view and shows a tip; it is never kept as the first
        // drawing because the next branch also requires at least four cells.
        if (cells.size < 4) { //至少需要4个点
            lockView.setPattern(LockPatternView.DisplayMode.DEFAULT)
            tvMessage.text = ToastUtils2.getString2(R.string.gesturesPassThirdPartTip6)
        }
        // TYPE_UNSET and TYPE_SET are both 0, so this branch and the save branch below belong to
        // the same setting flow.
        if (type == TYPE_UNSET && this.cells == null && cells.size >= 4) {  //开始设置密码
            this.cells = ArrayList(cells)
            tvMessage.text = ToastUtils2.getString2(R.string.gesturesPassThirdPartTip7)
            lockView.setPattern(LockPatternView.DisplayMode.DEFAULT)
            updateLockPatternIndicator()

        } else if (this.cells != null) {  //确认密码
            if (isSame(this.cells!!, cells)) { //密码一致
                if (type == TYPE_SET) {
                    tvMessage.text = ToastUtils2.getString2(R.string.set_up_success)
                    saveCells(cells)
                    lockView.setPattern(LockPatternView.DisplayMode.DEFAULT)
                } else if (type == TYPE_ABOLISH) {
                    tvMessage.text = ToastUtils2.getString2(R.string.Abolish_success)
                    clearCells()
                }
                // Finishing follows both successful branches, so a match closes the screen.
                finish()
            } else { //密码不一致，再来一次
                lockView.setPattern(LockPatternView.DisplayMode.ERROR)
                // Clears the error pattern after a delay of 500 so the user can draw again.
                lockView.clearPatternDelayed(500)
                if (type == TYPE_SET) {
                    tvMessage.text = ToastUtils2.getString2(R.string.pwd_diff)
                } else if (type == TYPE_ABOLISH) {
                    tvMessage.text = ToastUtils2.getString2(R.string.Password_error)
                }

            }
        }

    }

    // Matches only when both lists have the same length and the same id at each position, so the
    // same points drawn in another order do not match.
    private fun isSame(cells: List<LockPatternView.Cell>, cells1: List<LockPatternView.Cell>): Boolean {
        if (cells.size != cells1.size) {
            return false
        }

        for (index in cells.indices) {
            val cell = cells[index]
            val cell1 = cells1[index]
            if (cell.id != cell1.id) {
                return false
            }
        }
        return true
    }

    private fun clearCells() {
        UserSharedPreferences.getInstance().saveLockPwd("")
    }

    // Concatenates the cell ids in drawing order, e.g. ids 0, 1, 2, 5 give "0125"; initData parses
    // this back one character per id.
    private fun saveCells(cells: List<LockPatternView.Cell>) {
        var pwd = ""
        for (c in cells) {
            pwd += c.id
        }

        UserSharedPreferences.getInstance().saveLockPwd(pwd)
    }

    override fun initImmersionBar() {
        super.initImmersionBar()
        // The isNeedhide flag makes the title bar setup run only on the first call.
        if (!isNeedhide) {
            ImmersionBar.setTitleBar(this, findViewById<LinearLayout>(R.id.llTitle));
            isNeedhide = true
        }
    }


    override fun setupActivityComponent(appComponent: AppComponent) {
        this.appComponent = appComponent
        // Keeps the component and creates the MineApi Retrofit service from its repository
        // manager.
        requestApi = appComponent.repositoryManager().obtainRetrofitService(MineApi::class.java)
    }

    override fun initView(savedInstanceState: Bundle?): Int {
        return R.layout.activity_set_lock
    }

    override fun initData(savedInstanceState: Bundle?) {
        StatusBarUtil.setColor(this, ContextCompat.getColor(this, R.color.black1f1), 0);
        isSetTitle = false

        // An empty string when no lock password has been stored yet.
        password = UserSharedPreferences.getInstance().lockPwd ?: ""
        lockView.setOnPatternListener(object : LockPatternView.OnPatternListener {
            override fun onPatternComplete(cells: List<LockPatternView.Cell>) {
                patternComplete(cells)
            }

            override fun onPatternStart() {
                // Clears any leftover drawing, such as a pending error display, when a new one
                // begins.
                lockView.reset()
                lockView.setPattern(LockPatternView.DisplayMode.DEFAULT)
            }
        })
        tvCancle.setOnClickListener {
            finish()
        }
        // A missing extra gives -1, which matches neither flow, so patternComplete then never
        // stores or compares a drawing.
        type = intent.getIntExtra(EXTRA_TYPE, -1)
        if (type == TYPE_ABOLISH) {
            // 用已保存的密码还原待比对的点
            cells = ArrayList(password.length)
            for (index in 0 until password.length) {
                // Only the id comes from each character; e.g. "0125" yields cells with ids 0, 1,
                // 2, 5, which is all that isSame checks.
                val cell = lockView.Cell(0, 0, 0, 0, password[index].toString().toInt())
                cells?.add(cell)
            }
        }

    }


    // Shows the kept pattern on the indicator; does nothing while cells is null.
    private fun updateLockPatternIndicator() {
        if (cells != null) {
            indicator.setIndicator(cells!!)
        }
    }


}
